/*
 * Reads and writes mail server settings stored as rows of testcenter.mail_server, using the JDBC
 * connection of a Hibernate session opened for each call. query and queryUserForAdvice both go
 * through queryMailById and differ only in the fixed row id they pass, 1 or 2. update overwrites
 * every settings column of the row whose id the given MailServer carries, then commits explicitly.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.MailServer;
import com.lormeria.cbod.flex.dao.inter.IEmailManageDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.json.JSONObject;

import org.hibernate.Session;

public class EmailManageDAO  extends DbConnection implements IEmailManageDAO {

	@Override
	public boolean update(MailServer mailServer) throws SQLException {
		Session session=null;
	    Connection conn=null;
		PreparedStatement ps=null;
		String sql="update testcenter.mail_server set protocol=?,host=?,username=?,password=?,auth=?,port=?,url=? where id=?";
		try {
			session=openSession();
			conn=session.connection();
			// With autocommit off, nothing is written until the commit below. The inner finally
			// turns autocommit back on before closeSession gets the connection, even when the
			// update throws.
			conn.setAutoCommit(false);
			ps=conn.prepareStatement(sql);
			ps.setString(1, mailServer.getProtocol());
			ps.setString(2, mailServer.getHost());
			ps.setString(3, mailServer.getUser());
			ps.setString(4, mailServer.getPassword());
			ps.setString(5, mailServer.getAuth());
			ps.setString(6, mailServer.getPort());
			ps.setString(7, mailServer.getUrl());
			ps.setInt(8, mailServer.getId());
			ps.executeUpdate();
			conn.commit();
			
		} finally{
			try {
				if(conn!=null){
					conn.setAutoCommit(true);
				}
			} finally{
				closeSession((ResultSet) null, ps, conn, session);
			}
		}
		// Returns true whenever no exception was thrown. The row count from executeUpdate is not
		// checked, so an id with no row also gives true.
		return true;
	}

	@Override
	public MailServer query() throws SQLException {
		return queryMailById(1);
	}

	@Override
	public MailServer queryUserForAdvice() throws SQLException {
		return queryMailById(2);
	}

	private MailServer queryMailById(int id) throws SQLException {
		Session session=null;
	    Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		try {
			session=openSession();
			conn=session.connection();
			ps=conn.prepareStatement("select * from testcenter.mail_server where id=?");
			ps.setInt(1, id);
			rs=ps.executeQuery();
			// When the id has no row, this empty MailServer is still returned, and the step below
			// sets its auth to "false".
			MailServer mail=new MailServer();
			if(rs.next()){
				mail.setId(rs.getInt(1));
				mail.setProtocol(rs.getString(2));
				mail.setHost(rs.getString(3));
				mail.setUser(rs.getString(4));
				mail.setPassword(rs.getString(5));
				mail.setAuth(rs.getString(6));
				mail.setPort(rs.getString(7));
				mail.setUrl(rs.getString(8));
			}
			// Stored auth "1" becomes "true". Any other value, including null, becomes "false".
			// Example: "0" gives "false".
			if("1".equals(mail.getAuth())){
				mail.setAuth("true");
			} else{
				mail.setAuth("false");
			}
			return mail;
		} finally{
			closeSession(rs, ps, conn, session);
		}
	
	}

	@Override
	public JSONObject updateAutoCfg(JSONObject params) {
		return null;
	}

	public JSONObject loadAutoRunConfig() {
		return null;
	}

	@Override
	public JSONObject loadAutoRunConfig(Connection conn) {
		return null;
	}

}
