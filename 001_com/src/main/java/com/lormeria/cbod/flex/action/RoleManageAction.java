/*
 * Each public method here handles one request: it gathers request parameters, and often the
 * current user's project ID from getUserSummary, into a JSONObject, then passes it to the shared
 * RoleManageService and writes the JSON it gets back as text through writeResponse. Every handler
 * returns null, so the written text is the whole reply and no forward is followed. Two handlers,
 * queryBugFlowModeDesign and loadBugFlow, build their reply without the service, reading a file or
 * the workflow engine instead. The user summary is shared state: createEachWorkflow stores a new
 * workflow ID there, and getEachWorkflow later reads it back.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.dao.module.DeviceBean;
import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.RoleManageService;
import com.lormeria.cbod.flex.tcd.util.XmlToJson;

import java.io.BufferedReader;
import java.io.FileReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.rennotra.engine.Engine;
import org.rennotra.model.Workflow;

public class RoleManageAction extends BaseAction {
	/**
	 * Fetched once when the action object is built; every service-backed handler below calls
	 * through this one reference.
	 */
	RoleManageService roleService = ServiceFactory.getInstance().getRoleManageService();

	/**
	 * 查询所有角色信息
	 */
	public ActionForward queryAllRole(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// The project comes from the logged-in user's summary, not from a request parameter, so
		// the caller cannot pick another project.
		params.put("projectId", getUserSummary(request).getProjectID());
		// The service result replaces the empty object made above, so the reply is exactly the
		// service's JSON.
		json = roleService.queryAllRole(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 获得树结构的权限菜单
	 */
	public ActionForward getMenuTree(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// Passed as the raw string, which is null when the parameter is absent; no conversion
		// happens here.
		params.put("roleId", request.getParameter("roleId"));
		json = roleService.getMenuTree(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 保存角色关联的权限
	 */
	public ActionForward saveMenuTree(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// 权限列表数据通过Spasvo.getUTFString方法转译
		JSONArray sysPermissionListArr = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("sysPermissionList")));
		params.put("sysArr", sysPermissionListArr);
		// Unlike its neighbours, this handler does not pass the service JSON through; it wraps the
		// service's return value under "flag".
		json.put("flag", roleService.saveMenuTree(params));
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 查询被测IP
	 */
	public ActionForward queryTestedServerIP(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		// No parameters and no project scope are passed.
		json = roleService.queryTestedServerIP();
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 保存被测服务器
	 */
	public ActionForward saveServer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		// rqId stays a raw string, while detail must parse as a JSON array, as in
		// saveBasicConfiguration.
		param.put("rqId", request.getParameter("rqId"));
		// 需要经过Spasvo.getUTFString方法转译
		param.put("detail", JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("detail"))));
		JSONObject returnJson = roleService.saveServer(param);
		writeResponse(response, returnJson.toString());
		return null;
	}

	/**
	 * 添加角色
	 */
	public ActionForward addRole(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// Both name and description go through getUTFString, whereas addState below passes its
		// name raw.
		params.put("roleName", Ixvavex.getUTFString(request.getParameter("roleName")));
		params.put("roleDesc", Ixvavex.getUTFString(request.getParameter("roleDesc")));
		json = roleService.addRole(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 添加状态
	 */
	public ActionForward addState(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// The name is passed without the getUTFString step used by addRole.
		params.put("name", request.getParameter("name"));
		json = roleService.addState(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 删除角色
	 */
	public ActionForward deleteRole(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("roleId", request.getParameter("roleId"));
		json = roleService.deleteRole(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 删除状态
	 */
	public ActionForward deleteState(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("stateId", request.getParameter("stateId"));
		json = roleService.deleteState(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 获得当前角色对应的工作流
	 */
	public ActionForward getWorkflow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// All role IDs arrive as one raw string and are not split here.
		params.put("roleIds", request.getParameter("roleIds"));
		json = roleService.getWorkflow(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 获得当前项目的工作流
	 */
	public ActionForward getEachWorkflow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// The workflow ID comes from the user summary, which createEachWorkflow updates after a
		// successful save.
		params.put("workflowId", getUserSummary(request).getWorkflowId());
		params.put("projectId", getUserSummary(request).getProjectID());
		json = roleService.getEachWorkflow(params);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 创建工作流
	 */
	public ActionForward createWorkflow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("role", Ixvavex.getUTFString(request.getParameter("role")));
		// 转译
		params.put("workflow", Ixvavex.getUTFString(request.getParameter("workflow")));
		// The base directory is the web application's real path on disk with a slash appended,
		// where createEachWorkflow uses getContextPath instead.
		params.put("path", request.getRealPath("/") + "/");
		json = roleService.createWorkflow(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 创建工作流
	 */
	public ActionForward createEachWorkflow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("role", Ixvavex.getUTFString(request.getParameter("role")));
		// 转译
		params.put("workflow", Ixvavex.getUTFString(request.getParameter("workflow")));
		params.put("path", getContextPath(request,"/"));
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("isUsed", request.getParameter("isUsed"));
		json = roleService.createEachWorkflow(params);
		// getBoolean throws if the service result has no flag key. When flag is true, the result
		// must also hold an integer workflowId, which becomes the session's current workflow.
		if(json.getBoolean("flag")){
			getUserSummary(request).setWorkflowId(json.getInt("workflowId"));
		}
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 查询缺陷流程设计
	 */
	public ActionForward queryBugFlowModeDesign(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		String bugFlowStr = "";
		// The path is built from the JVM working directory, not the servlet context. For example,
		// with user.dir "/opt/app" the file read is "/opt/app/WebContent/WEB-INF/2.xml", so it is
		// found only when the process starts in the folder that holds WebContent.
		String absolutePath = System.getProperty("user.dir");// 获取当前文件夹的绝对路径
		absolutePath = absolutePath.concat("/").concat("WebContent/");
		String sourcePath = absolutePath + "WEB-INF/2.xml";
		try {
			br = new BufferedReader(new FileReader(sourcePath));
			String str;
			// readLine drops line terminators, so the lines are joined with no separator between
			// them.
			while ((str = br.readLine()) != null) {
				bugFlowStr += str;
			}
			br.close();
		} catch (Exception e) {
			throw e;
		}
		// getBytes uses the platform default charset, and the bytes are converted from XML to JSON
		// under "data".
		json.put("data", XmlToJson.xml2JSON(bugFlowStr.getBytes()));
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 创建工作流
	 */
	public ActionForward saveBugFlowModeDesign(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// Apart from the extra data key, these parameters match createEachWorkflow and the same
		// service method is called. Unlike that handler, this one does not store a new workflow ID
		// in the user summary.
		params.put("data", Ixvavex.getUTFString(request.getParameter("data")));
		String str=params.get("data").toString();
		params.put("role", Ixvavex.getUTFString(request.getParameter("role")));
		// 转译
		params.put("workflow", Ixvavex.getUTFString(request.getParameter("workflow")));
		params.put("path", getContextPath(request,"/"));
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("isUsed", request.getParameter("isUsed"));
		json = roleService.createEachWorkflow(params);
		writeResponse(response, json.toString());
		
		return null;
	}
	public ActionForward queryDevice(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// Each optional parameter is added only when present, so the service sees a missing key
		// rather than a null value.
		if(request.getParameter("regex")!=null){
			params.put("regex", request.getParameter("regex"));
		}
		if(request.getParameter("pageIndex")!=null){
			params.put("pageIndex", request.getParameter("pageIndex"));
		}
		if(request.getParameter("pageCount")!=null){
			params.put("pageCount", request.getParameter("pageCount"));
		}
		if(request.getParameter("idList")!=null){
			params.put("idList", request.getParameter("idList"));
		}
		// isHas为false时直接返回空结果
		if(request.getParameter("isHas")!=null && "false".equals(request.getParameter("isHas"))){
			json.put("returnJson", new JSONArray());
			json.put("resultCount", 0);
			json.put("flag", true);
		}else {
			json = roleService.getDevice(params);
		}
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward queryDeviceById(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		// Without deviceId the lookup object stays empty, but findOne is still called with it.
		if(request.getParameter("deviceId")!=null){
			json.put("id", request.getParameter("deviceId"));
		}
		DeviceBean findOne = roleService.findOne(json);
		returnJson.put("data", findOne);
		// The reply starts with flag true and turns it to false, with an error message, only when
		// findOne returns null.
		if(findOne == null){
			returnJson.put("flag", false);
			returnJson.put("errInfo", "查询失败");
		}
		writeResponse(response, returnJson.toString());
		return null;
	}
	public ActionForward updateDevice(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// Only the fields that are present go to the service, so absent ones are left out of the
		// update parameters.
		if(request.getParameter("id")!=null){
			params.put("id", request.getParameter("id"));
		}
		if(request.getParameter("alias")!=null){
			params.put("alias", request.getParameter("alias"));
		}
		if(request.getParameter("is_using")!=null){
			params.put("is_using", request.getParameter("is_using"));
		}
		json = roleService.updateDevice(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 查询基础配置
	 */
	public ActionForward queryBasicConfiguration(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// The configuration is scoped to the session user's project.
		params.put("projectId", getUserSummary(request).getProjectID());
		json = roleService.queryBasicConfiguration(params);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * 保存基础配置
	 */
	public ActionForward saveBasicConfiguration(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		// 需要经过Spasvo.getUTFString方法转译
		param.put("detail", JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("detail"))));
		JSONObject returnJson = roleService.saveBasicConfiguration(param);
		writeResponse(response, returnJson.toString());
		return null;
	}

	
	/**
	 * 
	 * @Description:编辑每个工作流信息，包括缺欠、测试、项目模块
	 */
	public ActionForward updateEachWorkflow(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject params = new JSONObject();
		// The parameters are the same as in createEachWorkflow, plus roleGroupId and flowId, which
		// name the existing flow to edit.
		params.put("role", Ixvavex.getUTFString(request.getParameter("role")));
		params.put("workflow",
				Ixvavex.getUTFString(request.getParameter("workflow")));
		params.put("path", getContextPath(request, "/"));
		params.put("roleGroupId", request.getParameter("roleGroupId"));
		params.put("flowId", request.getParameter("flowId"));
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("isUsed", request.getParameter("isUsed"));
		writeResponse(response,roleService.updateEachWorkflow(params).toString());
		return null;
	}

	/**
	 * 
	 * @Description:加载bug工作流
	 */
	public ActionForward loadBugFlow(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnInfo = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		// The engine's in-memory map is read directly, not through the service. Each entry becomes
		// one object holding the map key as flowId, plus the workflow's name and roleGroupId, in
		// the map's iteration order.
		Map<Integer, Workflow> workMap = Engine.getInstance().getWorkFlow();
		Iterator<Map.Entry<Integer, Workflow>> it = workMap.entrySet()
				.iterator();
		while (it.hasNext()) {
			JSONObject json = new JSONObject();
			Map.Entry<Integer, Workflow> entry = it.next();
			Workflow eachWork = entry.getValue();
			json.put("flowId", entry.getKey());
			json.put("flowName", eachWork.getName());
			json.put("roleGroupId", eachWork.getRoleGroupId());
			jsonArr.add(json);
		}
		// flag is set to true whatever the map holds; an empty map gives an empty workFlowArr.
		returnInfo.put("flag", true);
		returnInfo.put("workFlowArr", jsonArr);
		writeResponse(response, returnInfo.toString());
		return null;
	}

	/**
	 * 
	 * @Description:设置项目工作流
	 */
	public ActionForward changeProjectWorkflow(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		// Unlike most handlers, the project ID comes from the request parameter rather than from
		// the user summary.
		param.put("projectId", request.getParameter("projectId"));
		param.put("flowId", request.getParameter("flowId"));
		JSONObject returnInfo = roleService.changeProjectWorkflow(param);
		writeResponse(response, returnInfo.toString());
		return null;
	}

	/**
	 * 
	 * @Description:属性维护模块
	 */
	public ActionForward loadAttributeModule(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// No parameters are sent; the service result is written as it is.
		writeResponse(response, roleService.loadAttributeModule().toString());
		return null;
	}

	/**
	 * 
	 * @Description:删除工作流
	 */
	public ActionForward deleteFlow(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject param = new JSONObject();
		// The path is built the same way as in createEachWorkflow and updateEachWorkflow, and is
		// sent with the flow to delete.
		String path = getContextPath(request, "/");
		param.put("path", path);
		param.put("flowId", request.getParameter("flowId"));
		writeResponse(response, roleService.deleteFlow(param).toString());
		return null;
	}

	/**
	 * 
	 * @Description:加载角色组
	 */
	public ActionForward loadRoleGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		writeResponse(response, roleService.loadRoleGroup().toString());
		return null;
	}

	/**
	 * 
	 * @Description:查询组内角色
	 */
	public ActionForward queryRoleByGroupId(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject param = new JSONObject();
		// The group ID comes from the request, while the project is taken from the session user's
		// summary.
		param.put("id", request.getParameter("id"));
		param.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, roleService.queryRoleByGroupId(param).toString());
		return null;
	}

	/**
	 * 
	 * @Description:编辑工作流是否被使用
	 */
	public ActionForward canUpdateWorkFlow(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		// The flow ID goes to the service as a raw string, and the service's reply is written back
		// unchanged.
		param.put("flowId", request.getParameter("flowId"));
		writeResponse(response, roleService.canUpdateWorkFlow(param).toString());
		return null;
	}
}
