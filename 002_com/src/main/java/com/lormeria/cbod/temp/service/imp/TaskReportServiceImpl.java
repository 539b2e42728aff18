/*
 * Turns timesheet and task-status input from the report screens into database work through a
 * TaskReportDao. insertTaskReportBatch converts DTOs to Pm entities and saves them as one batch.
 * insertTimeSheets and insertTimeSheetsWithObs first split new daily rows into inserts and updates
 * by matching them against stored rows with the same task and report date. They then hand these
 * lists to the DAO on a connection taken from a newly opened Hibernate session. Methods that open
 * a session release it in a finally block; the others delegate directly and return Boolean or 1/0
 * status codes.
 */
package com.lormeria.cbod.temp.service.imp;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.bean.PmTaskReportBatch;
import com.lormeria.cbod.bean.PmTaskReportStatus;
import com.lormeria.cbod.bean.PmTaskReportTime;
import com.lormeria.cbod.bean.ResourceDto;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectManageDaoImpl;
import com.lormeria.cbod.temp.bean.TaskReportStatusDto;
import com.lormeria.cbod.temp.bean.TaskReportTimeDto;
import com.lormeria.cbod.temp.bean.TimeSheetsDto;
import com.lormeria.cbod.temp.dao.imp.TaskReportDaoImpl;
import com.lormeria.cbod.temp.dao.inter.TaskReportDao;
import com.lormeria.cbod.temp.service.inter.TaskReportService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * 新建项目时，任务填报界面后台处理Service层接口实现类
 */

