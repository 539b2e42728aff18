/*
 * Holds an oldValue and newValue pair with an int index. The index defaults to 0 when never set,
 * so index 0 and "not set" look the same.
 */
package com.ralrivo.tc.model;

public class HistoryModel {

	private String oldValue;
	private String newValue;
	private int index;

	public HistoryModel() {
	}

	public String getOldValue() {
		return oldValue;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
