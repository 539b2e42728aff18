<#-- Default detail of a process instance: the process-level fields (formProperties, FormConfiguratinInfo with
     their values) read-only. -->
<#function fv v><#if !v??><#return ""></#if><#if v?is_date><#return v?datetime?string("yyyy-MM-dd")></#if><#if v?is_boolean || v?is_number><#return v?c></#if><#return v?string></#function>
<table class="flow-detail">
<#list formProperties![] as f>
  <#if f.formId?? && (f.readable!true)>
  <#assign val = fv(f.value!"")>
  <#if f.type! == "enum" && f.options??><#list f.options as o><#if (o.value!"") == val><#assign val = o.text!val></#if></#list></#if>
  <#if f.type! == "user" && f.reserve??><#assign val = f.reserve></#if>
  <tr><th>${f.name!f.formId}</th><td>${val}</td></tr>
  </#if>
</#list>
</table>
