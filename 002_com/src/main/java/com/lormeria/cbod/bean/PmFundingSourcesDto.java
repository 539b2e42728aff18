/*
 * Funding-source node that forms a tree through parentId and a lazily created list of children of
 * the same type. Apart from children, every field is a string stored unchecked.
 */
package com.lormeria.cbod.bean;

import java.util.ArrayList;

public class PmFundingSourcesDto {

	private String id;
	private String name;
	private String description;
	private String parentId;
	private String tenantId;
	/**
	 * Null until the first addChild or setChildren, so a leaf node returns null from getChildren.
	 */
	private ArrayList<PmFundingSourcesDto> children;

	public PmFundingSourcesDto() {
	}

	/**
	 * Builds the list on the first call, then appends; nulls and duplicates are kept, and parentId
	 * is not set on the child.
	 */
	public void addChild(PmFundingSourcesDto child) {
		if (children == null) {
			children = new ArrayList<PmFundingSourcesDto>();
		}
		children.add(child);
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public ArrayList<PmFundingSourcesDto> getChildren() {
		return children;
	}

	/**
	 * Swaps in the given list, and any later addChild appends to that list.
	 */
	public void setChildren(ArrayList<PmFundingSourcesDto> children) {
		this.children = children;
	}
}
