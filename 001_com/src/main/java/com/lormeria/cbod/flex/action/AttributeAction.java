/*
 * Struts handlers that manage extra attributes: listing, adding and deleting them, attaching them
 * to projects, reading and ordering one project's attributes, and listing projects. Each handler
 * gathers request and session values into a JSONObject for the AttributeService from
 * ServiceFactory and writes its JSON reply, returning null so no forward follows. A projectId
 * request parameter, when present, overrides the session user's project in the first three
 * handlers. getAllProjectAttribute and savePrjectAttributeSeq read projectId only from the
 * request. Those two listings of project data also pass the session user's manager value to the
 * service.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.AttributeService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AttributeAction extends BaseAction {
	/**
	 * Fetched once per action instance and shared by every handler below.
	 */
	AttributeService attributeService = ServiceFactory.getInstance().getAttributeService();

	/**
	 * 功能：查询所有附加属性
	 * */
	public ActionForward getAllAttribute(ActionMapping mapping,ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		// The request value is a String while the session value is an Integer, so the service may
		// receive either type under projectId.
		if (request.getParameter("projectId") != null)
			params.put("projectId", request.getParameter("projectId"));
		else
			params.put("projectId", getUserSummary(request).getProjectID());

		json = attributeService.getAllAttribute(params);
		
		writeResponse(response, json.toString());
		return null;
	}
	
	
	/**
	 * 功能：添加附加属性
	 * 请求参数：abName 属性名称, abDesc 属性描述, id 属性ID, moduleType 模块类型,
	 * showType 显示类型, defaultValue 默认值, visibleType 可见范围
	 * */
	public ActionForward addAttribute(ActionMapping mapping,ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception { 
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		if (request.getParameter("projectId") != null)
			params.put("projectId", request.getParameter("projectId"));
		else
			params.put("projectId", getUserSummary(request).getProjectID());

		// The free-text fields go through Ixvavex.getUTFString; the codes moduleType, showType and
		// visibleType, and id, are passed raw.
		params.put("abName",Ixvavex.getUTFString(request.getParameter("abName")));
		params.put("abDesc",Ixvavex.getUTFString(request.getParameter("abDesc")));
		params.put("moduleType", request.getParameter("moduleType"));
		params.put("showType", request.getParameter("showType"));
		params.put("defaultValue", Ixvavex.getUTFString(request.getParameter("defaultValue")));
		params.put("id", request.getParameter("id"));
		params.put("visibleType", request.getParameter("visibleType"));
		
		json = attributeService.addAttribute(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 功能：删除指定的附加属性
	 * */
	public ActionForward deleteAttribute(ActionMapping mapping,ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		if (request.getParameter("projectId") != null)
			params.put("projectId", request.getParameter("projectId"));
		else
			params.put("projectId", getUserSummary(request).getProjectID());
		// ids arrives as one raw string, and any splitting into separate ids is left to the
		// service.
		params.put("ids", request.getParameter("ids"));
		
		json = attributeService.deleteAttribute(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 功能：将附加属性添加到项目
	 * */
	public ActionForward addAttributeToProj(ActionMapping mapping,ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
	
		
		// Both lists are passed as raw strings; the session project id is sent alongside them and
		// is not taken from the request here.
		params.put("attributeIds", request.getParameter("attributeIds"));
		params.put("projIds", request.getParameter("projIds"));
		params.put("projectId", getUserSummary(request).getProjectID());
		
		json = attributeService.addAttributeToProj(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	
	/**
	 * 功能：获取单个项目的所有的附加属性
	 * */
	public ActionForward getAllProjectAttribute(ActionMapping mapping,ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		UserSummary summary = getUserSummary(request);
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
	
		// The project id comes only from the request and is null when the parameter is missing.
		params.put("projectId", request.getParameter("projectId"));

		// The session user's manager value is passed as a second argument beside the parameters.
		json = attributeService.getAllProjectAttribute(params,summary.getManager());
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 功能：设置单个项目的附加属性的显示顺序
	 * */
	public ActionForward savePrjectAttributeSeq(ActionMapping mapping,ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
	
		// detail carries the new ordering as one raw string for the service to interpret.
		params.put("detail", request.getParameter("detail"));
		params.put("projectId", request.getParameter("projectId"));


		json = attributeService.savePrjectAttributeSeq(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	
	/**
	 * 功能：查询所有项目
	 * */
	public ActionForward getAllProject(ActionMapping mapping,ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		
		// No request parameters are read; the result depends only on the session user's manager
		// value.
		UserSummary summary = getUserSummary(request);

		writeResponse(response, attributeService.getAllProject(summary.getManager()).toString());
		return null;
	}
	
}
