// Stand-in for the maker's com.odianyun util library, which cannot be had: only the members this project calls.
package com.odianyun.util.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Settings taken from Properties at init, values trimmed.
 */
public class PropertiesConfigContext implements ConfigContext {

    private Properties properties;
    private Map<String, String> values;

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public void init() {
        values = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            values.put(key, properties.getProperty(key).trim());
        }
    }

    @Override
    public String getString(String key) {
        return values.get(key);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return values.getOrDefault(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
