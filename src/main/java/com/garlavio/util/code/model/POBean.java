/*
 * Describes one model for code generation: its name, table and title, all its fields, the subsets
 * chosen for search, table display, editing, import and export, plus sort order and related
 * models. Besides accessors it derives generator inputs from these lists: the imports a field list
 * needs, the fields that need a default value (assigning one by type where missing), merged field
 * lists without duplicates, an order-by clause, and clones of common or non-common fields. The
 * is-able checks report whether a subset list holds any field.
 */
package com.garlavio.util.code.model;

import com.google.common.collect.Lists;
import com.odianyun.util.reflect.ReflectUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.util.StringUtils;

public class POBean {

    private String name;
    private String title;
    private String table;
    private List<FieldBean> fields;
    // 是否查询的字段
    private List<FieldBean> searchFields;
    // 表格显示的字段
    private List<FieldBean> tableFields;
    // 是否编辑的字段
    private List<FieldBean> editFields;
    // 是否导入的字段
    private List<FieldBean> importFields;
    // 是否导出的字段
    private List<FieldBean> exportFields;
    // 排序字段
    private List<SortField> sortFields;

    /**
     * These start empty and have no setters, so related models are added through the returned
     * lists.
     */
    private List<RelPOBean> relOneList = Lists.newArrayList();
    private List<RelPOBean> relManyList = Lists.newArrayList();

    public POBean() {
    }

    public POBean(String name, String table, String title) {
        this.name = name;
        this.table = table;
        this.title = title;
    }

    /**
     * Collects, in first-seen order and without duplicates, the full type names of fields that
     * need an import plus every import their default values declare; a null list gives null.
     */
    public List<String> getImportList(List<FieldBean> fields) {
        if (fields != null) {
            Set<String> imports = new LinkedHashSet<>();
            for (FieldBean field : fields) {
                if (field.isRequireTypeImport() && !imports.contains(field.getTypeFullName())) {
                    imports.add(field.getTypeFullName());
                }
                // 默认值 需要的导包
                DefaultValue dv = field.getDefaultValue();
                List<String> defaultValueImports = dv != null ? dv.getImports() : null;
                if (defaultValueImports != null) { // 添加默认值所需的导包
                    imports.addAll(defaultValueImports);
                }
            }
            return new ArrayList<>(imports);
        }
        return null;
    }

    /**
     * 获取需要设置默认值的字段
     */
    public List<FieldBean> getDefaultValueFields(List<FieldBean> targetFields, boolean skipCommon) {
        // Scans this bean's own fields; targetFields only marks fields to leave out.
        List<FieldBean> list = new ArrayList<>();
        for (FieldBean f : fields) {
            // A field that already has a default is always returned, even when nullable or listed
            // in targetFields.
            if (f.getDefaultValue() != null) {
                list.add(f);
            } else if (!f.isNullable() && (!skipCommon || !f.isCommon())){ // 非空 字段
                boolean contains = false;
                for (FieldBean tf : targetFields) {
                    // A field counts as covered when targetFields holds one with the same model
                    // name and name.
                    if (tf.getModelName().equals(f.getModelName()) && tf.getName().equals(f.getName())) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    // The default is stored on the field itself, so later callers see it: a string
                    // field named code gets the quoted literal "code", a date gets new Date() with
                    // its import, a number goes through DefaultValueHelper with 0; other types get
                    // none but are still listed.
                    if (f.getDefaultValue() == null) {
                        if (f.isNumber()) {
                            f.setDefaultValue(DefaultValueHelper.transferText(this, f, "0"));
                        } else if (f.isString()) {
                            f.setDefaultValue(new DefaultValue("\"" + f.getName() + "\""));
                        } else if (f.isDate()) {
                            f.setDefaultValue(new DefaultValue("new Date()").addImport("java.util.Date"));
                        }
                    }
                    list.add(f);
                }
            }
        }

        return list;
    }

    /**
     * 拼接几个不同的字段列表，uniqueProps参数用于指定判断重复的属性
     */
    public List<FieldBean> concatFields(List<FieldBean> fields1, List<FieldBean> fields2, List<FieldBean> fields3,
                                        String[] uniqueProps) {
        // Merging pairwise means fields3 is checked against entries from both earlier lists.
        List<FieldBean> tmpFields = concatFields(fields1, fields2, uniqueProps);
        return concatFields(tmpFields, fields3, uniqueProps);
    }

