/*
 * Reads every pm_eps row whose eps_type is PROJECT into ProjectTable beans carrying id and name.
 * The JDBC connection comes from a Hibernate session opened by the inherited openSession, and
 * closeSession releases the result set, statement, connection and session together.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.lormeria.cbod.bean.ProjectTable;
import com.lormeria.cbod.flex.dao.inter.IProjectBaseInfoDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class ProjectBaseInfoDAO extends DbConnection implements IProjectBaseInfoDAO {

    private static Log log = LogFactory.getLog(ProjectBaseInfoDAO.class);

    public ProjectBaseInfoDAO() {

    }

    /**
     * @return 所有的项目id，项目name
     */
    public List<ProjectTable> getAllProject() {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        List<ProjectTable> list = null;
        try {
            // Opening the session sits inside the try, so a failure there is also logged and
            // rethrown as a RuntimeException, and closeSession then receives whatever is still
            // null.
            session = openSession();
            conn = session.connection();
            String sql = "select id,name from pm_eps where eps_type='PROJECT'";
            pstmt = conn.prepareStatement(sql);
            rset = pstmt.executeQuery();
            while (rset.next()) {
                // The list is created only when the first row arrives, so the method returns null,
                // not an empty list, when there are no project rows.
                if (list == null) {
                    list = new ArrayList<ProjectTable>();
                }
                ProjectTable pt = new ProjectTable();
                // Columns are read by position, in the order id, name of the select.
                pt.setId(rset.getInt(1));
                pt.setName(rset.getString(2));
                list.add(pt);
            }
        } catch (Exception ex) {
            log.error(ex.getMessage());
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
        return list;
    }

}
