package com.ralrivo.tc.dao;

import com.ralrivo.tc.plan.RunStatistics;
import com.ralrivo.tc.runner.RCom;
import com.ralrivo.tc.runner.RuntimeStatistics;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.RoleUser;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.RunEnvInfo;
import com.ixvavex.agent.vo.WorkLineVo;
import com.ixvavex.auto.run.vo.TaskManageBean;
import com.ixvavex.manualtest.dao.module.Allrun;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;

/**
 * 
 * 用例运行时所有数据库操作
 *
 */
public interface IRuntimeDAO extends IDAO {

	/**
	 * 获取测试用例的运行状态
	 * @param setName
	 * @return
	 * @throws Exception
	 */
	public int getRunEnvState(String setName, Integer userId) throws Exception;
	
	/**
	 * 获取运行环境相关信息
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public Vector<RunEnvInfo> getAllRunEnvInfo(Integer userId) throws Exception;

	/**
	 * 判断测试用例是否具有运行计划
	 * @param setName
	 * @return
	 * @throws Exception
	 */
	public boolean isPlanedRun(String setName, Integer userId) throws Exception;
	
	/**
	 * @param setId
	 * @return
	 * @throws Exception
	 */
	public RunEnvInfo getRunEnvInfo(String setId, Integer userId) throws Exception;
	
	/**
	 * @param setId
	 * @return
	 * @throws Exception
	 */
	public RunEnvInfo getRunEnvInfo(String setId, Integer userId, Connection conn) throws Exception;

	/**
	 * 获取测试用例的运行信息
	 * @param runName
	 * @param conn
	 * @param userId
	 * @param setId
	 * @return
	 * @throws Exception
	 */
	public RunEnvInfo getSetRunInfo(String runName, Connection conn, Integer userId, String setId) throws Exception;
	
	/**
	 * 初始化某次运行的运行时数据库（不是默认状态下的，自己设置了相关的运行参数）
	 * @param setName	
	 * @param userName2			数据库的用户名
	 * @param remark            备注
	 * @param testSet			运行集的集
	 * @param machinePoolName  	某个资源组名
	 * @param ifStop            失败是否停止
	 * @param userId            执行的人员
	 * @param version           分支或版本名称
	 * @return
	 */
	public boolean initRunTimeDB(String setName, String userName2, String remark, TestSet testSet,
			String machinePoolName, boolean ifStop, Integer userId, String version) throws Exception;

	/**
	 * Full form of initRunTimeDB. Besides the arguments of the overload above, the caller also
	 * supplies the Connection, the run name, a test type code and run info. Success is reported
	 * only as a boolean, and any failure beyond that surfaces as the declared Exception.
	 */
	public boolean initRunTimeDB(String setName, String userName2, String remark, TestSet testSet,
			String machinePoolName, boolean ifStop, Integer userId, String version, Connection conn,
			String runName, int testType, String runInfo) throws Exception;
	
	/**
	 * 用来初始化自动生成的测试用例
	 * @param testSet
	 * @param caseT
	 * @param status
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public boolean updateDependentState(TestSet testSet, AbstractCase caseT, int status, Integer userId) throws Exception;

	/**
	 * Declares no checked exceptions. An implementation must therefore deal with database errors
	 * itself or rethrow them unchecked, and callers get no compile-time signal that the call can
	 * fail.
	 */
	public void initComponent(ComponentTreeNode c, Integer userId);

	/**
	 * Like initComponent, declares no checked exceptions, so no checked failure can reach the
	 * caller.
	 */
	public void exposeCaseData(AbstractCase caseT, Integer userId);
	
	/**
	 * 获取一个人执行某一个测试用例运行时的信息
	 * @param runName
	 * @param userName
	 * @param caseName
	 * @return
	 */
	public RoleUser getUserEnterCase(String runName, String userName, Integer userId, String caseName);

