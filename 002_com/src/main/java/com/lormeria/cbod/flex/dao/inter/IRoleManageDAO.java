package com.lormeria.cbod.flex.dao.inter;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import com.ralrivo.tc.dao.IUserInfoDAO;

/**
 * Description 角色管理 数据库交互方法
 */
public interface IRoleManageDAO {

    /**
     * Description 新增自定义角色
     *
     */
    int addRole(String roleName,String userIds) throws SQLException;

    /**
     * Description 新增工作流状态
     *
     */
    int addState(String userIds) throws SQLException;
    /**
     * Description 删除自定义角色
     *
     */
    int deleteRole(int roleId)throws SQLException;
    /**
     * Description 删除工作流状态
     *
     */
    boolean deleteState(List<Integer> stateIds)throws SQLException;


    /**
     * Description 更新项目工作流
     *
     */
    boolean changeProjectWorkflow(Integer workflowId,Integer projectId)throws SQLException;

    /**
     * Description 判断项目是否使用某工作流
     *
     */
    boolean isWorkflowUsedByProject(Integer workflowId, Integer projectId) throws SQLException;

    /**
     * Description 加载属性模块
     *
     */
    JSONArray loadAttributeModule()throws SQLException;
    /**
     * Description 查询某个工作流是否被使用
     *
     */
    Boolean checkWorkFlowIsUse(int workId)throws SQLException;

    /**
     * Description 查询所有角色分组及角色分配情况
     *
     */
    JSONArray loadRoleGroup()throws SQLException;
    /**
     * Description 查询某个分组中的角色信息
     *
     */
    JSONArray queryRoleByGroupId(int groupId)throws SQLException;
    /**
     * Description 查询某个工作流是否可以修改
     *
     */
    JSONObject canUpdateWorkFlow(int workId)throws SQLException;

}
