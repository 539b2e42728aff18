<#import "/_nav.ftl" as nav>
<@nav.page title="个人中心"/>
