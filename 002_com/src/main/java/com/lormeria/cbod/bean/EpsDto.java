/*
 * Holds one node of a tree that can carry a resource and expected start and end dates. It links to
 * its parent through parentId and to its own nodes through children.
 */
package com.lormeria.cbod.bean;

import java.sql.Date;
import java.util.List;

public class EpsDto {

	private String id;
	/**
	 * java.sql.Date, not java.util.Date, so code that sets these fields must convert a
	 * java.util.Date first.
	 */
	private Date expectStart;
	private Date expectEnd;
	private String resourceId;
	private String name;
	private String type;
	private String parentId;
	/**
	 * Null until set, so a leaf may have null rather than an empty list.
	 */
	private List<EpsDto> children;

	public EpsDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getExpectStart() {
		return expectStart;
	}

	public void setExpectStart(Date expectStart) {
		this.expectStart = expectStart;
	}

	public Date getExpectEnd() {
		return expectEnd;
	}

	public void setExpectEnd(Date expectEnd) {
		this.expectEnd = expectEnd;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public List<EpsDto> getChildren() {
		return children;
	}

	public void setChildren(List<EpsDto> children) {
		this.children = children;
	}
}
