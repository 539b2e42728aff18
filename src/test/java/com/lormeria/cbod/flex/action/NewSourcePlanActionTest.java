package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** J23: the resource plan of a month has one entry per day; a month given as yyyy-MM opens at the week of its first day. */
public class NewSourcePlanActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new NewSourcePlanAction(), oper, ProgramStart.admin(ProgramStart.project()), params));
    }

    @Test
    public void planOfMonthHasEveryDay() throws Exception {
        JSONArray days = call("sourceplanList", "date", "2026-02-01", "userId", "1").getJSONArray("returnInfo");
        assertEquals(28, days.size());
        assertEquals("01", days.getJSONObject(0).getString("expectStartDate"));
    }

    @Test
    public void monthOpensAtTheWeekOfItsFirstDay() throws Exception {
        JSONObject week = call("getMonthHeadtoEnd", "datetime", "2026-12").getJSONObject("returnInfo");
        assertEquals("2026-11-29", week.getString("firstDate"));
        assertEquals("2026-12-05", week.getString("lastDate"));
    }
}
