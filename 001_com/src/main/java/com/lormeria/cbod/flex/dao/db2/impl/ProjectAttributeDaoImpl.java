/*
 * Manages attribute definitions in testcenter.porject_attribute and per-project links in
 * testcenter.project_attribute_relation, where each link gives an attribute a column number
 * (column_seq) and an orderId. addPrjectAtt inserts a definition and, in the same transaction, a
 * link on the lowest free column plus the project's row in project_table_value if it is missing.
 * getAllProjectAttributeById reads a project's links back with those column numbers, and
 * ProjectAttValueDaoImpl uses the numbers to pick valueN columns. The helpers that take a
 * Connection work inside the caller's transaction and do not commit.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.ProjectAttribute;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectAttributeDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectAttributeDaoImpl extends UserInfoDAO  implements IProjectAttributeDAO
{
    @Override
    public List<ProjectAttribute> getAllProjectAttribute(Integer projectId) throws SQLException
    {
        // projectId is not used; every definition is returned, and index numbers the rows from 1
        // in result order.
        String sql = "SELECT id,name,type,defaultValue,description FROM testcenter.porject_attribute p";

        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet res = null;
        List<ProjectAttribute> result = new ArrayList<ProjectAttribute>();
        ProjectAttribute bean = null;
        int index = 0;
        try
        {
            session = openSession();
            conn = session.connection();

            ps = conn.prepareStatement(sql);
            res = ps.executeQuery();
            while(res.next())
            {
                bean = new ProjectAttribute();
                bean.setIndex(++index);
                bean.setId(res.getInt("id"));
                bean.setName(res.getString("name"));
                bean.setDefaultValue(res.getString("defaultValue"));
                bean.setDescription(res.getString("description"));
                bean.setType(res.getInt("type"));

                result.add(bean);
            }
        }
        finally
        {
            closeSession(res, ps, conn, session);
        }
        return result;
    }

    @Override
    public void addPrjectAtt(ProjectAttribute pa,Integer projectId) throws SQLException
    {
        String sql = "INSERT INTO testcenter.porject_attribute (name,type,defaultValue,description) VALUES (?,?,?,?)";
        // The parameters are bound in the same order as the placeholders: name, type,
        // defaultValue, description.
        Object[] params = {pa.getName(),pa.getType(),pa.getDefaultValue(),pa.getDescription()};
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        int attributeId = 0;
        try
        {
            session = openSession();
            conn = session.connection();
            // Autocommit is off so that the definition, the link and the value row are committed
            // together at the commit below.
            conn.setAutoCommit(false);

            ps = conn.prepareStatement(sql , Statement.RETURN_GENERATED_KEYS);
            setParameters(ps,params);
            ps.executeUpdate();
            rs = ps.getGeneratedKeys();
            // If the driver reports no generated key, attributeId stays 0 and the link refers to
            // id 0.
            if(rs.next())
            {
                attributeId = rs.getInt(1);
            }

            // The link and value row are added only when setDatabase gives a non-empty name;
            // otherwise only the definition is committed.
            if(setDatabase(projectId) != null && setDatabase(projectId).length() > 0)
            {
                addProjectAttributeRelation(conn,attributeId,projectId);

                addProjectAttributeValue(conn,projectId);
            }
            conn.commit();
        }
        finally
        {
            closeSession(null,ps,conn,session);
        }
    }

    /**
     * Picks the lowest column number from 1 to 30 that no link row of this project uses. For
     * example, if 1, 2 and 4 are used, 3 is chosen.
     */
    public void addProjectAttributeRelation(Connection conn,Integer attributeId,Integer projectId) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        //获取可用列号
        ps = conn.prepareStatement("select column_seq from testcenter.project_attribute_relation where projectId = ?");
        ps.setInt(1, projectId);
        rs = ps.executeQuery();
        List<Integer> columnSeq = new ArrayList<Integer>();
        for(int i = 1; i <= 30; i++)
            columnSeq.add(i);

        // b records whether the project already has any link; column numbers found in use are
        // removed from the 1 to 30 candidate list.
        boolean b = false;
        while(rs.next())
        {
            b = true;
            int column_seq = rs.getInt(1);

            int len = columnSeq.size();
            for(int i = 0; i < len; i++)
            {
                // The Integer from the list is unboxed, so the numbers are compared by value. A
                // duplicate column_seq, or one outside 1 to 30, matches nothing and removes
                // nothing.
                if(column_seq  == columnSeq.get(i))
                {
                    columnSeq.remove(i);
                    break;
                }
            }
        }
        rs.close();
        ps.close();
        // When all 30 columns are taken, the exception is thrown before the insert, and
        // addPrjectAtt leaves without reaching its commit.
        if(b && columnSeq.size() == 0)
            throw new SQLException();

        // With no existing links the list still holds 1 to 30, so get(0) also yields 1.
        Integer column_seq = 1; //第一次插入时能插入
        if(columnSeq.size() > 0)
            column_seq = columnSeq.get(0);
        //添加一条记录
        ps = conn.prepareStatement("insert into testcenter.project_attribute_relation (projectId,attributeid,column_seq,orderId) values(?,?,?,?)");
        ps.setInt(1,projectId);
        ps.setInt(2,attributeId);
        ps.setInt(3,column_seq);
        ps.setInt(4,0);
        ps.executeUpdate();
        ps.close();
    }

    /**
     * Inserts a row holding only projectId into testcenter.project_table_value if the project has
     * none yet, so repeated calls from this path leave a single row per project.
     */
    public void addProjectAttributeValue(Connection conn,Integer projectId) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        //判断是否已插入
        ps = conn.prepareStatement("select projectId from testcenter.project_table_value where projectId = ?");
        ps.setInt(1, projectId);
        rs = ps.executeQuery();
        boolean isExist = false;
        if (rs.next())
            isExist = true;
        ps.close();

        if (!isExist)
        {
            ps = conn.prepareStatement("insert into testcenter.project_table_value (projectId) values(?)");
            ps.setInt(1, projectId);
            ps.executeUpdate();
            ps.close();
        }
    }

    private void setParameters(PreparedStatement ps, Object[] params)
    throws SQLException
    {
        // A null or empty array binds nothing.
        if(params == null || params.length == 0)
            return;
        for(int i = 0; i < params.length; i++)
        {
            ps.setObject(i+1, params[i]);
        }

    }
    /**
     * Runs a single statement in its own transaction on a new session and commits it.
     */
    private void execute(String sql, Object[] params) throws SQLException
    {

        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        try
        {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);

            ps = conn.prepareStatement(sql);
            setParameters(ps, params);
            ps.executeUpdate();
            conn.commit();
        }
        finally
        {
            closeSession(null,ps,conn,session);
        }

    }

    /**
     * The link rows are deleted by attributeid for every project, not only projectId, and are
     * removed before the definition row so that no link is left pointing at a missing id.
     */
    @Override
    public void deleteProjectAtt(Integer id,Integer projectId) throws SQLException
    {
        String sql = "DELETE FROM testcenter.project_attribute_relation WHERE attributeid = ?";
        String sql1 ="DELETE FROM testcenter.porject_attribute WHERE id = ?";

        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        try
        {
            session = openSession();
            conn = session.connection();

            ps = conn.prepareStatement(sql);
            ps.setInt(1, id);
            ps.executeUpdate();
            ps.close();

            ps = conn.prepareStatement(sql1);
            ps.setInt(1, id);
            ps.executeUpdate();

            session.beginTransaction().commit();
        }
        finally
        {
            closeSession(null,ps,conn,session);
        }

    }

    @Override
    public void updateProjectAtt(ProjectAttribute pa,Integer projectId) throws SQLException
    {
        // The id is bound last, matching the placeholder order of the SET list followed by the
        // where clause.
        String sql = "UPDATE testcenter.porject_attribute set name = ?, `type`=?,defaultValue=?,description=? where id =?";

        Object[] params = {pa.getName(),pa.getType(),pa.getDefaultValue(),pa.getDescription(),pa.getId()};

        execute(sql, params);
    }

    @Override
    public List<ProjectAttribute> getAllProjectAttributeById(Integer projectId) throws SQLException
    {
        // Rows are filtered by r.projectId and ordered by r.orderId. Index is numbered from 1.
        StringBuffer sql = new StringBuffer()
            .append("SELECT p.id,p.name,p.type,p.defaultValue,p.description,r.orderId,r.column_seq FROM ")
            .append("testcenter").append(".porject_attribute p INNER JOIN ")
            .append("testcenter").append(".project_attribute_relation r ON p.id = r.attributeid ")
            .append("WHERE p.id IN (SELECT cr.attributeid FROM ")
            .append("testcenter").append(".project_attribute_relation cr WHERE cr.projectId = ? ORDER BY cr.orderid ASC) and r.projectId=? ORDER BY r.orderId ASC");

        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet res = null;
        List<ProjectAttribute> result = new ArrayList<ProjectAttribute>();
        ProjectAttribute bean = null;
        int index = 0;
        try
        {
            session = openSession();
            conn = session.connection();
            ps = conn.prepareStatement(sql.toString());
            ps.setInt(1, projectId);
            ps.setInt(2, projectId);
            res = ps.executeQuery();
            while(res.next())
            {
                bean = new ProjectAttribute();
                bean.setIndex(++index);
                bean.setId(res.getInt("id"));
                bean.setName(res.getString("name"));
                bean.setDefaultValue(res.getString("defaultValue"));
                bean.setDescription(res.getString("description"));
                bean.setType(res.getInt("type"));
                bean.setOrderId(res.getInt("orderId"));
                bean.setColumn_seq(res.getInt("column_seq"));
                result.add(bean);
            }

        }
        finally
        {
            closeSession(res, ps, conn, session);
        }
        return result;
    }
	
	@Override
	public JSONObject coyeProjectAttribute(JSONObject param, Integer projectId) throws Exception {
		JSONObject returnObj = new JSONObject();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
		conn.setAutoCommit(false);
		int currentProjectId = param.getInt("currentProjectId");
		int tageterProjectId = param.getInt("tageterProjectId");
		// The delete runs on the same connection with autocommit off, so a failure in the copy
		// rolls back to the previous links as well.
		deleteProjectAttribute(conn,currentProjectId);
		ps = conn.prepareStatement(
				 new StringBuilder("insert into testcenter.project_attribute_relation ")
				.append("(projectId,attributeid,column_seq,orderId) ")
				.append("select ").append(currentProjectId).append(",attributeid,column_seq,orderId ")
				.append("from testcenter.project_attribute_relation where projectId=")
				.append(tageterProjectId)
				.toString()
				);
		ps.executeUpdate();
		ps.close();
		conn.commit();
		}catch(Exception e){
			log.error(e.getMessage());
			// The error is logged and rolled back, then rethrown to the caller.
			conn.rollback();
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		
		return returnObj;
	}
	
	/**
	 * Runs on the caller's connection and does not commit, so the delete takes effect only with
	 * the caller's transaction.
	 */
	public void deleteProjectAttribute(Connection conn,Integer projectId) throws SQLException{
		
		PreparedStatement ps = conn.prepareStatement(
				new StringBuilder("delete from testcenter.project_attribute_relation where projectId=")
				.append(projectId).toString()
				);
		ps.executeUpdate();
		ps.close();
	}
	/**
	 * Logger used by the catch block of coyeProjectAttribute.
	 */
	private static Log log = LogFactory.getLog(ProjectAttributeDaoImpl.class);


}
