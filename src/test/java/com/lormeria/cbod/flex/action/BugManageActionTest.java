package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.mail.internet.MimeMessage;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;

/**
 * Report a bug with attachments and mail notice, move a bug through its workflow, find bugs,
 * import bugs from Excel, export bugs to Excel, bug statistics, bug attachments.
 */
public class BugManageActionTest {

    private static int project;
    /** The local SMTP server the mail_server row points at (127.0.0.1:2525). */
    private static GreenMail smtp;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        project = ProgramStart.project();
        // as SessionConfigListener sets it at start (mail attachments are read under it)
        com.lormeria.cbod.servlet.SessionConfigListener.realPath = ProgramStart.CONTEXT.getRealPath("");
        // the administrator joins the project as project manager (role 5, an actor of every activity)
        ProgramStart.call(new ProjectManageAction(), "addUserForProject", admin(), "projectId", String.valueOf(project),
                "resourceStr", "[{\"user_id\":\"1\",\"userName\":\"admin\"}]", "roleStr", "[{\"id\":\"5\",\"name\":\"pm\"}]");
        smtp = new GreenMail(new ServerSetup(2525, "127.0.0.1", "smtp"))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        smtp.start();
        // the administrator subscribes to the project's mail notices
        ProgramStart.call(new ProjectAction(), "isBookMail", admin(), "projectId", String.valueOf(project),
                "userIds", "[{\"id\":1}]", "value", "1");
    }

    @AfterClass
    public static void stop() throws Exception {
        smtp.stop();
    }

    static UserSummary admin() {
        return ProgramStart.admin(project);
    }

    static int count(String sql) throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                ResultSet rs = conn.createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /** Reports a bug through bugReport with the given attachment ids; returns the reply. */
    static JSONObject report(String summary, String fileIds) throws Exception {
        return report(summary, fileIds, "1");
    }

    static JSONObject report(String summary, String fileIds, String handler) throws Exception {
        return report(admin(), summary, fileIds, handler);
    }

    /** Parameters given as {@code first} come before (and so win over) the defaults. */
    static JSONObject report(UserSummary reporter, String summary, String fileIds, String handler, String... first) throws Exception {
        String[] defaults = {
                "bug_table_alias", summary, "bug_text_table_additional_information", "", "bug_table_category", "0",
                "category", "", "fk_case_id", "0", "bug_table_reproducibility", "1", "bug_table_severity", "1",
                "bug_table_priority", "1", "bug_table_deadline", "", "bug_table_handler_id", handler, "cycle_id", "",
                "bug_text_table_description", "steps", "runCaseId", "", "bug_table_summary", summary,
                "bugfiletableId", fileIds, "runCaseFile", "[]", "customfield", "[]", "timePath", "", "bugcode", "",
                "transcode", ""};
        String[] params = java.util.Arrays.copyOf(first, first.length + defaults.length);
        System.arraycopy(defaults, 0, params, first.length, defaults.length);
        return JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "bugReport", reporter, params));
    }

    @Test
    public void reportBugWithAttachmentMailsTheSubscribers() throws Exception {
        JSONObject up = JSONObject.fromObject(ProgramStart.upload(new UploadAction(), "uploadBugFile", admin(),
                "log.txt", "attached log".getBytes("UTF-8"), "timePath", "", "bugId", "0"));
        assertEquals(true, up.getBoolean("flag"));
        String summary = "bug" + System.currentTimeMillis();
        JSONObject json = report(summary, "[{\"id\":" + up.getInt("pkId") + "}]");
        assertEquals(json.toString(), true, json.getBoolean("flag"));
        int bugId = json.getInt("bug_table_id");
        assertEquals(1, count("select count(*) from bug_table where id = " + bugId + " and summary = '" + summary + "'"));
        assertEquals(1, count("select count(*) from bug_file_table where bug_id = '" + bugId + "' and id = " + up.getInt("pkId")));
        String mail = null;
        for (int i = 0; i < 20 && mail == null; i++) { // notices of other tests' bugs may come first
            smtp.waitForIncomingEmail(500, smtp.getReceivedMessages().length + 1);
            for (MimeMessage message : smtp.getReceivedMessages()) {
                String raw = GreenMailUtil.getWholeMessage(message);
                if (raw.replace("=\r\n", "").contains(summary)) {
                    mail = raw;
                }
            }
        }
        assertTrue("no mail", mail != null);
        assertTrue(mail, mail.contains("attached log") || mail.contains("YXR0YWNoZWQgbG9n"));
    }

    static String one(String sql) throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                ResultSet rs = conn.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** New -> confirmed (quick) -> being fixed -> closed, a new handler, an added description, a merge. */
    @Test
    public void bugMovesThroughItsWorkflow() throws Exception {
        int bugId = report("flow " + System.currentTimeMillis(), "").getInt("bug_table_id");
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "operateWorkFlowQuick", admin(),
                "bugId", String.valueOf(bugId), "state", "stepinto", "tar_activity_id", "2",
                "bug_text_table_description", "", "sourceType", "0", "remark", "confirmed", "hangDesc", ""));
        assertEquals(json.toString(), true, json.getBoolean("flag"));
        assertEquals("2", one("select status from bug_table where id = " + bugId));
        for (String target : new String[] {"4", "6"}) {
            json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "operateWorkFlow", admin(),
                    "bugId", String.valueOf(bugId), "state", "stepinto", "tar_activity_id", target,
                    "custom_field", "[]", "bug_table_alias", "flow", "bug_text_table_additional_information", "",
                    "bug_table_category", "0", "category", "", "fk_case_id", "", "bug_table_reproducibility", "1",
                    "bug_table_severity", "2", "bug_table_priority", "2", "bug_table_deadline", "",
                    "bug_table_handler_id", "1", "bug_text_table_description", "steps", "bug_table_summary", "flow",
                    "bugfiletableId", "", "field", "[]", "statusLabel", ""));
            assertEquals(json.toString(), true, json.getBoolean("flag"));
            assertEquals(target, one("select status from bug_table where id = " + bugId));
            assertTrue(json.toString(), !json.toString().contains("\"id\":[")); // each next step by its activity id
        }
        json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "updateHandPerson", admin(),
                "bugId", String.valueOf(bugId), "handerId", "3", "type", "1", "date_modified", "2026-12-17 00:00:00",
                "username", "admin", "status", "closed", "remark", "hand over", "alias", "flow"));
        assertEquals(json.toString(), true, json.getBoolean("flag"));
        assertEquals("3", one("select handler_id from bug_table where id = " + bugId));
        json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "addBugDescription", admin(),
                "bugId", String.valueOf(bugId), "userName", "admin", "createDate", "", "description", "more info",
                "status", "closed"));
        assertEquals(json.toString(), true, json.getBoolean("flag"));
        assertEquals(1, count("select count(*) from bug_history_remark where bug_id = " + bugId + " and remark = 'more info'"));
    }

    /** A merge keeps the first bug with the merged text and takes the others out of the project. */
    @Test
    public void mergeKeepsTheFirstBug() throws Exception {
        int first = report("merge a " + System.currentTimeMillis(), "").getInt("bug_table_id");
        int second = report("merge b " + System.currentTimeMillis(), "").getInt("bug_table_id");
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "mergeBug", admin(),
                "bug", "{\"bugIdArr\":[" + first + "," + second + "],\"description\":\"merged text\",\"summary\":\"merged\"}"));
        assertEquals(json.toString(), true, json.getBoolean("flag"));
        assertEquals(String.valueOf(project), one("select project_id from bug_table where id = " + first));
        assertEquals("-1", one("select project_id from bug_table where id = " + second));
        assertEquals("merged text", one("select t.description from bug_table b join bug_text_table t on t.id = b.bug_text_id where b.id = " + first));
    }

    /** The reported bug is listed; a saved filter is listed and found again by its id. */
    @Test
    public void findBugsAndSaveFilter() throws Exception {
        String summary = "find " + System.currentTimeMillis();
        int bugId = report(summary, "").getInt("bug_table_id");
        String list = ProgramStart.call(new BugManageAction(), "getBugList", admin(), "startTime", "", "endTime", "",
                "user_ids", "", "statusId", "", "flag", "7", "orderData", "", "orderType", "-1", "pageIndex", "1", "pageCount", "1000");
        assertTrue(list, list.contains(summary));
        String name = "filter " + System.currentTimeMillis();
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "saveFilter", admin(),
                "filterName", name, "filterCondition", "", "filterStringName", "", "isPublic", "0", "id", "0"));
        assertEquals(json.toString(), true, json.getBoolean("flag"));
        String filters = ProgramStart.call(new BugManageAction(), "queryFilterList", admin());
        assertTrue(filters, filters.contains(name));
        json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "saveFilter", admin(),
                "filterName", name, "filterCondition", "", "filterStringName", "", "isPublic", "0", "id", "0"));
        assertEquals("filter_already_exist", json.optString("errorInfo"));
        int filterId = Integer.parseInt(one("select id from testcenter_" + project + ".filters_table where name = '" + name + "'"));
        json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "defaultFilter", admin(), "id", String.valueOf(filterId)));
        assertEquals(json.toString(), true, json.getBoolean("flag"));
        assertEquals("1", one("select is_public from testcenter_" + project + ".filters_table where id = " + filterId));
        assertTrue(bugId > 0);
    }

    /** Bugs listed by a field other than the category, without and with a condition. */
    @Test
    public void findBugsByField() throws Exception {
        String summary = "byfield " + System.currentTimeMillis();
        report(summary, "");
        String[] query = {"startTime", "", "endTime", "", "user_ids", "", "statusId", "", "flag", "7", "orderData", "",
                "orderType", "-1", "pageIndex", "1", "pageCount", "1000", "fieldType", "2", "catetoryId", "-1", "cycle", "",
                "condition", ""};
        String all = ProgramStart.call(new BugManageAction(), "getBugListByField", admin(), query);
        assertTrue(all, all.contains(summary));
        query[query.length - 1] = " and b.summary = '" + summary + "'";
        JSONObject one = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "getBugListByField", admin(), query));
        assertEquals(one.toString(), 1, one.getJSONArray("returnInfo").size());
        query[query.length - 1] = " and b.severity = 3 and b.summary = '" + summary + "'";
        one = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "getBugListByField", admin(), query));
        assertEquals(one.toString(), 0, one.getJSONArray("returnInfo").size());
        // terms on the bug's fields joined by and, their values as parameters; other text is refused (custom and bug fields)
        query[query.length - 1] = " and b.summary = '" + summary + "' or b.id > 0";
        for (String fieldType : new String[] {"2", "1"}) {
            query[19] = fieldType;
            assertFalse("widened by the condition", JSONObject.fromObject(ProgramStart.call(new BugManageAction(),
                    "getBugListByField", admin(), query)).has("returnInfo"));
        }
    }

    /** The export is an Excel workbook holding the reported bug. */
    @Test
    public void exportBugsToExcel() throws Exception {
        String summary = "export " + System.currentTimeMillis();
        report(summary, "");
        byte[] xls = ProgramStart.download(new BugManageAction(), "outBugExcel", admin(), "startTime", "", "endTime", "",
                "user_ids", "", "filterId", "", "statusId", "", "flag", "0", "orderData", "", "orderType", "-1", "cycle", "",
                "condition", "", "orderCondition", "",
                "fieldIds", "[{\"id\":\"-1\",\"name\":\"摘要\",\"label\":0},{\"id\":\"-2\",\"name\":\"状态\",\"label\":0}]");
        org.apache.poi.ss.usermodel.Workbook wb = org.apache.poi.ss.usermodel.WorkbookFactory.create(new java.io.ByteArrayInputStream(xls));
        StringBuilder all = new StringBuilder();
        for (org.apache.poi.ss.usermodel.Row row : wb.getSheetAt(0)) {
            for (org.apache.poi.ss.usermodel.Cell cell : row) {
                all.append(cell.toString()).append('|');
            }
        }
        assertTrue(all.toString(), all.indexOf(summary) >= 0);
    }

    /** This month's chart counts the bug reported today; a range over 31 days is refused. */
    @Test
    public void bugStatistics() throws Exception {
        report("stat " + System.currentTimeMillis(), "");
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "getReportData", admin(), "type", "1"));
        assertEquals(json.toString(), true, json.getBoolean("flag"));
        assertTrue(json.toString(), json.getJSONArray("returnInfo").size() > 0);
        json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "getReportData", admin(), "type", "2",
                "startTime", "2026-01-01 00:00:00", "endTime", "2026-03-01 00:00:00"));
        assertEquals(false, json.getBoolean("flag"));
    }

    /** The bug report of the project counts its bugs of the day by status and priority. */
    @Test
    public void bugReportCountsTheProjectsBugs() throws Exception {
        report("reported " + System.currentTimeMillis(), "");
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        String range = " and date_submitted between '" + day + " 00:00:00' and '" + day + " 23:59:59'";
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "getBugReport", admin(),
                "projectId", String.valueOf(project), "startTime", day + " 00:00:00", "endTime", day + " 23:59:59"));
        JSONObject status = json.getJSONArray("statusDataArr").getJSONObject(0);
        assertEquals(json.toString(), project, status.getInt("projectId"));
        assertEquals(count("select count(*) from bug_table where status = 1 and project_id = " + project + range), status.getInt("count1"));
        JSONObject priority = json.getJSONArray("severityDataArr").getJSONObject(0);
        assertEquals(count("select count(*) from bug_table where priority = 1 and project_id = " + project + range), priority.getInt("count1"));
        assertTrue(priority.getInt("count1") > 0);
    }

    /** The testers' daily report of a new project given only an end date shows last month. */
    @Test
    public void testReporterWithoutStartShowsLastMonth() throws Exception {
        int fresh = JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "addProject", ProgramStart.admin(-1),
                "projectName", "report " + System.nanoTime(), "status", "1", "enable", "1", "description", "")).getInt("id");
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "getTestReporter", admin(),
                "projectId", String.valueOf(fresh), "startTime", "", "endTime", day));
        java.util.Calendar month = java.util.Calendar.getInstance();
        month.add(java.util.Calendar.MONTH, -1);
        assertEquals(json.toString(), new java.text.SimpleDateFormat("yyyy-MM-01").format(month.getTime()),
                json.getJSONArray("charDate").getString(0));
    }

    static byte[] workbook(String[]... rows) throws Exception {
        org.apache.poi.hssf.usermodel.HSSFWorkbook wb = new org.apache.poi.hssf.usermodel.HSSFWorkbook();
        org.apache.poi.hssf.usermodel.HSSFSheet sheet = wb.createSheet("bugs");
        String[] head = {"name", "severity", "priority", "frequency", "description", "reporter", "handler"};
        for (int r = 0; r <= rows.length; r++) {
            String[] cells = r == 0 ? head : rows[r - 1];
            org.apache.poi.hssf.usermodel.HSSFRow row = sheet.createRow(r);
            for (int c = 0; c < cells.length; c++) {
                row.createCell(c).setCellValue(cells[c]);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        wb.write(out);
        return out.toByteArray();
    }

    /** Every row of the workbook becomes a bug; a sheet with an unknown severity imports nothing. */
    @Test
    public void importBugsFromExcel() throws Exception {
        String a = "imported a " + System.currentTimeMillis();
        String b = "imported b " + System.currentTimeMillis();
        JSONObject json = JSONObject.fromObject(ProgramStart.upload(new BugManageAction(), "importBug", admin(), "bugs.xls",
                workbook(new String[] {a, "严重", "高", "有时", "first", "admin", "admin"},
                        new String[] {b, "一般", "低", "经常", "second", "admin", "admin"})));
        assertEquals(json.toString(), true, json.getBoolean("flag"));
        assertEquals(1, count("select count(*) from bug_table where project_id = " + project + " and alias = '" + a + "' and severity = 2 and priority = 1"));
        assertEquals(1, count("select count(*) from bug_table where project_id = " + project + " and alias = '" + b + "' and reproducibility = 1"));

        String c = "imported c " + System.currentTimeMillis();
        json = JSONObject.fromObject(ProgramStart.upload(new BugManageAction(), "importBug", admin(), "bad.xls",
                workbook(new String[] {c, "严重", "高", "有时", "ok", "admin", "admin"},
                        new String[] {c, "nonsense", "高", "有时", "bad", "admin", "admin"})));
        assertEquals(false, json.getBoolean("flag"));
        assertEquals(0, count("select count(*) from bug_table where alias = '" + c + "'"));
    }

    /** The trend table comes back as an Excel workbook. */
    @Test
    public void bugReportTableToExcel() throws Exception {
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());

        byte[] xls = ProgramStart.download(new BugManageAction(), "importBugReportExcel", admin(), "str",
                "{\"horizontalAxis2\":[\"day\",\"new\"],\"bugReportTableData\":[{\"value0\":\"" + today + "\",\"value1\":\"7\"}]}");
        org.apache.poi.ss.usermodel.Sheet sheet = org.apache.poi.ss.usermodel.WorkbookFactory
                .create(new java.io.ByteArrayInputStream(xls)).getSheetAt(0);
        assertEquals("new", sheet.getRow(0).getCell(1).toString());
        assertEquals(today, sheet.getRow(1).getCell(0).toString());
        assertEquals("7", sheet.getRow(1).getCell(1).toString());
    }

    // ---- Report fields, bug statistics, custom values (a custom list field) ----

    /** A custom list field of the project (customizeFields.do addFields) with the given values; returns {id, column}. */
    static String[] customField(String values) throws Exception {
        String id = JSONObject.fromObject(ProgramStart.call(new CustomizeFieldsAction(), "addFields", admin(), "name", "cf" + System.nanoTime(),
                "type", "3", "minLength", "0", "maxLength", "20", "expression", "", "defaultValue", values, "visibleType", "0",
                "role", "0", "required", "0")).getString("id");
        return new String[] {id, one("select column_seq from testcenter_" + project + ".custom_field_project_table where field_id = " + id)};
    }

    /** Reports a bug under the category and gives it the custom values {@code values} ([{fieldId: column, fieldValue}]) through
     * updateBug. */
    static int bugWithValues(String summary, String category, String categoryName, String values) throws Exception {
        int bugId = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "bugReport", admin(), "bug_table_alias", summary,
                "bug_text_table_additional_information", "", "bug_table_category", category, "category", categoryName, "fk_case_id", "0",
                "bug_table_reproducibility", "1", "bug_table_severity", "1", "bug_table_priority", "1", "bug_table_deadline", "",
                "bug_table_handler_id", "1", "cycle_id", "", "bug_text_table_description", "steps", "runCaseId", "",
                "bug_table_summary", summary, "bugfiletableId", "", "runCaseFile", "[]", "customfield", "[]", "timePath", "",
                "bugcode", "", "transcode", "")).getInt("bug_table_id");
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "updateBug", admin(), "bugId", String.valueOf(bugId),
                "state", "", "tar_activity_id", "1", "custom_field", "[]", "bug_table_alias", summary,
                "bug_text_table_additional_information", "", "bug_table_category", category, "category", categoryName, "fk_case_id", "0",
                "fk_cycle_id", "", "bug_table_reproducibility", "1", "bug_table_severity", "1", "bug_table_priority", "1",
                "bug_table_deadline", "", "bug_table_handler_id", "1", "bug_text_table_description", "steps", "bug_table_summary", summary,
                "bugfiletableId", "", "field", values));
        assertEquals(json.toString(), true, json.getBoolean("flag"));
        return bugId;
    }

    /** The report fields offer a new category; three bugs under it, with a custom value, are counted by field, by category, by
     * custom field, by time, on a severity, status and priority axis, and in the charts of getNewBugFieldReportData. */
    @Test
    public void statisticsCountTheCategorysBugs() throws Exception {
        String name = "stat" + System.nanoTime();
        String category = JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "addCategory", admin(), "projectId",
                String.valueOf(project), "categoryName", name)).getString("id");
        String fields = ProgramStart.call(new BugManageAction(), "getNewBugField", admin());
        assertTrue(fields, fields.contains("{\"key\":\"" + name + "\""));
        String[] field = customField(name + ",other");
        for (int i = 0; i < 3; i++) {
            bugWithValues(name + i, category, name, "[{\"fieldId\":" + field[1] + ",\"fieldValue\":\"" + name + "\"}]");
        }
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "getFieldReportData", admin(), "field",
                "{\"fieldDValue\":\"" + name + ",other\",\"fieldCol\":\"" + field[1] + "\",\"startTime\":\"\",\"endTime\":\"\",\"isCategory\":false}"));
        assertTrue(json.toString(), json.toString().contains("{\"fieldValue\":\"" + name + "\",\"bugCount\":3}"));
        json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "getFieldReportData", admin(), "field",
                "{\"fieldDValue\":\"\",\"fieldCol\":\"0\",\"startTime\":\"\",\"endTime\":\"\",\"isCategory\":true}"));
        assertTrue(json.toString(), json.toString().contains("{\"fieldValue\":\"" + name + "\",\"bugCount\":3}"));
        String condition = "[{\"condition\":true,\"colId\":-1,\"valueStr\":\"" + name + "\"}]";
        String[][] axes = {{field[0], "2"}, {"-3", "8"}, {"-4", "8"}, {"-5", "6"}};
        for (String[] axis : axes) {
            json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "getBugFieldReportData", admin(), "fieldCondition",
                    "{\"condition\":" + condition + ",\"x_data_way\":1,\"x_data\":\"" + axis[0] + "\",\"group\":[{\"col_id\":\"-4\",\"name\":\"s\"}]}"));
            assertEquals(json.toString(), Integer.parseInt(axis[1]), json.getJSONArray("report_data").size());
            assertEquals(json.toString(), 3, json.getJSONArray("report_data").getJSONObject(0).getInt("s"));
        }
        json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "getBugFieldReportData", admin(), "fieldCondition",
                "{\"condition\":" + condition + ",\"x_data_way\":2,\"group\":[{\"beginTime\":\"2020-1-1\",\"endTime\":\"2099-1-1\"}]}"));
        assertEquals(json.toString(), 3, json.getJSONArray("report_data").getJSONObject(0).getInt("count"));

        String only = " and category = '" + name + "'";
        String group = "{\"group_field_coumn\":\"category\",\"group_field_name\":\"category\",\"group_field_value_arr\":[{\"name\":\"c\",\"value\":\"" + name + "\"}]}";
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        String next = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        String time = "\"time_way\":2,\"begin_time\":\"" + day + "\",\"end_time\":\"" + next + "\",\"time_section\":[]";
        String[][] charts = {{"1", "{\"x_field_column\":\"severity\",\"x_field_value_arr\":[{\"name\":\"s\",\"value\":\"1\"}],\"x_field_group\":" + group + "}"},
                {"3", "{\"x_field_column\":\"category\",\"x_field_value_arr\":[{\"name\":\"c\",\"value\":\"" + name + "\"}]}"},
                {"4", "{" + time + "}"}, {"2", "{" + time + ",\"time_group_field\":" + group + "}"}};
        for (String[] chart : charts) {
            json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "getNewBugFieldReportData", admin(), "x_type", chart[0],
                    "condition", only, "fieldCondition", chart[1]));
            assertEquals(json.toString(), true, json.getBoolean("flag"));
            assertEquals(json.toString(), 3, json.getJSONArray("bugReportData").getJSONObject(0).getInt("count"));
        }
    }

    /** loadField and loadFieldForDeskTop list a bug's values of two custom list fields. */
    @Test
    public void customValuesAreListed() throws Exception {
        String[] first = customField("a,b");
        String[] second = customField("c,d");
        int bugId = bugWithValues("values " + System.nanoTime(), "0", "",
                "[{\"fieldId\":" + first[1] + ",\"fieldValue\":\"b\"},{\"fieldId\":" + second[1] + ",\"fieldValue\":\"c\"}]");
        for (String desk : new String[] {"loadField", "loadFieldForDeskTop"}) {
            JSONObject json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), desk, admin(), "bugId", String.valueOf(bugId),
                    "projectId", String.valueOf(project))).getJSONObject("fieldArr");
            assertEquals(json.toString(), "b", json.getString(first[0]));
            assertEquals(json.toString(), "c", json.getString(second[0]));
        }
    }

    /** The search fields list each bug attribute of the session's template given to the project once. */
    @Test
    public void templateBugAttributesAreSearchFieldsOnce() throws Exception {
        String n = "sf" + System.nanoTime();
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "getAllCustomField", CustomizeFieldsActionTest.bugTemplate(n)));
        assertEquals(json.toString(), 2, json.getJSONArray("fieldArr").size());
        assertTrue(json.toString(), json.toString().contains(n + "1") && json.toString().contains(n + "2"));
    }

    /** Importing by module needs the project's saved import template first. */
    @Test
    public void importByModuleWithoutTemplateIsRefused() throws Exception {
        java.io.File cfg = new java.io.File(ProgramStart.CONTEXT.getRealPath("/file/" + project + "/bug/caseUploadConfig"));
        org.junit.Assume.assumeTrue(!cfg.exists() || cfg.list().length == 0);
        JSONObject json = JSONObject.fromObject(ProgramStart.upload(new BugManageAction(), "importBugByModule", admin(),
                "bugs.xls", workbook(new String[] {"m", "严重", "高", "有时", "x", "admin", "admin"})));
        assertEquals(false, json.getBoolean("flag"));
        assertTrue(json.toString(), !json.has("reqList") && json.getString("errorInfo").endsWith("!"));
    }

    /** A handler who has no role in the project cannot be given the bug; nothing is saved. */
    @Test
    public void handlerOutsideTheProjectIsRefused() throws Exception {
        String summary = "nohandler" + System.currentTimeMillis();
        assertEquals(false, report(summary, "", "999999").getBoolean("flag"));
        assertEquals(0, count("select count(*) from bug_table where summary = '" + summary + "'"));
    }

    /** A bug of another project does not block a summary; a second bug with it in the project is refused, nothing saved. */
    @Test
    public void repeatedSummaryIsRefused() throws Exception {
        int other = JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "addProjectNew", ProgramStart.admin(-1),
                "name", "twice " + System.nanoTime(), "status", "1", "enable", "1", "proCode", "W" + System.nanoTime(), "proInfo", "",
                "proType", "1", "parentSystem", "0", "pm", "1", "testType", "1", "scope", "1", "manager", "0", "number", "3",
                "attribute", "[]", "planBeginTime", "2026-12-01", "planEndTime", "2026-12-31")).getInt("id");
        ProgramStart.call(new ProjectManageAction(), "addUserForProject", ProgramStart.admin(other), "projectId", String.valueOf(other),
                "resourceStr", "[{\"user_id\":\"1\",\"userName\":\"admin\"}]", "roleStr", "[{\"id\":\"5\",\"name\":\"pm\"}]");
        String summary = "twice " + System.nanoTime();
        assertEquals(true, report(ProgramStart.admin(other), summary, "", "1").getBoolean("flag"));
        assertEquals(true, report(summary, "").getBoolean("flag"));
        JSONObject json = report(summary, "");
        assertEquals(json.toString(), false, json.getBoolean("flag"));
        assertEquals(2, count("select count(*) from bug_table where summary = '" + summary + "'"));
    }

    /** A step to an activity that does not follow the current one (new -> closed) is refused. */
    @Test
    public void stepSkippingTheWorkflowIsRefused() throws Exception {
        int bugId = report("skip " + System.currentTimeMillis(), "").getInt("bug_table_id");
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "operateWorkFlowQuick", admin(),
                "bugId", String.valueOf(bugId), "state", "stepinto", "tar_activity_id", "6",
                "bug_text_table_description", "", "sourceType", "0", "remark", "skip", "hangDesc", ""));
        assertEquals(json.toString(), false, json.getBoolean("flag"));
        assertEquals("1", one("select status from bug_table where id = " + bugId));
    }

    /** A submit of an activity the user has not stepped into (new -> closed) is refused. */
    @Test
    public void submitWithoutSteppingIntoIsRefused() throws Exception {
        int bugId = report("submit " + System.currentTimeMillis(), "").getInt("bug_table_id");
        UserSummary other = admin();
        other.setUserID(2);
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "operateWorkFlowQuick", other,
                "bugId", String.valueOf(bugId), "state", "submit", "tar_activity_id", "6",
                "bug_text_table_description", "", "sourceType", "0", "remark", "submit", "hangDesc", ""));
        assertEquals(json.toString(), false, json.getBoolean("flag"));
        assertEquals("1", one("select status from bug_table where id = " + bugId));
    }

    /** A user of user administration added to the project through project.do addUsers chooses it, reports a bug to
     * himself as handler and finds it on his desk (my tasks). */
    @Test
    public void memberAddedThroughTheProjectReportsAndHandlesABug() throws Exception {
        String name = "bm" + System.nanoTime();
        int userId = JSONObject.fromObject(ProgramStart.call(new UserAccountAction(), "editUser", ProgramStart.admin(-1), "id", "",
                "userName", name, "realName", name, "email", name + "@test.local", "role", "5", "mobile_phone", "", "tel_phone", "",
                "password", "111111", "enable", "1", "roleList", "", "companyId", "", "maxUserCount", "0", "useBeginDate", "",
                "useEndDate", "", "maxProjectcountNum", "0", "departId", "", "roleId", "", "resoueceCode", "", "price", "", "prieceDate", ""))
                .getInt("id");
        String ids = "[{\"id\":" + userId + "}]";
        assertEquals(true, JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "addUsers", admin(), "userIds", ids, "role", "2",
                "fun_groups", "[]")).get("flag"));
        assertEquals(true, JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "updateUserRight", admin(), "userIds", ids,
                "role", "3", "fun_groups", "[]")).get("flag"));
        UserSummary member = ProgramStart.admin(-1);
        member.setUserID(userId);
        member.setUserName(name);
        member.setLoginname(name);
        member.setRealname(name);
        JSONObject chosen = JSONObject.fromObject(ProgramStart.call(new LoginAction(), "loginSelectProgram", member,
                "projectId", String.valueOf(project), "language", "zn"));
        assertTrue(chosen.toString(), chosen.getBoolean("flag"));
        assertEquals("[3]", member.getAccessLevel().toString());
        JSONObject json = report(member, "member bug " + name, "", String.valueOf(userId));
        assertEquals(json.toString(), true, json.getBoolean("flag"));
        String desk = ProgramStart.call(new ProjectAction(), "loadMyAllTaskForBug", member, "pageIndex", "1", "pageCount", "50", "condition", "");
        assertTrue(desk, desk.contains("member bug " + name));
        ProgramStart.call(new ProjectAction(), "deleteUsers", admin(), "projectId", String.valueOf(project), "userIds", ids);
        ProgramStart.call(new LoginAction(), "loginSelectProgram", member, "projectId", String.valueOf(project), "language", "zn");
        assertEquals("[]", member.getAccessLevel().toString());
    }

    /** From the desk, outside the project: the bug follows the workflow the project's pm_project_info row carries. */
    @Test
    public void bugIsReportedFromTheDesk() throws Exception {
        String summary = "desk " + System.nanoTime();
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "bugReportForDeskTop", ProgramStart.admin(-1),
                "projectId", String.valueOf(project), "module_attribute", "0", "bug_table_alias", summary,
                "bug_text_table_additional_information", "", "bug_table_category", "0", "category", "", "fk_case_id", "0",
                "bug_table_reproducibility", "1", "bug_table_severity", "1", "bug_table_priority", "1", "bug_table_deadline", "",
                "bug_table_handler_id", "1", "cycle_id", "", "bug_text_table_description", "steps", "runCaseId", "",
                "bug_table_summary", summary, "bugfiletableId", "", "runCaseFile", "[]", "customfield", "[]", "timePath", "",
                "bugcode", "", "transcode", ""));
        assertEquals(json.toString(), true, json.get("flag"));
        assertEquals(1, count("select count(*) from bug_table where project_id = " + project + " and summary = '" + summary + "'"));
    }

    // ---- Categories, next/previous, a bug's requirement, workflow rows, filters, attachments ----

    /** getBugListByField over the bug table (fieldType 1) of all the project's bugs (flag 7); {@code first} wins. */
    static JSONArray listByField(String... first) throws Exception {
        String[] defaults = {"startTime", "", "endTime", "", "user_ids", "", "statusId", "", "flag", "7", "orderData", "",
                "orderType", "-1", "pageIndex", "1", "pageCount", "1000", "fieldType", "1", "catetoryId", "-1", "cycle", "", "condition", ""};
        String[] params = java.util.Arrays.copyOf(first, first.length + defaults.length);
        System.arraycopy(defaults, 0, params, first.length, defaults.length);
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "getBugListByField", admin(), params));
        assertEquals(json.toString(), true, json.getBoolean("flag"));
        return json.getJSONArray("returnInfo");
    }

    /** A category offers its role's people, is among the bug fields, lists the bugs of its sub-categories and has
     * its bar in the module chart. */
    @Test
    public void categoryOffersItsPeopleAndHoldsItsBugs() throws Exception {
        String name = "cat" + System.nanoTime();
        String projectId = String.valueOf(project);
        String cat = JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "addCategory", admin(), "projectId", projectId,
                "categoryName", name)).getString("id");
        ProgramStart.call(new ProjectAction(), "addRoleAndUser", admin(), "projectId", projectId, "parentId", cat, "type", "0",
                "roleIdStr", "[{\"id\":5,\"name\":\"pm\"}]", "userIdStr", "");
        String role = JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "queryAllCategory", admin(), "projectId", projectId,
                "parentId", cat)).getJSONArray("categoryList").getJSONObject(0).getString("id");
        ProgramStart.call(new ProjectAction(), "addRoleAndUser", admin(), "projectId", projectId, "parentId", role, "type", "1",
                "roleIdStr", "", "userIdStr", "[{\"id\":1,\"name\":\"admin\"}]");
        String offered = ProgramStart.call(new BugManageAction(), "loadCategoryInfoByCateId", admin(), "categoryId", cat);
        assertTrue(offered, offered.contains("{\"roleId\":5,\"userList\":[{\"userId\":1,"));
        String fields = ProgramStart.call(new BugManageAction(), "getDefaultField", admin());
        assertTrue(fields, fields.contains("{\"key\":\"" + name + "\""));
        report(admin(), name + " a", "", "1", "bug_table_category", cat);
        report(admin(), name + " b", "", "1", "bug_table_category", role);
        assertEquals(2, listByField("catetoryId", cat, "condition", " and b.summary like '" + name + "%'").size());
        String chart = ProgramStart.call(new BugManageAction(), "loadBugBranchChart", admin());
        assertTrue(chart, chart.contains("\"moduleName\":\"" + name + "\",\"bugCount\":1}"));
    }

    /** getBugUpOrDown: the bug after (type 2) or before (type 1) bug number {@code bugNewId} in the list (queryType 0) or in
     * saved filter {@code filter} (queryType 1). */
    static JSONObject step(String queryType, String filter, String bugNewId, String type) throws Exception {
        JSONObject json = upOrDown(queryType, filter, bugNewId, type);
        assertTrue(json.toString(), json.has("returnInfo"));
        return json.getJSONObject("returnInfo");
    }

    /** The whole answer of getBugUpOrDown, as {@link #step} asks it, with or without a bug (returnInfo). */
    static JSONObject upOrDown(String queryType, String filter, String bugNewId, String type) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "getBugUpOrDown", admin(), "startTime", "",
                "endTime", "", "user_ids", "", "statusId", "", "flag", "7", "orderData", "", "orderType", "-1", "id", filter,
                "bugId", bugNewId, "type", type, "queryType", queryType));
    }

    /** Next and previous step through the bugs of the list and of a saved filter. */
    @Test
    public void nextAndPreviousBug() throws Exception {
        String name = "step" + System.nanoTime();
        int first = report(name + " a", "").getInt("bug_table_id");
        int second = report(name + " b", "").getInt("bug_table_id");
        String filter = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "saveFilter", admin(), "filterName", name,
                "filterCondition", "summary:b.summary like '" + name + "%'", "filterStringName", "", "isPublic", "0", "id", "0"))
                .getString("pkId");
        for (String queryType : new String[] {"0", "1"}) {
            assertEquals(second, step(queryType, filter, one("select bug_new_id from bug_table where id = " + first), "2").getInt("id"));
            assertEquals(first, step(queryType, filter, one("select bug_new_id from bug_table where id = " + second), "1").getInt("id"));
        }
    }

    /** getBugListByFilter: the bugs of saved filter {@code filter}, narrowed by {@code condition}. */
    static JSONObject listBySavedFilter(String filter, String condition) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "getBugListByFilter", admin(), "startTime", "",
                "endTime", "", "user_ids", "", "statusId", "", "flag", "7", "orderData", "", "orderType", "-1", "pageIndex", "1",
                "pageCount", "1000", "condition", condition, "cycle", "", "id", filter));
    }

    /** A saved filter and the list's condition keep to terms on the bug's fields, their values as parameters; other text
     * is refused, not run. */
    @Test
    public void savedFilterKeepsToItsTerms() throws Exception {
        String name = "saved" + System.nanoTime();
        report(name + " a", "");
        int second = report(name + " b", "").getInt("bug_table_id");
        String filter = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "saveFilter", admin(), "filterName", name,
                "filterCondition", "summary:b.summary like '" + name + "%'", "filterStringName", "", "isPublic", "0", "id", "0"))
                .getString("pkId");
        JSONObject json = listBySavedFilter(filter, "");
        assertEquals(json.toString(), 2, json.getInt("total"));
        json = listBySavedFilter(filter, " and b.summary = '" + name + " b'");
        assertEquals(json.toString(), second, json.getJSONArray("returnInfo").getJSONObject(0).getInt("id"));
        assertFalse("widened by the list's condition", listBySavedFilter(filter, " or b.id > 0").has("returnInfo"));
        String wide = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "saveFilter", admin(), "filterName", name + "w",
                "filterCondition", "summary:b.summary like '" + name + "%' or b.id > 0", "filterStringName", "", "isPublic", "0",
                "id", "0")).getString("pkId");
        assertFalse("widened by the saved condition", listBySavedFilter(wide, "").has("returnInfo"));
        assertFalse("stepped by the saved condition", upOrDown("1", wide, one("select bug_new_id from bug_table where id = " + second), "1")
                .has("returnInfo"));
    }

    /** A bug on a case of a requirement's scene names the requirement in the list, in its workflow and when stepped back to. */
    @Test
    public void bugOnACaseNamesItsRequirement() throws Exception {
        String name = "onreq" + System.nanoTime();
        String rq = JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "addReqAttribute", admin(), "addType", "0",
                "reqName", name, "reqState", "0", "reqPriority", "1", "attribute", "[]", "remark", "", "level", "1", "parentId", "0",
                "orderId", "0", "tier", "", "reqCode", "C" + name, "reqTestType", "0")).getString("reqId");
        String scene = JSONObject.fromObject(ProgramStart.call(new TcSceneAction(), "editScene", admin(), "reqId", rq, "sceneId", "",
                "sceneName", name, "sceneRBT", "1", "sceneCom", "", "sceneMaster", "admin", "fileName", "", "filePath", "", "sceneDesc", "",
                "oldSceneName", "", "oldTargetSource", "", "sceneLevel", "1")).getString("sceneId");
        ProgramStart.call(new TcSceneAction(), "createHandCase", admin(), "fk_scene_id", scene, "data",
                "[{\"case_pk_id\":0,\"case_id\":\"" + name + "\"}]");
        String caseId = one("select pk_id from testcenter_" + project + ".allcase where fk_scene_id = " + scene);
        ProgramStart.call(new TcCaseAction(), "addCaseToReq", admin(), "caseId", caseId, "reqId", rq);
        int bugId = report(admin(), name, "", "1", "fk_case_id", caseId).getInt("bug_table_id");
        assertEquals(rq, listByField("condition", " and b.summary = '" + name + "'").getJSONObject(0).getString("rqId"));
        JSONObject flow = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "getWorkflowInfo", admin(),
                "curr_activity_id", "1", "statusId", "1", "bugId", String.valueOf(bugId)));
        assertEquals(flow.toString(), rq, flow.getString("reqId"));
        int later = report(name + " later", "").getInt("bug_table_id");
        assertEquals(rq, step("0", "0", one("select bug_new_id from bug_table where id = " + later), "1").getString("rqId"));
    }

    /** Bugs confirmed by a change of state, one and several at once, move on through their workflow. */
    @Test
    public void bugsChangedByStateMoveOn() throws Exception {
        int first = report("state " + System.nanoTime(), "").getInt("bug_table_id");
        int second = report("state " + System.nanoTime(), "").getInt("bug_table_id");
        int third = report("state " + System.nanoTime(), "").getInt("bug_table_id");
        assertEquals(true, JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "updateBugState", admin(), "id", "2",
                "bugId", String.valueOf(first), "date_modified", "2026-12-17 00:00:00", "username", "admin", "status", "confirmed",
                "remark", "by state", "originStatusId", "1")).get("flag"));
        assertEquals(true, JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "updateBugStateBath", admin(), "userId", "1",
                "status", "2", "idstr", second + "," + third)).get("flag"));
        for (int bugId : new int[] {first, second, third}) {
            assertEquals("2", one("select status from bug_table where id = " + bugId));
            JSONArray next = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "getWorkflowInfo", admin(),
                    "curr_activity_id", "2", "statusId", "2", "bugId", String.valueOf(bugId))).getJSONArray("activityList");
            assertTrue(next.toString(), next.toString().startsWith("[{\"id\":4,")); // being fixed
        }
    }

    /** The roles of a bug's next step are answered; a bug's workflow is reset to its first step. */
    @Test
    public void bugRolesAndWorkflowReset() throws Exception {
        int bugId = report("roles " + System.nanoTime(), "").getInt("bug_table_id");
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "getAllRole", admin(), "curr_activity_id", "1",
                "statusId", "1", "bugId", String.valueOf(bugId)));
        assertTrue(json.toString(), json.getBoolean("flag") && json.getJSONArray("roleList").toString().contains("{\"id\":5}"));
        ProgramStart.call(new BugManageAction(), "updateBugState", admin(), "id", "2", "bugId", String.valueOf(bugId),
                "date_modified", "2026-12-17 00:00:00", "username", "admin", "status", "confirmed", "remark", "", "originStatusId", "1");
        json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "resetBugActivity", admin(), "id",
                "[{\"id\":" + bugId + ",\"reportId\":1}]"));
        assertEquals(json.toString(), true, json.getBoolean("flag"));
        assertEquals("1", one("select sponsorship_total from bug_table where id = " + bugId)); // the current activity
    }

    /** The people of a role are answered when no name is searched for. */
    @Test
    public void peopleOfARoleWithoutAName() throws Exception {
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "loadUserByRole", admin(), "access_level", "5"));
        assertTrue(json.toString(), json.getJSONArray("userList").size() > 0);
    }

    /** A filter finds the project's bugs that match it. */
    @Test
    public void filterFindsMatchingBugs() throws Exception {
        String summary = "filtered " + System.nanoTime();
        int bugId = report(summary, "").getInt("bug_table_id");
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "searchBugByFilter", admin(), "filterString",
                " and a.status=1 and a.summary = '" + summary + "'"));
        assertEquals(json.toString(), bugId, json.getJSONArray("returnInfo").getJSONObject(0).getInt("id"));
        // terms on the bug's columns joined by and, their values as parameters; other text is refused
        json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "searchBugByFilter", admin(), "filterString",
                " and a.summary = '" + summary + "' or a.id > 0"));
        assertFalse(json.toString(), json.has("returnInfo"));
    }

    /** Attachments not yet tied to a bug leave their rows. */
    @Test
    public void unclaimedAttachmentsLeaveTheirRows() throws Exception {
        JSONObject up = JSONObject.fromObject(ProgramStart.upload(new UploadAction(), "uploadBugFile", admin(), "a.txt",
                "a".getBytes("UTF-8"), "timePath", "", "bugId", "0"));
        String timePath = up.getString("timePath");
        ProgramStart.upload(new UploadAction(), "uploadBugFile", admin(), "b.txt", "b".getBytes("UTF-8"), "timePath", timePath, "bugId", "0");
        assertEquals(2, count("select count(*) from bug_file_table where folder = '" + timePath + "'"));
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "deleteOtherBugFile", admin(), "bugId", "0",
                "timePath", timePath));
        assertEquals(json.toString(), true, json.getBoolean("flag"));
        assertEquals(0, count("select count(*) from bug_file_table where folder = '" + timePath + "'"));
    }

    /** A quick step with a hang reason stores it in the bug's value of the custom field named so. */
    @Test
    public void quickStepStoresTheHangReason() throws Exception {
        JSONObject field = JSONObject.fromObject(ProgramStart.call(new CustomizeFieldsAction(), "addFields", admin(), "name", "挂起原因",
                "type", "0", "minLength", "0", "maxLength", "200", "expression", "", "defaultValue", "", "visibleType", "0", "role", "0",
                "required", "0"));
        String column = "value" + one("select column_seq from testcenter_" + project + ".custom_field_project_table where field_id = "
                + field.getInt("id"));
        int bugId = report("hang " + System.nanoTime(), "").getInt("bug_table_id");
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "operateWorkFlowQuick", admin(),
                "bugId", String.valueOf(bugId), "state", "stepinto", "tar_activity_id", "2", "bug_text_table_description", "",
                "sourceType", "0", "remark", "", "hangDesc", "waits for parts"));
        assertEquals(json.toString(), true, json.getBoolean("flag"));
        assertEquals("waits for parts", one("select " + column + " from custom_field_value_table where bug_id = " + bugId));
    }
}
