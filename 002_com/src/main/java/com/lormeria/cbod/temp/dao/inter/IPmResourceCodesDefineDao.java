/*
 * Declares data access for resource code definitions: a query filtered by a caller-built where
 * clause, plus add, update and delete calls that each return an int.
 */
package com.lormeria.cbod.temp.dao.inter;

import com.lormeria.cbod.temp.bean.PmResourceCodesDefineDto;

import java.util.List;

public interface IPmResourceCodesDefineDao {

	public List<PmResourceCodesDefineDto> queryAllPmResourceCodesDefine(String sql);
	
	public int addPmResourceCodesDefine(PmResourceCodesDefineDto rddDto);
	
	public int updatePmResourceCodesDefine(PmResourceCodesDefineDto rddDto);
	
	public int deletePmResourceCodesDefine(String id);
}
