/*
 * Declares a single batch insert of Group rows per project on a caller-supplied Connection.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;

import org.rennotra.hibernate.mapping.Group;

public interface IGroupDAO extends IBaseDAO{
	
	public boolean addGroupSet(Group[] groups, int cache, Integer projectId,
			Connection conn);

	
}
