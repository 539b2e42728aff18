package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;

import net.sf.json.JSONObject;

/**
 * The external requirement tree (rows an outside tool leaves in testcenter.cq_requirement_table) is listed,
 * taken into the project (as requirements of its tree) and then shown as linked to it, through RequirementManagerAction.
 */
public class RequirementManagerActionTest {

    private static UserSummary admin;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        admin = ProgramStart.admin(ProgramStart.project());
    }

    private static String call(String oper, String... params) throws Exception {
        String out = ProgramStart.call(new RequirementManagerAction(), oper, admin, params);
        System.out.println("### " + oper + " -> " + (out.length() > 600 ? out.substring(0, 600) : out));
        return out;
    }

    /** An external top-level requirement with one child is listed, saved to the project (with the parent's attachment) and then left out of the top level. */
    @Test
    public void externalTreeIsTakenIntoProject() throws Exception {
        String root = "cq" + System.currentTimeMillis();
        // the outside tool leaves a requirement's attachments in the folder named by its filePath, beside the web application
        java.io.File folder = new java.io.File(ProgramStart.WEB_ROOT + "../TestCenterRemoteFile/file/requirement/" + root);
        folder.mkdirs();
        java.nio.file.Files.write(new java.io.File(folder, "spec.txt").toPath(), "spec".getBytes("UTF-8"));
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                PreparedStatement ps = conn.prepareStatement("insert into cq_requirement_table (cqId,parent_id,reqName,systemName,createUser,"
                        + "description,filePath,remark,requestState,testUser,reqCode) values (?,?,?,'sys','admin','d',?,'r','open','admin',?)")) {
            for (String[] row : new String[][] {{root, "0", root}, {root + "-1", root, "none"}}) {
                ps.setString(1, row[0]);
                ps.setString(2, row[1]);
                ps.setString(3, "name " + row[0]);
                ps.setString(4, row[2]);
                ps.setString(5, row[0]);
                ps.executeUpdate();
            }
        }
        assertTrue(call("loadReqTree", "parent_id", "0").contains("\"" + root + "\""));
        assertTrue(call("loadReqTree", "parent_id", root).contains(root + "-1"));
        String str = "[{\"cqId\":\"" + root + "\",\"child\":[{\"cqId\":\"" + root + "-1\"}]}]";
        try {
            assertEquals(true, JSONObject.fromObject(call("saveReqTree", "str", str)).get("returnInfo"));
        } finally {
            org.apache.commons.io.FileUtils.deleteDirectory(new java.io.File(ProgramStart.WEB_ROOT + "../TestCenterRemoteFile"));
        }
        // a second sync of the same requirements adds none of them again
        assertEquals(true, JSONObject.fromObject(call("saveReqTree", "str", str)).get("returnInfo"));
        int child, parent;
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter_" + admin.getProjectID(), "root", "");
                PreparedStatement ps = conn.prepareStatement("select c.rqid, p.rqid from requirement c join requirement p on c.parent_id = p.rqid"
                        + " where c.name = ? and p.name = ? and c.tier like concat(p.tier, '___')"
                        + " and (select count(*) from requirement where name like concat('name ', ?, '%')) = 2")) {
            ps.setString(1, "name " + root + "-1");
            ps.setString(2, "name " + root);
            ps.setString(3, root);
            java.sql.ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            child = rs.getInt(1);
            parent = rs.getInt(2);
        }
        assertTrue(ProgramStart.call(new UploadAction(), "loadFiles", admin, "modelType", "2", "modelId", String.valueOf(parent)).contains("spec.txt"));
        assertEquals(root + "-1", JSONObject.fromObject(call("resultTC_TO_CQ", "id", String.valueOf(child))).get("CQID"));
        assertTrue(call("loadReqForProject", "cqId", root + "-1").contains("\"id\":" + admin.getProjectID()));
        assertTrue(!call("loadReqTree", "parent_id", "0").contains("\"" + root + "\""));
        // the framework made for a requirement is a plan (with its test plan and cycle) of the plan module
        assertTrue(call("createFrameWork", "type", "T" + root, "reqLabel", "name " + root, "reqId", String.valueOf(parent)).contains("创建成功"));
        JSONObject plan = null;
        for (Object o : JSONObject.fromObject(ProgramStart.call(new TcPlanAction(), "loadPlan", admin)).getJSONArray("returnInfo")) {
            plan = ("T" + root + "_name " + root).equals(((JSONObject) o).get("name")) ? (JSONObject) o : plan;
        }
        JSONObject test = plan.getJSONArray("children").getJSONObject(0);
        assertEquals("T" + root + "_测试", test.get("name"));
        assertTrue(ProgramStart.call(new TcPlanAction(), "loadCycle", admin, "planId", test.getString("pkId")).contains("轮次1"));
    }

    @Test
    public void externalRequirementKeepsItsRemark() throws Exception {
        String root = "cqr" + System.currentTimeMillis();
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                PreparedStatement ps = conn.prepareStatement("insert into cq_requirement_table (cqId,parent_id,reqName,systemName,createUser,"
                        + "description,filePath,remark,requestState,testUser,reqCode) values (?,'0',?,'sys','admin','d','none','r','open','admin',?)")) {
            ps.setString(1, root);
            ps.setString(2, "name " + root);
            ps.setString(3, root);
            ps.executeUpdate();
        }
        assertEquals(true, JSONObject.fromObject(call("saveReqTree", "str", "[{\"cqId\":\"" + root + "\"}]")).get("returnInfo"));
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter_" + admin.getProjectID(), "root", "");
                PreparedStatement ps = conn.prepareStatement("select RQ_Remark from requirement where name = ?")) {
            ps.setString(1, "name " + root);
            java.sql.ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals("r", rs.getString(1));
        }
    }
}
