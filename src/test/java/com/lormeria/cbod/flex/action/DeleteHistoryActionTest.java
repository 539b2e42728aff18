package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;
import com.ralrivo.tc.dao.SystemDAO;

import net.sf.json.JSONObject;

/** A deletion the program recorded is found in the project's deletion history by its name and time; other names and times find nothing; deleted requirements are listed. */
public class DeleteHistoryActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static int count(String name, String start, String end) throws Exception {
        return count(ProgramStart.admin(ProgramStart.project()), name, start, end);
    }

    /** The deletions named {@code name} that queryAll lists in {@code user}'s session, the request naming the test project. */
    private static int count(UserSummary user, String name, String start, String end) throws Exception {
        String project = "" + ProgramStart.project();
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new DeleteHistoryAction(), "queryAll", user,
                "projectId", project, "pageIndex", "1", "pageCount", "10", "objectName", name, "startTime", start, "endTime", end));
        assertEquals(true, json.get("flag"));
        return json.getInt("num");
    }

    @Test
    public void recordedDeletionIsFound() throws Exception {
        String name = "deleted" + System.currentTimeMillis();
        new SystemDAO().saveDeletedData("admin", name, 4, ProgramStart.project());
        assertEquals(1, count(name, "", ""));
        assertEquals(1, count(name, "2000-01-01 00:00:00", "2999-01-01 00:00:00"));
        assertEquals(0, count(name, "2999-01-01 00:00:00", ""));
        assertEquals(0, count(name + "x", "", ""));
    }

    @Test
    public void historyIsOfTheSessionProject() throws Exception {
        String name = "other" + System.currentTimeMillis();
        new SystemDAO().saveDeletedData("admin", name, 4, ProgramStart.project());
        assertEquals(0, count(ProgramStart.admin(-1), name, "", ""));
    }

    @Test
    public void deletedRequirementsAreListed() throws Exception {
        String name = "gone" + System.currentTimeMillis();
        JSONObject root = req(name, "0", "");
        req(name + "b", root.getString("reqId"), root.getString("tier"));
        assertEquals(true, JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "deleteReq", ProgramStart.admin(ProgramStart.project()),
                "reqId", root.getString("reqId"), "tier", root.getString("tier"))).get("flag"));
        assertEquals(2, count(name, "", ""));
    }

    private static JSONObject req(String name, String parentId, String tier) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "addReqAttribute", ProgramStart.admin(ProgramStart.project()),
                "addType", "0", "reqName", name, "reqState", "0", "reqPriority", "1", "attribute", "[]", "remark", "", "level", "1",
                "parentId", parentId, "orderId", "0", "tier", tier, "reqCode", "C" + name, "reqTestType", "0"));
    }
}
