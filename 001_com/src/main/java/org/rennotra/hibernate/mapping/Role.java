package org.rennotra.hibernate.mapping;

import java.io.Serializable;

/**
 * Role entity (table sw_role: roleid, name).
 */
public class Role implements Serializable {

	private Integer roleid;
	private String name;

	public Role() {
	}

	/** copy constructor; a null source gives an empty role */
	public Role(Role role) {
		if (role != null) {
			this.roleid = role.roleid;
			this.name = role.name;
		}
	}

	public Integer getRoleid() {
		return roleid;
	}

	public void setRoleid(Integer roleid) {
		this.roleid = roleid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
