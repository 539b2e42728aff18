package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.rennotra.engine.Engine;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Design a bug workflow (RoleManageAction createEachWorkflow, saveBugFlowModeDesign, updateEachWorkflow, getEachWorkflow, loadBugFlow, deleteFlow), write it to
 * WEB-INF/BugWorkflow, load it into the Engine and give it to projects (ProjectAction addWorkflowToProject); a workflow whose test project
 * has bugs is in use (canUpdateWorkFlow).
 * Every workflow file a test writes is removed afterwards.
 */
public class RoleManageWorkflowTest {

    private static final File FOLDER = new File(ProgramStart.WEB_ROOT + "WEB-INF/BugWorkflow");
    private static int project;
    private static int pmProject;
    private Set<String> before;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        project = ProgramStart.project();
        pmProject = ProgramStart.pmProject();
    }

    @Before
    public void listFiles() {
        before = new HashSet<String>(Arrays.asList(FOLDER.list()));
    }

    @After
    public void removeNewFiles() throws Exception {
        call("changeProjectWorkflow", "projectId", String.valueOf(pmProject), "flowId", "1");
        for (String name : FOLDER.list()) {
            if (!before.contains(name)) {
                String id = name.substring(name.lastIndexOf('_') + 1, name.lastIndexOf('.'));
                Engine.getInstance().getWorkFlow().remove(Integer.valueOf(id));
                new File(FOLDER, name).delete();
            }
        }
        // a workflow written over one of the shipped ids is loaded again from its shipped file
        for (String name : before) {
            Engine.getInstance().configure(new File(FOLDER, name));
        }
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new RoleManageAction(), oper, ProgramStart.admin(pmProject), params));
    }

    /** The workflow of a project as the table {@code table} keeps it (pm_project_info by project_id, project_table by id). */
    private static int workflowOf(String table, int projectId) throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                PreparedStatement ps = conn.prepareStatement("select workflow from " + table
                        + ("pm_project_info".equals(table) ? " where project_id=?" : " where id=?"))) {
            ps.setInt(1, projectId);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt(1);
        }
    }

    /** A two-step flow: new (1) -> closed (6), done by role 2. */
    private static String[] design(String name) {
        JSONArray roles = JSONArray.fromObject("[{\"id\":2,\"name\":\"tester\"}]");
        JSONObject flow = new JSONObject();
        flow.put("id", 0);
        flow.put("name", name);
        flow.put("status", JSONArray.fromObject("[{\"id\":1,\"name\":\"new\"},{\"id\":6,\"name\":\"closed\"}]"));
        flow.put("activity", JSONArray.fromObject("["
                + "{\"id\":1,\"name\":\"new\",\"isHead\":true,\"nextStatus\":[{\"id\":6,\"name\":\"closed\"}],\"role\":[{\"id\":2,\"name\":\"tester\"}],"
                + "\"transition\":[{\"id\":6,\"target\":\"a\"}]},"
                + "{\"id\":6,\"name\":\"closed\",\"isHead\":false,\"nextStatus\":[],\"role\":[{\"id\":2,\"name\":\"tester\"}],\"transition\":[]}]"));
        flow.put("route", new JSONArray());
        flow.put("flow", new JSONObject());
        JSONArray workflow = new JSONArray();
        workflow.add(flow);
        return new String[] {"role", roles.toString(), "workflow", workflow.toString(), "isUsed", "false"};
    }

    @Test
    public void designAWorkflowAndGiveItToAProject() throws Exception {
        String name = "flow" + System.nanoTime();
        JSONObject json = call("createEachWorkflow", design(name));
        assertTrue(json.toString(), json.getBoolean("flag"));
        int id = json.getInt("workflowId");
        assertTrue(new File(FOLDER, "BugWorkflow_" + id + ".xml").exists());
        assertEquals(name, Engine.getInstance().getWorkFlow().get(id).getName());
        assertEquals(id, workflowOf("pm_project_info", pmProject));
        assertTrue(call("loadBugFlow").getJSONArray("workFlowArr").toString().contains(name));

        JSONObject admin = JSONObject.fromObject(ProgramStart.call(new RoleManageAction(), "getEachWorkflow", withWorkflow(id)));
        assertEquals(name, admin.getJSONObject("workflow").getString("name"));

        json = JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "addWorkflowToProject", ProgramStart.admin(-1),
                "workflowId", String.valueOf(id), "ids", "[{\"id\":" + project + "}]"));
        assertTrue(json.getBoolean("flag"));
        assertEquals(id, workflowOf("project_table", project));
        call("changeProjectWorkflow", "projectId", String.valueOf(pmProject), "flowId", "1");
        assertFalse(call("deleteFlow", "flowId", String.valueOf(id)).getBoolean("flag"));
        call("changeProjectWorkflow", "projectId", String.valueOf(pmProject), "flowId", String.valueOf(id));
        // giving the default to no project hands the projects of the workflow back to the default
        ProgramStart.call(new ProjectAction(), "addWorkflowToProject", ProgramStart.admin(-1), "workflowId", String.valueOf(id), "ids", "[]");
        assertEquals(1, workflowOf("project_table", project));

        // a workflow a project uses is kept
        assertFalse(call("deleteFlow", "flowId", String.valueOf(id)).getBoolean("flag"));
        call("changeProjectWorkflow", "projectId", String.valueOf(pmProject), "flowId", "1");

        json = call("deleteFlow", "flowId", String.valueOf(id));
        assertTrue(json.toString(), json.getBoolean("flag"));
        assertFalse(new File(FOLDER, "BugWorkflow_" + id + ".xml").exists());
        assertEquals(null, Engine.getInstance().getWorkFlow().get(id));
    }

    /** A route that follows a single activity is written as that activity's condition and the workflow loads. */
    @Test
    public void routeAfterOneActivityIsLoaded() throws Exception {
        String name = "flow" + System.nanoTime();
        String[] params = design(name);
        params[3] = params[3].replace("\"route\":[]", "\"route\":[{\"id\":9,\"name\":\"r\",\"transition\":[{\"id\":6,\"target\":\"a\"}],"
                + "\"priviousId\":[{\"id\":1}],\"condition\":[{\"id\":1},{\"id\":1}]}]");
        JSONObject json = call("createEachWorkflow", params);
        assertTrue(json.toString(), json.getBoolean("flag"));
        int id = json.getInt("workflowId");
        assertEquals(name, Engine.getInstance().getWorkFlow().get(id).getName());
        assertEquals(1, Engine.getInstance().getWorkFlow().get(id).getRoutes().size());
    }

    @Test
    public void aNewWorkflowKeepsTheDefaultOne() throws Exception {
        String defaultName = Engine.getInstance().getWorkFlow().get(1).getName();
        assertTrue(call("createEachWorkflow", design("flow" + System.nanoTime())).getInt("workflowId") != 1);
        assertEquals(defaultName, Engine.getInstance().getWorkFlow().get(1).getName());
    }

    @Test
    public void savedDesignIsUpdatedUnderItsId() throws Exception {
        String name = "flow" + System.nanoTime();
        String[] save = java.util.Arrays.copyOf(design(name), 8);
        save[6] = "data";
        save[7] = "";
        JSONObject json = call("saveBugFlowModeDesign", save);
        assertTrue(json.toString(), json.getBoolean("flag"));
        int id = json.getInt("workflowId");
        String[] update = design(name + "u");
        update[3] = update[3].replace("\"id\":0", "\"id\":" + id);
        update[5] = "true";
        json = call("updateEachWorkflow", update);
        assertEquals(json.toString(), id, json.getInt("workflowId"));
        assertEquals(name + "u", Engine.getInstance().getWorkFlow().get(id).getName());
    }

    @Test
    public void workflowOfATestProjectWithBugsIsInUse() throws Exception {
        int id = call("createEachWorkflow", design("flow" + System.nanoTime())).getInt("workflowId");
        ProgramStart.call(new ProjectAction(), "addWorkflowToProject", ProgramStart.admin(-1), "workflowId", String.valueOf(id),
                "ids", "[{\"id\":" + project + "}]");
        try {
            String bug = "bug" + System.nanoTime();
            BugManageActionTest.report(ProgramStart.admin(project), bug, "", "1");
            assertFalse(call("canUpdateWorkFlow", "flowId", String.valueOf(id)).getBoolean("flag"));
        } finally {
            ProgramStart.call(new ProjectAction(), "addWorkflowToProject", ProgramStart.admin(-1), "workflowId", String.valueOf(id), "ids", "[]");
        }
    }

    /** Reporting and loading a bug on the default workflow leaves it listed under its own id, still in use. */
    @Test
    public void defaultWorkflowStaysInUseAfterABugIsReported() throws Exception {
        String bug = "bug" + System.nanoTime();
        BugManageActionTest.report(ProgramStart.admin(project), bug, "", "1");
        JSONArray listed = call("getWorkflow").getJSONArray("returnJson");
        for (Object o : listed) {
            if (((JSONObject) o).getInt("id") == 1) {
                assertFalse(listed.toString(), ((JSONObject) o).getBoolean("edit"));
            }
        }
    }

    private static com.ixvavex.manualtest.util.UserSummary withWorkflow(int id) {
        com.ixvavex.manualtest.util.UserSummary summary = ProgramStart.admin(pmProject);
        summary.setWorkflowId(id);
        return summary;
    }
}
