package com.lormeria.cbod.flex.tcd.bean;

import java.util.List;

/**
 * The test case bean under the name the test case design code imports; its members stand in com.ixvavex.testcenter.FormBean.CaseBean.
 */
public class CaseBean extends com.ixvavex.testcenter.FormBean.CaseBean {

	private String name;
	private int is_Invalidation;
	private String rbt;
	private List<String[]> stepInfo;

	public CaseBean() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIs_Invalidation() {
		return is_Invalidation;
	}

	public void setIs_Invalidation(int is_Invalidation) {
		this.is_Invalidation = is_Invalidation;
	}

	public String getRbt() {
		return rbt;
	}

	public void setRbt(String rbt) {
		this.rbt = rbt;
	}

	public List<String[]> getStepInfo() {
		return stepInfo;
	}

	public void setStepInfo(List<String[]> stepInfo) {
		this.stepInfo = stepInfo;
	}
}
