/*
 * MyBatis mapper for process-instance operation log records: single-record insert, criteria-map
 * query and count, lookups by id or id list, and deletes by id list or criteria map.
 */
package com.fenrovex.modules.flow.dao;

import com.fenrovex.modules.flow.entity.ProcessOperationLog;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 流程实例 操作记录表
 *
 */
public interface ProcessOperationLogDao {

	public void insert(ProcessOperationLog record);
	
	public List<ProcessOperationLog> queryListByMap(@Param("param") Map<String,Object> params);

	public long queryCount(@Param("param") Map<String,Object> params);
	
	public void deleteByIds(List<String> listId);
	
	public void deleteByMap(@Param("param") Map<String,Object> params);
	
	public ProcessOperationLog queryEntityById(@Param("id") String id);
	
	public List<ProcessOperationLog> queryByListId(List<String> listId);
}
