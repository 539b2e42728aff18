<#import "/_nav.ftl" as nav>
<@nav.page title="项目立项申请"/>
