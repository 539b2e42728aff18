package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.AttriButeProject;
import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.CaseFilter;
import com.ixvavex.manualtest.dao.module.CaseFilterCondition;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.lormeria.cbod.flex.tcd.bean.CaseBean;
import com.lormeria.cbod.flex.tcd.bean.CaseIoBean;
import com.lormeria.cbod.flex.tcd.bean.ComBean;
import com.lormeria.cbod.flex.tcd.bean.DataPoolRelationBean;
import com.lormeria.cbod.flex.tcd.bean.TCParameterRelation;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import java.util.Set;

/**
 * Data access contract for test cases, case folders, dependent components, case parameters,
 * filters and review. Many methods take or return net.sf.json objects, so the JSON keys are agreed
 * between callers and the implementation, not by these signatures.
 */
public interface ITestCaseDAO extends IUserInfoDAO{
	
	/**
	 * Interface fields are implicitly public static final, so callers and implementations share
	 * these review-state codes; the three values run 0, 1, 2 in order.
	 */
	public int AUDITING_STATE_PREPARE = 0;//评审状态问待评审

	
	/**
	 * Same implicit public static final rule applies; keep this code distinct from the other two
	 * states.
	 */
	public int AUDITING_STATE_READY = 1;//评审状态为待评审
	
	/**
	 * Highest of the three review-state codes; adding a state means choosing a new value that does
	 * not clash with 0, 1 or 2.
	 */
	public int AUDITING_STATE_FINISHED = 2;//评审状态为已评审
	
	/**
	 * A nested enum in an interface is implicitly static, so it is used as ITestCaseDAO.DEP_TYPE
	 * without an instance.
	 */
	public enum DEP_TYPE{
		DEPEND,
		NOT_DEPEND
	};


	/**
	 * Request fields come from the JSON object. The tree is returned as a JSON array of nodes.
	 */
	public JSONArray loadCaseTree(JSONObject json)throws Exception;
	

	/**
	 * Unlike loadCaseTree, this returns one JSON object, so list data and any extra fields travel
	 * together.
	 */
	public JSONObject loadCaseList(JSONObject json)throws Exception;


	/**
	 * 
	 * @param tierNum
	 * @param projectName
	 * @return
	 * @throws SQLException
	 */
	public List<HashMap<String, String>> outportdCaseByTier(Integer tierNum, String projectName ,String fileName)throws SQLException;


	/**
	 * 
	 * @param jsonSearch
	 * @return
	 * @throws SQLException 
	 */
	public JSONArray queryTestCaseDepend(JSONObject jsonSearch) throws SQLException;


	/**
	 * 
	 * @param json
	 * @throws SQLException 
	 */
	public Map<String, Object> queryCaseComParamInfo(JSONObject json) throws SQLException;


	/**
	 * 
	 * @param depCaseName
	 * @param caseName
	 * @param userID
	 * @param projectId
	 * @return
	 * @throws SQLException 
	 */
	public boolean isDepNameExist(String depCaseName, String caseName, String userID, int projectId) throws SQLException;

	/**
	 * 
	 * @param allcase
	 * @param dependNames
	 * @param args
	 * @throws SQLException 
	 */
	public void addDependCom(Allcase allcase, List<String> dependNames,List<Argument> args) throws SQLException;

	/**
	 * 
	 * @param allcase
	 * @param depCaseName
	 * @param dependNames
	 * @param args
	 * @throws SQLException 
	 */
	public void updateDependCom(Allcase allcase,String depCaseName,  List<String> dependNames, List<Argument> args) throws SQLException;

	/**
	 * 
	 * @param depCaseName
	 * @param caseName
	 * @param userID 
	 * @param projectId
	 * @throws SQLException 
	 */
	public boolean isNeedToLoadComData(String depCaseName, String caseName, int userID, int projectId) throws SQLException;

	/**
	 * 
	 * @param depCaseName
	 * @param dependNames
	 * @throws SQLException 
	 */
	public void deleteDependCom(String depCaseName,Integer userID, List<String> dependNames) throws SQLException;

