/*
 * Mutable bean with a name string and two ints, unit and type. Both ints are zero until set, and
 * no range is checked.
 */
package com.lormeria.cbod.flex.module;

public class TaskResource {

	private String name;
	private int unit;
	private int type;

	public TaskResource() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
