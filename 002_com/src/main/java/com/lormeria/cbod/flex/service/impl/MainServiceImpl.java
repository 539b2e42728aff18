package com.lormeria.cbod.flex.service.impl;

import com.ixvavex.testcenter.util.JsonToObjectUtils;
import com.ixvavex.testcenter.util.ObjectDepthCopy;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.AssignDocDto;
import com.lormeria.cbod.bean.CalendarWeekDto;
import com.lormeria.cbod.bean.DurationDto;
import com.lormeria.cbod.bean.LinkDto;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.bean.PmTaskProblemDto;
import com.lormeria.cbod.bean.ProjectDto;
import com.lormeria.cbod.bean.ResourceDto;
import com.lormeria.cbod.bean.SysRoleDto;
import com.lormeria.cbod.bean.TaskCodeDto;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.bean.TaskRequirementPlanDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.MainDAO;
import com.lormeria.cbod.flex.dao.inter.ProjectManageDao;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectManageDaoImpl;
import com.lormeria.cbod.flex.service.inter.MainService;
import com.lormeria.util.DTOSUtils;
import com.lormeria.util.JsonDateValueProcessor;

import flex.messaging.FlexContext;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.hibernate.Session;

/**
 * Inherits openSession, closeSession and connRollBack from DbConnection. Apart from mainDao the
 * class has no fields: every tree, list and map used in a call is created inside that call and
 * handed from method to method as a parameter.
 */
public class MainServiceImpl extends DbConnection implements MainService {
   
	/**
	 * DAO taken once from the DAOFactory singleton when the service is created and shared by every
	 * method; methods that open a session pass it their connection, while the plain delegates
	 * further down call DAO methods that take no connection.
	 */
	private MainDAO mainDao = DAOFactory.getInstance().getMainDAO();
	
	
	/**
	 * flag "plan" builds the full plan tree as JSON, "planCritical" builds the lighter tree from
	 * getWBSByProjectId. For any other flag, or when the plan builder returns null because the
	 * project has no id, the put below throws on null, the exception is printed and null is
	 * returned.
	 */
	public JSONObject getProjectPlanGantt(JSONObject param) {
		Session session = null;
		Connection conn = null;
		JSONObject pro_task = null;
		
		// These reads run before the try, so an absent flag or projectId key makes getString throw
		// straight to the caller.
		String selectType = param.getString("flag");
		String projectId = param.getString("projectId");
		
		try {
			session = this.openSession();
			conn = session.connection();
			
			if ("plan".equals(selectType)) {
				
				pro_task = this.getProjectPlanGanttJson(projectId, conn);
				
			} else if ("planCritical".equals(selectType)) {		
				
				pro_task = this.getProjectCriticalPathTree(projectId, conn);
				
			}
			// planStatus is whatever canEditGantt returns for this project on the same connection;
			// flag true marks a successful load for the client.
			pro_task.put("planStatus",mainDao.canEditGantt(projectId,conn));
			pro_task.put("flag", true);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// closeSession runs on every path, including the early failure paths above, with
			// whatever session and connection were obtained.
			closeSession(null, null, conn, session);
		}
		return pro_task;
	}

	
	/**
	 * Loads the root project in "plan" mode, then each per-project lookup once (tasks, resources
	 * by task, predecessor links, task codes, documents, successor links), and lets treeNormalSet
	 * join them in memory. Returns null when the root project carries no id; no override map is
	 * passed, so actual durations fall back to each task's own value or 0.
	 */
	public TaskDto getProjectPlanGantt(String projectId, Connection conn) throws Exception {
		ProjectDto project = mainDao.getProjectTreeRoot(projectId, conn, "plan");
		TaskDto tree = null;
		if (project.getId() != null) {
			List<TaskDto> tasks = mainDao.getTasksPlanByProjectId(project.getId(), conn);
			Map<String, List<ResourceDto>> taskResourceListMap = mainDao.setTaskResourceForPlanMap(project.getId(), conn);
			List<LinkDto> projectPreLinkList = mainDao.setPredecessorLinkPlanByTaskId(project.getId(), conn);
			Map<String, TaskCodeDto> projectTaskCodeAssignListMap = mainDao.setTaskCodePlanByTaskIdMap(project.getId(), conn);
			Map<String, List<AssignDocDto>> projectAssignDocListMap = mainDao.setTaskDocAssignListPlanByTaskIdMap(project.getId(), conn);
			List<LinkDto> projectPostLinkList = mainDao.setPostLinksPlan(project.getId(), conn);
			tree = this.treeNormalSet(project, tasks, taskResourceListMap, projectPreLinkList, projectTaskCodeAssignListMap, 
					projectAssignDocListMap, projectPostLinkList, null);
		}
		return tree;
	}
	
	/**
	 * Same joins as the TaskDto plan builder but on json-lib values, plus requirement and problem
	 * lists keyed by task id, which only this plan variant loads; returns null when the root
	 * project has no id.
	 */
	public JSONObject getProjectPlanGanttJson(String projectId, Connection conn) throws Exception {
		ProjectDto project = mainDao.getProjectTreeRoot(projectId, conn, "plan");
		JSONObject tree = null;
		if (project.getId() != null) {
			JSONArray tasksArr = mainDao.getTasksPlanByProjectIdJson(project.getId(), conn);
			Map<String, JSONArray> taskResourceListMap = mainDao.setTaskResourceForPlanMapJson(project.getId(), conn);
			JSONArray projectPreLinkListArr = mainDao.setPredecessorLinkPlanByTaskIdJson(project.getId(), conn);
			Map<String, JSONObject> projectTaskCodeAssignListMap = mainDao.setTaskCodePlanByTaskIdMapJson(project.getId(), conn);
			Map<String, JSONArray> projectAssignDocListMap = mainDao.setTaskDocAssignListPlanByTaskIdMapJson(project.getId(), conn);
			JSONArray projectPostLinkListArr = mainDao.setPostLinksPlanJson(project.getId(), conn);
			Map<String, JSONArray> projectTaskReqListMap = mainDao.setTaskRelateReqListJson(project.getId(), conn);
			Map<String, JSONArray> projectTaskProblemListMap = mainDao.setTaskRelateProblemListJson(project.getId(), conn);
			
			tree = this.treeNormalToJson(project, tasksArr, taskResourceListMap, projectPreLinkListArr, projectTaskCodeAssignListMap, 
					projectAssignDocListMap, projectPostLinkListArr, null,projectTaskReqListMap,projectTaskProblemListMap);
		}
		return tree;
	}
	
	/**
	 * Joins the flat DAO results into a tree under a synthetic root made from the project, with
	 * uID equal to the project id and percentComplete 0. The passed TaskDto objects themselves are
	 * filled in and appended to, so calling this twice on the same task list duplicates resources,
	 * links and children. Each task scans both link lists and the whole task list, so the cost
	 * grows with tasks × (links + tasks).
	 */
	public TaskDto treeNormalSet(ProjectDto project, List<TaskDto> tasks, Map<String, List<ResourceDto>> taskResourceListMap,  
			List<LinkDto> projectPreLinkList,Map<String, TaskCodeDto> projectTaskCodeAssignListMap,
			Map<String, List<AssignDocDto>> projectAssignDocListMap, List<LinkDto> projectPostLinkList, Map<String, BigDecimal> actDuraMap) throws Exception{
		TaskDto pro_task = new TaskDto();
		pro_task.setuID(project.getId());
		pro_task.setName(project.getName());
		pro_task.setExpectStart(project.getStartDate());
		pro_task.setExpectFinish(project.getFinishDate());
		pro_task.setOriginalDuration(project.getOriginalDuration());
		pro_task.setActualDuration(project.getActualDuration());
		pro_task.setActualStart(project.getActualStartDate());
		pro_task.setActualFinish(project.getActualFinishDate());
		pro_task.setParentTask(null);
		pro_task.setPercentComplete(0);
		for (TaskDto temp : tasks) {
			// Actual duration precedence: an actDuraMap entry, else the task's own value, else 0.
			// E.g. with map {t1: 3}, t1 gets 3 even if it held 5, and a t2 holding null gets 0.
			if (actDuraMap != null) {
				if (actDuraMap.containsKey(temp.getuID())) {
					temp.setActualDuration(actDuraMap.get(temp.getuID()));
				} else {
					if (temp.getActualDuration() == null) {
						temp.setActualDuration(new BigDecimal(0));
					}
				}
			} else {
				if (temp.getActualDuration() == null) {
					temp.setActualDuration(new BigDecimal(0));
				}
			}
			
			// Resources are appended to whatever list the task already holds rather than replacing
			// it.
			if (taskResourceListMap != null && taskResourceListMap.containsKey(temp.getuID())) {
				if (temp.getResourceList() == null ) {
					temp.setResourceList(new ArrayList<ResourceDto>());
				}
				temp.getResourceList().addAll(taskResourceListMap.get(temp.getuID()));
			}
			
			// projectPreLinkList must be non-null because it is iterated without a check; a task
			// with no matching link keeps whatever list it had, which may be null.
			for (LinkDto preLinkDto : projectPreLinkList) {
				if (temp.getuID().equals(preLinkDto.getCurrentTaskId())) {
					if (temp.getPredecessorLinks() == null) {
						temp.setPredecessorLinks(new ArrayList<LinkDto>());
					}
					temp.getPredecessorLinks().add(preLinkDto);
				}
			}
			
			if (projectTaskCodeAssignListMap != null && projectTaskCodeAssignListMap.containsKey(temp.getuID())){
				temp.setTaskCode(projectTaskCodeAssignListMap.get(temp.getuID()));
			}
			
			if (projectAssignDocListMap != null && projectAssignDocListMap.containsKey(temp.getuID())) {
				if (temp.getTaskDocs() == null) {
					temp.setTaskDocs(new ArrayList<AssignDocDto>());
				}
				temp.getTaskDocs().addAll(projectAssignDocListMap.get(temp.getuID()));
			}
			
			// Successor links are also filed on currentTaskId, so each entry is kept under the
			// task whose id that field carries; later code reads getPostTaskId() from these
			// entries to find the task that must follow.
			for (LinkDto postlinkDto : projectPostLinkList) {
				if (temp.getuID().equals(postlinkDto.getCurrentTaskId())) {
					if (temp.getPostLinks() == null) {
						temp.setPostLinks(new ArrayList<LinkDto>());
					}
					temp.getPostLinks().add(postlinkDto);
				}

			}
			//子父节点关系
			for (TaskDto child : tasks) {
				// Every task is scanned for children of temp, so the link is made regardless of
				// list order. A task whose parentId names no task in the list is attached to
				// nothing and drops out of the tree.
				if (child.getParentId() != null && temp.getuID().equals(child.getParentId())) {
					child.setParentTask(temp);
					if (temp.getChildren() == null) {
						temp.setChildren(new ArrayList<TaskDto>());
					}
					temp.getChildren().add(child);
				}
			}
			//顶级节点，直接添加到项目下
			if (temp.getParentId() == null) {
				// Only tasks with null parentId hang directly off the root, which is why root
				// recomputation in changeFatherDate covers top-level tasks; the root's children
				// list is used without a null check.
				temp.setParentTask(pro_task);
				pro_task.getChildren().add(temp);
			}
		}
		
		return pro_task;
	}
	
	/**
	 * Returns the progress tree JSON. If anything throws before the builder returns, the exception
	 * is printed and the empty object created above is returned; a project without id yields null
	 * from the builder.
	 */
	public JSONObject getProjectProgressGantt(JSONObject param) {
		Session session = null;
		Connection conn = null;
		JSONObject json = new JSONObject();
		
		try {
			session = this.openSession();
			conn = session.connection();
			String projectId = param.getString("projectId") + "";
			json = this.getProjectProgressGanttJson(projectId, conn);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(null, null, conn, session);
		}
		return json;
	}

