/*
 * Turns JSON request objects into calls on a custom-field DAO and a project DAO, and turns the
 * returned Fields and ProjectTable lists back into JSON objects that hold the rows under
 * "jsonArr". Both DAOs are fetched from the DAOFactory singleton when an instance is built, so
 * every method of one instance works through the same two DAO objects. The add, update, delete and
 * project-link methods catch any exception and report the outcome only through an "info" value of
 * "success" or "failuer". The two per-project and per-module JSON builders have no catch, so their
 * SQL and JSON exceptions reach the caller. Hibernate sessions are handed out by openSession and
 * released by closeSession.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ixvavex.testcenter.FormBean.Fields;
import com.ixvavex.testcenter.util.StringUtil;
import com.hibernate.mapping.ProjectTable;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.ICustomizeFieldsDao;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.service.inter.ICustomizeFieldsService;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.flex.Factory.DAOFactroy;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import org.hibernate.Session;

public class CustomizeFieldsServiceImpl extends DbConnection implements ICustomizeFieldsService{
	/**
	 * Shared by every field method below; set once per instance from the factory, so tests or
	 * callers cannot swap it without a new instance.
	 */
	private ICustomizeFieldsDao fieldsDao = DAOFactory.getInstance().getFieldsDao(); 
	private IProjectDAO projectDAO = DAOFactory.getInstance().getProjectDAO(); 
	private static Log log =LogFactory.getLog(CustomizeFieldsServiceImpl.class);

	public JSONObject getAllFields(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		JSONArray fieldsArr = new JSONArray();
		// On any exception the error is logged and the object comes back without "jsonArr" and with
		// info "failuer".
		try {
			// A missing or non-numeric "projectId" makes getInt throw, which lands in the catch
			// below before any DAO call.
			Integer projectId = param.getInt("projectId");
			List<Fields> fieldsList = fieldsDao.getAllFields(projectId);
			JSONObject obj = null;
			Fields fields = null;
			for (int i = 0; i < fieldsList.size(); i++) {
				obj = new JSONObject();
				fields = fieldsList.get(i);
				obj.put("id", fields.getId());
				obj.put("name", fields.getName());
				obj.put("type", fields.getType());
				obj.put("possible_values", fields.getPossible_values());
				obj.put("default_value", fields.getDefault_value());
				// The key sent to clients is "valid_regexp" even though the value is the validator
				// regexp, so readers of this JSON must use that key.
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
			// An empty list gives {"jsonArr": []}, which differs from the failure shape that has
			// no "jsonArr" key at all.
			returnObj.put("jsonArr", fieldsArr);
			return returnObj;
		} catch (Exception e) {
			log.error(e.getMessage());
			System.out.println("get CustomizeFields by project");
			returnObj.put("info", "failuer");
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Passes the access level string through unchanged; the exception is logged and then rethrown,
	 * so callers still see the SQLException.
	 */
	public List<Fields> getFieldListByProjectId(int projectId,String accleve)
			throws SQLException {
		List<Fields> fieldsList = null;
		try {
			fieldsList = fieldsDao.getFieldsByProjectId(projectId,accleve);
			return fieldsList;
		} catch (SQLException e) {
			log.error(e.getMessage());
			System.out.println("get CustomizeFields by project");
			e.printStackTrace();
			throw e;
		}
	
	}
	/**
	 * The three ints go to the DAO as given; like the method above, it logs and rethrows rather
	 * than swallowing the error.
	 */
	public List<Fields> getFieldsByModuleId(int projectId,int moduleAttId,int moduleType)
			throws SQLException {
		List<Fields> fieldsList = null;
		try {
			fieldsList = fieldsDao.getFieldsByModuleId(projectId,moduleAttId,moduleType);			
			return fieldsList;
		} catch (SQLException e) {
			log.error(e.getMessage());
			System.out.println("get CustomizeFields by project");
			e.printStackTrace();
			throw e;
		}
	
	}
	/**
	 * Reads "role" as a string and uses it as the access level. It emits the same keys as
	 * getAllFields except "visible_type" and "role". With no try block, a missing key or an
	 * SQLException propagates to the caller instead of becoming an "info" value.
	 */
	public JSONObject getFieldsByProjectIdTest(JSONObject paramObj) throws SQLException {
		JSONObject returnObj = new JSONObject();
		JSONArray fieldsArr = new JSONArray();
		
				int projectIdj = paramObj.getInt("projectId");
				String accleve = paramObj.getString("role");
				List<Fields> fieldsList = this.getFieldListByProjectId(projectIdj,accleve);
				JSONObject obj = null;
				Fields fields = null;
				for (int i = 0; i < fieldsList.size(); i++) {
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
	/**
	 * Rows are looked up by "moduleId" with module type 3, linked to "projectId". Each row carries only
	 * id, name, type, default value, description and the required flag.
	 */
	public JSONObject getFieldsByProjectId(JSONObject paramObj) throws SQLException {
		JSONObject returnObj = new JSONObject();
		JSONArray fieldsArr = new JSONArray();
		
				int moduleId = paramObj.getInt("moduleId");
				List<Fields> fieldsList = this.getFieldsByModuleId(paramObj.getInt("projectId"),moduleId,3);
				JSONObject obj = null;
				Fields fields = null;
				for (int i = 0; i < fieldsList.size(); i++) {
					obj = new JSONObject();
					fields = fieldsList.get(i);
					obj.put("id", fields.getId());
					obj.put("name", fields.getName());
					obj.put("type", fields.getType());
					obj.put("default_value", fields.getDefault_value());
					obj.put("ab_desc", fields.getAb_desc());
					// "required" comes from getRequired, not from the
					// require_report/require_update style flags used by the other builders.
					obj.put("required", fields.getRequired());	
					fieldsArr.add(obj);
				}
				returnObj.put("jsonArr", fieldsArr);
		
		return returnObj;
	}


	/**
	 * Every one of the nine request keys must be present with the right type; the first missing
	 * one throws before the DAO is reached, so nothing is written and "info" is "failuer".
	 */
	public JSONObject addFields(JSONObject paramObj) throws SQLException {
		JSONObject returnObj = new JSONObject();

		try {
			Integer projectId = paramObj.getInt("projectId");
			Fields fields = new Fields();
			fields.setName(paramObj.getString("name"));
			fields.setType(paramObj.getString("type"));
			fields.setDefault_value(paramObj.getString("defaultValue"));
			fields.setValidator_regexp(paramObj.getString("expression"));
			fields.setLength_min(paramObj.getInt("minLength"));
			fields.setLength_max(paramObj.getInt("maxLength"));
			fields.setVisible_type(paramObj.getInt("visibleType"));			
			fields.setRole(paramObj.getInt("role"));
			fields.setRequired(paramObj.getInt("required"));
			// The "id" value is whatever addFields on the DAO returns, placed in the reply before
			// "info".
			returnObj.put("id", fieldsDao.addFields(fields, projectId));
			returnObj.put("info", "success");
			System.out.println(returnObj);
			return returnObj;
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("info", "failuer");
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Takes the same keys as addFields plus "id" but reads no "required" key, so the Fields object
	 * sent to the DAO carries no required value from the request.
	 */
	public JSONObject upFields(JSONObject paramObj) throws SQLException {
		JSONObject returnObj = new JSONObject();

		try {
			Integer projectId = paramObj.getInt("projectId");
			Fields fields = new Fields();
			fields.setId(paramObj.getInt("id"));
			fields.setName(paramObj.getString("name"));
			fields.setType(paramObj.getString("type"));
			fields.setDefault_value(paramObj.getString("defaultValue"));
			fields.setValidator_regexp(paramObj.getString("expression"));
			fields.setLength_min(paramObj.getInt("minLength"));
			fields.setLength_max(paramObj.getInt("maxLength"));
			fields.setVisible_type(paramObj.getInt("visibleType"));			
			fields.setRole(paramObj.getInt("role"));
			fieldsDao.upFields(fields, projectId);
			returnObj.put("info", "success");
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("info", "failuer");
			e.printStackTrace();
		}
		return returnObj;
	}

	public JSONObject delFields(JSONObject paramObj) throws SQLException {
		JSONObject returnObj = new JSONObject();

		try {
			Integer projectId = paramObj.getInt("projectId");
			// The whole request object goes to the DAO, which decides which rows to remove; this
			// method itself reads only "projectId".
			fieldsDao.delFields(paramObj, projectId);
			returnObj.put("info", "success");
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("info", "failuer");
			e.printStackTrace();
		}
		return returnObj;
	}

	public JSONObject getAllProject(Integer manager) {
		JSONObject returnObj = new JSONObject();
		JSONArray projectArr = new JSONArray();
		try {
			// The fixed arguments are passed as written; only manager varies between calls. Any
			// exception leaves "jsonArr" out and sets "info".
			List<ProjectTable> projectList = projectDAO.getAllProject(null, 1, 10000, -1, manager);
			JSONObject obj = null;
			ProjectTable project = null; 
			for(int i= 0;i<projectList.size();i++){
				obj = new JSONObject();
				project = projectList.get(i);
				obj.put("id", project.getId());
				obj.put("name", project.getName());
				obj.put("status", project.getStatus());
				// "enabled" is filled from getStatus as well, so it always carries the same value
				// as "status".
				obj.put("enabled", project.getStatus());
				obj.put("view_state", project.getViewState());
				obj.put("access_min", project.getAccessMin());
				obj.put("description", project.getDescription());
				// The creation date is sent as the string produced by StringUtil.getFormatDate,
				// not as a date object.
				obj.put("createDate", StringUtil.getFormatDate(project.getCreateDate()));
				projectArr.add(obj);
			}
			returnObj.put("jsonArr", projectArr);
			return returnObj;
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("info", "failuer");
			e.printStackTrace();
		}
		return returnObj;
	}


	@Override
	public List<Fields> getFieldListByProjectId(int projectId,int accleve) throws SQLException {
		List<Fields> fieldsList = null;
		try {
			fieldsList = fieldsDao.getFieldsByProjectId(projectId,String.valueOf(accleve));
		} catch (SQLException e) {
			System.out.println("get CustomizeFields by project");
			e.printStackTrace();
			throw e;
		}
		return fieldsList;
	}

	@Override
	public void getBugCustomValue(List<Fields> list,int bugId,int projectId)throws SQLException {
		fieldsDao.getBugCustomValue(list,bugId,projectId);
	}
	
	@Override
	public JSONObject addFieldsArr(JSONObject paramObj) {
		JSONObject returnObj = new JSONObject();
		try {
			// This method reads "currentProjectId" rather than "projectId", so requests built for
			// the other write methods will fail here. Failures are printed but not sent to log.
			Integer projectId = paramObj.getInt("currentProjectId");
			fieldsDao.addFieldsArr(paramObj, projectId);
			returnObj.put("info", "success");
		} catch (Exception e) {
			returnObj.put("info", "failuer");
			e.printStackTrace();
		}
		return returnObj;
	}
	
	@Override
	public JSONObject relatedProject(JSONObject relatedProject) throws SQLException {
		JSONObject returnObj = new JSONObject();
		try {
			// The full request and its "projectId" go to the DAO together; any exception,
			// including a missing key, becomes "info": "failuer".
			Integer projectId = relatedProject.getInt("projectId");
			fieldsDao.relatedProject(relatedProject, projectId);
			returnObj.put("info", "success");
		} catch (Exception e) {
			returnObj.put("info", "failuer");
			e.printStackTrace();
		}
		return returnObj;
	}
	
	@Override
	public JSONObject delRelatedProject(JSONObject relatedProject) throws Exception {
		JSONObject returnObj = new JSONObject();
		try {
			Integer projectId = relatedProject.getInt("projectId");
			fieldsDao.delRelatedProject(relatedProject,projectId);
			returnObj.put("info", "success");
		} catch (Exception e) {
			returnObj.put("info", "failuer");
			e.printStackTrace();
		}
		return returnObj;
	}


	@Override
	public Session openSession(){
		return HibernateSessionFactory.getSession();
	}
	
	@Override
	public void closeSession(Session session){
		// The null and isOpen checks let closeSession be called with null or on an already closed
		// session without throwing.
		if(session!=null&&session.isOpen()){
			session.close();
		}
	}
}
