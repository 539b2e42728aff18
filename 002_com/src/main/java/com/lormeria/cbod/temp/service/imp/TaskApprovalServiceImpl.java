/*
 * Serves the timesheet approval screens by passing most calls straight to a TaskApprovalDAO, with
 * two pieces of logic of its own. listReportTimesheetsByBatchid reads a batch's rows and the
 * batch's date count, then reorders the rows block by block by report date. projectUserTree opens
 * a session and borrows its JDBC connection for two DAO queries. It then builds a two-level tree:
 * a project root whose children are the project's users, each user holding its own report rows.
 */
package com.lormeria.cbod.temp.service.imp;

import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.temp.bean.NoTaskReportDto;
import com.lormeria.cbod.temp.bean.NoTaskReportParameterDto;
import com.lormeria.cbod.temp.bean.NoTaskUserTreeDto;
import com.lormeria.cbod.temp.bean.PendingTimesheetsDto;
import com.lormeria.cbod.temp.bean.ReportTimesheetsDto;
import com.lormeria.cbod.temp.bean.SubmitTimesheetsDto;
import com.lormeria.cbod.temp.dao.imp.TaskApprovalDAOImpl;
import com.lormeria.cbod.temp.dao.inter.TaskApprovalDAO;
import com.lormeria.cbod.temp.service.inter.TaskApprovalService;

import edu.emory.mathcs.backport.java.util.Collections;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * 填报确认接口实现
 */
public class TaskApprovalServiceImpl extends DbConnection implements TaskApprovalService {
	/**确认数据接口**/
	private TaskApprovalDAO taskApprovalDAO = new TaskApprovalDAOImpl();
	
	private static Log log = LogFactory.getLog(TaskApprovalServiceImpl.class);
	
	/**
	 * 加载日报表中待确认填报记录
	 */
	@Override
	public List<PendingTimesheetsDto> getPendingTimesheets(String projectId) {
		List<PendingTimesheetsDto> returnList = taskApprovalDAO.getPendingTimesheets(projectId);		
		return returnList != null ? returnList : null;	}
	

	@Override
	public int getDateCountofTimesheets(String batchid) {
		return taskApprovalDAO.getDateCountofTimesheets(batchid);
	}
	
	@Override
	public Date getLastDateByBatchid(String batchid) {
		return taskApprovalDAO.getLastDateByBatchid(batchid);
	}
	
	@Override
	public Date getFirstDateByBatchid(String batchid) {
		return taskApprovalDAO.getFirstDateByBatchid(batchid);
	}

	/**
	 * 根据batchid 获取所有的填报信息并排序
	 * @param batchid
	 * @param approvalStatus
	 */
	@Override
	public List<ReportTimesheetsDto> listReportTimesheetsByBatchid(String batchid, String approvalStatus) {
		// Rows are taken in consecutive blocks of count, where count is the batch's date count,
		// and each block is sorted by report date on its own. The order between blocks stays as
		// the DAO returned it. For example, with count 5 and 10 rows, rows 1–5 are sorted, then
		// rows 6–10 are sorted and appended after them.
		List<ReportTimesheetsDto> list = taskApprovalDAO.listReportTimesheetsByBatchid(batchid, approvalStatus);
		int count = taskApprovalDAO.getDateCountofTimesheets(batchid);
		List<ReportTimesheetsDto> sortList = new ArrayList<ReportTimesheetsDto>();
		List<ReportTimesheetsDto> resultList = new ArrayList<ReportTimesheetsDto>();
		for (int i = 0; i < list.size(); i++) {
			sortList.add(list.get(i));
			// A count of zero makes this modulo throw ArithmeticException on the first row.
			if (((i + 1) % count) == 0) {
				Collections.sort(sortList, new Comparator<ReportTimesheetsDto>() {
					@Override
					public int compare(ReportTimesheetsDto first, ReportTimesheetsDto second) {
						return first.getReportDateTime().compareTo(second.getReportDateTime());
					}
				});
				resultList.addAll(sortList);
				sortList.clear();
			}
		}
		return resultList;
	}


	/**
	 * 根据当前的时间段更新时间填报的确认状态
	 * 
	 * @param submitList
	 * @param lastDate
	 * @param count
	 * @param firstDate
	 * @param reportUserId
	 */
	@Override
	public Boolean updateApprovalStatusOfTimesheets(List<SubmitTimesheetsDto> submitList, Date lastDate, int count, Date firstDate, String reportUserId) {
		return taskApprovalDAO.updateApprovalStatusOfTimesheets(submitList, lastDate, count, firstDate, reportUserId);
	}
	
	/**
	 * 填报确认树
	 */
	@Override
	public NoTaskUserTreeDto projectUserTree(NoTaskReportParameterDto param) {
		Session session = openSession();
		Connection conn = null;
		List<NoTaskUserTreeDto> userList = new ArrayList<NoTaskUserTreeDto>();
		List<NoTaskReportDto> allRepList = new ArrayList<NoTaskReportDto>();
		// The root is filled before any query, so it carries the project id and the default type
		// "project" even when no users or reports come back.
		NoTaskUserTreeDto treeDto = new NoTaskUserTreeDto();
		treeDto.setId(param.getProjectId());
		treeDto.setNodeName("项目成员");
		treeDto.setNodeType("project");
		try {
			conn = session.connection();
			userList = taskApprovalDAO.queryAllUserInProject(conn, param.getProjectId());
			if (userList.size() > 0) {
				// Report rows are fetched only when the project has at least one user, since with
				// no users no row could be attached.
				allRepList = taskApprovalDAO.projectUserReport(conn, param.getProjectId());
			}
			// Each report is attached to every user whose id equals its reportUserId, checking
			// every user against every report. The list is created on the first match, so users
			// without reports keep a null reportList and their original node type.
			for (NoTaskUserTreeDto userDto : userList) {
				for (NoTaskReportDto repDto : allRepList) {
					if (userDto.getId().equals(repDto.getReportUserId())) {
						if (userDto.getReportList() == null) {
							userDto.setReportList(new ArrayList<NoTaskReportDto>());
						}
						
						userDto.getReportList().add(repDto);
						if (!"person_have".equals(userDto.getNodeType())) {
							userDto.setNodeType("person_have");
						}
					}
				}
			}
			if (allRepList.size() > 0) {
				// The root becomes "project_have" whenever any report row exists for the project,
				// whether or not it matched a user.
				treeDto.setNodeType("project_have");
			}
			if (userList.size() > 0) {
				treeDto.setChildren(userList);
			}

			return treeDto;
		} catch (Exception ex) {
			// Failures are logged and rethrown unchecked; the finally block still releases the
			// connection and session.
			log.error(ex.getMessage());
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} finally {
			closeSession(null, null, conn, session);
		}
	}

}
