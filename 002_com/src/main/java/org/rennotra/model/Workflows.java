/*
 * Keeps a collection of workflows keyed by Integer; the no-argument constructor starts it empty,
 * while the map constructor and the setter store the caller's map as is, null included.
 */
package org.rennotra.model;

import java.util.HashMap;
import java.util.Map;

public class Workflows {

	public Workflows() {
		workflows = new HashMap<Integer, Workflow>();
	}
	public Workflows(Map<Integer, Workflow> workflows) {
		this.workflows=workflows;

	}

	private Map<Integer, Workflow> workflows=null;

	public Map<Integer, Workflow> getWorkflows() {
		return workflows;
	}

	public void setWorkflows(Map<Integer, Workflow> workflows) {
		this.workflows = workflows;
	}

}
