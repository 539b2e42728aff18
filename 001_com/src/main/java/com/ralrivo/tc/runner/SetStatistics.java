/*
 * Collects size figures for one test set: case and component counts, components per role, and
 * components per work line keyed by run id. The set methods overwrite a value, and the add methods
 * accumulate onto it. The map overloads merge a whole map entry by entry through the single-key
 * versions. Getters return the live maps.
 */
package com.ralrivo.tc.runner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class SetStatistics {
	
	private int caseCount;
	private int comCount;
	private final Map<String, String> setName = new HashMap<String, String>();
	private final Map<String, Integer> roleCount = new HashMap<String, Integer>();
	private final Map<Integer,Integer> wlComCount = new HashMap<Integer,Integer>(); //线路组件数
	private final Map<Integer, Vector<String>> wlRoleCount = new HashMap<Integer, Vector<String>>();  //线路role数
	
	public int getCaseCount() {
		return caseCount;
	}


	public int getComCount() {
		return comCount;
	}


	public void setCaseCount(int caseCount) {
		this.caseCount = caseCount;
	}


	public void setComCount(int comCount) {
		this.comCount = comCount;
	}


	public void addCaseCount(int caseCount) {
		this.caseCount += caseCount;
	}


	public void addComCount(int comCount) {
		this.comCount += comCount;
	}
	
	/**
	 * Overwrites any earlier count for the role, unlike addRoleCount.
	 */
	public void setRoleCount(String roleName, int comCount) {
		roleCount.put(roleName, comCount);
	}
	
	public void setWLCount(Integer runid, int comCount) {
		wlComCount.put(runid, comCount);
	}


	public Map<String, Integer> getRoleCount() {
		return roleCount;
	}
	
	public Map<Integer, Integer> getWLCount() {
		return wlComCount;
	}


	/**
	 * The first call stores the given count, and later calls add to it. Adding 2 and then 3 for
	 * "R" leaves 5.
	 */
	public void addRoleCount(String roleName, int comCount) {
		Integer i = roleCount.get(roleName);
		if(i == null) {
			i = new Integer(comCount);
		} else {
			i += comCount;
		}
		roleCount.put(roleName, i);
	}

	
	/**
	 * Each value is unboxed into the int parameter, so a null value in mrc throws
	 * NullPointerException.
	 */
	public void addRoleCount(Map<String, Integer> mrc) {
		Iterator<Map.Entry<String, Integer>> i = mrc.entrySet().iterator();
		while(i.hasNext()) {
			Map.Entry<String, Integer> mesi = i.next();
			addRoleCount(mesi.getKey(), mesi.getValue());
		}
	}

	/**
	 * Works like addRoleCount but is keyed by run id.
	 */
	public void addWLCount(Integer runid, int comCount) {
		Integer i = wlComCount.get(runid);
		if(i == null) {
			i = new Integer(comCount);
		} else {
			i += comCount;
		}
		wlComCount.put(runid, i);
	}

	
	public void addWLCount(Map<Integer, Integer> mrc) {
		Iterator<Map.Entry<Integer, Integer>> i = mrc.entrySet().iterator();
		while(i.hasNext()) {
			Map.Entry<Integer, Integer> mesi = i.next();
			addWLCount(mesi.getKey(), mesi.getValue());
		}
	}


	
	
}
