/*
 * Combines two condition subtrees with logical AND, so expression trees can be built from single
 * conditions and And or Or nodes; evaluate recurses into the children.
 */
package org.rennotra.model.condition;

public class And extends Conditions {

	private Conditions leftConditions = null;
	private Conditions rightConditions = null;
	
	public And() {
	}
	
	/**
	 * 
	 * @param left 左条件
	 * @param right 右条件
	 */
	public And(Conditions left, Conditions right) {
		this.leftConditions = left;
		this.rightConditions = right;
	}
	
	/**
	 * 评估整个条件的真假性:true 表示真，false 表示假
	 */
	public boolean evaluate() {
		
		// A missing side is treated as absent, so an empty node counts as true and a node with one
		// child returns that child's result.
		if(leftConditions == null && rightConditions == null) {
			return true;
		}else if(leftConditions == null) {
			return rightConditions.evaluate();
		}else if(rightConditions == null) {
			return leftConditions.evaluate();
		}else if(leftConditions.evaluate() && rightConditions.evaluate()) {
			return true;
		}
		
		return false;
	}

	public void setLeftCondition(Conditions leftCondition) {
		this.leftConditions = leftCondition;
	}

	public void setRightCondition(Conditions rightCondition) {
		this.rightConditions = rightCondition;
	}

	
}
