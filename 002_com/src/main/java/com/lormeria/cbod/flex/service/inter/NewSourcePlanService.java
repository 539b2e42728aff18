package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.bean.CalendarWeekDto;
import com.lormeria.cbod.bean.NewSourcePlanDto;
import com.lormeria.cbod.bean.PmPlanResourceDto;
import com.lormeria.cbod.bean.ResourceUseDto;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * Every method takes one JSONObject of parameters. Results are typed lists, except
 * getExpectWorkMap, which returns a single String.
 */
public interface NewSourcePlanService {
    /**
     * 取得资源负荷灰色甘特图
     *
     * @param paramJson
     * @return
     */
    List<NewSourcePlanDto> sourceplanList(JSONObject paramJson);

    /**
     * 取得项目资源视图ＤＴＯ的ＬＩＳＴ
     *
     * @param paramJson
     * @return
     */
    List<NewSourcePlanDto> projectResourceView(JSONObject paramJson);

    /**
     * 获取人员
     *
     * @param paramJson
     * @return
     */
    List<PmPlanResourceDto> getsourceList(JSONObject paramJson);

    /**
     * 获取项目的资源
     *
     * @param paramJson
     * @return
     */
    List<PmPlanResourceDto> getSomesourceList(JSONObject paramJson);

    /**
     * Has the same input and result types as getLeftTreeOfProgress.
     */
    List<ResourceUseDto> getLeftTree(JSONObject paramJson);

    /**
     * 获取项目周期
     *
     * @param jsonObject
     * @return
     */
    List showProjectDuration(JSONObject jsonObject);

    /**
     * 获取项目周期
     *
     * @param jsonObject
     * @return
     */
    List<CalendarWeekDto> getCalendarWeekDtoList(JSONObject jsonObject);

    /**
     * 获取项目实际周期
     *
     * @param jsonObject
     * @return
     */
    List showProjectActualDuration(JSONObject jsonObject);

    /**
     * 获取项目的进度的资源负荷灰色甘特图
     *
     * @param paramJson
     * @return
     */
    List<NewSourcePlanDto> sourceplanListOfProcess(JSONObject paramJson);

    /**
     * 获取项目进度的ganttlist
     *
     * @param paramJson
     * @return
     */
    List<NewSourcePlanDto> projectResourceViewOfProgress(JSONObject paramJson);

    /**
     * 取得项目进度的资源＋人员
     *
     * @param paramJson
     * @return
     */
    List<ResourceUseDto> getLeftTreeOfProgress(JSONObject paramJson);

    /**
     * Returns the same ResourceUseDto type as the left-tree methods.
     */
    List<ResourceUseDto> geteveryDayDurationOfProgress(JSONObject paramJson);

    /**
     * Hours come back as Strings, so callers must parse them before doing arithmetic.
     */
    List<String> getProjectDayWorkHour(JSONObject paramJson);

    /**
     * Returns one String, not a Map type, so the caller must decode it.
     */
    String getExpectWorkMap(JSONObject param);
}
