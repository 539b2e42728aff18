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
	
	/** 数据字典DAO */
	private IDataDictionaryDAO dataDao = new DataDictionaryDAO();

	
	/** 项目DAO接口实现 */
	private IProjectDAO projectDAO = DAOFactory.getInstance().getProjectDAO();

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

	public JSONObject loadProjectByName(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try{
			List<ProjectTable> list = projectDAO.getProjectByName(
					param.getString("projectName"));
			if (list!=null&&list.size()>0){
				JSONArray returnInfo=new JSONArray();
				for (ProjectTable pt:list)
				{
					JSONObject json = new JSONObject();
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					json.put("id", pt.getId());
					json.put("name", pt.getName());
					json.put("description", pt.getDescription());
					json.put("enable", pt.getEnabled());
					json.put("state",pt.getStatus());
					String createDate = format.format(pt.getCreateDate());
					json.put("createDate", createDate);
					json.put("view_state", pt.getPro_info());
					
					json.put("pro_code", pt.getPro_code());
					json.put("pro_info", pt.getPro_info());
					json.put("pro_info", pt.getPro_info());
					json.put("pro_type",pt.getPro_info());
					json.put("pro_parent_system",pt.getPro_info());
					json.put("pro_pm", pt.getPro_info());
					json.put("pro_pm_phone",pt.getPro_info());
					json.put("pro_test_type", pt.getPro_info());
					json.put("pro_planBeginTime",pt.getPro_info());
					json.put("pro_planEndTime", pt.getPro_info());
					json.put("pro_testResouce",pt.getPro_info());
					json.put("pro_testManager", pt.getPro_info());
					json.put("pro_tm_phone", pt.getPro_info());
					json.put("pro_beginTime",pt.getPro_info());
					json.put("pro_endTime", pt.getPro_info());
					json.put("pro_person_number",pt.getPro_info());

					json.put("pro_req_code",pt.getPro_info());

					returnInfo.add(json);
				}
				returnJson.put("returnInfo", returnInfo);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnJson;
	}

	public JSONObject loadAllProject(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			LinkedMap conditionMap = getQueryCondition(param);
			List<ProjectTable> list = projectDAO.getAllProject(
					conditionMap,1,10000,-1);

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

	public JSONObject queryAllProject(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		int projectId = param.getInt("projectId");
		int pageIndex = param.getInt("pageIndex");
		int pageCount = param.getInt("pageCount");

		try {
			LinkedMap conditionMap = getQueryCondition(param);
			JSONArray list = projectDAO.getAllProject(
					conditionMap, pageIndex, pageCount,projectId);
			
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

	public net.sf.json.JSONObject addProject(net.sf.json.JSONObject param) {
		
		net.sf.json.JSONObject returnJson = new net.sf.json.JSONObject();
		returnJson.put("flag", true);

		try {
			boolean flag = false;
			
			if (param.getBoolean("isFree")) {
				LinkedMap conditionMap = getQueryCondition(param);
				int count = this.projectDAO.getAllProjectCount(
						conditionMap, param.getInt("manager"));
				if (++count > 2) {
					returnJson.put("flag", false);
					returnJson.put("errorInfo","project_att_addProjectCountError");
					flag = true;
				}
			}
			if (!flag) {
				ProjectTable proj = new ProjectTable();
				proj.setName(param.getString("projectName"));
				proj.setStatus(Short.parseShort(param.getString("status")));
				proj.setEnabled(Short.parseShort(param.getString("enable")));
				proj.setDescription(param.getString("description"));
				proj.setAccessMin(Short.valueOf("0"));
				proj.setViewState(Short.valueOf("0"));
				proj.setCreateDate(StringUtil.getNow());
				
				proj.setWorkflow(1);
				Integer pkId = projectDAO.addProject(proj);

				if (pkId == 0) {
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "project_name_exist");
				} else {
					returnJson.put("id", pkId);
					returnJson.put("createDate", StringUtil.getFormatDate(
							proj.getCreateDate()));
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "project_att_addProjectFails");
		}
		return returnJson;
	}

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

	public JSONObject queryUserOfProject(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		try {
			List<UserTable> userList = projectDAO.queryUserInCurrentProject(
					param.getInt("projectId"));
			returnJson.put("existUser", getUserInfo(userList));

			userList = this.projectDAO.queryUserNotInCurrentProject(param.getInt(
					"projectId"), param.getInt("manager"));
			returnJson.put("notExistUser", getUserInfo(userList));
			returnJson.put("roleList",this.queryForProjectPLMemos(
					"user_table_access_level", param.getInt("projectId")));
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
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
			returnJson.put("roleList",this.queryForProjectPLMemos(
					"user_table_access_level", param.getInt("projectId")));
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;

	}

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

	/**
	 * 查找所有的模块
	 * */
	public JSONObject queryAllCategory(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			returnJson.put("flag", true);
			returnJson.put("categoryList",projectDAO.queryAllCategory(param.getInt("parentId"), param.getInt("projectId")));
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "模块分类查询失败！");
			e.printStackTrace();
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

	public JSONObject queryRolesByCateId(JSONObject param) {
		JSONObject returnInfo=new JSONObject();
		return returnInfo;
	}
	
	public JSONObject addRoleAndUser(JSONObject param) {
		JSONObject returnInfo=new JSONObject();
		try {
			projectDAO.addRoleAndUser(param);
			returnInfo.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "添加失败！");
			e.printStackTrace();
		}
		return returnInfo;
	}

	public JSONObject queyRoleOrUser(JSONObject param) {
		JSONObject returnInfo=new JSONObject();
		try {
			returnInfo.put("flag", true);
			returnInfo.put("roleOrUserArr", projectDAO.queyRoleOrUser(param));
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "查询失败！");
			e.printStackTrace();
		}
		return returnInfo;
	}

	public JSONObject queryUsersByRoleId(JSONObject param) {
		JSONObject returnInfo=new JSONObject();
		return returnInfo;
	}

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
	}

	public JSONObject getCurrentProjectInfo(Integer projectId) {
		JSONObject json = new JSONObject();
		ProjectTable pro = projectDAO.getPorjectById(projectId);
		try {
			JSONObject projson = new JSONObject();
			projson.put("id", pro.getId());
			projson.put("name", pro.getName());
			projson.put("state", pro.getStatus());
			projson.put("enabled", pro.getEnabled());
			projson.put("description", pro.getDescription());
			projson.put("createDate", pro.getCreateDate().toString());//TODO 为时间的toString()
			
			projson.put("pro_code",pro.getPro_code());
			projson.put("pro_info",pro.getPro_info());
			projson.put("pro_type",pro.getPro_type());
			projson.put("pro_scope", pro.getPro_scope());
			projson.put("pro_parent_system", pro.getPro_parent_system());
			projson.put("pro_pm",pro.getPro_pm());
			projson.put("pro_pm_phone", pro.getPro_pm_phone());
			projson.put("pro_test_type", pro.getPro_test_type());
			projson.put("pro_planBeginTime", pro.getPro_planBeginTime());
			projson.put("pro_planEndTime",pro.getPro_planEndTime());
			projson.put("pro_testResouce", pro.getPro_testResouce());
			projson.put("pro_testManager",pro.getPro_testManager());
			projson.put("pro_tm_phone", pro.getPro_tm_phone());
			projson.put("pro_beginTime", pro.getPro_beginTime());
			projson.put("pro_endTime", pro.getPro_endTime());
			projson.put("pro_person_number", pro.getPro_person_number());
			
			projson.put("pro_req_code", pro.getPro_req_code());
			
			if (pro == null) {
				json.put("flag", false);
				json.put("errorInfo", "project_att_searchFails");
			} else {
				json.put("flag", true);
				json.put("project", projson);
			}

		} catch (Exception ex) {
			log.error(ex.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "project_att_searchFails");
			ex.printStackTrace();
		}
		return json;
	}
	
	public JSONObject loadProjectClass(JSONObject param) {
		JSONObject returnInfo=new JSONObject();
		try {
			int projectId=param.getInt("projectId");
			returnInfo.put("flag", true);
			returnInfo.put("classArr", projectDAO.loadProjectClass(projectId));
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "作业分类码加载失败！");
			e.printStackTrace();
		}
		return returnInfo;
	}
	
	public JSONObject workReportHours(JSONObject param) {
		JSONObject returnInfo=new JSONObject();
		try {
			returnInfo.put("flag", true);
			projectDAO.workReportHours(param);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "报工失败！");
			e.printStackTrace();
		}
		return returnInfo;
	}

	public JSONObject loadEditWorkReport(JSONObject param) {
		 JSONObject returnInfo=new JSONObject();
		 Session session=null;
		 Connection conn=null;
		 try {
			 session=this.openSession();
			conn=session.connection();
			returnInfo.put("flag", true);
			returnInfo.put("workReportArr", projectDAO.loadEditWorkReport(param,conn));
			returnInfo.put("dayHours", projectDAO.loadDayHours(param,conn));
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "报工数据加载失败！");
			e.printStackTrace();
		}finally{
			this.closeSession(null, null, conn, session);
		}
		return returnInfo;
	} 
	
	
	public JSONObject saveEditWorkReport(JSONObject param) {
		JSONObject returnInfo=new JSONObject();
		try {
			returnInfo.put("flag", true); 
			projectDAO.saveEditWorkReport(param); 
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false); 
			returnInfo.put("errorInfo", "报工失败！");
			e.printStackTrace();
		}
		return returnInfo;
	}

	public JSONObject loadSubmitWorkReport(JSONObject param) {
		JSONObject returnInfo=new JSONObject();
		try {
			int projectId=param.getInt("projectId");
			int userId=param.getInt("userId");
			String startTime=param.getString("startTime");
			String endTime=param.getString("endTime");
			if("".equals(startTime)||"".equals(endTime)){
				SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
				Calendar calendar=Calendar.getInstance();
				calendar.setTime(new Date());
				while(calendar.get(Calendar.DAY_OF_WEEK)!=Calendar.MONDAY){
					calendar.add(Calendar.DATE, -1);
				}
				startTime=format.format(calendar.getTime());
				calendar.add(Calendar.DATE, 6);
				endTime=format.format(calendar.getTime());
			}
			returnInfo.put("flag", true); 
			returnInfo.put("submitWorkReportArr", projectDAO.loadSubmitWorkReport(
					projectId,userId,startTime,endTime)); 
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false); 
			returnInfo.put("errorInfo", "报工列表加载失败！");
			e.printStackTrace();
		}
		return returnInfo;
	}
	
	public JSONObject getWorkReport(JSONObject param) {
		JSONObject returnInfo=new JSONObject(); 
		try {  
			returnInfo=projectDAO.getWorkReport(param);
			returnInfo.put("flag", true);  
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);  
			returnInfo.put("errorInfo", "报工数据加载失败！");
			e.printStackTrace();
		}
		return returnInfo; 
	}
	
	public JSONObject saveWorkReportSubmit(JSONObject param) {
		JSONObject returnInfo=new JSONObject(); 
		try {  
			returnInfo.put("flag", true);
			projectDAO.saveWorkReportSubmit(param); 
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);  
			returnInfo.put("errorInfo", "报工审批失败！");
			e.printStackTrace();
		}
		return returnInfo;
	}
	
	public JSONObject loadProjectByUser(JSONObject param) {
		JSONObject returnInfo=new JSONObject();
		try {
			int projectId=param.getInt("projectId");
			int userId=param.getInt("userId");
			returnInfo.put("flag", true);
			returnInfo.put("userProjectArr",projectDAO.loadProjectByUser(userId,projectId));
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "加载用户所在项目失败！");
			e.printStackTrace();
		}
		return returnInfo;
	}

	public JSONObject loadWorkReportApply(JSONObject param) {
		JSONObject returnInfo=new JSONObject(); 
		try{
			returnInfo.put("flag", true);
			returnInfo.put("workReportArr", projectDAO.loadWorkReportApply(param));
		}catch(Exception e){
			log.error(e.getMessage());
			returnInfo.put("flag", false); 
			returnInfo.put("errorInfo", "报工申请数据加载失败！");
			e.printStackTrace();
		}
		return returnInfo;
	}

	/**
	 * 加载我的BUG
	 * @return JSONObject
	 *
	 */
	public JSONObject loadMyAllTaskForBug(JSONObject param) {
		 
		JSONObject returnInfo=new JSONObject();
		JsonConfig jsoncif=new JsonConfig();
		jsoncif.registerJsonValueProcessor(java.util.Date.class, new JsonDateValueProcessor("yyyy-MM-dd HH:mm:ss"));

		returnInfo.put("flag", true);
		
		try{	
			
			Integer pageIndex = param.getInt("pageIndex");
			Integer pageCount = param.getInt("pageCount");
			Integer userId = param.getInt("userId");
			String condition=param.getString("condition");
		     
		List<BugTable> list = projectDAO.loadMyAllBug(userId,pageIndex,pageCount,condition);
		
		if (list!=null&&list.size()>0){
			
			JSONArray arr=new JSONArray();
			for(BugTable b:list){
				
				arr.add(JSONObject.fromObject(b, jsoncif));
				
			}
			
			returnInfo.put("bugList", arr);
			
			int bugtotal = projectDAO.loadMyAllBugCount(userId,pageIndex,pageCount,condition);
			returnInfo.put("bugtotal", bugtotal);
		
			
		}else returnInfo.put("bugtotal", 0);
	}
      catch(Exception e){
		log.error(e.getMessage());
		returnInfo.put("flag", false);
		returnInfo.put("errorInfo", "");
		e.printStackTrace();
		log.error(e.getMessage());
	}
		
	return returnInfo;
	}

	/**
	 * 加载关联需求
	 */
	public JSONObject loadBugRelationReq(JSONObject param) {
		JSONObject returnInfo= new 	JSONObject();
		returnInfo.put("flag", true);
		
		try{
		   
		        int cycleCaseId=param.getInt("cycleCaseId");
		        int projectId=param.getInt("projectId");
		        int reqId=projectDAO.loadBugRelationReq(cycleCaseId,projectId);
		        returnInfo.put("reqId",reqId);
		
		
		}catch(Exception e){
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "加载失败!");
			e.printStackTrace();
			log.error(e.getMessage());
		}
		
		
		
		return returnInfo;
	}
	
	/**
	 * 加载我的用例
	 * @return JSONObject
	 *
	 */
	public JSONObject loadMyAllTaskForCase(JSONObject param) {
		
		JSONObject returnInfo=new JSONObject();
		JsonConfig jsoncif=new JsonConfig();
		jsoncif.registerJsonValueProcessor(java.util.Date.class, new JsonDateValueProcessor("yyyy-MM-dd"));
		returnInfo.put("flag", true);
		try{	
			Integer pageIndex = param.getInt("pageIndex");
			Integer pageCount = param.getInt("pageCount");
			String userName = param.getString("userName");
			String realName = param.getString("realName");
			String condition=param.getString("condition");
		    JSONObject json = null;
		    JSONArray jsonArray = new JSONArray();
		    
		    //获取用例列表
		    List<Allcase> caseList = projectDAO.loadCaseData(userName,pageIndex,pageCount,realName,condition);
		    JSONArray caseArr = new JSONArray();
		    
		    //对每个用例转换为JSONObject传递到页面上
		    for(Allcase ac : caseList){
		    	json = new JSONObject();
		    	json.put("caseId",ac.getPkId());
		    	json.put("projectId",ac.getProjectId());
				jsonArray.add(json);
				caseArr.add(JSONObject.fromObject(ac, jsoncif));
		    }
		    returnInfo.put("caseList", caseArr);
			returnInfo.put("ids", jsonArray);
			int casetotal = projectDAO.loadCaseDataCount(userName, condition);
			returnInfo.put("casetotal", casetotal);
			return returnInfo;
		}
		catch(Exception e){
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "");
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnInfo;
	}

	/**
	 * 加载执行状态信息
	 */
	public JSONObject loadCaseRunState() {
		JSONObject returnInfo=new JSONObject();
		returnInfo.put("flag", true);
		try{
			returnInfo.put("runState",dataDao.loadPriorityData("case_run_state"));
		}catch(Exception e){
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "");
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnInfo;  
	}

	public JSONObject loadCaseRunStateForTask() {
		JSONObject returnInfo=new JSONObject();
		returnInfo.put("flag", true);
		try{
			JSONArray list = dataDao.loadPriorityDataForTask("case_run_state");
			returnInfo.put("runState",list );
		}catch(Exception e){
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "");
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnInfo;
	}

	/**
	 * 加载表格数据
	 */
	public JSONObject loadDataGridForCase() {
		JSONObject returnInfo=new JSONObject();
		returnInfo.put("flag", true);
		returnInfo.put("defaultFieldArr", projectDAO.loadDataGridForCase());
		return returnInfo;
	}

	/**
	 * 加载表格数据
	 */
	public JSONObject loadDataGridForBug() {
		JSONObject returnInfo=new JSONObject();
		returnInfo.put("flag", true);
		returnInfo.put("defaultFieldArr", projectDAO.loadDataGridForBug());
		return returnInfo;
	}

	/**
	 * 取得项目列表有摘要
	 */
	public JSONObject getPListWithSummary(JSONObject param) {
		JSONObject returnInfo=new JSONObject();
		returnInfo.put("flag", true);
		try{
			Integer pageIndex = param.getInt("pageIndex");
			Integer pageCount = param.getInt("pageCount");
			String userName = param.getString("userName");
			List<String> proFlagList=new ArrayList<String>(); 
			proFlagList.add("1");
			proFlagList.add("2");
			proFlagList.add("3");
			proFlagList.add("4");
			proFlagList.add("5");
			 
			List<EpsForPortDto> l = null;
			
			List<JSONObject> need= new ArrayList<JSONObject>();
			Map map=new HashMap();
			int c=0;
			treeToList(l,need,map,c,pageIndex,pageCount);
			projectDAO.getPListWithSummary(userName,param.getInt("userId"),map);
			
			returnInfo.put("pList",need);
			returnInfo.put("totalPC", c);
			
		
		}catch(Exception e){
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "");
			e.printStackTrace();
			log.error(e.getMessage());
		}
		
		
		return returnInfo;
	}
	
	/**
	 * 取得项目列表有摘要 
	 * @param l eps列表 
	 */
	private void treeToList(List<EpsForPortDto> l,List<JSONObject> need,Map map,int c,int pageIndex,int pageCount) {
		
		if(l==null)
			return;
		if(l.size()==0)
			return;
		for(EpsForPortDto eps:l){
			if(eps.getEps_type().equals("PROJECT")){ 
				if(c>=(pageIndex-1)*pageCount&&c<pageIndex*pageCount)
				{
					need.add(JSONObject.fromObject(eps));
					map.put(eps.getId(), JSONObject.fromObject(eps));
				}
				c++;
			}
			if(eps.getChildren().size()>0){
				treeToList(eps.getChildren(),need,map,c,pageIndex,pageCount);
			
			}
		}
		
	}

	
	/**
	 * 取得验收汇报
	 */
	public JSONObject getAcceptanceReport(JSONObject param) {
		JSONObject json = new JSONObject();
		try{
			String projectId = param.getString("projectId");
			json = projectDAO.getAcceptanceReport(projectId);
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
		}
		
		return json;
	}

	
}
