/*
 * Exposes project operations as Struts action methods that answer with JSON rather than forwarding
 * to a view. Each method copies request parameters and details of the session's `UserSummary` into
 * a `JSONObject` of parameters, hands it to the `ProjectService` obtained from `ServiceFactory`,
 * and writes the service's JSON result to the response through the inherited `writeResponse`.
 * Several methods choose the project from a `projectId` request parameter and fall back to the
 * session user's project when it is absent. List queries set a `manager` value that is 0 for the
 * user named `admin` and the session user's manager value otherwise.
 */
package com.lormeria.cbod.flex.action;

import com.hibernate.mapping.ProjectTable;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.ProjectService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectAction extends BaseAction{
	/**
	 * Fetched once when the action is constructed and shared by every method; all project work is
	 * delegated to it.
	 */
	private ProjectService projectService=ServiceFactory.getInstance().getProjectService();

	/**
	 * Returns null after writing the response, so Struts performs no forward; every other method
	 * here ends the same way.
	 */
	public ActionForward loadProject(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		
		// The project comes from the session, never from the request, unlike the update and
		// category methods below.
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("pageIndex", request.getParameter("pageIndex"));
		param.put("pageCount", request.getParameter("pageCount"));
		param.put("name", request.getParameter("name"));
		param.put("state", request.getParameter("state"));
		param.put("_enable", request.getParameter("_enable"));
		param.put("startTime", request.getParameter("startTime"));
		param.put("endTime", request.getParameter("endTime"));
		UserSummary us = getUserSummary(request);
		// Only the exact user name `admin` gets 0; any other user, including another
		// administrator, is filtered by their own manager value.
		if (us.getUserName().equals("admin")) {
			param.put("manager", 0);
		}else{
			param.put("manager", us.getManager());
		}
		json = projectService.loadProject(param);
		
		// Added to the service's result after the query, so the client receives the session user's
		// access level under `isAdmin` alongside the page data.
		json.put("isAdmin", getUserSummary(request).getAccessLevel());
		writeResponse(response, json.toString());
		return null;
	}
	
	/**
	 * Uses the same service query as `loadProject` but passes a fixed -1 as `projectId` instead of
	 * the session project, filters by `name` and `code`, and sends no `isAdmin` entry.
	 */
	public ActionForward loadProjectByCondition(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		
		JSONObject param = new JSONObject();
		param.put("projectId", -1);
		param.put("pageIndex", request.getParameter("pageIndex"));
		param.put("pageCount", request.getParameter("pageCount"));
		param.put("name", request.getParameter("name"));
		param.put("code", request.getParameter("code"));
		UserSummary us = getUserSummary(request);
		if (us.getUserName().equals("admin")) {
			param.put("manager", 0);
		}else{
			param.put("manager", us.getManager());
		}
		json = projectService.loadProject(param);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * Sends only the `manager` filter, with no paging or search fields, to the service's
	 * `loadAllProject`.
	 */
	public ActionForward loadAllProject(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		UserSummary us = getUserSummary(request);
		if (us.getUserName().equals("admin")) {
			param.put("manager", 0);
		}else{
			param.put("manager", us.getManager());
		}
		json = projectService.loadAllProject(param);
		writeResponse(response, json.toString());
		return null;
	}
	/**
	 * Every field is taken from the request as a raw string, including `projectId`; the session
	 * project is not consulted here.
	 */
	public ActionForward updateProject(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		
		param.put("projectId", request.getParameter("projectId"));
		param.put("id", request.getParameter("id"));
		param.put("projectName", request.getParameter("projectName"));
		param.put("status", request.getParameter("status"));
		param.put("enable", request.getParameter("enable"));
		param.put("description", request.getParameter("description"));
		
		
		json=projectService.updateProject(param);
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward queryUserOfProject(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		String lang = getUserSummary(request).getLang();
		
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// Prefers an explicit `projectId` parameter, so the caller can query a project other than
		// the session one.
		if (request.getParameter("projectId")!=null) {
			param.put("projectId", request.getParameter("projectId"));
		}else{
			param.put("projectId", getUserSummary(request).getProjectID());
		}
		// Fixed at 0 for every caller, unlike the list methods, which set it from the user name.
		param.put("manager", 0);
		json = projectService.queryUserOfProject(param,lang);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward loadRole(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		
		JSONObject param = new JSONObject();
		// The request value is a `String`, while the fallback is the session's project ID, so the
		// service can receive either type under `projectId`.
		param.put("projectId", (request.getParameter("projectId")!=null)?request.getParameter("projectId"):getUserSummary(request).getProjectID());
		json = projectService.loadRole(param);

		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward deleteUsers(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// Users are removed from the session's current project only, whatever project the client
		// is viewing.
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("userIds", request.getParameter("userIds"));
		
		json = projectService.delete_users_proj(param);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward isBookMail(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		// `userIds` is passed as the single raw string the client sent; any splitting into
		// separate IDs happens in the service.
		param.put("userIds", request.getParameter("userIds"));
		param.put("value", request.getParameter("value"));
		
		json = projectService.isBookMail(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward addCategory(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		
		JSONObject param = new JSONObject();
		param.put("projectId", request.getParameter("projectId"));
		param.put("parentId", request.getParameter("parentId"));
		// Only `name` is converted with `Ixvavex.getUTFString` before it reaches the service;
		// `projectId` and `parentId` pass through unchanged.
		param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		json=projectService.addCategory(param);
		
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward deleteCategory(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		
		JSONObject param = new JSONObject();
		param.put("projectId", request.getParameter("projectId"));
		param.put("id", request.getParameter("id"));
		json=projectService.deleteCategory(param);
		
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward getWorkflowProject(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		
		JSONObject param = new JSONObject();
		param.put("workflowId", request. getParameter("workflowId"));
		UserSummary us = getUserSummary(request);
		// Takes the manager value directly, with no `admin` special case, so the user named
		// `admin` is filtered like any other user here.
		param.put("manager", us.getManager());
		json=projectService.getWorkflowProject(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward addWorkflowToProject(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject json = new JSONObject();
		
		JSONObject param = new JSONObject();
		param.put("workflowId", request. getParameter("workflowId"));
		// `ids` is one raw request string naming the projects the workflow is attached to.
		param.put("ids", request.getParameter("ids"));
		json=projectService.addWorkflowToProject(param);
		writeResponse(response, json.toString());
		return null;
	}
	
	public ActionForward loadCurrentProjectInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String lang = getUserSummary(request).getLang();
		// A non-numeric `projectId` makes `Integer.parseInt` throw `NumberFormatException`, which
		// propagates out of this method; with no parameter the session project is used instead.
		if (request.getParameter("projectId")!=null) {
			Integer projectId = Integer.parseInt(request.getParameter("projectId"));
			JSONObject json = projectService.getCurrentProjectInfo(projectId, lang);
			writeResponse(response, json.toString());
		}else{
			Integer projectId = getUserSummary(request).getProjectID();
			JSONObject json = projectService.getCurrentProjectInfo(projectId, lang);
			writeResponse(response, json.toString());
		}
		return null;
	}
}
