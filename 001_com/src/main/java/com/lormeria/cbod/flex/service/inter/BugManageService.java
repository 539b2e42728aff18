package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.sessionbean.WorkflowBean;

import java.io.IOException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface BugManageService {

	public JSONObject queryBugBaseInfo(JSONObject reqCorrect);

	public JSONObject queryBugDetailBaseInfo(JSONObject reqCorrect);

	public JSONObject queryField(JSONObject reqCorrect);

	public JSONObject queryBugBaseInfoForView(JSONObject reqCorrect,
			String from);

	public JSONObject bugReport(final JSONObject reqCorrect, String type);

	/**
	 * Declares throws Exception, so callers must catch or rethrow any failure type. Most other
	 * methods in this interface declare no checked exception.
	 */
	public JSONObject getBugList(JSONObject reqCorrect) throws Exception;

	public JSONObject getBugListByField(JSONObject reqCorrect) throws Exception;

	public JSONObject getWorkflowInfo(JSONObject reqCorrect);

	public JSONObject getAllRole(JSONObject reqCorrect);

	/**
	 * operateWorkFlow, updateBug and operateWorkFlowQuick all take a WorkflowBean from the caller
	 * alongside the request JSON.
	 */
	public JSONObject operateWorkFlow(JSONObject reqCorrect, String workflowop,
			WorkflowBean workflowBean);

	public JSONObject updateBug(JSONObject reqCorrect,
			WorkflowBean workflowBean);

	public JSONObject operateWorkFlowQuick(JSONObject reqCorrect,
			String workflowop, WorkflowBean workflowBean);

	public JSONObject saveFilter(JSONObject reqCorrect);

	public JSONObject deleteFilter(JSONObject reqCorrect);

	public JSONObject defaultFilter(JSONObject reqCorrect);

	public JSONObject searchBugByFilter(JSONObject reqCorrect);

	public JSONObject getReportData(JSONObject reqCorrect);

	public JSONObject getProjectProcessReportData(JSONObject reqCorrect);

	public JSONObject deleteBugFile(JSONObject reqCorrect);

	public JSONObject deleteOtherBugFile(JSONObject reqCorrect);

	public JSONObject queryFilterList(JSONObject reqCorrect);

	public JSONObject getBugListByFilter(JSONObject reqCorrect);

	/**
	 * Returns raw bytes rather than a JSONObject, so the caller has to send or store the result
	 * itself.
	 */
	public byte[] outBugZip(JSONObject reqCorrect, String path);

	public JSONObject getBugUpOrDown(JSONObject reqCorrect);

	public JSONObject getBugFieldAll(JSONObject reqCorrect) throws Exception;

	public JSONObject getComboBoxField(JSONObject reqCorrect) throws Exception;

	public JSONObject getFieldReportData(JSONObject reqCorrect) throws Exception;

	public JSONObject getBug(JSONObject reqCorrect) throws Exception;

	public JSONObject mergeBug(JSONObject reqCorrect);

	public JSONObject getBugFieldReportData(JSONObject json, String type);
	
	public JSONObject getNewBugReprotData(JSONObject json, String type);

	public JSONObject getNewTimeBugReprotData(JSONObject json, String type);

	public JSONObject getSeriesData(JSONObject json);

	public JSONObject getTimeBugCount(JSONObject paramsJson);

	/**
	 * Header and data rows come as separate arrays, and the output goes to fPath. An I/O failure
	 * surfaces as IOException.
	 */
	public void createBugReportExecl(JSONArray headerJsonArray, JSONArray dataJsonArray,
                                     String fPath) throws IOException ;

	public JSONArray getDefaultField(JSONObject params, String type);

	public JSONObject getAllCustomField(JSONObject project);

	public JSONObject getBugStatusInfo(JSONObject reqCorrect);

	public JSONObject getBugreopenReport(JSONObject json);

	public JSONObject checkBugIsExist(JSONObject reqCorrect);

	public JSONObject updateHandPerson(JSONObject reqCorrect);

	public JSONObject addBugDescription(JSONObject reqCorrect);

	/**
	 * Takes boxed ids rather than a request JSONObject, so either argument may be null at the call
	 * site.
	 */
	public JSONObject addBugWorkflow(Integer new_bugId, Integer workflowId);

	public JSONObject loadProjectRole(JSONObject reqCorrect);

	public JSONObject loadUserByRole(JSONObject reqCorrect);

	public JSONObject resetBugActivity(JSONObject reqCorrect);

	public JSONObject queryBugInfoForNav(JSONObject reqCorrect);

}
