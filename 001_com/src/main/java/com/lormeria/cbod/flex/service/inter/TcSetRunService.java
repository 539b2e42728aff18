/*
 * Declares one operation turning a JSONObject request into a JSONObject result.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * 
 * TODO 执行集管理
 *
 */
public interface TcSetRunService {

	public JSONObject getNextTestCaseInfo(JSONObject objData);}
