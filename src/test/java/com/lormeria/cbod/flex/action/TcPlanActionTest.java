package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.swing.text.rtf.RTFEditorKit;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;
import com.lormeria.cbod.flex.mc.action.RunListAction;

/**
 * Test plans (versions), their cycles, cases put into a cycle and the tester they are given to; the cycles offered to a run.
 * The plan's chart data, cycle Gantt and reports (Excel, Word).
 */
public class TcPlanActionTest {

    static UserSummary admin;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        admin = ProgramStart.admin(ProgramStart.project());
    }

    static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new TcPlanAction(), oper, admin, params));
    }

    static JSONObject plan(String name) throws Exception {
        return plan(admin, name, "");
    }

    /** A plan of {@code user}'s project, under the plan of tier {@code parentTier} ("" for a top-level one). */
    static JSONObject plan(UserSummary user, String name, String parentTier) throws Exception {
        JSONObject plan = JSONObject.fromObject(ProgramStart.call(new TcPlanAction(), "addPlan", user, "planName", name,
                "attribute", "[]", "startDate", "2026-12-01", "endDate", "2026-12-31", "desc", "d", "tier", parentTier,
                "planType", parentTier.isEmpty() ? "1" : "2", "mp", "", "cr", "", "hj", "", "planStatus", "0"));
        assertTrue(plan.toString(), plan.getBoolean("flag"));
        return plan;
    }

    static JSONObject cycle(Object planId, String name) throws Exception {
        return call("addPlanCycle", "name", name, "planId", String.valueOf(planId), "startDate", "2026-12-01",
                "endDate", "2026-12-10", "cycleType", "1", "cycleId", "0", "desc", "d");
    }

    /** A case made through the case tree; returns the addCase reply (pkId, tableName). */
    static JSONObject newCase(String name) throws Exception {
        JSONObject g = JSONObject.fromObject(ProgramStart.call(new TcCaseAction(), "addCaseGroup", admin, "parentId", "0",
                "group", name, "name", name, "desc", "d", "oldName", "", "parentTier", ""));
        JSONObject c = JSONObject.fromObject(ProgramStart.call(new TcCaseAction(), "addCase", admin, "parentId",
                g.getString("pkId"), "group", name, "name", "c" + name, "version", "1", "remark", "r", "attribute", "[]",
                "preCondition", "p", "oldName", "", "parentTier", g.getString("tier")));
        assertTrue(c.toString(), c.getBoolean("flag"));
        return c;
    }

    /** The plans of the project's tree, top level and below. */
    static JSONArray plans() throws Exception {
        JSONArray all = new JSONArray();
        JSONArray top = call("loadPlan").getJSONArray("returnInfo");
        for (int i = 0; i < top.size(); i++) {
            all.add(top.getJSONObject(i));
            if (top.getJSONObject(i).has("children")) {
                all.addAll(top.getJSONObject(i).getJSONArray("children"));
            }
        }
        return all;
    }

    @Test
    public void plansAndCyclesAreListed() throws Exception {
        JSONObject first = plan("v" + System.nanoTime());
        JSONObject second = plan("v" + System.nanoTime());
        // two top-level plans of one project get their own tiers
        assertFalse(first.getString("tier").equals(second.getString("tier")));
        JSONArray top = call("loadPlan").getJSONArray("returnInfo");
        int found = 0;
        for (int i = 0; i < top.size(); i++) {
            int id = top.getJSONObject(i).getInt("pkId");
            found += id == first.getInt("pkId") || id == second.getInt("pkId") ? 1 : 0;
        }
        assertEquals(top.toString(), 2, found);

        JSONObject cycle = cycle(first.get("pkId"), "r1");
        assertTrue(cycle.toString(), cycle.getBoolean("flag"));
        assertTrue(cycle.toString(), cycle.getInt("pkId") > 0);
        assertFalse(cycle(first.get("pkId"), "r1").getBoolean("flag"));
        assertTrue(cycle(second.get("pkId"), "r1").getBoolean("flag"));
    }

    @Test
    public void caseInCycleIsGivenToTester() throws Exception {
        String name = "v" + System.nanoTime();
        JSONObject plan = plan(name);
        JSONObject cycle = cycle(plan.get("pkId"), "r1");
        JSONObject c = newCase(name);
        JSONObject added = call("addCycleCase", "caseClazz", "[{\"type\":1,\"id\":" + c.getInt("pkId") + "}]",
                "cycleId", cycle.getString("pkId"), "review", "0");
        assertTrue(added.toString(), added.getBoolean("flag"));
        JSONObject inCycle = cycleCase(cycle.getString("pkId"));
        assertEquals(c.getInt("pkId"), inCycle.getInt("pkId"));
        assertEquals("", inCycle.getString("userName"));
        JSONObject assigned = call("assignTarget", "cycleId", cycle.getString("pkId"), "userName", "admin",
                "actionTime", "2026-12-05", "detail", "[{\"level\":1,\"pk_id\":" + c.getInt("pkId") + ",\"tier\":\"\"}]");
        assertTrue(assigned.toString(), assigned.getBoolean("flag"));
        inCycle = cycleCase(cycle.getString("pkId"));
        assertTrue(inCycle.toString(), inCycle.getString("userName").startsWith("admin"));
        assertTrue(inCycle.toString(), inCycle.getString("expectRunTime").startsWith("2026-12-05"));
    }

    @Test
    public void compareReportHasOneRowPerDayOfTheRange() throws Exception {
        JSONArray projects = call("outCompareReport", "startTime", "2026-12-01", "endTime", "2026-12-03")
                .getJSONArray("casesDate");
        assertEquals(projects.toString(), 1, projects.size());
        JSONArray dates = projects.getJSONObject(0).getJSONArray("dates");
        assertEquals(dates.toString(), 3, dates.size());
        assertEquals("2026-12-01", dates.getJSONObject(0).getString("date"));
        assertEquals("2026-12-03", dates.getJSONObject(2).getString("date"));
    }

    @Test
    public void versionReportNamesTheProjectAndItsManager() throws Exception {
        JSONObject plan = call("addPlan", "planName", "v" + System.nanoTime(), "attribute", "[]", "startDate", "2026-12-01",
                "endDate", "2026-12-31", "desc", "d", "tier", "", "planType", "2", "mp", "", "cr", "", "hj", "", "planStatus", "0");
        for (int i = 0; i < 2; i++) { // first with no cycle yet, then with one
            if (i == 1) {
                cycle(plan.get("pkId"), "r1");
            }
            byte[] doc = ProgramStart.download(new TcPlanAction(), "createReport", admin, "tier", plan.getString("tier"),
                    "id", plan.getString("pkId"), "type", "0", "pageIndex", "1", "pageCount", "100", "fileName", "report.doc");
            String text = new String(doc, "UTF-8");
            assertTrue(text, text.contains(projectName()));
            assertTrue(text, text.contains("admin"));
        }
    }

    /** A version report whose file cannot be written (file/tmpFile is no folder) fails instead of answering an empty download. */
    @Test
    public void versionReportThatCannotBeWrittenFails() throws Exception {
        JSONObject plan = plan("v" + System.nanoTime());
        java.nio.file.Path tmp = java.nio.file.Paths.get(ProgramStart.WEB_ROOT, "file", "tmpFile");
        java.nio.file.Path aside = tmp.resolveSibling("tmpFile" + System.nanoTime());
        java.nio.file.Files.createDirectories(tmp);
        java.nio.file.Files.move(tmp, aside);
        try {
            java.nio.file.Files.createFile(tmp);
            ProgramStart.download(new TcPlanAction(), "createReport", admin, "tier", plan.getString("tier"), "id",
                    plan.getString("pkId"), "type", "0", "pageIndex", "1", "pageCount", "100", "fileName", "report.doc");
            org.junit.Assert.fail("an unwritten report was answered as a download");
        } catch (RuntimeException expected) {
        } finally {
            java.nio.file.Files.deleteIfExists(tmp);
            java.nio.file.Files.move(aside, tmp);
        }
    }

    /** A version's plan list and its Word report hold its own project's plans, not another project's of the same tier. */
    @Test
    public void versionListsOnlyItsProjectsPlans() throws Exception {
        String name = "v" + System.nanoTime();
        UserSummary[] users = new UserSummary[2];
        JSONObject[] tops = new JSONObject[2];
        JSONObject[] subs = new JSONObject[2];
        for (int i = 0; i < 2; i++) {
            users[i] = ProgramStart.admin(JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "addProjectNew",
                    ProgramStart.admin(-1), "name", name + i, "status", "1", "enable", "1", "proCode", "P" + name + i, "proInfo", "",
                    "proType", "1", "parentSystem", "0", "pm", "1", "testType", "1", "scope", "1", "manager", "0", "number", "3",
                    "attribute", "[]")).getInt("id"));
            tops[i] = plan(users[i], name + i, "");
            subs[i] = plan(users[i], "sub" + name + i, tops[i].getString("tier"));
        }
        assertEquals(tops[0].getString("tier"), tops[1].getString("tier"));
        JSONArray listed = JSONObject.fromObject(ProgramStart.call(new TcPlanAction(), "countPlanCaseAndReq", users[0],
                "tier", tops[0].getString("tier"))).getJSONArray("planArr");
        assertEquals(listed.toString(), 1, listed.size());
        assertEquals(subs[0].getInt("pkId"), listed.getJSONObject(0).getInt("planId"));
        byte[] rtf = ProgramStart.download(new TcPlanAction(), "outVersionReport", users[0], "tier", tops[0].getString("tier"),
                "fileName", name + ".doc");
        javax.swing.text.Document text = new RTFEditorKit().createDefaultDocument();
        new RTFEditorKit().read(new ByteArrayInputStream(rtf), text, 0);
        assertFalse(text.getText(0, text.getLength()), text.getText(0, text.getLength()).contains("sub" + name + 1));
    }

    /** Requirements of a version: loadReq lists the project's top-level requirements. */
    @Test
    public void requirementsOfTheProjectAreOffered() throws Exception {
        String name = "q" + System.nanoTime();
        ProgramStart.call(new RequirementAction(), "addReqAttribute", admin, "addType", "0", "reqName", name, "reqState", "0",
                "reqPriority", "1", "attribute", "[]", "remark", "", "level", "1", "parentId", "0", "orderId", "0", "tier", "",
                "reqCode", "C" + name, "reqTestType", "0");
        assertTrue(call("loadReq", "id", "0", "queryStr", "", "review", "0").toString().contains(name));
    }

    /** The name of the tests' project. */
    static String projectName() throws Exception {
        try (java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                java.sql.ResultSet rs = conn.createStatement().executeQuery("select name from project_table where id=" + admin.getProjectID())) {
            rs.next();
            return rs.getString(1);
        }
    }

    /** The one case of a cycle, as loadCaseDataNew shows it under its group. */
    static JSONObject cycleCase(String cycleId) throws Exception {
        JSONObject data = call("loadCaseDataNew", "cycleId", cycleId, "condition", "");
        JSONArray groups = data.getJSONArray("list");
        assertEquals(data.toString(), 1, groups.size());
        JSONArray cases = groups.getJSONObject(0).getJSONArray("children");
        assertEquals(data.toString(), 1, cases.size());
        return cases.getJSONObject(0);
    }

    /** Every cycle of a plan, its first one too, is offered for a new run. */
    @Test
    public void allCyclesOfAPlanAreOffered() throws Exception {
        String name = "v" + System.nanoTime();
        JSONObject plan = plan(name);
        int first = cycle(plan.get("pkId"), "r1").getInt("pkId");
        int second = cycle(plan.get("pkId"), "r2").getInt("pkId");
        JSONObject reply = JSONObject.fromObject(ProgramStart.call(new TcSetRunAction(), "queryOtherCycleList", admin, "tableName", "none"));
        JSONArray offered = null;
        for (Object version : reply.getJSONArray("returnInfo")) {
            if (name.equals(((JSONObject) version).getString("name"))) {
                offered = ((JSONObject) version).getJSONArray("children").getJSONObject(0).getJSONArray("children");
            }
        }
        assertTrue(reply.toString(), offered != null);
        assertEquals(offered.toString(), 2, offered.size());
        // the plan's rows come in no set order of their cycles
        java.util.Set<Integer> ids = new java.util.HashSet<Integer>();
        for (int i = 0; i < offered.size(); i++) {
            ids.add(offered.getJSONObject(i).getInt("id"));
        }
        assertEquals(new java.util.HashSet<Integer>(java.util.Arrays.asList(first, second)), ids);
    }

    /** A new plan holds its dates as estimated ones and has not started; its empty cycle is deleted in a project that
     * ties cases to bugs. */
    @Test
    public void newPlanIsNotStartedAndItsEmptyCycleIsDeleted() throws Exception {
        JSONObject plan = plan("v" + System.nanoTime()), listed = null;
        for (Object p : plans()) {
            listed = ((JSONObject) p).getInt("pkId") == plan.getInt("pkId") ? (JSONObject) p : listed;
        }
        assertEquals(listed.toString(), "2026-12-01", listed.getString("esti_start"));
        assertEquals(listed.toString(), "", listed.getString("fact_start"));
        String cycle = cycle(plan.get("pkId"), "r1").getString("pkId");
        assertTrue(call("deleteCycle", "id", cycle, "caseBug", "1").getBoolean("flag"));
        assertEquals(0, call("getCycleGantt", "planId", plan.getString("pkId"), "startTime", "", "endTime", "").getJSONArray("planCycle").size());
    }

    /** The cycle Gantt gives each cycle with its dates. */
    @Test
    public void cycleGanttHasTheCycleDates() throws Exception {
        JSONObject plan = plan("v" + System.nanoTime());
        cycle(plan.get("pkId"), "r1");
        JSONArray gantt = call("getCycleGantt", "planId", plan.getString("pkId"), "startTime", "", "endTime", "").getJSONArray("planCycle");
        assertEquals(gantt.toString(), 1, gantt.size());
        assertEquals("r1", gantt.getJSONObject(0).getString("name"));
        assertEquals(10, gantt.getJSONObject(0).getJSONObject("expectFinish").getInt("date"));
    }

    /** A cycle's run history as an Excel workbook, the sub-plans' counts as a Word (RTF) report, the cycle report template. */
    @Test
    public void cycleAndVersionReportsAreFiles() throws Exception {
        String name = "v" + System.nanoTime();
        JSONObject plan = plan(name);
        JSONObject sub = call("addPlan", "planName", "sub" + name, "attribute", "[]", "startDate", "2026-12-01",
                "endDate", "2026-12-31", "desc", "d", "tier", plan.getString("tier"), "planType", "2", "mp", "", "cr", "", "hj", "",
                "planStatus", "0");
        String cycleId = cycle(sub.get("pkId"), "r1").getString("pkId");
        JSONObject c = newCase(name);
        call("addCycleCase", "caseClazz", "[{\"type\":1,\"id\":" + c.getInt("pkId") + "}]", "cycleId", cycleId, "review", "0");
        call("assignTarget", "cycleId", cycleId, "userName", "admin", "actionTime", "2026-12-05",
                "detail", "[{\"level\":1,\"pk_id\":" + c.getInt("pkId") + ",\"tier\":\"\"}]");
        JSONObject saved = JSONObject.fromObject(ProgramStart.call(new RunListAction(), "saveCaseState", admin, "caseId", c.getString("pkId"),
                "caseState", "1", "stepArr", "[]", "desc", "", "errordesc", "", "flag", "0", "cycleId", cycleId));
        assertTrue(saved.toString(), saved.getBoolean("flag"));

        byte[] xls = ProgramStart.download(new TcPlanAction(), "outCycleCaseToExcel", admin, "cycleId", cycleId, "fileName", name + ".xls");
        HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
        assertEquals(projectName(), sheet.getRow(1).getCell(0).getStringCellValue());
        assertEquals("c" + name, sheet.getRow(1).getCell(3).getStringCellValue());
        assertTrue(sheet.getRow(1).getCell(4).getStringCellValue().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        byte[] rtf = ProgramStart.download(new TcPlanAction(), "outVersionReport", admin, "tier", plan.getString("tier"), "fileName", name + ".doc");
        javax.swing.text.Document text = new RTFEditorKit().createDefaultDocument();
        new RTFEditorKit().read(new ByteArrayInputStream(rtf), text, 0);
        assertTrue(text.getText(0, text.getLength()), text.getText(0, text.getLength()).contains("sub" + name));

        byte[] docx = ProgramStart.download(new TcPlanAction(), "outCycleReportWord", admin, "cycleId", cycleId);
        assertTrue(new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(docx))).getText().length() > 0);
    }

    /** A count (or one number) read from the tests' project database. */
    static int count(String sql) throws Exception {
        try (java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter_" + admin.getProjectID(), "root", "");
                java.sql.ResultSet rs = conn.createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /** A requirement with a scene of two cases; returns {reqId, filePath, first case id, second case id}. */
    static String[] requirementWithCases(String name) throws Exception {
        JSONObject req = JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "addReqAttribute", admin, "addType", "0",
                "reqName", name, "reqState", "0", "reqPriority", "1", "attribute", "[]", "remark", "", "level", "1", "parentId", "0",
                "orderId", "0", "tier", "", "reqCode", "C" + name, "reqTestType", "0"));
        String scene = JSONObject.fromObject(ProgramStart.call(new TcSceneAction(), "editScene", admin, "reqId", req.getString("reqId"),
                "sceneId", "", "sceneName", name, "sceneRBT", "1", "sceneCom", "", "sceneMaster", "admin", "fileName", "", "filePath", "",
                "sceneDesc", "", "oldSceneName", "", "oldTargetSource", "", "sceneLevel", "1")).getString("sceneId");
        JSONObject cases = JSONObject.fromObject(ProgramStart.call(new TcSceneAction(), "createHandCase", admin, "fk_scene_id", scene,
                "data", "[{\"case_pk_id\":0,\"case_id\":\"" + name + "a\"},{\"case_pk_id\":0,\"case_id\":\"" + name + "b\"}]"));
        return new String[] {req.getString("reqId"), req.getString("filePath"), cases.getString(name + "a"), cases.getString(name + "b")};
    }

    /** A deleted plan takes its review task's link; the project's sets are offered to a cycle, a set group brings its sets' cases into it; the run of a cycle set is found. */
    @Test
    public void setsGoIntoACycleAndADeletedPlanTakesItsTaskLink() throws Exception {
        String name = "v" + System.nanoTime();
        JSONObject top = plan(name);
        String sub = plan(admin, "sub" + name, top.getString("tier")).getString("pkId");
        ProgramStart.call(new TaskManageAction(), "createTask", admin, "taskName", name, "linkType", "5", "startTime", "2026-12-01",
                "endTime", "2026-12-09", "status", "0", "taskDesc", "d", "moduleIdArr", "[{\"type\":0,\"id\":" + sub + "}]",
                "userIdArr", "[1]", "ruleId", "0");
        String links = "select count(*) from tc_task_links where tc_link_type = 5 and tc_link_id = " + sub;
        assertEquals(1, count(links));
        assertTrue(call("deletePlan", "id", sub, "flag", "0", "caseBug", "0").getBoolean("flag"));
        assertEquals(0, count(links));

        String[] set = TcSetActionTest.setWithCases(admin);
        String cycleId = cycle(top.get("pkId"), "r1").getString("pkId");
        JSONObject offered = call("loadSetList", "cycleId", cycleId, "queryStr", "");
        assertTrue(offered.toString(), offered.toString().contains("\"id\":\"" + set[1] + "\""));
        int group = count("select parent_id from allset where table_name = '" + set[1] + "'");
        JSONObject added = call("addSetToCycle", "cycleId", cycleId, "detail", "[{\"level\":\"0\",\"id\":" + group + "}]");
        assertTrue(added.toString(), added.getBoolean("flag"));
        assertEquals(2, call("loadCaseDataNew", "cycleId", cycleId, "condition", "").getJSONArray("ids").size());
        // all of the cycle's case data at once, with the cases' attribute values
        JSONObject all = call("loadCaseDataAll", "cycleId", cycleId, "pageIndex", "1", "pageCount", "10", "condition", "");
        assertEquals(all.toString(), 2, all.getJSONArray("list").size());

        String cycleSet = JSONObject.fromObject(ProgramStart.call(new TcSetRunAction(), "addCycleSet", admin, "tableName", set[1],
                "name", set[0], "cycleId", cycleId)).getString("pkId");
        String runId = JSONObject.fromObject(ProgramStart.call(new TcSetRunAction(), "getHandleTestCase", admin, "cycleId", cycleId,
                "cycel_set_id", cycleSet, "setName", set[0], "setTableName", set[1], "caseTableName", set[2]))
                .getJSONObject("runCase").getString("groupRunId");
        assertEquals(runId, call("getRunId", "paramObj", "{\"cycleSetId\":" + cycleSet + "}").getString("runId"));
    }

    /** The plan's and the version's charts count the cases of their requirements' scenes. */
    @Test
    public void chartsCountTheRequirementsCases() throws Exception {
        String name = "v" + System.nanoTime();
        JSONObject top = plan(name);
        String sub = plan(admin, "sub" + name, top.getString("tier")).getString("pkId");
        String[] req = requirementWithCases(name);
        JSONObject tied = call("addPlanReq", "versionId", sub, "versionReqObj", "{\"versionReqArr\":[{\"versionId\":\"" + sub
                + "\",\"versionName\":\"sub" + name + "\",\"reqId\":\"" + req[0] + "\",\"reqName\":\"" + name
                + "\",\"reqVersionNumber\":\"1\",\"oldFilePath\":\"" + req[1] + "\"}]}");
        assertTrue(tied.toString(), tied.getBoolean("flag"));
        assertEquals(2, call("loadData", "planId", sub).getInt("caseCount"));
        assertEquals(2, call("loadDataVersion", "versionId", top.getString("pkId"), "tier", top.getString("tier")).getInt("caseCount"));
    }

    /** A version's requirement list counts a case that ran in several cycles in the state of its latest run only. */
    @Test
    public void versionRequirementsCountTheLatestRunOfACase() throws Exception {
        String name = "v" + System.nanoTime();
        JSONObject top = plan(name);
        String sub = plan(admin, "sub" + name, top.getString("tier")).getString("pkId");
        String[] req = requirementWithCases(name);
        call("addPlanReq", "versionId", top.getString("pkId"), "versionReqObj", "{\"versionReqArr\":[{\"versionId\":\"" + top.getString("pkId")
                + "\",\"versionName\":\"" + name + "\",\"reqId\":\"" + req[0] + "\",\"reqName\":\"" + name
                + "\",\"reqVersionNumber\":\"1\",\"oldFilePath\":\"" + req[1] + "\"}]}");
        ProgramStart.call(new TcCaseAction(), "addCaseToReq", admin, "caseId", req[2], "reqId", req[0]);
        for (String state : new String[] {"2", "1"}) { // failed in the first cycle, passed later in the second
            String cycle = cycle(sub, name + state).getString("pkId");
            call("addCycleCase", "caseClazz", "[{\"type\":1,\"id\":" + req[2] + "}]", "cycleId", cycle, "review", "0");
            Thread.sleep(1100); // run times are kept to the second
            ProgramStart.call(new RunListAction(), "saveCaseState", admin, "caseId", req[2], "caseState", state, "stepArr", "[]",
                    "desc", "", "errordesc", "", "flag", "0", "cycleId", cycle);
        }
        JSONObject listed = call("getVersionReq", "versionReqObj", "{\"versionId\":\"" + top.getString("pkId") + "\"}", "tier",
                top.getString("tier")).getJSONArray("versionReqArr").getJSONObject(0);
        assertEquals(listed.toString(), 1, listed.getInt("1"));
        assertEquals(listed.toString(), 0, listed.getInt("2"));
    }

    /** Requests for a requirement version the version already holds are all dropped, also when they follow one another. */
    @Test
    public void requirementsAlreadyInTheVersionAreAllDropped() throws Exception {
        String name = "d" + System.nanoTime();
        JSONObject top = plan(name);
        String[] req = requirementWithCases(name);
        String entry = "{\"versionId\":\"" + top.getString("pkId") + "\",\"versionName\":\"" + name + "\",\"reqId\":\"" + req[0]
                + "\",\"reqName\":\"" + name + "\",\"reqVersionNumber\":\"1\",\"oldFilePath\":\"" + req[1] + "\"}";
        call("addPlanReq", "versionId", top.getString("pkId"), "versionReqObj", "{\"versionReqArr\":[" + entry + "]}");
        JSONObject left = call("getVersionReqByReqIdAndVersionId", "versionReqObj", "{\"reqVersionArr\":[" + entry + "," + entry + "]}");
        assertTrue(left.toString(), left.getBoolean("flag"));
        assertEquals(left.toString(), 0, left.getJSONArray("reqVersionArr").size());
    }

    /** A requirement whose scene holds cases is removed from a version that has no cycles; another project's plan links stay. */
    @Test
    public void requirementWithCasesLeavesAVersionWithoutCycles() throws Exception {
        String name = "n" + System.nanoTime();
        JSONObject top = plan(name);
        String[] req = requirementWithCases(name);
        call("addPlanReq", "versionId", top.getString("pkId"), "versionReqObj", "{\"versionReqArr\":[{\"versionId\":\"" + top.getString("pkId")
                + "\",\"versionName\":\"" + name + "\",\"reqId\":\"" + req[0] + "\",\"reqName\":\"" + name
                + "\",\"reqVersionNumber\":\"1\",\"oldFilePath\":\"" + req[1] + "\"}]}");
        String listed = "{\"versionId\":\"" + top.getString("pkId") + "\"}";
        String id = call("getVersionReq", "versionReqObj", listed, "tier", top.getString("tier")).getJSONArray("versionReqArr")
                .getJSONObject(0).getString("id");
        try (java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            // a plan of another project, under a tier of the same prefix, links a requirement of the same id
            conn.createStatement().executeUpdate("insert into testplan (project_id, tier, plantype) values ('" + name + "', '" + top.getString("tier") + "001', '2')");
            conn.createStatement().executeUpdate("insert into plan_req (project_id, plan_id, req_id) select project_id, pk_id, " + req[0]
                    + " from testplan where project_id = '" + name + "'");
        }
        JSONObject removed = call("delVersionReq", "versionReqObj", "{\"versionReqArr\":[" + id + "]}", "versionId", top.getString("pkId"),
                "tier", top.getString("tier"), "rqIds", req[0]);
        assertTrue(removed.toString(), removed.getBoolean("flag"));
        assertEquals(0, call("getVersionReq", "versionReqObj", listed, "tier", top.getString("tier")).getJSONArray("versionReqArr").size());
        assertEquals(1, count("select count(*) from testcenter.plan_req where project_id = '" + name + "'"));
    }

    /** A run's log report downloads as a zip holding the report page and the data files it shows. */
    @Test
    public void runLogReportIsAZipOfThePageAndItsData() throws Exception {
        byte[] zip = ProgramStart.download(new TcPlanAction(), "outRunLogReport", admin, "RUNNAME", "RUN_T" + System.nanoTime(),
                "title", "t", "type", "1");
        java.util.Set<String> names = new java.util.HashSet<String>();
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new ByteArrayInputStream(zip))) {
            for (java.util.zip.ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                names.add(entry.getName());
            }
        }
        assertTrue(names.toString(), names.contains("report/page/index.html"));
        for (String data : new String[] {"baseInfo", "caseInfo", "cycleInfo", "bugInfo", "requirement", "autoRunInfo", "reportChart"}) {
            assertTrue(names.toString(), names.contains("report/page/data/" + data + ".json"));
        }
    }

    /** A failed case whose last output, tc_result, is empty is listed in the run log report's failed cases. */
    @Test
    public void runLogReportListsAFailedCaseWithAnEmptyResult() throws Exception {
        String tag = String.valueOf(System.nanoTime());
        String table = newCase("f" + tag).getString("tableName");
        String d = "testcenter_" + admin.getProjectID() + ".";
        String[] sql = {"insert into " + d + "allrun(project_id,sourcedb,runtimetable,runname,setname,state) values(?,'',?,?,?,-1)",
            "insert into " + d + "allrun_caselog(project_id,case_name,type,state,set_name,runname,table_name) values(?,?,0,3,?,?,?)",
            "insert into " + d + "allrun_set_io(project_id,type,name,value,description,set_name,runname) values(?,4,?,?,?,?,?)"};
        String[][] values = {{"RUN_T" + tag, "run" + tag, "S" + tag}, {"c" + tag, "S" + tag, "RUN_T" + tag, table},
            {"S" + tag + "#c" + tag + "#login.tc_result", "step failed\u0000", "msg\u0000tc_result", table, "run" + tag}};
        try (java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            for (int i = 0; i < sql.length; i++) {
                try (java.sql.PreparedStatement ps = conn.prepareStatement(sql[i])) {
                    ps.setInt(1, admin.getProjectID());
                    for (int j = 0; j < values[i].length; j++) {
                        ps.setString(j + 2, values[i][j]);
                    }
                    ps.executeUpdate();
                }
            }
            byte[] zip = ProgramStart.download(new TcPlanAction(), "outRunLogReport", admin, "RUNNAME", "RUN_T" + tag, "title", "t", "type", "1");
            String caseInfo = null;
            try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new ByteArrayInputStream(zip))) {
                for (java.util.zip.ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                    if (entry.getName().equals("report/page/data/caseInfo.json")) {
                        caseInfo = new String(in.readAllBytes(), "UTF-8");
                    }
                }
            }
            assertTrue(String.valueOf(caseInfo), caseInfo != null && caseInfo.contains("cf" + tag));
        } finally {
            try (java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
                conn.createStatement().executeUpdate("delete from " + d + "allrun where runtimetable = 'RUN_T" + tag + "'");
                conn.createStatement().executeUpdate("delete from " + d + "allrun_caselog where runname = 'RUN_T" + tag + "'");
                conn.createStatement().executeUpdate("delete from " + d + "allrun_set_io where runname = 'run" + tag + "'");
            }
        }
    }

    /** The bugs of a cycle's sub-cycle are listed under the cycle (tree type 1) and under the sub-cycle (type 2). */
    @Test
    public void bugsOfACycleAndItsSubCycleAreListed() throws Exception {
        JSONObject plan = plan("v" + System.nanoTime());
        String cycleId = cycle(plan.get("pkId"), "r1").getString("pkId");
        String sub = call("addPlanCycle", "name", "r1a", "planId", plan.getString("pkId"), "startDate", "2026-12-01",
                "endDate", "2026-12-10", "cycleType", "2", "cycleId", cycleId, "desc", "d").getString("pkId");
        for (int i = 0; i < 2; i++) {
            ProgramStart.call(new BugManageAction(), "bugReport", admin, "bug_table_alias", "b" + i + System.nanoTime(), "bug_text_table_additional_information", "",
                    "bug_table_category", "0", "category", "", "fk_case_id", "", "bug_table_reproducibility", "1", "bug_table_severity", "1",
                    "bug_table_priority", "1", "bug_table_deadline", "", "bug_table_handler_id", "1", "cycle_id", sub,
                    "bug_text_table_description", "steps", "runCaseId", "", "bug_table_summary", "b" + i, "bugfiletableId", "",
                    "runCaseFile", "[]", "customfield", "[]", "timePath", "", "bugcode", "", "transcode", "");
        }
        for (String[] node : new String[][] {{"1", cycleId}, {"2", sub}}) {
            JSONObject bugs = call("qureyBugByVersion", "tier", plan.getString("tier"), "id", node[1], "type", node[0], "pageIndex", "1", "pageCount", "10");
            assertEquals(bugs.toString(), 2, bugs.getInt("total"));
        }
    }
}
