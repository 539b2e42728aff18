package com.ixvavex.report.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STStyleType;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

/**
 * A Word template whose ${code} tag names a saved query definition is uploaded, bound (resolvingTemplate),
 * a template needs a heading ("heading 1" style) to group its tags, a data-list tag stands in a table; generated as Word with the query's rows, downloaded,
 * moved to another group and deleted; a report group is deleted with its sub-group. Files under file/tmpReportTemplateFile are removed.
 */
public class ReportTemplateActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static JSONObject call(Object action, String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call((org.apache.struts.action.Action) action, oper, ProgramStart.admin(-1), params));
    }

    @Test
    public void templateIsBoundGeneratedDownloadedAndDeleted() throws Exception {
        String stamp = "" + System.nanoTime();
        String code = "T" + stamp;
        JSONObject group = call(new ReportSysAction(), "saveQueryInfoGroup", "name", "g" + stamp, "tier", "");
        JSONObject parsed = call(new ReportSysAction(), "getAnalysisStructure", "type", "DATALIST",
                "qrySql", "select login_id from sys_user where id = 1", "groupId", group.getString("id"));
        String titles = "[{\"name\":\"login_id\",\"sequence\":1,\"originalIndentifierKey\":\"login_id_1\",\"indentifierKey\":\"login_id_1\",\"defaultDispName\":\"Login\"}]";
        assertTrue(call(new ReportSysAction(), "doAddSave", "code", code, "name", "q" + stamp, "groupId", group.getString("id"),
                "sourceType", "0", "strQueryStructureDefine", parsed.getJSONObject("paremeterModel").toString(),
                "strVariableDefine", "[]", "strTitleDefine", titles, "enableColAggregate", "0", "enableRowAggregate", "0").getBoolean("flag"));
        JSONObject rptGroup = call(new ReportTemplateAction(), "saveReportGroup", "name", "r" + stamp, "tier", "");

        XWPFDocument doc = new XWPFDocument();
        CTStyle heading = CTStyle.Factory.newInstance();
        heading.setStyleId("Heading1");
        heading.addNewName().setVal("heading 1");
        heading.setType(STStyleType.PARAGRAPH);
        doc.createStyles().addStyle(new XWPFStyle(heading));
        XWPFParagraph title = doc.createParagraph();
        title.setStyle("Heading1");
        title.createRun().setText("Users");
        doc.createTable(1, 1).getRow(0).getCell(0).setText("${" + code + "}");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        doc.write(bytes);
        byte[] template = bytes.toByteArray();

        // posted as a Flex upload: the form field "Filename" comes before the file
        JSONObject up = JSONObject.fromObject(ProgramStart.flexUpload(new ReportTemplateAction(), "uploadTemplate", ProgramStart.admin(-1),
                "rep.docx", template, "fileName", "rep" + stamp + ".docx"));
        assertTrue(up.toString(), up.getBoolean("flag"));
        String fileName = up.getString("fileName");
        File dir = new File(ProgramStart.WEB_ROOT + "file/tmpReportTemplateFile/" + fileName).getParentFile();
        String templateId = null;
        try {
            JSONObject bound = call(new ReportTemplateAction(), "resolvingTemplate", "fileName", fileName, "oriName", "rep" + stamp,
                    "groupId", rptGroup.optString("id", group.getString("id")));
            assertTrue(bound.toString(), bound.getBoolean("flag"));
            templateId = bound.getString("templateId");

            byte[] word = ProgramStart.download(new ReportTemplateAction(), "processReport", ProgramStart.admin(-1),
                    "templateId", templateId, "format", "WORD");
            assertTrue(new String(word, "UTF-8"), word.length > 2 && word[0] == 'P' && word[1] == 'K');
            String text = new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(word))).getText();
            java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new ByteArrayInputStream(word));
            String xml = "";
            for (java.util.zip.ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                if (e.getName().equals("word/document.xml")) {
                    xml = new String(zip.readAllBytes(), "UTF-8");
                }
            }
            assertTrue(xml, xml.contains("admin"));

            assertArrayEquals(template, ProgramStart.download(new ReportTemplateAction(), "doDownloadTemplate",
                    ProgramStart.admin(-1), "templateId", templateId));

            // the template moves to a sub-group; deleting the group deletes its sub-group
            JSONObject sub = call(new ReportTemplateAction(), "saveReportGroup", "name", "s" + stamp, "tier", rptGroup.getString("tier"));
            assertTrue(call(new ReportTemplateAction(), "updateReportTemplateInfo", "templateId", templateId, "name", "rep" + stamp,
                    "scurityPolicy", "0", "projectNewId", "0", "groupId", sub.getString("id"), "isactive", "1").getBoolean("flag"));
            assertEquals(1, call(new ReportTemplateAction(), "getRPTList", "page", "1", "rows", "10", "groupId", sub.getString("id")).getInt("total"));
            assertTrue(call(new ReportTemplateAction(), "deleteReportGroup", "id", rptGroup.getString("id"), "tier", rptGroup.getString("tier"))
                    .getBoolean("deleteResult"));
            try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                    ResultSet rs = conn.createStatement().executeQuery("select count(*) from tm_report_queryinfo_group where id = " + sub.getInt("id"))) {
                rs.next();
                assertEquals(0, rs.getInt(1));
            }
        } finally {
            if (templateId != null) {
                call(new ReportTemplateAction(), "deleteTemplate", "templateIds", templateId);
            }
            if (dir.isDirectory()) {
                for (File f : dir.listFiles()) {
                    f.delete();
                }
                dir.delete();
            }
            File store = dir.getParentFile();
            if (store.isDirectory() && store.list().length == 0) {
                store.delete();
            }
        }
    }

    /** Two templates chosen together (ids joined by ":") are both deleted, with their files. */
    @Test
    public void severalTemplatesAreDeletedAtOnce() throws Exception {
        String stamp = "" + System.nanoTime();
        JSONObject rptGroup = call(new ReportTemplateAction(), "saveReportGroup", "name", "r" + stamp, "tier", "");
        XWPFDocument doc = new XWPFDocument();
        CTStyle heading = CTStyle.Factory.newInstance();
        heading.setStyleId("Heading1");
        heading.addNewName().setVal("heading 1");
        heading.setType(STStyleType.PARAGRAPH);
        doc.createStyles().addStyle(new XWPFStyle(heading));
        XWPFParagraph title = doc.createParagraph();
        title.setStyle("Heading1");
        title.createRun().setText("Users");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        doc.write(bytes);
        File[] files = new File[2];
        String[] ids = new String[2];
        try {
            for (int i = 0; i < 2; i++) {
                String fileName = JSONObject.fromObject(ProgramStart.flexUpload(new ReportTemplateAction(), "uploadTemplate", ProgramStart.admin(-1),
                        "rep.docx", bytes.toByteArray(), "fileName", "rep" + i + stamp + ".docx")).getString("fileName");
                files[i] = new File(ProgramStart.WEB_ROOT + "file/tmpReportTemplateFile/" + fileName);
                JSONObject bound = call(new ReportTemplateAction(), "resolvingTemplate", "fileName", fileName, "oriName", "rep" + i + stamp,
                        "groupId", rptGroup.getString("id"));
                assertTrue(bound.toString(), bound.getBoolean("flag"));
                ids[i] = bound.getString("templateId");
            }
            assertTrue(call(new ReportTemplateAction(), "deleteTemplate", "templateIds", ids[0] + ":" + ids[1]).getBoolean("result"));
            assertEquals(0, call(new ReportTemplateAction(), "getRPTList", "page", "1", "rows", "10", "groupId", rptGroup.getString("id")).getInt("total"));
            assertFalse(files[0].exists());
            assertFalse(files[1].exists());
        } finally {
            for (File f : files) {
                if (f != null) {
                    f.delete();
                    f.getParentFile().delete();
                }
            }
            call(new ReportTemplateAction(), "deleteReportGroup", "id", rptGroup.getString("id"), "tier", rptGroup.getString("tier"));
        }
    }

    /** A report group saved again under its own name is updated, not refused as a duplicate of itself. */
    @Test
    public void reportGroupIsSavedAgainUnderItsOwnName() throws Exception {
        String stamp = "" + System.nanoTime();
        JSONObject group = call(new ReportTemplateAction(), "saveReportGroup", "name", "r" + stamp, "tier", "");
        try {
            assertEquals("0", call(new ReportTemplateAction(), "saveReportGroup", "id", group.getString("id"), "name", "r" + stamp,
                    "tier", group.getString("tier")).getString("info"));
        } finally {
            call(new ReportTemplateAction(), "deleteReportGroup", "id", group.getString("id"), "tier", group.getString("tier"));
        }
    }

    /** JSON table data items (sourceType 1, dataType 2): a header cell gets one set of cell properties with its width; equal header texts still generate. */
    @Test
    public void jsonTablesGetTheirWidthsOnce() throws Exception {
        String stamp = "" + System.nanoTime();
        JSONObject group = call(new ReportSysAction(), "saveQueryInfoGroup", "name", "g" + stamp, "tier", "");
        String[] tables = { "{\"title\":[{\"headText\":\"A\",\"dataField\":\"a\"}],\"value\":[{\"a\":\"1\"}]}",
                "{\"title\":[{\"headText\":\"A\",\"dataField\":\"a\"},{\"headText\":\"A\",\"dataField\":\"b\"}],\"value\":[{\"a\":\"1\",\"b\":\"2\"}]}" };
        for (int t = 0; t < 2; t++) {
            assertTrue(call(new ReportSysAction(), "doAddSave", "code", "J" + t + stamp, "name", "q" + t + stamp, "groupId", group.getString("id"),
                    "sourceType", "1", "dataType", "2", "type", "2", "dataValue", tables[t]).getBoolean("flag"));
        }
        XWPFDocument doc = new XWPFDocument();
        CTStyle heading = CTStyle.Factory.newInstance();
        heading.setStyleId("Heading1");
        heading.addNewName().setVal("heading 1");
        heading.setType(STStyleType.PARAGRAPH);
        doc.createStyles().addStyle(new XWPFStyle(heading));
        XWPFParagraph title = doc.createParagraph();
        title.setStyle("Heading1");
        title.createRun().setText("Tables");
        doc.createTable(1, 1).getRow(0).getCell(0).setText("${J0" + stamp + "}");
        doc.createParagraph();
        doc.createTable(1, 1).getRow(0).getCell(0).setText("${J1" + stamp + "}");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        doc.write(bytes);
        String fileName = JSONObject.fromObject(ProgramStart.flexUpload(new ReportTemplateAction(), "uploadTemplate", ProgramStart.admin(-1),
                "json.docx", bytes.toByteArray(), "fileName", "json" + stamp + ".docx")).getString("fileName");
        File dir = new File(ProgramStart.WEB_ROOT + "file/tmpReportTemplateFile/" + fileName).getParentFile();
        String templateId = call(new ReportTemplateAction(), "resolvingTemplate", "fileName", fileName, "oriName", "json" + stamp,
                "groupId", group.getString("id")).getString("templateId");
        try {
            byte[] word = ProgramStart.download(new ReportTemplateAction(), "processReport", ProgramStart.admin(-1), "templateId", templateId, "format", "WORD");
            assertTrue(new String(word, "UTF-8"), word.length > 2 && word[0] == 'P' && word[1] == 'K');
            List<org.apache.poi.xwpf.usermodel.XWPFTable> drawn = new XWPFDocument(new ByteArrayInputStream(word)).getTables();
            org.apache.poi.xwpf.usermodel.XWPFTableCell head = drawn.get(0).getRow(0).getCell(0);
            assertEquals(head.getCTTc().toString(), 1, head.getCTTc().selectPath(
                    "declare namespace w='http://schemas.openxmlformats.org/wordprocessingml/2006/main' ./w:tcPr").length);
            assertTrue(head.getCTTc().getTcPr().isSetTcW());
            assertEquals("2", drawn.get(1).getRow(1).getCell(1).getText());
        } finally {
            call(new ReportTemplateAction(), "deleteTemplate", "templateIds", templateId);
            for (File f : dir.isDirectory() ? dir.listFiles() : new File[0]) {
                f.delete();
            }
            dir.delete();
            String[] where = { "page", "1", "rows", "10", "groupId", group.getString("id"), "tier", group.getString("tier") };
            net.sf.json.JSONArray rows = call(new ReportSysAction(), "getQueryInfos", where).getJSONArray("rows");
            for (int i = 0; i < rows.size(); i++) {
                call(new ReportSysAction(), "deleteInfos", "infoIds", rows.getJSONObject(i).getString("id"), "infoNames", rows.getJSONObject(i).getString("name"));
            }
            call(new ReportSysAction(), "deleteQueryInfoGroup", "id", group.getString("id"), "tier", group.getString("tier"));
        }
    }

    /** A data-list tag whose query aggregates its column (MAX, colAggregateType 3) ends with a row holding the greatest number. */
    @Test
    public void maxAggregateRowHoldsTheGreatestNumber() throws Exception {
        List<XWPFTableRow> rows = dataListReport("M", "select 9 as v union all select 10 union all select null",
                "[{\"name\":\"v\",\"sequence\":1,\"originalIndentifierKey\":\"v_1\",\"indentifierKey\":\"v_1\",\"defaultDispName\":\"V\"}]",
                "enableColAggregate", "1", "colAggregateType", "3", "enableRowAggregate", "0");
        assertEquals("10", rows.get(rows.size() - 1).getCell(0).getText());
    }

    /** Row aggregation (SUM, rowAggregateType 0): a row with a text cell shows an error, later rows still get their sum, in full precision. */
    @Test
    public void sumColumnContinuesAfterAFailingRow() throws Exception {
        List<XWPFTableRow> rows = dataListReport("S", "select 'x' as a, 1 as b union all select '16777216', 1",
                "[{\"name\":\"a\",\"sequence\":1,\"originalIndentifierKey\":\"a_1\",\"indentifierKey\":\"a_1\",\"defaultDispName\":\"A\"},"
                        + "{\"name\":\"b\",\"sequence\":2,\"originalIndentifierKey\":\"b_2\",\"indentifierKey\":\"b_2\",\"defaultDispName\":\"B\"}]",
                "enableColAggregate", "0", "enableRowAggregate", "1", "rowAggregateType", "0");
        assertTrue(rows.get(1).getCell(2).getText(), rows.get(1).getCell(2).getText().startsWith("错误"));
        assertEquals("1.6777217E7", rows.get(2).getCell(2).getText());
    }

    /**
     * Saves a data-list query item (code prefix, SQL, title define and aggregate settings), binds it in a template holding one
     * table with its tag, generates the Word report and answers that table's rows; the template, item and group are deleted after.
     */
    private static List<XWPFTableRow> dataListReport(String prefix, String sql, String titles, String... aggregate) throws Exception {
        String stamp = "" + System.nanoTime();
        JSONObject group = call(new ReportSysAction(), "saveQueryInfoGroup", "name", "g" + stamp, "tier", "");
        JSONObject parsed = call(new ReportSysAction(), "getAnalysisStructure", "type", "DATALIST",
                "qrySql", sql, "groupId", group.getString("id"));
        List<String> save = new ArrayList<String>(Arrays.asList("code", prefix + stamp, "name", "q" + stamp, "groupId", group.getString("id"),
                "sourceType", "0", "strQueryStructureDefine", parsed.getJSONObject("paremeterModel").toString(), "strVariableDefine", "[]",
                "strTitleDefine", titles));
        save.addAll(Arrays.asList(aggregate));
        assertTrue(call(new ReportSysAction(), "doAddSave", save.toArray(new String[0])).getBoolean("flag"));
        XWPFDocument doc = new XWPFDocument();
        CTStyle heading = CTStyle.Factory.newInstance();
        heading.setStyleId("Heading1");
        heading.addNewName().setVal("heading 1");
        heading.setType(STStyleType.PARAGRAPH);
        doc.createStyles().addStyle(new XWPFStyle(heading));
        XWPFParagraph title = doc.createParagraph();
        title.setStyle("Heading1");
        title.createRun().setText("Aggregate");
        doc.createTable(1, 1).getRow(0).getCell(0).setText("${" + prefix + stamp + "}");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        doc.write(bytes);
        String fileName = JSONObject.fromObject(ProgramStart.flexUpload(new ReportTemplateAction(), "uploadTemplate", ProgramStart.admin(-1),
                "agg.docx", bytes.toByteArray(), "fileName", "agg" + stamp + ".docx")).getString("fileName");
        File dir = new File(ProgramStart.WEB_ROOT + "file/tmpReportTemplateFile/" + fileName).getParentFile();
        String templateId = call(new ReportTemplateAction(), "resolvingTemplate", "fileName", fileName, "oriName", "agg" + stamp,
                "groupId", group.getString("id")).getString("templateId");
        try {
            byte[] word = ProgramStart.download(new ReportTemplateAction(), "processReport", ProgramStart.admin(-1), "templateId", templateId, "format", "WORD");
            return new XWPFDocument(new ByteArrayInputStream(word)).getTables().get(0).getRows();
        } finally {
            call(new ReportTemplateAction(), "deleteTemplate", "templateIds", templateId);
            for (File f : dir.isDirectory() ? dir.listFiles() : new File[0]) {
                f.delete();
            }
            dir.delete();
            String[] where = { "page", "1", "rows", "10", "groupId", group.getString("id"), "tier", group.getString("tier") };
            call(new ReportSysAction(), "deleteInfos", "infoIds", call(new ReportSysAction(), "getQueryInfos", where)
                    .getJSONArray("rows").getJSONObject(0).getString("id"), "infoNames", "q" + stamp);
            call(new ReportSysAction(), "deleteQueryInfoGroup", "id", group.getString("id"), "tier", group.getString("tier"));
        }
    }
}
