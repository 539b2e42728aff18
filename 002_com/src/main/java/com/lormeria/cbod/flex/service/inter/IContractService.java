/*
 * Declares contract listing by project plus add, delete and edit, each over a JSONObject request
 * and result.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface IContractService {

	public JSONObject getContractsByProjectId(JSONObject json);
	
	public JSONObject addContract(JSONObject json);
	
	public JSONObject deleteContract(JSONObject json);
	
	public JSONObject editContract(JSONObject json);
}
