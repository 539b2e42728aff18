/*
 * Declares plan and cycle operations, nearly all taking one JSONObject and answering with a
 * JSONObject. The exceptions are getAllPlanVersion, which returns a JSONArray and may throw any
 * checked exception; loadCaseTree and getDataGridColumn, which return JSONArray; getCycleGantt,
 * which returns a typed TaskDto list; and checkBugFixedInVersion, which takes two plain String
 * ids.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.bean.TaskDto;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * @Description :测试计划
 */
public interface TcPlanService {
    
	public JSONObject loadPlan(JSONObject params);
	
	public JSONObject loadPlanForReview(JSONObject params);
	
	//加载计划循环
	public JSONObject loadCycle(JSONObject params);
	
	public JSONObject addPlan(JSONObject params);
	
	public JSONObject deletePlan(JSONObject params);
	
	public JSONObject updatePlan(JSONObject params);
	
	public JSONObject addPlanCycle(JSONObject params);
	
	public JSONObject deleteCycle(JSONObject params);
	
	public JSONObject loadSetList(JSONObject params);
	
	public JSONObject addSetToCycle(JSONObject params);
	
	public JSONObject loadCycleSetList(JSONObject params);
	
	public JSONObject updatePlanCycle(JSONObject params);
	
	public JSONObject deleteSetFromCycle(JSONObject params);
	
	/**
	 * This is the only operation here that declares a checked exception, so callers must catch or
	 * rethrow Exception.
	 */
	public JSONArray getAllPlanVersion(JSONObject params) throws Exception;
	
	public JSONObject getTestPlanById(JSONObject params);
	
	public JSONObject getRunId(JSONObject params);
	
	public JSONObject getRunLogInfoByCycleId(JSONObject params);
	
	public JSONObject getCaseState(JSONObject params);
	
	public JSONObject loadUserInfo(JSONObject params);
	
	public JSONObject countPlanCaseAndReq(JSONObject params);
	
	public JSONObject countCycleCaseAndReq(JSONObject params);
	
	public JSONObject loadData(JSONObject params);
	
	public JSONObject loadDataVersion(JSONObject params);
	
	public JSONObject queryPlanAttribute(JSONObject params);
	
	public JSONObject getAttributeValueByReqId(JSONObject params);
	
	public JSONObject qureyBugByVersion(JSONObject params);
	
	public JSONObject qureyBugCountByVersion(JSONObject params);
	
	public JSONObject updateCycleIdByBugId(JSONObject params);
	
	public JSONObject addCycleCase(JSONObject params);
	
	public JSONObject loadCaseData(JSONObject params);

	public JSONObject loadCaseDirectory(JSONObject params);

	public JSONObject loadCaseChildren(JSONObject params);
	
	public JSONObject loadCaseDataAll(JSONObject params);
	
	public JSONObject loadCycleByCase(JSONObject params);
	
	public JSONObject loadUserCaseData(JSONObject params);
	
	public JSONObject deleteCycleCase(JSONObject params);
	
	public JSONObject assignTarget(JSONObject params);
	
	public JSONObject outVersionReport(JSONObject params);
	
	public JSONObject createReport(JSONObject params);
	public JSONObject queryPlanProcessInfo(JSONObject params);
	public JSONObject getChartData(JSONObject params);
	
	/**
	 * Hands back TaskDto beans rather than JSON, so the caller works with typed fields instead of
	 * looking up keys.
	 */
	public List<TaskDto> getCycleGantt(JSONObject jsonObject);
	
	/**
	 * Has the same signature as loadDataVersion, so a caller picks between the two only by method
	 * name.
	 */
	public JSONObject loadDataVersionNew(JSONObject params);
	
	public JSONObject loadDataNew(JSONObject params);

	public JSONArray loadCaseTree(JSONObject params);
	
	public JSONObject loadCaseDataNew(JSONObject params);
	
	public JSONObject getCaseNewInfo(JSONObject params);
	
	public JSONObject outCycleCaseToExcel(JSONObject params);
	
	public JSONArray getDataGridColumn(JSONObject params);


	/**
	 * Takes both ids as plain strings rather than inside a parameter object.
	 */
	public JSONObject checkBugFixedInVersion(String bugId, String versionId);

	public JSONObject outRunLogReport(JSONObject paramsObj);

	public JSONObject outCompareReport(JSONObject jo);

	public JSONObject outCurrentCaseReport(JSONObject jo);
}
