<#-- query string: processInstanceId + taskId, or tempId (before the process is started) -->
<#import "/_nav.ftl" as nav>
<@nav.upload title="上传附件" action="uploadFile" field="file"/>
