/*
 * Declares user-account operations that mostly take and return JSON objects, while queryUser and
 * newQueryUser take a UserSummary instead. editUser and removeUser each take a second String
 * alongside the request.
 */
package com.lormeria.cbod.flex.service.inter;

import com.ixvavex.manualtest.util.UserSummary;

import net.sf.json.JSONObject;

public interface IUserAccountService {
    /**
     * 编辑用户信息
     */
    public JSONObject editUser(JSONObject json, String method);

    /**
     * 删除账号
     */
    public JSONObject removeUser(JSONObject json, String ids);

    /**
     * 获取要更新的用户信息
     */
    public JSONObject updateUser(JSONObject json);

    /**
     * 重置密码功能
     */
    public JSONObject resetUserPassword(JSONObject json);

    /**
     * 获取所有用户信息
     */
    public JSONObject queryUser(UserSummary userSummary);

    /**
     * 导入用户
     */
    public JSONObject importUser(JSONObject json);

    /**
     * 确认是否可以编辑用户
     */
    public JSONObject canUpdateUser(JSONObject json);

    /**
     * Has the same parameter and return types as queryUser, so an implementation must supply both
     * as separate methods.
     */
    JSONObject newQueryUser(UserSummary userSummary);

    /**
     * These four methods share one signature, taking the request as a JSON object and returning a
     * JSON object, and nothing here sets them apart.
     */
    public JSONObject getAlluser(JSONObject jreqdata);
    public JSONObject loadAlluser(JSONObject jreqdata);
    public JSONObject getAlluserByCondition(JSONObject jreqdata);
    public JSONObject getAlluserByQueryName(JSONObject jreqdata);
}
