/*
 * Describes one function a control offers, fixed at construction since there are no setters;
 * toString yields only the display name, and both arrays are stored and returned as the same
 * references the caller passed.
 */
package com.autorunner.keywordview.bean;

/**
 * 对象（控件）上可调用的函数：显示名、调用标识、参数名和参数缺省值
 */
public class ComponentFunction {
	private String name;
	private String identifier;
	private String[] parameter;
	private String[] defaultValue;

	public ComponentFunction(String name, String identifier, String[] parameter, String[] defaultValue) {
		this.name = name;
		this.identifier = identifier;
		this.parameter = parameter;
		this.defaultValue = defaultValue;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String[] getParameter() {
		return parameter;
	}

	public String[] getDefaultValue() {
		return defaultValue;
	}

	public String toString() {
		return name;
	}
}
