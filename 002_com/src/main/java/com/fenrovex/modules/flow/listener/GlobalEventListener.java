/*
 * Activiti listener that sends engine events to Spring beans. The handlers map is keyed by event
 * type name and holds bean ids. For each event, the listener resolves the matching bean as an
 * EventHandler and calls it. Events whose type has no entry are only logged at debug level.
 */
package com.fenrovex.modules.flow.listener;

import com.fenrovex.core.util.SpringContextHolder;

import java.util.HashMap;
import java.util.Map;

import org.activiti.engine.delegate.event.ActivitiEvent;
import org.activiti.engine.delegate.event.ActivitiEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalEventListener implements ActivitiEventListener{
	
	private static Logger logger = LoggerFactory.getLogger(GlobalEventListener.class);
	
	/**
	 * The key is the ActivitiEventType enum name, such as TASK_CREATED, and the value is a Spring
	 * bean id. The map starts empty, so no event is dispatched until setHandlers supplies entries.
	 */
	private Map<String, String> handlers = new HashMap<String, String>();

	@Override
	public void onEvent(ActivitiEvent event) {
		String eventType = event.getType().name();
		logger.debug("envent type is ========>" + eventType);		
		String eventHandlerBeanId = handlers.get(eventType);		
		if(eventHandlerBeanId != null){
			// The bean is resolved again on every event, not cached, and it must implement
			// EventHandler.
			EventHandler handler = SpringContextHolder.getBean(eventHandlerBeanId, EventHandler.class);
			handler.handle(event);
		}
	}

	@Override
	public boolean isFailOnException() {
		// Returning false asks Activiti to log an exception thrown by a handler instead of failing
		// the engine operation that raised the event.
		return false;
	}

	public Map<String, String> getHandlers() {
		return handlers;
	}

	public void setHandlers(Map<String, String> handlers) {
		this.handlers = handlers;
	}
}
