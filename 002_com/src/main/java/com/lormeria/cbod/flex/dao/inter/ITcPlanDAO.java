/*
 * Declares data access for test plans, their versions and cycles, the case sets and cases attached
 * to cycles, run logs, bug counts and dynamic attributes. Many methods throw SQLException, but
 * several do not declare it, such as getSetByParentId, queryPlanByCycleId and getRunCase, and a
 * few declare the broader Exception. Many of the later methods exchange JSONObject or JSONArray
 * instead of beans, so the keys they read and write are set by the implementation, not the
 * signature. The methods that take a Connection let the caller supply the database connection to
 * use.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.AttriButeProject;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.manualtest.dao.module.TestPlanCycleSet;
import com.ixvavex.testcenter.FormBean.Fields;
import com.lormeria.cbod.bean.RoundDto;
import com.lormeria.cbod.bean.TaskDto;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import com.hibernate.mapping.BugTable;
import com.ralrivo.tc.dao.IUserInfoDAO;

/**
 * 连测计划 数据库交互方法
 */
public interface ITcPlanDAO {
    /**加载测试计划**/
    public List<TestPlan> loadPlan(Integer projectId)throws SQLException;
    /**加载测试计划**/
    public List<TestPlan> loadPlanForReview(Integer projectId) throws SQLException;
    /**-----------------------------------------根据计划或周期查询计划版本信息-----------------------------------------------*/
    /**加载计划版本信息**/
    public List<TestPlan> getAllPlanVersion(Integer projectId) throws SQLException;
    /**-----------------------------------------根据计划或周期查询周期信息--------------------------------------------*/
    /**加载周期**/
    public List<TestPlanCycle> loadCycle(Integer planId, Integer projectId)throws SQLException;
    /**根据计划或周期Id查询计划或周期信息**/
    public TestPlan getTestPlanById(Integer projectId,Integer planOrCycle,Integer planId)throws SQLException;
    /**判断名称是否存在**/
    public boolean isPlanExists(String pname, Integer projectId, String plannote,Integer planId)throws SQLException;
    /**判断计划中是否存在动态字段**/
    public boolean attributeIsRequired(JSONArray jsonArray)throws SQLException;
    /**重命名计划周期判周期重名**/
    public boolean isPlanCycleExists(String name,Integer projectId,Integer planID,Integer CycleId,Integer pOr,Integer userId)throws SQLException;
    /**添加执行计划**/
    public Integer addPlan(TestPlan plan,Integer status)throws SQLException;
    /**删除版本**/
    public JSONObject deletePlan(Integer planId,String remark,Integer projectId,String plannote,int user_id) throws SQLException;
    /**计划变更**/
    public void updatePlan(TestPlan plan,Integer relationId)throws SQLException;
    /**添加周期**/
    public Integer addPlanCycle(TestPlanCycle cycle,Integer projectId)throws SQLException;
    /**删除周期**/
    public String deleteCycle(Integer planId,String remark,Integer projectId,String planCycleName,int user_id)throws SQLException;
    /**周期变更**/
    public void updatePlanCycle(TestPlanCycle cycle)throws SQLException;
    /**查询所有用例集**/
    public List<TestPlanCycleSet> getAllSet(Integer projectId, String setName,Integer rootSetId)throws SQLException;
    /**查询周期下已添加的用例集**/
    public List<TestPlanCycleSet> getAllSetloadCycleSetList(Integer cycleId,Integer projectId)throws SQLException;
    /**周期添加用例集**/
    public List<Integer> addSetToCycle(List<TestPlanCycleSet> sets,String case_ste,Integer pcId)throws SQLException;
    /**测试集上提，节点及测试集加载**/
    public List<JSONObject> getSetByParentId(List<Integer> parentIds,Integer projectId);
    /**根据测试集集查询用例集属的用例**/
    public List<String[]> getCaseByTestSet(JSONArray jsonArray, Integer projectId);
    /**删除周期中的用例集或用例**/
    public void deleteSetFromCycle(List<TestPlanCycleSet> planCycleSets, Integer projectId)throws SQLException;
    /**根据周期和计划查询runID**/
    public String getRunId(Integer pcId,Integer projectId)throws SQLException;
    /**
     * The parameters are a relation id and a run id, not a cycle id. Each list entry maps String
     * to String, so numeric or date values arrive as text and must be parsed by callers.
     */
    public List<Map<String, String>> getRunLogInfoByCycleId(int relationId, int runId)throws SQLException;
    /**根据项目查询关联需求条数**/
    public int getReqNumByProjectId(int projectId)throws SQLException;
    /**
     * 查询计划和周期信息
     *
     * @param cycleId
     * @param planId
     * @return
     */
    public Map<String, String> getPlanAndCycleByCycleId(Integer cycleId, Integer planId);

