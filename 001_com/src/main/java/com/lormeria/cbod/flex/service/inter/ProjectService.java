package com.lormeria.cbod.flex.service.inter;

import com.hibernate.mapping.ProjectTable;
import com.ralrivo.tc.dao.IUserInfoDAO;

import net.sf.json.JSONObject;

/**
 * 项目管理业务Service接口
 *
 *
 */
public interface ProjectService extends IUserInfoDAO {
	/**
	 * ProjectService extends IUserInfoDAO, so every implementation must also provide that DAO's
	 * methods.
	 */
	public JSONObject loadProject(JSONObject reqCorrect);	

	public JSONObject deleteProject(JSONObject reqCorrect);

	public JSONObject updateProject(JSONObject reqCorrect);

	// 克隆项目
	public JSONObject addProjectNew(ProjectTable projectTable,boolean booleanNew,JSONObject reqCorrect,String name1,String name2);

	/**
	 * Takes the same parameters as addProjectNew. booleanNew is a primitive and must be given.
	 */
	public JSONObject ModuleAddProjectNew(ProjectTable projectTable, boolean booleanNew, JSONObject reqCorrect, String name1, String name2);

	/**
	 * The email is passed beside the request JSON rather than inside it.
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
	 * 角色列表信息
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject loadRole(JSONObject reqCorrect);

	public JSONObject add_users_proj(JSONObject reqCorrect);

	public JSONObject updateUserRight(JSONObject reqCorrect);

	public JSONObject delete_users_proj(JSONObject reqCorrect);

	public JSONObject isBookMail(JSONObject reqCorrect);

	public JSONObject deleteCategory(JSONObject reqCorrect);

	public JSONObject addCategory(JSONObject reqCorrect);

	/**
	 * 查询工作流和项目之间的关联信息
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject getWorkflowProject(JSONObject reqCorrect);

	/**
	 * 针对于项目来说，添加工作流
	 * 
	 * @param reqCorrect
	 * @return
	 */
	public JSONObject addWorkflowToProject(JSONObject reqCorrect);

	public JSONObject queryProjectProcess(JSONObject reqCorrect) ;
	
	/**
	 * parentId is a primitive int here. searchProjectAtts below takes a boxed Integer that may be
	 * null.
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
	 * 查询系统中所有项目的接口
	 * @param req
	 * @return
	 */
	public JSONObject loadAllProject(JSONObject req);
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

	public JSONObject updateDictData(JSONObject reqCorrect);
	
}
