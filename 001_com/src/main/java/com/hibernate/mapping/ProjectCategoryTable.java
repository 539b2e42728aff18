package com.hibernate.mapping;

import java.io.Serializable;

public class ProjectCategoryTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private String categoryId;
	private String category;
	private String parentId;
	private String childNo;

	public ProjectCategoryTable() {
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getChildNo() {
		return childNo;
	}

	public void setChildNo(String childNo) {
		this.childNo = childNo;
	}
}
