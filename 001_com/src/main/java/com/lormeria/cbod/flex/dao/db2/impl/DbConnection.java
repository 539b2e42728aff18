/*
 * Provides Hibernate session helpers and shared JDBC routines for DAO subclasses. It opens
 * sessions from HibernateSessionFactory, pulls host, user and password out of the Hibernate
 * configuration, and closes JDBC resources and sessions. The two static getTier methods compute
 * the next unused three-digit child code under a parent tier code, reading existing codes through
 * a Connection the caller supplies. They close their own statement and result set but leave that
 * connection open.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.hibernate.Session;

public class DbConnection {
     protected Session openSession() {
		return HibernateSessionFactory.getSession();
	}

    protected String[] getDBConfig() {
        String[] dbConfig = new String[3];
        Properties cfg = HibernateSessionFactory.getConfiguration().getProperties();
        String url = cfg.getProperty("connection.url");
        url = url.trim().replace("jdbc:mysql://", "");
        dbConfig[0] = url.substring(0, url.indexOf("/"));
        dbConfig[1] = cfg.getProperty("connection.username");
        dbConfig[2] = cfg.getProperty("connection.password");
        return dbConfig;
    }
	
	/**
	 * Closes from the innermost resource to the outermost and skips null arguments. Each close has
	 * its own try, so one failure is printed and the remaining resources are still closed.
	 */
	protected void closeSession(ResultSet rSet, Statement stmt, Connection conn, Session session) {
		if (null != rSet) {
			try {
				rSet.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
        if (null != stmt) {
        	try {
				stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
        if (null != conn) {
        	try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
		try {
			if (null != session) {
				session.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The isOpen check leaves an already closed session untouched.
	 */
	protected void closeSession(Session session) {
		if (null != session && session.isOpen()) {
			session.close();
		}
	}
	
	/**
	 * 获取指定父模块的最新的层级
	 * 
	 * @param table
	 * @param parentId
	 * @param parentTier
	 * @param conn
	 * @param projectId
	 * @return 新层级，层级已满时返回 "-1"
	 * @throws SQLException 
	 */
	public synchronized static String getTier(String table, Integer parentId, String parentTier, Connection conn, Integer projectId) throws SQLException {
		// Both overloads are static synchronized on the DbConnection class, so tier calculations
		// within one JVM run one at a time.
		String tier = "";

		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try {

			List<String> childrenTierList = null;
			// 从数据库中获取
			String sql = new StringBuilder("select distinct tier from ").append(table)
					.append(" where project_id = ? and parent_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, parentId);
			rset = pstmt.executeQuery();
			// childrenTierList stays null only when the query returns no rows, which is how the
			// branch below detects a parent with no children.
			if (rset.next()) {
				childrenTierList = new ArrayList<String>();
				childrenTierList.add(rset.getString(1));
			}

			while (rset.next()) {
				childrenTierList.add(rset.getString(1));
			}

			if (childrenTierList == null) {
				// 返回parentTier+001
				tier = parentTier.concat("001");
			} else {

				// Tries suffixes 001, 002 and so on, keeping the first one not yet in use, so gaps
				// are reused. With children 001001 and 001003 under parent 001, count 2 yields
				// 001002. When count passes 999, the result is -1.
				int count = 1;
				tier = parentTier.concat("001");
				while (childrenTierList.contains(tier)) {
					if (++count < 10) {
						tier = parentTier.concat("00") + count;
					} else if (count < 100) {
						tier = parentTier.concat("0") + count;
					} else if (count < 1000) {
						tier = parentTier + count;
					} else {
						tier = "-1";
						break;
					}
				}
			}

		} finally {
			// Only the statement and result set are closed here; the connection belongs to the
			// caller.
			if (rset != null) rset.close();
			if (pstmt != null) pstmt.close();
		}

		return tier;

	}

	/**
	 * 根据ParentTier的最新层级出来
	 * 
	 * @param table
	 * @param parentTier
	 * @param conn
	 * @param projectId
	 * @return 新层级，层级已满时返回 "-1"
	 * @throws SQLException
	 */
	public synchronized static String getTier(String table, String parentTier, Connection conn,
			Integer projectId) throws SQLException {
		String tier = "";

		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try {

			List<String> childrenTierList = null;
			// 从数据库中获取
			String database = new StringBuilder("testcenter_").append(projectId).toString();
			String sql = "select distinct tier from ".concat(database).concat(".").concat(table)
					.concat(" where tier like ? and project_id = ?");

			pstmt = conn.prepareStatement(sql);
			// Each underscore in LIKE matches exactly one character, so parent 001 matches 001004
			// but not 001004002.
			pstmt.setString(1, parentTier.concat("___"));
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();

			if (rset.next()) {
				childrenTierList = new ArrayList<String>();
				childrenTierList.add(rset.getString(1));
			}

			while (rset.next()) {
				childrenTierList.add(rset.getString(1));
			}

			if (childrenTierList == null) {
				// 返回parentTier+001
				tier = parentTier.concat("001");
			} else {

				int count = 1;
				tier = parentTier.concat("001");
				while (childrenTierList.contains(tier)) {
					if (++count < 10) {
						tier = parentTier.concat("00") + count;
					} else if (count < 100) {
						tier = parentTier.concat("0") + count;
					} else if (count < 1000) {
						tier = parentTier + count;
					} else {
						tier = "-1";
						break;
					}
				}
			}

		} finally {
			if (rset != null) rset.close();
			if (pstmt != null) pstmt.close();
		}

		return tier;

	}

}
