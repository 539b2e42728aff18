package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.AssignDocDto;
import com.lormeria.cbod.bean.CalendarWeekDto;
import com.lormeria.cbod.bean.LinkDto;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.bean.PmTaskProblemDto;
import com.lormeria.cbod.bean.ProjectDto;
import com.lormeria.cbod.bean.ResourceDto;
import com.lormeria.cbod.bean.TaskCodeDto;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.bean.TaskRequirementPlanDto;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Task-plan DAO. Most methods take the caller's java.sql.Connection, and many come in Plan and
 * Progress pairs. Json variants return net.sf.json types.
 */
public interface MainDAO {

	/**
	 * 获取主数据 项目和分期
	 * 
	 * @return
	 * @throws Exception
	 */
	public ProjectDto getProjectTreeRoot(String projectId, Connection connection, String userId) throws Exception;

	/**
	 * This lookup declares no checked exception, so callers have nothing to catch here.
	 */
	public String getProjectIdByCode(String projectId, Connection conn);

	/**
	 * 获取任务计划列表
	 * 
	 * @param projectId
	 * @param conn
	 * @return List<TaskDto>
	 * @throws Exception
	 */
	public List<TaskDto> getTasksPlanByProjectId(String projectId, Connection conn) throws Exception;


	/**
	 * 获取任务计划列表 
	 * 为了减少json对接成本，将PO正向翻译成json
	 * @param projectId
	 * @param conn
	 * @return List<TaskDto>
	 * @throws Exception
	 */
	public JSONArray getTasksPlanByProjectIdJson(String projectId, Connection conn) throws Exception;

	/**
	 * 获取资源指派的map
	 * 
	 * @param projectId
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public Map<String, List<ResourceDto>> setTaskResourceForPlanMap(String projectId, Connection conn) throws Exception;
	
	/**
	 * 获取资源指派的map
	 * 为了减少json对接成本，将PO正向翻译成json
	 * @param projectId
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public Map<String, JSONArray> setTaskResourceForPlanMapJson(String projectId, Connection conn) throws Exception;

	/**
	 * 资源指派
	 * 
	 * @return List<ResourceDto>
	 * @throws Exception
	 */
	public List<ResourceDto> setTaskResourceForPlan(String TASK_ID, Connection conn) throws Exception;

	/**
	 * 单任务相关逻辑 前置依赖
	 */
	public List<LinkDto> setPredecessorLinkPlanByTaskId(String TASK_ID, Connection conn) throws Exception;
	
	/**
	 * 单任务相关逻辑 前置依赖
	 * 为了减少json对接成本，将PO正向翻译成json
	 */
	public JSONArray setPredecessorLinkPlanByTaskIdJson(String TASK_ID, Connection conn) throws Exception;
	
	/**
	 * 单任务相关编码 TaskCodeDto
	 */
	public List<TaskCodeDto> setTaskCodePlanByTaskId(String TASK_ID, Connection conn) throws Exception;
	
	/**
	 * 项目全部任务编码
	 * @param projectId
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public Map<String,TaskCodeDto> setTaskCodePlanByTaskIdMap(String projectId, Connection conn) throws Exception;

	/**
	 * 单任务相关文档 AssignDocDto
	 */
	public List<AssignDocDto> setTaskDocAssignListPlanByTaskId(String TASK_ID, Connection conn) throws Exception;
	
	/**
	 * 任务相关文档 AssignDocDto
	 */
	public Map<String, List<AssignDocDto>> setTaskDocAssignListPlanByTaskIdMap(String projectId, Connection conn) throws Exception;
	
	/**
	 *
	 * @param porjectId
	 * @param conn
	 * @return Map
	 * @throws Exception
	 */
	public Map<String, JSONArray> setTaskDocAssignListPlanByTaskIdMapJson(String porjectId, Connection conn) throws Exception;
	
	/**
	 * 单任务相关逻辑 后置依赖
	 */
	public List<LinkDto> setPostLinksPlan(String TASK_ID, Connection conn) throws Exception;
	
	/**
	 * 单任务相关逻辑 后置依赖
	 * 为了减少json对接成本，将PO正向翻译成json
	 */
	public JSONArray setPostLinksPlanJson(String TASK_ID, Connection conn) throws Exception;

