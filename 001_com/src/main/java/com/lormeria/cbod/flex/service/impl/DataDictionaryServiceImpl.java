/*
 * Exposes loading and saving of priority data-dictionary entries as JSON. Keys are read from the
 * request and passed straight to a single DataDictionaryDAO.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.dao.inter.IDataDictionaryDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DataDictionaryDAO;
import com.lormeria.cbod.flex.service.inter.IDataDictionaryService;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DataDictionaryServiceImpl implements IDataDictionaryService {
	IDataDictionaryDAO dataDao = new DataDictionaryDAO();
	@Override
	public JSONObject loadPriority(JSONObject param) {
		JSONObject retuJson = new JSONObject();
		// proList holds the page chosen by pageIndex and pageCount, while priorityCount is the
		// project total, so each request makes both DAO calls.
		retuJson.put("proList", dataDao.loadPriority(param.getInt("projectId"), param.getInt("pageIndex"), param.getInt("pageCount")));
		retuJson.put("priorityCount", dataDao.loadPriorityCount(param.getInt("projectId")));
		return retuJson;
	}
	
	@Override
	public JSONObject loadPriorityData(JSONObject param) {
		JSONObject retuJson = new JSONObject();
		retuJson.put("dataList", dataDao.loadPriorityData(param.getInt("projectId"), param.getString("prioId")));
		return retuJson;
	}

	@Override
	public JSONObject saveData(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		// prioList must be a JSON array and projectId an int. Both reads sit outside the try, so a
		// bad value throws, while a DAO failure only sets flag to false.
		JSONArray priList = (JSONArray) param.get("prioList");
		int projectId = param.getInt("projectId");
			try {
				dataDao.saveData(priList, projectId);
				returnObj.put("flag", true);
			} catch (Exception e) {
				returnObj.put("flag", false);
				e.printStackTrace();
			}
		return returnObj;
	}

}
