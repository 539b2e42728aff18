package com.lormeria.cbod.temp.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.flex.action.MainAction;
import com.lormeria.cbod.flex.action.RequirementAction;
import com.lormeria.cbod.flex.action.TcPlanAction;
import com.lormeria.cbod.temp.bean.BaseLineDto;
import com.lormeria.cbod.temp.bean.RequirementsManagementDto;
import com.lormeria.cbod.temp.bean.ScrumReqHistoryDto;
import com.lormeria.cbod.temp.bean.ScrumVersionDto;
import com.ixvavex.manualtest.util.UserSummary;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * BlazeDS destination ScrumManageAction: a new version of the caller's project shows in its version tree; a version is
 * renamed, takes a requirement with its document into its backlog, is baselined with it (listed among the project's own
 * baselines) and is deleted; a version ties to a WBS node and a backlog item to tasks; the scrum steps on a version's
 * requirements reach the project's requirements.
 */
public class ScrumManageActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    @Test
    public void newVersionIsInTheTree() throws Exception {
        int project = ProgramStart.project();
        ProgramStart.flexSession(ProgramStart.admin(project));
        ScrumVersionDto version = new ScrumVersionDto();
        version.setName("v" + System.currentTimeMillis());
        version.setProjectId("" + project);
        ScrumVersionDto added = new ScrumManageAction().newVersion(version);
        assertEquals("" + project, added.getProjectId());
        StringBuilder names = new StringBuilder();
        for (ScrumVersionDto v : new ScrumManageAction().getVersionTreeByProjectId()) {
            names.append(v.getName()).append(' ');
        }
        assertTrue(names.toString(), names.toString().contains(version.getName()));
    }

    /** A version ties to a WBS node of the project's published plan and a backlog item to two of its tasks. */
    @Test
    public void versionTiesToWbsAndBacklogToTasks() throws Exception {
        int project = ProgramStart.project();
        ProgramStart.flexSession(ProgramStart.admin(project));
        String wbs = task(project, null);
        List<TaskDto> tasks = new ArrayList<TaskDto>();
        for (int i = 0; i < 2; i++) {
            tasks.add(new TaskDto());
            tasks.get(i).setuID(task(project, wbs));
        }
        ProgramStart.call(new MainAction(), "publishProjectPlan", ProgramStart.admin(project));
        ScrumManageAction action = new ScrumManageAction();
        TaskDto root = action.getProjectProcessWBSTree();
        assertEquals("" + project, root.getuID());
        TaskDto node = null;
        for (TaskDto child : root.getChildren()) {
            node = wbs.equals(child.getuID()) ? child : node;
        }
        ScrumVersionDto version = new ScrumVersionDto();
        version.setName("w" + System.nanoTime());
        version = action.newVersion(version);
        assertTrue(action.relateVersionToWbs(version.getId(), node));
        String related = null;
        for (ScrumVersionDto v : action.getVersionTreeByProjectId()) {
            related = v.getId().equals(version.getId()) ? v.getRelateWbsId() : related;
        }
        assertEquals(wbs, related);
        assertEquals(2, action.getWBSProcessTaskTree(wbs, "1").getChildren().size());
        assertTrue(action.relateSprintbacklogToTask(tasks, version.getId(), "1"));
        assertEquals(0, action.getWBSProcessTaskTree(wbs, "1").getChildren().size()); // tied tasks are no longer offered
        assertEquals(2, action.getWBSProcessTaskTree(wbs).getChildren().size());
    }

    /** A done WBS node without finish dates does not take the status of the node before it in the tree. */
    @Test
    public void wbsNodeStatusIsItsOwn() throws Exception {
        int project = ProgramStart.project();
        ProgramStart.flexSession(ProgramStart.admin(project));
        String[] wbs = {task(project, null), task(project, null)};
        task(project, wbs[0]);
        task(project, wbs[1]);
        ProgramStart.call(new MainAction(), "publishProjectPlan", ProgramStart.admin(project));
        ScrumManageAction action = new ScrumManageAction();
        TaskDto done = new TaskDto();
        done.setProcessPercentCompleteNum(100);
        for (int i = 1; i >= 0; i--) {
            done.setuID(wbs[i]);
            action.updateTaskActualByField(done, "processPercentCompleteNum");
        }
        done.setActualFinish(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2026-12-05"));
        action.updateTaskActualByField(done, "actualFinish"); // only the first finishes, late
        String statuses = "";
        for (TaskDto node : action.getProjectProcessWBSTree().getChildren()) {
            statuses += wbs[0].equals(node.getuID()) || wbs[1].equals(node.getuID()) ? node.getStatus() + " " : "";
        }
        assertEquals("delay noStart ", statuses);
    }

    /**
     * Two requirements tied to a version by requirement.do relateReqVersion: the scrum steps give them an owner and test
     * states in the project's database, the version is done only once both are tested, and a submitted name reaches the
     * requirement and its history.
     */
    @Test
    public void versionRequirementsTakeOwnerStatesAndSubmission() throws Exception {
        int project = ProgramStart.project();
        UserSummary admin = ProgramStart.admin(project);
        ProgramStart.flexSession(admin);
        ScrumManageAction action = new ScrumManageAction();
        ScrumVersionDto version = new ScrumVersionDto();
        version.setName("r" + System.nanoTime());
        version = action.newVersion(version);
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++) {
            JSONObject req = JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "addReqAttribute", admin, "addType", "0",
                    "reqName", version.getName() + i, "reqState", "0", "reqPriority", "1", "attribute", "[]", "remark", "", "level", "1",
                    "parentId", "0", "orderId", "0", "tier", "", "reqCode", "C" + version.getName() + i, "reqTestType", "0"));
            ProgramStart.call(new RequirementAction(), "relateReqVersion", admin, "versionReqObj", "{\"versionId\":\"" + version.getId()
                    + "\",\"versionReqArr\":[{\"versionId\":\"" + version.getId() + "\",\"versionName\":\"" + version.getName()
                    + "\",\"reqId\":\"" + (ids[i] = req.getString("reqId")) + "\",\"reqName\":\"" + version.getName() + i
                    + "\",\"reqVersionNumber\":\"1\",\"oldFilePath\":\"" + req.getString("filePath") + "\"}]}");
        }
        JSONObject first = versionReq(admin, version, ids[0]);
        first.put("rqid", ids[0]);
        first.put("principal_User", "owner" + version.getName());
        assertTrue(action.updateSprintResponsible("[" + first + "]"));
        assertTrue(versionReq(admin, version, ids[0]).getString("principal_User").startsWith("owner" + version.getName()));
        assertEquals("1", sprint(action, project, version, ids[0], "reqTestStateName", "3"));
        assertEquals("1", sprint(action, project, version, ids[1], "reqTestStateName", "4"));
        assertEquals("0", sprint(action, project, version, ids[0], "reqTestStateName", "4"));
        boolean offered = false;
        for (ScrumVersionDto done : action.getVersionToBaseLineList()) {
            offered |= version.getId().equals(done.getId());
        }
        assertTrue("a done version is offered for a baseline", offered);
        assertEquals("1", sprint(action, project, version, ids[1], "reqStateName", "2"));
        assertEquals(4, versionReq(admin, version, ids[0]).getInt("reqTestState"));
        assertEquals(2, versionReq(admin, version, ids[1]).getInt("reqState"));
        ProgramStart.call(new RequirementAction(), "updatePrincipalUser", admin, "principal_User", "admin", "oldPrincipal_User",
                "owner", "RQID", ids[1]); // a change the requirement module records in the same history
        first.put("reqName", version.getName() + "new");
        assertTrue(action.submitSprintToBaseReq("[" + first + "]", version.getId(), "admin"));
        String name = null;
        for (RequirementsManagementDto req : action.getRequirementsManagementList()) {
            name = ids[0].equals(req.getDocId()) ? req.getDocName() : name;
        }
        assertEquals(version.getName() + "new", name);
        List<ScrumReqHistoryDto> history = action.getHistoryByReqId(ids[0]);
        assertEquals(version.getName() + "new", history.get(history.size() - 1).getNewValue());
    }

    /**
     * Two requirements of the project put into a version by the scrum: the requirement side lists the version for them and no
     * longer offers it, a sprint test state reaches their row, and taking them out removes it.
     */
    @Test
    public void scrumBacklogIsTheVersionsRequirements() throws Exception {
        int project = ProgramStart.project();
        UserSummary admin = ProgramStart.admin(project);
        ProgramStart.flexSession(admin);
        ScrumManageAction action = new ScrumManageAction();
        ScrumVersionDto version = new ScrumVersionDto();
        version.setName("s" + System.nanoTime());
        version = action.newVersion(version);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            ids.add(JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "addReqAttribute", admin, "addType", "0", "reqName",
                    version.getName() + i, "reqState", "0", "reqPriority", "1", "attribute", "[]", "remark", "", "level", "1", "parentId",
                    "0", "orderId", "0", "tier", "", "reqCode", "B" + version.getName() + i, "reqTestType", "0")).getString("reqId"));
        }
        List<RequirementsManagementDto> backlog = new ArrayList<RequirementsManagementDto>();
        for (RequirementsManagementDto candidate : action.getRequirementsManagementList()) {
            if (ids.contains(candidate.getDocId())) {
                backlog.add(candidate);
            }
        }
        String reqObj = "{\"reqId\":\"" + ids.get(0) + "\",\"reqVersionNumber\":\"1\"}";
        assertTrue(ProgramStart.call(new RequirementAction(), "getNotRelateVersion", admin, "reqObj", reqObj)
                .contains("\"" + version.getId() + "\""));
        assertTrue(action.relateSprintbacklogToVersion(backlog, version));
        JSONArray versions = JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "getVersionReqByReqId", admin, "reqObj", reqObj))
                .getJSONArray("versionReqArr");
        assertEquals(version.getName(), versions.getJSONObject(0).getString("versionName"));
        assertFalse(ProgramStart.call(new RequirementAction(), "getNotRelateVersion", admin, "reqObj", reqObj)
                .contains("\"" + version.getId() + "\""));
        assertEquals("1", sprint(action, project, version, ids.get(0), "reqTestStateName", "2"));
        assertEquals(2, versionReq(admin, version, ids.get(0)).getInt("reqTestState"));
        assertTrue(action.unRelateSprintbacklogToVersion(action.getSprintbacklogByVersion(version), version));
        assertEquals("{\"versionReqArr\":[],\"flag\":true}", ProgramStart.call(new RequirementAction(), "getVersionReqByReqId", admin,
                "reqObj", reqObj));
    }

    /** A requirement of the version as the requirement side lists it (tcPlan.do getVersionReq). */
    private static JSONObject versionReq(UserSummary user, ScrumVersionDto version, String rqId) throws Exception {
        JSONObject found = null;
        for (Object row : JSONObject.fromObject(ProgramStart.call(new TcPlanAction(), "getVersionReq", user, "versionReqObj",
                "{\"versionId\":\"" + version.getId() + "\"}", "tier", "")).getJSONArray("versionReqArr")) {
            found = rqId.equals(((JSONObject) row).getString("rqId")) ? (JSONObject) row : found;
        }
        return found;
    }

    /** Edits one field of a version requirement as the sprint grid does; returns "0" when that closed the version. */
    private static String sprint(ScrumManageAction action, int project, ScrumVersionDto version, String rqId, String field,
            String state) {
        JSONObject update = new JSONObject();
        update.put("dataField", field);
        update.put("reqId", rqId);
        update.put("reqName", "");
        update.put("reqState", state);
        update.put("reqTestState", state);
        update.put("planHours", "5");
        update.put("hours", "3");
        update.put("versionId", version.getId());
        update.put("projectId", "" + project);
        return action.updateSprint(update.toString());
    }

    /** Adds a task to the project's plan, under {@code parent} if given (which makes the parent a WBS node); returns its id. */
    private static String task(int project, String parent) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new MainAction(), "addTaskOrMilieStone", ProgramStart.admin(project), "expectStart",
                "2026-12-02", "expectFinish", "2026-12-02", "parentType", "1", "ganttType", "4", "parentId", parent))
                .getJSONObject("returnInfo").getString("uID");
    }

    private static String names() {
        StringBuilder names = new StringBuilder();
        for (ScrumVersionDto v : new ScrumManageAction().getVersionTreeByProjectId()) {
            names.append(v.getName()).append(' ');
        }
        return names.toString();
    }

    @Test
    public void versionIsRenamedBaselinedAndDeleted() throws Exception {
        int project = ProgramStart.project();
        ProgramStart.flexSession(ProgramStart.admin(project));
        ScrumManageAction action = new ScrumManageAction();
        ScrumVersionDto version = new ScrumVersionDto();
        version.setName("v" + System.nanoTime());
        version = action.newVersion(version);
        version.setName(version.getName() + "r");
        action.updateVersion(version);
        assertTrue(names(), names().contains(version.getName()));

        String reqId = JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "addReqAttribute", ProgramStart.admin(project),
                "addType", "0", "reqName", version.getName(), "reqState", "0", "reqPriority", "1", "attribute", "[]", "remark", version.getName(),
                "level", "1", "parentId", "0", "orderId", "0", "tier", "", "reqCode", "S" + version.getName(), "reqTestType", "0"))
                .getString("reqId");
        RequirementsManagementDto req = null;
        for (RequirementsManagementDto candidate : action.getRequirementsManagementList()) { // the backlog candidates
            if (candidate.getDocId().equals(reqId)) {
                req = candidate;
            }
        }
        assertEquals(version.getName(), req.getDocName());
        assertEquals("admin", req.getDocAuthor());
        assertEquals(version.getName(), new String(Files.readAllBytes(new File(ProgramStart.WEB_ROOT + req.getReq_dir()).toPath()), "UTF-8"));
        List<RequirementsManagementDto> backlog = new ArrayList<RequirementsManagementDto>();
        backlog.add(req);
        assertTrue(action.relateSprintbacklogToVersion(backlog, version));
        assertTrue(new File(ProgramStart.WEB_ROOT + "requirementDoc/project_" + project + "/version_" + version.getId() + "/" + reqId,
                new File(req.getReq_dir()).getName()).exists());
        RequirementsManagementDto inBacklog = action.getSprintbacklogByVersion(version).get(0); // with the requirement's own state
        assertEquals(reqId, inBacklog.getOldReq_id());
        assertEquals(req.getDocStatus(), inBacklog.getOldReq_status());
        BaseLineDto baseline = new BaseLineDto();
        baseline.setName("b" + version.getName());
        baseline = action.newBaseLine(baseline, null, version, "new");
        assertEquals(1, action.getBaseLineContentListByBaseLineId(baseline).size());
        assertEquals("" + project, action.getBaseLineList().get(0).getProjectId()); // the project's own baselines

        assertTrue(action.deleteVersion(version));
        assertFalse(names().contains(version.getName()));
    }
}
