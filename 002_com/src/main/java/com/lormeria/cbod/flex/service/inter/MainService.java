package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.bean.CalendarWeekDto;
import com.lormeria.cbod.bean.DurationDto;
import com.lormeria.cbod.bean.LinkDto;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.bean.TaskCodeDto;
import com.lormeria.cbod.bean.TaskDto;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 项目框架界面中所有的数据
 */
public interface MainService {

    /**
     * 获取项目的计划甘特
     *
     * @return
     */
    JSONObject getProjectPlanGantt(JSONObject baseInfo);

    /**
     * 获取计划甘特
     *
     * @param planId
     * @param con
     * @return
     */
    TaskDto getProjectPlanGantt(String planId, Connection con) throws Exception;

    /**
     * 更新进度甘特
     *
     * @param planId
     * @param connection
     * @return
     */
    TaskDto getProjectProgressGantt(String planId, Connection connection) throws Exception;

    /**
     * 更新实际到计划
     *
     * @param orignalStartDate     实际开始时间
     * @param orignalEndDate       实际结束时间
     * @param orignalWorkLoad      实际工作量
     * @param calendarWeekDtoList  工作日历
     * @param updateResourceToTask 是否更新任务人员任务量
     * @param originalMapWork      map工作量记录
     */
    DurationDto updateTaskExpectByFieled(Date orignalStartDate, Date orignalEndDate, BigDecimal orignalWorkLoad, List<CalendarWeekDto> calendarWeekDtoList,
                                         String updateResourceToTask, HashMap<Date, Float> originalMapWork);

    /**
     * 取得项目实际进度甘特图
     *
     * @param baseInfo
     * @return
     */
    JSONObject getProjectProgressGantt(JSONObject baseInfo);

    /**
     * Unlike the other gantt getters, it takes no project or plan argument and declares no
     * exception. The caller cannot choose what it reports on, and failures cannot surface as
     * checked exceptions.
     */
    TaskDto getProjectProgressGanttByProjectCode();

    /**
     * 通过窗口更新任务
     *
     * @param jsonObject
     * @return
     */
    JSONObject updateTaskByWindow(JSONObject jsonObject);

    /**
     * 新建任务或者里程碑
     *
     * @param taskInfo :
     *                 {
     *                 taskName: taskName,
     *                 planName: planName,
     *                 projectId: projectId //projectId 为前台传入,如果可以获取projectId则不用在传参;
     *                 preId: "0"			 //根节点则为0
     *                 hierarchy：0
     *                 currentUserId：1	 //为追溯记录做准备
     *                 }
     * @return 任务Dto
     */
    JSONObject addTaskOrMilieStone(JSONObject taskInfo);

    /**
     * 通过项目Id来制定资源人员列表
     * 可以选择的资源里面没有没有剔除掉已经加入项目的资源
     * 这么做的首先就是为了计算方便..在主页面编辑任务的时候可以获取到该项目的资源列表进行再操作;
     *
     * @param projectId
     * @return
     */
    List<PmResourceDto> resourceList(String projectId);

    /**
     * 删除任务或者里程碑
     * 当删除任务或者里程碑的时候后台会首先触发一级联动作....
     *
     * @param taskInfo 传过来的信息追溯用户的记录和赋予更新记录编码的人员
     * @return 待定
     */
    int cascadeDeleteTaskByTaskId(JSONObject taskInfo);

    /**
     * 通过前台传过来的参数来进行参数更改,但是与里程碑更改不同的是
     * 任务以及甘特图上面的字段除了基本信息(如:实际开始,实际结束,计划开始,计划结束,实际完成百分比)里面的任务名,资源列表,人员的分配是需要进行追溯记录
     * 所以,这个方法专门用来修改除了范围外所有的属性的方法
     *
     * @param jsonObject
     * @return
     */
    JSONObject updateTaskByDatafield(JSONObject jsonObject);

    /**
     * 不会发生级联的更新JSON Object
     *
     * @param jsonObject
     * @return
     */
    JSONObject updateTaskByDatafieldNoRelation(JSONObject jsonObject);

    /**
     * 按照顺序获取所有的里程碑
     *
     * @param jsonObject
     * @return
     */
    JSONArray getMilestoneInfo(JSONObject jsonObject);

    /**
     * 获取里程碑的进展和名字
     * {
     * milestoneName,
     * progress,
     * weight;
     * }
     *
     * @param jsonObject
     * @return
     */
    JSONArray getMilestoneInfoProcess(JSONObject jsonObject);

    /**
     * 任务的拖动
     *
     * @param jsonObject
     * @return
     */
    Boolean updateNodeMoveByTaskId(JSONObject jsonObject);

    /**
     * Looked up by project id as a String and returned as a typed list rather than JSON.
     */
    List<TaskCodeDto> getTaskCodeDtoList(String projectId);

    /**
     * 拖动甘特图连接任务
     *
     * @param planDto
     * @param linkTask
     * @param planTaskDtoTo
     * @param currentUser
     * @return
     */
    Boolean linkTask(TaskDto planDto, LinkDto linkTask, TaskDto planTaskDtoTo, String currentUser);

    /**
     * 前台数据操作连接任务
     *
     * @param jsonObject
     * @return
     */
    JSONObject linkTask(JSONObject jsonObject);

    /**
     * 删除任务或者连线时
     *
     * @param taskId
     * @return
     */
    String delLinkTask(String[] taskId);

    /**
     * 修改百分比的时候
     * 设置里程碑
     *
     * @param planDto
     * @return
     */
    JSONObject changePercentOfmileStone(JSONObject planDto);

    /**
     * 通过项目ID获取人
     *
     * @return
     */
    JSONObject getUserIdByProject(JSONObject paramJson);

    /**
     * The parameter is a String, not a JSONObject, whatever its name suggests.
     */
    List<PmResourceDto> queryAllResourceInProject(String paramJson);

    /**
     * Returns JSONObject, not a boolean like publishProjectPlan, so the caller reads the outcome
     * from the returned keys.
     */
    JSONObject quickAddResourceToTask(JSONObject jsonObject);

    /**
     * Returns a primitive boolean, so the result is never null but carries only success or
     * failure.
     */
    boolean publishProjectPlan(String projectId);

    /**
     * A separate check from cascadeDeleteTaskByTaskId. Nothing here makes the delete call it
     * first, so callers that need the check must call it themselves.
     */
    JSONObject canDeleteTaskOrResources(JSONObject paramJson);

    /**
     * 周期的任务栏
     *
     * @param jsonObject
     * @return
     */
    JSONObject getCycleGantt(JSONObject jsonObject);
}
