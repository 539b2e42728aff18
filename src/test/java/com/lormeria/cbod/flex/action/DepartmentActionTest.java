package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

/** Departments and their resources through DepartmentAction. */
public class DepartmentActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new DepartmentAction(), oper, ProgramStart.admin(-1), params));
    }

    static String idOf(String name) throws Exception {
        JSONObject json = call("queryAllPmDepartment");
        assertTrue(json.toString(), json.getBoolean("flag"));
        for (Object o : json.getJSONArray("returnInfo")) {
            JSONObject d = (JSONObject) o;
            if (name.equals(d.optString("departName"))) {
                return d.getString("id");
            }
        }
        return null;
    }

    @Test
    public void addCheckUpdateAndDeleteADepartment() throws Exception {
        String name = "depart" + System.nanoTime();
        assertTrue(call("addPmDepartment", "code", "D1", "departName", name, "address", "here").getBoolean("flag"));
        String id = idOf(name);
        assertTrue(id != null);
        assertTrue(call("checkDepartCode", "name", name, "oldName", "", "parentId", "").getBoolean("flag"));
        assertFalse(call("checkDepartCode", "name", name, "oldName", name, "parentId", "").getBoolean("flag"));
        assertFalse(call("checkDepartCode", "name", name + "x", "oldName", "", "parentId", "").getBoolean("flag"));

        assertTrue(call("updatePmDepartment", "id", id, "code", "D2", "departName", name + "u").getBoolean("flag"));
        assertTrue(id.equals(idOf(name + "u")));
        assertTrue(call("deletePmDepartment", "id", id).getInt("flag") == 1);
        assertTrue(idOf(name + "u") == null);
    }
}
