/*
 * Carries one script variable together with its generation settings: key and owning item, name,
 * fill type, the shares given to the functional, precision and invalid zones, how many values to
 * produce, its data pool binding, export texts and a list of DataBeanVo value objects. It repeats
 * most of UserDataBean's fields and adds the rates and the count; all access is through plain
 * getters and setters with no checks.
 */
package com.lormeria.cbod.flex.tcd.bean;

import java.util.List;

public class UserDataBeanVo {
	/** 1:顺环 2:随机环  */
	public static final int DATAFILL_TYPE_LOOP = 1;
	
	/**   随机数  */	
	public static final int DATAFILL_TYPE_RANDOM = 2;
	
	/**
	 * Plain int, so it reads 0 until setIndex is called.
	 */
	private int index;
	/** 外键  项目项元素ID即  外键（数据池相关信息) 属于那个项目下面的那个需求下的项目的元素ID*/
	private String itemTimeId;
	/** 主键  */
	private String timeId;
	private boolean MorS;
	/** 变量名  */
	private String name;
	/** 数据填充方式：1:顺环 2:随机环  */
	private int dataFillType= DATAFILL_TYPE_RANDOM;
	/** 功能区占比  */
	private float rate_inner;
	/** 精度区占比 */
	private float rate_border;
	/** 无效区占比  */
	private float rate_invalidation;
	/** 产生的数据个数  */
	private int dataNumber;
	
	/** 默认值  */
	private String defaultValue;
	/** 描述  */
	private String describe = "";
	// 手动值脚本变量标记 
	private boolean inputParameter;
	
	/** 外键数据池的ID*/
	private String dataPoolId;
	
	/** 外键数据池中列头的索引值*/
	private Integer dataPoolColumnIndex;
	
	/** 外键数据池中列头的名称*/
	private String dataPoolColumnName;
	
	/** 外键数据池的名称*/
	private String dataPoolName;
	
	/**
	 * 步骤描述，用于导出测试用例的操作步骤
	 */
	private String stepDescribe = "";
	
	/**
	 * 期望结果，用于导出测试用例的预期结果
	 */
	private String expectedValue = "";
	
	/**
	 * 引用值对象的列表
	 */
	private List<DataBeanVo> dataBeanVoList;
	
	/**
	 * Leaves dataBeanVoList and dataPoolColumnIndex null, describe, stepDescribe and expectedValue
	 * empty, and dataFillType at 2; callers must set a list before adding to it.
	 */
	public UserDataBeanVo() {
		
	}
	
	public boolean isInputParameter() {
		return inputParameter;
	}

	public void setInputParameter(boolean inputParameter) {
		this.inputParameter = inputParameter;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	/**
	 * The three rates are stored as given; nothing checks their range or that they add up to a
	 * whole.
	 */
	public float getRate_inner() {
		return rate_inner;
	}

	public void setRate_inner(float rateInner) {
		rate_inner = rateInner;
	}

	public float getRate_border() {
		return rate_border;
	}

	public void setRate_border(float rateBorder) {
		rate_border = rateBorder;
	}

	public float getRate_invalidation() {
		return rate_invalidation;
	}

	public void setRate_invalidation(float rateInvalidation) {
		rate_invalidation = rateInvalidation;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public boolean isMorS() {
		return MorS;
	}

	public void setMorS(boolean morS) {
		MorS = morS;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStepDescribe() {
		return stepDescribe;
	}

	public void setStepDescribe(String stepDescribe) {
		this.stepDescribe = stepDescribe;
	}

	public int getDataFillType() {
		return dataFillType;
	}

	public void setDataFillType(int dataFillType) {
		this.dataFillType = dataFillType;
	}

	/**
	 * Static accessors return the same values as the public constants, for callers that read them
	 * through getters.
	 */
	public static int getDatafillTypeLoop() {
		return DATAFILL_TYPE_LOOP;
	}

	public static int getDatafillTypeRandom() {
		return DATAFILL_TYPE_RANDOM;
	}

	/**
	 * Reads 0 until setDataNumber is called.
	 */
	public int getDataNumber() {
		return this.dataNumber;
	}

	public void setDataNumber(int dataNumber) {
		this.dataNumber = dataNumber;
	}

	public String getDataPoolId() {
		return dataPoolId;
	}

	public void setDataPoolId(String dataPoolId) {
		this.dataPoolId = dataPoolId;
	}

	/**
	 * An Integer here, so null means no column, while UserDataBean keeps the index as an int;
	 * copying a null from here into that int setter unboxes it and throws NullPointerException.
	 */
	public Integer getDataPoolColumnIndex() {
		return dataPoolColumnIndex;
	}

	public void setDataPoolColumnIndex(Integer dataPoolColumnIndex) {
		this.dataPoolColumnIndex = dataPoolColumnIndex;
	}

	public String getDataPoolColumnName() {
		return dataPoolColumnName;
	}

	public void setDataPoolColumnName(String dataPoolColumnName) {
		this.dataPoolColumnName = dataPoolColumnName;
	}

	public String getExpectedValue() {
		return expectedValue;
	}

	public void setExpectedValue(String expectedValue) {
		this.expectedValue = expectedValue;
	}

	public String getDataPoolName() {
		return dataPoolName;
	}

	public void setDataPoolName(String dataPoolName) {
		this.dataPoolName = dataPoolName;
	}

	public String getItemTimeId() {
		return itemTimeId;
	}

	public void setItemTimeId(String itemTimeId) {
		this.itemTimeId = itemTimeId;
	}

	/**
	 * Returns null unless a list was set.
	 */
	public List<DataBeanVo> getDataBeanVoList() {
		return dataBeanVoList;
	}

	public void setDataBeanVoList(List<DataBeanVo> dataBeanVoList) {
		this.dataBeanVoList = dataBeanVoList;
	}

	
	
}
