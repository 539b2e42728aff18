/*
 * Counts a project's requirements in the schema that setDatabase returns, using a session opened
 * and released within the call.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * 通用统计dao
 */

public class ReportCommanDAO extends UserInfoDAO{
	private static final Log log = LogFactory.getLog(ReportCommanDAO.class);
	/**
	 * 得到需求总数
	 */
	public int getDemTotal(Integer projectId)throws SQLException {
		Session session = null;
		Connection conn	= null;
		PreparedStatement pstmt	= null;
		ResultSet rs = null;
		try {
			String database=setDatabase(projectId);
			session = openSession();
			conn	= session.connection();
			String sql = new StringBuilder("select count(*) count from ")
				.append(database).append(".requirement where project_Id = ?")
				.toString();
			pstmt	= conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			rs	= pstmt.executeQuery();
			if(rs.next()){
				// count(*) always returns one row, so the 0 branch is only a fallback.
				return rs.getInt(1);
			}else{
				return 0;
			}
		}catch(Exception ex){
			// Every failure is logged and then surfaced as SQLException: SQL errors are rethrown
			// unchanged, and other errors are wrapped with their message and cause.
			log.error(ex.getMessage(), ex);
			if(ex instanceof SQLException){
				throw (SQLException) ex;
			}
			throw new SQLException(ex.getMessage(), ex);
		}finally{
			closeSession(rs, pstmt, conn, session);
		}
	}
}
