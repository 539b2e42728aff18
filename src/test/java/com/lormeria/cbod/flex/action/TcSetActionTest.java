package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;

/** Test sets: groups, sets inside them, names unique among siblings, rename and delete, cases from the case tree. */
public class TcSetActionTest {

    static UserSummary admin;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        admin = ProgramStart.admin(ProgramStart.project());
        admin.setProjectName("p"); // login.do loginSelectProgram names the chosen project in the summary
    }

    static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new TcSetAction(), oper, admin, params));
    }

    static JSONObject group(String name) throws Exception {
        JSONObject g = call("addCaseGroup", "parentId", "0", "group", name, "oldName", "", "groupDesc", "d");
        assertTrue(g.toString(), g.getBoolean("flag"));
        return g;
    }

    static JSONObject set(Object parentId, String name) throws Exception {
        return call("addCase", "group", "g", "name", name, "setDesc", "d", "oldName", "", "parentId",
                String.valueOf(parentId), "sendsyn", "0");
    }

    static JSONArray children(Object parentId) throws Exception {
        return call("loadSetByParentId", "parentId", String.valueOf(parentId), "queryStr", "").getJSONArray("returnInfo");
    }

    @Test
    public void setIsAddedRenamedAndDeletedInItsGroup() throws Exception {
        String name = "g" + System.nanoTime();
        JSONObject g = group(name);
        Object groupId = g.get("id");
        JSONObject s = set(groupId, "set1");
        assertTrue(s.toString(), s.getBoolean("flag"));
        JSONArray kids = children(groupId);
        assertEquals(kids.toString(), 1, kids.size());
        assertEquals("set1", kids.getJSONObject(0).getString("name"));
        String tableName = kids.getJSONObject(0).getString("tableName");

        JSONObject renamed = call("addCase", "group", "g", "name", "set2", "setDesc", "d2", "oldName", "set1",
                "id", kids.getJSONObject(0).getString("id"), "parentId", String.valueOf(groupId), "sendsyn", "0");
        assertTrue(renamed.toString(), renamed.getBoolean("flag"));
        assertEquals("set2", children(groupId).getJSONObject(0).getString("name"));

        JSONObject deleted = call("deleteCase", "name", "set2", "tableName", tableName);
        assertTrue(deleted.toString(), deleted.getBoolean("flag"));
        assertEquals(0, children(groupId).size());
    }

    @Test
    public void searchByASetNameListsTheSetInItsGroup() throws Exception {
        String name = "q" + System.nanoTime();
        assertTrue(set(group("g" + System.nanoTime()).get("id"), name).getBoolean("flag"));
        JSONArray tree = call("loadSetTree", "parentId", "0", "queryStr", name).getJSONArray("returnInfo");
        assertEquals(tree.toString(), 1, tree.size());
        assertEquals(tree.toString(), name, tree.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("name"));
    }

    /** Every group of the set tree, not the first one only, carries its description. */
    @Test
    public void everyGroupOfTheTreeHasItsDescription() throws Exception {
        String name = "t" + System.nanoTime();
        group(name + "a");
        group(name + "b");
        JSONArray tree = call("loadSetTree", "parentId", "0", "queryStr", name).getJSONArray("returnInfo");
        assertEquals(tree.toString(), 2, tree.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(tree.toString(), "d", tree.getJSONObject(i).optString("description"));
        }
    }

    /**
     * A case group with two cases made in the case tree, put into a new set by its group;
     * returns {set name, set table, first case table, second case table}.
     */
    public static String[] setWithCases(UserSummary user) throws Exception {
        String n = "s" + System.nanoTime();
        JSONObject g = JSONObject.fromObject(ProgramStart.call(new TcCaseAction(), "addCaseGroup", user, "parentId", "0",
                "group", n, "name", n, "desc", "d", "oldName", "", "parentTier", ""));
        String[] tables = new String[2];
        for (int i = 0; i < 2; i++) {
            tables[i] = JSONObject.fromObject(ProgramStart.call(new TcCaseAction(), "addCase", user, "parentId",
                    g.getString("pkId"), "group", n, "name", n + i, "version", "1", "remark", "r", "attribute", "[]",
                    "preCondition", "p", "oldName", "", "parentTier", g.getString("tier"))).getString("tableName");
        }
        String setGroup = JSONObject.fromObject(ProgramStart.call(new TcSetAction(), "addCaseGroup", user, "parentId", "0",
                "group", n, "oldName", "", "groupDesc", "d")).getString("id");
        JSONObject set = JSONObject.fromObject(ProgramStart.call(new TcSetAction(), "addCase", user, "group", "g", "name", n,
                "setDesc", "d", "oldName", "", "parentId", setGroup, "sendsyn", "0"));
        assertTrue(set.toString(), set.getBoolean("flag"));
        String setTable = JSONObject.fromObject(ProgramStart.call(new TcSetAction(), "loadSetByParentId", user, "parentId", setGroup,
                "queryStr", "")).getJSONArray("returnInfo").getJSONObject(0).getString("tableName");
        JSONObject added = JSONObject.fromObject(ProgramStart.call(new TcSetAction(), "addDependCase", user, "clazz", n,
                "name", n, "clazzType", "0", "clazzSetName", "", "caseClazz", "[{\"type\":0,\"id\":" + g.getString("pkId") + "}]",
                "desc", "", "oldCaseName", "", "dependCase", "", "tableName", setTable, "case_seq", "0", "planId", "", "setLabel", n));
        assertEquals(added.toString(), 2, added.getInt("caseLength"));
        return new String[] {n, setTable, tables[0], tables[1]};
    }

    @Test
    public void casesOfAGroupAreAddedToASetAndRemovedFromIt() throws Exception {
        String[] s = setWithCases(admin);
        assertEquals(2, setCases(s[1]).size());
        JSONObject removed = call("deleteDependCom", "tableName", s[1], "caseNames", "[{\"caseName\":\"" + s[2] + "\"}]");
        assertTrue(removed.toString(), removed.getBoolean("flag"));
        JSONArray left = setCases(s[1]);
        assertEquals(left.toString(), 1, left.size());
        assertEquals(s[3], left.getJSONObject(0).getString("tableName"));
        // adding again in place of the listed entry (oldCaseName) replaces it
        JSONObject again = call("addDependCase", "clazz", s[0], "name", "again", "clazzType", "0", "clazzSetName", "",
                "caseClazz", "[{\"type\":1,\"id\":" + left.getJSONObject(0).getString("id") + "}]", "desc", "",
                "oldCaseName", s[3], "dependCase", "", "tableName", s[1], "case_seq", "0", "planId", "", "setLabel", s[0]);
        assertEquals(again.toString(), 1, again.getInt("caseLength"));
        left = setCases(s[1]);
        assertEquals(left.toString(), 1, left.size());
        assertEquals("again", left.getJSONObject(0).getString("case_name"));
    }

    /** The cases of a set, as queryTestSetDepend lists them under their case group. */
    static JSONArray setCases(String setTable) throws Exception {
        JSONArray groups = call("queryTestSetDepend", "tableName", setTable).getJSONArray("returnInfo");
        assertEquals(groups.toString(), 1, groups.size());
        return groups.getJSONObject(0).getJSONArray("children");
    }

    @Test
    public void siblingNamesAreUnique() throws Exception {
        String name = "g" + System.nanoTime();
        JSONObject g = group(name);
        assertFalse(call("addCaseGroup", "parentId", "0", "group", name, "oldName", "", "groupDesc", "d").getBoolean("flag"));
        assertTrue(set(g.get("id"), "same").getBoolean("flag"));
        JSONObject again = set(g.get("id"), "same");
        assertFalse(again.toString(), again.getBoolean("flag"));
        assertEquals(1, children(g.get("id")).size());
    }

    // Set parameters apart from case parameters; case data and a scene's parameters through the set.

    @Test
    public void setParametersAreRemovedApartFromCaseParameters() throws Exception {
        String set = setWithCases(admin)[1];
        for (String name : new String[] {"limit", "amount"}) {
            assertTrue(call("addIOArg", "tableName", set, "type", "1", "paramDesc", "d", "paramValue", "5", "paramAssign", "",
                    "paramName", name, "oldName", "").getBoolean("flag"));
        }
        // a case table of the same name keeps its own parameter
        ProgramStart.call(new TcCaseAction(), "addIOArg", admin, "tableName", set, "type", "1", "paramDesc", "d", "paramValue", "7",
                "paramAssign", "", "paramName", "amount", "oldName", "", "caseId", "0", "detail", "");
        assertTrue(call("removeIOArg", "tableName", set, "type", "1", "paramNameArr",
                "[{\"paramName\":\"limit\"},{\"paramName\":\"amount\"}]").getBoolean("flag"));
        assertFalse(call("getIOArg", "tableName", set, "type", "1").has("returnInfo"));
        assertEquals(1, JSONObject.fromObject(ProgramStart.call(new TcCaseAction(), "getIOArg", admin, "tableName", set, "type", "1"))
                .getJSONArray("returnInfo").size());
    }

    @Test
    public void setCheckParameterIsReplaced() throws Exception {
        String set = setWithCases(admin)[1];
        for (String value : new String[] {"1", "2"}) {
            JSONObject added = call("addIOArg", "tableName", set, "type", "5", "paramDesc", "d", "paramValue", value,
                    "paramAssign", "", "paramName", "check", "oldName", "");
            assertTrue(added.toString(), added.getBoolean("flag"));
        }
        JSONArray args = call("getIOArg", "tableName", set, "type", "5").getJSONArray("returnInfo");
        assertEquals(args.toString(), 1, args.size());
        assertEquals("2", args.getJSONObject(0).getString("ioValue"));
    }

    @Test
    public void caseDataAndSceneParametersAreReadThroughTheSet() throws Exception {
        String[] scene = TcSceneActionTest.sceneWithCase(admin);
        JSONArray data = call("getCaseAllData", "tableName", scene[2]).getJSONArray("returnInfo");
        assertEquals(data.toString(), 4, data.size());
        assertTrue(call("updateCaseAllData", "tableName", scene[2], "detail", "[{\"caseName\":\"stepA\",\"name\":\"user\",\"value\":\"u2\"},"
                + "{\"caseName\":\"stepA\",\"name\":\"pwd\",\"value\":\"p1\"}]").getBoolean("flag"));
        assertEquals("u2", JSONObject.fromObject(ProgramStart.call(new TcCaseAction(), "getCaseAllData", admin, "tableName", scene[2]))
                .getJSONArray("returnInfo").getJSONObject(0).get("value"));

        ProgramStart.call(new TcCaseAction(), "addIOArg", admin, "tableName", scene[2], "type", "0", "paramDesc", "d", "paramValue", "1",
                "paramAssign", "[{\"caseArgument\":\"in1\"},{\"caseArgument\":\"in2\"}]", "paramName", "", "oldName", "",
                "caseId", scene[1], "detail", "");
        assertEquals(2, call("queryCaseArgIo", "tableName", scene[2], "caseName", "c", "type", "0", "setName", "s")
                .getJSONArray("returnInfo").size());

        // a scene's two parameters go into a set with the scene
        ProgramStart.call(new TcSceneAction(), "addIOArg", admin, "fk_scene_Id", scene[0], "oldName", "", "type", "0", "paramValue", "v",
                "paramAssign", "[{\"caseArgument\":\"sp1\"},{\"caseArgument\":\"sp2\"}]", "paramDesc", "d", "paramName", "");
        String set = setWithCases(admin)[1];
        assertTrue(call("addDependCase", "clazz", "scene", "name", "scene", "clazzType", "2", "clazzSetName", scene[0], "caseClazz", "[]",
                "desc", "", "oldCaseName", "", "dependCase", "", "tableName", set, "case_seq", "0", "planId", "", "setLabel", "s")
                .getBoolean("flag"));
        assertEquals(2, call("getIOArg", "tableName", set, "type", "4").getJSONArray("returnInfo").size());
        // the data items of the scene's case, refreshed into the set, are listed under the set's entry
        String entry = call("queryTestSetDepend", "tableName", set).getJSONArray("returnInfo").getJSONObject(0).getJSONArray("children")
                .getJSONObject(0).getString("case_name");
        assertTrue(call("refleshDependCom", "tableName", set, "detail", "[{\"caseName\":\"" + entry + "\",\"tableName\":\"" + scene[2]
                + "\"}]").getBoolean("flag"));
        JSONArray items = call("queryDependComData", "tableName", set, "type", "0", "case_name", entry).getJSONArray("returnInfo");
        assertEquals(items.toString(), 2, items.size());
        assertEquals("stepA", items.getJSONObject(0).get("label"));
    }
}
