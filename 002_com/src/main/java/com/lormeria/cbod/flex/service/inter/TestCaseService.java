/*
 * Declares test case operations that each take one JSONObject and return a JSONObject, except
 * loadCaseTree, which returns a JSONArray. No operation declares a checked exception, so every
 * input key and result field is an agreement between caller and implementation that the compiler
 * cannot check.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface TestCaseService {

	/**
	 * This is the only operation here returning a JSONArray, so callers iterate over the result
	 * rather than reading named fields.
	 */
	public JSONArray loadCaseTree(JSONObject obj);
	
	public JSONObject queryAttributeValue(JSONObject obj);
	
	public JSONObject addGroup(JSONObject obj);
	
	public JSONObject addCase(JSONObject obj);
	
	public JSONObject removeCase(JSONObject obj);
	
	public JSONObject pasteCase(JSONObject obj);
	
	public JSONObject cutCase(JSONObject obj);
	
	public JSONObject addCaseToReq(JSONObject obj);
	
	public JSONObject getCaseStatistics(JSONObject obj);
	
	public JSONObject caseStatisticsQuery(JSONObject obj);
	
	public JSONObject queryCaseAttribute(JSONObject obj);
	
	public JSONObject saveCaseAttributeInfo(JSONObject obj);
	
	public JSONObject clearReqImpact(JSONObject obj);
	
	public JSONObject getBugCaseInfo(JSONObject obj);
	
	public JSONObject addCaseToBug(JSONObject obj);
	
	public JSONObject getChildrenByParentId(JSONObject obj);
	
	public JSONObject addCaseToScene(JSONObject obj);
	
	public JSONObject getCaseByIdOrName(JSONObject obj);
	
	/**
	 * This method and getCaseImportConfig have the same names and signatures as in
	 * TcRequirementExtendService, so one class implementing both interfaces would satisfy both
	 * with a single pair of methods.
	 */
	public JSONObject saveCaseImportConfig(JSONObject obj);
	
	public JSONObject getCaseImportConfig(JSONObject obj);
	
	public JSONObject importCaseFromExcel(JSONObject obj);
	
	public JSONObject importCaseFromExcelZip(JSONObject obj);
	
	public JSONObject loadAllUsers(JSONObject obj);
	
	public JSONObject addCaseFilter(JSONObject obj);
	
	public JSONObject loadCaseFilter(JSONObject obj);
	
	public JSONObject loadCaseFilterCondtion(JSONObject obj);
	
	public JSONObject deleteCaseFilter(JSONObject obj);
	
	public JSONObject queryCaseByFilterId(JSONObject obj);
	
	public JSONObject queryCaseDesignInfo(JSONObject json);
	
	public JSONObject addManualCase(JSONObject json);}
