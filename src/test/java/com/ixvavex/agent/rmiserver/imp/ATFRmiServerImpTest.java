package com.ixvavex.agent.rmiserver.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.agent.rmiserver.ATFRmiServer;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.ProgramStart;
import com.lormeria.cbod.flex.action.TcComponentsAction;
import com.lormeria.cbod.servlet.SessionConfigListener;

/**
 * The server's RMI service for agents and desktop tools, bound as ConfigLoad.configRmiser binds it
 * ("AtfRmiServer" on a registry at port 1099) and called through the registry from 127.0.0.1: a tool signs in with
 * a user's name and password and gets the user's projects with their component groups.
 */
public class ATFRmiServerImpTest {

    private static Registry registry;
    private static ATFRmiServerImp service;
    private static ATFRmiServer remote;
    private static String userName;
    private static int project;

    @BeforeClass
    public static void bind() throws Exception {
        ProgramStart.start();
        project = ProgramStart.project();
        registry = LocateRegistry.createRegistry(1099);
        service = new ATFRmiServerImp();
        registry.rebind("AtfRmiServer", service);
        remote = (ATFRmiServer) LocateRegistry.getRegistry("127.0.0.1", 1099).lookup("AtfRmiServer");
        userName = "rmi" + System.nanoTime();
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "")) {
            PreparedStatement ps = conn.prepareStatement("insert into user_table(username,realname,access_level,enabled,"
                    + "current_project_id,email,protected) values(?,?,5,1,-1,'u@localhost',1)", Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, userName);
            ps.setString(2, userName);
            ps.executeUpdate();
            ResultSet keys = ps.getGeneratedKeys();
            keys.next();
            int userId = keys.getInt(1);
            ps = conn.prepareStatement("update user_table set password=? where id=?");
            ps.setString(1, StringUtil.encrypt("pw", userId));
            ps.setInt(2, userId);
            ps.executeUpdate();
            ps = conn.prepareStatement("insert into project_user_list_table(project_id,user_id,access_level) values(?,?,5)");
            ps.setInt(1, project);
            ps.setInt(2, userId);
            ps.executeUpdate();
        }
    }

    @AfterClass
    public static void unbind() throws Exception {
        if (registry != null) {
            registry.unbind("AtfRmiServer");
            UnicastRemoteObject.unexportObject(service, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }

    private static JSONObject signIn(String name, String password) throws Exception {
        JSONObject in = new JSONObject();
        in.put("username", name);
        in.put("password", password);
        return JSONObject.fromObject(remote.synGetProjectListbyUser(in.toString()));
    }

    /** A member signs in through RMI and gets his projects, each with its component list. */
    @Test
    public void userGetsHisProjectsThroughRmi() throws Exception {
        JSONObject out = signIn(userName, "pw");
        assertEquals(out.toString(), "0", out.getString("status"));
        JSONArray projects = out.getJSONArray("PCtList");
        assertEquals(1, projects.size());
        assertEquals(project, projects.getJSONObject(0).getInt("id"));
        JSONArray.fromObject(projects.getJSONObject(0).getString("comlist"));
    }

    /** A wrong password, and the administrator (level 7), are refused. */
    @Test
    public void wrongPasswordAndAdministratorAreRefused() throws Exception {
        assertEquals("1", signIn(userName, "bad").getString("status"));
        assertEquals("1", signIn("admin", "111111").getString("status"));
    }

    /** A script unpacked from an uploaded zip (file/tmpFile/<name>) and synced with synAddComs lands in its component folder. */
    @Test
    public void importedComponentScriptIsInItsFolder() throws Exception {
        String saved = SessionConfigListener.realPath;
        SessionConfigListener.realPath = ProgramStart.WEB_ROOT;
        try {
            String tmp = "syn" + System.nanoTime();
            File unpacked = new File(ProgramStart.WEB_ROOT + "file/tmpFile/" + tmp);
            unpacked.mkdirs();
            Files.write(new File(unpacked, "login.bsh").toPath(), "print(1);".getBytes("UTF-8"));
            Files.write(new File(unpacked, "login.xml").toPath(), "<objects/>".getBytes("UTF-8"));
            new File(unpacked, "loginImage").mkdir();
            Files.write(new File(unpacked, "loginImage/button.png").toPath(), new byte[] { 1 });
            org.apache.poi.hssf.usermodel.HSSFWorkbook sheet = new org.apache.poi.hssf.usermodel.HSSFWorkbook();
            sheet.createSheet().createRow(0).createCell(0).setCellValue("user");
            sheet.getSheetAt(0).getRow(0).createCell(1).setCellValue("admin");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(unpacked, "login.xls"))) {
                sheet.write(out);
            }
            String group = JSONObject.fromObject(ProgramStart.call(new TcComponentsAction(), "addGroup", ProgramStart.admin(project),
                    "name", tmp, "desc", "d", "parentId", "0", "tier", "")).getString("pkId");
            JSONObject in = JSONObject.fromObject("{\"projectId\":" + project + ",\"dataName\":\"" + tmp
                    + "\",\"returnjson\":[{\"parentId\":" + group + ",\"scriptName\":\"login\",\"runId\":2}]}");
            assertEquals("同步成功", JSONObject.fromObject(remote.synAddComs(in.toString())).getString("message"));
            String dataName;
            try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter", "root", "");
                    PreparedStatement ps = conn.prepareStatement("select dataname from testcenter_" + project + ".component where parent_id=?")) {
                ps.setInt(1, Integer.parseInt(group));
                ResultSet rs = ps.executeQuery();
                assertTrue(rs.next());
                dataName = rs.getString(1);
            }
            File components = new File(ProgramStart.WEB_ROOT + "file/" + project + "/components");
            assertEquals("print(1);", new String(Files.readAllBytes(new File(components, dataName + "/login.bsh").toPath()), "UTF-8"));
            assertTrue(new File(components, "xml/" + dataName + ".xml").isFile());
            assertTrue(new File(components, dataName + "/loginImage/button.png").isFile());
        } finally {
            SessionConfigListener.realPath = saved;
        }
    }
}
