/*
 * Declares the queries and edits behind the automated run list: a paged run listing with a
 * matching count, case logs, comparison data, error images, requirement totals, deletions and
 * report toggles. Nearly all of them are keyed by a project id, and most also by a run name.
 * Because it extends IUserInfoDAO, an implementation must also provide that interface's members.
 */
package com.lormeria.cbod.flex.mc.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.manualtest.dao.module.RunLogInfo;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IAutoRunListDAO extends IUserInfoDAO{
	/**
	 * start and limit page the result. getAllCount takes the same projectId and paramsMap, though
	 * in a different argument order, so a pager can size the listing that getAll pages through.
	 */
	List<Allrun> getAll(int projectId,int start,int limit,String orderSt,Map<String,String> paramsMap) throws SQLException;
	int getAllCount(int projectId,Map<String,String> paramsMap,String orderSt) throws SQLException;
	List<Map<String,String>> getAutoRunReq(int projectId, String runName);
	JSONArray getAutoRunCase(int projectId, String runname);
	/**
	 * Two overloads share this name: this one returns a per-key list of strings for one run, while
	 * the one below returns a single int for the whole project and takes no run name.
	 */
	Map<Integer, List<String>> getDemTotal(String runName, Integer projectId) throws SQLException;
	int getDemTotal(Integer projectId) throws SQLException;
	JSONObject getCaseLogByRunTable(int projectId,int logtype,String runName,String casename,int start,int limit,String order) throws Exception;
	List<JSONObject> get_Than_CaseLogByRunTable(int projectId,String runName) throws Exception;
	List<JSONObject> get_ModuleCase(int projectId,String runName,int caseid) throws Exception;
	void QueryCase_IoValue(List<JSONObject> listLog,int projectId) throws Exception;
	void insertCaseModule(int projectId,List<JSONObject> listLog,int userid) throws Exception;
	RunLogInfo getRunLogInfos(Integer projectId,String runname,String tablename,String version,String setName) throws SQLException;
	/**
	 * Returns the image as raw bytes, whereas getImgPath at the end returns a path string for an
	 * image located by user name and error set.
	 */
	byte[] getImgByteByName(int projectId,String runName,String tableName,String errorTableName,String imgName) throws IOException, SQLException;
	int getCaseIdByTableName(int projectId,String tableName) throws SQLException;
	List<String[]> getRunComByCase(String runname,String tablename,String eastablename,int projectId,String compare) throws SQLException;
	List<String[]> returncomdetail(String runname,String caseName,String eastablename,int projectId) throws SQLException;
	/**
	 * The list returned here has the element type that getcombyrunName and getRunWrongComByCase
	 * accept as wrongCase, so its output can be passed straight to them.
	 */
	List<AllrunCaselog> returnSpecalWrongCase(JSONObject wrongCase,int projectId) throws SQLException;
	@SuppressWarnings("unchecked")
	List getcombyrunName(JSONObject parmObj,int projectId,List<AllrunCaselog> wrongCase) throws SQLException;
	Map<String, Object> getRunWrongComByCase(JSONObject param,int projectId,List<AllrunCaselog> wrongCase) throws SQLException;
	List<String[]> getRunComDatas(Integer projectId,String errtable,String casename,String runname) throws SQLException;
	void deleteAutoLog(JSONObject param);
	void deleteTaskLog(JSONObject parmeObj) throws SQLException;
	List<AllrunCaselog> getCaseLogByProArunNameByCycle(Integer projectId,String runName) throws Exception ;
	JSONObject deleteRunCaseInfo(String runname,String type,Integer projectId,JSONArray ids);
	String getCaseErrorInfoByTableName(int projectId,String runName,String errTable,String tableName) throws SQLException;
	String getProjectName(int projectid);
	int getProjectCaseNum(int projectId);
	public List<Requirement> getRequirements(int projectId,String runName);
	public void geneErrorSets(Integer projectId,String runName,Integer userId, String userName);
	/**
	 * canclefluencetoreport and resetfluencetoreport take the same run, type, project and ids
	 * arguments as deleteRunCaseInfo, and like it they report back through a JSONObject.
	 */
	public JSONObject canclefluencetoreport(String runName,String type,Integer projectId,JSONArray ids);
	public JSONObject resetfluencetoreport(String runName, String type, Integer projectId, JSONArray ids);
	public String getImgPath(int projectId,String userName,String errorSetname,String tableName, String imgName) throws SQLException;
	
}
