package com.hibernate.sessionfactory;

import java.io.File;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Hibernate session factory of the DAOs: one SessionFactory built from the
 * configuration file set by {@link #setConfigFile(File)} (ConfigLoad passes
 * WEB-INF/&lt;hibernateConfig&gt; from DBconfig), or from /hibernate.cfg.xml on
 * the classpath when none was set; one open Session per thread.
 */
public class HibernateSessionFactory {

	private static final String CONFIG_FILE_LOCATION = "/hibernate.cfg.xml";

	private static final ThreadLocal<Session> threadLocal = new ThreadLocal<Session>();

	private static Configuration configuration = new Configuration();

	private static SessionFactory sessionFactory;

	private static File configFile = null;

	private HibernateSessionFactory() {
	}

	public static Session getSession() throws HibernateException {
		Session session = threadLocal.get();
		if (session == null || !session.isOpen()) {
			synchronized (HibernateSessionFactory.class) {
				if (sessionFactory == null) {
					rebuildSessionFactory();
				}
			}
			session = (sessionFactory != null) ? sessionFactory.openSession() : null;
			threadLocal.set(session);
		}
		return session;
	}

	public static synchronized void rebuildSessionFactory() {
		Configuration cfg = new Configuration();
		if (configFile != null) {
			cfg.configure(configFile);
		} else {
			cfg.configure(CONFIG_FILE_LOCATION);
		}
		SessionFactory old = sessionFactory;
		configuration = cfg;
		sessionFactory = cfg.buildSessionFactory();
		if (old != null) {
			old.close();
		}
	}

	public static void closeSession() throws HibernateException {
		Session session = threadLocal.get();
		threadLocal.set(null);
		if (session != null && session.isOpen()) {
			session.close();
		}
	}

	public static synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			rebuildSessionFactory();
		}
		return sessionFactory;
	}

	public static void setConfigFile(File file) {
		configFile = file;
	}

	public static Configuration getConfiguration() {
		return configuration;
	}
}
