/*
 * When any session ends, passes its id to StringUtilInitData.sessionUserInfoDestroyed; at
 * application start it records the web root's real filesystem path in the static realPath.
 */
package com.lormeria.cbod.servlet;

import com.lormeria.cbod.init.impl.StringUtilInitData;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;

public class SessionConfigListener implements HttpSessionListener, ServletContextListener{

	public static String realPath = null;
	/**
	 * Log entries go to the CheckAllowedFilter logger category.
	 */
	private static final transient Logger log = Logger
			.getLogger(CheckAllowedFilter.class);

	public void sessionCreated(HttpSessionEvent event) {
	}

	public void sessionDestroyed(HttpSessionEvent sessionEvent) {
		HttpSession session = sessionEvent.getSession();
		log.info(session.getId() + "session销毁");
		StringUtilInitData.sessionUserInfoDestroyed(session.getId().toString());
	}

	public void contextDestroyed(ServletContextEvent e) {
		System.out.println("关闭服务器，停止监听");

	}

	public void contextInitialized(ServletContextEvent e) {
		// getRealPath returns null when the container cannot map the path to a directory, so
		// readers of realPath must handle null.
		realPath = e.getServletContext().getRealPath("");
	}
}
