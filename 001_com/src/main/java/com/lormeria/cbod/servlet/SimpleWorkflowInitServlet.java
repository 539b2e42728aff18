/*
 * Loads the program's configuration from the web application's real root path when the servlet is
 * initialised, and prints success or failure to standard output.
 */
package com.lormeria.cbod.servlet;

import com.lormeria.cbod.init.impl.ConfigLoad;
import com.lormeria.cbod.init.inter.IConfigLoad;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

/**
 * Servlet implementation class SimpleWorkflowInitServlet
 */

public class SimpleWorkflowInitServlet extends HttpServlet implements
		Servlet {
	static final long serialVersionUID = 1L;

	Logger log = Logger.getLogger(SimpleWorkflowInitServlet.class);
	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public SimpleWorkflowInitServlet() {
		super();
	}

	/**
	 * @throws ServletException 
	 * @see Servlet#init(ServletConfig)
	 */
	public void init(ServletConfig config) throws ServletException {
		// super.init stores the config first so the inherited config accessors work. A false
		// result from load is only printed and does not stop initialisation.
		super.init(config);
		String path = config.getServletContext().getRealPath("");
		IConfigLoad configload = new ConfigLoad();
		if (configload.load(path)) {
			System.out.println("服务器启动成功!");
		} else {
			System.out.println("服务器启动失败 !");
		}
	}
}
