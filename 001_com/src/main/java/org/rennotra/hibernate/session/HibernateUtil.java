/*
 * Holds one process-wide Hibernate SessionFactory, built by whichever configure overload was
 * called last, and gives each thread its own Session stored in a ThreadLocal. A configure call
 * must come before getSession, which otherwise throws NotConfigureExcpetion. close shuts the
 * calling thread's session if it is still open.
 */
package org.rennotra.hibernate.session;

import java.io.File;
import java.net.URL;
import java.util.concurrent.locks.ReentrantLock;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.w3c.dom.Document;

public class HibernateUtil{
    private static ReentrantLock lock = new ReentrantLock();
    private static SessionFactory sessionFactory = null;
    private static ThreadLocal<Session> thread = new ThreadLocal<Session>();

	/**
	 * The no-argument Configuration.configure() reads hibernate.cfg.xml from the classpath; each
	 * overload replaces any earlier factory.
	 */
	public static void configure() throws HibernateException{
		sessionFactory = new Configuration().configure().buildSessionFactory();
	}


	public static void configure(String cfgFileURLString) throws HibernateException{
		sessionFactory = new Configuration().configure(cfgFileURLString).buildSessionFactory();
	}

	public static void configure(URL cfgFileURL) throws HibernateException{
		sessionFactory = new Configuration().configure(cfgFileURL).buildSessionFactory();
	}

	public static void configure(File file) throws HibernateException{
		Configuration config = new Configuration().configure(file);
		sessionFactory = config.buildSessionFactory();
	}
	
	public static void configure(Document doc) throws HibernateException{
		sessionFactory = new Configuration().configure(doc).buildSessionFactory();
	}
	
	public static Session getSession() throws NotConfigureExcpetion, HibernateException{
		if(sessionFactory == null){
			throw new NotConfigureExcpetion();
		}
		
		Session session = thread.get();
		// A missing, closed or disconnected session is replaced, so calling getSession after close
		// hands out a fresh session.
		if (session == null || !session.isOpen() || !session.isConnected()) {
			lock.lock();
			try {
				thread.set(sessionFactory.openSession());
				session = thread.get();
			} finally {
				lock.unlock();
			}
		}
		return session;
	}

	public static void close() throws HibernateException{
		Session session = thread.get();
		// The closed session stays in the ThreadLocal; getSession's isOpen check replaces it
		// later.
		if (session != null && session.isOpen()) {
			session.close();
		}
	}
}
