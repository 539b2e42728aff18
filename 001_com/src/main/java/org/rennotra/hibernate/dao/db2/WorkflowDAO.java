/*
 * Reads and writes workflow rows and the tables that hang off them, through two routes. One is
 * plain JDBC on a Connection the caller passes in, with table names prefixed by the per-project
 * qualifier from setDatabase. The other is Hibernate sessions opened with getSession and closed in
 * a finally block. Methods that take a Connection release only their own statements and leave the
 * connection open for the caller; addWorkflowSet takes its connection from a session and closes it
 * itself. Caught SQL and Hibernate failures are printed and turned into false, null or an empty
 * collection, so callers must check return values.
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

/**
 * Holds no state of its own; each call gets its statements or session and releases them before
 * returning.
 */
public class WorkflowDAO extends BaseDAO implements IWorkflowDAO {

	public WorkflowDAO() {

	}

	// 工作流添加
	@Override
	public boolean addWorkflow(Workflow workflow, Integer projectId,
			Connection conn) {
		PreparedStatement pstmt = null;
		try {
			// The insert lists no column names, so the three values must match the table's column
			// order: id, name, then templeteid.
			String sql = new StringBuilder("insert into ")
					.append(this.setDatabase(projectId))
					.append(".Workflow values (?,?,?)").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflow.getWorkflowid());
			pstmt.setString(2, workflow.getName());
			pstmt.setInt(3, workflow.getTempleteid());
			pstmt.execute();
		} catch (SQLException he) {
			he.printStackTrace();
			return false;
		} finally {
			// Only the statement is handed back for release; the caller's connection stays open so
			// it can be reused across calls.
			this.closeSession(null, pstmt, null, null);
		}
		return true;
	}

	/**
	 * Inserts only workflowid and name, so templeteid is left to the table default. cache must be
	 * positive: a zero cache throws ArithmeticException on the second element, and that exception
	 * is not caught here.
	 */
	public boolean addWorkflowSet(Workflow[] workflows, int cache,
			Integer projectId) {
		Session session = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		try {
			session = this.getSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(new StringBuilder("insert into ")
					.append(this.setDatabase(projectId))
					.append(".workflow(workflowid,name) values(?,?)")
					.toString());
			for (int i = 0; i < workflows.length; i++) {
				pstmt.setInt(1, workflows[i].getWorkflowid());
				pstmt.setString(2, workflows[i].getName());
				pstmt.addBatch();
				// Flushes every cache rows. With cache 3 and 7 workflows, batches run after
				// indexes 3 and 6 (4 rows, then 3), and the trailing executeBatch sends whatever
				// is left, here nothing.
				if (i > 0 && i % cache == 0)
					pstmt.executeBatch();
			}
			pstmt.executeBatch();
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return false;
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
				if (conn != null) {
					// This connection came from the session rather than from a caller, so it is
					// closed here before the session itself.
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			this.closeSession(session);
		}
		return true;
	}

	public boolean deleteWorkflow(Serializable identifier) {
		Session session = null;
		try {
			session = this.getSession();
			Workflow workflowtodelete = new Workflow();
			// Hibernate deletes by identifier, so a transient object with only the id set is
			// enough. An identifier that is not an Integer throws ClassCastException, which is not
			// caught.
			workflowtodelete.setWorkflowid((Integer) identifier);
			session.delete(workflowtodelete);
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		} finally {
			this.closeSession(session);
		}
		return true;
	}

	public boolean deleteWorkflowSet(Serializable[] identifiers,
			Connection conn) {
		PreparedStatement pstmt = null;
		try {
			// Unlike the other JDBC methods, this statement uses the bare table name without the
			// setDatabase prefix.
			pstmt = conn
					.prepareStatement("delete from workflow where workflowid = ?");
			for (int i = 0; i < identifiers.length; i++) {
				pstmt.setInt(1, (Integer) identifiers[i]);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			this.closeSession(null, pstmt, null, null);
		}
		return true;
	}

	// 根据workflowid删除各func 表
	@Override
	public boolean deleteWorkflowItems(Integer workflowId, Connection conn) {
		PreparedStatement pstmt = null;
		try {
			List<String> sql_list = new ArrayList<String>();// sql 语句的集合
			// Child rows are found by joining through activity, route or status on workflowid, so
			// they must be deleted before those parent rows. Reversing the order would leave the
			// child rows unreachable by these joins.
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
			// Parents go last, and workflow itself goes at the very end, once everything that
			// references it has been removed.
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

			for (String sql_statement : sql_list) {
				// release the previous statement before preparing the next one
				if (pstmt != null) {
					pstmt.close();
				}
				pstmt = conn.prepareStatement(sql_statement);
				pstmt.setInt(1, workflowId);
				// Each statement runs on its own. If a later one fails, the method returns false,
				// and rows deleted by earlier statements are not undone here.
				pstmt.executeUpdate();
			}
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			this.closeSession(null, pstmt, null, null);
		}
		return true;
	}

	public Workflow getWorkflowById(Serializable identifier) {
		Session session = null;
		try {
			session = this.getSession();
			// session.get returns null when no row has this id. The session is closed in finally
			// after the value is read, so the returned object is detached.
			Workflow workflow = (Workflow) session.get(Workflow.class,
					identifier);
			return workflow;
		} catch (HibernateException he) {
			he.printStackTrace();
			return null;
		} finally {
			this.closeSession(session);
		}
	}

	// 根据工作流ID查询工作流信息
	@Override
	public Workflow getWorkflowById(Integer workflowId, Integer projectId,
			Connection conn) {
		ResultSet rset = null;
		Statement pstmt = null;
		Workflow workflow = null;
		try {
			pstmt = conn.createStatement();
			// Reads columns 1 to 3 by position, so it relies on the same column order as
			// addWorkflow. Returns null if no row matches or on SQLException.
			String sql = new StringBuilder("select * from ")
					.append(this.setDatabase(projectId))
					.append(".workflow where workflowid = ")
					.append(workflowId).toString();
			rset = pstmt.executeQuery(sql);
			if (rset.next()) {
				workflow = new Workflow();
				workflow.setWorkflowid(rset.getInt(1));
				workflow.setName(rset.getString(2));
				workflow.setTempleteid(rset.getInt(3));
			}
		} catch (SQLException he) {
			he.printStackTrace();
		} finally {
			this.closeSession(rset, pstmt, null, null);
		}
		return workflow;
	}

	// 工作流更新
	public boolean updateWorkflow(Workflow workflow) {
		Session session = null;
		try {
			session = this.getSession();
			// Expects a workflow carrying an existing id; update reattaches it to this short-lived
			// session.
			session.update(workflow);
		} catch (HibernateException he) {
			he.printStackTrace();
			return false;
		} finally {
			this.closeSession(session);
		}
		return true;
	}

	public List getAllWorkflow() {
		Session session = null;
		try {
			session = this.getSession();
			Query query = session.createQuery("from Workflow w");
			return query.list();
		} catch (HibernateException he) {
			he.printStackTrace();
		} finally {
			this.closeSession(session);
		}

		// Reached only when the query throws; the empty list is immutable, so callers must not add
		// to it.
		return Collections.emptyList();
	}

	/**
	 * 获取所有的后续状态ＭＡＰ（键是ｉｄ，值是状态集合）
	 * 
	 * @param workflowId
	 *            　工作流ＩＤ
	 * @return Map
	 */
	@Override
	public Map<Integer, Set<Status>> getALLNextstatusMap(Integer workflowId,
			Integer projectId, Connection conn) {
		Statement stmt = null;
		ResultSet rset = null;
		try {
			stmt = conn.createStatement();
			Map<Integer, Set<Status>> rtn = new HashMap<Integer, Set<Status>>();
			StringBuffer sql = new StringBuffer();
			// Groups next-status ids by the activity's id column. The where on a.workflowid drops
			// any nextstatus row whose activity is missing, despite the left join.
			sql.append("select a.id activityid,s.id statusid from ")
					.append(this.setDatabase(projectId))
					.append(".nextstatus n")
					.append(" left join ")
					.append(this.setDatabase(projectId))
					.append(".activity a on n.activityid = a.activityid ")
					.append(" inner join ").append(this.setDatabase(projectId))
					.append(".status s on n.nextstatusid = s.statusid where a.workflowid = ")
					.append(workflowId);
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
				Integer id = rset.getInt("activityid");
				Status nextstatus = new Status();
				nextstatus.setId(rset.getInt("statusid"));
				// Rows (5,10), (5,11) and (7,10) give {5: {10, 11}, 7: {10}}. Each Status holds
				// only its id.
				if (rtn.containsKey(id)) {
					Set<Status> nextstatusSet = rtn.get(id);
					nextstatusSet.add(nextstatus);
				} else {
					Set<Status> nextstatusSet = new HashSet<Status>(0);
					nextstatusSet.add(nextstatus);
					rtn.put(id, nextstatusSet);
				}
			}
			return rtn;
		} catch (SQLException he) {
			he.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, null, null);
		}
		// Reached only after an SQLException; the empty map is immutable.
		return Collections.emptyMap();
	}

}
