package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** Resources through ResourceAction; a resource unit made as a category of the unit type is listed. */
public class ResourceActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new ResourceAction(), oper, ProgramStart.admin(-1), params));
    }

    private static JSONArray find(String name) throws Exception {
        return call("queryAllPmResource", "pageIndex", "1", "pageCount", "10", "name", name).getJSONArray("result");
    }

    @Test
    public void addFindRefuseTheSameCodeAndDeleteAResource() throws Exception {
        String name = "res" + System.nanoTime();
        JSONObject dto = new JSONObject();
        dto.put("code", name);
        dto.put("name", name);
        dto.put("is_active", "1");
        dto.put("resource_type", "PERSON");
        dto.put("effective_date", "2026-12-01");
        dto.put("price_unit", "12.50");
        JSONObject json = call("addPmResource", "dto", dto.toString());
        assertEquals(json.toString(), 1, json.getInt("flag"));
        JSONArray found = find(name);
        assertEquals(found.toString(), 1, found.size());
        assertEquals(-999, call("addPmResource", "dto", dto.toString()).getInt("flag"));

        String id = found.getJSONObject(0).getString("id");
        json = call("queryResourceDetails", "resouceId", id, "userId", "");
        assertTrue(json.toString(), json.getJSONArray("price").toString().contains("12.5"));
        assertTrue(call("deletePmResource", "id", id).getBoolean("flag"));
        assertFalse(call("queryAllPmResource", "pageIndex", "1", "pageCount", "10", "name", name).toString().contains(id));
    }

    /** The edit form sends the resource with its hours and numbers as JSON numbers. */
    @Test
    public void resourceIsUpdatedWithItsNumbers() throws Exception {
        String name = "res" + System.nanoTime();
        JSONObject dto = new JSONObject();
        dto.put("code", name);
        dto.put("name", name);
        dto.put("is_active", "1");
        dto.put("resource_type", "PERSON");
        dto.put("effective_date", "2026-12-01");
        dto.put("price_unit", "12.50");
        assertEquals(1, call("addPmResource", "dto", dto.toString()).getInt("flag"));
        dto.put("id", find(name).getJSONObject(0).getString("id"));
        dto.put("name", name + "b");
        dto.put("description", "");
        dto.put("user_id", "0");
        dto.put("unit_Id", "");
        dto.put("workHour", 8);
        dto.put("budgetNumber", 2);
        dto.put("actualNumber", 1.5);
        JSONObject json = call("updateResourceDetail", "dto", dto.toString(), "priceList", "[]", "deletePriceList", "[]",
                "noteList", "[]", "deleteNoteList", "[]");
        assertEquals(json.toString(), 1, json.getInt("flag"));
        assertEquals(1, find(name + "b").size());
    }

    /** A note whose date does not parse fails the update instead of being dropped under a success flag. */
    @Test(expected = IllegalArgumentException.class)
    public void noteWithAnUnreadableDateIsNotDroppedSilently() throws Exception {
        String name = "res" + System.nanoTime();
        JSONObject dto = new JSONObject();
        dto.put("code", name);
        dto.put("name", name);
        dto.put("is_active", "1");
        dto.put("resource_type", "PERSON");
        dto.put("effective_date", "2026-12-01");
        assertEquals(1, call("addPmResource", "dto", dto.toString()).getInt("flag"));
        dto.put("id", find(name).getJSONObject(0).getString("id"));
        call("updateResourceDetail", "dto", dto.toString(), "priceList", "[]", "deletePriceList", "[]",
                "noteList", "[{\"description\":\"note\",\"resTime\":\"2026/12/01\"}]", "deleteNoteList", "[]");
    }

    @Test
    public void resourceUnitIsListed() throws Exception {
        String name = "unit" + System.nanoTime();
        ProgramStart.call(new PmCategoryAction(), "insertPmCategory", ProgramStart.admin(-1), "code", name, "name", name, "categoryName", "资源单位");
        String units = call("queryResourceUnit").toString();
        assertTrue(units, units.contains("\"name\":\"" + name + "\""));
    }
}
