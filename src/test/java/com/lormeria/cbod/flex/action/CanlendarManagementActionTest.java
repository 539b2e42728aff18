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

/** Work calendars, exception days, personal calendar entries and meetings through CanlendarManagementAction. */
public class CanlendarManagementActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new CanlendarManagementAction(), oper, ProgramStart.admin(-1), params));
    }

    private static String calendar(String name) throws Exception {
        JSONObject json = call("searchCalendarByType", "calendarType", "GLOBALCALENDAR", "id", "");
        if (json.get("result") instanceof JSONArray) {
            for (Object o : json.getJSONArray("result")) {
                JSONObject c = (JSONObject) o;
                if (name.equals(c.optString("calendarName"))) {
                    return c.getString("id");
                }
            }
        }
        return null;
    }

    private static int couldEdit(String theme, String... params) throws Exception {
        for (Object o : call("selectCalendarInfo", params).getJSONArray("result")) {
            if (theme.equals(((JSONObject) o).optString("theme"))) {
                return ((JSONObject) o).getInt("couldEdit");
            }
        }
        return -1;
    }

    @Test
    public void workCalendarWeekAndExceptionDays() throws Exception {
        String name = "cal" + System.nanoTime();
        assertEquals(1, call("addCanlendar", "id", "", "calendarType", "GLOBALCALENDAR", "calendarName", name,
                "isDefault", "false", "selected", "false").getInt("flag"));
        String id = calendar(name);
        assertTrue(id != null);

        assertTrue(call("updateWeekWorkTime", "id", id, "floats", "0,8,8,8,8,6.5,0").getInt("flag") > 0);
        assertEquals("[0,8,8,8,8,6.5,0]", call("selectWeekWorkTime", "id", id).getJSONArray("result").toString());

        // a copy takes the week of its source calendar
        String copy = name + "copy";
        call("addCanlendar", "id", id, "calendarType", "GLOBALCALENDAR", "calendarName", copy, "isDefault", "false", "selected", "false");
        String copyId = calendar(copy);
        assertEquals("[0,8,8,8,8,6.5,0]", call("selectWeekWorkTime", "id", copyId).getJSONArray("result").toString());

        assertTrue(call("setExpectWorkDay", "id", id, "hours", "4", "workDay", "2026-12-31").getBoolean("flag"));
        JSONArray days = call("getExpectWorkDays", "id", id, "whichDayOfYear", "2026-12-10").getJSONArray("result");
        assertEquals(days.toString(), 1, days.size());
        assertEquals(0, call("getExpectWorkDays", "id", id, "whichDayOfYear", "2026-11-10").getJSONArray("result").size());
        String day = days.getJSONObject(0).getString("id");
        assertTrue(call("updateExpectDayHours", "id", day, "hours", "2").getBoolean("flag"));
        assertEquals(2.0, call("getExpectWorkDays", "id", id, "whichDayOfYear", "2026-12-10").getJSONArray("result")
                .getJSONObject(0).getDouble("hours"), 0.001);
        call("deleteExpectDayHours", "id", day);
        assertEquals(0, call("getExpectWorkDays", "id", id, "whichDayOfYear", "2026-12-10").getJSONArray("result").size());

        assertFalse(call("isCalendarBeUsed", "id", id).getBoolean("flag"));
        assertTrue(call("deleteCalendarById", "id", copyId).getBoolean("flag"));
        assertTrue(call("deleteCalendarById", "id", id).getBoolean("flag"));
        assertEquals(null, calendar(name));
    }

    @Test
    public void personalEntryAndMeeting() throws Exception {
        String theme = "entry" + System.nanoTime();
        long cid = call("insertCalendarInfo", "theme", theme, "type", "日程", "startDateTime", "2026-12-03 09:00:00",
                "endDateTime", "2026-12-03 10:00:00", "content", "write tests", "color", "2", "meetUserList", "", "meetUserIdList", "")
                .getLong("result");
        assertTrue(cid > 0);
        JSONArray entries = call("selectCalendarInfo", "startTime", "2026-12-03 00:00:00", "endTime", "2026-12-04 00:00:00")
                .getJSONArray("result");
        assertTrue(entries.toString(), entries.toString().contains(theme));
        assertFalse(call("selectCalendarInfo", "startTime", "2026-12-05 00:00:00", "endTime", "2026-12-06 00:00:00")
                .toString().contains(theme));

        call("updateCalendarInfo", "cid", String.valueOf(cid), "theme", theme + "u", "type", "日程", "startDateTime", "2026-12-03 09:00:00",
                "endDateTime", "2026-12-03 11:00:00", "content", "more tests", "color", "2", "meetUserList", "", "meetUserIdList", "");
        assertTrue(call("selectCalendarInfo").toString().contains(theme + "u"));
        call("deleteCalendarInfo", "id", String.valueOf(cid));
        assertFalse(call("selectCalendarInfo").toString().contains(theme));

        // a meeting is entered into the calendar of each invited user as well
        long meeting = call("insertCalendarInfo", "theme", theme + "m", "type", "会议", "startDateTime", "2026-12-04 09:00:00",
                "endDateTime", "2026-12-04 10:00:00", "content", "review", "color", "1", "meetUserList", "admin2",
                "meetUserIdList", "2").getLong("result");
        assertTrue(meeting > 0);
        // the organiser's entry keeps could_edit 0, the invited user's copy 1
        assertEquals(0, couldEdit(theme + "m"));
        assertEquals(1, couldEdit(theme + "m", "userId", "2"));
        call("deleteCalendarInfo", "id", String.valueOf(meeting));
    }

    /** Another user can neither change nor delete an entry of the administrator's calendar. */
    @Test
    public void entryIsChangedAndDeletedByItsOwnerOnly() throws Exception {
        String theme = "own" + System.nanoTime();
        long cid = call("insertCalendarInfo", "theme", theme, "type", "日程", "startDateTime", "2026-12-07 09:00:00",
                "endDateTime", "2026-12-07 10:00:00", "content", "", "color", "2", "meetUserList", "", "meetUserIdList", "")
                .getLong("result");
        UserSummary other = ProgramStart.admin(-1);
        other.setUserID(JSONObject.fromObject(ProgramStart.call(new UserAccountAction(), "editUser", ProgramStart.admin(-1), "id", "",
                "userName", theme, "realName", theme, "email", theme + "@test.local", "role", "5", "mobile_phone", "", "tel_phone", "",
                "password", "111111", "enable", "1", "roleList", "", "companyId", "", "maxUserCount", "0", "useBeginDate", "",
                "useEndDate", "", "maxProjectcountNum", "0", "departId", "", "roleId", "", "resoueceCode", "", "price", "", "prieceDate", ""))
                .getInt("id"));
        other.setUserName(theme);
        other.setUserORadmin(String.valueOf(other.getUserID()));
        other.setAccessLevel(java.util.Collections.singletonList(5));
        ProgramStart.call(new CanlendarManagementAction(), "updateCalendarInfo", other, "cid", String.valueOf(cid), "theme", "x" + theme,
                "type", "日程", "startDateTime", "2026-12-07 09:00:00", "endDateTime", "2026-12-07 10:00:00", "content", "", "color", "2",
                "meetUserList", "", "meetUserIdList", "");
        ProgramStart.call(new CanlendarManagementAction(), "deleteCalendarInfo", other, "id", String.valueOf(cid));
        assertTrue(call("selectCalendarInfo").toString().contains("\"" + theme));
        assertEquals(1, call("deleteCalendarInfo", "id", String.valueOf(cid)).getInt("flag"));
        assertFalse(call("selectCalendarInfo").toString().contains(theme));
    }
}
