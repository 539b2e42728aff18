/*
 * Declares attribute and module operations, mostly exchanging JSONObject requests and results,
 * with a project-scoped subset keyed by int project, module and attribute ids.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface AttributeService {
	
	public JSONObject getAllAttribute(JSONObject obj);
	public JSONObject getAllModule();
	
	public JSONObject addAttribute(JSONObject obj);
	public JSONObject addModule(JSONObject obj);
	
	public JSONObject copyAttribute(JSONObject obj);
	public JSONObject deleteAttribute(JSONObject obj);
	public JSONObject deleteTempletById(JSONObject json);
	public JSONObject updateTemplet(JSONObject json);
	
	public JSONObject addAttributeToProj(JSONObject obj);

	/**
	 * Takes the requesting user id separately from the JSON payload, as a boxed Integer.
	 */
	public JSONObject getAllProjectAttribute(JSONObject projectObj,Integer userId);

	public JSONObject deleteProjectAttribute(JSONObject json);

	public JSONObject getAttributeByProjectId(int projectId, int moduleId);

	public JSONObject getAttributeModuleByProjectId(int projectId, int moduleId);
	/**
	 * Overload of the two-id lookup above that adds an attribute id, so callers choose the variant
	 * by argument count.
	 */
	public JSONObject getAttributeModuleByProjectId(int projectId,int moduleId, int attId);
	
	
	public JSONObject savePrjectAttributeSeq(JSONObject obj);
	// 获取项目
	public JSONObject getAllProject(Integer userId);
	public JSONObject canUpdateAttribute(JSONObject obj);
}
