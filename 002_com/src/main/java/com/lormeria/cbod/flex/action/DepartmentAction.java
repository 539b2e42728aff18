/*
 * Maps department requests onto DepartmentService calls: listing, adding, updating and deleting
 * departments, assigning people to a department or removing them, and checking department codes.
 * Handlers collect request parameters into a JSONObject, or into a department object via
 * JsonToObjectUtils for add and update, call the shared pmService and write the result as JSON.
 * Add, update and delete wrap the service's return value under a flag key. Several handlers
 * replace absent parameters with empty strings before the call. queryPmResourceForDepartById
 * reuses the resource query and derives a flag from its size. Every handler returns null, so
 * Struts performs no forward.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.testcenter.util.JsonToObjectUtils;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.DepartmentService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DepartmentAction extends BaseAction {
	/**
	 * Fetched once per action instance from the ServiceFactory singleton and shared by all
	 * handlers.
	 */
	DepartmentService pmService = ServiceFactory.getInstance().getDepartmentService();  

	/**
	 * 查询所有部门信息
	 * @throws Exception 
	 */
	public ActionForward queryAllPmDepartment(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		writeResponse(response, pmService.queryAllPmDepartment().toString());
		return null;
	}
	
	/**
	 * 增加一个部门信息
	 * @throws Exception 
	 */
	public ActionForward addPmDepartment(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		// requestToDepartment builds the department from the request's parameters. Whatever the
		// service returns is stored under flag.
		returnJson.put("flag", pmService.addPmDepartment(JsonToObjectUtils.requestToDepartment(request)));
		writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 修改一个部门信息
	 * @throws Exception 
	 */
	public ActionForward updatePmDepartment(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", pmService.updatePmDepartment(JsonToObjectUtils.requestToDepartment(request)));
		writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 删除一个部门信息
	 * @throws Exception 
	 */
	public ActionForward deletePmDepartment(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The id is passed as the raw parameter and is null when absent.
		String id = request.getParameter("id");
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", pmService.deletePmDepartment(id));
		writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 查询部门关联人员信息
	 * @throws Exception 
	 */
	public ActionForward queryAllPmResourceForDepart(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		String id = request.getParameter("id");
		// Absent parameters become empty strings, so the service always receives both keys with
		// string values.
		if(id == null){
			id = "";
		}
		// Decoding happens before the null check, so if getUTFString yields null the empty string
		// is sent instead.
		String resourceName = Ixvavex.getUTFString(request.getParameter("resourceName"));
		if(resourceName == null){
			resourceName = "";
		}
		params.put("id", id);
		params.put("resourceName", resourceName);
		writeResponse(response, pmService.queryAllPmResourceForDepart(params).toString());
		return null;
	}
	
	/**
	 * 根据部门id分页查询部门关联人员
	 * @throws Exception 
	 */
	public ActionForward queryAllPmResourceForDepartId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		String id = request.getParameter("id");
		if(id == null){
			id = "";
		}
		String resourceName = Ixvavex.getUTFString(request.getParameter("resourceName"));
		if(resourceName == null){
			resourceName = "";
		}
		// parseInt throws NumberFormatException when pageIndex or pageCount is missing or
		// non-numeric, ending the request before the service call. The parsed ints are stored as
		// numbers, unlike the string paging values loadPriority sends.
		int pageIndex = Integer.parseInt(request.getParameter("pageIndex"));
		int pageCount = Integer.parseInt(request.getParameter("pageCount"));
		params.put("id", id);
		params.put("resourceName", resourceName);
		params.put("pageIndex",pageIndex);
		params.put("pageCount",pageCount);
		writeResponse(response, pmService.queryAllPmResourceForDepartId(params).toString());
		return null;
	}
	
	/**
	 * 根据id查询部门关联人员，有关联人员时flag为false
	 * @throws Exception 
	 */
	public ActionForward queryPmResourceForDepartById(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		params.put("id", request.getParameter("id"));
		// resourceName is fixed to the empty string, the same value queryAllPmResourceForDepart
		// uses when none is given.
		params.put("resourceName", "");
		JSONObject returnJson = pmService.queryAllPmResourceForDepart(params);
		// getInt requires the service result to carry a numeric size key. The flag is added to
		// that same object, so the client receives the full query result plus flag. For example,
		// size 3 gives flag false, and size 0 gives flag true.
		int size = returnJson.getInt("size");
		if(size > 0){
			returnJson.put("flag", false);
		} else {
			returnJson.put("flag", true);
		}
		writeResponse(response, returnJson.toString());
		return null;
	}
	
	/**
	 * 给部门划分人员
	 * @throws Exception 
	 */
	public ActionForward chooseResourceForDepartment(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		// list is forwarded as the raw request string, unparsed, together with the raw departId.
		params.put("list", request.getParameter("list"));
		params.put("departId", request.getParameter("departId"));
		writeResponse(response, pmService.chooseResourceForDepartment(params).toString());
		return null;
	}
	
	/**
	 * 按人员名称查询人员
	 * @throws Exception 
	 */
	public ActionForward queryAllPmResourceByDepart(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		// Only a name filter is sent; no department id is included in the params.
		String resourceName = Ixvavex.getUTFString(request.getParameter("resourceName"));
		if(resourceName == null){
			resourceName = "";
		}
		params.put("resourceName", resourceName);
		writeResponse(response, pmService.queryAllPmResourceByDepart(params).toString());
		return null;
	}
	
	/**
	 * 查询该部门关联了哪些人员
	 * @throws Exception 
	 */
	public ActionForward queryPmResourceByDepart(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		params.put("id", request.getParameter("id"));
		// This is the same service call as queryAllPmResourceForDepart but without the
		// null-to-empty defaults. A missing id or resourceName reaches the service exactly as the
		// request and Ixvavex.getUTFString return it.
		params.put("resourceName", Ixvavex.getUTFString(request.getParameter("resourceName")));
		writeResponse(response, pmService.queryAllPmResourceForDepart(params).toString());
		return null;
	}
	
	/**
	 * 从部门移除人员
	 * @throws Exception 
	 */	
	public ActionForward removeResourceForDepartment(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		// Removal sends only the list string. No department id is passed, unlike
		// chooseResourceForDepartment.
		param.put("list", request.getParameter("list"));
		writeResponse(response, pmService.removeResourceForDepartment(param).toString());
		return null;
	}
	
	/**
	 * 查询部门编码接口
	 * @throws Exception 
	 */	
	public ActionForward checkDepartCode(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		// The name is decoded and sent as returned. parentId and oldName below are defaulted to
		// empty strings when absent.
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		String parent = request.getParameter("parentId");
		if(parent==null){
			parent = "";
		}
		params.put("parentId", parent);
		// oldName is decoded before its null check, so a null result from getUTFString is also
		// replaced with the empty string.
		String oName = Ixvavex.getUTFString(request.getParameter("oldName"));
		if(oName==null){
			oName = "";
		}
		params.put("oldName", oName);
		writeResponse(response, pmService.checkDepartCode(params).toString());
		return null;
	}
}