	/**
	 * Overload keyed by tableName rather than caseName, working on a caller-supplied Connection.
	 * Neither getUserEnterCase overload declares a checked exception, unlike most query methods in
	 * this interface.
	 */
	public RoleUser getUserEnterCase(String runName, String userName, String tableName, Integer userId, Connection conn);
	
	
	/**
	 * 分析完一个测试用例的时候进行状态的初始化
	 * @param caseId
	 */
	public void setRunEnvState(String caseId, int state, Integer userId);


	/**
	 * Counterpart of getUserEnterCase with the same parameter order, so a caller can switch
	 * between entering and leaving without reordering arguments.
	 */
	public RoleUser getUserLeaveCase(String runName, String userName, Integer userId, String caseName);
	
	/**
	 * Connection-taking form keyed by tableName, mirroring the getUserEnterCase overload above.
	 */
	public RoleUser getUserLeaveCase(String runName, String userName, String tableName, Integer userId, Connection conn);
	
	/**
	 * 获取并映射测试用例运行集中某个测试用例的相关信息
	 * 用来更新集中状态的显示
	 * @param runName
	 * @param testSet
	 * @return
	 * @throws Exception
	 */
	public TestSet fillSetRunState(String runName, TestSet testSet, Connection conn, Integer userId) throws Exception;
	
	/**
	 * 添加用例日志信息
	 * @param conn
	 * @param setT
	 * @param userId
	 * @throws Exception
	 */
	public void addCaseLog1(Connection conn, TestSet setT, Integer userId) throws Exception;


	/**
	 * 更改当前状态
	 * @param setTableName
	 * @param state
	 */
	public void updateUserState(String setTableName, String ipAdress, int state, Integer userId);

	/**
	 * 获取运行时的统计结果
	 * @param runEnvInfo
	 * @return
	 */
	public RunStatistics getRunStatistic(RunEnvInfo runEnvInfo, Integer userId) throws Exception;
	
	/**
	 * 记录运行集中未完成的测试用例
	 * @param testSet
	 * @throws Exception
	 */
	public void logUnFinishedCases1(List<TestSet> testSet) throws Exception;


	/**
	 * The comWithData map is keyed by Integer. That matches the Connection overload of
	 * loadComponentInfo, not the String-keyed overload, so the String-keyed map cannot be passed
	 * here without rekeying.
	 */
	public void analyzeRunEnv(TestSet set, Map<Integer, RCom> comWithData, RuntimeStatistics rs, Integer userId) throws Exception;
	
	/**
	 * 分析测试用例运行环境，根据过程动态添加组件
	 * @param set
	 * @param comWithData
	 * @param rs
	 * @param userId
	 * @param conn
	 * @throws Exception
	 */
	public void analyzeRunEnv(TestSet set, Map<Integer, RCom> comWithData, RuntimeStatistics rs, Integer userId, Connection conn) throws Exception;
	
	/**
	 * 获取组件的相关信息
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public Map<String, RCom> loadComponentInfo(Integer userId) throws Exception;
	
	/**
	 * This overload returns a map keyed by Integer, while the overload above returns one keyed by
	 * String, so the two results are not interchangeable. The Integer-keyed form is the one that
	 * fits the comWithData parameter of analyzeRunEnv.
	 */
	public Map<Integer, RCom> loadComponentInfo(Integer userId, Connection conn) throws Exception;
	
	/**
	 * 获取的节点中组件总数
	 * @return
	 */
	public int getNodeCount(String setName, String nodename, Integer userId);
	/**
	 * 获取运行集中总的用例个数
	 * @return
	 */
	public int getCaseCount(String setName, String nodename, Integer userId);	
	
	/**
	 * 获取某些指定的测试用例
	 * @param testSet
	 * @param caseIds
	 * @return
	 * @throws Exception
	 */
	public Vector<AbstractCase> getCasesToRun1(TestSet testSet, int[] caseIds, Integer userId)
			throws Exception;
	
