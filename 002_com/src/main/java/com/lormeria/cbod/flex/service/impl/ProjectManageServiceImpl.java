/*
 * Service layer for project management. It builds a user's EPS and project tree with progress
 * percentages, and it adds, updates, closes and deletes projects. It also manages which users hold
 * which roles in a project. Most methods pass straight through to ProjectManageDao or IProjectDAO.
 * The methods that need a transaction open a Hibernate session from the inherited DbConnection,
 * work on its JDBC connection and close both in finally. getSomeEpsByUserId turns a flat EPS list
 * into a tree and cuts it down to the user's nodes; getTreeWithWBSOrMilestone can then hang WBS or
 * milestone subtrees under project nodes through getProjectContents.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.bean.AllprojectDto;
import com.lormeria.cbod.bean.CalendarWeekDto;
import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.FieldDto;
import com.lormeria.cbod.bean.PmResourceDto;
import com.hibernate.mapping.ProjectTable;
import com.lormeria.cbod.bean.ProjectUserRoleDto;
import com.lormeria.cbod.bean.SysRoleDto;
import com.lormeria.cbod.bean.SysUserDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.inter.MainDAO;
import com.lormeria.cbod.flex.dao.inter.ProjectManageDao;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.service.inter.ProjectManageService;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * 项目管理实现类
 */
public class ProjectManageServiceImpl extends DbConnection implements ProjectManageService {

    /**
     * DAOs are fetched from the DAOFactory singleton once, when the service is constructed, and
     * shared by all calls on this instance.
     */
    private IProjectDAO projectDAO = DAOFactory.getInstance().getProjectDAO();

    private ProjectManageDao dao = DAOFactory.getInstance().getProjectManageDao();

    private static Log log = LogFactory.getLog(PmTaskCodeServiceImp.class);

    /**
     * Supplies per-EPS work calendars and exception days, which the actual-duration calculation in
     * getSomeEpsByUserId needs.
     */
    private MainDAO mainDao = DAOFactory.getInstance().getMainDAO();

