/*
 * Stores and reads project templates, and writes an imported project plan into MySQL tables
 * through a JDBC connection taken from a Hibernate session. The self-contained methods open their
 * own session, run one or two statements, and pass everything to closeSession in a finally block;
 * on SQLException they log it and return the list built so far or -1. The import helpers instead
 * take the caller's Connection, neither commit nor close it, and let exceptions propagate, so the
 * caller owns the transaction. insertTaskList and insertImportPlan chain task rows, project dates
 * and predecessor links, switching MySQL foreign key checks around the writes.
 * updateExpectCompleteDate touches no database and only computes start and finish dates from a
 * weekly work calendar.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.AssignDocDto;
import com.lormeria.cbod.bean.CalendarWeekDto;
import com.lormeria.cbod.bean.DurationDto;
import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.LinkDto;
import com.lormeria.cbod.bean.PmTaskCodeDto;
import com.lormeria.cbod.bean.ProjectDocumentDto;
import com.lormeria.cbod.bean.ProjectForXmlDto;
import com.hibernate.mapping.ProjectTable;
import com.lormeria.cbod.bean.ProjectTemplateDto;
import com.lormeria.cbod.bean.TaskCodeDto;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.flex.dao.inter.TempletManageDao;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Connection handling comes from DbConnection through openSession and closeSession; every method
 * here gets its connection either that way or from its caller.
 */
public class TempletManageDaoImpl extends DbConnection implements TempletManageDao {

