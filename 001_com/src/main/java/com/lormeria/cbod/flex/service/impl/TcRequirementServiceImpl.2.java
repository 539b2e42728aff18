package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.RequirementUsePoint;
import com.ralrivo.tc.model.HistoryModel;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcSceneDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.service.inter.TcRequirementService;
import com.lormeria.cbod.flex.service.word.JacobBean;
import com.lormeria.cbod.flex.tcd.bean.ScriptBandingInfo;
import com.lormeria.cbod.flex.tcd.bean.TCDImageBean;
import com.lormeria.cbod.flex.tcd.bean.TCDImageBeanVo;
import com.lormeria.cbod.flex.tcd.util.TCDWorkspaceHelper;
import com.lormeria.requirement.RequirementTreeNode;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class TcRequirementServiceImpl extends CommanServiceImpl implements
        TcRequirementService {
    protected ITestCaseDAO caseDao = FlexDAOFactory.getInstance().getTestCaseDAO();
    private ITcSceneDAO sceneDao = FlexDAOFactory.getInstance().getTcSceneDAO();

    Logger log = Logger.getLogger(TcRequirementServiceImpl.class);

    /***
     * 根据reqId,projectId获取该需求的自定义属性以及值
     */
    @Override
    public JSONObject getAttributeValueByReqId(JSONObject param) {
        int projectId = param.getInt("projectId");
        int reqId = param.getInt("reqId");
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            Map<Integer, AttriButeProject> attributeMap = tcReqDao.getAttributeProject(projectId, moduleType);
            JSONArray jsonArr = null;
            if (attributeMap != null) {
                jsonArr = new JSONArray();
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
     * 通过项目ID获取项目下所有的检查点组
     */
    @Override
    public JSONArray loadSetGroup(Integer projectId) {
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
     * 根据项目版本ID 获取需求包含信息
     */
    @Override
    public JSONObject loadReqByVersionId(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            Integer projectId = param.getInt("projectId");
            Integer versionId = param.getInt("versionId");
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

    /***
     * 通过需求ID获取需求下的所有场景
     */
    @Override
    public JSONArray loadSceneByRqIds(JSONObject jsonParam) {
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
                Iterator<JSONObject> it = jsonArray.iterator();
                while (it.hasNext()) {
                    jsonObj = (JSONObject) it.next();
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

    @Override
    public JSONArray querySceneCase(JSONObject param) {
        JSONArray jsonArr = null;
        try {
            jsonArr = (JSONArray) tcReqDao.querySceneCase(param.getString("reqId"), param.getInt("projectId"));
        } catch (Exception e) {
            e.printStackTrace();
            jsonArr = new JSONArray();
        }
        return jsonArr;
    }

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

    /*************************************
     * 加载需求变更历史
     ****************************************/
    @Override
    public JSONArray loadhistortyInfo(JSONObject param) {
        JSONArray jsonArr = null;
        try {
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
            tcReqDao.deleteHirstory(param.getInt("reqId"),param.getInt("projectId"), param.getString("update_date"));
            returnJson.put("flag", true);
        } catch (Exception e) {
            log.error("delete req history fail!");
            returnJson.put("flag", "delete_req_history_fail");
        }
        return returnJson;
    }

    /***********************************************
     * 获取需求变更历史记录
     **********************************************/
    public JSONArray getupdateInfo(JSONObject param) {
        JSONArray jsonArr = null;
        try {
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
     * 更新需求属性信息
     */
    public boolean updateReqStatus(String reqid, String value, int flag,
            Integer projectid, String userName, String lang) {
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
                    model.setOldValue(list.get(1).toString());
                    model.setNewValue(node.getTheme());
                    vecHis.add(model);
                }
                if (!node.getReqRBT().equals(list.get(7))) {
                    HistoryModel model = new HistoryModel();
                    model.setIndex(7);
                    model.setOldValue(list.get(7).toString());
                    model.setNewValue(node.getReqRBT());
                    vecHis.add(model);
                }
                if (!node.getDescription().equals(list.get(8))) {
                    HistoryModel model = new HistoryModel();
                    model.setIndex(8);
                    model.setOldValue(list.get(8).toString());
                    model.setNewValue(node.getDescription());
                    vecHis.add(model);
                }
            }
            if (node.getProirity() != RequirementTreeNode.compareString(list.get(3).toString(),RequirementTreeNode.requirementPriority(lang))) {
                HistoryModel model = new HistoryModel();
                model.setIndex(3);
                model.setOldValue(list.get(3).toString());
                model.setNewValue(RequirementTreeNode
                        .requirementPriority(lang)[node.getProirity()]);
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
        return this.getAttributeModuleByProjectId(param);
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
            String htmlContent = content;
            List<String> imagePathList = new ArrayList<String>();
            content = reparetInputImage(content, imagePathList);
            for(int i = 0; i < imagePathList.size(); i++){
                String img = imagePathList.get(i);
                img = img.replaceAll(url, "");
                if(!img.startsWith("/"))
                    img = "/".concat(img);
                img = basePath.concat("/").concat("..").concat(img);
                File f = new File(img);
                imagePathList.set(i, f.getAbsolutePath());
            }
            jacob = new JacobBean();
            wordF = jacob.createHTMLFile(path, content, imagePathList, htmlContent);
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
            index = bodyContent.indexOf("<img ");
            if(index == -1)break;
            temp = bodyContent.substring(0, index);
            bodyContent = bodyContent.substring(index);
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
            
            srcIndex = imgStr.indexOf("src=\"");
            imgStr = imgStr.substring(srcIndex + 5);
            srcStr = imgStr.substring(0, imgStr.indexOf("\""));
            if(!imageSrcList.contains(srcStr))
                imageSrcList.add(srcStr);
        }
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
    public List<TCDImageBeanVo> loadSubImageBeanAndSceneVo(JSONObject paramObj,TCDWorkspaceHelper helper) {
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
}