	/**
	 * 获得任务相关需求
	 */
	public Map<String, JSONArray> setTaskRelateReqListJson(String projectId, Connection conn) throws Exception;

	/**
	 * 获得任务相关问题
	 */
	public Map<String, JSONArray> setTaskRelateProblemListJson(String projectId, Connection conn) throws Exception;

	/**
	 * 新增任务数据 / 里程碑
	 * 
	 * @param param
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public int addTaskOrMilieStone(TaskDto param, Connection conn) throws Exception;

	/**
	 * 编辑任务
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public String updateTask(TaskDto param, Connection conn) throws Exception;

	/*
	 * 非甘特图界面修改任务与 taskCode、assignDoc 、TaskPreAssign 没关系
	 * @param param
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public String updateTaskNoRelation(TaskDto param, Connection conn, String assignProjectId) throws Exception;

	/**
	 * 增加单任务相关逻辑 前置依赖
	 */
	public int addPredecessorLinkByTaskIdPlan(List<LinkDto> params, TaskDto param, Connection conn) throws Exception;

	/**
	 * 删除单任务相关逻辑前置依赖
	 */
	public int deletePredecessorLinkByTaskIdPlan(List<LinkDto> params, Connection conn) throws Exception;

	/**
	 * 编辑修改单任务相关逻辑 前置依赖
	 */
	public int updatePredecessorLinkByTaskIdPlan(List<LinkDto> params, Connection conn) throws Exception;

	/**
	 * 增加任务资源指派
	 */
	public int addResourceAssignListByTaskIdPlan(List<ResourceDto> params, TaskDto param, Connection conn, String projectId) throws Exception;

	/**
	 * 删除计划任务资源指派
	 */
	public int deleteResourceAssignListPlan(List<ResourceDto> paramList, Connection conn) throws Exception;

	/**
	 * 更新计划任务资源指派
	 */
	public int updateResourceAssignListPlan(List<ResourceDto> paramList, Connection conn) throws Exception;
	

	/**
	 *  添加单任务相关编码 taskCode
	 */
	public int addTaskCodeAssignListPlan(TaskCodeDto taskCode, TaskDto task, Connection conn) throws Exception;
	
	/**
	 * 删除
	 */
	public int deleteTaskCodeAssignListPlan(String taskId, Connection conn) throws Exception;
	/**
	 * 
	 * 删除任务文档
	 * @param paramList
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public int deleteTaskDocAssignListPlan(List<AssignDocDto> paramList, Connection conn) throws Exception;
	
	/**
	 * Adding requirement links takes the owning TaskDto besides the list.
	 */
	public int addTaskReqListPlan(List<TaskRequirementPlanDto> params, TaskDto param, Connection conn) throws Exception;
	
	/**
	 * Delete gets no TaskDto, so only the list elements carry what is removed.
	 */
	public int deleteTaskReqListPlan(List<TaskRequirementPlanDto> params, Connection conn) throws Exception;
	
	
	/**
	 * 
	 * 删除任务相关问题指派
	 * @param paramList
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public int deleteTaskProblemListPlan(List<PmTaskProblemDto> paramList, TaskDto task, Connection conn) throws Exception;
	/**
	 * 
	 * 添加任务相关问题指派
	 * @param params
	 * @param param
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public int addTaskProblemListPlan(List<PmTaskProblemDto> params, TaskDto param, Connection conn) throws Exception;

	/**
	 * 
	 * 添加任务文档指派
	 * @param params
	 * @param param
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public int addTaskDocAssignList(List<AssignDocDto> params, TaskDto param, Connection conn) throws Exception;

	/**
	 * 
	 * 级联删除任务
	 * @param taskId
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public int cascadeDeleteTaskByTaskId(String taskId, Connection conn) throws Exception;
	
	/**
	 * 更新单个属性
	 * @param param
	 * @param string 
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public TaskDto updateTaskByDatafield(TaskDto param, String string, Connection conn) throws Exception; 

	/**
	 * 
	 * 任务移动
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public Boolean updateNodeMoveByTaskId(Connection conn, String[] taskId,
			String[] parentId, String[] sortId, String[] levelId,
			String projectId) throws Exception;

	/**
	 * This method takes a list of String ids and the caller's connection, and returns an int.
	 */
	public int deleteLinkByMove(List<String> tempLList, Connection conn) throws Exception;

