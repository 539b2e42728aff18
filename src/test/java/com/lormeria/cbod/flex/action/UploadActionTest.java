package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;

/** J64 (J58): attach a file to a bug and download it again; a name leaving the project's bug folder gives nothing. */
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

    @Test
    public void downloadOutsideTheBugFolderGivesNothing() throws Exception {
        byte[] got = ProgramStart.download(new UploadAction(), "downLoadBugFile", admin, "flag", "0",
                "timePath", "..", "fileName", "../../WEB-INF/web.xml", "showName", "web.xml");
        assertEquals(0, got.length);
    }
}
