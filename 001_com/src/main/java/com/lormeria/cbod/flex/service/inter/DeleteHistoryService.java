/*
 * Declares one query over deletion history that takes a raw condition Map, the request and a type
 * string, and lets SQLException escape.
 */
package com.lormeria.cbod.flex.service.inter;

import java.sql.SQLException;
import java.util.Map;

import net.sf.json.JSONObject;

public interface DeleteHistoryService {
	public JSONObject queryAll(Map conditions,JSONObject reqCorrect,String type) throws SQLException;
}