	private static Log log = LogFactory.getLog(TempletManageDaoImpl.class);
	/**
	 * Lists every template for tenant "1", oldest first by createDate; rows read before a failure
	 * stay in the returned list.
	 */
	public List<ProjectTemplateDto> getProjectTemplet() {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		ProjectTemplateDto dto = null;
		String sql = "select id,project_id,fileName,createDate,name from pm_project_templet where tenant_id=? order by createDate";
		List<ProjectTemplateDto> list = new ArrayList<ProjectTemplateDto>();
		try {
			session = openSession();
			conn = session.connection();
			pre = conn.prepareStatement(sql);
			pre.setString(1, "1");
			rs = pre.executeQuery();
			while (rs.next()) {
				dto = new ProjectTemplateDto();
				dto.setId(rs.getString(1));
				dto.setProjectId(rs.getString(2));
				dto.setFileName(rs.getString(3));
				dto.setCreateDate(rs.getString(4));
				dto.setName(rs.getString(5));
				list.add(dto);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return list;
		} finally {
			// Runs on both the normal return and the error return, so the result set, statement,
			// connection and session are always handed back.
			closeSession(rs, pre, conn, session);
		}
	}
	
	public List<EpsForPortDto> getAllEps() {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		EpsForPortDto dto = null;
		// The left join keeps EPS rows that have no pm_project_info row; for those, column 10
		// (def_calendar) comes back null.
		String sql_eps_all = "select pe.id,name,parent_id,expected_start_date,expected_complete_date,actual_start_date,actual_complete_date,original_duration,actual_duration,ppi.calendar_id def_calendar,eps_type,status from pm_eps pe left join pm_project_info ppi on pe.id=ppi.project_id  where  isDelete=0 and tenant_id=?";
		List<EpsForPortDto> list = new ArrayList<EpsForPortDto>();
		try {
			session = openSession();
			conn = session.connection();
			pre = conn.prepareStatement(sql_eps_all);
			pre.setString(1, "1");
			rs = pre.executeQuery();
			while (rs.next()) {
				dto = new EpsForPortDto();
				dto.setId(rs.getString(1));
				dto.setEpsName(rs.getString(2));
				dto.setParentId(rs.getString(3));
				dto.setStartDate(rs.getTimestamp(4));
				dto.setFinishDate(rs.getTimestamp(5));
				dto.setActualStartDate(rs.getTimestamp(6));
				dto.setActualFinishDate(rs.getTimestamp(7));
				dto.setOriginalDuration(rs.getBigDecimal(8));
				dto.setActualDuration(rs.getBigDecimal(9));
				dto.setDefCalendar(rs.getString(10));
				dto.setEps_type(rs.getString(11));
				dto.setStatus(rs.getString(12));
				list.add(dto);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return list;
		} finally {
			closeSession(rs, pre, conn, session);
		}
	}
	/**
	 * Returns the EPS node that a template points to, with only id and name filled in; an unknown
	 * template id yields an empty list.
	 */
	public List<EpsForPortDto> getProjectForTemplate(String id) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		EpsForPortDto dto = null;
		String sql = "select pe.id,pe.`name` from pm_eps pe INNER JOIN pm_project_templet ppt on ppt.project_id = pe.id where ppt.id = ?";
		List<EpsForPortDto> list = new ArrayList<EpsForPortDto>();
		try {
			session = openSession();
			conn = session.connection();
			pre = conn.prepareStatement(sql);
			pre.setString(1, id);
			rs = pre.executeQuery();
			while (rs.next()) {
				dto = new EpsForPortDto();
				dto.setId(rs.getString(1));
				dto.setEpsName(rs.getString(2));
				list.add(dto);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return list;
		} finally {
			closeSession(rs, pre, conn, session);
		}
	}

	/**
	 * Returns the executeUpdate count, so 1 when the row is written and -1 when a SQLException is
	 * caught.
	 */
	public int addProjectTemplet(String projectId, String fileName, String name) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		int bak = -1;
		// Values are bound by position with no column list, so the six parameters must stay in the
		// table's own column order.
		String sql = "insert into  pm_project_templet values(?,?,?,?,?,?)";
		try {
			session = openSession();		
			conn = session.connection();	
			// With auto-commit on, the insert takes effect as soon as executeUpdate returns, with
			// no explicit commit.
			conn.setAutoCommit(true);			
			pre = conn.prepareStatement(sql);
			pre.setString(1, UUUid.getUUID());
			pre.setString(2, projectId);
			pre.setString(3, fileName);
			pre.setTimestamp(4,StringUtil.getNow());
			pre.setString(5, name);
			pre.setString(6, "1");
			bak = pre.executeUpdate();			
		} catch (SQLException e) {
			log.error(e.getMessage());
			bak = -1;
			e.printStackTrace();
		} finally {			
			closeSession(null,pre,conn, session);
		}
		return bak;
	}
	/**
	 * Gathers two groups into one list: first the templates whose project is marked deleted, then
	 * the templates with no project at all.
	 */
	public List<ProjectTemplateDto> getNullProjectTemplet() {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pre = null;
		ResultSet rs = null;
		// The WHERE filter on pe.isDelete drops rows with no matching pm_eps row, so this left
		// join returns only templates whose project exists and has isDelete=1.
		String sql_deletePro = "select ppt.id,project_id,fileName,createDate,ppt.name from pm_project_templet ppt left join pm_eps pe on ppt.project_id =pe.id where pe.isDelete=1 and pe.tenant_id=?";
		String sql_importTem = "select id,project_id,fileName,createDate,name from pm_project_templet where project_id is null and tenant_id=? order by createDate";
		List<ProjectTemplateDto> list = new ArrayList<ProjectTemplateDto>();
		try {
			pre = conn.prepareStatement(sql_deletePro);
			pre.setString(1, "1");
			rs = pre.executeQuery();
			while (rs.next()) {
				ProjectTemplateDto dto = new ProjectTemplateDto();
				dto.setId(rs.getString(1));
				dto.setProjectId(rs.getString(2));
				dto.setFileName(rs.getString(3));
				dto.setCreateDate(rs.getString(4));
				dto.setName(rs.getString(5));
				list.add(dto);
			}
			// The first result set and statement are closed here because both variables are about
			// to be reused; the finally block only sees the second pair.
			rs.close();
			pre.close();
			pre = conn.prepareStatement(sql_importTem);
			pre.setString(1, "1");
			rs = pre.executeQuery();
			while (rs.next()) {
				ProjectTemplateDto dto = new ProjectTemplateDto();
				dto.setId(rs.getString(1));
				dto.setProjectId(rs.getString(2));
				dto.setFileName(rs.getString(3));
				dto.setCreateDate(rs.getString(4));
				dto.setName(rs.getString(5));
				list.add(dto);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return list;
		} finally {
			closeSession(rs,pre,conn,session);
		}
	}

	/**
	 * Deletes all given templates in one transaction and returns 1 when the batch reports one
	 * result per input row, otherwise -1.
	 */
	public int deleteTemplate(List<ProjectTemplateDto> deleteList) {
		int bak = -1;
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pre = null;
		String sql_deletePro = "delete from pm_project_templet where id=?";
		try {
			conn.setAutoCommit(false);
			pre = conn.prepareStatement(sql_deletePro);
			// A null list throws NullPointerException, which the SQLException handler does not
			// catch, so no rollback runs, though the finally block still does.
			for (ProjectTemplateDto del : deleteList) {
				pre.setString(1, del.getId());
				pre.addBatch();
			}
			int[] tem = pre.executeBatch();
			// Only the number of batch results is compared, not each row count; an id that matches
			// no row still counts, so for three ids the result is 1 whenever the driver returns
			// three counts.
			if(tem.length - deleteList.size()==0){
				bak = 1;
			}
			// Commit happens even when the counts differ, so a -1 return here does not mean the
			// deletes were undone.
			conn.commit();
		    return bak;
		} catch (SQLException e) {
			log.error(e.getMessage());
			bak = -1;
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
			return bak;
		}finally{
			closeSession(null,pre,conn,session);
		}
	}

	/**
	 * Renames each template in one batch and stamps createDate with the current time as a
	 * "yyyy-MM-dd HH:mm:ss" string; returns 1, or -1 on error, as in deleteTemplate.
	 */
	public int updateTemaplate(List<ProjectTemplateDto> updateList) {
		int bak = -1;
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pre = null;
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sql_deletePro = "update  pm_project_templet set name=?,createDate=? where id=?";
		try {
			conn.setAutoCommit(false);
			pre = conn.prepareStatement(sql_deletePro);
			for (ProjectTemplateDto upd : updateList) {
				pre.setString(1, upd.getName());
				// A new Date is taken per row, so rows in one batch can get timestamps a second
				// apart.
				pre.setString(2,sdfDate.format(new Date()));
				pre.setString(3, upd.getId());
				pre.addBatch();
			}
			int[] tem = pre.executeBatch();
			if(tem.length - updateList.size()==0){
				bak = 1;
			}
			conn.commit();
		    return bak;
		} catch (SQLException e) {
			log.error(e.getMessage());		
			bak = -1;
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());				
				e1.printStackTrace();
			}
			e.printStackTrace();
			return bak;
		}finally{
			closeSession(null,pre,conn,session);
		}
	}
	
