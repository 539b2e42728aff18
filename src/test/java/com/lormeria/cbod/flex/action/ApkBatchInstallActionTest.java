package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.agent.rmiserver.ExcuteScriptInterface;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;

import standin.agent.StandInAgent;

/**
 * Batch install of a project's APK on the devices of an agent: start, watch (readdata) until the runner ends;
 * the stand-in agent runs on 127.0.0.1 and a free port with one attached device.
 */
public class ApkBatchInstallActionTest {

    private static StandInAgent agent;
    private static int agentPort;
    private static int project;
    private static UserSummary admin;
    private static File workDir;
    private static File apk;
    private static final File runnerXml = new File("tc_runner.xml");

    @BeforeClass
    public static void startAgent() throws Exception {
        ProgramStart.start();
        project = ProgramStart.project();
        admin = ProgramStart.admin(project);
        workDir = Files.createTempDirectory("g6apk").toFile();
        File script = new File(workDir, "runner.bsh");
        Files.write(script.toPath(), "prepareRunEnv(){ }\nrunTask(){ return 2; }\n".getBytes("UTF-8"));
        // one work line, so that the agent answers as available
        try (FileWriter w = new FileWriter(runnerXml)) {
            w.write("<TC><JARS/><RUNNERS><RUNNER NAME=\"bsh\" SCRIPTTYPE=\"bsh\"><node ID=\"1\" RUNSCRIPT=\"" + script.getAbsolutePath()
                    + "\"/></RUNNER></RUNNERS></TC>");
        }
        try (ServerSocket s = new ServerSocket(0)) {
            agentPort = s.getLocalPort();
        }
        Properties settings = new Properties();
        settings.setProperty("host", "127.0.0.1");
        settings.setProperty("port", String.valueOf(agentPort));
        settings.setProperty("devices", "DEV" + agentPort);
        settings.setProperty("fileRoot", ProgramStart.WEB_ROOT + "file");
        settings.setProperty("workDir", workDir.getPath());
        agent = StandInAgent.start(settings);
    }

    @AfterClass
    public static void stopAgent() throws Exception {
        if (agent != null) {
            agent.stop();
        }
        ExcuteScriptInterface.executeMap.clear();
        runnerXml.delete();
        if (apk != null) {
            apk.delete();
        }
    }

