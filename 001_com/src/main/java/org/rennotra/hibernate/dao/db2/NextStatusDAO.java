/*
 * Maintains the nextstatus rows that link an activity to the statuses it may move to next, in the
 * table qualified through setDatabase. Inserts and deletes use JDBC on the caller's connection.
 * The read runs a native query through the Hibernate session and unwraps each link to its status.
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
import org.rennotra.hibernate.dao.inter.INextStatusDAO;
import org.rennotra.hibernate.mapping.Nextstatus;

public class NextStatusDAO extends BaseDAO implements INextStatusDAO{
	
	/**
	 * Each element needs an activity and a status, whose ids fill the two columns. Batches are
	 * flushed at every cache-th index after 0 and once more at the end.
	 */
	@SuppressWarnings("unused")
	public boolean addNextstatusSet(Nextstatus[] nextstatuses, int cache, Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		try{
			StringBuilder sql = new StringBuilder("insert into ").append(this.setDatabase(projectId));
			sql.append(".nextstatus").append("(activityid,nextstatusid)").append(" values(?,?)");
			pstmt=conn.prepareStatement(sql.toString());
			for(int i=0;i<nextstatuses.length;i++){
				pstmt.setInt(1,(nextstatuses[i].getActivity()).getActivityid());
				pstmt.setInt(2,nextstatuses[i].getStatus().getStatusid());
				pstmt.addBatch();
				if(i!=0&&i%cache==0)
					pstmt.executeBatch();
			}
			pstmt.executeBatch();
		}
		catch(SQLException e){
			e.printStackTrace();
			return false;
		}finally{
			closeSession(null, pstmt, null, null);
		}
		return true;
	}
	
	/**
	 * Returns the status objects rather than the Nextstatus links: each mapped row is replaced by
	 * its getStatus(), in query order.
	 */
	@SuppressWarnings("unchecked")
	public List getNextStatusByActivityId(Integer activityId,Integer projectId) {
		Session session = null;
		try{
			session = getSession();		
			StringBuilder sql1 = new StringBuilder("select n.* from ").append(this.setDatabase(projectId));
			sql1.append(".nextstatus").append(" n").append(" where n.activityid = ?");
			List nextStatusList = session.createSQLQuery(sql1.toString())
			.addEntity(Nextstatus.class)
			.setInteger(0,activityId).list();
			List rtn= new ArrayList();
			for(Object o: nextStatusList){
				Nextstatus nextstatus = (Nextstatus)o;
				rtn.add(nextstatus.getStatus());
			}
			return rtn;
		}
		catch(HibernateException he){
			he.printStackTrace();
			return Collections.emptyList();
		}
	}

	/**
	 * Deletes all links of one activity in a single statement; it still returns true when no rows
	 * match.
	 */
	public boolean removeNextStatusByActivityId(Integer activityId,Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		try{
			StringBuilder sql = new StringBuilder("delete from ").append(this.setDatabase(projectId));
			sql.append(".nextstatus").append(" where activityid = ?");
			pstmt=conn.prepareStatement(sql.toString());
			pstmt.setInt(1, activityId);
			pstmt.executeUpdate();
		}catch(SQLException e){
			e.printStackTrace();
			return false;
		}finally{
			closeSession(null, pstmt, null, null);
		}
		return true;
	}
	
}
