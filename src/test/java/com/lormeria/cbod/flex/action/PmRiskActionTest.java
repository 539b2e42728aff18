/*
 * Drives PmRiskAction through a call helper that builds an admin summary for
 * ProgramStart.project() and parses the JSON reply. addRisk fills every field the operation reads
 * and varies only the title. Titles are made from the clock, so a title is new until the test adds
 * it a second time.
 */
package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;
import com.ixvavex.manualtest.util.UserSummary;

import net.sf.json.JSONObject;

/** J25: a risk is recorded and listed, a second risk of the same title is refused; a problem is recorded and listed. */
public class PmRiskActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    /**
     * ProgramStart.project() is asked for afresh on each call, not once for the class.
     */
    private static JSONObject call(String oper, String... params) throws Exception {
        UserSummary summary = ProgramStart.admin(ProgramStart.project());
        return JSONObject.fromObject(ProgramStart.call(new PmRiskAction(), oper, summary, params));
    }

    private static JSONObject addRisk(String title) throws Exception {
        return call("addRisk", "title", title, "detail", "d", "influence", "i", "precautions", "p", "level", "1", "state", "1",
                "probability", "0.5", "riskValue", "1", "change", "0", "stage", "s", "handler", "1", "handleDate", "2026-12-01",
                "problemState", "1", "problemLevel", "1", "problemTitle", "", "problemDetail", "", "problemPrecautions", "", "task_id", "");
    }

    @Test
    public void riskIsRecordedOnce() throws Exception {
        String title = "risk" + System.currentTimeMillis();
        JSONObject first = addRisk(title);
        // If flag is not true, the assertion message is the full response text.
        assertEquals(first.toString(), true, first.get("flag"));
        assertTrue(call("queryPmRiskByProjectId").getJSONArray("result").toString().contains(title));
        // Adding the same title again is refused, with flag false and the fixed error text below.
        JSONObject second = addRisk(title);
        assertEquals(false, second.get("flag"));
        assertEquals("风险标题重复!", second.get("errorInfo"));
    }

    @Test
    public void problemIsRecorded() throws Exception {
        String title = "problem" + System.currentTimeMillis();
        JSONObject added = call("addProblem", "title", title, "detail", "d", "precautions", "p", "level", "1", "state", "1",
                "handler", "1", "handleDate", "2026-12-01", "taskIds", "", "isProcess", "0");
        // addProblem reports success as returnInfo true, not through flag.
        assertEquals(added.toString(), true, added.get("returnInfo"));
        // Problems are listed under result, the same way risks are.
        assertTrue(call("queryPmProblemByProjectId").getJSONArray("result").toString().contains(title));
    }
}
