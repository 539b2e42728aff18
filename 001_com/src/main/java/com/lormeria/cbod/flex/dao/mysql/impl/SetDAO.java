/*
 * Reads and writes the test-set tree and set contents kept in a per-project schema;
 * setDatabase(projectId) or DefaultSchema.getDatabase supplies the schema prefix for qualified
 * tables. Rows in allset form the tree through parent_id: level 0 rows are groups with a NULL
 * table_name, and level 1 rows are sets with a generated table name such as Set42. That table name
 * is the set_name key of the member tables allset_set, allset_set_io and allset_set_dep. Most
 * public methods open a Hibernate session, run plain JDBC on its connection, commit where they
 * write, and release everything through closeSession in a finally block. Private and
 * connection-taking helpers reuse the caller's connection and leave commit or rollback to it, so
 * multi-step operations such as removeGroup, pasteSet or addCaseToSetList succeed or fail as one
 * transaction.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.IFINALNAME;
import com.ralrivo.tc.model.HandleTestCase;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.util.UUIDHexGenerator;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.importer.model.CaseDataItems;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;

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

/**
 * DAO for the allset tree and its member tables. openSession, closeSession, setDatabase, the
 * ALLTABLE field and the reflesh-relation, dependency and IO-argument helpers used below are
 * inherited from its superclass chain.
 */
public class SetDAO extends TestDAO implements ISetDAO{
		
	/**
	 * Per-instance logger. Many methods log their SQL text with its placeholders before running
	 * it, so bound values do not appear in the log.
	 */
	Logger log = Logger.getLogger(SetDAO.class);
	
	/**
	 * Points the inherited ALLTABLE at allset before any method runs. loadSetTree, addGroup, the
	 * private addLeaf, addSetToSet and queryDependCaseData build table names from it, while other
	 * methods write allset or allset_set literally, so changing this value alone does not redirect
	 * every query.
	 */
	public SetDAO() {
		ALLTABLE = "allset";
	}
	
	@Override
	public JSONArray loadSetTree(JSONObject param) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Connection conn = null;
		Session session = null;
		StringBuffer sqlstr = new StringBuffer();
		try{
			// projectId is read here to pick the schema and read again when it is spliced into the
			// WHERE clause as an integer, so a missing or non-numeric value fails before any SQL
			// runs.
			Integer projectId = param.getInt("projectId");
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// qstr must be present in param. An empty string means no name filter; any other value
			// turns on the LIKE condition below.
			String qstr = param.getString("qstr");
			sqlstr.append("select project_id,group_name,name,table_name,description,version ").append("from ").append(database)
					.append(".").append(ALLTABLE).append(" where project_id=").append(param.getInt("projectId"));
			if(!"".equals(qstr)){
				sqlstr.append(" and (group_name like ? or name like ?)");
			}
			sqlstr.append(" order by group_name,name");
			// Rows come back sorted by group_name and then name, which the grouping loop relies
			// on: all rows of one group must be adjacent for it to build a single node per group.
			pstmt = conn.prepareStatement(sqlstr.toString());
			if(!"".equals(qstr)){
				// The same substring pattern is bound to both placeholders, so qstr log becomes
				// %log% and matches either a group name or a set name that contains it.
				pstmt.setString(1, new StringBuilder("%").append(qstr).append("%").toString());
				pstmt.setString(2, new StringBuilder("%").append(qstr).append("%").toString());
			}
			log.info(sqlstr);
			rset = pstmt.executeQuery();
			// The empty string marks that no group node has been started yet, so the first row
			// always takes the first branch.
			String group = "";
			JSONArray jsonArr = new JSONArray();
			JSONArray children = null;
			JSONObject child = null;
			// Builds one node per group. A row whose table_name is NULL is the group row itself
			// and supplies the node's description; other rows become set children. Example: rows
			// (A, NULL, d), (A, Set3), (B, Set7) give [{group:A, description:d, children:[Set3]},
			// {group:B, children:[Set7]}].
			while(rset.next()){
				if("".equals(group)){
					children = new JSONArray();
					group = rset.getString(2);
					child = new JSONObject();
					child.put("group", rset.getString(2));
					if(rset.getString(4) == null){
						child.put("description", rset.getString(5));
					}else{
						children.add(toSetChild(rset));
					}
				}else if(!group.equalsIgnoreCase(rset.getString(2))){
					child.put("children", children);
					jsonArr.add(child);
					children = new JSONArray();
					child = new JSONObject();
					group = rset.getString(2);
					child.put("group", group);
					if(rset.getString(4) != null){
						children.add(toSetChild(rset));
					}else{
						child.put("description", rset.getString(5));
					}
				}else{
					JSONObject setChild = new JSONObject();
					setChild.put("group", rset.getString(2));
					setChild.put("name", rset.getString(3));
					setChild.put("tableName", rset.getString(4));
					setChild.put("description", rset.getString(5));
					children.add(setChild);
				}
			}
			// Flushes the last open node. With no rows, child stays null and an empty array is
			// returned.
			if(child!=null){
				if(children!=null){
					child.put("children", children);
				}
				jsonArr.add(child);
			}
			return jsonArr;
		}finally{
			// Releases the result set, statement, connection and session even when the query or a
			// JSON call throws.
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Maps columns 2 to 5 of the tree query (group_name, name, table_name, description) by
	 * position, so it only fits result sets with that column order.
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
	 * Runs the same query and grouping as loadSetTree and returns the same shape. The SQL filters
	 * only by project_id and the optional qstr; no parent id is read from param.
	 */
	public JSONArray loadSetTreeByParentId(JSONObject param) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Connection conn = null;
		Session session = null;
		StringBuffer sqlstr = new StringBuffer();
		try{
			Integer projectId = param.getInt("projectId");
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String qstr = param.getString("qstr");
			sqlstr.append("select project_id,group_name,name,table_name,description,version ").append("from ").append(database)
					.append(".").append(ALLTABLE).append(" where project_id=").append(param.getInt("projectId"));
			if(!"".equals(qstr)){
				sqlstr.append(" and (group_name like ? or name like ?)");
			}
			sqlstr.append(" order by group_name,name");
			pstmt = conn.prepareStatement(sqlstr.toString());
			if(!"".equals(qstr)){
				pstmt.setString(1, new StringBuilder("%").append(qstr).append("%").toString());
				pstmt.setString(2, new StringBuilder("%").append(qstr).append("%").toString());
			}
			log.info(sqlstr);
			rset = pstmt.executeQuery();
			String group = "";
			JSONArray jsonArr = new JSONArray();
			JSONArray children = null;
			JSONObject child = null;
			while(rset.next()){
				if("".equals(group)){
					children = new JSONArray();
					group = rset.getString(2);
					child = new JSONObject();
					child.put("group", rset.getString(2));
					if(rset.getString(4) == null){
						child.put("description", rset.getString(5));
					}else{
						children.add(toSetChild(rset));
					}
				}else if(!group.equalsIgnoreCase(rset.getString(2))){
					child.put("children", children);
					jsonArr.add(child);
					children = new JSONArray();
					child = new JSONObject();
					group = rset.getString(2);
					child.put("group", group);
					if(rset.getString(4) != null){
						children.add(toSetChild(rset));
					}else{
						child.put("description", rset.getString(5));
					}
				}else{
					JSONObject setChild = new JSONObject();
					setChild.put("group", rset.getString(2));
					setChild.put("name", rset.getString(3));
					setChild.put("tableName", rset.getString(4));
					setChild.put("description", rset.getString(5));
					children.add(setChild);
				}
			}
			if(child!=null){
				if(children!=null){
					child.put("children", children);
				}
				jsonArr.add(child);
			}
			return jsonArr;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
	}
	
	/**
	 * Lists the rows directly under parentId in the project's allset table; groupName does not
	 * enter the SQL. Returns null, not an empty list, when nothing matches, so callers must check
	 * for null.
	 */
	@Override
	public List<Allcase> loadSetByGroup(String groupName,Integer projectId,Integer parentId ) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Connection conn = null;
		Session session = null;
		StringBuffer sqlstr = new StringBuffer();
		List<Allcase> list = null;
		
		try{
			session = openSession();
			conn = session.connection();
			String database = setDatabase(projectId);
			sqlstr.append("select project_id,group_name,name,table_name,description ")
					.append("from ").append(database).append(".").append(ALLTABLE).append(" where project_id=").append(projectId)
					.append(" and parent_id ='").append(parentId).append("'");
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr.toString());
			rset = pstmt.executeQuery();
			// The first row creates the list, so an empty result leaves list null. The loop below
			// adds the remaining rows to the same list.
			if(rset.next()){
				list = new ArrayList<Allcase> ();
				Allcase ac = new Allcase();
				ac.setGroupName(rset.getString("group_name"));
				ac.setName(rset.getString("name"));
				ac.setTableName(rset.getString("table_Name"));
				ac.setVersion(rset.getString("description"));
				list.add(ac);
			}
			while(rset.next()){
				Allcase ac = new Allcase();
				ac.setGroupName(rset.getString("group_name"));
				ac.setName(rset.getString("name"));
				ac.setTableName(rset.getString("table_Name"));
				ac.setVersion(rset.getString("description"));
				list.add(ac);
			}
			return list;
		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
	}
	
