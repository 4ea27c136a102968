/*
 * Entry point that reads command-line options, can update itself and restart, then builds a Spring
 * context holding a CodeConfiguration bean. It runs every ICodeGenerator bean, either straight
 * away on the console or through GeneratorGui. Other code can also call annotationContext and
 * generate, but the context must be refreshed before generate reads its beans.
 */
package com.garlavio.util.code;

import com.odianyun.util.io.FileUtils;
import com.garlavio.util.code.generator.ICodeGenerator;

import java.io.File;
import java.util.Map;

import javax.swing.JOptionPane;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.util.ResourceUtils;

/**
 * 代码生成器入口
 *
 */
public class Main {

    /**
     * Loads every spring/applicationContext.xml found on the classpath into one context.
     */
    public static AbstractApplicationContext xmlContext() {
        return new ClassPathXmlApplicationContext("classpath*:spring/applicationContext.xml");
    }

    /**
     * Registers CodeConfiguration under the name "codeConfiguration" with the given settings.
     * Passing refresh as false leaves the context unstarted, so a caller can register more beans
     * and refresh it later.
     */
    public static AbstractApplicationContext annotationContext(
            String propertiesFilePath,
            boolean refresh,
            boolean runConfigWithGui,
            boolean runModelWithGui) {
        AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
        ctx.registerBeanDefinition("codeConfiguration",
                getCodeConfiguration(propertiesFilePath, runConfigWithGui, runModelWithGui));
        if (refresh) {
            ctx.refresh();
        }
        return ctx;
    }

    private static BeanDefinition getCodeConfiguration(
            String propertiesFilePath,
            boolean runConfigWithGui,
            boolean runModelWithGui) {
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(CodeConfiguration.class);
        builder.addPropertyValue("propertiesFilePath", propertiesFilePath);
        builder.addPropertyValue("runConfigWithGui", runConfigWithGui);
        builder.addPropertyValue("runModelWithGui", runModelWithGui);
        return builder.getBeanDefinition();
    }

    public static void generate(AbstractApplicationContext ctx,
                                boolean runConfigWithGui,
                                boolean runWithGui) throws Exception {
        // The keys are bean names; they label the console lines and the window's progress
        // messages.
        Map<String, ICodeGenerator> map = ctx.getBeansOfType(ICodeGenerator.class);
        if (runWithGui) {
            // The window does not block and still needs the context (the data source above all).
            runGui(map, ctx, runConfigWithGui);
        } else {
            // Console mode runs every generator, hidden or not, in map order. The context is
            // closed only after the last one finishes.
            doGenerate(map);
            ctx.close();
        }
    }

    private static void runGui(Map<String, ICodeGenerator> map,
                               AbstractApplicationContext ctx,
                               boolean runConfigWithGui) throws Exception {

        GeneratorGui gui = new GeneratorGui();
        // The model provider panel is shown only when configuration is not taken through the GUI.
        // Since -gui in main sets both flags, that panel stays hidden when started from main.
        gui.setRenderModelProviderGui(!runConfigWithGui);
        gui.open(map, ctx);
    }

    private static void doGenerate(Map<String, ICodeGenerator> map) throws Exception {
        // A failing generator throws out of this loop, so the generators after it are skipped.
        for (String key : map.keySet()) {
            System.out.println(key + " is start...");
            ICodeGenerator generator = map.get(key);
            generator.generate();
            System.out.println(key + " is done");
        }

    }

    private static String getParentPath(String configPath) throws Exception {
        // ResourceUtils accepts "classpath:" locations, file URLs and plain paths. The returned
        // path serves as the install folder for the updater and for run.bat.
        File file = ResourceUtils.getFile(configPath);
        String path = file.getPath();
        path = FileUtils.getParent(path);
        return path;
    }

    public static void main(String[] args) throws Exception {

        String theme = Const.THEME;
        String propertiesFilePath = Const.CONFIG_PATH;
        boolean runWithGui = false;
        boolean runConfigWithGui = false;
        boolean runModelWithGui = false;
        boolean debug = false;
        boolean update = false;
        String checkUrl = "http://203.0.113.20:8000/release/ody-code-generator.version";
        // Options are read in order, and later ones override earlier ones. Any argument that
        // matches no option becomes the properties path, so the last such argument wins. "-v" only
        // prints the version; startup carries on.
        if (args.length > 0) {
            for (String arg : args) {
                if ("-v".equals(arg) || "--version".equals(arg)) {
                    System.out.println("当前版本：" + Const.VERSION);
                } else if ("-debug".equals(arg)) {
                    System.out.println("debug mode");
                    debug = true;
                } else if ("-gui".equals(arg)) {
                    runWithGui = true;
                    runConfigWithGui = true;
                    runModelWithGui = true;

                } else if ("-update".equals(arg)) {
                    update = true;
                } else if (arg.startsWith("--updateUrl=")) {

                    checkUrl = arg.substring("--updateUrl=".length());

                } else if (arg.startsWith("--theme=")) {
                    theme = arg.substring("--theme=".length());
                } else if (arg.startsWith("--theme.list=")) {
                    System.setProperty("theme.list", arg.substring("--theme.list=".length()));
                } else {
                    propertiesFilePath = arg;
                }
            }
        }

        // Example: with --theme=dark, a path containing ${theme} gets "dark" in its place. Without
        // the option, Const.THEME is used.
        propertiesFilePath = propertiesFilePath.replace("${theme}", theme);

        String path = getParentPath(propertiesFilePath);

        if (update) {
            boolean isUpdated = Updater.update(path, checkUrl, Const.VERSION, debug);
            if (isUpdated) {
                if (debug) {
                    if (runWithGui) {
                        JOptionPane.showMessageDialog(null, "更新成功");
                    } else {
                        System.out.println("更新成功");
                    }
                }
                // 更新完成后通过 run.bat 重新启动
                Runtime.getRuntime().exec(new File(new File(path), "run.bat").getPath());
                // Returns without generating anything, leaving the newly started run.bat to do
                // that work.
                return;
            } else {
                // Update results are reported only in debug mode; without -debug the check is
                // silent.
                if (debug) {
                    if (runWithGui) {
                        JOptionPane.showMessageDialog(null, "当前已是最新版本");
                    } else {
                        System.out.println("当前已是最新版本");
                    }
                }
            }
        }

        // The context is refreshed here, so CodeConfiguration and everything it configures exist
        // before generate() reads the generator beans.
        generate(annotationContext(propertiesFilePath, true, runConfigWithGui, runModelWithGui),
                runConfigWithGui,
                runWithGui);
    }
}