public class TaskReportServiceImpl extends DbConnection implements
		TaskReportService {
	private TaskReportDao taskReportDao = new TaskReportDaoImpl();
	
	private static Log log = LogFactory.getLog(TaskReportServiceImpl.class);

	/**
	 * 针对每个任务的填报批次插入填报任务、资源、变更信息
	 */
	@Override
	public Boolean insertTaskReportBatch(List<TaskReportTimeDto> reportTimeList,List<TaskReportStatusDto> reportStatusList) {
		// The batch entity gathers the checking user, the time rows and the status rows, and a
		// single DAO insert at the end decides the result.
		PmTaskReportBatch pmTaskReportBatch = new PmTaskReportBatch();
	    // 当前登录用户
		pmTaskReportBatch.setCheckUser(this.taskReportDao.getCheckUser());
		
		// 将时间填报转换为数据库实体Dto
		List<PmTaskReportTime> pmReportTimeList = new ArrayList<PmTaskReportTime>();
		// 设置task_id
		for (TaskReportTimeDto taskReportTimeDto : reportTimeList) {
			// Dto转换为实体
			PmTaskReportTime pmTaskReportTime = new PmTaskReportTime();
			// Each time row is linked to its PmTask, looked up by task id with one DAO call per
			// row.
			pmTaskReportTime.setReportTime(taskReportTimeDto.getReportTime());
			pmTaskReportTime.setRegularTime(taskReportTimeDto.getRegularTime());
			pmTaskReportTime.setOvertime(taskReportTimeDto.getOvertime());
			pmTaskReportTime.setPmTask(this.taskReportDao.getPmTaskById(taskReportTimeDto.getTaskId()));
			pmReportTimeList.add(pmTaskReportTime);
		}
        // Moving the rows into a HashSet keeps rows that PmTaskReportTime's equals and hashCode
        // treat as equal only once.
        Set<PmTaskReportTime> pmReportTimeSet = new HashSet<PmTaskReportTime>();
        pmReportTimeSet.addAll(pmReportTimeList);
		pmTaskReportBatch.setReportTimeList(pmReportTimeSet);
		
		// 将任务状态信息转换为数据库实体Dto		
		List<PmTaskReportStatus> pmTaskReportStatusList = new ArrayList<PmTaskReportStatus>();
		// 设置task_id
		for(TaskReportStatusDto taskReportStatusDto : reportStatusList){
			// Each status row also triggers updateTaskStatus for its task inside this loop, so
			// those updates are issued before the batch insert below runs.
			PmTaskReportStatus pmTaskReportStatus = new PmTaskReportStatus();
			pmTaskReportStatus.setExamStatus(taskReportStatusDto.getExamStatus());
			pmTaskReportStatus.setPercentage(taskReportStatusDto.getPercentage());
			pmTaskReportStatus.setPmTask(this.taskReportDao.getPmTaskById(taskReportStatusDto.getTaskId()));
			pmTaskReportStatusList.add(pmTaskReportStatus);
			// 更新该任务在PmTask表中的状态
			this.taskReportDao.updateTaskStatus(taskReportStatusDto.getTaskId());
		}	
		Set<PmTaskReportStatus> pmTaskReportStatusSet = new HashSet<PmTaskReportStatus>();
		pmTaskReportStatusSet.addAll(pmTaskReportStatusList);
		pmTaskReportBatch.setReportStatusList(pmTaskReportStatusSet);
		
		if(this.taskReportDao.insertTaskReportBatch(pmTaskReportBatch)){
			return true;
		}else{
			return false;
		}		
	}
	
	/**
	 * 通过状态筛选 获取任务记录下来填报
	 */
	@Override
	public List<TaskDto> selectTaskByStatus(String completeStatus,
			String startStatus, Date beginDate, Date endDate, String projectId) {
		Session session = HibernateSessionFactory.getSessionFactory().openSession();
		Connection conn = null;
		conn = session.connection();
		List<TaskDto> taskArray = new ArrayList<TaskDto>();
		try {
			// The third DAO argument is passed as null; the status and date filters come from the
			// caller.
			taskArray = this.taskReportDao.selectTaskByStatus(conn,projectId,null, completeStatus, startStatus,beginDate,endDate);
		} catch (Exception e) {
			// On failure the error is only logged, and the empty list created above is returned.
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
				if (session != null) {
					session.close();
				}
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}
		return taskArray;
	}

	@Override
	public int insertTimeSheets(List<TimeSheetsDto> taskResourceActNumList,List<TimeSheetsDto> timeSheetsDtoList,
			String comboboxStatus, Date lastDay, Date firstDay, int taskStatus,String projectId) {
		//更新资源最近实际完成数量
		//插入日报表的时间填报
		int status = 0;
		Session session = HibernateSessionFactory.getSessionFactory().openSession();
		Connection conn = session.connection();
		try {
			// Auto-commit is turned off so the timesheet writes and the resource update below are
			// committed or rolled back together.
			conn.setAutoCommit(false);
			//1.检测与该批次任务的填报时间段有重复和相同日期的批次---要更新旧的batchid的填报记录
			List<TimeSheetsDto> timeSheetsDtoListHad = this.taskReportDao.booleanHasBatchByDate(conn,comboboxStatus, lastDay, firstDay,taskStatus,projectId);
			//将开始时间、结束时间、批次号、批次状态分别与日报表时间填报进行比较，查出相同的批次和有可能非相同的批次
			List<TimeSheetsDto> updateList = new ArrayList<TimeSheetsDto>();
			List<TimeSheetsDto> deleteList = new ArrayList<TimeSheetsDto>();
			if(timeSheetsDtoListHad.size()>0){
				for (TimeSheetsDto dtoNew : timeSheetsDtoList) {
					for (TimeSheetsDto dto : timeSheetsDtoListHad) {
						// A new row matches a stored row when both have the same task id and the
						// same report date. Example: a stored row for task T on day D has status
						// "1" and normal duration 4, and a new row for T on D has 3. The new row
						// becomes 7, takes the stored batch id and goes to updateList, while the
						// stored row goes to deleteList.
						if(dto.getTaskId().equals(dtoNew.getTaskId())&&dto.getReportDateTime().compareTo(dtoNew.getReportDateTime())==0){
							//1.累积其实际完成时长 常时
							if("1".equals(dto.getApprovalStatus())){
								// Only a stored row with approval status "1" adds its duration;
								// otherwise the new row keeps its own duration.
								dtoNew.setNormalDuration(dto.getNormalDuration().add(dtoNew.getNormalDuration()));
							}
							//2.用旧日期对应的batchid来更新
							dtoNew.setBatchId(dto.getBatchId());
							updateList.add(dtoNew);
							deleteList.add(dto);
						}
					 }
				}
				//将新填的批次刪除
				for (int j = 0; j < updateList.size(); j++) {
					// List.remove(Object) drops the first equal element, leaving timeSheetsDtoList
					// with only rows that have no stored counterpart, that is, pure inserts.
					timeSheetsDtoList.remove(updateList.get(j));
				}
				//将要删除数据库批次也删除，因为要替换上新批次数据
				for (int k = 0; k < deleteList.size(); k++) {
					// After this loop timeSheetsDtoListHad holds only stored rows in the period
					// that no new row matched, and it goes to the DAO with the inserts and
					// updates.
					timeSheetsDtoListHad.remove(deleteList.get(k));
				}
			}
			if(this.taskReportDao.insertTimeSheets(conn,timeSheetsDtoList,updateList,timeSheetsDtoListHad)){
				// The resource actual-completion update runs only when the caller supplied rows,
				// and it uses the same connection so it shares the transaction.
				if(taskResourceActNumList.size()>0){
					//如果是任务填报就更新更新资源表的资源的实际完成时间
					this.taskReportDao.updateTaskResourceActNum(taskResourceActNumList,conn);
				}
				status = 1;
				
				new ProjectManageDaoImpl();
				
				conn.commit();
			}else {
				// A false DAO result rolls back everything written on this connection since
				// auto-commit was turned off.
				conn.rollback();
				status = 0;
			}
		} catch (SQLException e) {
			// The SQLException is logged, not rethrown; the finally block closes the connection
			// and session either way.
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			 this.closeSession(null, null, conn, session);
		}
		return status;
	}
	
	@Override
	public int reInsertTimeSheets(List<TimeSheetsDto> timeSheetsDtoList, String batchid) {
		int status = 0;
		// The DAO's Boolean result is turned into 1 for success and 0 for failure.
		if (this.taskReportDao.reInsertTimeSheets(timeSheetsDtoList, batchid)) {
			status = 1;
		} else {
			status = 0;
		}
		return status;
	}

	@Override
	public int insertTimeSheetsWithObs(Connection conn,List<TimeSheetsDto> timeSheetsDtoList,
			String comboxStatus, TaskDto currentTask) {
		//插入日报表的时间填报
		int status = 0;
		Session session = HibernateSessionFactory.getSessionFactory().openSession();
        // The conn argument is overwritten with the new session's connection, so all work below
        // uses that connection, which the finally block closes.
        conn = session.connection();
		//1.检测与该批次任务的填报时间段有重复和相同日期的批次---要更新旧的batchid的填报记录
		List<TimeSheetsDto> updateList = new ArrayList<TimeSheetsDto>();
		List<ResourceDto> personResList = new ArrayList<ResourceDto>();
		//用来保存每个人的旧批次的时间填报信息，可用map<uesrid,List>来存,key为userid value为用户时间填报日报表信息
		Map<String,List<TimeSheetsDto>> personAndReportMap = new HashMap<String, List<TimeSheetsDto>>();
		// Only PERSON resources get an entry, mapping the user id to that user's stored rows
		// between the task's actual start and actual finish. A later resource with the same user
		// id replaces the earlier entry, and a null type makes equals throw.
		for(ResourceDto taskRes :currentTask.getResourceList()){//获取所有处于该时间段内有重复和相同日期的，属于该thread下的相应的timesheets
			if(taskRes.getType().equals("PERSON")){
				personResList.add(taskRes);
				personAndReportMap.put(taskRes.getUserId(), this.taskReportDao.booleanHasBatchByDateForObs(conn,comboxStatus, currentTask.getActualFinish(), currentTask.getActualStart(),taskRes.getUserId()));
			}
		}
		for (TimeSheetsDto dtoNew : timeSheetsDtoList) {
			//已经报过时间的人
			if(personAndReportMap.containsKey(dtoNew.getReportUserId())){
				for(TimeSheetsDto dto :personAndReportMap.get(dtoNew.getReportUserId())){
					if(dto.getTaskId().equals(dtoNew.getTaskId())&&dto.getReportDateTime().compareTo(dtoNew.getReportDateTime())==0){
						//找到相同就是要update的集合
						updateList.add(dtoNew);
					}
				  //如果时间不同属于新添加的,不需要处理
				}
			}
			//如果人没有报过时间段，则属于新添加的不需要处理
		}
		//将新填的批次刪除
		for (int j = 0; j < updateList.size(); j++) {
			timeSheetsDtoList.remove(updateList.get(j));
		}
		try {
			// Commit is called only when the DAO reports success.
			if(this.taskReportDao.insertTimeSheetsWithObs(conn,timeSheetsDtoList,updateList)){
				conn.commit();
				status = 1;
			}else {
				status = 0;
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(null, null, conn, session);
		}
		return status;
	}

	@Override
	public List<TimeSheetsDto> getCurrentTimeSheets(Date lastDay, Date firstDay,
			int taskStatus) {
		return this.taskReportDao.getCurrentTimeSheets(lastDay, firstDay, taskStatus);
	}
	
	/**
	 * 获取 每个任务的其他资源列表
	 */
	@Override
	public List<PmResourceDto> getOtherResourcList(String taskId){
		return this.taskReportDao.getOtherResourcList(taskId);
	}

	@Override
	public int[] loadReportWay(String projectId) {
		// The project's report types are returned as the DAO's int array, unchanged.
		return this.taskReportDao.returnReportType(projectId);
	}
}
