/*
 * A UserEntity with only an id and a display text; it is always a leaf with no parent, since the
 * children and parent getters return null and their setters discard input.
 */
package com.fenrovex.core.model.vo;

import com.fenrovex.modules.flow.api.entity.UserEntity;

import java.io.Serializable;
import java.util.List;

public class UserBean extends UserEntity {

	private String id;
	
	private String text;
	
	@Override
	public List<UserEntity> getChildren() {
		return null;
	}

	@Override
	public Serializable getId() {
		return this.id;
	}

	@Override
	public Serializable getParentId() {
		return null;
	}

	@Override
	public String getText() {
		return this.text;
	}

	@Override
	public void setChildren(List<UserEntity> list) {
	
	}

	@Override
	public void setId(Serializable id) {
		// String.valueOf turns a null id into the text "null".
		this.id = String.valueOf(id);
	}

	@Override
	public void setParentId(Serializable parentId) {
	
	}

	@Override
	public void setText(String text) {
		this.text = String.valueOf(text);
	}

}
