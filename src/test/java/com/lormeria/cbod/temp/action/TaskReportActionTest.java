package com.lormeria.cbod.temp.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

import com.lormeria.cbod.ProgramStart;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.flex.action.MainAction;
import com.lormeria.cbod.temp.bean.FilterReturnObjectDto;
import com.lormeria.cbod.temp.bean.SubmitTimesheetsDto;
import com.lormeria.cbod.temp.bean.TaskReportStatusDto;
import com.lormeria.cbod.temp.bean.TaskReportTimeDto;
import com.lormeria.cbod.temp.bean.TimeSheetsDto;
import com.lormeria.cbod.temp.bean.TimesheetsHistoryDto;

import net.sf.json.JSONObject;

/**
 * BlazeDS destinations TaskReportAction, TimeSheetsReviewAction: a timesheet period is the current week (Sunday to
 * Saturday) or the current month; time reported on a published task is stored as entered and is in the reporter's own
 * timesheet history, one row per batch.
 */
public class TaskReportActionTest {

    private static Calendar at(java.util.Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /** A published task of a new planning project; the Flex calls that follow run in that project as admin. */
    private static String publishedTask(int project) throws Exception {
        String uid = JSONObject.fromObject(ProgramStart.call(new MainAction(), "addTaskOrMilieStone", ProgramStart.admin(project),
                "expectStart", "2026-12-02", "expectFinish", "2026-12-03", "parentType", "1", "ganttType", "4"))
                .getJSONObject("returnInfo").getString("uID");
        ProgramStart.call(new MainAction(), "publishProjectPlan", ProgramStart.admin(project));
        ProgramStart.flexSession(ProgramStart.admin(project));
        return uid;
    }

    private static TimeSheetsDto sheet(String task, String day, String hours) throws Exception {
        TimeSheetsDto sheet = new TimeSheetsDto();
        sheet.setTaskId(task);
        sheet.setNormalDuration(new BigDecimal(hours));
        sheet.setReportDateTime(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(day));
        sheet.setReportTime(new java.util.Date());
        sheet.setTaskCompletePercent(50);
        sheet.setTimesheetsType("0");
        sheet.setReportUserId("1");
        return sheet;
    }

    /** The first row of a query on testcenter, its columns joined by spaces. */
    private static String row(String sql, String task) throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, task);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                String text = rs.getString(1);
                for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                    text += " " + rs.getString(i);
                }
                return text;
            }
        }
    }

    @Test
    public void monthPeriodRunsFromFirstToLastDay() {
        Calendar first = at(new TaskReportAction().getFirstDay(1));
        Calendar last = at(new TaskReportAction().getLastDay(1));
        assertEquals(1, first.get(Calendar.DAY_OF_MONTH));
        assertEquals(first.get(Calendar.MONTH), last.get(Calendar.MONTH));
        assertEquals(last.getActualMaximum(Calendar.DAY_OF_MONTH), last.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void weekPeriodRunsFromSundayToSaturday() {
        Calendar first = at(new TaskReportAction().getFirstDay(0));
        Calendar last = at(new TaskReportAction().getLastDay(0));
        assertEquals(Calendar.SUNDAY, first.get(Calendar.DAY_OF_WEEK));
        assertEquals(Calendar.SATURDAY, last.get(Calendar.DAY_OF_WEEK));
        assertEquals(6, Math.round((last.getTimeInMillis() - first.getTimeInMillis()) / 86400000.0));
    }

    @Test
    public void reportedTimeIsInMyHistoryAsReEnteredAndApproved() throws Exception {
        ProgramStart.start();
        int project = ProgramStart.pmProject();
        String uid = publishedTask(project);
        TaskReportAction report = new TaskReportAction();
        assertEquals(1, report.insertTimeSheets(new ArrayList<TimeSheetsDto>(),
                new ArrayList<TimeSheetsDto>(Arrays.asList(sheet(uid, "2026-12-02", "2"), sheet(uid, "2026-12-03", "6"))), "0",
                report.getLastDay(0), report.getFirstDay(0), 0, "" + project));
        List<?> history = new TimeSheetsReviewAction().getMyTimesheetsHistory("" + project);
        assertEquals(1, history.size());
        String batch = ((TimesheetsHistoryDto) history.get(0)).getBatchId();
        assertEquals(1, report.reInsertTimeSheets(Arrays.asList(sheet(uid, "2026-12-02", "3"), sheet(uid, "2026-12-03", "7")), batch));
        history = new TimeSheetsReviewAction().getMyTimesheetsHistory("" + project);
        assertEquals(0, new BigDecimal("10").compareTo(((TimesheetsHistoryDto) history.get(0)).getNormalDuration()));
        SubmitTimesheetsDto approve = new SubmitTimesheetsDto();
        approve.setApprovalStatus("1");
        approve.setTaskid(uid);
        approve.setBatchid(batch);
        approve.setTaskCompletePercent(50);
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        assertTrue(new TaskApprovalAction().updateApprovalStatusOfTimesheets(Arrays.asList(approve), day.parse("2026-12-03"), 2,
                day.parse("2026-12-02"), "1"));
        FilterReturnObjectDto byReporter = new FilterReturnObjectDto();
        byReporter.setReportUserId("1");
        assertEquals(1, new TimeSheetsReviewAction().getTimesheetsHistory(byReporter, "" + project).size());
    }

    /** My current sheets of a project whose week is approved hold none of my sheets of another project, rejected later. */
    @Test
    public void currentSheetsAreOnlyTheProjects() throws Exception {
        ProgramStart.start();
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        int[] projects = {ProgramStart.pmProject(), ProgramStart.pmProject()};
        String[] tasks = new String[2];
        for (int i = 0; i < 2; i++) {
            String uid = tasks[i] = publishedTask(projects[i]);
            new TaskReportAction().insertTimeSheets(new ArrayList<TimeSheetsDto>(), new ArrayList<TimeSheetsDto>(Arrays.asList(
                    sheet(uid, "2026-12-02", "2"))), "0", day.parse("2026-12-05"), day.parse("2026-12-01"), 0, "" + projects[i]);
            SubmitTimesheetsDto decision = new SubmitTimesheetsDto();
            decision.setApprovalStatus(i == 0 ? "1" : "2");
            decision.setTaskid(uid);
            decision.setBatchid(((TimesheetsHistoryDto) new TimeSheetsReviewAction().getMyTimesheetsHistory("" + projects[i]).get(0)).getBatchId());
            decision.setTaskCompletePercent(50);
            assertTrue(new TaskApprovalAction().updateApprovalStatusOfTimesheets(Arrays.asList(decision), day.parse("2026-12-02"), 1,
                    day.parse("2026-12-02"), "1"));
        }
        ProgramStart.flexSession(ProgramStart.admin(projects[0]));
        List<TimeSheetsDto> sheets = new TaskReportAction().getCurrentTimeSheets(day.parse("2026-12-05"), day.parse("2026-12-01"), 0);
        assertEquals(1, sheets.size());
        assertEquals(tasks[0], sheets.get(0).getTaskId());
    }

    @Test
    public void reportBatchIsStored() throws Exception {
        ProgramStart.start();
        String uid = publishedTask(ProgramStart.pmProject());
        List<TaskReportTimeDto> times = new ArrayList<TaskReportTimeDto>();
        for (String day : new String[] {"2026-12-02", "2026-12-03"}) {
            TaskReportTimeDto time = new TaskReportTimeDto();
            time.setTaskId(uid);
            time.setReportTime(day);
            time.setRegularTime("8");
            time.setOvertime("1");
            times.add(time);
        }
        TaskReportStatusDto status = new TaskReportStatusDto();
        status.setTaskId(uid);
        status.setExamStatus("1");
        status.setPercentage("100");
        assertTrue(new TaskReportAction().insertTaskReportBatch(times, Arrays.asList(status)));
        assertEquals("2 1 1", row("select (select count(*) from pm_task_report_time where task_id = pt.id),"
                + " (select count(*) from pm_task_report_status where task_id = pt.id), start_status from pm_task pt where pt.id = ?", uid));
    }

    @Test
    public void sheetsWithObsAreStored() throws Exception {
        ProgramStart.start();
        String uid = publishedTask(ProgramStart.pmProject());
        assertEquals(1, new TaskReportAction().taskReportWithObs(null,
                new ArrayList<TimeSheetsDto>(Arrays.asList(sheet(uid, "2026-12-02", "2"), sheet(uid, "2026-12-03", "6"))), "0", new TaskDto()));
        assertEquals("2 8", row("select count(*), sum(normal_duration) from pm_timesheets where task_id = ?", uid));
    }
}
