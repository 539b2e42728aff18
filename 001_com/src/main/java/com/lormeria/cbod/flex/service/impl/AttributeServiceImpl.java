/*
 * Converts attribute and project-attribute records from the two DAOs into JSON replies, and turns
 * JSON requests into DAO calls that add, delete, link and reorder attributes. Every public method
 * except getAllProject starts its reply with "flag" true, runs its work inside a try, and on any
 * exception logs the message and sets "flag" false plus an "errorInfo" key. Data lists go under
 * "returnInfo", except in getAllProject. The grouping code in getModuleAttributeList and
 * getAllProjectAttribute only merges adjacent rows, so it relies on the DAO returning rows already
 * ordered by module type or by project id.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeTable;
import com.hibernate.mapping.ProjectTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAttributeDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.service.inter.AttributeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.log4j.Logger;

public class AttributeServiceImpl extends CommanServiceImpl implements
		AttributeService {

	
	/**
	 * Both DAOs are fetched from the factory singleton when the service is constructed, and every
	 * method of that instance uses them.
	 */
	private IAttributeDAO attributeDAO = FlexDAOFactory.getInstance().getAttributeDAO();
	private IProjectDAO projectDAO=FlexDAOFactory.getInstance().getProjectDAO();
	
	/**
	 * The catch blocks log only the exception message, so the stack trace is not recorded.
	 */
	Logger log = Logger.getLogger(AttributeServiceImpl.class);
	@Override
	public JSONObject getAllAttribute(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		// This read happens before the try, so a missing or non-integer projectId throws to the
		// caller instead of producing a "flag" false reply.
		Integer  projectId = param.getInt("projectId");
        try {
        	List<AttriButeTable> list = attributeDAO.getAllAttribute(projectId);
        	// Builds the nested reply with one parent per module type, each holding its attributes
        	// as children.
        	getModuleAttributeList(list,returnJson);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "getAllAttribute_fail");
		}
		
		return returnJson;
	}
	
	@Override
	public JSONObject getAttributeByProjectId(int projectId,int moduleType) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
        try {
        	// Unlike getAllAttribute, this returns a flat list restricted to one module type.
        	List<AttriButeTable> list = attributeDAO.getAllAttribute(projectId,moduleType);
        	getAttributeList(list,returnJson);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "getAllAttribute_fail");
		}
		
		return returnJson;
	}
	/**
	 * When the list is null, "returnInfo" is never set, whereas getAttributeListForModule always
	 * sets it, possibly to an empty array.
	 */
	private void getAttributeList(List<AttriButeTable> list,JSONObject returnJson){
		JSONArray jsonArr = new JSONArray();
		if (list != null) {
			for (AttriButeTable attrib : list) {
				JSONObject json = new JSONObject();
				json.put("id", attrib.getId());
				json.put("moduleType", attrib.getModuleType());
				json.put("abName", attrib.getAbName());
				json.put("abDesc", attrib.getAbDesc());
				json.put("showType", attrib.getShowType());
				json.put("defaultValue", attrib.getDefaultValue());
				jsonArr.add(json);
			}
			returnJson.put("returnInfo", jsonArr);
		} 
	}
	/**
	 * 根据项目获取属性列表
	 */
	@Override
	public JSONObject getAttributeModuleByProjectId(int projectId,int moduleType) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// Rows arrive as positional Object arrays rather than entities, so field meaning
			// depends on the column order of the DAO query.
			List<Object[]>  list = attributeDAO.getAllAttributeForModule(projectId,moduleType);
			getAttributeListForModule(list,returnJson);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "getAllAttribute_fail");
		}
		
		return returnJson;
	}
	/**
	 * 获取属性JSON解析
	 */
	private void getAttributeListForModule(List<Object[]> list,JSONObject returnJson){
		JSONArray jsonArr = new JSONArray();
		if (list != null) {
			for (Object[] ob : list) {
				JSONObject json = new JSONObject();
				// Indexes 0 to 4 hold id, module type, name, show type and default value; no
				// description column exists, so "abDesc" is always written as an empty string.
				json.put("id", ob[0]);
				json.put("moduleType", ob[1]);
				json.put("abName", ob[2]);
				json.put("abDesc", "");
				json.put("showType", ob[3]);
				json.put("defaultValue", ob[4]);
				jsonArr.add(json);
			}
		} 
		returnJson.put("returnInfo", jsonArr);
	}
	
	/**
	 * Starts a new parent whenever the module type differs from the previous row: types 1,1,2 give
	 * two parents with two and one children, while 1,2,1 gives three parents.
	 */
	private void getModuleAttributeList(List<AttriButeTable> list,JSONObject returnJson){
		JSONArray jsonArr = new JSONArray();
		if (list != null) {
			int moduleType = 0;
			JSONObject parentJson = null;
			JSONArray  childArr = null;
			for (AttriButeTable attrib : list) {
				// Zero is the "no group yet" marker, so every row whose module type is 0 opens a
				// group of its own: two such rows give two parents.
				if (moduleType == 0 || moduleType != attrib.getModuleType()) {
					if (childArr != null) {
						parentJson.put("children", childArr);
						jsonArr.add(parentJson);
					}
					moduleType = attrib.getModuleType();
					parentJson = new JSONObject();
					parentJson.put("moduleType", moduleType);
					childArr = new JSONArray();
				} 
				JSONObject json = new JSONObject();
				json.put("id", attrib.getId());
				json.put("abName", attrib.getAbName());
				json.put("moduleType", attrib.getModuleType());
				json.put("abDesc", attrib.getAbDesc());
				json.put("showType", attrib.getShowType());
				json.put("defaultValue", attrib.getDefaultValue());
				// The child's "orderId" is taken from getDefault1, and "selected" is the string
				// "false", not a boolean.
				json.put("orderId", attrib.getDefault1());
				json.put("visibleType", attrib.getVisibleType());
				json.put("selected", "false");
				childArr.add(json);
			}
			// Flushes the last open group, which the loop only emits when the next type appears; a
			// null list leaves "returnInfo" unset.
			if (childArr != null && childArr.size() > 0) {
				parentJson.put("children", childArr);
				jsonArr.add(parentJson);
			}
			returnJson.put("returnInfo", jsonArr);
		} 
	}
	
	@Override
	public JSONObject deleteAttribute(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer  projectId = param.getInt("projectId");
			// "ids" must be a JSON array string of objects that each carry an "id".
			JSONArray idsArr = JSONArray.fromObject(param.getString("ids"));
			Integer[] ids =  new Integer[idsArr.size()];
			for(int i =0;i<idsArr.size();i++){
				JSONObject json =idsArr.getJSONObject(i);
				ids[i] = json.getInt("id");
			} 
			int flag = attributeDAO.deleteAttribute(ids,projectId);
			// The DAO reporting 0 is turned into the "Attribute_has_allready_used" error; any
			// other count counts as success.
			if (flag == 0) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "Attribute_has_allready_used");
			} 
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "delete_Attribute_fail");
		}
		return returnJson;
	}

	@Override
	public JSONObject addAttribute(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			 String abName = param.getString("abName");
			 String abDesc = param.getString("abDesc");
			 int moduleType = param.getInt("moduleType");
			 int showType = param.getInt("showType");
			 int visibleType = param.getInt("visibleType");
			 String defaultValue = param.getString("defaultValue");
			 // The id from the request is set on the entity before the name check, so the DAO
			 // receives it with the name when testing for duplicates.
			 int id = param.getInt("id");
			 Integer  projectId = param.getInt("projectId");
			AttriButeTable attrib  = new AttriButeTable();
			attrib.setAbName(abName);
			attrib.setAbDesc(abDesc);
			attrib.setModuleType(moduleType);
			attrib.setShowType(showType);
			attrib.setDefaultValue(defaultValue);
			attrib.setId(id);
			attrib.setVisibleType(visibleType);
			// The insert runs only when the name is not taken, and the key returned by the DAO is
			// sent back as "id".
			boolean flag = attributeDAO.isAttributeNameExist(attrib,projectId);
			if (!flag) {
				int pkId = attributeDAO.addAttribute(attrib,projectId);
				returnJson.put("id", pkId);
			} else {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "attributeName_exist");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "addAttribute_fail");
		}
		return returnJson;
	}
	@Override
	public JSONObject addAttributeToProj(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// Builds the cross product of projects and attributes; orderId is the attribute's
			// index in the request. For example, 2 projects and 3 attributes give 6 links, with
			// orders 0, 1, 2 in each project.
			JSONArray attributeIdsArr = JSONArray.fromObject(param.getString("attributeIds"));
			JSONArray projIdsArr = JSONArray.fromObject(param.getString("projIds"));
			List<AttriButeProject> list = new ArrayList<AttriButeProject>();
			for (int i=0;i<projIdsArr.size();i++) {
				JSONObject json = projIdsArr.getJSONObject(i);
				for (int j=0;j<attributeIdsArr.size();j++) {
					JSONObject attributeJson = attributeIdsArr.getJSONObject(j);
					AttriButeProject ap = new AttriButeProject();
					ap.setProjectId(json.getInt("id"));
					ap.setAttributeId(attributeJson.getInt("id"));
					ap.setModuleType(attributeJson.getInt("moduleType"));
					ap.setOrderId(j);
					// Every new link starts at column index 0.
					ap.setColumIndex(0);
					list.add(ap);
				}
			}
			attributeDAO.addAttributeToProj(list);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "addAttributeToProj_fail");
		}
		return returnJson;
	}
	@Override
	public JSONObject getAllProjectAttribute(JSONObject param,Integer manager) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		 try {
			 Integer  projectId1 = param.getInt("projectId");
			 List<AttriButeProject> attriPList =   attributeDAO.getAllProjectAttribute(projectId1);
			 JSONArray jsonArr = new JSONArray();
			 if (attriPList != null) {
				//获出所用的项目
				 Map<Integer,ProjectTable> projectMap = new HashMap();
				 List<ProjectTable> projectList = projectDAO.getAllProject(null,  0,1000, -1,manager);
				 if (projectList != null) {
					 for (ProjectTable pt : projectList) {
						 projectMap.put(pt.getId(), pt);
					 }
				 }
				//获出所用的用例属性
				 Map<Integer,AttriButeTable> attribteMap = new HashMap();
				 List<AttriButeTable> abtlist = attributeDAO.getAllAttribute(projectId1);
				 if (abtlist != null) {
					 for(AttriButeTable at :abtlist ){
						 attribteMap.put(at.getId(), at);
					 }
				 }
				 JSONObject parentJson  = null;
				 JSONArray childArr    = null;
				 // Minus one marks that no project group has started yet.
				 int projectId = -1;
				 //循环遍历属性项目
				 for (AttriButeProject ap :attriPList) {
					 if (projectId == -1) {
						 parentJson = new JSONObject();
						 childArr = new JSONArray();
						 projectId = ap.getProjectId();
					 }  else if (projectId != ap.getProjectId()) {
						 ProjectTable pt = projectMap.get(projectId);
						 parentJson.put("id", pt.getId());
						 parentJson.put("abName", pt.getName());
						 parentJson.put("children", childArr);
						 jsonArr.add(parentJson);
						 parentJson = new JSONObject();
						 childArr= new JSONArray();
						 projectId = ap.getProjectId();
					 }
					   // A link whose attribute or project is missing from the maps yields null,
					   // and the resulting exception turns the reply into
					   // "getAttributeToProj_fail".
					   AttriButeTable attrib = attribteMap.get(ap.getAttributeId());
					   JSONObject chidJson = new JSONObject();
					   chidJson.put("id", attrib.getId());
					   chidJson.put("moduleType", attrib.getModuleType());
					   chidJson.put("abName", attrib.getAbName());
					   chidJson.put("abDesc", attrib.getAbDesc());
					   chidJson.put("showType", attrib.getShowType());
					   chidJson.put("defaultValue", attrib.getDefaultValue());
					   chidJson.put("orderId", ap.getOrderId());
					   childArr.add(chidJson);
				 }
				 // parentJson stays null only when there are no link rows; otherwise this flushes
				 // the last group.
				 if (parentJson != null) {
					 ProjectTable pt = projectMap.get(projectId);
					 parentJson.put("id", pt.getId());
					 parentJson.put("abName", pt.getName());
					 parentJson.put("children", childArr);
					 jsonArr.add(parentJson);
				}
				
			 }
			 returnJson.put("returnInfo", jsonArr);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "getAttributeToProj_fail");
		}
		return returnJson;
	}
	@Override
	public JSONObject  savePrjectAttributeSeq(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			List<AttriButeProject> list = new ArrayList<AttriButeProject>();
			// Flattens the nested "detail" array: each parent supplies projectId and moduleType,
			// and each child supplies attributeId and its new orderId.
			JSONArray detail = JSONArray.fromObject(param.getString("detail"));
			 Integer  projectId = param.getInt("projectId");
			 for (int i =0;i<detail.size();i++) {
				JSONObject json = detail.getJSONObject(i);
				JSONArray childArr = json.getJSONArray("children");
				for (int j=0;j<childArr.size();j++) {
					JSONObject childJson =  childArr.getJSONObject(j);
					AttriButeProject abp = new AttriButeProject();
					abp.setAttributeId(childJson.getInt("attributeId"));
					abp.setProjectId(json.getInt("projectId"));
					abp.setModuleType(json.getInt("moduleType"));
					abp.setOrderId(childJson.getInt("orderId"));
					list.add(abp);
				}
			}
			// The request's own projectId is passed alongside the list, separately from the
			// per-entry project ids.
			attributeDAO.savePrjectAttributeSeq(list,projectId);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "saveAttributeReq_fail");
		}
		return returnJson;
	}
	
	@Override
	public JSONObject getAllProject(Integer manager) {
		// Unlike the other methods, success sets no "flag" key, and the projects go under
		// "jsonArr".
		JSONObject returnObj = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		try {
			// A null param gives a condition map with an empty name and an empty code.
			LinkedMap conditionMap = this.getQueryCondition(null);
			List<ProjectTable> projectList = this.projectDAO.getAllProject(conditionMap, 0, 10000, -1, manager);
			ProjectTable project = null;
			JSONObject obj = null;
			for (int i = 0; i < projectList.size(); i++) {
				obj = new JSONObject();
				project = projectList.get(i);
				obj.put("id", project.getId());
				obj.put("name", project.getName());
				obj.put("status", project.getStatus());
				// "enabled" repeats the status value rather than reading a separate field.
				obj.put("enabled", project.getStatus());
				obj.put("view_state", project.getViewState());
				obj.put("access_min", project.getAccessMin());
				obj.put("description", project.getDescription());
				// The creation date is formatted to a string by StringUtil.getFormatDate before
				// being put in the reply.
				obj.put("createDate", StringUtil.getFormatDate(project.getCreateDate()));
				jsonArr.add(obj);
			}
			returnObj.put("jsonArr", jsonArr);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "getAllProject_fail");
		}
		return returnObj;
	}
	/**
	 * Keys go in the fixed order name then code, because LinkedMap keeps insertion order. Each one
	 * falls back to an empty string when param is null or StringUtil.checkIsNull reports the value
	 * as empty.
	 */
	private LinkedMap getQueryCondition(JSONObject param) {
		LinkedMap conditionMap = new LinkedMap();
		if ((param != null) && (!StringUtil.checkIsNull(param.get("name")))) {
			conditionMap.put("name", param.get("name"));
		} else {
			conditionMap.put("name", "");
		}

		if ((param != null) && (!StringUtil.checkIsNull(param.get("code")))) {
			conditionMap.put("code", param.get("code"));
		} else {
			conditionMap.put("code", "");
		}
		return conditionMap;
	}

}
