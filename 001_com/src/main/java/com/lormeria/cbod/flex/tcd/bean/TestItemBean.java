/*
 * Holds one test item for a scene: its time id, name, remark, a state string, a string of user
 * data ids, and a map from string keys to lists of data bean ids.
 */
package com.lormeria.cbod.flex.tcd.bean;

import java.util.List;
import java.util.Map;

public class TestItemBean {

	private String timeId;
	private String sceneName;
	private String testName;
	private String testRemark;
	/**
	 * A single String despite the List in its name, unlike dataBeanIdsList.
	 */
	private String userDataIdsList;
	/**
	 * A Map in which each key holds a list of ids. Starts null.
	 */
	private Map<String, List<String>> dataBeanIdsList;
	/**
	 * A free-form string, and nothing here limits its values.
	 */
	private String state;

	public TestItemBean() {
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public String getTestRemark() {
		return testRemark;
	}

	public void setTestRemark(String testRemark) {
		this.testRemark = testRemark;
	}

	public String getUserDataIdsList() {
		return userDataIdsList;
	}

	public void setUserDataIdsList(String userDataIdsList) {
		this.userDataIdsList = userDataIdsList;
	}

	public Map<String, List<String>> getDataBeanIdsList() {
		return dataBeanIdsList;
	}

	public void setDataBeanIdsList(Map<String, List<String>> dataBeanIdsList) {
		this.dataBeanIdsList = dataBeanIdsList;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
