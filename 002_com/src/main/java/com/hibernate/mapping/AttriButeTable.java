/*
 * Serializable property bag with a nullable Integer key, Integer type and template references,
 * String name, description and default texts, and two int flags. It has no logic beyond accessors,
 * and each field is set on its own.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class AttriButeTable implements Serializable {

	/**
	 * An explicit value stops Java serialization from computing one from the class layout, so
	 * adding a member does not by itself reject streams written earlier.
	 */
	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer moduleType;
	private String abName;
	private Integer showType;
	private String defaultValue;
	private String abDesc;
	private String default1;
	/**
	 * visibleType and required are primitive ints, so when unset they read as 0, whereas the
	 * Integer fields read as null.
	 */
	private int visibleType;
	private int required;
	private Integer templetId;

	public AttriButeTable() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getModuleType() {
		return moduleType;
	}

	public void setModuleType(Integer moduleType) {
		this.moduleType = moduleType;
	}

	public String getAbName() {
		return abName;
	}

	public void setAbName(String abName) {
		this.abName = abName;
	}

	public Integer getShowType() {
		return showType;
	}

	public void setShowType(Integer showType) {
		this.showType = showType;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getAbDesc() {
		return abDesc;
	}

	public void setAbDesc(String abDesc) {
		this.abDesc = abDesc;
	}

	public String getDefault1() {
		return default1;
	}

	public void setDefault1(String default1) {
		this.default1 = default1;
	}

	public int getVisibleType() {
		return visibleType;
	}

	public void setVisibleType(int visibleType) {
		this.visibleType = visibleType;
	}

	public int getRequired() {
		return required;
	}

	public void setRequired(int required) {
		this.required = required;
	}

	public Integer getTempletId() {
		return templetId;
	}

	public void setTempletId(Integer templetId) {
		this.templetId = templetId;
	}
}
