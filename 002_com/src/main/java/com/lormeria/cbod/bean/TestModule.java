/*
 * Models a tree of modules: each node holds an int id, name, type and parentId, optional cycle
 * start and end dates as strings, and its child nodes.
 */
package com.lormeria.cbod.bean;

import java.util.ArrayList;
import java.util.List;

public class TestModule {

	/**
	 * Starts as an empty list so addChildren works right away; setChildren swaps in the given
	 * list.
	 */
	private List<TestModule> children = new ArrayList<TestModule>();
	private int id;
	private String name;
	private int type;
	private int parentId;
	private String cycleStartDate;
	private String cycleEndDate;

	public TestModule() {
	}

	/**
	 * Appends to the current list, so after setChildren it changes the list the caller passed in.
	 */
	public void addChildren(TestModule child) {
		children.add(child);
	}

	public List<TestModule> getChildren() {
		return children;
	}

	public void setChildren(List<TestModule> children) {
		this.children = children;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getCycleStartDate() {
		return cycleStartDate;
	}

	public void setCycleStartDate(String cycleStartDate) {
		this.cycleStartDate = cycleStartDate;
	}

	public String getCycleEndDate() {
		return cycleEndDate;
	}

	public void setCycleEndDate(String cycleEndDate) {
		this.cycleEndDate = cycleEndDate;
	}
}
