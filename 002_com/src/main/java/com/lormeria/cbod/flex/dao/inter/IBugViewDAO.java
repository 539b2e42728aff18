package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.BugTable;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.hibernate.mapping.ProjectTable;
import com.lormeria.cbod.priority.QueryParameterBean;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import com.hibernate.mapping.FiltersTable;
import com.ralrivo.tc.dao.IUserInfoDAO;

public interface IBugViewDAO {
	/**获取bug列表
	 * @param queryBean
	 * @param updateOperator 
	 * @param describeJSONObject
	 * @return
	 * @throws SQLException
	 */
	public List<BugTable> getBugList(QueryParameterBean queryBean,
			Integer updateOperator, JSONObject describeJSONObject) throws SQLException ;
	
	/**
	 * 具体到某项随机数检索
	 * @param queryBean
	 * @param condition
	 * @param handUser
	 * @param type 得到哪种类型的item
	 * @return
	 * @throws SQLException
	 */
	public List<BugTable> getBugListByField(QueryParameterBean queryBean, String condition,
			Integer handUser, int type) throws SQLException ;
	
	/**保存cc,或会签人信息
	 * @param bugId
	 * @param json
	 * @return
	 * @throws SQLException
	 */
	public boolean relationSave(Integer bugId, String json, Integer projectId) throws SQLException;
	
	/**
	 * Returns one String array for the whole array of states within the project.
	 */
	public String[] getRelationPerson(Integer[] state, Integer projectId)throws SQLException;
	
	/**获取回收站bug列表
	 * @param sql
	 * @param type
	 * @param projectId
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<BugTable> getBugListByFilter(StringBuffer sql, int type, Integer projectId, Integer userId) throws Exception;
	
	/**
	 * Unlike the StringBuffer overload, this takes a String and two extra Integers. The int type
	 * and the Integer type1 must not be swapped.
	 */
	public List<BugTable> getBugListByFilter(String s, int type, Integer projectId, Integer completePercent,
			Integer type1) throws Exception;
	
	/**得到回收站bug的总数
	 * @param sql
	 * @param condition 接在 sql 之后的过滤器条件，其值作为参数
	 * @return
	 * @throws Exception
	 */
	public Integer getBugListByFilterTotal(StringBuffer sql, String condition) throws Exception;
	
	/**
	 * This is the count counterpart of getBugListByField. It takes the same query bean, field,
	 * handling user and item type, and should get the same values so the count matches the listed
	 * page.
	 */
	public Integer getBugListCount(QueryParameterBean queryCondition, String field,
			Integer handUser, int itemType) throws SQLException;
	
	/**得到bug描述
	 * @param id bugId
	 * @return String
	 * @throws Exception
	 */
	public String getBugDescription(Integer id, Integer projectId) throws Exception;
	
	/**
	 * Returns nothing, so any result is applied to the bugs in the passed list.
	 */
	public void getBugDescriptionList(List<BugTable> bugList, Integer projectId) throws Exception;
	
	/**得到回收站的pre或next记录
	 * @param sql
	 * @return
	 */
	public BugTable getBugUpOrDownByFilter(StringBuffer sql) throws Exception;
	
	/**得到bug的前一条或后一条.
	 * @param queryBean 查询条件
	 * @param bugId 查询bugId
	 * @param handUser 登陆用户
	 * @param show 查询的前后参数
	 * @return BugTable
	 * @throws SQLException
	 */
	public BugTable getBugUpOrDown(QueryParameterBean queryBean, Integer bugId,
			Integer handUser, Integer show) throws SQLException ;
	
	/**
	 * bug搜索框字段加载
	 * @param projectId
	 * @param moduleId
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getFieldInfo(Integer projectId, Integer moduleId) throws SQLException;
	
	/**
	 * 获取BUG  RPS 值
	 * @param projectId
	 * @param status
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getOutConfig(Integer projectId,int status) throws SQLException;
	
	/**
	 * The result holds one JSONArray per Integer key.
	 */
	public HashMap<Integer, JSONArray> getBugFieldValue(Integer projectId, List<BugTable> bugList) throws SQLException;
	
