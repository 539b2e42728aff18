/*
 * Declares, with no implementation, the data-access operations that an implementing class must
 * provide on top of IUserInfoDAO, over Requirement, ReqBean, ReqFilter, attribute, tree-node,
 * test-set, scene and test-case types. Results come back in several shapes: Vector, List, Map and
 * the net.sf.json JSONArray and JSONObject. Most calls are keyed by a project id, given as int,
 * Integer or, in a few places, String. A group of methods takes a Connection or Statement from the
 * caller, so the caller can run those calls on one connection it manages. Many names are
 * overloaded by parameter count or types, so the argument list alone selects the variant.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeValue;
import com.hibernate.mapping.FileManage;
import com.hibernate.mapping.RequirementUsePoint;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.model.ReqHistoryModel;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.dao.module.ReqFilter;
import com.ixvavex.manualtest.dao.module.ReqFilterCondition;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.lormeria.cbod.flex.tcd.bean.SceneBean;
import com.lormeria.cbod.flex.tcd.bean.TestcaseInfoVo;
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

/**
 * Every method in an interface is implicitly public and abstract, so the declarations written with
 * those modifiers and those written without them mean exactly the same. An implementation must
 * also implement every method inherited from IUserInfoDAO.
 */
public abstract interface ITcRequirementDAO extends IUserInfoDAO {
	/**
	 * projectId is a boxed Integer here, so a caller can pass null, unlike the primitive int
	 * projectId of getRequirementById.
	 */
	public abstract Vector<Requirement> getRequirementByPrentId(int reqId, String path, Integer projectId) throws SQLException;

	public abstract int addReqAttribute(ReqBean paramBean, Map<Integer, AttriButeProject> attributeMap, int strUserID) throws Exception;

	public abstract Requirement getRequirementById(int reqId, int projectId) throws SQLException;

	public abstract Vector<Requirement> getRequirementByIdOrName(int projectId, String idOrSql) throws SQLException;

	public abstract Requirement getRequirementByName(String path, int projectId) throws SQLException;

	public abstract List<AttriButeValue> getExistAttributeValue(int reqId, int projectId);

	/**
	 * Overloaded by getReqAttributeValue further down: this variant takes two ints and returns a
	 * Map keyed by Integer, while the other takes an attribute map and two Integer ids and returns
	 * a List of String arrays.
	 */
	public abstract Map<Integer, String> getReqAttributeValue(int versionId, int projectId) throws SQLException;

	/**
	 * Declared void, so the caller gets no result value; only an SQLException or changes to the
	 * passed objects can report back.
	 */
	public abstract void saveReqAttributeInfo(Requirement rq, Map<Integer, AttriButeProject> attributeMap,
			Vector<ReqHistoryModel> reqhistoryVect) throws SQLException;

	/**
	 * Declares Exception rather than SQLException, so callers must catch or propagate any checked
	 * exception.
	 */
	public abstract String deleRequirement(int reqId, String name, int projectId, List<FileManage> affixList,
			String strRealPath, String contentPath, List<String> attachmentsList) throws Exception;

	public abstract void copyReqPathToCase(int projectId, int reqId) throws SQLException;

	public abstract void getRelatedCaseState(List<Requirement> reqList, int projectId) throws Exception;

	/**
	 * Shares its three Integer parameters with saveReqContent; the two differ only in the last
	 * argument, a File here and a String there.
	 */
	public abstract void saveWordReqContent(Integer wordImpQueue, Integer reqMsg, Integer reqState, File movedFile)
			throws Exception;

	public abstract void saveReqContent(Integer wordImpQueue, Integer reqMsg, Integer reqState, String contentIter)
			throws Exception;

	public abstract String getReqContent(Integer reqMsgNew, Integer reqMsg) throws Exception;

	public abstract void upLock(JSONObject req) throws Exception;

	public abstract JSONObject getLockByReqId(JSONObject reqId) throws SQLException;

