package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * 任务管理Service接口
 */
public interface TaskManageService {
    /**
     * 方法简述：根据查询条件，查询所有满足条件的WBS列表，并于页面显示<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject loadTasksByField(JSONObject json);

    /**
     * 方法简述：查询用户<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject queryUsers(JSONObject json);

    /**
     * 方法简述：新增任务<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject addTask(JSONObject json);

    /**
     * 方法简述：修改任务<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject updateTask(JSONObject json);

    /**
     * 方法简述：删除任务<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject deleteTask(JSONObject json);

    /**
     * 方法简述：恢复任务<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject restoreTask(JSONObject json);

    /**
     * 方法简述：查询任务的操作历史<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject queryTaskHistory(JSONObject json);

    /**
     * 方法简述：查询任务的关联任务<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject queryTaskLinks(JSONObject json);

    /**
     * 方法简述：选择关联任务时，条件查询任务<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject queryTaskInfo(JSONObject json);

    /**
     * 方法简述：查询任务名<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject queryTasksName(JSONObject json);

    /**
     * 方法简述：获取任务的所有可编辑信息项<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject queryTaskEditInfo(JSONObject json);


    /**
     * 方法简述：查询需求任务信息<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject queryReqTask(JSONObject json);

    /**
     * 方法简述：查询测试任务信息<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject queryPlanTask(JSONObject json);

    /**
     * 方法简述：根据需求ID，查询需求基本信息<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject queryReqBaseInfo(JSONObject json);

    /**
     * 方法简述：根据需求ID，查询有关该需求的设计结果<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject queryReqSceneInfo(JSONObject json);

    /**
     * 方法简述：查询测试用例评审信息<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject queryReqCaseInfo(JSONObject json);

    /**
     * 方法简述：查询缺陷系统上报信息<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject queryReqBugInfo(JSONObject json);

    /**
     * 方法简述：保存需求任务评审的用户评审意见和评审结果<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject saveReqReviewInfo(JSONObject json);

    /**
     * 方法简述：查询用例评审任务信息<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject queryCaseTask(JSONObject json);

    /**
     * 方法简述：查询PCB评审任务信息<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject queryBugTask(JSONObject json);

    /**
     * 方法简述：查询用户信息<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject queryUserInfo(JSONObject json);

    /**
     * 方法简述：创建任务名称<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject createTask(JSONObject json);


    /**
     * 查询创建评审任务<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject queryReviewTask(JSONObject json);

    /**
     * 方法简述：编辑评审任务<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject editTask(JSONObject json);

    /**
     * 方法简述：评审任务<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject reviewTask(JSONObject json);


    /**
     * 方法简述：删除评审任务<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject deleteReviewTask(JSONObject json);

    /**
     * 方法简述：查询任务评审信息记录<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject queryTaskUserReviewInfo(JSONObject json);

    /**
     * 方法简述：保存用例任务评审信息<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject saveCaseReviewInfo(JSONObject json);

    /**
     * 方法简述：保存计划评审信息<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject savePlanReviewInfo(JSONObject json);

    /**
     * 方法简述：加载过期次数和间隔时间<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject loadRule(JSONObject json);

    /**
     * 方法简述：查询所评审过的评审历史记录，根据当前登录用户或者条件用户<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject loadReviewHistory(JSONObject json);

    /**
     * 方法简述：条件查询所评审过的评审历史记录<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject loadReviewHistoryByCon(JSONObject json);

    /**
     * 方法简述：编辑任务<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject editTaskNew(JSONObject json);

    /**
     * 加载所添加的角色对应的角色Id和角色名
     *
     * @param json
     * @return
     */
    JSONObject loadRoleUserByProjectId(JSONObject json);


	/**
	 * 根据状态查询任务，type为-1查询全部
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject loadTasks(JSONObject reqCorrect);

	/**
	 * 查询关联任务
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject queryReqTask(JSONObject reqCorrect, String reqId);

	/**
	 * 根据id查询需求信息
	 * 
	 * @param reqCorrect
	 * @param reqId
	 * @return
	 */
	public JSONObject queryReqBaseInfo(JSONObject reqCorrect, String reqId);

	/**
	 * 根据id查询需求评审信息
	 * 
	 * @param reqCorrect
	 * @param reqId
	 * @return
	 */
	public JSONObject queryReqReviewInfo(JSONObject reqCorrect, String reqId);

	/**
	 * 根据caseId查询关联任务
	 * @param reqCorrect
	 * @param caseId
	 * @return
	 */
	public JSONObject queryCaseTask(JSONObject reqCorrect, String caseId);

	/**
	 * 查询关联任务
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject queryReqTaskHistory(JSONObject reqCorrect, String id);
	
	/**
	 * Case counterpart of queryReqTaskHistory. As there, the id is a String passed beside the
	 * request JSON, so callers supply it as text.
	 */
	public JSONObject queryCaseTaskHistory(JSONObject reqCorrect, String id);

	public JSONObject loadReviewItems(JSONObject params);
}
