package com.ixvavex.manualtest.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.hibernate.Session;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserInfoDAO;

/**
 * Base of the run-log DAOs: openSession, setDatabase and the four-argument closeSession come
 * from UserInfoDAO; getSession and closeSession() work on the thread's Hibernate session.
 */
public class BaseHibernateDAO extends UserInfoDAO {

	public Session getSession() {
		return HibernateSessionFactory.getSession();
	}

	public void closeSession() {
		HibernateSessionFactory.closeSession();
	}

	public void closeSession(ResultSet rSet, Statement stmt, Connection conn) {
		closeSession(rSet, stmt, conn, null);
	}
}
