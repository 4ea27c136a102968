/*
 * Maps java.sql.Types codes to Java type names through a sorted static table. A code missing from
 * the table falls back to the next higher mapped code.
 */
package com.garlavio.util.code.model;

import com.google.common.collect.Maps;

import java.sql.Types;
import java.util.TreeMap;

public class TypeMapping {

    private static final TreeMap<Integer, String> MAPPING = Maps.newTreeMap();

    static {
        MAPPING.put(Types.INTEGER, "Integer");
        MAPPING.put(Types.SMALLINT, "Integer");
        MAPPING.put(Types.TINYINT, "Integer");
        MAPPING.put(Types.BIGINT, "Long");
        MAPPING.put(Types.DECIMAL, "java.math.BigDecimal");
        MAPPING.put(Types.FLOAT, "java.math.BigDecimal");
        MAPPING.put(Types.DOUBLE, "java.math.BigDecimal");
        MAPPING.put(Types.LONGVARCHAR, "String");
        MAPPING.put(Types.CHAR, "String");
        MAPPING.put(Types.VARCHAR, "String");
        MAPPING.put(Types.NCHAR, "String");
        MAPPING.put(Types.NVARCHAR, "String");
        MAPPING.put(Types.LONGNVARCHAR, "String");
        MAPPING.put(Types.BOOLEAN, "Boolean");
        MAPPING.put(Types.DATE, "java.util.Date");
        MAPPING.put(Types.TIME, "java.util.Date");
        MAPPING.put(Types.TIMESTAMP, "java.util.Date");
    }

    public static String getTypeFullName(int dataType) {
        String type = MAPPING.get(dataType);
        if (type != null)
            return type;
        // 未映射的类型取下一个更大的已映射类型
        Integer key = MAPPING.higherKey(dataType);
        if (key != null)
            return MAPPING.get(key);
        return null;
    }
}
