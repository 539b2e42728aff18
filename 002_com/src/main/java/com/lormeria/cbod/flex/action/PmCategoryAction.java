/*
 * Handles insert, select, update and delete of category base data, plus lookups for risk
 * categories and currencies, and writes JSON for each. Most handlers copy request parameters
 * through Ixvavex.getUTFString into a params JSONObject, pass it to the IPmCategoryService method
 * of the same name, and write the returned JSONObject as it is. getRiskCategory instead wraps its
 * result under returnInfo. No handler reads getUserSummary. Each returns null, leaving the written
 * JSON as the full response.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.bean.PmCategoryDto;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.IPmCategoryService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PmCategoryAction extends BaseAction {
	/**
	 * This field is obtained once from the ServiceFactory singleton at construction and shared by
	 * every handler.
	 */
	IPmCategoryService csService=ServiceFactory.getInstance().getPmCategoryService();
	/**
	 * 执行Service逻辑，插入类别基础信息数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return null（结果以json写入响应）
	 * @throws Exception
	 */
	public ActionForward insertPmCategory(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject params = new JSONObject();
		// code is the only field checked for absence: a missing parameter becomes an empty string
		// instead of being passed to Ixvavex.getUTFString, while name and categoryName are always
		// passed through.
		params.put("code", request.getParameter("code")==null?"":Ixvavex.getUTFString(request.getParameter("code")));
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		params.put("categoryName", Ixvavex.getUTFString(request.getParameter("categoryName")));
		
		returnJson = csService.insertPmCategory(params);
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	/**
	 * 执行Service逻辑，选择类别基础信息数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return null（结果以json写入响应）
	 * @throws Exception
	 */
	public ActionForward selectPmCategory(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject params = new JSONObject();
			
		// Only categoryName is sent, so the selection is made by category name alone.
		params.put("categoryName", Ixvavex.getUTFString(request.getParameter("categoryName")));
		
		
		returnJson = csService.selectPmCategory(params);
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	/**
	 * 执行Service逻辑，更新类别基础信息数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return null（结果以json写入响应）
	 * @throws Exception
	 */
	public ActionForward updatePmCategory(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject params = new JSONObject();
		// code gets the same missing-to-empty handling as in insertPmCategory, and id names the
		// row to change; categoryName is not sent on update.
		params.put("code", request.getParameter("code")==null?"":Ixvavex.getUTFString(request.getParameter("code")));
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		params.put("id", Ixvavex.getUTFString(request.getParameter("id")));

		returnJson = csService.updatePmCategory(params);
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 执行Service逻辑，删除类别基础信息数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return null（结果以json写入响应）
	 * @throws Exception
	 */
	public ActionForward deletePmCategory(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject params = new JSONObject();
		// Deletion is keyed by id alone; no other parameter reaches the service.
		params.put("id", Ixvavex.getUTFString(request.getParameter("id")));

		returnJson = csService.deletePmCategory(params);
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	/**
	 * 执行Service逻辑，获取风险类别列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return null（结果以json写入响应）
	 * @throws Exception
	 */
	public ActionForward getRiskCategory(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		
		// A null DTO is passed, so no filter values reach getRiskCategory, and its result is
		// wrapped under returnInfo with no flag, unlike the other handlers here.
		PmCategoryDto pmCategoryDto = null;
		returnJson.put("returnInfo", csService.getRiskCategory(pmCategoryDto));
		this.writeResponse(response, returnJson.toString());
		return null;
	}

	/**
	 * 执行Service逻辑，获取货币列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return null（结果以json写入响应）
	 * @throws Exception
	 */
	public ActionForward getMoney (ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		JSONObject returnJson = new JSONObject();
		// getMoney takes no parameters, and this handler reads nothing from the request.
		returnJson = csService.getMoney();
		this.writeResponse(response, returnJson.toString());
		return null;
	}
	/**
	 * 执行Service逻辑，查询类别基础数据列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return null（结果以json写入响应）
	 * @throws Exception
	 */
	public ActionForward queryCategory (ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject params = new JSONObject();
		// name is the only query field, and queryCategory's result is written without a wrapper.
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		
		returnJson = csService.queryCategory(params);
		this.writeResponse(response, returnJson.toString());
		return null;
	}
}
