/*
 * Reads and saves the mail server settings through Hibernate, opening a short session per call and
 * closing it in a finally block with the inherited closeSession. update merges the given entity in
 * a transaction, and the two queries load the fixed rows with id 1 and id 2 and turn the stored
 * auth flag into the text "true" or "false".
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.MailServer;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.flex.dao.inter.IEmailManageDAO;

import java.sql.SQLException;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * This is the impletment method of IEmailManageDAO
 * 
 */
public class EmailManageDAO extends DbConnection implements
		IEmailManageDAO {
	public boolean update(MailServer mailServer) throws SQLException {
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			// merge copies the argument's state onto a managed instance; true is returned only if
			// merge and commit both succeed, otherwise the exception propagates after the session
			// closes.
			session.merge(mailServer);
			tx.commit();
		} finally {
			closeSession(session);
		}
		return true;
	}

	public MailServer query() throws SQLException {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			MailServer mail = (MailServer) session.get(MailServer.class, Integer
					.valueOf(1));
			// A stored "1" becomes "true"; any other value, null included, becomes "false".
			if ("1".equals(mail.getAuth())) {
				mail.setAuth("true");
			} else {
				mail.setAuth("false");
			}
			return mail;
		} finally{
			closeSession(session);
		}
	}

	public MailServer queryUserForAdvice() throws SQLException {
		Session session=null;
		try {
			session = HibernateSessionFactory.getSession();
			MailServer mail = (MailServer) session.get(MailServer.class, Integer
					.valueOf(2));
			// Same auth translation as query, applied to the row with id 2.
			if ("1".equals(mail.getAuth())) {
				mail.setAuth("true");
			} else {
				mail.setAuth("false");
			}
			return mail;
		} finally{
			closeSession(session);
		}
	}
}
