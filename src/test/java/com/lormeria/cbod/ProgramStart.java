package com.lormeria.cbod;

import java.io.File;

import java.util.Collections;

import javax.servlet.ServletContext;

import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;
import org.rennotra.engine.Engine;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.init.impl.DBconfig;
import com.lormeria.cbod.flex.action.ProjectAction;
import com.lormeria.cbod.init.impl.StringUtilInitData;
import com.ixvavex.manualtest.util.UserSummary;
import com.ralrivo.tc.gui.TCLang;

/**
 * Test support. The licence library is absent, so the program stops at its licence check; the tests begin
 * behind it: {@link #start()} runs the start steps that ConfigLoad.load runs after a passed check, and
 * {@link #call} drives an action as Struts does (an ActionMapping whose parameter is "oper").
 */
public final class ProgramStart {

    public static final String WEB_ROOT = new File("src/main/webapp").getAbsolutePath() + File.separator;
    private static boolean started;
    private static Integer projectId;

    /** The web application's context: its real paths are the folders under src/main/webapp. */
    public static final ServletContext CONTEXT = new MockServletContext("file:" + WEB_ROOT, new FileSystemResourceLoader()) {
        /** As in a servlet container, a path ending in "/" gives a real path ending in the separator. */
        @Override
        public String getRealPath(String path) {
            String real = super.getRealPath(path);
            return real != null && path.endsWith("/") && !real.endsWith(File.separator) ? real + File.separator : real;
        }
    };

    private static final ActionServlet SERVLET = new ActionServlet() {
        private static final long serialVersionUID = 1L;

        @Override
        public ServletContext getServletContext() {
            return CONTEXT;
        }
    };