	/**
	 * Overloaded by the three-int getAttributeProject further down, which adds an adminMenu
	 * argument; the argument count selects the variant.
	 */
	public abstract Map<Integer, AttriButeProject> getAttributeProject(int versionId, int versionId1)
			throws SQLException;

	public abstract Map<Integer, AttriButeProject> getAttributeColumIndexProject(int projectId, int stateId)
			throws SQLException;

	List<String[]> getReqAttributeValue(
			Map<Integer, AttriButeProject> attributeMap,
			Integer currentProjectId, Integer rqId) throws SQLException;

	public abstract Integer addReqFilter(ReqFilter filter,
			List<ReqFilterCondition> filterCondition) throws SQLException;

	public abstract void deleteReqFilter(List<ReqFilter> filterId, int proId, Integer version)
			throws SQLException;

	public abstract Vector<ReqFilter> loadReqFilter(Integer projectId, Integer version)
			throws SQLException;

	public abstract Vector<ReqFilterCondition> queryFilterConditionByFilterId(Integer filterId,
			Integer proId) throws SQLException;

	/** filterCondition: 基础属性与自定义属性的条件，其中 ? 的值依次在 values 中（基础属性的在前） */
	public abstract Vector<ReqBean> getRequirementByFilterCondtion(String[] filterCondition,
			List<String> values, Integer proId) throws SQLException;

	public abstract void fillRequirementTree(List<ReqBean> queryReq,
			Map<Integer, ReqBean> treeMap, Integer projectId) throws SQLException;

	public abstract Vector<ReqBean> getRequirementTreeMapByTier(List<String> paths,
			Integer projectId) throws SQLException;

	public abstract boolean isReqNameExist(String name, Integer projectId,
			Integer reqId) throws SQLException;

	public abstract int isReqNameCodeExist(String name, String code,
			Integer projectId, Integer reqId, int parentId) throws SQLException;

	public abstract List<Object[]> loadReqByVersionId(Integer versionId, Integer reqId)
			throws SQLException;

	/**
	 * reqMoveUp and reqMoveDown return nothing, while reqMoveLeft and reqMoveRight return a
	 * JSONObject; all four take a single JSONObject.
	 */
	public abstract void reqMoveUp(JSONObject col_seqMap)
			throws SQLException;

	public abstract void reqMoveDown(JSONObject col_seqMap)
			throws SQLException;

	public abstract JSONObject reqMoveLeft(JSONObject col_seqMap)
			throws SQLException;

	public abstract JSONObject reqMoveRight(JSONObject col_seqMap)
			throws SQLException;

	public abstract boolean checkReviewStatus(int req_id, int proid)throws Exception;
	
	/**
	 * This overload takes a project id and a caller-owned Connection, while the next one takes a
	 * raw Vector, whose element type the compiler does not check.
	 */
	public abstract void updateRequirementStatus(int proid, RequirementTreeNode node, Connection con)throws Exception;
	
	public abstract void updateRequirementStatus(RequirementTreeNode node, Vector nodes)throws Exception;
	
	public abstract boolean updateRequirementToDB(RequirementTreeNode node, Vector nodes)throws Exception;

	/**
	 * Takes the caller's Connection, like addHistoryByField, so both can run on one connection the
	 * caller controls.
	 */
	public abstract void updateRequirement(RequirementTreeNode node, Connection con, Integer proid)throws Exception;

	public abstract void addHistoryByField(Connection con, List<ReqHistoryModel> watchHistoryList, int version)throws SQLException;

	public abstract boolean ishaveReqName(String name, Integer stateId)throws Exception;
	
	public abstract boolean isReqName(String node, Connection con, Integer proid) throws Exception;
	
	/**
	 * The two storeTreeNodeToDB overloads swap types: here the project id is an Integer and the
	 * user id a String, while the next one takes the user id as an Integer and the project id as a
	 * String.
	 */
	public abstract void storeTreeNodeToDB(RequirementTreeNode node, Integer proid, String userID)throws SQLException;
	
