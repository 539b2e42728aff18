/*
 * Keeps one shared factory that caches a TestCaseModuleDAO for each project id, creating it on the
 * first request and returning that same object on every later request.
 */
package com.lormeria.cbod.flex.dao.module;

import java.util.Hashtable;

public class ModuleDaoFactory {
	
	private static ModuleDaoFactory instance = null;
	
	private Hashtable<Integer,TestCaseModuleDAO> testcaseDaoMap = new Hashtable<Integer, TestCaseModuleDAO>();
	
	public static synchronized ModuleDaoFactory getInstance(){
		
		
		if(instance == null){
			instance = new ModuleDaoFactory();
		}
		
		return instance;
	}
	
	
	/**
	 * Synchronized so that two first calls for the same id cannot each create a DAO; a null
	 * projectId throws NullPointerException because Hashtable rejects null keys.
	 */
	public synchronized TestCaseModuleDAO getTestCaseModuleDAO(Integer projectId){
		if(testcaseDaoMap.containsKey(projectId)){
			return testcaseDaoMap.get(projectId);
		}
		TestCaseModuleDAO tcaseDao = new TestCaseModuleDAO();
		testcaseDaoMap.put(projectId, tcaseDao);
		return tcaseDao;
	}

}
