/*
 * Registers code generator beans in the Spring context from properties at the moment the context
 * is injected. The comma-separated CodeGenerator key lists generator names. Each name's .type key
 * picks a group, a file-based generator (file, vueFile, excelFile) or, for any other or missing
 * type, a console generator; every one is registered as name + CodeGenerator, and non-group
 * generators also get a reference to the modelProvider bean. Groups recurse through their own
 * .generators list, so nested groups are possible. setProperties must be called before
 * setApplicationContext, which asserts that properties is non-null.
 */
package com.garlavio.util.code;

import com.google.common.base.Splitter;
import com.odianyun.util.ResourceUtils;
import com.odianyun.util.config.ConfigContext;
import com.odianyun.util.config.PropertiesConfigContext;
import com.odianyun.util.io.FileUtils;
import com.garlavio.util.code.generator.ConsoleCodeGenerator;
import com.garlavio.util.code.generator.ExcelFileCodeGenerator;
import com.garlavio.util.code.generator.FileCodeGenerator;
import com.garlavio.util.code.generator.GroupCodeGenerator;
import com.garlavio.util.code.generator.VueFileCodeGenerator;

import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ListFactoryBean;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.ManagedList;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.Assert;

public class GeneratorBeanFactory implements ApplicationContextAware {
    private Properties properties;
    /**
     * Wraps the same properties for typed reads such as getBoolean; it is built in
     * setApplicationContext, so it is null until then.
     */
    private ConfigContext cfg;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        Assert.notNull(properties, "properties cannot be null");
        PropertiesConfigContext propCfg = new PropertiesConfigContext();
        propCfg.setProperties(properties);
        propCfg.init();
        cfg = propCfg;

        // For CodeGenerator=dao, svc the beans daoCodeGenerator and svcCodeGenerator are
        // registered, with each item trimmed.
        String codeGenerators = properties.getProperty("CodeGenerator");
        Assert.notNull(codeGenerators, "CodeGenerator配置后缺失");
        String baseDir = properties.getProperty("baseDir");
        // An absent baseDir becomes the empty string, which each file generator may still replace
        // with its own name.baseDir.
        if (baseDir == null) {
            baseDir = "";
        }

