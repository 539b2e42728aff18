/*
 * Struts action for project scope entries. Each handler packs request parameters into a
 * JSONObject, passes it to IProjectScopeService, writes the returned JSONObject as the response
 * and returns null, so Struts does no forward. Get and add take the project from the session
 * summary and fall back to the projectId parameter. Delete and update address an entry only by its
 * Id parameter.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.IProjectScopeService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * 项目范围ACTION
 * 
 */
public class ProjectScopeAction extends BaseAction {
	private IProjectScopeService iProjectScopeBiz = ServiceFactory.getInstance().getIProjectScopeService();

	/**
	 * @描述： 获取项目范围
	 */
	public ActionForward getProjectScope(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		// The session's project id is used unless it is -1 and projectId is non-empty; then the
		// parameter is parsed. For example, session 5 with projectId=9 gives 5, session -1 with
		// projectId=9 gives 9, and session -1 with no parameter sends -1. A non-numeric parameter
		// throws NumberFormatException.
		Integer projectID=this.getUserSummary(request).getProjectID();
		String proStr=request.getParameter("projectId");
		if(projectID==-1 && proStr!=null && !proStr.equals("")){
			projectID= Integer.parseInt(proStr);
		}
		params.put("projectId", projectID);
		JSONObject json = iProjectScopeBiz.getProjectScope(params);
		this.writeResponse(response, json.toString());
		return null;
	}

	/**
	 * @描述： 添加项目范围
	 */
	public ActionForward addProjectScope(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		// Same project resolution as getProjectScope.
		Integer projectID=this.getUserSummary(request).getProjectID();
		String proStr=request.getParameter("projectId");
		if(projectID==-1 && proStr!=null && !proStr.equals("")){
			projectID= Integer.parseInt(proStr);
		}
		params.put("projectId", projectID);
		// Only name and description pass through getUTFString; the flags, comment and percentage
		// are stored as the raw parameter strings.
		params.put("name",Ixvavex.getUTFString(request.getParameter("name")));
		params.put("isComplete",request.getParameter("isComplete"));
		params.put("isInclude",request.getParameter("isInclude"));
		params.put("comment",request.getParameter("comment"));
		params.put("description",Ixvavex.getUTFString(request.getParameter("description")));
		params.put("completePercent",request.getParameter("completePercent"));
		
		JSONObject json = iProjectScopeBiz.addProjectScope(params);
		this.writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * @描述： 删除项目范围
	 */
	public ActionForward delProjectScope(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		// The Id is forwarded as an unparsed string, and no project is resolved for deletion.
		params.put("Id",request.getParameter("Id"));
		
		JSONObject json =iProjectScopeBiz.delProjectScope(params);
		
		this.writeResponse(response, json.toString());
		return null;
	}
	/**
	 * @描述： 更新项目范围
	 */
	public ActionForward updateProjectScope(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject params = new JSONObject();
		params.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		// Parameter and key names here are lowercase (iscomplete, completepercent), unlike the
		// camelCase used by addProjectScope, so update requests must use these spellings.
		params.put("iscomplete", request.getParameter("iscomplete"));
		params.put("completepercent",request.getParameter("completepercent"));
		params.put("description", Ixvavex.getUTFString(request.getParameter("description")));
		params.put("Id", request.getParameter("Id"));
		
		
		JSONObject json =iProjectScopeBiz.updateProjectScope(params);
		
		this.writeResponse(response, json.toString());
		return null;
	}
	
}
