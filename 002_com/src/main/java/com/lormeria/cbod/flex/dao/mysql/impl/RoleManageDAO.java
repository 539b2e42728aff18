/*
 * Manages role and bug-status entries kept in tx_pklistmemo, and also answers workflow, role-group
 * and attribute-template queries. Every method opens its own session through the inherited
 * openSession, works on the session's JDBC connection, commits its writes explicitly and hands its
 * JDBC objects to closeSession in a finally block. Global entries are written with -1 in the slot
 * the lookups filter on as project id. Each new entry is numbered one past the current maximum
 * tx_index for its plname. Read methods return rows as net.sf.json arrays or objects, and checks
 * report counts as booleans or small status codes.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.Tx_pklistmemo;
import com.hibernate.mapping.ProjectTable;
import com.lormeria.cbod.flex.dao.inter.IRoleManageDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserInfoDAO;

/**
 * 角色表tx_pklistmemo.plname标识符为：
 * 
 * 用户角色:user_table_access_level
 * 
 * 缺陷状态:bug_table_status
 */
public class RoleManageDAO extends UserInfoDAO implements IRoleManageDAO {
	/**
	 * Used only by changeProjectWorkflow, to record a failure before it is rethrown.
	 */
	private static Log log = LogFactory.getLog(RoleManageDAO.class);

