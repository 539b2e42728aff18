/*
 * Declares a service contract with no implementation shown. Most methods take and return
 * net.sf.json objects, so the keys each one reads and writes are fixed only by the implementing
 * class. Some methods instead take a table name, run id and case id as separate arguments, and a
 * few return a plain String, int, list or byte array.
 */
package com.lormeria.cbod.flex.mc.service.inter;

import com.ixvavex.manualtest.dao.module.Requirement;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface AutoRunListService {
	
	
	public JSONObject findAll(JSONObject param);
	
	public JSONObject getRunDetailInfo(JSONObject o, String logTableName);
	
	public JSONArray getRunReqDetail(Integer logTableNames, String vaildStatus);
	
	public JSONArray getRunCaseDetail(int logTableName, String vaildStatus);
	
	public JSONObject getCaseLogByRunTable(JSONObject o);
	
	public JSONObject geneErrorSetsTask (JSONObject o);
	
	public JSONObject deleteAutoLogTask (JSONObject o);
	
	public JSONObject getThanRunTable(JSONObject o);

	public JSONObject returnSpecalWrongCase(JSONObject o);

	/**
	 * This method and the next two are the only ones that declare SQLException, so callers must
	 * catch it or pass it on; the other methods declare no checked exception.
	 */
	public JSONObject getRunLogInfos(JSONObject o) throws SQLException;
	
	public JSONObject getFiledByCom(JSONObject o) throws SQLException;

	public byte[] getImgByteByName(JSONObject o) throws SQLException;

	public JSONObject getCaseIdByTableName(JSONObject o);
	
	public JSONObject getRunDependComByRunCase(JSONObject o);
	
	public JSONObject returncomdetail(String comName, String TableName, String runId, String caseId);
	
	public JSONObject deleteAutoLog(JSONObject o);
	
	public JSONObject deleteRunCaseInfo(String comName, String TableName, Integer runId, String caseId);
	
	public JSONObject getSetForAutoLog(JSONObject o);
	
	public String getProjectName(int projectId);
	
	public int getProjectCaseNum(int projectId);
	
	public List<Requirement> getRequirements(int pid ,String device_id);
	
	public JSONObject geneErrorSets(JSONObject o);
	
	public JSONObject canclefluencetoreport(String comName, String TableName, Integer runId, String caseId);
	
	public JSONObject resetfluencetoreport(String comName, String TableName, Integer runId, String caseId);
	
	public JSONObject getAllRunDetailInfo(JSONObject o);
	
	public String getImgPath(JSONObject o);

}
