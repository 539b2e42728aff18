/*
 * Stores and loads Group entities through the Hibernate session from BaseDAO, and offers a JDBC
 * batch insert into the project's schema for adding many groups at once.
 */
package org.rennotra.hibernate.dao.db2;

import com.ixvavex.report.dao.impl.BaseDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IGroupDAO;
import org.rennotra.hibernate.mapping.Group;

public class GroupDAO extends BaseDAO implements IGroupDAO {
	
	/**
	 * Saves without flushing, so the insert may wait for a later flush. A HibernateException is
	 * printed and swallowed.
	 */
	public void addGroup(Group group){
		Session session = null;
		try{
			session = getSession();
			session.save(group);
		}
		catch(HibernateException he){
			he.printStackTrace();
		}
	}
	
	@SuppressWarnings("unused")
	public boolean addGroupSet(Group[] groups, int cache, Integer projectId, Connection conn) {
		Session session = null;
		PreparedStatement pstmt = null;
		try{
			session = getSession();
			// The conn argument is replaced by the session's connection, so the value passed in is
			// never used.
			conn = session.connection();
			StringBuilder sql = new StringBuilder("insert into ").append(this.setDatabase(projectId));
			sql.append(".`group`").append("(groupid,name)").append(" values(?,?)");
			pstmt = conn.prepareStatement(sql.toString());
			for(int i=0;i<groups.length;i++){
				pstmt.setInt(1, groups[i].getGroupid());
				pstmt.setString(2,groups[i].getName());
				pstmt.addBatch();
				// Uses the same chunking as ActivityDAO.addActivitySet, so cache must be positive.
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
	
	public Group getGroupById(Integer groupId) {
		Session session = null;
		try{
			session = getSession();
			return (Group) session.get(Group.class, groupId);
		}
		catch(HibernateException he){
			he.printStackTrace();
			return null;
		}
	}
	
}
