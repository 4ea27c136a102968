// Stand-in for the maker's com.odianyun util library, which cannot be had: only the members this project calls.
package com.odianyun.util.config;

/**
 * Read access to settings by key.
 */
public interface ConfigContext {

    String getString(String key);

    String getString(String key, String defaultValue);

    /**
     * An absent key gives false.
     */
    boolean getBoolean(String key);

    boolean getBoolean(String key, boolean defaultValue);
}
