/*
 * Holds one runner step: a numeric ID and the script text that Runner reads from RUNSCRIPT.
 */
package com.ixvavex.agent.vo;

public class Node {
	
	private int ID;
	private String SCRIPT;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getSCRIPT() {
		return SCRIPT;
	}

	public void setSCRIPT(String sCRIPT) {
		SCRIPT = sCRIPT;
	}

	

}
