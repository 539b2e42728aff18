/*
 * Declares query, insert, update and delete operations for resource code records; the query takes
 * a where-clause string that its callers build.
 */
package com.lormeria.cbod.temp.dao.inter;

import com.lormeria.cbod.temp.bean.PmResourceCodesDto;

import java.util.List;

public interface IPmResourceCodesDao {

	public List<PmResourceCodesDto> queryAllResourceCodes(String sql);
	
	public int addResourceCodes(PmResourceCodesDto rcDto);
	
	public int updateResourceCodes(PmResourceCodesDto rcDto);
	
	public int deleteResourceCodes(String id);
}
