/*
 * Node of a tree: each node has a name, a type, an id, a list of NoTaskReportDto items and a list
 * of child nodes of this same class, so a whole tree can be reached from its root.
 */
package com.lormeria.cbod.temp.bean;

import java.util.ArrayList;
import java.util.List;

public class NoTaskUserTreeDto {

	private String nodeName;
	private String nodeType;
	private String id;
	/**
	 * Both lists start null, and the setters keep the caller's list object itself, so later
	 * changes to that list show through the getters.
	 */
	private ArrayList<NoTaskReportDto> reportList;
	private List<NoTaskUserTreeDto> children;

	public NoTaskUserTreeDto() {
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<NoTaskReportDto> getReportList() {
		return reportList;
	}

	public void setReportList(ArrayList<NoTaskReportDto> reportList) {
		this.reportList = reportList;
	}

	public List<NoTaskUserTreeDto> getChildren() {
		return children;
	}

	public void setChildren(List<NoTaskUserTreeDto> children) {
		this.children = children;
	}
}