        String[] terms = codeGenerators.split("[,]");
        for (String term : terms) {
            createBean(term.trim(), baseDir, applicationContext);
        }
    }

    /**
     * A group named web with web.generators=ctl, vue first registers ctlCodeGenerator and
     * vueCodeGenerator. It then registers a ListFactoryBean named webGenerators referencing them,
     * and finally webCodeGenerator, whose generators property points at that list.
     */
    private void createGroup(String name, String baseDir, ApplicationContext applicationContext) {
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(GroupCodeGenerator.class);
        builder.addPropertyValue("name", cfg.getString(name + ".name"));
        builder.addPropertyValue("hidden", cfg.getBoolean(name + ".hidden"));
        builder.addPropertyValue("always", cfg.getBoolean(name + ".always"));

        String generators = properties.getProperty(name + ".generators");
        Assert.notNull(generators, name + ".generators is required");

        // createListFactoryBean
        BeanDefinitionBuilder listBuilder = BeanDefinitionBuilder.genericBeanDefinition(ListFactoryBean.class);
        ManagedList<RuntimeBeanReference> members = new ManagedList<>();
        for (String g : Splitter.on(",").trimResults().split(generators)) {
            createBean(g, baseDir, applicationContext);
            // References use the naming rule of createBean, so members are wired by bean name
            // rather than by instance.
            members.add(new RuntimeBeanReference(g + "CodeGenerator"));
        }
        listBuilder.addPropertyValue("sourceList", members);
        DefaultListableBeanFactory factory = (DefaultListableBeanFactory)applicationContext.getAutowireCapableBeanFactory();
        String generatorsBeanName = name + "Generators";
        factory.registerBeanDefinition(generatorsBeanName, listBuilder.getBeanDefinition());
        builder.addPropertyReference("generators", generatorsBeanName);

        factory.registerBeanDefinition(name + "CodeGenerator", builder.getBeanDefinition());
    }

    private void createBean(String name, String baseDir, ApplicationContext applicationContext) {
        String type = properties.getProperty(name + ".type");
        // Groups return early here, so none of the non-group keys such as codeTemplate are
        // required for them.
        if ("group".equals(type)) {
            createGroup(name, baseDir, applicationContext);
            return;
        }

        String codeTemplate = properties.getProperty(name + ".codeTemplate");
        Assert.notNull(codeTemplate, name + ".codeTemplate is not found");
        String requireModel = properties.getProperty(name + ".requireModel");
        String ignoreModels = properties.getProperty(name + ".ignoreModels");

        BeanDefinitionBuilder builder = createBeanDefinitionBuilderByType(type, name, baseDir);
        // The display name falls back to the generator's key, so dao without dao.name is named
        // dao.
        builder.addPropertyValue("name", properties.getProperty(name + ".name", name));
        builder.addPropertyReference("modelProvider", "modelProvider");
        builder.addPropertyValue("codeTemplate", codeTemplate);
        // once, globalOnce, hidden and always are read as booleans through cfg; skip is passed
        // through as a string.
        builder.addPropertyValue("once", cfg.getBoolean(name + ".once"));
        builder.addPropertyValue("globalOnce", cfg.getBoolean(name + ".globalOnce"));
        builder.addPropertyValue("skip", cfg.getString(name + ".skip"));
        builder.addPropertyValue("hidden", cfg.getBoolean(name + ".hidden"));
        builder.addPropertyValue("always", cfg.getBoolean(name + ".always"));

        // dao.ignoreModels=a, b becomes the array [a, b]; requireModel is passed unchanged, and
        // both are left unset when their keys are absent.
        if (ignoreModels != null) {
            String[] ignoreModelItems = ignoreModels.split(",");
            String[] ignoreModelArray = new String[ignoreModelItems.length];
            int idx = 0;
            for (String ignoreModel : ignoreModelItems) {
                ignoreModelArray[idx++] = ignoreModel.trim();
            }
            builder.addPropertyValue("ignoreModels", ignoreModelArray);
        }
        if (requireModel != null) {
            builder.addPropertyValue("requireModel", requireModel);
        }

        String beanId = name + "CodeGenerator";
        DefaultListableBeanFactory factory = (DefaultListableBeanFactory)applicationContext.getAutowireCapableBeanFactory();
        // The cast requires the context's autowire-capable factory to be a
        // DefaultListableBeanFactory, otherwise a ClassCastException is thrown.
        factory.registerBeanDefinition(beanId, builder.getBeanDefinition());
    }

    private BeanDefinitionBuilder createBeanDefinitionBuilderByType(String type, String name, String baseDir) {
        // vueFile and excelFile start from the file builder and only swap the bean class, so they
        // inherit targetDir, filename and the write flags; vueFile also adds url and unzip.
        if ("file".equals(type)) {
            return createFileBeanDefinitionBuilder(name, baseDir);
        }
        if ("vueFile".equals(type)) {
            BeanDefinitionBuilder builder = createFileBeanDefinitionBuilder(name, baseDir);
            builder.getBeanDefinition().setBeanClass(VueFileCodeGenerator.class);
            builder.addPropertyValue("url", cfg.getString(name + ".url"));
            builder.addPropertyValue("unzip", cfg.getBoolean(name + ".unzip"));
            return builder;
        }
        if ("excelFile".equals(type)) {
            BeanDefinitionBuilder builder = createFileBeanDefinitionBuilder(name, baseDir);
            builder.getBeanDefinition().setBeanClass(ExcelFileCodeGenerator.class);
            return builder;
        }

        // Null or unrecognized types fall through to the console generator.
        return createConsoleBeanDefinitionBuilder(name, baseDir);
    }

    private BeanDefinitionBuilder createFileBeanDefinitionBuilder(String name, String baseDir) {
        // Both targetDir and filename are required; baseDir is replaced by name.baseDir when that
        // key is present.
        String targetDir = cfg.getString(name + ".targetDir");
        Assert.notNull(targetDir, name + ".targetDir is not found");
        String filename = cfg.getString(name + ".filename");
        Assert.notNull(filename, name + ".filename is not found");
        baseDir = cfg.getString(name + ".baseDir", baseDir);

        // global defaults, each may be overridden per generator
        boolean overridable = cfg.getBoolean("overridable", false);
        overridable = cfg.getBoolean(name + ".overridable", overridable);
        boolean override = cfg.getBoolean("override", false);
        // With override=true and dao.override=false, dao gets false, while generators lacking
        // their own key get true.
        override = cfg.getBoolean(name + ".override", override);
        boolean append = cfg.getBoolean("append", false);
        append = cfg.getBoolean(name + ".append", append);

        // A classpath: or file: targetDir is resolved on its own and ignores baseDir; any other
        // value is treated as relative and appended to the resolved baseDir after
        // FileUtils.appendSeparatorSuffix.
        if (targetDir.startsWith("classpath:") || targetDir.startsWith("file:")) {
            targetDir = ResourceUtils.getResourcePath(targetDir);
        } else {
            targetDir = FileUtils.appendSeparatorSuffix(ResourceUtils.getResourcePath(baseDir)) + targetDir;
        }

        BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(FileCodeGenerator.class);
        builder.addPropertyValue("targetDir", targetDir);
        builder.addPropertyValue("filename", filename);
        builder.addPropertyValue("overridable", overridable);
        builder.addPropertyValue("override", override);
        builder.addPropertyValue("append", append);

        return builder;
    }

    private BeanDefinitionBuilder createConsoleBeanDefinitionBuilder(String name, String baseDir) {
        return BeanDefinitionBuilder.genericBeanDefinition(ConsoleCodeGenerator.class);
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * Must be called before setApplicationContext, which reads this object directly.
     */
    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
