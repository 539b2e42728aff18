/*
 * Reads and writes activity rows, each tied to a workflow, along two paths: Hibernate sessions
 * from getSession() for single saves, deletes and loads and for the HQL lookups by referenced user
 * or activity, and plain JDBC on a caller-supplied Connection for batch inserts, updates and
 * workflow-wide reads. Apart from the batch delete, the JDBC statements qualify the table with the
 * prefix from setDatabase(projectId), so the same code serves per-project databases. Statements
 * and result sets are released in finally blocks, mostly through closeSession. Most failures are
 * printed and turned into false, null or an empty result; addActivity and clearIsPassed instead
 * let the error reach the caller.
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
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IActivityDAO;
import org.rennotra.hibernate.mapping.Activity;

public class ActivityDAO extends BaseDAO implements IActivityDAO {
	/**
	 * 添加一个Activity
	 */
	public void addActivity(Activity activity,Connection conn) {
		Session session = null;
		try {
			session = getSession();			
			// Saving and then flushing sends the insert now instead of at session end; a
			// HibernateException is printed and then rethrown, so the caller sees the failure.
			session.save(activity);
			session.flush();
		} catch (HibernateException he) {
			he.printStackTrace();
			throw he;
		}
	}
	
	/**
	 * 添加实体集合
	 */
	public boolean addActivitySet(Activity[] activities,int cache,Integer projectId,Connection conn){
		// Inserts all activities through one prepared statement. A null userref or userreftype is
		// bound as SQL NULL, but each element needs a non-null workflow because its workflowid is
		// read through getWorkflow().
		PreparedStatement pstmt = null;		
		try {
			String sql = "insert into "+setDatabase(projectId)+".activity(id," +
			"name,status,userref,userreftype,ispassed,workflowid) values" +
			"(?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			
			for (int i=0; i<activities.length; i++){
				pstmt.setInt(1, activities[i].getId());
				pstmt.setString(2, activities[i].getName());
				pstmt.setInt(3, activities[i].getStatus());
				if (activities[i].getUserref() == null) pstmt.setNull(4, java.sql.Types.INTEGER);
				else pstmt.setInt(4, activities[i].getUserref());
				if (activities[i].getUserreftype() == null) pstmt.setNull(5, java.sql.Types.BIT);
				else pstmt.setByte(5, activities[i].getUserreftype());
				pstmt.setByte(6, activities[i].getIspassed());
				pstmt.setInt(7, activities[i].getWorkflow().getWorkflowid());
				pstmt.addBatch();
				// Sends the batch whenever i is a positive multiple of cache: with cache 100 and
				// 250 rows, batches go at i=100 (101 rows) and i=200 (100 rows), and the last 49
				// go in the final executeBatch. cache must be non-zero, or the modulo throws an
				// uncaught ArithmeticException once i reaches 1.
				if(i>0&&i%cache==0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			return true;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return false;
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean deleteActivity(Serializable identifier,Connection conn) {
		Session session = null;
		try{
			session = getSession();
			Activity activitytodelete = new Activity();
			// Deletes through a new instance carrying only activityid.
			activitytodelete.setActivityid((Integer)identifier);
			session.delete(activitytodelete);
			session.flush();
			return true;
		}catch(HibernateException he){
			he.printStackTrace();
			return false;
		}
	}
	
	public boolean deleteActivitySet(Serializable[] identifiers,Connection conn) {
		PreparedStatement pstmt = null;
		try{
			// Every id goes into a single batch that is sent once, and an empty array just runs an
			// empty batch and returns true. Ids must be Integer, or the uncaught cast throws
			// ClassCastException. The table name has no setDatabase prefix, so it resolves in the
			// connection's current database.
			pstmt = conn.prepareStatement("delete from activity where activityid = ?");
			for (int i=0; i<identifiers.length; i++){
				pstmt.setInt(1, (Integer)identifiers[i]);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			return true;
		}catch(SQLException e){
			e.printStackTrace();
			return false;
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}
	
	public Activity getActivityByActivityId(Serializable identifier,Connection conn) {
		Session session = null;
		try {
			session = getSession();
			// session.get returns null when no row has this identifier, and the method also
			// returns null on a HibernateException.
			Activity activity =  (Activity) session.get(
					"org.rennotra.hibernate.mapping.Activity", identifier);
			return activity;
		} catch (HibernateException he) {
			he.printStackTrace();
			return null;
		}
	}
	/**
	 * 根据ID 和工作流ID查找Activity
	 */
	public Activity getActivityByIdAndWorkflowId(Integer id,Integer workflowId,Integer projectId,Connection conn) {
		Statement stmt = null;
		ResultSet rset = null;
		// The Activity is created before the query, so a missing row yields an empty Activity
		// rather than null; null is returned only on an SQL error.
		Activity activity = new Activity();
		try {
			stmt = conn.createStatement();
			String sql = "select * from "+setDatabase(projectId)+".activity where id = "+id+" and workflowid = "+ workflowId;
			rset = stmt.executeQuery(sql);
			if (rset.next()) {
				// Columns are read by position, which relies on the table order activityid, id,
				// name, status, userref, userreftype, ispassed, workflowid; a NULL userref comes
				// back as 0 from getInt.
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
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}finally{
			closeSession(rset, stmt, null, null);
		}
	}
	
	/**
	 * 根据引用的用户ID查找Activity
	 */
	@SuppressWarnings("unchecked")
	public List getActivityByRefUser(Integer[] refUserIds) {
		Session session = null;
		try {
			session = getSession();
			// An empty array returns before any query because the IN list below needs at least one
			// element; a null array throws NullPointerException.
			if(refUserIds.length==0){
				return Collections.EMPTY_LIST;
			}
			// Builds the IN list by joining the ids with commas, so {3, 7} gives "a.userref in
			// (3,7)". userreftype=0 restricts the match to rows whose userref holds a user id,
			// while the RefActivity lookups use 1.
			String hql = "from Activity a where a.userreftype=0 and a.userref in (" + refUserIds[0];
			for(int i=1;i<refUserIds.length;i++){
				hql += ","+refUserIds[i];
			}
			hql +=")";
			
			Query query = session.createQuery(hql);
			 
			List rtn = query.list();
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
			return Collections.EMPTY_LIST;
		}
	}
	/**
	 * 根据引用的用户ID查找已通过的Activity
	 */
	@SuppressWarnings("unchecked")
	public List getPassedActivityByRefUser(Integer[] refUserIds, Integer workflowId) {
		Session session = null;
		try {
			session = getSession();
			if(refUserIds.length==0){
				return Collections.EMPTY_LIST;
			}
			// The left join fetch loads each activity's workflow in the same query, and the
			// w.workflowid condition then keeps only activities of the given workflow; ispassed =
			// 1 picks the passed ones.
			String hql = "from Activity a left join fetch a.workflow w " +
					"where a.ispassed = 1 and a.userreftype=0 and a.userref in (" + refUserIds[0];
			for(int i=1;i<refUserIds.length;i++){
				hql += ","+refUserIds[i];
			}
			hql +=")";
			hql += " and w.workflowid = :workflowId";
			Query query = session.createQuery(hql);
			query.setInteger("workflowId", workflowId);
			List rtn = query.list();
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
			return Collections.EMPTY_LIST;
		}
	}
	
	/**
	 * 根据引用的活动ID查找已通过的Activity
	 */
	@SuppressWarnings("unchecked")
	public List getPassedActivityByRefActivity(Integer[] refActivityIds, Integer workflowId) {
		Session session = null;
		try {
			session = getSession();
			if(refActivityIds.length==0){
				return Collections.EMPTY_LIST;
			}
			// Same shape as getPassedActivityByRefUser, but with userreftype=1, so userref is
			// matched against activity ids.
			String hql = "from Activity a left join fetch a.workflow w " +
					"where a.ispassed = 1 and a.userreftype=1 and a.userref in (" + refActivityIds[0];
			for(int i=1;i<refActivityIds.length;i++){
				hql += ","+refActivityIds[i];
			}
			hql +=")";
			hql += " and w.workflowid = :workflowId";
			Query query = session.createQuery(hql);
			query.setInteger("workflowId", workflowId);
			List rtn = query.list();
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
			return Collections.EMPTY_LIST;
		}
	}
	
	public List getNotPassedActivityByRefUser(Integer[] refUserIds,
			Integer workflowId){
		Session session = null;
		try {
			session = getSession();
			if(refUserIds.length==0){
				return Collections.EMPTY_LIST;
			}
			// Not-passed counterpart of getPassedActivityByRefUser with ispassed = 0; the workflow
			// id is bound as a named parameter while the ids are written into the text.
			String hql = "from Activity a left join fetch a.workflow w " +
					"where a.ispassed = 0 and a.userreftype=0 and a.userref in (" + refUserIds[0];
			for(int i=1;i<refUserIds.length;i++){
				hql += ","+refUserIds[i];
			}
			hql +=")";
			hql += " and w.workflowid = :workflowId";
			Query query = session.createQuery(hql);
			query.setInteger("workflowId", workflowId);
			List rtn = query.list();
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
			return Collections.EMPTY_LIST;
		}
	}

	public List getNotPassedActivityByRefActivity(Integer[] refActivityIds,
			Integer workflowId,Integer projectId){
		Session session = null;
		try {
			session = getSession();
			if(refActivityIds.length==0){
				return Collections.EMPTY_LIST;
			}
			// Not-passed counterpart of getPassedActivityByRefActivity: ispassed = 0 and
			// userreftype=1.
			String hql = "from Activity a left join fetch a.workflow w " +
					"where a.ispassed = 0 and a.userreftype=1 and a.userref in (" + refActivityIds[0];
			for(int i=1;i<refActivityIds.length;i++){
				hql += ","+refActivityIds[i];
			}
			hql +=")";
			hql += " and w.workflowid = :workflowId";
			Query query = session.createQuery(hql);
			query.setInteger("workflowId", workflowId);
			List rtn = query.list();
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
			return Collections.EMPTY_LIST;
		}
	}
	
public boolean updateActivity(Activity activity,Integer projectId,Connection conn){
		
		PreparedStatement pstmt = null;
		
		try {		
			// Finds the row by its id and workflowid pair rather than activityid, and changes only
			// the reference and pass columns.
			String sql = "update "
						+setDatabase(projectId)
						+".activity set  userref=?, userreftype=?,ispassed=? where id=? and workflowid=?";
			pstmt = conn.prepareStatement(sql);
			
			// setObject turns a null userref into SQL NULL, whereas setByte unboxes userreftype,
			// so that field must be non-null.
			pstmt.setObject(1, activity.getUserref());
			pstmt.setByte(2, activity.getUserreftype());
			pstmt.setByte(3, activity.getIspassed());		
			pstmt.setInt(4, activity.getId());
			pstmt.setInt(5, activity.getWorkflowid());
			
			// The update count is ignored, so true is returned even when no row matched.
			pstmt.executeUpdate();
			
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			
			closeSession(null, pstmt, null, null);
			
		}
		return true;
	}

	/**
	 * Resets an activity to no reference and not passed. A SQL error is printed and rethrown as a
	 * RuntimeException.
	 */
	public void clearIsPassed(Integer activityId, Integer workflowId,
			Integer projectId, Connection conn) {
		
		PreparedStatement pstmt = null;
		try {
			// Selects the row by id and workflowid, as updateActivity does; unlike the other JDBC
			// methods, a failure propagates, so the caller can stop its own work.
			String sql = "update "+setDatabase(projectId)+".activity set " +
							"userref=null, userreftype=0, ispassed=0 ";
			sql +="where id=? and workflowid=?";
			pstmt = conn.prepareStatement(sql);
			
			pstmt.setInt(1, activityId);
			pstmt.setInt(2, workflowId);
			
			pstmt.executeUpdate();
			
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			
			closeSession(null, pstmt, null, null);
			
		}
	}

	public List getActivityByWorkflowId(Integer workflowId, Integer projectId,
			Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// The list is created before the query, so an error returns the rows read so far instead
		// of null.
		List<Activity> list = new ArrayList<Activity>();
		try {
			String sql = "select * from "+setDatabase(projectId)+".Activity " +
					"where workflowId = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				Activity activity = new Activity();
				// Columns are read by name here, so their order in the table does not matter; a
				// NULL userref becomes 0.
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
		} catch (HibernateException he) {
			he.printStackTrace();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			return list;
		}finally{
			closeSession(rset, pstmt, null, null);
		}
	}

	public Map<Integer, Activity> getActivityMapByWorkflowId(
			Integer workflowId, Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = "select * from "+setDatabase(projectId)+".Activity " +
			 		"where workflowId = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			rset = pstmt.executeQuery();
			Map<Integer, Activity> rtn = new HashMap<Integer, Activity>();
			while(rset.next()){
				Activity activity = new Activity();
				activity.setActivityid(rset.getInt("activityid"));
				activity.setId(rset.getInt("id"));
				activity.setName(rset.getString("name"));
				activity.setUserref(rset.getInt("userref"));
				activity.setUserreftype(rset.getByte("userreftype"));
				activity.setIspassed(rset.getByte("ispassed"));
				activity.setWorkflowid(rset.getInt("workflowid"));
				// The map is keyed by id, the activity's number within the workflow; when two rows
				// share an id, the later one replaces the earlier.
				rtn.put(activity.getId(), activity);
			}
			return rtn;
		} catch (SQLException he) {
			he.printStackTrace();
		}
		finally{
			closeSession(rset, pstmt, null, null);
		}
		// Reached only after an SQLException and returns an empty immutable map; any other
		// exception propagates.
		return Collections.emptyMap();
	}
}
