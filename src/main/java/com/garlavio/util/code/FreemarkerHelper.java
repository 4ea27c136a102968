/*
 * Renders a FreeMarker template, from a filesystem directory or a classpath location, with the
 * given object as the data model, either into a returned string or into a caller's writer. Each
 * call builds a fresh Configuration, so nothing is cached between renders.
 */
package com.garlavio.util.code;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

public class FreemarkerHelper {
    public static String getHtml(String ftlFileDir, String ftlFilename, Object obj) throws Exception {
        StringWriter writer = new StringWriter();
        write(ftlFileDir, ftlFilename, obj, writer);
        writer.flush();
        return writer.toString();
    }

    public static void write(String ftlFileDir, String ftlFilename, Object obj, Writer writer) throws Exception {
        // 获取模板,并设置编码方式
        Template tpl = getFreemarkerConfig(ftlFileDir).getTemplate(ftlFilename);
        tpl.setOutputEncoding("UTF-8");
        tpl.process(obj, writer);
    }

    private static Configuration getFreemarkerConfig(String templatePath) throws IOException {
        Configuration config = new Configuration(Configuration.VERSION_2_3_23);


        // The ten-character classpath: prefix is stripped and the rest is used as the base package
        // path for the class loader; any other value is treated as a directory.
        if (templatePath.startsWith("classpath:")) {
            config.setClassLoaderForTemplateLoading(FreemarkerHelper.class.getClassLoader(), templatePath.substring(10));
        } else {
            config.setDirectoryForTemplateLoading(new File(templatePath));
        }

        config.setEncoding(Locale.CHINA, "utf-8");
        return config;
    }

}
