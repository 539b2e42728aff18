package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * 任务管理业务接口
 *
 */
public interface TaskManageService {

	/**
	 * 根据状态查询任务，type为-1查询全部
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject loadTasksByField(JSONObject reqCorrect);

	/**
	 * 查询所有用户信息
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject queryUsers(JSONObject reqCorrect);

	/**
	 * 添加任务
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject addTask(JSONObject reqCorrect);

	/**
	 * 修改任务
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject updateTask(JSONObject reqCorrect);

	/**
	 * 删除任务
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject deleteTask(JSONObject reqCorrect);

	/**
	 * 恢复任务
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject restoreTask(JSONObject reqCorrect);

	/**
	 * 查询任务历史记录
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject queryTaskHistory(JSONObject reqCorrect);

	/**
	 * 查询任务关联信息
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject queryTaskLinks(JSONObject reqCorrect);

	/**
	 * 查询单个任务信息
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject queryTaskInfo(JSONObject reqCorrect);

	/**
	 * 查询任务
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject queryTasksName(JSONObject reqCorrect);

	/**
	 * 任务编辑信息
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject queryTaskEditInfo(JSONObject reqCorrect);

	/**
	 * 查询需求场景信息
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject queryReqSceneInfo(JSONObject reqCorrect);

	/**
	 * 查询需求测试计划关联信息
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject queryReqCaseInfo(JSONObject reqCorrect);

	/**
	 * 查询需求Bug关联信息
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject queryReqBugInfo(JSONObject reqCorrect);

	/**
	 * 需求评审信息保存
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject saveReqReviewInfo(JSONObject reqCorrect);

	/**
	 * 根据bugid查询任务信息
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject queryBugTask(JSONObject reqCorrect);

	/**
	 * 查询用户信息，js调取userinfo接口
	 * @param requestJson
	 * @return
	 */
	public JSONObject queryUserInfo(JSONObject requestJson);

	/**
	 * 评审任务
	 * @param req
	 * @return
	 */
	public JSONObject reviewTask(JSONObject req);

	/**
	 * 删除评审任务
	 * @param req
	 * @return
	 */
	public JSONObject deleteReviewTask(JSONObject req);}