	public Map<Integer, String[]> getBugAttributeValue(Integer bugId,
			List<BugTable>byName,String type,int num) throws SQLException;
	
	/**
	 * getBug and mergeBug both take a JSONObject and a project id.
	 */
	public List<BugTable> getBug(JSONObject json, Integer projectId) throws SQLException;
	
	public void mergeBug(JSONObject json, Integer ProjectId) throws Exception;
	
	/**保存历史
	 * @param sql
	 * @param bugId
	 * @param type
	 */
	public void saveHistory(List sql, int bugId, String type);
	
	/**
	 * The keys are Short, not the Integer used by the other id maps in this interface.
	 */
	public HashMap<Short, String> returnHashMap(String sql, Integer projectId);
	
	/**
	 * Returns nothing, so any history is applied to the bugs in the passed list.
	 */
	public void getBugListHistory(List<BugTable> bugList, Integer projectId) throws SQLException;
	
	/**
	 * bug明细信息加载
	 * @param projectInfo
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getDefaultField(int projectInfo) throws SQLException;
	
	/**
	 * Returns nothing, so any description is applied to the bugs in the passed list.
	 */
	public void getBugListDescription(List<BugTable> bugList, Integer projectId) throws SQLException;
	
	/**得到bug所关联的需求
	 * @param bid
	 * @param pId
	 * @return
	 * @throws Exception
	 */
	public int queryReqId(int bid, int pId) throws Exception;
	
	/**
	 * The single-bug form returns a String. The list overload further down returns nothing and
	 * acts on the passed list.
	 */
	public String getRequirementRqIdByBugId(int bugId, Integer projectId) throws SQLException;
	
	/**
	 * 查询版本
	 * @param jsonObject
	 * @return
	 * @throws SQLException
	 */
    public List<TestPlan> queryVersion(JSONObject jsonObject) throws SQLException;
	
	/**根据versionId查询plan
	 * @param jsonObject
	 * @return
	 * @throws SQLException
	 */
	public List<TestPlan> queryPlanByVersionId(JSONObject jsonObject) throws SQLException;
	
	/**
	 * 根据planId查询cycle
	 * @param jsonRequest
	 * @return
	 * @throws SQLException
	 */
	public List<TestPlan> queryCycleByPlanId(JSONObject jsonRequest) throws SQLException;
	
	/**
	 * Returns nothing, so any result is applied to the bugs in the passed list.
	 */
	public void getRequirementRqIdByBugId(List<BugTable> bugList, Integer projectId) throws SQLException;
	
	public void updateHandPerson(JSONObject jsonObject) throws SQLException;
	
	/**
	 * The prefix is passed separately from msg, and the method returns a String.
	 */
	public String addBugDescription(Integer userId, String date, Integer bugId, String msg,
			String preFix) throws SQLException ;
	
	/**
	 * The result is keyed by String, unlike the Integer-keyed maps elsewhere here.
	 */
	public Map<String, Integer> queryBugAttribute(Integer userId)  throws SQLException ;
	
	/**获取测试方发送给feed失败的Bug，
	 * 是各开发人员组的管理员有权限查看的信息
	 * @param s 查询条件
	 * @param handUser 登陆人
	 * @return
	 * @throws SQLException
	 */
	public List<BugTable> getSendFailedBugList(JSONObject s, Integer handUser) throws SQLException;
	
	/**
	 * 保存展示列
	 * @param key
	 * @param Operator
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public int saveColumnConfig(String key, Integer Operator, Integer projectId) throws SQLException;
	
	/**
	 * 加载列配置
	 * @param userId
	 * @return
	 * @throws SQLException
	 */
	public String getColumnConfig(Integer userId, Integer projectId) throws SQLException;
	
	
	
