/*
 * Struts action handlers for the signed-in user's own account: reading it, updating it, and
 * submitting advice. Each method fills a JSONObject with values from the session user summary and,
 * for the last two, from request parameters. It passes that object to the account service and
 * writes the service's JSON reply straight to the response. Every handler returns null, so Struts
 * forwards to no view after the reply is written.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.SystemServiceFactory;
import com.lormeria.cbod.flex.service.inter.AccountService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AccountAction extends BaseAction {
	/**
	 * The service is fetched once, when the action instance is created, from the
	 * SystemServiceFactory singleton, and then shared by all three handlers.
	 */
	AccountService accountService = SystemServiceFactory.getInstance().getAccountService();

	
	public ActionForward queryUser(ActionMapping mapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();

		// Project and user ids come only from the session user summary, so a request cannot name
		// another user's account here.
		params.put("projectId",getUserSummary(request).getProjectID());
		params.put("userId",getUserSummary(request).getUserID());
		
		json = accountService.queryUser(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	public  ActionForward updateUser(ActionMapping mapping,
	        ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId",getUserSummary(request).getProjectID());
		params.put("userId",getUserSummary(request).getUserID());
		params.put("userName",getUserSummary(request).getUserName());
		// The password is passed through unchanged, while realname, email and mobile below each go
		// through Ixvavex.getUTFString first.
		params.put("password",request.getParameter("password"));
		params.put("realname",Ixvavex.getUTFString(request.getParameter("realname")));
		params.put("email",Ixvavex.getUTFString(request.getParameter("email")));
		params.put("mobile",Ixvavex.getUTFString(request.getParameter("mobile")));
		json = accountService.updateUser(params);
		writeResponse(response, json.toString());
		return null;
	
	}
	
	public ActionForward submitAdvise(ActionMapping mapping,
	        ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) throws Exception{
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// getRemoteAddr gives the address of the immediate client connection, which is the last
		// proxy when one is in front.
		params.put("host",request.getRemoteAddr());
		params.put("userName",getUserSummary(request).getUserName());
		params.put("title",Ixvavex.getUTFString(request.getParameter("title")));
		params.put("content",Ixvavex.getUTFString(request.getParameter("content")));
		
		json = accountService.submitAdvise(params);
		writeResponse(response, json.toString());
		return null;
		
	}
	
	
}
