/*
 * Describes one node of a user tree by an int nodeId, a name, a label and an int access level, all
 * set and read through plain accessors.
 */
package com.lormeria.cbod.bean;

public class UserTreeDto {

	/**
	 * nodeId and accessLevel are primitives, so unset values read 0.
	 */
	private int nodeId;
	private String nodeName;
	private String nodeLable;
	private int accessLevel;

	public UserTreeDto() {
	}

	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeLable() {
		return nodeLable;
	}

	public void setNodeLable(String nodeLable) {
		this.nodeLable = nodeLable;
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}
}
