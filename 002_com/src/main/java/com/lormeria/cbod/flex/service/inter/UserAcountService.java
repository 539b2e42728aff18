/*
 * Declares user lookups that take a JSONObject and return a JSONObject, except checkResourceCode,
 * which takes no arguments.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * @Description :用户相关
 */
public interface UserAcountService {
	
	/**
	 * 加载所有用户
	 */
	public JSONObject loadAlluser(JSONObject obj);

	public JSONObject getUserDtoById(JSONObject params);
	
	public JSONObject getAllTenantId(JSONObject params);
	
	public JSONObject checkResourceCode();
}
