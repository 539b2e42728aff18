/*
 * Serializable bean holding one user's per-day figures: the user's id and name plus two maps from
 * String keys to Integer counts, one for case runs and one for bug reports. Both maps stay null
 * until set.
 */
package com.hibernate.mapping;

import java.io.Serializable;
import java.util.Map;

public class UserDayData implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String,Integer> caseRunMap;
	private int userId;
	private String userName;
	private Map<String,Integer> bugReportMap;

	public UserDayData() {
	}

	public Map<String,Integer> getCaseRunMap() {
		return caseRunMap;
	}

	/**
	 * The field keeps the caller's map itself, not a copy. Later changes to that map show up
	 * through getCaseRunMap, and the same holds for setBugReportMap.
	 */
	public void setCaseRunMap(Map<String,Integer> caseRunMap) {
		this.caseRunMap = caseRunMap;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Map<String,Integer> getBugReportMap() {
		return bugReportMap;
	}

	public void setBugReportMap(Map<String,Integer> bugReportMap) {
		this.bugReportMap = bugReportMap;
	}
}
