/*
 * Declares the data-access contract for a tree of groups and sets: building and editing nodes,
 * placing cases into sets, recording dependencies, and managing input/output arguments per case
 * and set. Requests and results are mostly passed as net.sf.json objects or plain ids, usually
 * with a project id. A group of methods takes a java.sql.Connection from the caller along with
 * TestSet beans. Because it extends IUserInfoDAO, any implementor must also meet that contract.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.dao.module.Allcase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Two pairs of overloads share names here: addLeaf and removeGroup, and the two isSetNameExist
 * methods. Callers pick one by its parameter list.
 */
public interface ISetDAO extends IUserInfoDAO {
	/**
	 * The auditing states form an int scale of 0, 1 and 2. As interface fields they are implicitly
	 * public static final.
	 */
	int AUDITING_STATE_PREPARE = 0;
	int AUDITING_STATE_READY = 1;
	int AUDITING_STATE_FINISHED = 2;
	
	JSONArray loadSetTree(JSONObject jsonObject) throws Exception;

	JSONArray queryTestSetDepend(JSONObject jsonObject) throws SQLException;

	boolean isDepNameExist(String name, String setId, String tableName, int projectId) throws SQLException;

	JSONObject addSetToSet(JSONObject jsonObject) throws SQLException;

	JSONObject addSceneCaseToSet(List<String[]> dataList, JSONObject jsonObject) throws SQLException;

	/**
	 * Returns nothing, so any outcome must be read back through other queries.
	 */
	void addCaseToSetList(List<String[]> dataList, String caseId, String caseIdPk, String cyclePlanId, String setId, Integer namingTemplate, List<String> setIdList, Integer userId) throws SQLException;

	boolean isGroupExist(int projectId, String tableName, String parentId, int id, int flag) throws SQLException;

	JSONObject addGroup(JSONObject jsonObject) throws SQLException;

	void updateGroup(String oldName, String newName, Integer projectId, int id) throws Exception;

	JSONObject addLeaf(JSONObject jsonObject) throws Exception;

	void updateLeaf(String tableName, String firstID, Integer value, int projectId) throws Exception;

	/**
	 * The removeGroup overload further down omits tableName; the two differ only in that
	 * parameter.
	 */
	void removeGroup(List<Allcase> dataList, int projectId, String tableName) throws SQLException;

	void deleteDependCom(String keyId, Integer projectId, List<String> dataList) throws SQLException;

	void refleshDependCom(JSONObject jsonObject, List<String> dataList) throws SQLException;

	boolean isIOArgNameExist(JSONObject jsonObject) throws SQLException;

	JSONObject addIOArg(List<Argument> argumentList, int caseId, int setId, String type, int projectId, String projectName) throws SQLException;

	/**
	 * Takes caseId as a String, while addIOArg takes it as an int.
	 */
	List<Argument> getIOArg(String caseId, int setId, int projectId) throws SQLException;

	void removeIOArg(List<Argument> argumentList, String caseId, int setId, int projectId, int userId) throws SQLException;

	JSONArray getCaseAllData(String value, int projectId) throws SQLException;

	void updateCaseAllData(JSONObject jsonObject) throws SQLException;

	JSONArray queryDependCaseData(JSONObject jsonObject) throws SQLException;

	JSONObject pasteCase(JSONObject jsonObject) throws SQLException;

	JSONObject cutCase(String sourceId, String targetId, int projectId, String gotoType, Integer userId) throws SQLException;

	/**
	 * projectId is a String here, though most other methods take it as an int or Integer.
	 */
	JSONObject pasteSet(String currentId, String userCaseId, String userCaseName, String projectId, int projectType, Integer userId)
			throws SQLException;

	List<Allcase> loadSetByGroup(String tableName, Integer id, Integer projectId) throws Exception;

	/**
	 * The isSetNameExist overload declared later takes five parameters and declares no checked
	 * exception.
	 */
	boolean isSetNameExist(String bugId, String cycleId, Integer id) throws SQLException;

	List<Allcase> querySetDependCase(Integer id, String bugId) throws SQLException;

	Map<String, Integer> getSetRefleshState(String bug, Integer id) throws SQLException;

	void addCaseDepend(String caseId, String setId, String setName, Integer id) throws SQLException;

	List<String[]> loadDependCom(String tableName, Integer tableType) throws SQLException;

	List<String> queryCaseArgIo(String sourceId, int targetId, Integer datatype) throws SQLException;

	List<String> queryExistCaseArgIo(String value, String argName, int bugType, Integer tableId) throws SQLException;

	/**
	 * Works on the Connection the caller passes in, as the next four signatures that take one also
	 * do.
	 */
	Vector<String> getAllGroupName(Connection conn, Integer projectId) throws Exception;

	void addLeaf(TestSet testSet, Connection conn, Integer projectId) throws Exception;

	void addCaseToSet(TestSet testCase, TestSet testSet, Connection conn, Integer projectId) throws Exception;

	void commitCaseArgToSet(TestSet testCase, TestSet testSet, Connection conn, Integer projectId) throws Exception;

	List<Allcase> loadSetByParentId(Integer parentId, Integer projectId, String tableName) throws Exception;

	/**
	 * Unlike the overload above, this one declares no SQLException, so callers need no try/catch.
	 */
	boolean isSetNameExist(Integer parentId, Integer projectId, String sourceId, String name, int level);

	List<Allcase> getChildGroupAndSet(Integer parentID, Integer projectId) throws SQLException;

	/**
	 * Reports its outcome as a boolean and declares no checked exception.
	 */
	boolean updateWl_Action(int caseId, String version, JSONArray arrays);

	void addCaseToMcmRun(List<Integer> list, String param, String table, String sourceId, int setId);

	/**
	 * Returns an int count and declares no checked exception.
	 */
	int countSetCaseNum(Connection conn, String param, Integer projectId);

	// 依赖类型
	enum DEP_TYPE {
		/**
		 * A nested enum in an interface is implicitly static. It has exactly two constants.
		 */
		DEPEND, NOT_DEPEND
	};
    /**删除用例集*/
    public void removeLeaf(String allcaseId, String caseName, int projectId) throws SQLException;
    /**分析指定测试集是否在测试计划下**/
    public boolean isSetBindCycle(String setId, Integer projectId) throws SQLException;
    /**分析指定测试集组下是否所有测试集有存在于测试计划下**/
    public boolean isSetGroupBindCycle(List<Allcase> csets, Integer projectId) throws SQLException;
    /**删除文件夹*/
    public void removeGroup(List<Allcase> allcaseList,int projectId) throws SQLException;
	
}
