/*
 * Declares finance operations in three groups. Annual finance per project uses JSONObject. Funding
 * sources and expense accounts use DTOs, and their writes return boolean except
 * deleteExpenseAccount, which returns an int. Expense queries return JSON.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.bean.PmFundingSourcesDto;
import com.lormeria.cbod.temp.bean.PmExpenseAccountDto;

import java.util.List;

import net.sf.json.JSONObject;

public interface IPmFinanceService {
	/**
	 * Each annual finance method takes and returns a JSONObject, unlike the DTO-based methods
	 * below.
	 */
	public JSONObject getAnnualFinanceByProjectId(JSONObject jsonObj);
	public JSONObject addAnnualFinance(JSONObject jsonObj);
	public JSONObject updateAnnualFinance(JSONObject jsonObj);
	public JSONObject deleteAnnualFinance(JSONObject jsonObj);
	/**
	 * (查询)加载所有的资金来源 
	 *
	 * @param fundingSource
	 */
	public List<PmFundingSourcesDto> queryFundSources(PmFundingSourcesDto fundingSource) ;
	/**
	 * 删除资金来源
	 *
	 * @param id
	 */
	public boolean deleteFundSources(String id) ;
	/**
	 * 更新资金来源 
	 *
	 * @param fundingSource
	 */
	public boolean updateFundSources(PmFundingSourcesDto fundingSource) ;
	/**
	 * 添加资金来源 
	 *
	 * @param fundingSource
	 */
	public boolean addFundSources(PmFundingSourcesDto fundingSource) ;
	
	/**
	 * (查询)加载所有的支出账户 
	 */
	public JSONObject queryExpenseAccount() ;
	
	/**
	 * (查询)加载所有的支出 
	 * @param json
	 */
	public JSONObject queryExpense(JSONObject json) ;
	
	/**
	 * 删除支出账户
	 *
	 * @param id
	 */
	public int deleteExpenseAccount(String id) ;
	/**
	 * 更新支出账户 
	 *
	 * @param account
	 */
	public boolean updateExpenseAccount(PmExpenseAccountDto account) ;
	/**
	 * 添加支出账户 
	 *
	 * @param account
	 */
	public boolean addExpenseAccount(PmExpenseAccountDto account) ;
}
