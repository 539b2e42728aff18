/*
 * Serves the defect-management screens. Each public method takes a JSONObject request, calls DAOs
 * or the workflow Engine, and returns a JSONObject or JSONArray; the reply usually carries a
 * boolean "flag" and, on failure, an "errorInfo" message. Bug reporting saves the bug through
 * bugreport.saveBug and then copies attachment files into a dated folder. Workflow methods first
 * fill the shared map_actIdToName through getBaseInfo, then ask the Engine which activities come
 * next. List, filter and report methods build SQL condition strings and page settings before
 * calling bugView or fieldsDao. Excel export writes a workbook to disk, reads its bytes back and
 * then deletes the file.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.FiltersTable;
import com.hibernate.mapping.ProjectCategoryTable;
import com.hibernate.mapping.UserTable;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.testcenter.FormBean.Fields;
import com.ixvavex.testcenter.util.DateUtil;
import com.ixvavex.testcenter.util.FileMake;
import com.ixvavex.testcenter.util.StringUtil;
import com.hibernate.mapping.ProjectTable;
import com.lormeria.cbod.bean.SysUserDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.dao.inter.IBugReportDAO;
import com.lormeria.cbod.flex.dao.inter.IBugViewDAO;
import com.lormeria.cbod.flex.dao.inter.ICustomizeFieldsDao;
import com.lormeria.cbod.flex.dao.inter.IFilterDAO;
import com.lormeria.cbod.flex.dao.inter.IRptDataDAO;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import com.lormeria.cbod.flex.dao.inter.ITcSetRunDAO;
import com.lormeria.cbod.flex.service.inter.BugManageService;
import com.lormeria.cbod.flex.service.inter.ICustomizeFieldsService;
import com.lormeria.cbod.flex.synchornized.BugWorkflowDeal;
import com.lormeria.cbod.priority.QueryParameterBean;
import com.lormeria.cbod.sessionbean.WorkflowBean;
import com.norvono.dbi.PickListItem;
import com.ralrivo.util.UUIDHexGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jxl.Workbook;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.rennotra.engine.Engine;
import org.rennotra.engine.NoSuchIDException;
import org.rennotra.engine.NotConfiguredException;
import org.rennotra.engine.SimpleWorkflow;
import org.rennotra.engine.SimpleWorkflowException;
import org.rennotra.engine.WorkflowAlreadyOpenException;
import org.rennotra.engine.WorkflowNotOpenedException;
import org.rennotra.model.Status;
import org.rennotra.model.Workflow;
import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.Factory.DAOFactroy;
import com.lormeria.util.OutBugZipUtil;
import com.norvono.dbi.PickListDAO;
import org.apache.log4j.Logger;

public class BugManageServiceImpl extends BugMWorkFlowServiceImpl implements
		BugManageService {

	/**
	 * One logger shared by every instance of the class; error paths usually log only the exception
	 * message.
	 */
	static Log log = LogFactory.getLog(BugManageServiceImpl.class);

	/**
	 * Every DAO and service field is fetched from a factory when the instance is built, so all
	 * calls on one instance use the same DAO objects.
	 */
	private IAccountDAO accountDAO = DAOFactory.getInstance().getAccountDAO();

	private IFilterDAO filterDAO = DAOFactory.getInstance().getFilterDAO();

	private IBugReportDAO bugreport = DAOFactory.getInstance()
			.getBugReportDAO();

	private IBugViewDAO bugView = FlexDAOFactory.getInstance().getBugViewDAO();

	private ITcPlanDAO tcPlanDao = FlexDAOFactory.getInstance().getTcPlanDAO();

	private ITcSetRunDAO setRunDao = FlexDAOFactory.getInstance()
			.getTcSetRunDAO();
	private ICustomizeFieldsService fieldsService = DAOFactory.getInstance()
			.getFieldsService();

	/**
	 * Cache from workflow status (activity) id to status name. getBaseInfo and the one-argument
	 * getWorkflowInfo fill it; workflow transitions, updateBug and Excel export read it to label
	 * activities and status cells. It is never cleared, so names from an earlier workflow stay
	 * until the same ids are written again. Because it is an instance field, calls that share one
	 * instance all write to the same map.
	 */
	private HashMap<Integer, String> map_actIdToName = new HashMap<Integer, String>();

	private ICustomizeFieldsDao fieldsDao = DAOFactory.getInstance()
			.getFieldsDao();

	private IRptDataDAO rptDataDAO = FlexDAOFactory.getInstance()
			.getRptDataDAO();

	/**
	 * 获取缺陷基本信息
	 * 
	 * @param workFlowId
	 *            Integer
	 */
	public void getBaseInfo(int workFlowId) {

		// getBugStatus looks the workflow up in the Engine's map. An id the engine does not hold
		// makes that lookup return null, and the getStatuses call then throws out of this method.
		// Entries are put into the existing map and old ones are never removed, so keys from
		// earlier workflows survive.
		Map<Integer, Status> statusMap = getBugStatus(workFlowId);
		if (statusMap != null) {
			for (Map.Entry<Integer, Status> entry : statusMap.entrySet()) {
				map_actIdToName.put(entry.getKey(), entry.getValue().getName());
			}
		}
	}

	/**
	 * 获取所有的基础信息
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject queryBugBaseInfo(JSONObject param) {
		// projectId is read before the try block, so a request without it throws to the caller
		// instead of returning an error reply.
		int projectId = param.getInt("projectId");
		JSONObject returnJson = null;
		try {
			// queryBaseInfo catches its own exceptions and always returns a JSONObject. The keys
			// below are added to whatever it managed to fill.
			returnJson = queryBaseInfo(param);
			// With no caseId, the run case is looked up from its set table, case table and cycle.
			// The run-case id is written back into the caller's param, so the later
			// getFieldsByProjectId call and the caller both see it. The reply gets "id" set to the
			// plain case id.
			if (param.get("caseId") == null || param.get("caseId").equals("")) {
				// 查询测试用例ID
				JSONObject obj = setRunDao
						.findCaseBySetAndCycle(param.getString("setTableName"),
								param.getString("caseTableName"),
								param.getString("cycleId"), projectId);
				param.put("caseId", obj.getString("runCaseId"));
				returnJson.put("id", obj.getString("caseId"));
			}

			// Only the "jsonArr" entry of the field service's result goes into the reply, as
			// "fieldsList".
			returnJson.put("fieldsList",
					fieldsService.getFieldsByProjectId(param).get("jsonArr"));
			// Roles come from activity 1 of the requested workflow, i.e. the roles allowed to act
			// on the first step of a newly reported bug.
			returnJson.put("roleList", getNextActivityRoles(param
					.getInt("workFlowId"), 1, projectId));
		} catch (Exception e) {
			// On failure the reply still holds whatever keys were added before the exception.
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		}

		return returnJson;
	}

	/**
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject queryBugDetailBaseInfo(JSONObject param) {

		JSONObject returnJson = null;
		try {
			// The detail view reuses the same base lists, then swaps in module-specific field
			// definitions in place of the project-wide ones.
			returnJson = queryBaseInfo(param);
			// The last argument, 3, is passed as given to select the module's field definitions.
			// getFieldValue turns the result into id/name/type rows, or null when there are none.
			List<Fields> list = fieldsService.getFieldsByModuleId(param.getInt("projectId"), param
					.getInt("moduleId"), 3);
			returnJson.put("fieldsList", getFieldValue(list));

		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * 获取缺陷基本信息
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	private JSONObject queryBaseInfo(JSONObject param) {
		// Shared builder for the report and detail screens. Each pick-list call reads the
		// project's own values for that bug column, so two projects can give different labels for
		// the same numeric level.
		int projectId = param.getInt("projectId");
		JSONObject returnJson = new JSONObject();
		try {
			// Categories are fetched with a second argument of 0 and turned into the "category"
			// array.
			List<ProjectCategoryTable> category = filterDAO.category(projectId,
					0);

			returnJson.put("category", getCategoryArray(category));
			returnJson.put("reproducibility", queryForProjectPLMemos(
					"bug_table_reproducibility", projectId));
			returnJson.put("severity", queryForProjectPLMemos(
					"bug_table_severity", projectId));
			returnJson.put("priority", queryForProjectPLMemos(
					"bug_table_priority", projectId));
			// Status entries come from the workflow engine, not from a pick list, so they follow
			// the project's configured workflow.
			returnJson.put("status", getWorkflowStatus(param
					.getInt("workFlowId"), projectId));
			List<UserTable> userList = accountDAO
					.getCurrentProjectUsers(projectId);
			// Users are grouped by role id through getUserList before they are returned.
			returnJson.put("userList", getUserList(userList, projectId));
			returnJson.put("roleList", queryForPMMemos(projectId));
		} catch (Exception e) {
			// The exception is caught here, so callers get a partially filled object instead of an
			// exception.
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		}

		return returnJson;
	}

	/**
	 * 获取字段的值
	 * 
	 * @param list
	 *            List<Fields>
	 * @return JSONArray
	 */
	private JSONArray getFieldValue(List<Fields> list) {

		// Returns null rather than an empty array when the module has no fields, so callers must
		// handle a null "fieldsList".
		if (list == null || list.size() == 0)
			return null;

		JSONArray fieldsArr = new JSONArray();
		JSONObject obj = null;
		for (Fields fields : list) {
			obj = new JSONObject();
			// "id" carries the column sequence, not a database key. Callers match it against
			// custom-value columns by that position.
			obj.put("id", fields.getColumn_seq());
			obj.put("name", fields.getName());
			obj.put("type", fields.getType());
			obj.put("default_value", fields.getDefault_value());
			obj.put("ab_desc", fields.getAb_desc());
			obj.put("required", fields.getRequired());
			fieldsArr.add(obj);
		}

		return fieldsArr;
	}

	/**
	 * 查询自定义字段
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject queryField(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		Integer projectId = param.getInt("projectId");
		try {
			// The DAO gets the whole request plus the project id. The result is returned under
			// "fieldArr".
			returnJson.put("fieldArr",
					fieldsDao.getFieldAndValue(param, projectId));
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * 获取缺陷查询基础信息
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject queryBugBaseInfoForView(JSONObject param) {

		// Builds the search-screen lookup lists: severity and priority pick values, workflow
		// statuses, default searchable fields and every user of the project.
		int projectId = param.getInt("projectId");
		JSONObject returnInfo = new JSONObject();
		try {

			returnInfo.put("severity", queryForProjectPLMemos(
					"bug_table_severity", projectId));
			returnInfo.put("priority", queryForProjectPLMemos(
					"bug_table_priority", projectId));
			returnInfo.put("status", getWorkflowStatus(param
					.getInt("workFlowId"), projectId));
			// getDefaultField swaps the b.status column's values for the workflow's statuses, so
			// the search dropdown matches the workflow.
			returnInfo.put("defaultFieldArr", getDefaultField(param));
			returnInfo.put("userList", accountDAO.getAllUser(projectId));
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnInfo;
	}

	/**
	 * 获取未关联该用例的缺陷
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject getRunCaseRelationBug(JSONObject param) {
		JSONObject resultJson = new JSONObject();
		int projectId = param.getInt("projectId");
		String caseId = param.getString("caseId");
		try {
			resultJson.put("status", getWorkflowStatus(param
					.getInt("workFlowId"), projectId));
			// queryFlag 1 and flag 7 are passed to the DAO as given. orderType "-1" is sent as a
			// string. Category -1 in the call below means no category filter, as in the other
			// callers.
			QueryParameterBean querybean = new QueryParameterBean();
			querybean.queryFlag = 1;
			querybean.flag = 7;
			querybean.orderType = "-1";
			querybean.current_project_id = projectId;
			// fk_case_id holds case ids wrapped in commas, such as ",12,34,". The NOT LIKE on
			// ",caseId," keeps only bugs not yet linked to this case: with caseId 34 the bug above
			// is excluded, with caseId 3 it is kept. caseId is escaped so a quote in it cannot end
			// the SQL literal.
			List<BugTable> list = bugView.getBugListByField(querybean,
					" and b.fk_case_id not like '%," + escapeSqlLiteral(caseId) + ",%'", projectId,
					-1);
			JSONArray bugList = new JSONArray();
			JSONObject json = null;
			for (BugTable bt : list) {
				json = getJSONObjectByButTable(bt);
				// The requirement id is added on top of the common bug fields.
				json.put("rqId", bt.getReqId());
				bugList.add(json);
			}
			resultJson.put("bugList", bugList);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return resultJson;
	}

	/**
	 * 免跑关联保存
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject relationSave(JSONObject param) {
		JSONObject json = new JSONObject();
		try {
			Integer projectId = param.getInt("projectId");
			// The new case list is the bug's existing list with the case id and a closing comma
			// appended. For example ",12," plus "34" gives ",12,34,". This keeps the comma-wrapped
			// format that getRunCaseRelationBug searches, and it relies on the stored value
			// already ending with a comma.
			String caseId = param.getString("fk_case_Id").concat(
					param.getString("caseId")).concat(",");
			Integer bugId = param.getInt("bugId");
			// The DAO's return value is passed through as "flag". Any exception turns it into
			// false.
			json.put("flag", bugView.relationSave(projectId, caseId, bugId));
		} catch (Exception e) {
			log.error(e.getMessage());
			json.put("flag", false);
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 获取自定义字段的基本信息，例如字段名，单位的描述等
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject getAllCustomField(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		// flag starts true and is only switched to false in the catch block.
		returnJson.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			Integer moduleId = param.getInt("moduleId");
			JSONArray fieldArr = bugView.getFieldInfo(projectId, moduleId);
			// Output configuration type 1 is read next to the field list, so the export dialog can
			// show saved column choices.
			JSONArray configArr = bugView.getOutConfig(projectId, 1);
			returnJson.put("fieldArr", fieldArr);
			returnJson.put("configArr", configArr);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 查询过滤器的基础信息，封装到JSONObject中
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject queryFilterList(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			int userId = param.getInt("userId");
			// Filters are loaded for the user and project and copied field by field into plain
			// JSON objects. A null list from the DAO leaves "filterList" null rather than empty.
			List<FiltersTable> list = filterDAO.queryFilters(userId, projectId);
			JSONArray jsonArr = null;
			if (list != null) {
				jsonArr = new JSONArray();
				for (FiltersTable filter : list) {

					JSONObject json = new JSONObject();
					json.put("id", filter.getId());
					json.put("name", filter.getName());
					json.put("isPublic", filter.getIsPublic());
					json.put("filterString", filter.getFilterString());
					json
							.put("filterStringName", filter
									.getFilterStringName());
					jsonArr.add(json);
				}
			}
			returnJson.put("filterList", jsonArr);
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "load filter fail");
		}
		return returnJson;
	}

	/**
	 * 将处理人进行分组
	 * 
	 * @param items
	 *            List<UserTable>
	 * @param projectId
	 *            Integer
	 * @return JSONArray
	 */
	private JSONArray getUserList(List<UserTable> items, Integer projectId) {

		// Groups users by role id into objects of the form {level: roleId, children: [...]}. The
		// groups come from a HashMap, so their order is not defined. Each child label is "username
		// 【realname】". A null items list throws.
		JSONArray userMap = new JSONArray();
		JSONArray children = new JSONArray();
		// 角色ID -> 人员列表
		Map<Integer, JSONArray> map = new HashMap<Integer, JSONArray>();
		int level = 0;
		JSONObject group = new JSONObject();
		for (UserTable userTable : items) {

			// Users with the same role id go into one shared children array, whatever their order
			// in the input.
			if (map.containsKey(userTable.getRoleid())) {
				children = map.get(userTable.getRoleid());
			} else {
				children = new JSONArray();
				map.put(userTable.getRoleid(), children);
			}
			JSONObject json = new JSONObject();
			json.put("id", userTable.getId());
			json.put("label", userTable.getUsername().concat(" 【").concat(
					userTable.getRealname()).concat("】"));
			children.add(json);
		}
		for (Map.Entry<Integer, JSONArray> entry : map.entrySet()) {
			group.put("level", entry.getKey());
			group.put("children", entry.getValue());
			userMap.add(group);
		}

		return userMap;
	}

	/**
	 * 按访问级别对人员信息分组
	 * 
	 * @param items
	 *            List<UserTable>
	 * @return JSONArray
	 */
	private JSONArray getUserArray(List<UserTable> items) {

		// Groups users by access level, but only across consecutive runs, so the input must
		// already be sorted by level. For example levels 10,10,25,10 give three groups: 10 with
		// two users, 25 with one, and 10 with one. Labels here are "realname [username]", the
		// reverse of getUserList. A null list returns null.
		JSONArray userMap = new JSONArray();
		if (items == null)
			return null;

		int level = 0;

		JSONArray children = new JSONArray();
		for (UserTable user : items) {

			// level 0 means no group has started yet, so the first user's level opens the first
			// group.
			if (level == 0) {
				level = user.getAccessLevel().shortValue();
			} else if (level != user.getAccessLevel().shortValue()) {
				JSONObject group = new JSONObject();
				group.put("level", level);
				group.put("children", children);
				userMap.add(group);

				children = new JSONArray();
				level = user.getAccessLevel().shortValue();

			}

			JSONObject json = new JSONObject();
			json.put("id", user.getId());
			json.put("label", user.getRealname().concat(" [").concat(
					user.getUsername()).concat("]"));
			children.add(json);
		}
		// The last run has no following level change, so it is added here after the loop.
		if (children.size() > 0) {
			JSONObject group = new JSONObject();
			group.put("level", level);
			group.put("children", children);
			userMap.add(group);
		}

		return userMap;
	}

	/**
	 * 缺陷报表工作流程转换
	 * 
	 * @param param
	 *            JSONObject
	 * @param roleList
	 *            int
	 * @param lang
	 *            缺陷语言
	 * @return JSONObject
	 */
	@SuppressWarnings("deprecation")
	public JSONObject bugReport(JSONObject param, int roleList, String lang) {
		// Reports a new bug when the caller's role may start the workflow, then copies run-case
		// attachments. If the check fails, the reply is {flag:false, errorInfo:"no_right"}. Every
		// exception type is turned into the same flag/errorInfo shape by getErrorInfo.
		JSONObject returnInfo = null;
		try {
			// 工作流id
			Integer workflowTempId = param.getInt("workflow");
			Integer projectId = param.getInt("projectId");
			// 验证权限，不是一个人不让操作
			if (checkBugReportEnable(workflowTempId, roleList)) {

				// getBugInfo builds the BugTable from the request fields. The description and
				// additional information are passed to saveBug separately.
				BugTable bug = getBugInfo(param);
				Object customfield = param.get("customfield");
				Object bugfiletableId = param.get("bugfiletableId");

				// Each "——" sequence in the description becomes a single "-".
				String desc = param.getString("bug_text_table_description")
						.replaceAll("——", "-");
				String desc1 = param
						.getString("bug_text_table_additional_information");
				// 用户名
				String userName = param.getString("userName");

				// saveBug returns the reply, including "bug_table_id", which is later used to link
				// attachment rows to the new bug.
				returnInfo = bugreport.saveBug(bug, workflowTempId, desc,
						desc1, customfield, bugfiletableId, userName, lang);

				log.debug(param.getInt("projectId") + "_"
						+ param.getInt("bug_table_handler_id"));

				// setBugNews is called with the project and handler ids, but only after the bug
				// has been saved.
				NewTipsServiceImpl.setBugNews(param.getInt("projectId"), param
						.getInt("bug_table_handler_id"));

				// 添加附件
				JSONArray caseFile = param.getJSONArray("runCaseFile");
				if (caseFile != null && caseFile.size() > 0) {
					// 获取文件路径
					String fileFromPath = param.getString("fromPath");
					String timePath = param.getString("timePath");
					// timePath becomes a folder name under toPath. A ".." segment is rejected
					// before any path is built; the IOException is caught below and reported as an
					// error reply.
					if (hasParentSegment(timePath))
						throw new IOException("invalid file path");
					// An empty timePath is replaced by StringUtil.getTime(), so each report
					// without a given folder gets its own folder.
					if ("".equals(timePath)) {
						timePath = StringUtil.getTime().toString();
					}

					String fileToPath = param.getString("toPath").concat(
							timePath);

					List<BugFileTable> list = new ArrayList<BugFileTable>(caseFile.size());
					for (int i = 0; i < caseFile.size(); i++) {
						JSONObject json = caseFile.getJSONObject(i);
						String timeFile = json.getString("filePath");
						String name = json.getString("name");

						// Entries without a filePath are skipped; they have nothing to copy.
						if ("".equals(timeFile)) {
							continue;
						}

						// The entry's filePath only has to exist under fromPath+name. The file
						// actually copied is the first child listed in the fromPath+name
						// directory.
						File parentFile = new File(fileFromPath.concat(name)
								.concat("/").concat(timeFile));
						if (parentFile.exists()) {

							File _parentFile = new File(fileFromPath
									.concat(name));
							File[] childrenFile = _parentFile.listFiles();
							if (childrenFile.length > 0) {
								File newParentFile = new File(fileToPath);
								if (!newParentFile.exists()) {
									// mkdir creates only the last level, so toPath itself must
									// already exist.
									newParentFile.mkdir();
								}
								BugFileTable bugfile = new BugFileTable();
								bugfile.setBugId(returnInfo
										.getInt("bug_table_id"));
								// 文件扩展名

								String h = childrenFile[0].getName().substring(
										childrenFile[0].getName().lastIndexOf(
												"."));
								// The stored title (time string plus extension) is also the name
								// of the copied file. This lets the title stored with the
								// attachment be matched to the file on disk later, as
								// deleteOtherBugFile does.
								bugfile.setTitle(StringUtil.getTime().toString()
										.concat(h));
								bugfile.setDateAdded(StringUtil.getNow1());
								bugfile.setDescription("");
								bugfile.setDiskfile("");
								// The display name comes from the entry's label through
								// Ixvavex.getUTFString. It is separate from the on-disk title.
								bugfile.setFilename(Ixvavex.getUTFString(json.getString("label")));
								bugfile.setFilesize(childrenFile[0].length());
								bugfile.setFileType("");
								bugfile.setFolder(timePath);
								list.add(bugfile);
								// 复制文件
								FileMake.fileCopy(
										childrenFile[0],
										fileToPath.concat("/").concat(
												bugfile.getTitle()));
							}
						}
					}
					// 添加相关文件
					bugreport.saveBugFile(list, projectId);
				}
			} else {
				returnInfo = new JSONObject();
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "no_right");
			}
		} catch (NotConfiguredException e) {
			log.error(e.getMessage());
			returnInfo = getErrorInfo(e);
		} catch (WorkflowAlreadyOpenException e) {
			log.error(e.getMessage());
			returnInfo = getErrorInfo(e);
		} catch (SimpleWorkflowException e) {
			log.error(e.getMessage());
			returnInfo = getErrorInfo(e);
		} catch (NoSuchIDException e) {
			log.error(e.getMessage());
			returnInfo = getErrorInfo(e);
		} catch (WorkflowNotOpenedException e) {
			log.error(e.getMessage());
			returnInfo = getErrorInfo(e);
		} catch (SQLException e) {
			log.error(e.getMessage());
			returnInfo = getErrorInfo(e);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo = getErrorInfo(e);
		}
		return returnInfo;
	}

	/**
	 * 缺陷报表工作流程转换
	 * 
	 * @param param
	 *            JSONObject
	 * @param roleList
	 *            List<Integer>
	 * @return JSONObject
	 */
	public JSONObject bugReport(JSONObject param, List<Integer> roleList) {
		JSONObject returnInfo = new JSONObject();
		// param 格式为jsonArr(JSONObject(fieldId,fieldValue))
		JSONArray jsonArrCustomField = JSONArray.fromObject(param.get("customfield"));
		JSONArray jsonArr = new JSONArray();
		try {
			// 工作流id
			Integer workflowTempId = param.getInt("workflow");
			Integer projectId = param.getInt("projectId");

			BugTable bug = getBugInfo(param);

			// 运行用例编号，主要是运行用例表的主键ID
			bug.setCaseId(param.getString("fk_case_id"));

			Object customfield = param.get("customfield");
			// 通过userid查询角色id
			List<Integer> bugHandlerRoleList = tcPlanDao.getRoleIdListByUserId(
					projectId, param.getInt("bug_table_handler_id"));
			boolean bool = false;
			// 验证权限，不是一个人不让操作
			if (checkBugReportEnable(workflowTempId, roleList)) {
				if (checkBugHandleEnable(workflowTempId, bugHandlerRoleList)) { // 判断处理人是否有处理权限

					// Custom attributes for the module named by attributeModuleId are fetched with
					// type 3. attributeModuleId must parse as an int, otherwise the exception is
					// reported as an error reply.
					Map<Integer, AttriButeProject> attributeMap = tcPlanDao
							.getAttributeProject(param.getInt("projectId"),
									Integer.parseInt(param
											.getString("attributeModuleId")), 3);
					if (!attributeMap.isEmpty() && attributeMap != null) {
						getAttributeValueFromRequest(param, attributeMap);
						// 封装相关自定义属性
						for (int j = 0; j < jsonArrCustomField.size(); j++) {
							JSONObject json = new JSONObject();
							json.put("id", jsonArrCustomField.getJSONObject(j)
									.getString("fieldId"));
							json.put("value", jsonArrCustomField
									.getJSONObject(j).getString("fieldValue"));
							jsonArr.add(json);
						}

						// A true result means a required custom attribute is empty. The method
						// then returns before saveBug is called, so nothing is stored.
						bool = tcPlanDao.attributeIsRequired(jsonArr);
						if (bool) {
							returnInfo.put("flag", false);
							returnInfo.put("errorInfo", "自定义属性字段中含有必输项，不允许为空！");
							return returnInfo;
						}
					}

					Object bugfiletableId = param.get("bugfiletableId");

					String desc = param.getString("bug_text_table_description")
							.replaceAll("——", "-");
					String desc1 = param
							.getString("bug_text_table_additional_information");
					// 用户名
					String userName = param.getString("userName");
					String attributeModuleId = param
							.getString("attributeModuleId");
					// This overload passes attributeModuleId where the int-role overload passes
					// the language, so saveBug gets the module to save custom values against.
					returnInfo = bugreport.saveBug(bug, workflowTempId, desc,
							desc1, customfield, bugfiletableId, userName,
							attributeModuleId);

					log.debug(param.getInt("projectId") + "_"
							+ param.getInt("bug_table_handler_id"));

					NewTipsServiceImpl.setBugNews(param.getInt("projectId"),
							param.getInt("bug_table_handler_id"));

					// 添加附件
					JSONArray caseFile = param.getJSONArray("runCaseFile");
					if (caseFile != null && caseFile.size() > 0) {
						// 获取文件路径
						param.getString("fromPath");
						String newPath = param.getString("newPath");

						String timePath = param.getString("timePath");
						// timePath is checked for ".." segments before it is joined onto toPath.
						if (hasParentSegment(timePath))
							throw new IOException("invalid file path");
						if ("".equals(timePath)) {
							timePath = StringUtil.getTime().toString();
						}

						String fileToPath = param.getString("toPath").concat(
								timePath);

						List<BugFileTable> list = new ArrayList<BugFileTable>(caseFile.size());
						for (int i = 0; i < caseFile.size(); i++) {
							JSONObject json = caseFile.getJSONObject(i);
							String timeFile = json.getString("filePath");
							json.getString("name");

							if ("".equals(timeFile)) {
								continue;
							}

							// Unlike the other report methods, the source here is
							// newPath+filePath, and its own first child is copied.
							File parentFile = new File(newPath
									.concat(timeFile));
							if (parentFile.exists()) {

								File[] childrenFile = parentFile.listFiles();
								if (childrenFile.length > 0) {
									File newParentFile = new File(fileToPath);
									if (!newParentFile.exists()) {
										newParentFile.mkdir();
									}
									BugFileTable bugfile = new BugFileTable();
									bugfile.setBugId(returnInfo
											.getInt("bug_table_id"));
									// 文件扩展名

									String h = childrenFile[0]
											.getName()
											.substring(
													childrenFile[0].getName()
															.lastIndexOf("."));
									bugfile.setTitle(StringUtil.getTime().toString()
											.concat(h));
									bugfile.setDateAdded(StringUtil.getNow1());
									bugfile.setDescription("");
									bugfile.setDiskfile("");
									bugfile.setFilename(Ixvavex.getUTFString(json
											.getString("label")));
									bugfile.setFilesize(childrenFile[0]
											.length());
									bugfile.setFileType("");
									bugfile.setFolder(timePath);
									list.add(bugfile);
									// 复制文件
									FileMake.fileCopy(childrenFile[0], fileToPath
											.concat("/").concat(
													bugfile.getTitle()));
								}
							}
						}
						// 添加相关文件
						bugreport.saveBugFile(list, projectId);
					}
				} else {
					returnInfo = new JSONObject();
					returnInfo.put("flag", false);
					returnInfo.put("errorInfo", "处理人没有权限!");
				}
			} else {
				returnInfo = new JSONObject();
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "处理人没有权限!");
			}
		} catch (NotConfiguredException e) {
			log.error(e.getMessage());
			returnInfo = getErrorInfo(e);
		} catch (WorkflowAlreadyOpenException e) {
			log.error(e.getMessage());
			returnInfo = getErrorInfo(e);
		} catch (SimpleWorkflowException e) {
			log.error(e.getMessage());
			returnInfo = getErrorInfo(e);
		} catch (NoSuchIDException e) {
			log.error(e.getMessage());
			returnInfo = getErrorInfo(e);
		} catch (WorkflowNotOpenedException e) {
			log.error(e.getMessage());
			returnInfo = getErrorInfo(e);
		} catch (SQLException e) {
			log.error(e.getMessage());
			returnInfo = getErrorInfo(e);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo = getErrorInfo(e);
		}
		return returnInfo;
	}

	/**
	 * 获取缺陷错误信息
	 * 
	 * @param e
	 *            Exception
	 * @return JSONObject
	 */
	private JSONObject getErrorInfo(Exception e) {
		// Standard failure reply: flag false plus the exception message. The stack trace is
		// printed and the message logged again.
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", false);
		returnInfo.put("errorInfo", e.getMessage());
		e.printStackTrace();
		log.error(e.getMessage());
		return returnInfo;
	}

	/**
	 * 查询缺陷列表
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 * @throws Exception
	 */
	public JSONObject getBugList(JSONObject param) throws Exception {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		JSONArray jsonArr = new JSONArray();
		// getQueryBean runs outside the try, so a request without "projectId" or "flag" throws to
		// the caller instead of returning flag false.
		QueryParameterBean querybean = getQueryBean(param);
		try {
			Integer projectId = param.getInt("projectId");
			List<BugTable> list = bugView.getBugList(querybean, projectId,
					param);
			HashMap<Integer, JSONArray> fieldVArr = null;
			// Custom field values are fetched only for a non-empty page, to avoid a query with an
			// empty id list. fieldVArr stays null otherwise.
			if (list.size() > 0)
				fieldVArr = bugView.getBugFieldValue(projectId, list);
			// The total uses an empty condition and category -1, so it counts every match
			// regardless of the current page.
			Integer total = bugView.getBugListCount(querybean, "", projectId,
					-1);
			// Descriptions are loaded into the BugTable objects in place before they are turned
			// into JSON.
			bugView.getBugDescriptionList(list, projectId);
			JSONObject json = null;
			for (BugTable bt : list) {
				json = getJSONObjectByButTable(bt);
				if (fieldVArr != null)
					json.put("fieldValueArr", fieldVArr.get(json.getInt("id")));
				jsonArr.add(json);
			}
			returnJson.put("returnInfo", jsonArr);
			returnJson.put("total", total);
			return returnJson;
		} catch (Exception e) {
			log.error(e.getMessage());
			log.info("bug query fail:" + e.getMessage());

			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query Bug fail");
		}

		return returnJson;
	}

	/**
	 * 根据字段字典查询相应的缺陷列表
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 * @throws Exception
	 */
	public JSONObject getBugListByField(JSONObject param) throws Exception {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		JSONArray jsonArr = new JSONArray();
		QueryParameterBean querybean = getQueryBean(param);
		try {
			Integer projectId = param.getInt("projectId");
			int fieldType = param.getInt("fieldType");
			// The request key is spelled "catetoryId". When it is missing, -1 is used, which means
			// no category filter.
			int categoryId = (param.get("catetoryId") == null ? -1 : param
					.getInt("catetoryId"));
			List<BugTable> list = null;
			String cycleId = param.getString("cycleId");
			StringBuilder condition = new StringBuilder(param
					.getString("condition"));
			// cycleId is parsed to an int before it is appended, so only a number enters the SQL
			// text. A non-numeric value throws and the method replies flag false.
			if (cycleId != null && !"".equals(cycleId)) {
				condition.append(" and fk_cycle_id =").append(
						Integer.parseInt(cycleId.trim()));
			}
			// fieldType 1 lists bugs with the built condition. Any other type uses the plain list
			// query, while the count below still uses the condition.
			if (fieldType == 1) {
				list = bugView.getBugListByField(querybean, condition
						.toString(), projectId, categoryId);
			} else {
				list = bugView.getBugList(querybean, projectId, param);
			}
			HashMap<Integer, JSONArray> fieldVArr = null;
			if (list.size() > 0)
				fieldVArr = bugView.getBugFieldValue(
						param.getInt("projectId"), list);
			Integer total = bugView.getBugListCount(querybean, condition
					.toString(), projectId, categoryId);
			bugView.getBugDescriptionList(list, projectId);
			JSONObject json = null;
			for (BugTable bt : list) {
				json = getJSONObjectByButTable(bt);
				// The by-field list also carries "rqIds" in addition to the common fields.
				json.put("rqIds", bt.getReqIds());
				json.put("rqId", bt.getReqId());
				if (fieldVArr != null)
					json.put("fieldValueArr", fieldVArr.get(json.getInt("id")));
				jsonArr.add(json);
			}
			returnJson.put("returnInfo", jsonArr);
			returnJson.put("total", total);
			return returnJson;
		} catch (Exception e) {
			log.error(e.getMessage());
			log.info("bug query fail:" + e.getMessage());

			returnJson.put("flag", false);
			returnJson.put("errorInfo", "查询缺陷失败");
		}

		return returnJson;
	}

	/**
	 * 获取查询的基础信息
	 * 
	 * @param param
	 *            JSONObject
	 * @return QueryParameterBean
	 */
	private QueryParameterBean getQueryBean(JSONObject param) {
		// 封装查询的相关参数
		QueryParameterBean querybean = new QueryParameterBean();
		// Dates become whole-day bounds: a start date gets " 00:00:00" and an end date "
		// 23:59:59", so a range of one day covers all of that day.
		String startTime = param.getString("startTime");
		String endTime = param.getString("endTime");
		String user_ids = param.getString("user_ids");
		if (startTime != null && !"".equals(startTime))
			querybean.beginTime = startTime.concat(" 00:00:00");
		if (endTime != null && !"".equals(endTime))
			querybean.endTime = endTime.concat(" 23:59:59");
		// user_ids is a ";"-separated list. "3;7" becomes person_Id ["3","7"]. The raw string is
		// also kept in user_ids.
		if (user_ids != null && !"".equals(user_ids))
			querybean.person_Id = user_ids.split(";");

		querybean.user_ids = user_ids;
		querybean.statusId = param.getString("statusId");
		querybean.orderType = param.getString("orderType");
		querybean.orderStatus = param.getString("orderData");
		// Paging defaults to page 0 with 15 rows when the client sends no values.
		querybean.pageIndex = (param.get("pageIndex") == null ? 0 : param
				.getInt("pageIndex"));
		querybean.pageCount = (param.get("pageCount") == null ? 15 : param
				.getInt("pageCount"));
		querybean.current_project_id = param.getInt("projectId");
		// "flag" is required. getBugListForOut treats -1 as filter mode.
		querybean.flag = param.getInt("flag");
		querybean.my_id = param.getString("userId");
		return querybean;
	}

	/**
	 * 获取流程的信息 1.activity ID 2.决策者 3.附件 4.修改历史
	 * 
	 * @param param
	 *            JSONObject
	 * @param roleList
	 *            List<Integer>
	 * @return JSONObject
	 */
	public JSONObject getWorkflowInfo(JSONObject param, List<Integer> roleList) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		Integer userId = param.getInt("userId");
		Integer currentActivityId = param.getInt("curr_activity_id");
		Integer workflowBugId = param.getInt("workflow");
		Integer workFlowId = param.getInt("workFlowId");
		// isWorkFlow returns the workflow id recorded for this bug. When it differs from the
		// requested workFlowId, the bug's own value is used for status names and roles.
		Integer isWorkflow = bugreport.isWorkFlow(workflowBugId, param.getInt("projectId"));
		if (isWorkflow != workFlowId) {
			workFlowId = isWorkflow;
		}

		Integer projectId = param.getInt("projectId");
		try {

			// 当前状态名字等相关信息
			getBaseInfo(workFlowId);

			// Each element is {activityId, isSteped}; only activities the user's roles may reach
			// are returned.
			List<Integer[]> arr_actIds1 = getNextActivity(userId,
					currentActivityId, workflowBugId, roleList, projectId);

			// 按状态ID升序排列
			List<Integer[]> arr_actIds = new ArrayList<Integer[]>(arr_actIds1.size());
			int index = 0;
			boolean flag = true;
			for (int i = 0; i < arr_actIds1.size(); i++) {
				flag = true;
				Integer[] nActId = arr_actIds1.get(i);
				for (int j = 0; j < arr_actIds.size(); j++) {
					Integer[] nActId1 = arr_actIds.get(j);
					if (nActId[0] < nActId1[0]) {
						index = j;
						flag = false;
						break;
					}
				}
				if (flag) {
					arr_actIds.add(nActId);
				} else {
					arr_actIds.add(index, nActId);
				}
			}

			// 状态ID的处理
			JSONArray activietyArr = new JSONArray();
			for (Integer[] nActId : arr_actIds) {
				JSONObject json = new JSONObject();
				json.put("id", nActId[0]);
				json.put("label", map_actIdToName.get(nActId[0]));
				json.put("isSteped", nActId[1]);
				activietyArr.add(json);
			}

			returnJson.put("activityList", activietyArr);

			// 决策者信息
			JSONArray roleArr = new JSONArray();
			for (Integer[] nActId : arr_actIds) {
				JSONObject json = new JSONObject();

				// Roles allowed at each next activity. When none are configured, the caller's own
				// roles are listed instead, labelled through map_RoleToName.
				JSONArray tmpRoleArr = getNextActivityRoles(workFlowId.intValue(),
						nActId[0], projectId);
				if (tmpRoleArr == null || tmpRoleArr.size() <= 0) {
					for (Integer access : roleList) {
						JSONObject tmpJson = new JSONObject();
						tmpJson.put("id", access);
						tmpJson.put("label", map_RoleToName.get(access));
						tmpRoleArr.add(tmpJson);
					}
					json.put("roleList", tmpRoleArr);

				} else {
					json.put("roleList", tmpRoleArr);
				}
				json.put("id", nActId[0]);
				roleArr.add(json);
			}

			returnJson.put("statusList", roleArr);

			// 历史修改记录
			List<BugHistoryRemark> historyList = bugreport
					.getBugModifyHistory(workflowBugId, projectId);
			JSONArray historyArr = null;
			if (historyList != null) {
				historyArr = new JSONArray();
				for (BugHistoryRemark bft : historyList) {
					JSONObject json = new JSONObject();
					json.put("username", bft.getUsername());
					// The last two characters of the stored modification time are dropped, so a
					// value ending in ".0" loses that suffix.
					json.put("createTime", bft.getDateModified().substring(0,
							bft.getDateModified().length() - 2));
					json.put("status", bft.getNewStatus());
					json.put("remark", bft.getRemark());
					historyArr.add(json);
				}
			}
			returnJson.put("historyList", historyArr);

			// "quickUser" comes from getHandUser for this bug and project.
			returnJson.put("quickUser", bugreport.getHandUser(workflowBugId,
					projectId));

			JSONArray fileArr = null;
			List<BugFileTable> list = bugreport.getBugFileList(workflowBugId,
					projectId);
			if (list != null) {
				fileArr = new JSONArray();
				for (BugFileTable bft : list) {
					JSONObject json = new JSONObject();
					json.put("id", bft.getId());
					json.put("label", bft.getFilename());
					// The file's folder is sent as "name" and its on-disk title as "filePath". The
					// client needs both to rebuild the download path.
					json.put("name", bft.getFolder());
					json.put("filePath", bft.getTitle());
					json.put("userId", bft.getDescription());
					// Size in whole kilobytes by integer division, so 2047 bytes shows as 1 and
					// anything under 1024 bytes shows as 0.
					json.put("size", (bft.getFilesize() / 1024));
					fileArr.add(json);
				}
			}
			returnJson.put("fileList", fileArr);

			returnJson.put("reqId", bugView.queryReqId(workflowBugId, param
					.getInt("projectId")));
		} catch (WorkflowNotOpenedException e) {
			// Every failure sets flag false but keeps the keys already added.
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
		} catch (NotConfiguredException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 只针对有权限操作的人员显示出来
	 * 
	 * @param userId
	 *            Integer
	 * @param currentActivityId
	 *            Integer
	 * @param workflowId
	 *            Integer
	 * @param roleList
	 *            List<Integer>
	 * @param projectId
	 *            Integer
	 * @return List<Integer[]>
	 * @throws NotConfiguredException
	 * @throws WorkflowNotOpenedException
	 * @throws SQLException
	 */
	private List<Integer[]> getNextActivity(Integer userId,
			Integer currentActivityId, Integer workflowId,
			List<Integer> roleList, Integer projectId)
			throws NotConfiguredException, WorkflowNotOpenedException,
			SQLException {

		// The bean holds only the user id, which is read straight back for the engine call.
		WorkflowBean wfBean = new WorkflowBean();
		wfBean.setUserId(userId);
		// 获取工作流的引擎单例实例
		Engine engine = Engine.getInstance();
		// Every caller in this class passes the bug's id here, so the engine looks up the workflow
		// instance of that bug.
		SimpleWorkflow sw = engine.getWorkflow(workflowId, projectId);
		// 获取该用户有权限执行的后续状态
		List<Integer[]> arr_actIds = sw.getAccessableActivityIds(wfBean
				.getUserId(), roleList, currentActivityId, projectId);
		// Activities come back in engine order; getWorkflowInfo sorts them, the operate methods do
		// not.
		return arr_actIds;
	}

	/**
	 * 工作转换后，重新获取进站状态信息
	 * 
	 * @param param
	 *            JSONObject
	 * @param roleList
	 *            List<Integer>
	 * @param wfBean
	 *            WorkflowBean
	 * @return JSONObject
	 */
	public JSONObject operateWorkFlow(JSONObject param,
			List<Integer> roleList, WorkflowBean wfBean) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		int workFlowId = param.getInt("workFlowId");
		// 状态ID
		int tar_activity_id = param.getInt("tar_activity_id");
		// 缺陷ID
		int bugId = param.getInt("bugId");
		// 用户ID
		int userId = param.getInt("userId");
		// 项目ID
		int projectId = param.getInt("projectId");
		try {
			// 注册状态名具体数据
			getBaseInfo(param.getInt("workFlowId"));

			// The transition's own reply replaces returnJson, so its flag and fields take the
			// place of the initial flag true.
			returnJson = BugWorkflowDeal.operateWorkFlow(param, roleList,
					map_actIdToName, wfBean);

			// 获取进一步操作信息
			List<Integer[]> arr_actIds = getNextActivity(userId,
					tar_activity_id, bugId, roleList, projectId);
			// 状态ID的处理
			JSONArray activietyArr = new JSONArray();
			for (Integer[] nActId : arr_actIds) {
				JSONObject json = new JSONObject();
				json.put("id", nActId[0]);
				json.put("label", map_actIdToName.get(nActId[0]));
				activietyArr.add(json);
			}

			returnJson.put("activityList", activietyArr);

			JSONArray roleArr = new JSONArray();
			for (Integer[] nActId : arr_actIds) {
				JSONObject json = new JSONObject();

				// Same fallback as getWorkflowInfo: with no configured roles, the caller's roles
				// stand in.
				JSONArray tmpArr = getNextActivityRoles(workFlowId, nActId[0],
						projectId);
				if (tmpArr == null || tmpArr.size() <= 0) {
					for (Integer access : roleList) {
						JSONObject tmpJson = new JSONObject();
						tmpJson.put("id", access);
						tmpJson.put("label", map_RoleToName.get(access));
						tmpArr.add(tmpJson);
					}
					json.put("roleList", tmpArr);

				} else {
					json.put("roleList", tmpArr);
				}
				json.put("id", nActId[0]);

				roleArr.add(json);
			}
			// 决策者
			returnJson.put("statusList", roleArr);
		} catch (NotConfiguredException e) {
			// A failure after the transition keeps BugWorkflowDeal's keys but sets flag false, so
			// the client may see a completed transition reported as failed.
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
		} catch (WorkflowNotOpenedException e) {

			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}

		return returnJson;
	}

	/**
	 * 更新缺陷的相关字段
	 * 
	 * @param param
	 *            JSONObject
	 * @param wfBean
	 *            WorkflowBean
	 * @return JSONObject
	 */
	public JSONObject updateBug(JSONObject param, WorkflowBean wfBean) {
		// No getBaseInfo call here: status labels come from whatever the shared map holds from the
		// last workflow call on this instance.
		return BugWorkflowDeal.updateBug(param, map_actIdToName, wfBean);
	}

	/**
	 * 解析缺陷ID列表，列表为空时返回失败标志
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject addBugToReadmine(JSONObject param) {
		// 项目ID
		Integer.valueOf(param.getInt("projectId"));
		String bugIdStr = param.getString("bugId");
		String[] bugIdArr = bugIdStr.split(",");
		List<Integer> list = new ArrayList<Integer>(bugIdArr.length);
		// 跳过空字符串
		for (int i = 0; i < bugIdArr.length; i++) {
			// Empty entries from doubled or trailing commas are skipped. "3,,5" gives [3, 5]. A
			// non-numeric entry throws NumberFormatException to the caller.
			if (bugIdArr[i] == null || "".equals(bugIdArr[i]))
				continue;
			list.add(Integer.parseInt(bugIdArr[i]));
		}

		JSONObject json = null;
		// Returns null when at least one id was parsed and {flag:false} when none was, so callers
		// must test for null.
		if (list.size() <= 0) {
			json = new JSONObject();
			json.put("flag", false);
		}
		return json;

	}

	/**
	 * 工作转换后，重新获取进站状态信息
	 * 
	 * @param param
	 *            JSONObject
	 * @param roleList
	 *            List<Integer>
	 * @param wfBean
	 *            WorkflowBean
	 * @return JSONObject
	 */
	public JSONObject operateWorkFlowQuick(JSONObject param,
			List<Integer> roleList, WorkflowBean wfBean) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		// Logs the requested state. The read is outside the try, so a request without "state"
		// throws to the caller.
		log.info("################################"
				+ param.getString("state"));
		int workFlowId = param.getInt("workFlowId");
		// 状态ID
		int tar_activity_id = param.getInt("tar_activity_id");
		// 缺陷ID
		int bugId = param.getInt("bugId");
		// 用户ID
		int userId = param.getInt("userId");
		// 项目ID
		int projectId = param.getInt("projectId");
		// The bug's recorded workflow id replaces the requested one for the role lookups below.
		// getBaseInfo still loads names from the requested id.
		Integer isWorkflow = bugreport.isWorkFlow(bugId, projectId);
		if (isWorkflow != workFlowId) {
			workFlowId = isWorkflow;
		}
		try {
			// 注册状态名具体数据
			getBaseInfo(param.getInt("workFlowId"));

			returnJson = BugWorkflowDeal.operateWorkFlowQuick(param, roleList,
					map_actIdToName, wfBean);
			// 只有stepinto操作成功后才重新获取状态
			if (returnJson.getBoolean("flag")
					&& "stepinto".equals(param.getString("state").trim())) {

				// 获取进一步操作信息
				List<Integer[]> arr_actIds = getNextActivity(userId,
						tar_activity_id, bugId, roleList, projectId);
				// 状态ID的处理
				JSONArray activietyArr = new JSONArray();
				for (Integer[] nActId : arr_actIds) {
					JSONObject json = new JSONObject();
					json.put("id", nActId[0]);
					json.put("label", map_actIdToName.get(nActId[0]));
					activietyArr.add(json);
				}

				returnJson.put("activityList", activietyArr);

				JSONArray roleArr = new JSONArray();
				for (Integer[] nActId : arr_actIds) {
					JSONObject json = new JSONObject();
					json
							.put("roleList", getNextActivityRoles(workFlowId,
									nActId[0], projectId));
					json.put("id", nActId[0]);
					roleArr.add(json);
				}
				returnJson.put("statusList", roleArr);

				returnJson.put("quickUser", bugreport.getHandUser(bugId,
						projectId));
			}

		} catch (NotConfiguredException e) {

			log.error(e.getMessage());
			returnJson.put("flag", false);
		} catch (WorkflowNotOpenedException e) {

			log.error(e.getMessage());
			returnJson.put("flag", false);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		log.info("################################" + returnJson.toString());
		return returnJson;
	}

	/**
	 * 保存自定义的过滤器
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject saveFilter(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		FiltersTable filter = new FiltersTable();
		// id is sent as given; the DAO decides whether it creates a new filter or overwrites an
		// existing one.
		filter.setId(param.getInt("id"));
		filter.setUserId(param.getInt("userId"));
		filter.setProjectId(param.getInt("projectId"));
		// isPublic is narrowed to a byte to match the filter table.
		filter.setIsPublic((byte) param.getInt("isPublic"));
		filter.setName(param.getString("filterName"));
		filter.setFilterString(param.getString("filterCondition"));
		filter.setFilterStringName(param.getString("filterStringName"));
		try {
			int filterId = filterDAO.saveFilter(filter);
			// -1 from the DAO is its signal for a duplicate filter name. Any other value is the
			// saved filter's key, returned as "pkId".
			if (filterId == -1) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "filter_already_exist");
			} else {
				returnJson.put("pkId", filterId);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "save_filter_fail");
		}
		return returnJson;
	}

	/**
	 * 删除保存后的自定义过滤器
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject deleteFilter(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		Integer projectId = param.getInt("projectId");
		try {
			// Only SQLException is caught; other runtime exceptions reach the caller.
			filterDAO.deleteFilters(param.getInt("id"), projectId);
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "delete filter fail");
		}

		return returnJson;
	}

	/**
	 * 获取缺陷报表数据
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject getReportData(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// 查询类型
			String type = param.getString("type");
			String projectId = param.getString("projectId");

			String startTime = "";
			String endTime = "";
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// 本月
			if (type.equals("1")) {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.MONTH, 0);
				c.set(Calendar.DAY_OF_MONTH, 1);// 设置为1号,当前日期既为本月第一天
				String first = format.format(c.getTime());
				Calendar ca = Calendar.getInstance();
				ca.set(Calendar.DAY_OF_MONTH, ca
						.getActualMaximum(Calendar.DAY_OF_MONTH));
				String last = format.format(ca.getTime());
				startTime = first.concat(" 00:00:00");
				endTime = last.concat(" 23:59:59");
			} else {
				startTime = param.getString("startTime");
				endTime = param.getString("endTime");
			}
			// 根据前端传入的开始时间和结束时间，判断天数
			if (StringUtil.findDates(StringUtil.parse(startTime),
					StringUtil.parse(endTime)).size() > 31) {

				returnJson.put("flag", false);
				returnJson.put("errorInfo", "查询时间范围不允许超过31天!");
				return returnJson;
			}
			// The chart query gets the raw type and the project id as a string.
			List<String[]> list = rptDataDAO.getBugChart(startTime, endTime,
					type, projectId);
			returnJson.put("returnInfo", list);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "查询失败!");
		}
		return returnJson;
	}

	/**
	 * 获取项目中缺陷开始时间和结束时间
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject getProjectProcessReportData(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			int projectId = param.getInt("projectId");
			// The project's earliest submit date starts the range. With no bugs (empty string)
			// today is used, so the range is a single day.
			String startTime = rptDataDAO.getMinBugDateSubmit(projectId);
			if ("".equals(startTime)) {
				startTime = StringUtil.getNowShort();
			}
			startTime = startTime.concat(" 00:00:00");
			String endTime = StringUtil.getNowShort().concat(" 23:59:59");
			// The request is changed in place and handed to getReportData. With type "1" these
			// dates are ignored there, and for longer-running projects the 31-date limit in
			// getReportData can reject the range.
			param.put("startTime", startTime);
			param.put("endTime", endTime);
			returnJson = getReportData(param);
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "get report fail");
		}
		return returnJson;
	}

	/**
	 * 获取本月日期的第一天和最后一天
	 * 
	 * @return String[]
	 */
	public String[] getCurrentMonthFirstAndLastDate() {

		String[] dateArr = new String[2];
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		Calendar calendar = Calendar.getInstance();
		// Jump to day 1 of the current month.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		dateArr[0] = format.format(calendar.getTime());
		// roll moves the day only inside the month, so rolling back from day 1 wraps to the last
		// day without changing the month. In a 30-day month it lands on day 30.
		calendar.roll(Calendar.DAY_OF_MONTH, -1);
		dateArr[1] = format.format(calendar.getTime());
		return dateArr;
	}

	/**
	 * Splits on both "/" and "\" and reports true when any segment is exactly "..". "a/../b" and
	 * "..\\x" are true; "a..b" and "..." are false. A null argument throws.
	 */
	private boolean hasParentSegment(String s) {
		for (String part : s.split("[/\\\\]")) {
			if ("..".equals(part)) return true;
		}
		return false;
	}

	/**
	 * 删除缺陷中已经关联的上传的文件
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject deleteBugFile(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			// 获取总的主键ID
			int id = param.getInt("id");
			String fileName = param.getString("fileName");
			String timePath = param.getString("timePath");
			// All three path pieces are checked before the database row or the file is touched, so
			// a rejected path deletes nothing.
			if (hasParentSegment(param.getString("path")) || hasParentSegment(timePath) || hasParentSegment(fileName)) {
				throw new IOException("invalid file path");
			}
			// The attachment row is deleted first. If building or deleting the file then fails,
			// the row is already gone.
			bugreport.deleteBugFile(id, projectId);
			String path = param.getString("path");
			// The file is looked up as path + "/file/" + projectId + "/bug/" + timePath + "/" +
			// fileName, the same layout the report methods copy into.
			String filePath = path.concat(
					"/file/".concat(param.getString("projectId"))
							.concat("/bug/")).concat(timePath).concat("/")
					.concat(fileName);
			File f = new File(filePath);
			// A missing file is ignored, and the result of delete is not checked.
			if (f.exists()) {
				f.delete();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "delete filter fail");
		}
		return returnJson;
	}

	/**
	 * 删除缺陷目录中未关联到缺陷的上传文件
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject deleteOtherBugFile(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			int bugId = param.getInt("bugId");

			String timePath = param.getString("timePath");
			String path = param.getString("path");
			// Both pieces that form the directory are checked for ".." before anything is deleted.
			if (hasParentSegment(path) || hasParentSegment(timePath)) {
				throw new IOException("invalid file path");
			}
			String filePath = path.concat("/file/").concat(projectId.toString())
					.concat("/bug/").concat(timePath);
			List<BugFileTable> list = null;
			// Only a positive bugId loads the bug's saved attachments, which are the files to
			// keep.
			if (bugId > 0) {
				list = bugreport.getBugFileList(bugId, projectId);
			}
			// The DAO call keyed by timePath runs before the directory scan below.
			bugreport.deleteBugFileList(timePath, projectId);
			File file = new File(filePath);
			if (file.exists()) {
				File[] fileArr = file.listFiles();
				boolean flag = false;
				// Every file whose name matches no saved attachment title is deleted. With bugId 0
				// or less there is nothing to keep, so every file in the folder goes.
				for (int i = 0; i < fileArr.length; i++) {
					flag = false;
					File tmpfile = fileArr[i];
					if (list != null) {
						for (BugFileTable bft : list) {
							if (tmpfile.getName().equals(bft.getTitle())) {
								flag = true;
								break;
							}
						}
					}
					if (!flag)
						tmpfile.delete();
				}
				// bugId 0 also removes the folder. File.delete removes only an empty directory,
				// which the loop has just produced unless some deletion failed. A negative bugId
				// empties the folder but keeps it.
				if (bugId == 0) {
					file.delete();
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "delete filter fail");
		}
		return returnJson;
	}

	/**
	 * 根据过滤器ID查询缺陷列表
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject getBugListByFilter(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			QueryParameterBean querybean = getQueryBean(param);
			int id = param.getInt("id");
			int projectId = param.getInt("projectId");
			// A filter id the project does not have yields null, and the reply then carries
			// errorFlag "1".
			StringBuffer condition = getFilterConditionByFiterIdId(id,
					querybean, projectId);
			if (condition != null) {
				JSONArray jsonArr = new JSONArray();
				// Type 1 and the bean's page settings are passed on. The request's extra condition
				// and cycle are added to the filter's SQL inside the helper.
				List<BugTable> list = getBugListByFilter(projectId, condition,
						1, querybean.pageIndex, querybean.pageCount, param
								.getString("condition"), param
								.getString("cycleId"));
				Integer total = getBugListCountByFilter(projectId, condition,
						param.getString("condition"), param
								.getString("cycleId"));
				HashMap<Integer, JSONArray> fieldVArr = null;
				if (list != null && list.size() > 0)
					fieldVArr = bugView.getBugFieldValue(
							param.getInt("projectId"), list);
				bugView.getBugDescriptionList(list, projectId);

				JSONObject json = null;
				for (BugTable bt : list) {
					json = getJSONObjectByButTable(bt);
					if (fieldVArr != null)
						json.put("fieldValueArr", fieldVArr.get(json
								.getInt("id")));
					jsonArr.add(json);
				}
				returnJson.put("returnInfo", jsonArr);
				returnJson.put("total", total);
			} else {
				returnJson.put("flag", false);
				returnJson.put("errorFlag", "1");
				returnJson.put("errorInfo", "fiter not exist!");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query bugList by filter fail");
		}
		return returnJson;
	}

	/**
	 * 通过ID查询过滤器的条件串
	 * 
	 * @param id
	 *            Integer
	 * @param querybean
	 *            QueryParameterBean
	 * @param projectId
	 *            Integer
	 * @return StringBuffer
	 * @throws SQLException
	 */
	private StringBuffer getFilterConditionByFiterIdId(Integer id,
			QueryParameterBean querybean, Integer projectId)
			throws SQLException {
		// querybean is not used here; the condition depends only on the stored filter.
		FiltersTable filter = filterDAO.queryFilter(id, projectId);
		StringBuffer condition = null;
		if (filter != null) {
			condition = getFilterSql(filter);
		}
		return condition;
	}

	/**
	 * 过滤器条件串的封装
	 * 
	 * @param filter
	 *            FiltersTable
	 * @return StringBuffer
	 */
	private StringBuffer getFilterSql(FiltersTable filter) {
		StringBuffer sb = new StringBuffer();

		if (filter.getFilterString() == null
				|| "".equals(filter.getFilterString())) {
			return sb;
		} else {
			// The stored string is ";"-separated "label:sql" parts, and only the text after the
			// first colon is kept, each part prefixed with " and ". "a:x=1;b:y=2" gives " and x=1
			// and y=2". A part without a colon is used whole. A trailing ";" adds nothing because
			// split drops trailing empty parts. An empty or null string gives an empty buffer, not
			// null.
			String[] conditionArr = filter.getFilterString().split(";");
			for (int i = 0; i < conditionArr.length; i++) {
				String condition = conditionArr[i];
				int index = condition.indexOf(":");
				sb.append(" and ");
				sb.append(condition.substring(index + 1));
			}
		}
		return sb;
	}

	/**
	 * 根据过滤器的查询条件获取缺陷列表
	 * 
	 * @param projectId
	 *            Integer
	 * @param condition
	 *            StringBuffer
	 * @param type
	 *            int
	 * @param pageIndex
	 *            int
	 * @param pageCount
	 *            int
	 * @param field_condition
	 *            String
	 * @param cycleId
	 *            String
	 * @return List<BugTable>
	 * @throws Exception
	 */
	private List<BugTable> getBugListByFilter(Integer projectId,
			StringBuffer condition, int type, int pageIndex, int pageCount,
			String field_condition, String cycleId) throws Exception {
		// The caller's buffer is appended to, so the appended text stays in it after this call.
		if (field_condition != null && field_condition.length() > 0) {
			condition.append(field_condition);
		}
		if (cycleId != null && !cycleId.equals("")) {
			// cycleId is parsed to an int before it is appended, so only a number enters the SQL.
			condition.append(" and fk_cycle_id =").append(
					Integer.parseInt(cycleId.trim()));
		}
		List<BugTable> list = bugView.getBugListByFilter(condition.toString(),
				type, Integer.valueOf(pageIndex), Integer.valueOf(pageCount),
				projectId);
		return list;
	}

	/**
	 * 根据过滤器的查询条件获取缺陷总数
	 * 
	 * @param projectId
	 *            Integer
	 * @param condition
	 *            StringBuffer
	 * @param field_condition
	 *            String
	 * @param cycleId
	 *            String
	 * @return Integer
	 * @throws Exception
	 */
	private Integer getBugListCountByFilter(Integer projectId,
			StringBuffer condition, String field_condition, String cycleId)
			throws Exception {
		if (field_condition != null && field_condition.length() > 0) {
			condition.append(field_condition);
		}
		if (cycleId != null && !cycleId.equals("")) {
			condition.append(" and fk_cycle_id =").append(
					Integer.parseInt(cycleId.trim()));
		}
		// 与自定义字段值表进行关联
		StringBuffer sbTotal = new StringBuffer()
				.append("select count(*) from bug_table b inner join custom_field_value_table c on b.id= c.bug_id and b.project_id = c.project_id where b.project_Id=")
				.append(projectId);
		Integer total = bugView.getBugListByFilterTotal(sbTotal,
				condition.toString());
		return total;
	}

	/**
	 * 封装BugTable对象到JSONObject
	 * 
	 * @param bt
	 *            BugTable
	 * @return JSONObject
	 * @throws Exception
	 */
	private JSONObject getJSONObjectByButTable(BugTable bt) throws Exception {
		// Several JSON keys are filled from BugTable getters with unrelated names; the comments
		// below give the meaning used by the client.
		JSONObject json = new JSONObject();
		json.put("id", bt.getId());
		json.put("alias", bt.getAlias());
		json.put("bugnewid", bt.getBugnewid());
		json.put("priority", bt.getPriority());
		json.put("severity", bt.getSeverity());
		json.put("categoryid", bt.getCategoryId());
		json.put("category", bt.getCategory());
		json.put("reproducibility", bt.getReproducibility());
		json.put("duplicateId", bt.getDuplicateId());
		json.put("handleId", bt.getHandlerId());
		json.put("dateSubmitted", StringUtil.getFormatDate(bt
				.getDateSubmitted()));
		json.put("lastUpdated", StringUtil.getFormatDate(bt.getLastUpdated()));
		json.put("status", bt.getStatus());
		// 迭代编号
		json.put("activityId", bt.getSponsorshipTotal());
		json.put("fk_case_id", bt.getCaseId());
		// An empty case name shows as "无". A null name is passed through unchanged.
		json.put("fk_case_name",
				"".equals(bt.getCaseName()) ? "无" : bt.getCaseName());
		json.put("fk_cycle_id", bt.getCycleId());
		json.put("fk_cycle_name", bt.getCycleName());

		if (bt.getCaseId() != null && !"".equals(bt.getCaseId())) {
			// The count is the number of comma parts minus one, which fits the comma-wrapped
			// format. ",12,34," splits into "", "12" and "34" (the trailing empty part is
			// dropped), giving 2. A bare "12" gives 0.
			json.put("fk_case_count", bt.getCaseId().split(",").length - 1);
		} else {
			json.put("fk_case_count", 0);
		}
		json.put("summary", bt.getSummary());
		// The deadline uses the short date format, while the submitted and updated dates use the
		// full one.
		json.put("deadLine", StringUtil.getFormatShortDate(bt.getDeadline()));
		json.put("description", bt.getDescription());
		json.put("reportId", bt.getReporterId());
		// 处理人ID
		json.put("handerId", bt.getHandlerId());
		json.put("runCaseId", bt.getOsBuild());
		json.put("bugcode", bt.getOs());

		// 缺陷来源类型
		json.put("sourceType", bt.getViewState());
		// 项目编码
		json.put("proCode", bt.getVersion());
		// 项目名称
		json.put("proName", bt.getFixedInVersion());
		// 发现人
		json.put("findPerson", bt.getPlatform());
		// 发现单位
		json.put("findUnit", bt.getBuild());
		// 事务编码
		json.put("transCode", bt.getCc_id());

		json.put("rqId", bt.getReqId());
		json.put("createName", bt.getCreateName());
		json.put("confirmName", bt.getConfirmName());
		return json;
	}

	/**
	 * 导出Excel
	 * 
	 * @param param
	 *            JSONObject
	 * @return byte[]
	 */
	public byte[] outBugExcel(JSONObject param) {
		byte[] bytes = null;
		// Status names must be loaded first, because the sheet writer labels status cells from
		// map_actIdToName.
		getBaseInfo(param.getInt("workFlowId"));
		String fileName = createBugExcel(param);
		// createBugExcel returns null only when there are no bugs to export.
		if (fileName == null)
			return null;

		String path = param.getString("path");
		// The file name matches createBugExcel's path + fileName + ".xls".
		File tmpfile = new File(path + fileName + ".xls");
		if (tmpfile.exists()) {
			InputStream file = null;

			try {
				file = new FileInputStream(tmpfile);
				// available() is used as the file size and the bytes are read in one call.
				bytes = new byte[file.available()];
				file.read(bytes, 0, bytes.length);
			} catch (FileNotFoundException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			} finally {
				if (file != null) {
					try {
						file.close();
					} catch (IOException e) {
						log.error(e.getMessage());
						log.error(e.getMessage());
					}
				}
				// The temporary workbook is deleted in finally, whether or not the read worked.
				tmpfile.delete();
			}

		}
		return bytes;
	}

	/**
	 * 构造缺陷的EXECL
	 * 
	 * @param param
	 *            JSONObject
	 * @return String
	 */
	public String createBugExcel(JSONObject param) {

		String fileName = null;
		WritableWorkbook book = null;
		try {
			// A UUID hex string names the temporary file, so concurrent exports do not share a
			// file.
			fileName = UUIDHexGenerator.generate();

			String path = param.getString("path");
			String filePath = path.concat(fileName).concat(".xls");
			// The workbook file is created before the bug query. Even the early return below still
			// passes through the finally that writes and closes it.
			book = Workbook.createWorkbook(new File(filePath));
			WritableSheet sheet = null;

			int projectId = param.getInt("projectId");

			List<BugTable> bugList = getBugListForOut(param);

			if (bugList == null || bugList.size() == 0)
				return null;

			// 获取缺陷的字符串Map 严重程度 BUG_TABLE_SEVERITY
			Map<Short, String> bug_severity_map = bugView.returnHashMap(
					"bug_table_severity", projectId);
			// 缺陷优先级 BUG_TABLE_PRIORITY
			Map<Short, String> bug_priority_map = bugView.returnHashMap(
					"bug_table_priority", projectId);
			// 出现频率 bug_table_reproducibility
			Map<Short, String> bug_reproducibility_map = bugView.returnHashMap(
					"bug_table_reproducibility", projectId);

			// 获取用户map
			Map<Integer, String> userMap = accountDAO.getUserMap(projectId);

			// 获取标题
			JSONArray fieldsInfoArr = param.getJSONArray("fieldIds");
			int length = fieldsInfoArr.size();
			JSONObject json = null;
			List<String> dynAttInfo = new ArrayList<String>();// 动态属性的label
			List<String> basePropertise = new ArrayList<String>();// 基础属性的label
			StringBuffer column = new StringBuffer();
			for (int i = 0; i < length; i++) {
				json = fieldsInfoArr.getJSONObject(i);
				int id = Integer.parseInt(json.getString("id"));
				String name = json.getString("name");
				int seq = json.getInt("label");

				if (id > 0) {
					dynAttInfo.add(name.trim());
					column.append(",value").append(seq);
				} else {
					basePropertise.add(name.trim());
				}
			}

			// 获取自定义字段
			Map<Integer, String[]> fieldInfoMap = bugView.getBugAttributeValue(
					projectId, bugList, column.toString(), dynAttInfo.size());

			// 获取日志
			bugView.getBugListHistory(bugList, projectId);

			// 定义标题和行
			WritableSheet sheet1 = book.createSheet("0", 0);
			int colindex_1 = 0;
			int line = 0;// 当前行号
			// Header row: built-in headers first, then custom ones. The data cells below use the
			// same column order.
			for (String str : basePropertise) {
				createCellJXL(str, colindex_1++, line, sheet1);
			}
			for (String att : dynAttInfo) {
				createCellJXL(att, colindex_1++, line, sheet1);
			}
			int tmpRow = 0;
			line++;
			int bugSize = bugList.size();
			// Each bug starts at row "line". The row writer returns the next free row, which is
			// larger when history spills onto extra rows.
			for (int i = 0; i < bugSize; i++) {
				System.out.println("........line:" + line);
				Integer columnIndex = 0;
				tmpRow = line;
				BugTable bt = bugList.get(i);
				tmpRow = getHSSFRowValueJXL(bt, basePropertise,
						bug_severity_map, bug_priority_map,
						bug_reproducibility_map, userMap, bt.getHistoryList(),
						columnIndex, tmpRow, sheet1);
				// 获取自定义字段
				columnIndex = basePropertise.size();
				String[] dynFieldArray = fieldInfoMap.get(bt.getId());
				if (dynFieldArray != null && dynFieldArray.length > 0) {
					for (String s : dynFieldArray) {
						createCellJXL(s, columnIndex++, line, sheet1);
					}
				}
				// The writer always returns a row after the current one, so line moves forward for
				// every bug.
				if (tmpRow > line)
					line = tmpRow;
			}

			// The name is returned before the finally writes the book. An exception also falls
			// through to return the name, so a failed export still gets a file name back.
			return fileName;
		} catch (Exception e) {

			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			if (book != null) {
				try {
					book.write();
					book.close();
				} catch (IOException e) {
					log.error(e.getMessage());
					e.printStackTrace();
				} catch (Exception e) {
					log.error(e.getMessage());
					e.printStackTrace();
				}
			}
		}
		return fileName;
	}

	/**
	 * Holds the most recent export list on the instance. getBugListForOut writes it and returns
	 * it.
	 */
	List<BugTable> bugList = null;

	/**
	 * 导出的时候同样调用
	 * 
	 * @param param
	 *            JSONObjet
	 * @return List<BugTable>
	 * @throws Exception
	 */
	@SuppressWarnings( { "unchecked" })
	private List<BugTable> getBugListForOut(JSONObject param) throws Exception {
		int projectId = param.getInt("projectId");
		QueryParameterBean querybean = getQueryBean(param);
		// flag -1 selects filter mode: the stored filter's conditions, with page arguments 0 and 0
		// passed to the DAO.
		if (querybean.flag == -1) { // 过滤器
			int filterId = param.getInt("filterId");
			StringBuffer condition = getFilterConditionByFiterIdId(filterId,
					querybean, projectId);
			if (condition != null) {
				this.bugList = getBugListByFilter(projectId, condition, 0, 0, 0,
						"", param.getString("cycleId"));
			}
		} else {
			// queryFlag 1 is set only on the non-filter path before the normal list query.
			querybean.queryFlag = 1;
			this.bugList = bugView.getBugList(querybean, projectId, param);
		}
		// Descriptions are loaded into the list in place before it is returned.
		if (bugList != null && bugList.size() > 0)
			bugView.getBugListDescription(this.bugList, projectId);
		return this.bugList;
	}

	/**
	 * 将缺陷数据填入到EXCEL中
	 * 
	 * @param bt
	 *            BugTable
	 * @param basePropertise
	 *            List<String>
	 * @param bug_severity_map
	 *            Map<Short, String>
	 * @param bug_priority_map
	 *            Map<Short, String>
	 * @param bug_reproducibility_map
	 *            Map<Short, String>
	 * @param userMap
	 *            Map<Integer, String>
	 * @param historyList
	 *            List<BugHistoryRemark>
	 * @param columnIndex
	 *            Integer
	 * @param tmpRow
	 *            int
	 * @param sheet
	 *            WritableSheet
	 * @return int
	 */
	private int getHSSFRowValueJXL(BugTable bt, List<String> basePropertise,
			Map<Short, String> bug_severity_map,
			Map<Short, String> bug_priority_map,
			Map<Short, String> bug_reproducibility_map,
			Map<Integer, String> userMap, List<BugHistoryRemark> historyList,
			Integer columnIndex, int tmpRow, WritableSheet sheet) {
		// 对应的就是bug的基础属性和Bug日志的属性
		boolean isRemark = false;
		// historyRow starts on the bug's row and moves down one row per history entry.
		int historyRow = tmpRow;
		// Maps Chinese header text to a property key. Headers not in the map give null and are
		// treated as custom columns.
		Map<String, String> ATT_PROPERTISE = this.getColumns();
		for (int c = 0; c < basePropertise.size(); c++) {
			String str = basePropertise.get(c);
			String propertyName = ATT_PROPERTISE.get(str.trim());
			log.info("导出bug : " + str);
			if ("status".equals(propertyName)) {
				// Status is stored as a short and widened to int to match the map's Integer keys.
				if (map_actIdToName != null
						&& map_actIdToName.containsKey((int) bt.getStatus())) {
					String s = map_actIdToName.get((int) bt.getStatus());
					Integer integer = columnIndex;
					columnIndex = integer.intValue() + 1;
					createCellJXL(s, integer, tmpRow, sheet);
				}
			} else if ("alias".equals(propertyName)) {
				String alias = bt.getAlias();
				Integer integer = columnIndex;
				columnIndex = integer.intValue() + 1;
				createCellJXL(alias, integer, tmpRow, sheet);
			} else if ("id".equals(propertyName)) {
				String s = bt.getId() + "";
				Integer integer = columnIndex;
				columnIndex = integer.intValue() + 1;
				createCellJXL(s, integer, tmpRow, sheet);
			} else if ("servirity".equals(propertyName)) {
				if (bug_severity_map != null
						&& bug_severity_map.containsKey(bt.getSeverity())) {
					String s = bug_severity_map.get(bt.getSeverity());
					Integer integer = columnIndex;
					columnIndex = integer.intValue() + 1;
					createCellJXL(s, integer, tmpRow, sheet);
				}
			} else if ("reproducibility".equals(propertyName)) {
				if (bug_reproducibility_map != null
						&& bug_reproducibility_map.containsKey(bt
								.getReproducibility())) {
					String s = bug_reproducibility_map.get(bt
							.getReproducibility());
					Integer integer = columnIndex;
					columnIndex = integer.intValue() + 1;
					createCellJXL(s, integer, tmpRow, sheet);
				}
			} else if ("priority".equals(propertyName)) {
				if (bug_priority_map != null
						&& bug_priority_map.containsKey(bt.getPriority())) {
					String s = bug_priority_map.get(bt.getPriority());
					Integer integer = columnIndex;
					columnIndex = integer.intValue() + 1;
					createCellJXL(s, integer, tmpRow, sheet);
				}
			} else if ("summary".equals(propertyName)) {
				String summary = bt.getSummary();
				Integer integer = columnIndex;
				columnIndex = integer.intValue() + 1;
				createCellJXL(summary, integer, tmpRow, sheet);
			} else if ("description".equals(propertyName)) {
				String description = bt.getDescription();
				Integer integer = columnIndex;
				columnIndex = integer.intValue() + 1;
				createCellJXL(description, integer, tmpRow, sheet);
			} else if ("dateSubmitted".equals(propertyName)) {

				String formatDate = StringUtil
						.getFormatDate(bt.getDateSubmitted());
				Integer integer = columnIndex;
				columnIndex = integer.intValue() + 1;
				createCellJXL(formatDate, integer, tmpRow, sheet);
			} else if ("lastUpdated".equals(propertyName)) {
				String formatDate = StringUtil.getFormatDate(bt
						.getLastUpdated());
				Integer integer = columnIndex;
				columnIndex = integer.intValue() + 1;
				createCellJXL(formatDate, integer, tmpRow, sheet);
			} else if ("reporterId".equals(propertyName)) {
				String s = userMap.get(bt.getReporterId());
				Integer integer = columnIndex;
				columnIndex = integer.intValue() + 1;
				createCellJXL(s, integer, tmpRow, sheet);
			} else if ("handlerId".equals(propertyName)) {
				String s = userMap.get(bt.getHandlerId());
				Integer integer = columnIndex;
				columnIndex = integer.intValue() + 1;
				createCellJXL(s, integer, tmpRow, sheet);
			} else if ("duplicateId".equals(propertyName)) {
				String s = userMap.get(bt.getDuplicateId());
				Integer integer = columnIndex;
				columnIndex = integer.intValue() + 1;
				createCellJXL(s, integer, tmpRow, sheet);
			} else if (propertyName == null || propertyName.equals("")) {// 未知、自定义字段
				Integer integer = columnIndex;
				columnIndex = integer.intValue() + 1;
				continue;
			} else if (propertyName.startsWith("1_") && !isRemark) {// 历史信息属性值
				isRemark = true;
				log.debug("....read_history");
				if (historyList != null && historyList.size() > 0) {

					int historyColumn = columnIndex;
					for (int k = 0; k < historyList.size(); k++) {
						historyColumn = columnIndex;
						BugHistoryRemark remark = historyList.get(k);
						if (remark != null) {
							if (basePropertise.indexOf("操作人") != -1) {
								String s = remark.getUsername();
								Integer integer = historyColumn;
								historyColumn = integer.intValue() + 1;
								createCellJXL(s, integer, historyRow, sheet);
								log.debug("导出bug : 操作人");
							}
							if (basePropertise.indexOf("操作时间") != -1) {
								String s = remark.getDateModified();
								Integer integer = historyColumn;
								historyColumn = integer.intValue() + 1;
								createCellJXL(s, integer, historyRow, sheet);
								log.debug("导出bug : 操作时间");
							}
							if (basePropertise.indexOf("操作类别") != -1) {
								String s = remark.getNewStatus();
								Integer integer = historyColumn;
								historyColumn = integer.intValue() + 1;
								createCellJXL(s, integer, historyRow, sheet);
								log.debug("导出bug : 操作类别");
							}

							if (basePropertise.indexOf("备注") != -1) {
								String s = remark.getRemark();
								Integer integer = historyColumn;
								historyColumn = integer.intValue() + 1;
								createCellJXL(s, integer, historyRow, sheet);
								log.debug("导出bug : 备注");
							}
						}
						// The row moves even for a null remark, which leaves a blank line.
						historyRow++;
					}
					// After the block, the column sits just past the last remark's history cells.
					columnIndex = historyColumn;
				} else {
					Integer integer = columnIndex;
					columnIndex = integer.intValue() + 1;
				}

				continue;
			}

		}
		// Returns the next free row. A bug on row 4 with three remarks fills rows 4 to 6 and
		// returns 7; with no history it returns 5.
		if (tmpRow < historyRow) {
			tmpRow = historyRow;
		} else {
			tmpRow++;
		}
		return tmpRow;

	}

	/**
	 * 获取当前项目下缺陷的所有自定义字段
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 * @throws Exception
	 */
	public JSONObject getBugFieldAll(JSONObject param) throws Exception {
		JSONObject returnObj = new JSONObject();
		try {
			returnObj.put("flag", true);
			returnObj.put("cfArr", fieldsDao.getBugFieldAll(param
					.getInt("projectId")));
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * 获取当前项目下缺陷的下拉框字段列表
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 * @throws Exception
	 */
	public JSONObject getComboBoxField(JSONObject param) throws Exception {
		JSONObject returnObj = new JSONObject();
		returnObj.put("cfArr", fieldsDao.getComboBoxField(param
				.getInt("projectId")));
		return returnObj;
	}

	/**
	 * 获取所有的缺陷
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 * @throws Exception
	 */
	public JSONObject getBug(JSONObject param) throws Exception {
		JSONObject returnObj = new JSONObject();
		JSONObject obj = null;
		Integer projectId = param.getInt("projectId");
		// Bugs come from the DAO using the whole request, and their descriptions are filled in
		// before mapping.
		List<BugTable> list = bugView.getBug(param, projectId);
		JSONArray bugArr = new JSONArray();
		bugView.getBugDescriptionList(list, projectId);
		for (BugTable bt : list) {
			obj = new JSONObject();
			obj.put("id", bt.getId());
			obj.put("alias", bt.getAlias());
			obj.put("bugnewid", bt.getBugnewid());
			obj.put("priority", bt.getPriority());
			obj.put("severity", bt.getSeverity());
			// In this reply "category" holds the category id, while getJSONObjectByButTable has
			// separate id and name keys.
			obj.put("category", bt.getCategoryId());
			obj.put("reproducibility", bt.getReproducibility());
			obj.put("handleId", bt.getHandlerId());
			obj.put("dateSubmitted", StringUtil.getFormatDate(bt
					.getDateSubmitted()));
			obj.put("lastUpdated", StringUtil.getFormatDate(bt
					.getLastUpdated()));
			obj.put("status", bt.getStatus());
			// 迭代编号
			obj.put("activityId", bt.getSponsorshipTotal());
			obj.put("fk_case_id", bt.getCaseId());
			// The deadline uses the full date format here, unlike the short format in
			// getJSONObjectByButTable.
			obj.put("deadLine", StringUtil.getFormatDate(bt.getDeadline()));
			obj.put("description", bt.getDescription());
			obj.put("reportId", bt.getReporterId());
			// 处理人ID
			obj.put("handerId", bt.getHandlerId());
			obj.put("createName", bt.getCreateName());
			obj.put("confirmName", bt.getConfirmName());
			bugArr.add(obj);
		}
		returnObj.put("bugArr", bugArr);
		return returnObj;
	}

	/**
	 * 将所选的缺陷中间表中的数据进行更新
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject mergeBug(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			Integer projectId = param.getInt("projectId");
			// Merging is left to the DAO. The reply only reports success or failure.
			bugView.mergeBug(param, projectId);
			returnObj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}

		return returnObj;
	}

	/**
	 * 根据字段类型获取df_field字段的条件串
	 * 
	 * @param field
	 *            JSONObject
	 * @param projectId
	 *            Integer
	 * @return String
	 */
	public String getDFieldConditionByType(JSONObject field, int projectId) {
		String field_condition = "";
		int id = field.getInt("colId");
		// colId picks a built-in column: -5 priority, -4 status, -3 severity, -2 reporter, -1
		// category. Any other id returns "". Values are joined with " or " and no brackets are
		// added.
		switch (id) {
		case -5:
			// The priority names map by position to 1 to 6: "中" is 3. "低,高" gives "b.priority =
			// '2' or b.priority = '4'". A name not in the list gives the text 'null'.
			String[] priority = { "无", "低", "中", "高", "加急", "特急" };
			Map<String, Integer> priorityMap = new HashMap<String, Integer>();
			for (int i = 0; i < priority.length; i++) {
				priorityMap.put(priority[i], (i + 1));
			}
			String[] fieldValueArr = field.getString("valueStr").split(",");
			int len = fieldValueArr.length;
			for (int i = 0; i < len; i++) {
				if (i == 0) {
					field_condition += "b.priority = '"
							+ priorityMap.get(fieldValueArr[i]) + "'";
				} else {
					field_condition += " or b.priority = '"
							+ priorityMap.get(fieldValueArr[i]) + "'";
				}
			}
			break;
		case -4:
			// Status names map by position to 1 to 8, in the order listed.
			String[] status = { "新建", "确认", "以分配", "正在修改", "修改完成", "已驳回",
					"重开", "关闭" };
			Map<String, Integer> statusMap = new HashMap<String, Integer>();
			for (int i = 0; i < status.length; i++) {
				statusMap.put(status[i], (i + 1));
			}
			fieldValueArr = field.getString("valueStr").split(",");
			len = fieldValueArr.length;
			for (int i = 0; i < len; i++) {
				if (i == 0) {
					field_condition += "b.status = '"
							+ statusMap.get(fieldValueArr[i]) + "'";
				} else {
					field_condition += " or b.status = '"
							+ statusMap.get(fieldValueArr[i]) + "'";
				}
			}
			break;
		case -3:
			// Severity names map by position to 1 to 8, in the order listed.
			String[] severity = { "新特性", "微不足道", "文字错误", "不合理或别扭", "次要错误",
					"来得错误", "系统崩溃", "系统死锁" };
			Map<String, Integer> severityMap = new HashMap<String, Integer>();
			for (int i = 0; i < severity.length; i++) {
				severityMap.put(severity[i], (i + 1));
			}
			fieldValueArr = field.getString("valueStr").split(",");
			len = fieldValueArr.length;
			for (int i = 0; i < len; i++) {
				if (i == 0) {
					field_condition += "b.severity = '"
							+ severityMap.get(fieldValueArr[i]) + "'";
				} else {
					field_condition += " or b.severity = '"
							+ severityMap.get(fieldValueArr[i]) + "'";
				}
			}
			break;
		case -2:
			Map<String, Integer> userMap = null;
			try {
				// User names are turned into reporter ids through the DAO. A database error is
				// rethrown as IllegalStateException, which this method's callers do not catch.
				userMap = fieldsDao.getUserName(projectId);
			} catch (SQLException e) {
				log.error(e.getMessage());
				throw new IllegalStateException(e);
			}
			fieldValueArr = field.getString("valueStr").split(",");
			len = fieldValueArr.length;
			for (int i = 0; i < len; i++) {
				if (i == 0) {
					field_condition += "b.reporter_id = '"
							+ userMap.get(fieldValueArr[i]) + "'";
				} else {
					field_condition += " or b.reporter_id = '"
							+ userMap.get(fieldValueArr[i]) + "'";
				}
			}
			break;
		case -1:
			fieldValueArr = field.getString("valueStr").split(",");
			len = fieldValueArr.length;
			for (int i = 0; i < len; i++) {
				if (i == 0) {
					// Category values are used as text, so each one is escaped before it is
					// quoted.
					field_condition += "b.category = '" + escapeSqlLiteral(fieldValueArr[i])
							+ "'";
				} else {
					field_condition += " or b.category = '" + escapeSqlLiteral(fieldValueArr[i])
							+ "'";
				}
			}
			break;
		}
		return field_condition;
	}

	/**
	 * 根据字段类型获取条件串
	 * 
	 * @param field
	 *            JSONObject
	 * @param field_value
	 *            JSONObject
	 * @return String
	 */
	public String getFieldConditionByType(JSONObject field,
			JSONObject field_value) {
		String column = field.getString("column");
		String field_condition = "";
		int type = field.getInt("fieldType");
		// fieldType 1 is a single comparison built by getFieldCondition, 2 is a date range that
		// excludes both ends, and 3 is a bracketed OR list. Any other type returns "".
		switch (type) {
		case 1:
			field_condition = " " + column
					+ getFieldCondition(field.getInt("condition_type"), field
							.getString("condition_value"));
			break;
		case 2:
			// Both bounds are escaped and quoted: " 'b' < col and col < 'e'".
			field_condition = " '" + escapeSqlLiteral(field.getString("beginTime")) + "' < "
					+ column + " and " + column + " < '"
					+ escapeSqlLiteral(field.getString("endTime")) + "'";
			break;
		case 3:
			String[] fieldValueArr = field.getString("valueStr").split(",");
			String value = "";
			int len = fieldValueArr.length;
			for (int i = 0; i < len; i++) {
				// With df_field 1 each listed key is first mapped through field_value to the
				// stored value. Otherwise the listed text is used directly. "a,b" gives " (col =
				// 'a' or col = 'b')".
				if (field.getInt("df_field") == 1) {
					value = escapeSqlLiteral(field_value.getString(fieldValueArr[i]));
				} else {
					value = escapeSqlLiteral(fieldValueArr[i]);
				}
				if (i == 0) {
					field_condition = " (" + column + " = '" + value + "'";
				} else {
					field_condition += " or " + column + " = '" + value + "'";
				}
			}
			field_condition += ")";
			break;
		}
		return field_condition;
	}

	/**
	 * 获取某些字段的条件串
	 * 
	 * @param type
	 *            int
	 * @param value
	 *            String
	 * @return String
	 */
	public String getFieldCondition(int type, String value) {
		String str = "";
		// The value is escaped before any branch, so every branch uses the escaped text.
		value = escapeSqlLiteral(value);
		switch (type) {
		case 1:
			// Numbers such as "-3" or "12.5" match the pattern and stay unquoted: " > 12.5".
			// Anything else is quoted: " > 'abc'". Types 1 to 4 are >, <, = and !=.
			if (value.matches("^(-?\\d+)(\\.\\d+)?$")) {
				str = " > " + value;
			} else {
				str = " > '" + value + "'";
			}
			break;
		case 2:
			if (value.matches("^(-?\\d+)(\\.\\d+)?$")) {
				str = " < " + value;
			} else {
				str = " < '" + value + "'";
			}
			break;
		case 3:
			if (value.matches("^(-?\\d+)(\\.\\d+)?$")) {
				str = " = " + value;
			} else {
				str = " = '" + value + "'";
			}
			break;
		case 4:
			if (value.matches("^(-?\\d+)(\\.\\d+)?$")) {
				str = " != " + value;
			} else {
				str = " != '" + value + "'";
			}
			break;
		case 5:
			// Type 5 is contains, 6 is ends-with and 7 is starts-with. Any other type returns "".
			str = " like '%" + value + "%'";
			break;
		case 6:
			str = " like '%" + value + "'";
			break;
		case 7:
			str = " like '" + value + "%'";
			break;
		}
		return str;
	}

	/**
	 * 转义SQL字符串常量中的单引号和反斜杠
	 * 
	 * @param value
	 *            String
	 * @return String
	 */
	private static String escapeSqlLiteral(String value) {
		if (value == null)
			return null;
		// Backslashes are doubled and single quotes doubled, so O'Neil\x becomes O''Neil\\x. A
		// null value is returned as null.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * 缺陷报表中获取字段的相关信息
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject getNewBugField(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		int projectId = param.getInt("projectId");
		try {
			// Built-in fields are inserted at the front of the custom-field array in their own
			// order. Two built-ins and five custom fields give seven entries, with the built-ins
			// at 0 and 1.
			JSONArray fields1 = fieldsDao.getBugDField(projectId);
			JSONArray fields2 = fieldsDao.getBugFieldAll(projectId);
			JSONObject field1 = null;
			JSONObject field2 = null;
			int len = fields1.size();
			for (int i = 0; i < len; i++) {
				field1 = fields1.getJSONObject(i);
				field2 = new JSONObject();
				field2.put("fieldId", "");
				field2.put("fieldName", field1.get("name"));
				field2.put("fieldType", field1.get("type"));
				field2.put("fieldValue", field1.get("value"));
				field2.put("fieldCol", "");
				field2.put("column_name", field1.get("column_name"));
				// fieldWay "1" and the empty fieldId/fieldCol mark an entry as a built-in column.
				field2.put("fieldWay", "1");
				fields2.add(i, field2);
			}
			returnObj.put("fieldArr", fields2);
			returnObj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * 获取缺陷表中基本的属性信息
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONArray
	 */
	public JSONArray getDefaultField(JSONObject param) {
		JSONArray returnObj = new JSONArray();
		int projectId = param.getInt("projectId");
		try {
			JSONArray fields = bugView.getDefaultField(projectId);
			JSONObject field = null;
			JSONObject fmpField = null;
			int len = fields.size();
			for (int i = 0; i < len; i++) {
				fmpField = fields.getJSONObject(i);
				field = new JSONObject();
				field.put("fieldId", "");
				field.put("fieldName", fmpField.get("name"));
				field.put("fieldType", fmpField.get("type"));
				// The status column's values are replaced by the workflow's statuses as {key:
				// label, value: id} pairs, so searches use the project's actual states.
				if ("b.status".equals(fmpField.get("column_name"))) {
					JSONArray tmpStatusArr = getWorkflowStatus(param
							.getInt("workFlowId"), projectId);
					JSONArray statusArr = new JSONArray();
					for (int j = 0; j < tmpStatusArr.size(); j++) {
						JSONObject tmpJson = tmpStatusArr.getJSONObject(j);
						JSONObject ob = new JSONObject();
						ob.put("key", tmpJson.get("label"));
						ob.put("value", tmpJson.get("id"));
						statusArr.add(ob);
					}
					field.put("fieldValue", statusArr);
				} else {
					field.put("fieldValue", fmpField.get("value"));
				}
				field.put("fieldCol", "");
				field.put("column_name", fmpField.get("column_name"));
				field.put("fieldWay", "1");
				returnObj.add(field);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * 横坐标筛选,在柱状图中X轴的条件串
	 * 
	 * @param x_df_field
	 *            int
	 * @param x_field_column
	 *            String
	 * @param x_field_name
	 *            String
	 * @param x_field_value
	 *            String
	 * @param field_value
	 *            JSONObject
	 * @return String
	 */
	public String setX_Field_Condition(int x_df_field, String x_field_column,
			String x_field_name, String x_field_value, JSONObject field_value) {
		String X_Field_Condition_Str = "";
		// With x_df_field 1 the value is first mapped through field_value. Numbers stay unquoted,
		// other values are escaped and quoted. Otherwise the raw value is escaped and quoted.
		if (x_df_field == 1) {
			String value = field_value.getString(x_field_value);
			if (value.matches("^(-?\\d+)(\\.\\d+)?$")) {
				X_Field_Condition_Str = " and " + x_field_column + " = "
						+ value;
			} else {
				X_Field_Condition_Str = " and " + x_field_column + " = '"
						+ escapeSqlLiteral(value) + "'";
			}
		} else {
			X_Field_Condition_Str = " and " + x_field_column + " = '"
					+ escapeSqlLiteral(x_field_value) + "'";
		}
		return X_Field_Condition_Str;
	}

	/**
	 * 缺陷报表中获取字段的数据
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject getNewBugReprotData(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		JSONArray horizontalAxis2 = new JSONArray();
		// horizontalAxis2 starts with one empty entry and is handed to the DAO together with the
		// other arguments.
		horizontalAxis2.add("");
		try {
			int projectId = param.getInt("projectId");
			// 严重程度名称 -> P序号
			Map<String, String> flagKeyMap = null;

			String x_field_column = param.getString("x_field_column");
			JSONArray x_field_value_arr = param.optJSONArray("x_field_value_arr");
			JSONArray flagJsonArr = new JSONArray();
			// For severity on the x axis, each value is renamed by position to "P1", "P2", …, and
			// a legend entry "P1 : name" is added. flagKeyMap remembers original name to code. The
			// request's objects are changed in place, so the DAO receives the codes.
			if ("severity".equals(x_field_column)) {
				for (int i = 0; i < x_field_value_arr.size(); i++) {
					JSONObject tmpJson = x_field_value_arr.getJSONObject(i);
					String tmpCount = new StringBuilder().append("P").append(
							i + 1).toString();
					JSONObject flagJson = new JSONObject();
					flagJson.put("label", tmpCount + " : "
							+ tmpJson.get("name"));
					flagJsonArr.add(flagJson);
					if (flagKeyMap == null) {
						flagKeyMap = new HashMap<String, String>();
					}
					flagKeyMap.put(tmpJson.getString("name"), tmpCount);
					tmpJson.put("name", tmpCount);
				}

				returnObj.put("flagJson", flagJsonArr);
			}

			JSONObject group_field = param.getJSONObject("x_field_group");
			String group_field_condition = param
					.getString("group_field_condition");
			int len = x_field_value_arr.size();
			JSONArray horizontalAxis = new JSONArray();
			JSONArray group_field_value_arr = group_field
					.getJSONArray("group_field_value_arr");
			JSONObject group_field_value = null;
			len = group_field_value_arr.size();
			String group_field_name = group_field.getString("group_field_name");
			// flag records whether the x axis already produced codes. If so, the grouping below
			// reuses them instead of numbering again.
			boolean flag = (null == flagKeyMap ? false : true);
			for (int i = 0; i < len; i++) {
				group_field_value = group_field_value_arr.getJSONObject(i);
				if ("severity".equals(group_field_name)) {
					if (flag) {
						// Grouping by severity with codes already made: each group name is swapped
						// for the code of the same original name. A name not on the x axis maps to
						// null.
						horizontalAxis.add(flagKeyMap.get(group_field_value
								.getString("name")));
						group_field_value.put("name", flagKeyMap
								.get(group_field_value.getString("name")));
					} else {
						if (flagKeyMap == null) {
							flagKeyMap = new HashMap<String, String>();
						}
						// Without x-axis codes, the group values are numbered P1, P2, … in their
						// own order, and the legend is built from them.
						String tmpCount = new StringBuilder().append("P")
								.append(i + 1).toString();
						JSONObject flagJson = new JSONObject();
						flagJson.put("label", tmpCount + " : "
								+ group_field_value.get("name"));
						flagJsonArr.add(flagJson);
						if (flagKeyMap == null) {
							flagKeyMap = new HashMap<String, String>();
						}
						flagKeyMap.put(group_field_value.getString("name"),
								tmpCount);
						horizontalAxis.add(tmpCount);
						group_field_value.put("name", tmpCount);
					}
				} else {
					horizontalAxis.add(group_field_value.getString("name"));
				}
			}

			// The legend is added here only when the group, not the x axis, created it.
			if ("severity".equals(group_field_name) && !flag) {
				returnObj.put("flagJson", flagJsonArr);
			}

			returnObj.put("bugReportData", fieldsDao.getNewBugReprotData(
					projectId, group_field, x_field_column,
					group_field_condition, x_field_value_arr, horizontalAxis2,
					flagKeyMap));
			returnObj.put("horizontalAxis", horizontalAxis);
			// The table is built from the DAO rows, with the group names as row labels.
			returnObj.put("bugReportTableData", getBugReportTableData(returnObj
					.getJSONArray("bugReportData"), horizontalAxis));
			returnObj.put("horizontalAxis2", horizontalAxis2);
			returnObj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * 组装报表的数据
	 * 
	 * @param bugReportData
	 *            JSONArray
	 * @param horizontalAxis
	 *            JSONArray
	 * @return JSONArray
	 */
	public JSONArray getBugReportTableData(JSONArray bugReportData,
			JSONArray horizontalAxis) {
		// One row per axis label: value0 is the label, and value(j+1) is series j's count for that
		// label. Two rows follow: "小计" with each series' total, and "合计" with blanks and the grand
		// total in the last series column. Series A {x:1,y:2} and B {x:3,y:4} over [x,y] give rows
		// [x,1,3], [y,2,4], 小计 [3,7] and 合计 ["",10]. Every count must be numeric, or getInt
		// throws.
		JSONArray bugReportTableDataArr = new JSONArray();
		int len = horizontalAxis.size();
		JSONObject A = null;
		int h_count = 0;
		for (int i = 0; i < len; i++) {
			A = new JSONObject();
			A.put("value0", horizontalAxis.getString(i));

			int len2 = bugReportData.size();
			for (int j = 0; j < len2; j++) {
				JSONObject B = bugReportData.getJSONObject(j);
				A.put(new StringBuilder().append("value").append(j + 1)
						.toString(), B.getString(horizontalAxis.getString(i)));
			}

			bugReportTableDataArr.add(A);
		}

		JSONObject x = new JSONObject();
		x.put("value0", "小计");
		JSONObject h = new JSONObject();
		h.put("value0", "合计");
		len = bugReportData.size();
		for (int i = 0; i < len; i++) {
			JSONObject g = bugReportData.getJSONObject(i);
			int x_count = 0;
			for (int j = 0; j < horizontalAxis.size(); j++) {
				x_count += g.getInt(horizontalAxis.getString(j));
			}
			h_count += x_count;
			x.put(new StringBuilder().append("value").append(i + 1).toString(),
					x_count);
			h.put(new StringBuilder().append("value").append(i + 1).toString(),
					"");
		}

		// The two total rows are added only when there is at least one series, so empty data gives
		// just the label rows.
		if (len > 0) {
			h.put(new StringBuilder().append("value").append(len).toString(),
					h_count);
			bugReportTableDataArr.add(x);
			bugReportTableDataArr.add(h);
		}
		return bugReportTableDataArr;
	}

	/**
	 * 饼状图信息
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject getSeriesData(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			int projectId = param.getInt("projectId");
			String group_condition = param.getString("group_field_condition");
			String group_field_column = param.getString("x_field_column");
			JSONArray group_field_value_arr = param
					.getJSONArray("x_field_value_arr");
			JSONArray horizontalAxis = new JSONArray();
			JSONArray horizontalAxis2 = new JSONArray();
			JSONArray bugReportTableData = new JSONArray();
			int len = group_field_value_arr.size();
			JSONObject name = new JSONObject();
			JSONArray flagJsonArr = new JSONArray();
			Map<String, String> flagKeyMap = null;
			for (int i = 0; i < len; i++) {
				JSONObject value = group_field_value_arr.getJSONObject(i);
				// name maps each stored value to its display name and is handed to the DAO along
				// with the group condition.
				name.put(value.getString("value"), value.getString("name"));
				// Severity values are coded P1, P2, … by position, the same scheme the bar chart
				// uses, and a legend is built.
				if ("severity".equals(group_field_column)) {
					String flagValue = new StringBuilder().append("P").append(
							i + 1).toString();
					JSONObject flagJson = new JSONObject();
					flagJson.put("label", flagValue + " : "
							+ value.getString("name"));
					flagJsonArr.add(flagJson);
					horizontalAxis2.add(flagValue);
					if (flagKeyMap == null) {
						flagKeyMap = new HashMap<String, String>(10);
					}
					flagKeyMap.put(value.getString("name"), flagValue);
				} else {
					horizontalAxis2.add(value.getString("name"));
				}
			}

			if ("severity".equals(group_field_column)) {
				returnObj.put("flagJson", flagJsonArr);
			}
			JSONArray reportData = fieldsDao.getNewBugReprotData(
					group_condition, group_field_column, projectId, name,
					flagKeyMap);
			// The pie chart has a single "count" column.
			horizontalAxis.add("count");
			len = reportData.size();
			JSONObject t = new JSONObject();
			JSONObject data = null;
			for (int i = 0; i < len; i++) {
				data = reportData.getJSONObject(i);
				// The single table row uses value0 to value(n-1), one per slice, starting at 0
				// here, unlike the label-first rows of getBugReportTableData.
				t.put(new StringBuilder().append("value").append(i).toString(),
						data.getString("count"));
			}
			bugReportTableData.add(t);

			returnObj.put("horizontalAxis", horizontalAxis);
			returnObj.put("horizontalAxis2", horizontalAxis2);
			returnObj.put("bugReportTableData", bugReportTableData);
			returnObj.put("bugReportData", reportData);
			returnObj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * 折线图数据
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject getTimeSeriesData(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			String time_way = param.getString("time_way");
			String begin_time_str = param.getString("beginTime");
			String end_time_str = param.getString("endTime");
			// time_way arrives as a string and is parsed before getDayOrWeek splits the range into
			// day or week sections.
			List<Map<String, Object>> time_list = getDayOrWeek(Integer
					.parseInt(time_way), begin_time_str, end_time_str);
			JSONArray horizontalAxis = new JSONArray();
			JSONArray horizontalAxis2 = new JSONArray();

			int len = time_list.size();
			for (int i = 0; i < len; i++) {
				Map<String, Object> value = time_list.get(i);
				String beginTimeStr = value.get("beginTimeStr").toString();
				String endTimeStr = value.get("endTimeStr").toString();
				horizontalAxis2.add(beginTimeStr.substring(2, beginTimeStr
						.length())
						+ " " + endTimeStr.substring(2, endTimeStr.length()));
			}

			horizontalAxis.add("count");
			return returnObj;
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * 获取时间段
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject getNewTimeBugReprotData(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			int projectId = param.getInt("projectId");
			int time_way = param.getInt("time_way");
			String begin_time_str = param.getString("begin_time");
			String end_time_str = param.getString("end_time");

			JSONArray time_section_arr = param.getJSONArray("time_section");
			JSONObject time_group_field = param
					.getJSONObject("time_group_field");
			JSONArray group_field_value_arr = time_group_field
					.getJSONArray("group_field_value_arr");
			JSONArray flagJsonArr = new JSONArray();
			// For severity grouping, group names are replaced in place by P codes, and the legend
			// keeps the original names.
			if ("severity".equals(time_group_field.get("group_field_name"))) {
				for (int i = 0; i < group_field_value_arr.size(); i++) {
					JSONObject tmpgroupJson = group_field_value_arr
							.getJSONObject(i);
					String tmpCount = new StringBuilder().append("P").append(
							i + 1).toString();
					JSONObject flagJson = new JSONObject();
					flagJson.put("label", tmpCount + " : "
							+ tmpgroupJson.getString("name"));
					flagJsonArr.add(flagJson);
					tmpgroupJson.put("name", tmpCount);
				}
				returnObj.put("flagJson", flagJsonArr);
			}

			// DateFormat.getDateInstance parses with the JVM's default-locale medium style, so
			// accepted input depends on that locale. Output strings use yyyy-MM-dd.
			DateFormat dateFormat = DateFormat.getDateInstance();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			// 每个元素包含 begin_time、end_time 和 field 列表
			List<Map<String, Object>> times = new ArrayList<Map<String, Object>>();
			String group_field_coumn = time_group_field
					.getString("group_field_coumn");
			String group_field_condition = param
					.getString("group_field_condition");
			// 哪种时间范围的
			if (time_way == 1) { // 自定义时间范围
				int len = time_section_arr.size();
				for (int i = 0; i < len; i++) {
					JSONObject time_section = time_section_arr.getJSONObject(i);
					String begin_time = time_section.getString("beginTime");
					String end_time = time_section.getString("endTime");

					Map<String, Object> time = new HashMap<String, Object>();
					time.put("begin_time", begin_time);
					time.put("end_time", end_time);
					List<Map<String, String>> field = new ArrayList<Map<String, String>>();
					int len2 = group_field_value_arr.size();
					for (int j = 0; j < len2; j++) {
						JSONObject obj = group_field_value_arr.getJSONObject(j);
						Map<String, String> value = new HashMap<String, String>();
						value.put("name", obj.getString("name"));
						value.put("value", obj.getString("value"));
						value.put("count", "0");
						field.add(value);
					}

					time.put("field", field);
					times.add(time);
				}
			}
			// time_way 2 makes one bucket per day. Each pass sets the end to the same day. Once
			// that day reaches the end date (compareTo < 1 means not after), the last bucket runs
			// to the end and the loop stops. A three-day range gives three one-day buckets.
			if (time_way == 2) {
				Date begin_time = dateFormat.parse(begin_time_str);
				Date end_time = dateFormat.parse(end_time_str);

				Date tmp_end_time = end_time;
				Date tmp_begin_time = begin_time;
				while (true) {
					calendar.setTime(tmp_begin_time);
					tmp_end_time = calendar.getTime();
					if (end_time.compareTo(tmp_end_time) < 1) {
						Map<String, Object> time = new HashMap<String, Object>();
						time.put("begin_time", format.format(tmp_begin_time));
						time.put("end_time", format.format(end_time));
						List<Map<String, String>> field = new ArrayList<Map<String, String>>();

						int len = group_field_value_arr.size();

						for (int i = 0; i < len; i++) {
							JSONObject obj = group_field_value_arr
									.getJSONObject(i);
							Map<String, String> value = new HashMap<String, String>();
							value.put("name", obj.getString("name"));
							value.put("value", obj.getString("value"));
							value.put("count", "0");
							field.add(value);
						}

						time.put("field", field);
						times.add(time);
						break;
					} else {
						Map<String, Object> time = new HashMap<String, Object>();
						time.put("begin_time", format.format(tmp_begin_time));
						time.put("end_time", format.format(tmp_end_time));
						List<Map<String, String>> field = new ArrayList<Map<String, String>>();
						int len = group_field_value_arr.size();
						for (int i = 0; i < len; i++) {
							JSONObject obj = group_field_value_arr
									.getJSONObject(i);
							Map<String, String> value = new HashMap<String, String>();
							value.put("name", obj.getString("name"));
							value.put("value", obj.getString("value"));
							value.put("count", "0");
							field.add(value);
						}

						time.put("field", field);
						times.add(time);
					}
					// Moves to the next day for the following pass.
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					tmp_begin_time = calendar.getTime();

				}
			}
			// time_way 3 makes seven-day buckets. With day 1 to day 10 the buckets are day 1 to 7,
			// then day 8 to 10, the last one cut at the end date.
			if (time_way == 3) {
				Date begin_time = dateFormat.parse(begin_time_str);
				Date end_time = dateFormat.parse(end_time_str);

				Date tmp_end_time = end_time;
				Date tmp_begin_time = begin_time;
				while (true) {
					calendar.setTime(tmp_begin_time);
					calendar.add(Calendar.DAY_OF_MONTH, 6);
					tmp_end_time = calendar.getTime();

					if (end_time.compareTo(tmp_end_time) < 1) {
						Map<String, Object> time = new HashMap<String, Object>();
						time.put("begin_time", format.format(tmp_begin_time));
						time.put("end_time", format.format(end_time));
						List<Map<String, String>> field = new ArrayList<Map<String, String>>();

						int len = group_field_value_arr.size();

						for (int i = 0; i < len; i++) {
							JSONObject obj = group_field_value_arr
									.getJSONObject(i);
							Map<String, String> value = new HashMap<String, String>();

							value.put("name", obj.getString("name"));
							value.put("value", obj.getString("value"));
							value.put("count", "0");
							field.add(value);
						}

						time.put("field", field);
						times.add(time);
						break;
					} else {
						Map<String, Object> time = new HashMap<String, Object>();
						time.put("begin_time", format.format(tmp_begin_time));
						time.put("end_time", format.format(tmp_end_time));
						List<Map<String, String>> field = new ArrayList<Map<String, String>>();
						int len = group_field_value_arr.size();
						for (int i = 0; i < len; i++) {
							JSONObject obj = group_field_value_arr
									.getJSONObject(i);
							Map<String, String> value = new HashMap<String, String>();
							value.put("name", obj.getString("name"));
							value.put("value", obj.getString("value"));
							value.put("count", "0");
							field.add(value);
						}
						time.put("field", field);
						times.add(time);
					}
					// The calendar is still at begin+6, so adding one day starts the next week on
					// day 7 after the previous start.
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					tmp_begin_time = calendar.getTime();
				}
			}

			// The DAO gets the same bucket maps, and the counts read back below come from those
			// maps.
			fieldsDao.getTimeBugReprotData(projectId, times, group_field_coumn,
					group_field_condition);
			JSONArray y_field_name_arr = new JSONArray();

			int len = group_field_value_arr.size();
			for (int i = 0; i < len; i++) {
				JSONObject obj = group_field_value_arr.getJSONObject(i);
				y_field_name_arr.add(obj.getString("name"));
			}

			JSONArray x_field_name_arr = new JSONArray();

			// The x-axis labels start with one empty entry.
			x_field_name_arr.add("");
			Map<String, Object> time = null;
			len = times.size();
			for (int i = 0; i < len; i++) {
				time = times.get(i);

				// A one-day bucket is labelled by its date alone, a longer one as "begin/end".
				if (time.get("begin_time").toString().equals(
						time.get("end_time").toString())) {
					x_field_name_arr.add(time.get("begin_time").toString());
				} else {
					x_field_name_arr.add(time.get("begin_time").toString()
							+ "/" + time.get("end_time").toString());
				}
			}

			// 构造时间轴数据: name、各分组数量和 count 合计
			JSONArray report_date_arr = new JSONArray();
			JSONObject report_date = null;
			len = times.size();
			for (int i = 0; i < len; i++) {
				time = times.get(i);
				report_date = new JSONObject();
				if (time.get("begin_time").toString().equals(
						time.get("end_time").toString())) {
					report_date.put("name", time.get("begin_time").toString());
				} else {
					report_date.put("name", time.get("begin_time").toString()
							+ "/" + time.get("end_time").toString());
				}
				// Each report row holds every group's count plus a "count" total for the bucket.
				int count = 0;
				List<Map<String, String>> field = (List<Map<String, String>>) time
						.get("field");
				int len3 = field.size();
				Map<String, String> value = null;
				for (int k = 0; k < len3; k++) {
					value = field.get(k);
					report_date.put(value.get("name"), value.get("count"));

					count += Integer.parseInt(value.get("count"));
				}
				report_date.put("count", count);

				report_date_arr.add(report_date);
			}

			JSONArray bugReportTableData = new JSONArray();
			// The table rows are the group names, and each bucket's report row is one series.
			bugReportTableData = getBugReportTableData(report_date_arr, y_field_name_arr);

			returnObj.put("horizontalAxis", y_field_name_arr);
			returnObj.put("horizontalAxis2", x_field_name_arr);
			returnObj.put("bugReportTableData", bugReportTableData);
			returnObj.put("bugReportData", report_date_arr);
			returnObj.put("flag", true);
			return returnObj;
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * 日计算时间
	 * 
	 * @param time_way
	 *            int
	 * @param begin_time_str
	 *            String
	 * @param end_time_str
	 *            String
	 * @return List<Map<String, Object>>
	 * @throws ParseException
	 */
	public List<Map<String, Object>> getDayOrWeek(int time_way,
			String begin_time_str, String end_time_str) throws ParseException {

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat dateFormat = DateFormat.getDateInstance();
		Calendar calendar = Calendar.getInstance();
		List<Map<String, Object>> times = new ArrayList<Map<String, Object>>();
		// 按天
		if (time_way == 1) {
			Date begin_time = dateFormat.parse(begin_time_str);
			Date end_time = dateFormat.parse(begin_time_str);
			do {
				Map<String, Object> timeObj = new HashMap<String, Object>();
				timeObj.put("beginTime", begin_time);
				timeObj.put("beginTimeStr", format.format(begin_time));
				timeObj.put("endTime", end_time);
				timeObj.put("endTimeStr", format.format(end_time));
				times.add(timeObj);
				// Once the current day reaches the end date the loop stops, so a one-day range
				// gives one entry.
				if (begin_time.compareTo(dateFormat.parse(end_time_str)) >= 0) {
					break;
				}

				calendar.setTime(begin_time);
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				Date new_time = calendar.getTime();
				begin_time = new_time;
				end_time = new_time;
				// When the next day is the end date, it is added and the loop stops. For day 1 to
				// day 3 that gives entries for days 1, 2 and 3.
				if (new_time.compareTo(dateFormat.parse(end_time_str)) != 0) {
					continue;
				}
				Map<String, Object> timeObj2 = new HashMap<String, Object>();
				timeObj2.put("beginTime", begin_time);
				timeObj2.put("beginTimeStr", format.format(begin_time));
				timeObj2.put("endTime", end_time);
				timeObj2.put("endTimeStr", format.format(end_time));
				times.add(timeObj2);
				break;
			} while (true);
		}
		// 按周
		if (time_way == 2) {
			Date begin_time = dateFormat.parse(begin_time_str);
			Date end_time = null;

			while (true) {
				calendar.setTime(begin_time);
				calendar.add(Calendar.DAY_OF_MONTH, 6);
				end_time = calendar.getTime();
				// A week that reaches or passes the end date is cut to it and ends the loop.
				if (end_time.compareTo(dateFormat.parse(end_time_str)) >= 0) {
					end_time = dateFormat.parse(end_time_str);

					Map<String, Object> timeObj = new HashMap<String, Object>();
					timeObj.put("beginTime", begin_time);
					timeObj.put("beginTimeStr", format.format(begin_time));
					timeObj.put("endTime", end_time);
					timeObj.put("endTimeStr", format.format(end_time));
					times.add(timeObj);
					break;
				} else {
					Map<String, Object> timeObj = new HashMap<String, Object>();
					timeObj.put("beginTime", begin_time);
					timeObj.put("beginTimeStr", format.format(begin_time));
					timeObj.put("endTime", end_time);
					timeObj.put("endTimeStr", format.format(end_time));
					times.add(timeObj);
				}
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				begin_time = calendar.getTime();
			}

		}
		return times;
	}

	/**
	 * 生成execl,形成报表
	 * 
	 * @param title_arr
	 *            Array
	 * @param report_content_arr
	 *            Array
	 * @param path
	 *            String
	 * @throws IOException
	 */

	public void createBugReportExecl(JSONArray title_arr,
			JSONArray report_content_arr, String path) throws IOException {

		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		HSSFRow titleRow = null;
		HSSFRow contentRow = null;
		HSSFCell titleCell = null;
		HSSFCell contentCell = null;
		HSSFRichTextString text = null;

		int rownum = 0;
		int colnum = 0;

		// Row 0 holds the titles. Each column is set to width 5000, about 19 characters in POI's
		// 1/256-character units.
		titleRow = sheet.createRow(rownum++);
		int len = title_arr.size();
		for (int i = 0; i < len; i++) {
			titleCell = titleRow.createCell(colnum++);
			text = new HSSFRichTextString(title_arr.getString(i));
			titleCell.setCellValue(text);
			sheet.setColumnWidth(i, 5000);
		}

		int len2 = report_content_arr.size();
		JSONObject report_content = null;
		String content = null;
		for (int i = 0; i < len2; i++) {
			report_content = report_content_arr.getJSONObject(i);
			contentRow = sheet.createRow(rownum++);

			colnum = 0;
			for (int j = 0; j < len; j++) {
				// Cells read value0 … value(n-1) for n titles, matching the keys
				// getBugReportTableData writes. A missing key makes getString throw.
				content = report_content.getString(new StringBuilder().append(
						"value").append(j).toString());

				contentCell = contentRow.createCell(colnum++);

				text = new HSSFRichTextString(content);
				contentCell.setCellValue(text);
			}
		}

		FileOutputStream fos = null;
		try {
			// The stream is closed in finally. Write errors are logged and rethrown to the caller.
			fos = new FileOutputStream(path);
			workbook.write(fos);
			fos.flush();
		} catch (FileNotFoundException e) {
			log.error(e.getMessage());
			throw e;
		} catch (IOException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * 用时间取到带日期的缺陷列表
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject getTimeBugCount(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		int projectId = param.getInt("projectId");
		int time_way = param.getInt("time_way");
		String begin_time_str = param.getString("begin_time");
		String end_time_str = param.getString("end_time");

		JSONArray time_section_arr = param.getJSONArray("time_section");

		String condition = param.getString("group_field_condition");

		List<Map<String, Date>> timeList = new ArrayList<Map<String, Date>>();
		SimpleDateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Custom sections are parsed first, and the overall query range runs from the first
			// section's start to the last section's end, widened to whole days. An empty section
			// list makes get(0) throw, and the reply is flag false.
			if (time_way == 1) {
				timeList = createCustomTimeObj(time_section_arr);
				begin_time_str = dateFormate.format(timeList.get(0).get(
						"startTime"));
				end_time_str = dateFormate.format(timeList
						.get(timeList.size() - 1).get("endTime"));
				begin_time_str += " 00:00:00.000";
				end_time_str += " 23:59:59.999";
			}
			if (time_way == 2) {

				// Daily buckets use an interval of "1", weekly ones "7".
				timeList = splitTime(begin_time_str, end_time_str, "1");

			}
			if (time_way == 3) {

				timeList = splitTime(begin_time_str, end_time_str, "7");

			}
			List<String> bugTimeList = new ArrayList<String>();
			// bugTimeList is passed empty and read afterwards as a list of submit-time strings.
			fieldsDao.getTimeSeriesReprotData(projectId, begin_time_str,
					end_time_str, condition, bugTimeList);
			// 统计每个时间段内的缺陷数
			DateFormat dateFormat = DateFormat.getDateInstance();
			Map<String, Integer> totalBugTime = new HashMap<String, Integer>();
			// Each bucket is keyed "start/end" and starts at 0. A bug time counts in every bucket
			// whose range holds it, both ends included. Two sections with the same dates share one
			// key.
			for (Map<String, Date> section : timeList) {
				totalBugTime
						.put(dateFormate.format(section.get("startTime")) + "/"
								+ dateFormate.format(section.get("endTime")), 0);
				for (String bugTimeStr : bugTimeList) {
					Date bugTime = dateFormat.parse(bugTimeStr);
					if (bugTime.compareTo(section.get("startTime")) >= 0
							&& bugTime.compareTo(section.get("endTime")) <= 0) {
						Integer totalCount = totalBugTime.get(dateFormate
								.format(section.get("startTime"))
								+ "/"
								+ dateFormate.format(section.get("endTime")));
						totalCount++;
						totalBugTime
								.put(dateFormate.format(section.get("startTime"))
										+ "/"
										+ dateFormate.format(section
												.get("endTime")), totalCount);
					}

				}
			}

			JSONArray horizontalAxis = new JSONArray();
			horizontalAxis.add("count");
			JSONArray horizontalAxis2 = new JSONArray();

			String name = "";
			Integer totalCount = null;
			JSONArray bugReportData = new JSONArray();
			JSONObject obj = null;
			for (Map<String, Date> timeSection : timeList) {
				name = dateFormate.format(timeSection.get("startTime"))
						+ "/"
						+ dateFormate.format(timeSection.get("endTime"));
				totalCount = totalBugTime.get(name);
				obj = new JSONObject();
				// A one-day bucket is named by its date alone, the same rule as the other time
				// charts.
				if ((timeSection.get("startTime")).compareTo(timeSection
						.get("endTime")) == 0) {
					obj.put("name", dateFormate
							.format(timeSection.get("startTime")));
					horizontalAxis2.add(dateFormate.format(timeSection
							.get("startTime")));
				} else {
					obj.put("name", name);
					horizontalAxis2.add(name);
				}

				obj.put("count", totalCount);
				bugReportData.add(obj);
			}

			JSONArray bugReportTableData = new JSONArray();
			int bugReportDataLen = bugReportData.size();
			obj = new JSONObject();
			// The table has one row with value0 … value(n-1) holding the bucket counts in order.
			for (int i = 0; i < bugReportDataLen; i++) {
				obj.put(new StringBuilder().append("value").append(i)
						.toString(), bugReportData.getJSONObject(i).get(
						"count"));

			}
			bugReportTableData.add(obj);
			returnObj.put("horizontalAxis", horizontalAxis);
			returnObj.put("horizontalAxis2", horizontalAxis2);
			returnObj.put("bugReportTableData", bugReportTableData);
			returnObj.put("bugReportData", bugReportData);
			returnObj.put("flag", true);
			return returnObj;
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * 将时间段进行分解
	 * 
	 * @param startTimeStr
	 *            String
	 * @param endTimeStr
	 *            String
	 * @param timeIntervalStr
	 *            String
	 * @return List<Map<String, Date>>
	 */
	public List<Map<String, Date>> splitTime(String startTimeStr,
			String endTimeStr, String timeIntervalStr) {

		// The interval is the day count minus one, the number of days added to a bucket's start:
		// "1" gives one-day buckets, "7" gives seven-day buckets.
		int timeInterval = Integer.parseInt(timeIntervalStr) - 1;
		DateFormat dateFormat = DateFormat.getDateInstance();
		List<Map<String, Date>> timeList = new ArrayList<Map<String, Date>>();
		try {
			Date startTime = dateFormat.parse(startTimeStr);
			Date endTime = dateFormat.parse(endTimeStr);

			startTime.compareTo(endTime);

			// Equal dates give one bucket. A start after the end gives an empty list. A parse
			// error returns what was built so far.
			if (startTime.compareTo(endTime) == 0) {
				Map<String, Date> time = new HashMap<String, Date>();
				time.put("startTime", startTime);
				time.put("endTime", endTime);
				timeList.add(time);
			}

			if (startTime.compareTo(endTime) < 0) {
				newTime(startTime, endTime, timeInterval, timeList);
			}
		} catch (ParseException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}

		return timeList;

	}

	/**
	 * 形成每天的时间
	 * 
	 * @param startTime
	 *            Date
	 * @param endTime
	 *            Date
	 * @param timeInterval
	 *            int
	 * @param timeList
	 *            List<Map<String, Date>>
	 */
	public void newTime(Date startTime, Date endTime, int timeInterval,
			List<Map<String, Date>> timeList) {
		// Recursive splitter: each call adds the bucket from startTime to startTime+timeInterval,
		// cut at endTime, then recurses from the next day. Day 1 to day 10 with interval 6 gives
		// day 1 to 7 and day 8 to 10. Recursion depth equals the number of buckets, so long daily
		// ranges recurse once per day.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startTime);
		calendar.add(Calendar.DAY_OF_MONTH, timeInterval);
		Date newTime = calendar.getTime();
		if (newTime.compareTo(endTime) >= 0) {
			Map<String, Date> time = new HashMap<String, Date>();
			time.put("startTime", startTime);
			time.put("endTime", endTime);
			timeList.add(time);
		}
		if (newTime.compareTo(endTime) < 0) {
			Map<String, Date> time = new HashMap<String, Date>();
			time.put("startTime", startTime);
			time.put("endTime", newTime);
			timeList.add(time);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			newTime(calendar.getTime(), endTime, timeInterval, timeList);
		}

	}

	/**
	 * 自定义时间封装成时间对象
	 * 
	 * @param timeArr
	 *            JSONArray
	 * @return List<Map<String, Date>>
	 */
	public List<Map<String, Date>> createCustomTimeObj(JSONArray timeArr) {
		DateFormat dateFormat = DateFormat.getDateInstance();
		List<Map<String, Date>> timeList = new ArrayList<Map<String, Date>>();

		int timeArrLen = timeArr.size();
		try {
			// A bad date stops the loop. The sections parsed before it are returned and the error
			// is only logged.
			for (int i = 0; i < timeArrLen; i++) {
				JSONObject obj = timeArr.getJSONObject(i);
				Map<String, Date> time = new HashMap<String, Date>();
				time
						.put("startTime", dateFormat.parse(obj
								.getString("beginTime")));
				time
						.put("endTime", dateFormat.parse(obj
								.getString("endTime")));
				timeList.add(time);
			}
		} catch (ParseException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return timeList;
	}

	/**
	 * 返回空的字段值列表
	 * 
	 * @param fieldValueJson
	 *            JSONObject
	 * @return List<Map<String, String>>
	 */
	public List<Map<String, String>> createFieldValueObj(
			JSONObject fieldValueJson) {

		// Always returns a new empty list; the argument is not read.
		return new ArrayList<Map<String, String>>();
	}

	/**
	 * 获取缺陷的当前状态
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject getBugStatusInfo(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		JSONArray bugStatusArr = new JSONArray();
		int workFlowId = param.getInt("workFlowId");
		try {

			// Only status names are returned, in the engine map's iteration order. An unknown
			// workflow id throws from getBugStatus and gives flag false.
			Map<Integer, Status> statusMap = getBugStatus(workFlowId);
			if (statusMap != null) {
				for (Map.Entry<Integer, Status> entry : statusMap.entrySet()) {
					bugStatusArr.add(entry.getValue().getName());
				}
			}

			returnObj.put("bugStatusArr", bugStatusArr);
			returnObj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}

		return returnObj;

	}

	/**
	 * 获取状态信息
	 * 
	 * @param workFlowId
	 *            int
	 * @return Map<Integer, Status>
	 */
	public Map<Integer, Status> getBugStatus(int workFlowId) {
		// 获取工作流的引擎单例实例
		Engine engine = Engine.getInstance();
		// The workflow comes from the Engine singleton's map. An id the map lacks gives null, and
		// the next line then throws.
		Map<Integer, Workflow> workFlowMap = engine.getWorkFlow();
		Workflow workFlow = workFlowMap.get(workFlowId);
		return workFlow.getStatuses();
	}

	/**
	 * 返工退回报表
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject getBugreopenReport(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			Integer projectId = param.getInt("projectId");

			JSONObject obj = bugreport.getBugreopenReport(param
					.getInt("projectId"), param.getString("status"), param
					.getInt("num"), param.getInt("startNum"), param
					.getInt("endNum"));

			double repetition_rate = 0;

			// Rate = repeated bugs ÷ bugNum × 100, as a double. 3 of 40 gives 7.5, shown as
			// "7.5%". With bugNum 0 the rate stays 0.0 and no division happens.
			if (obj.getInt("bugNum") > 0) {
				double repetition_bug_arr = obj.getJSONArray(
						"repetition_bug_arr").size();
				double bug_num = obj.getInt("bugNum");
				repetition_rate = (repetition_bug_arr / bug_num) * 100;
			}
			obj.put("repetition_num", obj.getJSONArray("repetition_bug_arr")
					.size());
			obj.put("repetition_rate", repetition_rate + "%");

			// Each repeated bug gets its description text loaded by its bugTextId.
			JSONArray caseArr = obj.getJSONArray("repetition_bug_arr");
			if (caseArr != null) {
				int caseArrLen = caseArr.size();
				JSONObject caseObj = null;
				for (int i = 0; i < caseArrLen; i++) {
					caseObj = caseArr.getJSONObject(i);
					caseObj.put("description", bugView.getBugDescription(caseObj
							.getInt("bugTextId"), projectId));
				}
			}

			// The DAO's object itself becomes the reply, with flag true added.
			returnObj = obj;
			returnObj.put("flag", true);

		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * 验证缺陷是否存在
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject checkBugIsExist(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int bugId = param.getInt("bugId");
			int projectId = param.getInt("projectId");
			// null from the DAO means the bug does not exist. A found bug is returned with all the
			// common fields plus flag true.
			BugTable bt = bugreport.checkBugIsExist(projectId, bugId);
			if (bt == null) {
				returnJson.put("flag", false);
			} else {
				bt.setDescription(bugView.getBugDescription(
						bt.getBugTextId(), projectId));
				returnJson = getJSONObjectByButTable(bt);
				returnJson.put("flag", true);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}

	/**
	 * Maps Chinese export header text to the property keys the old row writer checks. "缺陷类别" is
	 * mapped to the key spelled "servirity", the same spelling the writer tests. The "1_" prefix
	 * marks the history columns that are written as one block.
	 */
	private Map<String, String> getColumns() {
		Map<String, String> ATT_PROPERTISE = new HashMap<String, String>();
		ATT_PROPERTISE.put("状态", "status");
		ATT_PROPERTISE.put("Bug名称", "alias");
		ATT_PROPERTISE.put("缺陷ID", "id");
		ATT_PROPERTISE.put("缺陷类别", "servirity");

		ATT_PROPERTISE.put("严重等级", "priority");
		ATT_PROPERTISE.put("出现频率", "reproducibility");
		ATT_PROPERTISE.put("摘要", "summary");

		ATT_PROPERTISE.put("描述", "description");
		ATT_PROPERTISE.put("创建时间", "dateSubmitted");
		ATT_PROPERTISE.put("最后修改时间", "lastUpdated");

		ATT_PROPERTISE.put("提交人", "reporterId");
		ATT_PROPERTISE.put("处理人", "handlerId");

		ATT_PROPERTISE.put("修复人", "duplicateId");
		ATT_PROPERTISE.put("操作人", "1_username");
		ATT_PROPERTISE.put("操作时间", "1_dateModified");
		ATT_PROPERTISE.put("操作类别", "1_newStatus");
		ATT_PROPERTISE.put("备注", "1_remark");
		return ATT_PROPERTISE;
	}

	/**
	 * 获取版本信息
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONArray
	 */
	public JSONArray queryVersion(JSONObject param) {
		JSONArray testPlanArr = new JSONArray();
		try {
			// Versions come back as TestPlan rows and are sent as id/name pairs. Only SQLException
			// is caught.
			List<TestPlan> list = bugView.queryVersion(param);
			JSONObject obj = null;
			for (TestPlan tp : list) {
				obj = new JSONObject();
				obj.put("id", tp.getPkId());
				obj.put("name", tp.getPlanName());
				testPlanArr.add(obj);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return testPlanArr;
	}

	/**
	 * 获取计划信息
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONArray
	 */
	public JSONArray queryPlanByVersionId(JSONObject param) {
		JSONArray testPlanArr = new JSONArray();
		try {
			List<TestPlan> list = bugView.queryPlanByVersionId(param);
			JSONObject obj = null;
			for (TestPlan tp : list) {
				obj = new JSONObject();
				obj.put("id", tp.getPkId());
				obj.put("name", tp.getPlanName());
				testPlanArr.add(obj);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return testPlanArr;
	}

	/**
	 * 获取计划循环的数据
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONArray
	 */
	public JSONArray queryCycleByPlanId(JSONObject param) {
		JSONArray testPlanArr = new JSONArray();
		try {
			List<TestPlan> list = bugView.queryCycleByPlanId(param);
			JSONObject obj = null;
			for (TestPlan tp : list) {
				obj = new JSONObject();
				obj.put("id", tp.getPkId());
				obj.put("name", tp.getPlanName());
				testPlanArr.add(obj);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return testPlanArr;
	}

	/**
	 * 更新的处理人
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONOBject
	 */
	public JSONObject updateHandPerson(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			bugView.updateHandPerson(param);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 添加缺陷描述
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject addBugDescription(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer bugId = param.getInt("bugId");
			String description = param.getString("description");
			Integer projectId = param.getInt("projectId");
			String userName = param.getString("userName");
			String status = param.getString("status");
			if (description.trim().equals("")) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "追加描述去空格后为空!");
				return returnJson;
			}
			String dateTime = bugView.addBugDescription(bugId, description,
					projectId, userName, status);
			returnJson.put("userName", userName);
			returnJson.put("createDate", dateTime);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 更新项目中所有缺陷的工作流信息
	 * 
	 * @param projectId
	 *            Integer
	 * @param workflowId
	 *            Integer
	 * @return JSONObject
	 */
	public JSONObject addBugWorkflow(Integer projectId, Integer workflowId) {
		JSONObject returnJson = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("condition", "");
		param.put("orderCondition", "");
		// Flag 7, the current project and a page size of 1000 are used to list the project's bugs.
		QueryParameterBean queryBean = new QueryParameterBean();
		queryBean.flag = 7;
		queryBean.current_project_id = projectId;
		queryBean.pageCount = 1000;
		try {
			List<BugTable> btList = bugView.getBugList(queryBean, projectId,
					param);
			// Old workflow rows for the listed bugs are deleted first, then each bug is attached
			// to the new workflow with 1 as the last argument, then statuses are updated. The
			// reply is always an empty object, even on failure.
			bugreport.deleteOldWorkflow(btList);
			for (BugTable bug : btList) {
				System.out.println(bug.getAlias());
				bugreport.addBugWorkflow(bug, workflowId, 1);
			}
			bugreport.changeBugStatus(btList);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
		}
		return returnJson;
	}

	/**
	 * 获取用户角色的信息
	 * 
	 * @param params
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject loadProjectRole(JSONObject params) {
		JSONObject returnJson = new JSONObject();

		// type 1 returns the roles allowed at the current activity. Any other type returns the
		// project's role list from the pick-list DAO.
		if (params.getInt("type") == 1) {
			returnJson.put("roleList", getNextActivityRoles(params
					.getInt("workflow"), params.getInt("curr_activity_id"),
					params.getInt("projectId")));
		} else {
			pickDao.queryForProjectPLMemos("user_table_access_level",
					params.getInt("projectId"));
			returnJson.put("roleList", pickDao.getRoleList(params
					.getInt("projectId")));
		}

		return returnJson;
	}

	/**
	 * 获取基本信息
	 * 
	 * @param items
	 *            List<PickListItem>
	 * @return JSONArray
	 */
	private JSONArray getInfoArray(List<PickListItem> items) {
		JSONArray jsonArr = null;
		if (items.size() > 0) {
			jsonArr = new JSONArray();
			JSONObject json = null;
			// label comes from getDesc and desc from getDisplay. An empty list returns null, not
			// an empty array.
			for (PickListItem item : items) {
				json = new JSONObject();
				json.put("id", item.getValue());
				json.put("label", item.getDesc());
				json.put("desc", item.getDisplay());
				jsonArr.add(json);
			}
			return jsonArr;
		}
		return jsonArr;
	}

	/**
	 * 通过级别加载相应的处理人
	 * 
	 * @param params
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject loadUserByRole(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		try {
			// Users are filtered by project, access level and the typed name.
			returnJson.put("userList", bugreport.loadUserByRole(params
					.getInt("projectId"), params.getInt("access_level"),
					params.getString("queryName")));
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnJson;
	}

	/**
	 * 保存输出配置
	 * 
	 * @param params
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject saveOutConfig(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		// The DAO's result is sent straight back as "flag"; no exception is caught here.
		returnJson.put("flag", bugreport.saveOutConfig(
				params.getInt("projectId"), params.getInt("type"), params
						.getString("value")));
		return returnJson;
	}

	/**
	 * 根据用户所在的项目获取自定义属性
	 * 
	 * @param params
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject queryCustomFieldByProjectId(JSONObject params) {
		JSONObject returnJson = null;
		try {
			// The field service's own JSON becomes the reply, and flag true is added to it.
			returnJson = fieldsService.getFieldsByProjectId(params);
			returnJson.put("flag", true);
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson = new JSONObject();
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 缺陷修改状态(具体和工作流那边一样)
	 * 
	 * @param params
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject updateBugState(JSONObject params) {
		JSONObject json = new JSONObject();
		json.put("flag", true);
		Integer projectId = params.getInt("projectId");
		Integer userId = params.getInt("userId");
		Integer statusId = params.getInt("statusId");
		Integer bugId = params.getInt("bugId");
		params.getInt("originStatusId");
		try {
			Engine engine = Engine.getInstance();
			// The engine workflow is looked up by bug id, and the next activities of the target
			// status are handed to the DAO with the change.
			SimpleWorkflow sw = engine.getWorkflow(bugId, projectId);
			Vector<Integer> nextActivities = sw.findNextActivity(statusId);

			Integer bol = bugView.updateBugState(projectId, userId, statusId,
					bugId, nextActivities, params);
			// DAO codes 1 and -1 mean failure. The code is still returned as "bol" so the client
			// can tell them apart.
			if (bol.intValue() == 1 || bol.intValue() == -1) {
				json.put("flag", false);
			}

			json.put("bol", bol);
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			json.put("flag", false);
		} catch (NotConfiguredException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			json.put("flag", false);
		}
		return json;
	}

	/**
	 * 多条批量转办
	 * 
	 * @param params
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject updateBugStateBath(JSONObject params) {
		JSONObject json = new JSONObject();
		json.put("flag", true);
		Integer projectId = params.getInt("projectId");
		Integer reporterId = 0;
		Integer userId = params.getInt("userId");
		Integer status = params.getInt("status");
		String idstr = params.getString("idstr");
		try {
			// Entries that fail to parse are logged and skipped, not fatal.
			String[] strArr = idstr.split(",");
			List<Integer> idList = new ArrayList<Integer>();
			for (int i = 0; i < strArr.length; i++) {
				try {
					idList.add(Integer.parseInt(strArr[i]));
				} catch (Exception ex) {
					log.error(ex.getMessage());
					ex.printStackTrace();
				}
			}
			Engine engine = Engine.getInstance();
			// The workflow of the first id supplies the next activities for every bug in the
			// batch. An empty id list makes get(0) throw, and that exception is not caught here.
			SimpleWorkflow sw = engine.getWorkflow(idList.get(0), projectId);
			Vector<Integer> nextActivities = sw.findNextActivity(status);
			// reporterId is always 0 for a batch transfer.
			Integer bol = bugView.updateBugStateBath(projectId, reporterId,
					userId, status, idList, nextActivities);
			if (bol == 1) {
				json.put("flag", false);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			json.put("flag", false);
		} catch (NotConfiguredException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			json.put("flag", false);
		}
		return json;
	}

	public JSONObject bugReport2(JSONObject param, List<Integer> roleList,
			String lang) {
		JSONObject returnInfo = null;
		try {
			// 工作流id
			Integer workflowTempId = param.getInt("workflow");
			// accessLevel is read only so that a missing value throws.
			param.getInt("accessLevel");
			Integer projectId = param.getInt("projectId");

			// 验证权限，不是一个人不让操作
			if (checkBugReportEnable(workflowTempId, roleList)) {
				BugTable bug = getBugInfo(param);

				Object customfield = param.get("customfield");
				Object bugfiletableId = param.get("bugfiletableId");

				String desc = param.getString("bug_text_table_description")
						.replaceAll("——", "-");
				String desc1 = param
						.getString("bug_text_table_additional_information");
				// 用户名
				String userName = param.getString("userName");

				returnInfo = bugreport.saveBug(bug, workflowTempId, desc,
						desc1, customfield, bugfiletableId, userName, lang);

				log.debug(param.getInt("projectId") + "_"
						+ param.getInt("bug_table_handler_id"));

				NewTipsServiceImpl.setBugNews(param.getInt("projectId"), param
						.getInt("bug_table_handler_id"));

				// Images arrive as base64 strings with a file type. They are decoded into
				// path/bug/timePath/ before the run-case attachments are copied.
				JSONArray imgJson = param.getJSONArray("imgInputStream");
				// 获取文件路径
				String tmpPath = param.getString("path");
				File tmpfile = new File(tmpPath);
				// Each level is created in turn with mkdir, which makes a single directory, so
				// path, path/bug/ and the timePath folder are built one by one.
				if (!tmpfile.exists())
					tmpfile.mkdir();
				tmpPath = tmpPath.concat("bug/");
				tmpfile = new File(tmpPath);
				if (!tmpfile.exists())
					tmpfile.mkdir();
				// timePath is checked for ".." before it becomes part of the image folder. The
				// same value is reused below for the attachment folder.
				if (hasParentSegment(param.getString("timePath")))
					throw new IOException("invalid file path");
				tmpPath = tmpPath.concat(param.getString("timePath")).concat(
						"/");
				tmpfile = new File(tmpPath);
				if (!tmpfile.exists())
					tmpfile.mkdir();
				// 图片信息的封装
				JSONObject obj = null;
				// 保存图片
				FileOutputStream fos = null;
				byte[] temp = null;
				List<BugFileTable> listImag = new ArrayList<BugFileTable>();
				BugFileTable bugfile = null;
				for (int k = 0; k < imgJson.size(); k++) {
					obj = imgJson.getJSONObject(k);
					// The type becomes the file extension, so it is checked for ".." too.
					if (hasParentSegment(obj.getString("type")))
						throw new IOException("invalid file path");
					String filePath = StringUtil.getTime().toString().concat(".")
							.concat(obj.getString("type"));
					tmpfile = new File(tmpPath.concat(filePath));
					fos = new FileOutputStream(tmpPath.concat(filePath));
					try {
						temp = obj.getString("img").getBytes();
						System.out.println("==========" + Arrays.toString(temp));
						System.out.println("==========" + temp.length);
						// The MIME decoder skips line breaks and other characters that are not
						// base64.
						fos.write(java.util.Base64.getMimeDecoder().decode(temp));
					} finally {
						fos.close();
					}
					bugfile = new BugFileTable();
					bugfile.setBugId(returnInfo.getInt("bug_table_id"));
					// 文件路径
					bugfile.setTitle(filePath);
					bugfile.setDateAdded(StringUtil.getNow1());
					// The uploader's user id is stored in the description column; getWorkflowInfo
					// sends that column back as "userId".
					bugfile.setDescription(param.getString("userId"));
					bugfile.setDiskfile("");
					bugfile.setFilename("");
					// The image size is recorded as 0, not the decoded length.
					bugfile.setFilesize(0L);
					bugfile.setFileType("");
					bugfile.setFolder(param.getString("timePath"));
					listImag.add(bugfile);
				}
				// Image rows are saved before the run-case attachments, so an attachment failure
				// keeps the images.
				bugreport.saveBugFile(listImag, projectId);
				// 添加附件
				JSONArray caseFile = param.getJSONArray("runCaseFile");
				if (caseFile != null && caseFile.size() > 0) {
					// 获取文件路径
					String fileFromPath = param.getString("fromPath");
					String timePath = param.getString("timePath");
					if ("".equals(timePath)) {
						timePath = StringUtil.getTime().toString();
					}

					String fileToPath = param.getString("toPath").concat(
							timePath);

					List<BugFileTable> list = new ArrayList<BugFileTable>(caseFile.size());
					for (int i = 0; i < caseFile.size(); i++) {
						JSONObject json = caseFile.getJSONObject(i);
						String timeFile = json.getString("filePath");
						String name = json.getString("name");

						if ("".equals(timeFile)) {
							continue;
						}

						File parentFile = new File(fileFromPath.concat(name)
								.concat("/").concat(timeFile));
						if (parentFile.exists()) {

							File _parentFile = new File(fileFromPath
									.concat(name));
							File[] childrenFile = _parentFile.listFiles();
							if (childrenFile.length > 0) {
								File newParentFile = new File(fileToPath);
								if (!newParentFile.exists()) {
									newParentFile.mkdir();
								}
								bugfile = new BugFileTable();
								bugfile.setBugId(returnInfo
										.getInt("bug_table_id"));
								// 文件扩展名

								String h = childrenFile[0].getName().substring(
										childrenFile[0].getName().lastIndexOf(
												"."));
								bugfile.setTitle(StringUtil.getTime().toString()
										.concat(h));
								bugfile.setDateAdded(StringUtil.getNow1());
								bugfile.setDescription("");
								bugfile.setDiskfile("");
								bugfile.setFilename(Ixvavex.getUTFString(json.getString("label")));
								bugfile.setFilesize(childrenFile[0].length());
								bugfile.setFileType("");
								bugfile.setFolder(timePath);
								list.add(bugfile);
								// 复制文件
								FileMake.fileCopy(
										childrenFile[0],
										fileToPath.concat("/").concat(
												bugfile.getTitle()));
							}
						}
					}
					// 添加相关文件
					bugreport.saveBugFile(list, projectId);
				}
			} else {
				returnInfo = new JSONObject();
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "no_right");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo = getErrorInfo(e);
		}
		return returnInfo;
	}

	/**
	 * 保存列配置信息
	 * 
	 * @param params
	 *            JSONOBject
	 * @return JSONObject
	 */
	public JSONObject saveColumnConfig(JSONObject params) {
		JSONObject resultObj = new JSONObject();

		try {
			int res = bugView.saveColumnConfig(params.getString("str"), params
					.getInt("projectId"), params.getInt("userId"));

			// DAO result 0 means saved; any other value gives flag false with a message.
			if (res == 0) {
				resultObj.put("flag", true);
				resultObj.put("resultInfo", "保存成功!");
			} else {
				resultObj.put("flag", false);
				resultObj.put("resultInfo", "属性配置保存失败!");
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			resultObj.put("flag", false);
			resultObj.put("resultInfo", "属性配置保存异常!");
			e.printStackTrace();
		}

		return resultObj;
	}

	/**
	 * 获取发送失败的缺陷列表
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 * @throws Exception
	 */
	public JSONObject getSendFailedBugList(JSONObject param) throws Exception {
		JSONObject returnObj = new JSONObject();

		Integer projectId = param.getInt("projectId");
		// Failed-send bugs are listed with status, names, version and id only.
		List<BugTable> list = bugView.getSendFailedBugList(param, projectId);
		JSONArray bugArr = new JSONArray();
		bugView.getBugDescriptionList(list, projectId);
		for (BugTable bt : list) {
			JSONObject obj = new JSONObject();
			obj.put("status", bt.getStatus());
			obj.put("alias", bt.getAlias());
			obj.put("bugnewid", bt.getBugnewid());
			obj.put("version", bt.getVersion());
			obj.put("id", bt.getId());
			bugArr.add(obj);
		}
		returnObj.put("bugArr", bugArr);
		return returnObj;
	}

	public JSONObject loadBug(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String ids = param.getString("ids");
		String projectId = param.getString("projectId");
		// The ids are passed as strings without any parsing.
		String[] idArr = ids.split(",");
		JSONArray jsonArr = bugView.loadBug(idArr, projectId);
		returnJson.put("bugArr", jsonArr);
		return returnJson;

	}

	/**
	 * 根据类别查询类别描述
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject loadCategoryInfoByCateId(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		try {
			int categoryId = param.getInt("categoryId");
			int projectId = param.getInt("projectId");
			returnInfo.put("flag", true);
			// The DAO's role/user data for the category goes into the reply as "roleUserList".
			returnInfo.put("roleUserList", bugView.loadCategoryInfoByCateId(
					categoryId, projectId));
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "数据加载失败！");
			e.printStackTrace();
		}
		return returnInfo;
	}

	/**
	 * 加载饼图报表
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject loadBugReportChart(JSONObject param) {
		JSONObject bugReportChart = new JSONObject();

		try {
			int projectId = param.getInt("projectId");
			int workFlowId = param.getInt("workFlowId");
			bugReportChart.put("flag", true);
			// Four chart sets are loaded one after another. A failure in any of them switches flag
			// to false while keeping the earlier sets.
			bugReportChart.put("bugNotCloseArr", bugView
					.loadModuleBugNotClose(projectId));
			bugReportChart.put("bugModuleCateArr", bugView
					.loadModuleCateBugs(projectId));
			bugReportChart.put("bugModulePriorArr", bugView
					.loadModulePriorityBugs(projectId));
			bugReportChart.put("bugStatusArr", bugView.getBugStatus(projectId,
					workFlowId));
		} catch (Exception e) {
			log.error(e.getMessage());
			bugReportChart.put("flag", false);
			bugReportChart.put("errorInfo", "报表数据加载失败！");
			e.printStackTrace();
		}

		return bugReportChart;
	}

	/**
	 * 获取bug柱状图
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject loadBugBranchChart(JSONObject param) {
		JSONObject bugBranchChart = new JSONObject();

		try {
			int projectId = param.getInt("projectId");
			bugBranchChart.put("moduleBugsArr", bugView
					.loadModuleBug(projectId));
			bugBranchChart.put("bugPriorityArr", bugView
					.loadBugPriority(projectId));
			bugBranchChart.put("moduleRepairArr", bugView
					.loadModuleBugRepairHours(projectId));
		} catch (Exception e) {
			log.error(e.getMessage());
			bugBranchChart.put("flag", false);
			bugBranchChart.put("errorInfo", "报表数据加载失败！");
			e.printStackTrace();
		}

		return bugBranchChart;
	}

	/**
	 * 加载报表表格
	 * 
	 * @param param
	 *            JSONObject
	 * @return JSONObject
	 */
	public JSONObject loadBugReportTable(JSONObject param) {
		JSONObject returnInfo = new JSONObject();

		try {
			int projectId = param.getInt("projectId");
			returnInfo.put("flag", true);
			returnInfo.put("ModuleBugRepairArr", bugView
					.loadModuleBugRepair(projectId));
			returnInfo.put("userCaseBugArr", bugView
					.loadCaseRunAndBugReport(projectId));
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "报表数据加载失败！");
			e.printStackTrace();
		}

		return returnInfo;

	}

	/**
	 * 加载天报表
	 * 
	 * @param param
	 *            JSONOBject
	 * @return JSONObject
	 */
	public JSONObject loadBugDayTable(JSONObject param) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		int differDays = 0;
		JSONObject returnInfo = new JSONObject();
		try {

			String startTime = param.getString("startTime");
			String endTime = param.getString("endTime");
			if (!"".equals(startTime) && !"".equals(endTime)) {
				Date date1 = format.parse(startTime);
				Date date2 = format.parse(endTime);
				// 获得两个时间的毫秒时间差异
				long diff = date2.getTime() - date1.getTime();
				// Whole days between the two dates, truncated: a 29-day span passes and 30 or more
				// is rejected. A range with an empty bound skips the check and the range is passed
				// to the DAO as is.
				differDays = (int) (diff / (1000 * 60 * 60 * 24));

			}
			if (differDays != 0 && differDays >= 30) {
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo",
						"查询时间段不允许超过30天，否则表格无法正常显示全部信息！");
			} else {
				returnInfo = bugView.loadDayCaseRunAndBugReport(param);
				returnInfo.put("flag", true);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "报表数据加载失败！");
			e.printStackTrace();
		}

		return returnInfo;
	}

	public JSONObject getBugReportData(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		// 获取各种状态、等级和类别的所有信息。
		Map<String, List<JSONObject>> allBugProperties = bugreport
				.getAllBugProperties();

		String projectId = params.getString("projectId");
		String startTime = params.getString("startTime");
		String endTime = params.getString("endTime");

		// Project ids "1,2" give " id = 1 or  id = 2". Each id is parsed to an int, so only
		// numbers enter the SQL.
		StringBuffer prs = new StringBuffer();
		if (!"".equals(projectId)) {
			String[] idArr = projectId.split(",");
			for (String id : idArr) {
				if (prs.length() > 0) {
					prs.append(" or ");
				}
				prs.append(" id = ").append(Integer.parseInt(id.trim()));
			}
		}
		// 所有项目的信息
		List<ProjectTable> proList = bugView.getProjectName(prs.toString());

		// The same buffer is cleared and reused for the date condition: " 'start' <=
		// date_submitted and date_submitted <= 'end'", with both dates escaped.
		prs.delete(0, prs.length());
		if (!"".equals(startTime)) {
			prs.append(" '").append(escapeSqlLiteral(startTime)).append("' <= date_submitted ");
		}

		if (!"".equals(endTime)) {
			if (prs.length() > 0) {
				prs.append("and date_submitted <= '").append(
						escapeSqlLiteral(endTime)).append("'");
			} else {
				prs.append(" date_submitted <= '").append(
						escapeSqlLiteral(endTime)).append("'");
			}
		}
		Map<Integer, Map<String, JSONObject>> map = bugView.getAllBug(prs
				.toString(), proList);
		if (proList != null && proList.size() > 0) {
			JSONObject statusData = null;
			JSONArray statusArr = new JSONArray();
			JSONArray priorityArr = new JSONArray();
			JSONArray severityArr = new JSONArray();
			JSONObject item = null;
			JSONObject bean = null;
			String key = null;

			// bug_table_priority goes out as "allServityArr" and "severityDataArr", and
			// bug_table_severity as "allCategoryArr" and "categoryDataArr". The client reads these
			// names.
			List<JSONObject> bug_table_status = allBugProperties
					.get("bug_table_status");// 缺陷状态
			List<JSONObject> bug_table_priority = allBugProperties
					.get("bug_table_priority");// 严重等级
			List<JSONObject> bug_table_severity = allBugProperties
					.get("bug_table_severity");// 优先级

			returnJson.put("allStatusArr", bug_table_status);
			returnJson.put("allServityArr", bug_table_priority);
			returnJson.put("allCategoryArr", bug_table_severity);

			for (ProjectTable pt : proList) {
				statusData = new JSONObject();
				statusData.put("projectId", pt.getId());
				statusData.put("projectName", pt.getName());
				// Each project gets one status, one priority and one severity row. Every possible
				// value gets a count<value> key, and 0 is used when the map has no entry for it.
				if (map.get(pt.getId()) != null
						&& map.get(pt.getId()).get("status") != null) {
					item = map.get(pt.getId()).get("status");
					for (JSONObject d : bug_table_status) {
						bean = d;
						key = "count" + bean.getString("value");
						statusData.put(key, item.containsKey(key) ? item
								.get(key)
								: 0);// 没有数据时为0
					}
				}
				statusArr.add(statusData);

				statusData = new JSONObject();
				statusData.put("projectId", pt.getId());
				statusData.put("projectName", pt.getName());
				if (map.get(pt.getId()) != null
						&& map.get(pt.getId()).get("priority") != null) {
					item = map.get(pt.getId()).get("priority");
					for (JSONObject c : bug_table_priority) {
						bean = c;
						key = "count" + bean.getString("value");
						statusData.put(key, item.containsKey(key) ? item
								.get(key)
								: 0);// 没有数据时为0
					}
				}
				priorityArr.add(statusData);

				statusData = new JSONObject();
				statusData.put("projectId", pt.getId());
				statusData.put("projectName", pt.getName());
				if (map.get(pt.getId()) != null
						&& map.get(pt.getId()).get("severity") != null) {
					item = map.get(pt.getId()).get("severity");
					for (JSONObject l : bug_table_severity) {
						bean = l;
						key = "count" + bean.getString("value");
						statusData.put(key, item.containsKey(key) ? item
								.get(key)
								: 0);// 没有数据时为0
					}
				}
				severityArr.add(statusData);

				returnJson.put("statusDataArr", statusArr);
				returnJson.put("severityDataArr", priorityArr);
				returnJson.put("categoryDataArr", severityArr);
			}
			return returnJson;
		}
		return returnJson;
	}

	public JSONObject getTestReporter(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);

		String projectId = params.getString("projectId");
		String startTime = params.getString("startTime");
		String endTime = params.getString("endTime");

		String queryStr = "";
		// Each id is parsed to an int and joined as "project_id = n" terms with " or ".
		if (!"".equals(projectId)) {
			String[] idArr = projectId.split(",");
			for (String id : idArr) {
				if (!"".equals(queryStr)) {
					queryStr += " or ";
				}
				queryStr += " project_id = " + Integer.parseInt(id.trim());
			}
		}
		List<SysUserDto> userList = accountDAO.getSysUser(queryStr);
		// The case query gets the raw projectId string, while users and bugs use the parsed
		// condition.
		List<Allcase> caseList = bugView.getProjectUserCase(projectId,
				startTime, endTime);

		List<BugTable> bugList = bugView.getProjectUserBug(queryStr, startTime,
				endTime);
		if (userList != null && userList.size() > 0) {
			int caseCount;
			int bugCount;
			// Totals per user: run cases where the project matches and runUser equals the login
			// id, and bugs where the project matches and reporterId equals the user's id.
			for (SysUserDto user : userList) {
				// 运行用例数
				caseCount = 0;
				for (Allcase acase : caseList) {
					if (acase.getProjectId().intValue() == Integer
							.parseInt(user.getProjectId())
							&& user.getLoginId().equals(acase.getRunUser())) {
						caseCount++;
					}
				}
				user.setRunCaseCount(caseCount);

				// 新建缺陷数
				bugCount = 0;
				for (BugTable bug : bugList) {
					if (bug.getProjectId() == Integer.parseInt(user
							.getProjectId())
							&& bug.getReporterId() == Integer.parseInt(user
									.getId())) {
						bugCount++;
					}
				}
				user.setReportBugCount(bugCount);
			}
		}
		returnJson.put("userData", userList);

		JSONArray dataArr = new JSONArray();
		JSONObject json = null;
		DateUtil du = new DateUtil();
		// With no dates given, the range is the first day of the month through today.
		if ("".equals(startTime) && "".equals(endTime)) {
			String[] dateArr = du.getCurrentMonthFirstAndLastDate();
			startTime = dateArr[0];
			endTime = StringUtil.getNowShort();
		}

		int distance = du.showDayDistance(startTime, endTime);
		int dayDistance = distance;
		// 横坐标按周显示
		if (dayDistance > 31) {
			dayDistance = (int) ((dayDistance % 7) == 0 ? (dayDistance / 7)
					: (Math.floor(dayDistance / 7) + 1));
		}
		du.setDateindex(dayDistance);
		String[] chartDate;
		// The choice between weekly and daily labels uses the original distance, not the week
		// count.
		if (distance > 31) {
			chartDate = du.getWeekDate(startTime, endTime);
		} else {
			chartDate = du.getDefaultDate(startTime, endTime);
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		if (userList != null && userList.size() > 0) {
			int dayCaseCount;
			int dayBugCount;
			for (SysUserDto user : userList) {
				json = new JSONObject();
				json.put("projectName", user.getProjectName());
				json.put("userName", user.getLoginId());
				json.put("realName", user.getUsername());
				int i = 0;
				for (String dateStr : chartDate) {
					dayCaseCount = 0;
					dayBugCount = 0;
					json.put("date" + i, dateStr);
					// A label containing "~" is a week range. Run dates and submit times are
					// compared against the parsed start and end dates, both bounds included.
					if (dateStr.contains("~")) {
						String dateStr1 = dateStr.substring(0, dateStr
								.indexOf("~"));
						String dateStr2 = dateStr.substring(dateStr
								.indexOf("~") + 1);
						for (Allcase acase : caseList) {
							try {
								if (df.parse(dateStr1).getTime() <= df.parse(
										acase.getRunTime()).getTime()
										&& df.parse(acase.getRunTime())
												.getTime() <= df.parse(dateStr2)
												.getTime()) {
									if (acase.getProjectId().intValue() == Integer
											.parseInt(user.getProjectId())
											&& user.getLoginId().equals(
													acase.getRunUser())) {
										dayCaseCount++;
									}
								}
							} catch (NumberFormatException e) {
								log.error(e.getMessage());
								e.printStackTrace();
							} catch (ParseException e) {
								log.error(e.getMessage());
								e.printStackTrace();
							}
						}
						json.put("caseColumn" + i, dayCaseCount);
						// 区间内新建缺陷
						for (BugTable bug : bugList) {
							try {
								if (df.parse(dateStr1).getTime() <= bug
										.getDateSubmitted().getTime()
										&& bug.getDateSubmitted().getTime() <= df
												.parse(dateStr2).getTime()) {
									if (bug.getProjectId() == Integer
											.parseInt(user.getProjectId())
											&& bug.getReporterId() == Integer
													.parseInt(user.getId())) {
										dayBugCount++;
									}
								}
							} catch (NumberFormatException e) {
								log.error(e.getMessage());
								e.printStackTrace();
							} catch (ParseException e) {
								log.error(e.getMessage());
								e.printStackTrace();
							}
						}
						json.put("bugColumn" + i, dayBugCount);
					} else {
						// 每日运行用例
						for (Allcase acase : caseList) {
							if (dateStr
									.equals(acase.getRunTime())
									&& acase.getProjectId().intValue() == Integer
											.parseInt(user.getProjectId())
									&& user.getLoginId().equals(
											acase.getRunUser())) {
								dayCaseCount++;
							}
						}
						json.put("caseColumn" + i, dayCaseCount);
						// 每日新建缺陷
						for (BugTable bug : bugList) {
							if (dateStr.equals(df.format(bug
									.getDateSubmitted()))
									&& bug.getProjectId() == Integer
											.parseInt(user.getProjectId())
									&& bug.getReporterId() == Integer
											.parseInt(user.getId())) {
								dayBugCount++;
							}
						}
						json.put("bugColumn" + i, dayBugCount);
					}
					i++;
				}
				dataArr.add(json);
			}
		}
		returnJson.put("charDate", chartDate);
		returnJson.put("userDayData", dataArr);
		return returnJson;
	}

	public List<Integer> queryUserRole(int projectId, int userId) {
		List<Integer> list = new ArrayList<Integer>();
		try {
			list = bugreport.queryUserRole(projectId, userId);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return list;
	}

	public int queryBugModuleId(int projectId) {
		int moduleId = 0;
		try {
			// Any failure is logged and 0 is returned as the module id.
			moduleId = bugreport.queryBugModuleId(projectId);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return moduleId;
	}

	/**
	 * 获取项目工作流ID
	 * 
	 * @param projectId
	 *            int
	 * @return Integer
	 */
	public Integer queryWorkFlowByProjectId(int projectId) {
		int workflow = 0;
		try {
			// Any failure returns -1, which callers can tell apart from a real id.
			workflow = bugreport.queryWorkFlowByProjectId(projectId);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return -1;
		}
		return workflow;
	}


    /**
     * Pick-list access used by loadProjectRole. Like the other DAO fields, it is created with the
     * instance.
     */
    private PickListDAO pickDao = new PickListDAO();

    @Override
    public JSONObject queryBugBaseInfoForView(JSONObject param, String lang) {
        int projectId = param.getInt("projectId");
        // The role id narrows the custom fields returned below to those for that role.
        int roleId = param.getInt("role");
        JSONObject returnInfo = new JSONObject();
        try {
            returnInfo.put("severity", queryForProjectPLMemos("bug_table_severity", projectId));
            returnInfo.put("priority", queryForProjectPLMemos("bug_table_priority", projectId));
            // In this overload statuses come from the bug_table_status pick list, not the workflow
            // engine.
            returnInfo.put("status", queryForProjectPLMemos("bug_table_status", projectId));
            returnInfo.put("defaultFieldArr", getDefaultField(param, lang));
            // -1 is passed in place of a project id.
            returnInfo.put("userList", accountDAO.getAllUser(-1));

            JSONArray fieldArr = bugView.getFieldInfo(projectId, 3, roleId);
            returnInfo.put("fieldArr", fieldArr);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return returnInfo;
    }

    @Override
    public JSONObject bugReport(JSONObject param, String lang) {
        JSONObject returnInfo = null;
        try {
            Integer workflowTempId = param.getInt("workflow");
            Integer accessLevel = param.getInt("accessLevel");
            Integer projectId = param.getInt("projectId");

            // This overload checks a single access level instead of a role list.
            if (checkBugReportEnable(workflowTempId, accessLevel)) {
                BugTable bug = getBugInfo(param);

                Object customfield = param.get("customfield");
                Object bugfiletableId = param.get("bugfiletableId");
                String desc = param.getString("bug_text_table_description").replaceAll("——", "-");
                String desc1 = param.getString("bug_text_table_additional_information");
                String userName = param.getString("userName");

                returnInfo = bugreport.saveBug(bug, workflowTempId, desc, desc1, customfield, bugfiletableId, userName, accessLevel, lang);
                // A save the DAO reports as failed returns at once, with no notification and no
                // attachment copy.
                if (!returnInfo.getBoolean("flag")) {
                    return returnInfo;
                }
                //缺陷提交成功后，保存最新缺陷的信息
                log.debug(param.getInt("projectId") + "_" + param.getInt("bug_table_handler_id"));
                NewTipsServiceImpl.setBugNews(param.getInt("projectId"), param.getInt("bug_table_handler_id"));
                // 复制文件
                JSONArray caseFile = param.getJSONArray("runCaseFile");
                if (caseFile != null && caseFile.size() > 0) {
                    String fileFromPath = param.getString("fromPath");
                    String timePath = param.getString("timePath");
                    // timePath is checked for ".." before it is joined onto toPath.
                    if (hasParentSegment(timePath))
                        throw new IOException("invalid file path");
                    if ("".equals(timePath)) {
                        timePath = StringUtil.getTime().toString();
                    }
                    String fileToPath = param.getString("toPath").concat(timePath);
                    List<BugFileTable> list = new ArrayList<BugFileTable>(caseFile.size());
                    for (int i = 0; i < caseFile.size(); i++) {
                        JSONObject json = caseFile.getJSONObject(i);
                        String timeFile = json.getString("filePath");
                        String name = json.getString("name");
                        if (!"".equals(timeFile)) {
                            // As in the other report methods, filePath only has to exist; the
                            // first child of fromPath+name is what gets copied.
                            File parentFile = new File(fileFromPath.concat(name).concat("/").concat(timeFile));
                            if (parentFile.exists()) {
                                File _parentFile = new File(fileFromPath.concat(name));
                                File[] childrenFile = _parentFile.listFiles();
                                if (childrenFile.length > 0) {
                                    File newParentFile = new File(fileToPath);
                                    if (!newParentFile.exists()) {
                                        newParentFile.mkdir();
                                    }
                                    BugFileTable bugfile = new BugFileTable();
                                    bugfile.setBugId(returnInfo.getInt("bug_table_id"));
                                    // The extension is cut from the last dot. A source name
                                    // without a dot throws and gives an error reply after the bug
                                    // was saved.
                                    String h = childrenFile[0].getName().substring(childrenFile[0].getName().lastIndexOf("."));
                                    bugfile.setTitle(StringUtil.getTime().toString() + h);
                                    bugfile.setDateAdded(StringUtil.getNow1());
                                    bugfile.setDescription("");
                                    bugfile.setDiskfile("");
                                    bugfile.setFilename(Ixvavex.getUTFString(json.getString("label")));
                                    bugfile.setFilesize(childrenFile[0].length());
                                    bugfile.setFileType("");
                                    bugfile.setFolder(timePath);
                                    list.add(bugfile);
                                    FileMake.fileCopy(childrenFile[0], fileToPath.concat("/").concat(bugfile.getTitle()));
                                }
                            }
                        }
                    }
                    // All attachment rows are saved together after every copy has run.
                    bugreport.saveBugFile(list, projectId);
                }
            } else {
                returnInfo = new JSONObject();
                returnInfo.put("flag", false);
                returnInfo.put("errorInfo", "no_right");
            }
        } catch (NotConfiguredException e) {
            returnInfo = getErrorInfo(e);
        } catch (WorkflowAlreadyOpenException e) {
            returnInfo = getErrorInfo(e);
        } catch (SimpleWorkflowException e) {
            returnInfo = getErrorInfo(e);
        } catch (NoSuchIDException e) {
            returnInfo = getErrorInfo(e);
        } catch (WorkflowNotOpenedException e) {
            returnInfo = getErrorInfo(e);
        } catch (SQLException e) {
            returnInfo = getErrorInfo(e);
        } catch (Exception e) {
            returnInfo = getErrorInfo(e);
        }
        return returnInfo;
    }

    @Override
    public JSONObject getWorkflowInfo(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        Integer userId = param.getInt("userId");
        Integer currentActivityId = param.getInt("curr_activity_id");
        Integer roleId = param.getInt("roleId");
        Integer workflowBugId = param.getInt("workflow");
        Integer workFlowId = param.getInt("workFlowId");
        Integer projectId = param.getInt("projectId");
        try {
            // Next activities are computed for the single role id. Unlike the list overload, they
            // are neither sorted nor corrected to the bug's own workflow.
            List<Integer[]> arr_actIds = getNextActivity(userId, currentActivityId, workflowBugId, roleId, projectId);

            // The status names are loaded here directly, with the same effect as getBaseInfo.
            Map<Integer, Status> statusMap = getBugStatus(workFlowId);
            if (statusMap != null) {
                for (Map.Entry<Integer, Status> entry : statusMap.entrySet()) {
                    map_actIdToName.put(entry.getKey(), entry.getValue().getName());
                }
            }

            JSONArray activietyArr = new JSONArray();
            for (Integer[] nActId : arr_actIds) {
                JSONObject json = new JSONObject();
                json.put("id", nActId[0]);
                json.put("label", map_actIdToName.get(nActId[0]));
                json.put("isSteped", nActId[1]);
                activietyArr.add(json);
            }
            returnJson.put("activityList", activietyArr);

            JSONArray roleArr = new JSONArray();//下一步可执行角色
            for (Integer[] nActId : arr_actIds) {
                JSONObject json = new JSONObject();
                JSONArray tmpRoleArr = getNextActivityRoles(workFlowId, nActId[0], projectId);
                // When no roles are configured for the next activity, the caller's access level is
                // offered as the only role.
                if (tmpRoleArr != null && tmpRoleArr.size() > 0) {
                    json.put("roleList", tmpRoleArr);
                } else {
                    Integer access = param.getInt("accessLevel");
                    JSONObject tmpJson = new JSONObject();
                    tmpJson.put("id", access);
                    tmpJson.put("label", map_RoleToName.get(access));
                    tmpRoleArr.add(tmpJson);
                    json.put("roleList", tmpRoleArr);
                }
                json.put("id", nActId[0]);
                roleArr.add(json);
            }
            returnJson.put("statusList", roleArr);

            List<BugHistoryRemark> historyList = bugreport.getBugModifyHistory(workflowBugId, projectId);
            JSONArray historyArr = null;
            if (historyList != null) {
                historyArr = new JSONArray();
                for (BugHistoryRemark bft : historyList) {
                    JSONObject json = new JSONObject();
                    json.put("username", bft.getUsername());
                    // The modification time is sent as stored, without the trimming the other
                    // overload does.
                    json.put("createTime", bft.getDateModified());
                    json.put("status", bft.getNewStatus());
                    json.put("remark", bft.getRemark());
                    historyArr.add(json);
                }
            }
            returnJson.put("historyList", historyArr);

            JSONArray fileArr = null;
            List<BugFileTable> list = bugreport.getBugFileList(workflowBugId, projectId);
            if (list != null) {
                fileArr = new JSONArray();
                for (BugFileTable bft : list) {
                    JSONObject json = new JSONObject();
                    json.put("id", bft.getId());
                    json.put("label", bft.getFilename());
                    json.put("name", bft.getFolder());
                    json.put("filePath", bft.getTitle());
                    json.put("userId", bft.getDescription());
                    // Size is sent in bytes here, while the list overload sends kilobytes.
                    json.put("size", bft.getFilesize());
                    fileArr.add(json);
                }
            }
            returnJson.put("fileList", fileArr);

            returnJson.put("reqId", bugView.queryReqId(workflowBugId, param.getInt("projectId")));
        } catch (WorkflowNotOpenedException e) {
            e.printStackTrace();
            returnJson.put("flag", false);
        } catch (NotConfiguredException e) {
            e.printStackTrace();
            returnJson.put("flag", false);
        } catch (Exception e) {
            e.printStackTrace();
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    @Override
    public JSONObject getAllRole(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        Integer workFlowId = param.getInt("workFlowId");
        Integer projectId = param.getInt("projectId");
        Integer stateId = param.getInt("currentStatusId");
        try {
            getBaseInfo(workFlowId);
            JSONArray roleArr = new JSONArray();
            List<String> list = new ArrayList<String>();
            // Roles of the current state, with duplicates removed by id string: the first
            // occurrence wins and order is kept. Ids 2, 3, 2 give 2, 3.
            JSONArray tmpRoleArr = getNextActivityRoles(workFlowId, stateId, projectId);
            if (tmpRoleArr != null && tmpRoleArr.size() > 0) {
                for (int i = 0; i < tmpRoleArr.size(); i++) {
                    JSONObject ob = (JSONObject) tmpRoleArr.get(i);
                    if (!list.contains(ob.getString("id"))) {
                        roleArr.add(ob);
                        list.add(ob.getString("id"));
                    }
                }
            }
            returnJson.put("roleList", roleArr);
        } catch (Exception e) {
            e.printStackTrace();
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * 获取:可执行活动id
     */

    private List<Integer[]> getNextActivity(Integer userId, Integer currentActivityId, Integer workflowId, Integer roleId, Integer projectId) throws NotConfiguredException, WorkflowNotOpenedException, SQLException {
        // Single-role version of getNextActivity, with the same engine lookup by bug id.
        WorkflowBean wfBean = new WorkflowBean();
        wfBean.setUserId(userId);
        Engine engine = Engine.getInstance();
        SimpleWorkflow sw = engine.getWorkflow(workflowId, projectId);
        return sw.getAccessableActivityIds(wfBean.getUserId(), roleId, currentActivityId, projectId);
    }

    @Override
    public JSONObject operateWorkFlow(JSONObject param, String lang, WorkflowBean wfBean) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        int workFlowId = param.getInt("workFlowId");
        int tar_activity_id = param.getInt("tar_activity_id");
        int bugId = param.getInt("bugId");
        int userId = param.getInt("userId");
        int roleId = param.getInt("roleId");
        int projectId = param.getInt("projectId");
        try {
            getBaseInfo(param.getInt("workFlowId"));
            // The language variant of the transition. Role lists below come straight from
            // configuration with no fallback.
            returnJson = BugWorkflowDeal.operateWorkFlow(param, map_actIdToName, lang, wfBean);

            List<Integer[]> arr_actIds = getNextActivity(userId, tar_activity_id, bugId, roleId, projectId);

            JSONArray activietyArr = new JSONArray();
            for (Integer[] nActId : arr_actIds) {
                JSONObject json = new JSONObject();
                json.put("id", nActId[0]);
                json.put("label", map_actIdToName.get(nActId[0]));
                activietyArr.add(json);
            }
            returnJson.put("activityList", activietyArr);
            JSONArray roleArr = new JSONArray();
            for (Integer[] nActId : arr_actIds) {
                JSONObject json = new JSONObject();
                json.put("roleList", getNextActivityRoles(workFlowId, nActId[0], projectId));
                json.put("id", nActId[0]);
                roleArr.add(json);
            }
            returnJson.put("statusList", roleArr);
        } catch (NotConfiguredException e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        } catch (WorkflowNotOpenedException e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        } catch (Exception ex) {
            log.error(ex.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    @Override
    public JSONObject operateWorkFlowQuick(JSONObject param, String lang, WorkflowBean wfBean) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        int workFlowId = param.getInt("workFlowId");
        int tar_activity_id = param.getInt("tar_activity_id");//更新后的缺陷活动
        int bugId = param.getInt("bugId");
        int userId = param.getInt("userId");
        int roleId = param.getInt("roleId");
        int projectId = param.getInt("projectId");
        try {
            getBaseInfo(param.getInt("workFlowId"));
            // The quick transition in this overload always refreshes activities and roles
            // afterwards, whatever the transition reported.
            returnJson = BugWorkflowDeal.operateWorkFlowQuick(param, map_actIdToName, lang, wfBean);

            List<Integer[]> arr_actIds = getNextActivity(userId, tar_activity_id, bugId, roleId, projectId);

            JSONArray activietyArr = new JSONArray();
            for (Integer[] nActId : arr_actIds) {
                JSONObject json = new JSONObject();
                json.put("id", nActId[0]);
                json.put("label", map_actIdToName.get(nActId[0]));
                activietyArr.add(json);
            }
            returnJson.put("activityList", activietyArr);

            JSONArray roleArr = new JSONArray();//下一步可执行角色
            for (Integer[] nActId : arr_actIds) {
                JSONObject json = new JSONObject();
                JSONArray tmpRoleArr = getNextActivityRoles(workFlowId, nActId[0], projectId);
                // With no roles configured for the next step, the caller's access level is used
                // instead.
                if (tmpRoleArr != null && tmpRoleArr.size() > 0) {
                    json.put("roleList", tmpRoleArr);
                } else {//如果流程图配置的下一步可执行角色为空则，这一步可执行角色为上一步操作者的角色
                    Integer access = param.getInt("accessLevel");
                    JSONObject tmpJson = new JSONObject();
                    tmpJson.put("id", access);
                    tmpJson.put("label", map_RoleToName.get(access));
                    tmpRoleArr.add(tmpJson);
                    json.put("roleList", tmpRoleArr);
                }
                json.put("id", nActId[0]);
                roleArr.add(json);
            }
            returnJson.put("statusList", roleArr);
        } catch (NotConfiguredException e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        } catch (WorkflowNotOpenedException e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        } catch (Exception ex) {
            log.error(ex.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    @Override
    public JSONObject defaultFilter(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            // The DAO gets the filter id, the user id and the project id.
            filterDAO.defaultFilter(param.getInt("id"), param.getInt("userId"), param.getInt("projectId"));
        } catch (SQLException e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "default filter fail");
        }
        return returnJson;
    }

    @Override
    public JSONObject searchBugByFilter(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        try {
            JSONArray jsonArr = new JSONArray();
            // The filter string goes to the DAO unchanged. Dates are sent with Date.toString(), so
            // a null date throws and gives the "default filter fail" reply.
            List<BugTable> list = filterDAO.searchBugByFilter(param.getString("filterString"), param.getInt("projectId"));
            for (BugTable bt : list) {
                JSONObject json = new JSONObject();
                json.put("id", bt.getId());
                json.put("alias", bt.getAlias());
                json.put("bugnewid", bt.getBugnewid());
                json.put("priority", bt.getPriority());
                json.put("severity", bt.getSeverity());
                json.put("dateSubmitted", bt.getDateSubmitted().toString());
                json.put("lastUpdated", bt.getLastUpdated().toString());
                json.put("status", bt.getStatus());
                json.put("activityId", bt.getSponsorshipTotal());
                jsonArr.add(json);
            }
            returnJson.put("returnInfo", jsonArr);
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "default filter fail");
        }
        return returnJson;
    }

    private List<BugTable> getBugListByFilter(Integer projectId, StringBuffer condition, int type, int pageIndex, int pageCount, String field_condition) throws Exception {
        if (field_condition != null && field_condition.length() > 0) {
            condition.append(field_condition);
        }
        // Overload without a cycle: only the extra field condition is appended to the caller's
        // buffer.
        return bugView.getBugListByFilter(condition.toString(), type, pageIndex, pageCount, projectId);
    }

    private Integer getBugListCountByFilter(Integer projectId, StringBuffer condition, String field_condition) throws Exception {
        if (field_condition != null && field_condition.length() > 0) {
            condition.append(field_condition);
        }
        // Both table names are prefixed with the value of setDatabase(projectId), giving
        // "<db>.bug_table b inner join <db>.custom_field_value_table c ...".
        StringBuffer sbTotal = new StringBuffer()
                .append("select count(*) from ").append(setDatabase(projectId))
                .append(".bug_table b inner join ").append(setDatabase(projectId))
                .append(".custom_field_value_table c on b.id= c.bug_id and b.project_id = c.project_id where b.project_Id=")
                .append(projectId);
        Integer total = bugView.getBugListByFilterTotal(sbTotal, condition.toString());
        return total;
    }

    @Override
    public byte[] outBugZip(JSONObject param, String lang) {
        String path = param.getString("path");
        String projectId = param.getString("projectId");

        // The project's bugTmp folder is emptied first, so the zip contains only this export.
        String filePath = path + "file/" + projectId + "/bugTmp/";
       OutBugZipUtil.deleteFile(new File(filePath)); // 清空bugTmp文件夹
        byte[] bytes = null;
        // The result is "fileName", char 0, then a comma-separated list of attachment folders.
        String results = createBugExcel(param, lang);//生成excel
        if (results == null) {
            return null;
        }
        char spiltChar = 0x0;
        // Splitting on char 0 separates the workbook name from the folder list. With no
        // attachments only the name is present.
        String[] resStrs = results.split(String.valueOf(spiltChar));
        String fileName = resStrs[0];
        String dirNames = "";
        if (resStrs.length > 1) {
            dirNames = resStrs[1];
        }

        // 被打包的excel临时文件地址
        String tempPath = path + "file/" + projectId + "/bugTmp/" + fileName + ".xls";
        System.out.println(tempPath);
        File xlsTempFile = new File(tempPath);
        // excel中选中的缺陷的附件打包到buTmp
        if (!"".equals(dirNames)) {
            // Each folder is copied from bug/<folder>/ into bugTmp/<folder>/. A failed copy is
            // printed and the loop goes on.
            String[] dirTemps = dirNames.split(",");
            for (int i = 0; i < dirTemps.length; i++) {
                if (dirTemps[i] != "") {
                    // 源文件地址
                    String oldPath = path + "file/" + projectId + "/bug/" + dirTemps[i] + "/";
                    String newPath = filePath + dirTemps[i] + "/";
                    try {
                    	OutBugZipUtil.copyDir(oldPath, newPath);
                    } catch (IOException e) {
                        System.out.println("拷贝缺陷附件文件夹出错！");
                        e.printStackTrace();
                    }
                }
            }
        }

        // 打包bugTmp
        String zipPath = path + "file/" + projectId + "/outPutBugs.zip"; // zip打包后的文件路径
        // Everything in bugTmp, workbook and attachment folders, is zipped into outPutBugs.zip in
        // the project folder.
        OutBugZipUtil.zipMultiFile(filePath, zipPath, false);
        // inputstream转换成byte[]
        InputStream file = null;
        File zipfile = new File(zipPath);
        if (zipfile.exists()) {
            try {
                file = new FileInputStream(zipfile);
                // available() is used as the zip size and the bytes are read in one call.
                bytes = new byte[file.available()];
                file.read(bytes, 0, bytes.length);

            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                if (file != null) {
                    try {
                        file.close();

                    } catch (IOException e) {
                        log.error(e.getMessage());
                    }
                }
            	// The workbook and zip are deleted whether or not reading worked. Copied
            	// attachment folders stay in bugTmp until the next export empties it.
            	xlsTempFile.delete(); //删除xls
                zipfile.delete(); //删除zip
            }
        }

        return bytes;
    }

    public String createBugExcel(JSONObject param, String lang) {
        String fileName = null;
        WritableWorkbook book = null;

        String attachment = "";// 项目中缺陷附件名
        String dirsStr = "";

        try {
            // The file name is fixed, so every export of a project writes the same bugTmp file.
            fileName = "缺陷集合";
            String path = param.getString("path");
            String projectId2 = param.getString("projectId");

            // Status names are loaded before rows are written, because status cells are labelled
            // from the shared map.
            getBaseInfo(param.getInt("workFlowId"));

            String filePathSrc = path + "file/" + projectId2 + "/bugTmp/";
            // mkdir creates only the bugTmp level, so path/file/<projectId>/ must already exist.
            if (!new File(filePathSrc).exists()) {
                new File(filePathSrc).mkdir();
            }
            String filePath1 = path + "file/" + projectId2 + "/bugTmp/" + fileName + ".xls";

            // 生成JExcelApi二维数据模板
            book = Workbook.createWorkbook(new File(filePath1));
            WritableSheet sheet = null;
            int projectId = param.getInt("projectId");
            List<BugTable> bugList = getBugListForOut(param);
            if (bugList == null || bugList.size() == 0) {
                return null;
            }

            //处理严重性，紧急，频率属性值
            Map<Short, String> bug_severity_map = bugView.returnHashMap("bug_table_severity", projectId);
            Map<Short, String> bug_priority_map = bugView.returnHashMap("bug_table_priority", projectId);
            Map<Short, String> bug_reproducibility_map = bugView.returnHashMap("bug_table_reproducibility", projectId);
            Map<Integer, String> userMap = accountDAO.getUserMap(projectId);
            JSONArray fieldsInfoArr = param.getJSONArray("fieldIds");
            int length = fieldsInfoArr.size();
            JSONObject json = null;
            List<String> dynAttInfo = new ArrayList<String>();
            List<String> basePropertise = new ArrayList<String>();
            StringBuffer column = new StringBuffer();
            boolean isFile = false;
            for (int i = 0; i < length; i++) {
                json = fieldsInfoArr.getJSONObject(i);
                int id = Integer.parseInt(json.getString("id"));
                String name = json.getString("name");
                int seq = json.getInt("label");
                // A selected "附件" header turns on the attachment columns written after each bug's
                // custom values.
                if ("附件".equals(name.trim())) {
                    isFile = true;
                }
                // id greater than 0 marks a custom attribute whose value column is "value" plus
                // the label number; other ids are built-in headers.
                if (id > 0) {
                    dynAttInfo.add(name.trim());//加入缺陷表自定义字段
                    column.append(",value" + seq);
                } else {
                    basePropertise.add(name.trim());//加入缺陷表原有字段
                }
            }
            Map<Integer, String[]> fieldInfoMap = bugView.getBugAttributeValue(projectId, bugList, column.toString(), dynAttInfo.size());
            bugView.getBugListHistory(bugList, projectId);
            sheet = book.createSheet("0", 0);

            int colindex_1 = 0;
            int line = 0;
            for (String str : basePropertise) {
                this.createCellJXL(str, colindex_1++, line, sheet);
            }
            for (String att : dynAttInfo) {
                this.createCellJXL(att, colindex_1++, line, sheet);

            }
            line++;

            int bugSize = bugList.size();
            //下面为缺陷表单个属性和自定义属性以及修改历史

            int tmpRow = 0;
            for (int i = 0; i < bugSize; i++) {
                Integer columnIndex = 0;
                tmpRow = line;
                BugTable bt = bugList.get(i);
                // Writes the built-in and history cells for the bug and returns the next free row.
                tmpRow = getHSSFRowValueJXL(bt, basePropertise, bug_severity_map, bug_priority_map, bug_reproducibility_map, userMap, bt.getHistoryList(), columnIndex, tmpRow, sheet, lang);
                //写缺陷自定义字段数据
                columnIndex = basePropertise.size();
                String[] dynFieldArray = fieldInfoMap.get(bt.getId());
                if (dynFieldArray != null && dynFieldArray.length > 0) {
                    for (int j = 0; j < dynFieldArray.length; j++) {
                        String s = dynFieldArray[j];
                        this.createCellJXL(s, columnIndex++, line, sheet);
                    }
                }

                //获取缺陷附件
                if (isFile) {
                    int bugId = bt.getBugnewid();
                    // getBugFileInfo gives a comma-separated list; each entry's text before its
                    // first "/" is the attachment folder. An entry without "/" makes substring
                    // throw and ends the row loop through the outer catch.
                    attachment = bugView.getBugFileInfo(projectId, bugId);
                    if (!"".equals(attachment)) {
                        String[] attachNames = attachment.split(",");
                        int rowNum = line;
                        // After the custom values, columnIndex is the built-in count plus the
                        // values written. With 5 built-ins and 2 custom values that is 7, so
                        // colNum is 4, the last built-in column.
                        int colNum = columnIndex - dynAttInfo.size() - 1;
                        if (attachNames.length > 0) {
                            for (int j = 0; j < attachNames.length; j++) {
                                // Each folder is added to dirsStr with a trailing comma. outBugZip
                                // later splits this list to copy the folders.
                                dirsStr = dirsStr + attachNames[j].substring(0, (attachNames[j].indexOf("/"))) + ",";
                                String fujianPath = attachNames[j].substring(0, (attachNames[j].indexOf("/")));
                                this.createCellJXL(fujianPath, colNum, rowNum, sheet);
                                rowNum++;
                            }
                        }
                        // Attachment folders go one per row below the bug, and line moves past
                        // them.
                        line = rowNum;
                    }
                }
                // line moves to whichever reached further: the attachment rows or the history
                // rows.
                if (tmpRow > line) {
                    line = tmpRow;
                }


            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (book != null) {
                try {
                    book.write();
                    book.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        char splitChar = 0x0;
        // The name and folder list are joined with char 0, giving "缺陷集合", char 0, "f1,f2,". An
        // exception still reaches this return, with whatever dirsStr had collected.
        return fileName + splitChar + dirsStr;
    }

    private int getHSSFRowValueJXL(BugTable bt, List<String> basePropertise, Map<Short, String> bug_severity_map, Map<Short, String> bug_priority_map, Map<Short, String> bug_reproducibility_map, Map<Integer, String> userMap, List<BugHistoryRemark> historyList, Integer columnIndex, int tmpRow, WritableSheet sheet, String lang) {
        boolean isRemark = false;
        int historyRow = tmpRow; //历史行数

        // Header text is matched against names translated for the given language. History headers
        // are tested below against fixed Chinese text.
        Map<String, String> ATT_PROPERTISE = this.getColumns(lang);
        for (int c = 0; c < basePropertise.size(); c++) {
            String str = basePropertise.get(c);
            String propertyName = ATT_PROPERTISE.get(str.trim());
            if ("status".equals(propertyName)) { //缺陷状态
                Integer statusId = (int) bt.getStatus();
                if (map_actIdToName != null && map_actIdToName.containsKey(statusId)) {
                    // Status text is translated through TCLang. The column advances even when the
                    // status id has no name, so later cells stay under their headers.
                    this.createCellJXL(TCLang.getString(map_actIdToName.get(statusId), lang), columnIndex, tmpRow, sheet);
                }
                columnIndex++;
            } else if ("alias".equals(propertyName)) {
                String alias = bt.getAlias();
                this.createCellJXL(alias, columnIndex++, tmpRow, sheet);
            } else if ("bugnewid".equals(propertyName)) {
                String s = "" + bt.getBugnewid();
                this.createCellJXL(s, columnIndex++, tmpRow, sheet);
            } else if ("servirity".equals(propertyName)) { //严重性
                if (bug_severity_map != null && bug_severity_map.containsKey(bt.getSeverity())) {
                    String string = TCLang.getString(bug_severity_map.get(bt.getSeverity()), lang);
                    this.createCellJXL(string, columnIndex, tmpRow, sheet);
                }
                columnIndex++;
            } else if ("reproducibility".equals(propertyName)) { //频率
                if (bug_reproducibility_map != null && bug_reproducibility_map.containsKey(bt.getReproducibility())) {
                    this.createCellJXL(TCLang.getString(bug_reproducibility_map.get(bt.getReproducibility()), lang), columnIndex, tmpRow, sheet);
                }
                columnIndex++;
            } else if ("priority".equals(propertyName)) { //紧急
                if (bug_priority_map != null && bug_priority_map.containsKey(bt.getPriority())) {
                    this.createCellJXL(TCLang.getString(bug_priority_map.get(bt.getPriority()), lang), columnIndex, tmpRow, sheet);
                }
                columnIndex++;
            } else if ("summary".equals(propertyName)) {
                String summary = bt.getSummary();
                this.createCellJXL(summary, columnIndex++, tmpRow, sheet);
            } else if ("description".equals(propertyName)) {
                String description = bt.getDescription();
                this.createCellJXL(description, columnIndex++, tmpRow, sheet);
            } else if ("dateSubmitted".equals(propertyName)) {
                String formatDate = StringUtil.getFormatDate(bt.getDateSubmitted());
                this.createCellJXL(formatDate, columnIndex++, tmpRow, sheet);
            } else if ("lastUpdated".equals(propertyName)) {
                String formatDate = StringUtil.getFormatDate(bt.getLastUpdated());
                this.createCellJXL(formatDate, columnIndex++, tmpRow, sheet);
            } else if ("reporterId".equals(propertyName)) {
                String s = userMap.get(bt.getReporterId());
                this.createCellJXL(s, columnIndex++, tmpRow, sheet);
            } else if ("handlerId".equals(propertyName)) {
                String s = userMap.get(bt.getHandlerId());
                this.createCellJXL(s, columnIndex++, tmpRow, sheet);
            } else if ("duplicateId".equals(propertyName)) {
                String s = userMap.get(bt.getDuplicateId());
                this.createCellJXL(s, columnIndex++, tmpRow, sheet);
            } else if (propertyName == null || propertyName.equals("")) {
                columnIndex++;
            } else {
                // The first "1_" header writes the whole history block, one remark per row from
                // the bug's row down. A cell is written only when the literal header "操作人",
                // "修改时间", "修改状态" or "备注" is selected. The "附件" key maps to "attachment", which
                // matches no branch, so it neither writes nor moves the column.
                if (propertyName.startsWith("1_") && !isRemark) { //修改历史
                    isRemark = true;
                    if (historyList != null && historyList.size() > 0) {
                        int historyColumn = columnIndex;
                        for (int k = 0; k < historyList.size(); k++) {
                            historyColumn = columnIndex; //从历史属性的第一列开始...
                            BugHistoryRemark remark = historyList.get(k);
                            if (remark == null) {
                            } else {
                                if (basePropertise.indexOf("操作人") != -1)
                                    this.createCellJXL(remark.getUsername(), historyColumn++, historyRow, sheet);
                                if (basePropertise.indexOf("修改时间") != -1)
                                    this.createCellJXL(remark.getDateModified(), historyColumn++, historyRow, sheet);
                                if (basePropertise.indexOf("修改状态") != -1)
                                    this.createCellJXL(TCLang.getString(remark.getNewStatus(), lang), historyColumn++, historyRow, sheet);
                                if (basePropertise.indexOf("备注") != -1)
                                    this.createCellJXL(remark.getRemark(), historyColumn++, historyRow, sheet);
                            }
                            historyRow++;
                        }
                        columnIndex = historyColumn;
                    } else {
                        columnIndex++;
                    }
                }
            }
        }
        // Returns the row after the last history line, or the next row when there was no history:
        // a bug on row 4 with three remarks returns 7.
        if (tmpRow < historyRow) {
            tmpRow = historyRow;
        } else {
            tmpRow++;
        }
        return tmpRow;
    }

    @Override
    public JSONObject getBugUpOrDown(JSONObject param) {
        Integer projectId = param.getInt("projectId");
        QueryParameterBean querybean = getQueryBean(param);
        int bugId = param.getInt("bugId");
        int type = param.getInt("type");
        int queryType = param.getInt("queryType");
        // queryType 1 finds the neighbouring bug within a saved filter; other values use the
        // ordinary list query. type is passed on unchanged to both.
        if (queryType == 1) {
            Integer filterId = param.getInt("id");
            return getBugUpOrDownByFilter(querybean, bugId, type, filterId, projectId);
        } else {
            return getBugUpOrDownByBase(querybean, bugId, type, projectId);
        }
    }

    public JSONObject getBugUpOrDownByFilter(QueryParameterBean querybean, Integer bugId, Integer type, Integer filterId, Integer projectId) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            FiltersTable filter = filterDAO.queryFilter(filterId, projectId);
            if (filter != null) {
                // A missing neighbour leaves "returnInfo" out while flag stays true.
                BugTable bt = bugView.getBugUpOrDownByFilter(filter, bugId.intValue(), projectId, type);
                if (bt != null) {
                    bt.setDescription(bugView.getBugDescription(bt.getBugTextId(), projectId));
                    JSONObject json = getJSONObjectByButTable(bt);
                    // The neighbour's requirement id is looked up separately and added as "rqId".
                    json.put("rqId", bugView.getRequirementRqIdByBugId(bt.getId(), projectId));
                    returnJson.put("returnInfo", json);
                }
            } else {
                returnJson.put("flag", false);
                returnJson.put("errorInfo", "fiter not exist!");
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "query bugList by filter fail");
        }
        return returnJson;
    }

    public JSONObject getBugUpOrDownByBase(QueryParameterBean querybean, Integer bugId, Integer type, Integer projectId) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            BugTable bt = bugView.getBugUpOrDown(querybean, bugId, type, projectId);//查询出跟更新的缺陷相邻的缺陷
            if (bt != null) {
                bt.setDescription(bugView.getBugDescription(bt.getBugTextId(), projectId));
                JSONObject json = getJSONObjectByButTable(bt);
                json.put("rqId", bugView.getRequirementRqIdByBugId(bt.getId(), projectId));
                returnJson.put("returnInfo", json);
            }
        } catch (SQLException e) {
            // Only SQLException switches flag to false. Other exceptions are logged and the reply
            // keeps flag true.
            log.info("bug query fail:" + e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "query Bug fail");
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return returnJson;
    }

    @Override
    public JSONObject getFieldReportData(JSONObject param) throws Exception {
        JSONObject returnObj = new JSONObject();
        Integer projectId = param.getInt("projectId");
        // isCategory selects the per-category field report instead of the plain one.
        if (param.getBoolean("isCategory")) {
            returnObj.put("vcArr", fieldsDao.getFieldReportDataByCategory(param, projectId));
        } else {
            returnObj.put("vcArr", fieldsDao.getFieldReportData(param, projectId));
        }
        return returnObj;
    }

    @Override
    public JSONObject getBugFieldReportData(JSONObject param, String lang) {
        JSONObject returnObj = new JSONObject();
        List<String> field_condition_list = new ArrayList<String>();
        JSONArray field_condition_arr = param.getJSONArray("condition");
        int len = field_condition_arr.size();
        JSONObject field = null;
        // Only entries marked as conditions on built-in columns (negative colId) become SQL. This
        // runs outside the try, so an exception from getDFieldConditionByType reaches the caller.
        for (int i = 0; i < len; i++) {
            field = field_condition_arr.getJSONObject(i);
            if (field.getBoolean("condition")) {
                if (field.getInt("colId") < 0) {
                    field_condition_list.add(getDFieldConditionByType(field, param.getInt("projectId")));
                }
            }
        }
        try {
            // x_data_way 1 groups by a field's values, with each group as [col_id, name]. Any
            // other value groups by time sections given as [beginTime, endTime].
            if (param.getInt("x_data_way") == 1) {
                Integer projectId = param.getInt("projectId");
                List<String[]> field_value = fieldsDao.getFieldById(projectId, param.getString("x_data"), lang);
                List<String[]> fields = new ArrayList<String[]>();
                JSONArray groups = param.getJSONArray("group");
                int g_len = groups.size();
                JSONObject group = null;
                String[] fieldArr = null;
                for (int i = 0; i < g_len; i++) {
                    group = groups.getJSONObject(i);
                    fieldArr = new String[2];
                    fieldArr[0] = group.getString("col_id");
                    fieldArr[1] = group.getString("name");
                    fields.add(fieldArr);
                }
                returnObj = fieldsDao.getBugFieldReportData(projectId, field_value, fields, field_condition_list);
            } else {
                List<String[]> time_list = new ArrayList<String[]>();
                JSONArray time_arr = param.getJSONArray("group");
                len = time_arr.size();
                JSONObject time = null;
                String[] begin_end_time = null;
                for (int i = 0; i < len; i++) {
                    time = time_arr.getJSONObject(i);
                    begin_end_time = new String[2];
                    begin_end_time[0] = time.getString("beginTime");
                    begin_end_time[1] = time.getString("endTime");
                    time_list.add(begin_end_time);
                }
                JSONArray bug_Report_data_Arr = fieldsDao.getBugTimeReportData(param.getInt("projectId"), time_list, field_condition_list);
                returnObj.put("report_data", bug_Report_data_Arr);
            }
            returnObj.put("flag", true);
        } catch (Exception e) {
            e.printStackTrace();
            returnObj.put("flag", false);
        }
        return returnObj;
    }

    @Override
    public JSONArray getDefaultField(JSONObject param, String lang) {
        JSONArray returnObj = new JSONArray();

        int projectId = param.getInt("projectId");
        try {
            // Language-aware field list with the same wrapping as getDefaultField, except that the
            // status values are not replaced here.
            JSONArray fields = bugView.getDefaultField(projectId, lang);
            JSONObject field = null;
            JSONObject fmpField = null;
            int len = fields.size();
            for (int i = 0; i < len; i++) {
                fmpField = fields.getJSONObject(i);
                field = new JSONObject();
                field.put("fieldId", "");
                field.put("fieldName", fmpField.get("name"));
                field.put("fieldType", fmpField.get("type"));
                field.put("fieldValue", fmpField.get("value"));
                field.put("fieldCol", "");
                field.put("column_name", fmpField.get("column_name"));
                field.put("fieldWay", "1");
                returnObj.add(field);
            }
            return returnObj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnObj;
    }

    @Override
    public JSONObject getNewBugReprotData(JSONObject param, String lang) {
        JSONObject returnObj = new JSONObject();
        JSONArray horizontalAxis2 = new JSONArray();
        horizontalAxis2.add("");
        try {
            int projectId = param.getInt("projectId");
            Map<String, String> flagKeyMap = null;
            String x_field_column = param.getString("x_field_column");
            JSONArray x_field_value_arr = param.optJSONArray("x_field_value_arr");


            JSONArray flagJsonArr = new JSONArray();
            // Severity values on the x axis are recoded P1, P2, … in place, and a legend is built,
            // as in the overload without a language.
            if ("severity".equals(x_field_column)) {//严重性
                for (int i = 0; i < x_field_value_arr.size(); i++) {
                    JSONObject tmpJson = x_field_value_arr.getJSONObject(i);
                    String tmpCount = "P" + (i + 1);
                    JSONObject flagJson = new JSONObject();
                    flagJson.put("label", tmpCount + " : " + tmpJson.get("name"));
                    flagJsonArr.add(flagJson);

                    if (flagKeyMap == null) {
                        flagKeyMap = new HashMap<String, String>();
                    }
                    flagKeyMap.put(tmpJson.getString("name"), tmpCount);
                    tmpJson.put("name", tmpCount);
                }
                returnObj.put("flagJson", flagJsonArr);
            }
            JSONObject group_field = param.getJSONObject("x_field_group");
            String group_field_condition = param.getString("group_field_condition");
            int len = x_field_value_arr.size();
            JSONArray horizontalAxis = new JSONArray();
            JSONArray group_field_value_arr = group_field.getJSONArray("group_field_value_arr");
            JSONObject group_field_value = null;
            len = group_field_value_arr.size();
            String group_field_name = group_field.getString("group_field_name");
            // Grouping by severity reuses the x-axis codes when they exist, otherwise it numbers
            // its own.
            boolean flag = flagKeyMap != null;
            for (int i = 0; i < len; i++) {
                group_field_value = group_field_value_arr.getJSONObject(i);
                if ("severity".equals(group_field_name)) {
                    if (flag) {
                        horizontalAxis.add(flagKeyMap.get(group_field_value.getString("name")));
                        group_field_value.put("name", flagKeyMap.get(group_field_value.getString("name")));
                    } else {
                        if (flagKeyMap == null) {
                            flagKeyMap = new HashMap<String, String>();
                        }

                        String tmpCount = "P" + (i + 1);
                        JSONObject flagJson = new JSONObject();
                        flagJson.put("label", tmpCount + " : " + group_field_value.get("name"));
                        flagJsonArr.add(flagJson);

                        if (flagKeyMap == null) {
                            flagKeyMap = new HashMap<String, String>();
                        }
                        flagKeyMap.put(group_field_value.getString("name"), tmpCount);

                        horizontalAxis.add(tmpCount);
                        group_field_value.put("name", tmpCount);
                    }
                } else {
                    horizontalAxis.add(group_field_value.getString("name"));
                }
            }
            if ("severity".equals(group_field_name) && !flag) {
                returnObj.put("flagJson", flagJsonArr);
            }
            returnObj.put("bugReportData", fieldsDao.getNewBugReprotData(projectId,
                    group_field, x_field_column, group_field_condition, x_field_value_arr, horizontalAxis2, flagKeyMap));
            returnObj.put("horizontalAxis", horizontalAxis);
            // The total rows are labelled with translated strings.
            returnObj.put("bugReportTableData",
                    getBugReportTableData(returnObj.getJSONArray("bugReportData"), horizontalAxis, lang));

            returnObj.put("horizontalAxis2", horizontalAxis2);
            returnObj.put("flag", true);
            return returnObj;
        } catch (Exception e) {
            returnObj.put("flag", false);
            e.printStackTrace();
        }
        return returnObj;
    }

    public JSONArray getBugReportTableData(JSONArray bugReportData, JSONArray horizontalAxis, String lang) {
        JSONArray bugReportTableDataArr = new JSONArray();
        int len = horizontalAxis.size();
        JSONObject A = null;
        for (int i = 0; i < len; i++) {
            A = new JSONObject();
            A.put("value0", horizontalAxis.getString(i));
            int len2 = bugReportData.size();
            for (int j = 0; j < len2; j++) {
                JSONObject B = bugReportData.getJSONObject(j);
                A.put("value" + (j + 1), B.getString(horizontalAxis.getString(i)));
            }
            bugReportTableDataArr.add(A);
        }

        int h_count = 0;
        JSONObject x = new JSONObject();
        // Same layout as the Chinese-labelled version: a subtotal row per series, and a total row
        // with the grand total in the last series column.
        x.put("value0", TCLang.getString("bugManagerServiceImpl.sum", lang));
        JSONObject h = new JSONObject();
        h.put("value0", TCLang.getString("bugManagerServiceImpl.total", lang));
        len = bugReportData.size();
        for (int i = 0; i < len; i++) {
            JSONObject g = bugReportData.getJSONObject(i);

            int x_count = 0;
            for (int j = 0; j < horizontalAxis.size(); j++) {
                x_count = x_count + g.getInt(horizontalAxis.getString(j));
            }
            h_count = h_count + x_count;
            x.put("value" + (i + 1), x_count);
            h.put("value" + (i + 1), "");
        }

        if (len > 0) {
            h.put("value" + len, h_count);
            bugReportTableDataArr.add(x);
            bugReportTableDataArr.add(h);
        }

        return bugReportTableDataArr;
    }

    @Override
    public JSONObject getNewTimeBugReprotData(JSONObject param, String lang) {
        JSONObject returnObj = new JSONObject();
        try {
            int projectId = param.getInt("projectId");
            int time_way = param.getInt("time_way");
            String begin_time_str = param.getString("begin_time");
            String end_time_str = param.getString("end_time");
            JSONArray time_section_arr = param.getJSONArray("time_section");
            JSONObject time_group_field = param.getJSONObject("time_group_field");
            JSONArray group_field_value_arr = time_group_field.getJSONArray("group_field_value_arr");

            JSONArray flagJsonArr = new JSONArray();
            // For severity grouping, names are replaced in place by P codes before the buckets are
            // built.
            if ("severity".equals(time_group_field.get("group_field_name"))) {//严重性
                for (int i = 0; i < group_field_value_arr.size(); i++) {
                    JSONObject tmpgroupJson = group_field_value_arr.getJSONObject(i);
                    String tmpCount = "P" + (i + 1);
                    JSONObject flagJson = new JSONObject();
                    flagJson.put("label", tmpCount + " : " + tmpgroupJson.getString("name"));
                    flagJsonArr.add(flagJson);
                    tmpgroupJson.put("name", tmpCount);
                }
                returnObj.put("flagJson", flagJsonArr);
            }

            DateFormat dateFormat = DateFormat.getDateInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            List<Map<String, Object>> times = new ArrayList<Map<String, Object>>();
            Map<String, Object> time = null;
            List<Map<String, String>> field = null;
            Map<String, String> value = null;
            int len = 0;
            int len2 = 0;
            int len3 = 0;
            JSONObject obj = null;
            String group_field_coumn = time_group_field.getString("group_field_coumn");
            String group_field_condition = param.getString("group_field_condition");
            if (time_way == 1) {
                len = time_section_arr.size();
                for (int i = 0; i < len; i++) {
                    JSONObject time_section = time_section_arr.getJSONObject(i);
                    String begin_time = time_section.getString("beginTime");
                    String end_time = time_section.getString("endTime");
                    time = new HashMap<String, Object>();
                    time.put("begin_time", begin_time);
                    time.put("end_time", end_time);
                    field = new ArrayList<Map<String, String>>();
                    len2 = group_field_value_arr.size();
                    for (int j = 0; j < len2; j++) {
                        obj = group_field_value_arr.getJSONObject(j);
                        value = new HashMap<String, String>();
                        value.put("name", obj.getString("name"));
                        value.put("value", obj.getString("value"));
                        value.put("count", "0");
                        field.add(value);
                    }
                    time.put("field", field);
                    times.add(time);
                }
            }

            // Daily buckets as in the overload without a language. Here the calendar moves forward
            // only in the not-last branch, because the last bucket breaks out of the loop.
            if (time_way == 2) {
                Date begin_time = dateFormat.parse(begin_time_str);
                Date end_time = dateFormat.parse(end_time_str);
                Date tmp_end_time = end_time;
                Date tmp_begin_time = begin_time;
                while (true) {
                    calendar.setTime(tmp_begin_time);
                    tmp_end_time = calendar.getTime();
                    if (end_time.compareTo(tmp_end_time) < 1) {
                        time = new HashMap<String, Object>();
                        time.put("begin_time", format.format(tmp_begin_time));
                        time.put("end_time", format.format(end_time));
                        field = new ArrayList<Map<String, String>>();
                        len = group_field_value_arr.size();
                        for (int i = 0; i < len; i++) {
                            obj = group_field_value_arr.getJSONObject(i);
                            value = new HashMap<String, String>();
                            value.put("name", obj.getString("name"));
                            value.put("value", obj.getString("value"));
                            value.put("count", "0");
                            field.add(value);
                        }
                        time.put("field", field);
                        times.add(time);
                        break;
                    } else {
                        time = new HashMap<String, Object>();
                        time.put("begin_time", format.format(tmp_begin_time));
                        time.put("end_time", format.format(tmp_end_time));
                        field = new ArrayList<Map<String, String>>();
                        len = group_field_value_arr.size();
                        for (int i = 0; i < len; i++) {
                            obj = group_field_value_arr.getJSONObject(i);
                            value = new HashMap<String, String>();
                            value.put("name", obj.getString("name"));
                            value.put("value", obj.getString("value"));
                            value.put("count", "0");
                            field.add(value);
                        }
                        time.put("field", field);
                        times.add(time);
                        //向前加一天
                        calendar.add(Calendar.DATE, 1);
                        tmp_begin_time = calendar.getTime();
                    }
                }
            }

            // Weekly buckets cut at the end date. The next week starts the day after the previous
            // week's end.
            if (time_way == 3) {
                Date begin_time = dateFormat.parse(begin_time_str);
                Date end_time = dateFormat.parse(end_time_str);
                Date tmp_end_time = end_time;
                Date tmp_begin_time = begin_time;
                while (true) {
                    calendar.setTime(tmp_begin_time);
                    calendar.add(Calendar.DATE, 6);
                    tmp_end_time = calendar.getTime();
                    if (end_time.compareTo(tmp_end_time) < 1) {
                        time = new HashMap<String, Object>();
                        time.put("begin_time", format.format(tmp_begin_time));
                        time.put("end_time", format.format(end_time));
                        field = new ArrayList<Map<String, String>>();
                        len = group_field_value_arr.size();
                        for (int i = 0; i < len; i++) {
                            obj = group_field_value_arr.getJSONObject(i);
                            value = new HashMap<String, String>();
                            value.put("name", obj.getString("name"));
                            value.put("value", obj.getString("value"));
                            value.put("count", "0");
                            field.add(value);
                        }
                        time.put("field", field);
                        times.add(time);
                        break;
                    } else {
                        time = new HashMap<String, Object>();
                        time.put("begin_time", format.format(tmp_begin_time));
                        time.put("end_time", format.format(tmp_end_time));
                        field = new ArrayList<Map<String, String>>();
                        len = group_field_value_arr.size();
                        for (int i = 0; i < len; i++) {
                            obj = group_field_value_arr.getJSONObject(i);
                            value = new HashMap<String, String>();
                            value.put("name", obj.getString("name"));
                            value.put("value", obj.getString("value"));
                            value.put("count", "0");
                            field.add(value);
                        }
                        time.put("field", field);
                        times.add(time);
                        //向前加一天
                        calendar.add(Calendar.DATE, 1);
                        tmp_begin_time = calendar.getTime();
                    }
                }
            }
            // The DAO gets the same bucket maps, and the counts below are read back from them.
            fieldsDao.getTimeBugReprotData(projectId, times, group_field_coumn, group_field_condition);

            JSONArray y_field_name_arr = new JSONArray();
            len = group_field_value_arr.size();
            for (int i = 0; i < len; i++) {
                obj = group_field_value_arr.getJSONObject(i);
                y_field_name_arr.add(obj.getString("name"));
            }

            JSONArray x_field_name_arr = new JSONArray();
            x_field_name_arr.add("");
            len = times.size();
            for (int i = 0; i < len; i++) {
                time = times.get(i);
                if (time.get("begin_time").toString().equals(time.get("end_time").toString())) {
                    x_field_name_arr.add(time.get("begin_time").toString());
                } else {
                    x_field_name_arr.add(time.get("begin_time").toString() + "/" + time.get("end_time").toString());
                }
            }
            //获取报表数据
            JSONArray report_date_arr = new JSONArray();
            JSONObject report_date = null;
            len = times.size();
            for (int i = 0; i < len; i++) {
                time = times.get(i);
                report_date = new JSONObject();
                if (time.get("begin_time").toString().equals(time.get("end_time").toString())) {
                    report_date.put("name", time.get("begin_time").toString());
                } else {
                    report_date.put("name", time.get("begin_time").toString() + "/" + time.get("end_time").toString());
                }
                // Each bucket row holds every group's count and their sum under "count".
                int count = 0;
                field = (List<Map<String, String>>) time.get("field");
                len3 = field.size();
                for (int k = 0; k < len3; k++) {
                    value = field.get(k);
                    report_date.put(value.get("name"), value.get("count"));
                    count = count + Integer.parseInt(value.get("count"));
                }
                report_date.put("count", count);
                report_date_arr.add(report_date);
            }
            JSONArray bugReportTableData = new JSONArray();
            bugReportTableData = getBugReportTableData(report_date_arr, y_field_name_arr, lang);
            returnObj.put("horizontalAxis", y_field_name_arr);
            returnObj.put("horizontalAxis2", x_field_name_arr);
            returnObj.put("bugReportTableData", bugReportTableData);
            returnObj.put("bugReportData", report_date_arr);
            returnObj.put("flag", true);
            return returnObj;
        } catch (Exception e) {
            returnObj.put("flag", false);
            e.printStackTrace();
        }
        return returnObj;
    }

    /**
     * Most header keys are translated for the language, but "缺陷等级", "出现频率", "附件" and "修复人" are
     * fixed Chinese keys, so they match only those literal header names.
     */
    private Map<String, String> getColumns(String lang) {
        Map<String, String> ATT_PROPERTISE = new HashMap<String, String>();
        ATT_PROPERTISE.put(TCLang.getString("bugManagerServiceImpl.state", lang), "status");//状态
        ATT_PROPERTISE.put(TCLang.getString("bugManagerServiceImpl.bugName", lang), "alias");//缺陷名
        ATT_PROPERTISE.put(TCLang.getString("bugManagerServiceImpl.bugId", lang), "bugnewid");//ID
        ATT_PROPERTISE.put(TCLang.getString("bugManagerServiceImpl.ponderance", lang), "servirity");//严重性
        ATT_PROPERTISE.put("缺陷等级", "priority");//缺陷等级
        ATT_PROPERTISE.put("出现频率", "reproducibility");//出现频率
        ATT_PROPERTISE.put("附件", "attachment");//附件
        ATT_PROPERTISE.put(TCLang.getString("bugManagerServiceImpl.summary", lang), "summary");//摘要
        ATT_PROPERTISE.put(TCLang.getString("bugManagerServiceImpl.description", lang), "description");//描述
        ATT_PROPERTISE.put(TCLang.getString("bugManagerServiceImpl.createTime", lang), "dateSubmitted");//创建时间
        ATT_PROPERTISE.put(TCLang.getString("bugManagerServiceImpl.lastUpdateTime", lang), "lastUpdated");//最后更新时间
        ATT_PROPERTISE.put(TCLang.getString("bugManagerServiceImpl.submit", lang), "reporterId");//提交者
        ATT_PROPERTISE.put(TCLang.getString("bugManagerServiceImpl.processor", lang), "handlerId");//处理者
        ATT_PROPERTISE.put("修复人", "duplicateId");//修复人
        ATT_PROPERTISE.put(TCLang.getString("bugManagerServiceImpl.operator", lang), "1_username");//操作人
        ATT_PROPERTISE.put(TCLang.getString("bugManagerServiceImpl.modifyDate", lang), "1_dateModified");//修改时间
        ATT_PROPERTISE.put(TCLang.getString("bugManagerServiceImpl.modefyState", lang), "1_newStatus");//修改状态
        ATT_PROPERTISE.put(TCLang.getString("bugManagerServiceImpl.remark", lang), "1_remark");//备注
        return ATT_PROPERTISE;
    }

    @Override
    public JSONObject resetBugActivity(JSONObject params) {
        JSONObject returnJson = new JSONObject();
        try {
            // "id" holds a JSON array string of {id, reportId} objects. Only those two fields are
            // set on each BugTable.
            JSONArray idstr = JSONArray.fromObject(params.getString("id"));
            List<BugTable> bugList = new ArrayList<BugTable>(idstr.size());
            for (int i = 0; i < idstr.size(); i++) {
                JSONObject json = idstr.getJSONObject(i);
                BugTable bugBean = new BugTable();
                bugBean.setId(json.getInt("id"));
                bugBean.setReporterId(json.getInt("reportId"));
                bugList.add(bugBean);
            }
            // The first entry of the accessLevel array is passed as the level for the reset.
            bugreport.resetBugActivity(params.getInt("projectId"), bugList, params.getInt("workflow"), params.getJSONArray("accessLevel").getInt(0));
            returnJson.put("flag", true);
        } catch (Exception e) {
            returnJson.put("flag", false);
            e.printStackTrace();
        }
        return returnJson;
    }

	@Override
	public JSONObject queryBugInfoForNav(JSONObject param) {
		int projectId = param.getInt("projectId");
		JSONObject returnInfo = new JSONObject();
		try {
			// Status values come from the bug_table_status pick list, and users from the project's
			// user list.
			returnInfo.put("status", queryForProjectPLMemos("bug_table_status", projectId));
			returnInfo.put("userList", accountDAO.getAllUser(projectId));
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return returnInfo;
	}
}
