/*
 * Mutable bean with the same five fields as GroupConfig plus reqUseName. It holds no GroupConfig
 * and has no method converting between the two, so any copying happens outside this class.
 */
package com.lormeria.cbod.flex.tcd.bean;

import java.util.List;

public class GroupConfigVo {

	/**
	 * Null until set, and kept by reference, so edits a caller makes to the list it passed in show
	 * up here.
	 */
	private List<String> dataBeanList;
	private String allDataAppendString;
	private String firstDataBeanTimeId;
	private List<String> userData_timeId;
	private String reqUseId;
	/**
	 * Only this class carries a name next to reqUseId, and nothing checks that the two agree.
	 */
	private String reqUseName;

	public GroupConfigVo() {
	}

	public List<String> getDataBeanList() {
		return dataBeanList;
	}

	public void setDataBeanList(List<String> dataBeanList) {
		this.dataBeanList = dataBeanList;
	}

	public String getAllDataAppendString() {
		return allDataAppendString;
	}

	public void setAllDataAppendString(String allDataAppendString) {
		this.allDataAppendString = allDataAppendString;
	}

	public String getFirstDataBeanTimeId() {
		return firstDataBeanTimeId;
	}

	public void setFirstDataBeanTimeId(String firstDataBeanTimeId) {
		this.firstDataBeanTimeId = firstDataBeanTimeId;
	}

	public List<String> getUserData_timeId() {
		return userData_timeId;
	}

	public void setUserData_timeId(List<String> userData_timeId) {
		this.userData_timeId = userData_timeId;
	}

	public String getReqUseId() {
		return reqUseId;
	}

	public void setReqUseId(String reqUseId) {
		this.reqUseId = reqUseId;
	}

	public String getReqUseName() {
		return reqUseName;
	}

	public void setReqUseName(String reqUseName) {
		this.reqUseName = reqUseName;
	}
}
