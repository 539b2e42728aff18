/*
 * Custom-field and project-list service that reads keys from a JSON parameter object and calls
 * ICustomizeFieldsDao, IProjectDAO or the inherited getFieldListByProjectId. It copies the
 * resulting Fields or ProjectTable beans into JSON objects under "jsonArr". Most methods catch
 * every Exception and answer with "info" set to "failuer". getFieldsByProjectId has no catch, so
 * its JSON and SQL exceptions reach the caller.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.ProjectTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.FormBean.Fields;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DAOFactroy;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ICustomizeFieldsDao;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.service.inter.ICustomizeFieldsService;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * getFieldListByProjectId is called unqualified and is not defined in this class, so it comes from
 * the inherited type.
 */
public class CustomizeFieldsServiceImpl extends DbConnection implements ICustomizeFieldsService{

	/**
	 * Both DAOs are obtained from their factory singletons when each instance is constructed.
	 */
	private ICustomizeFieldsDao fieldsDao = DAOFactroy.getInstance().getFieldsDao();
	private IProjectDAO projectDAO = FlexDAOFactory.getInstance().getProjectDAO();
	
	@Override
	public JSONObject getAllFields(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		JSONArray fieldsArr = new JSONArray();
		try {
			Integer projectId = param.getInt("projectId");
			List<Fields> fieldsList= fieldsDao.getAllFields(projectId);
			JSONObject obj = null;
			Fields fields = null;
			for(int i = 0 ; i < fieldsList.size(); i ++){
				obj = new JSONObject();
				fields = fieldsList.get(i);
				obj.put("id", fields.getId());
				obj.put("name", fields.getName());
				obj.put("type", fields.getType());
				obj.put("possible_values", fields.getPossible_values());
				obj.put("default_value", fields.getDefault_value());
				obj.put("valid_regexp", fields.getValidator_regexp());
				obj.put("access_level_r", fields.getAccess_level_r());
				obj.put("access_level_rw", fields.getAccess_level_rw());
				obj.put("length_min", fields.getLength_min());
				obj.put("length_max", fields.getLength_max());
				obj.put("advanced", fields.getAdvanced());
				obj.put("require_report", fields.getRequire_report());
				obj.put("require_update", fields.getRequire_update());
				obj.put("display_report", fields.getDisplay_report());
				obj.put("display_update", fields.getDisplay_update());
				obj.put("require_resolved", fields.getRequire_resolved());
				obj.put("display_resolved", fields.getDisplay_resolved());
				obj.put("display_closed", fields.getDisplay_closed());
				obj.put("require_closed", fields.getRequire_closed());
				obj.put("visible_type", fields.getVisible_type());
				obj.put("role", fields.getRole());
				fieldsArr.add(obj);
			}
			// Returned inside the try, so a successful reply has "jsonArr" and no "info" key. A
			// failure reply has only "info", because anything built so far is discarded.
			returnObj.put("jsonArr", fieldsArr);
			return returnObj;
		} catch (Exception e) {
			System.out.println("get CustomizeFields by project");
			returnObj.put("info", "failuer");
			e.printStackTrace();
		}
		return returnObj;
	}


	@Override
	public JSONObject getFieldsByProjectId(JSONObject paramObj) throws SQLException {
		JSONObject returnObj = new JSONObject();
		JSONArray fieldsArr = new JSONArray();
		int projectIdj = paramObj.getInt("projectId");
		// The "role" key is passed as the access level that filters the list; a missing key throws
		// JSONException out of the method.
		int accleve = paramObj.getInt("role");
		List<Fields> fieldsList= getFieldListByProjectId(projectIdj,accleve);
		JSONObject obj = null;
		Fields fields = null;
		// Omits visible_type and role, which getAllFields includes.
		for(int i = 0 ; i < fieldsList.size(); i ++){
			obj = new JSONObject();
			fields = fieldsList.get(i);
			obj.put("id", fields.getId());
			obj.put("name", fields.getName());
			obj.put("type", fields.getType());
			obj.put("possible_values", fields.getPossible_values());
			obj.put("default_value", fields.getDefault_value());
			obj.put("valid_regexp", fields.getValidator_regexp());
			obj.put("access_level_r", fields.getAccess_level_r());
			obj.put("access_level_rw", fields.getAccess_level_rw());
			obj.put("length_min", fields.getLength_min());
			obj.put("length_max", fields.getLength_max());
			obj.put("advanced", fields.getAdvanced());
			obj.put("require_report", fields.getRequire_report());
			obj.put("require_update", fields.getRequire_update());
			obj.put("display_report", fields.getDisplay_report());
			obj.put("display_update", fields.getDisplay_update());
			obj.put("require_resolved", fields.getRequire_resolved());
			obj.put("display_resolved", fields.getDisplay_resolved());
			obj.put("display_closed", fields.getDisplay_closed());
			obj.put("require_closed", fields.getRequire_closed());
			fieldsArr.add(obj);
		}
		returnObj.put("jsonArr", fieldsArr);
		return returnObj;
	
	}

