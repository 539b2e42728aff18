package com.lormeria.cbod.flex.action;

import com.hibernate.mapping.ProjectTable;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.ProjectService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectAction extends BaseAction{
	private ProjectService projectService=ServiceFactory.getInstance().getProjectService();

	public ActionForward loadProject(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("pageIndex", request.getParameter("pageIndex"));
		param.put("pageCount", request.getParameter("pageCount"));
		param.put("name", request.getParameter("name"));
		param.put("state", request.getParameter("state"));
		param.put("_enable", request.getParameter("_enable"));
		param.put("startTime", request.getParameter("startTime"));
		param.put("endTime", request.getParameter("endTime"));
		UserSummary us = getUserSummary(request);
		if (us.getUserName().equals("admin")) {
			param.put("manager", 0);
		}else{
			param.put("manager", us.getManager());
		}
		json = projectService.loadProject(param);
		
		json.put("isAdmin", getUserSummary(request).getAccessLevel());
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward loadProjectByCondition(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		
		JSONObject param = new JSONObject();
		param.put("projectId", -1);
		param.put("pageIndex", request.getParameter("pageIndex"));
		param.put("pageCount", request.getParameter("pageCount"));
		param.put("name", request.getParameter("name"));
		param.put("code", request.getParameter("code"));
		UserSummary us = getUserSummary(request);
		if (us.getUserName().equals("admin")) {
			param.put("manager", 0);
		}else{
			param.put("manager", us.getManager());
		}
		json = projectService.loadProject(param);
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward loadAllProject(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		UserSummary us = getUserSummary(request);
		if (us.getUserName().equals("admin")) {
			param.put("manager", 0);
		}else{
			param.put("manager", us.getManager());
		}
		json = projectService.loadAllProject(param);
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward deleteProject(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		
		JSONObject param = new JSONObject();
		param.put("pids", request.getParameter("ids"));
		json=projectService.deleteProject(param);
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward addProjectNew(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		String rPath = this.getServlet().getServletContext().getRealPath("/");
		UserSummary us = getUserSummary(request);
		boolean isFree = us.isVersionFree();
		String lang = us.getLang();
		
		ProjectTable pt = new ProjectTable();
		pt.setName(Ixvavex.getUTFString(request.getParameter("name")));
		pt.setStatus(Short.parseShort(request.getParameter("status")));
		pt.setEnabled(Short.parseShort(request.getParameter("enable")));
		pt.setPro_code(Ixvavex.getUTFString(request.getParameter("proCode")));
		pt.setPro_info(Ixvavex.getUTFString(request.getParameter("proInfo")));
		pt.setPro_type(Integer.parseInt(request.getParameter("proType")));
		pt.setPro_parent_system(Integer.parseInt(request.getParameter("parentSystem")));
		pt.setPro_pm(request.getParameter("pm"));
		pt.setPro_pm_phone(request.getParameter("pmPhome"));
		pt.setPro_test_type(Integer.parseInt(request.getParameter("testType")));
		pt.setPro_planBeginTime(request.getParameter("planBeginTime"));
		pt.setPro_planEndTime(request.getParameter("planEndTime"));
		pt.setPro_testResouce(request.getParameter("resouce"));
		pt.setPro_testManager(request.getParameter("testManager"));
		pt.setPro_tm_phone(request.getParameter("tmPnone"));
		pt.setPro_beginTime(request.getParameter("beginTime"));
		pt.setPro_endTime(request.getParameter("endTime"));
		pt.setPro_scope(Integer.parseInt(request.getParameter("scope")));
		pt.setManager(Integer.parseInt(request.getParameter("manager")));
		int proPersonNumber=0;
		try {
			proPersonNumber = Integer.parseInt(request.getParameter("number"));
		} catch (Exception e) {;}
		
		pt.setPro_person_number(proPersonNumber);
		pt.setPro_req_code(Ixvavex.getUTFString(request.getParameter("reqCode")));
		pt.setDescription(Ixvavex.getUTFString(request.getParameter("remark")));
		if (us.getUserName().equals("admin")) {
			pt.setManager(0);
		}else{
			pt.setManager(us.getManager());
		}
		
		JSONObject param = new JSONObject();
		param.put("attribute", Ixvavex.getUTFString(request.getParameter("attribute")));
		JSONObject json=projectService.addProjectNew(pt,isFree,param,rPath,lang);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward ModuleAddProjectNew(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		String rPath = this.getServlet().getServletContext().getRealPath("/");
		UserSummary us = getUserSummary(request);
		boolean isFree = us.isVersionFree();
		String lang = getUserSummary(request).getLang();
		
		ProjectTable pt = new ProjectTable();
		pt.setId( Integer.parseInt(request.getParameter("projectId")));
		pt.setName(Ixvavex.getUTFString(request.getParameter("name")));
		pt.setStatus(Short.parseShort(request.getParameter("status")));
		pt.setEnabled(Short.parseShort(request.getParameter("enable")));
		pt.setPro_code(Ixvavex.getUTFString(request.getParameter("proCode")));
		pt.setPro_info(Ixvavex.getUTFString(request.getParameter("proInfo")));
		pt.setPro_type(Integer.parseInt(request.getParameter("proType")));
		pt.setPro_parent_system(Integer.parseInt(request.getParameter("parentSystem")));
		pt.setPro_pm(request.getParameter("pm"));
		pt.setPro_pm_phone(request.getParameter("pmPhome"));
		pt.setPro_test_type(Integer.parseInt(request.getParameter("testType")));
		pt.setPro_planBeginTime(request.getParameter("planBeginTime"));
		pt.setPro_planEndTime(request.getParameter("planEndTime"));
		pt.setPro_testResouce(request.getParameter("resouce"));
		pt.setPro_testManager(request.getParameter("testManager"));
		pt.setPro_tm_phone(request.getParameter("tmPnone"));
		pt.setPro_beginTime(request.getParameter("beginTime"));
		pt.setPro_endTime(request.getParameter("endTime"));
		pt.setPro_scope(Integer.parseInt(request.getParameter("scope")));
		if (us.getUserName().equals("admin")) {
			pt.setManager(0);
		}else{
			pt.setManager(us.getManager());
		}
		int proPersonNumber=0;
		try {
			proPersonNumber = Integer.parseInt(request.getParameter("number"));
		} catch (Exception e) {;}
		pt.setPro_person_number(proPersonNumber);
		pt.setPro_req_code(Ixvavex.getUTFString(request.getParameter("reqCode")));
		pt.setDescription(Ixvavex.getUTFString(request.getParameter("remark")));
		
		JSONObject param = new JSONObject();
		param.put("attribute", Ixvavex.getUTFString(request.getParameter("attribute")));
		JSONObject json=projectService.ModuleAddProjectNew(pt,isFree,param,rPath,lang);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward getAllUser(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		UserSummary us=getUserSummary(request);
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		if("admin".equals(us.getUserName())){
			param.put("manager", 0);
		}else{
			param.put("manager", us.getManager());
		}
		json=projectService.getAllUser(us.getManager());
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward updateProject(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		
		param.put("projectId", request.getParameter("projectId"));
		param.put("id", request.getParameter("id"));
		param.put("projectName", request.getParameter("projectName"));
		param.put("status", request.getParameter("status"));
		param.put("enable", request.getParameter("enable"));
		param.put("description", request.getParameter("description"));
		
		
		json=projectService.updateProject(param);
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward updateProjectNew(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		ProjectTable pt = new ProjectTable();
		pt.setId(Integer.parseInt(request.getParameter("id")));
		pt.setName(Ixvavex.getUTFString(request.getParameter("name")));
		pt.setStatus(Short.parseShort(request.getParameter("status")));
		pt.setEnabled(Short.parseShort(request.getParameter("enable")));
		pt.setPro_code(Ixvavex.getUTFString(request.getParameter("proCode")));
		pt.setPro_info(Ixvavex.getUTFString(request.getParameter("proInfo")));
		pt.setPro_type(Integer.parseInt(request.getParameter("proType")));
		pt.setPro_parent_system(Integer.parseInt(request.getParameter("parentSystem")));
		pt.setPro_pm(request.getParameter("pm"));
		pt.setPro_pm_phone(Ixvavex.getUTFString(request.getParameter("pmPhome")));
		pt.setPro_test_type(Integer.parseInt(request.getParameter("testType")));
		pt.setPro_planBeginTime(request.getParameter("planBeginTime"));
		pt.setPro_planEndTime(request.getParameter("planEndTime"));
		pt.setPro_testResouce(request.getParameter("resouce"));
		pt.setPro_testManager(request.getParameter("testManager"));
		pt.setPro_tm_phone(Ixvavex.getUTFString(request.getParameter("tmPnone")));
		pt.setPro_beginTime(request.getParameter("beginTime"));
		pt.setPro_endTime(request.getParameter("endTime"));
		pt.setPro_scope(Integer.parseInt(request.getParameter("scope")));
		pt.setManager(Integer.parseInt(request.getParameter("manager")));
		int proPersonNumber=0;
		try {
			proPersonNumber = Integer.parseInt(request.getParameter("number"));
		} catch (Exception e) {;}
		pt.setPro_person_number(proPersonNumber);
		pt.setPro_req_code(Ixvavex.getUTFString(request.getParameter("reqCode")));
		pt.setDescription(Ixvavex.getUTFString(request.getParameter("remark")));
		JSONObject json = new JSONObject();
		json.put("attribute", Ixvavex.getUTFString(request.getParameter("attribute")));
		json=projectService.updateProjectNew(pt,pt.getId(),json);
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward queryUserOfProject(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		String lang = getUserSummary(request).getLang();
		
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		if (request.getParameter("projectId")!=null) {
			param.put("projectId", request.getParameter("projectId"));
		}else{
			param.put("projectId", getUserSummary(request).getProjectID());
		}
		param.put("manager", 0);
		json = projectService.queryUserOfProject(param,lang);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward queryUserEmailOfProject(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject param = new JSONObject();
		param.put("projectId", request.getParameter("projectId"));
		JSONObject json = projectService.queryUserEmailOfProject(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward loadRole(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		
		JSONObject param = new JSONObject();
		param.put("projectId", (request.getParameter("projectId")!=null)?request.getParameter("projectId"):getUserSummary(request).getProjectID());
		json = projectService.loadRole(param);

		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward queryUserNotInCurrentProjectByCondition(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("queryName", Ixvavex.getUTFString(request.getParameter("queryName")));
		param.put("type", request.getParameter("type"));
		UserSummary us = getUserSummary(request);
		param.put("manager", us.getManager());
		json = projectService.queryUserNotInCurrentProjectByCondition(param);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward addUsers(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("userIds", request.getParameter("userIds"));
		param.put("role", request.getParameter("role"));
		param.put("fun_groups", request.getParameter("fun_groups"));
		json = projectService.add_users_proj(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	
	public ActionForward updateUserRight(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("userIds", request.getParameter("userIds"));
		param.put("role", request.getParameter("role"));
		param.put("fun_groups", request.getParameter("fun_groups"));
		json = projectService.updateUserRight(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward deleteUsers(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("userIds", request.getParameter("userIds"));
		
		json = projectService.delete_users_proj(param);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward isBookMail(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("userIds", request.getParameter("userIds"));
		param.put("value", request.getParameter("value"));
		
		json = projectService.isBookMail(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward addCategory(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		
		JSONObject param = new JSONObject();
		param.put("projectId", request.getParameter("projectId"));
		param.put("parentId", request.getParameter("parentId"));
		param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		json=projectService.addCategory(param);
		
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward deleteCategory(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		
		JSONObject param = new JSONObject();
		param.put("projectId", request.getParameter("projectId"));
		param.put("id", request.getParameter("id"));
		json=projectService.deleteCategory(param);
		
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward getWorkflowProject(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		
		JSONObject param = new JSONObject();
		param.put("workflowId", request. getParameter("workflowId"));
		UserSummary us = getUserSummary(request);
		param.put("manager", us.getManager());
		json=projectService.getWorkflowProject(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward addWorkflowToProject(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		
		JSONObject param = new JSONObject();
		param.put("workflowId", request. getParameter("workflowId"));
		param.put("ids", request.getParameter("ids"));
		json=projectService.addWorkflowToProject(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward loadProjectProcess(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json=null;
		JSONObject param=new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		json=projectService.queryProjectProcess(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward searchProjectAtts(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json=null;
		
		String lang = getUserSummary(request).getLang();
		Integer projectId = getUserSummary(request).getProjectID();
		if (request.getParameter("projectId")!=null) {
			projectId = Integer.parseInt(request.getParameter("projectId"));
		}
		json = projectService.searchProjectAtts(projectId, lang);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward loadCurrentProjectInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String lang = getUserSummary(request).getLang();
		if (request.getParameter("projectId")!=null) {
			Integer projectId = Integer.parseInt(request.getParameter("projectId"));
			JSONObject json = projectService.getCurrentProjectInfo(projectId, lang);
			writeResponse(response, json.toString());
		}else{
			Integer projectId = getUserSummary(request).getProjectID();
			JSONObject json = projectService.getCurrentProjectInfo(projectId, lang);
			writeResponse(response, json.toString());
		}
		return null;
	}
	
	public ActionForward addOtherProjectWorkflow(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		String lang = getUserSummary(request).getLang();
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("workflowId", request.getParameter("workflowId"));
		JSONObject json = projectService.addOtherProjectWorkflow(param);
		if(json.getBoolean("flag")){
			getUserSummary(request).setWorkflowId(param.getInt("workflowId"));
		}
		writeResponse(response, json.toString());
		return null;
		
	}
	public ActionForward queryUserByUserName(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		String lang = getUserSummary(request).getLang();
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("workflowId", request.getParameter("workflowId"));
		JSONObject json = projectService.addOtherProjectWorkflow(param);
		if(json.getBoolean("flag")){
			getUserSummary(request).setWorkflowId(param.getInt("workflowId"));
		}
		writeResponse(response, json.toString());
		return null;
		
	}
	public ActionForward loadProject_state(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject returnObj = new JSONObject();
		
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID() );
		returnObj = projectService.loadProject_state(param);
		
		writeResponse(response, returnObj.toString());
		return null;
	}
	public ActionForward updateData(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject returnObj = new JSONObject();
		
		JSONObject param = new JSONObject();
		param.put("projectId", request.getParameter("proId") );
		returnObj = projectService.updateData(param);
		
		writeResponse(response, returnObj.toString());
		return null;
	}
	
	public ActionForward updateDictData(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject returnObj = new JSONObject();
		
		JSONObject param = new JSONObject();
		param.put("projectId", request.getParameter("proId") );
		returnObj = projectService.updateDictData(param);
		
		writeResponse(response, returnObj.toString());
		return null;
	}
}
