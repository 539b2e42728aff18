/*
 * Exposes data dictionary operations as JSON. Each method unpacks request fields from a
 * JSONObject, delegates to the DAO held in dataDao, and wraps the result under fixed keys such as
 * proList, dataList, rules or flag. saveData, deleteData, singleChoose and updateRuleName catch
 * DAO exceptions, log the message and report flag false. The other methods let DAO exceptions
 * reach the caller. No state is kept between calls besides the shared DAO reference.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IDataDictionaryDAO;
import com.lormeria.cbod.flex.service.inter.IDataDictionaryService;

import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lormeria.cbod.flex.dao.mysql.impl.DataDictionaryDAO;

/**
 * ClassName: DataDictionaryServiceImpl
 * 数据字典操作服务类
 */
public class DataDictionaryServiceImpl implements IDataDictionaryService{
	private static Log log = LogFactory.getLog(DataDictionaryServiceImpl.class);
	/**
	 * Obtained from the DAOFactory singleton when the service instance is created; every method
	 * below goes through this DAO.
	 */
	IDataDictionaryDAO dataDao = DAOFactory.getInstance().getDataDictionaryDAO();
	
	/**
	 * 加载数据字典优先级
	 * @param param 包含 pageIndex 和 pageCount
	 * @return 返回查询到的数据字典优先级
	 */
	public JSONObject loadPriority(JSONObject param) {
		JSONObject retuJson=new JSONObject();
		// The page rows and the total come from two separate DAO calls, and the count call takes
		// no paging arguments, so the client can compute page numbers; pageIndex and pageCount are
		// passed through unchanged.
		retuJson.put("proList", dataDao.loadPriority(param.getInt("pageIndex"),param.getInt("pageCount")));
		retuJson.put("priorityCount", dataDao.loadPriorityCount());
		return retuJson;
	}
	/**
	 * 加载优先级下的数据字典数据
	 * @param param 包含优先级 prioId
	 * @return 返回查询到的数据字典数据
	 */
	public JSONObject loadPriorityData(JSONObject param) {
		JSONObject retuJson=new JSONObject();
		
		Map<Integer,String> map=dataDao.loadPriorityData(param.getString("prioId"));
		
		JSONObject item=null;
		
		JSONArray list=new JSONArray();
		for (Integer key:map.keySet()) {
			item=new JSONObject();
			item.put("Id", key);
			item.put("name", map.get(key));
			list.add(item);
		}
		
		retuJson.put("dataList", list);
		return retuJson;
	}
	
	/**
	 * 加载数据字典
	 */
	public JSONObject loadPriorityDataDetail(JSONObject params) {
		return dataDao.loadPriorityDataDetail(params);
	}

	/**
	 * 根据传递的标签值保存数据字典
	 * @param param 包含 prioList（数据字典封装的数据）、projectId（对应项目id）和 tag（标签值）
	 */
	public JSONObject saveData(JSONObject param) {
		JSONObject returnObj=new JSONObject();
		JSONObject priList=param.getJSONObject("prioList");
		int projectId=param.getInt("projectId");
		int tag=param.getInt("tag");
		
		// The tag is written into the caller's prioList object itself, so the DAO receives it as
		// part of the dictionary data. The lookups above sit outside the try, so a missing
		// prioList, projectId or tag throws instead of returning flag false.
		priList.put("tag", tag);
		try{
			dataDao.saveData(priList,projectId);
			returnObj.put("flag", true);
		}catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * 删除优先级
	 * @param param 包含 prioList（优先级数据）和 projectId
	 */
	@Override
	public JSONObject deleteData(JSONObject param) {
		JSONObject returnObj=new JSONObject();
		// The cast and getInt run before the try, so a prioList that is not a JSONArray throws
		// ClassCastException to the caller rather than giving flag false.
		JSONArray priList=(JSONArray) param.get("prioList");
		int projectId=param.getInt("projectId");
		
		try {
			// The flag is whatever deleteData returns, not a fixed true.
			returnObj.put("flag", dataDao.deleteData(priList,projectId));
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}
	@Override
	public JSONObject loadRules() {
		JSONObject resultObj=new JSONObject();
		// Rules and roles are fetched in separate calls and returned together, so one request
		// fills both.
		resultObj.put("rules", dataDao.loadRules());
		resultObj.put("roles", dataDao.loadRoles());
		return resultObj;
	}
	@Override
	public JSONObject saveReviewRule(JSONObject params) {
		return dataDao.saveReviewRule(params);
	}
	@Override
	public JSONObject deleteReviewRule(JSONObject params) {
		JSONObject resultObj=new JSONObject();
		resultObj.put("flag", dataDao.deleteReviewRule(params.getInt("id")));
		return resultObj;
	}
	@Override
	public JSONObject singleChoose(JSONObject params) {
		JSONObject resultObj=new JSONObject();
		try{
			dataDao.singleChoose(params);
			resultObj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			resultObj.put("flag", false);
			// Unlike saveData, the exception message is also returned under message.
			resultObj.put("message", e.getMessage());
			e.printStackTrace();
		}
		return resultObj;
	}
	@Override
	public JSONObject updateRuleName(JSONObject params) {
		JSONObject resultObj=new JSONObject();
		try{
			int count=dataDao.updateRuleName(params);
			// Success means the DAO reported exactly two updated rows; for example, a count of 1
			// gives flag false with count 1. The count is returned in both branches but not when
			// an exception occurs.
			if (count==2) {
				resultObj.put("flag", true);
				resultObj.put("count", count);
			}else {
				resultObj.put("flag", false);
				resultObj.put("count", count);
			}
			
		} catch (Exception e) {
			log.error(e.getMessage());
			resultObj.put("flag", false);
			resultObj.put("message", e.getMessage());
			e.printStackTrace();
		}
		return resultObj;
	}

}