	/**
	 * 
	 * @param json
	 * @param dependNames
	 * @param args
	 * @throws SQLException 
	 */
	public void refleshDependCom(JSONObject json, List<String> dependNames, Map<Integer, List<Argument>>args) throws SQLException;

	
	/**
	 * 
	 * @param caseName
	 * @param caseVer
	 * @return
	 * @throws SQLException 
	 */
	public List<ManualCase>queryManualCase(String caseName, int caseVer) throws SQLException;
	
	/**
	 * 
	 * @param depCaseName
	 * @param userID 
	 * @param type
	 * @return 
	 * @throws SQLException 
	 */
	public List<Argument> getIOArg(String depCaseName, int userID, int type) throws SQLException;

	
	/**
	 * 获取检查点
	 * @param checkPointGroup
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<String> getcheckPointValue(String checkPointGroup);


	/**
	 * 
	 * @param json
	 * @return
	 * @throws SQLException 
	 */
	public boolean isIOArgNameExist(JSONObject json) throws SQLException;


	/**
	 * 
	 * @param list
	 * @param id
	 * @param userID 
	 * @return
	 * @throws SQLException 
	 */
	public JSONObject addIOArg(List<Argument>list, int id, int userID, String addName, int addType, String addValue) throws SQLException ;

	
	/**
	 * 互换参数类型
	 * @param id
	 * @param userID 
	 * @param addType
	 * @param dbArg
	 * @return
	 * @throws SQLException 
	 */
	public JSONObject addExchangeArg(int id, int userID, String argName,int addType, Argument dbArg) throws SQLException ;

	
	/**
	 * 添加手工编辑的参数
	 * @param list
	 * @param id
	 * @param userID
	 * @param addName
	 * @param addType
	 * @param handArgs
	 * @return
	 * @throws SQLException
	 */
	public JSONObject addHandIOArg(List<Argument>list, int id, int userID, String addName, int addType, Map<String, String> handArgs) throws SQLException;

	
	/**
	 * 获取用例时 默认获取以下参数(0：原协议定义值(组件参数)，1：配置环境变量，2：数据池变量)
	 * @param testSet
	 * @param caseName 
	 * 
	 * @return
	 * @throws Exception 
	 */
	public Map<String, String> getAllCaseParamsFromDefine(TestSet testSet, String caseName) throws Exception;


	/**
	 * 当编辑类型为手工时 需要全部移除之前的参数
	 * @param argslist
	 * @param gridfnName
	 * @param id
	 * @param userID 
	 * @param addType
	 * @throws SQLException 
	 */
	public void removeIOArg(List<Argument>argslist, String gridfnName, int id, int userID, int addType) throws SQLException;

	/**
	 * 
	 * @param json
	 * @return
	 * @throws NumberFormatException
	 * @throws SQLException
	 */
	public List<String> queryDependComData( JSONObject json) throws NumberFormatException, SQLException;

	/**
	 * 
	 * @param cseName
	 * @param userID 
	 * @return
	 * @throws SQLException 
	 */
	public JSONArray getCaseAllData(String cseName, int userID) throws SQLException;

	/**
	 * 
	 * @param json
	 * @throws SQLException 
	 */
	public void updateCaseAllData(JSONObject json) throws SQLException;

	/**
	 * 检验文件夹是否存在
	 * @param userID
	 * @param name
	 * @param parentName
	 * @param id
	 * @param parentId
	 * @return
	 * @throws SQLException 
	 */
	public boolean isGroupExist(int userID, String name,String parentName, int id, int parentId) throws SQLException;


	/**
	 * 添加文件夹
	 * @param json
	 * @return
	 * @throws Exception 
	 */
	public JSONObject addGroup(JSONObject json) throws Exception;
	
	
	/**
	 * 添加用例
	 * @param allcase
	 * @return
	 * @throws SQLException 
	 */
	public JSONObject addCase(Allcase allcase, String projName) throws SQLException;
	
	
	/**
	 * 删除用例
	 * @param jsoncase
	 * @return
	 * @throws SQLException 
	 */
	public JSONObject removeCase(JSONObject jsoncase) throws SQLException;

