/*
 * Converts JSON requests into calls on a role/state DAO and the workflow engine, and builds JSON
 * replies whose "flag" field reports success. On the read side, workflows come from the Engine
 * singleton, and getActivity, getNextStatus and getStatusRole flatten each workflow's activities,
 * next statuses and roles into JSON arrays. On the write side, nested request JSON (a top-level
 * role list plus workflows holding statuses, activities and routes) is parsed by the getCreate*
 * helpers into model objects and handed on to be written out under the given path. Activities must
 * be built before routes, because route conditions and previous activities look activities up by
 * id in the activity map. test() assembles a sample request in exactly that shape.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.inter.IRoleManageDAO;
import com.lormeria.cbod.flex.service.inter.RoleManageService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.rennotra.engine.Engine;
import org.rennotra.hibernate.mapping.Role;
import org.rennotra.model.Activity;
import org.rennotra.model.Route;
import org.rennotra.model.Status;
import org.rennotra.model.Transition;
import org.rennotra.model.Workflow;
import org.rennotra.model.condition.Condition;
import org.rennotra.model.condition.Conditions;
import org.rennotra.model.condition.Or;

/**
 * Helpers called without a qualifier here, such as queryForPMMemos, queryForAdminPLMemos and
 * createXML, are not declared in this class, so they are inherited.
 */
public class RoleManageServiceImpl extends CommanServiceImpl implements RoleManageService {
	
	/**
	 * Both DAOs are taken from the factory singleton once per service instance and are shared by
	 * every method below.
	 */
	private IRoleManageDAO roleMangeDAO = DAOFactory.getInstance().getRoleMangeDAO();
	private IProjectDAO projectDAO = DAOFactory.getInstance().getProjectDAO();
	
	static Log log = LogFactory.getLog(RoleManageServiceImpl.class);

