/*
 * Mutable bean of identity fields (caseName, name, int pkId, version string, desc and
 * derivativeType) plus two child lists, one of ComDataBean entries and one of AttributeBean
 * entries. Nothing is derived or validated. Each getter returns exactly what its setter stored.
 */
package com.lormeria.cbod.flex.tcd.bean;

import java.util.List;

public class ComBean {

	private String caseName;
	private String name;
	private int pkId;
	private String version;
	private String desc;
	private int derivativeType;
	/**
	 * Null until setDataList is called. Lists are stored and returned by reference, so a caller
	 * who edits a list after passing it in changes this bean as well.
	 */
	private List<ComDataBean> dataList;
	private List<AttributeBean> attributeList;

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

	public List<ComDataBean> getDataList() {
		return dataList;
	}

	public void setDataList(List<ComDataBean> dataList) {
		this.dataList = dataList;
	}

	public List<AttributeBean> getAttributeList() {
		return attributeList;
	}

	public void setAttributeList(List<AttributeBean> attributeList) {
		this.attributeList = attributeList;
	}
}
