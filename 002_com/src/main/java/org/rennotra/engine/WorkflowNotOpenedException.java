/*
 * Checked exception thrown when an operation needs an open workflow; getMessage builds its text
 * from the workflow name, which stays empty after the no-argument constructor.
 */
package org.rennotra.engine;

public class WorkflowNotOpenedException extends Exception {

	private static final long serialVersionUID = 5547614964671274832L;
	
	private String workflowName = "";

	public WorkflowNotOpenedException(){super();}
	
	public WorkflowNotOpenedException(String workflowName) {
		super();
		this.workflowName = workflowName;
	}

	public String getMessage() {
		return "The workflow \"" + workflowName + "\" which include this activity is not opened.";
	}
}
