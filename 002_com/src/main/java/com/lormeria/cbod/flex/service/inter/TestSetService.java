/*
 * Declares test set operations that each take one JSONObject and return a JSONObject with no
 * checked exception, so failures must be reported in the result or thrown unchecked.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * @Description :测试集
 */
public interface TestSetService {
    
	public JSONObject addGroup(JSONObject params);
	
	public JSONObject addCase(JSONObject params);
	
	public JSONObject cutCase(JSONObject params);
	
	public JSONObject queryDepend(JSONObject params);
	
	public JSONObject loadSetByParentId(JSONObject params);
	
	public JSONObject addDependCase(JSONObject params);
	
	public JSONObject deleteDependCom(JSONObject params);}
