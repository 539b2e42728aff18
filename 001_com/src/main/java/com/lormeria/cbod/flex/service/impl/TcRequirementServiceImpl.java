/*
 * Serves the requirement-management screens: creating and editing requirements and their
 * project-specific attributes, building requirement tree nodes as JSON, storing and replaying
 * saved filters, saving rich-text or Word-style content, and linking requirements to use points,
 * scenes and test points. Most public methods read a JSONObject of request parameters, call the
 * requirement DAO tcReqDao (or the attribute and test-case DAOs held in fields), and return a
 * JSONObject whose "flag" entry reports success, often with an "errorInfo" key on failure. Saved
 * filters are written by addReqFilter; queryReqByFilterId later turns their conditions into SQL
 * fragments and positional arguments through getFilterCondition and getFilterString, then rebuilds
 * a partial tree from tier prefixes. Exceptions are mostly caught and logged inside each method
 * rather than thrown to the caller.
 */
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
import com.hibernate.mapping.RequirementUsePoint;
import com.ralrivo.tc.model.HistoryModel;
import com.ralrivo.tc.testcase.TestSet;
import com.lormeria.cbod.flex.service.word.JacobBean;
import com.lormeria.cbod.flex.tcd.bean.ScriptBandingInfo;
import com.lormeria.cbod.flex.tcd.bean.TCDImageBean;
import com.lormeria.cbod.flex.tcd.bean.TCDImageBeanVo;
import com.lormeria.cbod.flex.tcd.util.TCDWorkspaceHelper;
import java.util.Iterator;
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
import com.ixvavex.manualtest.dao.module.ReqFilter;
import com.ixvavex.manualtest.dao.module.ReqFilterCondition;
import com.hibernate.mapping.UserTable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class TcRequirementServiceImpl extends CommanServiceImpl implements TcRequirementService {
	/**
	 * DAO for the per-project attribute definitions, obtained from the factory singleton when the
	 * service is constructed; used by getAttributeName.
	 */
	private IAttributeDAO attributeDAO = FlexDAOFactory.getInstance().getAttributeDAO();
	/**
	 * Test-case DAO, used here only to clear the requirement-impact mark on cases in
	 * CancelCaseImpact.
	 */
	protected ITestCaseDAO caseDao = FlexDAOFactory.getInstance().getTestCaseDAO();
	 Logger log = Logger.getLogger(TcRequirementServiceImpl.class);
	
	/**
	 * Loads the children of parentId matching keyword and converts them through
	 * getGenerateTreeArr. Returns null, not an empty array, when the DAO or the conversion throws,
	 * including when userName is null.
	 */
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

	/**
	 * Turns requirements into tree-node JSON objects. An empty or null vector returns an empty
	 * array before any DAO call. getRelatedCaseState is called once for the whole vector before
	 * the loop so each requirement's run state is read afterwards inside the loop.
	 */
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
			// Run-state slots are read as 0 = not run, 1 = success, 2 = failure; a requirement
			// with no state gets three zeros, so all counters are reported as 0.
			int[] runState = req.getRunState();
			if (runState == null) {
				runState = new int[3];
			}
			json.put("notRun", runState[0]);
			json.put("runFail", runState[2]);
			json.put("runSuccess", runState[1]);
			json.put("hasWord", req.isHasWord());
			json.put("principal_User", req.getPrincipal_User());
			// userName is the receiver of equals, so a null userName throws here; "isshow" is true
			// when the caller is either the principal user or the creator of the requirement.
			if(userName.equals(req.getPrincipal_User())||userName.equals(req.getCreatedUser())){
				json.put("isshow", true);
			}else{
				json.put("isshow", false);
			}
			jsonArr.add(json);
		}
		return jsonArr;
	}

	/**
	 * 获取需求属性值修改历史
	 */

	private Vector<ReqHistoryModel> getReqHisUpdate(
			Map<Integer, AttriButeProject> newValueMap, int reqId, int projectId, String userName, Map<Integer, String> oldValueMap) {
		// Compares new attribute values with old ones by integer key and records one history entry
		// per changed key, all stamped with the same time.
		Vector<ReqHistoryModel> vecHis = new Vector<ReqHistoryModel>();
		try {
			ReqHistoryModel model = null;
			Timestamp d = StringUtil.getNow();
			AttriButeProject ap = null;
			// Keys are visited as 1..oldValueMap.size(), so only contiguous keys starting at 1 are
			// checked. Example: old {1:"a", 2:"b"}, new {1:"a", 2:"c"} gives one entry for key 2
			// from "b" to "c"; a key missing from newValueMap is skipped.
			int oldValueMapLen = oldValueMap.size();
			for (int i = 1; i <= oldValueMapLen; i++) {
				if(newValueMap.get(i)!=null){
					ap = newValueMap.get(i);
					// A null new value throws here, and the catch below then returns null instead
					// of a partial vector.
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

	/**
	 * Builds one history entry for a single changed field, taking the user and project from the
	 * requirement node and the timestamp from the current time.
	 */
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

	/**
	 * Maps each attribute definition id of the project (for this service's moduleType) to its
	 * display name, used to label history entries.
	 */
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
		// Pairs each new value in list with the old value in attributeList that has the same
		// attribute id. Entries that changed produce history records; when the method returns,
		// list keeps only changed entries and attributeList keeps only old entries that found no
		// partner.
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
					// Attribute ids are compared via intValue, so two Integer objects with the
					// same number match; a null id throws and the method returns null.
					if (value.getAttributeId().intValue() == abValue
							.getAttributeId().intValue()) {
						// An entry whose old abValue is null throws here and ends the whole
						// comparison through the catch.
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
						// Removing the matched old entry means each old value pairs with at most
						// one new entry, and later new entries with the same id find no match.
						attributeList.remove(j);
						break;
					}
				}
				// flag is only set for a changed value, so both unchanged and unmatched entries
				// are dropped; i-- keeps the index on the element that shifted into this slot.
				// Example: list [id1:"x", id2:"y"], old [id1:"x", id2:"z"] leaves list with only
				// the id2 entry and one history record.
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
	/**
	 * 删除需求时，删除保存的需求记录html文件及其.files目录，工程目录为空时一并删除<br>
	 */
	private void deleteReqHTMLFils(String realPath,String projectId,List<String>  reqHTMLFiles){
		// Deletes, under realPath/projectId, each name's ".html" file and its ".files" sibling; a
		// ".files" directory is emptied one level deep before being removed, so nested
		// subdirectories are not deleted.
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
		// After the loop file is the last ".files" entry, whose parent is the project directory;
		// that directory is deleted only when it lists no entries. With an empty name list file
		// stays null and nothing is checked.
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
			// A true result from ishaveReqName leads to storing the node; false is reported as
			// req_name_already_exist, so true here means the name may be used.
			Boolean bool = tcReqDao.ishaveReqName(jsonParam.getString("reqName"), jsonParam
					.getInt("projectId"));
			if (bool) {
				tcReqDao.storeTreeNodeToDB(objthreenode, jsonParam.getInt("projectId"),
						jsonParam.getString("userName"));
				returnInfo.put("flag", true);
				// The new id is read from the node after storeTreeNodeToDB has run.
				returnInfo.put("reqId", objthreenode.getRqid());
				return returnInfo;
			} else {
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "req_name_already_exist");
				return returnInfo;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "add_req_fail");
			return returnInfo;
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
					// reqId is optional; when present it is copied into the bean before the
					// insert.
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
					// tier is first set to an empty string and later overwritten with the
					// request's tier at the setTier call further down, so the request value is
					// what is stored.
					reqNode.setTier("");
					reqNode.setOrderId(orderId);
					reqNode.setRqChildNO(0);
					// rqChildNO defaults to 0 unless the request supplies it.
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
					// The project's attribute definitions are fetched first and handed to
					// getAttributeValueFromRequest with the request, so that the same map is
					// passed to the DAO insert; a null map is passed on as is.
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
					// The creation date is taken from the bean rather than from the database, and
					// returned under the key "createData".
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


    /***
     * 根据reqId,projectId获取该需求的自定义属性以及值
     */
    @Override
    public JSONObject getAttributeValueByReqId(JSONObject param) {
        // Both ids are read before the try, so a missing or non-numeric projectId or reqId throws
        // to the caller instead of producing flag false.
        int projectId = param.getInt("projectId");
        int reqId = param.getInt("reqId");
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            Map<Integer, AttriButeProject> attributeMap = tcReqDao.getAttributeProject(projectId, moduleType);
            JSONArray jsonArr = null;
            if (attributeMap != null) {
                jsonArr = new JSONArray();
                // Attribute values are read from the map entries after getReqAttributeValue has
                // been called with the same map; "returnInfo" stays null when the project has no
                // attribute definitions.
                tcReqDao.getReqAttributeValue(attributeMap, reqId, projectId);
                Iterator<Map.Entry<Integer, AttriButeProject>> iter = attributeMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<Integer, AttriButeProject> entry = iter.next();
                    AttriButeProject ap = entry.getValue();
                    JSONObject json = new JSONObject();
                    json.put("id", ap.getColumIndex());
                    json.put("value", ap.getValue());
                    jsonArr.add(json);
                }
            }
            // A null requirement makes the next line throw, which is reported as
            // get_AttributeValue_fail.
            Requirement req = tcReqDao.getRequirementById(projectId, reqId);
            returnJson.put("name", req.getName());
            returnJson.put("reqCode", req.getReqCode());
            returnJson.put("principal_User", req.getPrincipal_User());
            returnJson.put("remark", req.getRemark());
            returnJson.put("reqState", req.getRqState());
            returnJson.put("priority", req.getPriority());
            returnJson.put("rqRbt", req.getReqRBT());
            returnJson.put("createdUser", req.getCreatedUser());
            returnJson.put("createDate", StringUtil.getFormatShortDate(req.getCreateDate()));
            returnJson.put("rqLastMender", req.getRqLastMender());
            returnJson.put("rqLastModifiedDate", StringUtil.getFormatShortDate(req.getRqLastModifiedDate()));
            // The single requirement is wrapped in a one-element list so the same run-state query
            // used for tree nodes can be reused; the slots are then read as in getGenerateTreeArr.
            List<Requirement> reqList = new ArrayList<Requirement>(1);
            reqList.add(req);
            tcReqDao.getRelatedCaseState(reqList, projectId);
            int[] runState = req.getRunState();
            if (runState == null) {
                runState = new int[3];
            }
            returnJson.put("notRun", runState[0]);
            returnJson.put("runFail", runState[2]);
            returnJson.put("runSuccess", runState[1]);
            returnJson.put("returnInfo", jsonArr);
        } catch (Exception ex) {
            ex.printStackTrace();
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "get_AttributeValue_fail");
        }
        return returnJson;
    }

    /***
     * 根据项目版本ID 获取需求包含信息
     */
    @Override
    public JSONObject loadReqByVersionId(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            Integer projectId = param.getInt("projectId");
            Integer versionId = param.getInt("versionId");
            // Each returned row is read as [0] = requirement id and [1] = name; a null list yields
            // a null "returnInfo".
            List<Object[]> list = tcReqDao.loadReqByVersionId(projectId, versionId);
            JSONArray jsonArr = null;
            if (list != null) {
                jsonArr = new JSONArray();
                for (Object[] ob : list) {
                    JSONObject json = new JSONObject();
                    json.put("reqId", ob[0]);
                    json.put("name", ob[1]);
                    jsonArr.add(json);
                }
            }
            returnJson.put("returnInfo", jsonArr);
        } catch (Exception ex) {
            log.error(ex.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    @Override
    public JSONArray querySceneCase(JSONObject param) {
        JSONArray jsonArr = null;
        try {
            // The DAO result is cast directly to JSONArray; a failure, including a
            // ClassCastException, gives an empty array.
            jsonArr = (JSONArray) tcReqDao.querySceneCase(param.getString("reqId"), param.getInt("projectId"));
        } catch (Exception e) {
            e.printStackTrace();
            jsonArr = new JSONArray();
        }
        return jsonArr;
    }

    /*************************************
     * 加载需求变更历史
     ****************************************/
    @Override
    public JSONArray loadhistortyInfo(JSONObject param) {
        JSONArray jsonArr = null;
        try {
            // Each history row is a String array read as field, initial value, new value, author
            // and date in slots 0 to 4; any failure returns an empty array.
            Vector<String[]> ve = tcReqDao.getHistoryUpdate(
                    param.getInt("reqId"), param.getInt("projectId"),
                    param.getString("update_date"));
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
        } catch (Exception ex) {
            log.error(ex.getMessage());
            jsonArr = new JSONArray();
        }
        return jsonArr;

    }

    @Override
    public JSONObject deleteHirstroy(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        try {
            // Deletes the history rows for the requirement at the given update_date; the exception
            // text is not returned, only the fixed errorInfo key.
            tcReqDao.deleteHirstory(param.getInt("reqId"),param.getInt("projectId"), param.getString("update_date"));
            returnJson.put("flag", true);
        } catch (Exception e) {
            log.error("delete req history fail!");
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "delete_req_history_fail");
        }
        return returnJson;
    }

    /***********************************************
     * 获取需求变更历史记录
     **********************************************/
    public JSONArray getupdateInfo(JSONObject param) {
        JSONArray jsonArr = null;
        try {
            // Same row layout and output keys as loadhistortyInfo, including the "intialValue"
            // spelling that clients read.
            Vector<String[]> ve = tcReqDao.getHistoryUpdate(
                    param.getInt("reqId"), param.getInt("projectId"),
                    param.getString("update_date"));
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

        } catch (Exception ex) {
            log.error(ex.getMessage());
            jsonArr = new JSONArray();
        }
        return jsonArr;
    }

    /***
     * 复制需求路径到检查点
     */
    @Override
    public JSONObject copyReqPathToCase(JSONObject param) {
        JSONObject returnInfo = new JSONObject();
        returnInfo.put("flag", true);
        try {
            int reqId = param.getInt("reqId");
            int projectId = param.getInt("projectId");
            // The requirement's path is copied to its checkpoints entirely inside the DAO; this
            // method only maps a failure to copy_reqPath_fail.
            tcReqDao.copyReqPathToCase(reqId, projectId);
        } catch (Exception e) {
            returnInfo.put("flag", false);
            log.error("copyReqPathToCase" + e.getMessage());
            returnInfo.put("errorInfo", "copy_reqPath_fail");
        }
        return returnInfo;
    }

    /***
     * 查询需求下的BUG列表
     */
    @Override
    public JSONObject queryReqBugList(JSONObject param) {
        JSONObject returnInfo = new JSONObject();
        returnInfo.put("flag", true);
        try {
            int reqId = param.getInt("reqId");
            int projectId = param.getInt("projectId");
            // The first argument 2 selects the query variant in querySceneCaseBug; the result is
            // cast to JSONArray and returned under "returnInfo".
            JSONArray jsonArr = (JSONArray) tcReqDao.querySceneCaseBug(2,
                    reqId, projectId);
            returnInfo.put("returnInfo", jsonArr);
        } catch (Exception e) {
            returnInfo.put("flag", false);
            log.error("queryReqBugList" + e.getMessage());
            returnInfo.put("errorInfo", "queryReqBugList_fail");
        }
        return returnInfo;
    }
    /***
     * 保存需求详细信息
     */
    @Override
    public JSONObject saveReqContent(JSONObject param) {
        JSONObject returnInfo = new JSONObject();
        returnInfo.put("flag", true);
        try {
            int reqId = param.getInt("reqId");
            int projectId = param.getInt("projectId");
            String content = param.getString("content");
            // reqImpact is read with getInt, so a missing or non-numeric value fails before
            // anything is saved.
            Integer reqImpact = param.getInt("reqImpact");
            tcReqDao.saveReqContent(reqId, reqImpact, projectId, content);
        } catch (Exception e) {
            returnInfo.put("flag", false);
            log.error("saveReqContent" + e.getMessage());
            returnInfo.put("errorInfo", "saveReqContent_fail");
        }
        return returnInfo;
    }

    /***
     * 保存需求详细信息
     */
    @Override
    public JSONObject saveWordReqContent(JSONObject param) {
        // Produces a document file from HTML content with its images, stores it through the DAO,
        // and deletes the local file in finally whether or not storing succeeded.
        JSONObject returnInfo = new JSONObject();
        returnInfo.put("flag", true);
        JacobBean jacob = null;
        File wordF = null;
        try {
            int reqId = param.getInt("reqId");
            int projectId = param.getInt("projectId");
            String content = param.getString("content");
            String path = param.getString("path");
            Integer reqImpact = param.getInt("reqImpact");
            String  url = param.getString("url");
            String  basePath = param.getString("basePath");
            // The unmodified HTML is kept aside; createHTMLFile receives both it and the text
            // returned by reparetInputImage.
            String htmlContent = content;
            List<String> imagePathList = new ArrayList<String>();
            content = reparetInputImage(content, imagePathList);
            for(int i = 0; i < imagePathList.size(); i++){
                String img = imagePathList.get(i);
                // url is used as a regular expression by replaceAll, then the remainder is
                // resolved one level above basePath. Example: src equal to url followed by
                // "/img/a.png" becomes "/img/a.png", then basePath + "/../img/a.png", stored as an
                // absolute path.
                img = img.replaceAll(url, "");
                if(!img.startsWith("/"))
                    img = "/".concat(img);
                img = basePath.concat("/").concat("..").concat(img);
                File f = new File(img);
                imagePathList.set(i, f.getAbsolutePath());
            }
            jacob = new JacobBean();
            wordF = jacob.createHTMLFile(path, content, imagePathList, htmlContent);
            // A null file from createHTMLFile returns early with "saveReqContent fail" (spaces,
            // not underscore); finally still runs but has nothing to delete.
            if(wordF == null){
                returnInfo.put("flag", false);
                returnInfo.put("errorInfo", "saveReqContent fail");
                return returnInfo;
            }
            tcReqDao.saveWordReqContent(reqId, reqImpact, projectId, wordF);
        } catch (Exception e) {
            returnInfo.put("flag", false);
            log.error("saveReqContent" + e.getMessage());
            returnInfo.put("errorInfo", "saveReqContent_fail");
        }finally{
        	if(wordF != null && wordF.exists()){
        		System.gc();
        		wordF.delete();
        	}
        }
        return returnInfo;
    }
    
    /**
     * Collects the distinct src values of img tags after "<body>" into imageSrcList, in order of
     * first appearance. Content without "<body>" makes substring(0, -1) throw, which the caller
     * reports as saveReqContent_fail.
     */
    private String reparetInputImage(String content, List<String> imageSrcList){
        int index = content.indexOf("<body>");
        int endInputIndex = 0;
        String beforBody = content.substring(0, index);
        String bodyContent = content.substring(index);
        String  temp = null,
                inputString = null;
                String imgStr = "", srcStr = "";
                int srcIndex = 0;
        while(true){
            // Each processed tag's opening is swapped for a temporary marker, so the next indexOf
            // finds the following img tag instead of the same one again.
            index = bodyContent.indexOf("<img ");
            if(index == -1)break;
            temp = bodyContent.substring(0, index);
            bodyContent = bodyContent.substring(index);
            // indexOf returns -1 when "/>" is absent, so 1 here means the tag is not self-closed;
            // the first ">" is used instead, and with neither present the rest of the body is
            // taken.
            endInputIndex = bodyContent.indexOf("/>") + 2;
            if(endInputIndex == 1){
                // tag is not self-closed
                endInputIndex = bodyContent.indexOf(">") + 1;
                if(endInputIndex == 0)
                    endInputIndex = bodyContent.length();
            }
            inputString = bodyContent.substring(0, endInputIndex);
            bodyContent = bodyContent.substring(endInputIndex);
            imgStr = inputString.replaceFirst("<img ", "王五img ");
            bodyContent = temp.concat(imgStr).concat(bodyContent);
            
            // The src is the text between src=" and the next double quote; a tag written with
            // single quotes or no src has no such match and the substrings are taken from the
            // wrong offsets.
            srcIndex = imgStr.indexOf("src=\"");
            imgStr = imgStr.substring(srcIndex + 5);
            srcStr = imgStr.substring(0, imgStr.indexOf("\""));
            if(!imageSrcList.contains(srcStr))
                imageSrcList.add(srcStr);
        }
        // Restoring the marker gives back the original text, so the returned string matches the
        // input unless the input already contained the marker text.
        bodyContent = beforBody.concat(bodyContent);
        bodyContent = bodyContent.replaceAll("王五img ", "<img ");
        return bodyContent;
    }
    /***
     * 获取需求内容
     */
    @Override
    public JSONObject getReqContent(Integer reqId, Integer projectId) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            // The content is returned as stored; a DAO failure gives flag false and
            // get_content_fail.
            String content = tcReqDao.getReqContent(reqId, projectId);
            returnJson.put("content", content);
        } catch (Exception e) {
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "get_content_fail");
            log.error(e.getMessage());
        }
        return returnJson;
    }

    /***
     * 功能：提供批量取消检查点影响性
     */
    @Override
    public JSONObject CancelCaseImpact(JSONObject param) {

        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);

        try {
            // caseIds is an array of objects with a "caseId" field; empty strings are skipped,
            // while a non-numeric id makes getInt throw and the whole cancel is reported as
            // cancel_impact_fail.
            JSONArray caseIdsArr = param.getJSONArray("caseIds");
            Integer projectId = param.getInt("projectId");
            List<Integer> list = new ArrayList<Integer>(caseIdsArr.size());
            for (int i = 0; i < caseIdsArr.size(); i++) {
                JSONObject jsonCase = caseIdsArr.getJSONObject(i);
                if (!"".equals(jsonCase.getString("caseId"))) {
                    list.add(jsonCase.getInt("caseId"));
                }
            }
            caseDao.clearReqImpact(list, projectId);
        } catch (Exception e) {
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "cancel_impact_fail");
            log.error(e.getMessage());
        }
        return returnJson;
    }
    
    /**
     * 通过需求ID获取锁定信息
     * @param paramObj 参数列表项目ID 需求ID
     * @return 返回锁定信息实体
     */
    @Override
    public JSONObject getLockByReqId(JSONObject paramObj) {
    	// Both ids are passed on as strings, with the requirement id under the key "RQID"; the
    	// DAO's object replaces the local one and receives "flag" true.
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
		}
		return returnObj;
	}



    @Override
    public JSONObject addReqFilter(JSONObject param) {

        // Saves a filter and its conditions; an existing filter (id > 0) is first deleted with
        // mode 1 and then inserted again, so the returned id may differ from the one sent.
        JSONObject returnObj = new JSONObject();
        returnObj.put("flag", true);
        try {
            Integer projectId = param.getInt("projectId");
            Integer userId = param.getInt("userId");
            String filterName = param.getString("filterName");
            Integer id = param.getInt("id");
            JSONArray detail = param.getJSONArray("detail");
            // For custom conditions the "column" value is an attribute id that is looked up in
            // this map to get the stored column index.
            Map<Integer, AttriButeProject> attributeMap = tcReqDao.getAttributeColumIndexProject(projectId, moduleType);
            ReqFilter filter = new ReqFilter();
            filter.setId(id);
            filter.setFilterName(filterName);
            filter.setProjectId(projectId);
            filter.setUserId(userId);
            List<ReqFilterCondition> condtionList = new ArrayList<ReqFilterCondition>();
            for (int i = 0; i < detail.size(); i++) {
                JSONObject json = detail.getJSONObject(i);
                ReqFilterCondition reqcondtion = new ReqFilterCondition();
                // moduleType 1 marks a base column stored by name; any other value marks a custom
                // attribute, and an id with no definition in the map is skipped without error.
                if (json.getInt("moduleType") == 1) {
                    reqcondtion.setColumnName(json.getString("column"));
                } else {

                    Integer attributeId = Integer.parseInt(json.getString("column"));
                    AttriButeProject ap = attributeMap.get(attributeId);
                    if (ap == null) {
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
            if (filter.getId() > 0) {
                // The one-element list exists only because deleteReqFilter takes a list.
                tcReqDao.deleteReqFilter(deleteFilterList, 1, projectId);
            }
            Integer filterId = tcReqDao.addReqFilter(filter, condtionList);
            returnObj.put("id", filterId);
            return returnObj;
        } catch (SQLException e) {
            returnObj.put("flag", false);
            returnObj.put("errorInfo", e.getMessage());
            log.error(e.getMessage());
        } catch (Exception e) {
            returnObj.put("flag", false);
            returnObj.put("errorInfo", e.getMessage());
            log.error(e.getMessage());
        }
        return returnObj;
    }


    @Override
    public JSONObject deleteReqFilter(JSONObject param) {
        JSONObject returnObj = new JSONObject();
        returnObj.put("flag", true);
        try {
            // Each element of the "id" array is an object with an "id" field; mode 0 is passed to
            // the DAO here, unlike the mode 1 used when re-saving in addReqFilter.
            JSONArray idArr = param.getJSONArray("id");
            Integer projectId = param.getInt("projectId");
            if (idArr != null) {
                List<ReqFilter> filterList = new ArrayList<ReqFilter>();
                for (int i = 0; i < idArr.size(); i++) {
                    JSONObject json = idArr.getJSONObject(i);
                    ReqFilter rf = new ReqFilter();
                    rf.setId(json.getInt("id"));
                    filterList.add(rf);
                }
                tcReqDao.deleteReqFilter(filterList, 0, projectId);
            }
        } catch (SQLException e) {
            returnObj.put("flag", false);
            returnObj.put("errorInfo", e.getMessage());
            log.error(e.getMessage());
        } catch (Exception e) {
            returnObj.put("flag", false);
            returnObj.put("errorInfo", e.getMessage());
            log.error(e.getMessage());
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
            // Returns only id and name for each saved filter of this user; a null result leaves
            // "returnInfo" unset while flag stays true.
            Vector<ReqFilter> vc = tcReqDao.loadReqFilter(projectId, userId);
            if (vc != null) {
                JSONArray jsonArr = new JSONArray();
                for (ReqFilter filter : vc) {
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
            log.error(e.getMessage());
        } catch (Exception e) {
            returnObj.put("flag", false);
            returnObj.put("errorInfo", e.getMessage());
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
            // The attribute map is used to translate each custom condition's stored column index
            // into the "id" sent back, and is cleared once the conditions are built.
            Map<Integer, AttriButeProject> attributeMap = tcReqDao.getAttributeProject(projectId, moduleType);
            Vector<ReqFilterCondition> vc = tcReqDao.queryFilterConditionByFilterId(filterId, projectId);
            if (vc != null) {
                JSONArray jsonArr = new JSONArray();
                for (ReqFilterCondition condtion : vc) {
                    JSONObject json = new JSONObject();
                    json.put("name", condtion.getColumnName());
                    // Base conditions (filter flag 1) always report id 0; custom ones report the
                    // mapped column index, or 0 when the map has no entry for it.
                    if (condtion.getFilterFlag() != 1) {
                        AttriButeProject ab = attributeMap.get(condtion.getColumnIndex());
                        json.put("id", ab != null ? ab.getColumIndex() : 0);
                    } else {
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
            if (attributeMap != null) {
                attributeMap.clear();
            }
        } catch (SQLException e) {
            returnObj.put("flag", false);
            returnObj.put("errorInfo", e.getMessage());
            log.error(e.getMessage());
        } catch (Exception e) {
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
            Vector<ReqFilterCondition> vc = tcReqDao.queryFilterConditionByFilterId(filterId, projectId);
            List<String> values = new ArrayList<String>();
            // values is filled by getFilterCondition with positional arguments in the same order
            // as the placeholders in the two returned fragments.
            String[] condtions = getFilterCondition(vc, values);
            Vector<ReqBean> reqVc = tcReqDao.getRequirementByFilterCondtion(condtions, values, projectId);
            if (reqVc != null && reqVc.size() > 0) {
                Map<Integer, ReqBean> keyMap = new HashMap<Integer, ReqBean>();
                List<ReqBean> reqList = new ArrayList<ReqBean>();
                ReqBean parentReq = null;
                // Groups results into top-level entries and children. A requirement whose parent
                // id was already seen is attached to that parent; all others start a new top-level
                // entry. This relies on parents appearing before children in reqVc.
                for (ReqBean req : reqVc) {
                    if (!keyMap.containsKey(req.getParentId())) {
                        reqList.add(req);
                        keyMap.put(req.getReqid(), req);
                    } else {
                        parentReq = keyMap.get(req.getParentId());
                        if (parentReq != null) {
                            parentReq.setChild(req);
                        }
                        keyMap.put(req.getReqid(), req);
                    }
                }
                // Collects the tier prefixes of every top-level match, taken in 3-character steps,
                // excluding the full tier unless it is a root tier. Example: tier "001002003" adds
                // "001" and "001002"; tier "004" adds "004".
                List<String> tierList = new ArrayList<String>();
                String tier = null;
                int i = 1, len = 0;
                String tmpTier = null;
                for (ReqBean req : reqList) {
                    i = 1;
                    tier = req.getTier();
                    len = i * 3;
                    while (len <= tier.length()) {
                        tmpTier = tier.substring(0, len);
                        if (tierList.contains(tmpTier)) {
                            i++;
                            len = i * 3;
                            continue;
                        }
                        if (len < tier.length() ||
                                (len == tier.length() && len == 3)) {
                            tierList.add(tmpTier);
                        }
                        i++;
                        len = i * 3;
                    }
                }
                // treeVc holds the ancestor nodes selected by those prefixes; matches are then
                // attached into them.
                Vector<ReqBean> treeVc = tcReqDao.getRequirementTreeMapByTier(tierList, projectId);
                boolean isRoot = false;
                for (ReqBean req : reqList) {
                    // A tier of length 3 is a root: its already-collected children are copied onto
                    // the matching root node in treeVc. Other matches are placed under their
                    // parent by a depth-first search.
                    if (req.getTier().length() == 3) {
                        isRoot = true;
                    } else {
                        isRoot = false;
                    }
                    for (ReqBean tmpReq : treeVc) {
                        if (isRoot) {
                            if (req.getReqid() == tmpReq.getReqid()) {
                                tmpReq.setChildren(req.getChildren());
                                break;
                            }
                            continue;
                        }
                        // The search stops at the first root whose subtree contains the parent.
                        if (checkParentReq(req, tmpReq)) {
                            break;
                        }
                    }
                }
                log.debug("+++++++++++++++++++++++++++++++打印结果");
                JSONArray jsonArr = new JSONArray();
                for (ReqBean tmpReq : treeVc) {
                    log.debug("..reqName:" + tmpReq.getName() + "...tier:" + tmpReq.getTier());
                    JSONObject json = getReqJSONObject(tmpReq);
                    getTreeReqInfo(tmpReq);
                    json.put("children", getTreeReqInfo(tmpReq));
                    jsonArr.add(json);
                }
                returnObj.put("returnInfo", jsonArr);
            }
        } catch (SQLException e) {
            returnObj.put("flag", false);
            returnObj.put("errorInfo", e.getMessage());
            log.error(e.getMessage());
        } catch (Exception e) {
            returnObj.put("flag", false);
            returnObj.put("errorInfo", e.getMessage());
            log.error(e.getMessage());
        }
        return returnObj;
    }

    /**
     * Serializes the tree fields of a ReqBean; unlike getGenerateTreeArr it adds no run-state,
     * Word or principal-user entries.
     */
    private JSONObject getReqJSONObject(ReqBean req) {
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
     * Depth-first search that attaches childReq to the first node whose reqid equals childReq's
     * parent id and reports whether it was attached.
     */
    private boolean checkParentReq(ReqBean childReq, ReqBean parentReq) {
        boolean flag = false;
        if (childReq.getParentId() == parentReq.getReqid()) {
            parentReq.setChild(childReq);
            flag = true;
        } else {
            List<ReqBean> children = parentReq.getChildren();
            if (children != null && children.size() > 0) {
                for (ReqBean tmpChildReq : children) {
                    flag = checkParentReq(childReq, tmpChildReq);
                    if (flag) {
                        break;
                    }
                }
            }
        }

        return flag;
    }

    /**
     * Recursively converts children to JSON; returns null for a node whose children list is null.
     */
    private JSONArray getTreeReqInfo(ReqBean tmpReq) {
        List<ReqBean> children = tmpReq.getChildren();
        if (children != null) {
            JSONArray jsonArr = new JSONArray();
            for (ReqBean childReq : children) {
                log.debug("..reqName:" + childReq.getName() + "...tier:" + childReq.getTier());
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
    private String[] getFilterCondition(Vector<ReqFilterCondition> vc, List<String> args) {
        // Splits conditions into base ones (filter flag 1) and custom ones, building one " and
        // ..." fragment for each. Arguments for base conditions are added to args first and the
        // custom ones appended afterwards, matching the order of the two fragments.
        StringBuffer sbBase = new StringBuffer();
        StringBuffer sbCustom = new StringBuffer();
        List<String> customArgs = new ArrayList<String>();
        for (ReqFilterCondition condtion : vc) {
            if (condtion.getFilterFlag() == 1) {
                // Date-range ("DT") conditions append no column name here, because getFilterString
                // writes their full expression.
                if (!condtion.getFilterType().equals("DT")) {
                    // Only column names made of word characters and dots are appended to the SQL
                    // text; any other name throws IllegalArgumentException, which the caller
                    // returns as errorInfo.
                    if (!condtion.getColumnName().matches("[\\w.]+")) {
                        throw new IllegalArgumentException("invalid filter column");
                    }
                    sbBase.append(" and ").append(condtion.getColumnName());
                }
                getFilterString(sbBase, condtion, args);
            } else {
                // Custom attributes are addressed as a column named "value" followed by the column
                // index, e.g. index 3 gives " and value3".
                sbCustom.append(" and ").append("value").append(condtion.getColumnIndex());
                getFilterString(sbCustom, condtion, customArgs);
            }
        }
        args.addAll(customArgs);
        log.debug("baseCondtion: " + sbBase.toString());
        log.debug("sbCustomSQL: " + sbCustom.toString());
        return new String[]{sbBase.toString(), sbCustom.toString()};
    }

    private void getFilterString(StringBuffer sb, ReqFilterCondition condtion, List<String> args) {
        // showFlag 2 builds an IN list from values separated by ";". Example: "1;2" on a numeric
        // base column gives " in (1,2)"; on created_user, RQ_Last_Mender or a custom column it
        // gives " in (?,?)" with both values added to args.
        if (condtion.getShowFlag() == 2) {
            sb.append(" in (");
            String[] values = condtion.getFilterValue().split(";");
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                if (condtion.isBase() &&
                        !condtion.getColumnName().equalsIgnoreCase("created_user") &&
                        !condtion.getColumnName().equalsIgnoreCase("RQ_Last_Mender")) {
                    // Values written directly into the SQL are passed through Integer.parseInt, so
                    // non-numeric text throws NumberFormatException instead of reaching the query.
                    sb.append(Integer.parseInt(values[i]));
                } else {
                    sb.append("?");
                    args.add(values[i]);
                }
            }
            sb.append(")");
        } else {
            // String.valueOf turns a null filter value into the text "null", which is then bound
            // as the argument.
            String value = String.valueOf(condtion.getFilterValue());
            // L, R and LR bind the value with a leading, trailing or both-sided "%" for LIKE; S
            // and SE bind it for < and <=.
            if (condtion.getFilterType().equals("L")) {
                sb.append(" like ?");
                args.add("%" + value);
            } else if (condtion.getFilterType().equals("R")) {
                sb.append(" like ?");
                args.add(value + "%");
            } else if (condtion.getFilterType().equals("LR")) {
                sb.append(" like ?");
                args.add("%" + value + "%");
            } else if (condtion.getFilterType().equals("S")) {
                sb.append(" < ?");
                args.add(value);
            } else if (condtion.getFilterType().equals("SE")) {
                sb.append(" <= ?");
                args.add(value);
            } else if (condtion.getFilterType().equals("DT")) {
                // A DT value is appended as SQL text after " and ", so it must pass isDateRange
                // first or IllegalArgumentException is thrown.
                if (!isDateRange(condtion.getFilterValue())) {
                    throw new IllegalArgumentException("invalid date range");
                }
                sb.append(" and ").append(condtion.getFilterValue());
            } else {
                // Any other filter type is used as the operator itself and must consist of <, >, =
                // and ! characters or be "like" in any case; the value is bound as the argument.
                if (!condtion.getFilterType().matches("(?i)[<>=!]+|like")) {
                    throw new IllegalArgumentException("invalid filter type");
                }
                sb.append(" ").append(condtion.getFilterType()).append(" ?");
                args.add(value);
            }
        }
    }


    @Override
    public JSONObject getRequirementByIdOrName(JSONObject param) {
        JSONObject returnObj = new JSONObject();
        try {
            int projectId = param.getInt("projectId");
            String value = param.getString("value");
            Vector<Requirement> reqVector = tcReqDao.getRequirementByIdOrName(projectId, value);
            if (reqVector != null) {
                // userName is read with get(...).toString(), so a missing key throws and is
                // reported as query_reqInfo_fail; a null vector is reported as no_query_reqInfo.
                returnObj.put("reqArr", getGenerateTreeArr(reqVector, projectId, param.get("userName").toString()));
                returnObj.put("flag", true);
            } else {
                returnObj.put("flag", false);
                returnObj.put("errorInfo", "no_query_reqInfo");
            }
        } catch (Exception e) {
            returnObj.put("flag", false);
            returnObj.put("errorInfo", "query_reqInfo_fail");
            e.printStackTrace();
        }
        return returnObj;
    }

    public JSONObject getFileProperty() throws Exception {
        // Returns 26 entries pairing indexes 0 to 25 with the letters A to Z, under the key
        // "propetryIndex" as spelled here.
        String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        JSONObject returnObj = new JSONObject();
        try {
            JSONArray filePropertyArr = new JSONArray();
            JSONObject fileProperty = null;
            for (int i = 0; i < 26; i++) {
                fileProperty = new JSONObject();
                fileProperty.put("propetryIndex", i);
                fileProperty.put("propertyValue", letters[i]);
                filePropertyArr.add(fileProperty);
            }
            returnObj.put("filePropertyArr", filePropertyArr);
            return returnObj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnObj;
    }

    @Override
    public JSONObject getProperty(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        try {
            // Combines the requirement attributes from queryReqAttribute's "returnInfo" with the
            // fixed letter list; a failure in either leaves flag false.
            JSONObject reqProperty = queryReqAttribute(param);
            returnJson.put("reqProperty", reqProperty.getJSONArray("returnInfo"));
            JSONObject fileProperty = getFileProperty();
            returnJson.put("filePropertyArr", fileProperty.getJSONArray("filePropertyArr"));
            returnJson.put("flag", true);
        } catch (Exception e) {
            returnJson.put("flag", false);
            e.printStackTrace();
        }
        return returnJson;
    }

    @Override
    public JSONObject reqMoveUp(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        try {
            // The DAO result is not used; only success or an exception is reported.
            tcReqDao.reqMoveUp(param);
            returnJson.put("flag", true);
        } catch (Exception e) {
            returnJson.put("flag", false);
            e.printStackTrace();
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
        }
        return returnJson;
    }

    @Override
    public JSONObject reqMoveLeft(JSONObject json) {
        JSONObject returnJson = new JSONObject();
        try {
            // For left and right moves the DAO's JSON becomes the response and "flag" is added to
            // it; when the DAO throws, the initial empty object is returned with flag false.
            returnJson = tcReqDao.reqMoveLeft(json);
            returnJson.put("flag", true);
        } catch (Exception e) {
            returnJson.put("flag", false);
            e.printStackTrace();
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
        }
        return returnJson;
    }

    @Override
    public JSONObject loadUsers(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        try {
            // The DAO result is stored under "userList" unchanged.
            returnJson.put("userList", tcReqDao.loadUsers(param));
            returnJson.put("flag", true);
        } catch (Exception e) {
            returnJson.put("flag", false);
            e.printStackTrace();
        }
        return returnJson;
    }

    @Override
    public JSONObject loadUsePointByRqId(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        // No try block here, so exceptions from the DAO reach the caller and no flag entry is set.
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
    public JSONObject saveUsePoint(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        try {
            // The DAO result is used as the flag; when it throws, the response has no "flag" key
            // at all.
            returnJson.put("flag", tcReqDao.saveUsePoint(param));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnJson;
    }

    @Override
    public JSONObject addUsePiontToTestPoint(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", false);
        try {
            // Starts with flag false; a duplicate test item name adds the message under
            // "returnInfo" and keeps flag false without calling the add.
            if (tcReqDao.isTestNameExist(param)) {
                returnJson.put("returnInfo", "测试项名称已经存在！");
            } else {
                returnJson.put("flag", tcReqDao.addUsePiontToTestPoint(param));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnJson;
    }

    @Override
    public JSONObject loadSceneByRqid(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", false);
        try {
            // flag turns true only after the scene list has been stored in the response.
            returnJson.put("sList", tcReqDao.loadSceneByRqid(param));
            returnJson.put("flag", true);
        } catch (Exception e) {
            e.printStackTrace();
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
            // As in saveUsePoint, the DAO's return value becomes "flag", and a failure leaves the
            // key out.
            returnJson.put("flag", tcReqDao.bingSceneByRqid(param));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnJson;
    }

    @Override
    public JSONObject loadTestPointBySceneId(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("list", tcReqDao.loadTestPointBySceneId(param));
        return returnJson;
    }


	public JSONObject cancelRelateRTPoint(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			// Removes the link between a requirement and test points; an exception leaves the
			// response without a "flag" key.
			returnJson.put("flag",tcReqDao.cancelRelateRTPoint(param));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnJson;
	}
	public JSONObject addRelateRTPoint(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			// Adds the link; the DAO's return value is the flag, absent when the call throws.
			returnJson.put("flag",tcReqDao.addRelateRTPoint(param));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnJson;
	}
	public JSONObject queryUserOfProject(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		List<UserTable> userList;
		try {
			// Only SQLException is caught; on that failure the response has no "existUser" entry.
			userList = tcReqDao.queryUserInCurrentProject(param.getInt("projectId"));
			returnJson.put("existUser",getUserInfo(userList));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return returnJson;
	}
	private JSONArray getUserInfo(List<UserTable> list){
		// A null list yields an empty array; otherwise each user is copied field by field,
		// including project role and mail subscription.
		JSONArray jsonArr = new JSONArray();
		if(list!=null){
			for(int i = 0 ; i < list.size() ; i ++){
				UserTable user = list.get(i);
				JSONObject json = new JSONObject();
				json.put("userName",user.getUsername());
				json.put("realName",user.getRealname());
				json.put("email", user.getEmail());
				json.put("role",user.getAccessLevel());
				json.put("projectRole",user.getProjectRole());
				json.put("id", user.getId());
				json.put("isBookMail", user.getIsBookMail());
				json.put("accessValue", user.getAccessLevelValue());
				json.put("defaultPM", user.getDefaultPM());
				jsonArr.add(json);
			}
		}else{
			return jsonArr;
		}
		return jsonArr;
	}
	@Override
	public JSONObject loadPriotryAndState(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		// Both lists come from lookups keyed by the names "req_priority" and "req_state" for the
		// project; without a try block, a missing projectId or a DAO exception reaches the caller.
		returnObj.put("priList",tcReqDao.loadReqPriotry("req_priority", param.getInt("projectId")));
		
		returnObj.put("stateList",tcReqDao.loadReqState("req_state", param.getInt("projectId")));
		return returnObj;
	}}