	/**
	 * Same selection as the overload above, but on a caller-supplied Connection. caseIds is a
	 * primitive int array, so it cannot contain null entries.
	 */
	public Vector<AbstractCase> getCasesToRun1(TestSet testSet, int[] caseIds, Integer userId, Connection conn)
			throws Exception;	


	/**
	 * 测试用例开始执行的时候生成相关的信息 run_info表中相关信息
	 * @param setT
	 */
	public void createRunLog1(TestSet setT);


	/**
	 * 获取运行时的统计结果
	 * @param runEnvInfo
	 * @return
	 */
	public RunStatistics getRunStatistic2(RunEnvInfo runEnvInfo, Connection conn, Integer userId) throws Exception;


	/**
	 * 通过ID设定测试用例状态
	 * @param testCase
	 * @param state
	 * @param userId
	 */
	public void setCaseState2(AbstractCase testCase, int state, Integer userId);


	/**
	 * 更新测试用例执行完成后一些状态信息
	 * @param set  测试用例运行集
	 * @param userId 用户Id
	 * @param conn 数据库连接
	 */
	public void processFinishedCase(TestSet set, Integer userId, boolean flag, Connection conn);

	/**
	 * 更新测试用例执行完成后一些状态信息
	 * @param set  测试用例运行集
	 * @param userId 用户Id
	 * @param conn 数据库连接
	 */
	public void processFinishedCase(TestSet set, Integer userId, boolean flag, Connection conn, Statement stmt,
			PreparedStatement p_update, PreparedStatement p_log, PreparedStatement p_state, PreparedStatement caseDependStmt,
			int testType);	
	

	/**
	 * 更新组件执行完成后一些状态信息
	 * @param c 组件
	 * @param userId 用户Id
	 * @param conn 数据库连接
	 */
	public void processFinishedCom(ComponentTreeNode c, Integer userId, Connection conn);
	
	/**
	 * 更新已经跑完的test_set信息
	 * @param set 已经执行完的测试集
	 * @param userId 用户ID
	 */
	public void processFinishedSet(TestSet set, Integer userId, Connection conn, Statement stmt, int testType) ;

	/**
	 * 状态更改然后去更新依赖该状态的用例状态
	 * @param testCase 用例
	 * @param caseId 用例ID
	 * @param state 将设置为该状态
	 */
	public void updateStateAndDependState(AbstractCase testCase, String caseId, String tpiId, int state, Integer userId);
	
	/**
	 * 记录组件运行日志
	 * @param c 组件
	 * @param userId 用户Id
	 */
	public void loggingCoponent(ComponentTreeNode c, Integer userId) ;
	

	/**
	 * The result maps String to String, so every parameter value arrives as text and any numeric
	 * value must be parsed by the caller. No checked exceptions are declared.
	 */
	public Map<String, String> getAllCaseParamsFromDefine(TestSet testSet, Integer userId);
	
	/**
	 * 获取并映射测试用例运行集中某个测试用例的相关信息
	 * 用来更新集中状态的显示
	 * @param runName
	 * @param testSet
	 * @return
	 * @throws Exception
	 */
	public TestSet fillSetRunState(String runName, TestSet testSet, Integer userId) throws Exception;

	/**
	 * 获取运行时的统计结果
	 * @param runEnvInfo
	 * @return
	 */
	public RunStatistics getRunStatistic2(RunEnvInfo runEnvInfo,
			Integer userId) throws Exception;


	/**
	 *获取测试用例的运行信息 
	 * @param runName
	 * @param setId
	 * @param userId
	 * @return
	 */
	public RunEnvInfo getSetRunInfo(String runName, Integer userId, String setId) throws Exception;


	/**
	 * @param runName
	 * @param conn
	 * @param userId
	 * @return
	 */
	public RunEnvInfo getSetRunInfo(String runName, Connection conn,
			Integer userId) throws Exception;

	/**
	 * @param conn
	 * @param stmt
	 * @param testSet
	 * @return
	 */
	public boolean initTestSet2(Connection conn, Statement stmt, TestSet testSet)
			throws Exception;


