/*
 * Makes each role a Swing tree node carrying enter and leave case names and tables and a runner
 * id. The node always reports itself as a non-leaf, and its label comes from the name set through
 * setName.
 */
package com.ralrivo.tc.model;

import javax.swing.tree.DefaultMutableTreeNode;

public class Role extends DefaultMutableTreeNode {
	private String name;
	private String enterCaseName;
	private String leaveCaseName;
	private String enterCaseTable;
	private String leaveCaseTable;
	private int runnerid;
	public static final int ENTER_ROLE_DATA = 0;
	public static final int LEAVE_ROLE_DATA = 1;
	public static final int IDENTITY = 2;

	/**
	 * Starting name as "" keeps toString from returning null until setName is called with null.
	 */
	public Role() {
		this.setAllowsChildren(true);
		this.name = "";
	}

	/**
	 * Always false, so a JTree shows the node as expandable even when it has no children.
	 */
	public boolean isLeaf() {
		return false;
	}

	public String getEnterCaseTable() {
		return enterCaseTable;
	}

	public void setEnterCaseTable(String enterCaseTable) {
		this.enterCaseTable = enterCaseTable;
	}

	public String getEnterCaseName() {
		return enterCaseName;
	}

	public void setEnterCaseName(String enterCaseName) {
		this.enterCaseName = enterCaseName;
	}

	public String getLeaveCaseTable() {
		return leaveCaseTable;
	}

	public void setLeaveCaseTable(String leaveCaseTable) {
		this.leaveCaseTable = leaveCaseTable;
	}

	public String getLeaveCaseName() {
		return leaveCaseName;
	}

	public void setLeaveCaseName(String leaveCaseName) {
		this.leaveCaseName = leaveCaseName;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Stores the name both as the node's user object and in name. toString returns name, which is
	 * the text a default tree renderer displays.
	 */
	public void setName(String roleName) {
		setUserObject(roleName);
		name = roleName;
	}

	public String toString() {
		return this.name;
	}
	public int getRunnerid() {
		return this.runnerid;
	}

	public void setRunnerid(int runnerid) {
		this.runnerid = runnerid;
	}
}
