/*
 * Struts action methods that log a user in, bind them to a project and log them out. Each user's
 * UserSummary is kept by StringUtilInitData under the session id plus a login name and a project
 * id. login stores the summary under a project id code, loginSelectProgram replaces that entry
 * under the chosen project, and logout removes it, so callers must pass the same name and project
 * values that were used to store it. Login failures forward to newlogin.jsp with errorInfo and
 * index attributes, while loginSelectProgram failures return JSON with flag false.
 */
package com.lormeria.cbod.flex.action;

import com.hibernate.mapping.UserTable;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ILoginDao;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 登录
 */
public class LoginAction extends BaseAction {

	/**
	 * Redirects by role and stores the summary with a project id code: -1 for access level 7
	 * (Admin.html), -2 for the management view (GroupMain.html), 0 when no project is preselected,
	 * or otherwise the user's current project.
	 */
	public ActionForward login(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		try {
			String username = Ixvavex.getUTFString(request.getParameter("userName"));//用户名
			String password = request.getParameter("password");//密码
			String autoLogin = request.getParameter("isAutoLogin");//是否自动登录
			String manageViews = request.getParameter("manageViews");//是否是管理视图
			
			//再次登录时沿用之前登录用户的信息，并清除其session信息
			String loginType = request.getParameter("loginType");
			// Any loginType value means a repeat login: the stored user's credentials replace the
			// request's and that entry is removed. This path needs an existing session and a
			// stored summary.
			if(loginType!=null){
				UserSummary oldSummary=getUserSummary(request);
				password = oldSummary.getPassword();
				username = oldSummary.getLoginname();
				HttpSession session = request.getSession(false);
				StringUtilInitData.sessionUserInfoDestroyed(session.getId(), oldSummary.getLoginname(), oldSummary.getProjectID().toString());
			}
			
			// The session is created here if it is missing, because its id keys both the licence
			// count and the stored user info.
			HttpSession session = request.getSession(true);
			
			//判断许可证登录限制数
			String eorInfo=StringUtilInitData.checkLicenseLoginCount(session.getId());
			// A non-empty message means the licence login limit has been reached, so login stops
			// before the credentials are checked.
			if(eorInfo.length()>0){
				request.setAttribute("username", username);
				request.setAttribute("errorInfo", eorInfo);
				request.setAttribute("index", 0);
				request.getRequestDispatcher("newlogin.jsp").forward(request, response);
				return null;
			}
			
			UserTable userTable = loginDao.getUserForLogin_byPm(username, password);
			if (userTable != null) {
				// An enabled value of 0 marks a user who has not been enabled, and that user is
				// sent back to the login page.
				if(userTable.getEnabled()!=0){
					UserSummary objSummary = new UserSummary();
					objSummary.setUserID(userTable.getId());//用户ID
					objSummary.setRealname(userTable.getRealname());//真实姓名
					objSummary.setLoginname(username);//登录名	
					objSummary.setPassword(password);//设置密码
					Integer projectId = 0;
					if(userTable.getAccessLevel() == 7){
											
						response.sendRedirect("Admin.html?"+username);
						projectId=-1;
					}else if(manageViews!=null){//判断是否是管理视图
						if(!loginDao.checkLoginGroupLevel(userTable.getId())){
							request.setAttribute("username", username);
							request.setAttribute("errorInfo", "无权限登录");
							request.setAttribute("index", 0);
							request.getRequestDispatcher("newlogin.jsp").forward(request, response);
							return null;
						}
						response.sendRedirect("GroupMain.html?"+username);
						projectId=-2;
					}else{
						String selectedType="1";//0没有选中的项目，1有选中的项目
						Integer isReview=loginDao.getProjectIsReview(userTable.getCurrentProjectId().toString());
						// Auto-login needs all three: the isAutoLogin parameter, a current project
						// other than -1, and a non-null review flag for that project. Otherwise
						// selectedType is "0" and projectId is 0.
						if(autoLogin!=null && userTable.getCurrentProjectId()!=-1 && isReview!=null){//自动登录
							projectId=userTable.getCurrentProjectId();
							objSummary.setWorkflowId(loginDao.getWorkflow(projectId.toString()));//获取workflow值
							objSummary.setAccessLevel(loginDao.getRoleList(objSummary.getUserID().toString(), projectId.toString()));//用户权限操作列表
							objSummary.setAttributeModuleId(loginDao.getAttributeModule(projectId.toString()));//获取属性间关系模块
							objSummary.setIsReview(isReview);
						}else{
							selectedType="0";
							projectId=0;
						}
						// The query string is selectedType;username;projectId, for example
						// ProjectCenter.html?1;u1;12 after auto-login into project 12.
						response.sendRedirect("ProjectCenter.html?"+selectedType+";"+username+";"+projectId);
					}
					objSummary.setProjectID(projectId);
					// Runs after the redirect has been sent. The entry is keyed by the stored
					// username, with projectId as a string such as "-1".
					StringUtilInitData.setUserSessionInfo(session.getId().toString(), userTable.getUsername(), projectId.toString(), objSummary);
					loginDao.updateUserLastDate(userTable);
				}else{
					request.setAttribute("username", username);
					request.setAttribute("index", "0");
					request.setAttribute("errorInfo", "用户未启用");
					request.getRequestDispatcher("newlogin.jsp").forward(request, response);
				}
			} else {
				request.setAttribute("username", username);
				request.setAttribute("index", "0");
				request.setAttribute("errorInfo", "用户名或密码错误");
				request.getRequestDispatcher("newlogin.jsp").forward(request, response);	
			}
		} catch (Exception he) {
			log.error(he.getMessage());
			he.printStackTrace();
			// Forwarding is skipped once a redirect has committed the response, because a forward
			// is not possible at that point.
			if(!response.isCommitted()){
				request.setAttribute("index", "0");
				request.setAttribute("errorInfo", "登录异常");
				request.getRequestDispatcher("newlogin.jsp").forward(request, response);
			}
		}
		return null;
	}
	
