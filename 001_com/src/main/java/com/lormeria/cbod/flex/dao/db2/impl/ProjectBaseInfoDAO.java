/*
 * Reads the project list from the testcenter Project_Table, and filters a given project list down
 * to the projects whose own DB2 schema exists. Both methods open a session, borrow its JDBC
 * connection, and pass every resource back to closeSession in finally. Failures are printed and
 * rethrown unchecked.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.ProjectTable;
import com.lormeria.cbod.flex.dao.inter.IProjectBaseInfoDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

public class ProjectBaseInfoDAO extends DbConnection implements
		IProjectBaseInfoDAO {
	@Override
	public List<ProjectTable> getAllProject() {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Stays null until the first row arrives, so an empty table yields null rather than an
		// empty list.
		List<ProjectTable> list = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select id,name from testcenter.Project_Table p";
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			ProjectTable pt = null;
			while (rset.next()) {
				if (list == null)
					list = new ArrayList<ProjectTable>();
				pt = new ProjectTable();
				pt.setId(rset.getInt(1));
				pt.setName(rset.getString(2));
				list.add(pt);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	@Override
	public void removeNotExistDB(List<ProjectTable> proList) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select count(*) from  syscat.schemata where schemaname = ?";
			pstmt = conn.prepareStatement(sql);
			ProjectTable pt = null;
			String db = null;
			for (int i = 0; i < proList.size(); i++) {
				pt = proList.get(i);
				// The schema name is the prefix plus the id, so id 7 gives testcenter_7.
				db = new StringBuilder("testcenter_").append(pt.getId())
						.toString();
				pstmt.setString(1, db);
				rset = pstmt.executeQuery();
				// The list is edited in place. The i-- after a removal keeps the index on the
				// element that slid into slot i: with ids [1,2,3] and schema 2 missing, index 1 is
				// checked again and finds 3.
				if (rset.next()) {
					if (rset.getInt(1) == 0)
						proList.remove(i--);
				} else
					proList.remove(i--);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}
}
