/*
 * Represents a code value that can form a tree. Each bean keeps a parent_id string and an optional
 * list of child beans of the same type, filled one at a time through addChild or replaced
 * wholesale through setChildren. All other values are plain String fields with no checks. Nothing
 * here links parent_id to the children list, so callers must keep the two consistent when they
 * build the tree.
 */
package com.lormeria.cbod.bean;

import java.util.ArrayList;
import java.util.List;

public class PmTaskCodeDto {

	private String id;
	private String code;
	private String description;
	private String define_id;
	private String parent_id;
	private String tenant_id;
	private String sequence;
	private String newCodeId;
	/**
	 * Stores a statement as plain text; this class never runs or checks it.
	 */
	private String sqlStatement;
	private String define_type;
	private String max_length;
	private String eps_or_project_id;
	private String is_confidential;
	
	private String type;
	
	/**
	 * Null until addChild or setChildren runs, so getChildren can return null for a bean that
	 * never had children added.
	 */
	private List<PmTaskCodeDto> children;

	public String getSqlStatement() {
		return sqlStatement;
	}

	public void setSqlStatement(String sqlStatement) {
		this.sqlStatement = sqlStatement;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDefine_id() {
		return define_id;
	}

	public void setDefine_id(String define_id) {
		this.define_id = define_id;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getTenant_id() {
		return tenant_id;
	}

	public void setTenant_id(String tenant_id) {
		this.tenant_id = tenant_id;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getNewCodeId() {
		return newCodeId;
	}

	public void setNewCodeId(String newCodeId) {
		this.newCodeId = newCodeId;
	}

	public String getDefine_type() {
		return define_type;
	}

	public void setDefine_type(String define_type) {
		this.define_type = define_type;
	}

	public String getMax_length() {
		return max_length;
	}

	public void setMax_length(String max_length) {
		this.max_length = max_length;
	}

	public String getEps_or_project_id() {
		return eps_or_project_id;
	}

	public void setEps_or_project_id(String eps_or_project_id) {
		this.eps_or_project_id = eps_or_project_id;
	}

	public String getIs_confidential() {
		return is_confidential;
	}

	public void setIs_confidential(String is_confidential) {
		this.is_confidential = is_confidential;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<PmTaskCodeDto> getChildren() {
		return children;
	}

	public void setChildren(List<PmTaskCodeDto> children) {
		this.children = children;
	}
	
	/**
	 * Creates the list on first use and then appends to it, so children keep insertion order.
	 * Adding the same bean twice stores it twice, and a null argument is appended as is. After
	 * setChildren with a caller's list, later addChild calls write into that same list.
	 */
	public void addChild(PmTaskCodeDto dto){
		if(children == null){
			children = new ArrayList<PmTaskCodeDto>();
		}
		children.add(dto);
	}

}
