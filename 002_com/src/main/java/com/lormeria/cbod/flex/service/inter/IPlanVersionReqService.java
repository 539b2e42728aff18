/*
 * Declares links between requirements and versions or plans: lookups, adding and deleting links,
 * and saving relations. Every method takes and returns a JSONObject.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface IPlanVersionReqService {
	
	public JSONObject getVersionReq(JSONObject jsonObject);
	public JSONObject getVersionReqByReqIdAndVersionId(JSONObject jsonObject);
	public JSONObject getVersionReqByReqId(JSONObject jsonObject);
	public JSONObject getNotRelateVersion(JSONObject jsonObject);
	
	public JSONObject addVersionReq(JSONObject jsonObject);
	
	public JSONObject delVersionReq(JSONObject jsonObject);
	
	public JSONObject getPlanReq(JSONObject jsonObject);
	
	public JSONObject saveRelateReqVersion(JSONObject jsonObject);
	
	/**
	 * Has the same signature as saveRelateReqVersion, so the two differ only by name.
	 */
	public JSONObject saveRelateReqVersion1(JSONObject jsonObject);
	
	public JSONObject addPlanReq(JSONObject jsonObject);
	
	public JSONObject delPlanReq(JSONObject jsonObject);
}
