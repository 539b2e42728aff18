package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * reqId is a boxed Integer and may be null. saveReqTree returns a boxed Boolean, so unboxing a
 * null result throws NullPointerException.
 */
public interface IRequirementManagerService {

    /**
     * 获取需求树
     *
     * @param projectId
     * @param reqId
     * @return
     */
    JSONArray getReqTree(String projectId, Integer reqId);

    /**
     * 保存需求树
     *
     * @param info
     * @return
     */
    Boolean saveReqTree(JSONObject info);

    /**
     * 测试项目转软件印需求
     *
     * @param info
     * @return
     */
    JSONObject resultTC_TO_CQ(JSONObject info);

    /**
     * 加载软件需求等级名
     *
     * @param projectId
     * @return
     */
    JSONObject loadReqForProject(String projectId);

    /**
     * 创建属性框架
     *
     * @param json
     * @return
     */
    JSONObject createFrameWork(JSONObject json);
}
