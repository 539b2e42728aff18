/*
 * Keeps global entries (project id -1) in Tx_pklistmemo, where plname user_table_access_level
 * marks roles and bug_table_status marks bug states, and updates project workflows. Each method
 * opens its own Hibernate session, runs JDBC statements on that session's connection, commits, and
 * passes whatever it opened to closeSession in a finally block. The add methods return 0 when the
 * name already exists, otherwise the new index. deleteRole refuses with codes 1 or 2 while the
 * role is still assigned. The workflow methods turn the project id into a schema name with
 * setDatabase and use it as a table prefix.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IRoleManageDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.hibernate.Session;

public class RoleManageDAO extends UserInfoDAO implements IRoleManageDAO {
	

	@Override
	public synchronized int addRole(String roleName, String desc) throws SQLException{

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = this.openSession();
			conn = session.connection();

			// 确保不是重复角色
			String sql = "select * from Tx_pklistmemo tpk where tpk.plname =? and tpk.tx_desc=? and tpk.project_Id=? limit 1";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "user_table_access_level");
			pstmt.setString(2, roleName);
			pstmt.setInt(3, -1);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				return 0;
			}

			// 确定角色index
			int roleIndex = 1;
			// An aggregate always yields one row; with no matching entries max is NULL, getInt
			// returns 0, and the first role gets index 1. If the current maximum is 3, the new
			// role gets 4.
			sql = "select max(tx_index) from Tx_pklistmemo tpk where tpk.plname =? and project_id = ? order by tx_index desc";
			// Closing the previous statement also closes its result set, so it can be re-prepared
			// safely.
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "user_table_access_level");
			pstmt.setInt(2, -1);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				roleIndex = rset.getInt(1) + 1;
			}

			// 添加记录
			sql = "insert into tx_pklistmemo values (?,?,?,?,?,?,?)";
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "user_table_access_level");
			// The same index goes into two columns, and it is the value callers use as the role
			// id.
			pstmt.setInt(2, roleIndex);
			pstmt.setInt(3, roleIndex);
			pstmt.setString(4, roleName);
			pstmt.setString(5, desc);
			pstmt.setInt(6, -1);
			pstmt.setInt(7, 0);
			pstmt.execute();
			conn.commit();

			return roleIndex;

		} finally {
			closeSession(rset, pstmt, conn, session);
		}

	}

	@Override
	public synchronized int addState(String name) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = this.openSession();
			conn = session.connection();

			// 确保不是重复状态
			String sql = "select * from Tx_pklistmemo tpk where tpk.plname =? and tpk.tx_desc=? and tpk.project_Id=? limit 1";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "bug_table_status");
			pstmt.setString(2, name);
			pstmt.setInt(3, -1);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				return 0;
			}
			
			// 确定状态index
			int roleIndex = 1;
			sql = "select max(tx_index) from Tx_pklistmemo tpk where tpk.plname =? and project_id = ? order by tx_index desc";
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "bug_table_status");
			pstmt.setInt(2, -1);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				roleIndex = rset.getInt(1) + 1;
			}

			// 添加记录
			sql = "insert into tx_pklistmemo values (?,?,?,?,?,?,?)";
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "bug_table_status");
			pstmt.setInt(2, roleIndex);
			pstmt.setInt(3, roleIndex);
			pstmt.setString(4, name);
			pstmt.setString(5, "");
			pstmt.setInt(6, -1);
			pstmt.setInt(7, 0);
			pstmt.execute();
			conn.commit();

			return roleIndex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	@Override
	public int deleteRole(int roleId) throws SQLException {

		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();

			// 检查有没有项目用户仍是该角色
			String sql = new StringBuilder(
					"select count(*) from project_user_list_table where access_level = ").append(roleId)
					.toString();
			rset = stmt.executeQuery(sql);
			if (rset.next()) {
				if (rset.getInt(1) > 0) {
					return 1;
				}
			}

			// 检查有没有用户仍是该角色
			sql = new StringBuilder("select count(*) from user_table where access_level = ")
					.append(roleId).toString();
			rset = stmt.executeQuery(sql);
			if (rset.next()) {
				if (rset.getInt(1) > 0) {
					return 2;
				}
			}

			// 删除角色记录
			sql = new StringBuilder("delete from Tx_pklistmemo where plname='user_table_access_level' and tx_index = ")
					.append(roleId).toString();
			// The role entry and its role_menu rows are removed by the same statement before one
			// commit.
			stmt.execute(sql);

			// 删除角色权限记录
			sql = new StringBuilder("delete from role_menu where roleid='").append(roleId).append("'").toString();
			stmt.execute(sql);

			conn.commit();

			return 0;

		} finally {
			closeSession(null, stmt, conn, session);
		}
	}

	@Override
	public synchronized boolean deleteState(List<Integer> stateIds) throws SQLException {
		Session session = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			String sql = "delete from Tx_pklistmemo where plname='bug_table_status' and tx_index = ?";
			pstmt = conn.prepareStatement(sql);
			
			// 删除状态记录
			for (Integer index : stateIds) {
				pstmt.setInt(1, index);
				pstmt.addBatch();
			}
			pstmt.executeBatch();

			conn.commit();
			
			return true;
		} finally {
			closeSession(null,pstmt, conn, session);
		}
	}

	@Override
	public boolean changeProjectWorkflow(Integer projectId, Integer workflowId)
			throws SQLException {
		Session session = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		
		try {
			String database = this.setDatabase(projectId);
			
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			String sql = new StringBuilder("update ").append(database).append(".project_table set workflow = ? where id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			
			pstmt.setInt(1, workflowId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			
			sql = "update project_table set workflow = ? where id = ?";
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			
			pstmt.setInt(1, workflowId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
					
			conn.commit();
			
		} finally {
			closeSession(null, pstmt, conn, session);
		}
			
		return true;
	}

	@Override
	public boolean isWorkflowUsedByProject(Integer workflowId, Integer projectId)
			throws SQLException {
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Connection conn = null;
		
		try {
			String database = this.setDatabase(projectId);
			
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
		
			String sql = new StringBuilder("SELECT id FROM ").append(database).append(".bug_table WHERE project_id<>-1").toString();
			pstmt = conn.prepareStatement(sql);
			
			rset = pstmt.executeQuery();
			if (rset.next()) {
				return true;
			} 
			
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		
		return false;
	}

}
