package org.rennotra.hibernate.session;

/**
 * Thrown by HibernateUtil.getSession before one of its configure methods has run.
 */
public class NotConfigureExcpetion extends Exception {

	private static final long serialVersionUID = 1L;

	public NotConfigureExcpetion() {
		super("HibernateUtil is not configured.");
	}
}
