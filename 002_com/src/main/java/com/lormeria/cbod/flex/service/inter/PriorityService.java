/*
 * Declares six operations that each return a JSON object. Every one except importPriority takes
 * only a JSON request, while importPriority also takes a file path string.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface PriorityService {
    /**
     * 查询所有需求分组树
     */
    JSONObject queryFunGoupByProjectId(JSONObject json);

    /**
     * 删除所有选择了的需求分组或需求点
     */
    JSONObject deleteSelectedFunGroup(JSONObject json);

    /**
     * 添加需求点
     */
    JSONObject addPriority(JSONObject json);

    /**
     * 更新需要点
     */
    JSONObject updatePriority(JSONObject json);

    /**
     * 导入需求点
     */
    JSONObject importPriority(JSONObject json, String filePath);

    /***
     * 保存并更新展开的勾选的需求分组信息
     * */
    JSONObject updateButionSelected(JSONObject json);

}
