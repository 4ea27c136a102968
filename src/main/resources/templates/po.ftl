<#assign defaultFields = po.getDefaultValueFields(po.editFields, false)>
package ${modelPackage};

<#list po.getImportList(po.fields) as imp>
import ${imp};
</#list>

/**
 * ${po.title?has_content?then(po.title, po.name)}，表 ${po.table}
 * 生成于 ${dateTime}
 */
public class ${po.name} {
<#list po.fields as f>

    /** ${f.title?has_content?then(f.title, f.column)}<#if f.primaryKey>，主键</#if><#if !f.nullable>，必填</#if> */
    private ${f.typeName} ${f.name};
</#list>

    /** 为不在编辑字段中的必填字段设置默认值 */
    public void initDefaultValues() {
<#list defaultFields as f>
<#if f.defaultValue??>
        this.${f.name} = <#if f.typeName == "Long">(long) </#if>${f.defaultValue.get("this")};
</#if>
</#list>
    }
<#list po.fields as f>

    public ${f.typeName} get${f.capName}() {
        return ${f.name};
    }

    public void set${f.capName}(${f.typeName} ${f.name}) {
        this.${f.name} = ${f.name};
    }
</#list>
}