	/**
	 * 第一次登录，完成登录跳转
	 */
	public ActionForward loginSelectProgram(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject jsonreturn = new JSONObject();
		HttpSession session = request.getSession(false);
		String projType = request.getParameter("projType");//session相关
		String userType = request.getParameter("userType");//session相关
		String projectId = request.getParameter("projectId");//选择的项目id
		// userType and projType must match the login name and project id under which login stored
		// the summary. Without a session, objSummary is null.
		UserSummary objSummary = session == null ? null : StringUtilInitData.getUserSessionInfo(session.getId(), userType, projType);//重新获取用户信息
		try {
			if(objSummary == null || projectId==null){
				jsonreturn.put("flag", false);
				this.writeResponse(response, jsonreturn.toString());
			}else{
				UserTable userTable = new UserTable();
				// A non-numeric projectId throws NumberFormatException, which the catch turns into
				// flag false with login_exception.
				objSummary.setProjectID(Integer.parseInt(projectId));
				userTable.setCurrentProjectId(Integer.parseInt(projectId));
				userTable.setId(objSummary.getUserID());
				loginDao.updateUserLastloginProject_byPm(userTable);//修改用户登录的项目
				Integer workFlow = loginDao.getWorkflow(projectId);//获取workflow值
				objSummary.setWorkflowId(workFlow);
				objSummary.setAttributeModuleId(loginDao.getAttributeModule(projectId));//获取属性间关系模块
				objSummary.setAccessLevel(loginDao.getRoleList(objSummary.getUserID().toString(), projectId));
				jsonreturn.put("currentProjectId", objSummary.getProjectID());
				jsonreturn.put("userId", userTable.getId());
				jsonreturn.put("flag", true);
				// accessValue receives the JSON object after currentProjectId, userId and flag
				// have already been put into it.
				jsonreturn.put("access", loginDao.accessValue(jsonreturn));//用户权限
				// The old entry is removed and the summary is re-stored under the new project id,
				// so later lookups must use projectId instead of projType.
				StringUtilInitData.sessionUserInfoDestroyed(session.getId(), userType, projType);//清除变化的session相关
				StringUtilInitData.setUserSessionInfo(session.getId(), userType, projectId, objSummary);
				response.sendRedirect("ProjectCenter.html?"+1+";"+objSummary.getLoginname()+";"+projectId);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			jsonreturn.put("flag", false);
			jsonreturn.put("errorInfo", "login_exception");
			this.writeResponse(response, jsonreturn.toString());
		}
		return null;
	}
	
	/**
	 * 退出登录
	 */
	public ActionForward logout(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		HttpSession session = request.getSession(false);
		String userName = request.getParameter("userName");
		String projectId = request.getParameter("projectId");
		// The entry is removed only when the session, userName and projectId are all present. The
		// redirect to the login page happens in every case.
		if(session!=null && userName!=null && projectId!=null){
			StringUtilInitData.sessionUserInfoDestroyed(session.getId(), userName, projectId);
		}
		response.sendRedirect("newlogin.jsp");
		return null;
	}

}
