/*
 * Serves the requirement tree and its links to projects and test frameworks as Struts dispatch
 * handlers. Each handler reads request parameters, usually adds the current project id from
 * getUserSummary, calls IRequirementManagerService, and writes JSON straight to the response
 * before returning null. loadReqTree and saveReqTree wrap the service result under returnInfo,
 * while the other three handlers write the service's JSON as it is.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.service.impl.RequirementManagerServiceDaoImpl;
import com.lormeria.cbod.flex.service.inter.IRequirementManagerService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RequirementManagerAction extends BaseAction{

	IRequirementManagerService reqManaService = new RequirementManagerServiceDaoImpl();
	
	/**
	 * 
	 * @Description:加载需求树
	 */
	public ActionForward loadReqTree(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = getUserSummary(request);
		JSONObject json = new JSONObject();
		String parent_id = request.getParameter("parent_id");
		// parent_id is forwarded as given, possibly null, together with the project id taken from
		// the user summary.
		json.put("returnInfo", reqManaService.getReqTree(parent_id,summary.getProjectID()));
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 
	 * @Description:保存需求树
	 */
	public ActionForward saveReqTree(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = getUserSummary(request);
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// str must hold a JSON array, because JSONArray.fromObject throws for text that is not
		// array-shaped, and that aborts the save before the service is called.
		String param = StringUtil.toUtf8(request.getParameter("str"));
		String path = getContextPath(request, "");
		System.out.println(param);
		JSONArray reqList = JSONArray.fromObject(param);
		System.out.println(reqList.size());
		params.put("projectId", summary.getProjectID());
		// The service receives the parsed array, not the raw string, together with the project id
		// and the context path.
		params.put("reqlist", reqList);
		params.put("path", path);
		json.put("returnInfo", reqManaService.saveReqTree(params));
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 
	 * @Description:取回测试结果到CQ 
	 */
	public ActionForward resultTC_TO_CQ(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = getUserSummary(request);
		JSONObject params = new JSONObject();
		params.put("id", request.getParameter("id"));
		params.put("projectId", summary.getProjectID());
		// There is no returnInfo wrapper here: the service's JSON becomes the whole response body.
		writeResponse(response, reqManaService.resultTC_TO_CQ(params).toString());
		return null;
	}

	/**
	 * 
	 * @Description:关联项目 
	 */
	public ActionForward loadReqForProject(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		writeResponse(response, reqManaService.loadReqForProject(request.getParameter("cqId")).toString());
		return null;
	}
	
	/**
	 * 
	 * @Description:取回用例框架到CQ
	 */
	public ActionForward createFrameWork(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		UserSummary summary = getUserSummary(request);
		String type = request.getParameter("type");
		// reqLabel is converted by StringUtil.toUtf8 and sent as planName, while type and reqId
		// pass through untouched; the login name comes from a second getUserSummary call.
		String vsionName = StringUtil.toUtf8(request.getParameter("reqLabel"));
		params.put("planName", vsionName);
		params.put("type", type);
		params.put("projectId", summary.getProjectID());
		params.put("userName", getUserSummary(request).getLoginname());
		params.put("reqId", request.getParameter("reqId"));
		writeResponse(response, reqManaService.createFrameWork(params).toString());
		return null;
	}
}