	/**
	 * Inserts a group row (level 0, empty name, NULL table_name) under param.parentId and returns
	 * {id: generated key}. The id key is absent if the driver returns no generated key.
	 */
	@Override
	public JSONObject addGroup(JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		String sqlstr = null;
		ResultSet rset = null;
		try{
			Integer projectId = param.getInt("projectId");
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			sqlstr = new StringBuilder("insert into ").append(database).append(".").append(ALLTABLE)
					.append(" (PROJECT_ID,GROUP_NAME,NAME,TABLE_NAME,DATA_NAME,VERSION,DESCRIPTION,created_User,created_date,parent_id,level)")
					.append(" values (?,?,'',NULL,NULL,NULL,?,?,?,?,0)").toString();
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr,Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, param.getInt("projectId"));
			pstmt.setString(2, param.getString("group"));
			pstmt.setString(3, param.getString("groupDesc"));
			pstmt.setString(4, param.getString("userName"));
			// created_date is bound as the string returned by StringUtil.getNow1.
			pstmt.setString(5, StringUtil.getNow1());
			pstmt.setInt(6, param.getInt("parentId"));
			pstmt.execute();
			rset = pstmt.getGeneratedKeys();
			if(rset.next()){
				returnJson.put("id", rset.getInt(1));
			}
			// Commits explicitly before the connection is released rather than relying on session
			// close.
			conn.commit();
		}finally{
			closeSession(null, pstmt, conn, session);
		}
		return returnJson;
	}

	

	/**
	 * Has two modes. With a non-blank qstr it searches group_name or name with a substring LIKE
	 * across the whole allset table of the schema, with no project or parent filter. Otherwise it
	 * returns the direct children of parentId. In both modes each returned Allcase gets parentId
	 * from the argument, not from the row. qstr must not be null because trim is called on it.
	 */
	@Override
	public List<Allcase> loadSetByParentId(Integer parentId ,Integer projectId,String qstr) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Connection conn = null;
		Session session = null;
		StringBuffer sqlstr = new StringBuffer();
		List<Allcase> list = new ArrayList<Allcase>();
		try{
			session = openSession();
			conn = session.connection();
			String database = setDatabase(projectId);
			sqlstr.append("select pk_id,group_name,name,table_name,description,level ").append("from ").append(database)
					.append(".").append(ALLTABLE).append(" where ");
			if(!"".equals(qstr.trim())){
				sqlstr.append(" group_name like ? or name like ?");
			}else{
				sqlstr.append(" parent_id=?");
			}
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr.toString());
			if(!"".equals(qstr.trim())){
				pstmt.setString(1, new StringBuilder("%").append(qstr).append("%").toString());
				pstmt.setString(2, new StringBuilder("%").append(qstr).append("%").toString());
			}else{
				// setInt unboxes parentId, so a null parentId throws NullPointerException in this
				// mode.
				pstmt.setInt(1, parentId);
			}
			rset = pstmt.executeQuery();
			while(rset.next()){
				Allcase ac = new Allcase();
				ac.setPkId(rset.getInt("pk_id"));
				ac.setGroupName(rset.getString("group_name"));
				ac.setName(rset.getString("name"));
				ac.setTableName(rset.getString("table_Name"));
				ac.setDescription(rset.getString("description"));
				ac.setLevel(rset.getInt("level"));
				ac.setParentId(parentId);
				list.add(ac);
			}
			return list;
		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
}
	
	/**
	 * Renames a group and replaces its description by primary key, then commits. projectId only
	 * picks the schema; the row itself is not checked against it.
	 */
	@Override
	public void updateGroup(String newName, String groupDesc,Integer pkId,int projectId) throws Exception {
		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		String sqlstr = null;
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			sqlstr = new StringBuilder("update ").append(database)
					.append(".allset set group_name = ?,DESCRIPTION=? where pk_id = ?").toString();
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newName);
			pstmt.setString(2, groupDesc);
			pstmt.setInt(3, pkId);
			pstmt.execute();
			conn.commit();
		}finally{
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * Creates a set under param.parentId. A new index from sysdao.increaseTranIndex("set_allset",
	 * projectId) becomes the set's table name: index 42 gives Set42. The member tables later use
	 * that name as set_name. Returns {id, tableName}.
	 */
	@Override
	public JSONObject addLeaf(JSONObject param) throws Exception{
		JSONObject returnJson = new JSONObject();
		JSONObject json = new JSONObject();
		Connection conn = null;
		Session session = null;
		try{
			int pkId = sysdao.increaseTranIndex("set_allset", param.getInt("projectId"));
			String tableName = new StringBuilder("Set").append(pkId).toString();
			int projectId = param.getInt("projectId");
			String group = param.getString("group");
			String name = param.getString("name");
			String desc = param.getString("setDesc");
			String userName = param.getString("userName");
			Integer parentId = param.getInt("parentId");
			session = openSession();
			conn = session.connection();
			// The private overload inserts on this connection without committing or closing it.
			// The commit here persists the row, and closeSession then releases the connection.
			json = addLeaf(group,name,tableName,desc,userName,projectId,parentId,conn);
			conn.commit();
			returnJson.put("id", json.get("id"));
			returnJson.put("tableName", tableName);
		}finally{
			closeSession(null, null, conn, session);
		}
		return returnJson;
	}
	
	/**
	 * Inserts a level 1 allset row with the given table name and returns {id} from the generated
	 * key. Only its statement is closed here; the connection, commit and rollback belong to the
	 * caller.
	 */
	private JSONObject addLeaf(String group, String name,String tableName, String desc, String userName, int projectId,Integer parentId,Connection conn) throws SQLException{
		JSONObject returnJson = new JSONObject();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			String database = setDatabase(projectId);
			String sqlstr = new StringBuilder("insert into ").append(database).append(".").append(ALLTABLE)
					.append(" (PROJECT_ID,GROUP_NAME,NAME,TABLE_NAME,DATA_NAME,VERSION,DESCRIPTION,created_user,created_date,parent_id,level)")
					.append(" values (?,?,?,?,NULL,NULL,?,?,?,?,1)").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr,Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, group);
			pstmt.setString(3, name);
			pstmt.setString(4, tableName);
			pstmt.setString(5, desc);
			pstmt.setString(6, userName);
			pstmt.setString(7, StringUtil.getNow1());
			pstmt.setInt(8, parentId);
			pstmt.execute();
			rset = pstmt.getGeneratedKeys();
			if(rset.next()){
				returnJson.put("id", rset.getInt(1));
			}
		}finally{
			if(pstmt!=null){
				pstmt.close();
			}
		}
		return returnJson;
	}
	

	/**
	 * Renames a set row and replaces its description, matching both pk_id and project_id, then
	 * commits. A pk_id from another project updates nothing.
	 */
	@Override
	public void updateLeaf(String newName, String desc,Integer pkId,int projectId) throws Exception{
		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		String sqlstr = null;
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			sqlstr = new StringBuilder("update ").append(database)
					.append(".allset set name = ?, DESCRIPTION = ? where pk_id = ? and project_Id = ?").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newName);
			pstmt.setString(2, desc);
			pstmt.setInt(3, pkId);
			pstmt.setInt(4, projectId);
			pstmt.execute();
			conn.commit();
		}finally{
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * Deletes, in one transaction, a list such as the one getChildGroupAndSet returns. Level 1
	 * entries are removed as sets together with their member rows; other entries are collected
	 * into one delete by pk_id. Group names and set names then go to saveDeletedDataList with code
	 * 9, and the sets' table names go to updateRefleshRelation and deleteRefleshRelation. Any
	 * SQLException rolls everything back.
	 */
	@Override
	public void removeGroup(List<Allcase> groupList,int projectId,String lang) throws SQLException {
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Session session = null;
		Connection conn = null;
		List<String[]> deleteNode = new ArrayList<String[]>();
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// Auto-commit is turned off before the first delete, so the leaf deletes, the group
			// delete and all relation updates below commit or roll back together.
			conn.setAutoCommit(false);
			StringBuffer groupPkIdSb = new StringBuffer();
			List<String> deleteGroupList = new ArrayList<String>();
			for(Allcase acase:groupList){
				if(acase.getLevel()==1){
					removeLeaf(acase.getTableName(), stmt, projectId);
					deleteNode.add(new String[]{acase.getName(),acase.getTableName()});
				}else{
					if(groupPkIdSb.length()>0){
						groupPkIdSb.append(" or");
					}
					// Group entries build one OR'ed condition: pks 5 and 7 give " pk_id=5 or
					// pk_id=7". That condition is deleted in a single statement after the loop.
					groupPkIdSb.append(" pk_id=").append(acase.getPkId());
					deleteGroupList.add(acase.getGroupName());
				}
			}
			if(groupPkIdSb.length()>0){
				sqlstr = new StringBuilder("delete from ").append(database).append(".allset where ")
					.append(groupPkIdSb.toString()).toString();
				stmt.execute(sqlstr);
			}

			//将删除的分组置入回收站
			saveDeletedDataList(conn,9,deleteGroupList,projectId);
			// deleteNode is never null here, so only the size check matters. An empty list skips
			// the relation and recycle-bin calls for sets.
			if(deleteNode!=null&&deleteNode.size()>0){
				List<String> dependObjList = new ArrayList<String>();
				List<String> nameList = new ArrayList<String>();
				// Each entry is {name, tableName}. Table names feed the relation calls, and
				// display names go to the recycle bin.
				for(String[] value:deleteNode){
					dependObjList.add(value[1]);
					nameList.add(value[0]);
				}
				//将相关信号置为未注册状态
				updateRefleshRelation(null, dependObjList, null, 2,9, stmt, projectId);
				//删除抓取关系
				deleteRefleshRelation(dependObjList, "", "", 4, conn, projectId);
				
				//将用例集放入回收站
				saveDeletedDataList(conn,9,nameList,projectId);
			}
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(rset, stmt, conn, session);
		}
	}

	/**
	 * 删除用例集及其依赖、IO和用例关联数据
	 * @param table		用例集表名
	 * @param stmt
	 * @param projectId	项目ID
	 * @throws SQLException
	 */
	private void removeLeaf(String table, Statement stmt, int projectId) throws SQLException {
		String database = setDatabase(projectId);
		// A null or empty table name does nothing, so an entry without a table name cannot delete
		// rows that match an empty set_name.
		if(table!=null && !"".equals(table)){
			// The allset row is matched by project_id and table_name. The three member tables
			// below are matched by set_name, which holds the set's table name such as Set42, not
			// its display name.
			String sqlstr = new StringBuilder("delete from ").append(database).append(".allset where project_id=")
					.append(projectId).append(" and table_name= ?").toString();
			log.info(sqlstr);
			// Each executeByName call prepares a fresh statement on stmt's connection, so these
			// deletes join the caller's open transaction instead of committing on their own.
			executeByName(stmt, sqlstr, table);
			executeByName(stmt, sqlstr, table);
			sqlstr = new StringBuilder("delete from ").append(database).append(".allset_set_dep where set_name=?")
					.append(" and project_Id = ").append(projectId).toString();
			executeByName(stmt, sqlstr, table);
			sqlstr = new StringBuilder("delete from ").append(database).append(".allset_set_io where set_name=?")
					.append(" and project_Id = ").append(projectId).toString();
			executeByName(stmt, sqlstr, table);
			sqlstr = new StringBuilder("delete from ").append(database).append(".allset_set where set_name=?")
					.append(" and project_Id = ").append(projectId).toString();
			executeByName(stmt, sqlstr, table);
		}
	}

	/**
	 * Runs a one-parameter statement on the connection behind stmt, binding name to placeholder 1,
	 * and closes the prepared statement even if execution fails. stmt itself is only used to reach
	 * the connection.
	 */
	private void executeByName(Statement stmt, String sqlstr, String name) throws SQLException {
		PreparedStatement pstmt = stmt.getConnection().prepareStatement(sqlstr);
		try{
			pstmt.setString(1, name);
			pstmt.execute();
		}finally{
			pstmt.close();
		}
	}
	
	/**
	 * Lists the member cases of set param.tableName, each with its allcase run_state, ordered by
	 * wl_action and tagged type 0. The caller's stmt is only used to reach its connection; this
	 * method closes just its own statement and result set.
	 */
	public JSONArray queryDependCase(Statement stmt,JSONObject param)throws SQLException{
		Integer projectId = param.getInt("projectId");
		String database = setDatabase(projectId);
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		JSONArray jsonArr = new JSONArray();
		try{
			// The WHERE clause also tests acase.project_id, so members without a matching allcase
			// row drop out despite the left join.
			StringBuffer sqlstr = new StringBuffer()
					.append("SELECT case_name,case_clazz,aset.description,aset.table_name,aset.set_Name,aset.FLAG,acase.run_State FROM ")
					.append(" ").append(database).append(".allset_set aset left join ").append(database).append(".allcase acase ")
					.append("on aset.table_name=acase.table_name and aset.project_id=acase.project_Id ")
					.append("where aset.project_id=").append(param.getInt("projectId"))
					.append(" and acase.project_id=").append(param.getInt("projectId"))
					.append(" and set_name=? order by wl_action");
			log.info(sqlstr);
			pstmt = stmt.getConnection().prepareStatement(sqlstr.toString());
			pstmt.setString(1, param.getString("tableName"));
			rset = pstmt.executeQuery();
			JSONObject json = null;
			while(rset!=null&& rset.next()){
				json = new JSONObject();
				json.put("case_name", rset.getString("case_name"));
				json.put("case_clazz", rset.getString("case_clazz"));
				json.put("tableName", rset.getString("table_name"));
				json.put("description", rset.getString("description"));
				json.put("runState", rset.getString("run_state"));
				json.put("type", 0);
				jsonArr.add(json);
			}
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return jsonArr;
	}
	
	/**
	 * Returns the members of one or more sets, passed as comma-separated table names, joined to
	 * allcase for tier, parent_id and pk_id and sorted by wl_action. Empty entries are skipped, so
	 * "Set1,,Set2" yields IN (?,?) bound to Set1 and Set2. Returns null when no rows match. Each
	 * result is marked level 1 and carries case_clazz in its name field.
	 */
	@Override
	public Vector<Allcase> querySetDependCase(Integer projectId, String tableName) throws SQLException {
		ResultSet rset = null;
		Vector<Allcase> caseList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sqlstr = new StringBuffer();
			StringBuffer condition = new StringBuffer();
			List<String> setNames = new ArrayList<String>();
			String[] tableNameArr = tableName.split(",");
			if(tableNameArr.length>0){
				for(int i=0;i<tableNameArr.length;i++){
					if(!tableNameArr[i].equals("")){
						if(condition.length()>0){
							condition.append(",");
						}
						condition.append("?");
						setNames.add(tableNameArr[i]);
					}
				}
			}
			// Member rows are filtered by project inside the subquery; the join to allcase matches
			// on table_name only.
			sqlstr.append("select aset.*,acase.tier,acase.parent_id,acase.pk_id from ")
					.append("(SELECT case_name,case_clazz,description,table_name,FLAG,case_state,wl_action from ").append(database)
					.append(".allset_set where project_id=").append(projectId)
					.append(" and set_name in (").append(condition).append(")) aset left join ")
					.append(database).append(".allcase acase on aset.table_name=acase.table_name ")
					.append("ORDER BY wl_action");
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr.toString());
			// setStrings binds the collected names to placeholders 1..n in the order their
			// question marks were appended.
			setStrings(stmt, setNames.toArray(new String[setNames.size()]));
			rset = stmt.executeQuery();
			Allcase acase = null;
			while(rset.next()){
				// The vector is created on the first row, so a query with no match returns null.
				if(caseList==null){
					caseList = new Vector<Allcase>();
				}
				acase = new Allcase();
				acase.setPkId(rset.getInt("pk_id"));
				acase.setCaseName(rset.getString("case_name"));
				acase.setName(rset.getString("case_clazz"));
				acase.setTableName(rset.getString("table_name"));
				acase.setDescription(rset.getString("description"));
				acase.setRunState(rset.getInt("case_state"));
				acase.setTier(rset.getString("tier"));
				acase.setParentId(rset.getInt("parent_id"));
				acase.setLevel(1);
				acase.setWl_action(rset.getInt("wl_action"));
				caseList.add(acase);
			}
			return caseList;
		}catch(SQLException ex){
			log.debug(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rset, stmt, conn, session);
		}
	}

	/**
	 * Runs the inherited getRefleshState for setName with code 9 on a fresh session and returns
	 * its map unchanged. The session is closed whether or not the lookup succeeds.
	 */
	@Override
	public Map<String, Integer> getSetRefleshState(String setName, Integer projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		Map<String,Integer> stateMap = null;
		try{
			session = openSession();
			conn = session.connection();
			stateMap = getRefleshState(setName,9,conn,projectId);
		}finally{
			closeSession(null, null, conn, session);
		}
		return stateMap;
	}

	/**
	 * 获取用例依赖关系
	 * @param caseList			用例
	 * @param setName			用例集名称
	 * @param depType			依赖关系类型
	 * @param projectId			项目ID
	 * @param conn
	 * @throws SQLException
	 */
	public void getCaseDepends(List<Allcase> caseList, String setName,
			ITestCaseDAO.DEP_TYPE depType, int projectId,Connection conn) throws SQLException {
		// A null caseList returns at once. An empty one still prepares and closes the statement.
		if(caseList==null){
			return;
		}
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = new StringBuilder("select depend from ").append(database)
				.append(".allset_set_dep where project_id=? and case_name = ? and set_Name = ?").toString();
		// One prepared statement serves every case: its parameters are rebound for each case and
		// cleared afterwards.
		pstmt = conn.prepareStatement(sqlstr);
		for (Allcase acase : caseList) {
			pstmt.setInt(1, projectId);
			pstmt.setString(2, acase.getCaseName());
			pstmt.setString(3, setName);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				// Dependencies accumulate comma-joined on the Allcase in place: an existing c1
				// plus row c2 becomes c1,c2. A null or empty value is replaced by the first row.
				String depends = acase.getCaseDepends();
				if (depends != null && !"".equals(depends)) {
					acase.setCaseDepends(depends + "," + rset.getString(1));
				} else {
					acase.setCaseDepends(rset.getString(1));
				}
			}
			pstmt.clearParameters();
		}
		if(rset!=null){
			rset.close();
		}
		if(pstmt!=null){
			pstmt.close();
		}
	}

	/**
	 * Builds the dependency view of one set. queryDependCase supplies the members, the inherited
	 * getCaseDepends adds each case's case_depends, and a reflesh-state map from getRefleshState
	 * (code 9) adds stateDepend. queryDependCase never returns null, so the loop always runs and
	 * the inner return is the one taken.
	 */
	@Override
	public JSONArray queryTestSetDepend(JSONObject param) throws SQLException {
		JSONArray jsonArr = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		Session session = null;
		try{
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			jsonArr = queryDependCase(stmt, param);
			if(jsonArr!=null){
				Map<String, Integer> stateMap = getRefleshState(param.getString("tableName"),9,conn,param.getInt("projectId"));
				int size = jsonArr.size();
				JSONObject json = null;
				for(int i=0;i<size;i++){
					json = jsonArr.getJSONObject(i);
					json.put("case_depends", getCaseDepends(json.getString("case_name"), param.getString("tableName"),
							ITestCaseDAO.DEP_TYPE.DEPEND, stmt, param.getInt("projectId")));
					//加入再稳定信号
					String key = json.getString("tableName").concat(json.getString("case_name"));
					if(stateMap.get(key) != null){
						// The stored state is used as an index into IFINALNAME.refleshStates, so
						// it must fall within that array. Cases without a map entry get no
						// stateDepend.
						json.put("stateDepend", IFINALNAME.refleshStates[Integer.parseInt(stateMap.get(key).toString())]);
					}
					
				}
				return jsonArr;
			}
			
		}finally{
			closeSession(rSet, stmt, conn, session);
		}
		return jsonArr;
	}
	
	/**
	 * Copies every member of set clazzSetName into set tableName in one transaction: members in
	 * allset_set, arguments in allset_set_io and dependencies in allset_set_dep. Each copy is an
	 * INSERT ... SELECT that swaps in the new set_name. Returns {flag: true, returnInfo}, where
	 * returnInfo lists the members read before the copy.
	 */
	@Override
	public JSONObject addSetToSet(JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Session session = null;
		Connection conn = null;
		try{
			String clazzSetName = param.getString("clazzSetName");
			String setName = param.getString("tableName");
			int projectId = param.getInt("projectId");
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// The derived names are db.allset_set, db.allset_set_io and db.allset_set_dep, all
			// built from ALLTABLE.
			String table = new StringBuilder(String.valueOf(database)).append(".").append(ALLTABLE.concat("_set")).toString();
			String table_io = table.concat("_io");
			String table_dep = table.concat("_dep");
			StringBuffer sql = new StringBuffer();
			sql.append(" select case_Name,table_name,case_clazz,description from ").append(table).append(" where set_Name = ? and project_id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, clazzSetName);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			JSONObject json = null;
			while(rset.next()){
				json = new JSONObject();
				json.put("name", rset.getString(1));
				json.put("tableName", rset.getString(2));
				json.put("clazz", rset.getString(3));
				json.put("desc", rset.getString(4));
				jsonArr.add(json);
			}
			// Each statement is closed before the variable is reused; the last one is left for
			// closeSession.
			pstmt.close();
			sql.delete(0, sql.length());
			// There is no column list, so the 14 selected values are positional: the same order as
			// the explicit column list in addSceneCaseToSet, with the bound new set name in the
			// SET_NAME slot and 0 in FLAG.
			sql.append("insert into ").append(table).append(" select  project_id,case_Name,case_clazz,case_type,case_role,case_data,table_name,")
					.append("wl_action,wl_case,version,description,case_state,?,0").append(" from ").append(table)
					.append(" where set_Name = ? and project_id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, setName);
			pstmt.setString(2, clazzSetName);
			pstmt.setInt(3, projectId);
			log.info(sql.toString());
			pstmt.execute();
			pstmt.close();
			sql.delete(0, sql.length());
			// Also positional: the bound set name fills the last column of each copied
			// allset_set_io row.
			sql.append("insert into ").append(table_io).append(" select  project_id,type,name,assign,value,description,state,?")
					.append(" from ").append(table_io).append(" where set_Name = ? and project_id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, setName);
			pstmt.setString(2, clazzSetName);
			pstmt.setInt(3, projectId);
			log.info(sql.toString());
			pstmt.execute();
			pstmt.close();
			sql.delete(0, sql.length());
			// The copied dependency rows keep their depend and depend_state and point at the new
			// set name.
			sql.append("insert into ").append(table_dep).append(" select project_id,case_name,depend,depend_state,?")
					.append(" from ").append(table_dep).append(" where set_Name = ? and project_id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, setName);
			pstmt.setString(2, clazzSetName);
			pstmt.setInt(3, projectId);
			log.info(sql.toString());
			pstmt.execute();
			conn.commit();
			returnJson.put("flag", true);
			returnJson.put("returnInfo", jsonArr);
			return returnJson;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Adds each allcase row of scene fk_scene_id to set tableName as a new member named
	 * scenename_N, then stores ioList as that set's type 4 arguments. Names skip any already in
	 * the set: scene login with existing login_0 and login_2 and three cases gives login_1,
	 * login_3 and login_4. Each row records the case's name as CASE_CLAZZ, keeps its table_name,
	 * and sets WL_ACTION to 1.
	 */
	@Override
	public JSONObject addSceneCaseToSet(List<String[]> ioList,JSONObject param)
			throws SQLException {
		JSONObject returnJson = new JSONObject().accumulate("flag", true);
		Session session = null;
		Connection conn = null;

		StringBuffer sqlStr = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		int count = 0;//用例名称的编号
		try {
			Integer projectId = param.getInt("projectId");
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			StringBuffer sqlstr = new StringBuffer();
			/* 查询用例集中已有的用例名称 */
			sqlstr.append(new StringBuilder("SELECT case_name FROM ").append(database).append(".allset_set where set_name = ?").toString())
					.append(" and project_id = ").append(param.getInt("projectId"));
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, param.getString("tableName"));
			List<String> existCaseName = new ArrayList<String>();
			rset = pstmt.executeQuery();
			while (rset.next()) {
				existCaseName.add(rset.getString(1));
			}
			/* 查询场景下的用例 */
			List<CaseDataItems> caseList = queryCaseBySceneId(param, conn);
			String name = param.getString("scenename");
			sqlStr.append(new StringBuilder("insert into ").append(database).append(".allset_set").toString())
					.append(" (PROJECT_ID, CASE_NAME, CASE_CLAZZ, CASE_TYPE, CASE_ROLE, CASE_DATA,TABLE_NAME,")
					.append("WL_ACTION, WL_CASE, VERSION, DESCRIPTION, CASE_STATE, SET_NAME, FLAG)")
					.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			pstmt = conn.prepareStatement(sqlStr.toString());
			
			for (int i = 0; i < caseList.size(); i++) {
				CaseDataItems caseBean = caseList.get(i);
				pstmt.setInt(1, param.getInt("projectId"));
				/*获取不会重复的编号*/
				while(existCaseName.contains(name.concat("_").concat(String.valueOf(count)))){
					count++;
				}
				// count only grows and is bumped after each use, so names assigned in this call
				// never collide even though existCaseName is not updated.
				pstmt.setString(2, name.concat("_").concat(String.valueOf(count)));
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
			// All member inserts go out in one batch before any IO rows are written.
			pstmt.executeBatch();
			/* 将已存在的IO参数数据保存到测试集中 */
			if (caseList.size() > 0) {
				// addSceneIOToSetIO commits on this shared connection, so the member batch above
				// is committed at that point, before the outer commit.
				addSceneIOToSetIO(conn, ioList, param, name);
			}
			conn.commit();
			return returnJson;
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		}finally {
			closeSession(rset, pstmt, conn, session);
		}
	}
	
	//根据场景的id查出场景下的所有用例
		private List<CaseDataItems> queryCaseBySceneId(JSONObject jsonParams,Connection conn) throws SQLException {
			// Returns the scene's cases as CaseDataItems with only caseName (from name),
			// table_name and description filled. The statement is closed here, but the connection
			// is left to the caller.
			Integer projectId = jsonParams.getInt("projectId");
			String database = setDatabase(projectId);
			List<CaseDataItems> itemList = new ArrayList<CaseDataItems>();
			PreparedStatement stmt = null;
			ResultSet rset = null;
			String sqlStr = new StringBuilder("select * from ").append(database).append(".allcase where project_id=?")
					.append(" and fk_scene_id = ?").toString();
			try {
				stmt = conn.prepareStatement(sqlStr);// 创建Statement对象
				// Both values are read from the JSON as strings and bound with setString, leaving
				// numeric conversion to the driver and database.
				stmt.setString(1, jsonParams.getString("projectId"));
				stmt.setString(2, jsonParams.getString("fk_scene_id"));
				rset = stmt.executeQuery();// 执行语句
				while (rset.next()) {
					CaseDataItems caseItem = new CaseDataItems();
					caseItem.setCaseName(rset.getString("name"));
					caseItem.setTableName(rset.getString("table_name"));
					caseItem.setDescription(rset.getString("description"));
					itemList.add(caseItem);
				}
				return itemList;
			} finally {
				closeSession(rset, stmt, null, null);
			}
		}
		
		/**
		 * Inserts each ioList entry {name, value, description} into allset_set_io as a type 4,
		 * state 0 row whose ASSIGN is the given name and whose set_name is jsonparam.tableName,
		 * then commits the caller's connection. Example: entry {userId, 42, id} with name login
		 * stores NAME userId and ASSIGN login. A failure rolls back and is rethrown wrapped in
		 * RuntimeException.
		 */
		public void addSceneIOToSetIO(Connection conn,List<String[]> ioList,JSONObject jsonparam,String name) {
			Integer projectId = jsonparam.getInt("projectId");
			String database = setDatabase(projectId);
			
			PreparedStatement pstmt = null;
			
			StringBuffer sqlStr = new StringBuffer();
			sqlStr.delete(0, sqlStr.length());
			sqlStr.append(new StringBuilder("insert into ").append(database).append(".allset_set_io").toString())
			.append(" (PROJECT_ID, TYPE, NAME, ASSIGN, value, DESCRIPTION, STATE, SET_NAME)")
					.append("values(?,?,?,?,?,?,?,?)");
			try {
				pstmt = conn.prepareStatement(sqlStr.toString());
				for (int m = 0; m < ioList.size(); m++) {
					String[] ioParams = ioList.get(m);
					pstmt.setInt(1, jsonparam.getInt("projectId"));
					pstmt.setInt(2,4);
					pstmt.setString(3, ioParams[0]);
					pstmt.setString(4, name);
					pstmt.setString(5, ioParams[1]);
					pstmt.setString(6, ioParams[2]);
					pstmt.setInt(7, 0);
					pstmt.setString(8, jsonparam.getString("tableName"));
					pstmt.addBatch();
				}
				pstmt.executeBatch();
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
	 * Adds cases to set setName in one transaction. Each caseClazz entry is {clazz, tableName,
	 * name slot}; slot 2 is overwritten in the caller's array with a name unique in the set, and
	 * addCaseToSet then inserts the entries at case_seq. Non-SQL exceptions are rolled back and
	 * rethrown as SQLException carrying only the message.
	 */
	@Override
	public void addCaseToSetList(List<String[]> caseClazz, String name,
			String oldName, String setName, String desc, Integer projectId,
			List<String> depend,Integer case_seq) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// A non-empty oldName is matched against table_name by deleteDependCom, so this
			// removes members by case table, not by case name. projectId is an Integer, so the
			// Integer overload is the one called.
			if(!"".equals(oldName)){
				List<String> caseNames = new ArrayList<String>(1);
				caseNames.add(oldName);
				deleteDependCom(setName, projectId, caseNames, conn);
			}
			List<String> existCaseName = new ArrayList<String>();
			StringBuffer sqlstr = new StringBuffer();
			sqlstr.append(new StringBuilder("SELECT case_name FROM ").append(database).append(".allset_set where set_name = ?").toString())
					.append(" and project_id = ").append(projectId);
			stmt = conn.prepareStatement(sqlstr.toString());
			stmt.setString(1, setName);
			rset = stmt.executeQuery();
			while(rset.next()){
				existCaseName.add(rset.getString(1));
			}
			String tmpName = name;
			//记录名称的编号
			int count = 0;
			for(int i=0;i<caseClazz.size();i++){
				String[] eachCase = caseClazz.get(i);
				// Names are tried as name, name_0, name_1 and so on, and each chosen name is added
				// to the list. Example: name c, with c and c_0 already taken and two cases, gives
				// c_1 and then c_2.
				while(existCaseName.contains(tmpName)){
					tmpName = name.concat("_").concat(String.valueOf(count++));
				}
				eachCase[2] = tmpName;
				existCaseName.add(tmpName);
			}
			addCaseToSet(caseClazz, setName, desc, depend, projectId.intValue(), conn, case_seq);
			conn.commit();
		}catch(Exception e){
			e.printStackTrace();
			if(conn != null){
				conn.rollback();
			}
			if(e instanceof SQLException){
				throw (SQLException) e;
			}
			throw new SQLException(e.getMessage());
		}finally{
			closeSession(rset, stmt, conn, session);
		}
	}
	
	/**
	 * Inserts caseClazz entries as consecutive allset_set rows at a wl_action position, on the
	 * caller's connection, without committing. case_seq 0 or -1 appends after the current maximum.
	 * Any other value first shifts rows above case_seq up by the list size and starts at
	 * case_seq+1. Example: rows 1..5, case_seq 2 and three cases: rows 3 to 5 become 6 to 8, and
	 * the new rows take 3, 4 and 5.
	 */
	private void addCaseToSet(List<String[]> caseClazz, String setName,
			String description, List<String> depends, int projectId,
			Connection conn , Integer case_seq) throws SQLException {
		String database = setDatabase(projectId);
		String table = new StringBuilder(String.valueOf(database)).append(".").append("allset_set").toString();
		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		PreparedStatement pstmt2 = null;
		PreparedStatement pstmt3 = null;
		PreparedStatement pstmt4 = null;
		ResultSet rs = null;
		try{
			int seq = 0;
			String sql = new StringBuilder("select max(wl_action)  FROM ").append(table)
			.append(" where project_id= ? and set_name = ? ").toString();
			// The shift size and case_seq are spliced in as numbers; only set_name is bound.
			String upseq = new StringBuilder("update ").append(table).append(" set wl_action = wl_action+")
			.append(caseClazz.size()).append(" where project_id=").append(projectId).append(" and set_name =?")
			.append(" and wl_action>").append(case_seq).toString();
			// For an empty set MAX returns NULL, which getInt reads as 0, so appending starts at
			// wl_action 1.
			if(case_seq == 0 || case_seq == -1){
				pstmt = conn.prepareStatement(sql);
				log.info(sql);
				pstmt.setInt(1, projectId);
				pstmt.setString(2, setName);
				rs = pstmt.executeQuery();
				while(rs.next()){
					seq = rs.getInt(1);
				}
			}else{
				seq = case_seq;
				pstmt = conn.prepareStatement(upseq);
				pstmt.setString(1, setName);
				pstmt.executeUpdate();
			}
			seq++;
			//按照先后顺序存储执行用例的key
			String sql1 = new StringBuilder("insert into ").append(table).append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
			pstmt1 = conn.prepareStatement(sql1);
			int count = 0;
			for(String[]objs:caseClazz){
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
				count++;
				// Batches are flushed every 100 rows, so no more than 100 rows are queued at once:
				// 250 cases run as 100, 100 and a final 50.
				if(count%100==0){
					pstmt1.executeBatch();
					count = 0;
				}
			}
			pstmt1.executeBatch();
		}finally{
			closeSession(rs, pstmt, null, null);
			closeSession(null, pstmt1, null, null);
			closeSession(null, pstmt2, null, null);
			closeSession(null, pstmt3, null, null);
			closeSession(null, pstmt4, null, null);
		}
	}

	/**
	 * Rebuilds the arguments of caseNames in set param.tableName in one transaction. Their
	 * dependencies and IO arguments are removed through the inherited helpers. Then, for each
	 * param.detail entry, the case table's IO names are read from allcase_set_io and added back as
	 * type 4 arguments named caseName.ioName. Finally the set's reflesh relations for those cases
	 * are updated with codes 0 and 9.
	 */
	@Override
	public void refleshDependCom(JSONObject param,
			List<String> caseNames) throws SQLException {
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		try{
			Integer projectId = param.getInt("projectId");
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			JSONArray jsonArr = param.getJSONArray("detail");
			removeDepend(param.getString("tableName"), caseNames, conn, projectId);
			removeIoArg(-1, param.getString("tableName"), caseNames, conn, projectId);
			// Prepared once and reused: getDataFromAllCase rebinds the project id and case table
			// for each detail entry.
			String sql = new StringBuilder("select name from ").append(database).append(".allcase_set_io where project_Id = ? and set_name = ?").toString();
			pstmt = conn.prepareStatement(sql);
			for(int i = 0;i<jsonArr.size();i++){
				JSONObject json = jsonArr.getJSONObject(i);
				List<Argument> ioList = getDataFromAllCase(pstmt,
						json.getString("caseName"), json.getString("tableName"),
						projectId);
				// A case table with no IO rows yields null and adds nothing.
				if(ioList!=null){
					addIoArg(4, param.getString("tableName"), projectId.intValue(), conn, ioList);
				}
			}
			List<String> tableNameList = new ArrayList<String>(1);
			tableNameList.add(param.getString("tableName"));
			updateRefleshRelation(tableNameList, null, caseNames, 0, 9,stmt, projectId.intValue());
			conn.commit();
		}catch(SQLException sex){
			conn.rollback();
			throw sex;
		}finally{
			closeSession(rSet, stmt, conn, session);
		}
	}

	/**
	 * 根据用例表名获取配置数据
	 * @param pstmt
	 * @param caseName		用例名称
	 * @param tableName		用例表名
	 * @param projectId		项目ID
	 * @return
	 * @throws SQLException
	 */
	private List<Argument> getDataFromAllCase(PreparedStatement pstmt, String caseName,String tableName,
			Integer projectId) throws SQLException {
		// Stays null until the first row, so callers see null rather than an empty list.
		List<Argument> list = null;
		pstmt.setInt(1, projectId);
		pstmt.setString(2, tableName);
		ResultSet rset = pstmt.executeQuery();
		while(rset.next()){
			if(list==null){
				list = new ArrayList<Argument>();
			}
			// Each IO name is qualified by the case name: case login_0 and IO userId give
			// login_0.userId. The remaining constructor values are "-1" and two empty strings.
			Argument arg = new Argument(caseName.concat(".").concat(rset.getString(1))
					, "-1", "", "");
			arg.setType(Argument.TYPE_DATA);
			list.add(arg);
		}
		return list;
	}

	/**
	 * Lists the type 4 arguments of one case in set param.tableName that are not yet the assign of
	 * any row of param.type, returning the part after the last dot as both id and label. Example:
	 * name login_0.userId gives userId, unless some row of that type already has assign
	 * login_0.userId.
	 */
	@Override
	public JSONArray queryDependCaseData(
			JSONObject param) throws SQLException {
		JSONArray jsonArr = new JSONArray();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Connection conn = null;
		Session session = null;
		try{
			Integer projectId = param.getInt("projectId");
			String database = setDatabase(projectId);
			String ioTable = new StringBuilder(String.valueOf(database)).append(".").append(ALLTABLE.concat("_set_io")).toString();
			String setName = param.getString("tableName");
			int type = param.getInt("type");
			String caseName = param.getString("case_name");
			session = openSession();
			conn = session.connection();
			String sqlstr =new StringBuilder("select SUBSTRING_INDEX(name,'.',-1),value,description,assign from ").append(ioTable)
					.append(" where project_Id=").append(projectId)
					.append(" and set_Name = ? and type = ").append(4)
					.append(" and name  not in (select assign from ").append(ioTable).append(" where type = ")
					.append(type).append(" and project_Id=").append(projectId)
					.append(" and set_name=?)")
					.append(" and name like ? order by SUBSTRING_INDEX(name,'.',-1)").toString();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, setName);
			stmt.setString(2, setName);
			// The trailing ".%" requires a dot right after the case name, so case login matches
			// login.x but not login_0.x.
			stmt.setString(3, caseName + ".%");
			rset = stmt.executeQuery();
			JSONObject json = null;
			while(rset.next()){
				json = new JSONObject();
				json.put("id", rset.getString(1));
				json.put("label", rset.getString(1));
				jsonArr.add(json);
			}
			return jsonArr;
		}finally{
			closeSession(rset, stmt, conn, session);
		}
	}

	/**
	 * Moves a set to another group by rewriting group_name and parent_id on the row with this
	 * table_name, then commits. An empty JSON object is returned.
	 */
	@Override
	public JSONObject cutCase(String group_name, String name, int projectId,
			String setTableName, Integer parent_id) throws SQLException {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = new StringBuilder("update ").append(database)
					.append(".allset set group_name = ?,parent_id =? where table_name = ? and project_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, group_name);
			pstmt.setInt(2, parent_id);
			pstmt.setString(3, setTableName);
			pstmt.setInt(4, projectId);
			pstmt.execute();
			conn.commit();
		}finally{
			closeSession(null, pstmt, conn, session);
		}
		return returnJson;
	}
	
	/**
	 * Pastes a copy of set sourceTableName into targetGroup under parent_id. A new index pk gives
	 * table name Set<pk> and display name accessory + sourceName + "_" + pk: copy_, smoke and 43
	 * give copy_smoke_43 in table Set43. Returns {pkId, name, tableName}. A null accessory becomes
	 * the text "null" through String.valueOf.
	 */
	@Override
	public JSONObject pasteSet(String accessory,String sourceName,String sourceTableName,String targetGroup,int projectId,Integer parent_id)throws SQLException{
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		try{
			int pkId = sysdao.increaseTranIndex("set_allset",projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String tableName = new StringBuilder("Set").append(pkId).toString();
			String newName = new StringBuilder(String.valueOf(accessory)).append(sourceName).append("_").append(pkId).toString();
			// copyLeaf, copySetDepend and copySetIO all run on this connection without committing,
			// so a failure in any of them rolls back all three.
			copyLeaf(targetGroup,newName,tableName,sourceTableName,conn,projectId,parent_id);
			copySetDepend(tableName,sourceTableName,conn,projectId);
			copySetIO(tableName,sourceTableName,conn,projectId);
			conn.commit();
			returnJson.put("pkId", pkId);
			returnJson.put("name", newName);
			returnJson.put("tableName", tableName);
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			closeSession(null, null, conn, session);
		}
		return returnJson;
	}
	

	@Override
	public JSONObject pasteCase(JSONObject param) throws SQLException {
		return null;
	}
	
	/**
	 * Clones the source allset row, keeping data_name, version and description, taking the new
	 * group, name, table name and parent, and forcing level 1. If no row has sourceTable, nothing
	 * is inserted and no error is raised.
	 */
	private void copyLeaf(String targetGroup,String targetName,String targetTable,String sourceTable,Connection conn,
			int projectId,Integer parent_id)throws SQLException{
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		StringBuffer sqlSb = null;
		try{
			sqlSb = new StringBuffer();
			sqlSb.append(new StringBuilder("insert into ").append(database)
					.append(".allset(project_Id,group_name,name,table_name,data_name,version,description,parent_id,level)").toString())
					.append(new StringBuilder(" select project_Id,?,?,?,data_name,version,description,?,1 from ")
					.append(database).append(".allset s").toString())
					.append(" where s.project_Id = ? and s.table_name = ? ");
			log.info(sqlSb.toString());
			pstmt = conn.prepareStatement(sqlSb.toString());
			pstmt.setString(1, targetGroup);
			pstmt.setString(2, targetName);
			pstmt.setString(3, targetTable);
			pstmt.setInt(4, parent_id);
			pstmt.setInt(5, projectId);
			pstmt.setString(6, sourceTable);
			pstmt.execute();
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}
	
	/**
	 * Copies the source set's allset_set rows to the target set name. The inner join with allcase
	 * keeps only members whose table_name has an allcase row in the same project; FLAG is not in
	 * the column list.
	 */
	public void copySetDepend(String targetSetName,String sourceSetName,Connection conn,
			int projectId)throws SQLException{
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		StringBuffer sqlSb = null;
		try{
			sqlSb = new StringBuffer();
			
			//拷贝用例集中的用例
			sqlSb.append(new StringBuilder("insert into ").append(database)
					.append(".allSet_set  (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,").toString());
			sqlSb.append(" wl_action,wl_case,version,description,case_state,set_name) ");
			sqlSb.append(" select a.project_id,a.case_name,a.case_clazz,a.case_type,a.case_role,a.case_data, ");
			sqlSb.append(" a.table_name,a.wl_action,a.wl_case,a.version,a.description,a.case_state,? ");
			sqlSb.append(new StringBuilder(" from ").append(database).append(".allSet_set a ,").append(database)
					.append(".allcase b  ").toString());
			sqlSb.append(" where a.table_name = b.table_name and a.project_id=b.project_id and a.project_id = ?");
			sqlSb.append(" and a.set_Name = ? ");
			log.info(sqlSb.toString()); 
			pstmt = conn.prepareStatement(sqlSb.toString());
			pstmt.setString(1, targetSetName);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, sourceSetName);
			pstmt.execute();
		}catch(SQLException ex){
			ex.printStackTrace();
			throw ex;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}

	
	/**
	 * Copies the source set's allset_set_io rows to the target set, keeping type, name, assign,
	 * value and state but not description. The join requires an allset row in the same project
	 * whose table_name equals the source set name.
	 */
	public void copySetIO(String targetSetName,String sourceSetName,Connection conn,
			int projectId)throws SQLException{
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		StringBuffer sqlSb = null;
		try{
			sqlSb = new StringBuffer();
			sqlSb.append(new StringBuilder("insert into ").append(database).append(".allset_set_io ").toString());
			sqlSb.append(" (project_id,type,name,assign,value,state,set_name) ");
			sqlSb.append(" select a.project_id,a.type,a.name,a.assign,a.value,a.state,? from ")
					.append(database).append(".allset_set_io a,").append(database).append(".allset b ");
			sqlSb.append(" where a.project_id = b.project_id and a.set_name = b.table_name ");
			sqlSb.append(" and  a.project_id  = ? and a.set_name = ?  ");
			log.info(sqlSb.toString()); 
			pstmt = conn.prepareStatement(sqlSb.toString());
			pstmt.setString(1, targetSetName);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, sourceSetName);
			pstmt.execute();
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * Returns a list that starts with a bare Allcase holding only groupId, followed by every
	 * descendant allset row found level by level through getDeleteGroupAndSet. Rows are only read;
	 * nothing is written.
	 */
	@Override
	public List<Allcase> getChildGroupAndSet(Integer groupId,Integer projectId) throws SQLException {
		List<Allcase> deleteList  = new ArrayList<Allcase>();
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try{
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			List<Allcase> tmpList = new ArrayList<Allcase>();
			Allcase acase = new Allcase();
			acase.setPkId(groupId);
			tmpList.add(acase);
			deleteList.add(acase);
			getDeleteGroupAndSet(projectId, stmt, deleteList, tmpList);
			return deleteList;
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			closeSession(rset, stmt, conn, session);
		}
		
	}

	/**
	 * 获取联集下面的集合对象
	 * @param projectId	项目ID
	 * @param stmt	
	 * @param deleteList	删除对象
	 * @param tmpList	删除对象
	 * @throws SQLException	
	 */
	private void getDeleteGroupAndSet(Integer projectId,Statement stmt,List<Allcase> deleteList,List<Allcase> tmpList)throws SQLException{
		// Reads the children of each pk in tmpList with one query: pks 3 and 8 give "parent_id = 3
		// or parent_id = 8". The schema comes from DefaultSchema.getDatabase directly.
		StringBuffer sql = new StringBuffer()
				.append(new StringBuilder("select pk_id,table_name,level from ").append(DefaultSchema.getDatabase(projectId)).append(".allset where ").toString());
		for(int i = 0 ;i<tmpList.size();i++){
			if(i>0){
				sql.append(" or");
			}
			sql.append(" parent_id = ").append(tmpList.get(i).getPkId());
		}
		// tmpList is emptied in place after the SQL is built, so it can be refilled with the next
		// level of groups.
		tmpList.removeAll(tmpList);
		ResultSet rset = null;
		rset = stmt.executeQuery(sql.toString());
		Allcase acase = null;
		while(rset.next()){
			acase = new Allcase();
			acase.setPkId(rset.getInt("pk_id"));
			acase.setTableName(rset.getString("table_name"));
			acase.setLevel(rset.getInt("level"));
			// Each child goes into deleteList, but only level 0 children (groups) are searched
			// next. Example: group 1 holding group 2 and Set5, with group 2 holding Set6, gives
			// [1, 2, Set5, Set6]; 2 and Set5 follow row order.
			if(rset.getInt("level")==0){
				tmpList.add(acase);
			}
			deleteList.add(acase);
		}
		rset.close();
		// Recursion stops once a level has no group children. The same Statement serves every
		// level.
		if(tmpList.size()>0){
			getDeleteGroupAndSet(projectId, stmt, deleteList, tmpList);
		}
	}
	
	/**
	 * Checks whether a set name is already used inside a group of the project. Returns true on the
	 * first matching row and false otherwise.
	 */
	@Override
	public boolean isSetNameExist(String groupName, String newName,
			Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			StringBuffer sqlStr = new StringBuffer();
			sqlStr.append(new StringBuilder("select name from ").append(database).append(".allSet where project_id=").toString())
					.append(projectId).append(" and group_Name = ? and name = ?");
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr.toString());
			pstmt.setString(1, groupName);
			pstmt.setString(2, newName);
			rset = pstmt.executeQuery();
			while(rset.next()){
				return true;
			}
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return false;
	}

	/**
	 * Replaces the dependencies of caseName in set tableName. All of its rows are deleted. Then,
	 * for each comma-separated depend, the reverse row is deleted. Finally one row per depend is
	 * inserted with state 0. Example: a with b,c removes a's rows, b→a and c→a, then inserts a→b
	 * and a→c. Everything commits together or rolls back.
	 */
	@Override
	public void addCaseDepend(String caseName, String depend, String tableName,
			Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = new StringBuilder("delete from  ").append(database)
					.append(".allset_set_dep where case_name = ? and project_id = ? and set_name = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, caseName);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, tableName);
			pstmt.execute();
			// The empty check avoids "".split(","), which yields one empty element and would
			// insert a blank dependency.
			String[] dependArr = "".equals(depend) ? new String[0] : depend.split(",");
			if(dependArr!=null&&dependArr.length>0){
				sql = new StringBuilder("delete from  ").append(database).append(".allset_set_dep")
						.append(" where case_name = ? and depend = ? and project_id = ? and set_name = ?").toString();
				pstmt.close();
				pstmt = conn.prepareStatement(sql);
				for(int i=0;i<dependArr.length;i++){
					// Placeholder 1 (case_name) gets the dependency and placeholder 2 (depend)
					// gets caseName, which makes this delete target the reverse row.
					pstmt.setString(1, dependArr[i]);
					pstmt.setString(2, caseName);
					pstmt.setInt(3, projectId);
					pstmt.setString(4, tableName);
					pstmt.addBatch();
				}
				pstmt.executeBatch();
				pstmt.clearParameters();
				// Positional insert: project_id, case_name, depend, depend_state 0, set_name.
				sql = new StringBuilder("insert into ").append(database)
						.append(".allset_set_dep").append(" values (?,?,?,0,?)").toString();
				pstmt.close();
				pstmt = conn.prepareStatement(sql);
				for(int i=0;i<dependArr.length;i++){
					pstmt.setInt(1, projectId);
					pstmt.setString(2, caseName);
					pstmt.setString(3, dependArr[i]);
					pstmt.setString(4, tableName);
					pstmt.addBatch();
				}
				pstmt.executeBatch();
			}
			conn.commit();
		}catch(SQLException ex){
			conn.rollback();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * Lists each member of set tableName as {case_name, table_name}. Returns null, not an empty
	 * list, when the set has no members.
	 */
	@Override
	public List<String[]> loadDependCom(String tableName, Integer projectId)
			throws SQLException {
		List<String[]> list = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sql = new StringBuilder("SELECT case_name,table_name FROM ").append(database)
					.append(".allset_set where project_Id = ? and set_name = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, tableName);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(list==null){
					list = new ArrayList<String[]>();
				}
				String[] ob= new String[]{rset.getString(1),rset.getString(2)};
				list.add(ob);
			}
			return list;
		}catch(SQLException ex){
			conn.rollback();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Returns the IO names of set tableName from allcase_set_io_outparam: type 3 selects rows of
	 * type 0 or 1, any other value selects type 0 only. Returns null when nothing matches.
	 */
	@Override
	public List<String> queryCaseArgIo(String tableName, int type,
			Integer projectId) throws SQLException {
		List<String> list = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sql = new StringBuilder("select name from ").append(database)
					.append(".allcase_set_io_outparam where project_id = ? and set_name = ?").toString();
			if(type==3){
				sql = sql.concat(" and (type = 0 or type = 1)");
			}else{
				sql = sql.concat(" and type = 0");
			}
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, tableName);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(list==null){
					list = new ArrayList<String>();
				}
				list.add(rset.getString(1));
			}
			return list;
		}catch(SQLException ex){
			conn.rollback();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
	}

	
	/**
	 * Returns the part after the last dot of each assign in set tableName of the given type whose
	 * assign starts with label and a dot: label login_0 and assign login_0.token give token.
	 * Returns null when nothing matches.
	 */
	@Override
	public List<String> queryExistCaseArgIo(String label, String tableName,
			int type,Integer projectId)
			throws SQLException {
		List<String> list = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sql = new StringBuilder("select  SUBSTRING_INDEX(assign,'.',-1) from ").append(database)
					.append(".allset_set_io where type=").append(type).append(" and set_name=?")
					.append(" and project_id=").append(projectId)
					.append(" and assign like ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tableName);
			pstmt.setString(2, label + ".%");
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(list==null){
					list = new ArrayList<String>();
				}
				list.add(rset.getString(1));
			}
			return list;
		}catch(SQLException ex){
			conn.rollback();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Inserts an allset row from a TestSet, storing getSetName() as table_name; String.valueOf
	 * turns null fields into the text "null". It does not commit, and it closes the passed
	 * connection in finally, so callers cannot reuse that connection afterwards.
	 */
	@Override
	public void addLeaf(TestSet set, Connection conn, Integer projectId)
			throws Exception {
		PreparedStatement stmt = null;
		String sqlstr = null;
		String database = setDatabase(projectId);
		try {
			sqlstr = new StringBuilder("insert into ").append(database).append(".allset")
					.append("(project_id,group_name,name,table_name,data_name,version,description) values (")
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
	 * Appends one member to the set table named by set.getTypeTest(), such as allset_set or
	 * plan_set, at max(wl_action)+1, with FLAG set to set.getRunSequence(). It then replaces the
	 * member's _dep rows with one per tcase.getDepends(), records reflesh relations, and copies IO
	 * arguments through commitCaseArgToSet. Nothing is committed here; a failure after the
	 * position query rolls back the caller's connection and is rethrown.
	 */
	@Override
	public void addCaseToSet(TestSet set, TestSet tcase, Connection conn,
			Integer projectId) throws Exception {
		String database = setDatabase(projectId);
		String table = new StringBuilder(String.valueOf(database)).append(".").append(set.getTypeTest()).toString();
		// The _dep table name has no schema prefix, so it resolves in the connection's current
		// database, unlike table above.
		String depTable = new StringBuilder(String.valueOf(set.getTypeTest())).append("_dep").toString();
		PreparedStatement pstmt = null;
		String sqlstr = null;
		Statement stmt = null;
		ResultSet rs = null;
		// Type 0 points the member's typeTest at allcase_set and type 1 at allset_set. Other types
		// keep their current typeTest, which commitCaseArgToSet uses to find the IO source table.
		switch(tcase.getType()){
		case 0 :
			tcase.setTypeTest("allcase_set");
			break;
		case 1 :
			tcase.setTypeTest("allset_set");
			break;
		}
		int seq = 0;
		sqlstr = new StringBuilder("select max(wl_action)  FROM ").append(table)
		.append(" where project_id= ? and set_name = ? ").toString();
		pstmt = conn.prepareStatement(sqlstr);
		log.info(sqlstr);
		pstmt.setInt(1, projectId);
		pstmt.setString(2, set.getSetName());
		rs = pstmt.executeQuery();
		while(rs.next()){
			seq = rs.getInt(1);
		}
		// As in the private addCaseToSet, an empty set gives a NULL MAX, read as 0, so the first
		// member gets wl_action 1.
		seq++;
		pstmt.close();
		try {
			sqlstr = new StringBuilder("insert into ").append(table).append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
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
			pstmt.setInt(14, set.getRunSequence());
			log.info(sqlstr);
			pstmt.execute();
			stmt = conn.createStatement();
			List<AbstractCase> lacs = tcase.getDepends();
			sqlstr = new StringBuilder("delete from ").append(depTable).append(" where project_id=")
					.append(projectId).append(" and set_name=? and case_name = ?").toString();
			log.info(sqlstr);
			PreparedStatement depPstmt = conn.prepareStatement(sqlstr);
			try {
				setStrings(depPstmt, String.valueOf(set.getSetName()), String.valueOf(tcase.getName()));
				depPstmt.execute();
			} finally {
				depPstmt.close();
			}
			Iterator<AbstractCase> iter = lacs.iterator();
			sqlstr = new StringBuilder("insert into ").append(depTable).append(" values(")
					.append(projectId).append(",?,?,0,?)").toString();
			depPstmt = conn.prepareStatement(sqlstr);
			try {
				while (iter.hasNext()) {
					// Arguments follow the placeholders: case_name, then the dependency's name,
					// then set_name, with depend_state fixed at 0.
					setStrings(depPstmt, String.valueOf(tcase.getName()), String.valueOf(iter.next().getName()),
							String.valueOf(set.getSetName()));
					log.info(sqlstr);
					depPstmt.execute();
				}
			} finally {
				depPstmt.close();
			}
			// Set targets record the relation with code 9 and then call updateRefleshRelation with
			// codes 3 and 1 on the set. Plan targets record it with code 1 only. Other targets add
			// no relation.
			if ("allset_set".equals(set.getTypeTest())) {
				addRefleshRelation(set.getSetName(),tcase.getTableName(),tcase.getName(),9, conn, projectId);
				List<String> tableNameList = new ArrayList<String>(1);
				tableNameList.add(set.getSetName());
				updateRefleshRelation(null, tableNameList, null,3,1, stmt, projectId.intValue());
			} else if ("plan_set".equals(set.getTypeTest())) {
				addRefleshRelation(set.getSetName(),tcase.getTableName(),tcase.getName(),1, conn, projectId);
			}
			commitCaseArgToSet(conn, set, tcase,projectId);
		} catch (Exception e) {
			log.error(e.getMessage());
			try{
				conn.rollback();
			}catch(Exception e1){}
			throw e;
		} finally {
			try{
				if(rs!=null)
					rs.close();
			}catch(Exception e){}
			try{
				stmt.close();
			}catch(Exception e){}
			try{pstmt.close();}catch(Exception e){}
		}
	}

	/**
	 * Deletes the type 4 rows of set.getSetName() in the set's _io table whose name starts with
	 * caseName and a dot. execute returns false for a DELETE, so this returns false both on
	 * success and after a printed exception.
	 */
	protected boolean removeCaseData(Connection conn, TestSet set,
			String caseName,Integer projectId) {
		PreparedStatement stmt = null;
		String sqlstr = null;
		String argTable = new StringBuilder(String.valueOf(set.getTypeTest())).append("_io").toString();
		try{
			sqlstr = new StringBuilder("delete from ").append(argTable).append(" where project_Id = ")
					.append(projectId).append(" and set_Name = ?")
					.append(" and type =").append(4).append(" and name like ?").toString();
			log.info(sqlstr);
			stmt = conn.prepareStatement(sqlstr);
			setStrings(stmt, String.valueOf(set.getSetName()), caseName + ".%");
			return stmt.execute();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Copies a member's IO arguments into the set's _io table. The member's old arguments are
	 * removed first. Then type 0 rows of tcase.getTableName() are copied as type 4 rows named
	 * caseName.ioName with assign -1; they come from the member's _io table, or from the set's own
	 * _io table when tcase has no typeTest. A second update then fills the member's display column
	 * from allcase or allset.
	 */
	protected void commitCaseArgToSet(Connection conn, TestSet set,
			TestSet tcase,Integer projectId) throws Exception {
		PreparedStatement pstmt = null;
		String settable = new StringBuilder(String.valueOf(set.getTypeTest())).append("_io").toString();
		String casetable = tcase.getTypeTest();
		String sqlstr = null;
		if (tcase.getTypeTest() != null && !tcase.getTypeTest().equals(""))
			casetable = new StringBuilder(tcase.getTypeTest()).append("_io").toString();
		else
			casetable = settable;
		try {
			removeCaseData(conn, set, tcase.getName(), projectId);
			// Both branches build the same INSERT; the tables involved come only from settable and
			// casetable.
			if (settable.equals("plan_set_io")) {
				sqlstr = new StringBuilder("insert into ").append(settable).append(" select distinct ?")
						.append(",").append(4).append(",CONCAT_WS('.',?")
						.append(",name),-1,value,description,state,?")
						.append(" from ")
						.append(casetable).append(" where project_id=")
						.append(projectId).append(" and set_name=?")
						.append(" and type = ").append(0).toString();
			} else {
				sqlstr = new StringBuilder("insert into ").append(settable).append(" select distinct ?")
				.append(",").append(4).append(",CONCAT_WS('.',?")
				.append(",name),-1,value,description,state,?")
				.append(" from ")
				.append(casetable).append(" where project_id=")
				.append(projectId).append(" and set_name=?")
				.append(" and type = ").append(0).toString();
			}
			// Values follow the placeholders: project_id as text, the member name for CONCAT_WS,
			// the set name as set_name, and the member's table name in the WHERE clause. Example:
			// member login_0 with IO userId yields login_0.userId.
			String[] args = new String[]{String.valueOf(projectId), tcase.getName(), set.getSetName(), tcase.getTableName()};
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			setStrings(pstmt, args);
			pstmt.execute();
			//把可以执行的用例的名字，置入clazz便于查询
			if ("allset_set".equals(set.getTypeTest())) {
				sqlstr = new StringBuilder("update ").append(set.getTypeTest()).append(" set case_clazz = ")
						.append("(select name from allcase where table_Name = ?")
						.append(" and project_Id=").append(projectId)
						.append(") where table_Name = ?")
						.append(" and set_Name=? and project_Id= ?").toString();
				args = new String[]{tcase.getTableName(), tcase.getTableName(), set.getSetName(), String.valueOf(projectId)};
			} else if ("plan_set".equals(set.getTypeTest())) {
				// For plan sets, the member's case_name is replaced by the display name of the
				// allset row that owns its table name.
				sqlstr = new StringBuilder("update ").append(set.getTypeTest()).append(" set case_name = ")
						.append("(select name from allset where table_Name = ?")
								.append(" and project_Id=").append(projectId)
								.append(") where table_Name = ?")
								.append(" and set_Name=?")
								.append(" and project_Id= ?").toString();
				args = new String[]{tcase.getTableName(), tcase.getTableName(), set.getSetName(), String.valueOf(projectId)};
			}
			log.info(sqlstr);
			pstmt.close();
			pstmt = conn.prepareStatement(sqlstr);
			setStrings(pstmt, args);
			pstmt.execute();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Binds each value with setString to placeholders 1..n in argument order: ("Set3", "login.%")
	 * sets 1 to Set3 and 2 to login.%.
	 */
	private static void setStrings(PreparedStatement pstmt, String... values) throws SQLException {
		for (int i = 0; i < values.length; i++) {
			pstmt.setString(i + 1, values[i]);
		}
	}

	/**
	 * Runs the connection-taking overload, then closes the passed connection and ignores any close
	 * error. This method commits nothing.
	 */
	@Override
	public void commitCaseArgToSet(TestSet set, TestSet tcase, Connection conn,
			Integer projectId) throws Exception {
		try{
			commitCaseArgToSet(conn, set, tcase,projectId);
		}finally{
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Counts allset rows under parentId with the given group name (type 0) or set name (any other
	 * type). A non-blank oldName adds "<> oldName", so keeping the current name while renaming is
	 * not a conflict: name A with oldName A always returns false. oldName must not be null. Errors
	 * are rethrown as RuntimeException.
	 */
	@Override
	public boolean isSetNameExist(Integer parentId, Integer projectId, String name,
			String oldName, int type) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Connection conn = null;
		Session session = null;
		StringBuffer sqlstr = new StringBuffer();
		try{
			session = openSession();
			conn = session.connection();
			if(type==0){
				// The schema comes from DefaultSchema.getDatabase directly, and rows are not
				// filtered by project_id within it.
				sqlstr.append("select count(*) from ").append(DefaultSchema.getDatabase(projectId))
						.append(".allset where group_name = ?");
				if(!"".equals(oldName.trim())){
					sqlstr.append(" and group_name <> ?");
				}
			}else{
				sqlstr.append("select count(*) from ").append(DefaultSchema.getDatabase(projectId))
						.append(".allset where name = ?");
				if(!"".equals(oldName.trim())){
					sqlstr.append(" and name <> ?");
				}
			}
			sqlstr.append(" and parent_id=?");
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, name);
			// The parent id's placeholder index depends on oldName: it is 3 when oldName is bound
			// and 2 otherwise.
			if(!"".equals(oldName.trim())){
				pstmt.setString(2, oldName);
				pstmt.setInt(3, parentId);
			}else{
				pstmt.setInt(2, parentId);
			}
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(rset.getInt(1)>0){
					return true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return false;
	}

	/**
	 * Writes new wl_action values for members of setName in one batch, matching each item by
	 * tableName and case_name. Returns false after printing an SQLException and true otherwise.
	 * The session is opened before the try, so a failure there propagates.
	 */
	@Override
	public boolean updateWl_Action(int projectId, String setName, JSONArray caseList) {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		String sql = new StringBuilder("update ").append(setDatabase(projectId))
				.append(".allset_set set wl_action=? where table_name=? and set_name=? and case_name=?").toString();
		try {
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			for(int i=0;i<caseList.size();i++){
				JSONObject item = (JSONObject)caseList.get(i);
				ps.setInt(1, item.getInt("wl_action"));
				ps.setString(2, item.getString("tableName"));
				ps.setString(3, setName);
				ps.setString(4, item.getString("case_name"));
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally{
			closeSession(null, ps, conn, session);
		}
		return true;
	}
	

	/**
	 * Copies selected cases of set tableName into manual run runId. For each pk id, the allcase
	 * row is read only if its table_name is a member of the set. Each hit becomes a HandleTestCase
	 * with a fresh UUID, the source pk, the set label and runId. TcSetRunDAO.copyCaseToHandRun
	 * writes them on this connection before one commit. SQL errors roll back and are rethrown as
	 * RuntimeException.
	 */
	@Override
	public void addCaseToMcmRun(List<Integer> caseList, String setLabel,
			String tableName, String runId,int projectId) {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		List<HandleTestCase> handCaseList = new ArrayList<HandleTestCase>();
		try {
			conn.setAutoCommit(false);
			// DISTINCT collapses duplicates when the same case table appears in several member
			// rows of the set.
			StringBuffer sql = new StringBuffer()
			.append("select distinct pk_id,name,acase.table_name,fk_scene_id,group_name,version,description,precondition")
					.append(new StringBuilder(" from ").append(database).append(".allcase acase inner join ").toString())
					.append(new StringBuilder(" (select table_Name from ").append(database).append(".allset_set where project_id = ? and set_name = ?) aset ").toString())
					.append(" on acase.table_name = aset.table_name where acase.project_id = ? and pk_id=?");
			stmt = conn.prepareStatement(sql.toString());
			for(Integer id : caseList){
				stmt.setInt(1, projectId);
				stmt.setString(2, tableName);
				stmt.setInt(3, projectId);
				stmt.setInt(4, id);
				rset = stmt.executeQuery();
				while(rset.next()){
					HandleTestCase hcase = new HandleTestCase();
					hcase.setCaseid(UUIDHexGenerator.generate());
					hcase.setSourceCaseId(rset.getInt(1));
					hcase.setCasename(rset.getString(2));
					hcase.setTablename(rset.getString(3));
					// The case's fk_scene_id is stored through setRiq.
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
			new TcSetRunDAO().copyCaseToHandRun(handCaseList, Integer.valueOf(projectId), conn);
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

	
	/* (non-Javadoc)
	 * @see com.lormeria.cbod.flex.dao.inter.ISetDAO#countSetCaseNum(java.sql.Connection, java.lang.String, java.lang.Integer)
	 */
	@Override
	public int countSetCaseNum(Connection conn, String setName, Integer projectID) {
        PreparedStatement pst = null;
        ResultSet rs = null;
        String database = setDatabase(projectID);
        int count = 0;
        // Counts allset_set member rows joined to allcase by table_name within the project.
        // setName is inserted verbatim inside the parentheses as a WHERE condition rather than
        // bound, so callers pass an SQL condition, not a plain set name. Returns 0 if nothing
        // matches or the query fails.
        String sql = new StringBuilder("SELECT COUNT(case_name) FROM ").append(database).append(".allset_set ass INNER JOIN ")
		.append(database).append(".allcase a ON ass.table_name = a.table_name WHERE ass.project_id = ? and (")
		.append(setName).append(")").toString();
        try {
            pst = conn.prepareStatement(sql);
            pst.setInt(1, projectID);
            rs = pst.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return count;
        } finally {
            closeSession(rs, pst, null, null);
        }
        return count;
    }

	/**
	 * System DAO taken from the factory when the instance is created. addLeaf and pasteSet draw
	 * new set indexes from it.
	 */
	private ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();

	/**
	 * Reads plan_cycle_set without a schema prefix, so the table resolves in the connection's
	 * current database rather than the project schema.
	 */
	@Override
	public boolean isSetBindCycle(String tableName, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			// Returns true as soon as any plan cycle row references the table.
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
	 * Applies the isSetBindCycle check to many sets at once; group entries in the list are
	 * ignored.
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
				// Only leaves (level 1) are checked. Example: two leaves give "set_table_name = ?
				// or set_table_name = ?".
				if (agroup.getLevel() == 1) {
					if (condition.length() > 0) {
						condition.append(" or");
					}
					condition.append(" set_table_name = ?");
					tableNames.add(agroup.getTableName());
				}
			}
			// With no leaves, this returns false without opening a session.
			if (condition.length() == 0) {
				return false;
			}
			StringBuffer sql = new StringBuffer().append("select pk_id from plan_cycle_set where project_Id = ? and (")
					.append(condition).append(")");
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql.toString());
			stmt.setInt(1, projectId);
			// Placeholder 1 holds the project id, so table name i goes to placeholder i+2: the
			// second name binds to 3.
			for (int i = 0; i < tableNames.size(); i++) {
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
	 * 开始删除用例
	 * 
	 * @param caseNames
	 * @throws SQLException
	 */
	public void deleteDependCom(String tableName, int projectId, List<String> caseNames, Connection conn)
			throws SQLException {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {

			// set_Name is matched to tableName and each caseNames entry to table_name, and all
			// deletes run as one uncommitted batch on the caller's connection. Calls that pass an
			// Integer project id, as addCaseToSetList does, resolve to the Integer overload
			// further down instead of this one.
			sqlstr = "delete from " + setDatabase(projectId) + ".allset_set where project_Id = ? and set_Name = ?  and table_name =?";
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
	 * The tableName parameter is matched against set_name, and each entry of caseNames is matched
	 * against table_name. An empty list runs an empty batch. This overload opens and commits its
	 * own session, and errors are only logged.
	 */
	public void deleteDependCom(String tableName, Integer projectId, List<String> caseNames) throws SQLException {
		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		String sqlstr = null;
		try {
			session = openSession();
			conn = session.connection();
			// Auto-commit is turned off so the whole batch commits as one unit.
			conn.setAutoCommit(false);
			sqlstr = "delete from " + setDatabase(projectId) + ".allset_set where project_Id = ? and set_Name = ?  and table_name =?";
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
	 * Uses the caller's connection and does not commit.
	 */
	@Override
	public void deleteDependCom(String tableName, Integer projectId, List<String> caseNames, Connection conn)
			throws SQLException {
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			// Runs the same batch delete as the int overload. An empty caseNames list executes an
			// empty batch and removes nothing.
			sqlstr = "delete from " + setDatabase(projectId) + ".allset_set where project_Id = ? and set_Name = ?  and table_name =?";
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
	 * Deletes a set by table name in one transaction. The private removeLeaf clears the schema's
	 * allset row and member tables. A second delete then runs on the unqualified allset, which
	 * resolves in the connection's current database.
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
	 * Two-argument variant of removeGroup: deletes the same rows in one transaction, but calls
	 * neither saveDeletedDataList nor any reflesh-relation helper.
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

				// Level 1 rows (leaves) are removed by table name together with their member and
				// dependency rows. Other rows are collected into one OR'ed delete by pk_id. Only
				// rows in groupList are touched, and everything is committed or rolled back
				// together.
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
			conn.rollback();
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(rset, stmt, conn, session);

		}

	}
}
