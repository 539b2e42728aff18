/*
 * Flat project entity parsed from an "id:text" string, both parts kept as strings; it reports null
 * children and a null parent and ignores calls that set them.
 */
package com.fenrovex.modules.flow.entity;

import com.fenrovex.modules.flow.api.entity.ProjectEntity;

import java.io.Serializable;
import java.util.List;

public class MyProject extends ProjectEntity {
	private Serializable id;
	private String text;

	public MyProject(String info) {
		// The colon must come after the first character: "7:Alpha" gives id "7" and text "Alpha",
		// "a:b:c" drops "c", and ":x" or no colon leaves both null.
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
	public List<ProjectEntity> getChildren() {
		return null;
	}

	@Override
	public void setChildren(List<ProjectEntity> children) {
		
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
