/*
 * Declares one batch insert of Rtpriviousactivity rows for a project, with a cache size and the
 * caller's Connection.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;

import org.rennotra.hibernate.mapping.Rtpriviousactivity;

public interface IRtpriviousactivityDAO extends IBaseDAO{
	
	public boolean addRtpriviousactivitySet(Rtpriviousactivity[] rtpriviousactivitys,
			int cache, Integer projectId, Connection conn);
	
}
