/*
 * Record of application data tied to a workflow, holding an Integer id, a Workflow reference, and
 * separate activity and workflow Integer ids.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

public class Appdata implements Serializable{

	private Integer appdataid;
	private Workflow workflow;
	
	/**
	 * workflowid is not derived from the workflow reference; the two are set independently.
	 */
	private Integer activityid;
	private Integer workflowid;
	
	public Appdata(){}

	/**
	 * Sets only the id; workflow, activityid and workflowid stay null.
	 */
	public Appdata(Integer appdataid){
		this.appdataid = appdataid;
	}

	public Appdata(Integer appdataid, Workflow workflow){
		this.appdataid = appdataid;
		this.workflow = workflow;
	}

	public Integer getAppdataid(){
		return appdataid;
	}

	public void setAppdataid(Integer appdataid){
		this.appdataid = appdataid;
	}

	public Workflow getWorkflow(){
		return workflow;
	}

	public void setWorkflow(Workflow workflow){
		this.workflow = workflow;
	}

	public Integer getActivityid(){
		return activityid;
	}

	public void setActivityid(Integer activityid){
		this.activityid = activityid;
	}

	public Integer getWorkflowid(){
		return workflowid;
	}

	public void setWorkflowid(Integer workflowid){
		this.workflowid = workflowid;
	}

}
