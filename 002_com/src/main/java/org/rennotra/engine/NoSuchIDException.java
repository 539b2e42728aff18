/*
 * Checked exception for an id missing from the configure template; getMessage inserts idowner
 * (default "workflow"), giving "No such 'workflowId'…".
 */
package org.rennotra.engine;

public class NoSuchIDException extends Exception {

	private static final long serialVersionUID = -4330940958341263351L;
	private String idowner = "workflow";

	public NoSuchIDException(String idowner){
		this.idowner = idowner;
	}
	
	public NoSuchIDException(){
		
	}
	
	@Override
	public String getMessage(){
		return "No such '"+idowner+"Id' is defined in the configure templete.";
	}
}
