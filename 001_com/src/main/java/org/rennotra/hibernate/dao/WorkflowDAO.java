/*
 * Stores and reads workflow records in two styles. Methods given a caller's JDBC Connection build
 * SQL themselves and pass only their statement and result set to closeSession. The rest open a
 * Hibernate session through getSession and hand it back to closeSession in finally. Project-scoped
 * queries prefix table names with the schema string from setDatabase(projectId). Every method
 * catches its own SQL or Hibernate exceptions and prints them, then reports failure as false, null
 * or an empty collection instead of rethrowing.
 */
package org.rennotra.hibernate.dao;

import com.ixvavex.report.dao.impl.BaseDAO;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IWorkflowDAO;
import org.rennotra.hibernate.mapping.Status;
import org.rennotra.hibernate.mapping.Workflow;

public class WorkflowDAO extends BaseDAO implements IWorkflowDAO {

	
	/**
	 * Binds values by position to all three columns, so the table must have exactly three columns
	 * in the order set here; returns false on SQLException and true otherwise.
	 */
	@Override
	public boolean addWorkflow(Workflow workflow, Integer projectId, Connection conn) {
		
		PreparedStatement pstmt = null;
		try {
			String sql = new StringBuilder("insert into ").append(setDatabase(projectId)).append(".Workflow values (?,?,?)").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflow.getWorkflowid());
			pstmt.setString(2, workflow.getName());
			pstmt.setInt(3, workflow.getTempleteid());
			pstmt.execute();
		} catch (SQLException he) {
			
			he.printStackTrace();
			return false;
		}finally{	        
			closeSession(null, pstmt, null, null);
		}
		return true;
	}

	/**
	 * Inserts only workflowid and name, using the connection of its own session, and closes that
	 * statement and connection directly before closeSession. cache must be positive because i %
	 * cache runs on every pass. With cache = 100 the first batch runs after index 100 (101 rows)
	 * and later batches every 100 rows. The final executeBatch sends the remainder, and an empty
	 * array leaves one empty batch.
	 */
	public boolean addWorkflowSet(Workflow[] workflows,int cache,Integer projectId) {
		
		Session session = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		try{
			session = getSession();
			conn = session.connection();
			
			pstmt = conn.prepareStatement(new StringBuilder("insert into ").append(setDatabase(projectId)).append(".workflow(workflowid,name) values(?,?)").toString());
			for (int i = 0; i < workflows.length; i++) {
				pstmt.setInt(1, workflows[i].getWorkflowid());
				pstmt.setString(2, workflows[i].getName());
				pstmt.addBatch();
				// The i > 0 test skips a flush after the very first row, since 0 % cache is always
				// 0.
				if(i > 0 && i % cache == 0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			
		}catch(HibernateException he){
			he.printStackTrace();
			return false;
		}catch(SQLException sqle){
			sqle.printStackTrace();
			return false;
		}finally{
			try {
				if(pstmt!=null){
					pstmt.close();
				}
				if(conn!=null){
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(session);
		}
		return true;
	}
	
	
	/**
	 * Deletes through Hibernate using a new Workflow that carries only the id; identifier must be
	 * an Integer, and a failed cast is not among the caught exceptions.
	 */
	public boolean deleteWorkflow(Serializable identifier) {

		Session session = null;
		try{
			session = getSession();
			Workflow workflowtodelete = new Workflow();
			workflowtodelete.setWorkflowid((Integer)identifier);
			session.delete(workflowtodelete);
		}catch(HibernateException he){
			he.printStackTrace();
			return false;
		}
		finally{
	        closeSession(session);
		}
		return true;
	}
	
	
	/**
	 * Deletes every id in one batch against the unqualified workflow table, so it acts on the
	 * connection's current schema. It removes only workflow rows, not their activities, routes or
	 * statuses, and the ids must be Integers.
	 */
	public boolean deleteWorkflowSet(Serializable[] identifiers,Connection conn){
		
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("delete from workflow where workflowid = ?");
			for (int i = 0; i < identifiers.length; i++){
				pstmt.setInt(1, (Integer)identifiers[i]);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally{
			closeSession(null, pstmt, null, null);
		}
		return true;
	}
	

	/**
	 * 删除工作流子项
	 */
	@Override
	public boolean deleteWorkflowItems(Integer workflowId, Connection conn) {
		
		PreparedStatement pstmt = null;
		try {
			// Statements run in list order, child rows first. Each early delete finds its rows by
			// joining to activity, route or status on workflowid, so deleting those parent tables
			// sooner would leave the children unmatched. The workflow row itself goes last.
			ArrayList<String> sql_list = new ArrayList<String>();
			String sql = "delete at from acttransitionto at,activity a where at.activityid = a.activityid and a.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete rt from rttransitionto rt,route r where rt.routeid = r.routeid and r.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete at from attachment at,activity a where at.activityid = a.activityid and a.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete h from history h,activity a where h.activityid = a.activityid and a.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete ap from actpriviousactivity ap,activity a where ap.srcactivityid = a.activityid and a.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete ap from actpriviousactivity ap,activity a where ap.taractivityid = a.activityid and a.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete ns from nextstatus ns,activity a where ns.activityid = a.activityid and a.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete ns from nextstatus ns,status s where ns.nextstatusid = s.statusid and s.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete rta from rtpriviousactivity rta,activity a where rta.activityid = a.activityid and a.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete rta from rtpriviousactivity rta,route r where rta.routeid = r.routeid and r.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete a from activity a where a.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete r from route r where r.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete s from status s where s.workflowid = ?";
			sql_list.add(sql);

			sql = "delete a from appdata a where a.workflowid = ?";
			sql_list.add(sql);
			
			sql = "delete w from workflow w where w.workflowid = ?";
			sql_list.add(sql);
			
			// Each statement is prepared, run and closed in turn. Resetting pstmt to null means
			// that, after an exception, finally sees only the statement that failed.
			for(String sql_statement : sql_list){
				pstmt = conn.prepareStatement(sql_statement);
				pstmt.setInt(1, workflowId);
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = null;
			}
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally{
			closeSession(null, pstmt, null, null);
		}
		return true;
	}


	/**
	 * Returns null both when no row has this id and when Hibernate throws.
	 */
	public Workflow getWorkflowById(Serializable identifier) {
		
		Session session = null;
		try{
			session = getSession();
			return (Workflow)session.get(Workflow.class, identifier);
		}catch(HibernateException he){
			he.printStackTrace();
		}	finally{
			closeSession(session);
		}
		return null;
	}
	

	/**
	 * workflowId is concatenated into the query text. Returns null when no row matches, and on
	 * SQLException returns whatever workflow had been built so far.
	 */
	@Override
	public Workflow getWorkflowById(Integer workflowId,Integer projectId, Connection conn) {
	
		ResultSet rset = null;
		Statement pstmt = null;
		Workflow workflow = null;
		try {
			pstmt = conn.createStatement();
			String sql = new StringBuilder("select * from ").append(setDatabase(projectId)).append(".workflow where workflowid = ").append(workflowId).toString();
			rset = pstmt.executeQuery(sql);
			if(rset.next()){
				workflow = new Workflow();
				// Reads by column position, assuming the order workflowid, name, templeteid used
				// by addWorkflow.
				workflow.setWorkflowid(rset.getInt(1));
				workflow.setName(rset.getString(2));
				workflow.setTempleteid(rset.getInt(3));
			}
			return workflow;
		} catch (SQLException he) {
			
			he.printStackTrace();
			return workflow;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
	}


	public boolean updateWorkflow(Workflow workflow)  {
		
		Session session = null;
		try{
			session = getSession();
			session.update(workflow);
		}catch(HibernateException he){
			he.printStackTrace();
			return false;
		}		finally{
			closeSession(session);
		}
		return true;
	}
	
	
	/**
	 * Loads every Workflow through HQL; on failure returns an immutable empty list.
	 */
	public List getAllWorkflow() {
		
		Session session = null;
		try{
			session = getSession();
			Query query = session.createQuery("from Workflow w");
			return query.list();
		}catch(HibernateException he){
			he.printStackTrace();
		}		finally{
	        closeSession(session);				
		}
		return Collections.emptyList();
	}


	/**
	 * 获取工作流下各活动的所有Nextstatus
	 */
	@Override
	public Map<Integer, Set<Status>> getALLNextstatusMap(Integer workflowId,Integer projectId,Connection conn) {
		// Groups next statuses by activity, keyed by the activity's id column rather than its
		// activityid. Each Status carries only its id. For rows (7, 3), (7, 5), (9, 3) the result
		// is {7: {3, 5}, 9: {3}}. The where test on a.workflowid drops nextstatus rows that found
		// no activity in the left join.
		Statement stmt = null;
		ResultSet rset = null;
		try{
			stmt = conn.createStatement();
			
			Map<Integer,Set<Status>> rtn = new HashMap<Integer,Set<Status>>();//nextstatus存放一样活动下的状态
			StringBuffer sql = new StringBuffer();
			sql.append("select a.id activityid,s.id statusid from ").append(setDatabase(projectId)).append(".nextstatus n")
			   .append(" left join ").append(setDatabase(projectId)).append(".activity a on n.activityid = a.activityid ")
			   .append(" inner join ").append(setDatabase(projectId)).append(".status s on n.nextstatusid = s.statusid where a.workflowid = ").append(workflowId);
			rset = stmt.executeQuery(sql.toString());
			Integer id = null;//a.id 主键
			Status nextstatus  = null;
			while(rset.next()){
				id = rset.getInt("activityid");
				nextstatus = new Status();
				nextstatus.setId(rset.getInt("statusid"));
				if(rtn.containsKey(id)){
					Set<Status> nextstatusSet = rtn.get(id);
					nextstatusSet.add(nextstatus);
				}else{
					Set<Status> nextstatusSet = new HashSet<Status>(0);
					nextstatusSet.add(nextstatus);
					rtn.put(id, nextstatusSet);
				}			
			}
			return rtn;
		}catch(SQLException he){
			he.printStackTrace();
		}		finally{
	        closeSession(rset, stmt, null, null);				
		}
		// Reached only after an SQLException; the caller gets an immutable empty map.
		return Collections.emptyMap();
	}

}
