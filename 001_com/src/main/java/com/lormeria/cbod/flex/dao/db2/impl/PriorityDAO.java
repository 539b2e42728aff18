/*
 * Reads and writes function-group rows in priority_table and rows of application_table, both in a
 * per-project schema whose name is "testcenter_" followed by the project id. Each method gets a
 * session, either from openSession or from HibernateSessionFactory.getSession, runs plain JDBC
 * statements on its connection and hands the session to closeSession in a finally block, so no
 * state is kept between calls. addPriority and updatePriority first look for another row of the
 * project with the same function group name and return 0 if they find one. importPriority fills a
 * project's schema with template rows from the shared testcenter schema.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.ApplicationTable;
import com.hibernate.mapping.PriorityTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.flex.dao.inter.IPriorityDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.hibernate.HibernateException;
import org.hibernate.Session;

public class PriorityDAO extends DbConnection implements IPriorityDAO
{

	@Override
	public List<PriorityTable> getRoleByProjectId(int projectId) throws SQLException
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<PriorityTable> priorityTableList = new ArrayList<PriorityTable>();
		// The project id is part of the schema name and is also bound to the placeholder. The
		// where clause keeps the project's own rows that are not defaults, plus every project-0
		// row except pk_id 1. For projectId 5 that means rows of project 5 with is_default other
		// than 1, together with project-0 rows other than key 1.
		String sql = new StringBuilder("select pk_id,project_id,priority_field,FUN_GROUP_NAME,REMARK,ACCESS_LEVEL,IS_DEFAULT ")
			.append("from testcenter_").append(projectId).append(".priority_table ")
			.append("where (project_id=? and is_default <> 1 and project_id <> 0) or (project_id=0 and pk_id != 1)").toString();
		try
		{
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1,projectId);
			rs = ps.executeQuery();
			PriorityTable priorityTable = null;
			// Each row becomes a new PriorityTable, so an empty result gives an empty list rather
			// than null.
			while(rs.next())
			{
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
			return priorityTableList;
		}
		finally
		{
			// Only the session is passed here; the result set, statement and connection are closed
			// inside the try before the return.
			closeSession(session);
		}
	}

	@Override
	public Map<Integer, JSONArray> loadBution()
	{
		return null;
	}
    @Override
    public List<ApplicationTable> queryAllApplicationTable(Integer projectId) throws SQLException
    {
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // There is no where or order clause, so every row of the project's application_table comes
        // back in whatever order the database returns it.
        String sql = new StringBuilder("select appNo,appName,priorityNo,appLevel,appGroupNo,appDesc,flag,belong_module ")
                .append("from testcenter_").append(projectId).append(".application_table").toString();
        try
        {
            session = openSession();
            conn = session.connection();
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            ApplicationTable app_table = null;
            List<ApplicationTable> application_list = new ArrayList<ApplicationTable>();
            while (rs.next())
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

	@Override
	public int addPriority(String funName,String fieldString,int roleId,int projectId)
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		PriorityTable prior = new PriorityTable();
		try
		{
			session = openSession();
			conn = session.connection();
			// With autocommit off, the insert becomes visible only at the commit below, and the
			// rollback in the catch can undo it.
			conn.setAutoCommit(false);

			ps = conn.prepareStatement(new StringBuilder("select pk_id from testcenter_").append(projectId)
					.append(".priority_table where FUN_GROUP_NAME = ? and project_id = ?").toString());
			ps.setString(1, funName);
			ps.setInt(2,projectId);
			rs = ps.executeQuery();
			// A row with the same FUN_GROUP_NAME in this project already exists, so the method
			// returns 0 without inserting; the finally block still runs.
			if(rs.next())
			{
				return 0;
			}
			rs.close();
			ps.close();

			// roleId is stored as ACCESS_LEVEL, and is_default is set to 0, so getRoleByProjectId
			// returns the new group. REMARK is not set here and is bound from whatever prior
			// holds.
			prior.setAccess_level(roleId);
			prior.setFunGroupName(funName);
			prior.setProjectId(projectId);
			prior.setIsDefault(0);
			prior.setPriority_field(fieldString);
			String sql = new StringBuilder("insert into testcenter_").append(projectId).append(".priority_table")
					.append("(project_id,priority_field,FUN_GROUP_NAME,REMARK,ACCESS_LEVEL,IS_DEFAULT) ")
					.append("values(?,?,?,?,?,?)").toString();
			// RETURN_GENERATED_KEYS makes the driver report the new pk_id, which is read from
			// getGeneratedKeys and becomes the return value.
			ps = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
			int index = 1;
			ps.setInt(index++,prior.getProjectId());
			ps.setString(index++,prior.getPriority_field());
			ps.setString(index++,prior.getFunGroupName());
			ps.setString(index++,prior.getRemark());
			ps.setInt(index++,prior.getAccess_level());
			ps.setInt(index++,prior.getIsDefault());
			ps.execute();
			rs = ps.getGeneratedKeys();
			if(rs.next())
			{
				prior.setPkid(rs.getInt(1));
			}
			conn.commit();
		}
		catch (SQLException e)
		{
			try {
				// After an SQLException the insert is rolled back and the error is passed on.
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			// The method declares no checked exception, so the SQLException is wrapped in a
			// RuntimeException after the rollback.
			throw new RuntimeException(e);
		}
		finally
		{
			closeSession(rs, ps, conn, session);
		}
		return prior.getPkid();
	}

	/**
	 * Returns id when the row was updated, or 0 when another row of the project already has
	 * funName. The pk_id <> ? condition excludes the row itself, so a group can keep its own name
	 * while its fields or access level change.
	 */
	@Override
	public int updatePriority(String funName, int id, String fieldString,int roleId,int projectId) throws SQLException {

		Session session = null;
		Connection conn = null;
		PreparedStatement ps= null;
		ResultSet rs = null;
		try
		{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(new StringBuilder("select pk_id from testcenter_").append(projectId)
					.append(".priority_table where FUN_GROUP_NAME = ? and project_id = ? and pk_id <> ?").toString());
			ps.setString(1, funName);
			ps.setInt(2,projectId);
			ps.setInt(3, id);
			rs = ps.executeQuery();
			if(rs.next())
			{
				return 0;
			}
			rs.close();
			ps.close();
			// Only priority_field, FUN_GROUP_NAME and ACCESS_LEVEL are rewritten, matched by
			// pk_id; project_id and is_default are left unchanged.
			String sql = new StringBuilder("update testcenter_").append(projectId).append(".priority_table set ")
					.append("priority_field = ?, FUN_GROUP_NAME = ?, ACCESS_LEVEL = ? where pk_id = ?").toString();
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
		}
		catch (Exception e)
		{
			// Any exception is rolled back and printed, and then passed on to the caller.
			if (conn != null) conn.rollback();
			e.printStackTrace();
			// An SQLException is rethrown unchanged to fit the throws clause, and anything else is
			// wrapped.
			if (e instanceof SQLException) { throw (SQLException) e; }
			throw new RuntimeException(e);
		}
		finally
		{
			closeSession(session);
		}
		// The update count is not read, so id is returned even when no row had that pk_id.
		return id;
	}



	/**
	 * The in-list starts with -1, so an empty array still gives valid SQL "in (-1)", and {4,7}
	 * gives "in (-1,4,7)". flag becomes true only after the commit, and a failure propagates as an
	 * exception, so a normal return yields true.
	 */
	@Override
	public boolean deleteSelectedFunGroup(int[] pkIds, int projectId) throws SQLException {
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;

		try
		{
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			StringBuffer sql = new StringBuffer();
			sql.append(new StringBuilder("delete from testcenter_").append(projectId).append(".priority_table where pk_id in (-1").toString());
			for(int i = 0 ; i<pkIds.length; i++)
			{
				sql.append(",").append(pkIds[i]);
			}
			// The project_Id condition limits the delete to this project's rows, so a listed pk_id
			// that belongs to another project's row is not removed.
			sql.append(") and project_Id = ").append(projectId);
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.execute();
			conn.commit();
			flag = true;

		}
		finally
		{
			closeSession(null,pstmt,conn,session);
		}

		return flag;
	}
	/**
	 * Copies the default priority groups that the project does not have yet into the project's schema.
	 *
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public String importPriority(int projectId) throws SQLException {

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer returnStr = new StringBuffer();
		try
		{
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Template rows are those in testcenter.priority_table with project_id -1, excluding
			// pk_id 1. Each copy gets this project's id and is_default 0. Names that already exist
			// in the target table are skipped, so a second call copies only template names that
			// are still missing there.
			String sql = new StringBuilder("insert into ").append(DefaultSchema.getDatabase(projectId))
					.append(".priority_table (project_id,priority_field,fun_group_name,remark,access_level,is_default) ")
					.append("select ").append(projectId)
					.append(",priority_field,fun_group_name,remark,access_level,0 ")
					.append("from ").append("testcenter").append(".priority_table ")
					.append("where project_id = -1 and pk_id != 1 and fun_group_name not in ")
					.append("(select fun_group_name from ")
					.append(DefaultSchema.getDatabase(projectId)).append(".priority_table)").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.executeUpdate();
			conn.commit();
			pstmt.close();
			conn.close();
		}
		finally
		{
			closeSession(rset,pstmt,conn,session);
		}

		return returnStr.toString();
	}
    @Override
    public void updateButionSelected(String butStr, int projectId, int groupId) throws SQLException
    {}
}
