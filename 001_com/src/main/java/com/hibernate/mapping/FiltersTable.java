/*
 * Serializable bean holding filter text, two names, a public flag and project, user and own ids,
 * exposed as plain get/set pairs with no checks.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class FiltersTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private String filterString;
	/**
	 * Primitive ints read 0 until set, so an unset id cannot be told apart from a stored 0.
	 */
	private int projectId;
	private int id;
	/**
	 * A boxed Byte, so it can be null; unboxing an unset flag throws NullPointerException.
	 */
	private Byte isPublic;
	private int userId;
	private String name;
	private String filterStringName;

	public FiltersTable() {
	}

	public String getFilterString() {
		return filterString;
	}

	public void setFilterString(String filterString) {
		this.filterString = filterString;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Byte getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(Byte isPublic) {
		this.isPublic = isPublic;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilterStringName() {
		return filterStringName;
	}

	public void setFilterStringName(String filterStringName) {
		this.filterStringName = filterStringName;
	}
}
