/*
 * Lets a request through only if its existing session holds a "Summary" attribute, and otherwise
 * redirects to newlogin.jsp; requests for which otherSystemCall is true skip that check. For
 * logged-in users it also prints a trace line to standard output with the time, login and real
 * name, servlet path and the name parameter. Any exception is logged and rethrown as a
 * ServletException.
 */
package com.lormeria.cbod.servlet;

import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;

import java.io.IOException;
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

import org.apache.log4j.Logger;

public class CheckSessionFilter implements Filter {

	private static final transient Logger log = Logger
			.getLogger(CheckSessionFilter.class);
	private FilterConfig config = null;

	public CheckSessionFilter() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		try {
			String url = httpRequest.getScheme() + "://"
					+ httpRequest.getServerName() + ":"
					+ httpRequest.getServerPort() + httpRequest.getContextPath();
			UserSummary usrObject = null;
			// getSession(false) never creates a session, so anonymous requests see null here and
			// are redirected unless otherSystemCall admits them.
			HttpSession session = httpRequest.getSession(false);

			if (session != null) {
				usrObject = (UserSummary) session.getAttribute("Summary");
				if (usrObject != null) {
					System.out.println(StringUtil.getNow1() + ": "
							+ usrObject.getLoginname() + "【"
							+ usrObject.getRealname() + "】 正在操作: "
							+ httpRequest.getServletPath() + "---"
							+ httpRequest.getParameter("name"));
				}
			}
			if (otherSystemCall(httpRequest)) {
				chain.doFilter(request, response);
			} else {
				// The attribute is read again here because the earlier read happens only when a
				// session exists.
				if (session == null || session.getAttribute("Summary") == null) {

					httpResponse.sendRedirect(url + "/newlogin.jsp");
					System.out.println("....AMF..........session is out ...");
				} else {
					chain.doFilter(request, response);
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage()); // 打印错误信息
			log.error("Error occurs in AAFilter" + e.getMessage());
			throw new ServletException(e);
		}
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
		this.config = config;
	}

	@Override
	public void destroy() {

	}
}
