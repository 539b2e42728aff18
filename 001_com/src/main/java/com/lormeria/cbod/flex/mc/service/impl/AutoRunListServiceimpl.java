/*
 * Serves the automated-run log screens. It lists runs under date and text filters, and it
 * summarizes one run's cases, components, devices and requirements. It also builds case trees and
 * checkpoint comparisons, generates error sets, and deletes logs. Most public methods read a JSON
 * parameter object, call the shared IAutoRunListDAO (and the plan, set or case DAOs), and reshape
 * the returned rows into net.sf.json objects. Those objects usually carry a "flag" key, and a
 * caught exception is logged and turns that flag false. Task-level methods look up the projects of
 * a task log through getProjectSets and repeat the per-project work for each one.
 */
package com.lormeria.cbod.flex.mc.service.impl;

import com.ralrivo.tc.dao.IFINALNAME;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.manualtest.dao.module.RunLogInfo;
import com.ixvavex.manualtest.form.LogReportForm;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.McDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.dao.inter.ITcPlanExtendDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseExtendDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IAutoRunListDAO;
import com.lormeria.cbod.flex.mc.service.inter.AutoRunListService;

import java.io.File;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class AutoRunListServiceimpl implements AutoRunListService {
	/**
	 * The DAOs are fetched from the factories once per service instance when it is constructed,
	 * and every method below shares them.
	 */
	private ITcPlanExtendDAO tcPlanDao = FlexDAOFactory.getInstance().getTcPlanExtendDAO();
	private IAutoRunListDAO autoDAO = McDAOFactory.getInstance().getAutoRunListDAO();
	private Logger log = Logger.getLogger(AutoRunListServiceimpl.class);
	private ISetDAO setDao = FlexDAOFactory.getInstance().getSetDAO();
	private ITestCaseExtendDAO caseExtendDao = FlexDAOFactory.getInstance().getTestCaseExtendDAO();

	@Override
	public JSONObject findAll(JSONObject param) {
		// The flag starts true and is only switched to false in the catch block, so a caller
		// reading "flag" sees whether the whole query succeeded.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			String runner = param.getString("runner");
			String startTime = param.getString("startTime");
			String endTime = param.getString("endTime");
			Integer pageIndex = param.getInt("pageIndex");
			Integer pageCount = param.getInt("pageCount");
			Integer cycleId = param.getInt("cycleId");
			String versionName = param.getString("versionName");
			String runName = param.getString("runName");
			// Collects optional filters by key. Only non-empty inputs are added, so the DAO
			// receives just the filters the user actually set.
			Map<String, String> conditionMap = new HashMap<String, String>(3);

			// A range is written as "X:Y". "X" alone or "X:" gives only a lower bound. ":Y" splits
			// into an empty first part and Y, so it gives only an upper bound through the two-part
			// branch.
			if (!StringUtil.isEmpty(startTime)) {
				String beginTime = "";
				String finishTime = "";
				String[] split = startTime.split(":");
				if (split.length == 2) {
					beginTime = split[0];
					finishTime = split[1];
				} else if (startTime.indexOf(":") == 0) {
					finishTime = split[0];
				} else {
					beginTime = split[0];
				}
				if (!StringUtil.isEmpty(beginTime)) {
					// The bounds are padded to whole-day timestamps, so a lower bound starts at
					// midnight and an upper bound covers the end of its day.
					conditionMap.put("startBeginTime", beginTime + " 00:00:00.000");
				}
				if (!StringUtil.isEmpty(finishTime)) {
					conditionMap.put("startFinishTime", finishTime + " 23:59:59.999");
				}
			}
			// Parses the end-time range exactly like the start-time range, but stores it under the
			// endBeginTime and endFinishTime keys.
			if (!StringUtil.isEmpty(endTime)) {
				String beginTime = "";
				String finishTime = "";
				String[] split = endTime.split(":");
				if (split.length == 2) {
					beginTime = split[0];
					finishTime = split[1];
				} else if (endTime.indexOf(":") == 0) {
					finishTime = split[0];
				} else {
					beginTime = split[0];
				}
				if (!StringUtil.isEmpty(beginTime)) {
					conditionMap.put("endBeginTime", beginTime + " 00:00:00.000");
				}
				if (!StringUtil.isEmpty(finishTime)) {
					conditionMap.put("endFinishTime", finishTime + " 23:59:59.999");
				}
			}
			if (!StringUtil.isEmpty(runner)) {
				conditionMap.put("runner", runner);
			}
			if (!StringUtil.isEmpty(versionName)) {
				conditionMap.put("versionName", versionName);
			}
			if (!StringUtil.isEmpty(runName)) {
				conditionMap.put("runName", runName);
			}
			StringBuffer condition = new StringBuffer();
			// A cycleId of -1 means any cycle and yields an always-true predicate. Any other value
			// restricts rows to sourcedb equal to that number as text, for example sourcedb='5'.
			if (cycleId == -1) {
				condition.append("1=1");
			} else {
				condition.append("sourcedb='").append(cycleId).append("'");
			}
			List<Allrun> list = null;
			int total = 0;
			if (!"".equals(condition.toString())) {
				// The page query and the count query get the same predicate and filter map, so
				// "total" matches the unpaged result set behind this page.
				list = autoDAO.getAll(pageIndex, pageCount, projectId, condition.toString(), conditionMap);
				total = autoDAO.getAllCount(projectId, conditionMap, condition.toString());
			} else {
				list = new ArrayList<Allrun>();
			}
			returnJson.put("returnInfo", getAllRunJSONArray(list));
			returnJson.put("total", total);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	@Override
	public JSONObject geneErrorSets(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);

		Integer projectId = param.getInt("projectId");
		String runner = param.getString("runner");
		String userName = param.getString("userName");
		Integer cycleId = param.getInt("cycleId");
		try {
			// Delegates the whole generation to the DAO. Any exception is turned into the failure
			// message instead of being logged.
			autoDAO.geneErrorSets(projectId, runner, cycleId, userName);
			returnJson.put("msg", "生成成功");
		} catch (Exception e) {
			returnJson.put("msg", "生成失败");
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * Maps each run to a flat JSON row and formats start and finish through
	 * StringUtil.getFormatDate. A null list yields null rather than an empty array.
	 */
	private JSONArray getAllRunJSONArray(List<Allrun> list) {
		JSONArray jsonArr = null;
		if (list != null) {
			jsonArr = new JSONArray();
			for (Allrun arun : list) {
				JSONObject json = new JSONObject();
				json.put("runtimetable", arun.getRuntimetable());
				json.put("runner", arun.getRunner());
				json.put("start", StringUtil.getFormatDate(arun.getStart()));
				json.put("finish", StringUtil.getFormatDate(arun.getFinish()));
				json.put("runName", arun.getRunname());
				json.put("tableName", arun.getSetname());
				json.put("versionName", arun.getVersionName());
				json.put("exectype", arun.getExectype());
				json.put("newsqlIn", arun.getNewsqlIn());
				jsonArr.add(json);
			}
			return jsonArr;
		}
		return jsonArr;
	}

	@Override
	public JSONObject getRunDetailInfo(JSONObject param, String lang) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String value = null;
		try {
			int projectId = param.getInt("projectId");
			String runName = param.getString("runName");
			// Turns the run name into a SQL predicate and doubles single quotes first. For
			// example, a'b becomes runname='a''b'.
			runName = "runname='" + quoteLiteral(runName) + "'";
			// 获取本次运行日志信息
			List<AllrunCaselog> list = autoDAO.getCaseLogByProArunNameByCycle(projectId, runName);
			List<String[]> runErrorCaseList = new ArrayList<String[]>();
			int casesuccess = 0;
			int casefail = 0;
			int casecheckfail = 0;
			int caseread = 0;
			int comsuccess = 0;
			int comfail = 0;
			int comcheckfail = 0;
			int comread = 0;

			Map<String, Integer> successMap = new HashMap<String, Integer>();
			Map<String, Integer> failMap = new HashMap<String, Integer>();
			Map<String, Integer> noRunMap = new HashMap<String, Integer>();
			Map<String, Integer> deviceMap = new HashMap<String, Integer>();
			String[] dev = null;
			// 统计各个值
			for (AllrunCaselog objMcmRunLog : list) {
				if (objMcmRunLog.getType().toString().equals("0")) {
					if (objMcmRunLog.getState().toString().equals("2")) {
						casesuccess++;
						// The device id is a comma-separated list, so one case log adds to the
						// counter of every device it names. deviceMap only records which devices
						// were seen.
						if (objMcmRunLog.getDeviceId() != null && !objMcmRunLog.getDeviceId().equals("null")) {
							dev = objMcmRunLog.getDeviceId().split(",");
							for (int i = 0; i < dev.length; i++) {
								deviceMap.put(dev[i], 1);
								if (successMap.containsKey(dev[i])) {

									int succ = successMap.get(dev[i]);
									successMap.put(dev[i], succ + 1);
								} else {
									successMap.put(dev[i], 1);
								}
							}
						}
					} else if (objMcmRunLog.getState().toString().equals("3")) {
						casefail++;
						value = "运行失败";
						runErrorCaseList.add(new String[] { objMcmRunLog.getCaseClazz(), value });
						if (objMcmRunLog.getDeviceId() != null && !objMcmRunLog.getDeviceId().equals("null")) {
							dev = objMcmRunLog.getDeviceId().split(",");

							for (int i = 0; i < dev.length; i++) {
								deviceMap.put(dev[i], 1);
								if (failMap.containsKey(dev[i])) {

									int fail = failMap.get(dev[i]);
									failMap.put(dev[i], fail + 1);
								} else {
									failMap.put(dev[i], 1);
								}
							}
						}
					} else if (objMcmRunLog.getState().toString().equals("4")) {
						value = TCLang.getString("autoRunListServiceImpl.invalidate", lang);
						casecheckfail++;
						runErrorCaseList.add(new String[] { objMcmRunLog.getCaseClazz() });
						if (objMcmRunLog.getDeviceId() != null && !objMcmRunLog.getDeviceId().equals("null")) {
							dev = objMcmRunLog.getDeviceId().split(",");

							for (int i = 0; i < dev.length; i++) {
								deviceMap.put(dev[i], 1);
								if (failMap.containsKey(dev[i])) {
									int fail = failMap.get(dev[i]);
									failMap.put(dev[i], fail + 1);
								} else {
									failMap.put(dev[i], 1);
								}
							}
						}
					} else {
						value = TCLang.getString("autoRunListServiceImpl.notRun", lang);
						caseread++;
						runErrorCaseList.add(new String[] { objMcmRunLog.getCaseClazz(), value });
						if (objMcmRunLog.getDeviceId() != null && !objMcmRunLog.getDeviceId().equals("null")) {
							dev = objMcmRunLog.getDeviceId().split(",");
							for (int i = 0; i < dev.length; i++) {
								deviceMap.put(dev[i], 1);
								if (noRunMap.containsKey(dev[i])) {
									int noExe = noRunMap.get(dev[i]);
									noRunMap.put(dev[i], noExe + 1);
								} else {
									noRunMap.put(dev[i], 1);
								}
							}
						}
					}
				} else if (objMcmRunLog.getType().toString().equals("2")) {
					if (objMcmRunLog.getState().toString().equals("2")) {
						comsuccess++;
					} else if (objMcmRunLog.getState().toString().equals("3")) {
						comfail++;
					} else if (objMcmRunLog.getState().toString().equals("4")) {
						comcheckfail++;
					} else {
						comread++;
					}
				}
			}

			// The reported fail totals include check failures, while the separate checkfail keys
			// still show the check-failure share alone. The totals add all four buckets.
			returnJson.put("comfail", comfail + comcheckfail);
			returnJson.put("comcheckfail", comcheckfail);
			returnJson.put("comsuccess", comsuccess);
			returnJson.put("comread", comread);
			returnJson.put("comTotal", comfail + comcheckfail + comsuccess + comread);
			returnJson.put("casefail", casefail + casecheckfail);
			returnJson.put("casecheckfail", casecheckfail);
			returnJson.put("casesuccess", casesuccess);
			returnJson.put("caseread", caseread);
			returnJson.put("caseTotal", casefail + casecheckfail + casesuccess + caseread);

			JSONArray deviceArr = new JSONArray();
			DecimalFormat format = new DecimalFormat("0.00");
			// For each device, a missing bucket counts as zero. The rate is successes over all
			// three buckets, so 3 successes, 1 failure and 0 not run give "75.00%".
			for (Map.Entry<String, Integer> entry : deviceMap.entrySet()) {
				// An empty key comes from a device list such as "a,,b", and it is left out of the
				// device table.
				if (entry.getKey().equals("")) {
					continue;
				}
				JSONObject json = new JSONObject();
				json.put("device", entry.getKey());
				json.put("succ", successMap.containsKey(entry.getKey()) ? successMap.get(entry.getKey()) : 0);
				json.put("fail", failMap.containsKey(entry.getKey()) ? failMap.get(entry.getKey()) : 0);
				json.put("noRun", noRunMap.containsKey(entry.getKey()) ? noRunMap.get(entry.getKey()) : 0);
				int total = (json.getInt("succ") + json.getInt("fail") + json.getInt("noRun"));
				json.put("total", total);
				json.put("rate", format.format(json.getInt("succ") * 100.0 / total) + "%");
				deviceArr.add(json);
			}
			returnJson.put("runDeviceDetailInfo", deviceArr);

			// When the project has no requirements at all, every requirement figure is zero and
			// the per-run requirement lookup is skipped.
			Integer demAlltotal = autoDAO.getDemTotal(projectId);
			Map<Integer, List<String>> reqMap = null;
			int[] demData = null;
			if (demAlltotal == 0) {
				demData = new int[4];
				demData[0] = 0;
				demData[1] = 0;
				demData[2] = 0;
				demData[3] = 0;
			} else {
				// Maps each requirement id of this run to the table names linked to it.
				// getDemRunData then classifies each requirement against the case logs already
				// loaded above.
				reqMap = autoDAO.getDemTotal(runName, projectId);
				demData = getDemRunData(reqMap, list);
			}
			// The demData slots are read in the order success, fail, check fail, not run, matching
			// how getDemRunData fills them.
			returnJson.put("demsuccess", demData[0]);
			returnJson.put("demfail", demData[1]);
			returnJson.put("demcheckfail", demData[2]);
			returnJson.put("demread", demData[3]);
			if (reqMap == null) {
				returnJson.put("demRunTotal", 0);
			} else {
				returnJson.put("demRunTotal", reqMap.size());
			}
			returnJson.put("demTotal", demAlltotal);
			return returnJson;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	@Override
	public JSONArray getRunReqDetail(Integer projectId, String runName) {

		try {
			List<Map<String, String>> runReqList = autoDAO.getAutoRunReq(projectId, runName);
			JSONArray runReqDetailArr = new JSONArray();
			Map<Integer, Map<String, Object>> runReqMap = new HashMap<Integer, Map<String, Object>>();
			int runReqListLen = runReqList.size();
			for (int i = 0; i < runReqListLen; i++) {
				Map<String, String> runReq = runReqList.get(i);
				Map<String, Object> runReqDetail = null;
				// Rows arrive one per case and requirement, so the first row for a runReqId
				// creates its counter entry and later rows reuse it.
				if (!runReqMap.containsKey(Integer.valueOf(runReq.get("runReqId")))) {
					runReqDetail = new HashMap<String, Object>();
					runReqDetail.put("runReqID", runReq.get("runReqId"));
					runReqDetail.put("runReqName", runReq.get("runReqName"));
					// Counters start as the string "0" and become Integer after their first
					// increment. The parseInt(toString()) calls below read both forms.
					runReqDetail.put("failedCaseNum", "0");
					runReqDetail.put("successCaseNum", "0");
					runReqDetail.put("noRunCaseNum", "0");
					runReqMap.put(Integer.valueOf(runReq.get("runReqId")), runReqDetail);
				} else {
					runReqDetail = runReqMap.get(Integer.valueOf(runReq.get("runReqId")));
				}
				// States 0 and 1 count as not run, 2 as success, and 3 and 4 as failed. Any other
				// state is skipped, and a non-numeric state throws, which makes the method return
				// null.
				switch (Integer.parseInt(runReq.get("runCaseState"))) {
				case 0:
				case 1:
					runReqDetail.put("noRunCaseNum", Integer.parseInt(runReqDetail.get("noRunCaseNum").toString()) + 1);
					break;
				case 2:
					runReqDetail.put("successCaseNum", Integer.parseInt(runReqDetail.get("successCaseNum").toString()) + 1);
					break;
				case 3:
				case 4:
					runReqDetail.put("failedCaseNum", Integer.parseInt(runReqDetail.get("failedCaseNum").toString()) + 1);
					break;
				}
			}
			// Output order follows HashMap iteration over requirement ids, so callers should not
			// rely on any particular order.
			for (Map.Entry<Integer, Map<String, Object>> entry : runReqMap.entrySet()) {
				Map<String, Object> runReqDetail = entry.getValue();
				JSONObject runReqDetailJson = new JSONObject();
				runReqDetailJson.put("runReqID", runReqDetail.get("runReqID"));
				runReqDetailJson.put("runReqName", runReqDetail.get("runReqName"));
				runReqDetailJson.put("failedCaseNum", runReqDetail.get("failedCaseNum"));
				runReqDetailJson.put("successCaseNum", runReqDetail.get("successCaseNum"));
				runReqDetailJson.put("noRunCaseNum", runReqDetail.get("noRunCaseNum"));
				runReqDetailArr.add(runReqDetailJson);
			}
			return runReqDetailArr;
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		return null;
	}

	@Override
	public JSONArray getRunCaseDetail(int projectId, String runName) {

		JSONArray runCaseDetailArr = new JSONArray();
		// The empty array created above is replaced by whatever the DAO returns for the run
		// predicate.
		runCaseDetailArr = autoDAO.getAutoRunCase(projectId, runName);
		return runCaseDetailArr;
	}

	/**
	 * Classifies each requirement by the type "0" logs whose table name is linked to it, and
	 * returns counts in the order success, fail, check fail, not run.
	 */
	public int[] getDemRunData(Map<Integer, List<String>> map, List<AllrunCaselog> logList) {
		int[] demData = new int[4];
		try {
			int demsuccess = 0;
			int demfail = 0;
			int demcheckfail = 0;
			int demread = 0;
			Iterator<Map.Entry<Integer, List<String>>> iter = map.entrySet().iterator();
			boolean flag = false;
			int fail = 0, noRun = 0;
			// A requirement is failed as soon as one matching log is in state 3 or 4, and the
			// search for it stops there. Otherwise it is not run if some matching log had a state
			// outside 2, 3 and 4. Everything left counts as success.
			while (iter.hasNext()) {
				Map.Entry<Integer, List<String>> entry = iter.next();
				if ("".equals(entry.getKey())) {
					continue;
				}
				List<String> tableNames = entry.getValue();
				for (String tableName : tableNames) {
					for (AllrunCaselog objAllRunLog : logList) {
						if (objAllRunLog.getType().toString().equals("0") && tableName.equals(objAllRunLog.getTableName())) {
							if (objAllRunLog.getState().toString().equals("2")) {
								continue;
							} else if (objAllRunLog.getState().toString().equals("3")) {
								fail++;
								flag = true;
							} else if (objAllRunLog.getState().toString().equals("4")) {
								fail++;
								flag = true;
							} else {
								noRun++;
							}
						}
						if (flag) {
							demfail++;
							break;
						}

					}
					if (flag) {
						break;
					}
				}
				// Because fail is tested here, a requirement that also had not-run logs before its
				// failure is counted only as failed.
				if (fail == 0 && noRun > 0) {
					demread++;
				}
				// Resets the per-requirement state so the next entry starts clean.
				flag = false;
				fail = 0;
				noRun = 0;
			}
			// Success is derived rather than counted. For example, 5 requirements with 1 failed
			// and 2 not run give 2 successes.
			demsuccess = map.size() - demfail - demcheckfail - demread;
			demData[0] = demsuccess;
			demData[1] = demfail;
			demData[2] = demcheckfail;
			demData[3] = demread;
			return demData;
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		// On an exception the array is still all zeros, because the computed values are only
		// stored just before the normal return.
		return demData;
	}

	@Override
	public JSONObject getCaseLogByRunTable(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			int projectId = param.getInt("projectId");
			int pageIndex = param.getInt("pageIndex");
			int pageCount = param.getInt("pageCount");
			String condition = param.getString("condition");
			String runTable = param.getString("runName");
			String state = param.getString("state");
			// With no taskLogId the run name is queried directly under the given project. A
			// taskLogId of -1 returns an empty page without touching the DAO.
			if (!param.containsKey("taskLogId")) {
				returnJson = autoDAO.getCaseLogByRunTable(projectId, 0, runTable, state, pageIndex, pageCount, condition);
			} else if (param.getInt("taskLogId") == -1) {
				returnJson.put("flag", true);
				returnJson.put("total", 0);
				returnJson.put("returnInfo", "");
				returnJson.put("pageTotal", 0);
			} else {
				// For a real task log, the projects and runs belonging to it are loaded. When no
				// run name was given, the first project supplies both the project id and the run
				// name.
				JSONArray projects = tcPlanDao.getProjectSets(null, param.getInt("taskLogId"));
				if (runTable == null || "".equals(runTable)) {
					// An empty project list makes this getJSONObject(0) call throw, so the result
					// ends up with flag false.
					JSONObject project = projects.getJSONObject(0);
					projectId = project.getInt("projectId");
					runTable = project.getString("runName");
				}
				returnJson = autoDAO.getCaseLogByRunTable(projectId, 0, runTable, state, pageIndex, pageCount, condition);
				// Attaches the task's project list so the caller can offer the other projects of
				// the same task.
				returnJson.put("projects", projects);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	@Override
	public JSONObject geneErrorSetsTask(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			System.out.println(param.toString());
			// Generates error sets for every project run of the task, passing the project's run
			// name where geneErrorSets takes its runner argument and 0 as the cycle. An exception
			// stops the remaining projects.
			JSONArray projects = tcPlanDao.getProjectSets(null, param.getInt("taskLogId"));
			for (Object object : projects) {
				JSONObject project = (JSONObject) object;
				autoDAO.geneErrorSets(project.getInt("projectId"), project.getString("runName"), 0, param.getString("userName"));
			}
		} catch (Exception e) {
			returnJson.put("flag", false);
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnJson;
	}

	@Override
	public JSONObject deleteAutoLogTask(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			System.out.println(param.toString());
			JSONArray projects = tcPlanDao.getProjectSets(null, param.getInt("taskLogId"));
			for (Object object : projects) {
				JSONObject project = (JSONObject) object;
				// Copies runName into the runNames key on each project object before handing it to
				// deleteAutoLog.
				project.put("runNames", project.getString("runName"));
				autoDAO.deleteAutoLog(project);
			}
			// The task log row is deleted only after every project's logs were deleted. If any
			// project throws, the task log stays.
			autoDAO.deleteTaskLog(param);
		} catch (Exception e) {
			returnJson.put("flag", false);
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnJson;
	}

	@Override
	public JSONObject getSetForAutoLog(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			String tableName = param.getString("tableName");
			List<Allcase> caseList = setDao.querySetDependCase(projectId, tableName);
			if (caseList != null) {
				Set<String> tierSet = new HashSet<String>();
				JSONArray errorCaseArr = new JSONArray();
				int tierLen = 0;
				for (Allcase acase : caseList) {
					if (acase.getTier() == null) {
						errorCaseArr.add(getCaseChild(acase));
						continue;
					}
					// 截取前缀
					tierLen = acase.getTier().length() - 3;
					String tmpTier = acase.getTier().substring(0, tierLen);
					for (int i = 1, len = 3; len <= tierLen; i++, len = i * 3) {
						tierSet.add(tmpTier.substring(0, len));
					}
				}
				returnJson.put("errorCase", errorCaseArr);
				// Maps table name plus case name to a refresh state code. That code indexes
				// IFINALNAME.refleshStates to give the displayed dependency state.
				Map<String, Integer> stateMap = setDao.getSetRefleshState(tableName, projectId);

				// Loads the group nodes for all collected tier prefixes. Each case with a tier is
				// then hung into them by parent id.
				List<Allcase> groupList = caseExtendDao.getTier(tierSet, projectId);
				for (int i = 0; i < caseList.size(); i++) {
					Allcase acase = caseList.get(i);
					if (acase.getTier() != null) {
						String key = tableName.concat(acase.getCaseName());
						if (stateMap.containsKey(key)) {
							acase.setStateDepend(IFINALNAME.refleshStates[Integer.parseInt(stateMap.get(key).toString())]);
						}
						addCaseToTree(groupList, caseList.get(i));
						// Removing the case and stepping i back keeps the loop from skipping the
						// element that moves into the freed slot.
						caseList.remove(i--);
					}
				}
				JSONArray jsonArr = new JSONArray();
				// Every entry left in groupList is emitted as a level-0 group whose children come
				// from the tree built above.
				for (Allcase group : groupList) {
					JSONObject json = new JSONObject();
					json.put("group", group.getName());
					json.put("isCase", false);
					json.put("flag", "");
					json.put("level", 0);

					json.put("children", getCaseChildren(group));
					jsonArr.add(json);
				}
				returnJson.put("returnInfo", jsonArr);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * Returns null rather than an empty array when a node has no children, and skips children
	 * without a tier.
	 */
	private JSONArray getCaseChildren(Allcase group) {
		List<Allcase> children = group.getChildren();
		if (children == null) {
			return null;
		}
		JSONArray jsonArr = new JSONArray();
		for (Allcase acase : children) {
			if (acase.getTier() == null) {
				continue;
			}
			jsonArr.add(getCaseChild(acase));
		}
		return jsonArr;
	}

	/**
	 * Depth-first search for the node whose pkId equals the case's parentId. Nodes at level 1 are
	 * not searched. It returns true once setChildren was called on a match, which stops both this
	 * loop and the callers' loops.
	 */
	private boolean addCaseToTree(List<Allcase> groupList, Allcase acase) {
		boolean flag = false;
		if (groupList == null) {
			return flag;
		}
		for (Allcase group : groupList) {
			if (group.getLevel() == 1) {
				continue;
			}
			if (group.getPkId().intValue() == acase.getParentId().intValue()) {
				group.setChildren(acase);
				flag = true;
				break;
			}
			flag = addCaseToTree(group.getChildren(), acase);
			if (flag) {
				break;
			}
		}
		return flag;
	}

	/**
	 * A node without a case name is a group and recurses into its children. Otherwise it is a
	 * level-1 case leaf carrying its run and dependency details.
	 */
	private JSONObject getCaseChild(Allcase acase) {
		JSONObject json = new JSONObject();
		if (acase.getCaseName() == null) {
			json.put("group", acase.getName());
			json.put("isCase", false);
			json.put("flag", "");
			json.put("level", 0);
			json.put("children", getCaseChildren(acase));
		} else {
			json.put("case_name", acase.getCaseName());
			json.put("case_clazz", acase.getName());
			json.put("tableName", acase.getTableName());
			json.put("description", acase.getDescription());
			json.put("runState", acase.getRunState());
			json.put("case_depends", acase.getCaseDepends());
			json.put("stateDepend", acase.getStateDepend());
			json.put("wl_action", acase.getWl_action());
			json.put("level", 1);
		}
		return json;
	}

	@Override
	public JSONObject getThanRunTable(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {

			int projectId = param.getInt("projectId");
			String runTable = param.getString("runName");
			int cycle = param.getInt("cycle");
			List<JSONObject> list = autoDAO.get_Than_CaseLogByRunTable(projectId, runTable);
			// Fills in the input and output values of the run's case objects, which the comparison
			// below reads through their "out" and "ck" maps.
			autoDAO.QueryCase_IoValue(list, projectId);
			List<JSONObject> modulelist = autoDAO.get_ModuleCase(projectId, runTable, cycle);
			// With no template yet, this run is saved as the template and used as one. The first
			// comparison for a cycle therefore finds no differences.
			if (modulelist.size() == 0) {
				// 模板中无数据时，以本次运行结果作为模板
				autoDAO.insertCaseModule(cycle, list, projectId);
				modulelist.addAll(list);
			} else {
				autoDAO.QueryCase_IoValue(modulelist, projectId);
			}
			Map<String, JSONObject> module = new HashMap<String, JSONObject>();
			for (JSONObject obj : modulelist) {
				// Template cases are keyed by case name concatenated with table name. The run's
				// cases are looked up by the same concatenation.
				module.put(obj.getString("case_name").concat(obj.getString("table_Name")), obj);
			}
			for (JSONObject obj : list) {
				String result = "";
				int i = 0;
				String bool = "";
				String key = obj.getString("case_name").concat(obj.getString("table_Name"));
				if (module.containsKey(key)) {
					JSONObject mcase = module.get(key);
					Map<String, String> mout = (Map<String, String>) mcase.get("out");
					Map<String, String> out = (Map<String, String>) obj.get("out");
					// 统计与模板输出不一致的个数，并取出result的值
					if (mout != null && out != null) {
						// Each output key is compared with the template value under the same key,
						// and a key missing from the template counts as a difference. The key
						// whose part after the first dot is "result" also supplies the reported
						// result.
						for (String k : out.keySet()) {
							String sh = k.substring(k.indexOf(".") + 1, k.length());
							if ("result".equals(sh)) {
								result = out.get(k);
							}
							if (!out.get(k).equals(mout.get(k))) {
								i++;
							}
						}
					}

				}
				obj.put("result", result);
				obj.put("outNo", i);
				// 拼接各检查点的名称及结果
				Map<String, String> ck = (Map<String, String>) obj.get("ck");
				if (ck != null) {
					// Each checkpoint value is split on ";" and its third part is taken, so a
					// value needs at least three parts or the whole call fails. Key "x.amt" with
					// value "a;b;c" gives "Key:amtvalue:c".
					for (String ckey : ck.keySet()) {
						String value = ck.get(ckey);
						String[] arg = value.split(";");
						if (!"".equals(bool)) {
							bool = bool.concat(";");
						}
						bool = bool.concat("Key:").concat(ckey.substring(ckey.indexOf(".") + 1, ckey.length()))
								.concat("value:").concat(arg[2]);
					}
					obj.put("ckvalue", bool);
				}
				obj.put("cycle", cycle);

			}
			returnJson.put("list", list);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	@Override
	public JSONObject getRunLogInfos(JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			String runTable = param.getString("runName");
			String setName = param.getString("setName");
			String comName = param.getString("comName");
			String deviceId = param.getString("deviceId");
			JSONArray imageArr = null;
			JSONArray ioArr = null;
			JSONArray dataArr = null;
			JSONArray outpArr = null;
			// 获取运行日志信息
			RunLogInfo runInfo = autoDAO.getRunLogInfos(projectId, setName, runTable, comName, deviceId);
			// 封装截图信息
			if (runInfo.getImageInfos() != null) {
				imageArr = new JSONArray();
				for (RunLogInfo info : runInfo.getImageInfos()) {
					JSONObject json = new JSONObject();
					json.put("name", info.getName());
					json.put("comName", info.getComName());
					json.put("caseClazz", info.getCase_clazz());
					json.put("setName", info.getSetName());
					imageArr.add(json);
				}
			}

			// 期望输出
			if (runInfo.getExpressInfos() != null) {
				ioArr = new JSONArray();
				for (RunLogInfo info : runInfo.getExpressInfos()) {
					JSONObject json = new JSONObject();
					json.put("name", info.getName());
					// An expected-output value packed as "expression;value;result" is split into
					// its three parts. Any other shape falls back to the separate getters.
					String[] valueArr = info.getValue().split(";");
					if (valueArr.length == 3) {
						json.put("express", valueArr[0]);
						json.put("value", valueArr[1]);
						json.put("result", valueArr[2]);
					} else {
						json.put("express", info.getExpress());
						json.put("value", info.getValue());
						json.put("result", info.getExpressResult());
					}
					ioArr.add(json);
				}
			}

			if (runInfo.getOutParams() != null) {
				outpArr = new JSONArray();
				for (RunLogInfo info : runInfo.getOutParams()) {
					JSONObject obj = new JSONObject();
					obj.put("name", info.getName());
					// For output parameters, the value shown is taken from the expression-result
					// field.
					obj.put("value", info.getExpressResult());
					outpArr.add(obj);
				}
			}

			// 数据输出
			List<String[]> dataList = autoDAO.getRunComDatas(projectId, runTable, comName, setName);
			if (dataList != null) {
				dataArr = new JSONArray();
				for (String[] value : dataList) {
					JSONObject json = new JSONObject();
					json.put("name", value[0]);
					json.put("value", value[1]);
					dataArr.add(json);
				}
			}
			returnJson.put("returnInfoImage", imageArr);
			returnJson.put("returnInfoIo", ioArr);
			returnJson.put("dataList", dataArr);
			returnJson.put("outparam", outpArr);
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	@Override
	public JSONObject getRunDependComByRunCase(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			String runTable = param.getString("runName");
			String setName = param.getString("setName");
			String comName = param.getString("comName");
			String path = param.getString("path");
			// deviceId is optional here and defaults to an empty string before being passed to the
			// DAO.
			String deviceId = param.containsKey("deviceId") ? param.getString("deviceId") : "";
			boolean isExist = false;
			JSONArray dependComArr = null;
			List<String[]> dependCom = autoDAO.getRunComByCase(comName, runTable, setName, projectId, deviceId);
			String realPath = null;
			// 封装完成信息
			if (dependCom != null) {
				dependComArr = new JSONArray();
				for (String[] value : dependCom) {
					isExist = false;
					JSONObject json = new JSONObject();
					// Each row has seven columns in the fixed order caseName, clazz, state,
					// tableName, deviceId, initTime, model.
					json.put("caseName", value[0]);
					json.put("clazz", value[1]);
					json.put("state", value[2]);
					json.put("tableName", value[3]);
					json.put("deviceId", value[4]);
					json.put("initTime", value[5]);
					json.put("model", value[6]);
					// The archive is looked up as path/runName/caseName.rar, and exist reports
					// whether that file is present on this server.
					realPath = path + File.separator + runTable + File.separator + value[0] + ".rar";
					if (new File(realPath).exists()) {
						isExist = true;
					}
					json.put("exist", isExist);
					dependComArr.add(json);
				}
			}
			returnJson.put("dependCom", dependComArr);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * @Description: 根据配置库获取用例ID及用例错误信息
	 * @param param
	 * @return
	 */
	@Override
	public JSONObject getCaseIdByTableName(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			String tableName = param.getString("tableName");

			String runName = param.getString("runName");
			String caseName = param.getString("caseName");

			// Both lookups use the same project and table. The error text is further narrowed by
			// run and case name.
			int caseId = autoDAO.getCaseIdByTableName(projectId, tableName);
			String caseErrorInfo = autoDAO.getCaseErrorInfoByTableName(projectId, runName, tableName, caseName);

			returnJson.put("caseId", caseId);
			returnJson.put("caseError", caseErrorInfo);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	@Override
	public byte[] getImgByteByName(JSONObject param) throws SQLException {
		byte[] data = null;
		try {
			int projectId = param.getInt("projectId");
			String runTable = param.getString("runTable");
			String setName = param.getString("setName");
			String comName = param.getString("comName");
			String name = param.getString("name");
			// Returns the image bytes, or null if reading the parameters or the DAO call failed.
			data = autoDAO.getImgByteByName(projectId, setName, runTable, name, comName);
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}

		return data;
	}

	@Override
	public String getImgPath(JSONObject param) {
		try {
			int projectId = param.getInt("projectId");
			String runTable = param.getString("runTable");
			String setName = param.getString("setName");
			String comName = param.getString("comName");
			String name = param.getString("name");
			// On failure the exception message is returned in place of a path.
			return autoDAO.getImgPath(projectId, setName, runTable, name, comName);
		} catch (Exception ex) {
			log.error(ex.getMessage());

			return ex.getMessage();
		}

	}

	@Override
	public JSONObject deleteAutoLog(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			autoDAO.deleteAutoLog(params);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}

		return returnJson;

	}

	/**
	 * Doubles single quotes so the value can sit inside a SQL string literal, and passes null
	 * through.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Maps a LogReportForm onto the same keys getRunDetailInfo emits. Here comfail and casefail
	 * are taken as stored, and the totals add all four buckets.
	 */
	private JSONObject changeLogFormInfoJson(LogReportForm logForm) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("comfail", logForm.getComFail());
		returnJson.put("comcheckfail", logForm.getComCheckFail());
		returnJson.put("comsuccess", logForm.getComSuccess());
		returnJson.put("comread", logForm.getComRead());
		returnJson.put("comTotal", logForm.getComFail() + logForm.getComCheckFail() + logForm.getComSuccess() + logForm.getComRead());
		returnJson.put("casefail", logForm.getCaseFail());
		returnJson.put("casecheckfail", logForm.getCaseCheckFail());
		returnJson.put("casesuccess", logForm.getCaseSuccess());
		returnJson.put("caseread", logForm.getCaseRead());
		returnJson.put("caseTotal", logForm.getCaseFail() + logForm.getCaseCheckFail() + logForm.getCaseSuccess() + logForm.getCaseRead());
		returnJson.put("demsuccess", logForm.getDemSuccess());
		returnJson.put("demfail", logForm.getDemFail());
		returnJson.put("demcheckfail", logForm.getDemCheckFail());
		returnJson.put("demread", logForm.getDemRead());
		returnJson.put("demRunTotal", logForm.getDembyRuntotal());
		returnJson.put("demTotal", logForm.getDembyProjecttotal());
		return returnJson;
	}

	@Override
	public JSONObject deleteRunCaseInfo(String username, String runName, Integer projectId, String deleteStr) {
		JSONObject returnJson = new JSONObject();
		try {
			// deleteStr must be JSON array text. Malformed input is caught and reported as flag
			// false with errorMsg "error!".
			JSONArray jsonArr = JSONArray.fromObject(deleteStr);
			returnJson = autoDAO.deleteRunCaseInfo(username, runName, projectId, jsonArr);

		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorMsg", "error!");

		}
		return returnJson;
	}

	@Override
	public String getProjectName(int projectId) {

		return autoDAO.getProjectName(projectId);
	}

	@Override
	public int getProjectCaseNum(int projectId) {
		return autoDAO.getProjectCaseNum(projectId);
	}

	@Override
	public List<Requirement> getRequirements(int projectId, String flag) {
		return autoDAO.getRequirements(projectId, flag);
	}
	
	@Override
	public JSONObject getFiledByCom(JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			String runTable = param.getString("runName");
			String setName = param.getString("setName");
			String comName = param.getString("comName");
			JSONArray dataArr = null;
			

			// 数据输出
			List<String[]> dataList = autoDAO.getRunComDatas(projectId, runTable, comName, setName);
			if (dataList != null) {
				dataArr = new JSONArray();
				for (String[] value : dataList) {
					JSONObject json = new JSONObject();
					json.put("name", value[0]);
					json.put("value", value[1]);
					dataArr.add(json);
				}
			}
			returnJson.put("dataList", dataArr);
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	@Override
	public JSONObject returncomdetail(String caseName, String runName, String tableName,String projectId) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			boolean isExist = false;
			JSONArray dependComArr = null;
			// projectId arrives as text and is parsed here, so a non-numeric value ends in flag
			// false.
			List<String[]> dependCom=autoDAO.returncomdetail(caseName,runName,tableName,Integer.parseInt(projectId));
			// 封装完成信息
			String  realPath = null;
			if (dependCom != null) {
				dependComArr = new JSONArray();
				for (String[] value : dependCom) {
					isExist = false;
					JSONObject json = new JSONObject();
					json.put("caseName", value[0]);
					json.put("clazz", value[1]);
					// exist is reported as false for every row, and no file check is made in this
					// method.
					json.put("exist", isExist);
					dependComArr.add(json);
				}
			}
			returnJson.put("dependCom", dependComArr);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	/**
	 * Finds abnormally executed cases whose completion information contains a keyword, and returns
	 * them as rows with case state 3.
	 */
	public JSONObject returnFieldCase(JSONObject param) {
		JSONObject returnjson = new JSONObject();
		 String projectId = param.getString("projectId");
		 JSONArray returnarr = null;
		 JSONObject casejson = null;
		 casejson = new JSONObject();
		 String x;
		 String datavalue = param.getString("datavalue");
		 // A non-numeric caseflag throws NumberFormatException to the caller, because this parse
		 // sits before the try.
		 Integer.parseInt(param.getString("caseflag"));
		 if("".equals(datavalue)) {
			 x="";
		 }else {
			 // The keyword is the text before the first "]", so "abc]def" gives "abc" and "]abc"
			 // gives an empty keyword.
			 String[] value = datavalue.split("]");
			  x = value[0]; 
		 }
		 try {
			 // 查询执行异常的用例
			 List<AllrunCaselog> caseTableNameList = autoDAO.returnSpecalWrongCase(param,Integer.parseInt(projectId));
			 // 根据这些用例的配置库名，查询其完成信息
			 List<String[]> datalist = autoDAO.getcombyrunName(param,Integer.parseInt(projectId),caseTableNameList);
			 Map<String, Object> caseExistMap = new HashMap<String, Object>();
			 // 记录完成信息与关键字匹配的配置库名
			 for (String[] value : datalist) {
				 boolean result = compareOldAndNew(value[2],x);
				 if(result) {
					 caseExistMap.put(value[0], value[1]);
				 }
			}
			 // 去掉完成信息中不含关键字的用例
			 for(int i=0;i<caseTableNameList.size();i++)
			 {
				 AllrunCaselog ac=caseTableNameList.get(i);
				 if(caseExistMap.containsKey(ac.getTableName()))
				 { 
					 
				 }else	caseTableNameList.remove(i--);
			 }
			 JSONArray jsonar = new JSONArray();
			 for (AllrunCaselog ac : caseTableNameList) {
				 JSONObject recasejson = new JSONObject();
				 recasejson.put("casename", ac.getCaseClazz());
				 recasejson.put("caseName", ac.getCaseName().trim());
				 recasejson.put("tableName", ac.getTableName());
				 recasejson.put("casestate", 3); // 默认执行类异常
				 jsonar.add(recasejson);
			 }
			 returnjson.put("returnInfo", jsonar);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
				returnjson.put("flag", false);
			}

			return returnjson;
	}
	 /**
	  * 单独处理无关键字匹配
	  * @param param
	  * @return
	  */
	public JSONObject returnNoFieldCase(JSONObject param) {
		 JSONObject returnjson = new JSONObject();
		 String projectId = param.getString("projectId");
		 try {
				 List<AllrunCaselog> caseTableNameList = autoDAO.returnSpecalWrongCase(param,Integer.parseInt(projectId));
				 // 根据这些用例的配置库名，查询其完成信息
				 Map<String, Object> caseExistMap = autoDAO.getRunWrongComByCase(param,Integer.parseInt(projectId),caseTableNameList);
				 // 去掉执行异常但没有完成记录的用例
				 for(int i=0;i<caseTableNameList.size();i++)
				 {
					 AllrunCaselog ac=caseTableNameList.get(i);
					 System.out.println(ac.getTableName());
					 if(caseExistMap.containsKey(ac.getTableName()))
					 { }else	caseTableNameList.remove(i--);
				 }
				 JSONArray jsonar = new JSONArray();
				 
				 for (AllrunCaselog ac : caseTableNameList) {
					 JSONObject recasejson = new JSONObject();
					 recasejson.put("casename", ac.getCaseClazz());
					 recasejson.put("caseName", ac.getCaseName().trim());
					 recasejson.put("tableName", ac.getTableName());
					 recasejson.put("casestate", 3); // 默认执行类异常
					 jsonar.add(recasejson);
				 }
				returnjson.put("returnInfo", jsonar);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
				returnjson.put("flag", false);
			}
			return returnjson;
	}
	// 按是否带关键字选择查询方式
	@Override
	public JSONObject returnSpecalWrongCase(JSONObject param) {
		JSONObject returnjson = new JSONObject();
		// The datafield value is passed through Ixvavex.getUTFString before the emptiness test
		// that picks the query mode.
		String datafield = Ixvavex.getUTFString(param.getString("datafield"));
		if("".equals(datafield)) {
			returnjson =returnNoFieldCase(param);
		}else {
			returnjson =returnFieldCase(param);
		}
		return returnjson;
	}
	/**
	 * An empty or null receive matches only an empty or null value. Otherwise the value must be
	 * non-empty and contain receive, so ("ab","b") is true and ("","b") is false.
	 */
	public boolean compareOldAndNew(String value,String receive) {
		// receive为空时，仅当value也为空才匹配；否则判断value是否包含receive
				if((receive == null)||"".equals(receive)) {
					if(value == null||"".equals(value)) {
						return true;
					}else {
						return false;
					}
				}else if(value == null||"".equals(value)){
					return false;
				}else {
					if(value.contains(receive)) {
						return true;
					}else {
						return false;
					}
				}
	}
	

	@Override
	public JSONObject resetfluencetoreport(String username, String runName, Integer projectId, String deleteStr) {
		JSONObject returnJson = new JSONObject();
	
		try {
			// deleteStr must be JSON array text. The DAO's result object becomes the response as
			// returned.
			JSONArray jsonArr = JSONArray.fromObject(deleteStr);
			returnJson = autoDAO.resetfluencetoreport(username, runName, projectId, jsonArr);

		} catch (Exception ex) {
			String message = ex.getMessage();
			// Keeps characters 1 to 49 of the message for display. An 80-character message gives
			// 49 characters, a 1-character message gives an empty string, and null stays null.
			String error = message == null ? null
					: message.substring(Math.min(1, message.length()), Math.min(50, message.length()));
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorMsg", error);

		}
		return returnJson;

	}
	
	@Override
	public JSONObject canclefluencetoreport(String username, String runName, Integer projectId, String deleteStr) {
		JSONObject returnJson = new JSONObject();
	
		try {
			JSONArray jsonArr = JSONArray.fromObject(deleteStr);
			
			// Mirrors resetfluencetoreport, including the same trimming of the error message, but
			// calls the DAO's cancel operation.
			returnJson = autoDAO.canclefluencetoreport(username, runName, projectId, jsonArr);

		} catch (Exception ex) {
			String message = ex.getMessage();
			String error = message == null ? null
					: message.substring(Math.min(1, message.length()), Math.min(50, message.length()));
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorMsg", error);

		}
		return returnJson;

	}

	@Override
	public JSONObject getAllRunDetailInfo(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		// Takes a fresh plan DAO from the factory here rather than using the tcPlanDao field.
		ITcPlanExtendDAO extendPlanDao = FlexDAOFactory.getInstance().getTcPlanExtendDAO();
		try {
			JSONArray projectSets = extendPlanDao.getProjectSets(null, params.getInt("taskLogId"));
			JSONObject param = null;
			JSONObject json =null;
			JSONArray projects = new JSONArray();
			for (Object object : projectSets) {
				JSONObject project = (JSONObject) object;
				json = new JSONObject();
				param = new JSONObject();
				param.put("projectId", project.getInt("projectId"));
				param.put("runName", project.getString("runName"));
				json.put("projectId", project.getString("projectId"));
				json.put("projectName", project.getString("projectName"));
				// getRunDetailInfo receives the raw run name and builds its own predicate. The two
				// calls below receive an already quoted runname='...' predicate.
				json.put("runDetailInfo", getRunDetailInfo(param, params.getString("lang")));
				json.put("runReqDetailInfo", getRunReqDetail(project.getInt("projectId"), "runname='"+quoteLiteral(project.getString("runName"))+"'"));
				json.put("runCaseDetailInfo", getRunCaseDetail(project.getInt("projectId"), "runname='"+quoteLiteral(project.getString("runName"))+"'"));
				projects.add(json);
			}
			returnJson.put("allProjects", projects);
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}
}
