/*
 * Declares update and query over JSONObject, plus sendMailTest, which takes a projectId and an Id
 * as Integers.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface EmailManageService {
	
	public JSONObject update(JSONObject obj);
	public JSONObject query(JSONObject obj);
	
	
	public JSONObject sendMailTest(Integer projectId,Integer Id);
}
