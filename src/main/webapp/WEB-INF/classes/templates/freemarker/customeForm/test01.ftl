<#-- test01: form and detail of process ProjectApproval (fields from the flow configuration and its listener). -->
<#if projectName??><p>项目：${projectName}</p></#if>
<#if sys_is_start??>
<#include "/defaultForm/default-form.ftl">
<#else>
<#include "/defaultForm/default-flow-detail.ftl">
</#if>
