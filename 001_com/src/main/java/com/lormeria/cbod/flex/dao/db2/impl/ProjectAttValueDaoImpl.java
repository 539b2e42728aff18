/*
 * Stores a project's attribute values in one row of project_table_value, keyed by projectId, with
 * numbered columns value1, value2 and so on. The schema comes from setDatabase(projectId).
 * addProjectValue inserts that row, getAttValues copies its columns into ProjectAttribute objects
 * using each one's column_seq, and updateValues rewrites selected columns. Each method opens its
 * own session and passes the session, connection and statement to closeSession in finally.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.ProjectAttribute;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectAttValueDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.hibernate.Session;

public class ProjectAttValueDaoImpl extends UserInfoDAO  implements IProjectAttValueDao
{
    /**
     * Thirty matches the column numbers 1 to 30 that
     * ProjectAttributeDaoImpl.addProjectAttributeRelation hands out.
     */
    public static final Integer VALUE_MAX_COUNT = 30;

    @Override
    public void addProjectValue(int projectId,List<String> values) throws SQLException
    {
        String database = setDatabase(projectId);
        String columnStr = "";
        String flag = "";
        String sql = "";

        // Values go to value1 to valueN in list order. For ["a","b"] the SQL becomes "INSERT INTO
        // db.project_table_value (projectId ,value1,value2) values (?,?,?)". An empty list inserts
        // only projectId.
        Object[] param = new Object[values.size()];
        for(int i = 0; i < values.size(); i++)
        {
            columnStr = new StringBuilder(columnStr).append(",value").append(i+1).toString();
            flag = new StringBuilder(flag).append(",?").toString();
            param[i] = values.get(i);
        }
        sql = new StringBuilder("INSERT INTO ").append(database).append(".project_table_value ").
                append("(projectId ".concat(columnStr).concat(") values (?").concat(flag).concat(")")).toString();

        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        try
        {
            session = openSession();
            conn = session.connection();
            ps = conn.prepareStatement(sql);
            // projectId takes placeholder 1, so the values are bound from index 2 onward to line
            // up with the column list built above.
            ps.setInt(1, projectId);
            for(int i = 0; i < param.length; i++)
            {
                ps.setObject(i + 2, param[i]);
            }
            ps.execute();
            conn.commit();
        }
        finally
        {
            closeSession(null,ps,conn,session);
        }
    }

    @Override
    public void getAttValues(List<ProjectAttribute> list, Integer projectId) throws SQLException
    {
        String database = setDatabase(projectId);
        String sql = new StringBuilder("SELECT * FROM ").append(database)
                .append(".project_table_value p WHERE projectId = ?").toString();
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet res = null;
        ProjectAttribute tmp = null;
        try
        {
            session = openSession();
            conn = session.connection();
            ps = conn.prepareStatement(sql);
            ps.setObject(1, projectId);
            res = ps.executeQuery();
            // Only the first matching row is read, and with no row the list is left unchanged.
            // Each attribute reads the column "value" followed by its column_seq, so a column_seq
            // of 3 reads value3.
            if(res.next())
            {
                for(int i = 0; i < list.size(); i++)
                {
                    tmp = list.get(i);
                    tmp.setValue(res.getString(new StringBuilder("value").append(tmp.getColumn_seq()).toString()));
                }
            }
        }
        finally
        {
            closeSession(res,ps,conn,session);
        }
    }

    /**
     * Map keys are column numbers given as strings. For {"2":"x","5":"y"} the statement is "SET
     * value2=?,value5=? WHERE projectId =?", bound to x, y and then projectId. Values are
     * collected in the same loop that builds the column list, so the placeholders follow the map's
     * iteration order.
     */
    @Override
    public void updateValues(Map<String,String> attValueMap,Integer projectId) throws SQLException
    {
        String database = setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        String sql = "";
        String updateColumn = "";
        List<String> list = new ArrayList<String>();
        Iterator<Entry<String, String>> attValItr = attValueMap.entrySet().iterator();
        Entry<String, String> attVal = null;
        while(attValItr.hasNext())
        {
            attVal = attValItr.next();
            list.add(attVal.getValue());
            // columnSeq rejects keys that are not positive integers, so only a number reaches the
            // column name.
            updateColumn = updateColumn.concat(",value").concat(columnSeq(attVal.getKey()));
            updateColumn = updateColumn.concat("=?");
        }
        // This drops the leading comma; an empty map returns before any session is opened.
        if(updateColumn.length() > 0)
            updateColumn = updateColumn.substring(1);
        else
            return;
        sql = new StringBuilder("UPDATE ").append(database)
                .append(".project_table_value SET ").append(updateColumn).append(" WHERE projectId =? ").toString();

        try
        {
            session = openSession();
            conn = session.connection();
            ps = conn.prepareStatement(sql);
            for(int i = 0; i < list.size(); i++)
            {
                ps.setObject(i + 1, list.get(i));
            }
            ps.setObject(list.size() + 1, projectId);
            ps.executeUpdate();
            session.beginTransaction().commit();
        }
        finally
        {
            closeSession(null,ps,conn,session);
        }
    }

    /**
     * Parses the key and returns it as a decimal string if it is above zero, so "07" becomes "7".
     * Inputs such as "0", "-1" or "abc" raise an SQLException that names the key.
     */
    private static String columnSeq(String key) throws SQLException
    {
        try
        {
            int seq = Integer.parseInt(key);
            if(seq > 0)
                return String.valueOf(seq);
        }
        catch (NumberFormatException e)
        {
            // handled below
        }
        throw new SQLException("Invalid value column: " + key);
    }

}