	/**
	 * 通过任务id 集合获取任务编码
	 * @param tempTIdList
	 * @return
	 */
	public List<TaskCodeDto> getTaskCodeDtoList(String tempTIdList);

	/**
	 * 关联任务
	 * @param link
	 * @param conn
	 * @return
	 */
	public Boolean linkTask(LinkDto link, Connection conn);

	/**
	 * 删除任务关联
	 * @param sons
	 * @return
	 */
	public String delLinkTask(String[] sons);
	
	/** wbs 配置 资源信息
	 * @param projectId
	 * @return
	 */
	public List<PmResourceDto> resourceList(String projectId);

	/** wbs 配置 里程碑信息
	 * @param projectId
	 * @return
	 */
	public JSONArray getMilestoneInfo(String projectId);

	/** 列表界面更新关联
	 * @param tMap
	 * @param conn
	 * @param assignProjectId
	 * @return
	 * @throws Exception
	 */
	public int updateTaskForpostLink(Map<String, TaskDto> tMap, Connection conn, String assignProjectId) throws Exception;

	/** 获取树形数据
	 * @param projectId
	 * @param conn
	 * @return
	 */
	public JSONArray getWBSByProjectId(String projectId, Connection conn);

	/** 任务是否上报日志
	 * @param conn 
	 * @param taskId
	 * @return
	 */
	public boolean checkreportByTaskId(Connection conn, String taskId);

	/**
	 * 根据项目ID,获取所有参与者
	 * @param projectId
	 * @return
	 */
	public List<ResourceDto> getUserIdByProject(int projectId);

	/** wbs 配置 查询项目全部资源信息
	 * @param projectId
	 * @return
	 */
	public List<PmResourceDto> queryAllResourceInProject(String projectId);

	/**
	 * This method takes no Connection but declares Exception. id and roleId are passed as Strings.
	 */
	public boolean quickAddResourceToTask(List<ResourceDto> rList, String id,String roleId) throws Exception;

	/**
	 * @param projectId
	 * @param conn
	 * @return List<TaskDto>
	 * @throws Exception
	 */
	public List<TaskDto> getTasksProgressByProjectId(String projectId, Connection conn) throws Exception;

	/**
	 * 获取任务计划列表 
	 * 为了减少json对接成本，将PO正向翻译成json
	 * @param projectId
	 * @param conn
	 * @return List<TaskDto>
	 * @throws Exception
	 */
	public JSONArray getTasksProgressByProjectIdJson(String projectId, Connection conn) throws Exception;

	/**
	 * 获取资源指派的map
	 * 
	 * @param projectId
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public Map<String, List<ResourceDto>> setTaskResourceForProgressMap(String projectId, Connection conn) throws Exception;
	
	/**
	 * 获取资源指派的map
	 * 为了减少json对接成本，将PO正向翻译成json
	 * @param projectId
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public Map<String, JSONArray> setTaskResourceForProgressMapJson(String projectId, Connection conn) throws Exception;

	/**
	 * 资源指派
	 * 
	 * @return List<ResourceDto>
	 * @throws Exception
	 */
	public List<ResourceDto> setTaskResourceForProgress(String TASK_ID, Connection conn) throws Exception;

	/**
	 * 单任务相关逻辑 前置依赖
	 */
	public List<LinkDto> setPredecessorLinkProgressByTaskId(String TASK_ID, Connection conn) throws Exception;
	
	/**
	 * 单任务相关逻辑 前置依赖
	 * 为了减少json对接成本，将PO正向翻译成json
	 */
	public JSONArray setPredecessorLinkProgressByTaskIdJson(String TASK_ID, Connection conn) throws Exception;
	
	/**
	 * 单任务相关编码 TaskCodeDto
	 */
	public List<TaskCodeDto> setTaskCodeProgressByTaskId(String TASK_ID, Connection conn) throws Exception;

	/**
	 * 单任务相关编码 JSONObject
	 */
	public Map<String,JSONObject> setTaskCodeProgressByTaskIdMapJson(String projectId, Connection conn) throws Exception;
	
