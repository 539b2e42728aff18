/*
 * Turns JSON requests from a client into calls on the project DAO, and wraps each outcome in a
 * JSONObject whose "flag" key reports success. Most methods set flag to true, read ids and values
 * from the request and call projectDAO. On an exception they log the message and set flag to
 * false, sometimes adding an "errorInfo" or "error" code. The listing methods share
 * getQueryCondition to build their filter, and loadProject builds on queryAllProject by adding a
 * count. The only instance state is the projectDAO taken from DAOFactory when the object is
 * created.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.UserTable;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.ProjectTable;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IDataDictionaryDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DataDictionaryDAO;
import com.lormeria.cbod.flex.service.inter.ProjectService;
import com.lormeria.util.JsonDateValueProcessor;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class ProjectServiceImpl extends CommanServiceImpl implements ProjectService {
	
	/** 日志总管理员 */
	static Log log = LogFactory.getLog(ProjectServiceImpl.class);

	
	/** 项目DAO接口实现 */
	private IProjectDAO projectDAO = DAOFactory.getInstance().getProjectDAO();

	/**
	 * A projectId of -1 asks for all projects, so the count comes from getAllProjectCount with the
	 * same filter as the page. Any other id names a single project, so the count is fixed at 1. A
	 * count failure sets flag to false even if the page query succeeded.
	 */
	public JSONObject loadProject(JSONObject param) {
		
		JSONObject returnJson = queryAllProject(param);
		
		if(param.getInt("projectId")==-1){
			try{
				LinkedMap conditionMap = getQueryCondition(param);
				returnJson.put("projectCount", this.projectDAO.getAllProjectCount(conditionMap, param.getInt("projectId")));
			} catch (Exception e) {
				log.error(e.getMessage());
				log.error(e.getMessage());
				returnJson.put("flag", false);
			}
		}else{
			returnJson.put("projectCount", 1);
		}
		return returnJson;
	}

	/**
	 * Lists every project matching the name/code filter by asking the DAO for pageIndex 1 with
	 * pageCount 10000 and projectId -1. These are the argument positions queryAllProject fills
	 * from the request, so no more than that one page of rows comes back.
	 */
	public JSONObject loadAllProject(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			LinkedMap conditionMap = getQueryCondition(param);
			List<ProjectTable> list = projectDAO.getAllProject(
					conditionMap,1,10000,-1);

			// The "jsonArr" key is added only when at least one project matched, so a client must
			// treat a missing key as an empty list.
			if (list!=null&&list.size()>0){
				JSONArray jsonArr=new JSONArray();
				for (ProjectTable pt:list)
				{
					JSONObject json = new JSONObject();
					json.put("id", pt.getId());
					json.put("label", pt.getName());
					json.put("workflowId", pt.getWorkflow());
					jsonArr.add(json);
				}
				returnJson.put("jsonArr", jsonArr);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		
		return returnJson;
	}

	/**
	 * Paging values and projectId are read before the try block, so a request missing one of them
	 * throws to the caller instead of returning flag false.
	 */
	public JSONObject queryAllProject(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		int projectId = param.getInt("projectId");
		int pageIndex = param.getInt("pageIndex");
		int pageCount = param.getInt("pageCount");

		try {
			LinkedMap conditionMap = getQueryCondition(param);
			// JSONArray.fromObject converts each returned bean into a JSONObject through its
			// getters. The loop below then copies those objects into "returnInfo".
			JSONArray list = JSONArray.fromObject(projectDAO.getAllProject(
					conditionMap, pageIndex, pageCount,projectId));
			
			if (list != null) {
				JSONArray jsonArr = new JSONArray();

				for (int i = 0; i < list.size(); i++) {
					JSONObject json = (JSONObject) list.get(i);
					
					jsonArr.add(json);
				}

				returnJson.put("returnInfo", jsonArr);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	/**
	 * Builds the filter in insertion order: name, code, projectId_now. Name and code fall back to
	 * an empty string when StringUtil.checkIsNull reports them as null. projectId_now is copied as
	 * given, which is null when the key is absent.
	 */
	private LinkedMap getQueryCondition(JSONObject param) {
		LinkedMap conditionMap=new LinkedMap();
		
		if(param!=null&&!StringUtil.checkIsNull(param.get("name"))){
			conditionMap.put("name", param.get("name"));
		}else{
			conditionMap.put("name", "");
		}
		
		if(param!=null&&!StringUtil.checkIsNull(param.get("code"))){
			conditionMap.put("code", param.get("code"));
		}else{
			conditionMap.put("code", "");
		}
		
		conditionMap.put("projectId_now", param.get("projectId_now"));

		return conditionMap;
	}

	/**
	 * Builds a ProjectTable from the request and lets the DAO update it under the caller's
	 * projectId. Only SQLException is caught here. A missing key, or a status or enable value such
	 * as "abc" that Short.parseShort rejects, throws to the caller.
	 */
	public JSONObject updateProject(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			ProjectTable proj = new ProjectTable();
			proj.setId(param.getInt("id"));
			proj.setName(param.getString("projectName"));
			proj.setStatus(Short.parseShort(param.getString("status")));
			proj.setEnabled(Short.parseShort(param.getString("enable")));
			proj.setDescription(param.getString("description"));
			Integer type = projectDAO.updateProject(proj, param.getInt("projectId"));

			// The DAO returns 0 to signal that the new project name is already taken.
			if (type == 0)
			{
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "project_name_exist");
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "project_update_fail");
		}
		return returnJson;
	}

	/**
	 * 加载权限角色
	 * */
	public JSONObject loadRole(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// Calls the inherited queryForProjectPLMemos with the "user_table_access_level" key
			// and the project id, and returns the result as "roleList".
			returnJson.put("roleList",this.queryForProjectPLMemos(
					"user_table_access_level", param.getInt("projectId")));
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;

	}

	/**
	 * Maps each user to a JSON object for the client. A null list gives an empty array rather than
	 * null.
	 */
	private JSONArray getUserInfo(List<UserTable> list) {
		JSONArray jsonArr = new JSONArray();
		if (list != null) {

			for (int i = 0; i < list.size(); i++) {
				UserTable user = list.get(i);
				JSONObject json = new JSONObject();
				json.put("userName", user.getUsername());
				json.put("realName", user.getRealname());
				json.put("email", user.getEmail());
				json.put("role", user.getAccessLevel());
				json.put("id", user.getId());
				json.put("isBookMail", user.getIsBookMail());// 设置邮件提醒
				json.put("defaultPM", user.getDefaultPM());
				jsonArr.add(json);
			}
		} 
		return jsonArr;
	}

	/**
	 * "userIds" is expected as an array of objects with an "id" key; for example,
	 * [{"id":3},{"id":5}] becomes {3, 5}. This parsing runs outside the try block, so malformed
	 * ids throw instead of setting flag to false.
	 */
	public JSONObject delete_users_proj(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		JSONArray idsArr = JSONArray.fromObject(param.get("userIds"));
		Integer[] userIds = new Integer[idsArr.size()];
		for (int i = 0; i < idsArr.size(); i++) {
			JSONObject json = idsArr.getJSONObject(i);
			userIds[i] = json.getInt("id");
		}

		try {
			this.projectDAO.delete_users_proj(userIds, param.getInt("projectId"));
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "delete_proj_user_fail");
		}
		return returnJson;
	}

	/**
	 * Parses ids the same way as delete_users_proj, into an int array. It passes the project id,
	 * the ids and the unchanged "value" to the DAO in one call.
	 */
	public JSONObject isBookMail(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		JSONArray idsArr = JSONArray.fromObject(param.get("userIds"));
		int value = param.getInt("value");
		
		int[] userIds = new int[idsArr.size()];
		for (int i = 0; i < idsArr.size(); i++) {
			JSONObject json = idsArr.getJSONObject(i);
			userIds[i] = json.getInt("id");
		}
		
		try {
			this.projectDAO.isBookMail(param.getInt("projectId"),userIds, value);
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "set_mail_fail");
		}
		return returnJson;
	}

	/*
	 * 添加分类/子分类
	 */
	public JSONObject addCategory(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			
			String name = param.getString("name");
			int projectId = param.getInt("projectId");
			int parentId = param.getInt("parentId");
			int id = projectDAO.addCategory(name,projectId,parentId);
			if (id == 0
					) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "模块名称已存在"); // 名字已经存在。
			} else {
				returnJson.put("parentId", parentId);
				returnJson.put("name", name);
				returnJson.put("id", id);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "模块名称中含有特殊中文符号,请重新输入!");
		}
		return returnJson;
	}

	/**
	 * flag is true only when the DAO returns a positive number. The raw result is also stored
	 * under "error" so the client can tell non-positive outcomes apart, and any exception is
	 * reported as -3.
	 */
	public JSONObject deleteCategory(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			int projectId = param.getInt("projectId");

			int id = param.getInt("id");
			int deleteCategory = projectDAO.deleteCategory(id, projectId);

			returnJson.put("flag", deleteCategory > 0);
			returnJson.put("error", deleteCategory);
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("error", -3);
		}

		return returnJson;
	}

	/**
	 * Loads up to 10000 projects with the request's filter and splits them by whether their
	 * workflow equals workflowId. Projects whose id appears in getExistWorkflow(2) are marked not
	 * editable.
	 */
	public JSONObject getWorkflowProject(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			JSONArray relatedArr=new JSONArray();
			JSONArray notRelatedArr=new JSONArray();
			Integer  workflowId = param.getInt("workflowId");
			LinkedMap conditionMap = getQueryCondition(param);
			List<ProjectTable> listProjectTable = projectDAO.getAllProject(conditionMap,1,10000,-1);
			Vector<Integer> vc= projectDAO.getExistWorkflow(2);
			for (ProjectTable project : listProjectTable) {
				JSONObject json=new JSONObject();
				json.put("id", project.getId());
				json.put("name", project.getName());
				
				if(vc.contains(project.getId())){
					json.put("edit", false);
				}else{
					json.put("edit", true);
				}
				
				// Comparing intValue() checks the numbers, not the Integer objects. Two separately
				// boxed values of 200 would fail an == test but pass this one.
				if(workflowId.intValue()==project.getWorkflow().intValue())
					relatedArr.add(json);
				else
					notRelatedArr.add(json);
			}
			returnJson.put("related", relatedArr);
			returnJson.put("notRelated", notRelatedArr);
			
		}catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	/**
	 * "ids" is read as an array of objects with an "id" key and sent to the DAO in one call. A
	 * missing "ids" or "workflowId" key is caught and reported as flag false.
	 */
	public JSONObject addWorkflowToProject(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		try{
			Integer  workflowId = param.getInt("workflowId");
			JSONArray projectIdArr =param.getJSONArray("ids");
			List<Integer> projectIds =new ArrayList<Integer>(projectIdArr.size());
			for (int i = 0; i < projectIdArr.size(); i++) {
				JSONObject json = projectIdArr.getJSONObject(i);
				projectIds.add(json.getInt("id"));
			}
			projectDAO.addWorkflowToProject(workflowId,projectIds);
			
		}catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		
		return returnJson;
	}}
