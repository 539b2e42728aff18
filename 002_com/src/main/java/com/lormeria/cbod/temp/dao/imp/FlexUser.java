package com.lormeria.cbod.temp.dao.imp;

import com.ixvavex.manualtest.util.UserSummary;

import flex.messaging.FlexContext;

/**
 * The user of the running BlazeDS call: the Summary that log-in put into the HTTP session, which the
 * Flex client's calls share with its Struts calls. Gives the DAOs the current project and user.
 */
public final class FlexUser {

	private FlexUser() {
	}

	public static UserSummary summary() {
		return (UserSummary) FlexContext.getHttpRequest().getSession().getAttribute("Summary");
	}

	public static String projectId() {
		return String.valueOf(summary().getProjectID());
	}

	public static String userId() {
		return String.valueOf(summary().getUserID());
	}
}
