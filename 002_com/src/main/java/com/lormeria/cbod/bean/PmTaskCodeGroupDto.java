/*
 * Holds one group definition as a flat bean of String fields, each with a getter and setter pair
 * and no logic. Each value is null until set, and sequence and max_length must be parsed by
 * callers if they are to be used as numbers.
 */
package com.lormeria.cbod.bean;

public class PmTaskCodeGroupDto {

	private String id;
	private String define_type;
	private String name;
	private String max_length;
	private String is_confidential;
	private String eps_or_project_id;
	private String sequence;
	private String tenant_id;
	/**
	 * oldId sits beside id as a second, independent identifier; nothing in this class copies one
	 * into the other.
	 */
	private String oldId;
	
	public String getOldId() {
		return oldId;
	}

	public void setOldId(String oldId) {
		this.oldId = oldId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefine_type() {
		return define_type;
	}

	public void setDefine_type(String define_type) {
		this.define_type = define_type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMax_length() {
		return max_length;
	}

	public void setMax_length(String max_length) {
		this.max_length = max_length;
	}

	public String getIs_confidential() {
		return is_confidential;
	}

	public void setIs_confidential(String is_confidential) {
		this.is_confidential = is_confidential;
	}

	public String getEps_or_project_id() {
		return eps_or_project_id;
	}

	public void setEps_or_project_id(String eps_or_project_id) {
		this.eps_or_project_id = eps_or_project_id;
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

}
