/*
 * Counts a project's requirement rows in the schema setDatabase names for it, using the session
 * and closeSession helpers inherited from UserInfoDAO.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class ReportCommanDAO extends UserInfoDAO {

	private static final Log log = LogFactory.getLog(ReportCommanDAO.class);
	
	/**
	 * Number of requirement rows for the project in its own schema. Any exception is logged and
	 * passed on to the caller.
	 */
	public int getDemTotal(Integer projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			String database = setDatabase(projectId);
			session = this.openSession();
			conn = session.connection();			
			String sql = new StringBuilder("select count(*) count from ").append(database)
					.append(".requirement where project_Id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			
			rs = pstmt.executeQuery();
			
			// count(*) always yields one row, so the zero branch only guards an empty result.
			if(!rs.next())
				return 0;
			else
				return rs.getInt(1);
		} catch (Exception ex) {
			ReportCommanDAO.log.error(ex.getMessage(), ex);
			// SQLException is rethrown unchanged; any other exception, such as one from
			// setDatabase or openSession, is wrapped with its message and cause, so callers only
			// see SQLException.
			if(ex instanceof SQLException){
				throw (SQLException) ex;
			}
			throw new SQLException(ex.getMessage(), ex);
		} finally{
			// Runs after the return value is read, including the early return.
			closeSession(rs, pstmt, conn, session);
		}   
	}
	

}
