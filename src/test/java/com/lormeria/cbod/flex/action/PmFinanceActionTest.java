package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

/** J24: a finance year of a project is added with its twelve months and summed under the project total. */
public class PmFinanceActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    @Test
    public void yearWithMonthsIsSummed() throws Exception {
        String project = "p" + System.currentTimeMillis();
        PmFinanceAction action = new PmFinanceAction();
        JSONObject added = JSONObject.fromObject(ProgramStart.call(action, "addAnnualFinance", ProgramStart.admin(-1),
                "annName", "2026", "projectId", project, "budValue", "0", "actValue", "0"));
        assertEquals(true, added.get("flag"));
        JSONObject json = JSONObject.fromObject(ProgramStart.call(action, "getAnnualFinanceByProjectId", ProgramStart.admin(-1), "proId", project));
        assertEquals(json.toString(), true, json.get("flag"));
        JSONObject all = json.getJSONObject("allRoot");
        assertEquals(1, all.getJSONArray("children").size());
        assertEquals("2026", all.getJSONArray("children").getJSONObject(0).getString("annName"));
        assertEquals(12, all.getJSONArray("children").getJSONObject(0).getJSONArray("children").size());
        assertEquals(0, all.getDouble("annBalance"), 0.001);
    }
}
