/*
 * Declares bug-metric queries that each take a JSONObject of criteria and return a list of one DTO
 * type.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.BugDistribution;
import com.lormeria.cbod.bean.BugLeaveOverDto;
import com.lormeria.cbod.bean.BugResidenceTimeDto;
import com.lormeria.cbod.bean.PCBBaseDto;

import java.util.List;

import net.sf.json.JSONObject;

public interface PCBDao {
	public List<BugLeaveOverDto> getBugLeaveOver(JSONObject jsonObject);

	public List<BugDistribution> getBugDistribution(JSONObject jsonObject);

	/**
	 * getBugListTime also returns BugResidenceTimeDto from the same kind of JSONObject input.
	 */
	public List<BugResidenceTimeDto> getBugResidenceTime(JSONObject jsonObject);

	public List<PCBBaseDto> getPCBBase(JSONObject jsonObject);

	/**
	 * 各个状态下缺陷停留超过标准天数预警
	 * @param jsonObject
	 * @return
	 */
	public List<BugResidenceTimeDto> getBugListTime(JSONObject jsonObject);

}