	/**
	 * Moves the start forward to the first working day, then steps one calendar day at a time to
	 * reach the finish, skipping days the week list marks "NO". The list is read with index 0 as
	 * Sunday, so it needs an entry for each of the seven weekdays.
	 */
	public DurationDto updateExpectCompleteDate(Date expectStartDate,Date expectCompleteDate,BigDecimal duration,List<CalendarWeekDto> calendarWeekList){
		DurationDto durationDto = new DurationDto();		
		Calendar calendar=Calendar.getInstance();//java.util包   
		calendar.setFirstDayOfWeek(Calendar.MONDAY);// 将第一天设置为星期一 
		calendar.setTime(expectStartDate);
		// DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday) whatever setFirstDayOfWeek says, and it is
		// used, less one, as the list index below.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		int addDay = 0;
		Boolean hasWork = false;
		// Counts non-working days from the start weekday up to the end of the list. Start on
		// Thursday (index 4) marked NO and Friday (5) marked YES: addDay is 1 and the start
		// becomes Friday. If no later day is YES, the scan stops at Saturday and the count covers
		// the remaining days.
		for(int i=dayOfWeek;i<calendarWeekList.size();i++){
			if(calendarWeekList.get(i).getIsWork().equals("YES")){
				hasWork = true;
				break;
			}else{
				addDay++;
			}
		}
		// A lenient Calendar carries an overflowing day into the next month, so day 31 plus 1
		// becomes the 1st of the following month.
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + addDay);
		durationDto.setStartDate(calendar.getTime());
		System.out.println("开始日期："+calendar.getTime());
		calendar.clear();
		addDay = 0;
		calendar.setTime(durationDto.getStartDate());
		// The start day counts as the first day of work, hence minus one: a duration of 3.2 rounds
		// up to 4 and gives 3 steps. A duration of 0 or 1 gives no steps, and the finish equals
		// the start.
		int tempDuretion = (int)(Math.ceil(duration.doubleValue()) - 1);
		// 遇到非工作日时延长一天
		for(int i=0;i<tempDuretion;i++){
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
			System.out.println(calendar.getTime());
			// Raising tempDuretion makes the loop run once more because the condition re-reads it.
			// Start Friday, duration 2, weekends NO: the step to Saturday adds one, the step to
			// Sunday adds one, and the third step lands on Monday, which becomes the finish.
			if(calendarWeekList.get((calendar.getTime()).getDay()).getIsWork().equals("NO")){
				tempDuretion = tempDuretion+1;
			}
		}
		durationDto.setDuration(duration);
		durationDto.setFinistDate(calendar.getTime());
		System.out.println("结束日期"+calendar.getTime());
		return durationDto;
	}
	/**
	 * 初始化 Task(Activity)
	 * @param pmProject
	 */
	public void insertTaskList(ProjectTable project, ProjectForXmlDto pmProject, Connection conn) throws Exception {
		// Steps run in this order on the caller's connection: batch-insert the tasks, write the
		// project's duration and dates, insert the predecessor links, then switch foreign key
		// checks on. Nothing here commits.
		String sql = "INSERT INTO pm_task_plan (id,name,original_duration,expect_start_date,expect_complete_date,parent_id,project_id,task_type,responsible_user,sequence,tenant_id) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
		PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_INSENSITIVE,   //设置游标可以上下滚动
				ResultSet.CONCUR_READ_ONLY);
		for (TaskDto taskDto : pmProject.getTasks()) {
			prest.setString(1, taskDto.getNewTaskId());
			prest.setString(2, taskDto.getName());
			prest.setBigDecimal(3, taskDto.getOriginalDuration());
			prest.setString(4, StringUtil.getFormatDate(taskDto.getExpectStart()));
			prest.setString(5, StringUtil.getFormatDate(taskDto.getExpectFinish()));
			prest.setObject(6, taskDto.getParentId());
			// project_id comes from the ProjectTable, while tenant_id in column 11 takes
			// project.getManager() as a string.
			prest.setString(7, project.getId()+"");
			prest.setString(8, taskDto.getGanttType());
			prest.setString(9, project.getLoginUserid());
			prest.setInt(10, taskDto.getSequence());
			prest.setString(11, project.getManager()+"");
			prest.addBatch();
		}
		prest.executeBatch();
		prest.close();
		updateProjectDuration(project,pmProject,conn);

		// 添加导入项目的前置后置关系
		insertpredecessorLinkTaskList(project,pmProject,conn);
		// This turns foreign key checks back on for the caller's connection. FOREIGN_KEY_CHECKS is a
		// MySQL session setting and stays on until set again.
		setFOREIGN_KEY_CHECKS(true,conn);
	}
	
	 /**
     * 添加前置后置关系
     * @param pmProject
     * @throws Exception
     */
    public void insertpredecessorLinkTaskList(ProjectTable project, ProjectForXmlDto pmProject, Connection conn) throws Exception {
        // Writes one logic row per predecessor link, each with a fresh UUID, tied to the project
        // and to the tenant taken from project.getManager().
        String sql = "INSERT INTO pm_task_logic_plan (id,current_task_id,pre_task_id,logic_type,delay,tenant_id,project_id) VALUES (?,?,?,?,?,?,?)";
        PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        for (LinkDto predecessorLinkDto : pmProject.getPredecessorLinks()) {
            prest.setString(1, UUUid.getUUID());
            prest.setString(2, predecessorLinkDto.getCurrentTaskId());
            prest.setString(3, predecessorLinkDto.getPreTaksId());
            // The numeric link type becomes a two-letter code through changeType, so type 1 is
            // stored as "FS".
            prest.setString(4, changeType(predecessorLinkDto.getPreTaskType()));
            prest.setBigDecimal(5, new BigDecimal(predecessorLinkDto.getLinkLag()));
            prest.setString(6, project.getManager()+"");
            prest.setString(7, project.getId()+"");
            prest.addBatch();
        }
        prest.executeBatch();
        prest.close();
    }
    
    /** 
     * 依赖关系类型
     * @param type
     * @return
     */
    	public String changeType(int type) {
    		// Maps 0 to FF, 1 to FS, 2 to SF and 3 to SS; any other value returns an empty string
    		// instead of failing.
    		switch (type) {
    		case 0:
    		  return "FF";
    		case 1:
    		  return "FS";
    		case 2:
    			return "SF";
    		case 3:
    			return "SS";
    		}
			return "";
    	}
	
	/**
	 * 初始化TaskCodeGroup
	 * @param pmProject
	 */
	public void insertTaskCodeGroup(ProjectTable project, ProjectForXmlDto pmProject, Connection conn) throws Exception {
		// Writes the single task-code group row; its id, read from getPmTaskCodeGroupDto, is the
		// same id that updateProOtherinfo and insertTaskCodeList store as a reference.
		String sql = "insert into pm_task_codes_define(id,define_type,name,max_length,is_confidential,eps_or_project_id,sequence,tenant_id) values(?,?,?,?,?,?,?,?)";
		PreparedStatement stmt = null;
		stmt = conn.prepareStatement(sql);
		stmt.setString(1, pmProject.getPmTaskCodeGroupDto().getId());
		stmt.setString(2, pmProject.getPmTaskCodeGroupDto().getDefine_type());
		// The project id is appended to the group name, so a group "Phase" imported into project
		// 42 is stored as "Phase_42".
		stmt.setString(3, pmProject.getPmTaskCodeGroupDto().getName()+"_"+project.getId());
		stmt.setString(4, pmProject.getPmTaskCodeGroupDto().getMax_length());
		stmt.setString(5, pmProject.getPmTaskCodeGroupDto().getIs_confidential());
		stmt.setString(6, pmProject.getPmTaskCodeGroupDto().getEps_or_project_id());
		stmt.setString(7, pmProject.getPmTaskCodeGroupDto().getSequence());
		stmt.setString(8, project.getManager()+"");
		stmt.executeUpdate();
	}
	
	/**
	 * 新增项目时设置ProjectOtherinfo
	 * @param pmProject
	 */
	public void updateProOtherinfo(ProjectTable project, ProjectForXmlDto pmProject, Connection conn) throws Exception {
		// Points the project's pm_project_info row at the imported task-code group by writing the
		// group id into taskcodedefine_id.
		PreparedStatement stmt = null;
		String sql = "update pm_project_info set taskcodedefine_id=? where project_id=? ";
		stmt = conn.prepareStatement(sql);
		
		String defineId = pmProject.getPmTaskCodeGroupDto().getId();
		stmt.setString(1, defineId);
		stmt.setString(2, project.getId()+"");
		stmt.executeUpdate();
	}
	
	/**
	 * 初始化TaskCodeList
	 * @param pmProject
	 */
	public void insertTaskCodeList(ProjectTable project, ProjectForXmlDto pmProject, Connection conn) throws Exception {	
		// Every imported code is stored flat: parent_id is null and sequence is 0, and define_id
		// is the group id of the project's task-code group.
		PreparedStatement stmt = null;
		String sql = "insert into pm_task_codes(id,code,description,define_id,parent_id,tenant_id,sequence) values(?,?,?,?,?,?,?)";
		stmt = conn.prepareStatement(sql);
		String defineId = pmProject.getPmTaskCodeGroupDto().getId();
		for (PmTaskCodeDto taskCode : pmProject.getTaskCodeList()) {
			stmt.setString(1, taskCode.getNewCodeId());
			stmt.setString(2, taskCode.getCode());
			stmt.setString(3, taskCode.getDescription());
			stmt.setString(4, defineId);
			stmt.setString(5, null);
			stmt.setString(6, project.getManager()+"");
			stmt.setInt(7, 0);
			stmt.addBatch();
		}
		stmt.executeBatch();
	}
	
	/**
	 * 初始化TaskAssignment
	 * @param pmProject
	 */
	public void insertTaskAssignmentList(ProjectTable project, ProjectForXmlDto pmProject, Connection conn) throws Exception {	
		// One reference row per assignment links a code id to a task id, each row with a fresh
		// UUID; the ids are used exactly as the DTO holds them.
		PreparedStatement stmt = null;
		String sql = "insert into pm_task_codes_ref_plan(id,code_id,task_id,tenant_id,project_id) values(?,?,?,?,?)";
		stmt = conn.prepareStatement(sql);
		
		for (TaskCodeDto assign : pmProject.getTaskCodeAssignments()) {
			stmt.setString(1, UUUid.getUUID());
			stmt.setString(2, assign.getTaskCodeId());
			stmt.setString(3, assign.getTaskId());
			stmt.setString(4, project.getManager()+"");
			stmt.setString(5, project.getId()+"");
			stmt.addBatch();
		}
		stmt.executeBatch();
	}


	/**
	 * 初始化
	 * @param pmProject
	 */
	public void insertDocStruct(ProjectTable project, ProjectForXmlDto pmProject, Connection conn) throws Exception {
		// A parentId of "0" marks a root node. Roots get the suffix "_CX" plus the project id and
		// the type "project"; all other nodes keep their name and get "other". For example, root
		// "Docs" in project 42 becomes "Docs_CX42". A null parentId throws NullPointerException.
		PreparedStatement stmt = null;
		String sql = "insert into pm_projectDocumentStructure(id,nodeName,projectId,parentId,clock,authorId,tenant_id,strct_type,project_id) values(?,?,?,?,?,?,?,?,?)";
		stmt = conn.prepareStatement(sql);
		for (ProjectDocumentDto docSruct : pmProject.getProjectDocumentList()) {
			stmt.setString(1, docSruct.getNewId());
			if(docSruct.getParentId().equals("0")){
				stmt.setString(2, docSruct.getNodeName()+"_CX"+ project.getId());
			}else{
				stmt.setString(2, docSruct.getNodeName());
			}
			// The project id is written to both projectId and project_id, and clock is always "0".
			stmt.setString(3, project.getId()+"");
			stmt.setString(4, docSruct.getParentId());
			stmt.setString(5, "0");
			stmt.setString(6, project.getLoginUserid());
			stmt.setString(7, project.getManager()+"");
			if(docSruct.getParentId().equals("0")){
				stmt.setString(8, "project");
			}else{
				stmt.setString(8, "other");
			}
			stmt.setString(9, project.getId()+"");
			stmt.addBatch();
		}
		stmt.executeBatch();
	}
	
	/**
	 * 初始化
	 * @param pmProject
	 */
	public void insertDocAssignList(ProjectTable project, ProjectForXmlDto pmProject, Connection conn) throws Exception {
		// Unlike the other helpers, project_id here comes from each assignment DTO and not from
		// the ProjectTable; tenant_id still comes from project.getManager().
		PreparedStatement stmt = null;
		String sql = "insert into pm_docment_assign_plan(id,structure_id,task_id,project_id,tenant_id) values(?,?,?,?,?)";
		stmt = conn.prepareStatement(sql);
		for (AssignDocDto docAssign : pmProject.getTaskDocAssignment()) {
			stmt.setString(1, UUUid.getUUID());
			stmt.setString(2, docAssign.getStructure_id());
			stmt.setString(3, docAssign.getTask_id());
			stmt.setString(4, docAssign.getProjectId());
			stmt.setString(5, project.getManager()+"");
			stmt.addBatch();
		}
		stmt.executeBatch();
	}

	/**
	 * Sends SET FOREIGN_KEY_CHECKS with 1 for true and 0 for false on the given connection, so the
	 * setting applies only to that connection's session.
	 */
	public void setFOREIGN_KEY_CHECKS(boolean mysqlSwitch,Connection conn) throws Exception{
		String sql = "SET FOREIGN_KEY_CHECKS = ?";
		PreparedStatement pre = conn.prepareStatement(sql);
		if(mysqlSwitch){//true：打开
			pre.setInt(1, 1);
		}else{//false：关闭
			pre.setInt(1, 0);
		}		
		pre.executeUpdate();
		pre.close();
	}

	/**
	 * Copies the plan's overall duration and its start and finish dates onto the pm_eps row whose
	 * id equals the project id; the dates go in as strings formatted by StringUtil.getFormatDate.
	 */
	public void updateProjectDuration(ProjectTable project, ProjectForXmlDto pmProject, Connection conn) throws Exception {
		PreparedStatement stmt = null;
		String sql = "update pm_eps set original_duration=?,expected_start_date=?,expected_complete_date=? where id=? ";
		stmt = conn.prepareStatement(sql);
		stmt.setBigDecimal(1, pmProject.getOriginalDuration());
		stmt.setString(2, StringUtil.getFormatDate(pmProject.getStartDate()));
		stmt.setString(3, StringUtil.getFormatDate(pmProject.getFinishDate()));
		stmt.setString(4, project.getId()+"");
		stmt.executeUpdate();
		stmt.close();
	}
	
	/**
	 * Like getAllEps() but limited to projects bound to the given gantt template. The inner join
	 * keeps only EPS rows that have a pm_project_info row, and there is no calendar column, so
	 * eps_type and status are read from columns 10 and 11.
	 */
	public List<EpsForPortDto> getAllEps(String id) {

		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pre = null;
		ResultSet rs = null;

		EpsForPortDto dto = null;
		String sql_eps_all = "select pe.id,name,parent_id,expected_start_date,expected_complete_date,actual_start_date,actual_complete_date,original_duration,actual_duration,eps_type,status from pm_project_info ppi  inner join pm_eps pe  on pe.id=ppi.project_id  where  isDelete=0 and tenant_id=? and gantttemplet_id=?";
		List<EpsForPortDto> list = new ArrayList<EpsForPortDto>();
		try {

			pre = conn.prepareStatement(sql_eps_all);
			pre.setString(1, "1");

			pre.setString(2, id);

			rs = pre.executeQuery();
			while (rs.next()) {
				dto = new EpsForPortDto();
				dto.setId(rs.getString(1));
				dto.setEpsName(rs.getString(2));
				dto.setParentId(rs.getString(3));
				dto.setStartDate(rs.getTimestamp(4));
				dto.setFinishDate(rs.getTimestamp(5));
				dto.setActualStartDate(rs.getTimestamp(6));
				dto.setActualFinishDate(rs.getTimestamp(7));
				dto.setOriginalDuration(rs.getBigDecimal(8));
				dto.setActualDuration(rs.getBigDecimal(9));
				dto.setEps_type(rs.getString(10));
				dto.setStatus(rs.getString(11));
				list.add(dto);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return list;
		} finally {
			closeSession(rs, pre, conn, session);
		}

	}
	/**
	 * Renames one template unless a template with that name already exists. It returns 0 when the
	 * name is taken, the update count otherwise, and -1 on SQLException.
	 */
	public int updateTem(ProjectTemplateDto dto) {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int num = -1;
		// The name check covers every template row, with no tenant or id filter, so keeping a
		// template's current name also returns 0.
		String sqlSelect = "select name from pm_project_templet where name = ?";
		String sql = "update pm_project_templet set name=? where id=?";
		try {
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement(sqlSelect);
			stmt.setString(1, dto.getName());
			rs = stmt.executeQuery();
			// Returning inside try still runs the finally block, so the session is handed to
			// closeSession on this path as well.
			if(rs.next()){
				num = 0;
				return num;
			}
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, dto.getName());
			stmt.setString(2, dto.getId());			
			num = stmt.executeUpdate();
			conn.commit();			
		} catch (SQLException e) {
			log.error(e.getMessage());			
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());				
				e1.printStackTrace();
			}
			e.printStackTrace();
			return num;
		}finally{
			closeSession(null,stmt,conn,session);
		}
		return num;
	}
	
	/**
	 * Imports tasks, project dates and predecessor links in one transaction with foreign key
	 * checks off, then switches the checks back on in finally whatever the outcome.
	 */
	public void insertImportPlan(ProjectTable project, ProjectForXmlDto pmProject) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try{
			// A failure to switch checks off is only logged, so the import continues with the
			// checks in whatever state the connection had.
			setFOREIGN_KEY_CHECKS(false,conn);
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
		}
		
		
			
        String sql = "INSERT INTO pm_task_plan (id,name,original_duration,expect_start_date,expect_complete_date,parent_id,project_id,task_type,responsible_user,sequence,tenant_id) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
        PreparedStatement prest = null;
        try {
        	conn.setAutoCommit(false); 
        	prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_INSENSITIVE,

					ResultSet.CONCUR_READ_ONLY);
        	 // When the plan has no task list, nothing is written or committed, and only the
        	 // finally block runs.
        	 if(pmProject.getTasks()!=null){

				for (TaskDto taskDto : pmProject.getTasks()) {

					prest.setString(1, taskDto.getNewTaskId());

					prest.setString(2, taskDto.getName());

					prest.setBigDecimal(3, taskDto.getOriginalDuration());

					prest.setString(4, StringUtil
							.getFormatDate(taskDto.getExpectStart()));

					prest.setString(5, StringUtil
							.getFormatDate(taskDto.getExpectFinish()));

					prest.setObject(6, taskDto.getParentId());

					prest.setString(7, project.getId() + "");

					prest.setString(8, taskDto.getGanttType());

					prest.setString(9, project.getLoginUserid());

					prest.setInt(10, taskDto.getSequence());

					prest.setString(11, project.getManager() + "");

					prest.addBatch();

				}

				prest.executeBatch();

				updateProjectDuration(project, pmProject, conn);

				// 添加导入项目的前置后置关系

				insertpredecessorLinkTaskList(project, pmProject, conn);
				// The commit covers the task batch, the pm_eps update and the link inserts
				// together, because all three used this connection with auto-commit off.
				conn.commit();
			}	
			
        }catch (SQLException e) {

			log.error(e.getMessage());
			try {
				// If the rollback itself fails, the original SQLException is rethrown from inside
				// this handler, and the failed rollback is only logged.
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());				
				e1.printStackTrace();
				throw e;
			}

			e.printStackTrace();

			// Catching SQLException before Exception keeps the rollback for SQL failures only;
			// other exceptions are logged and rethrown with no rollback.
			throw e;

		} catch (Exception e) {

			log.error(e.getMessage());

			e.printStackTrace();
			throw e;

		} finally {

			try {
				// Switching the checks back on happens before closeSession, while the connection
				// is still open; a failure here is only logged so it cannot hide the exception
				// being rethrown.
				setFOREIGN_KEY_CHECKS(true, conn);
			} catch (Exception e) {
				log.error(e.getMessage());
			}
			closeSession(null, prest, conn, session);

		}

	}

	

}
