package com.lormeria.cbod.temp.action;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/** J27 (BlazeDS destination TaskReportAction): a timesheet period is the current week (Sunday to Saturday) or the current month. */
public class TaskReportActionTest {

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
        assertEquals(6, Math.round((last.getTimeInMillis() - first.getTimeInMillis()) / 86400000.0));
    }
}
