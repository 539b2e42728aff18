/*
 * Turns JSON request parameters into calls on bug-tracking DAOs and the workflow engine, and
 * returns JSON results. Many public methods catch their own failures, log them, and report them
 * through a "flag" or "success" key with an "errorInfo" message instead of throwing. The list
 * queries share getQueryBean for paging, dates and users, then convert each BugTable through
 * getJSONObjectByButTable and attach custom field values keyed by bug id. The report methods cut a
 * date range into day or week sections and count bugs in each one. Saved filters become " and ..."
 * SQL fragments, and the status-name map filled by getBaseInfo is handed to the workflow update.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.FiltersTable;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.testcenter.FormBean.Fields;
import com.ixvavex.testcenter.util.FileMake;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.Factory.DAOFactroy;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.dao.inter.IBugReportDAO;
import com.lormeria.cbod.flex.dao.inter.IBugViewDAO;
import com.lormeria.cbod.flex.dao.inter.ICustomizeFieldsDao;
import com.lormeria.cbod.flex.dao.inter.IFilterDAO;
import com.lormeria.cbod.flex.dao.inter.IRptDataDAO;
import com.lormeria.cbod.flex.dao.inter.ITcSetRunDAO;
import com.lormeria.cbod.flex.service.inter.BugManageService;
import com.lormeria.cbod.flex.service.inter.ICustomizeFieldsService;
import com.lormeria.cbod.flex.synchornized.BugWorkflowDeal;
import com.lormeria.cbod.priority.QueryParameterBean;
import com.lormeria.cbod.sessionbean.WorkflowBean;
import com.lormeria.util.OutBugZipUtil;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;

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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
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

/**
 * Extends BugMWorkFlowServiceImpl, from which it uses pickDao, queryForProjectPLMemos,
 * getNextActivityRoles, getBugListByFilter and getBugListCountByFilter; none of these is declared
 * in this class.
 */
public class BugManageServiceImpl extends BugMWorkFlowServiceImpl implements BugManageService {
    private Logger log = Logger.getLogger(BugManageServiceImpl.class);

    /**
     * Each DAO and service handle is fetched once from a factory singleton when the instance is
     * built, so every method on one instance shares the same handles.
     */
    private IAccountDAO accountDAO = BugDAOFactory.getInstance().getAccountDAO();
    private IFilterDAO filterDAO = BugDAOFactory.getInstance().getFilterDAO();
    private IBugReportDAO bugreport = BugDAOFactory.getInstance().getBugReportDAO();
    private IBugViewDAO bugView = BugDAOFactory.getInstance().getBugViewDAO();
    private ITcSetRunDAO setRunDao = FlexDAOFactory.getInstance().getTcSetRunDAO();
    private ICustomizeFieldsService fieldsService = DAOFactroy.getInstance().getFieldsService();
    /**
     * Cache from workflow status id to status name, passed to BugWorkflowDeal.updateBug. It is
     * empty until getBaseInfo has run on this instance.
     */
    private HashMap<Integer, String> map_actIdToName = new HashMap<Integer, String>();
    private ICustomizeFieldsDao fieldsDao = DAOFactroy.getInstance().getFieldsDao();

    /**
     * Fills map_actIdToName from the given workflow's statuses, but only while the map is empty.
     * Once it has entries, later calls return at once whatever workflowId they pass, so the names
     * from the first workflow loaded stay in place.
     */
    public void getBaseInfo(int workflowId) {
        if (map_actIdToName != null && map_actIdToName.size() > 0)
            return;
        Map<Integer, Status> statusMap = getBugStatus(workflowId);
        if (statusMap != null) {
            for (Map.Entry<Integer, Status> entry : statusMap.entrySet()) {
                map_actIdToName.put(entry.getKey(), entry.getValue().getName());
            }
        } else {
            return;
        }

    }

