/*
 * Declares one batch insert of Rttransitionto rows for a project, with a cache size and the
 * caller's Connection.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;

import org.rennotra.hibernate.mapping.Rttransitionto;

public interface IRttransitiontoDAO extends IBaseDAO{

	public boolean addRttransitiontoSet(Rttransitionto[] rttransitiontos,
			int cache, Integer projectId, Connection conn);

}