	public abstract void storeTreeNodeToDB(RequirementTreeNode requirementTreeNode, Connection con, Integer newUserID, String proid)throws Exception;
	
	public abstract Vector<String> getAllGroupName(Integer proid) throws Exception;
	
	public abstract boolean addSetGuid(TestSet set, Vector<String> allTestSet, Integer proid);
	
	public abstract List querySceneCase(String sceneId, Integer proid) throws Exception;
	
	/**
	 * Overloaded: this variant takes a requirement id and a String user id, while the next takes a
	 * tree node, a Connection, a project id and a user name.
	 */
	public abstract Vector<String[]> getHistoryUpdate(int reqId, Integer reqMsg, String strUserID) throws Exception;
	
	public abstract Vector<String[]> getHistoryUpdate(RequirementTreeNode requirementTreeNode, Connection con, Integer oldProjectId, String userName) throws Exception;
	
	public abstract boolean deleteHirstory(int hisId, Integer proid, String versionId);
	
	/**
	 * Receives a Statement created by the caller rather than a Connection.
	 */
	public abstract void deleteHistoryFromDB(RequirementTreeNode node, Statement stmt, String reqId, Integer proid) throws Exception;

	/**
	 * Overloaded by the two-argument getReqList further down; both return a raw List.
	 */
	public abstract List getReqList(int projectId, Integer parseInt, String proid) throws Exception;
	
	/**
	 * The two-int querySceneCaseBug further down returns a JSONArray, while this three-int variant
	 * returns a raw List, so the argument count also changes the result type.
	 */
	public abstract List querySceneCaseBug(int scenceId, int proId, int testCaseId) throws Exception;
	
	/**
	 * Declares no checked exception, so implementations cannot throw one; the same holds for the
	 * use-point, scene and test-point methods that follow.
	 */
	public abstract JSONArray loadUsers(JSONObject req);
	
	/**
	 * One of three addReqAttribute overloads; this one takes a List of beans and a project id, the
	 * first takes a single bean, and the last adds a StringBuilder.
	 */
	public abstract void addReqAttribute(List<ReqBean> updateReqList, Integer projectId,
			Map<Integer, AttriButeProject> attributeMap, int strUserID) throws Exception;
	
	public abstract JSONArray loadUsePointByRqId(JSONObject req);
	
	public abstract Map<String, RequirementUsePoint> loadUsePointMapByRqId(JSONObject req);
	
	public abstract boolean saveUsePoint (JSONObject req);	
	
	public abstract boolean isTestNameExist (JSONObject req)throws SQLException;
	
	public abstract boolean addUsePiontToTestPoint (JSONObject req);
	
	public abstract int queryUsePointMaxId (JSONObject req);
	
	public abstract JSONArray loadSceneByRqid (JSONObject req);
	
	public abstract JSONArray loadTestPointByRqId (JSONObject req);
	
	public abstract boolean bingSceneByRqid (JSONObject req);
	
	public abstract boolean saveTestPoint (JSONObject req);
	
	public abstract JSONArray loadTestPointBySceneId (JSONObject req);
	
	public abstract boolean cancelRelateRTPoint (JSONObject req);
	
	public abstract boolean addRelateRTPoint (JSONObject req);
	
	public abstract List<UserTable> queryUserInCurrentProject(int proid)throws SQLException;
	
	public abstract JSONArray loadReqPriotry(String parentPath, int projectId);
	
	public abstract JSONArray loadReqState(String parentPath, int projectId);
	
	/**
	 * The tcd case methods all take projectId, run_id and userId as boxed Integers and declare
	 * SQLException.
	 */
	public abstract JSONArray saveTcd_tmpCase(List<TestcaseInfoVo> testcases,Integer projectId,Integer run_id,Integer userId,String path) throws SQLException;
	
	public abstract void  updateTcdCaseName(String[] caseid,Integer userId,Integer projectId,Integer run_id,String oldTier,String newTier) throws SQLException;
	
