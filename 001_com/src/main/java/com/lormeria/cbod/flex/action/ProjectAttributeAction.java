/*
 * Struts action handlers for creating, reading, updating and deleting attributes of a project,
 * plus a project list for a drop-down. Each handler copies request parameters into a fresh
 * JSONObject and reads the caller's language from the session user summary. It then hands both to
 * the shared attribute service and writes the service's JSON reply as the response body. The
 * project is named by the projectId request parameter, not by the session. getAllProject differs:
 * it sends only the summary's manager value.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.IProjectAttributeService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 项目属性信息设置
 */
public class ProjectAttributeAction extends BaseAction {
	
	/**
	 * Fetched once when the action instance is created, then reused by every request that instance
	 * handles.
	 */
	private IProjectAttributeService proAttService = ServiceFactory.getInstance().getProAttributeService();
	
	public ActionForward getAllProjectAttribute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// The language comes from the logged-in user's summary, while projectId is copied as the
		// raw request string with no parsing or check here.
		String lang = this.getUserSummary(request).getLang();
		JSONObject param = new JSONObject();
		param.put("projectId", request.getParameter("projectId"));
		
		JSONObject json = proAttService.getAllProjectAttribute(param, lang);

		this.writeResponse(response, json.toString());

		// Returning null tells Struts there is no forward to follow; the JSON already written is
		// the whole response.
		return null;
	}
	
	public ActionForward addProjectAtt(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject param = new JSONObject();
		JSONObject json = null;
		
		String lang = this.getUserSummary(request).getLang();
		// Only the free-text fields (name, defaultValue, description) pass through
		// Ixvavex.getUTFString; type and projectId are stored exactly as received.
		param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		param.put("type", request.getParameter("type"));
		param.put("defaultValue", Ixvavex.getUTFString(request.getParameter("defaultValue")));
		param.put("description", Ixvavex.getUTFString(request.getParameter("description")));
		param.put("projectId", request.getParameter("projectId"));

		json = proAttService.addProjectAtt(param, lang);

		writeResponse(response, json.toString());

		return null;

	}
	
	public ActionForward updateProjectAtt(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject param = new JSONObject();
		JSONObject json = null;

		String lang = this.getUserSummary(request).getLang();

		// Same fields as addProjectAtt plus id, which picks the attribute record the service
		// changes.
		param.put("id", request.getParameter("id"));
		param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		param.put("type", request.getParameter("type"));
		param.put("defaultValue", Ixvavex.getUTFString(request.getParameter("defaultValue")));
		param.put("description", Ixvavex.getUTFString(request.getParameter("description")));
		param.put("projectId", request.getParameter("projectId"));
		
		json = proAttService.updateProjectAtt(param, lang);
		
		writeResponse(response, json.toString());

		return null;
	}
	
	public ActionForward deleteProjectAtt(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject param = new JSONObject();
		String lang = this.getUserSummary(request).getLang();
		JSONObject json = null;
		param.put("id", request.getParameter("id"));
		// The sure flag is forwarded untouched; how it changes the delete is decided inside the
		// service.
		param.put("sure", request.getParameter("sure"));
		param.put("projectId", request.getParameter("projectId"));
		json = proAttService.deleteProjectAtt(param, lang);
		writeResponse(response, json.toString());

		return null;
	}
	
	public ActionForward isPropertyExist(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject param = new JSONObject();
		String lang = this.getUserSummary(request).getLang();
		JSONObject json = null;

		// Unlike deleteProjectAtt, no projectId is sent, so the service sees only id and sure.
		param.put("id", request.getParameter("id"));
		param.put("sure", request.getParameter("sure"));
		json = proAttService.isPropertyExist(param, lang);
		writeResponse(response, json.toString());

		return null;
	}
	
	
	/**
	 * 查询所有项目名称（展示在下拉框）
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getAllProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		UserSummary summary = this.getUserSummary(request);
		// The service is given the summary's manager value rather than a language, and its
		// result's toString becomes the response body.
		this.writeResponse(response, proAttService.getAllProject(summary.getManager()).toString());

		return null;
	}
}
