/*
 * Exposes task-code, unit and PCB-standard operations as JSON results, passing each request to one
 * DAO obtained from DAOFactory. Write and check methods turn the DAO's boolean answer into a
 * "flag" entry. List methods add the list under its own key only when it has at least one element.
 * The incoming params object is handed to the DAO together with any TaskCode built from it, so the
 * DAO may read further keys from it.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.bean.PCBStandardDto;
import com.lormeria.cbod.bean.TaskCode;
import com.lormeria.cbod.bean.TaskCodeUnitDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.TaskCodeDao;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.service.inter.TaskCodeService;

import java.util.List;

import net.sf.json.JSONObject;

public class TaskCodeServiceImpl extends DbConnection implements TaskCodeService {
	/**
	 * Fetched once when the service is constructed; every method below goes through this DAO, and
	 * the class keeps no other state.
	 */
	private TaskCodeDao taskCodeDao = DAOFactory.getInstance().getCodeDao();

	public JSONObject addCodes(JSONObject params) {
		JSONObject jsonreturn = new JSONObject();
		if (taskCodeDao.addCodes(params)) {
			jsonreturn.put("flag", true);
		} else {
			jsonreturn.put("flag", false);
		}
		return jsonreturn;
	}

	public JSONObject deleteCodes(JSONObject params) {
		JSONObject jsonreturn = new JSONObject();
		TaskCode taskCode = new TaskCode();
		// Only the id is copied into the TaskCode; json-lib's getInt throws a JSONException when
		// "taskCodeId" is missing or not a number, and it is not caught here.
		taskCode.setId(params.getInt("taskCodeId"));
		if (taskCodeDao.deleteCodes(taskCode, params)) {
			jsonreturn.put("flag", true);
		} else {
			jsonreturn.put("flag", false);
		}
		return jsonreturn;
	}

	public JSONObject getCodes(JSONObject params) {
		JSONObject jsonreturn = new JSONObject();
		List<TaskCode> codes = taskCodeDao.getCodes(params);
		// An empty list yields just {"flag": false} with no "codeList" key, while for example
		// three codes give {"flag": true, "codeList": [three items]}.
		if (codes.size() > 0) {
			jsonreturn.put("flag", true);
			jsonreturn.put("codeList", codes);
		} else {
			jsonreturn.put("flag", false);
		}
		return jsonreturn;
	}

	public JSONObject updateCode(JSONObject params) {
		JSONObject jsonreturn = new JSONObject();
		// 构造代码对象
		TaskCode taskCode = new TaskCode();
		// All four keys must be present; if one is missing, getInt or getString throws before the
		// DAO is called, so nothing is updated.
		taskCode.setId(params.getInt("taskCodeId"));
		taskCode.setCodeName(params.getString("taskCodeName"));
		taskCode.setCodeUnit(params.getString("taskCodeUnit"));
		taskCode.setStanderdCount(params.getInt("standerdCount"));
		// 调用更新数据库
		if (taskCodeDao.updateCode(taskCode, params)) {
			jsonreturn.put("flag", true);
		} else {
			jsonreturn.put("flag", false);
		}
		return jsonreturn;
	}

	public JSONObject isCodeUsed(JSONObject params) {
		JSONObject jsonreturn = new JSONObject();
		TaskCode taskCode = new TaskCode();
		taskCode.setId(params.getInt("taskCodeId"));
		// Here the flag is the DAO's answer to whether the code is in use, not whether the call
		// succeeded.
		if (taskCodeDao.isCodeUsed(taskCode, params)) {
			jsonreturn.put("flag", true);
		} else {
			jsonreturn.put("flag", false);
		}
		return jsonreturn;
	}

	public JSONObject addUnits(JSONObject params) {
		JSONObject jsonreturn = new JSONObject();
		if (taskCodeDao.addUnits(params)) {
			jsonreturn.put("flag", true);
		} else {
			jsonreturn.put("flag", false);
		}
		return jsonreturn;
	}

	public JSONObject deleteUnits(JSONObject params) {
		JSONObject jsonreturn = new JSONObject();
		if (taskCodeDao.deleteUnits(params)) {
			jsonreturn.put("flag", true);
		} else {
			jsonreturn.put("flag", false);
		}
		return jsonreturn;
	}

	public JSONObject getUnits(JSONObject params) {
		JSONObject jsonreturn = new JSONObject();
		List<TaskCodeUnitDto> units = taskCodeDao.getUnits(params);
		if (units.size() > 0) {
			jsonreturn.put("flag", true);
			jsonreturn.put("unitList", units);
		} else {
			jsonreturn.put("flag", false);
		}
		return jsonreturn;
	}

	public JSONObject updateUnit(JSONObject params) {
		JSONObject jsonreturn = new JSONObject();
		if (taskCodeDao.updateUnit(params)) {
			jsonreturn.put("flag", true);
		} else {
			jsonreturn.put("flag", false);
		}
		return jsonreturn;
	}

	@Override
	public JSONObject getPCBAllStandards(JSONObject param) {
		JSONObject jsonreturn = new JSONObject();
		List<PCBStandardDto> list = taskCodeDao.getPCBAllStandards(param);
		// Follows the same non-empty rule as getCodes, with the list stored under
		// "pcbStandardList".
		if (list.size() > 0) {
			jsonreturn.put("flag", true);
			jsonreturn.put("pcbStandardList", list);
		} else {
			jsonreturn.put("flag", false);
		}
		return jsonreturn;
	}

}
