/*
 * Reads the current project's stage-4 rows from pm_task over the raw JDBC connection of a
 * Hibernate session, and also counts working days between two dates. The project id comes from
 * FlexUser.projectId(), not from a parameter. Both query methods join each row with the actual
 * durations that getProcessTaskDuration returns, keyed by task id; a task absent from that map
 * gets 0. Each query method closes the result set, statement, connection and session in finally,
 * and returns null after any exception. updateDuration counts days using a seven-entry weekly
 * calendar plus per-date exceptions.
 */
package com.lormeria.cbod.temp.dao.imp;

import com.lormeria.cbod.bean.CalendarWeekDto;
import com.lormeria.cbod.bean.DurationDto;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.MainDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.dao.mysql.impl.MainDAOImpl;
import com.lormeria.cbod.temp.bean.TaskDetailDto;
import com.lormeria.cbod.temp.dao.inter.TaskDetailDao;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 *    交周计划、偏差分析、进度详细 dao层实现类
 */
public class TaskDetailDaoImpl extends DbConnection implements TaskDetailDao{
	/**
	 * 日志输出 
	 */
	private static Log log = LogFactory.getLog(TaskDetailDaoImpl.class);
	/**
	 * 通用dao
	 */
	private MainDAO mainDao  = DAOFactory.getInstance().getMainDAO();
	/**
	 * 获取交周计划详细
	 */
	@Override
	public List<TaskDetailDto> listTaskDetailByProjectId(){
		List<TaskDetailDto> returnList = new ArrayList<TaskDetailDto>();
		//打开Session，获取Connection，后面执行sql
		Session session = openSession();
		Connection conn = session.connection();//获取原生的JDBC Connection.
		PreparedStatement ps = null;//声明sql语句预编译对象
		ResultSet rs = null;//声明执行语句后的结果集
		String projectId = FlexUser.projectId();
		
		//交周计划是以4阶段的任务来列表展示，所以交周计划中，不管是分组任务，还是普通任务，都由4阶段的任务展示
		String sql = "SELECT id,name,original_duration,actual_start_date,actual_complete_date,percent_complete_num from pm_task where project_id=? and task_type='4'" ;
		try {
			//1、选择项目下所有4阶段的任务
			//2、查出每个任务的实际工期
			
			Map<String,BigDecimal> actDuraMap = mainDao.getProcessTaskDuration(projectId, conn);
			
			// The project id is bound as a parameter, so it is never spliced into the SQL text.
			ps = conn.prepareStatement(sql);//预编译sql语句
			
			ps.setString(1, projectId);//设置projectId
			
			rs = ps.executeQuery();//执行sql语句，并接收结果集
			TaskDetailDto tempObj = null;
			while(rs.next()){
				tempObj = new TaskDetailDto();
				tempObj.setId(rs.getString(1));//id
				tempObj.setName(rs.getString(2));//任务名称
				tempObj.setOriginalDuration(rs.getBigDecimal(3));//计划工期 ： 预计工期
				// A null map, or a task with no entry in it, leaves the actual duration at 0, so
				// the remaining duration equals the planned one.
				if(actDuraMap!=null){
					if(actDuraMap.containsKey(tempObj.getId())){
						tempObj.setActualDuration(actDuraMap.get(tempObj.getId()));//设置实际工期
					}else{
						tempObj.setActualDuration(new BigDecimal(0));//设置实际工期
					}
				}else{
					tempObj.setActualDuration(new BigDecimal(0));//设置实际工期
				}
				// Remaining = planned - actual, e.g. planned 10 and actual 3 give 7. A null
				// original_duration makes subtract throw, so control goes to the catch and the
				// whole call returns null.
				tempObj.setSurplusDuration(tempObj.getOriginalDuration().subtract(tempObj.getActualDuration()));//剩余工期 ： 预计工期-实际工期
				returnList.add(tempObj);
			}
		    // Returning here still runs finally, which closes the resources after the list is
		    // fully built.
		    return returnList;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnList = null;
		} finally{
			closeSession(rs, ps,conn,session);
		}
		// After an exception, the caller gets null, not a partial list.
		// The finally block has already closed the session.
		return returnList;
	}
	
