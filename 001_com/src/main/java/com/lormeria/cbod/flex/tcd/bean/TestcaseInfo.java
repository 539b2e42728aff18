package com.lormeria.cbod.flex.tcd.bean;

import java.util.ArrayList;
import java.util.List;

public class TestcaseInfo {

	private boolean insert;
	private float rbtv_final;
	private boolean select;
	private String testcaseName;
	private String timeId;
	private int type;
	private List<String> dataBeanTimeIdVList = new ArrayList<String>();

	public TestcaseInfo() {
	}

	public boolean isInsert() {
		return insert;
	}

	public void setInsert(boolean insert) {
		this.insert = insert;
	}

	public float getRbtv_final() {
		return rbtv_final;
	}

	public void setRbtv_final(float rbtv_final) {
		this.rbtv_final = rbtv_final;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public String getTestcaseName() {
		return testcaseName;
	}

	public void setTestcaseName(String testcaseName) {
		this.testcaseName = testcaseName;
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<String> getDataBeanTimeIdVList() {
		return dataBeanTimeIdVList;
	}

	public void setDataBeanTimeIdVList(List<String> dataBeanTimeIdVList) {
		this.dataBeanTimeIdVList = dataBeanTimeIdVList;
	}
}