	/**
	 * 添加角色
	 * 
	 * @param roleName
	 *            角色名称
	 * @param desc
	 *            角色描述
	 * @return 新角色的索引; 0:角色名称已经存在
	 * @throws SQLException
	 */
	public synchronized int addRole(String roleName, String desc)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			ProjectBaseInfoDAO pbdao = new ProjectBaseInfoDAO();
			pbdao.getAllProject();
			session = openSession();
			// Statements run on the raw JDBC connection behind the Hibernate session, so the
			// explicit commit below acts on that connection directly.
			conn = session.connection();
			// A role name counts as taken only when a user_table_access_level row with project id
			// -1 already carries it in tx_desc; such a match returns 0 before anything is written.
			String sql = "select * from tx_pklistmemo tpk where tpk.plname =? "
					+ "and tpk.tx_desc=? and tpk.project_Id=? limit 1";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "user_table_access_level");
			pstmt.setString(2, roleName);
			pstmt.setInt(3, -1);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				return 0;
			}
			// max(tx_index) always yields one row, and that row holds NULL when no global role
			// exists; getInt reads NULL as 0, so the first role gets 1, and when roles reach index
			// 4 the next one gets 5.
			int roleIndex = 1;
			sql = "select max(tx_index) from tx_pklistmemo tpk where tpk.plname =? and project_id = ? order by tx_index desc";
			// The earlier statement is closed before the variable is reused, because the finally
			// block closes only the last statement assigned.
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "user_table_access_level");
			pstmt.setInt(2, -1);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				roleIndex = rset.getInt(1) + 1;
			}

			// Values are bound by position, so their order must follow the table's column order;
			// the new index fills both the second and third columns, and the name and description
			// fill the fourth and fifth.
			sql = "insert into tx_pklistmemo values (?,?,?,?,?,?,?)";
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "user_table_access_level");
			pstmt.setInt(2, roleIndex);
			pstmt.setInt(3, roleIndex);
			pstmt.setString(4, roleName);
			pstmt.setString(5, desc);
			pstmt.setInt(6, -1);
			pstmt.setInt(7, 0);
			pstmt.execute();
			conn.commit();
			// The returned index serves as the role id, since deleteRole removes roles by matching
			// tx_index.
			return roleIndex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * 添加缺陷状态
	 * 
	 * @param name
	 *            状态名称
	 * @return 新状态的索引; 0:状态名称已经存在
	 * @throws SQLException
	 */
	public synchronized int addState(String name) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			// This is the same duplicate test as in addRole, made under bug_table_status; 0 means
			// a global status with this name already exists.
			String sql = "select * from tx_pklistmemo tpk where tpk.plname =? "
					+ "and tpk.tx_desc=? and tpk.project_Id=? limit 1";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "bug_table_status");
			pstmt.setString(2, name);
			pstmt.setInt(3, -1);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				return 0;
			}
			// The next index is found as in addRole: one past the global maximum, or 1 when there
			// is none.
			int roleIndex = 1;
			sql = "select max(tx_index) from tx_pklistmemo tpk where tpk.plname =? and project_id = ? order by tx_index desc";
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "bug_table_status");
			pstmt.setInt(2, -1);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				roleIndex = rset.getInt(1) + 1;
			}

			// Only the first two columns, id and name, are read; the resulting list only sets how
			// many times the loop below runs.
			sql = "select * from project_table";
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			List<ProjectTable> projectList = new ArrayList<ProjectTable>();
			while (rset.next()) {
				ProjectTable project = new ProjectTable();
				project.setId(rset.getInt(1));
				project.setName(rset.getString(2));
				projectList.add(project);
			}

			// Each pass rereads every bug_table_status row of any project and inserts the global
			// entry only if no row carries this name yet; after one pass inserts, later passes
			// find the name and skip, so the loop adds at most one row.
			boolean stateInserted = false;
			for (ProjectTable projectTable : projectList) {
				// 得到缺陷状态数据
				sql = "select * from tx_pklistmemo where plname='bug_table_status'";
				pstmt.close();
				pstmt = conn.prepareStatement(sql);
				rset = pstmt.executeQuery();
				List<Tx_pklistmemo> memoList = new ArrayList<Tx_pklistmemo>();
				List<String> descList = new ArrayList<String>();
				while (rset.next()) {
					Tx_pklistmemo memo = new Tx_pklistmemo();
					memo.setPlname(rset.getString("plname"));
					memo.setIndex(rset.getInt("tx_index"));
					memo.setValue(rset.getInt("tx_value"));
					memo.setDesc(rset.getString("tx_desc"));
					memo.setDisplay(rset.getString("display"));
					memo.setProjectId(rset.getInt("project_id"));
					memo.setPkid(rset.getInt("pk_id"));
					memoList.add(memo);
					descList.add(memo.getDesc());
				}
				if (!descList.contains(name)) {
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
					stateInserted = true;
				}
			}

			// When the loop inserted nothing, because there are no projects or the name already
			// exists under another project id, the same row is inserted here; either way a
			// non-zero return means exactly one row was added.
			if (stateInserted) {
				return roleIndex;
			}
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

	/**
	 * 删除角色
	 * 
	 * @param roleId
	 *            角色id
	 * 
	 * @return 返回值：1：在项目中已添加此角色，不可删除 2：已有用户使用此角色，不可删除 0：删除成功
	 * @throws SQLException
	 */
	public int deleteRole(int roleId) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;

		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// The checks run in order, so a role that is both assigned in a project and held by a
			// user reports 1, not 2.
			String sql = "select count(*) from project_user_list_table where access_level = "
					+ roleId;
			rset = stmt.executeQuery(sql);
			if (rset.next() && rset.getInt(1) > 0) {
				return 1;
			}

			// 判断用户表中是否有此角色的用户
			sql = "select count(*) from user_table where access_level = "
					+ roleId;
			rset = stmt.executeQuery(sql);
			if (rset.next() && rset.getInt(1) > 0) {
				return 2;
			}

			// Only the user_table_access_level entry whose tx_index equals roleId is removed, and
			// 0 is returned only after this delete has been committed.
			sql = "delete from tx_pklistmemo where plname='user_table_access_level' and tx_index = "
					+ roleId;
			stmt.execute(sql);
			conn.commit();
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return 0;
	}

	/**
	 * 删除状态
	 * 
	 * @param stateIds
	 *            缺陷状态索引
	 * @throws SQLException
	 */
	public synchronized boolean deleteState(List<Integer> stateIds)
			throws SQLException {
		Session session = null;
		PreparedStatement pstmt = null;
		// 获取当前连接
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			// Auto-commit is turned off so that every delete in the batch is committed together by
			// the single commit below.
			conn.setAutoCommit(false);
			// 删除缺陷状态
			String sql = "delete from tx_pklistmemo where plname='bug_table_status' and tx_index = ?";
			pstmt = conn.prepareStatement(sql);
			// Each index adds one delete to the batch; ids with no matching row delete nothing.
			for (Integer index : stateIds) {
				pstmt.setInt(1, index);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
			return true;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * 更换工作流
	 * 
	 * @throws SQLException
	 */
	public boolean changeProjectWorkflow(Integer projectId, Integer workflowId)
			throws SQLException {
		Session session = null;
		PreparedStatement pstmt = null;
		// 获取当前连接
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// 更改项目配置表中的工作流
			String sql = "update pm_project_info set workflow = ? where project_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return true;
	}

	// 判断workFlow是否被某个项目使用
	public boolean isWorkflowUsedByProject(Integer workflowId, Integer projectId)
			throws SQLException {
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// 获取当前连接
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			// The result is true when at least one workflow row has templeteid equal to
			// workflowId; count(*) always returns a single row.
			String sql = "SELECT count(*) count FROM workflow w where w.templeteid = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			rset = pstmt.executeQuery();
			if (rset.next() && rset.getInt(1) > 0) {
				return true;
			}
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return false;
	}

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
			// Each template becomes an object with attributeModuleId and attributeModuleName, with
			// the id read as a string; an empty table gives an empty array.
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
			// If no pm_project_info row uses the flow, project_table is checked next, so true
			// means that either table references it.
			ps.close();
			ps = conn.prepareStatement("SELECT count(*) from project_table WHERE workflow = ?");
			ps.setInt(1, flowId);
			rs = ps.executeQuery();
			if (rs.next() && rs.getInt(1) > 0) {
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
		// Only project-range groups of type group or DEF_GROUP are listed, and their ids are kept
		// as ints.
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

	@Override
	public JSONArray queryRoleByGroupId(int roleGroupId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray jsonArr = new JSONArray();

		// Roles are those linked to the group through sys_role_menu, leaving out rows whose
		// isManager is 3; DISTINCT lists a role once however many menu rows it has. The id comes
		// back as a string and the name under label.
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
		// planning projects keep their workflow in pm_project_info, test projects in project_table
		String sql = "select project_id from pm_project_info where workflow = ? union select id from project_table where workflow = ?";
		// The column of a UNION takes the name from the first select, so ids from project_table
		// are also read under project_id.
		String projectIds = "";
		try {
			// flag starts true, so a flow that no project uses, or whose projects have no bugs,
			// may be changed.
			returnJson.put("flag", true);
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			// 根据工作流找到相应项目
			ps.setInt(1, flowId);
			ps.setInt(2, flowId);
			rs = ps.executeQuery();
			// Matching ids are joined into an OR clause; for projects 7 and 9 it becomes "
			// project_id = 7 or  project_id = 9".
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
