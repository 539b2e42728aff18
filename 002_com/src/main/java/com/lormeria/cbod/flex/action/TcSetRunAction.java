/*
 * Struts handlers for test cycles and test case execution. Each builds a JSONObject from request
 * parameters plus the caller's project id, and where needed the login name or user id, taken from
 * getUserSummary. Each then calls one TcSetRunService method and writes its JSON result as the
 * reply. The cycle handlers work on one tableName within the project, while the two execution
 * handlers pass run, cycle and case ids back from the client. Only name-like values are decoded
 * with getUTFString.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.TcSetRunService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TcSetRunAction extends BaseAction {
	
	
	/**
	 * Obtained once from the ServiceFactory singleton; each handler below calls it and nothing
	 * else.
	 */
	private TcSetRunService tcPlanService = ServiceFactory.getInstance().getTcSetRunService();
	/** 查询周期列表，以便获取选中用例集的当前周期信息 */
	public ActionForward getCycleList(ActionMapping mapping,
	ActionForm form,HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		// Stays null until the service answers, and a null answer makes toString below throw.
		JSONObject json = null;
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("tableName", request.getParameter("tableName"));
		json = tcPlanService.getCycleList(param);
		writeResponse(response, json.toString());
		return null;
	}
	/** 查询周期状态,以便获取选中用例集的当前周期信息 */
	public ActionForward getCycleByState(ActionMapping mapping,
	ActionForm form,HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		JSONObject json = null;
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("tableName", request.getParameter("tableName"));
		// Sends the same projectId and tableName to the same getCycleList call as the handler
		// above, so both return the same data for the same request.
		json = tcPlanService.getCycleList(param);
		writeResponse(response, json.toString());
		return null;
	}
	/** 查询其他周期列表 */
	public ActionForward queryOtherCycleList(ActionMapping mapping,
			ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = null;
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("tableName", request.getParameter("tableName"));
		// Takes the same two inputs as the cycle list, but asks the service for
		// queryOtherCycleList instead.
		json = tcPlanService.queryOtherCycleList(param);
		writeResponse(response, json.toString());
		return null;
	}
	/** 添加新周期 */
	public ActionForward addCycleSet(ActionMapping mapping,
			ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = null;
		JSONObject param = new JSONObject();
		param.put("tableName", request.getParameter("tableName"));
		param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		// cycleId is forwarded raw and name is decoded. The login name and project id come from
		// the user summary, not from the request.
		param.put("cycleId", request.getParameter("cycleId"));
		param.put("userName", getUserSummary(request).getLoginname());
		param.put("projectId", getUserSummary(request).getProjectID());
		json = tcPlanService.addNewCycle(param);
		writeResponse(response, json.toString());
		return null;
	}
	/** 获取某一周期启动信息 */
	public ActionForward getCycleInitiated(ActionMapping mapping,
	ActionForm form,HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		JSONObject json = null;
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("tableName", request.getParameter("tableName"));
		json = tcPlanService.getCycleInitiated(param);
		writeResponse(response, json.toString());
		return null;
	}
	/** 执行用例 
	 * @throws Exception */
	public ActionForward getHandleTestCase(ActionMapping mapping,
	ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		param.put("cycleId", request.getParameter("cycleId"));
		// The key cycel_set_id is spelled exactly as the request parameter and must match what the
		// service reads.
		param.put("cycel_set_id", request.getParameter("cycel_set_id"));
		param.put("setName", Ixvavex.getUTFString(request.getParameter("setName")));
		// Here the table names are decoded like setName, unlike the tableName parameter in the
		// cycle handlers above, which is passed raw.
		param.put("setTableName", Ixvavex.getUTFString(request.getParameter("setTableName")));
		param.put("caseTableName", Ixvavex.getUTFString(request.getParameter("caseTableName")));
		param.put("projectId", getUserSummary(request).getProjectID());
		// Both userId and userName come from the user summary, so the client cannot choose which
		// user the execution is recorded under.
		param.put("userId", getUserSummary(request).getUserID());
		param.put("userName", getUserSummary(request).getLoginname());
		JSONObject returnObj = tcPlanService.getHandleTestCase(param);
		writeResponse(response, returnObj.toString());
		return null;
	}
	/** 执行用例时，获取下一个用例 */
	public ActionForward getNextTestCaseInfo(ActionMapping mapping,
			ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject param = new JSONObject();
		param.put("runId", request.getParameter("runId"));
		param.put("caseId", request.getParameter("caseId"));
		// runId, caseId and type come from the request. runner is also a client value, kept
		// separate from the logged-in userId and userName added next.
		param.put("type", request.getParameter("type"));
		param.put("userId", getUserSummary(request).getUserID());
		param.put("userName", getUserSummary(request).getLoginname());
		param.put("runner", request.getParameter("runner"));
		param.put("projectId", getUserSummary(request).getProjectID());
		JSONObject returnObj = tcPlanService.getNextTestCaseInfo(param);
		writeResponse(response, returnObj.toString());
		return null;
	}
	
}
