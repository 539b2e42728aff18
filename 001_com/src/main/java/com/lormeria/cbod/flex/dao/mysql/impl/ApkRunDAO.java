/*
 * Records runs in a project's apk_run table: checks whether a run name is taken, inserts a new run
 * and marks a run finished by name. Each method opens a session, works on its JDBC connection and
 * releases the result set, statement, connection and session in closeSession. The two write
 * methods return true only after the commit and roll back on a SQLException.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IApkRunDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.hibernate.Session;

/**
 * 该类为批量手工执行任务信息操作相关的类
 * 
 */

public class ApkRunDAO extends UserInfoDAO implements IApkRunDAO {

	/**
	 * true if any run already has this name. Query errors are thrown as RuntimeException.
	 */
	@Override
	public boolean checkRunNameIsExist(String runName, int projectId) {
		boolean flag = false;
		Session s = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {
			s = openSession();
			conn = s.connection();
			String sql = new StringBuilder("select runname from ")
					.append(setDatabase(projectId)).append(
							".apk_run where runName = ? ").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, runName);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				flag = true;
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			closeSession(rset, pstmt, conn, s);
		}
		return flag;
	}

	public boolean addApkRun(String runName, int apkId, String runner,
			String operateType, int projectId) {
		boolean flag = false;
		Session s = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		String sqlstr = null;
		String database = setDatabase(projectId);

		try {
			s = openSession();
			conn = s.connection();

			sqlstr = new StringBuilder("insert into ").append(database).append(
					".apk_run")
					.append(
							"(runname,apkid,runner,start,finish,state,type) values (?,?,?,?,?,?,?)")
					.toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, runName);
			pstmt.setInt(2, apkId);
			pstmt.setString(3, runner);
			Timestamp start = new Timestamp(System.currentTimeMillis());
			pstmt.setTimestamp(4, start);
			// start and finish both get the start time and state gets 0; updateApkRun later sets
			// finish to the current time and state to 1.
			pstmt.setTimestamp(5, start);
			pstmt.setInt(6, 0);

			int type;
			// Only the exact text "install" gives type 0, any other operation gives 1, and a null
			// operateType throws NullPointerException.
			if (operateType.equals("install")) {
				type = 0;
			} else {
				type = 1;
			}
			pstmt.setInt(7, type);
			pstmt.execute();
			conn.commit();
			flag = true;
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				// conn is set once the session is open, and the rollback undoes the failed insert
				// before the flag stays false.
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			closeSession(rset, pstmt, conn, s);
		}
		return flag;
	}

	public boolean updateApkRun(String runName, int projectId) {
		boolean flag = false;
		Session s = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		String sqlstr = null;
		String database = setDatabase(projectId);
		try {
			s = openSession();
			conn = s.connection();
			// Every row with this run name is updated, and flag is true even when no row matches.
			sqlstr = new StringBuilder("update ").append(database).append(
					".apk_run set finish = ?,state = ? where runname = ?")
					.toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			pstmt.setInt(2, 1);
			pstmt.setString(3, runName);
			pstmt.execute();
			conn.commit();
			flag = true;
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				// A failed update is rolled back and reported as false; the session is still
				// closed in finally.
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			closeSession(rset, pstmt, conn, s);
		}
		return flag;
	}
}
