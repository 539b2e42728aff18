/*
 * Declares the operations on Requirement, ReqBean and RequirementTreeNode data, their per-project
 * attributes held in Map<Integer, AttriButeProject>, saved ReqFilter filters, and net.sf.json
 * payloads. Every method is abstract, so the SQL and the row mapping belong to implementations.
 * Callers pass project and user identifiers plus either typed beans or JSONObject bundles whose
 * keys the caller and the implementation must agree on. Some overloads take a java.sql.Connection
 * or Statement, so one caller can run several calls on a connection it opened and still owns.
 * Checked exceptions vary: many methods declare SQLException or Exception, while most JSON-driven
 * ones declare none.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeValue;
import com.hibernate.mapping.FileManage;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.model.ReqHistoryModel;
import com.ixvavex.manualtest.dao.module.ReqFilter;
import com.ixvavex.manualtest.dao.module.ReqFilterCondition;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.lormeria.requirement.RequirementTreeNode;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface ITcRequirementDAO {
	
	/**
	 * parentId is a boxed Integer, so the type lets callers pass null, and what a null means is
	 * left to the implementation; the result comes back as a Vector.
	 */
	Vector<Requirement> getRequirementByPrentId(int currentProjectId, String userName, Integer parentId) throws SQLException;
	/**
	 * Takes the same arguments as getRequirementByPrentId plus a versionId, which is passed as a
	 * String rather than a number.
	 */
	Vector<Requirement> getRequirementByPrentIdForPlan(int currentProjectId, String userName,
			Integer parentId,String versionId) throws SQLException;
	/**
	 * All search criteria arrive in one JSONObject, so a key spelled differently by the caller is
	 * not caught at compile time.
	 */
	Vector<Requirement> loadRequirmentAll(JSONObject requirmentCon,String userName) throws  SQLException;

	/**
	 * Declares no checked exception, so a database failure here can reach the caller only as an
	 * unchecked exception or through the returned JSONObject.
	 */
	JSONObject loadRequirmentCount(JSONObject condition, String userName);
	
	/**
	 * Declares the broad Exception and returns an int, so callers must catch Exception rather than
	 * only SQLException.
	 */
	int addReqAttribute(ReqBean reqBean,Map<Integer, AttriButeProject> attributeMap,int projectId) throws Exception;

	Requirement getRequirementById(int currentProjectId, int parentId)
			throws SQLException;

	Vector<Requirement> getRequirementByIdOrName(int projectId,
			String idOrName) throws SQLException;

	Requirement getRequirementByName(String name, int currentProjectId)
			throws SQLException;

	/**
	 * Returns a List<AttriButeValue> and declares no checked exception, unlike
	 * getReqAttributeValue below, which returns a Map keyed by Integer and declares SQLException.
	 */
	List<AttriButeValue> getExistAttributeValue(int projectId, int reqId);

	Map<Integer, String> getReqAttributeValue(int projectId, int reqId)
			throws SQLException;
	/**
	 * addedHistories is a mutable Vector handed in by the caller, and the method returns void, so
	 * anything collected for the caller comes back through that Vector.
	 */
	void saveReqAttributeInfo(Requirement req, Map<Integer, AttriButeProject> attributeMap, Vector<ReqHistoryModel> addedHistories)
            throws SQLException ;
	/**
	 * The caller supplies the file list and the desAttr strings together with the ids, and gets a
	 * String back rather than a boolean.
	 */
	String deleRequirement(int currentProjectId, String userName, int reqId,
			List<FileManage> filelist, String reqName, String reqNum,
			List<String> desAttr) throws Exception;

	void copyReqPathToCase(int currentProjectId, int reqId, int caseId)
			throws SQLException;

	void getRelatedCaseState(List<Requirement> requires, int currentProjectId)
			throws Exception;

	void saveWordReqContent(Integer projectId, Integer fileId,
			Integer currentUserId, File f) throws Exception;
	

	void saveReqContent(Integer fileId, Integer currentUserId,
		Integer currentProjectId, String htmlcon) throws Exception;

	String getReqContent(Integer fileId, Integer currentProjectId)
			throws Exception;

	/**
	 * The lock methods getLock, upLock and getLockByReqId all take JSONObject arguments; only
	 * upLock declares Exception instead of SQLException.
	 */
	JSONObject getLock(JSONObject attArray) throws SQLException;

	void upLock(JSONObject condition) throws Exception;

	JSONObject getLockByReqId(JSONObject condition) throws SQLException;


	Map<Integer, AttriButeProject> getAttributeProject(int projectId,
			int scene) throws SQLException;

	/**
	 * Overloads getAttributeProject with an extra adminMenu int; both versions return a map keyed
	 * by Integer.
	 */
	Map<Integer, AttriButeProject> getAttributeProject(int projectId,
			int scene, final int adminMenu) throws SQLException;

	Map<Integer, AttriButeProject> getAttributeColumIndexProject(
			int currentProjectId, int scene) throws SQLException;

	/**
	 * Overloads getReqAttributeValue by parameter list, taking a ready attribute map and returning
	 * one String[] per entry in a List.
	 */
	List<String[]> getReqAttributeValue(
			Map<Integer, AttriButeProject> attributeMap,
			Integer currentProjectId, Integer rqId) throws SQLException;

	/**
	 * Returns a boxed Integer, so callers that unbox the result fail on null.
	 */
	Integer addReqFilter(final ReqFilter reqFilter,
			final List<ReqFilterCondition> conditions) throws SQLException;

	void deleteReqFilter(List<ReqFilter> filters, int currentProjectId,
			Integer currentUserId) throws SQLException;


	Vector<ReqFilter> loadReqFilter(Integer projectId, Integer userId) throws SQLException;

	Vector<ReqFilterCondition> queryFilterConditionByFilterId(Integer value,
			Integer currentProjectId) throws SQLException;

	/**
	 * The SQL text comes from the caller as an array, so whoever builds those strings decides what
	 * is queried; the values of its ? marks come in values, in order.
	 */
	Vector<ReqBean> getRequirementByFilterCondtion(String[] sqls,
			List<String> values, Integer currentProjectId) throws SQLException;

	/**
	 * Returns void, so its output reaches the caller only through the reqList and reqMap it is
	 * given, or through the database.
	 */
	void fillRequirementTree(List<ReqBean> reqList,
			Map<Integer, ReqBean> reqMap, Integer status) throws SQLException;

	Vector<ReqBean> getRequirementTreeMapByTier(List<String> reqids,
			Integer projectId) throws SQLException;

	boolean isReqNameExist(String string, Integer currentProjectId, Integer rqId)
			throws SQLException;

	boolean isReqNumExist(String string, Integer currentProjectId)
			throws SQLException;

	List<Object[]> loadReqByVersionId(Integer versionId, Integer projectId) throws SQLException;

	/**
	 * The up and down moves return nothing, while the left and right moves below return a
	 * JSONObject the caller can read.
	 */
	void reqMoveUp(final JSONObject condition) throws SQLException;

	void reqMoveDown(final JSONObject condition) throws SQLException;

	JSONObject reqMoveLeft(final JSONObject args) throws SQLException;

	JSONObject reqMoveRight(final JSONObject args) throws SQLException;

	
	boolean checkReviewStatus(final int id, final int state) throws Exception;
	
	
	/**
	 * Takes the caller's Connection, so any commit or rollback on it stays under the caller's
	 * control.
	 */
	void updateRequirementStatus(final int projectId,final RequirementTreeNode node,
			final Connection conn) throws Exception;

	void updateRequirementStatus(RequirementTreeNode node, Vector historys)
			throws Exception;

	boolean updateRequirementToDB(RequirementTreeNode node, Vector oldChilds)
			throws Exception;


	void updateRequirement(RequirementTreeNode node, Connection conn,Integer projectId)
			throws Exception;

	/**
	 * Writes through a Connection the caller passes in, which lets it share one connection with
	 * updateRequirement or storeTreeNodeToDB.
	 */
	void addHistoryByField(Connection con, List<ReqHistoryModel> histories,int projectId)
			throws SQLException;

	boolean ishaveReqName(final String reqName, final Integer projectId) throws Exception;
	/**
	 * Same check as ishaveReqName in shape, but it runs on the caller's Connection.
	 */
	boolean isReqName(String reqName, Connection conn, Integer projectId)
			throws Exception;
	void storeTreeNodeToDB(RequirementTreeNode newReq, Integer projectId,
			String caseTireGroup) throws SQLException;
	/**
	 * This overload takes a Connection and declares Exception, while the one above declares only
	 * SQLException.
	 */
	void storeTreeNodeToDB(RequirementTreeNode newReq, Connection con,
			Integer projectId, String caseTireGroup) throws Exception;
	/**
	 * Returns a raw List, so the element type is unchecked and callers must cast.
	 */
	List querySceneCase(String reqId, Integer projectId) throws Exception;
	Vector<String[]> getHistoryUpdate(int projectId, Integer allReqId,String field) throws Exception;
	Vector<String[]> getHistoryUpdate(RequirementTreeNode node, Connection con,
			Integer projectId, String caseTireGroup) throws Exception;
	/**
	 * Returns a boolean and declares no checked exception, unlike the history methods around it.
	 */
	boolean deleteHirstory(int projectId, Integer reqTierId, String data);
	void deleteHistoryFromDB(RequirementTreeNode childNode,
			Statement statement, String updatetime, Integer reqTierId)
			throws Exception;
	List getReqList(int projectId, Integer currentRequirementTierId)
			throws Exception;
	JSONArray querySceneCaseBug(int projectId, int aRequirementId)
			throws Exception;
	JSONArray loadUsers(JSONObject requirmentCon);
	
	/**
	 * msg is a StringBuilder supplied by the caller, so any text the method appends remains
	 * visible after the call returns.
	 */
	void addReqAttribute(List<ReqBean> reqBeans, Integer projectId,
			Map<Integer, AttriButeProject> attributeMap, int colSeq,StringBuilder msg) throws Exception;

	/**
	 * From here to saveUsePoint every method takes a JSONObject and declares no checked exception.
	 */
	JSONArray loadUsePointByRqId(final JSONObject reqUsePointCon);
	
	boolean isTestNameExist(final JSONObject usePointCon) throws SQLException;
	
	boolean addUsePiontToTestPoint(final JSONObject req);
	
	int queryUsePointMaxId(final JSONObject req);
	
	JSONArray loadSceneByRqid(final JSONObject reqUsePointCon);
	
	JSONArray loadTestPointByRqId(final JSONObject reqUsePointCon);
	
	boolean bingSceneByRqid(final JSONObject reqUsePoint);
	
	JSONArray loadTestPointBySceneId(final JSONObject reqUsePoint);
	
	boolean cancelRelateRTPoint(final JSONObject reqUsePoint);
	
	boolean addRelateRTPoint(final JSONObject reqUsePoint);
	
	boolean saveUsePoint(final JSONObject condition);
	
	List<UserTable> queryUserInCurrentProject(final int projectId) throws SQLException;

	JSONArray loadReqPriotry(final String language, final int projectId);
	
	JSONArray loadReqState(final String language, final int projectId);
	
	int createTestSystem(final JSONObject conditions);
	int addModuleItem(final JSONObject conditions);
	JSONArray loadModuleTree(final JSONObject conditions) throws SQLException;
	int deleteModule(final JSONObject conditions);
	JSONObject getProjectDataInfo(final JSONObject conditions);
	int updatePrincipalUser(final JSONObject conditions);
	JSONArray loadReqReviewDetail(final int requriementId, final int projectId, final int param) throws SQLException;
	
	int selectMaxRqIdByProjectId(int projectId) throws SQLException;
	
	JSONArray selReqCodeExist(List<ReqBean> reqBeans, Integer projectId,
			Map<Integer, AttriButeProject> attributeMap, int colSeq,StringBuilder msg) throws SQLException ;
	
	JSONArray loadReq(String[] sqls, String data);
	
	JSONObject loadUserColumns(final JSONObject conditions);
	
	JSONObject saveUserColumns(final JSONObject conditions);
	
	/**
	 * Takes the same arguments as getRequirementByPrentId but returns a JSONArray instead of a
	 * Vector<Requirement>.
	 */
	JSONArray getRequirementByPrentIdTest(int currentProjectId, String userName, Integer parentId) throws SQLException;

	/**加载需求树用于审阅。
	 * @param projectId
	 * @param userName
	 * @param tierId
	 * @return
	 * @throws SQLException
	 */
	JSONArray getReqTreeForReview(int projectId, String userName, Integer tierId)
			throws SQLException;
	
	void cancleRelatedCase(JSONObject rqIds) throws SQLException;

	JSONArray loadDataGrid(JSONObject conditions) throws SQLException;
	
	JSONArray loadCases(int projectId, int id) throws SQLException;
	
	JSONArray loadTasks(int projectId, int id) throws SQLException;
	
	/**
	 * Declares Exception, so callers must catch it even though it returns a JSONObject.
	 */
	JSONObject updateReqReviewForTask(JSONObject conditions) throws Exception;
}
