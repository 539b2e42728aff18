package com.lormeria.cbod.servlet;

import static org.junit.Assert.assertEquals;

import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpSessionEvent;

import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

import com.lormeria.cbod.ProgramStart;

/** The listener reads the session time and the schedule switch from web.xml's context parameters. */
public class SessionConfigListenerTest {

    @Test
    public void contextStartReadsTheSessionTime() throws Exception {
        MockServletContext context = new MockServletContext("file:" + ProgramStart.WEB_ROOT, new FileSystemResourceLoader());
        context.addInitParameter("SessionTime", "45");
        context.addInitParameter("isScheduleOpen", "0");
        context.addInitParameter("ScheduleTime", "1");
        SessionConfigListener listener = new SessionConfigListener();
        listener.contextInitialized(new ServletContextEvent(context));
        assertEquals(Integer.valueOf(45), SessionConfigListener.sessionTime);
        assertEquals(context.getRealPath(""), SessionConfigListener.realPath);
        MockHttpSession session = new MockHttpSession(context);
        listener.sessionCreated(new HttpSessionEvent(session));
        assertEquals(45 * 60, session.getMaxInactiveInterval());
    }
}
