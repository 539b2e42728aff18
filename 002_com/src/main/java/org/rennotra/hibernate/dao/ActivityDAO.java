/*
 * Reads and writes activity rows. Each row belongs to a workflow and can carry a userref whose
 * kind is flagged by userreftype. Single-entity save, delete and lookup by activityid, and the HQL
 * queries over a list of references, go through a Hibernate Session from the inherited
 * openSession. The batch insert, batch delete, update, reset and workflow-scoped reads run JDBC on
 * the Connection the caller passes in. Most of those JDBC methods qualify the table with
 * setDatabase(projectId), so the schema a query targets depends on the project id. Caught failures
 * are logged and turned into false, null or an empty collection, except in addActivity and
 * clearIsPassed, which rethrow.
 */
package org.rennotra.hibernate.dao;

import com.ixvavex.report.dao.impl.BaseDAO;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IActivityDAO;
import org.rennotra.hibernate.mapping.Activity;

public class ActivityDAO extends BaseDAO implements IActivityDAO {

	private static Log log = LogFactory.getLog(ActivityDAO.class);

	/**
	 * Saves through the session and flushes at once so the insert is issued before the method
	 * returns; a HibernateException is logged and then rethrown to the caller.
	 */
	public void addActivity(Activity activity, Connection conn) {
		Session session = null;
		try {
			session = openSession();
			session.save(activity);
			session.flush();
		} catch (HibernateException he) {
			log.error(he.getMessage());
			he.printStackTrace();
			throw he;
		}
	}

	/**
	 * Batch-inserts activities, sending the batch whenever the index is a positive multiple of
	 * cache and once more after the loop for the rest. With cache 100 and 250 activities, batches
	 * go out at i=100 (rows 0..100, 101 rows) and at i=200 (100 rows), and the final executeBatch
	 * sends the last 49. Returns true only when every batch ran; an SQLException is logged and
	 * yields false.
	 */
	public boolean addActivitySet(Activity[] activities, int cache, Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		try {
			String sql = "insert into " + setDatabase(projectId) + ".activity(id,name,status,userref,userreftype,ispassed,workflowid) values(?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < activities.length; i++) {
				pstmt.setInt(1, activities[i].getId());
				pstmt.setString(2, activities[i].getName());
				pstmt.setInt(3, activities[i].getStatus());

				// A null userref or userreftype is bound as SQL NULL explicitly, because unboxing
				// the null wrapper into setInt or setByte would fail.
				if (activities[i].getUserref() == null)
					pstmt.setNull(4, Types.INTEGER);
				else
					pstmt.setInt(4, activities[i].getUserref());

				if (activities[i].getUserreftype() == null)
					pstmt.setNull(5, Types.BIT);
				else
					pstmt.setByte(5, activities[i].getUserreftype());

				pstmt.setByte(6, activities[i].getIspassed());
				// The workflow id is read from the associated Workflow object, so each activity
				// must have its workflow set before this call.
				pstmt.setInt(7, activities[i].getWorkflow().getWorkflowid());
				pstmt.addBatch();
				if (i > 0 && i % cache == 0) {
					pstmt.executeBatch();
				}
			}

			pstmt.executeBatch();
			return true;
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
			sqle.printStackTrace();
		} finally {
			// Only the statement is closed here, whether or not the inserts succeeded; the
			// connection is left open for the caller.
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Deletes by identity: a fresh Activity carrying only the activityid is handed to
	 * session.delete rather than loading the row first. The identifier must be an Integer; only
	 * HibernateException is caught, so a ClassCastException propagates.
	 */
	public boolean deleteActivity(Serializable identifier, Connection conn) {
		Session session = null;
		try {
			session = openSession();
			Activity activitytodelete = new Activity();
			activitytodelete.setActivityid((Integer) identifier);
			session.delete(activitytodelete);
			session.flush();
			return true;
		} catch (HibernateException he) {
			log.error(he.getMessage());
			he.printStackTrace();
		}
		return false;
	}

	/**
	 * Deletes every given activityid in one JDBC batch. Unlike the project-scoped methods, no
	 * setDatabase prefix is applied to the table name. Each identifier must be an Integer, and
	 * false is returned after a logged SQLException.
	 */
	public boolean deleteActivitySet(Serializable[] identifiers, Connection conn) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("delete from activity where activityid = ?");
			for (int i = 0; i < identifiers.length; i++) {
				pstmt.setInt(1, (Integer) identifiers[i]);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			return true;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(null, pstmt, null, null);
		}
		return false;
	}

	/**
	 * Looks the entity up by its mapped entity name. Session.get yields null when no row has that
	 * identifier, and null is also returned after a logged HibernateException.
	 */
	public Activity getActivityByActivityId(Serializable identifier, Connection conn) {
		Session session = null;
		try {
			session = openSession();
			return (Activity) session.get("org.rennotra.hibernate.mapping.Activity", identifier);
		} catch (HibernateException he) {
			log.error(he.getMessage());
			he.printStackTrace();
		}
		return null;
	}

