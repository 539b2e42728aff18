package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.FieldDto;
import com.lormeria.cbod.bean.PmResourceDto;
import com.hibernate.mapping.ProjectTable;
import com.lormeria.cbod.bean.ProjectUserRoleDto;
import com.lormeria.cbod.bean.SysRoleDto;
import com.lormeria.cbod.bean.SysUserDto;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Mixes typed DTO lists with JSONObject results. getSomeEpsByUserId receives the caller's
 * JSONObject named resultMap, so it can fill that object as well as return a list.
 * getProjectListByUserId is overloaded: the paged form takes beginIndex and pageSize and returns
 * List of ProjectTable.
 */
public interface ProjectManageService {

    /**
     * 根据用户ID获取其关联的所有项目Eps(含当前项目Eps)
     *
     * @param userId    用户ID
     * @param roleList  角色列表
     * @param resultMap 结果
     */
    List<EpsForPortDto> getSomeEpsByUserId(List<String> userId, List<String> roleList, JSONObject resultMap);

    /**
     * 查看是否可以删除当前目录下的项目
     *
     * @param epsId     目录id
     * @param projectId 项目id
     */
    boolean canDeleteProject(String epsId, String projectId);

    /**
     * 根据项目ID删除项目
     *
     * @param projectId 项目ID
     */
    boolean deleteProjectById(String projectId);

    /**
     * 关闭项目
     *
     * @param projectId 项目ID
     */
    boolean closeProject(String projectId, String tenantId);

    /**
     * 查询某个项目所关联的用户角色
     *
     * @param projectId 项目ID
     * @return 项目-用户-角色列表
     */
    List<ProjectUserRoleDto> getProjectUserByProjectId(String projectId);

    /**
     * 向某个项目添加用户
     *
     * @param selectedResource 选中的用户列表
     * @param selectedRole     选中的角色列表
     * @param projectId        项目ID
     * @return 已关联的用户信息
     */
    JSONObject addUserForProject(
        List<PmResourceDto> selectedResource, List<SysRoleDto> selectedRole, String projectId);

    /**
     * 删除某个项目的关联用户
     *
     * @param allRelates 需要操作的列表
     */
    JSONObject deleteProjectUser(List<ProjectUserRoleDto> allRelates);

    /**
     * 更新某个项目的关联用户权限
     *
     * @param allRelates 需要操作的列表
     * @param allrole    角色列表
     */
    int updateUsersRole(List<ProjectUserRoleDto> allRelates, List<SysRoleDto> allrole);

    /**
     * 获取项目列表下所有的项目
     *
     * @param rootId 根目录ID
     */
    List<EpsForPortDto> getProjectContents(String rootId, List<EpsForPortDto> allProjectDtoList);

    /**
     * 根据租户ID获取所有User
     *
     * @param tenantId TenantId
     */
    List<SysUserDto> getAllUserByTenantId(String tenantId);

    /**
     * 添加项目
     *
     * @param project   项目表实体类
     * @param valueList 自定义属性值
     */
    JSONObject addProject(ProjectTable project, List<FieldDto> valueList, String realPath);

    /**
     * 使用模板创建项目
     *
     * @param project      项目表实体类
     * @param valueList    自定义属性值
     * @param tempId       templateId
     * @param currentroles 用户对应的角色
     */
    JSONObject addProjectByModule(
        ProjectTable project, List<FieldDto> valueList, String tempId, String currentroles, String realPath);

    /**
     * 根据项目ID获取项目信息
     *
     * @param projectId 项目ID
     */
    ProjectTable loadProjectTableById(String projectId);

    /**
     * 更新项目属性及自定义属性
     *
     * @param project   项目信息
     * @param valueList 自定义属性
     */
    JSONObject updateProject(ProjectTable project, List<FieldDto> valueList);

    /**
     * 根据项目ID获取获取自定义属性信息
     *
     * @param projectId 项目ID
     */
    List<FieldDto> getAllFieldByProjectId(String projectId);

    /**
     * Reads fields by template id, while getAllFieldByProjectId reads them by project id.
     * listCustomAttributeTemp takes the same template id.
     */
    List<FieldDto> getAllFieldByTempId(String tempId);

    //根据模板Id查询所有自定义属性
    List<FieldDto> listCustomAttributeTemp(String tempId);

    /**
     * 自动获取项目的跟角色
     */
    List<SysRoleDto> listProjectRole(String pro_id);

    /**
     * 添加用户同时发送邮件
     *
     * @param ProjectId 项目Id
     * @param value     确定信息
     * @param lister    列表
     */
    Integer bookEmailOrNo(String ProjectId, String value, List<ProjectUserRoleDto> lister);

    /**
     * 获取所有Eps信息
     *
     * @param userId 用户ID
     */
    JSONArray getAllEpsByUserId(String userId);

    /**
     * 查询自定义属性和值的方法
     */
    JSONObject getFieldAndValue(Integer projectId, Integer userId);

    /**
     * 获取项目datagrid的属性列的方法
     */
    JSONArray getDataGridColumn(JSONObject json);

    /**
     * 根据用户ID查询数据库中关联的项目（分页方法）
     */
    List<ProjectTable> getProjectListByUserId(int beginIndex, int pageSize, JSONObject json);

    /**
     * JSON overload of the paged getProjectListByUserId. It takes no index or size arguments, so
     * any paging values must travel inside the JSON, and the result is a JSONObject rather than a
     * list.
     */
    JSONObject getProjectListByUserId(JSONObject json);

    /**
     * Has the same JSON-in, JSONObject-out shape as the overload above, but no user id appears in
     * its name.
     */
    JSONObject getProjectList(JSONObject json);

}
