package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * saveOrSubmitWeekWork returns a plain boolean and gives no reason on failure. The other methods
 * report through JSONObject, and approveReportWork takes its result as a String.
 */
public interface IWeekWorkService {
    /**
     * 获取当前周没有汇报的周工作
     */
    public JSONObject getNoReportWork(JSONObject json);

    /**
     * 保存或提交周工作汇报
     *
     * @param param
     * @param method
     * @return
     */
    public boolean saveOrSubmitWeekWork(JSONObject param, String method);

    /**
     * 获取所有已经审核通过的周工作
     *
     * @param param
     * @return
     */
    JSONObject getALlUserReportBeenApprove(JSONObject param);

    /**
     * 获取所有用户及其周工作信息
     *
     * @param param
     * @return
     */
    JSONObject getUsersReportAndUserTree(JSONObject param);

    /**
     * 根据用户ID将周工作汇报并分页
     *
     * @param param
     * @return
     */
    JSONObject getReportByUserId(JSONObject param);

    /**
     * 根据用户Name将周工作汇报并分页
     *
     * @param param
     * @return
     */
    JSONObject getReportByUserName(JSONObject param);

    /**
     * 审核汇报的周工作
     *
     * @param param
     * @param approvalResult
     * @return
     */
    JSONObject approveReportWork(JSONObject param, String approvalResult);
}
