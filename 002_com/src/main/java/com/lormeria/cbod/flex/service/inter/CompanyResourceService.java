/*
 * Declares lookups of company and department resources that return DTO lists filtered by
 * department id strings, plus an export returned as a byte array.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.bean.CompanyResDto;
import com.lormeria.cbod.bean.DepartResDto;
import com.lormeria.cbod.bean.PmDepartmentDto;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public interface CompanyResourceService {
	
	public List<PmDepartmentDto> getAllDepartment();
	
	public List<DepartResDto> getDepartResList(List<String> departIds,JSONObject json);

	public List<CompanyResDto> getCompanyRes(Date date, List<String> departIds,
			int type);

	/**
	 * Takes the same arguments as getCompanyRes plus a String-to-String params map;
	 * exportCompanyResExcel takes these same four arguments.
	 */
	public List<CompanyResDto> getCompanyResList(Date date,
			List<String> departIds, int type, Map<String, String> params);
	
	public byte[] exportCompanyResExcel(Date date,List<String> departIds,int type, Map<String, String> params);

}
