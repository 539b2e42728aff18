/*
 * Declares the operations on test cases (Allcase, ManualCase, CaseBean, McmCaseBaseinfo), case
 * groups, saved CaseFilter filters, case attributes and statistics, with many results returned as
 * net.sf.json JSONArray or JSONObject. The interface also defines three int constants and a nested
 * enum that any implementing or referencing class can use. As with the requirement DAO, every
 * method is abstract, so queries and row mapping live in implementations, and callers and
 * implementations must agree on the keys inside JSONObject parameters. getRoleCase takes a
 * Connection from its caller, who keeps ownership of it.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.AttriButeProject;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.CaseFilter;
import com.ixvavex.manualtest.dao.module.CaseFilterCondition;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.FormBean.ManualCase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 客户端中对例操作接口定义
 *
 */
public interface ITestCaseDAO {
	/**
	 * Interface fields are implicitly public static final; the three values 0, 1 and 2 are
	 * distinct, so callers can compare against them with ==.
	 */
	public final static int AUDITING_STATE_PREPARE = 0;
	public final static int AUDITING_STATE_READY = 1;
	public final static int AUDITING_STATE_FINISHED = 2;
	/**
	 * 用例依赖关系 BEGIN
	 */
	JSONArray loadCaseTree(JSONObject condition) throws Exception;
	/**
	 * loadCaseTree, loadCaseTreeForTask and loadCaseTreeForCycle share one signature shape, a
	 * JSONObject in and a JSONArray out.
	 */
	JSONArray loadCaseTreeForTask(JSONObject condition) throws Exception;
	JSONArray loadCaseTreeForCaseFuYong(int currentProjectId, int currentUserId)  throws Exception;
	JSONArray loadCaseTreeNode( int currentProjectId, int parentID) throws Exception ;
	List<String> loadCaseDirectory(JSONObject condition) throws SQLException;
	/**
	 * reqids is a Set, so duplicate ids collapse before the call reaches the implementation.
	 */
	Vector<Allcase> getTier(Set<String> reqids, Integer projectId) throws SQLException;
	List<Allcase> loadCaseChildren(Integer parentId,String tiergroupCode,String column_val,Integer projectId,Integer queryType) throws SQLException;
	JSONArray loadCaseTreeForCycle(JSONObject condition) throws Exception;
	/**
	 * tierId and userName are Strings while the project and system ids are ints, so callers must
	 * convert the tier id themselves.
	 */
	boolean isNeedToLoadComData(String tierId, String userName,
			int projectId, int systemId) throws SQLException;
	/**
	 * A nested enum in an interface is implicitly static; no method in this interface takes or
	 * returns it.
	 */
	enum DEP_TYPE {
		DEPEND,
		NOT_DEPEND
	}
	/**
	 * 用例依赖关系 END
	 */
	
	/**
	 * 用例树的操作(分组操作)、用例的操作 BEGIN
	 */
	void addManualCase(final Allcase beanCase, final List<ManualCase> manualCases, String currentUserId) throws SQLException;
	List<ManualCase> queryManualCase(final String caseId, final int projectId) throws SQLException;
	/**
	 * ids is passed as a single String rather than a collection, so the caller and the
	 * implementation must agree on its format.
	 */
	boolean isGroupExist(final int projectId, final String groupName, final String ids,final int country,int systemId) throws SQLException;
	JSONObject addGroup(final JSONObject condition) throws Exception;
	void updateGroup(String groupName, String userName, int groupId,int systemId) throws SQLException;
	JSONObject removeCaseGroup(final JSONObject condition) throws Exception;
	/**
	 * addNewCase below has the same parameter types; both return a JSONObject.
	 */
	JSONObject addCase(final Allcase beanCase, String groupIds) throws SQLException;
	void updateCase(String caseId, String caseName, String groupId, int systemId,int country, String caseDesc) throws SQLException;
	JSONObject removeCase(final JSONObject condition) throws SQLException;
	/**
	 * Needs the attribute map from the caller, unlike cutCase and pasteCutCase, which take only a
	 * JSONObject.
	 */
	JSONObject pasteCase(final JSONObject condition, Map<Integer, AttriButeProject> attributeMap) throws SQLException;
	JSONObject cutCase(final JSONObject condition) throws SQLException;
	int addCaseToReq(Integer caseId, Integer aRequirementId, Integer projectId) throws SQLException;
	/**
	 * 用例树的操作、用例的操作 END
	 */

