/*
 * Maintains the nextstatus link table, which pairs an activityid with a status id, under the
 * setDatabase(projectId) prefix. Inserts run as a JDBC batch and deletion as one statement on the
 * caller's Connection. The lookup runs native SQL through the Hibernate session and turns the link
 * rows into the statuses they point to.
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
import org.rennotra.hibernate.dao.inter.INextStatusDAO;
import org.rennotra.hibernate.mapping.Nextstatus;

public class NextStatusDAO extends BaseDAO implements INextStatusDAO {
	public boolean addNextstatusSet(Nextstatus[] nextstatuses,int cache,Integer projectId,Connection conn){
		PreparedStatement pstmt = null;		
		try {						
			pstmt = conn.prepareStatement("insert into " +
										""+setDatabase(projectId)+".nextstatus(activityid,nextstatusid)" +
										" values(?,?)");
			
			for (int i=0; i<nextstatuses.length; i++){
				// Each element must have its activity and status set, since their ids are read
				// without a null check.
				pstmt.setInt(1,nextstatuses[i].getActivity().getActivityid());
				pstmt.setInt(2,nextstatuses[i].getStatus().getStatusid());				
				pstmt.addBatch();
				// Same batching rule as the other set inserts: first send after index cache, then
				// every cache rows, the rest after the loop; cache must be positive.
				if(i!=0&&i%cache==0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally {
			closeSession(null, pstmt, null, null);				
		}
	}
	
	@SuppressWarnings("unchecked")
	public List getNextStatusByActivityId(Integer activityId,Integer projectId) {
		Session session = null;
		try {
			session = getSession();
			List nextStatusList = session.createSQLQuery("select n.* " +
							"from "+setDatabase(projectId)+".nextstatus n " +
							 "where n.activityid = ?").addEntity(Nextstatus.class)
						.setInteger(0, activityId).list();
			// Rows come back as Nextstatus entities, but each entity's getStatus() is what gets
			// collected, so callers receive status objects in query order rather than link rows.
			List rtn = new ArrayList();
			for(Object o:nextStatusList){
				Nextstatus nextstatus = (Nextstatus)o;
				rtn.add(nextstatus.getStatus());
			}
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
			return Collections.EMPTY_LIST;
		}
	}
	
	public boolean removeNextStatusByActivityId(Integer activityId,Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;
		try {
			// Removes every link row of the activity in one statement and returns true even when
			// none existed.
			pstmt = conn.prepareStatement("delete from " +
					""+setDatabase(projectId)+".nextstatus " +
					 "where activityid = ?");
			pstmt.setInt(1, activityId);
			pstmt.executeUpdate();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally{
			closeSession(null, pstmt, null, null);
		}
		
	}
}
