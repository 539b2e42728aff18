<#-- reqflow: form and detail of process reqProcess; the chosen items go to the listener in caseIds. -->
<#import "_items.ftl" as items>
<#if sys_is_start??>
<#include "/defaultForm/default-form.ftl">
<@items.picker source="getReq" current=(reqIds!"[]")/>
<#else>
<#include "/defaultForm/default-flow-detail.ftl">
<@items.chosen/>
</#if>
