<!DOCTYPE html>
<#-- Start page of a process: startFormData is the rendered start form (default-form / customeForm). -->
<html><head><meta charset="utf-8"><title>发起流程</title></head>
<body>
<script>var flowCtx = '${ctx!""}';</script>
<h2>发起流程：${(sys_processDefinition.name)!processDefinitionId}</h2>
<form id="flowForm" method="post" onsubmit="return flowSubmit(this)">
  <input type="hidden" name="processDefinitionId" value="${(sys_processDefinition.id)!processDefinitionId}">
  ${startFormData!""}
  <button type="submit">提交</button>
</form>
<script>
function flowSubmit(form) {
  if (window.flowCheck && !flowCheck()) return false;
  var q = new URLSearchParams(location.search);
  new FormData(form).forEach(function (v, k) { q.append(k, v); });
  fetch(flowCtx + '/processBusiness/startFlow', {method: 'POST', body: q})
    .then(function (r) { return r.json(); }).then(function (r) { alert(r.msg || (r.success ? '启动流程成功' : '启动流程失败')); });
  return false;
}
</script>
</body></html>
