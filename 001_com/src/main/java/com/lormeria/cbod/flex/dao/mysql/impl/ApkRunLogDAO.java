/*
 * Writes one APK run record into the apk_runlog table of the schema chosen by the record's project
 * id, using the JDBC connection of a Hibernate session. On success the insert is committed. On an
 * SQLException the trace is printed, a rollback is attempted, and the error is not passed on to
 * the caller.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.agent.vo.ApkInfo;
import com.lormeria.cbod.flex.dao.inter.IApkRunLogDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.hibernate.Session;

public class ApkRunLogDAO extends UserInfoDAO implements IApkRunLogDAO {

	/**
	 * 新增
	 */
	public void addApkRunLog(ApkInfo apkInfo) {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		String sqlstr = null;
		// The schema name is resolved from apkInfo's project id before any session is opened.
		String database = setDatabase(apkInfo.getProjectId());
		try {
			session = openSession();
			conn = session.connection();
			sqlstr = "insert into " + database + ".apk_runlog(runname,deviceId,apkId,state,starttime,endtime) values (?,?,?,?,?,?)";
			
			pstmt = conn.prepareStatement(sqlstr);				
			pstmt.setString(1,apkInfo.getRunName());
			pstmt.setString(2,apkInfo.getDeviceId());
			pstmt.setInt(3,apkInfo.getApkId());
			pstmt.setInt(4, apkInfo.getState());
			// A null start or end date is bound as SQL NULL. A present date is converted to a
			// Timestamp through its millisecond value, so the time of day is kept.
			Timestamp start = null;
			if(apkInfo.getStartTime()!=null){
				start = new Timestamp(apkInfo.getStartTime().getTime());
			}
			pstmt.setTimestamp(5, start);
			Timestamp end = null;
			if(apkInfo.getEndTime()!=null){
				end = new Timestamp(apkInfo.getEndTime().getTime());
			}
			pstmt.setTimestamp(6, end);
			pstmt.execute();
			conn.commit();						
		} catch (SQLException e) {
			e.printStackTrace();
			try{
				conn.rollback();			
			} catch (SQLException ex) { 
			   ex.printStackTrace(); 
			}
		} finally {
			// Runs on both the success path and the failure path, releasing the statement, the
			// connection and the session.
			closeSession(rset, pstmt, conn, session);
		}
		
	}
	
}
