package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * 
 * TODO 执行计划管理
 *
 */
public interface TcPlanService {

	public JSONObject getRunId(JSONObject jo);

	public JSONObject queryPlanAttribute(JSONObject querObj);

	public JSONObject updateCycleIdByBugId(JSONObject subObj);

	/**
	 * Bug and version ids are passed as Strings, unlike the JSON arguments of the other methods.
	 */
	public JSONObject checkBugFixedInVersion(String bugId, String versionId);

	public JSONObject outRunLogReport(JSONObject paramsObj);

	public JSONObject outCompareReport(JSONObject jo);

	public JSONObject outCurrentCaseReport(JSONObject jo);

}
