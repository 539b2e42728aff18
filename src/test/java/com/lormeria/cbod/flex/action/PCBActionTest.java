package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** J26: the PCB dashboard of a project rates its seven indicators against the standards. */
public class PCBActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    @Test
    public void sevenIndicatorsAreRated() throws Exception {
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new PCBAction(), "getPCBBase", ProgramStart.admin(ProgramStart.project())));
        assertEquals(json.toString(), true, json.get("flag"));
        JSONArray list = json.getJSONArray("pcbBaseList");
        assertEquals(7, list.size());
        assertEquals("功能复杂度", list.getJSONObject(0).getString("indicatorsName"));
    }
}
