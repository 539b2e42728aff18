/*
 * Holds a unit name under an int id, which reads 0 until set, with a canDelete flag kept as a
 * String rather than a boolean.
 */
package com.lormeria.cbod.bean;

public class TaskCodeUnitDto {

	private int id;
	private String unitName;
	private String canDelete;

	public TaskCodeUnitDto() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getCanDelete() {
		return canDelete;
	}

	public void setCanDelete(String canDelete) {
		this.canDelete = canDelete;
	}
}
