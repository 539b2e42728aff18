package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** J22: a task added to the schedule of a project hangs under the project in its plan Gantt. */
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
}
