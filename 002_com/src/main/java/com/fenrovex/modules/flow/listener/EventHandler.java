/*
 * Callback for one Activiti event that GlobalEventListener routes to it.
 */
package com.fenrovex.modules.flow.listener;

import org.activiti.engine.delegate.event.ActivitiEvent;

public interface EventHandler {
	
	public void handle(ActivitiEvent event);

}
