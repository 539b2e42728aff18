package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.flex.module.TaskBean;
import com.lormeria.cbod.flex.module.TaskHistory;
import com.lormeria.cbod.flex.module.TaskResource;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import com.ralrivo.tc.dao.IUserInfoDAO;

/**
 * Description 任务相关 数据库交互方法
 */
public interface ITaskManageDAO {
    /**
     * 添加任务，在添加完任务得到id之后，保存该任务的前置任务和资源到相应的表中.
     */
    public void addTask(TaskBean bean, Integer taskId) throws SQLException;

    /**
     *
     * Description 加载任务 type=1 按创建人查找 被创建 type=2 按审批人查找 待审批 type=3 按执行人查找 待执行
     */
    public Vector<TaskBean> loadTasksByField(TaskBean bean, String type, Integer integer,Integer pageStart, Integer pageSize,String orderfield) throws SQLException;

    /**
     *
     * Description 加载任务列表，角色为 任务分工角色选择
     */
    public Vector<TaskBean>loadTasksByField1(TaskBean bean, String type,Integer integer,Integer pageStart, Integer pageSize,String orderfield) throws SQLException;

    /**
     *
     * Description 加载任务列表，角色为 任务分工角色选择
     */
    public Vector<TaskBean>loadTasksByField2(TaskBean bean, String type,Integer integer,String orderfield) throws SQLException;
    /**
     *
     * Description 所有任务加载
     */
    public Integer loadTasksAll(TaskBean bean,String type,Integer projectId,String orderfield) throws SQLException;

    /**
     * 删除任务，只是逻辑删除
     *
     * @param taskId
     *          任务编号
     * @param reason
     *          删除原因
     */
    public void deleteTask(Integer taskId,String reason,String name,Integer reviewId)throws SQLException;

    /**
     *
     * Description 根据任务id查询某个任务 projectId 0 根据任务id查询
     */
    public TaskBean getTaskById(Integer taskId ,Integer projectId)throws SQLException;

    /**
     *
     * Description 通过分析新旧任务资源列表，修改资源状态，并且修改任务的信息
     */
    public void updateTask(TaskBean bean,List<TaskHistory>list,String task_res_locks,Integer reviewId) throws SQLException;
    /**
     * 查询某个任务的所有父任务的信息
     */
    public Vector<TaskHistory> queryTaskHistory(Integer taskId,Integer projectId) throws SQLException;
    /**
     * 根据任务ID列表，查询任务名称
     */
    public Vector<TaskBean>queryTasksName(List<Integer>list,Integer projectId) throws SQLException;
    /**
     * 判断是否生成了任务
     */
    public HashMap<Integer,List<Integer>> isTasks(String type,List<Integer>types,Integer projectId) throws SQLException;

    /**
     * 根据任务id查询前置任务
     **/
    public Vector<String[]> queryPrecedingByTaskId(Integer taskId,Integer projectTypeId) throws SQLException;

    /**
     * 根据任务ID查询任务资源
     **/
    public Vector<TaskResource> queryResourceByTaskId(Integer taskId,Integer projectTypeId) throws SQLException;
    /**
     * 查询需求里面任务联动面板加载
     **/
    public Vector<String[]> queryReqTask(Integer requitmentId,Integer projectTypeId) throws SQLException;
    /**
     * 查询测试计划里面任务联动面板加载
     **/
    public Vector<String[]> queryPlanTask(Integer planId,Integer projectTypeId) throws SQLException;

    /**
     * 根据需求ID查询需求基本信息,为需求审核做准备
     **/
    public Vector<Object[]> queryReqBaseInfo(Integer reqId,Integer projectId) throws SQLException;

    /**
     * 查询需求审核结果 根据审核人进行查询
     **/
    public Integer queryReqReviewInfoCount(Integer reqId,Integer userId,Integer projectId) throws SQLException;
    /**
     * 查询场景信息
     **/
    public Vector<String[]> queryReqSceneInfo(Integer reqId,Integer projectId) throws SQLException;
    /**
     * 根据需求ID查询用例信息
     **/
    public Vector<String[]> queryReqCaseInfo(Integer reqId,Integer projectId) throws SQLException;
    /**
     * 根据需求ID以及项目ID查询缺陷信息
     **/
    public Vector<String[]> queryReqBugInfo(Integer reqId,Integer projectId) throws SQLException;
    /**
     * 保存需求审核信息
     **/
    public void saveReqReviewInfo(Integer planId,String reqIds,Integer operatorName,Integer projectId,String reviewLog) throws SQLException;

    /**
     * 查询用例关联的任务
     **/
    public Vector<String[]> queryCaseTask(Integer planId,Integer projectTypeId) throws SQLException;
    /**
     * 查询用例关联的任务数量
     **/
    public Integer queryCaseTaskCount(Integer planId,Integer projectId) throws SQLException;
    /**
     * 根据缺陷ID查询该缺陷是哪些任务生成的
     **/
    public Vector<String[]> queryBugTask(Integer bugId,Integer projectId)throws SQLException;

