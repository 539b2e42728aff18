/*
 * Declares list, delete, add and update operations on SVN management records. getRecords returns
 * the records for an account id, keyed by String.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.SvnTreeNodeDto;

import java.util.Map;

public interface SvnManageDao {
	
	// 获取SVN管理记录列表
	public Map<String, SvnTreeNodeDto> getRecords(String accountId);
	
	// 删除SVN管理记录
	public int deleteRecord(String deletIds);
	
	// 添加SVN管理记录
	public boolean addRecord(SvnTreeNodeDto svnTreeNodeDto);
	
	// 更新SVN管理记录
	public boolean modifyRecord(SvnTreeNodeDto svnTreeNodeDto);
}
