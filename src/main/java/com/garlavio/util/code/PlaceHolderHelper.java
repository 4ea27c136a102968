/*
 * Replaces the placeholders that StringPlaceHolderUtils finds in a template with values built from
 * a map. For each placeholder it tries, in order, a direct key lookup, then the placeholder text
 * as a Groovy expression with the map entries as variables, then a dotted getter path.
 * Placeholders that resolve to nothing stay in the string unchanged.
 */
package com.garlavio.util.code;

import com.odianyun.util.reflect.ReflectUtils;
import com.odianyun.util.string.StringPlaceHolderUtils;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.SimpleScriptContext;

public abstract class PlaceHolderHelper {

    /**
     * One engine is shared by all calls. If no Groovy engine is on the classpath it stays null,
     * every eval throws, and only the getter-path fallback is tried.
     */
    private static ScriptEngine engine;
    static {
        ScriptEngineManager manager = new ScriptEngineManager();
        engine = manager.getEngineByName("groovy");
    }

    public static String replace(String s, Map<String, Object> map) {
        Set<String> placeHolders = StringPlaceHolderUtils.getPlaceHolders(s);
        if (placeHolders.isEmpty()) {
            return s;
        }
        for (String key : placeHolders) {
            Object value = map.get(key);
            if (value == null) {
                // 先按groovy脚本求值,失败再按属性路径取值
                value = tryGetGroovyScript(key, map);

            }
            if (value != null) {
                // Every occurrence is replaced. Example: "${name}-${name}" with name=foo becomes
                // "foo-foo".
                s = s.replace("${" + key + "}", value.toString());
            }
        }
        return s;
    }

    private static Object tryGetGroovyScript(String key, Map<String, Object> map) {
        // A fresh context for each call, so bindings made for one placeholder never carry over to
        // the next.
        ScriptContext ctx = new SimpleScriptContext();
        for (Entry<String, Object> entry : map.entrySet()) {
            ctx.setAttribute(entry.getKey(), entry.getValue(), ScriptContext.ENGINE_SCOPE);
        }

        try {
            return engine.eval(key, ctx);
        } catch (Exception ignore) {
            // Only a thrown exception leads to this fallback. A script that evaluates to null
            // returns null, and the placeholder is left as it is.
            return tryGetComplexValue(key, map);
        }
    }

    /**
     * For "user.address.city", "user" is looked up in the map and the rest is walked with getters.
     * A key without a dot yields null.
     */
    private static Object tryGetComplexValue(String key, Map<String, Object> map) {
        int idx = key.indexOf(".");
        if (idx != -1) {
            String prop = key.substring(0, idx);
            Object bean = map.get(prop);
            if (bean == null) {
                return null;
            }
            return getBeanValue(bean, key.substring(idx + 1));
        }
        return null;
    }

    /**
     * Each call strips one segment: "address.city" calls the address getter, then the city getter
     * on its result.
     */
    private static Object getBeanValue(Object obj, String key) {
        int idx = key.indexOf(".");
        if (idx != -1) {
            String prop = key.substring(0, idx);
            Object subObj = ReflectUtils.callGetMethod(obj, prop);
            return getBeanValue(subObj, key.substring(idx + 1));
        }
        return ReflectUtils.callGetMethod(obj, key);
    }
}
