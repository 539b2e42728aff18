package com.lormeria.cbod.flex.dao.inter;

import java.sql.SQLException;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 优先级接口
 */
public interface IDataDictionaryDAO {

	/**
	 * 加载优先级选项
	 * @param start
	 * @param count
	 * @return
	 */
	public  JSONArray loadPriority(int start, int count);
	
	/**
	 * 加载("Bug状态","需求分析状态")
	 * @param type
	 * @return
	 */
	public  Map<Integer, String> loadPriorityData(String type);
	
	/**
	 * 加载("Bug状态","需求分析状态")
	 * @param type
	 * @return
	 */
    public  JSONArray loadPriorityDataForTask(String type);
	
	/**
	 * 加载("Bug状态","需求分析状态")
	 * @param type
	 * @return
	 */
	public  Map<String, Integer> loadPriorityData1(String type);
	
	/**
	 * 保存、更新优先级
	 * @param ja
	 */
	public  void saveData(JSONArray ja,int projectId)throws Exception;
	
	/**
	 * 保存评审规则
	 * @param jso
	 */
	public  void saveData(JSONObject jso,int projectId)throws Exception;
	
	/**
	 * 删除数据
	 * @param ja
	 */
	public boolean deleteData(JSONArray ja,int projectId)throws Exception ;
	
	/**
	 * 加载优先级选项的总记录数
	 */
	public int loadPriorityCount();
	
	/**
	 * 加载所有评审规则
	 * @return
	 */
	public JSONArray loadRules();
	
	/**
	 * 加载所有角色
	 * @return
	 */
	public JSONArray loadRoles();

	/**
	 * 添加评审规则
	 */
	public JSONObject saveReviewRule(JSONObject jsoData);

	/**
	 * 删除评审规则
	 */
	public int deleteReviewRule(int ruleId);

	/**
	 * Unlike the load methods above, this method and the next two declare SQLException, so callers
	 * must handle database failures themselves.
	 */
	public void singleChoose(JSONObject jo) throws SQLException;

	public int updateRuleName(JSONObject jo) throws SQLException;

	/**
	 * Returns Integer keys with String values, the same shape as loadPriorityData.
	 * loadPriorityData1 gives the reverse String-to-Integer mapping.
	 */
	public Map<Integer, String> loadDictionaryDataByPlname(String string) throws SQLException;
	
	/**
	 * 查看一条详细的优先级设置  
	 * @param jo
	 * @return
	 */
	public JSONObject  loadPriorityDataDetail(JSONObject jo); 
	
}
