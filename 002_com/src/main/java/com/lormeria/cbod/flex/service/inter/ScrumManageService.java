package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * 史诗管理Service接口
 *
 */
public interface ScrumManageService {
    /**
     * 方法简述：根据实际完成百分比和员工Id.修改实际完成时间，实际天数和修改状态(事务型)<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject updateTaskActualByField(JSONObject json);

}
