/*
 * Declares nine operations, each taking one JSON object and returning one, which cover roles,
 * states and workflows; the interface imposes no order between them.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface RoleManageService {
	public JSONObject queryAllRole(JSONObject obj);
	public JSONObject addRole(JSONObject obj);
	public JSONObject addState(JSONObject obj);
	public JSONObject deleteRole(JSONObject obj);
	public JSONObject deleteState(JSONObject obj);
	public JSONObject getWorkflow(JSONObject obj);
	public JSONObject getEachWorkflow(JSONObject obj);
	public JSONObject createWorkflow(JSONObject obj);
	public JSONObject createEachWorkflow(JSONObject obj);}
