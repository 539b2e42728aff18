/*
 * Handles custom attributes, attribute templates and project-attribute links as JSON-in, JSON-out
 * calls over the attribute and project DAOs. Most public methods start the result with flag true,
 * read keys from the request, call the DAO, and copy entities or raw rows into JSON arrays under
 * returnInfo. An exception is logged and sets flag to false, usually with an errorInfo message
 * key. The grouped outputs, both the module tree and getAllProjectAttribute's project tree, merge
 * only adjacent rows, so their shape depends on the order in which the DAO returns rows.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeTable;
import com.hibernate.mapping.ModuleAttributeTempletTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.hibernate.mapping.ProjectTable;
import com.lormeria.cbod.flex.Factory.DAOFactory;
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
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import org.apache.log4j.Logger;

public class AttributeServiceImpl extends CommanServiceImpl implements
		AttributeService {
	/**
	 * Both DAOs are fetched from the factory when the service object is built, so every method of
	 * one instance uses the same DAO objects.
	 */
	private IAttributeDAO attributeDAO = DAOFactory.getInstance()
			.getAttributeDAO();
	private IProjectDAO projectDAO = DAOFactory.getInstance().getProjectDAO();

	static Log log = LogFactory.getLog(AttributeServiceImpl.class);

	/**
	 * 获取模板所属属性
	 */
	public JSONObject getAllAttribute(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		// The key is read before the try block, so a missing or non-numeric templetId throws out
		// of the method instead of producing a flag-false response.
		Integer templetId = param.getInt("templetId");
		try {
			List<AttriButeTable> list = attributeDAO.getAllAttribute(templetId);
			// Builds the tree grouped by moduleType; a null list leaves the response with flag
			// true and no returnInfo key.
			getModuleAttributeList(list, returnJson);
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "getAllAttribute_fail");
		}
		return returnJson;
	}

	/**
	 * 获取自定义属性通过项目ID
	 */
	public JSONObject getAttributeByProjectId(int projectId, int moduleType) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			List<AttriButeTable> list = attributeDAO.getAllAttribute(projectId,
					moduleType);
			// getAttributeList adds returnInfo only for a non-null list, so a null result from the
			// DAO yields a response carrying just flag true.
			getAttributeList(list, returnJson);
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "getAllAttribute_fail");
		}
		return returnJson;
	}

	/**
	 * 返回自定义属性信息
	 * 
	 * @param list
	 * @param returnJson
	 */
	@SuppressWarnings("unchecked")
	private void getAttributeList(List<AttriButeTable> list,
			JSONObject returnJson) {
		JSONArray jsonArr = new JSONArray();
		if (list != null) {
			JSONObject json = null;
			for (AttriButeTable attrib : list) {
				json = new JSONObject();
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
	 * 获取自定义属性（按模块分组）
	 */
	public JSONObject getAttributeModuleByProjectId(int projectId, int moduleType) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// Rows come back as raw column arrays, and getAttributeListForModule reads them by
			// position, so the DAO's column order must match that mapping.
			List<Object[]> list = attributeDAO.getAllAttributeForModule(
					projectId, moduleType);
			getAttributeListForModule(list, returnJson);
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "getAllAttribute_fail");
		}
		return returnJson;
	}

	/**
	 * 获取自定义属性（按模块分组）
	 */

	public JSONObject getAttributeModuleByProjectId(int projectId,
			int attributeModuleId, int moduleType) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// Same flow as the two-argument overload, with the extra attributeModuleId passed
			// through to narrow the DAO query.
			List<Object[]> list = attributeDAO.getAllAttributeForModule(
					projectId, attributeModuleId, moduleType);
			getAttributeListForModule(list, returnJson);

		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "getAllAttribute_fail");
		}
		return returnJson;
	}

	/**
	 * 返回自定义属性信息（按模块分组）
	 * 
	 * @param list
	 * @param returnJson
	 */
	@SuppressWarnings("unchecked")
	private void getAttributeListForModule(List<Object[]> list,
			JSONObject returnJson) {
		// Maps each positional row to named keys: index 0 id, 1 moduleType, 2 abName, 3 abDesc, 4
		// showType, 5 defaultValue, 6 column_seq, 7 required.
		JSONArray jsonArr = new JSONArray();
		if (list != null) {
			for (Object[] ob : list) {
				JSONObject json = new JSONObject();
				json.put("id", ob[0]);
				json.put("moduleType", ob[1]);
				json.put("abName", ob[2]);
				json.put("abDesc", ob[3]);
				json.put("showType", ob[4]);
				json.put("defaultValue", ob[5]);
				json.put("column_seq", ob[6]);
				json.put("required", ob[7]);
				jsonArr.add(json);
			}
		}
		// Set outside the null check, so unlike getAttributeList this response always has
		// returnInfo, holding an empty array when the DAO returns null.
		returnJson.put("returnInfo", jsonArr);
	}

	/**
	 * Groups attributes into parent nodes keyed by moduleType, each holding a children array. A
	 * new group starts whenever the type differs from the previous row, so types 1,1,2,1 produce
	 * three groups (1 with two children, 2, then 1 again). Each row whose type is 0 also starts
	 * its own group, because the moduleType == 0 test is always true for it.
	 */
	@SuppressWarnings("unchecked")
	private void getModuleAttributeList(List<AttriButeTable> list,
			JSONObject returnJson) {
		JSONArray jsonArr = new JSONArray();
		if (list != null) {
			int moduleType = 0;
			JSONObject parentJson = null;
			JSONArray childArr = null;
			for (AttriButeTable attrib : list) {
				if (moduleType == 0 || moduleType != attrib.getModuleType()) {
					// Before a new group starts, the group being filled is closed and added; the
					// null check skips this for the very first row.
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
				json.put("required", attrib.getRequired());
				json.put("defaultValue", attrib.getDefaultValue());
				// The order value is taken from the entity's default1 field, and selected is sent
				// as the string "false" rather than a boolean.
				json.put("orderId", attrib.getDefault1());
				json.put("visibleType", attrib.getVisibleType());
				json.put("selected", "false");
				childArr.add(json);
			}
			// Closes the last group, which the loop never reaches. For an empty list childArr
			// stays null, and returnInfo is an empty array.
			if (childArr != null && childArr.size() > 0) {
				parentJson.put("children", childArr);
				jsonArr.add(parentJson);
			}
			returnJson.put("returnInfo", jsonArr);
		}
	}

	/**
	 * 删除自定义属性
	 */
	public JSONObject deleteAttribute(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			// ids is a JSON string of objects that each carry an id, e.g. [{"id":4},{"id":9}]
			// becomes the array {4, 9}.
			JSONArray idsArr = JSONArray.fromObject(param.getString("ids"));
			Integer[] ids = new Integer[idsArr.size()];
			JSONObject json = null;
			for (int i = 0; i < idsArr.size(); i++) {
				json = idsArr.getJSONObject(i);
				ids[i] = json.getInt("id");
			}
			int flag = attributeDAO.deleteAttribute(ids, projectId);
			// A DAO result of 0 is reported with the key Attribute_has_allready_used; any other
			// count counts as success.
			if (flag == 0) { // 删除自定义属性不成功
				returnJson.put("flag", false);
				returnJson.put("errorInfo",
						"Attribute_has_allready_used");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "delete_Attribute_fail");
		}
		return returnJson;
	}

	/**
	 * 新增自定义属性
	 */
	public JSONObject addAttribute(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			AttriButeTable attrib = new AttriButeTable();
			// Every key read here is required; a missing one throws, which the catch turns into
			// the generic failure message.
			String abName = param.getString("abName");
			int moduleType = param.getInt("moduleType");
			int showType = param.getInt("showType");
			String defaultValue = param.getString("defaultValue");
			String abDesc = param.getString("abDesc");
			int required = param.getInt("required");
			int visibleType = param.getInt("visibleType");
			int id = param.getInt("id");
			int templetId = param.getInt("templetId");
			Integer projectId = param.getInt("projectId");

			boolean valueFlag = true;
			// For showType 2, abDesc is the option list split on semicolons, and a non-empty
			// default must equal one option exactly. With abDesc "Low;Mid;High", the default "Mid"
			// passes, while "mid" fails and returns before anything is stored.
			if (showType == 2 && !defaultValue.equals("")) { // 格式为下拉菜单
																// 选择一个值的时候
				String[] str = abDesc.split(";");
				for (int i = 0; i < str.length; i++) {
					if (str[i].equals(defaultValue)) {
						valueFlag = false;
						break;
					}
				}
				if (valueFlag) {
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "默认值不在选项值中，请重新输入!");
					return returnJson;
				}
			}

			attrib.setDefaultValue(defaultValue);
			attrib.setAbDesc(abDesc);
			attrib.setAbName(abName);
			attrib.setModuleType(moduleType);
			attrib.setShowType(showType);
			attrib.setRequired(required);
			attrib.setId(id);
			attrib.setVisibleType(visibleType);
			attrib.setTempletId(templetId);
			// The DAO's name check returns 0 when the name is free, and the attribute is then
			// inserted with its new key returned as id. A result of 1 means the name is taken; any
			// other value gives a generic failure.
			int flag = attributeDAO.isAttributeNameExist(attrib, projectId);
			if (flag == 0) {
				int pkId = attributeDAO.addAttribute(attrib, projectId);
				returnJson.put("id", pkId);
			} else if (flag == 1) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "属性名称已存在，请重新输入!");
			} else {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "操作失败！");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "操作失败！");
		}
		return returnJson;
	}

	/**
	 * 从其它项目复制自定义属性到本项目
	 */
	public JSONObject copyAttribute(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			// The whole request is handed to the DAO. The response has no flag key, only an
			// errorInfo key that tells success from failure.
			attributeDAO.copyAttribute(param,
					param.getInt("currentProjectId"));
			returnObj.put("errorInfo", "attribute_copy_success");
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("errorInfo", "attribute_copy_fail");
			e.printStackTrace();
		}

		return returnObj;
	}

	/**
	 * 自定义属性添加到项目
	 */
	@SuppressWarnings("unchecked")
	public JSONObject addAttributeToProj(JSONObject param) {

		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray attributeIdsArr = JSONArray.fromObject(param
					.getString("attributeIds"));
			JSONArray projIdsArr = JSONArray.fromObject(param
					.getString("projIds"));
			List<AttriButeProject> list = new ArrayList();
			JSONObject json = null;
			JSONObject attributeJson = null;
			AttriButeProject ap = null;
			// Builds the cross product of projects and attributes, e.g. 2 projects with 3
			// attributes give 6 links. orderId is the attribute's position in attributeIds, so
			// every project gets the same order 0, 1, 2, and the column index starts at 0.
			for (int i = 0; i < projIdsArr.size(); i++) {
				json = projIdsArr.getJSONObject(i);
				for (int j = 0; j < attributeIdsArr.size(); j++) {
					attributeJson = attributeIdsArr.getJSONObject(j);
					ap = new AttriButeProject();
					ap.setProjectId(json.getInt("id"));
					ap.setAttributeId(attributeJson.getInt("id"));
					ap.setModuleType(attributeJson.getInt("moduleType"));
					ap.setOrderId(j);
					ap.setColumIndex(0);
					list.add(ap);
				}
			}
			// All links are passed to the DAO in one call after the loops, so a malformed entry
			// found while parsing leaves nothing to insert.
			attributeDAO.addAttributeToProj(list);
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "addAttributeToProj_fail");
		}
		return returnJson;
	}

	/**
	 * 获得所有添加项目所属属性
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getAllProjectAttribute(JSONObject param, Integer manager) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			List<AttriButeProject> attriPList = attributeDAO
					.getAllProjectAttribute(projectId);
			JSONArray jsonArr = new JSONArray();
			if (attriPList != null) {
				Map<Integer, ProjectTable> projectMap = new HashMap<Integer, ProjectTable>();
				// Only the first 1000 projects are loaded into the lookup. A link whose project is
				// not in the map makes pt null at the point of use, and the exception fails the
				// whole response.
				List<ProjectTable> projectList = projectDAO.getAllProject(
						null, 0, 1000, -1, manager); // 获取所有项目信息
				if (projectList != null) {
					for (ProjectTable pt : projectList) {
						projectMap.put(pt.getId(), pt);
					}
				}
				Map<Integer, AttriButeTable> attribteMap = new HashMap<Integer, AttriButeTable>();
				// Collects the attributes of every template into one map keyed by attribute id; a
				// later template's attribute with the same id replaces an earlier one.
				JSONArray templets = attributeDAO.getAllModule();
				for (int t = 0; t < templets.size(); t++) {
					List<AttriButeTable> abtlist = attributeDAO
							.getAllAttribute(templets.getJSONObject(t).getInt("id"));
					if (abtlist != null) {
						for (AttriButeTable at : abtlist) {
							attribteMap.put(at.getId(), at);
						}
					}
				}
				JSONObject parentJson = null;
				JSONArray childArr = null;
				JSONObject chidJson = null;
				// -1 marks that no group is open yet. As in getModuleAttributeList, a new project
				// node starts only when the project id differs from the previous link, so links
				// must arrive sorted by project to give one node per project.
				int projectId1 = -1;
				for (AttriButeProject ap : attriPList) {
					if (projectId1 == -1) {
						parentJson = new JSONObject();
						childArr = new JSONArray();
						projectId1 = ap.getProjectId();
					} else if (projectId1 != ap.getProjectId()) {
						ProjectTable pt = projectMap.get(projectId1);
						// Project nodes reuse abName for the project name, so parents and
						// attribute children share key names in the tree.
						parentJson.put("id", pt.getId());
						parentJson.put("abName", pt.getName());
						parentJson.put("children", childArr);
						jsonArr.add(parentJson);
						parentJson = new JSONObject();
						childArr = new JSONArray();
						projectId1 = ap.getProjectId();
					}
					// Looks up the attribute by the link's id; a link to an attribute missing from
					// every template gives null here, and the exception fails the response.
					AttriButeTable attrib = attribteMap.get(ap.getAttributeId());
					chidJson = new JSONObject();
					chidJson.put("id", attrib.getId());
					chidJson.put("moduleType", attrib.getModuleType());
					chidJson.put("abName", attrib.getAbName());
					chidJson.put("abDesc", attrib.getAbDesc());
					chidJson.put("showType", attrib.getShowType());
					chidJson.put("defaultValue", attrib.getDefaultValue());
					chidJson.put("orderId", ap.getOrderId());
					childArr.add(chidJson);
				}
				// parentJson stays null only when there are no links, in which case returnInfo is
				// an empty array.
				if (parentJson != null) {
					ProjectTable pt = projectMap.get(projectId1);
					parentJson.put("id", pt.getId());
					parentJson.put("abName", pt.getName());
					parentJson.put("children", childArr);
					jsonArr.add(parentJson);
				}
			}
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "getAttributeToProj_fail");
		}
		return returnJson;
	}

	/**
	 * 删除项目自定义属性
	 */
	public JSONObject deleteProjectAttribute(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			List<AttriButeProject> list = new ArrayList<AttriButeProject>();
			JSONArray idsArr = JSONArray.fromObject(param.getString("ids"));
			// Each link carries only an attribute id, and the project id passed to the DAO is
			// always -1.
			Integer projectId = -1;
			JSONObject json = null;
			AttriButeProject abp = null;
			for (int i = 0; i < idsArr.size(); i++) {
				json = idsArr.getJSONObject(i);
				abp = new AttriButeProject();
				abp.setAttributeId(json.getInt("id"));
				list.add(abp);
			}
			attributeDAO.deleteProjectAttribute(list, projectId);
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "自定义属性删除失败！");
		}
		return returnJson;
	}

	/**
	 * 修改项目属性顺序
	 */
	@SuppressWarnings("unchecked")
	public JSONObject savePrjectAttributeSeq(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			List<AttriButeProject> list = new ArrayList<AttriButeProject>();
			// detail holds module groups, each with a moduleType and children that carry
			// attributeId and orderId; these are flattened into one list of links, each with
			// project -1.
			JSONArray detail = JSONArray.fromObject(param.getString("detail"));
			Integer projectId = -1;
			JSONArray childArr = null;
			JSONObject childJson = null;
			AttriButeProject abp = null;
			for (int i = 0; i < detail.size(); i++) {
				JSONObject json = detail.getJSONObject(i);
				childArr = json.getJSONArray("children");
				for (int j = 0; j < childArr.size(); j++) {
					childJson = childArr.getJSONObject(j);
					abp = new AttriButeProject();
					abp.setAttributeId(childJson.getInt("attributeId"));
					abp.setProjectId(-1);
					abp.setModuleType(json.getInt("moduleType"));
					abp.setOrderId(childJson.getInt("orderId"));
					list.add(abp);
				}
			}
			attributeDAO.savePrjectAttributeSeq(list, projectId);
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "saveAttributeReq_fail");
		}
		return returnJson;
	}

	/**
	 * 获取所有项目
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getAllProject(Integer manager) {
		JSONObject returnObj = new JSONObject();
		JSONArray projectArr = new JSONArray();
		try {
			// With a null parameter every filter is an empty string, so the query is limited only
			// by the 10000-row page and the manager argument.
			LinkedMap conditionMap = this.getQueryCondition(null);
			List<ProjectTable> projectList = projectDAO.getAllProject(
					conditionMap, 0, 10000, -1, manager);
			JSONObject obj = null;
			ProjectTable project = null;
			for (int i = 0; i < projectList.size(); i++) {
				obj = new JSONObject();
				project = projectList.get(i);
				obj.put("id", project.getId());
				obj.put("name", project.getName());
				obj.put("status", project.getStatus());
				// enabled and status are both filled from the project's status value.
				obj.put("enabled", project.getStatus());
				obj.put("view_state", project.getViewState());
				obj.put("access_min", project.getAccessMin());
				obj.put("description", project.getDescription());
				obj.put("createDate",
						StringUtil.getFormatDate(project.getCreateDate()));
				projectArr.add(obj);
			}
			// On success the projects sit under jsonArr and no flag key is set; a null project
			// list throws in the loop and becomes getAllProject_fail.
			returnObj.put("jsonArr", projectArr);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "getAllProject_fail");
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Returns the filter map in a fixed key order, since LinkedMap keeps insertion order. name and
	 * code are copied from the request unless it is null or StringUtil.checkIsNull treats the
	 * value as empty, in which case they become empty strings.
	 */
	private LinkedMap getQueryCondition(JSONObject param) {
		LinkedMap conditionMap = new LinkedMap();
		if (param == null || StringUtil.checkIsNull(param.get("name"))) {
			conditionMap.put("name", "");
		} else {
			conditionMap.put("name", param.get("name"));
		}
		if (param == null || StringUtil.checkIsNull(param.get("code"))) {
			conditionMap.put("code", "");
		} else {
			conditionMap.put("code", param.get("code"));
		}
		// The project query appends these filter fragments after name and code; none applies here.
		conditionMap.put("state", "");
		conditionMap.put("_enable", "");
		conditionMap.put("endTime", "");
		conditionMap.put("startTime", "");
		return conditionMap;
	}

	/**
	 * 添加模板
	 */
	public JSONObject addModule(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			ModuleAttributeTempletTable templet = new ModuleAttributeTempletTable();
			String templet_name = param.getString("templet_name");
			templet.setName(templet_name);
			// The DAO returns -1 when the template name already exists; otherwise it returns the
			// new template's id.
			int id = attributeDAO.addModule(templet);
			if (id == -1) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "模板名称已存在，请重新输入！");
			} else {
				returnJson.put("flag", true);
				returnJson.put("id", id);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "添加失败！");
		}
		return returnJson;
	}

	/**
	 * 获取所有模板
	 */
	public JSONObject getAllModule() {
		JSONObject returnJson = new JSONObject();
		try {
			returnJson.put("flag", true);
			// The template array from the DAO is placed under templet as it is, with no reshaping.
			JSONArray list1 = attributeDAO.getAllModule();
			returnJson.put("templet", list1);
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "getAllAttribute_fail");
		}
		return returnJson;
	}

	/**
	 * 删除模板
	 */
	public JSONObject deleteTempletById(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer id = param.getInt("id");
			int flag = attributeDAO.deleteTempletById(id);

			// A DAO result of 0, like an exception, only sets flag to false, with no errorInfo
			// message.
			if (flag == 0) { // 删除模板不成功
				returnJson.put("flag", false);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * 修改模板
	 */
	public JSONObject updateTemplet(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			ModuleAttributeTempletTable templet = new ModuleAttributeTempletTable();
			String templet_name = param.getString("name");
			templet.setName(templet_name);
			// The id is read as a string and set on the template; a missing id throws and gives
			// the update failure message.
			templet.setId(param.getString("id"));
			int id = attributeDAO.updateTemplet(templet);
			if (id == -1) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "模板名称已存在，请重新输入！");
			} else {
				returnJson.put("flag", true);
				returnJson.put("id", id);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "修改失败！");
		}
		return returnJson;
	}

	/**
	 * Reports the DAO's answer under canUpdate. The id is read before the try block, so a request
	 * without id throws out of the method instead of returning flag false.
	 */
	public JSONObject canUpdateAttribute(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		String id = param.getString("id");
		returnJson.put("flag", true);
		try {
			returnJson.put("canUpdate", attributeDAO.canUpdateAttribute(id));
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

}
