/*
 * Declares a batch insert of Usergroupref rows without a projectId and a lookup of a user's groups
 * within a project.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;
import java.util.List;

import org.rennotra.hibernate.mapping.Usergroupref;

public interface IUserGroupRefDAO extends IBaseDAO {

	public boolean addUsergrouprefSet(Usergroupref[] usergrouprefs, int cache,
			Connection conn);

	public List getGroupByUserId(Integer userId, Integer projectId,
			Connection conn);

}