    /**
     * 拼接两个字段列表，uniqueProps参数用于指定判断重复的属性
     */
    public List<FieldBean> concatFields(List<FieldBean> fields1, List<FieldBean> fields2, String[] uniqueProps) {
        // A null list returns the other list itself, not a copy, and uniqueProps is not applied
        // then.
        if (fields1 == null) {
            return fields2;
        }
        if (fields2 == null) {
            return fields1;
        }

        // Every entry of fields1 is kept, even duplicates among themselves.
        List<FieldBean> list = Lists.newArrayList();
        list.addAll(fields1);
        for (FieldBean f : fields2) {
            // A field of fields2 is dropped if any named property, read through
            // ReflectUtils.callGetMethod, equals that of an entry already in the result, including
            // entries just added; two nulls count as equal. With uniqueProps {"name"}, fields1
            // [id, code] and fields2 [code, title] give [id, code, title].
            if (!list.stream().anyMatch(item -> {
                for (String prop : uniqueProps) {
                    Object v1 = ReflectUtils.callGetMethod(item, prop);
                    Object v2 = ReflectUtils.callGetMethod(f, prop);

                    if (Objects.equals(v1, v2)) {
                        return true;
                    }
                }
                return false;
            })) {
                list.add(f);
            }
        }

        return list;
    }

    public String getName() {
        return name;
    }

    public String getUncapName() {
        // For example OrderItem becomes orderItem.
        return StringUtils.uncapitalize(this.name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<FieldBean> getFields() {
        return fields;
    }

    public void setFields(List<FieldBean> fields) {
        this.fields = fields;
    }

    public List<FieldBean> getSearchFields() {
        return searchFields;
    }

    public void setSearchFields(List<FieldBean> searchFields) {
        this.searchFields = searchFields;
    }

    public List<FieldBean> getTableFields() {
        return tableFields;
    }

    public void setTableFields(List<FieldBean> tableFields) {
        this.tableFields = tableFields;
    }

    public List<FieldBean> getEditFields() {
        return editFields;
    }

    public void setEditFields(List<FieldBean> editFields) {
        this.editFields = editFields;
    }

    public List<FieldBean> getImportFields() {
        return importFields;
    }

    public void setImportFields(List<FieldBean> importFields) {
        this.importFields = importFields;
    }

    public List<FieldBean> getExportFields() {
        return exportFields;
    }

    public void setExportFields(List<FieldBean> exportFields) {
        this.exportFields = exportFields;
    }

    public List<SortField> getSortFields() {
        return sortFields;
    }

    public void setSortFields(List<SortField> sortFields) {
        this.sortFields = sortFields;
    }

    /**
     * 获取排序sql
     */
    public String getSortSql() {
        // Joins each sort field's rel name with commas and appends desc for descending ones;
        // fields a ascending and b descending give "order by a, b desc", where a and b are their
        // rel names.
        if (sortFields != null) {
            StringBuilder buff = new StringBuilder("order by ");
            int idx = 0;
            for (SortField f : sortFields) {
                // The separator goes before every entry except the first.
                if (idx++ > 0) {
                    buff.append(", ");
                }
                buff.append(f.getField().getRelName()).append(f.isAsc() ? "" : " desc");
            }
            return buff.toString();
        }
        // No sort fields set gives null rather than a clause.
        return null;
    }

    public List<String> getFieldNames() {
        if (fields != null) {
            List<String> list = new ArrayList<>(fields.size());
            for (FieldBean field : fields) {
                list.add(field.getName());
            }
            return list;
        }
        // A bean without fields yields an empty list rather than null.
        return new ArrayList<>();
    }

    public List<RelPOBean> getRelOneList() {
        return relOneList;
    }

    public List<RelPOBean> getRelManyList() {
        return relManyList;
    }

    public List<FieldBean> getCommonFields() {
        if (fields != null) {
            // Returns clones, so callers can change them without touching this bean's fields.
            return fields.stream().filter(FieldBean::isCommon).map(FieldBean::clone).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    public List<FieldBean> getNonCommonFields() {
        if (fields != null) {
            return fields.stream().filter(f -> !f.isCommon()).map(FieldBean::clone).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    @Override
    public String toString() {
        return "name:" + name + ",title:" + title;
    }

    public boolean isIgnore(String ignoreModel) {
        // Matches when the argument equals either the model name or the table name.
        return getName().equals(ignoreModel) || getTable().equals(ignoreModel);
    }

    public boolean isSearchable() {
        // True only when the list is non-null and holds at least one field.
        return CollectionUtils.isNotEmpty(searchFields);
    }

    public boolean isEditable() {
        return CollectionUtils.isNotEmpty(editFields);
    }

    public boolean isExportable() {
        return CollectionUtils.isNotEmpty(exportFields);
    }

    public boolean isImportable() {
        return CollectionUtils.isNotEmpty(importFields);
    }
}
