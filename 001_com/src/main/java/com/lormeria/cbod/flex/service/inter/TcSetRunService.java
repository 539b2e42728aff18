package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * 
 * TODO 执行集管理
 *
 */
public interface TcSetRunService {

	/**
	 * The session name is passed separately from the JSON request data.
	 */
	public JSONObject getHandleTestCase(JSONObject objData, String sessionName);

	public JSONObject getNextTestCaseInfo(JSONObject objData);

}
