/*
 * Plain holder for four strings: serial number, bug id, summary and hang-up reason. Each is null
 * until its setter runs, the setters store values unchecked, and the getters return them
 * unchanged.
 */
package com.lormeria.cbod.bean;

public class HangUpDto {

	private String serialNumber;
	private String bugId;
	private String summary;
	private String hangUpReason;

	public HangUpDto() {
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getBugId() {
		return bugId;
	}

	public void setBugId(String bugId) {
		this.bugId = bugId;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getHangUpReason() {
		return hangUpReason;
	}

	public void setHangUpReason(String hangUpReason) {
		this.hangUpReason = hangUpReason;
	}
}
