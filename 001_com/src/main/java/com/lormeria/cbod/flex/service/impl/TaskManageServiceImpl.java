/*
 * Serves task, review and requirement requests: each public method reads fields from a JSON
 * request, calls a DAO and maps the returned beans or row arrays into a JSON reply. Most task and
 * review calls go through the single taskDAO field; queryUsers uses accountDAO, and the user
 * lookups read PickListDAO statically. Many replies carry a boolean flag, preset to true and
 * replaced by false with an errorInfo code when an exception is caught. Editing a task reads the
 * stored task, rebuilds the new one with getTaskBean and diffs the two in getTaskUpdateHistory, so
 * the DAO gets the new bean together with its change records. When preceding tasks are chosen,
 * queryTasksName drops candidates that duplicateRemoval and duplicaMain find to lead back to the
 * task being edited.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.dao.inter.ITaskManageDAO;
import com.lormeria.cbod.flex.module.TaskBean;
import com.lormeria.cbod.flex.module.TaskHistory;
import com.lormeria.cbod.flex.module.TaskResource;
import com.lormeria.cbod.flex.service.inter.TaskManageService;
import com.norvono.dbi.PickListDAO;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import java.sql.Date;
import java.sql.SQLException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskManageServiceImpl implements TaskManageService {

    /**
     * Catch blocks that use this logger pass it only ex.getMessage(), so the stack trace is not
     * logged here; methods that also call printStackTrace send the trace to standard error.
     */
    Logger log = Logger.getLogger(TestCaseServiceImpl.class);

    /**
     * Obtained from the factory once, when the service object is built. Most methods delegate to
     * this one DAO, and it is the only state they share.
     */
    private ITaskManageDAO taskDAO = FlexDAOFactory.getInstance().getTaskManageDAO();

    /**
     * Used only by queryUsers to list the users of a project.
     */
    private IAccountDAO accountDAO = BugDAOFactory.getInstance().getAccountDAO();

    /**
     * Returns one page of tasks plus a total count. pageIndex and pageCount go only to the list
     * query, so total counts every matching task regardless of paging.
     */
    @Override
    public JSONObject loadTasks(JSONObject param) {

        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);

        try {

            int projectId = param.getInt("projectId");
            String userName = param.getString("userName");
            Integer pageIndex = param.getInt("pageIndex");
            Integer pageCount = param.getInt("pageCount");

            JSONArray taskArr = new JSONArray();

            TaskBean tb = new TaskBean();
            // The bean carries only loadFlag into the DAO. The same bean is reused for the count
            // below, so the page and the total are filtered the same way.
            tb.setLoadFlag(param.getInt("loadFlag"));

            List<TaskBean> taskList = taskDAO.loadTasks(tb, userName, projectId, pageIndex, pageCount);

            // A null list yields an empty taskList array; total is still queried and returned.
            if (taskList != null) {

                for (TaskBean bean : taskList) {

                    JSONObject json = new JSONObject();
                    json.put("id", bean.getId());
                    json.put("taskId", bean.getTaskId());
                    json.put("taskName", bean.getTaskName());
                    json.put("taskTimeLimit", bean.getTaskTimeLimit());
                    json.put("taskTimeLimitType", bean.getTaskTimeLimitType());
                    json.put("percent", bean.getPercent());
                    json.put("priority", bean.getPriority());
                    // Dates leave as short formatted strings through StringUtil, the same form
                    // getTaskBean parses back with getDbDate when a task is saved.
                    json.put("startDate", StringUtil.getFormatShortDate(bean.getStartDate()));
                    json.put("endDate", StringUtil.getFormatShortDate(bean.getEndDate()));
                    json.put("endDate", StringUtil.getFormatShortDate(bean.getEndDate()));
                    json.put("taskLastDateLimit",
                            StringUtil.getFormatShortDate(bean.getTaskLastDateLimit()));
                    json.put("taskDateType", bean.getTaskDateType());
                    json.put("taskDateLimit", StringUtil.getFormatShortDate(bean.getTaskDateLimit()));
                    json.put("taskType", bean.getTaskType());
                    json.put("taskState", bean.getTaskState());
                    json.put("creator", bean.getCreator());
                    json.put("principal", bean.getPrincipal());
                    json.put("remark", bean.getRemark());

                    taskArr.add(json);

                }

            }

            // An empty condition string is passed here, while loadTasksByField passes its own
            // condition, so each total matches the list it accompanies.
            int total = taskDAO.loadTasksAll(tb, userName, projectId, "");
            returnJson.put("total", total);
            returnJson.put("taskList", taskArr);

        } catch (Exception ex) {
            log.error(ex.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "load_Task_fail");
        }

        return returnJson;
    }

    /**
     * Same mapping as loadTasks, but the DAO also filters by the free-form condition string taken
     * from param.
     */
    @Override
    public JSONObject loadTasksByField(JSONObject param) {

        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);

        try {

            int projectId = param.getInt("projectId");
            String userName = param.getString("userName");
            Integer pageIndex = param.getInt("pageIndex");
            Integer pageCount = param.getInt("pageCount");

            JSONArray taskArr = new JSONArray();

            TaskBean tb = new TaskBean();
            tb.setLoadFlag(param.getInt("loadFlag"));

            String condition = param.getString("condition");

            List<TaskBean> taskList = taskDAO.loadTasksByField(tb, userName, projectId, pageIndex,
                    pageCount, condition);

            if (taskList != null) {

                for (TaskBean bean : taskList) {

                    JSONObject json = new JSONObject();
                    json.put("id", bean.getId());
                    json.put("taskId", bean.getTaskId());
                    json.put("taskName", bean.getTaskName());
                    json.put("taskTimeLimit", bean.getTaskTimeLimit());
                    json.put("taskTimeLimitType", bean.getTaskTimeLimitType());
                    json.put("percent", bean.getPercent());
                    json.put("priority", bean.getPriority());
                    json.put("startDate", StringUtil.getFormatShortDate(bean.getStartDate()));
                    json.put("endDate", StringUtil.getFormatShortDate(bean.getEndDate()));
                    json.put("endDate", StringUtil.getFormatShortDate(bean.getEndDate()));
                    json.put("taskLastDateLimit",
                            StringUtil.getFormatShortDate(bean.getTaskLastDateLimit()));
                    json.put("taskDateType", bean.getTaskDateType());
                    json.put("taskDateLimit", StringUtil.getFormatShortDate(bean.getTaskDateLimit()));
                    json.put("taskType", bean.getTaskType());
                    json.put("taskState", bean.getTaskState());
                    json.put("creator", bean.getCreator());
                    json.put("principal", bean.getPrincipal());
                    json.put("remark", bean.getRemark());

                    taskArr.add(json);

                }

            }

            // Passing the same condition keeps total consistent with the filtered page.
            int total = taskDAO.loadTasksAll(tb, userName, projectId, condition);
            returnJson.put("total", total);
            returnJson.put("taskList", taskArr);
        } catch (Exception ex) {
            log.error(ex.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "load_Task_fail");
        }

        return returnJson;
    }

    /**
     * Lists the users of a project for selection, converted by getUserArray.
     */
    @Override
    public JSONObject queryUsers(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);

        try {

            int projectId = param.getInt("projectId");
            List<UserTable> userList = accountDAO.getCurrentProjectUsers(projectId);

            returnJson.put("userList", getUserArray(userList));

        } catch (Exception ex) {
            log.error(ex.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "load_users_fail");
        }

        return returnJson;
    }

    /**
     * Converts users to id/label pairs for a picker. A null list returns null rather than an empty
     * array; the JSONArray created above is discarded in that case.
     */
    private JSONArray getUserArray(List<UserTable> items) {

        JSONArray userMap = new JSONArray();
        if (items == null) {
            return null;
        }

        for (UserTable user : items) {

            JSONObject json = new JSONObject();
            json.put("id", user.getUsername());
            // Label is the real name followed by the login in brackets; realname "R" and username
            // "u" give "R [u]". A null real name would throw here and fail the whole request.
            json.put("label", user.getRealname().concat(" [").concat(user.getUsername()).concat("]"));
            userMap.add(json);

        }

        return userMap;
    }

    /**
     * Creates a task from the request fields and reports its identifiers.
     */
    @Override
    public JSONObject addTask(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);

        try {

            TaskBean tb = getTaskBean(param);

            taskDAO.addTask(tb, param.getInt("projectId"));

            // id and taskId are read back from tb after the DAO call, so they hold whatever
            // addTask set on the bean; they are not taken from param.
            returnJson.put("id", tb.getId());
            returnJson.put("taskId", tb.getTaskId());

        } catch (Exception ex) {
            log.error(ex.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "add_task_fail");
        }

        return returnJson;

    }

    /**
     * Builds a TaskBean from request keys; every listed key must be present, since the json-lib
     * getters throw on a missing one. Date strings pass through StringUtil.getDbDate, whose
     * ParseException propagates to the caller's catch.
     */
    private TaskBean getTaskBean(JSONObject param) throws ParseException {

        TaskBean tb = new TaskBean();
        tb.setTaskName(param.getString("taskName"));
        tb.setRemark(param.getString("remark"));
        tb.setPrincipal(param.getString("principal"));
        tb.setTaskTimeLimit(param.getInt("taskTimeLimit"));
        tb.setTaskTimeLimitType(param.getInt("taskTimeLimitType"));
        tb.setTaskType(param.getInt("taskType"));
        tb.setPercent(param.getInt("percent"));
        tb.setPriority(param.getInt("priority"));
        tb.setStartDate(StringUtil.getDbDate(param.getString("startDate")));
        tb.setEndDate(StringUtil.getDbDate(param.getString("endDate")));
        tb.setTaskLastDateLimit(StringUtil.getDbDate(param.getString("taskLastDateLimit")));
        tb.setTaskDateType(param.getInt("taskDateType"));
        tb.setTaskDateLimit(StringUtil.getDbDate(param.getString("taskDateLimit")));
        tb.setTaskState(param.getInt("taskState"));
        // The creator is the requesting user ("userName"); no separate creator key is read.
        tb.setCreator(param.getString("userName"));

        JSONArray precedingArr = param.getJSONArray("preceding");

        // Each entry of "preceding" is an object whose "id" is handed to setPrecedingList once per
        // entry, in array order.
        if (precedingArr != null && precedingArr.size() > 0) {
            int size = precedingArr.size();
            for (int i = 0; i < size; i++) {
                JSONObject json = precedingArr.getJSONObject(i);
                tb.setPrecedingList(json.getInt("id"));
            }

        }

        // Each "resource" entry becomes its own TaskResource with name, unit and type, passed to
        // setResource once per entry.
        JSONArray resourceArr = param.getJSONArray("resource");

        if (resourceArr != null && resourceArr.size() > 0) {
            int size = resourceArr.size();
            for (int i = 0; i < size; i++) {
                JSONObject json = resourceArr.getJSONObject(i);
                TaskResource resource = new TaskResource();
                resource.setName(json.getString("name"));
                resource.setUnit(json.getInt("unit"));
                resource.setType(json.getInt("type"));

                tb.setResource(resource);

            }

        }

        return tb;

    }

    /**
     * Saves an edited task together with the change records that describe it.
     */
    @Override
    public JSONObject updateTask(JSONObject param) {

        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);

        try {
            Integer id = param.getInt("id");
            String userName = param.getString("userName");

            // The stored task must be read before the update is written, otherwise the diff below
            // would compare the new values with themselves.
            TaskBean oldTb = taskDAO.getTaskById(id, param.getInt("projectId"));

            TaskBean tb = getTaskBean(param);
            // getTaskBean never sets the id; it is set here before the diff because every history
            // record takes its task id from newBean.getId().
            tb.setId(id);
            // On any failure in the diff, such as a null field in the stored bean, nothing is
            // written and the reply is update_task_fail.
            List<TaskHistory> historyList = getTaskUpdateHistory(oldTb, tb);

            taskDAO.updateTask(tb, historyList, userName, param.getInt("projectId"));

        } catch (Exception ex) {
            log.error(ex.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "update_task_fail");
        }

        return returnJson;

    }

    /**
     * Compares the stored and edited task field by field and returns one TaskHistory per changed
     * field, with the field coded in tcHistoryType and the old and new values as strings. Records
     * come out in the order of the checks below, not in code order.
     */
    public List<TaskHistory> getTaskUpdateHistory(TaskBean oldBean, TaskBean newBean) {

        List<TaskHistory> list = new ArrayList<TaskHistory>(20);
        // Every check except the two date limits calls equals on the old value, so each of those
        // fields must be non-null in oldBean or a NullPointerException ends the whole update.
        if (!oldBean.getTaskName().equals(newBean.getTaskName())) {
            TaskHistory th = new TaskHistory();
            th.setTcTaskId(newBean.getId());
            th.setTcHistoryType(1);
            th.setTcInitValue(oldBean.getTaskName());
            th.setTcUpdateValue(newBean.getTaskName());
            list.add(th);
        }
        if (!oldBean.getTaskTimeLimit().equals(newBean.getTaskTimeLimit())) {
            TaskHistory th = new TaskHistory();
            th.setTcTaskId(newBean.getId());
            th.setTcHistoryType(2);
            th.setTcInitValue(oldBean.getTaskTimeLimit().toString());
            th.setTcUpdateValue(newBean.getTaskTimeLimit().toString());
            list.add(th);
        }

        if (!oldBean.getPercent().equals(newBean.getPercent())) {
            TaskHistory th = new TaskHistory();
            th.setTcTaskId(newBean.getId());
            th.setTcHistoryType(3);
            th.setTcInitValue(oldBean.getPercent().toString());
            th.setTcUpdateValue(newBean.getPercent().toString());
            list.add(th);
        }

        if (!oldBean.getPriority().equals(newBean.getPriority())) {
            TaskHistory th = new TaskHistory();
            th.setTcTaskId(newBean.getId());
            th.setTcHistoryType(4);
            th.setTcInitValue(oldBean.getPriority().toString());
            th.setTcUpdateValue(newBean.getPriority().toString());
            list.add(th);
        }

        if (!oldBean.getStartDate().equals(newBean.getStartDate())) {
            TaskHistory th = new TaskHistory();
            th.setTcTaskId(newBean.getId());
            th.setTcHistoryType(5);
            th.setTcInitValue(oldBean.getStartDate().toString());
            th.setTcUpdateValue(newBean.getStartDate().toString());
            list.add(th);
        }

        if (!oldBean.getEndDate().equals(newBean.getEndDate())) {
            TaskHistory th = new TaskHistory();
            th.setTcTaskId(newBean.getId());
            th.setTcHistoryType(6);
            th.setTcInitValue(oldBean.getEndDate().toString());
            th.setTcUpdateValue(newBean.getEndDate().toString());
            list.add(th);
        }

        // Both values must be non-null for a record, so clearing a limit or setting one that was
        // empty produces no history entry. The same rule applies to taskDateLimit below.
        if (oldBean.getTaskLastDateLimit() != null && newBean.getTaskLastDateLimit() != null
                && !oldBean.getTaskLastDateLimit().equals(newBean.getTaskLastDateLimit())) {
            TaskHistory th = new TaskHistory();
            th.setTcTaskId(newBean.getId());
            th.setTcHistoryType(7);
            th.setTcInitValue(oldBean.getTaskLastDateLimit().toString());
            th.setTcUpdateValue(newBean.getTaskLastDateLimit().toString());
            list.add(th);
        }

        if (!oldBean.getTaskDateType().equals(newBean.getTaskDateType())) {
            TaskHistory th = new TaskHistory();
            th.setTcTaskId(newBean.getId());
            th.setTcHistoryType(8);
            th.setTcInitValue(oldBean.getTaskDateType().toString());
            th.setTcUpdateValue(newBean.getTaskDateType().toString());
            list.add(th);
        }

        if (oldBean.getTaskDateLimit() != null && newBean.getTaskDateLimit() != null
                && !oldBean.getTaskDateLimit().equals(newBean.getTaskDateLimit())) {
            TaskHistory th = new TaskHistory();
            th.setTcTaskId(newBean.getId());
            th.setTcHistoryType(9);
            th.setTcInitValue(oldBean.getTaskDateLimit().toString());
            th.setTcUpdateValue(newBean.getTaskDateLimit().toString());
            list.add(th);
        }

        // Principal is coded 13 and state 11 even though principal is checked first; readers of
        // the history map the codes, not the list position.
        if (!oldBean.getPrincipal().equals(newBean.getPrincipal())) {
            TaskHistory th = new TaskHistory();
            th.setTcTaskId(newBean.getId());
            th.setTcHistoryType(13);
            th.setTcInitValue(oldBean.getPrincipal());
            th.setTcUpdateValue(newBean.getPrincipal());
            list.add(th);
        }

        if (!oldBean.getTaskState().equals(newBean.getTaskState())) {
            TaskHistory th = new TaskHistory();
            th.setTcTaskId(newBean.getId());
            th.setTcHistoryType(11);
            th.setTcInitValue(oldBean.getTaskState().toString());
            th.setTcUpdateValue(newBean.getTaskState().toString());
            list.add(th);
        }

        if (!oldBean.getRemark().equals(newBean.getRemark())) {
            TaskHistory th = new TaskHistory();
            th.setTcTaskId(newBean.getId());
            th.setTcHistoryType(12);
            th.setTcInitValue(oldBean.getRemark());
            th.setTcUpdateValue(newBean.getRemark());
            list.add(th);
        }

        // Preceding-task changes are summarised in one type 14 record whose remark text lists the
        // added and removed ids, instead of one record per id.
        StringBuffer updateSb = new StringBuffer();

        if (oldBean.getPrecedingList() != null) {
            List<Integer> oldIdList = oldBean.getPrecedingList();

            // A null or empty new list means every old preceding id was removed; that case is
            // handled in the else branch.
            if (newBean.getPrecedingList() != null && newBean.getPrecedingList().size() != 0) {
                List<Integer> newIdList = newBean.getPrecedingList();
                // A copy of the new ids is taken before newIdList is trimmed, because the removal
                // step further down needs the full new list. Example: old [1,2], new [2,3] gives
                // tmp [2,3].
                List<Integer> tmpIdList = new ArrayList<Integer>(newIdList.size());

                for (Integer id : newIdList) {
                    tmpIdList.add(id);
                }

                // After this call newIdList holds only the added ids, [3] in the example.
                // removeAll changes the lists returned by the beans' getters.
                newIdList.removeAll(oldIdList);

                updateSb = getUpdateInfo(newIdList, 0);

                // Leaves only the ids that were dropped: old [1,2] minus tmp [2,3] gives [1], so
                // the remark becomes the add line for 3, a newline, then the delete line for 1.
                oldIdList.removeAll(tmpIdList);

                // The newline is appended even when one side has no ids, so the buffer is
                // non-empty after this branch whatever the lists hold.
                updateSb.append("\n").append(getUpdateInfo(oldIdList, 1));

            } else {

                updateSb = getUpdateInfo(oldIdList, 1);

            }

        } else {

            // With no old list, every id in a non-null new list counts as added; if both lists are
            // null, updateSb stays empty and no record is made.
            if (newBean.getPrecedingList() != null) {

                updateSb = getUpdateInfo(newBean.getPrecedingList(), 0);
            }

        }

        // The preceding-task record is added only when some text was produced above.
        if (updateSb.length() > 0) {

            TaskHistory th = new TaskHistory();
            th.setTcTaskId(newBean.getId());
            th.setTcHistoryType(14);
            th.setTcHistoryRemark(updateSb.toString());
            list.add(th);
        }

        return list;
    }

    /**
     * Joins ids into one line: type 0 starts with the add wording, any other type with the delete
     * wording, and later ids follow after commas, so [4,7] with type 0 gives the add prefix, then
     * "4,7". An empty list returns an empty buffer.
     */
    private StringBuffer getUpdateInfo(List<Integer> list, int type) {

        StringBuffer updateSb = new StringBuffer();

        for (Integer id : list) {
            if (updateSb.length() == 0) {
                if (type == 0) {
                    updateSb.append("add preceding task Id\uff1a").append(id);
                } else {
                    updateSb.append("delete preceding task Id\uff1a").append(id);
                }
            } else {
                updateSb.append(",").append(id);
            }
        }

        return updateSb;
    }

    /**
     * Deletes one task on behalf of userName; the three-argument DAO overload used here differs
     * from the ones used by deleteReviewTask and editTask.
     */
    @Override
    public JSONObject deleteTask(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);

        try {
            String userName = param.getString("userName");
            Integer projectId = param.getInt("projectId");
            Integer id = param.getInt("id");

            taskDAO.deleteTask(id, userName, projectId);

        } catch (Exception ex) {
            log.error(ex.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "delete_task_fail");
        }

        return returnJson;

    }

    @Override
    public JSONObject restoreTask(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);

        return returnJson;

    }

    /**
     * Returns the change records of one task, with dates formatted as short strings; the "type"
     * codes are those written by getTaskUpdateHistory.
     */
    @Override
    public JSONObject queryTaskHistory(JSONObject param) {

        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);

        try {

            Integer projectId = param.getInt("projectId");
            JSONArray jsonArr = new JSONArray();

            Integer taskId = param.getInt("id");
            Vector<TaskHistory> vc = taskDAO.queryTaskHistory(taskId, projectId);

            if (vc != null) {

                for (TaskHistory th : vc) {
                    JSONObject json = new JSONObject();
                    json.put("type", th.getTcHistoryType());
                    json.put("initValue", th.getTcInitValue());
                    json.put("updateValue", th.getTcUpdateValue());
                    json.put("remark", th.getTcHistoryRemark());
                    json.put("updateUser", th.getTcUpdateUser());
                    json.put("updateDate", StringUtil.getFormatShortDate(th.getTcUpdateDate()));

                    jsonArr.add(json);
                }
            }

            returnJson.put("historyList", jsonArr);

        } catch (Exception ex) {
            log.error(ex.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "load_task_history_fail");
        }

        return returnJson;

    }

    @Override
    public JSONObject queryTaskLinks(JSONObject param) {

        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);

        return returnJson;

    }

    @Override
    public JSONObject queryTaskInfo(JSONObject param) {

        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);

        return returnJson;

    }

    /**
     * Returns names for a list of candidate preceding tasks. When the request names the task being
     * edited ("id" non-empty), candidates that lead back to it are dropped first.
     */
    @Override
    public JSONObject queryTasksName(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);

        try {

            JSONArray jsonArr = new JSONArray();
            JSONArray taskIdArr = param.getJSONArray("taskIds");
            Integer projectId = param.getInt("projectId");
            List<Integer> taskIds = new ArrayList<Integer>(taskIdArr.size());

            for (int i = 0; i < taskIdArr.size(); i++) {

                JSONObject json = taskIdArr.getJSONObject(i);
                // Entries whose taskId is 0 are skipped and never reach the DAO.
                if (json.getInt("taskId") != 0) {
                    taskIds.add(json.getInt("taskId"));
                }

            }
            String id = param.getString("id");
            Vector<TaskBean> vc;
            // A non-numeric id makes Integer.parseInt throw, and the reply is flag false with no
            // errorInfo key.
            if (!"".equals(id)) {
                // isTasks supplies the id-to-list map that duplicateRemoval walks. Only the
                // surviving ids are passed to queryTasksName.
                List<Integer> tasks = duplicateRemoval(Integer.parseInt(id), taskIds,
                        taskDAO.isTasks(id, taskIds, projectId));
                vc = taskDAO.queryTasksName(tasks, projectId);
            } else {
                vc = taskDAO.queryTasksName(taskIds, projectId);
            }

            for (TaskBean tb : vc) {

                JSONObject json = new JSONObject();
                json.put("taskId", tb.getTaskId());
                json.put("taskName", tb.getTaskName());
                jsonArr.add(json);

            }

            returnJson.put("precedingList", jsonArr);

        } catch (Exception ex) {
            log.error(ex.getMessage());
            returnJson.put("flag", false);
        }

        return returnJson;
    }

    // Keeps only the candidate preceding tasks that do not lead back to the given task
    public static List<Integer> duplicateRemoval(int taskID, List<Integer> tasklist,
            HashMap<Integer, List<Integer>> map) {
        Integer count = 0;
        List<Integer> validID = new ArrayList<Integer>();
        for (int j = 0; j < tasklist.size(); j++) {
            if (duplicaMain(taskID, tasklist.get(j), map, count)) {
                // Both branches only print the id to standard output; the validity decision is the
                // call to duplicaMain.
                System.out.println("\u6709\u6548\u503c\uff1a" + tasklist.get(j));
                validID.add(tasklist.get(j));
            } else
                System.out.println("\u65e0\u6548\u503c\uff1a" + tasklist.get(j));
        }
        return validID;
    }

    /**
     * Returns false if a walk through dataMap from taskId reaches sourceId or runs into the step
     * limit, and true otherwise. Example: map {3:[5], 5:[7]}, sourceId 7, taskId 3: 3's list lacks
     * 7, so it recurses into 5, whose list holds 7, giving false, and candidate 3 is rejected.
     */
    public static boolean duplicaMain(int sourceId, int taskId, Map<Integer, List<Integer>> dataMap,
            Integer count) {
        boolean flag = true;

        // An id with no entry in the map has nothing further to follow and counts as valid.
        if (dataMap.containsKey(taskId)) {

            List<Integer> dataList = dataMap.get(taskId);
            if (!dataList.contains(sourceId)) {
                flag = true;
                for (Integer targetId : dataList) {

                    // Integer is immutable, so this only rebinds the local variable. Each
                    // recursive call starts from its caller's current count, so the count grows
                    // along a path and across the siblings tried before it.
                    count += 1;
                    // Once a branch has returned false, or the count reaches 50, the next
                    // iteration lands in the else branch, which gives false and stops the loop; so
                    // a deep or wide graph is rejected instead of walked to the end.
                    if (flag == true && count < 50) {
                        flag = duplicaMain(sourceId, targetId, dataMap, count);
                    } else {
                        flag = false;
                        break;
                    }
                }
            } else {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Returns the resources and preceding tasks of one task for its edit form. The DAO vectors are
     * put directly, leaving their conversion to JSON to json-lib.
     */
    @Override
    public JSONObject queryTaskEditInfo(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);

        try {

            Integer id = param.getInt("id");
            Integer projectId = param.getInt("projectId");

            Vector<TaskResource> resourceVc = taskDAO.queryResourceByTaskId(id, projectId);
            Vector<String[]> preVc = taskDAO.queryPrecedingByTaskId(id, projectId);
            returnJson.put("resourceList", resourceVc);
            returnJson.put("preList", preVc);

        } catch (Exception ex) {
            log.error(ex.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "load_task_edit_fail");
        }
        return returnJson;
    }

    /**
     * Lists requirement review tasks for a user, with a localised status label derived from
     * revStatuId.
     */
    @Override
    public JSONObject queryReqTask(JSONObject param, String lang) {

        JSONObject returnObj = new JSONObject();
        String value = null;
        String value1 = null;
        try {
            Vector<String[]> reqTaskArr = taskDAO.queryReqTask(param.getInt("projectId"),
                    param.getInt("userId"));
            JSONArray reqTaskJonArr = new JSONArray();

            for (int i = 0; i < reqTaskArr.size(); i++) {
                JSONObject reqTask = new JSONObject();
                reqTask.put("reqId", reqTaskArr.get(i)[0]);
                reqTask.put("reqName", reqTaskArr.get(i)[1]);
                reqTask.put("reqTheme", reqTaskArr.get(i)[2]);
                reqTask.put("revId", reqTaskArr.get(i)[3]);
                reqTask.put("revStatuId", reqTaskArr.get(i)[4]);
                value = TCLang.getString("taskManagerServiceImpl.review", lang);
                value1 = TCLang.getString("taskManagerServiceImpl.reviewed", lang);
                // The first put chooses between review (0) and reviewed (any other value); the
                // next lines overwrite it with reject when the id is 2. So 0 gives review, 2 gives
                // reject, and 1 or anything else gives reviewed.
                reqTask.put("reqStatu", reqTask.getInt("revStatuId") == 0 ? value : value1);
                value = TCLang.getString("taskManagerServiceImpl.reject", lang);
                reqTask.put("reqStatu", reqTask.getInt("revStatuId") == 2 ? value
                        : reqTask.getString("reqStatu"));
                reqTaskJonArr.add(reqTask);
            }
            // On success the reply has no flag key; flag false is set only in the catch.
            returnObj.put("reqTaskArr", reqTaskJonArr);
            return returnObj;
        } catch (Exception e) {
            returnObj.put("flag", false);
            e.printStackTrace();
        }

        return returnObj;
    }

    /**
     * Returns the base details of one requirement from the first row the DAO returns. Columns 4
     * and 7 are cast to java.sql.Date before formatting; if there is no row, the exception is
     * caught and an empty object is returned.
     */
    @Override
    public JSONObject queryReqBaseInfo(JSONObject param, String lang) {

        JSONObject returnObj = new JSONObject();
        try {
            Vector<Object[]> reqBaseInfoArr = taskDAO.queryReqBaseInfo(param.getInt("projectId"),
                    param.getInt("reqId"), lang);
            JSONObject reqBaseInfo = new JSONObject();

            reqBaseInfo.put("reqId", reqBaseInfoArr.get(0)[0]);
            // Column 0 is exposed under both "reqId" and "ID".
            reqBaseInfo.put("ID", reqBaseInfoArr.get(0)[0]);
            reqBaseInfo.put("reqName", reqBaseInfoArr.get(0)[1]);
            reqBaseInfo.put("reqPriority", reqBaseInfoArr.get(0)[2]);
            reqBaseInfo.put("reqRBT", reqBaseInfoArr.get(0)[3]);
            reqBaseInfo.put(
                    "reqCreatedDate",
                    StringUtil.getFormatShortDate((java.sql.Date) reqBaseInfoArr
                            .get(0)[4]));
            reqBaseInfo.put("reqCreated", reqBaseInfoArr.get(0)[5]);
            reqBaseInfo.put("reqLastMender", reqBaseInfoArr.get(0)[6]);
            reqBaseInfo.put("reqLastModifiedDate", StringUtil.getFormatShortDate((java.sql.Date) reqBaseInfoArr.get(0)[7]));
            reqBaseInfo.put("reqRemark", reqBaseInfoArr.get(0)[8]);
            reqBaseInfo.put("reqState", reqBaseInfoArr.get(0)[9]);
            returnObj = reqBaseInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnObj;
    }

    /**
     * Lists the review records of one requirement, with the same three-way status labelling as
     * queryReqTask.
     */
    @Override
    public JSONObject queryReqReviewInfo(JSONObject param, String lang) {

        JSONObject returnObj = new JSONObject();
        String value = null;
        String value1 = null;
        try {
            Vector<String[]> reqReviewInfoArr = taskDAO.queryReqReviewInfo(param.getInt("projectId"),
                    param.getInt("reqId"),
                    param.getInt("userId"));
            JSONArray reqReviewJonArr = new JSONArray();

            for (int i = 0; i < reqReviewInfoArr.size(); i++) {
                JSONObject reqReview = new JSONObject();
                reqReview.put("reId", reqReviewInfoArr.get(i)[0]);
                reqReview.put("reStatuId", reqReviewInfoArr.get(i)[1]);
                value = TCLang.getString("taskManagerServiceImpl.review", lang);
                value1 = TCLang.getString("taskManagerServiceImpl.reviewed", lang);
                // 0 maps to review and anything else to reviewed, then the next put turns 2 into
                // reject.
                reqReview.put("reStatu", reqReview.getInt("reStatuId") == 0 ? value : value1);
                value = TCLang.getString("taskManagerServiceImpl.reject", lang);
                reqReview.put("reStatu", reqReview.getInt("reStatuId") == 2 ? value
                        : reqReview.getString("reStatu"));
                reqReview.put("reRemark", reqReviewInfoArr.get(i)[2]);
                reqReview.put("reDate", reqReviewInfoArr.get(i)[3]);
                reqReview.put("reqId", reqReviewInfoArr.get(i)[4]);
                reqReview.put("userName", reqReviewInfoArr.get(i)[5]);
                // Key "falg" carries column 6 as it stands; clients read that key name.
                reqReview.put("falg", reqReviewInfoArr.get(i)[6]);
                reqReviewJonArr.add(reqReview);
            }

            // No flag on success; on failure the object is returned empty.
            returnObj.put("reqReviewArr", reqReviewJonArr);
            return returnObj;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnObj;
    }

    /**
     * Lists the scenes of a requirement, copying columns 0 to 9 of each row into named keys; a
     * failure returns an empty object.
     */
    @Override
    public JSONObject queryReqSceneInfo(JSONObject param) {

        JSONObject returnObj = new JSONObject();
        try {
            Vector<String[]> reqSceneArr = taskDAO.queryReqSceneInfo(param.getInt("projectId"),
                    param.getInt("reqId"));
            JSONArray reqSceneJsonArr = new JSONArray();

            for (int i = 0; i < reqSceneArr.size(); i++) {
                JSONObject reqScene = new JSONObject();
                reqScene.put("sceneId", reqSceneArr.get(i)[0]);
                reqScene.put("sceneName", reqSceneArr.get(i)[1]);
                reqScene.put("sceneDesc", reqSceneArr.get(i)[2]);
                reqScene.put("sceneRBT", reqSceneArr.get(i)[3]);
                reqScene.put("sceneComplexity", reqSceneArr.get(i)[4]);
                reqScene.put("sceneTargetSource", reqSceneArr.get(i)[5]);
                reqScene.put("sceneFileName", reqSceneArr.get(i)[6]);
                reqScene.put("sceneMaster", reqSceneArr.get(i)[7]);
                reqScene.put("sceneCreatedUser", reqSceneArr.get(i)[8]);
                reqScene.put("sceneCreatedDate", reqSceneArr.get(i)[9]);
                reqSceneJsonArr.add(reqScene);
            }

            returnObj.put("reqSceneArr", reqSceneJsonArr);
            return returnObj;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnObj;
    }

    /**
     * Lists the test cases linked to a requirement, one JSON object per row, columns 0 to 9; a
     * failure returns an empty object.
     */
    @Override
    public JSONObject queryReqCaseInfo(JSONObject param) {

        JSONObject returnObj = new JSONObject();
        try {
            Vector<String[]> reqCaseArr = taskDAO.queryReqCaseInfo(param.getInt("projectId"), param.getInt("reqId"));
            JSONArray reqCaseJsonArr = new JSONArray();

            for (int i = 0; i < reqCaseArr.size(); i++) {
                JSONObject reqScene = new JSONObject();
                reqScene.put("reqId", reqCaseArr.get(i)[0]);
                reqScene.put("sceneName", reqCaseArr.get(i)[1]);
                reqScene.put("sceneDesc", reqCaseArr.get(i)[2]);
                reqScene.put("caseId", reqCaseArr.get(i)[3]);
                reqScene.put("caseName", reqCaseArr.get(i)[4]);
                reqScene.put("caseDescription", reqCaseArr.get(i)[5]);
                reqScene.put("caseRBT", reqCaseArr.get(i)[6]);
                reqScene.put("caseIsInvalidation", reqCaseArr.get(i)[7]);
                reqScene.put("caseAuditingState", reqCaseArr.get(i)[8]);
                reqScene.put("bc", reqCaseArr.get(i)[9]);
                reqCaseJsonArr.add(reqScene);
            }

            returnObj.put("reqCaseArr", reqCaseJsonArr);
            return returnObj;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnObj;
    }

    /**
     * Lists the bugs reached through a requirement's scenes and cases, copying columns 0 to 13 of
     * each row.
     */
    @Override
    public JSONObject queryReqBugInfo(JSONObject param) {

        JSONObject returnObj = new JSONObject();
        try {
            Vector<String[]> bugInfoArr = taskDAO.queryReqBugInfo(param.getInt("projectId"),
                    param.getInt("reqId"));
            JSONArray reqBugInfoJsonArr = new JSONArray();

            for (int i = 0; i < bugInfoArr.size(); i++) {
                JSONObject reqScene = new JSONObject();
                reqScene.put("sceneId", bugInfoArr.get(i)[0]);
                reqScene.put("sceneName", bugInfoArr.get(i)[1]);
                reqScene.put("caseId", bugInfoArr.get(i)[2]);
                reqScene.put("caseName", bugInfoArr.get(i)[3]);
                reqScene.put("bugId", bugInfoArr.get(i)[4]);
                reqScene.put("bugAlias", bugInfoArr.get(i)[5]);
                reqScene.put("statusDesc", bugInfoArr.get(i)[6]);
                reqScene.put("resoDesc", bugInfoArr.get(i)[7]);
                reqScene.put("severityDesc", bugInfoArr.get(i)[8]);
                reqScene.put("priorityDesc", bugInfoArr.get(i)[9]);
                reqScene.put("dateSubmitted", bugInfoArr.get(i)[10]);
                reqScene.put("lastUpdated", bugInfoArr.get(i)[11]);
                reqScene.put("reporter", bugInfoArr.get(i)[12]);
                reqScene.put("handler", bugInfoArr.get(i)[13]);
                reqBugInfoJsonArr.add(reqScene);
            }
            returnObj.put("reqBugArr", reqBugInfoJsonArr);
            return returnObj;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnObj;
    }

    /**
     * Records one review decision on a requirement; the reply carries only the flag.
     */
    @Override
    public JSONObject saveReqReviewInfo(JSONObject param) {

        JSONObject returnObj = new JSONObject();
        try {
            taskDAO.saveReqReviewInfo(param.getInt("projectId"),
                    param.getInt("reqId"),
                    param.getInt("userId"),
                    param.getInt("reviewStatus"),
                    param.getString("reviewRemark"));
            returnObj.put("flag", true);
        } catch (Exception e) {
            returnObj.put("flag", false);
            e.printStackTrace();
        }

        return returnObj;
    }

    /**
     * Lists case review tasks for a user. Unlike the requirement version there is no reject label:
     * 0 gives review and every other status gives reviewed.
     */
    @Override
    public JSONObject queryCaseTask(JSONObject param, String lang) {

        JSONObject returnObj = new JSONObject();
        String value = null;
        String value1 = null;
        try {
            Vector<String[]> caseTaskArr = taskDAO.queryCaseTask(param.getInt("projectId"), param.getInt("userId"));
            JSONArray caseTaskJonArr = new JSONArray();

            for (int i = 0; i < caseTaskArr.size(); i++) {
                JSONObject caseTask = new JSONObject();
                caseTask.put("caseId", caseTaskArr.get(i)[0]);
                caseTask.put("caseTableName", caseTaskArr.get(i)[1]);
                caseTask.put("caseName", caseTaskArr.get(i)[2]);
                caseTask.put("cevId", caseTaskArr.get(i)[3]);
                caseTask.put("cevStatuId", caseTaskArr.get(i)[4]);
                value = TCLang.getString("taskManagerServiceImpl.review", lang);
                value1 = TCLang.getString("taskManagerServiceImpl.reviewed", lang);
                caseTask.put("cevStatu", caseTask.getInt("cevStatuId") == 0 ? value : value1);
                caseTaskJonArr.add(caseTask);
            }
            returnObj.put("caseTaskArr", caseTaskJonArr);
            return returnObj;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnObj;
    }

    /**
     * Lists bug tasks for a user, copying columns 0 to 15 of each row; the key "serverityDesc" is
     * spelled as the client expects it.
     */
    @Override
    public JSONObject queryBugTask(JSONObject param) {

        JSONObject returnObj = new JSONObject();
        try {
            Vector<String[]> bugTaskArr = taskDAO.queryBugTask(param.getInt("projectId"), param.getInt("userId"));
            JSONArray bugTaskJonArr = new JSONArray();

            for (int i = 0; i < bugTaskArr.size(); i++) {
                JSONObject bugTask = new JSONObject();
                bugTask.put("bugId", bugTaskArr.get(i)[0]);
                bugTask.put("bugNewId", bugTaskArr.get(i)[1]);
                bugTask.put("bugAlias", bugTaskArr.get(i)[2]);
                bugTask.put("bugSummary", bugTaskArr.get(i)[3]);
                bugTask.put("serverityDesc", bugTaskArr.get(i)[4]);
                bugTask.put("resoDesc", bugTaskArr.get(i)[5]);
                bugTask.put("statusDesc", bugTaskArr.get(i)[6]);
                bugTask.put("reporter", bugTaskArr.get(i)[7]);
                bugTask.put("reportedDate", bugTaskArr.get(i)[8]);
                bugTask.put("bugPriority", bugTaskArr.get(i)[9]);
                bugTask.put("bugSeverity", bugTaskArr.get(i)[10]);
                bugTask.put("bugReproducibility", bugTaskArr.get(i)[11]);
                bugTask.put("bugCategory", bugTaskArr.get(i)[12]);
                bugTask.put("bugDeadline", bugTaskArr.get(i)[13]);
                bugTask.put("bugLastUpdated", bugTaskArr.get(i)[14]);
                bugTask.put("bugCaseId", bugTaskArr.get(i)[15]);
                bugTaskJonArr.add(bugTask);
            }
            returnObj.put("bugTaskArr", bugTaskJonArr);
            return returnObj;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnObj;
    }

    /**
     * Lists every user of a project as userid, label, username and accesslevel. There is no try
     * block, so a DAO failure or a null value in a row propagates to the caller.
     */
    @Override
    public JSONObject queryUserInfo(JSONObject param) {
        JSONObject returnObj = new JSONObject();
        JSONArray userArr = new JSONArray();
        List userList = PickListDAO.getUserInfoListByProjectId(param.getInt("projectId"));
        for (Object object : userList) {

            Map mapObj = (Map) object;
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("userid", mapObj.get("userid").toString());
            // label and username both come from the "username" column.
            jsonObj.put("label", mapObj.get("username").toString());
            jsonObj.put("username", mapObj.get("username").toString());
            jsonObj.put("accesslevel", mapObj.get("accesslevel").toString());
            userArr.add(jsonObj);
        }
        returnObj.put("userArr", userArr);
        return returnObj;
    }

    /**
     * Returns the project users whose userid matches a key of userIdMap; the map values are
     * ignored. Keys and user ids are compared as parsed integers, so "7" and 7 match, and a null
     * map gives an empty array.
     */
    public JSONArray queryUserInfo(int projectId, Map userIdMap) {

        JSONArray userArr = new JSONArray();
        List userList = PickListDAO.getUserInfoListByProjectId(projectId);
        for (Object object : userList) {
            Map mapObj = (Map) object;

            if (userIdMap != null) {
                // The scan runs over the whole map for each user, so a user matched by two keys
                // that parse to the same number appears twice. Output follows the order of the
                // project user list.
                for (Object object2 : userIdMap.entrySet()) {
                    Map.Entry entry = (Map.Entry) object2;
                    if (Integer.parseInt(entry.getKey().toString()) == Integer.parseInt(mapObj.get("userid")
                            .toString())) {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("userid", mapObj.get("userid").toString());
                        jsonObj.put("label", mapObj.get("username").toString());
                        jsonObj.put("username", mapObj.get("username").toString());
                        jsonObj.put("accesslevel", mapObj.get("accesslevel").toString());
                        userArr.add(jsonObj);
                    }
                }
            }

        }
        return userArr;
    }

    /**
     * Sends the review items in reviewModuleList for a link type to the DAO; the reply carries
     * only the flag.
     */
    @Override
    public JSONObject reviewTask(JSONObject param) {

        JSONObject returnObj = new JSONObject();
        try {
            taskDAO.reviewTask(param.getInt("projectId"),
                    param.getInt("userId"),
                    param.getInt("linkType"),
                    param.getJSONArray("reviewModuleList"));
            returnObj.put("flag", true);
        } catch (Exception e) {
            returnObj.put("flag", false);
            e.printStackTrace();
        }
        return returnObj;
    }

    /**
     * Deletes a review task by project and task id through the two-argument deleteTask overload.
     */
    @Override
    public JSONObject deleteReviewTask(JSONObject param) {

        JSONObject returnObj = new JSONObject();
        try {
            taskDAO.deleteTask(param.getInt("projectId"), param.getInt("taskId"));
            returnObj.put("flag", true);
        } catch (Exception e) {
            returnObj.put("flag", false);
            e.printStackTrace();
        }
        return returnObj;
    }

    /**
     * Same mapping and status labelling as queryReqTask, read from the history query instead of
     * the pending one.
     */
    @Override
    public JSONObject queryReqTaskHistory(JSONObject param, String lang) {

        JSONObject returnObj = new JSONObject();
        String value = null;
        String value1 = null;
        try {
            Vector<String[]> reqTaskArr = taskDAO.queryReqTaskHistory(param.getInt("projectId"),
                    param.getInt("userId"));
            JSONArray reqTaskJonArr = new JSONArray();

            for (int i = 0; i < reqTaskArr.size(); i++) {
                JSONObject reqTask = new JSONObject();
                reqTask.put("reqId", reqTaskArr.get(i)[0]);
                reqTask.put("reqName", reqTaskArr.get(i)[1]);
                reqTask.put("reqTheme", reqTaskArr.get(i)[2]);
                reqTask.put("revId", reqTaskArr.get(i)[3]);
                reqTask.put("revStatuId", reqTaskArr.get(i)[4]);
                value = TCLang.getString("taskManagerServiceImpl.review", lang);
                value1 = TCLang.getString("taskManagerServiceImpl.reviewed", lang);
                reqTask.put("reqStatu", reqTask.getInt("revStatuId") == 0 ? value : value1);
                value = TCLang.getString("taskManagerServiceImpl.reject", lang);
                reqTask.put("reqStatu", reqTask.getInt("revStatuId") == 2 ? value
                        : reqTask.getString("reqStatu"));
                reqTaskJonArr.add(reqTask);
            }
            returnObj.put("reqTaskArr", reqTaskJonArr);
            return returnObj;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnObj;
    }

    /**
     * Same as queryCaseTask but read from the history query, and each row also carries its
     * description from column 5.
     */
    @Override
    public JSONObject queryCaseTaskHistory(JSONObject param, String lang) {

        JSONObject returnObj = new JSONObject();
        String value = null;
        String value1 = null;
        try {
            Vector<String[]> caseTaskArr = taskDAO
                    .queryCaseTaskHistory(param.getInt("projectId"), param.getInt("userId"));
            JSONArray caseTaskJonArr = new JSONArray();

            for (int i = 0; i < caseTaskArr.size(); i++) {
                JSONObject caseTask = new JSONObject();
                caseTask.put("caseId", caseTaskArr.get(i)[0]);
                caseTask.put("caseTableName", caseTaskArr.get(i)[1]);
                caseTask.put("caseName", caseTaskArr.get(i)[2]);
                caseTask.put("cevId", caseTaskArr.get(i)[3]);
                caseTask.put("cevStatuId", caseTaskArr.get(i)[4]);
                caseTask.put("description", caseTaskArr.get(i)[5]);
                value = TCLang.getString("taskManagerServiceImpl.review", lang);
                value1 = TCLang.getString("taskManagerServiceImpl.reviewed", lang);
                caseTask.put("cevStatu", caseTask.getInt("cevStatuId") == 0 ? value : value1);
                caseTaskJonArr.add(caseTask);
            }
            returnObj.put("caseTaskArr", caseTaskJonArr);
            return returnObj;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnObj;
    }

	
	/**
	 * Returns the task rules that the DAO builds from the raw request JSON.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject loadRule(JSONObject json) {
		JSONObject rJson = new JSONObject();
		try {
			rJson.put("rules", taskDAO.loadRule(json));
			rJson.put("flag", true);
		} catch (Exception ex) {
			log.error(ex.getMessage());

			log.error(ex.getMessage());

			rJson.put("flag", false);
			// 加载任务规则失败
			rJson.put("errorInfo", "loadTaskRulesFail");
		}
		return rJson;
	}
	
	/**
	 * Returns the DAO's requirement task list as is. Only SQLException is caught, so any other
	 * exception, such as a missing key, propagates to the caller, and no flag is set either way.
	 */
	public JSONObject queryReqTask(JSONObject param){
		JSONObject returnObj = new JSONObject();
		try {
			returnObj.put("reqTaskArr", taskDAO.loadReqTask(param.getInt("projectId"), param.getInt("userId")));
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Plan-task counterpart of the method above, with the same catch and no flag.
	 */
	public JSONObject queryPlanTask(JSONObject param){
		JSONObject returnObj = new JSONObject();
		try {
			returnObj.put("planTaskArr", taskDAO.loadPlanTask(param.getInt("projectId"), param.getInt("userId")));
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Same mapping as the three-argument queryReqBaseInfo, but using the DAO overload without a
	 * language; a failure is logged and leaves an empty object.
	 */
	public JSONObject queryReqBaseInfo(JSONObject param){
		JSONObject returnObj = new JSONObject();
		try {
			Vector<Object[]> reqBaseInfoArr = taskDAO.queryReqBaseInfo(param.getInt("projectId"), param.getInt("reqId"));
			JSONObject reqBaseInfo = new JSONObject();
			reqBaseInfo.put("reqId", reqBaseInfoArr.get(0)[0]);
			reqBaseInfo.put("ID", reqBaseInfoArr.get(0)[0]);
			reqBaseInfo.put("reqName", reqBaseInfoArr.get(0)[1]);
			reqBaseInfo.put("reqPriority",reqBaseInfoArr.get(0)[2]);
			reqBaseInfo.put("reqRBT", reqBaseInfoArr.get(0)[3]);
			reqBaseInfo.put("reqCreatedDate", StringUtil.getFormatShortDate((Date) reqBaseInfoArr.get(0)[4]));
			reqBaseInfo.put("reqCreated", reqBaseInfoArr.get(0)[5]);
			reqBaseInfo.put("reqLastMender", reqBaseInfoArr.get(0)[6]);
			reqBaseInfo.put("reqLastModifiedDate", StringUtil.getFormatShortDate((Date) reqBaseInfoArr.get(0)[7]));
			reqBaseInfo.put("reqRemark", reqBaseInfoArr.get(0)[8]);
			reqBaseInfo.put("reqState",  reqBaseInfoArr.get(0)[9]);
			returnObj=reqBaseInfo;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Returns the DAO's case task list as is; unlike the methods above, any exception is caught.
	 */
	public JSONObject queryCaseTask(JSONObject param){
		JSONObject returnObj = new JSONObject();
		try {
			returnObj.put("caseTaskArr", taskDAO.loadCaseTask(param.getInt("projectId"), param.getInt("userId")));
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * caseIdStr is passed through as one string, so a single call can carry more than one case id
	 * in whatever form the DAO expects.
	 */
	public JSONObject saveCaseReviewInfo(JSONObject param){
		JSONObject returnObj = new JSONObject();
		try {	
			taskDAO.saveCaseReviewInfoTest(param.getInt("projectId"), param.getString("caseIdStr"), param.getInt("userId"), param.getInt("reviewStatus"),param.getString("reviewRemark"));
			returnObj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Records a review decision on a plan; planId is read as a string.
	 */
	public JSONObject savePlanReviewInfo(JSONObject param){
		JSONObject returnObj = new JSONObject();
		try {	
			taskDAO.savePlanReviewInfoTest(param.getInt("projectId"), param.getString("planId"), param.getInt("userId"), param.getInt("reviewStatus"),param.getString("reviewRemark"));
			returnObj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}
	
	// 获取项目下的角色及所有的人员信息(关联树型)
	public JSONObject loadRoleUserByProjectId(JSONObject param){
		JSONObject returnInfo = new JSONObject();
		JSONArray returnArr = new JSONArray();
		try {
			int projectId = param.getInt("projectId");
			// Roles and their users come from two separate queries joined here by role id.
			Map<Integer,String> roleMap = taskDAO.getRoleByProjectId(projectId);
			Map<Integer,JSONArray> roleUserArrMap = taskDAO.getUserListByProjectId(projectId);
			for(Map.Entry<Integer,String> entry : roleMap.entrySet()){
				JSONObject json = new JSONObject();
				int roleId = entry.getKey();
				String roleName = entry.getValue();
				// Each role node gets empty user fields and type "roleType" so the tree can tell
				// role rows from user rows.
				json.put("selected", false);
				json.put("userId", "");
				json.put("label", roleName);
				json.put("userName", "");
				json.put("accesslevel", "");
				json.put("roleId", roleId);
				json.put("type", "roleType");
				// A role with no users gets no children key at all rather than an empty array.
				if(roleUserArrMap.containsKey(roleId))json.put("children", roleUserArrMap.get(roleId));
				returnArr.add(json);
			}
			returnInfo.put("flag", true);
			returnInfo.put("userArr", returnArr);
			// On failure errorInfo is a fixed display message rather than a code like the other
			// methods use.
			return returnInfo;
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "项目用户加载失败!");
		}
		return returnInfo;
	}
	
	/**
	 * Creates a review task with its modules and users and returns the new task id. Mode 1 and
	 * task id 0 are passed here, while editTask passes 2 and the existing task id.
	 */
	public JSONObject createTask(JSONObject param){
		JSONObject returnObj = new JSONObject();
		try {
			int taskId=taskDAO.createTask(1, 0, param.getInt("projectId"), param.getString("taskName"), param.getInt("linkType"), param.getString("taskCreator"), param.getString("startTime"), 
			 param.getString("endTime"), param.getInt("status"), param.getString("taskDesc"), param.getJSONArray("moduleIdArr"), param.getJSONArray("userIdArr"),param.getInt("ruleId"));
			returnObj.put("taskId", taskId);
			returnObj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Assembles the edit view of a review task: its modules with the reviewers who have acted on
	 * each, the project users assigned to it, and its reviewer ids.
	 */
	public JSONObject queryReviewTask(JSONObject param){
		JSONObject returnObj = new JSONObject();
		try {
			Map obj=taskDAO.queryReviewTaskLink(param.getInt("projectId"), param.getInt("taskId"));
			JSONArray statusArr = new JSONArray();
			// The DAO result must contain an "obj" map, or these lookups throw and the reply is
			// flag false.
			Map moduleInfo=(Map)((Map)obj.get("obj")).get("moduleInfo");
			Map userInfo=(Map)((Map)obj.get("obj")).get("userInfo");
			List reviewInfo=(List)((Map)obj.get("obj")).get("reviewInfo");
			statusArr=taskDAO.queryTaskStatus(param.getInt("projectId"), param.getInt("taskId"));//审核状态
			JSONArray moduleJsonInfoArr=new JSONArray();//将指派用户遍历,组合
			if(moduleInfo!=null){
				for(Object object : moduleInfo.entrySet()){
					JSONObject moduleJsonInfo=new JSONObject();
					Map.Entry entry=(Map.Entry)object;
					moduleJsonInfo.put("id", entry.getKey());
					moduleJsonInfo.put("label", entry.getValue());
					moduleJsonInfo.put("showLabel", entry.getValue()+"["+entry.getKey()+"]");
					String reviewId="";
					String loginId="";
					String userName="";
					// For each module, every status entry with a matching itemId and a non-zero
					// status adds its reviewer id, login and name; a status of 0 is left out. The
					// module key must be an Integer or the cast throws.
					for(Object json:statusArr){
						JSONObject jsobj=(JSONObject)json;
						if(((Integer)entry.getKey()).intValue()==jsobj.getInt("itemId")){
							if(jsobj.getInt("status")!=0){
								reviewId+=jsobj.getInt("reviewerId")+",";
								loginId+=jsobj.getString("loginId")+",";
								userName+=jsobj.getString("userName")+",";
							}
						}
					}
					// Drops the trailing comma: two matching reviewers 8 and 9 give "8,9", and no
					// matches leave an empty string.
					if(reviewId.endsWith(",")){
						reviewId=reviewId.substring(0,reviewId.length() - 1 );
					}
					if(loginId.endsWith(",")){
						loginId=loginId.substring(0,loginId.length() - 1 );
					}
					if(userName.endsWith(",")){
						userName=userName.substring(0,userName.length() - 1 );
					}
					moduleJsonInfo.put("reviewerId", reviewId);
					moduleJsonInfo.put("loginId", loginId);
					moduleJsonInfo.put("userName", userName);
					moduleJsonInfoArr.add(moduleJsonInfo);
				}
			}
			//审核人组合			
			JSONArray reviewJsonInfo=new JSONArray();
			if(reviewInfo!=null){
				for(Object object : reviewInfo){
					// Reviewer ids are parsed to integers, so a non-numeric entry fails the whole
					// request.
					reviewJsonInfo.add(Integer.parseInt(object.toString()));
				}
			}
			
			// Missing link id or type become empty strings rather than null.
			returnObj.put("linkId", obj.get("id")==null?"":obj.get("id"));//任务id
			returnObj.put("linkType", obj.get("linkType")==null?"":obj.get("linkType"));//任务类型
			returnObj.put("moduleArr", moduleJsonInfoArr);
			// Only project users whose id is a key of userInfo are returned; a null userInfo gives
			// an empty array.
			returnObj.put("userArr", queryUserInfo(param.getInt("projectId"),userInfo));
			returnObj.put("reviewArr", reviewJsonInfo);
			returnObj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Either creates the link of an existing task or deletes it, depending on linkId and on
	 * whether modules and users were sent. These params are read outside the try, so a missing key
	 * throws to the caller.
	 */
	public JSONObject editTask(JSONObject param){
		JSONObject returnObj = new JSONObject();
		int linkID=param.getInt("linkId");
		List moduleList=param.getJSONArray("moduleIdArr");
		List userList=param.getJSONArray("userIdArr");
		try {
			// linkId of -1 or below with at least one module and one user creates the link in mode
			// 2 for the existing taskId.
			if((linkID==-1||linkID<-1)&&moduleList.size()>0&&userList.size()>0){
				taskDAO.createTask(2, param.getInt("taskId"), param.getInt("projectId"), param.getString("taskName"), param.getInt("linkType"), param.getString("taskCreator"), param.getString("startTime"), 
				 param.getString("endTime"), param.getInt("status"), param.getString("taskDesc"), param.getJSONArray("moduleIdArr"), param.getJSONArray("userIdArr"),param.getInt("ruleId"));
			}
			// A non-negative linkId with no modules and no users removes the link. Mixed inputs,
			// such as a linkId of 5 with modules still selected, match neither branch.
			if(linkID>-1&&moduleList.size()==0&&userList.size()==0){
				taskDAO.deleteTask(param.getInt("projectId"), param.getString("taskName"), param.getInt("linkId"), param.getInt("linkType"), param.getInt("taskId"), param.getString("startTime"), param.getString("endTime"), param.getInt("status"), param.getString("taskDesc"));    
			}
			// flag is true whether or not either branch ran.
			returnObj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}
	/**
	 * Diffs the original and the new modules and users, then hands the new state and the computed
	 * differences to the DAO in one call. Everything before the try runs unguarded, so a missing
	 * key or a non-numeric id throws to the caller.
	 */
	public JSONObject editTaskNew(JSONObject param){
		JSONObject returnObj = new JSONObject();
		param.getInt("linkId");
		List moduleList=param.getJSONArray("moduleIdArr");
		List userList=param.getJSONArray("userIdArr");
		JSONArray originItem = param.getJSONArray("originItem");
		JSONArray originUser = param.getJSONArray("originUser");
		List<Integer> addItem = new ArrayList<Integer>();
		List<Integer> deleteItem = new ArrayList<Integer>();
		List<Integer> addUser = new ArrayList<Integer>();
		List<Integer> deleteUser = new ArrayList<Integer>();
		List<Integer> readyUser = new ArrayList<Integer>();
		List<Integer> readyItem = new ArrayList<Integer>();
		int tag = 0;
		// Each original module id is kept in readyItem if some new module has the same "id"
		// string, otherwise it goes to deleteItem. Example: original ["3","4"] and new
		// [{id:4},{id:6}] give delete [3] and ready [4].
		for(int j=0;j<originItem.size();j++){
			for(int i=0;i<moduleList.size();i++){
				JSONObject temp = (JSONObject)moduleList.get(i);
				if(originItem.getString(j).equals(temp.getString("id"))){
					tag = 1;
					break;
				}
			}
			if(tag == 0){
				deleteItem.add(Integer.parseInt(originItem.getString(j)));
			}else{
				readyItem.add(Integer.parseInt(originItem.getString(j)));
			}
			// tag has to be reset after every outer pass, otherwise one match would mark every
			// later id as kept.
			tag = 0;
		}
		// Same split for users, except the new user list holds plain values compared through
		// toString, not objects with an "id" field.
		for(int j=0;j<originUser.size();j++){
			for(int i=0;i<userList.size();i++){
				if(originUser.getString(j).equals(userList.get(i).toString())){
					tag = 1;
					break;
				}
			}
			if(tag == 0){
				deleteUser.add(Integer.parseInt(originUser.getString(j)));
			}else{
				readyUser.add(Integer.parseInt(originUser.getString(j)));
			}
			tag = 0;
		}
		// A new module is added only if its id is not among the kept ones; continuing the example,
		// 6 is added and 4 is not.
		for(int j=0;j<moduleList.size();j++){
			JSONObject temp = (JSONObject)moduleList.get(j);
			for(int i=0;i<readyItem.size();i++){
				if(readyItem.get(i).toString().equals(temp.getString("id"))){
					tag = 1;
					break;
				}
			}
			if(tag == 0){
				addItem.add(Integer.parseInt(temp.getString("id")));
			}
			tag = 0;
		}
		// Users are added the same way: every new user not already kept goes to addUser.
		for(int j=0;j<userList.size();j++){
			for(int i=0;i<readyUser.size();i++){
				if(readyUser.get(i).toString().equals(userList.get(j).toString())){
					tag = 1;
					break;
				}
			}
			if(tag == 0){
				addUser.add(Integer.parseInt(userList.get(j).toString()));
			}
			tag = 0;
		}
		try {
			// Both the full new arrays and the four difference lists are passed, along with the
			// original arrays, so the DAO receives the old state and the new state of the task.
			JSONObject json = taskDAO.updateTaskNew(param.getInt("projectId"), param.getString("taskName"), param.getString("oldName"), param.getInt("linkId"), param.getInt("linkType"), param.getInt("taskId"), param.getString("startTime"), param.getString("endTime"), param.getInt("status"), param.getString("taskDesc"), param.getJSONArray("moduleIdArr"), param.getJSONArray("userIdArr"),param.getInt("ruleId"),deleteItem,deleteUser,addItem,addUser,originUser,originItem);    
			returnObj.put("returnInfo", json);
			returnObj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Groups the reviewer results of a task by module, with each module holding the status and
	 * remark of each of its reviewers.
	 */
	public JSONObject queryTaskUserReviewInfo(JSONObject param){
		JSONObject returnObj = new JSONObject();	
		String value=null;
		try {
			List objList=taskDAO.queryTaskUserReviewInfo(param.getInt("projectId"), param.getInt("taskId"));
			List userList=PickListDAO.getUserInfoListByProjectId(param.getInt("projectId"));
			Map reviewMap=new HashMap();
			for(Object obj:objList){
				Map tmp=(Map)obj;
				// Looks up the display name of each row's user in the project user list and writes
				// it into the row map itself, where the second pass reads it.
				for(Object user:userList){
					Map userTmp=(Map)user;
					if(Integer.parseInt(tmp.get("userId").toString())==Integer.parseInt(userTmp.get("userid").toString())){
						 tmp.put("userName", userTmp.get("username").toString());
					}
				}
				JSONObject reviewTmp=new JSONObject();	
				reviewTmp.put("moduleId", tmp.get("moduleId"));
				reviewTmp.put("moduleName", tmp.get("moduleName"));
				reviewTmp.put("moduleLabel", tmp.get("moduleName")+"["+tmp.get("moduleId")+"]");
				reviewTmp.put("moduleReview", tmp.get("moduleReview"));
				reviewTmp.put("userArr", new JSONArray());
				// Rows that share a module overwrite each other's node here; since this pass
				// finishes before any user is attached, each module ends with one node that
				// receives all of its users below.
				reviewMap.put(tmp.get("moduleId").toString(), reviewTmp);
			}
			for(Object obj:objList){
				Map tmp=(Map)obj;
				JSONObject reviewTmp=(JSONObject)reviewMap.get(tmp.get("moduleId").toString());
				JSONObject objjson=new JSONObject();
			    objjson.put("userId", tmp.get("userId").toString());
			    objjson.put("status",tmp.get("status").toString());
			    // Status "0", "1" and "2" each get a fixed label; any other status leaves
			    // statusLabel unset.
			    if(tmp.get("status").toString().equals("0")){
			    	value="待评审";
			    	objjson.put("statusLabel", value); 
			    }
			    if(tmp.get("status").toString().equals("1")){
			    	value="已评审";
			    	objjson.put("statusLabel", value); 
			    }
			    if(tmp.get("status").toString().equals("2")){
			    	value="已拒绝";
			    	objjson.put("statusLabel", value); 
			    }
			    objjson.put("remark", tmp.get("remark").toString());
			    // A row whose user was not found in the project list has no userName, so toString
			    // throws and the whole reply becomes flag false.
			    objjson.put("userName", tmp.get("userName").toString());
			    ((JSONArray)reviewTmp.get("userArr")).add(objjson);
			}
			
			JSONArray reviewArr=new JSONArray();
			// Modules come out in HashMap iteration order, not in the order the DAO returned them.
			for(Object object : reviewMap.entrySet()){
				Map.Entry entry=(Map.Entry)object;
				reviewArr.add(entry.getValue());
			}
			
			returnObj.put("reviewArr", reviewArr);
			returnObj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject loadReviewItems(JSONObject params) {
		return null;
	}

	/**
	 * Returns the review history of a user for one type. flag is set to true before the DAO call,
	 * and the catch replaces it with false and adds the exception message.
	 */
	@Override
	public JSONObject loadReviewHistory(JSONObject param) {
		JSONObject returnObj = new JSONObject();	
		try {
			int projectId = param.getInt("projectId");
			int userId = param.getInt("userId");
			int type = param.getInt("type");
			returnObj.put("flag", true);
			returnObj.put("reviewHistoryArr", taskDAO.loadReviewHistory(projectId, userId, type));
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			returnObj.put("message",e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject loadReviewHistoryByCon(JSONObject param) {
		JSONObject returnObj = new JSONObject();	
		try {
			int projectId = param.getInt("projectId");
			int userId = param.getInt("userId");
			int type = param.getInt("type");
			String conditions = param.getString("conditions");
			returnObj.put("flag", true);
			// The DAO overload here takes type first, unlike loadReviewHistory, and also applies
			// the conditions string.
			returnObj.put("reviewHistoryArr", taskDAO.loadReviewHistoryByCon(type, projectId, userId, conditions));
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			returnObj.put("message",e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}
}
