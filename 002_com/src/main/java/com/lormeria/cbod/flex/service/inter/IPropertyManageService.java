package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.flex.dm.bean.AttributeDto;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * Tree reads come back as typed AttributeDto objects, while all writes go through JSONObject.
 */
public interface IPropertyManageService {

    /**
     * 添加属性组信息
     *
     * @param data
     * @return
     */
    JSONObject addPropertyGroup(JSONObject data);

    /**
     * 获取属性树信息
     *
     * @return
     */
    List<AttributeDto> getPropertyTree();

    /**
     * 添加属性信息
     *
     * @param data
     * @return
     */
    JSONObject addProrety(JSONObject data);

    /**
     * Takes the id as a String, while loadPropertyById takes an int, so callers must convert
     * between the two forms.
     */
    boolean deleteProperty(String propertyId);

    /**
     * Updates a single property; groups go through updateProretyGroup instead.
     */
    JSONObject updateProrety(JSONObject data);

    /**
     * 根据属性ID加载属性信息
     *
     * @param attrId
     * @return
     */
    AttributeDto loadPropertyById(int attrId);

    /**
     * 更新属性组信息
     *
     * @param data
     * @return
     */
    JSONObject updateProretyGroup(JSONObject data);
}
