package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** Test scenes under a requirement, their parameters, history and the cases made from scene data, through TcSceneAction. */
public class TcSceneActionTest {

    private static UserSummary admin;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        admin = ProgramStart.admin(ProgramStart.project());
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        String out = ProgramStart.call(new TcSceneAction(), oper, admin, params);
        System.out.println("### " + oper + " -> " + (out.length() > 600 ? out.substring(0, 600) : out));
        return JSONObject.fromObject(out);
    }

    private static String requirement(String name) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "addReqAttribute", admin, "addType", "0",
                "reqName", name, "reqState", "0", "reqPriority", "1", "attribute", "[]", "remark", "", "level", "1",
                "parentId", "0", "orderId", "0", "tier", "", "reqCode", "C" + name, "reqTestType", "0")).getString("reqId");
    }

    private static JSONObject saveScene(String reqId, String sceneId, String name, String oldName) throws Exception {
        return call("editScene", "reqId", reqId, "sceneId", sceneId, "sceneName", name, "sceneRBT", "1", "sceneCom", "",
                "sceneMaster", "admin", "fileName", "", "filePath", "", "sceneDesc", "d", "oldSceneName", oldName,
                "oldTargetSource", "", "sceneLevel", "1");
    }

    /** A scene is created, renamed (with history), given a parameter, turns data rows into cases and is deleted. */
    @Test
    public void sceneLifecycle() throws Exception {
        String n = "s" + System.currentTimeMillis();
        String rq = requirement(n);
        JSONObject scene = saveScene(rq, "", n + "S", "");
        assertEquals(true, scene.get("flag"));
        String id = scene.getString("sceneId");

        assertEquals(true, saveScene(rq, id, n + "T", n + "S").get("flag"));
        JSONArray scenes = call("queryScene", "reqId", rq).getJSONArray("returnInfo");
        assertEquals(n + "T", scenes.getJSONObject(0).get("sceneName"));
        assertTrue(call("loadSceneUpdateHoistory", "fk_scene_id", id, "reqId", rq).getJSONArray("histArr").size() > 0);

        assertEquals(true, call("addIOArg", "fk_scene_Id", id, "oldName", "", "type", "1", "paramValue", "v1",
                "paramAssign", "", "paramDesc", "d", "paramName", "user").get("flag"));
        JSONArray args = call("getIOArg", "fk_scene_Id", id, "type", "1").getJSONArray("returnInfo");
        assertEquals("user", args.getJSONObject(0).get("ioName"));

        JSONObject made = call("createHandCase", "fk_scene_id", id, "data",
                "[{\"case_pk_id\":0,\"case_id\":\"" + n + "c1\"},{\"case_pk_id\":0,\"case_id\":\"" + n + "c2\"}]");
        assertEquals(true, made.get("flag"));
        assertEquals(2, call("queryScene", "reqId", rq).getJSONArray("returnInfo").getJSONObject(0).getInt("caseNum"));

        assertEquals(true, call("deleteScene", "sceneId", id, "fileName", "").get("flag"));
        assertEquals(0, call("queryScene", "reqId", rq).getJSONArray("returnInfo").size());
    }

    /** Cases of a scene renamed by hand keep their new names in the test set that holds them. */
    @Test
    public void caseRenamedInItsSceneIsRenamedInItsSet() throws Exception {
        String n = "r" + System.nanoTime();
        String id = saveScene(requirement(n), "", n + "S", "").getString("sceneId");
        JSONObject made = call("createHandCase", "fk_scene_id", id, "data",
                "[{\"case_pk_id\":0,\"case_id\":\"" + n + "a\"},{\"case_pk_id\":0,\"case_id\":\"" + n + "b\"}]");
        String group = JSONObject.fromObject(ProgramStart.call(new TcSetAction(), "addCaseGroup", admin, "parentId", "0", "group", n,
                "oldName", "", "groupDesc", "d")).getString("id");
        ProgramStart.call(new TcSetAction(), "addCase", admin, "group", "g", "name", n, "setDesc", "d", "oldName", "", "parentId", group,
                "sendsyn", "0");
        String set = JSONObject.fromObject(ProgramStart.call(new TcSetAction(), "loadSetByParentId", admin, "parentId", group,
                "queryStr", "")).getJSONArray("returnInfo").getJSONObject(0).getString("tableName");
        ProgramStart.call(new TcSetAction(), "addDependCase", admin, "clazz", n, "name", n, "clazzType", "0", "clazzSetName", "",
                "caseClazz", "[{\"type\":1,\"id\":" + made.get(n + "a") + "},{\"type\":1,\"id\":" + made.get(n + "b") + "}]",
                "desc", "", "oldCaseName", "", "dependCase", "", "tableName", set, "case_seq", "0", "planId", "", "setLabel", n);
        assertEquals(true, call("createHandCase", "fk_scene_id", id, "data", "[{\"case_pk_id\":" + made.get(n + "a") + ",\"case_id\":\""
                + n + "A\"},{\"case_pk_id\":" + made.get(n + "b") + ",\"case_id\":\"" + n + "B\"}]").get("flag"));
        try (java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            java.sql.ResultSet rows = conn.createStatement().executeQuery("select case_clazz from testcenter_" + admin.getProjectID()
                    + ".allset_set where set_name='" + set + "' order by wl_action");
            assertTrue(rows.next());
            assertEquals(n + "A", rows.getString(1));
            assertTrue(rows.next());
            assertEquals(n + "B", rows.getString(1));
        }
    }

    /** Editing or renaming a step replaces its own dependencies only; those of other steps on it stay. */
    @Test
    public void editedStepKeepsOthersDependenciesOnIt() throws Exception {
        String n = "d" + System.nanoTime();
        String id = saveScene(requirement(n), "", n + "S", "").getString("sceneId");
        String a = step("addDependCom", id, "", "a", "[]").getString("pk_id");
        String b = step("addDependCom", id, "", "b", "[{\"dependName\":\"a\"}]").getString("pk_id");
        assertEquals(true, step("updateDependCom", id, b, "c", "[{\"dependName\":\"a\"}]").get("flag"));
        step("addDependCom", id, "", "b", "[]"); // a new step under the old name has no dependencies
        assertEquals("[\"\",\"a\",\"\"]", dependencies(id));
        assertEquals(true, step("updateDependCom", id, a, "a", "[]").get("flag"));
        assertEquals("[\"\",\"a\",\"\"]", dependencies(id));
    }

    private static JSONObject step(String oper, String scene, String step, String name, String depend) throws Exception {
        return call(oper, "sceneId", scene, "sceneSetId", step, "caseName", name, "caseRole", "", "fkComId", "0", "description", "",
                "depend", depend);
    }

    /** The dependencies of a scene's steps, in step order. */
    private static String dependencies(String scene) throws Exception {
        JSONArray steps = call("querySceneDependCom", "fk_scene_id", scene).getJSONArray("returnInfo");
        JSONArray out = new JSONArray();
        for (int i = 0; i < steps.size(); i++) {
            out.add(steps.getJSONObject(i).getString("comDepends"));
        }
        return out.toString();
    }

    /** A scene made under one requirement is copied to another. */
    @Test
    public void sceneIsCopiedToAnotherRequirement() throws Exception {
        String n = "c" + System.currentTimeMillis();
        String from = requirement(n);
        String to = requirement(n + "b");
        String id = saveScene(from, "", n + "S", "").getString("sceneId");
        assertEquals(true, call("copyScene", "reqid", to, "sceneIdList", id, "copyAllCase", "false").get("flag"));
        // the copy keeps the name with a time stamp after it
        assertTrue(call("queryScene", "reqId", to).getJSONArray("returnInfo").getJSONObject(0).getString("sceneName").startsWith(n + "S"));
    }

    /** A scene's data exported as XML (outputxml) and imported again (impInPutUp) is that scene's data. */
    @Test
    public void sceneDataRoundTripsThroughXml() throws Exception {
        String n = "x" + System.currentTimeMillis();
        String id = saveScene(requirement(n), "", n + "S", "").getString("sceneId");
        String str = "[{'Elabel':'scene','EName':'" + n + "','Evalue':'','EDescript':'','child':[{'Elabel':'row','EName':'r1','Evalue':'',"
                + "'EDescript':'','child':[{'Elabel':'param','EName':'user','Evalue':'admin','EDescript':''},"
                + "{'Elabel':'param','EName':'pwd','Evalue':'111','EDescript':''}]}]}]";
        byte[] xml = ProgramStart.download(new TcSceneAction(), "outputxml", admin, "str", str.replace('\'', '"'));
        JSONObject imported = JSONObject.fromObject(ProgramStart.upload(new TcSceneAction(), "impInPutUp", admin, "scene.xml", xml,
                "fk_scene_id", id));
        assertEquals(true, imported.get("flag"));
        JSONArray data = call("getIOArg", "fk_scene_Id", id, "type", "5").getJSONArray("returnInfo");
        assertEquals(2, data.size());
        assertEquals("user", data.getJSONObject(0).get("ioName"));
        assertEquals("admin", data.getJSONObject(0).get("ioValue"));
        assertEquals("pwd", data.getJSONObject(1).get("ioName"));
        assertEquals("111", data.getJSONObject(1).get("ioValue"));
    }

    /** The case sheet exported by outCase (xlsx) spans each header group over its own columns and imports again (importCase). */
    @Test
    public void exportedCaseSheetImportsAgain() throws Exception {
        String head = "[{\"head\":\"case_id\"},{\"head\":\"user\"},{\"head\":\"host\"},{\"head\":\"pk\"}]";
        byte[] xlsx = ProgramStart.download(new TcSceneAction(), "outCase", admin, "headGroup",
                "[{\"headGroup\":\"case\",\"count\":\"2\"},{\"headGroup\":\"stepB\",\"count\":\"2\"}]", "head", head,
                "detail", "[{\"0\":\"c1\",\"1\":\"u1\",\"2\":\"h1\",\"3\":\"\"}]");
        org.apache.poi.ss.usermodel.Sheet sheet = new org.apache.poi.xssf.usermodel.XSSFWorkbook(new java.io.ByteArrayInputStream(xlsx)).getSheetAt(0);
        assertEquals("case", sheet.getRow(0).getCell(sheet.getMergedRegion(0).getFirstColumn()).getStringCellValue());
        assertEquals("stepB", sheet.getRow(0).getCell(sheet.getMergedRegion(1).getFirstColumn()).getStringCellValue());
        JSONArray rows = JSONObject.fromObject(ProgramStart.upload(new TcSceneAction(), "importCase", admin, "case.xlsx", xlsx,
                "head", head, "colum", "4")).getJSONArray("jsonArr");
        JSONObject row = rows.getJSONObject(rows.size() - 1);
        assertEquals("c1", row.get("case_id"));
        assertEquals("h1", row.get("host"));
    }

    /** A second scene with the same name under one requirement is refused. */
    @Test
    public void duplicateSceneNameIsRefused() throws Exception {
        String n = "t" + System.currentTimeMillis();
        String rq = requirement(n);
        assertEquals(true, saveScene(rq, "", n + "S", "").get("flag"));
        JSONObject again = saveScene(rq, "", n + "S", "");
        assertEquals(false, again.get("flag"));
        assertEquals("scene_name_exist", again.get("errorInfo"));
    }

    // Scene steps, one shape of scene case data (createCase, Excel import, grid), scene files, diagram path names.

    /** A component bound to an uploaded script whose parameter sheet holds the given names and values; returns its id. */
    static String component(UserSummary user, String... namesAndValues) throws Exception {
        String script = "s" + System.nanoTime();
        ProgramStart.upload(new TcComponentsAction(), "uploadScipt", user, script + ".zip", TcComponentsActionTest.zip(script + ".bsh", "print(1);",
                script + ".xml", "<objects/>", script + ".xls", TcComponentsActionTest.sheet(namesAndValues)),
                "runType", "2", "dataName", script, "saveDirectory", script, "isRepeat", "false");
        return JSONObject.fromObject(ProgramStart.call(new TcComponentsAction(), "addLeaf", user, "name", "c" + script, "version", "1",
                "desc", "d", "extendsComId", "0", "scriptName", script, "runId", "2", "groupName", "g", "dataName", script,
                "parentId", "0", "tier", "")).getString("pkId");
    }

    /**
     * A scene whose steps stepA (user, pwd) and stepB (host, port) are added with addDependComList, and one case made by
     * createCase with u1, p1, h1, 81; returns {scene id, case pk id, case table, reply of addDependComList}.
     */
    static String[] sceneWithCase(UserSummary user) throws Exception {
        String n = "q" + System.nanoTime();
        String rq = JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "addReqAttribute", user, "addType", "0", "reqName", n,
                "reqState", "0", "reqPriority", "1", "attribute", "[]", "remark", "", "level", "1", "parentId", "0", "orderId", "0",
                "tier", "", "reqCode", "C" + n, "reqTestType", "0")).getString("reqId");
        String id = JSONObject.fromObject(ProgramStart.call(new TcSceneAction(), "editScene", user, "reqId", rq, "sceneId", "",
                "sceneName", n, "sceneRBT", "1", "sceneCom", "", "sceneMaster", "admin", "fileName", "", "filePath", "", "sceneDesc", "d",
                "oldSceneName", "", "oldTargetSource", "", "sceneLevel", "1")).getString("sceneId");
        String steps = ProgramStart.call(new TcSceneAction(), "addDependComList", user, "sceneId", id, "selectedClazzArray",
                "{\"source\":[{\"label\":\"stepA\",\"id\":" + component(user, "user", "a", "pwd", "b") + "},{\"label\":\"stepB\",\"id\":"
                        + component(user, "host", "c", "port", "d") + "}]}");
        String pk = JSONObject.fromObject(ProgramStart.call(new TcSceneAction(), "createCase", user, "fk_scene_id", id, "columnlen", "4",
                "data", "[{\"case_pk_id\":0,\"case_id\":\"" + n + "\",\"v0\":\"u1\",\"v1\":\"p1\",\"v2\":\"h1\",\"v3\":\"81\"}]"))
                .getJSONArray("returnInfo").getJSONObject(0).getString("case_pk_id");
        JSONArray found = JSONObject.fromObject(ProgramStart.call(new TcCaseAction(), "loadCaseTree", user, "parentId", "0", "queryStr", n))
                .getJSONArray("returnInfo");
        String table = found.getJSONObject(found.size() - 1).getString("table_name");
        return new String[] {id, pk, table, steps};
    }

    /** Two steps answer one JSON; hand data copies to the automatic case; a row imported from Excel shows in the grid and by column. */
    @Test
    public void sceneCaseDataKeepsTheGridsShape() throws Exception {
        String[] s = sceneWithCase(admin);
        assertFalse(s[3], s[3].contains("}{"));
        assertEquals(true, call("saveSceneData", "fk_scene_id", s[0], "data", "[{\"name\":\"huser\",\"value\":\"\"}]").get("flag"));
        JSONObject grid = call("loadColumns", "fk_scene_id", s[0]).getJSONArray("data").getJSONObject(0);
        call("createHandCase", "fk_scene_id", s[0], "data", "[{\"case_pk_id\":" + s[1] + ",\"case_id\":\"" + grid.get("case_id") + "\",\"huser\":\"H1\"}]");
        assertEquals(true, call("copyHandDataToAuto", "sceneId", s[0], "relation", "[{\"source\":\"huser\",\"target\":\"stepB\"}]").get("flag"));
        assertEquals("H1", call("loadColumns", "fk_scene_id", s[0]).getJSONArray("data").getJSONObject(0).get("v2"));

        org.apache.poi.hssf.usermodel.HSSFWorkbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook();
        String[] row = {"u9", "p9", "h9", "89"}; // row 0 is the title row
        for (int i = 0; i < row.length; i++) {
            (i == 0 ? book.createSheet().createRow(1) : book.getSheetAt(0).getRow(1)).createCell(i).setCellValue(row[i]);
        }
        java.io.ByteArrayOutputStream xls = new java.io.ByteArrayOutputStream();
        book.write(xls);
        ProgramStart.upload(new TcSceneAction(), "importAutoCaseDataFromExcel", admin, "d.xls", xls.toByteArray(), "sceneId", s[0], "row", "1",
                "isLast", "true");
        JSONArray data = call("loadColumns", "fk_scene_id", s[0]).getJSONArray("data");
        assertEquals(2, data.size());
        assertEquals("p9", data.getJSONObject(1).get("v1"));
        assertEquals("89", data.getJSONObject(1).get("v3"));
        assertEquals("[\"p1\",\"p9\"]", call("loadDataByColumName", "sceneId", s[0], "caseName", "stepA.pwd").getString("dataList"));
    }

    /** A scene file uploads to the project's Scene folder; a diagram path is renamed once and a second path may not take its name. */
    @Test
    public void sceneFileUploadsAndPathIsRenamedOnce() throws Exception {
        String n = "f" + System.nanoTime();
        JSONObject up = JSONObject.fromObject(ProgramStart.upload(new TcSceneAction(), "uploadFile", admin, "pic.png", new byte[] {1, 2},
                "saveDirectory", n, "isRepeat", "false"));
        assertEquals("file/" + admin.getProjectID() + "/Scene/" + n, up.getString("fileSource"));
        assertTrue(new java.io.File(ProgramStart.WEB_ROOT + up.getString("fileSource") + "/" + n + ".png").isFile());

        String rq = requirement(n);
        org.springframework.mock.web.MockHttpSession session = designSession();
        ProgramStart.callInSession(new RequirementAction(), "clickQuickStartBindingToRequirementAction", session, "reqId", rq);
        String image = paths(session, rq).getJSONObject(0).getString("timeId");
        ProgramStart.callInSession(new RequirementAction(), "addTCDImagePathToTCDImageBeanAction", session, "reqId", rq, "timeId", image);
        JSONArray paths = paths(session, rq);
        String[] p = {"reqId", rq, "imageId", image, "timeId", paths.getJSONObject(1).getString("timeId"), "sceneName", n, "oldName", ""};
        assertEquals(true, JSONObject.fromObject(ProgramStart.callInSession(new TcSceneAction(), "updateSceneNameAction", session, p)).get("flag"));
        assertEquals(n, paths(session, rq).getJSONObject(1).get("sceneName"));
        p[5] = paths.getJSONObject(2).getString("timeId");
        assertEquals(false, JSONObject.fromObject(ProgramStart.callInSession(new TcSceneAction(), "updateSceneNameAction", session, p)).get("flag"));
    }

    /** A diagram image of the session's workspace is sent; a file outside the workspace is not. */
    @Test
    public void imageIsSentOnlyFromTheWorkspace() throws Exception {
        String rq = requirement("i" + System.nanoTime());
        org.springframework.mock.web.MockHttpSession session = designSession();
        ProgramStart.callInSession(new RequirementAction(), "clickQuickStartBindingToRequirementAction", session, "reqId", rq);
        java.io.File image = new java.io.File(ProgramStart.WEB_ROOT + "file/" + admin.getProjectID() + "/tcd_workspace/1_"
                + admin.getProjectID() + "_" + rq + "/imageDir").listFiles()[0];
        assertEquals(image.length(), ProgramStart.callInSession(new TcSceneAction(), "getImageAction", session, "path", image.getPath())
                .getBytes("ISO-8859-1").length);
        java.io.File outside = java.io.File.createTempFile("image", ".png");
        try {
            java.nio.file.Files.write(outside.toPath(), new byte[] {1, 2});
            assertEquals("", ProgramStart.callInSession(new TcSceneAction(), "getImageAction", session, "path", outside.getPath()));
        } finally {
            outside.delete();
        }
    }

    /** An activity diagram drawn in the client is bound to its requirement; the copy saved in the workspace keeps each shape's texts. */
    @Test
    public void activityFlowCopyKeepsShapeTexts() throws Exception {
        String rq = requirement("a" + System.nanoTime());
        org.springframework.mock.web.MockHttpSession session = designSession();
        String box = "{\"type\":%d,\"name\":\"r%d\",\"shapeId\":%d,\"text\":\"%s\",\"preLine\":\"%s\",\"mainshapeX\":%d,"
                + "\"mainshapeY\":10,\"mainshapeWidth\":60,\"mainshapeHeight\":30}";
        String shapes = "{\"shape\":[" + String.format(box, 10, 1, 1, "Begin", "", 10) + "," + String.format(box, 2, 2, 2, "Step", "pre", 150)
                + ",{\"type\":4,\"name\":\"p3\",\"shapeId\":3,\"from\":\"r1\",\"to\":\"r2\",\"text\":\"\",\"line_x1\":70,\"line_y1\":25,"
                + "\"line_x2\":150,\"line_y2\":25}]}";
        assertEquals(true, JSONObject.fromObject(ProgramStart.callInSession(new RequirementAction(), "createActivityFlow", session,
                "reqId", rq, "shape", shapes, "isEdit", "0", "fileName", "", "timeId", "")).get("flag"));
        java.io.File copy = new java.io.File(ProgramStart.WEB_ROOT + "file/" + admin.getProjectID() + "/tcd_workspace/1_"
                + admin.getProjectID() + "_" + rq + "/vkdDir").listFiles((dir, name) -> !name.contains("_"))[0];
        java.util.List<com.printer.model.IShape> read = new com.printer.io.impl.PrinterFileImpl().loadVKDShapesImageRecatangle(copy);
        assertEquals("Step", read.get(1).getText());
        assertEquals("pre", read.get(1).getPreLineText());
    }

    /** A session of the administrator in the test project, as loginSelectProgram leaves it (with its diagram workspace). */
    private static org.springframework.mock.web.MockHttpSession designSession() throws Exception {
        org.springframework.mock.web.MockHttpSession session = new org.springframework.mock.web.MockHttpSession(ProgramStart.CONTEXT);
        session.setAttribute("Summary", ProgramStart.admin(-1));
        try {
            LoginActionTest.call(session, "loginSelectProgram", "projectId", String.valueOf(admin.getProjectID()), "language", "zn");
        } finally { // loginSelectProgram stores the chosen project as the administrator's current one
            try (java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
                conn.createStatement().executeUpdate("update user_table set current_project_id='-1' where id=1");
            }
        }
        return session;
    }

    /** The rows of a requirement's diagram tree: the diagram, then its paths. */
    private static JSONArray paths(org.springframework.mock.web.MockHttpSession session, String rq) throws Exception {
        return JSONObject.fromObject(ProgramStart.callInSession(new TcSceneAction(), "imagetPathTreeItemOpenAction", session, "reqId", rq))
                .getJSONArray("list");
    }
}
