/*
 * Declares the bug management contract: queries, reports, filters, workflow operations, exports
 * and field configuration for bugs. Most methods take and return JSONObject. Several come in
 * pairs: one variant takes a list of role ids and another takes a String, such as a type or a
 * workflow operation name. Workflow-changing methods also take a WorkflowBean. A few return raw
 * types instead of JSON: byte arrays for exports, and Lists and Maps for role, module, workflow
 * and status lookups.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.sessionbean.WorkflowBean;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.rennotra.model.Status;

public interface BugManageService {
	public JSONObject queryBugBaseInfo(JSONObject json);
	public JSONObject queryBugDetailBaseInfo(JSONObject json);
	public JSONObject queryField(JSONObject json);
	public JSONObject queryBugBaseInfoForView(JSONObject json);
	public JSONObject getRunCaseRelationBug(JSONObject json);
	public JSONObject relationSave(JSONObject json);
	/**
	 * Role-based overload; the overload further down takes a String type instead of the role list,
	 * and bugReport2 adds a bug id.
	 */
	public JSONObject bugReport(JSONObject json,List<Integer> roles);
	/**
	 * Declares a checked Exception, so callers must catch or rethrow it, as with every other
	 * method here marked throws Exception.
	 */
	public JSONObject getBugList(JSONObject json) throws Exception;
	public JSONObject getBugListByField(JSONObject json) throws Exception;
	public JSONObject getWorkflowInfo(JSONObject json, List<Integer> roles);
	/**
	 * Takes the caller's role ids and a WorkflowBean; the overload lower down takes a workflowop
	 * String in place of the roles.
	 */
	public JSONObject operateWorkFlow(JSONObject json, List<Integer> roles,WorkflowBean workflow);
	public JSONObject updateBug(JSONObject json,WorkflowBean workflow);
	public JSONObject addBugToReadmine(JSONObject json);
	public JSONObject operateWorkFlowQuick(JSONObject json, List<Integer> roles,WorkflowBean workflow);
	public JSONObject saveFilter(JSONObject json);
	public JSONObject deleteFilter(JSONObject json);
	public JSONObject getReportData(JSONObject json);
	public JSONObject getProjectProcessReportData(JSONObject json);
	public JSONObject deleteBugFile(JSONObject json);
	public JSONObject deleteOtherBugFile(JSONObject json);
	
	public JSONObject queryFilterList(JSONObject json);
	public JSONObject getBugListByFilter(JSONObject json);
	/**
	 * Returns the export as raw bytes instead of a JSONObject.
	 */
	public byte[] outBugExcel(JSONObject json);
	public JSONObject getBugFieldAll(JSONObject json) throws Exception;
	public JSONObject getComboBoxField(JSONObject json) throws Exception;
	public JSONObject getBug(JSONObject json) throws Exception ;
	
	public JSONObject mergeBug(JSONObject json);
	
	public JSONObject getNewBugField(JSONObject json);
	
	public JSONObject getNewBugReprotData(JSONObject json);
	public JSONObject getNewTimeBugReprotData(JSONObject json);
	public JSONObject getSeriesData(JSONObject json);
	public JSONObject getTimeBugCount(JSONObject json);
	/**
	 * This is the only void method here, so it signals failure through IOException rather than
	 * through a result.
	 */
	public void createBugReportExecl(JSONArray headers, JSONArray rows,String serial) throws IOException;
	public JSONArray getDefaultField(JSONObject json);
	public JSONObject getAllCustomField(JSONObject json);
	
	public JSONObject getBugStatusInfo(JSONObject json);
	public JSONObject getBugreopenReport(JSONObject json);
	public JSONObject checkBugIsExist(JSONObject json);
	
	public JSONArray queryVersion(JSONObject json);
	public JSONArray queryPlanByVersionId(JSONObject json);
	public JSONArray queryCycleByPlanId(JSONObject json);
	
	public JSONObject updateHandPerson(JSONObject json);
	
	public JSONObject addBugDescription(JSONObject json);
	 
	/**
	 * Takes typed ids, a bugId and a desProcessId, rather than a JSON payload.
	 */
	public JSONObject addBugWorkflow(Integer bugId, Integer desProcessId);
	
	public JSONObject loadProjectRole(JSONObject json);
	public JSONObject loadUserByRole(JSONObject json);
	public JSONObject saveOutConfig(JSONObject json);
	public JSONObject queryCustomFieldByProjectId(JSONObject json);
	
	public JSONObject updateBugState(JSONObject json);
	public JSONObject updateBugStateBath(JSONObject json);
	
	public JSONObject bugReport2(JSONObject json, List<Integer> roles,String bugId);
	public JSONObject saveColumnConfig(JSONObject json);
	public JSONObject getSendFailedBugList(JSONObject json) throws Exception;
	public JSONObject loadBug(JSONObject json);
	public JSONObject loadCategoryInfoByCateId(JSONObject json);
	public JSONObject getBugReportData(JSONObject json);
	public JSONObject getTestReporter(JSONObject json);
	public JSONObject loadBugReportChart(JSONObject json);
	public JSONObject loadBugBranchChart(JSONObject json);
	public JSONObject loadBugReportTable(JSONObject json);
	public JSONObject loadBugDayTable(JSONObject json);
	
	/**
	 * These plain-typed lookups return the role ids for a project and user, the module id for a
	 * bug, the workflow id for a project, and statuses keyed by Integer for a workflow.
	 */
	public List<Integer> queryUserRole(int projectId, int userId);
	public int queryBugModuleId(int bugId);
	/**
	 * The Integer return type admits null, unlike the int-returning lookup above it.
	 */
	public Integer queryWorkFlowByProjectId(int projectId);
	public Map<Integer ,Status> getBugStatus(int workFlowId);


	public JSONObject queryBugBaseInfoForView(JSONObject reqCorrect,
			String from);

	public JSONObject bugReport(final JSONObject reqCorrect, String type);

	public JSONObject getWorkflowInfo(JSONObject reqCorrect);

	public JSONObject getAllRole(JSONObject reqCorrect);

	public JSONObject operateWorkFlow(JSONObject reqCorrect, String workflowop,
			WorkflowBean workflowBean);

	public JSONObject operateWorkFlowQuick(JSONObject reqCorrect,
			String workflowop, WorkflowBean workflowBean);

	public JSONObject defaultFilter(JSONObject reqCorrect);

	public JSONObject searchBugByFilter(JSONObject reqCorrect);

	/**
	 * Takes a path String along with the request and returns the archive as raw bytes.
	 */
	public byte[] outBugZip(JSONObject reqCorrect, String path);

	public JSONObject getBugUpOrDown(JSONObject reqCorrect);

	public JSONObject getFieldReportData(JSONObject reqCorrect) throws Exception;

	/**
	 * These overloads of the reporting methods declared earlier each add a String type argument.
	 */
	public JSONObject getBugFieldReportData(JSONObject json, String type);
	
	public JSONObject getNewBugReprotData(JSONObject json, String type);

	public JSONObject getNewTimeBugReprotData(JSONObject json, String type);

	public JSONArray getDefaultField(JSONObject params, String type);

	public JSONObject resetBugActivity(JSONObject reqCorrect);

	public JSONObject queryBugInfoForNav(JSONObject reqCorrect);
}
