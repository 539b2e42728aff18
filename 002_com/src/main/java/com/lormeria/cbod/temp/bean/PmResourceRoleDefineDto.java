/*
 * Four String properties, code, name, description and id, each with a plain accessor pair and no
 * checks. Unlike PmResourceRolesDto it has no children list, so it cannot form a tree.
 */
package com.lormeria.cbod.temp.bean;

public class PmResourceRoleDefineDto {

	private String code;
	private String name;
	private String description;
	private String id;

	public PmResourceRoleDefineDto() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
