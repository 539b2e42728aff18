package com.lormeria.cbod.flex.mc.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;

/**
 * J56: browsing the results of automated runs: the run list, one run's details, deleting a run's log. The run is
 * stored as an ended run leaves it (allrun row, its allrun_set and allrun_caselog rows, as EXTExecutorActionTest.runSetOnAgent
 * leaves them).
 */
public class AutoRunListActionTest {

    private static int project;
    private static UserSummary admin;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        project = ProgramStart.project();
        admin = ProgramStart.admin(project);
    }

    private static String call(String oper, String... params) throws Exception {
        return ProgramStart.call(new AutoRunListAction(), oper, admin, params);
    }

    /** An ended run of one set, one case and one component with the given state; returns its run name. */
    private static String[] storedRun(String caseState) throws Exception {
        String tag = String.valueOf(System.nanoTime());
        String table = "RUN_T" + tag;
        String d = "testcenter_" + project + ".";
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            PreparedStatement ps = conn.prepareStatement("insert into " + d + "allrun(project_id,sourcedb,runtimetable,runname,runner,setname,"
                    + "description,state,start,finish,maxreqlevel,versionname,exec_type,newsqlin) values(?,'',?,?,'admin',?,'',-1,"
                    + "'2026-12-17 02:25:19','2026-12-17 02:25:22',1,'',1,'''SER1''')");
            ps.setInt(1, project);
            ps.setString(2, table);
            ps.setString(3, "run" + tag);
            ps.setString(4, "S" + tag);
            ps.executeUpdate();
            ps = conn.prepareStatement("insert into " + d + "allrun_set(project_id,case_name,case_clazz,case_type,case_role,table_name,wl_action,"
                    + "case_state,set_name,runname) values(?,?,?,?,'',?,1,?,?,?)");
            Object[][] rows = { { "set" + tag + "#case" + tag, "", "0", "C" + tag, caseState, "S" + tag },
                    { "set" + tag + "#case" + tag + "#login" + tag, "login" + tag, "2", "C" + tag, caseState, "C" + tag } };
            for (Object[] r : rows) {
                ps.setInt(1, project);
                for (int i = 0; i < r.length; i++) {
                    ps.setObject(i + 2, r[i]);
                }
                ps.setString(8, table);
                ps.executeUpdate();
            }
            ps = conn.prepareStatement("insert into " + d + "allrun_caselog(project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,"
                    + "checktotal,checkfailed,state,set_name,runname,table_name,exec_ip,port,device) values(?,-1,?,?,?,?,0,?,?,0,0,?,?,?,?,'127.0.0.1','1','SER1')");
            Object[][] logs = { { "set" + tag + "#case" + tag + "#login" + tag, "login" + tag, 2, 0, 0, 0, caseState, "C" + tag, null },
                    { "set" + tag + "#case" + tag, "", 0, 1, "2".equals(caseState) ? 1 : 0, "2".equals(caseState) ? 0 : 1, caseState, "S" + tag, "C" + tag } };
            for (Object[] r : logs) {
                ps.setInt(1, project);
                for (int i = 0; i < r.length - 2; i++) {
                    ps.setObject(i + 2, r[i]);
                }
                ps.setObject(9, r[7]);
                ps.setString(10, table);
                ps.setObject(11, r[8]);
                ps.executeUpdate();
            }
        }
        return new String[] { "run" + tag, table };
    }

    private static JSONObject list(String runName) throws Exception {
        JSONObject list = JSONObject.fromObject(call("findAllRunList", "runner", "", "cycleId", "-1", "startTime", "", "endTime", "",
                "pageIndex", "1", "pageCount", "20", "versionName", "", "runName", runName));
        assertTrue(list.toString(), list.getBoolean("flag"));
        return list;
    }

    /** J56: an ended run is found in the run list, its details count cases, components and devices, and it can be deleted. */
    @Test
    public void runIsListedDetailedAndDeleted() throws Exception {
        String[] run = storedRun("2");
        JSONObject list = list(run[0]);
        assertEquals(1, list.getInt("total"));
        assertEquals(run[1], list.getJSONArray("returnInfo").getJSONObject(0).getString("runtimetable"));
        JSONObject detail = JSONObject.fromObject(call("getRunDetailInfo", "runName", run[1])).getJSONObject("runDetailInfo");
        assertTrue(detail.toString(), detail.getBoolean("flag"));
        assertEquals(1, detail.getInt("casesuccess"));
        assertEquals(1, detail.getInt("comsuccess"));
        assertEquals("100.00%", detail.getJSONArray("runDeviceDetailInfo").getJSONObject(0).getString("rate"));
        assertTrue(JSONObject.fromObject(call("deleteAutoLog", "runNames", run[1])).getBoolean("flag"));
        assertEquals(0, list(run[0]).getInt("total"));
    }

    /** J56: a failed case counts as failed, for the run and for its device. */
    @Test
    public void failedCaseIsCountedAsFailed() throws Exception {
        String[] run = storedRun("3");
        JSONObject detail = JSONObject.fromObject(call("getRunDetailInfo", "runName", run[1])).getJSONObject("runDetailInfo");
        assertTrue(detail.toString(), detail.getBoolean("flag"));
        assertEquals(0, detail.getInt("casesuccess"));
        assertEquals(1, detail.getInt("casefail"));
        assertEquals(1, detail.getJSONArray("runDeviceDetailInfo").getJSONObject(0).getInt("fail"));
    }
}
