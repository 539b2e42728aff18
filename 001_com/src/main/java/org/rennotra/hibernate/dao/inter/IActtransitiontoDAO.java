/*
 * Declares one batch insert of Acttransitionto rows for a project, with a cache size and the
 * caller's Connection.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;

import org.rennotra.hibernate.mapping.Acttransitionto;

public interface IActtransitiontoDAO extends IBaseDAO{
	public boolean addActtransitiontoSet(Acttransitionto[] acttransitiontos,
			int cache, Integer projectId, Connection conn);
	
}
