/*
 * Struts dispatch actions that handle login, project selection, logout and session queries for a
 * browser client. Most replies are JSON written through writeResponse, and each action returns
 * null so no forward is followed. The shared state is the UserSummary stored under the session
 * attribute "Summary": login and adminLogin build it, loginSelectProgram and changeProject fill in
 * project details, and the query actions read it. Successful logins and project switches are also
 * registered in StringUtilInitData's per-session table, and on a switch the old project's entry is
 * removed first. loginFromRtix records its outcome in "vp" session attributes and redirects, and
 * checkLoginSource later reads those attributes back as JSON.
 */
package com.lormeria.cbod.flex.action;

import com.allarel.struts.controller.EncodingActionServlet;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.runner.ETCExecutor;
import com.ixvavex.manualtest.form.PageForm;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectDAO;
import com.lormeria.cbod.flex.synchornized.LoginHistoryDeal;
import com.lormeria.cbod.flex.tcd.util.TCDWorkspaceHelper;
import com.lormeria.cbod.init.impl.DBconfig;
import com.lormeria.cbod.init.impl.StringUtilInitData;
import com.lormeria.cbod.sessionbean.WorkflowBean;
import com.norvono.webteller.appbean.AppBeanFactory;
import com.norvono.webteller.appbean.UserAccount;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ILoginDao;

/**
 * Each action reads its inputs from request parameters and the session rather than from the
 * ActionForm, which is passed along only when one action delegates to another.
 */
public class LoginAction extends BaseAction{
	/**
	 * Account DAO used for credential lookups, user row updates and permission queries. It is
	 * created once, when the action instance is constructed.
	 */
	private IAccountDAO userAccount = BugDAOFactory.getInstance().getAccountDAO(); 
	
