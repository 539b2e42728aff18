/*
 * Runs raw SQL over the JDBC connection of the inherited Hibernate session and keeps the
 * connection, statement and result set in fields, so that closeConn can release them after the
 * caller has read the results.
 */
package com.norvono.dbi;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class dbbean extends BaseHibernateDAO {
    public static String db_prop_url;

    String driverName = "com.mysql.jdbc.Driver";
    String connURL = null;
    String username;
    String password;

    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;

    /**
     * The returned ResultSet stays open until closeConn; each call replaces the stored references,
     * so pair every call with one closeConn.
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        
        conn=this.getSession().connection();
        stmt = conn.createStatement();
        rs = stmt.executeQuery(sql);
        return rs;
    }

    /**
     * Closes result set, statement and connection in that order, then the session; returns false
     * and prints the message if any close throws.
     */
    public boolean closeConn() {

        try {
            if (rs != null) {
                rs.close();
            }

            if (stmt != null) {
                stmt.close();
            }

            if (conn != null) {
                conn.close();
                this.closeSession();

            }

            return true;

        } catch (SQLException ex) {
            System.err.println("closeConn: " + ex.getMessage());
        }

        return false;
    }
}
