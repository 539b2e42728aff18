/*
 * A RoleEntity carrying only an id and text; it reports no parent and no children, and its parent
 * and children setters ignore their arguments.
 */
package com.fenrovex.modules.flow.bean;

import com.fenrovex.modules.flow.api.entity.RoleEntity;

import java.io.Serializable;
import java.util.List;

public class RoleBean extends RoleEntity {

	private String id;
	
	private String text;
	
	
	public List<RoleEntity> getChildren() {
		return null;
	}

	public Serializable getId() {
		return this.id;
	}

	public Serializable getParentId() {
		return null;
	}

	public String getText() {
		return this.text;
	}

	public void setChildren(List<RoleEntity> children) {
	}

	public void setId(Serializable id) {
		this.id = String.valueOf(id);
	}

	public void setParentId(Serializable parentId) {
	}

	public void setText(String text) {
		// Stored as given, so a null text stays null here, unlike setId which converts through
		// String.valueOf.
		this.text = text;
	}

}
