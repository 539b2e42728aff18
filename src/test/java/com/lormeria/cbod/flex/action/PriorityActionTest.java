package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

/** Function groups (permission groups of a project's roles) through PriorityAction. */
public class PriorityActionTest {

    private static int project;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        project = ProgramStart.project();
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new PriorityAction(), oper, ProgramStart.admin(project), params));
    }

    private static JSONObject group(String name) throws Exception {
        JSONObject json = call("queryFunGoup");
        assertTrue(json.toString(), json.getBoolean("flag"));
        for (Object o : json.getJSONArray("funArr")) {
            JSONObject g = (JSONObject) o;
            if (name.equals(g.getString("name"))) {
                return g;
            }
        }
        return null;
    }

    @Test
    public void addRefuseTheSameNameUpdateAndDeleteAGroup() throws Exception {
        String name = "group" + System.nanoTime();
        JSONObject json = call("addPriority", "roleId", "2", "funName", name, "filedString", "1,2");
        assertTrue(json.toString(), json.getBoolean("flag"));
        int id = json.getInt("pkId");
        JSONObject g = group(name);
        assertEquals(id, g.getInt("id"));
        assertEquals("1,2", g.getString("fieldString"));

        json = call("addPriority", "roleId", "2", "funName", name, "filedString", "1");
        assertFalse(json.getBoolean("flag"));
        assertEquals("name already exist!", json.getString("errorInfo"));

        assertTrue(call("updatePriority", "id", String.valueOf(id), "roleId", "5", "funName", name + "u", "filedString", "3").getBoolean("flag"));
        g = group(name + "u");
        assertEquals("3", g.getString("fieldString"));
        assertEquals(5, g.getInt("role"));

        assertTrue(call("deleteSelectedFunGroup", "ids", "[{\"id\":" + id + "}]").getBoolean("flag"));
        assertEquals(null, group(name + "u"));
    }

    @Test
    public void updateRefusesTheNameOfAnotherGroup() throws Exception {
        String name = "group" + System.nanoTime();
        int a = call("addPriority", "roleId", "2", "funName", name + "a", "filedString", "").getInt("pkId");
        int b = call("addPriority", "roleId", "2", "funName", name + "b", "filedString", "").getInt("pkId");
        assertFalse(call("updatePriority", "id", String.valueOf(b), "roleId", "2", "funName", name + "a", "filedString", "").getBoolean("flag"));
        call("deleteSelectedFunGroup", "ids", "[{\"id\":" + a + "},{\"id\":" + b + "}]");
    }
}
