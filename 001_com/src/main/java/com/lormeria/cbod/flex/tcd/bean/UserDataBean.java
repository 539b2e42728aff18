/*
 * Describes one input variable of a script: its key, owning script and item, name, default value,
 * fill settings, the data pool column it is bound to, and texts used when exporting test case
 * steps and expected results. It can be cloned and written with Java serialization, and beyond
 * accessors it only has clone and toString.
 */
package com.lormeria.cbod.flex.tcd.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 脚本的输入参数
 *
 */
public class UserDataBean implements Cloneable,Serializable{// Serializable 为了使用objectOutputStream.writeObject
	
	  /**
	   * Fixed so that objects written by ObjectOutputStream stay readable after the class is
	   * recompiled, as long as the fields stay compatible.
	   */
	  private static final long serialVersionUID = 8547331018654804361L;
	/** 
	 *1:顺环 2:随机环
	 */
	@Deprecated
	public static final int DATAFILL_TYPE_LOOP = 1;
	
	/**  
	 * 随机数 
	 */	
	public static final int DATAFILL_TYPE_RANDOM = 2;

	/** 
	 * 唯一主键
	 */
	private String timeId;
	/** 
	 * 外键：所属脚本的ID
	 */
	private String scriptTimeId;
	
	/**
	 * 外键(数据池相关信息) :属于那个项目下面的那个需求下的项目的ID
	 */
	private String itemTimeId;
	
	/** 
	 * 变量名 
	 */
	private String name;
	/**  
	 * 默认值 
	 */
	private String defaultValue;
	/** 
	 * 描述 
	 */
	private String describe;
	/** 
	 * 数据填充方式
	 */
	private boolean MorS;// true为手动值，false为随机值

	/** 
	 * 手动值脚本变量 
	 */
	private boolean inputParameter;
	
	/** 
	 * 外键DataBean ID数组(值对象和元素关联表集合)
	 */
	private List<String> dataTimeIdList;
	
	/**
	 * Object.clone makes a shallow copy, so the copy shares the same dataTimeIdList instance and
	 * adding to one list changes both; Strings and primitives need no deeper copy. Being
	 * protected, it is callable only from this package and subclasses.
	 */
	@Override
	protected UserDataBean clone() throws CloneNotSupportedException {
		// The cast is needed because Object.clone returns Object; since Cloneable is implemented
		// the exception is not thrown, though it is still declared.
		return (UserDataBean)super.clone();
	}
	
	/**
	 * 步骤描述，用于导出测试用例的操作步骤
	 */
	private String stepDescribe = "";
	
	/**
	 * 期望结果，用于导出测试用例的预期结果
	 */
	private String expectedValue = "";
	
	/**
	 * 数据填充的方式：1：顺环输入；2：随机输入
	 */
	private int dataFillType = DATAFILL_TYPE_RANDOM;
	
	/**
	 * 外键：所关联的数据池的ID
	 */
	private String dataPoolId;
	
	/**
	 * 外键：所关联的数据池的列头的索引
	 */
	private int dataPoolColumnIndex;
	
	/**
	 * 外键：所关联的数据池的列头的名称
	 */
	private String dataPoolColumnName;
	
	/**
	 * 外键：所关联的数据池的名称
	 */
	private String dataPoolName;
	
	/**
	 * 外键:数据池设置的索引的控制控件（此处是变量在当前脚本中的索引值）
	 */
	private Integer fk_com_id;

	
	/**
	 * 数据填写中获取数据的方式 1：顺环输入；2：随机输入
	 * @return
	 */
	@Deprecated
	public int getDataFillType() {
		// Returns DATAFILL_TYPE_RANDOM (2) when never set.
		return dataFillType;
	}

	/**
	 * @param dataFillType the dataFillType to set
	 */
	@Deprecated
	public void setDataFillType(int dataFillType) {
		// Any int is accepted; only 1 and 2 carry the meanings given by the constants.
		this.dataFillType = dataFillType;
	}

	/**
	 * 设置步骤描述
	 * @param stepDescribe
	 */
	public void setStepDescribe(String stepDescribe){
		// stepDescribe and expectedValue start as empty strings, so unlike name or describe they
		// are non-null until a caller passes null here.
		this.stepDescribe = stepDescribe;
	}

	/**
	 * 获取步骤的操作描述
	 * @return
	 */
	public String getStepDescribe() {
		return stepDescribe;
	}

	public UserDataBean() {
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public String getScriptTimeId() {
		return scriptTimeId;
	}

	public void setScriptTimeId(String scriptTimeId) {
		this.scriptTimeId = scriptTimeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public boolean isMorS() {
		return MorS;
	}

	public void setMorS(boolean morS) {
		MorS = morS;
	}

	public boolean isInputParameter() {
		return inputParameter;
	}

	public void setInputParameter(boolean inputParameter) {
		this.inputParameter = inputParameter;
	}

	/**
	 * Returns null until a list is set; no default list is created.
	 */
	public List<String> getDataTimeIdList() {
		return dataTimeIdList;
	}

	public void setDataTimeIdList(List<String> dataTimeIdList) {
		this.dataTimeIdList = dataTimeIdList;
	}

	public String getItemTimeId() {
		return itemTimeId;
	}

	public void setItemTimeId(String itemTimeId) {
		this.itemTimeId = itemTimeId;
	}
	@Override
	public String toString() {
		// Returns the variable name, so lists and logs show just the name; it yields null for a
		// bean whose name was never set.
		return this.name;
	}

	public String getDataPoolId() {
		return dataPoolId;
	}

	public void setDataPoolId(String dataPoolId) {
		this.dataPoolId = dataPoolId;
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

	/**
	 * dataPoolColumnIndex is an int and reads 0 when unset, so 0 cannot tell column 0 from no
	 * column.
	 */
	public int getDataPoolColumnIndex() {
		return dataPoolColumnIndex;
	}

	public void setDataPoolColumnIndex(int dataPoolColumnIndex) {
		this.dataPoolColumnIndex = dataPoolColumnIndex;
	}

	public String getDataPoolName() {
		return dataPoolName;
	}

	public void setDataPoolName(String dataPoolName) {
		this.dataPoolName = dataPoolName;
	}

	/**
	 * Unlike the column index, fk_com_id is an Integer and stays null until set.
	 */
	public Integer getFk_com_id() {
		return fk_com_id;
	}

	public void setFk_com_id(Integer fkComId) {
		fk_com_id = fkComId;
	}
	
	
	
}
