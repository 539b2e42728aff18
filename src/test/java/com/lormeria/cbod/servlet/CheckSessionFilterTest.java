package com.lormeria.cbod.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.ProgramStart;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import net.sf.json.JSONObject;

/** The session filters in front of every *.do request, and the end of a session (SessionConfigListener). */
public class CheckSessionFilterTest {

    @BeforeClass
    public static void start() throws Exception {
        ProgramStart.start();
    }

    private static MockHttpServletRequest request(String uri, MockHttpSession session) {
        MockHttpServletRequest request = new MockHttpServletRequest(ProgramStart.CONTEXT, "POST", uri);
        if (session != null) {
            request.setSession(session);
        }
        return request;
    }

    @Test
    public void requestWithoutALoggedInUserIsSentToLogin() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        MockFilterChain chain = new MockFilterChain();
        new CheckSessionFilter().doFilter(request("/tcCase.do", new MockHttpSession(ProgramStart.CONTEXT)), response, chain);
        assertNull(chain.getRequest());
        assertEquals("gotoLogin", JSONObject.fromObject(response.getContentAsString()).getString("errorInfo"));

        chain = new MockFilterChain();
        new CheckSessionFilter().doFilter(request("/login.do", null), new MockHttpServletResponse(), chain);
        assertNotNull(chain.getRequest());
    }

    @Test
    public void ganttChartCallPassesWithoutASessionOnlyToTheGanttAction() throws Exception {
        MockHttpServletRequest request = request("/tcCase.do", new MockHttpSession(ProgramStart.CONTEXT));
        request.addHeader("referer", "http://localhost/ProcessGantt.swf");
        MockFilterChain chain = new MockFilterChain();
        new CheckSessionFilter().doFilter(request, new MockHttpServletResponse(), chain);
        assertNull(chain.getRequest());

        request = request("/remoteGantt.do", new MockHttpSession(ProgramStart.CONTEXT));
        request.addHeader("referer", "http://localhost/ProcessGantt.swf");
        chain = new MockFilterChain();
        new CheckSessionFilter().doFilter(request, new MockHttpServletResponse(), chain);
        assertNotNull(chain.getRequest());
    }

    @Test
    public void loggedInUserPassesAndLogoutIsForwarded() throws Exception {
        MockHttpSession session = new MockHttpSession(ProgramStart.CONTEXT);
        session.setAttribute("Summary", ProgramStart.admin(-1));
        MockFilterChain chain = new MockFilterChain();
        new CheckSessionFilter().doFilter(request("/tcCase.do", session), new MockHttpServletResponse(), chain);
        assertNotNull(chain.getRequest());

        MockHttpServletResponse response = new MockHttpServletResponse();
        chain = new MockFilterChain();
        new CheckSessionFilter().doFilter(request("/logout.do", session), response, chain);
        assertNull(chain.getRequest());
        assertEquals("/login.do?oper=logout", response.getForwardedUrl());
    }

    @Test
    public void allowedFilterWantsTheUserRegisteredForTheSession() throws Exception {
        MockHttpSession session = new MockHttpSession(ProgramStart.CONTEXT);
        MockHttpServletRequest request = request("/tcCase.do", session);
        request.addParameter("userType", "admin");
        request.addParameter("projType", "-1");
        MockHttpServletResponse response = new MockHttpServletResponse();
        MockFilterChain chain = new MockFilterChain();
        new CheckAllowedFilter().doFilter(request, response, chain);
        assertNull(chain.getRequest());
        assertEquals("http://localhost:80/newlogin.jsp", response.getRedirectedUrl());

        StringUtilInitData.setUserSessionInfo(session.getId(), "admin", "-1", ProgramStart.admin(-1));
        chain = new MockFilterChain();
        new CheckAllowedFilter().doFilter(request, new MockHttpServletResponse(), chain);
        assertNotNull(chain.getRequest());
        StringUtilInitData.sessionUserInfoDestroyed(session.getId());
    }

    @Test
    public void endedSessionIsForgotten() throws Exception {
        MockHttpSession session = new MockHttpSession(ProgramStart.CONTEXT);
        UserSummary summary = ProgramStart.admin(-1);
        session.setAttribute("Summary", summary);
        StringUtilInitData.setUserSessionInfo(session.getId(), "admin", "-1", summary);
        new SessionConfigListener().sessionDestroyed(new javax.servlet.http.HttpSessionEvent(session));
        assertEquals(false, StringUtilInitData.checkSessionDestroyed(session.getId()));
    }
}