	@Override
	public JSONObject addFields(JSONObject paramObj) throws SQLException {
		JSONObject returnObj = new JSONObject();
		try {
			Integer projectId = paramObj.getInt("projectId");
			Fields fields = new Fields();
			// Every one of these keys is required. A missing key throws JSONException, which the
			// catch turns into "failuer" before the DAO is called. possible_values is not set from
			// the request.
			fields.setName(paramObj.getString("name"));
			fields.setType(paramObj.getString("type"));
			fields.setDefault_value(paramObj.getString("defaultValue"));
			fields.setValidator_regexp(paramObj.getString("expression"));
			fields.setLength_min(paramObj.getInt("minLength"));
			fields.setLength_max(paramObj.getInt("maxLength"));
			fields.setVisible_type(paramObj.getInt("visibleType"));
			fields.setRole(paramObj.getInt("role"));
			// On success the DAO's own reply replaces returnObj, so the response keys depend on
			// the DAO.
			returnObj = fieldsDao.addFields(fields, projectId);
		} catch (Exception e) {
			returnObj.put("info", "failuer");
			e.printStackTrace();
		}
		return returnObj;
	}
	
	
	
	@Override
	public JSONObject upFields(JSONObject paramObj) throws SQLException {
		JSONObject returnObj = new JSONObject();
		try {
			Integer projectId = paramObj.getInt("projectId");
			Fields fields = new Fields();
			// Same inputs as addFields plus the field "id" to update.
			fields.setId(paramObj.getInt("id"));
			fields.setName(paramObj.getString("name"));
			fields.setType(paramObj.getString("type"));
			fields.setDefault_value(paramObj.getString("defaultValue"));
			fields.setValidator_regexp(paramObj.getString("expression"));
			fields.setLength_min(paramObj.getInt("minLength"));
			fields.setLength_max(paramObj.getInt("maxLength"));
			fields.setVisible_type(paramObj.getInt("visibleType"));
			fields.setRole(paramObj.getInt("role"));
			returnObj = fieldsDao.upFields(fields,projectId);
		} catch (Exception e) {
			returnObj.put("info", "failuer");
			e.printStackTrace();
		}
		return returnObj;
	}
	@Override
	public JSONObject delFields(JSONObject paramObj) throws SQLException {
		JSONObject returnObj = new JSONObject();
		try {
			Integer projectId = paramObj.getInt("projectId");
			// The whole parameter object goes to the DAO, and "success" is written only after the
			// call returns normally.
			fieldsDao.delFields(paramObj,projectId);
			returnObj.put("info", "success");
		} catch (Exception e) {
			returnObj.put("info", "failuer");
			e.printStackTrace();
		}
		return returnObj;
	}
	
	
	@Override
	public JSONObject getAllProject(Integer manager) {
		JSONObject returnObj = new JSONObject();
		JSONArray projectArr = new JSONArray();
		try {
			List<ProjectTable> projectList = projectDAO.getAllProject(null, 1, 10000, -1, manager);
			JSONObject obj = null;
			ProjectTable project = null;
			for(int i = 0 ; i < projectList.size(); i ++){
				obj = new JSONObject();
				project = projectList.get(i);
				obj.put("id", project.getId());
				obj.put("name", project.getName());
				obj.put("status", project.getStatus());
				// "enabled" holds the same getStatus value as "status".
				obj.put("enabled", project.getStatus());
				obj.put("view_state", project.getViewState());
				obj.put("access_min", project.getAccessMin());
				obj.put("description", project.getDescription());
				// The creation date is formatted to text by StringUtil.getFormatDate.
				obj.put("createDate", StringUtil.getFormatDate(project.getCreateDate()));
				projectArr.add(obj);
			}
			returnObj.put("jsonArr", projectArr);
			return returnObj;
		} catch (Exception e) {
			returnObj.put("info", "failuer");
			e.printStackTrace();
		}
		return returnObj;
	}}