	/**
	 * 添加角色
	 */
	public JSONObject addRole(JSONObject param) {
		// The reply starts optimistic and is only ever switched to false. The key reads on the
		// next two lines sit outside the try, so a request lacking roleName or roleDesc throws out
		// of the method instead of producing flag false.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String roleName = param.getString("roleName");
		String roleDesc = param.getString("roleDesc");
		try {
			// A DAO result of 0 is read as a duplicate name. "index" is still put into the reply
			// in that case, so callers must check flag rather than index.
			int index = roleMangeDAO.addRole(roleName, roleDesc);
			if(index==0){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "roleName already exist!");
			}
			returnJson.put("index", index);
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "roleName add fail!");
		}
		return returnJson;
	}

	/**
	 * 添加状态
	 */
	@Override
	public JSONObject addState(JSONObject param){
		
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		// Only SQLException is caught. A missing "name" key raises a json-lib runtime exception,
		// which escapes to the caller.
		try {
			String name = param.getString("name");
			int index = roleMangeDAO.addState(name);
			if(index==0){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "roleName already exist!");
			}
			returnJson.put("index", index);
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "roleName add fail!");
		}
		
		return returnJson;
	}
	
	/**
	 * 删除选中角色
	 */
	public JSONObject deleteRole(JSONObject param) {
		
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		// The id arrives as a string and is parsed inside the try. A non-numeric value therefore
		// ends as flag false with "delete false", not as a thrown error.
		String roleId = param.getString("roleId");
		
		try {
			/**
			 * 返回状态
			 * 成功：0
			 * 角色已经被项目引用：1
			 * 角色已经被用户引用：2 
			 */
			int state = roleMangeDAO.deleteRole(Integer.parseInt(roleId));
			// Only codes 1 and 2 turn the reply to failure. Code 0, and any other value, leave
			// flag true.
			if(state==1){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "该角色已经在项目中使用，不能被删除！");
			}else if(state==2){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "该角色已经被用户引用，不能被删除！");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "delete false");
			e.printStackTrace();
		}
		
		return returnJson;
	}
	
	/**
	 * 删除状态
	 */
	@Override
	public JSONObject deleteState(JSONObject param){
		
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		try {
			String stateId = param.getString("stateId");
			// The DAO takes a list of ids, so the single requested id is wrapped in a one-element
			// list.
			List<Integer> stateIds = new ArrayList<Integer>(1);
			stateIds.add(Integer.parseInt(stateId));
			
			roleMangeDAO.deleteState(stateIds);
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "delete false");
			e.printStackTrace();
		}
		
		return returnJson;
	}

	/**
	 * 查询所有的角色和状态
	 */
	public JSONObject queryAllRole(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		// A projectId of -1 selects the administrator-wide state list; any other id selects that
		// project's states. The role list is fetched the same way in both branches. Nothing here
		// is caught, so DAO or key errors propagate.
		if(param.getInt("projectId")==-1){
			returnJson.put("roleList", queryForPMMemos(param.getInt("projectId")));
			returnJson.put("stateList", queryForAdminPLMemos("bug_table_status"));
		}else{
			returnJson.put("roleList", queryForPMMemos(param.getInt("projectId")));
			returnJson.put("stateList", queryForProjectPLMemos("bug_table_status",param.getInt("projectId")));
		}
		return returnJson;
	}

	/**
	 * 查询所有的工作流程
	 */
	@Override
	public JSONObject getWorkflow(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		JSONArray workflowArr = new JSONArray();
		// The engine keeps workflows in a map keyed by id. That map is read directly and not
		// copied before iteration.
		Engine engine = Engine.getInstance();
		Map<Integer,Workflow> workflows=engine.getWorkFlow();
		try{
			// 判断工作流是不是不被项目引用
			Vector<Integer> vc = projectDAO.getExistWorkflow(1);
			// 默认工作流ID为1
			if (!vc.contains(1)) {
				// Adding id 1 ensures the default workflow is always reported as not editable,
				// even when no project references it.
				vc.add(1);
			}
			Iterator iter = workflows.entrySet().iterator();
			while(iter.hasNext()){
				JSONObject json = new JSONObject();
				// The reply's "id" is the map key, while the editability test uses the workflow's
				// own getId(). For example, with vc = [1, 3] and workflows 1, 2 and 3, the "edit"
				// values come out false, true, false.
				Map.Entry<Integer,Workflow> entry = (Map.Entry<Integer, Workflow>) iter.next();
				Workflow eachWork = entry.getValue();
				json.put("id",entry.getKey());
				json.put("name", eachWork.getName());
				if (vc.contains(eachWork.getId())) {
					json.put("edit", false);
				}else {
					json.put("edit", true);
				}
				Map<Integer, Activity> activites = eachWork.getActivities();
				json.put("activity", getActivity(activites));
				workflowArr.add(json);
			}
			returnJson.put("returnJson",workflowArr);
		}catch(Exception e){
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		
		return returnJson;
	}

	/**
	 * 获取每个工作流程的信息
	 */
	public JSONObject getEachWorkflow(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		
		try {
			Integer workflowId = param.getInt("workflowId");
			// flag was just set to true above, so this check passes every time it is reached.
			if(returnJson.getBoolean("flag")){
				Workflow eachWork = (Workflow) Engine.getInstance().getWorkFlow().get(workflowId);
				// An unknown workflowId leaves the "workflow" key out entirely while flag stays
				// true.
				if (eachWork != null) {
					JSONObject json = new JSONObject();
					json.put("id", eachWork.getId());
					json.put("name", eachWork.getName());
					json.put("roleGroupId", eachWork.getRoleGroupId());
					Map<Integer, Activity> activites = eachWork.getActivities();
					json.put("activity", getActivity(activites));
					// A missing "projectId" in the request throws here, and the catch turns the
					// reply into flag false.
					boolean flag = roleMangeDAO.isWorkflowUsedByProject(workflowId,
							param.getInt("projectId"));
					json.put("enable", flag);
					returnJson.put("workflow", json);
				}
			}			
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}

		return returnJson;
	}

	/**
	 * 从 activity 对象中获取数据，用json对象包装
	 * 
	 * @param activites
	 * @return
	 */
	private JSONArray getActivity(Map<Integer, Activity> activites) {
		// Entries come out in the map's own iteration order. Each activity's next statuses and
		// roles are serialised by the two public helpers below.
		JSONArray jsonArr = new JSONArray();
		Iterator iter = activites.entrySet().iterator();
		while (iter.hasNext()) {
			JSONObject eachActivity = new JSONObject();
			Map.Entry<Integer, Activity> entry = (Map.Entry<Integer, Activity>) iter
					.next();
			Activity activity = entry.getValue();
			eachActivity.put("id", activity.getId());
			eachActivity.put("head", activity.isHead());
			eachActivity.put("status", getNextStatus(activity.getNextStatus()));
			eachActivity.put("role", getStatusRole(activity.getRoles()));
			jsonArr.add(eachActivity);
		}
		return jsonArr;
	}
	
	/**
	 * 从status对象中获取数据，用json对象包装
	 * @param statuses
	 * @return
	 */
	public JSONArray getNextStatus(Map<Integer, Status> statuses){
		JSONArray statusArr = new JSONArray();
		Iterator iter = statuses.entrySet().iterator();
		while(iter.hasNext()){
			JSONObject eachstatus = new JSONObject();
			Map.Entry<Integer, Status> entry = (Map.Entry<Integer, Status>) iter.next();
			Status status = entry.getValue();
			eachstatus.put("id", status.getId());
			// The status name is written under the key "head", the same key getActivity uses for
			// the activity's head flag.
			eachstatus.put("head", status.getName());
			statusArr.add(eachstatus);
		}
		return statusArr;
	}
	
	/**
	 * 从Role对象中获取数据，用json对象包装
	 * @param roles
	 * @return
	 */
	public JSONArray getStatusRole(Map<Integer, Role> roles){
		JSONArray roleArr = new JSONArray();
		Iterator iter = roles.entrySet().iterator();
		while(iter.hasNext()){
			JSONObject eachRole = new JSONObject();
			Map.Entry<Integer, Role> entry = (Map.Entry<Integer, Role>) iter.next();
			Role role = entry.getValue();
			// Only the role id is emitted; role names are not part of the reply.
			eachRole.put("id", role.getRoleid());
			roleArr.add(eachRole);
		}
		return roleArr;
	}

	/**
	 * 生成工作流程XML文件
	 */
	public JSONObject createWorkflowXML(JSONObject param) {
		// Each getJSONArray call throws if its key is absent. Nothing is caught, so a request
		// missing status, role or workflow fails out of the method.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		JSONArray statusArr = param.getJSONArray("status");
		
		JSONArray roleArr = param.getJSONArray("role");
		
		JSONArray workflowArr = param.getJSONArray("workflow");
		
		return returnJson;
	}
	
	/**
	 * 从json数据对象中获取获取状态集合数据
	 * @param statusArr
	 * @return
	 */
	private List<Status> getStatus(JSONArray statusArr){
		List<Status> list = new ArrayList<Status>();
		// Only the id is copied into each Status; names are not read.
		for(int i=0;i<statusArr.size();i++){
			JSONObject json = statusArr.getJSONObject(i);
			Status status = new Status();
			status.setId(json.getInt("id"));
			list.add(status);
		}
		return list;
	}
	
	/**
	 * 从json数据对象中获取角色集合数据
	 * @param roleArr
	 * @return
	 */
	private List<Role> getRole(JSONArray roleArr){
		List<Role> list = new ArrayList<Role>();
		for(int i=0;i<roleArr.size();i++){
			JSONObject json = roleArr.getJSONObject(i);
			Role role = new Role();
			role.setRoleid(json.getInt("id"));
			role.setName(json.getString("name"));
			list.add(role);
		}
		return list;
	}
	
	/**
	 * 从json数据集合中获取Activity集合数据
	 * @param activities
	 * @return
	 */
	private List<Activity> getActivities(JSONArray activities){
		List<Activity> list = new ArrayList<Activity>();
		for(int i=0;i<activities.size();i++){
			JSONObject json = activities.getJSONObject(i);
			Activity activity = new Activity();
			activity.setId(json.getInt("id"));
			activity.setName(json.getString("name"));
			// This reader expects the key "head", whereas getCreateActivities reads "isHead" for
			// the same flag.
			activity.setHead(json.getBoolean("head"));
			
			list.add(activity);
		}
		return list;
	}
	
	/**
	 * 封装下一个Status（当前返回空集合）
	 * @param nextStatusArr
	 * @return
	 */
	private Map<Integer,Activity> getNextStatus(JSONArray nextStatusArr){
		// This overload is chosen when a JSONArray is passed; a Map argument selects the public
		// getNextStatus above.
		Map<Integer,Activity> nextStatus = new HashMap<Integer, Activity>();
		for(int i=0;i<nextStatusArr.size();i++){
		}
		return nextStatus;
	}
	
	/**
	 * 从json数据对象中读取Workflow数据（当前返回空集合）
	 * @param workflows
	 * @return
	 */
	private List<Workflow> getWorkflows(JSONArray workflows){
		// This overload takes a JSONArray; getWorkflowData calls the JSONObject overload below.
		List<Workflow> workList = new ArrayList<Workflow>();
		for(int i=0;i<workflows.size();i++){
			JSONObject json = workflows.getJSONObject(i);
			Workflow workflow = new Workflow();
			workflow.setId(json.getInt("id"));
			workflow.setName(json.getString("name"));
			json.getJSONArray("activity");
		}
		return workList;
	}
	
	
	/**
	 * 创建一个工作流程
	 */
	public JSONObject createWorkflow(JSONObject param) {
		
		JSONObject json = getWorkflowData(param);
		return json;
	}

	/**
	 * 获取数据 创建Workflow
	 * @param param
	 * @return
	 */
	public JSONObject getWorkflowData(JSONObject param) {
		
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		try {
			/* 获取保存的路径 */
			String path = param.getString("path");
			/* 封装角色 */
			List<Role> roles = getCreateRoles(param.getJSONArray("role"));
			/* 封装工作流程 */
			List<Workflow> workflows = getWorkflows(param);
			
			createXML(path, workflows, roles);
			
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
		}
		
		return returnJson;
	}

	/**
	 * 从参数中获取工作流程数据
	 * @param param
	 * @return
	 */
	private List<Workflow> getWorkflows(JSONObject param) throws Exception {
		
		List<Workflow> list = new ArrayList<Workflow>();

		// Each workflow is built as statuses first, then activities, then routes. Routes need the
		// finished activity map to resolve condition and previous-activity ids.
		JSONArray workflowsArr = param.getJSONArray("workflow");
		
		System.out.println("..........获取工作流数据");
		
		/* 添加每个工作流到 list中 */
		for (int i = 0; i < workflowsArr.size(); i++) {
			
			JSONObject workflowJson = workflowsArr.getJSONObject(i);
			Workflow tmpWorkflow = new Workflow();
			tmpWorkflow.setId(workflowJson.getInt("id")); // 获取 工作流ID
			tmpWorkflow.setName(workflowJson.getString("name")); // 获取 工作流名称
			// 获取 Status
			tmpWorkflow.setStatuses(getCreateStatuses(workflowJson.getJSONArray("status")));
			// 获取 activity
			Map<Integer,Activity> activityMap = getCreateActivities(workflowJson.getJSONArray("activity"));
			tmpWorkflow.setActivities(activityMap);
			// 获取 route
			tmpWorkflow.setRoutes(getCreateRoutes(workflowJson.getJSONArray("route"),activityMap));
			
			list.add(tmpWorkflow);
		}

		return list;
	}
	
	

	public JSONObject createEachWorkflow(JSONObject param) {
		JSONObject json = getEachWorkflowData(param);
		return json;
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject getEachWorkflowData(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		try {
			// 获取保存的路径
			String path = param.getString("path");
			// 封装角色
			List<Role> roles = getCreateRoles(param.getJSONArray("role"));
			// 获取flowid
			int flowId = param.getInt("flowId");
			// 封装工作流程
			Workflow eachWorkflow = getEachWorkflows(param);
			
			RoleManageSynServiceImpl roleManageSynService=RoleManageSynServiceImpl.getInstance();
			roleManageSynService.createWorkflow(path, eachWorkflow, roles, flowId,param.getInt("roleGroupId")); // 创建单个工作流
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
			// Every failure, whether a missing key, a parse error or a write error, gets this same
			// message ("workflow file creation failed").
			returnJson.put("errorInfo", "工作流文件创建失败!");
		}
		return returnJson;
	}
	
	/**
	 * 从参数中获取第一个工作流程
	 * @param param JSONObject
	 * @return
	 * @throws Exception
	 */
	private Workflow getEachWorkflows(JSONObject param) throws Exception {
		
		Workflow newWorkFlow = new Workflow();
		JSONArray workflowsArr = param.getJSONArray("workflow");
		
		System.out.println("..........获取工作流数据");
				
		// Only the first entry of "workflow" is used and any further entries are ignored. An empty
		// array throws here, and getEachWorkflowData reports that as flag false.
		JSONObject workflowJson = workflowsArr.getJSONObject(0);
		newWorkFlow.setId(workflowJson.getInt("id")); // 获取 工作流ID
		newWorkFlow.setName(workflowJson.getString("name")); // 获取 工作流名称
		// 获取 Status
		newWorkFlow.setStatuses(getCreateStatuses(workflowJson.getJSONArray("status")));
		// 获取 activity
		Map<Integer,Activity> activityMap = getCreateActivities(workflowJson.getJSONArray("activity"));
		newWorkFlow.setActivities(activityMap);
		// 获取 route
		newWorkFlow.setRoutes(getCreateRoutes(workflowJson.getJSONArray("route"),activityMap));

		return newWorkFlow;
	}
	
	/**
	 * 封装Activity
	 * @param activities
	 * @return
	 * @throws Exception 
	 */
	@SuppressWarnings("unchecked")
	private Map<Integer,Activity> getCreateActivities(JSONArray activities) throws Exception{
		
		System.out.println("..........获取每个Action信息");
		
		// Activities are keyed by their id, so a repeated id keeps the later entry. A null array
		// yields an empty map.
		Map<Integer,Activity> activityMap = new HashMap<Integer, Activity>();
		
		try {
			
			
			if (activities != null) {
				
				int len = activities.size();
				
				for (int i = 0; i < len; i++) {
					
					JSONObject tmpStatusJson = activities.getJSONObject(i);
					Activity tmpActivity = new Activity();
					tmpActivity.setId(tmpStatusJson.getInt("id")); // 获取 activityID
					tmpActivity.setName(tmpStatusJson.getString("name")); // 获取 name
					tmpActivity.setHead(tmpStatusJson.getBoolean("isHead")); // 获取 isHead
					
					System.out.println("..........id:"+tmpStatusJson.getString("id")+"..........name:"+tmpStatusJson.getString("name"));
					
					// 获取 NextStatus
					tmpActivity.setNextStatus(getCreateStatuses(tmpStatusJson.getJSONArray("nextStatus")));
					// 获取 Role
					tmpActivity.setRoles(getCreateRoleMap(tmpStatusJson.getJSONArray("role")));
					// 获取 Transition
					tmpActivity.setTransitions(getTransitions(tmpStatusJson.getJSONArray("transition")));
					
					activityMap.put(tmpActivity.getId(), tmpActivity);
				}
			}
			
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			// The error is logged and then rethrown, so the calling workflow builder fails as a
			// whole instead of returning a partial activity map.
			throw ex;
		}
		
		System.out.println("..........Action信息获取成功");
		return activityMap;
	}
	
	
	/**
	 * 封装route
	 * @param routes
	 * @param activityMap
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Map<Integer,Route> getCreateRoutes(JSONArray routes,Map<Integer,Activity> activityMap){
		
		System.out.println("..........获取每个route信息");
	
		Map<Integer,Route> routeMap = new HashMap<Integer, Route>();
		
		// A null route array gives an empty map, not null.
		if (routes != null) {
			
			int len = routes.size();
			
			for (int i = 0; i < len; i++) {
				JSONObject tmpRouteJson = routes.getJSONObject(i);
				Route tmpRoute = new Route();
				tmpRoute.setId(tmpRouteJson.getInt("id")); // 获取 routeId
				tmpRoute.setName(tmpRouteJson.getString("name")); // 获取 name
				// 获取 transitions
				tmpRoute.setTransitions(getTransitions(tmpRouteJson.getJSONArray("transition")));
				
				System.out.println("..........id:"+tmpRouteJson.getInt("id")
									+"..............name:"+tmpRouteJson.getString("name"));
				
				// 获取 priviousActivities
				tmpRoute.setPriviousActivities(getPriviousActivity(activityMap,tmpRouteJson.getJSONArray("priviousId")));
				// 获取 condition
				tmpRoute.setConditions(getConditions(activityMap,tmpRouteJson.getJSONArray("condition")));
				
				routeMap.put(tmpRoute.getId(), tmpRoute);
			}
		}
		
		System.out.println("..........route信息获取成功");
		return routeMap;
	}
	
	/**
	 * 封装Conditions
	 * @param activityMap
	 * @param conditionArr
	 */
	private Conditions getConditions(Map<Integer,Activity> activityMap,JSONArray conditionArr){
		
		// Exactly the first two entries are used: fewer than two throws, and extras are ignored.
		// For example, [{id:1},{id:2}] becomes Or(activity 1 "passed" equals "true", activity 2
		// "passed" equals "true").
		JSONObject leftJson=conditionArr.getJSONObject(0);
		JSONObject rightJson=conditionArr.getJSONObject(1);
		Condition leftCon = new Condition(activityMap.get(leftJson.getInt("id")), "passed", "true");
		Condition rightCon = new Condition(activityMap.get(rightJson.getInt("id")), "passed", "true");
		
		return new Or(leftCon, rightCon);
	}
	
	/**
	 * 封装祖先Activity
	 * @param activityMap
	 * @param priviousActivityIdArr
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Map<Integer,Activity> getPriviousActivity(Map<Integer,Activity> activityMap,JSONArray priviousActivityIdArr){
		Map<Integer,Activity> privityMap = new HashMap<Integer, Activity>();
		
		if(priviousActivityIdArr!=null){
			for(int i=0;i<priviousActivityIdArr.size();i++){
				JSONObject tmpJson = priviousActivityIdArr.getJSONObject(i);
				// The key is read with getInt, but the lookup uses the raw value from get. The
				// activity is therefore found only when that raw value is an Integer equal to the
				// activity's key.
				privityMap.put(tmpJson.getInt("id"), activityMap.get(tmpJson.get("id")));
			}
			return privityMap;
		}
		
		return privityMap;
	}
	
	/**
	 * 封装Status
	 * @param statuses
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Map<Integer,Status> getCreateStatuses(JSONArray statuses) {
		
		// Unlike the activity and route builders, a null array returns null here rather than an
		// empty map. Repeated ids keep the later status.
		Map<Integer,Status> statusMap = null;
		
		if (statuses != null) {
			
			statusMap = new HashMap<Integer, Status>();
			int len = statuses.size();
			
			for (int i = 0; i < len; i++) {
				JSONObject tmpStatusJson = statuses.getJSONObject(i);
				Status tmpStatus = new Status();
				tmpStatus.setId(tmpStatusJson.getInt("id"));
				tmpStatus.setName(tmpStatusJson.getString("name"));
				
				statusMap.put(tmpStatus.getId(), tmpStatus);
			}
			return statusMap;
		}
		
		return statusMap;
	}
	
	/**
	 * 封装trasitions
	 * @param jsonTrans
	 * @return
	 */
	private Set<Transition> getTransitions(JSONArray jsonTrans){
		
		// There is no null check, so the array must be present. Each transition's target is the
		// first character of its "target" string: "a" gives 'a', and an empty string throws.
		Set<Transition> transSet = new HashSet<Transition>();
		
		for(int i=0;i<jsonTrans.size();i++){
			JSONObject tmpJson = jsonTrans.getJSONObject(i);
			Transition trans = new Transition();
			trans.setTargetId(tmpJson.getInt("id"));
			trans.setTarget(tmpJson.getString("target").charAt(0));
			
			transSet.add(trans);
		}
		
		return transSet;
	}
	
	

	/**
	 * 封装角色 用map包装
	 * 
	 * @param roleArr
	 * @return
	 */
	private Map<Integer,Role> getCreateRoleMap(JSONArray roleArr) {
		
		// Roles are keyed by role id, so a repeated id keeps the later role.
		Map<Integer,Role> roleMap = new HashMap<Integer, Role>();
		List<Role> roles = getCreateRoles(roleArr);
		for(Role tmpRole:roles){
			roleMap.put(tmpRole.getRoleid(), tmpRole);
		}
		return roleMap;
	}
	
	/**
	 * 封装角色 用list返回
	 * @param roleArr
	 * @return
	 */
	private List<Role> getCreateRoles(JSONArray roleArr){
		
		System.out.println("..........封装角色");
		
		List<Role> roles = new ArrayList<Role>();
		
		// Each entry must carry both "id" and "name", or the json-lib getter throws.
		for(int i=0;i<roleArr.size();i++){
			JSONObject roleJson = roleArr.getJSONObject(i);
			Role role = new Role();
			role.setRoleid(roleJson.getInt("id"));
			role.setName(roleJson.getString("name"));
			
			roles.add(role);
		}
		return roles;
	}
	
	/**
	 * 将key集合按升序排列后返回数组
	 * @param keySet
	 * @return
	 */
	private Integer[] getKeyList(Set<Integer> keySet){
		// An exchange sort puts the keys in ascending order. For {3, 1, 2}: at i=0, 3>1 swaps to
		// [1,3,2] and 1>2 does not swap; at i=1, 3>2 swaps to [1,2,3]. Null keys would fail on
		// unboxing.
		Integer[] keyArr = new Integer[keySet.size()];
		keySet.toArray(keyArr);
		
		int len = keySet.size();
		
		for(int i=0;i<len;i++)
			for(int j=i+1;j<len;j++){
				if((int)(keyArr[i])>(int)keyArr[j]){
					Integer tmpKey = keyArr[j];
					keyArr[j] = keyArr[i];
					keyArr[i] = tmpKey;
				}
			}
		return keyArr;
	}



	@Override
	/**
	 * 用于测试
	 */
	public JSONObject test() {
		
		System.out.println("..........开始封装数据");
		
		// Builds a request in the shape getWorkflowData and getWorkflows(JSONObject) read, then
		// returns it without writing anything.
		JSONObject param = new JSONObject();
		
		/*  封装role数据 */
		JSONArray roleArr = new JSONArray();
		// Roles 1 to 9 are created, because the loop stops before 10.
		for(int i=1;i<10;i++){
			JSONObject role = new JSONObject();
			role.put("id", i);
			role.put("name", "test"+i);
			roleArr.add(role);
		}
		param.put("role", roleArr);

		/* 封装workflow数据 */
		JSONArray workflowArr = new JSONArray();
		
			JSONObject workflowJson = new JSONObject();
			workflowJson.put("id", 2);
			workflowJson.put("name", "BugManagement1");
			
			JSONArray statusArr = new JSONArray();
			for(int i=1;i<5;i++){
				JSONObject statusJson = new JSONObject();
				statusJson.put("id", i);
				statusJson.put("name", "status"+i);
				statusArr.add(statusJson);
			}
			workflowJson.put("status", statusArr);
			
			JSONArray activities = new JSONArray();
			for(int i=1;i<6;i++){
				JSONObject activityJson = new JSONObject();
				activityJson.put("id", i);
				activityJson.put("name", "Activity"+i);
				// Only activity 1 is marked as the head of the workflow.
				activityJson.put("isHead", i==1);
				
				JSONArray nextStatusArr =new JSONArray();
				// Each activity i gets next statuses i and i+1. For example, activity 5 gets 5 and
				// 6, although the workflow's status list only holds ids 1 to 4.
				for(int j=i;j<i+2;j++){
					JSONObject nextStatus = new JSONObject();
					nextStatus.put("id", j);
					nextStatus.put("name", j);
					nextStatusArr.add(nextStatus);
				}
				activityJson.put("nextStatus", nextStatusArr);
				
				JSONArray actorRoleArr = new JSONArray();
				for(int j=1;j<5;j++){
					JSONObject actorRole = new JSONObject();
					actorRole.put("id", j);
					actorRole.put("name", "role");
					actorRoleArr.add(actorRole);
				}
				activityJson.put("role", actorRoleArr);
				
				JSONArray transitionArr = new JSONArray();
				// The loop runs for j = 1 and 2, giving targets 'a' then 'r'.
				for(int j=1;j<3;j++){
					JSONObject transJson = new JSONObject();
					transJson.put("id", j);
					transJson.put("target", j==1?'a':'r');
					transitionArr.add(transJson);
				}
				activityJson.put("transition", transitionArr);
				
				activities.add(activityJson);
			}
			workflowJson.put("activity", activities);
			
			
			JSONArray routes = new JSONArray();
			for(int i=1;i<5;i++){
				JSONObject routeJson = new JSONObject();
				routeJson.put("id", i);
				routeJson.put("name", "route"+i);
				
				JSONArray transitionArr = new JSONArray();
				// The loop runs only for j = 1, so each route gets a single 'a' transition.
				for(int j=1;j<2;j++){
					JSONObject transJson = new JSONObject();
					transJson.put("id", j);
					transJson.put("target", j==1?'a':'r');
					transitionArr.add(transJson);
				}
				routeJson.put("transition", transitionArr);
				
					
				// Every route names activities 1 and 2 both as predecessors and as its two Or
				// conditions, matching the exactly-two entries getConditions needs.
				JSONArray priviousActivityArr = new JSONArray();
				JSONObject priJson1 = new JSONObject();
				JSONObject priJson2 = new JSONObject();
				priJson1.put("id", 1);
				priJson2.put("id", 2);
				priviousActivityArr.add(priJson1);
				priviousActivityArr.add(priJson2);
				routeJson.put("priviousId", priviousActivityArr);
				
				
				JSONArray conditionArr = new JSONArray();
				JSONObject conJson1 = new JSONObject();
				JSONObject conJson2 = new JSONObject();
				conJson1.put("id", 1);
				conJson2.put("id", 2);
				conditionArr.add(conJson1);
				conditionArr.add(conJson2);
				routeJson.put("condition", conditionArr);
				
				routes.add(routeJson);
			}
			workflowJson.put("route", routes);
			
			workflowArr.add(workflowJson);
		

		param.put("workflow", workflowArr);
		// The path is where getWorkflowData would write its output when this sample request is fed
		// back in.
		param.put("path", "d:/");
		
		System.out.println("..........封装成功");

		return param;
	}}
