/*
 * Serializable bean pairing a name with an id. Both are strings that start null, and the setters
 * store whatever they are given without checking it.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class ModuleAttributeTempletTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String id;

	public ModuleAttributeTempletTable() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
