/*
 * Holds one parameter of a test case: name, value, a type code from the TYPE_ constants, and
 * data-port, expression, source and ordering fields. Getters for name, description, assign and
 * dataportValue trim and turn null into "". getValue returns the trimmed toString of whatever
 * object is stored. desc and description are separate fields: the constructors fill desc, while
 * getDescription reads only description.
 */
package com.ralrivo.tc.testcase;

import java.io.Serializable;

/**
 * 测试用例参数
 *  
 */
public class Argument implements Serializable {
	private String name;

	/**
	 * Any object may be stored, but getValue hands back value.toString().trim(), or "" for null.
	 */
	private Object value;// 实际参数值
	private String description;

	private String assign;

	/**
	 * One of TYPE_INPUT to TYPE_HAND_DATA, codes 0 to 5.
	 */
	private int type;// 类型

	private String dataPortId;

	private String dataportValue;// 实际参数名称

	private int fkComId;

	private int sequence;// 排序
	// 输入
	public static final int TYPE_INPUT = 0;

	// 输出
	public static final int TYPE_OUTPUT = 1;

	// 校验点
	public static final int TYPE_CHECKPOINT = 2;

	// 导入导出
	public static final int TYPE_EXCHANGE = 3;

	// 依赖
	public static final int TYPE_DATA = 4;

	// 手工定义
	public static final int TYPE_HAND_DATA = 5;

	/**
	 * Codes for the public state field: 0 ready, 1 failed, 2 success.
	 */
	public static final int STATE_READY = 0;

	public static final int STATE_FAILED = 1;

	public static final int STATE_SUCCESS = 2;

	public String desc;

	public Integer state;

	public String expression;

	public String datasource;

	public String setName;
	
	public Argument() {

	}
	
	/**
	 * _type is unboxed into the int field, so a null type throws NullPointerException.
	 */
	public Argument(Integer _type, String _name, String _desc, String _value,
			String _setName) {
		this.type = _type;
		this.name = _name;
		this.desc = _desc;
		this.value = _value;
		this.setName = _setName;
	}

	public Argument(String _name, String _desc, String _value) {
		this.name = _name;
		this.desc = _desc;
		this.value = _value;
	}

	public Argument(String _name, String _assign, String _desc, String _value) {
		this.name = _name;
		this.desc = _desc;
		this.value = _value;
		this.assign = _assign;
	}

	public int getFkComId() {
		return fkComId;
	}

	public void setFkComId(int fkComId) {
		this.fkComId = fkComId;
	}

	public Argument(int type, String name) {
		this(type, name, null);
	}

	/**
	 * Goes through the setters; the two-argument form passes a null value, which getValue later
	 * reports as "".
	 */
	public Argument(int type, String name, String value) {
		setType(type);
		setName(name);
		setValue(value);
	}

	public String getDescription() {
		if (description == null)
			return "";

		return description.trim();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		if (name == null)
			return "";

		return name.trim();
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		if (value == null)
			return "";

		// For example, Integer 5 comes back as "5" and " a " as "a".
		return value.toString().trim();
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Returns the trimmed name, or "" when the name is unset.
	 */
	public String toString() {
		return getName();
	}
	
	/**
	 * Shows the raw fields, untrimmed, with unset ones printed as "null".
	 */
	public String toString2() {
		return "Argument [name=" + name + ", value=" + value
				+ ", description=" + description + ", assign=" + assign
				+ ", type=" + type + ", dataPortId=" + dataPortId
				+ ", dataportValue=" + dataportValue + ", sequence=" + sequence
				+ ", desc=" + desc + ", state=" + state + ", expression="
				+ expression + ", datasource=" + datasource + ", setName="
				+ setName + "]";
	}

	public String getAssign() {
		if (assign == null)
			return "";

		return assign.trim();
	}

	public void setAssign(String assign) {
		this.assign = assign;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getSetName() {
		return setName;
	}

	public void setSetName(String setName) {
		this.setName = setName;
	}

	public String getDataPortId() {
		return dataPortId;
	}

	public void setDataPortId(String dataPortId) {
		this.dataPortId = dataPortId;
	}

	public String getDataportValue() {
		if (dataportValue == null)
			return "";

		return dataportValue.trim();
	}

	public void setDataportValue(String dataportValue) {
		this.dataportValue = dataportValue;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
}
