/*
 * Turns JSON request parameters into task-code-group DTOs, passes them to a DAO taken from the DAO
 * factory when the instance is created, and reports the outcome as a JSON object with a "result"
 * flag. Add and update preset "result" to false and set it true only on a non-negative DAO return,
 * so any exception leaves it false.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.bean.PmTaskCodeGroupDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IPmTaskCodeGroupDao;
import com.lormeria.cbod.flex.service.inter.IPmTaskCodeGroupService;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PmTaskCodeGroupServiceImp implements IPmTaskCodeGroupService {
	private static Log log=LogFactory.getLog(PmTaskCodeGroupServiceImp.class);
	
	private IPmTaskCodeGroupDao pmTaskCodeGroupDao=DAOFactory.getInstance().getIPmTaskCodeGroupDao();

	@Override
	public JSONObject addPmTaskCodeGroup(JSONObject params) {
		JSONObject json=new JSONObject();
		json.put("result", false);
		try {
			PmTaskCodeGroupDto bean=new PmTaskCodeGroupDto();
			bean.setName(params.getString("name"));
			// max_length is optional here and stored as null when absent, whereas update reads it
			// with getString, which throws on a missing key.
			bean.setMax_length(params.optString("max_length", null));
			if(pmTaskCodeGroupDao.addPmTaskCodeGroup(bean)>=0){
				json.put("result", true);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public JSONObject updatePmTaskCodeGroup(JSONObject params) {
		JSONObject json=new JSONObject();
		json.put("result", false);
		try {
			PmTaskCodeGroupDto tcgDto=new PmTaskCodeGroupDto();
			tcgDto.setName(params.getString("name"));
			tcgDto.setMax_length(params.getString("max_length"));
			tcgDto.setId(params.getString("id"));
			
			int updatePmTaskCodeGroup = pmTaskCodeGroupDao.updatePmTaskCodeGroup(tcgDto);
			if(updatePmTaskCodeGroup>=0){
				json.put("result", true);
			}else if(updatePmTaskCodeGroup==-999){
				json.put("errorInfo", "作业分类码组正在使用，不允许修改!");
			}else{
				json.put("errorInfo", "修改失败!");
			}
			
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public JSONObject deletePmTaskCodeGroup(JSONObject params) {
		JSONObject json=new JSONObject();
		// Unlike add and update, this call has no try block, so a missing "id" or a DAO exception
		// reaches the caller.
		json.put("result", pmTaskCodeGroupDao.deletePmTaskCodeGroup(params.getString("id")));
		return json;
	}
}