    /**
     * 创建任务
     */
    public int createTask(int projectId, int userId, int taskType, String taskName, int taskLevel, String taskDesc,
                          String startDate, String endDate, int preResFlag, String reviewerIds,
                          JSONArray preResource, List taskProjects, int flag) throws SQLException;
    /**
     * 根据用流编码查询用流所有点
     **/
    public Map queryReviewTaskLink(int ruleId,int projectId) throws SQLException;
    /**
     * 根据任务编号逻辑删除任务
     * **/
    public void deleteTask(int taskId,String reason,int projectId,int handlerId,int taskType, String procResult, String startDate, int flag,String remark) throws SQLException;
    /**
     * 提交审批
     * **/
    public void reviewTask(int taskId, int status, int projectId, List preTaskList) throws SQLException;
    /**
     * 根据项目编号同时删除相关任务
     * **/
    public void deleteTask(int relationId,int projectId) throws SQLException;
    /**
     * 根据项目编号查询任务审核信息
     * **/
    public List queryTaskUserReviewInfo(int taskId,int projectId)throws SQLException;
    /**
     * 保存用例审核信息
     * @param caseId
     * @param reviewResult
     * @param reviewerId
     * @param bugRelationId
     * @param stage
     */
    public void saveCaseReviewInfo(Integer caseId,String reviewResult,Integer reviewerId,Integer bugRelationId,String stage) throws SQLException;
    /**
     * 保存计划审核信息
     * @param caseId
     * @param reviewResult
     * @param reviewerId
     * @param bugRelationId
     * @param stage
     */
    public void savePlanReviewInfo(Integer caseId,String reviewResult,Integer reviewerId,Integer bugRelationId,String stage) throws SQLException;
    /**
     * 查询需求关联的任务
     * @param reqId
     * @param projectId
     * @return
     */
    public JSONArray loadReqTask(Integer reqId,Integer projectId) throws SQLException;
    /**
     * 查询案例关联的任务
     * @param caseId
     * @param projectId
     * @return
     */
    public JSONArray loadCaseTask(Integer caseId,Integer projectId) throws SQLException;
    /**
     * 查询测试计划关联的任务
     * @param planId
     * @param projectId
     * @return
     */
    public JSONArray loadPlanTask(Integer planId,Integer projectId) throws SQLException;
    /**
     * 加载规则
     * @param json
     * @return
     */
    public JSONArray loadRule(JSONObject json) throws SQLException;
    /**
     * 保存需求审核信息
     * @param caseId
     * @param reviewResult
     * @param reviewerId
     * @param bugRelationId
     * @param stage
     */
    public void saveReqReviewInfoTest(Integer caseId,String reviewResult,Integer reviewerId,Integer bugRelationId,String stage) throws SQLException;
    /**
     * 保存用例审核信息
     * @param caseId
     * @param reviewResult
     * @param reviewerId
     * @param bugRelationId
     * @param stage
     */
    public void saveCaseReviewInfoTest(Integer caseId,String reviewResult,Integer reviewerId,Integer bugRelationId,String stage) throws SQLException;
    /**
     * 保存计划审核信息
     * @param caseId
     * @param reviewResult
     * @param reviewerId
     * @param bugRelationId
     * @param stage
     */
    public void savePlanReviewInfoTest(Integer caseId,String reviewResult,Integer reviewerId,Integer bugRelationId,String stage) throws SQLException;
    /**
     * 查询审批历史信息
     * @param reviewType
     * @param reviewId
     * @param projectId
     * @return
     */
    public JSONArray loadReviewHistory(int reviewType,int reviewId,int projectId) throws SQLException;
    /**
     * 查询审批历史信息
     * @param reviewType
     * @param reviewId
     * @param projectId
     * @param reviewDesc
     * @return
     */
    public JSONArray loadReviewHistoryByCon(int reviewType,int reviewId,int projectId,String reviewDesc) throws SQLException;
    /**
     * 查询任务状态
     * @param taskId
     * @param taskType
     * @return
     */
    public JSONArray queryTaskStatus(int taskId,int taskType) throws SQLException;
    /**
     * 变更任务状态
     * @param json
     */
    public void changeTaskStatus(JSONObject json) throws SQLException;

    /**
     * Unlike updateTask, which takes a TaskBean, this takes every field by position and returns a
     * JSONObject. Several neighbouring parameters share a type, so swapped arguments compile
     * without error. taskType, taskLevel and taskDesc2 are all int. startDate and endDate are both
     * String. taskProjIdList, taskCreateUserList, frontUserList and taskRoles are all
     * List<Integer>. taskDetail and taskPlan are both JSONArray. preTaskList and preResList are
     * raw Lists, so their element types are not checked at compile time. The dates travel as
     * String, so their format is only checked where they are parsed. The int parameters cannot
     * receive null; a null Integer passed to them throws NullPointerException on unboxing.
     */
    public JSONObject  updateTaskNew (int taskId,String taskName,String taskDesc,int taskType,int taskLevel,
                                      int taskDesc2,String startDate,String endDate,int flag,
                                      String remark,List preTaskList,List preResList,int ruleId,
                                      List<Integer> taskProjIdList,List<Integer> taskCreateUserList,List<Integer> frontUserList, List<Integer> taskRoles,
                                      JSONArray taskDetail,JSONArray taskPlan) throws SQLException;

