/*
 * Holds one test case as edited in the designer: its identity and name, its kind, selection and
 * insert flags, a final ratio with a working value, and a list of DataBeanVo zone settings for the
 * inputs. It is a plain mutable bean with no logic, and every field goes through its getter and
 * setter.
 */
package com.lormeria.cbod.flex.tcd.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The CREATE_TYPE_* values choose which cases to generate, while the TYPE_* values fill the type
 * field; both sets reuse 0 to 2 with different meanings, so 1 means positive as a create type but
 * negative as a case type.
 */
public class TestcaseInfoVo {
	/** 全部生成用例数据类型值 */
	public static final int CREATE_TYPE_ALL = 0;
	
	/** 正功能生成用例数据类型值 */
	public static final int CREATE_TYPE_POSITIVE = 1;
	
	/** 负功能生成用例数据类型值 */
	public static final int CREATE_TYPE_NEGATIVE = 2;
	
	
	/** 正功能测试用例数据类型值 */
	public static final int TYPE_POSITIVE_TESTCASE = 0;
	
	/** 负功能测试用例数据类型值 */
	public static final int TYPE_NEGATIVE_TESTCASE = 1;
	
	/** 其他功能测试用例数据类型值 */
	public static final int TYPE_OTHER_TESTCASE = 2;
	
	/** 是否被选中*/
	private boolean select = false;
	
	/** 是否是新插入的用例，更改了名字；*/
	private boolean insert = false;
	
	/** 当前选中的测试项ID(关联测试例的前提)*/
	private String testItemTimeId;
	
	/** 当前选中的测试项名称(关联测试例的前提)*/
	private String testName;

	
	/** 用例保存ID*/
	private String timeId;
	
	/** 用例名称*/
	private String testcaseName;
	
	/** 用例类型*/
	private int type;
	
	/** 最终的比例*/
	private float rbtv_final;
	
	/** 左右移动时间动态记录*/
	private float rbtv_tmp;
	
	/** 输入量的功能区，精度区，无效区设定比例*/
	private List<DataBeanVo> dataBeanVoList;
	
	/**测试例在某次的测试结果中的标记值 */
	private Integer index = -1;
	
	public String getTestItemTimeId() {
		return testItemTimeId;
	}

	public void setTestItemTimeId(String testItemTimeId) {
		this.testItemTimeId = testItemTimeId;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	/**
	 * The list starts empty, so getDataBeanVoList returns a list that can be added to on a new
	 * object; setDataBeanVoList can still replace it with any list, null included.
	 */
	public TestcaseInfoVo() {
		dataBeanVoList = new ArrayList<DataBeanVo>();
	}
	
	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isInsert() {
		return insert;
	}

	public void setInsert(boolean insert) {
		this.insert = insert;
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public String getTestcaseName() {
		return testcaseName;
	}

	public void setTestcaseName(String testcaseName) {
		this.testcaseName = testcaseName;
	}

	public int getType() {
		return type;
	}

	/**
	 * Stores any int; nothing checks it against TYPE_POSITIVE_TESTCASE, TYPE_NEGATIVE_TESTCASE or
	 * TYPE_OTHER_TESTCASE.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public float getRbtv_final() {
		return rbtv_final;
	}

	public void setRbtv_final(float rbtvFinal) {
		rbtv_final = rbtvFinal;
	}

	public List<DataBeanVo> getDataBeanVoList() {
		return dataBeanVoList;
	}

	public void setDataBeanVoList(List<DataBeanVo> dataBeanVoList) {
		this.dataBeanVoList = dataBeanVoList;
	}

	/**
	 * Returns -1 until setIndex is called, meaning the case carries no mark in a test result yet;
	 * being an Integer, it can also be set to null.
	 */
	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public float getRbtv_tmp() {
		return rbtv_tmp;
	}

	public void setRbtv_tmp(float rbtvTmp) {
		rbtv_tmp = rbtvTmp;
	}
    
	
}
