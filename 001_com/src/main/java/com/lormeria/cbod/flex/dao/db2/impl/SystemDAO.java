/*
 * Hands out sequence numbers kept in the arcsysindex table of the schema that setDatabase picks
 * for a project, and records deletions in tc_delete_history. Each counter row is keyed by project
 * id and a name; a lookup reads idx, then either inserts a new row or writes back a larger value.
 * Methods without a Connection parameter open their own session and finish through closeSession.
 * Those taking a Connection use the caller's, and of these only increaseTranIndex commits it. The
 * session-owning saveDeletedData draws its pk_id from increaseTranIndex under the name
 * tc_delete_history, while the other insert paths leave pk_id out.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * openSession, closeSession and setDatabase come from UserInfoDAO and are shared by every method
 * here.
 */
public class SystemDAO extends UserInfoDAO implements ISystemDAO {

	Logger log = Logger.getLogger(SystemDAO.class);

	/**
	 * Reserves a block of len numbers on a session of its own and returns the first one.
	 * synchronized serializes calls on this instance only. The inner call reports its own
	 * SQLException as -1, so a -1 can still be followed by a commit.
	 */
	public synchronized int increaseTranLenIndex(String property, int len, int projectId) {
		Statement stmt = null;
		ResultSet rset = null;

		Connection conn = null;

		Session session = null;
		try {
			session = this.openSession();

			conn = session.connection();
			// Auto-commit is turned off so the read and the insert or update in the delegate land
			// together at the commit below.
			conn.setAutoCommit(false);

			int idx = increaseTranLenIndex(property, len, projectId, conn);

			conn.commit();

			return idx;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return -1;
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}
	}

