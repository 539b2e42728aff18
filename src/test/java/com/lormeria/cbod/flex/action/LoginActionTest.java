package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.ProgramStart;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import net.sf.json.JSONObject;

/**
 * Log in, admin log in, log in from an outside tool, log out and the session id; the licence library refuses,
 * so every log-in is answered with the licence refusal. Behind the licence check (the user's Summary in the
 * session) choosing and switching the project and the client's start-up info.
 */
public class LoginActionTest {

    private static final String PASSWORD = "pw1";
    private static int userId;
    private static String userName;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        userName = "login" + System.currentTimeMillis();
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            PreparedStatement ps = conn.prepareStatement("insert into user_table(username,realname,access_level,enabled,"
                    + "current_project_id,email,protected) values(?,?,5,1,-1,'u@localhost',1)", Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, userName);
            ps.setString(2, userName);
            ps.executeUpdate();
            ResultSet keys = ps.getGeneratedKeys();
            keys.next();
            userId = keys.getInt(1);
            ps = conn.prepareStatement("update user_table set password=? where id=?");
            ps.setString(1, StringUtil.encrypt(PASSWORD, userId));
            ps.setInt(2, userId);
            ps.executeUpdate();
        }
    }

    /** Calls an action method in the given session, as Struts does. */
    static String call(MockHttpSession session, String oper, String... params) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(ProgramStart.CONTEXT, "POST", "/login.do");
        request.setSession(session);
        return call(request, oper, params);
    }

    static String call(MockHttpServletRequest request, String oper, String... params) throws Exception {
        request.addParameter("oper", oper);
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        LoginAction action = new LoginAction();
        action.setServlet(new ActionServlet());
        ActionMapping mapping = new ActionMapping();
        mapping.setParameter("oper");
        action.execute(mapping, null, request, response);
        return response.getRedirectedUrl() != null ? response.getRedirectedUrl() : response.getContentAsString();
    }

    @Test
    public void loginIsRefusedByTheLicenceCheck() throws Exception {
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new LoginAction(), "adminLogin", null, "username", "admin", "password", "111111", "language", "zn"));
        assertEquals(false, json.get("flag"));
        assertEquals("licence失效", json.get("errorInfo"));
    }

    @Test
    public void adminLoginWithAWrongPasswordIsALoginError() throws Exception {
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new LoginAction(), "adminLogin", null,
                "username", "admin", "password", "wrong", "language", "zn"));
        assertEquals(false, json.get("flag"));
        assertEquals("login_error", json.get("errorInfo"));
    }

    @Test
    public void adminLoginShowsAnErrorOfTheSessionOnce() throws Exception {
        MockHttpSession session = new MockHttpSession(ProgramStart.CONTEXT);
        session.setAttribute("errorInfo", "stored");
        String[] admin = { "username", "admin", "password", "111111", "language", "zn" };
        assertEquals("stored", JSONObject.fromObject(call(session, "adminLogin", admin)).get("errorInfo"));
        assertEquals("licence失效", JSONObject.fromObject(call(session, "adminLogin", admin)).get("errorInfo"));
        assertTrue(session.isInvalid());
    }

    @Test
    public void userLoginIsRefusedByTheLicenceCountAndLeavesNoSummary() throws Exception {
        MockHttpSession session = new MockHttpSession(ProgramStart.CONTEXT);
        MockHttpServletRequest request = new MockHttpServletRequest(ProgramStart.CONTEXT, "POST", "/login.do");
        request.setSession(session);
        JSONObject json = JSONObject.fromObject(call(request, "login", "username", userName, "password", PASSWORD,
                "language", "zn", "isAutoLogin", "0"));
        assertEquals(false, json.get("flag"));
        assertEquals("licence人数已满", json.get("errorInfo"));
        assertTrue(session.isInvalid()); // a right password renews the session before the licence check
        assertNull(request.getSession().getAttribute("Summary"));
        assertFalse(StringUtilInitData.checkSessionDestroyed(request.getSession().getId()));
    }

    @Test
    public void adminsPasswordDoesNotLogInAsAUser() throws Exception {
        JSONObject json = JSONObject.fromObject(call(new MockHttpSession(ProgramStart.CONTEXT), "login",
                "username", "admin", "password", "111111", "language", "zn", "isAutoLogin", "0"));
        assertEquals(false, json.get("flag"));
        assertEquals("login_error", json.get("errorInfo"));
    }

    @Test
    public void loginFromOutsideToolIsRefusedByTheLicence() throws Exception {
        MockHttpSession session = new MockHttpSession(ProgramStart.CONTEXT);
        assertEquals("/TestLab/TestLab.html", call(session, "loginFromRtix", "userId", String.valueOf(userId), "bugId", "", "password", PASSWORD));
        assertNull(session.getAttribute("Summary"));
        JSONObject json = JSONObject.fromObject(call(session, "checkLoginSource"));
        assertEquals(false, json.get("flag"));
        assertEquals("license count is full", json.get("errorInfo"));
    }

    /** A user's id alone, or with a wrong password, logs no one in; the same user already logged in goes on to the licence check. */
    @Test
    public void loginFromOutsideToolNeedsThePasswordOrTheSameUser() throws Exception {
        String id = String.valueOf(userId);
        for (String[] params : new String[][] { { "userId", id, "bugId", "" }, { "userId", id, "bugId", "", "password", "wrong" } }) {
            MockHttpSession session = new MockHttpSession(ProgramStart.CONTEXT);
            call(session, "loginFromRtix", params);
            assertNull(session.getAttribute("Summary"));
            assertEquals("login_error", JSONObject.fromObject(call(session, "checkLoginSource")).get("errorInfo"));
        }
        MockHttpSession session = new MockHttpSession(ProgramStart.CONTEXT);
        UserSummary summary = ProgramStart.admin(-1);
        summary.setUserID(userId);
        session.setAttribute("Summary", summary);
        call(session, "loginFromRtix", "userId", id, "bugId", "");
        assertEquals("license count is full", JSONObject.fromObject(call(session, "checkLoginSource")).get("errorInfo"));
    }

    @Test
    public void sessionIdAndLogout() throws Exception {
        MockHttpSession session = new MockHttpSession(ProgramStart.CONTEXT);
        assertEquals(session.getId(), call(session, "getSessionId"));
        UserSummary summary = ProgramStart.admin(-1);
        session.setAttribute("Summary", summary);
        StringUtilInitData.setUserSessionInfo(session.getId(), "admin", "-1", summary);
        assertTrue(JSONObject.fromObject(call(session, "logout")).getBoolean("flag"));
        assertNull(session.getAttribute("Summary"));
        assertFalse(StringUtilInitData.checkSessionDestroyed(session.getId()));
    }

    @Test
    public void selectAndChangeProjectBehindTheLicenceCheck() throws Exception {
        try {
            int project = ProgramStart.project();
            MockHttpSession session = new MockHttpSession(ProgramStart.CONTEXT);
            UserSummary summary = ProgramStart.admin(-1);
            session.setAttribute("Summary", summary);
            JSONObject json = JSONObject.fromObject(call(session, "loginSelectProgram", "projectId", String.valueOf(project), "language", "zn"));
            assertTrue(json.toString(), json.getBoolean("flag"));
            assertEquals(project, json.getInt("projectId"));
            assertEquals(project, summary.getProjectID().intValue());
            assertTrue(StringUtilInitData.getUserSessionInfo(session.getId(), "admin", String.valueOf(project)) != null);

            json = JSONObject.fromObject(call(session, "loadSummaryInfo"));
            assertEquals(summary.getProjectName(), json.getString("projectName"));
            json = JSONObject.fromObject(call(session, "loadFlexInfo"));
            assertTrue(json.toString(), json.getBoolean("flag"));
            assertEquals(project, json.getInt("currentProjectId"));
            assertEquals(summary.getProjectName(), json.getString("projectName"));

            summary.setProjectID(-1);
            json = JSONObject.fromObject(call(session, "changeProject", "projectId", String.valueOf(project)));
            assertTrue(json.getBoolean("flag"));
            assertEquals(project, summary.getProjectID().intValue());
            assertTrue(StringUtilInitData.getUserSessionInfo(session.getId(), "admin", String.valueOf(project)) != null);
        } finally { // loginSelectProgram stores the chosen project as the administrator's current one
            try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
                conn.createStatement().executeUpdate("update user_table set current_project_id='-1' where id=1");
            }
        }
    }

    @Test
    public void selectingAnUnknownProjectDropsTheSummary() throws Exception {
        MockHttpSession session = new MockHttpSession(ProgramStart.CONTEXT);
        session.setAttribute("Summary", ProgramStart.admin(-1));
        assertFalse(JSONObject.fromObject(call(session, "loginSelectProgram", "projectId", "999999", "language", "zn")).getBoolean("flag"));
        assertNull(session.getAttribute("Summary"));
    }

    @Test
    public void selectingAProjectWithoutASessionIsRefused() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(ProgramStart.CONTEXT, "POST", "/login.do");
        assertFalse(JSONObject.fromObject(call(request, "loginSelectProgram", "projectId", "1", "language", "zn")).getBoolean("flag"));
    }

    @Test
    public void queryProjectsOfTheUserPageByPage() throws Exception {
        int[] ids = new int[2];
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            for (int i = 0; i < 2; i++) {
                PreparedStatement ps = conn.prepareStatement("insert into project_table(name,status,enabled,workflow,pro_code) values(?,'1','1','1',?)",
                        Statement.RETURN_GENERATED_KEYS);
                ps.setString(1, "q" + i + " " + userName);
                ps.setString(2, "Q" + i + userName);
                ps.executeUpdate();
                ResultSet keys = ps.getGeneratedKeys();
                keys.next();
                ids[i] = keys.getInt(1);
                conn.createStatement().executeUpdate("insert into project_user_list_table(project_id,user_id,access_level) values("
                        + ids[i] + "," + userId + ",5)");
            }
        }
        UserSummary summary = ProgramStart.admin(-1);
        summary.setUserID(userId);
        MockHttpSession session = new MockHttpSession(ProgramStart.CONTEXT);
        session.setAttribute("Summary", summary);
        assertEquals(2, JSONObject.fromObject(call(session, "queryProject")).getInt("total"));

        JSONObject first = JSONObject.fromObject(call(session, "queryProjectFromAtf", "pageIndex", "1", "pageSize", "1", "searchTxt", ""));
        JSONObject second = JSONObject.fromObject(call(session, "queryProjectFromAtf", "pageIndex", "2", "pageSize", "1", "searchTxt", ""));
        assertEquals(2, second.getInt("total"));
        assertEquals(1, first.getJSONArray("data").size());
        assertEquals(1, second.getJSONArray("data").size());
        int a = first.getJSONArray("data").getJSONObject(0).getInt("id");
        int b = second.getJSONArray("data").getJSONObject(0).getInt("id");
        assertTrue(a != b && (a == ids[0] || a == ids[1]) && (b == ids[0] || b == ids[1]));
    }

    @Test
    public void checkUserPermissionsRefusesAChangedPassword() throws Exception {
        MockHttpSession session = new MockHttpSession(ProgramStart.CONTEXT);
        UserSummary summary = ProgramStart.admin(-1);
        session.setAttribute("Summary", summary);
        assertTrue(JSONObject.fromObject(call(session, "checkUserPermissions")).getBoolean("flag"));
        summary.setPassword("changed");
        JSONObject json = JSONObject.fromObject(call(session, "checkUserPermissions"));
        assertFalse(json.getBoolean("flag"));
        assertEquals("修改密码后，需要重新验证密码!", json.getString("errorInfo"));
        json = JSONObject.fromObject(call(new MockHttpSession(ProgramStart.CONTEXT), "checkUserPermissions"));
        assertFalse(json.getBoolean("flag"));
    }
}
