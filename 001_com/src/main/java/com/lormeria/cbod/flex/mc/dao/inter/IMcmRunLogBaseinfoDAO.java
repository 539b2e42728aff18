/*
 * Declares run-log lookups for a project: filtered and sorted run lists, one run log by id, the
 * user listing, and requirement tallies. getCaseByReq yields a requirement-to-tables map, and the
 * int-returning getFailDem takes a map of that same shape together with a list of case logs.
 */
package com.lormeria.cbod.flex.mc.dao.inter;

import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

public interface IMcmRunLogBaseinfoDAO {
	public List selectByAnyProperty(Map properties ,Integer projectId);
	public JSONObject getAlluser(int projectId)throws SQLException;
	public McmRunLogBaseinfo findById(Integer projectId, Integer runLogId);
	public List sortRunList(Map properties ,Integer projectId);
	public int getDemTotal(Integer projectId);
	public Map<Integer, Vector<String>> getCaseByReq(Integer reqId,Integer projectId); 
	public List<McmCaseLogBaseinfo> getFailDem(Integer reqId,Integer projectId);
	public List  getSuccessDem(String runName,Integer projectId);
	public int getFailDem(Map<Integer, Vector<String>> reqTables,List<McmCaseLogBaseinfo> logs);
}
