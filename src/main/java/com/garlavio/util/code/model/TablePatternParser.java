package com.garlavio.util.code.model;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Adds relation syntax to include items: "table:key||relTable:relKey" for one-to-many and
 * "table:key|relTable:relKey" for one-to-one.
 */
public class TablePatternParser extends PatternParser {

    private List<Rel> oneToOneList;

    private List<Rel> oneToManyList;

    static class Rel {

        Rel(String table, String key, String relTable, String relKey) {
            this.table = table;
            this.key = key;
            this.relTable = relTable;
            this.relKey = relKey;
        }

        private String table;

        private String key;

        private String relTable;

        private String relKey;

        public String getTable() {
            return table;
        }

        public String getKey() {
            return key;
        }

        public String getRelTable() {
            return relTable;
        }

        public String getRelKey() {
            return relKey;
        }
    }

    public TablePatternParser(String pattern, String keyName) {
        super(pattern, keyName);
        // "*" alone parses no include item, so addPattern has not created the lists
        if (oneToOneList == null)
            oneToOneList = Lists.newArrayList();
        if (oneToManyList == null)
            oneToManyList = Lists.newArrayList();
    }

    public List<Rel> getOneToOneList() {
        return oneToOneList;
    }

    public List<Rel> getOneToManyList() {
        return oneToManyList;
    }

    /**
     * Runs from the super constructor, which is why the lists are created lazily here. Field
     * initializers on the lists would run afterwards and wipe entries added during construction.
     * The constructor creates them when no include item is parsed.
     */
    @Override
    protected void addPattern(String pattern) {
        if (oneToOneList == null)
            oneToOneList = Lists.newArrayList();
        if (oneToManyList == null)
            oneToManyList = Lists.newArrayList();
        // 一对多处理
        if (pattern.contains("||")) {
            String[] rel = pattern.split("\\|\\|");
            String[] tk1 = rel[0].split("[:]");
            String[] tk2 = rel[1].split("[:]");
            // "order:id||item:order_id" records Rel(order, id, item, order_id) and includes only
            // "order" as a table pattern. Each side needs a ':', or the index access throws.
            oneToManyList.add(new Rel(tk1[0], tk1[1], tk2[0], tk2[1]));
            super.addPattern(tk1[0]);
        }
        // 一对一处理
        else if (pattern.contains("|")) {
            String[] rel = pattern.split("\\|");
            String[] tk1 = rel[0].split("[:]");
            String[] tk2 = rel[1].split("[:]");
            oneToOneList.add(new Rel(tk1[0], tk1[1], tk2[0], tk2[1]));
            super.addPattern(tk1[0]);
        } else {
            super.addPattern(pattern);
        }
    }
}
