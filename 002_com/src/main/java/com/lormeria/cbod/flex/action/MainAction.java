/*
 * Serves the plan (Gantt) view: tasks, milestones, links, resources, progress and publishing. Each
 * Struts action copies request parameters into a JSONObject, adds context taken from the session
 * UserSummary, calls the matching MainService method and writes the JSON text with writeResponse,
 * returning null. Some results are written as the service returns them, and others are wrapped
 * under a "returnInfo" key, sometimes with a "flag". A few public methods take plain arguments and
 * return the service or DateUtil result directly instead of writing a response.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.testcenter.util.DateUtil;
import com.lormeria.cbod.bean.DateDto;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.MainService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 功能列表，计划视图包括任务条操作，里程碑，资源等
 */
public class MainAction extends BaseAction {
	/**
	 * Each action instance obtains its service once, at construction, from the ServiceFactory
	 * singleton.
	 */
	private MainService mainService = ServiceFactory.getInstance().getMainService();

	/**
	 * 获取计划视图
	 */
	public ActionForward getProjectPlanGantt(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		// The flag tells the shared getProjectPlanGantt service method which view to build; the
		// critical path action below passes "planCritical" to the same method.
		param.put("flag", "plan");
		// The project id comes from the session summary, not from the request, so the caller can
		// only read the project selected at login or project selection.
		param.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, this.mainService.getProjectPlanGantt(param).toString());
		return null;
	}
	
	/**
	 * 获取关键路径视图
	 */
	public ActionForward getProjectCriticalPathTree(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		param.put("flag", "planCritical");
		param.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, this.mainService.getProjectPlanGantt(param).toString());
		return null;
	}
	
	/**
	 * 保存任务
	 */
	public ActionForward updateTaskByWindow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject params = new JSONObject();
		// Text payloads are decoded with getUTFString, while the delete lists and taskCodeId are
		// passed on unchanged.
		params.put("currentTask", Ixvavex.getUTFString(request.getParameter("currentTask")));
		params.put("oldTask", Ixvavex.getUTFString(request.getParameter("oldTask")));
		params.put("taskCodeId", request.getParameter("taskCodeId"));//里程碑id
		params.put("deleteTaskDocs", request.getParameter("deleteTaskDocs"));
		params.put("addTaskDocs", Ixvavex.getUTFString(request.getParameter("addTaskDocs")));
		params.put("deletePredecessorLinks", request.getParameter("deletePredecessorLinks"));
		params.put("addPredecessorLinks", Ixvavex.getUTFString(request.getParameter("addPredecessorLinks")));
		params.put("deleteResources", request.getParameter("deleteResources"));
		params.put("addResources", Ixvavex.getUTFString(request.getParameter("addResources")));
		params.put("deleteTaskReqs", request.getParameter("deleteTaskReqs"));
		params.put("addTaskReqs", Ixvavex.getUTFString(request.getParameter("addTaskReqs")));
		params.put("deleteTaskProblems", request.getParameter("deleteTaskProblems"));
		params.put("addTaskProblems", Ixvavex.getUTFString(request.getParameter("addTaskProblems")));
		// The service receives both the new and old task text plus separate add and delete lists
		// for documents, predecessor links, resources, requirements and problems, all in one call.
		params.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, this.mainService.updateTaskByWindow(params).toString());
		return null;
	}
	
	/**
	 * 增加任务
	 */
	public ActionForward addTaskOrMilieStone(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject params = new JSONObject();
		// Both the creating user and the project come from the session summary; the dates, parent
		// and type come from the client.
		params.put("userId", getUserSummary(request).getUserID());
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("expectStart", request.getParameter("expectStart"));
		params.put("expectFinish", request.getParameter("expectFinish"));
		params.put("parentType", request.getParameter("parentType"));
		params.put("ganttType", request.getParameter("ganttType"));//增加的任务的类型
		params.put("parentId", request.getParameter("parentId"));
		writeResponse(response, this.mainService.addTaskOrMilieStone(params).toString());
		return null;
	}
	
	/**
	 * 任务的上移，下移，升级，降级处理
	 */
	public ActionForward updateNodeMoveByTaskId(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject param = new JSONObject();
		// The id, sequence, parent and type lists arrive as single strings and are handed to the
		// service unparsed.
		param.put("uID", request.getParameter("uID"));
		param.put("moveDirection", request.getParameter("moveDirection"));//移动的方向
		param.put("taskidStr", request.getParameter("taskidStr"));
		param.put("sequenceStr", request.getParameter("sequenceStr"));
		param.put("parentIdStr", request.getParameter("parentIdStr"));
		param.put("taskTypeStr", request.getParameter("taskTypeStr"));
		param.put("projectId", getUserSummary(request).getProjectID());//当前项目id
		// The service result is wrapped under "returnInfo" rather than written as is.
		returnJson.put("returnInfo", this.mainService.updateNodeMoveByTaskId(param));
		writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 前驱任务关联
	 */
	public ActionForward linkTask(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("uID", request.getParameter("uID"));
		param.put("curUID", request.getParameter("curUID"));
		param.put("preTaksId", request.getParameter("preTaksId"));
		param.put("currentTaskId", request.getParameter("currentTaskId"));
		param.put("linkLag", request.getParameter("linkLag"));
		param.put("preTaskType", request.getParameter("preTaskType"));//前驱任务类型
		param.put("expectStart", request.getParameter("expectStart"));
		param.put("expectFinish", request.getParameter("expectFinish"));
		// The service's object replaces the one created above and is written unchanged.
		returnJson=this.mainService.linkTask(param);
		writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 查询资源
	 */
	public List<PmResourceDto> resourceList(String name) {
		// Not a Struts action: it returns the resource list for the given name directly to its
		// caller.
		return this.mainService.resourceList(name);
	}
	
	/**
	 * 级联删除任务
	 */
	public ActionForward cascadeDeleteTaskByTaskId(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject param = new JSONObject();
		// Only the root task id and the session project are sent; the service performs the
		// cascading delete.
		param.put("taskId", request.getParameter("taskId"));
		param.put("projectId", getUserSummary(request).getProjectID());
		returnJson.put("returnInfo", this.mainService.cascadeDeleteTaskByTaskId(param));
		writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 修改日期，名称，完成百分比
	 */
	public ActionForward updateTaskByDatafield(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param=new JSONObject();
		JSONObject returnJson = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());//当前项目id
		param.put("field", request.getParameter("field"));
		// The request and service names differ: request "task" becomes currentTask, "oldTask"
		// becomes currentProject and "rootTask" becomes oldTask.
		param.put("currentTask", Ixvavex.getUTFString(request.getParameter("task")));
		param.put("currentProject", Ixvavex.getUTFString(request.getParameter("oldTask")));
		param.put("oldTask", Ixvavex.getUTFString(request.getParameter("rootTask")));
		returnJson = this.mainService.updateTaskByDatafield(param);
		writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 修改节点时间
	 */
	public ActionForward updateTaskByDatafieldNoRelation(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		JSONObject returnJson = new JSONObject();
		// Unlike updateTaskByDatafield, this sends single fields of one task (uID, name,
		// taskCodeId, percentComplete) rather than serialized task objects.
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("field", request.getParameter("field"));
		param.put("uID", request.getParameter("uID"));
		param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		param.put("taskCodeId", request.getParameter("taskCodeId"));
		param.put("percentComplete", request.getParameter("percentComplete"));
		returnJson = this.mainService.updateTaskByDatafieldNoRelation(param);
		writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 删除任务中的关联关系
	 */
	public String delLinkTask(String[] taskIdlist) {
		// This overload takes the id pair directly; the request version below builds the same
		// two-element array from uID0 and uID1.
		return this.mainService.delLinkTask(taskIdlist);
	}
	
	/**
	 * 删除关联
	 */
	public ActionForward delLinkTask(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject returnJson = new JSONObject();
		String taskId0 = request.getParameter("uID0");
		String taskId1 = request.getParameter("uID1");
		// The array always has two slots; a missing parameter leaves its slot null.
		String[] taskIdlist = new String[]{taskId0, taskId1};
		returnJson.put("returnInfo", this.mainService.delLinkTask(taskIdlist));
		writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 获取进度信息（计划完成比率，完成状态字段，完成百分比）
	 */
	public ActionForward getProjectProgressGantt(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject param=new JSONObject();
		// The project id is passed as a String here, whereas several other actions put the
		// Integer.
		String projectId = getUserSummary(request).getProjectID().toString();
		param.put("projectId", projectId);
		String result=this.mainService.getProjectProgressGantt(param).toString();
		// Only an empty result text sets flag to false; any other text is returned under
		// returnInfo.
		if(result!=null && result.length()>0){
			returnJson.put("flag", true);
			returnJson.put("returnInfo", result);
		}else{
			returnJson.put("flag", false);
		}
		writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 获取进度信息
	 */
	public TaskDto getProjectProgressGanttByProjectCode() {
		// Takes no project argument and returns the service's TaskDto directly.
		return this.mainService.getProjectProgressGanttByProjectCode();
	}
	
	/**
	 * 获取里程碑信息
	 */
	public ActionForward getMilestoneInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		JSONObject returnJson = new JSONObject();
		returnJson.put("returnInfo", this.mainService.getMilestoneInfo(params));
		writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 根据任务阶段获取里程碑阶段信息
	 */
	public ActionForward getMilestoneInfoProcess(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		JSONObject returnJson = new JSONObject();
		returnJson.put("returnInfo", this.mainService.getMilestoneInfoProcess(params));
		writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 获取任务代码列表，用于新增里程碑
	 */
	public ActionForward getTaskCodeDtoList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		// The project id here comes from the request parameter, not from the session summary.
		String projectId = request.getParameter("projectId");
		returnJson.put("returnInfo", this.mainService.getTaskCodeDtoList(projectId));
		returnJson.put("flag", true);
		writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 输入里程碑完成百分比
	 */
	public ActionForward changePercentOfmileStone(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject params = new JSONObject();
		// Both values are decoded with getUTFString; the project is not sent.
		params.put("uID",Ixvavex.getUTFString(request.getParameter("uID")));
		params.put("processPercentCompleteNum",Ixvavex.getUTFString(request.getParameter("processPercentCompleteNum")));
		writeResponse(response, this.mainService.changePercentOfmileStone(params).toString());
		return null;
	}
	
	/**
	 * 获取表头时间信息
	 */
	public DateDto getHead(String firstDate, String lastDate) {
		// A new DateUtil is created on each call, and the header dates come from getTwoDate on the
		// two given strings.
		DateUtil dateUtil = new DateUtil();
		return dateUtil.getTwoDate(firstDate, lastDate);
	}
	
	/**
	 * 变更/提交基线时，根据项目id获取用户id,需要注意的是，创建者也要拿出来
	 */
	public ActionForward getUserIdByProject(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		// The service result is written as it is returned, with no returnInfo wrapper.
		String projectId = getUserSummary(request).getProjectID().toString();
		JSONObject params = new JSONObject();
		params.put("projectId", projectId);
		writeResponse(response, this.mainService.getUserIdByProject(params).toString());
		return null;
	}
	
	/**
	 * 获取项目参与资源的全部组织
	 */
	public ActionForward queryAllResourceInProject(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject returnJson = new JSONObject();
		String projectId = getUserSummary(request).getProjectID().toString();
		returnJson.put("returnInfo", this.mainService.queryAllResourceInProject(projectId));
		returnJson.put("flag", true);
		writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 任务快速添加成员
	 */
	public ActionForward quickAddResourceToTask(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID().toString());
		param.put("uID", request.getParameter("uID"));
		// addUserArray is decoded and then parsed as a JSON array; text that is not a valid array
		// throws out of this action.
		param.put("addUserArray", JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("addUserArray"))));
		writeResponse(response, this.mainService.quickAddResourceToTask(param).toString());
		return null;
	}
	
	/**
	 * 删除任务或者成员时，判断该资源是否在任务中
	 */
	public ActionForward canDeleteTaskOrResources(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		// Without uID, the service checks a resource list within the session's project; with uID,
		// only that id is sent and no project id.
		if(request.getParameter("uID")==null){
			param.put("resourceList", request.getParameter("resourceList"));//资源列表
			param.put("projectId", getUserSummary(request).getProjectID());
		}else{
			param.put("uID", request.getParameter("uID"));//单独指定的id
		}
		writeResponse(response, this.mainService.canDeleteTaskOrResources(param).toString());
		return null;
	}
	
	/**
	 * 发布项目计划
	 */
	public ActionForward publishProjectPlan(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject returnJson = new JSONObject();
		String projectId = getUserSummary(request).getProjectID().toString();
		// Publishing uses only the session project id; the service result is wrapped under
		// returnInfo.
		returnJson.put("returnInfo", this.mainService.publishProjectPlan(projectId));
		writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 获取计划中指定时间段内的周期数据
	 */
	public ActionForward getCycleGantt(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		// The plan id and time range all come from the request; no session project id is added.
		params.put("planId", request.getParameter("planId"));
		params.put("startTime", request.getParameter("startTime"));
		params.put("endTime", request.getParameter("endTime"));
		JSONObject resultObj=this.mainService.getCycleGantt(params);
		writeResponse(response, resultObj.toString());
		return null;
	}
}