	/**
	 * Fetches one activity by its id within a workflow. When no row matches, the freshly created,
	 * unpopulated Activity is still returned; null comes back only after an SQLException.
	 */
	public Activity getActivityByIdAndWorkflowId(Integer id, Integer workflowId, Integer projectId, Connection conn) {

		Statement stmt = null;
		ResultSet rset = null;
		Activity activity = new Activity();
		try {
			stmt = conn.createStatement();
			String sql = new StringBuilder("select * from ").append(setDatabase(projectId)).append(".activity where id = ").append(id)
					.append(" and workflowid = ").append(workflowId).toString();
			rset = stmt.executeQuery(sql);
			// Columns are read by position, so this relies on the table order activityid, id,
			// name, status, userref, userreftype, ispassed, workflowid. getInt and getByte give 0
			// for SQL NULL, so a missing userref comes back as 0, not null.
			if (rset.next()) {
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
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, null, null);
		}
		return null;
	}

	/**
	 * Returns activities with userreftype 0 whose userref is one of the given ids; for ids {3, 7,
	 * 9} the query ends in "a.userref in (3,7,9)".
	 */
	public List getActivityByRefUser(Integer[] refUserIds) {
		Session session = null;
		try {
			session = openSession();
			// The early return for an empty array avoids building "in ()", which is not valid
			// query syntax.
			if (refUserIds.length == 0)
				return Collections.emptyList();
			String hql = new StringBuilder("from Activity a where a.userreftype=0 and a.userref in (")
					.append(refUserIds[0]).toString();
			for (int i = 1; i < refUserIds.length; i++) {
				hql = new StringBuilder(hql).append(",").append(refUserIds[i]).toString();
			}
			hql = new StringBuilder(hql).append(")").toString();
			Query query = session.createQuery(hql);
			return query.list();
		} catch (HibernateException he) {
			log.error(he.getMessage());
			he.printStackTrace();
			return Collections.emptyList();
		}
	}

	/**
	 * Uses the same IN-list construction as getActivityByRefUser, limited to passed rows (ispassed
	 * 1) in one workflow, with the workflow fetched in the same query. Because the where clause
	 * also tests w.workflowid, activities without a workflow are excluded despite the left join.
	 */
	public List getPassedActivityByRefUser(Integer[] refUserIds, Integer workflowId) {
		Session session = null;
		try {
			session = openSession();
			if (refUserIds.length == 0)
				return Collections.emptyList();
			String hql = new StringBuilder(
					"from Activity a left join fetch a.workflow w where a.ispassed = 1 and a.userreftype=0 and a.userref in (")
							.append(refUserIds[0]).toString();
			for (int i = 1; i < refUserIds.length; i++) {
				hql = new StringBuilder(hql).append(",").append(refUserIds[i]).toString();
			}
			hql = new StringBuilder(hql).append(")").toString();
			hql = new StringBuilder(hql).append(" and w.workflowid = :workflowId").toString();
			Query query = session.createQuery(hql);
			query.setInteger("workflowId", workflowId);
			return query.list();
		} catch (HibernateException he) {
			log.error(he.getMessage());
			he.printStackTrace();
			return Collections.emptyList();
		}
	}

	/**
	 * Selects userreftype 1 rows instead of 0; otherwise it matches getPassedActivityByRefUser.
	 */
	public List getPassedActivityByRefActivity(Integer[] refActivityIds, Integer workflowId) {
		Session session = null;
		try {
			session = openSession();
			if (refActivityIds.length == 0)
				return Collections.emptyList();
			String hql = new StringBuilder(
					"from Activity a left join fetch a.workflow w where a.ispassed = 1 and a.userreftype=1 and a.userref in (")
							.append(refActivityIds[0]).toString();
			for (int i = 1; i < refActivityIds.length; i++) {
				hql = new StringBuilder(hql).append(",").append(refActivityIds[i]).toString();
			}
			hql = new StringBuilder(hql).append(")").toString();
			hql = new StringBuilder(hql).append(" and w.workflowid = :workflowId").toString();
			Query query = session.createQuery(hql);
			query.setInteger("workflowId", workflowId);
			return query.list();
		} catch (HibernateException he) {
			log.error(he.getMessage());
			he.printStackTrace();
			return Collections.emptyList();
		}
	}

	/**
	 * Like getPassedActivityByRefUser, but keeps rows with ispassed 0.
	 */
	public List getNotPassedActivityByRefUser(Integer[] refUserIds, Integer workflowId) {
		Session session = null;
		try {
			session = openSession();
			if (refUserIds.length == 0)
				return Collections.emptyList();
			String hql = new StringBuilder(
					"from Activity a left join fetch a.workflow w where a.ispassed = 0 and a.userreftype=0 and a.userref in (")
							.append(refUserIds[0]).toString();
			for (int i = 1; i < refUserIds.length; i++) {
				hql = new StringBuilder(hql).append(",").append(refUserIds[i]).toString();
			}
			hql = new StringBuilder(hql).append(")").toString();
			hql = new StringBuilder(hql).append(" and w.workflowid = :workflowId").toString();
			Query query = session.createQuery(hql);
			query.setInteger("workflowId", workflowId);
			return query.list();
		} catch (HibernateException he) {
			log.error(he.getMessage());
			he.printStackTrace();
			return Collections.emptyList();
		}
	}

