package com.lormeria.cbod.flex.mc.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.text.rtf.RTFEditorKit;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;
import com.lormeria.cbod.flex.action.AutoTestReportAction;
import com.lormeria.cbod.flex.action.ProjectAction;
import com.lormeria.cbod.servlet.SessionConfigListener;

/**
 * Browsing the results of automated runs: the run list, one run's details, deleting a run's log. The run is
 * stored as an ended run leaves it (allrun row, its allrun_set and allrun_caselog rows, as EXTExecutorActionTest.runSetOnAgent
 * leaves them). Its results exported as Excel, PDF and Word, and the compare report mailed.
 */
public class AutoRunListActionTest {

    private static int project;
    private static UserSummary admin;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        project = ProgramStart.project();
        admin = ProgramStart.admin(project);
    }

    private static String call(String oper, String... params) throws Exception {
        return ProgramStart.call(new AutoRunListAction(), oper, admin, params);
    }

    /** An ended run of one set, one case and one component with the given state; returns its run name. */
    private static String[] storedRun(String caseState) throws Exception {
        String tag = String.valueOf(System.nanoTime());
        String table = "RUN_T" + tag;
        String d = "testcenter_" + project + ".";
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            PreparedStatement ps = conn.prepareStatement("insert into " + d + "allrun(project_id,sourcedb,runtimetable,runname,runner,setname,"
                    + "description,state,start,finish,maxreqlevel,versionname,exec_type,newsqlin) values(?,'',?,?,'admin',?,'',-1,"
                    + "'2026-12-17 02:25:19','2026-12-17 02:25:22',1,'',1,'''SER1''')");
            ps.setInt(1, project);
            ps.setString(2, table);
            ps.setString(3, "run" + tag);
            ps.setString(4, "S" + tag);
            ps.executeUpdate();
            ps = conn.prepareStatement("insert into " + d + "allrun_set(project_id,case_name,case_clazz,case_type,case_role,table_name,wl_action,"
                    + "case_state,set_name,runname) values(?,?,?,?,'',?,1,?,?,?)");
            Object[][] rows = { { "set" + tag + "#case" + tag, "", "0", "C" + tag, caseState, "S" + tag },
                    { "set" + tag + "#case" + tag + "#login" + tag, "login" + tag, "2", "C" + tag, caseState, "C" + tag } };
            for (Object[] r : rows) {
                ps.setInt(1, project);
                for (int i = 0; i < r.length; i++) {
                    ps.setObject(i + 2, r[i]);
                }
                ps.setString(8, table);
                ps.executeUpdate();
            }
            ps = conn.prepareStatement("insert into " + d + "allrun_caselog(project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,"
                    + "checktotal,checkfailed,state,set_name,runname,table_name,exec_ip,port,device) values(?,-1,?,?,?,?,0,?,?,0,0,?,?,?,?,'127.0.0.1','1','SER1')");
            Object[][] logs = { { "set" + tag + "#case" + tag + "#login" + tag, "login" + tag, 2, 0, 0, 0, caseState, "C" + tag, null },
                    { "set" + tag + "#case" + tag, "", 0, 1, "2".equals(caseState) ? 1 : 0, "2".equals(caseState) ? 0 : 1, caseState, "S" + tag, "C" + tag } };
            for (Object[] r : logs) {
                ps.setInt(1, project);
                for (int i = 0; i < r.length - 2; i++) {
                    ps.setObject(i + 2, r[i]);
                }
                ps.setObject(9, r[7]);
                ps.setString(10, table);
                ps.setObject(11, r[8]);
                ps.executeUpdate();
            }
        }
        return new String[] { "run" + tag, table };
    }

    private static JSONObject list(String runName) throws Exception {
        JSONObject list = JSONObject.fromObject(call("findAllRunList", "runner", "", "cycleId", "-1", "startTime", "", "endTime", "",
                "pageIndex", "1", "pageCount", "20", "versionName", "", "runName", runName));
        assertTrue(list.toString(), list.getBoolean("flag"));
        return list;
    }

    /** An ended run is found in the run list, its details count cases, components and devices, and it can be deleted. */
    @Test
    public void runIsListedDetailedAndDeleted() throws Exception {
        String[] run = storedRun("2");
        JSONObject list = list(run[0]);
        assertEquals(1, list.getInt("total"));
        assertEquals(run[1], list.getJSONArray("returnInfo").getJSONObject(0).getString("runtimetable"));
        JSONObject detail = JSONObject.fromObject(call("getRunDetailInfo", "runName", run[1])).getJSONObject("runDetailInfo");
        assertTrue(detail.toString(), detail.getBoolean("flag"));
        assertEquals(1, detail.getInt("casesuccess"));
        assertEquals(1, detail.getInt("comsuccess"));
        assertEquals("100.00%", detail.getJSONArray("runDeviceDetailInfo").getJSONObject(0).getString("rate"));
        assertTrue(JSONObject.fromObject(call("deleteAutoLog", "runNames", run[1])).getBoolean("flag"));
        assertEquals(0, list(run[0]).getInt("total"));
    }

    /** A run-log screenshot is sent to a session of its project; to a session of another project naming it, nothing is sent. */
    @Test
    public void runLogImageIsOfTheSessionProject() throws Exception {
        String tag = String.valueOf(System.nanoTime());
        File shot = File.createTempFile("shot", ".png");
        try {
            Files.write(shot.toPath(), new byte[] { 1, 2, 3 });
            try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                    PreparedStatement ps = conn.prepareStatement("insert into testcenter_" + project
                            + ".allrun_set_img(project_id, comname, name, set_name, runname, imgpath) values(?, 'login', 'shot.png', ?, ?, ?)")) {
                ps.setInt(1, project);
                ps.setString(2, "C" + tag);
                ps.setString(3, "RUN_T" + tag);
                ps.setString(4, shot.getPath());
                ps.executeUpdate();
            }
            String[] params = { "projectId", String.valueOf(project), "runTable", "RUN_T" + tag, "name", "shot.png", "setName", "C" + tag,
                    "comName", "login" };
            assertArrayEquals(new byte[] { 1, 2, 3 }, ProgramStart.download(new AutoRunListAction(), "getRunLogImages", admin, params));
            assertEquals(0, ProgramStart.download(new AutoRunListAction(), "getRunLogImages", ProgramStart.admin(project + 1), params).length);
        } finally {
            shot.delete();
        }
    }

    /** With a start-time filter the run list's total counts only the runs the list shows. */
    @Test
    public void startTimeFilterAppliesToTotal() throws Exception {
        String[] run = storedRun("2");
        JSONObject list = JSONObject.fromObject(call("findAllRunList", "runner", "", "cycleId", "-1", "startTime", "2026-12-18", "endTime", "",
                "pageIndex", "1", "pageCount", "20", "versionName", "", "runName", run[0]));
        assertTrue(list.toString(), list.getBoolean("flag"));
        assertEquals(0, list.getJSONArray("returnInfo").size());
        assertEquals(0, list.getInt("total"));
    }

    /** A component's data output whose last field is empty is shown with the other fields. */
    @Test
    public void dataOutputWithEmptyLastFieldIsShown() throws Exception {
        String[] run = storedRun("2");
        String tag = run[1].substring(5);
        String com = "set" + tag + "#case" + tag + "#login" + tag;
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                PreparedStatement ps = conn.prepareStatement("insert into testcenter_" + project
                        + ".allrun_set_io(project_id,type,name,value,description,set_name,runname,sequence) values(?,'4',?,?,?,?,?,1)")) {
            ps.setInt(1, project);
            ps.setString(2, com);
            ps.setString(3, "v1\0");
            ps.setString(4, "f1\0f2");
            ps.setString(5, "C" + tag);
            ps.setString(6, run[1]);
            ps.executeUpdate();
        }
        JSONObject log = JSONObject.fromObject(call("getRunLogInfos", "runName", run[1], "setName", "C" + tag, "comName", com, "deviceId", "SER1"));
        assertTrue(log.toString(), log.getBoolean("flag"));
        assertEquals(2, log.getJSONArray("dataList").size());
        assertEquals("f2", log.getJSONArray("dataList").getJSONObject(1).getString("name"));
    }

    /** A failed case counts as failed, for the run and for its device. */
    @Test
    public void failedCaseIsCountedAsFailed() throws Exception {
        String[] run = storedRun("3");
        JSONObject detail = JSONObject.fromObject(call("getRunDetailInfo", "runName", run[1])).getJSONObject("runDetailInfo");
        assertTrue(detail.toString(), detail.getBoolean("flag"));
        assertEquals(0, detail.getInt("casesuccess"));
        assertEquals(1, detail.getInt("casefail"));
        assertEquals(1, detail.getJSONArray("runDeviceDetailInfo").getJSONObject(0).getInt("fail"));
    }

    /** The videos of a run are sent zipped; the run's screenshot folders are passed over. */
    @Test
    public void runVideosAreZipped() throws Exception {
        File dir = new File(ProgramStart.WEB_ROOT + "file/" + project + "/autoRunResult/RUN_V" + System.nanoTime());
        new File(dir, "SER1/CaptureScreen").mkdirs();
        Files.write(new File(dir, "SER1/CaptureScreen/shot.png").toPath(), new byte[] { 1 });
        byte[] video = { 7, 8, 9 };
        Files.write(new File(dir, "login.rar").toPath(), video);
        assertArrayEquals(video, entry(ProgramStart.download(new AutoRunListAction(), "downLoadVideos", admin, "runName", dir.getName()), ".rar"));
    }

    /** The run's details go to the response as an Excel workbook. */
    @Test
    public void runDetailsAreExportedToExcel() throws Exception {
        String[] run = storedRun("2");
        byte[] xls = ProgramStart.download(new AutoRunListAction(), "exportRunDetailInfoToExcel", admin,
                "runTableArray", "[{\"runTable\":\"" + run[1] + "\",\"runName\":\"" + run[0] + "\",\"start\":\"s\",\"finish\":\"f\",\"runner\":\"admin\"}]");
        org.apache.poi.ss.usermodel.Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
        assertEquals("运行名称:" + run[0], sheet.getRow(1).getCell(0).getStringCellValue());
        assertEquals(1, (int) sheet.getRow(6).getCell(2).getNumericCellValue());
    }

    /** The compatibility report of a run is filled from the shipped sample and sent zipped. */
    @Test
    public void compatibilityReportIsZipped() throws Exception {
        SessionConfigListener.realPath = ProgramStart.CONTEXT.getRealPath("");
        String[] run = storedRun("2");
        byte[] zip = ProgramStart.download(new AutoRunListAction(), "putRunDetailInfo", admin, "runName", run[0],
                "runtimetable", run[1], "runners", "", "compatibilityName", "compat" + run[1]);
        assertTrue(new XSSFWorkbook(new ByteArrayInputStream(entry(zip, ".xlsx"))).getNumberOfSheets() > 5);
    }

    /** The compatibility report counts every device of a set in the set's CPU figures, not only the first one. */
    @Test
    public void compatibilityReportCountsEveryDeviceOfASet() throws Exception {
        SessionConfigListener.realPath = ProgramStart.CONTEXT.getRealPath("");
        String[] run = storedRun("2");
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                PreparedStatement ps = conn.prepareStatement("insert into testcenter_" + project
                        + ".app_performance(runname,deviceid,inittime,avgcpu,avgstorage,sum,avgfps,name) values(?,?,'1','3%','50MB','5KB','60',?)")) {
            for (String device : new String[] { "D1", "D2" }) {
                ps.setString(1, run[1]);
                ps.setString(2, device + run[1]);
                ps.setString(3, "S" + run[1]);
                ps.executeUpdate();
            }
        }
        byte[] zip = ProgramStart.download(new AutoRunListAction(), "putRunDetailInfo", admin, "runName", run[0],
                "runtimetable", run[1], "runners", "", "compatibilityName", "compat" + run[1]);
        XSSFWorkbook report = new XSSFWorkbook(new ByteArrayInputStream(entry(zip, ".xlsx")));
        assertEquals(2, (int) report.getSheetAt(5).getRow(64).getCell(2).getNumericCellValue());
    }

    /** The project's compare report reaches the project's subscribers through the configured mail server port. */
    @Test
    public void reportIsMailedToSubscribers() throws Exception {
        SessionConfigListener.realPath = ProgramStart.CONTEXT.getRealPath("");
        String to = "sub" + System.nanoTime() + "@localhost";
        int userId;
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                PreparedStatement ps = conn.prepareStatement("insert into user_table (username, realname, access_level, enabled, current_project_id,"
                        + " email, password, protected, failed_login_count, login_count, lost_password_request_count)"
                        + " values (?, 'sub', 3, 1, -1, ?, '', 0, 0, 0, 0)", java.sql.Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, to);
            ps.setString(2, to);
            ps.executeUpdate();
            java.sql.ResultSet rs = ps.getGeneratedKeys();
            rs.next();
            userId = rs.getInt(1);
        }
        String ids = "[{\"id\":" + userId + "}]";
        ProgramStart.call(new ProjectAction(), "addUsers", admin, "userIds", ids, "role", "3", "fun_groups", "[]");
        ProgramStart.call(new ProjectAction(), "isBookMail", admin, "projectId", "" + project, "userIds", ids, "value", "1");
        JSONObject server = JSONObject.fromObject(ProgramStart.call(new com.lormeria.cbod.flex.action.EmailManageAction(), "queryMial", admin));
        GreenMail smtp = new GreenMail(new ServerSetup(server.getInt("port"), server.getString("host"), "smtp"))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        smtp.start();
        try {
            admin.setProjectName("p" + System.nanoTime());
            JSONObject sent = JSONObject.fromObject(call("sendReport", "dateName", "d" + System.nanoTime(), "type", "0",
                    "startTime", "2026-12-01", "endTime", "2026-12-02"));
            assertTrue(sent.toString(), sent.getBoolean("flag"));
            MimeMessage mail = null;
            for (MimeMessage m : smtp.getReceivedMessages()) {
                mail = to.equals(m.getAllRecipients()[0].toString()) ? m : mail;
            }
            assertTrue("no mail to " + to, mail != null);
            XSSFWorkbook report = new XSSFWorkbook(((MimeMultipart) mail.getContent()).getBodyPart(0).getInputStream());
            assertEquals("2026-12-01", report.getSheetAt(1).getRow(4).getCell(4).getStringCellValue());
        } finally {
            smtp.stop();
        }
    }

    /**
     * autoTestReport.do makes the run's PDF and Word reports (readPDF1, readWord1) and the task's (outPDFZip, outWordZip);
     * the task's Word report also of a run that touched no requirement.
     */
    @Test
    public void runReportsArePdfAndWord() throws Exception {
        String[] run = storedRun("2");
        String req = "rq" + run[1].substring(run[1].length() - 6);
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            PreparedStatement ps = conn.prepareStatement("insert into testcenter_" + project
                    + ".allrun_req_scene(project_id, req_id, reqname, case_table_name, runname) values(?, 7, ?, ?, ?)");
            ps.setInt(1, project);
            ps.setString(2, req);
            ps.setString(3, "C" + run[1].substring(5));
            ps.setString(4, run[1]);
            ps.executeUpdate();
        }
        String[] task = task(run);
        for (String[] oper : new String[][] { { "readPDF1", "readWord1" }, { "outPDFZip", "outWordZip" } }) {
            String[] params = "readPDF1".equals(oper[0]) ? new String[] { "id", run[1] } : task;
            PdfReader pdf = new PdfReader(entry(ProgramStart.download(new AutoTestReportAction(), oper[0], admin, params), ".pdf"));
            String text = "";
            for (int page = 1; page <= pdf.getNumberOfPages(); page++) {
                text += PdfTextExtractor.getTextFromPage(pdf, page);
            }
            assertTrue(oper[0] + ": " + text, text.contains(run[0]) && text.contains(req));
            String doc = rtfText(entry(ProgramStart.download(new AutoTestReportAction(), oper[1], admin, params), ".doc"));
            assertTrue(oper[1] + ": " + doc, doc.contains(run[0]) && doc.contains(req));
        }
        assertEquals(0, new java.io.File(ProgramStart.CONTEXT.getRealPath("/file/tmpFile/" + run[1] + "_pdf")).list().length);
        String[] bare = storedRun("2");
        String doc = rtfText(entry(ProgramStart.download(new AutoTestReportAction(), "outWordZip", admin, task(bare)), ".doc"));
        assertTrue(doc, doc.contains(bare[0]));
    }

    /** The Word report of a run whose case ran no component gives a component success rate of 0%, not the NaN sign. */
    @Test
    public void runWithoutComponentsHasZeroRate() throws Exception {
        String[] run = storedRun("2");
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                PreparedStatement ps = conn.prepareStatement("delete from testcenter_" + project + ".allrun_caselog where type=2 and runname=?")) {
            ps.setString(1, run[1]);
            ps.executeUpdate();
        }
        String doc = rtfText(entry(ProgramStart.download(new AutoTestReportAction(), "readWord1", admin, "id", run[1]), ".doc"));
        call("deleteAutoLog", "runNames", run[1]);
        assertTrue(doc, doc.contains("组件000000%"));
    }

    /** The Word report of a run that has no finish time yet is made. */
    @Test
    public void unfinishedRunHasWordReport() throws Exception {
        String[] run = storedRun("2");
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                PreparedStatement ps = conn.prepareStatement("update testcenter_" + project + ".allrun set finish=null where runtimetable=?")) {
            ps.setString(1, run[1]);
            ps.executeUpdate();
        }
        String doc = rtfText(entry(ProgramStart.download(new AutoTestReportAction(), "readWord1", admin, "id", run[1]), ".doc"));
        assertTrue(doc, doc.contains(run[0]));
    }

    /** A task log of the stored run in the project; returns the task report's parameters. */
    private static String[] task(String[] run) throws Exception {
        int taskLog;
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            PreparedStatement ps = conn.prepareStatement("insert into taskmanage_detail(taskid, projectid) values(?, ?)");
            ps.setString(1, run[1]);
            ps.setInt(2, project);
            ps.executeUpdate();
            ps = conn.prepareStatement("insert into tasklog(taskid, run_name) values(?, ?)", java.sql.Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, run[1]);
            ps.setString(2, run[0]);
            ps.executeUpdate();
            java.sql.ResultSet rs = ps.getGeneratedKeys();
            rs.next();
            taskLog = rs.getInt(1);
        }
        return new String[] { "runName", run[0], "createUser", "admin", "startTime", "2026-12-17 02:25:19", "finishTime", "2026-12-17 02:25:22",
                "taskLogId", String.valueOf(taskLog) };
    }

    private static String rtfText(byte[] rtf) throws Exception {
        javax.swing.text.Document text = new RTFEditorKit().createDefaultDocument();
        new RTFEditorKit().read(new ByteArrayInputStream(rtf), text, 0);
        return text.getText(0, text.getLength());
    }

    /** The first entry of {@code zip} whose name ends with {@code suffix}. */
    private static byte[] entry(byte[] zip, String suffix) throws Exception {
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip), Charset.forName("GBK"));
        for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
            if (e.getName().endsWith(suffix)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toByteArray();
            }
        }
        throw new AssertionError("no " + suffix + " in a zip of " + zip.length + " bytes");
    }
}
