/*
 * Records, removes and reads rows of the project_attribute_relation table, which links a project
 * to attribute ids with a column sequence and an order id. Every method opens its own Hibernate
 * session, takes its JDBC connection and runs one prepared statement. The statement, connection
 * and session are then released through the inherited closeSession in a finally block, so they are
 * freed even when the statement throws. Single-row statements bind their values through
 * setParameters, while addRelations binds each row by hand and sends all rows as one batch.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectAttributeRelationDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class ProjectAttributeRelationImpl extends  UserInfoDAO implements IProjectAttributeRelationDao {

	public ProjectAttributeRelationImpl() {
		
	}

	/**
	 * Inserts one relation row; the four arguments bind to the four placeholders in the order
	 * projectid, attributeId, column_seq, orderId.
	 */
	@Override
	public void addRelation(int projectId, int attributeId, int columnSeq,
			int orderid) throws SQLException 
	{
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO project_attribute_relation (");
		sql.append("projectid,attributeId,column_seq,orderId) VALUES(?,?,?,?)");
		sql.append(";");
	
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			
			this.setParameters(ps, new Object[]{projectId,attributeId,columnSeq,orderid});
			
			ps.executeUpdate();
		} finally{
			// No result set was opened here, so null is passed in its place.
			closeSession(null, ps, conn, session);
		}
	}

	/**
	 * Deletes every row matching both the project id and the attribute id; when nothing matches,
	 * the update simply affects zero rows.
	 */
	@Override
	public void deleleteRelation(int projectId, int attributeId)
			throws SQLException 
	{
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM project_attribute_relation WHERE ");
		sql.append("projectId = ? ");
		sql.append(" AND attributeId =?");
		sql.append(";");
	
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			
			this.setParameters(ps, new Object[]{projectId,attributeId});
			
			ps.executeUpdate();
		} finally{
			closeSession(null, ps, conn, session);
		}
	}

	@Override
	public Map<Integer, Integer> getRelationByProjectId(int projectId)
			throws SQLException 
	{
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT projectid,attributeId,column_seq,orderId FROM project_attribute_relation WHERE ");
		sql.append("projectId = ? ");
		sql.append("ORDER BY orderId;");
		
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		// A LinkedHashMap keeps the ORDER BY orderId sequence of the query, so callers iterate
		// columns in that order.
		Map<Integer, Integer> result = new LinkedHashMap<Integer, Integer>();
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			
			this.setParameters(ps, new Object[]{projectId});
			
			res = ps.executeQuery();
			while(res.next()){
				// Keyed by column_seq: if two rows share a column_seq, the later attributeId
				// replaces the earlier one while the key keeps its first position, e.g. rows (seq
				// 1, attr 7) then (seq 1, attr 9) leave {1=9}.
				result.put(res.getInt("column_seq"), res.getInt("attributeId"));
			}
			return result;
		} finally{
			closeSession(res, ps, conn, session);
		}
	}
	/**
	 * Binds each array element with setObject at its JDBC position, which is 1-based, so params[0]
	 * fills placeholder 1; a null or empty array binds nothing.
	 */
	private void setParameters(PreparedStatement ps,Object [] params) throws SQLException
    {
        if(params != null && params.length != 0)
        {
            for(int i = 0; i < params.length; i++)
            {
                ps.setObject(i + 1,params[i]);
            }

        }
    }

	/**
	 * Each row's values, its project id included, are read from the AttriButeProject element
	 * itself.
	 */
	@Override
	public void addRelations(List<AttriButeProject> attList,Integer projectId) throws SQLException 
	{

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO project_attribute_relation (");
		sql.append("projectid,attributeId,column_seq,orderId) VALUES(?,?,?,?)");
		sql.append(";");
		
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		AttriButeProject att = null;
		
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			
			int index = 1;
			for(int i =0 ; i <attList.size();i++){
				  // The index restarts at 1 for every element because each batched row fills the
				  // same four placeholders.
				  index = 1;
				  att  = attList.get(i);
				  ps.setObject(index++, att.getProjectId());
				  ps.setObject(index++, att.getAttributeId());
				  ps.setObject(index++, att.getColumIndex());
				  ps.setObject(index++,att.getOrderId());
				  ps.addBatch();
			}
			ps.executeBatch();
			// The batch runs before the commit through the session's transaction; with an empty
			// list no row is added before executeBatch.
			session.beginTransaction().commit();
		} finally{
			closeSession(null, ps, conn, session);
		}
		
	}

	/**
	 * Returns true when at least one row links id as attributeId to a projectId above zero; only
	 * whether a first row exists is checked.
	 */
	@Override
	public boolean existProject(Integer id, Integer projectId)
			throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT projectId FROM project_attribute_relation");
		sql.append(" WHERE attributeid = ? AND projectId>0;");
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		try{
			session = openSession();
		    conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			ps.setObject(1, id);
			res = ps.executeQuery();
			if(res.next())
				return true;
			else return false;
			
		}finally{
			closeSession(res, ps, conn, session);
		}
	}

}