	/**
	 * The not-passed counterpart of getPassedActivityByRefActivity: userreftype 1, ispassed 0, one
	 * workflow.
	 */
	public List getNotPassedActivityByRefActivity(Integer[] refActivityIds, Integer workflowId, Integer projectId) {
		Session session = null;
		try {
			session = openSession();
			if (refActivityIds.length == 0)
				return Collections.emptyList();
			String hql = new StringBuilder(
					"from Activity a left join fetch a.workflow w where a.ispassed = 0 and a.userreftype=1 and a.userref in (")
							.append(refActivityIds[0]).toString();
			for (int i = 1; i < refActivityIds.length; i++) {
				hql = new StringBuilder(hql).append(",").append(refActivityIds[i]).toString();
			}
			hql = new StringBuilder(hql).append(")").toString();
			hql = new StringBuilder(hql).append(" and w.workflowid = :workflowId").toString();
			Query query = session.createQuery(hql);
			query.setInteger("workflowId", workflowId);
			return query.list();
		} catch (HibernateException he) {
			log.error(he.getMessage());
			he.printStackTrace();
			return Collections.emptyList();
		}
	}

	/**
	 * Updates the reference and passed flag of the row matched by id and workflowid, not by
	 * activityid. Returns true whenever the statement runs, even if no row matched, and false
	 * after a logged SQLException.
	 */
	public boolean updateActivity(Activity activity, Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		try {
			String sql = "update " + setDatabase(projectId) + ".activity set  userref=?, userreftype=?,ispassed=? where id=? and workflowid=?";
			pstmt = conn.prepareStatement(sql);
			// setObject lets a null userref become SQL NULL, while userreftype and ispassed are
			// unboxed by setByte and so must be non-null.
			pstmt.setObject(1, activity.getUserref());
			pstmt.setByte(2, activity.getUserreftype());
			pstmt.setByte(3, activity.getIspassed());
			pstmt.setInt(4, activity.getId());
			pstmt.setInt(5, activity.getWorkflowid());
			pstmt.executeUpdate();
			return true;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(null, pstmt, null, null);
		}
		return false;
	}

	/**
	 * Resets the assignment of one activity to no user and not passed. A failure is logged and
	 * rethrown as a RuntimeException.
	 */
	public void clearIsPassed(Integer activityId, Integer workflowId, Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		try {
			String sql = "update " + setDatabase(projectId) + ".activity set userref=null, userreftype=0, ispassed=0 ";
			sql = new StringBuilder(sql).append("where id=? and workflowid=?").toString();
			pstmt = conn.prepareStatement(sql);
			// activityId is bound to the id column, not to activityid.
			pstmt.setInt(1, activityId);
			pstmt.setInt(2, workflowId);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * Loads every activity of one workflow by column name, so column order does not matter here.
	 * status is not read and stays at the Activity default, and a NULL userref reads as 0.
	 */
	public List getActivityByWorkflowId(Integer workflowId, Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<Activity> list = new ArrayList<Activity>();
		try {
			String sql = "select * from " + setDatabase(projectId) + ".activity where workflowId = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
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
			// After a caught exception the method falls through to return the same list, so a
			// failure part-way through the rows yields the activities read so far.
			return list;
		} catch (HibernateException he) {
			log.error(he.getMessage());
			he.printStackTrace();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return list;
	}

	/**
	 * Runs the same query as getActivityByWorkflowId but keys the result by id. If two rows share
	 * an id, the row read later replaces the earlier one in the map.
	 */
	public Map<Integer, Activity> getActivityMapByWorkflowId(Integer workflowId, Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = "select * from " + setDatabase(projectId) + ".activity where workflowId = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflowId);
			rset = pstmt.executeQuery();
			Map<Integer, Activity> rtn = new HashMap<Integer, Activity>();
			while (rset.next()) {
				Activity activity = new Activity();
				activity.setActivityid(rset.getInt("activityid"));
				activity.setId(rset.getInt("id"));
				activity.setName(rset.getString("name"));
				activity.setUserref(rset.getInt("userref"));
				activity.setUserreftype(rset.getByte("userreftype"));
				activity.setIspassed(rset.getByte("ispassed"));
				activity.setWorkflowid(rset.getInt("workflowid"));
				rtn.put(activity.getId(), activity);
			}
			return rtn;
		} catch (SQLException he) {
			log.error(he.getMessage());
			he.printStackTrace();
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		// Collections.emptyMap is immutable, so callers must not add to the map returned after a
		// failure.
		return Collections.emptyMap();
	}
}
