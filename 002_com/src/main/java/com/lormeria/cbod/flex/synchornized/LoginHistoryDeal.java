/*
 * Stamps the current time as the logout time on every open login_history row for the given IPs.
 * All updates run in one transaction on the JDBC connection of a Hibernate session.
 */
package com.lormeria.cbod.flex.synchornized;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.classic.Session;

/**
 * 关于登录历史的处理
 */
public class LoginHistoryDeal {

	private static Log log = LogFactory.getLog(LoginHistoryDeal.class);
	
	/**
	 * 设置登录的logout时间（多次写）
	 * 
	 * @param ips
	 */
	public static void logoutTime(List<String> ips){
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = (Session) HibernateSessionFactory.getSession();
			conn = session.connection();
			// With auto-commit off, nothing is stored unless commit is reached; an SQLException
			// rolls back and logs.
			conn.setAutoCommit(false);// 关闭自动提交

			String date = StringUtil.getNow1();
			// Only rows with no logout time yet are updated, so repeated calls keep the first
			// recorded logout.
			String sql = "update login_history set logout_time = ? where ip=? and logout_time is null";
			pstmt = conn.prepareStatement(sql);
			for (String ip : ips) {
				// Empty IP strings are skipped.
				if ("".equals(ip))
					continue;
				pstmt.setString(1, date);
				pstmt.setString(2, ip);
				pstmt.addBatch();
				// Each IP is executed as soon as it is added, so the batch after the loop is
				// normally empty. An empty list still reaches commit.
				pstmt.executeBatch(); 
			}

			pstmt.executeBatch(); // 提交余下的记录
			
			conn.commit(); // 提交数据
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException re) {
					log.error(re.getMessage(), re);
				}
			}
		} finally {
			// The statement, connection and session are closed whether or not the update
			// succeeded.
			try {
				if (pstmt != null) {
					pstmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
				log.error(e.getMessage());
			}
			if (session != null) {
				session.close();
			}
		}
	}
}
