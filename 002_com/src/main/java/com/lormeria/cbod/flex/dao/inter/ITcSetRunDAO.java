package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.model.HandleTestCase;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.manualtest.dao.module.TestPlanCycleSet;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONObject;
import com.ralrivo.tc.dao.IUserInfoDAO;

/**
 * Run-cycle access. getMcmCaseBaseInfo and mcmCaseStepsBaseInfo return Object, so callers cast the
 * result. getRunId takes Integer ids and returns a String. getNextMcmCaseBaseInfo takes the
 * project id twice, once as a String and once as an Integer.
 */
public interface ITcSetRunDAO {
	
	/**
	 * 根据所属项目获取执行周期
	 * @param userName :用户名
	 * @param projectId :所属项目
	 * @return
	 * @throws SQLException
	 */
	List<TestPlanCycleSet> getCycleList(final String userName, final Integer projectId) throws SQLException;
    
	/**
	 * 查询周期表信息
	 * @return
	 */
	List<TestPlanCycle> queryAllCycleList(Integer projectId) throws SQLException;

	/**
	 * 获取case set基本信息
	 * @param setId          用例集id
	 * @param cycleId        执行周期id
	 * @return               用例集基本信息
	 */
	Object getMcmCaseBaseInfo(String setId, String cycleId, Integer projectId) throws SQLException;

	/**
	 * 获取case 信息
	 * @param caseId          用例id
	 * @param setId          用例集id
	 * @param cycleId        执行周期id
	 * @return               用例基本信息
	 */
	JSONObject findCaseBySetAndCycle(String caseId, String setId, String cycleId, Integer projectId) throws SQLException;

	/**
	 * 将正式用例库中的用例信息复制到手工执行用例表中
	 * @throws SQLException
	 */
	void copyCaseToHandRun(HandleTestCase testCase, Integer projectId) throws SQLException;
	/**
	 * 获取Run id
	 * @param caseId	case id
	 * @param cycleId	周期 id
	 * @return			RunId
	 * @throws SQLException
	 */
	String getRunId(Integer caseId, Integer cycleId) throws SQLException;

	void insertRunPlanDate(com.ralrivo.tc.model.HandlePlanModel hpm, Integer projectId, java.sql.Connection conn) throws SQLException;

	/**
	 * 获取case基本信息以及Steps基本信息
	 * @param caseId	case id
	 * @param cycleId	执行cycle id
	 * @return			基本信息，步骤结果信息
	 */
	Object mcmCaseStepsBaseInfo(String caseId, Integer cycleId) throws SQLException;

	/**
	 * 获取上一条/下一条测试用例选中节点的内容
	 * @param caseId	   用例id
	 * @return
	 * @throws SQLException
	 */
	JSONObject getNextMcmCaseBaseInfo(String caseId, String projectId, String cycleId, String runId, Integer projectId1) throws SQLException;

	/**
	 * 获取runInfo基本信息
	 * @param caseId	用例id
	 * @param cycleId	周期id
	 * @return
	 */
	List<McmRunBaseinfo> getMcmRunBaseinfo(String caseId, Integer cycleId) throws SQLException;

	/**
	 * 获取当前项目中状态为initiated的周期
	 * @param userId         user
	 * @param projectId      当前工程
	 * @return               状态为initiated的周期
	 */
	List<TestPlanCycleSet> getCycleInitiated(String userId, Integer projectId) throws SQLException;
}
