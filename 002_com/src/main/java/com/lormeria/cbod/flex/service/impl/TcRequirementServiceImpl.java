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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TcRequirementServiceImpl implements TcRequirementService {

	protected ITcRequirementDAO tcReqDao = FlexDAOFactory.getInstance()
			.getTcRequirementDAO();

	private IAttributeDAO attributeDAO = DAOFactory.getInstance()
			.getAttributeDAO();

	protected ITestCaseDAO caseDao = DAOFactory.getInstance().getTestCaseDAO();

	protected ITcPlanDAO tcPlanDao = FlexDAOFactory.getInstance().getTcPlanDAO();

	 static Log log = LogFactory.getLog(TcRequirementServiceImpl.class);

	private IDataDictionaryDAO dataDao = DAOFactory.getInstance().getDataDictionaryDAO();
	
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
			json.put("attributeValue", req.getAttributeValue());
			if(userName.equals(req.getPrincipal_User()) || userName.equals(req.getCreatedUser()))
				json.put("isshow", true);
			else
				json.put("isshow", false);
			
			jsonArr.add(json);
		}
		System.out.println("jsonArrSize---"+jsonArr.size());
		return jsonArr;
	}
	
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
			
			if(newReqName.equals(oldReqName)){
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

	@Override
	public JSONObject saveReqAttributeInfo(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		String value = null;
		returnJson.put("flag", true);
		try {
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

				if(!newName.equals(oldName)){
					bool = tcReqDao.isReqNameExist(newName, node.getParentId(),projectId);
					if(bool){
						returnJson.put("flag", false);
						returnJson.put("errorInfo","\u9700\u6c42\u540d\u79f0\u5df2\u5b58\u5728\uff01");
						return returnJson;
					}
				}
				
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
			node.setPrincipal_User(param.getString("principal_user"));
            node.setReqCode(param.getString("reqCode"));
			if(vecReqHis == null){
				vecReqHis = new Vector<ReqHistoryModel>();
			}
			
			if(!newName.equals(oldName)){
				value = "\u9700\u6c42\u540d\u79f0";
				vecReqHis.add(this.getReqHistoryModel(node, value, oldName, newName));
				node.setName(newName);
			}
			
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
			
			String p_user = param.getString("principal_user");
			if(!p_user.equals(node.getPrincipal_User())){
				vecReqHis.add(this.getReqHistoryModel(node, "principal_User",node.getPrincipal_User() , p_user));
				node.setPrincipal_User(p_user);
			}
			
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
			
			tcReqDao.saveReqAttributeInfo(node,attributeMap,vecReqHis);
			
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

	private Map<Integer,String> getAttributeName(int projectId) throws SQLException {
		Map<Integer,String> map = new HashMap<Integer, String>();
		List<AttriButeTable> list = attributeDAO.getAllAttribute(projectId,1);
		for (AttriButeTable value : list) {
			map.put(value.getId(),value.getAbName());
		}
		return map;
	}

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
			
			String errorInfo = tcReqDao.deleRequirement(reqId, tier,projectId,fileList,userName,isCaseReq,htmlFils);
			if(errorInfo != null){
				returnInfo.put("flag", false);
				returnInfo.put("errorName", errorInfo);
				returnInfo.put("errorInfo", errorInfo);
			}else{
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
			return null;
		}
		return returnInfo;
	}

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

			String basePath = jsonParam.getString("basePath");
			String fileName = UUIDUtil.uuid();
			String relativePath = "requirementDoc" + "/" + "project"+"_"+projectId + "/" + "main"+"/"+fileName;
			FileTools.createDirs(basePath + relativePath);
			String fileRelativePath = relativePath + "/" +fileName + ".html";
			File file1 = FileTools.createFile(basePath, fileRelativePath);

			if (!"".equals(jsonParam.get("remark").toString())) {
				FileOutputStream fos = new FileOutputStream(file1);
				fos.write(jsonParam.get("remark").toString().getBytes());
				fos.flush();
				fos.close();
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
			System.out.println(attributeMap.toString());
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
            returnJson.put("flag", "delete_req_history_fail");
        }
        return returnJson;
    }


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
			returnJson.put("flag", true);
			returnJson.put("errorInfo", "getAllAttribute_fail");
			e.printStackTrace();
		}
		return returnJson;
	}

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
			endInputIndex = bodyContent.indexOf("/>") + "/>".length();

			inputString = bodyContent.substring(0,endInputIndex);
			bodyContent = bodyContent.substring(endInputIndex);
			// mask the handled tag so the next search finds the following <img
			imgStr = inputString.replaceFirst("<img ", "\u5f20\u4e09img ");
			bodyContent = temp.concat(imgStr).concat(bodyContent);
			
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
				String error = value.replaceAll("[{]0[}]", lock.getString("rqLockUser"));
				returnObj.put("errorInfo",error);
				returnObj.put("userName",lock.getString("rqLockUser"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return returnObj;
	}
	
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
				reqcondtion.setFilterValue(json.getString("value"));
				condtionList.add(reqcondtion);
			}
			
			List<ReqFilter> deleteFilterList = new ArrayList<ReqFilter>(1);
			deleteFilterList.add(filter);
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
						json.put("id", ab);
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
			if(!attributeMap.isEmpty()){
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

	@Override
	public JSONObject queryReqByFilterId(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			Integer filterId = param.getInt("filterId");
			Vector<ReqFilterCondition> vc = tcReqDao.queryFilterConditionByFilterId(filterId,projectId);
			String[] condtions = this.getFilterCondition(vc);
			Vector<ReqBean> reqVc = tcReqDao.getRequirementByFilterCondtion(condtions,projectId);
			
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
						if(len < tier.length() || (len == tier.length() && len == 3)){
							tierList.add(tmpTier);
						}
						i++;
						len = i*3;
					}
				}
				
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
	
	private String[] getFilterCondition(Vector<ReqFilterCondition> vc){
		StringBuffer sbBase = new StringBuffer();
		StringBuffer sbCustom = new StringBuffer();
		
		for(ReqFilterCondition condtion:vc){
			if(condtion.getFilterFlag() == 1){
				if(!condtion.getFilterType().equals("DT"))
					sbBase.append(" and ").append(condtion.getColumnName());
				this.getFilterString(sbBase,condtion);
			}else{
				sbCustom.append(" and ").append("value").append(condtion.getColumnIndex());
				this.getFilterString(sbCustom,condtion);
			}
		}
		log.debug("baseCondtion: "+sbBase.toString());
		log.debug("sbCustomSQL: "+sbCustom.toString());
		return new String[]{sbBase.toString(),sbCustom.toString()};
	}
	
	private void getFilterString(StringBuffer sb,ReqFilterCondition condtion){
		if(condtion.getShowFlag() == 2){
			sb.append(" in (");
			String[] values = condtion.getFilterValue().split(";");
			for(int i=0;i<values.length;i++){
				if(i>0)
					sb.append(",");
				if(condtion.isBase() && !condtion.getColumnName().equalsIgnoreCase("created_user") 
						&& !condtion.getColumnName().equalsIgnoreCase("RQ_Last_Mender")){
					sb.append(Integer.parseInt(values[i]));
				}else{
					sb.append("'").append(values[i].replace("'", "''")).append("'");
				}
			}
			sb.append(")");	
		}else{
			// quotes in the value are doubled so it stays inside the SQL literal
			if(condtion.getFilterType().equals("L")){
				sb.append(" like '%").append(condtion.getFilterValue().replace("'", "''")).append("'");
			}else
				if(condtion.getFilterType().equals("R")){
					sb.append(" like '").append(condtion.getFilterValue().replace("'", "''")).append("%'");
				}else
					if(condtion.getFilterType().equals("LR")){
						sb.append(" like '%").append(condtion.getFilterValue().replace("'", "''")).append("%'");
					}else
						if(condtion.getFilterType().equals("S")){
							sb.append(" < '").append(condtion.getFilterValue().replace("'", "''")).append("'");
						}else
							if(condtion.getFilterType().equals("SE")){
								sb.append(" <= '").append(condtion.getFilterValue().replace("'", "''")).append("'");
							}else
								if(condtion.getFilterType().equals("DT")){
									sb.append(" and ").append(condtion.getFilterValue());
								}else{
									sb.append(" ").append(condtion.getFilterType()).append(" '").append(condtion.getFilterValue().replace("'", "''")).append("'");
								}
		}
	}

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
	 
	@Override
	public JSONObject loadPriotryAndState(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("priList", tcReqDao.loadReqPriotry("req_priority", param.getInt("projectId")));
		returnObj.put("stateList", tcReqDao.loadReqState("req_state", param.getInt("projectId")));
		return returnObj;
	}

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

	@Override
	public JSONObject getProjectDataInfo(JSONObject param) {
		return tcReqDao.getProjectDataInfo(param);
	}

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
}
