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

/** J13: data dictionary lists and review rules through DataDictionaryAction. */
public class DataDictionaryActionTest {

    private static final String LIST = "bug_table_reproducibility";

    private static UserSummary admin;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        admin = ProgramStart.admin(ProgramStart.project());
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new DataDictionaryAction(), oper, admin, params));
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

    /** A requirement priority that two requirements of the session's project use is kept. */
    @Test
    public void aPriorityOfRequirementsIsNotDeleted() throws Exception {
        String desc = "prio" + System.nanoTime();
        JSONObject entry = new JSONObject();
        entry.put("plname", "req_priority");
        entry.put("name", desc);
        entry.put("display", desc);
        entry.put("default1", "0");
        call("saveData", "detail", entry.toString(), "tag", "0");
        int value = valueOf("req_priority", desc);
        for (int i = 0; i < 2; i++) {
            ProgramStart.call(new RequirementAction(), "addReqAttribute", admin, "addType", "0", "reqName", desc + i, "reqState", "0",
                    "reqPriority", "" + value, "attribute", "[]", "remark", "", "level", "1", "parentId", "0", "orderId", "0", "tier", "",
                    "reqCode", "C" + desc + i, "reqTestType", "0");
        }
        String detail = "[{\"plname\":\"req_priority\",\"tx_value\":" + value + "}]";
        try {
            assertFalse(call("deleteData", "detail", detail).getBoolean("flag"));
            assertEquals(value, valueOf("req_priority", desc));
        } finally {
            try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                    PreparedStatement ps = conn.prepareStatement("delete from tx_pklistmemo where plname = 'req_priority' and tx_desc = ?")) {
                ps.setString(1, desc);
                ps.executeUpdate();
            }
        }
    }

    @Test
    public void aStatusOfAWorkflowIsNotDeleted() throws Exception {
        assertFalse(call("deleteData", "detail", "[{\"plname\":\"bug_table_status\",\"tx_value\":1}]").getBoolean("flag"));
    }

    @Test
    public void addRefuseTheSameNameRenameAndDeleteAReviewRule() throws Exception {
        String name = "rule" + System.nanoTime();
        JSONObject json = call("addRule", "name", name, "type", "1");
        assertEquals(json.toString(), 0, json.getInt("flag"));
        int id = json.getInt("id");
        assertEquals(name, ruleName(id));
        assertTrue(call("loadRules").getJSONArray("rules").toString().contains(name));
        assertEquals(3, call("addRule", "name", name, "type", "1").getInt("flag"));

        json = call("saveReviewRule", "id", String.valueOf(id), "name", name, "type", "2", "level", "2", "roles", "1,2");
        assertEquals(json.toString(), 0, json.getInt("flag"));
        json = call("updateRuleName", "ruleName", name + "u", "ruleId", String.valueOf(id));
        assertTrue(json.toString(), json.getBoolean("flag"));
        assertEquals(name + "u", ruleName(id));

        assertEquals(0, call("deleteReviewRule", "id", String.valueOf(id)).getInt("flag"));
        assertEquals(null, ruleName(id));
    }
}
