/*
 * Counts new-bug notices per project and user in one static table shared by every instance:
 * setBugNews increments the count for a pair, and getBugNews returns it and removes it, so each
 * count is reported once.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.service.inter.INewTipsService;

import java.util.Hashtable;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NewTipsServiceImpl implements INewTipsService {
	private static Log log = LogFactory.getLog(NewTipsServiceImpl.class);
	
	/**
	 * Keys are projectId_userId, so project 7 and user 3 give "7_3".
	 */
	private static Hashtable<String, Integer> bugNewsContainer = new Hashtable<String, Integer>(); 

	@Override
	public JSONObject getBugNews(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			String key = param.getString("projectId") + "_" + param.getString("userId");
			// Check, read and remove happen under one lock, so an increment from setBugNews cannot
			// be lost between reading and removing.
			synchronized(bugNewsContainer) {
				if(bugNewsContainer.containsKey(key)){
					returnObj.put("bugNum",bugNewsContainer.get(key));
					bugNewsContainer.remove(key);
				} else {
					returnObj.put("bugNum",0);
				}
			}
		} catch (Exception e) {
			// If projectId or userId is missing, getString throws and an empty object without
			// bugNum is returned.
			log.error(e.getMessage());
			e.printStackTrace();
		} 
		return returnObj;
	}
	
	public static void setBugNews(int projectId, int userId){
		String key = projectId + "_" + userId;
		synchronized(bugNewsContainer) {
			if(bugNewsContainer.containsKey(key)){
				bugNewsContainer.put(key, bugNewsContainer.get(key)+1);
			} else {
				bugNewsContainer.put(key, 1);
			}
		}
	}

	/**
	 * Returns the shared table itself.
	 */
	public Hashtable<String, Integer> getBugNewsContainer() {
		return bugNewsContainer;
	}

}
