/*
 * Declares queries keyed by a list of project ids. They return resource date records, per-project
 * calendar maps and timesheet totals keyed by date. Each of these three takes a JDBC Connection
 * from the caller; getAllEpsDto takes none.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.EpsDto;
import com.lormeria.cbod.bean.ResourceDateDto;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ProjectRescourceCurveDao {
	
	public List<EpsDto> getAllEpsDto(Boolean isAll);
	
	 public List<ResourceDateDto> getResourceDateDtoListByProjectIdList(List<String > projectIdList, Connection conn);
     
     public Map<String, Map<Integer, Double>> getCalendarByProjectIdList(List<String > projectIdList, Connection conn);
     
     public Map<Date, BigDecimal> getTimeSheetsByProjectIdList(List<String > projectIdList, Connection conn, String userTimeZoneID, String userLanguage) ;

}
