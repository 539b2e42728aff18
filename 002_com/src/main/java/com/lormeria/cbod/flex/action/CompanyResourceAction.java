/*
 * Serves company and department resource statistics as JSON through Struts actions. Each handler
 * copies request parameters into a JSONObject and splits a comma-separated id parameter into a
 * list. It then calls CompanyResourceService, with CompanyManageService supplying company names
 * for one handler. The resulting DTOs are serialized with the JsonConfig from
 * JsonToObjectUtils.proDate, and an object holding returnInfo and flag=true is written through
 * writeResponse. Both services are fetched from the ServiceFactory singleton when the action
 * instance is created and are shared by all its calls.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.testcenter.util.JsonToObjectUtils;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.CompanyResDto;
import com.lormeria.cbod.bean.DepartResDto;
import com.lormeria.cbod.bean.PmCompanyDto;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.CompanyManageService;
import com.lormeria.cbod.flex.service.inter.CompanyResourceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CompanyResourceAction extends BaseAction {
	
	//公司资源统计Service
	private CompanyResourceService service = ServiceFactory.getInstance().getCompanyResourceService();
	
	//公司管理Service
	private CompanyManageService companyService = ServiceFactory.getInstance().getCompanyManageService();
	/**
	 * 得到所有部门信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getAllDepartment(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The service result goes into returnInfo directly, with no DTO serialization step, and
		// flag is set true unconditionally.
		JSONObject returnJson = new JSONObject();
		returnJson.put("returnInfo", service.getAllDepartment());
		returnJson.put("flag", true);
		writeResponse(response,returnJson.toString());
        // Returning null tells Struts that no forward follows, because the response body has
        // already been written.
        return null;
	}
	
	/**
	 * 得到部门资源信息列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getDepartResList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("departIdList", request.getParameter("departIdList"));
		params.put("type", request.getParameter("type"));
		params.put("date", request.getParameter("date"));
		List<String> list = new ArrayList<String>();
		// Splitting on commas turns "3,7,12" into the list ["3","7","12"]; an empty parameter
		// yields a single empty-string id, and String.split drops trailing empty entries.
		String[] idlist = params.getString("departIdList").split(",");
		for(String id : idlist){
			list.add(id);
		}
		// One JsonConfig is reused for every DTO, so all entries in the array are serialized with
		// identical settings.
		JsonConfig proDate = JsonToObjectUtils.proDate();
		// params still carries type and date as raw strings next to the id list, and both are
		// handed to the service together.
		List<DepartResDto> departResList = service.getDepartResList(list,params);
		JSONArray arr = new JSONArray();
		for (DepartResDto departResDto : departResList) {
			JSONObject object = JSONObject.fromObject(departResDto, proDate);
			arr.add(object);
		}
		returnJson.put("returnInfo", arr);
		returnJson.put("flag", true);
		writeResponse(response,returnJson.toString());
        return null;
	}
	
	public ActionForward getCompanyRes(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("today", request.getParameter("date"));
		params.put("companyIdList", request.getParameter("idList"));
		params.put("status", request.getParameter("status"));
		List<String> list = new ArrayList<String>();
		String[] idlist = params.getString("companyIdList").split(",");
		for(String id : idlist){
			list.add(id);
		}
		// The date parameter is stored under the key today and parsed by StringUtil.parse; status
		// is read back with getInt, which turns a string such as "2" into 2.
		List<CompanyResDto> companyRes = service.getCompanyRes(StringUtil.parse(params.getString("today")),list,params.getInt("status"));
		JsonConfig proDate = JsonToObjectUtils.proDate();
		JSONArray arr = new JSONArray();
		for (CompanyResDto companyResDto : companyRes) {
			JSONObject object = JSONObject.fromObject(companyResDto, proDate);
			arr.add(object);
		}
		returnJson.put("returnInfo", arr);
		returnJson.put("flag", true);
		writeResponse(response,returnJson.toString());
        return null;
	}
	
	public ActionForward getCompanyResList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("today", request.getParameter("date"));
		params.put("companyIdList", request.getParameter("idList"));
		params.put("status", request.getParameter("status"));
		params.put("companyMap", request.getParameter("status"));
		
		List<String> list = new ArrayList<String>();
		String[] idlist = params.getString("companyIdList").split(",");
		for(String id : idlist){
			list.add(id);
		}
		// Maps each company id to its name from the full company list; if two companies share an
		// id, the later one wins because HashMap.put replaces the earlier entry.
		Map<String,String> map = new HashMap<String,String>();
		List<PmCompanyDto> companyList = companyService.getCompanyList();
		for (PmCompanyDto companyDto : companyList) {
			map.put(companyDto.getId(),companyDto.getName());
		}
		// Unlike getCompanyRes, this call also receives the id-to-name map alongside the parsed
		// date, id list and status.
		List<CompanyResDto> companyResList = service.getCompanyResList(StringUtil.parse(params.getString("today")),list,params.getInt("status"),map);
		JSONArray arr = new JSONArray();
		JsonConfig proDate = JsonToObjectUtils.proDate();
		for (CompanyResDto companyResDto : companyResList) {
			JSONObject object = JSONObject.fromObject(companyResDto, proDate);
			arr.add(object);
		}
		returnJson.put("returnInfo", arr);
		returnJson.put("flag", true);
		writeResponse(response,returnJson.toString());
		return null;
	}
	
	public ActionForward exportCompanyResExcel(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("today", request.getParameter("date"));
		params.put("status", request.getParameter("status"));
		// comStr must be a JSON array of objects, each carrying id and name, since both keys are
		// read with getString below.
		JSONArray comArr = JSONArray.fromObject(request.getParameter("comStr"));
		String[] idlist = request.getParameter("idList").toString().split(",");
		List<String> list = new ArrayList<String>();
		for(String id : idlist){
			list.add(id);
		}
		Map<String,String> map = new HashMap<String,String>();
		// Here the id-to-name map is built from the client's comStr instead of
		// CompanyManageService, so it holds only the companies listed there.
		for(int i=0;i<comArr.size();i++){
			map.put(comArr.getJSONObject(i).getString("id"), comArr.getJSONObject(i).getString("name"));
		}
		// Whatever the export call returns is placed into returnInfo as is, with no per-item
		// JsonConfig conversion.
		returnJson.put("returnInfo",service.exportCompanyResExcel(StringUtil.parse(params.getString("today")),list,params.getInt("status"),map));
		returnJson.put("flag", true);
		writeResponse(response,returnJson.toString());
		return null;
	}
	
}
