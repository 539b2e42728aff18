<!DOCTYPE html>
<#-- Process definitions: deploy a BPMN file, list, delete, configure assignees and forms, start. -->
<html><head><meta charset="utf-8"><title>流程配置</title></head>
<body>
<h2>流程配置</h2>
<form id="deployForm" onsubmit="return deploy(this)">
  BPMN 文件：<input type="file" name="file" accept=".bpmn,.xml" required>
  <label><input type="checkbox" id="userOldCfg"> 沿用上一版本的配置</label>
  <button type="submit">部署</button>
</form>
<p><input id="processName" placeholder="流程名称"> <button type="button" onclick="load()">查询</button></p>
<table border="1" cellspacing="0"><thead><tr><th>名称</th><th>Key</th><th>版本</th><th>描述</th><th></th></tr></thead>
<tbody id="rows"></tbody></table>
<script>
var base = '${ctx!""}/processBusiness/';
function qs(extra) { var q = new URLSearchParams(location.search); for (var k in extra) q.set(k, extra[k]); return '?' + q.toString(); }
function deploy(form) {
  var data = new FormData(form);
  fetch(base + 'uploadBPMNFile' + qs({userOldCfg: document.getElementById('userOldCfg').checked}), {method: 'POST', body: data})
    .then(function (r) { return r.json(); }).then(function (r) { alert(r.msg); load(); });
  return false;
}
function del(deploymentId) {
  if (!confirm('删除该流程定义及其流程实例？')) return;
  fetch(base + 'delete' + qs({deploymentId: deploymentId}), {method: 'POST'})
    .then(function (r) { return r.json(); }).then(function (r) { alert(r.msg); load(); });
}
function load() {
  fetch(base + 'listProcessDefinitionCfg' + qs({processDefinitionName: document.getElementById('processName').value}))
    .then(function (r) { return r.json(); }).then(function (p) {
      var body = document.getElementById('rows'); body.innerHTML = '';
      (p.rows || []).forEach(function (d) {
        var tr = document.createElement('tr');
        [d.name, d.key, d.version, d.description].forEach(function (v) { var td = document.createElement('td'); td.textContent = v == null ? '' : v; tr.appendChild(td); });
        var td = document.createElement('td'), path = encodeURIComponent(d.key) + '/' + encodeURIComponent(d.id);
        td.innerHTML = '<a href="' + base + 'toCfgPage/' + path + qs({}) + '">处理人</a> '
          + '<a href="' + base + 'toFormCfgPage/' + path + qs({}) + '">表单</a> '
          + '<a href="' + base + 'startForm/' + encodeURIComponent(d.id) + '/0' + qs({}) + '">发起</a> '
          + '<a href="#">删除</a>';
        td.lastChild.onclick = function () { del(d.deploymentId); return false; };
        tr.appendChild(td); body.appendChild(tr);
      });
    });
}
load();
</script>
</body></html>
