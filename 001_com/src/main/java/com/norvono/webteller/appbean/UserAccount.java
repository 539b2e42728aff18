/*
 * Updates and reads per-user records through Hibernate sessions from HibernateSessionFactory. One
 * method stamps a user's last visit time and current project inside a transaction. The other reads
 * the user's data filter for a project with a prepared JDBC statement on the session's connection.
 * Each method opens and closes its own session and logs errors instead of throwing them.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.manualtest.util.UserDataCondition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class UserAccount {

    static int accountflag = 1;
    Logger log = Logger.getLogger(UserAccount.class);
    /**
     * 更新用户的最后访问时间和当前项目
     */
    public void updateUserLastDate(Integer userId,Integer projectId){
        Session session = null;
        Transaction tx = null;
        try{
            session = HibernateSessionFactory.getSession();
            // load may hand back an uninitialized proxy, so the row is read when the setters first
            // touch it; a missing row then raises a HibernateException, which the catch handles.
            UserTable nut = (UserTable)session.load(UserTable.class,userId);
            tx = session.beginTransaction();
            if(nut != null){
                nut.setLastVisit(new Date());
                nut.setCurrentProjectId(projectId);
                session.update(nut);
            }
            // The commit also runs when nut is null, ending the transaction with no changes.
            tx.commit();
        }catch(HibernateException he){
            // tx is null when the failure came before beginTransaction, so there is nothing to
            // roll back.
            if(tx != null)
                tx.rollback();
            log.error(he.getMessage());
        }finally{
            if(session != null)
                session.close();
        }
    }

    /**
     * Returns the stored filter for this user and project. When none is stored, it gives defaults:
     * empty start and end and module field "000000". An error inside the try gives null.
     */
    public  UserDataCondition  getUserDataFileter(String username,int projectId){
        Session session = null;

        PreparedStatement pstmt =null;
        ResultSet rset = null;
        Connection conn = null;
        UserDataCondition udtion = null;
        // Session and connection are obtained outside the try, so failures here reach the caller
        // instead of producing null.
        session = HibernateSessionFactory.getSession();
        conn = session.connection();
        try{
            conn.setAutoCommit(false);
            String sql = "select * from user_data_condition where username = ? and project_Id=?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1,username);
            pstmt.setInt(2,projectId);
            rset = pstmt.executeQuery();
            udtion = new UserDataCondition();
            // Only the first matching row is used if several exist.
            if(rset.next()){
                udtion.setProjectId(projectId);
                udtion.setUsername(username);
                udtion.setStart(rset.getString("start"));
                udtion.setEnd(rset.getString("end"));
                udtion.setMudleField(rset.getString("module_field"));

            }else{
                udtion.setProjectId(projectId);
                udtion.setUsername(username);
                udtion.setStart("");
                udtion.setEnd("");
                udtion.setMudleField("000000");
            }
            return udtion;
        }catch (Exception ex){
            log.error(ex.getMessage(), ex);
            return null;
        } finally {
            // Closes in reverse order of opening. A failure on one close skips the remaining
            // closes in this block, but the session is still closed after it.
            try {
                if(rset!=null)
                    rset.close();
                if(pstmt!=null)
                    pstmt.close();
                if(conn!=null)
                    conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if(session != null)
                session.close();
        }
    }
}
