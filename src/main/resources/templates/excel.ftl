<#list po.importFields as f>
${f.relName}=${f.title?has_content?then(f.title, f.column)}
</#list>
