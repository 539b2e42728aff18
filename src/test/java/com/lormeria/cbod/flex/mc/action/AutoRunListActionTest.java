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
 * stored as an ended run leaves it (allrun row and its allrun_set rows, see EXTExecutorActionTest.runSetOnAgent).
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
        }
        return new String[] { "run" + tag, table };
    }

    @Test
    public void runIsListedDetailedAndDeleted() throws Exception {
        String[] run = storedRun("2");
        System.out.println("LIST " + call("findAllRunList", "runner", "", "cycleId", "-1", "startTime", "", "endTime", "", "pageIndex", "1",
                "pageCount", "20", "versionName", "", "runName", run[0]));
        System.out.println("DETAIL " + call("getRunDetailInfo", "runName", run[1]));
        System.out.println("DELETE " + call("deleteAutoLog", "runNames", run[1]));
        System.out.println("LIST " + call("findAllRunList", "runner", "", "cycleId", "-1", "startTime", "", "endTime", "", "pageIndex", "1",
                "pageCount", "20", "versionName", "", "runName", run[0]));
    }
}
