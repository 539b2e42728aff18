<#import "/_nav.ftl" as nav>
<@nav.history title="我经办的流程" list="myTasksDoneList"/>
