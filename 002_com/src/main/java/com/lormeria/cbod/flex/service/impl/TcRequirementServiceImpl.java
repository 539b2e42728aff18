/*
 * Serves requirement requests: each public method reads fields from a JSONObject, calls the
 * requirement, plan, case, scene or component DAO, and wraps the outcome in a JSONObject, usually
 * with a boolean "flag" and an "errorInfo" key. Edits compare incoming values with the stored
 * requirement and build history records, which the DAO saves together with the change. Saved
 * filters become SQL fragments plus an ordered argument list. The test case design actions all
 * start from createScriptBandingInfo, which loads the per-requirement binding XML, then look up an
 * image bean and one of its image paths, load that path's scene XML, change it and write it back
 * through saveSceneBean. The DAO and helper fields are created once per instance and shared by
 * every method.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeTable;
import com.hibernate.mapping.AttriButeValue;
import com.hibernate.mapping.FileManage;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.model.HistoryModel;
import com.ralrivo.tc.model.ReqHistoryModel;
import com.ixvavex.manualtest.dao.module.ReqFilter;
import com.ixvavex.manualtest.dao.module.ReqFilterCondition;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.ixvavex.testcenter.util.FileTools;
import com.ixvavex.testcenter.util.StringUtil;
import com.fenrovex.core.util.UUIDUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.dao.inter.IAttributeDAO;
import com.lormeria.cbod.flex.dao.inter.IDataDictionaryDAO;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.service.inter.AttributeService;
import com.lormeria.cbod.flex.service.inter.TcRequirementService;
import com.lormeria.cbod.flex.service.word.JacobBean;
import com.lormeria.requirement.RequirementTreeNode;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.printer.biz.IPrinterBiz;
import com.printer.biz.impl.PrinterBizImpl;
import com.printer.io.IPrinterFile;
import com.printer.io.impl.PrinterFileImpl;
import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.flex.dao.inter.IComponentDAO;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.dao.inter.ITcSceneDAO;
import com.lormeria.cbod.flex.service.inter.IOperateFile;
import java.sql.Timestamp;
import org.apache.log4j.Logger;
import com.hibernate.mapping.RequirementUsePoint;
import com.ralrivo.tc.testcase.TestSet;
import com.lormeria.cbod.flex.tcd.bean.ScriptBandingInfo;
import com.lormeria.cbod.flex.tcd.bean.TCDImageBean;
import com.lormeria.cbod.flex.tcd.bean.TCDImageBeanVo;
import com.lormeria.cbod.flex.tcd.util.TCDWorkspaceHelper;
import com.printer.model.IShape;
import com.lormeria.cbod.flex.tcd.bean.DataBean;
import com.lormeria.cbod.flex.tcd.bean.DataBeanVo;
import com.lormeria.cbod.flex.tcd.bean.GroupConfigVo;
import com.lormeria.cbod.flex.tcd.bean.HandleTCDImageItemVo;
import com.lormeria.cbod.flex.tcd.bean.SceneBean;
import com.lormeria.cbod.flex.tcd.bean.TCDImageItem;
import com.lormeria.cbod.flex.tcd.bean.TCDImageItemVo;
import com.lormeria.cbod.flex.tcd.bean.TCDImagePath;
import com.lormeria.cbod.flex.tcd.bean.TCDScriptInfo;
import com.lormeria.cbod.flex.tcd.bean.UserDataBean;
import com.lormeria.cbod.flex.tcd.bean.UserDataBeanVo;
import com.lormeria.cbod.flex.tcd.util.RandomHelper;
import com.lormeria.cbod.flex.tcd.util.Utils;
import com.lormeria.cbod.flex.tcd.bean.GroupConfig;
import com.lormeria.cbod.flex.tcd.bean.TestItemBean;
import com.lormeria.cbod.flex.tcd.bean.TestItemBeanVo;
import com.lormeria.cbod.flex.tcd.bean.TestcaseInfo;
import com.lormeria.cbod.flex.tcd.bean.TestcaseInfoVo;
import com.lormeria.cbod.flex.tcd.bean.CaseBean;
import com.lormeria.cbod.flex.tcd.bean.CaseIoBean;
import com.lormeria.cbod.flex.tcd.bean.ComBean;
import com.lormeria.cbod.flex.tcd.bean.DataPoolRelationBean;
import com.lormeria.cbod.flex.tcd.bean.TCDCsvBean;
import com.lormeria.cbod.flex.tcd.bean.TCDTestcaseVo;
import com.lormeria.cbod.flex.tcd.bean.TCParameterRelation;
import com.lormeria.cbod.flex.tcd.bean.AttributeBean;
import com.lormeria.cbod.flex.tcd.bean.ComDataBean;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class TcRequirementServiceImpl extends CommanServiceImpl implements TcRequirementService {

	/**
	 * Main requirement DAO, taken from the factory when the service is built. Most public methods
	 * are thin wrappers around one or two of its calls.
	 */
	protected ITcRequirementDAO tcReqDao = FlexDAOFactory.getInstance()
			.getTcRequirementDAO();

	/**
	 * Used only by getAttributeName, to list the attribute definitions of module type 1.
	 */
	private IAttributeDAO attributeDAO = DAOFactory.getInstance()
			.getAttributeDAO();

	/**
	 * Case DAO. It clears requirement impact marks in CancelCaseImpact and stores generated scenes
	 * and cases in clickImportToTCButtonAction.
	 */
	protected ITestCaseDAO caseDao = DAOFactory.getInstance().getTestCaseDAO();

	/**
	 * Plan DAO, used here only for attributeIsRequired. A true result makes saveReqAttributeInfo
	 * and addReqAttribute reject the request before anything is saved.
	 */
	protected ITcPlanDAO tcPlanDao = FlexDAOFactory.getInstance().getTcPlanDAO();

	 /**
	  * One logger, static and package-private, shared by every instance.
	  */
	 static Log log = LogFactory.getLog(TcRequirementServiceImpl.class);

	/**
	 * Data dictionary DAO. saveReqAttributeInfo uses it to turn state and priority codes into
	 * display names for the history records.
	 */
	private IDataDictionaryDAO dataDao = DAOFactory.getInstance().getDataDictionaryDAO();
	
	/**
	 * Returns the DAO's tree nodes for the children of parentId unchanged. Any exception is logged
	 * and null is returned, so callers must treat null as a failed load rather than as an empty
	 * level.
	 */
	@Override
	public JSONArray getReqByParentId(int parentId, String user_name,Integer projectId, String username) {
		try {
			return tcReqDao.getRequirementByPrentIdTest(parentId, user_name,projectId);
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return null;
	}

	/**
	 * Same contract as getReqByParentId, but the DAO builds the tree used for review. Failures
	 * also yield null.
	 */
	@Override
	public JSONArray getReqTreeForReview(int parentId, String user_name,Integer projectId, String username) {
		try {
			return tcReqDao.getReqTreeForReview(parentId, user_name,projectId);
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return null;
	}

	/**
	 * Loads the children filtered by the review value and converts them with getGenerateTreeArr,
	 * where username decides each node's isshow flag. A null or empty DAO result gives an empty
	 * array, while an exception gives null.
	 */
	@Override
	public JSONArray getReqByParentIdForPlan(int parentId, String user_name,Integer projectId, String username,String review) {
		try {
			Vector<Requirement> vc = tcReqDao.getRequirementByPrentIdForPlan(parentId, user_name, projectId, review);
			return getGenerateTreeArr(vc,projectId,username);
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return null;
	}

	/**
	 * Passes the filter JSON straight to the DAO. The conversion is called with projectId 0 and an
	 * empty user name, so isshow is true only for rows whose principal user or creator is the
	 * empty string.
	 */
	@Override
	public JSONArray loadRequirmentAll(JSONObject param,String userName) {
		try {
			 Vector<Requirement> list = tcReqDao.loadRequirmentAll(param,userName);
			 return getGenerateTreeArr(list,0,"");
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			return null;
		}
    }
	/**
	 * Returns the DAO's count object unchanged, or null after logging when the DAO throws.
	 */
	@Override
	public JSONObject loadRequirmentCount(JSONObject param,
			String userName) {
		JSONObject json =null;
		try {
			 json = tcReqDao.loadRequirmentCount(param,userName);
			 return json;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			return null;
		}
	}
	
	/**
	 * Flattens each Requirement into the JSON node that the tree and grid read. A null or empty
	 * vector gives an empty array, never null. userName must not be null, because equals is called
	 * on it for every row. Dates are formatted through StringUtil.getFormatDate.
	 */
	private JSONArray getGenerateTreeArr(Vector<Requirement> vc,Integer projectId,String userName) throws Exception {
		JSONArray jsonArr = new JSONArray();
		if(vc == null || vc.size() ==0){
			return jsonArr;
		}
		for(Requirement req:vc){
			JSONObject json = new JSONObject();
			json.put("id", req.getRqid());
			json.put("label", req.getName());
			json.put("rqChildNo", req.getRqChildNO());
			json.put("orderId", req.getOrderId());
			json.put("level", req.getLevel());
			json.put("parentId", req.getParentId());
			json.put("tier", req.getTier());
			json.put("createDate", StringUtil.getFormatDate(req.getCreateDate()));
			json.put("lockType", req.getLockType());
			json.put("lockUser", req.getRqLockUser());
			json.put("hasWord", req.isHasWord());
			json.put("principal_User", req.getPrincipal_User());
			json.put("createdUser", req.getCreatedUser());
			json.put("reqCode", req.getReqCode());
			json.put("filePath", req.getFilePath());
			json.put("review", req.getReview());
			json.put("reqTestType", req.getReqTestType());
			// runState holds three counters: index 0 is not run, 1 is passed and 2 is failed. A
			// missing array is read as all zeros, so a requirement with no runs shows 0, 0 and 0.
			// The JSON keys are written in a different order from the array indexes.
			int[] runState = req.getRunState();
			if(runState == null){
				runState = new int[3];
			}
			json.put("notRun", runState[0]);
			json.put("runFail", runState[2]);
			json.put("runSuccess", runState[1]);
			json.put("rq_state", req.getRqState());
			json.put("priority", req.getPriority());
			json.put("lasUpdateDate", StringUtil.getFormatDate(req.getRqLastModifiedDate()));
			json.put("lastUpdateUser", req.getRqLastMender());
			JsonConfig config = new JsonConfig();
			config.setAllowNonStringKeys(true); // attribute values are keyed by their column number
			json.element("attributeValue", req.getAttributeValue(), config);
			// isshow is true when the caller is the principal user or the creator of the
			// requirement, and false otherwise.
			if(userName.equals(req.getPrincipal_User()) || userName.equals(req.getCreatedUser()))
				json.put("isshow", true);
			else
				json.put("isshow", false);
			
			jsonArr.add(json);
		}
		// The array size is printed to standard output on every call.
		System.out.println("jsonArrSize---"+jsonArr.size());
		return jsonArr;
	}
	
	/**
	 * Saves the basic fields of a requirement and the history of what changed. Priority, type and
	 * cover status arrive as display labels and are turned into indexes by compareString against
	 * the matching label arrays. Every exception, including a missing JSON key, ends as flag false
	 * with an error message.
	 */
	@Override
	public JSONObject saveReqInfo(JSONObject param){
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			String newReqName = param.getString("reqname");
			String oldReqName = param.getString("oldCovReqName");
			
			RequirementTreeNode node = new RequirementTreeNode();
			node.setRqid(param.getInt("reqId"));
			node.setProjectId(param.getInt("projectId"));
			node.setUserName(param.getString("userName"));
			node.setName(param.getString("reqname"));
			node.setProirity(RequirementTreeNode.compareString(param.getString("covProirity"), RequirementTreeNode.requirementPriority()));
			node.setType(RequirementTreeNode.compareString(param.getString("covType"), RequirementTreeNode.requirementType()));
			node.setDescription(param.getString("covDesc"));
			node.setStatus(RequirementTreeNode.compareString(param.getString("covcover"), RequirementTreeNode.requirementCover));
			node.setTheme(param.getString("covTheme"));
			node.setReqRBT(param.getString("covReqRBT"));
			
			// An unchanged name skips the name lookup. A changed name is saved only when
			// ishaveReqName returns true. A false result leaves the requirement untouched and
			// returns flag false with an error message.
			if(newReqName.equals(oldReqName)){
				// getReqHis compares the node with the stored row. It returns null after an
				// internal failure, and that null is passed on to the DAO as the history.
				Vector vecReqHis = this.getReqHis(node,param.getString("reqId"),node.getProjectId());
				tcReqDao.updateRequirementToDB(node,vecReqHis);
			}else{
				Boolean isExist = tcReqDao.ishaveReqName(newReqName,node.getProjectId());
				if(isExist){
					Vector vecReqHis = this.getReqHis(node,param.getString("reqId"),node.getProjectId());
					tcReqDao.updateRequirementToDB(node,vecReqHis);
				}else{
					returnInfo.put("flag", false);
					returnInfo.put("errorInfo", "\u9700\u6c42\u540d\u79f0\u5df2\u5b58\u5728\uff01");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error(ex.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "\u4fdd\u5b58\u9700\u6c42\u4fe1\u606f\u5931\u8d25\uff01");
		}
		return returnInfo;
	}

	/**
	 * Saves a requirement edit from the attribute form. The order matters. The rename check and
	 * the required-attribute check both return early before any value is changed. The node's last
	 * mender is set before any history record is built, because getReqHistoryModel copies it into
	 * each record. The DAO call at the end writes the node, the attribute values and all history
	 * records together.
	 */
	@Override
	public JSONObject saveReqAttributeInfo(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		String value = null;
		returnJson.put("flag", true);
		try {
			// The submitted attribute array is parsed first so that the required-field check can
			// use it. A malformed string throws and ends in the catch with flag false.
			JSONArray jsonArr = JSONArray.fromObject(param.getString("attribute"));
			int reqId = param.getInt("reqId");
			int attributeModule = param.getInt("attributeModule");
			int projectId = param.getInt("projectId");
			String newName = param.getString("reqname");
			String oldName = param.getString("oldName");
			String userName = param.getString("userName");
			
			Requirement node = tcReqDao.getRequirementById(projectId,reqId);
			Vector<ReqHistoryModel> vecReqHis = null;
			boolean bool = true;

				// The name must be unique under the same parent only. A clash returns flag false
				// before any value of the requirement is changed.
				if(!newName.equals(oldName)){
					bool = tcReqDao.isReqNameExist(newName, node.getParentId(),projectId);
					if(bool){
						returnJson.put("flag", false);
						returnJson.put("errorInfo","\u9700\u6c42\u540d\u79f0\u5df2\u5b58\u5728\uff01");
						return returnJson;
					}
				}
				
				// Loads the project's attribute definitions for this module.
				// getAttributeValueFromRequest then writes the submitted values into these same
				// objects, so afterwards attributeMap carries the new values that the DAO saves.
				Map<Integer,AttriButeProject> attributeMap = tcReqDao.getAttributeProject(projectId,attributeModule,2);
				if(!attributeMap.isEmpty()){
					getAttributeValueFromRequest(param,attributeMap);
					bool = tcPlanDao.attributeIsRequired(jsonArr);
					if(bool){
						returnJson.put("flag", false);
						returnJson.put("errorInfo","\u81ea\u5b9a\u4e49\u5c5e\u6027\u5b57\u6bb5\u4e2d\u542b\u6709\u5fc5\u8f93\u9879\uff0c\u4e0d\u5141\u8bb8\u4e3a\u7a7a\uff01");
						return returnJson;
					}
				}
			node.setRqLastMender(userName);
			node.setReqImpact(param.getInt("reqImpact"));
			node.setRqLastModifiedDate(StringUtil.getNow());
            node.setReqCode(param.getString("reqCode"));
			// vecReqHis has not been assigned before this point, so a fresh empty vector always
			// collects the records built below.
			if(vecReqHis == null){
				vecReqHis = new Vector<ReqHistoryModel>();
			}
			
			if(!newName.equals(oldName)){
				value = "\u9700\u6c42\u540d\u79f0";
				vecReqHis.add(this.getReqHistoryModel(node, value, oldName, newName));
				node.setName(newName);
			}
			
			// A null stored remark counts as different from any submitted text. Both old and new
			// text are shortened for the history: anything over 25 characters keeps its first 22
			// and gets "...", so a 30-character text is recorded as 25 characters. The full new
			// text still goes into the requirement.
			if(!param.getString("covDesc").equals(node.getRemark())){
				String initValue = node.getRemark() == null?"":node.getRemark();
				if(initValue.length() > 25){
					initValue = initValue.substring(0,22).concat("...");
				}
				
				String updateValue = param.getString("covDesc");
				if(updateValue.length() > 25){
					updateValue = updateValue.substring(0,22).concat("...");
				}
				value = "\u9700\u6c42\u5185\u5bb9";
				vecReqHis.add(this.getReqHistoryModel(node, value,initValue , updateValue));
				node.setRemark(param.getString("covDesc"));
			}
			
			// State and priority codes are translated to names through the data dictionary, using
			// "req_state" and "req_priority". A code with no dictionary entry is recorded as null.
			int reqState = param.getInt("reqState");
			if(reqState != node.getRqState()){
				value = "\u9700\u6c42\u72b6\u6001";
				Map<Integer,String> map = dataDao.loadPriorityData("req_state");
				String state1 = map.get(node.getRqState());
				String state2 = map.get(reqState);
				vecReqHis.add(this.getReqHistoryModel(node, value,state1 , state2));
				node.setRqState(reqState);
			}
			
			int priority = param.getInt("priority");
			if(priority != node.getPriority()){
				value = "\u9700\u6c42\u4f18\u5148\u7ea7";
				Map<Integer,String> map = dataDao.loadPriorityData("req_priority");
				String pri1 = map.get(node.getPriority());
				String pri2 = map.get(priority);
				vecReqHis.add(this.getReqHistoryModel(node, value,pri1 , pri2));
				node.setPriority(priority);
			}
			
			// A change of principal user is recorded under the literal field name
			// "principal_User", while the other fields use fixed titles.
			String p_user = param.getString("principal_user");
			if(!p_user.equals(node.getPrincipal_User())){
				vecReqHis.add(this.getReqHistoryModel(node, "principal_User",node.getPrincipal_User() , p_user));
				node.setPrincipal_User(p_user);
			}
			
			// oldAttribute holds the previous values as {id, value} objects. For each defined
			// attribute, the first entry with the same id and a different value produces one
			// history record titled with the attribute's name. backAr returns every attribute's
			// current id and value to the client, and it stays null when the project defines no
			// attributes for the module.
			JSONArray oldAttrs = JSONArray.fromObject(param.getString("oldAttribute"));
			JSONArray backAr = null ;
			JSONObject backOb = null;
			if(!attributeMap.isEmpty()){
				backAr = new JSONArray();
				Iterator<Map.Entry<Integer, AttriButeProject>> iter = attributeMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Integer, AttriButeProject> entry = iter.next();
					AttriButeProject ap = entry.getValue();

					for(int i = 0;i < oldAttrs.size();i++) {
						JSONObject object = (JSONObject) oldAttrs.get(i);
						if(object.getString("id").equals(ap.getAttributeId()+"")) {
							if(!object.getString("value").equals(ap.getValue())) {
								vecReqHis.add(this.getReqHistoryModel(node, "\u81ea\u5b9a\u4e49\u5c5e\u6027:"+ap.getAppName(),object.getString("value") , ap.getValue()));
								break;
							}
						}
					}

					backOb = new JSONObject();
					backOb.put("id", ap.getAttributeId());
					backOb.put("value", ap.getValue());
					backAr.add(backOb);
				}
			}
			
			// The node, the attribute values and the history records are handed to the DAO in a
			// single call.
			tcReqDao.saveReqAttributeInfo(node,attributeMap,vecReqHis);
			
			// The reply carries the last mender, the modified date in short format and backAr.
			returnJson.put("lastMender",node.getRqLastMender());
			returnJson.put("lastModifiedDate",StringUtil.getFormatShortDate(node.getRqLastModifiedDate()));
			returnJson.put("backAr",backAr);

		} catch (Exception ex) {
			ex.printStackTrace();
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo","\u4fdd\u5b58\u9700\u6c42\u4fe1\u606f\u5931\u8d25\uff01");
		}
		return returnJson;
	}
	
	/**
	 * Builds one history row for the node. The user comes from the node's last mender and the date
	 * is the current date, so callers must set the last mender before calling.
	 */
	private ReqHistoryModel getReqHistoryModel(Requirement node,String title,String initValue,String updateValue){
		ReqHistoryModel model = new ReqHistoryModel();
		model.setFkReqId(node.getRqid());
		model.setUserName(node.getRqLastMender());
		model.setInitValue(initValue);
		model.setUpdateValue(updateValue);
		model.setProjectId(node.getProjectId());
		model.setUpdateDate(StringUtil.getNowDate());
		model.setUpdateField(title);
		return model;
	}

	/**
	 * Maps each attribute id to its attribute name for the project, reading the definitions of
	 * module type 1.
	 */
	private Map<Integer,String> getAttributeName(int projectId) throws SQLException {
		Map<Integer,String> map = new HashMap<Integer, String>();
		List<AttriButeTable> list = attributeDAO.getAllAttribute(projectId,1);
		for (AttriButeTable value : list) {
			map.put(value.getId(),value.getAbName());
		}
		return map;
	}

	/**
	 * Compares new attribute values in list against old ones in attributeList, matched by
	 * attribute id. Each matched old entry is removed from attributeList, so every old value is
	 * matched at most once. Entries of list with no recorded change are removed, and i is stepped
	 * back so that the next entry is not skipped. For example, new [A=1, B=2] against old [A=1,
	 * B=3] gives one record for B, and list keeps only B. Returns null after any exception.
	 */
	private Vector<ReqHistoryModel> getReqHisUpdate(List<AttriButeValue> attributeList, int reqId,int projectId, String userName,List<AttriButeValue> list,Map<Integer,String> attributeMap) {
		Vector<ReqHistoryModel> vecHis = new Vector<ReqHistoryModel>();
		try {
			Date d = StringUtil.getNowDate();
			boolean flag = false;
			for(int i = 0;i < list.size();i++){
				AttriButeValue abValue = list.get(i);
				flag = false;
				for(int j = 0;j < attributeList.size();j++){
					AttriButeValue value = attributeList.get(j);
					if(value.getAttributeId().intValue() == abValue.getAttributeId().intValue()){
						if(!value.getAbValue().equals(abValue.getAbValue())){
							ReqHistoryModel model = new ReqHistoryModel();
							model.setFkReqId(reqId);
							model.setUserName(userName);
							model.setInitValue(value.getAbValue());
							model.setUpdateValue(abValue.getAbValue());
							model.setProjectId(projectId);
							model.setUpdateDate(d);
							model.setUpdateField(attributeMap.get(value.getAttributeId()));
							vecHis.add(model);
							abValue.setAbValue(value.getAbValue());
							flag = true;
						}
						attributeList.remove(j);
						break;
					}
				}
				
				if(!flag){
					list.remove(i--);
				}
			}
			return vecHis;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.debug(ex.getMessage());
			return null;
		}
	}
	
	/**
	 * Builds history rows for the custom attributes whose value changed. Keys are taken to run
	 * from 1 to the size of oldValueMap: with three old values, keys 1, 2 and 3 are checked and
	 * any other key is never compared. A key missing from newValueMap is skipped. The field title
	 * is the attribute's name and the user is the given userName. Returns null after any
	 * exception, and the caller then starts from an empty history.
	 */
	private Vector<ReqHistoryModel> getReqHisUpdate(Map<Integer, AttriButeProject> newValueMap, int reqId,int projectId, String userName,Map<Integer,String> oldValueMap) {
		Vector<ReqHistoryModel> vecHis = new Vector<ReqHistoryModel>();
		try {
			Date d = StringUtil.getNowDate();
			for(int i = 1; i <= oldValueMap.size();i++){
				if(newValueMap.get(i) != null){
					AttriButeProject ap = newValueMap.get(i);
					if(!ap.getValue().equals(oldValueMap.get(i))){
						ReqHistoryModel model = new ReqHistoryModel();
						model.setFkReqId(reqId);
						model.setUserName(userName);
						model.setInitValue(oldValueMap.get(i));
						model.setUpdateValue(ap.getValue());
						model.setProjectId(projectId);
						model.setUpdateDate(d);
						model.setUpdateField(ap.getAppName());
						vecHis.add(model);
					}
				}
			}
			return vecHis;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			return null;
		}
	}

	/**
	 * Deletes a requirement through the DAO and then its document folder. The DAO returns null on
	 * success or an error text, which is sent back in both errorName and errorInfo.
	 */
	@Override
	public JSONObject deleteReq(JSONObject param){
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);

		try {
			int reqId = param.getInt("reqId");
			int projectId = param.getInt("projectId");
			String tier = param.getString("tier");
			String path = param.getString("path");
			String filePath = param.getString("filePath");
			String userName = param.getString("userName");
			
			List<FileManage> fileList = new ArrayList<FileManage>();
			List<String> htmlFils = new ArrayList<String>();
			String isCaseReq = param.getInt("isCaseReq")+"";
			
			// fileList and htmlFils are handed to the DAO for it to fill. isCaseReq travels as a
			// string.
			String errorInfo = tcReqDao.deleRequirement(reqId, tier,projectId,fileList,userName,isCaseReq,htmlFils);
			if(errorInfo != null){
				returnInfo.put("flag", false);
				returnInfo.put("errorName", errorInfo);
				returnInfo.put("errorInfo", errorInfo);
			}else{
				// The folder removed is the one that holds the requirement's HTML file. With
				// filePath "requirementDoc/project_7/main/u1/u1.html", the directory path +
				// "requirementDoc/project_7/main/u1" is deleted, which matches the layout that
				// addReqAttribute creates. The folder is removed only after the DAO reports
				// success.
				String relativePath = filePath.substring(0,filePath.lastIndexOf("/"));
				FileTools.delDir(path.concat(relativePath));

			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "\u5220\u9664\u5931\u8d25\uff01");
		}
		return returnInfo;
	}
	/**
	 * For each name, deletes name + ".html" and the companion name + ".files" under
	 * realPath/projectId. The ".files" entry is emptied one level deep and then deleted, or
	 * deleted directly when it is not a directory. Afterwards the parent of the last handled entry
	 * is deleted if it has become empty. With an empty name list f stays null and nothing is
	 * removed.
	 */
	private void deleteReqHTMLFils(String realPath,String projectId,List<String> reqHTMLFiles){
		 File f = null;
		 realPath = realPath.concat(File.separator);
		 realPath = realPath.concat(projectId).concat(File.separator);
		 String childFileStr = null;
		 for(String reqHtmlFile:reqHTMLFiles){
			 f = new File(realPath.concat(reqHtmlFile).concat(".html"));
			 f.delete();
			 f = new File(realPath.concat(reqHtmlFile).concat(".files"));
			 if(!f.isDirectory()){
				 f.delete();
			 }else{
				 for(String child:f.list()){
					 childFileStr = f.getAbsolutePath().concat(File.separator).concat(child);
					 new File(childFileStr).delete();
				 }
				 f.delete();
			 }
		 }
		 if(f != null && f.getParentFile()!=null && f.getParentFile().list()!=null && f.getParentFile().list().length == 0){
			 System.gc();
			 f.getParentFile().delete();
		 }
	}
	
	/**
	 * Creates a requirement tree node with status 0 and review 0. The node is stored only when
	 * ishaveReqName returns true, and a false result returns the key "req_name_already_exist". The
	 * new id is read back from the node after storeTreeNodeToDB.
	 */
	@Override
	public JSONObject addReq(JSONObject jsonParam){
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			RequirementTreeNode objthreenode = new RequirementTreeNode();
			objthreenode.setName(jsonParam.getString("reqName"));
			objthreenode.setStatus(0);
			objthreenode.setType(jsonParam.getInt("type"));
			objthreenode.setAccessoryName("accessoryName");
			objthreenode.setParentRqid(jsonParam.getInt("parentId"));
			objthreenode.setLevel(jsonParam.getInt("level"));
			objthreenode.setDescription(jsonParam.getString("remark"));
			objthreenode.setProirity(jsonParam.getInt("priority"));
			objthreenode.setTheme(jsonParam.getString("reqTheme"));
			objthreenode.setReview(0);
			objthreenode.setDate(StringUtil.getNowDate());
			Boolean bool = tcReqDao.ishaveReqName(jsonParam.getString("reqName"), jsonParam.getInt("projectId"));
			if(bool){
				tcReqDao.storeTreeNodeToDB(objthreenode, jsonParam.getInt("projectId"), jsonParam.getString("userName"));
				returnInfo.put("flag", true);
				returnInfo.put("reqId", objthreenode.getRqid());
			}else{
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "req_name_already_exist");
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "add_req_fail");
		}
		return returnInfo;
	}

	/**
	 * Adds a requirement with its attributes. The checks run in this order: name unique under the
	 * parent, code unique in the project, then required attributes. Each failure returns flag
	 * false at once. On success the reply gives the new id, order, tier, creator, last mender,
	 * creation date, file path and test type.
	 */
	@Override
	public JSONObject addReqAttribute(JSONObject jsonParam) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);

		try {
			int projectId = jsonParam.getInt("projectId");
			int attributeModule = jsonParam.getInt("attributeModule");
			String reqName = jsonParam.getString("reqName");
			Integer parentId = jsonParam.getInt("parentId");
            String reqCode = jsonParam.getString("reqCode");
			
			Boolean bool = tcReqDao.isReqNameExist(reqName, parentId, projectId);
			if(bool){
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "\u9700\u6c42\u540d\u79f0\u5df2\u5b58\u5728\uff01");
				return returnInfo;
			}

            Boolean boolReqNum = tcReqDao.isReqNumExist(reqCode, projectId);
            if (boolReqNum) {
                returnInfo.put("flag", false);
                returnInfo.put("errorInfo", "\u9700\u6c42\u7f16\u53f7\u5df2\u5b58\u5728\uff01");
                return returnInfo;
            }

			// Each requirement gets its own folder and HTML file, both named by a fresh UUID. For
			// project 7 and UUID u1 the file is basePath +
			// "requirementDoc/project_7/main/u1/u1.html", and the relative part is stored as the
			// requirement's path.
			String basePath = jsonParam.getString("basePath");
			String fileName = UUIDUtil.uuid();
			String relativePath = "requirementDoc" + "/" + "project"+"_"+projectId + "/" + "main"+"/"+fileName;
			FileTools.createDirs(basePath + relativePath);
			String fileRelativePath = relativePath + "/" +fileName + ".html";
			File file1 = FileTools.createFile(basePath, fileRelativePath);

			// The remark is written as the file body only when it is not empty. getBytes without a
			// charset uses the platform default encoding. The stream is closed in finally even if
			// the write fails.
			if (!"".equals(jsonParam.get("remark").toString())) {
				FileOutputStream fos = new FileOutputStream(file1);
				try {
					fos.write(jsonParam.get("remark").toString().getBytes());
					fos.flush();
				} finally {
					fos.close();
				}
			}
			
			int priority = jsonParam.getInt("reqPriority");
			int reqState = jsonParam.getInt("reqState");
			String reqRBT = jsonParam.getString("reqRBT");
			int orderId = jsonParam.getInt("orderId");
			int addType = jsonParam.getInt("addType");
			String tier = jsonParam.getString("tier");
			
			ReqBean reqNode = new ReqBean();
			reqNode.setName(reqName);
			reqNode.setType(0);
			reqNode.setParentId(parentId);
			reqNode.setLevel(jsonParam.getInt("level"));
			reqNode.setDescription(jsonParam.getString("remark"));
			reqNode.setRemark(jsonParam.getString("remark"));
			reqNode.setCreateUser(jsonParam.getString("userName"));
			reqNode.setRqLastMender(reqNode.getCreateUser());
			reqNode.setProjectId(projectId);
			reqNode.setPriority(priority);
			reqNode.setStatus(reqState);
			reqNode.setRetRBT(reqRBT);
			// Tier is first cleared here and set again below from the request, so the request
			// value is the one stored.
			reqNode.setTier("");
			reqNode.setOrderId(orderId);
			reqNode.setRqChildNO(0);
			reqNode.setTheme("");
			reqNode.setTier(tier);
			reqNode.setReview(0);
			reqNode.setCreateDate(StringUtil.getNowDate());
			reqNode.setPath(fileRelativePath);
            reqNode.setReqCode(jsonParam.getString("reqCode"));

			reqNode.setReqTestType(jsonParam.getString("reqTestType"));
            
			// As in saveReqAttributeInfo, the submitted values are written into the attribute
			// definitions before the required check, and then copied onto the bean by attribute
			// key.
			JSONArray jsonArr = JSONArray.fromObject(jsonParam.getString("attribute")); 
			Map<Integer,AttriButeProject> attributeMap = tcReqDao.getAttributeProject(projectId,attributeModule,2);
						
			if(!attributeMap.isEmpty()){
				getAttributeValueFromRequest(jsonParam,attributeMap);
				bool = tcPlanDao.attributeIsRequired(jsonArr);
				if(bool){
					returnInfo.put("flag", false);
					returnInfo.put("errorInfo","\u81ea\u5b9a\u4e49\u5c5e\u6027\u5b57\u6bb5\u4e2d\u542b\u6709\u5fc5\u8f93\u9879\uff0c\u4e0d\u5141\u8bb8\u4e3a\u7a7a\uff01");
					return returnInfo;
				}
				
				Iterator<Integer> it = attributeMap.keySet().iterator();
				while(it.hasNext()){
					Integer key = it.next();
					String value = attributeMap.get(key).getValue();
					reqNode.setAttributeMap(key, value);
				}
			}
			// The attribute map is printed to standard output before the insert.
			System.out.println(attributeMap.toString());
			// addType is passed through to the DAO, which returns the new primary key.
			int pkId = tcReqDao.addReqAttribute(reqNode,attributeMap,addType);
			returnInfo.put("flag", true);
			returnInfo.put("reqId", pkId);
			returnInfo.put("orderId", reqNode.getOrderId());
			returnInfo.put("tier", reqNode.getTier());
			returnInfo.put("createUser", jsonParam.getString("userName"));
			returnInfo.put("rqLastMender", jsonParam.getString("userName"));
			returnInfo.put("createData", reqNode.getCreateDate().toString());
			returnInfo.put("filePath", reqNode.getPath().toString());
			returnInfo.put("reqTestType", reqNode.getReqTestType());

		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo","\u6dfb\u52a0\u9700\u6c42\u5931\u8d25\uff01");
		}
		return returnInfo;
	}
	
	/**
	 * Returns the detail panel data for one requirement. The projectId, reqId and attributeModule
	 * keys are read outside the try, so a missing key throws to the caller instead of giving flag
	 * false.
	 */
	@Override
	public JSONObject getAttributeValueByReqId(JSONObject param){
		
		int projectId = param.getInt("projectId");
		int reqId = param.getInt("reqId");
		int attributeModule = param.getInt("attributeModule");
		
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		try {
		Map<Integer,AttriButeProject> attributeMap = tcReqDao.getAttributeProject(projectId,attributeModule,2);
		if(!attributeMap.isEmpty()){
			// valueList is added only when the project defines attributes for the module;
			// otherwise the key is absent from the reply.
			List<String[]> valueList = tcReqDao.getReqAttributeValue(attributeMap,reqId,projectId);
			returnJson.put("valueList", valueList);
		}
		
		Requirement req = tcReqDao.getRequirementById(projectId,reqId);
		if(req.getRemark() == ""){
			returnJson.put("remark", "");
		}else{
			returnJson.put("remark",req.getRemark());
		}
		
		
		returnJson.put("reqState", req.getRqState());
		returnJson.put("priority", req.getPriority());
		// The test type and the code come from default6 and default5 of the loaded requirement,
		// and hasWord is true whenever default1 holds any value.
		returnJson.put("reqTestType", req.getDefault6());
		returnJson.put("createdUser", req.getCreatedUser());
		returnJson.put("createDate", StringUtil.getFormatShortDate(req.getCreateDate()));
		returnJson.put("rqLastMender", req.getRqLastMender());
		returnJson.put("rqLastModifiedDate", StringUtil.getFormatShortDate(req.getRqLastModifiedDate()));
		returnJson.put("orderId", req.getOrderId());
		returnJson.put("level", req.getLevel());
		returnJson.put("parentId", req.getParentId());
		returnJson.put("tier", req.getTier());
		returnJson.put("lockType", req.getLockType());
		returnJson.put("lockUser", req.getRqLockUser());
		returnJson.put("review", req.getReview());
		returnJson.put("filePath",req.getFilePath());
		returnJson.put("reqCode",req.getDefault5());
		returnJson.put("principal_User", req.getPrincipal_User());

		Object worddata= req.getDefault1();
		if(worddata == null){
			returnJson.put("hasWord", false);
		}else{
			returnJson.put("hasWord", true);
		}

		// Same run-state convention as getGenerateTreeArr: index 0 not run, 1 passed, 2 failed,
		// with a null array read as zeros.
		int[] runState = req.getRunState();
		if(runState == null) {
			runState = new int[3];
		}
		returnJson.put("notRun", runState[0]);
		returnJson.put("runFail", runState[2]);
		returnJson.put("runSuccess", runState[1]);

		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo","\u83b7\u53d6\u5c5e\u6027\u503c\u5931\u8d25\uff01");
		}
		return returnJson;
	}
	
	/**
	 * Each DAO row is [reqId, name]. A null list leaves returnInfo null in the reply, while an
	 * empty list gives an empty array.
	 */
	@Override
	public JSONObject loadReqByVersionId(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			Integer versionId = param.getInt("versionId");
			
			List<Object[]> list = tcReqDao.loadReqByVersionId(projectId,versionId);
			
			JSONArray jsonArr = null;
			if(list != null){
				jsonArr = new JSONArray();
				for(Object[] ob:list){
					JSONObject json = new JSONObject();
					json.put("reqId", ob[0]);
					json.put("name", ob[1]);
					jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * The DAO result is cast to JSONArray. Any failure, including a failed cast, gives an empty
	 * array.
	 */
	@Override
	public JSONArray querySceneCase(JSONObject param) {
		JSONArray jsonArr = null;
		try {
			jsonArr = (JSONArray) tcReqDao.querySceneCase(param.getString("reqId"), param.getInt("projectId"));
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
			jsonArr = new JSONArray();
		}
		return jsonArr;
	}

	/**
	 * Each DAO row has five columns in this order: field, initial value, new value, author and
	 * date. Any failure gives an empty array.
	 */
	@Override
	public JSONArray loadhistortyInfo(JSONObject param) {
		JSONArray jsonArr = null;
		try {
			Vector<String[]> ve = tcReqDao.getHistoryUpdate(param.getInt("reqId"), param.getInt("projectId"),param.getString("update_date"));
			jsonArr = new JSONArray();
			for (int i = 0; i < ve.size(); i++) {
				JSONObject map = new JSONObject();
				map.put("updateField", ve.get(i)[0]);
				map.put("intialValue", ve.get(i)[1]);
				map.put("updateValue", ve.get(i)[2]);
				map.put("updateAuthor", ve.get(i)[3]);
				map.put("updateDate", ve.get(i)[4]);
				jsonArr.add(map);
			}
			return jsonArr;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			jsonArr = new JSONArray();
		}
		return jsonArr;
	}

	/**
	 * Passes reqId, projectId and update_date to the DAO. Failure gives flag false with the key
	 * "delete_req_history_fail".
	 */
	@Override
    public JSONObject deleteHirstroy(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        try {
            tcReqDao.deleteHirstory(param.getInt("reqId"), param.getInt("projectId"), param.getString("update_date"));
            returnJson.put("flag", true);
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
            log.error("delete req history fail!");
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "delete_req_history_fail");
        }
        return returnJson;
    }


	/**
	 * Identical to loadhistortyInfo: the same DAO call and the same five-column mapping.
	 */
	@Override
	public JSONArray getupdateInfo(JSONObject param) {
		JSONArray jsonArr = null;
		try {
			Vector<String[]> ve = tcReqDao.getHistoryUpdate(param.getInt("reqId"), param.getInt("projectId"),param.getString("update_date"));
			jsonArr = new JSONArray();
			for (int i = 0; i < ve.size(); i++) {
				JSONObject map = new JSONObject();
				map.put("updateField", ve.get(i)[0]);
				map.put("intialValue", ve.get(i)[1]);
				map.put("updateValue", ve.get(i)[2]);
				map.put("updateAuthor", ve.get(i)[3]);
				map.put("updateDate", ve.get(i)[4]);
				jsonArr.add(map);
			}
			return jsonArr;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			jsonArr = new JSONArray();
		}
		return jsonArr;
	}
	


	/**
	 * Changes one status field of a requirement. flag 3 sets priority, 4 sets type and 5 sets
	 * review, each parsed from value. Any other flag changes no field but still runs the history
	 * comparison and the DAO update. reqid must be numeric, or Integer.valueOf throws before the
	 * try is reached.
	 */
	@Override
	public boolean updateReqStatus(String reqid, String value, int flag,Integer projectid, String userName) {
		
		RequirementTreeNode node = new RequirementTreeNode();
		node.setRqid(Integer.valueOf(reqid));
		node.setProjectId(projectid);
		node.setUserName(userName);
		switch (flag) {
		case 3:
			node.setProirity(Integer.valueOf(value));
			break;
		case 4:
			node.setType(Integer.valueOf(value));
			break;
		case 5:
			node.setReview(Integer.valueOf(value));
			break;
		default:
			break;
		}
		// The node has no name set, so getReqHis skips the name, theme, RBT and description checks
		// and compares only priority, type and review.
		try {
			Vector vecReqHis = this.getReqHis(node,reqid,projectid);
			tcReqDao.updateRequirementStatus(node,vecReqHis);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error(ex.getMessage());
			return false;
		}
	}
	
	/**
	 * Builds history records by comparing the node with the stored row from getReqList. Row
	 * positions used: 0 name, 1 theme, 3 priority, 4 type, 5 review, 7 RBT and 8 description, and
	 * each record's index is that same position. Returns null after any exception, and callers
	 * pass that null on to the DAO.
	 */
	private Vector getReqHis(RequirementTreeNode node,String reqid,Integer projectid){
		Vector vecHis = new Vector();
		try {
			List list = tcReqDao.getReqList(Integer.parseInt(reqid),projectid);
			if(node.getName() != null){
				if(!node.getName().equals(list.get(0))){
					HistoryModel model = new HistoryModel();
					model.setIndex(0);
					model.setOldValue(list.get(0).toString());
					model.setNewValue(node.getName());
					vecHis.add(model);
				}
				
				if(!node.getTheme().equals(list.get(1))){
					HistoryModel model = new HistoryModel();
					model.setIndex(1);
					model.setOldValue(list.get(1).toString());
					model.setNewValue(node.getTheme());
					vecHis.add(model);
				}
				
				if(!node.getReqRBT().equals(list.get(7))){
					HistoryModel model = new HistoryModel();
					model.setIndex(7);
					model.setOldValue(list.get(7).toString());
					model.setNewValue(node.getReqRBT());
					vecHis.add(model);
				}
				
				if(!node.getDescription().equals(list.get(8))){
					HistoryModel model = new HistoryModel();
					model.setIndex(8);
					model.setOldValue(list.get(8).toString());
					model.setNewValue(node.getDescription());
					vecHis.add(model);
				}
			}

			// Stored priority, type and review are labels, so each is turned into an index with
			// compareString before the comparison. The new value is recorded as the label at the
			// node's index, which must lie inside the label array.
			if(node.getProirity() != RequirementTreeNode.compareString(list.get(3).toString(), RequirementTreeNode.requirementPriority())){
				HistoryModel model = new HistoryModel();
				model.setIndex(3);
				model.setOldValue(list.get(3).toString());
				model.setNewValue(RequirementTreeNode.requirementPriority()[node.getProirity()]);
				vecHis.add(model);
			}
			
			if(node.getType() != RequirementTreeNode.compareString(list.get(4).toString(), RequirementTreeNode.requirementType())){
				HistoryModel model = new HistoryModel();
				model.setIndex(4);
				model.setOldValue(list.get(4).toString());
				model.setNewValue(RequirementTreeNode.requirementType()[node.getType()]);
				vecHis.add(model);
			}
			
			if(node.getReview() != RequirementTreeNode.compareString(list.get(5).toString(), RequirementTreeNode.requirementReview)){
				HistoryModel model = new HistoryModel();
				model.setIndex(5);
				model.setOldValue(list.get(5).toString());
				model.setNewValue(RequirementTreeNode.requirementReview[node.getReview()]);
				vecHis.add(model);
			}
			return vecHis;
		} catch (Exception ex) {
			ex.printStackTrace();
			log.debug(ex.getMessage());
			return null;
		}
	}

	/**
	 * Delegates to the attribute service with module type 2. On success the service's object
	 * replaces returnJson, so the flag set above is not part of the reply and the caller sees
	 * whatever the service returns.
	 */
	@Override
	public JSONObject getAttributeByProjectId(JSONObject param){
		int projectId = param.getInt("projectId");
		int attributeModuleId = param.getInt("attributeModuleId");
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
			AttributeService attributeService = ServiceFactory.getInstance().getAttributeService();
			returnJson = attributeService.getAttributeModuleByProjectId(projectId,attributeModuleId,2);
		}catch (Exception e){
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "getAllAttribute_fail");
			e.printStackTrace();
		}
		return returnJson;
	}

	/**
	 * Writes one JSON object per attribute definition into returnInfo. A null list leaves
	 * returnJson without a returnInfo key.
	 */
	private void getAttributeList(List<AttriButeTable> list,JSONObject returnJson){
		JSONArray jsonArr = new JSONArray();
		if(list!=null){
			for(AttriButeTable attrib:list){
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
	 * Passes reqId, projectId and review to the DAO. flag true means only that the DAO did not
	 * throw.
	 */
	@Override
	public JSONObject copyReqPathToCase(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		try {
			int reqId = param.getInt("reqId");
			int projectId = param.getInt("projectId");
			int review = param.getInt("review");
			
			tcReqDao.copyReqPathToCase(reqId, projectId, review);
			returnInfo.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			e.printStackTrace();
			log.error("copyReqPathToCase" + e.getMessage());
			returnInfo.put("errorInfo", "copy_reqPath_fail");
		}
		return returnInfo;
	}

	/**
	 * Returns the DAO's bug list for the requirement under returnInfo.
	 */
	@Override
	public JSONObject queryReqBugList(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			int reqId = param.getInt("reqId");
			int projectId = param.getInt("projectId");

			JSONArray jsonArr = tcReqDao.querySceneCaseBug(reqId, projectId);
			returnInfo.put("returnInfo", jsonArr);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "queryReqBugList_fail");
			log.error("queryReqBugList" + e.getMessage());
		}
		return returnInfo;
	}

	/**
	 * Saves plain HTML content together with the impact value. flag is false only when the DAO
	 * throws.
	 */
	@Override
	public JSONObject saveReqContent(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			int reqId = param.getInt("reqId");
			int projectId = param.getInt("projectId");
			String content = param.getString("content");
			Integer reqImpact = param.getInt("reqImpact");

			tcReqDao.saveReqContent(reqId, reqImpact, projectId, content);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnInfo.put("flag", false);
			log.error("saveReqContent" + e.getMessage());
			returnInfo.put("errorInfo", "saveReqContent_fail");
		}
		return returnInfo;
	}

	/**
	 * Saves content through a generated file. The original HTML is kept for createHTMLFile, while
	 * the image sources are collected and turned into absolute local paths. The generated file
	 * exists only for the DAO call: finally deletes it whether or not the save worked.
	 */
	@Override
	public JSONObject saveWordReqContent(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		File wordF = null;
		try {
			int reqId = param.getInt("reqId");
			int projectId = param.getInt("projectId");
			String content = param.getString("content");
			String path = param.getString("path");
			Integer reqImpact = param.getInt("reqImpact");
			String url = param.getString("url");
			String basePath = param.getString("basePath");

			String htmlContent = content;
			List<String> imagePathList = new ArrayList<String>();
			content = this.reparetInputImage(content, imagePathList);
			for(int i=0;i< imagePathList.size();i++){
				String img = imagePathList.get(i);
				img = img.replaceAll(url, "");
				if(!img.startsWith("/")){
					img = "/".concat(img);
				}
				img = basePath.concat("/").concat("..").concat(img);
				File f = new File(img);
				imagePathList.set(i, f.getAbsolutePath());
			}

			JacobBean jacob = new JacobBean();
			wordF = jacob.createHTMLFile(path, content,imagePathList,htmlContent);
			// A null file from createHTMLFile returns flag false before the DAO is called. finally
			// still runs but has nothing to delete.
			if (wordF == null) {
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "saveReqContent fail");
				return returnInfo;
			}
			tcReqDao.saveWordReqContent(reqId, reqImpact, projectId,wordF);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnInfo.put("flag", false);
			log.error("saveReqContent" + e.getMessage());
			returnInfo.put("errorInfo", "saveReqContent_fail");
		} finally {
			if(wordF!=null && wordF.exists()){
				System.gc();
				wordF.delete();
			}
		}
		return returnInfo;
	}
	
	/**
	 * Collects the distinct src values of the img tags into imageSrcList, in order of first
	 * appearance. content must contain "<body>", and only the text from there on is scanned. Each
	 * handled tag gets a marker prefix in place of "<img " so that the next search moves past it,
	 * and the markers are turned back at the end, so the tags read "<img " again in the returned
	 * text.
	 */
	private String reparetInputImage(String content,List<String> imageSrcList){
		int index = content.indexOf("<body>");
		int endInputIndex = 0;
		String beforBody = content.substring(0,index);
		String bodyContent = content.substring(index);
		String temp = null;
		String inputString = null;
		String imgStr = "";
		String srcStr = "";
		int srcIndex = 0;
		while(true){
			index = bodyContent.indexOf("<img ");
			if(index == -1){
				break;	
			}
			temp = bodyContent.substring(0,index);
			bodyContent = bodyContent.substring(index);
			// A tag ends at the first "/>" after its start; without one, at the next ">"; and
			// without that, at the end of the text.
			endInputIndex = bodyContent.indexOf("/>");
			if(endInputIndex == -1){
				endInputIndex = bodyContent.indexOf(">");
				endInputIndex = endInputIndex == -1 ? bodyContent.length() : endInputIndex + ">".length();
			}else{
				endInputIndex += "/>".length();
			}

			inputString = bodyContent.substring(0,endInputIndex);
			bodyContent = bodyContent.substring(endInputIndex);
			// mask the handled tag so the next search finds the following <img
			imgStr = inputString.replaceFirst("<img ", "\u5f20\u4e09img ");
			bodyContent = temp.concat(imgStr).concat(bodyContent);
			
			// The src value is the text between src=" and the next double quote.
			srcIndex = imgStr.indexOf("src=\"");
			imgStr = imgStr.substring(srcIndex+"src=\"".length());
			srcStr = imgStr.substring(0,imgStr.indexOf("\""));
			if(!imageSrcList.contains(srcStr)){
				imageSrcList.add(srcStr);
			}
		}
		bodyContent = beforBody.concat(bodyContent);
		bodyContent = bodyContent.replaceAll("\u5f20\u4e09img ", "<img ");
		return bodyContent;
	}
	
	/**
	 * Returns the stored content string under content, and flag false on any failure.
	 */
	@Override
	public JSONObject getReqContent(Integer reqId, Integer projectId){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			
			String content = tcReqDao.getReqContent(reqId,projectId);
			returnJson.put("content", content);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "get_content_fail");
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * Clears the requirement impact mark of the listed cases. Entries with an empty caseId are
	 * skipped. Any other value must be numeric, or getInt throws and the reply is flag false. An
	 * empty list is still passed to the DAO.
	 */
	@Override
	public JSONObject CancelCaseImpact(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray caseIdsArr = param.getJSONArray("caseIds");
			Integer projectId = param.getInt("projectId");
			
			List<Integer> list = new ArrayList<Integer>(caseIdsArr.size());
			for(int i=0;i<caseIdsArr.size();i++){
				JSONObject jsonCase = caseIdsArr.getJSONObject(i);
			
				if(!"".equals(jsonCase.getString("caseId"))){
					list.add(jsonCase.getInt("caseId"));
				}
			}
			
			caseDao.clearReqImpact(list, projectId);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "cancel_impact_fail");
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * Reports the lock state of a requirement for the caller. The method is synchronized on the
	 * service instance, so concurrent checks through one instance run one at a time. A missing
	 * lock row gives flag false with "reqNotExist". Lock type 0 gives flag false. Type 1 held by
	 * someone else gives flag true plus errorInfo and the holder's name. Anything else gives flag
	 * true with no error.
	 */
	@Override
	public synchronized JSONObject checkLock(JSONObject paramObj) {
		JSONObject returnObj = new JSONObject();
		String value = null;
		try {
			JSONObject lock = tcReqDao.getLock(paramObj);
			if(lock == null){
				returnObj.put("flag", false);
				returnObj.put("errorInfo", "reqNotExist");
				return returnObj;
			}
			returnObj.put("flag", true);
			if(lock.getInt("rqLockType") == 0){
				returnObj.put("flag", false);
				value="\u9700\u6c42\u672a\u52a0\u9501,\u65e0\u6743\u9650\u64cd\u4f5c";
				returnObj.put("errorInfo",value);
			}else
				if(lock.getInt("rqLockType") == 1 
						&& !paramObj.getString("userName").equals(lock.getString("rqLockUser"))){
				returnObj.put("flag", true);
				value="\u5df2\u88ab\u5176\u4ed6\u7528\u6237\u52a0\u9501";
				// Any "{0}" placeholder in the message is replaced by the lock holder's name.
				String error = value.replaceAll("[{]0[}]", lock.getString("rqLockUser"));
				returnObj.put("errorInfo",error);
				returnObj.put("userName",lock.getString("rqLockUser"));
			}
		} catch (Exception e) {
			// After an exception returnObj may lack the flag key entirely.
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnObj;
	}
	
	/**
	 * Takes the lock for the caller unless another user holds a type 1 lock, in which case flag
	 * false and the holder's name are returned. Unlike checkLock, this method is not synchronized.
	 * A missing lock row throws inside the try and ends as flag false.
	 */
	@Override
	public JSONObject upLock(JSONObject paramObj) {
		JSONObject returnObj = new JSONObject();
		try {
			JSONObject lock = tcReqDao.getLock(paramObj);
			if(lock.getInt("rqLockType") == 1 
					&& !paramObj.getString("userName").equals(lock.getString("rqLockUser"))){
				returnObj.put("flag", false);
				returnObj.put("errorInfo","\u9700\u6c42\u5df2\u88ab"+lock.getString("rqLockUser")+"\u52a0\u9501");
				returnObj.put("userName",lock.getString("rqLockUser"));
			}else{
				// The caller's name is written into the request object as rqLockUser before the
				// object goes to the DAO.
				paramObj.put("rqLockUser", paramObj.getString("userName"));
				tcReqDao.upLock(paramObj);
				returnObj.put("flag", true);
			}
		} catch (Exception e) {
			returnObj.put("flag", false);
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnObj;
	}

	/**
	 * The DAO expects the requirement id under the key "RQID", so the request is re-keyed. Its
	 * result object becomes the reply. Only SQLException is caught; other exceptions reach the
	 * caller.
	 */
	@Override
	public JSONObject getLockByReqId(JSONObject paramObj){
		JSONObject returnObj = new JSONObject();
		try {
			JSONObject lockParamObj = new JSONObject();
			lockParamObj.put("projectId", paramObj.getString("projectId"));
			lockParamObj.put("RQID", paramObj.getString("reqId"));
			returnObj = tcReqDao.getLockByReqId(lockParamObj);
			returnObj.put("flag", true);
		} catch (SQLException e) {
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnObj;
	}

	/**
	 * Saves a named filter with its conditions. For conditions of moduleType 1 the column name is
	 * stored. For the others the column holds a custom attribute id, which is translated to the
	 * attribute's column index, and conditions whose attribute is unknown are dropped without
	 * notice.
	 */
	@Override
	public JSONObject addReqFilter(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			Integer userId = param.getInt("userId");
			String filterName =  param.getString("filterName");
			Integer id = param.getInt("id");
			JSONArray detail = param.getJSONArray("detail");
			Map<Integer ,AttriButeProject> attributeMap = tcReqDao.getAttributeColumIndexProject(projectId,1);
			
			ReqFilter filter = new ReqFilter();
			filter.setId(id);
			filter.setFilterName(filterName);
			filter.setProjectId(projectId);
			filter.setUserId(userId);
			
			List<ReqFilterCondition> condtionList = new ArrayList<ReqFilterCondition>();
			for(int i=0;i<detail.size();i++){
				JSONObject json = detail.getJSONObject(i);
				ReqFilterCondition reqcondtion = new ReqFilterCondition();
				if(json.getInt("moduleType") == 1){
					reqcondtion.setColumnName(json.getString("column"));
				}else{
					Integer attributeId = Integer.parseInt(json.getString("column"));
					
					AttriButeProject ap = attributeMap.get(attributeId);
					if(ap == null){
						continue;
					}
					reqcondtion.setColumnIndex(ap.getColumIndex());
				}
				reqcondtion.setShowFlag(json.getInt("showType"));
				reqcondtion.setFilterFlag(json.getInt("moduleType"));
				reqcondtion.setFilterType(json.getString("filterType"));
				// The raw filter value is stored. It is split or wrapped with % only when the
				// query is built in getFilterString.
				reqcondtion.setFilterValue(json.getString("value"));
				condtionList.add(reqcondtion);
			}
			
			List<ReqFilter> deleteFilterList = new ArrayList<ReqFilter>(1);
			deleteFilterList.add(filter);
			// Editing an existing filter (id above 0) deletes it first in mode 1 and then adds it
			// again, so the reply's id is the one returned by addReqFilter.
			if(filter.getId()>0){
				tcReqDao.deleteReqFilter(deleteFilterList,1,projectId);
			}
			
			Integer filterId = tcReqDao.addReqFilter(filter,condtionList);
			returnObj.put("id", filterId);
		} catch (SQLException e) {
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Deletes each listed filter id in mode 0. flag false carries the exception's message as
	 * errorInfo.
	 */
	@Override
	public JSONObject deleteReqFilter(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			JSONArray idArr = param.getJSONArray("id");
			Integer projectId = param.getInt("projectId");
			if(idArr != null){
				List<ReqFilter> filterList = new ArrayList<ReqFilter>();
				for(int i=0;i<idArr.size();i++){
					JSONObject json = idArr.getJSONObject(i);
					ReqFilter rf = new ReqFilter();
					rf.setId(json.getInt("id"));
					filterList.add(rf);
				}
				tcReqDao.deleteReqFilter(filterList,0,projectId);
			}
		} catch (SQLException e) {
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Lists the user's filters as {id, name}. A null vector leaves returnInfo absent.
	 */
	@Override
	public JSONObject loadReqFilter(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			Integer userId = param.getInt("userId");
			
			Vector<ReqFilter> vc = tcReqDao.loadReqFilter(projectId,userId);
			if(vc!=null){
				JSONArray jsonArr = new JSONArray();
				for(ReqFilter filter:vc){
					JSONObject json = new JSONObject();
					json.put("id", filter.getId());
					json.put("name", filter.getFilterName());
					jsonArr.add(json);
				}
				returnObj.put("returnInfo", jsonArr);
			}
		} catch (SQLException e) {
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		} catch (Exception e) {
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnObj;
	}

	/**
	 * Returns the conditions of one filter for editing. Custom conditions report as id the column
	 * index of the attribute found under the stored index, or 0 when none is found. Base
	 * conditions always report 0. The attribute map is cleared before returning.
	 */
	@Override
	public JSONObject loadReqFilterCondtion(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			Integer filterId = param.getInt("filterId");
			Integer projectId = param.getInt("projectId");
			
			Map<Integer,AttriButeProject> attributeMap = tcReqDao.getAttributeProject(projectId, 1);
			
			Vector<ReqFilterCondition> vc = tcReqDao.queryFilterConditionByFilterId(filterId,projectId);
			if(vc !=null){
				JSONArray jsonArr = new JSONArray();
				for(ReqFilterCondition condtion:vc){
					JSONObject json = new JSONObject();
					json.put("name", condtion.getColumnName());
					if(condtion.getFilterFlag() != 1){
						AttriButeProject ab = attributeMap.get(condtion.getColumnIndex());
						json.put("id", ab != null ? ab.getColumIndex() : 0);
					}else{
						json.put("id", 0);
					}
					json.put("showType", condtion.getShowFlag());
					json.put("moduleType", condtion.getFilterFlag());
					json.put("filterType", condtion.getFilterType());
					json.put("value", condtion.getFilterValue());
					jsonArr.add(json);
				}
				returnObj.put("returnInfo", jsonArr);
			}
			if(attributeMap != null && !attributeMap.isEmpty()){
				attributeMap.clear();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			log.error(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			log.error(e.getMessage());
		}
		return returnObj;
	}

	/**
	 * Runs a saved filter and returns the matches as a tree that includes their ancestors. The DAO
	 * rows are grouped first: a row whose parent appeared earlier is attached to that parent, and
	 * every other row starts a new top entry in reqList. The grouping relies on parents arriving
	 * before their children in the DAO result.
	 */
	@Override
	public JSONObject queryReqByFilterId(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			Integer filterId = param.getInt("filterId");
			Vector<ReqFilterCondition> vc = tcReqDao.queryFilterConditionByFilterId(filterId,projectId);
			List<String> values = new ArrayList<String>();
			String[] condtions = this.getFilterCondition(vc, values);
			Vector<ReqBean> reqVc = tcReqDao.getRequirementByFilterCondtion(condtions,values,projectId);
			
			// An empty or null result leaves returnInfo absent, with flag still true.
			if(reqVc!=null && reqVc.size()>0){
				Map<Integer,ReqBean> keyMap = new HashMap<Integer, ReqBean>();
				List<ReqBean> reqList = new ArrayList<ReqBean>();
				ReqBean parentReq = null;
				for(ReqBean req:reqVc){
					if(!keyMap.containsKey(req.getParentId())){
						reqList.add(req);
						keyMap.put(req.getReqid(), req);
						continue;
					}
					parentReq = keyMap.get(req.getParentId());
					if(parentReq != null){
						parentReq.setChild(req);
					}
					keyMap.put(req.getReqid(), req);
				}
				
				// Tiers encode the path with 3 characters per level. For each top entry this
				// collects every proper prefix, plus the tier itself when it is a root. For
				// example, tier "001002005" adds "001" and "001002", and root "004" adds "004".
				// tierList.contains keeps each prefix once across all entries.
				List<String> tierList = new ArrayList<String>();
				String tier = null;
				int len = 0;
				for(ReqBean req:reqList){
					int i=1;
					tier = req.getTier();
					len = i*3;
					while(len <= tier.length()){
						String tmpTier = tier.substring(0,len);
						if(tierList.contains(tmpTier)){
							i++;
							len = i*3;
							continue;
						}
						// A non-root entry's own full tier is left out, because that entry is hung
						// into the loaded tree afterwards rather than loaded as an ancestor.
						if(len < tier.length() || (len == tier.length() && len == 3)){
							tierList.add(tmpTier);
						}
						i++;
						len = i*3;
					}
				}
				
				// The ancestors are loaded as a tree, then each top entry is hung in. A root hands
				// its children to the tree node with the same id; a deeper entry is attached by
				// checkParentReq under the node whose id is its parent id. An entry that finds no
				// parent does not appear in the result.
				Vector<ReqBean> treeVc = tcReqDao.getRequirementTreeMapByTier(tierList,projectId);
				boolean isRoot = false;
				for(ReqBean req:reqList){
					if(req.getTier().length() == 3){
						isRoot = true;
					}else{
						isRoot = false;
					}
					for(ReqBean tmpReq:treeVc){
						if(isRoot){
							if(req.getReqid() == tmpReq.getReqid()){
								tmpReq.setChildren(req.getChildren());
								break;
							}
						}else{
							if(checkParentReq(req,tmpReq)){
								break;
							}
						}
					}
				}
				log.debug("+++++++++++++++++++++++++++++++\u6253\u5370\u7ed3\u679c");
				JSONArray jsonArr = new JSONArray();
				for(ReqBean tmpReq:treeVc){
					log.debug("..reqName:"+tmpReq.getName()+"...tier:"+tmpReq.getTier());
					JSONObject json = getReqJSONObject(tmpReq);
					getTreeReqInfo(tmpReq);
					json.put("children", getTreeReqInfo(tmpReq));
					jsonArr.add(json);
				}
				returnObj.put("returnInfo", jsonArr);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			log.error(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			log.error(e.getMessage());
		}
		return returnObj;
	}
	
	/**
	 * Builds the slimmer node used by the filter tree, without run counts, attributes or isshow,
	 * unlike getGenerateTreeArr.
	 */
	private JSONObject getReqJSONObject(ReqBean req){
		JSONObject json = new JSONObject();
		json.put("id", req.getReqid());
		json.put("label", req.getName());
		json.put("level", req.getLevel());
		json.put("parentId", req.getParentId());
		json.put("orderId", req.getOrderId());
		json.put("rqChildNo", req.getRqChildNO());
		json.put("createDate", StringUtil.getFormatDate(req.getCreateDate()));
		json.put("tier", req.getTier());
		json.put("lockType", req.getLockType());
		json.put("lockUser", req.getRqLockUser());
		return json;
	}
	
	/**
	 * Depth-first search for the node whose id equals childReq's parent id. The child is attached
	 * to the first such node found and true is returned. False means no node in this subtree
	 * matched.
	 */
	private boolean checkParentReq(ReqBean childReq,ReqBean parentReq){
		boolean flag = false;
		if(childReq.getParentId() == parentReq.getReqid()){
			parentReq.setChild(childReq);
			flag = true;
		}else{
			List<ReqBean> children = parentReq.getChildren();
			ReqBean tmpChildReq = null;
			if(children!=null && children.size()>0){
				Iterator<ReqBean> iterator = children.iterator();
				while(iterator.hasNext()){
					tmpChildReq = iterator.next();
					flag = checkParentReq(childReq,tmpChildReq);
					if(flag){
						break;
					}
				}
			}
		}
		return flag;
	}
	
	
	/**
	 * Renders the children recursively. A node with a null child list gives null, so leaves carry
	 * "children": null rather than an empty array.
	 */
	private JSONArray getTreeReqInfo(ReqBean tmpReq){
		List<ReqBean> children = tmpReq.getChildren();
		if(children!=null){
			JSONArray jsonArr = new JSONArray();
			for(ReqBean childReq:children){
				log.debug("..reqName:"+childReq.getName()+"...tier:"+childReq.getTier());
				JSONObject json = getReqJSONObject(childReq);
				json.put("children", getTreeReqInfo(childReq));
				jsonArr.add(json);
			}
			return jsonArr;
		}
		return null;
	}
	
	/**
	 * 基础属性与自定义属性的筛选条件，条件中的值作为参数依次放入 args（基础属性的在前）
	 */
	private String[] getFilterCondition(Vector<ReqFilterCondition> vc, List<String> args){
		// Base conditions use the real column name, which must consist of letters, digits,
		// underscores and dots. Custom ones use "value" plus the column index. For example, a base
		// multi-value condition (showFlag 2) on status with "1;2" and a custom LR condition on
		// column 3 with "x" give " and status in (1,2)" and " and value3 like ?", with args
		// ["%x%"].
		StringBuffer sbBase = new StringBuffer();
		StringBuffer sbCustom = new StringBuffer();
		List<String> customArgs = new ArrayList<String>();
		
		for(ReqFilterCondition condtion:vc){
			if(condtion.getFilterFlag() == 1){
				// A base DT condition adds no column name, because getFilterString appends its
				// value as a complete expression.
				if(!condtion.getFilterType().equals("DT")){
					if(!condtion.getColumnName().matches("[\\w.]+"))
						throw new IllegalArgumentException("invalid filter column");
					sbBase.append(" and ").append(condtion.getColumnName());
				}
				this.getFilterString(sbBase,condtion,args);
			}else{
				sbCustom.append(" and ").append("value").append(condtion.getColumnIndex());
				this.getFilterString(sbCustom,condtion,customArgs);
			}
		}
		// A caller must place the base fragment before the custom one for the placeholders to line
		// up with args.
		args.addAll(customArgs);
		log.debug("baseCondtion: "+sbBase.toString());
		log.debug("sbCustomSQL: "+sbCustom.toString());
		return new String[]{sbBase.toString(),sbCustom.toString()};
	}
	
	/**
	 * Appends the operator and value part of one condition. showFlag 2 is a multi-value list split
	 * on ";". Otherwise filterType picks the form: L puts "%" before the value, R after it, LR on
	 * both sides, S is "<", SE is "<=", DT appends the checked value as a whole expression, and
	 * any other type must be comparison symbols or "like" and is used as the operator.
	 */
	private void getFilterString(StringBuffer sb,ReqFilterCondition condtion,List<String> args){
		if(condtion.getShowFlag() == 2){
			sb.append(" in (");
			String[] values = condtion.getFilterValue().split(";");
			for(int i=0;i<values.length;i++){
				if(i>0)
					sb.append(",");
				// Base columns other than created_user and RQ_Last_Mender get their values written
				// in as integers, and parseInt rejects anything non-numeric. The two user columns,
				// and all custom columns, use placeholders instead. For example, "a;b" on
				// created_user gives " in (?,?)" with args a and b.
				if(condtion.isBase() && !condtion.getColumnName().equalsIgnoreCase("created_user") 
						&& !condtion.getColumnName().equalsIgnoreCase("RQ_Last_Mender")){
					sb.append(Integer.parseInt(values[i]));
				}else{
					sb.append("?");
					args.add(values[i]);
				}
			}
			sb.append(")");	
		}else{
			if(condtion.getFilterType().equals("L")){
				sb.append(" like ?");
				args.add("%" + condtion.getFilterValue());
			}else
				if(condtion.getFilterType().equals("R")){
					sb.append(" like ?");
					args.add(condtion.getFilterValue() + "%");
				}else
					if(condtion.getFilterType().equals("LR")){
						sb.append(" like ?");
						args.add("%" + condtion.getFilterValue() + "%");
					}else
						if(condtion.getFilterType().equals("S")){
							sb.append(" < ?");
							args.add(condtion.getFilterValue());
						}else
							if(condtion.getFilterType().equals("SE")){
								sb.append(" <= ?");
								args.add(condtion.getFilterValue());
							}else
								if(condtion.getFilterType().equals("DT")){
									if(!isDateRange(condtion.getFilterValue()))
										throw new IllegalArgumentException("invalid date range");
									sb.append(" and ").append(condtion.getFilterValue());
								}else{
									if(!condtion.getFilterType().matches("(?i)[<>=!]+|like"))
										throw new IllegalArgumentException("invalid filter type");
									sb.append(" ").append(condtion.getFilterType()).append(" ?");
									args.add(condtion.getFilterValue());
								}
		}
	}

	/**
	 * Searches requirements with the given value. A null DAO result and an exception both give
	 * flag false, with different messages. userName must be present, since toString on a missing
	 * value throws and ends in the catch.
	 */
	@Override
	public JSONObject getRequirementByIdOrName(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			int projectId = param.getInt("projectId");
			String value = param.getString("value");
			
			Vector<Requirement> reqVector = tcReqDao.getRequirementByIdOrName(projectId,value);
			if(reqVector !=null){

				
				returnObj.put("reqArr",getGenerateTreeArr(reqVector,projectId,param.get("userName").toString()));
				returnObj.put("flag", true);
			}else{
				returnObj.put("flag", false);
				returnObj.put("errorInfo", "\u65e0\u76f8\u5173\u9700\u6c42!");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "\u52a0\u8f7d\u9700\u6c42\u5931\u8d25!");
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Returns 26 entries, index 0 to 25 paired with "A" to "Z", so index 2 is "C".
	 */
	@Override
	public JSONObject getFileProperty() throws Exception {
		String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
				"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
		JSONObject returnObj = new JSONObject();
		try {
			JSONArray filePropertyArr = new JSONArray();
			JSONObject fileProperty =  null;
			for(int i =0;i < 26;i++){
				fileProperty =  new JSONObject();
				fileProperty.put("propetryIndex", i);
				fileProperty.put("propertyValue", letters[i]);
				filePropertyArr.add(fileProperty);
			}
			returnObj.put("filePropertyArr", filePropertyArr);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnObj;
	}

	/**
	 * Combines the attribute list and the letter list. If the attribute reply has no returnInfo
	 * array, getJSONArray throws and the reply is flag false.
	 */
	@Override
	public JSONObject getProperty(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			JSONObject reqProperty = this.getAttributeByProjectId(param);
			returnJson.put("reqProperty", reqProperty.getJSONArray("returnInfo"));
			
			JSONObject fileProperty = this.getFileProperty();
			returnJson.put("filePropertyArr", fileProperty.getJSONArray("filePropertyArr"));
			
			returnJson.put("flag", true);
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * reqMoveUp and reqMoveDown pass the request straight to the DAO. flag false means the DAO
	 * threw.
	 */
	@Override
	public JSONObject reqMoveUp(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			tcReqDao.reqMoveUp(param);
			returnJson.put("flag", true);
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}

	@Override
	public JSONObject reqMoveDown(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			tcReqDao.reqMoveDown(param);
			returnJson.put("flag", true);
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * For reqMoveLeft and reqMoveRight the DAO's object becomes the reply and gets flag true. On
	 * failure the initial empty object is returned with flag false.
	 */
	@Override
	public JSONObject reqMoveLeft(JSONObject json) {
		JSONObject returnJson = new JSONObject();
		try {
			returnJson = tcReqDao.reqMoveLeft(json);
			returnJson.put("flag", true);
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}

	@Override
	public JSONObject reqMoveRight(JSONObject json) {
		JSONObject returnJson = new JSONObject();
		try {
			returnJson = tcReqDao.reqMoveRight(json);
			returnJson.put("flag", true);
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * Wraps the DAO's user list under userList.
	 */
	@Override
	public JSONObject loadUsers(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			returnJson.put("userList", tcReqDao.loadUsers(param));
			returnJson.put("flag", true);
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * loadUsePointByRqId, queryUsePointMaxId, loadTestPointByRqId and loadTestPointBySceneId have
	 * no try block, so any runtime exception from the DAO reaches the caller.
	 */
	@Override
	public JSONObject loadUsePointByRqId(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("list", tcReqDao.loadUsePointByRqId(param));
		return returnJson;
	}

	@Override
	public JSONObject queryUsePointMaxId(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("id", tcReqDao.queryUsePointMaxId(param));
		return returnJson;
	}

	/**
	 * flag starts false. An existing test name adds a message under returnInfo and leaves flag
	 * false; otherwise flag is the DAO result. An exception also leaves flag false.
	 */
	@Override
	public JSONObject addUsePiontToTestPoint(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", false);
		try {
			if(tcReqDao.isTestNameExist(param)){
				returnJson.put("returnInfo", "\u6d4b\u8bd5\u9879\u540d\u79f0\u5df2\u7ecf\u5b58\u5728\uff01");
			}else{
				returnJson.put("flag", tcReqDao.addUsePiontToTestPoint(param));
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * Returns the requirement's scenes under sList. flag stays false if the DAO throws.
	 */
	@Override
	public JSONObject loadSceneByRqid(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", false);
		try {
			returnJson.put("sList", tcReqDao.loadSceneByRqid(param));
			returnJson.put("flag", true);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}

	@Override
	public JSONObject loadTestPointByRqId(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("list", tcReqDao.loadTestPointByRqId(param));
		return returnJson;
	}

	/**
	 * Here and in cancelRelateRTPoint and addRelateRTPoint, flag is the DAO result, and after an
	 * exception the reply has no flag key at all.
	 */
	@Override
	public JSONObject bingSceneByRqid(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			returnJson.put("flag", tcReqDao.bingSceneByRqid(param));
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}

	@Override
	public JSONObject loadTestPointBySceneId(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("list", tcReqDao.loadTestPointBySceneId(param));
		return returnJson;
	}

	@Override
	public JSONObject cancelRelateRTPoint(JSONObject param) {
		
		JSONObject returnJson = new JSONObject();
		try {
			returnJson.put("flag", tcReqDao.cancelRelateRTPoint(param));
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}

	@Override
	public JSONObject addRelateRTPoint(JSONObject param) {

		JSONObject returnJson = new JSONObject();
		try {
			returnJson.put("flag", tcReqDao.addRelateRTPoint(param));
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * Loads the project's users and prints the elapsed milliseconds to standard output.
	 */
	@Override
	public JSONObject queryUserOfProject(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			Long l1 = System.currentTimeMillis();
			List<UserTable> userList = tcReqDao.queryUserInCurrentProject(param.getInt("projectId"));
			returnJson.put("existUser",getUserInfo(userList));
			Long l2 = System.currentTimeMillis();
			System.out.println("\u67e5\u8be2\u7528\u6237\u7528\u65f6:"+(l2-l1));
			
			returnJson.put("flag", true);
		} catch (SQLException e) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "\u52a0\u8f7d\u7528\u6237\u5931\u8d25!");
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
	}
	
	/**
	 * One JSON object per user. A null list gives an empty array.
	 */
	private JSONArray getUserInfo(List<UserTable> list) {
		JSONArray jsonArr = new JSONArray();
		if(list != null){
			UserTable user = null;
			for (int i = 0; i < list.size(); i++) {
				user = list.get(i);
				JSONObject json = new JSONObject();
				json.put("userName", user.getUsername());
				json.put("realName", user.getRealname());
				json.put("email", user.getEmail());
				json.put("role", user.getAccessLevel());
				json.put("projectRole", user.getProjectRole());
				json.put("id", user.getId());
				json.put("isBookMail", user.getIsBookMail());
				json.put("defaultPM", user.getDefaultPM());
				json.put("roleName", user.getRoleName());
				jsonArr.add(json);
			}
		}
		return jsonArr;
	}
	 
	/**
	 * Loads priority and state options from the dictionary names "req_priority" and "req_state"
	 * for the project. There is no try, so DAO runtime exceptions propagate.
	 */
	@Override
	public JSONObject loadPriotryAndState(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("priList", tcReqDao.loadReqPriotry("req_priority", param.getInt("projectId")));
		returnObj.put("stateList", tcReqDao.loadReqState("req_state", param.getInt("projectId")));
		return returnObj;
	}

	/**
	 * Maps the DAO's result code: 1 and -1 give flag false with different messages, 0 gives flag
	 * true, and any other code returns an empty object.
	 */
	@Override
	public JSONObject createTestSystem(JSONObject param) {
		JSONObject resultObj = new JSONObject();
		int type = tcReqDao.createTestSystem(param);
		if(type == 1){
			resultObj.put("flag", false);
			resultObj.put("info", "\u7248\u672c\u540d\u5df2\u5b58\u5728!");
		}else if (type == -1){
			resultObj.put("flag", false);
			resultObj.put("info", "\u521b\u5efa\u5f02\u5e38!");
		}else if (type == 0){
			resultObj.put("flag", true);
			resultObj.put("info", "\u521b\u5efa\u6210\u529f!");
		}
		return resultObj;
	}

	/**
	 * A positive DAO result is the new id and is returned with flag true. 0 and negative results
	 * give flag false with different messages.
	 */
	@Override
	public JSONObject addModuleItem(JSONObject param) {
		JSONObject resultObj = new JSONObject();
		Integer id = tcReqDao.addModuleItem(param);
		if(id > 0){
			resultObj.put("flag", true);
			resultObj.put("id", id);
			resultObj.put("info", "\u6dfb\u52a0\u6210\u529f!");
		}else if (id == 0){
			resultObj.put("flag", false);
			resultObj.put("info", "\u6dfb\u52a0\u8282\u70b9\u5931\u8d25!");
		}else if (id < 0){
			resultObj.put("flag", false);
			resultObj.put("info", "\u8282\u70b9\u540d\u79f0\u91cd\u590d!");
		}
		return resultObj;
	}
	
	/**
	 * Returns the module tree under list. Only SQLException is caught.
	 */
	@Override
	public JSONObject loadModuleTree(JSONObject param) {
		JSONObject resultObj = new JSONObject();
		try {
			JSONArray list = tcReqDao.loadModuleTree(param);
			resultObj.put("flag", true);
			resultObj.put("list", list);
		} catch (SQLException e) {
			log.error(e.getMessage());
			resultObj.put("flag", false);
			resultObj.put("info", "\u52a0\u8f7d\u6570\u636e\u5f02\u5e38!");
			e.printStackTrace();
		}
		return resultObj;
	}

	/**
	 * Result code 0 gives flag true and -1 gives flag false. Any other code returns an empty
	 * object.
	 */
	@Override
	public JSONObject deleteModule(JSONObject param) {
		JSONObject resultObj = new JSONObject();
		int type = tcReqDao.deleteModule(param);
		if(type == 0){
			resultObj.put("flag", true);
			resultObj.put("info", "\u5220\u9664\u6210\u529f!");
		}else if (type == -1){
			resultObj.put("flag", false);
			resultObj.put("info", "\u5220\u9664\u5f02\u5e38!");
		}
		return resultObj;
	}

	/**
	 * Returns the DAO's object unchanged.
	 */
	@Override
	public JSONObject getProjectDataInfo(JSONObject param) {
		return tcReqDao.getProjectDataInfo(param);
	}

	/**
	 * On success the reply echoes the principal_User value taken from the request.
	 */
	@Override
	public JSONObject updatePrincipalUser(JSONObject param) {
		JSONObject resultObj = new JSONObject();
		int type = tcReqDao.updatePrincipalUser(param);
		if(type == 0){
			resultObj.put("flag", true);
			resultObj.put("principalUser", param.get("principal_User"));
		}else if (type == -1){
			resultObj.put("flag", false);
			resultObj.put("errorInfo", "\u4fee\u6539\u5931\u8d25!");
		}
		
		return resultObj;
	}
	
	/**
	 * Returns the review history for the given type under itemReviewHisArr. A failure is reported
	 * under message.
	 */
	@Override
	public JSONObject loadReqReviewDetail(JSONObject param){
		JSONObject returnInfo = new JSONObject();
		try {
			returnInfo.put("flag", true);
			returnInfo.put("itemReviewHisArr",tcReqDao.loadReqReviewDetail(param.getInt("type"),param.getInt("reqId"),param.getInt("projectId")));
		} catch (Exception e) {
			returnInfo.put("message", e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnInfo;
	}

	/**
	 * ids is a comma-separated list, so "3,5" becomes ["3","5"]. projectId is passed as a string.
	 * There is no try, so DAO runtime exceptions propagate.
	 */
	@Override
	public JSONObject loadReq(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String ids = param.getString("ids");
		String projectId = param.getString("projectId");
		String[] idArr = ids.split(",");
		JSONArray jsonArr = tcReqDao.loadReq(idArr,projectId);
		returnJson.put("reqArr", jsonArr);
		return returnJson;
	}

	@Override
	public JSONObject loadUserColumns(JSONObject param) {
		return tcReqDao.loadUserColumns(param);
	}

	@Override
	public JSONObject saveUserColumns(JSONObject param) {
		return tcReqDao.saveUserColumns(param);
	}

    /**
     * Cancels the related cases only when the requirement has at least one. Otherwise the reply is
     * flag false with an error message and the DAO cancel is not called.
     */
    @Override
    public JSONObject cancleRelatedCase(JSONObject param) {
        JSONObject json = new JSONObject();
		try {
			if (tcReqDao.loadCases(param.getInt("reqId"), param.getInt("projectId")).size() > 0){
				json.put("flag", true);
				tcReqDao.cancleRelatedCase(param);
			} else{
				json.put("flag", false);
				json.put("errorInfo", "\u5f53\u524d\u9700\u6c42\u65e0\u5173\u8054\u7528\u4f8b!");
			}
		} catch (SQLException e) {
			json.put("flag", false);
			json.put("errorInfo", "\u53d6\u6d88\u5173\u8054\u9700\u6c42\u5931\u8d25\uff01");
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return json;
    }

	/**
	 * Turns the DAO's field rows into grid field descriptors. name, type, value and column_name
	 * are copied, fieldId and fieldCol are blank, and fieldWay is always "1".
	 */
	@Override
	public JSONObject loadDataGrid(JSONObject param) {
		JSONObject json = new JSONObject();
		JSONArray fieldArr = new JSONArray();
		try {
			json.put("flag", true);
			JSONArray fields = tcReqDao.loadDataGrid(param);
			JSONObject field = null;
			JSONObject fmpField = null;
			for (int i = 0, len = fields.size(); i < len; i++) {
				fmpField = fields.getJSONObject(i);
				field = new JSONObject();
				field.put("fieldId", "");
				field.put("fieldName", fmpField.get("name"));
				field.put("fieldType", fmpField.get("type"));
				field.put("fieldValue", fmpField.get("value"));
				field.put("fieldCol", "");
				field.put("column_name", fmpField.get("column_name"));
				field.put("fieldWay", "1");
				fieldArr.add(field);
			}
			json.put("defaultFieldArr", fieldArr);
		} catch (SQLException e) {
			json.put("flag", false);
			json.put("errorInfo", "\u67e5\u8be2\u5931\u8d25\uff01");
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return json;
	}

	/**
	 * loadCases and loadTaskList return the DAO lists under returnInfo, with flag false on any
	 * exception.
	 */
	@Override
	public JSONObject loadCases(JSONObject param) {
        JSONObject returnInfo = new JSONObject();
        try {
            returnInfo.put("flag", true);
            returnInfo.put("returnInfo", tcReqDao.loadCases(param.getInt("reqId"), param.getInt("projectId")));
        } catch (Exception e) {
            returnInfo.put("flag", false);
            returnInfo.put("errorInfo", "\u67e5\u8be2\u5931\u8d25\uff01");
            e.printStackTrace();
            log.error(e.getMessage());
        }
        return returnInfo;
	}

    @Override
    public JSONObject loadTaskList(JSONObject param) {
        JSONObject returnInfo = new JSONObject();
        try {
            returnInfo.put("flag", true);
            returnInfo.put("returnInfo", tcReqDao.loadTasks(param.getInt("reqId"), param.getInt("projectId")));
        } catch (Exception e) {
            returnInfo.put("flag", false);
            returnInfo.put("errorInfo", "\u67e5\u8be2\u5931\u8d25\uff01");
            e.printStackTrace();
            log.error(e.getMessage());
        }
        return returnInfo;
    }
    
    /**
     * flag is the DAO result. After an exception the reply has no flag key.
     */
    @Override
    public JSONObject saveUsePoint(JSONObject param) {
    	JSONObject returnJson = new JSONObject();
		try {
			returnJson.put("flag", tcReqDao.saveUsePoint(param));
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnJson;
    }

	/**
	 * Writes submitted attribute values into the project attribute definitions in place. The
	 * request's "attribute" string is a JSON array of {id, value}, and each entry sets the value
	 * of the first definition with the same attribute id. Ids with no definition are ignored. A
	 * null map, or a missing or empty attribute string, changes nothing.
	 */
	protected void getAttributeValueFromRequest(JSONObject param,Map<Integer,AttriButeProject> attributeMap) {

		if(attributeMap == null || param.get("attribute") == null || param.getString("attribute").equals("")){
			return;
		}
		JSONArray attributeArr = JSONArray.fromObject(param.getString("attribute"));
		for(int i = 0;i < attributeArr.size();i++) {
			JSONObject json = attributeArr.getJSONObject(i);
			Iterator<Map.Entry<Integer, AttriButeProject>> iter = attributeMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, AttriButeProject> entry = iter.next();
				AttriButeProject ap = entry.getValue();
				if(ap.getAttributeId() == json.getInt("id")) {
					ap.setValue(json.getString("value"));
					break;
				}
			}
		}
	}

	/**
	 * Scene DAO: scene ids, scene deletion and case queries for the activity diagram actions.
	 */
	private ITcSceneDAO  sceneDao = FlexDAOFactory.getInstance().getTcSceneDAO();
	/**
	 * Component DAO, which supplies the stored script information of a server-side component.
	 */
	private IComponentDAO comDao = FlexDAOFactory.getInstance().getComponentDAO();
	/**
	 * Reads and writes the XML files behind the binding info and the scene beans. Every design
	 * action persists through it.
	 */
	private IOperateFile ioFile = FlexDAOFactory.getInstance().getOperateFile();
	private ISetDAO setDAO = FlexDAOFactory.getInstance().getSetDAO();
	/**
	 * Parses uploaded diagram files into shapes and builds image beans from them.
	 */
	private IPrinterBiz printerBiz = new PrinterBizImpl();
	/**
	 * Exports parsed shapes to an XML file next to the copied diagram.
	 */
	private IPrinterFile printerFile = new PrinterFileImpl();
	
	/**
	 * Sets the inherited moduleType to 2. saveReqAttributeInfo(param, lang) passes it to
	 * getAttributeProject as the attribute module.
	 */
	public TcRequirementServiceImpl() {
		moduleType = 2;
	}
	
	/**
	 * Language-aware form of saveReqInfo. The label arrays for priority and type depend on lang,
	 * and failures return message keys instead of texts. The rename rule is the same: update only
	 * when the name is unchanged or ishaveReqName returns true.
	 */
	@Override
	public JSONObject saveReqInfo(JSONObject param,String lang){
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			String newReqName = param.getString("reqname");
			String oldReqName = param.getString("oldCovReqName");
			RequirementTreeNode node = new RequirementTreeNode();
			node.setRqid(param.getInt("reqId"));
			node.setProjectId(param.getInt("projectId"));
			node.setUserName(param.getString("userName"));
			node.setName(param.getString("reqname"));
			node.setProirity(RequirementTreeNode.compareString(
					param.getString("covProirity"),
					RequirementTreeNode.requirementPriorityNames(lang)));
			node.setType(RequirementTreeNode.compareString(
					param.getString("covType"),
					RequirementTreeNode.requirementType(lang)));
			node.setDescription(param.getString("covDesc"));
			node.setStatus(RequirementTreeNode.compareString(
					param.getString("covcover"),
					RequirementTreeNode.requirementCover));
			node.setTheme(param.getString("covTheme"));
			node.setReqRBT(param.getString("covReqRBT"));
			if (newReqName.equals(oldReqName)) {
				Vector vecReqHis = getReqHis(node, param.getString("reqId"), node.getProjectId(), lang);
				tcReqDao.updateRequirementToDB(node, vecReqHis);
			} else {
				Boolean isExist = tcReqDao.ishaveReqName(newReqName, node.getProjectId());
				if (isExist) {
					Vector vecReqHis = getReqHis(node, param.getString("reqId"), node.getProjectId(), lang);
					tcReqDao.updateRequirementToDB(node, vecReqHis);
				} else {
					returnInfo.put("flag", false);
					returnInfo.put("errorInfo", "req_name_already_exist");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "save_reqInfo_fail");
		}
		return returnInfo;
	}
	
	/**
	 * Language-aware attribute save. isReqNameCodeExist returns 1 for a name clash and 2 for a
	 * code clash, and either one returns before anything changes. Custom attribute history comes
	 * from getReqHisUpdate over the map of existing values. The principal user is set without a
	 * history record in this form.
	 */
	@Override
	public JSONObject saveReqAttributeInfo(JSONObject param,String lang){
		JSONObject returnJson = new JSONObject();
		String value = null;
		returnJson.put("flag", true);
		try{
			int reqId = param.getInt("reqId");
			int projectId = param.getInt("projectId");
			String newName = param.getString("reqname");
			String oldName = param.getString("oldName");
			String userName = param.getString("userName");
			Requirement node = tcReqDao.getRequirementById(projectId,reqId);
			int bool = tcReqDao.isReqNameCodeExist(
					newName, param.getString("reqCode"),
					node.getParentId(), projectId, reqId);
			if (bool == 1) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "req_name_already_exist");
				return returnJson;
			} else if (bool == 2) {
				// 需求编号已存在
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "req_code_already_exist");
				return returnJson;
			}
			Vector<ReqHistoryModel> vecReqHis = null;
			//修改需求属性值
			Map<Integer,AttriButeProject> attributeMap = tcReqDao.getAttributeProject(projectId, moduleType);
			// Attribute history is built only when the DAO returns a map of existing values. The
			// attribute map itself is handed to the DAO at the end even when it is null.
			if(attributeMap!=null){
				getAttributeValueFromRequest(param, attributeMap);
				Map<Integer, String> existValueKey = tcReqDao.getReqAttributeValue(reqId, projectId);
				if(existValueKey!=null){
					vecReqHis = getReqHisUpdate(attributeMap,reqId, projectId,userName,existValueKey);
				}
				
			}
			node.setRqLastMender(userName);
			node.setReqImpact(param.getInt("reqImpact"));
			node.setReqCode(param.getString("reqCode"));
			node.setRqLastModifiedDate(StringUtil.getNow());
			node.setPrincipal_User(param.getString("principal_user"));
			//修改静态属性
			if (vecReqHis == null) {
				vecReqHis = new Vector<ReqHistoryModel>();
			}
			// 修改需求名称
			if (!newName.equals(oldName)) {
				value = TCLang.getString("tcrequimentServiceImpl.reqName",
						lang);
				vecReqHis.add(getReqHistoryModel(node, value, oldName, newName));
				node.setName(newName);
			}
			// 修改说明
			if (!param.getString("covDesc").equals(node.getRemark())) {
				String initValue = node.getRemark() == null ? "" : node
						.getRemark();
				if (initValue.length() > 25) {
					initValue = initValue.substring(0, 22).concat("...");
				}
				String updateValue = param.getString("covDesc");
				if (updateValue.length() > 25) {
					updateValue = updateValue.substring(0, 22).concat("...");
				}
				value = TCLang.getString("tcrequimentServiceImpl.remark", lang);
				vecReqHis.add(getReqHistoryModel(node, value, initValue,
						updateValue));
				node.setRemark(param.getString("covDesc"));
			}

			// 需求状态修改
			int reqState = param.getInt("reqState");
			// State and priority names come from arrays indexed by code minus one, so code 1 is
			// the first name. Codes must lie between 1 and the array length.
			if (reqState != node.getRqState()) {
				value = TCLang.getString("tcrequimentServiceImpl.state", lang);
				String state1 = null;
				String state2 = null;
				state1 = TcReqFileServiceImpl.getReqState(lang)[node
						.getRqState() - 1];
				state2 = TcReqFileServiceImpl.getReqState(lang)[reqState - 1];

				vecReqHis.add(getReqHistoryModel(node, value, state1, state2));
				node.setRqState(reqState);
			}
			// RBT changes are recorded under the literal title "RBT".
			String reqRbt = param.getString("reqRbt");
			// 需求rbt修改
			if (!reqRbt.equals(node.getReqRBT())) {

				vecReqHis.add(getReqHistoryModel(node, "RBT", node.getReqRBT(),
						reqRbt));
				node.setReqRBT(reqRbt);
			}
			// 优先级修改
			int priority = param.getInt("priority");
			if (priority != node.getPriority()) {
				value = TCLang.getString("tcrequimentServiceImpl.priority",
						lang);
				String pri1 = null;
				String pri2 = null;
				pri1 = TcReqFileServiceImpl.getPriority(lang)[node
						.getPriority() - 1];
				pri2 = TcReqFileServiceImpl.getPriority(lang)[priority - 1];
				vecReqHis.add(getReqHistoryModel(node, value, pri1, pri2));
				node.setPriority(priority);
			}
			
			tcReqDao.saveReqAttributeInfo(node,attributeMap,vecReqHis);
			returnJson.put("lastMender", node.getRqLastMender());
			// This form returns the date through getFormatDate, while the other overload uses the
			// short format.
			returnJson.put("lastModifiedDate", StringUtil.getFormatDate(node.getRqLastModifiedDate()));
		}catch(Exception ex){
			ex.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "save_reqInfo_fail");
		}
		return returnJson;
	}
	/**
	 * Language-aware delete. lang goes to the DAO where the other form passes isCaseReq. On
	 * success the files the DAO collected in fileList are removed from path, and the HTML files
	 * listed in htmlFils are removed under htmlRealPath/projectId.
	 */
	@Override
	public JSONObject deleteReq(JSONObject param,String lang){
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			int reqId = param.getInt("reqId");
			int projectId = param.getInt("projectId");
			String tier = param.getString("tier");
			String path = param.getString("path");
			String userName = param.getString("userName");
			List<FileManage> fileList = new ArrayList<FileManage>();
			List<String> htmlFils = new ArrayList<String>();
			String reqHtmlRealPath = param.getString("htmlRealPath");
			String errorInfo = tcReqDao.deleRequirement(reqId, tier,
					projectId, fileList, userName, lang, htmlFils);
			if(errorInfo!=null){
				returnInfo.put("flag", false);
				returnInfo.put("errorName", errorInfo);
				returnInfo.put("errorInfo", errorInfo);
			}else{
				deleteFileList(path,fileList);
				deleteReqHTMLFils(reqHtmlRealPath,projectId+"",htmlFils);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "delete_req_fail");
		}
		return returnInfo;
	}

    /***
     * 通过项目ID获取项目下所有的检查点组
     */
    @Override
    public JSONArray loadSetGroup(Integer projectId) {
        // Each group name is used as both label and id.
        JSONArray jsonArr = new JSONArray();
        try {
            Vector<String> vec = tcReqDao.getAllGroupName(projectId);
            for (int i = 0; i < vec.size(); i++) {
                JSONObject json = new JSONObject();
                json.put("label", vec.get(i).toString());
                json.put("id", vec.get(i).toString());
                jsonArr.add(json);
            }
            return jsonArr;
        } catch (Exception ex) {
            log.error(ex.getMessage());
        }
        return jsonArr;
    }

    /***
     * 通过需求ID获取需求下的所有场景
     */
    @Override
    public JSONArray loadSceneByRqIds(JSONObject jsonParam) {
        // loadSceneByRqIds and queryCaseByScene return an empty array after a failure.
        JSONArray returnInfo = new JSONArray();
        try {
            returnInfo = sceneDao.querySceneByReq(jsonParam, jsonParam.getInt("projectId"));
        } catch (Exception ex) {
            log.error(ex.getMessage());
        }
        return returnInfo;
    }

    /***
     * 按场景条件查询用例
     */
    @Override
    public JSONArray queryCaseByScene(JSONObject jsonParam) {
        JSONArray returnInfo = new JSONArray();
        try {
            returnInfo = (JSONArray) sceneDao.queryCaseByCondition(jsonParam, jsonParam.getInt("projectId"));
        } catch (Exception ex) {
            log.error(ex.getMessage());
        }
        return returnInfo;
    }

    /**
     * Creates a set from the request. Version and description go through checkIsNullReturnDefault
     * with a single space as the default. The set is stored only when detail is present; without
     * it the reply is still flag true.
     */
    public JSONObject createGuidlineSet1(JSONObject param) {
        JSONObject result = new JSONObject();
        try {
            TestSet set = new TestSet();
            set.setGroup(param.getString("group"));
            set.setName(param.getString("name"));
            set.setVersion(StringUtil.checkIsNullReturnDefault(param.getString("version"), " "));
            set.setDescription(StringUtil.checkIsNullReturnDefault(param.getString("desc"), " "));

            JSONObject jsonObj;
            JSONArray jsonArray = null;
            Vector<String> vecCase = new Vector<String>();
            if (param.get("detail") != null) {
                jsonArray = JSONArray.fromObject(param.get("detail"));
                // Every detail entry must be an object with caseId, and the ids are stored in
                // request order.
                Iterator<JSONObject> it = jsonArray.iterator();
                while (it.hasNext()) {
                    jsonObj = it.next();
                    jsonObj.getString("caseId");
                    vecCase.add(jsonObj.getString("caseId"));
                }

                tcReqDao.addSetGuid(set, vecCase, param.getInt("projectId"));
            }

            result.put("flag", true);

        } catch (Exception ex) {
            result.put("flag", false);
            log.info(" createGuidlineSet " + ex.getMessage());
            result.put("errorInfo", "create_set_fail");
        }

        return result;
    }

    /**
     * On failure flag holds the string "unbind_case_fail" instead of false.
     */
    @Override
    public JSONObject UnbindCase(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        try {
            sceneDao.unbindCaseDao(param);
            returnJson.put("flag", true);
        } catch (Exception e) {
            log.error("unbind_case_fail！");
            returnJson.put("flag", "unbind_case_fail");
        }
        return returnJson;
    }

    /***
     * 更新需求属性信息
     */
    public boolean updateReqStatus(String reqid, String value, int flag,
            Integer projectid, String userName, String lang) {
        // Same flag mapping as the other updateReqStatus (3 priority, 4 type, 5 review), but the
        // labels and the stored row come in the given language, and exceptions are only logged.
        RequirementTreeNode node = new RequirementTreeNode();
        node.setRqid(Integer.valueOf(reqid));
        node.setProjectId(projectid);
        node.setUserName(userName);
        switch (flag) {
        case 3:
            node.setProirity(Integer.valueOf(value));
            break;
        case 4:
            node.setType(Integer.valueOf(value));
            break;
        case 5:
            node.setReview(Integer.valueOf(value));
            break;
        default:
            break;
        }
        try {
            Vector vecReqHis = getReqHis(node, reqid, projectid, lang);
            tcReqDao.updateRequirementStatus(node, vecReqHis);
            return true;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return false;
        }
    }

    /**
     * Language-aware getReqHis. The row from getReqList with lang has RBT at position 6 and
     * description at 7, but the records keep indexes 7 and 8, as in the other form. A null stored
     * theme is recorded as "", and a null description as the text "null" through String.valueOf.
     */
    private Vector getReqHis(RequirementTreeNode node, String reqid,
            Integer projectid, String lang) {
        Vector vecHis = new Vector();
        try {
            List list = tcReqDao
                    .getReqList(Integer.parseInt(reqid), projectid, lang);
            if (node.getName() != null) {
                if (!node.getName().equals(list.get(0))) {
                    HistoryModel model = new HistoryModel();
                    model.setIndex(0);
                    model.setOldValue(list.get(0).toString());
                    model.setNewValue(node.getName());
                    vecHis.add(model);
                }
                if (!node.getTheme().equals(list.get(1))) {
                    HistoryModel model = new HistoryModel();
                    model.setIndex(1);
                    model.setOldValue(list.get(1) == null ? "" : list.get(1).toString());
                    model.setNewValue(node.getTheme());
                    vecHis.add(model);
                }
                if (!node.getReqRBT().equals(list.get(6))) {
                    HistoryModel model = new HistoryModel();
                    model.setIndex(7);
                    model.setOldValue(list.get(6).toString());
                    model.setNewValue(node.getReqRBT());
                    vecHis.add(model);
                }
                if (!node.getDescription().equals(list.get(7))) {
                    HistoryModel model = new HistoryModel();
                    model.setIndex(8);
                    model.setOldValue(String.valueOf(list.get(7)));
                    model.setNewValue(node.getDescription());
                    vecHis.add(model);
                }
            }
            // The label array is read once and used both to index the stored label and to name the
            // new value.
            String[] priorities = RequirementTreeNode.requirementPriorityNames(lang);
            if (node.getProirity() != RequirementTreeNode.compareString(list.get(3).toString(),priorities)) {
                HistoryModel model = new HistoryModel();
                model.setIndex(3);
                model.setOldValue(list.get(3).toString());
                model.setNewValue(priorities[node.getProirity()]);
                vecHis.add(model);
            }
            if (node.getType() != RequirementTreeNode
                    .compareString(list.get(4).toString(), RequirementTreeNode.requirementType(lang))) {
                HistoryModel model = new HistoryModel();
                model.setIndex(4);
                model.setOldValue(list.get(4).toString());
                model.setNewValue(RequirementTreeNode.requirementType(lang)[node
                        .getType()]);
                vecHis.add(model);
            }
            if (node.getReview() != RequirementTreeNode.compareString(list
                    .get(5).toString(), RequirementTreeNode.requirementReview)) {
                HistoryModel model = new HistoryModel();
                model.setIndex(5);
                model.setOldValue(list.get(5).toString());
                model.setNewValue(RequirementTreeNode
                        .requirementReview[node.getReview()]);
                vecHis.add(model);
            }
            return vecHis;
        } catch (Exception ex) {
            log.debug(ex.getMessage());
            return null;
        }
    }

    /***
     * 查询需求自定义属性
     */
    @Override
    public JSONObject queryReqAttribute(JSONObject param) {
        // Delegates to the inherited getAttributeModuleByProjectId.
        return this.getAttributeModuleByProjectId(param);
    }
    @Override
    public List<TCDImageBeanVo> loadSubImageBeanAndSceneVo(JSONObject paramObj,TCDWorkspaceHelper helper) {
        // Lists the image beans of the requirement with their URLs. The use point map loaded here
        // is set on the loaded binding only and is not saved.
        ScriptBandingInfo sbi = createScriptBandingInfo(helper,paramObj.getInt("projectId"),paramObj.getInt("reqId"),1);
        List<TCDImageBeanVo> imageBeanList = null;
        if(sbi != null) {
            Map<String, RequirementUsePoint> reqUsePointMap = tcReqDao.loadUsePointMapByRqId(paramObj);
            sbi.setAddTCDReqPointMap(reqUsePointMap);
            List<TCDImageBean> addVKDList = sbi.getAddTCDImageBeanList();
            imageBeanList = transferTCDImageBean2TCDImageBeanVo(helper,addVKDList,sbi);
        }
        return imageBeanList;
    }


	/*获得需求的VO描述文件*/
	@Override
	public List<TCDImageItemVo> loadTCDImageItemVoList(JSONObject paramObj,
			TCDWorkspaceHelper helper) {
		// Lists the items of one image bean, chosen by imageBeanId, as view objects. Each item
		// reports its bound script's name and timeId, or "" for both when nothing is bound.
		List<TCDImageItemVo> tcdImageItemVoLists = new ArrayList<TCDImageItemVo>();
		ScriptBandingInfo sbi = this.createScriptBandingInfo(helper, paramObj
				.getInt("projectId"), paramObj.getInt("reqId"), 1);
		if (sbi != null) {
			// imageBeanId must name an image of the binding.
			TCDImageBean imageBean = sbi.getAddTCDImageBeanMap().get(
					paramObj.get("imageBeanId"));
			List<TCDImageItem> imageItemList = sbi
					.getImageItemListByTCDImageOrderByTimeId(imageBean, true);
			TCDImageItemVo tiv = null;
			TCDScriptInfo sinfo = null;
			for (TCDImageItem ti : imageItemList) {
				tiv = new TCDImageItemVo();
				tiv.setImageBeanId(imageBean.getTimeId());
				tiv.setTimeId(ti.getTimeId());
				tiv.setType(ti.getType());
				tiv.setText(ti.getText());
				sinfo = imageBean.getTCDScriptInfoByImageItem(ti);
				tiv.setTCDScriptInfoName(sinfo == null ? "" : sinfo
						.getComponentName());
				tiv.setTCDScriptInfoTimeId(sinfo == null ? "" : sinfo
						.getTimeId());
				tiv.setBeIncludeBySwinlaneNameList(imageBean
						.getAllSubSwinlaneNameList(ti));
				tiv.set_isModule(ti.is_isModule());
				tcdImageItemVoLists.add(tiv);
			}
			return tcdImageItemVoLists;
		} else {
			return tcdImageItemVoLists;
		}
	}

	@Override
	public Object addVkdOrVsdToRequirement(File file, JSONObject params,
			TCDWorkspaceHelper helper) {

		ScriptBandingInfo sbi = this.createScriptBandingInfo(helper, params
				.getInt("projectId"), params.getInt("reqId"), 1);
		
		if( sbi == null ){
			return "需求TCD配置文件未初始化sbi!";
		}
		
		List<IShape> shapeList = printerBiz
				.getIShapeListByInitConnectRelation(file);
		String value = null;
		if (shapeList == null) {
			// The file name replaces "{0}" in the message returned for a null shape list.
			value = TCLang.getString("reqBiz.fileUnKnow", "zn");
			value = value.replace("{0}", file.getName());
			return value;
		}
		// text shapes (type 63) must not contain the ":,:" separator
		for (IShape s : shapeList) {
			// The same ":,:" sequence joins subsystem names in parpareComBeanList.
			if (s.getShape_type() == 63) {
				if (s.getText().indexOf(":,:") != -1) {
					return TCLang.getString("reqBiz.cannotCharmap", "zn");
				}
			}
		}
		if (!printerBiz.isNameAllow(shapeList)) {
			return TCLang.getString("reqBiz.duplicationName", "zn");
		}
		// Directory type 2 is where the image bean's picture is generated; type 1 receives the
		// copied diagram, and type 4 is the binding file itself.
		File imageDirFile = helper.getFileDirByType(2,sbi);	

		TCDImageBean tcdImageBean = printerBiz.getTCDImageBeanByIShaps(
				shapeList, file.getName(), imageDirFile,"zn");

		if (tcdImageBean == null) {
			return TCLang.getString("reqBiz.bindMapFails", "zn");
		}
		// The bean goes into both the map and the sequence list, so it can be found by timeId and
		// listed in order.
		sbi.getAddTCDImageBeanMap().put(tcdImageBean.getTimeId(), tcdImageBean);
		sbi.getAddTCDImageBeanSequence().add(tcdImageBean.getTimeId());
		Map<String, RequirementUsePoint> reqUsePointMap = tcReqDao
				.loadUsePointMapByRqId(params);
		sbi.setAddTCDReqPointMap(reqUsePointMap);
		// 复制vkd/vsd文件并导出其图形
		File copy = helper.getFileDirByType(1,sbi);
		// copyPathString is the folder plus the timeId. The copy is saved as that path + "_" + the
		// original name, and the exported shapes go to the bare path.
		String copyPathString = copy.getAbsolutePath()
				+ File.separator.concat(tcdImageBean.getTimeId()); // 目标路径
		String vkdPath = file.getAbsolutePath();
		String newPath = copyPathString.concat("_").concat(file.getName());
		Utils.copyFiles(vkdPath, newPath);

		printerFile.exportVKDShapesToXML(new File(copyPathString), shapeList);
		
		// The binding is saved last, after the files are written, and its result decides between
		// returning the bean and the save-failure message.
		boolean bool = ioFile.saveObjectToXML(
				helper.getFileDirByType(4,sbi), sbi);
		if (bool) {
			return tcdImageBean;
		} else {
			return TCLang.getString("reqBiz.saveFails", "zn");
		}
	}

	/**
	 * Adds one more path to an image bean by copying an existing one. The copy takes a new id,
	 * used as both its timeId and its scene name. Only the first non-null path the key iteration
	 * reaches is copied, and then the loop stops. When every path is null, or the map is empty,
	 * nothing is saved and flag stays false.
	 */
	@Override
	public JSONObject addTCDImagePathToTCDImageBean(JSONObject params,
			TCDWorkspaceHelper helper) {
		JSONObject json = new JSONObject();
		json.put("flag", false);
		ScriptBandingInfo sbi = this.createScriptBandingInfo(helper, params
				.getInt("projectId"), params.getInt("reqId"), 1);
		TCDImageBean tcdImageBean = sbi.getAddTCDImageBeanMap().get(
				params.get("timeId"));
		String timeId = RandomHelper.getLongID().toString();
		TCDImagePath copy = null;
		for(String key : tcdImageBean.getAllImagePathMap().keySet()){
			TCDImagePath t = tcdImageBean.getAllImagePathMap().get(key);
			if(t == null){
				continue;
			}
			copy = new TCDImagePath();
			copy.setBeginItem(t.getBeginItem());
			copy.setEndItem(t.getEndItem());
			copy.setTimeId(timeId);
			copy.setSceneName(timeId);
			copy.setImageBeanId(t.getImageBeanId());
			copy.setImagePath(t.getImagePath());
			copy.setLineSequenceList(t.getLineSequenceList());
			copy.setItemSequenceList(t.getItemSequenceList());
			copy.setDescriptionMap(t.getDescriptionMap());
			tcdImageBean.getAllImagePathList().add(timeId);
			tcdImageBean.getAllImagePathMap().put(timeId, copy);
			boolean bool = ioFile.saveObjectToXML(
					helper.getFileDirByType(4,sbi), sbi);
			json.put("flag", bool);
			break;
		}
		return json;
	}
	
	

	/**
	 * Deletes one path of an image bean and its scene. An image must keep at least one path, so a
	 * bean with a single path is refused with flag false. The binding is saved before the scene is
	 * touched.
	 */
	@Override
	public JSONObject deleteTCDImagePathToTCDImageBean(JSONObject params,
			TCDWorkspaceHelper helper){
		JSONObject json = new JSONObject();
		json.put("flag", true);
		int projectId = params.getInt("projectId");
		ScriptBandingInfo sbi = this.createScriptBandingInfo(helper, projectId, params.getInt("reqId"), 1);
		TCDImageBean tcdImageBean = sbi.getAddTCDImageBeanMap().get(params.get("imageId"));
		if(tcdImageBean.getAllImagePathList().size() > 1){
			// An unknown timeId gives a null path: the map removal does nothing and the reply
			// keeps flag true.
			TCDImagePath imagePath = tcdImageBean.getAllImagePathMap().get(params.get("timeId"));
			tcdImageBean.getAllImagePathMap().remove(params.get("timeId"));
			if(imagePath != null){
				tcdImageBean.getAllImagePathList().remove(imagePath.getTimeId());
				// The binding is saved without the path before the scene lookup. If no scene id
				// above 0 is found, the scene row and files are left alone.
				boolean bool = ioFile.saveObjectToXML(helper.getFileDirByType(4,sbi), sbi);
				json.put("flag", bool);
				json.put("msg", "删除成功");
				/***开始删除对应的场景文件***/
				Integer sceneId = sceneDao.getSceneId(params.getInt("projectId"), imagePath.getSceneName());
				if(sceneId > 0){
					int[] scIds = {sceneId};
					try {
						boolean flag = sceneDao.deleteScene(projectId,scIds );
						if(flag){
							// fileName is a comma-separated list of paths relative to path. Each
							// has "/" replaced by "\\", its direct children deleted and then the
							// entry itself. Empty names are skipped.
							String[] filename = params.getString("fileName").split(",");
							String path = params.getString("path");
							File file = null;
							if(filename != null){
								for (int i = 0; i < filename.length; i++) {
									String fName = filename[i].replace("/", "\\");
									if(!"".equals(fName)){
										file = new File(path + fName);
										File[] fileArr = file.listFiles();
										if(fileArr != null){
											for (File f : fileArr) {
												f.delete();
											}
										}
										file.delete();
									}
								}
							}
							// flag is set to true after the files are removed, replacing the
							// result of the binding save.
							json.put("flag", true);
						}
					} catch (SQLException e) {
						json.put("flag", false);
						json.put("msg", e.getMessage());
						e.printStackTrace();
					}
				}
			}
		} else {
			json.put("flag", false);
			json.put("msg", "活动图最后一个场景不能删除!");
		}
		return json;
	}
	
	

	/**
	 * 绑定服务器端已经存在的TCDScriptInfo文件到IImageItem上
	 */
	@Override
	public JSONObject bandServerComponentToItemAction(JSONObject params,
			TCDWorkspaceHelper helper) {
		// Binds a server component's script to one image item. The script gets a fresh timeId, the
		// requirement id and the item and image ids, and its CSV beans are cloned with new ids. If
		// the item already had a script, the new one keeps the old timeId, is marked derivative
		// type 1, and rebandRelation updates the scenes that use the item; otherwise it is simply
		// bound. The binding file is saved at the end in both cases.
		JSONObject json = new JSONObject();
		json.put("success", true);
		ScriptBandingInfo sbi = this.createScriptBandingInfo(helper, params
				.getInt("projectId"), params.getInt("reqId"), 1);
		TCDImageBean imageBean = sbi.getAddTCDImageBeanMap().get(
				params.get("imageId"));
		TCDImageItem imageItem = imageBean.getAllImageItemMap().get(
				params.get("timeId"));
		TCDScriptInfo newScript = null;
		try {
			newScript = comDao.getTCDScriptInfoByTcComponentBeanId(params
					.getInt("projectId"), params.getInt("comId"), 1);
		} catch (SQLException e) {
			e.printStackTrace();
			json.put("msg", TCLang.getString("scriptBiz.getComponentInfoFails", "zn"));
			json.put("success", false);
			return json;
		}
		newScript.setTimeId(new StringBuilder().append(RandomHelper.getLongID())
				.toString());
		newScript.setRequirementId(new StringBuilder().append(
				sbi.getRequirementId()).toString());
		newScript.setImageItemId(imageItem.getTimeId());
		newScript.setImageBeanId(imageBean.getTimeId());
		this.updateAllTCDCSVListTimeId(newScript);
		
		
		TCDScriptInfo oldScript = imageBean
				.getTCDScriptInfoByImageItem(imageItem);
		if (oldScript != null) {
			newScript.setTimeId(oldScript.getTimeId()); // 在采用替换数据的时候不需要改变脚本信息的id
			newScript.setDerivativeType(1);
			try {
				oldScript.getCsvBeanSequence();
				this.rebandRelation(helper, sbi, imageBean, imageItem,
						newScript, oldScript, params.getInt("reqId"), params
								.getInt("comId"), params
								.getInt("projectId"), params.getInt("seq"));
			} catch (Exception e) {
				e.printStackTrace();
				json.put("msg", TCLang.getString("scriptBiz.cloneFails", "zn"));
				json.put("success", false);
				return json;
			}
		} else {
			bandServerComponentRelation(sbi, imageBean, imageItem,
					newScript);
		}

		// Only a failed component lookup and a failed rebind return early. The result of this save
		// is not checked, and the reply keeps success true.
		ioFile.saveObjectToXML(helper.getFileDirByType(4,sbi), sbi);
		return json;
	}

/**
 * 删除用例关联文件
 */
@Override
public JSONObject deleteBindingUsecaseFile(JSONObject params,TCDWorkspaceHelper helper) {
	// Removes an image bean from the binding and deletes its files: the entries named by the image
	// name and by the timeId in the diagram folder, the picture, and each path's picture and scene
	// file. File.delete failures are ignored. An unknown timeId throws before anything is saved,
	// and the reply is success false.
	JSONObject json = new JSONObject();
	json.put("success", true);
	try{
		String timeId = params.getString("timeId");
		ScriptBandingInfo sbi = this.createScriptBandingInfo(helper, params.getInt("projectId"),
				params.getInt("reqId"), 1);
		TCDImageBean imageBean = sbi.getAddTCDImageBeanMap().get(timeId);
		sbi.getAddTCDImageBeanMap().remove(timeId);
		sbi.getAddTCDImageBeanSequence().remove(timeId);
		String imageDir = helper.getFileDirByType(2,sbi).getAbsolutePath() + File.separator;
		String vkdDir = helper.getFileDirByType(1,sbi).getAbsolutePath() + File.separator;
		List<String> delPath = new ArrayList<String>();
		delPath.add(vkdDir+imageBean.getImageName());
		delPath.add(vkdDir+imageBean.getTimeId());
		delPath.add(imageDir+imageBean.getImagePath());
		for(Map.Entry<String, TCDImagePath> entry : imageBean.getAllImagePathMap().entrySet()){
			delPath.add(imageDir+entry.getValue().getImagePath());
			delPath.add(helper.getSceneBeanPathByTCDImagePath(entry.getValue(), sbi));
		}
		for(String dp  : delPath){
			log.info("Delete:" + dp);
			new File(dp).delete();
		}
		ioFile.saveObjectToXML(helper.getFileDirByType(4,sbi), sbi);
		return json;
	} catch(Exception e){
		e.printStackTrace();
		json.put("success", false);
		return json;
	}
}

	
/**
 * 清单管理中改变回传的 按钮 操作
 */
@Override
public JSONObject clickSaveDataBeanVoChangedButtonAction(JSONObject params,
		TCDWorkspaceHelper helper) {
		// Writes edited data values from the client into the scene of one image path and saves it.
		// The class map tells json-lib which bean types to build for the nested userDataBeanVoList
		// and dataBeanVoList. The scene file must exist.
		JSONObject json = new JSONObject();
		json.put("success", true);
		
		ScriptBandingInfo sbi = this.createScriptBandingInfo(helper, params
				.getInt("projectId"), params.getInt("reqId"), 1);
		TCDImageBean imageBean = sbi.getAddTCDImageBeanMap().get(
				params.get("imageId"));
		TCDImagePath imagePath = imageBean.getAllImagePathMap().get(params.get("imagePathId"));
		String scenePath = helper.getSceneBeanPathByTCDImagePath(imagePath, sbi);
		SceneBean sceneBean = null;
		if(Utils.isFileExist(scenePath)){
			sceneBean = (SceneBean) ioFile.loadObjectFromXML(scenePath);
		}
		Map<String,Class> map = new HashMap<String, Class>();
		map.put("userDataBeanVoList", UserDataBeanVo.class);
		map.put("dataBeanVoList",DataBeanVo.class);
		JSONArray obj = params.getJSONArray("dataItem");
		// The prints to standard output only echo the incoming data.
		System.out.println(obj.toString());
		List<HandleTCDImageItemVo> list = new ArrayList<HandleTCDImageItemVo>();
		HandleTCDImageItemVo item;
		for(int i=0; i<obj.size(); i++){
			System.out.println(obj.get(i));
			item = (HandleTCDImageItemVo) JSONObject.toBean(obj.getJSONObject(i), HandleTCDImageItemVo.class,map);
			System.out.println(item.getText());
			System.out.println(item.getTimeId());
			list.add(item);
		}
		this.saveDataValueToSceneBean(sceneBean, list);
		this.saveSceneBean(helper, sbi, sceneBean);
		return json;
	}


/**
 * Writes the scene to the path the helper derives from the scene and the binding, and returns the
 * write's result.
 */
public boolean saveSceneBean(TCDWorkspaceHelper helper, ScriptBandingInfo sbi, SceneBean sb){
	String savePath = helper.getSceneBeanPathBySceneBean(sb ,sbi);
	return ioFile.saveObjectToXML(savePath,sb);
}


/**
 * Rebuilds the scene's data values from the client's view objects. The whole data bean map is
 * cleared first, so data values of user data beans missing from the request are gone afterwards.
 * Rows not marked user-handled, such as the padding rows from getDataBeanVoList, are dropped.
 * Every user data bean id in the request must exist in the scene.
 */
private void saveDataValueToSceneBean(SceneBean sceneBean,
		List<HandleTCDImageItemVo> handleTCDImageItemVoList) {
	UserDataBean udb;
	DataBean db;
	sceneBean.getAllDataBeanMap().clear();
	for(HandleTCDImageItemVo itemVo : handleTCDImageItemVoList){
		for(UserDataBeanVo udbVo : itemVo.getUserDataBeanVoList()){
			udb = sceneBean.getAllUserDataBeanMap().get(udbVo.getTimeId());
			udb.setInputParameter(udbVo.isInputParameter());
			udb.setDataPoolColumnIndex(udbVo.getDataPoolColumnIndex());
			udb.setDataPoolColumnName(udbVo.getDataPoolColumnName());
			udb.setDataPoolId(udbVo.getDataPoolId());
			udb.setDataPoolName(udbVo.getDataPoolName());
			udb.setMorS(udbVo.isMorS());
			udb.getDataTimeIdList().clear();
			for(DataBeanVo dbVo : udbVo.getDataBeanVoList()){
				if(dbVo.getUserHandled() == false){
					continue;
				}
				db = new DataBean();
				db.setTimeId(dbVo.getTimeId());
				db.setDataValue(dbVo.getDataValue());
				db.setDataValueType(dbVo.getDataValueType());
				db.setUserDataBeanTimeId(dbVo.getUserDataBeanTimeId());
				sceneBean.getAllDataBeanMap().put(db.getTimeId(), db);
				udb.getDataTimeIdList().add(db.getTimeId());
			}
		}
	}
}

/**
 * 初始化活动编辑界面的操作
 */
@Override
public JSONObject initHandleTestCaseDesignCanvasAction(JSONObject params,
		TCDWorkspaceHelper helper) {
		// Collects everything the case design canvas shows: items with their data, all group
		// configs ("-1" means unfiltered), the combine config map and the handle records. Each
		// part's build time is logged. The scene file must exist, since every part reads
		// sceneBean.
		JSONObject result = new JSONObject();
		ScriptBandingInfo sbi = this.createScriptBandingInfo(helper, params
				.getInt("projectId"), params.getInt("reqId"), 1);
		TCDImageBean imageBean = sbi.getAddTCDImageBeanMap().get(
				params.get("imageId"));
		TCDImagePath imagePath = imageBean.getAllImagePathMap().get(
				params.get("imagePathId"));
		String scenePath = helper
				.getSceneBeanPathByTCDImagePath(imagePath, sbi);
		SceneBean sceneBean = null;
		if (Utils.isFileExist(scenePath)) {
			sceneBean = (SceneBean) ioFile.loadObjectFromXML(scenePath);
		}
		long startTime = 0;
		long endTime = 0;

		startTime = System.currentTimeMillis();
		List<HandleTCDImageItemVo> handleTcdImageItemVoList = this
				.getHandleTcdImageItemVoList(sceneBean);
		result.put("handleTcdImageItemVoList", handleTcdImageItemVoList);
		endTime = System.currentTimeMillis() - startTime;
		log.info("handleTcdImageItemVoList 耗时:" + endTime + "ms");

		startTime = System.currentTimeMillis();
		List<GroupConfigVo> groupConfigVoList = this.getGroupConfigVoList(
				sceneBean, "-1", params, sbi);
		result.put("groupConfigVoList", groupConfigVoList);
		endTime = System.currentTimeMillis() - startTime;
		log.info("groupConfigVoList 耗时:" + endTime + "ms");

		startTime = System.currentTimeMillis();
		Map<String, String> combineConfigMap = sceneBean.getCombineConfigMap();
		result.put("combineConfigMap", combineConfigMap);
		endTime = System.currentTimeMillis() - startTime;
		log.info("combineConfigMap 耗时:" + endTime + "ms");

		startTime = System.currentTimeMillis();
		result.put("runRecordList", sceneBean.getHandleRecords());
		endTime = System.currentTimeMillis() - startTime;
		log.info("runRecordList 耗时:" + endTime + "ms");

		startTime = System.currentTimeMillis();

		return result;
	}

	
	/**
	 * Returns the same item list that the case design canvas shows, without the group configs and
	 * the other parts.
	 */
	@Override
	public List<HandleTCDImageItemVo> getTestItemData(int projectId,int reqId,String imageId,String imagePathId,TCDWorkspaceHelper helper){
		ScriptBandingInfo sbi = createScriptBandingInfo(helper, projectId, reqId, 1);
		// imageId must be a key of the image map and imagePathId a key of that image's path map,
		// or the next line throws NullPointerException.
		TCDImageBean imageBean  = sbi.getAddTCDImageBeanMap().get(imageId);
		TCDImagePath imagePath  =imageBean.getAllImagePathMap().get(imagePathId);
		String scenePath = helper.getSceneBeanPathByTCDImagePath(imagePath, sbi);
		SceneBean sceneBean = null;
		// If the scene file is missing, sceneBean stays null and the first use of it below throws
		// NullPointerException.
		if(Utils.isFileExist(scenePath)){
			sceneBean = (SceneBean) ioFile.loadObjectFromXML(scenePath);
		}
		long  startTime = 0;
		long  endTime = 0;
		startTime = System.currentTimeMillis();
		return getHandleTcdImageItemVoList(sceneBean);
	}
	
	/**
	 * Returns the group configs of one scene filtered to the given reqUseId. "-1" returns all of
	 * them.
	 */
	@Override
	public JSONObject filterGroupConfigListChang(JSONObject params,TCDWorkspaceHelper helper) {
		JSONObject result = new JSONObject();
		ScriptBandingInfo sbi = createScriptBandingInfo(helper, params.getInt("projectId"),params.getInt("reqId"),1);
		TCDImageBean imageBean  =sbi.getAddTCDImageBeanMap().get(params.get("imageId"));
		TCDImagePath imagePath  =imageBean.getAllImagePathMap().get(params.get("imagePathId"));
		String scenePath = helper.getSceneBeanPathByTCDImagePath(imagePath, sbi);
		SceneBean sceneBean = null;
		if(Utils.isFileExist(scenePath)){
			sceneBean = (SceneBean) ioFile.loadObjectFromXML(scenePath);
		}
		List<GroupConfigVo> groupConfigVoList = getGroupConfigVoList(sceneBean,params.getString("reqUseId"),params,sbi);
		result.put("groupConfigVoList",groupConfigVoList);
		return result;
	}

	
	/**
	 * Items come in the scene's sequence order, each with its own user data beans nested inside
	 * it.
	 */
	private  List<HandleTCDImageItemVo>  getHandleTcdImageItemVoList(SceneBean  sceneBean){
		List<HandleTCDImageItemVo> result = new ArrayList<HandleTCDImageItemVo>();
		HandleTCDImageItemVo itemVo = null;
		// Items with no user data still appear, with an empty user data list.
		List<TCDImageItem> itemList = sceneBean.getItemListBySequence();
		for (TCDImageItem item : itemList) {
			itemVo = new  HandleTCDImageItemVo();
			itemVo.setText(item.getText());
			itemVo.setTimeId(item.getTimeId());
			itemVo.getUserDataBeanVoList().addAll(getUserDataBeanVoList(sceneBean,item));
			result.add(itemVo);
		}
		return result;
	}
	
	
	/**
	 * Copies each user data bean of the item into a view object, including its data values padded
	 * to 50.
	 */
	private List<UserDataBeanVo> getUserDataBeanVoList(SceneBean  sceneBean, TCDImageItem item){
		List<UserDataBeanVo>  result = new ArrayList<UserDataBeanVo>();
		UserDataBeanVo  udbVo = null;
		// Only the user data beans attached to this item's timeId are copied.
		List<UserDataBean> udbList = sceneBean.getAllUserDataBeanListByTCDImageItem(item.getTimeId());
		for (UserDataBean udb: udbList) {
			udbVo = new  UserDataBeanVo();
			udbVo.setTimeId(udb.getTimeId());
			udbVo.setItemTimeId(udb.getItemTimeId());
			udbVo.setName(udb.getName());
			udbVo.setMorS(udb.isMorS());
			udbVo.setDataFillType(udb.getDataFillType());
			udbVo.setDataBeanVoList(getDataBeanVoList(sceneBean, udb));
			udbVo.setInputParameter(udb.isInputParameter());
			udbVo.setDataPoolId(udb.getDataPoolId());
			udbVo.setDataPoolColumnName(udb.getDataPoolColumnName());
			udbVo.setDataPoolColumnIndex(udb.getDataPoolColumnIndex());
			udbVo.setDataPoolName(udb.getDataPoolName());
			udbVo.setDescribe(udb.getDescribe());
			udbVo.setStepDescribe(udb.getStepDescribe());
			udbVo.setExpectedValue(udb.getExpectedValue());
			result.add(udbVo);
		}
		return result;
	}
	
	/**
	 * Lists a user data bean's values in the order of its id list, then pads with blank rows.
	 * Three real values give 47 blank rows, 50 in all. More than 50 real values give no padding
	 * and a longer list. Blank rows have no timeId and point back to the user data bean.
	 */
	private List<DataBeanVo>  getDataBeanVoList(SceneBean  sceneBean, UserDataBean udb){
		List<DataBeanVo>  result = new ArrayList<DataBeanVo>();
		DataBeanVo  dataBeanVo=null;
		for(String id : udb.getDataTimeIdList()){
			// Every id in the list must be a key of the scene's data bean map, or db is null and
			// the next access throws NullPointerException.
			DataBean  db = sceneBean.getAllDataBeanMap().get(id);
			dataBeanVo = new  DataBeanVo();
			dataBeanVo.setDataValue(db.getDataValue());
			dataBeanVo.setDataValueType(db.getDataValueType());
			dataBeanVo.setTimeId(db.getTimeId());
			dataBeanVo.setUserDataBeanTimeId(db.getUserDataBeanTimeId());
			// Real values are marked user-handled. The padding rows below are marked false to tell
			// them apart.
			dataBeanVo.setUserHandled(true);
			dataBeanVo.setDescription(udb.getDescribe());
			dataBeanVo.setStepDescribe(udb.getStepDescribe());
			dataBeanVo.setExpectedValue(udb.getExpectedValue());
			result.add(dataBeanVo);
		}
		//用空数据补足到50条
		int num=50-result.size();
		for(int i=0;i<num;i++){
			dataBeanVo = new  DataBeanVo();
			dataBeanVo.setDataValue("");
			dataBeanVo.setUserHandled(false);
			dataBeanVo.setUserDataBeanTimeId(udb.getTimeId());
			dataBeanVo.setDataValueType(0);
			result.add(dataBeanVo);
		}
		return result;
	}
	
	
	/**
	 * Adds the group configs sent by the client to the scene and returns the full list. Each
	 * incoming config is copied field by field into a new GroupConfig.
	 */
	@Override
	public JSONObject clickAddGroupListButtonAction(JSONObject params,	TCDWorkspaceHelper helper) {
		JSONObject result = new JSONObject();
		ScriptBandingInfo sbi = createScriptBandingInfo(helper, params.getInt("projectId"),params.getInt("reqId"),1);
		TCDImageBean imageBean  =sbi.getAddTCDImageBeanMap().get(params.get("imageId"));
		TCDImagePath imagePath  =imageBean.getAllImagePathMap().get(params.get("imagePathId"));
		String scenePath = helper.getSceneBeanPathByTCDImagePath(imagePath, sbi);
		SceneBean sceneBean = null;
		if(Utils.isFileExist(scenePath)){
			sceneBean = (SceneBean) ioFile.loadObjectFromXML(scenePath);
		}
		JSONArray groupArr=params.getJSONArray("groupList");
		// The standard output prints echo the incoming configs and, when there is one, the first
		// data bean of the first config.
		System.out.println(groupArr.toString());
		List<GroupConfigVo> groupList=(List<GroupConfigVo>) JSONArray.toCollection(groupArr,GroupConfigVo.class);
		if(!groupList.isEmpty() && groupList.get(0).getDataBeanList() != null && !groupList.get(0).getDataBeanList().isEmpty())
			System.out.println(groupList.get(0).getDataBeanList().get(0));
		GroupConfig gc=null;
		for(GroupConfigVo gcv : groupList){
			gc=new GroupConfig();
			gc.setAllDataAppendString(gcv.getAllDataAppendString());
			gc.setDataBeanList(gcv.getDataBeanList());
			gc.setFirstDataBeanTimeId(gcv.getFirstDataBeanTimeId());
			gc.setUserData_timeId(gcv.getUserData_timeId());
			gc.setReqUseId(gcv.getReqUseId());
			// New configs are appended to the live scene so that the save below persists them.
			sceneBean.getGroupConfigList().add(gc);
		}
		saveSceneBean(helper,sbi,sceneBean);
		// Returns every config in the scene, not only the ones just added.
		List<GroupConfigVo> groupConfigVoList = getGroupConfigVoList(sceneBean,"-1",params,sbi);
		result.put("groupConfigVoList",groupConfigVoList);
		return result;
	}

	@Override
	public JSONObject saveReqPoint(JSONObject params,	TCDWorkspaceHelper helper) {
		JSONObject result = new JSONObject();
		// The use point is saved before the map is reloaded, so the map written into the binding
		// file includes it.
		result.put("flag", tcReqDao.saveUsePoint(params));
		ScriptBandingInfo sbi = createScriptBandingInfo(helper, params.getInt("projectId"),params.getInt("reqId"),1);
		TCDImageBean imageBean  =sbi.getAddTCDImageBeanMap().get(params.get("imageId"));
		TCDImagePath imagePath  =imageBean.getAllImagePathMap().get(params.get("imagePathId"));
		String scenePath = helper.getSceneBeanPathByTCDImagePath(imagePath, sbi);
		SceneBean sceneBean = null;
		if(Utils.isFileExist(scenePath)){
			sceneBean = (SceneBean) ioFile.loadObjectFromXML(scenePath);
		}
		Map<String, RequirementUsePoint> reqUsePointMap=tcReqDao.loadUsePointMapByRqId(params);
		sbi.setAddTCDReqPointMap(reqUsePointMap);
		// This overload of getFileDirByType takes the ids directly instead of the binding object,
		// and type 4 again names the binding file.
		File sbiFile = helper.getFileDirByType(4,params.getInt("projectId"), params.getInt("reqId"),1);
		// Only the binding info is written here. The scene bean loaded above is not saved by this
		// action.
		ioFile.saveObjectToXML(sbiFile, sbi);
		return result;
	}
	
	/**
	 * Removes group configs chosen by position and returns the remaining list. Removal works on
	 * the live list of the loaded scene, which is then saved.
	 */
	@Override
	public JSONObject deleteGroupListConfigList(JSONObject params,	TCDWorkspaceHelper helper) {
		JSONObject result = new JSONObject();
		ScriptBandingInfo sbi = createScriptBandingInfo(helper, params.getInt("projectId"),params.getInt("reqId"),1);
		TCDImageBean imageBean  =sbi.getAddTCDImageBeanMap().get(params.get("imageId"));
		TCDImagePath imagePath  =imageBean.getAllImagePathMap().get(params.get("imagePathId"));
		String scenePath = helper.getSceneBeanPathByTCDImagePath(imagePath, sbi);
		SceneBean sceneBean = null;
		if(Utils.isFileExist(scenePath)){
			sceneBean = (SceneBean) ioFile.loadObjectFromXML(scenePath);
		}
		List<GroupConfig> groupConfigList = sceneBean.getGroupConfigList();
		List<GroupConfig> tempGroupConfigList = new ArrayList<GroupConfig>(); 
		for (GroupConfig  groupConfig :groupConfigList) {
			if("-1".equals("-1") ||  "-1".equals(groupConfig.getReqUseId()) ) {
				tempGroupConfigList.add(groupConfig);
			}
		}
		JSONArray indexs=params.getJSONArray("indexs");
		for (Object index :indexs) {
			// Each entry of indexs is a position in the copied list, which holds the configs in
			// the scene's order. Removal from the live list is by object, so earlier removals do
			// not shift later indexes. An index outside the list throws IndexOutOfBoundsException
			// before anything is saved.
			GroupConfig groupConfig = tempGroupConfigList.get((Integer.valueOf(index.toString())));
			if (groupConfig!=null) {
				groupConfigList.remove(groupConfig);
			}
		}
		saveSceneBean(helper, sbi, sceneBean);
		List<GroupConfigVo> groupConfigVoList = getGroupConfigVoList(sceneBean,"-1",params,sbi);
		result.put("groupConfigVoList", groupConfigVoList);
		return result;
	}

	/**
	 * Generates test cases from business data, stores them through saveTcd_tmpCase and returns the
	 * stored list. userDataList and dataList come from the request as lists and go to
	 * createAllTestCaseByBussinessData with mode 0.
	 */
	@Override
	public JSONObject clickCreateHandleTestCaseButtonAction(JSONObject params,TCDWorkspaceHelper helper) {
		JSONObject result = new JSONObject();
		ScriptBandingInfo sbi = createScriptBandingInfo(helper, params.getInt("projectId"),params.getInt("reqId"),1);
		TCDImageBean imageBean  =sbi.getAddTCDImageBeanMap().get(params.get("imageId"));
		TCDImagePath imagePath  =imageBean.getAllImagePathMap().get(params.get("imagePathId"));
		String scenePath = helper.getSceneBeanPathByTCDImagePath(imagePath, sbi);
		SceneBean sceneBean = null;
		if(Utils.isFileExist(scenePath)){
			sceneBean = (SceneBean) ioFile.loadObjectFromXML(scenePath);
		}
		// Test cases are generated on a deep copy, so the loaded scene stays as read from disk
		// except for what is copied back below.
		SceneBean _sceneBean = (SceneBean) deepCloneObject(sceneBean, helper);
		List<String> userDataList=(List<String>)params.get("userDataList");
		List<List<String>> dataList=(List<List<String>>) params.get("dataList");
 		List<TestcaseInfo> testcaseInfoList=	_sceneBean.createAllTestCaseByBussinessData(0,userDataList,dataList);
		JSONObject testItem=params.getJSONObject("testItem");
		// The test item sent with the request gives every generated case its test item id and
		// name.
		TestItemBeanVo testItemVo=(TestItemBeanVo) JSONObject.toBean(testItem,TestItemBeanVo.class);
		List<TestcaseInfoVo> handleTestcaseInfoVoList =	getHandleTestcaseInfoVoListByTestcaseInfoList(testcaseInfoList,_sceneBean,testItemVo);
		JSONArray caseList = new JSONArray();
		try {
			// On SQLException the action stops with flag false and the scene is not saved.
			caseList=tcReqDao.saveTcd_tmpCase(handleTestcaseInfoVoList,params.getInt("projectId"),params.getInt("userId"),params.getInt("reqId"),params.getString("imagePathId"));
		} catch (SQLException e1) {
			e1.printStackTrace();
			result.put("flag", false);
			result.put("message", TCLang.getString("testcaseBiz.createFails","zn"));
			return result;
		}
		// dataCount is the number of cases generated in this call.
		result.put("handleTestcaseInfoVoList",caseList);
		result.put("dataCount",handleTestcaseInfoVoList.size());
		// Only the data bean map from the copy is written back before saving. Anything else the
		// generation changed on the copy is dropped.
		sceneBean.setAllDataBeanMap(_sceneBean.getAllDataBeanMap());
		saveSceneBean(helper, sbi, sceneBean);
		log.info("生成数据返回前台(手工):" + handleTestcaseInfoVoList.size());
		return result;
	}

	/**
	 * Renames generated cases by passing the index list, the ids, imagePathId and caseName to the
	 * DAO.
	 */
	@Override
	public JSONObject updateTcdCaseName(JSONObject params) {
		JSONObject result = new JSONObject();
		try {
			// Starts as true and is flipped only when the DAO throws SQLException.
			result.put("flag", true);
			String[] indexs = new String[]{};
			if (params.containsKey("indexs")) {
				// indexs arrives as one comma-separated string. If the key is absent, an empty
				// array is passed on.
				indexs = params.getString("indexs").split(",");
			}
			tcReqDao.updateTcdCaseName(indexs, params.getInt("projectId"), params.getInt("userId"), params.getInt("reqId"), params.getString("imagePathId"), params.getString("caseName"));
		} catch (SQLException e) {
			result.put("flag", false);
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Returns one page of generated cases using pageCount and pageIndex. An SQLException leaves an
	 * empty array.
	 */
	@Override
	public JSONObject getTcdCaseList(JSONObject params) {
		
		JSONObject returnObj = new JSONObject();
		JSONArray caseList = new JSONArray();
		try {
			caseList =tcReqDao.getTcdCaseList(params.getInt("projectId"),params.getInt("userId"),params.getInt("reqId"),params.getString("imagePathId"),params.getInt("pageCount"),params.getInt("pageIndex"));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		returnObj.put("handleTestcaseInfoVoList",caseList );
		return returnObj;
	}

	/**
	 * Adds or replaces a test item in the scene and saves it. The item is built from the client's
	 * view object field by field. The reply echoes that view object, not the stored item, so a new
	 * item's generated timeId is not in the reply.
	 */
	@Override
	public JSONObject clickCreateTestPointButtonAction(JSONObject params,TCDWorkspaceHelper helper) {
		JSONObject result = new JSONObject();
		ScriptBandingInfo sbi = createScriptBandingInfo(helper,params.getInt("projectId"), params.getInt("reqId"),1);
		TCDImageBean imageBean = sbi.getAddTCDImageBeanMap().get(params.get("imageId"));
		TCDImagePath imagePath = imageBean.getAllImagePathMap().get(params.get("imagePathId"));
		String scenePath = helper.getSceneBeanPathByTCDImagePath(imagePath,sbi);
		SceneBean sceneBean = null;
		if (Utils.isFileExist(scenePath)) {
			sceneBean = (SceneBean)ioFile.loadObjectFromXML(scenePath);
		}
		List<TestItemBean> testItemList = sceneBean.getTestItemList();
		JSONObject item = params.getJSONObject("testItem");
		TestItemBeanVo testItemVo = (TestItemBeanVo)JSONObject.toBean(item,TestItemBeanVo.class);
		TestItemBean testItem = new TestItemBean();
		testItem.setSceneName(testItemVo.getSceneName());
		testItem.setTestName(testItemVo.getTestName());
		testItem.setTestRemark(testItemVo.getTestRemark());
		testItem.setUserDataIdsList(testItemVo.getUserDataIdsList());
		testItem.setDataBeanIdsList(testItemVo.getDataBeanIdsList());
		testItem.setState(testItemVo.getState());
		// An empty timeId means a new test item, which gets a fresh id and goes to the end of the
		// list. Any other value replaces matching items in place.
		if (!"".equals(testItemVo.getTimeId())) {
			String testItemTimeId = testItemVo.getTimeId();
			testItem.setTimeId(testItemTimeId);
			for (int i=0;i < testItemList.size();i++) {
				// An existing item matches when its timeId occurs anywhere inside the incoming
				// timeId, not only on equality. Every match is replaced.
				int index = testItemTimeId.indexOf((testItemList.get(i)).getTimeId());
				if(index!=-1){
					// Removing and re-inserting at i keeps the list size and the item's position.
					testItemList.remove(i);
					testItemList.add(i,testItem);
				}
			}
		}else {
			testItem.setTimeId(RandomHelper.getLongID().toString());
			testItemList.add(testItem);
		}
		saveSceneBean(helper,sbi,sceneBean);
		result.put("testItemVo",testItemVo);
		return result;
	}

	/**
	 * Collects what the test item canvas shows: items with their data, test items, all group
	 * configs and the combine config map, all from one scene that must exist.
	 */
	@Override
	public JSONObject initTestItemCanvasAction(JSONObject params,TCDWorkspaceHelper helper) {
		JSONObject result = new JSONObject();
		ScriptBandingInfo sbi = createScriptBandingInfo(helper,params.getInt("projectId"),params.getInt("reqId"),1);
		TCDImageBean imageBean=sbi.getAddTCDImageBeanMap().get(params.get("imageId"));
		TCDImagePath imagePath=imageBean.getAllImagePathMap().get(params.get("imagePathId"));
		String scenePath= helper.getSceneBeanPathByTCDImagePath(imagePath,sbi);
		SceneBean sceneBean=null;
		if (Utils.isFileExist(scenePath)) {
			sceneBean=(SceneBean)ioFile.loadObjectFromXML(scenePath);
		}
		List<HandleTCDImageItemVo> handleTcdImageItemVoList=getHandleTcdImageItemVoList(sceneBean);
		result.put("handleTcdImageItemVoList",handleTcdImageItemVoList);
		List<TestItemBean> testItemList = sceneBean.getTestItemList();
		List<TestItemBeanVo> testItemVoList = convertTestItemBeanToTestItemBean(testItemList);
		result.put("testItemVoList", testItemVoList);
		List<GroupConfigVo> groupConfigVoList = getGroupConfigVoList(sceneBean,"-1",params,sbi);
		result.put("groupConfigVoList", groupConfigVoList);
		Map<String, String> combineConfigMap = sceneBean.getCombineConfigMap();
		result.put("combineConfigMap", combineConfigMap);
		return result;
	}
	/**
	 * Copies each test item into a view object field by field, keeping the list order.
	 */
	private List<TestItemBeanVo> convertTestItemBeanToTestItemBean(List<TestItemBean> testItemList) {
		List<TestItemBeanVo> testItemVoList = new ArrayList<TestItemBeanVo>();
		for (TestItemBean testItemBean : testItemList) {
			TestItemBeanVo testItemVo = new TestItemBeanVo();
			testItemVo.setSceneName(testItemBean.getSceneName());
			testItemVo.setTestName(testItemBean.getTestName());
			testItemVo.setTestRemark(testItemBean.getTestRemark());
			testItemVo.setTimeId(testItemBean.getTimeId());
			testItemVo.setUserDataIdsList(testItemBean.getUserDataIdsList());
			testItemVo.setDataBeanIdsList(testItemBean.getDataBeanIdsList());
			testItemVo.setState(testItemBean.getState());
			testItemVoList.add(testItemVo);
		}
		return testItemVoList;
	}
	/**
	 * Converts the scene's group configs to view objects and adds reqUseName from the use point
	 * map. The map is loaded from the DAO on every call using the request parameters.
	 */
	private List<GroupConfigVo>  getGroupConfigVoList(SceneBean  sceneBean,String reqUseId,JSONObject param,ScriptBandingInfo  sdi){
		List<GroupConfigVo> result = new ArrayList<GroupConfigVo>();
		GroupConfigVo gcv=null;
		Map pointMap = tcReqDao.loadUsePointMap(param);
		for (GroupConfig  gc :sceneBean.getGroupConfigList()){
			gcv=new GroupConfigVo();
			// "-1" means no filter. Any other value keeps only configs whose reqUseId equals it.
			if (!"-1".equals(reqUseId)) {
				if (!reqUseId.equals(gc.getReqUseId()))
					continue;
			}
			gcv.setAllDataAppendString(gc.getAllDataAppendString());
			gcv.setDataBeanList(gc.getDataBeanList());
			gcv.setFirstDataBeanTimeId(gc.getFirstDataBeanTimeId());
			gcv.setUserData_timeId(gc.getUserData_timeId());
			gcv.setReqUseId(gc.getReqUseId());
			// reqUseName is set only when the point map has an entry for the config's reqUseId.
			// Otherwise it stays unset.
			if (gc.getReqUseId()!=null) {
				if (pointMap.get(gc.getReqUseId()) != null)
					gcv.setReqUseName(pointMap.get(gc.getReqUseId()).toString());
			}
			result.add(gcv);
		}
		return result;
	}



    /**
	 * 导入工具型用例
	 */
    @Override
    public JSONObject clickImportToTCButtonAction(JSONObject params, TCDWorkspaceHelper helper) {
    	
		// Imports the selected generated cases of one image path as real test cases in a scene.
		// The order matters: the stored case list replaces the client's, only selected cases not
		// yet inserted are assembled, createScene stores everything in one call, and only after
		// that are the cases, the test items and the DAO rows marked imported.
		JSONObject result = new JSONObject();
		result.put("flag", true);
		// Uses the same projectId and reqId as the DAO calls below, so the image and image path
		// are looked up in the same binding.
		ScriptBandingInfo sbi = createScriptBandingInfo(helper,params.getInt("projectId"), params.getInt("reqId"), 1);
		TCDImageBean imageBean = sbi.getAddTCDImageBeanMap().get(params.get("imageId"));
		TCDImagePath imagePath = imageBean.getAllImagePathMap().get(params.get("imagePathId"));
		//获取场景
		String scenePath = helper.getSceneBeanPathByTCDImagePath(imagePath, sbi);
		SceneBean sceneBean = null;
		// sceneBean stays null when the scene file is missing.
		if(Utils.isFileExist(scenePath)){
			sceneBean = (SceneBean)ioFile.loadObjectFromXML(scenePath);
		}
		
		// Class map for json-lib toBean, so the nested list elements become TestcaseInfoVo and
		// DataBeanVo beans instead of generic dynamic beans.
		Map<String, Class> map = new HashMap<String, Class>();
		map.put("testcaseInfoVoList", TestcaseInfoVo.class);
		map.put("dataBeanVoList", DataBeanVo.class);
		
		JSONObject tcdCase = params.getJSONObject("tcdTestcase");
		// With no "indexs" key an empty array goes to the DAO, for both the read here and the
		// "imported" update at the end.
		String[] indexs = {};
		if (params.containsKey("indexs")) {
			 indexs = params.getString("indexs").split(",");
		}
		JSONArray testcaseInfoVoList;
		try {
			testcaseInfoVoList = tcReqDao.getTcdImportCase(indexs, params.getInt("projectId"), 
					params.getInt("userId"), params.getInt("reqId"), params.getString("imagePathId"));
			// The case list stored in the database replaces whatever list the client sent.
			tcdCase.put("testcaseInfoVoList", testcaseInfoVoList);
		} catch (SQLException e1) {
			e1.printStackTrace();
			result.put("flag", false);
			result.put("message", TCLang.getString("testcaseBiz.createFails","zn"));
			return result;
		}
		
		// Conversion happens after the stored case list is put in, so the bean holds the
		// database's cases.
		TCDTestcaseVo tcdTestcase = (TCDTestcaseVo) JSONObject.toBean(tcdCase, TCDTestcaseVo.class, map);
		// The insert copy holds only cases that are selected and not yet inserted. Every list
		// assembled below is built from it or from the scene.
		TCDTestcaseVo tcdTestcase_insert = getNeedInsertTcdTestcase(tcdTestcase);
		
		List<String> reqTreePath = (List<String>) params.get("reqTreePath");
		String sceneName = params.getString("sceneName");
		// This changes the list held inside params. The scene name becomes the last level of the
		// requirement tree path.
		reqTreePath.add(params.getString("sceneName"));		
		
		boolean bool = false;
		try {
			
			Map<String, String> baseInfo = parpareBaseInfo(sceneBean,
					sceneName, params.getString("authorName"), params.getString("complexNum"), params.getInt("projectId"), params.getInt("reqId"), 
					params.getInt("createSceneId"), params.getString("lastReqName"), reqTreePath, params.getBoolean("isNew"), params.getBoolean("isAuto"),params.getString("caseGroupId"),params.getString("caseGroupTier"));
			// The component list comes from the scene's scripts in item order, and parpareIoDatas
			// pairs each case's values with these components.
			List<ComBean> comList = parpareComBeanList(sceneBean);
			List<TCParameterRelation> paramList = parpareParamList(sceneBean);
			List<List<CaseIoBean>> ioDatas = parpareIoDatas(tcdTestcase_insert, sceneBean, comList);
			List<CaseBean> caseBeanList = parpareCaseBeanList(tcdTestcase_insert, sceneBean);
			List<String[]> scenestepInformationList = prepareSceneStepInformationList(sceneBean);

			List<List<String[]>> caseStepInfoList = prepareCaseStepInfoList(tcdTestcase_insert, sceneBean);
			List<DataPoolRelationBean> dpRelationList = prepareDataPoolRelationBean(sceneBean);
			Map<String, Object[]> testItemMap = parpareTestItemInfoList(tcdTestcase_insert, sceneBean, sbi);
			// Everything is assembled before this single call. False means a name clash, and then
			// nothing after it runs.
			boolean flag = caseDao.createScene(baseInfo, comList, paramList, ioDatas, caseBeanList,
					scenestepInformationList, caseStepInfoList, dpRelationList, reqTreePath, testItemMap);
			
			if (!flag) {
				result.put("flag", false);
				result.put("message", "用例含有重名！");
				return result;
			}
			// Ids from baseInfo go back to the caller so a later import can target the same scene
			// and case group.
			result.put("createSceneId", baseInfo.get("sceneId"));
			result.put("caseGroupId", baseInfo.get("caseGroupId"));
			result.put("caseGroupTier", baseInfo.get("caseGroupTier"));
			tcdTestcase.setSceneName(sceneName);
			// These steps run only after createScene succeeds. The cases are marked inserted only
			// in memory, on tcdTestcase, not on the insert copy.
			updataSelectTestcaseInfo(tcdTestcase);
			updateStateTestItemInfo(sceneBean, tcdTestcase.getTestcaseInfoVoList());
			saveSceneBean(helper, sbi, sceneBean);
			// 更新为已导入
			tcReqDao.updateTcdImportCaseInsert(indexs, params.getInt("projectId"), 
					params.getInt("userId"), params.getInt("reqId"), params.getString("imagePathId"));
			result.put("tcdTestcase", tcdTestcase);
		} catch (Exception e) {
			e.printStackTrace();
			result.put("flag", false);
			result.put("message", TCLang.getString("testcaseBiz.createFails","zn"));
			return result;
		}

		result.put("message", "success");
		return result;
    }
    
    /**
     * 更新导入的用例 set Insert
     * @param testcase
     */
    private void updataSelectTestcaseInfo(TCDTestcaseVo testcase) {
		// Only selected cases get the insert mark. Unselected ones are left as they are.
		for (TestcaseInfoVo info : testcase.getTestcaseInfoVoList()) {
			if(info.isSelect()){
				info.setInsert(true);
			}
		}
	}
    
    /**
     * 更新数据状态位已导入
     * @param sceneBean
     * @param testcaseInfoVoList
     */
    private void updateStateTestItemInfo(SceneBean sceneBean, List<TestcaseInfoVo> testcaseInfoVoList){
    	List<TestItemBean> testItemBeanList = sceneBean.getTestItemList();
    	for(TestcaseInfoVo testCaseVo : testcaseInfoVoList){
    		for (TestItemBean testItemBean : testItemBeanList) {
				// Only the first test item with a matching timeId is marked. Cases with no
				// matching item change nothing.
				if(testItemBean.getTimeId().equals(testCaseVo.getTestItemTimeId())){
					testItemBean.setState("已导入");
					break;
				}
			}

    	}
    }

    /**
     * 解析测试项并返回说明信息
     * @param tcdTestcase_insert
     * @param sceneBean
     * @param sbi
     */
    private Map<String, Object[]> parpareTestItemInfoList(TCDTestcaseVo tcdTestcase_insert, SceneBean sceneBean, ScriptBandingInfo sbi){
    	Map<String, Object[]> testItemMap = new HashMap<String, Object[]>();
    	for (TestcaseInfoVo testcaseInfoVo : tcdTestcase_insert.getTestcaseInfoVoList()) {
    		// One entry per test item timeId. When several cases share an item, the first case's
    		// name and data are kept.
    		if(testItemMap.containsKey(testcaseInfoVo.getTestItemTimeId())){
    			continue;
    		}
    		String testRemark = parpareTestRemark(testcaseInfoVo,sceneBean);
    		String useIds = parpareTestUseIds(testcaseInfoVo, sbi,sceneBean);
    		// Each value is [test name, reqUseIds joined by "_", remark text].
    		Object[] objs = new Object[]{testcaseInfoVo.getTestName(), useIds, testRemark};
    		testItemMap.put(testcaseInfoVo.getTestItemTimeId(), objs);//测试项timeId ----> objs数组
    	}
    	return testItemMap;
    }
    

    /**
     * 生成测试项等说明信息
     * @param testcaseInfoVo
     * @param sceneBean
     * @return
     */
    private String parpareTestRemark(TestcaseInfoVo testcaseInfoVo, SceneBean sceneBean){
    	 Map<String, UserDataBean> userDataBeanMap = sceneBean.getAllUserDataBeanMap();
    	 Map<String, DataBean> dataBeanMap = sceneBean.getAllDataBeanMap();
    	 String testRemark = "";
    	 for (TestItemBean testItem : sceneBean.getTestItemList()) {
			if(!testItem.getTimeId().equals(testcaseInfoVo.getTestItemTimeId()))
				continue;
			
			Map<String, List<String>> dataMap = testItem.getDataBeanIdsList();
			// Builds "field:v1_v2" per user data, one per line. For example, user data A with
			// values 1 and 2, then B with 3, gives "A:1_2\nB:3". Data ids with no DataBean are
			// skipped.
			for (String key : dataMap.keySet()) {
				// Every key of the test item's data map must be a user data bean of the scene.
				UserDataBean udb = userDataBeanMap.get(key);
				if(testRemark.equals("")){
					testRemark = udb.getName()+":";
				}else{
					testRemark += ("\n"+udb.getName()+":");
				}
				List<String> dataIdsList = dataMap.get(key);
				for (int i=0; i<dataIdsList.size(); i++) {
					DataBean dataBean = dataBeanMap.get(dataIdsList.get(i));
					if(dataBean != null){
						if (i==0) {
							testRemark += dataBean.getDataValue();
						}else {
							testRemark += ("_"+dataBean.getDataValue());
						}
					}							
				}
			}
		}
    	 
    	 return testRemark;
    }

    /**
     * 生成测试项使用到的数据驱动
     * @param testcaseInfoVo
     * @param sbi
     * @param sceneBean
     * @return
     */
    private String parpareTestUseIds(TestcaseInfoVo testcaseInfoVo, ScriptBandingInfo sbi, SceneBean sceneBean){
    	List<GroupConfig> gcList = sceneBean.getGroupConfigList();
    	// The result depends on the case's data values, not on its test item: every group config
    	// that contains one of their user data beans contributes its reqUseId.
    	String  useIds = "";
    	for (DataBeanVo dataBean : testcaseInfoVo.getDataBeanVoList()){
    		for (GroupConfig groupConfig : gcList) {
				// Collects each group's reqUseId once, joined by "_". For example, with "3_5",
				// adding 5 leaves it unchanged and adding 7 gives "3_5_7".
				for (String udbId : groupConfig.getUserData_timeId()) {
					if(udbId.equals(dataBean.getUserDataBeanTimeId())){
						String useId = groupConfig.getReqUseId();
						if("".equals(useIds)){
							useIds = useId;
						}else{
							boolean flag = true;
							String[] _useIds = useIds.split("_");
							for (int i=0; i<_useIds.length; i++) {
								if(useId.equals(_useIds[i])){
									flag = false;
									break;
								}
							}
							if(flag)
								useIds += ("_"+useId);
						}
					}
					
				}
			}
    	}
    	
		return useIds;
    }

    /**
     * 准备与数据池关联信息
     * @param sceneBean
     * @return
     */
	private List<DataPoolRelationBean> prepareDataPoolRelationBean(SceneBean sceneBean) {

		// Lists one data pool relation per user data bean bound to a pool, in item sequence order.
		// The parameter name joins the item text and the field name, so item "Login" with field
		// "pwd" gives "Login_pwd", the same form parpareParamList uses.
		List<DataPoolRelationBean> result = new ArrayList<DataPoolRelationBean>();
		
		DataPoolRelationBean dr = null;
		TCDImageItem item = null;
		for(UserDataBean udb : sceneBean.getAllUserDataBeanListByItemSequence()){
			//与用例关联的信息
			if(udb.getDataPoolId() == null || "".equals(udb.getDataPoolId())){
				continue;
			}
			//测试项信息
			item = sceneBean.getAllTCDImageItemMap().get(udb.getItemTimeId());
			dr = new DataPoolRelationBean();
			// Pool ids must be numeric; parseInt throws otherwise.
			dr.setDpId(Integer.parseInt(udb.getDataPoolId()));
			dr.setColsName(udb.getDataPoolColumnName());
			dr.setParamName(item.getText()+"_"+ udb.getName());//组件、测试项Name保存的是名称，不是时间戳ID
			result.add(dr);
		}
		
		return result;
	}

	/**
	 * 解析(组装)数据成需要的数据类型
	 * @param tcdTestcaseInsert
	 * @param sceneBean
	 * @return 第一列是步骤说明，第二列是预期结果值
	 */
	private List<List<String[]>> prepareCaseStepInfoList(TCDTestcaseVo tcdTestcaseInsert,SceneBean sceneBean) {
		// Builds the step rows of every case in the insert copy, one row per data value, each row
		// being [step text, expected value].
		List<List<String[]>> result = new ArrayList<List<String[]>>();
		List<String[]> tempList = null;
		String[] temp = null;
		for(TestcaseInfoVo tiv : tcdTestcaseInsert.getTestcaseInfoVoList()){
			tempList = new ArrayList<String[]>();
			for (DataBeanVo db : tiv.getDataBeanVoList()) {
				//字段对象
				UserDataBean udb = sceneBean.getAllUserDataBeanMap().get(db.getUserDataBeanTimeId());
				//对象
				TCDImageItem item = sceneBean.getAllTCDImageItemMap().get(udb.getItemTimeId());
				temp = new String[2];
				// The step text starts with the field name when stepDescribe is empty, and
				// otherwise with the description. For example: "Amount: [Form_Amount] = 10".
				temp[0] = (db.getStepDescribe().equals("") ?udb.getName():db.getDescription())+": [" + item.getText() +"_" + udb.getName()+"] = "+db.getDataValue();
				temp[1] = db.getExpectedValue();
				tempList.add(temp);
			}
			result.add(tempList);
		}
		return result;
	}

	/**
	 * One [stepDescribe, expectedValue] row per user data bean in item sequence order. It
	 * describes the scene as a whole, not a single case.
	 */
	private List<String[]> prepareSceneStepInformationList(SceneBean sbean){
		List<String[]> result = new ArrayList<String[]>();
		
		String[] temp = null;
		List<UserDataBean> list = sbean.getAllUserDataBeanListByItemSequence();
		for(UserDataBean udb : list){
			temp = new String[2];
			temp[0] = udb.getStepDescribe();
			temp[1] = udb.getExpectedValue();
			result.add(temp);
		}
		return result;
	}
	
	private List<CaseBean> parpareCaseBeanList(TCDTestcaseVo testcase, SceneBean sbean){
		List<CaseBean> result = new ArrayList<CaseBean>();
		List<TestcaseInfoVo> list = testcase.getTestcaseInfoVoList();
		CaseBean cb = null;
		for(TestcaseInfoVo ti : list){
			// Only selected cases become CaseBeans, all at level 1. This differs from the step
			// lists, which cover every case in the insert copy.
			if(!ti.isSelect())
				continue;
			cb = new CaseBean();
			cb.setLevel(1);
			cb.setName(ti.getTestcaseName());
			cb.setIs_Invalidation(ti.getType());
			cb.setRbt(ti.getRbtv_final()+"");
			List<String[]> stepList = new ArrayList<String[]>();
			String[] tmp = null;
			for(DataBeanVo db : ti.getDataBeanVoList()){
				//字段对象
				UserDataBean udb = sbean.getAllUserDataBeanMap().get(db.getUserDataBeanTimeId());
				//测试项对象
				TCDImageItem item = sbean.getAllTCDImageItemMap().get(udb.getItemTimeId());
				// Step text has the form "description = [item_field]", for example "Enter amount =
				// [Form_Amount]". The data value itself is not part of it.
				tmp = new String[2];
				tmp[0] = db.getDescription()+" = ["+ item.getText() +"_" + udb.getName()+"]";
				tmp[1] = db.getExpectedValue();
				stepList.add(tmp);
			}
			cb.setStepInfo(stepList);
			result.add(cb);
		}
		return result;
	}

    /**
     * 解析(组装)数据成需要的数据类型
     * @param testcase
     * @param sbean
     * @param comList
     * @return ListcaseIoBean
     */
    private List<List<CaseIoBean>> parpareIoDatas(TCDTestcaseVo testcase, SceneBean sbean, List<ComBean> comList) {
		// Because the insert copy holds only selected cases, the result has one list per case, in
		// the same order as parpareCaseBeanList.
		List<List<CaseIoBean>> result = new ArrayList<List<CaseIoBean>>();
		System.out.println("#####################################################11111111");
		//组件元素列表
		Map<Integer,List<TCDCsvBean>> comFieldMap = new HashMap<Integer, List<TCDCsvBean>>();
		// Components with no script, or whose lookup throws SQLException, get no entry in
		// comFieldMap.
		for(int i=0; i<comList.size(); i++){
			ComBean bean = comList.get(i);
			try {
				TCDScriptInfo script = comDao.getTCDScriptInfoByTcComponentBeanId(sbean.getProjectID(),bean.getPkId(),0);
				if(script == null)
					continue;
				List<TCDCsvBean> tcdBeanList = script.getAllTCDCsvBeanListBySequence();
				comFieldMap.put(bean.getPkId(), tcdBeanList);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			System.out.println("...id:"+bean.getPkId());
		}
		
		Map<Integer,Map<String,Integer>> tcdComFieldMap = new HashMap<Integer, Map<String,Integer>>();
		List<TestcaseInfoVo> tcList = testcase.getTestcaseInfoVoList();
		//测试项
		TCDImageItem item = null;
		//字段对象，组件内字段顺序一致
		UserDataBean udb = null;
		Map<Integer,List<String>> nodeMap = new HashMap<Integer, List<String>>();
		Map<String,Integer> tcdFieldMap = null;
		// The field positions and item names come from the first case only. This assumes every
		// case lists its DataBeanVos in the same order, because the positions are reused for all
		// cases below.
		if(tcList.size()>0){
			List<DataBeanVo> allDataBeanList = tcList.get(0).getDataBeanVoList();
			for(int i=0; i<allDataBeanList.size(); i++){
				DataBeanVo db = allDataBeanList.get(i);
				//字段信息
				udb = sbean.getAllUserDataBeanMap().get(db.getUserDataBeanTimeId());
				// getFk_com_id says which component each field belongs to, and the fields are
				// grouped per component.
				if(!tcdComFieldMap.containsKey(udb.getFk_com_id()))
				{
					tcdFieldMap = new HashMap<String, Integer>();
					tcdComFieldMap.put(udb.getFk_com_id(), tcdFieldMap);
				}else{
					tcdFieldMap = tcdComFieldMap.get(udb.getFk_com_id());
				}
				// Maps a field name to its position in the data bean list, per component. If a
				// name repeats within a component, the last position wins.
				tcdFieldMap.put(udb.getName(), i);
				
				//测试项信息  某个组件的所有测试项名称的顺序
				item = sbean.getAllTCDImageItemMap().get(udb.getItemTimeId());
				System.out.println("itemText:"+item.getText());
				
				// For each component, the distinct item texts are kept in first-seen order. The
				// nth occurrence of a component in comList uses the nth text.
				if(nodeMap.containsKey(udb.getFk_com_id())){
					List<String> nameList = nodeMap.get(udb.getFk_com_id());
					if(!nameList.contains(item.getText())){
						nameList.add(item.getText());
					}
				}else{
					List<String> nameList = new ArrayList<String>();
					nameList.add(item.getText());
					nodeMap.put(udb.getFk_com_id(), nameList);
				}
					

			}
			
		}
		
		Map<Integer,Integer> comIndexMap = new HashMap<Integer, Integer>();
		for(TestcaseInfoVo ti : tcList){
			List<DataBeanVo> allDataBeanList = ti.getDataBeanVoList();
			List<CaseIoBean> cbList = new ArrayList<CaseIoBean>();
			// Reset for each case, so the occurrence count restarts at 0 for every case.
			comIndexMap.clear();
			String itemText = null;
			
			//循环组件信息
			for(int i=0; i<comList.size(); i++){
				ComBean bean = comList.get(i);
				itemText = null;
				//用于定位组件测试项
				Integer index = 0;
				if(comIndexMap.containsKey(bean.getPkId())){
					index = comIndexMap.get(bean.getPkId());
				}
				// For example, a component appearing twice in comList gets index 0 the first time
				// and 1 the second time.
				comIndexMap.put(bean.getPkId(), index + 1);
				//测试项名称
				if(nodeMap.get(bean.getPkId()) == null || comFieldMap.get(bean.getPkId()) == null){
					continue;
				}
				itemText = nodeMap.get(bean.getPkId()).get(index);
				System.out.println("**************itemText:"+itemText);
				//组件元素列表
				List<TCDCsvBean> fieldList = comFieldMap.get(bean.getPkId());
				tcdFieldMap = tcdComFieldMap.get(bean.getPkId());
				// Each script field yields one CaseIoBean. For item "Login" and field "pwd" the
				// name is "Login.pwd", the assign is "Login.null" and the hand name is
				// "Login_pwd".
				for(TCDCsvBean tcdbean : fieldList){
					CaseIoBean cib = new CaseIoBean();
					// Fields present in the case take the case's value. Other script fields fall
					// back to the script's label value.
					if(tcdFieldMap.containsKey(tcdbean.getLabelName())){
						DataBeanVo db = allDataBeanList.get(tcdFieldMap.get(tcdbean.getLabelName()));
						udb = sbean.getAllUserDataBeanMap().get(db.getUserDataBeanTimeId());
						cib.setName(itemText+"."+udb.getName());
						cib.setAssign(itemText+".null");
						cib.setHandName(itemText+"_"+udb.getName());
						// A literal two-quote value "''" is treated as no value, so the value is
						// left unset.
						if(db.getDataValue() != null && !db.getDataValue().equals("''")){
							cib.setValue(db.getDataValue());
						}
						cib.setRemark("");
					}else{
						cib.setName(itemText+"."+tcdbean.getLabelName());
						cib.setAssign(itemText+".null");
						cib.setHandName(itemText+"_"+tcdbean.getLabelName());
						if(tcdbean.getLabelValue() != null && !tcdbean.getLabelValue().equals("''")){
							cib.setValue(tcdbean.getLabelValue());
						}
						cib.setRemark("");
					}
					// Every CaseIoBean gets type 4.
					cib.setType(4);
					System.out.println("...caseName:"+cib.getName()+"....assign:"+cib.getAssign()+"....handName:"+cib.getHandName()+"....value:"+cib.getValue());
					cbList.add(cib);
				}
			}
			result.add(cbList);
		}
		
		return result;
	}


	/**
	 * Only user data beans flagged as input parameters become relations. Each one is named
	 * "itemText_udbName" and assigned "itemText.udbName" (item "Login", field "pwd" gives
	 * "Login_pwd" and "Login.pwd"), always with type 0.
	 */
	private List<TCParameterRelation> parpareParamList(SceneBean sceneBean){
		List<TCParameterRelation> result = new ArrayList<TCParameterRelation>();
		TCParameterRelation t = null;
		for(UserDataBean udb : sceneBean.getAllUserDataBeanListByItemSequence()){
			if(!udb.isInputParameter()){
				continue;
			}
			TCDImageItem item = sceneBean.getAllTCDImageItemMap().get(udb.getItemTimeId());
			t = new TCParameterRelation();
			t.setName(item.getText()+"_"+udb.getName());
			t.setAssign(item.getText()+"."+udb.getName());
			t.setValue(udb.getDefaultValue());
			t.setType(0);
			result.add(t);
		}
		return result;
	}

	/**
	 * 统一对Request相关的组件bean进行序列化
	 */
	private List<ComBean> parpareComBeanList(SceneBean sceneBean){
		// One ComBean per script of the scene's items, taken in item sequence order. Each CSV
		// field becomes a data entry with pkId -1, and the item text becomes the bean's case name.
		List<ComBean> result = new ArrayList<ComBean>();
		List<TCDScriptInfo> scriptList =sceneBean.getAllTCDScriptInfoListByTCDImageItemIdList(sceneBean.getItemSequenceList());
		for(TCDScriptInfo s : scriptList){
			TCDImageItem item = sceneBean.getAllTCDImageItemMap().get(s.getImageItemId());
			ComBean cb = new ComBean();
			//如果是自定义的，那component id就给默认为-1
			int pk_id = -1;
			// Only component type 1 carries a numeric component id. Integer.parseInt throws
			// NumberFormatException if that id is not a number. Every other type keeps -1.
			if(s.getComponentType() == 1){
				pk_id = Integer.parseInt(s.getComponentId());
			}
			cb.setPkId(pk_id);
			cb.setName(s.getComponentName());
			cb.setCaseName(item.getText());
			cb.setVersion(s.getComponentVersion());
			cb.setDesc(s.getComponentDescript());
			cb.setDerivativeType(s.getDerivativeType());
			List<TCDCsvBean> list = s.getAllTCDCsvBeanListBySequence();
			List<ComDataBean> dataList = new ArrayList<ComDataBean>();
			for(TCDCsvBean csv : list){
				ComDataBean cdb = new ComDataBean();
				cdb.setPkId(-1);
				cdb.setName(csv.getLabelName());
				cdb.setValue(csv.getLabelValue());
				cdb.setDescription(csv.getDescription());
				dataList.add(cdb);
			}
			cb.setDataList(dataList);
			List<AttributeBean> attributeList = new ArrayList<AttributeBean>();
			// These are ids of items in the scene's item map, and their texts form the subsystem
			// value.
			List<String> subSystemList = item.getBeIncludeBySwinlaneList();
			AttributeBean ab = new AttributeBean();
			ab.setAttributeId(-1);
			ab.setName(TCLang.getString("testcaseBiz.subSystem", "zn"));
			String subSystemValues = "";
			// Each subsystem name gets a leading ":,:" separator. The first 3 characters are then
			// cut off, so ["A","B"] gives ":,:A:,:B" and ends as "A:,:B". An empty list stays "".
			for(String str : subSystemList){
				subSystemValues += ":,:" + sceneBean.getAllTCDImageItemMap().get(str).getText();
			}
			if(subSystemValues.length() > 3){
				subSystemValues = subSystemValues.substring(3);
			}
			ab.setValue(subSystemValues);
			ab.setModuleType("-1");
			attributeList.add(ab);
			// The three fixed attributes all use id -1 and module type "-1". Only the subsystem
			// attribute gets a value.
			ab = new AttributeBean();
			ab.setAttributeId(-1);
			ab.setName(TCLang.getString("testcaseBiz.componentType", "zn"));
			ab.setValue("");
			ab.setModuleType("-1");
			attributeList.add(ab);
			ab = new AttributeBean();
			ab.setAttributeId(-1);
			ab.setName(TCLang.getString("testcaseBiz.type", "zn"));
			ab.setValue("");
			ab.setModuleType("-1");
			attributeList.add(ab);
			
			cb.setAttributeList(attributeList);
			result.add(cb);
		}
		return result;
	}
	

	private Map<String,String> parpareBaseInfo(SceneBean sceneBean ,
												String sceneName,
												String authorName,
												String complexNum,
												Integer pid,
											   	Integer rid,
											   	Integer createSceneId,
											   	String lastReqName,
											   	List<String> reqTreePath,
											   	boolean isNew,boolean isAuto,
												String caseGroupId,String caseGroupTier
											   ){
		Map<String,String> baseInfo = new HashMap<String,String>();
		// Values are joined with "" to make strings, so a null Integer is stored as the text
		// "null".
		baseInfo.put("projectId", pid+"");
		baseInfo.put("reqId", rid+"");
		baseInfo.put("sceneName", sceneName);
		baseInfo.put("sceneRBT", sceneBean.getCurrentRBT()+"");
		baseInfo.put("sceneComplexity", complexNum);
		baseInfo.put("userName", authorName);
		baseInfo.put("sceneId", createSceneId+"");
		baseInfo.put("lastReqName", lastReqName);
		// reqTreePath already ends with the scene name, so ["R1","R2"] plus scene "S" gives
		// "R1/R2/S/".
		baseInfo.put("sceneFullPath",getSceneFullPath(reqTreePath) );
		baseInfo.put("isNew", isNew+"");
		baseInfo.put("isAuto", isAuto+"");
		//测试用例标签
		baseInfo.put("caseGroupId", caseGroupId);
		baseInfo.put("caseGroupTier", caseGroupTier);
		log.debug("parpare 基本信息	ok");
		return baseInfo;
	}
	

	
	/**
	 * Each name is followed by "/", so ["a","b"] gives "a/b/". An empty list gives "".
	 */
	private String getSceneFullPath(List<String> reqTreePath){
		StringBuffer sb = new StringBuffer("");
		for(String name : reqTreePath){
			sb.append(name);
			sb.append("/");
		}
		return sb.toString();
	}
	
	/**
	 * Keeps only test cases that are selected and not yet inserted. Column names and the scene
	 * name are carried over as they are.
	 */
	private TCDTestcaseVo getNeedInsertTcdTestcase(TCDTestcaseVo tcdTestcase){
		TCDTestcaseVo result = new TCDTestcaseVo();
		result.setColumsNames(tcdTestcase.getColumsNames());
		result.setSceneName(tcdTestcase.getSceneName());
		List<TestcaseInfoVo> list = new ArrayList<TestcaseInfoVo>();
		for(TestcaseInfoVo ti : tcdTestcase.getTestcaseInfoVoList()){
			if(ti.isSelect() && !ti.isInsert()){
				list.add(ti);
			}
		}
		
		result.setTestcaseInfoVoList(list);
		return result;
	}
	
	private List<TestcaseInfoVo> getHandleTestcaseInfoVoListByTestcaseInfoList(
			List<TestcaseInfo> testcaseInfoList, SceneBean sceneBean, TestItemBeanVo testItemVo){
		List<TestcaseInfoVo> result = new ArrayList<TestcaseInfoVo>();
		TestcaseInfoVo tiv = null;
		int index = 1;
		for(TestcaseInfo ti : testcaseInfoList){
			tiv = new TestcaseInfoVo();
			// Indexes start at 1. The counter is already incremented when it is checked, so the
			// progress log fires after the 4999th, 9999th, ... record.
			tiv.setIndex(index ++);
			tiv.setInsert(ti.isInsert());
			tiv.setRbtv_final(ti.getRbtv_final());
			tiv.setSelect(ti.isSelect());
			tiv.setTestcaseName(ti.getTestcaseName());
			tiv.setTimeId(ti.getTimeId());
			tiv.setType(ti.getType());
			// With no test item, the test item id and name are set to "" rather than left unset.
			tiv.setTestItemTimeId(testItemVo == null?"":testItemVo.getTimeId());
			tiv.setTestName(testItemVo == null? "": testItemVo.getTestName());
			if(index % 5000 == 0){
				log.info("Creating Testcase =" + index);
			}
			
			DataBeanVo dbv = null;
			// Data indexes restart at 1 for every case.
			int dbIndex = 1;
			for(String id : ti.getDataBeanTimeIdVList()){
				// Each data bean id is expected to exist in the scene, and so is its owning user
				// data bean.
				DataBean db = sceneBean.getAllDataBeanMap().get(id);
				UserDataBean udb = sceneBean.getAllUserDataBeanMap().get(db.getUserDataBeanTimeId());
				dbv = new DataBeanVo();
				dbv.setIndex(dbIndex++);
				dbv.setDataValue(db.getDataValue());
				dbv.setDataValueType(db.getDataValueType());
				dbv.setTimeId(db.getTimeId());
				dbv.setUserDataBeanTimeId(db.getUserDataBeanTimeId());
				dbv.setUserHandled(true);
				dbv.setDescription(udb.getDescribe());
				dbv.setStepDescribe(udb.getStepDescribe());
				dbv.setExpectedValue(udb.getExpectedValue());
				tiv.getDataBeanVoList().add(dbv);
			}
			result.add(tiv);
		}
		
		return result;
	}
	
	/**
	 * Clones by writing src to a uniquely named temp XML file and reading it back. The file is
	 * deleted after loading.
	 */
	public Object deepCloneObject(Object src, TCDWorkspaceHelper helper){
		log.info("DeepCloneObject");
		Object cloneObj = null;
		// The temp file is named by a fresh long id in the helper's TEMPFILE_DIR.
		String savePath = helper.TEMPFILE_DIR + File.separator + RandomHelper.getLongID();
		ioFile.saveObjectToXML(savePath, src);
		cloneObj = ioFile.loadObjectFromXML(savePath);
		ioFile.deleteFile(savePath);
		return cloneObj;
	}
	
	protected void bandServerComponentRelation(ScriptBandingInfo currSBI,
			TCDImageBean currImageBean, TCDImageItem currImageItem,
			TCDScriptInfo newScript){
		System.out.println("...............................bandServerComponentRelation");
		// Maps the image item to the new script and registers the script on the image bean.
		currImageBean.getBandRelationMap().put(currImageItem.getTimeId(), newScript.getTimeId());
		currImageBean.getAllScriptInfoMap().put(newScript.getTimeId(), newScript);
	}
	
	protected void updateAllTCDCSVListTimeId(TCDScriptInfo newScript){
		List<TCDCsvBean> result = new ArrayList<TCDCsvBean>();
		List<TCDCsvBean> list = newScript.getAllTCDCsvBeanListBySequence();
		// Each CSV bean is cloned with a fresh timeId. A bean whose clone throws
		// CloneNotSupportedException is left out of the new list.
		for (TCDCsvBean bean : list) {
			TCDCsvBean tmp = null;
			try {
				tmp = (TCDCsvBean)bean.clone();
				tmp.setTimeId(RandomHelper.getLongID()+"");
				result.add(tmp);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			
		}
		// The cloned list replaces the script's CSV beans, so afterwards the script carries only
		// the new ids.
		newScript.setAllTCDCsvBeanMap(result);
	}
	
	protected void rebandRelation(TCDWorkspaceHelper helper,
			ScriptBandingInfo currSBI, TCDImageBean currImageBean,
			TCDImageItem currImageItem, TCDScriptInfo newScript,TCDScriptInfo oldScript , int reqId,int comId,int projectId,int seq) throws CloneNotSupportedException{
		System.out.println("...................rebandRelation");
		// In every branch the new script is registered on the image bean. Scene files are
		// rewritten, and the DAO is called, only when some scene actually contains the item.
		List<String> sbPathList = helper.getAllSceneBeanExistByTCDImageBean(currImageBean, currSBI);
		if(sbPathList.size() == 0){
			currImageBean.getAllScriptInfoMap().put(newScript.getTimeId(), newScript);
			log.debug("无场景关联 处理完毕...");
		}else{
			List<SceneBean> needChangeSBList = getAllNeedChangeSceneBeanListByTCDImageItem(sbPathList, currImageItem);
			log.debug("有场景 .....");
			if(needChangeSBList.size() == 0){
				currImageBean.getAllScriptInfoMap().put(newScript.getTimeId(), newScript);
				log.debug("有场景关联 无实际关联  处理完毕....");
			}else{
				//deal with the sceneBean 
				dealwithSceneBeanChange(helper, currSBI, needChangeSBList,currImageItem,oldScript,newScript);
				currImageBean.getAllScriptInfoMap().put(newScript.getTimeId(), newScript);
				log.debug("有场景关联 有实际关联  处理完毕....");
				// Runs after the scene files have been saved, using the same list of changed
				// scenes.
				tcReqDao.changeSceceInfo(reqId, comId, projectId, seq, needChangeSBList);
			}
		}
	}
	
	@SuppressWarnings("unused")
	protected void dealwithSceneBeanChange(TCDWorkspaceHelper helper,ScriptBandingInfo currSBI, List<SceneBean> needChangeSBList,
			TCDImageItem currImageItem,TCDScriptInfo oldScript,TCDScriptInfo newScript) throws CloneNotSupportedException{
		// Compares old and new CSV ids. Shared ids update the user data bean in place. New ids get
		// new beans. Dropped ids are removed from every scene structure.
		List<String> newCsvIdList = newScript.getCsvBeanSequence();
		List<String> oldCsvIdList = null;
		List<String> addList = null;
		List<String> sameList = null;
		List<String> deleteList = null;
		// After the field changes, the new script is stored in the scene under its timeId. With
		// the old script's timeId, as bandServerComponentToItemAction passes, it replaces the old
		// script's entry.
		for(SceneBean sbean : needChangeSBList){
			// For example, old ids [a, b, c] and new ids [b, c, d] give same [b, c], add [d] and
			// delete [a]. The lists are rebuilt for each scene from the same two scripts.
			oldCsvIdList = oldScript.getCsvBeanSequence();
			addList = new ArrayList<String>(newCsvIdList);
			deleteList = new ArrayList<String>(oldCsvIdList);
			sameList = new ArrayList<String>();
			for(String newId : newCsvIdList){
				if(oldCsvIdList.contains(newId)){
					sameList.add(newId);
					// remove(Object) drops one occurrence by value, not by index.
					deleteList.remove(newId);
					addList.remove(newId);
				}
			}
			log.debug("初始化更新信息 完毕");
			
			for(String csvId : sameList){
				// Shared ids must already be user data beans of the scene.
				UserDataBean udb = sbean.getAllUserDataBeanMap().get(csvId);
				TCDCsvBean cb = newScript.getAllTCDCsvBeanMap().get(csvId);
				udb.setDefaultValue(cb.getLabelValue());
				udb.setDescribe(cb.getDescription());
				udb.setName(cb.getLabelName());
				udb.setFk_com_id(cb.getFk_com_id());
				/*
				 * set stepDescribe when rebind script
				 */
				udb.setStepDescribe(cb.getLabelName());
				log.debug("更新的栏位 "+csvId+"\t"+cb.getLabelName());
				
			}
			for(String csvId : addList){
				TCDCsvBean cb = newScript.getAllTCDCsvBeanMap().get(csvId);
				// A new field gets one DataBean for its label value plus one per default value.
				// All of them are listed on a user data bean keyed by the CSV timeId.
				DataBean db = new DataBean();
				db.setTimeId(RandomHelper.getLongID()+"");
				db.setUserDataBeanTimeId(cb.getTimeId());
				db.setDataValueType(0);
				db.setDataValue(cb.getLabelValue());
				sbean.getAllDataBeanMap().put(db.getTimeId(), db);
				UserDataBean udb = new UserDataBean();
				udb.setTimeId(cb.getTimeId());
				udb.setItemTimeId(newScript.getImageItemId());
				udb.setScriptTimeId(newScript.getTimeId());
				udb.setName(cb.getLabelName());
				udb.setDefaultValue(cb.getLabelValue());
				udb.setDescribe(cb.getDescription());	
				udb.setMorS(false);
				udb.setInputParameter(false);
				udb.setDataTimeIdList(new ArrayList<String>());
				udb.setFk_com_id(cb.getFk_com_id());
				udb.getDataTimeIdList().add(db.getTimeId());
				for(String value : cb.getDefaultValue()){
					db = new DataBean();
					db.setTimeId(RandomHelper.getLongID()+"");
					db.setUserDataBeanTimeId(cb.getTimeId());
					db.setDataValueType(0);
					db.setDataValue(value);
					sbean.getAllDataBeanMap().put(db.getTimeId(), db);
					udb.getDataTimeIdList().add(db.getTimeId());
				}
				sbean.getAllUserDataBeanMap().put(udb.getTimeId(), udb);
				log.debug("加入新的栏位 "+csvId);
			}
			// The dependent configurations are removed before the data beans and user data bean
			// they reference.
			for(String csvId : deleteList){
				sbean.deleteRestrictionContains(csvId);
				sbean.deleteParameterRelationContains(csvId);
				sbean.deleteGroupConfigContains(csvId);
				sbean.deleteCombineConfigContains(csvId);
				sbean.deleteDataBeansContains(csvId);
				sbean.deleteUserDataBeanContains(csvId);
			}
			//全部完毕 设置sceneBean的相关信息
			sbean.getAllTCDScriptInfoMap().put(newScript.getTimeId(), newScript);
			// Update type 1 marks the scene as changed before it is saved back to its file.
			sbean.setUpdateType(1);
			//保存 sceneBean
			ioFile.saveObjectToXML(helper.getSceneBeanPathBySceneBean(sbean, currSBI), sbean);
			log.debug("场景处理完毕 "+sbean.getTimeId());
		}
	}
	
	@SuppressWarnings("unused")
	protected List<SceneBean> getAllNeedChangeSceneBeanListByTCDImageItem(List<String> sbPathList,TCDImageItem currImageItem){
		List<SceneBean> result = new ArrayList<SceneBean>();
		for(String path : sbPathList){
			// Every path is loaded from XML. Only scenes whose item sequence contains the item are
			// returned.
			SceneBean sb = (SceneBean)ioFile.loadObjectFromXML(new File(path));
			String itemId = currImageItem.getTimeId();
			if(sb.getItemSequenceList().contains(itemId)){
				result.add(sb);
			}
		}
		return result;
	}
	

	
	private ScriptBandingInfo createScriptBandingInfo(TCDWorkspaceHelper helper,int pid,int rid,int conType){
		// Every caller in this class passes conType 1.
		ScriptBandingInfo sbi = null;
		// Type 4 selects the binding info file. If the file is missing, a new one is created
		// together with its directories and saved.
		File  sbiFile = helper.getFileDirByType(4,
										pid,rid,conType);
		if(!sbiFile.exists()){
			log.info("新的需求");
			sbi = new ScriptBandingInfo();
			sbi.setProjectId(pid);
			sbi.setRequirementId(rid);
			sbi.setConnect_type(conType);
			helper.createAndInitAllDir(sbi);
			ioFile.saveObjectToXML(sbiFile, sbi);
		}
		// Always reloads from the file, so new and existing requirements return the same stored
		// form.
		sbi = (ScriptBandingInfo)ioFile.loadObjectFromXML(sbiFile);
		return sbi;
	}
	
	private List<TCDImageBeanVo> transferTCDImageBean2TCDImageBeanVo(TCDWorkspaceHelper helper,
			List<TCDImageBean> list , ScriptBandingInfo sbi){
		List<TCDImageBeanVo> result = new ArrayList<TCDImageBeanVo>();
		TCDImageBeanVo temp = null;
		// Type 1 gives the URL of the folder that holds copied diagrams and type 2 that of the
		// picture folder, matching the directory types used by addVkdOrVsdToRequirement.
		String vkdDirUrl = helper.getUrlByTypeFile(1, sbi);
		String viewUrl = helper.getUrlByTypeFile(2, sbi);
		for(TCDImageBean ib : list){
			temp = new TCDImageBeanVo();
			temp.setTimeId(ib.getTimeId());
			temp.setImageName(ib.getImageName());
			temp.setAddTime(ib.getAddTime());
			// The file URL is the directory URL + timeId + "_" + imageName, e.g. dir +
			// "123_flow.vsd".
			temp.setVkdOrVsdImageUrl(vkdDirUrl.concat(
					ib.getTimeId().concat("_").concat(ib.getImageName())));
			
			// The view URL is the picture folder URL plus the image path.
			temp.setImageViewUrl(viewUrl.concat(ib.getImagePath()));
			result.add(temp);
		}
		return result;
	}
	
	@Override
	public JSONObject deleteTestItemButtonAction(JSONObject params,
			TCDWorkspaceHelper helper) {
		// Removes test items from one scene and returns the rest as view objects.
		JSONObject result = new JSONObject();
		ScriptBandingInfo sbi = createScriptBandingInfo(helper, 
				params.getInt("projectId"), params.getInt("reqId"), 1);
		TCDImageBean imageBean = sbi.getAddTCDImageBeanMap().
				get(params.get("imageId"));
		TCDImagePath imagePath = imageBean.getAllImagePathMap().get(params.get("imagePathId"));
		String scenePath = helper.getSceneBeanPathByTCDImagePath(imagePath, sbi);
		SceneBean sceneBean = null;
		if(Utils.isFileExist(scenePath)){
			sceneBean = (SceneBean)ioFile.loadObjectFromXML(scenePath);
		}
		String testItemTimeIds = params.getString("testItemTimeIds");
		List<TestItemBean> testItemList = sceneBean.getTestItemList();
		List<TestItemBean> removeTestItemList = new ArrayList<TestItemBean>();
		for(TestItemBean testItemBean : testItemList) {
			// Matching is by substring, so any test item whose timeId appears anywhere in the
			// given string is removed.
			int index = testItemTimeIds.indexOf(testItemBean.getTimeId());
			if(index == -1) {
				continue;
			}
			removeTestItemList.add(testItemBean);
		}
		// Items are collected first and removed afterwards, which avoids modifying the list while
		// iterating over it.
		for(TestItemBean testItemBean : removeTestItemList) {
			testItemList.remove(testItemBean);
		}
		// The scene is saved before the returned view list is built from the remaining items.
		saveSceneBean(helper, sbi, sceneBean);
		
		List<TestItemBeanVo> testItemVoList = convertTestItemBeanToTestItemBean(testItemList);
		result.put("testItemVoList", testItemVoList);
		
		return result;
	}


    /**
     * flag true means the set name is not taken in that group. An exception also leaves flag true.
     */
    @Override
    public JSONObject checkSetNameIsExist(JSONObject param) {
        JSONObject json = new JSONObject();
        json.put("flag", true);
        try {
            String groupName = param.getString("groupName");
            String setName = param.getString("setName");
            Integer projectId = param.getInt("projectId");
            if (setDAO.isSetNameExist(groupName, setName, projectId)) {
                json.put("flag", false);
            }
        } catch (Exception ex) {
            log.error(ex.getMessage());
        }
        return json;
    }

    /**
     * flag is the DAO result. After an exception the reply has no flag key.
     */
    @Override
    public JSONObject saveTestPoint(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        try {
            returnJson.put("flag", tcReqDao.saveTestPoint(param));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnJson;
    }
	/**
	 * Writes an activity diagram from the client's shape JSON as a dom4j XML file and returns it.
	 * The shape string must parse to an object with a "shape" array. Types "10", "12" and "2" are
	 * written as boxes with text, previous line, position and size; every other type is written as
	 * a line with from, to, text and end points.
	 */
	public File createActivityFlow(JSONObject params,String filePath) throws IOException {
		JSONObject json = new JSONObject();
		SAXReader reader = new SAXReader();
		// 创建一个xml文档
		Document doc = DocumentHelper.createDocument();
		// 根据名字获取activityflow文件
		File templeteFile = new File(params.getString("fileName"));
		//定义一个XMLWriter,用于格式化输出
		XMLWriter formatWriter = null;
		OutputStream out = null;
		File f = new File(filePath);
		try{
			//创建根节点
			Element shapeXMLData = doc.addElement("IShapeXMLData");
			shapeXMLData.addAttribute("version", "3.2.3.7");
			shapeXMLData.addAttribute("resolution", "96");
			
			String strshape = params.getString("shape");
			JSONObject jsonshape = JSONObject.fromObject(strshape);
			JSONArray shapes = jsonshape.getJSONArray("shape");
			// Each shape becomes an IShape element with type and name attributes, a shape_id, and
			// shape_text, shape_PreLine and mainShape children. For lines shape_PreLine stays
			// empty.
			for(Integer i = 0;i<shapes.size();i++){
				JSONObject shape = shapes.getJSONObject(i);
				Element eleShape = shapeXMLData.addElement("IShape");
				eleShape.addAttribute("type", shape.get("type").toString());
				eleShape.addAttribute("name", shape.get("name").toString());
				
				Element shapeId = eleShape.addElement("shape_id");
				shapeId.setText(shape.get("shapeId").toString());
				
				Element shapeText = eleShape.addElement("shape_text");
				
				Element shapePreLine = eleShape.addElement("shape_PreLine");
				
				Element mainShape = eleShape.addElement("mainShape");
				// getActivityFlow reads boxes of these three types back, and lines only when their
				// type is "4".
				if(shape.get("type").toString().contentEquals("10")||shape.get("type").toString().contentEquals("12")
						||shape.get("type").toString().contentEquals("2")){
					shapeText.setText(shape.get("text").toString());
					shapePreLine.setText(shape.get("preLine").toString());
					
					Element mainShapeX = mainShape.addElement("mainShape_x");
					mainShapeX.setText(shape.get("mainshapeX").toString());
					
					Element mainShapeY = mainShape.addElement("mainShape_y");
					mainShapeY.setText(shape.get("mainshapeY").toString());
					
					Element mainShapeWidth = mainShape.addElement("mainShape_width");
					mainShapeWidth.setText(shape.get("mainshapeWidth").toString());
					
					Element mainShapeHeight = mainShape.addElement("mainShape_height");
					mainShapeHeight.setText(shape.get("mainshapeHeight").toString());
				}else{			
					Element mainLine = mainShape.addElement("mline");
					mainLine.addAttribute("from", shape.getString("from"));
					mainLine.addAttribute("to", shape.getString("to"));
					mainLine.addAttribute("text", shape.getString("text"));
					// Lines get a fixed shape_text literal; their own text is kept in the mline
					// text attribute.
					shapeText.setText("连线");
					
					mainLine.addAttribute("line_x1", shape.get("line_x1").toString());
					mainLine.addAttribute("line_x2", shape.get("line_x2").toString());
					mainLine.addAttribute("line_y1", shape.get("line_y1").toString());
					mainLine.addAttribute("line_y2", shape.get("line_y2").toString());
				}
			}
			
			// mkdir creates only the last folder level, so the parent of filePath must already
			// exist.
			if(!f.exists()){
				f.mkdir();
			} 
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			// New diagrams are named with a timestamp to the second, in pattern yyyyMMddHHmmss,
			// plus ".vkd". Two saves in the same second get the same name, and the later one
			// replaces the earlier. isEdit "1" overwrites the file named by the fileName parameter
			// instead.
			String fileName = filePath +  File.separator + "活动图_"+df.format(new java.util.Date()) + ".vkd";
			if("1".equals(params.getString("isEdit"))){
				f = new File(templeteFile.getPath());
			}else{
				f = new File(fileName);
			}
			//创建对应的文档，若存在则替换
			if (f.exists() ){
				// An existing file is deleted first, so the new document fully replaces it.
				f.delete();
			}		
			out = new FileOutputStream(f);
			//设置输出的格式
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			//生成xmlWriter
			formatWriter = new XMLWriter(out, format);
			//写入生成的文档
			formatWriter.write(doc);
			formatWriter.flush();
			return f;
		}catch (Exception e) {
			e.printStackTrace();
			return f;
		} finally {
			// The stream is closed before the writer, and both are closed whether or not writing
			// succeeded.
			if(out != null){
				out.close();
			}
			if (formatWriter != null) {
				formatWriter.close();
			}
			
		}
	}
	/**
	 * Rectangle variant of addVkdOrVsdToRequirement, with the same steps and checks, but shapes
	 * are parsed and exported with the rectangle methods of printerBiz and printerFile. The result
	 * is the new image bean or a message string.
	 */
	public Object addVkdOrVsdToRequirementRecatangle(File file, JSONObject params, TCDWorkspaceHelper helper){
		//先创建一个与之对应的ScriptBandingInfo实例
		ScriptBandingInfo sbi = createScriptBandingInfo(helper, 
				params.getInt("projectId"), params.getInt("reqId"), 1);
		if(sbi==null){
			return "需求TCD配置文件未初始化sbi!";
		}
		//读出shape,判断类型并绑定
		List<IShape> shapeList = printerBiz.getIShapeListByInitConnectRelationRecatangle(file);
		if(shapeList == null){
			String value = TCLang.getString("reqBiz.fileUnKnow", "zn");
			value = value.replace("{0}", file.getName());
			return value;
		}else{
			for (IShape iShape : shapeList) {
				if(iShape.getShape_type() == 63 && iShape.getText().indexOf(":,:") != -1){
					return TCLang.getString("reqBiz.cannotCharmap", "zn");
				}
			}
		}
		//判断shape.name重复性
		if (!printerBiz.isNameAllow(shapeList)) {
			return TCLang.getString("reqBiz.duplicationName", "zn");
		}
		File imageDirFile = helper.getFileDirByType(2, sbi);
		//拿到image
		TCDImageBean tcdImageBean = printerBiz.getTCDImageBeanByIShaps(shapeList, file.getName(),imageDirFile,"zn");
		// 文件绑定
		//可以开始绑定
		if(tcdImageBean == null){
			return TCLang.getString("reqBiz.bindMapFails", "zn");
		}
		sbi.getAddTCDImageBeanMap().put(tcdImageBean.getTimeId(), tcdImageBean);
		sbi.getAddTCDImageBeanSequence().add(tcdImageBean.getTimeId());
		//数据库
		Map<String, RequirementUsePoint> reqUsePointMap = tcReqDao.loadUsePointMapByRqId(params);
		sbi.setAddTCDReqPointMap(reqUsePointMap);
		//拷贝配置文件
		String copyPathString = helper.getFileDirByType(1,sbi)
				.getAbsolutePath() + File.separator.concat(tcdImageBean.getTimeId());
		String vkdPath = file.getAbsolutePath();
		String newPath = copyPathString.concat("_").concat(file.getName());
		Utils.copyFiles(vkdPath, newPath);
		//保存一次XML
		printerFile.exportVKDShapesToXMLRectangle(new File(copyPathString), shapeList);
		//绑定过程结束，保存sbi
		boolean bool = ioFile
				.saveObjectToXML(
						helper
								.getFileDirByType(4,
										sbi), sbi);
		if (!bool) {
			return TCLang.getString("reqBiz.saveFails", "zn");
		}
		
		return tcdImageBean;
	}
	/**
	 * An SQLException is reported as false, the same as a requirement that does not exist.
	 */
	@Override
	public boolean isReqExist(int reqId,int projectId) {
		try {
			return tcReqDao.isReqExist(reqId,projectId);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 获取活动图内容
	 */
	@Override
	public JSONObject getActivityFlow(JSONObject param) {
		// Reads an activity diagram file and returns it as {states, paths, props} under "flow".
		// Types "10", "2" and "12" become states of type start, state and end, keyed by shape
		// name, with their text, position and size. Type "4" becomes a path with its end points,
		// from and to, text and a text offset of (0, -10). Other types are skipped.
		JSONObject returnJson = new JSONObject();
		SAXReader saxReader = new SAXReader();
		File templeteFile = new File(param.getString("fileName"));
		JSONObject json = new JSONObject();
		Document document = null;
		try{
		// 禁止DOCTYPE，防止外部实体注入
		saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		document = saxReader.read(templeteFile);
		//3、通过document对象获取根节点
        Element root = document.getRootElement();
        //4、获取根节点下的所有子元素
        List<Element> listElement = root.elements();
        // 生成states
        JSONObject jsonStates = new JSONObject();
        JSONObject jsonPaths = new JSONObject();
        JSONObject jsonProps = new JSONObject();
		for(Element shape:listElement){
			String strRect = shape.attributeValue("name");
			
			JSONObject jsonRect = new JSONObject();
			if("10".equals(shape.attribute("type").getValue())||
					"2".equals(shape.attribute("type").getValue())||
					"12".equals(shape.attribute("type").getValue())){
				JSONObject jsonText = new JSONObject();
				JSONObject jsonAttr = new JSONObject();
				JSONObject jsonProps2 = new JSONObject();
				JSONObject jsonProps3 = new JSONObject();
				
				Element shapeText = shape.element("shape_text");
				Element shapeMainShape = shape.element("mainShape");
				Element shapeMainShapeX = shapeMainShape.element("mainShape_x");
				Element shapeMainShapeY = shapeMainShape.element("mainShape_y");
				Element shapeMainShapeWidth = shapeMainShape.element("mainShape_width");
				Element shapeMainShapeHeight = shapeMainShape.element("mainShape_height");
				
				//先插入rect的值
				if("10".equals(shape.attribute("type").getValue())){
					jsonRect.put("type", "start");
				}else if("2".equals(shape.attribute("type").getValue())){
					jsonRect.put("type", "state");
				}else if("12".equals(shape.attribute("type").getValue())){
					jsonRect.put("type", "end");
				}
				
				jsonText.put("text", shapeText.getText());			
				jsonRect.put("text", jsonText);
				
				// 接着插入attr的值
				jsonAttr.put("x", Double.valueOf(shapeMainShapeX.getText()));
				jsonAttr.put("y", Double.valueOf(shapeMainShapeY.getText()));
				jsonAttr.put("width", Double.valueOf(shapeMainShapeWidth.getText()));
				jsonAttr.put("height", Double.valueOf(shapeMainShapeHeight.getText()));
				jsonRect.put("attr", jsonAttr);
				
				// 插入props的值
				jsonProps3.put("value", shapeText.getText());
				jsonProps2.put("text", jsonProps3);
				jsonRect.put("props", jsonProps2);
				
				// 插入rect其一的值
				jsonStates.put(strRect, jsonRect);
								
			}else if("4".equals(shape.attribute("type").getValue())){
				JSONObject jsonPath = new JSONObject();
				JSONArray jsonArrDots = new JSONArray();
				JSONObject jsonText = new JSONObject();
				JSONObject jsonText2 = new JSONObject();
				JSONObject jsonText3 = new JSONObject();
				JSONObject jsonTextPos = new JSONObject();
				// 开始 path 的插入
				Element shapeMainShape = shape.element("mainShape");
				Element shapeMainShapeLine = shapeMainShape.element("mline");
				jsonPath.put("x1", Double.valueOf(shapeMainShapeLine.attribute("line_x1").getValue()));
				jsonPath.put("y1", Double.valueOf(shapeMainShapeLine.attribute("line_y1").getValue()));
				jsonPath.put("x2", Double.valueOf(shapeMainShapeLine.attribute("line_x2").getValue()));
				jsonPath.put("y2", Double.valueOf(shapeMainShapeLine.attribute("line_y2").getValue()));
				jsonPath.put("from", shapeMainShapeLine.attribute("from").getValue());
				jsonPath.put("to", shapeMainShapeLine.attribute("to").getValue());
				jsonPath.put("dots", jsonArrDots);
				jsonText.put("text", shapeMainShapeLine.attribute("text").getValue());
				jsonText2.put("value", shapeMainShapeLine.attribute("text").getValue());
				jsonText3.put("text", jsonText2);
				jsonTextPos.put("x", 0);
				jsonTextPos.put("y", -10);
				jsonPath.put("text", jsonText);
				jsonPath.put("props", jsonText3);
				jsonPath.put("textPos", jsonTextPos);
				jsonPaths.put(strRect, jsonPath);
				// 结束 path 的插入
			}
			
			
		}
		// props holds only an empty props object.
		JSONObject jsonProps1 = new JSONObject();
		jsonProps.put("props", jsonProps1);
		
		json.put("states", jsonStates);
		json.put("paths", jsonPaths);
		json.put("props", jsonProps);
		
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		// json is filled only after the loop, so any exception, such as a non-numeric coordinate,
		// leaves flow as an empty object.
		returnJson.put("flow", json);
		return returnJson;
	}
}
