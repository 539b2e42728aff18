/*
 * Serves the statistics behind a project progress view: requirements counted by property value,
 * requirements and users with their case and bug counts, cases counted by run state, and bugs
 * counted or listed by property. Each public method reads keys from a JSON request, queries the
 * three DAOs taken from the FlexDAOFactory singleton, and merges the DAO's count maps into value
 * lists built here, where each value is a {name, value, count} object. Missing keys or failing
 * queries inside a try block are printed and the method returns whatever JSON it had built so far.
 * The one shared state is the static defaultProperty array, which is rebuilt on each call to
 * getReqDefaultPropertyArr.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IBugViewDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectProcess;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.cbod.flex.service.inter.IProjectProcessService;

import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ProjectProcessService implements IProjectProcessService {
	/**
	 * Shared by every instance. getReqDefaultPropertyArr resets it to a new array and then
	 * setReqStage and setReqPriority append to it. A caller keeps the array it was handed, and a
	 * later reset does not touch that array.
	 */
	private static JSONArray defaultProperty = null;
	/**
	 * Each instance fetches its DAOs once, when it is built. Every database read in this class
	 * goes through these three fields.
	 */
	private IProjectProcess projectProcessDao = FlexDAOFactory
			.getInstance().getProjectProcess();
	protected ITcRequirementDAO tcReqDao = FlexDAOFactory
			.getInstance().getTcRequirementDAO();
	/**
	 * Used only to look up the requirement rqId for each bug row listed by the two bug query
	 * methods.
	 */
	private IBugViewDAO bugViewDao = FlexDAOFactory
			.getInstance().getBugViewDAO();
	/**
	 * Counts requirements per value of one property, with the counting done by the DAO. The whole
	 * body is inside the try, so a missing projectId, versionId, columnName or
	 * conditionPropertyArr gives {"flag":false} rather than an exception.
	 */
	@Override
	public JSONObject countReqByProperty(JSONObject param) {
		JSONObject reqCountInfoObj = new JSONObject();
		try {
			Integer projectId = param.getInt("projectId");
			Integer versionId = param.getInt("versionId");
			String columnName = param.getString("columnName");
			
			JSONArray propertyConditionArr = param.getJSONArray("conditionPropertyArr");
			/**
			 * 延伸属性定义
			 */
			JSONArray propertyArr = queryProperty(projectId);
			/**
			 *  求取各个属性对应的数量
			 */
			JSONObject reqCountObj = projectProcessDao.countReqByProperty(projectId,versionId,columnName,propertyConditionArr);
			
			// The lookup runs over the list from queryProperty, so priority and rq_state are found
			// before any dynamic property with the same column name. If nothing matches,
			// propertyValueArr is left out but flag is still true.
			JSONObject property = getCountProperty(columnName,propertyArr);
			if(property != null){
				JSONArray valueArr = property.getJSONArray("valueArr");
				int valueArrLen = valueArr.size();
				JSONObject value = null;
				for(int i = 0 ; i < valueArrLen ; i++){
					value = valueArr.getJSONObject(i);
					// reqCountObj is keyed by the value string. For a value entry "3",
					// reqCountObj["3"] replaces the "0" set in queryProperty, and an absent key
					// gives the number 0.
					Object countValue = reqCountObj.get(value.getString("value"));
					value.put("count", countValue != null? countValue : 0);
				}
				reqCountInfoObj.put("propertyValueArr", valueArr);
			}
			reqCountInfoObj.put("flag", true);
		} catch (Exception e) {
			reqCountInfoObj.put("flag", false);
			e.printStackTrace();
		}
		return reqCountInfoObj;
	} 
	/**
	 * Linear search that returns the first entry whose columnName equals propertyName, or null. A
	 * null propertyName throws here, and so does an entry without a columnName key, because
	 * json-lib's getString throws on a missing key.
	 */
	public JSONObject getCountProperty(String propertyName,JSONArray propertyArr){
		JSONObject property = null;
		int propertyArrLen = propertyArr.size();
		for(int i = 0 ; i < propertyArrLen ; i++){
			JSONObject tmpProperty = propertyArr.getJSONObject(i);
			if(propertyName.equals(tmpProperty.getString("columnName"))){
				property = tmpProperty;
				break;
			}
		}
		return property;
	}
	
	/**
	 * Builds the full property list in a fixed order: priority, then rq_state, then the project's
	 * dynamic properties. The values of the two defaults come from the project's own lists: each
	 * row's id becomes "value" and its count starts as the string "0". On an SQLException the
	 * entries added before the failure are returned, for example only priority.
	 */
	public JSONArray queryProperty(Integer projectId)
	{
		JSONArray defaultPropertyArr = new JSONArray();
		try{
			JSONArray propertyArr = projectProcessDao.queryPropertyByReq(projectId);
			
			JSONArray jsonArr = tcReqDao.loadReqPriotry("req_priority", projectId);
			JSONObject reqPriority = new JSONObject();
    		reqPriority.put("id", 2);
    		reqPriority.put("name", "trans_bug_report_info_label9");
    		reqPriority.put("columnName", "priority");
    		reqPriority.put("propertyType", "1");
    		
    		JSONObject stateValueObj = null;
    		JSONArray valueArr = new JSONArray();
    		// A null or empty list still adds the property, with an empty valueArr, so the column
    		// remains findable by getCountProperty.
    		if(jsonArr != null && jsonArr.size()>0){
    			for(int i=0;i<jsonArr.size();i++){
	    			JSONObject tmpJson = jsonArr.getJSONObject(i);
	    			stateValueObj= new JSONObject();
	    			stateValueObj.put("name", tmpJson.getString("name"));
	    			stateValueObj.put("value", tmpJson.getString("id"));
	    			stateValueObj.put("count", "0");
	    			
	    			valueArr.add(stateValueObj);
    			}
    		}
    	  reqPriority.put("valueArr", valueArr);
    	  defaultPropertyArr.add(reqPriority);
    	  
    	  jsonArr = tcReqDao.loadReqPriotry("req_state", projectId);
    	  JSONObject reqState = new JSONObject();
    	  reqState.put("id", 1);
    	  reqState.put("name", "sys_project_add_info_label2");
    	  reqState.put("columnName", "rq_state");
    	  reqState.put("propertyType", "1");
    	  valueArr = new JSONArray();
    	  if(jsonArr != null && jsonArr.size()>0){
    		  for(int i=0;i<jsonArr.size();i++)
    		  {
    			  JSONObject tmpJson = jsonArr.getJSONObject(i);
	    		  stateValueObj= new JSONObject();
	    		  stateValueObj.put("name", tmpJson.getString("name"));
	    		  stateValueObj.put("value", tmpJson.getString("id"));
	    		  stateValueObj.put("count", "0");
	    			
	    		  valueArr.add(stateValueObj);
    		  }
    	  }
    	  
    	  reqState.put("valueArr", valueArr);
    	  defaultPropertyArr.add(reqState);
    	  
			// Dynamic properties go last, so name lookups prefer the two defaults.
			defaultPropertyArr.addAll(propertyArr);
		}catch (SQLException e)
		{
			e.printStackTrace();
		}
		
		return defaultPropertyArr;
	}
	
	
	/**
	 * Counts requirements per value of columnName in memory, not in the DAO. The request keys are
	 * read outside the try, so a missing key is thrown to the caller, while a failure after that
	 * returns an empty object. Unlike the one-argument form, the default properties come from the
	 * fixed tables in getReqDefaultPropertyArr and not from the project's lists.
	 */
	@Override
	public JSONObject countReqByProperty(JSONObject param,String lang) {
		JSONObject returnObj = new JSONObject();
		Integer projectId = param.getInt("projectId");
		Integer versionId = param.getInt("versionId");
		String columnName = param.getString("columnName");
		JSONArray conditionPropertyArr = param.getJSONArray("conditionPropertyArr");
		try {
			/**
			 * 延伸属性定义
			 */
			JSONArray propertyArr = projectProcessDao.queryPropertyByReq(projectId);
			/**
			 * 延伸定义下所有的关联需求
			 */
			JSONArray req_property_arr = projectProcessDao.queryReqByProperty(projectId,propertyArr);
			/**
			 * 默认属性关联相应的版本下的相关需求
			 */
			JSONArray faultPropertyArr = getReqDefaultPropertyArr();
			// Requirements of the chosen version, read with the default property definitions. This
			// list is the reference that the dynamic-property list is cut down to.
			JSONArray req_version_arr = projectProcessDao.queryReqByVersion(projectId,versionId,faultPropertyArr);
			
			/**
			 * 取req_version_arr和req_property_arr的交集
			 */
			
			int req_version_arr_len = req_version_arr != null ? req_version_arr.size():0;
			// Each property requirement is compared against every version requirement, and any
			// property entry whose id matches no version id is removed in place.
			int req_property_arr_len = req_property_arr != null ? req_property_arr.size():0;
			for(int j = 0 ; j < req_property_arr_len ; j++)
			{
				JSONObject req_property = req_property_arr.getJSONObject(j);
				boolean matched = false;
				for(int i = 0 ; i < req_version_arr_len && !matched ; i++)
				{
					// Ids are compared as ints, and the inner loop stops at the first match. The
					// cost is the product of the two list sizes.
					matched = req_version_arr.getJSONObject(i).getInt("id") == req_property.getInt("id");
				}
				if(!matched)
				{
					/**
					 * 丢掉req_property_arr中不等于req_version_arr的元素
					 */
					req_property_arr.remove(j);
					// The size is read again and j is stepped back so that the element shifted
					// into slot j is also checked. With property ids [5,7,9] and version ids {7},
					// removing 5 at j=0 moves 7 into slot 0, and j goes to -1 and then back to 0.
					req_property_arr_len = req_property_arr.size();
					j--;
				}
			}
			
			/**
			 * 过滤掉在相应版本中属性条件下没有的属性
			 */
			JSONArray req_arr = filterReqByProperty(req_version_arr,req_property_arr,conditionPropertyArr);
			
			/**
			 * 查询出key中对应的数量
			 */
			JSONObject property = getCountProperty(faultPropertyArr,propertyArr,columnName);
			// Maps each property value to its requirement count. Rows whose columnName values are
			// 1, 1 and 2 give {"1":2,"2":1}. Rows without the column are skipped.
			JSONObject value = new JSONObject();
			int req_arr_len = req_arr != null ? req_arr.size() :0;
			for(int i = 0 ; i < req_arr_len ; i++)
			{
				JSONObject req = req_arr.getJSONObject(i);
				Object reqPropertyValue = req.get(columnName);
				if(reqPropertyValue != null)
				{
					Object obj = value.get(reqPropertyValue);
					if(obj != null)
					{
						// The count is read back through toString, so the parse works whatever
						// numeric type the map returned.
						int countValue = Integer.parseInt(obj.toString());
						value.put(reqPropertyValue, countValue + 1);
					}
					else
					{
						value.put(reqPropertyValue, 1);
					}
				}
			}
			
			/**
			 * 返回前台的数据中添加数量
			 */
			JSONArray propertyValueArr = property.getJSONArray("valueArr");
			// If columnName matched no property, property is null and the read above throws, so
			// the method returns an empty object. Values that no requirement has keep the "0"
			// string from the default tables.
			int propertyValueArrLen = propertyValueArr.size();
			for(int i = 0 ; i < propertyValueArrLen ; i++)
			{
				JSONObject propertyValue = propertyValueArr.getJSONObject(i);
				Object count = value.get(propertyValue.getString("value"));
				if(count != null)
				{
					// Matched values take the count as a string, so every count in the reply is a
					// string.
					propertyValue.put("count", count.toString());
				}
			}
			
			returnObj.put("propertyValueArr", propertyValueArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Lists the version's requirements whose columnName equals columnValue, with the DAO call's
	 * type argument fixed at 1, and tags each one with its case and bug counts. The reply's
	 * reqConditionArr is the incoming conditions plus {columnName, valueArr:[columnValue]}.
	 */
	@Override
	public JSONObject countReqCaseAndBug(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			Integer projectId = param.getInt("projectId");
			Integer versionId = param.getInt("versionId");
			String columnName = param.getString("columnName");
			String columnValue = param.getString("columnValue");
			int type = 1;
			JSONArray conditionPropertyArr = param.getJSONArray("conditionPropertyArr");
			/**
			 *  一次性求取出所有的需求对应的用例和bug数量
			 */
			JSONObject reqCaseNum = projectProcessDao.countSceneCase(projectId);
			JSONObject reqCaseBugNum = projectProcessDao.countSceneCaseBug(projectId);
			/**
			 * 求取出相应属性下面的所有需求
			 */
			JSONArray reqArr = projectProcessDao.countReqByPropertyValue(projectId,versionId,columnName, columnValue, type);
			/**
			 * 将需求对应的用例和Bug数量添加到请求下来的数据中
			 */
			int req_version_arr_len = reqArr != null ? reqArr.size():0;
			for(int i = 0 ; i < req_version_arr_len ; i++)
			{
				JSONObject req = reqArr.getJSONObject(i);
				Object c = reqCaseNum.get(req.getString("id"));
				Object b = reqCaseBugNum.get(req.getString("id"));
				// A found count is stored as a string and a missing one as the int 0, so consumers
				// see both types.
				req.put("case_count", c != null ? c.toString() : 0);
				req.put("bug_count", b != null ? b.toString() : 0);
			}
			
			/**
			 * 将属性和属性值写入到conditionPropertyArr中
			 */
			JSONObject propertyObj = new JSONObject();
			propertyObj.put("columnName", columnName);
			JSONArray propertyObjValue = new JSONArray();
			propertyObjValue.add(columnValue);
			propertyObj.put("valueArr", propertyObjValue);
			// The appended condition names just the one value chosen in this call.
			conditionPropertyArr.add(propertyObj);
			returnObj.put("reqCaseAndBugArr", reqArr);
			returnObj.put("reqConditionArr", conditionPropertyArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Same flow as countReqCaseAndBug, but the DAO also filters by requirement name. An absent
	 * reqName is passed as an empty string. The reply keys are the same, so the client can handle
	 * both replies alike.
	 */
	@Override
	public JSONObject queryReqByName(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			
			Integer projectId = param.getInt("projectId");
			Integer versionId = param.getInt("versionId");
			// The value is tested for null with get before getString, because getString throws on
			// a missing key.
			String reqName = param.get("reqName") != null ? param.getString("reqName"):"";
			String columnName = param.getString("columnName");
			String columnValue = param.getString("columnValue");
			JSONArray conditionPropertyArr = param.getJSONArray("conditionPropertyArr");
			
			JSONObject reqCaseNum = projectProcessDao.countSceneCase(projectId);
			JSONObject reqCaseBugNum = projectProcessDao.countSceneCaseBug(projectId);
			
			JSONArray reqArr = projectProcessDao.queryReqByName(projectId,versionId,columnName, columnValue, reqName);	
			/**
			 * 将需求对应的用例和Bug数量添加到请求下来的数据中
			 */
			int req_version_arr_len = reqArr != null ? reqArr.size():0;
			for(int i = 0 ; i < req_version_arr_len ; i++)
			{
				JSONObject req = reqArr.getJSONObject(i);
				Object c = reqCaseNum.get(req.getString("id"));
				Object b = reqCaseBugNum.get(req.getString("id"));
				req.put("case_count", c != null ? c.toString() : 0);
				req.put("bug_count", b != null ? b.toString() : 0);
			}
			
			JSONObject propertyObj = new JSONObject();
			propertyObj.put("columnName", columnName);
			JSONArray propertyObjValue = new JSONArray();
			propertyObjValue.add(columnValue);
			propertyObj.put("valueArr", propertyObjValue);
			conditionPropertyArr.add(propertyObj);
			
			returnObj.put("reqCaseAndBugArr", reqArr);
			returnObj.put("reqConditionArr", conditionPropertyArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}
	
	
	
	/**
	 * In-memory form of countReqCaseAndBug. It loads the version's requirements and counts cases
	 * and bugs for each one, but only for those whose columnName equals columnValue. The remaining
	 * requirements are filtered by the condition list. As in the other two-argument method,
	 * request keys are read outside the try.
	 */
	@Override
	public JSONObject countReqCaseAndBug(JSONObject param,String lang) {
		JSONObject returnObj = new JSONObject();
		Integer projectId = param.getInt("projectId");
		Integer versionId = param.getInt("versionId");
		String columnName = param.getString("columnName");
		String columnValue = param.getString("columnValue");
		JSONArray conditionPropertyArr = param.getJSONArray("conditionPropertyArr");
		try {
			/**
			 * 默认属性定义
			 */
			JSONArray faultPropertyArr = getReqDefaultPropertyArr();
			/**
			 * 默认 需求属性列表；用于条件筛选时的默认属性条件
			 */
			JSONArray reqVersionArr = projectProcessDao.queryReqByVersion(projectId,versionId,faultPropertyArr);
			
			/**
			 * 返回项目下所有的动态属性列表
			 */
			JSONArray propertyArr = projectProcessDao.queryPropertyByReq(projectId);
			
			/**
			 * 动态属性 需求属性列表
			 */
			projectProcessDao.queryReqByProperty2(projectId,propertyArr,reqVersionArr);
			/**
			 * 需求对应的用例列表
			 */
			JSONArray sceneCaseArr = projectProcessDao.querySceneCase(projectId);
			/**
			 * 用例对应bug列表 
			 */
			JSONArray sceneCaseBugArr = projectProcessDao.querySceneCaseBug(projectId);
			
			/**
			 * 需求对应的相关用例和bug数量
			 */
			int req_version_arr_len = reqVersionArr != null ? reqVersionArr.size():0;
			// The cost is requirements × (cases + bugs). For example, requirement 4 with priority
			// "1", columnValue "1" and cases with reqId 4, 4 and 9 ends with case_count 2. A
			// requirement with another priority keeps "0" even when it has cases.
			for(int i = 0 ; i < req_version_arr_len ; i++)
			{
				JSONObject req = reqVersionArr.getJSONObject(i);
				// Counts start as the string "0". getInt reads them back as numbers, and each
				// increment stores an int.
				req.put("case_count", "0");
				req.put("bug_count", "0");
				
				int sceneCaseArrLen = sceneCaseArr != null ? sceneCaseArr.size():0;
				for(int j = 0 ; j < sceneCaseArrLen ; j++)
				{
					JSONObject caseObj = sceneCaseArr.getJSONObject(j);
					// The property test does not depend on j, so it gives the same result for
					// every case row of this requirement.
					if(req.get(columnName) != null && 
							req.getString(columnName).equals(columnValue) && 
							req.getInt("id") == caseObj.getInt("reqId"))
					{
						int case_count = req.getInt("case_count") + 1;
						req.put("case_count", case_count);
					}
				}
				
				int sceneCaseBugArrLen = sceneCaseBugArr != null ? sceneCaseBugArr.size():0;
				for(int j = 0 ; j < sceneCaseBugArrLen ; j++)
				{
					JSONObject bugObj = sceneCaseBugArr.getJSONObject(j);
					if(req.get(columnName) != null && req.getString(columnName).equals(columnValue)
							&& req.getInt("id") == bugObj.getInt("reqId"))
					{
						int bug_count = req.getInt("bug_count") + 1;
						req.put("bug_count", bug_count);
					}
				}
			}
			
			
			/**
			 * 按条件属性过滤需求
			 */
			JSONArray req_arr = filterReqByPropert2(reqVersionArr,conditionPropertyArr);
		    
			/**
			 * 将属性和属性值写入到conditionPropertyArr中
			 */
			JSONObject propertyObj = new JSONObject();
			// The condition is appended after filtering, so it narrows the next request but not
			// this reply.
			propertyObj.put("columnName", columnName);
			JSONArray propertyObjValue = new JSONArray();
			propertyObjValue.add(columnValue);
			propertyObj.put("valueArr", propertyObjValue);
			conditionPropertyArr.add(propertyObj);
			returnObj.put("reqCaseAndBugArr", req_arr);
			returnObj.put("reqConditionArr", conditionPropertyArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Looks among the default properties first and then among the dynamic ones, and returns the
	 * first entry whose columnName equals columnName. Null lists count as empty and entries
	 * without a columnName are skipped. A null columnName never matches, so the result is null.
	 */
	public JSONObject getCountProperty(JSONArray faultPropertyArr,JSONArray propertyArr,String columnName)
	{
		/**
		 * 先在默认属性中查找，再在动态属性中查找
		 */
		int faultPropertyArrLen = faultPropertyArr != null ? faultPropertyArr.size():0;
		for(int i = 0 ; i < faultPropertyArrLen ; i++)
		{
			JSONObject property = faultPropertyArr.getJSONObject(i);
			if(property.get("columnName") != null && property.getString("columnName").equals(columnName))
			{
				return property;
			}
		}
		int propertyArrLen = propertyArr != null ? propertyArr.size():0;
		for(int i = 0 ; i < propertyArrLen ; i++)
		{
			JSONObject property = propertyArr.getJSONObject(i);
			if(property.get("columnName") != null && property.getString("columnName").equals(columnName))
			{
				return property;
			}
		}
		return null;
	}
	
	/**
	 * Keeps each requirement from either list that matches any value of any condition, which is OR
	 * across conditions and across values. Default-list matches come first. A requirement present
	 * in both lists can be added twice. When nothing matches, for example because the conditions
	 * are empty, both lists are returned whole, so an empty filter means no filter.
	 */
	public JSONArray filterReqByProperty(JSONArray defaultPropertyReq,JSONArray dongtaiPropertyReq,JSONArray property1)
	{
		/**
		 * defaultPropertyReq是默认属性对应的需求列表
		 * dongtaiPropertyReq是动态属性对应的需求列表
		 */
		JSONArray returnObj = new JSONArray();
		int defaultPropertyReqLen = defaultPropertyReq != null ? defaultPropertyReq.size():0;
		for(int i = 0 ; i < defaultPropertyReqLen ; i++)
		{
			JSONObject req = defaultPropertyReq.getJSONObject(i);
			int property1Len = property1 != null ? property1.size():0;
			match: for(int j = 0 ; j < property1Len ; j++)
			{
			
				JSONObject property = property1.getJSONObject(j);
				// The requirement's field is compared as a string, so a stored number 2 matches a
				// condition value "2". A condition without columnName or valueArr throws.
				Object req_property = req.get(property.getString("columnName"));
				JSONArray valueArr = property.getJSONArray("valueArr");
				int valueArrLen = valueArr.size();
				for(int k = 0 ; k < valueArrLen ; k++)
				{
					if(req_property != null && 
							req_property.toString().equals(valueArr.getString(k)))
					{
						// A requirement is added once, at the first condition value it matches.
						returnObj.add(req);
						break match;
					}
				}
			}
		}
		
		int dongtaiPropertyReqLen = dongtaiPropertyReq != null ? dongtaiPropertyReq.size():0;
		for(int i = 0 ;i < dongtaiPropertyReqLen ; i++)
		{
			JSONObject req = dongtaiPropertyReq.getJSONObject(i);
			int property1Len = property1 != null ? property1.size():0;
			match: for(int j = 0 ; j < property1Len ; j++)
			{
			
				JSONObject property = property1.getJSONObject(j);
				Object req_property = req.get(property.getString("columnName"));
				JSONArray valueArr = property.getJSONArray("valueArr");
				int valueArrLen = valueArr.size();
				for(int k = 0 ; k < valueArrLen ; k++)
				{
					if(req_property != null && 
							req_property.toString().equals(valueArr.getString(k)))
					{
						returnObj.add(req);
						break match;
					}
				}
			}
		}
		// This fallback covers both no conditions and conditions that match nothing, which look
		// the same to the caller.
		if(returnObj.size()==0)
		{
			returnObj.addAll(defaultPropertyReq);
			returnObj.addAll(dongtaiPropertyReq);
		}
		return returnObj;
	}
	
	/**
	 * Single-list form of the same OR filter. If nothing matches, the input array itself is
	 * returned, not a new array.
	 */
	public JSONArray filterReqByPropert2(JSONArray reqArr,JSONArray propertyArr)
	{
		JSONArray returnObj  = new JSONArray();
		int reqArrLen = reqArr != null ? reqArr.size():0;
		for(int i = 0 ; i < reqArrLen ; i++)
		{
			JSONObject req = reqArr.getJSONObject(i);
			int propertyArrLen = propertyArr != null ? propertyArr.size():0;
			match: for(int j = 0 ; j < propertyArrLen ; j++)
			{
				JSONObject property = propertyArr.getJSONObject(j);
				Object req_property = req.get(property.getString("columnName"));
				JSONArray valueArr = property.getJSONArray("valueArr");
				int valueArrLen = valueArr.size();
				for(int k = 0 ; k < valueArrLen ; k++)
				{
					if(req_property != null &&
							req_property.toString().equals(valueArr.getString(k)))
					{
						returnObj.add(req);
						break match;
					}
				}
			}
		}
		if(returnObj.size()==0)
		{
			return reqArr;
		}
		return returnObj;
	}
	
	/**
	 * Locked on the class, so two concurrent calls cannot append to the same array. The order is
	 * rq_state first and then priority, which is the reverse of queryProperty. The value tables
	 * are fixed and do not depend on the project.
	 */
	public static synchronized JSONArray getReqDefaultPropertyArr() {
		defaultProperty = new JSONArray();
		setReqStage();
		setReqPriority();
		return defaultProperty;
	}
	/**
	 * Appends the rq_state definition to defaultProperty, creating the array if it is null. This
	 * method takes no lock of its own, so outside getReqDefaultPropertyArr it appends to whatever
	 * array the field holds at that moment.
	 */
	public static void setReqStage() {
		JSONObject reqState = new JSONObject();
		reqState.put("id", 1);
		reqState.put("name", "sys_project_add_info_label2");
		reqState.put("columnName", "rq_state");
		reqState.put("propertyType", "1");
		
		JSONArray reqStateValueArr = new JSONArray();
		// Each row is {name, value}. The values keep the table order 0,1,3,4,5,6,2,7 rather than
		// numeric order, and that is the order of valueArr in the reply.
		String[][] stateValueArr = new String[][] { 
				{"userrole_tcutil_value8", "0" }, 
				{ "userrole_tcutil_value9", "1" },
				{ "userrole_tcutil_value10", "3" }, 
				{ "userrole_tcutil_value11", "4" }, 
				{ "userrole_tcutil_value12", "5" }, 
				{ "userrole_tcutil_value13", "6" }, 
				{ "userrole_tcutil_value14", "2" }, 
				{ "userrole_tcutil_value15", "7" } 
		};
		int stateArrLen = stateValueArr.length;
		JSONObject stateValueObj = null;
		for (int i = 0; i < stateArrLen; i++) {
			stateValueObj= new JSONObject();
			stateValueObj.put("name", stateValueArr[i][0]);
			stateValueObj.put("value", stateValueArr[i][1]);
			stateValueObj.put("count", "0");
			reqStateValueArr.add(stateValueObj);
		}
		
		reqState.put("valueArr", reqStateValueArr);
		if (defaultProperty == null) {
			defaultProperty = new JSONArray();
		}
		defaultProperty.add(reqState);
	}

	/**
	 * Same pattern as setReqStage, for priority with the values 0, 1 and 2.
	 */
	public static void setReqPriority() {
		JSONObject reqPriority = new JSONObject();
		reqPriority.put("id", 2);
		reqPriority.put("name", "trans_bug_report_info_label9");
		reqPriority.put("columnName", "priority");
		reqPriority.put("propertyType", "1");
		
		JSONArray reqPriorityValueArr = new JSONArray();
		String[][] priorityValueArr = new String[][] {
				{"userrole_tcutil_value16","0"},
				{"userrole_tcutil_value17","1"},
				{"userrole_tcutil_value18","2"}
		};
		int priorityLen = priorityValueArr.length;
		JSONObject priorityValueObj = null;
		for (int i = 0; i < priorityLen; i++) {
			priorityValueObj = new JSONObject();
			priorityValueObj.put("name", priorityValueArr[i][0]);
			priorityValueObj.put("value", priorityValueArr[i][1]);
			priorityValueObj.put("count", "0");
			reqPriorityValueArr.add(priorityValueObj);
		}
		reqPriority.put("valueArr", reqPriorityValueArr);
		if (defaultProperty == null) {
			defaultProperty = new JSONArray();
		}
		defaultProperty.add(reqPriority);
	}

	/**
	 * Counts cases by run state. Type 4 asks countRunCaseByState using the versionId, userId and
	 * userName in queryParam. Any other type passes the whole queryParam to countCaseByState. A
	 * missing queryParam throws before the try.
	 */
	@Override
	public JSONObject countCaseByState(JSONObject param) {
		JSONObject returnObj = new JSONObject();

		int projectId = param.getInt("projectId");
		JSONObject queryParam = param.getJSONObject("queryParam");

		try {
			JSONArray caseStateValueArr = getCaseStateValueArr();
			
			JSONObject caseObj = null;
			// A queryParam without "type" throws here and is caught, so the reply is an empty
			// object.
			if(queryParam.getInt("type") != 4)
			{
				caseObj = projectProcessDao.countCaseByState(projectId,
						queryParam);
			}
			else
			{
				caseObj = projectProcessDao.countRunCaseByState(
						projectId,
						queryParam.getInt("versionId"),
						queryParam.getInt("userId"),
						queryParam.getString("userName")
				);
			}
			int caseStateValueArrLen = caseStateValueArr.size();
			for (int i = 0; i < caseStateValueArrLen; i++) {
				JSONObject caseStateValue = caseStateValueArr.getJSONObject(i);
				// The lookup key is the state's value string: "0", "2" or "3". Counts the DAO
				// returns under any other key do not appear in the reply.
				Object count = caseObj.get(caseStateValue.get("value"));
				caseStateValue.put("count", count != null ? count : 0);
			}
			returnObj.put("caseStateValueArr", caseStateValueArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Lists the cases in one state and gives each one its bug count from a map keyed by case id. A
	 * case with no entry gets 0.
	 */
	@Override
	public JSONObject countCaseBugByState(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		int projectId = param.getInt("projectId");
		int caseStateId = param.getInt("caseStateId");
		JSONObject queryParam = param.getJSONObject("queryParam");

		try {
			JSONArray caseArr = projectProcessDao.queryCaseByState(projectId,
					caseStateId, queryParam);
			JSONObject caseBug = projectProcessDao.countCaseBugByState(
					projectId, caseStateId, queryParam);
			int caseArrLen = caseArr != null ? caseArr.size() : 0;
			for (int i = 0; i < caseArrLen; i++) {
				JSONObject caseOjb = caseArr.getJSONObject(i);
				// The key is the id as the case row holds it, so the DAO map has to use the same
				// form.
				Object bug_count = caseBug.get(caseOjb.get("id"));
				caseOjb.put("bug_count", bug_count != null ? bug_count : 0);
			}
			returnObj.put("caseBugArrState", caseArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Same as countCaseBugByState, with the case list also filtered by name. The bug counts come
	 * from the same per-state query, so they are not filtered by name. An absent caseName is
	 * passed as an empty string.
	 */
	@Override
	public JSONObject countCaseByName(JSONObject param) {
		JSONObject returnObj = new JSONObject();

		int projectId = param.getInt("projectId");
		int caseStateId = param.getInt("caseStateId");
		String caseName = param.get("caseName") != null ? param
				.getString("caseName") : "";
		JSONObject queryParam = param.getJSONObject("queryParam");
		try {
			JSONArray caseArr = projectProcessDao.queryCaseByName(projectId,
					caseStateId, caseName, queryParam);
			JSONObject caseBug = projectProcessDao.countCaseBugByState(
					projectId, caseStateId, queryParam);
			int caseArrLen = caseArr != null ? caseArr.size() : 0;
			for (int i = 0; i < caseArrLen; i++) {
				JSONObject caseOjb = caseArr.getJSONObject(i);
				Object bug_count = caseBug.get(caseOjb.get("id"));
				caseOjb.put("bug_count", bug_count != null ? bug_count : 0);
			}
			returnObj.put("caseBugArrState", caseArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Hands a fresh state list to countReqCase and returns it as that call leaves it. Any state it
	 * does not fill keeps the count "0".
	 */
	@Override
	public JSONObject countReqCaseByState(JSONObject param) {
		JSONObject returnObj = new JSONObject();

		int projectId = param.getInt("projectId");
		int versionId = param.getInt("versionId");

		try {
			JSONArray caseStateValueArr = getCaseStateValueArr();
			projectProcessDao.countReqCase(projectId, versionId,
					caseStateValueArr);
			returnObj.put("caseStateValueArr", caseStateValueArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Returns new objects on each call, so callers can write counts into them without affecting
	 * one another. The entries are the three states "0", "2" and "3", in that order.
	 */
	public JSONArray getCaseStateValueArr() {
		JSONArray caseStateValueArr = new JSONArray();
		String[][] caseStateValueStrArr = new String[][] {
				{ "未执行", "0" },
				{ "成功", "2" },
				{ "失败", "3" } 
				};
		int caseStateValueStrArrLen = caseStateValueStrArr.length;
		for (int i = 0; i < caseStateValueStrArrLen; i++) {
			JSONObject caseStateValue = new JSONObject();
			caseStateValue.put("name", caseStateValueStrArr[i][0]);
			caseStateValue.put("value", caseStateValueStrArr[i][1]);
			caseStateValue.put("count", "0");
			caseStateValueArr.add(caseStateValue);
		}
		return caseStateValueArr;
	}

	/**
	 * Has three outcomes: the matched property object, with its counts added by the DAO, when
	 * columnName is found; null when columnName is not found; and an empty object when a query
	 * throws. The list to search is the four fixed bug columns, filled in by the DAO, plus the
	 * project's category object.
	 */
	@Override
	public JSONObject countBugByProperty(JSONObject param) {
		JSONObject returnObj = new JSONObject();

		Integer projectId = param.getInt("projectId");
		String columnName = param.getString("columnName");
		JSONObject queryParam = param.getJSONObject("queryParam");
		try {
			JSONArray bugPropertyArr = getBugPropertyArr();
			projectProcessDao.getBugProperty(bugPropertyArr, projectId);

			/**
			 * bug类型 添加到全局属性中
			 */
			JSONObject category = projectProcessDao.queryBugCategory(projectId);
			bugPropertyArr.add(category);

			JSONObject property = getBugProperty(columnName, bugPropertyArr);
			if (property == null) {
				return null;
			}

			projectProcessDao.countBugByProperty(projectId, property,
					queryParam);
			return property;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Bundles three fixed columns, status, severity and category_id, as property1 to property3.
	 * Each call rebuilds and reloads the property list on its own, so the definitions are queried
	 * three times.
	 */
	@Override
	public JSONObject countBugByProperty0(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		JSONObject obj1 = countBugByProperty1(param);
		JSONObject obj2 = countBugByProperty2(param);
		JSONObject obj3 = countBugByProperty3(param);
		returnObj.put("property1", obj1);
		returnObj.put("property2", obj2);
		returnObj.put("property3", obj3);
		return returnObj;
	}

	/**
	 * countBugByProperty with columnName fixed to status. Whatever getBugProperty returns, null
	 * included, is passed to the DAO.
	 */
	public JSONObject countBugByProperty1(JSONObject param) {
		JSONObject returnObj = new JSONObject();

		Integer projectId = param.getInt("projectId");
		String columnName = "status";
		JSONObject queryParam = param.getJSONObject("queryParam");
		try {
			JSONArray bugPropertyArr = getBugPropertyArr();
			projectProcessDao.getBugProperty(bugPropertyArr, projectId);

			/**
			 * bug类型 添加到全局属性中
			 */
			JSONObject category = projectProcessDao.queryBugCategory(projectId);
			bugPropertyArr.add(category);

			JSONObject property = getBugProperty(columnName, bugPropertyArr);
			projectProcessDao.countBugByProperty(projectId, property,
					queryParam);
			return property;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Same pattern, for severity.
	 */
	public JSONObject countBugByProperty2(JSONObject param) {
		JSONObject returnObj = new JSONObject();

		Integer projectId = param.getInt("projectId");
		String columnName = "severity";
		JSONObject queryParam = param.getJSONObject("queryParam");
		try {
			JSONArray bugPropertyArr = getBugPropertyArr();
			projectProcessDao.getBugProperty(bugPropertyArr, projectId);

			/**
			 * bug类型 添加到全局属性中
			 */
			JSONObject category = projectProcessDao.queryBugCategory(projectId);
			bugPropertyArr.add(category);

			JSONObject property = getBugProperty(columnName, bugPropertyArr);
			projectProcessDao.countBugByProperty(projectId, property,
					queryParam);
			return property;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Same pattern, for category_id. It can only match if the category object from
	 * queryBugCategory carries that columnName.
	 */
	public JSONObject countBugByProperty3(JSONObject param) {
		JSONObject returnObj = new JSONObject();

		Integer projectId = param.getInt("projectId");
		String columnName = "category_id";
		JSONObject queryParam = param.getJSONObject("queryParam");
		try {
			JSONArray bugPropertyArr = getBugPropertyArr();
			projectProcessDao.getBugProperty(bugPropertyArr, projectId);

			/**
			 * bug类型 添加到全局属性中
			 */
			JSONObject category = projectProcessDao.queryBugCategory(projectId);
			bugPropertyArr.add(category);

			JSONObject property = getBugProperty(columnName, bugPropertyArr);
			projectProcessDao.countBugByProperty(projectId, property,
					queryParam);
			return property;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Same pattern, for handler_id. That column is not one of the four entries getBugPropertyArr
	 * creates, so a match depends on what the DAO calls add to the list.
	 */
	public JSONObject countBugByProperty4(JSONObject param) {
		JSONObject returnObj = new JSONObject();

		Integer projectId = param.getInt("projectId");
		String columnName = "handler_id";
		JSONObject queryParam = param.getJSONObject("queryParam");
		try {
			JSONArray bugPropertyArr = getBugPropertyArr();
			projectProcessDao.getBugProperty(bugPropertyArr, projectId);

			/**
			 * bug类型 添加到全局属性中
			 */
			JSONObject category = projectProcessDao.queryBugCategory(projectId);
			bugPropertyArr.add(category);

			JSONObject property = getBugProperty(columnName, bugPropertyArr);
			projectProcessDao.countBugByProperty(projectId, property,
					queryParam);
			return property;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}
	

	/**
	 * Builds four bug property entries: priority, reproducibility, severity and status. Each has
	 * propertyType "1" and an empty valueArr for the DAO to fill. The first column of each row
	 * becomes columnName and the second becomes name.
	 */
	public JSONArray getBugPropertyArr() {
		JSONArray bugPropertyArr = new JSONArray();
		String[][] caseStateValueStrArr = new String[][] {
				{ "priority", "" },
				{ "reproducibility", "" },
				{ "severity", "" },
				{ "status", "" }
				};
		int caseStateValueStrArrLen = caseStateValueStrArr.length;
		for (int i = 0; i < caseStateValueStrArrLen; i++) {
			JSONObject obj = new JSONObject();
			obj.put("name", caseStateValueStrArr[i][1]);
			obj.put("columnName", caseStateValueStrArr[i][0]);
			obj.put("propertyType", "1");//默认属性
			obj.put("valueArr", new JSONArray());
			bugPropertyArr.add(obj);
		}
		return bugPropertyArr;
	}

	/**
	 * Returns the first entry whose columnName equals columnName, or null. A null list or a null
	 * columnName throws, as does an entry without a columnName key. That includes the category
	 * object appended by the callers.
	 */
	public JSONObject getBugProperty(String columnName, JSONArray propertyArr) {
		JSONObject property = null;
		int propertyArrLen = propertyArr.size();
		for (int i = 0; i < propertyArrLen; i++) {
			JSONObject obj = propertyArr.getJSONObject(i);
			if (columnName.equals(obj.getString("columnName"))) {
				return obj;
			}
		}
		return property;
	}

	/**
	 * Lists the bugs whose columnName takes any of the given values, and tags each with the rqId
	 * of its requirement. An unknown columnName gives an empty bugArr instead of an error.
	 */
	@Override
	public JSONObject queryReqCaseBugByPropertyValue(JSONObject param) {
		JSONObject returnObj = new JSONObject();

		Integer projectId = param.getInt("projectId");
		String columnName = param.getString("columnName");
		JSONArray valueArr = param.getJSONArray("propertyValue");
		JSONObject queryParam = param.getJSONObject("queryParam");
		try {
			JSONArray bugPropertyArr = getBugPropertyArr();
			projectProcessDao.getBugProperty(bugPropertyArr, projectId);

			/**
			 * bug类型 添加到全局属性中
			 */
			JSONObject category = projectProcessDao.queryBugCategory(projectId);
			bugPropertyArr.add(category);

			JSONObject property = getBugProperty(columnName, bugPropertyArr);
			JSONArray bugArr;
			JSONArray tmpArr = new JSONArray();
			if (property != null) {
				bugArr = projectProcessDao.queryReqCaseBugByPropertyValue(
						projectId, columnName, valueArr, queryParam);
				if (bugArr != null && bugArr.size() > 0) {
					for (Object object : bugArr) {
						JSONObject json = JSONObject.fromObject(object);
						// This costs one extra DAO call per bug row. fromObject gives a JSONObject
						// for each element, whatever form it had in bugArr.
						json.put("rqId",bugViewDao.getRequirementRqIdByBugId(json.getInt("id"), projectId));
						tmpArr.add(json);
					}
				}
			}

			returnObj.put("bugArr", tmpArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Same as queryReqCaseBugByPropertyValue, with the DAO also filtering by bug name. An absent
	 * bugName is passed as an empty string.
	 */
	@Override
	public JSONObject queryBugByName(JSONObject param) {
		JSONObject returnObj = new JSONObject();

		Integer projectId = param.getInt("projectId");
		String columnName = param.getString("columnName");
		JSONArray valueArr = param.getJSONArray("propertyValue");
		String bugName = param.get("bugName") != null ? param
				.getString("bugName") : "";
		JSONObject queryParam = param.getJSONObject("queryParam");
		try {
			JSONArray bugPropertyArr = getBugPropertyArr();
			projectProcessDao.getBugProperty(bugPropertyArr, projectId);

			/**
			 * bug类型 添加到全局属性中
			 */
			JSONObject category = projectProcessDao.queryBugCategory(projectId);
			bugPropertyArr.add(category);

			JSONObject property = getBugProperty(columnName, bugPropertyArr);
			JSONArray bugArr;
			JSONArray tmpArr = new JSONArray();
			if (property != null) {
				bugArr = projectProcessDao.queryBugByName(projectId,
						columnName, valueArr, queryParam, bugName);
				if (bugArr != null && bugArr.size() > 0) {
					for (Object object : bugArr) {
						JSONObject json = JSONObject.fromObject(object);
						json.put("rqId",bugViewDao.getRequirementRqIdByBugId(json.getInt("id"), projectId));
						tmpArr.add(json);
					}
				}
			}
			returnObj.put("bugArr", tmpArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Tags each project user with three counts, taken from maps that use different keys. Bug
	 * counts are keyed by user id and case counts by user name. Run-case counts use "No." plus the
	 * id, an underscore and the name, so user 7 named tester is looked up as "No.7_tester". A
	 * missing key gives 0.
	 */
	@Override
	public JSONObject countUserCaseAndBug(JSONObject param) {

		JSONObject returnObj = new JSONObject();
		Integer projectId = param.getInt("projectId");
		Integer versionId = param.getInt("versionId");
		try {
			JSONArray userArr = projectProcessDao
					.queryCurrentProjectUser(projectId);
			JSONObject bugObj = projectProcessDao.queryReqCaseBug(projectId,
					versionId);
			JSONObject runCaseObj = projectProcessDao.queryReqRunCase(
					projectId, versionId);
			JSONObject caseObj = projectProcessDao.queryReqCase(projectId,
					versionId);
			int userArrLen = userArr.size();
			for (int i = 0; i < userArrLen; i++) {
				JSONObject userObj = userArr.getJSONObject(i);
				Object bug_count = bugObj.get(userObj.get("id"));
				userObj.put("bug_count", bug_count != null ? bug_count : 0);
				Object case_count = caseObj.get(userObj.get("name"));
				userObj.put("case_count", case_count != null ? case_count : 0);
				Object run_case_count = runCaseObj.get("No."
						+ userObj.get("id") + "_" + userObj.get("name"));
				userObj.put("run_case_count",
						run_case_count != null ? run_case_count : 0);
			}
			returnObj.put("userArr", userArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;

	}

	/**
	 * Dispatches on type. "bug" gives type 1 with the status property filled for the user,
	 * "caseObj" gives type 2 with the user's cases and their bug counts, and "runCase" gives type
	 * 3 with the cases the user ran. Any other type returns an empty object.
	 */
	@Override
	public JSONObject countCaseOrBugByUser(JSONObject param) {
		JSONObject returnObj = new JSONObject();

		Integer projectId = param.getInt("projectId");
		Integer versionId = param.getInt("versionId");
		String type = param.getString("type");
		try {
			if (type.equals("bug")) {
				Integer userId = param.getInt("userId");
				String columnName = "status";

				JSONArray bugPropertyArr = getBugPropertyArr();
				// Unlike the other bug property readers, this branch does not append the category
				// object.
				projectProcessDao.getBugProperty(bugPropertyArr, projectId);

				JSONObject property = getBugProperty(columnName, bugPropertyArr);
				if (property == null) {
					return null;
				}
				projectProcessDao.queryReqCaseBugPropertyByUser(projectId,
						versionId, userId, property);
				// property is returned as the DAO call leaves it.
				returnObj.put("type", 1);
				returnObj.put("userBug", property);
			}
			if (type.equals("caseObj")) {

				String userName = param.getString("userName");
				JSONArray caseArr = projectProcessDao.queryReqCaseByUser(
						projectId, versionId, userName);
				JSONObject caseBug = projectProcessDao.queryReqCaseBugByUser(
						projectId, versionId, userName);

				int caseArrLen = caseArr != null ? caseArr.size() : 0;
				for (int i = 0; i < caseArrLen; i++) {
					JSONObject caseObj = caseArr.getJSONObject(i);
					Object count = caseBug.get(caseObj.get("id"));
					caseObj.put("bug_count", count != null ? count : 0);
				}
				returnObj.put("type", 2);
				returnObj.put("userCase", caseArr);
			}
			if (type.equals("runCase")) {
				Integer userId = param.getInt("userId");
				String userName = param.getString("userName");
				JSONArray runCaseArr = projectProcessDao.queryRunCaseUser(
						projectId, versionId, userId, userName);// 查询用户执行的用例
				JSONObject runCaseBug = projectProcessDao.countRunCaseUser(
						projectId, versionId, userId, userName);// 查询每个执行用例的bug
				int runCaseArrLne = runCaseArr != null ? runCaseArr.size() : 0;
				for (int i = 0; i < runCaseArrLne; i++) {
					JSONObject caseObj = runCaseArr.getJSONObject(i);
					Object count = runCaseBug.get(caseObj.get("id"));
					caseObj.put("bug_count", count != null ? count : 0);
				}
				returnObj.put("type", 3);
				returnObj.put("userRunCase", runCaseArr);
				// Returning early here gives the same result as falling through, because the three
				// type values cannot overlap.
				return returnObj;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnObj;
	}

	/**
	 * Returns the requirement with its related-case counts. If the first query throws, the reply
	 * is the initial empty object. If the second query throws, the reply is the requirement
	 * without the three count keys.
	 */
	@Override
	public JSONObject queryRequirement(JSONObject param) {
		JSONObject requirement = new JSONObject();
		Integer projectId = param.getInt("projectId");
		Integer reqId = param.getInt("reqId");
		try {
			requirement = projectProcessDao.queryRequirement(projectId, reqId);
			JSONObject state = projectProcessDao.getRelatedCaseState(reqId,
					projectId);
			// The related-case state keys "1", "2" and "3" are read as notRun, runFail and
			// runSuccess; a state without cases reads as "0".
			requirement.put("notRun", state.optString("1", "0"));
			requirement.put("runFail", state.optString("2", "0"));
			requirement.put("runSuccess", state.optString("3", "0"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return requirement;
	}

	/**
	 * Builds the same kinds of entries as queryProperty, but the dynamic properties come first and
	 * priority and rq_state follow. A name lookup over this list therefore prefers a dynamic
	 * property that shares a column name. Only SQLException is caught here, so other exceptions
	 * reach the caller.
	 */
	@Override
	public JSONObject getPropertyAll(JSONObject param,String lang)
	{
		Integer projectId = param.getInt("projectId");
		JSONObject returnObj = new JSONObject();
		try {
			JSONArray propertyArr = projectProcessDao
					.queryPropertyByReq(projectId);
			
			JSONArray defaultPropertyArr = new JSONArray();
			
	    	JSONArray jsonArr = tcReqDao.loadReqPriotry("req_priority", projectId);
		    JSONObject reqPriority = new JSONObject();
    		reqPriority.put("id", 2);
    		reqPriority.put("name", "trans_bug_report_info_label9");
    		reqPriority.put("columnName", "priority");
    		reqPriority.put("propertyType", "1");
    	
    		JSONObject stateValueObj = null;
    		JSONArray valueArr = new JSONArray();
    		if(jsonArr != null && jsonArr.size()>0){
    			for(int i=0;i<jsonArr.size();i++){
	    			JSONObject tmpJson = jsonArr.getJSONObject(i);
	    			
	    			stateValueObj= new JSONObject();
	    			stateValueObj.put("name", tmpJson.getString("name"));
	    			stateValueObj.put("value", tmpJson.getString("id"));
	    			stateValueObj.put("count", "0");
	    			
	    			valueArr.add(stateValueObj);
    			}
    		}
		    
    		reqPriority.put("valueArr", valueArr);
		    // Both defaults are appended to the DAO's own array, which is then copied into the
		    // reply array.
		    propertyArr.add(reqPriority);
		    
		    jsonArr = tcReqDao.loadReqPriotry("req_state", projectId);
    	  JSONObject reqState = new JSONObject();
    	  reqState.put("id", 1);
    	  reqState.put("name", "sys_project_add_info_label2");
    	  reqState.put("columnName", "rq_state");
    	  reqState.put("propertyType", "1");
    	  valueArr = new JSONArray();
    	  if(jsonArr != null && jsonArr.size()>0){
    		  for(int i=0;i<jsonArr.size();i++)
    		  {
    			  JSONObject tmpJson = jsonArr.getJSONObject(i);
	    		  stateValueObj= new JSONObject();
	    		  stateValueObj.put("name", tmpJson.getString("name"));
	    		  stateValueObj.put("value", tmpJson.getString("id"));
	    		  stateValueObj.put("count", "0");
	    			
	    		  valueArr.add(stateValueObj);
    		  }
    	  }
		    
		    reqState.put("valueArr", valueArr);
		    propertyArr.add(reqState);

			defaultPropertyArr.addAll(propertyArr);

			returnObj.put("propertyArr", defaultPropertyArr);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return returnObj;
	}

}
