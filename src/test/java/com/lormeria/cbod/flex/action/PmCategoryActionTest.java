package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

/** Risk categories and other cost categories through PmCategoryAction. */
public class PmCategoryActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new PmCategoryAction(), oper, ProgramStart.admin(-1), params));
    }

    private static String id(String type, String name) throws Exception {
        for (Object o : call("selectPmCategory", "categoryName", type).getJSONArray("list")) {
            JSONObject c = (JSONObject) o;
            if (name.equals(c.getString("name"))) {
                return c.getString("id");
            }
        }
        return null;
    }

    @Test
    public void addListRenameAndDeleteARiskCategory() throws Exception {
        String name = "risk" + System.nanoTime();
        assertTrue(call("insertPmCategory", "code", "R1", "name", name, "categoryName", "风险类型").getBoolean("flag"));
        String id = id("风险类型", name);
        assertTrue(id != null);
        assertTrue(call("getRiskCategory").getJSONArray("returnInfo").toString().contains(name));
        assertFalse(call("getMoney").getJSONArray("list").toString().contains(name));

        assertTrue(call("updatePmCategory", "id", id, "code", "R2", "name", name + "u").getBoolean("flag"));
        assertEquals(id, id("风险类型", name + "u"));

        assertEquals(1, call("deletePmCategory", "id", id).getInt("num"));
        assertEquals(null, id("风险类型", name + "u"));
    }

    @Test
    public void costCategoriesAreFoundByName() throws Exception {
        String name = "cost" + System.nanoTime();
        assertTrue(call("insertPmCategory", "code", "C1", "name", name, "categoryName", "其他费用类别").getBoolean("flag"));
        assertTrue(call("getMoney").getJSONArray("list").toString().contains(name));
        assertTrue(call("queryCategory", "name", name.substring(0, 8)).getJSONArray("list").toString().contains(name));
        assertFalse(call("getRiskCategory").toString().contains(name));
        call("deletePmCategory", "id", id("其他费用类别", name));
    }

    @Test
    public void categoryOfAnUnknownTypeIsRefused() throws Exception {
        assertFalse(call("insertPmCategory", "code", "X1", "name", "x" + System.nanoTime(), "categoryName", "no such type").getBoolean("flag"));
    }
}
