/*
 * Declares project operations, and every method returns a JSONObject; most of them take a single
 * request JSONObject. A few take typed arguments instead. addProjectNew, ModuleAddProjectNew and
 * updateProjectNew accept a ProjectTable entity together with request JSON and extra values.
 * getAllUser takes an int parent id, and searchProjectAtts takes an Integer and a name. Several of
 * loadCaseRunState, loadCaseRunStateForTask, loadDataGridForCase and loadDataGridForBug take no
 * arguments at all. getCurrentProjectInfo and queryUserOfProject are overloaded, so Java picks
 * each by argument list. The interface sets no call order.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;
import com.hibernate.mapping.ProjectTable;
import com.ralrivo.tc.dao.IUserInfoDAO;

public interface ProjectService {
    /**
     * 加载Project
     */
    JSONObject loadProject(JSONObject json);

    /**
     * Shares loadProject's parameter and return types, differing only in name, so callers must
     * choose between the two by name alone.
     */
    JSONObject loadProjectByName(JSONObject json);

    /**
     * 更新项目信息
     */
    JSONObject updateProject(JSONObject json);

    /**
     * 添加项目信息
     */
    JSONObject addProject(JSONObject json);

    /**
     * 查询项目中的用户信息
     */
    JSONObject queryUserOfProject(JSONObject json);

    /**
     * 加载角色信息
     */
    JSONObject loadRole(JSONObject json);

    /**
     * 删除项目下的用户角色
     */
    JSONObject delete_users_proj(JSONObject json);

    /**
     * 确认用户邮箱是否重复
     */
    JSONObject isBookMail(JSONObject json);

    /**
     * 获取所有的分组名称  平级
     */
    JSONObject queryAllCategory(JSONObject json);

    /**
     * 删除需求分组
     */
    JSONObject deleteCategory(JSONObject json);

    /**
     * 添加自定义分组名
     */
    JSONObject addCategory(JSONObject json);

    /**
     * 获取工作流
     */
    JSONObject getWorkflowProject(JSONObject json);

    /**
     * 项目默认使用一种工作流
     */
    JSONObject addWorkflowToProject(JSONObject json);

    /**
     * 获取项目的工作流
     */
    JSONObject getCurrentProjectInfo(Integer json);

    /**
     * 加载所有的项目
     */
    JSONObject loadAllProject(JSONObject json);

    /**
     * 添加角色和对应的用户
     */
    JSONObject addRoleAndUser(JSONObject json);

    /**
     * 获取角色信息和对应的categoryId
     */
    JSONObject queryRolesByCateId(JSONObject json);

    /**
     * 根据角色ID获取用户
     */
    JSONObject queryUsersByRoleId(JSONObject json);

    /**
     * 查询角色的codo和name,查询用户的邮箱
     */
    JSONObject queyRoleOrUser(JSONObject json);

    /**
     * 加载项目类型
     */
    JSONObject loadProjectClass(JSONObject json);

    /**
     * 周工作汇报——工时提示
     */
    JSONObject workReportHours(JSONObject json);

    /**
     * 员工编辑周报时，加载周报信息和指派给当前员工的任务列表
     */
    JSONObject loadEditWorkReport(JSONObject json);

    /**
     * 编辑周报时，保存当前编辑的默认表单信息
     */
    JSONObject saveEditWorkReport(JSONObject json);

    /**
     * 员工提交 编辑周报页面数据
     */
    JSONObject loadSubmitWorkReport(JSONObject json);

    /**
     * 备靠方法，获取周工作汇报
     */
    JSONObject getWorkReport(JSONObject json);

    /**
     * 员工 默认保存周工作信息
     */
    JSONObject saveWorkReportSubmit(JSONObject json);

    /**
     * 根据项目类型，查询项目
     */
    JSONObject loadProjectByUser(JSONObject json);

    /**
     * 根据用户ID获取周工作汇报信息
     */
    JSONObject loadWorkReportApply(JSONObject json);

    /**
     * 加载项目下所有的测试计划
     */
    JSONObject loadMyAllTaskForBug(JSONObject json);

    /**
     * 加载项目关联需求的所有缺陷
     */
    JSONObject loadBugRelationReq(JSONObject json);

    /**
     * 加载项目下所有的测试计划
     */
    JSONObject loadMyAllTaskForCase(JSONObject json);

    /**
     * 基于所有用例前提下的运行结果
     */
    JSONObject loadCaseRunState();

    /**
     * 基于所有用例前提下的运行结果
     */
    JSONObject loadCaseRunStateForTask();

    /**
     * 加载DataGrid的用例分组树
     */
    JSONObject loadDataGridForCase();

    /**
     * 加载DataGrid的业务树
     */
    JSONObject loadDataGridForBug();

    /**
     * 获取自定义属性值
     */
    JSONObject getPListWithSummary(JSONObject json);

    /**
     * 获取项目验收通过后生成的验收报告
     */
    JSONObject getAcceptanceReport(JSONObject json);
	

	/**
	 * Takes a request JSON object, like most operations here; the parameter name reqCorrect recurs
	 * through the methods declared from here on.
	 */
	public JSONObject deleteProject(JSONObject reqCorrect);

	// 克隆项目
	public JSONObject addProjectNew(ProjectTable projectTable,boolean booleanNew,JSONObject reqCorrect,String name1,String name2);

	/**
	 * Has exactly the same parameter list as addProjectNew: a ProjectTable, a boolean, the request
	 * JSON and two strings, passed in that order.
	 */
	public JSONObject ModuleAddProjectNew(ProjectTable projectTable, boolean booleanNew, JSONObject reqCorrect, String name1, String name2);

	/**
	 * Overloads the one-argument queryUserOfProject; Java selects this form whenever a String is
	 * passed as the second argument.
	 */
	public JSONObject queryUserOfProject(JSONObject reqCorrect, String email);

	/**
	 * 根据项目id和邮件的string类批量查询用户id，id形式以key，value形象按键值对形式返回
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject queryUserEmailOfProject(JSONObject reqCorrect);

	/**
	 * add_users_proj and updateUserRight share one signature, request JSON in and JSON out,
	 * matching delete_users_proj declared earlier.
	 */
	public JSONObject add_users_proj(JSONObject reqCorrect);

	public JSONObject updateUserRight(JSONObject reqCorrect);

	public JSONObject queryProjectProcess(JSONObject reqCorrect) ;
	
	/**
	 * Takes a primitive int, so a caller cannot pass null; a boxed Integer id is unboxed at the
	 * call, and a null one throws NullPointerException.
	 */
	public JSONObject getAllUser(int parentId);
	
	// 更新项目信息
	public JSONObject updateProjectNew(ProjectTable projectTable,Integer reqCorrectId,JSONObject reqCorrect);

	/**
	 * 根据项目名称，查询此名称是否存在
	 * @param parentId
	 * @param name
	 * @return
	 */
	public JSONObject searchProjectAtts(Integer parentId ,String name);
	
	/**当前项目信息*/
	public JSONObject getCurrentProjectInfo(Integer projectId,String userName);
	/**
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject addOtherProjectWorkflow(JSONObject reqCorrect);

	/**
	 * 查询项目下未绑定的用户信息
	 *
	 * @param reqCorrect
	 * @return
	 */
	JSONObject queryUserNotInCurrentProjectByCondition(JSONObject reqCorrect);
	
	/**
	 * 根据项目id获取项目状态信息
	 * @param reqCorrect
	 * @return {@link JSONObject}
	 */
	public JSONObject loadProject_state(JSONObject reqCorrect);
	
	/**
	 * 修改主机名主机和key
	 * @param reqCorrect
	 * @return {@link JSONObject}
	 */
public JSONObject updateData(JSONObject reqCorrect);

	/**
	 * Shares updateData's signature: both take the request JSON object and return a JSON object.
	 */
	public JSONObject updateDictData(JSONObject reqCorrect);
}
