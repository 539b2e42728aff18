/*
 * Marks every login history row that still has no logout time as closed, in one JDBC transaction
 * on the connection behind a Hibernate session, then releases the statement, connection and
 * session.
 */
package com.norvono.webteller.appbean;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.hibernate.classic.Session;

public class LoginHistoryManage {

    Logger  log = Logger.getLogger(LoginHistoryManage.class);
    public void  outAbnormity(){
        Session session = null;
        Connection conn = null;
        Statement stmt = null;
        try {
            session = (Session) HibernateSessionFactory.getSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            // Only rows whose logout_time is null are changed, so a second run touches only rows
            // opened since. The stored value is the text from StringUtil.getNow1() with "Logout
            // Unreasonable" appended directly after it. Any failure is logged and the commit is
            // skipped.
            String sql = "update testcenter.login_history set logout_time = '"+StringUtil.getNow1()+"Logout Unreasonable' where logout_time is null";
            stmt = conn.createStatement();
            stmt.execute(sql);
            conn.commit();
        } catch (Exception ex) {
            log.error(ex.getMessage());
        } finally {
            try {
                if(stmt!=null)
                    stmt.close();
                if(conn!=null)
                    conn.close();
            } catch (SQLException e) {
                log.error(e.getMessage());
            }
            if (session != null) {
                session.close();
            }
        }
    }
}
