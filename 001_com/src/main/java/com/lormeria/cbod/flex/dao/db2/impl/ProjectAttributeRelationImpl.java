/*
 * Inserts, deletes, lists and checks links between a project and its attributes in the
 * project_attribute_relation table, using plain JDBC statements on the connection of an inherited
 * Hibernate session. Most methods first call the inherited setDatabase with the project id. Each
 * method then opens a session, prepares one statement and binds its values. In a finally block it
 * hands the result set, statement, connection and session to the inherited closeSession, so they
 * are released whether the statement succeeds or throws.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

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

public class ProjectAttributeRelationImpl extends UserInfoDAO 
    implements IProjectAttributeRelationDao {

	@Override
	public void addRelation(int projectId, int attributeId, int columnSeq,
			int orderid) throws SQLException {
		// The four placeholders are bound by position in the column order written here: projectid,
		// attributeId, column_seq, orderId.
		String sql = "INSERT INTO project_attribute_relation (projectid,attributeId,column_seq,orderId) VALUES(?,?,?,?)";
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			// The int arguments are boxed into Integer objects, and setParameters binds each one
			// with setObject at its position.
			setParameters(ps,new Object[]{projectId,attributeId,columnSeq,orderid});
			ps.executeUpdate();
		}finally{
			closeSession(null, ps, conn, session);
		}
	}

	@Override
	public void deleleteRelation(int projectId, int attributeId) throws SQLException {
		setDatabase(projectId);
		String sql = "DELETE FROM project_attribute_relation WHERE projectId = ?  AND attributeId =?";
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			setParameters(ps,new Object[]{projectId,attributeId});
			ps.executeUpdate();
		}finally{
			closeSession(null, ps, conn, session);
		}
	}

	@Override
	public Map<Integer, Integer> getRelationByProjectId(int projectId) throws SQLException {
		setDatabase(projectId);
		// ORDER BY orderId matters because the rows go into a LinkedHashMap, which keeps insertion
		// order for callers that iterate it.
		String sql = "SELECT projectid,attributeId,column_seq,orderId FROM project_attribute_relation WHERE projectId = ? ORDER BY orderId";
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		// The map goes from column_seq to attributeId and is empty when the project has no rows.
		// For example, rows (seq 2, attr 7, order 1) and (seq 1, attr 5, order 2) give {2=7, 1=5}.
		// A repeated column_seq overwrites the value but keeps the first position.
		Map<Integer, Integer> result = new LinkedHashMap<Integer, Integer>();
		try{
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			setParameters(ps,new Object[]{projectId});
			res = ps.executeQuery();
			while(res.next()){
				result.put(res.getInt("column_seq"), res.getInt("attributeId"));
			}
			return result;
		}finally{
			closeSession(res, ps, conn, session);
		}
	}
	
	/**
	 * JDBC parameter indices start at 1, so params[i] goes to placeholder i+1. A null or empty
	 * array leaves the statement unbound.
	 */
	private void setParameters(PreparedStatement ps, Object[] params) throws SQLException{
		if(params == null || params.length == 0) return;
		for(int i = 0;i < params.length; i++){
			ps.setObject(i+1, params[i]);
		}
	}

	@Override
	public void addRelations(List<AttriButeProject> attList, Integer projectId)
			throws SQLException {
        setDatabase(projectId);
		
		String sql="INSERT INTO " +
				 "project_attribute_relation (projectid,attributeId,column_seq,orderId)" +
				" VALUES(?,?,?,?)";
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		AttriButeProject att = null;
		try{
			session = openSession();
			conn = session.connection();
			ps=conn.prepareStatement(sql);
			int index = 1;
			for(int i=0;i<attList.size();i++){
				// The index is reset for every element, so each batched row binds placeholders 1
				// to 4 again.
				index = 1;
				att = attList.get(i);
				// The project id stored in the table comes from each element. The projectId
				// argument is only passed to setDatabase.
				ps.setObject(index++, att.getProjectId());
				ps.setObject(index++, att.getAttributeId());
				ps.setObject(index++, att.getColumIndex());
				ps.setObject(index++, att.getOrderId());
				ps.addBatch();
			}
			// All queued inserts run in one batch, and an empty list queues none. A Hibernate
			// transaction is then begun and committed at once on the session.
			ps.executeBatch();
			session.beginTransaction().commit();
		}finally{
			closeSession(null, ps, conn, session);
		}
	}

	@Override
	public boolean existProject(Integer id, Integer projectId) throws SQLException {
		setDatabase(projectId);
		// The filter is on attributeid only, in the testcenter schema. The result is therefore
		// true when any project links to the given attribute id.
		String sql="SELECT projectId FROM testcenter.project_attribute_relation " +
				"WHERE attributeid = ?";
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		try{
			session = openSession();
			conn = session.connection();
			ps=conn.prepareStatement(sql);
			ps.setInt(1, id);
			res = ps.executeQuery();
			if(res.next()){
				return true;
			}
		}finally{
			closeSession(res, ps, conn, session);
		}
		return false;
	}

}
