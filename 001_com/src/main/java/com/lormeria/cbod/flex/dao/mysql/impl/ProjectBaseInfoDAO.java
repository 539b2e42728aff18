/*
 * Reads the project list from testcenter.Project_Table and drops projects that have no matching
 * per-project schema on the server. Both methods open a Hibernate session through the DbConnection
 * base, run plain JDBC on its connection, and hand result set, statement, connection and session
 * together to closeSession in finally. Errors are printed and rethrown wrapped in
 * RuntimeException, so callers see no checked exception.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.ProjectTable;
import com.lormeria.cbod.flex.dao.inter.IProjectBaseInfoDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectBaseInfoDAO extends DbConnection implements IProjectBaseInfoDAO 
{

	@Override
	public List<ProjectTable> getAllProject() 
	{
		 Session session = null;
		 Connection conn = null;
		 PreparedStatement pstmt = null;
		 ResultSet  rset = null;
		 
		 // Stays null when the query returns no rows, so callers get null rather than an empty
		 // list.
		 List<ProjectTable> list = null;
		 
		try{
			session = this.openSession();
			conn = session.connection();
			
			String sql = "select id,name from testcenter.Project_Table p";
			
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			
			while(rset.next())
			{
				if(list== null) 
					list = new ArrayList<ProjectTable>();
				
				ProjectTable pt = new ProjectTable();
				pt.setId(rset.getInt(1));
				pt.setName(rset.getString(2));
				
				list.add(pt);
			}
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
			// Wrapping turns the checked exception into an unchecked one, keeping the original as
			// cause.
			throw new RuntimeException(ex);
		}
		finally
		{
			// Runs on success and on failure, so the session is released even when the query
			// throws.
			closeSession(rset, pstmt, conn, session);
		}
		
		return list;
	}

	// 移除没有对应数据库的项目
	@Override
	public void removeNotExistDB(List<ProjectTable> proList) 
	{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet  rset = null;
		
		try
		{
			session = this.openSession();
			conn = session.connection();
			
			// count(*) returns 1 when a schema with that exact name exists and 0 otherwise.
			String sql = "select count(*) from information_schema.SCHEMATA where schema_name = ?";
			pstmt = conn.prepareStatement(sql);
			String db = null;
			
			for(int i=0;i<proList.size();i++)
			{
				ProjectTable pt = proList.get(i);
	
				// Schema name is the fixed prefix plus the project id, e.g. id 7 gives
				// testcenter_7.
				db = new StringBuilder("testcenter_").append(pt.getId()).toString();
				pstmt.setString(1, db);
				rset = pstmt.executeQuery();
				
				if(rset.next())
				{
					if(rset.getInt(1)==0)
					{
						// The list is changed in place; decrementing i makes the next pass look at
						// the element that shifted into slot i, so no project is skipped after a
						// removal.
						proList.remove(i--);
					}
				}else
				{
					// A missing count row is handled like a zero count, and the project is
					// dropped.
					proList.remove(i--);
				}
			}
			
		}catch(SQLException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		
	}

    private static Log log = LogFactory.getLog(ProjectBaseInfoDAO.class);

    public ProjectBaseInfoDAO() {

    }

	
	
}
