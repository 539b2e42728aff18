package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.ResTaskDto;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 挣值分析所用数据的查询
 *
 */
public interface EarnedValueAnalysisDao {

	/**
	 * 获取 计算参数
	 * @param projectIdList
	 * @param optDate 查询日期
	 * @param initFlag 是否只生成初始数据
	 * @param conn
	 * @return
	 */
	public Map<String, ResTaskDto> getResTaskDtoListByProjectIdMap(List<String> projectIdList,Date optDate, Boolean initFlag, Connection conn);
	
	/**
	 * 获取项目的完成百分比
	 * @param projectIdList
	 * @param optDate (指定日期之前的数据)
	 * @param conn
	 * @return
	 */
	public Map<String, BigDecimal> getProjectCompletePercent(List<String> projectIdList,Date optDate,Connection conn);
}
