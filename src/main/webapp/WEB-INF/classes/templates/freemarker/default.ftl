<#-- Form of the "freemarker" Activiti form engine (FreemarkerFormEngine): Activiti FormProperty list. -->
<#if task??><h3>${task.name!""}</h3></#if>
<table class="flow-form">
<#list formProperties![] as p>
  <#if p.readable>
  <tr><th>${p.name!p.id}<#if p.required> *</#if></th><td>
  <#if p.type?? && p.type.name == "enum">
    <select name="${p.id}"<#if !p.writable> disabled</#if>>
    <#list (p.type.getInformation("values")!{})?keys as k><option value="${k}"<#if k == (p.value!"")> selected</#if>>${p.type.getInformation("values")[k]}</option></#list>
    </select>
  <#elseif p.type?? && p.type.name == "date">
    <input type="date" name="${p.id}" value="${p.value!""}"<#if !p.writable> readonly</#if>>
  <#else>
    <input type="text" name="${p.id}" value="${p.value!""}"<#if !p.writable> readonly</#if>>
  </#if>
  </td></tr>
  </#if>
</#list>
</table>
