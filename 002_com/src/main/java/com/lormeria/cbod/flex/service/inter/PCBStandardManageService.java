package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.bean.PCBStandardDto;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * pcb标准管理Service接口
 *
 */
public interface PCBStandardManageService {
    /**
     * 获取所有PCB标准信息方法
     *
     * @param json
     * @return
     */
    public List<PCBStandardDto> getPCBAllStandards(JSONObject json);
    
    /**
     * 保存或者更新PCB标准信息方法
     *
     * @param json
     * @return
     */
    public boolean addOrUpdatePcbStandard(JSONObject json);
}
