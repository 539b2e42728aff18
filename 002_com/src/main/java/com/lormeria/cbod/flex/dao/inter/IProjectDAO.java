package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.UserTable;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.lormeria.cbod.bean.AllprojectDto;
import com.hibernate.mapping.ProjectTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.map.LinkedMap;
import com.hibernate.mapping.PriorityTable;

/**
 * 项目操作类的接口，项目操作相关CRUD的接口方法都定义于此
 */
public interface IProjectDAO{
	
	/**
	 * 根据项目名称查询项目
	 * @param projectName
	 * @return
	 */
	public List<ProjectTable> getProjectByName(String projectName);
	/**
	 * 查询m里面条件的总条数
	 * @param m条件的集合
	 * @return 返回条数
	 */
	public Integer getAllProjectCount(LinkedMap m,Integer userId)throws SQLException;
	/**
	 * 添加项目
	 * @param project 要添加的项目
	 * @return 添加后的项目id  如果返回0,说明项目名已经存在.否则为新添加的id
	 */
	public Integer addProject(ProjectTable project)throws SQLException;
	/**
	 * 新建项目
	 * @param project
	 * @return
	 * @throws Exception
	 */
	public Integer ModuleAddProjectNew(ProjectTable project,String id)throws Exception;
	
	
	/**
	 * 修改项目
	 * @param project 要修改的项目
	 * @param id 更新者id，用于更新时间，跟踪
	 * @return 添加后的项目id  如果返回0,说明项目名已经存在.否则为新添加的id
	 */
	public Integer updateProject(ProjectTable project,int id)throws SQLException;
	
	/**
	 * 根据项目ID，查询该项目中的人员
	 * @param project_Id 要查询的项目ID
	 * @return 返回用户集合
	 */
	public List<UserTable> queryUserInCurrentProject(int project_Id)throws SQLException;
	
	/**
	 * 查询不在该项目中的人员
	 * @param project_Id 要查询的项目ID
	 * @param roleId 角色id
	 * @return 返回用户集合
	 */
	public List<UserTable> queryUserNotInCurrentProject(int project_Id,Integer roleId)throws SQLException;
	
	/**
	 * 根据项目id，删除项目中的人员
	 * @param userIds 要删除的所有用户
	 * @param project_Id
	 */
	public void delete_users_proj(Integer[] userIds,int project_Id)throws SQLException;
	
	/**
	 * 检查要删除用户是否收藏了本项目邮件箱 
	 * @param projectId
	 * @param delUsersId
	 * @param id
	 * @return true-存在
	 * @throws SQLException 
	 */
	public boolean isBookMail(int projectId,int[] delUsersId, int id) throws SQLException;
	/**                                 
	 * 在模块(工作流程)中添加模块分类
	 * @param s
	 * @param id
	 * @param userId
	 */
	public int addCategory(String s, int id,int userId)throws SQLException;

	/**
	 * 批量添加计划工作流程
	 * @param projectId 项目id
	 * @param workflowId 工作流程id
	 */
	public void addWorkflowToProject(int projectId,List<Integer> workflowId) throws SQLException;
	
	/**
	 * 查询已存在的工程流程
	 * @param projectId 项目id
	 * @return
	 */
	public Vector<Integer> getExistWorkflow(int projectId) throws SQLException;
	
	/**
	 * 检测项目名称是否存在
	 * @param projectName
	 * @param userId
	 * @return
	 * @throws SQLException
	 */
	
	public boolean existsPorjectPK_Id(String projectName, Integer userId)throws SQLException;
	
	/**
	 * 根据projectId查询项目实体
	 * @param projectId  要加载的实体ID
	 * @return 返回对应id的记录
	 */
	public ProjectTable getPorjectById(Integer projectId);
	
	/**
	 * 查询指定人员在指定项目中的角色
	 * @param projectId
	 * @param userId
	 * @return 返回其角色id列表
	 */
	public Integer queryProjectRole(Integer projectId,Integer userId);
	
	/**
	 * 根据project_Id查询project实体
	 * @param project_Id
	 * @return
	 */
	public ProjectTable queryProjectById(Integer project_Id);
	
