/*
 * Stores and reads workflow rows, mixing Hibernate Session calls for delete, update, lookup by
 * identifier and the full listing with plain JDBC for inserts, batch delete and a second lookup by
 * id. Each method that opens a session hands it to closeSession in its finally block. The
 * Connection-taking methods work on the caller's connection, while addWorkflowSet takes one from
 * its own session. Caught failures are logged and reported as false, null or an empty list.
 */
package org.rennotra.hibernate.dao;

import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.IWorkflowDAO;
import org.rennotra.hibernate.mapping.Workflow;

public class WorkflowDAO extends DbConnection implements IWorkflowDAO {

	private static Log log = LogFactory.getLog(WorkflowDAO.class);

	/**
	 * Inserts without a column list, so the three values fill the first three columns in table
	 * order: workflowid, name, templeteid. Returns true unless an SQLException was logged; the
	 * finally block runs before either return.
	 */
	public boolean addWorkflow(Workflow workflow, Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;

		try {
			String sql = "insert into workflow values (?,?,?)";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, workflow.getWorkflowid());
			pstmt.setString(2, workflow.getName());
			pstmt.setInt(3, workflow.getTempleteid());
			pstmt.execute();
		} catch (SQLException he) {
			log.error(he.getMessage());
			he.printStackTrace();
			return false;
		} finally {
			closeSession(null, pstmt, null, null);
		}
		return true;
	}

	/**
	 * Batch-inserts workflowid and name with the same flush rule as addActivitySet in ActivityDAO:
	 * positive multiples of cache, then the remainder. The JDBC connection is borrowed from a new
	 * session, so the finally block closes the statement, then that connection, then the session.
	 */
	public boolean addWorkflowSet(Workflow[] workflows, int cache, Integer projectId) {
		Session session = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement("insert into workflow(workflowid,name) values(?,?)");
			for (int i = 0; i < workflows.length; i++) {
				pstmt.setInt(1, workflows[i].getWorkflowid());
				pstmt.setString(2, workflows[i].getName());
				pstmt.addBatch();
				if (i > 0 && i % cache == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			return true;
		} catch (HibernateException he) {
			log.error(he.getMessage());
			he.printStackTrace();
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
			sqle.printStackTrace();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}

			closeSession(session);
		}
		return false;
	}

	/**
	 * Deletes by identity using a new Workflow holding only the id; returns true unless a
	 * HibernateException is logged.
	 */
	public boolean deleteWorkflow(Serializable identifier) {
		Session session = null;
		try {
			session = openSession();
			Workflow workflowtodelete = new Workflow();
			workflowtodelete.setWorkflowid((Integer) identifier);
			session.delete(workflowtodelete);
		} catch (HibernateException he) {
			log.error(he.getMessage());
			he.printStackTrace();
			return false;
		} finally {
			closeSession(session);
		}

		return true;
	}

	/**
	 * Sends all identifiers in one batch on the caller's connection; each identifier must be an
	 * Integer.
	 */
	public boolean deleteWorkflowSet(Serializable[] identifiers, Connection conn) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("delete from workflow where workflowid = ?");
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
	 * Looks the workflow up through Hibernate by identifier. Returns null when it is absent or
	 * after a logged HibernateException, and the session is closed either way.
	 */
	public Workflow getWorkflowById(Serializable identifier) {
		Session session = null;
		try {
			session = openSession();
			Workflow workflow = (Workflow) session.get(Workflow.class, identifier);
			return workflow;
		} catch (HibernateException he) {
			log.error(he.getMessage());
			he.printStackTrace();
		} finally {
			closeSession(session);
		}
		return null;
	}

	/**
	 * Returns null when no row matches or on SQLException. Columns 1 (workflowid), 2 (name) and 3
	 * (templeteid) are read.
	 */
	public Workflow getWorkflowById(Integer workflowId, Integer projectId, Connection conn) {
		ResultSet rset = null;
		Statement pstmt = null;
		Workflow workflow = null;
		try {
			pstmt = conn.createStatement();
			// The id is appended into the SQL text. A null workflowId yields "workflowid = null",
			// which matches no row, so the method returns null.
			String sql = new StringBuilder("select * from workflow where workflowid = ").append(workflowId).toString();
			rset = pstmt.executeQuery(sql);
			if (rset.next()) {
				workflow = new Workflow();
				workflow.setWorkflowid(rset.getInt(1));
				workflow.setName(rset.getString(2));
				workflow.setTempleteid(rset.getInt(3));
			}
		} catch (SQLException he) {
			log.error(he.getMessage());
			he.printStackTrace();
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return workflow;
	}

	/**
	 * Reattaches and updates the given workflow; returns true unless a HibernateException is
	 * logged.
	 */
	public boolean updateWorkflow(Workflow workflow) {
		Session session = null;
		try {
			session = openSession();
			session.update(workflow);
		} catch (HibernateException he) {
			log.error(he.getMessage());
			he.printStackTrace();
			return false;
		} finally {
			closeSession(session);
		}
		return true;
	}

	/**
	 * Lists every mapped Workflow, or returns an empty list after a logged failure.
	 */
	public List getAllWorkflow() {
		Session session = null;
		try {
			session = openSession();
			Query query = session.createQuery("from Workflow w");
			List rtn = query.list();
			return rtn;
		} catch (HibernateException he) {
			log.error(he.getMessage());
			he.printStackTrace();
		} finally {
			closeSession(session);
		}
		return Collections.emptyList();
	}

}