	/**
	 * page and limit are boxed, so a caller can pass null for either.
	 */
	public abstract JSONArray getTcdCaseList(Integer userId,Integer projectId,Integer run_id,String path,Integer page,Integer limit) throws SQLException;
	
	public abstract JSONArray getTcdImportCase(String[] reqTier,Integer projectId,Integer run_id,Integer userId,String path) throws SQLException;
	
	public abstract void updateTcdImportCaseInsert(String[] reqTier,Integer projectId,Integer run_id,Integer userId,String path) throws SQLException;
	
	public abstract Map loadUsePointMap (JSONObject req);
	
	/**
	 * Declares void and no checked exception, so the caller gets neither a result nor a checked
	 * failure.
	 */
	public abstract void changeSceceInfo(Integer reqId, Integer sceneFilterId,Integer sourcesceneFilterId,Integer projectId,List<SceneBean> sceneBeanList);
	
	public abstract boolean isReqExist(int reqId, int projectId) throws SQLException;
	Vector<Requirement> getRequirementByPrentIdForPlan(int currentProjectId, String userName,
			Integer parentId,String versionId) throws SQLException;
	Vector<Requirement> loadRequirmentAll(JSONObject requirmentCon,String userName) throws  SQLException;

	JSONObject loadRequirmentCount(JSONObject condition, String userName);

	JSONObject getLock(JSONObject attArray) throws SQLException;

	boolean isReqNumExist(String string, Integer currentProjectId)
			throws SQLException;
	
	/**
	 * final on interface method parameters binds no implementation; an implementing method may
	 * leave it out.
	 */
	int createTestSystem(final JSONObject conditions);
	int addModuleItem(final JSONObject conditions);
	JSONArray loadModuleTree(final JSONObject conditions) throws SQLException;
	int deleteModule(final JSONObject conditions);
	JSONObject getProjectDataInfo(final JSONObject conditions);
	int updatePrincipalUser(final JSONObject conditions);
	JSONArray loadReqReviewDetail(final int requriementId, final int projectId, final int param) throws SQLException;
	
	int selectMaxRqIdByProjectId(int projectId) throws SQLException;
	
	/**
	 * A StringBuilder is mutable, so the implementation can append text that the caller reads
	 * after the call returns.
	 */
	JSONArray selReqCodeExist(List<ReqBean> reqBeans, Integer projectId,
			Map<Integer, AttriButeProject> attributeMap, int colSeq,StringBuilder msg) throws SQLException ;
	
	JSONArray loadReq(String[] sqls, String data);
	
	JSONObject loadUserColumns(final JSONObject conditions);
	
	JSONObject saveUserColumns(final JSONObject conditions);
	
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
	
	JSONObject updateReqReviewForTask(JSONObject conditions) throws Exception;

	/**
	 * Overloads the two-int copyReqPathToCase with an extra caseId argument.
	 */
	void copyReqPathToCase(int currentProjectId, int reqId, int caseId)
			throws SQLException;

	/**
	 * The extra adminMenu argument is what separates this from the two-int getAttributeProject.
	 */
	Map<Integer, AttriButeProject> getAttributeProject(int projectId,
			int scene, final int adminMenu) throws SQLException;
	List getReqList(int projectId, Integer currentRequirementTierId)
			throws Exception;
	/**
	 * Same name as the three-int querySceneCaseBug but returns a JSONArray rather than a List.
	 */
	JSONArray querySceneCaseBug(int projectId, int aRequirementId)
			throws Exception;
	
	/**
	 * Unlike the other addReqAttribute overloads, this one takes a colSeq int and a StringBuilder
	 * that the implementation can append to for the caller.
	 */
	void addReqAttribute(List<ReqBean> reqBeans, Integer projectId,
			Map<Integer, AttriButeProject> attributeMap, int colSeq,StringBuilder msg) throws Exception;
}
