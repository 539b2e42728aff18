package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Map;

import net.jalriro.ixvavex.NetServer;
import net.landerix.CommandBean;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;

/**
 * The component (script) library: groups, uploading a script package (BeanShell script, object XML, parameter
 * sheet), components bound to the script, their parameters, download of the script folder, and rewriting the
 * BeanShell include line of the project's scripts.
 * Opening a component's script in the desktop editor: the request reaches the file server (NetServer, socket
 * port 11111) and the editor connected from this machine gets the script's place from it.
 */
public class TcComponentsActionTest {

    static UserSummary admin;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        admin = ProgramStart.admin(ProgramStart.project());
    }

    static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new TcComponentsAction(), oper, admin, params));
    }

    static byte[] zip(String... nameAndContent) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (int i = 0; i + 1 < nameAndContent.length; i += 2) {
                z.putNextEntry(new ZipEntry(nameAndContent[i]));
                z.write(nameAndContent[i + 1].getBytes(StandardCharsets.ISO_8859_1));
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** A parameter sheet: one parameter per row, name in column 1, value in column 2. */
    static String sheet(String... namesAndValues) throws Exception {
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFSheet sheet = book.createSheet();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            sheet.createRow(i / 2).createCell(0).setCellValue(namesAndValues[i]);
            sheet.getRow(i / 2).createCell(1).setCellValue(namesAndValues[i + 1]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    static JSONObject upload(String dataName, String zipName, byte[] zip) throws Exception {
        return JSONObject.fromObject(ProgramStart.upload(new TcComponentsAction(), "uploadScipt", admin, zipName, zip,
                "runType", "2", "dataName", dataName, "saveDirectory", dataName, "isRepeat", "false"));
    }

    static File components() {
        return new File(ProgramStart.WEB_ROOT + "file/" + admin.getProjectID() + "/components");
    }

    @Test
    public void uploadedScriptBecomesComponentWithItsParameters() throws Exception {
        JSONObject group = call("addGroup", "name", "g" + System.nanoTime(), "desc", "d", "parentId", "0", "tier", "");
        assertTrue(group.toString(), group.getBoolean("flag"));
        String dataName = call("getTimestamp").getString("info");
        String script = "s" + System.nanoTime();
        JSONObject up = upload(dataName, script + ".zip", zip(script + ".bsh", "ar.callScript(\"helper.bsh\");\nprint(user);",
                script + ".xml", "<objects/>", script + ".xls", sheet("user", "admin", "pwd", "111")));
        assertTrue(up.toString(), up.getBoolean("flag"));
        assertTrue(new File(components(), dataName + "/" + script + ".bsh").isFile());
        assertTrue(new File(components(), "xml/" + dataName + ".xml").isFile());

        JSONObject leaf = call("addLeaf", "name", "c" + script, "version", "1", "desc", "d", "extendsComId", "0",
                "scriptName", script, "runId", "2", "groupName", "g", "dataName", dataName,
                "parentId", group.getString("pkId"), "tier", group.getString("tier"));
        assertTrue(leaf.toString(), leaf.getBoolean("flag"));

        JSONArray children = call("getChildrenByParentId", "parentId", group.getString("pkId")).getJSONArray("returnInfo");
        assertEquals(1, children.size());
        assertEquals("c" + script, children.getJSONObject(0).getString("name"));

        JSONArray data = call("getComponentInfo", "comId", leaf.getString("pkId"), "type", "2").getJSONArray("dataList");
        Set<String> names = new HashSet<>();
        for (int i = 0; i < data.size(); i++) {
            names.add(data.getJSONArray(i).getString(0));
        }
        assertTrue(data.toString(), names.contains("user") && names.contains("pwd"));

        byte[] folder = ProgramStart.download(new TcComponentsAction(), "downloadFile", admin, "scriptName", script,
                "runId", "2", "directory", dataName);
        Set<String> entries = new HashSet<>();
        try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(folder))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null;) {
                entries.add(new File(e.getName()).getName());
            }
        }
        assertTrue(entries.toString(), entries.contains(script + ".bsh"));
    }

    @Test
    public void packageWithForeignFileNameIsRefused() throws Exception {
        String dataName = call("getTimestamp").getString("info") + "x";
        String script = "s" + System.nanoTime();
        JSONObject up = upload(dataName, script + ".zip", zip(script + ".bsh", "print(1);", "other.xml", "<objects/>",
                script + ".xls", sheet("user", "admin")));
        assertFalse(up.getBoolean("flag"));
        assertFalse(new File(components(), dataName).exists());
    }

    @Test
    public void bshPathIsWrittenAsFirstLineOfEachScript() throws Exception {
        String dataName = call("getTimestamp").getString("info") + "b";
        String script = "s" + System.nanoTime();
        assertTrue(upload(dataName, script + ".zip", zip(script + ".bsh", "source(\"old.bsh\");\nprint(2);",
                script + ".xml", "<objects/>", script + ".xls", sheet("user", "admin"))).getBoolean("flag"));
        call("changeBshPath", "bshPath", "/opt/lib/public.bsh");
        String text = new String(Files.readAllBytes(new File(components(), dataName + "/" + script + ".bsh").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("source(\"/opt/lib/public.bsh\");"));
        assertTrue(text, text.contains("print(2);"));
        assertFalse(text, text.contains("old.bsh"));
    }

    /** Groups and components (storeComponentGroup, storeComponent, addHandComponent) are kept in the project: a second of a
     * name is refused, a group is renamed and deleted, a component's info and the list of components to extend answer. */
    @Test
    public void groupsAndComponentsAreStoredInTheProject() throws Exception {
        String g = "G" + System.nanoTime();
        String groupId = call("storeComponentGroup", "name", g, "desc", "d", "parentId", "0").getString("pkId");
        assertFalse(call("storeComponentGroup", "name", g, "desc", "d", "parentId", "0").getBoolean("flag"));
        String other = call("storeComponentGroup", "name", g + "b", "desc", "d", "parentId", "0").getString("pkId");
        assertTrue(call("updateComponentGroup", "name", g + "r", "desc", "d", "id", other, "parentId", "0").getBoolean("flag"));
        assertTrue(call("getChildrenByParentId", "parentId", "0").toString().contains("\"" + g + "r\""));
        call("deleteComponentGroup", "id", other, "checkIsBinded", "false");
        assertFalse(call("getChildrenByParentId", "parentId", "0").toString().contains("\"" + g + "r\""));

        String dataName = call("getTimestamp").getString("info") + "g";
        String script = "s" + System.nanoTime();
        assertTrue(upload(dataName, script + ".zip", zip(script + ".bsh", "print(1);", script + ".xml", "<objects/>",
                script + ".xls", sheet("user", "admin"))).getBoolean("flag"));
        String[] store = {"name", g + "c1", "version", "1", "desc", "d", "extendsComId", "0", "scriptName", script,
                "runId", "2", "groupName", g, "dataName", dataName, "parentId", groupId};
        String comId = call("storeComponent", store).getString("comId");
        assertFalse(call("storeComponent", store).getBoolean("flag"));
        store[1] = g + "c2";
        assertTrue(call("storeComponent", store).getBoolean("flag"));
        String[] hand = {"name", g + "h", "version", "1", "desc", "d", "attribute", "[]", "type", "2", "parentId", groupId};
        assertTrue(call("addHandComponent", hand).getBoolean("flag"));
        assertFalse(call("addHandComponent", hand).getBoolean("flag"));

        assertEquals(g + "c1", call("loadComponentInfo", "comId", comId, "comName", g + "c1").getJSONObject("comInfo").getString("name"));
        JSONArray extendable = call("loadExtendsComList", "extendCom", g).getJSONArray("returnInfo");
        Set<String> listed = new HashSet<>();
        for (int i = 0; i < extendable.size(); i++) {
            JSONObject com = extendable.getJSONObject(i);
            listed.add(com.getString("extendComId") + " " + com.getString("comsName") + " " + com.getString("runnerId"));
        }
        assertEquals(extendable.toString(), 2, listed.size());
        assertTrue(listed.toString(), listed.contains(comId + " " + g + "c1 2"));
    }

    /** The keyword view of an uploaded package shows its steps, its objects and the keyword functions; objects saved from
     * the view are read back; deleting the upload removes its folder and object XML. */
    @Test
    public void keywordViewReadsAndSavesThePackage() throws Exception {
        String dataName = call("getTimestamp").getString("info") + "k";
        String script = "s" + System.nanoTime();
        assertTrue(upload(dataName, script + ".zip", zip(script + ".bsh", "btn.click();", script + ".xml",
                "<objects><object name=\"btn\"/></objects>", script + ".xls", sheet("user", "admin"))).getBoolean("flag"));
        JSONObject view = call("getComAbsViewNodes", "dataName", dataName, "scriptName", script);
        assertEquals("btn", view.getJSONArray("arNodes").getJSONObject(0).getString("nodeName"));
        assertEquals("click", view.getJSONArray("stepNodes").getJSONObject(0).getString("identifier"));
        assertFalse(view.getJSONArray("innerNodes").isEmpty());
        assertFalse(call("getObjNodeComponent", "dataName", dataName, "scriptName", script).getJSONArray("componentFun").isEmpty());
        assertTrue(call("saveScriptionByViewNode", "dataArr", "{\"dataArr\":\"[]\"}", "objArr",
                "{\"objArr\":\"[{\\\"nodeName\\\":\\\"edit\\\"}]\"}", "dataName", dataName, "scriptName", script).getBoolean("flag"));
        assertEquals("edit", call("getComAbsViewNodes", "dataName", dataName, "scriptName", script).getJSONArray("arNodes")
                .getJSONObject(0).getString("nodeName"));
        call("deleteUploadFile", "saveDirectory", dataName);
        assertFalse(new File(components(), dataName).exists());
        assertFalse(new File(components(), "xml/" + dataName + ".xml").exists());
    }

    /** Creates a component bound to an uploaded script; returns {pkId, dataName, scriptName, group pkId}. */
    static String[] component() throws Exception {
        JSONObject group = call("addGroup", "name", "g" + System.nanoTime(), "desc", "d", "parentId", "0", "tier", "");
        String dataName = call("getTimestamp").getString("info") + "e";
        String script = "s" + System.nanoTime();
        assertTrue(upload(dataName, script + ".zip", zip(script + ".bsh", "print(1);", script + ".xml", "<objects/>",
                script + ".xls", sheet("user", "admin"))).getBoolean("flag"));
        JSONObject leaf = call("addLeaf", "name", "c" + script, "version", "1", "desc", "d", "extendsComId", "0",
                "scriptName", script, "runId", "2", "groupName", "g", "dataName", dataName,
                "parentId", group.getString("pkId"), "tier", group.getString("tier"));
        return new String[] {leaf.getString("pkId"), dataName, script, group.getString("pkId")};
    }

    /** A group's scripts download as one zip (downloadAllScript) that leaves nothing behind in the script folder. */
    @Test
    public void groupDownloadLeavesNoTemporaryFolder() throws Exception {
        String[] com = component();
        Set<String> before = new HashSet<>(java.util.Arrays.asList(components().list()));
        byte[] zip = ProgramStart.download(new TcComponentsAction(), "downloadAllScript", admin, "parentId", com[3]);
        try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(zip))) {
            assertTrue(z.getNextEntry() != null);
        }
        assertEquals(before, new HashSet<>(java.util.Arrays.asList(components().list())));
    }

    /** A component's script package downloads (downLoadScriptionFile) with its script, data sheet and object XML as edited. */
    @Test
    public void scriptPackageDownloadsWithScriptSheetAndXml() throws Exception {
        String[] com = component();
        Files.write(new File(components(), "xml/" + com[1] + ".xml").toPath(), "<objects edited=\"1\"/>".getBytes(StandardCharsets.UTF_8));
        JSONObject json = call("downLoadScriptionFile", "comId", com[0]);
        assertTrue(json.optString("errorInfo"), json.getBoolean("flag"));
        JSONArray data = json.getJSONArray("data");
        byte[] zip = new byte[data.size()];
        for (int i = 0; i < zip.length; i++) {
            zip[i] = (byte) data.getInt(i);
        }
        Set<String> entries = new HashSet<>();
        try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null;) {
                entries.add(e.getName());
                if (e.getName().endsWith(".xml")) {
                    assertEquals("<objects edited=\"1\"/>", new String(z.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(com[2] + ".bsh", com[2] + ".xls", com[2] + ".xml")), entries);
    }

    static CommandBean send(Socket socket, String cmd) throws Exception {
        CommandBean bean = new CommandBean();
        bean.setCmd(cmd);
        ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        out.writeObject(bean);
        out.flush();
        return (CommandBean) new ObjectInputStream(new BufferedInputStream(socket.getInputStream())).readObject();
    }

    @Test
    public void editRequestReachesTheEditorThroughTheFileServer() throws Exception {
        String[] com = component();
        NetServer server = NetServer.getInstance();
        if (server.getClients() == null) {
            // as SessionConfigListener starts it
            server.setServerPath(ProgramStart.WEB_ROOT);
            new Thread(server).start();
        }
        Socket editor = null;
        for (int i = 0; i < 50 && editor == null; i++) {
            try {
                editor = new Socket(InetAddress.getLocalHost(), 11111);
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        try {
            String ip = editor.getLocalAddress().getHostAddress();
            for (int i = 0; i < 50 && !server.getClients().containsKey(ip); i++) {
                Thread.sleep(100);
            }
            assertEquals("auto_isRight", call("toEditScriptByAr", "id", com[0]).getString("resultStr"));
            // one request at a time per editor
            assertEquals("auto_isRun", call("toEditScriptByAr", "id", com[0]).getString("resultStr"));

            Object request = send(editor, "doStartAutoRunner").getUserObject();
            assertTrue(String.valueOf(request), request instanceof Map);
            assertEquals(com[1], ((Map<?, ?>) request).get("dataName"));
            assertEquals(com[2], ((Map<?, ?>) request).get("scriptName"));
            assertTrue(new File(String.valueOf(((Map<?, ?>) request).get("path")), com[1] + "/" + com[2] + ".bsh").isFile());
            // taken: the next request is free again
            assertEquals("auto_isRight", call("toEditScriptByAr", "id", com[0]).getString("resultStr"));
        } finally {
            editor.close();
        }
    }
}
