/*
 * Runs JDBC against a local MySQL "pm" database. getConnection opens each connection, canlogin
 * checks for a currently valid access-level-7 user in tenant "1", and copyData rewrites every
 * sys_user password inside one transaction. Each method opens and closes its own connection.
 */
package test;

import com.hibernate.mapping.UserTable;
import com.ixvavex.testcenter.util.StringUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TestUser {
	
	/**
	 * A SQLException is rethrown. Any other failure is printed and null is returned, so callers
	 * must handle a null connection.
	 */
	public Connection getConnection() throws SQLException{
		Connection conn = null;
		String url = null;
		
		url = "jdbc:mysql://"+"127.0.0.1"+":"+"3308"+"/"+"pm?useUnicode=false&characterEncoding=gb2312";  
		String userName = "root";
		String password = "<password>";
		

		try {
			Class.forName("com.mysql.jdbc.Driver");
			conn = DriverManager.getConnection(url , userName, password);
		} catch (SQLException e) {
			throw e;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return conn;
	}
	
	public boolean canlogin() {
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rset = null;
				
		try {		
			
			conn = this.getConnection();
			// Both bounds of the validity window are compared against the same getNow1 value. Any
			// matching row is enough.
			String userSql = "select id from sys_user where use_begin<=? and ?<=use_end and tenant_id=? and access_level=7";
			Date dateInCur = new Date();
			Timestamp t = new Timestamp(dateInCur.getTime());
			// The timestamp is only printed and plays no part in the query.
			System.out.println(t);
			pre = conn.prepareStatement(userSql);
			pre.setString(1, StringUtil.getNow1());
			pre.setString(2, StringUtil.getNow1());
			pre.setString(3, "1");
			rset = pre.executeQuery();

			if (rset.next()) {				
					return true;				
			} 
			else
				return false;	

		} catch (Exception he) {
			he.printStackTrace();
		} finally {
			try {
				if (rset != null) rset.close();
				if (pre != null) pre.close();
				if (conn != null) conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	public void copyData() throws SQLException{
		Connection conn = this.getConnection();
		Statement stmt=null;
        PreparedStatement pstmt=null;
		ResultSet rset=null;
		List<UserTable> userlist = new ArrayList<UserTable>();
		
		try {	
			String sql = "select id,login_id,password from sys_user";
			// Auto-commit is off, so all updates are applied together at the commit or undone at
			// the rollback.
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql);
			// Every user is loaded into memory before any update runs.
			while(rset.next()){
				UserTable user = new UserTable();
				user.setId(rset.getInt(1));
				user.setUsername(rset.getString(2));
				user.setPassword(rset.getString(3));
				userlist.add(user);
			}
			int count = 0;
			String sql1 = "update sys_user set password=? where id = ?";
			pstmt = conn.prepareStatement(sql1);
			for(UserTable model :userlist){
				// Each new password is the MD5 of the fixed literal followed by that user's
				// username.
				pstmt.setString(1, StringUtil.MD5("111111"+model.getUsername()));
				pstmt.setInt(2, model.getId());
				pstmt.addBatch();
				// Batches run at every 50 queued updates, and the trailing executeBatch sends the
				// rest. For 120 users that gives batches at 50 and 100, then 20.
				if(++count%50 == 0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			conn.commit();
			
		} catch (Exception e) {
			e.printStackTrace();
			// The rollback undoes every batch already executed, and the wrapped error is rethrown
			// after cleanup.
			conn.rollback();
			throw new SQLException(e);
		}
		finally{
			if(rset != null){
				rset.close();
			}
			if(stmt != null){
				stmt.close();
			}
			if(pstmt != null){
				pstmt.close();
			}
			if(conn != null){
				conn.close();
			}
		}
	}
	
	public static void main(String[] args) throws SQLException {
		TestUser user = new TestUser();
		// Only canlogin runs, and its result is discarded.
		user.canlogin();
		

	}
	
}
