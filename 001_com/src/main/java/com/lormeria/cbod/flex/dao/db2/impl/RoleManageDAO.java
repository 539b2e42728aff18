/*
 * Stores and removes entries of two pick lists in testcenter.tx_pklistmemo, roles under plname
 * "user_table_access_level" and bug states under "bug_table_status". It also updates a project's
 * workflow and answers workflow, role-group and attribute-module queries, returning JSON for the
 * loaders. Each method opens its own Hibernate session, works on the session's JDBC connection and
 * passes what it opened to closeSession in a finally block. The two add methods are synchronized,
 * so on one DAO instance their duplicate check, max-index read and insert do not interleave with
 * another add. Writes end in an explicit commit.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.ProjectTable;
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
import com.hibernate.mapping.Tx_pklistmemo;
import java.util.ArrayList;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * openSession, closeSession and setDatabase are not defined here and come from UserInfoDAO or its
 * ancestors.
 */
public class RoleManageDAO extends UserInfoDAO implements IRoleManageDAO {

	/**
	 * Returns 0 when a role with this exact name already exists, otherwise the new index. If the
	 * list holds indexes 1, 2 and 5, max is 5 and the role is stored with tx_index and tx_value 6,
	 * display set to desc and project_id -1.
	 */
	@Override
	public synchronized int addRole(String roleName, String desc)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			// The project lookup and removeNotExistDB run before the session opens, and their
			// results do not feed the insert.
			ProjectBaseInfoDAO pbdao = new ProjectBaseInfoDAO();
			List<ProjectTable> proList = pbdao.getAllProject();
			pbdao.removeNotExistDB(proList);

