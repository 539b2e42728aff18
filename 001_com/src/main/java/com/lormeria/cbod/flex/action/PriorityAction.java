/*
 * Exposes permission management over HTTP as Struts action methods that each return JSON. Each
 * service-backed method copies the project id from the current user summary, plus selected request
 * parameters, into a JSONObject. It hands that object to the shared PriorityService, writes the
 * result's string form to the response and returns null so Struts performs no forward. loadBution
 * instead reads the static button map from StringUtilInitData and uses no service or request data.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.PriorityService;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PriorityAction extends BaseAction {
	/**
	 * Fetched once when the action is constructed, so every method on this instance calls the same
	 * service object.
	 */
	PriorityService priorityService = ServiceFactory.getInstance().getPriorityService(); // 权限Service
	public ActionForward queryFunGoup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
        // Project and language come from the user summary rather than from request parameters, and
        // the summary is fetched again for each value.
        params.put("projectId", getUserSummary(request).getProjectID());
        params.put("lang", getUserSummary(request).getLang());
		// The empty object created above is discarded; the service's JSONObject is what gets
		// serialized.
		json = priorityService.queryFunGoupByProjectId(params);
		this.writeResponse(response, json.toString());
		// Returning null tells Struts the response is already written and no forward should be
		// resolved.
		return null;
	}
	
	public ActionForward addPriority(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
        params.put("projectId", getUserSummary(request).getProjectID());
        params.put("roleId", request.getParameter("roleId"));
        params.put("funName", request.getParameter("funName"));
        params.put("filedString", request.getParameter("filedString"));
        json = priorityService.addPriority(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward updatePriority(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
        params.put("projectId", getUserSummary(request).getProjectID());
        params.put("roleId", request.getParameter("roleId"));
        // Only the update path passes funName through Ixvavex.getUTFString; addPriority forwards
        // the raw parameter.
        params.put("funName", Ixvavex.getUTFString(request.getParameter("funName")));
        params.put("filedString", request.getParameter("filedString"));
        params.put("id", request.getParameter("id"));
        json = priorityService.updatePriority(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward deleteSelectedFunGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
        params.put("projectId", getUserSummary(request).getProjectID());
        // ids travels as one raw string; any splitting into individual ids is left to the service.
        params.put("ids", request.getParameter("ids"));
        json = priorityService.deleteSelectedFunGroup(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward importPriority(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		String lang = getUserSummary(request).getLang();
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
        params.put("projectId", getUserSummary(request).getProjectID());
        // Unlike queryFunGoup, the language goes to the service as a separate argument rather than
        // inside params.
        json = priorityService.importPriority(params,lang);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 功能按钮权限数据加载方法
	 * */
	public ActionForward loadBution(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		JSONObject json=new JSONObject();
		// The client receives the whole map under list and its key set under key; flag is set to
		// true unconditionally, since nothing here reports failure short of an exception.
		json.put("list", StringUtilInitData.butMap);
		json.put("key", StringUtilInitData.butMap.keySet());
		json.put("flag", true);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 选择按钮权限
	 * */
	public ActionForward updateButionSelected(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		JSONObject params = new JSONObject();
        params.put("projectId", getUserSummary(request).getProjectID());
        // The request parameter modstr is forwarded under the key butstr, so the client and the
        // service use different names for the same value.
        params.put("butstr", request.getParameter("modstr"));
        params.put("groupId", request.getParameter("groupId"));
		this.writeResponse(response, priorityService.updateButionSelected(params).toString());
		return null;
	}
}
