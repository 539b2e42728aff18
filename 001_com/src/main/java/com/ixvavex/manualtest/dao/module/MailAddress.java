/*
 * Serializable holder of one String, mailuser, read and written through a single get/set pair; it
 * is null until set.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;

public class MailAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mailuser;

	public MailAddress() {
	}

	public String getMailuser() {
		return mailuser;
	}

	public void setMailuser(String mailuser) {
		this.mailuser = mailuser;
	}
}
