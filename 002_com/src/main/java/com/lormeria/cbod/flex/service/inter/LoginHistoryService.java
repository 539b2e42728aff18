/*
 * Declares four operations that return JSON objects. queryAll alone also takes a raw Map and is
 * declared to throw SQLException, so its callers must handle that checked exception.
 */
package com.lormeria.cbod.flex.service.inter;

import java.sql.SQLException;
import java.util.Map;

import net.sf.json.JSONObject;

public interface LoginHistoryService {
    /**
     * 查询所有在线用户
     */
    public JSONObject queryAll(Map sca, JSONObject json) throws SQLException;

    /**
     * 加载所有登录用户信息
     */
    public JSONObject loadCurrentLogin(JSONObject json);

    /**
     * 删除登录的用户
     */
    public JSONObject removeLoginUser(JSONObject json);

    /**
     * 重新加载所有登录用户
     *
     * @param json
     * @return
     */
    public JSONObject loadCurrentLogin1(JSONObject json);
}
