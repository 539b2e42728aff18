package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

/** Custom attribute templates and their attributes through AttributeAction. */
public class AttributeActionTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        UserSummary admin = ProgramStart.admin(-1);
        admin.setManager(0); // as adminLogin copies it from the administrator's user_table row
        return JSONObject.fromObject(ProgramStart.call(new AttributeAction(), oper, admin, params));
    }

    private static JSONObject add(String templet, String name, String showType, String desc, String value) throws Exception {
        return call("addAttribute", "abName", name, "abDesc", desc, "moduleType", "1", "showType", showType, "required", "0",
                "defaultValue", value, "id", "0", "visibleType", "1", "templetId", templet);
    }

    @Test
    public void templetWithAttributes() throws Exception {
        String templetName = "templet" + System.nanoTime();
        JSONObject json = call("addModule", "templet_name", templetName);
        assertTrue(json.toString(), json.getBoolean("flag"));
        String templet = json.getString("id");
        assertTrue(call("getAllModule").getJSONArray("templet").toString().contains(templetName));
        assertFalse(call("addModule", "templet_name", templetName).getBoolean("flag"));

        json = add(templet, "priority", "2", "high;low", "low");
        assertTrue(json.toString(), json.getBoolean("flag"));
        int id = json.getInt("id");
        String list = call("getAllAttribute", "templetId", templet).getJSONArray("returnInfo").toString();
        assertTrue(list, list.contains("priority") && list.contains("high;low"));

        // the same name again, and a default that is not one of the options, are refused
        assertFalse(add(templet, "priority", "1", "", "").getBoolean("flag"));
        assertEquals("默认值不在选项值中，请重新输入!", add(templet, "kind", "2", "a;b", "c").getString("errorInfo"));

        int project = ProgramStart.project();
        assertTrue(call("addAttributeToProj", "projIds", "[{\"id\":" + project + "}]", "attributeIds",
                "[{\"id\":" + id + ",\"moduleType\":1}]").getBoolean("flag"));
        json = call("getAllProjectAttribute", "projectId", String.valueOf(project));
        assertFalse(json.toString(), json.has("errorInfo"));
        assertTrue(json.toString(), json.getJSONArray("returnInfo").toString().contains("\"abName\":\"priority\""));

        assertTrue(call("updateTemplet", "id", templet, "name", templetName + "u").getBoolean("flag"));
        assertTrue(call("getAllModule").getJSONArray("templet").toString().contains(templetName + "u"));

        assertTrue(call("deleteAttribute", "projectId", "-1", "ids", "[{\"id\":" + id + "}]").getBoolean("flag"));
        assertFalse(call("getAllAttribute", "templetId", templet).toString().contains("priority"));
        assertTrue(call("deleteTempletById", "id", templet).getBoolean("flag"));
        assertFalse(call("getAllModule").toString().contains(templetName));
    }

    /** A deleted template takes its attributes and their project links; the projects' other attributes are still listed. */
    @Test
    public void deletedTempletTakesItsAttributes() throws Exception {
        String n = "dt" + System.nanoTime();
        String gone = call("addModule", "templet_name", n).getString("id");
        int keep = add(call("addModule", "templet_name", n + "k").getString("id"), n + "k", "1", "", "").getInt("id");
        int drop = add(gone, n + "g", "1", "", "").getInt("id");
        int project = ProgramStart.project();
        assertTrue(call("addAttributeToProj", "projIds", "[{\"id\":" + project + "}]", "attributeIds",
                "[{\"id\":" + keep + ",\"moduleType\":1},{\"id\":" + drop + ",\"moduleType\":1}]").getBoolean("flag"));
        assertTrue(call("deleteTempletById", "id", gone).getBoolean("flag"));
        JSONObject json = call("getAllProjectAttribute", "projectId", String.valueOf(project));
        assertFalse(json.toString(), json.has("errorInfo"));
        String list = json.getJSONArray("returnInfo").toString();
        assertTrue(list, list.contains(n + "k") && !list.contains(n + "g"));
        assertEquals(0, call("getAllAttribute", "templetId", gone).getJSONArray("returnInfo").size());
    }

    /** Two case and two requirement attributes of a template given to a project are listed for it, once each. */
    @Test
    public void projectListsItsAttributesOnce() throws Exception {
        String n = "pa" + System.nanoTime();
        String templet = call("addModule", "templet_name", n).getString("id");
        StringBuilder ids = new StringBuilder();
        for (String type : new String[] {"4", "4", "2", "2"}) {
            JSONObject json = call("addAttribute", "abName", n + ids.length(), "abDesc", "", "moduleType", type, "showType", "1",
                    "required", "0", "defaultValue", "", "id", "0", "visibleType", "0", "templetId", templet);
            ids.append(ids.length() == 0 ? "[" : ",").append("{\"id\":" + json.getInt("id") + ",\"moduleType\":" + type + "}");
        }
        int project = ProgramStart.project();
        assertTrue(call("addAttributeToProj", "projIds", "[{\"id\":" + project + "}]", "attributeIds", ids + "]").getBoolean("flag"));
        JSONObject cases = JSONObject.fromObject(ProgramStart.call(new TcCaseAction(), "queryCaseAttributeForDeskTop",
                ProgramStart.admin(project), "projectId", String.valueOf(project), "module_attribute", templet));
        assertEquals(cases.toString(), 2, cases.getJSONArray("returnInfo").size());
        JSONObject reqs = JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "queryReqAttribute", ProgramStart.admin(project)));
        assertFalse(reqs.toString(), reqs.has("errorInfo"));
        int listed = 0;
        for (Object attribute : reqs.getJSONArray("returnInfo")) {
            listed += ((JSONObject) attribute).getString("abName").startsWith(n) ? 1 : 0;
        }
        assertEquals(reqs.toString(), 2, listed);
        // a case attribute given to a project can be deleted
        assertTrue(call("deleteAttribute", "projectId", "-1", "ids", ids.substring(0, ids.indexOf("}") + 1) + "]").getBoolean("flag"));
    }

    /** A deleted attribute's value column is cleared in the rows of its projects only, not in another project's rows. */
    @Test
    public void deletedAttributeKeepsOtherProjectsValues() throws Exception {
        String n = "dv" + System.nanoTime();
        int id = add(call("addModule", "templet_name", n).getString("id"), n, "1", "", "").getInt("id");
        int project = ProgramStart.project();
        assertTrue(call("addAttributeToProj", "projIds", "[{\"id\":" + project + "}]", "attributeIds",
                "[{\"id\":" + id + ",\"moduleType\":1}]").getBoolean("flag"));
        try (java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            java.sql.Statement st = conn.createStatement();
            java.sql.ResultSet rs = st.executeQuery("select column_seq from attributeproject where fk_attribute_id = " + id + " and projectid = " + project);
            assertTrue(rs.next());
            String column = "value" + rs.getInt(1);
            st.executeUpdate("insert into plan_attribute_value (project_id, rqid, " + column + ") values ('" + project + "', " + id
                    + ", 'mine'), ('" + n + "', " + id + ", 'other')");
            assertTrue(call("deleteAttribute", "projectId", "-1", "ids", "[{\"id\":" + id + "}]").getBoolean("flag"));
            rs = st.executeQuery("select group_concat(project_id) from plan_attribute_value where rqid = " + id + " and " + column + " is not null");
            assertTrue(rs.next());
            assertEquals(n, rs.getString(1));
        }
    }

    /** The names of the requirement attributes given to a project, as requirement.do lists them. */
    private static java.util.Set<String> requirementAttributes(int project) throws Exception {
        java.util.Set<String> names = new java.util.TreeSet<String>();
        for (Object attribute : JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "queryReqAttribute",
                ProgramStart.admin(project))).getJSONArray("returnInfo")) {
            names.add(((JSONObject) attribute).getString("abName"));
        }
        return names;
    }

    /** copyAttribute gives project B the attribute links of project A; A keeps its own, the attributes stay. */
    @Test
    public void attributesAreCopiedToAnotherProject() throws Exception {
        String n = "cp" + System.nanoTime();
        String templet = call("addModule", "templet_name", n).getString("id");
        StringBuilder ids = new StringBuilder();
        for (String name : new String[] {n + "a", n + "b"}) {
            int id = call("addAttribute", "abName", name, "abDesc", "", "moduleType", "2", "showType", "1", "required", "0",
                    "defaultValue", "", "id", "0", "visibleType", "0", "templetId", templet).getInt("id");
            ids.append(ids.length() == 0 ? "[" : ",").append("{\"id\":" + id + ",\"moduleType\":2}");
        }
        int a = ProgramStart.project();
        assertTrue(call("addAttributeToProj", "projIds", "[{\"id\":" + a + "}]", "attributeIds", ids + "]").getBoolean("flag"));
        int b = JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "addProjectNew", ProgramStart.admin(-1), "name", n,
                "status", "1", "enable", "1", "proCode", n, "proInfo", "", "proType", "1", "parentSystem", "0", "pm", "1",
                "testType", "1", "scope", "1", "manager", "0", "number", "1", "attribute", "[]")).getInt("id");
        JSONObject copied = call("copyAttribute", "currentProjectId", String.valueOf(b), "tageterProjectId", String.valueOf(a));
        assertEquals("attribute_copy_success", copied.getString("errorInfo"));
        java.util.Set<String> kept = requirementAttributes(a);
        assertTrue(kept.toString(), kept.contains(n + "a") && kept.contains(n + "b"));
        assertEquals(kept, requirementAttributes(b));
        // a copy without its source project fails and says so
        assertEquals("attribute_copy_fail", call("copyAttribute", "currentProjectId", String.valueOf(b)).getString("errorInfo"));
    }

    /** A project's attribute values are read from its own columns when the template's attributes are given to other projects too. */
    @Test
    public void projectReadsTheValuesOfItsOwnColumns() throws Exception {
        String n = "pv" + System.nanoTime();
        String templet = call("addModule", "templet_name", n).getString("id");
        int first = add(templet, n + "a", "1", "", "").getInt("id");
        int second = add(templet, n + "b", "1", "", "").getInt("id");
        int a = ProgramStart.project();
        assertTrue(call("addAttributeToProj", "projIds", "[{\"id\":" + a + "}]", "attributeIds",
                "[{\"id\":" + first + ",\"moduleType\":1},{\"id\":" + second + ",\"moduleType\":1}]").getBoolean("flag"));
        int b = JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "addProjectNew", ProgramStart.admin(-1), "name", n,
                "status", "1", "enable", "1", "proCode", n, "proInfo", "", "proType", "1", "parentSystem", "0", "pm", "1",
                "testType", "1", "scope", "1", "manager", "0", "number", "1", "attribute", "[]")).getInt("id");
        // in project b the second attribute takes the first column, in project a a later one
        assertTrue(call("addAttributeToProj", "projIds", "[{\"id\":" + b + "}]", "attributeIds",
                "[{\"id\":" + second + ",\"moduleType\":1}]").getBoolean("flag"));
        try (java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            conn.createStatement().executeUpdate("insert into project_attribute_value (project_id, value1) values ('" + b + "', 'v')");
        }
        UserSummary user = ProgramStart.admin(b);
        user.setAttributeModuleId(Integer.parseInt(templet));
        assertEquals("{\"1\":\"v\"}", ProgramStart.call(new TcCaseAction(), "getProjectFieldAndValue", user));
    }
}
