/*
 * Stores and loads Group entities through the Hibernate session from getSession(), with a JDBC
 * batch path for bulk inserts into the project-qualified `group` table. Failures are printed:
 * addGroup goes on without reporting them, while the others return false or null.
 */
package org.rennotra.hibernate.dao;

import com.ixvavex.report.dao.impl.BaseDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IGroupDAO;
import org.rennotra.hibernate.mapping.Group;

public class GroupDAO extends BaseDAO implements IGroupDAO {
	public void addGroup(Group group) {
		Session session = null;
		try {
			session = getSession();
			// The save is not flushed here, and a HibernateException is only printed, so the
			// caller gets no sign of failure.
			session.save(group);
		} catch (HibernateException he) {
			he.printStackTrace();
		}
	}
	
	public boolean addGroupSet(Group[] groups,int cache,Integer projectId,Connection conn) {
		Session session = null;
		PreparedStatement pstmt = null;
		
		try {
			session = getSession();
			// The Connection passed in is replaced by the session's own JDBC connection, so the
			// inserts run on that connection.
			conn = session.connection();
			
			pstmt = conn.prepareStatement("insert into " +
					setDatabase(projectId)+".`group`(groupid,name) values(?,?)");
			for (int i = 0; i < groups.length; i++) {
				pstmt.setInt(1, groups[i].getGroupid());
				pstmt.setString(2, groups[i].getName());
				pstmt.addBatch();
				// Same batching rule as addActivitySet: a send at each positive multiple of cache,
				// with the remainder sent at the end.
				if(i!=0&&i%cache==0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}	
	
	public Group getGroupById(Integer groupId) {
		Session session = null;
		try {
			session = getSession();
			return (Group) session.get(Group.class, groupId);
		} catch (HibernateException he) {
			he.printStackTrace();
			return null;
		}
	}
}
