package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** Task classification code groups (PmTaskCodeGroupAction) and their codes (PmTaskCodeAction). */
public class PmTaskCodeActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static JSONObject code(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new PmTaskCodeAction(), oper, ProgramStart.admin(-1), params));
    }

    private static JSONObject group(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new PmTaskCodeGroupAction(), oper, ProgramStart.admin(-1), params));
    }

    private static JSONObject node(JSONArray list, String key, String value) {
        for (Object o : list) {
            JSONObject item = (JSONObject) o;
            if (value.equals(item.optString(key))) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void groupWithCodes() throws Exception {
        String name = "codes" + System.nanoTime();
        assertTrue(group("addPmTaskCodeGroup", "name", name).getBoolean("result"));
        String groupId = node(code("queryAllPmTaskCodeByTenantId").getJSONArray("returnInfo"), "code", name).getString("id");
        assertTrue(group("updatePmTaskCodeGroup", "id", groupId, "name", name + "u", "max_length", "6").getBoolean("result"));
        assertEquals("6", node(code("queryAllPmTaskCodeByTenantId").getJSONArray("returnInfo"), "code", name + "u").getString("max_length"));

        assertTrue(code("addPmTaskCode", "code", "A1", "description", "first", "sqlStatement", "", "define_id", groupId, "max_length", "6")
                .getBoolean("result"));
        JSONObject g = node(code("queryAllPmTaskCode").getJSONArray("list"), "id", groupId);
        JSONObject c = node(g.getJSONArray("children"), "code", "A1");
        assertEquals("first", c.getString("description"));

        assertTrue(code("updatePmTaskCode", "id", c.getString("id"), "code", "A2", "description", "changed", "sqlStatement", "")
                .getBoolean("result"));
        g = node(code("queryAllPmTaskCode").getJSONArray("list"), "id", groupId);
        assertEquals("changed", node(g.getJSONArray("children"), "code", "A2").getString("description"));

        code("deletePmTaskCode", "id", c.getString("id"));
        g = node(code("queryAllPmTaskCode").getJSONArray("list"), "id", groupId);
        assertEquals(null, g.optJSONArray("children") == null ? null : node(g.getJSONArray("children"), "code", "A2"));
        group("deletePmTaskCodeGroup", "id", groupId);
        assertEquals(null, node(code("queryAllPmTaskCodeByTenantId").getJSONArray("returnInfo"), "code", name + "u"));
    }

    @Test
    public void groupKeepsItsMaximumLength() throws Exception {
        String name = "length" + System.nanoTime();
        assertTrue(group("addPmTaskCodeGroup", "name", name, "max_length", "5").getBoolean("result"));
        JSONObject g = node(code("queryAllPmTaskCodeByTenantId").getJSONArray("returnInfo"), "code", name);
        group("deletePmTaskCodeGroup", "id", g.getString("id"));
        assertEquals("5", g.getString("max_length"));
    }
}
