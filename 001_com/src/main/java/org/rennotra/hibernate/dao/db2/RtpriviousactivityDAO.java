/*
 * Records and reads the previous activities of each route in the project's schema. A JDBC batch
 * writes route-activity id pairs taken from the attached Route and activity objects. A Hibernate
 * native query reads the link rows back and turns them into their activities.
 */
package org.rennotra.hibernate.dao.db2;

import com.ixvavex.report.dao.impl.BaseDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IRtpriviousactivityDAO;
import org.rennotra.hibernate.mapping.Rtpriviousactivity;

/**
 * IRtpriviousactivityDAO Impl
 * 
 */
public class RtpriviousactivityDAO extends BaseDAO implements IRtpriviousactivityDAO {

	/**
	 * Sends the batch at each nonzero index divisible by cache and once more at the end. Every
	 * element needs a non-null route and activity, since their ids fill the two columns.
	 */
	@Override
	public boolean addRtpriviousactivitySet(Rtpriviousactivity[] priviousactivities, int cache,Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(new StringBuilder().append("insert into ").append(setDatabase(projectId))
					.append(".rtpriviousactivity(routeid,activityid) values(?,?)").toString());
			for (int i = 0; i < priviousactivities.length; i++) {
				pstmt.setInt(1, priviousactivities[i].getRoute().getRouteid());
				pstmt.setInt(2, priviousactivities[i].getActivity().getActivityid());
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
	 * Loads the link entities for the route, then returns only each one's activity, in query
	 * order. The list therefore holds activity objects, not Rtpriviousactivity rows. An empty list
	 * comes back both when the route has none and when the query fails.
	 */
	public List getPriviousActivityByRouteId(Integer routeId, Integer projectId) {
		Session session = null;
			try {
				session = getSession();
				List rtpriviousactivitys = session.createSQLQuery(
						new StringBuilder().append("select * from ").append(setDatabase(projectId))
						.append(".Rtpriviousactivity where routeid = ?").toString())
						.addEntity(Rtpriviousactivity.class)
						.setInteger(0, routeId)
						.list();
				List rtn = new ArrayList();
				for(Object o:rtpriviousactivitys){
					Rtpriviousactivity pr = (Rtpriviousactivity)o;
					rtn.add(pr.getActivity());
				}
				return rtn;
			} catch (HibernateException he) {
				he.printStackTrace();
			}
		return Collections.EMPTY_LIST;
	}
}
