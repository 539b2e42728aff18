/*
 * Holds a role's id and name as strings; the class is Serializable and its accessors only store
 * and return values.
 */
package com.lormeria.cbod.bean;

import java.io.Serializable;

public class SysRoleDto implements Serializable {

	private String id;
	private String name;

	public SysRoleDto() {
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
}
