/*
 * Links users to groups through the usergroupref table. A single link is saved in a Hibernate
 * session that is closed afterward, with failures rethrown. A batch of links is inserted by JDBC
 * on the caller's connection, and a user's group ids are read through a join with the project
 * schema's user table. The JDBC methods close only their own statements and result sets.
 */
package org.rennotra.hibernate.dao.db2;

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
 * IUserGroupRefDAO Impl
 * 
 */
public class UserGroupRefDAO extends BaseDAO implements IUserGroupRefDAO {

	public void addUsergroupref(Usergroupref group) {
		Session session = null;
		try {
			session = getSession();
			session.save(group);
		} catch (HibernateException he) {
			he.printStackTrace();
			// Unlike the other single-entity saves in these DAOs, the error reaches the caller
			// after being printed, and finally still closes the session.
			throw he;
		} finally {
			if (session != null)
				session.close();
		}
	}
	
	@Override
	public boolean addUsergrouprefSet(Usergroupref[] usergrouprefs, int cache,  Connection conn) {
		PreparedStatement pstmt = null;
		try {
			// The table name has no schema prefix, so rows go to whatever schema conn uses by
			// default.
			pstmt = conn.prepareStatement("insert into usergroupref(userid,groupid) values(?,?)");
			for (int i = 0; i < usergrouprefs.length; i++) {
				// Each link must have both a user and a group set, since their ids are read
				// directly.
				pstmt.setInt(1, usergrouprefs[i].getUser().getUserid());
				pstmt.setInt(2, usergrouprefs[i].getGroup().getGroupid());			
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

	@Override
	public List<String> getGroupByUserId(Integer userId, Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String> rtn = new ArrayList<String>();
		try {
			pstmt = conn.prepareStatement(
					new StringBuilder().append("SELECT groupid FROM ").append(setDatabase(projectId))
					.append(".usergroupref a inner join ").append(setDatabase(projectId))
					.append(".user b on a.userid =b.userid where a.userid = ?").toString());
			pstmt.setInt(1, userId);
			rset = pstmt.executeQuery();
			while (rset.next())
				rtn.add(rset.getString(1));
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			super.closeSession(rset, pstmt, null, null);
		}
		// Reached after an SQLException, discarding any rows already read; the returned empty list
		// is immutable.
		return Collections.emptyList();
	}

}
