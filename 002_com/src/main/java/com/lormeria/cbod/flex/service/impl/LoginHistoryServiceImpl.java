/*
 * Serves login information as JSON. loadCurrentLogin reads the shared static list on
 * EncodingActionServlet, where each entry is an array of IP, session id and user name, and returns
 * it under returnInfo with a success flag; getInfoArray turns LoginHistory records into a JSON
 * array.
 */
package com.lormeria.cbod.flex.service.impl;

import com.allarel.struts.controller.EncodingActionServlet;
import com.hibernate.mapping.LoginHistory;
import com.lormeria.cbod.flex.service.inter.LoginHistoryService;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoginHistoryServiceImpl extends CommanServiceImpl implements LoginHistoryService {

	static Log log = LogFactory.getLog(LoginHistoryServiceImpl.class);

	public JSONObject queryAll(Map map, JSONObject param) throws SQLException {
		return null;
	}

	/**
	 * Returns null rather than an empty array when items is empty.
	 */
	private JSONArray getInfoArray(List<LoginHistory> items) {
		JSONArray jsonArr = null;
		if (items.size() > 0) {
			jsonArr = new JSONArray();
			for (LoginHistory item : items) {
				JSONObject json = new JSONObject();
				json.put("id", item.getId());
				json.put("userName", item.getUsername());
				json.put("loginTime", item.getLoginTime());
				json.put("logoutTime", item.getLogoutTime());
				json.put("ip", item.getIp());
				jsonArr.add(json);
			}
			return jsonArr;
		}
		return jsonArr;
	}

	@Override
	public JSONObject loadCurrentLogin(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray jsonArr = null;
			List<Object[]> list = EncodingActionServlet.list;
			if (list != null && list.size() > 0) {
				jsonArr = new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					// Each entry must have at least three elements, read in IP, session id, user
					// name order.
					Object[] ob = list.get(i);
					JSONObject json = new JSONObject();
					json.put("ip", ob[0]);
					json.put("sessionId", ob[1]);
					json.put("userName", ob[2]);
					jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	@Override
	public JSONObject loadCurrentLogin1(JSONObject param) {
		return null;
	}

	@Override
	public JSONObject removeLoginUser(JSONObject param) {
		return null;
	}
}
