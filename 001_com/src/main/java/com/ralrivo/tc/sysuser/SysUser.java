/*
 * Serializable user entity carrying only a string id, read and written through a getter and a
 * setter.
 */
package com.ralrivo.tc.sysuser;

import java.io.Serializable;

/**
 * User entity (table sys_user, id).
 */
public class SysUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	public SysUser() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
