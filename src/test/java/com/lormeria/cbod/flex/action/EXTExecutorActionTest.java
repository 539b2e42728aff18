package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.ixvavex.agent.rmiserver.ExcuteScriptInterface;
import com.ixvavex.agent.rmiserver.imp.ATFRmiServerImp;
import com.ixvavex.agent.vo.ComponentNode;
import com.ixvavex.agent.vo.MRDevice;
import com.lormeria.cbod.ProgramStart;

import standin.agent.StandInAgent;

/**
 * The runner and device registry, the server's RMI registry (an agent registers its work lines through
 * AtfRmiServer.insertExecList), the agent side (a component runs through the agent's WorkLine), a run prepared, started,
 * watched and controlled in the user's session, and a scheduled task saved, started and watched. The server side is started as ConfigLoad.configRmiser does it
 * (registry port 1099, "AtfRmiServer"); the stand-in agent runs on 127.0.0.1 and a free port with a BeanShell runner
 * named in tc_runner.xml of the working directory.
 */
public class EXTExecutorActionTest {

    private static Registry serverRegistry;
    private static ATFRmiServerImp atf;
    private static StandInAgent agent;
    private static int agentPort;
    private static File runnerXml = new File("tc_runner.xml");
    private static int project;
    private static File slow;

    @BeforeClass
    public static void startAgent() throws Exception {
        ProgramStart.start();
        project = ProgramStart.project();
        File dir = new File("target/g6agent" + System.nanoTime());
        dir.mkdirs();
        File script = new File(dir, "runner.bsh");
        try (FileWriter w = new FileWriter(script)) {
            // the runner: success (2) unless the data item asks for a failure; when the file "slow" exists, it deletes it and takes 3 s
            slow = new File(dir, "slow");
            w.write("prepareRunEnv(){ }\nrunTask(){ if (new java.io.File(\"" + slow.getAbsolutePath() + "\").delete()) Thread.sleep(3000);"
                    + " if (\"fail\".equals(data.get(\"mode\"))) return 3; workLine.writeLog(script); return 2; }\nrunFailed(){ }\n");
        }
        try (FileWriter w = new FileWriter(runnerXml)) {
            w.write("<TC><JARS><JAR>x.jar</JAR></JARS><RUNNERS><RUNNER NAME=\"bsh\" SCRIPTTYPE=\"bsh\" INISCRIPT=\"\" DESC=\"\" COUNT=\"1\" STATE=\"0\">"
                    + "<node ID=\"1\" RUNSCRIPT=\"" + script.getAbsolutePath() + "\"/></RUNNER></RUNNERS></TC>");
        }
        // the server side, as ConfigLoad.configRmiser binds it
        serverRegistry = LocateRegistry.createRegistry(1099);
        atf = new ATFRmiServerImp();
        serverRegistry.rebind("AtfRmiServer", atf);
        try (ServerSocket s = new ServerSocket(0)) {
            agentPort = s.getLocalPort();
        }
        Properties settings = new Properties();
        settings.setProperty("host", "127.0.0.1");
        settings.setProperty("port", String.valueOf(agentPort));
        settings.setProperty("devices", "SER" + agentPort + ",BUSY" + agentPort);
        settings.setProperty("device.SER" + agentPort + ".manufacturer", "Acme");
        settings.setProperty("device.SER" + agentPort + ".os", "Android");
        settings.setProperty("device.BUSY" + agentPort + ".os", "Android");
        settings.setProperty("fileRoot", ProgramStart.WEB_ROOT + "file");
        settings.setProperty("workDir", new File(dir, "work").getPath());
        settings.setProperty("server", "127.0.0.1:1099");
        agent = StandInAgent.start(settings);
    }

