/*
 * Holds running totals for one test run: case and component counts by outcome, instances per role
 * and user, work lines grouped by type, and per-set request totals. Callers pass deltas to the
 * increase methods instead of setting absolute values. The getters hand out the live maps, so
 * changes made by a caller are shared with this object. reset() zeroes every counter and clears
 * the role, user and work-line maps, but leaves setList_reqTotal as it is.
 */
package com.ralrivo.tc.runner;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class RuntimeStatistics {
	private int totalCases;
	private int totalComs;

	private int successComs;
	private int failedComs;
	private int runningComs;
	private int successCases;
	private int failedCases;
	private int runningCase;
	
	/**
	 * Filled by both setRoleCount(String), which adds one, and increaseRoleCount, which adds any
	 * amount, so the two can be mixed.
	 */
	private Map<String,Integer> roleCount = new HashMap<String,Integer>();//<role名字,role实例数>
	private Map<String,Integer> userCount = new HashMap<String,Integer>();//<user名字,user实例数>
	
	/**
	 * Work lines keyed by WLInfo.getType(), each type holding its lines in the order they were
	 * added.
	 */
	private Map<Integer, Vector<WLInfo>> workLines = new HashMap<Integer,Vector<WLInfo>>();
	
	private Map<String, Map<String,Integer[]>> setList_reqTotal  = new HashMap<String, Map<String,Integer[]>>();

	public Map<String, Map<String,Integer[]>> getSetList_reqTotal() {
		return setList_reqTotal;
	}

	public void setSetList_reqTotal(Map<String, Map<String,Integer[]>> setList_reqTotal) {
		this.setList_reqTotal = setList_reqTotal;
	}

	public int getFailedCases() {
		return failedCases;
	}

	public void increaseFailedCases(int failedCases) {
		this.failedCases += failedCases;
	}

	public int getFailedComs() {
		return failedComs;
	}

	public void increaseFailedComs(int failedComs) {
		this.failedComs += failedComs;
	}
	
	/**
	 * Adds one instance to the role, starting at 1 the first time. If "A" already holds 3, the
	 * call leaves 4.
	 */
	public void setRoleCount(String role) {
		Object count = roleCount.get(role);
		if(count == null) {
			roleCount.put(role, 1);
		} else {
			int i = Integer.parseInt(count.toString());
			roleCount.put(role, i + 1);
		}
	}

	public Map<String, Integer> getRoleCount() {
		return roleCount;
	}
	
	/**
	 * The order follows the HashMap key order, which is not sorted or stable.
	 */
	public String [] getRoleNameArray() {
		Set<String> set = roleCount.keySet();
		String[] rns = new String[set.size()];
		return set.toArray(rns);
	}
	
	/**
	 * A missing role counts as 0 before the delta is added, so increaseRoleCount("B", 2) on an
	 * empty map stores 2.
	 */
	public void increaseRoleCount(String role, int count) {
		Integer i = roleCount.get(role);
		if(i == null) {
			i = new Integer(0);
		}
		i += count;
		roleCount.put(role, i  );
	}
	
	public void increaseUserCount(String user, int count) {
		Integer i = userCount.get(user);
		if(i == null) {
			i = new Integer(0);
		}
		i += count;
		userCount.put(user, i  );
	}
	

	/**
	 * Replaces the map itself rather than copying it, so a later reset() clears the map the caller
	 * passed in.
	 */
	public void setRoleCount(Map<String, Integer> roles) {
		this.roleCount = roles;
	}
	
	public int getRunningCase() {
		return runningCase;
	}

	public void increaseRunningCases(int runningCase) {
		this.runningCase += runningCase;
	}

	public int getRunningComs() {
		return runningComs;
	}

	public void increaseRunningComs(int runningComs) {
		this.runningComs += runningComs;
	}

	public int getSuccessCases() {
		return successCases;
	}

	public void increaseSuccessCases(int successCases) {
		this.successCases += successCases;
	}

	public int getSuccessComs() {
		return successComs;
	}

	public void increaseSuccessComs(int successComs) {
		this.successComs += successComs;
	}

	public int getTotalCases() {
		return totalCases;
	}
	
	/**
	 * The done count includes running cases. For example, 3 success, 1 failed and 2 running give
	 * 6.
	 */
	public int getTotalDoneCases() {
		return successCases + failedCases + runningCase;
	}
	
	public int getTotalDoneComs() {
		return successComs + failedComs + runningComs;
	}

	public void increaseTotalCases(int totalCases) {
		this.totalCases += totalCases;
	}

	public int getTotalComs() {
		return totalComs;
	}

	public void increaseTotalComs(int totalComs) {
		this.totalComs += totalComs;
	}

	public Map<String, Integer> getUserCount() {
		return userCount;
	}

	public void setUsers(Map<String, Integer> users) {
		this.userCount = users;
	}

	public Map<Integer, Vector<WLInfo>> getWorkLines() {
		return workLines;
	}
	
	public void setWorkLines(Map<Integer, Vector<WLInfo>> workLines) {
		this.workLines = workLines;
	}
	
	/**
	 * Creates the vector for a new type when needed, then appends the line.
	 */
	public void addWorkLine(WLInfo wli){
		Vector<WLInfo> vwli = workLines.get(wli.getType());
		if(vwli == null){
			vwli = new Vector<WLInfo>();
			workLines.put(wli.getType(), vwli );
		}
		vwli.add(wli);
	}
	
	/**
	 * Puts a fresh empty vector under the type, which discards any lines already stored for it.
	 */
	public void addWorkLineType(int wlType){
	   workLines.put(wlType, new Vector<WLInfo>() );
	}

	public void reset() {
		totalComs = 0;
		totalCases = 0;
		failedComs =0;
		successComs =0;
		runningComs =0;
		failedCases =0;
		successCases =0;
		runningCase =0;
		roleCount.clear();
		userCount.clear();
		workLines.clear();
	}
	
}
