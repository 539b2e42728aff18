/*
 * Reads and writes a project's test-set tables. The allset table holds the tree of groups and leaf
 * sets. For each leaf, allset_set holds its case entries, allset_set_io its arguments and
 * allset_set_dep the dependencies between its cases. Typical public operations open a session,
 * take its JDBC connection and build SQL qualified by the schema name that setDatabase returns for
 * the project. They release everything through closeSession in a finally block. Multi-step writes
 * turn off auto-commit, run private helpers on that one connection and commit once at the end. A
 * group row has a NULL table_name, while a leaf row carries a generated name such as Set12, which
 * the allset_set tables use as set_name.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.IFINALNAME;
import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.model.HandleTestCase;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.util.UUIDHexGenerator;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.AllcaseSet;
import com.ixvavex.testcenter.importer.model.CaseDataItems;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SetDAO extends TestDAO implements ISetDAO {
	Logger log = Logger.getLogger(SetDAO.class);
	/**
	 * Points the inherited ALLTABLE name at allset. loadSetTree, loadSetByGroup, addGroup, addLeaf
	 * and addSetToSet build their table names from it; other methods write allset into their SQL
	 * directly.
	 */
	public SetDAO() {
		ALLTABLE = "allset";
	}

	/**
	 * 加载测试集树形结构
	 * 
	 * @param param
	 *            查询参数(projectId 项目ID, qstr 查询条件)
	 * @return 测试集树形结构
	 * @throws SQLException
	 * @throws Exception
	 */
	@Override
	public JSONArray loadSetTree(JSONObject param) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Connection conn = null;
		Session session = null;
		StringBuffer sqlstr = new StringBuffer();
		try {
			// projectId is used twice: once to pick the schema, and once appended into the SQL
			// text as a number. Only the qstr search terms go through bind parameters.
			Integer projectId = param.getInt("projectId");
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// An empty qstr means no filter. Any other value is wrapped as %qstr% and matched
			// against both group_name and name, so searching pay binds the pattern %pay% to both
			// placeholders.
			String qstr = param.getString("qstr");
			sqlstr
					.append("select project_id,group_name,name,table_name,description,version from ")
					.append(database).append(".").append(ALLTABLE).append(
							" where project_id=")
					.append(param.getInt("projectId"));
			if (!"".equals(qstr)) {
				sqlstr
						.append(" and (group_name like ? or name like ?)");
			}
			sqlstr.append(" order by group_name,name");

			pstmt = conn.prepareStatement(sqlstr.toString());
			// The same emptiness test guards both the extra SQL clause and the bindings, which
			// keeps the two placeholders and the two setString calls in step; with no filter the
			// statement has no placeholders at all.
			if (!"".equals(qstr)) {
				pstmt.setString(1, new StringBuilder("%").append(qstr).append(
						"%").toString());
				pstmt.setString(2, new StringBuilder("%").append(qstr).append(
						"%").toString());
			}
			log.info(sqlstr);
			rset = pstmt.executeQuery();
			// group holds the name of the group whose header is open. The empty string stands for
			// "no header opened yet", which is why the first row always takes the first branch.
			String group = "";
			JSONArray jsonArr = new JSONArray();
			// children collects the entries of the open group and child is the open header. Both
			// stay null when the query returns no rows, so an empty project yields an empty array.
			JSONArray children = null;
			JSONObject child = null;
			while (rset.next()) {
				// The first row of each group opens the group header. A leaf row (non-NULL
				// table_name) there, e.g. when the search filter drops the group row, is also added
				// as a child. Normally addGroup stores the group row with name '' and the query
				// orders by group_name then name, so that row sorts first within its group.
				if ("".equals(group)) {
					children = new JSONArray();
					group = rset.getString(2);
					child = new JSONObject();
					child.put("group", rset.getString(2));
					if (rset.getString(4) == null) {
						// A group row carries no table_name, so instead of becoming a child it
						// supplies the header's description.
						child.put("description", rset.getString(5));
					} else {
						children.add(toSetChild(rset));
					}
				} else {
					// Group names are compared ignoring case. A row whose group differs from the
					// previous one closes the current group and becomes the next header, and is
					// also added as a child when it is a leaf.
					if (!group.equalsIgnoreCase(rset.getString(2))) {
						child.put("children", children);
						jsonArr.add(child);
						children = new JSONArray();
						child = new JSONObject();
						group = rset.getString(2);
						child.put("group", group);
						if (rset.getString(4) != null) {
							children.add(toSetChild(rset));
						} else {
							child.put("description", rset.getString(5));
						}
					} else {
						// Rows after the first one in the same group are always added as children,
						// built field by field in the same way toSetChild builds them; no
						// table_name test is made on this path.
						JSONObject setChild = new JSONObject();
						setChild.put("group", rset.getString(2));
						setChild.put("name", rset.getString(3));
						setChild.put("tableName", rset.getString(4));
						setChild.put("description", rset.getString(5));
						children.add(setChild);
					}
				}
			}
			// Flushes the last open group, which the loop never closes because a header is closed
			// only when the next group starts. For rows G1 group, G1/A, G2 group, the loop emits
			// G1 when it meets G2, and this block emits G2.
			if (child != null) {
				if (children != null) {
					child.put("children", children);
				}
				jsonArr.add(child);
			}
			return jsonArr;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Maps one row of loadSetTree's select into a tree leaf by column position: 2 group_name, 3
	 * name, 4 table_name, 5 description. The version column (6) is not copied.
	 */
	private JSONObject toSetChild(ResultSet rset) throws SQLException {
		JSONObject setChild = new JSONObject();
		setChild.put("group", rset.getString(2));
		setChild.put("name", rset.getString(3));
		setChild.put("tableName", rset.getString(4));
		setChild.put("description", rset.getString(5));
		return setChild;
	}

	/**
	 * 按分组名加载测试集
	 * 
	 * @param groupName
	 *            父节点分组名
	 * @param projectId
	 *            项目ID
	 * @param parentId
	 *            父节点ID
	 * @return 测试集列表
	 * @throws SQLException
	 * @throws Exception
	 */
	@Override
	public List<Allcase> loadSetByGroup(String groupName, Integer projectId,
			Integer parentId) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Connection conn = null;
		Session session = null;
		StringBuffer sqlstr = new StringBuffer();
		List<Allcase> list = null;
		try {
			session = openSession();
			conn = session.connection();
			String database = setDatabase(projectId);
			// The table_name IS NOT NULL filter keeps only leaf rows, so the group's own row is
			// never returned.
			sqlstr
					.append(
							"select project_id,group_name,name,table_name,description from ")
					.append(database).append(".").append(ALLTABLE).append(
							" where table_Name is not null and project_id=")
					.append(projectId).append(" and group_name=?");
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, groupName);
			rset = pstmt.executeQuery();
			// list is created only when a first row exists, so a group with no leaves returns null
			// rather than an empty list. Callers must test for null before iterating.
			if (rset.next()) {
				list = new ArrayList<Allcase>();
				Allcase ac = new Allcase();
				ac.setGroupName(rset.getString("group_name"));
				ac.setName(rset.getString("name"));
				ac.setTableName(rset.getString("table_Name"));
				// The description column is put into the Allcase version property; callers that
				// read the version here get the set's description.
				ac.setVersion(rset.getString("description"));
				list.add(ac);
			}
			while (rset.next()) {
				Allcase ac = new Allcase();
				ac.setGroupName(rset.getString("group_name"));
				ac.setName(rset.getString("name"));
				ac.setTableName(rset.getString("table_Name"));
				ac.setVersion(rset.getString("description"));
				list.add(ac);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}
	/**
	 * 添加分组
	 * 
	 * @param param
	 *            参数(projectId 项目ID, group 分组名称, groupDesc 分组描述, userName 当前用户名)
	 * @throws SQLException
	 */
	@Override
	public JSONObject addGroup(JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		String sqlstr = null;
		try {
			Integer projectId = param.getInt("projectId");
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// NAME is the empty string and TABLE_NAME, DATA_NAME and VERSION are NULL. Only group,
			// description, creator and timestamp come from the caller, and created_date is taken
			// from StringUtil.getNow().
			sqlstr = new StringBuilder("insert into ").append(database).append(
					".").append(ALLTABLE).append(
					" (PROJECT_ID,GROUP_NAME,NAME,TABLE_NAME,DATA_NAME,VERSION,DESCRIPTION,created_User,created_date) values (?,?,'',NULL,NULL,NULL,?,?,?)")
					.toString();
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, param.getInt("projectId"));
			pstmt.setString(2, param.getString("group"));
			pstmt.setString(3, param.getString("groupDesc"));
			pstmt.setString(4, param.getString("userName"));
			pstmt.setTimestamp(5, StringUtil.getNow());
			pstmt.execute();
			conn.commit();
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		// No key is put into the returned object, so callers receive an empty JSON object on
		// success; failures arrive as the SQLException.
		return returnJson;
	}

	/**
	 * 编辑分组
	 * @param newName 新的分组名称
	 * @param groupDesc 分组描述
	 * @param oldName 旧的分组名
	 * @throws Exception
	 *
	 */
	public void updateGroup(String newName, String groupDesc, String oldName, int projectId)
			throws Exception {
		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		String sqlstr = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// Leaves share group_name with their group row, so this one update renames the group
			// and moves every leaf in it. DESCRIPTION is changed only on the group row (NULL
			// table_name).
			sqlstr = new StringBuilder("update ").append(database).append(
					".allset set group_name = ?,DESCRIPTION=CASE WHEN table_name IS NULL THEN ? ELSE DESCRIPTION END where group_name = ? and project_Id = ?")
					.toString();
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newName);
			pstmt.setString(2, groupDesc);
			pstmt.setString(3, oldName);
			// projectId is bound as a parameter here, while the group names are matched exactly as
			// given, with case respected as the database collation decides.
			pstmt.setInt(4, projectId);
			pstmt.execute();
			conn.commit();

		} finally {
			closeSession(null, pstmt, conn, session);
		}

	}

	/**
	 * 添加测试集叶子
	 * 
	 * @param param
	 *            参数(projectId 项目ID, group 分组名, name 测试集名, setDesc 描述, userName 当前用户名)
	 * @return 含新测试集表名的JSON
	 * @throws SQLException
	 */
	@Override
	public JSONObject addLeaf(JSONObject param) throws Exception {
		JSONObject returnJson = new JSONObject();
		Connection conn = null;
		Session session = null;
		try {
			// The table name comes from a per-project counter named set_allset. If
			// increaseTranIndex returns 12, the new leaf's table_name is Set12, and that string is
			// the set_name every allset_set row of this set will carry.
			int pkId = sysdao.increaseTranIndex("set_allset", param
					.getInt("projectId"));
			String tableName = new StringBuilder("Set").append(pkId).toString();
			int projectId = param.getInt("projectId");
			String group = param.getString("group");
			String name = param.getString("name");
			String desc = param.getString("setDesc");
			String userName = param.getString("userName");
			session = openSession();
			conn = session.connection();
			// The private overload inserts on this connection and closes only its own statement.
			// The commit and the release of the session stay here, so the insert becomes visible
			// only after this commit.
			addLeaf(group, name, tableName, desc, userName, projectId, conn);
			conn.commit();
			// tableName is returned so the client can address the new set's cases, arguments and
			// dependencies, which are all keyed by it.
			returnJson.put("tableName", tableName);
		} finally {
			closeSession(null, null, conn, session);
		}
		return returnJson;
	}

	/**
	 * Unlike the group insert, NAME and TABLE_NAME receive real values here, and that non-NULL
	 * table_name is what marks the row as a leaf in loadSetTree, loadSetByGroup and updateGroup.
	 */
	private void addLeaf(String group, String name, String tableName,
			String desc, String userName, int projectId, Connection conn)
			throws SQLException {
		PreparedStatement pstmt = null;
		try {

			String database = setDatabase(projectId);
			String sqlstr = new StringBuilder("insert into ").append(database)
					.append(".").append(ALLTABLE).append(
							" (PROJECT_ID,GROUP_NAME,NAME,TABLE_NAME,DATA_NAME,VERSION,DESCRIPTION,created_user,created_date) values (?,?,?,?,NULL,NULL,?,?,?)")
					.toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, group);
			pstmt.setString(3, name);
			pstmt.setString(4, tableName);
			pstmt.setString(5, desc);
			pstmt.setString(6, userName);
			pstmt.setTimestamp(7, StringUtil.getNow());
			pstmt.execute();

		} finally {
			// Only the statement is closed; the connection belongs to the caller, which commits or
			// releases it.
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	/**
	 * 删除分组 管理日志，更新依赖/输入输出关系状态，数据痕迹
	 * 
	 * @param group
	 *            分组名
	 * @param projectId
	 *            项目ID
	 * @throws SQLException
	 */

	public void removeGroup(String group, int projectId, String lang)
			throws SQLException {
		Statement stmt = null;
		PreparedStatement groupStmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Session session = null;
		Connection conn = null;
		List<String[]> deleteNode = new ArrayList<String[]>();
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// Every row of the group is read, the group row included. Its NULL table_name makes
			// removeLeaf skip it, but it still lands in deleteNode, contributing a null table name
			// and an empty display name to the lists built below.
			sqlstr = new StringBuilder("select name,table_Name from ").append(
					database).append(".allset a where project_id=").append(
					projectId).append(" and group_name = ?").toString();
			log.info(sqlstr);
			// Auto-commit is switched off before any delete, so the leaf cascades, the group
			// delete, the trace and the relation updates commit or roll back together at the
			// single commit below.
			conn.setAutoCommit(false);
			groupStmt = conn.prepareStatement(sqlstr);
			groupStmt.setString(1, group);
			rset = groupStmt.executeQuery();
			// The rows are buffered first, and removeLeaf runs only after the result set has been
			// read to the end, while it deletes from the same allset table.
			List<String[]> list = new ArrayList<String[]>();
			while (rset.next()) {
				list.add(new String[] { rset.getString(1), rset.getString(2) });
			}
			for (String[] value : list) {
				removeLeaf(value[1], stmt, projectId);
				deleteNode.add(value);
			}
			sqlstr = new StringBuilder("delete from ").append(database).append(
					".allset where project_id=").append(projectId).append(
					" and group_name = ?").toString();
			// This delete removes whatever is still stored under the group name, including the
			// group row itself.
			executeForName(conn, sqlstr, group);
			// 保存历史集合
			saveDeletedData(new StringBuilder(String.valueOf(TCLang.getString(
					"setDao.testSetGroup", lang))).append(group).toString(), 9,
					conn, projectId);
			// 处理删除节点关系
			if ((deleteNode != null) && (deleteNode.size() > 0)) {
				List<String> dependObjList = new ArrayList<String>();
				List<String> nameList = new ArrayList<String>();
				for (String[] value : deleteNode) {
					// 用例级联删除 操作，更新关系为’数据不存在‘状态
					dependObjList.add(value[1]);
					nameList.add(value[0]);
				}

				// dependObjList holds table names and nameList display names, both index-aligned
				// from deleteNode. Relations are updated and removed by table name, while the
				// deleted-data list is saved by display name.
				updateRefleshRelation(null, dependObjList, null, 2, 9, stmt,
						projectId);
				deleteRefleshRelation(dependObjList, "", "", 4, conn, projectId);
				saveDeletedDataList(conn, 9, nameList, projectId);

			}
			conn.commit();
		} catch (SQLException e) {
			// Any SQLException rolls back the whole removal, leaf cascades included, and is
			// rethrown to the caller after its stack trace is printed.
			conn.rollback();
			e.printStackTrace();
			throw e;
		} finally {
			// groupStmt is released in a call of its own because closeSession takes a single
			// statement. The second call releases the result set, the plain Statement, the
			// connection and the session.
			closeSession(null, groupStmt, null, null);
			closeSession(rset, stmt, conn, session);
		}
	}

	/**
	 * 删除测试集及其包含的用例、依赖、输入输出参数
	 * 
	 * @param table
	 *            测试集表名
	 * @param stmt
	 *            数据库语句对象
	 * @param projectId
	 *            项目ID
	 * @throws SQLException
	 */
	private void removeLeaf(String table, Statement stmt, int projectId)
			throws SQLException {
		// A null or empty table name does nothing, so callers can pass group rows through
		// unchanged. Otherwise the allset leaf row is deleted, then the set's dependencies,
		// arguments and case entries, each matched by the table name used as set_name.
		String database = setDatabase(projectId);
		if (table != null && !"".equals(table)) {
			// The deletes run on the Statement's connection, so they join the caller's
			// transaction. The Statement is used only to reach that connection and executes
			// nothing itself.
			Connection conn = stmt.getConnection();
			String sqlstr = new StringBuilder("delete from ").append(database)
					.append(".allset where project_id=").append(projectId)
					.append(" and table_name= ?")
					.toString();
			log.info(sqlstr);
			executeForName(conn, sqlstr, table);
			executeForName(conn, sqlstr, table);

			sqlstr = new StringBuilder("delete from ").append(database).append(
					".allset_set_dep where set_name=?").append(
					" and project_Id = ").append(projectId).toString();
			executeForName(conn, sqlstr, table);
			sqlstr = new StringBuilder("delete from ").append(database).append(
					".allset_set_io where set_name=?").append(
					" and project_Id = ").append(projectId).toString();
			executeForName(conn, sqlstr, table);
			sqlstr = new StringBuilder("delete from ").append(database).append(
					".allset_set where set_name=?").append(
					" and project_Id = ").append(projectId).toString();
			executeForName(conn, sqlstr, table);
		}
	}

	/**
	 * Runs a statement that has exactly one placeholder, binds the value as a string, and closes
	 * the statement even when execution throws.
	 */
	private void executeForName(Connection conn, String sqlstr, String value)
			throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(sqlstr);
		try {
			pstmt.setString(1, value);
			pstmt.execute();
		} finally {
			pstmt.close();
		}
	}

	/**
	 * 删除测试集叶子，更新关系状态并保存删除痕迹
	 * 
	 * @param name
	 *            测试集名称
	 * @param tableName
	 *            测试集表名
	 * @param projectId
	 *            项目ID
	 * @throws SQLException
	 */
	public void removeLeaf(String name, String tableName, int projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// Auto-commit is off, so the cascade of deletes, the relation updates and the trace
			// commit together at the end.
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			removeLeaf(tableName, stmt, projectId);
			String sqlstr = new StringBuilder("delete from ").append(database)
					.append(".allset where project_id=").append(projectId)// 删除相关的关联表和自身表得到依赖
					.append(" and table_name = ?").toString();
			executeForName(conn, sqlstr, tableName);
			List<String> nameList = new ArrayList<String>(1);
			nameList.add(tableName);
			// Relations are updated with the table name, and the deleted-data trace is saved
			// under the display name.
			updateRefleshRelation(null, nameList, null, 2, 9, stmt, projectId);
			deleteRefleshRelation(nameList, null, "", 4, conn, projectId);
			// name is the set's display name and is used only for the deleted-data trace, as the
			// table name is used for everything else.
			saveDeletedData(name, 9, conn, projectId);
			conn.commit();
		} finally {
			closeSession(null, stmt, conn, session);
		}
	}

	/**
	 * Lists the cases of one set, joining allset_set to allcase on table_name and project so that
	 * each entry also carries the source case's run_State. The caller's Statement supplies the
	 * connection, and the caller keeps ownership of it.
	 */
	public JSONArray queryDependCase(Statement stmt, JSONObject param)
			throws SQLException {
		Integer projectId = param.getInt("projectId");
		String database = setDatabase(projectId);
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		JSONArray jsonArr = new JSONArray();
		try {
			// The WHERE filter on acase.project_id keeps only set entries that have a matching
			// allcase row. Rows come back in wl_action order, the per-set sequence that
			// addCaseToSet assigns.
			StringBuffer sqlstr = new StringBuffer()
					.append(
							"SELECT case_name,case_clazz,aset.description,aset.table_name,aset.set_Name,aset.FLAG,acase.run_State FROM ")
					.append(
							new StringBuilder(" ").append(database).append(
									".allset_set aset left join ").append(
									database).append(".allcase acase ")
									.toString())
					.append(
							"on aset.table_name=acase.table_name and aset.project_id=acase.project_Id where aset.project_id=")
					.append(param.getInt("projectId")).append(
							" and acase.project_id=").append(
							param.getInt("projectId")).append(" and set_name=?")
					.append(
							" order by wl_action");// 根据序列号排序
			log.info(sqlstr);
			pstmt = stmt.getConnection().prepareStatement(sqlstr.toString());
			// param's tableName is the name of the set being listed, matched against set_name.
			pstmt.setString(1, param.getString("tableName"));
			rset = pstmt.executeQuery();
			while (rset != null && rset.next()) {
				JSONObject json = new JSONObject();
				json.put("case_name", rset.getString("case_name"));
				json.put("case_clazz", rset.getString("case_clazz"));
				json.put("tableName", rset.getString("table_name"));
				json.put("description", rset.getString("description"));
				json.put("runState", rset.getString("run_state"));
				// Every entry produced here gets type 0, and tableName holds the entry's source
				// table rather than the set's own name.
				json.put("type", 0);
				jsonArr.add(json);
			}
		} finally {
			// Only this method's result set and prepared statement are released; the connection
			// stays open for the caller.
			closeSession(rset, pstmt, null, null);
		}
		return jsonArr;
	}

	/**
	 * 查询得到某个父集合包含的用例列表
	 * 
	 * @param projectId
	 *            项目ID
	 * @param tableName
	 *            父集合表名
	 * @return Vector allcase用例实体集合
	 * @throws Exception
	 */
	@Override
	public Vector<Allcase> querySetDependCase(Integer projectId, String tableName)
			throws SQLException {
		ResultSet rset = null;
		Vector<Allcase> caseList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sqlstr = new StringBuffer()
					.append(
							"SELECT case_name,case_clazz,aset.description,aset.table_name,aset.FLAG,aset.case_state,acase.tier,acase.parent_id FROM ")
					.append(
							new StringBuilder(" ").append(database).append(
									".allset_set aset left join ").append(
									database).append(".allcase acase ")
									.toString())
					.append(
							"on aset.table_name=acase.table_name and aset.project_id=acase.project_Id where aset.project_id=")
					.append(projectId).append(" and set_name=?").append(
							" order by wl_action");
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr.toString());
			stmt.setString(1, tableName);
			rset = stmt.executeQuery();
			// caseList is created on the first row. For an empty set it stays null, getCaseDepends
			// returns at once on null, and null is what the caller receives.
			while (rset.next()) {
				if (caseList == null) {
					caseList = new Vector<Allcase>();
				}
				Allcase acase = new Allcase();
				acase.setCaseName(rset.getString("case_name"));
				acase.setName(rset.getString("case_clazz"));
				acase.setTableName(rset.getString("table_name"));
				acase.setDescription(rset.getString("description"));
				// The run state comes from the set entry's case_state, not from allcase, and every
				// case is marked level 1 before its dependencies are attached.
				acase.setRunState(rset.getInt("case_state"));
				acase.setTier(rset.getString("tier"));
				acase.setParentId(rset.getInt("parent_id"));
				acase.setLevel(1);
				caseList.add(acase);
			}

			// Dependencies are filled in on the same connection before the finally block releases
			// it, so the returned objects are complete.
			getCaseDepends(caseList, tableName, ITestCaseDAO.DEP_TYPE.DEPEND, projectId,
					conn);
			return caseList;
		} catch (SQLException ex) {
			log.debug(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}

	/**
	 * Opens its own session so that getRefleshState, which needs a connection, can be reached
	 * without one. It passes the same 9 that the set operations in this class pass.
	 */
	@Override
	public Map<String, Integer> getSetRefleshState(String setName,
			Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		Map<String, Integer> stateMap = null;
		try {
			session = openSession();
			conn = session.connection();
			stateMap = getRefleshState(setName, 9, conn, projectId);
		} finally {
			closeSession(null, null, conn, session);
		}
		return stateMap;
	}

	/**
	 * Fills each case's caseDepends with a comma-joined list of its depend values from
	 * allset_set_dep. For example, rows B and C for case A give B,C, appended after any value
	 * already present. One statement is prepared once and rebound for every case.
	 */
	public void getCaseDepends(List<Allcase> caseList, String setName,
			ITestCaseDAO.DEP_TYPE depType, int projectId, Connection conn)
			throws SQLException {
		if (caseList == null) {
			return;
		}
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = new StringBuilder("select depend from ").append(
				database).append(
				".allset_set_dep where project_id=? and case_name = ? and set_Name = ?")
				.toString();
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
			// Parameters are cleared between cases so that no binding from the previous case
			// carries over.
			pstmt.clearParameters();
		}
		// Each executeQuery on the same statement closes the previous result set, so only the last
		// one is left to close here. The connection stays with the caller.
		if (rset != null) {
			rset.close();
		}
		if (pstmt != null) {
			pstmt.close();
		}
	}

	/**
	 * 查询测试集包含的用例及其依赖、同步状态
	 * 
	 * @param param
	 *            参数(projectId 项目ID, tableName 测试集表名)
	 * @return 用例JSON数组
	 * @throws SQLException
	 */
	@Override
	public JSONArray queryTestSetDepend(JSONObject param) throws SQLException {
		JSONArray jsonArr = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// stateMap is read once per call on the same connection and then looked up for every
			// listed case.
			jsonArr = queryDependCase(stmt, param);
			if (jsonArr != null) {
				Map<String, Integer> stateMap = getRefleshState(param
						.getString("tableName"), 9, conn, param
						.getInt("projectId"));
				int size = jsonArr.size();
				for (int i = 0; i < size; i++) {
					JSONObject json = jsonArr.getJSONObject(i);
					// 查询此用例所有依赖用例
					json.put("case_depends", getCaseDepends(json
							.getString("case_name"), param
							.getString("tableName"), ITestCaseDAO.DEP_TYPE.DEPEND, stmt,
							param.getInt("projectId")));
					// 判断此用例是否信息未同步或者依赖用例信息未同步
					String key = json.getString("tableName").concat(
							json.getString("case_name"));
					// Cases without an entry in stateMap get no stateDepend key at all.
					if (stateMap.get(key) != null) {
						json.put("stateDepend", IFINALNAME.refleshStates[Integer
								.parseInt(stateMap.get(key).toString())]);
					}
				}
				return jsonArr;
			}
		} finally {
			closeSession(rSet, stmt, conn, session);
		}

		return jsonArr;
	}

	/**
	 * 把子集合中的用例、输入输出参数及依赖复制到父集合
	 * 
	 * @param param
	 *            参数(clazzSetName 子集合名, tableName 父集合表名, projectId 项目ID)
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject addSetToSet(JSONObject param) throws SQLException {

		JSONObject returnJson = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Session session = null;
		Connection conn = null;
		try {
			String clazzSetName = param.getString("clazzSetName");
			String setName = param.getString("tableName");
			int projectId = param.getInt("projectId");
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// All three table names are derived from ALLTABLE: for schema db1 they are
			// db1.allset_set, db1.allset_set_io and db1.allset_set_dep.
			String table = new StringBuilder(String.valueOf(database)).append(".").append(
					ALLTABLE.concat("_set")).toString();
			String table_io = table.concat("_io");
			String table_dep = table.concat("_dep");
			// 1.查询Clazz当前结果--begin
			StringBuffer sql = new StringBuffer();
			// The child's current entries are read before anything is copied and returned under
			// returnInfo, so the caller learns which cases were brought into the parent.
			sql
					.append(" select case_Name,table_name,case_clazz,description from ")
					.append(table).append(
							" where set_Name = ? and project_id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, clazzSetName);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				JSONObject json = new JSONObject();
				json.put("name", rset.getString(1));
				json.put("tableName", rset.getString(2));
				json.put("clazz", rset.getString(3));
				json.put("desc", rset.getString(4));
				jsonArr.add(json);
			}
			// The buffer is emptied and reused for each statement. Each statement is closed before
			// the next is prepared, and the last one is left to closeSession.
			pstmt.close();
			sql.delete(0, sql.length());
			// 1.查询Clazz当前结果--end

			// 2.插入集合用例
			sql
					.append(
							"insert into ")
					.append(table)
					.append(
							" select  project_id,case_Name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,version,description,case_state,?,0")
					.append(" from ").append(table).append(
							" where set_Name = ? and project_id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, setName);
			pstmt.setString(2, clazzSetName);
			pstmt.setInt(3, projectId);
			log.info(sql.toString());
			pstmt.execute();
			pstmt.close();
			// 2.插入集合用例--end

			// 3.插入集合输入/输出参数
			sql.delete(0, sql.length());
			// The child's argument rows are copied the same way, changing only the trailing
			// set_name column.
			sql.append(
					"insert into ").append(table_io).append(
					" select  project_id,type,name,assign,value,description,state,?").append(
					" from ").append(table_io).append(
					" where set_Name = ? and project_id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, setName);
			pstmt.setString(2, clazzSetName);
			pstmt.setInt(3, projectId);
			log.info(sql.toString());
			pstmt.execute();
			pstmt.close();
			// 3.插入集合输入/输出参数--end

			// 4.插入集合用例依赖
			sql.delete(0, sql.length());
			// Dependencies are copied with their depend_state, so the same case names in the
			// parent keep the child's dependency graph.
			sql.append(
					"insert into ").append(table_dep).append(
					" select project_id,case_name,depend,depend_state,?").append(
					" from ").append(table_dep).append(
					" where set_Name = ? and project_id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, setName);
			pstmt.setString(2, clazzSetName);
			pstmt.setInt(3, projectId);
			log.info(sql.toString());
			pstmt.execute();
			// 4.插入集合用例依赖--end

			conn.commit();

			returnJson.put("flag", true);
			returnJson.put("returnInfo", jsonArr);
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return returnJson;
	}

	/**
	 * 添加场景用例
	 * 
	 * @param ioList
	 *            场景输入输出参数列表
	 * @param param
	 *            参数(tableName 父集合表名, projectId 项目ID, scenename 场景名, fk_scene_id 场景ID)
	 * @throws SQLException
	 */
	@Override
	public JSONObject addSceneCaseToSet(List<String[]> ioList, JSONObject param)
			throws SQLException {

		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		Session session = null;
		Connection conn = null;
		StringBuffer sqlStr = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// count carries over between rows, so every generated name is checked starting from the
		// suffix after the last one used.
		int count = 0;// 用例名后缀序号，跳过集合中已存在的name_0,name_1,name_2...
		try {
			Integer projectId = param.getInt("projectId");
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			StringBuffer sqlstr = new StringBuffer();
			// The existing case names of the target set are loaded so that the generated names can
			// skip them.
			sqlstr.append(
					new StringBuilder("SELECT case_name FROM ").append(
							database).append(".allset_set where set_name = ?")
							.toString())
					.append(" and project_id = ").append(
							param.getInt("projectId"));
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, param.getString("tableName"));
			List<String> existCaseName = new ArrayList<String>();
			rset = pstmt.executeQuery();
			while (rset.next()) {
				existCaseName.add(rset.getString(1));
			}
			// The scene's base cases are the allcase rows whose fk_scene_id equals param's
			// fk_scene_id.
			List<CaseDataItems> caseList = queryCaseBySceneId(param, conn);
			String name = param.getString("scenename");
			sqlStr.append(
					new StringBuilder("insert into ").append(database).append(
							".allset_set").toString()).append(
					" (PROJECT_ID, CASE_NAME, CASE_CLAZZ, CASE_TYPE, CASE_ROLE, CASE_DATA,TABLE_NAME,")
					.append(
							"WL_ACTION, WL_CASE, VERSION, DESCRIPTION, CASE_STATE, SET_NAME, FLAG)")
					.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			pstmt = conn.prepareStatement(sqlStr.toString());
			for (int i = 0; i < caseList.size(); i++) {
				CaseDataItems caseBean = caseList.get(i);
				pstmt.setInt(1, param.getInt("projectId"));
				// Names are scenename_N with N counting upward. If the set already holds login_0
				// and login_2, three scene cases get login_1, login_3 and login_4. existCaseName
				// is not updated in the loop; the count increment after each row keeps the names
				// distinct.
				while (existCaseName.contains(name.concat("_").concat(
						String.valueOf(count)))) {
					count++;
				}
				pstmt.setString(2, name.concat("_").concat(
						String.valueOf(count)));
				// The base case's name goes into CASE_CLAZZ and its source table into TABLE_NAME.
				// WL_ACTION is 1 for every row, CASE_TYPE, CASE_STATE and FLAG are 0, and SET_NAME
				// is the target set.
				pstmt.setString(3, caseBean.getCaseName());
				pstmt.setInt(4, 0);
				pstmt.setString(5, "");
				pstmt.setString(6, "");
				pstmt.setString(7, caseBean.getTableName());
				pstmt.setInt(8, 1);
				pstmt.setString(9, "");
				pstmt.setString(10, caseBean.getVersion());
				pstmt.setString(11, caseBean.getDescription());
				pstmt.setInt(12, 0);
				pstmt.setString(13, param.getString("tableName"));
				pstmt.setInt(14, 0);
				pstmt.addBatch();
				count++;
			}
			// All case inserts go to the database in one batch before the arguments are written.
			pstmt.executeBatch();
			// The scene's IO arguments are inserted once, under the scene name as assign. This
			// call commits on the shared connection.
			if (caseList.size() > 0) {
				addSceneIOToSetIO(conn, ioList, param, name);
			}
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return returnJson;
	}

	// 根据sceneId查询基础用例Id，进行场景用例批量添加参数
	private List<CaseDataItems> queryCaseBySceneId(JSONObject jsonParams,
			Connection conn) throws SQLException {
		// projectId is read as an int for the schema and then bound with setString from the same
		// key.
		Integer projectId = jsonParams.getInt("projectId");
		String database = setDatabase(projectId);
		List<CaseDataItems> itemList = new ArrayList<CaseDataItems>();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlStr = new StringBuilder("select * from ").append(database)
				.append(".allcase where project_id=?").append(
						" and fk_scene_id = ?").toString();
		try {
			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, jsonParams.getString("projectId"));
			stmt.setString(2, jsonParams.getString("fk_scene_id"));
			rset = stmt.executeQuery();
			while (rset.next()) {
				CaseDataItems caseItem = new CaseDataItems();
				// Only name, table_name and description are mapped. The version that
				// addSceneCaseToSet later binds comes from an item whose version is never set
				// here.
				caseItem.setCaseName(rset.getString("name"));
				caseItem.setTableName(rset.getString("table_name"));
				caseItem.setDescription(rset.getString("description"));
				itemList.add(caseItem);
			}
		} finally {
			closeSession(rset, stmt, null, null);
		}
		return itemList;
	}

	// 批量插入集（场景）用例的输入输出参数
	public void addSceneIOToSetIO(Connection conn, List<String[]> ioList,
			JSONObject jsonparam, String name) {
		Integer projectId = jsonparam.getInt("projectId");
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		StringBuffer sqlStr = new StringBuffer();
		sqlStr.delete(0, sqlStr.length());
		sqlStr.append(
				new StringBuilder("insert into ").append(database).append(
						".allset_set_io").toString()).append(
				" (PROJECT_ID, TYPE, NAME, ASSIGN, value, DESCRIPTION, STATE, SET_NAME)")
				.append("values(?,?,?,?,?,?,?,?)");
		try {
			pstmt = conn.prepareStatement(sqlStr.toString());
			for (int m = 0; m < ioList.size(); m++) {
				String[] ioParams = ioList.get(m);
				pstmt.setInt(1, jsonparam.getInt("projectId"));
				pstmt.setInt(2, 4);
				pstmt.setString(3, ioParams[0]);
				pstmt.setString(4, name);
				pstmt.setString(5, ioParams[1]);
				pstmt.setString(6, ioParams[2]);
				pstmt.setInt(7, 0);
				pstmt.setString(8, jsonparam.getString("tableName"));
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			// Commits on the caller's connection, so everything the caller wrote earlier on it is
			// committed here as well.
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}
			throw new RuntimeException(e);
		} finally {
			try {
				pstmt.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * 添加用例到集合
	 * @param caseClazz 用例列表，String[]中第一个元素是用例类名，第二个是原表名
	 * @param name 用例名
	 * @param oldName 旧用例名，非空时先删除其依赖
	 * @param setName 集合名
	 * @param desc 描述
	 * @param projectId 项目ID
	 * @param depend
 	 *            用例依赖列表
	 * @param case_seq
	 *            用例输出参数赋值起始序号
	 * @throws SQLException  添加用例
	 */
	@Override
	public void addCaseToSetList(List<String[]> caseClazz, String name,
			String oldName, String setName, String desc, Integer projectId,
			List<String> depend, Integer case_seq) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// A non-empty oldName first has its dependencies removed through deleteDependCom in
			// this transaction; an empty string skips that step.
			if (!"".equals(oldName)) {
				List<String> caseNames = new ArrayList<String>(1);
				caseNames.add(oldName);
				deleteDependCom(setName, projectId, caseNames, conn);
			}
			List<String> existCaseName = new ArrayList<String>();
			StringBuffer sqlstr = new StringBuffer();
			sqlstr.append(
					new StringBuilder("SELECT case_name FROM ").append(
							database).append(".allset_set where set_name = ?")
							.toString()).append(
					" and project_id = ").append(projectId);
			stmt = conn.prepareStatement(sqlstr.toString());
			stmt.setString(1, setName);
			rset = stmt.executeQuery();
			while (rset.next()) {
				// Stored names are trimmed, so a name saved with trailing spaces still collides
				// with a requested name.
				existCaseName.add(rset.getString(1).trim());
			}
			String tmpName = name;
			int count = 0;
			List<String[]> setDependList = new ArrayList<String[]>(caseClazz
					.size());
			for (int i = 0; i < caseClazz.size(); i++) {
				String[] eachCase = caseClazz.get(i);
				// The first case keeps name if it is free; otherwise name_0, name_1 and so on are
				// tried, and each name chosen is added to existCaseName. With A already in the
				// set, two cases become A_0 and A_1.
				while (existCaseName.contains(tmpName)) {
					tmpName = name.concat("_").concat(String.valueOf(count++));
				}
				existCaseName.add(tmpName);
				// Each entry is reordered to {source table, new case name, class}, the layout the
				// list overload of addCaseToSet reads.
				setDependList
						.add(new String[] { eachCase[1], tmpName, eachCase[0] });
			}
			addCaseToSet(setDependList, setName, projectId, conn);
			conn.commit();
		} catch (Exception e) {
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

	}

	/**
	 * 添加用例到集合
	 * 
	 * @param name
	 *            用例id
	 * @param clazz
	 *            用例类类型
	 * @param tableName
	 *            原表名
	 * @param setName
	 *            集合名
	 * @param description
	 *            描述
	 * @param depends
	 *            用例依赖列表
	 * @param projectId
	 *            项目ID
	 * @throws SQLException
	 */
	private void addCaseToSet(String name, String clazz, String tableName,
			String setName, String description, List<String> depends,
			int projectId, Connection conn) throws SQLException {
		String database = setDatabase(projectId);
		String table = new StringBuilder(String.valueOf(database)).append(".").append(
				"allset_set").toString();
		String depTable = table.concat("_dep");
		String ioTable = table.concat("_io");
		String fromIoTable = new StringBuilder(String.valueOf(database)).append(".").append(
				"allcase_set_io").toString();
		PreparedStatement pstmt = null;
		String sqlstr = null;
		ResultSet rs = null;
		try {
			int seq = 0;
			sqlstr = new StringBuilder("select max(wl_action)  FROM ").append(
					table).append(" where project_id= ? and set_name = ? ")
					.toString();
			pstmt = conn.prepareStatement(sqlstr);
			log.info(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, setName);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				seq = rs.getInt(1);
			}
			seq++;
			// 分配流程序号,在项目内唯一序号

			// 插入用例基本数据到集合-allset_set
			sqlstr = new StringBuilder("insert into ").append(table).append(
					" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, Integer.valueOf(projectId));
			pstmt.setString(2, name);
			pstmt.setString(3, clazz);
			pstmt.setInt(4, 0);
			pstmt.setString(5, "");
			pstmt.setString(6, "");
			pstmt.setString(7, tableName);
			pstmt.setInt(8, seq);
			pstmt.setString(9, "");
			pstmt.setString(10, "");
			pstmt.setString(11, description);
			pstmt.setInt(12, 0);
			pstmt.setString(13, setName);
			pstmt.setInt(14, 0);
			log.info(sqlstr);
			pstmt.execute();
			if (depends != null && depends.size() > 0) {
				// 插入用例依赖
				sqlstr = new StringBuilder("insert into ").append(depTable)
						.append(" values(?,?,?,0,?)").toString();
				log.info(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				for (String depend : depends) {
					pstmt.setInt(1, projectId);
					pstmt.setString(2, name);
					pstmt.setString(3, depend);
					pstmt.setString(4, setName);
					pstmt.addBatch();
				}
				pstmt.executeBatch();
			}
			// 判断该用例是否存在输入输入参数
			boolean flag = false;
			sqlstr = new StringBuilder("select count(*) from ").append(
					fromIoTable).append(" where project_id=").append(projectId)
					.append(" and set_name=?").append(
							" and type = 0").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, setName);
			rs = pstmt.executeQuery();// 查询原集合中是该用例的否输入输出参数
			if (rs.next()) {
				if (rs.getInt(1) > 0)
					flag = true;
			}
			// 把目标集合中该用例输入输出字段插入到输入参数表
			if (flag) {
				sqlstr = new StringBuilder("insert into ").append(ioTable)
						.append(" select distinct ").append(projectId).append(
								",").append(4).append(",CONCAT_WS('.',?,name)")
						.append(",-1,'','',state,?")
						.append(" from ").append(fromIoTable).append(
								" where project_id=").append(projectId).append(
								" and set_name=?").append(
								" and type = ").append(0).toString();
				log.info(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, name);
				pstmt.setString(2, setName);
				pstmt.setString(3, tableName);
				pstmt.execute();
			}
			// 添加用例到集合后更新关系存储
			addRefleshRelation(setName, tableName, name, 9, conn, Integer.valueOf(projectId));
		} finally {
			closeSession(rs, pstmt, null, null);
		}
	}

	/**
	 * 把用例列表对应的用例批量添加到集合中
	 * 
	 * @param setDependList
	 *            需要添加到集合的用例List<String[]>,string[]中第一元素是原集合表名，第二个是用例ID，第三个是用例的类名
	 * @param setName
	 *            目标集合名
	 * @param projectId
	 *            项目ID
	 * @param conn
	 *            数据库连接对象
	 * @throws SQLException
	 */
	private void addCaseToSet(List<String[]> setDependList, String setName,
			int projectId, Connection conn) throws SQLException {
		String database = setDatabase(projectId);
		String table = new StringBuilder(String.valueOf(database)).append(".").append(
				"allset_set").toString();
		String depTable = table.concat("_dep");
		String ioTable = table.concat("_io");
		String fromIoTable = new StringBuilder(String.valueOf(database)).append(".").append(
				"allcase_set_io").toString();
		PreparedStatement pstmt = null;
		String sqlstr = null;
		ResultSet rs = null;
		try {
			int seq = 0;
			// An empty set has max(wl_action) NULL, and getInt returns 0 for SQL NULL, so
			// numbering starts at 1. With a current maximum of 7, three new cases get 8, 9 and 10.
			sqlstr = new StringBuilder("select max(wl_action)  FROM ").append(
					table).append(" where project_id= ? and set_name = ? ")
					.toString();
			pstmt = conn.prepareStatement(sqlstr);
			log.info(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, setName);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				seq = rs.getInt(1);
			}
			// 新用例序号排在已有最大序号之后
			seq++;
			// 插入用例基本数据到集合-allset_set
			int count = 0;
			sqlstr = new StringBuilder("insert into ").append(table).append(
					" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sqlstr);
			// Each entry is {source table, case name, class}. Description, role and data are
			// stored as empty strings, and type, case_state and flag as 0.
			for (String[] values : setDependList) {
				pstmt.setInt(1, Integer.valueOf(projectId));
				pstmt.setString(2, values[1]);
				pstmt.setString(3, values[2]);
				pstmt.setInt(4, 0);
				pstmt.setString(5, "");
				pstmt.setString(6, "");
				pstmt.setString(7, values[0]);
				pstmt.setInt(8, seq++);
				pstmt.setString(9, "");
				pstmt.setString(10, "");
				pstmt.setString(11, "");
				pstmt.setInt(12, 0);
				pstmt.setString(13, setName);
				pstmt.setInt(14, 0);
				pstmt.addBatch();
				count++;
				// The batch is flushed every 50 rows to keep it bounded, and the final
				// executeBatch sends the rest: 120 rows go out as 50, 50 and 20.
				if (count % 50 == 0) {
					pstmt.executeBatch();
					count = 0;
				}
			}
			pstmt.executeBatch();
			// 添加用例到集合后更新关系存储
			addRefleshRelation(setName, setDependList, 9, conn, Integer.valueOf(projectId));
		} finally {
			closeSession(rs, pstmt, null, null);
		}
	}

	/*
	 * 刷新依赖
	 */
	@Override
	public void refleshDependCom(JSONObject param, List<String> caseNames)
			throws SQLException {
		// Rebuilds the listed cases' dependencies and derived arguments in one set. The old ones
		// are removed, each detail entry's source arguments are added again, and the relation
		// state is updated, all in one transaction.
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		try {
			Integer projectId = param.getInt("projectId");
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			// detail is an array of objects, each with caseName (the name inside the set) and
			// tableName (its source table).
			JSONArray jsonArr = param.getJSONArray("detail");
			removeDepend(param.getString("tableName"), caseNames, conn,
					projectId);
			removeIoArg(-1, param.getString("tableName"), caseNames, conn,
					projectId);
			// One select on allcase_set_io is prepared and reused for every detail entry;
			// getDataFromAllCase rebinds it each time.
			String sql = new StringBuilder("select name from ").append(database)
					.append(".allcase_set_io where project_Id = ? and set_name = ?")
					.toString();
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < jsonArr.size(); i++) {
				JSONObject json = jsonArr.getJSONObject(i);
				List<Argument> ioList = getDataFromAllCase(pstmt, json
						.getString("caseName"), json.getString("tableName"),
						projectId);
				// A source table with no argument rows yields null and adds nothing.
				if (ioList != null) {
					addIoArg(4, param.getString("tableName"), projectId, conn,
							ioList);
				}
			}
			List<String> tableNameList = new ArrayList<String>(1);
			tableNameList.add(param.getString("tableName"));
			updateRefleshRelation(tableNameList, null, caseNames, 0, 9, stmt,
					projectId);
			conn.commit();
		} catch (SQLException sex) {
			// On SQLException the removals and additions are rolled back together and the
			// exception is rethrown.
			conn.rollback();
			throw sex;
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
	}

	/**
	 * Builds one Argument per argument row of the source table, of any type, named
	 * caseName.argName with -1 and two empty strings as its other constructor values. Case A_0
	 * with source fields amt and acct gives A_0.amt and A_0.acct. Returns null when no rows exist.
	 */
	private List<Argument> getDataFromAllCase(PreparedStatement pstmt,
			String caseName, String tableName, Integer projectId)
			throws SQLException {
		List<Argument> list = null;
		pstmt.setInt(1, projectId);
		pstmt.setString(2, tableName);
		ResultSet rset = pstmt.executeQuery();
		while (rset.next()) {
			if (list == null) {
				list = new ArrayList<Argument>();
			}
			Argument arg = new Argument(caseName.concat(".").concat(rset
					.getString(1)), "-1", "", "");
			list.add(arg);
		}
		return list;
	}

	/**
	 * Lists one case's type-4 arguments in the set whose full name is not yet used as assign by
	 * any row of the requested type. SUBSTRING_INDEX(name,'.',-1) strips the case prefix, so
	 * A_0.amt is returned as amt and used as both id and label.
	 */
	@Override
	public JSONArray queryDependCaseData(JSONObject param) throws SQLException {
		JSONArray jsonArr = new JSONArray();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Connection conn = null;
		Session session = null;
		try {
			Integer projectId = param.getInt("projectId");
			String database = setDatabase(projectId);
			String ioTable = new StringBuilder(String.valueOf(database)).append(".").append(
					ALLTABLE.concat("_set_io")).toString();
			String setName = param.getString("tableName");
			int type = param.getInt("type");
			String caseName = param.getString("case_name");
			session = openSession();
			conn = session.connection();
			String sqlstr = new StringBuilder(
					"select SUBSTRING_INDEX(name,'.',-1),value,description,assign from ")
					.append(ioTable).append(" where project_Id=").append(
							projectId).append(" and set_Name = ?").append(
							" and type = ").append(4).append(
							" and name  not in (select assign from ").append(
							ioTable).append(" where type = ").append(type)
					.append(" and project_Id=").append(projectId).append(
							" and set_name=?").append(")")
					.append(" and name like ?")
					.append(" order by SUBSTRING_INDEX(name,'.',-1)")
					.toString();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, setName);
			stmt.setString(2, setName);
			// The pattern caseName.% keeps only argument names that start with this case's name
			// followed by a dot.
			stmt.setString(3, caseName + ".%");
			rset = stmt.executeQuery();
			while (rset.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rset.getString(1));
				json.put("label", rset.getString(1));
				jsonArr.add(json);
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return jsonArr;
	}

	@Override
	public JSONObject cutCase(String group_name, String name, int projectId,
			String setTableName, Integer parent_id) throws SQLException {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Rows are matched by display name, not table name, so every allset row in the project
			// with this name moves to the new group.
			String sql = new StringBuilder("update ").append(database).append(
					".allset set group_name = ? where name = ? and project_id = ?")
					.toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, group_name);
			pstmt.setString(2, name);
			pstmt.setInt(3, projectId);
			pstmt.execute();
			conn.commit();
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return returnJson;
	}

	/**
	 * 拷贝测试集
	 * 
	 * @param accessory
	 *            集合名前缀
	 * @param sourceName
	 *            原集合名
	 * @param sourceTableName
	 *            原集合表名
	 * @param targetGroup
	 *            目标集合分组名
	 * @param projectId
	 *            项目ID
	 * @param parent_id
	 *            父ID
	 * @return 新集合的名称和表名
	 * @throws SQLException
	 */
	@Override
	public JSONObject pasteSet(String accessory, String sourceName,
			String sourceTableName, String targetGroup, final int projectId,
			Integer parent_id) throws SQLException {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		// 1.增加一条新的集合信息
		try {
			// One counter value gives both the new table name and the name suffix: accessory
			// Copy_, source Login and value 15 produce the name Copy_Login_15 and the table Set15.
			int pkId = sysdao.increaseTranIndex("set_allset", projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String tableName = new StringBuilder("Set").append(pkId)
					.toString();
			String newName = new StringBuilder(String.valueOf(accessory)).append(sourceName)
					.append("_").append(pkId).toString();
			// copyLeaf writes the new allset row, then copySetDepend and copySetIO duplicate the
			// source's case entries and arguments. All three run on this connection and are
			// committed once.
			copyLeaf(targetGroup, newName, tableName, sourceTableName, conn,
					projectId);
			// 2.拷贝Set与case的关系
			copySetDepend(tableName, sourceTableName, projectId, conn);
			// 3.拷贝case输入输出参数
			copySetIO(tableName, sourceTableName, projectId, conn);
			conn.commit();
			returnJson.put("name", newName);
			returnJson.put("tableName", tableName);
		} catch (SQLException e) {
			// On SQLException everything copied so far is rolled back and the exception is
			// rethrown.
			conn.rollback(); // 事务处理
			throw e;
		} finally {
			closeSession(null, null, conn, session);
		}
		return returnJson;
	}

	@Override
	public JSONObject pasteCase(JSONObject param) throws SQLException {
		return null;
	}

	private void copyLeaf(String targetGroup, String targetName,
			String targetTable, String sourceTable, Connection conn,
			int projectId) throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlSb = null;
		try {
			String[] str = new String[3];
			sqlSb = new StringBuffer();
			sqlSb.append(new StringBuilder(
					" select data_name,version,description from ").append(
					database).append(".allset s").toString());
			sqlSb
					.append(" where s.project_Id = ? and s.table_name = ? ");
			log.info(sqlSb.toString());
			pstmt = conn.prepareStatement(sqlSb.toString());
			pstmt.setInt(1, projectId);
			pstmt.setString(2, sourceTable);
			rset = pstmt.executeQuery();
			// Only the first matching row is read. When the source table has no allset row, str
			// stays all null and the new leaf gets NULL data_name, version and description.
			if (rset.next()) {
				str[0] = rset.getString(1);
				str[1] = rset.getString(2);
				str[2] = rset.getString(3);
			}
			sqlSb.delete(0, sqlSb.length());
			// Unlike addLeaf, created_user and created_date are not written in this insert.
			sqlSb
					.append(
							new StringBuilder("insert into ").append(database)
									.append(".allset").toString()).append(
							"(project_Id,group_name,name,table_name,data_name,version,description)");
			sqlSb.append(" values (?,?,?,?,?,?,?)");

			pstmt = conn.prepareStatement(sqlSb.toString());
			pstmt.setInt(1, projectId);
			pstmt.setString(2, targetGroup);
			pstmt.setString(3, targetName);
			pstmt.setString(4, targetTable);
			pstmt.setString(5, str[0]);
			pstmt.setString(6, str[1]);
			pstmt.setString(7, str[2]);
			pstmt.execute();
		} finally {
			closeSession(rset, pstmt, null, null);
		}
	}

	private List<AllcaseSet> copySetDepend(final String targetSetName,
			final String sourceSetName, final int projectId, Connection conn)
			throws SQLException {
		List<AllcaseSet> list = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			// The schema comes from DefaultSchema.getDatabase here, not from setDatabase. Every
			// column of each source entry is read so that the copy keeps names, classes, wl_action
			// order, states and flags.
			final String sql = new StringBuilder(
					"select a.project_id,a.case_name,a.case_clazz,a.table_name,a.case_type,a.case_role,a.case_data,  a.table_name,a.wl_action,a.wl_case,a.version,a.description,a.case_state,flag  from ")
					.append(DefaultSchema.getDatabase(Integer.valueOf(projectId))).append(
									".allset_set a   where a.project_id = ? and a.set_Name = ?")
					.toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, sourceSetName);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (list == null) {
					list = new ArrayList<AllcaseSet>();
				}
				AllcaseSet set = new AllcaseSet();
				set.setCaseName(rset.getString("case_name"));
				set.setClazz(rset.getString("case_clazz"));
				set.setCaseType(rset.getInt("case_type"));
				set.setCaseRole(rset.getString("case_role"));
				set.setCaseData(rset.getString("case_data"));
				set.setTableName(rset.getString("table_name"));
				set.setWlAction(rset.getInt("wl_action"));
				set.setWlCase(rset.getString("wl_case"));
				set.setVersion(rset.getString("version"));
				set.setDescrption(rset.getString("description"));
				set.setCaseState(rset.getInt("case_state"));
				set.setFlag(rset.getInt("flag"));
				set.setSetName(targetSetName);
				list.add(set);
			}
			if (list != null) {
				int count = 0, i = 0;
				StringBuffer sqlSbSet = new StringBuffer().append("insert into ")
						.append(DefaultSchema.getDatabase(Integer.valueOf(projectId))).append(
								".allset_set ");
				sqlSbSet
						.append(" (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,");
				sqlSbSet
						.append(" wl_action,wl_case,version,description,case_state,set_name,flag) ");
				sqlSbSet
						.append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				pstmt = conn.prepareStatement(sqlSbSet.toString());
				for (AllcaseSet set : list) {
					i = 1;
					pstmt.setInt(i++, projectId);
					pstmt.setString(i++, set.getCaseName());
					pstmt.setString(i++, set.getClazz());
					pstmt.setInt(i++, set.getCaseType());
					pstmt.setString(i++, set.getCaseRole());
					pstmt.setString(i++, set.getCaseData());
					pstmt.setString(i++, set.getTableName());
					pstmt.setInt(i++, set.getWlAction());
					pstmt.setString(i++, set.getWlCase());
					pstmt.setString(i++, set.getVersion());
					pstmt.setString(i++, set.getDescrption());
					pstmt.setInt(i++, set.getCaseState());
					pstmt.setString(i++, set.getSetName());
					pstmt.setInt(i++, set.getFlag());
					pstmt.addBatch();
					count++;
					// count is never reset, but count % 30 reaches zero at 30, 60 and so on, so a
					// batch goes out every 30 rows and the final executeBatch sends the rest.
					if ((count % 30) == 0) {
						pstmt.executeBatch();
					}
				}
				pstmt.executeBatch();
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		// Returns the copied entries with set_name already changed to the target, or null when the
		// source set is empty.
		return list;
	}

	/**
	 * Copies the source set's rows in allset_set_io into allset_set_io under the target set
	 * name. Nothing is inserted when the source has no rows.
	 */
	private void copySetIO(String targetSetName, String sourceSetName,
			int projectId, Connection conn) throws SQLException {
		List<Argument> list = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = new StringBuilder(
					" select a.project_id,a.type,a.name,a.assign,a.value,a.state from ")
					.append(DefaultSchema.getDatabase(Integer.valueOf(projectId))).append(
										".allset_set_io a   where a.project_id = ? and a.set_Name = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, sourceSetName);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (list == null) {
					list = new ArrayList<Argument>();
				}
				// type, name, assign, value and state are carried over. Description is not
				// selected, so the copied rows are inserted without it.
				Argument arg = new Argument(rset.getInt("type"), rset
						.getString("name"));
				arg.setAssign(rset.getString("assign"));
				arg.setValue(rset.getString("value"));
				arg.setState(rset.getInt("state"));
				arg.setSetName(targetSetName);
				list.add(arg);
			}

			if (list != null) {
				StringBuffer sqlSbio = new StringBuffer().append("insert into ")
						.append(DefaultSchema.getDatabase(Integer.valueOf(projectId))).append(
								".allset_set_io ");
				sqlSbio
						.append(" (project_id,type,name,assign,value,state,set_name) ");
				sqlSbio.append(" values (?,?,?,?,?,?,?)");
				int count = 0, i = 0;
				pstmt = conn.prepareStatement(sqlSbio.toString());
				for (Argument arg : list) {
					i = 1;
					pstmt.setInt(i++, projectId);
					pstmt.setInt(i++, arg.getType());
					pstmt.setString(i++, arg.getName());
					pstmt.setString(i++, arg.getAssign());
					// A null value is stored as an empty string; other values are stored through
					// toString.
					pstmt.setString(i++, arg.getValue() == null ? "" : arg
							.getValue().toString());
					pstmt.setInt(i++, arg.getState());
					pstmt.setString(i++, arg.getSetName());
					pstmt.addBatch();
					count++;
					if ((count % 30) == 0) {
						pstmt.executeBatch();
					}
				}
				pstmt.executeBatch();
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
	}

	/**
	 * 是否添加分组/集合名重复
	 * @param groupName   分组名称
	 * @param newName    	 新的名称
	 * @param projectId  项目ID
	 * @return
	 * @throws Exception
	 */
	@Override
	public boolean isSetNameExist(String groupName, String newName,
			Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			StringBuffer sqlStr = new StringBuffer();
			sqlStr
					.append(
							new StringBuilder("select name from ").append(
									database).append(".allSet where project_id=")
									.toString()).append(projectId).append(
							" and group_Name = ? and name = ?");
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr.toString());
			pstmt.setString(1, groupName);
			pstmt.setString(2, newName);
			rset = pstmt.executeQuery();
			// Returns true on the first row with this group and name. The finally block still
			// releases the resources before the method returns.
			if (rset.next()) {
				return true;
			}
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return false;
	}

	/**
	 * 添加Case集合到集合
	 * 
	 * @param caseList
	 *            用例列表
	 * @param tableName
	 *            目标集合名
	 * 
	 * @throws SQLException
	 */
	private void addCaseToSet(Vector<Allcase> caseList, String tableName,
			int projectId, Connection conn) throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		try {
			int seq = 1;
			String sql = new StringBuilder("insert into ").append(database)
					.append(".allset_set values (?,?,?,0,'','',?,?,'','1','',0,?,0)")
					.toString();
			pstmt = conn.prepareStatement(sql);
			for (Allcase caseinfo : caseList) {
				caseinfo.setCaseName(new StringBuilder("t_").append(seq)
						.toString());
				pstmt.setInt(1, projectId);
				pstmt.setString(2, caseinfo.getCaseName());
				pstmt.setString(3, caseinfo.getName());
				pstmt.setString(4, caseinfo.getTableName());
				pstmt.setInt(5, seq++);
				pstmt.setString(6, tableName);
				pstmt.addBatch();
				if (seq % 100 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	private Vector<Allcase> getCaseListByCaseIds(JSONArray caseIds,
			int projectId, Connection conn) throws SQLException {
		String database = setDatabase(projectId);
		Vector<Allcase> caseList = new Vector<Allcase>();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			StringBuffer sql = new StringBuffer().append(new StringBuilder(
					"select name,table_Name from ").append(database).append(
					".allcase where project_id=? ").toString());
			StringBuffer values = new StringBuffer();
			List<String> ids = new ArrayList<String>();
			int count = 0;
			for (Object object : caseIds) {
				JSONObject jsonObj = JSONObject.fromObject(object);
				if (values.length() > 0) {
					values.append(" OR ");
				}
				values.append("pk_Id=?");
				ids.add(jsonObj.getString("caseId"));
				count++;
				if (count % 1000 == 0) {

					pstmt = conn.prepareStatement(new StringBuilder(sql
							.toString()).append(" and (").append(
							values.toString()).append(")").toString());
					pstmt.setInt(1, projectId);
					for (int k = 0; k < ids.size(); k++) {
						pstmt.setString(k + 2, ids.get(k));
					}
					rset = pstmt.executeQuery();
					Allcase acase = null;
					while (rset.next()) {
						acase = new Allcase();
						acase.setName(rset.getString(1));
						acase.setTableName(rset.getString(2));
						caseList.add(acase);
					}
					values.delete(0, values.length());
					ids.clear();
					count = 0;
				}
			}
			if (count > 0) {
				pstmt = conn.prepareStatement(new StringBuilder(sql.toString())
						.append(" and (").append(values.toString())
						.append(")").toString());
				pstmt.setInt(1, projectId);
				for (int k = 0; k < ids.size(); k++) {
					pstmt.setString(k + 2, ids.get(k));
				}
				rset = pstmt.executeQuery();
				Allcase acase = null;
				while (rset.next()) {
					acase = new Allcase();
					acase.setName(rset.getString(1));
					acase.setTableName(rset.getString(2));
					caseList.add(acase);
				}
			}
			return caseList;
		} finally {
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	/**
	 * 从用例参数表copy该用例open_io到集合参数表
	 * 
	 * @param caseList
	 *            用例实体列表
	 * @param tableName
	 *            原表名
	 * @param projectId
	 *            项目ID
	 * @param conn
	 *            数据库连接对象
	 * @throws SQLException
	 */
	private void addCaseIOtoSet(Vector<Allcase> caseList, String tableName,
			int projectId, Connection conn) throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		try {
			int seq = 1;
			String sqlstr = new StringBuilder("insert into ").append(database)
					.append(
							".allset_set_io select distinct ?,?,CONCAT_WS('.',?,name),-1,value,description,state,? from ")
					.append(database).append(
							".allcase_set_io where project_id=? and set_name=? and type = ?")
					.toString();

			pstmt = conn.prepareStatement(sqlstr);
			for (Allcase caseinfo : caseList) {
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, 4);
				pstmt.setString(3, caseinfo.getCaseName());
				pstmt.setString(4, tableName);
				pstmt.setInt(5, projectId);
				pstmt.setString(6, caseinfo.getTableName());
				pstmt.setInt(7, 0);
				pstmt.addBatch();
				seq++;
				if (seq % 30 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	/**
	 * 添加用例依赖操作，用例在dep表里对应的依赖重复添加不影响dep表中关系意义，
	 * 只需删除当前节点所有dep关系，重新添加
	 * @param caseName 用例ID
	 * @param depend 依赖用例
	 * @param tableName 测试集名称
	 * @throws Exception
	 */
	@Override
	public void addCaseDepend(String caseName, String depend, String tableName,
			Integer projectId) throws SQLException {

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Every existing dependency of the case in this set is deleted first, so the stored
			// set ends up as exactly the list given in depend.
			String sql = new StringBuilder("delete from  ").append(database)
					.append(
							".allset_set_dep where case_name = ? and project_id = ? and set_name = ?")
					.toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, caseName);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, tableName);
			pstmt.execute();
			// An empty depend string yields no entries, so the call only clears. B,C yields the
			// two entries B and C.
			String[] dependArr = "".equals(depend) ? new String[0] : depend.split(",");
			if (dependArr != null && dependArr.length > 0) {
				sql = new StringBuilder("delete from  ").append(database)
						.append(
								".allset_set_dep where case_name = ? and depend = ? and project_id = ? and set_name = ?")
						.toString();
				pstmt.close();
				pstmt = conn.prepareStatement(sql);
				for (int i = 0; i < dependArr.length; i++) {
					pstmt.setString(1, dependArr[i]);
					pstmt.setString(2, caseName);
					pstmt.setInt(3, projectId);
					pstmt.setString(4, tableName);
					pstmt.addBatch();
				}
				pstmt.executeBatch();
				pstmt.clearParameters();
				// Each listed dependency is inserted with depend_state 0: for case A and depend
				// B,C the rows are (A,B) and (A,C).
				sql = new StringBuilder("insert into ").append(database).append(
						".allset_set_dep values (?,?,?,0,?)").toString();
				pstmt.close();
				pstmt = conn.prepareStatement(sql);
				for (int i = 0; i < dependArr.length; i++) {
					pstmt.setInt(1, projectId);
					pstmt.setString(2, caseName);
					pstmt.setString(3, dependArr[i]);
					pstmt.setString(4, tableName);
					pstmt.addBatch();
				}
				pstmt.executeBatch();
			}
			conn.commit();
		} catch (SQLException ex) {
			// Rolls back the delete and the inserts together, logs the message and rethrows.
			conn.rollback();
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * 查询测试集包含的用例名及原表名
	 * @param tableName allSet测试集名
	 * @param projectId 项目 ID
	 * @throws Exception
	 */
	@Override
	public List<String[]> loadDependCom(String tableName, Integer projectId)
			throws SQLException {
		List<String[]> list = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// Returns {case_name, table_name} pairs of the set, or null when the set has no
			// entries.
			String sql = new StringBuilder("SELECT case_name,table_name FROM ")
					.append(database).append(
							".allset_set where project_Id = ? and set_name = ?")
					.toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, tableName);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (list == null) {
					list = new ArrayList<String[]>();
				}
				String[] ob = { rset.getString(1), rset.getString(2) };
				list.add(ob);
			}
		} catch (SQLException ex) {
			conn.rollback();
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	@Override
	public List<String> queryCaseArgIo(String tableName, int type,
			Integer projectId) throws SQLException {
		List<String> list = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// Reads the argument names of a source table from allcase_set_io, keyed by that
			// table's name as set_name. Returns null when there are none.
			String sql = new StringBuilder(
					"select name from ").append(database).append(
					".allcase_set_io where project_id = ? and set_name = ?")
					.toString();
			// type = 3 查询所有IO字段 type=0 只查询输入字段
			if (type == 3) {
				sql = sql.concat(" and (type = 0 or type = 1)");
			} else {
				// Any type other than 3 falls back to type-0 rows only, so type 1 still returns
				// only the type-0 names.
				sql = sql.concat(" and type = 0");
			}
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, tableName);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (list == null) {
					list = new ArrayList<String>();
				}
				list.add(rset.getString(1));
			}
		} catch (SQLException ex) {
			conn.rollback();
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	@Override
	public List<String> queryExistCaseArgIo(String label, String tableName,
			int type, Integer projectId) throws SQLException {
		List<String> list = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// Returns the short names already assigned under a case label: rows of the given type
			// whose assign starts with the label and a dot. The prefix is stripped, so A_0.amt
			// yields amt. Returns null when nothing matches.
			String sql = new StringBuilder(
					"select  SUBSTRING_INDEX(assign,'.',-1) from ").append(
					database).append(".allset_set_io where type=").append(type)
					.append(" and set_name=?").append(
							" and project_id=").append(projectId).append(
							" and assign like ?")
					.toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tableName);
			pstmt.setString(2, label + ".%");
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (list == null) {
					list = new ArrayList<String>();
				}
				list.add(rset.getString(1));
			}
		} catch (SQLException ex) {
			conn.rollback();
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;

	}

	@Override
	public void addLeaf(TestSet set, Connection conn, Integer projectId) throws Exception {
		PreparedStatement stmt = null;
		String sqlstr = null;
		String database = setDatabase(projectId);
		try {
			// projectId is written into the SQL text, and String.valueOf turns a null TestSet
			// field into the text null before it is bound.
			sqlstr = new StringBuilder("insert into ").append(database).append(
					".allset").append(
					"(project_id,group_name,name,table_name,data_name,version,description) values (")
					.append(projectId).append(",?,?,?,NULL,?,?)").toString();
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, String.valueOf(set.getGroup()));
			stmt.setString(2, String.valueOf(set.getName()));
			stmt.setString(3, String.valueOf(set.getSetName()));
			stmt.setString(4, String.valueOf(set.getVersion()));
			stmt.setString(5, String.valueOf(set.getDescription()));
			stmt.execute();
		} finally {
			// The caller-supplied connection is closed here. Nothing in this method commits, and
			// the connection cannot be reused after the call.
			try {
				if (stmt != null)
					stmt.close();
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 添加用例到集合
	 * @param set 测试集
	 * @param tcase 测试用例
	 * @param projectId 项目ID
	 * @throws Exception
	 */
	@Override
	public void addCaseToSet(TestSet set, TestSet tcase, Connection conn,
			Integer projectId) throws Exception {

		String database = setDatabase(projectId);
		// set.getTypeTest() names the target table, which the branches below compare with
		// allset_set and plan_set. Its _dep and _io companions are formed by appending those
		// suffixes.
		String table = new StringBuilder(String.valueOf(database)).append(".").append(
				set.getTypeTest()).toString();
		String depTable = new StringBuilder(String.valueOf(set.getTypeTest())).append("_dep")
				.toString();
		PreparedStatement pstmt = null;
		String sqlstr = null;
		List<AbstractCase> lacs;
		Statement stmt = null;
		Iterator<AbstractCase> iter;
		ResultSet rs = null;
		// tcase's type picks its source table family: 0 allcase_set, 1 allset_set. Other types
		// keep whatever typeTest tcase already holds, and commitCaseArgToSet later reads that
		// value to find the source _io table.
		switch (tcase.getType()) {
		case 0:
			tcase.setTypeTest("allcase_set");
			break;
		case 1:
			tcase.setTypeTest("allset_set");
			break;
		default:
			break;
		}
		// The new entry is numbered one past the target set's current max(wl_action), so an empty
		// set starts at 1.
		int seq = 0;
		sqlstr = new StringBuilder("select max(wl_action)  FROM ").append(table)
				.append(" where project_id= ? and set_name = ? ").toString();
		pstmt = conn.prepareStatement(sqlstr);
		log.info(sqlstr);
		pstmt.setInt(1, Integer.valueOf(projectId.intValue()));
		pstmt.setString(2, set.getSetName());
		rs = pstmt.executeQuery();
		while (rs.next()) {
			seq = rs.getInt(1);
		}
		seq++;
		pstmt.close();
		try {

			sqlstr = new StringBuilder("insert into ").append(table).append(
					" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, Integer.valueOf(projectId.intValue()));
			pstmt.setString(2, tcase.getName());
			pstmt.setString(3, tcase.getClazz());
			pstmt.setInt(4, tcase.getType());
			pstmt.setString(5, tcase.getRole());
			pstmt.setString(6, tcase.getDataName());
			pstmt.setString(7, tcase.getTableName());
			pstmt.setInt(8, seq);
			pstmt.setString(9, tcase.getWlCasesString());
			pstmt.setString(10, tcase.getVersion());
			pstmt.setString(11, tcase.getDescription());
			pstmt.setInt(12, tcase.getState());
			pstmt.setString(13, set.getSetName());
			// The flag column takes set.getRunSequence(), while the other thirteen values come
			// from tcase.
			pstmt.setInt(14, set.getRunSequence());
			log.info(sqlstr);
			pstmt.execute();
			stmt = conn.createStatement();
			lacs = tcase.getDepends();

			// Existing dependencies of the case in this set are deleted, and each of tcase's
			// depends is inserted again one execute at a time.
			sqlstr = new StringBuilder("delete from ").append(depTable).append(
					" where project_id=").append(Integer.valueOf(projectId.intValue()))
					.append(" and set_name=?").append(
							" and case_name = ?").toString();
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, set.getSetName());
			pstmt.setString(2, tcase.getName());
			pstmt.execute();
			iter = lacs.iterator();
			sqlstr = new StringBuilder("insert into ").append(depTable)
					.append(" values(").append(Integer.valueOf(projectId.intValue()))
					.append(",?,?,0,?)").toString();
			pstmt = conn.prepareStatement(sqlstr);
			while (iter.hasNext()) {
				log.info(sqlstr);
				pstmt.setString(1, tcase.getName());
				pstmt.setString(2, String.valueOf(iter.next().getName()));
				pstmt.setString(3, set.getSetName());
				pstmt.execute();
			}
			//添加用例到脚本刷新更新关系
			if ("allset_set".equals(set.getTypeTest())) {
				addRefleshRelation(set.getSetName(), tcase.getTableName(),
						tcase.getName(), 9, conn, projectId);
				List<String> tableNameList = new ArrayList<String>(1);
				tableNameList.add(set.getSetName());
				updateRefleshRelation(null, tableNameList, null, 3, 1, stmt,
						projectId);

			} else if ("plan_set".equals(set.getTypeTest())) {
				// 可行性测试实例添加case至集合
				addRefleshRelation(set.getSetName(), tcase.getTableName(), tcase
						.getName(), 1, conn, projectId);
			}
			// 同时添加用例的输入输出参数
			commitCaseArgToSet(conn, set, tcase, projectId);

		}

		catch (Exception e) {
			// Any exception rolls back the caller's connection and is rethrown. On success nothing
			// is committed here; that is left to the caller.
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (Exception e1) {
			}
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {

			}
			try {
				stmt.close();
			} catch (Exception e) {

			}
			try {
				pstmt.close();
			} catch (Exception e) {

			}

		}
	}

	/**
	 * Deletes the case's type-4 rows (names caseName.%) from the target's _io table, so that
	 * adding the case again does not duplicate its arguments.
	 */
	protected boolean removeCaseData(Connection conn, TestSet set,
			String caseName, Integer projectId) {
		PreparedStatement stmt = null;
		String sqlstr = null;
		String argTable = new StringBuilder(String.valueOf(set.getTypeTest())).append("_io")
				.toString();
		try {
			sqlstr = new StringBuilder("delete from ").append(argTable).append(
					" where project_Id = ").append(projectId).append(
					" and set_Name = ?").append(
					" and type =").append(4).append(" and name like ?").toString();
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, set.getSetName());
			stmt.setString(2, caseName + ".%");
			// execute returns false for a DELETE, so the result is false both on success and when
			// an exception has been printed and swallowed.
			return stmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/*
	 * 把源输入输出用例的字段输入参数存放到目标集合的输入输出表中
	 * 
	 * @param set
	 *            目标集合
	 * @param tcase
	 *            需要添加的源用例
	 * */
	protected void commitCaseArgToSet(Connection conn, TestSet set,
			TestSet tcase, Integer projectId) throws Exception {

		PreparedStatement pstmt = null;
		String settable = new StringBuilder(String.valueOf(set.getTypeTest())).append("_io")
				.toString();
		String casetable = tcase.getTypeTest();
		String sqlstr = null;
		// casetable falls back to the target's own _io table when tcase has no typeTest.
		if ((tcase.getTypeTest() != null) && !tcase.getTypeTest().equals("")) {
			casetable = new StringBuilder(String.valueOf(tcase.getTypeTest())).append("_io")
					.toString();
		} else {
			casetable = settable;
		}
		try {
			removeCaseData(conn, set, tcase.getName(), projectId);
			// Both branches build the same INSERT ... SELECT. Each type-0 row of the source table
			// becomes a type-4 row named tcase name plus a dot plus the field, such as A_0.amt,
			// with assign -1, under the target set's name.
			if (settable.equals("plan_set_io")) {

				sqlstr = new StringBuilder("insert into ").append(settable)
						.append(" select distinct '").append(projectId).append(
								"',").append(4).append(
								",CONCAT_WS('.',?,name),-1,value,description,state,?")
						.append(" from ").append(
								casetable).append(" where project_id=").append(
								projectId).append(" and set_name=?").append(
								" and type = ").append(0).toString();
			} else {
				sqlstr = new StringBuilder("insert into ").append(settable)
						.append(" select distinct '").append(projectId).append(
								"',").append(4).append(
								",CONCAT_WS('.',?,name),-1,value,description,state,?")
						.append(" from ").append(
								casetable).append(" where project_id=").append(
								Integer.valueOf(projectId.intValue())).append(
								" and set_name=?")
						.append(" and type = ").append(0).toString();
			}
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, tcase.getName());
			pstmt.setString(2, set.getSetName());
			pstmt.setString(3, tcase.getTableName());
			pstmt.execute();

			// After the arguments are copied, an allset_set target has case_clazz refreshed from
			// the name of the allcase row with that table, and a plan_set target has case_name
			// refreshed from the allset name.
			boolean isUpdate = false;
			if ("allset_set".equals(set.getTypeTest())) {
				isUpdate = true;
				sqlstr = new StringBuilder("update ").append(
						set.getTypeTest()).append(
						" set case_clazz = (select name from allcase where table_Name = ?")
						.append(
								" and project_Id=").append(
								Integer.valueOf(projectId.intValue())).append(
								") where table_Name = ?").append(" and set_Name=?")
						.append(" and project_Id= '")
						.append(projectId).append("'").toString();
			} else if ("plan_set".equals(set.getTypeTest())) {
				isUpdate = true;
				sqlstr = new StringBuilder("update ").append(
						set.getTypeTest()).append(
						" set case_name = (select name from allset where table_Name = ?")
						.append(
								" and project_Id=").append(
								Integer.valueOf(projectId.intValue())).append(
								") where table_Name = ?").append(" and set_Name=?")
						.append(" and project_Id= '")
						.append(projectId).append("'").toString();
			}
			log.info(sqlstr);
			pstmt.close();
			pstmt = conn.prepareStatement(sqlstr);
			if (isUpdate) {
				// The update binds the source table name twice, once for the subquery and once to
				// pick the set entries, and then the set name.
				pstmt.setString(1, tcase.getTableName());
				pstmt.setString(2, tcase.getTableName());
				pstmt.setString(3, set.getSetName());
			} else {
				pstmt.setString(1, tcase.getName());
				pstmt.setString(2, set.getSetName());
				pstmt.setString(3, tcase.getTableName());
			}
			pstmt.execute();
		} finally {
			try {
				pstmt.close();
			} catch (Exception exception) {

			}
		}
	}

	/**
	 * Public wrapper that runs the argument copy and then closes the caller's connection, ignoring
	 * close errors. It neither commits nor rolls back.
	 */
	@Override
	public void commitCaseArgToSet(TestSet set, TestSet tcase, Connection conn,
			Integer projectId) throws Exception {
		try {
			commitCaseArgToSet(conn, set, tcase, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {

			}
		}
	}

	@Override
	public List<Allcase> getChildGroupAndSet(Integer groupId, Integer projectId)
			throws SQLException {
		return null;
	}

	public boolean isSetGroupBindCycle(List<Allcase> groupList,
			Integer projectId) throws SQLException {
		return false;
	}

	@Override
	public boolean isSetNameExist(Integer parentId, Integer projectId,
			String name, String oldName, int type) {
		return false;
	}

	@Override
	public List<Allcase> loadSetByParentId(Integer parentId,
			Integer projectId, String qstr) throws Exception {
		return null;
	}

	@Override
	public void removeGroup(List<Allcase> groupList, int projectId, String lang)
			throws SQLException {

	}

	@Override
	public void updateGroup(String newName, String groupDesc, Integer pkId,
			int projectId) throws Exception {

	}

	@Override
	public void updateLeaf(String newName, String desc, Integer pkId,
			int projectId) throws Exception {

	}

	@Override
	public boolean updateWl_Action(int projectId, String setName,
			JSONArray caseList) {
		return false;
	}
	
	/**
	 * For each selected allcase pk_id that belongs to the set, builds a HandleTestCase with a
	 * fresh UUID id, the source case fields, setLabel and runId, then hands the whole list to
	 * TcSetRunDAO.copyCaseToHandRun.
	 */
	@Override
	public void addCaseToMcmRun(List<Integer> caseList,String setLabel, String tableName, String runId, int projectId){
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		List<HandleTestCase> handCaseList = new ArrayList<HandleTestCase>();
		// A null caseList is treated as empty, and null ids inside it are skipped. An id outside
		// the set matches no row and adds nothing.
		List<Integer> caseIds = caseList != null ? caseList : new ArrayList<Integer>();
		try {
		    conn.setAutoCommit(false);
		    StringBuffer sql = new StringBuffer().append("select distinct pk_id,name,acase.table_name,fk_scene_id,group_name,version,description,precondition")
			    .append(new StringBuilder(" from ").append(database).append(".allcase acase inner join ").toString())
			    .append(new StringBuilder(" (select table_Name from ").append(database).append(".allset_set where project_id = ? and set_name = ?) aset ").toString())
			    .append(" on acase.table_name = aset.table_name where acase.project_id = ? and pk_id=?");
		    stmt = conn.prepareStatement(sql.toString());
		    for(Integer caseId:caseIds){
			if (caseId == null) {
			    continue;
			}
			stmt.setInt(1, projectId);
			stmt.setString(2, tableName);
			stmt.setInt(3, projectId);
			stmt.setInt(4, caseId);
			rset = stmt.executeQuery();
			while(rset.next()){
			    HandleTestCase hcase = new HandleTestCase();
			    hcase.setCaseid(UUIDHexGenerator.generate());
			    hcase.setSourceCaseId(rset.getInt(1));
			    hcase.setCasename(rset.getString(2));
			    hcase.setTablename(rset.getString(3));
			    hcase.setRiq(rset.getInt(4));
			    hcase.setGroupcasename(rset.getString(5));
			    hcase.setGroupsetname(setLabel);
			    hcase.setVersion(rset.getString(6));
			    hcase.setDescription(rset.getString(7));
			    hcase.setPrecondition(rset.getString(8));
			    hcase.setPlanid(runId);
			    handCaseList.add(hcase);
			}
		    }
		    // The copy runs on this connection, so the single commit covers it. A SQLException is
		    // logged, rolled back and rethrown unchecked.
		    new com.lormeria.cbod.flex.dao.mysql.impl.TcSetRunDAO().copyCaseToHandRun(handCaseList, Integer.valueOf(projectId), conn);
		    conn.commit();
		} catch (SQLException e) {
		    log.error(e.getMessage());
		    try {
			conn.rollback();
		    } catch (SQLException e1) {
		    }
		    throw new RuntimeException(e);
		}finally{
		    closeSession(rset, stmt, conn, session);
		}
	
	}
	@Override
	public int countSetCaseNum(Connection conn,String setName, Integer projectID){
	    return 0;
	}

	/**
	 * Returns true as soon as plan_cycle_set has any row binding this set table. That table is
	 * queried without a schema prefix, unlike the allset tables.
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
	 * Level 1 items are leaves and are cascaded through the private removeLeaf. Other items are
	 * groups, gathered into one pk_id OR list: pk ids 4 and 7 give pk_id=4 or pk_id=7. All of them
	 * are deleted by one statement before the single commit.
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
				sqlstr = new StringBuilder("delete from ").append(setDatabase(projectId)).append(".allset where ")
						.append(groupPkIdSb.toString()).toString();
				stmt.execute(sqlstr);
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			// A SQLException rolls back both the leaf cascades and the group delete, then is
			// logged, printed and rethrown.
			conn.rollback();
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(rset, stmt, conn, session);

		}

	}
}
