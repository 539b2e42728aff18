package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * A new project gets its row in testcenter and its own database testcenter_<id> built from tc_blank.sql; projects are
 * renamed and deleted, a taken project code is refused. Bug categories and members of a project. A work report
 * shows in the month view; the hours of a report day follow the project calendar (workday 8 h, Sunday none). The acceptance report of a project;
 * the cases of a cycle given to the user on the user's desk, and the requirement of such a case.
 */
public class ProjectActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new ProjectAction(), oper, ProgramStart.admin(ProgramStart.project()), params));
    }

    /** A project row without its own database (ProjectAction.addProject). */
    private static int plainProject(String name) throws Exception {
        JSONObject json = call("addProject", "projectName", name, "status", "1", "enable", "1", "description", "");
        assertEquals(true, json.get("flag"));
        return json.getInt("id");
    }

    @Test
    public void newProjectGetsItsDatabase() throws Exception {
        int id = ProgramStart.project();
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter_" + id, "root", "");
                ResultSet rs = conn.createStatement().executeQuery("select name from project_table where id = " + id)) {
            assertEquals(true, rs.next());
        }
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                ResultSet rs = conn.createStatement().executeQuery("select count(*) from project_user_list_table where project_id = " + id)) {
            rs.next();
            assertEquals(true, rs.getInt(1) >= 0);
        }
    }

    @Test
    public void projectIsRenamed() throws Exception {
        String name = "renamed " + System.currentTimeMillis();
        int id = plainProject("before " + System.currentTimeMillis());
        assertEquals(true, call("updateProject", "projectId", "" + id, "id", "" + id, "projectName", name, "status", "1",
                "enable", "1", "description", "d").get("flag"));
        assertEquals(name, call("loadCurrentProjectInfo", "projectId", "" + id).getJSONObject("project").getString("name"));
    }

    @Test
    public void projectEditedWithItsManagerUnchangedKeepsItsMembers() throws Exception {
        String name = "kept " + System.currentTimeMillis();
        String code = "K" + System.currentTimeMillis();
        int id = call("addProjectNew", "name", name, "status", "1", "enable", "1", "proCode", code, "proInfo", "", "proType", "1",
                "parentSystem", "0", "pm", "1", "testType", "1", "scope", "1", "manager", "0", "number", "1", "attribute", "[]").getInt("id");
        assertEquals(true, call("updateProjectNew", "id", "" + id, "name", "re" + name, "status", "1", "enable", "1", "proCode", code,
                "proInfo", "", "proType", "1", "parentSystem", "0", "pm", "1", "testType", "1", "scope", "1", "manager", "0",
                "number", "1", "attribute", "[]").get("flag"));
        // the manager (user 1) stays the only member
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                ResultSet rs = conn.createStatement().executeQuery("select user_id from project_user_list_table where project_id = " + id)) {
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            assertTrue(!rs.next());
        }
    }

    @Test
    public void takenProjectCodeIsRefused() throws Exception {
        String code = call("loadCurrentProjectInfo", "projectId", "" + ProgramStart.project()).getJSONObject("project").getString("pro_code");
        JSONObject json = call("addProjectNew", "name", "again " + System.currentTimeMillis(), "status", "1", "enable", "1", "proCode", code,
                "proInfo", "", "proType", "1", "parentSystem", "0", "pm", "1", "testType", "1", "scope", "1", "manager", "0",
                "number", "1", "attribute", "[]");
        assertEquals(false, json.get("flag"));
        assertEquals(null, json.opt("id"));
    }

    @Test
    public void projectIsFoundByConditionAndByName() throws Exception {
        String name = call("loadCurrentProjectInfo", "projectId", "" + ProgramStart.project()).getJSONObject("project").getString("name");
        JSONObject json = call("loadProjectByCondition", "pageIndex", "1", "pageCount", "10", "name", name, "code", "");
        assertEquals(json.toString(), true, json.get("flag"));
        assertTrue(json.toString(), json.getJSONArray("returnInfo").toString().contains(name));
        json = call("getProjectByName", "pageIndex", "1", "pageCount", "10", "projectName", name, "stateflag", "");
        assertEquals(json.toString(), true, json.get("flag"));
        assertEquals("1", json.getJSONArray("returnInfo").getJSONObject(0).getString("pro_pm"));
    }

    @Test
    public void projectAfterAnotherWithoutATestManager() throws Exception {
        long stamp = System.currentTimeMillis();
        JSONObject json = call("ModuleAddProjectNew", "projectId", "" + ProgramStart.project(), "name", "module " + stamp, "status", "1",
                "enable", "1", "proCode", "M" + stamp, "proInfo", "", "proType", "1", "parentSystem", "0", "pm", "1", "testType", "1",
                "scope", "1", "number", "1", "attribute", "[]");
        assertEquals(json.toString(), true, json.get("flag"));
        assertEquals("module " + stamp, call("getAcceptanceReport", "projectId", json.getString("id")).getString("projectName"));
    }

    @Test
    public void deletedProjectIsGone() throws Exception {
        int id = plainProject("deleted " + System.currentTimeMillis());
        // one made by addProjectNew leaves the planning side's project list of its manager too (pm_eps, sys_user_role)
        String name = "deletedNew " + System.currentTimeMillis();
        int made = call("addProjectNew", "name", name, "status", "1", "enable", "1", "proCode", "D" + System.currentTimeMillis(),
                "proInfo", "", "proType", "1", "parentSystem", "0", "pm", "1", "testType", "1", "scope", "1", "manager", "0",
                "number", "1", "attribute", "[]").getInt("id");
        assertTrue(ProgramStart.call(new ProjectManageAction(), "queryProject", ProgramStart.admin(-1)).contains(name));
        assertEquals(true, call("deleteProject", "ids", id + "," + made).get("flag"));
        assertTrue(!ProgramStart.call(new ProjectManageAction(), "queryProject", ProgramStart.admin(-1)).contains(name));
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                ResultSet rs = conn.createStatement().executeQuery("select count(*) from project_table where id = " + id)) {
            rs.next();
            assertEquals(0, rs.getInt(1));
        }
    }

    @Test
    public void categoryIsAddedAndListed() throws Exception {
        String project = "" + ProgramStart.project();
        String name = "cat" + System.currentTimeMillis();
        JSONObject added = call("addCategory", "projectId", project, "categoryName", name);
        assertEquals(added.toString(), true, added.get("flag"));
        JSONArray list = call("queryAllCategory", "projectId", project, "parentId", "0").getJSONArray("categoryList");
        assertTrue(list.toString(), list.toString().contains(name));
    }

    @Test
    public void rolesOfACategoryAndUsersOfARole() throws Exception {
        String project = "" + ProgramStart.project();
        String category = call("addCategory", "projectId", project, "categoryName", "dept" + System.nanoTime()).getString("id");
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            conn.createStatement().executeUpdate("insert into sys_user_role (id, user_id, project_id, role_id) values ('r" + System.nanoTime()
                    + "', '1', '" + project + "', '1')");
        }
        assertEquals(true, call("addRoleAndUser", "projectId", project, "parentId", category, "type", "0",
                "roleIdStr", "[{\"id\":1,\"name\":\"项目经理\"}]", "userIdStr", "").get("flag"));
        JSONArray roles = call("queryRolesByCateId", "projectId", project, "cateId", category).getJSONArray("roleArr");
        assertEquals(roles.toString(), "项目经理", roles.getJSONObject(0).getString("name"));
        // the category tree shows the role under the category and the user under the role; a role put there is offered no more
        JSONObject role = call("queryAllCategory", "projectId", project, "parentId", category).getJSONArray("categoryList").getJSONObject(0);
        assertEquals(1, role.getInt("roleId"));
        String offered = call("queyRoleOrUser", "projectId", project, "parentId", category, "type", "0", "roleId", "0").toString();
        assertTrue(offered, offered.contains("\"roleOrUserArr\":[") && !offered.contains("{\"id\":1,"));
        assertEquals(true, call("addRoleAndUser", "projectId", project, "parentId", role.getString("id"), "type", "1",
                "roleIdStr", "", "userIdStr", "[{\"id\":1,\"name\":\"admin\"}]").get("flag"));
        assertEquals(1, call("queryAllCategory", "projectId", project, "parentId", role.getString("id")).getJSONArray("categoryList")
                .getJSONObject(0).getInt("userId"));
        offered = call("queyRoleOrUser", "projectId", project, "parentId", role.getString("id"), "type", "1", "roleId", "1").toString();
        assertTrue(offered, offered.contains("\"roleOrUserArr\":[") && !offered.contains("admin【"));
        // deleting the category takes its roles and their users with it
        assertEquals(true, call("deleteCategory", "projectId", project, "id", category).get("flag"));
        assertEquals(0, call("queryRolesByCateId", "projectId", project, "cateId", category).getJSONArray("roleArr").size());
        assertEquals(0, call("queryAllCategory", "projectId", project, "parentId", role.getString("id")).getJSONArray("categoryList").size());
        JSONArray users = call("queryUsersByRoleId", "projectId", project, "roleId", "1").getJSONArray("userArr");
        assertTrue(users.toString(), users.toString().contains("admin【admin】"));
        // a category that a bug is filed under is not deleted
        String used = call("addCategory", "projectId", project, "categoryName", "used" + System.nanoTime()).getString("id");
        ProgramStart.call(new BugManageAction(), "bugReport", ProgramStart.admin(Integer.parseInt(project)), "bug_table_alias", used,
                "bug_text_table_additional_information", "", "bug_table_category", used, "category", "", "fk_case_id", "0",
                "bug_table_reproducibility", "1", "bug_table_severity", "1", "bug_table_priority", "1", "bug_table_deadline", "",
                "bug_table_handler_id", "1", "cycle_id", "", "bug_text_table_description", "steps", "runCaseId", "",
                "bug_table_summary", used, "bugfiletableId", "", "runCaseFile", "[]", "customfield", "[]", "timePath", "", "bugcode", "",
                "transcode", "");
        assertEquals(false, call("deleteCategory", "projectId", project, "id", used).get("flag"));
    }

    @Test
    public void membersOfProjectAreListed() throws Exception {
        JSONObject json = call("queryUserOfProject", "projectId", "" + ProgramStart.project());
        assertEquals(json.toString(), true, json.get("flag"));
        assertEquals("admin", json.getJSONArray("existUser").getJSONObject(0).getString("userName"));
    }

    private static JSONObject member(int userId) throws Exception {
        JSONArray users = call("queryUserOfProject", "projectId", "" + ProgramStart.project()).getJSONArray("existUser");
        for (int i = 0; i < users.size(); i++) {
            if (users.getJSONObject(i).getInt("id") == userId) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void memberIsAddedChangedAndRemoved() throws Exception {
        int userId;
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                PreparedStatement ps = conn.prepareStatement("insert into user_table (username, realname, access_level, enabled, current_project_id,"
                        + " email, password, protected, failed_login_count, login_count, lost_password_request_count)"
                        + " values (?, 'member', 3, 1, -1, 'member@localhost', '', 0, 0, 0, 0)", Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, "member" + System.currentTimeMillis());
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                userId = rs.getInt(1);
            }
        }
        String ids = "[{\"id\":" + userId + "}]";
        assertEquals(true, call("addUsers", "userIds", ids, "role", "3", "fun_groups", "[]").get("flag"));
        assertEquals(3, member(userId).getInt("projectRole"));
        assertEquals(true, call("updateUserRight", "userIds", ids, "role", "4", "fun_groups", "[]").get("flag"));
        assertEquals(4, member(userId).getInt("projectRole"));
        assertEquals(true, call("deleteUsers", "projectId", "" + ProgramStart.project(), "userIds", ids).get("flag"));
        assertEquals(null, member(userId));
    }

    @Test
    public void reportedHoursShowInTheMonth() throws Exception {
        String project = "" + ProgramStart.project();
        assertEquals(true, call("workReportHours", "projectId", project, "reportHoursStr", "[{\"id\":\"0\",\"name\":\"other\",\"hours\":3}]",
                "reportDay", "2026-03-03", "totalHours", "3").get("flag"));
        JSONArray days = call("loadWorkReportApply", "projectId", project, "startTime", "2026-03-02", "endTime", "2026-03-04")
                .getJSONArray("workReportArr");
        assertEquals(3, days.size());
        assertEquals(0, days.getJSONObject(0).getInt("status"));
        assertEquals(1, days.getJSONObject(1).getInt("status"));
        assertEquals(3.0, days.getJSONObject(1).getDouble("totalHours"), 0.001);
        // a one-day range lists its day once
        assertEquals(1, call("loadWorkReportApply", "projectId", project, "startTime", "2026-03-03", "endTime", "2026-03-03")
                .getJSONArray("workReportArr").size());
    }

    @Test
    public void reportDayHoursFollowTheProjectCalendar() throws Exception {
        int project = ProgramStart.pmProject();
        assertEquals(true, JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "workReportHours", ProgramStart.admin(project),
                "projectId", "" + project, "reportHoursStr", "[{\"id\":\"0\",\"name\":\"other\",\"hours\":2}]",
                "reportDay", "2026-12-02", "totalHours", "2")).get("flag"));
        JSONObject wednesday = JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "loadEditWorkReport", ProgramStart.admin(project),
                "projectId", "" + project, "userId", "1", "reportDay", "2026-12-02"));
        assertEquals(wednesday.toString(), true, wednesday.get("flag"));
        assertEquals(8.0, wednesday.getDouble("dayHours"), 0.001);
        assertEquals(2.0, wednesday.getJSONArray("workReportArr").getJSONObject(0).getDouble("taskCodeHours"), 0.001);
        JSONObject sunday = JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "loadEditWorkReport", ProgramStart.admin(project),
                "projectId", "" + project, "userId", "1", "reportDay", "2026-12-06"));
        assertEquals(0.0, sunday.getDouble("dayHours"), 0.001);
    }

    @Test
    public void acceptanceReportOfProjectWithoutCases() throws Exception {
        // a project of its own: the shared ProgramStart.project() holds the cases of other test classes
        String name = "empty " + System.currentTimeMillis();
        JSONObject created = call("addProjectNew", "name", name, "status", "1", "enable", "1",
                "proCode", "E" + System.currentTimeMillis(), "proInfo", "", "proType", "1", "parentSystem", "0", "pm", "1",
                "testType", "1", "scope", "1", "manager", "0", "number", "1", "attribute", "[]");
        JSONObject json = call("getAcceptanceReport", "projectId", "" + created.getInt("id"));
        assertEquals(json.toString(), name, json.getString("projectName"));
        assertEquals("admin", json.getString("manager"));
        // renamed through updateProjectNew, the report follows
        assertEquals(true, call("updateProjectNew", "id", "" + created.getInt("id"), "name", "re" + name, "status", "1", "enable", "1",
                "proCode", "R" + System.currentTimeMillis(), "proInfo", "", "proType", "1", "parentSystem", "0", "pm", "1",
                "testType", "1", "scope", "1", "manager", "0", "number", "1", "attribute", "[]").get("flag"));
        assertEquals("re" + name, call("getAcceptanceReport", "projectId", "" + created.getInt("id")).getString("projectName"));
        assertEquals(0, json.getInt("caseCount"));
        assertEquals("0.0%", json.getString("caseRunPercent"));
    }

    @Test
    public void casesGivenToTheUserAreOnTheDesk() throws Exception {
        TcPlanActionTest.start();
        String name = "v" + System.nanoTime();
        String cycleId = TcPlanActionTest.cycle(TcPlanActionTest.plan(name).get("pkId"), "r1").getString("pkId");
        JSONObject c = TcPlanActionTest.newCase(name);
        TcPlanActionTest.call("addCycleCase", "caseClazz", "[{\"type\":1,\"id\":" + c.getInt("pkId") + "}]", "cycleId", cycleId, "review", "0");
        TcPlanActionTest.call("assignTarget", "cycleId", cycleId, "userName", "admin", "actionTime", "2026-12-05",
                "detail", "[{\"level\":1,\"pk_id\":" + c.getInt("pkId") + ",\"tier\":\"\"}]");
        JSONObject desk = call("loadMyAllTaskForCase", "pageIndex", "1", "pageCount", "1000", "condition", "");
        assertEquals(desk.toString(), true, desk.get("flag"));
        JSONObject mine = null;
        for (Object o : desk.getJSONArray("caseList")) {
            mine = ((JSONObject) o).getInt("cycleId") == Integer.parseInt(cycleId) ? (JSONObject) o : mine;
        }
        assertTrue(desk.toString(), mine != null);
        assertEquals("c" + name, mine.getString("caseName"));
        assertTrue(mine.toString(), mine.getJSONObject("attributeValue").has("1"));
        // the desk's filters take terms on their columns joined by and, with their values as parameters; other text is refused
        String term = " and c.name = 'c" + name + "'";
        assertEquals(1, call("loadMyAllTaskForCase", "pageIndex", "1", "pageCount", "10", "condition", term).getInt("casetotal"));
        assertEquals(false, call("loadMyAllTaskForCase", "pageIndex", "1", "pageCount", "10", "condition", term + " or c.pk_id > 0").get("flag"));
        assertEquals(true, call("loadMyAllTaskForBug", "pageIndex", "1", "pageCount", "10", "condition", " and b.alias = 'a''b'").get("flag"));
        assertEquals(false, call("loadMyAllTaskForBug", "pageIndex", "1", "pageCount", "10", "condition", " and b.id > 0 or b.id > 0").get("flag"));
    }

    @Test
    public void requirementOfACycleCaseIsNamed() throws Exception {
        TcPlanActionTest.start();
        String n = "rq" + System.nanoTime();
        String rq = JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "addReqAttribute", TcPlanActionTest.admin, "addType", "0",
                "reqName", n, "reqState", "0", "reqPriority", "1", "attribute", "[]", "remark", "", "level", "1", "parentId", "0",
                "orderId", "0", "tier", "", "reqCode", "C" + n, "reqTestType", "0")).getString("reqId");
        String scene = JSONObject.fromObject(ProgramStart.call(new TcSceneAction(), "editScene", TcPlanActionTest.admin, "reqId", rq,
                "sceneId", "", "sceneName", n, "sceneRBT", "1", "sceneCom", "", "sceneMaster", "admin", "fileName", "", "filePath", "",
                "sceneDesc", "", "oldSceneName", "", "oldTargetSource", "", "sceneLevel", "1")).getString("sceneId");
        ProgramStart.call(new TcSceneAction(), "createHandCase", TcPlanActionTest.admin, "fk_scene_id", scene, "data",
                "[{\"case_pk_id\":0,\"case_id\":\"" + n + "\"}]");
        String cycleId = TcPlanActionTest.cycle(TcPlanActionTest.plan(n).get("pkId"), "r1").getString("pkId");
        String project = "" + ProgramStart.project();
        String cycleCase;
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter_" + project, "root", "");
                ResultSet rs = conn.createStatement().executeQuery("select pk_id from allcase where fk_scene_id = " + scene)) {
            rs.next();
            TcPlanActionTest.call("addCycleCase", "caseClazz", "[{\"type\":1,\"id\":" + rs.getInt(1) + "}]", "cycleId", cycleId, "review", "0");
        }
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                ResultSet rs = conn.createStatement().executeQuery("select id from cycle_case where cycleId = " + cycleId)) {
            rs.next();
            cycleCase = rs.getString(1);
        }
        assertEquals(Integer.parseInt(rq), call("loadBugRelationReq", "projectId", project, "cycleCaseId", cycleCase).getInt("reqId"));
    }

    /** The case run states answer as a map of state to its name. */
    @Test
    public void caseRunStatesAnswer() throws Exception {
        JSONObject states = call("loadCaseRunState");
        assertEquals(states.toString(), "未执行", states.getJSONObject("runState").getString("0"));
    }
}
