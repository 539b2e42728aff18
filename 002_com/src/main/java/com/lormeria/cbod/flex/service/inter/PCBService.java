package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * Every method takes and returns JSONObject, so the signatures do not enforce the keys each
 * request needs.
 */
public interface PCBService {
    /**
     * 获取项目待审核BUG遗留百分比
     * @param json
     * @return
     */
    public JSONObject getBugLeaveOver(JSONObject json);

    /**
     * 获取PCB分布方法
     * @param json
     * @return
     */
    public JSONObject getBugDistribution(JSONObject json);

    /**
     * 获取PCB缺陷驻留时间方法
     * @param json
     * @return
     */
    public JSONObject getBugResidenceTime(JSONObject json);

    /**
     * 获取PCB基础信息方法
     * @param json
     * @return
     */
    public JSONObject getPCBBase(JSONObject json);

    /**
     * 获取缺陷转移时间
     * @param json
     * @return
     */
    public JSONObject getBugListTime(JSONObject json);
}
