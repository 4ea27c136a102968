/*
 * A bean for a related table that records the main bean, the main bean's field and this bean's
 * linking field, plus optional field mappings. It always reports itself as a relation. It also
 * treats "$rel" as an ignore model on top of whatever the parent bean ignores.
 */
package com.garlavio.util.code.model;

import java.util.List;

public class RelPOBean extends POBean {

    // 关联的主对象信息
    private POBean mainBean;

    // 主对象字段
    private FieldBean mainField;

    // 当前对象关联字段
    private FieldBean relField;

    private List<FieldMapping> fieldMappings;

    /**
     * Leaves the main bean, both link fields and the mappings null until the setters are called.
     */
    public RelPOBean() {

    }

    public RelPOBean(POBean mainBean, FieldBean mainField, FieldBean relField, String name,
                     String aliasName, String label) {
        super(name, aliasName, label);
        this.mainBean = mainBean;
        this.mainField = mainField;
        this.relField = relField;
    }

    public POBean getMainBean() {
        return mainBean;
    }

    public void setMainBean(POBean mainBean) {
        this.mainBean = mainBean;
    }

    public FieldBean getMainField() {
        return mainField;
    }

    public void setMainField(FieldBean mainField) {
        this.mainField = mainField;
    }

    public FieldBean getRelField() {
        return relField;
    }

    public void setRelField(FieldBean relField) {
        this.relField = relField;
    }

    public List<FieldMapping> getFieldMappings() {
        return fieldMappings;
    }

    public void setFieldMappings(List<FieldMapping> fieldMappings) {
        this.fieldMappings = fieldMappings;
    }

    public boolean isRel() {
        return true;
    }

    @Override
    public boolean isIgnore(String ignoreModel) {
        // Relation beans are skipped by the "$rel" ignore model; any other value falls through to
        // the parent's check.
        if("$rel".equals(ignoreModel))
            return true;
        return super.isIgnore(ignoreModel);
    }
}
