/*
 * Gates each request that passes through it on whether the HTTP session holds a user summary.
 * doFilter classifies the request URI with context-relative prefix checks. It then passes the
 * request down the chain, answers with a JSON object telling the client to go to login, or
 * forwards a logout request to the login action. Checking the session through getSessionUser also
 * refreshes the user's last access time. It may also switch the summary's current project from the
 * projectId parameter, so the check changes session state as well as reading it.
 */
package com.lormeria.cbod.servlet;

import com.ixvavex.manualtest.form.PageForm;
import com.ixvavex.manualtest.util.UserSummary;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class CheckSessionFilter implements Filter {
    
	private static final transient Logger log = Logger.getLogger(CheckSessionFilter.class);
	
    private FilterConfig config = null;
    /**
     * Outcome codes chosen by doFilter and dispatched in its switch; the values only need to be
     * distinct from one another.
     */
    private static final  int GO_TO_ORIGINAL_PAGE = 0;
    private static final  int GO_TO_LOGIN_PAGE = 1;
    private static final  int GO_TO_FORBIDDEN_PAGE = 2;
    private static final  int GO_TO_LOGOUT_PAGE = 4;

		public void doFilter(ServletRequest request,ServletResponse response,FilterChain chain) throws IOException, ServletException {
			HttpServletRequest httpRequest = (HttpServletRequest) request;    
			HttpServletResponse httpResponse = (HttpServletResponse) response; 
			try{
				// Every branch below assigns this again, so the default only matters if a branch
				// is added that does not set it.
				int nextActionToPerform = GO_TO_LOGIN_PAGE;  //default behaviour
				//non-login case then only check session
				if(isLoginSubmit(httpRequest) || !validateSession(httpRequest, httpResponse)) {
					// Reached for login submits and for any request without a valid session.
					// Because of short-circuiting, validateSession is not called for login
					// submits, so their access time is not refreshed. Login and licence submits
					// and the remote Gantt call go straight down the chain and skip the no-session
					// cleanup below.
					if(isLoginSubmit(httpRequest) || otherSystemCall(httpRequest)) {
						chain.doFilter(httpRequest, httpResponse);
						return;
					} else if(isLoginPage(httpRequest) || isForbiddenPage(httpRequest) || isFileManage(httpRequest)) {
						// Login pages, the status and report pages, and the file management
						// actions are served even without a session.
						nextActionToPerform = GO_TO_ORIGINAL_PAGE;
					} else {
						// Any other request without a session gets the JSON gotoLogin body, sent
						// with the default status, rather than an HTTP redirect.
						nextActionToPerform = GO_TO_LOGIN_PAGE;
					}
					//when session is null, need to remove the client
					HttpSession session = httpRequest.getSession(false); 
					// removeClient runs only when the request has no session at all; a session
					// that exists but has no "Summary" attribute skips it.
					if(session==null){
						PageForm form = new PageForm();
						form.removeClient(httpRequest);
					}
					
				} else if(isLogoutSubmit(httpRequest)) {
					// A logged-in request to the logout URI is forwarded, not redirected, to the
					// login action with oper=logout.
					nextActionToPerform = GO_TO_LOGOUT_PAGE;
				} else if(isChangeProject(httpRequest)) {
					nextActionToPerform = GO_TO_ORIGINAL_PAGE;
	            } else {
	            	nextActionToPerform = GO_TO_ORIGINAL_PAGE;
	            }
				
				
				switch(nextActionToPerform){
					case  GO_TO_ORIGINAL_PAGE:
						chain.doFilter(httpRequest, httpResponse);
						break;
					case  GO_TO_LOGIN_PAGE:
						if(log.isDebugEnabled()) {
							log.debug("User accessing " + httpRequest.getRequestURL() + ". Redirected to login page");
						}
						// The client receives a JSON object with flag false and errorInfo
						// "gotoLogin".
						JSONObject json = new JSONObject();
						json.put("flag", false);
						json.put("errorInfo", "gotoLogin");
						writeResponse(httpResponse, json.toString());
						break;
					case  GO_TO_FORBIDDEN_PAGE:
						log.isInfoEnabled();
						httpResponse.sendError(403);
						break;
					case  GO_TO_LOGOUT_PAGE:
						if(log.isDebugEnabled()){
							log.debug("User has requested to logout.");
						}
						httpRequest.getRequestDispatcher("/login.do?oper=logout").forward(httpRequest,httpResponse);
						break;
					default:
						break;
				} 
			}catch(Exception e){
				// Any failure is logged and rethrown wrapped in ServletException. This includes
				// exceptions from later filters or the target, and a NumberFormatException from a
				// malformed projectId parameter in getSessionUser.
				log.error("Error occurs in AAFilter"+e.getMessage());
				throw new ServletException(e);
			}
		}

		/**
		 * Valid means getSessionUser found a summary, and that summary's last access time is then
		 * set to now; the response argument is not used.
		 */
		public boolean validateSession(HttpServletRequest req,HttpServletResponse res) throws Exception {
		    boolean validSession = false;
		    UserSummary objSummary = getSessionUser(req);
		    if(objSummary != null) {
		    	objSummary.setLastAccessTime(new Timestamp(System.currentTimeMillis())); // update last use timestamp
		    	validSession = true;
		    }
		    return validSession;
		}
		
		// 获取用户信息
		public static UserSummary getSessionUser(HttpServletRequest request) {
		    // Returns null when the request is null, there is no session, or the session lacks a
		    // "Summary" attribute; otherwise it returns the summary, possibly pointed at another
		    // project.
		    UserSummary usrObject = null;
		    if(request == null) {
		        return usrObject;
		    }
			HttpSession session = request.getSession(false);
		    if (session != null) {
		    	usrObject = (UserSummary) session.getAttribute("Summary");
		        if(usrObject == null) {
		            return null;
		        }
		        // Traces: projectId=undefined sets project ID -1; projectId=-1 with no project
		        // info for -1 sets -1 and returns; projectId=7 with no info for 7 returns the
		        // summary unchanged; projectId=7 with info calls getUserInfoByProjectId(7).
		        // Without the parameter the summary is left as it is.
		        String projectIdStr = request.getParameter("projectId");
		        if(projectIdStr != null) {
		        	if ("undefined".equals(projectIdStr)) {
		        		usrObject.setProjectID(-1);
		        	} else {
		        		// A non-numeric value throws NumberFormatException here, which propagates
		        		// to the caller.
		        		Integer projectId = Integer.parseInt(projectIdStr);
			        	if (!usrObject.isProjectInfoExist(projectId)) { 	
			        		if (projectId == -1) {
			        			usrObject.setProjectID(-1);
			        		}
			        		// 排除异常：项目不存在
			        		return usrObject;
			        	}
			        	// 根据项目获取 用户 信息 
			        	usrObject.getUserInfoByProjectId(projectId);
		        	}
			    }
		    }
		    return usrObject;
		}
		
		/**
		 * Removes only the "userBean" attribute and does not invalidate the session.
		 */
		public void logout(HttpServletRequest req) {
		    HttpSession session = req.getSession(false); 
	        if(session != null){
	        	session.removeAttribute("userBean"); 
	        }
		}
		
		/**
		 * Each URI test in this class is a prefix match against the context path plus a fixed
		 * path, so /ctx/status.jspx also matches; getRequestURI excludes the query string.
		 */
		private boolean isForbiddenPage(HttpServletRequest hReq){
			String forbiddenPage = hReq.getContextPath()+"/status.jsp";
			String reportPage = hReq.getContextPath()+"/report/index.jsp";
			String rquestedURI = hReq.getRequestURI();
			if(rquestedURI.startsWith(forbiddenPage) || rquestedURI.startsWith(reportPage))
				return true;
			return false;
		}
		
		private boolean isFileManage(HttpServletRequest hReq){
			String tcDri = hReq.getContextPath()+"/tcDir.do";
			String tcCate = hReq.getContextPath()+"/tcCate.do";
			String tcDoc = hReq.getContextPath()+"/tcDoc.do";
			String rquestedURI = hReq.getRequestURI();
			if(rquestedURI.startsWith(tcDri) || rquestedURI.startsWith(tcCate) || rquestedURI.startsWith(tcDoc))
				return true;
			return false;
		}
		
		private boolean isLoginSubmit(HttpServletRequest hReq){
			String submitPage = hReq.getContextPath()+"/login.do";
			String licence = hReq.getContextPath()+"/licence.do";
			String rquestedURI = hReq.getRequestURI();
			if(rquestedURI.startsWith(submitPage) || rquestedURI.startsWith(licence))
				return true;
			return false;
		}
		
	    /**
	     * The character encoding is set before getWriter is called, because the writer's charset
	     * is fixed once it is obtained.
	     */
	    protected void writeResponse(HttpServletResponse response, String data) throws IOException {
	        response.setCharacterEncoding("UTF-8");
	        response.setContentType("application/json");
	        response.getWriter().print(data);
	    }
		
		/**
		 * Returns an https origin built from the server name when that name ends with a configured
		 * domain suffix, and an empty string otherwise; it logs the request URL and resulting
		 * target at debug level.
		 */
		private String getPrefix(HttpServletRequest request) {
			String url = request.getRequestURL().toString();
			String uri = request.getRequestURI();
			String prefix = "";
			String serverName = request.getServerName();
			if(serverName.endsWith("intranet.example")) {
				prefix = "https://" + serverName; 
			} else {
				prefix = "";
			}
			log.debug("requestURL="+url+", redirect to ="+ prefix + uri);
			return prefix;
		}
		
		// calls from the Gantt chart of the other system (referer ProcessGantt.swf) need no session
		private boolean otherSystemCall(HttpServletRequest hReq) {
			// Both conditions are required: a referer header containing ProcessGantt.swf and a URI
			// under the remoteGantt action. The header name is compared exactly with lowercase
			// "referer".
			String remoteGanttAction = hReq.getContextPath() + "/remoteGantt.do";
			Enumeration it = hReq.getHeaderNames();
			String name = "";
			while (it.hasMoreElements()) {
				name = (String) it.nextElement();
				if ("referer".equals(name)) {
					if ((hReq.getHeader(name).contains("ProcessGantt.swf")) && hReq.getRequestURI().startsWith(remoteGanttAction)) {
						return true;
					}
				}

			}
			return false;
		}

		private boolean isLoginPage(HttpServletRequest hReq){
			String loginPage = hReq.getContextPath()+"/welcome/login.jsp";
			String rquestedURI = hReq.getRequestURI();
			if(rquestedURI.startsWith(loginPage))
				return true;
			// 获取新消息的跳转页 
			loginPage = hReq.getContextPath()+"/loginFromMsg.jsp";
			return rquestedURI.startsWith(loginPage);
		}
		
		private boolean isLogoutSubmit(HttpServletRequest hReq){
			String logoutPage = hReq.getContextPath()+"/logout.do";
			String rquestedURI = hReq.getRequestURI();
			return rquestedURI.startsWith(logoutPage);
		}
		
		private boolean isChangeProject(HttpServletRequest hReq){
			String changeDivisionPage = hReq.getContextPath()+"/currentProject.do";
			String rquestedURI = hReq.getRequestURI();
			return rquestedURI.startsWith(changeDivisionPage);
		}
		
		public void init(FilterConfig config) throws ServletException {
			this.config = config;
		}

		public void destroy() {
			
		}

}
