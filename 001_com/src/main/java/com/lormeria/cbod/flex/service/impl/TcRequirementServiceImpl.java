package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeTable;
import com.hibernate.mapping.AttriButeValue;
import com.hibernate.mapping.FileManage;
import com.printer.biz.IPrinterBiz;
import com.printer.biz.impl.PrinterBizImpl;
import com.printer.io.IPrinterFile;
import com.printer.io.impl.PrinterFileImpl;
import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.model.ReqHistoryModel;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAttributeDAO;
import com.lormeria.cbod.flex.dao.inter.IComponentDAO;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.dao.inter.ITcSceneDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.service.inter.IOperateFile;
import com.lormeria.cbod.flex.service.inter.TcRequirementService;
import com.lormeria.requirement.RequirementTreeNode;

import java.io.File;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class TcRequirementServiceImpl extends CommanServiceImpl implements TcRequirementService {
	private IAttributeDAO attributeDAO = FlexDAOFactory.getInstance().getAttributeDAO();
	protected ITestCaseDAO caseDao = FlexDAOFactory.getInstance().getTestCaseDAO();
	private ITcSceneDAO  sceneDao = FlexDAOFactory.getInstance().getTcSceneDAO();
	private IComponentDAO comDao = FlexDAOFactory.getInstance().getComponentDAO();
	private IOperateFile ioFile = FlexDAOFactory.getInstance().getOperateFile();
	private ISetDAO setDAO = FlexDAOFactory.getInstance().getSetDAO();
	private IPrinterBiz printerBiz = new PrinterBizImpl();
	private IPrinterFile printerFile = new PrinterFileImpl();
	 Logger log = Logger.getLogger(TcRequirementServiceImpl.class);
	
	public TcRequirementServiceImpl() {
		moduleType = 2;
	}
	
	@Override
	public JSONArray getReqByParentId(int parentId, String keyword,
			Integer projectId, String userName){
		try {
			Vector<Requirement> vc = tcReqDao.getRequirementByPrentId(
					parentId, keyword, projectId);
			return getGenerateTreeArr(vc,projectId,userName);
		} catch (SQLException e) {
			log.error(e.getMessage());
		}
		catch(Exception e){
			log.error(e.getMessage());
		}
		return null;
	}

	private JSONArray getGenerateTreeArr(Vector<Requirement> vc,Integer projectId,String userName) throws Exception{
		JSONArray jsonArr = new JSONArray();
		if (vc == null || vc.size() == 0) {
			return jsonArr;
		}
		tcReqDao.getRelatedCaseState(vc, projectId);
		for (Requirement req : vc) {
			JSONObject json = new JSONObject();
			json.put("id", req.getRqid());
			json.put("label", req.getName());
			json.put("level", req.getLevel());
			json.put("parentId", req.getParentId());
			json.put("orderId", req.getOrderId());
			json.put("rqChildNo", req.getRqChildNO());
			json.put("createDate", StringUtil.getFormatDate(req.getCreateDate()));
			json.put("tier", req.getTier());
			json.put("lockType", req.getLockType());
			json.put("lockUser", req.getRqLockUser());
			int[] runState = req.getRunState();
			if (runState == null) {
				runState = new int[3];
			}
			json.put("notRun", runState[0]);
			json.put("runFail", runState[2]);
			json.put("runSuccess", runState[1]);
			json.put("hasWord", req.isHasWord());
			json.put("principal_User", req.getPrincipal_User());
			if(userName.equals(req.getPrincipal_User())||userName.equals(req.getCreatedUser())){
				json.put("isshow", true);
			}else{
				json.put("isshow", false);
			}
			jsonArr.add(json);
		}
		return jsonArr;
	}
	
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
					RequirementTreeNode.requirementPriority(lang)));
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
	 * 获取需求属性值修改历史
	 */

	private Vector<ReqHistoryModel> getReqHisUpdate(
			Map<Integer, AttriButeProject> newValueMap, int reqId, int projectId, String userName, Map<Integer, String> oldValueMap) {
		Vector<ReqHistoryModel> vecHis = new Vector<ReqHistoryModel>();
		try {
			ReqHistoryModel model = null;
			Timestamp d = StringUtil.getNow();
			AttriButeProject ap = null;
			int oldValueMapLen = oldValueMap.size();
			for (int i = 1; i <= oldValueMapLen; i++) {
				if(newValueMap.get(i)!=null){
					ap = newValueMap.get(i);
					if (!ap.getValue().equals(oldValueMap.get(i))) {
						model = new ReqHistoryModel();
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
			log.debug(ex.getMessage());
			return null;
		}
	}
	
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
			returnJson.put("lastModifiedDate", StringUtil.getFormatDate(node.getRqLastModifiedDate()));
		}catch(Exception ex){
			ex.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "save_reqInfo_fail");
		}
		return returnJson;
	}

	private ReqHistoryModel getReqHistoryModel(Requirement node, String title,
			String initValue, String updateValue) {
		ReqHistoryModel model = new ReqHistoryModel();
		model.setFkReqId(node.getRqid());
		model.setUserName(node.getRqLastMender());
		model.setInitValue(initValue);
		model.setUpdateValue(updateValue);
		model.setProjectId(node.getProjectId());
		model.setUpdateDate(StringUtil.getNow());
		model.setUpdateField(title);
		return model;
	}

	private Map<Integer, String> getAttributeName(int projectId)
			throws SQLException {
		Map<Integer, String> map = new HashMap<Integer, String>();
		List<AttriButeTable> list = attributeDAO.getAllAttribute(projectId,
				moduleType);
		for (AttriButeTable value : list) {
			map.put(value.getId(), value.getAbName());
		}
		return map;
	}
	/**
	 * 属性值修改历史；未修改的属性值从list中移除<br>
	 */
	private Vector<ReqHistoryModel> getReqHisUpdate(
			List<AttriButeValue> attributeList, int reqId, int projectId,
			String userName,List<AttriButeValue> list,Map<Integer, String> attributeMap) {
		Vector<ReqHistoryModel> vecHis = new Vector<ReqHistoryModel>();
		try {
			ReqHistoryModel model = null;
			Timestamp d = StringUtil.getNow();
			AttriButeValue abValue = null;
			AttriButeValue value = null;
			boolean flag = false;
			for (int i = 0; i < list.size(); i++) {
				abValue = list.get(i);
				flag = false;
				for (int j = 0; j < attributeList.size(); j++) {
					value = attributeList.get(j);
					if (value.getAttributeId().intValue() == abValue
							.getAttributeId().intValue()) {
						if (!value.getAbValue().equals(abValue.getAbValue())) {
							model = new ReqHistoryModel();
							model.setFkReqId(reqId);
							model.setUserName(userName);
							model.setInitValue(value.getAbValue());
							model.setUpdateValue(abValue.getAbValue());
							model.setProjectId(projectId);
							model.setUpdateDate(d);
							model.setUpdateField(attributeMap.get(value
									.getAttributeId()));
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
			log.debug(ex.getMessage());
			return null;
		}
	}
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
	/**
	 * 删除需求时，删除保存的需求记录html文件及其.files目录，工程目录为空时一并删除<br>
	 */
	private void deleteReqHTMLFils(String realPath,String projectId,List<String>  reqHTMLFiles){
		File file = null;
		realPath = realPath.concat(File.separator);
		realPath = realPath.concat(projectId).concat(File.separator);
		String childFileStr = null;
		for (String fileName : reqHTMLFiles) {
			file = new File(realPath.concat(fileName).concat(".html"));
			file.delete();
			file = new File(realPath.concat(fileName).concat(".files"));
			if(!file.isDirectory()){
				file.delete();
			}else{
				for (String child : file.list()) {
					childFileStr = file.getAbsolutePath().concat(File.separator).concat(child);
					new File(childFileStr).delete();
				}
				file.delete();
			}
		}
		if(file!=null&&file.getParentFile()!=null){
			if(file.getParentFile().list()!=null&&file.getParentFile().list().length==0){
				System.gc();
				file.getParentFile().delete();
			}
		}
	}

	@Override
	public JSONObject addReq(JSONObject jsonParam) {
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
			Boolean bool = tcReqDao.ishaveReqName(jsonParam.getString("reqName"), jsonParam
					.getInt("projectId"));
			if (bool) {
				tcReqDao.storeTreeNodeToDB(objthreenode, jsonParam.getInt("projectId"),
						jsonParam.getString("userName"));
				returnInfo.put("flag", true);
				returnInfo.put("reqId", objthreenode.getRqid());
				return returnInfo;
			} else {
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "req_name_already_exist");
				return returnInfo;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	@Override
	public JSONObject addReqAttribute(JSONObject jsonParam){
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			int projectId = jsonParam.getInt("projectId");
			String reqName = jsonParam.getString("reqName");
			Integer parentId = jsonParam.getInt("parentId");
			String reqCode = jsonParam.getString("reqCode");
			int bool = tcReqDao.isReqNameCodeExist(reqName,reqCode,parentId,projectId,0);
				if (bool == 0) {
					int priority = jsonParam.getInt("reqPriority");
					int reqState = jsonParam.getInt("reqState");
					String reqRBT = jsonParam.getString("reqRBT");
					int orderId = jsonParam.getInt("orderId");
					int addType = jsonParam.getInt("addType");
					String tier = jsonParam.getString("tier");
					ReqBean reqNode = new ReqBean();
					if(jsonParam.containsKey("reqId")){
						reqNode.setReqid(jsonParam.getInt("reqId"));
					}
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
					reqNode.setTier("");
					reqNode.setOrderId(orderId);
					reqNode.setRqChildNO(0);
					if(jsonParam.containsKey("rqChildNO")){
						reqNode.setRqChildNO(
								jsonParam.getInt("rqChildNO"));
					}
					reqNode.setTheme("");
					reqNode.setTier(tier);
					reqNode.setReview(0);
					reqNode.setCreateDate(StringUtil.getNowDate());
					reqNode.setReqCode(jsonParam.getString("reqCode"));
					Vector<ReqHistoryModel> vecReqHis = null;
					Map<Integer,AttriButeProject> attributeMap = tcReqDao.getAttributeProject(projectId, moduleType);
					if(attributeMap!=null){
						getAttributeValueFromRequest(jsonParam, attributeMap);
					}
					int pkId = tcReqDao.addReqAttribute(reqNode, attributeMap,addType);
					returnInfo.put("flag", true);
					returnInfo.put("reqId", pkId);
					returnInfo.put("orderId", reqNode.getOrderId());
					returnInfo.put("tier", reqNode.getTier());
					returnInfo.put("createUser", jsonParam.getString("userName"));
					returnInfo.put("rqLastMender", jsonParam.getString("userName"));
					returnInfo.put("createData", reqNode.getCreateDate().toString());
				} else if (bool == 1) {
					// 需求名称已存在
					returnInfo.put("flag", false);
					returnInfo.put("errorInfo", "req_name_already_exist");
					return returnInfo;
				} else if (bool == 2) {
					// 需求编号已存在
					returnInfo.put("flag", false);
					returnInfo.put("errorInfo", "req_code_already_exist");
					return returnInfo;
				}
		} catch (Exception ex) {
			ex.printStackTrace();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "add_req_fail");
		}
		return returnInfo;
	}
}