	/**
	 * 测试用例统计查询 BEGIN
	 */
	List<Map<String, String>> getCaseStatistics(Object requriementId) throws SQLException;
	/**
	 * Takes an Object, so any argument type compiles and type errors can surface only at run time.
	 */
	List<Map<String, String>> caseStatisticsQuery(Object requriementId)  throws SQLException;
	/**
	 * 测试用例统计查询 END
	 */
	List<String> getAllUserName(JSONObject condition) throws SQLException;
	void importSceneSteps(List<ManualCase> manualCases,
			Allcase beanCase, String currentUserId) throws SQLException;
	/**
	 * Declares no checked exception, unlike its neighbours that declare SQLException.
	 */
	List<AttriButeProject> getCaseAttributes(int projectId, int scene);
	int saveCaseAttributeInfo(String caseId, String caseName,
			String caseDesc, String currentUserId, int systemId, int group, int country,
			List<String[]> infoValues) throws SQLException;
	void saveOrUpdateAttriBute(
			Map<Integer, AttriButeProject> attributeProjectMap, int projectId, int scene);
	List<ManualCase> getSceneSteps(int testCaseId, int projectId) throws SQLException;
	List<String[]> getCaseAttributesValues(int projectId, int typeId, int columnId) throws SQLException;
	/**
	 * This overload adds a systemId and a tableName String, so the caller chooses the table by
	 * name.
	 */
	List<String[]> getCaseAttributesValues(int projectId, int caseId,
			int columnId, int systemId, String tableName) throws SQLException;
	void clearReqImpact(Integer reqId, Integer reqId2, Integer currentProjectId,String userId) throws SQLException;
	/**
	 * Overloads clearReqImpact with a list of case ids instead of two requirement ids and a user
	 * id.
	 */
	void clearReqImpact(List<Integer> caseIds, Integer currentProjectId) throws SQLException;
	String getScenePrecondition(int testCaseId, int projectId) throws SQLException;
	JSONObject getBugCaseInfo(JSONObject param)  throws SQLException;
	String addCaseToBug(int caseId, String bugId, Integer projectId) throws SQLException;
	List<Integer> getColumn_Seq(Integer currentProjectId, Integer currentUserId, String tableName)throws SQLException ;
	String[] getDynAttribute(Integer projectId, String tiergroupCode,
			String tiergroup) throws SQLException ;
	JSONArray getChildrenByParentId(int projectId, int userId, int caseGroupId)  throws Exception;
	void addCaseToScene(List<Allcase> data, Integer sceneId,Integer projectId) throws SQLException ;
	
	JSONArray getCaseByIdOrName(final int projectId,final String idOrName) throws Exception ;
	/**
	 * 根据sql语句查询用例
	 * @param connection
	 * @param con
	 * @return
	 */
	Vector<Map> getRoleCase(Connection connection, Object con);
	/**
	 * Declares no checked exception, so failures surface only as unchecked exceptions.
	 */
	JSONArray loadAllUsers(JSONObject obj);
	
	List<CaseBean> getCaseList(JSONArray arrs, Integer projectId, String tireGroup);
	List<CaseBean> getCaseListWithAttribute(JSONArray arrs,
			Integer projectId, String tierGroupCode);

	/**
	 * Unlike ITcRequirementDAO.addReqFilter, this filter insert declares no SQLException; it
	 * returns a boxed Integer.
	 */
	Integer addCaseFilter(final CaseFilter filter,
			final List<CaseFilterCondition> conditions);
	Vector<CaseFilter> loadCaseFilter(Integer currentProjectId,
            Integer currentUserId) throws SQLException;
	Vector<CaseFilterCondition> queryFilterConditionByFilterId(Integer id,
            Integer projectId) throws SQLException;
	/**
	 * Mirrors deleteReqFilter in the requirement DAO: same shape of list, project id and user id.
	 */
	void deleteCaseFilter(List<CaseFilter> filters, int currentProjectId,
            Integer currentUserId) throws SQLException;
	
	/**
	 * Runs SQL text supplied by the caller, with the values of its ? marks in values, in order.
	 */
	Vector<Allcase> getCaseByFilterCondtion(String[] sql,
            List<String> values, Integer projectId) throws SQLException;
	/**
	 * Matches getRequirementTreeMapByTier in the requirement DAO but yields Allcase rows.
	 */
	Vector<Allcase> getCaseTreeMapByTier(List<String> reqids,
            Integer projectId) throws SQLException;
	
	/**
	 * This has the same signature as ITcRequirementDAO.checkReviewStatus, so a class implementing
	 * both interfaces satisfies both with one method.
	 */
	public boolean checkReviewStatus(final int id, final int state) throws Exception;

