package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

/** The mail server and the auto-run timings are saved and read back (the former values are put back); a test mail reaches the configured account through the configured server. */
public class EmailManageActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new EmailManageAction(), oper, ProgramStart.admin(-1), params));
    }

    @Test
    public void autoRunTimingsAreSaved() throws Exception {
        JSONObject old = call("loadAutoRunConfig");
        try {
            assertEquals(true, call("updateAutoCfg", "mr_time", "5", "ar_time", "6", "interface_time", "7", "reserve_time", "8").get("flag"));
            JSONObject json = call("loadAutoRunConfig");
            assertEquals(json.toString(), "5", json.optString("mr_time"));
            assertEquals("6", json.getString("ar_time"));
            assertEquals("8", json.getString("reserve_time"));
        } finally {
            if (old.has("ar_time")) {
                call("updateAutoCfg", "mr_time", old.getString("mr_time"), "ar_time", old.getString("ar_time"),
                        "interface_time", old.getString("interface_time"), "reserve_time", old.getString("reserve_time"));
            }
        }
    }

    @Test
    public void mailServerIsSaved() throws Exception {
        JSONObject old = call("queryMial");
        String url = "url" + System.currentTimeMillis();
        assertEquals(true, old.get("flag"));
        assertEquals(true, call("updateEmail", "type", old.getString("type"), "host", old.getString("host"), "name", old.getString("user"),
                "password", old.getString("password"), "auth", old.getString("auth"), "port", old.getString("port"), "url", url).get("flag"));
        JSONObject json = call("queryMial");
        assertEquals(url, json.getString("url"));
        assertEquals(old.getString("host"), json.getString("host"));
        call("updateEmail", "type", old.getString("type"), "host", old.getString("host"), "name", old.getString("user"),
                "password", old.getString("password"), "auth", old.getString("auth"), "port", old.getString("port"), "url", old.getString("url"));
    }

    @Test
    public void testMailReachesTheUser() throws Exception {
        JSONObject server = call("queryMial");
        GreenMail mail = new GreenMail(new ServerSetup(server.getInt("port"), server.getString("host"), "smtp"))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mail.start();
        try {
            JSONObject json = JSONObject.fromObject(ProgramStart.call(new EmailManageAction(), "sendMailTest", ProgramStart.admin(ProgramStart.project())));
            assertEquals(json.toString(), true, json.get("flag"));
            MimeMessage[] messages = mail.getReceivedMessages();
            assertEquals(1, messages.length);
            assertEquals(server.getString("user"), ((InternetAddress) messages[0].getAllRecipients()[0]).getAddress());
        } finally {
            mail.stop();
        }
    }
}
