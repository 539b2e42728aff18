<!DOCTYPE html>
<#-- Assignees of the task nodes of one process definition (processKey, processId); assigneeTypeOptions are the
     registered IAssigneeAPI lookups (text = name, value = key). -->
<html><head><meta charset="utf-8"><title>处理人配置</title></head>
<body>
<h2>处理人配置：${processKey}</h2>
<table border="1" cellspacing="0"><thead><tr><th>节点</th><th>名称</th><th>分配方式</th><th>处理人</th><th>附件必传</th><th></th></tr></thead>
<tbody id="rows"></tbody></table>
<script>
var base = '../../', types = [<#list assigneeTypeOptions as o>{value: '${o.value?js_string}', text: '${o.text?js_string}'}<#sep>, </#sep></#list>];
function qs(extra) { var q = new URLSearchParams(location.search); for (var k in extra) q.set(k, extra[k]); return '?' + q.toString(); }
function fill(select, type, current) {
  select.innerHTML = '';
  if (!type) return;
  fetch(base + 'listTaskCfgRole' + qs({assigneeType: type})).then(function (r) { return r.json(); }).then(function (list) {
    (list || []).forEach(function (e) {
      var o = document.createElement('option'); o.value = e.id; o.textContent = e.text; o.selected = String(e.id) == String(current); select.appendChild(o);
    });
  });
}
function row(t) {
  var tr = document.createElement('tr');
  [t.taskDefinitionKey, t.name].forEach(function (v) { var td = document.createElement('td'); td.textContent = v || ''; tr.appendChild(td); });
  var type = document.createElement('select'), value = document.createElement('select'), file = document.createElement('input'), save = document.createElement('button');
  type.innerHTML = '<option value=""></option>';
  types.forEach(function (o) { var op = document.createElement('option'); op.value = o.value; op.textContent = o.text; op.selected = o.text == t.assigneeType || o.value == t.assigneeType; type.appendChild(op); });
  type.onchange = function () { fill(value, type.value, ''); };
  fill(value, type.value, t.assigneeValue);
  file.type = 'checkbox'; file.checked = !!t.isRequireFile;
  save.textContent = '保存';
  save.onclick = function () {
    var q = new URLSearchParams();
    q.set('id', t.id); q.set('assigneeType', type.value); q.set('assigneeValue', value.value);
    q.set('assigneeValueDisplay', value.selectedIndex >= 0 ? value.options[value.selectedIndex].textContent : '');
    if (file.checked) q.set('isRequireFile', 'on');
    fetch(base + 'saveTaskCfg' + qs({}), {method: 'POST', body: q}).then(function (r) { return r.json(); }).then(function (r) { alert(r.msg); });
  };
  [type, value, file, save].forEach(function (el) { var td = document.createElement('td'); td.appendChild(el); tr.appendChild(td); });
  return tr;
}
fetch(base + 'listTaskCfgs' + qs({processKey: '${processKey?js_string}', processId: '${processId?js_string}'}))
  .then(function (r) { return r.json(); }).then(function (r) {
    if (!r.success) { alert(r.msg); return; }
    (r.obj || []).forEach(function (t) { if (t.taskType === 0) document.getElementById('rows').appendChild(row(t)); });
  });
</script>
</body></html>