    /**
     * Returns the top-most EPS or project nodes the user is mapped to, each carrying its full
     * subtree, with actual dates and completion percentages filled in on PROJECT nodes. Any
     * exception is logged and an empty list is returned, because dataProviderList is only filled
     * after all percentages have been computed.
     */
    public List<EpsForPortDto> getSomeEpsByUserId(List<String> proFlagList, List<String> WMflagList,
            JSONObject param) {
        Session pmSession = null;
        Connection pmConn = null;
        List<EpsForPortDto> epsTree = new ArrayList<EpsForPortDto>();
        List<EpsForPortDto> dataProviderList = new ArrayList<EpsForPortDto>();
        try {
            pmSession = this.openSession();
            pmConn = pmSession.connection();
            // The keys of this map are the EPS ids the user may see; only containsKey is used on
            // it further down.
            Map<String, String> userEpsIdMap = dao.getUserByProject(pmConn, param);
            List<EpsForPortDto> allEpsList = dao.getAllEps(pmConn, proFlagList);
            // The ids of every loaded node are collected so that calendars and exception days can
            // be fetched in one call each, keyed by EPS id.
            List<String> epsIdList = new ArrayList<String>();
            for (EpsForPortDto eps : allEpsList) {
                epsIdList.add(eps.getId());
            }
            HashMap<String, List<CalendarWeekDto>> calendarMap = mainDao.getCalendarWeekDtoList(epsIdList, pmConn);

            HashMap<String, HashMap<Date, Float>> allExpWorkMap = mainDao.getExceptMap(epsIdList, pmConn);
            Map<String, EpsForPortDto> prosActMap = dao.getProjectAct(pmConn);
            float act = 0;
            float exc = 0;
            Date today = new Date();
            EpsForPortDto mapEpsPro = new EpsForPortDto();
            // Only nodes whose eps_type is PROJECT get dates and percentages; other nodes pass
            // through unchanged.
            for (EpsForPortDto tempEpsPro : allEpsList) {
                mapEpsPro = prosActMap.get(tempEpsPro.getId());
                if ("PROJECT".equals(tempEpsPro.getEps_type())) {
                    // When the project has no entry in prosActMap, its actual dates and actual
                    // duration are left as loaded.
                    if (mapEpsPro != null) {
                        tempEpsPro.setActualStartDate(mapEpsPro.getActualStartDate());
                        tempEpsPro.setActualFinishDate(mapEpsPro.getActualFinishDate());
                        int actdur = 0;
                        // Working-day duration is counted only when both actual dates are present;
                        // otherwise it stays 0 and is still stored as the actual duration.
                        if ((tempEpsPro.getActualStartDate() != null) && (tempEpsPro.getActualFinishDate() != null)) {
                            actdur = dao.getTwoDatesDuration(calendarMap.get(tempEpsPro.getId()),
                                    allExpWorkMap.get(tempEpsPro.getId()), tempEpsPro.getActualStartDate(),
                                    tempEpsPro.getActualFinishDate());
                        }
                        // 执行工期
                        tempEpsPro.setActualDuration(new BigDecimal(actdur));
                    }
                    // 工期完成百分比
                    if (tempEpsPro.getOriginalDuration() == null || tempEpsPro.getOriginalDuration().intValue() == 0
                            || tempEpsPro.getActualDuration() == null) {
                        tempEpsPro.setDurationCompletePercent(0f);
                    } else {
                        tempEpsPro
                                .setDurationCompletePercent(tempEpsPro
                                        .getActualDuration().divide(tempEpsPro.getOriginalDuration(), 2,
                                                BigDecimal.ROUND_HALF_EVEN).multiply(new BigDecimal(100))
                                        .floatValue());
                    }
                    // 日历完成百分比
                    if (tempEpsPro.getActualStartDate() == null) {
                        tempEpsPro.setDateCompletePercent(0f);
                    } else {
                        if (tempEpsPro.getActualFinishDate() == null) {
                            // An unfinished project counts up to now. The long millisecond
                            // difference is divided by 86400000 and truncated to whole days, so a
                            // start 9 days and a few hours ago gives act = 10.
                            act = (today.getTime() - tempEpsPro.getActualStartDate().getTime()) / (1000 * 60 * 60 * 24) + 1;
                        } else {
                            act = (tempEpsPro.getActualFinishDate().getTime() - tempEpsPro.getActualStartDate()
                                    .getTime())
                                    / (1000 * 60 * 60 * 24) + 1;
                        }
                        // Planned span uses start and finish dates with no null check; a null date
                        // throws, which sends the method to the catch and returns an empty list.
                        exc = (tempEpsPro.getFinishDate().getTime() - tempEpsPro.getStartDate().getTime())
                                / (1000 * 60 * 60 * 24) + 1;
                        // exc is zero only when finish lies one day before start (-1 + 1).
                        // Example: act 10, exc 20 gives 0.50, which becomes 50.0.
                        if (exc == 0) {
                            tempEpsPro.setDateCompletePercent(0f);
                        } else {
                            tempEpsPro.setDateCompletePercent(new BigDecimal(act).divide(new BigDecimal(exc), 2,
                                    BigDecimal.ROUND_HALF_EVEN).multiply(new BigDecimal(100)).floatValue());
                        }

                    }
                }
            }
            // Each node is compared with every node (n squared). A node is attached under the node
            // whose id equals its parentId. Nodes whose parent is not in the list appear in
            // neither a children list nor epsTree.
            if (allEpsList.size() > 0) {
                for (EpsForPortDto pdDto : allEpsList) {
                    for (EpsForPortDto tempDto : allEpsList) {
                        if (tempDto.getParentId() != null && tempDto.getParentId().equals(pdDto.getId())) {
                            if (pdDto.getChildren() == null) {
                                pdDto.setChildren(new ArrayList<EpsForPortDto>());
                            }
                            pdDto.getChildren().add(tempDto);
                        }
                    }
                    // Only nodes with a null parentId become roots of epsTree.
                    if (pdDto.getParentId() == null) {
                        epsTree.add(pdDto);
                    }
                }
                // A root the user is mapped to is kept whole, subtree included. Otherwise the
                // search goes down to find the highest mapped descendants, so no node is added
                // both on its own and inside an ancestor.
                for (EpsForPortDto userPdDto : epsTree) {
                    if (userEpsIdMap.containsKey(userPdDto.getId())) {
                        dataProviderList.add(userPdDto);
                    } else {
                        this.initUserEpsTree(userEpsIdMap, userPdDto, dataProviderList);
                    }
                }
            }

            return dataProviderList;

        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            closeSession(null, null, pmConn, pmSession);
        }
        return dataProviderList;
    }

