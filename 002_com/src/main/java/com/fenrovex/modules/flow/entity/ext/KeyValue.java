/*
 * Text/value pair for one choice; fastjson serialises it by its getters into the JSON keys text
 * and value.
 */
package com.fenrovex.modules.flow.entity.ext;

/**
 * 下拉选项：显示文本与取值
 */
public class KeyValue {

	private String text;

	private String value;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
