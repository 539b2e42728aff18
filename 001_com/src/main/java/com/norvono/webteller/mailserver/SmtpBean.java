/*
 * Builds a javax.mail Session from properties whose keys are named after the protocol in
 * mail.send.protocol, adding an authenticator when auth is true. Callers call login, take
 * getSession, then call logout, which drops the reference.
 */
package com.norvono.webteller.mailserver;

import com.sun.net.ssl.internal.ssl.Provider;

import java.security.Security;
import java.util.Properties;

import javax.mail.Session;

public class SmtpBean {
	private Session session;
	private String protocol;
	public SmtpBean() {
		
	}
	
	public Session getSession() {
		return session;
	}
	
	public void login(Properties props) {
		protocol = props.getProperty("mail.send.protocol");
		// With protocol smtp this reads mail.smtp.ssl.enable; a missing key, or any value but true
		// ignoring case, skips adding the provider.
		if (props.getProperty("mail." + protocol + ".ssl.enable", "false").equalsIgnoreCase("true")) {
			System.out.println("start ssl");
			// for ssl
			Security.addProvider(new Provider());
		}
		
		if ("true".equals(props.getProperty("mail." + protocol + ".auth"))) {
			System.out.println(".....auth");
			// log in
			SmtpAuthenticator auth = new SmtpAuthenticator(
					props.getProperty("mail." + protocol + ".user"),
					props.getProperty("mail." + protocol + ".pass"));
			
			// getInstance builds a new session each time, so the properties passed here
			// are applied.
			session = Session.getInstance(props, auth);
		} else {
			session = Session.getInstance(props);
		}
	}
	
	public void logout() {
		session = null;
	}
}
