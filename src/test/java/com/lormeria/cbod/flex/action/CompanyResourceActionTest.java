package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** The company resource load of a month has one row per day, from the first to the last. */
public class CompanyResourceActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    @Test
    public void loadOfMonthHasEveryDay() throws Exception {
        JSONArray days = JSONObject.fromObject(ProgramStart.call(new CompanyResourceAction(), "getCompanyRes",
                ProgramStart.admin(ProgramStart.project()), "date", "2026-04-01", "idList", "[]", "status", "0")).getJSONArray("returnInfo");
        assertEquals(30, days.size());
        assertEquals("2026-04-01 00:00:00", days.getJSONObject(0).getString("date"));
        assertEquals("2026-04-30 00:00:00", days.getJSONObject(29).getString("date"));
    }
}
