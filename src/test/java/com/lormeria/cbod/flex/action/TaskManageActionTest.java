/*
 * Runs the task action against a started program and checks both its JSON replies and its database
 * rows. A static setup starts the program once and picks the project's admin, and every test then
 * sends an operation name with alternating key/value parameters through call. The project-task
 * test chains add, list, update, history and delete, each step reusing the id or name from earlier
 * replies. The review-task tests first create requirements through the requirement action and then
 * create review tasks over their tiers. They check the link and review tables directly through
 * count, which reads the project's own schema.
 */
package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

/** J40: project tasks and review tasks through TaskManageAction. */
public class TaskManageActionTest {

    /**
     * Set once in start before any test runs; both call and count read it, so neither works before
     * start.
     */
    private static UserSummary admin;

    @BeforeClass
    public static void start() throws Exception {
        // The program must be started first, because the project and its admin are read from it.
        ProgramStart.start();
        admin = ProgramStart.admin(ProgramStart.project());
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        String out = ProgramStart.call(new TaskManageAction(), oper, admin, params);
        // Only the first 800 characters are printed, so a long list reply stays short in the log;
        // a 1,200-character reply prints as 800, while the full text is still parsed below.
        System.out.println("### " + oper + " -> " + (out.length() > 800 ? out.substring(0, 800) : out));
        return JSONObject.fromObject(out);
    }

