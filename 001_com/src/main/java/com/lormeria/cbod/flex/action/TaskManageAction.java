/*
 * Struts dispatch action whose handler methods each collect request parameters and the current
 * user's project (and sometimes user name, user ID or language) into a JSONObject. Each handler
 * passes that object to the one shared TaskManageService and writes the string form of the
 * returned JSON through writeResponse. Every handler puts projectId into its parameters, taken
 * from the user summary rather than from the request. Free-text fields go through
 * Ixvavex.getUTFString, while IDs, dates, flags and numbers are passed as raw request strings for
 * the service to interpret. Handlers keep no state between calls, so they can be invoked in any
 * order.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.TaskManageService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TaskManageAction extends BaseAction {
	/**
	 * Resolved once when the action is constructed and shared by every handler; no handler
	 * reassigns it.
	 */
	private TaskManageService taskService = ServiceFactory.getInstance().getTaskManageServiceImpl();

	public ActionForward loadTasksByField(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// This placeholder is replaced by the service result, so only what the service returns is
		// written.
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// Project and user name come from the session-level user summary, not from request
		// parameters, so the task list is scoped to the caller's current project.
		UserSummary summary = this.getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		params.put("userName", summary.getUserName());
		// The paging and load flags are stored as the raw strings from the request (null when
		// absent), and the service parses them. The condition text is the only field here passed
		// through getUTFString.
		params.put("loadFlag", request.getParameter("loadFlag"));
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		params
				.put("condition", Ixvavex.getUTFString(request
						.getParameter("condition")));
		// The service builds the whole response, including the task page selected by pageIndex and
		// pageCount.
		json = taskService.loadTasksByField(params);
		writeResponse(response, json.toString());
		// Returning null tells Struts the response has already been written and no forward should
		// follow; every handler here ends this way.
		return null;
	}

	public ActionForward queryUsers(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = this.getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		// The only input is the project, so the user list is the same for any caller in that
		// project.
		json = taskService.queryUsers(params);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward addTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		UserSummary summary = this.getUserSummary(request);
		// Only human-entered text (name, remark, principal, resource) is passed through
		// getUTFString. Predecessor, limits, percent, priority, dates, state and type go to the
		// service unconverted.
		param.put("taskName", Ixvavex.getUTFString(request
				.getParameter("taskName")));
		param.put("remark", Ixvavex
				.getUTFString(request.getParameter("remark")));
		param.put("principal", Ixvavex.getUTFString(request
				.getParameter("principal")));
		param.put("resource", Ixvavex.getUTFString(request
				.getParameter("resource")));
		param.put("preceding", request.getParameter("preceding"));
		param.put("taskTimeLimit", request.getParameter("taskTimeLimit"));
		param.put("taskTimeLimitType", request
				.getParameter("taskTimeLimitType"));
		param.put("percent", request.getParameter("percent"));
		param.put("priority", request.getParameter("priority"));
		param.put("startDate", request.getParameter("startDate"));
		param.put("endDate", request.getParameter("endDate"));
		param.put("taskLastDateLimit", request.getParameter("taskLastDateLimit"));
		param.put("taskDateType", request.getParameter("taskDateType"));
		param.put("taskDateLimit", request.getParameter("taskDateLimit"));
		param.put("taskState", request.getParameter("taskState"));
		param.put("taskType", request.getParameter("taskType"));

		// The caller's user name and project are added last, from the summary, so the service can
		// record who created the task and in which project.
		param.put("userName", summary.getUserName());
		param.put("projectId", summary.getProjectID());
		json = taskService.addTask(param);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward updateTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		UserSummary summary = this.getUserSummary(request);
		// Same field set as addTask plus the task id, which selects the row to change.
		param.put("id", request.getParameter("id"));
		param.put("taskName", Ixvavex.getUTFString(request
				.getParameter("taskName")));
		param.put("remark", Ixvavex
				.getUTFString(request.getParameter("remark")));
		param.put("principal", Ixvavex.getUTFString(request
				.getParameter("principal")));
		param.put("resource", Ixvavex.getUTFString(request
				.getParameter("resource")));
		param.put("preceding", request.getParameter("preceding"));
		param.put("taskTimeLimit", request.getParameter("taskTimeLimit"));
		param.put("taskTimeLimitType", request
				.getParameter("taskTimeLimitType"));
		param.put("percent", request.getParameter("percent"));
		param.put("priority", request.getParameter("priority"));
		param.put("startDate", request.getParameter("startDate"));
		param.put("endDate", request.getParameter("endDate"));
		param.put("taskLastDateLimit", request.getParameter("taskLastDateLimit"));
		param.put("taskDateType", request.getParameter("taskDateType"));
		param.put("taskDateLimit", request.getParameter("taskDateLimit"));
		param.put("taskState", request.getParameter("taskState"));
		param.put("taskType", request.getParameter("taskType"));
		param.put("userName", summary.getUserName());
		param.put("projectId", summary.getProjectID());
		// The service receives the full field set, so any field missing from the request reaches
		// it as a null value rather than being left unchanged here.
		json = taskService.updateTask(param);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward deleteTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = this.getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		// The task is selected by id within the caller's project, and the user name is passed
		// along for the service to record.
		params.put("id", request.getParameter("id"));
		params.put("userName", summary.getUserName());
		json = taskService.deleteTask(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward queryTaskHistory(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("id", request.getParameter("id"));
		// Unlike the other task handlers, no user name is sent, so the history lookup depends only
		// on task id and project.
		params.put("projectId", this.getUserSummary(request).getProjectID());
		json = taskService.queryTaskHistory(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward queryTasksName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = this.getUserSummary(request);
		String taskIds=request.getParameter("taskIds");
		String id=request.getParameter("id");
		params.put("taskIds", taskIds);
		// A missing id becomes an empty string so the key always carries a string value. taskIds
		// is passed as-is and may be null.
		params.put("id", id==null?"":id);
		params.put("projectId", summary.getProjectID());
		json = taskService.queryTasksName(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 获取修改任务信息
	 */
	public ActionForward queryTaskEditInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = this.getUserSummary(request);
		params.put("id", request.getParameter("id"));
		params.put("projectId", summary.getProjectID());
		// Returns the data needed to fill an edit form for one task, looked up by id inside the
		// caller's project.
		json=taskService.queryTaskEditInfo(params);
		writeResponse(response,json.toString());
		return null;
	}
	/**
	 * 获取需求任务
	 */
	public ActionForward queryReqTask(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// The language is read from the user summary and passed to the service as a separate
		// argument, not inside the parameter object.
		String lang = this.getUserSummary(request).getLang();
		UserSummary summary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", summary.getProjectID());
		param.put("userId", summary.getUserID());
		// Requirement tasks are selected by project and user ID, not by user name as in the task
		// handlers above.
		this.writeResponse(response, taskService.queryReqTask(param,lang).toString());
		return null;
	}
	/**
	 * 获取需求基本信息
	 */
	public ActionForward queryReqBaseInfo(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		UserSummary summary = getUserSummary(request);
		String lang = this.getUserSummary(request).getLang();
		JSONObject param = new JSONObject();
		param.put("projectId", summary.getProjectID());
		// reqId stays a raw string; the service receives null if the parameter is absent.
		param.put("reqId", request.getParameter("reqId"));
		this.writeResponse(response, taskService.queryReqBaseInfo(param,lang).toString());
		return null;
	}
	/**
	 * 获取需求场景信息
	 */
	public ActionForward queryReqSceneInfo(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		UserSummary summary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", summary.getProjectID());
		param.put("reqId", request.getParameter("reqId"));
		// Unlike queryReqBaseInfo, no language is passed, so this result does not depend on the
		// user's language setting.
		this.writeResponse(response, taskService.queryReqSceneInfo(param).toString());
		return null;
	}
	/**
	 * 获取需求用例信息
	 */
	public ActionForward queryReqCaseInfo(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		UserSummary summary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", summary.getProjectID());
		param.put("reqId", request.getParameter("reqId"));
		// Same input shape as the scene query: project plus requirement ID.
		this.writeResponse(response, taskService.queryReqCaseInfo(param).toString());
		return null;
	}
	/**
	 * 获取需求缺陷信息
	 */
	public ActionForward queryReqBugInfo(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		UserSummary summary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", summary.getProjectID());
		param.put("reqId", request.getParameter("reqId"));
		// Same input shape as the scene and case queries, targeting defect data linked to the
		// requirement.
		this.writeResponse(response, taskService.queryReqBugInfo(param).toString());
		return null;
	}
	/**
	 * 保存需求评审信息
	 */
	public ActionForward saveReqReviewInfo(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		UserSummary summary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", summary.getProjectID());
		// The reviewer is identified by user ID, and the status and remark text are converted with
		// getUTFString before saving.
		param.put("userId", summary.getUserID());
		param.put("reqId", request.getParameter("reqId"));
		param.put("reviewStatus", Ixvavex.getUTFString(request.getParameter("reviewStatus")));
		param.put("reviewRemark", Ixvavex.getUTFString(request.getParameter("reviewRemark")));
		this.writeResponse(response, taskService.saveReqReviewInfo(param).toString());
		return null;
	}
	
	/**
	 * 获取用例任务
	 */
	public ActionForward queryCaseTask(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		UserSummary summary = this.getUserSummary(request);
		String lang = this.getUserSummary(request).getLang();
		JSONObject param = new JSONObject();
		param.put("projectId", summary.getProjectID());
		param.put("userId", summary.getUserID());
		// Like queryReqTask, this passes the language separately so the service can produce
		// language-dependent output.
		this.writeResponse(response, taskService.queryCaseTask(param, lang).toString());
		return null;
	}
	/**
	 * 获取缺陷任务
	 */
	public ActionForward queryBugTask(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		UserSummary summary = this.getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", summary.getProjectID());
		param.put("userId", summary.getUserID());
		// No language argument, unlike queryCaseTask, so defect tasks are built from project and
		// user ID alone.
		this.writeResponse(response, taskService.queryBugTask(param).toString());
		return null;
	}
	
	/**
	 * 获取用户信息
	 */
	public ActionForward queryUserInfo(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		UserSummary summary = this.getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", summary.getProjectID());
		// Only the project is sent, so every user in the project gets the same user list.
		this.writeResponse(response, taskService.queryUserInfo(param).toString());
		return null;
	}
	
	/**
	 * 任务评审
	 */
	public ActionForward reviewTask(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		UserSummary summary = this.getUserSummary(request);
		// Carriage returns are stripped before conversion, e.g. "[{...}]\r\n" becomes "[{...}]\n".
		// If reviewModuleArr is absent, getParameter returns null and replace throws a
		// NullPointerException before any service call.
		String strObj = Ixvavex.getUTFString(request.getParameter("reviewModuleArr").replace("\r", ""));
		JSONObject param = new JSONObject();
		param.put("projectId", summary.getProjectID());
		param.put("userId", summary.getUserID());
		param.put("linkType", request.getParameter("linkType"));
		// The text is parsed into a JSON array here, so malformed input fails in this handler with
		// a json-lib exception rather than in the service.
		param.put("reviewModuleList", JSONArray.fromObject(strObj));
		this.writeResponse(response, taskService.reviewTask(param).toString());
		return null;
	}
	
	/**
	 * 取消任务发布
	 */
	public ActionForward deleteReviewTask(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		UserSummary summary = this.getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", summary.getProjectID());
		// taskId is converted to an int here, unlike the string ids elsewhere. A missing or
		// non-numeric value, e.g. "12a", throws NumberFormatException and the service is never
		// called.
		param.put("taskId", Integer.parseInt(request.getParameter("taskId")));
		this.writeResponse(response, taskService.deleteReviewTask(param).toString());
		return null;
	}
	
}
