package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

/** Task codes (work kinds with unit and standard count) and their units through TaskCodeAction. */
public class TaskCodeActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new TaskCodeAction(), oper, ProgramStart.admin(-1), params));
    }

    private static JSONObject find(String oper, String list, String key, String name) throws Exception {
        JSONObject json = call(oper);
        if (json.getBoolean("flag")) {
            for (Object o : json.getJSONArray(list)) {
                JSONObject item = (JSONObject) o;
                if (name.equals(item.getString(key))) {
                    return item;
                }
            }
        }
        return null;
    }

    @Test
    public void addUpdateAndDeleteACodeAndItsUnit() throws Exception {
        String unit = "unit" + System.nanoTime();
        assertTrue(call("addUnit", "unitName", unit).getBoolean("flag"));
        String unitId = find("getUnits", "unitList", "unitName", unit).getString("id");

        String name = "code" + System.nanoTime();
        assertTrue(call("addCode", "taskCodeName", name, "taskCodeUnit", unit, "standerdCount", "5").getBoolean("flag"));
        JSONObject code = find("getCodes", "codeList", "codeName", name);
        assertEquals(5, code.getInt("standerdCount"));
        assertEquals(unit, code.getString("codeUnit"));
        String id = code.getString("id");

        // renaming a unit renames it in the codes that use it
        assertTrue(call("updateUnit", "unitId", unitId, "unitName", unit + "u", "oldName", unit).getBoolean("flag"));
        assertEquals(unit + "u", find("getCodes", "codeList", "codeName", name).getString("codeUnit"));

        assertTrue(call("updateCode", "taskCodeId", id, "taskCodeName", name + "u", "taskCodeUnit", unit + "u", "standerdCount", "7").getBoolean("flag"));
        assertEquals(7, find("getCodes", "codeList", "codeName", name + "u").getInt("standerdCount"));

        assertTrue(call("deleteCode", "taskCodeId", id).getBoolean("flag"));
        assertEquals(null, find("getCodes", "codeList", "codeName", name + "u"));
        assertTrue(call("deleteUnit", "unitId", unitId).getBoolean("flag"));
        assertEquals(null, find("getUnits", "unitList", "unitName", unit + "u"));
    }

    /** A code that no work report names is not in use; once a report names it, it is. */
    @Test
    public void codeIsInUseOnceAReportNamesIt() throws Exception {
        String name = "used" + System.nanoTime();
        assertTrue(call("addCode", "taskCodeName", name, "taskCodeUnit", "h", "standerdCount", "1").getBoolean("flag"));
        String id = find("getCodes", "codeList", "codeName", name).getString("id");
        assertFalse(call("isCodeUsed", "taskCodeId", id).getBoolean("flag"));
        try (java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            conn.createStatement().executeUpdate("insert into tc_taskreport_save (taskcode_id, user_id) values ('" + id + "', '1')");
            try {
                assertTrue(call("isCodeUsed", "taskCodeId", id).getBoolean("flag"));
            } finally {
                conn.createStatement().executeUpdate("delete from tc_taskreport_save where taskcode_id = '" + id + "'");
            }
        }
        call("deleteCode", "taskCodeId", id);
    }
}
