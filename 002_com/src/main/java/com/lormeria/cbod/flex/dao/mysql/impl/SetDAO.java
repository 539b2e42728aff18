/*
 * Stores a tree of sets in the allset table, where level-0 rows are groups and level-1 rows are
 * leaf sets whose table_name is "Set" plus a counter. It also keeps each leaf's member cases in
 * allset_set and their dependencies in allset_set_dep. Each public method opens a Hibernate
 * session through openSession, takes its JDBC connection, runs its statements, commits, and passes
 * what it opened to closeSession in finally. Private helpers and the Connection-taking overloads
 * work on a caller's connection or statement and never commit, so several inserts or deletes land
 * in one transaction. getChildGroupAndSet builds Allcase entries carrying pk_id, table_name and
 * level, which is the shape removeGroup and isSetGroupBindCycle branch on.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.manualtest.dao.module.Allcase;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class SetDAO extends DbConnection implements ISetDAO {

	private static Log log = LogFactory.getLog(SetDAO.class);

	/**
	 * Built once per SetDAO instance from the factory; only addLeaf uses it, to draw the counter
	 * that forms a leaf's table name.
	 */
	private ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();

	/**
	 * Inserts a level-0 group row with an empty NAME and NULL TABLE_NAME, storing planId in
	 * default1 and the creation date as a yyyy-MM-dd string. It returns JSON holding the generated
	 * key under "id", or an empty object if the driver returns no key.
	 */
	public JSONObject addGroup(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		String sqlstr = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			sqlstr = "insert into allset (PROJECT_ID,GROUP_NAME,NAME,TABLE_NAME,DATA_NAME,VERSION,DESCRIPTION,created_user,created_date,parent_id,level,default1) values (?,?,'',NULL,NULL,NULL,?,?,?,?,0,?)";
			log.info(sqlstr);
			// RETURN_GENERATED_KEYS must be requested here, or getGeneratedKeys below would not
			// yield the new pk_id.
			pstmt = conn.prepareStatement(sqlstr, Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, param.getInt("projectId"));
			pstmt.setString(2, param.getString("group"));
			pstmt.setString(3, param.getString("groupDesc"));
			pstmt.setString(4, param.getString("userName"));
			pstmt.setString(5, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			pstmt.setInt(6, param.getInt("parentId"));
			pstmt.setString(7, param.getString("planId"));
			pstmt.execute();
			// 获取pkid
			rset = pstmt.getGeneratedKeys();
			if (rset.next()) {
				returnJson.put("id", rset.getInt(1));
			}
			// This method never calls setAutoCommit, so the explicit commit runs under whatever
			// commit mode the session's connection already has.
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			// Callers see an unchecked RuntimeException wrapping the SQLException, unlike most
			// methods here, which rethrow SQLException directly.
			throw new RuntimeException(e);
		} finally {
			closeSession(null, pstmt, conn, session);
		}

		return returnJson;

	}

	/**
	 * Works in two modes. A non-blank qstr searches the whole project for rows whose group_name or
	 * name contains it, and parentId and planId are ignored. A blank qstr lists the direct
	 * children of parentId that belong to planId. A null qstr fails at trim().
	 */
	@Override
	public List<Allcase> loadSetByParentId(Integer parentId, Integer projectId, String qstr, String planId)
			throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Connection conn = null;
		Session session = null;
		StringBuffer sqlstr = new StringBuffer();
		List<Allcase> list = new ArrayList<Allcase>();

		try {
			session = openSession();
			conn = session.connection();

			sqlstr.append(
					"select pk_id,group_name,name,table_name,description,level ,parent_id,default1 from allset where ");
			if (!"".equals(qstr.trim())) {
				sqlstr.append(" PROJECT_ID=? and (group_name like ? or name like ?)");
			} else {
				sqlstr.append(" PROJECT_ID=? and parent_id=? and default1 = ?");
			}
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr.toString());
			if (!"".equals(qstr.trim())) {
				pstmt.setInt(1, projectId);
				// The pattern wraps the untrimmed qstr, so " log" becomes "% log%" and keeps its
				// leading space, even though blankness was tested on the trimmed value.
				pstmt.setString(2, new StringBuilder("%").append(qstr).append("%").toString());
				pstmt.setString(3, new StringBuilder("%").append(qstr).append("%").toString());
			} else {
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, parentId);
				pstmt.setString(3, planId);
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {
				Allcase ac = new Allcase();
				ac.setPkId(rset.getInt("pk_id"));
				ac.setGroupName(rset.getString("group_name"));
				ac.setName(rset.getString("name"));
				ac.setTableName(rset.getString("table_Name"));
				ac.setDescription(rset.getString("description"));
				ac.setLevel(rset.getInt("level"));
				ac.setParentId(rset.getInt("parent_id"));
				ac.setDefault1(rset.getString("default1"));
				list.add(ac);
			}

		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			// The original SQLException is rethrown unchanged after logging, and finally still
			// passes the result set and statement on.
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

		return list;
	}

	/**
	 * Renames a group and replaces its description. The row is matched on pk_id alone; projectId
	 * does not appear in the SQL.
	 */
	@Override
	public void updateGroup(String newName, String groupDesc, Integer pkId, int projectId) throws Exception {

		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		String sqlstr = null;

		try {
			session = openSession();
			conn = session.connection();
			sqlstr = "update allset set group_name = ?,DESCRIPTION=? where pk_id = ?";
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newName);
			pstmt.setString(2, groupDesc);
			pstmt.setInt(3, pkId);
			pstmt.execute();
			conn.commit();

		} finally {
			closeSession(null, pstmt, conn, session);
		}

	}

	/**
	 * Draws the next counter from increaseTranIndex("set_allset", projectId) before any session is
	 * opened, and builds the table name from it; for example, 42 gives "Set42". The private
	 * overload does the insert on this connection, then this method commits and adds "tableName"
	 * to the JSON, next to the generated "id".
	 */
	@Override
	public JSONObject addLeaf(JSONObject param) throws Exception {
		JSONObject returnJson = new JSONObject();

		Connection conn = null;
		Session session = null;

		try {
			// table_name = “Set” + pk_id
			int pkId = sysdao.increaseTranIndex("set_allset", param.getInt("projectId"));
			String tableName = new StringBuilder("Set").append(pkId).toString();

			int projectId = param.getInt("projectId");
			String group = param.getString("group");
			String name = param.getString("name");
			String desc = param.getString("setDesc");
			String userName = param.getString("userName");
			Integer parentId = param.getInt("parentId");
			String planId = param.getString("planId");
			session = openSession();
			conn = session.connection();
			returnJson = addLeaf(group, name, tableName, desc, userName, projectId, parentId, planId, conn);
			conn.commit();
			returnJson.put("tableName", tableName);
		} finally {
			// Only the connection and session are passed on, because the private addLeaf closes
			// its own statement.
			closeSession(null, null, conn, session);
		}

		return returnJson;
	}

	/**
	 * Inserts a level-1 leaf row on the caller's connection and does not commit, so the caller
	 * owns the transaction. Its result JSON holds only the generated "id".
	 */
	private JSONObject addLeaf(String group, String name, String tableName, String desc, String userName, int projectId,
			Integer parentId, String planId, Connection conn) throws SQLException {

		JSONObject returnJson = new JSONObject();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sqlstr = "insert into allset (PROJECT_ID,GROUP_NAME,NAME,TABLE_NAME,DATA_NAME,VERSION,DESCRIPTION,created_user,created_date,parent_id,level,default1) values (?,?,?,?,NULL,NULL,?,?,?,?,1,?)";
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr, Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, group);
			pstmt.setString(3, name);
			pstmt.setString(4, tableName);
			pstmt.setString(5, desc);
			pstmt.setString(6, userName);
			pstmt.setString(7, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			pstmt.setInt(8, parentId);
			pstmt.setString(9, planId);

			pstmt.execute();

			// 获取pkid
			rset = pstmt.getGeneratedKeys();
			if (rset.next()) {
				returnJson.put("id", rset.getInt(1));

			}

		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}

		return returnJson;
	}

	/**
	 * Renames a leaf and updates its description, then carries the rename into plan_cycle_set. The
	 * old name must be read before allset is updated, or it would be lost. If no row matches pkId
	 * and projectId, oldName stays null; "name = NULL" matches nothing in SQL, so plan_cycle_set
	 * is left as it was.
	 */
	@Override
	public void updateLeaf(String newName, String desc, Integer pkId, int projectId) throws Exception {

		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		String sqlstr = null;

		try {
			session = openSession();
			conn = session.connection();
			String oldName = null;
			pstmt = conn.prepareStatement("select name from allset where pk_id = ? and project_Id = ?");
			pstmt.setInt(1, pkId);
			pstmt.setInt(2, projectId);
			ResultSet rset = pstmt.executeQuery();
			if (rset.next()) {
				oldName = rset.getString(1);
			}
			rset.close();
			pstmt.close();
			sqlstr = "update allset set name = ?, DESCRIPTION = ? where pk_id = ? and project_Id = ?";
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newName);
			pstmt.setString(2, desc);
			pstmt.setInt(3, pkId);
			pstmt.setInt(4, projectId);
			pstmt.execute();

			sqlstr = "update plan_cycle_set set name = ? where name = ? and project_id = ?";
			log.info(sqlstr);
			// The earlier statement is closed before pstmt is reassigned, so only the last
			// statement is left for closeSession.
			pstmt.close();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newName);
			pstmt.setString(2, oldName);
			pstmt.setInt(3, projectId);
			pstmt.execute();
			conn.commit();

		} finally {
			closeSession(null, pstmt, conn, session);
		}

	}

	/**
	 * Deletes a list of nodes in one transaction. Level-1 entries go through the private
	 * removeLeaf, which clears their allset row, members and dependencies by table name. All other
	 * entries are collected into one OR chain on pk_id and deleted together. On SQLException the
	 * work is rolled back and the exception rethrown.
	 */
	@Override
	public void removeGroup(List<Allcase> groupList, int projectId) throws SQLException {

		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Session session = null;
		Connection conn = null;
		List<String[]> deleteNode = new ArrayList<String[]>();
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// Auto-commit is turned off so that every leaf delete and the group delete commit or
			// roll back as one unit.
			conn.setAutoCommit(false);
			// step 1: delete leaf
			StringBuffer groupPkIdSb = new StringBuffer();
			List<String> deleteGroupList = new ArrayList<String>();
			for (Allcase acase : groupList) {

				if (acase.getLevel() == 1) {
					removeLeaf(acase.getTableName(), stmt, projectId);
					deleteNode.add(new String[] { acase.getName(), acase.getTableName() });
				} else {
					if (groupPkIdSb.length() > 0) {
						groupPkIdSb.append(" or");
					}
					groupPkIdSb.append(" pk_id=").append(acase.getPkId());
					deleteGroupList.add(acase.getGroupName());
				}
			}
			// step 2: delete group
			if (groupPkIdSb.length() > 0) {
				// The pk ids are appended as ints, so groups 3 and 7 give "delete from allset
				// where  pk_id=3 or pk_id=7".
				sqlstr = new StringBuilder("delete from allset where ").append(groupPkIdSb.toString()).toString();
				stmt.execute(sqlstr);
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(rset, stmt, conn, session);

		}

	}

	/**
	 * Does nothing for a null or empty table name. It otherwise deletes, within the caller's
	 * transaction, the allset row with that table_name and every allset_set_dep and allset_set row
	 * whose set_name equals it. This shows that membership rows store the leaf's table name, such
	 * as "Set42", in set_name.
	 */
	private void removeLeaf(String table, Statement stmt, int projectId) throws SQLException {
		if (table == null || "".equals(table)) {
			return;
		}
		// Reusing the statement's connection keeps these prepared statements inside the caller's
		// uncommitted transaction.
		Connection conn = stmt.getConnection();
		String sqlstr = "delete from allset where project_id=? and table_name= ?";
		log.info(sqlstr);
		PreparedStatement pstmt = conn.prepareStatement(sqlstr);
		try {
			pstmt.setInt(1, projectId);
			pstmt.setString(2, table);
			pstmt.execute();

			pstmt.execute();
		} finally {
			pstmt.close();
		}

		sqlstr = "delete from allset_set_dep where set_name=? and project_Id = ?";
		pstmt = conn.prepareStatement(sqlstr);
		try {
			pstmt.setString(1, table);
			pstmt.setInt(2, projectId);
			pstmt.execute();
		} finally {
			pstmt.close();
		}
		sqlstr = "delete from allset_set where set_name=? and project_Id = ?";
		pstmt = conn.prepareStatement(sqlstr);
		try {
			pstmt.setString(1, table);
			pstmt.setInt(2, projectId);
			pstmt.execute();
		} finally {
			pstmt.close();
		}

	}

	/**
	 * Opens its own transaction, runs the shared cleanup, deletes the allset row by table_name on
	 * a separate prepared statement, and commits once at the end. The name argument takes no part
	 * in any SQL.
	 */
	@Override
	public void removeLeaf(String name, String tableName, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			removeLeaf(tableName, stmt, projectId);

			String sqlstr = "delete from allset where project_id=? and table_name = ?";
			PreparedStatement pstmt = conn.prepareStatement(sqlstr);
			try {
				pstmt.setInt(1, projectId);
				pstmt.setString(2, tableName);
				pstmt.execute();
			} finally {
				pstmt.close();
			}
			conn.commit();
		} finally {
			closeSession(null, stmt, conn, session);
		}
	}

	/**
	 * Joins the set's membership rows to allcase on table_name and project, and returns the tier
	 * value of every matched case. The result is an empty Vector when the set has no members.
	 * finally still runs after the return inside try.
	 */
	@Override
	public Vector<String> querySetDependCase(Integer projectId, String tableName) throws SQLException {
		ResultSet rset = null;
		Vector<String> caseList = new Vector<String>();
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sqlstr = new StringBuffer()
					.append("SELECT acase.tier FROM  allset_set aset INNER JOIN allcase acase on aset.table_name=acase.table_name and aset.project_id=acase.project_Id where aset.project_id=? and set_name= ?");
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr.toString());
			stmt.setInt(1, projectId);
			stmt.setString(2, tableName);
			rset = stmt.executeQuery();
			while (rset.next()) {
				caseList.add(rset.getString(1));
			}
			return caseList;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			log.debug(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}

	/**
	 * Fills caseDepends on each Allcase in place from allset_set_dep, using the caller's
	 * connection, which it never closes. For example, an existing "A" plus rows "B" and "C" gives
	 * "A,B,C". A null list returns at once. An SQLException is logged and swallowed, so cases
	 * handled before the failure keep their new values.
	 */
	@Override
	public void getCaseDepends(List<Allcase> caseList, String setName, ITestCaseDAO.DEP_TYPE depType, int projectId,
			Connection conn) {

		if (caseList == null) {
			return;
		}
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = "select depend from allset_set_dep where project_id=? and case_name = ? and set_Name = ?";
		try {
			pstmt = conn.prepareStatement(sqlstr);
			for (Allcase acase : caseList) {
				pstmt.setInt(1, projectId);
				pstmt.setString(2, acase.getCaseName());
				pstmt.setString(3, setName);
				rset = pstmt.executeQuery();
				while (rset.next()) {
					String depends = acase.getCaseDepends();
					if (depends != null && !"".equals(depends)) {
						acase.setCaseDepends(depends + "," + rset.getString(1));
					} else {
						acase.setCaseDepends(rset.getString(1));
					}
				}
				// The parameters are cleared so the same prepared statement can be rebound for the
				// next case.
				pstmt.clearParameters();
			}

		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, null, null);
		}
	}

	/**
	 * Moves a leaf, found by table_name within the project, to a new group_name and parent_id in
	 * its own transaction, and returns an empty JSON object. A null parent_id throws a
	 * NullPointerException when setInt unboxes it.
	 */
	@Override
	public JSONObject cutCase(String group_name, String name, int projectId, String setTableName, Integer parent_id)
			throws SQLException {

		JSONObject returnJson = new JSONObject();

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "update allset set group_name = ?,parent_id =? where table_name = ? and project_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, group_name);
			pstmt.setInt(2, parent_id);
			pstmt.setString(3, setTableName);
			pstmt.setInt(4, projectId);
			pstmt.execute();

			conn.commit();
		} finally {

			closeSession(null, pstmt, conn, session);
		}
		return returnJson;

	}

	/**
	 * Returns true when at least one plan_cycle_set row refers to this set's table name; the while
	 * loop returns on its first row, so it acts as an if.
	 */
	@Override
	public boolean isSetBindCycle(String tableName, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = "select pk_id from plan_cycle_set where project_Id = ? and set_table_name = ?";
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, tableName);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				return true;
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return false;
	}

	/**
	 * Checks in one query whether any level-1 entry in the list is referenced by plan_cycle_set.
	 * It returns false without touching the database when the list holds no leaves.
	 */
	@Override
	public boolean isSetGroupBindCycle(List<Allcase> groupList, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			StringBuffer condition = new StringBuffer();
			List<String> tableNames = new ArrayList<String>();
			for (int i = 0; i < groupList.size(); i++) {
				Allcase agroup = groupList.get(i);
				if (agroup.getLevel() == 1) {
					if (condition.length() > 0) {
						condition.append(" or");
					}
					condition.append(" set_table_name = ?");
					tableNames.add(agroup.getTableName());
				}
			}
			if (condition.length() == 0) {
				return false;
			}
			StringBuffer sql = new StringBuffer().append("select pk_id from plan_cycle_set where project_Id = ? and (")
					.append(condition).append(")");
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql.toString());
			stmt.setInt(1, projectId);
			for (int i = 0; i < tableNames.size(); i++) {
				// projectId takes parameter 1, so the table names start at index 2; two leaves
				// produce "(set_table_name = ? or set_table_name = ?)" bound at 2 and 3.
				stmt.setString(i + 2, tableNames.get(i));
			}
			rset = stmt.executeQuery();
			while (rset.next()) {
				return true;
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			throw e;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return false;
	}

	/**
	 * Returns the subtree under groupId. The first entry is a seed that carries only pk_id, and it
	 * is followed by every descendant with pk_id, table_name and level, gathered level by level
	 * through getDeleteGroupAndSet.
	 */
	@Override
	public List<Allcase> getChildGroupAndSet(Integer groupId, Integer projectId) throws SQLException {

		List<Allcase> deleteList = new ArrayList<Allcase>();
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {

			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			List<Allcase> tmpList = new ArrayList<Allcase>();
			Allcase acase = new Allcase();
			acase.setPkId(groupId);
			tmpList.add(acase);

			deleteList.add(acase);

			getDeleteGroupAndSet(projectId, stmt, deleteList, tmpList);
		} catch (SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			throw e;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return deleteList;
	}

	/**
	 * Runs one query per tree level. tmpList is the current frontier of group ids, and the query
	 * matches children of any of them. All children go into deleteList, but only level-0 children
	 * become the next frontier. For example, if group 5 holds group 8 and leaf 9, the first round
	 * adds both and the next round queries parent_id = 8. The recursion ends only if parent_id
	 * links form a tree.
	 */
	private void getDeleteGroupAndSet(Integer projectId, Statement stmt, List<Allcase> deleteList, List<Allcase> tmpList)
			throws SQLException {

		StringBuffer sql = new StringBuffer().append("select pk_id,table_name,level from allset where ");
		for (int i = 0; i < tmpList.size(); i++) {

			if (i > 0) {
				sql.append(" or");
			}
			sql.append(" parent_id = ").append(tmpList.get(i).getPkId());
		}

		// The frontier is cleared only after the SQL string has been built from it, because the
		// same list is refilled with the next level's groups.
		tmpList.removeAll(tmpList);
		ResultSet rset = null;
		rset = stmt.executeQuery(sql.toString());
		while (rset.next()) {
			Allcase acase = new Allcase();
			acase.setPkId(rset.getInt("pk_id"));
			acase.setTableName(rset.getString("table_name"));
			acase.setLevel(rset.getInt("level"));
			if (rset.getInt("level") == 0) {
				tmpList.add(acase);
			}
			deleteList.add(acase);
		}
		rset.close();
		if (tmpList.size() > 0) {
			getDeleteGroupAndSet(projectId, stmt, deleteList, tmpList);
		}

	}

	/**
	 * For type 0 it counts groups by group_name; for any other type it counts by name, always
	 * within parentId, projectId and the planId stored in default1. A non-blank oldName adds an
	 * exclusion clause, so a rename to itself is not a clash. It returns true when the count is
	 * above zero. Any exception, including a NullPointerException from a null oldName, is rethrown
	 * as a RuntimeException.
	 */
	@Override
	public boolean isSetNameExist(Integer parentId, Integer projectId, String name, String oldName, int type,
			String planId) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Connection conn = null;
		Session session = null;
		StringBuffer sqlstr = new StringBuffer();
		try {
			session = openSession();
			conn = session.connection();
			if (type == 0) {
				sqlstr.append("select count(*) from ").append("allset where group_name = ?");
				if (!"".equals(oldName.trim())) {
					sqlstr.append(" and group_name <> ?");// 把自身排除
				}
			} else {
				sqlstr.append("select count(*) from ").append("allset where name = ?");
				if (!"".equals(oldName.trim())) { // 如果在修改数据
					sqlstr.append(" and name <> ?"); // 把自身排除
				}
			}
			sqlstr.append(" and parent_id=? and project_id = ").append(projectId).append(" and default1 = ?");
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, name);
			// Placeholder positions shift with the optional clause: a blank oldName binds name,
			// parentId and planId at 1 to 3, and a non-blank one binds name, oldName, parentId and
			// planId at 1 to 4.
			if (!"".equals(oldName.trim())) {
				pstmt.setString(2, oldName);
				pstmt.setInt(3, parentId);
				pstmt.setString(4, planId);
			} else {
				pstmt.setInt(2, parentId);
				pstmt.setString(3, planId);
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (rset.getInt(1) > 0) {
					return true;
				}
				break;
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

		return false;
	}

	/**
	 * Adds cases to a set in one transaction. It first removes the membership row for oldName when
	 * that is non-empty. It skips candidates whose table name (element 1) is already in the set,
	 * and gives each remaining one a case name not yet used in the set, writing that name into
	 * element 2 of the caller's array. Any failure rolls back; a non-SQL exception is rethrown as
	 * a new SQLException carrying only its message.
	 */
	@Override
	public JSONObject addCaseToSetList(List<String[]> caseClazz, String name, String oldName, String setName,
			String desc, Integer projectId, List<String> depend, Integer case_seq) throws SQLException {

		JSONObject returnJson = new JSONObject();

		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();

			conn.setAutoCommit(false);
			if (!"".equals(oldName)) {
				List<String> caseNames = new ArrayList<String>(1);
				caseNames.add(oldName);
				deleteDependCom(setName, projectId, caseNames, conn);
			}
			List<String> existCaseName = new ArrayList<String>();
			List<String> existCaseName1 = new ArrayList<String>();

			// check case already existed or not in the set
			StringBuffer sqlstr = new StringBuffer();
			sqlstr.append("SELECT case_name,case_clazz,table_name FROM allset_set where set_name = ?")
					.append(" and project_id = ").append(projectId);
			stmt = conn.prepareStatement(sqlstr.toString());
			stmt.setString(1, setName);
			rset = stmt.executeQuery();
			while (rset.next()) {// existCaseName是已存在的用例名
				existCaseName.add(rset.getString(1));
				existCaseName1.add(rset.getString(3));
			}
			List<String[]> caseNewClazz = new ArrayList<String[]>();
			String tmpName = name;// 新建用例结合后用例名称如果在改用例结合中存在防止重名插入用例时自增
			int count = 0;
			for (int i = 0; i < caseClazz.size(); i++) {
				String[] eachCase = caseClazz.get(i);
				if (!existCaseName1.contains(eachCase[1])) {// 新的用例中存在的旧用例不能在集合中存在
					while (existCaseName.contains(tmpName)) {// 用例名称如果在改用例结合中存在防止重名插入用例时自增
						// Neither count nor tmpName resets between candidates. With "login" and
						// "login_0" already present and name "login", the first new case gets
						// login_1 and the second gets login_2.
						tmpName = name.concat("_").concat(String.valueOf(count++));
					}
					eachCase[2] = tmpName;
					existCaseName.add(tmpName);

					caseNewClazz.add(eachCase);
				}
			}
			if (caseNewClazz.size() > 0) {
				addCaseToSet(caseNewClazz, setName, desc, depend, projectId, conn, case_seq);
			}
			conn.commit();

		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			if (conn != null) {
				conn.rollback();
			}
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw new SQLException(e.getMessage());
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		returnJson.put("flag", true);
		returnJson.put("info", "新增关联用例成功！");
		return returnJson;

	}

	/**
	 * Each array holds the class in slot 0, the table name in slot 1 and the case name in slot 2.
	 * Rows are ordered by wl_action, and the insert binds all 14 columns by position, so it
	 * depends on the column order of allset_set.
	 */
	private void addCaseToSet(List<String[]> caseClazz, String setName, String description, List<String> depends,
			int projectId, Connection conn, Integer case_seq) throws SQLException {

		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		ResultSet rs = null;
		try {
			// -插入CaseName
			int seq = 0;
			String sql = "select max(wl_action)  FROM allset_set where project_id= ? and set_name = ? ";
			StringBuilder upseq = new StringBuilder("update allset_set set wl_action = wl_action+")
					.append(caseClazz.size()).append(" where project_id=").append(projectId)
					.append(" and set_name = ? and wl_action>").append(case_seq);

			// A case_seq of 0 or -1 appends after the current maximum; a NULL max reads as 0, so
			// the first case gets 1. Any other value shifts rows above case_seq up by the list
			// size. For example, case_seq 3 with two cases moves 4, 5 and 6 to 6, 7 and 8, and the
			// new rows take 4 and 5. A null case_seq throws a NullPointerException here when it is
			// unboxed.
			if (case_seq == 0 || case_seq == -1) {
				pstmt = conn.prepareStatement(sql);
				log.info(sql);
				pstmt.setInt(1, projectId);
				pstmt.setString(2, setName);
				rs = pstmt.executeQuery();
				while (rs.next()) {
					seq = rs.getInt(1);
				}
			} else {
				seq = case_seq;
				pstmt = conn.prepareStatement(upseq.toString());
				pstmt.setString(1, setName);
				pstmt.executeUpdate();
			}
			seq++;

			String sql1 = "insert into allset_set values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt1 = conn.prepareStatement(sql1);
			int count = 0;
			for (String[] objs : caseClazz) {
				String name = objs[2];
				String clazz = objs[0];
				String tableName = objs[1];
				pstmt1.setInt(1, projectId);
				pstmt1.setString(2, name);
				pstmt1.setString(3, clazz);
				pstmt1.setInt(4, 0);
				pstmt1.setString(5, "");
				pstmt1.setString(6, "");
				pstmt1.setString(7, tableName);
				pstmt1.setInt(8, seq++);
				pstmt1.setString(9, "");
				pstmt1.setString(10, "");
				pstmt1.setString(11, description);
				pstmt1.setInt(12, 0);
				pstmt1.setString(13, setName);
				pstmt1.setInt(14, 0);

				pstmt1.addBatch();
				if (count % 100 == 0) {
					pstmt1.executeBatch();
				}
			}

			if (count % 100 != 0) {
				pstmt1.executeBatch();
			}

		} finally {
			// Both statements are closed separately, because pstmt and pstmt1 are prepared
			// independently in the same try.
			closeSession(rs, pstmt, null, null);
			closeSession(null, pstmt1, null, null);
		}

	}

	/**
	 * 开始删除用例
	 * 
	 * @param caseNames
	 * @throws SQLException
	 */
	public void deleteDependCom(String tableName, int projectId, List<String> caseNames, Connection conn)
			throws SQLException {
		// addCaseToSetList passes an Integer projectId, so Java overload resolution picks the
		// Integer version below, not this int one.
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {

			// tableName is matched against set_name and each entry of caseNames against
			// table_name. All deletes run as one batch on the caller's connection, with no commit.
			sqlstr = "delete from allset_set where project_Id = ? and set_Name = ?  and table_name =?";
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			for (String caseName : caseNames) {
				pstmt.setInt(1, projectId);
				pstmt.setString(2, tableName);
				pstmt.setString(3, caseName);
				pstmt.addBatch();
			}
			pstmt.executeBatch();

		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	/**
	 * Opens its own session, turns off auto-commit and commits the batch itself. Any exception is
	 * logged and swallowed despite the throws clause, so callers get no signal that the delete
	 * failed.
	 */
	public void deleteDependCom(String tableName, Integer projectId, List<String> caseNames) throws SQLException {
		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		String sqlstr = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			sqlstr = "delete from allset_set where project_Id = ? and set_Name = ?  and table_name =?";
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			for (String caseName : caseNames) {
				pstmt.setInt(1, projectId);
				pstmt.setString(2, tableName);
				pstmt.setString(3, caseName);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * The interface version that works on a caller's connection. It leaves commit and connection
	 * cleanup to that caller and closes only its own statement.
	 */
	@Override
	public void deleteDependCom(String tableName, Integer projectId, List<String> caseNames, Connection conn)
			throws SQLException {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			sqlstr = "delete from allset_set where project_Id = ? and set_Name = ?  and table_name =?";
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			for (String caseName : caseNames) {
				pstmt.setInt(1, projectId);
				pstmt.setString(2, tableName);
				pstmt.setString(3, caseName);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

}
