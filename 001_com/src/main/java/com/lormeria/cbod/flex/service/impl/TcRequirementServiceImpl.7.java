package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ixvavex.manualtest.dao.module.ReqFilter;
import com.ixvavex.manualtest.dao.module.ReqFilterCondition;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.service.inter.TcRequirementService;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class TcRequirementServiceImpl extends CommanServiceImpl implements
        TcRequirementService {

    private ISetDAO setDAO = FlexDAOFactory.getInstance().getSetDAO();
    /**
     * 日志
     */
    Logger log = Logger.getLogger(TcRequirementServiceImpl.class);


    @Override
    public JSONObject addReqFilter(JSONObject param) {

        JSONObject returnObj = new JSONObject();
        returnObj.put("flag", true);
        try {
            Integer projectId = param.getInt("projectId");
            Integer userId = param.getInt("userId");
            String filterName = param.getString("filterName");
            Integer id = param.getInt("id");
            JSONArray detail = param.getJSONArray("detail");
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
            Map<Integer, AttriButeProject> attributeMap = tcReqDao.getAttributeProject(projectId, moduleType);
            Vector<ReqFilterCondition> vc = tcReqDao.queryFilterConditionByFilterId(filterId, projectId);
            if (vc != null) {
                JSONArray jsonArr = new JSONArray();
                for (ReqFilterCondition condtion : vc) {
                    JSONObject json = new JSONObject();
                    json.put("name", condtion.getColumnName());
                    if (condtion.getFilterFlag() != 1) {
                        AttriButeProject ab = attributeMap.get(condtion.getColumnIndex());
                        json.put("id", ab);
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
            String[] condtions = getFilterCondition(vc);
            Vector<ReqBean> reqVc = tcReqDao.getRequirementByFilterCondtion(condtions, projectId);
            if (reqVc != null && reqVc.size() > 0) {
                Map<Integer, ReqBean> keyMap = new HashMap<Integer, ReqBean>();
                List<ReqBean> reqList = new ArrayList<ReqBean>();
                ReqBean parentReq = null;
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
                Vector<ReqBean> treeVc = tcReqDao.getRequirementTreeMapByTier(tierList, projectId);
                boolean isRoot = false;
                for (ReqBean req : reqList) {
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


    private String[] getFilterCondition(Vector<ReqFilterCondition> vc) {
        StringBuffer sbBase = new StringBuffer();
        StringBuffer sbCustom = new StringBuffer();
        for (ReqFilterCondition condtion : vc) {
            if (condtion.getFilterFlag() == 1) {
                if (!condtion.getFilterType().equals("DT")) {
                    sbBase.append(" and ").append(condtion.getColumnName());
                }
                getFilterString(sbBase, condtion);
            } else {
                sbCustom.append(" and ").append("value").append(condtion.getColumnIndex());
                getFilterString(sbCustom, condtion);
            }
        }
        log.debug("baseCondtion: " + sbBase.toString());
        log.debug("sbCustomSQL: " + sbCustom.toString());
        return new String[]{sbBase.toString(), sbCustom.toString()};
    }

    private void getFilterString(StringBuffer sb, ReqFilterCondition condtion) {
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
                    sb.append(Integer.parseInt(values[i]));
                } else {
                    sb.append("'").append(values[i].replace("'", "''")).append("'");
                }
            }
            sb.append(")");
        } else {
            // quotes are doubled so the value stays inside its SQL string literal
            String quotedValue = String.valueOf(condtion.getFilterValue()).replace("'", "''");
            if (condtion.getFilterType().equals("L")) {
                sb.append(" like '%").append(quotedValue).append("'");
            } else if (condtion.getFilterType().equals("R")) {
                sb.append(" like '").append(quotedValue).append("%'");
            } else if (condtion.getFilterType().equals("LR")) {
                sb.append(" like '%").append(quotedValue).append("%'");
            } else if (condtion.getFilterType().equals("S")) {
                sb.append(" < '").append(quotedValue).append("'");
            } else if (condtion.getFilterType().equals("SE")) {
                sb.append(" <= '").append(quotedValue).append("'");
            } else if (condtion.getFilterType().equals("DT")) {
                sb.append(" and ").append(condtion.getFilterValue());
            } else {
                sb.append(" ").append(condtion.getFilterType())
                        .append(" '").append(quotedValue).append("'");
            }
        }
    }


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


    @Override
    public JSONObject getRequirementByIdOrName(JSONObject param) {
        JSONObject returnObj = new JSONObject();
        try {
            int projectId = param.getInt("projectId");
            String value = param.getString("value");
            Vector<Requirement> reqVector = tcReqDao.getRequirementByIdOrName(projectId, value);
            if (reqVector != null) {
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
            returnJson.put("flag", tcReqDao.bingSceneByRqid(param));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnJson;
    }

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

    @Override
    public JSONObject loadTestPointBySceneId(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("list", tcReqDao.loadTestPointBySceneId(param));
        return returnJson;
    }

}
