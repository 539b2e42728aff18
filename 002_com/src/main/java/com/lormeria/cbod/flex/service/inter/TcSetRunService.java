/*
 * Declares cycle and execution operations that take and return a JSONObject, with
 * getHandleTestCase overloaded to accept an extra session name.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * @Description :测试集执行
 */
public interface TcSetRunService {
	/**
	 * 加载循环列表
	 */
	public JSONObject getCycleList(JSONObject params);
	
	//查询其它循环
	public JSONObject queryOtherCycleList(JSONObject params);
	
	//创建新的测试循环
	public JSONObject addNewCycle(JSONObject params);
	
	//查询是否存在循环执行任务
	public JSONObject checkCycleRelateSet(JSONObject params);
	
	//待执行用例取得
	public JSONObject getHandleTestCase(JSONObject params);
	
	//取得是否存在未结项的执行
	public JSONObject getCycleInitiated(JSONObject params);
	
	//获取下一条执行用例
	public JSONObject getNextTestCaseInfo(JSONObject params);


	/**
	 * This overload adds a sessionName string; callers without one use the single-argument form.
	 */
	public JSONObject getHandleTestCase(JSONObject objData, String sessionName);
}
