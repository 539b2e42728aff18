/*
 * Declares attribute operations on a shared attribute list and on per-project assignment; most
 * calls take the request JSONObject, while the lookups by project take plain ids and a type code.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface AttributeService {
	public JSONObject getAllAttribute(JSONObject reqCorrect);
	public JSONObject addAttribute(JSONObject reqCorrect);
	public JSONObject deleteAttribute(JSONObject reqCorrect);
	public JSONObject addAttributeToProj(JSONObject reqCorrect);
	/**
	 * Takes the request and also a boxed projectId, so a caller can pass null for the id.
	 */
	public JSONObject getAllProjectAttribute(JSONObject reqCorrect,Integer projectId);
	public JSONObject getAttributeByProjectId(int projectId,int type);
	public JSONObject getAttributeModuleByProjectId(int projectId,int type);
	public JSONObject savePrjectAttributeSeq(JSONObject reqCorrect);
	public JSONObject getAllProject(Integer userId);
}
