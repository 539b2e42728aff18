/*
 * Unpacks JSON request parameters and passes them to the requirement DAO, wrapping some results in
 * JSON objects for the caller.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.dao.inter.IRequirementManagerDao;
import com.lormeria.cbod.flex.dao.mysql.impl.RequirementManagerDao;
import com.lormeria.cbod.flex.service.inter.IRequirementManagerService;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class RequirementManagerServiceDaoImpl implements IRequirementManagerService {

	/**
	 * Each service instance builds its own DAO.
	 */
	IRequirementManagerDao reqManaDao = new RequirementManagerDao();
	@Override
	public JSONArray getReqTree(String parent_id, Integer project_Id) {		
		return reqManaDao.getReqTree(parent_id,project_Id);
	}

	@Override
	public Boolean saveReqTree(JSONObject params) {
		// The request must carry projectId, reqlist (a JSON array) and path.
		Integer projectId = params.getInt("projectId");
		JSONArray reqList=(JSONArray)params.get("reqlist");
		String  path=params.getString("path");
		return reqManaDao.saveReqTree(reqList, projectId,path);
	}

	@Override
	public JSONObject resultTC_TO_CQ(JSONObject params) {
		JSONObject result=reqManaDao.resultTC_TO_CQ(params.getInt("id"), params.getInt("projectId"));
		// A null DAO result becomes an empty object, so callers always receive an object.
		return result == null ? new JSONObject() : result;
	}
	@Override 
	public JSONObject loadReqForProject(String cqId) {
		JSONObject obj=new JSONObject();
		// The DAO result is returned under the key "returnInfo".
		obj.put("returnInfo", reqManaDao.loadReqForProject(cqId));
		return obj;
	}
	@Override
	public JSONObject createFrameWork(JSONObject param) {
		JSONObject returnObj=new JSONObject();
		// "info" starts as the created message and is switched to the failed message only when the
		// DAO returns a value greater than zero. Zero or a negative value keeps the created text.
		returnObj.put("info", "创建成功");
		Integer projectId=param.getInt("projectId");
		String plName=param.getString("planName");
		String userName=param.getString("userName");
		String type=param.getString("type");
		Integer reqId=param.getInt("reqId");
		int sucess=reqManaDao.createFrameWork(projectId, userName, plName,type,reqId);
		if(sucess>0){
			returnObj.put("info", "创建失败!");
		}
		return returnObj;
	}
	
}