    /** An APK of the project: the file under file/<project>/apk and its apk row; returns the row id. */
    private static int apk(String name, String packageName) throws Exception {
        apk = new File(ProgramStart.WEB_ROOT + "file/" + project + "/apk/" + name);
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] { 'P', 'K', 3, 4 });
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                PreparedStatement ps = conn.prepareStatement("insert into testcenter_" + project
                        + ".apk(apkname,packagename,versionname,uploadtime) values(?,?,'1.0','2026-12-17 00:00:00')",
                        PreparedStatement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, name);
            ps.setString(2, packageName);
            ps.executeUpdate();
            ResultSet keys = ps.getGeneratedKeys();
            keys.next();
            return keys.getInt(1);
        }
    }

    private static JSONObject run(String runName, String operateType, int apkId, String apkName, String packageName, String device) throws Exception {
        String runners = "[{\"execIp\":\"127.0.0.1\",\"execName\":\"agent\",\"execPort\":\"" + agentPort + "\",\"deviceId\":\"" + device + "\",\"manufacturer\":\"m\"}]";
        JSONObject start = JSONObject.fromObject(ProgramStart.call(new ApkBatchInstallAction(), "start", admin, "apkName", apkName,
                "apkId", String.valueOf(apkId), "runners", runners, "packageName", packageName, "operateType", operateType, "runName", runName));
        assertTrue(start.toString(), start.getBoolean("flag"));
        JSONObject data = null;
        for (int i = 0; i < 40; i++) {
            data = JSONObject.fromObject(ProgramStart.call(new ApkBatchInstallAction(), "readdata", admin, "runName", runName, "logRecordFlag", "0"));
            // the runner thread may not have begun yet (state 0, not monitored): wait until every device has an outcome
            if (!data.optBoolean("flag") || !data.getBoolean("ifMonitor")
                    && data.getInt("successCount") + data.getInt("failCount") == data.getInt("totalCount")) {
                break;
            }
            Thread.sleep(200);
        }
        return data;
    }

    /** The APK is installed on the agent's device (the run ends with one success), then uninstalled. */
    @Test
    public void apkIsInstalledOnTheAgentsDevice() throws Exception {
        String tag = String.valueOf(System.nanoTime());
        int apkId = apk("app" + tag + ".apk", "com.example.app" + tag);
        JSONObject data = run("apk" + tag, "install", apkId, "app" + tag + ".apk", "com.example.app" + tag, "DEV" + agentPort);
        assertTrue(data.toString(), data.getBoolean("flag"));
        assertFalse(data.getBoolean("ifMonitor"));
        assertEquals(1, data.getInt("totalCount"));
        assertEquals(1, data.getInt("successCount"));
        assertTrue(new File(workDir, "DEV" + agentPort + "/com.example.app" + tag + ".apk").isFile());
        // any other operation uninstalls it
        data = run("unapk" + tag, "uninstall", apkId, "app" + tag + ".apk", "com.example.app" + tag, "DEV" + agentPort);
        assertEquals(1, data.getInt("successCount"));
        assertFalse(new File(workDir, "DEV" + agentPort + "/com.example.app" + tag + ".apk").exists());
    }

    /** A device that is not attached to the agent fails; the run still ends. */
    @Test
    public void installOnMissingDeviceFails() throws Exception {
        String tag = String.valueOf(System.nanoTime());
        int apkId = apk("app" + tag + ".apk", "com.example.app" + tag);
        JSONObject data = run("apk" + tag, "install", apkId, "app" + tag + ".apk", "com.example.app" + tag, "NONE" + tag);
        assertTrue(data.toString(), data.getBoolean("flag"));
        assertFalse(data.getBoolean("ifMonitor"));
        assertEquals(0, data.getInt("successCount"));
        assertEquals(1, data.getInt("failCount"));
    }

    /** Suspend, resume and stop of a run that is not running (e.g. after a restart) answer with an error. */
    @Test
    public void controlOfUnknownRunAnswersError() throws Exception {
        for (String oper : new String[] { "suspend", "resume", "stop" }) {
            JSONObject json = JSONObject.fromObject(ProgramStart.call(new ApkBatchInstallAction(), oper, admin, "runName", "none" + System.nanoTime()));
            assertFalse(json.toString(), json.getBoolean("flag"));
        }
    }

    /** Stop on a run that has already ended answers at once and leaves the run's outcome as it was. */
    @Test(timeout = 30000)
    public void stopAfterTheRunEndedAnswers() throws Exception {
        String tag = String.valueOf(System.nanoTime());
        int apkId = apk("app" + tag + ".apk", "com.example.app" + tag);
        JSONObject data = run("apk" + tag, "install", apkId, "app" + tag + ".apk", "com.example.app" + tag, "DEV" + agentPort);
        assertFalse(data.toString(), data.getBoolean("ifMonitor"));
        JSONObject stop = JSONObject.fromObject(ProgramStart.call(new ApkBatchInstallAction(), "stop", admin, "runName", "apk" + tag));
        assertTrue(stop.toString(), stop.getBoolean("flag"));
        data = JSONObject.fromObject(ProgramStart.call(new ApkBatchInstallAction(), "readdata", admin, "runName", "apk" + tag, "logRecordFlag", "0"));
        assertFalse(data.getBoolean("ifMonitor"));
        assertEquals(1, data.getInt("successCount"));
    }

    /** An APK holding only its binary AndroidManifest.xml: {@code <manifest package=".." versionName="1.0"/>}. */
    private static byte[] apkFile(String packageName) throws Exception {
        String[] strings = { "manifest", "package", "versionName", packageName, "1.0" };
        ByteArrayOutputStream pool = new ByteArrayOutputStream();
        ByteBuffer offsets = ByteBuffer.allocate(4 * strings.length).order(ByteOrder.LITTLE_ENDIAN);
        for (String str : strings) {
            offsets.putInt(pool.size());
            ByteBuffer b = ByteBuffer.allocate(4 + 2 * str.length()).order(ByteOrder.LITTLE_ENDIAN).putShort((short) str.length());
            for (char c : str.toCharArray()) {
                b.putChar(c);
            }
            pool.write(b.array());
        }
        while (pool.size() % 4 != 0) {
            pool.write(0);
        }
        int poolSize = 28 + offsets.capacity() + pool.size();
        ByteBuffer x = ByteBuffer.allocate(8 + poolSize + 76 + 24).order(ByteOrder.LITTLE_ENDIAN);
        x.putShort((short) 3).putShort((short) 8).putInt(x.capacity());
        x.putShort((short) 1).putShort((short) 28).putInt(poolSize).putInt(strings.length).putInt(0).putInt(0)
                .putInt(28 + offsets.capacity()).putInt(0).put(offsets.array()).put(pool.toByteArray());
        x.putShort((short) 0x102).putShort((short) 16).putInt(76).putInt(1).putInt(-1).putInt(-1).putInt(0)
                .putShort((short) 20).putShort((short) 20).putShort((short) 2).putShort((short) 0).putInt(0);
        for (int i = 1; i <= 2; i++) {
            x.putInt(-1).putInt(i).putInt(i + 2).putShort((short) 8).put((byte) 0).put((byte) 3).putInt(i + 2);
        }
        x.putShort((short) 0x103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            z.write(x.array());
        }
        return out.toByteArray();
    }

    /** The first APK uploaded to a new project (uploadApk) is listed by load. */
    @Test
    public void firstUploadedApkOfNewProjectIsListed() throws Exception {
        String code = "A" + System.nanoTime();
        JSONObject made = JSONObject.fromObject(ProgramStart.call(new ProjectAction(), "addProjectNew", ProgramStart.admin(-1),
                "name", "apk " + code, "status", "1", "enable", "1", "proCode", code, "proInfo", "", "proType", "1",
                "parentSystem", "0", "pm", "1", "testType", "1", "scope", "1", "manager", "0", "number", "3", "attribute", "[]"));
        UserSummary owner = ProgramStart.admin(made.getInt("id"));
        JSONObject up = JSONObject.fromObject(ProgramStart.upload(new ApkBatchInstallAction(), "uploadApk", owner, "first.apk",
                apkFile("com.example.first")));
        new File(ProgramStart.WEB_ROOT + "file/" + made.getInt("id") + "/apk/first.apk").delete();
        assertTrue(up.toString(), up.getBoolean("flag"));
        JSONArray listed = JSONObject.fromObject(ProgramStart.call(new ApkBatchInstallAction(), "load", owner)).getJSONArray("returnInfo");
        assertEquals(1, listed.size());
        assertEquals("first.apk", listed.getJSONObject(0).getString("label"));
        assertEquals("com.example.first", listed.getJSONObject(0).getString("packageName"));
    }
}
