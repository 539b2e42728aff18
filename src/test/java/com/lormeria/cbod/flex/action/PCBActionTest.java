package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** The PCB and TPI dashboards of a project rate its seven indicators against the standards and count its bugs and requirements. */
public class PCBActionTest {

    private static int project;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        project = ProgramStart.project();
        // the administrator joins the project as project manager, who may report bugs
        ProgramStart.call(new ProjectManageAction(), "addUserForProject", ProgramStart.admin(project), "projectId", String.valueOf(project),
                "resourceStr", "[{\"user_id\":\"1\",\"userName\":\"admin\"}]", "roleStr", "[{\"id\":\"5\",\"name\":\"pm\"}]");
    }

    static int report(String module) throws Exception {
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "bugReport", ProgramStart.admin(project),
                "bug_table_alias", module + System.nanoTime(), "bug_text_table_additional_information", "", "bug_table_category", "0",
                "category", module, "fk_case_id", "0", "bug_table_reproducibility", "1", "bug_table_severity", "1",
                "bug_table_priority", "1", "bug_table_deadline", "", "bug_table_handler_id", "1", "cycle_id", "",
                "bug_text_table_description", "steps", "runCaseId", "", "bug_table_summary", module,
                "bugfiletableId", "", "runCaseFile", "[]", "customfield", "[]", "timePath", "", "bugcode", "", "transcode", ""));
        assertEquals(json.toString(), true, json.getBoolean("flag"));
        return json.getInt("bug_table_id");
    }

    /** A requirement and a case made in the project count for their author on the TPI dashboard and in the PCB ratios. */
    @Test
    public void requirementsAreCounted() throws Exception {
        double before = tpiOfAdmin().getDouble("analysisReqProAct");
        report("density " + System.nanoTime());
        String name = "req" + System.nanoTime();
        JSONObject req = JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "addReqAttribute", ProgramStart.admin(project),
                "addType", "0", "reqName", name, "reqState", "0", "reqPriority", "1", "attribute", "[]", "remark", "", "level", "1",
                "parentId", "0", "orderId", "0", "tier", "", "reqCode", "C" + name, "reqTestType", "0"));
        assertEquals(req.toString(), true, req.getBoolean("flag"));
        assertEquals(before + 1, tpiOfAdmin().getDouble("analysisReqProAct"), 0.001);
        before = tpiOfAdmin().getDouble("caseOperProAct");
        JSONObject group = JSONObject.fromObject(ProgramStart.call(new TcCaseAction(), "addCaseGroup", ProgramStart.admin(project),
                "parentId", "0", "group", name, "name", name, "desc", "d", "oldName", "", "parentTier", ""));
        JSONObject added = JSONObject.fromObject(ProgramStart.call(new TcCaseAction(), "addCase", ProgramStart.admin(project),
                "parentId", group.getString("pkId"), "group", name + "c", "name", name + "c", "version", "1", "remark", "r",
                "attribute", "[]", "preCondition", "p", "oldName", "", "parentTier", group.getString("tier")));
        assertEquals(added.toString(), true, added.getBoolean("flag"));
        assertEquals(before + 1, tpiOfAdmin().getDouble("caseOperProAct"), 0.001);
        JSONArray base = JSONObject.fromObject(ProgramStart.call(new PCBAction(), "getPCBBase", ProgramStart.admin(project)))
                .getJSONArray("pcbBaseList");
        assertTrue(base.toString(), base.getJSONObject(1).getDouble("indicatorsValue") > 0); // bugs per requirement
        assertTrue(base.toString(), base.getJSONObject(3).getDouble("indicatorsValue") > 0); // cases per requirement
    }

    /** Half an hour reported on requirement analysis gives the author of a requirement a rate on the TPI dashboard. */
    @Test
    public void underAnHourReportedGivesARate() throws Exception {
        String name = "half" + System.nanoTime();
        ProgramStart.call(new RequirementAction(), "addReqAttribute", ProgramStart.admin(project), "addType", "0", "reqName", name,
                "reqState", "0", "reqPriority", "1", "attribute", "[]", "remark", "", "level", "1", "parentId", "0", "orderId", "0",
                "tier", "", "reqCode", "C" + name, "reqTestType", "0");
        try (java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            conn.createStatement().executeUpdate("insert into project_task_report (user_id, project_id, status, reporthours, task_code_name)"
                    + " values ('1', '" + project + "', '2', '0.5', '软件需求分析')");
            try {
                assertTrue(tpiOfAdmin().toString(), tpiOfAdmin().getDouble("analysisReqPro") > 0);
            } finally {
                conn.createStatement().executeUpdate("delete from project_task_report where project_id = '" + project + "' and reporthours = '0.5'");
            }
        }
    }

    static JSONObject tpiOfAdmin() throws Exception {
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new TPIAction(), "getTPITotal", ProgramStart.admin(project)));
        for (Object row : json.getJSONArray("allTipList")) {
            if ("admin【admin】".equals(((JSONObject) row).getString("userName"))) {
                return (JSONObject) row;
            }
        }
        throw new AssertionError(json.toString());
    }

    /** The residual bugs of a module unit are counted from the bugs reported in it; the open bugs are listed with their days. */
    @Test
    public void bugsLeftOverAreCounted() throws Exception {
        String module = "unit " + System.nanoTime();
        int[] ids = {report(module), report(module), report(module)};
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new PCBAction(), "getBugLeaveOver", ProgramStart.admin(project)));
        assertEquals(json.toString(), true, json.get("flag"));
        JSONObject unit = null;
        for (Object row : json.getJSONArray("bugLeaveOverList")) {
            unit = module.equals(((JSONObject) row).getString("turnName")) ? (JSONObject) row : unit;
        }
        assertEquals(json.toString(), 3, unit.getInt("thisTurnCount"));
        assertEquals(3, unit.getInt("allTurnCount"));
        assertEquals(1.0, unit.getDouble("leaveOverPro"), 0.001);
        String times = ProgramStart.call(new PCBAction(), "getBugListTime", ProgramStart.admin(project), "days", "1");
        for (int id : ids) {
            assertTrue(times, times.contains("\"dateIn\":\"" + id + "\""));
        }
    }

    /** The weekly residence chart of the project leaves out a bug that another project got ten days ago. */
    @Test
    public void residenceTimeLeavesOutOtherProjects() throws Exception {
        int before = newBugsInResidence();
        int id = report("elsewhere " + System.nanoTime());
        try (java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            conn.createStatement().executeUpdate("update bug_table set project_id = " + (project + 1000)
                    + ", date_submitted = now() - interval 10 day where id = " + id);
            try {
                assertEquals(before, newBugsInResidence());
            } finally {
                conn.createStatement().executeUpdate("delete from bug_table where id = " + id);
            }
        }
    }

    /** A bug reported today counts as new (eight per bug) in the weekly residence chart. */
    @Test
    public void residenceTimeCountsTodaysBugs() throws Exception {
        int before = newBugsInResidence();
        report("today " + System.nanoTime());
        assertEquals(before + 8, newBugsInResidence());
    }

    static int newBugsInResidence() throws Exception {
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new PCBAction(), "getBugResidenceTime", ProgramStart.admin(project)));
        int newBugs = 0;
        for (Object week : json.optJSONArray("bugResidenceTimeList") == null ? new JSONArray() : json.getJSONArray("bugResidenceTimeList")) {
            newBugs += ((JSONObject) week).getInt("newOrRenewCount");
        }
        return newBugs;
    }

    @Test
    public void sevenIndicatorsAreRated() throws Exception {
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new PCBAction(), "getPCBBase", ProgramStart.admin(project)));
        assertEquals(json.toString(), true, json.get("flag"));
        JSONArray list = json.getJSONArray("pcbBaseList");
        assertEquals(7, list.size());
        assertEquals("功能复杂度", list.getJSONObject(0).getString("indicatorsName"));
    }
}
