/*
 * Holds a mutable key-value context whose entries fill placeholders in strings via
 * PlaceHolderHelper; set returns this for chaining.
 */
package com.garlavio.util.code;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CodeContext {
    protected Map<String, Object> ctxMap = new HashMap<>();

    public Map<String, Object> getCtxMap() {
        return Collections.unmodifiableMap(ctxMap);
    }

    public String replace(String s) {
        return PlaceHolderHelper.replace(s, ctxMap);
    }

    public CodeContext set(String key, Object value) {
        ctxMap.put(key, value);
        return this;
    }

    /**
     * Shallow copy: the clone gets its own map, so later set calls do not affect this context, but
     * stored values are shared.
     */
    @Override
    public CodeContext clone() {
        CodeContext ctx = new CodeContext();
        for (Map.Entry<String, Object> entry : ctxMap.entrySet()) {
            ctx.set(entry.getKey(), entry.getValue());
        }

        return ctx;
    }

    @Override
    public String toString() {
        return ctxMap.toString();
    }
}