	/**
	 * Replies with the container's session id as plain text. getSession() creates a session if
	 * none exists, so a caller always gets an id.
	 */
	public ActionForm getSessionId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		String sessionid = request.getSession().getId();
		this.writeResponse(response, sessionid);
		return null;
	}
	
	public ActionForward login(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception  {
	
		// Optimistic defaults. The "isEnabled" placeholder is replaced only on the failure branch,
		// and only when the DAO returns a non-empty value.
		JSONObject jsonreturn = new JSONObject(); 
		jsonreturn.put("flag", true);
		jsonreturn.put("enabled", "isEnabled");
		HttpSession session = request.getSession(true);
		// An errorInfo left in the session is reported once and then removed, so the client's next
		// attempt goes through the normal checks.
		if (session.getAttribute("errorInfo") != null) {
			jsonreturn.put("flag", false);
			jsonreturn.put("errorInfo", session.getAttribute("errorInfo"));
			session.removeAttribute("errorInfo");
			this.writeResponse(response, jsonreturn.toString());
			return null;
		}
		String language = request.getParameter("language");
		String username = Ixvavex.getUTFString(request.getParameter("username"));
		String password = request.getParameter("password");
		// Precondition: isAutoLogin must be a numeric string. Integer.parseInt throws
		// NumberFormatException otherwise, and the exception propagates out of the action.
		Integer isAutoLogin = Integer.parseInt(request.getParameter("isAutoLogin"));
		UserTable userTable = userAccount.getUserByName(username,
				password);
		// When logflag is true the summary is not built. It becomes false only after the
		// credentials match a user whose level is not 7, and it is set back to true if license
		// registration fails.
		boolean logflag = true;
		// The summary is read before the session is invalidated, so the local reference survives
		// the reset below and the same object is reused.
		UserSummary objSummary = (UserSummary) session.getAttribute("Summary");
		if(userTable != null && userTable.getAccessLevel() != 7){
			// Invalidating the session and then creating a new one gives the logged-in user a
			// fresh session id. The license and session-table calls below use this new id.
			session.invalidate();
			session = request.getSession(true);
			PageForm pageform = new PageForm();
			if(objSummary == null)
				objSummary = new UserSummary();
			logflag = false;
			log.info(EncodingActionServlet.icheck.getType());
			// Integer division by 1 leaves the type unchanged, so the version counts as free only
			// when the type is exactly 0.
			objSummary.setVersionFree((EncodingActionServlet.icheck.getType()/1) ==0);
			// License seat registration happens only when all three conditions hold: the version
			// is not free, isCloudVersion is not 1, and validateFlag is 0.
			if (!objSummary.isVersionFree()&& StringUtilInitData.isCloudVersion!=1){
				if(StringUtilInitData.validateFlag==0){
					log.info("............not free");
					// Registers this client using the remote address, new session id, username,
					// access level and current project. A false result means no seat is free, so
					// logflag is set back and no summary is stored.
					if(!pageform.addClientAfterCheckLicense(request.getRemoteAddr(), session.getId(), userTable.getUsername(), userTable.getAccessLevel().shortValue(), userTable.getCurrentProjectId())){
						jsonreturn.put("flag", false);
						jsonreturn.put("errorInfo", "licence人数已满");
						logflag=true;
					}
				}
		
			}
	
		}
		else{
			// Reached for unknown credentials and also for level-7 users, who are accepted only by
			// adminLogin.
			String enabled=userAccount.getUserEnabled(username,password);
			if(enabled!=null&&!enabled.equals("")){
				jsonreturn.put("enabled", enabled);
			}
			jsonreturn.put("flag", false);
			jsonreturn.put("errorInfo", "login_error");
		}
		// objSummary cannot be null here, because logflag is false only on the branch that ensured
		// a summary exists.
		if(!logflag){
			// Project -1 stands until a project is chosen through loginSelectProgram or
			// changeProject.
			objSummary.setProjectID(-1);
			objSummary.setUserID(userTable.getId());
			objSummary.setUserName(userTable.getUsername());
			objSummary.setUserORadmin(String.valueOf(userTable.getId()));
			objSummary.setAccessLevel(Collections.singletonList(userTable.getAccessLevel().intValue()));
			objSummary.setWorkflowId(1);
			objSummary.setLang(language);
			objSummary.setManager(userTable.getManager());
			objSummary.setLoginname(userTable.getUsername());
			objSummary.setRealname(userTable.getRealname());
			// The password is kept so that checkUserPermissions can later check the stored login
			// name and password against the DAO again.
			objSummary.setPassword(password);
			// Result codes 0 and 2 reject the login unless isCloudVersion is 1. Any other value
			// lets the login proceed.
			int validateType = PageForm.checkLicenseIsAvaliable(request.getRemoteAddr(), request.getSession().getId(), objSummary.getUserName());
			
			if(validateType == 0 && StringUtilInitData.isCloudVersion != 1){
				jsonreturn.put("flag", false);
				jsonreturn.put("errorInfo", "licence失效");
			}else if(validateType == 2 && StringUtilInitData.isCloudVersion != 1){
				jsonreturn.put("flag", false);
				jsonreturn.put("errorInfo", "licence人数已满");
			}else{
				// Auto-login restores the user's stored current project, but only when that
				// project is not -1.
				if(isAutoLogin == 1 && userTable.getCurrentProjectId() != -1){
					objSummary.setProjectID(userTable.getCurrentProjectId());
				}
				// A copy of the summary is filed on the summary itself under the current project
				// id. For example, without auto-login the id is -1.
				UserSummary tmpUserInfo = objSummary.copy();
				objSummary.addUserInfo(objSummary.getProjectID(), tmpUserInfo);
				// The history key joins user id and project id. For example, user 12 in project 5
				// gives "12_5", and without a project it gives "12_-1".
				LoginHistoryDeal.addLoginHistory(userTable.getId()+"_"+objSummary.getProjectID(), request.getRemoteAddr());
				session.setAttribute("Summary", objSummary);
				StringUtilInitData.setUserSessionInfo(session.getId(), userTable.getUsername(), String.valueOf(objSummary.getProjectID()), objSummary);
				session.setAttribute("language", language);
				if(userTable!=null){
					jsonreturn.put("userId", userTable.getId());
					if(isAutoLogin == 1 && userTable.getCurrentProjectId() != -1){
						// loginSelectProgram writes its own reply, so this action returns at once.
						// Without a projectId parameter, that method falls back to the project set
						// at 128.
						loginSelectProgram(mapping, form, request, response);
						return null;
					}else{
						// info 1 tells the client that no project was entered. loginSelectProgram
						// answers with info 0.
						jsonreturn.put("info", 1);
					}
				}
				jsonreturn.put("projectId", userTable.getCurrentProjectId());
				jsonreturn.put("realName", userTable.getRealname());
			}
			
			
		}
		this.writeResponse(response, jsonreturn.toString());
		return null;
	}
	public ActionForward loginSelectProgram(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jsonreturn = new JSONObject();
		// getSession(false) does not create a session, so an anonymous caller gets flag false.
		HttpSession session = request.getSession(false);
		if (session == null) {
			jsonreturn.put("flag", false);
			this.writeResponse(response, jsonreturn.toString());
			return null;
		}
		UserSummary objSummary = (UserSummary) session.getAttribute("Summary");
		String language = request.getParameter("language");
		session.setAttribute("language", language);
		try{
			if (objSummary != null) {
				// The user row is reloaded by id so that the current project and last-visit date
				// can be saved at 211.
				UserTable userTable = userAccount.getUserById(objSummary.getUserID());
				objSummary.setLang(language);
				// The previous project id is captured before it changes, so its session-table
				// entry can be removed at 207.
				String oldProjectId = String.valueOf(objSummary.getProjectID());
				String projectId = request.getParameter("projectId");
				// An explicit projectId parameter wins. Otherwise the summary's existing project
				// is used, such as the one set by auto-login.
				if(projectId != null)
				{
					objSummary.setProjectID(Integer.parseInt(projectId));
					userTable.setCurrentProjectId(Integer.parseInt(projectId));
				}
				else
				{
					projectId = objSummary.getProjectID() + "";
				}
				
				IProjectDAO project = DAOFactory.getInstance().getProjectDAO();	
				// The role list for this user in the chosen project replaces the single access
				// level set at login.
				objSummary.setAccessLevel(loginDao.getRoleList(String.valueOf(objSummary.getUserID()), projectId));
		
				ProjectTable projectTable = project.queryProjectById(objSummary.getProjectID());
				// A missing project, or one whose enabled value is not 1, removes the summary.
				// After that, every action that needs "Summary" fails until the user logs in
				// again.
				if(projectTable == null || projectTable.getEnabled() !=1)
				{
					session.removeAttribute("Summary");
					jsonreturn.put("flag", false);
					jsonreturn.put("errorInfo", "no_project");
					this.writeResponse(response, jsonreturn.toString());
					return null;
				}				
				objSummary.setProjectName(projectTable.getName());
				objSummary.setWorkflowId(projectTable.getWorkflow());
				// The project id is taken from the stored row, so later keys and replies use the
				// database id.
				objSummary.setProjectID(projectTable.getId());
				objSummary.setProCode(projectTable.getPro_code());
				objSummary.setManager(projectTable.getManager());
				Integer attributeModule = loginDao.getAttributeModule(projectId);
				if (attributeModule != null) {
					objSummary.setAttributeModuleId(attributeModule);
				}
				Integer isReview = loginDao.getProjectIsReview(projectId);
				if (isReview != null) {
					objSummary.setIsReview(isReview);
				}
				// The session-table entry moves from the old project key to the new one, using the
				// same session id and username.
				StringUtilInitData.sessionUserInfoDestroyed(session.getId(), objSummary.getUserName(), oldProjectId);
				StringUtilInitData.setUserSessionInfo(session.getId(), objSummary.getUserName(), projectId, objSummary);
				userTable.setCurrentProjectId(projectTable.getId());
				userTable.setLastVisit(StringUtil.getNowDate());
				userAccount.updateUser(userTable);
				jsonreturn.put("projectName", projectTable.getName());
				jsonreturn.put("info", 0);
				jsonreturn.put("flag", true);
				jsonreturn.put("projectId", objSummary.getProjectID());
				jsonreturn.put("projectEnable", projectTable.getEnabled());
				jsonreturn.put("projectStatus", projectTable.getStatus().intValue());
				jsonreturn.put("projectDescription", projectTable.getDescription());
				jsonreturn.put("userId", userTable.getId());
				jsonreturn.put("realName", userTable.getRealname());
				//加入工作流对象
				WorkflowBean wfBean = new WorkflowBean();
				session.setAttribute("wfBean", wfBean);
				// Builds the workspace path. For a real path "/app/" and project 5, the result is
				// "/app/file/5/".
				String serverPath = request.getSession().getServletContext().getRealPath(File.separator); 
				
				String serverFilePath = serverPath.concat("file").concat(File.separator);
				serverFilePath = serverFilePath.concat(projectId+"").concat(File.separator);
				TCDWorkspaceHelper td = new TCDWorkspaceHelper();
				td.initWorkspaceDir(serverFilePath,serverPath);
				// The workspace helper stays in the session for later requests.
				session.setAttribute("TCDWorkspaceHelper", td);			
			}
			else{
				jsonreturn.put("flag", false);
			}
			// These lines run after both branches. With no summary, the reads below throw, and the
			// catch turns the reply into flag false.
			jsonreturn.put("onLineNum", EncodingActionServlet.list.size());
			jsonreturn.put("ModultButRole", userAccount.getModuleButRole(getUserSummary(request).getUserID(), getUserSummary(request).getProjectID()));
			jsonreturn.put("manager", objSummary.getManager());
			String AccessLevels = userAccount.getUserAllAccess(getUserSummary(request).getUserID(), getUserSummary(request).getProjectID());
			jsonreturn.put("userPermission", userAccount.getUserPermission(AccessLevels));
		}
		catch(Exception ex){
			// Fields already put before the exception stay in the reply alongside flag false.
			jsonreturn.put("flag", false);
			ex.printStackTrace();
		}
		this.writeResponse(response, jsonreturn.toString());
		return null;
	}
	/**
	 * Mirrors login but accepts only users whose access level is 7. There is no seat registration,
	 * no auto-login, and the project stays fixed at -1.
	 */
	public ActionForward adminLogin(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonreturn = new JSONObject();
		jsonreturn.put("flag", true);
	
		HttpSession session = request.getSession(true);
		if (session.getAttribute("errorInfo") != null) {
			jsonreturn.put("flag", false);
			jsonreturn.put("errorInfo", session.getAttribute("errorInfo"));
			session.removeAttribute("errorInfo");
			this.writeResponse(response, jsonreturn.toString());
			return null;
		}

		UserSummary objSummary = (UserSummary) session.getAttribute("Summary");
		String username = Ixvavex.getUTFString(request.getParameter("username"));
		String password = request.getParameter("password");
		String language = request.getParameter("language");

	
		UserTable userTable = userAccount.getUserByName(username,
				password);

		if(userTable != null && userTable.getAccessLevel() == 7){
			// The session is reset as in login, so the session-table entry and license check use
			// the new id.
			session.invalidate();
			session = request.getSession(true);
			if(objSummary == null)
				objSummary = new UserSummary();
			objSummary.setProjectID(-1);
			objSummary.setUserID(userTable.getId());
			objSummary.setUserName(userTable.getUsername());
			objSummary.setUserORadmin(String.valueOf(userTable.getId()));
			objSummary.setAccessLevel(Collections.singletonList(userTable.getAccessLevel().intValue()));
			objSummary.setManager(userTable.getManager());
			objSummary.setWorkflowId(1);
			objSummary.setLang(language);
			objSummary.setLoginname(userTable.getUsername());
			objSummary.setRealname(userTable.getRealname());
			objSummary.setPassword(password);

			// Here the submitted username is checked rather than the stored one. The same 0 and 2
			// rules as in login apply.
			int validateType = PageForm.checkLicenseIsAvaliable(request.getRemoteAddr(), request.getSession().getId(), username);
			if(validateType == 0 && StringUtilInitData.isCloudVersion != 1){
				jsonreturn.put("flag", false);
				jsonreturn.put("errorInfo", "licence失效");
			}else if(validateType == 2 && StringUtilInitData.isCloudVersion != 1){
				jsonreturn.put("flag", false);
				jsonreturn.put("errorInfo", "licence人数已满");
			}else{
				UserSummary tmpUserInfo = objSummary.copy();
				
				// The copy is filed under project -1 because this login never selects a project.
				objSummary.addUserInfo(-1, tmpUserInfo);
				
				session.setAttribute("Summary", objSummary);
				StringUtilInitData.setUserSessionInfo(session.getId(), userTable.getUsername(), "-1", objSummary);
				
				// Produces history keys such as "3_-1" for user 3.
				LoginHistoryDeal.addLoginHistory(userTable.getId()+"_-1", request.getRemoteAddr());
				jsonreturn.put("onLineNum", EncodingActionServlet.list.size());
				jsonreturn.put("dbName", DBconfig.db_name);
				jsonreturn.put("manager", userTable.getManager());
				jsonreturn.put("realName", userTable.getRealname());
			}
			
		}
		else{
			String enabled=userAccount.getUserEnabled(username,password);
			if(enabled!=null&&!enabled.equals("")){
				jsonreturn.put("enabled", enabled);
			}
			jsonreturn.put("flag", false);
			jsonreturn.put("errorInfo", "login_error");
		}
		this.writeResponse(response, jsonreturn.toString());
		return null;
	}
	/**
	 * Tears down a logged-in session: it releases the license client, cancels any running
	 * executor, abandons the workflow step, and drops the summary and its session-table entry. The
	 * session itself is not invalidated. The reply is always flag true, even when there is no
	 * session.
	 */
	public ActionForward logout(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jsonreturn = new JSONObject();
		HttpSession session = request.getSession(false);
		if(session != null){ 
			UserSummary objSummary = (UserSummary)session.getAttribute("Summary");
			if(objSummary != null){
				PageForm pageForm = new PageForm();
				pageForm.removeClient(request);
				ETCExecutor etcr = (ETCExecutor)session.getAttribute("ETCExecutor");
				if(etcr!=null) {
					etcr.cancelRun();
				}
				// The executor attribute is removed whether or not one was running.
				session.removeAttribute("ETCExecutor");
				if(objSummary != null){
					WorkflowBean wfBean = (WorkflowBean) session.getAttribute("wfBean");
					if(wfBean!=null) {
						wfBean.abandonSteppedActivity(0);
					}
				}
				session.removeAttribute("Summary");
				StringUtilInitData.sessionUserInfoDestroyed(session.getId());
				// This only clears the local variable. The container session stays valid.
				session = null;
			}
			
			
		}
		jsonreturn.put("flag", true);
		this.writeResponse(response, jsonreturn.toString());
		return null;
	}
	/**
	 * A lighter project switch than loginSelectProgram: it does not check the project's enabled
	 * value or set up a workspace. A missing session yields the reply "{}". A missing summary or a
	 * non-numeric projectId throws, and the catch reports "change project fail".
	 */
	public ActionForward changeProject(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpSession session = request.getSession(false);
		JSONObject jsonreturn = new JSONObject();
		try {
			if (session != null) {
				String projectId = request.getParameter("projectId");
				UserAccount userAccount = new UserAccount();
				UserSummary objSummary = (UserSummary) session
						.getAttribute("Summary");
	
				ProjectDAO project = new ProjectDAO();
				String oldProjectId = String.valueOf(objSummary.getProjectID());
				// The new id is set before the query below, which reads it back from the summary.
				objSummary.setProjectID(Integer.parseInt(projectId));
				objSummary.setAccessLevel(loginDao.getRoleList(String.valueOf(objSummary
						.getUserID()), projectId));
				ProjectTable projectTable = project
						.queryProjectById(objSummary.getProjectID());
				//项目名称设置
				if (projectTable != null) {
					objSummary.setProjectName(projectTable.getName());
					objSummary.setWorkflowId(projectTable.getWorkflow());
				}
				Integer attributeModule = loginDao.getAttributeModule(projectId);
				if (attributeModule != null) {
					objSummary.setAttributeModuleId(attributeModule);
				}
				Integer isReview = loginDao.getProjectIsReview(projectId);
				if (isReview != null) {
					objSummary.setIsReview(isReview);
				}
				//更新session
				session.setAttribute("Summary", objSummary);
				StringUtilInitData.sessionUserInfoDestroyed(session.getId(), objSummary.getUserName(), oldProjectId);
				StringUtilInitData.setUserSessionInfo(session.getId(), objSummary.getUserName(), projectId, objSummary);
				// The last-visit update and the data filter use the new project id set at 368.
				userAccount.updateUserLastDate(objSummary.getUserID(), objSummary.getProjectID());	
				objSummary.setUction(userAccount.getUserDataFileter(
						objSummary.getUserName(), objSummary.getProjectID()));
				jsonreturn.put("flag", true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonreturn.put("flag", false);
			jsonreturn.put("errorInfo", "change project fail");
		}
		this.writeResponse(response, jsonreturn.toString());
		return null;
	}
	/**
	 * Lists the id and name of each project linked to the session user. With no session or
	 * summary, the reply is still flag true, with empty data and total 0.
	 */
	public ActionForward queryProject(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONArray jsonreturn = new JSONArray();
		HttpSession session = request.getSession(false);
		if (session != null && session.getAttribute("Summary") != null) {
			UserSummary objSummary = (UserSummary) session
					.getAttribute("Summary");
			List listAllProjects = AppBeanFactory.getInstance().getProject()
					.queryProjectByUserId(objSummary.getUserID());
			for(int i=0;i<listAllProjects.size();i++){
				ProjectTable projectTable = (ProjectTable) listAllProjects.get(i);
				JSONObject json = new JSONObject();
				json.put("id", projectTable.getId());
				json.put("name", projectTable.getName());
				jsonreturn.add(json);
			}
		}
		JSONObject r = new JSONObject();
		r.put("flag", true);
		r.put("data", jsonreturn);
		r.put("total", jsonreturn.size());
		this.writeResponse(response, r.toString());
		return null;
	}
	/**
	 * Forwards the paging and search parameters to the project bean. Page and size are passed as
	 * raw strings, and only the search text is decoded. The bean's JSON is returned unchanged.
	 */
	public ActionForward queryProjectFromAtf(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpSession session = request.getSession(false);
		if (session == null || session.getAttribute("Summary") == null) {
			this.writeResponse(response, "{\"flag\":false}");
			return null;
		}
		UserSummary objSummary = (UserSummary) session.getAttribute("Summary");
		JSONObject params = new JSONObject();
		params.put("userId" , objSummary.getUserID());
		params.put("page" , request.getParameter("pageIndex"));
		params.put("size" , request.getParameter("pageSize"));
		params.put("search" , Ixvavex.getUTFString(request.getParameter("searchTxt")));
		JSONObject returnJson = AppBeanFactory.getInstance().getProject()
		.queryProjectFromAtf(params);	
		this.writeResponse(response, returnJson.toString());
		return null;		
	}
	/**
	 * Always replies with an empty JSON array. getSession(false) leaves the session untouched.
	 */
	public ActionForward checkAttendance(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONArray jsonreturn = new JSONArray();
		
		request.getSession(false);
		this.writeResponse(response, jsonreturn.toString());
		return null;
	}
	
	/**
	 * Logs in by user id and always redirects to /TestLab/TestLab.html. The outcome is left in the
	 * session attributes vpflag, vperrorInfo and vptype for checkLoginSource. The login is
	 * accepted for a non-level-7 user only when the session already holds that user's summary or
	 * the supplied password matches.
	 */
	public ActionForward loginFromRtix(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpSession session = request.getSession(true);

		if (session.getAttribute("errorInfo") != null) {
			session.setAttribute("vpflag",false);
			session.setAttribute("vperrorInfo", session.getAttribute("errorInfo"));
			session.setAttribute("vptype",0);
		}
		else {
			String userId = request.getParameter("userId");
			String bugId = Ixvavex.getUTFString(request.getParameter("bugId"));
			Ixvavex.getUTFString(request.getParameter("projectId"));
		
			// userId must be numeric, or Integer.parseInt throws before anything is stored.
			UserTable userTable = userAccount.getUserById(Integer.parseInt(userId));
			
			boolean logflag = true;
			UserSummary objSummary = (UserSummary) session.getAttribute("Summary");
			// 已登录的同一用户，或带上该用户的密码
			if(userTable != null && userTable.getAccessLevel() != 7 && ((objSummary != null && userTable.getId().equals(objSummary.getUserID()))
					|| userAccount.getUserByName(userTable.getUsername(), request.getParameter("password")) != null))
			{
				PageForm pageform = new PageForm();
				// A fresh summary replaces any existing one. The seat check depends only on the
				// free flag, unlike login, which also checks isCloudVersion and validateFlag.
				objSummary = new UserSummary();
				objSummary.setVersionFree((EncodingActionServlet.icheck.getType()/1) ==0);
				logflag = false;
				if(!objSummary.isVersionFree())
				{
					log.info("............not free");
					if(!pageform.addClientAfterCheckLicense(request.getRemoteAddr(), session.getId(), userTable.getUsername(), userTable.getAccessLevel().shortValue(), userTable.getCurrentProjectId()))
					{
						session.setAttribute("vpflag",false);
						session.setAttribute("vperrorInfo", "license count is full");
						session.setAttribute("vptype",0);
						logflag = true;
					}
				}
			}
			else
			{
				session.setAttribute("vpflag",false);
				session.setAttribute("vperrorInfo", "login_error");
				session.setAttribute("vptype",0);
			}
			// The outcomes map to vptype as follows. With a current project other than -1, an
			// empty bugId gives 1 and any other bugId gives 3, with the bug stored. Project -1
			// gives 2. Any rejection gives vptype 0 with vpflag false.
			if(!logflag)
			{
				objSummary.setProjectID(-1);
				objSummary.setUserID(userTable.getId());
				objSummary.setUserName(userTable.getUsername());
				objSummary.setUserORadmin(String.valueOf(userTable.getId()));
				objSummary.setAccessLevel(Collections.singletonList(userTable.getAccessLevel().intValue()));
				objSummary.setWorkflowId(1);
				objSummary.setLoginname(userTable.getUsername());
				objSummary.setRealname(userTable.getRealname());
				// Unlike login, no session-table registration or license validity check happens
				// here.
				session.setAttribute("Summary", objSummary);
				session.setAttribute("userName", userTable.getUsername());
				if(userTable != null)
				{
					if(userTable.getCurrentProjectId() != -1)
					{
						session.setAttribute("vpflag",true);
						// The summary is already in the session, so setting the project on the
						// same object is enough.
						objSummary.setProjectID(userTable.getCurrentProjectId());
						if("".equals(bugId)){
							session.setAttribute("vptype",1);
						}else{
							session.setAttribute("vptype",3);
							session.setAttribute("bugId", bugId);
						}
						
					}
					else
					{
						session.setAttribute("vpflag",true);
						session.setAttribute("vptype",2);
					}
				}
			}
		}
		response.sendRedirect("/TestLab/TestLab.html");
		return null;
	}
	/**
	 * Turns the "vp" session attributes into JSON. A missing session or vpflag makes the cast or
	 * unboxing throw, and the catch replies flag false.
	 */
	public ActionForward checkLoginSource(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonreturn = new JSONObject();
		jsonreturn.put("flag", true);
		try{
			HttpSession session = request.getSession(false);
			boolean vpflag = (Boolean)(session.getAttribute("vpflag"));

			if(!vpflag){
				jsonreturn.put("flag", false);
				jsonreturn.put("errorInfo", session.getAttribute("vperrorInfo"));
				jsonreturn.put("vptype", 0);
			}
			else{
				int vptype = (Integer)session.getAttribute("vptype");
				// For vptype 1 or 3, projectId and userId come from the summary stored by
				// loginFromRtix, and 3 also adds bugId. vptype 2 adds only itself, and other
				// values add nothing.
				if(vptype == 1 || vptype == 3){
					jsonreturn.put("vptype", vptype);	
					jsonreturn.put("projectId", getUserSummary(request).getProjectID());
					if(vptype == 3){
						jsonreturn.put("bugId", session.getAttribute("bugId"));
					}
					jsonreturn.put("userId", getUserSummary(request).getUserID());
				}
				else if(vptype == 2){
					jsonreturn.put("vptype", 2);					
				}
			}
			// userName is set only when loginFromRtix accepted the user, so it is otherwise null.
			jsonreturn.put("userName", session.getAttribute("userName"));
		}
		catch(Exception ex){
			jsonreturn.put("flag", false);			
		}
		this.writeResponse(response, jsonreturn.toString());
		return null;
	}
	
	/**
	 * Prints StringUtil.encrypt output for a fixed sample with mode 1. It runs outside the servlet
	 * container.
	 */
	public static void main(String[] args){
		System.out.println(StringUtil.encrypt("111111",1));
	}
	/**
	 * Returns the project name, user id and manager from the summary, or flag false when there is
	 * none.
	 */
	public ActionForward loadSummaryInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = getUserSummary(request);
		JSONObject jsonreturn = new JSONObject();
		if (summary == null) {
			this.writeResponse(response, "{\"flag\":false}");
			return null;
		}
		jsonreturn.put("projectName", summary.getProjectName());
		jsonreturn.put("userId", summary.getUserID());
		jsonreturn.put("manager", summary.getManager());
		this.writeResponse(response, jsonreturn.toString());
		return null;
	}
	/**
	 * Uses the same parameters and bean call as queryProjectFromAtf, so both actions return the
	 * same data.
	 */
	public ActionForward queryReportFromAtf(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpSession session = request.getSession(false);
		if (session == null || session.getAttribute("Summary") == null) {
			this.writeResponse(response, "{\"flag\":false}");
			return null;
		}
		UserSummary objSummary = (UserSummary) session.getAttribute("Summary");
		JSONObject params = new JSONObject();
		params.put("userId" , objSummary.getUserID());
		params.put("page" , request.getParameter("pageIndex"));
		params.put("size" , request.getParameter("pageSize"));
		params.put("search" , Ixvavex.getUTFString(request.getParameter("searchTxt")));
	
		JSONObject returnJson = AppBeanFactory.getInstance().getProject()
		.queryProjectFromAtf(params);	
	
		this.writeResponse(response, returnJson.toString());
		return null;		
	}

	
	/**
	 * Field initializers run in textual order during construction, so this DAO is set before any
	 * action method can use it.
	 */
	private ILoginDao loginDao = FlexDAOFactory.getInstance().getILoginDao();
	
	/**
	 * 用户登录第一次进入项目加载项目信息，id，项目名称
	 */
	public ActionForward loadFlexInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		// A null summary yields flag false and no further fields.
		UserSummary objSummary = getUserSummary(request);
		JSONObject jsonreturn = new JSONObject();
		if (objSummary != null) {
			jsonreturn.put("currentProjectId", objSummary.getProjectID());//项目id
			jsonreturn.put("userId", objSummary.getUserID());//用户id
			// Project -2 skips the project lookup entirely. Any other id, including -1, is looked
			// up.
			if(objSummary.getProjectID()!=-2){
				JSONObject json = loginDao.getProjectName(objSummary.getProjectID()+"");//项目信息
				// Project fields are added only when the DAO reports flag true for this id.
				if(json.getBoolean("flag")){
					jsonreturn.put("realName",objSummary.getRealname());//真实用户名称
					jsonreturn.put("projectName",json.getString("projectName"));//项目名称
					jsonreturn.put("project_code",json.getString("projectCode"));//项目编码
					jsonreturn.put("project_Status",json.getString("project_Status"));//项目状态
					jsonreturn.put("reviewYesOrNo",json.getString("projectReview"));//是否评审
					jsonreturn.put("case_bug",json.getString("case_bug"));
					jsonreturn.put("case_req",json.getString("case_req"));
					jsonreturn.put("upSession", request.getSession(false).getId());
				}
			}
			// accessValue receives the reply built so far, so the fields added above are its
			// input.
			jsonreturn.put("access", loginDao.accessValue(jsonreturn));//用户权限
			jsonreturn.put("flag", true);
		}else{
			jsonreturn.put("flag", false);
		}
		writeResponse(response, jsonreturn.toString());
		return null;
	}
	
	/**
	 * 检测用户权限
	 */
	public ActionForward checkUserPermissions(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		// Only loginType "1" triggers the extra group-level check.
		String loginType=request.getParameter("loginType");//登录类型，全局视图
		UserSummary objSummary = getUserSummary(request);
		if(objSummary!=null){
			// Checks the login name and password saved at login against the DAO again. A null
			// result means they no longer match, which the message attributes to a changed
			// password.
			UserTable userTable = loginDao.getUserForLogin_byPm(objSummary.getLoginname(), objSummary.getPassword());
			if(userTable==null){
				json.put("flag", false);
				json.put("errorInfo", "修改密码后，需要重新验证密码!");
				
			}else{
				json.put("flag", true);
				if(loginType!=null && loginType.equals("1")){
					boolean checkRight=loginDao.checkLoginGroupLevel(objSummary.getUserID());
					// The group-level result overwrites the earlier flag true, so a failed check
					// denies the request.
					json.put("flag", checkRight);
					if(!checkRight){
						json.put("errorInfo", "无管理视图权限!");
					}
				}
			}
		}else{
			json.put("flag", false);
			json.put("errorInfo", "用户登录信息过期，请重新登录!");
		}
		writeResponse(response, json.toString());
		return null;
	}
}
