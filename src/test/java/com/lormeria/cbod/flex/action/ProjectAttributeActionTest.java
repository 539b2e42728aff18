package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

/** Attributes that projects carry, through ProjectAttributeAction. */
public class ProjectAttributeActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new ProjectAttributeAction(), oper, ProgramStart.admin(-1), params));
    }

    private static JSONObject attribute(String name) throws Exception {
        JSONObject json = call("getAllProjectAttribute", "projectId", "0");
        assertTrue(json.toString(), json.getBoolean("flag"));
        for (Object o : json.getJSONArray("allProjectAtts")) {
            JSONObject a = (JSONObject) o;
            if (name.equals(a.getString("name"))) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void addUpdateAndDeleteAnAttribute() throws Exception {
        String name = "att" + System.nanoTime();
        JSONObject json = call("addProjectAtt", "name", name, "type", "1", "defaultValue", "d", "description", "first", "projectId", "0");
        assertTrue(json.toString(), json.getBoolean("flag"));
        JSONObject a = attribute(name);
        String id = a.getString("id");
        assertEquals("first", a.getString("description"));

        json = call("updateProjectAtt", "id", id, "name", name + "u", "type", "1", "defaultValue", "e", "description", "second", "projectId", "0");
        assertTrue(json.toString(), json.getBoolean("flag"));
        assertEquals("second", attribute(name + "u").getString("description"));

        assertTrue(call("deleteProjectAtt", "id", id, "sure", "notsure", "projectId", "0").getBoolean("flag"));
        assertEquals(null, attribute(name + "u"));
    }

    /** Column slots are counted per project: another project holding all 30 of its slots does not stop an attribute from being added. */
    @Test
    public void anotherProjectsFullSlotsDoNotStopAnAttribute() throws Exception {
        String n = "full" + System.nanoTime();
        assertTrue(call("addProjectAtt", "name", n, "type", "1", "defaultValue", "", "description", "", "projectId", "0").getBoolean("flag"));
        String id = attribute(n).getString("id");
        StringBuilder slots = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            slots.append(i == 0 ? "[" : ",").append("{\"id\":").append(id).append(",\"value\":\"v\",\"orderId\":").append(i).append("}");
        }
        try {
            JSONObject project = JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "addProjectNew", ProgramStart.admin(-1), "name", n,
                    "status", "1", "enable", "1", "proCode", "P" + n, "proInfo", "", "proType", "1", "parentSystem", "0", "pm", "1",
                    "testType", "1", "scope", "1", "manager", "0", "number", "3", "attribute", slots + "]"));
            assertTrue(project.toString(), project.getBoolean("flag"));
            JSONObject json = call("addProjectAtt", "name", n + "b", "type", "1", "defaultValue", "", "description", "", "projectId", "0");
            assertTrue(json.toString(), json.getBoolean("flag"));
            call("deleteProjectAtt", "id", attribute(n + "b").getString("id"), "sure", "sure", "projectId", "0");
        } finally {
            call("deleteProjectAtt", "id", id, "sure", "sure", "projectId", "0"); // with the project's 30 links
        }
    }
}
