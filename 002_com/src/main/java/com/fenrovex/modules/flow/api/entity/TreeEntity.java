/*
 * Abstract tree node: subclasses supply an id, display text, parent id and child list, and the
 * base class only builds the toString form from id and text.
 */
package com.fenrovex.modules.flow.api.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 树节点实体类
 * 
 */
public abstract class TreeEntity<T> {


	/**
	 * 获取ID
	 */
	public abstract Serializable getId();
	
	/**
	 * 获取子节点
	 */
	public abstract List<T> getChildren();
	
	/**
	 * 设置子节点
	 */
	public abstract void setChildren(List<T> children);
	
	/**
	 * 获取父节点ID，如果没有父节点，请发空
	 * @return
	 */
	public abstract Serializable getParentId();
	
	/**
	 * 设置父节点ID
	 * @param parentId
	 */
	public abstract void setParentId(Serializable parentId);
	
	/**
	 * 获取显示名称
	 * @return
	 */
	public abstract String getText();

	public abstract void setText(String text);

	public abstract void setId(Serializable id);

	@Override
	public String toString() {
		// Id 7 and text "Admin" give "7:Admin"; a null part prints as "null".
		return this.getId() + ":" + this.getText();
	}
	
}
