/*
 * Holds a fixed key, value and weight, all text, and orders properties by key alone in natural
 * String order, so a sorted set keeps one property per key; a null key makes compareTo throw.
 */
package com.autorunner.keywordview.tree.node;

/**
 * 对象库中一个对象的识别属性：属性名、属性值和权重（权重大于0表示用于识别）
 */
public class ObjectProperty implements Comparable<ObjectProperty> {
	private String key;
	private String value;
	private String weight;

	public ObjectProperty(String key, String value, String weight) {
		this.key = key;
		this.value = value;
		this.weight = weight;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public String getWeight() {
		return weight;
	}

	public int compareTo(ObjectProperty o) {
		return key.compareTo(o.key);
	}
}
