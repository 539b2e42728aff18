package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** Attribute groups and their attributes (the property tree) through PropertyManageAction. */
public class PropertyManageActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new PropertyManageAction(), oper, ProgramStart.admin(-1), params));
    }

    private static JSONObject node(JSONArray list, String name) {
        if (list != null) {
            for (Object o : list) {
                JSONObject n = (JSONObject) o;
                if (name.equals(n.optString("name"))) {
                    return n;
                }
            }
        }
        return null;
    }

    @Test
    public void groupWithAProperty() throws Exception {
        String group = "group" + System.nanoTime();
        assertTrue(call("addPropertyGroup", "propertyName", group, "remark", "a group").getBoolean("flag"));
        JSONObject g = node(call("getPropertyTree").getJSONArray("result"), group);
        String groupId = g.getString("id");

        assertTrue(call("addProrety", "name", "size", "parent_id", groupId, "type", "1", "defaultvalue", "M",
                "description", "shirt size", "required", "1").getBoolean("flag"));
        g = node(call("getPropertyTree").getJSONArray("result"), group);
        JSONObject p = node(g.optJSONArray("children"), "size");
        String id = p.getString("id");
        JSONObject loaded = call("loadPropertyById", "childId", id).getJSONObject("result");
        assertEquals("M", loaded.getString("defaultvalue"));
        assertEquals("1", loaded.getString("required"));

        assertTrue(call("updateProrety", "childId", id, "name", "size", "type", "1", "defaultvalue", "L",
                "description", "shirt size", "required", "0").getBoolean("flag"));
        assertEquals("L", call("loadPropertyById", "childId", id).getJSONObject("result").getString("defaultvalue"));

        assertTrue(call("DeleteProperty", "proId", id).getBoolean("flag"));
        assertEquals(null, node(node(call("getPropertyTree").getJSONArray("result"), group).optJSONArray("children"), "size"));
        call("DeleteProperty", "proId", groupId);
    }
}
