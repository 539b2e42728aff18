/*
 * Serves one Struts dispatch method. It reads a userId request parameter, asks the adjustment
 * budget service for all project money for that user, and writes the service's JSON result to the
 * response.
 */
package com.lormeria.cbod.flex.action;

import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.IAdjustmentBudgetService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AdjustmentBudgetAction extends BaseAction{
	
	/**
	 * Fetched once from the ServiceFactory singleton when the action is built, and used by every
	 * request this instance handles.
	 */
	private IAdjustmentBudgetService abuegetService=ServiceFactory.getInstance().getIAdjustmentBudgetService();

	public ActionForward queryAllProjectMoney(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		JSONObject returnJson = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("userId", request.getParameter("userId"));
		returnJson = abuegetService.queryAllProjectMoney(params);
		writeResponse(response, returnJson.toString());
		return null;
	}
}
