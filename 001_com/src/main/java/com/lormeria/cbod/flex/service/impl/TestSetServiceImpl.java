/*
 * Bridges JSON requests from the client to the set, case-extend and scene DAOs, and turns their
 * results back into JSON, mostly as an object with a boolean "flag" and, on failure, an
 * "errorInfo" code. It covers the tree of groups and sets, the cases a set depends on, the set's
 * IO arguments, and copy or cut of sets. queryDepend is the most involved path: it gathers tier
 * prefixes from a set's cases, loads the matching groups, hangs each case under its parent group,
 * and then serializes the tree recursively. The DAO fields are fetched once per service instance
 * and shared by all calls. Most methods catch exceptions and report them through the flag, but
 * some return null on failure and updateWl_Action does not catch at all.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ralrivo.tc.dao.IFINALNAME;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.dao.inter.ICaseSceneDAO;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DAOFactroy;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseExtendDAO;
import com.lormeria.cbod.flex.service.inter.TestSetService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import java.util.Vector;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestSetServiceImpl implements TestSetService {
	
	Logger log = Logger.getLogger(TestSetServiceImpl.class);
	
	/**
	 * Main DAO for sets, groups, dependent cases and IO arguments, taken from the factory
	 * singleton when the service is built.
	 */
	protected ISetDAO setDao = FlexDAOFactory.getInstance().getSetDAO();
	
	/**
	 * Resolves case groups and tiers into case rows; used by queryDepend, loadCaseDirectory and
	 * addCaseToSet.
	 */
	protected ITestCaseExtendDAO caseExtendDao = FlexDAOFactory.getInstance().getTestCaseExtendDAO();
	
	/**
	 * Used only by addSceneToSet, to read a scene's IO arguments before they are copied into a
	 * set.
	 */
	private ICaseSceneDAO sceneDao = DAOFactroy.getInstance().getCaseSceneExtDAO();

	@Override
	public JSONArray loadSetTree(JSONObject param) {
		try {
			return setDao.loadSetTree(param);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return null;
	}
	
	@Override
	public JSONObject loadSetByGroup(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String groupName = param.getString("groupName");
			Integer projectId = param.getInt("projectId");
			Integer parentId = param.getInt("parentId");
			// Each row becomes a JSON object with group, name, tableName and description; an empty
			// list yields an empty returnInfo array.
			List<Allcase> list = setDao.loadSetByGroup(groupName, projectId, parentId);
			if (list != null) {
				JSONArray jsonArr = new JSONArray();
				for (Allcase ac : list) {
					JSONObject json = new JSONObject();
					json.put("group", ac.getGroupName());
					json.put("name", ac.getName());
					json.put("tableName", ac.getTableName());
					json.put("description", ac.getDescription());
					jsonArr.add(json);
				}
				returnJson.put("returnInfo", jsonArr);
				return returnJson;
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}
	
	@Override
	public JSONObject loadSetByParentId(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			Integer parentId = param.getInt("parentId");
			String qstr = param.getString("qstr");
			List<Allcase> list = setDao.loadSetByParentId(parentId, projectId, qstr);
			if (list != null) {
				JSONArray jsonArr = new JSONArray();
				for (Allcase ac : list) {
					JSONObject json = new JSONObject();
					json.put("id", ac.getPkId());
					json.put("group", ac.getGroupName());
					json.put("name", ac.getName());
					json.put("tableName", ac.getTableName());
					json.put("description", ac.getDescription());
					json.put("level", ac.getLevel());
					json.put("parentId", ac.getParentId());
					jsonArr.add(json);
				}
				returnJson.put("returnInfo", jsonArr);
				return returnJson;
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}
	
	@Override
	public JSONArray queryTestSetDepend(JSONObject param) {
		try {
			return setDao.queryTestSetDepend(param);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return null;
	}
	
	@Override
	public JSONObject queryDepend(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			String tableName = param.getString("tableName");
			List<Allcase> caseList = setDao.querySetDependCase(projectId,
					tableName);
			if (caseList != null) {
				Set<String> tierSet = new HashSet<String>();
				JSONArray errorCaseArr = new JSONArray();
				int tierLen = 0;
				for (Allcase acase : caseList) {
					// A case with no tier cannot be placed in any group, so it is serialized as-is
					// into errorCase and left out of the prefix collection.
					if (acase.getTier() == null) {
						// 用例没有在group中
						errorCaseArr.add(getCaseChild(acase));
						continue;
					}
					// Tiers are built from three-character segments; dropping the last segment
					// leaves the path of the case's ancestors.
					tierLen = acase.getTier().length() - 3;
					String tmpTier = acase.getTier().substring(0, tierLen);
					// Adds every ancestor prefix of length 3, 6, 9 and so on, up to tierLen.
					// Example: tier "001002003" gives tierLen 6, tmpTier "001002", and adds "001"
					// then "001002"; len reaches 9 and the loop stops. A three-character tier adds
					// nothing, and a shorter one makes substring throw, which ends in flag false.
					for (int i = 1, len = 3; len <= tierLen; i++, len = i * 3) {
						tierSet.add(tmpTier.substring(0, len));
					}
				}
				returnJson.put("errorCase", errorCaseArr);
				// Keyed by tableName concatenated with the case name; each value is an index into
				// IFINALNAME.refleshStates.
				Map<String, Integer> stateMap = setDao.getSetRefleshState(
						tableName, projectId);
				// 根据层级获取group列表
				List<Allcase> groupList = caseExtendDao.getTier(tierSet,
						projectId);
				// The second pass walks the list by index because attached cases are removed from
				// it during the walk.
				for (int i = 0; i < caseList.size(); i++) {
					Allcase acase = caseList.get(i);
					if (acase.getTier() == null) {// 用例没有在group中
						continue;
					}
					// An index outside refleshStates, or a value that does not parse as an int,
					// throws and fails the whole request.
					String key = tableName.concat(acase.getCaseName());
					if (stateMap.containsKey(key)) {
						acase.setStateDepend(IFINALNAME.refleshStates[Integer
								.parseInt(stateMap.get(key).toString())]);
					}
					// If no group in the tree has the case's parentId, the case is still removed
					// below and so appears in neither errorCase nor the tree.
					addCaseToTree(groupList, caseList.get(i));
					// Decrementing i after the removal keeps the next element, which has shifted
					// into slot i, from being skipped.
					caseList.remove(i--);
				}

				JSONArray jsonArr = new JSONArray();
				// Only the top-level groups from getTier are serialized here; deeper groups and
				// cases come out through the getCaseChildren and getCaseChild recursion.
				for (Allcase group : groupList) {
					JSONObject json = new JSONObject();
					json.put("id", group.getPkId());
					json.put("group", group.getName());
					json.put("level", 0);
					json.put("children", getCaseChildren(group));
					json.put("num", 0);
					jsonArr.add(json);
				}
				returnJson.put("returnInfo", jsonArr);

				return returnJson;
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	/** 获取tier下面gorup以及分组里面的所有用例 */
	public void getCaseFromGroup(List<Allcase> groupList, Allcase group) {
		List<Allcase> children = group.getChildren();
		if (children != null && children.size() > 0) {
			for (Allcase allcase : children) {
				groupList.add(allcase);
				getCaseFromGroup(groupList, allcase);
			}
		} else {
			return;
		}
	}
	
	/**
	 * Returns null, not an empty array, when the node has no children list. Children with a null
	 * tier are skipped, so such nodes never show up under a group.
	 */
	private JSONArray getCaseChildren(Allcase group) {
		List<Allcase> children = group.getChildren();
		if (children == null)
			return null;
		JSONArray jsonArr = new JSONArray();
		for (Allcase acase : children) {
			if (acase.getTier() == null) {
				continue;
			}
			jsonArr.add(getCaseChild(acase));
		}
		return jsonArr;
	}
	
	/**
	 * A null case name marks a group node, which recurses through getCaseChildren; otherwise the
	 * node is a case leaf and the recursion stops there.
	 */
	private JSONObject getCaseChild(Allcase acase) {
		JSONObject json = new JSONObject();

		if (acase.getCaseName() == null) {
			// group 节点
			json.put("id", acase.getPkId());
			json.put("parentId", acase.getParentId());
			json.put("group", acase.getName());
			json.put("level", 0);
			json.put("num", 0);
			json.put("children", getCaseChildren(acase));
		} else {
			// case 节点
			json.put("id", acase.getPkId());
			json.put("parentId", acase.getParentId());
			json.put("case_name", acase.getCaseName());
			// The case name also goes under "group", so group and case nodes share one label key
			// in the client tree.
			json.put("group", acase.getCaseName());
			// For case rows the Allcase name field holds the case class, sent as case_clazz.
			json.put("case_clazz", acase.getName());
			json.put("tableName", acase.getTableName());
			json.put("description", acase.getDescription());
			json.put("runState", acase.getRunState());
			json.put("case_depends", acase.getCaseDepends());
			json.put("stateDepend", acase.getStateDepend());
			json.put("wl_action", acase.getWl_action());
			json.put("level", 1);
		}
		return json;
	}
	
	/**
	 * Depth-first search for the group whose pkId equals the case's parentId; it attaches the case
	 * there and returns true on the first match. Level-1 entries are skipped, both as matches and
	 * for descent. A null pkId or parentId throws.
	 */
	private boolean addCaseToTree(List<Allcase> groupList, Allcase acase) {
		boolean flag = false;
		if (groupList == null)
			return flag;
		for (Allcase group : groupList) {
			if (group.getLevel() == 1)
				continue;
			if (group.getPkId().intValue() == acase.getParentId().intValue()) {
				group.setChildren(acase);
				flag = true;
				break;
			}
			// The flag is overwritten by each subtree search, so false is returned only when no
			// branch found the parent.
			flag = addCaseToTree(group.getChildren(), acase);
			if (flag)
				break;
		}
		return flag;
	}
	
	@Override
	public JSONObject addDependCase(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		try {
			
			switch (param.getInt("clazzType")) {
			case 0: {
				returnInfo.put("caseLength", addCaseToSet(param));
				break;
			}
			case 1: {
				returnInfo = addSetToSet(param);
				break;
			}
			case 2: {
				addSceneToSet(param);
				break;
			}
			default:
				break;
			}

			returnInfo.put("flag", true);
			return returnInfo;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "add_depend_case_fail");
		}

		return returnInfo;
	}
	
	private JSONObject addSceneToSet(JSONObject param) throws SQLException {
		// Copies request values into the keys the scene DAO reads, on the same param object, so
		// setDao.addSceneCaseToSet receives the augmented object too.
		param.put("project_id", param.getInt("projectId"));
		param.put("fk_scene_id", param.getString("clazzSetName"));
		param.put("scenename", param.getString("clazz"));
		param.put("type", 0);

		List<String[]> ioList = sceneDao.getIOArg(param);
		setDao.addSceneCaseToSet(ioList, param);

		// Always returns null; addDependCase ignores the result of this branch.
		return null;
	}
	
	private JSONObject addSetToSet(JSONObject param) throws SQLException {
		return setDao.addSetToSet(param);
	}
	
	/**
	 * Resolves the selected groups and cases into case rows, writes them into the set along with
	 * the parsed dependency names, and returns how many rows were written, or 0 when none resolved
	 * and nothing was written.
	 */
	private int addCaseToSet(JSONObject param) throws SQLException {
		// 在数据库中获取相应的数据
		List<String> depends = new ArrayList<String>();
		String dependCom = param.getString("dependCase");
		String setName = param.getString("tableName");
		int projectId = param.getInt("projectId");
		String oldName = param.getString("oldCaseName");
		String desc = param.getString("desc");
		String name = param.getString("name");
		Integer case_seq = param.getInt("case_seq");
		String setLabel = param.getString("setLabel");// 套式名称
		JSONArray jsonArr = param.getJSONArray("caseClazz");
		List<Integer> caseIdList = null;
		List<Integer> caseGroupIdList = null;
		if (jsonArr != null) {
			for (int i = 0; i < jsonArr.size(); i++) {
				JSONObject json = jsonArr.getJSONObject(i);
				// Entries of type 0 are group ids and type 1 are case ids; other types are
				// ignored. A list stays null when no entry of its kind exists, and null is passed
				// through to getCaseClazz.
				if (json.getInt("type") == 0) {
					if (caseGroupIdList == null)
						caseGroupIdList = new ArrayList<Integer>(10);
					caseGroupIdList.add(json.getInt("id"));
				} else if (json.getInt("type") == 1) {
					if (caseIdList == null)
						caseIdList = new ArrayList<Integer>();
					caseIdList.add(json.getInt("id"));
				}

			}
		}
		List<String[]> caseList = caseExtendDao.getCaseClazz(caseGroupIdList,
				caseIdList, projectId);
		if (caseList != null && caseList.size() != 0) {
			if (!StringUtil.checkIsNull(dependCom)) {
				// dependCase is a comma-separated list; for example "a,b" yields the depends list
				// [a, b].
				String[] str = StringUtil.splitString(dependCom, ",");
				for (int i = 0; i < str.length; i++) {
					depends.add(str[i]);
				}
			}
			setDao.addCaseToSetList(caseList, name, oldName, setName, desc,
					projectId, depends, case_seq);
			return caseList.size();
		}
		return 0;

	}
	
	@Override
	public JSONObject deleteDependCom(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			JSONArray jsonArr = param.getJSONArray("caseNames");
			List<String> caseNames = null;
			if (jsonArr != null && jsonArr.size() > 0) {
				caseNames = new ArrayList<String>();
				for (int i = 0; i < jsonArr.size(); i++) {
					JSONObject json = jsonArr.getJSONObject(i);
					caseNames.add(json.getString("caseName"));
				}
			}
			if (caseNames != null) {
				String tableName = param.getString("tableName");
				Integer projectId = param.getInt("projectId");
				for (String casena : caseNames) {
					JSONObject obj = new JSONObject();
					obj.put("projectid", param.getString("projectId"));
					obj.put("projectname", param.getString("projectname"));
					obj.put("casename", casena);
					obj.put("setname", "");
					obj.put("setset", param.getString("tableName"));
					obj.put("creater", param.getString("userName"));

				}
				setDao.deleteDependCom(tableName, projectId, caseNames);
				return returnInfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "delete_depend_case_fail");
		}
		return returnInfo;
	}
	
	@Override
	public JSONObject refleshDependCom(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			JSONArray jsonArr = param.getJSONArray("detail");
			if (jsonArr != null && jsonArr.size() > 0) {
				List<String> caseNames = new ArrayList<String>();
				for (int i = 0; i < jsonArr.size(); i++) {
					JSONObject json = jsonArr.getJSONObject(i);
					caseNames.add(json.getString("caseName"));
				}
				setDao.refleshDependCom(param, caseNames);
				return returnInfo;
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "reflesh_depend_case_fail");
		}
		return returnInfo;
	}

	@Override
	public JSONObject addIOArg(JSONObject param) {
		JSONObject result = new JSONObject();
		try {
			String type = param.getString("type");
			String paramDesc = param.getString("paramDesc");
			String paramValue = param.getString("paramValue");
			String paramName = param.getString("paramName");
			int projectId = param.getInt("projectId");
			String tableName = param.getString("tableName");
			String oldName = param.getString("oldName");
			
			if (!StringUtil.checkIsNull(type) ) {
				
				// A type string that is not a number throws NumberFormatException here, which the
				// generic catch reports as add_io_error.
				if(Integer.valueOf(type) !=3){
					if (setDao.isIOArgNameExist(param)) {
						result.put("flag", false);
						result.put("errorInfo", "ioName_exist");
						return result;
					}	
				}
				
			}
			
			

			List<Argument> args = new ArrayList<Argument>();
			// Type 0 creates one Argument per entry of the paramAssign JSON array, each taking
			// that entry's caseArgument in the constructor's second position; with no paramAssign
			// the list stays empty.
			if (!StringUtil.checkIsNull(type)
					&& Integer.valueOf(type).intValue() == 0) {
				String paramAssign = param.getString("paramAssign");
				if (!StringUtil.checkIsNull(paramAssign)) {
					JSONArray jsonArray = null;
					jsonArray = JSONArray.fromObject(paramAssign);
					Iterator<JSONObject> it = jsonArray.iterator();
					while (it.hasNext()) {
						JSONObject jsonObj = it.next();
						Argument arg = new Argument(paramName,
								jsonObj.getString("caseArgument"), paramDesc,
								paramValue);
						arg.setDescription(paramDesc);
						args.add(arg);
					}
				}
			} else if (!StringUtil.checkIsNull(type)
					&& Integer.valueOf(type).intValue() == 1) {
				Argument arg = new Argument(paramName, paramValue, paramDesc,
						null);
				arg.setType(Integer.parseInt(type));
				args.add(arg);
			} else if (!StringUtil.checkIsNull(type)
					&& Integer.valueOf(type).intValue() == 3) {
				
				
				Argument arg = new Argument(paramName, paramValue, paramDesc,
						null);
				arg.setType(Integer.parseInt(type));
				args.add(arg);
			} else {
				// Any other type lands here and needs a non-empty paramValue, which is passed as
				// both the second and the fourth constructor value.
				boolean flag = StringUtil.checkIsNull(paramValue);
				if (flag) {
					result.put("flag", false);
					result.put("errorInfo", "paramValue_null");
					return result;
				}
				TestSet set = new TestSet();
				set.setTypeTest("allcase_set");
				set.setSetName(param.getString("tableName"));
				set.setTableName(param.getString("tableName"));

				Argument arg = new Argument(paramName, paramValue, paramDesc,
						paramValue);
				arg.setType(Integer.parseInt(type));
				args.add(arg);
			}
			setDao.addIOArg(args, Integer.parseInt(type), projectId, tableName,
					0, oldName);
			result.put("flag", true);
		} catch (SQLException e) {
			result.put("flag", false);
			result.put("errorInfo", "add_io_error");
			log.error(e.getMessage());
		} catch (Exception e) {
			result.put("flag", false);
			result.put("errorInfo", "add_io_error");
			log.error(e.getMessage());
		}
		return result;
	}
	
	@Override
	public JSONArray getIOArg(JSONObject jsonparam) {
		JSONArray jsonArr = null;
		try {
			String tableName = jsonparam.getString("tableName");
			int type = jsonparam.getInt("type");
			int projectId = jsonparam.getInt("projectId");
			jsonArr = queryIoArg(tableName, type, projectId);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			jsonArr = new JSONArray();
		}
		return jsonArr;
	}
	
	/**
	 * Maps each Argument to ioName, ioDesc, ioValue and ioAssign; returns null, not an empty
	 * array, when the DAO returns null.
	 */
	public JSONArray queryIoArg(String tableName, int type, int projectId)
			throws SQLException {
		JSONArray jsonArr = null;
		List<Argument> dataList = setDao.getIOArg(tableName, type, projectId);
		if (dataList != null) {
			jsonArr = new JSONArray();
			for (Argument arg : dataList) {
				JSONObject json = new JSONObject();
				json.put("ioName", arg.getName());
				json.put("ioDesc", arg.getDescription());
				json.put("ioValue", arg.getValue());
				json.put("ioAssign", arg.getAssign());
				jsonArr.add(json);
			}
			return jsonArr;
		}
		return jsonArr;
	}
	
	@Override
	public JSONObject removeIOArg(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			int type = param.getInt("type");
			JSONArray paramNameArr = param.getJSONArray("paramNameArr");
			String tableName = param.getString("tableName");
			int projectId = param.getInt("projectId");

			List<Argument> argList = new ArrayList<Argument>(paramNameArr.size());
			for (int i = 0; i < paramNameArr.size(); i++) {
				JSONObject json = paramNameArr.getJSONObject(i);
				Argument arg = new Argument(type, json.getString("paramName"));
				
				// Type-3 names arrive as "name~assign"; for example "a~b" sets name a and assign
				// b. A name without "~" throws on values[1] and yields remove_IOArg_fail.
				if(type==3){
					String[] values=arg.getName().split("~");
					arg.setName(values[0]);
					arg.setAssign(values[1]);
				}
				
				
				argList.add(arg);
			}
			setDao.removeIOArg(argList, tableName, type, 0, projectId);
			return returnInfo;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "remove_IOArg_fail");
		}
		return returnInfo;
	}
	
	@Override
	public JSONArray queryComList(JSONObject param) {
		JSONArray jsonArr = new JSONArray();
		try {
			JSONArray tmpArr = queryTestSetDepend(param);
			for (int i = 0; i < tmpArr.size(); i++) {
				JSONObject tmpjson = tmpArr.getJSONObject(i);
				JSONObject json = new JSONObject();
				json.put("id", tmpjson.getString("tableName"));
				json.put("label", tmpjson.getString("case_name"));
				jsonArr.add(json);
			}
			return jsonArr;
		} catch (Exception e) {
			e.printStackTrace();
			jsonArr = new JSONArray();
		}
		return jsonArr;
	}
	
	@Override
	public JSONArray queryDependComData(JSONObject param) {
		JSONArray jsonArr = null;
		try {
			jsonArr = setDao.queryDependCaseData(param);
		} catch (SQLException e) {
			log.error(e.getMessage());
			jsonArr = new JSONArray();
		} catch (Exception e) {
			e.printStackTrace();
			jsonArr = new JSONArray();
		}
		return jsonArr;
	}
	
	@Override
	public JSONArray getCaseAllData(JSONObject param) {
		JSONArray jsonArr = null;
		try {
			String tableName = param.getString("tableName");
			int projectId = param.getInt("projectId");
			jsonArr = setDao.getCaseAllData(tableName, projectId);
		} catch (SQLException e) {
			log.error(e.getMessage());
			jsonArr = new JSONArray();
		} catch (Exception e) {
			e.printStackTrace();
			jsonArr = new JSONArray();
		}
		return jsonArr;
	}
	
	@Override
	public JSONObject updateCaseAllData(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			setDao.updateCaseAllData(param);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "update IO_data_Arg fail");
		}
		return returnInfo;
	}
	
	@Override
	public JSONObject addGroup(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		try {
			if (setDao.isSetNameExist(param.getInt("parentId"),
					param.getInt("projectId"), param.getString("group"),
					param.getString("oldName"), 0)) {
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "set name exist");
			} else {
				if ("".equals(param.getString("oldName"))) {// 主要是插入父节点
					returnInfo = setDao.addGroup(param);
				} else {
					setDao.updateGroup(param.getString("group"),
							param.getString("groupDesc"), 
							param.getInt("pkId"), param.getInt("projectId"));
				}
				returnInfo.put("flag", true);
			}
		} catch (Exception ex) {
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "add_set_fail");
			log.info(new StringBuilder(" addGroup ").append(ex.getMessage()).toString());
		}
		return returnInfo;
	}
	
	@Override
	public JSONObject removeCaseGroup(JSONObject param, String lang) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			String userName = param.getString("userName");
			Integer projectId = param.getInt("projectId");
			Integer pkId = param.getInt("id");
			List<Allcase> deleteList = setDao.getChildGroupAndSet(pkId,
					projectId);
			// Sets state on the DAO instance shared by this service, so it must happen before
			// removeGroup, which runs after it.
			setDao.setUername(userName);
			for (Allcase acase : deleteList) {
				if (acase.getLevel() == 1) {
					String table = acase.getTableName();
					JSONObject obj = new JSONObject();
					obj.put("projectname", param.getString("projectname"));
					obj.put("creater", userName);
					obj.put("projectid", projectId);
					obj.put("setset", table);

				}

			}
			setDao.removeGroup(deleteList, projectId, lang);
			return returnInfo;
		} catch (Exception ex) {
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "remove_set_fail");
			log.info(new StringBuilder(" removeCaseGroup ").append(ex.getMessage()).toString());
		}
		return returnInfo;
	}
	
	@Override
	public JSONObject addCase(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			String oldName = param.getString("oldName");
			String name = param.getString("name");
			int projectId = param.getInt("projectId");
			Integer parentId = param.getInt("parentId");

			if ("".equals(param.getString("oldName"))) {
				if (setDao.isSetNameExist(parentId, projectId, name, oldName,
						1)) {
					returnInfo.put("flag", false);
					returnInfo.put("errorInfo", "set_name_exist");
				} else {
					// On create, the DAO's reply replaces returnInfo, so flag is set again after
					// the call.
					returnInfo = setDao.addLeaf(param);
					returnInfo.put("flag", true);
				}
			} else {
				Integer pkId = param.getInt("pkId");
				if (setDao.isSetNameExist(parentId, projectId, name, oldName,
						1)) {
					returnInfo.put("flag", false);
					returnInfo.put("errorInfo", "set_name_exist");
				} else
					setDao.updateLeaf(name, param.getString("setDesc"), pkId,
							projectId);

			}
		} catch (Exception ex) {
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "add_set_fail");
			log.info(new StringBuilder(" addCase ").append(ex.getMessage()).toString());
		}
		return returnInfo;
	}
	
	@Override
	public JSONObject pasteCase(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		try {
			returnInfo = setDao.pasteSet(param.getString("accessory"),
					param.getString("sourceName"),
					param.getString("sourceTableName"),
					param.getString("targetGroup"), param.getInt("projectId"),
					param.getInt("parent_id"));

			returnInfo.put("flag", true);
		} catch (Exception ex) {
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "copy_set_fail");
			log.info(new StringBuilder(" pasteCase ").append(ex.getMessage()).toString());
		}
		return returnInfo;
	}
	
	@Override
	public JSONObject cutCase(JSONObject param) {
		// returnInfo starts as null and is created fresh in the catch, so a failure never returns
		// a partly filled DAO reply.
		JSONObject returnInfo = null;
		try {
			returnInfo = setDao.cutCase(param.getString("targetGroup"),
					param.getString("sourceName"), param.getInt("projectId"),
					param.getString("sourceTableName"),
					param.getInt("parent_id"));
			returnInfo.put("flag", true);
		} catch (Exception ex) {
			returnInfo = new JSONObject();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "cut_set_fail");
			log.info(new StringBuilder(" cutCase ").append(ex.getMessage()).toString());
		}
		return returnInfo;
	}
	
	@Override
	public JSONObject addCaseDepend(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			String tableName = param.getString("tableName");// 需要操作的套式名称
			String caseName = param.getString("caseName");// 在套式种的用例名称
			String depend = param.getString("depend");
			int projectId = param.getInt("projectId");
			setDao.addCaseDepend(caseName, depend, tableName, projectId);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj = new JSONObject();
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
		}
		return returnObj;
	}
	
	@Override
	public JSONObject loadDependCom(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			String tableName = param.getString("tableName");
			int projectId = param.getInt("projectId");
			List<String[]> list = setDao.loadDependCom(tableName, projectId);
			if(list != null) {
				JSONArray  jsonArr = new JSONArray();
				for(String[] values : list) {
					JSONObject json = new JSONObject();
					json.put("tableName", values[1]);
					json.put("label", values[0]);
					jsonArr.add(json);
				}
				returnObj.put("caseArr", jsonArr);
				return returnObj;
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj = new JSONObject();
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			return returnObj;
		}
		return returnObj;
	}
	
	@Override
	public JSONObject queryCaseArgIo(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			String tableName = param.getString("tableName");
			String setName = param.getString("setName");
			int projectId = param.getInt("projectId");
			int type = param.getInt("type");
			String caseName = param.getString("caseName");
			List<String> list = setDao.queryCaseArgIo(tableName, type, projectId);
			List<String> existList=setDao.queryExistCaseArgIo(caseName,setName,3, projectId);
			if(list!=null) {
				 JSONArray jsonArr=new JSONArray();
				for(String value : list) {
					if(existList != null && existList.contains(value)) continue;
					JSONObject json = new JSONObject();
					json.put("label", value);
					json.put("id", caseName.concat(".").concat(value));
					jsonArr.add(json);
				}
				returnObj.put("returnInfo", jsonArr);
				return returnObj;
			}
			
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj = new JSONObject();
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			return returnObj;
		}
		return returnObj;
	}
	
	@Override
	public JSONObject updateWl_Action(JSONObject param) {
		JSONObject json = new JSONObject();
		String setName = param.getString("setName");
		JSONArray caseList = param.getJSONArray("caseList");
		int projectId = param.getInt("projectId");
		json.put("result", setDao.updateWl_Action(projectId, setName, caseList));
		return json;
	}


	@Override
	public JSONObject loadCaseDirectory(JSONObject param) {
		JSONObject resultObj = new JSONObject();
		try {
		
			int projectId = param.getInt("projectId");
			String tableName = param.getString("tableName");
			List<Allcase> caseList = setDao.querySetDependCase(projectId , tableName) ;
			int tierLen = 0; 
			Set<String> tierSet = new HashSet<String>() ;
			for(Allcase depCase : caseList) {
				String tier = depCase.getTier();
				if (tier == null) {
					continue;
				}
				tierLen = tier.length()-3;
				String tmpTier = tier.substring(0, tierLen);
				int i=1;
				for( int len= 3 ; len<=tierLen ;len=i*3 ){
					tierSet.add(tmpTier.substring(0, len)) ;
					i++;
				}
			}
			if(tierSet.size()>0) {
				List<Allcase> groupList = caseExtendDao.getTier(tierSet,projectId) ;
				resultObj.put("returnInfo", groupList);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			resultObj.put("flag", false);
		}
		return resultObj ;
	}

	@Override
	public JSONObject removeCaseGroup(JSONObject param) {
		JSONObject returnInfo = new JSONObject() ;
		returnInfo.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			Integer pkId = param.getInt("id") ;
			List<Allcase> deleteList = setDao.getChildGroupAndSet(pkId,projectId);
			boolean bool = setDao.isSetGroupBindCycle(deleteList,projectId);
			if(bool) {
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo","have_bind_cycle" );
			} else {
				setDao.removeGroup(deleteList,projectId);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo","remove_set_fail" );
			log.info(" removeCaseGroup " + ex.getMessage());
		}
		return returnInfo;
	}

	@Override
	public JSONObject removeCase(JSONObject param) {
		JSONObject returnInfo = new JSONObject() ;
		returnInfo.put("flag", true) ;
		try {
			String tableName = param.getString("tableName");
			Integer projectId = param.getInt("projectId") ;
			//判断该测试集是否已放到轮次中
			boolean bool = setDao.isSetBindCycle(tableName,projectId) ;
			if(bool) {
				returnInfo.put("flag", false) ;
				returnInfo.put("errorInfo", "已绑定轮次") ;
			} else {
				setDao.removeLeaf(param.getString("name") , tableName,projectId) ;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnInfo.put("flag", false) ;
			returnInfo.put("errorInfo", "删除失败") ;
			log.info(" removeCase " + ex.getMessage());
		}
		return returnInfo;
	}
}
