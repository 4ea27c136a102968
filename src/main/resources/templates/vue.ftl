{
  "model": "${po.name}",
  "title": "${(po.title?has_content?then(po.title, po.name))?json_string}",
  "fields": [
<#list po.concatFields(po.searchFields, po.tableFields, po.editFields, ["relName"]) as f>
    {"name": "${f.relName}", "title": "${(f.title?has_content?then(f.title, f.column))?json_string}", "type": "${f.typeName}", "required": ${(!f.nullable)?c}, "text": ${f.text?c}, "date": ${f.date?c}, "number": ${f.number?c}}<#sep>,</#sep>
</#list>
  ]
}
