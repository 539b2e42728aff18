/*
 * Declares run and case maintenance for a project: ownership changes, case step updates, and case
 * file create, read, update and delete. It also covers run statistics, run queries by owner or
 * user, stepping to the next case and deleting a run's cases. It extends IUserInfoDAO, so
 * implementations also carry that interface's members.
 */
package com.lormeria.cbod.flex.mc.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmCaseStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.testcenter.FormBean.ManualCase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

public interface IRunListDAO extends IUserInfoDAO{

	void changeOwner(List<McmCaseBaseinfo> list,
			int projectId, Integer userorgroupId, String type) throws SQLException;
	void upMcmCaseStepsBaseinfo(List<McmCaseStepsBaseinfo> list,
			Integer projectId) throws SQLException;
	/**
	 * getRunInfo returns a plain int array for one run, while getAllRunInfo returns an Integer
	 * array for each string key across the project, given an owner.
	 */
	int[] getRunInfo(String runName,Integer projectId) throws SQLException;
	Map<String,Integer[]> getAllRunInfo(Integer projectId, String owner) throws SQLException;
	McmCaseFile getMcmCaseFileById(Integer projectId, Integer fileid) throws SQLException;
	void addMcmCaseFile(McmCaseFile mcmCaseFile,Integer projectId) throws SQLException;
	void upMcmCaseFile(McmCaseFile mcmCaseFile, Integer projectId) throws SQLException;
	void delMcmCaseFile(McmCaseFile mcmCaseFile, Integer projectId) throws SQLException;
	JSONArray loadNotSateCount(JSONArray array,Integer projectId) throws SQLException;

	/**
	 * This is the only method here that is handed a Connection by the caller, along with the run
	 * and table names the steps belong to.
	 */
	void addMcmCaseStepsBaseinfo(Connection conn,List<ManualCase> steps,
			String runnamne, String tablename, Integer projectId) throws SQLException;

	List<McmRunBaseinfo> findByRunProjectId(Integer projectId, Integer runId,Integer userid) throws SQLException;
	int countMcmRunBaseinfo(int projectId) throws SQLException;
	List<McmRunBaseinfo> queryMcmRunBaseinfo(Integer projectId,String owner,String period,String ApprovalState,String assuser,String users) throws SQLException;
	List<String> getRunidBycurrentUser(String username,Integer projectId) throws SQLException;
	McmCaseBaseinfo getRunCaseInfoById(Integer projectID,String caseId) throws SQLException;
	/**
	 * Takes the current caseId, so the next case is found relative to it within the run for that
	 * user.
	 */
	String getNextRunCaseId(String runName,Integer projectId,Integer userid,String caseId) throws SQLException;
	void deleteRunCase(String runName,Integer projectId) throws SQLException;
}
