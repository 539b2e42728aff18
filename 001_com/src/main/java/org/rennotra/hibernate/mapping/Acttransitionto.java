/*
 * Holds one outgoing transition of an activity: the owning Activity, a Byte target field and the
 * target's Integer id, plus separate workflow and activity ids.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

public class Acttransitionto implements Serializable{
	
	private Integer transitionid;
	private Activity activity;

	private Byte target;
	private Integer targetid;
	
	/**
	 * workflowid and activityid are independent of the activity reference; setActivity does not
	 * change activityid.
	 */
	private Integer workflowid;
	private Integer activityid;
	
	public Acttransitionto(){}

	/**
	 * Leaves transitionid, workflowid and activityid null; transitionid changes only through
	 * setTransitionid.
	 */
	public Acttransitionto(Activity activity, Byte target, Integer targetid){
		this.activity = activity;
		this.target = target;
		this.targetid = targetid;
	}

	public Integer getTransitionid(){
		return transitionid;
	}

	public void setTransitionid(Integer transitionid){
		this.transitionid = transitionid;
	}

	public Activity getActivity(){
		return activity;
	}

	public void setActivity(Activity activity){
		this.activity = activity;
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
	
	public Integer getWorkflowid(){
		return workflowid;
	}

	public void setWorkflowid(Integer workflowid){
		this.workflowid = workflowid;
	}

	public Integer getActivityid(){
		return activityid;
	}

	public void setActivityid(Integer activityid){
		this.activityid = activityid;
	}
	
}
