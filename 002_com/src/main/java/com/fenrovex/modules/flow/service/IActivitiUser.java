/*
 * Resolves user strings for an Activiti execution given an expression key.
 */
package com.fenrovex.modules.flow.service;

import java.util.List;

import org.activiti.engine.delegate.DelegateExecution;

public interface IActivitiUser {
	
	
	List<String> getUser(DelegateExecution exec, String expressionKey) throws Exception;
	

}
