<#-- Default start / task form: the fields of formProperties (FormConfiguratinInfo), the hidden flow values and
     the attachments. The page around it (core/startForm, core/taskForm) holds the <form>. -->
<#function fv v><#if !v??><#return ""></#if><#if v?is_date><#return v?datetime?string("yyyy-MM-dd")></#if><#if v?is_boolean || v?is_number><#return v?c></#if><#return v?string></#function>
<#assign hasRemark = false>
<#if PAGE_TASK_NAME??><h3>${PAGE_TASK_NAME}</h3></#if>
<table class="flow-form">
<#list formProperties![] as f>
  <#if f.formId?? && (f.readable!true)>
  <#if f.formId == "remark"><#assign hasRemark = true></#if>
  <#assign val = fv(f.value!(f.defaultValue!""))>
  <#assign ro = (!(f.writable!true) || (isCheck!"") != "")>
  <tr><th>${f.name!f.formId}<#if f.required!false> *</#if></th><td>
  <#if f.type! == "enum" || f.formId == "OperateOpinion">
    <#assign opts = f.options![]>
    <#if !f.options?? && (f.reserve!"")?starts_with("[")><#assign opts = f.reserve?eval></#if>
    <select name="${f.formId}"<#if ro> disabled</#if><#if f.required!false> required</#if>>
    <#list opts as o><#assign ov = (o.value!o.id!"")?string><option value="${ov}"<#if ov == val> selected</#if>>${o.text!o.name!ov}</option></#list>
    </select>
  <#elseif f.type! == "date">
    <input type="date" name="${f.formId}" value="${val}"<#if ro> readonly</#if><#if f.required!false> required</#if>>
  <#elseif f.type! == "boolean">
    <select name="${f.formId}"<#if ro> disabled</#if>><option value="true"<#if val == "true"> selected</#if>>是</option><option value="false"<#if val != "true"> selected</#if>>否</option></select>
  <#elseif f.type! == "text">
    <textarea name="${f.formId}" rows="3" cols="60"<#if ro> readonly</#if><#if f.required!false> required</#if>>${val}</textarea>
  <#elseif f.type! == "user">
    <input type="hidden" name="${f.formId}" value="${val}"><span>${f.reserve!val}</span>
  <#else>
    <input type="text" name="${f.formId}" value="${val}"<#if ro> readonly</#if><#if f.required!false> required</#if>>
  </#if>
  </td></tr>
  </#if>
</#list>
<#if !hasRemark><tr><th>备注</th><td><textarea name="remark" rows="3" cols="60">${remark!""}</textarea></td></tr></#if>
</table>
<#if projectId??><input type="hidden" name="projectId" value="${projectId}"></#if>
<#if sys_process_instance_tempId??><input type="hidden" name="sys_process_instance_tempId" value="${sys_process_instance_tempId}"></#if>
<#assign reqFile = (isRequireFile!"-1")?string>
<#if reqFile == "-2"><p class="flow-error" id="flowBlocked">流程节点的处理角色中没有人员，不能提交。</p></#if>
<fieldset class="flow-files"><legend>附件<#if reqFile == "1">（必须上传）</#if></legend>
  <input type="file" id="flowFile" multiple> <button type="button" onclick="flowUpload()">上传</button>
  <ul id="flowFileList"></ul>
</fieldset>
<script>
var flowFileOwner = <#if sys_is_start!false>{tempId: '${sys_process_instance_tempId!""}', id: '${sys_process_instance_tempId!""}', idType: 'temp'}<#else>{processInstanceId: '${sys_process_instance_id!""}', taskId: '${sys_task_id!""}', id: '${sys_task_id!""}', idType: 'task'}</#if>;
var flowRequireFile = '${reqFile}';
function flowBase() { return (window.flowCtx || '') + '/processBusiness/'; }
function flowQuery(extra) { var q = new URLSearchParams(location.search); for (var k in extra) q.set(k, extra[k]); return '?' + q.toString(); }
function flowListFiles() {
  fetch(flowBase() + 'getProcessFiles' + flowQuery({id: flowFileOwner.id, idType: flowFileOwner.idType}))
    .then(function (r) { return r.json(); }).then(function (r) {
      var ul = document.getElementById('flowFileList'); ul.innerHTML = '';
      (r.obj || []).forEach(function (f) {
        var li = document.createElement('li');
        li.innerHTML = '<a href="' + flowBase() + 'downloadProcessFiles' + flowQuery({fileIds: f.id}) + '"></a>';
        li.firstChild.textContent = f.fileName; ul.appendChild(li);
      });
      window.flowFileCount = (r.obj || []).length;
    });
}
function flowUpload() {
  var data = new FormData(), files = document.getElementById('flowFile').files;
  for (var i = 0; i < files.length; i++) data.append('file' + i, files[i]);
  var p = {}; for (var k in flowFileOwner) if (k != 'id' && k != 'idType') p[k] = flowFileOwner[k];
  fetch(flowBase() + 'uploadFile' + flowQuery(p), {method: 'POST', body: data})
    .then(function (r) { return r.json(); }).then(function (r) { alert(r.msg); flowListFiles(); });
}
function flowCheck() {
  if (flowRequireFile == '-2') { alert('流程节点的处理角色中没有人员，不能提交。'); return false; }
  if (flowRequireFile == '1' && !window.flowFileCount) { alert('请先上传附件'); return false; }
  return true;
}
flowListFiles();
</script>