	/**
	 * 获取某些指定的测试用例
	 * @param testSet
	 * @param caseIds
	 * @return
	 * @throws Exception
	 */
	public Vector<AbstractCase> getCasesToRun2(Statement stmt, TestSet testSet, int[] caseIds, Integer userId)
			throws Exception ;


	/**
	 * 获取某些指定的测试用例
	 * @param testSet
	 * @param caseIds
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public Vector<AbstractCase> getCasesToRun3(Statement stmt, TestSet testSet,
			int[] caseIds, Integer userId) throws Exception;


	/**
	 * 更新运行结束时间
	 * @param testSet
	 * @param setName
	 */
	public void updateRunFinishedTime(TestSet testSet, String setName);


	/**
	 * @param dataportInfo
	 */
	public void setDataportInfo(Map<String, Map<Integer, Map<String, Integer>>> dataportInfo);


	/**
	 * @param c
	 * @param userId
	 * @param env
	 * @throws Exception
	 */
	public void getDataFromDatapool(ComponentTreeNode c, Integer userId,
			Map<String, String> env) throws Exception;


	/**
	 * @param userId
	 */
	public void restoreDataToDatapool(Integer userId);
	
	
	/**
	 * @param userId
	 */
	public void restoreDataToDatapool(Integer userId, List<Integer> datapoolIds);


	/**
	 * @param c
	 * @param userId
	 * @param env
	 * @throws Exception 
	 */
	public void getDataPortValueForCase(ComponentTreeNode c, Integer userId,
			Map<String, String> env) throws Exception;


	/**
	 * @param tpi
	 * @param userId
	 * @param c
	 */
	public void insertTpi(TestSet tpi, Integer userId, Integer setId,
			Integer caseId, Integer c, Integer compId, Integer status) ;


	/**
	 * @param tpi
	 * @param compWithData
	 * @param rs
	 * @param userId
	 * @param conn
	 * @param string 
	 */
	public void analyzeRunEnv(TestSet tpi, Map<Integer, RCom> compWithData,
			RuntimeStatistics rs, Integer userId, Connection conn, String string) throws Exception;


	/**
	 * @param conn
	 * @param testSet
	 * @param userId
	 * @param compName
	 * @param status
	 * @param compDesc 
	 * @throws Exception 
	 */
	public void addComLog(Connection conn, TestSet testSet, Integer userId,
			String compName, String status, String compDesc) throws Exception;


	/**
	 * @param set
	 * @param caseCWD
	 * @param rs
	 * @param conn
	 * @param runName
	 * @throws Exception 
	 */
	public void analyzeTaskRunEnv(TestSet set,
			Map<Integer, Map<Integer, RCom>> caseCWD, RuntimeStatistics rs,
			Connection conn, String runName) throws Exception;


	/**
	 * @param taskBean
	 * @return
	 */
	public boolean initTaskRunTimeDB(TaskManageBean taskBean, List<Allrun> startRun) throws Exception;


	/**
	 * @param set
	 * @param caseCWD
	 * @param rs
	 * @param conn
	 */
	public void analyzeTaskRunEnv(TestSet set,
			Map<Integer, Map<Integer, RCom>> caseCWD, RuntimeStatistics rs,
			Connection conn) throws Exception ;


	/**
	 * 更新任务的结束时间
	 * @param set
	 * @return
	 */
	public boolean updateTaskFinishTimeDB(TestSet set) throws Exception;


	/**
	 * @param setId
	 * @param setT
	 * @param lineIds 
	 */
	public void insertRunIpTime(String setId, TestSet setT, List<WorkLineVo> lineIds) throws Exception ;


	/**
	 * @param setId
	 */
	public void deleteRunIpTime(String setId) throws Exception ;


	/**
	 * @param conn
	 * @param setId
	 * @return
	 * @throws Exception
	 */
	public JSONArray queryRunIpTime(Connection conn, String setId) throws Exception ;
}
