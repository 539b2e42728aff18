/*
 * Mutable link record joining a resource id to a resource code id within one tenant, with every
 * field a String set and read through plain accessors and no validation.
 */
package com.lormeria.cbod.temp.bean;

public class PmResourceCodeRefDto {

	private String id;
	private String resource_id;
	private String resource_code_id;
	private String tenant_id;
	/**
	 * is_plan and original_id are plain strings; nothing here limits them to a set of values or
	 * checks original_id against id.
	 */
	private String is_plan;
	private String original_id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getResource_id() {
		return resource_id;
	}

	public void setResource_id(String resourceId) {
		resource_id = resourceId;
	}

	public String getResource_code_id() {
		return resource_code_id;
	}

	public void setResource_code_id(String resourceCodeId) {
		resource_code_id = resourceCodeId;
	}

	public String getTenant_id() {
		return tenant_id;
	}

	public void setTenant_id(String tenantId) {
		tenant_id = tenantId;
	}

	public String getIs_plan() {
		return is_plan;
	}

	public void setIs_plan(String isPlan) {
		is_plan = isPlan;
	}

	public String getOriginal_id() {
		return original_id;
	}

	public void setOriginal_id(String originalId) {
		original_id = originalId;
	}
}
