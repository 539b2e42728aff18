/*
 * Transition record owned by a Route instead of an Activity, with the same Byte target and Integer
 * target id fields as the activity form.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

public class Rttransitionto implements Serializable{

	private Integer transitionid;
	private Route route;

	private Byte target;
	private Integer targetid;
	
	public Rttransitionto(){}

	/**
	 * Sets only the route; transitionid, target and targetid stay null.
	 */
	public Rttransitionto(Route route){
		this.route = route;
	}

	public Rttransitionto(Route route, Byte target, Integer targetid){
		this.route = route;
		this.target = target;
		this.targetid = targetid;
	}
	public Integer getTransitionid(){
		return transitionid;
	}

	public void setTransitionid(Integer transitionid){
		this.transitionid = transitionid;
	}

	public Route getRoute(){
		return route;
	}

	public void setRoute(Route route){
		this.route = route;
	}

	public Byte getTarget(){
		return target;
	}

	public void setTarget(Byte target){
		this.target = target;
	}

	public Integer getTargetid(){
		return targetid;
	}

	public void setTargetid(Integer targetid){
		this.targetid = targetid;
	}
}
