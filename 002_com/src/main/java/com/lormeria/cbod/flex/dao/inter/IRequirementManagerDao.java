/*
 * Declares requirement operations: loading and saving a per-project requirement tree as JSON
 * arrays, reading a project's requirement documents, converting results and creating a framework
 * from an imported file, with project ids as String or Integer depending on the method.
 */
package com.lormeria.cbod.flex.dao.inter;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IRequirementManagerDao {
	
	/**
	 * 查询所有需求树
	 * @return
	 */
	public JSONArray getReqTree(String projectId,Integer userId);
	
	/**
	 * 添加或者更新需求
	 * @param jso
	 */
	public boolean saveReqTree(JSONArray jso,Integer userId,String projectId);
	
	/**
	 * 标准转postgre
	 */
	public JSONObject resultTC_TO_CQ(Integer userId, Integer projectId);
	
	/**
	 * 读取需求文档
	 */
	public JSONArray loadReqForProject(String projectId);
	
	/**
	 * 创建框架 
	 */
	public Integer createFrameWork(Integer projectId, String importName, String importFileName,String param,Integer userId);
}
