/*
 * Declares data-access operations that read requirements by tier path and by attribute, and that
 * write requirement batches from Excel, Word and file lists. It extends IUserInfoDAO. Several
 * overloads share a name and differ only in trailing parameters, so the argument types at a call
 * site pick the operation.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.lormeria.cbod.flex.service.word.bean.ProgressBean;
import com.lormeria.cbod.rptdata.CaseConfigBean;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import java.util.Set;
import net.sf.json.JSONArray;

public abstract interface ITcRequirementExtendDAO extends IUserInfoDAO {
	public abstract String getReqParentPath(List<String> paths,
			Integer projectId) throws SQLException;

	public abstract List<ReqBean> getRequirementByTier(String path,
			Integer projectId, String sql, String setting) throws SQLException;

	public abstract List<ReqBean> getWordRequirementByTier(String path,
			Integer projectId, String sql) throws SQLException;

	public abstract List<ReqBean> getReqByTier(Integer reqId,
			Integer projectId) throws SQLException;

	/**
	 * This overload takes the attribute values as List<String[]>. The other takes a CaseConfigBean
	 * and a column map.
	 */
	public abstract void addReqFromExcel(List<ReqBean> reqList, Integer projectId,
			String userId, Timestamp createTime,
			List<String[]> attributeValues) throws SQLException;

	/**
	 * This overload and the last one in this interface both take seven arguments and differ only
	 * in the final type, String versus Set<Integer>. A null literal in that position matches both
	 * and fails to compile.
	 */
	public abstract void addReqFromWord(List<ReqBean> reqList, Integer projectId,
			String userId, Timestamp createTime, String filePath,
			ProgressBean progress, String contentPath)
			throws SQLException;

	public abstract void updateFromWord(List<ReqBean> reqList, Integer projectId,
			String userId, Timestamp createTime, String filePath,
			ProgressBean progress, String contentPath)
			throws SQLException;

	public abstract List<Integer> getColumn_Seq(Integer projectId,
			Integer reqId, String path) throws SQLException;

	/**
	 * This overload takes a table name and returns a List<String>. The three-argument one returns
	 * a Map<String, Integer>.
	 */
	public abstract List<String> getDynamicAttributeNames(String tableName,
			Integer projectId, Integer versionId, Integer stateId)
			throws SQLException;

	/**
	 * This overload takes the ids as one String and returns a List<String>. The one below takes a
	 * List<Integer> and returns nothing, so its results reach the caller only through the ReqBean
	 * list or stored data.
	 */
	public abstract List<String> getAttributeValueByRQId(String reqIds,
			Integer projectId, Integer versionId) throws SQLException;

	public abstract Map<String, Integer> getDynamicAttributeNames(Integer projectId,
			Integer versionId, Integer stateId) throws SQLException;

	/**
	 * The return type is the concrete HashMap, so implementations must return a HashMap or a
	 * subclass of it.
	 */
	public abstract HashMap<String, HashMap<String, String>> getReqinfo(
			int projectId) throws Exception;

	public abstract HashMap<String, String> getAttributeColumnId(int projectId,
			int versionId) throws SQLException;

	public abstract void addFileReq(List<HashMap<String, String>> fileReqList,
			Integer projectId) throws SQLException;

	public abstract void addReqFromExcel(List<ReqBean> reqList, Integer projectId,
			String userId, Timestamp createTime,
			CaseConfigBean caseConfig, Map<Integer, String> columnMap)
			throws SQLException;

	public abstract void getAttributeValueByRQId(List<Integer> reqIds,
			List<ReqBean> reqList, Integer projectId) throws SQLException;

	public abstract File getWordCurrentRequirementByTier(String path,
			Integer projectId) throws SQLException;

	/**
	 * The only method here that declares IOException as well as SQLException.
	 */
	public abstract void modifyCurrentReq(String path, Integer projectId,
			String content) throws SQLException, IOException;
	
	public abstract ReqBean getReqInfoByIter(String path,
			Integer projectId) throws SQLException;

	/**
	 * Returns Object, so callers cast the result.
	 */
	public abstract Object checkReqIsHasWord(JSONObject req)
			throws SQLException;
	
	/**
	 * This method, getAttributeColumnSeqById and getAttribute declare no checked exception.
	 */
	public abstract Map<String, List<String>> getReqCheckBoxDate(int projectId);

	JSONArray  getAttributeColumnSeqById(JSONArray ids);

	public Map<String, String>   getAttribute(Integer projectId);
	
	public void  addReqFromWord(List<ReqBean> reqs,Integer projectId,String userName,Timestamp currentTime,String artId,ProgressBean progressBean,Set<Integer> allReqId) throws SQLException ;
}
