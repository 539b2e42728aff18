<!DOCTYPE html>
<#-- Detail of a process instance: startFormData is the rendered detail (default-flow-detail / customeForm). -->
<html><head><meta charset="utf-8"><title>流程明细</title></head>
<body>
<h2>${(sys_processDefinition.name)!""}</h2>
<p>当前环节：${CURRENT_TASK_NAME!"流程结束"}</p>
${startFormData!""}
<h3>附件</h3>
<ul id="flowFileList"></ul>
<h3>操作记录</h3>
<ul><#list sys_operation_log![] as l><li>${l.content!""}</li></#list></ul>
<script>
var q = new URLSearchParams(location.search);
var base = '${ctx!""}/processBusiness/';
q.set('id', q.get('processInstanceId') || ''); q.set('idType', 'process');
fetch(base + 'getProcessFiles?' + q.toString()).then(function (r) { return r.json(); }).then(function (r) {
  (r.obj || []).forEach(function (f) {
    var li = document.createElement('li'), a = document.createElement('a'), d = new URLSearchParams(location.search);
    d.set('fileIds', f.id); a.href = base + 'downloadProcessFiles?' + d.toString(); a.textContent = f.fileName;
    li.appendChild(a); document.getElementById('flowFileList').appendChild(li);
  });
});
</script>
</body></html>
