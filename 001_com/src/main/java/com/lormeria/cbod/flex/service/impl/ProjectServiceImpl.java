/*
 * Turns JSON request parameters into calls on project-related DAOs taken from FlexDAOFactory, and
 * wraps each result in a JSON reply. Most public methods first set "flag" to true. They turn it
 * false, often with an "errorInfo" entry, when a DAO reports a clash or an exception is caught, so
 * callers read the flag instead of catching. Project lists share getQueryCondition, which always
 * fills six filter keys, and are paged by pageIndex and pageCount. Creation checks the free-tier
 * limit, then the project code, inserts the row, and only then stores attribute values and
 * relations under the new key. Other methods cover project users and roles, categories, workflows,
 * work reports and per-user bug and case lists.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.PriorityTable;
import com.hibernate.mapping.ProjectAttribute;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectAttValueDao;
import com.lormeria.cbod.flex.dao.inter.IProjectAttributeDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectAttributeRelationDao;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectProcessDAO;
import com.lormeria.cbod.flex.dao.inter.IUserAccountDAO;
import com.lormeria.cbod.flex.service.inter.ProjectService;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.log4j.Logger;
import org.rennotra.engine.Engine;
import org.rennotra.model.Workflow;
import com.hibernate.mapping.BugTable;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IDataDictionaryDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DataDictionaryDAO;
import com.lormeria.util.JsonDateValueProcessor;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import net.sf.json.JsonConfig;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * ProjectService-Interface 的具体实现
 */
public class ProjectServiceImpl extends CommanServiceImpl implements ProjectService {

	// 项目dao
	private IProjectDAO projectDAO = FlexDAOFactory.getInstance().getProjectDAO();
	// 项目过程信息DAO
	private IProjectProcessDAO processDAO = FlexDAOFactory.getInstance().getProjectProcessDAO();
	// 记录操作日志
	private Logger log = Logger.getLogger(ProjectServiceImpl.class);
	// 用户dao
	private IUserAccountDAO userAccountDAO = FlexDAOFactory.getInstance().getUserAccountDAO();
	// 项目属性值得dao
	private IProjectAttValueDao projectAttValueDao = FlexDAOFactory.getInstance().getProjectAttributeValueDao();
	// 项目属性关联表DAO
	private IProjectAttributeRelationDao attributeRelationDao = FlexDAOFactory.getInstance().getProjectAttRelationDao();
	// 项目属性DAO
	private IProjectAttributeDAO projectAttDao = FlexDAOFactory.getInstance().getProjectAttributeDao();

