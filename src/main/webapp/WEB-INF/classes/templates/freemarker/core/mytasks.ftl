<!DOCTYPE html>
<#-- My tasks: to do (myTasksList), handled (myTasksDoneList), started by me (myTasksStartedList). -->
<html><head><meta charset="utf-8"><title>我的任务</title></head>
<body>
<p><a href="#" onclick="return load('myTasksList')">待办</a> | <a href="#" onclick="return load('myTasksDoneList')">已办</a> |
<a href="#" onclick="return load('myTasksStartedList')">我发起的</a>
<input id="searchText" placeholder="流程名称"></p>
<table border="1" cellspacing="0"><thead><tr><th>流程</th><th>当前任务</th><th>处理人</th><th>状态</th><th>发起人</th><th>发起时间</th><th></th></tr></thead>
<tbody id="rows"></tbody></table>
<p id="total"></p>
<script>
function cell(tr, text) { var td = document.createElement('td'); td.textContent = text == null ? '' : text; tr.appendChild(td); return td; }
function link(td, href, text) { var a = document.createElement('a'); a.href = href; a.textContent = text; td.appendChild(a); td.appendChild(document.createTextNode(' ')); }
function load(list) {
  var q = new URLSearchParams(location.search);
  q.set('page', '1'); q.set('rows', '50'); q.set('searchText', document.getElementById('searchText').value);
  fetch(list + '?' + q.toString()).then(function (r) { return r.json(); }).then(function (p) {
    var body = document.getElementById('rows'); body.innerHTML = '';
    (p.rows || []).forEach(function (t) {
      var tr = document.createElement('tr');
      cell(tr, t.processName); cell(tr, t.taskName); cell(tr, t.taskAssignee && t.taskAssignee.text);
      cell(tr, t.processState); cell(tr, t.processCreateUser && t.processCreateUser.text); cell(tr, t.processCreateTime);
      var td = cell(tr, ''), s = new URLSearchParams(location.search);
      if (t.taskId && t.processState == '待我处理') { s.set('taskId', t.taskId); link(td, 'initTaskForm?' + s.toString(), '处理'); }
      s.delete('taskId'); s.set('processInstanceId', t.processInstanceId); link(td, 'processDetail?' + s.toString(), '明细');
      body.appendChild(tr);
    });
    document.getElementById('total').textContent = '共 ' + p.total + ' 条';
  });
  return false;
}
load('myTasksList');
</script>
</body></html>
