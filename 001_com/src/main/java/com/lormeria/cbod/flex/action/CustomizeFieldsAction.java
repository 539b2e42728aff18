/*
 * Struts dispatch actions for managing a project's custom fields. Each one reads request
 * parameters, adds the current user's project id, passes a JSONObject to the shared fields service
 * and writes the service's JSON result as the response body. The service field is created once per
 * action instance and used by every handler. All handlers return null, so Struts does no forward
 * and the written body is the whole reply.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.DAOFactroy;
import com.lormeria.cbod.flex.service.inter.ICustomizeFieldsService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CustomizeFieldsAction extends BaseAction {

	/**
	 * Taken from the factory singleton when the action is created; every handler that calls the
	 * service goes through this one reference.
	 */
	private ICustomizeFieldsService fieldsService = DAOFactroy.getInstance().getFieldsService();
	
	public ActionForward getAllFields(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		// The project id comes from the logged-in user's summary, not from the request, so the
		// list is limited to the current project.
		param.put("projectId", this.getUserSummary(request).getProjectID());
		
		// Every "<" in the serialized JSON becomes "&lt;", so a field named "a<b" arrives as
		// "a&lt;b"; ">" and "&" are left as they are.
		this.writeResponse(response , this.fieldsService.getAllFields(param).toString().replaceAll("<", "&lt;"));
		
		// Returning null tells Struts not to forward, because the body is already written.
		return null;
	}
	
	public ActionForward getFields(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		
		JSONObject returnObj = new JSONObject();
		
		JSONObject paramObj = new JSONObject();
		// Unlike the other handlers, this one takes projectId from the request parameter; role is
		// fixed at 0.
		paramObj.put("projectId", request.getParameter("projectId"));
		paramObj.put("role", 0);
		
		// When the projectId parameter is empty, the service is skipped and the empty object {} is
		// written.
		if(!paramObj.optString("projectId").equals("")) {
			returnObj = this.fieldsService.getFieldsByProjectIdTest(paramObj);
		}
		
		this.writeResponse(response, returnObj.toString());
		
		return null;
	}
	
	public ActionForward addFields(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject fields = new JSONObject();
		// Only name and defaultValue go through Ixvavex.getUTFString; the other parameters are
		// stored as raw strings, which may be null.
		fields.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		fields.put("type", request.getParameter("type"));
		fields.put("minLength", request.getParameter("minLength"));
		fields.put("maxLength", request.getParameter("maxLength"));
		fields.put("expression", request.getParameter("expression"));
		// The session project id is used here, so the client cannot choose which project the new
		// field belongs to.
		fields.put("projectId", this.getUserSummary(request).getProjectID());
		fields.put("defaultValue", Ixvavex.getUTFString(request.getParameter("defaultValue")));
		fields.put("visibleType", request.getParameter("visibleType"));
		fields.put("role",request.getParameter("role"));
		fields.put("required", request.getParameter("required")); // 增加自定义字段是否必填
		
		this.writeResponse(response , this.fieldsService.addFields(fields).toString());
		
		return null;
	}
	
	public ActionForward addFieldsArr(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		param.put("currentProjectId", this.getUserSummary(request).getProjectID());
		// The current project comes from the session and the target project from the request; the
		// parameter name "tageterProjectId" must match what the client sends.
		param.put("tageterProjectId", request.getParameter("tageterProjectId"));
		
		this.writeResponse(response , this.fieldsService.addFieldsArr(param).toString());
		
		return null;
	}
	
	public ActionForward upFields(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		String strObj = Ixvavex.getUTFString(request.getParameter("fieldsObj"));
		strObj = strObj.replaceAll("\r", "");
		
		JSONObject fields = new JSONObject();
		fields.put("projectId", this.getUserSummary(request).getProjectID());
		// The id picks the field to update; unlike addFields, no "required" key is put into the
		// object.
		fields.put("id", request.getParameter("id"));
		fields.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		fields.put("type", request.getParameter("type"));
		fields.put("minLength", request.getParameter("minLength"));
		fields.put("maxLength", request.getParameter("maxLength"));
		fields.put("expression", request.getParameter("expression"));
		fields.put("defaultValue", Ixvavex.getUTFString(request.getParameter("defaultValue")));
		fields.put("visibleType", request.getParameter("visibleType"));
		fields.put("role", request.getParameter("role"));

		this.writeResponse(response, this.fieldsService.upFields(fields).toString());
		
		return null;
	}
	
	public ActionForward delFields(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		
		String strObj = Ixvavex.getUTFString(request.getParameter("fieldsObj"));
		// fieldsObj must be JSON object text for fromObject to parse. The projectId set next
		// overwrites any projectId in that payload.
		JSONObject paramObj = JSONObject.fromObject(strObj);
		paramObj.put("projectId", this.getUserSummary(request).getProjectID());
		
		this.writeResponse(response, this.fieldsService.delFields(paramObj).toString());
		
		return null;
	}
	
	public ActionForward copyProjectField(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		
		return null;
	}
	
	public ActionForward getAllProject(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		
		UserSummary summary = this.getUserSummary(request);
		
		// The manager value from the user summary decides which projects the service returns.
		this.writeResponse(response, this.fieldsService.getAllProject(summary.getManager()).toString());
		
		return null;
	}
	
	public ActionForward relatedProject(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		
		String strObj = Ixvavex.getUTFString(request.getParameter("fieldsProjectObj"));
		JSONObject fieldsProjectObj = JSONObject.fromObject(strObj); 
		// The payload comes from the client, but its projectId is always replaced by the session
		// project.
		fieldsProjectObj.put("projectId", this.getUserSummary(request).getProjectID());
		
		this.writeResponse(response, this.fieldsService.relatedProject(fieldsProjectObj).toString());
		
		return null;
	}
	
	public ActionForward delRelatedProject(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		// Reads the "Summary" session attribute directly. If it is missing, projectId is set to
		// null, the service is not called and {} is written.
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject returnObj = new JSONObject();
		String strObj = Ixvavex.getUTFString(request.getParameter("fieldsProjectObj"));
		JSONObject fieldsProjectObj = JSONObject.fromObject(strObj); 
		fieldsProjectObj.put("projectId", summary != null ? summary.getProjectID() : null);
		
		if(summary != null){
			returnObj = this.fieldsService.delRelatedProject(fieldsProjectObj);
		}
		
		this.writeResponse(response, returnObj.toString());
		
		return null;
	}
	
}
