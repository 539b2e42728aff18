/*
 * Manages project attributes in porject_attribute, their per-project links in
 * project_attribute_relation, and one row per project in project_table_value, using connections
 * from sessions opened with the inherited openSession. Methods that open their own session close
 * it with closeSession in finally. Helpers that take a Connection leave commit and closing to the
 * caller. addPrjectAtt inserts an attribute and, when setDatabase(projectId) returns a non-empty
 * string, links it to the project in the same transaction. Errors reach the caller;
 * coyeProjectAttribute rolls back first.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.ProjectAttribute;
import com.lormeria.cbod.flex.dao.inter.IProjectAttributeDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import com.ralrivo.tc.dao.UserInfoDAO;
import java.sql.Statement;

public class ProjectAttributeDaoImpl extends UserInfoDAO implements IProjectAttributeDAO {
	private static Log log = LogFactory.getLog(ProjectAttributeDaoImpl.class);

	
    /**
     * The query has no parameters, so every attribute row is returned whatever projectId is. index
     * numbers the rows from 1 in result order.
     */
    public List<ProjectAttribute> getAllProjectAttribute(Integer projectId) throws SQLException { 
        String sql = "SELECT id,name,`type`,defaultValue,description FROM porject_attribute p;";
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet res = null;
        List<ProjectAttribute> result = new ArrayList<ProjectAttribute>();
        ProjectAttribute bean = null;
        int index = 0;
        try {
        	session = openSession();
			conn = session.connection();
            ps = conn.prepareStatement(sql);
            res = ps.executeQuery();
            while(res.next()){
				bean = new ProjectAttribute();
				index = index + 1;
				bean.setIndex(index);
				bean.setId(res.getInt("id"));
				bean.setName(res.getString("name"));
				bean.setDefaultValue(res.getString("defaultValue"));
				bean.setDescription(res.getString("description"));
				bean.setType(res.getInt("type"));
				result.add(bean);
			}
            // The finally block still runs after this return and closes the result set, statement,
            // connection and session.
            return result;
        }
        finally {
        	closeSession(res, ps, conn, session);
        }
    }
    
	/**
	 * Picks the lowest free column_seq in 1..30 among the relation rows of projectId.
	 * Example: existing 1, 2, 4 gives 3. An empty table gives 1. orderId is always 0. The caller
	 * owns conn and its commit.
	 */
	public void addProjectAttributeRelation(Connection conn,Integer attributeId, Integer projectId) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		ps = conn.prepareStatement("select column_seq from project_attribute_relation where projectId = ?");
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		List<Integer> columnSeq = new ArrayList<Integer>();
		// Candidate slots are 1 to 30; each slot that is already taken is removed below.
		for (int i = 1; i <= 30; i++) {
			columnSeq.add(i);
		}
		boolean b = false;
		while(rs.next()){
			b = true;
			int column_seq = rs.getInt(1);
			// len is read once per row, which is safe because the loop breaks right after its only
			// removal. A repeated column_seq removes its slot once, and a value outside 1..30
			// removes nothing.
			int len = columnSeq.size();
			for (int i = 0; i < len; i++) {
				if(column_seq == columnSeq.get(i)){
					columnSeq.remove(i);
					break;
				}
			}
		}
		rs.close();
		ps.close();
		// Example: rows holding every value from 1 to 30 empty the list, and an SQLException
		// without a message is thrown before any insert.
		if(b && columnSeq.size() == 0){
			throw new SQLException();
		}
		// With no existing rows the list still holds all 30 slots, so slot 1 is chosen either way.
		Integer column_seq = 1;
		if(columnSeq.size() > 0){
			column_seq = columnSeq.get(0);
		}
		ps = conn.prepareStatement(
				"insert into project_attribute_relation (projectId,attributeid,column_seq,orderId)" +
				" values(?,?,?,?)"
				);
		ps.setInt(1, projectId);
		ps.setInt(2, attributeId);
		ps.setInt(3, column_seq);
		ps.setInt(4, 0);
		ps.executeUpdate();
		ps.close();
	}
	/**
	 * Inserts a row for projectId only when project_table_value has none for it.
	 */
	public void addProjectAttributeValue(Connection conn, Integer projectId) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		ps = conn.prepareStatement("select projectId from project_table_value where projectId = ?");
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		boolean isExist = false;
		if(rs.next()){
			isExist = true;
		}
		// The select statement is closed before ps is reused for the insert.
		ps.close();
		if(!isExist){
			ps = conn.prepareStatement(
					"insert into project_table_value (projectId) values(?)"
					);
			ps.setInt(1, projectId);
			ps.executeUpdate();
			ps.close();
		}
	}
	
	/**
	 * Binds params in order to the 1-based JDBC positions, letting setObject pick the SQL type
	 * from each Java type. A null or empty array binds nothing.
	 */
	private void setParameters(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null || params.length == 0) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }
	
	/**
	 * Runs one statement in its own transaction: autocommit is off and commit follows the update.
	 * If the update throws, commit is skipped and the session is still closed.
	 */
	private void execute(String sql, Object[] params) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			session = openSession();
		conn = session.connection();
		conn.setAutoCommit(false);
        ps = conn.prepareStatement(sql);
        setParameters(ps, params);
        ps.executeUpdate();
        conn.commit();
		}finally {
        closeSession(null, ps, conn, session);
		}
    }
	/**
	 * Removes this attribute's links for every project, then the attribute itself; projectId is
	 * not used in either statement. Links go first so no relation row is left pointing at a
	 * deleted id.
	 */
	@Override
	public void deleteProjectAtt(Integer id, Integer projectId) throws SQLException {
		String sql = "DELETE FROM project_attribute_relation WHERE attributeid = ?;";
		String sql1 = "DELETE FROM porject_attribute WHERE id = ? ;";
		Session session = null;
		Connection conn = null;
        PreparedStatement ps = null;
        try {
        	session = openSession();
			conn = session.connection();
            ps = conn.prepareStatement(sql);
            ps.setObject(1, id);
            ps.executeUpdate();
            ps.close();
            ps = conn.prepareStatement(sql1);
            ps.setObject(1, id);
            ps.executeUpdate();
            // The commit goes through a Hibernate transaction begun on the session after both
            // deletes have run on its connection.
            session.beginTransaction().commit();
        } finally { 
        	closeSession(null, ps, conn, session);
        }
	}
	/**
	 * The parameter order matches the placeholders, with the id last for the WHERE clause.
	 * projectId is not used.
	 */
	@Override
	public void updateProjectAtt(ProjectAttribute pa, Integer projectId) throws SQLException {
		String sql =  "UPDATE porject_attribute set name = ?, `type`=?,defaultValue=?,description=? where id =?;";
		Object[] params = {
				pa.getName(),
				pa.getType(),
				pa.getDefaultValue(),
				pa.getDescription(),
				pa.getId()
				};
		execute(sql, params);
	}

	/**
	 * Returns only the attributes linked to projectId, each with that project's orderId and
	 * column_seq, sorted by orderId. index numbers them from 1 in that order.
	 */
	public List<ProjectAttribute> getAllProjectAttributeById(Integer projectId) throws SQLException { 
        String sql = "SELECT p.id,p.name,p.type,p.defaultValue,p.description,r.orderId,r.column_seq"
        		+ " FROM porject_attribute p "
        		+ "INNER JOIN project_attribute_relation r"
        		+ " ON p.id = r.attributeid"
        		+ " WHERE p.id IN (SELECT cr.attributeid "
        		+ "FROM project_attribute_relation cr "
        		+ "WHERE cr.projectId = ? "
        		+ "ORDER BY cr.orderid ASC) and r.projectId=? ORDER BY r.orderId ASC;";
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet res = null;
        List<ProjectAttribute> result = new ArrayList<ProjectAttribute>();
        ProjectAttribute bean = null;
        int index = 0;
        try {
        	session = openSession();
			conn = session.connection();
            ps = conn.prepareStatement(sql);
            ps.setObject(1, projectId);
            ps.setObject(2, projectId);
            res = ps.executeQuery();
            while(res.next()){
				bean = new ProjectAttribute();
				index = index + 1;
				bean.setIndex(index);
				bean.setId(res.getInt("id"));
				bean.setName(res.getString("name"));
				bean.setDefaultValue(res.getString("defaultValue"));
				bean.setDescription(res.getString("description"));
				bean.setType(res.getInt("type"));
				bean.setOrderId(res.getInt("orderId"));
				bean.setColumn_seq(res.getInt("column_seq"));
				result.add(bean);
			}
            return result;
        }
        finally {
        	closeSession(res, ps, conn, session);
        }
    }
	
	/**
	 * Replaces the relation rows of currentProjectId with copies of those of tageterProjectId,
	 * keeping attributeid, column_seq and orderId, in one transaction. The returned object is
	 * always empty. A missing key in param makes getInt throw, which rolls back.
	 */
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
		// Deleting first makes the copy replace the current links instead of adding to them.
		deleteProjectAttribute(conn,currentProjectId);
		// Both ids come from getInt, so only integers are appended into this SQL text.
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
			// The rollback also undoes the delete, so a failed copy leaves the current project's
			// links unchanged.
			conn.rollback();
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		
		return returnObj;
	}
	
	/**
	 * Deletes every relation row of projectId on the caller's connection. It does not commit.
	 */
	public void deleteProjectAttribute(Connection conn,Integer projectId) throws SQLException{
		
		PreparedStatement ps = conn.prepareStatement(
				new StringBuilder("delete from testcenter.project_attribute_relation where projectId=")
				.append(projectId).toString()
				);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	public void addPrjectAtt(ProjectAttribute pa,Integer projectId) throws SQLException {
		String sql = "INSERT INTO porject_attribute (name,`type`,defaultValue,description) VALUES (?,?,?,?);";
		Object[] params = new Object[]{pa.getName(),pa.getType(),pa.getDefaultValue(),pa.getDescription()};
		
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Stays 0 if the driver returns no generated key.
		int attributeId = 0;
		try{
			session = this.openSession();
			conn = session.connection();
			//需要同时更新2个表：属性表和属性关系表
			conn.setAutoCommit(false);
			// RETURN_GENERATED_KEYS makes the auto-assigned attribute id available for the
			// relation insert.
			ps = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
			this.setParameters(ps, params);
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			//属性ID
			if(rs.next()){
				attributeId = rs.getInt(1);
			}
			//添加属性关系数据
			if(this.setDatabase(projectId)!=null&&this.setDatabase(projectId).length()>0){
				//项目级属性还需要更新 
				this.addProjectAttributeRelation(conn, attributeId, projectId);
			}
			// The attribute and its relation are committed together. If
			// addProjectAttributeRelation throws, for example when all 30 slots are taken, the
			// commit is skipped.
			conn.commit();
		}finally{
			this.closeSession(null, ps, conn, session);
		}
	}
}
