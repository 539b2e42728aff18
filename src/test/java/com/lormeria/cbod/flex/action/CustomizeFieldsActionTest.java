package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

/** Custom bug fields of a project through CustomizeFieldsAction. */
public class CustomizeFieldsActionTest {

    private static int project;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        project = ProgramStart.project();
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new CustomizeFieldsAction(), oper, ProgramStart.admin(project), params));
    }

    private static JSONObject field(String name) throws Exception {
        for (Object o : call("getAllFields").getJSONArray("jsonArr")) {
            JSONObject f = (JSONObject) o;
            if (name.equals(f.getString("name"))) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void addUpdateAndDeleteAField() throws Exception {
        String name = "field" + System.nanoTime();
        JSONObject json = call("addFields", "name", name, "type", "0", "minLength", "0", "maxLength", "20", "expression", "",
                "defaultValue", "x", "visibleType", "1", "role", "0", "required", "1");
        assertEquals(json.toString(), "success", json.getString("info"));
        int id = json.getInt("id");
        JSONObject f = field(name);
        assertEquals(id, f.getInt("id"));
        assertEquals(20, f.getInt("length_max"));

        json = call("upFields", "id", String.valueOf(id), "name", name + "u", "type", "0", "minLength", "1", "maxLength", "30",
                "expression", "", "defaultValue", "y", "visibleType", "1", "role", "0", "fieldsObj", "{}");
        assertEquals("success", json.getString("info"));
        f = field(name + "u");
        assertEquals(30, f.getInt("length_max"));
        assertEquals("y", f.getString("default_value"));

        assertEquals("success", call("delFields", "fieldsObj", "{\"ids\":[" + id + "]}").getString("info"));
        assertTrue(field(name + "u") == null);
    }

    @Test
    public void fieldsShownToAllAreGivenForTheProject() throws Exception {
        String name = "shown" + System.nanoTime();
        JSONObject json = call("addFields", "name", name, "type", "0", "minLength", "0", "maxLength", "20", "expression", "",
                "defaultValue", "", "visibleType", "0", "role", "0", "required", "0");
        assertEquals(json.toString(), "success", json.getString("info"));
        int id = json.getInt("id");
        json = call("getFields", "projectId", String.valueOf(project));
        assertTrue(json.toString(), json.getJSONArray("jsonArr").toString().contains(name));
        call("delFields", "fieldsObj", "{\"ids\":[" + id + "]}");
    }

    /** A session of the project whose template has two bug attributes, n1 and n2, both given to the project. */
    static com.ixvavex.manualtest.util.UserSummary bugTemplate(String n) throws Exception {
        com.ixvavex.manualtest.util.UserSummary user = ProgramStart.admin(ProgramStart.project());
        user.setManager(0); // as adminLogin copies it from the administrator's user_table row
        int templet = JSONObject.fromObject(ProgramStart.call(new AttributeAction(), "addModule", user, "templet_name", n)).getInt("id");
        String ids = "";
        for (int i = 1; i <= 2; i++) {
            ids += (i > 1 ? "," : "") + "{\"moduleType\":3,\"id\":" + JSONObject.fromObject(ProgramStart.call(new AttributeAction(),
                    "addAttribute", user, "abName", n + i, "abDesc", "", "moduleType", "3", "showType", "1", "required", "0",
                    "defaultValue", "", "id", "0", "visibleType", "0", "templetId", String.valueOf(templet))).getInt("id") + "}";
        }
        ProgramStart.call(new AttributeAction(), "addAttributeToProj", user, "projIds", "[{\"id\":" + user.getProjectID() + "}]", "attributeIds", "[" + ids + "]");
        user.setAttributeModuleId(templet);
        return user;
    }

    /** The bug attributes of the session's template given to the project are listed once each. */
    @Test
    public void templateBugAttributesAreListedOnce() throws Exception {
        String n = "ba" + System.nanoTime();
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "queryCustomFieldByProjectId", bugTemplate(n)));
        assertEquals(json.toString(), 2, json.getJSONArray("jsonArr").size());
        assertTrue(json.toString(), json.toString().contains(n + "1") && json.toString().contains(n + "2"));
    }

    private static String one(String sql) throws Exception {
        try (java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                java.sql.ResultSet rs = conn.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** The value a bug of project {@code projectId} holds in custom column {@code column}, or null without its row. */
    private static String value(int bugId, int projectId, String column) throws Exception {
        return one("select value" + column + " from custom_field_value_table where bug_id = " + bugId + " and project_id = " + projectId);
    }

    /** Two fields linked to another project show there; unlinking one (and one the project lacks) clears its bugs' values;
     * taking another project's fields (addFieldsArr) drops the old fields' values of the project's bugs. */
    @Test
    public void fieldsLinkedToAnotherProjectShowThereAndUnlinkWithTheirValues() throws Exception {
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "addProjectNew", ProgramStart.admin(-1),
                "name", "linked " + System.nanoTime(), "status", "1", "enable", "1", "proCode", "L" + System.nanoTime(), "proInfo", "",
                "proType", "1", "parentSystem", "0", "pm", "1", "testType", "1", "scope", "1", "manager", "0", "number", "3",
                "attribute", "[]", "planBeginTime", "2026-12-01", "planEndTime", "2026-12-31"));
        int other = json.getInt("id");
        com.ixvavex.manualtest.util.UserSummary inOther = ProgramStart.admin(other);
        ProgramStart.call(new ProjectManageAction(), "addUserForProject", inOther, "projectId", String.valueOf(other),
                "resourceStr", "[{\"user_id\":\"1\",\"userName\":\"admin\"}]", "roleStr", "[{\"id\":\"5\",\"name\":\"pm\"}]");
        String name = "linked" + System.nanoTime();
        String ids = "";
        for (String suffix : new String[] {"a", "b"}) {
            ids += (ids.isEmpty() ? "" : ",") + call("addFields", "name", name + suffix, "type", "0", "minLength", "0", "maxLength", "20",
                    "expression", "", "defaultValue", "", "visibleType", "0", "role", "0", "required", "0").getInt("id");
        }
        json = call("relatedProject", "fieldsProjectObj", "{\"fieldArr\":[" + ids + "],\"proejctArr\":[" + other + "]}");
        assertEquals("success", json.getString("info"));
        net.sf.json.JSONArray shown = call("getFields", "projectId", String.valueOf(other)).getJSONArray("jsonArr");
        assertEquals(shown.toString(), 2, shown.size());
        String linked = shown.getJSONObject(0).getString("id");
        String column = one("select column_seq from testcenter_" + other
                + ".custom_field_project_table where field_id = " + linked);
        int bugId = JSONObject.fromObject(ProgramStart.call(new BugManageAction(), "bugReport", inOther, "bug_table_alias", name,
                "bug_text_table_additional_information", "", "bug_table_category", "0", "category", "", "fk_case_id", "0",
                "bug_table_reproducibility", "1", "bug_table_severity", "1", "bug_table_priority", "1", "bug_table_deadline", "",
                "bug_table_handler_id", "1", "cycle_id", "", "bug_text_table_description", "steps", "runCaseId", "",
                "bug_table_summary", name, "bugfiletableId", "", "runCaseFile", "[]", "customfield", "[]", "timePath", "",
                "bugcode", "", "transcode", "")).getInt("bug_table_id");
        ProgramStart.call(new BugManageAction(), "updateBug", inOther, "bugId", String.valueOf(bugId), "state", "", "tar_activity_id", "1",
                "custom_field", "[]", "bug_table_alias", name, "bug_text_table_additional_information", "", "bug_table_category", "0",
                "category", "", "fk_case_id", "0", "fk_cycle_id", "", "bug_table_reproducibility", "1", "bug_table_severity", "1",
                "bug_table_priority", "1", "bug_table_deadline", "", "bug_table_handler_id", "1", "bug_text_table_description", "steps",
                "bug_table_summary", name, "bugfiletableId", "", "field", "[{\"fieldId\":" + column + ",\"fieldValue\":\"v\"}]");
        assertEquals("v", value(bugId, other, column));

        for (String field : new String[] {linked, "999999"}) {
            json = JSONObject.fromObject(ProgramStart.call(new CustomizeFieldsAction(), "delRelatedProject", inOther, "projectId",
                    String.valueOf(other), "fieldsProjectObj", "{\"fieldsProjectArr\":[{\"fieldsId\":" + field + "}]}"));
            assertEquals(json.toString(), "success", json.getString("info"));
        }
        assertEquals("", value(bugId, other, column));
        assertEquals(1, call("getFields", "projectId", String.valueOf(other)).getJSONArray("jsonArr").size());

        String kept = one("select column_seq from testcenter_" + other
                + ".custom_field_project_table where project_id = " + other);
        ProgramStart.call(new BugManageAction(), "updateBug", inOther, "bugId", String.valueOf(bugId), "state", "", "tar_activity_id", "1",
                "custom_field", "[]", "bug_table_alias", name, "bug_text_table_additional_information", "", "bug_table_category", "0",
                "category", "", "fk_case_id", "0", "fk_cycle_id", "", "bug_table_reproducibility", "1", "bug_table_severity", "1",
                "bug_table_priority", "1", "bug_table_deadline", "", "bug_table_handler_id", "1", "bug_text_table_description", "steps",
                "bug_table_summary", name, "bugfiletableId", "", "field", "[{\"fieldId\":" + kept + ",\"fieldValue\":\"w\"}]");
        assertEquals("w", value(bugId, other, kept));
        json = JSONObject.fromObject(ProgramStart.call(new CustomizeFieldsAction(), "addFieldsArr", inOther, "currentProjectId",
                String.valueOf(other), "tageterProjectId", String.valueOf(project)));
        assertEquals("success", json.getString("info"));
        assertEquals(null, value(bugId, other, kept));
    }

    /** Taking another project's fields replaces the fields of the session's project, not of a project named in the request. */
    @Test
    public void fieldsAreTakenIntoTheSessionsProjectOnly() throws Exception {
        String name = "kept" + System.nanoTime();
        call("addFields", "name", name, "type", "0", "minLength", "0", "maxLength", "20", "expression", "", "defaultValue", "",
                "visibleType", "0", "role", "0", "required", "0");
        int own = JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "addProjectNew", ProgramStart.admin(-1),
                "name", "own " + System.nanoTime(), "status", "1", "enable", "1", "proCode", "O" + System.nanoTime(), "proInfo", "",
                "proType", "1", "parentSystem", "0", "pm", "1", "testType", "1", "scope", "1", "manager", "0", "number", "3",
                "attribute", "[]", "planBeginTime", "2026-12-01", "planEndTime", "2026-12-31")).getInt("id");
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new CustomizeFieldsAction(), "addFieldsArr", ProgramStart.admin(own),
                "currentProjectId", String.valueOf(project), "tageterProjectId", String.valueOf(own)));
        assertEquals("success", json.getString("info"));
        assertTrue(field(name) != null);
    }
}
