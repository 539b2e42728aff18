/*
 * Declares the case-log lookups that AllrunCaselogDAO implements: a run's case logs by project and
 * run name, one allrun record, requirement-to-case-table groupings, and getDemRunData, which turns
 * such a grouping plus a case-log list into four requirement counts.
 */
package com.lormeria.cbod.flex.mc.dao.inter;

import com.ixvavex.manualtest.dao.module.Allrun;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public interface IAllrunCaselogDAO {
	public List getCaseLogByProArunName(Integer projectId,int type,String runName,int state);
	public List getLogDemTotal(Integer projectId,String runName);
	public int getDemTotal(Integer projectId,String runName);
	public Allrun getAllRunByRuName(Integer projectId,String runName);
	public List getCaseLogByProArunName2(Integer projectId,String runName);
	public Map<Integer, Vector<String>> getDemTotal2(Vector<String> tableNames,String runname,Integer projectid);
	public int[] getDemRunData(Map map,List logList);
	public List getCaseLogByProArunNameByCycle(Integer projectId,String runName);
	public Map<Integer, Vector<String>> getDemTotal2ByCycle(Vector<String> tableNames,String runname,Integer projectid);
}
