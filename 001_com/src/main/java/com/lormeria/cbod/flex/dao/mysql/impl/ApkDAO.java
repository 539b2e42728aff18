/*
 * Adds, lists and deletes rows of an apk table, and checks whether a name is already taken, in the
 * schema that setDatabase chooses for a project. Each method opens a session, runs plain JDBC on
 * its connection and releases the result set, statement, connection and session in closeSession.
 * The add and delete methods turn off auto-commit, commit on success and roll back on a
 * SQLException, reporting the outcome as a boolean.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.manualtest.dao.module.ApkBean;
import com.lormeria.cbod.flex.dao.inter.IApkDAO;
import com.lormeria.cbod.flex.service.impl.EXTExecutorServiceImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * 该类为apk信息相关操作的类
 * 
 */

public class ApkDAO extends UserInfoDAO implements IApkDAO {

	/**
	 * The logger is created under EXTExecutorServiceImpl's name, so this class's messages appear
	 * under that category.
	 */
	Logger log = Logger.getLogger(EXTExecutorServiceImpl.class);

	@Override
	public boolean addApk(String apkName, String packageName,
			String versionName, int projectId) {
		boolean flag = true;
		Session s = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;

		try {
			s = openSession();
			conn = s.connection();
			conn.setAutoCommit(false);
			String database = setDatabase(projectId);

			String sql = new StringBuilder(" insert into ").append(database)
					.append(".apk ").append(
							" (apkname,packagename,versionname,uploadtime) values (?,?,?,?) ")
					.toString();

			pstmt = conn.prepareStatement(sql);

			pstmt.setString(1, apkName);
			pstmt.setString(2, packageName);
			pstmt.setString(3, versionName);
			// The upload time is the current server time at insert, and getApks sorts by it with
			// the newest first.
			pstmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			pstmt.execute();
			conn.commit();
		} catch (SQLException e) {
			flag = false;
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			closeSession(rset, pstmt, conn, s);
		}
		return flag;
	}

	@Override
	public List<ApkBean> getApks(int projectId) {
		Session s = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		List<ApkBean> apks = new ArrayList<ApkBean>();
		try {
			s = openSession();
			conn = s.connection();
			String database = setDatabase(projectId);
			String sql = new StringBuilder("select *from ").append(database)
					.append(".apk order by uploadtime desc ").toString();
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			ApkBean bean = null;
			while (rset.next()) {
				int id = rset.getInt("id");
				// The row with id 1 is skipped, so it is never part of the returned list.
				if (id == 1) {
					continue;
				}
				bean = new ApkBean();
				bean.setId(rset.getInt("id"));
				bean.setApkName(rset.getString("apkname"));
				bean.setPackageName(rset.getString("packagename"));
				bean.setVersionName(rset.getString("versionname"));
				bean.setUploadTime(rset.getTimestamp("uploadtime"));
				apks.add(bean);
			}
		} catch (SQLException e) {
			// Errors are logged, and the beans read before the failure are still returned.
			log.error(e.getMessage());
		} finally {
			closeSession(rset, pstmt, conn, s);
		}
		return apks;
	}

	@Override
	public boolean deleteApk(int apkId, int projectId) {
		boolean flag = true;
		Session s = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {
			s = openSession();
			conn = s.connection();
			conn.setAutoCommit(false);
			String database = setDatabase(projectId);
			String sql = new StringBuilder(" delete from ").append(database)
					.append(".apk where id =?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, apkId);
			pstmt.execute();
			// Deleting an id that has no row still commits and returns true.
			conn.commit();
		} catch (SQLException e) {
			flag = false;
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			closeSession(rset, pstmt, conn, s);
		}
		return flag;
	}

	/**
	 * true if any row has this name. A query error also returns true.
	 */
	public boolean checkApkNameIsExist(String apkName, int projectId) {
		boolean flag = false;
		Session s = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {
			s = openSession();
			conn = s.connection();
			// The name must match exactly and is bound as a parameter.
			String sql = new StringBuilder("select apkname from ").append(
					setDatabase(projectId)).append(".apk where apkname = ? ")
					.toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, apkName);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				flag = true;
			}
		} catch (SQLException e) {
			flag = true;
			log.error(e.getMessage());
		} finally {
			closeSession(rset, pstmt, conn, s);
		}
		return flag;
	}

}
