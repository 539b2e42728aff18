/*
 * Adds, updates and deletes task-code groups in pm_task_codes_define. Each call opens its own
 * session and uses its connection with autocommit on. Update and delete first look in
 * pm_project_info for a project whose taskcodedefine_id is the group id, and return -999 without
 * writing when one exists. Otherwise they return the JDBC update count, or -1 when a statement
 * fails.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.PmTaskCodeGroupDto;
import com.lormeria.cbod.flex.dao.inter.IPmTaskCodeGroupDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class PmTaskCodeGroupDaoImp extends DbConnection implements IPmTaskCodeGroupDao {

	private static Log log = LogFactory.getLog(PmTaskCodeGroupDaoImp.class);
	
	
	/**
	 * A new id is generated, so any id on tcgDto is ignored; the tenant is "1". Returns 1 for the
	 * inserted row or -1 on an SQL error.
	 */
	@Override
	public int addPmTaskCodeGroup(PmTaskCodeGroupDto tcgDto) {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		int num = -1;
		String sql = "insert into pm_task_codes_define(id,name,max_length,is_confidential,eps_or_project_id,sequence,tenant_id) values(?,?,?,?,?,?,?)";
        try {
        	session=openSession();
        	conn  = session.connection();
        	conn.setAutoCommit(true);
        	stmt = conn.prepareStatement(sql);
        	int i = 1;
        	stmt.setString(i++, UUUid.getUUID());
        	stmt.setString(i++, tcgDto.getName());
        	stmt.setString(i++, tcgDto.getMax_length());
        	stmt.setString(i++, tcgDto.getIs_confidential());
        	stmt.setString(i++, tcgDto.getEps_or_project_id());
        	stmt.setString(i++, tcgDto.getSequence());
        	stmt.setString(i++, "1");
        	num = stmt.executeUpdate();
		} catch (SQLException e) {
			
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(null, stmt, conn, session);
		}
		return num;
	}
	
	/**
	 * Only name and max_length change. Because the catch below takes any Exception, a runtime
	 * failure such as a null tcgDto also yields -1.
	 */
	@Override
	public int updatePmTaskCodeGroup(PmTaskCodeGroupDto tcgDto) {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int num = -1;
		String sql = "update pm_task_codes_define set name=?,max_length=? where id=?";
		String sqlCheck = "SELECT id from pm_project_info where taskcodedefine_id=?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			stmt = conn.prepareStatement(sqlCheck);
			stmt.setString(1, tcgDto.getId());
			rs = stmt.executeQuery();
			if(rs.next()){
				num = -999;
				return num;
			}
			// The result set is closed here because the finally block passes null for it.
			rs.close();
			stmt.close();
			stmt = conn.prepareStatement(sql);
			int i = 1;
			stmt.setString(i++, tcgDto.getName());
			stmt.setString(i++, tcgDto.getMax_length());
			stmt.setString(i++, tcgDto.getId());
			num = stmt.executeUpdate();
		} catch (Exception e) {
			
			log.error(e.getMessage());
			e.printStackTrace();
			num = -1;
		}finally{
			closeSession(null, stmt, conn, session);
		}
		return num;
	}
	/**
	 * Blocked with -999 when any project refers to the group. The delete touches only the define
	 * row and leaves pm_task_codes rows with this define_id in place.
	 */
	@Override
	public int deletePmTaskCodeGroup(String id) {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int num = -1;
		String sql = "delete from pm_task_codes_define where id=?";
		String querysql = "SELECT id from pm_project_info where taskcodedefine_id=?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			stmt = conn.prepareStatement(querysql);
			stmt.setString(1, id);
			rs = stmt.executeQuery();
			if(rs.next()){
				num = -999;
				return -999;
			}
			// Closed here for the same reason as in the update: the finally block does not receive
			// rs.
			rs.close();
			stmt.close();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			num = stmt.executeUpdate();
		} catch (SQLException e) {
			
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(null, stmt, conn, session);
		}
		return num;
	}
}
