package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.LoginHistory;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 查询登录用户的机构
 */
public interface ILoginHistoryDAO {
	/**
	 * 
	 * @param param
	 * @param start
	 * @param count
	 * @return 查询结果列表
	 * @throws SQLException 
	 */
	public List<LoginHistory> query(Map param, int start, int count, Integer id) throws SQLException;
	/**
	 * @param param
	 * @return 查询结果条数
	 * @throws SQLException 
	 */
	public int queryCount(Map param, Integer id) throws SQLException;	
}
