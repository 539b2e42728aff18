/*
 * Base class for the MySQL DAOs. It hands out Hibernate sessions and reads the connection settings
 * from the Hibernate configuration. It closes result sets, statements, connections and sessions,
 * and rolls back connections, logging failures instead of throwing them. It also works out the
 * next free child tier code under a parent tier. Subclasses open a session, take its JDBC
 * connection, work on it, and hand everything back to one of the closeSession overloads in a
 * finally block.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class DbConnection {

	private static Log log = LogFactory.getLog(DbConnection.class);

	/**
	 * 获取session对象
	 * 
	 */
	public Session openSession() {
		return HibernateSessionFactory.getSession();
	}

	/**
	 * 获取数据库的连接方式的参数
	 * 
	 * @return
	 */
	protected String[] getDBConfig1() {
		// The array holds host, username, password, database and port, at indexes 0 to 4.
		String[] values = new String[5];
		Properties cfg = HibernateSessionFactory.getConfiguration()
				.getProperties();
		String url = cfg.getProperty("connection.url");
		String port = "3306";
		// Trace for a URL whose text after '//' is 'dbhost:3307/pm?x=1': the database part is
		// 'pm?x=1' and the host part is 'dbhost:3307'. That gives port '3307', host 'dbhost' and
		// database 'pm'. With no ':' after the host, the port stays 3306.
		url = url.substring(url.indexOf("//") + 2);
		int index = url.indexOf("/");
		String database = url.substring(index + 1);
		url = url.substring(0, index);
		if (url.indexOf(":") > 0) {
			int beginIndex = url.indexOf(":");
			port = url.substring(beginIndex + 1);
			url = url.substring(0, beginIndex);
		}
		if (database.indexOf("?") > 0) {
			database = database.substring(0, database.indexOf("?"));
		}
		values[0] = url;
		values[1] = cfg.getProperty("connection.username");
		values[2] = cfg.getProperty("connection.password");
		values[3] = database;
		values[4] = port;
		return values;
	}

	/**
	 * 关闭所有类型数据连接
	 * 
	 * @param rSet
	 * @param stmt
	 * @param conn
	 * @param session
	 */
	public void closeSession(ResultSet rSet, Statement stmt, Connection conn,
			Session session) {
		// Each resource is closed in its own try block, so a failure on one is only logged and the
		// later ones are still closed, from result set through to session.
		try {
			if (rSet != null) {
				rSet.close();
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		try {
			if (session != null) {
				session.close();
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}

	}

	/**
	 * 只关闭session
	 * 
	 * @param session
	 */
	public void closeSession(Session session) {
		// A null or already closed session is left alone.
		if (session != null) {
			if (session.isOpen()) {
				session.close();
			}
		}
	}

	/**
	 * 关闭SQL或session.connection方式
	 * 
	 * @param conn
	 * @param session
	 */
	public void closeSession(Connection conn, Session session) {
		// The session is closed before the connection; an SQLException from closing the connection
		// is logged and not rethrown.
		if (session != null) {
			if (session.isOpen()) {
				session.close();
			}
		}
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * connection回滚事务
	 * 
	 * @param conn
	 */
	public void connRollBack(Connection conn) {
		// A null connection is ignored; a failed rollback is logged and not rethrown.
		try {
			if (conn != null) {
				conn.rollback();
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取当前阶段的Tier标识
	 * 
	 * @param table
	 * @param parentTier
	 * @param conn
	 * @param projectId
	 * @return
	 * @throws SQLException 
	 */
	public static synchronized String getPlanTier(String table, String parentTier, Connection conn, final Integer projectId) throws SQLException {
		// Returns the first unused three-digit child code under parentTier for this table and
		// project, or '-1' once codes 001 to 999 are all taken. Being static synchronized, calls
		// in this JVM run one at a time. The connection is not closed here and stays with the
		// caller.
		String tier = "";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			List<String> childrenTierList = null;
			// The table name goes into the SQL text because JDBC placeholders bind only values;
			// parentTier followed by three '_' wildcards matches tiers exactly three characters
			// longer than the parent.
			String sql = "select distinct tier from ".concat(table).concat(" where tier like ? and project_id = ?");
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, parentTier.concat("___"));
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (childrenTierList == null) {
					childrenTierList = new ArrayList<String>();
				}
				childrenTierList.add(rset.getString(1));
			}
			if (childrenTierList == null) {
				tier = parentTier.concat("001");
			} else {
				// Codes start at 001 and are padded to three digits. Example: for parent '01' with
				// children '01001' and '01002', the loop tries '01001', then '01002', and returns
				// '01003'. Gaps are filled, so if only '01002' exists the result is '01001'.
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
						// At 1000 no three-digit code is left, so '-1' is returned.
						tier = "-1";
						break;
					}
				}
			}
		} finally {
			// The result set and statement are closed even when the query throws; the SQLException
			// still reaches the caller.
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		return tier;
	}

}