	/**
	 * Plan counterpart of setTaskCodeProgressByTaskIdMapJson. Each value is one JSONObject, not a
	 * JSONArray as in the doc and resource Json maps.
	 */
	public Map<String,JSONObject> setTaskCodePlanByTaskIdMapJson(String projectId, Connection conn) throws Exception;
	
	
	/**
	 * 项目全部任务编码
	 * @param projectId
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public Map<String,TaskCodeDto> setTaskCodeProgressByTaskIdMap(String projectId, Connection conn) throws Exception;

	/**
	 * 单任务相关文档 AssignDocDto
	 */
	public List<AssignDocDto> setTaskDocAssignListProgressByTaskId(String TASK_ID, Connection conn) throws Exception;
	
	/**
	 * 任务相关文档 AssignDocDto
	 */
	public Map<String, List<AssignDocDto>> setTaskDocAssignListProgressByTaskIdMap(String projectId, Connection conn) throws Exception;
	
	/**
	 *
	 * @param porjectId
	 * @param conn
	 * @return Map
	 * @throws Exception
	 */
	public Map<String, JSONArray> setTaskDocAssignListProgressByTaskIdMapJson(String porjectId, Connection conn) throws Exception;
	
	/**
	 * 单任务相关逻辑 后置依赖
	 */
	public List<LinkDto> setPostLinksProgress(String TASK_ID, Connection conn) throws Exception;
	
	/**
	 * 单任务相关逻辑 后置依赖
	 * 为了减少json对接成本，将PO正向翻译成json
	 */
	public JSONArray setPostLinksProgressJson(String TASK_ID, Connection conn) throws Exception;

	/** 查询里程碑属性
	 * @param projectId
	 * @return
	 */
	public JSONArray getMilestoneInfoProcess(String projectId);

	/** list转Map
	 * @param jSONArray
	 * @return
	 */
	public JSONObject changePercentOfmileStone(JSONObject jSONArray);

	/** 获取项目日历日志
	 * @param projectId
	 * @param conn
	 * @return
	 */
	public List<CalendarWeekDto> getCalendarWeekDtoList(String projectId, Connection conn);

	/**
	 * Batch form of getCalendarWeekDtoList. It takes many project ids and returns a HashMap keyed
	 * by String, while the single-project form returns a list.
	 */
	public HashMap<String, List<CalendarWeekDto>> getCalendarWeekDtoList(List<String> projectIds, Connection conn);

	/**  查询假期
	 * @param projectId
	 * @param conn
	 * @return
	 */
	public HashMap<java.util.Date, Float> getExceptMap(String projectId, Connection conn);
	
	/**
	 * Batch form of getExceptMap. The outer key is a String, and each value has the single-project
	 * shape of java.util.Date to Float. ProjectManageDao.getProjectExp takes exactly this type.
	 */
	public HashMap<String, HashMap<java.util.Date, Float>> getExceptMap(List<String> projectIds, Connection conn);

	/** 新增任务
	 * @param tList
	 * @param conn
	 * @throws Exception
	 */
	public void taskP2P_input(List<TaskDto> tList, Connection conn) throws Exception;

	/** 删除任务
	 * @param param
	 * @param conn
	 * @throws Exception
	 */
	public void taskP2P_delete(List<TaskDto> param, Connection conn) throws Exception;

	/** 修改任务
	 * @param params
	 * @param conn
	 * @throws Exception
	 */
	public void taskP2P_update(List<TaskDto> params, Connection conn) throws Exception;

	/** 新增关联
	 * @param linkList
	 * @param conn
	 * @throws Exception
	 */
	public void logicP2P_input(List<LinkDto> linkList, Connection conn) throws Exception;

	/** 删除关联
	 * @param param
	 * @param conn
	 * @throws Exception
	 */
	public void logicP2P_delete(List<LinkDto> param, Connection conn) throws Exception;

	/** 修改关联
	 * @param param
	 * @param conn
	 * @throws Exception
	 */
	public void logicP2P_update(List<LinkDto> param, Connection conn) throws Exception;
	
	/**
	 * Document-assignment writes return void and throw Exception, so success shows only as the
	 * absence of an exception.
	 */
	public void docAssignP2P_input(List<AssignDocDto> params, Connection conn) throws Exception;

