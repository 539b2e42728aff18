/*
 * Declares TPI score queries driven by a JSONObject of parameters. It also declares lookups of
 * work time, project data and a project's users.
 */
package com.lormeria.cbod.flex.dao.inter;
import com.hibernate.mapping.UserTable;

import com.lormeria.cbod.bean.TpiTotalDto;

import java.util.List;

import net.sf.json.JSONObject;

public interface TPIDao {
	// 获得TPI的总得分
	public List<TpiTotalDto> getTPITotal(JSONObject jsonParam);
	
	// 获得TPI的总得分（实测）
	public List<TpiTotalDto> getTPITotalAct(JSONObject jsonParam);
	
	/**
	 * Year, month and day are passed as three separate ints rather than as one date object.
	 */
	public int getWorkTime(int YEAR, int MONTH, int DAY);
	// 获得TPI的得分数据
	public List<TpiTotalDto> getAllTpiData(JSONObject jsonParam);
	public int getProData(int userId, int projectId, int task_code);

	public List<UserTable> getAllUser(int projectId);

}
