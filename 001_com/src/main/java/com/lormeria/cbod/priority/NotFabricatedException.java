package com.lormeria.cbod.priority;

/**
 * 
 *  The <code>NotFabricatedException</code> is typically thrown when role has not been fabricated.
 * 
 */
public class NotFabricatedException extends Exception {
	
	private static final long serialVersionUID = -8217805418604850963L;

	/**
	 * The message is always this fixed text; the class has no constructor that takes a message.
	 */
	@Override
	public String getMessage() {
		return "role has not been fabricated.";
	}
}
