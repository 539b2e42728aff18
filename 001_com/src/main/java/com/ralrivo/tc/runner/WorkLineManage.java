/*
 * Keeps one process-wide map of work-line entries, with a reserved "restTime" key, behind an
 * eagerly created singleton. Callers store and remove entries by key. getValue returns the value
 * of the last non-restTime entry in HashMap iteration order, and getRestTime gives "" when none is
 * set.
 */
package com.ralrivo.tc.runner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WorkLineManage {
	private static WorkLineManage instance = new WorkLineManage();
	
	private static Map<String,String> workLineMap=new HashMap<String,String>();

	private WorkLineManage () {}

	public static WorkLineManage getInstance() {
		return instance;
	}
	
	public void saveRunningWorkLine1(String key,String value)
	{
		workLineMap.put(key, value);
	}
	
	public void saveRestTime1(String time)
	{
		workLineMap.put("restTime", time);
	}

	/**
	 * The argument is looked up as a key; the result is true when that key maps to a non-null
	 * value.
	 */
	public boolean isRunningExit1(String value)
	{
		return workLineMap.get(value) != null;
	}
	
	public void removeRunnedWorkLine1(String value)
	{
		workLineMap.remove(value);
	}
	
	public void removeAll1()
	{
		if(workLineMap.size() == 0)
			return;
		
		workLineMap.clear();
		Iterator iter = workLineMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			workLineMap.remove(entry.getKey().toString());

		}

	}
	
	public boolean isHavingWorkLine1()
	{
		// The count includes the restTime entry, so one work line plus restTime gives true, while
		// a single entry alone gives false.
		return workLineMap.size()>1;
	}
	
	public  String getValue()
	{
		Iterator iter = workLineMap.entrySet().iterator();
		String value = null;
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			if(!entry.getKey().equals("restTime"))
			value = entry.getValue().toString();
		}
		
		return value;
	}
	
	public String getRestTime()
	{
		return workLineMap.get("restTime")==null?"":workLineMap.get("restTime").toString();
	}

}
