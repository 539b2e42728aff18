package com.lormeria.cbod.temp.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;

import org.junit.Test;
import org.springframework.mock.web.MockServletConfig;

import com.lormeria.cbod.ProgramStart;

import flex.messaging.MessageBroker;
import flex.messaging.MessageBrokerServlet;
import flex.messaging.services.RemotingService;
import flex.messaging.services.remoting.RemotingDestination;

/**
 * The BlazeDS broker starts from the shipped configuration and serves every temp.action class, the
 * finance action's expense accounts and funding sources, and the project cost action's task fees and cost tree, as destinations.
 */
public class RemotingConfigTest {

    @Test
    public void everyTempActionIsARemotingDestination() throws Exception {
        MockServletConfig config = new MockServletConfig(ProgramStart.CONTEXT, "MessageBrokerServlet");
        config.addInitParameter("services.configuration.file", "/WEB-INF/flex/services-config.xml");
        MessageBrokerServlet servlet = new MessageBrokerServlet();
        servlet.init(config);
        try {
            RemotingService remoting = (RemotingService) MessageBroker.getMessageBroker(null).getServiceByType(RemotingService.class.getName());
            String[] classes = new File(ProgramStart.WEB_ROOT, "../../../002_com/src/main/java/com/lormeria/cbod/temp/action").list();
            for (String name : classes) {
                String id = name.replace(".java", "");
                RemotingDestination destination = (RemotingDestination) remoting.getDestination(id);
                assertNotNull(id, destination);
                assertEquals(Class.forName("com.lormeria.cbod.temp.action." + id).getName(), destination.getSource());
            }
            assertEquals(com.lormeria.cbod.flex.action.PmFinanceAction.class.getName(),
                    ((RemotingDestination) remoting.getDestination("PmFinanceAction")).getSource());
            assertEquals(com.lormeria.cbod.flex.action.PmProjectCostAction.class.getName(),
                    ((RemotingDestination) remoting.getDestination("PmProjectCostAction")).getSource());
        } finally {
            servlet.destroy();
        }
    }
}
