/*
 * Thin TPI service over a directly constructed TPIDaoImpl: getTPITotal returns the DAO's list
 * unchanged, and getTPITotalData wraps the DAO's full data list under the key "allTipList" in a
 * new JSONObject.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.bean.TpiTotalDto;
import com.lormeria.cbod.flex.dao.inter.TPIDao;
import com.lormeria.cbod.flex.dao.mysql.impl.TPIDaoImpl;
import com.lormeria.cbod.flex.service.inter.TPIService;

import java.util.List;

import net.sf.json.JSONObject;

public class TPIServiceImpl implements TPIService{
	
	private TPIDao tpiDao = new TPIDaoImpl();
	
	@Override
	public List<TpiTotalDto> getTPITotal(JSONObject param) {
		return tpiDao.getTPITotal(param);
	}

	@Override
	public JSONObject getTPITotalData(JSONObject param) {
		JSONObject jsonreturn = new JSONObject();
		
		List<TpiTotalDto> allTipList = null;
		allTipList = tpiDao.getAllTpiData(param);
		
		jsonreturn.put("allTipList", allTipList);
		return jsonreturn;
	}

}
