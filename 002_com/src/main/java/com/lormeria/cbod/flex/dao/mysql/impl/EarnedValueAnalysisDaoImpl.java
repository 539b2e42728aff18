/*
 * Gathers earned value inputs from task tables over a caller-supplied JDBC connection:
 * per-resource task, date and price data, and per-project ratios of completed tasks to tasks due.
 * Both methods build SQL with one "or project_id=?" clause per id after a "1=0" seed, so an empty
 * id list matches no rows, and they bind the ids in list order. They pass null for connection and
 * session to closeSession, so the caller keeps the connection. Any exception is logged, and the
 * map built so far is returned.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.lormeria.cbod.bean.ResTaskDto;
import com.lormeria.cbod.flex.dao.inter.EarnedValueAnalysisDao;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 挣值分析dao实现类
 *
 */
public class EarnedValueAnalysisDaoImpl extends DbConnection implements EarnedValueAnalysisDao {
	private static Log log = LogFactory.getLog(EarnedValueAnalysisDaoImpl.class);
	/**
	 * 根据子项目id列表，按资源汇总任务资源信息,Map的key:资源id,Value:该资源的任务资源信息
	 * 
	 */
	public Map<String, ResTaskDto> getResTaskDtoListByProjectIdMap(List<String> childrenProjectIdList, Date currentDate,Boolean isExpectDate,
			Connection conn) {

		StringBuilder sql = new StringBuilder();
		// Only non-material resources on tasks of type 4 that have both an effective date and a
		// price unit are read; the "1=0" seed lets each project id be added as an OR alternative
		// without special-casing the first one.
		sql.append("SELECT c.price_unit,b.project_id,b.expect_start_date,b.expect_complete_date,b.actual_start_date,b.actual_complete_date,b.process_percent_complete_num,c.effective_date,a.resource_id,b.id,a.budget_number,a.actual_number FROM pm_task_resources a inner join pm_task b on a.task_id = b.id left join pm_res_quantity_price c on a.resource_id = c.resource_id where  a.res_type!='MATERIAL' and   b.task_type=4 and c.effective_date is not null and c.price_unit is not null and (1=0 ");
		
		for(String id:childrenProjectIdList){			
			sql.append(" or a.project_id=? ");
		}		
		sql.append(" ) ");
		
		//如果是按计划进度计算，则要在sql中判断任务的预计开始时间
		if(isExpectDate){
			// This placeholder comes after all project ids, so its bind index is one past the last
			// id.
			sql.append(" and b.expect_start_date<=? ");
		}
		
		// Rows arrive sorted by project, so when a resource spans several projects, the first
		// project in sort order supplies its project id, task id, percent and quantities.
		sql.append("  order by b.project_id ");

		ResultSet rs = null;
		PreparedStatement ps = null;
		Map<Date, BigDecimal> effectiveMap=null;
		ResTaskDto temp = null;
		Map<String,ResTaskDto> projectResMap = new HashMap<String,ResTaskDto>();
		

		try {
			ps = conn.prepareStatement(sql.toString());
			int index = 1;
			for(String id:childrenProjectIdList){
				ps.setString(index++, id);
			}
			if(isExpectDate){
				// After the id loop, index already points at the next slot: with 3 ids, slots 1 to
				// 3 hold ids and slot 4 gets the date.
				ps.setDate(index, new java.sql.Date(currentDate.getTime()));
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				
				// Column 9 is resource_id, so rows for the same resource merge into one entry.
				// Later rows only widen the expected date range and add prices; the budget and
				// actual numbers stay those of the first row.
				if(projectResMap.containsKey(rs.getString(9))){
					//如果已经包含了该资源信息,预计开始期取最小值，预计结束期取最大值
					temp=projectResMap.get(rs.getString(9));
					
					if(temp.getExpectStartDate().compareTo(rs.getDate(3))>0){
						temp.setExpectStartDate(rs.getDate(3));
					}
					if(temp.getExpectCompleteDate().compareTo(rs.getDate(4))<0){
						// A later completion date is kept only up to currentDate, so the stored
						// end never passes the analysis date.
						temp.setExpectCompleteDate(rs.getDate(4).compareTo(currentDate)<0 ? rs.getDate(4) : currentDate);
					}
					
					effectiveMap=temp.getEffectiveMap();
					//如果并不存在，才添加进去
					if(!effectiveMap.containsKey(rs.getDate(8))){
						effectiveMap.put(rs.getDate(8), rs.getBigDecimal(1));
					}
					
				}else{
					//如果不包含该资源信息，则新建
					temp=new ResTaskDto();
					temp.setProjectId(rs.getString(2));
					temp.setExpectStartDate(rs.getDate(3));
									
					// The expected completion date is capped at currentDate; a task due after it
					// is treated as ending on currentDate.
					if(rs.getDate(4).compareTo(currentDate)<0){
						temp.setExpectCompleteDate(rs.getDate(4));
					}else{
						temp.setExpectCompleteDate(currentDate);						
					}
					
					temp.setPercentCompleteNum(rs.getInt(7));
					temp.setTaskId(rs.getString(10));
					temp.setResourceBugetNum(rs.getBigDecimal(11));
					temp.setResourceActNum(rs.getBigDecimal(12));
					
					effectiveMap = new HashMap<Date,BigDecimal>();
					effectiveMap.put(rs.getDate(8), rs.getBigDecimal(1));
					temp.setEffectiveMap(effectiveMap);
					
				    projectResMap.put(rs.getString(9), temp);
				}				
				
			}
			return projectResMap;
			
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, null, null);
		}
		return projectResMap;
	}
	
	/**
	 * 得到项目或子项目的挣值分析的项目完成率，Key为项目Id，Value为项目完成率
	 */
	public Map<String,BigDecimal> getProjectCompletePercent(List<String> childrenProjectIdList, Date currentDate,
			Connection conn) {
	
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		//得到已完成任务数
		StringBuilder sql = new StringBuilder();
		sql.append("select count(id),project_id from pm_task where  task_type=4 and process_percent_complete_num=100 and (1=0 ");
		for(String id:childrenProjectIdList){			
			sql.append(" or project_id=? ");
		}		
		sql.append(" ) ");
		
		sql.append("  GROUP BY project_id");
		
		//得到当前应该已经完成的任务数（预计完成时间小于系统当前时间即可）
		StringBuilder sql2 = new StringBuilder();
		// Counts tasks whose expected completion is before currentDate, which are the tasks that
		// should be finished by now.
		sql2.append("select count( id),project_id from pm_task where task_type=4  and  expect_complete_date<?  and (1=0 ");
		for(String id:childrenProjectIdList){			
			sql2.append(" or project_id=? ");
		}		
		sql2.append(" ) ");
		
		sql2.append("  GROUP BY project_id");
		
		Map<String,Integer> actMap = new HashMap<String,Integer>();
		Map<String,Integer> expMap = new HashMap<String,Integer>();
		Map<String,BigDecimal> returnMap = new HashMap<String,BigDecimal>();
		try {
			ps = conn.prepareStatement(sql.toString());			
			int index = 1;
			for(String id:childrenProjectIdList){
				ps.setString(index++, id);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				if(rs.getString(2)!=null){
					actMap.put(rs.getString(2), rs.getInt(1));
				}
			}
			
			// The first result set and statement are closed before the variables are reused for
			// the second query.
			closeSession(rs, ps, null, null);
			ps = conn.prepareStatement(sql2.toString());
			// The date is bound first here, so the project ids start at index 2.
			ps.setDate(1, new java.sql.Date(currentDate.getTime()));
			index = 2;
			for(String id:childrenProjectIdList){
				ps.setString(index++, id);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				if(rs.getString(2)!=null){
					expMap.put(rs.getString(2), rs.getInt(1));
				}
			}
			
			// Every requested id gets an entry; it is 0 when either count is missing. That happens
			// when a project has no completed tasks or no tasks due yet.
			for(String id:childrenProjectIdList){
	            if(actMap.get(id)!=null && expMap.get(id)!=null){
	            	if(expMap.get(id)==0){
	            		returnMap.put(id, new BigDecimal(0));
	            		continue;
	            	}
	            	// Example: 3 completed of 4 due gives 0.75. The float is widened into
	            	// BigDecimal, so 1/3 yields a long binary-derived decimal, not 0.333. The
	            	// ratio can exceed 1 when tasks finish early.
	            	float temp = (float) actMap.get(id)/expMap.get(id);
	            	returnMap.put(id, new BigDecimal(temp));
	            }else{
	            	returnMap.put(id, new BigDecimal(0));
	            }
			}
			
			return returnMap;
			
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, null, null);
		}
		
		return returnMap;
	}
}
