/*
 * Describes one outgoing edge of an activity: the id of its target and a char telling whether that
 * target is an activity ('a') or a route ('r'). New instances point at an activity with no id
 * until targetId is set.
 */
package org.rennotra.model;

public class Transition{
	public static final char TRANSITION_TARGET_ACTIVITY='a';
	public static final char TRANSITION_TARGET_ROUTE='r';

	private Integer targetId;
	
	private char target;

	public Transition() {
		target=TRANSITION_TARGET_ACTIVITY;
	}
	
	public Transition(Transition transition) {
		this.target=transition.target;
		// Rebuilds the boxed id so the copy holds its own Integer; a null id stays null.
		this.targetId=transition.targetId==null?null:new Integer(transition.targetId);
	}
	
	public Transition(Integer targetId, char target) {
		this.targetId=targetId;
		this.target=target;
	}

	public char getTarget() {
		return target;
	}

	public void setTarget(char character) {
		this.target = character;
	}

	public Integer getTargetId() {
		return targetId;
	}

	public void setTargetId(Integer targetId) {
		this.targetId = targetId;
	}

	public char getTRANSITION_TARGET_ACTIVITY() {
		return TRANSITION_TARGET_ACTIVITY;
	}

	public char getTRANSITION_TARGET_ROUTE() {
		return TRANSITION_TARGET_ROUTE;
	}
}
