package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * 任务码控制器
 *
 */
public interface TaskCodeService {
    /**
     * 根据租户ID获取所有码组包含码
     *
     * @param json JSONObject对象而已
     * @return 任务码列表
     */
    public JSONObject getCodes(JSONObject json);

    /**
     *  方法描述：增加新增、修改码组和码组里出具体的码  <br/> 返回形式：JSONObject
     */
    public JSONObject addCodes(JSONObject json);

    /**
     * 方法描述：删除任务码信息， <br/> 返回形式：JSONObject
     */
    public JSONObject deleteCodes(JSONObject json);

    /**
     * 方法描述：修改迭代码信息 <br/> 返回形式：JSONObject
     */
    public JSONObject updateCode(JSONObject json);

    /**
     * 方法描述：判断删除码時，该迭代码是否正在被使用 <br/> 返回形式：JSONObject
     */
    public JSONObject isCodeUsed(JSONObject json);

    /**
     * 方法描述：获取当前租户的所有单位 <br/> 返回形式：JSONObject
     */
    public JSONObject getUnits(JSONObject json);

    /**
     * 方法描述：添加单位 <br/> 返回形式：JSONObject
     */
    public JSONObject addUnits(JSONObject json);

    /**
     * 方法描述：删除单位 <br/> 返回形式：JSONObject
     */
    public JSONObject deleteUnits(JSONObject json);

    /**
     * 方法描述：修改单位 <br/> 返回形式：JSONObject
     */

    public JSONObject updateUnit(JSONObject json);

    /**
     * 方法描述：根据tenantId获取所有PCB标准列表，PCB标准有且只有两个（系统级别创建） <br/> 返回形式：JSONObject
     */
    public JSONObject getPCBAllStandards(JSONObject json);
}
