/*
 * Declares reads of run cases and one write that copies a HandleTestCase into a project. getRunId
 * returns the String type that the other methods take as runId.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ralrivo.tc.model.HandleTestCase;

import java.sql.SQLException;

import net.sf.json.JSONObject;

public abstract interface ITcSetRunDAO extends IUserInfoDAO {
	/**
	 * Returns Object, so callers cast the result.
	 */
	public abstract Object getMcmCaseBaseInfo(String caseId,
			String runId, Integer projectId) throws SQLException;

	public abstract void copyCaseToHandRun(HandleTestCase testCase,
			Integer projectId) throws SQLException;

	public abstract String getRunId(Integer setId, Integer projectId)
			throws SQLException;

	public abstract Object mcmCaseStepsBaseInfo(String caseId, Integer projectId)
			throws SQLException;

	public abstract JSONObject getNextMcmCaseBaseInfo(String caseId, String runId, String setId, String direction, Integer projectId)
			throws SQLException;
}
