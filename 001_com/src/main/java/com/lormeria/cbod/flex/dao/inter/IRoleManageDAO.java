/*
 * Declares role and state creation and removal, workflow switching and workflow-usage checks keyed
 * by project and workflow ID. Most operations return int or boolean results, and the interface
 * inherits IUserInfoDAO.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;
import java.util.List;

public interface IRoleManageDAO extends IUserInfoDAO {

	public int addRole(String roleName, String description)throws SQLException;

	public int addState(String val)throws SQLException;

	public int deleteRole(int roleID)throws SQLException;

	public boolean deleteState(List<Integer>  id)throws SQLException;

	public boolean changeProjectWorkflow(Integer projectId, Integer workflowID)throws SQLException;

	public boolean isWorkflowUsedByProject(Integer projectID, Integer workflowID)throws SQLException;

}
