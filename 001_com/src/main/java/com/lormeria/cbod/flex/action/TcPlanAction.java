/*
 * Struts action handlers that answer client calls with JSON about test plans: the requirement
 * tree, plan attributes, links between versions and requirements, run ids and links between test
 * cycles and bugs. Each handler reads request parameters, adds the current user's project id from
 * the session summary (and the user name where needed), passes the result to one of three services
 * and writes the service's JSON as text with writeResponse. Every handler returns null, so Struts
 * forwards nowhere and the written text is the whole reply.
 */
package com.lormeria.cbod.flex.action;

import cn.hutool.core.date.DateTime;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.IPlanVersionReqService;
import com.lormeria.cbod.flex.service.inter.TcPlanService;
import com.lormeria.cbod.flex.service.inter.TcRequirementService;
import com.lormeria.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>TestCase: Action 类</p>
 *
 */
public class TcPlanAction extends BaseAction {

	/**
	 * The services are fetched once from the factory singletons when the action object is built,
	 * and every request this instance handles uses them.
	 */
	private TcPlanService tcPlanService = ServiceFactory.getInstance().getTcPlanService();

	private TcRequirementService tcRequirementService = ServiceFactory.getInstance().getTcRequirementService();

	private IPlanVersionReqService versionReqService = FlexDAOFactory.getInstance().getVersionReqService();

	/**
	 * 获取需求
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadReq(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		// The id parameter is required. Integer.parseInt throws NumberFormatException if it is
		// absent or not a number; "12" becomes 12.
		String parentId = request.getParameter("id");
		String str = request.getParameter("queryStr");
		// The requirement list is scoped by parent id, query string, project and user name, and is
		// wrapped under the key returnInfo.
		json.put("returnInfo",tcRequirementService.getReqByParentId(Integer.parseInt(parentId),str,getUserSummary(request).getProjectID(),getUserSummary(request).getUserName()));
		writeResponse(response,json.toString());
		// Returning null tells Struts the response is already written, so no forward or page is
		// rendered.
		return null;
	}

	/**
	 * 查询属性信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryPlanAttribute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		// Only the project id goes to the service. The JSON the service returns replaces the empty
		// object built above and becomes the reply unchanged.
		json = tcPlanService.queryPlanAttribute(params);
		writeResponse(response,json.toString());
		return null;
	}

	/**
	 * 获取版本与需求关联
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getVersionReq(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The parameter must be the text of a JSON object, because JSONObject.fromObject below
		// fails on other text. It is passed through Ixvavex.getUTFString first.
		String versionReqObj = Ixvavex.getUTFString(request.getParameter("versionReqObj"));// 参数化查询字符串
		JSONObject versionReq = JSONObject.fromObject(versionReqObj);
		// Setting projectId from the session overwrites any projectId the client put in the
		// object.
		versionReq.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, versionReqService.getVersionReq(versionReq).toString());
		return null;
	}

	/**
	 * 根据需求id和版本id获取版本与需求关联
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getVersionReqByReqIdAndVersionId(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Parsed and scoped the same way as in getVersionReq. Only the service call differs.
		String versionReqObj = Ixvavex.getUTFString(request.getParameter("versionReqObj"));// 参数化查询字符串
		JSONObject versionReq = JSONObject.fromObject(versionReqObj);
		versionReq.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, versionReqService.getVersionReqByReqIdAndVersionId(versionReq).toString());
		return null;
	}

	/**
	 * 根据需求ID获取版本与需求关联
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getVersionReqByReqId(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Parsed and scoped the same way as in getVersionReq. Only the service call differs.
		String versionReqObj = Ixvavex.getUTFString(request.getParameter("versionReqObj"));// 参数化查询字符串
		JSONObject versionReq = JSONObject.fromObject(versionReqObj);
		versionReq.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, versionReqService.getVersionReqByReqId(versionReq).toString());
		return null;
	}

	/**
	 * 删除版本与需求关联
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward delVersionReq(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String versionReqStrObj = Ixvavex.getUTFString(request.getParameter("versionReqObj"));// 参数化查询字符串
		JSONObject versionReqObj = JSONObject.fromObject(versionReqStrObj);
		versionReqObj.put("projectId",getUserSummary(request).getProjectID());
		// A delete also sends the user name, so the service receives who asked for it as well as
		// the project.
		versionReqObj.put("userName",getUserSummary(request).getUserName());
		writeResponse(response, versionReqService.delVersionReq(versionReqObj).toString());
		return null;
	}

	/**
	 * 获取runId
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getRunId(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The project id goes under runProjectId, not projectId, so the service must read that
		// key.
		JSONObject param  = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("paramObj")));
		param.put("runProjectId", getUserSummary(request).getProjectID());
		writeResponse(response, tcPlanService.getRunId(param).toString());
		return null;
	}

	/**
	 * 测试周期和缺陷关联
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updateCycleIdByBugId(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		// The cycle id stays a string and is not parsed, so an empty or absent value reaches the
		// service as is.
		param.put("id", request.getParameter("id"));// 周期Id
		// bugIds must be a JSON array text. For example "[3,7]" becomes a two-element array linked
		// to the cycle.
		param.put("bugIds", JSONArray.fromObject(request.getParameter("bugIds")));// 缺陷id组
		param.put("projectId",getUserSummary(request).getProjectID());
		writeResponse(response, tcPlanService.updateCycleIdByBugId(param).toString());
		return null;
	}
}
