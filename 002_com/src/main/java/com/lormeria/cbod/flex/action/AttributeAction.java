/*
 * Exposes attribute and template maintenance as Struts dispatch methods. Each method copies named
 * request parameters into a JSONObject, hands it to the AttributeService held in a field, and
 * writes the returned JSON text through writeResponse. No method forwards to a view: each returns
 * null, so the written JSON is the entire reply. Free-text values such as names, descriptions and
 * default values pass through Ixvavex.getUTFString before reaching the service, while ids go raw.
 * addAttributeToProj takes its projectId, and getAllProjectAttribute and getAllProject take a
 * manager value, from the UserSummary returned by getUserSummary.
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

public class AttributeAction extends BaseAction{
	
	/**
	 * Package-private, and set once per action instance from the ServiceFactory singleton; all
	 * dispatch methods share it.
	 */
	AttributeService attributeService=ServiceFactory.getInstance().getAttributeService();
	
	public ActionForward getAllAttribute(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		// The empty object is only a placeholder; the service's result replaces it two lines
		// later.
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// Both ids are forwarded as raw strings, or null when absent; no parsing or checks happen
		// here.
		param.put("projectId", request.getParameter("projectId"));
		param.put("templetId", request.getParameter("templetId"));
		json = attributeService.getAllAttribute(param);
		writeResponse(response,json.toString());
		return null;
	}
	
	public ActionForward getAllModule(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		// Takes no request input at all, unlike the other lookups in this class.
		json = attributeService.getAllModule();
		writeResponse(response,json.toString());
		return null;
	}
	
	public ActionForward addAttribute(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// When projectId is absent, the map gets the integer -1 instead, while a present value
		// stays a string, so this key can hold either type, e.g. "12" or -1.
		params.put("projectId",request.getParameter("projectId")!=null?request.getParameter("projectId"):-1);
		params.put("abName", Ixvavex.getUTFString(request.getParameter("abName")));
		params.put("abDesc", Ixvavex.getUTFString(request.getParameter("abDesc")));
		params.put("moduleType", request.getParameter("moduleType"));
		params.put("showType", request.getParameter("showType"));
		params.put("required", request.getParameter("required"));
		params.put("defaultValue", Ixvavex.getUTFString(request.getParameter("defaultValue")));
		params.put("id", request.getParameter("id"));
		params.put("visibleType", request.getParameter("visibleType"));
		// templetId is parsed here, so a missing or non-numeric value makes Integer.parseInt throw
		// NumberFormatException; the method then exits before the service runs and nothing is
		// written.
		params.put("templetId", Integer.parseInt(request.getParameter("templetId")));
		json = attributeService.addAttribute(params);
		writeResponse(response,json.toString());
		return null;
	}
	
	public ActionForward addModule(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// Only the template name is sent for a new module; no id or project goes with it.
		params.put("templet_name", Ixvavex.getUTFString(request.getParameter("templet_name")));
		json = attributeService.addModule(params);
		writeResponse(response,json.toString());
		return null;
	}
	
	public ActionForward copyAttribute(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject param = new JSONObject();
		param.put("currentProjectId",request.getParameter("currentProjectId"));
		// Keys copy the request parameter names exactly, including the spelling tageterProjectId.
		param.put("tageterProjectId",request.getParameter("tageterProjectId"));
		writeResponse(response, attributeService.copyAttribute(param).toString());
		return null;
	}
	
	public ActionForward deleteAttribute(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", request.getParameter("projectId"));
		// ids arrives as one string value; any splitting into separate ids is not done in this
		// method.
		params.put("ids", request.getParameter("ids"));
		json = attributeService.deleteAttribute(params);
		writeResponse(response,json.toString());
		return null;
	}
	
	public ActionForward addAttributeToProj(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("attributeIds",request.getParameter("attributeIds"));
		params.put("projIds",request.getParameter("projIds"));
		// projectId here is the UserSummary's project ID rather than a request parameter, while
		// projIds still comes from the request.
		params.put("projectId", getUserSummary(request).getProjectID());
		json = attributeService.addAttributeToProj(params);
		writeResponse(response,json.toString());
		return null;
	}
	
	public ActionForward getAllProjectAttribute(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		UserSummary userSummary = getUserSummary(request);
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId",request.getParameter("projectId"));
		// The manager value from the user summary is passed as a second argument, separate from
		// the JSON params.
		json = attributeService.getAllProjectAttribute(params,userSummary.getManager());
		writeResponse(response,json.toString());
		return null;
	}
	
	public ActionForward deleteProjectAttribute(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("ids",request.getParameter("ids"));
		params.put("projectId",request.getParameter("projectId"));
		json = attributeService.deleteProjectAttribute(params);
		writeResponse(response,json.toString());
		return null;
	}
	
	
	public ActionForward deleteTempletById(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("id",request.getParameter("id"));
		json = attributeService.deleteTempletById(params);
		writeResponse(response,json.toString());
		return null;
	}
	
	public ActionForward updateTemplet(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// Here the id also goes through Ixvavex.getUTFString along with the name, unlike other
		// methods in this class that pass ids raw.
		String id = Ixvavex.getUTFString(request.getParameter("id"));
		String name = Ixvavex.getUTFString(request.getParameter("name"));
		params.put("id", id);
		params.put("name", name);
		json = attributeService.updateTemplet(params);
		writeResponse(response,json.toString());
		return null;
	}
	
	public ActionForward savePrjectAttributeSeq(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// detail is forwarded as one undecoded string together with projectId; this method does
		// not look inside it.
		params.put("detail",request.getParameter("detail"));
		params.put("projectId",request.getParameter("projectId"));
		json = attributeService.savePrjectAttributeSeq(params);
		writeResponse(response,json.toString());
		return null;
	}
	
	public ActionForward getAllProject(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		UserSummary userSummary = getUserSummary(request);
		// Only the manager value from the user summary selects the result; no request parameter is
		// read.
		writeResponse(response,attributeService.getAllProject(userSummary.getManager()).toString());
		return null;
	}
	
	public ActionForward canUpdateAttribute(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		// Sends only the id, and writes the service's JSON reply unchanged.
		params.put("id", request.getParameter("id"));
		writeResponse(response,attributeService.canUpdateAttribute(params).toString());
		return null;
	}
}
