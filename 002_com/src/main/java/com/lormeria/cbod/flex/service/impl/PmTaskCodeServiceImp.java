/*
 * Service for task codes: it copies request fields into a task code DTO, calls the DAO from the
 * flex DAO factory and returns the outcome as JSON under "result" or "list". Add and update start
 * with result false, set it true for a non-negative DAO count, and log exceptions instead of
 * throwing. The query and delete methods return DAO results without a try.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.bean.PmTaskCodeDto;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IPmTaskCodeDao;
import com.lormeria.cbod.flex.service.inter.IPmTaskCodeService;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PmTaskCodeServiceImp implements IPmTaskCodeService {

	private static Log log = LogFactory.getLog(PmTaskCodeServiceImp.class);

	private IPmTaskCodeDao taskCodeDao = FlexDAOFactory.getInstance().getIPmTaskCodeDao();
	
	@Override
	public JSONObject queryAllPmTaskCode() {
		JSONObject json = new JSONObject();
		// The list is placed under "list" with no success flag, so an empty list and a missing
		// table look the same to the caller.
		List<PmTaskCodeDto> list = taskCodeDao.queryAllPmTaskCode();
		json.put("list", list);
		return json;
	}

	@Override
	public JSONObject addPmTaskCode(JSONObject params) {
		JSONObject json = new JSONObject();
		json.put("result", false);
		PmTaskCodeDto codeDto = new PmTaskCodeDto();
		try {
			codeDto.setCode(params.getString("code"));
			codeDto.setDescription(params.getString("description"));
			codeDto.setSqlStatement(params.getString("sqlStatement"));
			// Add also sends define_id and max_length; update below sets neither.
			codeDto.setDefine_id(params.getString("define_id"));
			codeDto.setMax_length(params.getString("max_length"));
			if (taskCodeDao.addPmTaskCode(codeDto) >= 0)
				json.put("result", true);

		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public JSONObject updatePmTaskCode(JSONObject params) {
		JSONObject json = new JSONObject();
		json.put("result", false);
		PmTaskCodeDto codeDto = new PmTaskCodeDto();
		try {
			codeDto.setId(params.getString("id"));
			codeDto.setCode(params.getString("code"));
			codeDto.setDescription(params.getString("description"));
			codeDto.setSqlStatement(params.getString("sqlStatement"));
			int updatePmTaskCode = taskCodeDao.updatePmTaskCode(codeDto);
			// Same mapping as the code-group service: non-negative is success, -999 gives the
			// message that the code is in use, and other negatives give a generic failure.
			if (updatePmTaskCode >= 0)
				json.put("result", true);
			else if(updatePmTaskCode==-999){
				json.put("errorInfo", "作业分类码正在使用，不允许修改!");
			}
			else{
				json.put("errorInfo", "修改失败!");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public JSONObject deletePmTaskCode(JSONObject params) {
		JSONObject json = new JSONObject();
		// Whatever the DAO returns for the id goes under result as it is.
		json.put("result", taskCodeDao.deletePmTaskCode(params.getString("id")));
		return json;
	}

	@Override
	public List<PmTaskCodeDto> queryAllPmTaskCodeByTenantId() {
		// No tenant value is passed from here; the DAO list is returned without any JSON wrapping.
		return taskCodeDao.queryAllPmTaskCodeByTenantId();
	}

}
