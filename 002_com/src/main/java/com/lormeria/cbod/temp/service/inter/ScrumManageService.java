package com.lormeria.cbod.temp.service.inter;

import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.temp.bean.BaseLineContentDto;
import com.lormeria.cbod.temp.bean.BaseLineDto;
import com.lormeria.cbod.temp.bean.RequirementsManagementDto;
import com.lormeria.cbod.temp.bean.ScrumReqHistoryDto;
import com.lormeria.cbod.temp.bean.ScrumVersionDto;
import com.lormeria.cbod.temp.bean.VersionAccountDto;

import java.util.List;

import net.sf.json.JSONArray;

/**
 * 敏捷项目管理扩展业务逻辑接口
 */
public interface ScrumManageService {

    /**
     * 获取当前项目的版本树
     * @return 项目版本树
     */
    List<ScrumVersionDto> getVersionTreeByProjectId();

    /**
     * 新建版本
     * @param newVersion 版本内容
     * @return 新建的版本
     */
    ScrumVersionDto newVersion(ScrumVersionDto newVersion);

    /**
     * 删除版本
     * @param version 版本
     * @return 是否删除成功
     */
    boolean deleteVersion(ScrumVersionDto version);

    /**
     * 更新版本信息
     * @param version 版本
     * @return 更新后的版本内容
     */
    ScrumVersionDto updateVersion(ScrumVersionDto version);

    /**
     * 将需求与版本相互关联
     * @param sprintbacklogs 需求列表
     * @param version 版本
     * @return 是否成功
     */
    boolean relateSprintbacklogToVersion(List<RequirementsManagementDto> sprintbacklogs, ScrumVersionDto version);

    /**
     * 取消需求与版本的关联关系
     * @param sprintbacklogs 需求列表
     * @param version 版本
     * @return 是否成功
     */
    boolean unRelateSprintbacklogToVersion(List<RequirementsManagementDto> sprintbacklogs, ScrumVersionDto version);

    /**
     * 通过版本获得Sprintbacklog
     * @param version 当前版本
     * @return Sprintbacklog列表
     */
    List<RequirementsManagementDto> getSprintbacklogByVersion(ScrumVersionDto version);

    /**
     * 获取Project-Process-WBS树
     * @return 树
     */
    TaskDto getProjectProcessWBSTree();

    /**
     * 工序WBS关联版本
     * @param version 版本
     * @param WBS WBS
     * @return 是否成功
     */
    boolean relateVersionToWbs(ScrumVersionDto version, TaskDto WBS);

    /**
     * 关联Task
     * @return WBS
     */
    TaskDto getWBSProcessTaskTree(ScrumVersionDto version, RequirementsManagementDto relatedRequirements);

    /**
     * 需求关联任务
     * @param tasks 任务列表
     * @param sprintbacklog 需求
     * @param version 版本
     * @return 是否成功
     */
    boolean relateSprintbacklogToTask(List<TaskDto> tasks, RequirementsManagementDto sprintbacklog, ScrumVersionDto version);

    /**
     * 取消需求关联任务
     * @param sprintbacklog 需求
     * @return 是否成功
     */
    boolean unRelateSprintbacklogToTask(List<TaskDto> tasks, RequirementsManagementDto sprintbacklog);

    /**
     * 用需求ID查出关联的所有任务
     */
    List<TaskDto> getRelatedTaskList(String refreqid);

    /**
     * 更新所有信息
     * @param proid 项目ID
     * @return 是否成功
     */
    boolean updateSprintResponsible(String proid);

    /**
     * 更新未提交的需求
     * @param proid 项目ID
     * @return 是否成功
     */
    boolean updateVersionReqNeedSubmit(String proid);

    /**
     * Takes a project id like updateSprintResponsible and updateVersionReqNeedSubmit, but returns
     * a String rather than a success flag. Callers must read the returned text, not expect true or
     * false.
     */
    String updateSprint(String proid);

    /**
     * 版本状态改为已发布
     * @param id 版本id
     * @param status 状态
     */
    boolean updateVersionStatus(int id , int status);

    /**
     * The version id arrives here as a String, while updateVersionStatus takes an int id. Callers
     * must convert between the two. baseType and baseDescription are passed as plain strings next
     * to it.
     */
    boolean submitSprintToBaseReq(String versionid,String baseType,String baseDescription);

    /**
     * 获取当前用户在项目中使用的 resourceid
     */
    String getCurrentUserResoursId();

    /**
     * 新建基线
     * @param newBaseLine 新建基线的名称和内容
     * @param indexBase 从哪个基线开始提交
     * @param version 哪个版本产生的基线
     * @param updateReason 修改原因
     * @return 新的基线
     */
    BaseLineDto newBaseLine(BaseLineDto newBaseLine, BaseLineDto indexBase, ScrumVersionDto version,String updateReason);

    /**
     * 基线修改
     * @param baseLine 需要修改的基线内容
     * @return 修改后的基线
     */
    BaseLineDto updateBaseLine(BaseLineDto baseLine);

    /**
     * 删除基线
     * @param baseLine 基线
     * @return 是否成功
     */
    boolean deleteBaseLine(BaseLineDto baseLine);

    /**
     * 获得基线列表
     * @return 基线列表
     */
    List<BaseLineDto> getBaseLineList();

    /**
     * 通过BaseLineId获得基线内容列表
     * @return 基线内容列表
     */
    List<BaseLineContentDto> getBaseLineContentListByBaseLineId(BaseLineDto baseLine);

    /**
     * 获得用于提交的Sprintbacklog列表
     */
    List<ScrumVersionDto> getVersionToBaseLineList();

    /**
     * 用于实际工时或实际结束时间修改后的保存
     */
    TaskDto updateTaskActualByField(TaskDto task,String columnName);

    /**
     * Despite the name, this takes the whole ScrumVersionDto, not a bare id, and returns the
     * version's account data as a VersionAccountDto.
     */
    VersionAccountDto getVersionAccountDataById(ScrumVersionDto version);

    /**
     * 通过version获得project数据
     */
    TaskDto getWBSProcessTaskTree(ScrumVersionDto version);

    /**
     * 通过需求id获得需求历史
     */
    List<ScrumReqHistoryDto> getHistoryByReqId(String refreqid);

    /**
     * 获取项目内所有需求
     */
    List<RequirementsManagementDto> getRequirementsManagementList();

    /**
     * 判断当前用户是否为项目管理人员
     */
    boolean isProjectManager();

    /**
     * requirementManagement用JSONArray表示需求状态
     */
    JSONArray loadReqState();
}
