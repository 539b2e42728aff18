package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Ad-hoc SQL reports (save, run, update, delete a query of tc_custom_report) and chart models written by the
 * program as WEB-INF/customReport/<id>.xml (save, list, load, delete). The folder is removed again if the test made it.
 */
public class CustomReporotActionTest {

    private static final File FOLDER = new File(ProgramStart.WEB_ROOT + "WEB-INF/customReport");
    private static boolean folderExisted;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        folderExisted = FOLDER.exists();
    }

    @AfterClass
    public static void cleanUp() {
        if (!folderExisted && FOLDER.exists()) {
            for (File f : FOLDER.listFiles()) {
                f.delete();
            }
            FOLDER.delete();
        }
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new CustomReporotAction(), oper, ProgramStart.admin(-1), params));
    }

    @Test
    public void savedQueryRunsUpdatesAndDeletes() throws Exception {
        String name = "cr" + System.currentTimeMillis();
        JSONObject saved = call("saveSql", "dataName", name, "dataSql", "SELECT login_id AS u FROM `sys_user` WHERE id = 1",
                "dataDesc", "d", "chartType", "1");
        assertTrue(saved.toString(), saved.getBoolean("flag"));
        String id = saved.getString("id");

        JSONObject run = call("querySqlById", "id", id, "type", "0");
        assertTrue(run.toString(), run.getBoolean("flag"));
        assertEquals(1, run.getJSONArray("result").size());
        assertEquals("u", run.getJSONArray("horizontalList").getJSONObject(0).getString("columnField"));
        assertEquals(1, run.getInt("columnLen"));

        JSONObject list = call("getSqlList");
        boolean found = false;
        for (Object o : list.getJSONArray("result")) {
            JSONObject r = (JSONObject) o;
            if (name.equals(r.optString("dataName"))) {
                found = true;
                assertTrue(r.getString("dataQuerySQL"), r.getString("dataQuerySQL").contains("databaseName.`sys_user`"));
            }
        }
        assertTrue(list.toString(), found);

        assertTrue(call("updateSql", "id", id, "dataName", name, "dataSql", "select id, login_id from sys_user where id in (1)",
                "dataDesc", "d", "chartType", "2").getBoolean("flag"));
        assertEquals(2, call("querySqlById", "id", id, "type", "0").getInt("columnLen"));

        assertTrue(call("deleteSql", "id", id).getBoolean("flag"));
        JSONObject gone = call("querySqlById", "id", id, "type", "0");
        assertFalse(gone.getBoolean("flag"));
    }

    @Test
    public void savedAndAdHocQueriesRunInTheChosenProject() throws Exception {
        com.ixvavex.manualtest.util.UserSummary user = ProgramStart.admin(ProgramStart.project());
        String name = "q" + System.nanoTime();
        ProgramStart.call(new TcCaseAction(), "addCaseGroup", user, "parentId", "0", "group", name, "name", name, "desc", "d",
                "oldName", "", "parentTier", "");
        // a bug and a plan of the project, kept in testcenter (bug_table, testplan)
        assertTrue(BugManageActionTest.report(user, name, "", "1").getBoolean("flag"));
        assertTrue(JSONObject.fromObject(ProgramStart.call(new TcPlanAction(), "addPlan", user, "planName", name, "attribute", "[]",
                "startDate", "2026-12-01", "endDate", "2026-12-31", "desc", "d", "tier", "", "planType", "1", "mp", "", "cr", "",
                "hj", "", "planStatus", "0")).getBoolean("flag"));
        String sql = "select name from `allcase` where name = '" + name + "' union all select summary from `bug_table` where summary = '"
                + name + "' union all select name from `testplan` where name = '" + name + "'";
        String id = JSONObject.fromObject(ProgramStart.call(new CustomReporotAction(), "saveSql", user, "dataName", name,
                "dataSql", sql, "dataDesc", "d", "chartType", "1")).getString("id");
        assertEquals(3, JSONObject.fromObject(ProgramStart.call(new CustomReporotAction(), "querySqlById", user, "id", id,
                "type", "0")).getJSONArray("result").size());
        assertEquals(3, JSONObject.fromObject(ProgramStart.call(new CustomReporotAction(), "querySql", user, "querySql", sql,
                "proId", String.valueOf(ProgramStart.project()))).getJSONArray("hangArr").size());
    }

    @Test
    public void writingStatementsAreRefused() throws Exception {
        assertFalse(call("querySql", "querySql", "DELETE FROM sys_user WHERE id = -5").getBoolean("flag"));
        assertFalse(call("saveSql", "dataName", "x", "dataSql", "update sys_user set username='x' where id=-5", "dataDesc", "",
                "chartType", "1").getBoolean("flag"));
    }

    /** A writing statement in words the check does not list runs read-only: the database refuses it and nothing is stored. */
    @Test
    public void writingStatementInOtherWordsChangesNothing() throws Exception {
        String name = "ro" + System.nanoTime();
        assertFalse(call("querySql", "querySql", "replace into tc_custom_report (dataName) values ('" + name + "')").getBoolean("flag"));
        assertFalse(call("getSqlList").toString().contains(name));
        assertTrue(call("querySql", "querySql", "select 1 as a").getBoolean("flag")); // the next query on the pool still runs
    }

    @Test
    public void adHocQueryAndSqlError() throws Exception {
        JSONObject out = call("querySql", "querySql", "select 1 as a, 2 as num");
        assertTrue(out.getBoolean("flag"));
        assertEquals("1", out.getJSONArray("hangArr").getJSONArray(0).getString(0));
        assertEquals("2", out.getJSONArray("newData").getJSONObject(1).getJSONArray("data").getString(0));
        assertFalse(call("querySql", "querySql", "select from nowhere").getBoolean("flag"));
    }

    @Test
    public void chartModelIsWrittenListedLoadedAndDeleted() throws Exception {
        String id1 = "t" + System.nanoTime();
        String id2 = id1 + "b";
        String categories = "[{\"field\":[{\"id\":\"c1\",\"name\":\"status\",\"parentId\":\"q1\",\"juhe\":\"count\"}]}]";
        String series = "[{\"field\":[{\"id\":\"s1\",\"name\":\"id\",\"targetName\":\"n\",\"parentId\":\"q1\",\"value\":\"v\"}]}]";
        String conn = "[{\"field\":[{\"id\":\"k1\",\"name\":\"l\",\"parentId\":\"q1\"}]}]";
        String query = "[{\"id\":\"q1\",\"name\":\"bugs\",\"queSql\":\"select *\\nfrom bug_table\",\"filter-field\":[{\"type\":\"date\","
                + "\"id\":\"f1\",\"name\":\"created\",\"tag\":\"t\",\"parentId\":\"q1\",\"value\":\"\",\"startDate\":\"2026-01-01\",\"endDate\":\"2026-12-31\"}]}]";
        assertTrue(call("saveCustomReport", "id", id1, "name", "first", "categories", categories, "seriesChildren", series,
                "connectionChildren", conn, "queryInfoChildren", query).getBoolean("flag"));
        assertTrue(call("saveCustomReport", "id", id2, "name", "second", "categories", categories, "seriesChildren", series,
                "connectionChildren", conn, "queryInfoChildren", query).getBoolean("flag"));
        assertTrue(new File(FOLDER, id1 + ".xml").isFile());

        Set<String> names = new HashSet<String>();
        JSONArray all = call("loadAllReport").getJSONArray("arr");
        for (Object o : all) {
            JSONObject r = (JSONObject) o;
            if (r.getString("id").equals(id1) || r.getString("id").equals(id2)) {
                names.add(r.getString("name"));
            }
        }
        assertEquals(all.toString(), 2, names.size());

        JSONObject item = call("loadItemReport", "id", id1, "name", "first");
        assertEquals("count", item.getJSONArray("categories").getJSONObject(0).getString("juhe"));
        assertEquals("n", item.getJSONArray("seriesChildren").getJSONObject(0).getString("targetName"));
        JSONObject q = item.getJSONArray("queryInfoChildren").getJSONObject(0);
        assertEquals("bugs", q.getString("name"));
        assertEquals("2026-12-31", q.getJSONArray("field").getJSONObject(0).getString("endDate"));

        assertTrue(call("deleteReportById", "id", id1, "name", "first").getBoolean("flag"));
        assertTrue(call("deleteReportById", "id", id2, "name", "second").getBoolean("flag"));
        assertFalse(new File(FOLDER, id1 + ".xml").exists());
        assertFalse(call("loadItemReport", "id", id1, "name", "first").getBoolean("flag")); // gone: neither loaded nor deleted again
        assertFalse(call("deleteReportById", "id", id1, "name", "first").getBoolean("flag"));
    }
}
