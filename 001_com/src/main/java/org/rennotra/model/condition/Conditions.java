package org.rennotra.model.condition;

/**
 * A condition tree node of a route: a leaf Condition, or And/Or of two nodes.
 */
public abstract class Conditions {

	/**
	 * @return true if the condition is fulfilled
	 */
	public abstract boolean evaluate();
}