	/**
	 * 更新用例
	 * @param json
	 * @return
	 * @throws SQLException 
	 */
	public JSONObject deleteUseCase(JSONObject json) throws SQLException;

	/**
	 * 移动用例
	 * @param json
	 * @return
	 * @throws SQLException 
	 */
	public JSONObject cutCase(JSONObject json) throws SQLException;
	
	
	/**
	 * 用例关联到需求
	 * @param reqid
	 * @param caseid
	 * @param uid
	 */
	public int addCaseToReq(Integer caseId, Integer reqId, Integer projectId) throws SQLException;


	/**
	 * 用例执行统计
	 * @param params
	 * @return
	 * @throws SQLException 
	 */
	public List<Map<String, String>> getCaseStatistics(Object params) throws SQLException;


	/**
	 * 统计表格
	 * @param params
	 * @return
	 * @throws SQLException 
	 */
	public List<Map<String, String>> caseStatisticsQuery(Object params) throws SQLException;



	/**
	 * 获取所有用户的名称
	 * @param jsonObject
	 * @return
	 * @throws SQLException
	 */
	public List<String> getAllUserName(JSONObject jsonObject) throws SQLException;


	/**
	 * 导入场景用例步骤
	 * @param caseSteps
	 * @param allcase
	 * @param importCase
	 * @throws SQLException
	 */
	public void importSceneSteps(List<ManualCase> caseSteps, Allcase allcase, String importCase) throws SQLException;

	/**
	 * 查询用例属性
	 * @param userID
	 * @param id
	 * @return
	 */
	public List<AttriButeProject> getCaseAttributes(int userID, int id);

	/**
	 * 查询场景用例步骤
	 * @param sceneId
	 * @param proId
	 * @return
	 * @throws SQLException 
	 */
	public List<ManualCase> getSceneSteps(int sceneId, int proId) throws SQLException;
	
	
	/**
	 * Overload scoped by project, requirement and user. The other overload takes explicit case
	 * name ids instead. type is a free string passed straight through.
	 */
	public void clearReqImpact(Integer projectId, Integer reqId,Integer userId,String type)throws SQLException;

	/**
	 * 清理需求影响 
	 * @param userId
	 * @param caseNameIds
	 * @throws SQLException
	 */
	public void clearReqImpact(List<Integer> caseNameIds,Integer userId) throws SQLException;

	
	/**
	 * 获取场景用例前置条件
	 * @param sceneId
	 * @param proId
	 * @return
	 * @throws SQLException 
	 */
	public String getScenePrecondition(int sceneId, int proId) throws SQLException;


	/**
	 * 根据ID获取用例信息
	 * @param caseid
	 * @param proId
	 * @return
	 * @throws SQLException 
	 */
	public Allcase getCaseById(Integer caseid,Integer proId) throws SQLException;
	
	
	/**
	 * Both the request and the result are JSON, so the keys read and written are fixed only by the
	 * implementation.
	 */
	public JSONObject getBugCaseInfo(JSONObject jsonObject) throws SQLException;


	/**
	 * colName is an Integer here, not a string name. The result is a list of integers.
	 */
	public List<Integer> getColumn_Seq(Integer proId, Integer colName,String statusName) throws SQLException;


	/**
	 * The third argument is a plain String named only by its type; its meaning comes from the
	 * implementation.
	 */
	public String[] getDynAttribute(Integer versionId, String attrName,String string) throws SQLException;


	/**
	 * 添加用例到场景用例
	 * @param caseList
	 * @param uID
	 * @param proId
	 * @throws SQLException
	 */
	public void addCaseToScene(List<Allcase> caseList, Integer uID, Integer proId) throws SQLException;
	
	
	
