package tc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.lormeria.cbod.ProgramStart;

/** The SOAP web service TCWebInterface, served by XFire's servlet at /services/TCWebInterface. */
public class TCWebServletTest {

    private static TCWebServlet servlet;

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
        servlet = new TCWebServlet();
        servlet.init(new MockServletConfig(ProgramStart.CONTEXT, "XFireServlet"));
    }

    private static MockHttpServletRequest request(String method) {
        MockHttpServletRequest request = new MockHttpServletRequest(ProgramStart.CONTEXT, method, "/services/TCWebInterface");
        request.setServletPath("/services");
        request.setPathInfo("/TCWebInterface");
        return request;
    }

    private static String soap(String operation, String args) throws Exception {
        MockHttpServletRequest request = request("POST");
        request.setContentType("text/xml; charset=UTF-8");
        request.addHeader("SOAPAction", "\"\"");
        request.setContent(("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns1:" + operation + " xmlns:ns1=\"http://service.tc\">" + args + "</ns1:" + operation + ">"
                + "</soap:Body></soap:Envelope>").getBytes("UTF-8"));
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(request, response);
        return response.getContentAsString();
    }

    @Test
    public void wsdlNamesTheOperations() throws Exception {
        MockHttpServletRequest request = request("GET");
        request.setQueryString("wsdl");
        request.addParameter("wsdl", "");
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(request, response);
        String wsdl = response.getContentAsString();
        assertTrue(wsdl, wsdl.contains("getXml") && wsdl.contains("addBugWorkflow"));
    }

    @Test
    public void getXmlAnswersTheLengthPrefixedTestMessage() throws Exception {
        String out = soap("getXml", "<ns1:in0>anything</ns1:in0>");
        String expected = "<root><A>测试接口</A></root>";
        int length = expected.getBytes().length + 6;
        String prefix = String.format("%06d", length);
        assertTrue(out, out.replace("&lt;", "<").replace("&gt;", ">").contains(">" + prefix + expected + "<"));
    }

    @Test
    public void addBugWorkflowStartsTheBugsWorkflowInItsProject() throws Exception {
        int project = ProgramStart.project();
        int bugId = 500000 + (int) (System.currentTimeMillis() % 400000);
        String out = soap("addBugWorkflow", "<ns1:in0>1</ns1:in0><ns1:in1>1</ns1:in1><ns1:in2>" + bugId + "</ns1:in2><ns1:in3>"
                + project + "</ns1:in3>");
        assertTrue(out, out.contains(">1</"));
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/testcenter_" + project, "root", "");
                ResultSet rs = conn.createStatement().executeQuery("select count(*) from workflow where workflowid = " + bugId)) {
            rs.next();
            assertEquals(1, rs.getInt(1));
        }
    }
}
