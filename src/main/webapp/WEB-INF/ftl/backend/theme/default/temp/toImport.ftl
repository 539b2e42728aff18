<#import "/_nav.ftl" as nav>
<@nav.upload title="部署流程文件" action="uploadBPMNFile" field="file" extra="<label><input type=\"checkbox\" name=\"userOldCfg\"> 沿用上一版本的配置</label>"/>