    /**
     * Depth-first walk that adds each highest child found in userEpsIdMap to dataProviderList and
     * does not go below it. Branches with no mapped node add nothing.
     */
    public void initUserEpsTree(Map<String, String> userEpsIdMap, EpsForPortDto treePart,
            List<EpsForPortDto> dataProviderList) {
        // 叶子节点没有子节点列表
        if (treePart.getChildren() == null) {
            return;
        }
        for (EpsForPortDto treeDto : treePart.getChildren()) {
            if (userEpsIdMap.containsKey(treeDto.getId())) {
                dataProviderList.add(treeDto);
            } else {
                this.initUserEpsTree(userEpsIdMap, treeDto, dataProviderList);
            }
        }
    }

    /**
     * 
     * @param dataProviderList
     *            项目EPS树
     * @param wbsOrmileMap
     *            项目的wbs milestone 只封装叶子节点
     */
    public void getTreeWithWBSOrMilestone(List<EpsForPortDto> dataProviderList,
            Map<String, List<EpsForPortDto>> wbsOrmileMap) {
        if (dataProviderList == null) {
            return;
        }

        // When wbsOrmileMap holds a list for this node's id, any existing children are replaced by
        // the WBS or milestone tree built from that list. Recursion then goes on into the new
        // children, whose ids are looked up in the same map.
        for (EpsForPortDto treeDto : dataProviderList) {
            // dataProviderList 当前结点为project
            if (wbsOrmileMap.get(treeDto.getId()) != null) {
                treeDto.setChildren(this.getProjectContents(treeDto.getId(), wbsOrmileMap.get(treeDto.getId())));
            }
            this.getTreeWithWBSOrMilestone(treeDto.getChildren(), wbsOrmileMap);
        }
    }

    /**
     * Any non-negative result counts as success, so a delete affecting zero rows still returns
     * true.
     */
    public boolean deleteProjectById(String proId) {
        int bak = dao.deleteProjectById(proId);
        if (bak >= 0) {
            return true;
        }
        return false;
    }

    /**
     * @param proId
     *            已存在项目ID
     * @param userId
     *            登录用户ID
     */
    public boolean canDeleteProject(String proId, String userId) {
        // Deletion is allowed only when the DAO reports a positive count for this project and
        // user.
        int bak = dao.canDeleteProject(proId, userId);
        if (bak > 0) {
            return true;
        }
        return false;
    }

