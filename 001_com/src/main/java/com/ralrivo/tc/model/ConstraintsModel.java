/*
 * Holds one constraint record as private fields, each with a getter and setter that store and
 * return the value unchanged, with no validation or derived state.
 */
package com.ralrivo.tc.model;

public class ConstraintsModel {
	private int consId;
	
	private int comsId;
	
	private String targetField;
	
	private String conditionField;
	
	/**
	 * The accessors keep the underscored field spelling, as getCon_Value and setCon_Value, so
	 * callers that find properties by name must use these exact names.
	 */
	private String con_Value;
	
	private int con_value_index;
	
	private String checkField;
	
	private String check_value;
	
	private int res_value_index;
	
	/**
	 * isReadOnly is an int rather than a boolean, so any integer is kept as given. Like every int
	 * field here, it reads 0 until set.
	 */
	private int isReadOnly;
	
	/**
	 * hasCondition is also an int flag, stored without any range check.
	 */
	private int hasCondition;
	
	/**
	 * The field and its accessors are spelled filedName, and callers see that spelling as the
	 * property name.
	 */
	private String filedName;
	public int getHasCondition() {
		return hasCondition;
	}

	public void setHasCondition(int hasCondition) {
		this.hasCondition = hasCondition;
	}

	public String getTargetField() {
		return targetField;
	}

	public void setTargetField(String targetField) {
		this.targetField = targetField;
	}

	public String getConditionField() {
		return conditionField;
	}

	public void setConditionField(String conditionField) {
		this.conditionField = conditionField;
	}

	public String getCon_Value() {
		return con_Value;
	}

	public void setCon_Value(String conValue) {
		con_Value = conValue;
	}

	public int getCon_value_index() {
		return con_value_index;
	}

	public void setCon_value_index(int conValueIndex) {
		con_value_index = conValueIndex;
	}

	public String getCheck_value() {
		return check_value;
	}

	public void setCheck_value(String checkValue) {
		check_value = checkValue;
	}

	public int getRes_value_index() {
		return res_value_index;
	}

	public void setRes_value_index(int resValueIndex) {
		res_value_index = resValueIndex;
	}

	public String getCheckField() {
		return checkField;
	}

	public void setCheckField(String checkField) {
		this.checkField = checkField;
	}

	public int getIsReadOnly() {
		return isReadOnly;
	}

	public void setIsReadOnly(int isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	public int getConsId() {
		return consId;
	}

	public void setConsId(int consId) {
		this.consId = consId;
	}

	public int getComsId() {
		return comsId;
	}

	public void setComsId(int comsId) {
		this.comsId = comsId;
	}

	public String getFiledName() {
		return filedName;
	}

	public void setFiledName(String filedName) {
		this.filedName = filedName;
	}

}