	/**
	 * 加载项目信息
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public JSONObject loadProject(JSONObject param) {
		// The page of rows comes from queryAllProject, so this method only adds "projectCount" to
		// that reply, and any flag queryAllProject set is kept.
		JSONObject returnJson = queryAllProject(param);
		// A projectId of -1 is the list case. It is the same value loadAllProject passes to the
		// DAO to mean no single project, so here the total matching count is fetched for paging.
		if (param.getInt("projectId") == -1) {
			try {
				// The conditions are rebuilt from the same param that queryAllProject used, so the
				// count matches the filters of the page already in returnJson.
				LinkedMap conditionMap = getQueryCondition(param);
				returnJson.put("projectCount",
						projectDAO.getAllProjectCount(conditionMap, param.getInt("manager")));
			} catch (Exception e) {
				// Only the count failed here, so "returnInfo" from the page query stays in the
				// reply while the flag turns false.
				log.error(e.getMessage());
				returnJson.put("flag", false);
			}
		} else {
			// With a specific projectId the reply reports a count of 1 without running a count
			// query.
			returnJson.put("projectCount", 1);
		}
		return returnJson;
	}

	/**
	 * 获取所有的项目信息
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public JSONObject loadAllProject(JSONObject param) {
		// Returns a lighter id/label/workflowId list of the manager's projects that match the
		// filters. On an empty or null result "jsonArr" is left out of the reply and the flag
		// stays true.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			LinkedMap conditionMap = getQueryCondition(param);
			// Asking for page 1 with a page size of 10000 and projectId -1 fetches up to 10000
			// matching projects in a single call.
			List<ProjectTable> list = projectDAO.getAllProject(conditionMap, 1, 10000, -1, param.getInt("manager"));
			if (list != null && list.size() > 0) {
				JSONArray jsonArr = new JSONArray();
				for (ProjectTable pt : list) {
					JSONObject json = new JSONObject();
					json.put("id", pt.getId());
					json.put("label", pt.getName());
					json.put("workflowId", pt.getWorkflow());
					jsonArr.add(json);
				}
				returnJson.put("jsonArr", jsonArr);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 加载出所有的项目信息
	 * 
	 * @param param
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public JSONObject queryAllProject(JSONObject param) {
		// The four getInt reads sit before the try, so a missing or non-numeric key throws to the
		// caller instead of setting flag false. projectId, pageIndex, pageCount and manager are
		// all required.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		int projectId = param.getInt("projectId");
		int pageIndex = param.getInt("pageIndex");
		int pageCount = param.getInt("pageCount");
		int manager = param.getInt("manager");
		try {
			LinkedMap conditionMap = getQueryCondition(param);
			List<ProjectTable> list = projectDAO.getAllProject(conditionMap, pageIndex, pageCount, projectId, manager);
			// "returnInfo" is added whenever the DAO returns a list. An empty list yields an empty
			// array, while a null list leaves the key out.
			if (list != null) {
				JSONArray jsonArr = null;
				if (list != null) {
					jsonArr = new JSONArray();
					for (ProjectTable proj : list) {
						JSONObject json = new JSONObject();
						json.put("id", proj.getId());
						json.put("name", proj.getName());
						json.put("description", proj.getDescription());
						json.put("enable", proj.getEnabled());
						json.put("state", proj.getStatus());
						// Only createDate goes through StringUtil.getFormatDate. The plan and
						// actual time fields are put as the DAO returned them.
						json.put("createDate", StringUtil.getFormatDate(proj.getCreateDate()));
						json.put("pro_code", proj.getPro_code());
						json.put("pro_info", proj.getPro_info());
						json.put("pro_type", proj.getPro_type());
						json.put("pro_scope", proj.getPro_scope());
						json.put("pro_parent_system", proj.getPro_parent_system());
						json.put("pro_pm", proj.getPro_pm());
						json.put("pro_pm_phone", proj.getPro_pm_phone());
						json.put("pro_test_type", proj.getPro_test_type());
						json.put("pro_planBeginTime", proj.getPro_planBeginTime());
						json.put("pro_planEndTime", proj.getPro_planEndTime());
						json.put("pro_testResouce", proj.getPro_testResouce());
						json.put("pro_testManager", proj.getPro_testManager());
						json.put("pro_tm_phone", proj.getPro_tm_phone());
						json.put("pro_beginTime", proj.getPro_beginTime());
						json.put("pro_endTime", proj.getPro_endTime());
						json.put("pro_person_number", proj.getPro_person_number());
						json.put("pro_req_code", proj.getPro_req_code());
						// manager is echoed per row, so the client can tell which manager value
						// each project belongs to.
						json.put("manager", proj.getManager());
						jsonArr.add(json);
					}
				}
				returnJson.put("returnInfo", jsonArr);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * Builds the filter map that every project list and count call takes. The keys are always
	 * name, code, state, _enable, startTime and endTime, in that order, and LinkedMap keeps that
	 * insertion order. Each key takes the param value unless param is null or
	 * StringUtil.checkIsNull reports it empty, in which case it becomes "". For example,
	 * {name:"abc"} gives name "abc" and "" for the other five. A null param, as the add methods
	 * pass, gives six empty filters and so counts all of a manager's projects.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private LinkedMap getQueryCondition(JSONObject param) {
		LinkedMap conditionMap = new LinkedMap();
		if (param != null && (!StringUtil.checkIsNull(param.get("name")))) {
			conditionMap.put("name", param.get("name"));
		} else {
			conditionMap.put("name", "");
		}
		if (param != null && (!StringUtil.checkIsNull(param.get("code")))) {
			conditionMap.put("code", param.get("code"));
		} else {
			conditionMap.put("code", "");
		}
		if (param != null && (!StringUtil.checkIsNull(param.get("state")))) {
			conditionMap.put("state", param.get("state"));
		} else {
			conditionMap.put("state", "");
		}
		if (param != null && (!StringUtil.checkIsNull(param.get("_enable")))) {
			conditionMap.put("_enable", param.get("_enable"));
		} else {
			conditionMap.put("_enable", "");
		}
		if (param != null && (!StringUtil.checkIsNull(param.get("startTime")))) {
			conditionMap.put("startTime", param.get("startTime"));
		} else {
			conditionMap.put("startTime", "");
		}
		if (param != null && (!StringUtil.checkIsNull(param.get("endTime")))) {
			conditionMap.put("endTime", param.get("endTime"));
		} else {
			conditionMap.put("endTime", "");
		}
		return conditionMap;
	}

	/**
	 * 新增项目方法
	 */
	@Override
	public JSONObject addProjectNew(ProjectTable proj, boolean isFree, JSONObject json, String realPath, String lang) {
		// Creates a project from a prepared ProjectTable. The steps are free-tier limit, then
		// project-code check, then insert, then attribute values. Every failure returns flag false
		// with a localized or literal errorInfo, and any exception becomes the generic add-failure
		// text.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			boolean flag = false;
			if (isFree) {
				// A null param gives empty filters, so the count covers every project of this
				// manager rather than a filtered subset.
				LinkedMap conditionMap = getQueryCondition(null);
				int count = projectDAO.getAllProjectCount(conditionMap, proj.getManager());
				// The pre-increment counts the project about to be added. If 2 already exist,
				// ++count is 3, which exceeds 2 and is rejected. If 1 exists, it becomes 2 and is
				// allowed, so a free manager can hold at most two projects.
				if (++count > 2) {
					returnJson.put("flag", false);
					returnJson.put("errorInfo", TCLang.getString("project_att_addProjectCountError", lang));
					flag = true;
				}
			}
			// Kept as a separate early return so the limit reply carries no id or createDate.
			if (flag) {
				return returnJson;
			}
			// The project code must be unused for this manager before anything is written. An
			// existing code returns the project_pk_id_exists text and inserts nothing.
			if (!projectDAO.existsPorjectPK_Id(proj.getPro_code(),proj.getManager())) {
				// These defaults (access minimum 0, view state 0, creation time now, workflow 1)
				// are set here and not by the caller, so they are the same for every new project
				// from this path.
				proj.setAccessMin(Short.valueOf("0"));
				proj.setViewState(Short.valueOf("0"));
				proj.setCreateDate(StringUtil.getNow());
				proj.setWorkflow(1); // 默认工作流
				// The DAO returns the new primary key. A return of 0 is treated as a name clash
				// and stops before any attributes are written.
				Integer pkId = projectDAO.addProjectNew(proj,realPath);
				
				if (pkId == 0) {
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "项目名称已存在！");
					return returnJson;
				}

				returnJson.put("id", pkId);
				// The stored creation time is echoed so the client can show it without reloading.
				returnJson.put("createDate", StringUtil.getFormatDate(proj.getCreateDate()));
				// 添加属性跟属性值
				addAttributeValue(json, pkId);
			} else {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", TCLang.getString("project_pk_id_exists", lang));
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", TCLang.getString("project_att_addProjectFails", lang));
		}
		return returnJson;
	}
	
	/**
	 * 子页面新增项目方法
	 */
	@Override
	public JSONObject ModuleAddProjectNew(ProjectTable proj, boolean isFree, JSONObject json, String realPath, String lang) {
		// Same sequence as addProjectNew (limit, code check, defaults, attributes), but the row is
		// inserted through projectDAO.ModuleAddProjectNew. Changes to one of the two methods
		// usually belong in the other as well.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			boolean flag = false;
			if (isFree) {
				LinkedMap conditionMap = getQueryCondition(null);
				int count = projectDAO.getAllProjectCount(conditionMap, proj.getManager());
				// Same rule as in addProjectNew: 2 existing projects become 3 after the increment
				// and are refused.
				if (++count > 2) {
					returnJson.put("flag", false);
					returnJson.put("errorInfo", TCLang.getString("project_att_addProjectCountError", lang));
					flag = true;
				}
			}
			if (flag) {
				return returnJson;
			}
			if (!projectDAO.existsPorjectPK_Id(proj.getPro_code(),proj.getManager())) {
				proj.setAccessMin(Short.valueOf("0"));
				proj.setViewState(Short.valueOf("0"));
				proj.setCreateDate(StringUtil.getNow());
				proj.setWorkflow(1); // 默认工作流
				// A return of 0 again means a name clash. The attribute step below runs only with
				// a real key, because it writes rows keyed by pkId.
				Integer pkId = projectDAO.ModuleAddProjectNew(proj,realPath);
				if (pkId == 0) {
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "项目名称已存在！");
					return returnJson;
				}
				returnJson.put("id", pkId);
				returnJson.put("createDate", StringUtil.getFormatDate(proj.getCreateDate()));
				// 添加属性跟属性值
				addAttributeValue(json, pkId);
			} else {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", TCLang.getString("project_pk_id_exists", lang));
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", TCLang.getString("project_att_addProjectFails", lang));
		}
		return returnJson;
	}

	/**
	 * 添加项目属性值
	 * 
	 * @param json
	 * @param projectId
	 * @throws SQLException
	 */
	private void addAttributeValue(JSONObject json, int projectId) throws SQLException {
		// Reads the "attribute" array, where each element needs id, value and orderId. A missing
		// key throws, and the calling add method turns that into its add-failure reply.
		JSONArray jsonArr = json.getJSONArray("attribute");
		int size = jsonArr.size();
		JSONObject obj = null;
		int id = 0;
		String value = null;
		int orderId = 0;
		List<String> values = new ArrayList<String>();
		List<AttriButeProject> attList = new ArrayList<AttriButeProject>();
		AttriButeProject att = null;
		// The loop keeps values and attList parallel. Element i supplies values[i] and a relation
		// whose columIndex is i+1. For two attributes, the first value goes with column 1 and the
		// second with column 2, so the array order decides which column holds which value.
		for (int i = 0; i < size; i++) {
			att = new AttriButeProject();
			obj = jsonArr.getJSONObject(i);
			id = obj.getInt("id");
			value = obj.getString("value");
			orderId = obj.getInt("orderId");
			values.add(value);
			att.setAttributeId(id);
			att.setOrderId(orderId);
			att.setColumIndex(i + 1);
			att.setProjectId(projectId);
			attList.add(att);
		}
		// 新增属性值
		projectAttValueDao.addProjectValue(projectId, values);
		// 建立属性关联关系
		attributeRelationDao.addRelations(attList, projectId);
	}

	/**
	 * 更改项目信息
	 */
	@Override
	public JSONObject updateProject(JSONObject param) {
		// Updates the basic fields from JSON. Status and enable arrive as strings and are parsed
		// to short. Only SQLException is caught, so a parse error or a missing key propagates to
		// the caller.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			ProjectTable proj = new ProjectTable();
			proj.setId(param.getInt("id"));
			proj.setName(param.getString("projectName"));
			proj.setStatus(Short.parseShort(param.getString("status")));
			proj.setEnabled(Short.parseShort(param.getString("enable")));
			proj.setDescription(param.getString("description"));

			// The id field identifies the row being edited, while param's projectId is passed
			// separately to the DAO. A return of 0 is reported as the project_name_exist key, and
			// the reply carries message keys here rather than translated text.
			Integer type = projectDAO.updateProject(proj, param.getInt("projectId"));
			if (type == 0) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "project_name_exist");
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "project_update_fail");
		}
		return returnJson;
	}

	/**
	 * 查询当前的项目里面的用户
	 */
	@Override
	public JSONObject queryUserEmailOfProject(JSONObject param) {
		// Returns only the users already in the project, in the getUserInfo shape.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			List<UserTable> userList = projectDAO.queryUserInCurrentProject(param.getInt("projectId"));
			returnJson.put("existUser", getUserInfo(userList));
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 查询项目里面的所有的用户
	 */
	@Override
	public JSONObject queryUserOfProject(JSONObject param, String lang) {
		// Builds the whole user-management view in four steps: members, non-members limited by the
		// manager value, the role list read through the inherited queryForProjectPLMemos with the
		// "user_table_access_level" key, and the function groups per role flattened by
		// getRoleFunInfo. If a later step throws, the keys already filled stay in the reply next
		// to flag false.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			List<UserTable> userList = projectDAO.queryUserInCurrentProject(param.getInt("projectId"));
			returnJson.put("existUser", getUserInfo(userList));

			userList = projectDAO.queryUserNotInCurrentProject(param.getInt("projectId"), param.getInt("manager"));
			returnJson.put("notExistUser", getUserInfo(userList));

			returnJson.put("roleList", queryForProjectPLMemos("user_table_access_level", param.getInt("projectId")));
			returnJson.put("funList", getRoleFunInfo(projectDAO.getRoleFungroup(param.getInt("projectId"), lang)));

		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 从数据库获取项目的角色
	 */
	@Override
	public JSONObject loadRole(JSONObject param) {
		// Only the role list from the user-management view, using the same inherited lookup and
		// key as queryUserOfProject.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		try{
			returnJson.put("roleList", queryForProjectPLMemos("user_table_access_level", param.getInt("projectId")));
		}catch(Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	/**
	 * 添加用户的时候根据条件查询用户
	 */
	@Override
	public JSONObject queryUserNotInCurrentProjectByCondition(JSONObject param) {
		// Builds an OR search over users not yet in the project. type 1 searches username, and any
		// other value searches realname.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int type = param.getInt("type");
			String column = (type == 1) ? "username" : "realname";
			// Full-width commas are turned into ASCII commas so both separators split names. For
			// example, "ab，cd, " becomes "ab,cd, ", which is trimmed to "ab,cd," and split into
			// ["ab","cd"], because split drops trailing empty strings.
			String queryName = param.getString("queryName").replace("，", ",");
			String[] names = queryName.trim().split(",");
			List<String> nameList = new ArrayList<String>(names.length);
			StringBuffer condition = new StringBuffer();
			if (names != null && names.length > 0) {
				for (int i = 0; i < names.length; i++) {
					// Blank pieces are skipped, and each kept name adds one "column like ?" clause
					// joined by " or " plus one trimmed bind value. For ["ab"," cd"] this gives
					// "username like ? or username like ?" with ["ab","cd"]. An empty query leaves
					// both the condition and the list empty.
					if (!StringUtil.isEmpty(names[i])) {
						if (condition.length() > 0) {
							condition.append(" or ");
						}
						// Only the two fixed column names enter the SQL text. The typed names
						// travel only as bind values, and whatever wildcards they contain are the
						// ones matched.
						condition.append(column).append(" like ?");
						nameList.add(names[i].trim());
					}
				}
			}
			List<UserTable> userList = projectDAO.queryUserNotInCurrentProjectByCondition(param.getInt("projectId"),
					condition.toString(), nameList, param.getInt("manager"));
			returnJson.put("notExistUser", getUserInfo(userList));

		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 获取用户列表的信息
	 * 
	 * @param list
	 *            查询出的用户信息
	 * @return JSONArray
	 */
	private JSONArray getUserInfo(List<UserTable> list) {
		// Maps each UserTable to a nine-key object. "role" carries the access level, "accessValue"
		// its value and "projectRole" the role in this project. A null list gives an empty array
		// instead of null.
		JSONArray jsonArr = new JSONArray();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				UserTable user = list.get(i);
				JSONObject json = new JSONObject();
				json.put("userName", user.getUsername());
				json.put("realName", user.getRealname());
				json.put("email", user.getEmail());
				json.put("role", user.getAccessLevel());
				json.put("projectRole", user.getProjectRole());
				json.put("id", user.getId());
				json.put("isBookMail", user.getIsBookMail());
				json.put("accessValue", user.getAccessLevelValue());
				json.put("defaultPM", user.getDefaultPM());
				jsonArr.add(json);
			}
		} else {
			return jsonArr;
		}
		return jsonArr;
	}

	/**
	 * 获取角色权限组的信息
	 * 
	 * @param funList
	 * @return
	 */
	private JSONArray getRoleFunInfo(List<Map<String, List<PriorityTable>>> funList) {
		// Flattens a list of role-to-function-group maps into one row per group, each with role,
		// name and id. For example, [{A:[p1,p2]},{B:[p3]}] becomes three rows: A/p1, A/p2 and
		// B/p3. A null or empty list gives an empty array.
		JSONArray jsonArr = new JSONArray();
		if (funList != null && funList.size() > 0) {
			for (Map<String, List<PriorityTable>> map : funList) {
				for (Map.Entry<String, List<PriorityTable>> entry : map.entrySet()) {
					List<PriorityTable> list = entry.getValue();
					for (PriorityTable prior : list) {
						JSONObject json = new JSONObject();
						json.put("role", entry.getKey());
						json.put("name", prior.getFunGroupName());
						json.put("id", prior.getPkid());
						jsonArr.add(json);
					}
				}
			}
		} else {
			return jsonArr;
		}
		return jsonArr;
	}
	
	
	/**
	 * 为项目添加用户
	 * 
	 * @param param
	 * @return
	 */
	@Override
	public JSONObject add_users_proj(JSONObject param) {
		// Adds several users to a project with one shared role and one shared set of function
		// groups. userIds and fun_groups are arrays of objects that each carry "id". They are
		// parsed before the try, so malformed input throws to the caller instead of returning flag
		// false.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		// JSONArray.fromObject accepts either a JSON array value or its JSON text, so the client
		// may send either form.
		JSONArray idsArr = JSONArray.fromObject(param.get("userIds"));
		JSONArray funIdArr = JSONArray.fromObject(param.get("fun_groups"));
		Integer roleId = param.getInt("role");

		// User ids go into Integer[] and group ids into int[] because those are the types the DAO
		// method takes.
		Integer[] userIds = new Integer[idsArr.size()];
		int[] fun_groups = new int[funIdArr.size()];
		for (int i = 0; i < idsArr.size(); i++) {
			JSONObject json = idsArr.getJSONObject(i);
			userIds[i] = json.getInt("id");
		}
		for (int i = 0; i < funIdArr.size(); i++) {
			JSONObject json = funIdArr.getJSONObject(i);
			fun_groups[i] = json.getInt("id");
		}
		try {
			// Either all of the listed users get the same role and groups in one DAO call, or the
			// reply reports add_pro_user_fail.
			projectDAO.add_users_proj(userIds, fun_groups, roleId, param.getInt("projectId"));
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "add_pro_user_fail");
		}
		return returnJson;
	}

	/**
	 * 修改项目用户权限
	 * 
	 * @param param
	 * @return
	 */
	@Override
	public JSONObject updateUserRight(JSONObject param) {
		// Same input parsing as add_users_proj, with the same rule that bad input throws before
		// the try. The DAO then replaces the role and function groups of the listed users instead
		// of adding them.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		JSONArray idsArr = JSONArray.fromObject(param.get("userIds"));
		JSONArray funIdArr = JSONArray.fromObject(param.get("fun_groups"));
		Integer roleId = param.getInt("role");
		Integer[] userIds = new Integer[idsArr.size()];
		int[] fun_groups = new int[funIdArr.size()];
		for (int i = 0; i < idsArr.size(); i++) {
			JSONObject json = idsArr.getJSONObject(i);
			userIds[i] = json.getInt("id");
		}
		for (int i = 0; i < funIdArr.size(); i++) {
			JSONObject json = funIdArr.getJSONObject(i);
			fun_groups[i] = json.getInt("id");
		}
		try {
			projectDAO.updateUserRight(userIds, fun_groups, roleId, param.getInt("projectId"));
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "update_pro_user_fail");
		}
		return returnJson;
	}

	/**
	 * 批量删除项目用户
	 * 
	 * @param param
	 * @return
	 */
	@Override
	public JSONObject delete_users_proj(JSONObject param) {
		// Removes the listed users, given as objects with "id", from the project in one DAO call.
		// Parse errors in userIds throw before the try.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		JSONArray idsArr = JSONArray.fromObject(param.get("userIds"));
		Integer[] userIds = new Integer[idsArr.size()];
		for (int i = 0; i < idsArr.size(); i++) {
			JSONObject json = idsArr.getJSONObject(i);
			userIds[i] = json.getInt("id");
		}
		try {
			projectDAO.delete_users_proj(userIds, param.getInt("projectId"));
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "delete_proj_user_fail");
		}
		return returnJson;
	}

	/**
	 * 设置是否发送邮件
	 */
	@Override
	public JSONObject isBookMail(JSONObject param) {
		// Applies the single mail setting "value" to every listed user of the project. Ids go into
		// int[] here, unlike the Integer[] used by the user add and delete methods.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);

		JSONArray idsArr = JSONArray.fromObject(param.get("userIds"));
		int value = param.getInt("value");
		int[] userIds = new int[idsArr.size()];
		for (int i = 0; i < idsArr.size(); i++) {
			JSONObject json = idsArr.getJSONObject(i);
			userIds[i] = json.getInt("id");
		}
		try {
			projectDAO.isBookMail(param.getInt("projectId"), userIds, value);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "set_mail_fail");
		}
		return returnJson;
	}

	/**
	 * 为项目添加目录
	 * 
	 * @param param
	 * @return
	 */
	@Override
	public JSONObject addCategory(JSONObject param) {
		// The DAO returns the new category id, or 0 when it refuses the name, which is reported as
		// category_allready_exist. On success, parentId, name and id are echoed so the client can
		// place the new node under its parent.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String name = param.getString("name");
			int projectId = param.getInt("projectId");
			int parentId = param.getInt("parentId");
			int id = projectDAO.addCategory(name, projectId, parentId);
			if (id == 0) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "category_allready_exist");
			} else {
				returnJson.put("parentId", parentId);
				returnJson.put("name", name);
				returnJson.put("id", id);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "add_category_fail");
		}
		return returnJson;
	}

	/**
	 * 删除项目目录
	 * 
	 * @param param
	 * @return
	 */
	@Override
	public JSONObject deleteCategory(JSONObject param) {
		// A false return from the DAO is reported as category_used, which is kept apart from an
		// exception, reported as delete_category_fail.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			int id = param.getInt("id");
			if (!projectDAO.deleteCategory(id, projectId)) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "category_used");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "delete_category_fail");
		}
		return returnJson;
	}

	/**
	 * 删除项目
	 */
	@Override
	public JSONObject deleteProject(JSONObject param) {
		// pids is a comma-separated id list, and each id is deleted on its own, so one failure
		// does not stop the others. For "3,5,x", projects 3 and 5 are deleted and "x" fails to
		// parse, turning the flag false. An empty string splits to [""] and fails the same way.
		// The errorInfo text is the same for every failure.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String pids = param.getString("pids");
		String[] pidsc = pids.split(",");
		if (pidsc != null) {
			for (int i = 0; i < pidsc.length; i++) {
				try {
					if (!projectDAO.deleteProject(Integer.parseInt(pidsc[i]))) {
						returnJson.put("flag", false);
						returnJson.put("errorInfo", "delete_project_false");
					}
				} catch (Exception e) {
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "delete_project_false");
					e.printStackTrace();
				}

			}
		} else {
			returnJson.put("pids", pids);
			returnJson.put("errorInfo", "pid is null");
		}
		return returnJson;
	}

	/**
	 * 获取与工作流关联及未关联的项目
	 */
	@Override
	public JSONObject getWorkflowProject(JSONObject param) {
		// Lists up to 10000 of the manager's projects that match the filters and splits them by
		// whether their workflow equals workflowId. Each entry is also marked "edit" false when
		// its id appears in the vector from projectDAO.getExistWorkflow(2), and true otherwise.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray relatedArr = new JSONArray();
			JSONArray notRelatedArr = new JSONArray();
			Integer workflowId = param.getInt("workflowId");

			LinkedMap conditionMap = getQueryCondition(param);
			List<ProjectTable> listProjectTable = projectDAO.getAllProject(conditionMap, 1, 10000, -1,
					param.getInt("manager"));

			Vector<Integer> vc = projectDAO.getExistWorkflow(2);
			for (ProjectTable project : listProjectTable) {
				JSONObject json = new JSONObject();
                json.put("id",project.getId());
				json.put("name",project.getName());
				if (vc.contains(project.getId())){
					json.put("edit",false);
				}else{
					json.put("edit",true);
				}
				// The values are compared through intValue rather than Integer identity, which
				// differs outside the small cached range. A project with a null workflow makes the
				// unboxing throw, and the catch then returns flag false for the whole reply.
				if (workflowId.intValue() == project.getWorkflow().intValue()) {
					relatedArr.add(json);
				} else {
					notRelatedArr.add(json);
				}
			}
			returnJson.put("related", relatedArr);
			returnJson.put("notRelated", notRelatedArr);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 将工作流程绑定到项目
	 */
	@Override
	public JSONObject addWorkflowToProject(JSONObject param) {
		// Collects the ids from objects that each carry "id" and binds all of those projects to
		// workflowId in one DAO call. Any error turns the flag false without saying which project
		// failed.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer workflowId = param.getInt("workflowId");
			JSONArray projectIdArr = param.getJSONArray("ids");
			List<Integer> projectIds = new ArrayList<Integer>(projectIdArr.size());
			for (int i = 0; i < projectIdArr.size(); i++) {
				JSONObject json = projectIdArr.getJSONObject(i);
				projectIds.add(json.getInt("id"));
			}
			projectDAO.addWorkflowToProject(workflowId, projectIds);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	/**
	 * 获取项目的过程信息
	 */
	@Override
	public JSONObject queryProjectProcess(JSONObject param) {
		// Combines requirement coverage and case statistics for one project.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			JSONObject reqJson = processDAO.getRequirementCover(projectId);
			// reqRunSuccess is derived only when both counts are present. For example, a total of
			// 10 with 3 failures gives 7, and if either count is missing the key is left out.
			if (reqJson.get("reqRunTotal") != null && reqJson.get("reqRunFail") != null) {
				reqJson.put("reqRunSuccess", reqJson.getInt("reqRunTotal") - reqJson.getInt("reqRunFail"));
			}
			JSONObject caseJson = processDAO.getAllCaseInfo(projectId);
			returnJson.put("reqInfo", reqJson);
			returnJson.put("caseInfo", caseJson);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	
	/**
	 * Lists the project users the DAO reports as available for the manager value. The flag is
	 * written after the list, so an exception leaves "userList" absent and the flag false.
	 */
	@Override
	public JSONObject getAllUser(int manager) {
		JSONObject returnJson = new JSONObject();
		try {
			returnJson.put("userList", userAccountDAO.loadProjUsersAvaliable(manager));
			returnJson.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 更新项目（新版）的相关操作
	 */
	@Override
	public JSONObject updateProjectNew(ProjectTable project, Integer projectId, JSONObject param) {
		// Edits a project and its custom attribute values. The code check excludes the row's own
		// id, so keeping an unchanged code is allowed. Only SQLException is caught, so other
		// failures propagate to the caller.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			if(projectDAO.existsPorjectPK_Id1(project.getPro_code(),project.getManager(),project.getId())){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "项目代码已经存在！");
				return returnJson;
			}
			// A return of 0 means the name clashed. In that case no attribute values are touched.
			Integer type = projectDAO.updateProjectNew(project, projectId);
			if (type == 0) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "项目名称已存在！");
			}else{
				//更新其他属性信息操作
				JSONArray arr = param.getJSONArray("attribute");
				int size = arr.size();
				JSONObject tempObj = null;
				// Keys are column_seq values, and LinkedHashMap keeps the array order. If
				// column_seq repeats, the later value replaces the earlier one under the same key.
				Map<String,String> attValueMap = new LinkedHashMap<String,String>();
				for(int i=0;i<size;i++){
					tempObj = arr.getJSONObject(i);
					attValueMap.put(tempObj.getString("column_seq"), tempObj.getString("value"));
				}
				if(attValueMap.size()>0){
					// The value update uses the projectId argument, while the code check above
					// uses project.getId(). Callers keep these equal so both steps refer to the
					// same project.
					projectAttValueDao.updateValues(attValueMap,projectId);
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "项目更新失败！");
		}
		return returnJson;
	}
	

	/*** 查询项目属性 ***/
	@Override
	public JSONObject searchProjectAtts(Integer projectId,String lang) {
		// Loads the attribute definitions, then passes the same list to getAttValues for this
		// project. The reply sends that list, so whatever getAttValues places into those objects
		// appears in "attList". Only SQLException is caught.
		JSONObject resultJson = new JSONObject();
		try {
			List<ProjectAttribute> list = projectAttDao.getAllProjectAttributeById(projectId);
			projectAttValueDao.getAttValues(list,projectId);
			resultJson.put("flag", true);
			resultJson.put("attList", list);
		} catch (SQLException e) {
			e.printStackTrace();
			resultJson.put("flag", false);
			resultJson.put("errorInfo",TCLang.getString("project_att_searchProjectAttFails", lang));
		}
		return resultJson;
	}
	
	/**
	 * Builds the detailed view of one project. It adds the user names of the project manager and
	 * test manager, looked up through userAccountDAO, and the workflow name from the engine. The
	 * lookup by id runs before the try, so a DAO exception there propagates to the caller, while
	 * errors inside the try return a localized failure text.
	 */
	@Override
	public JSONObject getCurrentProjectInfo(Integer projectId,String lang){
		JSONObject json = new JSONObject();
	    ProjectTable pro = projectDAO.getPorjectById(projectId);
		try {
			JSONObject projson = new JSONObject();
			projson.put("id", pro.getId());
			projson.put("name", pro.getName());
			projson.put("state", pro.getStatus());
			projson.put("enabled", pro.getEnabled());
			projson.put("description", pro.getDescription());
			projson.put("createDate", pro.getCreateDate().toString());
			projson.put("pro_code", pro.getPro_code());
			projson.put("pro_info", pro.getPro_info());
			projson.put("pro_type", pro.getPro_type());
			projson.put("pro_scope", pro.getPro_scope());
			projson.put("pro_parent_system", pro.getPro_parent_system());
			projson.put("pro_pm", pro.getPro_pm());
			projson.put("userName", userAccountDAO.getUserNameByID(pro.getPro_pm()));
			projson.put("pro_pm_phone", pro.getPro_pm_phone());
			projson.put("pro_test_type", pro.getPro_test_type());
			projson.put("pro_planBeginTime", pro.getPro_planBeginTime());
			projson.put("pro_planEndTime", pro.getPro_planEndTime());
			projson.put("pro_testResouce", pro.getPro_testResouce());
			projson.put("pro_testManager", pro.getPro_testManager());
			projson.put("testName", userAccountDAO.getUserNameByID(pro.getPro_testManager()));
			projson.put("pro_tm_phone", pro.getPro_tm_phone());
			projson.put("pro_beginTime", pro.getPro_beginTime());
			projson.put("pro_endTime", pro.getPro_endTime());
			projson.put("pro_person_number", pro.getPro_person_number());
			projson.put("pro_req_code", pro.getPro_req_code());
			// The workflow name is read from Engine.getInstance().getWorkFlow() using the
			// project's workflow value. If the lookup yields nothing, getName throws and the catch
			// reports the search failure.
			Workflow eachWork = Engine.getInstance().getWorkFlow().get(pro.getWorkflow());
			projson.put("workflow_name", eachWork.getName());
			projson.put("manager", pro.getManager());
			if(pro == null){
				json.put("flag", false);
				json.put("errorInfo", TCLang.getString("project_att_searchFails", lang));
			}
			else{
				json.put("flag", true);
			    json.put("project",projson);
			}
		} catch (Exception ex) {
			json.put("flag", false);
			json.put("errorInfo", TCLang.getString("project_att_searchFails", lang));
			ex.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Passes projectId and workflowId straight to the DAO. The reply carries only the flag and no
	 * errorInfo on failure.
	 */
	@Override
	public JSONObject addOtherProjectWorkflow(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			Integer workflowId = param.getInt("workflowId");
			projectDAO.addOtherProjectWorkflow(projectId,workflowId);
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	/**
	 * 加载项目状态
	 */
	@Override
	public JSONObject loadProject_state(JSONObject param) {
		// Has no try, so a DAO exception propagates to the caller, and the reply never carries a
		// flag. cloudVersion is the int value of StringUtilInitData.isCloudVersion.
		JSONObject returnObj = new JSONObject();
		returnObj.put("proState", projectDAO.loadProject_state(param.getInt("projectId"),"project_table_status"));
		returnObj.put("cloudVersion", StringUtilInitData.isCloudVersion.intValue());
		return returnObj;
	}
	
	/**
	 * 更新项目数据
	 */
	@Override
	public JSONObject updateData(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		// The flag is exactly the value the DAO returns. No exception handling wraps the call.
		returnObj.put("flag", projectDAO.updateData(param.getInt("projectId")));
		return returnObj;
	}
	
	/**
	 * Same shape as updateData: the DAO result becomes the flag and exceptions propagate.
	 */
	@Override
	public JSONObject updateDictData(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", projectDAO.updateDictData(param.getInt("projectId")));
		return returnObj;
	}

	
	/** 数据字典DAO */
	private IDataDictionaryDAO dataDao = new DataDictionaryDAO();

	/**
	 * Lists the projects the DAO returns for projectName, without filters or a manager value.
	 * Unlike queryAllProject it adds view_state and formats createDate itself, and a null or empty
	 * result leaves "returnInfo" out.
	 */
	public JSONObject loadProjectByName(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			List<ProjectTable> list = projectDAO.getProjectByName(
					param.getString("projectName"));
			if (list!=null&&list.size()>0){
				JSONArray returnInfo=new JSONArray();
				for (ProjectTable pt:list)
				{
					JSONObject json = new JSONObject();
					// A new SimpleDateFormat is created for each row inside the method, so no
					// formatter instance is shared between calls.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					json.put("id", pt.getId());
					json.put("name", pt.getName());
					json.put("description", pt.getDescription());
					json.put("enable", pt.getEnabled());
					json.put("state",pt.getStatus());
					String createDate = format.format(pt.getCreateDate());
					json.put("createDate", createDate);
					json.put("view_state", pt.getViewState());
					
					json.put("pro_code", pt.getPro_code());
					json.put("pro_info", pt.getPro_info());
					json.put("pro_info", pt.getPro_info());
					json.put("pro_type",pt.getPro_type());
					json.put("pro_parent_system",pt.getPro_parent_system());
					json.put("pro_pm", pt.getPro_pm());
					json.put("pro_pm_phone",pt.getPro_pm_phone());
					json.put("pro_test_type", pt.getPro_test_type());
					json.put("pro_planBeginTime",pt.getPro_planBeginTime());
					json.put("pro_planEndTime", pt.getPro_planEndTime());
					json.put("pro_testResouce",pt.getPro_testResouce());
					json.put("pro_testManager", pt.getPro_testManager());
					json.put("pro_tm_phone", pt.getPro_tm_phone());
					json.put("pro_beginTime",pt.getPro_beginTime());
					json.put("pro_endTime", pt.getPro_endTime());
					json.put("pro_person_number",pt.getPro_person_number());

					json.put("pro_req_code",pt.getPro_req_code());

					returnInfo.add(json);
				}
				returnJson.put("returnInfo", returnInfo);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}

	/**
	 * Creates a basic project from raw JSON fields. There is no project-code check and no
	 * attribute values, and error texts are message keys rather than TCLang lookups.
	 */
	public net.sf.json.JSONObject addProject(net.sf.json.JSONObject param) {
		
		net.sf.json.JSONObject returnJson = new net.sf.json.JSONObject();
		returnJson.put("flag", true);

		try {
			boolean flag = false;
			
			if (param.getBoolean("isFree")) {
				// Unlike addProjectNew, the free-tier count here uses the filters present in
				// param, so it counts only the manager's projects that match them. With no
				// filters, 2 existing projects become 3 and are refused.
				LinkedMap conditionMap = getQueryCondition(param);
				int count = this.projectDAO.getAllProjectCount(
						conditionMap, param.getInt("manager"));
				if (++count > 2) {
					returnJson.put("flag", false);
					returnJson.put("errorInfo","project_att_addProjectCountError");
					flag = true;
				}
			}
			if (!flag) {
				ProjectTable proj = new ProjectTable();
				proj.setName(param.getString("projectName"));
				proj.setStatus(Short.parseShort(param.getString("status")));
				proj.setEnabled(Short.parseShort(param.getString("enable")));
				proj.setDescription(param.getString("description"));
				proj.setAccessMin(Short.valueOf("0"));
				proj.setViewState(Short.valueOf("0"));
				proj.setCreateDate(StringUtil.getNow());
				
				proj.setWorkflow(1);
				// A return of 0 from the DAO is reported as project_name_exist. Any other value is
				// the new key and is echoed with the formatted creation time.
				Integer pkId = projectDAO.addProject(proj);

				if (pkId == 0) {
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "project_name_exist");
				} else {
					returnJson.put("id", pkId);
					returnJson.put("createDate", StringUtil.getFormatDate(
							proj.getCreateDate()));
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "project_att_addProjectFails");
		}
		return returnJson;
	}

	/**
	 * The same user-management view as the lang variant, without the function-group list. Keys
	 * already filled stay in the reply if a later step throws.
	 */
	public JSONObject queryUserOfProject(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		try {
			List<UserTable> userList = projectDAO.queryUserInCurrentProject(
					param.getInt("projectId"));
			returnJson.put("existUser", getUserInfo(userList));

			userList = this.projectDAO.queryUserNotInCurrentProject(param.getInt(
					"projectId"), param.getInt("manager"));
			returnJson.put("notExistUser", getUserInfo(userList));
			returnJson.put("roleList",this.queryForProjectPLMemos(
					"user_table_access_level", param.getInt("projectId")));
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 查找所有的模块
	 * */
	public JSONObject queryAllCategory(JSONObject param) {
		// Returns the categories the DAO finds under parentId in the project. Both ids are
		// required, and a missing one is caught as a failure.
		JSONObject returnJson = new JSONObject();
		try {
			returnJson.put("flag", true);
			returnJson.put("categoryList",projectDAO.queryAllCategory(param.getInt("parentId"), param.getInt("projectId")));
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "模块分类查询失败！");
			e.printStackTrace();
		}
		return returnJson;
	}

	/**
	 * Returns the roles the DAO links to cateId within projectId.
	 */
	public JSONObject queryRolesByCateId(JSONObject param) {
		JSONObject returnInfo=new JSONObject();
		try {
			returnInfo.put("flag", true);
			returnInfo.put("roleArr", projectDAO.queryRolesByCateId(param.getInt("cateId"), param.getInt("projectId")));
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "查询失败！");
			e.printStackTrace();
		}
		return returnInfo;
	}
	
	/**
	 * Hands the whole param to the DAO, so the DAO alone decides which keys are required. The flag
	 * is set to true only after the call succeeds.
	 */
	public JSONObject addRoleAndUser(JSONObject param) {
		JSONObject returnInfo=new JSONObject();
		try {
			projectDAO.addRoleAndUser(param);
			returnInfo.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "添加失败！");
			e.printStackTrace();
		}
		return returnInfo;
	}

	/**
	 * The DAO reads the whole param and returns the array placed under "roleOrUserArr".
	 */
	public JSONObject queyRoleOrUser(JSONObject param) {
		JSONObject returnInfo=new JSONObject();
		try {
			returnInfo.put("flag", true);
			returnInfo.put("roleOrUserArr", projectDAO.queyRoleOrUser(param));
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "查询失败！");
			e.printStackTrace();
		}
		return returnInfo;
	}

	/**
	 * Returns the users of roleId within projectId.
	 */
	public JSONObject queryUsersByRoleId(JSONObject param) {
		JSONObject returnInfo=new JSONObject();
		try {
			returnInfo.put("flag", true);
			returnInfo.put("userArr", projectDAO.queryUsersByRoleId(param.getInt("roleId"), param.getInt("projectId")));
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "查询失败！");
			e.printStackTrace();
		}
		return returnInfo;
	}

	/**
	 * A shorter project view than the lang variant. It has no user names, workflow name or
	 * manager, and its error text is the raw message key.
	 */
	public JSONObject getCurrentProjectInfo(Integer projectId) {
		JSONObject json = new JSONObject();
		ProjectTable pro = projectDAO.getPorjectById(projectId);
		try {
			JSONObject projson = new JSONObject();
			projson.put("id", pro.getId());
			projson.put("name", pro.getName());
			projson.put("state", pro.getStatus());
			projson.put("enabled", pro.getEnabled());
			projson.put("description", pro.getDescription());
			projson.put("createDate", pro.getCreateDate().toString());//TODO 为时间的toString()
			
			projson.put("pro_code",pro.getPro_code());
			projson.put("pro_info",pro.getPro_info());
			projson.put("pro_type",pro.getPro_type());
			projson.put("pro_scope", pro.getPro_scope());
			projson.put("pro_parent_system", pro.getPro_parent_system());
			projson.put("pro_pm",pro.getPro_pm());
			projson.put("pro_pm_phone", pro.getPro_pm_phone());
			projson.put("pro_test_type", pro.getPro_test_type());
			projson.put("pro_planBeginTime", pro.getPro_planBeginTime());
			projson.put("pro_planEndTime",pro.getPro_planEndTime());
			projson.put("pro_testResouce", pro.getPro_testResouce());
			projson.put("pro_testManager",pro.getPro_testManager());
			projson.put("pro_tm_phone", pro.getPro_tm_phone());
			projson.put("pro_beginTime", pro.getPro_beginTime());
			projson.put("pro_endTime", pro.getPro_endTime());
			projson.put("pro_person_number", pro.getPro_person_number());
			
			projson.put("pro_req_code", pro.getPro_req_code());
			
			if (pro == null) {
				json.put("flag", false);
				json.put("errorInfo", "project_att_searchFails");
			} else {
				json.put("flag", true);
				json.put("project", projson);
			}

		} catch (Exception ex) {
			log.error(ex.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "project_att_searchFails");
			ex.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Returns the classification codes the DAO loads for projectId.
	 */
	public JSONObject loadProjectClass(JSONObject param) {
		JSONObject returnInfo=new JSONObject();
		try {
			int projectId=param.getInt("projectId");
			returnInfo.put("flag", true);
			returnInfo.put("classArr", projectDAO.loadProjectClass(projectId));
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "作业分类码加载失败！");
			e.printStackTrace();
		}
		return returnInfo;
	}
	
	/**
	 * The flag is set before the DAO call, and an exception overwrites it with false and adds the
	 * failure text.
	 */
	public JSONObject workReportHours(JSONObject param) {
		JSONObject returnInfo=new JSONObject();
		try {
			returnInfo.put("flag", true);
			projectDAO.workReportHours(param);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "报工失败！");
			e.printStackTrace();
		}
		return returnInfo;
	}

	/**
	 * Opens a Hibernate session through the inherited openSession and passes its single JDBC
	 * connection to both DAO reads, so the work report rows and the day hours come over one
	 * connection. The finally block hands the connection and session to closeSession on every
	 * path, including when an exception occurs.
	 */
	public JSONObject loadEditWorkReport(JSONObject param) {
		 JSONObject returnInfo=new JSONObject();
		 Session session=null;
		 Connection conn=null;
		 try {
			 session=this.openSession();
			conn=session.connection();
			returnInfo.put("flag", true);
			returnInfo.put("workReportArr", projectDAO.loadEditWorkReport(param,conn));
			returnInfo.put("dayHours", projectDAO.loadDayHours(param,conn));
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "报工数据加载失败！");
			e.printStackTrace();
		}finally{
			this.closeSession(null, null, conn, session);
		}
		return returnInfo;
	} 
	
	
	/**
	 * Same flag-first pattern as workReportHours, with the whole param passed to the DAO.
	 */
	public JSONObject saveEditWorkReport(JSONObject param) {
		JSONObject returnInfo=new JSONObject();
		try {
			returnInfo.put("flag", true); 
			projectDAO.saveEditWorkReport(param); 
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false); 
			returnInfo.put("errorInfo", "报工失败！");
			e.printStackTrace();
		}
		return returnInfo;
	}

	/**
	 * Loads submitted work reports for one user and project within a date range. If either date is
	 * empty, both are replaced by the current Monday-to-Sunday week.
	 */
	public JSONObject loadSubmitWorkReport(JSONObject param) {
		JSONObject returnInfo=new JSONObject();
		try {
			int projectId=param.getInt("projectId");
			int userId=param.getInt("userId");
			String startTime=param.getString("startTime");
			String endTime=param.getString("endTime");
			if("".equals(startTime)||"".equals(endTime)){
				SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
				Calendar calendar=Calendar.getInstance();
				calendar.setTime(new Date());
				// Steps back one day at a time until Monday, which takes at most six steps, and a
				// Monday stays where it is. On a Wednesday the loop steps back twice. The end date
				// is then Monday plus 6, the Sunday of that week, and both dates use yyyy-MM-dd.
				while(calendar.get(Calendar.DAY_OF_WEEK)!=Calendar.MONDAY){
					calendar.add(Calendar.DATE, -1);
				}
				startTime=format.format(calendar.getTime());
				calendar.add(Calendar.DATE, 6);
				endTime=format.format(calendar.getTime());
			}
			returnInfo.put("flag", true); 
			returnInfo.put("submitWorkReportArr", projectDAO.loadSubmitWorkReport(
					projectId,userId,startTime,endTime)); 
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false); 
			returnInfo.put("errorInfo", "报工列表加载失败！");
			e.printStackTrace();
		}
		return returnInfo;
	}
	
	/**
	 * The reply object is replaced by the DAO's result, and the flag is added to it. If the DAO
	 * throws, the original empty object is the one that gets flag false and the error text.
	 */
	public JSONObject getWorkReport(JSONObject param) {
		JSONObject returnInfo=new JSONObject(); 
		try {  
			returnInfo=projectDAO.getWorkReport(param);
			returnInfo.put("flag", true);  
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);  
			returnInfo.put("errorInfo", "报工数据加载失败！");
			e.printStackTrace();
		}
		return returnInfo; 
	}
	
	/**
	 * Flag-first pattern. Only an exception from the DAO changes the flag.
	 */
	public JSONObject saveWorkReportSubmit(JSONObject param) {
		JSONObject returnInfo=new JSONObject(); 
		try {  
			returnInfo.put("flag", true);
			projectDAO.saveWorkReportSubmit(param); 
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);  
			returnInfo.put("errorInfo", "报工审批失败！");
			e.printStackTrace();
		}
		return returnInfo;
	}
	
	/**
	 * Returns the user's projects the DAO loads for userId and projectId. Both keys are required.
	 */
	public JSONObject loadProjectByUser(JSONObject param) {
		JSONObject returnInfo=new JSONObject();
		try {
			int projectId=param.getInt("projectId");
			int userId=param.getInt("userId");
			returnInfo.put("flag", true);
			returnInfo.put("userProjectArr",projectDAO.loadProjectByUser(userId,projectId));
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "加载用户所在项目失败！");
			e.printStackTrace();
		}
		return returnInfo;
	}

	/**
	 * The whole param goes to the DAO, and its result is placed under "workReportArr".
	 */
	public JSONObject loadWorkReportApply(JSONObject param) {
		JSONObject returnInfo=new JSONObject(); 
		try{
			returnInfo.put("flag", true);
			returnInfo.put("workReportArr", projectDAO.loadWorkReportApply(param));
		}catch(Exception e){
			log.error(e.getMessage());
			returnInfo.put("flag", false); 
			returnInfo.put("errorInfo", "报工申请数据加载失败！");
			e.printStackTrace();
		}
		return returnInfo;
	}

	/**
	 * 加载我的BUG
	 * @return JSONObject
	 *
	 */
	public JSONObject loadMyAllTaskForBug(JSONObject param) {
		 
		// Serializes each BugTable bean with a JsonConfig that writes Date fields as yyyy-MM-dd
		// HH:mm:ss, one object per bug on the requested page.
		JSONObject returnInfo=new JSONObject();
		JsonConfig jsoncif=new JsonConfig();
		jsoncif.registerJsonValueProcessor(java.util.Date.class, new JsonDateValueProcessor("yyyy-MM-dd HH:mm:ss"));

		returnInfo.put("flag", true);
		
		try{	
			
			Integer pageIndex = param.getInt("pageIndex");
			Integer pageCount = param.getInt("pageCount");
			Integer userId = param.getInt("userId");
			String condition=param.getString("condition");
		     
		List<BugTable> list = projectDAO.loadMyAllBug(userId,pageIndex,pageCount,condition);
		
		if (list!=null&&list.size()>0){
			
			JSONArray arr=new JSONArray();
			for(BugTable b:list){
				
				arr.add(JSONObject.fromObject(b, jsoncif));
				
			}
			
			returnInfo.put("bugList", arr);
			
			// The total is queried only when the page has rows, with the same paging and condition
			// arguments. An empty or null page reports bugtotal 0 without a count query.
			int bugtotal = projectDAO.loadMyAllBugCount(userId,pageIndex,pageCount,condition);
			returnInfo.put("bugtotal", bugtotal);
		
			
		}else returnInfo.put("bugtotal", 0);
	}
      catch(Exception e){
		log.error(e.getMessage());
		returnInfo.put("flag", false);
		returnInfo.put("errorInfo", "");
		e.printStackTrace();
		log.error(e.getMessage());
	}
		
	return returnInfo;
	}

	/**
	 * 加载关联需求
	 */
	public JSONObject loadBugRelationReq(JSONObject param) {
		JSONObject returnInfo= new 	JSONObject();
		returnInfo.put("flag", true);
		
		try{
		   
		        int cycleCaseId=param.getInt("cycleCaseId");
		        int projectId=param.getInt("projectId");
		        int reqId=projectDAO.loadBugRelationReq(cycleCaseId,projectId);
		        returnInfo.put("reqId",reqId);
		
		
		}catch(Exception e){
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "加载失败!");
			e.printStackTrace();
			log.error(e.getMessage());
		}
		
		
		
		return returnInfo;
	}
	
	/**
	 * 加载我的用例
	 * @return JSONObject
	 *
	 */
	public JSONObject loadMyAllTaskForCase(JSONObject param) {
		
		// Case dates are written as yyyy-MM-dd, and non-string map keys are allowed so bean
		// properties holding such maps can be converted. "ids" is built in parallel with
		// "caseList", so element i of ids holds the case and project id of caseList element i.
		JSONObject returnInfo=new JSONObject();
		JsonConfig jsoncif=new JsonConfig();
		jsoncif.registerJsonValueProcessor(java.util.Date.class, new JsonDateValueProcessor("yyyy-MM-dd"));
		jsoncif.setAllowNonStringKeys(true);
		returnInfo.put("flag", true);
		try{	
			Integer pageIndex = param.getInt("pageIndex");
			Integer pageCount = param.getInt("pageCount");
			String userName = param.getString("userName");
			String realName = param.getString("realName");
			String condition=param.getString("condition");
		    JSONObject json = null;
		    JSONArray jsonArray = new JSONArray();
		    
		    //获取用例列表
		    List<Allcase> caseList = projectDAO.loadCaseData(userName,pageIndex,pageCount,realName,condition);
		    JSONArray caseArr = new JSONArray();
		    
		    //对每个用例转换为JSONObject传递到页面上
		    for(Allcase ac : caseList){
		    	json = new JSONObject();
		    	json.put("caseId",ac.getPkId());
		    	json.put("projectId",ac.getProjectId());
				jsonArray.add(json);
				caseArr.add(JSONObject.fromObject(ac, jsoncif));
		    }
		    returnInfo.put("caseList", caseArr);
			returnInfo.put("ids", jsonArray);
			// The total is counted from userName and condition only, without realName or paging
			// arguments.
			int casetotal = projectDAO.loadCaseDataCount(userName, condition);
			returnInfo.put("casetotal", casetotal);
			return returnInfo;
		}
		catch(Exception e){
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "");
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnInfo;
	}

	/**
	 * 加载执行状态信息
	 */
	public JSONObject loadCaseRunState() {
		// Converts the dictionary data loaded for the "case_run_state" key into a JSONObject.
		// Allowing non-string keys lets a map keyed by other types be converted.
		JSONObject returnInfo=new JSONObject();
		JsonConfig jsoncif=new JsonConfig();
		jsoncif.setAllowNonStringKeys(true);
		returnInfo.put("flag", true);
		try{
			returnInfo.put("runState",JSONObject.fromObject(dataDao.loadPriorityData("case_run_state"), jsoncif));
		}catch(Exception e){
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "");
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnInfo;  
	}

	/**
	 * Same dictionary key as loadCaseRunState, but the DAO already returns a JSONArray, which is
	 * put into the reply unchanged.
	 */
	public JSONObject loadCaseRunStateForTask() {
		JSONObject returnInfo=new JSONObject();
		returnInfo.put("flag", true);
		try{
			JSONArray list = dataDao.loadPriorityDataForTask("case_run_state");
			returnInfo.put("runState",list );
		}catch(Exception e){
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "");
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnInfo;
	}

	/**
	 * 加载表格数据
	 */
	public JSONObject loadDataGridForCase() {
		// Has no try, so a DAO exception propagates and the flag is always true when a reply is
		// returned.
		JSONObject returnInfo=new JSONObject();
		returnInfo.put("flag", true);
		returnInfo.put("defaultFieldArr", projectDAO.loadDataGridForCase());
		return returnInfo;
	}

	/**
	 * 加载表格数据
	 */
	public JSONObject loadDataGridForBug() {
		// Same shape as loadDataGridForCase for the bug grid.
		JSONObject returnInfo=new JSONObject();
		returnInfo.put("flag", true);
		returnInfo.put("defaultFieldArr", projectDAO.loadDataGridForBug());
		return returnInfo;
	}

	/**
	 * 取得项目列表有摘要
	 */
	public JSONObject getPListWithSummary(JSONObject param) {
		// The project list comes from treeToList. It fills "need" with the requested page, returns
		// the running project count as "totalPC", and stores the same page in "map" keyed by eps
		// id. That map, userName and userId are then passed to getPListWithSummary.
		JSONObject returnInfo=new JSONObject();
		returnInfo.put("flag", true);
		try{
			Integer pageIndex = param.getInt("pageIndex");
			Integer pageCount = param.getInt("pageCount");
			String userName = param.getString("userName");
			List<String> proFlagList=new ArrayList<String>(); 
			proFlagList.add("1");
			proFlagList.add("2");
			proFlagList.add("3");
			proFlagList.add("4");
			proFlagList.add("5");
			 
			List<EpsForPortDto> l = null;
			
			List<JSONObject> need= new ArrayList<JSONObject>();
			Map map=new HashMap();
			int c=0;
			c=treeToList(l,need,map,c,pageIndex,pageCount);
			projectDAO.getPListWithSummary(userName,param.getInt("userId"),map);
			
			returnInfo.put("pList",need);
			returnInfo.put("totalPC", c);
			
		
		}catch(Exception e){
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "");
			e.printStackTrace();
			log.error(e.getMessage());
		}
		
		
		return returnInfo;
	}
	
	/**
	 * 取得项目列表有摘要 
	 * @param l eps列表 
	 */
	private int treeToList(List<EpsForPortDto> l,List<JSONObject> need,Map map,int c,int pageIndex,int pageCount) {
		
		// Walks the tree depth-first, visiting each node before its children. Only nodes whose
		// type is "PROJECT" advance the running index c. A project is kept when c lies in
		// [(pageIndex-1)*pageCount, pageIndex*pageCount). For pageIndex 2 and pageCount 10, that
		// is indexes 10 to 19. Non-project nodes are not counted, but their children are still
		// visited.
		if(l==null)
			return c;
		if(l.size()==0)
			return c;
		for(EpsForPortDto eps:l){
			if(eps.getEps_type().equals("PROJECT")){ 
				if(c>=(pageIndex-1)*pageCount&&c<pageIndex*pageCount)
				{
					need.add(JSONObject.fromObject(eps));
					map.put(eps.getId(), JSONObject.fromObject(eps));
				}
				c++;
			}
			if(eps.getChildren().size()>0){
				// c is an int passed by value, so the count from the subtree has to come back as
				// the return value and be assigned to c. Otherwise the numbering of later siblings
				// would restart.
				c=treeToList(eps.getChildren(),need,map,c,pageIndex,pageCount);
			
			}
		}
		return c;
	}

	
	/**
	 * 取得验收汇报
	 */
	public JSONObject getAcceptanceReport(JSONObject param) {
		// On success the reply is whatever the DAO returns for projectId, read as a string, and
		// this method adds no flag of its own. Only the failure path adds flag false and the error
		// text.
		JSONObject json = new JSONObject();
		try{
			String projectId = param.getString("projectId");
			json = projectDAO.getAcceptanceReport(projectId);
		}catch(Exception e){
			log.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "加载失败!");
			e.printStackTrace();
		}
		
		return json;
	}
}
