// Stand-in for the maker's com.odianyun util library, which cannot be had: only the members this project calls.
package com.odianyun.util.date;

import java.util.regex.Pattern;

/**
 * Date text forms and their patterns.
 */
public enum DateFormat {
    DATE_TIME("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}", "yyyy-MM-dd HH:mm:ss"),
    DATE_MINUTE("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}", "yyyy-MM-dd HH:mm"),
    DATE("\\d{4}-\\d{1,2}-\\d{1,2}", "yyyy-MM-dd"),
    SLASH_DATE_TIME("\\d{4}/\\d{1,2}/\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}", "yyyy/MM/dd HH:mm:ss"),
    SLASH_DATE("\\d{4}/\\d{1,2}/\\d{1,2}", "yyyy/MM/dd"),
    COMPACT_DATE("\\d{8}", "yyyyMMdd"),
    TIME("\\d{1,2}:\\d{1,2}:\\d{1,2}", "HH:mm:ss");

    private final Pattern regex;
    private final String pattern;

    DateFormat(String regex, String pattern) {
        this.regex = Pattern.compile(regex);
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * The form of the text, e.g. "2024-01-31" gives DATE; text of no known form throws.
     */
    public static DateFormat match(String text) {
        for (DateFormat format : values()) {
            if (format.regex.matcher(text.trim()).matches()) {
                return format;
            }
        }
        throw new IllegalArgumentException("Unknown date format: " + text);
    }
}
