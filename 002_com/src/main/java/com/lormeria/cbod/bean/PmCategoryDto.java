/*
 * Mutable category record with snake_case fields that keep their spelling in the accessors. It can
 * be filled field by field through the setters or all at once through the nine-argument
 * constructor. Only sequence is numeric; the rest are strings that are stored unchecked.
 */
package com.lormeria.cbod.bean;

public class PmCategoryDto {

	private String name;
	private String id;
	private String code;
	private String description;
	/**
	 * An int, so a category built with the empty constructor has sequence 0 until it is set.
	 */
	private int sequence;
	private String type_id;
	/**
	 * Held as a string rather than a boolean, so any text, null included, is accepted.
	 */
	private String can_delete;
	private String category_detail;
	private String tenant_id;

	public PmCategoryDto() {
	}

	/**
	 * Assigns all nine fields in one call. The parameter order starts with id, code and then name,
	 * unlike the field order where name comes first, so positional arguments must follow this
	 * parameter list.
	 */
	public PmCategoryDto(String id, String code, String name, String description, int sequence, String type_id,
			String can_delete, String category_detail, String tenant_id) {
		this.id = id;
		this.code = code;
		this.name = name;
		this.description = description;
		this.sequence = sequence;
		this.type_id = type_id;
		this.can_delete = can_delete;
		this.category_detail = category_detail;
		this.tenant_id = tenant_id;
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

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public String getCan_delete() {
		return can_delete;
	}

	public void setCan_delete(String can_delete) {
		this.can_delete = can_delete;
	}

	public String getCategory_detail() {
		return category_detail;
	}

	public void setCategory_detail(String category_detail) {
		this.category_detail = category_detail;
	}

	public String getTenant_id() {
		return tenant_id;
	}

	public void setTenant_id(String tenant_id) {
		this.tenant_id = tenant_id;
	}
}
