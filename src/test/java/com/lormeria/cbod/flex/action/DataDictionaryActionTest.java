package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** Data dictionary lists and review rules through DataDictionaryAction. */
public class DataDictionaryActionTest {

    private static final String LIST = "bug_table_reproducibility";

    private static UserSummary admin;

    /** The administrator right after adminLogin, before a project is chosen. */
    private static final UserSummary NO_PROJECT = ProgramStart.admin(-1);

    /** The administrator in another project than the one of {@link #admin}. */
    private static UserSummary other;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        admin = ProgramStart.admin(ProgramStart.project());
        other = ProgramStart.admin(JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "addProjectNew", NO_PROJECT,
                "name", "other " + System.nanoTime(), "status", "1", "enable", "1", "proCode", "O" + System.nanoTime(), "proInfo", "",
                "proType", "1", "parentSystem", "0", "pm", "1", "testType", "1", "scope", "1", "manager", "0", "number", "3",
                "attribute", "[]")).getInt("id"));
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return call(admin, oper, params);
    }

    private static JSONObject call(UserSummary who, String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new DataDictionaryAction(), oper, who, params));
    }

    private static int valueOf(String desc) throws Exception {
        return valueOf(LIST, desc);
    }

    private static int valueOf(String list, String desc) throws Exception {
        for (Object o : call("loadPriorityData", "id", list).getJSONArray("dataList")) {
            JSONObject item = (JSONObject) o;
            if (desc.equals(item.getString("name"))) {
                return item.getInt("Id");
            }
        }
        return -1;
    }

    /** Read through a connection of its own, as another user of the database would. */
    private static String ruleName(int id) throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                PreparedStatement ps = conn.prepareStatement("select name from review_rule where id=?")) {
            ps.setInt(1, id);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    public void addRenameAndDeleteAnEntryOfAList() throws Exception {
        JSONObject lists = call("loadPriority", "pageIndex", "1", "pageCount", "50");
        assertTrue(lists.toString(), lists.getJSONArray("proList").toString().contains(LIST));
        assertEquals(lists.getJSONArray("proList").size(), lists.getInt("priorityCount"));

        String desc = "entry" + System.nanoTime();
        JSONObject entry = new JSONObject();
        entry.put("plname", LIST);
        entry.put("name", desc);
        entry.put("display", desc);
        entry.put("default1", "0");
        assertTrue(call("saveData", "detail", entry.toString(), "tag", "0").getBoolean("flag"));
        int value = valueOf(desc);
        assertTrue(value > 3);

        entry.put("name", desc + "u");
        entry.put("tx_value", value);
        assertTrue(call("saveData", "detail", entry.toString(), "tag", "1").getBoolean("flag"));
        assertEquals(value, valueOf(desc + "u"));

        assertTrue(call("deleteData", "detail", "[{\"plname\":\"" + LIST + "\",\"tx_value\":" + value + "}]").getBoolean("flag"));
        assertEquals(-1, valueOf(desc + "u"));
    }

    /**
     * A requirement priority is saved and deleted with no project chosen; one that two requirements of a project use is
     * kept, whichever project the session has.
     */
    @Test
    public void aPriorityOfRequirementsIsNotDeleted() throws Exception {
        String desc = "prio" + System.nanoTime();
        JSONObject entry = new JSONObject();
        entry.put("plname", "req_priority");
        entry.put("name", desc + "u");
        entry.put("display", desc);
        entry.put("default1", "0");
        call(NO_PROJECT, "saveData", "detail", entry.toString(), "tag", "0");
        int unused = valueOf("req_priority", desc + "u");
        assertTrue(call(NO_PROJECT, "deleteData", "detail", "[{\"plname\":\"req_priority\",\"tx_value\":" + unused + "}]").getBoolean("flag"));
        assertEquals(-1, valueOf("req_priority", desc + "u"));

        entry.put("name", desc);
        call(NO_PROJECT, "saveData", "detail", entry.toString(), "tag", "0");
        int value = valueOf("req_priority", desc);
        for (int i = 0; i < 2; i++) {
            ProgramStart.call(new RequirementAction(), "addReqAttribute", admin, "addType", "0", "reqName", desc + i, "reqState", "0",
                    "reqPriority", "" + value, "attribute", "[]", "remark", "", "level", "1", "parentId", "0", "orderId", "0", "tier", "",
                    "reqCode", "C" + desc + i, "reqTestType", "0");
        }
        String detail = "[{\"plname\":\"req_priority\",\"tx_value\":" + value + "}]";
        for (UserSummary who : new UserSummary[] {admin, NO_PROJECT, other}) {
            assertFalse(call(who, "deleteData", "detail", detail).getBoolean("flag"));
            assertEquals(value, valueOf("req_priority", desc));
        }
    }

    @Test
    public void aStatusOfAWorkflowIsNotDeleted() throws Exception {
        assertFalse(call("deleteData", "detail", "[{\"plname\":\"bug_table_status\",\"tx_value\":1}]").getBoolean("flag"));
    }

    /** Review rules are shared by all projects: the administrator works on them before choosing a project. */
    @Test
    public void addRefuseTheSameNameRenameAndDeleteAReviewRule() throws Exception {
        String name = "rule" + System.nanoTime();
        JSONObject json = call(NO_PROJECT, "addRule", "name", name, "type", "1");
        assertEquals(json.toString(), 0, json.getInt("flag"));
        int id = json.getInt("id");
        assertEquals(name, ruleName(id));
        assertTrue(call("loadRules").getJSONArray("rules").toString().contains(name));
        assertEquals(3, call(NO_PROJECT, "addRule", "name", name, "type", "1").getInt("flag"));

        json = call(NO_PROJECT, "saveReviewRule", "id", String.valueOf(id), "name", name, "type", "2", "level", "2", "roles", "1,2");
        assertEquals(json.toString(), 0, json.getInt("flag"));
        json = call(NO_PROJECT, "updateRuleName", "ruleName", name + "u", "ruleId", String.valueOf(id));
        assertTrue(json.toString(), json.getBoolean("flag"));
        assertEquals(name + "u", ruleName(id));

        assertEquals(0, call(NO_PROJECT, "deleteReviewRule", "id", String.valueOf(id)).getInt("flag"));
        assertEquals(null, ruleName(id));
    }

    /** A rule that a review task of a project uses is kept, deleted with no project chosen or from another project. */
    @Test
    public void aReviewRuleOfATaskIsNotDeleted() throws Exception {
        String name = "used" + System.nanoTime();
        String id = call(NO_PROJECT, "addRule", "name", name, "type", "1").getString("id");
        JSONObject req = JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "addReqAttribute", admin, "addType", "0",
                "reqName", name, "reqState", "0", "reqPriority", "1", "attribute", "[]", "remark", "", "level", "1",
                "parentId", "0", "orderId", "0", "tier", "", "reqCode", "C" + name, "reqTestType", "2"));
        JSONObject task = JSONObject.fromObject(ProgramStart.call(new TaskManageAction(), "createTask", admin, "taskName", name,
                "linkType", "2", "startTime", "2026-12-01", "endTime", "2026-12-09", "status", "0", "taskDesc", "d",
                "moduleIdArr", "[{\"tier\":\"" + req.getString("tier") + "\"}]", "userIdArr", "[1]", "ruleId", id));
        assertTrue(task.toString(), task.getBoolean("flag"));
        for (UserSummary who : new UserSummary[] {NO_PROJECT, other}) {
            assertEquals(1, call(who, "deleteReviewRule", "id", id).getInt("flag"));
            assertEquals(name, ruleName(Integer.parseInt(id)));
        }
    }
}
