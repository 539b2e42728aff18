/*
 * Declares a service contract whose operations mostly take a net.sf.json JSONObject and return
 * either a JSONObject or a JSONArray; the key names form the agreed request and result shapes. The
 * last three operations step outside JSON. One queries by table name and project id, one takes a
 * CaseConfigBean with a path, and one builds a CaseConfigBean from JSON; each declares a checked
 * exception. removeCaseGroup is overloaded with and without a sessionName, and loadCaseTreeByRunId
 * returns a plain Object.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import com.lormeria.cbod.rptdata.CaseConfigBean;
import java.io.IOException;
import java.sql.SQLException;
import org.dom4j.DocumentException;

public interface TestCaseService {

	/**
	 * Returns a JSONArray, while loadCaseList below returns a JSONObject, so the two results are
	 * read differently by callers.
	 */
	public JSONArray loadCaseTree(JSONObject reqBo);

	public JSONObject loadCaseList(JSONObject reqBo);

	public JSONArray queryTestCaseDepend(JSONObject jo);

	public JSONObject queryCaseComParamInfo(JSONObject jo);

	public JSONObject addDependCom(JSONObject jo);

	public JSONObject deleteDependCom(JSONObject jo);

	public JSONObject refleshDependCom(JSONObject jo);

	public JSONObject queryCaseDesignInfo(JSONObject reqBo);

	public JSONObject queryAttributeValue(JSONObject reqBo);

	public JSONObject addManualCase(JSONObject paramsBo);

	public JSONObject addIOArg(JSONObject reqBo);

	public JSONObject addExchangeArg(JSONObject reqBo);

	public JSONArray getIOArg(JSONObject reqBo);

	public JSONArray getcheckPointValue(JSONObject reqBo);

	public JSONObject removeIOArg(JSONObject reqBo);

	public JSONArray queryComList(JSONObject reqBo);

	public JSONArray queryDependComData(JSONObject reqBo);

	public JSONArray getCaseAllData(JSONObject reqBo);

	public JSONObject updateCaseAllData(JSONObject params);

	public JSONObject addGroup(JSONObject jsonData);

	/**
	 * Overloaded by removeCaseGroup(JSONObject) further down; supplying the sessionName String is
	 * what selects this one.
	 */
	public JSONObject removeCaseGroup(JSONObject params,String sessionName);

	public JSONObject addCase(JSONObject params);

	public JSONObject removeCase(JSONObject params);
	/**
	 * 批量删除用例
	 */
	public JSONObject deleteUseCase(JSONObject params);

	public JSONObject pasteCase(JSONObject params);

	public JSONObject cutCase(JSONObject params);

	public JSONObject addCaseToReq(JSONObject params);

	public JSONObject getCaseStatistics(JSONObject reqObj);

	public JSONObject caseStatisticsQuery(JSONObject reqObj);

	public JSONObject importSceneSteps(JSONObject reqBo);

	public JSONObject queryCaseAttribute(JSONObject reqObj);

	public JSONObject saveCaseAttributeInfo(JSONObject params);

	public JSONObject clearReqImpact(JSONObject params);

	public JSONObject getBugCaseInfo(JSONObject reqObj);

	public JSONObject addCaseToBug(JSONObject parmObj);

	public JSONObject saveCaseData(JSONObject reqObj);

	public JSONObject getChildrenByParentId(JSONObject params);

	public JSONObject addCaseToScene(JSONObject reqObj);

	public JSONObject updateCheckPointValue(JSONObject jo);

	public JSONObject getCaseByIdOrName(JSONObject reqObj);

	public JSONObject saveCaseImportConfig(JSONObject caseconfig);

	public JSONObject getCaseImportConfig(JSONObject caseconfig);

	public JSONObject importCaseFromExcel(JSONObject paramsObj);

	/**
	 * Has the same signature shape as importCaseFromExcel, so the caller chooses between them by
	 * method name, not by argument type.
	 */
	public JSONObject importCaseFromExcelZip(JSONObject paramsObj);

	public JSONObject loadAllUsers(JSONObject reqObj);

	public JSONObject loadCaseLevel(JSONObject reqObj);

	public JSONObject addCaseFilter(JSONObject reqObj);

	public JSONObject loadCaseFilter(JSONObject reqObj);

	public JSONObject loadCaseFilterCondtion(JSONObject reqObj);

	/**
	 * Takes a JSONObject rather than a numeric id, so the id has to be carried inside that object.
	 */
	public JSONObject deleteCaseFilter(JSONObject filterId);

	public JSONObject queryCaseByFilterId(JSONObject objData);

	/**
	 * 用例评审-统计用例定位
	 */
	public JSONArray queryReviewStatistic(JSONObject reqObj);

	/**
	 * Declared as Object, so callers must check or cast the result; no narrower type is promised.
	 */
	public Object loadCaseTreeByRunId(JSONObject reqBo);

	
	public JSONArray loadCaseTreeForTask(JSONObject obj);
	
	public JSONArray loadCaseTreeNode(JSONObject obj);
	
	public JSONObject loadTestSetCaseDirectory(JSONObject obj);
	
	public JSONObject loadCaseChildren(JSONObject obj);
	
	public JSONArray loadCaseTreeForCycle(JSONObject obj);
	
	public JSONArray loadCaseTreeForCaseFuYong(JSONObject obj);
	
	/**
	 * One-argument overload of removeCaseGroup; a call without a sessionName resolves here.
	 */
	public JSONObject removeCaseGroup(JSONObject obj);
	
	public JSONObject queryProjectAttribute(JSONObject obj);
	
	public JSONObject importWordCase(JSONObject obj);
	
	public JSONObject importCaseByProject(JSONObject obj);
	
	public JSONObject getCaseByGroupName(JSONObject obj);
	
	public JSONObject addNewCase(JSONObject obj);

	public JSONObject saveCaseInfo(JSONObject obj);

	public JSONObject loadCaseHistory(JSONObject obj);

	public JSONObject loadCase(JSONObject obj);
	
	public JSONObject getProjectFieldAndValue(JSONObject obj);
	
	public JSONObject updateCaseNameAndDesc(JSONObject json);
	
	public JSONObject loadAttributeModuleId(JSONObject json);
	
	public JSONObject pasteCutCase(JSONObject json);
	
	public JSONObject deleteCaseToReq(JSONObject json);
	
	public JSONObject checkCaseReview(JSONObject json);

	/**
	 * Takes a table name as a String plus an int projectId and declares SQLException, so callers
	 * must handle database access failures.
	 */
	public JSONArray queryManualCase(String tableName,int projectId) throws SQLException;
	/**
	 * Returns nothing and declares IOException, so callers learn of a failure only through that
	 * exception.
	 */
	public void createXML(CaseConfigBean bean,String path,int projectId) throws IOException;
	/**
	 * Declares dom4j's DocumentException, the checked exception dom4j raises when reading an XML
	 * document fails, so callers must catch or declare it.
	 */
	public CaseConfigBean getConfigInfo(JSONObject param) throws DocumentException;
}
