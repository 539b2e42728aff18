/*
 * Declares a single query that takes and returns a JSONObject.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface IAdjustmentBudgetService {
	
	public JSONObject queryAllProjectMoney(JSONObject json);
}
