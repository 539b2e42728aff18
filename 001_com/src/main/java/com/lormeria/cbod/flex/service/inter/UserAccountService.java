/*
 * Declares user operations that each exchange a JSONObject request for a JSONObject result.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * TODO 用户管理
 *
 */
public interface UserAccountService {
	/**
	 * 根据用户ID获取权限 加载用户
	 * */
	public JSONObject getAlluser(JSONObject jreqdata);
	
	public JSONObject loadAlluser(JSONObject jreqdata);

	/**
	 * editUser and removeUser also take a sessionName String beside the JSON request, unlike the
	 * other operations here.
	 */
	public JSONObject editUser(JSONObject jreqdata, String sessionName);

	public JSONObject removeUser(JSONObject jreqdata,String sessionName);

	public JSONObject resetUserPassword(JSONObject jreqdata);

	public JSONObject getAlluserByCondition(JSONObject jreqdata);

	public JSONObject getAlluserByQueryName(JSONObject jreqdata);

	public JSONObject importUser(JSONObject jreqdata);
	
}
