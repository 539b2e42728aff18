package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.HandlePlanModel;
import com.ralrivo.tc.model.HandleTestCase;

import java.sql.Connection;
import java.util.List;

public interface IRunHandlePlanDao extends IDAO {
    /**
    * 取得用例集或用例
    * @param POLICY_NO （测试用例类型）
    * @param exeYn （执行标志，是否包含于当前方案中）
    * @return 用例集或用例队列
    */
    List getCaseOrPlanSet(String POLICY_NO,Integer exeYn,HandlePlanModel policy,String tcType,Connection conn);

    /**
     * 在用例中获取最新用例，并设置用例其他属性
     * @param oldAllCase 需要重新赋值的用例
     * @param PLAN_NO 测试方案编号，测试用例为"allcase"
     * @return 测试用例
     */
    List getCase(HandleTestCase oldAllCase,String PLAN_NO,Connection conn);

    /**
     * 插入测试方案执行记录
     * @param newAllCase 测试用例
     * @param PLAN_NO 测试方案编号
     */
    void insertHandleTest(HandleTestCase newAllCase,String PLAN_NO,Connection conn);

    /**
     * Overload without a Connection; the variant taking one declares throws Exception.
     */
    String selectPlanRunId(HandlePlanModel plan,String runStrategy);

    List getManualCaseSteps(String caseId,String planId,String runId,String type,Connection conn);

    void insertCaseSteps(List stepsList,String runId,Connection conn);

    List getMcmCaseBaseinfoCaseId(String PLAN_ID,Connection conn,String runId);

    void deleteMcmRunBaseInfoData(String runId,Connection conn,String planId);

    /**
     * These delete methods take the SQL text from the caller; only one overload takes a
     * Connection.
     */
    void deleteMcmCaseBaseInfoData(String sql,String runId);

    void deleteMcmCaseStepsBaseInfo(String sql,String runId);

    void deleteAllMcmCaseInfo(String sql,String runId);

    /**
     * Same parameters as the overload above, plus the connection, named connRemote.
     */
    void deleteAllMcmCaseInfo(String sql,Connection connRemote,String runId);

    /**
     * 在远端查询runId
     * @param plan 测试方案model
     * @return runId
     */
    String selectPlanRunId(HandlePlanModel plan,Connection conn,String runStrategy)throws Exception;

}
