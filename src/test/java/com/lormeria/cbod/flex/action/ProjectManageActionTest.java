package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import org.springframework.mock.web.MockHttpSession;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

/**
 * A planning project is created with its defaults (and custom field values) and closed; a second project of the same code
 * is refused; one made from a template project takes its members; a test project without planned dates is in its manager's
 * list, and the attribute template the planning side gives it reaches its session.
 */
public class ProjectManageActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    @Test
    public void planningProjectIsCreatedAndClosed() throws Exception {
        int project = ProgramStart.pmProject();
        JSONObject data = JSONObject.fromObject(ProgramStart.call(new ProjectManageAction(), "loadProjectTableById", ProgramStart.admin(project),
                "id", "" + project)).getJSONObject("data");
        assertEquals(project, data.getInt("id"));
        assertEquals("默认缺陷流程", data.getString("bugFlowName"));
        // its manager holds the manager's role (sys_role 5, ismanager) among its members
        JSONObject role = JSONObject.fromObject(ProgramStart.call(new ProjectManageAction(), "getProjectUserByProjectId", ProgramStart.admin(project),
                "id", "" + project)).getJSONArray("returnInfo").getJSONObject(0).getJSONArray("roleList").getJSONObject(0);
        assertEquals(role.toString(), "5", role.getString("id"));
        assertEquals(true, JSONObject.fromObject(ProgramStart.call(new ProjectManageAction(), "closeProject", ProgramStart.admin(project),
                "projectId", "" + project, "stateId", "2")).get("flag"));
    }

    @Test
    public void takenCodeIsRefused() throws Exception {
        int project = ProgramStart.pmProject();
        String code;
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                ResultSet rs = conn.createStatement().executeQuery("select code from pm_eps where id = " + project)) {
            rs.next();
            code = rs.getString(1);
        }
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new ProjectManageAction(), "addProject", ProgramStart.admin(-1), "attList", "[]",
                "name", "other " + code, "pro_code", code, "status", "1", "pro_pm", "1", "projectCustomfield", "[]", "bugFlowId", "1",
                "pro_planBeginTime", "2026-12-01", "pro_planEndTime", "2026-12-31", "pro_beginTime", "2026-12-01", "pro_endTime", "2026-12-31"));
        assertEquals(false, json.get("flag"));
        assertEquals("项目代码已存在，请重新输入！", json.get("returnInfo"));
    }

    /** A test project made through project.do addProjectNew, without planned dates, given the attributes {@code attribute}; returns its id. */
    private static int testProject(String name, String attribute) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "addProjectNew", ProgramStart.admin(-1), "name", name, "status", "1",
                "enable", "1", "proCode", "T" + System.nanoTime(), "proInfo", "", "proType", "1", "parentSystem", "0", "pm", "1",
                "testType", "1", "scope", "1", "manager", "0", "number", "1", "attribute", attribute)).getInt("id");
    }

    @Test
    public void attributesGivenToAProjectAreListedWithItsValues() throws Exception {
        StringBuilder attribute = new StringBuilder();
        String[] names = {"pa" + System.nanoTime(), "pb" + System.nanoTime()};
        for (String name : names) {
            ProgramStart.call(new ProjectAttributeAction(), "addProjectAtt", ProgramStart.admin(-1), "name", name, "type", "1",
                    "defaultValue", "d", "description", "", "projectId", "0");
            for (Object o : JSONObject.fromObject(ProgramStart.call(new ProjectAttributeAction(), "getAllProjectAttribute",
                    ProgramStart.admin(-1), "projectId", "0")).getJSONArray("allProjectAtts")) {
                if (name.equals(((JSONObject) o).getString("name"))) {
                    attribute.append(attribute.length() == 0 ? "[" : ",").append("{\"id\":").append(((JSONObject) o).getInt("id"))
                            .append(",\"value\":\"v").append(name).append("\",\"orderId\":0}");
                }
            }
        }
        int project = testProject("attributed " + System.nanoTime(), attribute + "]");
        String fields = JSONObject.fromObject(ProgramStart.call(new ProjectManageAction(), "getAllFieldByProjectId", ProgramStart.admin(project),
                "id", "" + project)).getJSONArray("data").toString();
        for (String name : names) {
            assertTrue(fields, fields.contains("\"name\":\"" + name + "\"") && fields.contains("\"projectValue\":\"v" + name + "\""));
        }
    }

    @Test
    public void projectWithoutPlannedDatesIsInItsManagersList() throws Exception {
        String name = "undated " + System.nanoTime();
        int project = testProject(name, "[]");
        JSONObject list = list(" and pe.id=" + project);
        assertEquals(list.toString(), name, list.getJSONArray("returnInfo").getJSONObject(0).getString("projectName"));
    }

    /** The list's filter takes terms on its columns joined by and, their values as parameters; other text is refused. */
    @Test
    public void projectListFilterTakesColumnTermsOnly() throws Exception {
        String name = "it's " + System.nanoTime();
        int project = testProject(name, "[]");
        assertEquals(name, list(" and pe.name = '" + name.replace("'", "''") + "' and pe.id = " + project).getJSONArray("returnInfo")
                .getJSONObject(0).getString("projectName"));
        assertEquals(1, list(" and pe.name like '%" + name.substring(5) + "'").getJSONArray("returnInfo").size());
        assertEquals(1, list(" and PE.ID = " + project).getJSONArray("returnInfo").size());
        JSONObject wider = list(" and pe.id = " + project + " or pe.id > 0");
        assertFalse(wider.toString(), wider.has("returnInfo"));
    }

    private static JSONObject list(String condition) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new ProjectManageAction(), "getProjectListByUserId", ProgramStart.admin(-1),
                "pageIndex", "1", "pageCount", "500", "condition", condition));
    }

    @Test
    public void attributeTemplateGivenOnThePlanningSideReachesATestProjectsSession() throws Exception {
        String name = "templated " + System.nanoTime();
        int project = testProject(name, "[]");
        String templet = JSONObject.fromObject(ProgramStart.call(new AttributeAction(), "addModule", ProgramStart.admin(-1),
                "templet_name", "t" + System.nanoTime())).getString("id");
        assertEquals(true, JSONObject.fromObject(ProgramStart.call(new ProjectManageAction(), "updateProject", ProgramStart.admin(project),
                "id", "" + project, "attList", "[]", "name", name, "status", "1", "pro_pm", "1", "remark", "", "emailWay", "0",
                "pro_planBeginTime", "2026-12-01", "pro_planEndTime", "2026-12-31", "customAttributeTempId", "", "bugFlowId", "1",
                "projectCustomfield", "[]", "attributeModuleId", templet, "reviewYesOrNo", "0", "case_bug", "0", "case_req", "0")).get("flag"));
        MockHttpSession session = new MockHttpSession(ProgramStart.CONTEXT);
        UserSummary summary = ProgramStart.admin(-1);
        session.setAttribute("Summary", summary);
        ProgramStart.callInSession(new LoginAction(), "loginSelectProgram", session, "projectId", "" + project, "language", "zn");
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            conn.createStatement().executeUpdate("update user_table set current_project_id='-1' where id=1"); // as loginSelectProgram left it
        }
        assertEquals(Integer.parseInt(templet), summary.getAttributeModuleId());
    }

    @Test
    public void projectFromATemplateProjectTakesItsMembers() throws Exception {
        int template = ProgramStart.pmProject();
        ProgramStart.call(new ProjectManageAction(), "addUserForProject", ProgramStart.admin(template), "projectId", "" + template,
                "resourceStr", "[{\"user_id\":\"1\",\"userName\":\"admin\"}]", "roleStr", "[{\"id\":\"4\",\"name\":\"dev\"}]");
        String code = "PB" + System.nanoTime();
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new ProjectManageAction(), "addProjectByModule", ProgramStart.admin(-1),
                "attList", "[]", "name", "from " + code, "pro_code", code, "status", "1", "pro_pm", "1", "projectCustomfield", "[]",
                "bugFlowId", "1", "pro_planBeginTime", "2026-12-01", "pro_planEndTime", "2026-12-31", "pro_beginTime", "2026-12-01",
                "pro_endTime", "2026-12-31", "roleGroupId", "", "oldRoleGroupId", "", "projectModuleId", "" + template));
        assertEquals(json.toString(), true, json.get("flag"));
        String project;
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                ResultSet rs = conn.createStatement().executeQuery("select id from pm_eps where code = '" + code + "'")) {
            rs.next();
            project = rs.getString(1);
        }
        String members = ProgramStart.call(new ProjectManageAction(), "getProjectUserByProjectId", ProgramStart.admin(-1), "id", project);
        assertTrue(members, members.contains("\"id\":\"4\""));
    }

    @Test
    public void customFieldValueIsStoredWithTheProject() throws Exception {
        String templet = JSONObject.fromObject(ProgramStart.call(new AttributeAction(), "addModule", ProgramStart.admin(-1),
                "templet_name", "t" + System.nanoTime())).getString("id");
        String field = JSONObject.fromObject(ProgramStart.call(new AttributeAction(), "addAttribute", ProgramStart.admin(-1),
                "abName", "f" + System.nanoTime(), "abDesc", "", "moduleType", "5", "showType", "1", "required", "1", "defaultValue", "",
                "id", "0", "visibleType", "1", "templetId", templet)).getString("id");
        int project = ProgramStart.pmProject("projectCustomfield", "[{\"fieldId\":\"" + field + "\",\"fieldValue\":\"v\"}]",
                "attributeModuleId", templet);
        assertEquals("v", JSONObject.fromObject(ProgramStart.call(new ProjectManageAction(), "getProjectAttVaule", ProgramStart.admin(project),
                "moduleId", templet, "projectId", "" + project)).getJSONObject("fieldArr").getString(field));
    }
}
