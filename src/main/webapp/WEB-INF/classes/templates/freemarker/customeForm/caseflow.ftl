<#-- caseflow: form and detail of process caseProcess; the chosen items go to the listener in caseIds. -->
<#import "_items.ftl" as items>
<#if sys_is_start??>
<#include "/defaultForm/default-form.ftl">
<@items.picker source="getCase" current=(caseIds!"[]")/>
<#else>
<#include "/defaultForm/default-flow-detail.ftl">
<@items.chosen/>
</#if>
