/*
 * MyBatis mapper for form configuration records: batch insert and update, single add and update of
 * a process form, lookups by id, id list or criteria map, and deletes by id, id list, map or
 * process definition id. Map arguments are bound under the name param.
 */
package com.fenrovex.modules.flow.dao;

import com.fenrovex.modules.flow.entity.FormConfiguratinInfo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * flow_form表单配置
 */
public interface FormConfigurationInfoDao {

	public void insertList(List<FormConfiguratinInfo> list);

	public List<FormConfiguratinInfo> queryListByMap(@Param("param") Map<String,Object> params);

	public long queryCount(@Param("param") Map<String,Object> params);

	public void deleteByIds(List<String> listId);
	
	public void deleteByMap(@Param("param") Map<String,Object> params);
	
	public void updateList(List<FormConfiguratinInfo> list);
	
	public FormConfiguratinInfo queryEntityById(@Param("id") String id);
	
	public List<FormConfiguratinInfo> queryByListId(List<String> listId);

	public void addProcessForm(@Param("item") FormConfiguratinInfo item);
	
	public void updateProcessForm(@Param("item") FormConfiguratinInfo item);
	
	public void deleteByProcessDefinitionId(@Param("processDefinitionId") String processDefinitionId);
	
	/**
	 * Narrows the process-definition delete to the records carrying the given name.
	 */
	public void deleteByProcessDefinitionIdAndProcessName(@Param("processDefinitionId") String processDefinitionId,@Param("name") String name);

	public List<FormConfiguratinInfo> findByMap(@Param("param") Map<String,Object> queryParam);

	/**
	 * The argument is bound as id in the mapping, whatever the Java parameter is called.
	 */
	public void deleteById(@Param("id") String processDefinitionId);
}