    /**
     * 执行进度
     * @param planId 计划ID
     * @param pcid 周期ID
     * @param projectId 项目ID
     * @return
     * @throws SQLException
     */
    public List<Object[]> loadCycleProcess(Integer planId, Integer pcid, Integer projectId)throws SQLException;
    /**
     * This takes only the project id, whereas getCaseRunState takes no arguments at all.
     */
    public JSONArray getCaseState(Integer projectId) throws SQLException;
    /**
     * 获取用户信息
     * @param UserType
     * @param UserId
     * @return
     */
    public JSONObject loadUserInfo(Integer UserType, Integer UserId);

    /**
     * This pairs a JSONObject with a separate Integer id, as do the three methods that follow. The
     * JSON keys it reads are defined by the implementation.
     */
    public JSONArray getPlanByVersionId(JSONObject json, Integer id) throws SQLException;
    public JSONArray countPlanCaseByVersionId(JSONObject json, Integer id) throws SQLException;
    public JSONArray countPlanReqByVersionId(JSONObject json, Integer id) throws SQLException;
    public JSONArray getCycleByPlanId(JSONObject json, Integer id) throws SQLException;
    public JSONObject loadData(Integer id, Integer projectId) throws SQLException;
    /**
     * Like the two methods after it, this takes only a JSONObject, so any project, plan or version
     * id must be supplied inside that object.
     */
    public JSONObject loadDataNew(JSONObject json) throws SQLException;
    public JSONObject loadDataVersion(JSONObject json) throws SQLException;
    JSONObject loadDataVersionNew(JSONObject json) throws SQLException;

    /**
     * This is the plan-level counterpart of countPlanCaseByVersionId, with the same JSONObject and
     * id argument shape.
     */
    JSONArray countCycleCaseByPlanId(JSONObject json, Integer id) throws SQLException;

    /**
     * This is the plan-level counterpart of countPlanReqByVersionId.
     */
    JSONArray countCycleReqByPlanId(JSONObject json, Integer id) throws SQLException;

    /**
     * The returned map is keyed by Integer. Because typeId is boxed, it can be passed as null.
     */
    public Map<Integer, AttriButeProject> getAttributeProject(int projectId, Integer typeId) throws SQLException;

    /**
     * This overload adds a leading int attributetype. Otherwise it has the same parameters and
     * result as the two-argument form.
     */
    public Map<Integer, AttriButeProject> getAttributeProject(int attributetype, int projectId, Integer typeId) throws SQLException;

    /**
     * The first argument has the same type that getAttributeProject returns, so that result can be
     * passed straight in.
     */
    public List<String[]> getReqAttributeValue(Map<Integer, AttriButeProject> maps, int requirementType, int requirementId) throws SQLException;

    /**
     * This takes the same attribute map type, together with the requirement id and user id, and
     * returns nothing.
     */
    public void saveOrUpdateAttriBute(Map<Integer, AttriButeProject> maps, int requirementId,Integer userId) throws SQLException;

    /**
     * The ids are Strings, which matches the List<String> that qureyCycleIds returns. That list
     * can therefore be passed here without conversion.
     */
    public JSONObject qureyBugCountByVersion(List<String> ids,int projectId) throws SQLException;

    /**
     * This overload adds a severity int and returns a single Integer instead of a JSONObject.
     */
    public Integer qureyBugCountByVersion(List<String> ids,int projectId,int severity) throws SQLException;

    /**
     * The version id is taken as a String, while most other ids in this interface are Integer or
     * int.
     */
    public List<String> qureyCycleIds(String version_id) throws SQLException;

