/*
 * Lets a request through to the filter chain or redirects it to the login page, based on whether a
 * session exists, the request URI and a per-user lookup. Without a session, only the login page
 * and the licence URIs pass. With a session, several groups of URI prefixes pass directly, three
 * of them only when StringUtilInitData.checkSessionDestroyed returns true for the session id. Any
 * other URI needs userType and projType parameters for which StringUtilInitData.getUserSessionInfo
 * returns a UserSummary. Each request is logged with the client address on entry and exit, with
 * its elapsed milliseconds.
 */
package com.lormeria.cbod.servlet;

import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class CheckAllowedFilter implements Filter {

	private static final transient Logger log = Logger
			.getLogger(CheckAllowedFilter.class);

	public CheckAllowedFilter() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		long l1;
		log.info(httpRequest.getRemoteAddr()
				+ ":"
				+ "============================请求开始==============================="
				+ "");
		log.info(httpRequest.getRemoteAddr() + "时间:" + StringUtil.getNow1() + "");
		l1 = System.currentTimeMillis();
		try {
			// Passing false means no session is created here, so a null session sends the request
			// down the restricted branch below instead of starting a new one.
			HttpSession session = httpRequest.getSession(false);
			String url = httpRequest.getScheme() + "://"
					+ httpRequest.getServerName() + ":"
					+ httpRequest.getServerPort() + httpRequest.getContextPath();
			if (session != null) {
				// The || chain short-circuits left to right, and each checkSessionDestroyed call
				// is made only when its URI test matched, so that lookup runs only for
				// ProjectCenter.html, GroupMain.html and Admin.html requests.
				if (isLoginHtmlSubmit(httpRequest)
						|| (isLoginSubmit(httpRequest) && StringUtilInitData
								.checkSessionDestroyed(session.getId()))
						|| isLoginJsp(httpRequest)
						|| (isLoginGroupSubmit(httpRequest) && StringUtilInitData
								.checkSessionDestroyed(session.getId()))
						|| (isAdminLoginSubmit(httpRequest) && StringUtilInitData
								.checkSessionDestroyed(session.getId()))
						|| otherSystemCall(httpRequest)
						|| licenceHtmlCheck(httpRequest)
						|| otherHtml(httpRequest)) {
					log.info(httpRequest.getRemoteAddr() + "地址:"
							+ httpRequest.getRequestURI() + "");
					chain.doFilter(httpRequest, httpResponse);
				} else {
					UserSummary usrObject = null;
					String userName = httpRequest.getParameter("userType");
					String projectId = httpRequest.getParameter("projType");

					if (userName != null && projectId != null) {
						log.info(httpRequest.getRemoteAddr() + "用户:" + userName
								+ "");
						log.info(httpRequest.getRemoteAddr() + "方法:"
								+ httpRequest.getServletPath() + "  "
								+ httpRequest.getParameter("oper") + "");
						// The lookup is keyed by session id plus both parameters; a null result
						// means no match and leads to the login redirect, and a missing parameter
						// skips the lookup and redirects in the else branch.
						usrObject = StringUtilInitData.getUserSessionInfo(
								session.getId(), userName, projectId);
						if (usrObject == null) {

							httpResponse.sendRedirect(url + "/newlogin.jsp");
						} else {
							chain.doFilter(httpRequest, httpResponse);
						}
					} else {
						log.info(httpRequest.getRemoteAddr() + "地址:"
								+ httpRequest.getRequestURI() + "");
						httpResponse.sendRedirect(url + "/newlogin.jsp");
					}
				}
			} else {
				// Without a session only isLoginJsp and licenceHtmlCheck URIs pass; the other
				// allow-lists above apply only once a session exists.
				log.info(httpRequest.getRemoteAddr() + "地址:"
						+ httpRequest.getRequestURI() + "");
				// 登录请求放过去
				if (isLoginJsp(httpRequest) || licenceHtmlCheck(httpRequest)) {
					chain.doFilter(httpRequest, httpResponse);
				} else {
					httpResponse.sendRedirect(url + "/newlogin.jsp");
				}

			}
		} catch (Exception e) {
			// Any failure from the checks, the lookup or the downstream chain is logged and
			// rethrown wrapped in a ServletException; the finally block still logs the timing.
			log.error(e.getMessage(), e.getCause());
			throw new ServletException(e);
		} finally {
			// Elapsed milliseconds since l1, logged whether the request passed, was redirected or
			// failed.
			log.info(httpRequest.getRemoteAddr() + "用时:"
					+ (System.currentTimeMillis() - l1));
			log.info(httpRequest.getRemoteAddr()
					+ "============================请求结束==============================="
					+ "");
		}
	}

	/**
	 * Determine if the action is requesting the login page
	 */
	private boolean isLoginJsp(HttpServletRequest hReq) {
		String submitPage = hReq.getContextPath() + "/newlogin.jsp";
		String rquestedURI = hReq.getRequestURI();
		return rquestedURI.startsWith(submitPage);
	}

	/**
	 * Determine if the action is submitting the login page
	 */
	private boolean isLoginSubmit(HttpServletRequest hReq) {
		String submitPage = hReq.getContextPath() + "/ProjectCenter.html";
		String rquestedURI = hReq.getRequestURI();
		return rquestedURI.startsWith(submitPage);
	}

	/**
	 * Determine if the action is submitting the login page
	 */
	private boolean isLoginGroupSubmit(HttpServletRequest hReq) {
		String submitPage = hReq.getContextPath() + "/GroupMain.html";
		String rquestedURI = hReq.getRequestURI();
		return rquestedURI.startsWith(submitPage);
	}

	/**
	 * Determine if the action is submitting the login page
	 */
	private boolean isAdminLoginSubmit(HttpServletRequest hReq) {
		String submitPage = hReq.getContextPath() + "/Admin.html";
		String rquestedURI = hReq.getRequestURI();
		return rquestedURI.startsWith(submitPage);
	}

	/**
	 * Determine if the action is submitting the login page
	 */
	private boolean isLoginHtmlSubmit(HttpServletRequest hReq) {
		String submitPage = hReq.getContextPath() + "/login.do";
		String rquestedURI = hReq.getRequestURI();
		return rquestedURI.startsWith(submitPage);
	}

	/**
	 * Matches the two Gantt-related prefixes; these pass for any request that has a session, with
	 * no user lookup.
	 */
	private boolean otherSystemCall(HttpServletRequest hReq) {
		String remoteGanttAction = hReq.getContextPath() + "/remoteGantt.do";
		String remoteGanttHtml = hReq.getContextPath() + "/ProcessGantt.html";
		String rquestedURI = hReq.getRequestURI();
		if (rquestedURI.startsWith(remoteGanttAction)
				|| rquestedURI.startsWith(remoteGanttHtml)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Matches four prefixes; together with the login page, these are the only URIs let through
	 * when no session exists.
	 */
	private boolean licenceHtmlCheck(HttpServletRequest hReq) {
		String remoteGantt = hReq.getContextPath() + "/ALMLicenseFlex.html";
		String remoteHttp = hReq.getContextPath() + "/licence.do";
		String indexHtml = hReq.getContextPath() + "/index.html";
		String indexJsp = hReq.getContextPath() + "/test.jsp";
		String rquestedURI = hReq.getRequestURI();
		if (rquestedURI.startsWith(remoteGantt)
				|| rquestedURI.startsWith(remoteHttp)
				|| rquestedURI.startsWith(indexHtml) || rquestedURI.startsWith(indexJsp)) {
			return true;
		} else {
			return false;
		}

	}
	
	/**
	 * Matches four more page prefixes that, like otherSystemCall, pass whenever a session exists.
	 */
	private boolean otherHtml(HttpServletRequest hReq) {
		String uatviewHtml = hReq.getContextPath() + "/uatrview.html";
		String lineHtml = hReq.getContextPath() + "/line.html";
		String planversion = hReq.getContextPath() + "/planversion.html";
		String ckeditorJsp = hReq.getContextPath() + "/ckeditor.jsp";
		String rquestedURI = hReq.getRequestURI();
		if (rquestedURI.startsWith(uatviewHtml)
				|| rquestedURI.startsWith(lineHtml)
				|| rquestedURI.startsWith(planversion) 
				|| rquestedURI.startsWith(ckeditorJsp)) {
			return true;
		} else {
			return false;
		}
		
	}

	@Override
	public void init(FilterConfig arg0) throws ServletException {
	}

	@Override
	public void destroy() {

	}
}
