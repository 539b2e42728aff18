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
	private IRunListDAO runListDAO = McDAOFactory.getInstance().getRunListDAO();
	Logger log = Logger.getLogger(TcSetRunServiceImpl.class);

	public JSONObject getHandleTestCase(JSONObject param,String lang) {
		JSONObject returnObj = new JSONObject();
		JSONObject runCase = new JSONObject();
		try {
			String runId = setRunDao.getRunId(param.getInt("cycel_set_id"),
					param.getInt("projectId"));

			Object runCaseObj = setRunDao.getMcmCaseBaseInfo(runId, param
					.getString("caseTableName"), param.getInt("projectId"));
			if (runCaseObj == null) {
				HandleTestCase handleTestCase = new HandleTestCase();
				handleTestCase.setPlanid(runId);
				handleTestCase.setTablename(param.getString("caseTableName"));
				handleTestCase.setSetname(param.getString("setName"));
				setRunDao
						.copyCaseToHandRun(handleTestCase, param
								.getInt("projectId"));
				runCase = (JSONObject) setRunDao.getMcmCaseBaseInfo(runId,
						param.getString("caseTableName"), param
								.getInt("projectId"));
			} else {
				runCase = (JSONObject) runCaseObj;
			}
			if (runCase == null) {
				returnObj.put("flag", false);
				String value = TCLang.getString("tcSetRunServiceImpl.caseSrouceIsnotExist", lang);
				returnObj.put("errorInfo", value);
				return returnObj;
			}
			Object runCaseStepsArr = setRunDao.mcmCaseStepsBaseInfo(runCase
					.getString("caseId"), param.getInt("projectId"));
			List<McmCaseBaseinfo> caseInfoList = new ArrayList<McmCaseBaseinfo>();
			McmCaseBaseinfo caseInfo = new McmCaseBaseinfo();
			caseInfo.setCaseId(runCase.getString("caseId"));
			caseInfo.setCaseUserName(param.getString("userName"));
			caseInfoList.add(caseInfo);
			runListDAO.changeOwner(caseInfoList, 0, param.getInt("projectId"),
					runId);
			if (runCaseStepsArr == null) {
				runCase.put("step", new JSONArray());
			} else {
				runCase.put("step", (JSONArray) runCaseStepsArr);
			}
			returnObj.put("runCase", runCase);
			returnObj.put("flag", true);
			returnObj.put("info", "success");
		} catch (SQLException e) {
			log.error(e.getMessage());
			returnObj.put("errorInfo", e.getMessage());
			e.printStackTrace();
		}

		return returnObj;
	}

	public JSONObject getNextTestCaseInfo(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			String runId = param.getString("runId");
			String caseId = param.getString("caseId");
			String type = param.getString("type");
			String runner = param.getString("runner");
			if (runner != null && !"".equals(runner)) {
				runner = param.getString("userName");
			}
			JSONObject caseJson = setRunDao.getNextMcmCaseBaseInfo(runId,
					caseId, type, runner, param.getInt("projectId"));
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
	}
}