	/**
	 * Reserves len consecutive numbers for property and returns the first; the caller must commit.
	 * Example: stored idx 10 and len 5 stores 15 and returns 11, so the caller owns 11 to 15.
	 * Returns -1 on SQLException.
	 */
	public int increaseTranLenIndex(String property, int len, int projectId, Connection conn) {

		PreparedStatement stmt = null;
		String sqlstr = null;

		ResultSet rset = null;

		try {

			String database = setDatabase(projectId);

			// projectId is spliced into the SQL as a quoted literal, and only the name is a bound
			// parameter.
			sqlstr = "select idx from " + database + ".arcsysindex where project_Id='" + projectId
					+ "' and name = ?";
			log.debug(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, property);
			rset = stmt.executeQuery();

			// No row exists yet, so the first block is 1 to len: len is stored and 1 returned.
			if (rset == null || !rset.next()) {
				sqlstr = "insert into " + database + ".arcsysindex values ('" + projectId + "',?,"
						+ len + ")";

				log.debug(sqlstr);
				// The select statement is closed before the variable is reused; rset stays open
				// until the finally block.
				stmt.close();
				stmt = conn.prepareStatement(sqlstr);
				stmt.setString(1, property);
				stmt.execute();

				return 1;

			}

			int idx = rset.getInt(1);
			// The new high-water mark idx + len is computed in Java and written into the SQL text.
			sqlstr = "update " + database + ".arcsysindex set idx = " + (idx + len)
					+ " where project_Id = '" + projectId + "' and name = ?";
			log.debug(sqlstr);
			stmt.close();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, property);
			stmt.execute();
			// Turns the last number already handed out into the first number of the new block.
			idx++;
			return idx;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return -1;
		} finally {
			// Only the result set and statement are released, because the connection belongs to
			// the caller.
			this.closeSession(rset, stmt, null, null);
		}
	}

	/**
	 * Hands out one number per call on a session of its own. Example: a stored idx of 7 writes 8
	 * and returns 8, while a missing row is inserted as 1 and returns 1. Returns -1 on
	 * SQLException.
	 */
	public synchronized int increaseTranIndex(String property, int projectId) {

		PreparedStatement stmt = null;
		String sqlstr = null;

		ResultSet rset = null;

		Connection conn = null;

		Session session = null;
		try {

			String database = null;
			// A projectId of -1 selects the fixed testcenter schema instead of calling
			// setDatabase.
			if (projectId == -1) {
				database = "testcenter";
			} else {
				database = setDatabase(projectId);
			}

			log.debug("获取bugNewId.........当前线程 ID 是：" + Thread.currentThread().getName()
					+ " | 当前时间  ID 是：" + new Date().getTime());
			session = this.openSession();

			conn = session.connection();
			sqlstr = "select idx from " + database + ".arcsysindex where project_Id='" + projectId
					+ "' and name = ?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, property);
			rset = stmt.executeQuery();

			if (rset == null || !rset.next()) {
				sqlstr = "insert into " + database + ".arcsysindex values ('" + projectId + "',?,1)";

				stmt.close();
				stmt = conn.prepareStatement(sqlstr);
				stmt.setString(1, property);
				stmt.execute();
				conn.commit();
				return 1;
			}
			int idx = rset.getInt(1);
			// The pre-increment makes the value written and the value returned the same number.
			sqlstr = "update " + database + ".arcsysindex set idx = " + (++idx) + " where project_Id = '"
					+ projectId + "' and name = ?";
			stmt.close();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, property);
			stmt.execute();

			conn.commit();

			return idx;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return -1;
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}

	}

	/**
	 * Works like the session variant, but on the caller's connection, and it commits that
	 * connection itself. It has no -1 mapping to testcenter, so every projectId goes through
	 * setDatabase.
	 */
	public synchronized int increaseTranIndex(String property, int projectId, Connection conn) {

		PreparedStatement stmt = null;
		String sqlstr = null;

		ResultSet rset = null;

		try {

			String database = setDatabase(projectId);

			log.debug("获取bugNewId.........当前线程 ID 是：" + Thread.currentThread().getName()
					+ " | 当前时间  ID 是：" + new Date().getTime());
			sqlstr = "select idx from " + database + ".arcsysindex where project_Id='" + projectId
					+ "' and name = ?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, property);
			rset = stmt.executeQuery();

			if (rset == null || !rset.next()) {
				sqlstr = "insert into " + database + ".arcsysindex values ('" + projectId + "',?,1)";

				stmt.close();
				stmt = conn.prepareStatement(sqlstr);
				stmt.setString(1, property);
				stmt.execute();
				conn.commit();
				return 1;
			}
			int idx = rset.getInt(1);
			sqlstr = "update " + database + ".arcsysindex set idx = " + (++idx) + " where project_Id = '"
					+ projectId + "' and name = ?";
			stmt.close();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, property);
			stmt.execute();

			conn.commit();

			return idx;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return -1;
		} finally {
			// Leaves the caller's connection open.
			this.closeSession(rset, stmt, null, null);
		}
	}

	/**
	 * Records one deletion on the caller's connection without committing and without setting
	 * pk_id. A null username is stored as nouser. A SQLException is logged and rethrown.
	 */
	public void saveDeletedData(String username, String name, int module, Connection conn,
			int projectId) throws SQLException {
		PreparedStatement pstmt = null;
		String sql = "insert into " + setDatabase(projectId)
				+ ".tc_delete_history (project_Id,module,name,created_user,created_date) values (?,?,?,?,?)";
		username = (username == null) ? "nouser" : username;

		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, module);
			pstmt.setString(3, name);
			pstmt.setString(4, username);
			pstmt.setString(5, StringUtil.getNow1());
			pstmt.execute();
		} catch (SQLException e) {
			log.error("sql:" + sql);
			log.info(e.getMessage());
			throw e;
		} finally {
			if (pstmt != null)
				pstmt.close();
		}

	}

	/**
	 * The pk_id is drawn and committed by increaseTranIndex before the insert runs, so a failed
	 * insert still uses up that number. A -1 from the counter skips the insert without an
	 * exception. Insert errors are rolled back and rethrown.
	 */
	public void saveDeletedData(String username, String name, int module, int projectId)
			throws SQLException {
		PreparedStatement pstmt = null;
		Session session = null;
		Connection conn = null;
		int pkId = this.increaseTranIndex("tc_delete_history", projectId);
		if (pkId == -1) {
			log.info("no pk_id for tc_delete_history, row not saved");
			return;
		}
		String sql = "insert into " + setDatabase(projectId)
				+ ".tc_delete_history (pk_id,project_Id,module,name,created_user,created_date) values (?,?,?,?,?,?)";
		// A null username is stored as nouser, the same as in the other insert paths.
		username = (username == null) ? "nouser" : username;

		try {
			session = this.openSession();

			conn = session.connection();
			pstmt = conn.prepareStatement(sql);

			pstmt.setInt(1, pkId);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, module);
			pstmt.setString(4, name);
			pstmt.setString(5, username);
			pstmt.setString(6, StringUtil.getNow1());
			pstmt.execute();

			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.info(e.getMessage());
			throw e;
		} finally {
			this.closeSession(null, pstmt, conn, session);
		}

	}

	/**
	 * Inserts one history row per entry of info under a single commit. The batch is sent every 100
	 * rows to keep it bounded, and the final executeBatch sends the rest. Errors are rolled back,
	 * logged and rethrown.
	 */
	public void saveDeletedDataList(String username, int module, List<String> info, int projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sql = "insert into " + setDatabase(projectId)
				+ ".tc_delete_history (project_Id,module,name,created_user,created_date) values (?,?,?,?,?)";
		username = (username == null) ? "nouser" : username;

		try {
			session = this.openSession();

			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			// count starts at 1, so it equals the number of rows added so far. Example: 250
			// entries are sent as 100, 100, and then the last 50 by the final executeBatch.
			int count = 1;
			for (String tmpinfo : info) {
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, module);
				pstmt.setString(3, tmpinfo);
				pstmt.setString(4, username);
				// The list variants bind a Timestamp from getNow, while the single-row variants
				// bind the string from getNow1.
				pstmt.setTimestamp(5, StringUtil.getNow());
				pstmt.addBatch();
				if (count % 100 == 0) {
					pstmt.executeBatch();
				}
				count++;
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			log.info(e.getMessage());
			throw e;
		} finally {
			this.closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * Batch version of the list insert on the caller's connection. It neither commits nor rolls
	 * back, so the caller decides the outcome. It closes only its own statement.
	 */
	public synchronized void saveDeletedDataList(Connection conn, String username, int module,
			List<String> info, int projectId) throws SQLException {
		PreparedStatement pstmt = null;
		String sql = "insert into " + setDatabase(projectId)
				+ ".tc_delete_history (project_Id,module,name,created_user,created_date) values (?,?,?,?,?)";
		username = (username == null) ? "nouser" : username;

		try {
			pstmt = conn.prepareStatement(sql);
			int count = 1;
			for (String tmpinfo : info) {
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, module);
				pstmt.setString(3, tmpinfo);
				pstmt.setString(4, username);
				pstmt.setTimestamp(5, StringUtil.getNow());
				pstmt.addBatch();
				if (count % 100 == 0) {
					pstmt.executeBatch();
				}
				count++;
			}
			pstmt.executeBatch();
		} catch (SQLException e) {
			log.info(e.getMessage());
			throw e;
		} finally {
			if (pstmt != null)
				pstmt.close();
		}
	}
}
