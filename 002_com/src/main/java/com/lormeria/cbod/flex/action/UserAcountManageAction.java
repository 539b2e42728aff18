/*
 * Serves user-account operations as Struts action methods that answer with JSON. Each method
 * copies some request parameters into a JSONObject and passes it to the UserAcountService taken
 * from ServiceFactory. It then writes the returned JSONObject's text to the response and returns
 * null, so Struts performs no forward.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.UserAcountService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 用户管理
 */
public class UserAcountManageAction extends BaseAction{

	/**
	 * Looked up once, when the action object is created, and every method below sends its work to
	 * this one service instance.
	 */
	private UserAcountService service = ServiceFactory.getInstance().getUserAcountServiceImpl();
	
	/**
	 * 加载所有用户 
	 */
	public ActionForward loadAlluser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnJson=new JSONObject();
		JSONObject params=new JSONObject();
		// 获取登录信息 
		params.put("manager", this.getUserSummary(request).getManager());
		// The paging values go on as raw strings, and getParameter gives null when the client
		// leaves one out, so any parsing or defaulting is up to the service.
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		// Only the free-text condition goes through Ixvavex.getUTFString; the other parameters are
		// passed on as sent.
		params.put("condition",Ixvavex.getUTFString(request.getParameter("condition")));
		params.put("type", request.getParameter("type"));
		// The service builds the whole reply, and the action adds nothing to it before writing it
		// out.
		returnJson=service.loadAlluser(params);
		this.writeResponse(response,returnJson.toString());
		// Returning null tells Struts that the response is already written, so no forward is
		// looked up.
		return null;
	}
	/**
	 * 根据用户id获取用户信息
	 */
	public ActionForward getUserDtoById(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnJson=new JSONObject();
		JSONObject params=new JSONObject();
		// The id is forwarded unchecked, so a missing parameter reaches the service as null.
		params.put("id", request.getParameter("id"));
		returnJson=service.getUserDtoById(params);
		this.writeResponse(response,returnJson.toString());
		return null;
	}
	/**
	 * 获取所有租户的id
	 */
	public ActionForward getAllTenantId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnJson=new JSONObject();
		JSONObject params=new JSONObject();
		// Only the name parameter is passed on for the tenant id lookup.
		params.put("name", request.getParameter("name"));
		returnJson=service.getAllTenantId(params);
		this.writeResponse(response,returnJson.toString());
		return null;
	}
	/**
	 * 检测resourceCode
	 */
	public ActionForward checkResourceCode(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnJson=new JSONObject();
		// Nothing from the request is passed in, so the result comes entirely from the service.
		returnJson=service.checkResourceCode();
		this.writeResponse(response,returnJson.toString());
		return null;
	}
	
	
}
