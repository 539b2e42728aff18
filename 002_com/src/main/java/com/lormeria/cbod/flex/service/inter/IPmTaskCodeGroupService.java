/*
 * Declares add, update and delete for task code groups, each over a JSONObject request and result.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface IPmTaskCodeGroupService {
	
	public JSONObject addPmTaskCodeGroup(JSONObject jsonObj);
	
	public JSONObject updatePmTaskCodeGroup(JSONObject jsonObj);
	
	public JSONObject deletePmTaskCodeGroup(JSONObject jsonObj);
}
