// Stand-in for the maker's com.odianyun util library, which cannot be had: only the members this project calls.
package com.odianyun.util.value;

import org.springframework.core.convert.support.DefaultConversionService;

public class ValueUtils {

    /**
     * Converts through Spring's conversion service, e.g. "true" to boolean.class gives true.
     */
    @SuppressWarnings("unchecked")
    public static <T> T convert(Object value, Class<T> type) {
        return (T) DefaultConversionService.getSharedInstance().convert(value, type);
    }

    public static <T> T ifNull(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }
}