	/**
	 * 获取甘特图要显示的任务
	 */
	@Override
	public List<TaskDto> getTasksProgressByProjectId() {
		Session session = openSession();
		Connection conn = session.connection();//获取原生的JDBC Connection.
		String sql = "SELECT id,name,original_duration,actual_duration,task_type,parent_id,actual_start_date,actual_complete_date,expect_start_date,expect_complete_date,percent_complete_num,duration_percent,sequence,project_id,complete_status,process_percent_complete_num  FROM pm_task  where project_id=? and  task_type='4' ";
        ResultSet rs=null;
        PreparedStatement prest = null;
        List<TaskDto> resultList = new ArrayList<TaskDto>();
        String projectId = FlexUser.projectId();
        // This local MainDAOImpl hides the mainDao field inside this method.
        MainDAO mainDao = new MainDAOImpl();
        try {
        	Map<String,BigDecimal> actDuraMap = mainDao.getProcessTaskDuration(projectId, conn);
        	// The result set is scroll-sensitive but is only read forward by the loop below.
        	prest = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			 rs = prest.executeQuery();
			 	// Declared outside the loop, but every branch below assigns it, so no task
			 	// inherits the previous task's status.
			 	String status="noStart";
	            while (rs != null && rs.next()) {
	            	TaskDto task = new TaskDto();
	            	task.setuID(rs.getString("id"));
	            	task.setName(rs.getString("name"));
	            	task.setOriginalDuration(rs.getBigDecimal("original_duration"));
	            	task.setParentId(rs.getString("parent_id"));
	            	task.setActualStart(rs.getDate("actual_start_date"));
	            	task.setActualFinish(rs.getDate("actual_complete_date"));
	            	task.setExpectStart(rs.getDate("expect_start_date"));
	            	task.setExpectFinish(rs.getDate("expect_complete_date"));
	            	task.setPercentComplete(rs.getInt("percent_complete_num"));
	            	task.setDurationPercent(rs.getBigDecimal("duration_percent"));
	            	task.setSequence(rs.getInt("sequence"));
	            	task.setProjectId(rs.getString("project_id"));
	            	task.setCompleteStatus(rs.getString("complete_status"));
	            	task.setGanttType(rs.getString("task_type"));
	            	task.setProcessPercentCompleteNum(rs.getInt("process_percent_complete_num"));
	            	if(actDuraMap!=null){
						if(actDuraMap.containsKey(task.getuID())){
							task.setActualDuration(actDuraMap.get(task.getuID()));//设置实际工期
						}else{
							task.setActualDuration(new BigDecimal(0));//设置实际工期
						}
					}else{
						task.setActualDuration(new BigDecimal(0));//设置实际工期
					}
	            	// rs.getInt gives 0 for a SQL null, so a task with no process percentage is
	            	// treated as still in progress.
	            	if(task.getProcessPercentCompleteNum()>=100){
	            		//已完成任务,分为延迟完成、按时完成、提前完成
	            		if(task.getActualFinish()!=null){
	            			// Compares the actual finish with the expected finish, e.g. actual
	            			// finish one day after expected gives "delay". A null expected finish
	            			// makes compareTo throw, and the method then returns null.
	            			int equalResult=task.getActualFinish().compareTo(task.getExpectFinish());
	            			if(equalResult==0){
	            				//按时完成
	            				status="finish";
	            			}else if(equalResult>0){
	            				//延迟完成
	            				status="delay";
	            			}else{
	            				//提前完成
	            				status="finishEarly";
	            			}
	            		}else{
	            			//如果没有完成日期的话，按照开始日期来算
	            			if(task.getActualStart()!=null){
	            				// A task at 100% with no finish date is classed only by its start,
	            				// so its status reads the same as that of a running task.
	            				int equalResult=task.getActualStart().compareTo(task.getExpectStart());
		            			if(equalResult==0){
		            				//按时开始
		            				status="start";
		            			}else if(equalResult>0){
		            				//延迟开始
		            				status="startExtended";
		            			}else{
		            				//提前开始
		            				status="startEarly";
		            			}
	            			}else{
	            				//没有实际开始日期，说明还没开始
	            				//没有实际开始日期的话，按照当前时间来算
	            				int equalResult=new Date().compareTo(task.getExpectStart());
	            				// Any moment at or after the expected start counts as late. new
	            				// Date() carries the time of day, so only a current time before
	            				// the expected start gives "noStart".
	            				if(equalResult<0){
	            					//说明还没开始
	            					status="noStart";
	            				}else{
	            					//说明延迟还没开始
	            					status="noStartExtended";
	            				}
	            			}
	            		}
	            	}else{
	            		//还在进行中
	            		if(task.getActualStart()!=null){
	            			// Same start-date rule as the completed-task branch: later than
	            			// expected gives "startExtended", earlier gives "startEarly".
	            			int equalResult=task.getActualStart().compareTo(task.getExpectStart());
	            			if(equalResult==0){
	            				//按时开始
	            				status="start";
	            			}else if(equalResult>0){
	            				//延迟开始
	            				status="startExtended";
	            			}else{
	            				//提前开始
	            				status="startEarly";
	            			}
	            		}else{
	            			//没有实际开始时间，说明没开始
	            			//没有实际开始日期的话，按照当前时间来算
            				int equalResult=new Date().compareTo(task.getExpectStart());
            				if(equalResult<0){
            					//说明还没开始
            					status="noStart";
            				}else{
            					//说明延迟还没开始
            					status="noStartExtended";
            				}
	            		}
	            	}
	            	task.setStatus(status);//设置基于实际时间的状态
	            	// Every task built here is marked non-critical.
	            	task.setCritical(0);
	            	resultList.add(task);
				 }
			return resultList;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
		} finally{
			closeSession(rs, prest, conn, session);
		}
		return null;
	}	
	
