/*
 * Struts dispatch handlers that read request parameters, call the SysEpsService held in a field,
 * and write one JSON object back through writeResponse. Each handler returns null, so Struts
 * forwards to no page. Most replies put the service result under returnInfo and set flag to true,
 * but updateParentIdById puts its result under flag and delEpsById sets only returnInfo. Names and
 * codes pass through Ixvavex.getUTFString, while ids are forwarded unchanged. The handlers share
 * only the service reference, so they can be called in any order.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.bean.SysEpsDto;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.SysEpsService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SysEpsAction extends BaseAction {

	/**
	 * Fetched once when the action object is built; every handler below uses this same service
	 * reference.
	 */
	private SysEpsService service = ServiceFactory.getInstance()
			.getSysEpsService();

	public ActionForward getEpsList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnJson = new JSONObject();
		// A null id is passed here, while getEpsListById passes the request's id to the same
		// service method.
		returnJson.put("returnInfo", service.getEpsList(null, 1));
		returnJson.put("flag", true);
		writeResponse(response, returnJson.toString());
		return null;

	}

	public ActionForward checkEpsCode(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("newCode", Ixvavex.getUTFString(request
				.getParameter("newCode")));
		params.put("oldCode", Ixvavex.getUTFString(request
				.getParameter("oldCode")));
		params.put("newName", Ixvavex.getUTFString(request
				.getParameter("newName")));
		params.put("oldName", Ixvavex.getUTFString(request
				.getParameter("oldName")));
		// Both checks run before branching, so the reply reports the code and name outcomes
		// together rather than stopping at the first false one.
		boolean checkEpsCode = service.checkEpsCode(params
				.getString("newCode"), params.getString("oldCode"), 1);
		boolean checkEpsName = service.checkEpsName(params
				.getString("newName"), params.getString("oldName"), 1);
		// Outcomes map to returnInfo as follows: both true gives 1, only the name true gives 2,
		// only the code true gives 3, and both false gives 4. For example, checkEpsCode false and
		// checkEpsName true yields 2. flag is true in all four cases, so the client must read
		// returnInfo to tell them apart.
		if (checkEpsCode && checkEpsName) {
			returnJson.put("returnInfo", 1);
			returnJson.put("flag", true);
		} else {
			if (checkEpsName && !checkEpsCode) {
				returnJson.put("returnInfo", 2);
				returnJson.put("flag", true);
			} else if (!checkEpsName && checkEpsCode) {
				returnJson.put("returnInfo", 3);
				returnJson.put("flag", true);
			} else {
				returnJson.put("returnInfo", 4);
				returnJson.put("flag", true);
			}
		}
		writeResponse(response, returnJson.toString());
		return null;

	}

	public ActionForward addEps(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnJson = new JSONObject();
		SysEpsDto params = new SysEpsDto();
		params.setName(Ixvavex.getUTFString(request.getParameter("name")));
		params.setCode(Ixvavex.getUTFString(request.getParameter("code")));
		// parentId is read without getUTFString, unlike name and code.
		params.setParentId(request.getParameter("parentId"));
		returnJson.put("returnInfo", service.addEps(params, 1));
		returnJson.put("flag", true);
		writeResponse(response, returnJson.toString());
		return null;

	}

	public ActionForward updateEps(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnJson = new JSONObject();
		SysEpsDto params = new SysEpsDto();
		params.setName(Ixvavex.getUTFString(request.getParameter("name")));
		params.setCode(Ixvavex.getUTFString(request.getParameter("code")));
		// Only name, code and id are set here; parentId is changed separately through
		// updateParentIdById.
		params.setId(request.getParameter("id"));
		returnJson.put("returnInfo", service.updateEps(params));
		returnJson.put("flag", true);
		writeResponse(response, returnJson.toString());
		return null;

	}

	public ActionForward delEpsById(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnJson = new JSONObject();
		// The service result is the only key in this reply; no flag is added.
		returnJson.put("returnInfo",
				service.delEpsById(request.getParameter("id"), 1));
		writeResponse(response, returnJson.toString());
		return null;

	}

	public ActionForward getAllSysUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnJson = new JSONObject();
		UserSummary userSummary = getUserSummary(request);// the tenant user administration gives the users it adds
		// A login name of exactly admin sends 0 to the service; any other user sends the value
		// from getManager().
		returnJson.put("returnInfo", service.getAllSysUser(userSummary.getLoginname().equals("admin") ? 0 : userSummary.getManager()));
		returnJson.put("flag", true);
		writeResponse(response, returnJson.toString());
		return null;

	}

	public ActionForward updateParentIdById(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnJson = new JSONObject();
		// The service result itself becomes flag, so this reply has no returnInfo key.
		returnJson.put(
				"flag",
				service.updateParentIdById(request.getParameter("id"),
						request.getParameter("parentId")));
		writeResponse(response, returnJson.toString());
		return null;

	}
	
	public ActionForward getEpsListById(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnJson = new JSONObject();
		returnJson.put("returnInfo", service.getEpsList(request.getParameter("id"), 1));
		returnJson.put("flag", true);
		writeResponse(response, returnJson.toString());
		return null;

	}
	
	public ActionForward getTenantRole(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnJson = new JSONObject();
		// The service is always called with the fixed string "1", so request parameters do not
		// affect the result.
		returnJson.put("returnInfo", service.getTenantRole("1"));
		returnJson.put("flag", true);
		writeResponse(response, returnJson.toString());
		return null;

	}

}
