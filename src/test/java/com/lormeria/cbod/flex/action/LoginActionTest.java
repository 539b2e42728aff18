package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

/** J2, J3: the licence library refuses, so the administrator's log-in with the right password is answered with the licence refusal. */
public class LoginActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    @Test
    public void loginIsRefusedByTheLicenceCheck() throws Exception {
        String out = ProgramStart.call(new LoginAction(), "adminLogin", null, "username", "admin", "password", "111111", "language", "zn");
        JSONObject json = JSONObject.fromObject(out);
        assertEquals(false, json.get("flag"));
        assertEquals("licence失效", json.get("errorInfo"));
    }
}
