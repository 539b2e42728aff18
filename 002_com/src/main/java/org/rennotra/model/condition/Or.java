/*
 * Combines two condition subtrees with logical OR; evaluate recurses into whichever children are
 * set.
 */
package org.rennotra.model.condition;

public class Or extends Conditions {

	private Conditions leftConditions = null;
	private Conditions rightConditions = null;
	
	public Or() {
	}
	
	/**
	 * 
	 * @param left
	 * @param right
	 */
	public Or(Conditions left, Conditions right) {
		this.leftConditions = left;
		this.rightConditions = right;
	}
	
	/**
	 * 判断整个条件表达式的真假性,只判断当前层的条件表达式:true 表示真，false 表示假
	 */
	public boolean evaluate() {
		
		// As in And, an empty node is true and a single child decides alone.
		if(leftConditions == null && rightConditions == null) {
			return true;
		}else if(leftConditions == null) {
			return rightConditions.evaluate();
		}else if(rightConditions == null) {
			return leftConditions.evaluate();
		}else if(!leftConditions.evaluate() && !rightConditions.evaluate()) {
			return false;
		}
		
		return true;
	}

	public void setLeftCondition(Conditions leftCondition) {
		this.leftConditions = leftCondition;
	}

	public void setRightCondition(Conditions rightCondition) {
		this.rightConditions = rightCondition;
	}

	
}
