/*
 * Stores and reads a project's scrum data through plain JDBC: versions kept as testplan rows, the
 * requirements related to each version (pm_scrum_sprintbacklog_version), links between those
 * requirements and pm_task tasks (pm_scrum_task_sprintbacklog), requirement baselines, and a few
 * user and state lookups. Methods without a Connection parameter open a Hibernate session, use its
 * connection, commit or roll back, and close the session in finally. Overloads that take a
 * Connection leave commit, rollback and closing to the caller and let exceptions propagate, so a
 * caller can chain several of them in one transaction. The project id, mostly taken from
 * FlexUser.projectId(), also names the per-project schema testcenter_<id>, whose plan_version_req,
 * requirement and tc_req_history tables several writes keep in step with the scrum tables inside
 * one commit.
 */
package com.lormeria.cbod.temp.dao.imp;

import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.dao.mysql.impl.TcPlanDAO;
import com.lormeria.cbod.temp.bean.BaseLineContentDto;
import com.lormeria.cbod.temp.bean.BaseLineDto;
import com.lormeria.cbod.temp.bean.PieDataDto;
import com.lormeria.cbod.temp.bean.RequirementsManagementDto;
import com.lormeria.cbod.temp.bean.ScrumReqHistoryDto;
import com.lormeria.cbod.temp.bean.ScrumVersionDto;
import com.lormeria.cbod.temp.bean.VersionAccountDto;
import com.lormeria.cbod.temp.dao.inter.ScrumManageDao;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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
 * Gets openSession and closeSession from DbConnection; each method that opens its own session
 * closes it in a finally block, so the connection is released on both the success path and the
 * error path.
 */
public class ScrumManageDaoImpl extends DbConnection implements ScrumManageDao {
    private static Log log = LogFactory.getLog(ScrumManageDaoImpl.class);
    /** The project's counters (testcenter_<p>.arcsysindex), which the requirement module's history writers share. */
    private ISystemDAO sysdao = DSDAOFactory.getInstance().getSystemDAO();

