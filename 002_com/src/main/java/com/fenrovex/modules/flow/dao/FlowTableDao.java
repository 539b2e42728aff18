/*
 * MyBatis mapper for standalone business tables: creating and dropping them by name, listing a
 * table's columns, and querying, adding, updating and deleting rows through parameter maps.
 */
package com.fenrovex.modules.flow.dao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 业务表单独立表
 */
public interface FlowTableDao {

	void creatTable(Map<String, Object> tableMap);
	
	void deleteTable(@Param("tableName") String tableName);
	
	List<Map<String, Object>> queryListByMap(Map<String,Object> queryParam);
	
	void deleteFlowRecordByMap(Map<String,Object> tableMap);
	
	void addFlowRecordByMap(Map<String,Object> tableMap);
	
	void updateFlowRecordByMap(Map<String,Object> tableMap);
	
	List<String> queryColumns(@Param("tableName") String tableName);
}
