/*
 * Serves the custom report screens: running and storing report queries, listing them, and saving,
 * loading and deleting report definitions. Handlers read request parameters, pass free text
 * through Ixvavex.getUTFString and convert ids with Integer.parseInt. They then call
 * ICustomReporotService and write the returned JSON through writeResponse. Report-definition
 * handlers also pass the context path from getContextPath(request, "/") to the service. When no
 * project id is sent, querySql uses -1, while loadDataList falls back to the project stored in the
 * user's session.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.ICustomReporotService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CustomReporotAction extends BaseAction {

	/**
	 * Package-private, and fetched once per action instance from the ServiceFactory singleton.
	 */
	ICustomReporotService customReportService = ServiceFactory.getInstance().getCustomReporotServiceImpl();
	
	public ActionForward querySql(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		String proId = request.getParameter("proId");
		String querySql = Ixvavex.getUTFString(request.getParameter("querySql"));
		Integer projectId = 0;
		// A missing proId becomes -1; a present but non-numeric one makes Integer.parseInt throw
		// NumberFormatException, which propagates out of the handler before anything is written.
		if(proId == null){
			projectId = -1;
		}else{
			projectId = Integer.parseInt(proId);
		}
		json = customReportService.queryDataBySql(projectId, querySql);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward saveSql(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		String dataName = Ixvavex.getUTFString(request.getParameter("dataName"));
		String dataSql = Ixvavex.getUTFString(request.getParameter("dataSql"));
		String dataDesc = Ixvavex.getUTFString(request.getParameter("dataDesc"));
		String chartType = request.getParameter("chartType");
		// chartType is passed raw, while the three text fields are run through
		// Ixvavex.getUTFString.
		json = customReportService.saveSql(dataName,dataSql,dataDesc,chartType);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward updateSql(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		String dataName = Ixvavex.getUTFString(request.getParameter("dataName"));
		String dataSql = Ixvavex.getUTFString(request.getParameter("dataSql"));
		String dataDesc = Ixvavex.getUTFString(request.getParameter("dataDesc"));
		String chartType = request.getParameter("chartType");
		String id = request.getParameter("id");
		// id must be numeric, since Integer.parseInt throws on null or text before the service is
		// reached.
		json = customReportService.updateSql(dataName,dataSql,dataDesc,chartType,Integer.parseInt(id));
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward deleteSql(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		String id = request.getParameter("id");
		json = customReportService.deleteSqlById(Integer.parseInt(id));
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward querySqlById(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		String id = request.getParameter("id");
		String typeStr = request.getParameter("type");
		// Both id and type are parsed from the request, while the project comes from the user's
		// session rather than from a parameter.
		json = customReportService.querySqlById(Integer.parseInt(id),Integer.parseInt(typeStr), this.getUserSummary(request).getProjectID());
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward getSqlList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		json = customReportService.getSqlList();
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward loadTreeList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject returnObj = new JSONObject();
		JSONArray list = new JSONArray();
		JSONObject item = new JSONObject();
		// The tree is built here rather than loaded: three fixed entries with ids 1, 2 and 3 and
		// their labels, returned under the key list.
		item.put("label", "缺陷覆盖图");
		item.put("id", 1);
		list.add(item);
		item = new JSONObject();
		item.put("label", "用户执行用例");
		item.put("id", 2);
		list.add(item);
		item = new JSONObject();
		item.put("label", "需求用例覆盖率");
		item.put("id", 3);
		list.add(item);
		returnObj.put("list", list);
		writeResponse(response, returnObj.toString());
		return null;
	}
	
	public ActionForward loadDataList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject returnObj = new JSONObject();
		String ids = request.getParameter("ids");
		String proId = request.getParameter("proId");
		Integer projectId = 0;
		if(proId == null){
			// Without proId the project falls back to the session's project, unlike querySql,
			// which uses -1.
			projectId = this.getUserSummary(request).getProjectID();
		}else{
			projectId = Integer.parseInt(proId);
		}
		// ids is parsed as a single integer, so "4" works but "4,5" throws NumberFormatException;
		// the type argument is fixed at 0 here.
		returnObj = customReportService.querySqlById(Integer.parseInt(ids),0, projectId);
		writeResponse(response, returnObj.toString());
		return null;
	}
	
	public ActionForward loadAllReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONArray jsonArr = new JSONArray();
		JSONObject json = new JSONObject();
		String path = getContextPath(request, "/");
		jsonArr = customReportService.loadAllReport(path);
		// The answer carries flag true and the service's array under arr.
		json.put("flag", true);
		json.put("arr", jsonArr);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward saveCustomReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("id",Ixvavex.getUTFString(request.getParameter("id")));
		params.put("name",Ixvavex.getUTFString(request.getParameter("name")));
		params.put("categories",Ixvavex.getUTFString(request.getParameter("categories")));
		params.put("seriesChildren",Ixvavex.getUTFString(request.getParameter("seriesChildren")));
		params.put("connectionChildren",Ixvavex.getUTFString(request.getParameter("connectionChildren")));
		params.put("queryInfoChildren",Ixvavex.getUTFString(request.getParameter("queryInfoChildren")));
		// Every string field, id included, goes through Ixvavex.getUTFString, and the context path
		// is added so createCustomXML receives everything in one object.
		params.put("path", getContextPath(request, "/"));
		json = customReportService.createCustomXML(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward loadItemReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		// loadItemReport and deleteReportById both send the same id, name and path triple, so a
		// report is addressed identically when it is loaded and when it is deleted.
		params.put("id",Ixvavex.getUTFString(request.getParameter("id")));
		params.put("name",Ixvavex.getUTFString(request.getParameter("name")));
		params.put("path", getContextPath(request, "/"));
		json = customReportService.loadItemReport(params);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward deleteReportById(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("id",Ixvavex.getUTFString(request.getParameter("id")));
		params.put("name",Ixvavex.getUTFString(request.getParameter("name")));
		params.put("path", getContextPath(request, "/"));
		json = customReportService.deleteReportById(params);
		writeResponse(response, json.toString());
		return null;
	}
}
