/*
 * Declares saved SQL and custom report operations. The SQL methods take plain ids and strings,
 * while report loading uses JSON or returns a JSONArray.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface ICustomReporotService {
	public JSONObject saveSql(String projectId,String userId,String sql,String xmlName);
	public JSONObject querySqlById(Integer id,Integer projectId,Integer userId);
	public JSONObject deleteSqlById(Integer id);
	public JSONObject updateSql(String projectId,String userId,String sql,String xmlName,Integer id);
	public JSONObject getSqlList();
	public JSONObject createCustomXML(JSONObject json);
	//加载所有的Reports
	public JSONArray loadAllReport(String projectId);
	//加载某个报表的组
	public JSONObject loadItemReport(JSONObject json);
	//删除某个报表
	public JSONObject deleteReportById(JSONObject json);
	
	/**
	 * Takes a SQL String together with a project id and returns the query data as a JSONObject.
	 */
	public JSONObject queryDataBySql(Integer projectId,String sql);
}
