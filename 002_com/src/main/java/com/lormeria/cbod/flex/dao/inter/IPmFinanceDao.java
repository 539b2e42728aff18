package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.AnnualFinanceDto;
import com.lormeria.cbod.bean.PmFundingSourcesDto;
import com.lormeria.cbod.temp.bean.PmExpenseAccountDto;

import java.util.List;

/**
 * 财务预算类型相关接口
 * 财务预算模块
 */
public interface IPmFinanceDao {

	/**
	 * 查询年度财务预算
	 * @param projectId
	 * @return
	 */
	public List<AnnualFinanceDto> getAnnualFinanceByProjectId(String projectId) ;
	
	/**
	 * 增加一个年度财务预算
	 * @param finance
	 * @return
	 */
	public int addAnnualFinance(AnnualFinanceDto finance) ;
	
	/**
	 * 根据ID修改一个年度财务预算
	 * @param finanList
	 * @return
	 */
	public int updateAnnualFinance(List<AnnualFinanceDto> finanList) ;
	
	/**
	 * 根据ID修改删除财务预算
	 * @param financeId
	 * @return
	 */
	public int deleteAnnualFinance(String financeId);
	
	/**
	 * 查询项目的资金来源
	 * @param projectId
	 * @return
	 */
	public List<PmFundingSourcesDto> queryFundSources(String projectId);
	
	/**
	 * 删除项目资金来源
	 * @param sourceId
	 * @return
	 */
	public int deleteFundSources(String sourceId);
	  
	/**
	 * 修改项目的资金来源
	 * @param source
	 * @return
	 */
	public int updateFundSources(PmFundingSourcesDto source);
	
	/**
	 * 增加一个项目的资金来源
	 * @param source
	 * @return
	 */
	public int addFundSources(PmFundingSourcesDto source);
	
	/**
	 * 查询所有费用科目
	 * @return
	 */
	public List<PmExpenseAccountDto>  queryExpenseAccount();
	
	/**
	 * 查询项目预算科目
	 * @param projectId
	 * @return
	 */
	public List<PmExpenseAccountDto>  queryExpense(String projectId);
	  
	/**
	 * 删除
	 * @param expenseId
	 * @return
	 */
	public int deleteExpenseAccount(String expenseId);
	
	/**
	 *修改
	 * @param account
	 * @return
	 */
	public int updateExpenseAccount(PmExpenseAccountDto account); 
	
	/**
	 * 增加
	 * @param account
	 * @return
	 */
	public int addExpenseAccount(PmExpenseAccountDto account);
}
