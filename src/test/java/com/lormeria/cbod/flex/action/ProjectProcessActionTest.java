package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

/** J29: the progress dashboard counts the cases and bugs of each project member. */
public class ProjectProcessActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    @Test
    public void membersHaveNoCasesOrBugsYet() throws Exception {
        JSONObject admin = JSONObject.fromObject(ProgramStart.call(new ProjectProcessAction(), "countUserCaseAndBug",
                ProgramStart.admin(ProgramStart.project()), "versionId", "0")).getJSONArray("userArr").getJSONObject(0);
        assertEquals("admin", admin.getString("name"));
        assertEquals(0, admin.getInt("case_count"));
        assertEquals(0, admin.getInt("bug_count"));
    }
}
