/*
 * Handles role, state and workflow administration as Struts dispatch handlers. Each handler packs
 * request parameters, and for some the current project or tenant from getUserSummary, into a
 * JSONObject. It delegates to the RoleManageService obtained from ServiceFactory, writes the
 * returned JSON to the response, and returns null so no forward happens. createEachWorkflow is the
 * only handler with logic of its own: before delegating, it rejects a workflow name that the
 * workflow Engine already holds.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.RoleManageService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.rennotra.engine.Engine;
import org.rennotra.model.Workflow;

/**
 * 
 * @Description:角色树管理模块
 */
public class RoleManageAction extends BaseAction {
	/**
	 * The service is fetched from ServiceFactory when the action is constructed and is shared by
	 * every handler.
	 */
	RoleManageService roleService = ServiceFactory.getInstance()
			.getRoleManageService();

	/**
	 * 
	 * @Description:获得角色树
	 */
	public ActionForward queryAllRole(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		// The tenant id is the string form of the user's manager value and is sent together with
		// the project id.
		params.put("tenantId", getUserSummary(request).getManager().toString());
		json = roleService.queryAllRole(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 
	 * @Description:添加角色
	 */
	public ActionForward addRole(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("roleName", Ixvavex.getUTFString(request
				.getParameter("roleName")));
		params.put("roleDesc", Ixvavex.getUTFString(request
				.getParameter("roleDesc")));
		json = roleService.addRole(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 
	 * @Description:添加状态
	 */
	public ActionForward addState(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		json = roleService.addState(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 
	 * @Description:删除角色
	 */
	public ActionForward deleteRole(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("roleId", request.getParameter("roleId"));
		json = roleService.deleteRole(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 
	 * @Description:删除状态
	 */
	public ActionForward deleteState(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("stateId", request.getParameter("stateId"));
		json = roleService.deleteState(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 
	 * @Description:获取工作流信息
	 */
	public ActionForward getWorkflow(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// roleIds is forwarded as the raw request string, so any splitting of the list happens in
		// the service.
		params.put("roleIds", request.getParameter("roleIds"));
		json = roleService.getWorkflow(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 
	 * @Description:获取每个工作流信息，缺陷模块
	 */
	public ActionForward getEachWorkflow(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("workflowId", request.getParameter("workflowId"));
		params.put("projectId", getUserSummary(request).getProjectID());
		json = roleService.getEachWorkflow(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 
	 * @Description:创建工作流信息,缺陷模块
	 */
	public ActionForward createWorkflow(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("role", request.getParameter("role"));
		params.put("workflow", request.getParameter("workflow"));
		// This handler passes the servlet real path of the web root, whereas createEachWorkflow
		// passes getContextPath(request, "/"); both use the key path but are computed differently.
		params.put("path", request.getRealPath("/"));
		json = roleService.createWorkflow(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 
	 * @Description:创建每个工作流信息，包括缺欠、测试、项目模块
	 */
	public ActionForward createEachWorkflow(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// Role and workflow text pass through getUTFString, while roleGroupId and flowId are
		// forwarded raw.
		params.put("role", Ixvavex.getUTFString(request.getParameter("role")));
		params.put("workflow",
				Ixvavex.getUTFString(request.getParameter("workflow")));
		params.put("path", getContextPath(request, "/"));
		params.put("roleGroupId", request.getParameter("roleGroupId"));
		params.put("flowId", request.getParameter("flowId"));
		String workflowName = Ixvavex.getUTFString(request
				.getParameter("workflowName"));
		// The check uses only the map's values, collecting the name of every workflow currently
		// registered in the engine; the integer keys play no part.
		Map<Integer, Workflow> workMap = Engine.getInstance().getWorkFlow();
		Iterator<Map.Entry<Integer, Workflow>> it = workMap.entrySet()
				.iterator();
		List<String> workflowNameList = new ArrayList<String>();
		while (it.hasNext()) {
			Map.Entry<Integer, Workflow> entry = it.next();
			Workflow eachWork = entry.getValue();
			workflowNameList.add(eachWork.getName());
		}
		// List.contains compares with String.equals, so the check is exact and case-sensitive: an
		// existing "Bug Flow" blocks "Bug Flow" but not "bug flow". On a match the service is
		// never called, and the client gets flag false with a message saying the workflow name
		// already exists.
		if (workflowNameList.contains(workflowName)) {
			json.put("flag", false);
			json.put("errorInfo", "工作流名称已存在!");
		} else {
			// Only a name not already held by the engine reaches the service, whose JSON replaces
			// the empty object built above.
			json = roleService.createEachWorkflow(params);
		}
		writeResponse(response, json.toString());

		return null;
	}
}
