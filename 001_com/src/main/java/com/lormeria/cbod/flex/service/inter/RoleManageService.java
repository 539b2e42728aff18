/*
 * Declares administration operations for roles, menu trees, tested servers, states, bug workflows,
 * devices and basic configuration. Most methods exchange JSONObject, but saveMenuTree returns a
 * boxed Boolean and findOne returns a DeviceBean. queryTestedServerIP, loadAttributeModule and
 * loadRoleGroup take no request.
 */
package com.lormeria.cbod.flex.service.inter;

import com.ixvavex.manualtest.dao.module.DeviceBean;

import net.sf.json.JSONObject;

public interface RoleManageService {
	public JSONObject queryAllRole(JSONObject reqCorrect);
	
	public JSONObject getMenuTree(JSONObject reqCorrect);
	
	/**
	 * Returns a boxed Boolean, so null is possible besides true and false; a caller that unboxes
	 * it should check for null first.
	 */
	public Boolean saveMenuTree(JSONObject reqCorrect);

	public JSONObject queryTestedServerIP();
	
	public JSONObject saveServer(JSONObject reqCorrect);
	
	public JSONObject addRole(JSONObject reqCorrect);
	
	public JSONObject addState(JSONObject reqCorrect);
	
	public JSONObject deleteRole(JSONObject reqCorrect);
	
	public JSONObject deleteState(JSONObject reqCorrect);
	
	public JSONObject getWorkflow(JSONObject reqCorrect);
	
	public JSONObject getEachWorkflow(JSONObject reqCorrect);
	
	
	public JSONObject createWorkflow(JSONObject reqCorrect);
	
	public JSONObject createEachWorkflow(JSONObject reqCorrect); 
	
	public JSONObject createBugFlowJsonToXML(JSONObject reqCorrect);
	
	public JSONObject getDevice(JSONObject reqCorrect);
	
	public JSONObject updateDevice(JSONObject reqCorrect);
	
	public JSONObject queryBasicConfiguration(JSONObject reqCorrect);
	
	public JSONObject saveBasicConfiguration(JSONObject reqCorrect);
	
	public DeviceBean findOne(JSONObject reqCorrect);

	public JSONObject updateEachWorkflow(JSONObject obj);
	public JSONObject changeProjectWorkflow(JSONObject obj);
	public JSONObject loadAttributeModule();
	public JSONObject deleteFlow(JSONObject obj);
	public JSONObject loadRoleGroup();

    /**
     * Declared without public, but interface methods are public anyway, so callers see these two
     * like any other.
     */
    JSONObject queryRoleByGroupId(JSONObject json);

    JSONObject canUpdateWorkFlow(JSONObject jo);
}
