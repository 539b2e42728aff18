<#import "/_nav.ftl" as nav>
<@nav.page title="流程中心"/>
