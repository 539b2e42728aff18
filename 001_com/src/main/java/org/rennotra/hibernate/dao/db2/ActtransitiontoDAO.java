/*
 * Stores and reads activity transition rows in the acttransitionto table, qualified through
 * setDatabase. Inserts go through JDBC batches on the caller's connection, using each transition's
 * activity id, target and target id. Reads run a native SQL query through the Hibernate session
 * and map the rows onto Acttransitionto entities.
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
import org.rennotra.hibernate.dao.inter.IActtransitiontoDAO;
import org.rennotra.hibernate.mapping.Acttransitionto;

public class ActtransitiontoDAO extends BaseDAO implements IActtransitiontoDAO{
	
	/**
	 * Each element needs a non-null activity, or a NullPointerException escapes. Batches are
	 * flushed at every cache-th index after 0, as in the other set inserts, and the final
	 * executeBatch sends the remainder.
	 */
	@SuppressWarnings("unused")
	public boolean addActtransitiontoSet(Acttransitionto[] acttransitiontos, int cache,Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;
		try{
			StringBuilder sql = new StringBuilder("insert into ").append(this.setDatabase(projectId));
			sql.append(".acttransitionto").append("(activityid,target,targetid)").append(" values(?,?,?)");
			pstmt=conn.prepareStatement(sql.toString());
			for(int i=0;i<acttransitiontos.length;i++){
				pstmt.setInt(1,(acttransitiontos[i].getActivity()).getActivityid());
				pstmt.setByte(2,acttransitiontos[i].getTarget());
				pstmt.setInt(3,acttransitiontos[i].getTargetid());
				pstmt.addBatch();
				if(i!=0&&i%cache==0)
				pstmt.executeBatch();
			}
			pstmt.executeBatch();
		}
		catch(HibernateException he){
			he.printStackTrace();
			return false;
		}catch(SQLException e){
			e.printStackTrace();
			return false;
		}finally{
			try {
				if(pstmt!=null)
				pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Runs a native query mapped onto Acttransitionto by addEntity; the single ? is bound at index
	 * 0, Hibernate's zero-based positional index.
	 */
	public List getTransitiontoByActivityId(Integer activityId,Integer projectId) {
		Session session = null;
		try{
			session = getSession();
			StringBuilder sql1 = new StringBuilder("select * from ").append(this.setDatabase(projectId));
			sql1.append(".Acttransitionto").append(" where activityid = ?");
			List rtn = session.createSQLQuery(sql1.toString())
			.addEntity(Acttransitionto.class)
			.setInteger(0,activityId).list();
			return rtn;
		}
		catch(HibernateException he){
			he.printStackTrace();
			return Collections.<Acttransitionto>emptyList();
		}
	}
}
