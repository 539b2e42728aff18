/*
 * Exposes listing, adding, deleting and editing of contracts as Struts actions that answer in
 * JSON. Each handler copies the relevant request parameters into a JSONObject and hands it to the
 * IContractService obtained from ServiceFactory. It then writes the service's returned JSONObject
 * to the response unchanged, so the content of the answer is decided by the service. Handlers
 * return null because the body is already written.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.IContractService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ContractAction extends BaseAction {
	/**
	 * Obtained once per action instance from the ServiceFactory singleton and shared by all four
	 * handlers.
	 */
	private IContractService iContractBiz = ServiceFactory.getInstance().getIContractService();
	/**
	 * 通过项目ID，查询得到项目下面的所有合同
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getContractsByProjectId(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject param = new JSONObject();
		param.put("projectId",request.getParameter("projectId"));
		// projectId is passed on as the raw request string, with no conversion in this handler.
		JSONObject json = iContractBiz.getContractsByProjectId(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 添加合同
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addContract(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		// The creator's id comes from the session's user summary, not from the request.
		params.put("userId",getUserSummary(request).getUserID());
		// The free-text fields name, status and url go through Ixvavex.getUTFString, while number
		// and projectId are passed raw.
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		params.put("status", Ixvavex.getUTFString(request.getParameter("status")));
		params.put("url", Ixvavex.getUTFString(request.getParameter("url")));
		params.put("number", request.getParameter("number"));
		params.put("projectId", request.getParameter("projectId"));
		JSONObject json = iContractBiz.addContract(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 删除合同
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteContract(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		// Both the request parameter and the JSON key are spelled Id with a capital I, so the
		// client must send it under that exact name.
		params.put("Id", request.getParameter("Id"));
		JSONObject json = iContractBiz.deleteContract(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 编辑合同
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward editContract(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception{
		JSONObject params = new JSONObject();
		// Only name and status are sent for change here; the contract is identified by Id.
		params.put("Id", request.getParameter("Id"));
		params.put("name",Ixvavex.getUTFString(request.getParameter("name")));
		params.put("status", Ixvavex.getUTFString(request.getParameter("status")));
		JSONObject json = iContractBiz.editContract(params);
		writeResponse(response, json.toString());
		return null;
	}
}
