package com.lormeria.cbod.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.springframework.mock.web.MockServletConfig;

import com.lormeria.cbod.ProgramStart;
import com.lormeria.cbod.init.impl.ConfigLoad;
import com.lormeria.cbod.init.impl.StringUtilInitData;

/** The start servlet runs ConfigLoad.load, which reaches the licence check first; the stand-in refuses it. */
public class SimpleWorkflowInitServletTest {

    @Test
    public void startReachesTheLicenceCheckAndRefuses() throws Exception {
        new SimpleWorkflowInitServlet().init(new MockServletConfig(ProgramStart.CONTEXT, "SimpleWorkflowInitServlet"));
        assertEquals(0, StringUtilInitData.validateFlag.intValue());
        assertFalse(new ConfigLoad().load(ProgramStart.CONTEXT.getRealPath("")));
    }
}
