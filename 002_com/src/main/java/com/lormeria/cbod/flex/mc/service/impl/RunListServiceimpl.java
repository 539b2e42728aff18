/*
 * Turns JSON requests from a manual test-run client into DAO calls and JSON replies. Single and
 * batch saves record run results for test cases, then recompute the owning plan's state for the
 * cycle. Lookups return a case with its steps and attachments, optionally moving to the next
 * runnable case first. Other methods add or delete attachment records and files, return counting
 * arrays, and write a two-dimensional JSON table to an .xls file. The class keeps no state besides
 * the three DAOs, which are fetched from factory singletons when an instance is built.
 */
package com.lormeria.cbod.flex.mc.service.impl;

import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmCaseStepsBaseinfo;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmCaseBaseinfoDAO;
import com.lormeria.cbod.flex.mc.service.inter.RunListService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class RunListServiceimpl implements RunListService {

	IMcmCaseBaseinfoDAO caseBaseinfoDAO = DAOFactory.getInstance().getMcmCaseBaseinfoDAO();// 找到真正的实现类
	protected ITestCaseDAO caseDao = DAOFactory.getInstance().getTestCaseDAO();
	private ITcPlanDAO tcPlanDao = FlexDAOFactory.getInstance().getTcPlanDAO();
	static Log log = LogFactory.getLog(RunListServiceimpl.class);

	/**
	 * Turns the stored steps of one case in one cycle into JSON objects. It returns an empty array
	 * when the DAO gives null. The output keys ("constant", "expectResult") differ from the keys
	 * that saveCaseState reads ("caseSteps", "caseExpectedResult").
	 */
	private JSONArray getRunCaseStepArray(Integer caseId, Integer projectId, Integer cycleId) {
		JSONArray stepArr = new JSONArray();
		List<McmCaseStepsBaseinfo> stepList = caseBaseinfoDAO.findBySteps(caseId, projectId, cycleId);
		if (stepList != null) {
			for (McmCaseStepsBaseinfo step : stepList) {
				JSONObject json = new JSONObject();
				json.put("stepsId", step.getStepsId());
				json.put("constant", step.getCaseSteps());
				json.put("expectResult", step.getCaseExpectedResult());
				json.put("description", step.getDescription());
				json.put("caseFactResult", step.getCaseFactResult());
				stepArr.add(json);
			}
		} else {
			return stepArr;
		}
		return stepArr;
	}

	/**
	 * Builds one case record and its step list from the request and saves them in a single DAO
	 * call. A missing key or bad number throws inside the try, so the reply becomes flag false
	 * with "update_Case_false" instead of an exception.
	 */
	@Override
	public JSONObject saveCaseState(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String caseId = param.getString("caseId");
			int caseState = param.getInt("caseState");
			String errordesc = param.getString("errordesc");
			String userName = param.getString("userName");
			Integer projectId = param.getInt("projectId");
			Integer cycleId = param.getInt("cycleId");
			McmCaseBaseinfo mcmCaseBaseinfo = new McmCaseBaseinfo();
			mcmCaseBaseinfo.setCaseId(caseId);
			mcmCaseBaseinfo.setCaseState(caseState);
			mcmCaseBaseinfo.setCaseErrorDesc(errordesc);
			mcmCaseBaseinfo.setCaseUserName(userName);
			// projectId is not set on the record. It is passed to the DAO beside it.
			mcmCaseBaseinfo.setCycleId(cycleId);
			// 步骤列表
			JSONArray stepsArr = param.getJSONArray("stepArr");
			List<McmCaseStepsBaseinfo> mcmCaseStepsList = new ArrayList<McmCaseStepsBaseinfo>();
			// Each element of stepArr must carry all five keys, or getInt/getString throws and the
			// whole save is reported as failed.
			for (int i = 0; i < stepsArr.size(); i++) {
				McmCaseStepsBaseinfo mcmCaseStepsBaseinfo = new McmCaseStepsBaseinfo();
				mcmCaseStepsBaseinfo.setStepsId(stepsArr.getJSONObject(i).getInt("stepsId"));
				mcmCaseStepsBaseinfo.setCaseSteps(stepsArr.getJSONObject(i).getString("caseSteps"));
				mcmCaseStepsBaseinfo.setCaseExpectedResult(stepsArr.getJSONObject(i).getString("caseExpectedResult"));
				mcmCaseStepsBaseinfo.setDescription(stepsArr.getJSONObject(i).getString("description"));
				mcmCaseStepsBaseinfo.setCaseFactResult(stepsArr.getJSONObject(i).getString("caseFactResult"));
				mcmCaseStepsList.add(mcmCaseStepsBaseinfo);
			}
			mcmCaseBaseinfo.setSteps(mcmCaseStepsList);
			caseDao.upCaseRunState(mcmCaseBaseinfo, projectId);
			// The plan query runs after the case update, so the flag it returns is computed once
			// the new case state has been written. That flag is passed straight to the plan-state
			// update.
			boolean flag = tcPlanDao.queryPlanByCycleId(cycleId, projectId);
			tcPlanDao.updatePlanStateByCycleId(cycleId, projectId, flag);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "update_Case_false");
		}
		return returnJson;
	}

	/**
	 * Applies one state, error description and user to every case id in caseArr in a single DAO
	 * call. An empty array is rejected with "case_not_exist" and nothing is written.
	 */
	@Override
	public JSONObject BatchsaveCaseState(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray caseArr = param.getJSONArray("caseArr");
			String errordesc = param.getString("errordesc");
			String userName = param.getString("userName");
			Integer projectId = param.getInt("projectId");
			Integer cycleId = param.getInt("cycleId");
			int caseState = param.getInt("caseState");
			if (caseArr.size() > 0) {
				caseBaseinfoDAO.BatchsaveCaseState(caseArr, projectId, userName, errordesc, caseState, cycleId);
				boolean flag = tcPlanDao.queryPlanByCycleId(cycleId, projectId);
				tcPlanDao.updatePlanStateByCycleId(cycleId, projectId, flag);
			} else {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "case_not_exist");
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "update_Case_false");
		}
		return returnJson;
	}

	/**
	 * Like BatchsaveCaseState, but caseArr may hold tree nodes. Group nodes are first expanded
	 * into the case ids beneath them, using the given condition.
	 */
	@Override
	public JSONObject BatchsaveCaseStateForMyTask(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray caseArr = JSONArray.fromObject(param.getJSONArray("caseArr"));
			String errordesc = param.getString("errordesc");
			String userName = param.getString("userName");
			Integer projectId = param.getInt("projectId");
			Integer cycleId = param.getInt("cycleId");
			String condition = param.getString("condition");
			Integer moduleId = param.getInt("moduleId");
			// 传入条件重组的caseId列表
			JSONArray caseIdList = new JSONArray();
			// The set removes duplicates. A case reached through two groups, or listed both
			// directly and under a group, is saved only once.
			Set<Integer> caseSet = new HashSet<Integer>();
			caseSet = getCaseIdListForMyTask(caseArr, caseSet, projectId, cycleId, condition, moduleId);
			Iterator<Integer> it = caseSet.iterator();
			while (it.hasNext()) {
				Integer caseid = it.next();
				caseIdList.add(caseid);
			}
			int caseState = param.getInt("caseState");
			if (caseIdList.size() > 0) {
				caseBaseinfoDAO.BatchsaveCaseState(caseIdList, projectId, userName, errordesc, caseState, cycleId);
				boolean flag = tcPlanDao.queryPlanByCycleId(cycleId, projectId);
				tcPlanDao.updatePlanStateByCycleId(cycleId, projectId, flag);
			} else {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "不存在可执行的用例");
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "用例批量执行失败");
		}
		return returnJson;
	}

	/**
	 * Walks the nodes recursively and adds case ids to the caller's set, which it also returns. A
	 * level 0 node is a group: its direct members are loaded by tier and fed back into this
	 * method. A level 1 node adds its caseId. Nodes with any other level are ignored. For example,
	 * [{level 0, tier "T"}] with two cases under T and one subgroup gives a set of those two ids
	 * plus every case under the subgroup. moduleId is passed down unchanged and is not read here.
	 */
	public Set<Integer> getCaseIdListForMyTask(JSONArray caseArr, Set<Integer> caseSet, Integer projectId,
			Integer cycleId, String condition, Integer moduleId) throws Exception {
		for (int i = 0; i < caseArr.size(); i++) {
			JSONObject item = (JSONObject) caseArr.get(i);
			if (item.getInt("level") == 0) {
				String tier = item.getString("tier");
				List<Allcase> list = caseDao.getCaseByGroupNameForMyTask(projectId, cycleId, condition, tier);
				JSONArray array = new JSONArray();
				for (Allcase obj : list) {
					JSONObject json = new JSONObject();
					json.put("level", obj.getLevel());
					json.put("tier", obj.getTier());
					json.put("caseId", obj.getPkId());
					array.add(json);
				}
				getCaseIdListForMyTask(array, caseSet, projectId, cycleId, condition, moduleId);
			} else if (item.getInt("level") == 1) {
				caseSet.add(item.getInt("caseId"));
			}
		}
		return caseSet;
	}

	/**
	 * Saves an attachment record built from caseId, fileName and timePath. It then reads fileId
	 * back from the same object after the DAO call, so an id the DAO sets on it is added to the
	 * request object, which is returned.
	 */
	@Override
	public JSONObject addMcmCaseFile(JSONObject paramObj) throws Exception {
		McmCaseFile mcmCaseFile = new McmCaseFile();
		Integer projectId = paramObj.getInt("projectId");
		mcmCaseFile.setCaseId(paramObj.getString("caseId"));
		mcmCaseFile.setFileStr(paramObj.getString("fileName"));
		mcmCaseFile.setServerStr(paramObj.getString("timePath"));
		caseDao.addMcmCaseFile(mcmCaseFile, projectId);
		paramObj.put("fileId", mcmCaseFile.getFileId());
		return paramObj;
	}

	/**
	 * Removes one attachment record, then asks the DAO whether a matching record still exists.
	 * Only when none is left does it remove the files on disk at filePath.
	 */
	@Override
	public JSONObject delMcmCaseFile(JSONObject paramObj) throws Exception {
		McmCaseFile mcmCaseFile = new McmCaseFile();
		mcmCaseFile.setSc_id(paramObj.getInt("sc_id"));
		mcmCaseFile.setFileId(paramObj.getInt("id"));
		mcmCaseFile.setFileStr(paramObj.getString("label"));
		mcmCaseFile.setServerStr(paramObj.getString("filePath"));
		Integer projectId = paramObj.getInt("projectId");
		caseDao.delMcmCaseFile(mcmCaseFile, projectId);
		boolean a = caseDao.exist(mcmCaseFile, projectId);
		if (!a) {
			File file = new File(paramObj.getString("filePath"));
			if (file.exists()) {
				// listFiles returns null when filePath is a plain file, so only the path itself is
				// deleted then. Only direct children are deleted, and File.delete removes a
				// directory only when it is empty.
				File[] childrenFile = file.listFiles();
				if (childrenFile != null) {
					for (int i = 0; i < childrenFile.length; i++) {
						childrenFile[i].delete();
					}
				}
				file.delete();
			}
		}
		return null;
	}

	/**
	 * Returns null, not an empty array, for a node without a child list. Children with a null tier
	 * are skipped.
	 */
	private JSONArray getCaseChildren(Allcase group, Map<String, Object> existTierMap) {
		List<Allcase> children = group.getChildren();
		if (children == null) {
			return null;
		}
		JSONArray jsonArr = new JSONArray();
		for (Allcase acase : children) {
			if (acase.getTier() == null) {// 跳过tier为空的节点
				continue;
			}
			jsonArr.add(this.getCaseChild(acase, existTierMap));
		}
		return jsonArr;
	}

	/**
	 * Only group nodes (null case name) are filled in; a case node becomes an empty JSON object.
	 * childexist is 1 when the node's tier is a key in existTierMap. The children are built by
	 * recursing through getCaseChildren.
	 */
	private JSONObject getCaseChild(Allcase acase, Map<String, Object> existTierMap) {
		JSONObject json = new JSONObject();
		if (acase.getCaseName() == null) { // 当节点为组
			json.put("group", acase.getName());
			json.put("level", 0);
			json.put("id", acase.getPkId());
			if (existTierMap.containsKey(acase.getTier())) {
				json.put("childexist", 1);
			} else {
				json.put("childexist", 0);
			}
			json.put("children", this.getCaseChildren(acase, existTierMap));
		}
		return json;
	}

	/**
	 * Returns the case with its attachments and steps. When type is 1, it first replaces caseId
	 * with the next runnable case for the user and run state after the given one. Any other type
	 * keeps the given case.
	 */
	@Override
	public JSONObject getRuncaseById(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer cycleId = param.getInt("cycleId");
			Integer caseId = param.getInt("caseId");
			Integer type = param.getInt("type");
			Integer projectId = param.getInt("projectId");
			Integer runState = param.getInt("runState");
			String executeUser = param.getString("executeUser");
			// type为1时表示下一条 type为0时表示本条
			if (type == 1) {
				caseId = caseDao.getNextRunCaseId(executeUser, runState, projectId, caseId, cycleId);
				// A next id of 0 means there is no later case, and the method returns early with
				// only flag and errorInfo.
				if ("".equals(caseId) || caseId == 0) {
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "已经是最后一条执行用例！");
					return returnJson;
				}
			}
			McmCaseBaseinfo mcase = caseDao.getRunCaseInfoById(projectId, caseId, cycleId);
			returnJson.put("caseInfo", mcase);
			returnJson.put("fileList", this.getRunCaseFileArray(cycleId, caseId, projectId));
			returnJson.put("stepList", this.getRunCaseStepArray(caseId, projectId, cycleId));
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "未找到用例");
		}
		return returnJson;

	}

	/**
	 * Passes the whole request to the DAO, which returns the per-plan counts. On failure the reply
	 * has flag false but no planArr. On success no flag key is set.
	 */
	@Override
	public JSONObject countPlanCaseAndReq(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			Integer projectId = param.getInt("projectId");
			JSONArray planArr = caseDao.countPlanCaseByVersionId(param, projectId);
			returnObj.put("planArr", planArr);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "count_plan_false");
		}
		return returnObj;
	}

	/**
	 * Returns two arrays, counts per cycle and counts per user. Both are fetched before either is
	 * stored, so a failure in the second leaves neither in the reply.
	 */
	@Override
	public JSONObject countCycleCaseAndReq(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			Integer projectId = param.getInt("projectId");
			JSONArray cycleCaseArr = caseDao.countCycleCaseByPlanId(param, projectId);
			JSONArray cycleUserArr = caseDao.countCycleUserCaseByPlanId(param, projectId);
			returnObj.put("cycleArr", cycleCaseArr);
			returnObj.put("cycleUserArr", cycleUserArr);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "count_cycle_false");
		}
		return returnObj;
	}

	public JSONObject countCycleSetCaseByCycleId(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			Integer projectId = param.getInt("projectId");
			JSONArray cycleSetCaseArr = null;
			// When the request has startDate, the per-cycle-set query is skipped and cycleSetArr
			// is stored as null. Only the per-user counts are computed then.
			if (!param.containsKey("startDate")) {
				cycleSetCaseArr = caseDao.countCycleSetCaseByCycleId(param, projectId);
			}
			JSONArray cycleSetUserArr = caseDao.countCycleSetUserCaseByCycleId(param, projectId);
			returnObj.put("cycleSetArr", cycleSetCaseArr);
			returnObj.put("cycleSetUserArr", cycleSetUserArr);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "count_cycleset_false");
		}
		return returnObj;
	}

	/**
	 * Writes detail, a JSON array of row arrays, into the first sheet of a new .xls workbook, one
	 * text cell per value. The first row array sets how many columns get a fixed width. Returns
	 * false when the file cannot be opened or written. An IOException from close in the finally
	 * block still propagates.
	 */
	@Override
	public boolean outReportData(JSONObject param, String filePath) throws IOException, SQLException {

		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet shCaseData = workbook.createSheet();

		JSONArray jsonArr = JSONArray.fromObject(param.getString("detail"));// 大数组
		JSONArray titlerArr = jsonArr.getJSONArray(0);
		for (int k = 0; k < titlerArr.size(); k++) {
			// A width of 5000 in units of 1/256 character is about 19.5 characters per column.
			shCaseData.setColumnWidth(k, 5000); // k是列，5000是宽度(单位是1/256个字符的宽度)
		}
		HSSFRow rTitleRow = null;
		HSSFCell cTitleCell = null;
		HSSFRichTextString hrts = null;
		// Rows may differ in length. A row longer than the first still gets cells, but its extra
		// columns keep the default width.
		for (int i = 0; i < jsonArr.size(); i++) {
			rTitleRow = shCaseData.createRow(i);// 新增row
			JSONArray childArr = jsonArr.getJSONArray(i);// 小数组
			for (int j = 0; j < childArr.size(); j++) {
				cTitleCell = rTitleRow.createCell(j);// 新增列
				hrts = new HSSFRichTextString(childArr.getString(j));
				cTitleCell.setCellValue(hrts);// 填充单元格内容
			}
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			workbook.write(fos);
			fos.flush();
		} catch (FileNotFoundException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
		return true;
	}

	/**
	 * Same flow as getRuncaseById, except that the next case is chosen by the DAO's desktop
	 * variant.
	 */
	@Override
	public JSONObject getRuncaseByIdForDeskTop(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer cycleId = param.getInt("cycleId");
			Integer caseId = param.getInt("caseId");
			Integer type = param.getInt("type");
			Integer projectId = param.getInt("projectId");
			Integer runState = param.getInt("runState");
			String executeUser = param.getString("executeUser");
			// type为1时表示下一条 type为0时表示本条
			if (type == 1) {
				caseId = caseDao.getNextRunCaseIdForDeskTop(executeUser, runState, projectId, caseId, cycleId);
				if ("".equals(caseId) || caseId == 0) {
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "已经是最后一条执行用例！");
					return returnJson;
				}
			}
			McmCaseBaseinfo mcase = caseDao.getRunCaseInfoById(projectId, caseId, cycleId);
			returnJson.put("caseInfo", mcase);
			returnJson.put("fileList", this.getRunCaseFileArray(cycleId, caseId, projectId));
			returnJson.put("stepList", this.getRunCaseStepArray(caseId, projectId, cycleId));
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "未找到用例");
		}
		return returnJson;
	}

	/**
	 * Builds attachment entries. name joins the second segment of the file path with the last
	 * extension of the file name. For example, path "up/a1b2/x" with name "log.v2.txt" gives
	 * "a1b2.txt". A path without "/" would make pathArr[1] throw.
	 */
	private JSONArray getRunCaseFileArray(Integer cycleId, Integer caseId, Integer projectId) {
		JSONArray jsonFile = new JSONArray();
		List<McmCaseFile> fileList = caseBaseinfoDAO.findByFile(cycleId, caseId, projectId);
		if (fileList != null) {
			for (McmCaseFile file : fileList) {
				JSONObject json = new JSONObject();
				json.put("sc_id", file.getSc_id());
				json.put("id", file.getFileId());
				json.put("label", file.getFileStr());
				json.put("filePath", file.getFilePath());
				String[] pathArr = file.getFilePath().split("/");
				String[] typeArr = file.getFileName().split("\\.");
				json.put("name", pathArr[1] + "." + typeArr[typeArr.length - 1]);
				json.put("caseId", file.getCaseId());
				json.put("size", file.getFileSize());
				jsonFile.add(json);
			}
		} else {
			return jsonFile;
		}
		return jsonFile;
	}
}
