/*
 * Builds generator models from bean descriptions that a subclass supplies through getPOList.
 * Unless auto-setting is switched off, provide gives each bean five new field lists: search,
 * table, edit, import and export. It fills them from the bean's one-to-one relations, then its
 * one-to-many relations, then its own fields. Two lambdas, shared per bean, do the work: one
 * renames clashing relation fields and the other sorts each field into the lists. The bean list
 * comes first in the result, wrapped as the "po" model, followed by any inherited models.
 */
package com.garlavio.util.code.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import org.apache.logging.log4j.util.TriConsumer;

public abstract class POModelProvider extends AbstractModelProvider implements IModelProvider {

    // 是否忽略字段自动设置
    private boolean ignoreAutoSetFields;

    public boolean isIgnoreAutoSetFields() {
        return ignoreAutoSetFields;
    }

    public void setIgnoreAutoSetFields(boolean ignoreAutoSetFields) {
        this.ignoreAutoSetFields = ignoreAutoSetFields;
    }

    @Override
    public List<Model> provide() {
        // 表列表、关联表信息由子类提供
        List<POBean> list = getPOList();
        // 补充各类字段
        if (!ignoreAutoSetFields) {
            for (POBean po : list) {
                List<FieldBean> searchFields = Lists.newArrayList();
                List<FieldBean> tableFields = Lists.newArrayList();
                List<FieldBean> editFields = Lists.newArrayList();
                List<FieldBean> importFields = Lists.newArrayList();
                List<FieldBean> exportFields = Lists.newArrayList();
                po.setSearchFields(searchFields);
                po.setTableFields(tableFields);
                po.setEditFields(editFields);
                po.setImportFields(importFields);
                po.setExportFields(exportFields);
                Set<String> checkNameRepeat = Sets.newHashSet();
                // Sorts one field into the lists, adding a separate clone to each. Every field
                // goes to search and export, and every non-common field goes to import. Table and
                // edit fields take only the bean's own fields and its one-to-one relation fields,
                // and edit also leaves out common fields.
                TriConsumer<FieldBean, Boolean, Boolean> consumer = (field, isMain, isMulti) -> {
                    // 搜索字段
                    searchFields.add(field.clone());
                    // 一对多关联表的字段不加入表格字段和编辑字段
                    if (isMain || !isMulti) {
                        // 表格字段
                        tableFields.add(field.clone());
                        // 编辑字段，公共字段排除
                        if (!field.isCommon()) {
                            editFields.add(field.clone());
                        }
                    }
                    // 导入字段
                    if (!field.isCommon()) {
                        importFields.add(field.clone());
                    }
                    // 导出字段
                    exportFields.add(field.clone());
                };
                // Only relation fields carry a prefix, so the bean's own fields are never renamed.
                // A relation field is renamed when its name matches one of the bean's own fields
                // or an earlier relation field. The new relName is the relation's uncap name
                // followed by the field's cap name.
                BiConsumer<FieldBean, String> fieldConsumer = (field, prefix) -> {
                    // 关联对象的字段重命名，避免字段名重复
                    if (prefix != null) {
                        if (po.getFields().stream().anyMatch(f -> f.getName().equals(field.getName())) ||
                                checkNameRepeat.contains(field.getName()))
                            field.setRelName(prefix + field.getCapName());
                        checkNameRepeat.add(field.getName());
                    }
                };
                // The bean's own fields go through last, so relation fields fill each list first
                // and the own fields follow.
                if (po.getRelOneList() != null)
                    for (RelPOBean rel : po.getRelOneList())
                        fillFields(rel, rel.getUncapName(), false, false, consumer, fieldConsumer);
                if (po.getRelManyList() != null)
                    for (RelPOBean rel : po.getRelManyList())
                        fillFields(rel, rel.getUncapName(), false, true, consumer, fieldConsumer);
                fillFields(po, null, true, false, consumer, fieldConsumer);
            }
        }
        // 合并返回
        List<Model> result = Lists.newArrayList(new Model("po", list, true));
        // Models from the inherited list follow the bean model and are not processed.
        if (getModelList() != null)
            result.addAll(getModelList());
        return result;
    }

    private void fillFields(POBean po, String prefix, boolean isMain, boolean isMulti,
                            TriConsumer<FieldBean, Boolean, Boolean> consumer,
                            BiConsumer<FieldBean, String> fieldConsumer) {
        // Lists.transform gives a lazy view, so each field is cloned as it is iterated. Renaming
        // therefore changes only the clone, never the bean's own field list.
        for (FieldBean field : Lists.transform(po.getFields(), FieldBean::clone)) {
            fieldConsumer.accept(field, prefix);
            consumer.accept(field, isMain, isMulti);
        }
    }

    /**
     * 获取所有表信息
     *
     * @return 表信息列表
     */
    protected abstract List<POBean> getPOList();
}
