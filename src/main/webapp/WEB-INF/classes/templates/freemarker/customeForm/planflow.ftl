<#-- planflow: form and detail of process planProcess; the chosen items go to the listener in caseIds. -->
<#import "_items.ftl" as items>
<#if sys_is_start??>
<#include "/defaultForm/default-form.ftl">
<@items.picker source="getPlan" current=(planIds!"[]")/>
<#else>
<#include "/defaultForm/default-flow-detail.ftl">
<@items.chosen/>
</#if>
