package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

/** My account (query and update, also from the planning side) and feedback sent by mail through the mail server the settings name (local SMTP). */
public class AccountActionTest {

    private static int userId;
    private static String userName;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        userName = "acct" + System.currentTimeMillis();
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            PreparedStatement ps = conn.prepareStatement("insert into user_table(username,realname,access_level,enabled,"
                    + "current_project_id,email,protected,password) values(?,?,5,1,-1,'old@localhost',1,'x')",
                    Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, userName);
            ps.setString(2, "Old Name");
            ps.executeUpdate();
            ResultSet keys = ps.getGeneratedKeys();
            keys.next();
            userId = keys.getInt(1);
        }
    }

    private static UserSummary summary() {
        UserSummary summary = ProgramStart.admin(-1);
        summary.setUserID(userId);
        summary.setUserName(userName);
        summary.setLoginname(userName);
        summary.setAccessLevel(java.util.Collections.singletonList(5));
        return summary;
    }

    @Test
    public void queryAndUpdateMyAccount() throws Exception {
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new AccountAction(), "queryUser", summary()));
        assertTrue(json.toString(), json.getBoolean("flag"));
        assertEquals(userName, json.getString("userName"));
        assertEquals("old@localhost", json.getString("email"));

        json = JSONObject.fromObject(ProgramStart.call(new AccountAction(), "updateUser", summary(),
                "password", "newpw", "realname", "New Name", "email", "new@localhost", "mobile", ""));
        assertTrue(json.getBoolean("flag"));
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                ResultSet rs = conn.createStatement().executeQuery("select realname,email,password from user_table where id=" + userId)) {
            rs.next();
            assertEquals("New Name", rs.getString(1));
            assertEquals("new@localhost", rs.getString(2));
            assertEquals(StringUtil.encrypt("newpw", userId), rs.getString(3));
        }
    }

    /** The account query sends no stored password to the client. */
    @Test
    public void queryUserSendsNoPassword() throws Exception {
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new AccountAction(), "queryUser", summary()));
        assertTrue(json.toString(), json.getBoolean("flag"));
        assertEquals("", json.getString("password"));
    }

    @Test
    public void emptyPasswordKeepsThePassword() throws Exception {
        ProgramStart.call(new AccountAction(), "updateUser", summary(), "password", "keep", "realname", "A", "email", "a@localhost");
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new AccountAction(), "updateUser", summary(),
                "password", "", "realname", "B", "email", "b@localhost"));
        assertTrue(json.getBoolean("flag"));
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                ResultSet rs = conn.createStatement().executeQuery("select password from user_table where id=" + userId)) {
            rs.next();
            assertEquals(StringUtil.encrypt("keep", userId), rs.getString(1));
        }
    }

    @Test
    public void adviceIsMailedThroughTheConfiguredServer() throws Exception {
        GreenMail mail = new GreenMail(new ServerSetup(2525, "127.0.0.1", "smtp"))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mail.start();
        try {
            String title = "advice " + System.currentTimeMillis();
            JSONObject json = JSONObject.fromObject(ProgramStart.call(new AccountAction(), "submitAdvise", summary(),
                    "title", title, "content", "please add a button"));
            assertTrue(json.getBoolean("flag"));
            MimeMessage[] messages = mail.getReceivedMessages();
            assertEquals(1, messages.length);
            assertEquals("客户建议收集", messages[0].getSubject());
            String body = ((javax.mail.Multipart) messages[0].getContent()).getBodyPart(0).getContent().toString();
            assertTrue(body, body.contains(title) && body.contains(userName));
        } finally {
            mail.stop();
        }
    }

    /** Feedback that no mail server takes is not answered as sent. */
    @Test
    public void adviceNotMailedIsNotReportedAsSent() throws Exception {
        assertTrue(!JSONObject.fromObject(ProgramStart.call(new AccountAction(), "submitAdvise", summary(),
                "title", "t", "content", "c")).getBoolean("flag"));
    }

    private static String login(String name, String password) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new LoginAction(), "login", null, "username", name, "password", password,
                "language", "zn", "isAutoLogin", "0")).getString("errorInfo");
    }

    /** The same change from the planning side (userAccount.do updateUser, system=pm) reaches login and the account too. */
    @Test
    public void updateFromThePlanningSide() throws Exception {
        String name = "pm" + System.nanoTime();
        UserSummary user = ProgramStart.admin(-1);
        user.setUserID(JSONObject.fromObject(ProgramStart.call(new UserAccountAction(), "editUser", ProgramStart.admin(-1), "id", "",
                "userName", name, "realName", "R" + name, "email", name + "@localhost", "role", "5", "mobile_phone", "", "tel_phone", "",
                "password", "111111", "enable", "1", "roleList", "", "companyId", "", "maxUserCount", "0", "useBeginDate", "",
                "useEndDate", "", "maxProjectcountNum", "0", "departId", "", "roleId", "", "resoueceCode", "", "price", "", "prieceDate", ""))
                .getInt("id"));
        user.setUserName(name);
        user.setLoginname(name);
        assertTrue(JSONObject.fromObject(ProgramStart.call(new UserAccountAction(), "updateUser", user, "system", "pm", "password", "pmpw",
                "email", "pm@localhost", "realname", "Pm")).getBoolean("flag"));
        assertEquals("licence人数已满", login(name, "pmpw")); // the password passed; the licence refuses
        assertEquals("login_error", login(name, "111111"));
        assertEquals("pm@localhost", JSONObject.fromObject(ProgramStart.call(new AccountAction(), "queryUser", user)).getString("email"));
        // no password given: both tables keep it
        ProgramStart.call(new UserAccountAction(), "updateUser", user, "system", "pm", "password", "", "email", "pm2@localhost", "realname", "Pm");
        assertEquals("licence人数已满", login(name, "pmpw"));
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                ResultSet rs = conn.createStatement().executeQuery("select password from sys_user where id=" + user.getUserID())) {
            rs.next();
            assertEquals(StringUtil.MD5("pmpw" + name), rs.getString(1));
        }
    }
}