    /**
     * 查询版本信息，主要是查询执行情况
     * @param ids
     * @param city
     * @return
     * @throws SQLException
     */
    public Map<String, List<RoundDto>> qureyCaseData(List<String> ids, int city)throws SQLException;
    /**
     * 提报缺陷后，根据缺陷id更改缺陷关系表中的计划周期id域工厂id字段
     * @param json
     * @throws SQLException
     */
    public void updateCycleIdByBugId(JSONObject json)throws SQLException;
    /**
     * 执行计划中查询工作流中缺陷状态id
     * @return
     */
    public JSONObject getBugStatuId();
    // 删除计划版本 ，如果元计划下所有的版本都删除，则删除元计划
    public JSONObject deleteVersion(Integer select_id,String remark,Integer projectId,String select_id_name,int user_id) throws SQLException ;
    /**
     * This takes the same select_id and projectId pair as deleteVersion.
     */
    public JSONArray queryPlanProcessInfo(Integer select_id,Integer projectId) throws SQLException;
    //添加到周期中
    public void addCycleCase(Integer can_cycle_id,Integer relationId,List<String[]>caseList) throws SQLException;
    /**
     * 加载用例
     * @param groupId
     * @param projectId
     * @param sortField
     * @param sortType
     * @param allcaseId
     * @return
     * @throws SQLException
     */
    public List<Allcase> loadCaseChildren(Integer groupId,Integer projectId,String sortField,String sortType,Integer allcaseId) throws SQLException;
    /**
     * 获取用例路径
     * @param jsonObject
     * @return
     * @throws SQLException
     */
    public List<String> loadCaseDirectory(JSONObject jsonObject) throws SQLException;
    /**
     * 加载用例数据
     * @param jsonObject
     * @return
     * @throws SQLException
     */
    public List<Allcase> loadCaseData(JSONObject jsonObject) throws SQLException;
    /**
     * This uses the same JSONObject parameter type as loadCaseData but returns an int, so one
     * criteria object can be passed to both.
     */
    public int loadCaseCount(JSONObject jsonObject) throws SQLException;
    /**
     * This declares no checked exception, unlike the case loaders around it.
     */
    public JSONObject loadCycleByCase(Integer id,String constant);
    /**
     * This takes the String proceessdesc before the id.
     */
    public List<Allcase> loadUserCaseData(String proceessdesc,Integer id) throws SQLException;
    /**
     * 删除周期用例
     * @param relation_id
     * @param state
     * @param case_typeList
     * @param remark
     * @throws SQLException
     */
    public void deleteCycleCase(Integer relation_id,Integer state,List<Integer> case_typeList,String remark) throws SQLException;
    /**
     * 计划周期分配
     * @param id
     * @param user3
     * @param remark
     * @param integers
     * @param ids
     * @throws SQLException
     */
    public void assignTarget(Integer id,Integer user3,String remark,List<Integer> integers,String ids) throws SQLException;
    /**
     * 锁定计划
     * @param rel
     * @param integer
     */
    public boolean queryPlanByCycleId(Integer rel,Integer integer);
    /**
     * 加锁
     * @param realid
     * @param relationId
     * @param flag
     */
    public void updatePlanStateByCycleId(Integer realid,Integer relationId,boolean flag);
    /**
     * 用例个数
     * @param planId
     * @return
     */
    public int queryCaseByPlanId(int planId);

    /**
     * The keys of the returned map are Strings chosen by the implementation. Like
     * queryCaseByPlanId, this declares no checked exception.
     */
    public Map<String, Integer> getRunCase(int planId);

    /**
     * This builds TaskDto entries from a JSONObject and declares no checked exception.
     */
    public List<TaskDto> getCycleGantt(JSONObject json);

    /**
     * planId is a primitive and cannot be null, while projectId is boxed and can be.
     */
    public JSONArray getChartData(int planId, Integer projectId);

    /**
     * This returns one TestPlanCycle for a plan, not a list.
     */
    public TestPlanCycle queryCycleCaseByPlanId(int planId);
    /**
     * The parameter named userName is an int.
     */
    public List<Integer> getRoleIdListByUserId(int userName, int projectType) throws SQLException;

    /**
     * 查询条件
     * @param param
     * @return
     * @throws Exception
     */
    JSONArray loadCaseTree(JSONObject param) throws Exception;

    /**
     * Here clazz is a primitive int, while queryRunCycleCase takes it as a nullable Integer.
     */
    List<String[]> getCaseClazz(List<String> ids, List<Integer> actorsId, Integer sorceId, Integer relationId, int clazz) throws SQLException;

