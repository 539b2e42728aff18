/*
 * Struts actions that maintain task codes through IPmTaskCodeService. Each handler copies request
 * parameters into a JSONObject, calls the service and writes the returned JSON through
 * writeResponse, returning null so no forward follows. The add, update, delete and full-list
 * handlers send the service's JSONObject as is. The tenant listing wraps its result under
 * "returnInfo" beside a "flag".
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.IPmTaskCodeService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PmTaskCodeAction extends BaseAction {
	/**
	 * Obtained once from ServiceFactory when the action is built and shared by all handlers of
	 * this instance.
	 */
	private IPmTaskCodeService taskCodeService =ServiceFactory.getInstance().getIPmTaskCodeService();
	
	public ActionForward queryAllPmTaskCode(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		// Takes no request input; the service decides what "all" covers.
		JSONObject json=taskCodeService.queryAllPmTaskCode();
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward addPmTaskCode(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject params = new JSONObject();
		// code and description pass through Ixvavex.getUTFString, while sqlStatement, define_id
		// and max_length are forwarded as the raw parameter strings.
		params.put("code", Ixvavex.getUTFString(request.getParameter("code")));
		params.put("description", Ixvavex.getUTFString(request.getParameter("description")));
		params.put("sqlStatement", request.getParameter("sqlStatement"));
		params.put("define_id", request.getParameter("define_id"));
		params.put("max_length", request.getParameter("max_length"));
		JSONObject json=taskCodeService.addPmTaskCode(params);
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward updatePmTaskCode(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject params = new JSONObject();
		params.put("code", Ixvavex.getUTFString(request.getParameter("code")));
		params.put("description", Ixvavex.getUTFString(request.getParameter("description")));
		params.put("sqlStatement", request.getParameter("sqlStatement"));
		// Unlike add, update forwards id but neither define_id nor max_length.
		params.put("id", request.getParameter("id"));
		JSONObject json=taskCodeService.updatePmTaskCode(params);
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward deletePmTaskCode(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject params = new JSONObject();
		// Only the id is sent; whatever the service reports is returned unchanged.
		params.put("id", request.getParameter("id"));
		JSONObject json=taskCodeService.deletePmTaskCode(params);
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward queryAllPmTaskCodeByTenantId(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject returnJson=new JSONObject();
		returnJson.put("returnInfo",taskCodeService.queryAllPmTaskCodeByTenantId());
		// flag is set to true on every call, whatever the service returned, so clients cannot read
		// success from it.
		returnJson.put("flag",true);
		writeResponse(response, returnJson.toString());
		return null;
	}
}
