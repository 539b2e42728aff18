/*
 * Struts action with three handlers that copy selected request parameters into a JSONObject, pass
 * it to the task code group service, and write the service's JSON reply as the response body. No
 * state is shared between calls beyond the service reference.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.IPmTaskCodeGroupService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PmTaskCodeGroupAction extends BaseAction {
	/**
	 * The service is fetched from ServiceFactory once, when the action instance is created, and
	 * reused by every handler.
	 */
	private IPmTaskCodeGroupService taskCodeGroupService = ServiceFactory.getInstance().getIPmTaskCodeGroupService();
	public ActionForward addPmTaskCodeGroup(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject params = new JSONObject();
		// Only name goes through Ixvavex.getUTFString; max_length is passed on as the raw
		// parameter string, with no parsing here.
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		params.put("max_length", request.getParameter("max_length"));
		JSONObject json=taskCodeGroupService.addPmTaskCodeGroup(params);
		writeResponse(response, json.toString());
		// Returning null tells Struts not to forward anywhere, since the response body has already
		// been written.
		return null;
	}
	public ActionForward updatePmTaskCodeGroup(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject params = new JSONObject();
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		// Update sends the same fields as add, plus id to pick the group to change.
		params.put("id", request.getParameter("id"));
		params.put("max_length", request.getParameter("max_length"));
		JSONObject json=taskCodeGroupService.updatePmTaskCodeGroup(params);
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward deletePmTaskCodeGroup(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject params = new JSONObject();
		// Delete sends only id; no other parameter is read.
		params.put("id", request.getParameter("id"));
		JSONObject json=taskCodeGroupService.deletePmTaskCodeGroup(params);
		writeResponse(response, json.toString());
		return null;
	}
}
