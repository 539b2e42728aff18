/*
 * Flat user entity parsed from an "id:text" string, both parts kept as strings; getChildren and
 * getParentId return null and their setters do nothing.
 */
package com.fenrovex.modules.flow.entity;

import com.fenrovex.modules.flow.api.entity.UserEntity;

import java.io.Serializable;
import java.util.List;

public class MyUser extends UserEntity {
	private Serializable id;
	private String text;

	public MyUser(String info) {
		// A colon at index 0 or no colon skips parsing: "u1:Lee" gives id "u1" and text "Lee",
		// while ":Lee" leaves both fields null.
		if (info != null && info.indexOf(":") > 0) {
			// "id:text"；保留尾部空串，使 "id:" 也能得到两段
			String [] arr = info.split(":", -1);
			setId(arr[0]);
			setText(arr[1]);
		}
	}

	@Override
	public Serializable getId() {
		return id;
	}

	@Override
	public List<UserEntity> getChildren() {
		return null;
	}

	@Override
	public void setChildren(List<UserEntity> children) {
		
	}

	@Override
	public Serializable getParentId() {
		return null;
	}

	@Override
	public void setParentId(Serializable parentId) {
		
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void setId(Serializable id) {
		this.id = id;
	}

}
