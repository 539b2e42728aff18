package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.CalendarWeekDto;
import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.FieldDto;
import com.hibernate.mapping.ProjectTable;
import com.lormeria.cbod.bean.ProjectUserRoleDto;
import com.lormeria.cbod.bean.SysRoleDto;
import com.lormeria.cbod.bean.SysUserDto;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Project DAO. Some methods take the caller's Connection and others take none.
 */
public interface ProjectManageDao {

	/**
	 * ids narrows the EPS list. Its element type is String.
	 */
	public List<EpsForPortDto> getAllEps(Connection conn,List<String> ids);

	/**
	 * @param projectIds
	 * @return
	 */
	public int deleteProjectById(String projectIds);

	/**
	 * @param projectId
	 * @return
	 */
	public int canDeleteProject(String projectId, String tenantId);

	/**
	 * @param projectIds
	 * @return
	 */
	public int closeProject(String projectIds, String tenantId);

	/**
	 * @param pList
	 * @return
	 */
	public JSONObject addUserForProject(List<ProjectUserRoleDto> pList);

	public List<ProjectUserRoleDto> getProjectUserByProjectId(String projectId);

	/**
	 * @param pList
	 * @return
	 */
	public JSONObject deleteProjectUser(List<ProjectUserRoleDto> pList);

	/**
	 * Both arguments are lists of the same type, so swapping them compiles silently.
	 */
	public int updateUsersRole(List<ProjectUserRoleDto> pList,
			List<ProjectUserRoleDto> pList2);

	/**
	 * epss and ids are passed together with the caller's connection. The result maps a String key
	 * to a list of EpsForPortDto.
	 */
	public Map<String, List<EpsForPortDto>> getWbsOrMilesList(
			List<EpsForPortDto> epss, Connection conn, List<String> ids);

	/**
	 * Parameters come in as an untyped JSONObject. The result is a String-to-String map.
	 */
	public Map<String, String> getUserByProject(Connection conn,
			JSONObject jsonObject);

	public List<SysUserDto> getAllUserByTenantId(String tenantId);

	/** 新增项目
	 * @param param
	 * @param conn
	 * @param Fields
	 * @return
	 * @throws Exception 
	 */
	public JSONObject addProject(ProjectTable param, Connection conn, List<FieldDto> Fields, String realPath) throws Exception;

	/**
	 * fromProjectId and iI are both Strings, so swapping them compiles silently.
	 */
	public JSONObject addProjectByModule(ProjectTable param,
			Connection conn, List<FieldDto> Fields, String fromProjectId,
			String iI, String realPath) throws Exception ;

	/**
	 * The target id comes first and the source second. Both are ints, so reversed arguments still
	 * compile.
	 */
	public void copyPlanAndCycle(int toProjectId, int fromProjectId)
			throws Exception;

	/**
	 * @param projectId
	 * @return
	 */
	public ProjectTable loadProjectTableById(String projectId);

	/**
	 * @param param
	 * @return
	 */
	public JSONObject updateProject(ProjectTable param, List<FieldDto> Fields);

	/**
	 * @param attributeRequiredList
	 * @return
	 */
	public JSONObject attributeIsRequired(JSONArray attributeRequiredList);

	/**
	 * @param conn
	 * @return
	 */
	Integer getProjectNum(Connection conn)throws Exception;
	/**
	 * @param conn
	 * @return
	 */
	Integer getTenantProjectNum(Connection conn)throws Exception;

	/**
	 * Lookup by project id, while the next method looks up by template id. Both are Strings.
	 */
	public List<FieldDto> getAllFieldByProjectId(String projectId);

	/**
	 * Lookup by template id. It takes no Connection and declares no checked exception.
	 */
	public List<FieldDto> getAllFieldByTempId(String temId);

	/**
	 * @param temId
	 * @return
	 */
	public List<FieldDto> listCustomAttributeTemp(String temId);

	/** 获取项目下的角色
	 * @param tenantId
	 * @return
	 */
	public List<SysRoleDto> listProjectRole(String tenantId);

	/**
	 * @param projectId
	 * @param string
	 * @param insertProjectUserArray
	 * @return
	 */
	public Integer bookEmailOrNo(String projectId, String string, List<ProjectUserRoleDto> insertProjectUserArray);

	/**
	 * 修改项目主计划状态
	 * @param projectId
	 * @param status
	 */
	public void changeProjectStatus(Connection conn, String projectId, String status);


	/** 
	 * 根据分期id分组
	 * @param conn
	 * @return
	 */
	public Map<String,EpsForPortDto> getProjectAct(Connection conn);
	
	/**
	 * 
	 * 根据分期分期计算实际完成日期
	 * @param conn
	 * @param exceptMap
	 * @return
	 */
	public Map<String,EpsForPortDto> getProjectExp(Connection conn, HashMap<String, HashMap<Date, Float>> exceptMap);

	
	/**
	 * This method declares SQLException, unlike most project methods here.
	 */
	public JSONArray getAllEpsByUserId(String userId) throws SQLException;
	
	/**
	 * fieldId and projectId are boxed Integers, so null is accepted by the signature.
	 */
	public JSONObject getFieldAndValue(Integer fieldId, Integer projectId) throws SQLException;
	
	/**
	 * @param dateList
	 * @param exceptMap
	 * @param start_date
	 * @param end_date
	 * @return
	 */
	public int getTwoDatesDuration(List<CalendarWeekDto> dateList, HashMap<Date, Float> exceptMap, Date start_date,
			Date end_date);
	

}
