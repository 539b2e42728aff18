/*
 * Writes and reads transition rows that link an activity, by its activityid, to a target kind
 * stored as a byte and a target id. Inserts go as a JDBC batch on the caller's Connection under
 * the setDatabase(projectId) prefix. Reads run native SQL on the Hibernate session and map the
 * rows back to Acttransitionto entities.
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
import org.rennotra.hibernate.dao.inter.IActtransitiontoDAO;
import org.rennotra.hibernate.mapping.Acttransitionto;

public class ActtransitiontoDAO extends BaseDAO implements IActtransitiontoDAO {

	public boolean addActtransitiontoSet(Acttransitionto[] acttransitiontos,
			int cache,Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;		
		try {
			String sql = "insert into " +
					""+setDatabase(projectId)+".acttransitionto(activityid,target," +
					"targetid) values(?,?,?)";
			pstmt = conn.prepareStatement(sql);
			
			for (int i=0; i<acttransitiontos.length; i++){
				pstmt.setInt(1,acttransitiontos[i].getActivity().getActivityid());
				pstmt.setByte(2,acttransitiontos[i].getTarget());
				pstmt.setInt(3,acttransitiontos[i].getTargetid());
				pstmt.addBatch();
				// Same batching as ActivityDAO.addActivitySet: first send after index cache, then
				// every cache rows, the rest after the loop; cache must be positive.
				if(i!=0&&i%cache==0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			return true;
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public List getTransitiontoByActivityId(Integer activityId,Integer projectId) {
		Session session = null;
		try {
			session = getSession();
			// The single positional parameter is bound at index 0, and addEntity maps each row
			// onto Acttransitionto; a HibernateException yields an empty list.
			List rtn = session.createSQLQuery("select * from " +
					""+setDatabase(projectId)+".Acttransitionto where activityid = ?")
					.addEntity(Acttransitionto.class)
					.setInteger(0,activityId).list();
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
			return Collections.EMPTY_LIST;
		}
	}
	
}