    private static String[] task(String name, String... more) {
        // A fixed set of 16 key/value pairs (32 entries) with the given name; for example,
        // task("a", "id", "7") yields those 32 entries followed by "id", "7", 34 in all.
        String[] base = {"taskName", name, "remark", "r", "principal", "admin", "resource", "[]", "preceding", "[]",
                "taskTimeLimit", "2", "taskTimeLimitType", "1", "percent", "0", "priority", "1", "startDate", "2026-12-01",
                "endDate", "2026-12-03", "taskLastDateLimit", "", "taskDateType", "0", "taskDateLimit", "", "taskState", "0", "taskType", "0"};
        // Extra pairs go after the base pairs, so more must hold whole pairs to keep keys and
        // values alternating.
        String[] all = new String[base.length + more.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return all;
    }

    /** J40: a project task is added, found, changed (with history) and deleted. */
    @Test
    public void projectTask() throws Exception {
        // The millisecond suffix keeps the name apart from tasks of earlier runs, so the contains
        // checks below find only this task.
        String n = "t" + System.currentTimeMillis();
        JSONObject added = call("addTask", task(n));
        assertEquals(true, added.get("flag"));
        // Lists the first page of at most 50 tasks; the check holds only if the new task falls
        // within that page.
        JSONObject found = call("loadTasksByField", "loadFlag", "0", "pageIndex", "1", "pageCount", "50", "condition", "");
        assertTrue(found.toString().contains(n));
        String id = added.getString("id");
        // The update sends the same id with a changed name, which the next line expects to have
        // left at least one history entry.
        assertEquals(true, call("updateTask", task(n + "x", "id", id)).get("flag"));
        assertTrue(call("queryTaskHistory", "id", id).getJSONArray("historyList").size() > 0);
        assertEquals(true, call("deleteTask", "id", id, "creator", "admin").get("flag"));
        // The renamed task's name still starts with n, so this one check shows that neither the
        // old nor the new name is listed after deletion.
        assertTrue(!call("loadTasksByField", "loadFlag", "0", "pageIndex", "1", "pageCount", "50", "condition", "").toString().contains(n));
    }

    /** J40: a review task over a requirement links the requirement and opens a review for each reviewer. */
    @Test
    public void reviewTask() throws Exception {
        String n = "v" + System.currentTimeMillis();
        // only requirements of test type 2 are reviewed; the tree items are picked by tier
        JSONObject req = JSONObject.fromObject(ProgramStart.call(new RequirementAction(), "addReqAttribute", admin, "addType", "0",
                "reqName", n, "reqState", "0", "reqPriority", "1", "attribute", "[]", "remark", "", "level", "1",
                "parentId", "0", "orderId", "0", "tier", "", "reqCode", "C" + n, "reqTestType", "2"));
        // The loadRule reply is not read; the tasks below pass ruleId 0.
        call("loadRule");
        // With linkType 2, moduleIdArr picks the requirement by its tier, and userIdArr [1] makes
        // user 1 the only reviewer, which the two counts below look for.
        JSONObject made = call("createTask", "taskName", n, "linkType", "2", "startTime", "2026-12-01", "endTime", "2026-12-09",
                "status", "0", "taskDesc", "d", "moduleIdArr", "[{\"tier\":\"" + req.getString("tier") + "\"}]", "userIdArr", "[1]", "ruleId", "0");
        assertEquals(true, made.get("flag"));
        String taskId = made.getString("taskId");
        // Exactly one link row joins the new task to the requirement id.
        assertEquals(1, count("select count(*) from tc_task_links where tc_task_id = ? and tc_link_id = ?", taskId, req.getString("reqId")));
        // Exactly one open review, with status '0', now exists for reviewer 1 on that requirement.
        assertEquals(1, count("select count(*) from tc_req_review where fk_rq_id = ? and reviewer = 1 and status = '0'", req.getString("reqId")));
        // the review task lists its requirement and reviewer; the reviewer's desk lists the requirement to review
        JSONObject review = call("queryReviewTask", "taskId", taskId);
        // The whole reply is passed as the failure message, so a wrong shape shows what came back.
        assertEquals(review.toString(), n, review.getJSONArray("moduleArr").getJSONObject(0).getString("label"));
        assertEquals(review.toString(), 1, review.getJSONArray("reviewArr").getInt(0));
        assertEquals("admin", review.getJSONArray("userArr").getJSONObject(0).getString("username"));
        assertTrue(call("queryReqTask").getJSONArray("reqTaskArr").toString().contains(n));
        // a requirement already under open review is not put into a second review task
        JSONObject again = call("createTask", "taskName", n + "2", "linkType", "2", "startTime", "2026-12-01", "endTime", "2026-12-09",
                "status", "0", "taskDesc", "d", "moduleIdArr", "[{\"tier\":\"" + req.getString("tier") + "\"}]", "userIdArr", "[1]", "ruleId", "0");
        // The second task is refused with taskId -1, because the first task's review of this
        // requirement is still open.
        assertEquals(-1, again.getInt("taskId"));
    }

    /** J40: deleting a review task over two requirements removes both links and both reviews. */
    @Test
    public void reviewTaskIsDeletedWithAllItsLinks() throws Exception {
        String n = "d" + System.currentTimeMillis();
        JSONObject[] reqs = new JSONObject[2];
        // Two requirements with names n0 and n1, so that one task can cover two tiers.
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
        // Each tier in moduleIdArr produces one link row, two in all, before deletion.
        assertEquals(2, count("select count(*) from tc_task_links where tc_task_id = ?", taskId));
        assertEquals(true, call("deleteReviewTask", "taskId", taskId).get("flag"));
        assertEquals(0, count("select count(*) from tc_task_links where tc_task_id = ?", taskId));
        // After deleteReviewTask, neither requirement has an open review left.
        assertEquals(0, count("select count(*) from tc_req_review where fk_rq_id in (?, ?) and status = '0'",
                reqs[0].getString("reqId"), reqs[1].getString("reqId")));
    }

    private static int count(String sql, Object... args) throws Exception {
        // The schema name ends in the admin's project id, so each project's rows are counted in
        // its own database.
        try (java.sql.Connection conn = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter_" + admin.getProjectID(), "root", "");
                java.sql.PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                // JDBC parameters start at 1, so args[0] binds the first ? and args[1] the second.
                ps.setObject(i + 1, args[i]);
            }
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                // The result of next() is not checked, so the SQL must yield a row, as count(*)
                // does.
                rs.next();
                return rs.getInt(1);
            }
        }
    }
}
