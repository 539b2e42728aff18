/*
 * Declares data-access operations for scenes: deleting and copying them, storing and reading their
 * arguments, querying the components they depend on, and generating and reading their cases.
 * getComIds and getCaseBySceneId return the List<Allcase> that getComField and getCaseData take.
 * getComField returns the Map<Integer, List<String[]>> that getCaseData takes as comFields.
 * getCaseTableNameSceneId returns the Map<Integer, String[]> that createHandCase and
 * createAutoCase take as tableNames.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.model.Role;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.testcenter.FormBean.ManualCase;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.map.LinkedMap;

public abstract interface ITcSceneDAO extends IUserInfoDAO {
	/**
	 * Takes an int array, so several scenes can be removed in one call.
	 */
	public abstract boolean deleteScene(int projectId, int[] sceneIds)
			throws SQLException;

	/**
	 * The boxed Integer result can hold null, and no checked exception is declared.
	 */
	public abstract Integer getSceneId(int projectId, String sceneName);

	public abstract List<ComponentBean> getAllComponent(String componentIds,
			Integer projectId) throws SQLException;

	public abstract List<JSONObject> queryReqSceneByReqId(int reqId,
			int projectId, String condition) throws SQLException;

	/**
	 * addIOArg takes a user id, while addHandIOArg takes a String-to-String value map instead.
	 * Both return boolean.
	 */
	public abstract boolean addIOArg(List<Argument> args, int sceneId,
			int projectId, String userId) throws SQLException;

	public abstract boolean addHandIOArg(List<Argument> args, int sceneId,
			int projectId, Map<String, String> valueMap) throws SQLException;

	/**
	 * One overload selects by an int type, the other by a list of arguments.
	 */
	public abstract void removeIOArg(int sceneId, int projectId, int type)
			throws SQLException;

	public abstract void removeIOArg(List<Argument> args, int sceneId,
			int projectId) throws SQLException;

	public abstract List<ManualCase> queryManualScene(int reqId, int projectId)
			throws SQLException;

	public abstract List<Argument> getIOArg(int sceneId, int projectId, int type)
			throws SQLException;

	public abstract JSONArray loadAllScence(JSONObject req)
			throws Exception;

	public abstract JSONArray getGenerateCaseDataBySceneId(int sceneId, int projectId,
			int userId) throws SQLException;

	public abstract List<Argument> getHandIOArg(int sceneId, int projectId,
			int type) throws SQLException;

	/**
	 * Declares Exception, so callers must handle the broadest checked type.
	 */
	public abstract Allcase generateCaseGroup(int sceneId, String groupName,
			int projectId) throws Exception;

	public abstract Map<Integer, String[]> getCaseTableNameSceneId(int sceneId,
			int projectId) throws SQLException;

	/**
	 * Takes userId as a String, whereas createAutoCase takes it as an Integer plus a case name and
	 * a scene id.
	 */
	public abstract void createHandCase(List<Allcase> cases,
			List<Argument> args, Map<Integer, String[]> tableNames,
			String sceneGroup, String userId, int projectId)
			throws SQLException;

	public abstract List<String[]> queryDependComData(int sceneId, int comId,
			int projectId, int userId, String condition)
			throws SQLException;

	public abstract Map<String, String> getAllParamsFromSceneDefine(int sceneId,
			int projectId) throws SQLException;

	public abstract List<Allcase> getComIds(int sceneId, int projectId)
			throws SQLException;

	public abstract Map<Integer, List<String[]>> getComField(List<Allcase> coms,
			int projectId) throws SQLException;

	public abstract Map<Integer, List<String[]>> getShowComField(List<Allcase> coms,
			int projectId) throws SQLException;

	public abstract void createAutoCase(List<Allcase> cases,
			List<Argument> args, Map<Integer, String[]> tableNames,
			String sceneGroup, Integer userId, String caseName,
			int sceneId, int projectId) throws SQLException;

	public abstract List<Allcase> getCaseBySceneId(int sceneId, int projectId)
			throws SQLException;

	public abstract List<JSONObject> getCaseData(List<Allcase> cases,
			List<Allcase> coms, Map<Integer, List<String[]>> comFields,
			Integer sceneId, Integer projectId) throws SQLException;

	public abstract void updateCheckPointValue(List<Argument> args,
			int sceneId, int projectId) throws SQLException;

	public abstract void copyHandDataToAuto(Map<String, String> params,
			int sceneId, int projectId) throws SQLException;

	public abstract List<Role> getAllRoleUsers(Integer projectId)
			throws SQLException;

	public abstract List<JSONObject> querySceneDependCom(Integer sceneId,
			Integer projectId) throws SQLException;

	public abstract JSONObject querySenceBaseInfo(Integer sceneId,
			Integer projectId) throws SQLException;

	public abstract JSONArray querySceneByReq(JSONObject req, int versionId)
			throws SQLException;

	/**
	 * Returns a raw List, so callers cast its elements themselves.
	 */
	public abstract List queryCaseByCondition(JSONObject col_seqMap, int proId)
			throws SQLException;

	public abstract void unbindCaseDao(JSONObject Cases) throws SQLException;

	public abstract List<String> getAllCaseDataByColumnName(int sceneId,
			int projectId, String columnName) throws SQLException;

	public abstract boolean createAutoCaseFromExcel(List<Allcase> allCase,
			String sceneGroup, Integer userId, Integer sceneId,
			List<Argument> pms) throws SQLException;

	/**
	 * copyScene and saveMove declare no checked exception. The boxed copyCase accepts null.
	 */
	public abstract boolean copyScene(int sourceReqId, int targetReqId,
			List<Integer> sceneIds, String userId, Boolean copyCase);

	public abstract boolean saveMove(JSONArray moves, int projectId);

	public abstract JSONObject querySceneDependComData(int sceneId,
			int projectId) throws SQLException;

	public abstract JSONObject querySceneIdBySceneName(int reqId,
			String sceneName, Integer projectId) throws SQLException;

	public abstract List<String[]> queryAllTargetComData(String tableName,
			int comId, int sceneId, int projectId) throws SQLException;

	/**
	 * A Commons Collections LinkedMap keeps insertion order, so iteration follows the order in
	 * which entries were put in.
	 */
	public abstract LinkedMap loadComDataList(Integer comId,
			Integer projectId) throws SQLException;

	public abstract List<JSONObject> queryAllcaseLevel() throws SQLException;

	public abstract boolean updateTCDSenceName(int sceneId, int projectId,
			String oldName, String newName) throws SQLException;
}