    /**
     * Lists the current project's versions in tier order. The left join on pm_task leaves wbsName
     * and wbs_id null for versions not yet bound to a WBS node. On SQLException the error is
     * logged and the rows read so far are returned, so the caller gets an empty or partial list,
     * never null.
     */
    @Override
    public List<ScrumVersionDto> getVersionTreeByProjectId() {
        Session session = openSession();
        Connection conn = session.connection();
        String sql = "SELECT tp.pk_id,tp.name,tp.created_Date" +
                " ,pt.name as wbsName,tp.wbs_id,tp.tenant_id,tp.version_status" +
                " from testplan tp " +
                " left join  pm_task pt on tp.wbs_id=pt.id " +
                " where tp.PROJECT_ID =? order by tp.tier";
        PreparedStatement pre = null;
        ResultSet rs = null;
        String projectId = FlexUser.projectId();
        List<ScrumVersionDto> list = new ArrayList<>();
        try {
            pre = conn.prepareStatement(sql);
            pre.setString(1, projectId);
            rs = pre.executeQuery();
            ScrumVersionDto scrumVersionDto = null;
            while (rs != null && rs.next()) {
                scrumVersionDto = new ScrumVersionDto();
                scrumVersionDto.setId(rs.getString("pk_id"));
                scrumVersionDto.setName(rs.getString("name"));
                scrumVersionDto.setCreateDate(rs.getString("created_Date"));
                scrumVersionDto.setRelateWbsName(rs.getString("wbsName"));
                scrumVersionDto.setRelateWbsId(rs.getString("wbs_id"));
                scrumVersionDto.setTenantId(rs.getString("tenant_id"));
                scrumVersionDto.setVersionStatus(rs.getString("version_status"));
                // The project id comes from the session rather than from a column, so every DTO
                // carries the same id that filtered the query.
                scrumVersionDto.setProjectId(projectId);
                list.add(scrumVersionDto);
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            closeSession(null, null, conn, session);
        }
        return list;
    }

    /**
     * Creates the version through TcPlanDAO.addPlan as a plan of type 1 with empty descriptive
     * fields. It then fills the caller's own DTO with the generated key, today's date, the
     * project, tenant "1" and status "0", and returns that same object. It returns null on
     * SQLException. A non-numeric project id makes Integer.parseInt throw outside the catch.
     */
    @Override
    public ScrumVersionDto newVersion(ScrumVersionDto newVersion) {
        String projectId = FlexUser.projectId();
        String userId = FlexUser.userId();
        String userName = FlexUser.summary().getUserName();
        String tenantId = "1";
        ITcPlanDAO iTcPlanDAO = new TcPlanDAO();
        TestPlan plan = new TestPlan();
        plan.setPlanName(newVersion.getName());
        plan.setDesc("");
        plan.setCreatedUser(userName);
        plan.setCreatedDate(StringUtil.getNowDate());
        plan.setTier("");
        plan.setPlanType(1);
        plan.setMp("");
        plan.setCr("");
        plan.setHj("");
        try {
            // addPlan returns the new testplan key, which becomes the version id used by every
            // other method here (testplan.pk_id).
            int pkId = iTcPlanDAO.addPlan(plan, Integer.parseInt(projectId));
            newVersion.setId(pkId + "");
            // Only the first ten characters of the formatted current time are kept, which gives
            // the date part and matches how getVersionToBaseLineList trims created_Date.
            newVersion.setCreateDate(StringUtil.getFormatDate(new Date()).substring(0, 10));
            newVersion.setProjectId(projectId);
            newVersion.setTenantId(tenantId);
            newVersion.setVersionStatus("0");
            return newVersion;
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return null;

    }

    @Override
    public boolean deleteVersion(ScrumVersionDto newVersion) {

        return false;
    }

    /**
     * Renames by id. The same DTO is returned even when no row matched, and null on
     * SQLException.
     */
    @Override
    public ScrumVersionDto updateVersion(ScrumVersionDto updateVersion) {
        Session session = openSession();
        Connection conn = session.connection();

        // Only the name is written. The id, WBS link, status and baseline flag of the version stay
        // as they are.
        String sql = "update  testplan  set name=? where pk_id=?";
        PreparedStatement pre = null;
        try {
            pre = conn.prepareStatement(sql);
            pre.setString(1, updateVersion.getName());
            pre.setString(2, updateVersion.getId());
            pre.executeUpdate();
            conn.commit();
            return updateVersion;
        } catch (SQLException e) {
            log.error(e.getMessage());
            try {
                conn.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage());
                e1.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            closeSession(null, null, conn, session);
        }
        return null;

    }

    /**
     * Inserts one pm_scrum_sprintbacklog_version row per backlog item, each with a new UUID. There
     * is no existence check, so relating the same item twice adds a second row. All rows go in one
     * batch under one commit, and any SQLException rolls back the whole batch and returns false.
     * Then each item gets the version's plan_version_req row through the requirement module's
     * addVersionReq (which also locks the version), as the requirement side and the sprint edits
     * read it; false if that insert fails.
     */
    @Override
    public boolean relateSprintbacklogToVersion(List<RequirementsManagementDto> backlogList, ScrumVersionDto version) {
        Session session = openSession();
        Connection conn = session.connection();
        String sql = "insert into pm_scrum_sprintbacklog_version "
                + "(id,old_req_id,old_req_dir,old_req_parent_id,new_req_name,new_req_code,new_req_dir,new_responsible_id,version_id,project_id,createdate) "
                + "values(?,?,?,?,?,?,?,?,?,?,?)";
        PreparedStatement pre = null;
        String userId = "";
        String projectId = FlexUser.projectId();
        try {
            Date date = new Date();
            long createTim = date.getTime();
            pre = conn.prepareStatement(sql);
            JSONArray versionReqArr = new JSONArray();
            for (RequirementsManagementDto backlog : backlogList) {
                // Each item's createdate is one second after the previous one, starting one second
                // after now. For items A, B and C, created at time t, they get t+1s, t+2s and
                // t+3s. This keeps the caller's list order for the reads that order by createdate,
                // and it decides which row counts as latest in
                // getBuildBaseLineContentByOriginalReqIds.
                createTim += 1000;
                pre.setString(1, UUUid.getUUID());
                // Columns and getters cross here. The DTO's req_dir goes to old_req_dir and its
                // oldReq_dir goes to new_req_dir. The JSON built below follows the same pairing:
                // oldFilePath is taken from req_dir and currentFilePath from oldReq_dir.
                pre.setString(2, backlog.getDocId());
                pre.setString(3, backlog.getReq_dir());
                pre.setString(4, backlog.getParentId());
                pre.setString(5, backlog.getDocName());
                pre.setString(6, backlog.getReqCode());
                pre.setString(7, backlog.getOldReq_dir());
                // A new link has no responsible resource yet, so new_responsible_id starts as SQL
                // NULL and the responsibleName subquery in the reads yields null.
                pre.setString(8, null);
                pre.setString(9, version.getId());
                pre.setString(10, projectId);
                pre.setString(11, StringUtil.getFormatDate(new Date(createTim)));
                pre.addBatch();
                // One plan_version_req entry is built per item. All of them start at requirement
                // version number "1" and carry the version's id and name, so addVersionReq can
                // write them without looking the version up.
                JSONObject versionReq = new JSONObject();
                versionReq.put("versionId", version.getId());
                versionReq.put("versionName", version.getName());
                versionReq.put("reqId", backlog.getDocId());
                versionReq.put("reqName", backlog.getDocName());
                versionReq.put("reqVersionNumber", "1");
                versionReq.put("oldFilePath", backlog.getReq_dir());
                versionReq.put("currentFilePath", backlog.getOldReq_dir());
                versionReqArr.add(versionReq);
            }
            pre.executeBatch();
            conn.commit();
            // After the commit: addVersionReq shares this thread's session and closes it.
            JSONObject versionReqObj = new JSONObject();
            versionReqObj.put("projectId", projectId);
            versionReqObj.put("versionId", version.getId());
            versionReqObj.put("versionReqArr", versionReqArr);
            FlexDAOFactory.getInstance().getVersionReqDao().addVersionReq(versionReqObj);
            return true;
        } catch (SQLException e) {
            log.error(e.getMessage());
            try {
                conn.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage());
                e1.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            closeSession(null, null, conn, session);
        }
        return false;
    }

    /**
     * Deletes by link row id. The DTOs must carry the pm_scrum_sprintbacklog_version id in docId,
     * as getSprintbacklogByVersion(version) fills it, not the original requirement id. The
     * requirement's plan_version_req row of the version (by oldReq_id) goes in the same commit.
     */
    @Override
    public boolean unRelateSprintbacklogToVersion(List<RequirementsManagementDto> backlogList, ScrumVersionDto version) {
        Session session = openSession();
        Connection conn = session.connection();
        String sql = "delete from  pm_scrum_sprintbacklog_version where id=? ";
        // Integer.valueOf turns the session's project id into a number before it is pasted into
        // the schema name. A non-numeric id throws NumberFormatException here instead of producing
        // a schema name.
        String sql2 = "delete from testcenter_" + Integer.valueOf(FlexUser.projectId()) + ".plan_version_req where req_id=? and version_id=?";
        PreparedStatement pre = null;
        PreparedStatement pre2 = null;
        try {
            pre = conn.prepareStatement(sql);
            pre2 = conn.prepareStatement(sql2);
            for (RequirementsManagementDto backlog : backlogList) {
                pre.setString(1, backlog.getDocId());
                pre.addBatch();
                // The plan_version_req row is found by the original requirement id (oldReq_id)
                // together with the version. The link row above is found by its own id (docId), so
                // both fields must be filled.
                pre2.setString(1, backlog.getOldReq_id());
                pre2.setString(2, version.getId());
                pre2.addBatch();
            }
            // Both batches run before the single commit. If the plan_version_req deletes fail, the
            // rollback also restores the link rows deleted just before.
            pre.executeBatch();
            pre2.executeBatch();
            conn.commit();
            return true;
        } catch (SQLException e) {
            log.error(e.getMessage());
            try {
                conn.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage());
                e1.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            closeSession(null, null, conn, session);
        }
        return false;
    }

    /**
     * Binds a version to a WBS node by writing the task's uID into testplan.wbs_id, limited to the
     * current project. It then removes every task link of that version, whatever requirement it
     * belongs to. Both statements share one commit. The method returns false after a rollback and
     * true otherwise.
     */
    @Override
    public boolean relateVersionToWbs(ScrumVersionDto version, TaskDto wbs) {
        Session session = openSession();
        Connection conn = session.connection();
        String sql = "update testplan set wbs_id=?  where  pk_id=? and PROJECT_ID=?";
        // The delete filters on version_id alone. A failed wbs_id update throws before this runs,
        // and that path returns false.
        String sql2 = "delete from pm_scrum_task_sprintbacklog  where  version_id=?";
        PreparedStatement pre = null;
        try {
            pre = conn.prepareStatement(sql);
            pre.setString(1, wbs.getuID());
            pre.setString(2, version.getId());
            pre.setString(3, FlexUser.projectId());
            pre.executeUpdate();

            pre = conn.prepareStatement(sql2);
            pre.setString(1, version.getId());
            pre.executeUpdate();

            conn.commit();
        } catch (SQLException e) {
            log.error(e.getMessage());
            try {
                conn.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage());
                e1.printStackTrace();
            }
            e.printStackTrace();
            return false;
        } finally {
            closeSession(null, null, conn, session);
        }
        return true;
    }

    /**
     * Reads the link rows of a version in relate order. Here docId is the link row id and
     * oldReq_id is the requirement id. Resource names come from scalar subqueries on pm_resource,
     * so a null or unknown resource id gives a null name. The requirement join has no project
     * condition, and RQ_STATE is null when no requirement row matches. It returns null on
     * SQLException.
     */
    @Override
    public List<RequirementsManagementDto> getSprintbacklogByVersion(ScrumVersionDto version) {
        Session session = openSession();
        Connection conn = session.connection();
        String projectId = FlexUser.projectId();
        String sql = "select pssv.id,new_req_name,new_responsible_id,(select name from pm_resource where id=pssv.new_responsible_id)as responsibleName," +
                "new_req_edit_status,(select name from pm_resource where id=pssv.new_req_edit_status_user_id)as currentEditUser" +
                ",new_req_edit_status_user_id,old_req_parent_id,new_req_code,new_req_dir,old_req_dir," +
                "new_req_status,r.RQ_STATE  as old_req_status,old_req_id,new_complete_percent, needsubmit  " +
                " from pm_scrum_sprintbacklog_version pssv left join testcenter_" + Integer.valueOf(projectId) + ".requirement r on r.RQID=pssv.old_req_id " +
                "  where  pssv.version_id=? and pssv.project_id=?  order by createdate";
        PreparedStatement pre = null;
        ResultSet rs = null;
        List<RequirementsManagementDto> list = new ArrayList<>();
        try {
            pre = conn.prepareStatement(sql);
            pre.setString(1, version.getId());
            pre.setString(2, projectId);
            rs = pre.executeQuery();
            RequirementsManagementDto requirementsManagementDto = null;
            while (rs != null && rs.next()) {
                requirementsManagementDto = new RequirementsManagementDto();
                requirementsManagementDto.setDocId(rs.getString("id"));
                requirementsManagementDto.setDocName(rs.getString("new_req_name"));
                requirementsManagementDto.setDocResponsebleId(rs.getString("new_responsible_id"));
                requirementsManagementDto.setDocResponsebleName(rs.getString("responsibleName"));
                requirementsManagementDto.setDocEditStatus(rs.getString("new_req_edit_status"));
                requirementsManagementDto.setDocEditStatusUserId(rs.getString("new_req_edit_status_user_id"));
                requirementsManagementDto.setUpdatingPername(rs.getString("currentEditUser"));
                requirementsManagementDto.setParentId(rs.getString("old_req_parent_id"));
                requirementsManagementDto.setReqCode(rs.getString("new_req_code"));
                // getInt maps a NULL new_complete_percent to 0, so an unset percentage and zero
                // look the same to callers.
                requirementsManagementDto.setReqCompletePercent(rs.getInt("new_complete_percent"));
                requirementsManagementDto.setProjectId(projectId);
                requirementsManagementDto.setReq_dir(rs.getString("new_req_dir"));
                requirementsManagementDto.setOldReq_dir(rs.getString("old_req_dir"));
                requirementsManagementDto.setDocStatus(rs.getString("new_req_status"));
                requirementsManagementDto.setOldReq_status(rs.getString("old_req_status"));
                requirementsManagementDto.setOldReq_id(rs.getString("old_req_id"));
                requirementsManagementDto.setNeedSubmit(rs.getString("needsubmit"));
                // The version id is copied from the argument, not read from the row. It is always
                // the id the query filtered on.
                requirementsManagementDto.setVersionId(version.getId());
                list.add(requirementsManagementDto);
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            closeSession(null, null, conn, session);
        }
        return list;
    }

    /**
     * Reads the version's backlog (pm_scrum_sprintbacklog_version); docId and oldReq_id both hold the requirement id here. The project
     * filter sits in the ON clause, so requirements of other projects come back with a null status
     * instead of dropping the row.
     */
    @Override
    public List<RequirementsManagementDto> getSprintbacklogByVersion(ScrumVersionDto version, Connection conn) throws Exception {
        String projectId = FlexUser.projectId();
        String sql = "select pvr.old_req_id req_id,pvr.new_req_name req_name,(select name from pm_resource where id=pvr.new_responsible_id)as responsibleName," +
                "pvr.new_req_dir current_filePath,pvr.old_req_dir old_req_filePath,pvr.new_req_status teststate,r.RQ_STATE as old_req_status,pvr.needsubmit  " +
                " from pm_scrum_sprintbacklog_version  pvr left join testcenter_" + Integer.valueOf(projectId) + ".requirement r on r.RQID=pvr.old_req_id and  r.project_id=? " +
                " where  pvr.version_id=? and pvr.project_id=?  order by pvr.createdate";
        PreparedStatement pre = null;
        ResultSet rs = null;
        List<RequirementsManagementDto> list = new ArrayList<>();

        // Parameter order follows the placeholders in the SQL. The first placeholder sits in the
        // join's ON clause, and the version and project placeholders come after it in the WHERE
        // clause.
        pre = conn.prepareStatement(sql);
        pre.setString(1, projectId);
        pre.setString(2, version.getId());
        pre.setString(3, projectId);
        rs = pre.executeQuery();
        RequirementsManagementDto requirementsManagementDto = null;
        // Statement and result set are left for the caller's connection handling. Any SQLException
        // reaches the caller, which decides whether to roll back.
        while (rs != null && rs.next()) {
            requirementsManagementDto = new RequirementsManagementDto();
            requirementsManagementDto.setDocId(rs.getString("req_id"));
            requirementsManagementDto.setDocName(rs.getString("req_name"));
            requirementsManagementDto.setDocResponsebleName(rs.getString("responsibleName"));
            requirementsManagementDto.setProjectId(projectId);
            requirementsManagementDto.setReq_dir(rs.getString("current_filePath"));
            requirementsManagementDto.setOldReq_dir(rs.getString("old_req_filePath"));
            requirementsManagementDto.setDocStatus(rs.getString("teststate"));
            requirementsManagementDto.setOldReq_status(rs.getString("old_req_status"));
            requirementsManagementDto.setOldReq_id(rs.getString("req_id"));
            requirementsManagementDto.setNeedSubmit(rs.getString("needsubmit"));
            requirementsManagementDto.setVersionId(version.getId());
            list.add(requirementsManagementDto);
        }
        return list;
    }

    /**
     * One link row per task, each with a new UUID, and the session's project. There is no
     * existence check, so linking the same task twice adds a second row.
     */
    @Override
    public boolean relateSprintbacklogToTask(List<TaskDto> taskList, RequirementsManagementDto sprintbacklog, ScrumVersionDto currentVersion) {
        Session session = openSession();
        Connection conn = session.connection();
        String sql = "insert into pm_scrum_task_sprintbacklog"
                + " (id,req_id,task_id,project_id,version_id) "
                + "values(?,?,?,?,?)";
        PreparedStatement pre = null;
        try {
            pre = conn.prepareStatement(sql);
            for (TaskDto task : taskList) {
                pre.setString(1, UUUid.getUUID());
                // req_id takes whatever docId the caller's DTO carries.
                // unRelateSprintbacklogToTask, getSprintRelatedTaskIdMap, getRelatedTaskList and
                // getSprintbacklogDuraMapByVersion must be given the same kind of id to find these
                // rows.
                pre.setString(2, sprintbacklog.getDocId());
                pre.setString(3, task.getuID());
                pre.setString(4, FlexUser.projectId());
                // version_id is stored so that relateVersionToWbs can drop all links of a version
                // and the version statistics can sum over them.
                pre.setString(5, currentVersion.getId());
                pre.addBatch();
            }
            pre.executeBatch();
            conn.commit();
            return true;
        } catch (SQLException e) {
            log.error(e.getMessage());
            try {
                conn.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage());
                e1.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            closeSession(null, null, conn, session);
        }
        return false;
    }

    /**
     * Removes each task's link to the requirement by req_id and task_id only. A matching link in
     * any version or project is removed too, and duplicate link rows for the same pair all go. On
     * SQLException everything is rolled back and the method returns false.
     */
    @Override
    public boolean unRelateSprintbacklogToTask(List<TaskDto> taskList, RequirementsManagementDto sprintbacklog) {
        Session session = openSession();
        Connection conn = session.connection();
        String sql = "delete from  pm_scrum_task_sprintbacklog  where req_id=? and task_id=? ";
        PreparedStatement pre = null;
        try {
            pre = conn.prepareStatement(sql);
            for (TaskDto task : taskList) {
                pre.setString(1, sprintbacklog.getDocId());
                pre.setString(2, task.getuID());
                pre.addBatch();
            }
            pre.executeBatch();
            conn.commit();
            return true;
        } catch (SQLException e) {
            log.error(e.getMessage());
            try {
                conn.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage());
                e1.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            closeSession(null, null, conn, session);
        }
        return false;
    }


    /**
     * Reads the project's WBS nodes (task_type '0') in sequence order and gives each one a display
     * status. Errors are logged and the rows read so far are returned, and the connection stays
     * with the caller. Example: 40% progress, no actual start, expected start two days ago, so the
     * date check sees now is not before the expected start and the status is noStartExtended.
     */
    @Override
    public List<TaskDto> getWBSByProjectId(String projectId, Connection conn) {
        String sql = "SELECT id,name,original_duration,actual_duration,task_type,parent_id,actual_start_date,"
                + "actual_complete_date,expect_start_date,expect_complete_date,percent_complete_num,duration_percent,"
                + "sequence,project_id,complete_status,process_percent_complete_num "
                + " FROM pm_task "
                + " where  task_type='0' and  project_id=? "
                + "  order by sequence"; //查询WBS节点

        ResultSet rs = null;
        List<TaskDto> resultList = new ArrayList<>();
        PreparedStatement prest = null;
        try {
            prest = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            prest.setString(1, projectId);
            rs = prest.executeQuery();
            while (rs != null && rs.next()) {
                TaskDto task = new TaskDto();
                // "noStart" is the default. A task at 100% or more stays noStart when either its
                // actual or its expected finish date is missing, because the finish comparison is
                // skipped.
                String status = "noStart";
                task.setuID(rs.getString("id"));
                task.setName(rs.getString("name"));
                task.setOriginalDuration(rs.getBigDecimal("original_duration"));
                task.setActualDuration(rs.getBigDecimal("actual_duration"));
                task.setParentId(rs.getString("parent_id"));
                task.setActualStart(rs.getDate("actual_start_date"));
                task.setActualFinish(rs.getDate("actual_complete_date"));
                task.setExpectStart(rs.getDate("expect_start_date"));
                task.setExpectFinish(rs.getDate("expect_complete_date"));
                task.setPercentComplete(rs.getInt("percent_complete_num"));
                task.setDurationPercent(rs.getBigDecimal("duration_percent"));
                task.setSequence(rs.getInt("sequence"));
                task.setProjectId(rs.getString("project_id"));
                task.setCompleteStatus(rs.getString("complete_status"));
                task.setGanttType(rs.getString("task_type"));
                task.setProcessPercentCompleteNum(rs.getInt("process_percent_complete_num"));
                // Progress of 100 or more counts as finished even above 100, and only then are
                // finish dates compared. Below 100 the start dates decide.
                if (task.getProcessPercentCompleteNum() >= 100) { //已结束
                    if (task.getActualFinish() != null && task.getExpectFinish() != null) {
                        int equalResult = task.getActualFinish().compareTo(task.getExpectFinish());
                        if (equalResult == 0) { //实际结束时间=计划结束时间
                            status = "finish";
                        } else if (equalResult > 0) { //实际结束时间>计划结束时间
                            status = "delay";
                        } else { //实际结束时间<计划结束时间
                            status = "finishEarly";
                        }
                    }
                } else { //未结束
                    if (task.getActualStart() != null) { //已开始
                        int equalResult = task.getActualStart().compareTo(task.getExpectStart());
                        if (equalResult == 0) { //实际开始时间=计划开始时间
                            status = "start";
                        } else if (equalResult > 0) { //实际开始时间>计划开始时间
                            status = "startExtended";
                        } else { //实际开始时间<计划开始时间
                            status = "startEarly";
                        }
                    } else { //未开始
                        // A task that has not started is compared with the current time. Being
                        // exactly at the expected start already counts as noStartExtended, because
                        // only a strictly earlier now gives noStart.
                        int equalResult = new Date().compareTo(task.getExpectStart());
                        if (equalResult < 0) { //当前时间<计划开始时间
                            status = "noStart";
                        } else {
                            status = "noStartExtended";
                        }
                    }
                }
                task.setStatus(status);
                // Critical-path marking is not computed here. Every task comes back with critical
                // 0.
                task.setCritical(0);
                resultList.add(task);
            }

        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * Collects the wbs_id values stored in pm_scrum_version for the project. Each id maps to
     * itself, so the map works as a set and duplicates collapse into one entry. A null wbs_id
     * becomes a null key, which HashMap accepts. On error an empty or partial map is returned.
     */
    @Override
    public Map<String, String> getRelatedWbsIdMap(String projectId, Connection conn) {
        String sql = "select wbs_id from pm_scrum_version where project_id=?"; //查询WBS节点

        Map<String, String> relatedWbsMap = new HashMap<>();
        PreparedStatement prest = null;
        ResultSet rs = null;
        try {
            prest = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            prest.setString(1, projectId);
            rs = prest.executeQuery();
            while (rs != null && rs.next()) {
                relatedWbsMap.put(rs.getString(1), rs.getString(1));
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return relatedWbsMap;
    }


    /**
     * Returns the ids of tasks linked to the given requirement id in the current project, across
     * all versions, as a self-keyed map used as a set. The sprintId argument must be the same kind
     * of id stored in req_id by relateSprintbacklogToTask.
     */
    @Override
    public Map<String, String> getSprintRelatedTaskIdMap(String sprintId, Connection conn) {
        String sql = "select task_id from pm_scrum_task_sprintbacklog where req_id=? and  project_id=?";

        Map<String, String> relatedWbsMap = new HashMap<>();
        PreparedStatement prest = null;
        ResultSet rs = null;
        String projectId = FlexUser.projectId();
        try {
            prest = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            prest.setString(1, sprintId);
            prest.setString(2, projectId);
            rs = prest.executeQuery();
            while (rs != null && rs.next()) {
                relatedWbsMap.put(rs.getString(1), rs.getString(1));
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return relatedWbsMap;
    }

    /**
     * Loads the tasks linked to one requirement in one version, with the same status rules as
     * getWBSByProjectId. The JSON must hold reqId and a numeric versionId. A non-numeric versionId
     * throws NumberFormatException before the query runs. There is no ORDER BY, so the task order
     * is whatever the database returns, and no project filter is applied.
     */
    @Override
    public List<TaskDto> getRelatedTaskList(JSONObject versionReqVo, Connection conn) throws Exception {
        String sql = "SELECT id,name,original_duration,actual_duration,task_type,parent_id,"
                + "actual_start_date,actual_complete_date,expect_start_date,expect_complete_date,"
                + "percent_complete_num,duration_percent,sequence,project_id,complete_status,process_percent_complete_num "
                + " FROM pm_task   "
                + "where  id in(select task_id from pm_scrum_task_sprintbacklog "
                + "where req_id=? and version_id=? )";

        ResultSet rs = null;
        List<TaskDto> resultList = new ArrayList<>();
        PreparedStatement prest = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
        prest.setString(1, versionReqVo.getString("reqId"));
        prest.setInt(2, Integer.parseInt(versionReqVo.getString("versionId")));
        rs = prest.executeQuery();
        while (rs != null && rs.next()) {
            TaskDto task = new TaskDto();
            String status = "noStart";
            task.setuID(rs.getString("id"));
            task.setName(rs.getString("name"));
            task.setOriginalDuration(rs.getBigDecimal("original_duration"));
            task.setActualDuration(rs.getBigDecimal("actual_duration"));
            task.setParentId(rs.getString("parent_id"));
            task.setActualStart(rs.getDate("actual_start_date"));
            task.setActualFinish(rs.getDate("actual_complete_date"));
            task.setExpectStart(rs.getDate("expect_start_date"));
            task.setExpectFinish(rs.getDate("expect_complete_date"));
            task.setPercentComplete(rs.getInt("percent_complete_num"));
            task.setDurationPercent(rs.getBigDecimal("duration_percent"));
            task.setSequence(rs.getInt("sequence"));
            task.setProjectId(rs.getString("project_id"));
            task.setCompleteStatus(rs.getString("complete_status"));
            task.setGanttType(rs.getString("task_type"));
            task.setProcessPercentCompleteNum(rs.getInt("process_percent_complete_num"));
            if (task.getProcessPercentCompleteNum() >= 100) { //已结束
                if (task.getActualFinish() != null && task.getExpectFinish() != null) {
                    int equalResult = task.getActualFinish().compareTo(task.getExpectFinish());
                    if (equalResult == 0) { //实际结束时间=计划结束时间
                        status = "finish";
                    } else if (equalResult > 0) { //实际结束时间>计划结束时间
                        status = "delay";
                    } else { //实际结束时间<计划结束时间
                        status = "finishEarly";
                    }
                }
            } else { //未结束
                if (task.getActualStart() != null) { //已开始
                    int equalResult = task.getActualStart().compareTo(task.getExpectStart());
                    if (equalResult == 0) { //实际开始时间=计划开始时间
                        status = "start";
                    } else if (equalResult > 0) { //实际开始时间>计划开始时间
                        status = "startExtended";
                    } else { //实际开始时间<计划开始时间
                        status = "startEarly";
                    }
                } else { //未开始
                    int equalResult = new Date().compareTo(task.getExpectStart());
                    if (equalResult < 0) { //当前时间<计划开始时间
                        status = "noStart";
                    } else {
                        status = "noStartExtended";
                    }
                }
            }
            task.setStatus(status);
            task.setCritical(0);
            resultList.add(task);
        }


        return resultList;
    }


    /**
     * Each array element must carry principal_User, id (the plan_version_req row id) and rqid (the
     * requirement id). The first batch sets the responsible user on the version's requirement
     * rows. The second copies the same user onto the requirement itself within the current
     * project. Both batches share one commit, so on failure neither change is kept.
     */
    @Override
    public boolean updateSprintResponsible(JSONArray versionReqArray) {
        Session session = openSession();
        Connection conn = session.connection();
        Integer projectId = Integer.valueOf(FlexUser.projectId());
        String sql = "update  testcenter_" + projectId + ".plan_version_req  set new_principal_User=? where id=? ";

        String sql0 = "update testcenter_" + projectId + ".requirement set principal_User = ? where RQID = ? and PROJECT_ID = ?";

        PreparedStatement pre = null;
        try {
            pre = conn.prepareStatement(sql);
            JSONObject item = new JSONObject();
            // The array is walked twice with the same index order, once per statement, because
            // each statement collects its own batch.
            for (int i = 0; i < versionReqArray.size(); i++) {
                item = (JSONObject) versionReqArray.get(i);
                pre.setString(1, item.getString("principal_User"));
                pre.setString(2, item.getString("id"));
                pre.addBatch();
            }
            pre.executeBatch();

            pre = conn.prepareStatement(sql0);
            for (int i = 0; i < versionReqArray.size(); i++) {
                item = (JSONObject) versionReqArray.get(i);
                pre.setString(1, item.getString("principal_User"));
                pre.setString(2, item.getString("rqid"));
                pre.setInt(3, projectId);
                pre.addBatch();
            }
            pre.executeBatch();

            conn.commit();
            return true;
        } catch (SQLException e) {
            log.error(e.getMessage());
            try {
                conn.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage());
                e1.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            closeSession(null, null, conn, session);
        }
        return false;
    }


    /**
     * Marks a requirement's row in a version as changed with needsubmit '1'. submitSprintToBaseReq
     * later resets it to '0'. reqId and versionId are parsed before the session opens, so a
     * malformed JSON string or a non-numeric id throws before any database work. Any exception
     * during the update rolls back and returns false.
     */
    @Override
    public boolean updateVersionReqNeedSubmit(String reqJSON) {
        JSONObject jsonObject = JSONObject.fromObject(reqJSON);
        Integer reqId = Integer.parseInt(jsonObject.getString("reqId"));
        Integer versionId = Integer.parseInt(jsonObject.getString("versionId"));
        Session session = openSession();
        Connection conn = session.connection();

        String sql = "update testcenter_" + Integer.valueOf(FlexUser.projectId()) + ".plan_version_req set needsubmit='1' where req_id =? and version_id=? ";

        PreparedStatement pre = null;
        try {
            // Auto-commit is switched off explicitly here, so the update only takes effect at the
            // commit below.
            conn.setAutoCommit(false);
            pre = conn.prepareStatement(sql);
            pre.setInt(1, reqId);
            pre.setInt(2, versionId);
            pre.executeUpdate();
            conn.commit();
        } catch (Exception e) {
            log.error(e.getMessage());
            try {
                conn.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage());
                e1.printStackTrace();
            }
            e.printStackTrace();
            return false;
        } finally {
            closeSession(null, null, conn, session);
        }
        return true;
    }


    /**
     * Applies one grid edit chosen by dataField. "reqName" renames the plan_version_req row and
     * sets needsubmit '1'. "reqStateName" writes RQ_STATE on the requirement, matched by RQID
     * only. Any other value writes teststate, planhours and hours together. Every key, and every
     * numeric parse, is required even when the chosen edit does not use it. The project comes from
     * the JSON, not from FlexUser.
     */
    @Override
    public String updateSprint(String reqJSON) {
        JSONObject jsonObject = JSONObject.fromObject(reqJSON);
        String field = jsonObject.getString("dataField");
        Integer reqId = Integer.parseInt(jsonObject.getString("reqId"));
        String reqName = jsonObject.getString("reqName");
        Integer reqState = Integer.parseInt(jsonObject.getString("reqState"));
        Integer reqTestState = Integer.parseInt(jsonObject.getString("reqTestState"));
        String planHours = jsonObject.getString("planHours");
        String hours = jsonObject.getString("hours");
        Integer versionId = Integer.parseInt(jsonObject.getString("versionId"));
        Integer projectId = Integer.parseInt(jsonObject.getString("projectId"));
        Session session = openSession();
        Connection conn = session.connection();

        String sql = "update testcenter_" + projectId + ".plan_version_req set req_name=?,needsubmit=? where req_id =? and version_id=? and project_Id=?";
        String sql2 = "update testcenter_" + projectId + ".plan_version_req set teststate =?,planhours =?,hours =? where req_id =? and version_id=? and project_Id=?";
        String sqlUpdateOld = "update testcenter_" + projectId + ".requirement set RQ_STATE=? where RQID=?";

        PreparedStatement pre = null;
        // The result starts as "1". Only a test-state edit can turn it into "0", which happens
        // when updateVersionStatus finds no requirement left below test state 4. Any exception
        // returns null after a rollback.
        String flag = "1";
        try {
            conn.setAutoCommit(false);
            if ("reqName".equals(field)) {
                pre = conn.prepareStatement(sql);
                pre.setString(1, reqName);
                pre.setString(2, "1");
                pre.setInt(3, reqId);
                pre.setInt(4, versionId);
                pre.setInt(5, projectId);
                pre.executeUpdate();
            } else if ("reqStateName".equals(field)) {
                pre = conn.prepareStatement(sqlUpdateOld);
                pre.setInt(1, reqState);
                pre.setInt(2, reqId);
                pre.executeUpdate();
            } else {
                pre = conn.prepareStatement(sql2);
                pre.setInt(1, reqTestState);
                pre.setString(2, planHours);
                pre.setString(3, hours);
                pre.setInt(4, reqId);
                pre.setInt(5, versionId);
                pre.setInt(6, projectId);
                pre.executeUpdate();

                // The version status is rechecked inside the same transaction, so the select
                // already sees the teststate just written. Example: the version's last requirement
                // below 4 is set to 4, the select finds no rows, version_status becomes '0', and
                // "0" is returned.
                if ("reqTestStateName".equals(field)) {
                    flag = this.updateVersionStatus(versionId, projectId, conn);
                }
            }
            conn.commit();
        } catch (Exception e) {
            log.error(e.getMessage());
            try {
                conn.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage());
                e1.printStackTrace();
            }
            e.printStackTrace();
            return null;
        } finally {
            closeSession(null, null, conn, session);
        }
        return flag;
    }


    /**
     * Checks whether any of the version's plan_version_req rows still has teststate below 4. If
     * one does, it returns "1" and leaves testplan alone. Otherwise it sets
     * testplan.version_status to '0' and returns "0". This method only ever writes '0', and the
     * caller owns the commit. getVersionToBaseLineList picks up versions whose status is '0'.
     */
    @Override
    public String updateVersionStatus(int versionId, int projectId, Connection conn) throws Exception {
        String sqlVersionReqStatus = "select id from testcenter_" + projectId + ".plan_version_req where teststate<4 and version_id=? and project_Id=?";
        String sqlUpdateVersionStatus = "update testplan  set version_status='0' where pk_id=?";
        PreparedStatement pre = null;

        pre = conn.prepareStatement(sqlVersionReqStatus);
        pre.setInt(1, versionId);
        pre.setInt(2, projectId);
        ResultSet rs = pre.executeQuery();

        if (rs.next()) {
            return "1";
        }
        pre = conn.prepareStatement(sqlUpdateVersionStatus);
        pre.setInt(1, versionId);
        pre.executeUpdate();
        return "0";
    }


    /**
     * Same check, in its own session and committed here. It returns true when some requirement is
     * still below 4, so the status was left alone. It returns false both when it wrote '0' and
     * when an SQLException occurred.
     */
    @Override
    public boolean updateVersionStatus(int versionId, int projectId) {
        Session session = openSession();
        Connection conn = session.connection();
        String sqlVersionReqStatus = "select id from testcenter_" + projectId + ".plan_version_req where teststate<4 and version_id=? and project_Id=?";
        String sqlUpdateVersionStatus = "update testplan  set version_status='0' where pk_id=?";
        PreparedStatement pre = null;
        try {
            boolean flag = false;
            pre = conn.prepareStatement(sqlVersionReqStatus);
            pre.setInt(1, versionId);
            pre.setInt(2, projectId);
            ResultSet rs = pre.executeQuery();

            // Draining the result only matters for existence: one row is enough to set flag, and
            // the rest change nothing.
            while (rs.next()) {
                flag = true;
            }
            if (!flag) {
                pre = conn.prepareStatement(sqlUpdateVersionStatus);
                pre.setInt(1, versionId);
                pre.executeUpdate();
            }
            conn.commit();
            return flag;
        } catch (SQLException e) {
            log.error(e.getMessage());
            try {
                conn.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage());
                e1.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            closeSession(null, null, conn, session);
        }
        return false;
    }

    /**
     * Copies each item's edited name onto the base requirement, clears its needsubmit flag in the
     * version, and writes one tc_req_history row, all in one commit. param must hold loginName,
     * versionId and an integer projectId. docId must be the requirement id, as the Connection
     * overload of getSprintbacklogByVersion fills it, while oldReq_id must hold a numeric
     * requirement id.
     */
    @Override
    public boolean submitSprintToBaseReq(List<RequirementsManagementDto> sprintbacklogList, JSONObject param) {
        Session session = openSession();
        Connection conn = session.connection();
        String loginName = param.getString("loginName");
        String versionId = param.getString("versionId");
        Integer projectId = param.getInt("projectId");
        String sql = "update testcenter_" + projectId + ".requirement set NAME=? where RQID=? and PROJECT_ID=? ";
        String sql2 = "update  testcenter_" + projectId + ".plan_version_req  set needsubmit='0'  where req_id=? and version_id=?";
        String sqlHistory = "insert into testcenter_" + projectId + ".tc_req_history values(?,?,?,?,?,?,?,null,null,null,?)";

        PreparedStatement pre = null;
        PreparedStatement pre2 = null;
        PreparedStatement pre4 = null;
        try {
            // One block of history ids is reserved for the whole list through the project's
            // "reqhis" counter. The returned value is used as the first id and incremented once
            // per item. Example: three items and a returned 57 give history ids 57, 58 and 59.
            int pkId = sysdao.increaseTranLenIndex("reqhis", sprintbacklogList.size(), projectId, conn);
            pre = conn.prepareStatement(sql);
            pre2 = conn.prepareStatement(sql2);
            pre4 = conn.prepareStatement(sqlHistory);
            int i = 1;

            for (RequirementsManagementDto backlog : sprintbacklogList) {
                pre2.setString(1, backlog.getDocId());
                pre2.setString(2, versionId);
                pre2.addBatch();

                pre.setString(1, backlog.getDocName());
                pre.setString(2, backlog.getOldReq_id());
                pre.setInt(3, projectId);
                pre.addBatch();

                // The parameter index is reset for every item because the history insert fills its
                // placeholders in column order: id, project, a fixed field label, empty old value,
                // new name, author login, date, and then the requirement id after the three NULL
                // columns.
                i = 1;
                pre4.setInt(i++, pkId++);
                pre4.setInt(i++, projectId);
                pre4.setString(i++, "名称和内容");
                pre4.setString(i++, "");
                pre4.setString(i++, backlog.getDocName());
                pre4.setString(i++, loginName);
                // java.sql.Date keeps only the date part, so all history rows written today get
                // the same update_date whatever the time.
                pre4.setDate(i++, new java.sql.Date((new Date()).getTime()));
                pre4.setInt(i++, Integer.parseInt(backlog.getOldReq_id()));
                pre4.addBatch();
            }
            // The requirement updates run first, then the needsubmit resets, then the history
            // inserts, and a single commit covers all three. A failure in any batch rolls back the
            // others.
            pre.executeBatch();
            pre2.executeBatch();
            pre4.executeBatch();
            conn.commit();
            return true;
        } catch (SQLException e) {
            log.error(e.getMessage());
            try {
                conn.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage());
                e1.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            closeSession(null, null, conn, session);
        }
        return false;
    }

    /**
     * Maps the logged-in user's id to their pm_resource id, taking the first row if several match.
     * It returns null when the user has no resource row or when the query fails.
     */
    @Override
    public String getCurrentUserResoursId() {
        Session session = openSession();
        Connection conn = session.connection();
        String sql = "select id from pm_resource where user_id=?";
        PreparedStatement pre = null;
        ResultSet rs = null;
        try {
            pre = conn.prepareStatement(sql);
            pre.setString(1, FlexUser.userId());
            rs = pre.executeQuery();
            if (rs != null && rs.next()) {
                return rs.getString(1);
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            try {
                conn.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage());
                e1.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            closeSession(null, null, conn, session);
        }
        return null;
    }

    /**
     * Fills the caller's DTO with a new UUID, the current formatted time, the current user's id
     * and real name, and the project before inserting it. The caller can then pass the same DTO,
     * now holding its id, to buildBaseLineContent. The caller commits.
     */
    @Override
    public void newBaseLine(BaseLineDto baseLineDto, Connection conn) throws Exception {
        String sql = "insert into pm_requirements_baseline(id,name,createdate,builder_id,project_id) values(?,?,?,?,?)";

        baseLineDto.setId(UUUid.getUUID());
        baseLineDto.setCreatedate(StringUtil.getFormatDate(new Date()));
        baseLineDto.setBuilderId(FlexUser.userId()); //建造者ID
        baseLineDto.setBuilderName(FlexUser.summary().getRealname());
        baseLineDto.setProjectId(FlexUser.projectId());
        PreparedStatement pre = conn.prepareStatement(sql);
        pre.setString(1, baseLineDto.getId());
        pre.setString(2, baseLineDto.getName());
        pre.setString(3, baseLineDto.getCreatedate());
        pre.setString(4, baseLineDto.getBuilderId());
        pre.setString(5, baseLineDto.getProjectId());
        pre.executeUpdate();
    }


    /**
     * Renames a baseline by id. The same DTO is returned even when no row matched, and null is
     * returned after a rollback on SQLException.
     */
    @Override
    public BaseLineDto updateBaseLine(BaseLineDto baseLineDto) {
        Session session = openSession();
        Connection conn = session.connection();

        //id,name,createdate,builderId,projectId
        String sql = "update pm_requirements_baseline set  name=? where id=?";

        PreparedStatement pre = null;
        ResultSet rs = null;
        List<ScrumVersionDto> list = new ArrayList<>();
        try {
            pre = conn.prepareStatement(sql);
            pre.setString(1, baseLineDto.getName());
            pre.setString(2, baseLineDto.getId());
            pre.executeUpdate();
            conn.commit();
            return baseLineDto;
        } catch (SQLException e) {
            log.error(e.getMessage());
            try {
                conn.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage());
                e1.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            closeSession(null, null, conn, session);
        }
        return null;
    }

    /**
     * Only the baseline header row is deleted. Content rows in pm_requirements_baseline_content
     * that refer to it by baseline_id are not touched by this method.
     */
    @Override
    public boolean deleteBaseLine(BaseLineDto baseLineDto) {
        Session session = openSession();
        Connection conn = session.connection();

        String sql = "delete from  pm_requirements_baseline  where id=?";

        PreparedStatement pre = null;
        ResultSet rs = null;
        List<ScrumVersionDto> list = new ArrayList<>();
        try {
            pre = conn.prepareStatement(sql);
            pre.setString(1, baseLineDto.getId());
            pre.executeUpdate();

            conn.commit();
        } catch (SQLException e) {
            log.error(e.getMessage());
            try {
                conn.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage());
                e1.printStackTrace();
            }
            e.printStackTrace();
            return false;
        } finally {
            closeSession(null, null, conn, session);
        }

        return true;
    }

    /**
     * For each requirement id in the map values, finds its most recent link row across all
     * versions: the subquery takes the greatest createdate per requirement and the join keeps the
     * row with that date. Example: a requirement related to version 3 and later to version 5
     * yields only the version 5 row. Two rows sharing the latest createdate both come back. Map
     * keys are ignored.
     */
    @Override
    public List<RequirementsManagementDto> getBuildBaseLineContentByOriginalReqIds(Map<String, String> reqIdMap, Connection conn) throws Exception {
        List<RequirementsManagementDto> sprintbacklogList = new ArrayList<>();
        StringBuffer sql = new StringBuffer();
        sql.append("select pssv.id,pssv.version_id,pssv.old_req_id,pssv.createdate,project_id from ");
        sql.append("(select old_req_id,max(createdate) maxCreatedate from ");
        sql.append("pm_scrum_sprintbacklog_version where old_req_id in(");
        // With an empty map no query is built or run and an empty list is returned, which avoids
        // an empty IN list.
        if (reqIdMap.values().size() > 0) {
            int i = 0;
            for (String reqId : reqIdMap.values()) {
                sql.append("?");
                // A comma goes after every placeholder except the last. Three ids produce "?,?,?".
                if (i < reqIdMap.values().size() - 1) {
                    sql.append(",");
                }
                i++;
            }
            sql.append(") GROUP BY old_req_id) as temp1 ");
            sql.append("left join  pm_scrum_sprintbacklog_version as  pssv  on  pssv.old_req_id =temp1.old_req_id ");
            sql.append("where pssv.createdate=temp1.maxCreatedate order by pssv.createdate;");
            PreparedStatement pre = conn.prepareStatement(sql.toString());
            // bind the requirement ids to the placeholders of the in-list
            int paramIndex = 1;
            // Binding iterates the values a second time. Placeholder positions line up because the
            // map is not changed between the two loops, so the iteration order stays the same.
            for (String reqId : reqIdMap.values()) {
                pre.setString(paramIndex++, reqId);
            }
            ResultSet rs = pre.executeQuery();
            RequirementsManagementDto reqdto = null;
            while (rs != null && rs.next()) {
                reqdto = new RequirementsManagementDto();
                reqdto.setDocId(rs.getString("id"));
                reqdto.setVersionId(rs.getString("version_id"));
                reqdto.setOldReq_id(rs.getString("old_req_id"));
                reqdto.setDocCreateTime(rs.getString("createdate"));
                reqdto.setProjectId(rs.getString("project_id"));
                sprintbacklogList.add(reqdto);
            }
            return sprintbacklogList;
        }
        return sprintbacklogList;
    }

    /**
     * Writes one content row per map entry under the baseline's id, each with a new UUID; the map
     * keys are not stored. sprint_id takes the DTO's docId. getBaseLineContentListByBaseLineId
     * matches sprint_id against pm_scrum_sprintbacklog_version.old_req_id, so a content row only
     * shows up there when docId holds the requirement id.
     */
    @Override
    public void buildBaseLineContent(Map<String, RequirementsManagementDto> map, BaseLineDto baseLineDto, Connection conn) throws Exception {
        String sql = "insert into pm_requirements_baseline_content(id,baseline_id,sprint_id,version_id,old_req_id,project_id) "
                + "values(?,?,?,?,?,?)";

        PreparedStatement pre = conn.prepareStatement(sql);
        RequirementsManagementDto reqdto = null;
        for (Map.Entry<String, RequirementsManagementDto> entry : map.entrySet()) {
            reqdto = entry.getValue();
            pre.setString(1, UUUid.getUUID());
            pre.setString(2, baseLineDto.getId());
            pre.setString(3, reqdto.getDocId());
            pre.setString(4, reqdto.getVersionId());
            pre.setString(5, reqdto.getOldReq_id());
            pre.setString(6, reqdto.getProjectId());
            pre.addBatch();
        }
        pre.executeBatch();
    }

    /**
     * Lists the current project's baselines oldest first. builder_id holds a user id, but the
     * DTO's builderId is set to that user's pm_resource id, unlike newBaseLine, which puts the
     * user id there. createdate is cut to its first 19 characters. It returns null on
     * SQLException.
     */
    @Override
    public List<BaseLineDto> getBaseLineList() {
        Session session = openSession();
        Connection conn = session.connection();

        //id,name,createdate,builderId,projectId
        String sql = "select id,name,createdate,builder_id," +
                "(select name from pm_resource where user_id=builder_id)as buildername," +
                "(select id from pm_resource where user_id=builder_id)as builderResourceId," +
                "project_id" +
                " from pm_requirements_baseline where project_id=? order by createdate";

        PreparedStatement pre = null;
        ResultSet rs = null;
        List<BaseLineDto> baselineList = new ArrayList<>();
        try {
            pre = conn.prepareStatement(sql);
            pre.setString(1, FlexUser.projectId());
            rs = pre.executeQuery();
            BaseLineDto baseline = null;
            while (rs != null && rs.next()) {
                baseline = new BaseLineDto();
                baseline.setId(rs.getString("id"));
                baseline.setName(rs.getString("name"));
                baseline.setCreatedate(rs.getString("createdate").substring(0, 19));
                baseline.setBuilderId(rs.getString("builderResourceId"));
                baseline.setBuilderName(rs.getString("buildername"));
                baseline.setProjectId(rs.getString("project_id"));
                baselineList.add(baseline);
            }
            return baselineList;
        } catch (SQLException e) {
            log.error(e.getMessage());
            try {
                conn.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage());
                e1.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            closeSession(null, null, conn, session);
        }
        return null;
    }

    /**
     * The inner join drops content rows that have no matching backlog row for the same
     * requirement and version. The requirement join is limited to the baseline's project. Returns
     * null on SQLException.
     */
    @Override
    public List<BaseLineContentDto> getBaseLineContentListByBaseLineId(BaseLineDto baseline) {
        Session session = openSession();
        Connection conn = session.connection();

        //id,baseline_id,sprint_id,version_id,old_req_id,project_id
        String sql = "select prbc.id,prbc.baseline_id,prbc.sprint_id,prbc.version_id,prbc.old_req_id,"
                + "prbc.sprint_creatdate,prbc.project_id,pvr.new_req_name as sprintName,(select name from testplan where pk_id=prbc.version_id) as versionName,r.RQ_STATE as req_status  "
                + " from pm_requirements_baseline_content as prbc "
                + "Inner JOIN  pm_scrum_sprintbacklog_version as pvr "
                + "on prbc.sprint_id=pvr.old_req_id and pvr.version_id=prbc.version_id "
                + "and prbc.baseline_id=?  "
                + " left join requirement r on r.RQID=prbc.old_req_id  and r.project_id=?  "
                + "order by prbc.sprint_id";

        PreparedStatement pre = null;
        ResultSet rs = null;
        List<BaseLineContentDto> contentList = new ArrayList<>();
        try {

            pre = conn.prepareStatement(sql);
            pre.setString(1, baseline.getId());
            pre.setString(2, baseline.getProjectId());
            rs = pre.executeQuery();
            BaseLineContentDto content = null;
            while (rs != null && rs.next()) {
                content = new BaseLineContentDto();
                content.setId(rs.getString("id"));
                content.setBaseLineId(rs.getString("baseline_id"));
                content.setSprintId(rs.getString("sprint_id"));
                content.setVersionId(rs.getString("version_id"));
                content.setOldReqId(rs.getString("old_req_id"));
                content.setProjectId(rs.getString("project_id"));
                content.setSprintName(rs.getString("sprintName"));
                content.setVersionName(rs.getString("versionName"));
                content.setOldStatus(rs.getString("req_status"));
                contentList.add(content);
            }
            return contentList;
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            closeSession(null, null, conn, session);
        }
        return null;
    }

    /**
     * Same query as the session variant, run on the caller's connection. An error propagates
     * instead of returning null, and an unknown baseline yields an empty list.
     */
    @Override
    public List<BaseLineContentDto> getBaseLineContentListByBaseLineId(BaseLineDto baseline, Connection conn) throws Exception {
        //id,baseline_id,sprint_id,version_id,old_req_id,project_id
        String sql = "select prbc.id,prbc.baseline_id,prbc.sprint_id,prbc.version_id,prbc.old_req_id,"
                + "prbc.sprint_creatdate,prbc.project_id,pvr.new_req_name as sprintName,(select name from testplan where pk_id=prbc.version_id) as versionName,r.RQ_STATE as req_status  "
                + " from pm_requirements_baseline_content as prbc "
                + "Inner JOIN  pm_scrum_sprintbacklog_version as pvr "
                + "on prbc.sprint_id=pvr.old_req_id and pvr.version_id=prbc.version_id "
                + "and prbc.baseline_id=?  "
                + " left join requirement r on r.RQID=prbc.old_req_id  and r.project_id=?  "
                + "order by prbc.sprint_id";

        PreparedStatement pre = null;
        ResultSet rs = null;
        List<BaseLineContentDto> contentList = new ArrayList<>();

        pre = conn.prepareStatement(sql);
        pre.setString(1, baseline.getId());
        pre.setString(2, baseline.getProjectId());
        rs = pre.executeQuery();
        BaseLineContentDto content = null;
        while (rs != null && rs.next()) {
            content = new BaseLineContentDto();
            content.setId(rs.getString("id"));
            content.setBaseLineId(rs.getString("baseline_id"));
            content.setSprintId(rs.getString("sprint_id"));
            content.setVersionId(rs.getString("version_id"));
            content.setOldReqId(rs.getString("old_req_id"));
            content.setProjectId(rs.getString("project_id"));
            content.setSprintName(rs.getString("sprintName"));
            content.setVersionName(rs.getString("versionName"));
            content.setOldStatus(rs.getString("req_status"));
            contentList.add(content);
        }

        return contentList;
    }

    /**
     * Lists versions ready for a baseline: status '0' and is_created_baseline '0', oldest first.
     * updateVersionToBase sets the flag to '1', which removes a version from this list. Errors are
     * logged and a partial or empty list is returned.
     */
    @Override
    public List<ScrumVersionDto> getVersionToBaseLineList() {
        Session session = openSession();
        Connection conn = session.connection();
        //pk_id, name, created_User, created_Date, wbs_id, tenant_id, version_status
        String sql = "select pk_id,name,created_User,created_Date,(select name from pm_task where id=wbs_id) wbsName,"
                + "wbs_id,tenant_id,version_status "
                + "from testplan where  version_status='0' and is_created_baseline='0' and  "
                + "  PROJECT_ID=? order by created_Date";
        PreparedStatement pre = null;
        ResultSet rs = null;
        String projectId = FlexUser.projectId();
        List<ScrumVersionDto> list = new ArrayList<>();
        try {
            pre = conn.prepareStatement(sql);
            pre.setString(1, projectId);
            rs = pre.executeQuery();
            ScrumVersionDto scrumVersionDto = null;
            while (rs != null && rs.next()) {
                scrumVersionDto = new ScrumVersionDto();
                scrumVersionDto.setId(rs.getString("pk_id"));
                scrumVersionDto.setName(rs.getString("name"));

                // created_User holds the creator's user name, as newVersion stores it, and it is
                // placed in responsibleId as it is.
                scrumVersionDto.setResponsibleId(rs.getString("created_User"));

                scrumVersionDto.setCreateDate(rs.getString("created_Date").substring(0, 10));
                scrumVersionDto.setRelateWbsName(rs.getString("wbsName"));
                scrumVersionDto.setRelateWbsId(rs.getString("wbs_id"));
                scrumVersionDto.setTenantId(rs.getString("tenant_id"));
                scrumVersionDto.setVersionStatus(rs.getString("version_status"));
                scrumVersionDto.setProjectId(projectId);
                list.add(scrumVersionDto);
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            closeSession(null, null, conn, session);
        }
        return list;
    }

    /**
     * Sets is_created_baseline to '1' for the version, so getVersionToBaseLineList stops offering
     * it. The caller's transaction decides whether this sticks.
     */
    @Override
    public void updateVersionToBase(String versionId, Connection conn) throws Exception {
        String sqlUpdateVersionStatus = "update testplan set is_created_baseline='1' where pk_id=?";

        PreparedStatement pre = null;

        pre = conn.prepareStatement(sqlUpdateVersionStatus);
        pre.setString(1, versionId);
        pre.executeUpdate();
    }

    /**
     * Updates one actual-progress column of a task. field must be one of "actualDuration",
     * "processPercentCompleteNum", "actualStart" or "actualFinish". Each branch binds the new
     * value as parameter 1, and the shared code binds the task id as parameter 2. Dates are
     * written as strings formatted by StringUtil.getFormatDate. It returns the same DTO on success
     * and null after a rollback.
     */
    @Override
    public TaskDto updateTaskActualByField(TaskDto currentTask, String field) {
        Session session = openSession();
        Connection conn = session.connection();

        String sql = "";
        PreparedStatement pre = null;
        try {
            if ("actualDuration".equals(field)) {
                sql = "update pm_task set actual_duration=? where id=?";
                pre = conn.prepareStatement(sql);
                pre.setBigDecimal(1, currentTask.getActualDuration());
            } else if ("processPercentCompleteNum".equals(field)) {
                sql = "update pm_task set process_percent_complete_num=? where id=?";
                pre = conn.prepareStatement(sql);
                pre.setInt(1, currentTask.getProcessPercentCompleteNum());
            } else if ("actualStart".equals(field)) {
                sql = "update pm_task set actual_start_date=? where id=?";
                pre = conn.prepareStatement(sql);
                pre.setString(1, StringUtil.getFormatDate(currentTask.getActualStart()));
            } else if ("actualFinish".equals(field)) {
                sql = "update pm_task set actual_complete_date=? where id=?";
                pre = conn.prepareStatement(sql);
                pre.setString(1, StringUtil.getFormatDate(currentTask.getActualFinish()));
            }
            pre.setString(2, currentTask.getuID());
            pre.executeUpdate();
            conn.commit();
            return currentTask;
        } catch (SQLException e) {
            log.error(e.getMessage());
            try {
                conn.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage());
                e1.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            closeSession(null, null, conn, session);
        }
        return null;
    }

    /**
     * Counts the version's linked requirements per new_req_status, one pie slice per status
     * present. Statuses with no rows produce no slice, and rows with a NULL status form a slice
     * with a null code.
     */
    @Override
    public List<PieDataDto> getPieDataByVersion(ScrumVersionDto version, Connection conn) throws Exception {
        String sql = "select  count(id) statusCout,new_req_status  from pm_scrum_sprintbacklog_version where  version_id=?  GROUP BY new_req_status";
        PreparedStatement pre = conn.prepareStatement(sql);
        pre.setString(1, version.getId());
        ResultSet rs = pre.executeQuery();

        List<PieDataDto> list = new ArrayList<>();
        PieDataDto pieData = new PieDataDto();
        while (rs.next()) {
            pieData = new PieDataDto();
            pieData.setValue(new BigDecimal(rs.getInt("statusCout")));
            pieData.setCode(rs.getString("new_req_status"));
            list.add(pieData);
        }
        return list;
    }

    /**
     * Sums expected and actual durations over all tasks linked to the version. Tasks linked more
     * than once are counted once per link, and links to missing tasks add nothing. The aggregate
     * returns one row even with no links, and its NULL sums read as 0 through getInt. The totals
     * pass through getInt, so the BigDecimal values hold whole numbers.
     */
    @Override
    public VersionAccountDto getExpAndActDura(ScrumVersionDto version, Connection conn) throws Exception {
        String sql = "select  sum(pt.original_duration) expDura,sum(pt.actual_duration) actDura  from pm_scrum_task_sprintbacklog psts "
                + "LEFT JOIN pm_task pt on psts.task_id=pt.id where psts.version_id=?";
        PreparedStatement pre = conn.prepareStatement(sql);
        pre.setString(1, version.getId());
        ResultSet rs = pre.executeQuery();

        VersionAccountDto versionAccount = new VersionAccountDto();
        versionAccount.setExpDura(new BigDecimal(0));
        versionAccount.setActDura(new BigDecimal(0));
        while (rs.next()) {
            versionAccount = new VersionAccountDto();
            versionAccount.setExpDura(new BigDecimal(rs.getInt("expDura")));
            versionAccount.setActDura(new BigDecimal(rs.getInt("actDura")));
        }
        return versionAccount;
    }

    /**
     * Counts link rows, not distinct requirements, so a requirement related twice to the version
     * counts twice.
     */
    @Override
    public int getReqCountByVersion(ScrumVersionDto version, Connection conn) throws Exception {
        String sql = "select  count(id) from pm_scrum_sprintbacklog_version where  version_id=?";
        PreparedStatement pre = conn.prepareStatement(sql);
        pre.setString(1, version.getId());
        ResultSet rs = pre.executeQuery();

        if (rs.next()) {
            return rs.getInt(1);
        }
        return 0;
    }

    /**
     * Per-requirement version of getExpAndActDura, keyed by the req_id stored in the task links.
     * Requirements without task links are absent from the map, and the sums are whole numbers for
     * the same getInt reason.
     */
    @Override
    public Map<String, RequirementsManagementDto> getSprintbacklogDuraMapByVersion(ScrumVersionDto version, Connection conn) throws Exception {
        Map<String, RequirementsManagementDto> map = new HashMap<>();
        String sql = "select  sum(pt.original_duration) expDura,sum(pt.actual_duration) actDura,psts.req_id "
                + "  from pm_scrum_task_sprintbacklog psts LEFT JOIN pm_task pt "
                + "on psts.task_id=pt.id where psts.version_id=? GROUP BY psts.req_id";
        PreparedStatement pre = conn.prepareStatement(sql);
        pre.setString(1, version.getId());
        ResultSet rs = pre.executeQuery();
        RequirementsManagementDto dto = null;
        while (rs.next()) {
            dto = new RequirementsManagementDto();
            dto.setExpDura(new BigDecimal(rs.getInt("expDura")));
            dto.setActDura(new BigDecimal(rs.getInt("actDura")));
            dto.setDocId(rs.getString("req_id"));
            map.put(dto.getDocId(), dto);
        }
        return map;
    }

    /**
     * Counts task link rows of the version, so one task linked to two requirements counts twice.
     */
    @Override
    public int getTaskCountByVersion(ScrumVersionDto version, Connection conn) throws Exception {
        String sql = "select  count(id) from pm_scrum_task_sprintbacklog where    version_id=?";
        PreparedStatement pre = conn.prepareStatement(sql);
        pre.setString(1, version.getId());
        ResultSet rs = pre.executeQuery();

        if (rs.next()) {
            return rs.getInt(1);
        }
        return 0;
    }

    /**
     * Reads the change history of one requirement from the project's tc_req_history, resolving the
     * author's login to a sys_user name. The version columns are selected as NULL, so versionId
     * and versionName are always null. There is no ORDER BY. The date is cut to its first ten
     * characters, and the method returns null on SQLException.
     */
    @Override
    public List<ScrumReqHistoryDto> getHistoryByReqId(String reqId) {
        Session session = openSession();
        Connection conn = session.connection();
        //pk_id, project_id, update_field, initial_value, update_value, update_author (login), update_date, fk_req_id
        String sql = "select  pk_id id,update_date createdate,update_author optionper_id ,(select user_name"
                + "  from sys_user  where    login_id=psuh.update_author)as optionperName,"
                + "null version_id,null versionName,"
                + "update_field,initial_value oldvalue,update_value newvalue,project_id  from testcenter_" + Integer.valueOf(FlexUser.projectId())
                + ".tc_req_history psuh where fk_req_id=?";
        PreparedStatement pre = null;
        List<ScrumReqHistoryDto> list = new ArrayList<>();
        try {
            pre = conn.prepareStatement(sql);
            pre.setString(1, reqId);
            ResultSet rs = pre.executeQuery();
            ScrumReqHistoryDto scrumReqHistoryDto = null;
            while (rs.next()) {
                scrumReqHistoryDto = new ScrumReqHistoryDto();
                scrumReqHistoryDto.setId(rs.getString("id"));
                scrumReqHistoryDto.setCreateDate(rs.getString("createdate").substring(0, 10));

                scrumReqHistoryDto.setOptionPerId(rs.getString("optionper_id"));
                scrumReqHistoryDto.setOptionPerName(rs.getString("optionperName"));
                scrumReqHistoryDto.setVersionId(rs.getString("version_id"));
                scrumReqHistoryDto.setVersionName(rs.getString("versionName"));
                scrumReqHistoryDto.setUpdateField(rs.getString("update_field"));
                scrumReqHistoryDto.setOldValue(rs.getString("oldvalue"));
                scrumReqHistoryDto.setNewValue(rs.getString("newvalue"));
                scrumReqHistoryDto.setProjectId(rs.getString("project_id"));
                list.add(scrumReqHistoryDto);
            }
            return list;
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            closeSession(null, null, conn, session);
        }
        return null;
    }

    /**
     * The project's requirements (testcenter_<p>.requirement). Users are stored there by login name and resolved to
     * their sys_user ids and names. Returns null on any exception, including non-SQL ones.
     */
    @Override
    public List<RequirementsManagementDto> getRequirementsManagementList(String projectId) {
        Session session = openSession();
        Connection conn = null;
        String sql = "select rqid id,name req_name,(select user_name from sys_user where login_id=created_user)as createrName,"
                + "(select id from sys_user where login_id=created_user) req_createpername,"
                + "created_date req_createtime,description req_description,(select user_name from sys_user where login_id=rq_last_mender)as editorName,"
                + "(select id from sys_user where login_id=rq_last_mender) req_edit_user_id,(select id from sys_user where login_id=principal_user) req_responsible_id,(select user_name from sys_user where login_id=principal_user)as responsibleName,"
                + "rq_state req_status,rq_lock_type req_edit_status,(select user_name from sys_user where login_id=rq_lock_user)as updatingName,"
                + "(select id from sys_user where login_id=rq_lock_user) req_edit_status_user_id,rq_last_modifieddate req_lastupdatetime,parent_id req_parent_id,default5 req_code,0 req_complete_percent,file_path req_dir  from testcenter_"
                + Integer.valueOf(projectId) + ".requirement where  project_id=? order by created_date,rqid";
        ResultSet rs = null;
        PreparedStatement ps = null;
        List<RequirementsManagementDto> list = new ArrayList<>();
        RequirementsManagementDto requirementsManagementDto = null;
        try {
            conn = session.connection();
            // The statement is prepared scrollable and updatable, but the loop only moves forward
            // and reads.
            ps = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            ps.setString(1, projectId);
            rs = ps.executeQuery();
            while (rs != null && rs.next()) {
                requirementsManagementDto = new RequirementsManagementDto();
                requirementsManagementDto.setDocId(rs.getString("id"));
                requirementsManagementDto.setDocName(rs.getString("req_name"));
                requirementsManagementDto.setDocAuthor(rs.getString("createrName"));
                requirementsManagementDto.setDocAuthorId(rs.getString("req_createpername"));
                requirementsManagementDto.setDocCreateTime(rs.getString("req_createtime"));
                requirementsManagementDto.setDocDetail(rs.getString("req_description"));
                requirementsManagementDto.setDocEditAuthor(rs.getString("editorName"));
                requirementsManagementDto.setDocEditAuthorId(rs.getString("req_edit_user_id"));
                requirementsManagementDto.setDocResponsebleId(rs.getString("req_responsible_id"));
                requirementsManagementDto.setDocResponsebleName(rs.getString("responsibleName"));
                requirementsManagementDto.setDocStatus(rs.getString("req_status"));
                requirementsManagementDto.setDocEditStatus(rs.getString("req_edit_status"));
                requirementsManagementDto.setUpdatingPername(rs.getString("updatingName"));
                requirementsManagementDto.setDocEditStatusUserId(rs.getString("req_edit_status_user_id"));
                requirementsManagementDto.setDocEditTime(rs.getString("req_lastupdatetime"));
                requirementsManagementDto.setParentId(rs.getString("req_parent_id"));
                requirementsManagementDto.setReqCode(rs.getString("req_code"));
                // req_complete_percent is the constant 0 in the SQL, so every requirement in this
                // list reports 0 percent.
                requirementsManagementDto.setReqCompletePercent(rs.getInt("req_complete_percent"));
                requirementsManagementDto.setProjectId(projectId);
                requirementsManagementDto.setReq_dir(rs.getString("req_dir"));
                list.add(requirementsManagementDto);
            }
            return list;
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            // Unlike most methods here, the result set and statement are passed to closeSession
            // along with the connection and session.
            closeSession(rs, ps, conn, session);
        }
        return null;
    }


    /**
     * True as soon as any sys_user_role row of the current user and project has projectManager 1.
     * No row, other values and SQL errors all give false.
     */
    @Override
    public boolean isProjectManager() {
        Session session = openSession();
        Connection conn = session.connection();

        String sql = "select projectManager from sys_user_role "
                + "where user_id=? and project_id=? ";
        PreparedStatement pre = null;
        List<ScrumVersionDto> list = new ArrayList<>();
        try {
            String projectId = FlexUser.projectId();
            String userId = FlexUser.userId();
            pre = conn.prepareStatement(sql);
            pre.setString(1, userId);
            pre.setString(2, projectId);
            ResultSet rs = pre.executeQuery();

            while (rs.next()) {
                if (rs.getInt("projectManager") == 1) {
                    return true;
                }
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            closeSession(null, null, conn, session);
        }
        return false;
    }

    /**
     * Builds a JSON array of {id: tx_index, name: tx_desc, pk_id} for the given list name, in
     * tx_index order. On SQLException the error is logged and the entries built so far are
     * returned, so the result is never null.
     */
    @Override
    public JSONArray loadReqState(String plname, int projectId) {
        JSONArray stateArr = new JSONArray();
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        String sql = "select tx_index,tx_desc,pk_id from tx_pklistmemo where plname =? order by tx_index";
        try {
            session = openSession();
            conn = session.connection();
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, plname);
            rset = pstmt.executeQuery();
            while (rset.next()) {
                JSONObject obj = new JSONObject();
                obj.put("id", rset.getInt(1));
                obj.put("name", rset.getString(2));
                obj.put("pk_id", rset.getString(3));
                stateArr.add(obj);
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
        return stateArr;
    }
}
