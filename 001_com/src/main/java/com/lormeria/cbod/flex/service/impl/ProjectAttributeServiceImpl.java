/*
 * Handles project-attribute requests by copying fields from a JSON parameter into DAO calls and
 * returning a JSON object whose "flag" reports success, with a localized "errorInfo" on most
 * failures. Every DAO call passes 0 as its trailing argument. Deleting an attribute uses a
 * two-call confirmation: the client first sends "sure" = "notsure", and if the attribute is linked
 * to a project it gets back "exist" = true and nothing is deleted. Any other "sure" value deletes
 * without that check. A separate read-only method runs the same check, and getAllProject flattens
 * the project list into a JSON array.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.ProjectAttribute;
import com.hibernate.mapping.ProjectTable;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectAttributeDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectAttributeRelationDao;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.service.inter.IProjectAttributeService;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.log4j.Logger;

public class ProjectAttributeServiceImpl extends CommanServiceImpl implements
		IProjectAttributeService {

	private Logger log = Logger.getLogger(ProjectAttributeServiceImpl.class);
	private IProjectAttributeDAO projectAttDao = FlexDAOFactory.getInstance()
			.getProjectAttributeDao();
	private IProjectAttributeRelationDao attributeRelationDao = FlexDAOFactory
			.getInstance().getProjectAttRelationDao();

	private IProjectDAO projectDAO = FlexDAOFactory.getInstance()
	.getProjectDAO();
	@Override
	public JSONObject getAllProjectAttribute(JSONObject param, String lang) {
		JSONObject json = new JSONObject();
		try {
			List<ProjectAttribute> list = null;
			// The list goes into the response exactly as the DAO returns it; no conversion is
			// applied here.
			list = this.projectAttDao.getAllProjectAttribute(0);
			json.put("allProjectAtts", list);
			json.put("flag", true);
		} catch (Exception e) {
			json.put("flag", false);
			// The error text is looked up by key for the caller's language; the exception itself
			// is only logged.
			json.put("errorInfo", TCLang.getString("project_att_searchyAttributeFails", lang));
			log.info(e.getMessage());
		}
		return json;
	}

	@Override
	public JSONObject addProjectAtt(JSONObject param, String lang) {
		JSONObject json = new JSONObject();

		try {
			ProjectAttribute pa = new ProjectAttribute();
			// A missing key or a non-numeric "type" makes the getter throw inside the try, so the
			// caller receives flag false rather than an exception.
			pa.setName(param.getString("name"));
			pa.setDefaultValue(param.getString("defaultValue"));
			pa.setDescription(param.getString("description"));
			pa.setType(param.getInt("type"));
			this.projectAttDao.addPrjectAtt(pa, 0);
			json.put("flag", true);
		} catch (Exception e) {
			this.log.info(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", TCLang.getString("project_att_addAttributeFails", lang));
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public JSONObject deleteProjectAtt(JSONObject param, String lang) {
		JSONObject json = new JSONObject();
		// These two reads sit outside the try, so a missing "id" or "sure" throws out of the
		// method instead of producing a flag false response.
		Integer id = param.getInt("id");
		String sure = param.getString("sure");
		try {
			// Only the literal "notsure" triggers the link check. A linked attribute returns flag
			// false with exist true and is left in place; the client repeats the call with another
			// "sure" value to force the delete.
			if (sure.equals("notsure")
					&& this.attributeRelationDao.existProject(id, 0)) {
				json.put("flag", false);
				json.put("exist", true);
				return json;
			}
			this.projectAttDao.deleteProjectAtt(id, 0);
			json.put("flag", true);
		} catch (SQLException e) {
			log.debug(e.getMessage());
			e.printStackTrace();
			json.put("flag", false);
			json.put("exist", false);
			json.put("errorInfo", TCLang.getString("project_att_delAttributeFails", lang));
		}
		return json;
	}

	@Override
	public JSONObject isPropertyExist(JSONObject param, String lang) {
		JSONObject json = new JSONObject();
		Integer id = param.getInt("id");
		String sure = param.getString("sure");
		try {
			// Same check as deleteProjectAtt, but nothing is deleted. Here flag true means the
			// check ran and "exist" carries the answer. When "sure" is not "notsure", exist is
			// reported false without querying.
			if (sure.equals("notsure")
					&& this.attributeRelationDao.existProject(id, 0)) {
				json.put("flag", true);
				json.put("exist", true);
				return json;
			}
			json.put("flag", true);
			json.put("exist", false);
		} catch (SQLException e) {
			log.debug(e.getMessage());
			e.printStackTrace();
			json.put("flag", false);
			json.put("errorInfo", TCLang.getString("project_att_delAttributeFails", lang));
		}
		return json;
	}

	@Override
	public JSONObject updateProjectAtt(JSONObject param, String lang) {
		JSONObject json = new JSONObject();
		try {
			ProjectAttribute pa = new ProjectAttribute();
			// The id selects the row to update, and all four other fields are overwritten from
			// param, so the client must send every field.
			pa.setId(param.getInt("id"));
			pa.setName(param.getString("name"));
			pa.setDefaultValue(param.getString("defaultValue"));
			pa.setDescription(param.getString("description"));
			pa.setType(param.getInt("type"));
			this.projectAttDao.updateProjectAtt(pa, 0);
			json.put("flag", true);
		} catch (Exception e) {
			log.debug(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", TCLang.getString("project_att_modifyAttributeFails", lang));
		}
		return json;
	}
	
	/**
	 * 获取所有项目
	 */
	@Override
	public JSONObject getAllProject(Integer manager) {
		JSONObject returnObj = new JSONObject();
		JSONArray projectArr = new JSONArray();
		try {
			// A null param gives every condition an empty value, so no name or code filter
			// applies.
			LinkedMap conditionMap = this
					.getQueryCondition(null);
			// The fixed arguments 1, 10000 and -1 are passed through unchanged together with the
			// caller's manager value.
			List<ProjectTable> projectList = this.projectDAO.getAllProject(
					conditionMap, 1,
					10000, -1,
					manager);
			
			JSONObject obj = null;
			ProjectTable project = null;
			for (int i = 0; i < projectList.size(); i++) {
				obj = new JSONObject();
				project = projectList.get(i);
				obj.put("id", project.getId());
				obj.put("name", project.getName());
				obj.put("status", project.getStatus());
				// The project status is written under both "status" and "enabled".
				obj.put("enabled", project.getStatus());
				obj.put("view_state", project.getViewState());
				obj.put("access_min", project.getAccessMin());
				obj.put("description", project.getDescription());
				obj.put("createDate", StringUtil.getFormatDate(project.getCreateDate()));
				projectArr.add(obj);
			}
			returnObj.put("jsonArr", projectArr);
			returnObj.put("flag", true);
			// On failure only flag false is set, with no "jsonArr" and no "errorInfo", so callers
			// must check flag before reading the array.
			return returnObj;
		} catch (Exception e) {
			log.info(e.getMessage());
			e.printStackTrace();
			returnObj.put("flag", false);
		}
		return returnObj;
	}

	/**
	 * 封装查询条件
	 * 
	 */
	private LinkedMap getQueryCondition(JSONObject param) {
		// name and code are always present, set to "" when param is null or the value is blank.
		LinkedMap conditionMap = new LinkedMap();
		// 查询条件，条件名称为name
		if (param != null && !StringUtil.checkIsNull(param.get("name"))) {
			conditionMap.put("name", param.get("name"));
		} else {
			conditionMap.put("name", "");
		}
		// 查询条件，条件名称为code
		if (param != null && !StringUtil.checkIsNull(param.get("code"))) {
			conditionMap.put("code", param.get("code"));
		} else {
			conditionMap.put("code", "");
		}
		// The project query appends these filter fragments after name and code; none applies here.
		conditionMap.put("state", "");
		conditionMap.put("_enable", "");
		conditionMap.put("endTime", "");
		conditionMap.put("startTime", "");
		return conditionMap;
	}
}
