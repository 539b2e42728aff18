/*
 * Declares three operations, each taking one JSONObject request and returning one JSONObject
 * result.
 */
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

	public JSONObject updateCycleIdByBugId(JSONObject subObj);}
