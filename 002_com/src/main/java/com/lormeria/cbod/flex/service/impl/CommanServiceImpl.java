/*
 * Shared helpers for the service classes that extend it. They read request parameters out of a
 * JSONObject and call either the pick-list DAO or the attribute service. The resulting rows are
 * turned into JSON arrays of id/label objects for the client. The pick-list queries share one
 * PickListDAO per object, and the attribute lookups pass along moduleType, which subclasses set.
 * Submitted attribute values arrive as a JSON array string under the key attribute; they are
 * either built into new value records or written onto existing project attribute objects.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeValue;
import com.hibernate.mapping.FileManage;
import com.hibernate.mapping.ProjectCategoryTable;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.dao.inter.IAttributeDAO;
import com.lormeria.cbod.flex.service.inter.AttributeService;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommanServiceImpl extends ReadExcelCommanServiceImpl {
private static Log log =LogFactory.getLog(CommanServiceImpl.class);
	
	
	//模块类型
	protected Integer moduleType = null;

	/**
	 * One pick-list DAO per service instance, used by both PL memo queries.
	 */
	PickListDAO pickDao = new PickListDAO();
	/**
	 * plMemo获取信息Array
	 * @param desc
	 * @return JSONArray
	 */
	protected JSONArray queryForAdminPLMemos(String desc){
		List<PickListItem> items = pickDao.queryForAdminPLMemos(desc);
		
		// The result is null, not an empty array, when the DAO finds no items, because
		// getInfoArray returns null for an empty list.
		return getInfoArray(items);
	
	}

	/**
	 * Same as the admin query but limited to one project; the result is null when nothing matches.
	 */
	protected JSONArray queryForProjectPLMemos(String desc,Integer projectId){
		List<PickListItem> items = pickDao.queryForProjectPLMemos(desc,projectId);
		
		return getInfoArray(items);
	}
	
	/**
	 * Builds {userArr: [...]} from the Map rows returned for param.projectId; each value is
	 * converted with toString, so a row lacking userid, username or accesslevel throws
	 * NullPointerException.
	 */
	public JSONObject queryUserInfo(JSONObject param){
		JSONObject returnObj=new JSONObject();
		JSONArray userArr=new JSONArray();
		List userList=PickListDAO.getUserInfoListByProjectId(param.getInt("projectId"));
		JSONObject jsonObj;
		Map mapObj;
		for(Object object : userList){
			mapObj=(Map) object;
			jsonObj=new JSONObject();
			jsonObj.put("userid", mapObj.get("userid").toString());
			jsonObj.put("username", mapObj.get("username").toString());
			jsonObj.put("accesslevel", mapObj.get("accesslevel").toString());
			userArr.add(jsonObj);
		}
		returnObj.put("userArr", userArr);
		return returnObj;
	}
	
	/**
	 * 格式化获取下拉列表信息 
	 * @param List<PickListItem>
	 * @return JSONArray
	 */
	private JSONArray getInfoArray(List<PickListItem> items){
		// Maps each PickListItem to {id: value, label: desc, desc: display}, so the desc key comes
		// from getDisplay, not getDesc. An empty list yields null, and a null list throws because
		// size is called without a check.
		JSONArray jsonArr =null;
		if(items.size()>0){
		jsonArr = new JSONArray();
		for(PickListItem item : items){
			JSONObject json = new JSONObject();
			json.put("id",item.getValue());
			json.put("label",item.getDesc());
			json.put("desc", item.getDisplay());
			jsonArr.add(json);
		}
		return jsonArr;
		}else{
			return jsonArr;
		}
	}
	
	/**
	 * 解析大类别
	 * @param List<ProjectCategoryTable>
	 * @return JSONArray
	 */
	protected JSONArray getCategoryArray(List<ProjectCategoryTable> items){
		// Same shape as getInfoArray for category rows, adding parentId and childNo; a null list
		// and an empty list both return null.
		JSONArray jsonArr =null;
		if(items!=null){
		if(items.size()>0){
		jsonArr = new JSONArray();
		for(ProjectCategoryTable item : items){
			JSONObject json = new JSONObject();
			json.put("id",item.getCategoryId());
			json.put("label",item.getCategory());
			json.put("parentId", item.getParentId());
			json.put("childNo", item.getChildNo());
			jsonArr.add(json);
		}
		return jsonArr;
		}else{
			return jsonArr;
		}
		}else{
			return jsonArr;
		}
	}
	
	/**
	 * Returns the attribute service's JSON unchanged for param.projectId under this service's
	 * moduleType, which may be null here since it is passed boxed.
	 */
	protected JSONObject getAttributeByProjectId(JSONObject param){
		AttributeService attributeService = ServiceFactory.getInstance().getAttributeService();
		
		int projectId = param.getInt("projectId");
		JSONObject returnJson = attributeService.getAttributeByProjectId(projectId, moduleType);
		return returnJson;
	}
	
	/**
	 * Needs both projectId and attributeModuleId in param, and a non-null moduleType because it is
	 * unboxed.
	 */
	protected JSONObject getAttributeModuleByProjectId(JSONObject param){
		AttributeService attributeService = ServiceFactory.getInstance().getAttributeService();
		
		int projectId = param.getInt("projectId");
		int attributeModuleId = param.getInt("attributeModuleId");
		JSONObject returnJson = attributeService.getAttributeModuleByProjectId(projectId,attributeModuleId, moduleType.intValue());
		return returnJson;
	}
	/**
	 * Parses param.attribute, a JSON array string such as [{"id":5,"value":"red"}], into one new
	 * AttriButeValue per element, each tied to param.projectId with module id fixed at 0.
	 */
	protected List<AttriButeValue> getAttributeFromRequest(JSONObject param){
		List<AttriButeValue> attributeList = new ArrayList<AttriButeValue>();
		int projectId = param.getInt("projectId");
		JSONArray attributeArr = JSONArray.fromObject(param.getString("attribute"));
		for(int i=0;i<attributeArr.size();i++){
			JSONObject json = attributeArr.getJSONObject(i);
			AttriButeValue abv = new AttriButeValue();
			abv.setAttributeId(json.getInt("id"));
			abv.setAbValue(json.getString("value"));
			abv.setProjectId(projectId);
			abv.setModuleId(0);
			attributeList.add(abv);
		}
		return attributeList;
	}
	/**
	 * Writes submitted values onto the matching AttriButeProject objects in the caller's map
	 * instead of building new records; a null map, a missing attribute key or an empty string
	 * returns without changing anything.
	 */
	protected void getAttributeValueFromRequest(JSONObject param,Map<Integer, AttriButeProject> attributeMap){
		
		if(attributeMap ==null){
			return;
		}
		if(param.get("attribute") == null) return;
		if(param.getString("attribute").equals("")) return;
		JSONArray attributeArr = JSONArray.fromObject(param.getString("attribute"));
		for(int i=0;i<attributeArr.size();i++){
			JSONObject json = attributeArr.getJSONObject(i);
			// Matching is by attribute id, not by map key, and the first match wins; submitted ids
			// with no match are ignored, and each element scans the whole map.
			Iterator<Map.Entry<Integer, AttriButeProject>> iter = attributeMap.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<Integer, AttriButeProject> entry = iter.next();
				AttriButeProject ap = entry.getValue();
				if(ap.getAttributeId().intValue() == json.getInt("id")){
					ap.setValue(json.getString("value"));
					break;
				}
			}
		}
	}}
