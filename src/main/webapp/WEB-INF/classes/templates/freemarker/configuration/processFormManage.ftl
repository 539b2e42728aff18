<!DOCTYPE html>
<#-- Form fields of one process definition (processKey, processId): list, add / edit, delete. -->
<html><head><meta charset="utf-8"><title>表单配置</title></head>
<body>
<h2>表单配置：${processKey}</h2>
<table border="1" cellspacing="0"><thead><tr><th>节点</th><th>字段</th><th>名称</th><th>类型</th><th>默认值</th><th>可读</th><th>可写</th><th>必填</th><th>序号</th><th>扩展</th><th></th></tr></thead>
<tbody id="rows"></tbody></table>
<h3>新增 / 修改</h3>
<form id="formCfg" onsubmit="return save(this)">
  <input type="hidden" name="id"><input type="hidden" name="processDefinitionId" value="${processId}">
  节点 <select name="taskDefinitionKey" id="taskNodes"></select>
  字段 <input name="formId" required> 名称 <input name="name" required>
  类型 <select name="type"><#list ["string","long","date","boolean","enum","text","user","project","department"] as t><option>${t}</option></#list></select><br>
  默认值 <input name="defaultValue"> 序号 <input name="seq" type="number">
  <label><input type="checkbox" name="readable" value="true" checked>可读</label>
  <label><input type="checkbox" name="writable" value="true" checked>可写</label>
  <label><input type="checkbox" name="required" value="true">必填</label><br>
  扩展（如意见选项 [{"value":"1","text":"通过"},{"value":"2","text":"驳回"}]）<input name="reserve" size="60">
  <button type="submit">保存</button> <button type="reset">清空</button>
</form>
<script>
var base = '../../../processForm/';
function qs(extra) { var q = new URLSearchParams(location.search); for (var k in extra) q.set(k, extra[k]); return '?' + q.toString(); }
function edit(f) {
  var form = document.getElementById('formCfg');
  ['id', 'taskDefinitionKey', 'formId', 'name', 'type', 'defaultValue', 'seq', 'reserve'].forEach(function (k) { form.elements[k].value = f[k] == null ? '' : f[k]; });
  ['readable', 'writable', 'required'].forEach(function (k) { form.elements[k].checked = !!f[k]; });
}
function del(id) {
  if (!confirm('删除该表单字段？')) return;
  fetch(base + 'deleteProcessFormRecord' + qs({id: id}), {method: 'POST'}).then(function (r) { return r.json(); }).then(function (r) { alert(r.msg); load(); });
}
function save(form) {
  var q = new URLSearchParams();
  new FormData(form).forEach(function (v, k) { q.append(k, v); });
  fetch(base + 'saveProcessForm' + qs({}), {method: 'POST', body: q}).then(function (r) { return r.json(); }).then(function (r) { alert(r.msg); if (r.success) { form.reset(); load(); } });
  return false;
}
function load() {
  fetch(base + 'listTaskFormList' + qs({processId: '${processId?js_string}'})).then(function (r) { return r.json(); }).then(function (p) {
    var body = document.getElementById('rows'); body.innerHTML = '';
    (p.rows || []).forEach(function (f) {
      var tr = document.createElement('tr');
      [f.taskDefinitionKey, f.formId, f.name, f.type, f.defaultValue, f.readable, f.writable, f.required, f.seq, f.reserve].forEach(function (v) {
        var td = document.createElement('td'); td.textContent = v == null ? '' : v; tr.appendChild(td);
      });
      var td = document.createElement('td'), e = document.createElement('a'), d = document.createElement('a');
      e.href = d.href = '#'; e.textContent = '修改 '; d.textContent = '删除';
      e.onclick = function () { edit(f); return false; }; d.onclick = function () { del(f.id); return false; };
      td.appendChild(e); td.appendChild(d); tr.appendChild(td); body.appendChild(tr);
    });
  });
}
fetch(base + 'findAllTaskNode' + qs({processId: '${processId?js_string}'})).then(function (r) { return r.json(); }).then(function (r) {
  var sel = document.getElementById('taskNodes');
  (r.obj || []).forEach(function (n) { var o = document.createElement('option'); o.value = n.id; o.textContent = n.text; sel.appendChild(o); });
});
load();
</script>
</body></html>