	/**
	 * Update follows the same void-or-throw rule as input.
	 */
	public void docAssignP2P_update(List<AssignDocDto> params, Connection conn) throws Exception;

	/**
	 * Delete follows the same void-or-throw rule as input.
	 */
	public void docAssignP2P_delete(List<AssignDocDto> param, Connection conn) throws Exception;
	
	/**
	 * Resource-assignment writes follow the same void-or-throw rule as the document ones.
	 */
	public void resAssignP2P_input(List<ResourceDto> params, Connection conn) throws Exception;

	/**
	 * This update runs on the caller's connection and also returns nothing.
	 */
	public void resAssignP2P_update(List<ResourceDto> params, Connection conn) throws Exception;

	/**
	 * This delete runs on the caller's connection and also returns nothing.
	 */
	public void resAssignP2P_delete(List<ResourceDto> param, Connection conn) throws Exception;
	
	/**
	 * Code-assignment writes follow the same void-or-throw rule.
	 */
	public void codesAssignP2P_input(List<TaskCodeDto> params, Connection conn) throws Exception;

	/**
	 * This update runs on the caller's connection and also returns nothing.
	 */
	public void codesAssignP2P_update(List<TaskCodeDto> params, Connection conn) throws Exception;

	/**
	 * This delete runs on the caller's connection and also returns nothing.
	 */
	public void codesAssignP2P_delete(List<TaskCodeDto> param, Connection conn) throws Exception;
	
	/** 去除mysql 外键约束
	 * @param b
	 * @param conn
	 */
	public void setFOREIGN_KEY_CHECKS(boolean b, Connection conn) throws Exception;

	/**
	 * @param resourceDtoList
	 * @param taskId
	 * @return
	 */
	public boolean canDeleteResources(List<ResourceDto> resourceDtoList, String taskId);

	/**
	 * @param task
	 * @return
	 */
	public boolean canDeleteTask(TaskDto task);

	/**
	 * The second parameter is a String named conn, not a Connection, and no checked exception is
	 * declared. The other overload puts the Connection first and projectId second, so argument
	 * order differs between the two.
	 */
	public boolean changeProjectPlanStatus(String projectId, String conn);

	/** 变更计划
	 * @param conn
	 * @param projectId
	 * @param string
	 * @throws Exception
	 */
	public boolean changeProjectPlanStatus(Connection conn, String projectId, String string) throws Exception;

	/**
	 * The result is a String, not a boolean, so callers must read its value rather than test it.
	 */
	public String canEditGantt(String projectId, Connection conn) throws Exception;

	/**
	 * projectId is an int here, while most methods in this interface take it as a String.
	 */
	public void addSequence(int projectId, Connection conn, String ASSID) throws Exception;

	/**
	 * @param projectId
	 * @return
	 */
	public int getMaxSequence(Connection conn, String projectId);

	/**
	 * @param param
	 * @param conn 
	 * @param assignProjectId
	 * @throws Exception 
	 */
	public void getTaskInfoByTaskIdAndField(TaskDto param, Connection conn, String assignProjectId) throws Exception;
	
	/**
	 * @param conn 
	 * @param projectId2
	 * @return
	 * @throws Exception 
	 */
	public Map<String, BigDecimal> getProcessTaskDuration(String projectId2, Connection conn) throws Exception;

	
	/**
	 * @param projectId2
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public Map<String, BigDecimal> getProcessUserDuration(String projectId2, Connection conn) throws Exception;

	/**
	 * @param tempTIdList
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public Map<String,TaskDto> getProcessTask(List<String> tempTIdList, Connection conn) throws Exception;

	/**
	 * 获取当前日志周，已确认但未上报的日志的任务ID集合
	 * @param taskIdSet
	 * @param conn
	 */
	public Map<String, Map<String, Map<Date, BigDecimal>>> getTaskReportDateList(List<String> taskIdSet, Connection conn) throws Exception;

	/** 分期视图
	 * @param cycleId
	 * @param projectId
	 * @param assignProjectId
	 * @param conn
	 * @return
	 */
	public TaskDto getCycleGantt(int cycleId, String projectId, String assignProjectId, Connection conn);

}
