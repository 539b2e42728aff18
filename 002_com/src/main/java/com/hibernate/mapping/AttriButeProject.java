/*
 * Serializable holder for one custom attribute field of a project: its id, application name,
 * owning module, sort order, display column, name and default value. Access goes through plain
 * getters and setters that do no checking.
 */
package com.hibernate.mapping;

import java.io.Serializable;

/**
 * 项目自定义属性字段
 * */
public class AttriButeProject implements Serializable
{
	/**
	 * 属性ID
	 */
	private Integer attributeId;
	
	/**
	 * 应用名称
	 */
	private String appName;
	
	/**
	 *项目ID
	 */
	private Integer projectId;
	
	/**
	 * 所属模块(需求)
	 */
	private Integer moduleType;

	/**
	 * 排序号
	 */
	private Integer orderId;
	
	/**
	 * 所在列
	 */
	private Integer columIndex;
	
	/**
	 * 属性名称
	 */
	private String value;

	/**
	 * 默认值
	 */
	private String default1;

	
	/**
	 * The Integer fields stay null until set, so callers must handle null before unboxing
	 * columIndex, orderId or moduleType.
	 */
	public Integer getColumIndex() {
		return columIndex;
	}

	public void setColumIndex(Integer columIndex) {
		this.columIndex = columIndex;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getDefault1() {
		return default1;
	}

	public void setDefault1(String default1) {
		this.default1 = default1;
	}

	public Integer getModuleType() {
		return moduleType;
	}

	public void setModuleType(Integer moduleType) {
		this.moduleType = moduleType;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	public Integer getAttributeId() {
		return attributeId;
	}

	public void setAttributeId(Integer attributeId) {
		this.attributeId = attributeId;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	/**
	 * value holds the attribute's name, and default1 holds its default value.
	 */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
