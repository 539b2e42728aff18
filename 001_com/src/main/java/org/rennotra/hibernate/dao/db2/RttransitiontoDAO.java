/*
 * Writes and reads route transition targets in the project's schema. Each row ties a route id to a
 * target kind, bound as a byte, and a target id. Inserts go through a JDBC batch on the caller's
 * connection, and reads go through a Hibernate native query mapped to Rttransitionto.
 */
package org.rennotra.hibernate.dao.db2;

import com.ixvavex.report.dao.impl.BaseDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IRttransitiontoDAO;
import org.rennotra.hibernate.mapping.Rttransitionto;

/**
 * IRttransitiontoDAO Impl
 * 
 */
public class RttransitiontoDAO extends BaseDAO implements IRttransitiontoDAO {
	
	/**
	 * Follows the shared batching rule: a send at every nonzero index divisible by cache, then one
	 * for the remainder. routeid is read from the attached route, so every element must have one.
	 */
	@Override
	public boolean addRttransitiontoSet(Rttransitionto[] rttransitiontos, int cache,Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(new StringBuilder().append("insert into ").append(setDatabase(projectId))
					.append(".rttransitionto(routeid,target,targetid) values(?,?,?)").toString());
			for (int i = 0; i < rttransitiontos.length; i++) {
				pstmt.setInt(1, rttransitiontos[i].getRoute().getRouteid());
				pstmt.setByte(2, rttransitiontos[i].getTarget());
				pstmt.setInt(3, rttransitiontos[i].getTargetid());
				pstmt.addBatch();
				if (i != 0 && i % cache == 0)
					pstmt.executeBatch();
			}
			pstmt.executeBatch();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			super.closeSession(null, pstmt, null, null);
		}
		return false;
	}
	
	/**
	 * Returns the mapped transition rows for the route, binding the first placeholder at
	 * Hibernate's index 0. The shared empty list replaces the result when Hibernate fails.
	 */
	public List getRttransitiontoByRouteId( Integer routeId,Integer projectId) {
		Session session = null;
			try {
				session = getSession();
				List rtn = session.createSQLQuery(
						new StringBuilder().append("select * from ")
						.append(setDatabase(projectId))
						.append(".Rttransitionto where routeid = ?").toString())
						.addEntity(Rttransitionto.class)
						.setInteger(0, routeId)
						.list();	
				return rtn;
			} catch (HibernateException he) {
				he.printStackTrace();
			}
		return Collections.EMPTY_LIST;
	}
}
