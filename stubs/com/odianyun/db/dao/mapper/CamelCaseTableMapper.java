// Stand-in for the maker's com.odianyun db library, which cannot be had: only the members this project calls.
package com.odianyun.db.dao.mapper;

import org.springframework.util.StringUtils;

/**
 * "t_user_order" with table prefix "t_" gives "UserOrder", then entity prefix and suffix are added.
 */
public class CamelCaseTableMapper implements TableMapper {

    private String tablePrefix = "";
    private String tableSuffix = "";
    private String entityPrefix = "";
    private String entitySuffix = "";

    @Override
    public String tableName2EntityName(String table) {
        return entityPrefix + StringUtils.capitalize(toCamelCase(strip(table, tablePrefix, tableSuffix))) + entitySuffix;
    }

    /**
     * Removes the prefix and the suffix, each ignoring case, where the name has them.
     */
    static String strip(String name, String prefix, String suffix) {
        if (!prefix.isEmpty() && name.regionMatches(true, 0, prefix, 0, prefix.length())) {
            name = name.substring(prefix.length());
        }
        if (!suffix.isEmpty() && name.regionMatches(true, name.length() - suffix.length(), suffix, 0, suffix.length())) {
            name = name.substring(0, name.length() - suffix.length());
        }
        return name;
    }

    /**
     * "user_order" and "USER_ORDER" give "userOrder"; a name without '_' keeps its case.
     */
    static String toCamelCase(String name) {
        if (name.equals(name.toUpperCase())) {
            name = name.toLowerCase();
        }
        StringBuilder buff = new StringBuilder();
        for (String part : name.split("_")) {
            buff.append(buff.length() == 0 ? part : StringUtils.capitalize(part));
        }
        return buff.toString();
    }

    public void setTablePrefix(String tablePrefix) {
        this.tablePrefix = tablePrefix;
    }

    public void setTableSuffix(String tableSuffix) {
        this.tableSuffix = tableSuffix;
    }

    public void setEntityPrefix(String entityPrefix) {
        this.entityPrefix = entityPrefix;
    }

    public void setEntitySuffix(String entitySuffix) {
        this.entitySuffix = entitySuffix;
    }
}
