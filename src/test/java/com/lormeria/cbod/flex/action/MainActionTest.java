package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;
import com.lormeria.cbod.temp.action.TaskReportAction;
import com.lormeria.cbod.temp.bean.TimeSheetsDto;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * A task added to the schedule of a project hangs under the project in its plan Gantt; a resource on a task with reported
 * time may not be deleted; the plan of a project made without planned dates is published. A task holding a resource
 * takes a predecessor link.
 */
public class MainActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    @Test
    public void addedTaskIsInThePlan() throws Exception {
        int project = ProgramStart.pmProject();
        JSONObject plan = JSONObject.fromObject(ProgramStart.call(new MainAction(), "getProjectPlanGantt", ProgramStart.admin(project)));
        assertEquals(true, plan.get("flag"));
        assertEquals("" + project, plan.getString("uID"));
        assertEquals(0, plan.getJSONArray("children").size());
        JSONObject added = JSONObject.fromObject(ProgramStart.call(new MainAction(), "addTaskOrMilieStone", ProgramStart.admin(project),
                "expectStart", "2026-12-02", "expectFinish", "2026-12-02", "parentType", "1", "ganttType", "4"));
        assertEquals(true, added.get("flag"));
        String uid = added.getJSONObject("returnInfo").getString("uID");
        JSONArray children = JSONObject.fromObject(ProgramStart.call(new MainAction(), "getProjectPlanGantt", ProgramStart.admin(project)))
                .getJSONArray("children");
        assertEquals(1, children.size());
        assertEquals(uid, children.getJSONObject(0).getString("uID"));
        assertEquals(1, children.getJSONObject(0).getInt("originalDuration"));
    }

    @Test
    public void addedTaskKeepsItsFinishDate() throws Exception {
        int project = ProgramStart.pmProject();
        ProgramStart.call(new MainAction(), "addTaskOrMilieStone", ProgramStart.admin(project),
                "expectStart", "2026-12-02", "expectFinish", "2026-12-04", "parentType", "1", "ganttType", "4");
        JSONObject task = JSONObject.fromObject(ProgramStart.call(new MainAction(), "getProjectPlanGantt", ProgramStart.admin(project)))
                .getJSONArray("children").getJSONObject(0);
        assertEquals(task.toString(), 4, task.getJSONObject("expectFinish").getInt("date"));
    }

    @Test
    public void taskWithoutExpectedDatesIsInThePlan() throws Exception {
        int project = ProgramStart.pmProject();
        ProgramStart.call(new MainAction(), "addTaskOrMilieStone", ProgramStart.admin(project),
                "expectStart", "", "expectFinish", "", "parentType", "1", "ganttType", "4");
        JSONObject plan = JSONObject.fromObject(ProgramStart.call(new MainAction(), "getProjectPlanGantt", ProgramStart.admin(project)));
        assertEquals(plan.toString(), "noStart", plan.getJSONArray("children").getJSONObject(0).getString("status"));
    }

    @Test
    public void taskWithResourceTakesLink() throws Exception {
        int project = ProgramStart.pmProject();
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = JSONObject.fromObject(ProgramStart.call(new MainAction(), "addTaskOrMilieStone", ProgramStart.admin(project),
                    "expectStart", "2026-12-0" + (2 + i), "expectFinish", "2026-12-0" + (2 + i), "parentType", "1", "ganttType", "4"))
                    .getJSONObject("returnInfo").getString("uID");
        }
        JSONObject added = JSONObject.fromObject(ProgramStart.call(new MainAction(), "quickAddResourceToTask", ProgramStart.admin(project),
                "uID", ids[1], "addUserArray", "[{uID:'r1',name:'tester',type:'PERSON',userId:'1',bugetNum:8,mainResource:true}]"));
        assertEquals(true, added.get("flag"));
        JSONObject linked = JSONObject.fromObject(ProgramStart.call(new MainAction(), "linkTask", ProgramStart.admin(project),
                "curUID", ids[1], "preTaksId", ids[0], "currentTaskId", ids[1], "linkLag", "0", "preTaskType", "1",
                "expectStart", "2026-12-03", "expectFinish", "2026-12-03"));
        assertEquals(true, linked.get("flag"));
        JSONArray children = JSONObject.fromObject(ProgramStart.call(new MainAction(), "getProjectPlanGantt", ProgramStart.admin(project)))
                .getJSONArray("children");
        assertEquals(ids[0], children.getJSONObject(1).getJSONArray("predecessorLinks").getJSONObject(0).getString("preTaksId"));

        // once time is reported on the published task, its resource is in use and may not be deleted
        ProgramStart.call(new MainAction(), "publishProjectPlan", ProgramStart.admin(project));
        ProgramStart.flexSession(ProgramStart.admin(project));
        TimeSheetsDto sheet = new TimeSheetsDto();
        sheet.setTaskId(ids[1]);
        sheet.setNormalDuration(new BigDecimal("6"));
        sheet.setReportDateTime(java.sql.Date.valueOf("2026-12-03"));
        sheet.setReportTime(new java.util.Date());
        sheet.setTaskCompletePercent(50);
        sheet.setTimesheetsType("0");
        TaskReportAction report = new TaskReportAction();
        assertEquals(1, report.insertTimeSheets(new ArrayList<TimeSheetsDto>(), new ArrayList<TimeSheetsDto>(Arrays.asList(sheet)), "0",
                report.getLastDay(0), report.getFirstDay(0), 0, "" + project));
        assertEquals(false, JSONObject.fromObject(ProgramStart.call(new MainAction(), "canDeleteTaskOrResources", ProgramStart.admin(project),
                "resourceList", "[{uID:'r1',type:'PERSON'}]")).get("flag"));
    }

    @Test
    public void planOfProjectWithoutPlannedDatesIsPublished() throws Exception {
        String n = "nd" + System.nanoTime();
        int project = JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "addProjectNew", ProgramStart.admin(-1), "name", n,
                "status", "1", "enable", "1", "proCode", "P" + n, "proInfo", "", "proType", "1", "parentSystem", "0", "pm", "1",
                "testType", "1", "scope", "1", "manager", "0", "number", "3", "attribute", "[]")).getInt("id");
        ProgramStart.call(new MainAction(), "addTaskOrMilieStone", ProgramStart.admin(project),
                "expectStart", "2026-12-02", "expectFinish", "2026-12-02", "parentType", "1", "ganttType", "4");
        assertEquals(true, JSONObject.fromObject(ProgramStart.call(new MainAction(), "publishProjectPlan", ProgramStart.admin(project)))
                .get("returnInfo"));
    }
}
