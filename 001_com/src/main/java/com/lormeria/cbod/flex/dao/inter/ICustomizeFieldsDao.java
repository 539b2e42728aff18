/*
 * Declares custom field storage and the bug reports built on it. Fields are listed, added, updated
 * and deleted per project, and linked to and unlinked from projects. Their values are read for
 * bugs and turned into JSON report data, including time series. Several inputs are untyped Object
 * or JSONObject values whose shape these signatures do not fix.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ixvavex.testcenter.FormBean.Fields;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 *
 *新建字段
 */
public interface ICustomizeFieldsDao extends IUserInfoDAO {
	
	public List<Fields> getAllFields(Integer projectId) throws SQLException;
	
	public List<Fields> getFieldsByProjectId(int projectId,int fieldType) throws SQLException;
	
	public JSONObject addFields(Fields fields,Integer projectId)throws SQLException;
	
	public void addFieldsArr(JSONObject jsonObject, Integer projectId)throws SQLException;
	
	public JSONObject upFields(Fields fields,Integer projectId)throws SQLException;
	
	public void delFields(Object arrayFieldId,Integer projectId)throws SQLException;
	
	public boolean isRelatedProject(Object arrayProect,Integer projectId)throws SQLException;
	
	/**
	 * Takes no project id and returns each project as a String-to-String map.
	 */
	public List<Map<String,String>> getAllProject() throws SQLException;
	
	public void relatedProject(Object arrayProect,Integer projectId)throws SQLException;
	
	public void delRelatedProject(Object arrayProect,Integer projectId)throws SQLException;
	
	public List<String[]> getFieldById(Integer projectId,String fieldType,String fieldName)throws SQLException;
	
	public JSONObject getFieldAndValue(JSONObject jsonObject,Integer projectId)throws SQLException;
	
	public JSONArray getBugFieldAll(Integer projectId)throws SQLException;
	
	public JSONArray getComboBoxField(Integer projectId)throws SQLException;
	
	public JSONArray getFieldReportData(JSONObject jsonObject,Integer projectId)throws SQLException;
	
	public JSONArray getFieldReportDataByCategory(JSONObject jsonObject,Integer projectId)throws SQLException;
	
	/**
	 * This overload takes bug ids as one string; the next takes field and condition rows and
	 * returns a single JSONObject.
	 */
	public JSONArray getBugFieldReportData(Integer projectId,String bugIdStr,List<String> _active)throws SQLException;
	
	public JSONObject getBugFieldReportData(Integer projectId,List<String[]> fields,List<String[]> eqs,List<String> active)throws SQLException;
	
	public JSONArray getBugTimeReportData(Integer projectId,List<String[]> eqs,List<String> active)throws SQLException;
	
	public Map<String,Integer> getUserName(int projectId) throws SQLException; 
	
	/**
	 * The two getNewBugReprotData overloads differ in parameter order and in the extra filter
	 * arrays.
	 */
	public JSONArray getNewBugReprotData(int projectId,JSONObject json,String userName,String customfield,JSONArray filter,JSONArray timeFilter,Map<String,String> fiterMap)throws SQLException;
	
	public JSONArray getNewBugReprotData(String userName,String customfield,int projectId,JSONObject json,Map<String,String> map)throws SQLException;
	
	public JSONArray getNewTimeBugReprotData(List<Map<String,String>> list)throws SQLException;
	
	
	/**
	 * Returns nothing, so any result the caller sees must come back through the mutable list
	 * argument.
	 */
	public void getTimeBugReprotData(int fieldId,List<Map<String,Object>> list,String relatedId,String fieldName)throws Exception;
	
	public void getBugCustomValue(List<Fields> fields,int userId,int projectId) throws SQLException;
	
	
	/**
	 * Here projectId and both dates are strings, unlike the int project ids elsewhere, and the
	 * method declares the broad Exception.
	 */
	public void getTimeSeriesReprotData(int empId,String startDate,String endDate,String projectId,List<String> list)throws Exception;
	
	
}
