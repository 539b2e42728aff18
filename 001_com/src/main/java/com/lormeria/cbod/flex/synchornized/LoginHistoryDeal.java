/*
 * Records user logins and logouts in a login_history table over a JDBC connection taken from the
 * Hibernate session. A login inserts a row with user name, IP and the current time string. A
 * logout stamps logout_time on every still-open row for an IP. Each method opens its own session
 * and closes statement, connection and session in that order. Failures are logged and not
 * rethrown.
 */
package com.lormeria.cbod.flex.synchornized;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.classic.Session;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoginHistoryDeal {
	static Logger log = Logger.getLogger(LoginHistoryDeal.class);
	
	/**
	 * Inserts one login row; the time is a string from StringUtil.getNow1, not a database
	 * timestamp.
	 */
	public static void addLoginHistory(String username,String ip){
		Session session=null;
		Connection conn = null;
		PreparedStatement pstmt=null;
		try {
			session = (Session) HibernateSessionFactory.getSession();  
	        conn = session.connection();  
	        //插入数据库语句  
	        String sql =  "insert into testcenter.login_history(username,login_time,ip) values (?,?,?)";
	        pstmt = conn.prepareStatement(sql);  
	        pstmt.setString(1, username);  
	        pstmt.setString(2, StringUtil.getNow1());   
	        pstmt.setString(3, ip); 
	        pstmt.execute();  
	        // Explicit commit is issued whatever the connection's auto-commit setting.
	        conn.commit(); 	
		} catch (Exception ex){
			// Any exception is logged and swallowed, so callers cannot tell the row was not
			// written.
			System.out.println("*********user log in fail**********");
			log.error("*********user log in fail**********");
			log.error(ex.getMessage());
		} finally {
			// The session close sits outside this try, so it still runs when closing the statement
			// or connection throws.
			try {
				if(pstmt!=null)
					pstmt.close();
				if(conn!=null)
					conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
			if(session!=null)	
				session.close();	
		}
	}
	
	public static void LogoutTime(String ip){
		Session session=null;
		Connection conn = null;
		PreparedStatement pstmt=null;
		try {
			session = (Session) HibernateSessionFactory.getSession();  
	        conn = session.connection();  
	        //更新数据库语句  
	        String sql = "update testcenter.login_history set logout_time = ? where ip = ? and logout_time is null";  
	        // Every open row for the IP gets stamped, even if several users logged in from it.
	        pstmt = conn.prepareStatement(sql);  
	 
	        pstmt.setString(1, StringUtil.getNow1());  
	        pstmt.setString(2, ip); 
	        pstmt.execute();  
	        conn.commit(); 	
		}catch (Exception ex){
			System.out.println("*********user log out fail**********");
			log.error("*********user log in fail**********");
			log.error(ex.getMessage());
		} finally {
			try {
				if(pstmt!=null)
					pstmt.close();
				if(conn!=null)
					conn.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
			if(session!=null)	
				session.close();	
		}
	}
	
	public static void logoutTime(List<String> ips){
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			session = (Session) HibernateSessionFactory.getSession();
			conn = session.connection();
			// Auto-commit is turned off so all IP updates commit or roll back together.
			conn.setAutoCommit(false);
	
			// One timestamp is shared by every row updated in this call.
			String date = StringUtil.getNow1();
			 //更新数据库语句
			String sql = "update login_history set logout_time = ? where ip=? and logout_time is null";

			pstmt = conn.prepareStatement(sql);
			for(String ip: ips){
			     // Empty strings are skipped; null entries are not.
			     if("".equals(ip))  //判断数据正确
			      continue; 
			    pstmt.setString( 1, date);
			    pstmt.setString( 2, ip);
			    pstmt.addBatch();  //追加到同一个批处理指令中
			    // Each update is sent as soon as it is queued, but all of them stay in the one
			    // transaction committed after the loop.
			    pstmt.executeBatch();
			   }
			 pstmt.executeBatch();
			 conn.commit();
	    } catch (SQLException e) {
	      // Only SQLException triggers rollback; other exceptions propagate after the finally
	      // block closes resources.
	      log.error(e.getMessage());
	      if (conn != null) {
	        try {
	          conn.rollback();
	        } catch (SQLException re) {
	          log.error(re.getMessage());
	        }
	      }
	    } finally {
	    	try {
				if (pstmt != null)
					pstmt.close();
				if (conn != null)
					conn.close();
	    	} catch (SQLException e) {
	    		log.error(e.getMessage());
	    	}
	    	if (session != null)
	    		session.close();
	    }
	  }

}