	/**
	 * 根据projectId，name(user表中的用户名) 来获取用户
	 */
	public List<UserTable> queryUserNotInCurrentProjectByCondition(int projectId,String name,List<String> alSelectedString,Integer roleId)throws SQLException;
	
	/**
	 * 加载项目列表和其对应的模块列表
	 * @return
	 */
	public JSONArray getProjectModuleList();
	/**
	 * 根据projectId加载项目信息
	 * @param projectId
	 * @return
	 */
	public JSONObject getProjectInfo(Integer projectId);
	
	/**
	 * 根据pm_project查询项目名称
	 * @param projectId
	 * @return
	 */
	public String getProjectName(Integer projectId);
	
	/**
	 * 添加人员和角色 
	 * @param jo
	 * @throws SQLException 
	 */
	public Integer addRoleAndUser(JSONObject jo) throws SQLException;
	
	/**
	 * 获取项目的所有模块集合
	 * @param projectId
	 * @return
	 */
	public JSONArray queryAllCategory(int projectId,int model) throws SQLException;
	
	/**
	 * 查询当前项目，当前模块下所有角色集合
	 * @param cateId
	 * @param projectId
	 * @return
	 */
	public JSONArray queryRolesByCateId(int cateId,int projectId) throws SQLException;
	
	/**
	 * 查询当前项目，当前角色下所有人员集合
	 * @param roleId
	 * @param projectId
	 * @return
	 */
	public JSONArray queryUsersByRoleId(int roleId,int projectId)throws SQLException;
	
	/**
	 * 查询当前项目，当前角色，当前模块对应的邮件信息
	 * @param jo
	 * @return
	 */
	public JSONArray queyRoleOrUser(JSONObject jo) throws SQLException;
	
	/**
	 * 加载项目列表，不根据tenant限制
	 * @param userId
	 * @return
	 */
	public JSONArray loadProjectClass(Integer userId) throws SQLException;
	
	/**
	 * 查询身份线时长
	 * @param jo
	 * @return
	 */
	public  JSONArray workReportHours(JSONObject jo) throws SQLException;
	
	/**
	 * 查询日志明细
	 * @param jo
	 * @return
	 */
	public JSONArray loadEditWorkReport(JSONObject jo) throws SQLException;
	/** 查询日志明细，使用传入的connection */
	public JSONArray loadEditWorkReport(JSONObject jo,Connection conn) throws SQLException;
	/**
	 * 保存日志
	 * @param jo
	 */
	public void saveEditWorkReport(JSONObject jo) throws SQLException;
	
	/**
	 * 加载提交记录
	 * @param projectId
	 * @param userId
	 * @return
	 */
	public JSONArray loadSubmitWorkReport(int projectId,int userId,String st,String endDate)throws SQLException;
	
	/**
	 * 加载提交总和记录
	 * @param jo
	 * @return
	 */
	public JSONObject getWorkReport(JSONObject jo)throws SQLException;
	
	/**
	 * 直接写日志
	 * @param jo
	 */
	public void saveWorkReportSubmit(JSONObject jo)throws SQLException;
	
	/**
	 * 加载我参与的项目
	 * @param projectId
	 * @param userId
	 * @return
	 * @throws SQLException
	 */
	public JSONArray loadProjectByUser(int projectId,int userId)throws SQLException;
	
	/**
	 * 加载应用记录
	 * @param jo
	 * @return
	 * @throws SQLException
	 */
	public JSONArray loadWorkReportApply(JSONObject jo)throws SQLException;
	
	/**
	 * 加载我的所有缺陷
	 * @param currentPage
	 * @param rowPerPage
	 * @param projectId
	 * @return
	 */
	public List<BugTable> loadMyAllBug(Integer currentPage,Integer rowPerPage,Integer projectId,String keyword)throws Exception;
	
	/**
	 * 缺陷的条目总数
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public int loadMyAllBugCount(Integer projectId,Integer currentPage,Integer rowPerPage,String keyword)throws SQLException;
	
	/**
	 * 添加缺陷的关联表记录
	 * @param bugId
	 * @param requirementId
	 */
	public int loadBugRelationReq(int bugId,int requirementId)throws SQLException;
	
