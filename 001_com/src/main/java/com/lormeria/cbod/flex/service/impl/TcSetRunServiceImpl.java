/*
 * Returns the next test case of a run as JSON: getNextTestCaseInfo passes the run, case, type,
 * runner and project id to the set-run DAO from FlexDAOFactory and wraps whatever comes back.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.model.HandleTestCase;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.McDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcSetRunDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IRunListDAO;
import com.lormeria.cbod.flex.service.inter.TcSetRunService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class TcSetRunServiceImpl implements TcSetRunService {
	private ITcSetRunDAO setRunDao = FlexDAOFactory.getInstance()
			.getTcSetRunDAO();
	Logger log = Logger.getLogger(TcSetRunServiceImpl.class);

	public JSONObject getNextTestCaseInfo(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			String runId = param.getString("runId");
			String caseId = param.getString("caseId");
			String type = param.getString("type");
			String runner = param.getString("runner");
			// A non-empty runner is replaced by userName, while an empty one is passed on
			// unchanged.
			if (runner != null && !"".equals(runner)) {
				runner = param.getString("userName");
			}
			JSONObject caseJson = setRunDao.getNextMcmCaseBaseInfo(runId,
					caseId, type, runner, param.getInt("projectId"));
			// When there is no next case, a new object with flag false and the type echoed back is
			// returned, and runCase is absent.
			if (caseJson == null) {
				returnObj = new JSONObject();
				returnObj.put("flag", false);
				returnObj.put("type", type);
			} else {
				returnObj.put("runCase", caseJson);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			returnObj = new JSONObject();
			returnObj.put("errorInfo", e.getMessage());
		}
		return returnObj;
	}}
