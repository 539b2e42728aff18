/*
 * Handles resource codes by passing each operation to one DAO and mapping its int result to a
 * boolean, where any non-negative result counts as success. The query builds a where clause and
 * adds a define_id filter only when a define id is present.
 */
package com.lormeria.cbod.temp.service.imp;

import com.lormeria.cbod.temp.bean.PmResourceCodesDto;
import com.lormeria.cbod.temp.dao.imp.PmResourceCodesDao;
import com.lormeria.cbod.temp.dao.inter.IPmResourceCodesDao;
import com.lormeria.cbod.temp.service.inter.IPmResourceCodesService;

import java.util.List;

public class PmResourceCodesService implements IPmResourceCodesService {
	IPmResourceCodesDao rcDao=new PmResourceCodesDao();

	public boolean addResourceCodes(PmResourceCodesDto rcDto) {
		// A result of 0 still returns true, and only a negative result returns false.
		if(rcDao.addResourceCodes(rcDto)>=0){
			return true;
		}
		return false;
	}

	public boolean deleteResourceCodes(String id) {
		if(rcDao.deleteResourceCodes(id)>=0){
			return true;
		}
		return false;
	}

	public List<PmResourceCodesDto> queryAllResourceCodes(PmResourceCodesDto rcDto) {
		StringBuffer sql=new StringBuffer();
		sql.append("where 1=1 ");
		if(rcDto!=null){
			if(rcDto.getDefine_id()!=null){
				// String.valueOf turns the define id into text, e.g. 12 gives "where 1=1  and
				// rc.define_id='12'".
				sql.append(" and rc.define_id='"+escapeLiteral(String.valueOf(rcDto.getDefine_id()))+"'");
			}
		}
		return rcDao.queryAllResourceCodes(sql.toString());
	}

	public boolean updateResourceCodes(PmResourceCodesDto rcDto) {
		if(rcDao.updateResourceCodes(rcDto)>=0){
			return true;
		}
		return false;
	}

	/**
	 * Doubles single quotes so the value stays inside its quoted literal, and null passes through
	 * as null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
