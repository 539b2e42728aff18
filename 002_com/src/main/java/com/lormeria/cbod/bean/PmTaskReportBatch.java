/*
 * Groups task report entries into one batch: a set of time entries, a set of status entries and
 * the user stored as checkUser. Both entry types keep Object's identity-based equals and hashCode,
 * so each set holds distinct instances even when their fields match.
 */
package com.lormeria.cbod.bean;

import com.ralrivo.tc.sysuser.SysUser;
import java.util.Set;

public class PmTaskReportBatch {

	/**
	 * Null until set; the getter returns the stored set itself, not a copy.
	 */
	private Set<PmTaskReportTime> reportTimeList;
	private Set<PmTaskReportStatus> reportStatusList;
	/**
	 * Stored as passed; nothing here requires it to be present.
	 */
	private SysUser checkUser;

	public PmTaskReportBatch() {
	}

	public Set<PmTaskReportTime> getReportTimeList() {
		return reportTimeList;
	}

	public void setReportTimeList(Set<PmTaskReportTime> reportTimeList) {
		this.reportTimeList = reportTimeList;
	}

	public Set<PmTaskReportStatus> getReportStatusList() {
		return reportStatusList;
	}

	public void setReportStatusList(Set<PmTaskReportStatus> reportStatusList) {
		this.reportStatusList = reportStatusList;
	}

	public SysUser getCheckUser() {
		return checkUser;
	}

	public void setCheckUser(SysUser checkUser) {
		this.checkUser = checkUser;
	}
}
