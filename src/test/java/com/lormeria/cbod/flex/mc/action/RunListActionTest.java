package com.lormeria.cbod.flex.mc.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;
import com.lormeria.cbod.flex.action.TcCaseAction;
import com.lormeria.cbod.flex.action.TcPlanAction;
import com.lormeria.cbod.flex.action.TcSetActionTest;
import com.lormeria.cbod.flex.action.TcSetRunAction;

/**
 * Running a case of a cycle by hand: the case to run, recording its result, the run attachment, the execution
 * report; the plan's run chart counts the recorded run.
 */
public class RunListActionTest {

    static UserSummary admin;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        admin = ProgramStart.admin(ProgramStart.project());
    }

    static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new RunListAction(), oper, admin, params));
    }

    static JSONObject plan(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new TcPlanAction(), oper, admin, params));
    }

    /** A plan with one cycle holding one new case; returns {planId, cycleId, caseId}. */
    static String[] cycleWithCase() throws Exception {
        String name = "r" + System.nanoTime();
        JSONObject p = plan("addPlan", "planName", name, "attribute", "[]", "startDate", "2026-12-01", "endDate",
                "2026-12-31", "desc", "d", "tier", "", "planType", "1", "mp", "", "cr", "", "hj", "", "planStatus", "0");
        JSONObject cycle = plan("addPlanCycle", "name", "c1", "planId", p.getString("pkId"), "startDate", "2026-12-01",
                "endDate", "2026-12-10", "cycleType", "1", "cycleId", "0", "desc", "d");
        JSONObject g = JSONObject.fromObject(ProgramStart.call(new TcCaseAction(), "addCaseGroup", admin, "parentId", "0",
                "group", name, "name", name, "desc", "d", "oldName", "", "parentTier", ""));
        JSONObject c = JSONObject.fromObject(ProgramStart.call(new TcCaseAction(), "addCase", admin, "parentId",
                g.getString("pkId"), "group", name, "name", "c" + name, "version", "1", "remark", "r", "attribute", "[]",
                "preCondition", "p", "oldName", "", "parentTier", g.getString("tier")));
        JSONObject added = plan("addCycleCase", "caseClazz", "[{\"type\":1,\"id\":" + c.getInt("pkId") + "}]",
                "cycleId", cycle.getString("pkId"), "review", "0");
        assertTrue(added.toString(), added.getBoolean("flag"));
        return new String[] {p.getString("pkId"), cycle.getString("pkId"), c.getString("pkId")};
    }

    static JSONObject runCase(String[] run, String type) throws Exception {
        return call("getRuncaseById", "caseId", run[2], "type", type, "cycleId", run[1], "runState", "-1",
                "executeUser", "");
    }

    @Test
    public void resultIsRecordedAndCountedInThePlanChart() throws Exception {
        String[] run = cycleWithCase();
        JSONObject toRun = runCase(run, "0");
        assertTrue(toRun.toString(), toRun.getBoolean("flag"));
        assertEquals(toRun.toString(), run[2], toRun.getJSONObject("caseInfo").getString("caseId"));

        JSONObject saved = call("saveCaseState", "caseId", run[2], "caseState", "1", "stepArr", "[]", "desc", "",
                "errordesc", "", "flag", "0", "cycleId", run[1]);
        assertTrue(saved.toString(), saved.getBoolean("flag"));
        assertEquals(1, runCase(run, "0").getJSONObject("caseInfo").getInt("caseState"));

        JSONArray chart = plan("getChartData", "planId", run[0], "dateStr", "", "startTime", "", "endTime", "")
                .getJSONArray("chartData");
        assertEquals(chart.toString(), 1, chart.size());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), chart.getJSONObject(0).getString("date"));
        assertEquals(1, chart.getJSONObject(0).getInt("runCount"));
    }

    /** The plan and cycle counts add up the cases not yet run (states 0 and 1), not keep the last state's. */
    @Test
    public void casesNotRunAreCountedTogether() throws Exception {
        String[] run = cycleWithCase();
        plan("addCycleCase", "caseClazz", "[{\"type\":1,\"id\":" + cycleWithCase()[2] + "}]", "cycleId", run[1], "review", "0");
        call("saveCaseState", "caseId", run[2], "caseState", "1", "stepArr", "[]", "desc", "", "errordesc", "", "flag", "0", "cycleId", run[1]);
        JSONArray plans = call("countPlanCaseAndReq", "tier", "").getJSONArray("planArr");
        JSONObject counted = null;
        for (int i = 0; i < plans.size(); i++) {
            counted = run[0].equals(plans.getJSONObject(i).getString("planId")) ? plans.getJSONObject(i) : counted;
        }
        assertEquals(plans.toString(), 2, counted.getInt("noExecute"));
        assertEquals(2, call("countCycleCaseAndReq", "planId", run[0]).getJSONArray("cycleArr").getJSONObject(0).getInt("noExecute"));
    }

    /**
     * The cases of a set put into a cycle are run by hand one after the other; next and previous,
     * also among my cases only, follow the order they were opened (a few rounds: ids in random order pass one in two).
     */
    @Test
    public void casesOfASetInACycleAreRunByHand() throws Exception {
        for (int round = 0; round < 5; round++) {
            String[] set = TcSetActionTest.setWithCases(admin);
            String[] run = cycleWithCase();
            JSONObject cycleSet = JSONObject.fromObject(ProgramStart.call(new TcSetRunAction(), "addCycleSet", admin,
                    "tableName", set[1], "name", set[0], "cycleId", run[1]));
            String[] caseIds = new String[2];
            String runId = null;
            for (int i = 0; i < 2; i++) {
                JSONObject handled = JSONObject.fromObject(ProgramStart.call(new TcSetRunAction(), "getHandleTestCase",
                        admin, "cycleId", run[1], "cycel_set_id", cycleSet.getString("pkId"), "setName", set[0],
                        "setTableName", set[1], "caseTableName", set[2 + i]));
                assertTrue(handled.toString(), handled.optBoolean("flag"));
                assertEquals(set[0] + i, handled.getJSONObject("runCase").getString("caseName"));
                caseIds[i] = handled.getJSONObject("runCase").getString("caseId");
                runId = handled.getJSONObject("runCase").getString("groupRunId");
            }
            for (String runner : new String[] {"", "1"}) {
                assertEquals(caseIds[1], step(runId, caseIds[0], "R", runner));
                assertEquals(caseIds[0], step(runId, caseIds[1], "L", runner));
            }
        }
    }

    /** A case of a set run by hand in a cycle brings the steps it has in the project's case tree. */
    @Test
    public void setCaseIsRunWithItsSteps() throws Exception {
        String[] set = TcSetActionTest.setWithCases(admin);
        String[] run = cycleWithCase();
        String caseId;
        try (java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter_" + admin.getProjectID(), "root", "");
                java.sql.ResultSet rs = conn.createStatement().executeQuery("select pk_id from allcase where table_name = '" + set[2] + "'")) {
            assertTrue(rs.next());
            caseId = rs.getString(1);
        }
        ProgramStart.call(new TcCaseAction(), "addManualCase", admin, "caseId", caseId, "precondition", "p", "description", "d",
                "review", "0", "detail", "[{\"step\":\"open\",\"expectedResult\":\"shown\",\"description\":\"\"}]");
        JSONObject cycleSet = JSONObject.fromObject(ProgramStart.call(new TcSetRunAction(), "addCycleSet", admin,
                "tableName", set[1], "name", set[0], "cycleId", run[1]));
        JSONObject handled = JSONObject.fromObject(ProgramStart.call(new TcSetRunAction(), "getHandleTestCase", admin,
                "cycleId", run[1], "cycel_set_id", cycleSet.getString("pkId"), "setName", set[0], "setTableName", set[1],
                "caseTableName", set[2]));
        JSONArray steps = handled.getJSONObject("runCase").getJSONArray("step");
        assertEquals(handled.toString(), 1, steps.size());
        assertEquals("open", steps.getJSONObject(0).getString("caseSteps"));
    }

    /** The case next to caseId (type R) or before it (L), "my cases" only if runner is set; else the reply. */
    static String step(String runId, String caseId, String type, String runner) throws Exception {
        JSONObject reply = JSONObject.fromObject(ProgramStart.call(new TcSetRunAction(), "getNextTestCaseInfo", admin,
                "runId", runId, "caseId", caseId, "type", type, "runner", runner));
        return reply.has("runCase") ? reply.getJSONObject("runCase").getString("caseId") : reply.toString();
    }

    @Test
    public void lastCaseHasNoNext() throws Exception {
        String[] run = cycleWithCase();
        JSONObject next = runCase(run, "1");
        assertFalse(next.toString(), next.getBoolean("flag"));
    }

    @Test
    public void attachmentIsListedWithTheRunCase() throws Exception {
        String[] run = cycleWithCase();
        String name = "shot" + System.nanoTime() + ".txt";
        JSONObject up = JSONObject.fromObject(ProgramStart.upload(new RunListAction(), "upLoadFile", admin, name,
                "screen".getBytes(StandardCharsets.UTF_8), "modelType", "4", "modelId", run[2], "remark", "r",
                "modifyDate", "2026-12-05", "size", "6", "cycleId", run[1]));
        assertEquals(up.toString(), "success", up.getString("flag"));
        JSONArray files = runCase(run, "0").getJSONArray("fileList");
        assertTrue(files.toString(), files.toString().contains(name));
    }

    /** A run attachment deleted as getRuncaseById lists it leaves the list. */
    @Test
    public void attachmentIsDeletedWithItsRow() throws Exception {
        String[] run = cycleWithCase();
        ProgramStart.upload(new RunListAction(), "upLoadFile", admin, "del.txt", "screen".getBytes(StandardCharsets.UTF_8),
                "modelType", "4", "modelId", run[2], "remark", "r", "modifyDate", "2026-12-05", "size", "6", "cycleId", run[1]);
        JSONArray files = runCase(run, "0").getJSONArray("fileList");
        assertEquals(files.toString(), 1, files.size());
        JSONObject deleted = call("delMcmCaseFile", "fileObj", files.getJSONObject(0).toString());
        assertTrue(deleted.toString(), deleted.getBoolean("flag"));
        assertEquals(0, runCase(run, "0").getJSONArray("fileList").size());
    }

    /** A delete whose path leads out of the project's file folder (to another folder beside it) is refused and deletes nothing. */
    @Test
    public void attachmentOutsideTheProjectFolderIsNotDeleted() throws Exception {
        java.io.File outside = new java.io.File(ProgramStart.WEB_ROOT + "file", "tmp" + System.nanoTime());
        java.io.File kept = new java.io.File(outside, "kept.txt");
        outside.mkdirs();
        java.nio.file.Files.write(kept.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        try {
            JSONObject deleted = call("delMcmCaseFile", "fileObj",
                    "{\"sc_id\":0,\"id\":0,\"label\":\"kept.txt\",\"filePath\":\"../" + outside.getName() + "\"}");
            assertFalse(deleted.toString(), deleted.getBoolean("flag"));
            assertTrue(kept.exists());
        } finally {
            kept.delete();
            outside.delete();
        }
    }

    /** Desk view: "next" from the first case of a cycle gives the second. */
    @Test
    public void nextCaseInTheDeskView() throws Exception {
        String[] run = cycleWithCase();
        String second = cycleWithCase()[2];
        plan("addCycleCase", "caseClazz", "[{\"type\":1,\"id\":" + second + "}]", "cycleId", run[1], "review", "0");
        JSONObject next = call("getRuncaseByIdForDeskTop", "caseId", run[2], "type", "1", "projectId", String.valueOf(admin.getProjectID()),
                "cycleId", run[1], "runState", "-1", "executeUser", "");
        assertEquals(next.toString(), second, next.getJSONObject("caseInfo").getString("caseId"));
    }

    @Test
    public void executionReportIsWrittenToExcel() throws Exception {
        byte[] xls = ProgramStart.download(new RunListAction(), "outReportData", admin, "fileName", "report.xls",
                "detail", "[[\"case\",\"state\"],[\"login\",\"pass\"]]");
        HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(xls));
        assertEquals("login", book.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
        assertEquals("pass", book.getSheetAt(0).getRow(1).getCell(1).getStringCellValue());
    }

    /** A state given to the cases of a cycle at once reaches the cases themselves (allcase of the project's database). */
    @Test
    public void batchStateReachesTheCases() throws Exception {
        String[] run = cycleWithCase();
        JSONObject saved = call("BatchsaveCaseState", "caseState", "3", "caseIdArr", "[" + run[2] + "]", "errordesc", "", "cycleId", run[1]);
        assertTrue(saved.toString(), saved.getBoolean("flag"));
        try (java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter_" + admin.getProjectID(), "root", "");
                java.sql.ResultSet rs = conn.createStatement().executeQuery("select run_state from allcase where pk_id = " + run[2])) {
            assertTrue(rs.next());
            assertEquals("3", rs.getString(1));
        }
    }
}
