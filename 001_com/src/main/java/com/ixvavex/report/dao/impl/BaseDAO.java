package com.ixvavex.report.dao.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.engine.SessionFactoryImplementor;

/**
 * Base of the DAOs: the thread's Hibernate session, the per-project schema name, and the
 * closing and rollback helpers of DbConnection.
 */
public class BaseDAO extends DbConnection {

	/** The Hibernate session of the current thread. */
	public Session getSession() {
		return HibernateSessionFactory.getSession();
	}

	/**
	 * A connection of its own from the configured pool, with auto-commit off: the caller commits
	 * and hands it back through closeConnection.
	 */
	public Connection getConnection() throws SQLException {
		Connection conn = ((SessionFactoryImplementor) HibernateSessionFactory.getSessionFactory())
				.getConnectionProvider().getConnection();
		conn.setAutoCommit(false);
		return conn;
	}

	public void closeConnection(Connection conn) {
		if (conn == null) {
			return;
		}
		try {
			((SessionFactoryImplementor) HibernateSessionFactory.getSessionFactory())
					.getConnectionProvider().closeConnection(conn);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** The schema of a project: projectId 12 gives "testcenter_12". */
	public String setDatabase(int projectId) {
		return new StringBuilder().append("testcenter_").append(projectId).toString();
	}

	/** Logs the failure, rolls the connection back, and the transaction when one is given. */
	public void connRollBack(Exception e, Connection conn, Transaction tx) {
		e.printStackTrace();
		connRollBack(conn);
		if (tx != null) {
			tx.rollback();
		}
	}
}
