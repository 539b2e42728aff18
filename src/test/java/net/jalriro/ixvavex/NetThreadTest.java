package net.jalriro.ixvavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.lormeria.cbod.servlet.SessionConfigListener;

import net.landerix.BaseNet;
import net.landerix.CommandBean;

/**
 * The agent file server. Each connection the server accepts is served by a NetThread (as NetServer.process
 * hands it on); the test accepts one connection on 127.0.0.1 itself and talks the agent's protocol (serialized
 * CommandBeans): send a script package into a component folder, get it back zipped, upload a zip to be unpacked.
 */
public class NetThreadTest {

    private ServerSocket server;
    private Socket agent;
    private Thread serving;
    private File root;
    private String savedRealPath;
    private final BaseNet wire = new BaseNet();

    @Before
    public void connect() throws Exception {
        root = Files.createTempDirectory("g6net").toFile();
        savedRealPath = SessionConfigListener.realPath;
        SessionConfigListener.realPath = root.getParent(); // the component folder lies in the web root
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        agent = new Socket("127.0.0.1", server.getLocalPort());
        agent.setSoTimeout(20000); // a dropped connection fails the test instead of hanging it
        final Socket accepted = server.accept();
        serving = new Thread(new NetThread(accepted));
        serving.setDaemon(true);
        serving.start();
    }

    @After
    public void close() throws Exception {
        agent.close();
        serving.join(5000);
        server.close();
        SessionConfigListener.realPath = savedRealPath;
    }

    private CommandBean send(String cmd, Object userObject) throws Exception {
        CommandBean bean = new CommandBean();
        bean.setCmd(cmd);
        bean.setUserObject(userObject);
        wire.sendMsg(bean, agent.getOutputStream());
        return wire.receiveMsg(agent.getInputStream());
    }

