/*
 * Tree node with eight String fields and a list of child nodes of this same class. Children are
 * added one at a time through addChild or replaced as a whole through setChildren.
 */
package com.lormeria.cbod.temp.bean;

import java.util.ArrayList;

public class PmExpenseAccountDto {

	private String id;
	private String code;
	private String name;
	private String description;
	private String parent_id;
	private String sequence;
	private String tenant_id;
	/**
	 * Stays null until addChild or setChildren runs, so getChildren returns null, not an empty
	 * list, for a node that was never given a child.
	 */
	private ArrayList<PmExpenseAccountDto> children;
	private String oldId;

	public PmExpenseAccountDto() {
	}

	/**
	 * Creates the list on the first call. After one call the list has size one, and adding the
	 * same child twice stores it twice because nothing filters duplicates.
	 */
	public void addChild(PmExpenseAccountDto child) {
		if (children == null) {
			children = new ArrayList<PmExpenseAccountDto>();
		}
		children.add(child);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getTenant_id() {
		return tenant_id;
	}

	public void setTenant_id(String tenant_id) {
		this.tenant_id = tenant_id;
	}

	public ArrayList<PmExpenseAccountDto> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<PmExpenseAccountDto> children) {
		this.children = children;
	}

	public String getOldId() {
		return oldId;
	}

	public void setOldId(String oldId) {
		this.oldId = oldId;
	}
}
