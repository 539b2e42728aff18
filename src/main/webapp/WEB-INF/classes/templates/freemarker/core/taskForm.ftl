<!DOCTYPE html>
<#-- Task page: startFormData is the rendered task form; sys_operation_log the operation log of the instance. -->
<html><head><meta charset="utf-8"><title>处理任务</title></head>
<body>
<script>var flowCtx = '${ctx!""}';</script>
<h2>${(sys_processDefinition.name)!""}：${(sys_task.name)!""}</h2>
<form id="flowForm" method="post" onsubmit="return flowSubmit(this)">
  ${startFormData!""}
  <button type="submit">提交</button>
</form>
<h3>操作记录</h3>
<ul><#list sys_operation_log![] as l><li>${l.content!""}</li></#list></ul>
<script>
function flowSubmit(form) {
  if (window.flowCheck && !flowCheck()) return false;
  var q = new URLSearchParams(location.search);
  q.delete('taskId');
  new FormData(form).forEach(function (v, k) { q.append(k, v); });
  fetch(flowCtx + '/processBusiness/completeTask/${taskId}', {method: 'POST', body: q})
    .then(function (r) { return r.json(); }).then(function (r) { alert(r.msg || (r.success ? '提交成功' : '提交失败')); });
  return false;
}
</script>
</body></html>