    private static byte[] zip(String... nameAndContent) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (int i = 0; i + 1 < nameAndContent.length; i += 2) {
                z.putNextEntry(new ZipEntry(nameAndContent[i]));
                z.write(nameAndContent[i + 1].getBytes("UTF-8"));
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static Map<String, String> entries(byte[] zip) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                in.transferTo(b);
                map.put(e.getName(), b.toString("UTF-8"));
            }
        }
        return map;
    }

    private Map<String, Object> sendFile(String dataName, String scriptName, byte[] data) {
        Map<String, String> info = new HashMap<String, String>();
        info.put("path", root.getAbsolutePath());
        info.put("dataName", dataName);
        info.put("scriptName", scriptName);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("infoMap", info);
        map.put("data", data);
        return map;
    }

    /** A script package sent by the recorder lands in the component folder and comes back zipped. */
    @Test
    public void sendThenGetScriptPackage() throws Exception {
        new File(root, "xml").mkdirs();
        String d = "d" + System.nanoTime();
        CommandBean reply = send("doSendFile", sendFile(d, "login", zip(d + ".bsh", "runTask(){return 2;}", d + ".xml", "<objs/>")));
        assertEquals("doSendFile", reply.getCmd());
        assertEquals(Boolean.TRUE, reply.getUserObject());
        assertEquals("runTask(){return 2;}", new String(Files.readAllBytes(new File(root, d + "/login.bsh").toPath()), "UTF-8"));
        assertTrue(new File(root, "xml/" + d + ".xml").isFile());

        Map<String, String> get = new HashMap<String, String>();
        get.put("path", root.getAbsolutePath());
        get.put("dataName", d);
        reply = send("doGetFile", get);
        assertEquals("doGetFile", reply.getCmd());
        Map<String, String> files = entries((byte[]) ((Map<?, ?>) reply.getUserObject()).get("data"));
        assertEquals("runTask(){return 2;}", files.get("login.bsh"));
        assertEquals("<objs/>", files.get(d + ".xml"));
        // the temporary copy of the xml and the zip are gone
        assertFalse(new File(root, d + "/" + d + ".xml").exists());
        assertEquals(1, new File(root, d).list().length);
    }

    /** The archive a script package arrives in is removed from the server's working directory. */
    @Test
    public void sendFileLeavesNoArchiveBehind() throws Exception {
        new File(root, "xml").mkdirs();
        String d = "z" + System.nanoTime();
        java.io.FilenameFilter zips = (dir, name) -> name.endsWith(".zip");
        java.util.List<String> before = java.util.Arrays.asList(new File("").getAbsoluteFile().list(zips));
        assertEquals(Boolean.TRUE, send("doSendFile", sendFile(d, "login", zip(d + ".bsh", "runTask(){return 2;}"))).getUserObject());
        for (String name : new File("").getAbsoluteFile().list(zips)) {
            assertTrue(name, before.contains(name));
        }
    }

    /** Two requests that reach the server together on one connection are both answered. */
    @Test
    public void twoRequestsSentTogetherAreBothAnswered() throws Exception {
        SessionConfigListener.realPath = root.getAbsolutePath();
        new File(root, "file/7/apk").mkdirs();
        Files.write(new File(root, "file/7/apk/app.apk").toPath(), new byte[] { 'P', 'K' });
        Map<String, String> param = new HashMap<String, String>();
        param.put("projectId", "7");
        param.put("apkName", "app.apk");
        CommandBean bean = new CommandBean();
        bean.setCmd("doCopyApk");
        bean.setUserObject(param);
        ByteArrayOutputStream both = new ByteArrayOutputStream();
        wire.sendMsg(bean, both);
        wire.sendMsg(bean, both);
        agent.getOutputStream().write(both.toByteArray());
        agent.getOutputStream().flush();
        for (int i = 0; i < 2; i++) {
            CommandBean reply = wire.receiveMsg(agent.getInputStream());
            assertEquals("doCopyApk", reply.getCmd());
            assertEquals("PK", new String((byte[]) reply.getUserObject(), "UTF-8"));
        }
    }

    /** A message carrying an object of a class the protocol does not send is not read and gets no answer. */
    @Test
    public void objectOfAnotherClassIsRefused() throws Exception {
        agent.setSoTimeout(3000); // the answer to a message that is read comes at once
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("projectId", "7");
        param.put("apkName", "app.apk");
        param.put("device", new com.ixvavex.agent.vo.ApkInfo());
        try {
            send("doCopyApk", param);
            org.junit.Assert.fail("answered");
        } catch (java.io.IOException unanswered) {
            // refused
        }
    }

    /** A data name leading out of the component folder is refused and nothing is written outside it. */
    @Test
    public void sendFileOutsideTheFolderIsRefused() throws Exception {
        String d = "e" + System.nanoTime();
        CommandBean reply = send("doSendFile", sendFile("../" + d, "login", zip(d + ".bsh", "x")));
        assertEquals(Boolean.FALSE, reply.getUserObject());
        assertFalse(new File(root.getParentFile(), d).exists());
    }

    /** An uploaded zip is unpacked under file/tmpFile; the reply names the folder. */
    @Test
    public void uploadedZipIsUnpacked() throws Exception {
        String saved = SessionConfigListener.realPath;
        SessionConfigListener.realPath = root.getAbsolutePath();
        try {
            CommandBean reply = send("uploadzips", zip("a/b.txt", "hello"));
            File dir = new File(root, "file/tmpFile/" + reply.getCmd());
            assertFalse(reply.getCmd().isEmpty());
            assertEquals("hello", new String(Files.readAllBytes(new File(dir, "a/b.txt").toPath()), "UTF-8"));
        } finally {
            SessionConfigListener.realPath = saved;
        }
    }

    /** The agent fetches a component package (script and its object XML, zipped) and an APK of a project. */
    @Test
    public void agentFetchesComponentPackageAndApk() throws Exception {
        String saved = SessionConfigListener.realPath;
        SessionConfigListener.realPath = root.getAbsolutePath();
        try {
            File components = new File(root, "file/7/components");
            new File(components, "xml").mkdirs();
            new File(components, "d1").mkdirs();
            Files.write(new File(components, "xml/d1.xml").toPath(), "<objs/>".getBytes("UTF-8"));
            Files.write(new File(components, "d1/login.bsh").toPath(), "runTask(){return 2;}".getBytes("UTF-8"));
            new File(root, "file/7/apk").mkdirs();
            Files.write(new File(root, "file/7/apk/app.apk").toPath(), new byte[] { 'P', 'K' });
            Map<String, String> param = new HashMap<String, String>();
            param.put("serverPath", "7_d1_login");
            Map<String, String> files = entries((byte[]) send("doCopyAutoRunnerFile", param).getUserObject());
            assertEquals("runTask(){return 2;}", files.get("login.bsh"));
            assertEquals("<objs/>", files.get("login.xml"));
            param.put("projectId", "7");
            param.put("apkName", "app.apk");
            CommandBean reply = send("doCopyApk", param);
            assertEquals("doCopyApk", reply.getCmd());
            assertEquals("PK", new String((byte[]) reply.getUserObject(), "UTF-8"));
        } finally {
            SessionConfigListener.realPath = saved;
        }
    }
}
