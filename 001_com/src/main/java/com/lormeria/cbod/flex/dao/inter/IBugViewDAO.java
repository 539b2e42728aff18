package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.FiltersTable;
import com.ralrivo.tc.dao.IUserInfoDAO;
import com.lormeria.cbod.priority.QueryParameterBean;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Bug queries. Paging is passed as a start row and a page size, and several methods are overloads
 * that differ only in parameter types.
 */
public interface IBugViewDAO extends IUserInfoDAO{
	public List<BugTable> getBugList(QueryParameterBean queryParameter,Integer projectId, JSONObject obj) throws SQLException;
	
	/**
	 * getBugListCount takes the same four parameters, so a page and its total can be built from
	 * one set of arguments.
	 */
	public List<BugTable> getBugListByField(QueryParameterBean queryParameter,String muField,Integer pageSize,int amountSize) throws SQLException;
	
	/**
	 * Takes an array of bug ids and returns one String per result, not a map keyed by id.
	 */
	public String[] getRelationPerson(Integer[] bugIds,Integer projectId )throws SQLException;
	
	
	/**
	 * 支持多过滤器查询
	 * @param stringBuffer
	 * @param projectId
	 * @param startRow
	 * @param pageSize
	 * @return
	 */
	public List<BugTable> getBugListByFilter(StringBuffer stringBuffer, int projectId, Integer startRow, Integer pageSize) throws Exception;
	
	/**
	 * 支持过滤器查询
	 * @param filterSQL
	 * @param projectId
	 * @param userId
	 * @param startRow
	 * @param pageSize
	 * @return
	 */
	public List<BugTable> getBugListByFilter(String filterSQL, int projectId, Integer userId, Integer startRow, Integer pageSize) throws Exception;
	

	
	
	/**
	*  根据多组参数返回BUG列表总数：stringBuffer 之后接上过滤器的条件 condition，其值作为参数
	*/
	public Integer getBugListByFilterTotal(StringBuffer stringBuffer, String condition) throws Exception;
	
	
	/**
	*  根据多组参数返回BUG列表总数
	*/
	public Integer getBugListCount(QueryParameterBean queryParameter,String muField,Integer pageSize,int amountSize) throws SQLException;
	
	
	/**
	 * 根据bugid查找bug的描述信息
	 * @param bugId
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public String getBugDescription(Integer bugId, Integer userId) throws Exception ;
	
	
	/**
	 * 批量查找bug描述信息
	 * @param bugList
	 * @param userId
	 * @throws Exception
	 */
	public void getBugDescriptionList(List<BugTable> bugList,Integer userId) throws Exception;
	
	/**
	 * 根据过滤器的以及先后顺序获得上下一bug
	 * @param stringBuffer
	 * @throws Exception
	 */
	public BugTable getBugUpOrDownByFilter(StringBuffer stringBuffer) throws Exception; 
	

	/**
	 * Overload of getBugUpOrDownByFilter that builds from a FiltersTable plus project and user.
	 * The other overload takes a prebuilt StringBuffer.
	 */
	public BugTable getBugUpOrDownByFilter(FiltersTable filters, int projectId, Integer userId ,Integer upOrDown) throws Exception ;
	/**
	 * 根据bugid取出前后bug信息
	 * @param queryParameter
	 * @param upOrDown
	 * @param projectId
	 * @param bugId
	 * @return
	 * @throws SQLException
	 */
	public BugTable getBugUpOrDown(QueryParameterBean queryParameter,Integer upOrDown,Integer projectId,Integer bugId) throws SQLException;
	
	/**
	 * 根据字段获取字段类别对应的字段
	 * @param projectId
	 * @param userId
	 * @param moduleIndex
	 * @return
	 */
	public JSONArray getFieldInfo(Integer projectId,int userId,int moduleIndex)throws SQLException;
	
	/**
	 * 获取Bug表中自定义字段的值
	 * @param userId
	 * @param bugList
	 * @return
	 */
	public HashMap<Integer,JSONArray> getBugFieldValue(Integer userId,List<BugTable> bugList)throws SQLException;
	
	
	/**
	 * 获取Bug表中Bug与属性值的映射关系
	 * @param projectId
	 * @param bugList
	 * @param actionName
	 * @param moduleIndex
	 * @return
	 * @throws SQLException
	 */
	public Map<Integer,String[]> getBugAttributeValue(Integer projectId,List<BugTable> bugList,String actionName,int moduleIndex)throws SQLException;
	
	public List<BugTable> getBug(JSONObject  json,Integer userId) throws SQLException;
	
	
	/**
	 * 四个功能公用一个问题，而且都是通过JSONObject的对象进行传递
	 * @param object
	 * @throws Exception 
	 */
	public void mergeBug(JSONObject object,Integer userId)throws Exception ;
	
	/**
	 * bugTableList is a raw List, so its element type is not checked at compile time.
	 */
	public void saveHistory(List bugTableList,int haveMove,String extracted );
	
	/**
	 * 主要作用返回用户的HASH
	 * @return
	 */
	public HashMap<Short,String> returnHashMap(String actionName,Integer userId);
	
	
	/**
	 * 
	 * @param bList
	 * @param userId
	 * @throws SQLException
	 */
	public void getBugListHistory(List<BugTable> bList, Integer userId) throws SQLException;
	
	/**
	 * 获取自定义视图显示时的默认字段
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public JSONArray getDefaultField(int projectId,String mstr)throws SQLException;
	
	/**
	 * Returns void like getBugListHistory. Anything it produces can reach the caller only through
	 * the objects in the passed list.
	 */
	public void getBugListDescription(List<BugTable> bList, Integer userId) throws SQLException;
	
	/**
	 * Declares plain Exception, so callers must catch Exception rather than only SQLException.
	 */
	public int queryReqId(int bugId,int projectId)throws Exception;
	
	public String getRequirementRqIdByBugId(int bugId, Integer projectId) throws SQLException;
	
	/**
	 * Overload of getRequirementRqIdByBugId. The single-bug form returns a String; this list form
	 * returns void.
	 */
	public void getRequirementRqIdByBugId(List<BugTable> bList, Integer projectId) throws SQLException;
	
	public void updateHandPerson(JSONObject json)throws SQLException;
	
	public void addBugDescription(Integer bugId,String bugdesc,Integer projectId)throws SQLException;
	
	public Map<String,Integer> queryBugAttribute(Integer projectId)throws SQLException;
	
	
	/**
	 * Declares plain Exception, unlike the SQLException of its neighbours.
	 */
	public String getBugFileInfo(int bugId,int userId) throws Exception;
}
