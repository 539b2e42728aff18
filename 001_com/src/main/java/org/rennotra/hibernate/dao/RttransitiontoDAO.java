/*
 * Saves and reads route transitions in the project's rttransitionto table, each row linking a
 * route's routeid to a target kind and a target id. Batch inserts go through a caller's
 * Connection. Lookups go through a Hibernate session that is closed afterwards.
 */
package org.rennotra.hibernate.dao;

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
 * Rttransitionto entities. 
 */
public class RttransitiontoDAO extends BaseDAO implements IRttransitiontoDAO {
	
	@Override
	public boolean addRttransitiontoSet(Rttransitionto[] rttransitiontos,
			int cache,Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("insert into "+setDatabase(projectId)+".rttransitionto(routeid,target,targetid) values(?,?,?)");
			for (int i = 0; i < rttransitiontos.length; i++) {
				pstmt.setInt(1, rttransitiontos[i].getRoute().getRouteid());
				pstmt.setByte(2, rttransitiontos[i].getTarget());
				pstmt.setInt(3, rttransitiontos[i].getTargetid());
				pstmt.addBatch();
				// With cache 10, the first executeBatch covers rows 0 to 10 and later ones 10 rows
				// each. The final call after the loop sends any remainder, and an empty array
				// still returns true.
				if(i!=0 && i%cache==0)
				pstmt.executeBatch();
			}
			pstmt.executeBatch();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally{
			closeSession(null, pstmt, null, null);
		}
		

	}
	
	
	public List getRttransitiontoByRouteId(Integer routeId,Integer projectId) {
		Session session = null;
		try {
			session=getSession();
			List rtn = session.
					createSQLQuery("select * from "+setDatabase(projectId)+".Rttransitionto where routeid = ?")
					.addEntity(Rttransitionto.class).setInteger(0, routeId)
					.list();
				return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
		} finally {
			if (session != null)
				session.close();
		}
		// Returned only after a HibernateException, as an immutable empty list.
		return Collections.emptyList();
		
	}
}
