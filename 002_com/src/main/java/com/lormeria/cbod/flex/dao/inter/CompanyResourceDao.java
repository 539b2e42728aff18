package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.CompanyResDto;
import com.lormeria.cbod.bean.DepartmentInfoDto;
import com.lormeria.cbod.bean.EpsDto;
import com.lormeria.cbod.bean.PmDepartmentDto;
import com.lormeria.cbod.bean.ResourceDateDto;

import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 公司管理 中的资源信息查询dao
 *
 */
public interface CompanyResourceDao {
	
    /**
     * 获取所有部门信息
     * @param enable
     * @return
     */
	public List<PmDepartmentDto> getAllDepartment(Boolean enable);
	
	/**
	 * Here the dates arrive as strings, while getCompanyRes takes Date objects; the result is
	 * still keyed by Date.
	 */
	public Map<Date,List<DepartmentInfoDto>> getDepartResList(List<String> deparmentIdList, Connection con, String optDateStart, String optDateEnd);
	
	/**
	 * Runs on the caller's connection, and the result is grouped by a String key.
	 */
	public Map<String,List<EpsDto>> getEpsDtoByDepartIdList(List<String> deparmentIdList, Connection conn);
	
	/**
	 * 根据 公司 id，来和日期参数查询 公司中人员设置的资源，并且按照时间将资源 进行分析排序
	 * @param starDate
	 * @param endDate
	 * @param companyId
	 * @return
	 */
	public Map<Date,List<CompanyResDto>> getCompanyRes(Date starDate,Date endDate,List<String> companyId);
	
	/**
	 * Takes the same parameters as getCompanyRes, but returns a flat list instead of a map keyed
	 * by date.
	 */
	public List<CompanyResDto> getCompanyResList(Date starDate,Date endDate,List<String> companyId);
	
	/**
	 * 查询指定时间内  处于某部门下 任务的 预计耗时 按照每天
	 * @param departIdList
	 * @param con
	 * @param optDateStart
	 * @param optDateEnd
	 * @return
	 */
	public Map<String,List<ResourceDateDto>> getDepartmentPlanDuration(List<String> departIdList, Connection con,
			String optDateStart, String optDateEnd);
	
	public Map<String,Integer> getDepartPersonCount(List<String> deparmentIdList, Connection conn);

}
