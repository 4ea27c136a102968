/*
 * Provides Spring bean methods that load generator settings into a ConfigProperties bean and build
 * the model provider and generator factory from them. modelProvider assembles a
 * DatabaseModelProvider from a DataSource, a table mapper, a column mapper and schema, table and
 * column patterns. Each of the first three is either looked up as a named bean in the injected
 * ApplicationContext or built from properties. The provider is optionally wrapped in ModelGui and
 * always wrapped in CachedModelProvider. The named-bean lookups read ctx, so setApplicationContext
 * must run before modelProvider is called whenever a *BeanName property is set.
 */
package com.garlavio.util.code;

import com.odianyun.db.dao.mapper.CamelCaseColumnMapper;
import com.odianyun.db.dao.mapper.CamelCaseTableMapper;
import com.odianyun.db.dao.mapper.ColumnMapper;
import com.odianyun.db.dao.mapper.TableMapper;
import com.odianyun.util.value.ValueUtils;
import com.garlavio.util.code.config.ConfigProperties;
import com.garlavio.util.code.model.CachedModelProvider;
import com.garlavio.util.code.model.DatabaseModelProvider;
import com.garlavio.util.code.model.IModelProvider;
import com.garlavio.util.code.model.ModelGui;

import java.sql.Connection;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;

/**
 * 配置bean
 */
public class CodeConfiguration implements ApplicationContextAware {
    /**
     * The path is handed to ConfigProperties together with runConfigWithGui, while runModelWithGui
     * decides whether modelProvider inserts ModelGui.
     */
    private String propertiesFilePath;
    private boolean runConfigWithGui;
    private boolean runModelWithGui;
    /**
     * Used only by the private lookup helpers for dataSourceBeanName, tableMapperBeanName and
     * columnMapperBeanName.
     */
    private ApplicationContext ctx;

    public void setPropertiesFilePath(String propertiesFilePath) {
        this.propertiesFilePath = propertiesFilePath;
    }

    public void setRunConfigWithGui(boolean runConfigWithGui) {
        this.runConfigWithGui = runConfigWithGui;
    }

    public void setRunModelWithGui(boolean runModelWithGui) {
        this.runModelWithGui = runModelWithGui;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.ctx = applicationContext;
    }

    @Bean(value = "codeProperties")
    public ConfigProperties codeProperties() throws Exception {
        // Both other bean methods receive this object through the codeProperties qualifier as a
        // plain Properties.
        return new ConfigProperties(propertiesFilePath, runConfigWithGui);
    }

    @Bean
    public IModelProvider modelProvider(@Qualifier("codeProperties") Properties props) throws Exception {
        DatabaseModelProvider provider = new DatabaseModelProvider();
        provider.setDataSource(dataSource(props));
        provider.setProperties(props);
        provider.setTableMapper(tableMapper(props));
        provider.setColumnMapper(columnMapper(props));
        provider.setCatalog(props.getProperty("catalog"));
        // A missing ignoreAutoSetFields defaults to the string false before it is converted to
        // boolean.
        provider.setIgnoreAutoSetFields(ValueUtils.convert(props.getProperty("ignoreAutoSetFields", "false"), boolean.class));
        // Without an explicit catalog property, the catalog is read from a live connection. A
        // failure inside getCatalog is printed and the catalog stays null, but a failure to open
        // the connection propagates out of this method; once a connection is open, it is closed in
        // finally.
        if (provider.getCatalog() == null) {
            Connection conn = provider.getDataSource().getConnection();
            try {
                provider.setCatalog(conn.getCatalog());
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                conn.close();
            }
        }

        provider.setSchemaPattern(props.getProperty("schemaPattern"));
        provider.setTablePattern(props.getProperty("tablePattern"));
        provider.setColumnPattern(props.getProperty("columnPattern"));
        // Runs after every setter, including the pattern filters, so initialization sees the
        // complete configuration.
        provider.afterPropertiesSet();

        IModelProvider mp = provider;
        // With the model GUI enabled, the caching wrapper sits over ModelGui, which is built
        // around the database provider; otherwise it wraps the provider directly.
        if (runModelWithGui) {
            ModelGui model = new ModelGui(provider);
            model.setProperties(props);
            model.afterPropertiesSet();
            mp = model;
        }

        return new CachedModelProvider(mp);
    }

    @Bean
    public GeneratorBeanFactory generatorBeanFactory(@Qualifier("codeProperties") Properties props) {
        GeneratorBeanFactory factory = new GeneratorBeanFactory();
        factory.setProperties(props);
        return factory;
    }

    private DataSource dataSource(Properties props) {
        String beanName = props.getProperty("dataSourceBeanName");
        // A configured bean name takes precedence over the jdbc.* properties; a missing bean is
        // rethrown as BeanInitializationException, whose message asks to check the name or the
        // shared-context mode.
        if (beanName != null) {
            try {
                return ctx.getBean(beanName, DataSource.class);
            } catch (NoSuchBeanDefinitionException e) {
                throw new BeanInitializationException(String.format("没有找到Bean[%s]，请检查dataSourceBeanName配置是否正确，或当前使用的是否是共享SpringApplicationContext模式，非共享模式请去掉dataSourceBeanName配置项", beanName), e);
            }
        }

        // The fallback pool is built from jdbc.driver, jdbc.url, jdbc.username and jdbc.password;
        // absent keys are passed as null.
        BasicDataSource dataSource = new BasicDataSource();
        dataSource.setDriverClassName(props.getProperty("jdbc.driver"));
        dataSource.setUrl(props.getProperty("jdbc.url"));
        dataSource.setUsername(props.getProperty("jdbc.username"));
        dataSource.setPassword(props.getProperty("jdbc.password"));

        return dataSource;
    }

    private TableMapper tableMapper(Properties props) {
        String beanName = props.getProperty("tableMapperBeanName");
        // Unlike dataSource, a missing bean here is not wrapped, so Spring's own lookup exception
        // surfaces.
        if (beanName != null) {
            return ctx.getBean(beanName, TableMapper.class);
        }

        CamelCaseTableMapper tableMapper = new CamelCaseTableMapper();
        tableMapper.setTablePrefix(props.getProperty("tableMapper.tablePrefix", ""));
        tableMapper.setTableSuffix(props.getProperty("tableMapper.tableSuffix", ""));
        tableMapper.setEntityPrefix(props.getProperty("tableMapper.entityPrefix", ""));
        tableMapper.setEntitySuffix(props.getProperty("tableMapper.entitySuffix", ""));

        return tableMapper;
    }

    private ColumnMapper columnMapper(Properties props) {
        String beanName = props.getProperty("columnMapperBeanName");
        // Same precedence as tableMapper: the named bean comes first, else a CamelCaseColumnMapper
        // is built whose four affixes default to empty strings.
        if (beanName != null) {
            return ctx.getBean(beanName, ColumnMapper.class);
        }

        CamelCaseColumnMapper columnMapper = new CamelCaseColumnMapper();
        columnMapper.setColumnPrefix(props.getProperty("columnMapper.columnPrefix", ""));
        columnMapper.setColumnSuffix(props.getProperty("columnMapper.columnSuffix", ""));
        columnMapper.setFieldPrefix(props.getProperty("columnMapper.fieldPrefix", ""));
        columnMapper.setFieldSuffix(props.getProperty("columnMapper.fieldSuffix", ""));

        return columnMapper;
    }
}
