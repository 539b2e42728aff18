/*
 * Mutable bean of a string id, name and reMark with an int useType. Each is null or zero until
 * set, and none is checked.
 */
package com.lormeria.cbod.flex.tcd.bean;

public class DataPoolBeanVo {

	private String id;
	private String name;
	private String reMark;
	private int useType;

	public DataPoolBeanVo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReMark() {
		return reMark;
	}

	public void setReMark(String reMark) {
		this.reMark = reMark;
	}

	public int getUseType() {
		return useType;
	}

	public void setUseType(int useType) {
		this.useType = useType;
	}
}
