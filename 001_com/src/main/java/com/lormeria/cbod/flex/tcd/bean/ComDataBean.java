/*
 * Mutable bean of the kind held in ComBean's dataList: an int pkId with name, value and
 * description strings, each zero or null until its setter runs.
 */
package com.lormeria.cbod.flex.tcd.bean;

public class ComDataBean {

	private int pkId;
	private String name;
	private String value;
	private String description;

	public ComDataBean() {
	}

	public int getPkId() {
		return pkId;
	}

	public void setPkId(int pkId) {
		this.pkId = pkId;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
