package com.fenrovex.modules.flow.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.activiti.engine.ProcessEngine;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.web.servlet.DispatcherServlet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lormeria.cbod.ProgramStart;
import com.lormeria.cbod.init.impl.StringUtilInitData;

/**
 * Flow module pages through the DispatcherServlet "flow" (FreeMarker views). Deploy a BPMN file, list the
 * process definitions, delete the deployment (Activiti on testcenter). Assignee configuration, start and complete.
 * Attachments and the data pickers.
 */
public class ProcessBusinessControllerTest {

    private static DispatcherServlet servlet;
    private static final String USER = "admin";
    private static final String PROJECT = "-1";

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        MockServletConfig config = new MockServletConfig(ProgramStart.CONTEXT, "flow");
        config.addInitParameter("contextConfigLocation", "/WEB-INF/spring-mvc.xml");
        servlet = new DispatcherServlet();
        servlet.init(config);
    }

    @AfterClass
    public static void stop() {
        if (servlet != null) {
            ((ConfigurableApplicationContext) servlet.getWebApplicationContext()).getBean(ProcessEngine.class).close();
            servlet.destroy();
        }
    }

    private static MockHttpServletRequest request(MockHttpServletRequest request) {
        request.addParameter("userType", USER);
        request.addParameter("projType", PROJECT);
        StringUtilInitData.setUserSessionInfo(request.getSession().getId(), USER, PROJECT, ProgramStart.admin(-1));
        return request;
    }

    private static MockHttpServletResponse get(String uri, String... params) throws Exception {
        MockHttpServletRequest request = request(new MockHttpServletRequest(ProgramStart.CONTEXT, "GET", uri));
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(request, response);
        return response;
    }

    private static void sql(String sql, String value) throws Exception {
        try (java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                java.sql.PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, value);
            ps.executeUpdate();
        }
    }

    static String bpmn(String key) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<definitions xmlns=\"http://www.omg.org/spec/BPMN/20100524/MODEL\" xmlns:activiti=\"http://activiti.org/bpmn\""
                + " targetNamespace=\"http://test\">\n"
                + "<process id=\"" + key + "\" name=\"" + key + " approval\" isExecutable=\"true\">\n"
                + "<startEvent id=\"start\"/>\n"
                + "<sequenceFlow id=\"f0\" sourceRef=\"start\" targetRef=\"apply\"/>\n"
                + "<userTask id=\"apply\" name=\"Apply\"/>\n"
                + "<sequenceFlow id=\"f1\" sourceRef=\"apply\" targetRef=\"approve\"/>\n"
                + "<userTask id=\"approve\" name=\"Approve\"/>\n"
                + "<sequenceFlow id=\"f2\" sourceRef=\"approve\" targetRef=\"end\"/>\n"
                + "<endEvent id=\"end\"/>\n"
                + "</process>\n</definitions>\n";
    }

    static JSONObject deploy(String key) throws Exception {
        return deploy(key, bpmn(key));
    }

    static JSONObject deploy(String key, String body) throws Exception {
        MockMultipartHttpServletRequest request = new MockMultipartHttpServletRequest(ProgramStart.CONTEXT);
        request.setMethod("POST");
        request.setRequestURI("/processBusiness/uploadBPMNFile");
        request.addFile(new MockMultipartFile("file", key + ".bpmn20.xml", "text/xml", body.getBytes("UTF-8")));
        request(request);
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(request, response);
        return JSON.parseObject(response.getContentAsString());
    }

    /** A BPMN file that breaks off is refused with the parser's error on it, not one about an empty document. */
    @Test
    public void brokenProcessFileIsRefusedWithItsParseError() throws Exception {
        String key = "b" + System.currentTimeMillis();
        JSONObject refused = deploy(key, bpmn(key).replace("</definitions>", ""));
        assertTrue(refused.toJSONString(), !refused.getBooleanValue("success") && refused.getString("msg").contains("Error on line"));
    }

    @Test
    public void consolePageIsRendered() throws Exception {
        MockHttpServletResponse page = get("/TCConsole/toConsole");
        assertEquals(200, page.getStatus());
        assertTrue(page.getContentAsString(), page.getContentAsString().length() > 0);
    }

    @Test
    public void processIsDeployedListedAndDeleted() throws Exception {
        String key = "p" + System.currentTimeMillis();
        JSONObject deployed = deploy(key);
        assertTrue(deployed.toJSONString(), deployed.getBooleanValue("success"));

        JSONObject list = JSON.parseObject(get("/processBusiness/listProcessDefinition", "page", "1", "rows", "10",
                "processDefinitionName", key).getContentAsString());
        assertEquals(list.toJSONString(), 1, list.getIntValue("total"));
        JSONObject def = list.getJSONArray("rows").getJSONObject(0);
        assertEquals(key, def.getString("key"));

        JSONObject deleted = JSON.parseObject(get("/processBusiness/delete", "deploymentId", def.getString("deploymentId"))
                .getContentAsString());
        assertTrue(deleted.getBooleanValue("success"));
        assertEquals(0, JSON.parseObject(get("/processBusiness/listProcessDefinition", "page", "1", "rows", "10",
                "processDefinitionName", key).getContentAsString()).getIntValue("total"));
    }
    /** The configuration list of process definitions serves the requested page and page size. */
    @Test
    public void processDefinitionCfgListServesTheRequestedPage() throws Exception {
        String key = "g" + System.currentTimeMillis();
        JSONObject first = deploy(key + "a");
        JSONObject second = deploy(key + "b");
        try {
            assertTrue(first.toJSONString(), first.getBooleanValue("success"));
            assertTrue(second.toJSONString(), second.getBooleanValue("success"));
            JSONObject page = JSON.parseObject(get("/processBusiness/listProcessDefinitionCfg", "page", "2", "rows", "1",
                    "processDefinitionName", key).getContentAsString());
            assertEquals(page.toJSONString(), 2, page.getIntValue("total"));
            assertEquals(page.toJSONString(), 1, page.getJSONArray("rows").size());
            assertEquals(key + "a", page.getJSONArray("rows").getJSONObject(0).getString("key"));
        } finally {
            for (Object o : JSON.parseObject(get("/processBusiness/listProcessDefinition", "page", "1", "rows", "10",
                    "processDefinitionName", key).getContentAsString()).getJSONArray("rows")) {
                get("/processBusiness/delete", "deploymentId", ((JSONObject) o).getString("deploymentId"));
            }
        }
    }
    /** The approval task gets a user as assignee; starting the flow completes the applicant's task, the approval shows in that user's tasks and is completed. */
    @Test
    public void assigneeIsConfiguredAndTaskCompleted() throws Exception {
        String key = "a" + System.currentTimeMillis();
        assertTrue(deploy(key).getBooleanValue("success"));
        JSONObject def = JSON.parseObject(get("/processBusiness/listProcessDefinition", "page", "1", "rows", "10",
                "processDefinitionName", key).getContentAsString()).getJSONArray("rows").getJSONObject(0);
        String defId = def.getString("id");
        try {
            JSONObject cfgs = JSON.parseObject(get("/processBusiness/listTaskCfgs", "processKey", key, "processId", defId)
                    .getContentAsString());
            assertTrue(cfgs.toJSONString(), cfgs.getBooleanValue("success"));
            String cfgId = null;
            for (Object o : cfgs.getJSONArray("obj")) {
                if ("approve".equals(((JSONObject) o).getString("taskDefinitionKey"))) {
                    cfgId = ((JSONObject) o).getString("id");
                }
            }
            assertTrue(cfgs.toJSONString(), cfgId != null);
            // the employee picker lists the users holding a role (sys_user_role)
            sql("insert into sys_user_role(id,user_id,project_id,role_id) values(?,'1','-1','1')", key);
            String users = get("/processBusiness/listTaskCfgRole", "assigneeType", "employee").getContentAsString();
            assertTrue(users, users.contains("admin"));
            assertTrue(JSON.parseObject(get("/processBusiness/saveTaskCfg", "id", cfgId, "assigneeType", "employee",
                    "assigneeValue", "1", "assigneeValueDisplay", "admin").getContentAsString()).getBooleanValue("success"));

            JSONObject started = JSON.parseObject(get("/processBusiness/startFlow", "processDefinitionId", defId, "projectId", PROJECT).getContentAsString());
            assertTrue(started.toJSONString(), started.getBooleanValue("success"));
            String taskId = null;
            String tasks = get("/processBusiness/myTasksList", "page", "1", "rows", "100").getContentAsString();
            for (Object o : JSON.parseObject(tasks).getJSONArray("rows")) {
                if (defId.equals(((JSONObject) o).getString("processDefId"))) {
                    taskId = ((JSONObject) o).getString("taskId");
                }
            }
            assertTrue(tasks, taskId != null);
            JSONObject done = JSON.parseObject(get("/processBusiness/completeTask/" + taskId).getContentAsString());
            assertTrue(done.toJSONString(), done.getBooleanValue("success"));
            assertTrue(!get("/processBusiness/myTasksList", "page", "1", "rows", "100").getContentAsString().contains(taskId));
        } finally {
            get("/processBusiness/delete", "deploymentId", def.getString("deploymentId"));
            sql("delete from sys_user_role where id=?", key);
        }
    }
    /** A user who is not the task's assignee cannot complete it; the task stays with its assignee. */
    @Test
    public void taskOfAnotherUserIsNotCompleted() throws Exception {
        String key = "o" + System.currentTimeMillis();
        assertTrue(deploy(key).getBooleanValue("success"));
        JSONObject def = JSON.parseObject(get("/processBusiness/listProcessDefinition", "page", "1", "rows", "10",
                "processDefinitionName", key).getContentAsString()).getJSONArray("rows").getJSONObject(0);
        String defId = def.getString("id");
        try {
            for (Object o : JSON.parseObject(get("/processBusiness/listTaskCfgs", "processKey", key, "processId", defId)
                    .getContentAsString()).getJSONArray("obj")) {
                if ("approve".equals(((JSONObject) o).getString("taskDefinitionKey"))) {
                    get("/processBusiness/saveTaskCfg", "id", ((JSONObject) o).getString("id"), "assigneeType", "employee",
                            "assigneeValue", "1", "assigneeValueDisplay", "admin");
                }
            }
            assertTrue(JSON.parseObject(get("/processBusiness/startFlow", "processDefinitionId", defId, "projectId", PROJECT)
                    .getContentAsString()).getBooleanValue("success"));
            String taskId = null;
            for (Object o : JSON.parseObject(get("/processBusiness/myTasksList", "page", "1", "rows", "100").getContentAsString())
                    .getJSONArray("rows")) {
                if (defId.equals(((JSONObject) o).getString("processDefId"))) {
                    taskId = ((JSONObject) o).getString("taskId");
                }
            }
            assertTrue(taskId != null);
            // another user's session
            MockHttpServletRequest other = new MockHttpServletRequest(ProgramStart.CONTEXT, "GET", "/processBusiness/completeTask/" + taskId);
            other.addParameter("userType", "other");
            other.addParameter("projType", PROJECT);
            com.ixvavex.manualtest.util.UserSummary summary = ProgramStart.admin(-1);
            summary.setUserID(2);
            summary.setUserName("other");
            summary.setRealname("other");
            StringUtilInitData.setUserSessionInfo(other.getSession().getId(), "other", PROJECT, summary);
            MockHttpServletResponse response = new MockHttpServletResponse();
            servlet.service(other, response);
            assertTrue(response.getContentAsString(), !JSON.parseObject(response.getContentAsString()).getBooleanValue("success"));
            assertTrue(get("/processBusiness/myTasksList", "page", "1", "rows", "100").getContentAsString().contains(taskId));
        } finally {
            get("/processBusiness/delete", "deploymentId", def.getString("deploymentId"));
        }
    }
    /** A file attached before the flow starts (tempId) is stored in its folder, listed, downloaded and deleted. */
    @Test
    public void attachmentIsUploadedListedDownloadedAndDeleted() throws Exception {
        String tempId = "tmp" + System.nanoTime();
        java.io.File startDir = new java.io.File(ProgramStart.WEB_ROOT + "startEvent");
        boolean dirExisted = startDir.exists();
        MockMultipartHttpServletRequest upload = new MockMultipartHttpServletRequest(ProgramStart.CONTEXT);
        upload.setMethod("POST");
        upload.setRequestURI("/processBusiness/uploadFile");
        upload.addParameter("tempId", tempId);
        upload.addFile(new MockMultipartFile("file", "note.txt", "text/plain", "attached".getBytes("UTF-8")));
        request(upload);
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(upload, response);
        String path = null;
        try {
            assertTrue(response.getContentAsString(), JSON.parseObject(response.getContentAsString()).getBooleanValue("success"));
            JSONObject files = JSON.parseObject(get("/processBusiness/getProcessFiles", "id", tempId, "idType", "process")
                    .getContentAsString());
            assertEquals(files.toJSONString(), 1, files.getJSONArray("obj").size());
            JSONObject file = files.getJSONArray("obj").getJSONObject(0);
            path = file.getString("path");
            // stored in the flow's folder (here: startEvent), not beside it
            assertTrue(path, new java.io.File(startDir, new java.io.File(path).getName()).isFile());
            assertEquals("note.txt", file.getString("fileName"));
            assertEquals("attached", get("/processBusiness/downloadProcessFiles", "fileIds", file.getString("id")).getContentAsString());
            assertTrue(JSON.parseObject(get("/processBusiness/deleteProcessFiles", "fileIds", file.getString("id"))
                    .getContentAsString()).getBooleanValue("success"));
            assertEquals(0, JSON.parseObject(get("/processBusiness/getProcessFiles", "id", tempId, "idType", "process")
                    .getContentAsString()).getJSONArray("obj").size());
        } finally {
            if (path != null) {
                new java.io.File(ProgramStart.WEB_ROOT + path).delete();
            }
            if (!dirExisted && startDir.isDirectory() && startDir.list().length == 0) {
                startDir.delete();
            }
        }
    }

    /** The data pickers of the flow forms list the project's requirements, plans and cases. */
    @Test
    public void dataPickersAnswerForAProject() throws Exception {
        String project = String.valueOf(ProgramStart.project());
        assertTrue(JSON.parseObject(get("/processBusiness/getReq", "projectId", project, "parentId", "0").getContentAsString())
                .containsKey("retutnJson"));
        assertTrue(JSON.parseObject(get("/processBusiness/getPlan", "projectId", project).getContentAsString())
                .containsKey("retutnJson"));
        assertTrue(JSON.parseObject(get("/processBusiness/getCase", "projectId", project, "parentId", "0").getContentAsString())
                .containsKey("retutnJson"));
        // the requirement picker shows a requirement made in the project's tree
        String name = "pick" + System.nanoTime();
        String reqId = net.sf.json.JSONObject.fromObject(ProgramStart.call(new com.lormeria.cbod.flex.action.RequirementAction(),
                "addReqAttribute", ProgramStart.admin(ProgramStart.project()), "addType", "0", "reqName", name, "reqState", "0",
                "reqPriority", "1", "attribute", "[]", "remark", "", "level", "1", "parentId", "0", "orderId", "0", "tier", "",
                "reqCode", "C" + name, "reqTestType", "0")).getString("reqId");
        assertEquals(name, JSON.parseObject(get("/processBusiness/queryReqInfo", "projectId", project, "reqId", reqId)
                .getContentAsString()).getString("reqName"));
    }
}
