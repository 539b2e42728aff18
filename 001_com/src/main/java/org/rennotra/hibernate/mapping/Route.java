package org.rennotra.hibernate.mapping;

import java.io.Serializable;

/**
 * Route entity (table route: routeid, id, name, workflowid). id is the route's id in the
 * workflow template, routeid the stored key.
 */
public class Route implements Serializable {

	private Integer routeid;
	private Integer id;
	private String name;
	private Workflow workflow;
	private Integer workflowId;

	public Route() {
	}

	public Integer getRouteid() {
		return routeid;
	}

	public void setRouteid(Integer routeid) {
		this.routeid = routeid;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	public Integer getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(Integer workflowId) {
		this.workflowId = workflowId;
	}
}
