package com.lormeria.cbod.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.lormeria.cbod.ProgramStart;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.DocumentManagementService;

import net.sf.json.JSONObject;

/**
 * A contract document is uploaded into ContractDocument/<project>/ under its new name and deleted again
 * (ContractUpLoadServlet, ContractDeleteServlet) and downloaded by document management; a project id leading out of that
 * folder is refused.
 */
public class ContractUpLoadServletTest {

    private static MockHttpServletRequest upload(String project, String titleRand, String fileName, byte[] content) throws Exception {
        String boundary = "----g3boundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        body.write(content);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        MockHttpServletRequest request = new MockHttpServletRequest(ProgramStart.CONTEXT, "POST", "/ContractUpLoadServlet");
        request.setContentType("multipart/form-data; boundary=" + boundary);
        request.setContent(body.toByteArray());
        request.addParameter("projectId", project);
        request.addParameter("titleRand", titleRand);
        return request;
    }

    @Test
    public void documentIsStoredAndDeleted() throws Exception {
        String project = "g3" + System.currentTimeMillis();
        String title = "t" + System.currentTimeMillis();
        MockHttpServletResponse response = new MockHttpServletResponse();
        new ContractUpLoadServlet().doPost(upload(project, title, "contract.doc", "signed".getBytes("UTF-8")), response);
        File stored = new File(ProgramStart.WEB_ROOT + "ContractDocument" + File.separator + project + File.separator + title + ".doc");
        assertTrue(stored.isFile());
        assertEquals(6, stored.length());
        assertEquals(stored.getCanonicalPath(), new File(response.getContentAsString()).getCanonicalPath());

        MockHttpServletRequest delete = new MockHttpServletRequest(ProgramStart.CONTEXT, "POST", "/ContractDeleteServlet");
        delete.addParameter("projectId", project);
        delete.addParameter("titleRand", title);
        delete.addParameter("fileName", "contract.doc");
        MockHttpServletResponse deleted = new MockHttpServletResponse();
        new ContractDeleteServlet().doPost(delete, deleted);
        assertEquals("1", deleted.getContentAsString());
        assertFalse(stored.exists());
        stored.getParentFile().delete();
    }

    /** A document whose name has no extension is deleted again as well. */
    @Test
    public void documentWithoutExtensionIsDeleted() throws Exception {
        String project = "g3" + System.currentTimeMillis();
        String title = "n" + System.currentTimeMillis();
        new ContractUpLoadServlet().doPost(upload(project, title, "contract", "signed".getBytes("UTF-8")), new MockHttpServletResponse());
        MockHttpServletRequest delete = new MockHttpServletRequest(ProgramStart.CONTEXT, "POST", "/ContractDeleteServlet");
        delete.addParameter("projectId", project);
        delete.addParameter("titleRand", title);
        delete.addParameter("fileName", "contract");
        MockHttpServletResponse deleted = new MockHttpServletResponse();
        new ContractDeleteServlet().doPost(delete, deleted);
        assertEquals("1", deleted.getContentAsString());
        new File(ProgramStart.WEB_ROOT + "ContractDocument" + File.separator + project).delete();
    }

    /** A stored document is downloaded by the path the upload answered (document management); a file outside the folder is not. */
    @Test
    public void documentIsDownloadedOnlyFromTheFolder() throws Exception {
        ProgramStart.start();
        String project = "g3" + System.currentTimeMillis();
        String title = "d" + System.currentTimeMillis();
        MockHttpServletResponse stored = new MockHttpServletResponse();
        new ContractUpLoadServlet().doPost(upload(project, title, "plan.doc", "signed".getBytes("UTF-8")), stored);
        String realPath = SessionConfigListener.realPath;
        SessionConfigListener.realPath = ProgramStart.CONTEXT.getRealPath(""); // as the listener sets it at the start
        File outside = File.createTempFile("doc", ".txt");
        try {
            DocumentManagementService service = ServiceFactory.getInstance().getDocumentManagementService();
            JSONObject params = new JSONObject();
            params.put("path", stored.getContentAsString());
            MockHttpServletResponse got = new MockHttpServletResponse();
            service.downloadDocument(params, got, "Mozilla");
            assertEquals("signed", got.getContentAsString());
            java.nio.file.Files.write(outside.toPath(), "outside".getBytes("UTF-8"));
            params.put("path", outside.getPath());
            got = new MockHttpServletResponse();
            service.downloadDocument(params, got, "Mozilla");
            assertEquals(0, got.getContentAsByteArray().length);
        } finally {
            SessionConfigListener.realPath = realPath;
            outside.delete();
            new File(stored.getContentAsString()).delete();
            new File(stored.getContentAsString()).getParentFile().delete();
        }
    }

    @Test
    public void projectOutsideTheFolderIsRefused() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        new ContractUpLoadServlet().doPost(upload("../WEB-INF", "x" + System.currentTimeMillis(), "a.doc", new byte[] {1}), response);
        assertEquals(400, response.getStatus());
    }
}
