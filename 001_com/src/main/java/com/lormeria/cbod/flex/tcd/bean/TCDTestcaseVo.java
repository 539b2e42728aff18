package com.lormeria.cbod.flex.tcd.bean;

import java.io.Serializable;
import java.util.List;

public class TCDTestcaseVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sceneName;
	private List<TestcaseInfoVo> testcaseInfoVoList;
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
