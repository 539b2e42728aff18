/*
 * Groups test case entries under a scene name, with the column names held in one string. The entry
 * list starts null until it is set.
 */
package com.lormeria.cbod.flex.tcd.bean;

import java.util.List;

public class TCDTestcaseVo {

	private String sceneName;
	private List<TestcaseInfoVo> testcaseInfoVoList;
	/**
	 * A single string rather than a list, and nothing here splits it.
	 */
	private String columsNames;

	public TCDTestcaseVo() {
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public List<TestcaseInfoVo> getTestcaseInfoVoList() {
		return testcaseInfoVoList;
	}

	public void setTestcaseInfoVoList(List<TestcaseInfoVo> testcaseInfoVoList) {
		this.testcaseInfoVoList = testcaseInfoVoList;
	}

	public String getColumsNames() {
		return columsNames;
	}

	public void setColumsNames(String columsNames) {
		this.columsNames = columsNames;
	}
}
