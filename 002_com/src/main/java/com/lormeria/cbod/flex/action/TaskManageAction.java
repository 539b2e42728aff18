/*
 * Serves task, review and requirement queries as JSON under Struts. Each handler that responds
 * copies the session user's project id, and where needed the login name, user name or user id,
 * into a fresh JSONObject, together with selected request parameters. It then calls the matching
 * method of the shared TaskManageService and writes that method's JSON result through
 * writeResponse from BaseAction. Free-text parameters go through Ixvavex.getUTFString, list
 * parameters are parsed into JSONArray values, and two handlers parse taskId to an int, so
 * malformed input fails here before any service call. The only state the handlers share is the
 * service reference, so on this side they can be called in any order, and every handler returns
 * null instead of a forward.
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
	 * Fetched from ServiceFactory once, when the action object is built. Every handler that writes
	 * a response calls this same service object, and no handler replaces it.
	 */
	private TaskManageService taskService = ServiceFactory.getInstance().getTaskManageServiceImpl();

	/**
	 * 查询规则
	 */
	public ActionForward loadRule(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Only the session's project id is sent, so no request parameter can change which rules
		// come back.
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, taskService.loadRule(param).toString());
		// Returning null means Struts follows no forward; the JSON text has already been written
		// to the response, and every handler below ends the same way.
		return null;
	}

	/**
	 * 根据条件查询任务信息
	 * 
	 */
	public ActionForward loadTasksByField(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		JSONObject param = new JSONObject();
		// Project and login name come from the session user rather than from request parameters,
		// so the listing is always scoped to the caller's own project.
		UserSummary userSummary = getUserSummary(request);
		param.put("projectId", userSummary.getProjectID());
		param.put("userName", userSummary.getLoginname());
		param.put("loadFlag", request.getParameter("loadFlag"));
		// Paging values are passed as raw strings, or null when absent. Turning them into numbers,
		// for example pageIndex "2" with pageCount "20", is left to the service.
		param.put("pageIndex", request.getParameter("pageIndex"));
		param.put("pageCount", request.getParameter("pageCount"));
		// The search condition is decoded like the other free-text fields. An absent parameter is
		// still passed to Ixvavex.getUTFString.
		param.put("condition",Ixvavex.getUTFString(request.getParameter("condition")));

		result = taskService.loadTasksByField(param);
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * 查询项目用户
	 */
	public ActionForward queryUsers(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		JSONObject param = new JSONObject();
		UserSummary userSummary = getUserSummary(request);
		// The project id is the only input, so every user of the session's project is looked up
		// and no request parameter filters the list.
		param.put("projectId", userSummary.getProjectID());
		result = taskService.queryUsers(param);
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * 添加任务方法
	 */
	public ActionForward addTask(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();

		JSONObject param = new JSONObject();
		UserSummary userSummary = getUserSummary(request);

		// These four free-text fields are decoded with Ixvavex.getUTFString, the same treatment
		// every other handler gives to names, remarks and descriptions.
		param.put("taskName", Ixvavex.getUTFString(request.getParameter("taskName")));
		param.put("remark", Ixvavex.getUTFString(request.getParameter("remark")));
		param.put("principal", Ixvavex.getUTFString(request.getParameter("principal")));
		param.put("resource", Ixvavex.getUTFString(request.getParameter("resource")));
		// Only free-text fields go through Ixvavex.getUTFString. Ids, dates, numbers, flags and
		// types are passed as received, as strings or null, and the service has to convert them.
		param.put("preceding", request.getParameter("preceding"));
		param.put("taskTimeLimit", request.getParameter("taskTimeLimit"));
		param.put("taskTimeLimitType", request.getParameter("taskTimeLimitType"));
		param.put("percent", request.getParameter("percent"));
		param.put("priority", request.getParameter("priority"));
		param.put("startDate", request.getParameter("startDate"));
		param.put("endDate", request.getParameter("endDate"));
		param.put("taskLastDateLimit", request.getParameter("taskLastDateLimit"));
		param.put("taskDateType", request.getParameter("taskDateType"));
		param.put("taskDateLimit", request.getParameter("taskDateLimit"));
		param.put("taskState", request.getParameter("taskState"));
		param.put("taskType",request.getParameter("taskType"));

		// The user name and project are written last and taken from the session, so the task is
		// always recorded under the logged-in user's project.
		param.put("userName", userSummary.getLoginname());
		param.put("projectId", userSummary.getProjectID());
		result = taskService.addTask(param);
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * 更新任务方法
	 */
	public ActionForward updateTask(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();

		JSONObject param = new JSONObject();
		UserSummary userSummary = getUserSummary(request);

		// Apart from this id, the parameter object has the same keys as in addTask. A key added or
		// renamed in one handler needs the same change in the other for the service to see
		// matching input.
		param.put("id", request.getParameter("id"));

		param.put("taskName", Ixvavex.getUTFString(request.getParameter("taskName")));
		param.put("remark", Ixvavex.getUTFString(request.getParameter("remark")));
		param.put("principal", Ixvavex.getUTFString(request.getParameter("principal")));
		param.put("resource", Ixvavex.getUTFString(request.getParameter("resource")));
		param.put("preceding", request.getParameter("preceding"));
		param.put("taskTimeLimit", request.getParameter("taskTimeLimit"));
		param.put("taskTimeLimitType", request.getParameter("taskTimeLimitType"));
		param.put("percent", request.getParameter("percent"));
		param.put("priority", request.getParameter("priority"));
		param.put("startDate", request.getParameter("startDate"));
		param.put("endDate", request.getParameter("endDate"));
		param.put("taskLastDateLimit", request.getParameter("taskLastDateLimit"));
		param.put("taskDateType", request.getParameter("taskDateType"));
		param.put("taskDateLimit", request.getParameter("taskDateLimit"));
		param.put("taskState", request.getParameter("taskState"));
		param.put("taskType",request.getParameter("taskType"));

		// As in addTask, identity and project come from the session, not from the request.
		param.put("userName", userSummary.getLoginname());
		param.put("projectId", userSummary.getProjectID());
		result = taskService.updateTask(param);
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * 删除任务方法
	 */
	public ActionForward deleteTask(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		JSONObject param = new JSONObject();
		UserSummary userSummary = getUserSummary(request);
		param.put("projectId", userSummary.getProjectID());
		param.put("id", request.getParameter("id"));
		// Both the creator value from the request and the session login name are sent, so the
		// service receives the two identities side by side.
		param.put("creator", request.getParameter("creator"));
		param.put("userName", userSummary.getLoginname());
		result = taskService.deleteTask(param);
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * 查询任务历史方法
	 */
	public ActionForward queryTaskHistory(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		JSONObject param = new JSONObject();
		// The task id goes to the service as a raw string, or null when absent, paired with the
		// session project.
		param.put("id", request.getParameter("id"));
		param.put("projectId", getUserSummary(request).getProjectID());
		result = taskService.queryTaskHistory(param);
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * 根据任务id查询任务名称接口
	 */
	public ActionForward queryTasksName(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		JSONObject param = new JSONObject();
		UserSummary userSummary = getUserSummary(request);
		String tasks = request.getParameter("taskIds");
		String riskId = request.getParameter("id");
		// taskIds is forwarded as received, possibly null. A missing id is turned into an empty
		// string, so a request without id sends "" and the service never receives null for that
		// key.
		param.put("taskIds", tasks);
		param.put("id", riskId==null?"":riskId);
		param.put("projectId", userSummary.getProjectID());
		result = taskService.queryTasksName(param);
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * 页面任务进度编辑查询接口
	 */
	public ActionForward queryTaskEditInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		JSONObject param = new JSONObject();
		UserSummary userSummary = getUserSummary(request);
		// Edit-info lookup is keyed by the raw task id and limited to the session project.
		param.put("id", request.getParameter("id"));
		param.put("projectId", userSummary.getProjectID());
		result = taskService.queryTaskEditInfo(param);
		writeResponse(response, result.toString());
		return null;
	}
	
	/**
	 * 查询需求任务
	 */
	public ActionForward queryReqTask(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		UserSummary userSummary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", userSummary.getProjectID());
		// These requirement, plan, case and bug queues are keyed by the session user id, unlike
		// the task list handlers above, which send the login name.
		param.put("userId", userSummary.getUserID());
		writeResponse(response, taskService.queryReqTask(param).toString());
		return null;
	}
	
	/**
	 * 查询计划任务
	 */
	public ActionForward queryPlanTask(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		UserSummary userSummary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", userSummary.getProjectID());
		// Same project and user id pair as queryReqTask; only the service method differs.
		param.put("userId", userSummary.getUserID());
		writeResponse(response, taskService.queryPlanTask(param).toString());
		return null;
	}

	/**
	 * 查询需求基本信息接口
	 */
	public ActionForward queryReqBaseInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", userSummary.getProjectID());
		// reqId is passed undecoded, as a string or null; decoding and lookup happen in the
		// service.
		param.put("reqId", request.getParameter("reqId"));
		writeResponse(response, taskService.queryReqBaseInfo(param).toString());
		return null;
	}

	/**
	 * 查找需求场景信息接口
	 */
	public ActionForward queryReqSceneInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", userSummary.getProjectID());
		// The scene lookup takes the same project and reqId pair as the base info handler above.
		param.put("reqId", request.getParameter("reqId"));
		writeResponse(response, taskService.queryReqSceneInfo(param).toString());
		return null;
	}
	
	/**
	 * 查找需求用例信息接口
	 */
	public ActionForward queryReqCaseInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", userSummary.getProjectID());
		// The case lookup takes the same project and reqId pair as the base info handler above.
		param.put("reqId", request.getParameter("reqId"));
		writeResponse(response, taskService.queryReqCaseInfo(param).toString());
		return null;
	}
	
	/**
	 * 查询bug列表接口
	 */
	public ActionForward queryReqBugInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", userSummary.getProjectID());
		// The bug lookup takes the same project and reqId pair as the base info handler above.
		param.put("reqId", request.getParameter("reqId"));
		writeResponse(response, taskService.queryReqBugInfo(param).toString());
		return null;
	}
	
	/**
	 * 保存需求评审结果
	 */
	public ActionForward saveReqReviewInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", userSummary.getProjectID());
		param.put("userId", userSummary.getUserID());
		param.put("reqId", request.getParameter("reqId"));
		// Only the status and remark are decoded; reqId and the session user id are passed
		// unchanged to identify the review being saved.
		param.put("reviewStatus", Ixvavex.getUTFString(request.getParameter("reviewStatus")));
		param.put("reviewRemark", Ixvavex.getUTFString(request.getParameter("reviewRemark")));
		writeResponse(response, taskService.saveReqReviewInfo(param).toString());
		return null;
	}
	
	/**
	 * 查询用例计划任务
	 */
	public ActionForward queryCaseTask(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		UserSummary userSummary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", userSummary.getProjectID());
		param.put("userId", userSummary.getUserID());
		writeResponse(response, taskService.queryCaseTask(param).toString());
		return null;
	}
	
	/**
	 * 保存用例评审结果
	 */
	public ActionForward saveCaseReviewInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", userSummary.getProjectID());
		param.put("userId", userSummary.getUserID());
		// caseIdStr is forwarded as a single undecoded string, and splitting it into separate case
		// ids is left to the service.
		param.put("caseIdStr", request.getParameter("caseIdStr"));
		param.put("reviewStatus", Ixvavex.getUTFString(request.getParameter("reviewStatus")));
		param.put("reviewRemark", Ixvavex.getUTFString(request.getParameter("reviewRemark")));
		writeResponse(response, taskService.saveCaseReviewInfo(param).toString());
		return null;
	}
	/**
	 * 保存计划评审结果
	 */
	public ActionForward savePlanReviewInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", userSummary.getProjectID());
		param.put("userId", userSummary.getUserID());
		// planId stays a raw string, while status and remark are decoded as in the other two
		// save-review handlers.
		param.put("planId", request.getParameter("planId"));
		param.put("reviewStatus", Ixvavex.getUTFString(request.getParameter("reviewStatus")));
		param.put("reviewRemark", Ixvavex.getUTFString(request.getParameter("reviewRemark")));
		writeResponse(response, taskService.savePlanReviewInfo(param).toString());
		return null;
	}
	
	/**
	 * 查询bug计划任务接口
	 */
	public ActionForward queryBugTask(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", userSummary.getProjectID());
		// Bug tasks use the same project and user id pair as the other task queues.
		param.put("userId", userSummary.getUserID());
		writeResponse(response, taskService.queryBugTask(param).toString());
		return null;
	}
	
	/**
	 * 查询项目用户及角色信息
	 */
	public ActionForward queryUserInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", userSummary.getProjectID());
		// Unlike queryUsers, this delegates to loadRoleUserByProjectId, though it sends the same
		// project-only parameter.
		writeResponse(response, taskService.loadRoleUserByProjectId(param).toString());
		return null;
	}
	
	/**
	 * 生成任务
	 */
	public ActionForward createTask(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary userSummary = getUserSummary(request);
		// JSONArray.fromObject parses the decoded text as a JSON array, so "[3,7]" gives a
		// two-element array. Text that is not a valid array makes it throw, and then no service
		// call is made and no response is written.
		JSONArray moduleIdArr = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("moduleIdArr")));
		JSONArray userIdArr = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("userIdArr")));
		JSONObject param = new JSONObject();
		param.put("projectId", userSummary.getProjectID());
		param.put("taskName", Ixvavex.getUTFString(request.getParameter("taskName")));
		param.put("linkType", Ixvavex.getUTFString(request.getParameter("linkType")));
		// Start time, end time and status are passed through undecoded; interpreting them is up to
		// the service.
		param.put("startTime", request.getParameter("startTime"));
		param.put("endTime", request.getParameter("endTime"));
		param.put("status", request.getParameter("status"));
		// The description is decoded first and then stripped of carriage returns, so "a\r\nb" is
		// sent as "a\nb". replaceAll is called on the decoded value, so Ixvavex.getUTFString must
		// return a string here.
		param.put("taskDesc", Ixvavex.getUTFString(request.getParameter("taskDesc")).replaceAll("\r", ""));
		param.put("taskCreator", userSummary.getLoginname());
		// The parsed arrays are stored as JSONArray values, not strings, so the service receives
		// structured lists.
		param.put("moduleIdArr", moduleIdArr);
		param.put("userIdArr", userIdArr);
		// ruleId is sent raw, as a string or null.
		param.put("ruleId", request.getParameter("ruleId"));
		writeResponse(response, taskService.createTask(param).toString());
		return null;
	}
	
	/**
	 * 查询评审任务
	 */
	public ActionForward queryReviewTask(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", userSummary.getProjectID());
		// taskId is decoded and kept as a string here, while deleteReviewTask and
		// queryTaskUserReviewInfo parse it to an int.
		param.put("taskId", Ixvavex.getUTFString(request.getParameter("taskId")));
		writeResponse(response, taskService.queryReviewTask(param).toString());
		return null;
	}
	
	/**
	 * 编辑评审任务
	 */
	public ActionForward EditeReviewTask(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONArray moduleIdArr = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("moduleIdArr")));
		// Both arrays are parsed exactly as in createTask, so the same malformed-input failure
		// applies.
		JSONArray userIdArr = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("userIdArr")));
		
		JSONObject param = new JSONObject();
		param.put("projectId", userSummary.getProjectID());
		param.put("taskName", Ixvavex.getUTFString(request.getParameter("taskName")));
		// oldName and linkId are decoded and sent together with the new taskName and linkType
		// values.
		param.put("oldName", Ixvavex.getUTFString(request.getParameter("oldName")));
		param.put("linkId", Ixvavex.getUTFString(request.getParameter("linkId")));
		param.put("linkType", Ixvavex.getUTFString(request.getParameter("linkType")));
		param.put("taskCreator", userSummary.getLoginname());
		param.put("startTime", request.getParameter("startTime"));
		param.put("endTime", request.getParameter("endTime"));
		param.put("status", request.getParameter("status"));
		param.put("taskDesc", Ixvavex.getUTFString(request.getParameter("taskDesc")).replaceAll("\r", ""));
		param.put("taskId", Ixvavex.getUTFString(request.getParameter("taskId")));
		param.put("moduleIdArr", moduleIdArr);
		param.put("userIdArr", userIdArr);
		// Two further parameters are parsed into arrays in the same way, so this handler throws if
		// any one of its four array parameters is not valid JSON array text.
		param.put("originUser",
				JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("originUser"))));
		param.put("originItem",
				JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("originItem"))));
		param.put("ruleId", request.getParameter("ruleId"));
		// The result comes from editTaskNew, not from a service method named after this handler.
		writeResponse(response, taskService.editTaskNew(param).toString());
		return null;
	}
	
	/**
	 * 评审任务
	 */
	public ActionForward reviewTask(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary userSummary = getUserSummary(request);
		// reviewModuleArr must be present: replace is called on the raw parameter, so a missing
		// one throws NullPointerException before anything is sent. Here carriage returns are
		// removed before Ixvavex.getUTFString, the reverse of the order used for taskDesc.
		String strObj = Ixvavex.getUTFString(request.getParameter("reviewModuleArr").replace("\r",""));
		
		JSONObject param = new JSONObject();
		param.put("projectId", userSummary.getProjectID());
		param.put("userId", userSummary.getUserID());
		// linkType is passed raw here, whereas createTask and the edit handler decode it.
		param.put("linkType", request.getParameter("linkType"));
		// The cleaned text must parse as a JSON array. A value typed across lines with \r\n
		// reaches the parser with \n only.
		param.put("reviewModuleList", JSONArray.fromObject(strObj));
		
		writeResponse(response, taskService.reviewTask(param).toString());
		return null;
	}
	
	/**
	 * 删除评审任务
	 */
	public ActionForward deleteReviewTask(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		UserSummary userSummary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", userSummary.getProjectID());
		// Integer.parseInt turns "12" into 12, but throws NumberFormatException for a missing,
		// empty or non-numeric taskId, so the service is reached only with a valid int.
		param.put("taskId", Integer.parseInt(request.getParameter("taskId")));
		
		writeResponse(response, taskService.deleteReviewTask(param).toString());
		return null;
	}
	
	/**
	 * 查询任务用户评审信息
	 */
	public ActionForward queryTaskUserReviewInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", userSummary.getProjectID());
		// As in deleteReviewTask, taskId must be a decimal integer string or the handler throws
		// before any response is written.
		param.put("taskId", Integer.parseInt(request.getParameter("taskId")));
		
		writeResponse(response, taskService.queryTaskUserReviewInfo(param).toString());
		return null;
	}

	/**
	 * 加载评审历史
	 */
	public ActionForward loadReviewHistory(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", userSummary.getProjectID());
		param.put("userId", userSummary.getUserID());
		// type is forwarded undecoded and together with the session user selects which history the
		// service loads.
		param.put("type", request.getParameter("type"));
		writeResponse(response, taskService.loadReviewHistory(param).toString());
		return null;
	}
	
	/**
	 * 按条件加载评审历史
	 */
	public ActionForward loadReviewHistoryByCon(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", userSummary.getProjectID());
		param.put("userId", userSummary.getUserID());
		param.put("type", request.getParameter("type"));
		// Same parameters as loadReviewHistory, plus a decoded free-text conditions string that
		// the service applies as a filter.
		param.put("conditions", Ixvavex.getUTFString(request.getParameter("conditions")));
		writeResponse(response, taskService.loadReviewHistoryByCon(param).toString());
		return null;
	}


	/**
	 * Builds the same paging parameters as loadTasksByField but without a condition, and fills
	 * userName from getUserName instead of getLoginname.
	 */
	public ActionForward loadTasks(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		UserSummary summary = this.getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		params.put("userName", summary.getUserName());
		params.put("loadFlag", request.getParameter("loadFlag"));
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		json = taskService.loadTasks(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 获取需求评审信息
	 */
	public ActionForward queryReqReviewInfo(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		UserSummary summary = getUserSummary(request);
		// The session language is passed to the service as a separate argument, not inside the
		// parameter object.
		String lang = this.getUserSummary(request).getLang();
		JSONObject param = new JSONObject();
		param.put("projectId", summary.getProjectID());
		param.put("reqId", request.getParameter("reqId"));
		// The review info is keyed by reqId from the request together with the session project and
		// user id.
		param.put("userId", summary.getUserID());
		this.writeResponse(response, taskService.queryReqReviewInfo(param,lang).toString());
		return null;
	}

	public ActionForward getSynRemoteDate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		UserSummary summary = this.getUserSummary(request);
		params.put("projectId", summary.getProjectID());
		params.put("username", summary.getUserName());
		params.put("projectname",summary.getProjectName());
		if(request.getParameter("condition")==null){
			 params.put("condition","");
		}else 
			params.put("condition",request.getParameter("condition"));
		System.out.println( request.getParameter("condition")+"cccccccccc");
		
	return null;
	}
	public ActionForward SendSynDategtja(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		params.put("pkid",request.getParameter("pk_id"));
	return null;
	}
	/**
	 * 获取需求评审历史记录
	 */
	public ActionForward queryReqTaskHistory(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Only project and user id go into the parameter object, so no request parameter narrows
		// the history; lang is passed as a second argument, as in queryReqReviewInfo.
		String lang = this.getUserSummary(request).getLang();
		UserSummary summary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("projectId", summary.getProjectID());
		param.put("userId", summary.getUserID());
		this.writeResponse(response, taskService.queryReqTaskHistory(param,lang).toString());
		return null;
	}
}
