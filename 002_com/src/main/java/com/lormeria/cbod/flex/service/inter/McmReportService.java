/*
 * Declares report queries: two return JSON arrays, two return JSON objects, and two also take a
 * method string alongside their inputs.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface McmReportService {
    /**
     * 获取项目计划执行汇总信息
     */
    public JSONObject getReportRunInfo(JSONObject json, String method);

    /**
     *  获取需求执行详情
     */
    JSONArray getReqRunDetail(JSONObject param);

    /**
     * 获取用例执行详情
     */
    JSONArray getCaseRunDetail(JSONObject param);

    /**
     * Unlike the other methods, this takes its ids as separate Integer arguments instead of a JSON
     * object. It also takes a method string, as getReportRunInfo does.
     */
    JSONObject findHandRunInfoByCycle(Integer cycleId, Integer projectId, String method);
}
