package com.lormeria.cbod.flex.tcd.bean;

import java.io.Serializable;

public class ComBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String caseName;
	private String name;
	private int pkId;
	private String version;
	private String desc;
	private int derivativeType;

	public ComBean() {
	}

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPkId() {
		return pkId;
	}

	public void setPkId(int pkId) {
		this.pkId = pkId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getDerivativeType() {
		return derivativeType;
	}

	public void setDerivativeType(int derivativeType) {
		this.derivativeType = derivativeType;
	}
}
