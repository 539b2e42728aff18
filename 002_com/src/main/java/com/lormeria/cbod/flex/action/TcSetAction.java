/*
 * Struts dispatch handlers for test case sets and their dependencies. Each handler packs the
 * caller's project id, sometimes the login name, and selected request parameters into a
 * JSONObject. It passes that object to one TestSetService method and writes the returned JSON text
 * as the whole reply. Each handler returns null, so Struts does not forward to a view. Values that
 * can hold user-typed names or descriptions go through Ixvavex.getUTFString first, while ids,
 * table names and plan ids are passed exactly as sent.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.TcSetRunService;
import com.lormeria.cbod.flex.service.inter.TestSetService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TcSetAction extends BaseAction {
	/**
	 * Fetched once from the ServiceFactory singleton when the action is built; every handler in
	 * this class calls this service.
	 */
	private TestSetService testSetService = ServiceFactory.getInstance().getTestSetService();
	private TcSetRunService tcPlanService = ServiceFactory.getInstance().getTcSetRunService();
	
	/** 加载测试用例主页面集列表数据 */
	public ActionForward loadSetByParentId(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The empty object is replaced by the service result. If the service returns null, the
		// toString call below throws a NullPointerException.
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// projectId comes from getUserSummary rather than from a request parameter. parentId and
		// planId keep their request names, queryStr is stored under qstr, and an absent parameter
		// goes in as null.
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("parentId", request.getParameter("parentId"));
		params.put("qstr", request.getParameter("queryStr"));		
		params.put("planId", request.getParameter("planId"));
		json = testSetService.loadSetByParentId(params);	
		// Prints the full result to standard output on every call before it is sent.
		System.out.println("----------"+json.toString());
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 查询用例集依赖关系
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response 
	 * @return
	 * @throws Exception 
	 */
	public ActionForward queryTestSetDepend(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// The dependency lookup is keyed by set name and tier within the project; tier stays the
		// raw request string, so any conversion is left to the service.
		params.put("projectId", getUserSummary(req).getProjectID());
		params.put("setName", req.getParameter("setName"));
		params.put("tier", req.getParameter("tier"));
		json = testSetService.queryDepend(params);
		writeResponse(response, json.toString());
		return null;
	}
	/** 添加新用例集 */
	public ActionForward addCaseGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(req).getProjectID());
		params.put("userName", getUserSummary(req).getLoginname());
		params.put("parentId", req.getParameter("parentId"));
		// The request parameter id is stored under pkId, so the service reads it under that key
		// rather than id.
		params.put("pkId", req.getParameter("id"));
		// group, oldName and groupDesc are decoded because they carry typed text; parentId, id and
		// planId are not.
		params.put("group", Ixvavex.getUTFString(req.getParameter("group")));
		params.put("oldName", Ixvavex.getUTFString(req.getParameter("oldName")));
		params.put("groupDesc", Ixvavex.getUTFString(req.getParameter("groupDesc")));
		
		params.put("planId", req.getParameter("planId"));
		
		json = testSetService.addGroup(params);
		writeResponse(response, json.toString());
		return null;
	}
	/** 删除用例集 */
	public ActionForward deleteCaseGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(req).getProjectID());
		params.put("userName", getUserSummary(req).getLoginname());
		// The group to remove is sent both by decoded name and by raw id, together with the login
		// name.
		params.put("name", Ixvavex.getUTFString(req.getParameter("name")));
		params.put("id", req.getParameter("id"));		
		json = testSetService.removeCaseGroup(params);
		writeResponse(response, json.toString());
		return null;
	}
	/** 添加用例 */
	public ActionForward addCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(req).getProjectID());
		params.put("userName", getUserSummary(req).getLoginname());
		params.put("group", Ixvavex.getUTFString(req.getParameter("group")));
		params.put("name", Ixvavex.getUTFString(req.getParameter("name")));
		params.put("setDesc", Ixvavex.getUTFString(req.getParameter("setDesc")));
		params.put("oldName", Ixvavex.getUTFString(req.getParameter("oldName")));
		// As in addCaseGroup, the request's id is renamed to pkId, while the text fields group,
		// name, setDesc and oldName are decoded.
		params.put("pkId", req.getParameter("id"));
		params.put("parentId", req.getParameter("parentId"));
		params.put("planId", req.getParameter("planId"));
		
		json = testSetService.addCase(params);
		writeResponse(response, json.toString());
		return null;
	}
	/** 剪切用例 */
	public ActionForward cutCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(req).getProjectID());
		params.put("userName", getUserSummary(req).getLoginname());
		// Keys here mirror the request names, including parent_id with an underscore instead of
		// the parentId used by the other handlers; the service has to read these exact keys.
		params.put("targetGroup", Ixvavex.getUTFString(req.getParameter("targetGroup")));
		params.put("sourceName", Ixvavex.getUTFString(req.getParameter("sourceName")));
		params.put("sourceTableName", req.getParameter("sourceTableName"));
		params.put("parent_id", req.getParameter("parent_id"));
		json = testSetService.cutCase(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 添加用例依赖
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response 
	 * @return
	 * @throws Exception
	 */
	public ActionForward addDependCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(req).getProjectID());
		// Only the free-text fields clazz, name, desc, oldCaseName, dependCase and setLabel are
		// decoded; clazzType, clazzSetName, caseClazz, tableName, case_seq and planId are
		// forwarded as sent.
		params.put("clazz", Ixvavex.getUTFString(req.getParameter("clazz")));
		params.put("name", Ixvavex.getUTFString(req.getParameter("name")));
		params.put("clazzType", req.getParameter("clazzType"));
		params.put("clazzSetName", req.getParameter("clazzSetName"));
		params.put("caseClazz", req.getParameter("caseClazz"));
		params.put("desc", Ixvavex.getUTFString(req.getParameter("desc")));
		params.put("oldCaseName", Ixvavex.getUTFString(req.getParameter("oldCaseName")));
		params.put("dependCase", Ixvavex.getUTFString(req.getParameter("dependCase")));
		params.put("tableName", req.getParameter("tableName"));
		params.put("case_seq", req.getParameter("case_seq"));		
		params.put("planId", req.getParameter("planId"));
		params.put("setLabel", Ixvavex.getUTFString(req.getParameter("setLabel")));
		// isReview is read from the user summary rather than the request, so the service gets the
		// logged-in user's flag and not a client-supplied value.
		params.put("isReview", this.getUserSummary(req).getIsReview());
		
		json = testSetService.addDependCase(params);
		writeResponse(response, json.toString());
		return null;
	}
	

	
	/**
	 * 删除用例依赖
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param response 
	 * @return
	 * @throws Exception 
	 */
	public ActionForward deleteDependCom(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(req).getProjectID());
		// caseNames arrives as one decoded string, so splitting several names, if needed, is up to
		// the service.
		params.put("caseNames", Ixvavex.getUTFString(req.getParameter("caseNames")));
		params.put("tableName", req.getParameter("tableName"));
		
		json = testSetService.deleteDependCom(params);
		writeResponse(response, json.toString());
		return null;
	}
}