    /**
     * Gathers the pick-list choices a bug form needs (reproducibility, severity, priority, status,
     * roles) for one project, plus the project's users grouped by access level. An exception
     * inside the try is only logged, so the caller gets whatever keys were added before the
     * failure.
     */
    private JSONObject queryBaseInfo(JSONObject param) {
        int projectId = param.getInt("projectId");
        JSONObject returnJson = new JSONObject();
        try {
            returnJson.put("reproducibility", queryForProjectPLMemos("bug_table_reproducibility", projectId));
            returnJson.put("severity", queryForProjectPLMemos("bug_table_severity", projectId));
            returnJson.put("priority", queryForProjectPLMemos("bug_table_priority", projectId));
            returnJson.put("status", queryForProjectPLMemos("bug_table_status", projectId));
            //获取当前项目下所有用户
            List<UserTable> userList = accountDAO.getCurrentProjectUsers(projectId);
            returnJson.put("userList", getUserArray(userList));
            returnJson.put("roleList", queryForProjectPLMemos("user_table_access_level", projectId));
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return returnJson;
    }

    @Override
    public JSONObject queryBugBaseInfo(JSONObject param) {
        int projectId = param.getInt("projectId");
        JSONObject returnJson = null;
        try {
            returnJson = queryBaseInfo(param);
            returnJson.put("success", true);
            returnJson.put("fieldsList", this.fieldsService.getFieldsByProjectId(param).get("jsonArr"));
            // This put overwrites the access-level role list set in queryBaseInfo under the same
            // key.
            returnJson.put("roleList", getNextActivityRoles(param.getInt("workFlowId"), 1, projectId));
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
            returnJson.put("success", false);
            returnJson.put("msg", e.getMessage());
        }
        return returnJson;
    }

    @Override
    public JSONObject queryBugDetailBaseInfo(JSONObject param) {
        int projectId = param.getInt("projectId");
        int roleId = param.getInt("role");
        JSONObject returnJson = null;
        try {
            returnJson = queryBaseInfo(param);

            List<Fields> list = this.fieldsService.getFieldListByProjectId(projectId, roleId);
            returnJson.put("fieldsList", getFieldValue(list));
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return returnJson;
    }

    //获取字段值
    private JSONArray getFieldValue(List<Fields> list) {
        // Returns null, not an empty array, for a null or empty list. The caller stores that null
        // as the "fieldsList" value.
        if (null == list || (list != null && list.size() == 0)) return null;
        JSONArray fieldsArr = new JSONArray();
        JSONObject obj = null;
        for (Fields fields : list) {
            obj = new JSONObject();
            // The field's column sequence becomes the "id", so the client identifies fields by
            // column position rather than by a database key.
            obj.put("id", fields.getColumn_seq());
            obj.put("name", fields.getName());
            obj.put("type", fields.getType());
            obj.put("default_value", fields.getDefault_value());
            obj.put("valid_regexp", fields.getValidator_regexp());
            obj.put("length_min", fields.getLength_min());
            obj.put("length_max", fields.getLength_max());
            fieldsArr.add(obj);
        }
        return fieldsArr;
    }

    @Override
    public JSONObject queryField(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        Integer projectId = param.getInt("projectId");
        try {
            returnJson.put("fieldArr", fieldsDao.getFieldAndValue(param, projectId));
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return returnJson;
    }

    @Override
    public JSONObject getAllCustomField(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            Integer projectId = param.getInt("projectId");
            JSONArray fieldArr = bugView.getFieldInfo(projectId, -1, param.getInt("role"));
            returnJson.put("fieldArr", fieldArr);
        } catch (Exception ex) {
            log.error(ex.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    @Override
    public JSONObject queryFilterList(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int projectId = param.getInt("projectId");
            int userId = param.getInt("userId");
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
                    json.put("filterStringName", filter.getFilterStringName());
                    jsonArr.add(json);
                }
            }
            returnJson.put("filterList", jsonArr);
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "load filter fail");
        }
        return returnJson;
    }

    /**
     * Groups users into {level, children} objects by walking the list and starting a new group
     * whenever the access level changes. Only runs of equal level are merged, so the input must be
     * sorted by level for one group per level: levels 10,10,25,10 give three groups (10 with two
     * users, 25 with one, 10 with one). Level 0 doubles as the "no group yet" marker, so a user at
     * level 0 joins the group of the next nonzero level that follows.
     */
    private JSONArray getUserArray(List<UserTable> items) {
        JSONArray userMap = new JSONArray();
        if (items == null) return null;
        int level = 0;
        JSONArray children = new JSONArray();
        for (UserTable user : items) {
            if (level == 0) {
                level = user.getAccessLevel();
            } else {
                if (level != user.getAccessLevel()) {
                    JSONObject group = new JSONObject();
                    group.put("level", level);
                    group.put("children", children);
                    userMap.add(group);
                    children = new JSONArray();
                    level = user.getAccessLevel();
                }
            }
            JSONObject json = new JSONObject();
            json.put("id", user.getId());
            // Label has the form "realname [username]".
            json.put("label", user.getRealname().concat(" [").concat(user.getUsername()).concat("]"));
            children.add(json);
        }
        // Flushes the last group, which the loop never closes; an empty input list yields an empty
        // array.
        if (children.size() > 0) {
            JSONObject group = new JSONObject();
            group.put("level", level);
            group.put("children", children);
            userMap.add(group);
        }
        return userMap;
    }

    /**
     * Builds the standard failure object with the exception message as "errorInfo", and prints and
     * logs the exception as well.
     */
    private JSONObject getErrorInfo(Exception e) {
        JSONObject returnInfo = new JSONObject();
        returnInfo.put("flag", false);
        returnInfo.put("errorInfo", e.getMessage());
        e.printStackTrace();
        log.error(e.getMessage());
        return returnInfo;
    }

    @Override
    public JSONObject getBugList(JSONObject param) throws Exception {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        JSONArray jsonArr = new JSONArray();
        QueryParameterBean querybean = getQueryBean(param);
        try {
            Integer projectId = param.getInt("projectId");
            List<BugTable> list = bugView.getBugList(querybean, projectId, param);
            HashMap<Integer, JSONArray> fieldVArr = null;
            // Custom field values are fetched only for a non-empty page. When they are fetched,
            // the map is keyed by bug id.
            if (list.size() > 0) {
                fieldVArr = bugView.getBugFieldValue(projectId, list);
            }
            Integer total = bugView.getBugListCount(querybean, "", projectId, -1);
            // Runs before the loop, so anything it sets on the list's entries is in place when
            // getJSONObjectByButTable reads each bug.
            bugView.getBugDescriptionList(list, projectId);
            for (BugTable bt : list) {
                JSONObject json = getJSONObjectByButTable(bt);
                if (fieldVArr != null)
                    json.put("fieldValueArr", fieldVArr.get(json.getInt("id")));
                jsonArr.add(json);
            }
            returnJson.put("returnInfo", jsonArr);
            returnJson.put("total", total);
        } catch (Exception e) {
            log.info("bug query fail:" + e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "query Bug fail");
        }
        return returnJson;
    }

    @Override
    public JSONObject getBugListByField(JSONObject param) throws Exception {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        JSONArray jsonArr = new JSONArray();
        QueryParameterBean querybean = getQueryBean(param);
        try {
            Integer projectId = param.getInt("projectId");
            int fieldType = param.getInt("fieldType");
            int categoryId = param.get("catetoryId") == null ? -1 : param.getInt("catetoryId");
            List<BugTable> list = null;
            if (fieldType == 1) {//字段是缺陷表原有字段
                list = bugView.getBugListByField(querybean, param.getString("condition"), projectId, categoryId);
            } else {//字段是自定义的字段
                list = bugView.getBugList(querybean, projectId, param);
            }

            HashMap<Integer, JSONArray> fieldVArr = null;
            if (list.size() > 0) {
                fieldVArr = bugView.getBugFieldValue(param.getInt("projectId"), list);
            }
            Integer total = bugView.getBugListCount(querybean, param.getString("condition"), projectId, categoryId);
            // Must run before the loop so that bt.getReqId() returns the linked requirement id
            // written into each row.
            bugView.getRequirementRqIdByBugId(list, projectId);
            bugView.getBugDescriptionList(list, projectId);
            for (BugTable bt : list) {
                JSONObject json = getJSONObjectByButTable(bt);
                json.put("rqId", bt.getReqId());
                if (fieldVArr != null)
                    json.put("fieldValueArr", fieldVArr.get(json.getInt("id")));
                jsonArr.add(json);
            }

            returnJson.put("returnInfo", jsonArr);
            returnJson.put("total", total);
        } catch (Exception e) {
            log.info("bug query fail:" + e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "query Bug fail");
        }
        return returnJson;
    }

    /**
     * Converts request parameters into a QueryParameterBean. Dates are widened to whole days: a
     * "yyyy-MM-dd" start gets " 00:00:00" and an end gets " 23:59:59", while empty strings leave
     * the bean fields unset. user_ids "3;7" becomes person_Id ["3","7"], and the raw string is
     * kept too. pageIndex and pageCount default to 0 and 15 when absent; every other key is read
     * unconditionally.
     */
    private QueryParameterBean getQueryBean(JSONObject param) {
        QueryParameterBean querybean = new QueryParameterBean();
        String startTime = param.getString("startTime");
        String endTime = param.getString("endTime");
        String user_ids = param.getString("user_ids");
        if (startTime != null && !"".equals(startTime)) {
            querybean.beginTime = startTime.concat(" 00:00:00");
        }
        if (endTime != null && !"".equals(endTime)) {
            querybean.endTime = endTime.concat(" 23:59:59");
        }
        if (user_ids != null && !"".equals(user_ids)) {
            querybean.person_Id = user_ids.split(";");
        }
        querybean.user_ids = user_ids;
        querybean.statusId = param.getString("statusId");
        querybean.orderType = param.getString("orderType");
        querybean.orderStatus = param.getString("orderData");
        querybean.pageIndex = (param.get("pageIndex") == null) ? 0 : param.getInt("pageIndex");
        querybean.pageCount = (param.get("pageCount") == null) ? 15 : param.getInt("pageCount");
        querybean.current_project_id = param.getInt("projectId");
        querybean.flag = param.getInt("flag");
        querybean.my_id = param.getString("userId");
        return querybean;
    }

    @Override
    public JSONObject updateBug(JSONObject param, WorkflowBean wfBean) {
        return BugWorkflowDeal.updateBug(param, map_actIdToName, wfBean);
    }

    @Override
    public JSONObject saveFilter(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        FiltersTable filter = new FiltersTable();
        filter.setId(param.getInt("id"));
        filter.setUserId(param.getInt("userId"));
        filter.setProjectId(param.getInt("projectId"));
        filter.setIsPublic((byte) param.getInt("isPublic"));
        filter.setName(param.getString("filterName"));
        filter.setFilterString(param.getString("filterCondition"));
        filter.setFilterStringName(param.getString("filterStringName"));
        try {
            int filterId = filterDAO.saveFilter(filter);
            if (filterId == -1) {
                returnJson.put("flag", false);
                returnJson.put("errorInfo", "filter_already_exist");
            } else {
                returnJson.put("pkId", filterId);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "save_filter_fail");
        }
        return returnJson;
    }

    @Override
    public JSONObject deleteFilter(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        Integer projectId = param.getInt("projectId");
        try {
            filterDAO.deleteFilters(param.getInt("id"), projectId);
        } catch (SQLException e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "delete filter fail");
        }
        return returnJson;
    }