	/**
	 * The project code comes from the current Flex session attribute and is read before the try,
	 * so this works only inside a Flex remoting request. Returns null when no project matches the
	 * code or when any later step throws.
	 */
	public TaskDto getProjectProgressGanttByProjectCode() {
		String projectCode = (String) FlexContext.getFlexSession().getAttribute("projectCode");
		Session session = null;
		Connection conn = null;
		TaskDto pro_task = null;
		try {
			session = this.openSession();
			conn = session.connection();
			String projectId = mainDao.getProjectIdByCode(projectCode, conn);
			if (projectId != null) {
				pro_task = this.getProjectProgressGantt(projectId, conn);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(null, null, conn, session);
		}
		return pro_task;
	}
	
	/**
	 * Progress counterpart of the plan builder: the root is loaded in "progress" mode, and
	 * getProcessTaskDuration supplies the actual durations that override each task's stored value
	 * in treeNormalSet.
	 */
	public TaskDto getProjectProgressGantt(String projectId, Connection conn) throws Exception {
		ProjectDto project = mainDao.getProjectTreeRoot(projectId, conn, "progress");
		TaskDto tree = null;
		if (project.getId() != null) {
			List<TaskDto> tasks = mainDao.getTasksProgressByProjectId(project.getId(), conn);
			Map<String, List<ResourceDto>> taskResourceListMap = mainDao.setTaskResourceForProgressMap(project.getId(), conn);
			List<LinkDto> projectPreLinkList = mainDao.setPredecessorLinkProgressByTaskId(project.getId(), conn);
			Map<String, TaskCodeDto> projectTaskCodeAssignListMap = mainDao.setTaskCodeProgressByTaskIdMap(project.getId(), conn);
			Map<String, List<AssignDocDto>> projectAssignDocListMap = mainDao.setTaskDocAssignListProgressByTaskIdMap(project.getId(), conn);
			List<LinkDto> projectPostLinkList = mainDao.setPostLinksProgress(project.getId(), conn);
			Map<String, BigDecimal> actDuraMap = mainDao.getProcessTaskDuration(project.getId(), conn);
			tree = this.treeNormalSet(project, tasks, taskResourceListMap, projectPreLinkList, projectTaskCodeAssignListMap, 
					projectAssignDocListMap, projectPostLinkList, actDuraMap);
		}
		return tree;
	}
	
	/**
	 * Progress JSON tree; null is passed for the requirement and problem maps, so progress nodes
	 * never carry taskReqs or taskProblems, while actual durations come from
	 * getProcessTaskDuration.
	 */
	public JSONObject getProjectProgressGanttJson(String projectId, Connection conn) throws Exception {
		ProjectDto project = mainDao.getProjectTreeRoot(projectId, conn, "progress");
		JSONObject tree = null;
		if (project.getId() != null) {
			JSONArray tasksArr = mainDao.getTasksProgressByProjectIdJson(project.getId(), conn);
			Map<String, JSONArray> taskResourceListMap = mainDao.setTaskResourceForProgressMapJson(project.getId(), conn);
			JSONArray projectPreLinkListArr = mainDao.setPredecessorLinkProgressByTaskIdJson(project.getId(), conn);
			Map<String, JSONObject> projectTaskCodeAssignListMap = mainDao.setTaskCodeProgressByTaskIdMapJson(project.getId(), conn);
			Map<String, JSONArray> projectAssignDocListMap = mainDao.setTaskDocAssignListProgressByTaskIdMapJson(project.getId(), conn);
			JSONArray projectPostLinkListArr = mainDao.setPostLinksProgressJson(project.getId(), conn);
			Map<String, BigDecimal> actDuraMap = mainDao.getProcessTaskDuration(project.getId(), conn);
			tree = this.treeNormalToJson(project, tasksArr, taskResourceListMap, projectPreLinkListArr, projectTaskCodeAssignListMap, 
					projectAssignDocListMap, projectPostLinkListArr, actDuraMap, null, null);
		}
		return tree;
	}
	
	/**
	 * JSON counterpart of treeNormalSet: fills a root object with only the non-null project
	 * fields, enriches each task into a new array, then nests that array. predecessorLinks and
	 * postLinks are always set, possibly empty; resourceList, taskDocs, taskReqs, taskProblems and
	 * taskCode appear only when their map has an entry. Map lookups use the raw uID value, so they
	 * match only when uID is stored as a String equal to the key.
	 */
	public JSONObject treeNormalToJson(ProjectDto project, JSONArray tasksArr, 
			Map<String, JSONArray> taskResourceListMap, 
			JSONArray projectPreLinkListArr,
			Map<String, JSONObject> projectTaskCodeAssignListMap, 
			Map<String, JSONArray> projectAssignDocListMap,
			JSONArray projectPostLinkListArr, 
			Map<String, BigDecimal> actDuraMap,
			Map<String, JSONArray> projectTaskReqListMap,
			Map<String, JSONArray> projectTaskProblemListMap) throws Exception {
		
		//---------项目根节点
		JSONObject pro_task = new JSONObject();
		if (project.getId() != null) {
			pro_task.put("uID", project.getId());
		}
		if (project.getName() != null) {
			pro_task.put("name", project.getName());
		}
		if (project.getStartDate() != null) {
			// Each date is rebuilt from getTime(), so whatever Date subclass the project holds
			// reaches the JSON as a plain java.util.Date.
			pro_task.put("expectStart", new Date(project.getStartDate().getTime()));
		}
		if (project.getFinishDate() != null) {
			pro_task.put("expectFinish", new Date(project.getFinishDate().getTime()));
		}
		if (project.getOriginalDuration() != null) {
			pro_task.put("originalDuration", project.getOriginalDuration());
		}
		if (project.getActualDuration() != null) {
			pro_task.put("actualDuration", project.getActualDuration());
		}
		if (project.getActualStartDate() != null) {
			pro_task.put("actualStart", new Date(project.getActualStartDate().getTime()));
		}
		if (project.getActualFinishDate() != null) {
			pro_task.put("actualFinish", new Date(project.getActualFinishDate().getTime()));
		}

		// Root progress is fixed at 0 rather than derived from its tasks.
		pro_task.put("percentComplete", 0);
		//---------------------
		
		JSONArray tasksArrNew = new JSONArray();
		// Each element is rebuilt with JSONObject.fromObject before it is changed, and the
		// enriched objects collected in tasksArrNew are what the nesting step below reads.
		for (Object object : tasksArr) {
			JSONObject temp = JSONObject.fromObject(object);
			
			// Same precedence as the TaskDto path: override map entry, else the task's own
			// actualDuration, else 0.
			if (actDuraMap != null) {
				if (actDuraMap.containsKey(temp.get("uID"))) {
					temp.put("actualDuration", actDuraMap.get(temp.get("uID")));
				} else {
					if (!temp.has("actualDuration")) {
						temp.put("actualDuration", new BigDecimal(0));
					}
				}
			} else {
				if (!temp.has("actualDuration")) {
					temp.put("actualDuration", new BigDecimal(0));
				}
			}

			//添加资源信息
			if (taskResourceListMap != null && taskResourceListMap.containsKey(temp.get("uID"))) {
				if (!temp.has("resourceList")) {
					temp.put("resourceList", new JSONArray());
				}
				temp.put("resourceList", taskResourceListMap.get(temp.get("uID")));
			}
			
			//前置关系
			JSONArray linkDtoArr = new JSONArray();
			for (Object obj : projectPreLinkListArr) {
				JSONObject json = JSONObject.fromObject(obj);
				if (json.has("currentTaskId") && temp.get("uID").equals(json.get("currentTaskId"))) {
					if (!temp.has("predecessorLinks")) {
						temp.put("predecessorLinks", new JSONArray());
					}
					linkDtoArr.add(json);
				}
			}
			
			temp.put("predecessorLinks", linkDtoArr);
			
			//编码关系
			if (projectTaskCodeAssignListMap != null && projectTaskCodeAssignListMap.containsKey(temp.get("uID"))){
				temp.put("taskCode", projectTaskCodeAssignListMap.get(temp.get("uID")));
			}
			
			//文档关系
			if (projectAssignDocListMap != null && projectAssignDocListMap.containsKey(temp.get("uID"))) {
				if (!temp.has("taskDocs")) {
					temp.put("taskDocs", new JSONArray());
				}
				temp.put("taskDocs", projectAssignDocListMap.get(temp.get("uID")));
			}
			
			//需求关系
			if (projectTaskReqListMap != null && projectTaskReqListMap.containsKey(temp.get("uID"))) {
				if (!temp.has("taskReqs")) {
					temp.put("taskReqs", new JSONArray());
				}
				temp.put("taskReqs", projectTaskReqListMap.get(temp.get("uID")));
			}
			
			//问题关系
			if (projectTaskProblemListMap != null && projectTaskProblemListMap.containsKey(temp.get("uID"))) {
				if (!temp.has("taskProblems")) {
					temp.put("taskProblems", new JSONArray());
				}
				temp.put("taskProblems", projectTaskProblemListMap.get(temp.get("uID")));
			}
			
			// Successor links use the same matching rule as predecessors and are also always set,
			// as an empty array when nothing matches.
			JSONArray linkPost = new JSONArray();
			for (Object objPost : projectPostLinkListArr) {
				JSONObject json = JSONObject.fromObject(objPost);
				if (json.has("currentTaskId") && temp.get("uID").equals(json.get("currentTaskId"))) {
					if (!temp.has("postLinks")) {
						temp.put("postLinks", new JSONArray());
					}
					linkPost.add(json);
				}
			}
			temp.put("postLinks", linkPost);
			
			tasksArrNew.add(temp);
		}
		
		//遍历查出一阶节点.children
		JSONArray firstChildArr = new JSONArray();
		// setTaskChildForJsonArray runs for every task and builds its whole subtree, but only
		// subtrees of tasks without a parentId key are kept under the root; a task whose parentId
		// matches no uID ends up nowhere.
		for (Object obj : tasksArrNew) {
			JSONObject tempNew = JSONObject.fromObject(obj);
			
			tempNew = this.setTaskChildForJsonArray(tempNew, tasksArrNew);
			
			if (!tempNew.has("parentId")) {
				tempNew.put("parentTask", pro_task);
				firstChildArr.add(tempNew);
			}
		}
		// children is always set on the root, as an empty array when no task is top level.
		pro_task.put("children", firstChildArr);
		
		return pro_task;
	}
	
	
	
	/**
	 * 递归设置JSON任务节点的子节点
	 *@param json
	 *@param array
	 *@return
	 * 
	 */
	@SuppressWarnings("unchecked")
	public JSONObject setTaskChildForJsonArray(JSONObject json, JSONArray array) {
		// Each level scans the whole array, so a chain of depth d costs about d × n object
		// rebuilds, and recursion ends only if parentId references form no cycle.
		JSONArray childArr = new JSONArray();
		for (Object obj : array) {
			JSONObject temp = JSONObject.fromObject(obj);
			// Children are matched by equality of uID and parentId values, so both must share a
			// type: a String "12" never equals an Integer 12.
			if (temp.has("parentId") && temp.get("parentId") != null && json.get("uID").equals(temp.get("parentId"))) {
				temp.put("parentTask", json);
				if (!json.has("children")) {
					json.put("children", new JSONArray());
				}
				// The child's own subtree is built before it is added, so the returned object
				// carries the full nested structure.
				temp = this.setTaskChildForJsonArray(temp, array);
				childArr.add(temp);
			} 
		}
		
		// children is replaced unconditionally, so leaf tasks get an empty array.
		json.put("children", childArr);
		return json;
	}

	/**
	 * 取关键路径树
	 * @param projectId
	 * @param conn
	 * @return
	 */
	public JSONObject getProjectCriticalPathTree(String projectId, Connection conn) throws Exception{
		// Unlike the plan builders, this path reads the project id and dates without null checks,
		// so the project must exist with both start and finish dates.
		ProjectDto project = mainDao.getProjectTreeRoot(projectId, conn, "plan");
		JSONArray tasks = mainDao.getWBSByProjectId(project.getId(), conn);

		//---------项目根节点
		JSONObject taskJson = new JSONObject();
		taskJson.put("uID", project.getId());
		taskJson.put("name", project.getName());
		taskJson.put("expectStart", new Date(project.getStartDate().getTime()));
		taskJson.put("expectFinish", new Date(project.getFinishDate().getTime()));
		taskJson.put("originalDuration", project.getOriginalDuration());
		taskJson.put("actualDuration", project.getActualDuration());
		if (project.getActualStartDate() != null) {
			taskJson.put("actualStart", new Date(project.getActualStartDate().getTime()));
		}
		if (project.getActualFinishDate() != null) {
			taskJson.put("actualFinish", new Date(project.getActualFinishDate().getTime()));
		}

		// The root's parentTask is an empty string rather than absent, unlike the full plan JSON
		// root.
		taskJson.put("parentTask", "");
		//---------------------

		for (int i = 0; i < tasks.size(); i++){
			JSONObject temp = tasks.getJSONObject(i);
			for (int j = 0; j < tasks.size(); j++){
				JSONObject child = tasks.getJSONObject(j);
				if (child.containsKey("parentId") && temp.getString("uID").equals(child.getString("parentId"))) {
					child.put("parentTask", temp);
					if (!temp.containsKey("children")) {
						temp.put("children", new JSONArray());
					}
					temp.getJSONArray("children").add(child);
				}
			}
			if (!temp.containsKey("parentId")) {
				temp.put("parentTask", taskJson);
				if (!taskJson.containsKey("children")) {
					taskJson.put("children", new JSONArray());
				}
				taskJson.getJSONArray("children").add(temp);
			}
		}

		return taskJson;
	}

	/**
	 * Saves the task edit dialog in one transaction: predecessor link changes are first scheduled
	 * against the current plan tree, and only if that succeeds are the task row, documents, links,
	 * resources, requirements and problems written and committed. Every key read below must be
	 * present, since getString throws on an absent key and that lands in the catch, which sets
	 * flag false.
	 */
	public JSONObject updateTaskByWindow(JSONObject params) {
		JSONObject returnJson = new JSONObject(); 
		Session session = null;
		Connection conn = null;
		try {
			String projectId = params.getString("projectId");
			String taskCodeId = params.getString("taskCodeId");
			String deleteTaskDocs = params.getString("deleteTaskDocs");
			String addTaskDocs = params.getString("addTaskDocs");
			String deletePredecessorLinks = params.getString("deletePredecessorLinks");
			String addPredecessorLinks = params.getString("addPredecessorLinks");
			String deleteResources = params.getString("deleteResources");
			String addResources = params.getString("addResources");
			String deleteTaskReqs = params.getString("deleteTaskReqs");
			String addTaskReqs = params.getString("addTaskReqs");
			String deleteTaskProblems = params.getString("deleteTaskProblems");
			String addTaskProblems = params.getString("addTaskProblems");

			// currentTask carries the edited values; oldTask is the baseline allModifyFunction
			// measures date moves from, and it is overwritten with the applied dates on success.
			TaskDto currentTask = JsonToObjectUtils.strToTreeTaskDto(params.getString("currentTask"));
			TaskDto oldTask = JsonToObjectUtils.strToTreeTaskDto(params.getString("oldTask"));

			TaskCodeDto taskCode = new TaskCodeDto();
			taskCode.setTaskCodeId(taskCodeId);
			currentTask.setTaskCode(taskCode);
			currentTask.setProjectId(projectId);

			session = this.openSession();
			conn = session.connection();
			// With autocommit off, the schedule write-back and all relation edits commit together
			// at the end, or are rolled back together in the catch.
			conn.setAutoCommit(false);
			//取日历Map
			List<CalendarWeekDto> calendarWeekList = mainDao.getCalendarWeekDtoList(projectId, conn);
			//取有效日期map
			HashMap<Date, Float> expWorkMap = mainDao.getExceptMap(projectId, conn);

			List<TaskDto> allNode = new ArrayList<TaskDto>();
			// The tree is loaded inside the transaction on the same connection; allNode holds the
			// root first and then every task depth first.
			TaskDto pro_task = this.getProjectPlanGantt(projectId, conn);
			allNode.add(pro_task);
			this.getAllNode(pro_task, allNode);

			List<LinkDto> updateLinklist = new ArrayList<LinkDto>();
			List<LinkDto> addLinklist = new ArrayList<LinkDto>();

			// Entries with an empty id are new links, the rest are updates keeping their id.
			// linkLag and preTaskType must be integer strings, or parseInt throws and the edit
			// rolls back.
			for (Object o : JSONArray.fromObject(addPredecessorLinks)) {
				JSONObject json = (JSONObject) o;
				String id = json.getString("id");
				LinkDto dto = new LinkDto();
				dto.setPreTaksId(json.getString("preTaksId"));
				dto.setPreTaskType(Integer.parseInt(json.getString("preTaskType")));
				dto.setLinkLag(Integer.parseInt(json.getString("linkLag")));
				dto.setExpectFinish(StringUtil.getFormatShortDate(json.getString("expectFinish")));
				dto.setExpectStart(StringUtil.getFormatShortDate(json.getString("expectStart")));
				if (id.equals("")) {
					addLinklist.add(dto);
				} else {
					dto.setId(json.getString("id"));
					updateLinklist.add(dto);
				}
			}

			// Updated links and then new links are appended to those the parsed task already
			// carries; the scheduling below sees all of them.
			currentTask.addPredecessorLinks(updateLinklist);
			currentTask.addPredecessorLinks(addLinklist);

			// If currentTask's uID is in the tree, its node takes the combined link list and
			// currentTask takes the node's ganttType, which decides the type 1 offset: ganttType
			// "2" counts lag+1 days, others lag+2.
			for (TaskDto node : allNode) {
				if (node.getuID().equals(currentTask.getuID())) {
					node.setPredecessorLinks(currentTask.getPredecessorLinks());
					currentTask.setGanttType(node.getGanttType());
					break;
				}
			}

			returnJson.put("flag", true);
			Map<String, TaskDto> updateDatabaseMap = new HashMap<String, TaskDto>();

			// The copy is taken after the node received its new links, so both the checks on
			// allNode and the changes applied to allNodeCopy see them.
			List<TaskDto> allNodeCopy = (List<TaskDto>) ObjectDepthCopy.depthClone(allNode);

			// On success updateDatabaseMap holds every task whose dates were recomputed and is
			// written in one call; on rejection flag turns false, no relation edit below runs and
			// the transaction is never committed.
			if (this.allModifyFunction("changeLinkByWindow", allNode, allNodeCopy, null, currentTask, calendarWeekList, expWorkMap, updateDatabaseMap, oldTask)) {
				mainDao.updateTaskForpostLink(updateDatabaseMap, conn,projectId);				
			} else {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "修改失败!请核对当前任务及前置任务开始、结束日期!");
			}
			if(returnJson.getBoolean("flag")){
				// Relation edits follow in a fixed order: task row, documents (delete, then add),
				// links (add, update, delete), resources (add and update, then delete),
				// requirements (delete, then add), problems (delete, then add).
				mainDao.updateTaskNoRelation(currentTask, conn,"");
				List<AssignDocDto> deltaskDocs = new ArrayList<AssignDocDto>();
				for(Object o:JSONArray.fromObject(deleteTaskDocs)){
					JSONObject json = (JSONObject)o;
					String id = json.getString("id");
					AssignDocDto dto = new AssignDocDto();
					dto.setId(id);
					deltaskDocs.add(dto);
				}
				mainDao.deleteTaskDocAssignListPlan(deltaskDocs, conn);
				List<AssignDocDto> addtaskDocs = new ArrayList<AssignDocDto>();
				for(Object o:JSONArray.fromObject(addTaskDocs)){
					JSONObject json = (JSONObject)o;
					String id = json.getString("id");
					// Only documents with an empty id are inserted; entries that already have an
					// id are passed over.
					if(id.equals("")){
						AssignDocDto dto = new AssignDocDto();
						dto.setStructure_id(json.getString("structure_id"));
						addtaskDocs.add(dto);
					}
				}
				mainDao.addTaskDocAssignList(addtaskDocs, currentTask, conn);
				mainDao.addPredecessorLinkByTaskIdPlan(addLinklist, currentTask, conn);
				mainDao.updatePredecessorLinkByTaskIdPlan(updateLinklist, conn);
				List<LinkDto> delLinklist = new ArrayList<LinkDto>();
				for(Object o:JSONArray.fromObject(deletePredecessorLinks)){
					JSONObject json = (JSONObject)o;
					LinkDto dto = new LinkDto();
					dto.setId(json.getString("id"));
					delLinklist.add(dto);
				}
				mainDao.deletePredecessorLinkByTaskIdPlan(delLinklist, conn);
				List<ResourceDto> addResourceAssingList = new ArrayList<ResourceDto>();
				List<ResourceDto> updateResourceAssingList = new ArrayList<ResourceDto>();
				for(Object o:JSONArray.fromObject(addResources)){
					JSONObject json = (JSONObject)o;
					String id = json.getString("id");
					ResourceDto dto = new ResourceDto();
					// mainResource is true only for the exact string "true"; bugetNum must parse
					// as a double and percentLoad as an int.
					dto.setMainResource(json.getString("mainResource").equals("true"));
					dto.setBugetNum(Double.parseDouble(json.getString("bugetNum")));
					dto.setUserId(json.getString("userId"));
					dto.setPercentLoad(json.getInt("percentLoad"));
					
					
					// New assignments (empty id) carry uID, type and their role ids; existing ones
					// are updated by id with only the common fields set above.
					if(id.equals("")){
						dto.setuID(json.getString("uID"));
						dto.setType(json.getString("type"));
						
						JSONArray roleList = JSONArray.fromObject(json.getString("roleList"));
						List<SysRoleDto> mroleList = new ArrayList<SysRoleDto>();
						JSONObject roleJson = null;
						for (int i = 0 ; i < roleList.size() ; i++){
							SysRoleDto sdto = new SysRoleDto();
							roleJson = roleList.getJSONObject(i);
							sdto.setId(roleJson.getString("id"));
							
							mroleList.add(sdto);
						}		
						dto.setRoleList(mroleList);
						
						addResourceAssingList.add(dto);
					}else{
						dto.setiD(json.getString("id"));
						updateResourceAssingList.add(dto);
					}
				}
				mainDao.addResourceAssignListByTaskIdPlan(addResourceAssingList, currentTask, conn, projectId);
				mainDao.updateResourceAssignListPlan(updateResourceAssingList, conn);
				List<ResourceDto> delResourceAssingList = new ArrayList<ResourceDto>();
				for(Object o:JSONArray.fromObject(deleteResources)){
					JSONObject json = (JSONObject)o;
					ResourceDto dto = new ResourceDto();
					dto.setiD(json.getString("id"));
					delResourceAssingList.add(dto);
				}
				mainDao.deleteResourceAssignListPlan(delResourceAssingList, conn);
				List<TaskRequirementPlanDto> deleteTaskReqList = new ArrayList<TaskRequirementPlanDto>();
				for(Object o : JSONArray.fromObject(deleteTaskReqs)){
					JSONObject json = (JSONObject)o;
					String id = json.getString("id");
					TaskRequirementPlanDto dto = new TaskRequirementPlanDto();
					dto.setId(id);
					deleteTaskReqList.add(dto);
				}
				mainDao.deleteTaskReqListPlan(deleteTaskReqList, conn);
				List<TaskRequirementPlanDto> addTaskReqList = new ArrayList<TaskRequirementPlanDto>();
				for(Object o : JSONArray.fromObject(addTaskReqs)){
					JSONObject json = (JSONObject)o;
					String id = json.getString("id");
					// As with documents, only entries with an empty id are inserted, and reqId
					// must be an int.
					if(id.equals("")){
						TaskRequirementPlanDto dto = new TaskRequirementPlanDto();
						dto.setReqId(json.getInt("reqId"));
						addTaskReqList.add(dto);
					}
				}
				mainDao.addTaskReqListPlan(addTaskReqList, currentTask, conn);
				
				List<PmTaskProblemDto> deleteTaskProblemList = new ArrayList<PmTaskProblemDto>();
				for(Object o : JSONArray.fromObject(deleteTaskProblems)){
					JSONObject json = (JSONObject)o;
					int id = json.getInt("id");
					PmTaskProblemDto dto = new PmTaskProblemDto();
					dto.setProblem_id(id);
					deleteTaskProblemList.add(dto);
				}
				mainDao.deleteTaskProblemListPlan(deleteTaskProblemList, currentTask, conn);
				List<PmTaskProblemDto> addTaskProblemList = new ArrayList<PmTaskProblemDto>();
				for(Object o : JSONArray.fromObject(addTaskProblems)){
					JSONObject json = (JSONObject)o;
					int id = json.getInt("id");
					PmTaskProblemDto dto = new PmTaskProblemDto();
					// projectId must be numeric here; a non-numeric id throws and every write so
					// far is rolled back.
					dto.setProject_id(Integer.parseInt(projectId));
					dto.setProblem_id(id);
					addTaskProblemList.add(dto);
				}
				mainDao.addTaskProblemListPlan(addTaskProblemList, currentTask, conn);
				conn.commit();
			}

		} catch (Exception e) {
			// Any exception, including a failed number parse, undoes all writes made so far
			// through the inherited connRollBack.
			this.connRollBack(conn);
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "修改失败!");
			e.printStackTrace();
		} finally {
			closeSession(null, null, conn, session);
		}
		return returnJson;
	}
	
	
	@Override
	public List<PmResourceDto> resourceList(String name) {
		return this.mainDao.resourceList(name);
	}

	/**
	 * Deletes a task after removing its links and recomputing its former ancestors, all in one
	 * transaction; returns 1 after commit and -1 after any failure. taskId and projectId are read
	 * before the try, so an absent key throws to the caller.
	 */
	public int cascadeDeleteTaskByTaskId(JSONObject param) {
		int bak = -1;
		String deleteTaskId = param.getString("taskId");
		String projectId = param.getString("projectId");

		Session session = null;
		Connection conn = null;
		try {

			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			//取日历Map
			List<CalendarWeekDto>  calendarWeekList = mainDao.getCalendarWeekDtoList(projectId, conn);
			//取有效日期map
			HashMap<Date, Float> expWorkMap = mainDao.getExceptMap(projectId, conn);
			
			Map<String, TaskDto> updateDatabaseMap = new HashMap<String, TaskDto>();
			//删除关联关系
			List<String> deleteLinkId = new ArrayList<String>();
			deleteLinkId.add(deleteTaskId);
			// The link change runs before the tree is reloaded on the same connection inside the
			// transaction, so the reloaded tree reflects it.
			mainDao.deleteLinkByMove(deleteLinkId, conn);

			//重新加载节点树
			TaskDto pro_task = this.getProjectPlanGantt(projectId, conn);
			List<TaskDto> allNodeNew = new ArrayList<TaskDto>();
			allNodeNew.add(pro_task);
			this.getAllNode(pro_task, allNodeNew);

			//修改节点
			TaskDto deleteTask = new TaskDto();
			deleteTask.setuID(deleteTaskId);
			// An id not in the reloaded tree gives null here, the next line throws, and the
			// transaction rolls back.
			deleteTask = this.getTaskInTree(allNodeNew,deleteTask, false);

			// Detaching first lets changeFatherDate recompute the parent from the remaining
			// siblings; if none remain, a parent of ganttType "0" becomes "4" in memory. Changed
			// ancestors and the successors they push are written before the delete itself.
			deleteTask.getParentTask().getChildren().remove(deleteTask);
			this.changeFatherDate(deleteTask,allNodeNew,updateDatabaseMap,calendarWeekList,expWorkMap);
			this.updateTaskForpostLink(updateDatabaseMap, conn,projectId);
			
			// A negative DAO count is rethrown as SQLException so it reaches the same rollback
			// path as any other failure.
			if (mainDao.cascadeDeleteTaskByTaskId(deleteTask.getuID(), conn) < 0) {
				throw new SQLException("task " + deleteTask.getuID() + " not deleted");
			}
					
			conn.commit();
			bak = 1;
			
		} catch (Exception e1) {
			try {
				conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			e1.printStackTrace();
			bak = -1;
		} finally {
			closeSession(null, null, conn, session);
		}
		
		return bak;
	}
	
	//计算移动任务前置任务，改变此任务的后置，后后置。。。版本。
	public boolean allModifyFunction(String function, List<TaskDto> allNode,List<TaskDto> allNodeCopy, String updateField, TaskDto taskDto,
			List<CalendarWeekDto> calendarWeekList,HashMap<Date, Float> expWorkMap,Map<String, TaskDto> updateDatabaseMap, TaskDto oldTaskDto ){
		// Scheduling core, dispatched on function. "changeDateByDatafield" applies one edited
		// field of taskDto; the two link variants derive new start and finish from the predecessor
		// links and then re-enter "changeDateByDatafield" once per changed side. Returns false
		// when any check rejects the change; an unknown function name returns true without
		// changing anything.
		DurationDto durationDto = null;
		String effectLinkType = "";
		BigDecimal durationMove = null;
		boolean canModify = true;
		//修改日期
		if("changeDateByDatafield".equals(function)){
			// The task is normalised first: "expectStart" and "originalDuration" recompute the
			// finish from start plus duration, "expectFinish" recomputes the start from the
			// finish. E.g. start Mon, duration 3, Mon–Fri working week: finish Wed.
			durationDto = updateTaskExpectByFieled(taskDto.getExpectStart(), taskDto.getExpectFinish(), 
					taskDto.getOriginalDuration(), calendarWeekList, updateField,expWorkMap);//取时间
			taskDto.setExpectFinish(durationDto.getFinistDate());  //设置开始，结束时间，及间隔
			taskDto.setExpectStart(durationDto.getStartDate());
			taskDto.setOriginalDuration(durationDto.getDuration());

			// durationMove is the signed inclusive working-day count between old and new date, the
			// unit "newDate" consumes: moving Mon to Wed gives 3, which shifts other dates by two
			// working days, and an unchanged working date gives 1. A start move lets successors of
			// every link type follow; a finish move only types 0 and 1.
			if ("expectStart".equals(updateField)) {				 
				effectLinkType = "SF_SS_FF_FS";
				DurationDto durationMoveByExpectStart = this.updateTaskExpectByFieled(oldTaskDto.getExpectStart(), taskDto.getExpectStart(), null, calendarWeekList, "moveDuration",expWorkMap);
				durationMove = durationMoveByExpectStart.getDuration();
			} else if ("expectFinish".equals(updateField)) {
				effectLinkType = "FF_FS";
				DurationDto durationMoveByExpectFinish = this.updateTaskExpectByFieled(oldTaskDto.getExpectFinish(), taskDto.getExpectFinish(), null, calendarWeekList, "moveDuration",expWorkMap);
				durationMove = durationMoveByExpectFinish.getDuration();
			} else if("originalDuration".equals(updateField)){
				// For a duration edit the move is the plain difference new minus old, e.g. 5 − 3 =
				// 2, and effectLinkType stays empty, so successors match no branch of the
				// link-type switch and keep their dates while still being visited.
				durationMove = durationDto.getDuration().subtract(oldTaskDto.getOriginalDuration());
			}
			
			// The normalised dates are written into the allNode node and the method continues on
			// that node, so the checks see the edit in the context of the whole tree.
			taskDto = this.getTaskInTree(allNode, taskDto, true);//改变先前节点日期，其他值在树外
			//一:遍历前置，检查是否可以移动
			if (!this.canChangeDateByPredecessorLinkType(taskDto, allNode, calendarWeekList, expWorkMap)) {
				canModify = false;
			}
			//二:遍历后置节点，检查是否可以移动
			if (canModify && taskDto.getPostLinks().size() > 0) {
				if (!this.canChangePostTaskDateByLinkType(taskDto, allNode, calendarWeekList, expWorkMap, durationMove, effectLinkType)) {
					canModify = false;
				}
			}
			//三:父节点，包括父节点以外的遍历影响。
			if (canModify && !this.canChangeFatherDate(taskDto, allNode, calendarWeekList, expWorkMap)) {
				canModify = false;
			}
			//四：以上条件都成功，则日期修改为移动日期
			if (canModify) {
				// Applied phase: oldTaskDto takes the new values and is swapped for its
				// allNodeCopy node, so the successor and parent updates below start from the copy,
				// which the checks never touched.
				oldTaskDto.setExpectFinish(taskDto.getExpectFinish());
				oldTaskDto.setExpectStart(taskDto.getExpectStart());
				oldTaskDto.setOriginalDuration(taskDto.getOriginalDuration());
				oldTaskDto.setuID(taskDto.getuID());
				oldTaskDto = this.getTaskInTree(allNodeCopy, oldTaskDto, true);
				
				this.dealUpdateDatabaseMap(updateDatabaseMap,oldTaskDto);
				if (taskDto.getPostLinks().size() > 0) {
					this.changePostTaskDateByLinkType(oldTaskDto, allNodeCopy, calendarWeekList, expWorkMap, updateDatabaseMap, durationMove, effectLinkType,"");
				}
				if (taskDto.getChildren() != null && taskDto.getChildren().size() > 0) {
					//判断子节点影响几天
					String childrenEffectType = "S";
					for (LinkDto pre : taskDto.getPredecessorLinks()) {
						if (pre.getPreTaskType() == 0 || pre.getPreTaskType() == 2) {
							childrenEffectType = "F";
						} 
					}
					this.changeChildDateByLink(allNode, taskDto, durationMove, calendarWeekList, expWorkMap, updateDatabaseMap, "SF_SS_FF_FS", childrenEffectType);
				}
				// Parents are recomputed last, after successors and children have moved.
				this.changeFatherDate(oldTaskDto, allNodeCopy, updateDatabaseMap, calendarWeekList, expWorkMap);
			}
			//修改日期 changeDateByLink版本
		}else if("changeDateByLink".equals(function)){
			// max_Start and max_End track the latest date demanded by start-binding links (types 1
			// and 3) and finish-binding links (types 0 and 2). These branches read the predecessor
			// dates stored on each LinkDto, not the tree node's dates.
			Date max_Start = null;
			Date max_End = null;
			for (LinkDto pre : taskDto.getPredecessorLinks()) {
				if (pre.getPreTaskType() == 1) {
					DurationDto durationMoveTempFS;
					// Type 1 anchors on the predecessor's finish: with lag 0 the start is the next
					// working day (a count of 2 with the finish day as the first), or the finish
					// day itself for ganttType "2". E.g. predecessor finishing Wed, lag 0: start
					// Thu, or Wed for ganttType "2".
					if ("2".equals(taskDto.getGanttType())) {
						durationMoveTempFS = this.updateTaskExpectByFieled(pre.getExpectFinish(), null, new BigDecimal(pre.getLinkLag() + 1), calendarWeekList, "expectStart",expWorkMap);
					} else {
						durationMoveTempFS = this.updateTaskExpectByFieled(pre.getExpectFinish(), null, new BigDecimal(2 + pre.getLinkLag()), calendarWeekList, "expectStart",expWorkMap);
					}
					if (max_Start == null) {
						max_Start = durationMoveTempFS.getFinistDate();
					} else {
						if (max_Start.compareTo(durationMoveTempFS.getFinistDate()) < 0){
							max_Start = durationMoveTempFS.getFinistDate();
						}
					}

					// With lag 0 a link only pushes the start later; with a non-zero lag the start
					// is set to the running maximum even when that is earlier than the current
					// start.
					if (max_Start != null) {
						if (pre.getLinkLag() == 0) {
							if (max_Start.compareTo(taskDto.getExpectStart()) > 0) {
								taskDto.setExpectStart(max_Start);
							}	
						} else {
							taskDto.setExpectStart(max_Start);
						}
					}
				} else if (pre.getPreTaskType() == 3) {
					// Type 3 anchors on the predecessor's start counted with lag+1, so lag 0 means
					// the same working day as that start.
					DurationDto durationMoveTempFS = this.updateTaskExpectByFieled(pre.getExpectStart(), null, new BigDecimal(pre.getLinkLag() + 1), calendarWeekList, "expectStart",expWorkMap);
					if (max_Start == null) {
						max_Start = durationMoveTempFS.getFinistDate();
					} else {
						if (max_Start.compareTo(durationMoveTempFS.getFinistDate()) < 0){
							max_Start = durationMoveTempFS.getFinistDate();
						}
					}

					if (max_Start!= null) {
						if (pre.getLinkLag() == 0) {
							if (max_Start.compareTo(taskDto.getExpectStart()) > 0) {
								taskDto.setExpectStart(max_Start);
							}	
						} else {
							taskDto.setExpectStart(max_Start);
						}
					}
				} else if (pre.getPreTaskType() == 0) {
					// Type 0 binds the finish to the predecessor's finish, and type 2 binds it to
					// the predecessor's start, both counted with lag+1 and the same lag 0 rule.
					DurationDto durationMoveTempFS = this.updateTaskExpectByFieled(pre.getExpectFinish(), null, new BigDecimal(pre.getLinkLag() + 1), calendarWeekList, "expectStart",expWorkMap);
					if (max_End == null) {
						max_End = durationMoveTempFS.getFinistDate();
					} else {
						if (max_End.compareTo(durationMoveTempFS.getFinistDate()) < 0){
							max_End = durationMoveTempFS.getFinistDate();
						}
					}

					if (max_End != null) {
						if (pre.getLinkLag() == 0) {
							if (max_End.compareTo(taskDto.getExpectFinish()) > 0) {
								taskDto.setExpectFinish(max_End);
							}	
						} else {
							taskDto.setExpectFinish(max_End);
						}
					}
				} else if (pre.getPreTaskType() == 2) {
					DurationDto durationMoveTempFS = this.updateTaskExpectByFieled(pre.getExpectStart(), null, new BigDecimal(pre.getLinkLag() + 1), calendarWeekList, "expectStart",expWorkMap);
					if (max_End == null) {
						max_End = durationMoveTempFS.getFinistDate();
					} else {
						if (max_End.compareTo(durationMoveTempFS.getFinistDate()) < 0){
							max_End = durationMoveTempFS.getFinistDate();
						}
					}

					if (max_End != null) {
						if (pre.getLinkLag() == 0) {
							if (max_End.compareTo(taskDto.getExpectFinish()) > 0) {
								taskDto.setExpectFinish(max_End);
							}	
						} else {
							taskDto.setExpectFinish(max_End);
						}
					}
				}
			}
			// Each changed side goes through the field-edit path. The start pass overwrites
			// oldTaskDto on success, so the finish pass measures its move from the dates the start
			// pass produced; the finish pass still runs when the start pass was rejected.
			if (max_Start != null) {
				if (!allModifyFunction("changeDateByDatafield", allNode, allNodeCopy, "expectStart", taskDto, calendarWeekList, expWorkMap, updateDatabaseMap, oldTaskDto)) {
					canModify = false;
				}
			}
			if (max_End != null) {
				if (!allModifyFunction("changeDateByDatafield", allNode, allNodeCopy, "expectFinish", taskDto, calendarWeekList, expWorkMap, updateDatabaseMap, oldTaskDto)) {
					canModify = false;
				}
			}
		}
		//修改前置 changeLinkByWindow版本，按前置关系计算最大日期
		else if("changeLinkByWindow".equals(function)){
			// Same anchors as changeDateByLink, except each matching link sets the date to the
			// running maximum without the lag 0 guard, so the result is the latest demanded date
			// even if that is earlier than the task's current one.
			Date max_Start = null;
			Date max_End = null;
			
			for (LinkDto pre : taskDto.getPredecessorLinks()) {
				//判断前置任务之间间隔天数，计算最大时间。
				if (pre.getPreTaskType() == 1) {
					DurationDto durationMoveTempFS;
					if ("2".equals(taskDto.getGanttType())) {
						durationMoveTempFS = this.updateTaskExpectByFieled(pre.getExpectFinish(), null, new BigDecimal(pre.getLinkLag() + 1), calendarWeekList, "expectStart",expWorkMap);
					} else {
						durationMoveTempFS = this.updateTaskExpectByFieled(pre.getExpectFinish(), null, new BigDecimal(2 + pre.getLinkLag()), calendarWeekList, "expectStart",expWorkMap);
					}
					if (max_Start == null) {
						max_Start = durationMoveTempFS.getFinistDate();
					} else {
						if (max_Start.compareTo(durationMoveTempFS.getFinistDate()) < 0){
							max_Start = durationMoveTempFS.getFinistDate();
						}
					}

					if (max_Start != null) {
						taskDto.setExpectStart(max_Start);
					}
				} else if (pre.getPreTaskType() == 3) {
					DurationDto durationMoveTempFS = this.updateTaskExpectByFieled(pre.getExpectStart(), null, new BigDecimal(pre.getLinkLag() + 1), calendarWeekList, "expectStart",expWorkMap);
					if (max_Start == null) {
						max_Start = durationMoveTempFS.getFinistDate();
					} else {
						if (max_Start.compareTo(durationMoveTempFS.getFinistDate()) < 0){
							max_Start = durationMoveTempFS.getFinistDate();
						}
					}

					if (max_Start!= null) {
						taskDto.setExpectStart(max_Start);
					}
				} else if (pre.getPreTaskType() == 0) {
					DurationDto durationMoveTempFS = this.updateTaskExpectByFieled(pre.getExpectFinish(), null, new BigDecimal(pre.getLinkLag() + 1), calendarWeekList, "expectStart",expWorkMap);
					if (max_End == null) {					
						max_End = durationMoveTempFS.getFinistDate();					
					} else {
						if (max_End.compareTo(durationMoveTempFS.getFinistDate()) < 0){
							max_End = durationMoveTempFS.getFinistDate();
						}
					}
					if (max_End != null) {
						taskDto.setExpectFinish(max_End);
					}
				} else if (pre.getPreTaskType() == 2) {
					DurationDto durationMoveTempFS = this.updateTaskExpectByFieled(pre.getExpectStart(), null, new BigDecimal(pre.getLinkLag() + 1), calendarWeekList, "expectStart",expWorkMap);
					if (max_End == null) {
						max_End = durationMoveTempFS.getFinistDate();
					} else {
						if (max_End.compareTo(durationMoveTempFS.getFinistDate()) < 0){
							max_End = durationMoveTempFS.getFinistDate();
						}
					}

					if (max_End != null) {
						taskDto.setExpectFinish(max_End);
					}
				}
			}
			// Only sides that differ from oldTaskDto are applied, and oldTaskDto's start and
			// finish must be non-null for the comparison.
			if (oldTaskDto.getExpectStart().compareTo(taskDto.getExpectStart()) != 0) {
				if (!this.allModifyFunction("changeDateByDatafield", allNode, allNodeCopy, "expectStart", taskDto, calendarWeekList, expWorkMap, updateDatabaseMap, oldTaskDto)) {
					canModify = false;
				}
			}
			if (oldTaskDto.getExpectFinish().compareTo(taskDto.getExpectFinish()) != 0) {
				if (!this.allModifyFunction("changeDateByDatafield", allNode, allNodeCopy, "expectFinish", taskDto, calendarWeekList, expWorkMap, updateDatabaseMap, oldTaskDto)) {
					canModify = false;
				}
			}
			//end 前置计算 最大值 遍历
		}
		
		return canModify;
	}
	
	/**
	 * 检查任务日期是否满足前置关系的约束
	 * @param taskDto
	 * @param allNode
	 * @param calendarWeekList
	 * @param expWorkMap
	 * @return
	*/
	public boolean canChangeDateByPredecessorLinkType(TaskDto taskDto,List<TaskDto> allNode,List<CalendarWeekDto>  calendarWeekList, HashMap<Date, Float> expWorkMap ) {
		// Predecessors are looked up in allNode, so the check uses their current, possibly already
		// shifted dates rather than the dates stored on the link. Lag 0 requires the task date to
		// be no earlier than the anchor; a non-zero lag requires exact equality. E.g. type 3,
		// predecessor starting Mon, lag 1: the anchor is Tue and only a start of exactly Tue
		// passes.
		TaskDto preTask = null;
		for (LinkDto pre : taskDto.getPredecessorLinks()) {
			preTask = new TaskDto();
			preTask.setuID(pre.getPreTaksId());
			// Every predecessor id must be present in allNode; an absent one gives null and the
			// date read below throws.
			preTask = this.getTaskInTree(allNode, preTask, false);
			if (pre.getPreTaskType() == 1) {
				DurationDto durationMoveTempFS;
				// For type 1 links ganttType "2" anchors one day earlier than other types,
				// matching the offsets used when scheduling.
				if ("2".equals(taskDto.getGanttType())) {
					durationMoveTempFS = this.updateTaskExpectByFieled(preTask.getExpectFinish(), null, new BigDecimal(pre.getLinkLag() + 1), calendarWeekList, "expectStart",expWorkMap);
				} else {
					durationMoveTempFS = this.updateTaskExpectByFieled(preTask.getExpectFinish(), null, new BigDecimal(2 + pre.getLinkLag()), calendarWeekList, "expectStart",expWorkMap);
				}
				if (pre.getLinkLag() == 0) {
					if (durationMoveTempFS.getFinistDate().compareTo(taskDto.getExpectStart()) > 0) {
						return false;	
					}
				} else {
					if (durationMoveTempFS.getFinistDate().compareTo(taskDto.getExpectStart()) != 0) {
						return false;
					}
				}
			} else if (pre.getPreTaskType() == 3) {
				DurationDto durationMoveTempFS = this.updateTaskExpectByFieled(preTask.getExpectStart(), null, new BigDecimal(pre.getLinkLag() + 1), calendarWeekList, "expectStart",expWorkMap);
				if (pre.getLinkLag() == 0) {
					if (durationMoveTempFS.getFinistDate().compareTo(taskDto.getExpectStart()) > 0) {
						return false;
					}	
				} else {
					if (durationMoveTempFS.getFinistDate().compareTo(taskDto.getExpectStart()) != 0) {
						return false;
					}
				}
			} else if (pre.getPreTaskType() == 0) {
				DurationDto durationMoveTempFS = this.updateTaskExpectByFieled(preTask.getExpectFinish(), null, new BigDecimal(pre.getLinkLag() + 1), calendarWeekList, "expectStart",expWorkMap);
				if (pre.getLinkLag() == 0) {
					if (durationMoveTempFS.getFinistDate().compareTo(taskDto.getExpectFinish()) > 0) {
						return false;
					}	
				} else {
					if (durationMoveTempFS.getFinistDate().compareTo(taskDto.getExpectFinish()) != 0) {
						return false;
					}
				}
			} else if (pre.getPreTaskType() == 2) {
				DurationDto durationMoveTempFS = this.updateTaskExpectByFieled(preTask.getExpectStart(), null, new BigDecimal(pre.getLinkLag() + 1), calendarWeekList, "expectStart",expWorkMap);
				if (pre.getLinkLag() == 0) {
					if (durationMoveTempFS.getFinistDate().compareTo(taskDto.getExpectFinish()) > 0) {
						return false;
					}	
				} else {
					if (durationMoveTempFS.getFinistDate().compareTo(taskDto.getExpectFinish()) != 0) {
						return false;
					}
				}
			}	
		}
		return true;
	}
	
	/**
	 * 移动任务后修改树的时间 
	 * @param allNode
	 * @param currentTask
	 * @param updateDatabaseMap
	 * @param calendarWeekList
	 * @param expWorkMap
	 */
	public void changeTreeDate(List<TaskDto> allNode,TaskDto currentTask, Map<String, TaskDto> updateDatabaseMap,List<CalendarWeekDto>  calendarWeekList, HashMap<Date, Float> expWorkMap){
		// Finds currentTask's node by uID and recomputes its ancestors from there; the node's own
		// dates are left as they are.
		TaskDto taskInTree = this.getTaskInTree(allNode, currentTask,false);
		this.changeFatherDate(taskInTree,allNode,updateDatabaseMap,calendarWeekList,expWorkMap);
	}
	
	/**
	 * 取全部节点
	 *@param task
	 *@param allNode
	 * 
	 */
	public void getAllNode(TaskDto task,List<TaskDto> allNode){
		// Pre-order, depth-first append of every descendant after whatever the list already holds;
		// callers add the root first so it sits at index 0. Each child's children list must be
		// non-null because size() is called on it directly.
		for (TaskDto temp : task.getChildren()) {
			allNode.add(temp);
			if (temp.getChildren().size() > 0) {
				this.getAllNode(temp,allNode);
			}
		}
	}

	/**
	 * 按连接类型改变后续节点的日期
	 */
	public void changePostTaskDateByLinkType(TaskDto taskInTree,
			List<TaskDto> allNode, List<CalendarWeekDto> calendarWeekList,
			HashMap<Date, Float> expWorkMap,
			Map<String, TaskDto> updateDatabaseMap, BigDecimal moveDuration,
			String effectLinkType,String childrenEffectType) {
		// For each successor link, moves the successor by moveDuration using the dates and
		// duration stored on the link, records it, then recurses into its successors, shifts its
		// children and recomputes its parents. After any move the effect widens to "SF_SS_FF_FS"
		// for the next level. Recursion keeps no visited set, so it ends only when successor links
		// form no cycle.
		TaskDto newCurrentTask = new TaskDto();
		String baseEffectLinkType = effectLinkType;
		for (LinkDto post : taskInTree.getPostLinks()) {
			// effectLinkType is reset per link so one successor's widening does not leak to its
			// siblings; childrenEffectType is not reset and carries over from the previous link
			// when a link matches no branch.
			effectLinkType = baseEffectLinkType;
			newCurrentTask = new TaskDto();
			newCurrentTask.setuID(post.getPostTaskId());
			newCurrentTask = this.getTaskInTree(allNode, newCurrentTask, false);
			if ("SF_SS_FF_FS".equals(effectLinkType)) {		
				if (post.getPreTaskType() == 0) {
					childrenEffectType = "F";
					// Finish-bound types (0 and 2): the new finish is the link's finish shifted by
					// moveDuration, then the start is derived backward from the link's duration.
					// E.g. finish Wed, moveDuration 3, duration 2 on a Mon–Fri week: finish Fri,
					// start Thu.
					DurationDto durationDto_1 = this.updateTaskExpectByFieled(post.getExpectFinish(), null, moveDuration, calendarWeekList, "newDate",expWorkMap);
					newCurrentTask.setExpectFinish(durationDto_1.getFinistDate());
					DurationDto durationDto_2 = this.updateTaskExpectByFieled(null, newCurrentTask.getExpectFinish(), post.getOriginalDuration(), calendarWeekList, "expectFinish",expWorkMap);
					newCurrentTask.setExpectStart(durationDto_2.getStartDate());
					effectLinkType = "SF_SS_FF_FS";
				}else if (post.getPreTaskType() == 1){
					childrenEffectType = "S";
					// Start-bound types (1 and 3): the start is shifted and the finish derived
					// forward from it with the link's duration.
					DurationDto durationDto_1 = this.updateTaskExpectByFieled(post.getExpectStart(), null, moveDuration, calendarWeekList, "newDate",expWorkMap);
					newCurrentTask.setExpectStart(durationDto_1.getFinistDate());
					DurationDto durationDto_2 = this.updateTaskExpectByFieled(newCurrentTask.getExpectStart(), null, post.getOriginalDuration(), calendarWeekList, "expectStart",expWorkMap);
					newCurrentTask.setExpectFinish(durationDto_2.getFinistDate());
					effectLinkType = "SF_SS_FF_FS";
				}else if (post.getPreTaskType() == 2){
					childrenEffectType = "F";
					DurationDto durationDto_1 = this.updateTaskExpectByFieled(post.getExpectFinish(), null, moveDuration, calendarWeekList, "newDate",expWorkMap);
					newCurrentTask.setExpectFinish(durationDto_1.getFinistDate());
					DurationDto durationDto_2 = this.updateTaskExpectByFieled(null, newCurrentTask.getExpectFinish(), post.getOriginalDuration(), calendarWeekList, "expectFinish",expWorkMap);
					newCurrentTask.setExpectStart(durationDto_2.getStartDate());
					effectLinkType = "SF_SS_FF_FS";
				}else if (post.getPreTaskType() == 3){
					childrenEffectType = "S";
					DurationDto durationDto_1 = this.updateTaskExpectByFieled(post.getExpectStart(), null, moveDuration, calendarWeekList, "newDate",expWorkMap);
					newCurrentTask.setExpectStart(durationDto_1.getFinistDate());
					DurationDto durationDto_2 = this.updateTaskExpectByFieled(newCurrentTask.getExpectStart(), null, post.getOriginalDuration(), calendarWeekList, "expectStart",expWorkMap);
					newCurrentTask.setExpectFinish(durationDto_2.getFinistDate());
					effectLinkType = "SF_SS_FF_FS";
				}
			}else if ("FF_FS".equals(effectLinkType)){
				// Under "FF_FS", set when only a finish moved, just link types 0 and 1 move the
				// successor; types 2 and 3 leave it as it is.
				if (post.getPreTaskType() == 0) {
					childrenEffectType = "F";
					DurationDto durationDto_1 = this.updateTaskExpectByFieled(post.getExpectFinish(), null, moveDuration, calendarWeekList, "newDate",expWorkMap);
					newCurrentTask.setExpectFinish(durationDto_1.getFinistDate());
					DurationDto durationDto_2 = this.updateTaskExpectByFieled(null, newCurrentTask.getExpectFinish(), post.getOriginalDuration(), calendarWeekList, "expectFinish",expWorkMap);
					newCurrentTask.setExpectStart(durationDto_2.getStartDate());
					effectLinkType = "SF_SS_FF_FS";
				}else if (post.getPreTaskType() == 1){
					childrenEffectType = "S";
					DurationDto durationDto_1 = this.updateTaskExpectByFieled(post.getExpectStart(), null, moveDuration, calendarWeekList, "newDate",expWorkMap);
					newCurrentTask.setExpectStart(durationDto_1.getFinistDate());
					DurationDto durationDto_2 = this.updateTaskExpectByFieled(newCurrentTask.getExpectStart(), null, post.getOriginalDuration(), calendarWeekList, "expectStart",expWorkMap);
					newCurrentTask.setExpectFinish(durationDto_2.getFinistDate());
					effectLinkType = "SF_SS_FF_FS";
				}
			}
			
			// newCurrentTask already is the tree's node, so this lookup writes its own values back
			// onto it and returns the same object.
			newCurrentTask = this.getTaskInTree(allNode, newCurrentTask, true);
			this.dealUpdateDatabaseMap(updateDatabaseMap,newCurrentTask);
			if (newCurrentTask.getPostLinks().size() > 0) {
				this.changePostTaskDateByLinkType(newCurrentTask, allNode, calendarWeekList, expWorkMap, updateDatabaseMap, moveDuration,effectLinkType,childrenEffectType);
			}
			
			if (newCurrentTask.getChildren() != null && newCurrentTask.getChildren().size() > 0) {
				this.changeChildDateByLink(allNode, newCurrentTask, moveDuration, calendarWeekList, expWorkMap, updateDatabaseMap, effectLinkType, childrenEffectType);
			}
						
			// Each successor's parents are recomputed after its successors and children, which can
			// push further tasks in turn.
			changeFatherDate(newCurrentTask, allNode, updateDatabaseMap, calendarWeekList,expWorkMap);
		}		
	}

	/**
	 * 检查连次后续节点的日期能否随之改变
	 *@param taskInTree
	 *@param allNode
	 *@param calendarWeekList
	 *@param expWorkMap
	 *@param moveDuration
	 *@param effectLinkType
	 * 
	 */
	public boolean  canChangePostTaskDateByLinkType(TaskDto taskInTree,
			List<TaskDto> allNode, List<CalendarWeekDto> calendarWeekList,
			HashMap<Date, Float> expWorkMap,
			BigDecimal moveDuration, 
			String effectLinkType) {
		// Check counterpart of changePostTaskDateByLinkType: makes the same shifts on allNode,
		// then requires each moved successor to satisfy its predecessors, its successors, its
		// children and its recomputed parents, returning false at the first violation.
		// childrenEffectType starts empty, so children reached through no matching branch are
		// checked without being shifted.
		TaskDto newCurrentTask = new TaskDto();
		String childrenEffectType = "";
		String baseEffectLinkType = effectLinkType;
		for (LinkDto post : taskInTree.getPostLinks()) {
			effectLinkType = baseEffectLinkType;
			newCurrentTask = new TaskDto();
			newCurrentTask.setuID(post.getPostTaskId());
			newCurrentTask = this.getTaskInTree(allNode, newCurrentTask, false);
			if ("SF_SS_FF_FS".equals(effectLinkType)) {		
				if (post.getPreTaskType() == 0) {
					childrenEffectType = "F";
					DurationDto durationDto_1 = this.updateTaskExpectByFieled(post.getExpectFinish(), null, moveDuration, calendarWeekList, "newDate",expWorkMap);
					newCurrentTask.setExpectFinish(durationDto_1.getFinistDate());
					DurationDto durationDto_2 = this.updateTaskExpectByFieled(null, newCurrentTask.getExpectFinish(), post.getOriginalDuration(), calendarWeekList, "expectFinish",expWorkMap);
					newCurrentTask.setExpectStart(durationDto_2.getStartDate());
					effectLinkType = "SF_SS_FF_FS";
				}else if (post.getPreTaskType() == 1){
					childrenEffectType = "S";
					DurationDto durationDto_1 = this.updateTaskExpectByFieled(post.getExpectStart(), null, moveDuration, calendarWeekList, "newDate",expWorkMap);
					newCurrentTask.setExpectStart(durationDto_1.getFinistDate());
					DurationDto durationDto_2 = this.updateTaskExpectByFieled(newCurrentTask.getExpectStart(), null, post.getOriginalDuration(), calendarWeekList, "expectStart",expWorkMap);
					newCurrentTask.setExpectFinish(durationDto_2.getFinistDate());
					effectLinkType = "SF_SS_FF_FS";
				}else if (post.getPreTaskType() == 2){
					childrenEffectType = "F";
					DurationDto durationDto_1 = this.updateTaskExpectByFieled(post.getExpectFinish(), null, moveDuration, calendarWeekList, "newDate",expWorkMap);
					newCurrentTask.setExpectFinish(durationDto_1.getFinistDate());
					DurationDto durationDto_2 = this.updateTaskExpectByFieled(null, newCurrentTask.getExpectFinish(), post.getOriginalDuration(), calendarWeekList, "expectFinish",expWorkMap);
					newCurrentTask.setExpectStart(durationDto_2.getStartDate());
					effectLinkType = "SF_SS_FF_FS";
				}else if (post.getPreTaskType() == 3){
					childrenEffectType = "S";
					DurationDto durationDto_1 = this.updateTaskExpectByFieled(post.getExpectStart(), null, moveDuration, calendarWeekList, "newDate",expWorkMap);
					newCurrentTask.setExpectStart(durationDto_1.getFinistDate());
					DurationDto durationDto_2 = this.updateTaskExpectByFieled(newCurrentTask.getExpectStart(), null, post.getOriginalDuration(), calendarWeekList, "expectStart",expWorkMap);
					newCurrentTask.setExpectFinish(durationDto_2.getFinistDate());
					effectLinkType = "SF_SS_FF_FS";
				}
			}else if ("FF_FS".equals(effectLinkType)){
				if (post.getPreTaskType() == 0) {
					childrenEffectType = "F";
					DurationDto durationDto_1 = this.updateTaskExpectByFieled(post.getExpectFinish(), null, moveDuration, calendarWeekList, "newDate",expWorkMap);
					newCurrentTask.setExpectFinish(durationDto_1.getFinistDate());
					DurationDto durationDto_2 = this.updateTaskExpectByFieled(null, newCurrentTask.getExpectFinish(), post.getOriginalDuration(), calendarWeekList, "expectFinish",expWorkMap);
					newCurrentTask.setExpectStart(durationDto_2.getStartDate());
					effectLinkType = "SF_SS_FF_FS";
				}else if (post.getPreTaskType() == 1){
					childrenEffectType = "S";
					DurationDto durationDto_1 = this.updateTaskExpectByFieled(post.getExpectStart(), null, moveDuration, calendarWeekList, "newDate",expWorkMap);
					newCurrentTask.setExpectStart(durationDto_1.getFinistDate());
					DurationDto durationDto_2 = this.updateTaskExpectByFieled(newCurrentTask.getExpectStart(), null, post.getOriginalDuration(), calendarWeekList, "expectStart",expWorkMap);
					newCurrentTask.setExpectFinish(durationDto_2.getFinistDate());
					effectLinkType = "SF_SS_FF_FS";
				}
			}
			
			newCurrentTask = this.getTaskInTree(allNode, newCurrentTask, true);
			// The successor is checked against all its predecessors as they now stand in allNode,
			// including tasks already shifted earlier in the same check.
			if (!this.canChangeDateByPredecessorLinkType(newCurrentTask, allNode, calendarWeekList, expWorkMap)) {	
				return false;
			}
			
			if (newCurrentTask.getPostLinks().size() > 0) {
				if (!this.canChangePostTaskDateByLinkType(newCurrentTask, allNode, calendarWeekList, expWorkMap, moveDuration,effectLinkType)) {
					return false;
				}
			}
			
			if (newCurrentTask.getChildren() != null && newCurrentTask.getChildren().size() > 0) {
				if (!this.canChangeChildDateByLink(allNode, newCurrentTask, moveDuration, calendarWeekList, expWorkMap, effectLinkType, childrenEffectType)) {
					return false;
				}
			}
			
			if (!this.canChangeFatherDate(newCurrentTask, allNode, calendarWeekList, expWorkMap)) { 
				return false;
			}
		}
		return true;
		
	}

	/**
	 * 取树中节点对象
	 *@param allNode
	 *@param currentTask
	 *@param flag 为true时把currentTask的日期和工期写入树中节点
	 *@return
	 * 
	 */
	public TaskDto getTaskInTree(List<TaskDto> allNode,TaskDto currentTask,boolean flag){
		// Linear search by uID equality; returns null when absent. With flag true only start,
		// finish and duration are copied, and the node is returned rather than currentTask, so
		// callers that reassign their variable continue on the tree's own object.
		for (TaskDto node : allNode) {
			if (node.getuID().equals(currentTask.getuID())) {
				if (flag) {
					node.setExpectStart(currentTask.getExpectStart());
					node.setExpectFinish(currentTask.getExpectFinish());
					node.setOriginalDuration(currentTask.getOriginalDuration());
				}
				return node;
			}
		}
		return null;
	}

	/**
	 * 改变父节点开始，结束日期以及间隔
	 *@param task
	 *@param allNode
	 * 
	 */
	public void changeFatherDate(TaskDto task,List<TaskDto> allNode,Map<String, TaskDto> updateDatabaseMap,List<CalendarWeekDto>  calendarWeekList, HashMap<Date, Float> exceptWorkMap){
		String effectLinkType = "";
		DurationDto durationDto = null;
		// Acts only on task's parent: its span becomes earliest child start to latest child
		// finish. E.g. children Mon–Wed and Tue–Fri on a Mon–Fri week give Mon–Fri with duration
		// 5, as the count includes both ends. The project root is the parent of top-level tasks,
		// so it too is recomputed and can enter updateDatabaseMap under the project id.
		if (task != null && task.getParentTask() != null) {
			task = task.getParentTask();
			if (task.getChildren() != null && task.getChildren().size() > 0) {
				Date minDate = null,maxDate = null;
				for (TaskDto taskChild : task.getChildren()) {	
					if (minDate == null) {
						minDate = taskChild.getExpectStart();
						maxDate = taskChild.getExpectFinish();
					} else {
						if (minDate.compareTo(taskChild.getExpectStart()) > 0) {
							minDate = taskChild.getExpectStart();
						}
						if (maxDate.compareTo(taskChild.getExpectFinish()) < 0) {
							maxDate = taskChild.getExpectFinish();
						}
					}
				}
				
				if (task.getExpectStart().compareTo(minDate) != 0 || task.getExpectFinish().compareTo(maxDate) != 0) {
					// A moved start drives successors with "SF_SS_FF_FS" and the start shift;
					// otherwise only the finish moved, giving "FF_FS" and the finish shift. When
					// both moved, only the start shift is passed on.
					boolean startMoved = task.getExpectStart().compareTo(minDate) != 0;
					effectLinkType = startMoved ? "SF_SS_FF_FS" : "FF_FS";
					DurationDto moveDto = this.updateTaskExpectByFieled(startMoved ? task.getExpectStart() : task.getExpectFinish(), startMoved ? minDate : maxDate, null, calendarWeekList, "moveDuration",exceptWorkMap);
					durationDto = this.updateTaskExpectByFieled(minDate,maxDate, null, calendarWeekList, "moveDuration",exceptWorkMap);//取时间
					task.setExpectStart(minDate);
					task.setExpectFinish(maxDate);
					task.setOriginalDuration(durationDto.getDuration());
					task = this.getTaskInTree(allNode, task, true);
					if (task != null) {
						this.dealUpdateDatabaseMap(updateDatabaseMap,task);
					}
					
					// Grandparents are settled before this parent's successors are pushed, and
					// each pushed successor recomputes its own parents in turn.
					this.changeFatherDate(task,allNode,updateDatabaseMap,calendarWeekList,exceptWorkMap);
					if (task.getPostLinks().size() > 0) {
						this.changePostTaskDateByLinkType(task, allNode, calendarWeekList, exceptWorkMap, updateDatabaseMap, moveDto.getDuration(), effectLinkType,"S");
					}		
				}
			} else {
				//父节点已无子节点时，类型0改为4
				if (task.getGanttType() != null && "0".equals(task.getGanttType())) {
					task.setGanttType("4");
				}
			}	
		}
	}
	
	/**
	 * Check counterpart of changeFatherDate: recomputes the parent span in allNode, then checks
	 * the parent against its predecessors, pushes its successors through the check, and repeats
	 * one level up. A parent without children passes unchanged here.
	 */
	public boolean canChangeFatherDate(TaskDto task,List<TaskDto> allNode,List<CalendarWeekDto>  calendarWeekList, HashMap<Date, Float> expWorkMap){
		String effectLinkType = "";
		DurationDto durationDto = null;
		if (task != null && task.getParentTask() != null) {
			task = task.getParentTask();
			if (task.getChildren() != null && task.getChildren().size() > 0) {
				Date minDate = null,maxDate = null;
				for (TaskDto taskChild : task.getChildren()) {	
					if (minDate == null) {
						minDate = taskChild.getExpectStart();
						maxDate = taskChild.getExpectFinish();
					} else {
						if (minDate.compareTo(taskChild.getExpectStart()) > 0) {
							minDate = taskChild.getExpectStart();
						}
						if (maxDate.compareTo(taskChild.getExpectFinish()) < 0) {
							maxDate = taskChild.getExpectFinish();
						}
					}
				}
				
				if (task.getExpectStart().compareTo(minDate) != 0 || task.getExpectFinish().compareTo(maxDate) != 0) {
					boolean startMoved = task.getExpectStart().compareTo(minDate) != 0;
					effectLinkType = startMoved ? "SF_SS_FF_FS" : "FF_FS";
					DurationDto moveDto = this.updateTaskExpectByFieled(startMoved ? task.getExpectStart() : task.getExpectFinish(), startMoved ? minDate : maxDate, null, calendarWeekList, "moveDuration",expWorkMap);
					durationDto = this.updateTaskExpectByFieled(minDate,maxDate, null, calendarWeekList, "moveDuration",expWorkMap);//取时间
					task.setExpectStart(minDate);
					task.setExpectFinish(maxDate);
					task.setOriginalDuration(durationDto.getDuration());
					task = this.getTaskInTree(allNode, task, true);
					if (!this.canChangeDateByPredecessorLinkType(task, allNode, calendarWeekList, expWorkMap)) {
						return false;
					}
					
					if (task.getPostLinks().size() > 0) {
						if (!this.canChangePostTaskDateByLinkType(task, allNode, calendarWeekList, expWorkMap, moveDto.getDuration(), effectLinkType)) {
							return false;
						}
					}
					if (!this.canChangeFatherDate(task,allNode,calendarWeekList,expWorkMap)) {
						return false;
					}
				}
			}	
		}
		return true;
	}
	
	/**
	 * 修改单个数据
	 *@param currentTask
	 *@param field
	 *@param currentProject
	 *@param oldTask
	 *@param projectId
	 * 
	 */
	public TaskDto updateTaskByDatafield(TaskDto currentTask, String field, TaskDto currentProject,TaskDto oldTask,String projectId) {
		// Takes the tree from the caller as currentProject instead of reloading it. Only the three
		// date fields trigger scheduling; any other field writes nothing and returns currentTask
		// after the commit. Returns null when scheduling rejects the edit, before any commit, or
		// after a rollback when anything throws.
		Session session = null;
		Connection conn = null;
		try {
			session = this.openSession();
			conn = session.connection();

			
			List<CalendarWeekDto> calendarWeekList = mainDao.getCalendarWeekDtoList(projectId, conn);
			HashMap<Date, Float> expWorkMap = mainDao.getExceptMap(projectId, conn);		
			Map<String, TaskDto> updateDatabaseMap = new HashMap<String, TaskDto>();
			String taskId = null;			
			if ("originalDuration".equals(field) || "expectStart".equals(field) || "expectFinish".equals(field)) {
				List<TaskDto> allNode = new ArrayList<TaskDto>();
				allNode.add(currentProject);
				this.getAllNode(currentProject, allNode);
				List<TaskDto> allNodeCopy = (List<TaskDto>) ObjectDepthCopy.depthClone(allNode);
				if (this.allModifyFunction("changeDateByDatafield", allNode, allNodeCopy, field, currentTask, calendarWeekList, expWorkMap, updateDatabaseMap, oldTask)) {
					this.updateTaskForpostLink(updateDatabaseMap, conn,projectId);	
					// The edited field itself is written after the affected tasks, on the same
					// connection.
					mainDao.updateTaskByDatafield(currentTask, field, conn);
				} else {
					return null;
				}
			} 
			conn.commit();
		} catch (Exception e1) {
			try {
				conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			e1.printStackTrace();
			return null;
		} finally {
			closeSession(null, null, conn, session);
		}
		return currentTask;
	}
	
	/**
	 * 修改单个数据 
	 * @param param
	 * @return
	 */
	public JSONObject updateTaskByDatafield(JSONObject param){
		// Result flag stays false unless a date edit is scheduled and written; a non-date field
		// writes nothing and returns flag false without returnInfo. A rejected date edit sets
		// returnInfo and returns before commit.
		Session session = null;
		Connection conn = null;
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", false);
		try {
			String field = param.getString("field");
			String projectId = param.getString("projectId");
			TaskDto currentTask = JsonToObjectUtils.strToTreeTaskDto(param.getString("currentTask"));
			TaskDto oldTask = JsonToObjectUtils.strToTreeTaskDto(param.getString("oldTask"));
			TaskDto currentProject = JsonToObjectUtils.strToTreeTaskDto(param.getString("currentProject"));
			session = this.openSession();
			conn = session.connection();

			
			List<CalendarWeekDto> calendarWeekList = mainDao.getCalendarWeekDtoList(projectId, conn);
			HashMap<Date, Float> expWorkMap = mainDao.getExceptMap(projectId, conn);		
			Map<String, TaskDto> updateDatabaseMap = new HashMap<String, TaskDto>();
			String taskId = null;			
			if ("originalDuration".equals(field) || "expectStart".equals(field) || "expectFinish".equals(field)) {
				
				// The currentProject parsed from the request is replaced by a fresh plan tree from
				// the database before scheduling.
				currentProject = this.getProjectPlanGantt(projectId, conn);
				List<TaskDto> allNode = new ArrayList<TaskDto>();
				allNode.add(currentProject);
				this.getAllNode(currentProject, allNode);
				List<TaskDto> allNodeCopy = (List<TaskDto>) ObjectDepthCopy.depthClone(allNode);
				
				if (this.allModifyFunction("changeDateByDatafield", allNode, allNodeCopy, field, currentTask, calendarWeekList, expWorkMap, updateDatabaseMap, oldTask)) {
					this.updateTaskForpostLink(updateDatabaseMap, conn,projectId);	
					mainDao.updateTaskByDatafield(currentTask, field, conn);
					returnJson.put("flag", true);
				} else {
					returnJson.put("flag", false);
					returnJson.put("returnInfo", "该任务的前置任务中有不允许该移动操作的约束！");
					return returnJson;
				}
			} 
			conn.commit();
		} catch (Exception e1) {
			try {
				returnJson.put("flag", false);
				returnJson.put("returnInfo", "修改失败！");
				conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			e1.printStackTrace();
			return returnJson;
		} finally {
			closeSession(null, null, conn, session);
		}
		return returnJson;
	}
	/**
	 * 修改不需要改变日期的值
	 * @param param
	 * @return
	 */
	public JSONObject updateTaskByDatafieldNoRelation(JSONObject param) {
		// Writes name, task code or percent complete without touching dates. uID, name, taskCodeId
		// and an integer percentComplete must all be present even when only one field is edited,
		// because each is read unconditionally.
		Session session = null;
		Connection conn = null;
		TaskDto currentTask = new TaskDto();
		TaskCodeDto taskCode = new TaskCodeDto();
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String field = param.getString("field");
			String projectId = param.getString("projectId");
			String uID = param.getString("uID");
			
			String name = param.getString("name");
			String taskCodeId = param.getString("taskCodeId");
			int percentComplete = param.getInt("percentComplete");
			
			currentTask.setProjectId(projectId);
			currentTask.setuID(uID);
			currentTask.setName(name);
			taskCode.setTaskCodeId(taskCodeId);
			currentTask.setTaskCode(taskCode);
			currentTask.setPercentComplete(percentComplete);
			
			session = this.openSession();
			conn = session.connection();
			mainDao.updateTaskNoRelation(currentTask, conn,field);
			// The same DTO is then refilled by getTaskInfoByTaskIdAndField, and its name,
			// percentComplete and, for field taskCode, its task code are what the client gets
			// back.
			mainDao.getTaskInfoByTaskIdAndField(currentTask, conn,field);
			
			returnJson.put("name", currentTask.getName());
			returnJson.put("percentComplete", currentTask.getPercentComplete());
			
			if ("taskCode".equals(field)) {
				JSONObject taskCodeJson = new JSONObject();
				DTOSUtils.taskCodeDtoToJsonobject(currentTask.getTaskCode(), taskCodeJson);
				returnJson.put("taskCode", taskCodeJson);
			}
			
			conn.commit();
		} catch (Exception e1) {
			
			try {
				returnJson.put("flag", false);
				returnJson.put("returnInfo", "修改失败！");
				conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			e1.printStackTrace();
			return returnJson;
		} finally {
			closeSession(null, null, conn, session);
		}
		return returnJson;
	}

	
	
	public JSONArray getMilestoneInfo(JSONObject params) {
		return this.mainDao.getMilestoneInfo(params.getString("projectId"));
	}
	
	/**
	 * 处理前台传过来的字符。（处理id,parentID == null时，得到的null "null"）
	 * @param strs
	 * @return
	 */
	public String[] dealStrData(String[] strs){
		// Replaces the literal text "null" with a real null in place and returns the same array;
		// real nulls stay null. E.g. {"5", "null"} becomes {"5", null}.
		for (int i = 0; i < strs.length; i++) {
			if (strs[i] != null) {
				strs[i] = strs[i].equals("null") ? null : strs[i];
			}
		}
		return strs;
	}
	
	
	
	/**
	 * Moves a node in the outline. The four comma-separated strings are parallel arrays indexed
	 * alike, with entry 0 being the moved task. LEFT and RIGHT reparent and reschedule the task;
	 * every other non-empty direction just swaps the first two sequence values. Each of these ends
	 * with one DAO call carrying the arrays and the direction, then a commit.
	 */
	public Boolean updateNodeMoveByTaskId(JSONObject param) {
		Session session = null;
		Connection conn = null;
		try {
			String moveDirection = param.getString("moveDirection");
			String[] taskid = param.getString("taskidStr").split(",");
			String[] sequence = param.getString("sequenceStr").split(",");
			String[] parentId = this.dealStrData(param.getString("parentIdStr").split(","));
			String[] taskType = param.getString("taskTypeStr").split(",");
			TaskDto project = new TaskDto();
			project.setuID(param.getString("uID"));
			String projectId = param.getString("projectId");
			
			session = this.openSession();
			conn = session.connection();
			
			// The tree is loaded before autocommit is switched off; it is only read here, and
			// every write happens afterwards inside the transaction.
			project = this.getProjectPlanGantt(projectId, conn);
			
			//开启事务
			conn.setAutoCommit(false);
			
			//取日历Map
			List<CalendarWeekDto>  calendarWeekList = mainDao.getCalendarWeekDtoList(projectId, conn);
			
			//取有效日期map
			HashMap<Date, Float> expWorkMap = mainDao.getExceptMap(projectId, conn);
			
			Map<String, TaskDto> updateDatabaseMap = new HashMap<String, TaskDto>();
			List<TaskDto> allNodeOld = new ArrayList<TaskDto>();
			List<TaskDto> allNodeNew = new ArrayList<TaskDto>();
			allNodeOld.add(project);
			this.getAllNode(project, allNodeOld);
			
			// An empty direction returns false after the tree was loaded and before anything is
			// written.
			if (moveDirection == null || moveDirection.length() <= 0) {
				return false;
			}
			//向下移动			
			if ("DOWN".equals(moveDirection)) {
				// Swapping the first two sequence values exchanges the order of the two tasks;
				// sequenceStr needs at least two entries, or the index throws and false is
				// returned without a rollback call.
				String sequenceTemp = sequence[0];
				sequence[0] = sequence[1];
				sequence[1] = sequenceTemp;
			}else if ("LEFT".equals(moveDirection)) {
				//向左移动
				TaskDto taskChild = new TaskDto();
				TaskDto newParenttask = new TaskDto();
				taskChild.setuID(taskid[0]);
				newParenttask.setuID(parentId[0]);
				
				taskChild = this.getTaskInTree(allNodeOld, taskChild,false);
				newParenttask = this.getTaskInTree(allNodeOld, newParenttask,false);
				//删除节点并修改原父节点日期
				taskChild.getParentTask().getChildren().remove(taskChild);
				this.changeFatherDate(taskChild, allNodeOld, updateDatabaseMap, calendarWeekList, expWorkMap);
				if (newParenttask != null) {
					//新父节点加入被移动节点并修改其日期
					taskChild.setParentTask(newParenttask);
					newParenttask.getChildren().add(taskChild);
					this.changeFatherDate(taskChild, allNodeOld, updateDatabaseMap, calendarWeekList, expWorkMap);
				} else {
					taskChild.setParentId(null);
				}
				this.updateTaskForpostLink(updateDatabaseMap, conn,projectId);
			}else if ("RIGHT".equals(moveDirection)) {
				//向右移动
				TaskDto taskChild = new TaskDto();
				TaskDto taskNewParent = new TaskDto();
				taskChild.setuID(taskid[0]);
				taskNewParent.setuID(parentId[0]);

				taskChild = this.getTaskInTree(allNodeOld, taskChild,false);
				
				// Links of the task and its whole subtree are handed to deleteLinkByMove before
				// the tree is reloaded on the same connection, so the reload reflects that change.
				List<String> deleteLinkId = new ArrayList<String>();
				deleteLinkId.add(taskChild.getuID());
				
				this.getAllChildrenIdList(taskChild, deleteLinkId);

				//删除关联关系
				mainDao.deleteLinkByMove(deleteLinkId, conn);
				
				//重新加载节点树
				TaskDto pro_task = this.getProjectPlanGantt(projectId, conn);
				allNodeNew.add(pro_task);
				this.getAllNode(pro_task, allNodeNew);
				
				// Both nodes are looked up again in the reloaded tree; the new parent must exist
				// there or the code below throws.
				taskChild = this.getTaskInTree(allNodeNew, taskChild,false);
				taskNewParent = this.getTaskInTree(allNodeNew, taskNewParent,false);

				//修改父节点
				taskChild.getParentTask().getChildren().remove(taskChild);
				changeFatherDate(taskChild, allNodeNew, updateDatabaseMap, calendarWeekList, expWorkMap);
				taskChild.setParentTask(taskNewParent);
				if (taskNewParent.getChildren() == null) {
					taskNewParent.setChildren(new ArrayList<TaskDto>());
				}
				taskNewParent.getChildren().add(taskChild);
				
				//修改开始时间
				BigDecimal durationMove = new BigDecimal(0);
				// A task starting before its new parent is pulled forward to the parent's start
				// and keeps its duration; the inclusive start shift (Mon to Wed gives 3) is then
				// applied to its children. Otherwise durationMove stays 0, a zero shift leaves
				// each child's start in place, and only the finish is re-derived from start and
				// duration.
				if (taskChild.getExpectStart().compareTo(taskNewParent.getExpectStart()) < 0 ) {
					DurationDto durationMoveByExpectStart = this.updateTaskExpectByFieled(taskChild.getExpectStart(), taskNewParent.getExpectStart(), null, calendarWeekList, "moveDuration",expWorkMap);
					durationMove = durationMoveByExpectStart.getDuration();
					taskChild.setExpectStart(taskNewParent.getExpectStart());
					
					DurationDto durationMoveByFinish = this.updateTaskExpectByFieled(taskChild.getExpectStart(), null, taskChild.getOriginalDuration(), calendarWeekList, "expectStart",expWorkMap);
					taskChild.setExpectFinish(durationMoveByFinish.getFinistDate());
				}
				// Parents are recomputed after the task's own dates settle and before its children
				// shift.
				changeFatherDate(taskChild, allNodeNew, updateDatabaseMap, calendarWeekList, expWorkMap);
				if (taskChild.getChildren() != null && taskChild.getChildren().size() > 0) {
					this.changeChildDateByLink(allNodeNew, taskChild, durationMove, calendarWeekList, expWorkMap, updateDatabaseMap, "SF_SS_FF_FS", "S");
				}
				this.updateTaskForpostLink(updateDatabaseMap, conn,projectId);
			} else{
				String sequenceTemp = sequence[0];
				sequence[0] = sequence[1];
				sequence[1] = sequenceTemp;
			}
			
			mainDao.updateNodeMoveByTaskId(conn, taskid, sequence, parentId,taskType,moveDirection);
			conn.commit();
			
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}  finally {
			closeSession(null, null, conn, session);
		}
		return true;
	}
	
	/**
	 * 获得一个任务下的全部子节点的id集合
	 * @param currentTask
	 * @param allChildrenIdList
	 */
	public void getAllChildrenIdList(TaskDto currentTask,List<String> allChildrenIdList){
		// Depth-first pre-order: each child's id is followed by the ids of its descendants. E.g. A
		// with children B (which has child C) and D appends B, C, D.
		if (currentTask.getChildren() != null && currentTask.getChildren().size() > 0) {
			for (TaskDto child : currentTask.getChildren()) {
				allChildrenIdList.add(child.getuID());
				this.getAllChildrenIdList(child,allChildrenIdList);
			}
		} else {
			return;
		}
	}



	public List<TaskCodeDto> getTaskCodeDtoList(String projectId) {
		return mainDao.getTaskCodeDtoList(projectId);		
	}



	/**
	 * Parses one new predecessor link from the request and delegates; expectStart and expectFinish
	 * must match yyyy-MM-dd. flag holds the Boolean result, or the string "false" when parsing or
	 * the call throws, in which case nothing is printed.
	 */
	public JSONObject linkTask(JSONObject json) {
		JSONObject returnJosn = new JSONObject();
		TaskDto pro_task = new TaskDto();
		TaskDto taskDto = new TaskDto();
		LinkDto link = new LinkDto();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		try {
			String projectId = json.getString("projectId");
			// The placeholder root gets the project id as its uID; the delegate reassigns pro_task
			// from the database before using it.
			String uID =  json.getString("projectId");
			String curUID = json.getString("curUID");
			
			pro_task.setuID(uID);
			taskDto.setuID(curUID);
			link.setPreTaksId(json.getString("preTaksId"));
			link.setCurrentTaskId(json.getString("currentTaskId"));
			link.setLinkLag(json.getInt("linkLag"));
			link.setPreTaskType(json.getInt("preTaskType"));
			link.setProjectId(projectId);
			link.setExpectStart(sdf.parse(json.getString("expectStart")));
			link.setExpectFinish(sdf.parse(json.getString("expectFinish")));
			
			returnJosn.put("flag",this.linkTask(taskDto, link, pro_task, projectId));
		} catch (Exception e) {
			returnJosn.put("flag", "false");
		}
		
		return returnJosn;
	}
	/**
	 * Adds a predecessor link and reschedules the linked task. The link is added to the tree node
	 * before the copies, so both the checks and the applied change include it. If the new dates
	 * are rejected, neither the link nor any task is written and false is returned. False is also
	 * returned when an exception rolled everything back.
	 */
	public Boolean linkTask(TaskDto taskDtoTemp, LinkDto link, TaskDto pro_task,String projectId) {
		Session session = null;
		Connection conn = null;
		try{
			session = this.openSession();
			conn = session.connection();
	
			//开启事务
			conn.setAutoCommit(false);
			
			//取日历Map
			List<CalendarWeekDto>  calendarWeekList = mainDao.getCalendarWeekDtoList(projectId, conn);
			
			//取有效日期map
			HashMap<Date, Float> expWorkMap = mainDao.getExceptMap(projectId, conn);
			
			Map<String, TaskDto> updateDatabaseMap = new HashMap<String, TaskDto>();
			
			pro_task = this.getProjectPlanGantt(projectId, conn);
			List<TaskDto> allNode = new ArrayList<TaskDto>();
			allNode.add(pro_task);
			this.getAllNode(pro_task, allNode);
			// taskDtoTemp is swapped for the tree's node; an id not in the tree gives null, the
			// next line throws, and the catch rolls back.
			taskDtoTemp = this.getTaskInTree(allNode,taskDtoTemp,false);
			
			taskDtoTemp.getPredecessorLinks().add(link);
			TaskDto taskDto = (TaskDto) ObjectDepthCopy.depthClone(taskDtoTemp);
			List<TaskDto> allNodeCopy = (List<TaskDto>) ObjectDepthCopy.depthClone(allNode);
			// taskDto is a detached clone, so the link-based dates are computed on it first and
			// reach the trees only through getTaskInTree; oldTaskDto, cloned before any change, is
			// the baseline the moves are measured from.
			TaskDto oldTaskDto = (TaskDto) ObjectDepthCopy.depthClone(taskDto);
			
			
			if (this.allModifyFunction("changeDateByLink", allNode, allNodeCopy, null, taskDto, calendarWeekList, expWorkMap, updateDatabaseMap, oldTaskDto)) {
				// The link is inserted first, and the affected tasks are written only when
				// scheduling recorded any.
				mainDao.linkTask(link, conn);
				if(updateDatabaseMap.size() > 0){
					this.updateTaskForpostLink(updateDatabaseMap, conn,projectId);
				}
			} else {
				return false;
			}
			
			conn.commit();
			return true;
		}catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		} finally{
			closeSession(null, null, conn, session);
		}
		
	}


	/**
	 * 此节点全部子节点，以此task连接关系，向下递归改变后面时间。
	 *@param allNode
	 *@param taskDto
	 *@param moveDura
	 * 
	 */
	public void changeChildDateByLink(List<TaskDto> allNode,
			TaskDto taskDto, BigDecimal moveDura,List<CalendarWeekDto>  calendarWeekList, HashMap<Date, Float> expWorkMap,Map<String, TaskDto> updateDatabaseMap, String effectLinkType, String childreneffectType){
		// Shifts every child, and then each child's own children, by moveDura: "F" moves the
		// finish and re-derives the start from the child's own duration, "S" moves the start and
		// re-derives the finish, and any other value shifts nothing but still records and
		// recurses. E.g. "S", moveDura 3, child Mon–Tue with duration 2: start Wed, finish Thu.
		// Parents are not recomputed here.
		DurationDto durationMoveTemp = null;
		if (taskDto.getChildren() != null) {
			for (TaskDto tempTask : taskDto.getChildren()) {
				if ("F".equals(childreneffectType)) {			
					durationMoveTemp = this.updateTaskExpectByFieled(tempTask.getExpectFinish(), null, moveDura, calendarWeekList, "newDate",expWorkMap);
					tempTask.setExpectFinish(durationMoveTemp.getFinistDate());
					durationMoveTemp = this.updateTaskExpectByFieled(null,tempTask.getExpectFinish(), tempTask.getOriginalDuration(), calendarWeekList, "expectFinish",expWorkMap);
					tempTask.setExpectStart(durationMoveTemp.getStartDate());
				}else if ("S".equals(childreneffectType)) {		
					durationMoveTemp = this.updateTaskExpectByFieled(tempTask.getExpectStart(), null, moveDura, calendarWeekList, "newDate",expWorkMap);
					tempTask.setExpectStart(durationMoveTemp.getFinistDate());
					durationMoveTemp = this.updateTaskExpectByFieled(tempTask.getExpectStart(), null, tempTask.getOriginalDuration(), calendarWeekList, "expectStart",expWorkMap);
					tempTask.setExpectFinish(durationMoveTemp.getFinistDate());
				}
				
				//此时需要改变全部树的数据中temp,此节点值 init status true
				tempTask = this.getTaskInTree(allNode, tempTask, true);	
				this.dealUpdateDatabaseMap(updateDatabaseMap,tempTask);

				
				if (tempTask.getPostLinks().size() > 0) {
					// Each shifted child also pushes its own successors with the same move and
					// effect type.
					this.changePostTaskDateByLinkType(tempTask, allNode, calendarWeekList, expWorkMap,updateDatabaseMap, moveDura, effectLinkType,childreneffectType);
				}			
				if (tempTask.getChildren() != null && tempTask.getChildren().size() > 0) {
					this.changeChildDateByLink(allNode, tempTask, moveDura, calendarWeekList, expWorkMap, updateDatabaseMap, effectLinkType,childreneffectType);
				}
			}
		}
	}

	/**
	 * 检查此节点全部子节点能否随之移动
	 */
	public boolean canChangeChildDateByLink(List<TaskDto> allNode,
			TaskDto taskDto, BigDecimal moveDuration,
			List<CalendarWeekDto> calendarWeekList,
			HashMap<Date, Float> expWorkMap, String effectLinkType,
			String childrenEffectType) {
		// Check counterpart of changeChildDateByLink: applies the same child shifts to allNode and
		// fails at the first child that breaks its predecessor links or whose successors or own
		// children cannot follow.
		DurationDto durationMoveTemp = null;
		if (taskDto.getChildren() != null) {
			for (TaskDto tempTask : taskDto.getChildren()) {
				if ("F".equals(childrenEffectType)) {			
					durationMoveTemp = this.updateTaskExpectByFieled(tempTask.getExpectFinish(), null, moveDuration, calendarWeekList, "newDate",expWorkMap);
					tempTask.setExpectFinish(durationMoveTemp.getFinistDate());
					durationMoveTemp = this.updateTaskExpectByFieled(null,tempTask.getExpectFinish(), tempTask.getOriginalDuration(), calendarWeekList, "expectFinish",expWorkMap);
					tempTask.setExpectStart(durationMoveTemp.getStartDate());
				}else if ("S".equals(childrenEffectType)) {		
					durationMoveTemp = this.updateTaskExpectByFieled(tempTask.getExpectStart(), null, moveDuration, calendarWeekList, "newDate",expWorkMap);
					tempTask.setExpectStart(durationMoveTemp.getFinistDate());
					durationMoveTemp = this.updateTaskExpectByFieled(tempTask.getExpectStart(), null, tempTask.getOriginalDuration(), calendarWeekList, "expectStart",expWorkMap);
					tempTask.setExpectFinish(durationMoveTemp.getFinistDate());
				}
				
				//此时需要改变全部树的数据中temp,此节点值 init status true
				tempTask = this.getTaskInTree(allNode, tempTask, true);			
				if (!this.canChangeDateByPredecessorLinkType(tempTask, allNode, calendarWeekList, expWorkMap)) {	
					return false;
				}
				
				if (tempTask.getPostLinks().size() > 0) {
					if (!this.canChangePostTaskDateByLinkType(tempTask, allNode, calendarWeekList, expWorkMap, moveDuration,effectLinkType)) {
						return false;
					}
				}			
				if (tempTask.getChildren() != null && tempTask.getChildren().size() > 0) {
					if (!this.canChangeChildDateByLink(allNode, tempTask, moveDuration, calendarWeekList, expWorkMap, effectLinkType, childrenEffectType)){
						return false;
					}
				}
			}
		}
		
		return true;
	}

	private void dealUpdateDatabaseMap(Map<String, TaskDto> updateDatabaseMap, TaskDto destTask){		
		// Keyed by uID, so a task reached several times is written once, as the last node stored
		// for it; the map must not be null.
		if (updateDatabaseMap != null && updateDatabaseMap.containsKey(destTask.getuID())) {
			TaskDto taskTemp = updateDatabaseMap.get(destTask.getuID());
			updateDatabaseMap.put(destTask.getuID(), destTask);
		} else {
			updateDatabaseMap.put(destTask.getuID(), destTask);
		}
	}

	public String delLinkTask(String[] taskIdlist) {

		// Fewer than two ids returns a user-facing message instead of calling the DAO; otherwise
		// the DAO's string result is returned as is.
		if (taskIdlist.length < 2) {
			return "请选择两个节点";
		}
		return mainDao.delLinkTask(taskIdlist);
	}

	/**
	 * 修改里程碑完成度
	 * @param params
	 * @return
	 */
	public JSONObject changePercentOfmileStone(JSONObject params) {
		return mainDao.changePercentOfmileStone(params);
	}

	/**
	 * 将受影响的任务写回数据库
	 */
	public int updateTaskForpostLink(Map<String, TaskDto> updateDatabaseMap, Connection conn,String projectId) throws Exception{
		// Single write-back point for updateDatabaseMap; it runs on the caller's connection, so it
		// belongs to the caller's transaction.
		return mainDao.updateTaskForpostLink(updateDatabaseMap, conn, projectId);
		
	}

	/**
	 * 根据项目取用户ID
	 * @param params
	 * @return
	 */
	public JSONObject getUserIdByProject(JSONObject params) {
		String projectId = params.getString("projectId");
		JSONObject returnJson = new JSONObject();
		// projectId must be an integer string; parseInt throws otherwise and the exception reaches
		// the caller.
		returnJson.put("result", mainDao.getUserIdByProject(Integer.parseInt(projectId)));
		return returnJson;
	}

	public JSONArray getMilestoneInfoProcess(JSONObject params) {
		return this.mainDao.getMilestoneInfoProcess(params.getString("projectId"));
	}

	/**
	 * 查询项目中的全部资源
	 */
	public List<PmResourceDto> queryAllResourceInProject(String projectId) {
		return mainDao.queryAllResourceInProject(projectId);
	}

	/**
	 * 快速添加资源
	 * @param param
	 * @return
	 */
	public JSONObject quickAddResourceToTask(JSONObject param) {
		// The resource list is built from addUserArray before a session opens; each entry needs
		// uID, name, type, userId, a numeric bugetNum and a boolean mainResource. The DAO add call
		// receives ids rather than this connection; only the refill of task runs on it. On success
		// returnInfo is the TaskDto itself, and on any exception the method returns null rather
		// than a flag.
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		try {
			TaskDto task = new TaskDto();
			task.setuID(param.getString("uID"));
			task.setProjectId(param.getString("projectId"));
			List<ResourceDto> resourceList = new ArrayList<ResourceDto>();
			JSONArray addUserArr = JSONArray.fromObject(param.getString("addUserArray"));
			for (int i = 0; i < addUserArr.size(); i++) {
				JSONObject json = addUserArr.getJSONObject(i);
				ResourceDto reDto = new ResourceDto();
				reDto.setuID(json.getString("uID"));
				reDto.setName(json.getString("name"));
				reDto.setType(json.getString("type"));
				reDto.setUserId(json.getString("userId"));
				reDto.setBugetNum(json.getDouble("bugetNum"));
				reDto.setMainResource(json.getBoolean("mainResource"));
				resourceList.add(reDto);
			}
			
			session = this.openSession();
			conn = session.connection();
			
			if (mainDao.quickAddResourceToTask(resourceList, task.getuID(), task.getProjectId())) {
				mainDao.getTaskInfoByTaskIdAndField(task, conn, "resourceList");
				returnJson.put("flag", true);
				returnJson.put("returnInfo", task);
			} else {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "操作失败!");
			}
		} catch (Exception e1) {
			try {
				conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			e1.printStackTrace();
			return null;
		} finally {
			closeSession(null, null, conn, session);
		}
		return returnJson;
	}
	/**
	 * 添加任务或者里程碑
	 * @param params
	 * @return
	 */
	public JSONObject addTaskOrMilieStone(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		TaskDto taskDto = new TaskDto();
		
		
		// These reads run before the try, so anything they throw reaches the caller instead of
		// producing flag false.
		taskDto.setExpectStart(StringUtil.parse(params.getString("expectStart")));
		taskDto.setExpectFinish(StringUtil.parse(params.getString("expectFinish")));
		
		if (params.containsKey("parentId")) {
			taskDto.setParentId(params.getString("parentId"));
		}
		taskDto.setGanttType(params.getString("ganttType"));
		
		try {
			session = this.openSession();
			conn = session.connection();	
			//开启事务
			conn.setAutoCommit(false);
			
			String projectId = params.getString("projectId");
			// Tenant id is fixed to "1" for every row added here.
			String tenantId = "1";
			String userId = params.getString("userId");
			taskDto.setuID(UUUid.getUUID());
			taskDto.setProjectId(projectId);
			taskDto.setTenantId(tenantId);
			taskDto.setResponsableUserId(userId);
			int maxSequence = -1;
			
			
			
			// The lock on this service instance keeps two calls on it from interleaving between
			// reading the maximum sequence and committing the insert; calls through other
			// instances or processes are not covered by it.
			synchronized (this) {
				maxSequence = mainDao.getMaxSequence(conn, projectId);
				// ganttType "4" adds a one-day item named task_ followed by the maximum sequence;
				// anything else adds a zero-duration item. With no sequence set it takes the
				// maximum; with one set, addSequence runs from that sequence and the item takes
				// sequence + 1 and the name suffix maximum + 1. E.g. max 7: task_7 or mileStone_7;
				// preset sequence 3: sequence 4, mileStone_8.
				if ("4".equals(taskDto.getGanttType())) {	//ganttType为4时添加任务，否则添加里程碑
					taskDto.setSequence(maxSequence);
					taskDto.setName("task_" + maxSequence);
					taskDto.setOriginalDuration(new BigDecimal(1));
				} else {
					if (taskDto.getSequence() == null || taskDto.getSequence() == 0) {
						taskDto.setSequence(maxSequence);
						taskDto.setName("mileStone_" + maxSequence);		
					} else {
						mainDao.addSequence(taskDto.getSequence(),conn,projectId);
						taskDto.setName("mileStone_" + (maxSequence + 1));
						taskDto.setSequence(taskDto.getSequence() + 1);
					}
					taskDto.setOriginalDuration(new BigDecimal(0));
				}
				mainDao.addTaskOrMilieStone(taskDto,conn);
				conn.commit();
			}
			

			returnJson.put("flag", true);
			returnJson.put("returnInfo", taskDto);
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "添加失败!");
			return returnJson;
		} finally {
			closeSession(null, null, conn, session);
		}
		return returnJson;
	}
	
	/**
	 * 对时间操作
	 * @param expectStartDate
	 * @param expectCompleteDate
	 * @param duration
	 * @param calendarWeekList
	 * @param field
	 * @param exceptWorkMap
	 * @return DurationDto
	*/
	public DurationDto updateTaskExpectByFieled(
			Date expectStartDate, Date expectCompleteDate,
			BigDecimal duration, List<CalendarWeekDto>  calendarWeekList, String field,HashMap<Date, Float> exceptWorkMap) {
		
		// Working-day calculator. A day counts when its weekday entry has isWork "YES" and it is
		// not mapped in exceptWorkMap to a value of 0 or less, or when its weekday is off but the
		// map gives it a value above 0. The list is indexed by Calendar.DAY_OF_WEEK − 1, so it
		// needs seven entries with Sunday first; map keys match by exact Date, time of day
		// included, and duration is truncated to an int.
		DurationDto durationDto = new DurationDto();
		// Without a calendar the DTO comes back empty, with no dates or duration set.
		if(calendarWeekList == null){
			return durationDto;
		}	
		else if(field.equals("originalDuration") || field.equals("expectStart")) {
			Calendar c = Calendar.getInstance();// 初始化Calendar对象,默认为系统当前时间		
			c.setTime(expectStartDate);// 设置Calendar对象的时间为expectStartDate
			
			durationDto.setDuration(duration);
			durationDto.setStartDate(expectStartDate);
			
				for(int j = 0 ; j < duration.intValue() ; j++){
					if (calendarWeekList.get(c.get(Calendar.DAY_OF_WEEK) - 1).getIsWork().equals("YES")) {//判断那天设置了没有。(C.get(1..7)指当前日期是星期几)					
						// A skipped day decrements j so the loop runs once more; the date only
						// advances while more days are still needed, which keeps the finish on a
						// counted day.
						if (exceptWorkMap != null && exceptWorkMap.containsKey(c.getTime()) && exceptWorkMap.get(c.getTime()) <= 0) {
							j--;
						}
					} else {//此天不是工作日								
						if (exceptWorkMap != null && exceptWorkMap.containsKey(c.getTime())) {
							if (!(exceptWorkMap.get(c.getTime()) > 0)) {
								j--;
							}
						}	else {
							j--;
						}	
					}
					if (j + 1 < duration.intValue()) {
						c.add(Calendar.DAY_OF_YEAR, 1);
					}
				}
			durationDto.setFinistDate(c.getTime());
			return durationDto;
		//以结束时间为主。	
		} else if(field.equals("expectFinish")) {
			Calendar c = Calendar.getInstance();// 初始化Calendar对象,默认为系统当前时间		
			c.setTime(expectCompleteDate);// 设置Calendar对象的时间为expectCompleteDate
			
			durationDto.setDuration(duration);
			durationDto.setFinistDate(expectCompleteDate);
			
				for(int j = 0 ; j < duration.intValue() ; j++){
					if (calendarWeekList.get(c.get(Calendar.DAY_OF_WEEK) - 1).getIsWork().equals("YES")) {//判断那天设置了没有。(C.get(1..7)指当前日期是星期几)					
						if (exceptWorkMap != null && exceptWorkMap.containsKey(c.getTime()) && exceptWorkMap.get(c.getTime()) <= 0) {
							j--;
						}		
					} else {//此天不是工作日								
						if (exceptWorkMap != null && exceptWorkMap.containsKey(c.getTime())) {
							if (!(exceptWorkMap.get(c.getTime()) > 0)) {
								j--;
							}
						}	else {
							j--;
						}	
					}
					if (j + 1 < duration.intValue()) {
						c.add(Calendar.DAY_OF_YEAR, -1);
					}
				}
			durationDto.setStartDate(c.getTime());
			return durationDto;
		}else if(field.equals("moveDuration")) {
			
			durationDto.setStartDate(expectStartDate);
			durationDto.setFinistDate(expectCompleteDate);
			
			Calendar c = Calendar.getInstance();// 初始化Calendar对象,默认为系统当前时间	
			int tempduration = 0;
			//时间向前移动
			if (expectStartDate.compareTo(expectCompleteDate) > 0) {
				c.setTime(expectCompleteDate);// 设置Calendar对象的时间为expectCompleteDate
				while(true){
					if (c.getTime().compareTo(expectStartDate) <= 0) {
						if (calendarWeekList.get(c.get(Calendar.DAY_OF_WEEK) - 1).getIsWork().equals("YES")) {//判断那天设置了没有。(C.get(1..7)指当前日期是星期几)					
							if (exceptWorkMap != null && exceptWorkMap.containsKey(c.getTime())) {
								if (!(exceptWorkMap.get(c.getTime()) <= 0)) {
									tempduration++;
								}
							}	else {
								tempduration++;
							}		
						} else {//此天不是工作日								
							if (exceptWorkMap != null && exceptWorkMap.containsKey(c.getTime())) {
								if (exceptWorkMap.get(c.getTime()) > 0) {
									tempduration++;
								}
							}
						}
						c.add(Calendar.DAY_OF_YEAR, 1);
					} else {
						break;
					}
				}
				durationDto.setDuration(new BigDecimal(-1 * tempduration));
				return durationDto;
			}
						
			c.setTime(expectStartDate);// 设置Calendar对象的时间为expectStartDate
			while(true){
				if (c.getTime().compareTo(expectCompleteDate) <= 0) {
					if (calendarWeekList.get(c.get(Calendar.DAY_OF_WEEK) - 1).getIsWork().equals("YES")) {//判断那天设置了没有。(C.get(1..7)指当前日期是星期几)					
						if (exceptWorkMap != null && exceptWorkMap.containsKey(c.getTime())) {
							if (!(exceptWorkMap.get(c.getTime()) <= 0)) {
								tempduration++;
							}
						}	else {
							tempduration++;
						}		
					} else {//此天不是工作日								
						if (exceptWorkMap != null && exceptWorkMap.containsKey(c.getTime())) {
							if (exceptWorkMap.get(c.getTime()) > 0) {
								tempduration++;
							}
						}
					}
					c.add(Calendar.DAY_OF_YEAR, 1);
				} else {
					break;
				}
			}
			durationDto.setDuration(new BigDecimal(tempduration));
			return durationDto;
		//已开始时间，加上工期为主	
		} else if(field.equals("newDate")) {
			Calendar c = Calendar.getInstance();// 初始化Calendar对象,默认为系统当前时间		
			c.setTime(expectStartDate);// 设置Calendar对象的时间为expectStartDate
			
			durationDto.setDuration(duration);
			durationDto.setStartDate(expectStartDate);
			
				for(int j = 0 ; j < Math.abs(duration.intValue()) ; j++){
					if (calendarWeekList.get(c.get(Calendar.DAY_OF_WEEK) - 1).getIsWork().equals("YES")) {//判断那天设置了没有。(C.get(1..7)指当前日期是星期几)					
						if (exceptWorkMap != null && exceptWorkMap.containsKey(c.getTime()) && exceptWorkMap.get(c.getTime()) <= 0) {
							j--;
						}
					} else {//此天不是工作日								
						if (exceptWorkMap != null && exceptWorkMap.containsKey(c.getTime())) {
							if (!(exceptWorkMap.get(c.getTime()) > 0)) {
								j--;
							}
						}	else {
							j--;
						}	
					}
					if (j + 1 < Math.abs(duration.intValue())) {
						if (duration.intValue() > 0) {
							c.add(Calendar.DAY_OF_YEAR, 1);
						} else if (duration.intValue() < 0) {
							c.add(Calendar.DAY_OF_YEAR, -1);
						}
					}
				}	
			durationDto.setFinistDate(c.getTime());
			
		} else {
			// Any other field name only prints a message and returns the empty DTO.
			System.out.println("字段错误。。。");
		}
		return durationDto;
	}

	/**
	 * 
	 * @description 发布项目计划
	 * @param projectId
	 * @return
	 */
	public boolean publishProjectPlan(String projectId) {
		Session session = null;
		Connection conn = null;
		try {	
			session = this.openSession();
			conn = session.connection();	
			//开启事务
			conn.setAutoCommit(false);
			
			// All reads and writes share one transaction on this connection; each list below is
			// loaded once from the plan side and once from the progress side.
			ProjectDto project = mainDao.getProjectTreeRoot(projectId, conn, "plan");
			List<TaskDto> allTreeNodePlan = mainDao.getTasksPlanByProjectId(project.getId(), conn);
			List<ResourceDto> projectResourceList = mainDao.setTaskResourceForPlan(project.getId(), conn);
			List<LinkDto> projectPreLinkList = mainDao.setPredecessorLinkPlanByTaskId(project.getId(), conn);
			List<TaskCodeDto> projectTaskCodeAssignList = mainDao.setTaskCodePlanByTaskId(project.getId(), conn);
			List<AssignDocDto> projectAssignDocList = mainDao.setTaskDocAssignListPlanByTaskId(project.getId(), conn);
			
			List<TaskDto> allTreeNodeProg = mainDao.getTasksProgressByProjectId(project.getId(), conn);
			List<ResourceDto> projectResourceListProg = mainDao.setTaskResourceForProgress(project.getId(), conn);
			List<LinkDto> projectPreLinkListProg = mainDao.setPredecessorLinkProgressByTaskId(project.getId(), conn);
			List<TaskCodeDto> projectTaskCodeAssignListProg = mainDao.setTaskCodeProgressByTaskId(project.getId(), conn);
			List<AssignDocDto> projectAssignDocListProg = mainDao.setTaskDocAssignListProgressByTaskId(project.getId(), conn);
			
			boolean existFlag = false;
			//任务表  -- begin --
			List<TaskDto> taskInputList = new ArrayList<TaskDto>();
			List<TaskDto> taskUpdateList = new ArrayList<TaskDto>();
			List<TaskDto> taskDeleteList = new ArrayList<TaskDto>();
			// Task diff by uID: a plan task also in progress goes to update, otherwise to insert,
			// and progress tasks absent from the plan go to delete. The nested scans cost plan
			// size × progress size, and plan ids must be non-null because equals is called on
			// them.
			for (TaskDto taskPlan : allTreeNodePlan) {
				existFlag = false;
				for (TaskDto taskProg : allTreeNodeProg) {
					if (taskPlan.getuID().equals(taskProg.getuID())) {
						taskUpdateList.add(taskPlan);
						existFlag = true;
						break;
					} else {
						existFlag = false;
					}
				}
				if (!existFlag) {
					taskInputList.add(taskPlan);
				}
			}
			
			for (TaskDto taskProg : allTreeNodeProg) {
				existFlag = false;
				for (TaskDto taskPlan : allTreeNodePlan) {
					if (taskPlan.getuID().equals(taskProg.getuID())) {
						existFlag = true;
						break;
					} else {
						existFlag = false;
					}
				}
				if (!existFlag) {
					taskDeleteList.add(taskProg);
				}
			}
			//任务表  -- end --
			
			//逻辑关系表  -- begin --
			List<LinkDto> logicInputList = new ArrayList<LinkDto>();
			List<LinkDto> logicUpdateList = new ArrayList<LinkDto>();
			List<LinkDto> logicDeleteList = new ArrayList<LinkDto>();
			// Links, resource assignments, code assignments and document assignments below use the
			// same three-way diff on their own id fields.
			for (LinkDto logicPlan : projectPreLinkList) {
				existFlag = false;
				for (LinkDto logicProg : projectPreLinkListProg) {
					if (logicPlan.getId().equals(logicProg.getId())) {
						logicUpdateList.add(logicPlan);
						existFlag = true;
						break;
					} else {
						existFlag = false;
					}
				}
				if (!existFlag) {
					logicInputList.add(logicPlan);
				}
			}
			
			for (LinkDto logicProg : projectPreLinkListProg) {
				existFlag = false;
				for (LinkDto logicPlan : projectPreLinkList) {
					if (logicPlan.getId().equals(logicProg.getId())) {
						existFlag = true;
						break;
					} else {
						existFlag = false;
					}
				}
				if (!existFlag) {
					logicDeleteList.add(logicProg);
				}
			}
			//逻辑关系表   -- end -- 
			
			//资源分配表    -- begin --
			List<ResourceDto> resAssignInputList = new ArrayList<ResourceDto>();
			List<ResourceDto> resAssignUpdateList = new ArrayList<ResourceDto>();
			List<ResourceDto> resAssignDeleteList = new ArrayList<ResourceDto>();
			for (ResourceDto resAssignPlan : projectResourceList) {
				existFlag = false;
				for (ResourceDto resAssignProg : projectResourceListProg) {
					if (resAssignPlan.getiD().equals(resAssignProg.getiD())) {
						resAssignUpdateList.add(resAssignPlan);
						existFlag = true;
						break;
					} else {
						existFlag = false;
					}
				}
				if (!existFlag) {
					resAssignInputList.add(resAssignPlan);
				}
			}
			
			for (ResourceDto resAssignProg : projectResourceListProg) {
				existFlag = false;
				for (ResourceDto resAssignPlan : projectResourceList) {
					if (resAssignPlan.getiD().equals(resAssignProg.getiD())) {
						existFlag = true;
						break;
					} else {
						existFlag = false;
					}
				}
				if (!existFlag) {
					resAssignDeleteList.add(resAssignProg);
				}
			}
			//资源分配表   -- end --
			
			//任务编码分配关系表   -- begin --
			List<TaskCodeDto> codeAssignInputList = new ArrayList<TaskCodeDto>();
			List<TaskCodeDto> codeAssignUpdateList = new ArrayList<TaskCodeDto>();
			List<TaskCodeDto> codeAssignDeleteList = new ArrayList<TaskCodeDto>();
			for (TaskCodeDto codeAssignPlan : projectTaskCodeAssignList) {
				existFlag = false;
				for (TaskCodeDto codeAssignProg : projectTaskCodeAssignListProg) {
					if (codeAssignPlan.getId().equals(codeAssignProg.getId())) {
						codeAssignUpdateList.add(codeAssignPlan);
						existFlag = true;
						break;
					} else {
						existFlag = false;
					}
				}
				if (!existFlag) {
					codeAssignInputList.add(codeAssignPlan);
				}
			}
			
			for (TaskCodeDto codeAssignProg : projectTaskCodeAssignListProg) {
				existFlag = false;
				for (TaskCodeDto codeAssignPlan : projectTaskCodeAssignList) {
					if (codeAssignPlan.getId().equals(codeAssignProg.getId())) {
						existFlag = true;
						break;
					} else {
						existFlag = false;
					}
				}
				if (!existFlag) {
					codeAssignDeleteList.add(codeAssignProg);
				}
			}
			//任务编码分配关系表   -- end --
			
			//任务文档分配关系表   -- begin --
			List<AssignDocDto> docAssignInputList = new ArrayList<AssignDocDto>();
			List<AssignDocDto> docAssignUpdateList = new ArrayList<AssignDocDto>();
			List<AssignDocDto> docAssignDeleteList = new ArrayList<AssignDocDto>();
			for (AssignDocDto docAssignPlan : projectAssignDocList) {
				existFlag = false;
				for (AssignDocDto docAssignProg : projectAssignDocListProg) {
					if (docAssignPlan.getId().equals(docAssignProg.getId())) {
						docAssignUpdateList.add(docAssignPlan);
						existFlag = true;
						break;
					} else {
						existFlag = false;
					}
				}
				if (!existFlag) {
					docAssignInputList.add(docAssignPlan);
				}
			}
			
			for (AssignDocDto docAssignProg : projectAssignDocListProg) {
				existFlag = false;
				for (AssignDocDto docAssignPlan : projectAssignDocList) {
					if (docAssignPlan.getId().equals(docAssignProg.getId())) {
						existFlag = true;
						break;
					} else {
						existFlag = false;
					}
				}
				if (!existFlag) {
					docAssignDeleteList.add(docAssignProg);
				}
			}
			//任务文档分配关系表 -- end --
			
			mainDao.setFOREIGN_KEY_CHECKS(false,conn);
			
			// The inserts, updates and relation deletes run between setFOREIGN_KEY_CHECKS(false)
			// and setFOREIGN_KEY_CHECKS(true); task deletion comes only after the relation deletes
			// and the true call.
			mainDao.taskP2P_input(taskInputList, conn);
			mainDao.taskP2P_update(taskUpdateList, conn);
			
			mainDao.logicP2P_input(logicInputList, conn);
			mainDao.logicP2P_update(logicUpdateList, conn);
			mainDao.logicP2P_delete(logicDeleteList, conn);
			
			mainDao.resAssignP2P_input(resAssignInputList, conn);
			mainDao.resAssignP2P_update(resAssignUpdateList, conn);
			mainDao.resAssignP2P_delete(resAssignDeleteList, conn);
			
			mainDao.codesAssignP2P_input(codeAssignInputList, conn);
			mainDao.codesAssignP2P_delete(codeAssignDeleteList, conn);
			
			mainDao.docAssignP2P_input(docAssignInputList, conn);
			mainDao.docAssignP2P_delete(docAssignDeleteList, conn);
			
			mainDao.setFOREIGN_KEY_CHECKS(true,conn);
			
			mainDao.taskP2P_delete(taskDeleteList, conn);
			
			//更改计划与项目的发布状态
			mainDao.changeProjectPlanStatus(conn,projectId,"3");
			
			// The project status change goes through a new ProjectManageDaoImpl on the same
			// connection, so it commits or rolls back with everything else.
			ProjectManageDao dao = new ProjectManageDaoImpl();
			dao.changeProjectStatus(conn,projectId,"3");
			
			conn.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the whole publish is rolled back and false is returned, including when
			// the rollback itself throws.
			try {
				conn.rollback();
				return false;
			} catch (SQLException e1) {
				e1.printStackTrace();
				return false;
			}		
		} finally {
			closeSession(null, null, conn, session);
		}
	}
	
	/**
	 * 判断任务能否删除
	 * @param param
	 * @return
	 */
	public JSONObject canDeleteTaskOrResources(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		TaskDto task = new TaskDto();
		// Without uID the request is a resource check: each resourceList entry needs uID and type,
		// and the project id is attached to each. With uID only the task check runs and any
		// resourceList is ignored.
		if (!param.containsKey("uID")) {
			String projectId = param.getString("projectId");
			List<ResourceDto> list = new ArrayList<ResourceDto>();
			JSONArray jsonArr = JSONArray.fromObject(param.getString("resourceList"));
			for(int i = 0 ; i < jsonArr.size() ; i++) {
				ResourceDto resourceDto = new ResourceDto();
				resourceDto.setProjectId(projectId);
				resourceDto.setuID(jsonArr.getJSONObject(i).getString("uID"));
				resourceDto.setType(jsonArr.getJSONObject(i).getString("type"));
				list.add(resourceDto);
			}
			task.setProjectId(projectId);
			task.setResourceList(list);
		} else {
			task.setuID(param.getString("uID"));
		}
		
		if (task.getuID() != null ) {
			returnJson.put("flag", mainDao.canDeleteTask(task));
		} else{
			returnJson.put("flag", mainDao.canDeleteResources(task.getResourceList(),task.getProjectId()));
		}
		return returnJson;
	}
	/**
	 * 
	 * 取周期甘特图任务
	 * @param params
	 * @return
	 */
	public JSONObject getCycleGantt(JSONObject params) {
		Session session = null;
		Connection conn = null;
		JSONObject returnObj = new JSONObject();
		
		try {
			TaskDto task = new TaskDto();
			int planId = params.getInt("planId");
			String startTime = params.getString("startTime");
			String endTime = params.getString("endTime");
			
			session = this.openSession();
			conn = session.connection();
			// Dates in the returned task are serialized through a JsonDateValueProcessor built
			// with the yyyy-MM-dd pattern; on any failure the result is an empty object with no
			// task key.
			JsonConfig jsoncfg = new JsonConfig();
			jsoncfg.registerJsonValueProcessor(Date.class, new JsonDateValueProcessor("yyyy-MM-dd"));
			task = this.mainDao.getCycleGantt(planId, startTime, endTime,conn);
			
			returnObj.put("task", JSONObject.fromObject(task, jsoncfg));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(null, null, conn, session);
		}
		
		return returnObj;
	}
}
