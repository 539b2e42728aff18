/*
 * Mutable definition record holding a name, a maximum length, a confidentiality marker, a sequence
 * and a tenant, all stored as Strings through plain accessors.
 */
package com.lormeria.cbod.temp.bean;

public class PmResourceCodesDefineDto {

	private String id;
	private String name;
	/**
	 * max_length and sequence are text, not numbers, so a caller that compares or sorts by them
	 * must parse them first; nothing here checks that they hold digits.
	 */
	private String max_length;
	private String is_confidential;
	private String sequence;
	private String tenant_id;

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

	public String getMax_length() {
		return max_length;
	}

	public void setMax_length(String maxLength) {
		max_length = maxLength;
	}

	public String getIs_confidential() {
		return is_confidential;
	}

	public void setIs_confidential(String isConfidential) {
		is_confidential = isConfidential;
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

	public void setTenant_id(String tenantId) {
		tenant_id = tenantId;
	}
}
