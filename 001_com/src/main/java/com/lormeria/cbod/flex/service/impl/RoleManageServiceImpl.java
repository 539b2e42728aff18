/*
 * Serves role, status, device, configuration and bug-workflow requests as JSON. Request handlers
 * such as addRole or deleteState read a JSONObject of parameters, call a DAO or the workflow
 * Engine singleton, and reply with a JSONObject whose "flag" is usually set to true first and
 * overwritten with false, plus "errorInfo" or "message", when a check or call fails. Workflow
 * reads walk Engine.getInstance().getWorkFlow() and turn Workflow, Activity, Status and Role
 * models into JSON arrays. Workflow writes go the other way: the getCreate* helpers rebuild models
 * from JSON, activities before routes so routes can point at the same Activity instances. The
 * result then goes either to RoleManageSynServiceImpl as a single workflow, or into
 * WEB-INF/BugWorkflow.xml through dom4j after the old file is renamed to a timestamped backup.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ixvavex.manualtest.dao.module.DeviceBean;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IEXTExecutorDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.inter.IRoleManageDAO;
import com.lormeria.cbod.flex.service.inter.RoleManageService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.rennotra.engine.Engine;
import org.rennotra.model.Activity;
import org.rennotra.model.Role;
import org.rennotra.model.Route;
import org.rennotra.model.Status;
import org.rennotra.model.Transition;
import org.rennotra.model.Workflow;
import org.rennotra.model.condition.Condition;
import org.rennotra.model.condition.Conditions;
import org.rennotra.model.condition.Or;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RoleManageServiceImpl extends CommanServiceImpl implements RoleManageService {
    /**
     * DAO for roles, states, workflow-to-project binding, attribute modules and role groups; it
     * comes from DAOFactory when the instance is built, while the other two DAOs come from
     * FlexDAOFactory.
     */
    private IRoleManageDAO roleMangeDAO = DAOFactory.getInstance().getRoleMangeDAO();

    /**
     * Used only by getWorkflow, to fetch the ids of workflows that must be shown as not editable.
     */
    private IProjectDAO projectDAO = FlexDAOFactory.getInstance().getProjectDAO();

    /**
     * Backs the device lookups and updates in getDevice, updateDevice and findOne.
     */
    private IEXTExecutorDAO executorDAO = FlexDAOFactory.getInstance().getEXTExecutorDAO();

    Logger log = Logger.getLogger(RoleManageServiceImpl.class);

    /**
     * Asks the DAO to insert the role and treats a returned index of 0 as a duplicate name, which
     * gives flag=false with the error text. Any other index is passed back unchanged. roleName and
     * roleDesc are read before the try, so an exception while reading them leaves the method
     * instead of becoming a flag=false reply.
     */
    @Override
    public JSONObject addRole(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        String roleName = param.getString("roleName");
        String roleDesc = param.getString("roleDesc");
        try {
            int index = roleMangeDAO.addRole(roleName, roleDesc);
            if (index == 0) {
                returnJson.put("flag", false);
                returnJson.put("errorInfo", "roleName already exist!");
            }
            // Added on both the success and the duplicate path, so a caller must check flag rather
            // than rely on index being present.
            returnJson.put("index", index);
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "roleName add fail!");
        }
        return returnJson;
    }

    /**
     * Follows addRole's pattern for a status name: an index of 0 from the DAO means the name was
     * refused as already existing. Only SQLException is caught here, so any other exception,
     * including one raised while reading "name", goes up to the caller.
     */
    @Override
    public JSONObject addState(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            String name = param.getString("name");
            int index = roleMangeDAO.addState(name);
            if (index == 0) {
                returnJson.put("flag", false);
                returnJson.put("errorInfo", "roleName already exist!");
            }
            returnJson.put("index", index);
        } catch (SQLException e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "roleName add fail!");
        }
        return returnJson;
    }

    /**
     * The DAO answers with a code. 1 means the role is used in a project and 2 means a user refers
     * to it; each becomes flag=false with a Chinese message saying so. Any other code counts as
     * success. A non-numeric roleId makes Integer.parseInt throw, and the catch turns that into
     * flag=false with "delete false".
     */
    @Override
    public JSONObject deleteRole(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        String roleId = param.getString("roleId");
        try {
            int state = roleMangeDAO.deleteRole(Integer.parseInt(roleId));
            if (state == 1) {
                returnJson.put("flag", false);
                returnJson.put("errorInfo", "该角色已经在项目中使用，不能被删除！");
            } else if (state == 2) {
                returnJson.put("flag", false);
                returnJson.put("errorInfo", "该角色已经被用户引用，不能被删除！");
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "delete false");
            e.printStackTrace();
        }
        return returnJson;
    }

    /**
     * Refuses to delete a status that any loaded workflow uses. The nested loops walk every
     * Workflow in the Engine and compare each status key, as text, with stateId, and return at the
     * first match with a message saying the status is in use. Only when nothing matches is the id
     * parsed and handed to the DAO. Example: stateId "3" against a workflow holding statuses 1-4
     * returns flag=false and never reaches the DAO.
     */
    @Override
    public JSONObject deleteState(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            String stateId = param.getString("stateId");
            Map<Integer, Workflow> workflows = Engine.getInstance().getWorkFlow();
            Iterator iterator = workflows.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<Integer, Workflow> map = (Map.Entry) iterator.next();
                Map<Integer, Status> statusMap = map.getValue().getStatuses();

                Iterator iterator1 = statusMap.entrySet().iterator();

                while (iterator1.hasNext()) {
                    Map.Entry<Integer, Status> m = (Map.Entry) iterator1.next();
                    if (stateId.equals(m.getKey().toString())) {
                        returnJson.put("flag", false);
                        returnJson.put("errorInfo", "此状态已使用，不可删除！");
                        return returnJson;
                    }
                }
            }
            // The DAO takes a list of ids, so the single id is wrapped in a one-element list to
            // reuse that batch call.
            List<Integer> stateIds = new ArrayList(1);
            stateIds.add(Integer.parseInt(stateId));
            roleMangeDAO.deleteState(stateIds);

        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "删除失败！");
            e.printStackTrace();
        }
        return returnJson;
    }

    /**
     * A projectId of -1 selects the admin-wide lists; any other value asks for that project's
     * lists. Both branches fetch the same pair: roles from user_table_access_level and states from
     * bug_table_status, through the base class's query helpers.
     */
    @Override
    public JSONObject queryAllRole(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        if (param.getInt("projectId") == -1) {
            returnJson.put("roleList", queryForAdminPLMemos("user_table_access_level"));
            returnJson.put("stateList", queryForAdminPLMemos("bug_table_status"));
        } else {
            returnJson.put("roleList", queryForProjectPLMemos("user_table_access_level", param.getInt("projectId")));
            returnJson.put("stateList", queryForProjectPLMemos("bug_table_status", param.getInt("projectId")));
        }
        return returnJson;
    }

    /**
     * Hands the roleId, as text, to the base class's getMenuTree(String) overload. The reply
     * always carries flag true, because no failure is caught here.
     */
    @Override
    public JSONObject getMenuTree(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        String roleId = param.getString("roleId");
        returnJson.put("flag", true);
        returnJson.put("roleMenu", getMenuTree(roleId));
        return returnJson;
    }

    /**
     * Passes the sysArr array straight to the inherited pickDao and returns its Boolean unchanged,
     * without the flag wrapper the other handlers use.
     */
    @Override
    public Boolean saveMenuTree(JSONObject param) {
        JSONArray sysPermissionList = param.getJSONArray("sysArr");
        return pickDao.saveMenuTree(sysPermissionList);
    }

    /**
     * Wraps the base class's queryServerIP result under TestedServerIPList, with flag always true.
     */
    @Override
    public JSONObject queryTestedServerIP() {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        returnJson.put("TestedServerIPList", queryServerIP());
        return returnJson;
    }

    /**
     * flag is exactly what pickDao.saveServer returns; an exception gives flag=false.
     */
    @Override
    public JSONObject saveServer(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        try {
            returnJson.put("flag", pickDao.saveServer(param));
        } catch (Exception e) {
            e.printStackTrace();
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * Lists every workflow loaded in the Engine with its id, name, an edit flag and its activities
     * in getActivity's shape. A workflow gets edit=false when its id is in the vector from
     * projectDAO.getExistWorkflow(1); id 1 is added to that vector when absent. Example: vector
     * [3] and engine ids 1, 2, 3 give edit false, true, false. Any exception, such as a null
     * vector, gives flag=false with no returnJson key.
     */
    @SuppressWarnings({"rawtypes", "unchecked", "unused"})
    @Override
    public JSONObject getWorkflow(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        JSONArray workflowArr = new JSONArray();
        Engine engine = Engine.getInstance();
        Map<Integer, Workflow> workflows = engine.getWorkFlow();
        try {
            Vector<Integer> vc = null;
            vc = projectDAO.getExistWorkflow(1);
            // The vector is changed in place, which keeps workflow 1 marked as not editable even
            // when the DAO did not list it.
            if (!vc.contains(1))
                vc.add(1);
            Iterator iter = workflows.entrySet().iterator();
            while (iter.hasNext()) {
                JSONObject json = new JSONObject();
                Map.Entry<Integer, Workflow> entry = (Map.Entry<Integer, Workflow>) iter.next();
                Workflow eachWork = entry.getValue();
                json.put("id", entry.getKey());
                json.put("name", eachWork.getName());
                if (vc.contains(eachWork.getId()))
                    json.put("edit", false);
                else
                    json.put("edit", true);
                Map<Integer, Activity> activites = eachWork.getActivities();
                json.put("activity", getActivity(activites));
                workflowArr.add(json);
            }

            returnJson.put("returnJson", workflowArr);
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * Returns one workflow, looked up by workflowId, with its activities, its flow JSON and an
     * enable flag from isWorkflowUsedByProject for the given projectId. An id missing from the
     * Engine map leaves the reply with flag true and no workflow key, so callers must test for
     * that key. A missing workflowId or projectId ends in the catch with flag=false.
     */
    @SuppressWarnings("unused")
    @Override
    public JSONObject getEachWorkflow(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            Integer workflowId = param.getInt("workflowId");
            if (returnJson.getBoolean("flag")) {
                Workflow eachWork = Engine.getInstance().getWorkFlow().get(workflowId);
                if (eachWork != null) {
                    JSONObject json = new JSONObject();
                    json.put("id", workflowId);
                    json.put("name", eachWork.getName());
                    Map<Integer, Activity> activites = eachWork.getActivities();
                    json.put("activity", getActivity(activites));
                    boolean flag = roleMangeDAO.isWorkflowUsedByProject(workflowId, param.getInt("projectId"));
                    json.put("enable", flag);
                    json.put("flow", eachWork.getFlow());
                    returnJson.put("workflow", json);
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * Turns each Activity into an object with id, name, head, status and role; status comes from
     * getNextStatus and role from getStatusRole. Entries follow the map's iteration order, and an
     * empty map gives an empty array.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private JSONArray getActivity(Map<Integer, Activity> activites) {
        JSONArray jsonArr = new JSONArray();
        Iterator iter = activites.entrySet().iterator();
        while (iter.hasNext()) {
            JSONObject eachActivity = new JSONObject();
            Map.Entry<Integer, Activity> entry = (Map.Entry<Integer, Activity>) iter.next();
            Activity activity = entry.getValue();
            eachActivity.put("id", activity.getId());
            eachActivity.put("name", activity.getName());
            eachActivity.put("head", activity.isHead());
            eachActivity.put("status", getNextStatus(activity.getNextStatus()));
            eachActivity.put("role", getStatusRole(activity.getRoles()));
            jsonArr.add(eachActivity);
        }
        return jsonArr;
    }

    /**
     * Produces one object per next status, with id, name and head keys, in the map's iteration
     * order.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public JSONArray getNextStatus(Map<Integer, Status> statuses) {
        JSONArray statusArr = new JSONArray();
        Iterator iter = statuses.entrySet().iterator();
        while (iter.hasNext()) {
            JSONObject eachstatus = new JSONObject();
            Map.Entry<Integer, Status> entry = (Map.Entry<Integer, Status>) iter.next();
            Status status = entry.getValue();
            eachstatus.put("id", status.getId());
            eachstatus.put("name", status.getName());
            eachstatus.put("head", status.getName());
            statusArr.add(eachstatus);
        }
        return statusArr;
    }

    /**
     * Writes only each role's id, so a reader needs the separate role list to show names.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public JSONArray getStatusRole(Map<Integer, Role> roles) {
        JSONArray roleArr = new JSONArray();
        Iterator iter = roles.entrySet().iterator();
        while (iter.hasNext()) {
            JSONObject eachRole = new JSONObject();
            Map.Entry<Integer, Role> entry = (Map.Entry<Integer, Role>) iter.next();
            Role role = entry.getValue();
            eachRole.put("id", role.getId());
            roleArr.add(eachRole);
        }
        return roleArr;
    }

    public JSONObject createWorkflowXML(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        @SuppressWarnings("unused")
        JSONArray status = param.getJSONArray("status");
        @SuppressWarnings("unused")
        JSONArray role = param.getJSONArray("role");
        @SuppressWarnings("unused")
        JSONArray workflow = param.getJSONArray("workflow");
        return returnJson;
    }

    /**
     * Builds Status objects that carry only the id of each entry; names are not read.
     */
    @SuppressWarnings("unused")
    private List<Status> getStatus(JSONArray statusArr) {
        List<Status> list = new ArrayList<Status>();
        for (int i = 0; i < statusArr.size(); i++) {
            JSONObject json = statusArr.getJSONObject(i);
            Status status = new Status();
            status.setId(json.getInt("id"));
            list.add(status);
        }
        return list;
    }

    /**
     * Builds Role objects with id and name in array order; unlike getCreateRoles it ignores
     * pathId.
     */
    private List<Role> getRole(JSONArray roleArr) {
        List<Role> list = new ArrayList<Role>();
        for (int i = 0; i < roleArr.size(); i++) {
            JSONObject json = roleArr.getJSONObject(i);
            Role role = new Role();
            role.setId(json.getInt("id"));
            role.setName(json.getString("name"));
            list.add(role);
        }
        return list;
    }

    /**
     * Builds bare Activity objects from id, name and the key "head", leaving next statuses, roles
     * and transitions unset. The create path in getCreateActivities reads "isHead" instead.
     */
    private List<Activity> getActivities(JSONArray activities) {
        List<Activity> list = new ArrayList<Activity>();
        for (int i = 0; i < activities.size(); i++) {
            JSONObject json = activities.getJSONObject(i);
            Activity activity = new Activity();
            activity.setId(json.getInt("id"));
            activity.setName(json.getString("name"));
            activity.setHead(json.getBoolean("head"));
            list.add(activity);
        }
        return list;
    }

    @SuppressWarnings("unused")
    private Map<Integer, Activity> getNextStatus(JSONArray nextStatusArr) {
        Map<Integer, Activity> nextStatus = new HashMap<Integer, Activity>();
        for (int i = 0; i < nextStatusArr.size(); i++) {

        }
        return nextStatus;
    }

    @SuppressWarnings("unused")
    private List<Workflow> getWorkflows(JSONArray workflows) {
        List<Workflow> workList = new ArrayList<Workflow>();
        for (int i = 0; i < workflows.size(); i++) {
            JSONObject json = workflows.getJSONObject(i);
            Workflow workflow = new Workflow();
            workflow.setId(json.getInt("id"));
            workflow.setName(json.getString("name"));
            @SuppressWarnings("unused")
            JSONArray activity = json.getJSONArray("activity");

        }
        return workList;
    }

    /**
     * Entry point for saving the whole workflow set; the work is done in getWorkflowData.
     */
    @Override
    public JSONObject createWorkflow(JSONObject param) {
        return getWorkflowData(param);
    }

    /**
     * Rebuilds the roles and every workflow from the request, then writes them all to
     * WEB-INF/BugWorkflow.xml under path with the four-argument createXML. flag becomes false when
     * createXML reports it could not write, or when any step throws, for example on a missing role
     * or workflow array.
     */
    public JSONObject getWorkflowData(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);

        try {
            String path = param.getString("path");
            List<Role> roles = getCreateRoles(param.getJSONArray("role"));
            List<Workflow> workflows = getWorkflows(param);
            JSONObject flowObject = param.getJSONObject("flow");
            if (!createXML(path, workflows, roles, flowObject)) {
                returnJson.put("flag", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * Converts each entry of the workflow array into a Workflow. Activities are built before
     * routes, and the same map is handed to getCreateRoutes, so a route's previous activities and
     * conditions refer to these Activity instances. Building routes first would leave them no
     * activities to look ids up in.
     */
    private List<Workflow> getWorkflows(JSONObject param) throws Exception {
        List<Workflow> list = new ArrayList<Workflow>();
        JSONArray workflowsArr = param.getJSONArray("workflow");
        System.out.println("..........获取工作流数据");
        for (int i = 0; i < workflowsArr.size(); i++) {
            JSONObject workflowJson = workflowsArr.getJSONObject(i);
            Workflow tmpWorkflow = new Workflow();
            tmpWorkflow.setId(workflowJson.getInt("id"));
            tmpWorkflow.setName(workflowJson.getString("name"));
            tmpWorkflow.setStatuses(getCreateStatuses(workflowJson.getJSONArray("status")));
            Map<Integer, Activity> activityMap = getCreateActivities(workflowJson.getJSONArray("activity"));
            tmpWorkflow.setActivities(activityMap);
            tmpWorkflow.setRoutes(getCreateRoutes(workflowJson.getJSONArray("route"), activityMap));
            list.add(tmpWorkflow);
        }
        return list;
    }

    /**
     * Saves a single workflow and binds it to a project; see getEachWorkflowData.
     */
    @Override
    public JSONObject createEachWorkflow(JSONObject param) {
        return getEachWorkflowData(param);
    }

    /**
     * Builds one Workflow from the request and passes it, with the roles, path and isUsed, to
     * RoleManageSynServiceImpl's singleton. A positive returned id counts as success: the project
     * is switched to that workflow through changeProjectWorkflow and the id is returned. Zero or a
     * negative id gives flag=false with errorInfo add_workflow_fail and leaves the project's
     * workflow binding unchanged.
     */
    public JSONObject getEachWorkflowData(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);

        try {
            String path = param.getString("path");
            int projectId = param.getInt("projectId");
            List<Role> roles = getCreateRoles(param.getJSONArray("role"));
            boolean isUsed = param.getBoolean("isUsed");
            Workflow eachWorkflow = getEachWorkflows(param);
            int workflowId = RoleManageSynServiceImpl.getInstance().createWorkflow(path, eachWorkflow, roles, isUsed);
            if (workflowId > 0) {
                roleMangeDAO.changeProjectWorkflow(projectId, workflowId);
                returnJson.put("workflowId", workflowId);
            } else {
                returnJson.put("flag", false);
                returnJson.put("errorInfo", "add_workflow_fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * Same construction as getWorkflows(JSONObject), but only for the first element of the
     * workflow array. The flow object is also copied onto the Workflow; any further array elements
     * are ignored.
     */
    private Workflow getEachWorkflows(JSONObject param) throws Exception {
        Workflow newWorkFlow = new Workflow();
        JSONArray workflowsArr = param.getJSONArray("workflow");
        System.out.println("..........获取工作流数据");

        JSONObject workflowJson = workflowsArr.getJSONObject(0);
        newWorkFlow.setId(workflowJson.getInt("id"));
        newWorkFlow.setName(workflowJson.getString("name"));
        newWorkFlow.setStatuses(getCreateStatuses(workflowJson.getJSONArray("status")));
        Map<Integer, Activity> activityMap = getCreateActivities(workflowJson.getJSONArray("activity"));
        newWorkFlow.setActivities(activityMap);
        newWorkFlow.setRoutes(getCreateRoutes(workflowJson.getJSONArray("route"), activityMap));
        newWorkFlow.setFlow(workflowJson.getJSONObject("flow"));

        return newWorkFlow;
    }

    /**
     * Builds the activity map keyed by id. Each entry reads isHead, its next statuses through
     * getCreateStatuses, its roles through getCreateRoleMap and its transitions. A null array
     * gives an empty map, and a later entry with the same id replaces the earlier one. Exceptions
     * are printed and rethrown, so the caller's catch still sets flag=false.
     */
    private Map<Integer, Activity> getCreateActivities(JSONArray activities) throws Exception {
        System.out.println("..........获取每个Action信息");
        Map<Integer, Activity> activityMap = new HashMap<Integer, Activity>();
        try {
            if (activities != null) {
                int len = activities.size();
                for (int i = 0; i < len; i++) {
                    JSONObject tmpStatusJson = activities.getJSONObject(i);
                    Activity tmpActivity = new Activity();
                    tmpActivity.setId(tmpStatusJson.getInt("id"));
                    tmpActivity.setName(tmpStatusJson.getString("name"));
                    tmpActivity.setHead(tmpStatusJson.getBoolean("isHead"));
                    tmpActivity.setNextStatus(getCreateStatuses(tmpStatusJson.getJSONArray("nextStatus")));
                    tmpActivity.setRoles(getCreateRoleMap(tmpStatusJson.getJSONArray("role")));
                    tmpActivity.setTransitions(getTransitions(tmpStatusJson.getJSONArray("transition")));
                    activityMap.put(tmpActivity.getId(), tmpActivity);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        System.out.println("..........Action信息获取成功");
        return activityMap;
    }

    /**
     * Builds routes keyed by id. Previous activities and conditions are looked up in activityMap,
     * so their ids must be activity ids of the same workflow. A null array gives an empty map, and
     * a repeated route id keeps the last route.
     */
    private Map<Integer, Route> getCreateRoutes(JSONArray routes, Map<Integer, Activity> activityMap) {
        System.out.println("..........获取每个route信息");
        Map<Integer, Route> routeMap = new HashMap<Integer, Route>();
        if (routes != null) {
            int len = routes.size();
            for (int i = 0; i < len; i++) {
                JSONObject tmpRouteJson = routes.getJSONObject(i);
                Route tmpRoute = new Route();
                tmpRoute.setId(tmpRouteJson.getInt("id"));
                tmpRoute.setName(tmpRouteJson.getString("name"));
                tmpRoute.setTransitions(getTransitions(tmpRouteJson.getJSONArray("transition")));
                System.out.println(
                        "..........id:" + tmpRouteJson.getInt("id") + "..............name:" + tmpRouteJson.getString("name"));
                tmpRoute.setPriviousActivities(getPriviousActivity(activityMap, tmpRouteJson.getJSONArray("priviousId")));
                tmpRoute.setConditions(getConditions(activityMap, tmpRouteJson.getJSONArray("condition")));
                routeMap.put(tmpRoute.getId(), tmpRoute);
            }
        }
        System.out.println("..........route信息获取成功");
        return routeMap;
    }

    /**
     * Uses exactly the first two entries and joins them with Or; each condition tests that the
     * activity's passed attribute equals "true". Example: [{id:1},{id:2}] gives Or(activity 1
     * passed=true, activity 2 passed=true). Extra entries are ignored, and an id not in
     * activityMap gives a Condition that holds null.
     */
    private Conditions getConditions(Map<Integer, Activity> activityMap, JSONArray conditionArr) {
        JSONObject leftJson = conditionArr.getJSONObject(0);
        JSONObject rightJson = conditionArr.getJSONObject(1);

        Condition leftCon = new Condition(activityMap.get(leftJson.getInt("id")), "passed", "true");
        Condition rightCon = new Condition(activityMap.get(rightJson.getInt("id")), "passed", "true");

        return new Or(leftCon, rightCon);
    }

    /**
     * Maps each listed id to the Activity with that id. An id absent from activityMap is still
     * stored, with a null value. A null array returns an empty map.
     */
    private Map<Integer, Activity> getPriviousActivity(Map<Integer, Activity> activityMap, JSONArray priviousActivityIdArr) {
        Map<Integer, Activity> privityMap = new HashMap<Integer, Activity>();
        if (priviousActivityIdArr != null) {
            for (int i = 0; i < priviousActivityIdArr.size(); i++) {
                JSONObject tmpJson = priviousActivityIdArr.getJSONObject(i);
                privityMap.put(tmpJson.getInt("id"), activityMap.get(tmpJson.get("id")));
            }
            return privityMap;
        } else
            return privityMap;
    }

    /**
     * Unlike the other builders, this returns null rather than an empty map for a null array.
     * createXML checks statuses and next statuses for null, and an activity with null next
     * statuses gets no transition-to elements there.
     */
    private Map<Integer, Status> getCreateStatuses(JSONArray statuses) {
        Map<Integer, Status> statusMap = null;
        if (statuses != null) {
            statusMap = new HashMap<Integer, Status>();
            int len = statuses.size();
            for (int i = 0; i < len; i++) {
                JSONObject tmpStatusJson = statuses.getJSONObject(i);
                Status tmpStatus = new Status();
                tmpStatus.setId(tmpStatusJson.getInt("id"));
                tmpStatus.setName(tmpStatusJson.getString("name"));
                statusMap.put(tmpStatus.getId(), tmpStatus);
            }
            return statusMap;
        } else {
            return statusMap;
        }
    }

    /**
     * Keeps only the first character of target. createXML writes 'a' as activity and 'r' as route,
     * and any other character yields no target attribute. An empty target string makes charAt(0)
     * throw.
     */
    private Set<Transition> getTransitions(JSONArray jsonTrans) {
        Set<Transition> transSet = new HashSet<Transition>();
        for (int i = 0; i < jsonTrans.size(); i++) {
            JSONObject tmpJson = jsonTrans.getJSONObject(i);
            Transition trans = new Transition();
            trans.setTargetId(tmpJson.getInt("id"));
            trans.setTarget(tmpJson.getString("target").charAt(0));
            transSet.add(trans);
        }
        return transSet;
    }

    /**
     * Keys the roles by id so createXML can sort an activity's actors by id. A repeated id keeps
     * the last role.
     */
    private Map<Integer, Role> getCreateRoleMap(JSONArray roleArr) {
        Map<Integer, Role> roleMap = new HashMap<Integer, Role>();
        List<Role> roles = getCreateRoles(roleArr);
        for (Role tmpRole : roles) {
            roleMap.put(tmpRole.getId(), tmpRole);
        }
        return roleMap;
    }

    /**
     * id and name are read from every entry; pathId is optional and is set only when the key is
     * present.
     */
    private List<Role> getCreateRoles(JSONArray roleArr) {
        System.out.println("..........封装角色");
        List<Role> roles = new ArrayList<Role>();
        for (int i = 0; i < roleArr.size(); i++) {
            JSONObject roleJson = roleArr.getJSONObject(i);
            Role role = new Role();
            role.setId(roleJson.getInt("id"));
            role.setName(roleJson.getString("name"));
            if (roleJson.containsKey("pathId")) {
                role.setPathId(roleJson.getString("pathId"));
            }
            roles.add(role);
        }
        return roles;
    }

    /**
     * Renders the document as a role-set followed, for each workflow, by its name,
     * status-define-set, an empty app-data-url, an activity-set and a route-set. Activities, next
     * statuses, actor roles, routes and previous activities are written in ascending id order
     * through getKeyList. status-define entries follow HashMap order instead. Returns true only
     * once the file is written and flushed. Write errors are printed and give false, but an
     * IOException while closing in the finally block propagates.
     */
    @SuppressWarnings("resource")
    public boolean createXML(String path, List<Workflow> workflows, List<Role> roles, JSONObject flowObject)
            throws IOException {
        boolean isOk = false;
        System.out.println("..........生成XML");
        Document doc = DocumentHelper.createDocument();

        Element workflowSet = doc.addElement("workflow-set");
        workflowSet.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        workflowSet.addAttribute("xsi:noNamespaceSchemaLocation", "./simpleworkflow.xsd"); // 路径替换位置

        Element roleSet = workflowSet.addElement("role-set");
        if (roles != null) {
            for (Role tmpRole : roles) {
                Element role = roleSet.addElement("role-define");
                role.addAttribute("id", tmpRole.getId().toString());
                role.addAttribute("name", tmpRole.getName());
            }
        }
        // 循环插入所有工作流
        if (workflows != null) {
            for (Workflow tmpWorkflow : workflows) {
                // workflow
                Element workflow = workflowSet.addElement("workflow");
                workflow.addAttribute("id", tmpWorkflow.getId().toString());

                // workflow name
                Element workflowName = workflow.addElement("workflow-name");
                workflowName.setText(tmpWorkflow.getName());

                // 状态
                Element statusSet = workflow.addElement("status-define-set");
                Map<Integer, Status> statuses = tmpWorkflow.getStatuses();
                if (statuses != null) {
                    Iterator<Map.Entry<Integer, Status>> iter = statuses.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<Integer, Status> entry = iter.next();
                        Status value = entry.getValue();
                        Element statusEle = statusSet.addElement("status-define");
                        statusEle.addAttribute("id", value.getId().toString());
                        statusEle.addAttribute("name", value.getName());
                    }
                }

                // 应用地址
                @SuppressWarnings("unused")
                Element appDataUrl = workflow.addElement("app-data-url");

                // activity-set
                Map<Integer, Activity> activities = tmpWorkflow.getActivities();
                Element activitiesSet = workflow.addElement("activity-set");
                if (activities != null) {
                    // A sorted copy of the keys makes activities appear by id; keys {5,1,3} are
                    // written as 1, 3, 5.
                    Integer[] activiesKey = getKeyList(activities.keySet());
                    for (int i = 0; i < activiesKey.length; i++) {
                        Activity activity = activities.get(activiesKey[i]);
                        // activity
                        Element activityNode = activitiesSet.addElement("activity");
                        activityNode.addAttribute("id", activity.getId().toString());
                        // activityName
                        Element nameNode = activityNode.addElement("activity-name");
                        nameNode.setText(activity.getName());
                        // ifHead
                        Element ifHeadNode = activityNode.addElement("if-head");
                        ifHeadNode.setText(activity.isHead() + "");
                        // 状态
                        Element statusNode = activityNode.addElement("status");
                        statusNode.addAttribute("status-id", activity.getId().toString());
                        // 下一个状态
                        Map<Integer, Status> nextStatus = activity.getNextStatus();
                        if (nextStatus != null) {
                            Integer[] nextStatusKey = getKeyList(nextStatus.keySet());
                            for (int j = 0; j < nextStatusKey.length; j++) {
                                Status tmpStatus = nextStatus.get(nextStatusKey[j]);
                                Element nextStatusNode = activityNode.addElement("next-status");
                                nextStatusNode.addAttribute("status-id", tmpStatus.getId().toString());
                            }
                        }
                        // 执行角色
                        Map<Integer, Role> roleMap = activity.getRoles();
                        // There is no null check here, so every Activity needs a role map;
                        // getCreateRoleMap supplies one even for an empty role array.
                        Integer[] roleKey = getKeyList(roleMap.keySet());
                        Element actorSet = activityNode.addElement("actor");
                        for (int j = 0; j < roleKey.length; j++) {
                            Role tmpRole = roleMap.get(roleKey[j]);
                            Element roleNode = actorSet.addElement("role");
                            roleNode.addAttribute("role-id", tmpRole.getId().toString());
                        }
                        // 下一个环节
                        if (nextStatus != null) {
                            Set<Transition> transSet = activity.getTransitions();
                            if (transSet != null) {
                                for (Transition trans : transSet) {
                                    Element transTo = activityNode.addElement("transition-to");
                                    transTo.addAttribute("target-id", trans.getTargetId().toString());
                                    if (trans.getTarget() == 'a') {
                                        transTo.addAttribute("target", "activity");
                                    } else if (trans.getTarget() == 'r') {
                                        transTo.addAttribute("target", "route");
                                    }
                                }
                            }
                        }
                    }
                }
                // route
                Map<Integer, Route> routeMap = tmpWorkflow.getRoutes();
                Element routesSet = workflow.addElement("route-set");
                if (routeMap != null) {
                    Integer[] routeKey = getKeyList(routeMap.keySet());
                    for (int i = 0; i < routeKey.length; i++) {
                        Route tmpRoute = routeMap.get(routeKey[i]);
                        Element routeNode = routesSet.addElement("route");
                        routeNode.addAttribute("id", tmpRoute.getId().toString());
                        Element routeName = routeNode.addElement("route-name");
                        routeName.addText(tmpRoute.getName());
                        // 下一环节
                        Set<Transition> transSet = tmpRoute.getTransitions();
                        if (transSet != null) {
                            for (Transition trans : transSet) {
                                Element transTo = routeNode.addElement("transition-to");
                                transTo.addAttribute("target-id", trans.getTargetId().toString());
                                if (trans.getTarget() == 'a') {
                                    transTo.addAttribute("target", "activity");
                                } else if (trans.getTarget() == 'r') {
                                    transTo.addAttribute("target", "route");
                                }
                            }
                        }

                        Map<Integer, Activity> priviousActivitySet = tmpRoute.getPriviousActivities();
                        if (priviousActivitySet != null) {
                            Integer[] priviousKey = getKeyList(priviousActivitySet.keySet());
                            for (int j = 0; j < priviousKey.length; j++) {
                                Activity priActivity = priviousActivitySet.get(priviousKey[j]);
                                Element priActivityNode = routeNode.addElement("privious-activity");
                                priActivityNode.addAttribute("activity-id", priActivity.getId().toString());
                            }

                            // Built from the previous-activity ids, not from the route's
                            // Conditions object. There is one entry per previous activity, each
                            // requiring passed=true; previous ids 1 and 2 give two entries under
                            // xor.
                            Element conditionsNode = routeNode.addElement("conditions");
                            // 暂时默认为xor
                            Element xorNode = conditionsNode.addElement("xor");
                            for (int j = 0; j < priviousKey.length; j++) {
                                Element conditionNode = xorNode.addElement("conditions");
                                Element routeActivityNode = conditionNode.addElement("activity-id");
                                routeActivityNode.setText(priviousKey[j].toString());
                                Element routeAttributeNode = conditionNode.addElement("attribute-name");
                                routeAttributeNode.setText("passed");
                                Element routeAttributeValueNode = conditionNode.addElement("attribute-value");
                                routeAttributeValueNode.setText("true");
                            }
                        }

                    }
                }
            }
        }
        System.out.println("..........XML生成成功：" + workflowSet.toString());
        XMLWriter formatWriter = null;
        OutputStream out = null;
        try {
            // filePath is the live file. oldfilePath inserts an underscore and
            // StringUtil.getNow1() before the extension, so the backup sits beside the live file
            // as BugWorkflow_<now>.xml.
            String filePath = path.concat("/WEB-INF/BugWorkflow.xml");
            String oldfilePath = path.concat("/WEB-INF/BugWorkflow").concat("_").concat(StringUtil.getNow1()).concat(".xml");

            // keep the previous file as a timestamped backup before writing the new one
            File f = new File(filePath);
            File oldF = new File(oldfilePath);
            // renameTo's boolean result is ignored, so when no earlier file exists the write
            // simply goes ahead and the FileOutputStream below creates the file.
            f.renameTo(oldF);

            out = new FileOutputStream(new File(filePath));
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("UTF-8");
            formatWriter = new XMLWriter(out, format);
            formatWriter.write(doc);
            formatWriter.flush();
            // Set only after write and flush both return, so any failure before this point leaves
            // the result false.
            isOk = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
            if (formatWriter != null) {
                formatWriter.close();
            }
        }
        return isOk;
    }

    /**
     * Copies the key set into an array and sorts it ascending by comparing each pair (i, j>i) and
     * swapping when the earlier value is larger. Example: [4,2,7]; at i=0, 4>2 swaps to [2,4,7],
     * and no later pair is out of order, so the result is [2,4,7]. A null key would fail when
     * unboxed for the comparison.
     */
    private Integer[] getKeyList(Set<Integer> keySet) {
        Integer[] keyArr = new Integer[keySet.size()];
        keySet.toArray(keyArr);
        int len = keySet.size();
        for (int i = 0; i < len; i++) {
            for (int j = i + 1; j < len; j++) {
                if (keyArr[i] > keyArr[j]) {
                    Integer tmpKey = keyArr[j];
                    keyArr[j] = keyArr[i];
                    keyArr[i] = tmpKey;
                }
            }
        }
        return keyArr;
    }

    @Override
    public JSONObject createBugFlowJsonToXML(JSONObject param) {
        return new JSONObject();
    }

    /**
     * Builds a sample request for createEachWorkflow. It has roles 1-9 named test1 to test9, the
     * path d:/, and one workflow with id 2 holding statuses 1-4, activities 1-5 and routes 1-4.
     * Activity 1 is the only head. Each activity lists actor roles 1-4 and two transitions: id 1
     * as 'a' and id 2 as 'r'. Every route has one transition to id 1 as 'a', and uses activities 1
     * and 2 both as previous activities and as conditions.
     */
    public JSONObject test() {
        System.out.println("..........开始封装数据");
        JSONObject param = new JSONObject();
        JSONArray roleArr = new JSONArray();
        for (int i = 1; i < 10; i++) {
            JSONObject role = new JSONObject();
            role.put("id", i);
            role.put("name", "test" + i);
            roleArr.add(role);
        }
        param.put("role", roleArr);
        JSONArray workflowArr = new JSONArray();
        JSONObject workflowJson = new JSONObject();
        workflowJson.put("id", 2);
        workflowJson.put("name", "BugManagement1");
        JSONArray statusArr = new JSONArray();
        for (int i = 1; i < 5; i++) {
            JSONObject statusJson = new JSONObject();
            statusJson.put("id", i);
            statusJson.put("name", "status" + i);
            statusArr.add(statusJson);
        }
        workflowJson.put("status", statusArr);
        JSONArray activities = new JSONArray();
        for (int i = 1; i < 6; i++) {
            JSONObject activityJson = new JSONObject();
            activityJson.put("id", i);
            activityJson.put("name", "Activity" + i);
            activityJson.put("isHead", i == 1 ? true : false);

            JSONArray nextStatusArr = new JSONArray();
            // Two next statuses per activity, i and i+1; activity 3 gets statuses 3 and 4.
            for (int j = i; j < i + 2; j++) {
                JSONObject nextStatus = new JSONObject();
                nextStatus.put("id", j);
                nextStatus.put("name", j);
                nextStatusArr.add(nextStatus);
            }
            activityJson.put("nextStatus", nextStatusArr);
            JSONArray actorRoleArr = new JSONArray();
            for (int j = 1; j < 5; j++) {
                JSONObject actorRole = new JSONObject();
                actorRole.put("id", j);
                actorRole.put("name", "role");
                actorRoleArr.add(actorRole);
            }
            activityJson.put("role", actorRoleArr);
            JSONArray transitionArr = new JSONArray();
            for (int j = 1; j < 3; j++) {
                JSONObject transJson = new JSONObject();
                transJson.put("id", j);
                transJson.put("target", j == 1 ? 'a' : 'r');
                transitionArr.add(transJson);
            }
            activityJson.put("transition", transitionArr);

            activities.add(activityJson);
        }
        workflowJson.put("activity", activities);
        JSONArray routes = new JSONArray();
        for (int i = 1; i < 5; i++) {
            JSONObject routeJson = new JSONObject();
            routeJson.put("id", i);
            routeJson.put("name", "route" + i);
            JSONArray transitionArr = new JSONArray();
            for (int j = 1; j < 2; j++) {
                JSONObject transJson = new JSONObject();
                transJson.put("id", j);
                transJson.put("target", j == 1 ? 'a' : 'r');
                transitionArr.add(transJson);
            }
            routeJson.put("transition", transitionArr);
            JSONArray priviousActivityArr = new JSONArray();
            JSONObject priJson1 = new JSONObject();
            JSONObject priJson2 = new JSONObject();
            priJson1.put("id", 1);
            priJson2.put("id", 2);
            priviousActivityArr.add(priJson1);
            priviousActivityArr.add(priJson2);
            routeJson.put("priviousId", priviousActivityArr);
            JSONArray conditionArr = new JSONArray();
            JSONObject conJson1 = new JSONObject();
            JSONObject conJson2 = new JSONObject();
            conJson1.put("id", 1);
            conJson2.put("id", 2);
            conditionArr.add(conJson1);
            conditionArr.add(conJson2);
            routeJson.put("condition", conditionArr);
            routes.add(routeJson);
        }
        workflowJson.put("route", routes);
        workflowArr.add(workflowJson);
        param.put("workflow", workflowArr);
        param.put("path", "d:/");
        System.out.println("..........封装成功");
        return param;
    }

    /**
     * When idList is present and not an empty string, it is parsed as a JSON array and rewritten
     * into a parenthesised, comma-separated list stored under mrId, and idList is removed. The
     * same params then feed both the list query and the count query. Example: idList [3,5,8]
     * becomes " ( 3,5,8 ) ". An empty array leaves params as they were, idList included.
     */
    @Override
    public JSONObject getDevice(JSONObject params) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            if (params.containsKey("idList") && !"".equals(params.get("idList"))) {
                JSONArray mrIdArr = JSONArray.fromObject(params.get("idList"));
                StringBuffer idStr = new StringBuffer();
                if (mrIdArr != null && mrIdArr.size() > 0) {
                    idStr.append(" ( ");
                    int i = 1;
                    for (Object temp : mrIdArr) {
                        idStr.append(temp);
                        // A comma goes only between elements: i starts at 1, so the last element
                        // (i equal to the size) gets none.
                        if (i != mrIdArr.size()) {
                            idStr.append(",");
                        }
                        i++;
                    }
                    idStr.append(" ) ");
                    params.put("mrId", idStr.toString());
                    params.remove("idList");
                }
            }
            List<DeviceBean> list = executorDAO.findAllDeviceListLike(params);
            int resultCount = executorDAO.countDeviceListLike(params);
            JSONArray jsonArray = JSONArray.fromObject(list);
            returnJson.put("returnJson", jsonArray);
            returnJson.put("resultCount", resultCount);
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * flag carries the DAO's Boolean result; an exception gives false.
     */
    @Override
    public JSONObject updateDevice(JSONObject params) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            Boolean result = executorDAO.updateDevice(params);
            returnJson.put("flag", result);
        } catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * Uses queryAllRole's -1 convention: -1 gives the admin list of basic_configuration, and any
     * other value gives that project's list.
     */
    @Override
    public JSONObject queryBasicConfiguration(JSONObject params) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        if (params.getInt("projectId") == -1) {
            returnJson.put("bcList", queryForAdminPLMemos("basic_configuration"));
        } else {
            returnJson.put("bcList", queryForProjectPLMemos("basic_configuration", params.getInt("projectId")));
        }
        return returnJson;
    }

    /**
     * Mirrors saveServer, with flag taken from pickDao.saveBasicConfiguration.
     */
    @Override
    public JSONObject saveBasicConfiguration(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        try {
            returnJson.put("flag", pickDao.saveBasicConfiguration(param));
        } catch (Exception e) {
            e.printStackTrace();
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * Passes the query straight to executorDAO with no wrapping or error handling.
     */
    @Override
    public DeviceBean findOne(JSONObject json) {
        return executorDAO.findOne(json);
    }

	
	/**
	 * 加载属性选项
	 */
	@Override
	public JSONObject loadAttributeModule() {
		
		// The DAO's array is returned under attributeModuleList; on failure flag is false and that
		// key is absent.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		try {
			JSONArray jsonArr = roleMangeDAO.loadAttributeModule();
			returnJson.put("attributeModuleList", jsonArr);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
		}

		return returnJson;
	}
	
	
	/**
	 * 改变项目的工作流程
	 */
	@Override
	public JSONObject changeProjectWorkflow(JSONObject param){
		
		// The workflow id comes from flowId here, while getEachWorkflowData passes its newly
		// created id to the same DAO call. Both keys are read outside the try, so a missing key
		// escapes as an exception.
		int projectId = param.getInt("projectId");
		int workflowId = param.getInt("flowId");
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		try {
			roleMangeDAO.changeProjectWorkflow(projectId, workflowId);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
		}
		
		return returnJson;
	}

	/**
	 * Updating reuses the create path: getEachWorkflowData builds the workflow again, passes it to
	 * RoleManageSynServiceImpl and re-binds the project to the id it returns.
	 */
	public JSONObject updateEachWorkflow(JSONObject param) {
		return getEachWorkflowData(param);
	}

	/**
	 * 创建XML文件
	 * 
	 * @param path 工作流程XML存储路径
	 * @param workflows 工作流程集合
	 * @param roles 角色集合
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public boolean createXML(String path, List<Workflow> workflows, List<Role> roles) throws IOException {
		
		// Produces the same document layout and the same backup-then-write sequence as the
		// four-argument createXML. Role ids in role-set and in actor elements come from
		// getRoleid() rather than getId(), and a write failure is also logged. Returns true only
		// after the write and flush succeed.
		boolean isOk=false;
		
		System.out.println("..........生成XML");
		
		Document doc = DocumentHelper.createDocument();
		Element workflowSet = doc.addElement("workflow-set");
		workflowSet.addAttribute("xmlns:xsi",
				"http://www.w3.org/2001/XMLSchema-instance");
		workflowSet.addAttribute("xsi:noNamespaceSchemaLocation",
				"./simpleworkflow.xsd");

		/** role-set */
		Element roleSet = workflowSet.addElement("role-set");
		if (roles != null) {
			for (Role tmpRole : roles) {
				Element role = roleSet.addElement("role-define");
				role.addAttribute("id", tmpRole.getRoleid().toString());
				role.addAttribute("name", tmpRole.getName());
			}
		}

		if (workflows != null) {
			for (Workflow tmpWorkflow : workflows) {
				// workflow-set.workflow
				Element workflow = workflowSet.addElement("workflow");
				workflow.addAttribute("id", tmpWorkflow.getId().toString());
				// workflow-set.workflow.workflow-name
				Element workflowName = workflow.addElement("workflow-name");
				workflowName.setText(tmpWorkflow.getName());
				// workflow-set.workflow.status-define-set
				Element statusSet = workflow.addElement("status-define-set");
				Map<Integer,Status> statuses = tmpWorkflow.getStatuses();
				if (statuses != null) {
					Iterator<Map.Entry<Integer, Status>> iter = statuses.entrySet().iterator();
					while(iter.hasNext()){
						Map.Entry<Integer,Status> entry = iter.next();
						Status value=entry.getValue();
						Element statusEle = statusSet.addElement("status-define");
						statusEle.addAttribute("id", value.getId().toString());
						statusEle.addAttribute("name", value.getName());
					}
				}
				// workflow-set.workflow.app-data-url
				workflow.addElement("app-data-url");
				// workflow-set.workflow.activity-set
				Map<Integer, Activity> activities = tmpWorkflow.getActivities();
				Element activitiesSet = workflow.addElement("activity-set");
				if (activities != null) {
					Integer[] activiesKey = this.getKeyList(activities.keySet());
					for(int i=0;i<activiesKey.length;i++){
						Activity activity = activities.get(activiesKey[i]);
						Element activityNode = activitiesSet.addElement("activity");
						activityNode.addAttribute("id", activity.getId().toString());
						// activity-set.activity.activity-name
						Element nameNode = activityNode.addElement("activity-name");
						nameNode.setText(activity.getName());
						// activity-set.activity.if-head
						Element ifHeadNode = activityNode.addElement("if-head");
						ifHeadNode.setText(activity.isHead() + "");
						// activity-set.activity.status
						Element statusNode = activityNode.addElement("status");
						statusNode.addAttribute("status-id", activity.getId().toString());
						// activity-set.activity.next-status
						Map<Integer,Status> nextStatus = activity.getNextStatus();
						if (nextStatus != null) {
							Integer[] nextStatusKey = this.getKeyList(nextStatus.keySet());
							for(int j=0;j<nextStatusKey.length;j++){
								Status tmpStatus = nextStatus.get(nextStatusKey[j]);
								Element nextStatusNode = activityNode.addElement("next-status");
								nextStatusNode.addAttribute("status-id", tmpStatus.getId().toString());
							}
						}
						// activity-set.activity.actor
						Map<Integer,Role> roleMap = activity.getRoles();
						Integer[] roleKey = this.getKeyList(roleMap.keySet());
						Element actorSet = activityNode.addElement("actor");
						for(int j=0;j<roleKey.length;j++){
							Role tmpRole = roleMap.get(roleKey[j]);
							Element roleNode = actorSet.addElement("role");
							roleNode.addAttribute("role-id", tmpRole.getRoleid().toString());
						}
						// activity-set.activity.transition-to
						if (nextStatus != null) {
							Set<Transition> transSet = activity.getTransitions();
							if (transSet != null) {
								for (Transition trans : transSet) {
									Element transTo = activityNode.addElement("transition-to");
									transTo.addAttribute("target-id", trans.getTargetId().toString());
									if (trans.getTarget() == 'a') {
										transTo.addAttribute("target","activity");
									} else if (trans.getTarget() == 'r') {
										transTo.addAttribute("target","route");
									}
								}
							}
						}
					}
				}

				// workflow-set.workflow.route-set
				Map<Integer,Route> routeMap = tmpWorkflow.getRoutes();
				Element routesSet = workflow.addElement("route-set");
				if (routeMap != null) {
					Integer[] routeKey = this.getKeyList(routeMap.keySet());
					for(int i=0;i<routeKey.length;i++) {
						Route tmpRoute = routeMap.get(routeKey[i]);
						Element routeNode = routesSet.addElement("route");
						routeNode.addAttribute("id", tmpRoute.getId().toString());
						// route-set.route.route-name
						Element routeName = routeNode.addElement("route-name");
						routeName.addText(tmpRoute.getName());
						// route-set.route.transition-to
						Set<Transition> transSet = tmpRoute.getTransitions();
						if (transSet != null) {
							for (Transition trans : transSet) {
								Element transTo = routeNode.addElement("transition-to");
								transTo.addAttribute("target-id", trans.getTargetId().toString());
								if (trans.getTarget() == 'a') {
									transTo.addAttribute("target", "activity");
								} else if (trans.getTarget() == 'r') {
									transTo.addAttribute("target", "route");
								}
							}
						}
						// route-set.route.privious-activity
						Map<Integer,Activity> priviousActivitySet = tmpRoute.getPriviousActivities();
						if (priviousActivitySet != null) {
							Integer[] priviousKey = this.getKeyList(priviousActivitySet.keySet());
							for(int j=0;j<priviousKey.length;j++){
								Activity priActivity = priviousActivitySet.get(priviousKey[j]);
								Element priActivityNode = routeNode.addElement("privious-activity");
								priActivityNode.addAttribute("activity-id", priActivity.getId().toString());
							}
							// route-set.route.conditions
							Element conditionsNode = routeNode.addElement("conditions");
							Element xorNode =conditionsNode.addElement("xor");
							for(int j=0;j<priviousKey.length;j++){
								Element conditionNode =xorNode.addElement("conditions");
								// route-set.route.conditions.activity-id
								Element routeActivityNode =conditionNode.addElement("activity-id");
								routeActivityNode.setText(priviousKey[j].toString());
								Element routeAttributeNode =conditionNode.addElement("attribute-name");
								routeAttributeNode.setText("passed");
								Element routeAttributeValueNode =conditionNode.addElement("attribute-value");
								routeAttributeValueNode.setText("true");
							}
						}
					}
				}
			}
		}
		
		System.out.println("..........XML生成成功："+workflowSet.toString());

		OutputStream out = null;
		
		XMLWriter formatWriter=null;
		
		try {
			String filePath = path.concat("/WEB-INF/BugWorkflow.xml");
			
			// 先将旧文件改名备份，再写入新文件
			String oldfilePath=path.concat("/WEB-INF/BugWorkflow");
			oldfilePath=oldfilePath.concat("_").concat(StringUtil.getNow1()).concat(".xml");
			File f=new File(filePath);
			File oldF=new File(oldfilePath);
			// The rename result is not checked; if there is no earlier file, nothing is backed up
			// and the write proceeds.
			f.renameTo(oldF);
			
			out = new FileOutputStream(new File(filePath));
			
			// 设置转换输出格式
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			formatWriter = new XMLWriter(out, format);
			formatWriter.write(doc);
			
			formatWriter.flush();
			
			isOk=true;
			
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			if(out!=null)
				out.close();
			if(formatWriter!=null)
				formatWriter.close();
		}
		return isOk;
	}

	/**
	 * Refuses when checkWorkFlowIsUse reports the flow in use. Otherwise it looks for the
	 * workflow's own file under a BugWorkflow subdirectory; flowId 7 gives
	 * path/WEB-INF/BugWorkflow/BugWorkflow_7.xml. If that file exists, the workflow is removed
	 * from the Engine map, the file is deleted and flag is true. A missing file gives flag=false
	 * and leaves the Engine as it was. Replies use message, not errorInfo.
	 */
	@Override
	/**
	 * 删除工作流程文件
	 */
	public JSONObject deleteFlow(JSONObject param) {
		JSONObject json = new JSONObject();
		
		try {
			boolean flag = roleMangeDAO.checkWorkFlowIsUse(param.getInt("flowId"));
			if (!flag) {
				String path = null;
				// Joined with File.separator, while createXML joins its single BugWorkflow.xml
				// path with '/'.
				path = param.getString("path") 
						+File.separator+"WEB-INF"
						+File.separator+"BugWorkflow"
						+File.separator+"BugWorkflow_"
						+param.getInt("flowId")+".xml";
				File file = new File(path);
				if (file.exists()) {
					// The int flowId is boxed to an Integer, which matches the Integer keys of the
					// Engine's workflow map.
					Engine.getInstance().getWorkFlow().remove(param.getInt("flowId"));
					file.delete();
					json.put("flag", true);
					json.put("message", "工作流删除成功！");
				}else {
					json.put("flag", false);
					json.put("message", "工作流文件不存在！");
				}
				
			}else {
				json.put("flag", false);
				json.put("message","该工作流已被项目引用,不能删除!");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			json.put("flag", false);
			json.put("message", "删除失败!");
			e.printStackTrace();
		}
		
		return json;
	}
	
	/**
	 * 加载角色组
	 */
	@Override
	public JSONObject loadRoleGroup() {
		
		// flag is set only after the DAO returns, so a failure gives flag=false with a message
		// saying the role groups could not be loaded.
		JSONObject json = new JSONObject();
		JSONArray jsonArr = null;
		
		try {
			jsonArr = roleMangeDAO.loadRoleGroup();
			json.put("flag", true);
			json.put("roleGroupList", jsonArr);
		} catch (Exception e) {
			log.error(e.getMessage());
			json.put("flag", false);
			json.put("message", "角色组加载失败！");
			e.printStackTrace();
		}
		
		return json;
	}

	/**
	 * Combines the roles of group id with the project's state list from bug_table_status. No flag
	 * is set on success; only the failure path adds flag=false, so callers must test for the key.
	 */
	@Override
	/**
	 * 根据角色组ID查询角色
	 */
	public JSONObject queryRoleByGroupId(JSONObject param) {
		
		JSONObject returnJson = new JSONObject();
		
		try {
			returnJson.put("roleList", roleMangeDAO.queryRoleByGroupId(param.getInt("id")));
			returnJson.put("stateList", queryForProjectPLMemos("bug_table_status",param.getInt("projectId")));
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
		}
		
		return returnJson;
	}

	/**
	 * The DAO's JSONObject replaces the local one and is returned as is, so its keys decide the
	 * reply. If the DAO throws, the empty object created here gets flag=false.
	 */
	@Override
	/**
	 * 判断是否能够更新工作流
	 */
	public JSONObject canUpdateWorkFlow(JSONObject param) {
		
		JSONObject returnJson = new JSONObject();
		
		try {
			returnJson = roleMangeDAO.canUpdateWorkFlow(param.getInt("flowId"));
		} catch (Exception e) {
			
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
		}
		
		return returnJson;
	}
	
	/**
	 * Runs the sample from test() through createEachWorkflow, which exercises the JSON-to-model
	 * builders and the hand-off to RoleManageSynServiceImpl.
	 */
	public static void main(String[] args) {
		RoleManageServiceImpl roleImpl = new RoleManageServiceImpl();
		JSONObject param = roleImpl.test();
		roleImpl.createEachWorkflow(param);
	}
}
