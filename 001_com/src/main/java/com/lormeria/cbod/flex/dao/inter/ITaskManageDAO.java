package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.lormeria.cbod.flex.module.TaskBean;
import com.lormeria.cbod.flex.module.TaskHistory;
import com.lormeria.cbod.flex.module.TaskResource;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Extends IUserInfoDAO. updateTask and deleteTask are each overloaded with very different
 * parameter lists, so the argument types alone pick the version called. loadTasks and
 * loadTasksByField take projectId as a String while most other methods take an Integer. Their
 * dataType starts at 1 per the docs, and type switches paging on or off. loadTasksAll returns only
 * a count of matching tasks and takes the same task filter, projectId and dataType. tasks, reqList
 * and list are raw Lists, so the compiler does not check their element types; a wrong element type
 * only fails when the implementation reads it. The int-typed overloads cannot take null, and
 * passing a null Integer to them throws NullPointerException at the call site through unboxing.
 * isTasks maps Integer keys to lists of Integer ids; its docs call the result the parent id.
 * Results come back as Vector, often of String[] or Object[] rows, so callers depend on column
 * position, not names.
 */
public interface ITaskManageDAO extends IUserInfoDAO {
	/**
	 * 添加任务
	 * 
	 * @param task
	 *            任务信息
	 * @throws SQLException
	 *             异常
	 */
	void addTask(TaskBean task, Integer id) throws SQLException;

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
	 * @param typeList
	 *            类型列表
	 * @return 任务列表
	 * @throws SQLException
	 *             异常
	 */
	Vector<TaskBean> loadTasksByField(TaskBean task, String projectId, Integer gotoType, Integer type,
			Integer dataType, String typeList) throws SQLException;

	/**
	 * 查询任务信息
	 * 
	 * @param task
	 *            查询对象
	 * @param projectId
	 *            项目id
	 * @return 任务数
	 * @throws SQLException
	 *             异常
	 */
	Integer loadTasksAll(TaskBean task, String projectId, Integer dataType, String string)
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
	 * 查询任务信息
	 * 
	 * @param taskId
	 *            任务id
	 * @param projectId
	 *            项目id
	 * @return 任务
	 * @throws SQLException
	 *             异常
	 */
	TaskBean getTaskById(Integer taskId, Integer projectId) throws SQLException;

	/**
	 * 修改计划信息
	 * 
	 * @param task
	 *            计划对象
	 * @param his
	 *            历史记录
	 * @param historyReason
	 *            修改原因
	 * @param projectId
	 *            项目
	 * @throws SQLException
	 *             异常
	 */
	void updateTask(TaskBean task, List<TaskHistory> his, String historyReason, Integer projectId)
			throws SQLException;

	/**
	 * 查询计划的历史信息
	 * 
	 * @param planId
	 *            计划id
	 * @param projectId
	 *            项目id
	 * @return 历史
	 * @throws SQLException
	 *             异常
	 */
	Vector<TaskHistory> queryTaskHistory(Integer planId, Integer projectId)
			throws SQLException;

	/**
	 * 批量查询周期下面的测试计划
	 * 
	 * @param list
	 *            周期id
	 * @param projectId
	 *            项目id
	 * @return 计划列表
	 * @throws SQLException
	 *             异常
	 */
	Vector<TaskBean> queryTasksName(List<Integer> list, Integer projectId) throws SQLException;

	/**
	 * 判断计划依赖关系是否成功
	 * 
	 * @return 父id
	 * @throws SQLException
	 *             异常
	 */
	HashMap<Integer, List<Integer>> isTasks(String changed, List<Integer> list,
			Integer id) throws SQLException;

	/**
	 * 查询计划的依赖关系
	 * 
	 * @param taskId
	 *            计划id
	 * @param projectid
	 *            项目id
	 * @return 依赖
	 * @throws SQLException
	 *             异常
	 */
	Vector<String[]> queryPrecedingByTaskId(Integer taskId, Integer projectid) throws SQLException;

	/**
	 * 查询资源消耗信息
	 * 
	 * @param taskId
	 *            计划id
	 * @param projectId
	 *            项目id
	 * @return 资源消耗
	 * @throws SQLException
	 *             异常
	 */
	Vector<TaskResource> queryResourceByTaskId(Integer taskId, Integer projectId)
			throws SQLException;

	/**
	 * 查询需求相关的任务信息
	 * 
	 * @param reqId
	 *            需求id
	 * @param projectId
	 *            项目id
	 * @return 任务
	 * @throws SQLException
	 *             异常
	 */
	Vector<String[]> queryReqTask(Integer reqId, Integer projectId) throws SQLException;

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
	 * 查询需求关联的场景以及用例信息
	 * 
	 * @param reqId
	 *            需求id
	 * @param projectId
	 *            项目id
	 * @return 场景
	 * @throws SQLException
	 *             异常
	 */
	Vector<String[]> queryReqSceneInfo(Integer reqId, Integer projectId) throws SQLException;

	/**
	 * 查询需求关联的用例信息
	 * 
	 * @param reqId
	 *            需求id
	 * @param projectId
	 *            项目id
	 * @return 用例
	 * @throws SQLException
	 *             异常
	 */
	Vector<String[]> queryReqCaseInfo(Integer reqId, Integer projectId) throws SQLException;

	/**
	 * 查询需求关联的BUG信息
	 * 
	 * @param reqId
	 *            需求id
	 * @param projectId
	 *            项目id
	 * @return BUG
	 * @throws SQLException
	 *             异常
	 */
	Vector<String[]> queryReqBugInfo(Integer reqId, Integer projectId) throws SQLException;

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
	 * 查询用例关联的任务
	 * 
	 * @return 任务
	 * @throws SQLException
	 *             异常
	 */
	Vector<String[]> queryCaseTask(Integer caseId, Integer cycleId) throws SQLException;

	/**
	 * 查询bug关联的任务
	 * 
	 * @return 任务
	 * @throws SQLException
	 *             异常
	 */
	Vector<String[]> queryBugTask(Integer caseId, Integer cycleId) throws SQLException;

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

	/**
	 * 评审任务
	 * 
	 * @param projectId
	 *            项目id
	 * @param caseId
	 *            人员
	 * @param cycleIdpk
	 *            项目名
	 * @throws SQLException
	 *             异常
	 */
	void reviewTask(int projectId, int caseId, int cycleIdpk, List list)
			throws SQLException;

	/**
	 * 删除任务相关的关联资源信息
	 * 
	 * @param projectId
	 *            项目id
	 * @throws SQLException
	 *             异常
	 */
	void deleteTask(int projectId, int caseId) throws SQLException;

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
}
