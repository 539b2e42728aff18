package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.PriorityTable;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;

import org.apache.commons.collections.map.LinkedMap;

/**
 * Exception styles are mixed here. Some methods throw SQLException, the add methods throw
 * Exception, and several declare none.
 */
public interface IProjectDAO {

    /**
     * 获取所有项目
     * @return list
     * @throws SQLException
     */
    List<ProjectTable> getAllProject(LinkedMap conditions, int page, int pageSize, int sortType, Integer projectId) throws SQLException;

    /**
     * This no-argument overload returns a map keyed by Integer instead of a paged list, and
     * declares no SQLException.
     */
    Map<Integer, ProjectTable> getAllProject();

	/**
	 * Takes the same conditions and projectId as the paged getAllProject, but no page or sort
	 * arguments. The count is a boxed Integer.
	 */
	Integer getAllProjectCount(LinkedMap conditions, Integer projectId) throws SQLException;

	/**
	 * add a new project
	 * @param projectTable projectTable
	 * @param database database
	 * @return Integer
	 * @throws Exception
	 */
	public Integer addProjectNew(ProjectTable projectTable, String database)throws Exception;

	/**
	 * ModulesaveProject a new project
	 * @return Integer
	 * @throws Exception
	 */
	public Integer ModuleAddProjectNew(ProjectTable projectTable, String database)throws Exception;

	/**
	 * 根据project id修改project
	 * @param projectTable
	 * @param projectId
	 * @return Integer
	 * @throws SQLException
	 */
	public Integer updateProject(ProjectTable projectTable, int projectId)throws SQLException;

    /** 查询项目的用户 */
    List<UserTable> queryUserInCurrentProject(int projectId) throws SQLException;

	/**
	 * 查询此项目中没有的用户（用于向项目中增加用户）
	 * @param projectId
	 * @param userId
	 * @return list
	 * @throws SQLException
	 */
	 public List<UserTable> queryUserNotInCurrentProject(int projectId, Integer userId)throws SQLException;

	/**
	 * 根据项目id获取项目权限
	 * @param projectId
	 * @param types
	 * @return list
	 * @throws SQLException
	 */
	public List<Map<String, List<PriorityTable>>> getRoleFungroup(int projectId,
			String types)throws SQLException;

	/**
	 * userId is a boxed Integer[] while roles is int[], so only userId can hold null entries. The
	 * same holds for updateUserRight.
	 */
	public boolean add_users_proj(Integer[] userId, int[] roles, int projectId, int userid)throws SQLException;

    /**
     * update user's project roles
     * @param userId userId
     * @param roles roleID
     * @param projectId projectID
     * @param userId2 userId2
     * @return boolean
     * @throws SQLException
     */
    boolean updateUserRight(Integer[] userId, int[] roles, int projectId, int userId2)
            throws SQLException;

	public void delete_users_proj(Integer[] userId, int currentProjectId)throws SQLException;

	/**
	 * userId here is an int[], unlike the Integer[] taken by add_users_proj and delete_users_proj.
	 */
	public boolean isBookMail(int usersByProject, int[] userId, int projectId)throws SQLException;

	/**
	 * Takes two int project IDs and declares no SQLException, while deleteCategory does.
	 */
	public int addCategory(String category, int projectID, int project_id);


	 public boolean deleteCategory(int categoryId, int projectID)throws SQLException;

	public boolean deleteProject(int id)throws SQLException;

	/**
	 * 增加工作流
	 * @param id id
	 * @param versionGroupIds
	 * @throws SQLException
	 */
	void addWorkflowToProject(int id, List<Integer> versionGroupIds)throws SQLException;

	/**
	 * 获取项目已有的工作流
	 * @param i 项目ID
	 * @return vector
	 * @throws SQLException
	 */
	public Vector<Integer> getExistWorkflow(int i)throws SQLException;

	Integer updateProjectNew(ProjectTable projectTable, Integer projectId)throws SQLException;

	/**
	 * project_id
	 * @param project_id project_id
	 * @param projectId projectId
	 * @return boolean
	 * @throws SQLException
	 */
	 boolean existsPorjectPK_Id(String project_id, Integer projectId)throws SQLException;
	/**
	 * project_id 
	 * @param project_id project_id 
	 * @param projectId projectId 
	 * @param id id
	 * @return boolean
	 * @throws SQLException
	 */
	boolean existsPorjectPK_Id1(String project_id, Integer projectId, Integer id)
			throws SQLException;

    /**
     * 根据project id 获取项目信息
     * @param projectId projectId
     * @return ProjectTable
     */
    ProjectTable getPorjectById(Integer projectId);

    /**
     * 为其他项目添加相同ID工作流
     * @param projectId projectId
     * @param i 工作流ID
     * @throws SQLException
     */
    void addOtherProjectWorkflow(Integer projectId, Integer i)throws SQLException;
	
	public Integer queryProjectRole(Integer projectId, Integer id);
    /**
     * Both this and getPorjectById take an Integer ID and return a ProjectTable, and neither
     * declares a checked exception.
     */
    public ProjectTable queryProjectById(Integer id);

    List<UserTable> queryUserNotInCurrentProjectByCondition(int projectId, String keywords,
                                                            List<String> levels, Integer userId) throws SQLException;

    boolean isNotExistsDatabase(String database);

    void copyTableToBaseDB(String table_project_work_flow) throws SQLException;

	JSONArray loadProject_state(int type, String database);

	boolean updateData(Integer projectId);

	boolean updateDictData(Integer projectId);

	/**
	 * Takes no project ID, so any project scoping cannot come from its arguments.
	 */
	List<Integer> findUsersInProject();

}
