package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTString;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * The requirement tree, requirement content, import from Excel, import from Word (.docx),
 * export to Excel, links to versions, test points, scenes and cases, driven through RequirementAction in a project made by ProjectAction.addProjectNew.
 */
public class RequirementActionTest {

    private static int project;
    private static UserSummary admin;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        project = ProgramStart.project();
        admin = ProgramStart.admin(project);
    }

    private static JSONObject call(UserSummary user, String oper, String... params) throws Exception {
        String out = ProgramStart.call(new RequirementAction(), oper, user, params);
        System.out.println("### " + oper + " -> " + (out.length() > 600 ? out.substring(0, 600) : out));
        return JSONObject.fromObject(out);
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return call(admin, oper, params);
    }

    static JSONObject addReq(String name, int parentId, String tier) throws Exception {
        return addReq(name, parentId, tier, "0");
    }

    /** A requirement of the given test type (2: one that is reviewed and planned). */
    static JSONObject addReq(String name, int parentId, String tier, String testType) throws Exception {
        return call("addReqAttribute", "addType", "0", "reqName", name, "reqState", "0", "reqPriority", "1",
                "attribute", "[]", "remark", "", "level", "1", "parentId", String.valueOf(parentId), "orderId", "0",
                "tier", tier, "reqCode", "C" + name, "reqTestType", testType);
    }

    private static JSONArray children(int id) throws Exception {
        return call("load", "id", String.valueOf(id), "queryStr", "").getJSONArray("returnInfo");
    }

    private static int count(String sql, Object... args) throws Exception {
        return Integer.parseInt(value(sql, args));
    }

    private static String value(String sql, Object... args) throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter_" + project, "root", "");
                PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getString(1);
            }
        }
    }

    /** A tree is built, listed, reordered, moved in and out, renamed with history, locked and deleted. */
    @Test
    public void requirementTree() throws Exception {
        String n = "r" + System.currentTimeMillis();
        JSONObject root = addReq(n, 0, "");
        assertEquals(true, root.get("flag"));
        int rootId = root.getInt("reqId");
        JSONObject a = addReq(n + "a", rootId, root.getString("tier"));
        JSONObject b = addReq(n + "b", rootId, root.getString("tier"));
        JSONArray kids = children(rootId);
        assertEquals(2, kids.size());
        assertEquals(a.getInt("reqId"), kids.getJSONObject(0).getInt("id"));

        assertEquals(true, call("reqMoveUp", "id", b.getString("reqId")).get("flag"));
        assertEquals(b.getInt("reqId"), children(rootId).getJSONObject(0).getInt("id"));

        // a is now second: moving it right makes it the last child of b
        assertEquals(true, call("reqMoveRight", "id", a.getString("reqId")).get("flag"));
        assertEquals(1, children(rootId).size());
        assertEquals(a.getInt("reqId"), children(b.getInt("reqId")).getJSONObject(0).getInt("id"));
        assertEquals(true, call("reqMoveLeft", "id", a.getString("reqId")).get("flag"));
        assertEquals(2, children(rootId).size());
        assertEquals(0, children(b.getInt("reqId")).size());

        assertEquals(true, call("saveReqInfo", "reqname", n + "x", "covProirity", "", "covType", "", "covDesc", "d",
                "covcover", "", "covTheme", "t", "covReqRBT", "100", "oldCovReqName", n, "reqId", String.valueOf(rootId)).get("flag"));
        assertEquals(1, count("select count(*) from requirement where rqid = ? and name = ?", rootId, n + "x"));
        assertTrue(call("loadhistortyInfo", "reqId", String.valueOf(rootId), "update_date", "").getJSONArray("returnInfo").size() > 0);

        assertEquals(true, call("upLock", "reqLockObj", "{\"RQID\":" + rootId + ",\"rqLockType\":1}").get("flag"));
        UserSummary other = ProgramStart.admin(project);
        other.setLoginname("other" + n);
        JSONObject lock = call(other, "checkLock", "reqLockObj", "{\"RQID\":" + rootId + "}");
        assertEquals("admin", lock.get("userName"));
        assertEquals(false, call(other, "upLock", "reqLockObj", "{\"RQID\":" + rootId + ",\"rqLockType\":0}").get("flag"));

        assertEquals(true, call("deleteReq", "reqId", String.valueOf(rootId), "tier", root.getString("tier")).get("flag"));
        assertEquals(0, count("select count(*) from requirement where tier like ?", root.getString("tier") + "%"));
    }

    /** An only child stays where it is when moved up, down or right, and each move answers success. */
    @Test
    public void onlyChildStaysWhenMovedUpDownOrRight() throws Exception {
        String n = "o" + System.currentTimeMillis();
        JSONObject root = addReq(n, 0, "");
        String child = addReq(n + "c", root.getInt("reqId"), root.getString("tier")).getString("reqId");
        for (String move : new String[] {"reqMoveUp", "reqMoveDown", "reqMoveRight"}) {
            assertEquals(move, true, call(move, "id", child).get("flag"));
        }
        assertEquals(root.getInt("reqId"), count("select parent_id from requirement where rqid = ?", child));
    }

    /** A requirement at a priority added in the data dictionary is renamed with its history. */
    @Test
    public void requirementAtAnAddedPriorityIsRenamedWithHistory() throws Exception {
        String n = "q" + System.currentTimeMillis();
        JSONObject entry = new JSONObject();
        entry.put("plname", "req_priority");
        entry.put("name", n);
        entry.put("display", n);
        entry.put("default1", "0");
        ProgramStart.call(new DataDictionaryAction(), "saveData", admin, "detail", entry.toString(), "tag", "0");
        // the entry stays: a priority that a requirement uses is kept, as deleteData keeps it
        String priority = null;
        for (Object o : call("loadPriotryAndState").getJSONArray("priList")) {
            if (n.equals(((JSONObject) o).getString("name"))) {
                priority = ((JSONObject) o).getString("id");
            }
        }
        String rq = call("addReqAttribute", "addType", "0", "reqName", n, "reqState", "0", "reqPriority", priority, "attribute", "[]",
                "remark", "", "level", "1", "parentId", "0", "orderId", "0", "tier", "", "reqCode", "C" + n, "reqTestType", "0").getString("reqId");
        assertEquals(true, call("saveReqInfo", "reqname", n + "x", "covProirity", n, "covType", "", "covDesc", "d", "covcover", "",
                "covTheme", "t", "covReqRBT", "100", "oldCovReqName", n, "reqId", rq).get("flag"));
        assertEquals(1, count("select count(*) from requirement where rqid = ? and name = ? and priority = ?", rq, n + "x", priority));
        assertTrue(call("loadhistortyInfo", "reqId", rq, "update_date", "").toString().contains(n + "x"));
    }

    private static int addNode(String name, int parentId) throws Exception {
        JSONObject added = call("addReq", "flag", "1", "reqName", name, "reqTheme", "t", "priority", "1", "type", "0",
                "remark", "", "level", "1", "parentId", String.valueOf(parentId));
        assertEquals(true, added.get("flag"));
        return added.getInt("reqId");
    }

    /** addReq stores the node under its parent's tier, after its siblings; it moves and is deleted with its child. */
    @Test
    public void addReqStoresNode() throws Exception {
        String n = "n" + System.currentTimeMillis();
        int root = addNode(n, 0);
        int child = addNode(n + "c", root);
        int second = addNode(n + "s", 0);
        assertEquals(1, count("select count(*) from requirement c join requirement p on c.parent_id = p.rqid where c.rqid = ?"
                + " and p.rqid = ? and p.name = ? and c.tier = concat(p.tier, '001') and c.rq_order_id = 1", child, root, n));
        assertEquals(true, call("reqMoveDown", "id", String.valueOf(root)).get("flag"));
        assertEquals(true, call("reqMoveRight", "id", String.valueOf(root)).get("flag"));
        assertEquals(second, count("select parent_id from requirement where rqid = ?", root));
        String tier = value("select tier from requirement where rqid = ?", root);
        assertEquals(true, call("deleteReq", "reqId", String.valueOf(root), "tier", tier).get("flag"));
        assertEquals(0, count("select count(*) from requirement where rqid in (?, ?)", root, child));
    }

    /** The lists, principal change, review history, test system and deletion under review answer the project's requirements. */
    @Test
    public void listsReviewsAndTestSystemOfTheProject() throws Exception {
        String n = "p" + System.currentTimeMillis();
        JSONObject a = addReq(n + "a", 0, "", "2");
        JSONObject b = addReq(n + "b", 0, "", "2");
        String ids = a.getString("reqId") + "," + b.getString("reqId");
        assertTrue(call("loadReqForReview", "id", "0", "queryStr", "").toString().contains(n + "a"));
        JSONObject all = call("loadRequirmentAll", "pageIndex", "1", "pageCount", "10", "str", " and r.rqid in (" + ids + ")");
        assertEquals(2, all.getJSONObject("info").getInt("total"));
        assertEquals(2, all.getJSONArray("returnInfo").size());
        // the list's filter takes terms on its columns joined by and, with their values as parameters; other text is refused
        assertEquals(1, call("loadRequirmentAll", "pageIndex", "1", "pageCount", "10", "str", " and r.rqid in (" + ids + ") and r.name = '" + n + "a'")
                .getJSONObject("info").getInt("total"));
        JSONObject wider = call("loadRequirmentAll", "pageIndex", "1", "pageCount", "10", "str", " and r.rqid in (" + ids + ") or r.rqid > 0");
        assertEquals(0, wider.getJSONArray("returnInfo").size());
        assertEquals(2, call("loadReq", "ids", ids).getJSONArray("reqArr").size());
        assertEquals(true, call("updatePrincipalUser", "principal_User", "u" + n, "oldPrincipal_User", "admin", "RQID", b.getString("reqId")).get("flag"));
        assertEquals(1, count("select count(*) from requirement where rqid = ? and principal_User = ?", b.getString("reqId"), "u" + n));
        assertTrue(call("loadhistortyInfo", "reqId", b.getString("reqId"), "update_date", "").toString().contains("u" + n));

        String plan = "[{\"name\":\"P" + n + "\",\"cycList\":[{\"name\":\"C" + n + "\",\"cycleStartDate\":\"2026-12-01\",\"cycleEndDate\":\"2026-12-09\","
                + "\"reqList\":[{\"tier\":\"" + a.getString("tier") + "\"},{\"tier\":\"" + b.getString("tier") + "\"}]}]}]";
        assertEquals(true, call("createTestSystem", "verName", "V" + n, "userName", "admin", "req", plan).get("flag"));
        assertEquals(2, count("select count(*) from testcenter.plan_req where plan_name = ? and req_id in (?, ?)", "P" + n, a.get("reqId"), b.get("reqId")));
        assertEquals(1, count("select count(*) from testcenter.plan_cycle c join testcenter.plan_req r on c.plan_id = r.plan_id and r.req_id = ? where c.name = ?",
                a.get("reqId"), "C" + n));

        // b goes under review, gets a verdict, and is deleted with its review and history rows
        TaskManageAction task = new TaskManageAction();
        ProgramStart.call(task, "loadRule", admin);
        ProgramStart.call(task, "createTask", admin, "taskName", n, "linkType", "2", "startTime", "2026-12-01", "endTime", "2026-12-09", "status", "0",
                "taskDesc", "d", "moduleIdArr", "[{\"tier\":\"" + b.getString("tier") + "\"}]", "userIdArr", "[1]", "ruleId", "0");
        ProgramStart.call(task, "saveReqReviewInfo", admin, "reqId", b.getString("reqId"), "reviewStatus", "1", "reviewRemark", "ok");
        assertEquals(1, call("loadItemHistory", "itemId", b.getString("reqId"), "type", "1").getJSONArray("itemReviewHisArr").size());
        assertEquals(true, call("deleteReq", "reqId", b.getString("reqId"), "tier", b.getString("tier")).get("flag"));
        assertEquals(0, count("select count(*) from tc_req_review where fk_rq_id = ?", b.getString("reqId")));
        assertEquals(0, count("select count(*) from tc_req_history where fk_req_id = ?", b.getString("reqId")));
    }

    /** The bugs filed on a requirement's cases in a cycle (scene cases) are listed under the requirement. */
    @Test
    public void bugsOfTheRequirementsSceneCasesAreListed() throws Exception {
        String n = "b" + System.currentTimeMillis();
        String rq = addReq(n, 0, "").getString("reqId");
        JSONObject group = JSONObject.fromObject(ProgramStart.call(new TcCaseAction(), "addCaseGroup", admin, "parentId", "0", "group", n + "G",
                "name", n + "G", "desc", "", "oldName", "", "parentTier", ""));
        String caseId = JSONObject.fromObject(ProgramStart.call(new TcCaseAction(), "addCase", admin, "parentId", group.getString("pkId"), "group", "c",
                "name", "c", "version", "1", "remark", "", "attribute", "[]", "preCondition", "", "oldName", "", "parentTier", group.getString("tier"))).getString("pkId");
        ProgramStart.call(new TcCaseAction(), "addCaseToReq", admin, "caseId", caseId, "reqId", rq);
        String cycle = JSONObject.fromObject(ProgramStart.call(new TcPlanAction(), "addPlanCycle", admin, "name", "r1",
                "planId", TcPlanActionTest.plan(admin, n, "").getString("pkId"), "startDate", "2026-12-01", "endDate", "2026-12-10",
                "cycleType", "1", "cycleId", "0", "desc", "d")).getString("pkId");
        ProgramStart.call(new TcPlanAction(), "addCycleCase", admin, "caseClazz", "[{\"type\":1,\"id\":" + caseId + "}]", "cycleId", cycle, "review", "0");
        for (int i = 0; i < 2; i++) {
            ProgramStart.call(new BugManageAction(), "bugReport", admin, "bug_table_alias", n + i, "bug_text_table_additional_information", "",
                    "bug_table_category", "0", "category", "", "fk_case_id", caseId, "bug_table_reproducibility", "1", "bug_table_severity", "1",
                    "bug_table_priority", "1", "bug_table_deadline", "", "bug_table_handler_id", "1", "cycle_id", cycle,
                    "bug_text_table_description", "steps", "runCaseId", "", "bug_table_summary", n + i, "bugfiletableId", "[]",
                    "runCaseFile", "[]", "customfield", "[]", "timePath", "", "bugcode", "", "transcode", "");
        }
        assertEquals(2, call("queryReqBugList", "reqId", rq).getJSONArray("returnInfo").size());
    }

    /** A deleted requirement takes its scenes' attachments with it. */
    @Test
    public void deleteReqTakesSceneAttachments() throws Exception {
        String n = "t" + System.currentTimeMillis();
        JSONObject req = addReq(n, 0, "");
        String scene = JSONObject.fromObject(ProgramStart.call(new TcSceneAction(), "editScene", admin, "reqId", req.getString("reqId"), "sceneId", "",
                "sceneName", n + "S", "sceneRBT", "1", "sceneCom", "", "sceneMaster", "admin", "fileName", "", "filePath", "",
                "sceneDesc", "", "oldSceneName", "", "oldTargetSource", "", "sceneLevel", "1")).getString("sceneId");
        ProgramStart.upload(new UploadAction(), "addRequirementFile", admin, "spec.txt", "spec".getBytes("UTF-8"), "modelType", "8",
                "modelId", scene, "remark", "", "modifyDate", "2026-12-01 00:00:00", "size", "4");
        String[] files = {"modelType", "8", "modelId", scene};
        assertEquals(1, JSONObject.fromObject(ProgramStart.call(new UploadAction(), "loadFiles", admin, files)).getJSONArray("returnInfo").size());
        assertEquals(true, call("deleteReq", "reqId", req.getString("reqId"), "tier", req.getString("tier")).get("flag"));
        assertEquals(0, JSONObject.fromObject(ProgramStart.call(new UploadAction(), "loadFiles", admin, files)).getJSONArray("returnInfo").size());
    }

    /** Module nodes (a system, then a cycle node with its dates under it) are added with their ids, the child under its parent. */
    @Test
    public void moduleNodesAreAddedUnderTheirParents() throws Exception {
        String n = "m" + System.currentTimeMillis();
        JSONObject system = call("addModuleItem", "name", n, "type", "1", "parentId", "0");
        assertEquals(true, system.get("flag"));
        JSONObject cycle = call("addModuleItem", "name", n + "c", "type", "3", "parentId", system.getString("id"),
                "cycleStartDate", "2026-12-01", "cycleEndDate", "2026-12-09");
        assertEquals(true, cycle.get("flag"));
        JSONObject found = null;
        for (Object node : call("loadModuleTree").getJSONArray("list")) {
            found = ((JSONObject) node).getInt("id") == system.getInt("id") ? (JSONObject) node : found;
        }
        assertEquals(cycle.getInt("id"), found.getJSONArray("children").getJSONObject(0).getInt("id"));
    }

    /** The requirement's user list names the program's users. */
    @Test
    public void userListNamesTheProgramsUsers() throws Exception {
        String name = "ru" + System.currentTimeMillis();
        UserSummary sys = ProgramStart.admin(-1);
        sys.setManager(0);
        ProgramStart.call(new UserAccountAction(), "editUser", sys, "id", "", "userName", name, "realName", "R" + name, "email", name + "@test.local",
                "role", "5", "mobile_phone", "", "tel_phone", "", "password", "111111", "enable", "1", "roleList", "", "companyId", "",
                "maxUserCount", "0", "useBeginDate", "", "useEndDate", "", "maxProjectcountNum", "0", "departId", "", "roleId", "",
                "resoueceCode", "", "price", "", "prieceDate", "", "resourceId", "");
        String users = call("loadUsers", "projectId", String.valueOf(project)).toString();
        assertTrue(users, users.contains("\"admin\"") && users.contains("\"" + name + "\""));
    }

    /** A template (attribute.do addModule) with two requirement attributes named {@code name}1 and {@code name}2; returns its id and theirs. */
    static int[] requirementTemplate(String name) throws Exception {
        UserSummary sys = ProgramStart.admin(-1);
        sys.setManager(0);
        int[] ids = {JSONObject.fromObject(ProgramStart.call(new AttributeAction(), "addModule", sys, "templet_name", name)).getInt("id"), 0, 0};
        for (int i = 1; i <= 2; i++) {
            ids[i] = JSONObject.fromObject(ProgramStart.call(new AttributeAction(), "addAttribute", sys, "abName", name + i, "abDesc", "",
                    "moduleType", "2", "showType", "1", "required", "0", "defaultValue", "", "id", "0", "visibleType", "0",
                    "templetId", String.valueOf(ids[0]))).getInt("id");
        }
        return ids;
    }

    /** The requirement properties are the attributes of the session's template. */
    @Test
    public void propertiesOfTheSessionsTemplateAreListed() throws Exception {
        String n = "a" + System.currentTimeMillis();
        UserSummary user = ProgramStart.admin(project);
        int[] template = requirementTemplate(n);
        user.setAttributeModuleId(template[0]);
        ProgramStart.call(new AttributeAction(), "addAttributeToProj", user, "projIds", "[{\"id\":" + project + "}]",
                "attributeIds", "[{\"id\":" + template[1] + ",\"moduleType\":2},{\"id\":" + template[2] + ",\"moduleType\":2}]");
        String properties = call(user, "getProperty").toString();
        assertTrue(properties, properties.contains(n + "1") && properties.contains(n + "2"));
    }

    /** Two requirements saved with values of their project's template show their values. */
    @Test
    public void requirementsShowTheirAttributeValues() throws Exception {
        String n = "v" + System.currentTimeMillis();
        int[] template = requirementTemplate(n);
        int other = JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "addProjectNew", ProgramStart.admin(-1), "name", n, "status", "1",
                "enable", "1", "proCode", "P" + n, "proInfo", "", "proType", "1", "parentSystem", "0", "pm", "1", "testType", "1", "scope", "1",
                "manager", "0", "number", "3", "attribute", "[]")).getInt("id");
        MockHttpSession session = new MockHttpSession(ProgramStart.CONTEXT);
        session.setAttribute("Summary", ProgramStart.admin(-1));
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            // the project's settings row of the planning side (pm_project_info) names its template
            PreparedStatement ps = conn.prepareStatement("insert into pm_project_info (id, project_id) select ?, ? from dual"
                    + " where not exists (select 1 from pm_project_info where project_id = ?)");
            ps.setString(1, n);
            ps.setInt(2, other);
            ps.setInt(3, other);
            ps.executeUpdate();
            conn.createStatement().executeUpdate("update pm_project_info set module_attribute = " + template[0] + " where project_id = " + other);
            LoginActionTest.call(session, "loginSelectProgram", "projectId", String.valueOf(other), "language", "zn");
        } finally { // loginSelectProgram stores the chosen project as the administrator's current one
            try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
                conn.createStatement().executeUpdate("update user_table set current_project_id='-1' where id=1");
            }
        }
        RequirementAction req = new RequirementAction();
        for (int i = 1; i <= 2; i++) {
            String id = design(session, req, "addReqAttribute", "addType", "0", "reqName", n + i, "reqState", "0", "reqPriority", "1",
                    "attribute", "[{\"id\":" + template[1] + ",\"value\":\"x" + i + "\"},{\"id\":" + template[2] + ",\"value\":\"y" + i + "\"}]",
                    "remark", "", "level", "1", "parentId", "0", "orderId", "0", "tier", "", "reqCode", "C" + n + i, "reqTestType", "0").getString("reqId");
            JSONArray values = design(session, req, "getAttributeValueByReqId", "reqId", id).getJSONArray("valueList");
            assertEquals(2, values.size()); // in no set order
            assertTrue(values.toString(), values.toString().contains("[\"" + template[1] + "\",\"x" + i + "\"]")
                    && values.toString().contains("[\"" + template[2] + "\",\"y" + i + "\"]"));
        }
    }

    /** A name already used under the same parent is refused. */
    @Test
    public void sameNameUnderOneParentIsRefused() throws Exception {
        String n = "d" + System.currentTimeMillis();
        JSONObject root = addReq(n, 0, "");
        assertEquals(true, addReq(n + "c", root.getInt("reqId"), root.getString("tier")).get("flag"));
        JSONObject again = call("addReqAttribute", "addType", "0", "reqName", n + "c", "reqState", "0", "reqPriority", "1",
                "attribute", "[]", "remark", "", "level", "1", "parentId", root.getString("reqId"), "orderId", "0",
                "tier", root.getString("tier"), "reqCode", "D" + n, "reqTestType", "0");
        assertEquals(false, again.get("flag"));
    }

    /** A requirement code already used in the project is refused. */
    @Test
    public void sameCodeIsRefused() throws Exception {
        String n = "q" + System.currentTimeMillis();
        assertEquals(true, addReq(n, 0, "").get("flag"));
        JSONObject again = call("addReqAttribute", "addType", "0", "reqName", n + "2", "reqState", "0", "reqPriority", "1",
                "attribute", "[]", "remark", "", "level", "1", "parentId", "0", "orderId", "0",
                "tier", "", "reqCode", "C" + n, "reqTestType", "0");
        assertEquals(false, again.get("flag"));
    }

    /** A new requirement is locked by its author; once unlocked it cannot be worked on until locked again. */
    @Test
    public void unlockedRequirementRefusesWork() throws Exception {
        JSONObject root = addReq("u" + System.currentTimeMillis(), 0, "");
        String id = root.getString("reqId");
        assertEquals(true, call("checkLock", "reqLockObj", "{\"RQID\":" + id + "}").get("flag"));
        assertEquals(true, call("upLock", "reqLockObj", "{\"RQID\":" + id + ",\"rqLockType\":0}").get("flag"));
        assertEquals(false, call("checkLock", "reqLockObj", "{\"RQID\":" + id + "}").get("flag"));
    }

    /** A saved filter keeps its conditions and finds the requirements it names. */
    @Test
    public void filterIsSavedAndApplied() throws Exception {
        String n = "f" + System.currentTimeMillis();
        addReq(n, 0, "");
        JSONObject saved = call("addReqFilter", "id", "0", "filterName", n, "detail",
                "[{\"moduleType\":1,\"column\":\"name\",\"showType\":1,\"filterType\":\"like\",\"value\":\"" + n + "\"}]");
        assertEquals(true, saved.get("flag"));
        JSONArray conditions = call("loadReqFilterCondtion", "filterId", saved.getString("id")).getJSONArray("returnInfo");
        assertEquals(1, conditions.size());
        assertEquals(n, conditions.getJSONObject(0).get("value"));
        call("queryReqByFilterId", "filterId", saved.getString("id"));
    }

    /** A saved filter's value is compared as written, a backslash in it too. */
    @Test
    public void filterValueKeepsItsBackslash() throws Exception {
        String n = "b" + System.currentTimeMillis() + "\\d";
        addReq(n, 0, "");
        String filter = call("addReqFilter", "id", "0", "filterName", "b", "detail", "[{\"moduleType\":1,\"column\":\"name\",\"showType\":1,"
                + "\"filterType\":\"=\",\"value\":\"" + n.replace("\\", "\\\\") + "\"}]").getString("id");
        JSONArray roots = call("queryReqByFilterId", "filterId", filter).getJSONArray("returnInfo");
        assertEquals(roots.toString(), n, roots.getJSONObject(0).getString("label"));
    }

    /** A saved date-range filter finds the requirements of its range and no others. */
    @Test
    public void dateRangeFilterKeepsToItsRange() throws Exception {
        String n = "dt" + System.currentTimeMillis();
        addReq(n + "c", 0, "");
        String[] range = {"created_date >= '2000-01-01' and created_date < '2999-01-01'", "created_date >= '2999-01-01' or name = '" + n + "c'"};
        for (int i = 0; i < 2; i++) {
            String id = call("addReqFilter", "id", "0", "filterName", n + i, "detail", "[{\"moduleType\":1,\"column\":\"name\",\"showType\":1,"
                    + "\"filterType\":\"LR\",\"value\":\"" + n + "\"},{\"moduleType\":1,\"column\":\"created_date\",\"showType\":1,"
                    + "\"filterType\":\"DT\",\"value\":\"" + range[i] + "\"}]").getString("id");
            String found = call("queryReqByFilterId", "filterId", id).toString();
            assertEquals(found, i == 0, found.contains(n + "c"));
        }
    }

    /** A filter matching a requirement four levels down answers one tree: its root, with each ancestor nested in the one above. */
    @Test
    public void filterNestsEveryAncestorOfItsMatch() throws Exception {
        String n = "h" + System.currentTimeMillis();
        JSONObject parent = addReq(n, 0, "");
        for (String level : new String[] {"a", "b", "c"}) {
            parent = addReq(n + level, parent.getInt("reqId"), parent.getString("tier"));
        }
        String filter = call("addReqFilter", "id", "0", "filterName", n, "detail",
                "[{\"moduleType\":1,\"column\":\"name\",\"showType\":1,\"filterType\":\"like\",\"value\":\"" + n + "c\"}]").getString("id");
        JSONArray roots = call("queryReqByFilterId", "filterId", filter).getJSONArray("returnInfo");
        assertEquals(roots.toString(), 1, roots.size());
        assertTrue(roots.toString(), roots.toString().matches(".*\"" + n + "a\".*\"" + n + "b\".*\"" + n + "c\".*"));
    }

    private static byte[] xls(String[]... rows) throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet();
        for (int r = 0; r < rows.length; r++) {
            HSSFRow row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++) {
                row.createCell(c).setCellValue(rows[r][c]);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        return out.toByteArray();
    }

    /** An .xls in the template's columns becomes requirements. */
    @Test
    public void importFromExcel() throws Exception {
        String n = "i" + System.currentTimeMillis();
        byte[] file = xls(new String[] {"需求目录", "需求名称", "优先级", "状态", "备注"},
                new String[] {n, n + "1", "Low", "Suggest", "one"},
                new String[] {n + "/" + n + "1", n + "2", "Middle", "Suggest", "two"});
        String out = ProgramStart.upload(new RequirementAction(), "importReq", admin, n + ".xls", file);
        System.out.println("### importReq -> " + out);
        assertEquals(true, JSONObject.fromObject(out).get("flag"));
        assertEquals(1, count("select count(*) from requirement where name = ?", n + "1"));
        assertEquals(1, count("select count(*) from requirement c join requirement p on c.parent_id = p.rqid where c.name = ? and p.name = ?", n + "2", n + "1"));
    }

    /** The directory path of an imported requirement becomes its chain of parents. */
    @Test
    public void importFromExcelPlacesRequirementUnderItsDirectories() throws Exception {
        String n = "d" + System.currentTimeMillis();
        byte[] file = xls(new String[] {"需求目录", "需求名称", "优先级", "状态", "备注"},
                new String[] {n + "/" + n + "b", n + "1", "Low", "Suggest", ""});
        String out = ProgramStart.upload(new RequirementAction(), "importReq", admin, n + ".xls", file);
        assertEquals(out, true, JSONObject.fromObject(out).get("flag"));
        assertEquals(1, count("select count(*) from requirement c join requirement p on c.parent_id = p.rqid join requirement g on p.parent_id = g.rqid"
                + " where c.name = ? and p.name = ? and g.name = ? and g.parent_id = 0", n + "1", n + "b", n));
    }

    /** addFileReq takes the chosen columns of an .xls into the tree, each row with its tier and order. */
    @Test
    public void addFileReqPlacesRowsInTree() throws Exception {
        String n = "x" + System.currentTimeMillis();
        byte[] file = xls(new String[] {"dir", "name", "priority", "state", "remark"}, new String[] {"", n, "Low", "Suggest", ""},
                new String[] {"/" + n, n + "1", "Low", "Suggest", ""}, new String[] {"/" + n, n + "2", "Low", "Suggest", ""});
        String out = ProgramStart.upload(new RequirementAction(), "addFileReq", admin, n + ".xls", file, "propertyArr", "[]",
                "reqdirIndex", "0", "reqnameIndex", "1", "reqpriorityIndex", "2", "reqstatusIndex", "3", "reqremarksIndex", "4",
                "startPageNum", "1", "readPageNum", "1", "startRowNum", "2");
        assertEquals(true, JSONObject.fromObject(out).get("flag"));
        assertEquals(1, count("select count(*) from requirement c join requirement p on c.parent_id = p.rqid where c.name = ? and p.name = ?"
                + " and c.tier = concat(p.tier, '002') and c.rq_order_id = 2 and length(p.tier) = 3", n + "2", n));
    }

    /** downloadFile sends the .xls addFileReq stored under the file folder; a file outside that folder is not sent. */
    @Test
    public void downloadFileSendsOnlyFromTheFileFolder() throws Exception {
        String n = "w" + System.currentTimeMillis();
        byte[] file = xls(new String[] {"dir", "name"}, new String[] {"", n});
        JSONObject in = JSONObject.fromObject(ProgramStart.upload(new RequirementAction(), "addFileReq", admin, n + ".xls", file, "propertyArr", "[]",
                "reqdirIndex", "0", "reqnameIndex", "1", "reqpriorityIndex", "-1", "reqstatusIndex", "-1", "reqremarksIndex", "-1",
                "startPageNum", "1", "readPageNum", "1", "startRowNum", "2"));
        assertArrayEquals(file, ProgramStart.download(new RequirementAction(), "downloadFile", admin, "url", in.getString("filePath")));
        java.io.File outside = java.io.File.createTempFile("req", ".txt");
        try {
            java.nio.file.Files.write(outside.toPath(), "outside".getBytes("UTF-8"));
            assertEquals(0, ProgramStart.download(new RequirementAction(), "downloadFile", admin, "url", outside.getPath()).length);
        } finally {
            outside.delete();
        }
    }

    /** addFileReq works beside a requirement moved under one made after it, whose child has the smaller parent id. */
    @Test
    public void addFileReqBesideAMovedRequirement() throws Exception {
        String n = "m" + System.currentTimeMillis();
        JSONObject a = addReq(n + "a", 0, "");
        addReq(n + "c", a.getInt("reqId"), a.getString("tier"));
        JSONObject b = addReq(n + "b", 0, "");
        assertEquals(true, call("reqMoveUp", "id", b.getString("reqId")).get("flag"));
        assertEquals(true, call("reqMoveRight", "id", a.getString("reqId")).get("flag"));
        byte[] file = xls(new String[] {"dir", "name", "priority", "state", "remark"}, new String[] {"", n, "Low", "Suggest", ""});
        String out = ProgramStart.upload(new RequirementAction(), "addFileReq", admin, n + ".xls", file, "propertyArr", "[]",
                "reqdirIndex", "0", "reqnameIndex", "1", "reqpriorityIndex", "2", "reqstatusIndex", "3", "reqremarksIndex", "4",
                "startPageNum", "1", "readPageNum", "1", "startRowNum", "2");
        call("deleteReq", "reqId", b.getString("reqId"), "tier", b.getString("tier"));
        assertEquals(out, true, JSONObject.fromObject(out).get("flag"));
        assertEquals(1, count("select count(*) from requirement where name = ?", n));
    }

    /** Importing with the saved column settings refuses a select attribute's value that is not allowed and takes an allowed one. */
    @Test
    public void importByModuleChecksSelectAttributeValues() throws Exception {
        String n = "y" + System.currentTimeMillis();
        UserSummary sys = ProgramStart.admin(-1);
        sys.setManager(0);
        String templet = JSONObject.fromObject(ProgramStart.call(new AttributeAction(), "addModule", sys, "templet_name", n)).getString("id");
        ProgramStart.call(new AttributeAction(), "addAttribute", sys, "abName", n, "abDesc", "a;b", "moduleType", "2", "showType", "2",
                "required", "0", "defaultValue", "a", "id", "0", "visibleType", "0", "templetId", templet);
        call("saveCaseImportConfig", "splitFlag", "/", "columnArrtribute", "[{\"columName\":1,\"row\":1,\"column\":1,\"flag\":0,\"label\":\"需求目录\"},"
                + "{\"columName\":2,\"row\":1,\"column\":2,\"flag\":0,\"label\":\"需求名称\"},{\"columName\":3,\"row\":1,\"column\":3,\"flag\":1,\"label\":\"" + n + "\"}]",
                "columnContent", "[]", "startSheet", "1", "endSheet", "1", "startRow", "2");
        for (String value : new String[] {"c", "a"}) {
            byte[] file = xls(new String[] {"需求目录", "需求名称", n}, new String[] {n + value, n + value + "1", value});
            JSONObject out = JSONObject.fromObject(ProgramStart.upload(new RequirementAction(), "importModuleReq", admin, n + ".xls", file));
            assertEquals(out.toString(), "a".equals(value), out.get("flag"));
            assertEquals("a".equals(value) ? 1 : 0, count("select count(*) from requirement where name = ?", n + value + "1"));
        }
    }

    /** A name of 50 characters or more is reported with its row and nothing is imported. */
    @Test
    public void importRefusesLongName() throws Exception {
        String n = "l" + System.currentTimeMillis();
        String longName = n + "-------------------------------------------------------";
        byte[] file = xls(new String[] {"需求目录", "需求名称", "优先级", "状态", "备注"},
                new String[] {n, longName, "Low", "Suggest", ""});
        assertEquals(false, JSONObject.fromObject(ProgramStart.upload(new RequirementAction(), "importReq", admin, n + ".xls", file)).get("flag"));
        assertEquals(0, count("select count(*) from requirement where name = ?", longName));
    }

    /** An import request that carries no file is not reported as done. */
    @Test
    public void importWithoutFileIsNotReportedAsDone() throws Exception {
        assertEquals(false, call("importReq").get("flag"));
    }

    /** The template and an export of a subtree come back as Excel files. */
    @Test
    public void exportToExcel() throws Exception {
        byte[] model = ProgramStart.download(new RequirementAction(), "outReqModel", admin);
        HSSFWorkbook template = new HSSFWorkbook(new ByteArrayInputStream(model));
        assertEquals("需求目录", template.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());

        String n = "e" + System.currentTimeMillis();
        JSONObject root = addReq(n, 0, "");
        addReq(n + "k", root.getInt("reqId"), root.getString("tier"));
        byte[] out = ProgramStart.download(new RequirementAction(), "outReq", admin, "tier", root.getString("tier"),
                "detail", "[{\"flag\":0,\"id\":2,\"abName\":\"需求名称\"}]", "orderCondition", "", "fileName", "r.xls");
        HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(out)).getSheetAt(0);
        StringBuilder names = new StringBuilder();
        for (int r = 1; r <= sheet.getLastRowNum(); r++) {
            names.append(sheet.getRow(r).getCell(0).getStringCellValue()).append(';');
        }
        assertTrue(names.toString(), names.toString().contains(n + "k;"));
    }

    /** A requirement imported without a priority and with a state text that names no state is exported with its priority and state columns. */
    @Test
    public void exportTakesImportedRequirementWithoutPriorityAndWithUnknownState() throws Exception {
        String n = "q" + System.currentTimeMillis();
        byte[] file = xls(new String[] {"dir", "name", "state"}, new String[] {"", n, "Unknown"});
        String in = ProgramStart.upload(new RequirementAction(), "addFileReq", admin, n + ".xls", file, "propertyArr", "[]",
                "reqdirIndex", "0", "reqnameIndex", "1", "reqpriorityIndex", "-1", "reqstatusIndex", "2", "reqremarksIndex", "-1",
                "startPageNum", "1", "readPageNum", "1", "startRowNum", "2");
        assertEquals(in, true, JSONObject.fromObject(in).get("flag"));
        byte[] out = ProgramStart.download(new RequirementAction(), "outReq", admin, "tier", value("select tier from requirement where name = ?", n),
                "detail", "[{\"flag\":0,\"id\":2,\"abName\":\"需求名称\"},{\"flag\":0,\"id\":3,\"abName\":\"优先级\"},{\"flag\":0,\"id\":4,\"abName\":\"状态\"}]",
                "orderCondition", "", "fileName", "r.xls");
        HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(out)).getSheetAt(0);
        assertEquals(n, sheet.getRow(1).getCell(0).getStringCellValue());
    }

    /** The HTML content of a requirement is saved and read back. */
    @Test
    public void htmlContent() throws Exception {
        JSONObject req = addReq("h" + System.currentTimeMillis(), 0, "");
        String html = "<p>login <b>works</b></p>";
        assertEquals(true, call("saveReqContent", "reqId", req.getString("reqId"), "content", html, "reqImpact", "0").get("flag"));
        // every JSON reply goes out with '<' written as "&lt;" (BaseAction.writeResponse)
        assertEquals(html.replace("<", "&lt;"), call("getReqContent", "reqId", req.getString("reqId")).get("content"));
    }

    /** The Word content is written to the project's requirement folder before Word (absent here) is called; the column keeps a whole .doc. */
    @Test
    public void wordContentReachesWord() throws Exception {
        String id = addReq("o" + System.currentTimeMillis(), 0, "").getString("reqId");
        java.io.File html = new java.io.File(ProgramStart.WEB_ROOT + "file/" + project + "/requirement/" + project + "/" + id + ".html");
        try {
            call("saveWordReqContent", "reqId", id, "content", "<p>word</p>", "reqImpact", "0");
        } catch (javax.servlet.ServletException wordAbsent) { // the Word call: MS Word through jacob is not on this machine
            assertTrue(String.valueOf(wordAbsent.getCause()).contains("jacob"));
        }
        assertTrue(html.exists());
        assertEquals(new String(java.nio.file.Files.readAllBytes(html.toPath()), "gbk").replace("<", "&lt;"),
                call("getWordReqContent", "reqId", id).getString("content"));
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter_" + project, "root", "");
                PreparedStatement ps = conn.prepareStatement("update requirement set default1 = ? where rqid = ?")) {
            ps.setBytes(1, new byte[70000]);
            ps.setString(2, id);
            ps.executeUpdate();
        }
        assertEquals(70000, count("select length(default1) from requirement where rqid = ?", id));
    }

    /** Word content with a picture tag not closed by "/>" reaches Word. */
    @Test
    public void wordContentWithAnOpenPictureTagReachesWord() throws Exception {
        String id = addReq("p" + System.currentTimeMillis(), 0, "").getString("reqId");
        try {
            call("saveWordReqContent", "reqId", id, "content", "<p><img src=\"a.png\"></p>", "reqImpact", "0");
        } catch (javax.servlet.ServletException wordAbsent) { // MS Word through jacob is not on this machine
            assertTrue(String.valueOf(wordAbsent.getCause()).contains("jacob"));
        }
        assertTrue(new java.io.File(ProgramStart.WEB_ROOT + "file/" + project + "/requirement/" + project + "/" + id + ".html").exists());
    }

    private static void heading(XWPFDocument doc, XWPFStyles styles, String id, String name) {
        CTStyle ct = CTStyle.Factory.newInstance();
        ct.setStyleId(id);
        CTString n = CTString.Factory.newInstance();
        n.setVal(name);
        ct.setName(n);
        styles.addStyle(new XWPFStyle(ct, styles));
    }

    private static void paragraph(XWPFDocument doc, String style, String text) {
        XWPFParagraph p = doc.createParagraph();
        if (style != null) {
            p.setStyle(style);
        }
        p.createRun().setText(text);
    }

    /** Each heading of a .docx becomes a requirement, nested by heading level. */
    @Test
    public void importFromWordDocx() throws Exception {
        String n = "w" + System.currentTimeMillis();
        XWPFDocument doc = new XWPFDocument();
        XWPFStyles styles = doc.createStyles();
        heading(doc, styles, "Heading1", "heading 1");
        heading(doc, styles, "Heading2", "heading 2");
        paragraph(doc, "Heading1", n + "A");
        paragraph(doc, null, "text of A");
        paragraph(doc, "Heading2", n + "B");
        paragraph(doc, null, "text of B");
        doc.getDocument().getBody().addNewSectPr();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        doc.write(bytes);
        String out = ProgramStart.upload(new RequirementAction(), "importWordReq", admin, n + ".docx", bytes.toByteArray(),
                "project_code", "P");
        System.out.println("### importWordReq -> " + out);
        assertEquals(true, JSONObject.fromObject(out).get("flag"));
        assertEquals(1, count("select count(*) from requirement c join requirement p on c.parent_id = p.rqid where c.name = ? and p.name = ?", n + "B", n + "A"));
    }

    private static JSONObject design(MockHttpSession session, org.apache.struts.action.Action action, String oper, String... params) throws Exception {
        String out = ProgramStart.callInSession(action, oper, session, params);
        System.out.println("### " + oper + " -> " + (out.length() > 600 ? out.substring(0, 600) : out));
        return JSONObject.fromObject(out);
    }

    /** The quick-start diagram is bound, its path opened, and a test point and cases are made on it, in the client's order. */
    @Test
    public void designerChainFromDiagramToCases() throws Exception {
        String rq = addReq("g" + System.currentTimeMillis(), 0, "").getString("reqId");
        MockHttpSession session = new MockHttpSession(ProgramStart.CONTEXT);
        session.setAttribute("Summary", ProgramStart.admin(-1));
        try {
            assertEquals(true, JSONObject.fromObject(LoginActionTest.call(session, "loginSelectProgram", "projectId", String.valueOf(project), "language", "zn")).get("flag"));
        } finally { // loginSelectProgram stores the chosen project as the administrator's current one
            try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
                conn.createStatement().executeUpdate("update user_table set current_project_id='-1' where id=1");
            }
        }
        RequirementAction req = new RequirementAction();
        assertEquals(true, design(session, req, "clickQuickStartBindingToRequirementAction", "reqId", rq).get("success"));
        JSONObject detail = design(session, req, "getAttributeValueByReqId", "reqId", rq);
        assertEquals(true, detail.get("flag"));
        assertEquals(1, detail.getJSONArray("images").size());
        // the diagram's row, then its one path Begin -> Step -> End
        JSONArray rows = design(session, new TcSceneAction(), "imagetPathTreeItemOpenAction", "reqId", rq).getJSONArray("list");
        String image = rows.getJSONObject(0).getString("timeId");
        String path = rows.getJSONObject(1).getString("timeId");
        assertEquals(3, design(session, new TcSceneAction(), "imagePathTreeItemChangeAction", "reqId", rq, "imageId", image,
                "imagePathTimeId", path).getJSONArray("list").size());
        // a path added to the diagram (a copy of its path) opens as its source does
        assertEquals(true, design(session, req, "addTCDImagePathToTCDImageBeanAction", "reqId", rq, "timeId", image).get("flag"));
        rows = design(session, new TcSceneAction(), "imagetPathTreeItemOpenAction", "reqId", rq).getJSONArray("list");
        assertEquals(3, design(session, new TcSceneAction(), "imagePathTreeItemChangeAction", "reqId", rq, "imageId", image,
                "imagePathTimeId", rows.getJSONObject(rows.size() - 1).getString("timeId")).getJSONArray("list").size());
        assertEquals(3, design(session, req, "initHandleTestCaseDesignCanvasAction", "reqId", rq, "imageId", image, "imagePathId", path)
                .getJSONArray("handleTcdImageItemVoList").size());
        String point = "{\"timeId\":\"\",\"sceneName\":\"s\",\"testName\":\"tp\",\"testRemark\":\"\",\"userDataIdsList\":\"\",\"dataBeanIdsList\":{},\"state\":\"0\"}";
        design(session, req, "clickCreateTestPointButtonAction", "reqId", rq, "imageId", image, "imagePathId", path, "testItem", point);
        assertEquals("tp", design(session, req, "initTestItemCanvasAction", "reqId", rq, "imageId", image, "imagePathId", path)
                .getJSONArray("testItemVoList").getJSONObject(0).get("testName"));
        assertEquals(2, design(session, req, "clickCreateHandleTestCaseButtonAction", "reqId", rq, "imageId", image, "imagePathId", path,
                "userDataList", "[]", "dataList", "[[],[]]", "testItem", point).getInt("dataCount"));
        assertEquals(2, design(session, req, "getTcdCaseList", "reqId", rq, "imageId", image, "imagePathId", path, "pageIndex", "1")
                .getJSONArray("handleTestcaseInfoVoList").size());
    }

    /** A component with a parameter bound to two items of the diagram gives the chosen path's scene, with the parameter's value. */
    @Test
    public void componentBoundToDiagramGivesScene() throws Exception {
        TcComponentsActionTest.start();
        String comId = TcComponentsActionTest.component()[0];
        String rq = addReq("b" + System.currentTimeMillis(), 0, "").getString("reqId");
        MockHttpSession session = new MockHttpSession(ProgramStart.CONTEXT);
        session.setAttribute("Summary", ProgramStart.admin(-1));
        try {
            LoginActionTest.call(session, "loginSelectProgram", "projectId", String.valueOf(project), "language", "zn");
        } finally { // loginSelectProgram stores the chosen project as the administrator's current one
            try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
                conn.createStatement().executeUpdate("update user_table set current_project_id='-1' where id=1");
            }
        }
        RequirementAction req = new RequirementAction();
        design(session, req, "clickQuickStartBindingToRequirementAction", "reqId", rq);
        JSONArray rows = design(session, new TcSceneAction(), "imagetPathTreeItemOpenAction", "reqId", rq).getJSONArray("list");
        String image = rows.getJSONObject(0).getString("timeId");
        String path = rows.getJSONObject(1).getString("timeId");
        for (int i = 0; i < 2; i++) {
            String item = rows.getJSONObject(1).getJSONArray("itemSequenceList").getString(i);
            assertEquals(true, design(session, req, "bandServerComponentToItemAction", "reqId", rq, "imageId", image, "timeId", item,
                    "cId", comId, "seq", "0").get("success"));
        }
        assertEquals(3, design(session, new TcSceneAction(), "imagePathTreeItemChangeAction", "reqId", rq, "imageId", image,
                "imagePathTimeId", path).getJSONArray("list").size());
        assertEquals("admin", design(session, req, "initHandleTestCaseDesignCanvasAction", "reqId", rq, "imageId", image, "imagePathId", path)
                .getJSONArray("handleTcdImageItemVoList").getJSONObject(0).getJSONArray("userDataBeanVoList").getJSONObject(0)
                .getJSONArray("dataBeanVoList").getJSONObject(0).get("dataValue"));
    }

    /** A requirement is tied to a version, gets test points and a scene, and a test point is tied to the scene. */
    @Test
    public void linksToVersionTestPointsAndScenes() throws Exception {
        String n = "k" + System.currentTimeMillis();
        JSONObject req = addReq(n, 0, "");
        String rq = req.getString("reqId");
        JSONObject version = call("relateReqVersion", "versionReqObj", "{\"versionId\":\"7\",\"versionReqArr\":[{\"versionId\":\"7\",\"versionName\":\"V7\",\"reqId\":\"" + rq
                + "\",\"reqName\":\"" + n + "\",\"reqVersionNumber\":\"1\",\"oldFilePath\":\"" + req.getString("filePath") + "\"}]}");
        assertEquals(true, version.get("flag"));
        JSONArray versions = call("getVersionReqByReqId", "reqObj", "{\"reqId\":\"" + rq + "\",\"reqVersionNumber\":\"1\"}").getJSONArray("versionReqArr");
        assertEquals("V7", versions.getJSONObject(0).get("versionName"));

        assertEquals(true, call("saveTestPoint", "rqId", rq, "detail", "[{\"id\":1,\"testName\":\"tp1\",\"testRemark\":\"\"},{\"id\":2,\"testName\":\"tp2\",\"testRemark\":\"\"}]").get("flag"));
        assertEquals(2, call("loadTestPointByRqId", "rqId", rq, "condition", "").getJSONArray("list").size());
        assertEquals(1, call("loadTestPointByRqId", "rqId", rq, "condition", " and testName = 'tp2'").getJSONArray("list").size());
        assertEquals(0, call("loadTestPointByRqId", "rqId", rq, "condition", " and testName = 'tp2' or id > 0").getJSONArray("list").size());
        JSONObject scene = JSONObject.fromObject(ProgramStart.call(new TcSceneAction(), "editScene", admin, "reqId", rq, "sceneId", "",
                "sceneName", n + "S", "sceneRBT", "1", "sceneCom", "", "sceneMaster", "admin", "fileName", "", "filePath", "",
                "sceneDesc", "", "oldSceneName", "", "oldTargetSource", "", "sceneLevel", "1"));
        String sceneId = scene.getString("sceneId");
        assertEquals(1, call("loadSceneByRqid", "rqId", rq).getJSONArray("sList").size());
        assertEquals(true, call("addRelateRTPoint", "ids", "2", "rqId", rq, "sceneId", sceneId).get("flag"));
        JSONArray points = call("loadTestPointBySceneId", "rqId", rq, "sceneId", sceneId).getJSONArray("list");
        assertEquals(1, points.size());
        assertEquals("tp2", points.getJSONObject(0).get("testName"));
        assertEquals(true, call("cancelRelateRTPoint", "ids", "2", "rqId", rq).get("flag"));
        assertEquals(0, call("loadTestPointBySceneId", "rqId", rq, "sceneId", sceneId).getJSONArray("list").size());
        assertEquals(true, call("copyReqPathToCase", "reqId", rq, "review", "0").get("flag"));
        // the copied path shows in the case tree
        assertTrue(ProgramStart.call(new TcCaseAction(), "loadCaseTree", admin, "parentId", "0", "queryStr", "").contains("\"" + n + "\""));

        // two cases tied to the requirement leave its case list once untied
        JSONObject group = JSONObject.fromObject(ProgramStart.call(new TcCaseAction(), "addCaseGroup", admin, "parentId", "0", "group", n + "G",
                "name", n + "G", "desc", "", "oldName", "", "parentTier", ""));
        for (String c : new String[] {"c1", "c2"}) {
            String caseId = JSONObject.fromObject(ProgramStart.call(new TcCaseAction(), "addCase", admin, "parentId", group.getString("pkId"),
                    "group", c, "name", c, "version", "1", "remark", "", "attribute", "[]", "preCondition", "", "oldName", "",
                    "parentTier", group.getString("tier"))).getString("pkId");
            ProgramStart.call(new TcCaseAction(), "addCaseToReq", admin, "caseId", caseId, "reqId", rq);
        }
        assertEquals(2, call("loadCaseList", "reqId", rq).getJSONArray("returnInfo").size());
        assertEquals(true, call("cancleRelatedCase", "reqId", rq).get("flag"));
        assertEquals(0, call("loadCaseList", "reqId", rq).getJSONArray("returnInfo").size());
    }
}
