/*
 * Serves Struts requests for running test sets. Each handler copies request parameters and the
 * session user's project, id and name into a JSONObject, and passes it to the TcSetRunService
 * obtained from ServiceFactory. It then writes the service's JSON reply straight to the response
 * and returns null, so no forward follows.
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

/**
 * 测试集执行配置action
 *
 */
public class TcSetRunAction extends BaseAction{
	/**
	 * Fetched once from ServiceFactory when the action is built, and shared by both handlers.
	 */
	private TcSetRunService tcPlanService = ServiceFactory.getInstance().getTcSetRunService();
	
	/**
	 * 获取相应的节点信息
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward getHandleTestCase(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject param = new JSONObject();
		// The language is handed to the service beside param, not inside it.
		String lang = getUserSummary(request).getLang();
		param.put("cycleId", request.getParameter("cycleId"));
		param.put("cycel_set_id", request.getParameter("cycel_set_id"));
		// setName and both table names are decoded with Ixvavex.getUTFString; cycleId and
		// cycel_set_id are passed raw under those exact key spellings.
		param.put("setName", Ixvavex.getUTFString(request.getParameter("setName")));
		param.put("setTableName", Ixvavex.getUTFString(request.getParameter("setTableName")));
		param.put("caseTableName", Ixvavex.getUTFString(request.getParameter("caseTableName")));
		param.put("projectId",getUserSummary(request).getProjectID());
		param.put("userId", getUserSummary(request).getUserID());
		param.put("userName", getUserSummary(request).getUserName());
	
		JSONObject returnObj = tcPlanService.getHandleTestCase(param,lang);
		writeResponse(response,returnObj.toString());
		return null;
	}
	

	/**
	 * 获取下一条用例的信息
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return ActionForward
	 * @throws Exception
	 */
	public ActionForward getNextTestCaseInfo(ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject param = new JSONObject();
		// runId, caseId, type and runner are taken raw from the request, while user id, user name
		// and project come from the session summary.
		param.put("runId", request.getParameter("runId"));
		param.put("caseId", request.getParameter("caseId"));
		param.put("type", request.getParameter("type"));
		param.put("userId", getUserSummary(request).getUserID());
		param.put("userName", getUserSummary(request).getUserName());
		param.put("runner", request.getParameter("runner"));
		param.put("projectId",getUserSummary(request).getProjectID());
		JSONObject returnObj = tcPlanService.getNextTestCaseInfo(param);
		writeResponse(response,returnObj.toString());
		return null;
	}
		

}
