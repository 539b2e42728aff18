package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.bean.PmResQuantityPriceDto;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.temp.bean.PmResourceCodesDto;
import com.lormeria.cbod.temp.bean.PmResourceRolesDto;
import com.lormeria.cbod.temp.bean.SystemUserDto;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * 资源管理 service 接口
 *
 */
public interface ResourceService {
    /**
     * 查询资源信息
     *
     * @param jsonObject
     * @return
     */
    public JSONObject queryAllPmResource(JSONObject jsonObject);

    /**
     * 删除资源信息
     *
     * @param jsonObject
     * @return
     */
    public JSONObject deletePmResource(JSONObject jsonObject);

    /**
     * 新建资源信息
     *
     * @param jsonObject
     * @return
     */
    public JSONObject addPmResource(JSONObject jsonObject);

    /**
     * 查询资源单位
     *
     * @return
     */
    public JSONObject queryResourceUnit();

    /**
     * 查询所有可用的资源人员
     *
     * @return
     */
    public List<SystemUserDto> queryAllSystemUser(String tenantId);

    /**
     * 查询可用数量和价格对应
     *
     * @param resourceId pm_resource的id
     * @return
     */
    public List<PmResQuantityPriceDto> queryAllQuantityPrice(String resourceId);

    /**
     * 根据资源查询资源对应 project_cost_code表
     *
     * @param pmResourceDto
     * @return
     */
    public List<PmResourceCodesDto> queryAllCodeForResource(PmResourceDto pmResourceDto);

    /**
     * 根据资源查询资源对应的 pm_resource_roles表的对应角色
     *
     * @param pmResourceDto
     * @return
     */
    public List<PmResourceRolesDto> queryAllRoleForResource(PmResourceDto pmResourceDto);

    /**
     * 更新资源详情
     *
     * @param jsonObject
     * @return
     */
    public JSONObject updateResourceDetail(JSONObject jsonObject);

    /**
     * 查询出资源对应的备注信息
     *
     * @param jsonObject
     * @return
     */
    public JSONObject queryAllPmResourceNotesDtos(JSONObject jsonObject);

    /**
     * 添加资源之前的判断，是否可用用户被使用
     *
     * @param jo
     * @return
     */
    public JSONObject judgePmResource(JSONObject jo);
}
