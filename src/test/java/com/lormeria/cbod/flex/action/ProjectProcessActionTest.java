package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;
import com.lormeria.cbod.flex.mc.action.RunListAction;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** The progress dashboard counts the cases and bugs of each project member; the acceptance report lists the requirements and counts their cases in the plan. */
public class ProjectProcessActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    @Test
    public void membersHaveNoCasesOrBugsYet() throws Exception {
        JSONObject admin = JSONObject.fromObject(ProgramStart.call(new ProjectProcessAction(), "countUserCaseAndBug",
                ProgramStart.admin(ProgramStart.project()), "versionId", "0")).getJSONArray("userArr").getJSONObject(0);
        assertEquals("admin", admin.getString("name"));
        assertEquals(0, admin.getInt("case_count"));
        assertEquals(0, admin.getInt("bug_count"));
    }

    @Test
    public void bugOnACaseOfAVersionRequirementIsCountedAndTheRequirementReported() throws Exception {
        String n = "b" + System.currentTimeMillis();
        // a project of its own, so that the report lists only this test's requirement
        int project = JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "addProjectNew", ProgramStart.admin(-1), "name", n,
                "status", "1", "enable", "1", "proCode", "P" + n, "proInfo", "", "proType", "1", "parentSystem", "0", "pm", "1",
                "testType", "1", "scope", "1", "manager", "0", "number", "3", "attribute", "[]")).getInt("id");
        UserSummary user = ProgramStart.admin(project);
        JSONObject req = JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "addReqAttribute", user, "addType", "0",
                "reqName", n, "reqState", "0", "reqPriority", "1", "attribute", "[]", "remark", "", "level", "1", "parentId", "0",
                "orderId", "0", "tier", "", "reqCode", "C" + n, "reqTestType", "0"));
        String rq = req.getString("reqId");
        String version = JSONObject.fromObject(ProgramStart.call(new TcPlanAction(), "addPlan", user, "planName", n, "attribute", "[]",
                "startDate", "2026-12-01", "endDate", "2026-12-31", "desc", "", "tier", "", "planType", "1", "mp", "", "cr", "", "hj", "",
                "planStatus", "0")).getString("pkId");
        // the requirement is tied to the version as the requirement page does it
        ProgramStart.call(new RequirementAction(), "relateReqVersion", user, "versionReqObj", "{\"versionId\":\"" + version
                + "\",\"versionReqArr\":[{\"versionId\":\"" + version + "\",\"versionName\":\"" + n + "\",\"reqId\":\"" + rq
                + "\",\"reqName\":\"" + n + "\",\"reqVersionNumber\":\"1\",\"oldFilePath\":\"" + req.getString("filePath") + "\"}]}");
        String scene = JSONObject.fromObject(ProgramStart.call(new TcSceneAction(), "editScene", user, "reqId", rq, "sceneId", "",
                "sceneName", n, "sceneRBT", "1", "sceneCom", "", "sceneMaster", "admin", "fileName", "", "filePath", "", "sceneDesc", "",
                "oldSceneName", "", "oldTargetSource", "", "sceneLevel", "1")).getString("sceneId");
        ProgramStart.call(new TcSceneAction(), "createHandCase", user, "fk_scene_id", scene, "data", "[{\"case_pk_id\":0,\"case_id\":\"" + n + "c\"}]");
        String caseId;
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter_" + project, "root", "");
                ResultSet rs = conn.createStatement().executeQuery("select pk_id from allcase where fk_scene_id = " + scene)) {
            rs.next();
            caseId = rs.getString(1);
        }
        // the version's requirement list shows the requirement
        JSONArray listed = JSONObject.fromObject(ProgramStart.call(new TcPlanAction(), "getVersionReq", user, "versionReqObj",
                "{\"versionId\":\"" + version + "\"}", "tier", "")).getJSONArray("versionReqArr");
        assertEquals(listed.toString(), rq, listed.getJSONObject(0).getString("rqId"));
        int before = bugCount(user, version);
        ProgramStart.call(new BugManageAction(), "bugReport", user, "bug_table_alias", n, "bug_text_table_additional_information", "",
                "bug_table_category", "0", "category", "", "fk_case_id", caseId, "bug_table_reproducibility", "1", "bug_table_severity", "1",
                "bug_table_priority", "1", "bug_table_deadline", "", "bug_table_handler_id", "1", "cycle_id", "",
                "bug_text_table_description", "steps", "runCaseId", "", "bug_table_summary", n, "bugfiletableId", "", "runCaseFile", "[]",
                "customfield", "[]", "timePath", "", "bugcode", "", "transcode", "");
        assertEquals(before + 1, bugCount(user, version));
        // the case, tied to the requirement, goes into the plan through a cycle of the version: the report counts it among the
        // requirement's cases in the plan
        ProgramStart.call(new TcCaseAction(), "addCaseToReq", user, "caseId", caseId, "reqId", rq);
        String cycle = JSONObject.fromObject(ProgramStart.call(new TcPlanAction(), "addPlanCycle", user, "name", n, "planId", version,
                "startDate", "2026-12-01", "endDate", "2026-12-10", "cycleType", "1", "cycleId", "0", "desc", "")).getString("pkId");
        ProgramStart.call(new TcPlanAction(), "addCycleCase", user, "caseClazz", "[{\"type\":1,\"id\":" + caseId + "}]", "cycleId", cycle,
                "review", "0");
        JSONObject report = JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "getAcceptanceReport", user, "projectId", "" + project));
        JSONObject reported = JSONArray.fromObject(report.get("list")).getJSONObject(0);
        assertEquals(report.toString(), n, reported.getString("reqName"));
        assertEquals(report.toString(), 1, reported.getInt("planCaseCount"));
        assertEquals(report.toString(), 1, reported.getInt("bugCount"));
    }

    private static int bugCount(UserSummary user, String version) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new ProjectProcessAction(), "countUserCaseAndBug", user, "versionId", version))
                .getJSONArray("userArr").getJSONObject(0).getInt("bug_count");
    }

    /** The dashboard's properties list the requirement attributes given to the project (attribute tables of testcenter). */
    @Test
    public void requirementAttributesOfTheProjectAreProperties() throws Exception {
        String n = "a" + System.nanoTime();
        int project = ProgramStart.project();
        UserSummary admin = ProgramStart.admin(-1);
        String templet = JSONObject.fromObject(ProgramStart.call(new AttributeAction(), "addModule", admin, "templet_name", n)).getString("id");
        ProgramStart.call(new AttributeAction(), "addAttribute", admin, "projectId", "" + project, "abName", n, "abDesc", "x;y",
                "moduleType", "2", "showType", "2", "required", "0", "defaultValue", "x", "id", "0", "visibleType", "0", "templetId", templet);
        String properties = ProgramStart.call(new ProjectProcessAction(), "getPropertyAll", ProgramStart.admin(project), "lang", "zh");
        assertTrue(properties, properties.contains("\"name\":\"" + n + "\""));
    }

    /** A project of its own with a requirement tied to a version, a scene of two cases and a bug on each; returns {project, reqId, versionId}. */
    private static String[] requirementWithBuggedCases(String n) throws Exception {
        int project = JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "addProjectNew", ProgramStart.admin(-1), "name", n,
                "status", "1", "enable", "1", "proCode", "P" + n, "proInfo", "", "proType", "1", "parentSystem", "0", "pm", "1",
                "testType", "1", "scope", "1", "manager", "0", "number", "3", "attribute", "[]")).getInt("id");
        UserSummary user = ProgramStart.admin(project);
        JSONObject req = JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "addReqAttribute", user, "addType", "0",
                "reqName", n, "reqState", "0", "reqPriority", "1", "attribute", "[]", "remark", "", "level", "1", "parentId", "0",
                "orderId", "0", "tier", "", "reqCode", "C" + n, "reqTestType", "0"));
        String version = JSONObject.fromObject(ProgramStart.call(new TcPlanAction(), "addPlan", user, "planName", n, "attribute", "[]",
                "startDate", "2026-12-01", "endDate", "2026-12-31", "desc", "", "tier", "", "planType", "1", "mp", "", "cr", "", "hj", "",
                "planStatus", "0")).getString("pkId");
        ProgramStart.call(new RequirementAction(), "relateReqVersion", user, "versionReqObj", "{\"versionId\":\"" + version
                + "\",\"versionReqArr\":[{\"versionId\":\"" + version + "\",\"versionName\":\"" + n + "\",\"reqId\":\""
                + req.getString("reqId") + "\",\"reqName\":\"" + n + "\",\"reqVersionNumber\":\"1\",\"oldFilePath\":\"" + req.getString("filePath") + "\"}]}");
        String scene = JSONObject.fromObject(ProgramStart.call(new TcSceneAction(), "editScene", user, "reqId", req.getString("reqId"),
                "sceneId", "", "sceneName", n, "sceneRBT", "1", "sceneCom", "", "sceneMaster", "admin", "fileName", "", "filePath", "",
                "sceneDesc", "", "oldSceneName", "", "oldTargetSource", "", "sceneLevel", "1")).getString("sceneId");
        JSONObject cases = JSONObject.fromObject(ProgramStart.call(new TcSceneAction(), "createHandCase", user, "fk_scene_id", scene,
                "data", "[{\"case_pk_id\":0,\"case_id\":\"" + n + "a\"},{\"case_pk_id\":0,\"case_id\":\"" + n + "b\"}]"));
        for (String caseId : new String[] {cases.getString(n + "a"), cases.getString(n + "b")}) {
            ProgramStart.call(new BugManageAction(), "bugReport", user, "bug_table_alias", n + caseId, "bug_text_table_additional_information", "",
                    "bug_table_category", "0", "category", "", "fk_case_id", caseId, "bug_table_reproducibility", "1", "bug_table_severity", "1",
                    "bug_table_priority", "1", "bug_table_deadline", "", "bug_table_handler_id", "1", "cycle_id", "",
                    "bug_text_table_description", "steps", "runCaseId", "", "bug_table_summary", n, "bugfiletableId", "", "runCaseFile", "[]",
                    "customfield", "[]", "timePath", "", "bugcode", "", "transcode", "");
        }
        return new String[] {"" + project, req.getString("reqId"), version, cases.getString(n + "a")};
    }

    /** As requirementWithBuggedCases, with the first case put into a cycle of the version and saved there in run state 1. */
    private static String[] requirementWithACaseInState1(String n) throws Exception {
        String[] made = requirementWithBuggedCases(n);
        UserSummary user = ProgramStart.admin(Integer.parseInt(made[0]));
        String cycle = JSONObject.fromObject(ProgramStart.call(new TcPlanAction(), "addPlanCycle", user, "name", n, "planId", made[2],
                "startDate", "2026-12-01", "endDate", "2026-12-10", "cycleType", "1", "cycleId", "0", "desc", "")).getString("pkId");
        ProgramStart.call(new TcPlanAction(), "addCycleCase", user, "caseClazz", "[{\"type\":1,\"id\":" + made[3] + "}]", "cycleId", cycle,
                "review", "0");
        ProgramStart.call(new RunListAction(), "saveCaseState", user, "caseId", made[3], "caseState", "1", "stepArr", "[]", "desc", "",
                "errordesc", "", "flag", "0", "cycleId", cycle);
        return made;
    }

    /** The project's case figures add the cases of every state that is neither success (2) nor failure (3). */
    @Test
    public void projectFiguresCountEveryNotRunState() throws Exception {
        String[] made = requirementWithACaseInState1("s" + System.nanoTime());
        JSONObject cases = JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "loadProjectProcess",
                ProgramStart.admin(Integer.parseInt(made[0])))).getJSONObject("caseInfo");
        assertEquals(cases.toString(), 2, cases.getInt("notrun"));
        assertEquals(cases.toString(), 2, cases.getInt("total"));
    }

    /** The requirement's run summary counts its cases in states 0 and 1 together as not run. */
    @Test
    public void requirementSummaryAddsStates0And1() throws Exception {
        String[] made = requirementWithACaseInState1("t" + System.nanoTime());
        JSONObject req = JSONObject.fromObject(ProgramStart.call(new ProjectProcessAction(), "queryRequirement",
                ProgramStart.admin(Integer.parseInt(made[0])), "reqId", made[1]));
        assertEquals(req.toString(), "2", req.getString("notRun"));
    }

    /** Cases not yet run count and are listed as state 0 (未执行), also in their requirement's run summary. */
    @Test
    public void unrunCasesAreCountedAndListed() throws Exception {
        String n = "u" + System.nanoTime();
        String[] made = requirementWithBuggedCases(n);
        UserSummary user = ProgramStart.admin(Integer.parseInt(made[0]));
        String version = "{\"type\":2,\"versionId\":" + made[2] + "}";
        JSONArray states = JSONObject.fromObject(ProgramStart.call(new ProjectProcessAction(), "countReqCaseByState", user,
                "queryParam", version)).getJSONArray("caseStateValueArr");
        assertEquals(states.toString(), "0", states.getJSONObject(0).getString("value"));
        assertEquals(states.toString(), 2, states.getJSONObject(0).getInt("count"));
        assertEquals(2, JSONObject.fromObject(ProgramStart.call(new ProjectProcessAction(), "countCaseBugByState", user,
                "queryParam", version, "caseStateId", "0")).getJSONArray("caseBugArrState").size());
        assertEquals(2, JSONObject.fromObject(ProgramStart.call(new ProjectProcessAction(), "queryCaseByName", user,
                "queryParam", version, "caseStateId", "0", "caseName", n)).getJSONArray("caseBugArrState").size());
        // the requirement's run summary
        JSONObject req = JSONObject.fromObject(ProgramStart.call(new ProjectProcessAction(), "queryRequirement", user, "reqId", made[1]));
        assertEquals(req.toString(), "2", req.getString("notRun"));
        assertEquals(req.toString(), "0", req.getString("runFail"));
        assertEquals(req.toString(), "0", req.getString("runSuccess"));
    }

    /** The dashboard counts only the project's own bugs, though case ids restart in every project's database. */
    @Test
    public void dashboardCountsOnlyTheProjectsBugs() throws Exception {
        String n = "o" + System.nanoTime();
        requirementWithBuggedCases(n + "x"); // another project whose cases have the same ids
        String[] made = requirementWithBuggedCases(n);
        UserSummary user = ProgramStart.admin(Integer.parseInt(made[0]));
        JSONObject newBugs = JSONObject.fromObject(ProgramStart.call(new ProjectProcessAction(), "countCaseOrBugByUser", user, "versionId",
                made[2], "type", "bug", "userId", "1", "userName", "admin")).getJSONObject("userBug").getJSONArray("valueArr").getJSONObject(0);
        assertEquals(newBugs.toString(), "1", newBugs.getString("value"));
        assertEquals(newBugs.toString(), 2, newBugs.getInt("count"));
        JSONArray cases = JSONObject.fromObject(ProgramStart.call(new ProjectProcessAction(), "countCaseOrBugByUser", user, "versionId",
                made[2], "type", "caseObj", "userId", "1", "userName", "admin")).getJSONArray("userCase");
        assertEquals(cases.toString(), 2, cases.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(cases.toString(), 1, cases.getJSONObject(i).getInt("bug_count"));
        }
    }
}
