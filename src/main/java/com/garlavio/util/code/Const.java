/*
 * Shared constants: default theme, a config path with a ${theme} placeholder, an override file
 * pattern, an update-check location and window titles.
 */
package com.garlavio.util.code;

import java.util.regex.Pattern;

public interface Const {
    String VERSION = "0.4.0";
    String THEME = "ody";
    String CONFIG_PATH = "classpath:code-${theme}.properties";
    String ME_CONFIG_FILE_PREFIX = "me.";
    /**
     * Matches names such as me.code-ody.properties.
     */
    Pattern ME_CONFIG_FILE_REGEX = Pattern.compile("me\\.code\\-[A-Za-z]+\\.properties");
    String DEFAULT_CHECK_URL = "http://203.0.113.10:8000/release/ody-code-generator.version";
    String CONFIG_GUIDER_TITLE = "配置面板";
    String CODE_GENERATOR_TITLE = "代码生成面板";
    String CODE_GENERATOR_NAME = "ody-code-generator";
}
