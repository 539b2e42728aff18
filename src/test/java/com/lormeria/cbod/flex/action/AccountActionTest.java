/*
 * Tests the account actions against the local MySQL testcenter database. Class setup starts the
 * program once and inserts a fresh user row. Every test acts as that user through summary(), which
 * reuses the admin summary with the new row's id and name. The two update tests change the same
 * row, so each asserts only values it wrote itself. The mail test runs its own SMTP server on port
 * 2525 for one action call and checks the single message it receives.
 */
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

/** J5: my account (query and update) and feedback sent by mail through the mail server the settings name (local SMTP). */
public class AccountActionTest {

    private static int userId;
    private static String userName;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        // The millisecond suffix keeps the username distinct from rows left by earlier runs, since
        // the tests never delete the user.
        userName = "acct" + System.currentTimeMillis();
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            // The row starts with the email 'old@localhost' and a literal password value;
            // queryUser later has to return exactly that email.
            PreparedStatement ps = conn.prepareStatement("insert into user_table(username,realname,access_level,enabled,"
                    + "current_project_id,email,protected,password) values(?,?,5,1,-1,'old@localhost',1,'x')",
                    Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, userName);
            ps.setString(2, "Old Name");
            ps.executeUpdate();
            // RETURN_GENERATED_KEYS makes the auto-increment id readable here. The tests need that
            // id for the session summary and as the second argument of StringUtil.encrypt.
            ResultSet keys = ps.getGeneratedKeys();
            keys.next();
            userId = keys.getInt(1);
        }
    }

    private static UserSummary summary() {
        // Starts from the admin summary and replaces only the identity fields and access level 5.
        // The project stays at -1 as admin(-1) sets it.
        UserSummary summary = ProgramStart.admin(-1);
        summary.setUserID(userId);
        summary.setUserName(userName);
        summary.setLoginname(userName);
        summary.setAccessLevel(java.util.Collections.singletonList(5));
        return summary;
    }

    @Test
    public void queryAndUpdateMyAccount() throws Exception {
        // queryUser is called with no request parameters, so the user it returns can only come
        // from the session's Summary attribute.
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
            // The stored password must equal StringUtil.encrypt of the plain text with this user's
            // id. The same plain text for another user id can therefore give another stored value.
            assertEquals(StringUtil.encrypt("newpw", userId), rs.getString(3));
        }
    }

    @Test
    public void emptyPasswordKeepsThePassword() throws Exception {
        // First sets a known password so the check does not depend on which update test runs
        // first. The reply of this call is not inspected.
        ProgramStart.call(new AccountAction(), "updateUser", summary(), "password", "keep", "realname", "A", "email", "a@localhost");
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new AccountAction(), "updateUser", summary(),
                "password", "", "realname", "B", "email", "b@localhost"));
        assertTrue(json.getBoolean("flag"));
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                ResultSet rs = conn.createStatement().executeQuery("select password from user_table where id=" + userId)) {
            rs.next();
            // The second update sends an empty password, so the row must still hold the value from
            // the first call while realname and email changed.
            assertEquals(StringUtil.encrypt("keep", userId), rs.getString(1));
        }
    }

    @Test
    public void adviceIsMailedThroughTheConfiguredServer() throws Exception {
        // Authentication is disabled so the action can deliver without credentials. Port 2525 must
        // be free when this test starts.
        GreenMail mail = new GreenMail(new ServerSetup(2525, "127.0.0.1", "smtp"))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mail.start();
        try {
            String title = "advice " + System.currentTimeMillis();
            JSONObject json = JSONObject.fromObject(ProgramStart.call(new AccountAction(), "submitAdvise", summary(),
                    "title", title, "content", "please add a button"));
            assertTrue(json.getBoolean("flag"));
            // Exactly one message is expected because this server exists only for the length of
            // this test.
            MimeMessage[] messages = mail.getReceivedMessages();
            assertEquals(1, messages.length);
            assertEquals("客户建议收集", messages[0].getSubject());
            // The content is read as multipart, and its first body part must hold both the
            // submitted title and the username from the session.
            String body = ((javax.mail.Multipart) messages[0].getContent()).getBodyPart(0).getContent().toString();
            assertTrue(body, body.contains(title) && body.contains(userName));
        } finally {
            // Stopped in finally so a failed assertion still frees port 2525, which other test
            // classes bind for their own servers.
            mail.stop();
        }
    }
}
