/*
 * Serves test-set requests. Each public method reads its inputs from a JSONObject and calls either
 * the set DAO or the case-extension DAO, both taken from factory singletons when the instance is
 * built. Each answers with a JSONObject whose boolean flag marks success; on failure its errorInfo
 * holds a message or key. An empty oldName means create rather than update. The private helpers
 * build and search a nested Allcase tree in which nodes without a case name are groups.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseExtendDAO;
import com.lormeria.cbod.flex.service.inter.TestSetService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestSetServiceImpl implements TestSetService{
	
	private static Log log = LogFactory.getLog(TestSetServiceImpl.class);
	protected ISetDAO setDao = DAOFactory.getInstance().getSetDAO() ;
	protected ITestCaseExtendDAO caseExtendDao = FlexDAOFactory.getInstance().getTestCaseExtendDAO();
	
	
	public JSONObject loadSetByParentId(JSONObject param) {
		JSONObject returnJson = new JSONObject() ;
		// flag is set to true up front, and the catch leaves it that way, so a failure or a null
		// list shows only as a missing returnInfo.
		returnJson.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId") ;
			Integer parentId = param.getInt("parentId");
			String qstr = param.getString("qstr") ;
			String planId = param.getString("planId");
			List<Allcase> list = setDao.loadSetByParentId(parentId, projectId,qstr,planId);
			if(list != null) {
				JSONArray jsonArr = new JSONArray() ;
				for(Allcase ac : list) {
					JSONObject json = new JSONObject() ;
					json.put("id", ac.getPkId());
					json.put("group", ac.getGroupName());
					json.put("name", ac.getName());
					json.put("tableName", ac.getTableName());
					json.put("description", ac.getDescription());
					json.put("level", ac.getLevel());
					json.put("parent_id", ac.getParentId());
					json.put("planId", ac.getDefault1());
					jsonArr.add(json);
				}
				returnJson.put("returnInfo", jsonArr);
			} 
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}
	

	@Override
	public JSONObject queryDepend(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			String setName = param.getString("setName");
			String tier = param.getString("tier");
			
			Vector<Allcase> list = caseExtendDao.getCaseList(tier,projectId,setName);
			returnJson.put("returnInfo", list);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * Returns null, not an empty array, when the group has no child list. Children whose tier is
	 * null are left out, and each other child goes through getCaseChild, which recurses back here
	 * for groups.
	 */
	private JSONArray getCaseChildren(Allcase group) {
		List<Allcase> children = group.getChildren();
		if(children == null) return null;
		JSONArray jsonArr = new JSONArray() ;
		for (Allcase acase : children) {
			if(acase.getTier() == null) continue;
			jsonArr.add(getCaseChild(acase));
		}
		return jsonArr ;
	}

	private JSONObject getCaseChild(Allcase acase) {
		JSONObject json = new JSONObject();
		// A null case name marks a group, which gets level 0 and its subtree. A case gets level 1
		// and its own fields, so the JSON nesting follows the Allcase tree.
		if(acase.getCaseName() ==null){
			json.put("group", acase.getName());
			json.put("level", 0);
			json.put("children", getCaseChildren(acase));
			
		} else {
			json.put("case_name", acase.getCaseName());
			json.put("case_clazz", acase.getName());
			json.put("tableName", acase.getTableName());
			json.put("description", acase.getDescription());
			json.put("runState", acase.getRunState());
			json.put("case_depends", acase.getCaseDepends());
			json.put("stateDepend", acase.getStateDepend());
			json.put("wl_action", acase.getWl_action());
			json.put("level", 1);
			json.put("pkId",acase.getPkId());
		}
		return json;
}

	/**
	 * 将用例添加到用例树中
	 * @param groupList
	 * @param acase
	 */
	
	private boolean addCaseToTree(List<Allcase> groupList,Allcase acase) {
		// Searches depth-first for the group whose pkId equals the case's parentId, skips level-1
		// nodes, and stops at the first true result. Example: top group 1 holds group 5; a case
		// with parentId 5 misses group 1, recurses into its children, is attached to group 5, and
		// true returns up through both loops.
		boolean flag = false ;
		if(groupList == null) return flag ;
		for (Allcase group : groupList) {
			if(group.getLevel() == 1) continue ;
			// Compared with intValue because == on two Integer objects would compare references.
			if(group.getPkId().intValue() != acase.getParentId().intValue()) {
				flag = addCaseToTree(group.getChildren(), acase);
				if(flag) break;
			} else {
				group.setChildren(acase);
				flag = true;
				break;
			}
		}
		return flag;
	}

	@Override
	public JSONObject addGroup(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		try {
			// The 0 passed here and the 1 passed in addCase are the only difference between the
			// group and set name checks.
			if(setDao.isSetNameExist(param.getInt("parentId"),param.getInt("projectId"), param.getString("group"), param.getString("oldName"),0,param.getString("planId"))) {
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "测试集组名称已存在");
			} else {
				if("".equals(param.getString("oldName"))) {
					// On create, the DAO's JSON replaces returnInfo, so whatever it carries is
					// returned with flag added. An update returns only the flag.
					returnInfo = setDao.addGroup(param) ;
				}else {
					setDao.updateGroup(param.getString("group"),param.getString("groupDesc"),param.getInt("pkId"),param.getInt("projectId"));
				}
				returnInfo.put("flag", true);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnInfo.put("flag", false);
			if("".equals(param.getString("oldName"))) {
				returnInfo.put("errorInfo", "添加测试集组失败");
			} else {
				returnInfo.put("errorInfo", "修改测试集组失败");
			}
			log.error(" addGroup " + ex.getMessage());
		}
		return returnInfo;
	}

	@Override
	public JSONObject addCase(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		try {
			String oldName = param.getString("oldName");
			String name = param.getString("name") ;
			int projectId = param.getInt("projectId");
			Integer parentId = param.getInt("parentId");
			if(setDao.isSetNameExist(parentId,projectId , name , oldName,1,param.getString("planId"))) {
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "测试集名称已存在");
			} else {
				if("".equals(param.getString("oldName"))) {
					returnInfo = setDao.addLeaf(param);
					returnInfo.put("flag",true);
				} else {
					// pkId is read only on update, so a create request need not carry it.
					Integer pkId = param.getInt("pkId") ;
					setDao.updateLeaf(name,param.getString("setDesc"),pkId,projectId);
					returnInfo.put("flag", true);
				}
			}
		} catch(Exception ex) {
			log.error(ex.getMessage());
			returnInfo.put("flag", false);
			if("".equals(param.getString("oldName"))) {
				returnInfo.put("errorInfo", "添加测试集失败");
			} else {
				returnInfo.put("errorInfo", "修改测试集失败");
			}
			log.error(" addCase " + ex.getMessage());
		}
		return returnInfo;
	}

	@Override
	public JSONObject cutCase(JSONObject param) {
		// Starts as null. If the DAO returns null, the put below throws and the catch builds a
		// fresh object, so the method always returns a non-null result.
		JSONObject returnInfo = null ;
		try {
			returnInfo = setDao.cutCase(param.getString("targetGroup"), param.getString("sourceName"), param.getInt("projectId"),param.getString("sourceTableName") , param.getInt("parent_id"));
			returnInfo.put("flag", true) ;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnInfo = new JSONObject() ;
			returnInfo.put("flag", false) ;
			returnInfo.put("errorInfo", "cut_set_fail") ;
			log.info(" cutCase " + ex.getMessage());
		}
		return returnInfo ;
	}

	@Override
	public JSONObject addDependCase(JSONObject param){
		//获得传递过来的数据
		List<String> depends = new ArrayList<String>() ;  
		JSONObject json1 = new JSONObject() ;
		JSONObject json2 = new JSONObject() ;
		String dependCom = param.getString("dependCase") ;   //依赖用例
		String setName = param.getString("tableName") ;      
		int projectId = param.getInt("projectId") ;
		String oldName = param.getString("oldCaseName");   //原用例名称
		String desc = param.getString("desc");
		String name = param.getString("name");
		Integer case_seq = param.getInt("case_seq") ;
		Integer planId = param.getInt("planId");
		String isReview = param.getString("isReview") ;  //是否评审
		JSONArray jsonArr = param.getJSONArray("caseClazz");  //用例及用例组集合
		List<Integer> caseIdList = null;
		List<Integer> caseGroupIdList = null ;
		if(jsonArr!=null){
			for(int i=0;i<jsonArr.size();i++){
				JSONObject json = jsonArr.getJSONObject(i);
				// Entries are split by level: 0 adds the id to the group list, 1 adds it to the
				// case list, and any other level is ignored. Example: [{level 0, id 3}, {level 1,
				// id 7}] gives groups [3] and cases [7]. A list that receives no ids stays null
				// and reaches the DAO as null.
				if(json.getInt("level") == 0 ){
					if(caseGroupIdList == null) caseGroupIdList = new ArrayList<Integer>(10);
					caseGroupIdList.add(json.getInt("id"));
				} else if (json.getInt("level") ==1){
					if(caseIdList == null) caseIdList = new ArrayList<Integer>();
					caseIdList.add(json.getInt("id"));
				}
			}
		}
		try {
			List<String[]> caseList = caseExtendDao.getCaseClazz1(caseGroupIdList , caseIdList ,projectId , planId,isReview);//获取测试用例组下的所有用例信息
			// An empty lookup returns at once with flag false, so the dependency parsing and the
			// insert never run.
			if(caseList == null  || caseList.size() == 0){
				json1.put("flag", false);
				json1.put("errorInfo", "当前用例组下无用例！");
				return json1;
			}
			// depends gets the comma-split pieces of dependCom, in order, only when
			// StringUtil.checkIsNull returns false for it; otherwise it reaches the DAO empty.
			if(!StringUtil.checkIsNull(dependCom)){
				String[] str = StringUtil.splitString(dependCom , ",");
				for(int i=0;i<str.length;i++){
					depends.add(str[i]);
				}
			}
			// On success the DAO's JSON is returned as it stands, with no flag added here.
			json2 = setDao.addCaseToSetList(caseList,name,oldName,setName,desc,projectId,depends,case_seq);
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.getMessage());
			// Only SQLException is caught here. The request fields are read outside the try, so a
			// missing key propagates to the caller.
			json2.put("flag", false);
			json2.put("errorInfo", "add_depend_case_fail");
		}
		return json2 ;
	}

	
	@Override
	public JSONObject deleteDependCom(JSONObject param) {
		JSONObject returnInfo = new JSONObject() ;
		returnInfo.put("flag", true) ;
		try {
			JSONArray jsonArr = param.getJSONArray("caseNames") ;
			List<String> caseNames = null;
			// caseNames is built only from a non-empty array; without one, the DAO is not called
			// and flag stays true.
			if(jsonArr!=null && jsonArr.size()>0) {
				caseNames = new ArrayList<String>();
				for(int i=0;i<jsonArr.size();i++){
					JSONObject json = jsonArr.getJSONObject(i);
					caseNames.add(json.getString("caseName"));
				}
			}
			if(caseNames != null){
				String tableName = param.getString("tableName");
				Integer projectId = param.getInt("projectId");
				setDao.deleteDependCom(tableName, projectId,caseNames);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "delete_depend_case_fail");
		}
		
		return returnInfo;
	}}
