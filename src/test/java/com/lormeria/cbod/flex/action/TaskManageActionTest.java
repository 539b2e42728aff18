package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** Project tasks and review tasks through TaskManageAction. */
public class TaskManageActionTest {

    private static UserSummary admin;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        admin = ProgramStart.admin(ProgramStart.project());
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        String out = ProgramStart.call(new TaskManageAction(), oper, admin, params);
        System.out.println("### " + oper + " -> " + (out.length() > 800 ? out.substring(0, 800) : out));
        return JSONObject.fromObject(out);
    }

    private static String[] task(String name, String... more) {
        String[] base = {"taskName", name, "remark", "r", "principal", "admin", "resource", "[]", "preceding", "[]",
                "taskTimeLimit", "2", "taskTimeLimitType", "1", "percent", "0", "priority", "1", "startDate", "2026-12-01",
                "endDate", "2026-12-03", "taskLastDateLimit", "", "taskDateType", "0", "taskDateLimit", "", "taskState", "0", "taskType", "0"};
        String[] all = new String[base.length + more.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return all;
    }

    /** A project task is added, found, changed (with history) and deleted. */
    @Test
    public void projectTask() throws Exception {
        String n = "t" + System.currentTimeMillis();
        JSONObject added = call("addTask", task(n));
        assertEquals(true, added.get("flag"));
        JSONObject found = call("loadTasksByField", "loadFlag", "0", "pageIndex", "1", "pageCount", "50", "condition", "");
        assertTrue(found.toString().contains(n));
        String id = added.getString("id");
        assertEquals(true, call("queryReviewTask", "taskId", id).get("flag")); // a task with no review links
        assertEquals(true, call("updateTask", task(n + "x", "id", id)).get("flag"));
        assertTrue(call("queryTaskHistory", "id", id).getJSONArray("historyList").size() > 0);
        assertEquals(true, call("deleteTask", "id", id, "creator", "admin").get("flag"));
        assertTrue(!call("loadTasksByField", "loadFlag", "0", "pageIndex", "1", "pageCount", "50", "condition", "").toString().contains(n));
    }

    /** A review task over a requirement links the requirement and opens a review for each reviewer. */
    @Test
    public void reviewTask() throws Exception {
        String n = "v" + System.currentTimeMillis();
        // only requirements of test type 2 are reviewed; the tree items are picked by tier
        JSONObject req = JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "addReqAttribute", admin, "addType", "0",
                "reqName", n, "reqState", "0", "reqPriority", "1", "attribute", "[]", "remark", "", "level", "1",
                "parentId", "0", "orderId", "0", "tier", "", "reqCode", "C" + n, "reqTestType", "2"));
        call("loadRule");
        JSONObject made = call("createTask", "taskName", n, "linkType", "2", "startTime", "2026-12-01", "endTime", "2026-12-09",
                "status", "0", "taskDesc", "d", "moduleIdArr", "[{\"tier\":\"" + req.getString("tier") + "\"}]", "userIdArr", "[1]", "ruleId", "0");
        assertEquals(true, made.get("flag"));
        String taskId = made.getString("taskId");
        assertEquals(1, count("select count(*) from tc_task_links where tc_task_id = ? and tc_link_id = ?", taskId, req.getString("reqId")));
        assertEquals(1, count("select count(*) from tc_req_review where fk_rq_id = ? and reviewer = 1 and status = '0'", req.getString("reqId")));
        // the review task lists its requirement and reviewer; the reviewer's desk lists the requirement to review
        JSONObject review = call("queryReviewTask", "taskId", taskId);
        assertEquals(review.toString(), n, review.getJSONArray("moduleArr").getJSONObject(0).getString("label"));
        assertEquals(review.toString(), count("select pk_id from tc_req_review where fk_rq_id = ? and reviewer = 1", req.getString("reqId")),
                review.getJSONArray("reviewArr").getInt(0));
        assertEquals("admin", review.getJSONArray("userArr").getJSONObject(0).getString("username"));
        assertTrue(call("queryReqTask").getJSONArray("reqTaskArr").toString().contains(n));
        // a requirement already under open review is not put into a second review task
        JSONObject again = call("createTask", "taskName", n + "2", "linkType", "2", "startTime", "2026-12-01", "endTime", "2026-12-09",
                "status", "0", "taskDesc", "d", "moduleIdArr", "[{\"tier\":\"" + req.getString("tier") + "\"}]", "userIdArr", "[1]", "ruleId", "0");
        assertEquals(-1, again.getInt("taskId"));
    }

    /** A review task that finds every item already under review is not kept; a verdict given through reviewTask, which
     * leaves the review time empty, is listed in the review history. */
    @Test
    public void emptyReviewTaskIsNotKeptAndAVerdictIsInTheHistory() throws Exception {
        String n = "h" + System.currentTimeMillis();
        JSONObject r = req(n);
        call("createTask", review(n, "2", "[{\"tier\":\"" + r.getString("tier") + "\"}]", "0"));
        assertEquals(-1, call("createTask", review(n + "x", "2", "[{\"tier\":\"" + r.getString("tier") + "\"}]", "0")).getInt("taskId"));
        assertEquals(true, call("reviewTask", "linkType", "2", "reviewModuleArr",
                "[{\"status\":1,\"desc\":\"ok\",\"moduleId\":" + r.getString("reqId") + "}]").get("flag"));
        assertEquals(0, count("select count(*) from tc_task where task_name = ?", n + "x"));
        String history = call("loadReviewHistory", "type", "1").toString();
        assertTrue(history, history.contains("\"reviewItemName\":\"" + n + "\""));
    }

    /** Deleting a review task over two requirements removes both links and both reviews. */
    @Test
    public void reviewTaskIsDeletedWithAllItsLinks() throws Exception {
        String n = "d" + System.currentTimeMillis();
        JSONObject[] reqs = new JSONObject[2];
        for (int i = 0; i < 2; i++) {
            reqs[i] = JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "addReqAttribute", admin, "addType", "0",
                    "reqName", n + i, "reqState", "0", "reqPriority", "1", "attribute", "[]", "remark", "", "level", "1",
                    "parentId", "0", "orderId", "0", "tier", "", "reqCode", "C" + n + i, "reqTestType", "2"));
        }
        call("loadRule");
        JSONObject made = call("createTask", "taskName", n, "linkType", "2", "startTime", "2026-12-01", "endTime", "2026-12-09",
                "status", "0", "taskDesc", "d", "moduleIdArr", "[{\"tier\":\"" + reqs[0].getString("tier") + "\"},{\"tier\":\""
                + reqs[1].getString("tier") + "\"}]", "userIdArr", "[1]", "ruleId", "0");
        String taskId = made.getString("taskId");
        assertEquals(2, count("select count(*) from tc_task_links where tc_task_id = ?", taskId));
        assertEquals(true, call("deleteReviewTask", "taskId", taskId).get("flag"));
        assertEquals(0, count("select count(*) from tc_task_links where tc_task_id = ?", taskId));
        assertEquals(0, count("select count(*) from tc_req_review where fk_rq_id in (?, ?) and status = '0'",
                reqs[0].getString("reqId"), reqs[1].getString("reqId")));
    }

    /** A review task over requirements keeps its name to itself; editing it adds a requirement and a reviewer, renames it,
     * and removes both again in the project's tables; two reviewers' verdicts are listed; its rule stays in use. */
    @Test
    public void reviewTaskIsEditedAndReviewed() throws Exception {
        String n = "e" + System.currentTimeMillis();
        JSONObject r1 = req(n + "a"), r2 = req(n + "b");
        String id1 = r1.getString("reqId"), id2 = r2.getString("reqId"), rule = rule();
        int u2 = JSONObject.fromObject(ProgramStart.call(new UserAccountAction(), "editUser", ProgramStart.admin(-1), "id", "",
                "userName", "u" + n, "realName", "u" + n, "email", n + "@test.local", "role", "5", "mobile_phone", "", "tel_phone", "",
                "password", "111111", "enable", "1", "roleList", "", "companyId", "", "maxUserCount", "0", "useBeginDate", "",
                "useEndDate", "", "maxProjectcountNum", "0", "departId", "", "roleId", "", "resoueceCode", "", "price", "", "prieceDate", ""))
                .getInt("id");
        ProgramStart.call(new ProjectAction(), "addUsers", admin, "userIds", "[{\"id\":" + u2 + "}]", "role", "4", "fun_groups", "[]");
        String taskId = call("createTask", review(n, "2", "[{\"tier\":\"" + r1.getString("tier") + "\"}]", rule)).getString("taskId");
        assertEquals(-3, call("createTask", review(n, "2", "[{\"tier\":\"" + r2.getString("tier") + "\"}]", rule)).getInt("taskId"));
        edit(taskId, n, n + "e", "2", "[{\"id\":" + id1 + "},{\"id\":" + id2 + "}]", "[1," + u2 + "]", "[" + id1 + "]", "[1]", rule);
        assertEquals(4, call("queryReviewTask", "taskId", taskId).getJSONArray("reviewArr").size());
        call("saveReqReviewInfo", "reqId", id1, "reviewStatus", "1", "reviewRemark", "ok");
        UserSummary second = ProgramStart.admin(admin.getProjectID());
        second.setUserID(u2);
        ProgramStart.call(new TaskManageAction(), "saveReqReviewInfo", second, "reqId", id1, "reviewStatus", "2", "reviewRemark", "no");
        String review = call("queryReviewTask", "taskId", taskId).toString();
        assertTrue(review, review.contains("\"reviewerId\":\"1," + u2 + "\""));
        JSONArray info = call("queryTaskUserReviewInfo", "taskId", taskId).getJSONArray("reviewArr");
        assertEquals(info.toString(), 2, info.size());
        assertTrue(info.toString(), info.toString().contains("\"remark\":\"no\""));
        String history = call("loadReviewHistory", "type", "1").toString();
        assertTrue(history, history.contains("\"reviewTaskName\":\"" + n + "e\""));
        assertTrue(call("loadReviewHistoryByCon", "type", "0", "conditions", "").toString().contains("\"reviewTaskName\":\"" + n + "e\""));
        edit(taskId, n + "e", n + "e", "2", "[{\"id\":" + id1 + "}]", "[1]", "[" + id1 + "," + id2 + "]", "[1," + u2 + "]", rule);
        assertEquals(1, count("select count(*) from tc_task_links where tc_task_id = ?", taskId));
        assertEquals(1, count("select count(*) from tc_req_review where fk_rq_id in (?, ?)", id1, id2));
        // a rule that a task of the project uses is kept
        assertEquals(1, JSONObject.fromObject(ProgramStart.call(new DataDictionaryAction(), "deleteReviewRule", admin, "id", rule)).getInt("flag"));
    }

    /** A review task over two cases keeps its rule: the reviewer's desk lists the cases, the verdicts are saved and listed;
     * a case is dropped from it. */
    @Test
    public void caseReviewTaskIsListedAndSaved() throws Exception {
        String n = "c" + System.currentTimeMillis();
        JSONObject group = JSONObject.fromObject(ProgramStart.call(new TcCaseAction(), "addCaseGroup", admin, "parentId", "0",
                "group", n, "name", n, "desc", "d", "oldName", "", "parentTier", ""));
        String[] cases = new String[2];
        for (int i = 0; i < 2; i++) {
            cases[i] = JSONObject.fromObject(ProgramStart.call(new TcCaseAction(), "addCase", admin, "parentId", group.getString("pkId"),
                    "group", n, "name", n + i, "version", "1", "remark", "r", "attribute", "[]", "preCondition", "p", "oldName", "",
                    "parentTier", group.getString("tier"))).getString("pkId");
        }
        String rule = rule(), taskId = call("createTask", review(n, "4", "[{\"level\":1,\"id\":" + cases[0] + "},{\"level\":1,\"id\":"
                + cases[1] + "}]", rule)).getString("taskId");
        String desk = call("queryCaseTask").toString();
        assertEquals(desk, 2, desk.split("\"taskName\":\"" + n + "\"", -1).length - 1);
        assertEquals(2, call("queryReviewTask", "taskId", taskId).getJSONArray("moduleArr").size());
        assertEquals(true, call("saveCaseReviewInfo", "caseIdStr", cases[0] + "," + cases[1], "reviewStatus", "1", "reviewRemark", "ok").get("flag"));
        String review = call("queryReviewTask", "taskId", taskId).toString();
        assertEquals(review, 2, review.split("\"reviewerId\":\"1\"", -1).length - 1);
        String info = call("queryTaskUserReviewInfo", "taskId", taskId).toString();
        assertEquals(info, 2, info.split("\"moduleReview\":\"已审核\"", -1).length - 1);
        String history = call("loadReviewHistory", "type", "2").toString();
        assertEquals(history, 2, history.split("\"reviewTaskName\":\"" + n + "\"", -1).length - 1);
        history = call("loadReviewHistoryByCon", "type", "1", "conditions", "").toString();
        assertEquals(history, 2, history.split("\"reviewTaskName\":\"" + n + "\"", -1).length - 1);
        // a case dropped from the task loses its reviews and its verdict
        edit(taskId, n, n, "4", "[{\"id\":" + cases[0] + "}]", "[1]", "[" + cases[0] + "," + cases[1] + "]", "[1]", rule);
        assertEquals(0, count("select count(*) from tc_allcase_review where fk_case_id = ?", cases[1]));
        assertEquals(1, count("select count(*) from allcase where pk_id = ? and auditing_state = 0", cases[1]));
    }

    /** A review task over the test plans of a version links both plans. */
    @Test
    public void reviewTaskOverPlansIsCreated() throws Exception {
        String n = "p" + System.currentTimeMillis(), tier = "";
        for (int i = 0; i < 3; i++) {
            JSONObject plan = JSONObject.fromObject(ProgramStart.call(new TcPlanAction(), "addPlan", admin, "planName", n + i, "attribute", "[]",
                    "startDate", "2026-12-01", "endDate", "2026-12-31", "desc", "d", "tier", i == 0 ? "" : tier,
                    "planType", i == 0 ? "1" : "2", "mp", "", "cr", "", "hj", "", "planStatus", "0"));
            tier = i == 0 ? plan.getString("tier") : tier;
        }
        String taskId = call("createTask", review(n, "5", "[{\"type\":1,\"tier\":\"" + tier + "\"}]", "0")).getString("taskId");
        assertEquals(2, count("select count(*) from tc_task_links where tc_task_id = ?", taskId));
    }

    /** The user's bug tasks, and a requirement's cases with their bug counts and its bugs, list two bugs filed on a case of
     * the requirement's scene. */
    @Test
    public void bugsOfTheUserAndOfARequirementAreListed() throws Exception {
        String n = "b" + System.currentTimeMillis(), reqId = req(n).getString("reqId");
        String scene = JSONObject.fromObject(ProgramStart.call(new TcSceneAction(), "editScene", admin, "reqId", reqId, "sceneId", "",
                "sceneName", n, "sceneRBT", "1", "sceneCom", "", "sceneMaster", "admin", "fileName", "", "filePath", "", "sceneDesc", "",
                "oldSceneName", "", "oldTargetSource", "", "sceneLevel", "1")).getString("sceneId");
        ProgramStart.call(new TcSceneAction(), "createHandCase", admin, "fk_scene_id", scene, "data", "[{\"case_pk_id\":0,\"case_id\":\"" + n + "c\"}]");
        String caseId = call("queryReqCaseInfo", "reqId", reqId).getJSONArray("reqCaseArr").getJSONObject(0).getString("caseId");
        for (int i = 0; i < 2; i++) {
            ProgramStart.call(new BugManageAction(), "bugReport", admin, "bug_table_alias", n + i, "bug_text_table_additional_information", "",
                    "bug_table_category", "0", "category", "", "fk_case_id", caseId, "bug_table_reproducibility", "1", "bug_table_severity", "1",
                    "bug_table_priority", "1", "bug_table_deadline", "", "bug_table_handler_id", "1", "cycle_id", "",
                    "bug_text_table_description", "steps", "runCaseId", "", "bug_table_summary", n + i, "bugfiletableId", "", "runCaseFile", "[]",
                    "customfield", "[]", "timePath", "", "bugcode", "", "transcode", "");
        }
        String bugs = call("queryBugTask").toString();
        assertTrue(bugs, bugs.contains("\"bugSummary\":\"" + n + "0\"") && bugs.contains("\"bugSummary\":\"" + n + "1\""));
        assertEquals("2", call("queryReqCaseInfo", "reqId", reqId).getJSONArray("reqCaseArr").getJSONObject(0).getString("bc"));
        assertEquals(2, call("queryReqBugInfo", "reqId", reqId).getJSONArray("reqBugArr").size());
    }

    /** A root requirement of test type 2 (the type that is reviewed), added through requirement.do. */
    private static JSONObject req(String name) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "addReqAttribute", admin, "addType", "0",
                "reqName", name, "reqState", "0", "reqPriority", "1", "attribute", "[]", "remark", "", "level", "1",
                "parentId", "0", "orderId", "0", "tier", "", "reqCode", "C" + name, "reqTestType", "2"));
    }

    /** A review rule of type 3 (share and roles) that every reviewer and every project manager (role 5) must pass, made through
     * dataDictionary.do. */
    private static String rule() throws Exception {
        String name = "rule" + System.nanoTime();
        String id = JSONObject.fromObject(ProgramStart.call(new DataDictionaryAction(), "addRule", admin, "name", name, "type", "3")).getString("id");
        ProgramStart.call(new DataDictionaryAction(), "saveReviewRule", admin, "id", id, "name", name, "type", "3", "level", "1", "roles", ",5-0");
        return id;
    }

    private static String[] review(String name, String linkType, String modules, String rule) {
        return new String[] {"taskName", name, "linkType", linkType, "startTime", "2026-12-01", "endTime", "2026-12-09", "status", "0",
                "taskDesc", "d", "moduleIdArr", modules, "userIdArr", "[1]", "ruleId", rule};
    }

    private static void edit(String taskId, String oldName, String name, String linkType, String modules, String users, String originItem,
            String originUser, String rule) throws Exception {
        assertEquals(true, call("EditeReviewTask", "taskId", taskId, "oldName", oldName, "taskName", name, "linkId", "0", "linkType", linkType,
                "startTime", "2026-12-01", "endTime", "2026-12-09", "status", "0", "taskDesc", "d", "moduleIdArr", modules, "userIdArr", users,
                "originItem", originItem, "originUser", originUser, "ruleId", rule).get("flag"));
    }

    private static int count(String sql, Object... args) throws Exception {
        try (java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter_" + admin.getProjectID(), "root", "");
                java.sql.PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }
}
