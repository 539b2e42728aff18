/*
 * Checked exception for workflow rule failures; getMessage returns the caller's message, which is
 * empty after the no-argument constructor.
 */
package org.rennotra.engine;

public class SimpleWorkflowException extends Exception {
	
	private static final long serialVersionUID = 2973035182270986742L;
	
	private String message = "";

	public SimpleWorkflowException(){
		super();
	}
	
	public SimpleWorkflowException(String message) {
		super();
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
	
}
