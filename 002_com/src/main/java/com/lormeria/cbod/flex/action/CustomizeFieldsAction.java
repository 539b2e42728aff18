/*
 * Serves the custom-field screens as Struts actions. Each handler copies request parameters into a
 * JSONObject, passes it to the shared fields service, and writes the service's JSON result
 * straight to the response through writeResponse. Every handler returns null, so Struts forwards
 * nowhere and the written text is the whole reply. The read handlers take the project from the
 * projectId request parameter. Add, edit and delete take it from the request's user summary
 * instead.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.service.inter.ICustomizeFieldsService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CustomizeFieldsAction extends BaseAction {

	/**
	 * Obtained from the factory singleton once per action instance and shared by all handlers
	 * below.
	 */
	private ICustomizeFieldsService fieldsService = DAOFactory
			.getInstance().getFieldsService();

	/**
	 * 查询所有的自定义字段, 返回给页面进行显示.
	 */
	public ActionForward getAllFields(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject param = new JSONObject();
		param.put("projectId", request.getParameter("projectId"));
		// Each "<" in the serialized JSON becomes "&lt;", so field text the page inserts as markup
		// cannot open a tag; for example, a name a<b is sent as a&lt;b.
		writeResponse(response, fieldsService.getAllFields(param).toString().replaceAll("<", "&lt;"));
		return null;
	}

	/**
	 * 查询项目下的自定义字段，返回字段列表对象
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getFields(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnObj = new JSONObject();
		JSONObject paramObj = new JSONObject();
		paramObj.put("projectId", request.getParameter("projectId"));
		// Role 0 is always sent here, not taken from the request.
		paramObj.put("role", 0);
		// optString yields "" when projectId is missing or empty, so the lookup is skipped and
		// "{}" is written.
		if (!paramObj.optString("projectId").equals(""))
			returnObj = fieldsService.getFieldsByProjectId(paramObj);
		writeResponse(response, returnObj.toString());
		return null;
	}

	/**
	 * 添加自定义字段
	 */
	public ActionForward addFields(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Name and default value pass through Ixvavex.getUTFString; the other parameters are
		// stored as the raw request strings.
		JSONObject fields = new JSONObject();
		fields.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		fields.put("type", request.getParameter("type"));
		fields.put("minLength", request.getParameter("minLength"));
		fields.put("maxLength", request.getParameter("maxLength"));
		fields.put("expression", request.getParameter("expression"));
		// The project comes from the user summary rather than from a request parameter, unlike in
		// the read handlers.
		fields.put("projectId", getUserSummary(request).getProjectID());
		fields.put("defaultValue", Ixvavex.getUTFString(request
				.getParameter("defaultValue")));
		fields.put("visibleType", request.getParameter("visibleType"));
		fields.put("role", request.getParameter("role")); // 增加自定义字段类型
		fields.put("required", request.getParameter("required")); // 增加自定义字段是否必填
		writeResponse(response, fieldsService.addFields(fields).toString());
		return null;
	}

	/**
	 * 编辑自定义字段
	 */
	public ActionForward upFields(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 将\r\n中的\r去掉
		String strObj = Ixvavex.getUTFString(request.getParameter("fieldsObj"));
		strObj = strObj.replaceAll("\r", "");
		
		JSONObject fields = new JSONObject();
		// Same field set as addFields plus id, which identifies the field being edited.
		fields.put("projectId", getUserSummary(request).getProjectID());
		fields.put("id", request.getParameter("id"));
		fields.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		fields.put("type", request.getParameter("type"));
		fields.put("minLength", request.getParameter("minLength"));
		fields.put("maxLength", request.getParameter("maxLength"));
		fields.put("expression", request.getParameter("expression"));
		fields.put("defaultValue", Ixvavex.getUTFString(request
				.getParameter("defaultValue")));
		fields.put("visibleType", request.getParameter("visibleType"));
		fields.put("role", request.getParameter("role"));
		fields.put("required", request.getParameter("required")); // 自定义字段是否必填
		writeResponse(response, fieldsService.upFields(fields).toString());
		return null;
	}

	/**
	 * Deletes the fields described by fieldsObj, a JSON text parsed into an object; text that is
	 * not a JSON object makes fromObject throw, and the exception leaves the action.
	 */
	public ActionForward delFields(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String strObj = Ixvavex.getUTFString(request.getParameter("fieldsObj"));
		JSONObject paramObj = JSONObject.fromObject(strObj);
		// Any projectId inside fieldsObj is overwritten with the user's current project.
		paramObj.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, fieldsService.delFields(paramObj).toString());
		return null;
	}
	
	/**
	 * Lists projects for the manager value held in the user summary and writes them as JSON.
	 */
	public ActionForward getAllProject(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = this.getUserSummary(request);
		writeResponse(response, fieldsService.getAllProject(summary.getManager()).toString());
		return null;
	}
	
	public ActionForward copyProjectField(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return null;
	}
}
