/*
 * MyBatis mapper for the form data kept alongside workflow instances: batch insert and update,
 * criteria-map query and count, lookup by id or id list, deletion by ids, and updateByTempId
 * driven by a parameter map.
 */
package com.fenrovex.modules.flow.dao;

import com.fenrovex.modules.flow.entity.FlowFile;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * activiti相关表单数据存表单
 */
public interface FlowFileDao {

	public void insertList(List<FlowFile> list);

	public List<FlowFile> queryListByMap(@Param("param") Map<String,Object> params);

	public long queryCount(@Param("param") Map<String,Object> params);

	public void deleteByIds(List<String> listId);
	
	public void updateList(List<FlowFile> list);
	
	public void updateByTempId(@Param("param") Map<String,Object> params);
	
	public FlowFile queryFlowFileById(@Param("id") String id);
	
	public List<FlowFile> queryByListId(List<String> listId);
}
