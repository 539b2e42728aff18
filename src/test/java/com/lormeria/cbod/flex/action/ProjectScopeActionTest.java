package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** A scope item of a project is added, listed, changed and removed. */
public class ProjectScopeActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new ProjectScopeAction(), oper, ProgramStart.admin(ProgramStart.project()), params));
    }

    private static JSONObject find(String name) throws Exception {
        JSONArray list = call("getProjectScope", "projectId", "" + ProgramStart.project()).getJSONArray("list");
        for (int i = 0; i < list.size(); i++) {
            if (name.equals(list.getJSONObject(i).getString("name"))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void scopeItemLifecycle() throws Exception {
        String name = "scope" + System.currentTimeMillis();
        assertEquals(1, call("addProjectScope", "projectId", "" + ProgramStart.project(), "name", name, "isComplete", "0",
                "isInclude", "1", "comment", "", "description", "d", "completePercent", "10").getInt("result"));
        JSONObject item = find(name);
        assertEquals("10", item.getString("completePercent"));
        call("updateProjectScope", "Id", item.getString("id"), "name", name, "iscomplete", "1", "completepercent", "100", "description", "done");
        assertEquals("100", find(name).getString("completePercent"));
        call("delProjectScope", "Id", item.getString("id"));
        assertEquals(null, find(name));
    }
}
