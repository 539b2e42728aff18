package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.PmCompanyDto;
import com.lormeria.cbod.bean.SysUserDto;

import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * 公司管理接口
 *
 */
public interface CompanyManageDao {
 
	/**
	 * 根据分页信息 查询分页数据。要考虑是否 传递userId信息 ，做到特殊化 
	 * @param params
	 * @return
	 */
	public List<PmCompanyDto> getCompanyListByPage(JSONObject params);
	
	/**
	 * 查询所有 公司信息
	 * @return
	 */
	public List<PmCompanyDto> getCompanyList();

	/**
	 * 获取总条数
	 */
	public  int getAllCompany();
	
	/**
	 * 添加公司
	 * @param pmCompanyDto
	 * @return
	 */
	public JSONObject addCompany(PmCompanyDto pmCompanyDto);
	
	
	/**
	 * 修改公司
	 * @param pmCompanyDto
	 * @return
	 */
	public JSONObject updateCompany(PmCompanyDto pmCompanyDto);
	
	/**
	 * 根据id删除公司
	 * @param id
	 * @return
	 */
	public JSONObject deleteCompanyById(String id);
	/**
	 * 传递用户列表。返回 用户和公司的对应关系map
	 * @param userList
	 * @return
	 */
	public HashMap<String, PmCompanyDto> getPmUserCompany(
			List<SysUserDto> userList);
}
