package com.ixvavex.report.entities;

/**
 * A variable of a query condition: its value, where it comes from (VariableType), its DataType,
 * and how the report form shows it. Variables sort by sequence, their order in the condition.
 */
public class VariableBean implements Comparable<VariableBean> {

	private Integer id;
	private String name;
	private String value;
	private Integer type;
	private Integer dataType;
	private Integer sequence;
	private Integer isRequired;
	private String allowEdit;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getDataType() {
		return dataType;
	}

	public void setDataType(Integer dataType) {
		this.dataType = dataType;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	public Integer getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(Integer isRequired) {
		this.isRequired = isRequired;
	}

	public String getAllowEdit() {
		return allowEdit;
	}

	public void setAllowEdit(String allowEdit) {
		this.allowEdit = allowEdit;
	}

	public int compareTo(VariableBean o) {
		int a = sequence == null ? 0 : sequence;
		int b = o.sequence == null ? 0 : o.sequence;
		return a < b ? -1 : (a == b ? 0 : 1);
	}
}