    @Override
    public JSONObject getReportData(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            IRptDataDAO rptDataDAO = FlexDAOFactory.getInstance().getRptDataDAO();
            String startTime = param.getString("startTime");
            String endTime = param.getString("endTime");
            // When either bound is empty, the current month is used, from the first day at
            // 00:00:00.000 to the last day at 23:59:59.999.
            if ("".equals(startTime) || "".equals(endTime)) {
                String[] dateArr = getCurrentMonthFirstAndLastDate();
                startTime = dateArr[0] + " 00:00:00.000";
                endTime = dateArr[1] + " 23:59:59.999";
            }
            int useType = param.getInt("type");
            int projectId = param.getInt("projectId");
            int workFlowId = param.getInt("workFlowId");
            // A bound that is still null or empty falls back to the range from the project's
            // creation date to now.
            if (startTime == null || endTime == null || "".equals(startTime) || "".equals(endTime)) {
                startTime = rptDataDAO.getProjectCreateDate(projectId);
                endTime = StringUtil.getNow1();
            }
            int daydistance = rptDataDAO.showDayDistance(startTime, endTime);
            // Weekly reports turn days into weeks, rounding up: 10 days gives 10/7 + 1 = 2 buckets
            // and 14 gives 2. Daily reports keep the day count. The default type switches to weeks
            // only past 31 days, so 31 stays 31 while 45 becomes 45/7 + 1 = 7.
            if (3 == useType) {
                daydistance = daydistance % 7 == 0 ? daydistance / 7 : daydistance / 7 + 1;
            } else if (2 == useType) {
            } else {
                if (daydistance > 31) {
                    daydistance = daydistance % 7 == 0 ? daydistance / 7 : daydistance / 7 + 1;
                }
            }
            // The bucket count goes to the DAO before the date and data calls that follow. Any
            // type other than 1 to 3 skips building dates.
            rptDataDAO.setDateindex(daydistance);
            if (useType == 1) {
                rptDataDAO.getDefaultDate(startTime, endTime);

            } else if (useType == 2) {
                rptDataDAO.getDayDate(startTime, endTime);

            } else if (useType == 3) {

                rptDataDAO.getWeekDate(startTime, endTime);
            }
            rptDataDAO.getData(projectId, startTime, endTime);


            Map<Integer, Status> statusMap = getBugStatus(workFlowId);
            Map<Integer, Object[]> tmpMap = rptDataDAO.getAllstatusMap();
            JSONArray statusArr = null;
            if (tmpMap.size() > 0) {
                statusArr = new JSONArray();
                int maplen = tmpMap.size();
                for (int i = 0; i < maplen; i++) {
                    // Position i in the DAO's status map is paired with workflow status id i+1,
                    // and only positions whose status exists in the workflow are emitted. For
                    // workflow statuses {1,2,4} and four positions, entries 0, 1 and 3 are
                    // returned.
                    if (statusMap.containsKey(i + 1)) {
                        Object[] ob = tmpMap.get(i);
                        JSONObject json = new JSONObject();
                        json.put("field", ob[0]);
                        json.put("value", ob[1]);
                        statusArr.add(json);
                    }
                }
            }
            returnJson.put("status", statusArr);
            tmpMap = rptDataDAO.getAllServirityMap();
            JSONArray servirityArr = null;
            if (tmpMap.size() > 0) {
                servirityArr = new JSONArray();
                int maplen = tmpMap.size();
                for (int i = 0; i < maplen; i++) {
                    Object[] ob = tmpMap.get(i);
                    JSONObject json = new JSONObject();
                    json.put("field", ob[0]);
                    json.put("value", ob[1]);
                    servirityArr.add(json);
                }
            }
            returnJson.put("servirity", servirityArr);

            JSONArray dateArr = new JSONArray();
            int[] bugdatadate = new int[daydistance];
            String[] bugdate = rptDataDAO.getBug_date();
            // Each non-null date label is cut to its first 8 characters before it is used as a
            // chart label.
            for (int i = 0; i < bugdate.length; i++) {
                if (bugdate[i] != null)
                    bugdate[i] = bugdate[i].substring(0, 8);
            }

            bugdatadate = rptDataDAO.getBug_date_data();
            // The loop runs daydistance times over the DAO arrays, so those arrays must hold at
            // least that many entries. Buckets without a date label are skipped.
            for (int i = 0; i < daydistance; i++) {
                if (bugdate[i] != null) {
                    JSONObject json = new JSONObject();
                    json.put("field", bugdate[i]);
                    json.put("value", bugdatadate[i]);
                    dateArr.add(json);
                }
            }
            returnJson.put("dateData", dateArr);

            JSONArray watchArr = new JSONArray();
            int[] dayopen = rptDataDAO.getDayopen();
            int[] dayclose = rptDataDAO.getDayclose();
            int unCloseNum = 0;
            for (int i = 0; i < daydistance; i++) {
                if (bugdate[i] != null) {
                    JSONObject json = new JSONObject();
                    json.put("open", dayopen[i]);
                    json.put("close", dayclose[i]);
                    // Running count of bugs still open: each bucket adds its openings and
                    // subtracts its closings. Open 5 and close 2 gives 3; a following bucket with
                    // open 1 and close 4 gives 0.
                    unCloseNum = dayopen[i] + unCloseNum - dayclose[i];
                    json.put("allcount", unCloseNum);
                    json.put("date", bugdate[i]);
                    watchArr.add(json);
                }
            }
            returnJson.put("watchData", watchArr);

            JSONArray reportArr = null;
            // The reporter id, name and count arrays are parallel and indexed up to getTypenum().
            // When that count is 0, "reporter" is null.
            if (rptDataDAO.getTypenum() > 0) {
                reportArr = new JSONArray();
                for (int i = 0; i < rptDataDAO.getTypenum(); i++) {
                    JSONObject json = new JSONObject();
                    json.put("username", rptDataDAO.getBug_reporterId()[i]);
                    json.put("realname", rptDataDAO.getBug_reporter()[i]);
                    json.put("num", rptDataDAO.getBug_rep_num()[i]);
                    reportArr.add(json);
                }
            }
            returnJson.put("reporter", reportArr);

            returnJson.put("showType", rptDataDAO.getFlag());
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "get report fail");
        }
        return returnJson;
    }

    @Override
    public JSONObject getProjectProcessReportData(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        try {
            int projectId = param.getInt("projectId");
            IRptDataDAO rptDataDAO = FlexDAOFactory.getInstance().getRptDataDAO();
            String startTime = rptDataDAO.getMinBugDateSubmit(projectId);
            if ("".equals(startTime)) {
                startTime = StringUtil.getNowShort();
            }
            startTime = startTime.concat(" 00:00:00");
            String endTime = StringUtil.getNowShort() + " 23:59:59";
            param.put("startTime", startTime);
            param.put("endTime", endTime);
            returnJson = getReportData(param);
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "get report fail");
        }
        return returnJson;
    }

    /**
     * 通过当前日期，获取这个月的开始和结束，并都格式为String
     *
     * @return
     */
    public String[] getCurrentMonthFirstAndLastDate() {
        String[] dateArr = new String[2];
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();  //今天的日期  
        calendar.set(Calendar.DATE, 1);         //这个月的第一天
        dateArr[0] = format.format(calendar.getTime());
        calendar.roll(Calendar.DATE, -1);    //这个月的最后一天  
        dateArr[1] = format.format(calendar.getTime());
        return dateArr;
    }

    /**
     * True when any segment of the path, split on '/' or '\', is exactly "..". "a/../b" is
     * rejected, while "a..b" and "..a" pass.
     */
    private boolean hasParentSegment(String s) {
        for (String part : s.split("[/\\\\]")) {
            if ("..".equals(part)) return true;
        }
        return false;
    }

    @Override
    public JSONObject deleteBugFile(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            Integer projectId = param.getInt("projectId");
            int id = param.getInt("id");
            String fileName = param.getString("fileName");
            String timePath = param.getString("timePath");
            if (hasParentSegment(param.getString("path")) || hasParentSegment(timePath) || hasParentSegment(fileName)) {
                throw new IOException("invalid file path");
            }
            bugreport.deleteBugFile(id, projectId);
            String path = param.getString("path");
            String filePath = path.concat("/file/").concat(param.getString("projectId")).concat("/bug/").concat(timePath).concat("/").concat(fileName);
            File f = new File(filePath);
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "delete filter fail");
        }
        return returnJson;
    }

    @Override
    public JSONObject deleteOtherBugFile(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            Integer projectId = param.getInt("projectId");
            int bugId = param.getInt("bugId");
            String timePath = param.getString("timePath");
            String path = param.getString("path");
            if (hasParentSegment(path) || hasParentSegment(timePath)) {
                throw new IOException("invalid file path");
            }
            String filePath = path.concat("/file/").concat(projectId.toString()).concat("/bug/").concat(timePath);
            List<BugFileTable> list = null;
            if (bugId > 0)
                list = bugreport.getBugFileList(bugId, projectId);
            bugreport.deleteBugFileList(timePath, projectId);
            File file = new File(filePath);
            if (file.exists()) {
                File[] fileArr = file.listFiles();
                boolean flag = false;
                for (int i = 0; i < fileArr.length; i++) {
                    flag = false;
                    File tmpfile = fileArr[i];
                    if (list != null) {
                        for (BugFileTable bft : list) {
                            // A file is kept only when its name equals a title of one of the bug's
                            // attachment records; "flag" is reset for every file.
                            if (tmpfile.getName().equals(bft.getTitle())) {
                                flag = true;
                                break;
                            }
                        }
                    }
                    if (!flag) {
                        tmpfile.delete();
                    }
                }
                // With bugId 0 the folder itself is removed too; File.delete succeeds on a
                // directory only once it is empty.
                if (bugId == 0) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "delete filter fail");
        }
        return returnJson;
    }

    @Override
    public JSONObject getBugListByFilter(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            QueryParameterBean querybean = getQueryBean(param);
            int id = param.getInt("id");
            int projectId = param.getInt("projectId");
            StringBuffer condition = getFilterConditionByFiterIdId(id, querybean, projectId);
            if (condition != null) {
                JSONArray jsonArr = new JSONArray();
                List<BugTable> list = getBugListByFilter(projectId, condition, 1, querybean.pageIndex, querybean.pageCount, param.getString("condition"));
                Integer total = getBugListCountByFilter(projectId, condition, param.getString("condition"));
                HashMap<Integer, JSONArray> fieldVArr = null;
                if (list != null && list.size() > 0) {
                    fieldVArr = bugView.getBugFieldValue(param.getInt("projectId"), list);
                }
                bugView.getRequirementRqIdByBugId(list, projectId);
                bugView.getBugDescriptionList(list, projectId);
                for (BugTable bt : list) {
                    JSONObject json = getJSONObjectByButTable(bt);
                    if (fieldVArr != null)
                        json.put("fieldValueArr", fieldVArr.get(json.getInt("id")));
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
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "query bugList by filter fail");
        }
        return returnJson;
    }

    /**
     * Returns null when the filter does not exist in the project, otherwise its SQL fragment. An
     * existing filter with no conditions yields an empty, non-null buffer.
     */
    private StringBuffer getFilterConditionByFiterIdId(Integer id, QueryParameterBean querybean, Integer projectId) throws SQLException {
        FiltersTable filter = filterDAO.queryFilter(id, projectId);
        StringBuffer condition = null;
        if (filter != null) {
            condition = getFilterSql(filter);
        }
        return condition;
    }

    /**
     * 根据过虑组件的条件数组转变为sql语句
     *
     * @param filter
     * @return
     */
    private StringBuffer getFilterSql(FiltersTable filter) {
        StringBuffer sb = new StringBuffer();
        if (filter.getFilterString() != null && !"".equals(filter.getFilterString())) {
            String[] conditionArr = filter.getFilterString().split(";");
            for (int i = 0; i < conditionArr.length; i++) {
                String condition = conditionArr[i];
                int index = condition.indexOf(":");
                sb.append(" and ");
                sb.append(condition.substring(index + 1));
            }
            return sb;
        } else {
            return sb;
        }
    }

    /**
     * Single mapping from a BugTable row to the JSON shape used by the list, filter and
     * existence-check responses. Dates go through StringUtil formatting; the deadline uses the
     * short format. Several keys carry general-purpose columns under domain names, as the inline
     * notes say.
     */
    private JSONObject getJSONObjectByButTable(BugTable bt) throws Exception {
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
        json.put("dateSubmitted", StringUtil.getFormatDate(bt.getDateSubmitted()));
        json.put("lastUpdated", StringUtil.getFormatDate(bt.getLastUpdated()));
        json.put("status", bt.getStatus());
        // "activityId" is read from the sponsorship-total column, and the handler id is sent under
        // both "handleId" and "handerId".
        json.put("activityId", bt.getSponsorshipTotal());
        json.put("fk_case_id", bt.getCaseId());
        json.put("summary", bt.getSummary());
        json.put("deadLine", StringUtil.getFormatShortDate(bt.getDeadline()));
        json.put("description", bt.getDescription());
        json.put("reportId", bt.getReporterId());
        json.put("handerId", bt.getHandlerId());
        json.put("runCaseId", bt.getOsBuild());  //运行实例id  OS_BUILD
        json.put("bugcode", bt.getOs());   //缺陷代码 os
        json.put("sourceType", bt.getViewState());  //来源类型 ViewState
        json.put("proCode", bt.getVersion());  //项目代码 version
        json.put("proName", bt.getFixedInVersion());  //项目名称 fixed_in_version
        json.put("findPerson", bt.getPlatform());  //发现人 PLATFORM
        json.put("findUnit", bt.getBuild());    //发现单位 build
        json.put("transCode", bt.getCc_id());   //交易代码  cc_id
        json.put("rqId", bt.getReqId());  //req_id
        return json;
    }

    /**
     * Loads the full bug list for export. flag -1 runs the saved filter named by "filterId" with
     * mode 0 and zero paging; any other flag sets queryFlag 1 before the normal list query.
     * Returns null when the filter is missing. Descriptions are loaded only for a non-empty list.
     */
    private List<BugTable> getBugListForOut(JSONObject param) throws Exception {
        List<BugTable> bugList = null;
        int projectId = param.getInt("projectId");
        QueryParameterBean querybean = getQueryBean(param);
        if (querybean.flag == -1) { //通过过滤组件查询
            int filterId = param.getInt("filterId");
            StringBuffer condition = getFilterConditionByFiterIdId(filterId, querybean, projectId);
            if (condition != null) {
                bugList = getBugListByFilter(projectId, condition, 0, 0, 0, "");
            }
        } else {
            querybean.queryFlag = 1;
            bugList = bugView.getBugList(querybean, projectId, param);
        }
        if (bugList != null && bugList.size() > 0) {
            bugView.getBugListDescription(bugList, projectId);
        }
        return bugList;
    }

    @Override
    public JSONObject getBugFieldAll(JSONObject param) throws Exception {
        JSONObject returnObj = new JSONObject();
        try {
            returnObj.put("cfArr", fieldsDao.getBugFieldAll(param.getInt("projectId")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnObj;
    }

    @Override
    public JSONObject getComboBoxField(JSONObject param) throws Exception {
        JSONObject returnObj = new JSONObject();
        returnObj.put("cfArr", fieldsDao.getComboBoxField(param.getInt("projectId")));
        return returnObj;
    }

    @Override
    public JSONObject getBug(JSONObject param) throws Exception {
        JSONObject returnObj = new JSONObject();
        Integer projectId = param.getInt("projectId");
        List<BugTable> list = bugView.getBug(param, projectId);
        JSONArray bugArr = new JSONArray();
        JSONObject obj = null;

        bugView.getBugDescriptionList(list, projectId);
        for (BugTable bt : list) {
            obj = new JSONObject();
            obj.put("id", bt.getId());
            obj.put("alias", bt.getAlias());
            obj.put("bugnewid", bt.getBugnewid());
            obj.put("priority", bt.getPriority());
            obj.put("severity", bt.getSeverity());
            obj.put("category", bt.getCategoryId());
            obj.put("reproducibility", bt.getReproducibility());
            obj.put("handleId", bt.getHandlerId());
            obj.put("dateSubmitted", StringUtil.getFormatDate(bt.getDateSubmitted()));
            obj.put("lastUpdated", StringUtil.getFormatDate(bt.getLastUpdated()));
            obj.put("status", bt.getStatus());
            obj.put("activityId", bt.getSponsorshipTotal());
            obj.put("fk_case_id", bt.getCaseId());
            obj.put("summary", bt.getSummary());
            obj.put("deadLine", StringUtil.getFormatDate(bt.getDeadline()));
            obj.put("description", bt.getDescription());
            obj.put("reportId", bt.getReporterId());
            obj.put("handerId", bt.getHandlerId());
            bugArr.add(obj);
        }
        returnObj.put("bugArr", bugArr);
        return returnObj;
    }

    @Override
    public JSONObject mergeBug(JSONObject param) {
        JSONObject returnObj = new JSONObject();
        try {
            Integer projectId = param.getInt("projectId");
            bugView.mergeBug(param, projectId);
            returnObj.put("flag", true);
        } catch (Exception e) {
            returnObj.put("flag", false);
            e.printStackTrace();
        }
        return returnObj;
    }


    /**
     * Builds an OR-joined equality condition on a built-in bug column from the comma-separated
     * labels in "valueStr". Category labels are compared as text. Reporter names become ids
     * through the project's user map, and an SQLException there is rethrown unchecked. The
     * severity, status and priority labels become their 1-based position in the fixed arrays
     * below. The result has no surrounding parentheses, and an unknown colId gives "".
     */
    public String getDFieldConditionByType(JSONObject field, int projectId) {
        /**
         * 类别                  -1
         * 报告人                -2
         * 严重性                 -3
         * 状态                  -4
         * 紧急性                 -5
         */
        String field_condition = "";
        int id = field.getInt("colId");
        switch (id) {
            case -1: //-1：类别
                String[] fieldValueArr = field.getString("valueStr").split(",");
                int len = fieldValueArr.length;
                for (int i = 0; i < len; i++) {
                    if (i == 0) {
                        field_condition += "b.category = '" + fieldValueArr[i] + "'";
                    } else {
                        field_condition += " or b.category = '" + fieldValueArr[i] + "'";
                    }
                }
                break;
            case -2: //-2:报告人
                Map<String, Integer> userMap = null;
                try {
                    userMap = this.fieldsDao.getUserName(projectId);
                } catch (SQLException e) {
                    log.error(e.getMessage());
                    throw new IllegalStateException(e);
                }
                fieldValueArr = field.getString("valueStr").split(",");
                len = fieldValueArr.length;
                for (int i = 0; i < len; i++) {
                    if (i == 0) {
                        field_condition += "b.reporter_id = '" + userMap.get(fieldValueArr[i]) + "'";
                    } else {
                        field_condition += " or b.reporter_id = '" + userMap.get(fieldValueArr[i]) + "'";
                    }
                }
                break;
            case -3: //-3：严重性
                // Label at index i maps to code i+1. A label that is not in the array looks up
                // null and is written as 'null'.
                String[] severity = new String[]{"新特性", "微不足道", "文字错误", "不合理或别扭", "次要错误", "来得错误", "系统崩溃", "系统死锁"};
                Map<String, Integer> severityMap = new HashMap<String, Integer>();
                for (int i = 0; i < severity.length; i++) {
                    severityMap.put(severity[i], i + 1);
                }
                fieldValueArr = field.getString("valueStr").split(",");
                len = fieldValueArr.length;
                for (int i = 0; i < len; i++) {
                    if (i == 0) {
                        field_condition += "b.severity = '" + severityMap.get(fieldValueArr[i]) + "'";
                    } else {
                        field_condition += " or b.severity = '" + severityMap.get(fieldValueArr[i]) + "'";
                    }
                }
                break;
            case -4: //-4:状态
                String[] status = new String[]{"新建", "确认", "以分配", "正在修改", "修改完成",
                        "已驳回", "重开", "关闭"};
                Map<String, Integer> statusMap = new HashMap<String, Integer>();
                for (int i = 0; i < status.length; i++) {
                    statusMap.put(status[i], i + 1);
                }
                fieldValueArr = field.getString("valueStr").split(",");
                len = fieldValueArr.length;
                for (int i = 0; i < len; i++) {
                    if (i == 0) {
                        field_condition += "b.status = '" + statusMap.get(fieldValueArr[i]) + "'";
                    } else {
                        field_condition += " or b.status = '" + statusMap.get(fieldValueArr[i]) + "'";
                    }
                }
                break;
            case -5:
                String[] priority = new String[]{"无", "低", "中", "高", "加急", "特急"};
                Map<String, Integer> priorityMap = new HashMap<String, Integer>();
                for (int i = 0; i < priority.length; i++) {
                    priorityMap.put(priority[i], i + 1);
                }
                fieldValueArr = field.getString("valueStr").split(",");
                len = fieldValueArr.length;
                for (int i = 0; i < len; i++) {
                    if (i == 0) {
                        // For colId -5, the second and third priority labels give "b.priority =
                        // '2' or b.priority = '3'".
                        field_condition += "b.priority = '" + priorityMap.get(fieldValueArr[i]) + "'";
                    } else {
                        field_condition += " or b.priority = '" + priorityMap.get(fieldValueArr[i]) + "'";
                    }
                }
                break;
        }
        return field_condition;
    }

    /**
     * Turns one field rule into a SQL fragment on "column". fieldType 1 is a single comparison
     * built by getFieldCondition. Type 2 is an exclusive range, " 'begin' < col and col < 'end'".
     * Type 3 is a parenthesised OR list such as " (c = 'a' or c = 'b')" for valueStr "a,b".
     * field_value is consulted only by type 3 when df_field is 1; any other type gives "".
     */
    public String getFieldConditionByType(JSONObject field, JSONObject field_value) {
        String column = field.getString("column");
        String field_condition = "";
        int type = field.getInt("fieldType");
        switch (type) {
            case 1:
                field_condition = " " + column
                        + getFieldCondition(field.getInt("condition_type"), field.getString("condition_value"));
                break;
            case 2:
                field_condition = " '" + field.getString("beginTime") + "' < " + column + " and "
                        + column + " < '" + field.getString("endTime") + "'";
                break;
            case 3:
                String[] fieldValueArr = field.getString("valueStr").split(",");
                String value = "";
                int len = fieldValueArr.length;
                for (int i = 0; i < len; i++) {
                    // With df_field 1, each listed key is swapped for its value in field_value
                    // before it is compared.
                    if (field.getInt("df_field") == 1) {
                        value = field_value.getString(fieldValueArr[i]);
                    } else {
                        value = fieldValueArr[i];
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
     * Maps a condition code to an operator suffix: 1 '>', 2 '<', 3 '=', 4 '!=', 5 contains, 6 ends
     * with, 7 starts with. For codes 1 to 4 a value matching an optional minus, digits and an
     * optional fraction stays unquoted: "-12.5" gives " > -12.5", while "1e3" and ".5" are quoted.
     * Codes outside 1 to 7 give "".
     */
    public String getFieldCondition(int type, String value) {
        String str = "";
        switch (type) {
            case 1:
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
     * Builds " and column = value". With x_df_field 1 the value is first looked up in field_value
     * by key and left unquoted when numeric. Otherwise the value is always quoted as given.
     */
    public String setX_Field_Condition(int x_df_field, String x_field_column, String x_field_name, String x_field_value, JSONObject field_value) {
        String X_Field_Condition_Str = "";
        if (x_df_field == 1) {
            String value = field_value.getString(x_field_value);
            if (value.matches("^(-?\\d+)(\\.\\d+)?$")) {
                X_Field_Condition_Str = " and " + x_field_column + " = " + value;
            } else {
                X_Field_Condition_Str = " and " + x_field_column + " = '" + value + "'";
            }
        } else {
            X_Field_Condition_Str = " and " + x_field_column + " = '" + x_field_value + "'";
        }
        return X_Field_Condition_Str;
    }

    @Override
    public JSONObject getSeriesData(JSONObject param) {
        JSONObject returnObj = new JSONObject();
        try {
            int projectId = param.getInt("projectId");
            String group_condition = param.getString("group_field_condition");//条件
            String group_field_column = param.getString("x_field_column");
            JSONArray group_field_value_arr = param.getJSONArray("x_field_value_arr");
            JSONArray horizontalAxis = new JSONArray();
            JSONArray horizontalAxis2 = new JSONArray();
            JSONArray bugReportTableData = new JSONArray();
            int len = group_field_value_arr.size();
            JSONObject name = new JSONObject();
            JSONArray flagJsonArr = new JSONArray();
            Map<String, String> flagKeyMap = null;
            for (int i = 0; i < len; i++) {
                JSONObject value = group_field_value_arr.getJSONObject(i);
                name.put(value.getString("value"), value.getString("name"));
                if ("severity".equals(group_field_column)) {//严重性
                    String flagValue = "P" + (i + 1);
                    JSONObject flagJson = new JSONObject();
                    flagJson.put("label", flagValue + " : " + value.getString("name"));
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
                    group_condition, group_field_column, projectId, name, flagKeyMap);
            // The first axis always holds the single series name "count".
            horizontalAxis.add("count");

            len = reportData.size();
            JSONObject t = new JSONObject();
            for (int i = 0; i < len; i++) {
                JSONObject data = reportData.getJSONObject(i);
                t.put("value" + i, data.getString("count"));
            }
            bugReportTableData.add(t);
            returnObj.put("horizontalAxis", horizontalAxis);
            returnObj.put("horizontalAxis2", horizontalAxis2);
            returnObj.put("bugReportTableData", bugReportTableData);
            returnObj.put("bugReportData", reportData);
            returnObj.put("flag", true);
            return returnObj;
        } catch (Exception e) {
            returnObj.put("flag", false);
            e.printStackTrace();
        }
        return returnObj;
    }

    /**
     * Reads the day or week sections for the requested range and labels each one as the start and
     * end dates without their first two characters. A "yyyy-MM-dd" string becomes "yy-MM-dd".
     */
    public JSONObject getTimeSeriesData(JSONObject param) {
        JSONObject returnObj = new JSONObject();
        try {
            param.getInt("projectId");
            String time_way = param.getString("time_way");
            String begin_time_str = param.getString("beginTime");
            String end_time_str = param.getString("endTime");

            List<Map<String, Object>> time_list = getDayOrWeek(Integer.parseInt(time_way), begin_time_str, end_time_str);
            JSONArray horizontalAxis = new JSONArray();
            JSONArray horizontalAxis2 = new JSONArray();
            int len = time_list.size();
            for (int i = 0; i < len; i++) {
                Map<String, Object> value = time_list.get(i);
                String beginTimeStr = value.get("beginTimeStr").toString();
                String endTimeStr = value.get("endTimeStr").toString();
                horizontalAxis2.add(beginTimeStr.substring(2, beginTimeStr.length()) + " " + endTimeStr.substring(2, endTimeStr.length()));
            }
            horizontalAxis.add("count");
            return returnObj;
        } catch (Exception e) {
            returnObj.put("flag", false);
            e.printStackTrace();
        }
        return returnObj;
    }

    /**
     * Cuts a range into sections described by maps with Date and "yyyy-MM-dd" string forms of the
     * start and end. Input strings are parsed with DateFormat.getDateInstance(), so they must be
     * in the JVM default locale's medium date style, or a ParseException is thrown. time_way 1
     * gives one section per day, 2 gives seven-day sections, and any other value gives an empty
     * list.
     */
    public List<Map<String, Object>> getDayOrWeek(int time_way, String begin_time_str, String end_time_str) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat dateFormat = DateFormat.getDateInstance();
        Calendar calendar = Calendar.getInstance();
        List<Map<String, Object>> times = new ArrayList<Map<String, Object>>();
        if (time_way == 1) {//每天
            Date begin_time = dateFormat.parse(begin_time_str);
            Date end_time = dateFormat.parse(begin_time_str);
            // Daily sections start and end on the same day, from begin through end inclusive. For
            // begin D and end D+2: D is added, D+1 is added on the next pass, and reaching D+2
            // adds that day and stops. A begin on or after the end yields just the begin day.
            while (true) {
                Map<String, Object> timeObj = new HashMap<String, Object>();
                timeObj.put("beginTime", begin_time);
                timeObj.put("beginTimeStr", format.format(begin_time));
                timeObj.put("endTime", end_time);
                timeObj.put("endTimeStr", format.format(end_time));
                times.add(timeObj);
                if (begin_time.compareTo(dateFormat.parse(end_time_str)) >= 0) {
                    break;
                }
                calendar.setTime(begin_time);
                calendar.add(Calendar.DATE, 1);
                Date new_time = calendar.getTime();
                begin_time = new_time;
                end_time = new_time;
                if (new_time.compareTo(dateFormat.parse(end_time_str)) == 0) {
                    Map<String, Object> timeObj2 = new HashMap<String, Object>();
                    timeObj2.put("beginTime", begin_time);
                    timeObj2.put("beginTimeStr", format.format(begin_time));
                    timeObj2.put("endTime", end_time);
                    timeObj2.put("endTimeStr", format.format(end_time));
                    times.add(timeObj2);
                    break;
                }
            }
        }
        if (time_way == 2) {//这里的每周：只是在原来：开始时间加上6天
            Date begin_time = dateFormat.parse(begin_time_str);
            Date end_time = null;
            // Sections cover [b, b+6], and the next starts at b+7; the last is clipped to the end
            // date. For a ten-day span D..D+9 this gives [D, D+6] and [D+7, D+9].
            while (true) {
                calendar.setTime(begin_time);
                calendar.add(Calendar.DATE, 6);
                end_time = calendar.getTime();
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
                    calendar.add(Calendar.DATE, 1);
                    begin_time = calendar.getTime();
                }
            }
        }
        return times;
    }

    @Override
    public void createBugReportExecl(JSONArray title_arr, JSONArray report_content_arr, String path) throws IOException {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet();
        HSSFRow titleRow = null;
        HSSFRow contentRow = null;
        HSSFCell titleCell = null;
        HSSFCell contentCell = null;
        HSSFRichTextString text = null;
        int rownum = 0;
        int colnum = 0;
        titleRow = sheet.createRow(rownum++);
        int len = title_arr.size();
        for (int i = 0; i < len; i++) {
            titleCell = titleRow.createCell(colnum++);
            text = new HSSFRichTextString(title_arr.getString(i));
            titleCell.setCellValue(text);
            sheet.setColumnWidth(i, 5000);
        }

        JSONObject report_content = null;
        int len2 = report_content_arr.size();
        for (int i = 0; i < len2; i++) {
            report_content = report_content_arr.getJSONObject(i);
            contentRow = sheet.createRow(rownum++);
            colnum = 0;
            for (int j = 0; j < len; j++) {
                String content = report_content.getString("value" + j);
                contentCell = contentRow.createCell(colnum++);
                text = new HSSFRichTextString(content);
                contentCell.setCellValue(text);
            }
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            workbook.write(fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    @Override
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
            if (time_way == 1) {
                timeList = createCustomTimeObj(time_section_arr);
                // An empty "time_section" array makes get(0) throw, which the catch turns into
                // flag=false.
                begin_time_str = dateFormate.format(timeList.get(0).get("startTime"));
                end_time_str = dateFormate.format(timeList.get(timeList.size() - 1).get("endTime"));
                begin_time_str = begin_time_str + " 00:00:00.000";
                end_time_str = end_time_str + " 23:59:59.999";
            }
            if (time_way == 2) {
                timeList = splitTime(begin_time_str, end_time_str, "1");
            }
            if (time_way == 3) {
                timeList = splitTime(begin_time_str, end_time_str, "7");
            }
            List<String> bugTimeList = new ArrayList<String>();
            fieldsDao.getTimeSeriesReprotData(projectId, begin_time_str, end_time_str, condition, bugTimeList);
            DateFormat dateFormat = DateFormat.getDateInstance();
            Map<String, Integer> totalBugTime = new HashMap<String, Integer>();

            for (Map<String, Date> section : timeList) {
                // Sections are keyed as "start/end" in yyyy-MM-dd form and start at 0, so sections
                // with no matching bugs still appear with count 0.
                totalBugTime.put(dateFormate.format(section.get("startTime")) + "/" + dateFormate.format(section.get("endTime")), 0);
                for (String bugTimeStr : bugTimeList) {
                    Date bugTime = dateFormat.parse(bugTimeStr);
                    if (bugTime.compareTo(section.get("startTime")) >= 0 && bugTime.compareTo(section.get("endTime")) <= 0) {
                        Integer totalCount = totalBugTime.get(dateFormate.format(section.get("startTime")) + "/" + dateFormate.format(section.get("endTime")));
                        totalCount = totalCount + 1;
                        totalBugTime.put(dateFormate.format(section.get("startTime")) + "/" + dateFormate.format(section.get("endTime")), totalCount);
                    }
                }
            }

            JSONArray horizontalAxis = new JSONArray();
            horizontalAxis.add("count");
            JSONArray horizontalAxis2 = new JSONArray();
            JSONArray bugReportData = new JSONArray();
            JSONObject obj = null;
            for (Map<String, Date> timeSection : timeList) {
                String name = dateFormate.format(timeSection.get("startTime")) + "/" + dateFormate.format(timeSection.get("endTime"));
                obj = new JSONObject();
                // A one-day section is labelled with its single date; longer sections keep the
                // "start/end" label.
                if (timeSection.get("startTime").compareTo(timeSection.get("endTime")) == 0) {
                    obj.put("name", dateFormate.format(timeSection.get("startTime")));
                    horizontalAxis2.add(dateFormate.format(timeSection.get("startTime")));
                } else {
                    obj.put("name", name);
                    horizontalAxis2.add(name);
                }

                obj.put("count", totalBugTime.get(name));
                bugReportData.add(obj);
            }

            JSONArray bugReportTableData = new JSONArray();
            int bugReportDataLen = bugReportData.size();
            obj = new JSONObject();
            for (int i = 0; i < bugReportDataLen; i++) {
                obj.put("value" + i, bugReportData.getJSONObject(i).get("count"));
            }
            bugReportTableData.add(obj);

            returnObj.put("horizontalAxis", horizontalAxis);
            returnObj.put("horizontalAxis2", horizontalAxis2);
            returnObj.put("bugReportTableData", bugReportTableData);
            returnObj.put("bugReportData", bugReportData);
            returnObj.put("flag", true);
            return returnObj;
        } catch (Exception e) {
            returnObj.put("flag", false);
            e.printStackTrace();
        }
        return returnObj;
    }

    /**
     * Splits a range into sections of timeIntervalStr days, each spanning start to start + (n-1):
     * "1" gives single days and "7" gives [d, d+6]. Equal dates give one section, a start after
     * the end gives an empty list, and a parse failure is printed and returns what was collected.
     * Parsing uses the default-locale date instance.
     */
    public List<Map<String, Date>> splitTime(String startTimeStr, String endTimeStr, String timeIntervalStr) {
        int timeInterval = Integer.parseInt(timeIntervalStr) - 1;
        DateFormat dateFormat = DateFormat.getDateInstance();
        List<Map<String, Date>> timeList = new ArrayList<Map<String, Date>>();
        try {
            Date startTime = dateFormat.parse(startTimeStr);
            Date endTime = dateFormat.parse(endTimeStr);
            startTime.compareTo(endTime);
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
            e.printStackTrace();
        }
        return timeList;
    }

    /**
     * Recursively appends sections, one call per section, clipping the last to endTime. For start
     * D, end D+9 and interval 6 it adds [D, D+6], recurses from D+7, and adds [D+7, D+9]. Each
     * section adds one stack frame, so a long range of one-day sections recurses once per day.
     */
    public void newTime(Date startTime, Date endTime, int timeInterval, List<Map<String, Date>> timeList) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        calendar.add(Calendar.DATE, timeInterval);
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
            calendar.add(Calendar.DATE, 1);
            this.newTime(calendar.getTime(), endTime, timeInterval, timeList);
        }
    }

    /**
     * Parses each {beginTime, endTime} pair with the default-locale date instance. A
     * ParseException ends the loop and keeps the sections parsed so far.
     */
    public List<Map<String, Date>> createCustomTimeObj(JSONArray timeArr) {
        DateFormat dateFormat = DateFormat.getDateInstance();
        List<Map<String, Date>> timeList = new ArrayList<Map<String, Date>>();
        JSONObject obj = null;
        int timeArrLen = timeArr.size();
        try {
            for (int i = 0; i < timeArrLen; i++) {
                obj = timeArr.getJSONObject(i);
                Map<String, Date> time = new HashMap<String, Date>();
                time.put("startTime", dateFormat.parse(obj.getString("beginTime")));
                time.put("endTime", dateFormat.parse(obj.getString("endTime")));
                timeList.add(time);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeList;
    }

    public List<Map<String, String>> createFieldValueObj(JSONObject fieldValueJson) {
        List<Map<String, String>> fieldValueObjList = new ArrayList<Map<String, String>>();
        return fieldValueObjList;
    }

    @Override
    public JSONObject getBugStatusInfo(JSONObject param) {
        JSONObject returnObj = new JSONObject();
        JSONArray bugStatusArr = new JSONArray();
        int workFlowId = param.getInt("workFlowId");
        try {
            Map<Integer, Status> statusMap = getBugStatus(workFlowId);
            if (statusMap != null) {
                for (Map.Entry<Integer, Status> entry : statusMap.entrySet()) {
                    bugStatusArr.add(entry.getValue().getName());
                }
            }
            returnObj.put("bugStatusArr", bugStatusArr);
            returnObj.put("flag", true);
        } catch (Exception e) {
            returnObj.put("flag", false);
            e.printStackTrace();
        }
        return returnObj;
    }


    /**
     * Reads the workflow by id from the engine singleton's workflow map and returns its statuses
     * keyed by status id.
     */
    private Map<Integer, Status> getBugStatus(int workFlowId) {
        Engine engine = Engine.getInstance();
        Map<Integer, Workflow> workFlowMap = engine.getWorkFlow();
        Workflow workFlow = workFlowMap.get(workFlowId);
        Map<Integer, Status> statusMap = workFlow.getStatuses();
        return statusMap;
    }

    @Override
    public JSONObject getBugreopenReport(JSONObject param) {
        JSONObject returnObj = new JSONObject();
        try {
            Integer projectId = param.getInt("projectId");
            JSONObject obj = bugreport.getBugreopenReport(param.getInt("projectId"),
                    param.getString("status"), param.getInt("num"),
                    param.getInt("startNum"), param.getInt("endNum"));
            double repetition_rate = 0;
            if (obj.getInt("bugNum") > 0) {
                double repetition_bug_arr = obj.getJSONArray("repetition_bug_arr").size();
                double bug_num = obj.getInt("bugNum");
                repetition_rate = repetition_bug_arr / bug_num * 100;
            }
            obj.put("repetition_num", obj.getJSONArray("repetition_bug_arr").size());
            obj.put("repetition_rate", repetition_rate + "%");

            JSONArray caseArr = obj.getJSONArray("repetition_bug_arr");
            if (caseArr != null) {
                int caseArrLen = caseArr.size();
                JSONObject caseObj = null;
                for (int i = 0; i < caseArrLen; i++) {
                    caseObj = caseArr.getJSONObject(i);
                    caseObj.put("description", bugView.getBugDescription(caseObj.getInt("bugTextId"), projectId));
                }
            }
            returnObj = obj;
            returnObj.put("flag", true);
        } catch (Exception e) {
            returnObj.put("flag", false);
            e.printStackTrace();
        }
        return returnObj;
    }

    @Override
    public JSONObject checkBugIsExist(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int bugNewId = param.getInt("bugNewId");
            int projectId = param.getInt("projectId");
            BugTable bt = bugreport.checkBugIsExist(projectId, bugNewId);
            if (bt == null) {
                returnJson.put("flag", false);
            } else {
                bt.setDescription(bugView.getBugDescription(bt.getBugTextId(), projectId));
                returnJson = getJSONObjectByButTable(bt);
                returnJson.put("flag", true);
            }
        } catch (Exception e) {
            returnJson.put("flag", false);
            e.printStackTrace();
        }
        return returnJson;
    }

    @Override
    public JSONObject updateHandPerson(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            bugView.updateHandPerson(param);
        } catch (Exception e) {
            e.printStackTrace();
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    @Override
    public JSONObject addBugDescription(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            Integer bugId = param.getInt("bugId");
            String description = Ixvavex.getUTFString(param.getString("description"));
            Integer projectId = param.getInt("projectId");
            bugView.addBugDescription(bugId, description, projectId);
        } catch (Exception e) {
            e.printStackTrace();
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    @Override
    public JSONObject addBugWorkflow(Integer projectId, Integer workflowId) {
        JSONObject returnJson = new JSONObject();
        JSONObject param = new JSONObject();
        param.put("condition", "");
        param.put("orderCondition", "");
        QueryParameterBean queryBean = new QueryParameterBean();
        queryBean.flag = 7;
        queryBean.current_project_id = projectId;
        queryBean.pageCount = 1000;
        try {
            List<BugTable> btList = bugView.getBugList(queryBean, projectId, param);
            bugreport.deleteOldWorkflow(btList);
            for (BugTable bug : btList) {
                System.out.println(bug.getAlias());
                bugreport.addBugWorkflow(bug, workflowId, 1);
            }
            bugreport.changeBugStatus(btList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnJson;
    }

    @Override
    public JSONObject loadProjectRole(JSONObject params) {
        JSONObject returnJson = new JSONObject();
        List<PickListItem> items = pickDao.queryForProjectPLMemos("user_table_access_level", params.getInt("projectId"));
        returnJson.put("roleList", getInfoArray(items));
        return returnJson;
    }

    /**
     * Maps each item's value to "id", its description to "label" and its display text to "desc".
     * An empty list gives null rather than an empty array.
     */
    private JSONArray getInfoArray(List<PickListItem> items) {
        JSONArray jsonArr = null;
        if (items.size() > 0) {
            jsonArr = new JSONArray();
            for (PickListItem item : items) {
                JSONObject json = new JSONObject();
                json.put("id", item.getValue());
                json.put("label", item.getDesc());
                json.put("desc", item.getDisplay());
                jsonArr.add(json);
            }
            return jsonArr;
        } else {
            return jsonArr;
        }
    }

    @Override
    public JSONObject loadUserByRole(JSONObject params) {
        JSONObject returnJson = new JSONObject();
        try {
            returnJson.put("userList", bugreport.loadUserByRole(params.getInt("projectId"), params.getInt("access_level")));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return returnJson;
    }}
