/*
 * Declares four project-scope operations, each taking one JSON object and returning one JSON
 * object; the interface sets no order in which they must be called.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface IProjectScopeService {

    /**
     * 获取项目任务分解树
     */
    JSONObject getProjectScope(JSONObject baseInfo);

    /**
     * 新增分解树
     */
    JSONObject addProjectScope(JSONObject scope);

    /**
     * 删除
     */
    JSONObject delProjectScope(JSONObject baseInfo);

    /**
     * 更新
     */
    JSONObject updateProjectScope(JSONObject scope);

}