    /**
     * The scripts are passed as a list of Strings alongside the clazz and relation ids.
     */
    JSONArray queryRunCycleCase(List<String> scriptList, Integer clazz, Integer relationId) throws SQLException;

    /**
     * This returns a JSONArray, while loadCaseData returns List<Allcase> for the same parameter
     * type.
     */
    JSONArray loadCaseDataNew(JSONObject jsonObject) throws SQLException;

    /**
     * This adds two int arguments, p and severity, to the id list and project id, and returns a
     * JSONObject.
     */
    JSONObject qureyBugByVersionObj(List<String> ids,int projectId,int p,int severity) throws SQLException;
    /**
     * 人工用例导入
     * @param id
     * @param importOneLst
     * @param userId
     * @param con
     * @throws SQLException
     */
    public void addCaseManual(int id, List<String[]> importOneLst, int userId, Connection con) throws SQLException;

    /**
     * This declares the broad Exception rather than SQLException, so callers must catch more than
     * database errors.
     */
    public JSONObject  outCycleCaseToExcel(JSONObject json) throws Exception ;

    /**
     * The current page, sort field and category node are primitives. The relations are passed as a
     * list of Integer.
     */
    public JSONObject getCaseNewInfo(int currPage, int sortFieldValue, List<Integer> currRels, String sortType, int categoryNode);

    /**
     * This declares the broad Exception.
     */
    public JSONArray getDefaultField(int attributeGroup, int projectTypeId) throws Exception;

    /**
     * This takes no arguments.
     */
    public JSONArray getCaseRunState() throws SQLException;

    /**
     * 根据字表Id获取字表的所有Id
     * @param param
     * @return
     * @throws SQLException
     */
    List<Fields> getAttrsIdByColumn(JSONObject param) throws SQLException;

    /**
     * This takes a list of Integer, a project id and a case id, and returns a boolean.
     */
    public boolean checkCaseBug(List<Integer> list, int projectId, int case_id) throws SQLException;

    /**
     * The case ids are passed as one String, while the other ids are ints. The method returns a
     * single Allcase.
     */
    public Allcase loadCaseDeleted(int relation_id, int reviewId, int backUserId, String case_ids, String remark) throws SQLException;

    /**
     * This takes and returns a JSONObject and declares the broad Exception.
     */
    public JSONObject updatePlanReviewForTask(JSONObject json) throws Exception;

    /**
     * This declares no checked exception.
     */
    public JSONObject qureyVersionByPlan(JSONObject json);

	/**
	 * cycleIdPk is a raw List, and runId is a String here but an int in getRunLogInfoByCycleId.
	 * getRunId returns a String, so its result fits this parameter directly.
	 */
	List<Map<String, String>> getCaseByRunLogId(int taskId, List cycleIdPk,
			String runId) throws SQLException;

	/**
	 * This returns BugTable beans, not JSON, and declares no checked exception.
	 */
	List<BugTable> checkBugFixedInVersion(String caseId, String arg1);

	/**
	 * This takes a plan id and a cycle primary key and returns a String name.
	 */
	String getRunNameByPlanId(Integer id, Integer cycleIdpk)
			throws SQLException;

	/**
	 * The result maps Integer keys to lists of Strings.
	 */
	Map<Integer, List<String>> getDemTotaByCycle(String string, Integer id)
			throws SQLException;

	/**
	 * This returns a boxed Integer for a single id.
	 */
	Integer getDemTotal(Integer id) throws SQLException;
	/**
	 * This takes a caller-supplied Connection and a database name string with the bug id, and
	 * declares no checked exception.
	 */
	public Integer getReqIdBybugId(int bugId,Connection conn,String databaseName);

	/**
	 * This adds paging arguments, pageIndex and pageCount, plus an int flag, to the cycle id list
	 * and project id.
	 */
	public JSONArray qureyBugByVersionNew(List<String> cycleIds, int projectId, int pageIndex, int pageCount, int flag) throws SQLException;

	/**
	 * Each result row is an untyped Object array, so callers must know the column order the
	 * implementation uses.
	 */
	public List<Object[]> getAllAttributeForModule(int projectId, int attributeModuleId, int moduleType) throws SQLException;

}
