/*
 * Declares data dictionary operations on priorities and review rules. Every method returns a
 * JSONObject, and only loadRules takes no request argument.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface IDataDictionaryService {
	
	public JSONObject loadPriority(JSONObject jsonObject);
	public JSONObject loadPriorityData(JSONObject jsonObject);
	public JSONObject saveData(JSONObject jsonObject);
	public JSONObject deleteData(JSONObject jsonObject);
	public JSONObject loadRules();
	public JSONObject saveReviewRule(JSONObject jsonObject);
	public JSONObject deleteReviewRule(JSONObject jsonObject);
	public JSONObject singleChoose(JSONObject jsonObject);
	public JSONObject updateRuleName(JSONObject jsonObject);
	
	/**
	 * Takes the same argument type as loadPriorityData and returns a JSONObject as well.
	 */
	public JSONObject loadPriorityDataDetail(JSONObject jsonObject) ;

}
