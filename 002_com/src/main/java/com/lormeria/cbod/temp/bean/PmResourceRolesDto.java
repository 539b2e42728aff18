/*
 * Tree node with thirteen String fields and a list of child nodes of this same class. Children go
 * in one at a time through addChild or as a whole list through setChildren. Nothing here checks
 * that a child's parent_id matches this node's id, so whatever builds the tree must keep those
 * links consistent.
 */
package com.lormeria.cbod.temp.bean;

import java.util.ArrayList;

public class PmResourceRolesDto {

	/**
	 * roleId and id are separate fields with no link between them; setting one leaves the other
	 * unchanged.
	 */
	private String roleId;
	private String skill_level;
	private String code;
	private String name;
	private String id;
	private String description;
	private String parent_id;
	private String currency_id;
	/**
	 * A String rather than a boolean, so the value is returned exactly as set and nothing parses
	 * it into true or false.
	 */
	private String is_plan;
	private String original_id;
	private String defineId;
	private String tenant_id;
	private String type;
	/**
	 * Null until the first addChild or setChildren, so a node that was never given a child returns
	 * null from getChildren rather than an empty list.
	 */
	private ArrayList<PmResourceRolesDto> children;

	public PmResourceRolesDto() {
	}

	/**
	 * Creates the list on first use. Duplicates are not filtered, and a node added as its own
	 * child forms a cycle that a recursive walk would never leave.
	 */
	public void addChild(PmResourceRolesDto child) {
		if (children == null) {
			children = new ArrayList<PmResourceRolesDto>();
		}
		children.add(child);
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getSkill_level() {
		return skill_level;
	}

	public void setSkill_level(String skill_level) {
		this.skill_level = skill_level;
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getCurrency_id() {
		return currency_id;
	}

	public void setCurrency_id(String currency_id) {
		this.currency_id = currency_id;
	}

	public String getIs_plan() {
		return is_plan;
	}

	public void setIs_plan(String is_plan) {
		this.is_plan = is_plan;
	}

	public String getOriginal_id() {
		return original_id;
	}

	public void setOriginal_id(String original_id) {
		this.original_id = original_id;
	}

	public String getDefineId() {
		return defineId;
	}

	public void setDefineId(String defineId) {
		this.defineId = defineId;
	}

	public String getTenant_id() {
		return tenant_id;
	}

	public void setTenant_id(String tenant_id) {
		this.tenant_id = tenant_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<PmResourceRolesDto> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<PmResourceRolesDto> children) {
		this.children = children;
	}
}
