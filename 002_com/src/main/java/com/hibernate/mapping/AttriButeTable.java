package com.hibernate.mapping;

import java.io.Serializable;

public class AttriButeTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int moduleType;
	private String abName;
	private int showType;
	private String defaultValue;
	private String abDesc;
	private String default1;
	private int visibleType;
	private int required;
	private int templetId;

	public AttriButeTable() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getModuleType() {
		return moduleType;
	}

	public void setModuleType(int moduleType) {
		this.moduleType = moduleType;
	}

	public String getAbName() {
		return abName;
	}

	public void setAbName(String abName) {
		this.abName = abName;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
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

	public int getTempletId() {
		return templetId;
	}

	public void setTempletId(int templetId) {
		this.templetId = templetId;
	}
}
