/*
 * Checks the two timesheet periods of the report action with plain calendar arithmetic, then
 * reports time on a new published task and finds it in the reporter's history. The period tests
 * need no running application and only the last test starts it, so the class has no shared setup.
 * The first tests establish that period code 0 is the week and 1 is the month.
 */
package com.lormeria.cbod.temp.action;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

import com.lormeria.cbod.ProgramStart;
import com.lormeria.cbod.flex.action.MainAction;
import com.lormeria.cbod.temp.bean.TimeSheetsDto;

import net.sf.json.JSONObject;

/**
 * J27 (BlazeDS destinations TaskReportAction, TimeSheetsReviewAction): a timesheet period is the current week (Sunday to
 * Saturday) or the current month; time reported on a published task is in the reporter's own timesheet history.
 */
public class TaskReportActionTest {

    /**
     * Converts a returned Date into a Calendar in the default time zone and locale so its day
     * fields can be read.
     */
    private static Calendar at(java.util.Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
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
        // Rounding to whole days absorbs an hour's daylight-saving shift, e.g. six days less one
        // hour is 5.96, which rounds to 6.
        assertEquals(6, Math.round((last.getTimeInMillis() - first.getTimeInMillis()) / 86400000.0));
    }

    @Test
    public void reportedTimeIsInMyHistory() throws Exception {
        ProgramStart.start();
        int project = ProgramStart.pmProject();
        String uid = JSONObject.fromObject(ProgramStart.call(new MainAction(), "addTaskOrMilieStone", ProgramStart.admin(project),
                "expectStart", "2026-12-02", "expectFinish", "2026-12-02", "parentType", "1", "ganttType", "4"))
                .getJSONObject("returnInfo").getString("uID");
        ProgramStart.call(new MainAction(), "publishProjectPlan", ProgramStart.admin(project));
        ProgramStart.flexSession(ProgramStart.admin(project));
        TimeSheetsDto sheet = new TimeSheetsDto();
        sheet.setTaskId(uid);
        sheet.setNormalDuration(new BigDecimal("6"));
        // The report date equals the task's planned day.
        sheet.setReportDateTime(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2026-12-02"));
        sheet.setReportTime(new java.util.Date());
        sheet.setTaskCompletePercent(50);
        sheet.setTimesheetsType("0");
        List<TimeSheetsDto> sheets = new ArrayList<TimeSheetsDto>();
        sheets.add(sheet);
        TaskReportAction report = new TaskReportAction();
        // The period is passed last day first, then first day; a return of 1 is expected for the
        // single sheet.
        assertEquals(1, report.insertTimeSheets(new ArrayList<TimeSheetsDto>(), sheets, "0", report.getLastDay(0), report.getFirstDay(0), 0,
                "" + project));
        // History is read for the same project, passed as a string id, and only this report may
        // appear in it.
        List<?> history = new TimeSheetsReviewAction().getMyTimesheetsHistory("" + project);
        assertEquals(1, history.size());
    }
}
