package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.apache.struts.action.ActionMapping;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;

/** Attach a file to a bug or a module and download it again; a name leaving the project's bug folder gives nothing. */
public class UploadActionTest {

    private static UserSummary admin;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        admin = ProgramStart.admin(ProgramStart.project());
    }

    @Test
    public void attachAndDownloadBugFile() throws Exception {
        byte[] content = ("screen " + System.currentTimeMillis()).getBytes("UTF-8");
        JSONObject up = JSONObject.fromObject(ProgramStart.upload(new UploadAction(), "uploadBugFile", admin, "shot.png",
                content, "timePath", "", "bugId", "0"));
        assertEquals(up.toString(), true, up.getBoolean("flag"));
        byte[] got = ProgramStart.download(new UploadAction(), "downLoadBugFile", admin, "flag", "0",
                "timePath", up.getString("timePath"), "fileName", up.getString("filePath"), "showName", "shot.png");
        assertEquals(new String(content, "UTF-8"), new String(got, "UTF-8"));
    }

    /** A bug file sent without a time folder is stored in a new one, which the reply names. */
    @Test
    public void bugFileWithoutTimePathGetsOne() throws Exception {
        byte[] content = ("log " + System.currentTimeMillis()).getBytes("UTF-8");
        JSONObject up = JSONObject.fromObject(ProgramStart.upload(new UploadAction(), "uploadBugFile", admin, "run.log",
                content, "bugId", "0"));
        assertEquals(up.toString(), true, up.getBoolean("flag"));
        byte[] got = ProgramStart.download(new UploadAction(), "downLoadBugFile", admin, "flag", "0",
                "timePath", up.getString("timePath"), "fileName", up.getString("filePath"), "showName", "run.log");
        assertEquals(new String(content, "UTF-8"), new String(got, "UTF-8"));
    }

    /** A module attachment (modelType 2) is stored, listed, downloaded, given a remark and deleted. */
    @Test
    public void moduleAttachmentLifecycle() throws Exception {
        String module = String.valueOf(System.nanoTime() % 1000000);
        byte[] content = ("spec " + module).getBytes("UTF-8");
        JSONObject up = JSONObject.fromObject(ProgramStart.upload(new UploadAction(), "addRequirementFile", admin, "spec.txt",
                content, "modelType", "2", "modelId", module, "remark", "", "modifyDate", "2026-12-01 00:00:00", "size", "9"));
        assertEquals(up.toString(), "success", up.getString("info"));
        JSONArray files = JSONObject.fromObject(ProgramStart.call(new UploadAction(), "loadFiles", admin, "modelType", "2",
                "modelId", module)).getJSONArray("returnInfo");
        assertEquals(files.toString(), 1, files.size());
        JSONObject file = files.getJSONObject(0);
        assertEquals(up.getInt("id"), file.getInt("id"));
        byte[] got = ProgramStart.download(new UploadAction(), "downLoadFiles", admin, "fileName", "spec.txt",
                "savePath", file.getString("savePath"));
        assertEquals(new String(content, "UTF-8"), new String(got, "UTF-8"));
        ProgramStart.call(new UploadAction(), "saveRemark", admin, "id", file.getString("id"), "remark", "checked");
        file = JSONObject.fromObject(ProgramStart.call(new UploadAction(), "loadFiles", admin, "modelType", "2",
                "modelId", module)).getJSONArray("returnInfo").getJSONObject(0);
        assertEquals("checked", file.getString("remark"));
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new UploadAction(), "deleteFiles", admin,
                "detail", "[" + file + "]"));
        assertEquals(json.toString(), true, json.getBoolean("flag"));
        assertEquals(0, JSONObject.fromObject(ProgramStart.call(new UploadAction(), "loadFiles", admin, "modelType", "2",
                "modelId", module)).getJSONArray("returnInfo").size());
        assertEquals(0, ProgramStart.download(new UploadAction(), "downLoadFiles", admin, "fileName", "spec.txt",
                "savePath", file.getString("savePath")).length);
    }

    /** Two module attachments sent in one request are each downloaded again from the folder their record names. */
    @Test
    public void twoAttachmentsOfOneRequestAreBothFound() throws Exception {
        String module = String.valueOf(System.nanoTime() % 1000000);
        StringBuilder body = new StringBuilder();
        for (String name : new String[] {"a.txt", "b.txt"}) {
            body.append("--two\r\nContent-Disposition: form-data; name=\"file\"; filename=\"").append(name)
                    .append("\"\r\nContent-Type: text/plain\r\n\r\n").append(name).append(module).append("\r\n");
        }
        MockHttpServletRequest request = new MockHttpServletRequest(ProgramStart.CONTEXT, "POST", "/upload.do");
        request.setContentType("multipart/form-data; boundary=two");
        request.setContent(body.append("--two--\r\n").toString().getBytes("UTF-8"));
        request.addParameter("oper", "addRequirementFile");
        request.addParameter("modelType", "2");
        request.addParameter("modelId", module);
        request.addParameter("modifyDate", "2026-12-01 00:00:00");
        request.getSession().setAttribute("Summary", admin);
        ActionMapping mapping = new ActionMapping();
        mapping.setParameter("oper");
        new UploadAction().execute(mapping, null, request, new MockHttpServletResponse());
        JSONArray files = JSONObject.fromObject(ProgramStart.call(new UploadAction(), "loadFiles", admin, "modelType", "2",
                "modelId", module)).getJSONArray("returnInfo");
        assertEquals(files.toString(), 2, files.size());
        for (int i = 0; i < 2; i++) {
            JSONObject file = files.getJSONObject(i);
            byte[] got = ProgramStart.download(new UploadAction(), "downLoadFiles", admin, "fileName", file.getString("fileName"),
                    "savePath", file.getString("savePath"));
            assertEquals(file.getString("fileName") + module, new String(got, "UTF-8"));
        }
    }

    /** Two links put on a requirement (modelType 1) are stored and listed; one deleted as listed leaves the other. */
    @Test
    public void linksAreStoredAndListed() throws Exception {
        String requirement = String.valueOf(System.nanoTime() % 1000000);
        for (String link : new String[] {"http://localhost/a", "http://localhost/b"}) {
            JSONObject json = JSONObject.fromObject(ProgramStart.call(new UploadAction(), "addUrl", admin, "modelType", "1",
                    "modelId", requirement, "fileName", link, "remark", ""));
            assertEquals(json.toString(), true, json.getBoolean("flag"));
        }
        JSONArray files = JSONObject.fromObject(ProgramStart.call(new UploadAction(), "loadFiles", admin, "modelType", "1",
                "modelId", requirement)).getJSONArray("returnInfo");
        assertEquals(files.toString(), 2, files.size());
        JSONObject json = JSONObject.fromObject(ProgramStart.call(new UploadAction(), "deleteFiles", admin,
                "detail", "[" + files.getJSONObject(0) + "]"));
        assertEquals(json.toString(), true, json.getBoolean("flag"));
        assertEquals(1, JSONObject.fromObject(ProgramStart.call(new UploadAction(), "loadFiles", admin, "modelType", "1",
                "modelId", requirement)).getJSONArray("returnInfo").size());
    }

    /** A delete whose save path leads out of the project's file folder is refused and deletes nothing there. */
    @Test
    public void deleteOutsideTheProjectFolderIsRefused() throws Exception {
        java.io.File outside = java.nio.file.Files.createTempDirectory("upload").toFile();
        java.io.File kept = new java.io.File(outside, "kept.txt");
        java.nio.file.Files.write(kept.toPath(), "kept".getBytes("UTF-8"));
        try {
            String savePath = new java.io.File(ProgramStart.WEB_ROOT + "file/" + admin.getProjectID()).toPath()
                    .relativize(outside.toPath()) + "/";
            JSONObject json = JSONObject.fromObject(ProgramStart.call(new UploadAction(), "deleteFiles", admin, "detail",
                    "[{\"id\":0,\"savePath\":\"" + savePath + "\",\"fileName\":\"kept.txt\",\"fileType\":1}]"));
            assertEquals(json.toString(), false, json.getBoolean("flag"));
            assertTrue(kept.exists());
        } finally {
            kept.delete();
            outside.delete();
        }
    }

    /** dwonLoad sends a file of the temporary folder and deletes it; a file elsewhere in the application is neither sent nor deleted. */
    @Test
    public void dwonLoadKeepsToTheTemporaryFolder() throws Exception {
        String name = "d" + System.nanoTime() + ".txt";
        java.io.File tmp = new java.io.File(ProgramStart.WEB_ROOT + "file/tmpFile/" + name);
        tmp.getParentFile().mkdirs();
        java.nio.file.Files.write(tmp.toPath(), "tmp".getBytes("UTF-8"));
        assertEquals("tmp", new String(ProgramStart.download(new UploadAction(), "dwonLoad", admin, "path", "file/tmpFile/" + name), "UTF-8"));
        assertTrue(!tmp.exists());
        java.io.File kept = new java.io.File(ProgramStart.WEB_ROOT + "file/" + admin.getProjectID() + "/" + name);
        kept.getParentFile().mkdirs();
        java.nio.file.Files.write(kept.toPath(), "kept".getBytes("UTF-8"));
        try {
            ProgramStart.download(new UploadAction(), "dwonLoad", admin, "path", "file/" + admin.getProjectID() + "/" + name);
        } catch (java.io.FileNotFoundException refused) {
            // the file lies outside the temporary folder
        }
        assertTrue(kept.exists());
        kept.delete();
    }

    @Test
    public void downloadOutsideTheBugFolderGivesNothing() throws Exception {
        byte[] got = ProgramStart.download(new UploadAction(), "downLoadBugFile", admin, "flag", "0",
                "timePath", "..", "fileName", "../../WEB-INF/web.xml", "showName", "web.xml");
        assertEquals(0, got.length);
    }
}
