/*
 * Records which activities precede a route. Batch inserts pair a route's routeid with an
 * activity's activityid in the project's rtpriviousactivity table, and a lookup returns the
 * preceding activities of one route. Inserts use the caller's Connection, while the lookup opens
 * its own Hibernate session and closes it afterwards.
 */
package org.rennotra.hibernate.dao;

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
 * Rtpriviousactivity entities. 
 */
public class RtpriviousactivityDAO extends BaseDAO implements IRtpriviousactivityDAO {
	
	@Override
	public boolean addRtpriviousactivitySet(Rtpriviousactivity[] priviousactivities,
			int cache,Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("insert into "+setDatabase(projectId)+".rtpriviousactivity(routeid,activityid) values(?,?)");
			for (int i = 0; i < priviousactivities.length; i++) {
				// Both stored ids come from the associated Route and Activity objects, so those
				// must already carry their database ids.
				pstmt.setInt(1, priviousactivities[i].getRoute().getRouteid());
				
				pstmt.setInt(2, priviousactivities[i].getActivity().getActivityid());
				
				pstmt.addBatch();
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


	public List getPriviousActivityByRouteId(Integer routeId,Integer projectId) {
		Session session =null;
		try {
			session=getSession();
			List rtpriviousactivitys = session.
				createSQLQuery("select * from "+setDatabase(projectId)+".Rtpriviousactivity where routeid = ?")
				.addEntity(Rtpriviousactivity.class).setInteger(0, routeId)
				.list();
				// The result holds the Activity of each matched row, not the link rows themselves,
				// in query order.
				List rtn =new ArrayList();
				for (Object o:rtpriviousactivitys) {
					Rtpriviousactivity pr = (Rtpriviousactivity)o;
					rtn.add(pr.getActivity());
				}
				return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
		} finally {
			// The session is closed on every path, including after rtn has been returned.
			if (session != null) {
				session.close();
			}
		}
		return Collections.emptyList();
		
	}
}
