package com.lormeria.cbod.flex.dao.inter;

import com.ixvavex.testcenter.FormBean.Fields;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import com.ralrivo.tc.dao.IUserInfoDAO;

/**
 * Every method declares SQLException or Exception. getNewBugReprotData is overloaded. Its int
 * projectId form takes endDate before startDate. Both dates are Strings, so passing them in the
 * wrong order still compiles without any warning.
 */
public interface ICustomizeFieldsDao {
    /**
     * 查询所有的自定义字段
     * 
     * @return 所有的自定义字段
     * @throws SQLException 
     */
    public List<Fields> getAllFields(Integer id) throws SQLException;
    
    /**
     * 根据项目id查询自定义字段
     * @param id
     * @return
     * @throws SQLException
     */
    public List<Fields> getFieldsByProjectId(int id, String type) throws SQLException;
    
    /**
     * 根据项目id和模块id查询自定义字段
     * @param projectId
     * @param id
     * @param moduleId
     * @return
     * @throws SQLException
     */
    public List<Fields> getFieldsByModuleId(int projectId, int id, int moduleId) throws SQLException;
    
    /**
     * 根据自定义字段名查询是否重复
     * 
     * @param fields 自定义字段
     * @throws SQLException
     */
    public int addFields(Fields fields, Integer id) throws SQLException;
    
    /**
     * 更新指定的名新字段
     * 
     * @param fields
     * @throws SQLException
     */
    public void upFields(Fields fields, Integer id) throws SQLException;
    
    /**
     * 删除指定的自定义字段
     * 
     * @param fields
     */
    public void delFields(Object fields, Integer id) throws SQLException;
    
    /**
     * Unlike the other lookups here, this takes no project or id argument. It returns each entry
     * as a String-to-String map.
     */
    public List<Map<String, String>> getAllProject() throws SQLException;
    /**
     * 根据任务id返回自定义字段下拉框的数据
     * @param params
     * @return jso包含自定义字段和下拉框的值
     * @throws SQLException 
     */
    public JSONObject getFieldAndValue(JSONObject params, Integer id) throws SQLException;
    
    /**
	 * 得到所有的bug自定义字段
	 * @return JSONArray
	 */
	public JSONArray getBugFieldAll(Integer projectId) throws SQLException;
	
	/**
	 * 创建传送给报表的bug与需求数据---start
	 */
	/**
	 * 查询下拉框用的数据
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getComboBoxField(Integer projectId) throws SQLException;
	/**
	 * 得到user
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public Map<String, Integer> getUserName(int projectId) throws SQLException;
	/**
	 * 得到D字段和其类型， 具体值根据
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getBugDField(int projectId) throws SQLException;
	/**
	 * 得到bug饼状图需要的数据
	 * @param projectId
	 * @param params
	 * @param fieldsDForAll
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getNewBugReprotData(int projectId, JSONObject params,
			String endDate,
			String startDate, JSONArray fieldsDForAll,
			JSONArray quickFilterResultValueAndId,
			Map<String, String> fieldValuebToName) throws SQLException;
	/**
	 * 得到需求饼状图的数据
	 * @param projectId
	 * @param params
	 * @param labelForId
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getNewBugReprotData(String projectId,
			String reportId, int userId, JSONObject params, Map<String, String> labelForId)
			throws SQLException;
	/**
	 * 得到时序图的数据
	 * @param fieldsForLine
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getNewTimeBugReprotData(
			List<Map<String, String>> fieldsForLine) throws SQLException;
	
	/**
	 * Here startDate comes before endDate, the opposite of the getNewBugReprotData order. The
	 * method is void, so any result can only reach the caller through the labelStatusAndCount
	 * list.
	 */
	public void getTimeBugReprotData(int projectId,
			List<Map<String, Object>> labelStatusAndCount,
			String startDate,
			String endDate) throws Exception;
	
    /**
     * Also void, and it declares the broad Exception type. dates is the only collection argument,
     * so it is the only place the method can hand data back.
     */
    public void getTimeSeriesReprotData(int projectId,
            String startDate, String endDate, String type, List<String> dates) throws Exception;
	
	public void addFieldsArr(JSONObject jsonObject, Integer projectId)throws SQLException;
	
	public boolean isRelatedProject(Object arrayProect,Integer projectId)throws SQLException;
	
	public void relatedProject(Object arrayProect,Integer projectId)throws SQLException;
	
	public void delRelatedProject(Object arrayProect,Integer projectId)throws SQLException;
	
	public List<String[]> getFieldById(Integer projectId,String fieldType,String fieldName)throws SQLException;
	
	public JSONArray getFieldReportData(JSONObject jsonObject,Integer projectId)throws SQLException;
	
	public JSONArray getFieldReportDataByCategory(JSONObject jsonObject,Integer projectId)throws SQLException;
	
	/**
	 * Overload of getBugFieldReportData. This form takes the bug ids as one String and returns a
	 * JSONArray; the other takes field and condition lists and returns a JSONObject.
	 */
	public JSONArray getBugFieldReportData(Integer projectId,String bugIdStr,List<String> _active)throws SQLException;
	
	public JSONObject getBugFieldReportData(Integer projectId,List<String[]> fields,List<String[]> eqs,List<String> active)throws SQLException;
	
	public JSONArray getBugTimeReportData(Integer projectId,List<String[]> eqs,List<String> active)throws SQLException;
	
	public void getBugCustomValue(List<Fields> fields,int userId,int projectId) throws SQLException;
    
}
