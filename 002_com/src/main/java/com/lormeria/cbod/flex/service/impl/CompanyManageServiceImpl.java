/*
 * Company management service that copies name, contact person, email and phone out of request JSON
 * into a PmCompanyDto and returns the company DAO's JSON result as is. The list call pairs the
 * DAO's total count with one page of rows.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.bean.PmCompanyDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.CompanyManageDao;
import com.lormeria.cbod.flex.service.inter.CompanyManageService;

import java.util.List;

import net.sf.json.JSONObject;

public class CompanyManageServiceImpl implements CompanyManageService {

	/**
	 * Fetched from the factory once, when the service object is built.
	 */
	private CompanyManageDao dao = DAOFactory.getInstance().getCompanyManageDao();

	public JSONObject addCompany(JSONObject params) {
		
		PmCompanyDto company = new PmCompanyDto();
		
		company.setName(params.getString("name"));//公司名称
		company.setLinkman(params.getString("linkman"));//联系人
		company.setEmail(params.getString("email"));//邮箱
		company.setPhone(params.getString("phone"));//电话号码
		
		
		return dao.addCompany(company);
	}

	public JSONObject deleteCompanyById(String id) {
		return dao.deleteCompanyById(id);
	}

	/**
	 * Returns {allCount, companyList}; the count covers all companies while the page depends on
	 * paging fields in param, passed to the DAO untouched.
	 */
	public JSONObject getCompanyListByPage(JSONObject param) {
		JSONObject json = new JSONObject();
		
		json.put("allCount", dao.getAllCompany());//公司总数
		json.put("companyList", dao.getCompanyListByPage(param));//公司列表

		return json;
	}

	public List<PmCompanyDto> getCompanyList() {
		return dao.getCompanyList();
	}

	public JSONObject updateCompany(JSONObject params) {
		
		PmCompanyDto company = new PmCompanyDto();
		
		// Unlike addCompany, the id is read too; every key must be present or getString throws.
		company.setId(params.getString("id"));//id
		company.setName(params.getString("name"));//公司名称
		company.setLinkman(params.getString("linkman"));//联系人
		company.setEmail(params.getString("email"));//邮箱
		company.setPhone(params.getString("phone"));//电话号码
		
		return dao.updateCompany(company);
	}

}
