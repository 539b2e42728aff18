package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.CustomReport;

import java.util.List;

/**
 * Every method declares Exception, so callers must handle checked failures from any of them.
 */
public interface ICustomReporotDao {
	/**
	 * 根据要执行的sql 语句查询出报表效果
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public List<String[]> getResultBySql(String sql) throws Exception;
	
	/**
	 * 保存要执行的sql 语句
	 * @param customReport
	 */
	public Integer saveSql(CustomReport customReport) throws Exception;
	
	/**
	 * 根据Id删除Sql 语句
	 * @param reportId
	 * @return
	 */
	public boolean deleteSqlById(Integer reportId) throws Exception;
	
	/**
	 * 编辑要执行的Sql 语句
	 * @param customReport
	 * @return
	 */
	public boolean updateSql(CustomReport customReport) throws Exception;
	
	/**
	 * 获得sql 语句列表
	 * @return
	 */
	public List<CustomReport> getSqlList() throws Exception;


    /**
     * The report id is an Integer, so a null id compiles.
     */
    public CustomReport queryById(Integer reportId) throws  Exception;
}
