/*
 * Struts handlers for task codes, their units and PCB standards. Each handler builds a JSONObject
 * of parameters, calls a service from one of two fields, and writes the result's text to the
 * response, returning null so Struts forwards nowhere. Every handler takes projectId from the user
 * summary rather than from the request, so all reads and changes use the session's project. Names
 * pass through Ixvavex.getUTFString, while ids and standerdCount are sent as raw parameter
 * strings. The only reply this class builds itself is the flag object in addOrUpdatePcbStandard.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.PCBStandardManageService;
import com.lormeria.cbod.flex.service.inter.TaskCodeService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TaskCodeAction extends BaseAction {

	/**
	 * Both service fields are obtained from ServiceFactory when the action object is built and are
	 * shared by all of its handlers.
	 */
	private TaskCodeService taskCodeservice = ServiceFactory.getInstance()
			.getTaskCodeService();
	private PCBStandardManageService pcbManaSer = ServiceFactory.getInstance()
			.getPCBStandardManageService();

	public ActionForward getCodes(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, taskCodeservice.getCodes(params).toString());
		return null;
	}

	public ActionForward addCode(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("taskCodeName", Ixvavex.getUTFString(request
				.getParameter("taskCodeName")));
		params.put("taskCodeUnit", Ixvavex.getUTFString(request
				.getParameter("taskCodeUnit")));
		// standerdCount is forwarded as a raw string without getUTFString, and no number check
		// happens here.
		params.put("standerdCount", request.getParameter("standerdCount"));
		writeResponse(response, taskCodeservice.addCodes(params).toString());
		return null;
	}

	public ActionForward deleteCode(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		// Only the project and taskCodeId are sent; this handler does no isCodeUsed check of its
		// own.
		params.put("taskCodeId", request.getParameter("taskCodeId"));
		writeResponse(response, taskCodeservice.deleteCodes(params).toString());
		return null;
	}

	public ActionForward updateCode(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("taskCodeId", request.getParameter("taskCodeId"));
		params.put("taskCodeName", Ixvavex.getUTFString(request
				.getParameter("taskCodeName")));
		params.put("taskCodeUnit", Ixvavex.getUTFString(request
				.getParameter("taskCodeUnit")));
		params.put("standerdCount", request.getParameter("standerdCount"));
		writeResponse(response, taskCodeservice.updateCode(params).toString());
		return null;
	}

	public ActionForward isCodeUsed(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("taskCodeId", request.getParameter("taskCodeId"));
		writeResponse(response, taskCodeservice.isCodeUsed(params).toString());
		return null;
	}

	public ActionForward getUnits(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, taskCodeservice.getUnits(params).toString());
		return null;
	}

	public ActionForward addUnit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("unitName", Ixvavex.getUTFString(request
				.getParameter("unitName")));
		// Unlike updateUnit, no oldName is sent when a unit is added.
		writeResponse(response, taskCodeservice.addUnits(params).toString());
		return null;
	}

	public ActionForward deleteUnit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("unitId", request.getParameter("unitId"));
		writeResponse(response, taskCodeservice.deleteUnits(params).toString());
		return null;
	}

	public ActionForward updateUnit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("unitId", request.getParameter("unitId"));
		params.put("unitName", Ixvavex.getUTFString(request
				.getParameter("unitName")));
		// oldName is sent along with the new unitName, so the service receives both the previous
		// and the new name of the unit.
		params.put("oldName", Ixvavex.getUTFString(request
				.getParameter("oldName")));
		writeResponse(response, taskCodeservice.updateUnit(params).toString());
		return null;
	}

	public ActionForward getPCBAllStandards(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		// 设置projectId
		params.put("projectId", getUserSummary(request).getProjectID());
		// Reading standards goes through taskCodeservice, while saving them below uses pcbManaSer.
		writeResponse(response, taskCodeservice.getPCBAllStandards(params)
				.toString());
		return null;
	}

	public ActionForward addOrUpdatePcbStandard(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonreturn = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		// getUserSummary is called once for each value, and both values come from the same
		// request's summary.
		params.put("userId", getUserSummary(request).getUserID());
		// saveList and deleteList are passed as strings in one call, so additions, updates and
		// deletions reach the service together.
		params.put("saveList", Ixvavex.getUTFString(request
				.getParameter("saveList")));
		params.put("deleteList", Ixvavex.getUTFString(request
				.getParameter("deleteList")));
		// The boolean result is copied into flag, and the reply carries no returnInfo, so a client
		// learns only success or failure.
		if (pcbManaSer.addOrUpdatePcbStandard(params)) {
			jsonreturn.put("flag", true);
		} else {
			jsonreturn.put("flag", false);
		}
		writeResponse(response, jsonreturn.toString());
		return null;
	}

}
