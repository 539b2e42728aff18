/*
 * Reads and writes activity rows in two ways. Single-entity save, delete and get calls and the HQL
 * lookups go through the Hibernate session from getSession(). Batch inserts, updates and workflow
 * lookups run as JDBC statements on the caller's Connection. Most JDBC methods put
 * setDatabase(projectId) before the table name, so the project selects the schema. Statements and
 * result sets are closed in finally blocks, and the connection itself is left open for the caller.
 * Most methods print exceptions and return false, null or an empty collection; addActivity and
 * clearIsPassed throw instead.
 */
package org.rennotra.hibernate.dao.db2;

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
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IActivityDAO;
import org.rennotra.hibernate.mapping.Activity;

public class ActivityDAO extends BaseDAO implements IActivityDAO{
	/**
	 * The flush sends the insert before the method returns. The conn argument is unused, and a
	 * HibernateException is printed and rethrown.
	 */
	public void addActivity(Activity activity, Connection conn){
		Session session = null;
		try{
			session = getSession();
			session.save(activity);
			session.flush();
		}
		catch(HibernateException he){
			he.printStackTrace();
			throw he;
		}
		
	}
	
	/**
	 * Inserts every activity through one prepared statement on conn, returns true, and returns
	 * false after printing an SQLException. activityid is not in the column list. cache must be
	 * positive: with 0, i%cache throws ArithmeticException at the second row, and that exception
	 * is not caught.
	 */
	@SuppressWarnings("null")
	public boolean addActivitySet(Activity[] activities, int cache, Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		try{
			StringBuilder sql = new StringBuilder("insert into ").append(this.setDatabase(projectId));
			sql.append(".activity").append("(id,").append("name,status,userref,userreftype,ispassed,workflowid) values")
			.append("(?,?,?,?,?,?,?)");
			
			pstmt = conn.prepareStatement(sql.toString());
			for(int i=0;i<activities.length;i++){
				pstmt.setInt(1, activities[i].getId());
				pstmt.setString(2,activities[i].getName());
				pstmt.setInt(3, activities[i].getStatus());
				// Null references are written as SQL NULL. ispassed and the workflow get no such
				// check, so each activity needs a workflow set.
				if(activities[i].getUserref()==null)
					pstmt.setNull(4, java.sql.Types.INTEGER);
				else
					pstmt.setInt(4, activities[i].getUserref());
				if(activities[i].getUserreftype()==null)
					pstmt.setNull(5, java.sql.Types.BIT);
				else
					pstmt.setByte(5,activities[i].getUserreftype());
				pstmt.setByte(6, activities[i].getIspassed());
				pstmt.setInt(7, activities[i].getWorkflow().getWorkflowid());
			pstmt.addBatch();
			// A batch is sent whenever i is a positive multiple of cache. With cache=100, the
			// first send holds rows 0 to 100 (101 rows) and each later send holds 100. The
			// executeBatch after the loop sends whatever rows remain since the last send.
			if(i>0&&i%cache==0)
			pstmt.executeBatch();
			}
			pstmt.executeBatch();
		}
		catch(SQLException sqle){
			sqle.printStackTrace();
			return false;
		}finally{
			try {
				if(pstmt!=null)
				pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Deletes by activityid through a new Activity that carries only the key. identifier must be
	 * an Integer, and the ClassCastException is not caught.
	 */
	public boolean deleteActivity(Serializable identifier, Connection conn) {
		Session session=null;
		try{
			session=getSession();
			Activity activitytodelete = new Activity();
			activitytodelete.setActivityid((Integer)identifier);
			session.delete(activitytodelete);
			session.flush();
			return true;
		}
		catch(HibernateException he){
			he.printStackTrace();
			return false;
		}
	}

	/**
	 * Deletes by activityid in a single batch with no chunking. The table name gets no setDatabase
	 * prefix, so the connection's current schema applies. Each identifier must be an Integer.
	 */
	@SuppressWarnings("unused")
	public boolean deleteActivitySet(Serializable[] identifiers, Connection conn) {
		PreparedStatement pstmt=null;
		try{
			pstmt = conn.prepareStatement("delete from activity where activityid = ?");
			for(int i=0;i<identifiers.length;i++){
				pstmt.setInt(1, (Integer)identifiers[i]);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		}
		catch(SQLException e){
			e.printStackTrace();
			return false;
		}finally{
			closeSession(null, pstmt, null, null);
		}
		return true;
	}

	/**
	 * Looks the entity up by its mapped entity name. Session.get gives null when no row has that
	 * key, and null is also returned after a printed HibernateException, so callers cannot tell
	 * the two cases apart.
	 */
	public Activity getActivityByActivityId(Serializable identifier, Connection conn) {
		Session session = null;
		try{
			session = getSession();
			Activity activity = (Activity) session.get(
					"org.rennotra.hibernate.mapping.Activity", identifier);
			return activity;
		}
		catch(HibernateException he){
			he.printStackTrace();
			return null;
		}
	}

	/**
	 * return the found activity; an empty activity if no row matches, null on SQL error
	 */
	public Activity getActivityByIdAndWorkflowId(Integer id, Integer workflowId,
			Integer projectId,Connection conn) {
		Statement stmt = null;
		ResultSet rset = null;
		Activity activity = new Activity();
		try{
			stmt = conn.createStatement();
			// The ids are concatenated into the SQL text instead of being bound. A null id gives
			// "id = null", which matches no row.
			StringBuilder sql = new StringBuilder("select * from ").append(setDatabase(projectId));
			sql.append(".activity").append(" where id = ").append(id)
			.append(" and workflowid = ").append(workflowId);
			rset=stmt.executeQuery(sql.toString());
			// Only the first matching row is read, by position, so the columns must stay in the
			// order activityid, id, name, status, userref, userreftype, ispassed, workflowid. SQL
			// NULLs in the numeric columns come back as 0.
			if(rset.next()){
				activity.setActivityid(rset.getInt(1));
				activity.setId(rset.getInt(2));
				activity.setName(rset.getString(3));
				activity.setStatus(rset.getInt(4));
				activity.setUserref(rset.getInt(5));
				activity.setUserreftype(rset.getByte(6));
				activity.setIspassed(rset.getByte(7));
				activity.setWorkflowid(rset.getInt(8));
			}
			return activity;
		}
		catch(SQLException e){
			e.printStackTrace();
			return null;
		}
		finally{
			closeSession(rset, stmt, null, null);
		}
	}

	/**
	 * Finds activities whose userreftype is 0 and whose userref is one of refUserIds. The ids are
	 * spliced into the HQL, so {3, 7} gives "a.userref in (3,7)".
	 */
	public List getActivityByRefUser(Integer[] refUserIds) {
		Session session=null;
		try{
			session=getSession();
			// The early return is needed because an empty array would produce "in ()", which the
			// query cannot parse.
			if(refUserIds.length==0){
				return Collections.<Activity>emptyList();
			}
			String hql="";
			hql = "from Activity a where a.userreftype=0 and a.userref in (" 
					+ refUserIds[0];
			for(int i=1;i<refUserIds.length;i++){
				hql = hql + "," + refUserIds[i];
			}
			hql= hql + ")";
			Query query=session.createQuery(hql);
			return query.list();
		}
		catch(HibernateException he){
			he.printStackTrace();
			return Collections.<Activity>emptyList();
		}
	}
	
	/**
	 * Works like getActivityByRefUser but keeps only rows with ispassed 1 in one workflow. The
	 * workflow is fetched along with each activity. The condition on w.workflowid drops activities
	 * that have no workflow, even though the join is a left join.
	 */
	public List getPassedActivityByRefUser(Integer[] refUserIds,Integer workflowId) {
		Session session=null;
		try{
			session=getSession();
			if(refUserIds.length==0){
				return Collections.<Activity>emptyList();
			}
			String hql="";
			hql = "from Activity a left join fetch a.workflow w where a.ispassed = 1 and a.userreftype=0 and a.userref in (" 
					+ refUserIds[0];
			for(int i=1;i<refUserIds.length;i++){
				hql = hql + "," + refUserIds[i];
			}
			hql = hql + ")";
			hql = hql + " and w.workflowid = :workflowId";
			Query query=session.createQuery(hql);
			query.setInteger("workflowId", workflowId);
			return query.list();
		}
		catch(HibernateException he){
			he.printStackTrace();
			return Collections.<Activity>emptyList();
		}
	}

	/**
	 * Same query with userreftype 1, so userref is matched against refActivityIds.
	 */
	public List getPassedActivityByRefActivity(Integer[] refActivityIds,
			Integer workflowId) {
		Session session=null;
		try{
			session=getSession();
			if(refActivityIds.length==0){
				return Collections.<Activity>emptyList();
			}
			String hql="";
			hql = "from Activity a left join fetch a.workflow w where a.ispassed = 1 and a.userreftype=1 and a.userref in (" 
					+ refActivityIds[0];
			for(int i=1;i<refActivityIds.length;i++){
				hql = hql + "," + refActivityIds[i];
			}
			hql = hql + ")";
			hql = hql + " and w.workflowid = :workflowId";
			Query query=session.createQuery(hql);
			query.setInteger("workflowId", workflowId);
			return query.list();
		}
		catch(HibernateException he){
			he.printStackTrace();
			return Collections.<Activity>emptyList();
		}
	}

	/**
	 * Counterpart of getPassedActivityByRefUser that selects ispassed 0.
	 */
	public List getNotPassedActivityByRefUser(Integer[] refUserIds,
			Integer workflowId) {
		Session session=null;
		try{
			session=getSession();
			if(refUserIds.length==0){
				return Collections.<Activity>emptyList();
			}
			String hql="";
			hql = "from Activity a left join fetch a.workflow w where a.ispassed = 0 and a.userreftype=0 and a.userref in (" 
					+ refUserIds[0];
			for(int i=1;i<refUserIds.length;i++){
				hql = hql + "," + refUserIds[i];
			}
			hql = hql + ")";
			hql = hql + " and w.workflowid = :workflowId";
			Query query=session.createQuery(hql);
			query.setInteger("workflowId", workflowId);
			return query.list();
		}
		catch(HibernateException he){
			he.printStackTrace();
			return Collections.<Activity>emptyList();
		}
	}

	/**
	 * Counterpart of getPassedActivityByRefActivity that selects ispassed 0. projectId is not
	 * used.
	 */
	public List getNotPassedActivityByRefActivity(Integer[] refActivityIds,
			Integer workflowId, Integer projectId) {
		Session session=null;
		try{
			session=getSession();
			if(refActivityIds.length==0){
				return Collections.<Activity>emptyList();
			}
			String hql="";
			hql = "from Activity a left join fetch a.workflow w where a.ispassed = 0 and a.userreftype=1 and a.userref in (" 
					+ refActivityIds[0];
			for(int i=1;i<refActivityIds.length;i++){
				hql = hql + "," + refActivityIds[i];
			}
			hql = hql + ")";
			hql = hql + " and w.workflowid = :workflowId";
			Query query=session.createQuery(hql);
			query.setInteger("workflowId", workflowId);
			return query.list();
		}
		catch(HibernateException he){
			he.printStackTrace();
			return Collections.<Activity>emptyList();
		}
	}

	/**
	 * Rewrites only userref, userreftype and ispassed in the row matched by id and workflowid, not
	 * by activityid. Name and status keep their stored values.
	 */
	public boolean updateActivity(Activity activity,Integer projectId,Connection conn){
		PreparedStatement pstmt = null;
		try{
			StringBuilder sql = new StringBuilder("update ").append(this.setDatabase(projectId));
			sql.append(".activity").append(" set  userref=?, userreftype=?,ispassed=? where id=? and workflowid=?");
			pstmt = conn.prepareStatement(sql.toString());
			// Unlike addActivitySet, there is no null handling here. A null userref or userreftype
			// throws NullPointerException on unboxing, and the SQLException catch does not handle
			// it.
			pstmt.setInt(1, activity.getUserref());
			pstmt.setByte(2, activity.getUserreftype());
			pstmt.setByte(3, activity.getIspassed());
			pstmt.setInt(4, activity.getId());
			pstmt.setInt(5, activity.getWorkflowid());
			// The updated-row count is not checked, so true is returned even when no row matched.
			pstmt.executeUpdate();
		}
		catch(SQLException e){
			e.printStackTrace();
			return false;
		}finally{
			closeSession(null, pstmt, null, null);
		}
		return true;
	}

	/**
	 * Resets the row to no reference (userref 0, type 0) and not passed. An SQLException is printed
	 * and rethrown as a RuntimeException.
	 */
	public void clearIsPassed(Integer activityId, Integer workflowId, Integer projectId,Connection conn) {
		final Connection conn1 = conn;
		PreparedStatement pstmt = null;
		
		try{
			StringBuilder sql = new StringBuilder("update ").append(this.setDatabase(projectId));
			sql.append(".activity").append(" set userref=0, userreftype='0', ispassed='0' ");
			sql.append("where id=? and workflowid=?");
			pstmt = conn1.prepareStatement(sql.toString());
			pstmt.setInt(1, activityId);
			pstmt.setInt(2, workflowId);
			pstmt.executeUpdate();
		}
		catch(SQLException e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}
	
	/**
	 * Builds one Activity per row of the workflow and reads the columns by name. Status is never
	 * set here. After an SQLException, the rows read so far are returned, so a partial list looks
	 * the same as a complete one.
	 */
	public List getActivityByWorkflowId(Integer workflowId,Integer projectId, Connection conn){
		PreparedStatement pstmt = null;
		ResultSet rset=null;
		List<Activity> list = new ArrayList<Activity>();
		try{
			StringBuilder sql = new StringBuilder("select * from ").append(this.setDatabase(projectId));
			sql.append(".Activity").append(" where workflowId = ?");
			pstmt=conn.prepareStatement(sql.toString());
			pstmt.setInt(1, workflowId);
			rset=pstmt.executeQuery();
			while(rset.next()){
				Activity activity = new Activity();
				activity.setActivityid(rset.getInt("activityid"));
				activity.setId(rset.getInt("id"));
				activity.setName(rset.getString("name"));
				activity.setUserref(rset.getInt("userref"));
				activity.setUserreftype(rset.getByte("userreftype"));
				activity.setIspassed(rset.getByte("ispassed"));
				activity.setWorkflowid(rset.getInt("workflowid"));
				list.add(activity);
			}
			return list;
		}
		catch(HibernateException he){
			he.printStackTrace();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			return list;
		}
		finally{
			this.closeSession(rset, pstmt, null, null);
		}
	}
	
	/**
	 * Uses the same row mapping as getActivityByWorkflowId but keys the result by id. If two rows
	 * share an id, the later row replaces the earlier one.
	 */
	public Map<Integer,Activity> getActivityMapByWorkflowId(Integer workflowId,Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rset=null;
		
		try{
			StringBuilder sql = new StringBuilder("select * from ").append(this.setDatabase(projectId));
			sql.append(".Activity").append(" where workflowId = ?");
			pstmt=conn.prepareStatement(sql.toString());
			pstmt.setInt(1, workflowId);
			rset=pstmt.executeQuery();
			Map<Integer,Activity> rtn =new HashMap<Integer,Activity>();
			while(rset.next()){
				Activity activity = new Activity();
				activity.setActivityid(rset.getInt("activityid"));
				activity.setId(rset.getInt("id"));
				activity.setName(rset.getString("name"));
				activity.setUserref(rset.getInt("userref"));
				activity.setUserreftype(rset.getByte("userreftype"));
				activity.setIspassed(rset.getByte("ispassed"));
				activity.setWorkflowid(rset.getInt("workflowid"));
				rtn.put(activity.getId(),activity);
			}
			return rtn;
		}
		catch(SQLException he){
			he.printStackTrace();
		}
		finally{
			this.closeSession(rset, pstmt, null, null);
		}
		
		// Reached only after an SQLException and returns an immutable empty map. A successful
		// query with no rows returns an empty HashMap instead.
		return Collections.emptyMap();
	}
}