	/**
	 * 更改bug的几种状态，包括（关闭，解决等
	 * @param bugId bugTableId
	 * @param type 状态
	 * @param projectId
	 * @param updateOperator
	 * @param delColumn
	 * @param jsonObject
	 * @throws SQLException
	 */
	public Integer updateBugState(Integer bugId, Integer type, Integer projectId, Integer updateOperator,
			Vector<Integer> delColumn, JSONObject jsonObject)
			throws SQLException;
	
	/**
	 * This is the batch form of updateBugState. Operator, type and user are all Integer, so
	 * swapped arguments still compile.
	 */
	public Integer updateBugStateBath(Integer projectId, Integer operate, Integer type, Integer user, List<Integer>listBug,
			Vector<Integer> delCO)  throws SQLException;
	
	/**
	 * Returns nothing, so any result is applied to the passed result list.
	 */
	public  void getCaseIdByBugId(List<BugTable> result, Integer Integer);
	
	/**按bug查询
	 * @return
	 */
	public JSONArray loadBug(final String[] nameArr,  final String id);
	
	/**得到10bigType
	 * @param bigType
	 * @return
	 * @throws SQLException
	 */
	public JSONArray loadCategoryInfoByCateId(final int bigType,final int proId) throws SQLException;
	
	/**
	 * 加载参数
	 * @return
	 */
	public Map<Integer, Map<String,JSONObject>> getAllBug(String project,List<ProjectTable> projectTables);
	
	/**
	 * The project id is a String here, while the load methods below take an int proId.
	 */
	public List<ProjectTable> getProjectName(String ProjectId);
	
	/**
	 * Both this method and getProjectUserCase take the same three String arguments; one returns
	 * bugs, the other cases.
	 */
	public List<BugTable> getProjectUserBug(String projectId,String bugId,String userId);
	public List<Allcase> getProjectUserCase(String projectId,String bugId,String userId);
	
	public JSONArray loadModuleBugNotClose(final int proId) throws SQLException;
	public JSONArray loadModuleCateBugs(final int proId) throws SQLException;
	public JSONArray loadModulePriorityBugs(final int proId) throws SQLException;
	/**
	 * Unlike its neighbours, this takes a module id as well as the project id.
	 */
	public JSONArray getBugStatus(int proId,int mId) throws SQLException;
	public JSONArray loadModuleBug(final int proId) throws SQLException;
	public JSONArray loadBugPriority(final int proId) throws SQLException;
	
	/**
	 * Like the methods above, this takes an int project id and returns a JSONArray.
	 */
	public JSONArray loadModuleBugRepairHours(final int proId) throws SQLException;
	public JSONArray loadModuleBugRepair(final int proId) throws SQLException;
	/**加载案例运行与bug修正率
	 * @param proId
	 * @return
	 * @throws SQLException
	 */
	public JSONArray loadCaseRunAndBugReport(final int proId) throws SQLException;
	
	/**加载案例运行与bug修正率 按日期
	 * @param jsonReuqest
	 * @return
	 * @throws SQLException
	 */
	public JSONObject loadDayCaseRunAndBugReport(JSONObject jsonReuqest) throws SQLException;
	
	
	/**
	 * Declares plain Exception, unlike the SQLException of its neighbours.
	 */
	public String getBugFileInfo(int bugId,int userId) throws Exception;
 
	

	/**
	 * Overload of getBugUpOrDownByFilter that builds from a FiltersTable plus project and user.
	 * The other overload takes a prebuilt StringBuffer.
	 */
	public BugTable getBugUpOrDownByFilter(FiltersTable filters, int projectId, Integer userId ,Integer upOrDown) throws Exception ;
	
	/**
	 * 根据字段获取字段类别对应的字段
	 * @param projectId
	 * @param userId
	 * @param moduleIndex
	 * @return
	 */
	public JSONArray getFieldInfo(Integer projectId,int userId,int moduleIndex)throws SQLException;
	
	/**
	 * 获取自定义视图显示时的默认字段
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getDefaultField(int projectId,String mstr)throws SQLException;
}
