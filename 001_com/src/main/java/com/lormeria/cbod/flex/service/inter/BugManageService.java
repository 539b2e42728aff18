/*
 * Declares the bug service: queries, list and filter retrieval, updates, merging, reports, custom
 * fields and workflow links. Each call exchanges JSONObject, except the Excel export, which writes
 * to a file path. Several list and field queries declare throws Exception, so callers must handle
 * checked failures themselves.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.sessionbean.WorkflowBean;

import java.io.IOException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface BugManageService {

	public JSONObject queryBugBaseInfo(JSONObject reqCorrect);

	public JSONObject queryBugDetailBaseInfo(JSONObject reqCorrect);

	public JSONObject queryField(JSONObject reqCorrect);

	public JSONObject getBugList(JSONObject reqCorrect) throws Exception;

	public JSONObject getBugListByField(JSONObject reqCorrect) throws Exception;

	/**
	 * Besides the request, updateBug needs a WorkflowBean from the caller, so it cannot be called
	 * with the request JSON alone.
	 */
	public JSONObject updateBug(JSONObject reqCorrect,
			WorkflowBean workflowBean);

	public JSONObject saveFilter(JSONObject reqCorrect);

	public JSONObject deleteFilter(JSONObject reqCorrect);

	public JSONObject getReportData(JSONObject reqCorrect);

	public JSONObject getProjectProcessReportData(JSONObject reqCorrect);

	public JSONObject deleteBugFile(JSONObject reqCorrect);

	public JSONObject deleteOtherBugFile(JSONObject reqCorrect);

	public JSONObject queryFilterList(JSONObject reqCorrect);

	public JSONObject getBugListByFilter(JSONObject reqCorrect);

	public JSONObject getBugFieldAll(JSONObject reqCorrect) throws Exception;

	public JSONObject getComboBoxField(JSONObject reqCorrect) throws Exception;

	public JSONObject getBug(JSONObject reqCorrect) throws Exception;

	public JSONObject mergeBug(JSONObject reqCorrect);

	public JSONObject getSeriesData(JSONObject json);

	public JSONObject getTimeBugCount(JSONObject paramsJson);

	/**
	 * Builds a spreadsheet from a header array and a data array and writes it to fPath; it returns
	 * nothing, so a failed write shows up only as IOException and never as a result object.
	 */
	public void createBugReportExecl(JSONArray headerJsonArray, JSONArray dataJsonArray,
                                     String fPath) throws IOException ;

	public JSONObject getAllCustomField(JSONObject project);

	public JSONObject getBugStatusInfo(JSONObject reqCorrect);

	public JSONObject getBugreopenReport(JSONObject json);

	public JSONObject checkBugIsExist(JSONObject reqCorrect);

	public JSONObject updateHandPerson(JSONObject reqCorrect);

	public JSONObject addBugDescription(JSONObject reqCorrect);

	/**
	 * Takes boxed ids instead of a request, so a null bug id or workflow id can reach the
	 * implementation.
	 */
	public JSONObject addBugWorkflow(Integer new_bugId, Integer workflowId);

	public JSONObject loadProjectRole(JSONObject reqCorrect);

	public JSONObject loadUserByRole(JSONObject reqCorrect);}
