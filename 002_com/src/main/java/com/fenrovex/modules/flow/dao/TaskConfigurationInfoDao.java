/*
 * MyBatis mapper for task configuration records, with batch insert and update, criteria-map query
 * and count, lookups by id or id list, and deletes by id list or criteria map. Map arguments are
 * bound under the name param.
 */
package com.fenrovex.modules.flow.dao;

import com.fenrovex.modules.flow.entity.TaskConfigurationInfo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface TaskConfigurationInfoDao {
	public void insertList(List<TaskConfigurationInfo> list);

	public List<TaskConfigurationInfo> queryListByMap(@Param("param") Map<String,Object> params);

	public long queryCount(@Param("param") Map<String,Object> params);

	public void deleteByIds(List<String> listId);
	
	public void deleteByMap(@Param("param") Map<String,Object> params);
	
	public void updateList(List<TaskConfigurationInfo> list);
	
	public TaskConfigurationInfo queryEntityById(@Param("id") String id);
	
	public List<TaskConfigurationInfo> queryByListId(List<String> listId);
}
