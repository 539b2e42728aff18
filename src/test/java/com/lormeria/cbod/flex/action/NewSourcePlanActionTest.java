package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * The resource plan of a month has one entry per day; a month given as yyyy-MM opens at the week of its first day; the yearly
 * load curve counts a task's working days.
 */
public class NewSourcePlanActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new NewSourcePlanAction(), oper, ProgramStart.admin(ProgramStart.project()), params));
    }

    @Test
    public void planOfMonthHasEveryDay() throws Exception {
        JSONArray days = call("sourceplanList", "date", "2026-02-01", "userId", "1").getJSONArray("returnInfo");
        assertEquals(28, days.size());
        assertEquals("01", days.getJSONObject(0).getString("expectStartDate"));
    }

    @Test
    public void monthOpensAtTheWeekOfItsFirstDay() throws Exception {
        JSONObject week = call("getMonthHeadtoEnd", "datetime", "2026-12").getJSONObject("returnInfo");
        assertEquals("2026-11-29", week.getString("firstDate"));
        assertEquals("2026-12-05", week.getString("lastDate"));
    }

    /** The yearly load curve counts the working days of a task although its project's calendar holds an exception day elsewhere. */
    @Test
    public void yearlyCurveCountsWorkingDaysBesideAnExceptionDay() throws Exception {
        int project = ProgramStart.pmProject();
        String calendar;
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                PreparedStatement ps = conn.prepareStatement("select calendar_id from pm_project_info where project_id = ?")) {
            ps.setInt(1, project);
            ResultSet rs = ps.executeQuery();
            rs.next();
            calendar = rs.getString(1);
        }
        ProgramStart.call(new CanlendarManagementAction(), "setExpectWorkDay", ProgramStart.admin(-1), "id", calendar, "hours", "4",
                "workDay", "2026-12-10");
        String task = JSONObject.fromObject(ProgramStart.call(new MainAction(), "addTaskOrMilieStone", ProgramStart.admin(project),
                "expectStart", "2026-12-02", "expectFinish", "2026-12-03", "parentType", "1", "ganttType", "4"))
                .getJSONObject("returnInfo").getString("uID");
        String name = "curve" + System.nanoTime();
        ProgramStart.call(new ResourceAction(), "addPmResource", ProgramStart.admin(-1), "dto", "{\"code\":\"" + name + "\",\"name\":\"" + name
                + "\",\"is_active\":\"1\",\"resource_type\":\"PERSON\",\"effective_date\":\"2026-12-01\",\"price_unit\":\"1\"}");
        String resource = JSONObject.fromObject(ProgramStart.call(new ResourceAction(), "queryAllPmResource", ProgramStart.admin(-1),
                "pageIndex", "1", "pageCount", "10", "name", name)).getJSONArray("result").getJSONObject(0).getString("id");
        ProgramStart.call(new MainAction(), "quickAddResourceToTask", ProgramStart.admin(project), "uID", task, "addUserArray",
                "[{uID:'" + resource + "',name:'" + name + "',type:'PERSON',userId:'1',bugetNum:8,mainResource:true}]");
        ProgramStart.call(new MainAction(), "publishProjectPlan", ProgramStart.admin(project));
        JSONArray curve = JSONObject.fromObject(ProgramStart.call(new ProjectRescourceCurveServiceAction(), "getCurveList",
                ProgramStart.admin(project), "selectedIndex", "1", "returnArray", "" + project, "date", "2026")).getJSONArray("defaultFieldArr");
        assertEquals(16, curve.getJSONObject(11).getDouble("originalDuration"), 0.001); // December: two days of 8 hours
    }
}