	/**
	 * 获取所有模块下的用例对应数量 
	 * @param conditions: userId，projectId
	 * @return
	 * @throws Exception
	 */
	JSONArray getCaseByGroupName(final JSONObject conditions) throws Exception;

	/**
	 * 获取单个模块下的用例数量
	 * @param conditions: userId，projectId，moduleId
	 * @return
	 * @throws Exception
	 */
	int getCountByGroupName(final JSONObject conditions) throws Exception;

	JSONObject addNewCase(final Allcase acase, String groupIds) throws SQLException;
	void saveCaseInfo(final JSONObject req) throws SQLException;

	//根据 case id加载 用例信息
	McmCaseBaseinfo loadCaseHistory(String item,int projectId) throws Exception;

	/**
	 * Declares no checked exception, unlike the surrounding loaders.
	 */
	JSONArray loadCase(String searchWord, int projectId, String userName);

	public Map<String, String> getAttribute(Integer projectId);

	int updateCaseNameAndDesc(JSONObject obj) throws SQLException;
	JSONArray loadAttributeModuleId(final JSONObject obj)
	throws SQLException ;

	/**
	 * Combines paste and cut in one JSONObject-driven call, next to the separate pasteCase and
	 * cutCase methods.
	 */
	JSONObject pasteCutCase(final JSONObject req) throws SQLException;


	public void deleteCaseToReq(Integer reqId, Integer caseId) throws SQLException ;
	JSONObject getCaseNameByCaseId(Integer caseId, int projectId, Integer userId) throws SQLException;
	JSONObject getCycleNameByCycleId(Integer caseId, Integer projectId) throws SQLException;

	JSONArray getDataGridColumn(JSONObject jsonObject) throws Exception;
	List<Allcase> getCaseByGroupNameForMyTask(Integer currentProjectId,
			Integer currentUserId, String groupValue, String groupName)throws Exception;
	int checkCaseReview(JSONObject condition) throws SQLException;

	JSONArray loadCaseTreeForProcessTask(JSONObject obj)  throws Exception;
	JSONArray loadCaseForProcessTask(JSONObject obj) throws Exception;
	JSONObject saveCaseForProcessTask(JSONObject obj) throws Exception;

	/**
	 * upCaseRunState, addMcmCaseFile, delMcmCaseFile and exist all take the caller's user id as an
	 * Integer alongside the bean.
	 */
	public void upCaseRunState(McmCaseBaseinfo caseInfo, Integer userId) throws SQLException;
	void addMcmCaseFile(McmCaseFile caseFile, Integer currentUserId) throws SQLException;
	void delMcmCaseFile(McmCaseFile  caseFile, Integer currentUserId) throws SQLException ;
	boolean exist(McmCaseFile caseFile, Integer currentUserId) throws SQLException ;
	/**
	 * direction is a boxed Integer, so callers must not pass null if the implementation unboxes
	 * it; getNextRunCaseIdForDeskTop below has the identical parameter list.
	 */
	Integer getNextRunCaseId(String userId,Integer projectId,Integer cycleId,Integer currentCaseId,Integer direction) throws SQLException;
	McmCaseBaseinfo getRunCaseInfoById(Integer caseId,Integer projectId,Integer cycleId) throws SQLException;

	//统计每个版本计划执行用例总数，执行通过数，执行未通过数
	public JSONArray countPlanCaseByVersionId(final JSONObject condition,
									   Integer projectId) throws SQLException;
	/**
	 * 统计制每个执行计划下执行用例的总数，执行通过数，执行未通过数
	 * @param condition
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public JSONArray countCycleCaseByPlanId(final JSONObject condition,
						  Integer projectId) throws SQLException;
	//执行计划页面个人统计
	public JSONArray countCycleUserCaseByPlanId(JSONObject condition,
										 Integer projectId)
			throws SQLException;
	//执行周期页面统计用例执行环境
	public JSONArray countCycleSetCaseByCycleId(JSONObject condition,
									   Integer projectId)
			throws SQLException;
	//执行周期页面，个人统计
	public JSONArray countCycleSetUserCaseByCycleId(JSONObject condition,
														   Integer projectId)
			throws SQLException;
	Integer getNextRunCaseIdForDeskTop(String userId, Integer projectId, Integer currentCycleId, Integer currentCaseId, Integer direction)throws SQLException ;

	/**
	 * Annotations on interface methods are not inherited, so an implementation that needs this
	 * suppression must declare it itself.
	 */
	@SuppressWarnings("unchecked")
	Allcase getCaseById(Integer caseId, Integer currentProjectId)throws SQLException;
}
