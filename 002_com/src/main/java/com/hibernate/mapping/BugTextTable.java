/*
 * Serializable holder of two text fields keyed by a primitive int id, which reads 0 until set.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class BugTextTable implements Serializable {

	/**
	 * A fixed value, so Java serialization does not compute a class-layout-based id for this
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String description;
	private String additionalInformation;
	private int id;

	public BugTextTable() {
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAdditionalInformation() {
		return additionalInformation;
	}

	public void setAdditionalInformation(String additionalInformation) {
		this.additionalInformation = additionalInformation;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