	/**
	 * 根据开始日期和结束日期，计算任务持续的工作日
	 * @param expectStartDate 期望开始日期
	 * @param expectCompleteDate 期望结束日期
	 * @param duration 该任务持续时间
	 * @param calendarWeekList 每周休息工作信息
	 * @param exceptWorkMap 非工作日设置信息
	 * return DurationDto 实体，包含开始日期、期望结束日期和计算出的duration
	 */
	@Override
	public DurationDto updateDuration(Date expectStartDate, Date expectCompleteDate,
			BigDecimal duration,List<CalendarWeekDto> calendarWeekList,HashMap<Date,Float> exceptWorkMap) {
		//将开始日期、结束日期和duration用实体包装起来供传出
		DurationDto durationDto = new DurationDto();
		//finish date 和期望结束日期一样
		durationDto.setStartDate(expectStartDate);
		// The finish date is passed through unchanged; only the duration is computed.
		durationDto.setFinistDate(expectCompleteDate);
		// Uses the default time zone and locale, which decide the day of week and day boundaries.
		Calendar calendar=Calendar.getInstance(); 
		calendar.setTime(expectStartDate);
		int tempdayOfWeek=0;	
		int tempduration=0;
		// Counts each day from the start up to, but not including, the end instant. The last day
		// is handled after the loop. If the start is not before the end, the loop never runs.
		while(calendar.getTime().before(expectCompleteDate)){
			//Calendar默认星期日是1，星期六是7，所以获取从数据库取出来的星期时，需要-1，才是Calendar内部真实的星期
			tempdayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			// DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so the list needs seven entries ordered
			// Sunday first. A shorter list throws IndexOutOfBoundsException. The "YES" test is
			// case-sensitive.
			if(calendarWeekList.get(tempdayOfWeek-1).getIsWork().equals("YES")){
				//如果不是每周休息日
				//判断这一天是否存在非工作日管理
				if(exceptWorkMap.containsKey(calendar.getTime())){
					//表示有非工作日管理
					if(exceptWorkMap.get(calendar.getTime())>0){
						//表示，有非工作日管理，并且改天的休息时间大于0，所以这天可以作为工作日
						tempduration++;
					}else{
						//表示，有非工作日管理，并且改天的休息时间小于等于0，所以这天不可以作为工作日，直接进入下一天
					}
				}else{
					//表示没有非工作日管理，那么这天可以作为工作日
					tempduration++;
				}
			}else{
				//如果是每周休息日
				//判断这一天是否存在非工作日管理
				if(exceptWorkMap.containsKey(calendar.getTime())){
					//表示有非工作日管理
					if(exceptWorkMap.get(calendar.getTime())>0){
						//表示，有非工作日管理，并且改天的休息时间大于0，所以这天可以作为工作日
						tempduration++;
					}else{
						//表示，有非工作日管理，并且改天的休息时间小于等于0，所以这天不可以作为工作日，直接进入下一天
						
					}
				}else{
					//表示没有非工作日管理，那么这天不可以作为工作日，直接进入下一天
				}
			}
			// DAY_OF_YEAR addition rolls over month and year ends.
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		//最后一个日期的处理和前面的几乎一样，唯一不同的就是不用再往后加一天(因为期望结束日期当天也是包含在持续时间内的)
		tempdayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		if(calendarWeekList.get(tempdayOfWeek-1).getIsWork().equals("YES")){
			//如果不是每周休息日
			//判断这一天是否存在非工作日管理
			tempduration++;//多加一天，由于最后一天也是属于持续时间包括的日期
			if(exceptWorkMap.containsKey(calendar.getTime())){
				//表示有非工作日管理
				if(exceptWorkMap.get(calendar.getTime())<=0){
					//表示，有非工作日管理，并且改天的休息时间小于等于0，所以这天不可以作为工作日
					tempduration--;
				}else{
					//表示，有非工作日管理，并且改天的休息时间大于0，所以这天可以作为工作日，持续工时不用动
					
				}
			}else{
				//表示没有非工作日管理，那么这天可以作为工作日，持续工时不用动
			}
		}else{
			//如果是每周休息日
			//判断这一天是否存在非工作日管理
			if(exceptWorkMap.containsKey(calendar.getTime())){
				//表示有非工作日管理
				if(exceptWorkMap.get(calendar.getTime())>0){
					//表示，有非工作日管理，并且改天的休息时间大于0，所以说明这天是可以作为工作日
					tempduration++;
				}else{
					//表示，有非工作日管理，并且改天的休息时间小于等于0，所以这天不可以作为工作日
				}
			}else{
				//表示没有非工作日管理，那么这天不可以作为工作日
				
			}
		}
		// The result is a whole number of days; the incoming duration argument does not enter the
		// count.
		durationDto.setDuration(new BigDecimal(tempduration));
		return durationDto;
	}

}
