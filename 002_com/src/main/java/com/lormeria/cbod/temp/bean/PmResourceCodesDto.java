/*
 * Mutable record of one code value with its description, a define_id, a parent_id and a tenant,
 * plus three more text fields that are set and read like the rest. No accessor transforms or
 * checks its value.
 */
package com.lormeria.cbod.temp.bean;

public class PmResourceCodesDto {

	private String id;
	private String code;
	private String description;
	private String define_id;
	/**
	 * parent_id and define_id are stored as given; nothing here checks them against any other
	 * record.
	 */
	private String parent_id;
	private String tenant_id;
	/**
	 * sqlStatement is held as an opaque string; this class never runs or examines it.
	 */
	private String sqlStatement;
	private String codesName;
	/**
	 * ref_id is independent of id, and setting one never changes the other.
	 */
	private String ref_id;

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

	public void setDefine_id(String defineId) {
		define_id = defineId;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parentId) {
		parent_id = parentId;
	}

	public String getTenant_id() {
		return tenant_id;
	}

	public void setTenant_id(String tenantId) {
		tenant_id = tenantId;
	}

	public String getSqlStatement() {
		return sqlStatement;
	}

	public void setSqlStatement(String sqlStatement) {
		this.sqlStatement = sqlStatement;
	}

	public String getCodesName() {
		return codesName;
	}

	public void setCodesName(String codesName) {
		this.codesName = codesName;
	}

	public String getRef_id() {
		return ref_id;
	}

	public void setRef_id(String refId) {
		ref_id = refId;
	}
}
