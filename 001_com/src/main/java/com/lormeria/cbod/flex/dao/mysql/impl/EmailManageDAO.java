/*
 * Reads and writes mail server settings held as MailServer entities through Hibernate sessions,
 * and reads or rewrites the auto_config table with plain JDBC on a session's connection. query and
 * queryUserForAdvice load the entity with id 1 and id 2 respectively, and turn its auth value into
 * the text "true" or "false" before returning it. Each method gets its own session and passes what
 * it opened to closeSession in a finally block; loadAutoRunConfig can instead reuse a connection
 * its caller supplies. The two auto_config methods report failure through a flag key in the
 * returned JSON instead of throwing.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.MailServer;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.flex.dao.inter.IEmailManageDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.json.JSONObject;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * @Description: 邮件管理
 */
public class EmailManageDAO extends DbConnection implements IEmailManageDAO {

    /**
     * <p>Description: 更新邮箱配置信息</p>
     *
     * @param m
     * @return boolean
     * @throws SQLException
     */
    @Override
    public boolean update(MailServer m) throws SQLException {
        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();

            // merge copies the state of m onto the persistent instance with the same identifier,
            // loading or creating that instance as needed, so m itself need not be attached to
            // this session.
            session.merge(m);

            tx.commit();
        } finally {
            closeSession(session);
        }
        // The result is true whenever no exception was thrown; failures reach the caller only as
        // exceptions.
        return true;
    }

    @Override
    public MailServer query() throws SQLException {
        Session session = null;
        try {
            session = HibernateSessionFactory.getSession();
            MailServer mail = (MailServer) session.get(MailServer.class, 1);
            // The stored value "1" becomes "true" and any other value, null included, becomes
            // "false", so callers get a boolean-like string.
            if ("1".equals(mail.getAuth())) {
                mail.setAuth("true");
            } else {
                mail.setAuth("false");
            }
            return mail;
        } finally {
            closeSession(session);
        }

    }

    @Override
    public MailServer queryUserForAdvice() throws SQLException {
        Session session = null;
        try {
            session = HibernateSessionFactory.getSession();
            MailServer mail = (MailServer) session.get(MailServer.class, 2);
            if ("1".equals(mail.getAuth())) {
                mail.setAuth("true");
            } else {
                mail.setAuth("false");
            }
            return mail;
        } finally {
            closeSession(session);
        }

    }

    @Override
    public JSONObject loadAutoRunConfig(Connection conn) {
        Session session = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        JSONObject json = new JSONObject();
        json.put("flag", true);
        try {
            String sql = "select * from auto_config";
            // With no caller connection a session is opened here; a non-null session later tells
            // the finally block that this method opened the connection and must pass it on for
            // closing.
            if (conn == null) {
                session = openSession();
                conn = session.connection();
            }
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            // Only the first row is read; on an empty table the result holds just flag true.
            if (rs.next()) {
                json.put("ar_time", rs.getString("ar_time"));
                json.put("mr_time", rs.getString("mr_time"));
                json.put("interface_time", rs.getString("interface_time"));
                json.put("reserve_time", rs.getString("reserve_time"));
            }

        } catch (Exception e) {
            json.put("flag", false);
            e.printStackTrace();

        } finally {
            if (session == null) {
                closeSession(rs, ps, null, null);
            } else {
                closeSession(rs, ps, conn, session);
            }
        }
        return json;
    }

    @Override
    public JSONObject updateAutoCfg(JSONObject params) {
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        JSONObject json = new JSONObject();
        json.put("flag", true);
        try {
            // The update has no WHERE clause, so every row of auto_config receives the same four
            // values.
            String sql = "update auto_config set ar_time=? ,mr_time =?,interface_time=?,reserve_time = ?";

            session = openSession();
            conn = session.connection();
            ps = conn.prepareStatement(sql);
            // getInt throws when a key is absent or not numeric; the catch below then turns that
            // into flag false.
            ps.setInt(1, params.getInt("ar_time"));
            ps.setInt(2, params.getInt("mr_time"));
            ps.setInt(3, params.getInt("interface_time"));
            ps.setInt(4, params.getInt("reserve_time"));
            ps.executeUpdate();
            conn.commit();

        } catch (Exception e) {
            json.put("flag", false);
            e.printStackTrace();

        } finally {
            closeSession(rs, ps, conn, session);
        }
        return json;


    }
}
