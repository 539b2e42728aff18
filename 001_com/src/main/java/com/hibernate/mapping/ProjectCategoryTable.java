/*
 * Serializable bean for one category: its id and text, a parent id and child number, and project
 * and user ids, creatable empty or fully filled in one call.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class ProjectCategoryTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private int categoryId;
	private String category;
	/**
	 * Primitive ints read 0 until set, so an empty-constructed category has parentId 0 and childNo
	 * 0.
	 */
	private int parentId;
	private int childNo;
	private int projectId;
	private int userId;

	public ProjectCategoryTable() {
	}

	/**
	 * Arguments run projectId, categoryId, category, userId, parentId, childNo, an order unlike
	 * the field order, so positional calls must follow this list.
	 */
	public ProjectCategoryTable(int projectId, int categoryId, String category, int userId, int parentId, int childNo) {
		this.projectId = projectId;
		this.categoryId = categoryId;
		this.category = category;
		this.userId = userId;
		this.parentId = parentId;
		this.childNo = childNo;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getChildNo() {
		return childNo;
	}

	public void setChildNo(int childNo) {
		this.childNo = childNo;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
