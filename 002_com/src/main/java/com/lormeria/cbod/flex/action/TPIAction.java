/*
 * A single handler builds a parameter object for the TPI total query from the request and the
 * session's user summary. It then writes the service result's text straight to the response and
 * returns null, so Struts forwards nowhere.
 */
package com.lormeria.cbod.flex.action;

import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.TPIService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TPIAction extends BaseAction {

	private TPIService tpiService = ServiceFactory.getInstance()
			.getTPIService();

	public ActionForward getTPITotal(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		// 项目ID
		if (request.getParameter("projectId") != null
				&& !"".equals(request.getParameter("projectId"))) {
			params.put("projectId", request.getParameter("projectId"));
		} else {
			params.put("projectId", getUserSummary(request).getProjectID());
		}
		params.put("userName", getUserSummary(request).getLoginname());
		params.put("userId", getUserSummary(request).getUserID());
		writeResponse(response, tpiService.getTPITotalData(params).toString());
		return null;
	}
}
