/*
 * Links users to groups through the usergroupref table. Single links are saved and flushed in
 * their own Hibernate session. Batches are inserted over a caller's Connection, and a user's group
 * ids are read with a join in the project's schema. The single save rethrows Hibernate errors,
 * while the JDBC methods print them and return false or an empty list.
 */
package org.rennotra.hibernate.dao;

import com.ixvavex.report.dao.impl.BaseDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IUserGroupRefDAO;
import org.rennotra.hibernate.mapping.Usergroupref;

/**
 * Usergroupref entities. 
 */
public class UserGroupRefDAO extends BaseDAO implements IUserGroupRefDAO {
	
	/**
	 * Saves and flushes, then closes the session; a HibernateException is printed and rethrown.
	 */
	public void addUsergroupref(Usergroupref group) {
		Session session = null;
		try {
			session=getSession();
			session.save(group);
			session.flush();
		} catch (HibernateException he) {
			he.printStackTrace();
			throw he;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		
	}
	

	@Override
	public boolean addUsergrouprefSet(Usergroupref[] usergrouprefs, int cache,Connection conn) {
		PreparedStatement pstmt = null;
		try {
			// The table name is unqualified, so rows go into the connection's current schema
			// rather than one chosen by project.
			pstmt = conn.prepareStatement("insert into usergroupref(userid,groupid) values(?,?)");
			for (int i = 0; i < usergrouprefs.length; i++) {
				pstmt.setInt(1, usergrouprefs[i].getUser().getUserid());
				pstmt.setInt(2, usergrouprefs[i].getGroup().getGroupid());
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

	@Override
	public List<String> getGroupByUserId(Integer userId,Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rset= null;
		List<String> rtn = new ArrayList<String>();
		try {
			
			// The inner join returns groups only for a userid that also exists in that schema's
			// user table, and groupid is read as a string.
			pstmt =conn.prepareStatement("SELECT groupid FROM "+setDatabase(projectId)+".usergroupref a inner join "+setDatabase(projectId)+".user b on a.userid =b.userid where a.userid = ?");
			pstmt.setInt(1, userId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				rtn.add(rset.getString(1));
			}
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		// Reached only after an exception, so any ids already collected in rtn are dropped in
		// favour of an immutable empty list.
		return Collections.emptyList();
	}
}
