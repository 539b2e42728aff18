/*
 * Declares project document operations: querying and editing deliverables, managing a tree of
 * document nodes, assigning documents, syncing and downloading. Most methods exchange JSONObject.
 * A few return DTO lists, an int or void, and downloadDocument writes to an HttpServletResponse
 * instead of returning a value.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.bean.ProjectDocumentDto;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public interface DocumentManagementService {
	public JSONObject getProjectDocumentByProjectId(JSONObject json_obj);
	public JSONObject insertProjectDoc(JSONObject json_obj);
	public JSONObject getDocByParentId(JSONObject json_obj);
	public JSONObject getDocSelfByParentId(JSONObject json_obj);
	public JSONObject deleteProductDeliverables(JSONObject json_obj);
	public JSONObject updateProductDeliverables(JSONObject json_obj);
	public JSONObject updateProductDeliverablesNoFile(JSONObject json_obj);
	public JSONObject isCurrentProjectComplete(JSONObject json_obj);
	public JSONObject editProductDeliverables(JSONObject json_obj);
	public JSONObject addNode(JSONObject json_obj);
	public JSONObject changeNodeName(JSONObject json_obj);
	public JSONObject deleteNode(JSONObject json_obj);
	public JSONObject synchroDoc2Svn(JSONObject json_obj);
	public JSONObject getTaskDocById(JSONObject json_obj);
	public JSONObject getResourceByTaskId(JSONObject json_obj);
	public JSONObject assignDoc(JSONObject json_obj);
	public JSONObject getSingleProject(JSONObject json_obj);
	public JSONObject getAllassignByDocstructId(JSONObject json_obj);
	public JSONObject clockProject(JSONObject json_obj);
	public JSONObject cancelAssign(JSONObject json_obj);
	/**
	 * Despite its name it has no parameters, while getDocUrlListByProjectId below takes the
	 * project id as a String.
	 */
	public List<ProjectDocumentDto> getMyDocByProjectId();
	public List<ProjectDocumentDto> getDocUrlListByProjectId(String projectId);
	/**
	 * Returns an int for a parent id String rather than a boolean.
	 */
	public int isNodeHasChild(String parentId);
	public JSONObject getdocStructureList();
	/**
	 * Returns void and takes the servlet response and a root path String alongside the request.
	 */
	public void downloadDocument(JSONObject json,HttpServletResponse response,String rootPath);
}