    public boolean closeProject(String proId, String stateId) {
        // True only when the DAO reports at least one affected row.
        int bak = dao.closeProject(proId, stateId);
        if (bak > 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds one assignment for every resource and role pair: 3 resources and 2 roles give 6 rows.
     * An empty resource or role list sends an empty list to the DAO.
     */
    public JSONObject addUserForProject(List<PmResourceDto> resourceList, List<SysRoleDto> roleList, String projectId) {
        List<ProjectUserRoleDto> list = new ArrayList<ProjectUserRoleDto>();
        for (PmResourceDto resourceDto : resourceList) {
            for (SysRoleDto sysRoleDto : roleList) {
                ProjectUserRoleDto dto = new ProjectUserRoleDto();
                dto.setRoleId(sysRoleDto.getId());
                dto.setUserId(resourceDto.getUser_id());
                dto.setProjectId(projectId);
                dto.setUserName(resourceDto.getUserName());
                list.add(dto);
            }
        }
        return dao.addUserForProject(list);
    }

    public List<ProjectUserRoleDto> getProjectUserByProjectId(String proId) {
        return dao.getProjectUserByProjectId(proId);
    }

    public JSONObject deleteProjectUser(List<ProjectUserRoleDto> userList) {
        return dao.deleteProjectUser(userList);
    }

    /**
     * Same pairing as addUserForProject, but user and project ids come from the existing
     * assignments. The DAO receives both the original userList and the new role rows.
     */
    public int updateUsersRole(List<ProjectUserRoleDto> userList, List<SysRoleDto> roleList) {
        List<ProjectUserRoleDto> list = new ArrayList<ProjectUserRoleDto>();
        for (ProjectUserRoleDto projectUser : userList) {
            for (SysRoleDto sysRoleDto : roleList) {
                ProjectUserRoleDto dto = new ProjectUserRoleDto();
                dto.setRoleId(sysRoleDto.getId());
                dto.setUserId(projectUser.getUserId());
                dto.setProjectId(projectUser.getProjectId());
                list.add(dto);
            }
        }
        return dao.updateUsersRole(userList, list);
    }

    /**
     * Roots are the entries with a null parentId; each one gets its descendants attached from
     * allList. Entries whose parentId names an id not in allList are dropped.
     */
    public List<EpsForPortDto> getProjectContents(String projectId, List<EpsForPortDto> allList) {
        List<EpsForPortDto> finallyList = new ArrayList<EpsForPortDto>();
        for (EpsForPortDto temp : allList) {
            if (temp.getParentId() == null) {
                initWbsOrMilestoneTree(temp, allList);
                finallyList.add(temp);
            }
        }
        return finallyList;
    }

    /**
     * Adds children to whatever list the node already has. Building the same allList twice would
     * therefore duplicate children, and a parentId cycle among non-root entries would recurse
     * without end.
     */
    private void initWbsOrMilestoneTree(EpsForPortDto root, List<EpsForPortDto> allList) {
        if (root.getChildren() == null) {
            root.setChildren(new ArrayList<EpsForPortDto>());
        }
        for (EpsForPortDto tempDto : allList) {
            if (tempDto.getParentId() != null && tempDto.getParentId().equals(root.getId())) {
                initWbsOrMilestoneTree(tempDto, allList);
                root.getChildren().add(tempDto);
            }
        }
    }

    public List<SysUserDto> getAllUserByTenantId(String name) {
        StringBuilder sql = new StringBuilder();
        // An empty name adds no filter, so the DAO receives an empty condition string.
        if (!"".equals(name)) {
            // 转义引号和反斜杠，防止拼接进SQL时被注入
            String escapedName = name == null ? null : name.replace("\\", "\\\\").replace("'", "''");
            // The escaped name is matched as a substring of either user_name or login_id, and the
            // two conditions are joined with OR inside parentheses.
            sql.append(" and (user_name like '%").append(escapedName).append("%'")
                    .append(
                            " or login_id like '%").append(escapedName).append("%')");
        }
        return dao.getAllUserByTenantId(sql.toString());
    }

    /**
     * 添加项目
     */
    public JSONObject addProject(ProjectTable dto, List<FieldDto> list, String realPath) {
        Session session = null;
        Connection conn = null;
        JSONObject json = new JSONObject();
        JSONArray jsonArr = new JSONArray();
        try {
            // 判断属性是否已维护
            jsonArr = JSONArray.fromObject(dto.getProjectCustomfield());
            if (jsonArr.size() > 0) {
                JSONObject returnJson = dao.attributeIsRequired(jsonArr);
                // A failed check returns the DAO's own result object unchanged; no session has
                // been opened at that point.
                if (returnJson.getString("flag").equals("true")) {
                    session = this.openSession();
                    conn = session.connection();
                    // Auto-commit is turned off so the count check and the insert made by
                    // dao.addProject commit together on this one connection.
                    conn.setAutoCommit(false);
                    int projectNum = dao.getProjectNum(conn);
                    int maxProjectNum = dao.getTenantProjectNum(conn);
                    // Creation is refused only when the count is strictly above the tenant limit;
                    // an equal count still inserts. A refusal returns an empty JSONObject with no
                    // flag.
                    if (projectNum > maxProjectNum) {
                        return json;
                    } else {
                        json = dao.addProject(dto, conn, list, realPath);
                        conn.commit();
                        return json;
                    }
                } else {
                    return returnJson;
                }
            } else {
                session = this.openSession();
                conn = session.connection();
                conn.setAutoCommit(false);
                int projectNum = dao.getProjectNum(conn);
                int maxProjectNum = dao.getTenantProjectNum(conn);
                if (projectNum > maxProjectNum) {
                    return json;
                } else {
                    json = dao.addProject(dto, conn, list, realPath);
                    conn.commit();
                    return json;
                }
            }
        } catch (Exception e) {
            // Any failure rolls back the connection (which may still be null if opening failed)
            // and reports flag false with the exception message.
            this.connRollBack(conn);
            e.printStackTrace();
            json.put("flag", false);
            json.put("errorInfo", e.getMessage());
        } finally {
            closeSession(null, null, conn, session);
        }
        return json;
    }

    /**
     * 通过模版添加项目
     * 
     * @param dto
     * @param list
     * @return
     */
    public JSONObject addProjectByModule(ProjectTable dto, List<FieldDto> list, String projectModuleId,
            String oldRoleGroupId, String realPath) {
        Session session = null;
        Connection conn = null;
        JSONObject json = new JSONObject();
        JSONArray jsonArr = new JSONArray();
        try {
            // Unlike addProject, the session is opened before the attribute check, so a failed
            // check still goes through finally to close it.
            jsonArr = JSONArray.fromObject(dto.getProjectCustomfield());
            session = this.openSession();
            conn = session.connection();

            if (jsonArr.size() > 0) {
                JSONObject returnJson = dao.attributeIsRequired(jsonArr);
                if ("true".equals(returnJson.getString("flag"))) {
                    conn.setAutoCommit(false);
                    int projectNum = dao.getProjectNum(conn);
                    int maxProjectNum = dao.getTenantProjectNum(conn);
                    if (projectNum > maxProjectNum) {
                        return json;
                    } else {
                        json = dao.addProjectByModule(dto, conn, list, projectModuleId, oldRoleGroupId, realPath);
                        // json-lib getBoolean throws when flag is missing or not boolean; that
                        // exception makes the catch roll back instead of committing.
                        json.getBoolean("flag");
                        conn.commit();
                        return json;
                    }
                } else {
                    return returnJson;
                }
            } else {
                conn.setAutoCommit(false);
                int projectNum = dao.getProjectNum(conn);
                int maxProjectNum = dao.getTenantProjectNum(conn);
                if (projectNum > maxProjectNum) {
                    return json;
                } else {
                    json = dao.addProjectByModule(dto, conn, list, projectModuleId, oldRoleGroupId, realPath);
                    conn.commit();
                    return json;
                }

            }
        } catch (Exception e) {
            this.connRollBack(conn);
            e.printStackTrace();
            json.put("flag", false);
            json.put("errorInfo", e.getMessage());
        } finally {
            closeSession(null, null, conn, session);
        }
        return json;
    }

    /**
     * 加载项目
     * 
     * @param id
     * @return
     */
    public ProjectTable loadProjectTableById(String id) {
        return dao.loadProjectTableById(id);
    }

    /**
     * 更新项目属性
     */
    public JSONObject updateProject(ProjectTable dto, List<FieldDto> list) {
        JSONObject json = new JSONObject();
        JSONArray jsonArr = new JSONArray();
        // 判断属性是否已维护
        jsonArr = JSONArray.fromObject(dto.getProjectCustomfield());
        if (jsonArr.size() > 0) {
            JSONObject returnJson = dao.attributeIsRequired(jsonArr);
            // Unlike addProject, a failed check is re-wrapped as flag false with the DAO's
            // returnInfo text as errorInfo.
            if (returnJson.getString("flag").equals("true")) {
                json = dao.updateProject(dto, list);
            } else {
                json.put("flag", false);
                json.put("errorInfo", returnJson.getString("returnInfo"));
            }
        } else {
            json = dao.updateProject(dto, list);
        }
        return json;
    }

    /**
     * 通过projectId 加载字段
     * 
     * @param id
     * @return
     */
    public List<FieldDto> getAllFieldByProjectId(String id) {
        return dao.getAllFieldByProjectId(id);
    }

    public List<FieldDto> listCustomAttributeTemp(String id) {
        return dao.listCustomAttributeTemp(id);
    }

    // 通过模版ID 查询模版字段
    public List<FieldDto> getAllFieldByTempId(String id) {
        return dao.getAllFieldByTempId(id);
    }

    // 根据员工类型查询项目角色组
    public List<SysRoleDto> listProjectRole(String id) {
        return dao.listProjectRole(id);
    }

    // 安排发邮件
    public Integer bookEmailOrNo(String type, String id, List<ProjectUserRoleDto> userList) {
        return dao.bookEmailOrNo(type, id, userList);
    }

    public JSONArray getAllEpsByUserId(String userId) {

        try {
            // Returns null rather than an empty array when the DAO throws.
            return dao.getAllEpsByUserId(userId);
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject getFieldAndValue(Integer moduleId, Integer projectId) {
        try {
            // Wraps the DAO result under fieldArr; returns null on any exception.
            JSONObject json = new JSONObject();
            json.put("fieldArr", dao.getFieldAndValue(moduleId, projectId));
            return json;
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 
     * 方法用途: 加载业务字段，可用于对数据表格中的列进行设置<br>
     * 
     * @param params
     * @return
     */
    public JSONArray getDataGridColumn(JSONObject  params) {
        JSONArray returnObj = new JSONArray();
        try {
            JSONArray fields = projectDAO.getDefaultField(params);
            JSONObject field = null;
            JSONObject fmpField = null;
            int len = fields.size();
            for (int i = 0; i < len; i++) {
                fmpField = fields.getJSONObject(i);
                field = new JSONObject();
                field.put("fieldId", "");
                field.put("fieldName", fmpField.get("name"));
                field.put("fieldType", fmpField.get("type"));
                field.put("fieldValue", fmpField.get("value"));
                field.put("fieldCol", "");
                field.put("column_name", fmpField.get("column_name"));
                field.put("fieldWay", "1");
                field.put("createUser", fmpField.get("createUser"));
                returnObj.add(field);
            }
            return returnObj;
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        // On an exception, the columns built before the failure are still returned.
        return returnObj;
    }

    public JSONObject getProjectListByUserId(JSONObject  params) {
        JSONObject returnObj = new JSONObject();
        List<ProjectTable> projectList = new ArrayList<ProjectTable>();
        try {
            // getInt throws when userId is missing or not numeric; the catch then leaves the list
            // empty, and it is still returned under list.
            Integer userId = params.getInt("userId");
            projectList = projectDAO.getProjectListByUserId(userId);
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        returnObj.put("list", projectList);
        return returnObj;
    }

    public List<ProjectTable> getProjectListByUserId(int pageIndex, int pageCount, JSONObject  params) {
        List<ProjectTable> projectList = new ArrayList<ProjectTable>();
        try {
            projectList = projectDAO.getProjectListByUserId(pageIndex, pageCount, params);
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return projectList;
    }
    
    public JSONObject getProjectList(JSONObject  params) {
        JSONObject json = new JSONObject();
        try {
            // flag true is put only on success; on failure the returned object is empty, with
            // neither list nor flag.
            List<AllprojectDto> list = projectDAO.getProjectList(params.getString("userId"), params.getBoolean("getEpsProjectFlag"));
            json.put("list", list);
            json.put("flag", true);
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return json;
    }
}