    private ProgramStart() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        TCLang.setPath(WEB_ROOT + "WEB-INF/testcenterConfig");
        DBconfig.addDBConfig(WEB_ROOT + "WEB-INF/testcenterConfig/DB_sqlormysql.xml");
        HibernateSessionFactory.setConfigFile(new File(WEB_ROOT + "WEB-INF/" + DBconfig.hibernate_name));
        HibernateSessionFactory.rebuildSessionFactory();
        Engine engine = Engine.getInstance();
        engine.configureHibernate("");
        for (File file : new File(WEB_ROOT + "WEB-INF/BugWorkflow").listFiles()) {
            if (file.getName().startsWith("BugWorkflow")) {
                engine.configure(file);
            }
        }
        StringUtilInitData.initLoadInfo();
        started = true;
    }

    /** Calls action method {@code oper} with the given name/value parameters; returns what it wrote. */
    public static String call(Action action, String oper, UserSummary summary, String... params) throws Exception {
        return execute(action, new MockHttpServletRequest(CONTEXT, "POST", "/action.do"), oper, summary, params)
                .getContentAsString();
    }

    /** Like {@link #call} in the given session (one where login.do loginSelectProgram ran keeps what it stored there). */
    public static String callInSession(Action action, String oper, org.springframework.mock.web.MockHttpSession session,
            String... params) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(CONTEXT, "POST", "/action.do");
        request.setSession(session);
        return execute(action, request, oper, null, params).getContentAsString();
    }

    /** Drives {@code action} with {@code request} as Struts does, with "oper" and the name/value parameters. */
    private static MockHttpServletResponse execute(Action action, MockHttpServletRequest request, String oper,
            UserSummary summary, String... params) throws Exception {
        request.addParameter("oper", oper);
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        if (summary != null) {
            request.getSession().setAttribute("Summary", summary);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        action.setServlet(SERVLET);
        ActionMapping mapping = new ActionMapping();
        mapping.setParameter("oper");
        action.execute(mapping, null, request, response);
        return response;
    }

    /** The administrator's session summary, as adminLogin leaves it once the licence check has passed. */
    public static UserSummary admin(int project) {
        UserSummary summary = new UserSummary();
        summary.setProjectID(project);
        summary.setUserID(1);
        summary.setUserName("admin");
        summary.setUserORadmin("1");
        summary.setAccessLevel(Collections.singletonList(7));
        summary.setWorkflowId(1);
        summary.setLang("zn");
        summary.setLoginname("admin");
        summary.setRealname("admin");
        summary.setPassword("111111");
        return summary;
    }

    /** One project for the tests, created once per run through ProjectAction.addProjectNew. */
    public static synchronized int project() throws Exception {
        if (projectId == null) {
            JSONObject json = JSONObject.fromObject(call(new ProjectAction(), "addProjectNew", admin(-1),
                    "name", "tests " + System.currentTimeMillis(), "status", "1", "enable", "1",
                    "proCode", "T" + System.currentTimeMillis(), "proInfo", "", "proType", "1", "parentSystem", "0",
                    "pm", "1", "testType", "1", "scope", "1", "manager", "0", "number", "3", "attribute", "[]",
                    "planBeginTime", "2026-12-01", "planEndTime", "2026-12-31"));
            if (!json.optBoolean("flag")) {
                throw new IllegalStateException("project not created: " + json);
            }
            projectId = json.getInt("id");
        }
        return projectId;
    }

    /** Calls action method {@code oper} with one file posted as multipart/form-data (field "file") and the given parameters. */
    public static String upload(Action action, String oper, UserSummary summary, String fileName, byte[] content,
            String... params) throws Exception {
        return upload(false, action, oper, summary, fileName, content, params);
    }

    /** Like {@link #upload}, as a Flex upload posts it: a form field "Filename" before the file. */
    public static String flexUpload(Action action, String oper, UserSummary summary, String fileName, byte[] content,
            String... params) throws Exception {
        return upload(true, action, oper, summary, fileName, content, params);
    }

    private static String upload(boolean field, Action action, String oper, UserSummary summary, String fileName, byte[] content,
            String... params) throws Exception {
        String boundary = "----b" + System.nanoTime();
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        if (field) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"Filename\"\r\n\r\n" + fileName + "\r\n").getBytes("UTF-8"));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        body.write(content);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        MockHttpServletRequest request = new MockHttpServletRequest(CONTEXT, "POST", "/action.do");
        request.setContentType("multipart/form-data; boundary=" + boundary);
        request.setContent(body.toByteArray());
        return execute(action, request, oper, summary, params).getContentAsString();
    }

    /** Like {@link #call} for an action that sends a file: returns the bytes it wrote. */
    public static byte[] download(Action action, String oper, UserSummary summary, String... params) throws Exception {
        return execute(action, new MockHttpServletRequest(CONTEXT, "POST", "/action.do"), oper, summary, params)
                .getContentAsByteArray();
    }

    /** A top-level project of the planning side (pm_eps, with its calendar and WBS root), created through ProjectManageAction.addProject; returns its id. */
    public static int pmProject(String... first) throws Exception {
        String code = "PM" + System.nanoTime();
        String[] defaults = {"attList", "[]",
                "name", "plan " + code, "pro_code", code, "status", "1", "pro_pm", "1", "reqResponser", "1",
                "pro_planBeginTime", "2026-12-01", "pro_planEndTime", "2026-12-31", "pro_beginTime", "2026-12-01", "pro_endTime", "2026-12-31",
                "remark", "", "emailWay", "0", "templateIs", "false", "taskReportWay", "1", "reportPeriod", "1", "proCalendarId", "",
                "customAttributeTempId", "", "roleGroupId", "", "bugFlowId", "1", "bugFlowName", "", "attributeModuleName", "",
                "temId", "", "templateProjectId", "", "fileName", "", "taskCodeDeId", "", "testTypeIds", "", "system", "",
                "projectCustomfield", "[]", "attributeModuleId", "-1", "reviewYesOrNo", "0", "case_bug", "1", "case_req", "1", "flag", "0"};
        String[] params = java.util.Arrays.copyOf(first, first.length + defaults.length);
        System.arraycopy(defaults, 0, params, first.length, defaults.length); // a parameter given first wins
        String out = call(new com.lormeria.cbod.flex.action.ProjectManageAction(), "addProject", admin(-1), params);
        if (!JSONObject.fromObject(out).optBoolean("flag")) {
            throw new IllegalStateException("planning project not created: " + out);
        }
        try (java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                java.sql.PreparedStatement ps = conn.prepareStatement("select id from pm_eps where code = ?")) {
            ps.setString(1, code);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    /** Makes the following BlazeDS destination calls of this thread run as the Flex client of {@code summary}'s session. */
    public static void flexSession(UserSummary summary) {
        MockHttpServletRequest request = new MockHttpServletRequest(CONTEXT, "POST", "/messagebroker/amf");
        request.getSession().setAttribute("Summary", summary);
        flex.messaging.FlexContext.setThreadLocalHttpRequest(request);
    }
}
