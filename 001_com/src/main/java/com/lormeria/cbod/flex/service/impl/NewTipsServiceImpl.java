/*
 * Counts new bug notices in memory for each project and user pair, keyed as projectId_userId.
 * setBugNews adds one to a count; getBugNews returns it and removes the key, so each count is
 * delivered once and later calls return 0 until new notices arrive.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.service.inter.INewTipsService;

import java.util.Hashtable;

import net.sf.json.JSONObject;

public class NewTipsServiceImpl implements INewTipsService
{
	private static Hashtable<String,Integer> bugNewsContainer = new Hashtable<String, Integer>();
	@Override
	public JSONObject getBugNews(JSONObject param)
	{
		JSONObject returnObj = new JSONObject();
		try
		{
			String key = param.getString("projectId")+"_"+param.getString("userId");
			// Locking the map keeps the check, read and remove together, so an increment cannot
			// slip in and be lost.
			synchronized(bugNewsContainer)
			{
				if(bugNewsContainer.containsKey(key))
				{
					returnObj.put("bugNum", bugNewsContainer.get(key));
					bugNewsContainer.remove(key);
				}else
				{
					returnObj.put("bugNum", 0);
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return returnObj;
	}
	
	public static void setBugNews(int projectId,int userId)
	{
		String key = projectId+"_"+userId;
		synchronized(bugNewsContainer)
		{
			if(bugNewsContainer.containsKey(key))
			{
				bugNewsContainer.put(key,bugNewsContainer.get(key).intValue()+1);
			}else
			{
				bugNewsContainer.put(key, 1);
			}
		}
	}

}
