/*
 * Serves three data dictionary requests: a paged list, the detail rows of one entry, and a save.
 * Each is scoped to the session user's project id and answered by writing the service's JSON to
 * the response and returning null.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.service.impl.DataDictionaryServiceImpl;
import com.lormeria.cbod.flex.service.inter.IDataDictionaryService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 数据字典Action请求层
 */
public class DataDictionaryAction extends BaseAction{
	
	/**
	 * Built directly with new rather than through a factory, giving one service instance per
	 * action object.
	 */
	IDataDictionaryService dataDict = new DataDictionaryServiceImpl();
	
	/**
	 * 功能摘要: 分页加载数据字典数据
	 */
	public ActionForward loadPriority(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject json = new JSONObject();
		
		JSONObject params = new JSONObject();
		params.put("projectId", this.getUserSummary(request).getProjectID());
		// Paging values are passed on as the raw parameter strings, which are null when absent.
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		
		json = dataDict.loadPriority(params);
		this.writeResponse(response, json.toString());
		
		return null;
	}
	
	/**
	 * 功能摘要: 加载数据字典明细数据
	 */
	public ActionForward loadPriorityData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject json = new JSONObject();
		
		JSONObject params = new JSONObject();
		params.put("projectId", this.getUserSummary(request).getProjectID());
		// The request parameter id is renamed to prioId for the service.
		params.put("prioId", request.getParameter("id"));
		
		json = dataDict.loadPriorityData(params);
		this.writeResponse(response, json.toString());
		
		return null;
	}
	
	
	/**
	 * 功能摘要: 保存数据字典数据
	 */
	public ActionForward saveData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject returnObj = new JSONObject();
		JSONObject param = new JSONObject();
		
		param.put("projectId", this.getUserSummary(request).getProjectID());
		// The detail parameter must be JSON array text; malformed text makes JSONArray.fromObject
		// throw before saveData runs.
		param.put("prioList", JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("detail"))));
		
		returnObj = dataDict.saveData(param);
		
		this.writeResponse(response, returnObj.toString());
		
		return null;
	}
	
}
