/*
 * Reads and sets one flag, ifpsersistensed, kept in the Persistensed table of the fixed testcenter
 * database. Both methods use the connection of a freshly obtained Hibernate session.
 */
package org.rennotra.hibernate.dao.db2;

import com.ixvavex.report.dao.impl.BaseDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IPersistensedDAO;

public class PersistensedDAO extends BaseDAO implements IPersistensedDAO {

	/**
	 * Only the first row's byte is read. With no row the value stays 0 and the method returns
	 * false, which is also what an SQL error returns.
	 */
	public boolean IfPersistensed() {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		byte ifpsersistensed = 0;
		try {
			session = getSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer("select ifpsersistensed from ")
					.append("testcenter").append(".Persistensed");
			pstmt = conn.prepareStatement(sql.toString());
			rset = pstmt.executeQuery();
			if (rset.next()) {
				ifpsersistensed = rset.getByte(1);
			}
			if (ifpsersistensed <= 0) {
				return false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

		finally {
			closeSession(rset, pstmt, conn, session);
		}
		return true;
	}

	/**
	 * Writes the flag as the string '0' or '1' to every row, since the update has no where clause.
	 * The change is committed explicitly before the resources are handed to closeSession.
	 */
	public boolean setPersistenseInfo(boolean isPersistensed) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String flag = "0";
			if (isPersistensed) {
				flag = "1";
			}
			session = getSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer("update ")
					.append("testcenter").append(
							".Persistensed set  ifpsersistensed = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, flag);
			pstmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return true;
	}

}
