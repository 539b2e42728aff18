package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

import com.allarel.struts.controller.CheckControl;

import net.sf.json.JSONObject;

/** Applying for and importing a licence go through LicenceAction; the licence check keeps refusing afterwards. */
public class LicenceActionTest {

    private static MockHttpServletResponse call(File webRoot, String oper, String contentType, byte[] content, String... params)
            throws Exception {
        MockServletContext context = new MockServletContext("file:" + webRoot.getAbsolutePath() + "/", new FileSystemResourceLoader());
        MockHttpServletRequest request = new MockHttpServletRequest(context, "POST", "/licence.do");
        request.addParameter("oper", oper);
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        if (contentType != null) {
            request.setContentType(contentType);
            request.setContent(content);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        LicenceAction action = new LicenceAction();
        action.setServlet(new ActionServlet());
        ActionMapping mapping = new ActionMapping();
        mapping.setParameter("oper");
        action.execute(mapping, null, request, response);
        return response;
    }

    @Test
    public void importedLicenceFileIsStoredAndTheCheckStillRefuses() throws Exception {
        File root = Files.createTempDirectory("licence").toFile();
        String boundary = "----b" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"my.lic\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\nLICENCE-TEXT\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        MockHttpServletResponse response = call(root, "doImportLicence", "multipart/form-data; boundary=" + boundary, body.toByteArray());
        assertTrue(JSONObject.fromObject(response.getContentAsString()).getBoolean("flag"));
        assertEquals("LICENCE-TEXT", new String(Files.readAllBytes(new File(root, "WEB-INF/lisr/ATF.lic").toPath()), "UTF-8"));
        assertFalse(new CheckControl().checkLicenseAvaliable());
        assertEquals(-1, new CheckControl().CheckLiscence(new MockHttpServletRequest()));
    }

    @Test
    public void importWithoutAFileAnswersFalse() throws Exception {
        File root = Files.createTempDirectory("licence").toFile();
        assertFalse(JSONObject.fromObject(call(root, "doImportLicence", null, null).getContentAsString()).getBoolean("flag"));
    }

    @Test
    public void applyingWithoutTheRequestProgramGivesNoRequestFile() throws Exception {
        File root = Files.createTempDirectory("licence").toFile();
        MockHttpServletResponse response = call(root, "doApplyLicence", null, null,
                "data", "[{\"abName\":\"ATF_Professional\"}]", "time", "12", "person", "5");
        assertEquals(0, response.getContentAsByteArray().length);
        assertFalse(new File(root, "ATF.req").exists());
        assertFalse(new CheckControl().checkLicenseAvaliable());
    }
}