			session = openSession();
			conn = session.connection();
			String sql = "select * from testcenter.tx_pklistmemo tpk where tpk.plname =? and tpk.tx_desc = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "user_table_access_level");
			// The name is compared exactly, so any % or _ in it are plain characters.
			pstmt.setString(2, roleName);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				// The early return still runs the finally block, so the session and statement are
				// released.
				return 0;
			}
			int roleIndex = 1;
			sql = "select max(tx_index) from testcenter.tx_pklistmemo tpk where tpk.plname =?";
			// The previous statement is closed before the variable is reused.
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "user_table_access_level");
			rset = pstmt.executeQuery();
			if (rset.next()) {
				// On an empty list MAX yields one row holding SQL NULL, and getInt turns NULL into
				// 0, so the first role gets index 1.
				roleIndex = rset.getInt(1) + 1;
			}
			
			sql = "insert into testcenter.tx_pklistmemo(plname,tx_index,tx_value,tx_desc,display,project_id) "
					+ "values (?,?,?,?,?,?)";
			
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "user_table_access_level");
			pstmt.setInt(2, roleIndex);
			pstmt.setInt(3, roleIndex);
			pstmt.setString(4, roleName);
			pstmt.setString(5, desc);
			pstmt.setInt(6, -1);
			pstmt.execute();
			
			// addRole never turns auto-commit off itself, unlike deleteState, so this commit is
			// what ends its work.
			conn.commit();
			return roleIndex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Same steps as addRole for bug states, except the name is matched with LIKE, so % and _ in it
	 * act as wildcards, and the name is stored as both tx_desc and display.
	 */
	@Override
	public synchronized int addState(String name) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			ProjectBaseInfoDAO pbdao = new ProjectBaseInfoDAO();
			List<ProjectTable> proList = pbdao.getAllProject();
			pbdao.removeNotExistDB(proList);

			session = openSession();
			conn = session.connection();
			String sql = "select * from testcenter.tx_pklistmemo tpk where tpk.plname =? and tpk.tx_desc like ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "bug_table_status");
			pstmt.setString(2, name);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				return 0;
			}
			int roleIndex = 1;
			sql = "select max(tx_index) from testcenter.tx_pklistmemo tpk where tpk.plname =?";
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "bug_table_status");
			rset = pstmt.executeQuery();
			if (rset.next()) {
				roleIndex = rset.getInt(1) + 1;
			}
			sql = "insert into testcenter.tx_pklistmemo (plname,tx_index,tx_value,tx_desc,display,project_id) "
					+ "values (?,?,?,?,?,?)";
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "bug_table_status");
			pstmt.setInt(2, roleIndex);
			pstmt.setInt(3, roleIndex);
			pstmt.setString(4, name);
			pstmt.setString(5, name);
			pstmt.setInt(6, -1);
			pstmt.execute();
			
			conn.commit();
			return roleIndex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * The int id is appended straight into the SQL text, and 0 is returned whether or not a row
	 * matched. Unlike the add methods this one is not synchronized.
	 */
	@Override
	public int deleteRole(int roleId) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;

		try {
			session = openSession();
			String sql = new StringBuilder(
					"delete from testcenter.Tx_pklistmemo where plname='user_table_access_level' and tx_index = ")
					.append(roleId).toString();
			conn = session.connection();
			stmt = conn.createStatement();
			stmt.execute(sql);
			
			conn.commit();
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return 0;
	}

	/**
	 * Each id adds one delete to the batch, so a duplicate id just deletes nothing the second
	 * time. An empty list runs an empty batch and still returns true, while a null list throws
	 * NullPointerException from the loop.
	 */
	@Override
	public synchronized boolean deleteState(List<Integer> stateIds)
			throws SQLException {
		Session session = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			// With auto-commit off, all batched deletes become visible together at the commit.
			conn.setAutoCommit(false);
			
			String sql = "delete from testcenter.Tx_pklistmemo where plname='bug_table_status' and tx_index = ?";
			pstmt = conn.prepareStatement(sql);
			for (Integer index : stateIds) {
				pstmt.setInt(1, index);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			
			conn.commit();
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return true;
	}

	/**
	 * Writes the same workflow id to the project's row in the database named by setDatabase and to
	 * its row in testcenter.project_table. Auto-commit is off, so the commit is reached only when
	 * both updates succeed.
	 */
	@Override
	public boolean changeProjectWorkflow(Integer projectId, Integer workflowId)
			throws SQLException {
		Session session = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		try {
			String database = setDatabase(projectId);
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			// The database name cannot be a bind parameter, so it is spliced into the statement
			// text.
			String sql = new StringBuilder("update ").append(database)
					.append(".project_table set workflow = ? where id = ?")
					.toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			sql = "update testcenter.project_table set workflow = ? where id = ?";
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

	/**
	 * True when the project's database has at least one workflow row whose templeteid equals
	 * workflowId.
	 */
	@Override
	public boolean isWorkflowUsedByProject(Integer workflowId, Integer projectId)
			throws SQLException {
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Connection conn = null;
		try {
			String database = setDatabase(projectId);
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			String sql = new StringBuilder("SELECT count(*) count FROM ")
					.append(database)
					.append(".workflow w where w.templeteid = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			rset = pstmt.executeQuery();
			// No row or a zero count falls through to the false return after the finally block.
			if (rset.next() && rset.getInt(1) > 0) {
				return true;
			}
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return false;
	}

	/**
	 * The table name is unqualified, so the connection's current schema decides which table is
	 * read. Both values are read as strings, and no rows give an empty array.
	 */
	@Override
	public JSONArray loadAttributeModule() throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT id,name from module_attribute_templet";
		JSONArray jsonArr = new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				JSONObject json = new JSONObject();
				json.put("attributeModuleId", rs.getString("id"));
				json.put("attributeModuleName", rs.getString("name"));
				jsonArr.add(json);
			}
			return jsonArr;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * Looks only at pm_project_info, unlike isWorkflowUsedByProject, which reads a per-project
	 * workflow table.
	 */
	@Override
	public Boolean checkWorkFlowIsUse(int flowId) throws SQLException {

		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sqlProj = "SELECT count(*) from pm_project_info WHERE workflow = ?";
		try {
			session = openSession();
			conn = session.connection();

			ps = conn.prepareStatement(sqlProj);
			ps.setInt(1, flowId);
			rs = ps.executeQuery();
			if (rs.next() && rs.getInt(1) > 0) {// 关联projectid，该工作流被使用不让删除
				return true;
			}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return false;
	}

	@Override
	public JSONArray loadRoleGroup() throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray jsonArr = new JSONArray();
		// Both group types 'group' and 'DEF_GROUP' are accepted, limited to project-range roles.
		String sql = "SELECT id,name from sys_role WHERE (type = 'group' or type='DEF_GROUP') AND role_range = 'project'";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rs.getInt("id"));
				json.put("name", rs.getString("name"));
				jsonArr.add(json);
			}
			return jsonArr;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * Roles linked to the group in sys_role_menu, with isManager 3 links ignored. Ids come back as
	 * strings, and the name goes under "label" rather than "name".
	 */
	@Override
	public JSONArray queryRoleByGroupId(int roleGroupId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray jsonArr = new JSONArray();

		String sql = "SELECT id,name from sys_role WHERE id in (SELECT DISTINCT(role_id) FROM sys_role_menu WHERE group_id = ? AND isManager!=3)";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, roleGroupId);
			rs = ps.executeQuery();
			while (rs.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rs.getString("id"));
				json.put("label", rs.getString("name"));
				jsonArr.add(json);
			}
			return jsonArr;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * 验证工作流是否可以修改（使用该工作流的项目中已有缺陷则不可修改）
	 * 
	 * @param flowId
	 *            工作流id
	 * @throws SQLException
	 */
	public JSONObject canUpdateWorkFlow(int flowId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONObject returnJson = new JSONObject();
		String sql = "select project_id from pm_project_info where workflow = ?";
		String projectIds = "";
		try {
			// flag starts true and turns false, with a message, only when a bug is found.
			returnJson.put("flag", true);
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			// 根据工作流找到相应项目
			ps.setInt(1, flowId);
			rs = ps.executeQuery();
			// Projects 7 and 9 give the clause " project_id = 7 or  project_id = 9", one equality
			// per project joined by "or".
			while (rs.next()) {
				if (!projectIds.equals("")) {
					projectIds += " or ";
				}
				projectIds += " project_id = " + rs.getString("project_id");
			}
			// 判断相应项目中是否已有缺陷
			if (!projectIds.equals("")) {
				sql = "select id from bug_table where " + projectIds;
				ps.close();
				ps = conn.prepareStatement(sql);
				rs = ps.executeQuery();
				// One bug row is enough, so only the first row is checked.
				if (rs.next()) {
					returnJson.put("flag", false);
					returnJson.put("message", "该工作流在项目中已提交缺陷,不允许修改!");
				}
			}
			return returnJson;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

}