	/**
	 * 加载所有案例
	 * @param currentPage
	 * @param rowPerPage
	 * @param projectId
	 * @param keyword
	 * @param db 使用哪个库
	 * @return
	 * @throws SQLException
	 */
	public List<Allcase> loadCaseData(String currentPage,Integer rowPerPage,Integer projectId,String keyword,String db)throws SQLException;
	
	/**
	 * 加载所有案例总条数
	 * @param projectId
	 * @param keyword
	 * @return
	 * @throws SQLException
	 */
	public int loadCaseDataCount(String projectId, String keyword)throws SQLException;
	
	/**
	 * 加载列表字段
	 * @return
	 */
	public JSONArray loadDataGridForCase();
	
	/**
	 * 加载列表字段
	 * @return
	 */
	public JSONArray loadDataGridForBug();
	
	/**
	 * 加载字段信息
	 * @param jo
	 * @return
	 * @throws Exception
	 */
	public JSONArray getDefaultField(JSONObject jo)throws Exception;
	
	/**
	 * 按照主表、子表从句等进行查询，历史遗迹方法
	 * @param sql
	 * @param currentPage
	 * @param pid
	 * @return
	 * @throws SQLException
	 */
	public JSONObject getPListWithSummary(String sql,int currentPage,Map pid)throws SQLException;
	
	/**
	 * 根据用户查询项目列表 
	 * @param userId
	 * @return
	 * @throws SQLException 
	 */
	public List<ProjectTable> getProjectListByUserId(int userId,int tid,JSONObject jo) throws SQLException ;

	/**
	 * 改版之后，调取我的项目的方法，供其他地方调取，匹配原来调用的标准
	 * @param userId
	 * @return
	 * @throws SQLException
	 */
	public List<ProjectTable> getProjectListByUserId(Integer userId) throws SQLException;

	/**
	 * 加载所有验收报告相关的信息
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public JSONObject getAcceptanceReport(String projectId) throws Exception;
	
	/**
	 * 组合成项目列表，，供来源项目使用
	 * @param epsId
	 * @param isSource
	 * @return
	 */
	public List<AllprojectDto> getProjectList(String epsId, boolean isSource)throws Exception;
	
	/**
	 * Returns nothing. Any output can only reach the caller through allProjectDtoList and epsMap,
	 * so pass collections that can be added to. The Connection comes from the caller and must be
	 * open for the call. Unlike getProjectList above and loadDayHours below, this method declares
	 * no checked exception, so database failures cannot reach the caller as a checked exception
	 * here.
	 */
	public void getProjectByEpsId(String epsId, List<AllprojectDto> allProjectDtoList, Map<String, String> epsMap, Connection conn);
	
	/**
	 * 加载日均工时，两种方式
	 * @param jo
	 */
	public Float loadDayHours(JSONObject jo,Connection conn) throws Exception;

	/**
	 * add a new project
	 * @param projectTable projectTable
	 * @param database database
	 * @return Integer
	 * @throws Exception
	 */
	public Integer addProjectNew(ProjectTable projectTable, String database)throws Exception;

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

	public boolean deleteProject(int id)throws SQLException;

	Integer updateProjectNew(ProjectTable projectTable, Integer projectId)throws SQLException;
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
     * 为其他项目添加相同ID工作流
     * @param projectId projectId
     * @param i 工作流ID
     * @throws SQLException
     */
    void addOtherProjectWorkflow(Integer projectId, Integer i)throws SQLException;

    boolean isNotExistsDatabase(String database);

    void copyTableToBaseDB(String table_project_work_flow) throws SQLException;

	JSONArray loadProject_state(int type, String database);

	boolean updateData(Integer projectId);

	boolean updateDictData(Integer projectId);

	/**
	 * Takes no project ID, so any project scoping cannot come from its arguments.
	 */
	List<Integer> findUsersInProject();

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


	 public boolean deleteCategory(int categoryId, int projectID)throws SQLException;
}
