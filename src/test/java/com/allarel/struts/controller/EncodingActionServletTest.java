package com.allarel.struts.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

/** Every *.do request passes the Struts servlet's licence gate; the refused licence stops it, /licence.do stays open. */
public class EncodingActionServletTest {

    private static EncodingActionServlet servlet;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        MockServletConfig config = new MockServletConfig(ProgramStart.CONTEXT, "action");
        config.addInitParameter("config", "/WEB-INF/struts-config.xml");
        config.addInitParameter("encoding", "UTF-8");
        servlet = new EncodingActionServlet();
        servlet.init(config);
    }

    private static MockHttpServletResponse get(String path, String oper) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(ProgramStart.CONTEXT, "POST", path);
        request.setServletPath(path);
        request.addParameter("oper", oper);
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.doPost(request, response);
        return response;
    }

    @Test
    public void actionIsRefusedByTheLicenceGate() throws Exception {
        JSONObject json = JSONObject.fromObject(get("/login.do", "getSessionId").getContentAsString());
        assertFalse(json.getBoolean("flag"));
        assertEquals("licence已过期", json.get("errorInfo"));
        assertEquals(-1, new CheckControl().CheckLiscence(new MockHttpServletRequest()));
        assertFalse(new CheckControl().checkLicenseAvaliable());
    }

    @Test
    public void licencePathPassesTheGate() throws Exception {
        assertFalse(JSONObject.fromObject(get("/licence.do", "doImportLicence").getContentAsString()).getBoolean("flag"));
    }
}
