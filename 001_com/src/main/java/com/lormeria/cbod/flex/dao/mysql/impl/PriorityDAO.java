/*
 * Reads and writes per-project function-group rows in a priority_table held in a schema named
 * testcenter_ followed by the project id, and also reads application and button lookup tables.
 * Each method gets a Hibernate session, takes its JDBC connection and runs SQL built as strings,
 * then closes the session in a finally block through the closeSession helpers it inherits. The
 * write methods switch auto-commit off and commit explicitly, so the statements inside one method
 * succeed or fail together. addPriority and updatePriority first look for a clashing
 * FUN_GROUP_NAME in the same project and return 0 instead of writing. importPriority seeds a
 * project's schema with template groups and roles.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.ApplicationTable;
import com.hibernate.mapping.PriorityTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.flex.dao.inter.IPriorityDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.HibernateException;
import org.hibernate.Session;

public class PriorityDAO extends DbConnection implements IPriorityDAO{

	/**
	 * Collects the priority rows a project can see: its own rows where is_default is not 1, plus
	 * every shared row with project_id 0 except pk_id 1. The schema comes from the id, so
	 * projectId 7 reads testcenter_7.priority_table. With projectId 0 the first branch matches
	 * nothing because of project_id <> 0, so only the shared rows come back. No rows gives an
	 * empty list, not null.
	 */
	public List<PriorityTable> getRoleByProjectId(int projectId) throws SQLException
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<PriorityTable> priorityTableList = new ArrayList<PriorityTable>();
		PriorityTable priorityTable = null;

		try
		{

			String sql = new StringBuilder("select pk_id,project_id,priority_field,FUN_GROUP_NAME,REMARK,ACCESS_LEVEL,IS_DEFAULT from testcenter_")
											.append(projectId).append(".priority_table ")
											.append("where (project_id=? and is_default <> 1 and project_id <> 0) or")
											.append(" (project_id=0 and pk_id != 1)").toString();

			session = openSession();
			conn=session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);

			rs = ps.executeQuery();
			while (rs.next()) {
				priorityTable = new PriorityTable();
				priorityTable.setPkid(rs.getInt("pk_id"));
				priorityTable.setProjectId(rs.getInt("project_id"));
				priorityTable.setPriority_field(rs.getString("priority_field"));
				priorityTable.setFunGroupName(rs.getString("FUN_GROUP_NAME"));
				priorityTable.setRemark(rs.getString("REMARK"));
				priorityTable.setAccess_level(rs.getInt("ACCESS_LEVEL"));
				priorityTable.setIsDefault(rs.getInt("IS_DEFAULT"));
				priorityTableList.add(priorityTable);
				
			}
			rs.close();
			ps.close();
			conn.close();

		}finally
		{
			closeSession(session);
		}
		

		return priorityTableList;

	
	}
	/**
	 * Loads every row of the project's application_table with no filter, in result order. A
	 * HibernateException is printed and rethrown wrapped in SQLException, so callers only have to
	 * handle SQLException.
	 */
	@SuppressWarnings("unchecked")
	public List<ApplicationTable> queryAllApplicationTable(Integer projectId) throws SQLException
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			String sql = new StringBuilder("select appNo,appName,priorityNo,appLevel,appGroupNo,appDesc,flag,belong_module from testcenter_")
									.append(projectId).append(".application_table").toString();
			
			session = openSession();
			conn=session.connection();
			ps = conn.prepareStatement(sql);
			
			
			rs = ps.executeQuery();
			ApplicationTable app_table = null;
			List<ApplicationTable> application_list = new ArrayList<ApplicationTable>();
			while(rs.next())
			{
				app_table = new ApplicationTable();
				app_table.setAppNo(rs.getInt("appNo"));
				app_table.setAppName(rs.getString("appName"));
				app_table.setPriorityNo(rs.getInt("priorityNo"));
				app_table.setAppLevel(rs.getInt("appLevel"));
				app_table.setAppGroupNo(rs.getInt("appGroupNo"));
				app_table.setAppDesc(rs.getString("appDesc"));
				app_table.setFlag(rs.getString("flag"));
				app_table.setBelongModule(rs.getInt("belong_module"));
				application_list.add(app_table);
			}
			rs.close();
			ps.close();
			conn.close();

			return application_list;

		}
		catch (HibernateException he)
		{
			he.printStackTrace();
			throw new SQLException(he);
		}
		finally
		{
			closeSession(session);
		}
	}

	/**
	 * Returns 0 when this project already has a group with the same name. Otherwise it returns the
	 * generated pk_id. On SQLException the insert is rolled back, the error is logged, and a
	 * RuntimeException is thrown.
	 */
	public int addPriority(String funName, String fieldString, int roleId, int projectId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		PriorityTable prior = new PriorityTable();
		try {
			session = openSession();
			conn=session.connection();
			// Auto-commit is off so the duplicate check and the insert form one transaction, which
			// is committed only after the generated key has been read.
			conn.setAutoCommit(false);
			
			ps = conn.prepareStatement(new StringBuilder("select pk_id from testcenter_")
								.append(projectId).append(".priority_table")
								.append(" where FUN_GROUP_NAME = ? and project_id = ?").toString());
			ps.setString(1, funName);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			// A match returns before anything has been written, so the open transaction holds no
			// changes.
			if(rs.next())
			{
				return 0;
			}
			rs.close();
			ps.close();

			prior.setAccess_level(roleId);
			prior.setFunGroupName(funName);
			prior.setProjectId(projectId);
			// New groups are always stored with IS_DEFAULT 0, so getRoleByProjectId lists them
			// under the project's own rows. REMARK is never set here; whatever the bean holds is
			// bound.
			prior.setIsDefault(0);
			prior.setPriority_field(fieldString);
			
			String sql = new StringBuilder("insert into testcenter_").append(projectId)
							.append(".priority_table(project_id,priority_field,FUN_GROUP_NAME,REMARK,ACCESS_LEVEL,IS_DEFAULT) values(?,?,?,?,?,?)").toString();
			// The insert leaves out pk_id, so RETURN_GENERATED_KEYS is how the driver reports the
			// value the database assigned.
			ps = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
			int index = 1;
			ps.setInt(index++,prior.getProjectId());
			ps.setString(index++,prior.getPriority_field());
			ps.setString(index++,prior.getFunGroupName());
			ps.setString(index++,prior.getRemark());
			ps.setInt(index++,prior.getAccess_level());
			ps.setInt(index++,prior.getIsDefault());
			ps.executeUpdate();

			rs = ps.getGeneratedKeys();
			// If no key comes back, the bean's pk_id is left unset and the method returns its
			// initial value.
			if(rs.next())
			{
				prior.setPkid(rs.getInt(1));
			}
			conn.commit();
			rs.close();
			ps.close();
			conn.close();
			session.flush();

		}catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			// Wrapping the error in an unchecked exception keeps the method free of a throws
			// clause.
			throw new RuntimeException(e);
		}
		finally
		{
			closeSession(session);
		}
		return prior.getPkid();
	}

	/**
	 * Returns 0 when a different row in this project already uses funName. Otherwise it returns
	 * id; a failed update is rolled back in the catch and passed on to the caller.
	 */
	public int updatePriority(String funName, int id, String fieldString,int roleId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			session = openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			
			// The pk_id <> ? clause lets a row keep its own name, so only another row of the same
			// project blocks the update. For example, saving row 12 under its current name finds
			// nothing and goes ahead.
			ps = conn.prepareStatement(new StringBuilder("select pk_id from testcenter_")
									.append(projectId).append(".priority_table")
									.append(" where FUN_GROUP_NAME = ? and project_id = ? and pk_id <> ?").toString());
			ps.setString(1, funName);
			ps.setInt(2, projectId);
			ps.setInt(3, id);
			rs = ps.executeQuery();
			if(rs.next())
			{
				return 0;
			}
			rs.close();
			ps.close();

			// Only priority_field, FUN_GROUP_NAME and ACCESS_LEVEL change; project_id, REMARK and
			// IS_DEFAULT keep their values. An unknown id updates zero rows and still returns id.
			String sql = new StringBuilder("update testcenter_").append(projectId)
							.append(".priority_table set priority_field = ?, FUN_GROUP_NAME = ?, ACCESS_LEVEL = ? where pk_id = ?").toString();
			ps = conn.prepareStatement(sql);
			ps.setString(1, fieldString);		
			ps.setString(2, funName);
			ps.setInt(3, roleId);
			ps.setInt(4, id);
			ps.executeUpdate();
			conn.commit();
			ps.close();
			conn.close();
			session.flush();
		} catch (Exception e) {
			// conn is null only when getting the session or connection failed, and then there is
			// nothing to roll back.
			if (conn != null) conn.rollback();
			e.printStackTrace();
			// SQLException keeps its type for callers. Any other exception, unchecked ones
			// included, is wrapped in RuntimeException.
			if (e instanceof SQLException) { throw (SQLException) e; }
			throw new RuntimeException(e);
		}
		finally
		{
			closeSession(session);
		}
		return id;
		
	}
	/**
	 * Returns true once the delete is committed.
	 */
	public boolean deleteSelectedFunGroup(int[] pkIds,int projectId) throws SQLException {

		boolean flag = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = HibernateSessionFactory.getSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			StringBuffer sql = new StringBuffer();

			// The list starts with -1 so the IN clause stays valid when pkIds is empty: an empty
			// array gives "in (-1)", deletes nothing and still commits. For pkIds {3,8} and
			// project 7, the SQL ends "pk_id in (-1,3,8) and project_Id = 7".
			sql.append(new StringBuilder("delete from testcenter_").append(projectId)
							.append(".priority_table where pk_id in (-1").toString());
			for (int i = 0; i < pkIds.length; i++) {
				sql.append(",").append(pkIds[i]);
			}
			// The project filter limits the delete to rows this project owns, so shared rows with
			// project_id 0 survive even if their ids are listed.
			sql.append(") and project_Id = ").append(projectId);

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.execute();
			conn.commit();
			flag = true;

		} finally {
			closeSession(null, pstmt, conn, session);
		}

		return flag;
	}

	public String importPriority(int projectId) throws SQLException{
		Session session =null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = null;

		StringBuffer returnStr = new StringBuffer();

		try {
			session = HibernateSessionFactory.getSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			// First step: copy template groups from the shared testcenter schema (project_id -1,
			// not pk_id 1, ACCESS_LEVEL not 5) whose fun_group_name the project table does not yet
			// have. The copies get the project's id and IS_DEFAULT 0. Because of the name check,
			// running the import again skips groups that are already there.
			sql = new StringBuilder("insert into testcenter_").append(projectId)
							.append(".priority_table select 0,").append(projectId)
							.append(",priority_field,fun_group_name,remark,access_level,0 from")
							.append(" testcenter.priority_table where project_id = -1 and pk_id != 1 ")
							.append(" and ACCESS_LEVEL != 5 and fun_group_name not in")
							.append(" (select fun_group_name from testcenter_").append(projectId)
							.append(".priority_table)").toString();

			pstmt = conn.prepareStatement(sql);
			pstmt.executeUpdate();
				
			// Second step: add one group per tx_pklistmemo entry with plname
			// 'user_table_access_level' whose tx_desc has no matching fun_group_name yet. tx_desc
			// becomes the name, tx_index becomes ACCESS_LEVEL and 0 becomes priority_field. The
			// LEFT JOIN with "is null" keeps only unmatched entries, and it already sees rows
			// added by the first step in the same transaction.
			sql = new StringBuilder(" insert into testcenter_").append(projectId)
							.append(".priority_table ")
							.append(" select 0,").append(projectId)
							.append(",0,tx_desc,null,tx_index,0 from testcenter_").append(projectId)
							.append(".tx_pklistmemo pk ")
							.append(" LEFT JOIN testcenter_").append(projectId)
							.append(".priority_table on pk.tx_desc = fun_group_name ")
							.append(" where fun_group_name is null and ")
							.append(" pk.tx_value != 7 and ")
							.append(" pk.tx_value != 5 and  ")
							.append(" pk.project_id = -1 and pk.pk_id != 1 ")
							.append(" and pk.plname = 'user_table_access_level'").toString();
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
				
//角色插入sw_role
			sql = new StringBuilder(" insert into testcenter_").append(projectId)
							.append(".sw_role ")
							.append(" select tx_index,tx_desc from testcenter_").append(projectId)
							.append(".tx_pklistmemo pk ")
							.append(" LEFT JOIN testcenter_").append(projectId)
							.append(".sw_role on pk.tx_desc = `name` ")
							.append(" where `name`  is null and ")
							.append(" pk.tx_value != 7 and ")
							.append(" pk.tx_value != 5").append(" and  ")
							.append(" pk.project_id = -1 and pk.pk_id != 1  ")
							.append(" and pk.plname = 'user_table_access_level'")
							.append(" on DUPLICATE KEY")
							.append(" update name = tx_desc").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.executeUpdate();


			// All three inserts commit together. If any of them throws, this method commits
			// nothing and the exception reaches the caller.
			conn.commit();
			pstmt.close();
			conn.close();

		} finally {
			closeSession(rset, pstmt, conn, session);
		}

		return returnStr.toString();
		
	}
	/**
	 * Groups every row of testcenter.module_buttion_priority into JSON arrays keyed by the fifth
	 * column. Columns are read by position, so the table's column order must match id, butid,
	 * butName, remark, moduleId. Any exception is printed and swallowed, and the map built so far
	 * is returned, possibly empty.
	 */
	public Map<Integer, JSONArray> loadBution() {
		JSONObject	Item = null;
		JSONArray butArr = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = null;
		Map<Integer,JSONArray> map = new HashMap<Integer,JSONArray>();
		try
		{
			session = openSession();
			conn = session.connection();
			sql = "select * from testcenter.module_buttion_priority";
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while(rset.next())
			{
					Item = new JSONObject();
					Item.put("id", rset.getInt(1));
					Item.put("butid", rset.getString(2));
					Item.put("butName", rset.getString(3));
					Item.put("remark", rset.getString(4));
					Item.put("moduleId", rset.getInt(5));
					// The first row for a module creates its array, and later rows append to it in
					// result order. For example, rows with module ids 3, 3, 5 give {3: two items,
					// 5: one item}.
					if(map.containsKey(rset.getInt(5))){
						map.get(rset.getInt(5)).add(Item);
					}else{
						butArr = new JSONArray();
						butArr.add(Item);
						map.put(rset.getInt(5),butArr);
					}
					
			}
			return map;
		}catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		return map;
	}
	/**
	 * Stores butStr in the REMARK column of the row with pk_id groupId. The schema comes from
	 * DefaultSchema.getDatabase instead of the testcenter_ prefix the other methods build.
	 * updatePriority never touches REMARK, so this is how it changes after a group is created.
	 */
	public void updateButionSelected(String butStr,int projectId,int groupId) throws SQLException  {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try
		{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = new StringBuilder("update ").append(DefaultSchema.getDatabase(Integer.valueOf(projectId)))
							.append(".priority_table set remark=? where pk_id=?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, butStr);
			pstmt.setInt(2, groupId);
			pstmt.executeUpdate();
			conn.commit();
			
		}
		finally
		{
			closeSession(null, pstmt, conn, session);
		}
	}
}
