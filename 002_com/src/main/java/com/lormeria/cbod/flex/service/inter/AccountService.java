/*
 * Declares account operations for querying and updating a user and for submitting advice, each
 * taking and returning a JSONObject.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface AccountService {
	public JSONObject queryUser(JSONObject obj);
	public JSONObject updateUser(JSONObject obj);
	public JSONObject submitAdvise(JSONObject obj);
}
