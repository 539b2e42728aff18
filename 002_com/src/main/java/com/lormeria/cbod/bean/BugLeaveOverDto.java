/*
 * Holds one turn's figures: an int id, a turn name, a float leaveOverPro, and counts for this turn
 * and for all turns.
 */
package com.lormeria.cbod.bean;

public class BugLeaveOverDto {

	private int id;
	private String turnName;
	/**
	 * leaveOverPro is not derived from the two counts here; each of the three values is set
	 * separately by the caller.
	 */
	private float leaveOverPro;
	private int thisTurnCount;
	private int allTurnCount;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTurnName() {
		return turnName;
	}
	public void setTurnName(String turnName) {
		this.turnName = turnName;
	}
	public float getLeaveOverPro() {
		return leaveOverPro;
	}
	public void setLeaveOverPro(float leaveOverPro) {
		this.leaveOverPro = leaveOverPro;
	}
	public int getThisTurnCount() {
		return thisTurnCount;
	}
	public void setThisTurnCount(int thisTurnCount) {
		this.thisTurnCount = thisTurnCount;
	}
	public int getAllTurnCount() {
		return allTurnCount;
	}
	public void setAllTurnCount(int allTurnCount) {
		this.allTurnCount = allTurnCount;
	}

	
	
}