	/**
	 * 更新检查点的检查值
	 * @param args
	 * @param type
	 * @param userID 
	 * @throws SQLException 
	 */
	public void updateCheckPointValue(List<Argument>args,String type, int userID ) throws SQLException;
	

	
	/**
	 * The lookup value is passed as a String, so a numeric id also arrives in text form.
	 */
	public JSONArray getCaseByIdOrName(int uID,String value) throws Exception;
	
	
	/**
	 * 获取手机APP测试数据
	 * @param sqlc
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public Vector<Map> getRoleCase(Connection conn, Object sqlc);

	
	/**
	 * 获取用例信息
	 * @param key
	 * @param conn
	 * @param caseId
	 * @return
	 */
	public TestSet getCaseInfo(String key, Connection conn, Integer caseId);


	/**
	 * 加载所有用户
	 * @param json
	 * @return
	 */
	public JSONArray loadAllUsers(JSONObject json);


	/**
	 * 获取指定需求优先级的用例
	 * @param json
	 * @return
	 */
	public JSONArray loadCaseLevel(JSONObject json);
	
	/**
	 * 
	 * @param proId
	 * @param userId
	 * @return
	 * @throws SQLException 
	 */
	public Vector<CaseFilter> loadCaseFilter(Integer proId, Integer userId) throws SQLException;

	/**
	 * 
	 * @param filterId
	 * @param userId 
	 * @return
	 * @throws SQLException 
	 */
	public Vector<CaseFilterCondition> queryFilterConditionByFilterId(Integer filterId, Integer userId) throws SQLException;

	/**
	 * 
	 * @param filters
	 * @throws SQLException 
	 */
	public void deleteCaseFilter(List<CaseFilter> filters, int curVersion, Integer userId) throws SQLException;
	
	/**
	 * 
	 * @param conditions
	 * @param values conditions 中 ? 的值，依次
	 * @param userId 
	 * @return
	 * @throws SQLException 
	 */
	public Vector<Allcase> getCaseByFilterCondtion(String[] conditions, List<String> values, Integer userId) throws SQLException;


	/**
	 * 
	 * @param tiers
	 * @param versionId 
	 * @return
	 * @throws SQLException 
	 */
	public Vector<Allcase> getCaseTreeMapByTier(List<String> tiers, Integer versionId) throws SQLException;

	/**
	 * 检查用例是否通过评审
	 * 
	 * @param caseNameId
	 * @param userId
	 *            如果用例查到表示用例未评审
	 * @return
	 */
	public boolean checkReviewStatus(int caseNameId,int userId) throws Exception;

	/**
	 * 查询评审界面统计信息
	 * @param jsonObject
	 * @return
	 */
	public List<Allcase> queryReviewStatistic(JSONObject jsonObject);

	/**
	 * 加载自动化测试用例树
	 * 
	 * @param jsonObject
	 * @return
	 */
	public JSONArray loadCaseTreeByRunId(JSONObject jsonObject);
	
	
	/**
	 * Interface methods are implicitly public even without the modifier. Failure can surface as a
	 * false result or as a thrown exception, so callers must handle both.
	 */
	boolean createScene(Map<String, String> sceneMap,List<ComBean> list,List<TCParameterRelation>parameterList,
			List<List<CaseIoBean>> caseIO, List<CaseBean> caseBeans,List<String[]>resultList,List<List<String[]>>resultLists,
			List<DataPoolRelationBean> dataPoolList,List<String> paramsList,Map<String,Object[]>listMap) throws Exception;
	/**
	 * Same parameter type as loadCaseTree.
	 */
	JSONArray loadCaseTreeForTask(JSONObject condition) throws Exception;
	/**
	 * Takes project and user ids instead of a JSONObject condition.
	 */
	JSONArray loadCaseTreeForCaseFuYong(int currentProjectId, int currentUserId)  throws Exception;
	/**
	 * Takes a single parent id as an int, so it cannot be null.
	 */
	JSONArray loadCaseTreeNode( int currentProjectId, int parentID) throws Exception ;
	List<String> loadCaseDirectory(JSONObject condition) throws SQLException;
	/**
	 * Same signature as getTier in ITestCaseExtendDAO.
	 */
	Vector<Allcase> getTier(Set<String> reqids, Integer projectId) throws SQLException;
	/**
	 * queryType is a boxed Integer passed alongside String group and column values.
	 */
	List<Allcase> loadCaseChildren(Integer parentId,String tiergroupCode,String column_val,Integer projectId,Integer queryType) throws SQLException;
	JSONArray loadCaseTreeForCycle(JSONObject condition) throws Exception;
	/**
	 * Declares no checked exception.
	 */
	void saveOrUpdateAttriBute(
			Map<Integer, AttriButeProject> attributeProjectMap, int projectId, int scene);
	
