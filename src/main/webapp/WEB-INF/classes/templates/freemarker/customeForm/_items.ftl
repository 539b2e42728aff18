<#-- Item picker shared by caseflow / planflow / reqflow: keeps the chosen items as a JSON array
     [{"id":..,"name":..}] in the form field caseIds, which the flow listener of the process reads. -->
<#macro picker source current>
<#if projectName??><p>项目：${projectName}</p></#if>
<input type="hidden" name="caseIds" id="flowItems" value="${current?html}">
<fieldset class="flow-items"><legend>评审对象</legend>
  <ul id="flowChosen"></ul>
  <button type="button" onclick="flowLoadItems('0', document.getElementById('flowChoices'))">选择…</button>
  <ul id="flowChoices"></ul>
</fieldset>
<script>
var flowChosen = [];
try { flowChosen = Function('return ' + (document.getElementById('flowItems').value || '[]'))() || []; } catch (e) {}
function flowShowChosen() {
  var ul = document.getElementById('flowChosen'); ul.innerHTML = '';
  flowChosen.forEach(function (c) { var li = document.createElement('li'); li.textContent = c.name + ' (' + c.id + ')'; ul.appendChild(li); });
  document.getElementById('flowItems').value = JSON.stringify(flowChosen);
}
function flowToggle(id, name, on) {
  flowChosen = flowChosen.filter(function (c) { return String(c.id) != String(id); });
  if (on) flowChosen.push({id: String(id), name: name});
  flowShowChosen();
}
function flowLoadItems(parentId, ul) {
  var url = (window.flowCtx || '') + '/processBusiness/${source}?projectId=${(projectId!"")?js_string}&parentId=' + encodeURIComponent(parentId);
  fetch(url).then(function (r) { return r.json(); }).then(function (r) {
    ul.innerHTML = '';
    (r.retutnJson || []).forEach(function (n) {
      var li = document.createElement('li'), cb = document.createElement('input'), name = n.name || n.label || n.text || String(n.id);
      cb.type = 'checkbox';
      cb.checked = flowChosen.some(function (c) { return String(c.id) == String(n.id); });
      cb.onchange = function () { flowToggle(n.id, name, cb.checked); };
      li.appendChild(cb); li.appendChild(document.createTextNode(' ' + name));
      var sub = document.createElement('ul'); li.appendChild(sub);
      (n.nodes || []).forEach(function (c) {
        var cl = document.createElement('li'), cc = document.createElement('input'), cn = c.name || String(c.id);
        cc.type = 'checkbox'; cc.checked = flowChosen.some(function (x) { return String(x.id) == String(c.id); });
        cc.onchange = function () { flowToggle(c.id, cn, cc.checked); };
        cl.appendChild(cc); cl.appendChild(document.createTextNode(' ' + cn)); sub.appendChild(cl);
      });
      if (n.haveChild > 0 || n.isParent) {
        var more = document.createElement('a'); more.href = '#'; more.textContent = ' +';
        more.onclick = function () { flowLoadItems(n.id, sub); return false; };
        li.insertBefore(more, sub);
      }
      ul.appendChild(li);
    });
  });
}
flowShowChosen();
</script>
</#macro>
<#macro chosen>
<#if projectName??><p>项目：${projectName}</p></#if>
<#if caseFiles??><p>评审对象：</p><ul><#list caseFiles as c><li>${c.name!""} (${c.id!""})</li></#list></ul></#if>
</#macro>
