/*
 * Handles resource code definitions by passing adds, updates and deletes to the definition DAO and
 * turning its int result into a boolean. Queries build a clause starting with "where 1=1 " so that
 * each optional condition can be appended with " and". The DAO receives that string. One query
 * uses the resource code DAO to list the codes that belong to a definition.
 */
package com.lormeria.cbod.temp.service.imp;

import com.lormeria.cbod.temp.bean.PmResourceCodesDefineDto;
import com.lormeria.cbod.temp.bean.PmResourceCodesDto;
import com.lormeria.cbod.temp.dao.imp.PmResourceCodesDao;
import com.lormeria.cbod.temp.dao.imp.PmResourceCodesDefineDao;
import com.lormeria.cbod.temp.dao.inter.IPmResourceCodesDao;
import com.lormeria.cbod.temp.dao.inter.IPmResourceCodesDefineDao;
import com.lormeria.cbod.temp.service.inter.IPmResourceCodesDefineService;

import java.util.List;

public class PmResourceCodesDefineService implements
		IPmResourceCodesDefineService {
	IPmResourceCodesDefineDao rcDDao=new PmResourceCodesDefineDao();
	/**
	 * This second DAO serves only the per-definition code lookup.
	 */
	IPmResourceCodesDao rcDao=new PmResourceCodesDao();

	public boolean addPmResourceCodesDefine(PmResourceCodesDefineDto rcdDto) {
		// Any result of zero or more counts as success, so a result of 0 still returns true and
		// only a negative value returns false.
		if(rcDDao.addPmResourceCodesDefine(rcdDto)>=0){
			return true;
		}
		return false;
	}

	public boolean deletePmResourceCodesDefine(String id) {
		if(rcDDao.deletePmResourceCodesDefine(id)>=0){
			return true;
		}
		return false;
	}

	public List<PmResourceCodesDefineDto> queryAllPmResourceCodesDefine(
			PmResourceCodesDefineDto rdDto) {
		StringBuffer sql=new StringBuffer();
		// The rdDto argument is not read, so the DAO gets a clause with no filter.
		sql.append("where 1=1 ");
		return rcDDao.queryAllPmResourceCodesDefine(sql.toString());
	}

	public boolean updatePmResourceCodesDefine(PmResourceCodesDefineDto rcdDto) {
		if(rcDDao.updatePmResourceCodesDefine(rcdDto)>=0){
			return true;
		}
		return false;	
	}

	//根据资源codes查询所用该codes的资源
	public List<PmResourceCodesDto> queryPmResourceCodesByDefineId(
			PmResourceCodesDefineDto rcdDto) {
		StringBuffer sql=new StringBuffer();
		sql.append("where 1=1 ");
		// A null dto or a null id leaves the clause as "where 1=1 ", and the DAO then gets no
		// define_id filter.
		if(rcdDto!=null){
			if(rcdDto.getId()!=null){
				// The id is quoted as a string literal, e.g. id 7 yields "where 1=1  and
				// rc.define_id='7'". The DAO's query must use the alias rc.
				sql.append(" and rc.define_id='"+escapeLiteral(String.valueOf(rcdDto.getId()))+"'");
			}
		}
		return rcDao.queryAllResourceCodes(sql.toString());
	}

	/**
	 * Doubles every single quote, so a'b becomes a''b inside the quoted literal. A null input
	 * returns null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	
}
