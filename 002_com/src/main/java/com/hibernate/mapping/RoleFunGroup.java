/*
 * Serializable bean whose equals and hashCode both use projectId, fkPriorityId and username. Two
 * instances with the same three values count as one entry in a set or map.
 */
package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A row of role_fun_group; the three columns together identify it.
 */
public class RoleFunGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private int projectId;
	private String username;
	private int fkPriorityId;

	public RoleFunGroup() {
	}

	public boolean equals(Object other) {
		// instanceof is false for null, so equals(null) returns false without a null check.
		if (!(other instanceof RoleFunGroup)) {
			return false;
		}
		RoleFunGroup o = (RoleFunGroup) other;
		// username may be null. Two nulls match, but a null never matches a non-null name.
		return projectId == o.projectId && fkPriorityId == o.fkPriorityId
				&& (username == null ? o.username == null : username.equals(o.username));
	}

	public int hashCode() {
		// Example: projectId 2, fkPriorityId 3 and a null username give (2*31+3)*31+0 = 2015.
		// Changing any of the three fields while the object sits in a hash set or map changes this
		// value, and the entry can then no longer be found.
		return (projectId * 31 + fkPriorityId) * 31 + (username == null ? 0 : username.hashCode());
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getFkPriorityId() {
		return fkPriorityId;
	}

	public void setFkPriorityId(int fkPriorityId) {
		this.fkPriorityId = fkPriorityId;
	}
}
