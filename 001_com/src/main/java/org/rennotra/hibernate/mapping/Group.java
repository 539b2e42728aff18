/*
 * Serializable bean with a nullable Integer key and a name, filled only through the no-argument
 * constructor and setters, with no equality or copy logic.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

/**
 * Group entity (table `group`: groupid, name).
 */
public class Group implements Serializable {

	/**
	 * An Integer rather than an int, so it stays null until a key is set.
	 */
	private Integer groupid;
	private String name;

	public Group() {
	}

	public Integer getGroupid() {
		return groupid;
	}

	public void setGroupid(Integer groupid) {
		this.groupid = groupid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