	List<com.ixvavex.testcenter.FormBean.CaseBean> getCaseList(JSONArray arrs, Integer projectId, String tireGroup);
	List<com.ixvavex.testcenter.FormBean.CaseBean> getCaseListWithAttribute(JSONArray arrs,
			Integer projectId, String tierGroupCode);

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

	/**
	 * Same parameters as addCase.
	 */
	JSONObject addNewCase(final Allcase acase, String groupIds) throws SQLException;
	void saveCaseInfo(final JSONObject req) throws SQLException;

	//根据 case id加载 用例信息
	McmCaseBaseinfo loadCaseHistory(String item,int projectId) throws Exception;

	JSONArray loadCase(String searchWord, int projectId, String userName);

	public Map<String, String> getAttribute(Integer projectId);

	int updateCaseNameAndDesc(JSONObject obj) throws SQLException;
	JSONArray loadAttributeModuleId(final JSONObject obj)
	throws SQLException ;

	/**
	 * Takes the whole request as one JSONObject.
	 */
	JSONObject pasteCutCase(final JSONObject req) throws SQLException;


	/**
	 * Declares public explicitly, which is redundant in an interface.
	 */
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

	public void upCaseRunState(McmCaseBaseinfo caseInfo, Integer userId) throws SQLException;
	void addMcmCaseFile(McmCaseFile caseFile, Integer currentUserId) throws SQLException;
	void delMcmCaseFile(McmCaseFile  caseFile, Integer currentUserId) throws SQLException ;
	boolean exist(McmCaseFile caseFile, Integer currentUserId) throws SQLException ;
	/**
	 * direction is a boxed Integer, so null can be passed.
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
	/**
	 * Desktop variant of getNextRunCaseId with the same parameter types.
	 */
	Integer getNextRunCaseIdForDeskTop(String userId, Integer projectId, Integer currentCycleId, Integer currentCaseId, Integer direction)throws SQLException ;
	/**
	 * 用例依赖关系 END
	 */
	
	/**
	 * 用例树的操作(分组操作)、用例的操作 BEGIN
	 */
	void addManualCase(final Allcase beanCase, final List<ManualCase> manualCases, String currentUserId) throws SQLException;
	void updateGroup(String groupName, String userName, int groupId,int systemId) throws SQLException;
	JSONObject removeCaseGroup(final JSONObject condition) throws Exception;
	/**
	 * Every id except systemId and country is passed as a String.
	 */
	void updateCase(String caseId, String caseName, String groupId, int systemId,int country, String caseDesc) throws SQLException;
	/**
	 * Takes the attribute map that pasteCutCase does not.
	 */
	JSONObject pasteCase(final JSONObject condition, Map<Integer, AttriButeProject> attributeMap) throws SQLException;
	/**
	 * Attribute values arrive as String[] rows.
	 */
	int saveCaseAttributeInfo(String caseId, String caseName,
			String caseDesc, String currentUserId, int systemId, int group, int country,
			List<String[]> infoValues) throws SQLException;
	List<String[]> getCaseAttributesValues(int projectId, int typeId, int columnId) throws SQLException;
	List<String[]> getCaseAttributesValues(int projectId, int caseId,
			int columnId, int systemId, String tableName) throws SQLException;
	String addCaseToBug(int caseId, String bugId, Integer projectId) throws SQLException;
	JSONArray getChildrenByParentId(int projectId, int userId, int caseGroupId)  throws Exception;

	/**
	 * Declares no checked exception, unlike the requirement DAO's addReqFilter.
	 */
	Integer addCaseFilter(final CaseFilter filter,
			final List<CaseFilterCondition> conditions);
	
}
