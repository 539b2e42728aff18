/*
 * Declares company management operations; most exchange JSONObject, while getCompanyList returns
 * PmCompanyDto beans and deleteCompanyById takes the id as a String.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.bean.PmCompanyDto;

import java.util.List;

import net.sf.json.JSONObject;

public interface CompanyManageService {

	public JSONObject getCompanyListByPage(JSONObject json);
	public List<PmCompanyDto> getCompanyList();
	public JSONObject addCompany(JSONObject json);
	public JSONObject updateCompany(JSONObject json);
	public JSONObject deleteCompanyById(String companyId);

}
