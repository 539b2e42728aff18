<#-- Links into the flow module; the query string (userType, projType of the logged-in user) is carried on. -->
<#macro page title>
<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>${title}</title></head>
<body>
<h2>${title}</h2>
<ul id="flowNav">
  <li><a href="${rc.contextPath}/processBusiness/listProcessDefinitionCfgPage">流程配置</a></li>
  <li><a href="${rc.contextPath}/processBusiness/mytasks">我的任务</a></li>
  <li><a href="${rc.contextPath}/processBusiness/myAssigneeHistorylayout">我经办的流程</a></li>
  <li><a href="${rc.contextPath}/processBusiness/myStartHistorylayout">我发起的流程</a></li>
  <li><a href="${rc.contextPath}/processBusiness/uploadProcessFile">部署流程文件</a></li>
</ul>
<#nested>
<script>
Array.prototype.forEach.call(document.querySelectorAll('#flowNav a'), function (a) { a.href += location.search; });
</script>
</body></html>
</#macro>
<#macro history title list>
<@page title=title>
<table border="1" cellspacing="0"><thead><tr><th>流程</th><th>当前任务</th><th>处理人</th><th>状态</th><th>发起人</th><th>发起时间</th><th></th></tr></thead>
<tbody id="rows"></tbody></table>
<script>
var q = new URLSearchParams(location.search); q.set('page', '1'); q.set('rows', '50');
fetch('${rc.contextPath}/processBusiness/${list}?' + q.toString()).then(function (r) { return r.json(); }).then(function (p) {
  (p.rows || []).forEach(function (t) {
    var tr = document.createElement('tr');
    [t.processName, t.taskName, t.taskAssignee && t.taskAssignee.text, t.processState, t.processCreateUser && t.processCreateUser.text, t.processCreateTime]
      .forEach(function (v) { var td = document.createElement('td'); td.textContent = v == null ? '' : v; tr.appendChild(td); });
    var td = document.createElement('td'), a = document.createElement('a'), s = new URLSearchParams(location.search);
    s.set('processInstanceId', t.processInstanceId); a.href = '${rc.contextPath}/processBusiness/processDetail?' + s.toString(); a.textContent = '明细';
    td.appendChild(a); tr.appendChild(td); document.getElementById('rows').appendChild(tr);
  });
});
</script>
</@page>
</#macro>
<#macro upload title action field extra="">
<@page title=title>
<form id="uploadForm" method="post" enctype="multipart/form-data" onsubmit="return send(this)">
  <input type="file" name="${field}" required> ${extra} <button type="submit">上传</button>
</form>
<script>
function send(form) {
  var q = new URLSearchParams(location.search);
  Array.prototype.forEach.call(form.querySelectorAll('input[type=checkbox]'), function (c) { q.set(c.name, c.checked); });
  fetch('${rc.contextPath}/processBusiness/${action}?' + q.toString(), {method: 'POST', body: new FormData(form)})
    .then(function (r) { return r.json(); }).then(function (r) { alert(r.msg); });
  return false;
}
</script>
</@page>
</#macro>
