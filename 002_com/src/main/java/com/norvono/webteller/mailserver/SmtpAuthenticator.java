package com.norvono.webteller.mailserver;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Gives the mail server account to the mail session when the server asks for authentication.
 */
public class SmtpAuthenticator extends Authenticator {
	private String user;
	private String password;

	public SmtpAuthenticator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}
}
