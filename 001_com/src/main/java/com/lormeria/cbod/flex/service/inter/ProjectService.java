/*
 * Declares project management operations: loading and updating projects, roles, removing users,
 * categories and workflow links. Because it extends IUserInfoDAO, it also carries every method of
 * that interface, so an implementation must supply both sets.
 */
package com.lormeria.cbod.flex.service.inter;

import com.hibernate.mapping.ProjectTable;
import com.ralrivo.tc.dao.IUserInfoDAO;

import net.sf.json.JSONObject;

/**
 * 项目管理业务Service接口
 *
 *
 */
public interface ProjectService extends IUserInfoDAO {
	public JSONObject loadProject(JSONObject reqCorrect);

	public JSONObject updateProject(JSONObject reqCorrect);

	/**
	 * 角色列表信息
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject loadRole(JSONObject reqCorrect);

	/**
	 * Uses an underscore name, unlike the camelCase names elsewhere in this interface, so callers
	 * must spell it exactly.
	 */
	public JSONObject delete_users_proj(JSONObject reqCorrect);

	public JSONObject isBookMail(JSONObject reqCorrect);

	public JSONObject deleteCategory(JSONObject reqCorrect);

	public JSONObject addCategory(JSONObject reqCorrect);

	/**
	 * 查询工作流和项目之间的关联信息
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject getWorkflowProject(JSONObject reqCorrect);

	/**
	 * 针对于项目来说，添加工作流
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject addWorkflowToProject(JSONObject reqCorrect);
	
	/**
	 * 查询系统中所有项目的接口
	 * @param req
	 * @return
	 */
	public JSONObject loadAllProject(JSONObject req);}