    /**
     * 获取项目角色
     * **/
    public Map<Integer,String> getRoleByProjectId(int projectId) throws SQLException;

    /**
     * 获取项目用户列表
     * **/
    public Map<Integer,JSONArray> getUserListByProjectId(int projectId) throws SQLException;

    /**
     * Both argument and result are untyped JSONObjects. The keys read and written are fixed only
     * by the implementation and its callers, so a misspelled or missing key compiles and only
     * shows up at run time. Unlike most methods here it takes no separate project id, so any
     * project scope has to travel inside the JSON.
     */
    public JSONObject processUpdateCase(JSONObject json) throws SQLException;
    /**
     * Same JSON-in, JSON-out contract as processUpdateCase. It declares only SQLException, so any
     * other checked exception must be handled inside the implementation.
     */
    public JSONObject processhistory(JSONObject json) throws SQLException ;

	/**
	 * 查询任务信息
	 * 
	 * @param task
	 *            查询对象
	 * @param projectId
	 *            项目id
	 * @param gotoType
	 *            分页关键字
	 * @param type
	 *            是否需要分页
	 * @param dataType
	 *            数据类型，从1开始
	 * @return 任务列表
	 * @throws SQLException
	 *             异常
	 */
	Vector<TaskBean> loadTasks(TaskBean task, String projectId, Integer gotoType, Integer type,
			Integer dataType) throws SQLException;

    /**
	 * 查询需求评审信息
	 * 
	 * @param reqId
	 *            需求id
	 * @param projectId
	 *            项目id
	 * @return 评审
	 * @throws SQLException
	 *             异常
	 */
	Vector<String[]> queryReqReviewInfo(Integer reqId, Integer projectId, Integer cycleId) throws SQLException;

	/**
	 * 查询需求的任务历史信息
	 * 
	 * @param projectId
	 *            项目id
	 * @return 任务历史
	 * @throws SQLException
	 *             异常
	 */
	Vector<String[]> queryReqTaskHistory(Integer reqId, Integer projectId)
			throws SQLException;

	/**
	 * 查询测试用例关联的任务信息
	 * 
	 * @param caseId
	 *            用例id
	 * @param projectId
	 *            项目id
	 * @return 任务历史
	 * @throws SQLException
	 *             异常
	 */
	Vector<String[]> queryCaseTaskHistory(Integer caseId, Integer projectId)
			throws SQLException;

	/**
	 * 删除任务信息
	 * 
	 * @param taskId
	 *            任务id
	 * @param oldName
	 *            原先审核信息
	 * @param uverify
	 *            申请人
	 * @throws SQLException
	 *             异常
	 */
	void deleteTask(Integer taskId, String oldName, Integer uverify) throws SQLException;

    /**
	 * 查询需求基本信息
	 * 
	 * @param reqId
	 *            需求id
	 * @param projectId
	 *            项目id
	 * @return 需求信息
	 * @throws SQLException
	 *             异常
	 */
	Vector<Object[]> queryReqBaseInfo(Integer reqId, Integer projectId, String attention)
			throws SQLException;

	/**
	 * 保存需求评审信息
	 * 
	 * @param reqId
	 *            需求id
	 * @param projectId
	 *            项目id
	 * @param reviewer
	 *            评审人
	 * @param stateID
	 *            状态id
	 * @param remarks
	 *            备注
	 * @throws SQLException
	 *             异常
	 */
	void saveReqReviewInfo(Integer reqId, Integer projectId, Integer reviewer,
			Integer stateID, String remarks) throws SQLException;

	/**
	 * 修改任务
	 * 
	 * @param projectId
	 *            项目id
	 * @param caseId
	 *            人员
	 * @param cycleIdpk
	 *            项目名
	 * @param taskId
	 *            状态
	 * @param reason
	 *            原因
	 * @param bug
	 *            类型
	 * @param id
	 *            关联类型
	 * @param tasks
	 *            用例id
	 * @param reqList
	 *            变更
	 * @throws SQLException
	 *             异常
	 */
	void updateTask(int projectId, int caseId, int cycleIdpk, int taskId,
			String reason, String bug, int id, String property,
			List tasks, List reqList) throws SQLException;

	/**
	 * 删除一切和需求关联的任务信息
	 * 
	 * @param projectId
	 *            项目id
	 * @param caseId
	 *            人员
	 * @param cycleIdpk
	 *            项目名
	 * @param taskId
	 *            状态
	 * @param reason
	 *            原因
	 * @param bug
	 *            类型
	 * @param id
	 *            关联类型
	 * @throws SQLException
	 *             异常
	 */
	void deleteTask(int projectId, int caseId, int cycleIdpk, int taskId,
			String reason, String bug, int id, String property)
			throws SQLException;
}
