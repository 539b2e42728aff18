/*
 * Exposes property groups and properties over HTTP as Struts dispatch handlers. Each handler
 * copies named request parameters into a JSONObject, passes it to the IPropertyManageService held
 * in propertyM, and writes the resulting JSON to the response itself. It then returns null, so
 * Struts performs no forward. Free-text fields such as names, remarks, default values and
 * descriptions pass through Ixvavex.getUTFString, while ids, type and required are forwarded as
 * raw strings. Lookup, delete and tree also have plain overloads that hand the service result
 * straight to Java callers.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.dm.bean.AttributeDto;
import com.lormeria.cbod.flex.service.impl.PropertyManageServiceImpl;
import com.lormeria.cbod.flex.service.inter.IPropertyManageService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PropertyManageAction extends BaseAction {

	/**
	 * One service instance is constructed directly with the action and shared by every handler
	 * below, rather than fetched through ServiceFactory.
	 */
	IPropertyManageService propertyM = new PropertyManageServiceImpl();

	/*
	 * 添加属性组
	 * 
	 * @param request
	 * (名称，备注)
	 */
	public ActionForward addPropertyGroup(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// The group name travels under the key propertyName here but under name in
		// updateProretyGroup, so a client must send propertyName when adding and name when
		// updating.
		params.put("propertyName", Ixvavex.getUTFString(request
				.getParameter("propertyName")));
		params.put("remark", Ixvavex.getUTFString(request
				.getParameter("remark")));
		// The service's JSON replaces the empty object built above and is written unchanged, so
		// the response shape is decided by the service.
		json = propertyM.addPropertyGroup(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/*
	 * 更新属性组
	 * 
	 * @param request
	 * (名称，备注，子属性组id)
	 */
	public ActionForward updateProretyGroup(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// childId identifies the group to update and is forwarded as the raw parameter string,
		// with no numeric conversion.
		params.put("childId", request.getParameter("childId"));
		params.put("name", Ixvavex.getUTFString(request
				.getParameter("name")));
		params.put("remark", Ixvavex.getUTFString(request
				.getParameter("remark")));
		json = propertyM.updateProretyGroup(params);
		writeResponse(response, json.toString());
		return null;
	}

	/*
	 * 添加属性
	 * 
	 * @param request (name，parent_id属性组，type类型，defaultValue默认值，描述description，required)
	 */
	public ActionForward addProrety(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		params.put("parent_id", request.getParameter("parent_id"));
		params.put("type", request.getParameter("type"));
		// The key and the parameter are spelled defaultvalue in lower case, so clients must send
		// defaultvalue, not the defaultValue named in the method comment.
		params.put("defaultvalue", Ixvavex.getUTFString(request
				.getParameter("defaultvalue")));
		params.put("description", Ixvavex.getUTFString(request
				.getParameter("description")));
		params.put("required", request.getParameter("required"));
		json = propertyM.addProrety(params);
		writeResponse(response, json.toString());
		return null;
	}

	/*
	 * 更新属性
	 * 
	 * @param request (childId，name，type类型，defaultValue默认值，描述description，required)
	 */
	public ActionForward updateProrety(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("childId", request.getParameter("childId"));
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		params.put("type", request.getParameter("type"));
		params.put("defaultvalue", Ixvavex.getUTFString(request
				.getParameter("defaultvalue")));
		params.put("description", Ixvavex.getUTFString(request
				.getParameter("description")));
		params.put("required", request.getParameter("required"));
		json = propertyM.updateProrety(params);
		writeResponse(response, json.toString());
		return null;
	}

	/*
	 * 根据ID读取属性
	 * 
	 * @param request (ID)
	 */
	public AttributeDto loadPropertyById(int childId) {
		// This overload is for Java callers; the HTTP overload below returns the same service
		// result wrapped in JSON.
		return propertyM.loadPropertyById(childId);
	}

	public ActionForward loadPropertyById(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		// Integer.parseInt throws NumberFormatException when childId is missing or not numeric,
		// for example "12a", and that exception leaves the method through its throws Exception
		// clause.
		int childId = Integer.parseInt(request.getParameter("childId"));
		// flag is set to true before the lookup, so the client receives flag true whatever the
		// service returns; a failure only surfaces as a thrown exception.
		json.put("flag", true);
		json.put("result", propertyM.loadPropertyById(childId));
		writeResponse(response, json.toString());
		return null;
	}

	/*
	 * 根据ID删除属性
	 * 
	 * @param request (ID)
	 */
	public boolean DeleteProperty(String proId) {
		return propertyM.deleteProperty(proId);
	}

	public ActionForward DeleteProperty(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject json = new JSONObject();
		String proId = request.getParameter("proId");
		// The service's boolean is the whole answer, so the body is just {"flag":true} or
		// {"flag":false}; proId is passed on as a string.
		json.put("flag", propertyM.deleteProperty(proId));
		writeResponse(response, json.toString());
		return null;
	}

	/*
	 * 获得所有属性树
	 */
	public List<AttributeDto> getPropertyTree() {
		return propertyM.getPropertyTree();
	}

	public ActionForward getPropertyTree(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		json.put("flag", true);
		// The tree list goes under result and is serialized by json-lib next to flag true.
		json.put("result", propertyM.getPropertyTree());
		writeResponse(response, json.toString());
		return null;
	}
}
