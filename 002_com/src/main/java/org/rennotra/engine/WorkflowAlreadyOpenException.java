/*
 * Checked exception thrown when open is called on an already open workflow; getMessage builds its
 * text from the stored name, which is null after the no-argument constructor.
 */
package org.rennotra.engine;

public class WorkflowAlreadyOpenException extends Exception {

	private static final long serialVersionUID = 6017925908508244473L;
	
	private String workflowName;

	public WorkflowAlreadyOpenException(){super();}
	
	public WorkflowAlreadyOpenException(String workflowName) {
		super();
		this.workflowName = workflowName;
	}

	public String getMessage() {
		return "This workflow \"" + workflowName + "\" is already opened, it can not be opened twice.";
	}
}
