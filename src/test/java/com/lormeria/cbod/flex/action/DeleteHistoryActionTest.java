package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

/** J31: the deletion history of a new project is empty. */
public class DeleteHistoryActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    @Test
    public void newProjectHasNoDeletions() throws Exception {
        String project = "" + ProgramStart.project();
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new DeleteHistoryAction(), "queryAll", ProgramStart.admin(ProgramStart.project()),
                "projectId", project, "pageIndex", "1", "pageCount", "10", "objectName", "", "startTime", "2026-01-01", "endTime", "2027-01-01"));
        assertEquals(true, json.get("flag"));
        assertEquals(0, json.getInt("num"));
    }
}
