/*
 * Mutable bean for one item: its text and timeId plus a list of UserDataBeanVo entries.
 */
package com.lormeria.cbod.flex.tcd.bean;

import java.util.ArrayList;
import java.util.List;

public class HandleTCDImageItemVo {

	private String text;
	/**
	 * Starts as an empty ArrayList, so it is null only if setUserDataBeanVoList is given null. The
	 * getter returns this same list, so callers can add entries to it directly.
	 */
	private List<UserDataBeanVo> userDataBeanVoList = new ArrayList<UserDataBeanVo>();
	private String timeId;

	public HandleTCDImageItemVo() {
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<UserDataBeanVo> getUserDataBeanVoList() {
		return userDataBeanVoList;
	}

	public void setUserDataBeanVoList(List<UserDataBeanVo> userDataBeanVoList) {
		this.userDataBeanVoList = userDataBeanVoList;
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}
}
