<#import "/_nav.ftl" as nav>
<@nav.history title="我发起的流程" list="myTasksStartedList"/>
