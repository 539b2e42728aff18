/*
 * Declares a batch insert, a lookup by id, getRoleByUserId scoped to a workflow and project, and
 * two deleteAllRole overloads, with and without a caller's Connection.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;

import org.rennotra.hibernate.mapping.Role;

public interface IRoleDAO extends IBaseDAO {

	public boolean addRoleSet(Role[] roles, int cache, Connection conn);

	public boolean deleteAllRole();

	public Role getRoleById(Integer roleId);

	public boolean deleteAllRole(Connection conn);

	public Role getRoleByUserId(Integer roleId, Integer workflowId,
			Integer projectId, Connection conn);

}
