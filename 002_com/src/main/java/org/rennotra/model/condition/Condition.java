/*
 * Leaf test of a condition tree: compares one named attribute of an Activity against a string
 * value, and returns false whenever it cannot decide.
 */
package org.rennotra.model.condition;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.rennotra.model.Activity;

/**
 * 单一条件
 * 
 *
 */
public class Condition extends Conditions {
	
	private static Log log = LogFactory.getLog(Condition.class);
	
	private Activity activity = null;
	
	private String attributeName = null;
	
	private String attributeValue = null;
	
	/**
	 * 
	 * @param activity
	 * @param attributeName status,passed等
	 * @param attributeValue 对应 attributeName的值
	 */
	public Condition(Activity activity, String attributeName, String attributeValue) {
		this.activity = activity;
		this.attributeName = attributeName;
		this.attributeValue = attributeValue;
	}
	
	/**
	 * 评估这个条件的真假性
	 */
	public boolean evaluate() {
		
		// Any missing field makes the condition false rather than throwing.
		if(activity == null || attributeName == null || attributeValue == null) {
			return false;
		}else if(attributeName.equals("passed")) {
			Boolean value = null;
			// Only the exact strings "true" and "false" are accepted; anything else leaves value
			// null and the condition false.
			if(attributeValue.equals("true")) {
				value = true;
			}else if(attributeValue.equals("false")) {
				value = false;
			}
			
			if(value != null) {
				if(activity.getIsPassed() == value) {
					return true;
				}
			}
		}else if(attributeName.equals("status")) {
			
			Integer value = null;
			try {
				 // For example ("status", "3") is true only when the activity's status id is 3; a
				 // non-numeric value is logged and yields false.
				 value = Integer.parseInt(attributeValue);
			} catch (NumberFormatException nfe) {
				log.error(nfe.getMessage());
				nfe.printStackTrace();
			}
			
			if(value != null) {
				if(activity.getStatus().getId() == value) {
					return true;
				}
			}
		}		
		
		return false;
	}

}
