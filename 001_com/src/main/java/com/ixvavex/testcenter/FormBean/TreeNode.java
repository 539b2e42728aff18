/*
 * Mutable tree node with display text, an id, a description and a list of child nodes of the same
 * type, so nodes can nest to any depth. The hasChildren flag is stored separately, and setChildren
 * never updates it.
 */
package com.ixvavex.testcenter.FormBean;

import java.util.List;

public class TreeNode {

	private String text;
	/**
	 * Null until set, and stored by reference.
	 */
	private List<TreeNode> children;
	private boolean hasChildren;
	private String id;
	private String desc;

	public TreeNode() {
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public void setChildren(List<TreeNode> children) {
		this.children = children;
	}

	public boolean getHasChildren() {
		return hasChildren;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