    @AfterClass
    public static void stopAgent() throws Exception {
        if (agent != null) {
            agent.stop();
        }
        ExcuteScriptInterface.executeMap.clear();
        if (serverRegistry != null) {
            serverRegistry.unbind("AtfRmiServer");
            UnicastRemoteObject.unexportObject(atf, true);
            UnicastRemoteObject.unexportObject(serverRegistry, true);
        }
        runnerXml.delete();
        try (Connection conn = db(); PreparedStatement ps = conn.prepareStatement("delete from exec_manage where exec_ip='127.0.0.1' and exec_port=?")) {
            ps.setString(1, String.valueOf(agentPort));
            ps.executeUpdate();
        }
    }

    private static Connection db() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
    }

    /** Calls an action method in the given session, as Struts does. */
    private static String call(MockHttpSession session, String oper, String... params) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(ProgramStart.CONTEXT, "POST", "/EXTExecutor.do");
        request.setSession(session);
        request.addParameter("oper", oper);
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        response.setCharacterEncoding("UTF-8"); // as EncodingActionServlet does
        EXTExecutorAction action = new EXTExecutorAction();
        action.setServlet(new ActionServlet() {
            private static final long serialVersionUID = 1L;

            @Override
            public javax.servlet.ServletContext getServletContext() {
                return ProgramStart.CONTEXT;
            }
        });
        ActionMapping mapping = new ActionMapping();
        mapping.setParameter("oper");
        action.execute(mapping, null, request, response);
        return response.getContentAsString();
    }

    private static MockHttpSession session() {
        MockHttpSession session = new MockHttpSession(ProgramStart.CONTEXT);
        session.setAttribute("Summary", ProgramStart.admin(project));
        return session;
    }

    private JSONObject agentRow() throws Exception {
        JSONObject json = JSONObject.fromObject(call(session(), "findAllRunnerList", "workLineType", "-1"));
        assertTrue(json.toString(), json.getBoolean("flag"));
        for (Object o : json.getJSONArray("runnerList")) {
            JSONObject r = (JSONObject) o;
            if ("127.0.0.1".equals(r.optString("exec_Ip")) && String.valueOf(agentPort).equals(r.optString("exec_Port"))) {
                return r;
            }
        }
        return null;
    }

    /** The agent's work line, registered through AtfRmiServer.insertExecList, is listed and can be deleted. */
    @Test
    public void agentRegistersItsWorkLineAndIsListedAndDeleted() throws Exception {
        JSONObject row = agentRow();
        assertTrue("agent not listed", row != null);
        assertEquals(1, row.getInt("exec_type"));
        assertEquals(0, row.getInt("exec_state"));
        JSONObject del = JSONObject.fromObject(call(session(), "deleteRunnerIp", "ips", String.valueOf(row.getInt("id"))));
        assertTrue(del.getBoolean("flag"));
        assertTrue(agentRow() == null);
        // the agent registers again (as it does at every start): one row, not two
        JSONArray execs = JSONArray.fromObject("[{\"exec_Ip\":\"127.0.0.1\",\"exec_Port\":\"" + agentPort + "\",\"exec_state\":0,\"exec_type\":1}]");
        assertTrue(atf.insertExecList(execs.toString()));
        assertTrue(atf.insertExecList(execs.toString()));
        try (Connection conn = db(); PreparedStatement ps = conn.prepareStatement("select count(*) from exec_manage where exec_ip='127.0.0.1' and exec_port=?")) {
            ps.setString(1, String.valueOf(agentPort));
            ResultSet rs = ps.executeQuery();
            rs.next();
            assertEquals(1, rs.getInt(1));
        }
        // found by user and host together (findRunnerByIp4)
        try (Connection conn = db(); PreparedStatement ps = conn.prepareStatement("update exec_manage set exec_user='admin' where exec_ip='127.0.0.1' and exec_port=?")) {
            ps.setString(1, String.valueOf(agentPort));
            ps.executeUpdate();
        }
        JSONObject found = JSONObject.fromObject(call(session(), "findRunnerByIp4", "execName", "[{\"ip\":\"admin\"}]", "execIp", "[{\"ip\":\"127.0.0.1\"}]"));
        assertTrue(found.toString(), found.toString().contains("\"exec_Port\":\"" + agentPort + "\""));
    }

    /** Setting a work line's state stores the state asked for, and 0 frees it again. */
    @Test
    public void runnerStateIsSetAsAsked() throws Exception {
        int id = agentRow().getInt("id");
        try {
            JSONObject set = JSONObject.fromObject(call(session(), "updateRunnerState", "runnerList", "[{\"id\":" + id + ",\"execstate\":1}]"));
            assertTrue(set.toString(), set.getBoolean("flag"));
            assertEquals(1, agentRow().getInt("exec_state"));
        } finally {
            call(session(), "updateRunnerState", "runnerList", "[{\"id\":" + id + ",\"execstate\":0}]");
        }
        assertEquals(0, agentRow().getInt("exec_state"));
    }

    /** The agent's free Android devices are read from it, stored (mr_device) and offered; a device in use is left out. */
    @Test
    public void agentDevicesAreReadAndStored() throws Exception {
        JSONObject claim = JSONObject.fromObject(agent.setUsingState(new String[] { "BUSY" + agentPort }, 1));
        assertTrue(claim.getBoolean("result"));
        try {
            JSONObject json = JSONObject.fromObject(call(session(), "autoMatch1", "serverIp", "127.0.0.1:" + agentPort, "workLineType", "1"));
            assertTrue(json.toString(), json.getBoolean("flag"));
            JSONArray devices = json.getJSONArray("deviceList");
            boolean found = false;
            for (Object o : devices) {
                JSONObject d = (JSONObject) o;
                assertFalse(("BUSY" + agentPort).equals(d.optString("deviceId")));
                if (("SER" + agentPort).equals(d.optString("deviceId"))) {
                    found = true;
                    assertEquals("Acme", d.getString("manufacturer"));
                }
            }
            assertTrue(json.toString(), found);
            // found by host and model together (findRunnerByIp3)
            JSONObject byBoth = JSONObject.fromObject(call(session(), "findRunnerByIp3", "ips", "[{\"ip\":\"127.0.0.1\"}]", "models", "[{\"ip\":\"Acme\"}]"));
            assertTrue(byBoth.toString(), byBoth.toString().contains("\"deviceId\":\"SER" + agentPort + "\""));
        } finally {
            agent.setUsingState(new String[] { "BUSY" + agentPort }, 0);
        }
    }

    /** A device's screen size is stored in screen_size. */
    @Test
    public void deviceScreenSizeIsStored() throws Exception {
        MRDevice device = new MRDevice();
        device.setServer_ip("127.0.0.1");
        device.setDevice_id("SCR" + System.nanoTime());
        device.setScreen_size("1080x1920");
        Map<String, List<MRDevice>> devices = new HashMap<String, List<MRDevice>>();
        devices.put("127.0.0.1", Arrays.asList(device));
        com.lormeria.cbod.flex.Factory.FlexDAOFactory.getInstance().getEXTExecutorDAO().insertAndUpdateDeviceList(devices);
        try (Connection conn = db(); PreparedStatement ps = conn.prepareStatement("select screen_size from mr_device where device_id = ?")) {
            ps.setString(1, device.getDevice_id());
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals("1080x1920", rs.getString(1));
        } finally {
            try (Connection conn = db()) {
                exec(conn, "delete from mr_device where device_id = ?", device.getDevice_id());
                exec(conn, "delete from device_alias where device_id = ?", device.getDevice_id());
            }
        }
    }

    /** A run's app performance (CPU and memory figures of the component's data) is stored and read back. */
    @Test
    public void appPerformanceIsStored() throws Exception {
        com.lormeria.cbod.flex.dao.inter.IEXTExecutorDAO dao = com.lormeria.cbod.flex.Factory.FlexDAOFactory.getInstance().getEXTExecutorDAO();
        ComponentNode node = new ComponentNode();
        Map<String, String> data = new HashMap<String, String>();
        data.put("CpuMax", "9%");
        data.put("MemAverage", "50MB");
        node.setDataItem(data);
        String run = "perf" + System.nanoTime();
        assertTrue(dao.addAppPerformance(node, run, project));
        List<com.ixvavex.manualtest.dao.module.AppPerformBean> stored = dao.getAppPerformInfo(run, project);
        assertEquals(1, stored.size());
        assertEquals("9%", stored.get(0).getCpuMax());
        assertEquals("50MB", stored.get(0).getMemAverage());
    }

    /** With no tested server configured, the tested-server list answers empty. */
    @Test
    public void testedServerListAnswersWhenEmpty() throws Exception {
        assertEquals("[]", call(session(), "loadTestedServerData"));
    }

    /** Deleting with an id that is not a number changes nothing and answers flag false. */
    @Test
    public void deleteRunnerWithBadIdIsRefused() throws Exception {
        JSONObject del = JSONObject.fromObject(call(session(), "deleteRunnerIp", "ips", "1 or 1=1"));
        assertFalse(del.getBoolean("flag"));
    }

    /** The agent runs a component on the work line of its type through the BeanShell runner; other types fail. */
    @Test
    public void agentExecutesComponentOnItsWorkLine() throws Exception {
        ExcuteScriptInterface remote = (ExcuteScriptInterface) LocateRegistry.getRegistry("127.0.0.1", agentPort).lookup("ExcuteScript");
        assertEquals(1, remote.isAvaliable());
        ComponentNode node = new ComponentNode();
        node.setWlType(1);
        node.setName("case1");
        node.setScriptName(project + "_login");
        node.setDataItem(new HashMap<String, String>());
        assertEquals(2, remote.excute(node).getRunState());
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("mode", "fail");
        node.setDataItem(data);
        assertEquals(3, remote.excute(node).getRunState());
        node.setWlType(9);
        assertEquals(3, remote.excute(node).getRunState());
    }

    /**
     * A set of one case with one component starts on the stand-in agent, the component runs through the
     * agent's BeanShell work line, the run is watched until it ends and its results are stored.
     */
    @Test
    public void runSetOnAgent() throws Exception {
        String tag = storedSet();
        MockHttpSession session = session();
        startSet(session, tag);
        JSONObject data = null;
        for (int i = 0; i < 40; i++) {
            data = JSONObject.fromObject(call(session, "readdata", "logRecordFlag", "0"));
            assertTrue(data.toString(), data.getBoolean("flag"));
            if (!data.getBoolean("ifMonitor")) {
                break;
            }
            Thread.sleep(250);
        }
        assertFalse("run did not end: " + data, data.getBoolean("ifMonitor"));
        assertEquals(1, data.getInt("fd_total_case"));
        assertEquals(1, data.getInt("fd_success_case"));
        assertEquals(1, data.getInt("fd_success_com"));
        assertEquals(0, data.getInt("fd_failed_com"));
        // the agent's work line is free again and the run's results are in the project's database
        assertEquals(0, agentRow().getInt("exec_state"));
        assertCaseSucceeded(tag);
        call(session, "cancel");
    }

    /** Prepares a run in the session and starts set "set"+tag (table S+tag) as run "run"+tag on the agent's BeanShell work line. */
    private void startSet(MockHttpSession session, String tag) throws Exception {
        assertTrue(JSONObject.fromObject(call(session, "prepare")).getBoolean("flag"));
        String runners = "[{\"execIp\":\"127.0.0.1\",\"execName\":\"bsh\",\"execPort\":\"" + agentPort + "\",\"deviceId\":\"SER" + agentPort + "\"}]";
        String out = call(session, "start", "setName", "set" + tag, "runDesc", "", "runName", "run" + tag, "planCycleId", "",
                "tableName", "S" + tag, "versionName", "", "dataRef", "false", "autoType", "1", "runners", runners,
                "restoreDataPool", "false", "runLevel", "allcase", "apkId", "-1", "caseType", "0", "serverId", "");
        assertTrue(out, JSONObject.fromObject(out).getBoolean("flag"));
    }

    /** The run "run"+tag stored its case "login"+tag as succeeded (state 2) in the project's database. */
    private void assertCaseSucceeded(String tag) throws Exception {
        try (Connection conn = db(); PreparedStatement ps = conn.prepareStatement("select rs.case_state from testcenter_" + project
                + ".allrun r join testcenter_" + project + ".allrun_set rs on rs.runname = r.runtimetable where r.runname = ? and rs.case_name like ?")) {
            ps.setString(1, "run" + tag);
            ps.setString(2, "%#login" + tag);
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals("2", rs.getString(1));
        }
    }

    /** Cancelling while a component runs on the agent waits for it: its result is stored and the work line freed. */
    @Test
    public void cancelWhileComponentRunsKeepsItsResult() throws Exception {
        String tag = storedSet();
        MockHttpSession session = session();
        slow.createNewFile();
        try {
            startSet(session, tag);
            for (int i = 0; i < 40 && slow.exists(); i++) {
                Thread.sleep(250);
            }
            call(session, "cancel");
        } finally {
            slow.delete();
        }
        assertEquals(0, agentRow().getInt("exec_state"));
        assertCaseSucceeded(tag);
    }

    /** A batch of two sets starts on the agent (startBatch), is watched to its end, and both sets' cases succeed. */
    @Test
    public void batchOfTwoSetsRunsOnAgent() throws Exception {
        String a = storedSet();
        String b = storedSet();
        MockHttpSession session = session();
        assertTrue(JSONObject.fromObject(call(session, "prepare")).getBoolean("flag"));
        JSONObject set = new JSONObject();
        set.put("setNames", "set" + a + ",;set" + b);
        set.put("tableNames", "S" + a + ",S" + b);
        set.put("serverId", "");
        set.put("runners", "[{\"execIp\":\"127.0.0.1\",\"execName\":\"bsh\",\"execPort\":\"" + agentPort + "\",\"deviceId\":\"SER" + agentPort + "\"}]");
        String out = call(session, "startBatch", "runDesc", "", "testSet", "", "runName", "batch" + a, "planCycleId", "",
                "sets", "[" + set + "]", "restoreDataPool", "false", "runLevel", "allcase");
        assertTrue(out, JSONObject.fromObject(out).getBoolean("flag"));
        JSONObject data = null;
        for (int i = 0; i < 40; i++) {
            data = JSONObject.fromObject(call(session, "readdata", "logRecordFlag", "0"));
            if (!data.getBoolean("ifMonitor")) {
                break;
            }
            Thread.sleep(250);
        }
        assertFalse("run did not end: " + data, data.getBoolean("ifMonitor"));
        assertEquals(2, data.getInt("fd_total_case"));
        assertEquals(2, data.getInt("fd_success_case"));
        assertEquals(0, data.getInt("fd_failed_com"));
        assertEquals(0, agentRow().getInt("exec_state"));
        call(session, "cancel");
    }

    /** A task naming the set and the agent is saved (taskRunDetail), started (startTask) and watched (readdata1) to its end. */
    @Test
    public void scheduledTaskRunsOnAgent() throws Exception {
        String tag = storedSet();
        MockHttpSession session = session();
        JSONArray detail = new JSONArray();
        JSONObject d = new JSONObject();
        d.put("proId", project);
        d.put("setNames", "set" + tag);
        d.put("tableNames", "S" + tag);
        d.put("serverId", "");
        d.put("runIps", "127.0.0.1:" + agentPort + ":SER" + agentPort);
        d.put("endTime", "");
        detail.add(d);
        JSONObject task = JSONObject.fromObject(call(session, "taskRunDetail", "runName", "task" + tag, "runType", "0",
                "startTime", "2026-12-31 23:00:00", "taskDetail", detail.toString(), "emailNotice", "0", "emailNotieceName", "",
                "taskId", "0", "versionName", "", "controlName", ""));
        assertTrue(task.toString(), task.getBoolean("flag"));
        String taskId = task.getString("taskId");
        for (int run = 0; run < 2; run++) {
            assertEquals("0", JSONObject.fromObject(call(session, "startTask", "taskId", taskId)).getString("mess"));
            JSONObject last = null;
            JSONObject data = null;
            for (int i = 0; i < 60; i++) {
                data = JSONObject.fromObject(call(session, "readdata1", "taskId", taskId, "logRecordFlag", "0"));
                if (!data.getBoolean("flag")) {
                    break;
                }
                last = data;
                Thread.sleep(250);
            }
            // the task has ended and left the running tasks; while it ran, its one case succeeded on the agent
            assertEquals("任务已执行结束!", data.getString("errorInfo"));
            assertEquals(1, last.getInt("fd_total_case"));
            assertEquals(1, last.getInt("fd_success_case"));
            assertEquals(0, last.getInt("fd_failed_com"));
            assertEquals(0, agentRow().getInt("exec_state"));
        }
        // the task was started twice: each run has its own run table
        try (Connection conn = db(); PreparedStatement ps = conn.prepareStatement("select count(distinct runtimetable) from testcenter_"
                + project + ".allrun where runname like ?")) {
            ps.setString(1, "task" + tag + "-%");
            ResultSet rs = ps.executeQuery();
            rs.next();
            assertEquals(2, rs.getInt(1));
        }
    }

    /** The scheduler's query offers a daily task due in its window only while the task is not running (state 0). */
    @Test
    public void runningDailyTaskIsNotStartedAgain() throws Exception {
        com.lormeria.cbod.flex.dao.inter.IEXTExecutorDAO dao = com.lormeria.cbod.flex.Factory.FlexDAOFactory.getInstance().getEXTExecutorDAO();
        try (Connection conn = db()) {
            PreparedStatement ps = conn.prepareStatement("insert into taskmanage(runname,state,type,isexecuted,scheduletime,startdate)"
                    + " values(?,'1','0','0','04:44:44','2026-12-31 04:44:44')", java.sql.Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, "daily" + System.nanoTime());
            ps.executeUpdate();
            ResultSet rs = ps.getGeneratedKeys();
            rs.next();
            int taskId = rs.getInt(1);
            try {
                assertFalse(dao.getRunTaskByDate("2026-12-19 04:44:00", "2026-12-19 04:45:00").contains(taskId));
                exec(conn, "update taskmanage set state = '0' where taskid = ?", taskId);
                assertTrue(dao.getRunTaskByDate("2026-12-19 04:44:00", "2026-12-19 04:45:00").contains(taskId));
            } finally {
                exec(conn, "delete from taskmanage where taskid = ?", taskId);
            }
        }
    }

    /** A set S<tag> ("set<tag>") of one case C<tag> with one component on work line type 1, stored in the project; returns tag. */
    private static String storedSet() throws Exception {
        String tag = String.valueOf(System.nanoTime());
        int comId = 800000 + (int) (System.nanoTime() % 100000);
        try (Connection conn = db()) {
            String d = "testcenter_" + project + ".";
            exec(conn, "insert into " + d + "component(project_id,pk_id,modulename,parent_id,type,runnerid,scriptname,dataname,tier,level) values(?,?,?,?,?,?,?,?,?,?)",
                    project, comId, "login" + tag, "0", "1", "1", "login", "d" + tag, "1", "1");
            exec(conn, "insert into " + d + "allcase(pk_id,project_id,name,table_name,group_name,parent_id,level) values(?,?,?,?,?,?,?)",
                    com.lormeria.cbod.flex.Factory.FlexDAOFactory.getInstance().getSystemDAO().increaseTranIndex("allcase", project),
                    project, "case" + tag, "C" + tag, "g", "0", "1");
            exec(conn, "insert into " + d + "allcase_set(project_id,case_name,case_clazz,case_type,case_role,table_name,set_name,fk_com_id,wl_action) values(?,?,?,?,?,?,?,?,?)",
                    project, "login" + tag, "login" + tag, "2", "", "C" + tag, "C" + tag, String.valueOf(comId), 1);
            exec(conn, "insert into " + d + "allset(project_id,name,table_name,group_name,parent_id) values(?,?,?,?,?)",
                    project, "set" + tag, "S" + tag, "g", "0");
            exec(conn, "insert into " + d + "allset_set(project_id,case_name,case_clazz,case_type,case_role,table_name,set_name) values(?,?,?,?,?,?,?)",
                    project, "case" + tag, "", "0", "", "C" + tag, "S" + tag);
        }
        return tag;
    }

    private static void exec(Connection conn, String sql, Object... values) throws Exception {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }

    /** A run whose set holds no component does not start; the error is reported and the agent's work line is free again. */
    @Test
    public void startWithoutComponentsReportsErrorAndFreesWorkLine() throws Exception {
        MockHttpSession session = session();
        assertTrue(JSONObject.fromObject(call(session, "prepare")).getBoolean("flag"));
        String runners = "[{\"execIp\":\"127.0.0.1\",\"execName\":\"bsh\",\"execPort\":\"" + agentPort + "\",\"deviceId\":\"SER" + agentPort + "\"}]";
        String out = call(session, "start", "setName", "noset", "runDesc", "", "runName", "run" + System.nanoTime(), "planCycleId", "",
                "tableName", "noset" + System.nanoTime(), "versionName", "", "dataRef", "false", "autoType", "1", "runners", runners,
                "restoreDataPool", "false", "runLevel", "", "apkId", "-1", "caseType", "0", "serverId", "");
        assertTrue(out, JSONObject.fromObject(out).getBoolean("flag"));
        JSONObject data = JSONObject.fromObject(call(session, "readdata", "logRecordFlag", "0"));
        assertFalse(data.getBoolean("flag"));
        assertEquals("没有运行组件！", data.getString("errorInfo"));
        assertEquals(0, agentRow().getInt("exec_state"));
        assertTrue(JSONObject.fromObject(call(session, "cancel")).getBoolean("flag"));
    }

    /** prepare puts a run in the session, readdata watches it, suspend/resume/stop control it, cancel ends it. */
    @Test
    public void prepareWatchAndControlRun() throws Exception {
        MockHttpSession session = session();
        JSONObject prep = JSONObject.fromObject(call(session, "prepare"));
        assertTrue(prep.toString(), prep.getBoolean("flag"));
        assertTrue(session.getAttribute("ETCExecutor") != null);
        JSONObject data = JSONObject.fromObject(call(session, "readdata", "logRecordFlag", "0"));
        assertTrue(data.toString(), data.getBoolean("flag"));
        assertEquals(0, data.getInt("fd_total_case"));
        assertTrue(JSONObject.fromObject(call(session, "suspend")).getBoolean("flag"));
        // nothing was suspended: resume is refused
        assertFalse(JSONObject.fromObject(call(session, "resume")).getBoolean("flag"));
        assertTrue(JSONObject.fromObject(call(session, "stop")).getBoolean("flag"));
        assertTrue(JSONObject.fromObject(call(session, "cancel")).getBoolean("flag"));
        assertTrue(session.getAttribute("ETCExecutor") == null);
        JSONObject after = JSONObject.fromObject(call(session, "readdata", "logRecordFlag", "0"));
        assertFalse(after.getBoolean("flag"));
        assertFalse(after.getBoolean("ifMonitor"));
    }
}
