/*
 * Serves a paged list of deletion-history records for one project as a JSON reply. queryAll reads
 * the project and paging values from the request, fetches one page and a total count through the
 * DAO taken from DAOFactory, and getInfoArray turns each record into a JSON object of five fields.
 * On success the reply holds flag true, num and testList; on failure it holds flag false and an
 * errorInfo code.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.DeleteHistory;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IDeleteHistoryDAO;
import com.lormeria.cbod.flex.service.inter.DeleteHistoryService;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DeleteHistoryServiceImpl extends CommanServiceImpl implements DeleteHistoryService 
{
	private IDeleteHistoryDAO deleteHistoryDAO = DAOFactory.getInstance().getDeleteHistoryDAO();
	@Override
	public JSONObject queryAll(Map map,JSONObject param, String lang)throws SQLException 
	{
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag",true);
		// These reads sit outside the try, so a missing or non-numeric key is thrown to the caller
		// instead of becoming a flag false reply.
		int projectId = param.getInt("projectId");
		int pageIndex = param.getInt("pageIndex");
		int pageCount = param.getInt("pageCount");
		try {
			List<DeleteHistory> testlist = deleteHistoryDAO.query(map,pageIndex,pageCount,lang, projectId);
			if(testlist == null)
			{
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "list is null");
				return returnJson;
			}
			// The count is taken without the page arguments, so num is the total for the filter
			// and can exceed the size of testList.
			returnJson.put("num", deleteHistoryDAO.queryCount(map, projectId));
			returnJson.put("testList", getInfoArray(testlist));
		} catch (SQLException e) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query fail");
		}
		return returnJson;
	}
	
	private JSONArray getInfoArray(List<DeleteHistory> items)
	{
		JSONArray jsonArr = new JSONArray();
		// An empty list yields an empty array, never null.
		if (items.size() > 0) 
		{
			for (DeleteHistory item : items) 
			{
				JSONObject json = new JSONObject();
				json.put("username", item.getUsername());
				json.put("modelValue", item.getModelValue());
				json.put("createDate", item.getCreateDate());
				json.put("name", item.getName());
				json.put("projectName", item.getProjectName());
				jsonArr.add(json);
			}
			return jsonArr;
		}
		return jsonArr;
	}
}
