/*
 * Exposes mail settings over Struts: it reads and updates the mail server details, sends a test
 * mail for the session user's project and user, and loads or updates timing values for automatic
 * runs. Each handler calls EmailManageService from ServiceFactory, writes its JSON result to the
 * response, and returns null.
 */
package com.lormeria.cbod.flex.action;

import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.EmailManageService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EmailManageAction extends BaseAction {

	/**
	 * One service instance per action object, shared by all its handlers.
	 */
	EmailManageService emailService = ServiceFactory.getInstance().getEmailManageService();
	
	/**
	 * 更新邮件服务器详细信息
	 */
	public ActionForward updateEmail(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		// All seven settings, the password included, are stored as the raw parameter strings, with
		// no checks here.
		params.put("type", request.getParameter("type"));
		params.put("host", request.getParameter("host"));
		params.put("name", request.getParameter("name"));
		params.put("password", request.getParameter("password"));
		params.put("auth", request.getParameter("auth"));
		params.put("port", request.getParameter("port"));
		params.put("url", request.getParameter("url"));

		json = emailService.update(params);
		this.writeResponse(response, json.toString());
		
		return null;
	}
	
	/**
	 * 查找邮件服务器详细信息
	 */
	public ActionForward queryMial(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		
		// The query is sent an empty params object, so nothing from the request narrows it.
		json = emailService.query(params);
		this.writeResponse(response, json.toString());
		
		return null;
	}
	
	public ActionForward sendMailTest(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject json = new JSONObject();
		
		// Project and user ids both come from the session summary, read through two separate
		// getUserSummary calls.
		json = emailService.sendMailTest(this.getUserSummary(request).getProjectID(),this.getUserSummary(request).getUserID());
		this.writeResponse(response, json.toString());
		
		return null;
	}
	
	public ActionForward loadAutoRunConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Uses no request input at all.
		JSONObject json = emailService.loadAutoRunConfig();
		this.writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward updateAutoCfg(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		
		// The four timing values are forwarded as strings under the same names as the request
		// parameters.
		params.put("mr_time", request.getParameter("mr_time"));
		params.put("ar_time", request.getParameter("ar_time"));
		params.put("interface_time", request.getParameter("interface_time"));
		params.put("reserve_time", request.getParameter("reserve_time"));
		
		JSONObject json = emailService.updateAutoCfg(params);
		this.writeResponse(response, json.toString());
		return null;
	}
}
