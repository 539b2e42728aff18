package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;

/**
 * The test-case tree of a project (groups, cases, copy, cut/paste, statistics, filters).
 * Importing cases (Excel with the saved import settings, a zip holding the Excel, a .docx table, another project).
 * Exporting a group's cases to Excel.
 */
public class TcCaseActionTest {

    static UserSummary admin;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        admin = ProgramStart.admin(ProgramStart.project());
    }

    static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new TcCaseAction(), oper, admin, params));
    }

    /** Adds a group under the root and returns its reply (pkId, tier). */
    static JSONObject group(String name) throws Exception {
        JSONObject g = call("addCaseGroup", "parentId", "0", "group", name, "name", name, "desc", "d",
                "oldName", "", "parentTier", "");
        assertTrue(g.toString(), g.getBoolean("flag"));
        return g;
    }

    static JSONObject addCase(JSONObject group, String name) throws Exception {
        return call("addCase", "parentId", group.getString("pkId"), "group", name, "name", name, "version", "1",
                "remark", "r", "attribute", "[]", "preCondition", "p", "oldName", "",
                "parentTier", group.getString("tier"));
    }

    static JSONArray children(Object parentId) throws Exception {
        return call("loadCaseTree", "parentId", String.valueOf(parentId), "queryStr", "").getJSONArray("returnInfo");
    }

    @Test
    public void caseIsAddedUnderItsGroup() throws Exception {
        String name = "g" + System.nanoTime();
        JSONObject g = group(name);
        JSONObject c = addCase(g, "case1");
        assertTrue(c.toString(), c.getBoolean("flag"));
        JSONArray kids = children(g.get("pkId"));
        assertEquals(1, kids.size());
        assertEquals("case1", kids.getJSONObject(0).getString("name"));
        assertEquals(c.getInt("pkId"), kids.getJSONObject(0).getInt("id"));
    }

    @Test
    public void sameNameInOneGroupIsRefused() throws Exception {
        JSONObject g = group("g" + System.nanoTime());
        assertTrue(addCase(g, "dup").getBoolean("flag"));
        JSONObject again = addCase(g, "dup");
        assertFalse(again.getBoolean("flag"));
        assertEquals(1, children(g.get("pkId")).size());
    }

    @Test
    public void copiedCaseLandsInTargetGroup() throws Exception {
        JSONObject from = group("from" + System.nanoTime());
        JSONObject to = group("to" + System.nanoTime());
        JSONObject c = addCase(from, "tocopy");
        JSONObject pasted = call("pasteCase", "targetGroup", to.getString("pkId"), "accessory", "copy_",
                "targetId", to.getString("pkId"), "sourceId", c.getString("pkId"), "caseName", "tocopy",
                "tableName", c.getString("tableName"), "type", "2", "attribute", "",
                "targetTier", to.getString("tier"), "tier", "");
        assertTrue(pasted.toString(), pasted.getBoolean("flag"));
        assertEquals(1, children(from.get("pkId")).size());
        assertEquals(1, children(to.get("pkId")).size());
    }

    /** One of two cases of a group is cut and pasted into another group; the case left behind keeps its tier and group. */
    @Test
    public void cutCaseMovesToTargetGroup() throws Exception {
        JSONObject from = group("from" + System.nanoTime());
        JSONObject to = group("to" + System.nanoTime());
        JSONObject c = addCase(from, "tocut");
        addCase(from, "stays");
        String tier = children(from.get("pkId")).getJSONObject(0).getString("tier");
        String[] p = {"caseName", "tocut", "sourceId", c.getString("pkId"), "targetId", to.getString("pkId"),
                "targetTier", to.getString("tier"), "tier", tier};
        JSONObject cut = call("cutCase", p);
        assertTrue(cut.toString(), cut.getBoolean("flag"));
        JSONObject pasted = call("pasteCutCase", p);
        assertTrue(pasted.toString(), pasted.getBoolean("flag"));
        JSONArray left = children(from.get("pkId"));
        assertEquals(1, left.size());
        assertEquals("stays", left.getJSONObject(0).getString("name"));
        assertEquals(tier, left.getJSONObject(0).getString("tier"));
        JSONArray moved = children(to.get("pkId"));
        assertEquals(1, moved.size());
        assertEquals(c.getInt("pkId"), moved.getJSONObject(0).getInt("id"));
        assertTrue(moved.getJSONObject(0).getString("tier").startsWith(to.getString("tier")));
    }

    @Test
    public void statisticsCountCasesByCreator() throws Exception {
        JSONObject g = group("s" + System.nanoTime());
        addCase(g, "counted");
        JSONObject stats = call("getCaseStatistics");
        JSONArray rows = stats.getJSONArray("jsonArr");
        boolean found = false;
        for (int i = 0; i < rows.size(); i++) {
            if ("admin".equals(rows.getJSONObject(i).getString("userName"))) {
                found = Integer.parseInt(rows.getJSONObject(i).getString("caseNumber")) > 0;
            }
        }
        assertTrue(stats.toString(), found);
    }

    @Test
    public void savedFilterIsListedForItsUser() throws Exception {
        String name = "f" + System.nanoTime();
        JSONObject saved = call("addCaseFilter", "id", "0", "filterName", name, "detail",
                "[{\"moduleType\":1,\"column\":\"name\",\"showType\":1,\"filterType\":\"like\",\"value\":\"x\"}]");
        assertTrue(saved.toString(), saved.getBoolean("flag"));
        JSONArray list = call("loadCaseFilter").getJSONArray("list");
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            found |= name.equals(list.getJSONObject(i).getString("name"));
        }
        assertTrue(list.toString(), found);
    }

    /** A saved filter's conditions load, without case attributes in the project and on one of them. */
    @Test
    public void savedFilterConditionsAreLoaded() throws Exception {
        String n = "fc" + System.nanoTime();
        UserSummary sys = ProgramStart.admin(-1);
        sys.setManager(0);
        int project = JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "addProjectNew", sys, "name", n, "status", "1", "enable", "1",
                "proCode", "P" + n, "proInfo", "", "proType", "1", "parentSystem", "0", "pm", "1", "testType", "1", "scope", "1",
                "manager", "0", "number", "3", "attribute", "[]")).getInt("id");
        UserSummary user = ProgramStart.admin(project);
        String[] condition = {"[{\"moduleType\":1,\"column\":\"name\",\"showType\":1,\"filterType\":\"like\",\"value\":\"x\"}]",
                "[{\"moduleType\":2,\"column\":\"1\",\"showType\":1,\"filterType\":\"like\",\"value\":\"y\"}]"};
        for (int i = 0; i < 2; i++) {
            if (i == 1) { // a case attribute (module type 4) given to the project takes its column 1
                String templet = JSONObject.fromObject(ProgramStart.call(new AttributeAction(), "addModule", sys, "templet_name", n)).getString("id");
                String attribute = JSONObject.fromObject(ProgramStart.call(new AttributeAction(), "addAttribute", sys, "abName", n, "abDesc", "",
                        "moduleType", "4", "showType", "1", "required", "0", "defaultValue", "", "id", "0", "visibleType", "0", "templetId", templet)).getString("id");
                ProgramStart.call(new AttributeAction(), "addAttributeToProj", sys, "projIds", "[{\"id\":" + project + "}]",
                        "attributeIds", "[{\"id\":" + attribute + ",\"moduleType\":4}]");
            }
            JSONObject saved = JSONObject.fromObject(ProgramStart.call(new TcCaseAction(), "addCaseFilter", user, "id", "0", "filterName", n + i,
                    "detail", condition[i]));
            assertTrue(saved.toString(), saved.getBoolean("flag"));
            JSONObject loaded = JSONObject.fromObject(ProgramStart.call(new TcCaseAction(), "loadCaseFilterCondtion", user, "filterId", saved.getString("id")));
            assertTrue(loaded.toString(), loaded.getBoolean("flag"));
            assertEquals(1, loaded.getJSONArray("list").size());
        }
    }

    /** A saved date-range filter (quotes sent as "&") finds the cases of its range and no others. */
    @Test
    public void dateRangeFilterKeepsToItsRange() throws Exception {
        String n = "dt" + System.nanoTime();
        addCase(group(n), n + "c");
        String[] range = {"created_date >= &2000-01-01& and created_date < &2999-01-01&", "created_date >= &2999-01-01& or name = &" + n + "c&"};
        for (int i = 0; i < 2; i++) {
            String id = call("addCaseFilter", "id", "0", "filterName", n + i, "detail", "[{\"moduleType\":1,\"column\":\"name\",\"showType\":1,"
                    + "\"filterType\":\"LR\",\"value\":\"" + n + "\"},{\"moduleType\":1,\"column\":\"created_date\",\"showType\":1,"
                    + "\"filterType\":\"DT\",\"value\":\"" + range[i] + "\"}]").getString("id");
            String found;
            try {
                found = call("queryCaseByFilterId", "filterId", id).toString();
            } catch (IllegalArgumentException refused) {
                found = refused.getMessage();
            }
            assertEquals(found, i == 0, found.contains(n + "c"));
        }
    }

    /** A saved filter's value is compared as written, a backslash in it too. */
    @Test
    public void filterValueKeepsItsBackslash() throws Exception {
        String n = "b" + System.nanoTime() + "\\d";
        addCase(group("b" + System.nanoTime()), n);
        String id = call("addCaseFilter", "id", "0", "filterName", "b", "detail", "[{\"moduleType\":1,\"column\":\"name\",\"showType\":1,"
                + "\"filterType\":\"=\",\"value\":\"" + n.replace("\\", "\\\\") + "\"}]").getString("id");
        String found = call("queryCaseByFilterId", "filterId", id).toString();
        assertTrue(found, found.contains(n.replace("\\", "\\\\")));
    }

    /** The settings: column 1 holds the group path (split at "/"), column 2 the case name; data from row 2. */
    static void saveImportSettings() throws Exception {
        JSONObject saved = call("saveCaseImportConfig", "splitFlag", "/", "columnArrtribute",
                "[{\"columName\":1,\"row\":1,\"column\":1,\"flag\":0,\"label\":\"用例目录\"},"
                        + "{\"columName\":2,\"row\":1,\"column\":2,\"flag\":0,\"label\":\"用例名称\"}]",
                "columnContent", "[]", "startSheet", "1", "endSheet", "1", "startRow", "2");
        assertTrue(saved.toString(), saved.getBoolean("flag"));
    }

    static byte[] workbook(String group, String caseName) throws Exception {
        XSSFWorkbook book = new XSSFWorkbook();
        Sheet sheet = book.createSheet("Sheet1");
        Row title = sheet.createRow(0);
        title.createCell(0).setCellValue("用例目录");
        title.createCell(1).setCellValue("用例名称");
        Row row = sheet.createRow(1);
        row.createCell(0).setCellValue(group);
        row.createCell(1).setCellValue(caseName);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        return out.toByteArray();
    }

    /** The cases found by name anywhere in the project. */
    static JSONArray find(String name) throws Exception {
        return call("loadCaseTree", "parentId", "0", "queryStr", name).getJSONArray("returnInfo");
    }

    @Test
    public void excelImportCreatesGroupPathAndCase() throws Exception {
        saveImportSettings();
        String tag = "x" + System.nanoTime();
        JSONObject imported = JSONObject.fromObject(ProgramStart.upload(new TcCaseAction(), "importCase", admin,
                "cases.xlsx", workbook(tag + "/sub", "case" + tag), "reqCase", "0"));
        assertTrue(imported.toString(), imported.getBoolean("flag"));
        JSONArray found = find("case" + tag);
        assertEquals(1, found.size());
        JSONArray sub = find("sub");
        int parent = found.getJSONObject(0).getInt("parentId");
        boolean underSub = false;
        for (int i = 0; i < sub.size(); i++) {
            underSub |= sub.getJSONObject(i).getInt("id") == parent;
        }
        assertTrue(underSub);
        assertEquals(1, find(tag).size() - 1);
    }

    @Test
    public void excelImportWithWrongTitleIsRefused() throws Exception {
        saveImportSettings();
        String tag = "w" + System.nanoTime();
        byte[] book = workbook(tag, "case" + tag);
        XSSFWorkbook wrong = new XSSFWorkbook(new ByteArrayInputStream(book));
        wrong.getSheetAt(0).getRow(0).getCell(1).setCellValue("名称");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wrong.write(out);
        JSONObject imported = JSONObject.fromObject(ProgramStart.upload(new TcCaseAction(), "importCase", admin,
                "cases.xlsx", out.toByteArray(), "reqCase", "0"));
        assertFalse(imported.getBoolean("flag"));
        assertEquals(0, find("case" + tag).size());
    }

    @Test
    public void importWithUnreadableSettingsIsNotReportedAsDone() throws Exception {
        saveImportSettings();
        java.nio.file.Files.write(java.nio.file.Paths.get(ProgramStart.WEB_ROOT, "file", "" + admin.getProjectID(), "testCase",
                "caseUploadConfig", admin.getProjectID() + ".xml"), "<caseConfig".getBytes("UTF-8"));
        try {
            JSONObject imported = JSONObject.fromObject(ProgramStart.upload(new TcCaseAction(), "importCase", admin,
                    "cases.xlsx", workbook("u", "u"), "reqCase", "0"));
            assertFalse(imported.toString(), imported.getBoolean("flag"));
        } finally {
            saveImportSettings();
        }
    }

    @Test
    public void zipImportReadsTheExcelInside() throws Exception {
        saveImportSettings();
        String tag = "z" + System.nanoTime();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("cases.xlsx"));
            z.write(workbook(tag, "case" + tag));
            z.closeEntry();
        }
        String reply = ProgramStart.upload(new TcCaseAction(), "importCaseZip", admin, "cases.zip", zip.toByteArray());
        assertTrue(reply, JSONObject.fromObject(reply).optBoolean("flag"));
        assertEquals(1, find("case" + tag).size());
    }

    @Test
    public void zipWithoutEntriesIsAnswered() throws Exception {
        byte[] zip = java.util.Arrays.copyOf(new byte[] {0x50, 0x4b, 5, 6}, 22); // end of central directory only
        String reply = ProgramStart.upload(new TcCaseAction(), "importCaseZip", admin, "empty.zip", zip);
        assertFalse(reply, JSONObject.fromObject(reply).optBoolean("flag"));
    }

    @Test
    public void wordTableBecomesCaseWithSteps() throws Exception {
        String tag = "d" + System.nanoTime();
        XWPFDocument doc = new XWPFDocument();
        XWPFTable table = doc.createTable(8, 4);
        String[][] cells = {{"测试用例", "", "", ""}, {"用例目录", tag, "", ""}, {"用例名称", "case" + tag, "", ""},
                {"版本", "1", "", ""}, {"描述", "d", "", ""}, {"前提条件", "p", "", ""}, {"序号", "步骤", "描述", "预期结果"},
                {"1", "open", "open it", "opened"}};
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < 4; c++) {
                table.getRow(r).getCell(c).setText(cells[r][c]);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.write(out);
        JSONObject reply = JSONObject.fromObject(
                ProgramStart.upload(new TcCaseAction(), "importWordCase", admin, tag + ".docx", out.toByteArray()));
        assertTrue(reply.toString(), reply.getBoolean("flag"));
        JSONArray found = find("case" + tag);
        assertEquals(1, found.size());
        // the uploaded file does not stay behind in the temporary folder
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(
                java.nio.file.Paths.get(ProgramStart.WEB_ROOT, "file", "tmpFile"))) {
            assertEquals(0, files.filter(f -> f.getFileName().toString().equals(tag + ".docx")).count());
        }
    }

    /** A Word import request that carries no file is not reported as done. */
    @Test
    public void wordImportWithoutFileIsNotReportedAsDone() throws Exception {
        JSONObject reply = call("importWordCase");
        assertFalse(reply.toString(), reply.getBoolean("flag"));
    }

    /** An .xlsx of the given rows (the first is the title row). */
    static byte[] sheet(String[]... rows) throws Exception {
        XSSFWorkbook book = new XSSFWorkbook();
        Sheet sheet = book.createSheet("Sheet1");
        for (int r = 0; r < rows.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++) {
                row.createCell(c).setCellValue(rows[r][c]);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        return out.toByteArray();
    }

    /** Importing with reqCase=1: two cases naming a requirement's code are linked to it; imported again they are updated, steps and all. */
    @Test
    public void importAgainUpdatesCasesLinkedToRequirement() throws Exception {
        String tag = "q" + System.nanoTime();
        JSONObject req = JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "addReqAttribute", admin,
                "addType", "0", "reqName", tag, "reqState", "0", "reqPriority", "1", "attribute", "[]", "remark", "",
                "level", "1", "parentId", "0", "orderId", "0", "tier", "", "reqCode", "C" + tag, "reqTestType", "0"));
        assertTrue(call("saveCaseImportConfig", "splitFlag", "/", "columnArrtribute",
                "[{\"columName\":1,\"row\":1,\"column\":1,\"flag\":0,\"label\":\"用例目录\"},"
                        + "{\"columName\":2,\"row\":1,\"column\":2,\"flag\":0,\"label\":\"用例名称\"},"
                        + "{\"columName\":19,\"row\":1,\"column\":3,\"flag\":0,\"label\":\"需求编号\"}]",
                "columnContent", "[{\"columName\":7,\"column\":4,\"label\":\"步骤\"}]",
                "startSheet", "1", "endSheet", "1", "startRow", "2").getBoolean("flag"));
        for (String step : new String[] {"first", "second"}) {
            byte[] book = sheet(new String[] {"用例目录", "用例名称", "需求编号", "步骤"},
                    new String[] {tag, "a" + tag, "C" + tag, step}, new String[] {tag, "b" + tag, "C" + tag, step});
            JSONObject imported = JSONObject.fromObject(ProgramStart.upload(new TcCaseAction(), "importCase", admin,
                    "cases.xlsx", book, "reqCase", "1"));
            assertTrue(imported.toString(), imported.getBoolean("flag"));
            JSONArray found = find("a" + tag);
            assertEquals(found.toString(), 1, found.size());
            JSONArray steps = call("queryCaseDesignInfo", "caseId", found.getJSONObject(0).getString("id")).getJSONArray("stepList");
            assertEquals(steps.toString(), 1, steps.size());
            assertEquals(step, steps.getJSONObject(0).getString("step"));
        }
        assertEquals(2, count("testcenter_" + admin.getProjectID(), "select count(*) from allcase where rqid = ?", req.getInt("reqId")));
    }

    static int count(String database, String sql, Object... args) throws Exception {
        try (java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/" + database, "root", "");
                java.sql.PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            java.sql.ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt(1);
        }
    }

    /** The case list counts a case's two bugs; deleting the case unties them; deleting a group drops its case's review-task link. */
    @Test
    public void deletedCasesLeaveNoBugOrTaskLinks() throws Exception {
        JSONObject g = group("b" + System.nanoTime());
        JSONObject c = addCase(g, "buggy");
        for (int i = 0; i < 2; i++) {
            ProgramStart.call(new BugManageAction(), "bugReport", admin, "bug_table_alias", "b" + i + System.nanoTime(), "bug_text_table_additional_information", "",
                    "bug_table_category", "0", "category", "", "fk_case_id", c.getString("pkId"), "bug_table_reproducibility", "1",
                    "bug_table_severity", "1", "bug_table_priority", "1", "bug_table_deadline", "", "bug_table_handler_id", "1", "cycle_id", "",
                    "bug_text_table_description", "s", "runCaseId", "", "bug_table_summary", "b" + i, "bugfiletableId", "",
                    "runCaseFile", "[]", "customfield", "[]", "timePath", "", "bugcode", "", "transcode", "");
        }
        JSONArray rows = call("loadCaseList", "searchText", "", "currentPage", "1", "pageSize", "10", "tier", g.getString("tier"))
                .getJSONArray("rows");
        assertEquals(rows.toString(), "2", rows.getJSONObject(0).getString("connectUsecaseNum"));
        String bugs = "select count(*) from bug_table where project_id = ? and fk_case_id = ?";
        assertEquals(2, count("testcenter", bugs, admin.getProjectID(), c.getInt("pkId")));
        call("deleteUseCase", "caseId", c.getString("pkId"), "name", "[\"buggy\"]", "tableName", "[\"" + c.getString("tableName") + "\"]");
        assertEquals(0, count("testcenter", bugs, admin.getProjectID(), c.getInt("pkId")));

        JSONObject reviewed = addCase(g, "reviewed");
        JSONObject task = JSONObject.fromObject(ProgramStart.call(new TaskManageAction(), "createTask", admin, "taskName", "t" + System.nanoTime(),
                "linkType", "4", "startTime", "2026-12-01", "endTime", "2026-12-09", "status", "0", "taskDesc", "d",
                "moduleIdArr", "[{\"level\":1,\"id\":" + reviewed.getInt("pkId") + "}]", "userIdArr", "[1]", "ruleId", "0"));
        String project = "testcenter_" + admin.getProjectID(), links = "select count(*) from tc_task_links where tc_link_type = 4 and tc_link_id = ?";
        assertEquals(task.toString(), 1, count(project, links, reviewed.getString("pkId")));
        call("deleteCaseGroup", "parentId", g.getString("pkId"), "tier", g.getString("tier"));
        assertEquals(0, count(project, links, reviewed.getString("pkId")));
    }

    /** The case list's search takes terms on the list's columns joined by and, with their values as parameters; other text is refused. */
    @Test
    public void caseListSearchTakesColumnTermsOnly() throws Exception {
        JSONObject g = group("s" + System.nanoTime());
        addCase(g, "it's");
        addCase(g, "other");
        String tier = g.getString("tier");
        JSONObject found = call("loadCaseList", "searchText", " and name = 'it''s'", "currentPage", "1", "pageSize", "10", "tier", tier);
        assertEquals(found.toString(), 1, found.getInt("total"));
        assertThrows(NullPointerException.class, () -> call("loadCaseList", "searchText", " and name = 'it''s' or pk_id > 0",
                "currentPage", "1", "pageSize", "10", "tier", tier));
    }

    /** The two steps of a requirement's scene are imported into a case. */
    @Test
    public void sceneStepsAreImportedIntoACase() throws Exception {
        String n = "ss" + System.nanoTime();
        String req = JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "addReqAttribute", admin, "addType", "0",
                "reqName", n, "reqState", "0", "reqPriority", "1", "attribute", "[]", "remark", "", "level", "1", "parentId", "0",
                "orderId", "0", "tier", "", "reqCode", "C" + n, "reqTestType", "0")).getString("reqId");
        String scene = JSONObject.fromObject(ProgramStart.call(new TcSceneAction(), "editScene", admin, "reqId", req, "sceneId", "",
                "sceneName", n, "sceneRBT", "1", "sceneCom", "", "sceneMaster", "admin", "fileName", "", "filePath", "", "sceneDesc", "d",
                "oldSceneName", "", "oldTargetSource", "", "sceneLevel", "1")).getString("sceneId");
        ProgramStart.call(new TcSceneAction(), "addManualScene", admin, "fk_scene_id", scene, "precondition", "pre", "detail",
                "[{\"step\":\"open\",\"expectedResult\":\"r1\",\"description\":\"d1\"},"
                        + "{\"step\":\"close\",\"expectedResult\":\"r2\",\"description\":\"d2\"}]");
        String caseId = addCase(group(n), "c" + n).getString("pkId");
        JSONObject imported = call("importSceneSteps", "caseObj", "{\"caseId\":" + caseId + ",\"sceneId\":" + scene + "}");
        assertTrue(imported.toString(), imported.getBoolean("flag"));
        JSONArray steps = call("queryCaseDesignInfo", "caseId", caseId).getJSONArray("stepList");
        assertEquals(steps.toString(), 2, steps.size());
        assertEquals("close", steps.getJSONObject(1).getString("step"));
    }

    /** A group's two cases list without a tag, load by their ids from a cycle, and a case's review history answers. */
    @Test
    public void groupCasesListLoadByIdsAndShowHistory() throws Exception {
        String n = "l" + System.nanoTime();
        JSONObject g = group(n);
        String[] ids = {addCase(g, "c1").getString("pkId"), addCase(g, "c2").getString("pkId")};
        JSONObject listed = call("getCaseByGroupName", "pkId", g.getString("pkId"), "pageIndex", "1", "pageCount", "10",
                "detail", "[]", "condition", "");
        assertEquals(listed.toString(), 2, listed.getJSONArray("returnInfo").size());
        JSONObject plan = JSONObject.fromObject(ProgramStart.call(new TcPlanAction(), "addPlan", admin, "planName", n, "attribute", "[]",
                "startDate", "2026-12-01", "endDate", "2026-12-31", "desc", "d", "tier", "", "planType", "1", "mp", "", "cr", "", "hj", "",
                "planStatus", "0"));
        String cycle = JSONObject.fromObject(ProgramStart.call(new TcPlanAction(), "addPlanCycle", admin, "name", "c", "planId",
                plan.getString("pkId"), "startDate", "2026-12-01", "endDate", "2026-12-10", "cycleType", "1", "cycleId", "0", "desc", "d"))
                .getString("pkId");
        ProgramStart.call(new TcPlanAction(), "addCycleCase", admin, "cycleId", cycle, "review", "0",
                "caseClazz", "[{\"type\":1,\"id\":" + ids[0] + "},{\"type\":1,\"id\":" + ids[1] + "}]");
        JSONObject loaded = call("loadCase", "ids", ids[0] + "," + ids[1], "cycleId", cycle);
        assertEquals(loaded.toString(), 2, loaded.getJSONArray("caseArr").size());
        JSONObject history = call("loadItemHistory", "itemId", ids[0]);
        assertTrue(history.toString(), history.has("itemReviewHisArr"));
    }

    @Test
    public void casesAreImportedFromAnotherProjectsTree() throws Exception {
        JSONObject g = group("p" + System.nanoTime());
        String name = "case" + System.nanoTime();
        JSONObject c = addCase(g, name);
        String project = String.valueOf(admin.getProjectID());
        JSONObject reply = call("importCaseByProject", "proId", project, "flag", "false", "reqId", "-1",
                "caseClazz", "[{\"obj\":\"copied" + name + "/" + c.getInt("pkId") + "\"}]");
        assertEquals(reply.toString(), "引入用例成功!", reply.getString("info"));
        JSONArray found = find(name);
        int same = 0;
        for (int i = 0; i < found.size(); i++) {
            same += name.equals(found.getJSONObject(i).getString("name")) ? 1 : 0;
        }
        assertEquals(2, same);
    }

    /** A group taken from another project's tree comes with its cases. */
    @Test
    public void groupIsImportedWithItsCases() throws Exception {
        String name = "in" + System.nanoTime();
        JSONObject g = group("p" + name);
        addCase(g, name);
        JSONObject reply = call("importCaseByProject", "proId", String.valueOf(admin.getProjectID()), "flag", "false",
                "reqId", "-1", "caseClazz", "[{\"obj\":\"copied/" + g.getInt("pkId") + "\"}]");
        assertEquals(reply.toString(), "引入用例成功!", reply.getString("info"));
        int same = 0;
        for (Object found : find(name)) {
            same += name.equals(((JSONObject) found).getString("name")) ? 1 : 0;
        }
        assertEquals(2, same);
    }

    /** Deleting a case leaves the attachments of another module that has the case's id. */
    @Test
    public void deletedCaseLeavesOtherModulesFiles() throws Exception {
        JSONObject c = addCase(group("d" + System.nanoTime()), "gone");
        ProgramStart.upload(new UploadAction(), "addRequirementFile", admin, "spec.txt", "spec".getBytes("UTF-8"),
                "modelType", "2", "modelId", c.getString("pkId"), "remark", "", "modifyDate", "2026-12-01 00:00:00", "size", "4");
        JSONObject deleted = call("deleteCase", "caseId", c.getString("pkId"), "name", "gone", "tableName", c.getString("tableName"));
        assertTrue(deleted.toString(), deleted.getBoolean("flag"));
        assertEquals(1, JSONObject.fromObject(ProgramStart.call(new UploadAction(), "loadFiles", admin, "modelType", "2",
                "modelId", c.getString("pkId"))).getJSONArray("returnInfo").size());
    }

    @Test
    public void groupIsExportedToExcel() throws Exception {
        JSONObject g = group("e" + System.nanoTime());
        addCase(g, "exported");
        byte[] file = ProgramStart.download(new TcCaseAction(), "outCaseData", admin, "caseId", g.getString("pkId"),
                "tier", g.getString("tier"), "fileName", "cases.xls",
                "detail", "[{\"id\":1,\"flag\":0,\"abName\":\"目录\"},{\"id\":2,\"flag\":0,\"abName\":\"名称\"}]");
        HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(file));
        Sheet sheet = book.getSheetAt(0);
        assertEquals("名称", sheet.getRow(0).getCell(1).getStringCellValue());
        boolean found = false;
        for (int r = 1; r <= sheet.getLastRowNum(); r++) {
            found |= sheet.getRow(r) != null && sheet.getRow(r).getCell(1) != null
                    && "exported".equals(sheet.getRow(r).getCell(1).getStringCellValue());
        }
        assertTrue(found);
    }

    /** Exporting the whole case set (empty tier) writes its cases. */
    @Test
    public void wholeCaseSetIsExportedToExcel() throws Exception {
        String name = "whole" + System.nanoTime();
        addCase(group("s" + System.nanoTime()), name);
        byte[] file = ProgramStart.download(new TcCaseAction(), "outCaseData", admin, "caseId", "0", "tier", "",
                "fileName", "cases.xls", "detail", "[{\"id\":2,\"flag\":0,\"abName\":\"名称\"}]");
        Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(file)).getSheetAt(0);
        boolean found = false;
        for (int r = 1; r <= sheet.getLastRowNum(); r++) {
            found |= sheet.getRow(r) != null && name.equals(sheet.getRow(r).getCell(0).getStringCellValue());
        }
        assertTrue(found);
    }

    // A case's data and its components.

    /** Data saved for a case with saveCaseData is read back by getIOArg. */
    @Test
    public void savedCaseDataIsReadBack() throws Exception {
        JSONObject c = addCase(group("v" + System.nanoTime()), "data");
        assertTrue(call("saveCaseData", "caseId", c.getString("pkId"), "data",
                "[{\"name\":\"k1\",\"value\":\"v1\"},{\"name\":\"k2\",\"value\":\"v2\"}]").getBoolean("flag"));
        JSONArray data = call("getIOArg", "tableName", c.getString("tableName"), "type", "5").getJSONArray("returnInfo");
        assertEquals(data.toString(), 2, data.size());
        assertEquals("v2", data.getJSONObject(1).get("ioValue"));
    }

    /** Two components are linked to a case with addDependCom. */
    @Test
    public void twoComponentsAreLinkedToACase() throws Exception {
        JSONObject c = addCase(group("l" + System.nanoTime()), "linked");
        for (String step : new String[] {"dep1", "dep2"}) {
            JSONObject linked = call("addDependCom", "case_clazz", "c", "case_name", step, "dependRole", "", "dependCom", "", "descp", "",
                    "fk_com_id", TcSceneActionTest.component(admin, "user", "a"), "tableName", c.getString("tableName"),
                    "oldComName", "", "scriptName", "");
            assertTrue(linked.toString(), linked.getBoolean("flag"));
        }
    }

    /** A component's data whose last value is emptied is still read back whole. */
    @Test
    public void caseDataWithAnEmptyLastValueIsReadBack() throws Exception {
        String table = TcSceneActionTest.sceneWithCase(admin)[2];
        assertTrue(call("updateCaseAllData", "tableName", table, "detail", "[{\"caseName\":\"stepB\",\"name\":\"host\",\"value\":\"h1\"},"
                + "{\"caseName\":\"stepB\",\"name\":\"port\",\"value\":\"\"}]").getBoolean("flag"));
        JSONArray data = call("getCaseAllData", "tableName", table).getJSONArray("returnInfo");
        assertEquals(data.toString(), 4, data.size());
        assertEquals("", data.getJSONObject(3).get("value"));
        JSONObject info = call("queryCaseComParamInfo", "caseId", "0", "tableName", table);
        assertTrue(info.toString(), info.getBoolean("flag"));
        JSONArray params = info.getJSONObject("obj").getJSONArray("sceneComInfo").getJSONObject(1).getJSONArray("caseParams");
        assertEquals(params.toString(), 2, params.size());
        assertEquals("", params.getJSONObject(1).get("paramValue"));
    }
}
