package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * getSupplierList takes no argument and cannot be filtered. The remark methods work by supplier
 * id, which is carried inside the JSON.
 */
public interface SupplierManageService {
    /**
     * 方法简述：获取供应商信息<br>
     *
     * @return 返回形式：</b>
     */
    public JSONObject getSupplierList();

    /**
     * 方法简述：删除供应商信息<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject deleteSupplier(JSONObject json);

    /**
     * 方法简述：保存供应商评估事项<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject saveSupplierRemark(JSONObject json);

    /**
     * 方法简述：新增供应商信息<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject addSupplier(JSONObject json);

    /**
     * 方法简述：修改供应商信息<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject updateSupplier(JSONObject json);

    /**
     * 方法简述：根据供应商ID查询供应商评估事项<br>
     *
     * @param json
     * @return 返回形式：</b>
     */
    public JSONObject getSupplierRemarkBySupId(JSONObject json);

}
