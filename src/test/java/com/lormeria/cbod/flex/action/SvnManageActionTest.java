package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.scm.svn.Impl.SVNClientUtils;
import com.lormeria.cbod.ProgramStart;

/** Browse and edit a Subversion repository (a local file:// repository made by the test). */
public class SvnManageActionTest {

    private static UserSummary admin;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        admin = ProgramStart.admin(-1);
        File repo = Files.createTempDirectory("svnrepo").toFile();
        SVNURL url = SVNRepositoryFactory.createLocalRepository(repo, true, true);
        File cfg = File.createTempFile("scm_config", ".properties");
        Properties props = new Properties();
        props.setProperty("svn.url", url.toString());
        props.setProperty("svn.username", "admin");
        props.setProperty("svn.password", "");
        props.setProperty("pc_doc_path", "pc_doc");
        try (FileOutputStream out = new FileOutputStream(cfg)) {
            props.store(out, null);
        }
        // what ConfigLoad.configSvn does at start with WEB-INF/classes/scm_config.properties
        SVNClientUtils.DEFAULT_CFG_DIR = cfg.getPath();
        SVNClientUtils.loadSVNProperty();
    }

    static JSONArray list(String path) throws Exception {
        return JSONObject.fromObject(ProgramStart.call(new SvnManageAction(), "getTreeNodes", admin, "parentId", "0",
                "nodeSvnPath", path)).getJSONArray("list");
    }

    static String names(JSONArray nodes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nodes.size(); i++) {
            sb.append(nodes.getJSONObject(i).getString("nodeName")).append(':')
                    .append(nodes.getJSONObject(i).getString("nodeType")).append(' ');
        }
        return sb.toString();
    }

    @Test
    public void createBrowseEditDownloadDelete() throws Exception {
        String dir = "docs" + System.currentTimeMillis();
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new SvnManageAction(), "createDir", admin,
                "logMessage", "new folder", "nodeSvnPath", dir, "nodeType", "dir", "parentId", "0"));
        assertEquals(true, json.getBoolean("result"));
        assertTrue(names(list("")), names(list("")).contains(dir + ":dir"));

        json = JSONObject.fromObject(ProgramStart.upload(new SvnManageAction(), "addFile", admin, "a.txt",
                "first".getBytes("UTF-8"), "nodeSvnPath", dir + "/a.txt", "parentId", "0", "nodeType", "file",
                "logMessage", "add"));
        assertEquals(json.toString(), true, json.getBoolean("result"));
        JSONArray files = list(dir);
        assertEquals(names(files), 1, files.size());
        long added = files.getJSONObject(0).getLong("nodeRevision");

        json = JSONObject.fromObject(ProgramStart.upload(new SvnManageAction(), "modifyFile", admin, "a.txt",
                "second".getBytes("UTF-8"), "nodeSvnPath", dir + "/a.txt", "Id", "", "logMessage", "edit"));
        assertEquals(json.toString(), true, json.getBoolean("result"));
        long modified = list(dir).getJSONObject(0).getLong("nodeRevision");
        assertTrue(modified > added);

        assertEquals("first", new String(ProgramStart.download(new SvnManageAction(), "downloadFile", admin,
                "nodeSvnPath", dir + "/a.txt", "nodeRevision", String.valueOf(added), "nodeName", "a.txt"), "UTF-8"));
        assertEquals("second", new String(ProgramStart.download(new SvnManageAction(), "downloadFile", admin,
                "nodeSvnPath", dir + "/a.txt", "nodeRevision", String.valueOf(modified), "nodeName", "a.txt"), "UTF-8"));

        json = JSONObject.fromObject(ProgramStart.call(new SvnManageAction(), "deleteDirOrFile", admin, "Id", "none",
                "nodeSvnPath", dir));
        assertEquals(true, json.getBoolean("result"));
        assertTrue(!names(list("")).contains(dir + ":dir"));
    }

    @Test
    public void folderUnderAMissingParentIsRefused() throws Exception {
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new SvnManageAction(), "createDir", admin,
                "logMessage", "x", "nodeSvnPath", "missing" + System.currentTimeMillis() + "/sub", "nodeType", "dir",
                "parentId", "0"));
        assertEquals(false, json.getBoolean("result"));
    }

    @Test
    public void fileAddedWithoutAnUploadIsRefused() throws Exception {
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new SvnManageAction(), "addFile", admin,
                "nodeSvnPath", "none" + System.currentTimeMillis() + ".txt", "parentId", "0", "nodeType", "file",
                "logMessage", "add"));
        assertEquals(json.toString(), false, json.getBoolean("result"));
    }
}
