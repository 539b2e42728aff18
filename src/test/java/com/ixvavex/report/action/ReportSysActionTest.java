package com.ixvavex.report.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Report query definitions (tm_report_queryinfo*): a group, a data-list query with an @ variable parsed from its SQL,
 * run with a value, saved, listed, opened for editing and deleted; a duplicate code is refused; a picture for a report is uploaded.
 */
public class ReportSysActionTest {

    private static final String SQL = "select id, login_id from sys_user where id = @uid";

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new ReportSysAction(), oper, ProgramStart.admin(-1), params));
    }

    @Test
    public void variableIsParsedAndQueryRunsWithItsValue() throws Exception {
        JSONObject parsed = call("getAnalysisStructure", "type", "DATALIST", "qrySql", SQL);
        assertTrue(parsed.toString(), parsed.getBoolean("needPopupValues"));
        assertEquals("@uid", parsed.getJSONArray("dataList").getJSONObject(0).getString("name"));

        JSONArray vars = parsed.getJSONArray("dataList");
        vars.getJSONObject(0).put("dataType", 1);
        vars.getJSONObject(0).put("value", "1");
        JSONObject out = call("queryForResult", "strStructureBean", parsed.getJSONObject("paremeterModel").toString(),
                "strStructureVariables", vars.toString());
        assertEquals(out.toString(), "succeed", out.getString("flag"));
        assertEquals(out.toString(), 1, out.getJSONObject("resultJson").getInt("resutlCount"));
        assertTrue(out.toString(), out.toString().contains("\"admin\""));

        // @u is a prefix of @uid: each name becomes its own placeholder
        parsed = call("getAnalysisStructure", "type", "DATALIST", "qrySql", SQL.replace("@uid", "@u and id = @uid"));
        vars = parsed.getJSONArray("dataList");
        for (int i = 0; i < vars.size(); i++) {
            vars.getJSONObject(i).put("dataType", 1);
            vars.getJSONObject(i).put("value", "1");
        }
        out = call("queryForResult", "strStructureBean", parsed.getJSONObject("paremeterModel").toString(), "strStructureVariables", vars.toString());
        assertEquals(out.toString(), 1, out.getJSONObject("resultJson").getInt("resutlCount"));
    }

    /** A picture posted as a Flex upload (the form field "Filename" before the file) is stored under the time folder. */
    @Test
    public void pictureUploadsWithItsFormFields() throws Exception {
        String stamp = "" + System.nanoTime();
        byte[] png = { (byte) 0x89, 'P', 'N', 'G' };
        JSONObject up = JSONObject.fromObject(ProgramStart.flexUpload(new ReportSysAction(), "uploadPicFile", ProgramStart.admin(-1), "up.png", png,
                "fileName", "pic" + stamp + ".png", "timepath", "t" + stamp));
        File dir = new File(ProgramStart.WEB_ROOT + "file/tmpReportPictureFile/t" + stamp);
        try {
            assertEquals(up.toString(), "t" + stamp + File.separator + "pic" + stamp + ".png", up.optString("pathName"));
            assertArrayEquals(png, Files.readAllBytes(new File(dir, "pic" + stamp + ".png").toPath()));
        } finally {
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }
    }

    /** A picture whose name has no extension is not stored, and the reply does not claim success. */
    @Test
    public void pictureNamedWithoutExtensionIsReportedAsFailed() throws Exception {
        String stamp = "" + System.nanoTime();
        byte[] png = { (byte) 0x89, 'P', 'N', 'G' };
        JSONObject up = JSONObject.fromObject(ProgramStart.flexUpload(new ReportSysAction(), "uploadPicFile", ProgramStart.admin(-1), "up.png", png,
                "fileName", "pic" + stamp, "timepath", "t" + stamp));
        File dir = new File(ProgramStart.WEB_ROOT + "file/tmpReportPictureFile/t" + stamp);
        try {
            assertFalse(up.toString(), up.getBoolean("flag"));
        } finally {
            for (File f : dir.isDirectory() ? dir.listFiles() : new File[0]) {
                f.delete();
            }
            dir.delete();
        }
    }

    @Test
    public void definitionIsSavedListedEditedAndDeleted() throws Exception {
        String stamp = "" + System.nanoTime();
        JSONObject group = call("saveQueryInfoGroup", "name", "g" + stamp, "tier", "");
        String groupId = group.getString("id");
        JSONObject parsed = call("getAnalysisStructure", "type", "DATALIST", "qrySql", SQL, "groupId", groupId);
        JSONArray vars = parsed.getJSONArray("dataList");
        vars.getJSONObject(0).put("dataType", 1);
        String titles = "[{\"name\":\"id\",\"sequence\":1,\"originalIndentifierKey\":\"id_1\",\"alias\":\"ID\"},"
                + "{\"name\":\"login_id\",\"sequence\":2,\"originalIndentifierKey\":\"login_id_2\",\"alias\":\"Login\"}]";
        String[] add = { "code", "C" + stamp, "name", "q" + stamp, "groupId", groupId, "sourceType", "0",
                "strQueryStructureDefine", parsed.getJSONObject("paremeterModel").toString(), "strVariableDefine", vars.toString(),
                "strTitleDefine", titles, "enableColAggregate", "1", "colAggregateType", "1" };
        JSONObject saved = call("doAddSave", add);
        assertTrue(saved.toString(), saved.getBoolean("flag"));
        JSONObject again = call("doAddSave", add);
        assertFalse(again.toString(), again.getBoolean("flag"));

        JSONObject list = call("getQueryInfos", "page", "1", "rows", "10", "groupId", groupId, "tier", group.getString("tier"));
        assertEquals(list.toString(), 1, list.getInt("total"));
        JSONObject row = list.getJSONArray("rows").getJSONObject(0);
        assertEquals("C" + stamp, row.getString("code"));

        JSONObject edit = call("doEditInit", "recordId", row.getString("id"));
        assertEquals(SQL, edit.getJSONObject("info").getString("qrySql"));

        assertTrue(call("checkIsInUse", "id", row.getString("id")).getBoolean("flag"));
        assertTrue(call("deleteInfos", "infoIds", row.getString("id"), "infoNames", "q" + stamp).getBoolean("flag"));
        assertEquals(0, call("getQueryInfos", "page", "1", "rows", "10", "groupId", groupId, "tier", group.getString("tier")).getInt("total"));
        call("deleteQueryInfoGroup", "id", groupId, "tier", group.optString("tier"));
    }
}
