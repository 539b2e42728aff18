/*
 * Exposes priority and review-rule dictionary operations as Struts 1 handlers that call
 * IDataDictionaryService and write its JSON result back as the response body. Most handlers copy
 * request parameters into a fresh JSONObject and pass it to the service. Free-text and JSON
 * parameters go through Ixvavex.getUTFString first, while ids, paging values and type codes are
 * passed as raw strings. Every handler returns a null ActionForward, so Struts does no forward
 * after the body is written.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.IDataDictionaryService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DataDictionaryAction extends BaseAction{
		
	/**
	 * Obtained once per action instance from the ServiceFactory singleton and used by every
	 * handler below; it holds no per-request data.
	 */
	IDataDictionaryService dataDict = ServiceFactory.getInstance().getDataDictionaryService();
		
	/**
	 * 分页获取优先级
	 */
	public ActionForward loadPriority(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// Both paging values are forwarded as the raw strings from the request, with no parsing or
		// defaulting here.
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		json = dataDict.loadPriority(params);
		super.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 按优先级ID加载数据
	 */
	public ActionForward loadPriorityData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// The request's id parameter is stored under the key prioId, not id.
		params.put("prioId", request.getParameter("id"));
		json = dataDict.loadPriorityData(params);
		super.writeResponse(response, json.toString());
		return null;
	}
	/* 
     * 需传递优先级ID和Index
     */
	public ActionForward loadPriorityDataDetail(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("prioId", request.getParameter("id"));
		// The same id-to-prioId renaming as loadPriorityData, plus the raw index string, so both
		// must be sent to pick one entry.
		params.put("index", request.getParameter("index"));
		json = dataDict.loadPriorityDataDetail(params);
		super.writeResponse(response, json.toString());
		return null;
	}
	
	
	public ActionForward saveData(ActionMapping mapping,ActionForm form, HttpServletRequest request,
	HttpServletResponse response) throws Exception {		
		JSONObject returnObj = new JSONObject();
		JSONObject param = new JSONObject();
		// The project id comes from getUserSummary rather than from a request parameter, so the
		// client cannot choose which project is written.
		param.put("projectId", super.getUserSummary(request).getProjectID()); 
		// detail must decode to a JSON object string. JSONObject.fromObject throws on malformed
		// text, which aborts the handler before the service is called.
		param.put("prioList", JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("detail"))));
		param.put("tag",request.getParameter("tag")); 
		returnObj=dataDict.saveData(param);
		super.writeResponse(response,returnObj.toString());
		return null; 
	}
	
	
	public ActionForward deleteData(ActionMapping mapping,ActionForm form, HttpServletRequest request,
	HttpServletResponse response) throws Exception {		
		JSONObject returnObj = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("projectId", super.getUserSummary(request).getProjectID()); 
		// Unlike saveData, detail is parsed as a JSON array here, so a single object string in the
		// same format saveData takes is parsed here as an array rather than as that object.
		param.put("prioList", JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("detail"))));
		returnObj=dataDict.deleteData(param);
		super.writeResponse(response,returnObj.toString());
		return null; 
	}
	
	/**
	 * 获取评审规则列表
	 */
	public ActionForward loadRules(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Takes no request parameters; the service's result is serialized as is.
		super.writeResponse(response, dataDict.loadRules().toString());  
		return null;
	}
	
	/**
	 * 新增评审规则
	 */
	public ActionForward addRule(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		// Adding uses the same saveReviewRule service call as saving but sends no id, level or
		// roles. Only name goes through Ixvavex.getUTFString; type is passed raw.
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		params.put("type", request.getParameter("type"));
		JSONObject  resultObj = dataDict.saveReviewRule(params);
		super.writeResponse(response, resultObj.toString());  
		return null;
	}
	
	/**
	 * 保存评审规则
	 */
	public ActionForward saveReviewRule(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		// id, level and roles are passed as raw strings. roles is not parsed here, so whatever
		// list text the client sends reaches the service unchanged.
		params.put("id", request.getParameter("id"));
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		params.put("type", request.getParameter("type"));
		params.put("level", request.getParameter("level"));
		params.put("roles", request.getParameter("roles"));
		JSONObject  resultObj = dataDict.saveReviewRule(params);
		super.writeResponse(response, resultObj.toString());  
		return null;
	}	
	
	/**
	 * 删除评审规则
	 */
	public ActionForward deleteReviewRule(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		params.put("id", request.getParameter("id"));
		JSONObject  resultObj = dataDict.deleteReviewRule(params);
		super.writeResponse(response, resultObj.toString());  
		return null;
	}
	
	/**
	 * 评审规则里面的--单项选择
	 */
	public ActionForward singleChoose(ActionMapping mapping,ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {		
		JSONObject params = new JSONObject();
		JSONObject resultObj = new JSONObject();
		// detail is decoded but kept as a string, not parsed to JSON as saveData and deleteData
		// do.
		params.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		resultObj = dataDict.singleChoose(params);
		super.writeResponse(response,resultObj.toString());
		return null;
	}
	
	
	/**
	 * 评审规则里面的--修改规则名称  
	 */
	public ActionForward updateRuleName(ActionMapping mapping,ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {		
		JSONObject params = new JSONObject();
		JSONObject resultObj = new JSONObject();
		params.put("ruleName", Ixvavex.getUTFString(request.getParameter("ruleName")));
		// Only the name is decoded; ruleId is forwarded raw.
		params.put("ruleId", request.getParameter("ruleId"));
		resultObj = dataDict.updateRuleName(params);
		super.writeResponse(response,resultObj.toString());
		return null;
	}
}
