// Stand-in for the maker's com.odianyun util library, which cannot be had: only the members this project calls.
package com.odianyun.util.string;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringPlaceHolderUtils {

    private static final Pattern PLACE_HOLDER = Pattern.compile("\\$\\{(.+?)\\}");

    /**
     * "${a}.${b}" gives [a, b], in order of appearance, each once.
     */
    public static Set<String> getPlaceHolders(String s) {
        Set<String> keys = new LinkedHashSet<>();
        Matcher m = PLACE_HOLDER.matcher(s);
        while (m.find()) {
            keys.add(m.group(1));
        }
        return keys;
    }

    /**
     * Replaces each ${key} found in the map; other placeholders stay.
     */
    public static String replace(String s, Map<String, ?> map) {
        for (String key : getPlaceHolders(s)) {
            Object value = map.get(key);
            if (value != null) {
                s = s.replace("${" + key + "}", value.toString());
            }
        }
        return s;
    }
}
