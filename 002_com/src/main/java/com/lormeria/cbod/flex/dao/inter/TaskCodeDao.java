package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.PCBStandardDto;
import com.lormeria.cbod.bean.TaskCode;
import com.lormeria.cbod.bean.TaskCodeUnitDto;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * All parameters arrive in a JSONObject. deleteCodes, updateCode and isCodeUsed also take the
 * TaskCode itself.
 */
public interface TaskCodeDao {
	// 获得所有的PCB Codes
	public List<TaskCode> getCodes(JSONObject jsonObject);
	
	// 添加PCB Codes
	public boolean addCodes(JSONObject jsonObject);
	
	// 删除PCB Codes
	public boolean deleteCodes(TaskCode taskCode, JSONObject jsonObject);
	
	// 更新PCB Codes
	public boolean updateCode(TaskCode taskCode, JSONObject jsonObject);
	
	// 检验PCB Code是否被标准占用
	public boolean isCodeUsed(TaskCode taskCode,JSONObject jo);
	
	// --------- PCB Unit
	// 获得所有的PCB Units
	public List<TaskCodeUnitDto> getUnits(JSONObject jsonObject);
	
	// 添加PCB Units
	public boolean addUnits(JSONObject jsonObject);
	
	// 删除PCB Units
	public boolean deleteUnits(JSONObject jsonObject);
	
	// 更新PCB Units
	public boolean updateUnit(JSONObject jsonObject);
	
	//  获得所有的PCB PCBStandard(消息)
	public List<PCBStandardDto> getPCBAllStandards(JSONObject jsonObject);
}
