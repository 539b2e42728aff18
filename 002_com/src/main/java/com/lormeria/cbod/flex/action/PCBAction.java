/*
 * Serves bug-backlog statistics for the current project as JSON. Each handler puts the project ID
 * from getUserSummary into a JSONObject, adds any request-specific fields, calls the PCBService
 * method of the same name, and writes that result's toString() directly, with no flag/returnInfo
 * wrapper. Every handler returns null, so Struts performs no forward.
 */
package com.lormeria.cbod.flex.action;

import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.PCBService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @description  积压BUGAction层
 *
 */
public class PCBAction extends BaseAction {

	/**
	 * This field is obtained once from the ServiceFactory singleton when the action is constructed
	 * and is shared by all handlers.
	 */
	private PCBService pcbService = ServiceFactory.getInstance().getPcbService();
	
	/**
	 * @description 获取所有bug数量和积压的bug数量
	 */
	public ActionForward getPCBBase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		JSONObject json = new JSONObject();
		json.put("projectId",this.getUserSummary(request).getProjectID());
		this.writeResponse(response, pcbService.getPCBBase(json).toString());
		return null;
	}
	
	/**
	 * @description 获取积压的BUG数量
	 */
	public ActionForward getBugLeaveOver(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		JSONObject json = new JSONObject();
		json.put("projectId",this.getUserSummary(request).getProjectID());
		// This is the only handler that also sends the user ID, which it takes from the user
		// summary rather than from a request parameter.
		json.put("userId",this.getUserSummary(request).getUserID());
		this.writeResponse(response, pcbService.getBugLeaveOver(json).toString());
		return null;
	}
	
	/**
	 * @description 获取不同用户持有的积压的BUG数量
	 */
	public ActionForward getBugDistribution(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		JSONObject json = new JSONObject();
		json.put("projectId",this.getUserSummary(request).getProjectID());
		this.writeResponse(response, pcbService.getBugDistribution(json).toString());
		return null;
	}
	
	/**
	 * @description 获取不同积压时间的BUG数量
	 */
	public ActionForward getBugResidenceTime(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		JSONObject json = new JSONObject();
		json.put("projectId",this.getUserSummary(request).getProjectID());
		// dateStart and dateEnd are passed as the raw request strings, not through
		// Ixvavex.getUTFString, so the service receives them exactly as submitted.
		json.put("dateStart",request.getParameter("dateStart"));
		json.put("dateEnd",request.getParameter("dateEnd"));
		this.writeResponse(response, pcbService.getBugResidenceTime(json).toString());
		return null;
	}
	
	/**
	 * @description 按积压天数获取bug的列表
	 */
	public ActionForward getBugListTime(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		JSONObject json = new JSONObject();
		json.put("projectId",this.getUserSummary(request).getProjectID());
		// days arrives as a string, and turning it into a number is left to the service.
		json.put("days",request.getParameter("days"));
		this.writeResponse(response, pcbService.getBugListTime(json).toString());
		return null;
	}
}
