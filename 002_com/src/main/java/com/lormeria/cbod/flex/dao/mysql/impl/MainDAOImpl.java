/*
 * Reads and writes a project's schedule through plain JDBC: the project row, its tasks, the
 * dependency links between tasks, the resource, code, document, requirement and problem
 * assignments of tasks, work calendars and timesheet reports. Most tables come in pairs: the
 * *_plan tables edited while planning, and the unsuffixed tables that the *Progress readers query
 * and that the P2P methods fill with deletes, inserts and updates. Methods that receive a
 * Connection mostly run their SQL on it without committing, so transaction boundaries belong to
 * the caller; the methods without a Connection parameter open their own Hibernate Session through
 * the inherited openSession and release it with closeSession. Readers come as flat lists, as maps
 * keyed by task id, and as json-lib JSON built by hand or through DTOSUtils. Several writers call
 * the task-id delete helpers, so changing a task's type or place in the tree also removes its
 * planned code, resource, document and sometimes requirement assignments.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.mysql.jdbc.exceptions.MySQLIntegrityConstraintViolationException;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.AssignDocDto;
import com.lormeria.cbod.bean.CalendarWeekDto;
import com.lormeria.cbod.bean.CanlendarExpectWorkDto;
import com.lormeria.cbod.bean.LinkDto;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.bean.PmTaskProblemDto;
import com.lormeria.cbod.bean.ProjectDto;
import com.lormeria.cbod.bean.ResourceDto;
import com.lormeria.cbod.bean.SysRoleDto;
import com.lormeria.cbod.bean.TaskCodeDto;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.bean.TaskRequirementPlanDto;
import com.lormeria.cbod.flex.dao.inter.MainDAO;
import com.lormeria.cbod.flex.dao.inter.ResourceDao;
import com.lormeria.util.DTOSUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Holds no state of its own beyond the shared logger, so every result travels through parameters,
 * return values and the database; the openSession and closeSession used below come from
 * DbConnection.
 */
public class MainDAOImpl  extends DbConnection implements MainDAO{
	/**
	 * One logger for the whole class; SQL failures are written here before a method rethrows them,
	 * swallows them, or turns them into a status value.
	 */
	private  static  Log  log=LogFactory.getLog(MainDAOImpl.class);

	/**
	 * Fills one ProjectDto from pm_eps plus the calendar id in pm_project_info. With flag "plan"
	 * the project's own expected dates are used; any other flag also joins the project's pm_task
	 * rows and widens the range to the earliest task start and the latest task finish. If no row
	 * matches, an empty ProjectDto comes back rather than null.
	 */
	public ProjectDto getProjectTreeRoot(String projectId,
			Connection conn,String flag) throws Exception {
		String sql="";
		if("plan".equals(flag)){
			 sql = "SELECT pe.id,parent_id,name,ppi.calendar_id def_calendar,visible,expected_start_date,expected_complete_date,original_duration,actual_start_date,actual_complete_date,actual_duration  " +
					"FROM pm_eps pe " +
						"left join  pm_project_info ppi on pe.id =ppi.project_id  where pe.id=?";
		}else{
			
			 // GROUP BY pt.expect_start_date returns one row per distinct task start date, each
			 // carrying the min and max of its own group, so the loop below must combine rows to
			 // get the overall range; the project's own dates are aliased start_date and
			 // complete_date for use as fallbacks.
			 sql = "SELECT pe.id,pe.parent_id,pe.name,ppi.calendar_id def_calendar,pe.visible,pe.original_duration,pe.expected_start_date as start_date,pe.expected_complete_date as complete_date,pe.actual_start_date,pe.actual_complete_date,pe.actual_duration,min(pt.expect_start_date) expected_start_date,max(pt.expect_complete_date) expected_complete_date  " +
					"FROM pm_eps pe  left join  pm_project_info ppi on pe.id =ppi.project_id  left join pm_task pt on  pe.id=pt.project_id where pe.id=? GROUP BY pt.expect_start_date"; 
			
		}
		 ResultSet rs = null;
		PreparedStatement prest = null;
		ProjectDto resultProject = new ProjectDto();
		try {
			prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			// Every row repeats the same pm_eps id, name, parent and calendar, so overwriting them
			// on each pass is harmless; only the two expected dates really accumulate across rows.
			while (rs != null && rs.next()) {
				resultProject.setId(rs.getString("id"));
				resultProject.setEpsId(rs.getString("parent_id"));
				resultProject.setName(rs.getString("name"));
				// Keeps the earliest non-null expected start seen so far: rows with task starts on
				// day 5 and then day 3 leave day 3, and the first non-null value is taken as is.
				if(rs.getDate("expected_start_date")!=null){
					
					if(resultProject.getStartDate()!=null){
						if(rs.getDate("expected_start_date").before(resultProject.getStartDate()))
						resultProject.setStartDate(rs.getDate("expected_start_date"));
					}else{
						resultProject.setStartDate(rs.getDate("expected_start_date"));
					}
				}else if(!"plan".equals(flag)){ // only the task query selects the project's own dates as start_date / complete_date
					resultProject.setStartDate(rs
							.getDate("start_date"));
				}
				// Mirrors the start logic with after(), keeping the latest expected completion;
				// rows finishing on day 9 and then day 12 leave day 12.
				if(rs.getDate("expected_complete_date")!=null){
					if(resultProject.getFinishDate()!=null){
						if(rs.getDate("expected_complete_date").after(resultProject.getFinishDate()))
						resultProject.setFinishDate(rs.getDate("expected_complete_date"));
					}else{
						resultProject.setFinishDate(rs.getDate("expected_complete_date"));
					}
				}else if(!"plan".equals(flag)){
				 resultProject.setFinishDate(rs
							.getDate("complete_date"));
				}
				resultProject.setCalendarUID(rs
						.getString("def_calendar"));
				resultProject.setVisible(rs
						.getInt("visible"));
				resultProject.setActualStartDate(rs
						.getDate("actual_start_date"));
				resultProject.setActualFinishDate(rs
						.getDate("actual_complete_date"));
				resultProject.setActualDuration(rs
						.getBigDecimal("actual_duration"));
				resultProject.setOriginalDuration(rs.getBigDecimal("original_duration"));
			}

		} catch (SQLException sqle) {
			// The exception is logged and rethrown unchanged; the finally block closes the result
			// set and statement but leaves the caller's connection open.
			log.error(sqle.getMessage());
			log.error(sqle.getMessage());
			throw sqle;
		} finally {
			closeSession(rs, prest, null, null);
		}
		return resultProject;
	}

	/**
	 * Reads the project's planned tasks in sequence order into TaskDto objects with expected
	 * dates, percent, type, parent and owner. Status is left unset and critical is fixed at 0.
	 * Exceptions propagate to the caller.
	 */
	public List<TaskDto> getTasksPlanByProjectId(String projectId,
			Connection conn) throws Exception {
		String sql = "SELECT id,name,original_duration,task_type,parent_id,expect_start_date,expect_complete_date,percent_complete_num,sequence,project_id,responsible_user,tenant_id   " +
				"FROM pm_task_plan  where project_id=?  order by sequence";
		ResultSet rs = null;
		List<TaskDto> resultList = new ArrayList<TaskDto>();
		PreparedStatement prest = null;
		
			prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			TaskDto task = null;
			
			while (rs != null && rs.next()) {
				task = new TaskDto();
				task.setuID(rs.getString("id"));
				task.setName(rs.getString("name"));
				task.setOriginalDuration(rs.getBigDecimal("original_duration"));
				task.setParentId(rs.getString("parent_id"));
				// Both expected dates are dereferenced with getTime(), so a planned task whose
				// expect_start_date or expect_complete_date is NULL makes this method throw
				// NullPointerException; the copy turns java.sql.Date into a plain java.util.Date
				// with the same millisecond value.
				task.setExpectStart(new Date(rs.getDate("expect_start_date").getTime()));
				task.setExpectFinish( new Date(rs.getDate("expect_complete_date").getTime()));
				task.setPercentComplete(rs.getInt("percent_complete_num"));
				task.setSequence(rs.getInt("sequence"));
				task.setProjectId(rs.getString("project_id"));
				task.setGanttType(rs.getString("task_type"));
				task.setCritical(0);
				task.setResponsableUserId(rs.getString("responsible_user"));
				task.setTenantId(rs.getString("tenant_id"));
				resultList.add(task);
			}
		
		return resultList;
	}


	/**
	 * Selects the full planned-task column set, including actual dates, duration percent and
	 * completion fields, and passes the open result set to DTOSUtils.taskDtoToJson, which produces
	 * the returned array; the order stays by sequence.
	 */
	public JSONArray getTasksPlanByProjectIdJson(String projectId,
			Connection conn) throws Exception {
		String sql = "SELECT id,name,original_duration,actual_duration,task_type,parent_id,actual_start_date,actual_complete_date," +
				"expect_start_date,expect_complete_date,percent_complete_num,duration_percent,sequence,project_id,complete_status," +
				"process_percent_complete_num,responsible_user,tenant_id   " +
				"FROM pm_task_plan  where project_id=?  order by sequence";
		ResultSet rs = null;
		PreparedStatement prest = null;
		
			prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
		JSONArray array=DTOSUtils.taskDtoToJson(rs);
		
		
		return array;
	}
	/**
	 * Reads the project's progress tasks from pm_task in sequence order and derives a status
	 * string for each from process_percent_complete_num and its actual versus expected dates; the
	 * value starts as noStart and is replaced by the branch that applies.
	 */
	public List<TaskDto> getTasksProgressByProjectId(String projectId,
			Connection conn) throws Exception {
		String sql = "SELECT id,name,original_duration,actual_duration,task_type,parent_id,actual_start_date,actual_complete_date,expect_start_date,expect_complete_date,percent_complete_num,duration_percent,sequence,project_id,complete_status,process_percent_complete_num,responsible_user,tenant_id" +
				" FROM pm_task  where project_id=?  order by sequence";
		ResultSet rs = null;
		List<TaskDto> resultList = new ArrayList<TaskDto>();
		PreparedStatement prest = null;
		
			prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			JSONArray array=new JSONArray();
		
			while (rs != null && rs.next()) {
				 TaskDto task = new TaskDto();
				String status="noStart";
				task.setuID(rs.getString("id"));
				task.setName(rs.getString("name"));
				task.setOriginalDuration(rs.getBigDecimal("original_duration"));
				task.setActualDuration(rs.getBigDecimal("actual_duration"));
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
				// At 100 percent or more the task counts as done: actual finish equal to expected
				// finish gives finish, later gives delay, earlier gives finishEarly. If either
				// finish date is NULL no comparison runs and the status stays noStart. Example:
				// 100 percent with the actual finish one day after the expected finish gives
				// delay.
				if(task.getProcessPercentCompleteNum()>=100){
					if(task.getActualFinish()!=null&&task.getExpectFinish()!=null){
					  int equalResult=task.getActualFinish().compareTo(task.getExpectFinish());
					
					 if(equalResult==0){
						 status="finish";
					 }
					 else if(equalResult>0){
						 status="delay";
					 }else{
						 status="finishEarly";
					 }
					}
				}else{
					// Below 100 percent with an actual start, the start dates are compared the
					// same way: equal gives start, later startExtended, earlier startEarly.
					// expect_start_date must be non-null here, because compareTo receives it as
					// its argument.
					if(task.getActualStart()!=null){
						  int equalResult=task.getActualStart().compareTo(task.getExpectStart());
						if(equalResult==0){
							status="start";
						}else if(equalResult>0){
							status="startExtended";
						}else{
							status="startEarly";
						}
					}else{
						 // With no actual start the current moment is compared to the expected
						 // start: before it gives noStart, at or after it gives noStartExtended.
						 // Because new Date() carries the time of day, it is already later than a
						 // start date held at midnight of today.
						 int equalResult=(new Date()).compareTo(task.getExpectStart());
						 if(equalResult<0){
							 status="noStart";
						 }else{
							 status="noStartExtended";
						 }
					}
				}
				// Every task gets a status and critical 0; responsible user and tenant are
				// selected but not copied onto the DTO in this reader.
				task.setStatus(status);
				task.setCritical(0);
				resultList.add(task);
				
				
				
			}
		
		return resultList;
	}


	/**
	 * Same column set as the planned JSON reader but taken from pm_task; no status is derived
	 * here, the array is whatever DTOSUtils.taskDtoToJson builds from the rows.
	 */
	public JSONArray getTasksProgressByProjectIdJson(String projectId,
			Connection conn) throws Exception {
		String sql = "SELECT id,name,original_duration,actual_duration,task_type,parent_id,actual_start_date,actual_complete_date," +
				"expect_start_date,expect_complete_date,percent_complete_num,duration_percent,sequence,project_id,complete_status," +
				"process_percent_complete_num,responsible_user,tenant_id  " +
				"FROM pm_task  where project_id=?  order by sequence";
		ResultSet rs = null;
		PreparedStatement prest = null;
		
			prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			JSONArray array=DTOSUtils.taskDtoToJson(rs);
		
		return array;
	}

	/**
	 * Groups the project's planned resource assignments by task id, joining pm_resource for the
	 * resource name. Each task's list is created on its first row and put into the map at once, so
	 * later rows for the same task append to that same list object.
	 */
	public Map<String,List<ResourceDto>> setTaskResourceForPlanMap(String projectId,
			Connection conn) throws Exception {
		String sql = "SELECT ptr.id id,ptr.resource_id uid,ptr.res_type type,pr.name name,ptr.main_resource mainResource,budget_number, user_id," +
				"task_id,ptr.tenant_id,ptr.project_id FROM  pm_task_resources_plan ptr" +
				"  left join pm_resource pr on ptr.resource_id=pr.id  where ptr.project_id=?";
		ResultSet rs = null;
		List<ResourceDto> resultList = new ArrayList<ResourceDto>();
		PreparedStatement prest = null;
		
			prest =conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
		Map<String,List<ResourceDto>> taskResourceListMap=new HashMap<String, List<ResourceDto>>();
			// resultList is only a cursor onto the current task's list: the branch below either
			// fetches the list already in the map or creates and registers a new one before the
			// row is added.
			while (rs != null && rs.next()) {
				if(taskResourceListMap.containsKey(rs.getString("task_id"))){
					resultList=taskResourceListMap.get(rs.getString("task_id"));
				}else{
					resultList = new ArrayList<ResourceDto>();
					taskResourceListMap.put(rs.getString("task_id"), resultList);
				}
				ResourceDto resource = new ResourceDto();
				resource.setuID(rs.getString("uid"));
				resource.setiD(rs.getString("id"));
				resource.setType(rs.getString("type"));
				resource.setName(rs.getString("name"));
				resource.setUserId(rs.getString("user_id"));
				// main_resource must be non-null, since equals is called on the column value; only
				// the string "1" marks the main resource, any other value gives false.
				if(rs.getString("mainResource").equals("1")){
					resource.setMainResource(true);
				}else{
					resource.setMainResource(false);
				}
				// getDouble reads a NULL budget_number as 0. Planned assignments have no actual
				// quantity, so actNum is fixed at 0.0 here, unlike the progress readers that read
				// actual_number.
				resource.setBugetNum(rs.getDouble("budget_number"));
				resource.setActNum(0.0);
				resource.setTaskId(rs.getString("task_id"));
				resource.setTenantId(rs.getString("tenant_id"));
				resource.setProjectId(rs.getString("project_id"));
				resultList.add(resource);
			}
		
		return taskResourceListMap;
	}

	/**
	 * JSON counterpart of setTaskResourceForPlanMap, also carrying percent_load. Keys are only
	 * added for non-null columns, except mainResource, which is always true or false, and
	 * percentLoad, which falls back to 0.
	 */
	public Map<String,JSONArray> setTaskResourceForPlanMapJson(String projectId,
			Connection conn) throws Exception {
		String sql = "SELECT ptr.id id,ptr.resource_id uid,ptr.res_type type,pr.name name,ptr.main_resource mainResource,budget_number, user_id," +
				"task_id,ptr.tenant_id,ptr.project_id,ptr.percent_load  FROM pm_task_resources_plan ptr" +
				"  left join pm_resource pr on ptr.resource_id=pr.id  where ptr.project_id=?";
				ResultSet rs = null;
				JSONArray resultList = new JSONArray();
				PreparedStatement prest = null;
		
				prest =conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
				prest.setString(1, projectId);
		rs = prest.executeQuery();
		Map<String,JSONArray> taskResourceListMap=new HashMap<String, JSONArray>();
		// Same grouping as the DTO map: the first row of a task registers a new JSONArray under
		// its task id, later rows append to it.
		while (rs != null && rs.next()) {
			if(taskResourceListMap.containsKey(rs.getString("task_id"))){
				resultList=taskResourceListMap.get(rs.getString("task_id"));
			}else{
				resultList = new JSONArray();
				taskResourceListMap.put(rs.getString("task_id"), resultList);
			}
			JSONObject resource = new JSONObject();
			if(rs.getString("uid")!=null){
				resource.put("uID", rs.getString("uid"));
			}
			// The null check reads the column labelled iD while the value is read as id; JDBC
			// matches column labels without regard to case, so both reach the same id alias.
			if(rs.getString("iD")!=null){
				resource.put("iD", rs.getString("id"));
			}
			if(rs.getString("type")!=null){
				resource.put("type", rs.getString("type"));
			}
			if(rs.getString("name")!=null){
				resource.put("name", rs.getString("name"));
			}
			if(rs.getString("user_id")!=null){
				resource.put("userId", rs.getString("user_id"));
			}
			if(rs.getString("mainResource").equals("1")){
				resource.put("mainResource", true);
			}else{
				resource.put("mainResource", false);
			}
			// getObject is tested first because getDouble would turn a SQL NULL into 0 and put a
			// bugetNum of 0 into the object; with the check the key is simply absent.
			if(rs.getObject("budget_number")!=null){
				resource.put("bugetNum", rs.getDouble("budget_number"));
			}
			if(rs.getString("task_id")!=null){
				resource.put("taskId", rs.getString("task_id"));
			}
			if(rs.getObject("tenant_id")!=null){
				resource.put("tenantId", rs.getString("tenant_id"));
			}
			if(rs.getObject("project_id")!=null){
				resource.put("projectId", rs.getString("project_id"));
			}
			// percentLoad is the one optional field given a default: a NULL percent_load becomes 0
			// instead of leaving the key out.
			if(rs.getObject("percent_load")!=null){
				resource.put("percentLoad", rs.getInt("percent_load"));
			}else{
				resource.put("percentLoad",0);
			}
			resultList.add(resource);
		}

		return taskResourceListMap;
	}

	/**
	 * Flat list of the project's planned resource assignments, in the order the database returns
	 * them, with percent_load included; getInt reads a NULL percent_load as 0.
	 */
	public List<ResourceDto> setTaskResourceForPlan(String projectId,
			Connection conn) throws Exception {
		String sql = "SELECT ptr.id id,ptr.resource_id uid,ptr.res_type type,pr.name name,ptr.main_resource mainResource,budget_number, user_id," +
				"task_id,ptr.tenant_id,ptr.project_id,percent_load FROM  pm_task_resources_plan ptr" +
				"  left join pm_resource pr on ptr.resource_id=pr.id  where ptr.project_id=?";
		ResultSet rs = null;
		List<ResourceDto> resultList = new ArrayList<ResourceDto>();
		PreparedStatement prest = null;
		
			prest =conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			while (rs != null && rs.next()) {
				
				ResourceDto resource = new ResourceDto();
				resource.setuID(rs.getString("uid"));
				resource.setiD(rs.getString("id"));
				resource.setType(rs.getString("type"));
				resource.setName(rs.getString("name"));
				resource.setUserId(rs.getString("user_id"));
				if(rs.getString("mainResource").equals("1")){
					resource.setMainResource(true);
				}else{
					resource.setMainResource(false);
				}
				resource.setBugetNum(rs.getDouble("budget_number"));
				resource.setActNum(0.0);
				resource.setTaskId(rs.getString("task_id"));
				resource.setTenantId(rs.getString("tenant_id"));
				resource.setProjectId(rs.getString("project_id"));
				// The same main_resource rule applies: a NULL column throws NullPointerException
				// in the equals call above, and budget and load default to 0 when NULL.
				resource.setPercentLoad(rs.getInt("percent_load"));
				resultList.add(resource);
			}
		
			
		
		return resultList;
	}

	/**
	 * Groups progress assignments from pm_task_resources by task id, reading actual_number as the
	 * actual quantity; tenant and project id are not selected here, so those DTO fields stay
	 * unset.
	 */
	public Map<String,List<ResourceDto>> setTaskResourceForProgressMap(String projectId,
			Connection conn) throws Exception {
		String sql = "SELECT ptr.id id,ptr.resource_id uid,ptr.res_type type,pr.name name,ptr.main_resource mainResource,budget_number, user_id," +
				"actual_number,task_id FROM pm_task_resources ptr left join pm_resource pr on ptr.resource_id=pr.id where ptr.project_id=?";
		ResultSet rs = null;
		Map<String,List<ResourceDto>> taskResourceListMap=new HashMap<String, List<ResourceDto>>();
		List<ResourceDto> resultList = new ArrayList<ResourceDto>();
		PreparedStatement prest = null;
		
			prest =conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			resultList = new ArrayList<ResourceDto>();
			while (rs != null && rs.next()) {
				if(taskResourceListMap.containsKey(rs.getString("task_id"))){
					resultList=taskResourceListMap.get(rs.getString("task_id"));
				}else{
					resultList = new ArrayList<ResourceDto>();
					taskResourceListMap.put(rs.getString("task_id"), resultList);
				}
				ResourceDto resource = new ResourceDto();
				resource.setuID(rs.getString("uid"));
				resource.setiD(rs.getString("id"));
				resource.setType(rs.getString("type"));
				resource.setName(rs.getString("name"));
				resource.setUserId(rs.getString("user_id"));
				if(rs.getString("mainResource").equals("1")){
					resource.setMainResource(true);
				}else{
					resource.setMainResource(false);
				}
				resource.setBugetNum(rs.getDouble("budget_number"));
				// Unlike the plan readers, the actual quantity comes from the row; getDouble
				// yields 0 for a NULL actual_number.
				resource.setActNum(rs.getDouble("actual_number"));
				resource.setTaskId(rs.getString("task_id"));
				resultList.add(resource);
			}
		
		return taskResourceListMap;
	}

	/**
	 * JSON counterpart of setTaskResourceForProgressMap: arrays keyed by task id, with keys
	 * written only for non-null columns and mainResource always present.
	 */
	public Map<String,JSONArray> setTaskResourceForProgressMapJson(String projectId,
			Connection conn) throws Exception {
		String sql = "SELECT ptr.id id,ptr.resource_id uid,ptr.res_type type,pr.name name,ptr.main_resource mainResource,budget_number, user_id," +
				"actual_number,task_id FROM pm_task_resources ptr left join pm_resource pr on ptr.resource_id=pr.id where ptr.project_id=?";
		ResultSet rs = null;
		Map<String,JSONArray> taskResourceListMap=new HashMap<String, JSONArray>();
		JSONArray resultList = new JSONArray();
		PreparedStatement prest = null;
		
			prest =conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			resultList = new JSONArray();
			while (rs != null && rs.next()) {
				if(taskResourceListMap.containsKey(rs.getString("task_id"))){
					resultList=taskResourceListMap.get(rs.getString("task_id"));
				}else{
					resultList = new JSONArray();
					taskResourceListMap.put(rs.getString("task_id"), resultList);
				}
				JSONObject resource = new JSONObject();
				if(rs.getString("uid")!=null){
					resource.put("uID", rs.getString("uid"));
				}
				if(rs.getString("iD")!=null){
					resource.put("iD", rs.getString("id"));
				}
				if(rs.getString("type")!=null){
					resource.put("type", rs.getString("type"));
				}
				if(rs.getString("name")!=null){
					resource.put("name", rs.getString("name"));
				}
				if(rs.getString("user_id")!=null){
					resource.put("userId", rs.getString("user_id"));
				}
				if(rs.getString("mainResource").equals("1")){
					resource.put("mainResource", true);
				}else{
					resource.put("mainResource", false);
				}
				if(rs.getObject("budget_number")!=null){
					resource.put("bugetNum", rs.getDouble("budget_number"));
				}
				if(rs.getObject("actual_number")!=null){
					resource.put("actNum", rs.getDouble("actual_number"));
				}
				if(rs.getString("task_id")!=null){
					resource.put("taskId", rs.getString("task_id"));
				}
				resultList.add(resource);
			}

		return taskResourceListMap;
	}
   
	
	/**
	 * Flat list of progress assignments with actual quantity and percent load; NULL numbers read
	 * as 0 and a NULL main_resource throws in equals.
	 */
	public List<ResourceDto> setTaskResourceForProgress(String projectId,
			Connection conn) throws Exception {
		String sql = "SELECT ptr.id id,ptr.resource_id uid,ptr.res_type type,pr.name name,ptr.main_resource mainResource,budget_number, user_id," +
				"actual_number,task_id,percent_load FROM pm_task_resources ptr left join pm_resource pr on ptr.resource_id=pr.id where ptr.project_id=?";
		ResultSet rs = null;
		List<ResourceDto> resultList = new ArrayList<ResourceDto>();
		PreparedStatement prest = null;
		
			prest =conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			resultList = new ArrayList<ResourceDto>();
			while (rs != null && rs.next()) {
				
				ResourceDto resource = new ResourceDto();
				resource.setuID(rs.getString("uid"));
				resource.setiD(rs.getString("id"));
				resource.setType(rs.getString("type"));
				resource.setName(rs.getString("name"));
				resource.setUserId(rs.getString("user_id"));
				if(rs.getString("mainResource").equals("1")){
					resource.setMainResource(true);
				}else{
					resource.setMainResource(false);
				}
				resource.setBugetNum(rs.getDouble("budget_number"));
				resource.setActNum(rs.getDouble("actual_number"));
				resource.setTaskId(rs.getString("task_id"));
				resource.setPercentLoad(rs.getInt("percent_load"));
				resultList.add(resource);
			}
		return resultList;
	}

	/**
	 * Lists the code assignments of the project's planned tasks with each code's text and
	 * description. The left join keeps assignments whose code row is missing, leaving code and
	 * description null; task_id is selected twice, and reading it by label returns its value.
	 */
	public List<TaskCodeDto> setTaskCodePlanByTaskId(String projectId,
			Connection conn) throws Exception {
		String sql = "SELECT tcr.id assignId, tcr.code_id codeId,tc.code code,tcr.task_id,tcr.task_id,tc.description,tcr.tenant_id,tcr.project_id " +
				"FROM pm_task_codes_ref_plan tcr LEFT JOIN pm_task_codes tc ON tcr.code_id=tc.id  WHERE tcr.project_id=?";
		ResultSet rs = null;
		List<TaskCodeDto> resultList = new ArrayList<TaskCodeDto>();
		PreparedStatement prest = null;
		
			prest =conn
					.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
							ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			while (rs != null && rs.next()) {
				TaskCodeDto taskCodeDto = new TaskCodeDto();
				taskCodeDto.setId(rs.getString("assignId"));
				taskCodeDto.setTaskCodeId(rs.getString("codeId"));
				taskCodeDto.setCode(rs.getString("code"));
				taskCodeDto.setTaskId(rs.getString("task_id"));
				taskCodeDto.setDescription(rs.getString("description"));
				taskCodeDto.setTenantId(rs.getString("tenant_id"));
				taskCodeDto.setProjectId(rs.getString("project_id"));
				resultList.add(taskCodeDto);
			}
		
		return resultList;
	}

	/**
	 * Maps task id to a single code assignment. put replaces any earlier value, so if a task has
	 * several code rows only the last one read stays in the map.
	 */
	public Map<String,TaskCodeDto> setTaskCodePlanByTaskIdMap(String projectId,
			Connection conn) throws Exception {
		String sql = "SELECT tcr.id assignId, tcr.code_id codeId,tc.code code,tcr.task_id,tcr.task_id,tc.description,tcr.tenant_id,tcr.project_id " +
				"FROM pm_task_codes_ref_plan tcr LEFT JOIN pm_task_codes tc ON tcr.code_id=tc.id  WHERE tcr.project_id=?";
		ResultSet rs = null;
		PreparedStatement prest = null;
		prest =conn
				.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
		prest.setString(1, projectId);
		rs = prest.executeQuery();
		Map<String,TaskCodeDto> taskCodeListMap=new HashMap<String,TaskCodeDto>();
		while (rs != null && rs.next()) {
			TaskCodeDto taskCodeDto = new TaskCodeDto();
			taskCodeDto.setId(rs.getString("assignId"));
			taskCodeDto.setTaskCodeId(rs.getString("codeId"));
			taskCodeDto.setCode(rs.getString("code"));
			taskCodeDto.setTaskId(rs.getString("task_id"));
			taskCodeDto.setDescription(rs.getString("description"));
			taskCodeDto.setTenantId(rs.getString("tenant_id"));
			taskCodeDto.setProjectId(rs.getString("project_id"));
			// Keyed by the row's task_id; a NULL task_id becomes the HashMap's null key.
			taskCodeListMap.put(rs.getString("task_id"), taskCodeDto);
		}
	
		return taskCodeListMap;
	}

	/**
	 * Same rows as setTaskCodePlanByTaskIdMap, converted by DTOSUtils.taskCodeDtoToJson and then
	 * keyed by each object's taskId, with a later object for the same task replacing an earlier
	 * one.
	 */
	public Map<String,JSONObject> setTaskCodePlanByTaskIdMapJson(String projectId,
			Connection conn) throws Exception {
		String sql = "SELECT tcr.id assignId, tcr.code_id codeId,tc.code code,tcr.task_id,tcr.task_id,tc.description,tcr.tenant_id,tcr.project_id " +
				"FROM pm_task_codes_ref_plan tcr LEFT JOIN pm_task_codes tc ON tcr.code_id=tc.id  WHERE tcr.project_id=?";
		ResultSet rs = null;
		PreparedStatement prest = null;
		prest =conn
				.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
		prest.setString(1, projectId);
		rs = prest.executeQuery();
		Map<String,JSONObject> taskCodeListMap=new HashMap<String,JSONObject>();
		// json-lib's getString throws JSONException when an object lacks the key, so every
		// converted object must carry a taskId for this loop to finish.
		JSONArray array=DTOSUtils.taskCodeDtoToJson(rs);
		for(int i=0;i<array.size();i++){
			JSONObject json =array.getJSONObject(i);
			taskCodeListMap.put(json.getString("taskId"), json);
		}
		return taskCodeListMap;
	}

	/**
	 * Progress version of the code map, reading pm_task_codes_ref; tenant and project id are not
	 * selected, and one code per task survives as in the plan map.
	 */
	public Map<String,TaskCodeDto> setTaskCodeProgressByTaskIdMap(String projectId,
			Connection conn) throws Exception {
		String sql = "SELECT tcr.id assignId, tcr.code_id codeId,tc.code code,tcr.task_id,tcr.task_id,tc.description" +
				" FROM pm_task_codes_ref tcr LEFT JOIN pm_task_codes tc ON tcr.code_id=tc.id  WHERE tcr.project_id=?";
		ResultSet rs = null;
		PreparedStatement prest = null;
		
			prest =conn
					.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
							ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			Map<String,TaskCodeDto> taskCodeListMap=new HashMap<String,TaskCodeDto>();
			while (rs != null && rs.next()) {
				TaskCodeDto taskCodeDto = new TaskCodeDto();
				taskCodeDto.setId(rs.getString("assignId"));
				taskCodeDto.setTaskCodeId(rs.getString("codeId"));
				taskCodeDto.setCode(rs.getString("code"));
				taskCodeDto.setTaskId(rs.getString("task_id"));
				taskCodeDto.setDescription(rs.getString("description"));
				taskCodeListMap.put(rs.getString("task_id"), taskCodeDto);
			}
		return taskCodeListMap;
	}
	
	

	/**
	 * JSON form of the progress code map; the last object read for a task id wins, and an object
	 * without taskId makes getString throw.
	 */
	public Map<String,JSONObject> setTaskCodeProgressByTaskIdMapJson(String projectId,
			Connection conn) throws Exception {
		String sql = "SELECT tcr.id assignId, tcr.code_id codeId,tc.code code,tcr.task_id,tcr.task_id,tc.description" +
				" FROM pm_task_codes_ref tcr LEFT JOIN pm_task_codes tc ON tcr.code_id=tc.id  WHERE tcr.project_id=?";
		ResultSet rs = null;
		PreparedStatement prest = null;
		
			prest =conn
					.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
							ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			Map<String,JSONObject> taskCodeListMap=new HashMap<String,JSONObject>();
			JSONArray array=DTOSUtils.taskCodeDtoToJson(rs);
			JSONObject json=new JSONObject();
			for(int i=0;i<array.size();i++){
				json=array.getJSONObject(i);
				taskCodeListMap.put(json.getString("taskId"), json);

			}
		return taskCodeListMap;
	}
	
	
	/**
	 * Flat list of progress code assignments, keeping every row including several codes for one
	 * task.
	 */
	public List<TaskCodeDto> setTaskCodeProgressByTaskId(String projectId,
			Connection conn) throws Exception {
		String sql = "SELECT tcr.id assignId, tcr.code_id codeId,tc.code code,tcr.task_id,tcr.task_id,tc.description" +
				" FROM pm_task_codes_ref tcr LEFT JOIN pm_task_codes tc ON tcr.code_id=tc.id  WHERE tcr.project_id=?";
		ResultSet rs = null;
		List<TaskCodeDto> resultList = new ArrayList<TaskCodeDto>();
		PreparedStatement prest = null;
		
			prest =conn
					.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
							ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			resultList = new ArrayList<TaskCodeDto>();
			while (rs != null && rs.next()) {
				TaskCodeDto taskCodeDto = new TaskCodeDto();
				taskCodeDto.setId(rs.getString("assignId"));
				taskCodeDto.setTaskCodeId(rs.getString("codeId"));
				taskCodeDto.setCode(rs.getString("code"));
				taskCodeDto.setTaskId(rs.getString("task_id"));
				taskCodeDto.setDescription(rs.getString("description"));
				resultList.add(taskCodeDto);
			}
		return resultList;
	}

	/**
	 * Flat list of planned document assignments with the node name from
	 * pm_projectdocumentstructure. The map variants below join pm_projectdocument instead and take
	 * its title as nodeName, so the same assignment can show a different name depending on which
	 * reader is used.
	 */
	public List<AssignDocDto> setTaskDocAssignListPlanByTaskId(
			String projectId, Connection conn) throws Exception {
		String sql = "select pda.id assignId,pda.structure_id strucId ,pda.task_id taskId,ppd.nodeName nodeName,pda.tenant_id,pda.project_id" +
				" from pm_docment_assign_plan pda left join pm_projectdocumentstructure ppd on pda.structure_id=ppd.id  where pda.project_id=?";
		ResultSet rs = null;
		List<AssignDocDto> resultList = new ArrayList<AssignDocDto>();
		PreparedStatement prest = null;
		
			prest = conn.prepareStatement(sql);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			resultList = new ArrayList<AssignDocDto>();
			while (rs.next()) {
				AssignDocDto tempDto = new AssignDocDto();
				tempDto.setId(rs.getString("assignId"));
				tempDto.setStructure_id(rs.getString("strucId"));
				tempDto.setTask_id(rs.getString("taskId"));
				tempDto.setStructName(rs.getString("nodeName"));
				tempDto.setTenantId(rs.getString("tenant_id"));
				tempDto.setProjectId(rs.getString("project_id"));
				resultList.add(tempDto);
			}

		
		return resultList;
	}

	/**
	 * Groups planned document assignments by task id, naming each from pm_projectdocument's title;
	 * a task's list is created and registered on its first row.
	 */
	public Map<String,List<AssignDocDto>> setTaskDocAssignListPlanByTaskIdMap(
			String projectId, Connection conn) throws Exception {
		String sql = "select pda.id assignId,pda.structure_id strucId ,pda.task_id taskId,ppd.title nodeName,pda.tenant_id,pda.project_id" +
				" from pm_docment_assign_plan pda left join pm_projectdocument ppd on pda.structure_id=ppd.id  where pda.project_id=?";
		ResultSet rs = null;
		List<AssignDocDto> resultList = new ArrayList<AssignDocDto>();
		PreparedStatement prest = null;
		
			prest = conn.prepareStatement(sql);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			resultList = new ArrayList<AssignDocDto>();
			Map<String,List<AssignDocDto>> taskDocListMap=new HashMap<String,List<AssignDocDto>>();
			while (rs.next()) {
				if(taskDocListMap.containsKey(rs.getString("taskId"))){
					resultList=taskDocListMap.get(rs.getString("taskId"));
				}else{
					resultList = new ArrayList<AssignDocDto>();
					taskDocListMap.put(rs.getString("taskId"), resultList);
				}
				AssignDocDto tempDto = new AssignDocDto();
				tempDto.setId(rs.getString("assignId"));
				tempDto.setStructure_id(rs.getString("strucId"));
				tempDto.setTask_id(rs.getString("taskId"));
				tempDto.setStructName(rs.getString("nodeName"));
				tempDto.setTenantId(rs.getString("tenant_id"));
				tempDto.setProjectId(rs.getString("project_id"));
				resultList.add(tempDto);
			}
		
		return taskDocListMap;
	}

	/**
	 * JSON grouping of planned document assignments per task id, with keys only for non-null
	 * columns.
	 */
	public Map<String,JSONArray> setTaskDocAssignListPlanByTaskIdMapJson(String projectId, Connection conn)
			throws Exception {
		String sql = "select pda.id assignId,pda.structure_id strucId ,pda.task_id taskId,ppd.title nodeName,pda.tenant_id,pda.project_id" +
				" from pm_docment_assign_plan pda left join pm_projectdocument ppd on pda.structure_id=ppd.id  where pda.project_id=?";
		ResultSet rs = null;
		JSONArray resultList = new JSONArray();
		PreparedStatement prest = null;
		
			prest = conn.prepareStatement(sql);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			resultList = new JSONArray();
			Map<String,JSONArray> taskDocListMap=new HashMap<String,JSONArray>();
			while (rs.next()) {
				if(taskDocListMap.containsKey(rs.getString("taskId"))){
					resultList=taskDocListMap.get(rs.getString("taskId"));
				}else{
					resultList = new JSONArray();
					taskDocListMap.put(rs.getString("taskId"), resultList);
				}
				JSONObject tempDto =  new JSONObject();
				if(rs.getString("assignId")!=null){
					tempDto.put("id", rs.getString("assignId"));
				}
				if(rs.getString("strucId")!=null){
					tempDto.put("structure_id", rs.getString("strucId"));
				}
				if(rs.getString("taskId")!=null){
					tempDto.put("task_id", rs.getString("taskId"));
				}
				if(rs.getString("nodeName")!=null){
					tempDto.put("structName", rs.getString("nodeName"));
				}
				if(rs.getString("tenant_id")!=null){
					tempDto.put("tenantId", rs.getString("tenant_id"));
				}
				// The project key is written as projectid here, while the resource, requirement
				// and problem JSON use projectId; consumers must read it by this exact spelling.
				if(rs.getString("project_id")!=null){
					tempDto.put("projectid", rs.getString("project_id"));
				}
				resultList.add(tempDto);
			}
		
		return taskDocListMap;
	}

	
	/**
	 * Groups the planned requirement links of the project by task id.
	 */
	public Map<String, JSONArray> setTaskRelateReqListJson(
			String projectId, Connection conn) throws Exception {
		// The inner join keeps only links whose requirement exists with rqid equal to req_id in
		// the same project, so a link to a missing or other-project requirement is left out.
		String sql = "select trp.id,trp.req_id,trp.task_id,trp.project_id,req.name  from pm_task_requirement_plan trp" +
				" inner join requirement req on trp.req_id=req.rqid and trp.project_id=req.project_id where trp.project_id = ?";
		ResultSet rs = null;
		JSONArray resultList = new JSONArray();
		PreparedStatement prest = null;
		
		prest = conn.prepareStatement(sql);
		prest.setString(1, projectId);
		rs = prest.executeQuery();
		resultList = new JSONArray();
		Map<String,JSONArray> taskReqListMap=new HashMap<String,JSONArray>();
		while (rs.next()) {
			if(taskReqListMap.containsKey(rs.getString("task_id"))){
				resultList=taskReqListMap.get(rs.getString("task_id"));
			}else{
				resultList = new JSONArray();
				taskReqListMap.put(rs.getString("task_id"), resultList);
			}
			JSONObject tempDto =  new JSONObject();
			if(rs.getString("id")!=null){
				tempDto.put("id", rs.getString("id"));
			}
			if(rs.getString("req_id")!=null){
				tempDto.put("reqId", rs.getString("req_id"));
			}
			if(rs.getString("task_id")!=null){
				tempDto.put("taskId", rs.getString("task_id"));
			}
			if(rs.getString("project_id")!=null){
				tempDto.put("projectId", rs.getString("project_id"));
			}
			if(rs.getString("name")!=null){
				tempDto.put("reqName", rs.getString("name"));
			}
			resultList.add(tempDto);
		}

	return taskReqListMap;
	}
	/**
	 * Groups the project's problems by the task they are linked to. The inner join through
	 * pm_task_problem drops problems linked to no task, and a problem linked to several tasks
	 * appears once under each of them.
	 */
	public Map<String, JSONArray> setTaskRelateProblemListJson(
		String projectId, Connection conn) throws Exception {
		// The left join to sys_user keeps problems whose submitter has no user row; for those the
		// submitter key below is simply missing.
		String sql = "select ppm.id,ppm.project_id,ptp.task_id,ppm.title,ppm.level,ppm.state, " +
				"ppm.submitter as submitterId,su.user_name,su.login_id from pm_problem_manager ppm left join sys_user su on ppm.submitter=su.id " +
				"inner join pm_task_problem ptp " +
				" on ppm.id=ptp.problem_id where ppm.project_id = ?";
		ResultSet rs = null;
		JSONArray resultList = new JSONArray();
		PreparedStatement prest = null;
		
		prest = conn.prepareStatement(sql);
		prest.setString(1, projectId);
		rs = prest.executeQuery();
		resultList = new JSONArray();
		Map<String,JSONArray> taskReqListMap=new HashMap<String,JSONArray>();
		while (rs.next()) {
			if(taskReqListMap.containsKey(rs.getString("task_id"))){
				resultList=taskReqListMap.get(rs.getString("task_id"));
			}else{
				resultList = new JSONArray();
				taskReqListMap.put(rs.getString("task_id"), resultList);
			}
			JSONObject tempDto =  new JSONObject();
			if(rs.getString("id")!=null){
				tempDto.put("id", rs.getString("id"));
			}
			if(rs.getString("title")!=null){
				tempDto.put("title", rs.getString("title"));
			}
			if(rs.getString("level")!=null){
				tempDto.put("level", rs.getString("level"));
			}
			if(rs.getString("task_id")!=null){
				tempDto.put("taskId", rs.getString("task_id"));
			}
			if(rs.getString("project_id")!=null){
				tempDto.put("projectId", rs.getString("project_id"));
			}
			if(rs.getString("state")!=null){
				tempDto.put("state", rs.getString("state"));
			}
			// submitter is set only when both login id and user name are present, formed as the
			// login id followed by the name in full-width brackets; login a with name b gives
			// a【b】.
			if(rs.getString("login_id")!=null&&rs.getString("user_name")!=null){
				String submitter = rs.getString("login_id")+"【"+rs.getString("user_name")+"】";
				tempDto.put("submitter", submitter);
			}
			resultList.add(tempDto);
		}
		
		return taskReqListMap;
	}
	/**
	 * Flat list of progress document assignments with the node name from
	 * pm_projectdocumentstructure; tenant and project id are not selected.
	 */
	public List<AssignDocDto> setTaskDocAssignListProgressByTaskId(
			String projectId, Connection conn) throws Exception {
		String sql = "select pda.id assignId,pda.structure_id strucId ,pda.task_id taskId,ppd.nodeName nodeName " +
				"from pm_docment_assign pda left join pm_projectdocumentstructure ppd on pda.structure_id=ppd.id  where pda.project_id=?";
		ResultSet rs = null;
		List<AssignDocDto> resultList = new ArrayList<AssignDocDto>();
		PreparedStatement prest = null;
		
			prest = conn.prepareStatement(sql);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			resultList = new ArrayList<AssignDocDto>();
			while (rs.next()) {
				AssignDocDto tempDto = new AssignDocDto();
				tempDto.setId(rs.getString("assignId"));
				tempDto.setStructure_id(rs.getString("strucId"));
				tempDto.setTask_id(rs.getString("taskId"));
				tempDto.setStructName(rs.getString("nodeName"));
				resultList.add(tempDto);
			}
		

		return resultList;
	}

	/**
	 * Progress document assignments grouped by task id, each list created on the task's first row.
	 */
	public Map<String,List<AssignDocDto>> setTaskDocAssignListProgressByTaskIdMap(
			String projectId, Connection conn) throws Exception {
		String sql = "select pda.id assignId,pda.structure_id strucId ,pda.task_id taskId,ppd.nodeName nodeName " +
				"from pm_docment_assign pda left join pm_projectdocumentstructure ppd on pda.structure_id=ppd.id  where pda.project_id=?";
		ResultSet rs = null;
		List<AssignDocDto> resultList = new ArrayList<AssignDocDto>();
		PreparedStatement prest = null;
		
			prest = conn.prepareStatement(sql);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			Map<String,List<AssignDocDto>> taskDocListMap=new HashMap<String,List<AssignDocDto>>();
			while (rs.next()) {
				if(taskDocListMap.containsKey(rs.getString("taskId"))){
					resultList=taskDocListMap.get(rs.getString("taskId"));
				}else{
					resultList = new ArrayList<AssignDocDto>();
					taskDocListMap.put(rs.getString("taskId"), resultList);
				}
				AssignDocDto tempDto = new AssignDocDto();
				tempDto.setId(rs.getString("assignId"));
				tempDto.setStructure_id(rs.getString("strucId"));
				tempDto.setTask_id(rs.getString("taskId"));
				tempDto.setStructName(rs.getString("nodeName"));
				resultList.add(tempDto);
			}
		

		return taskDocListMap;
	}
	
	/**
	 * JSON form of the progress document map, with id, structure_id, task_id and structName keys
	 * only where the columns are non-null.
	 */
	public Map<String,JSONArray> setTaskDocAssignListProgressByTaskIdMapJson(
			String projectId, Connection conn) throws Exception {
		String sql = "select pda.id assignId,pda.structure_id strucId ,pda.task_id taskId,ppd.nodeName nodeName" +
				" from pm_docment_assign pda left join pm_projectdocumentstructure ppd on pda.structure_id=ppd.id  where pda.project_id=?";
		ResultSet rs = null;
		JSONArray resultList =  new JSONArray();
		PreparedStatement prest = null;
		
			prest = conn.prepareStatement(sql);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			Map<String,JSONArray> taskDocListMap=new HashMap<String,JSONArray>();
			while (rs.next()) {
				if(taskDocListMap.containsKey(rs.getString("taskId"))){
					resultList=taskDocListMap.get(rs.getString("taskId"));
				}else{
					resultList = new JSONArray();
					taskDocListMap.put(rs.getString("taskId"), resultList);
				}
				JSONObject tempDto =  new JSONObject();
				if(rs.getString("assignId")!=null){
					tempDto.put("id", rs.getString("assignId"));
				}
				if(rs.getString("strucId")!=null){
					tempDto.put("structure_id", rs.getString("strucId"));
				}
				if(rs.getString("taskId")!=null){
					tempDto.put("task_id", rs.getString("taskId"));
				}
				if(rs.getString("nodeName")!=null){
					tempDto.put("structName", rs.getString("nodeName"));
				}
				resultList.add(tempDto);
			}
		

		return taskDocListMap;
	}

	/**
	 * Lists planned dependency links. The left join reads the predecessor task (pre_task_id), so
	 * name, dates and sequence describe the predecessor, while curId is the dependent task.
	 */
	public List<LinkDto> setPredecessorLinkPlanByTaskId(String projectId,
			Connection conn) throws Exception {
		String sql = "SELECT logic.id,logic.pre_task_id preId,logic.current_task_id curId,task.name name,logic.logic_type logic_type,logic.delay delay" +
				",task.expect_start_date startDate,task.expect_complete_date completeDate,task.sequence sequence ,logic.tenant_id,logic.project_id " +
				" FROM pm_task_logic_plan logic left join pm_task_plan task on logic.pre_task_id=task.id " +
				" WHERE logic.project_id=?";
		ResultSet rs = null;
		List<LinkDto> resultList = new ArrayList<LinkDto>();
		PreparedStatement prest = null;
		
		prest = conn.prepareStatement(sql);
		prest.setString(1, projectId);
		rs = prest.executeQuery();
		while (rs != null && rs.next()) {
			LinkDto predecessorLink = new LinkDto();
			predecessorLink.setId(rs.getString("id"));
			predecessorLink.setTaskName(rs.getString("name"));
			// logic_type is stored as a two-letter string and turned into an int by the String
			// overload: FS 1, SS 3, FF 0, SF 2, anything else -1. A NULL logic_type throws
			// NullPointerException there.
			predecessorLink.setPreTaskType(reflectPreTaskType(rs
					.getString("logic_type")));
			predecessorLink.setLinkLag(rs.getInt("delay"));
			predecessorLink.setExpectStart(rs.getDate("startDate"));
			predecessorLink.setExpectFinish(rs.getDate("completeDate"));
			predecessorLink.setSequence(rs.getInt("sequence"));
			predecessorLink.setPreTaksId(rs.getString("preId"));
			predecessorLink.setCurrentTaskId(rs.getString("curId"));
			predecessorLink.setProjectId(rs.getString("project_id"));
			predecessorLink.setTenantId(rs.getString("tenant_id"));
			resultList.add(predecessorLink);
		}
		
		return resultList;
	}
	/**
	 * JSON form of the planned predecessor links with the link id aliased uId and the
	 * predecessor's original duration as oriDura; DTOSUtils.linkDtoToJson builds the array from
	 * these labels.
	 */
	public JSONArray setPredecessorLinkPlanByTaskIdJson(String projectId,
			Connection conn) throws Exception {
		String sql = "SELECT logic.id uId,logic.pre_task_id preId,logic.current_task_id curId,task.name name,logic.logic_type logic_type,logic.delay delay" +
				",task.expect_start_date startDate,task.expect_complete_date completeDate,task.sequence sequence ,logic.tenant_id,logic.project_id" +
				",task.original_duration oriDura " +
				" FROM pm_task_logic_plan logic left join pm_task_plan task on logic.pre_task_id=task.id " +
				" WHERE logic.project_id=?";
		ResultSet rs = null;
		PreparedStatement prest = null;
		prest = conn.prepareStatement(sql);
		prest.setString(1, projectId);
		rs = prest.executeQuery();
		JSONArray array=DTOSUtils.linkDtoToJson(rs);
		
		return array;
	}

	/**
	 * Progress predecessor links from pm_task_logic joined to pm_task; tenant and project id are
	 * not selected, so those fields stay unset.
	 */
	public List<LinkDto> setPredecessorLinkProgressByTaskId(
			String projectId, Connection conn) throws Exception {
		String sql = "SELECT logic.id,logic.pre_task_id preId,logic.current_task_id curId,task.name name,logic.logic_type logic_type,logic.delay delay" +
				",task.expect_start_date startDate,task.expect_complete_date completeDate,task.sequence sequence  " +
				"FROM pm_task_logic logic  left join pm_task task on logic.pre_task_id=task.id WHERE logic.project_id=?";
		ResultSet rs = null;
		List<LinkDto> resultList = new ArrayList<LinkDto>();
		PreparedStatement prest = null;
		
			prest = conn.prepareStatement(sql);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			while (rs != null && rs.next()) {
				LinkDto predecessorLink = new LinkDto();
				predecessorLink.setId(rs.getString("id"));
				predecessorLink.setTaskName(rs.getString("name"));
				predecessorLink.setPreTaskType(reflectPreTaskType(rs
						.getString("logic_type")));
				predecessorLink.setLinkLag(rs.getInt("delay"));
				predecessorLink.setExpectStart(rs.getDate("startDate"));
				predecessorLink.setExpectFinish(rs.getDate("completeDate"));
				predecessorLink.setSequence(rs.getInt("sequence"));
				predecessorLink.setPreTaksId(rs.getString("preId"));
				predecessorLink.setCurrentTaskId(rs.getString("curId"));
				resultList.add(predecessorLink);
			}
		
		return resultList;
	}
	/**
	 * JSON form of the progress predecessor links, with the same uId and oriDura aliases as the
	 * plan version.
	 */
	public JSONArray setPredecessorLinkProgressByTaskIdJson(String projectId,
			Connection conn) throws Exception {
		String sql = "SELECT logic.id uId,logic.pre_task_id preId,logic.current_task_id curId,task.name name,logic.logic_type logic_type,logic.delay delay" +
				",task.expect_start_date startDate,task.expect_complete_date completeDate,task.sequence sequence" +
				",task.original_duration oriDura " +
				" FROM pm_task_logic logic  left join pm_task task on logic.pre_task_id=task.id WHERE logic.project_id=?";
		ResultSet rs = null;
		PreparedStatement prest = null;
		
		prest = conn.prepareStatement(sql);
		prest.setString(1, projectId);
		rs = prest.executeQuery();
		JSONArray array=DTOSUtils.linkDtoToJson(rs);
		
	return array;
	}
	/**
	 * Gives the next free sequence after the project's last planned task. Only SQLException is
	 * caught and it is wrapped in RuntimeException, so callers need no throws clause.
	 */
	public int getMaxSequence(Connection conn, String projectId) {
		int sequence=0;
		ResultSet rs=null;
		String sql="select max(sequence) maxsequence from pm_task_plan where project_id=?";
		PreparedStatement prest;
		try {
			prest = conn.prepareStatement(sql);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			while(rs!=null&&rs.next()){
				sequence=rs.getInt("maxsequence");
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		// Returns the highest sequence plus one. With no rows MAX yields NULL, getInt reads 0 and
		// the result is 1. A maximum of 7 gives 8. A SQL error is rethrown unchecked.
		return ++sequence;
	}
	
	/**
	 * Moves every planned task of the project whose sequence is greater than the given value up by
	 * one, opening slot sequence+1. Example: with sequences 1 to 5 and an argument of 2, tasks 3,
	 * 4 and 5 become 4, 5 and 6, and 3 is free; the task at 2 stays.
	 */
	public void addSequence(int sequence, Connection conn, String projectId) throws Exception{
		String sql = "update pm_task_plan set sequence=sequence+1 WHERE sequence>? and  project_id=? ";
		PreparedStatement prest;
		prest = conn.prepareStatement(sql);
		prest.setInt(1,sequence);
		prest.setString(2,projectId);
		prest.executeUpdate();
	}
	
	
	
	/**
	 * Marks the parent of a newly added task with task_type '0' and then deletes the parent's
	 * planned code, resource, document and requirement assignments. The result is always 1; any
	 * failure surfaces as an exception.
	 */
	private int updateTaskTypeByParentId(String parentId, Connection conn) throws Exception{
			String sql="UPDATE pm_task_plan SET task_type='0' WHERE id=?";
			PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, parentId);
			prest.executeUpdate();
			deleteTaskCodeAssignListPlan(parentId, conn);
			deleteTaskResourceAssignListPlan(parentId,conn);
			deleteTaskDocAssignListPlan(parentId, conn);
			deleteTaskReqListPlan(parentId, conn);
		return 1;
	}
	
	/**
	 * Inserts one pm_task_plan row from the DTO, with both expected dates passed as strings
	 * formatted by StringUtil.getFormatDate. Sequence is written as given; other tasks are not
	 * shifted here, which is what addSequence does.
	 */
	public int addTaskOrMilieStone(TaskDto taskDto, Connection conn) throws Exception{
		String sql= "INSERT INTO pm_task_plan (id,name,original_duration,expect_start_date,expect_complete_date,parent_id,project_id,task_type,responsible_user,sequence,tenant_id) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
		int updateStatus=0;
		PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
		prest.setString(1, taskDto.getuID());
		prest.setString(2, taskDto.getName());
		prest.setBigDecimal(3, taskDto.getOriginalDuration());
		prest.setString(4,StringUtil.getFormatDate( taskDto.getExpectStart()));
		prest.setString(5, StringUtil.getFormatDate(taskDto.getExpectFinish()));
		prest.setString(6, taskDto.getParentId());
		prest.setString(7, taskDto.getProjectId());
		prest.setString(8, taskDto.getGanttType());
		prest.setString(9, taskDto.getResponsableUserId());
		prest.setInt(10, taskDto.getSequence());
		prest.setString(11, taskDto.getTenantId());
		prest.executeUpdate();
			// A root task returns 0; a task with a parent returns the 1 from
			// updateTaskTypeByParentId after converting that parent and clearing its assignments.
			if(taskDto.getParentId()!=null){
				updateStatus=updateTaskTypeByParentId(taskDto.getParentId(), conn);
			}
		
		return updateStatus;
	}
	
	/**
	 * Lists resources in its own session with their user name and role name, limited to tenant '1'
	 * and to resources linked to a department through the inner joins. The left joins to roles
	 * mean a resource with several roles, or in several departments, appears once per combination.
	 */
	public List<PmResourceDto> resourceList(String name) {
		Session session = null;
		Connection conn = null;
		String sql = "select resource.id,resource.code,resource.name,resource.employe_code,resource.employee_post,resource.employee_mail,resource.employee_tel,resource.is_active,resource.description,resource.parent_id,resource.resource_type,resource.resource_unit,resource.currency_id,resource.allow_overtime,resource.overtime_factor,resource.default_unit_time_num,resource.auto_calculation_num,resource.calculation_fee_from_num,resource.user_id,resource.tenant_id,resource.frequency_define_id,resource.is_plan,resource.original_id,resource.create_time,resource.milestone_parent_id,resource.user_name,resource.roleName from (select r.id,r.code,r.name,r.employe_code,r.employee_post,r.employee_mail,r.employee_tel,r.is_active,r.description,r.parent_id,r.resource_type,r.resource_unit,r.currency_id,r.allow_overtime,r.overtime_factor,r.default_unit_time_num,r.auto_calculation_num,r.calculation_fee_from_num,r.user_id,r.tenant_id,r.frequency_define_id,r.is_plan,r.original_id,r.create_time,r.milestone_parent_id,u.user_name,pr.name as roleName from pm_resource r LEFT JOIN pm_resource_ref_role rr on r.id=rr.resource_id LEFT JOIN pm_resource_roles pr on rr.role_id=pr.id LEFT JOIN sys_user u on r.user_id=u.id) as resource INNER JOIN pm_depart_ref_resouce dr on dr.resource_id=resource.id INNER JOIN pm_resource_department rd on rd.id=dr.depart_id";
		if(name!=null){
			sql += " where resource.`name` like ?  and resource.tenant_id=?";
		}else{
			sql += " where resource.tenant_id=?";
		}
		ResultSet rs = null;
		List<PmResourceDto> resultList = new ArrayList<PmResourceDto>();
		PmResourceDto resDto = null;
		try {
			session =openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			// paramIndex tracks placeholder positions: with a name the pattern binds at 1 and the
			// tenant at 2; without one the tenant binds at 1. A name of ab becomes %ab%, matching
			// any name that contains ab, and an empty name matches every name.
			int paramIndex=1;
			if(name!=null){
				prest.setString(paramIndex++, "%" + name + "%");
			}
			prest.setString(paramIndex, "1");
			rs = prest.executeQuery();
			while (rs != null && rs.next()) {
				resDto = new PmResourceDto();
				resDto.setId(rs.getString("id"));
				resDto.setCode(rs.getString("code"));
				resDto.setName(rs.getString("name"));
				resDto.setEmploye_code(rs.getString("employe_code"));
				resDto.setEmployee_post(rs.getString("employee_post"));
				resDto.setEmployee_mail(rs.getString("employee_mail"));
				resDto.setEmployee_tel(rs.getString("employee_tel"));
				resDto.setIs_active(rs.getString("is_active"));
				resDto.setDescription(rs.getString("description"));
				resDto.setParent_id(rs.getString("parent_id"));
				// The stored resource_type codes PERSON, NOTPERSON and MATERIAL are replaced by
				// display labels; quickAddResourceToTask and addResourceAssignListByTaskIdPlan
				// turn the same labels back into codes. Any other code leaves resource_type unset
				// on the DTO.
				if("PERSON".equals(rs.getString("resource_type"))){
					resDto.setResource_type("人工");
				}else if("NOTPERSON".equals(rs.getString("resource_type"))){
					resDto.setResource_type("非人工");
				}else if("MATERIAL".equals(rs.getString("resource_type"))){
					resDto.setResource_type("材料");
				}
				resDto.setResource_unit(rs.getString("resource_unit"));
				resDto.setCurrency_id(rs.getString("currency_id"));
				resDto.setAllow_overtime(rs.getString("allow_overtime"));
				resDto.setOvertime_factor(rs.getString("overtime_factor"));
				resDto.setDefault_unit_time_num(rs.getString("default_unit_time_num"));
				resDto.setAuto_calculation_num(rs.getString("auto_calculation_num"));
				resDto.setCalculation_fee_from_num(rs.getString("calculation_fee_from_num"));
				resDto.setUser_id(rs.getString("user_id"));
				resDto.setTenant_id(rs.getString("tenant_id"));
				resDto.setFrequency_define_id(rs.getString("frequency_define_id"));
				resDto.setIs_plan(rs.getString("is_plan"));
				resDto.setOriginal_id(rs.getString("original_id"));
				resDto.setCreate_time(rs.getString("create_time"));
				resDto.setMilestone_parent_id(rs.getString("milestone_parent_id"));
				resDto.setUserName(rs.getString("user_name"));
				resDto.setRoleName(rs.getString("roleName"));
				resultList.add(resDto);
			}
		} catch (SQLException ex) {
			// On SQL error the connection is rolled back and null is returned rather than a
			// partial list, so callers must handle null.
			log.error(ex.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			ex.printStackTrace();
			return null;
		} finally {
			closeSession(null, null, conn, session);
		}
		return resultList;
	}
	
	
	/**
	 * Deletes one planned task and then its requirement links; if that leaves the parent with no
	 * children, the parent gets task_type '4'. Returns the number of deleted rows (0 for an
	 * unknown id), -999 when MySQL reports an integrity constraint violation, and -1 for any other
	 * failure, which also rolls back the caller's connection.
	 */
	public int cascadeDeleteTaskByTaskId(String taskId, Connection conn) {
		int num=-1;
		String sql="DELETE FROM pm_task_plan WHERE id=? ";
		try {
			// The parent id must be read before the delete, because the row that holds it is gone
			// afterwards.
			String parentId=getParentIdByTaskId(taskId,conn);
			PreparedStatement prest =conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
				prest.setString(1, taskId);
				num=prest.executeUpdate();
				deleteTaskReqListPlan(taskId,conn);
				int childrenCount=0;
				// The child count helper returns null on SQL error; unboxing that into
				// childrenCount throws NullPointerException, which the generic catch turns into -1
				// with a rollback.
				if(parentId!=null){
					childrenCount=getTaskChildrenCountByParentId(parentId,conn);
					if(childrenCount==0){
						updateIsWbsByTaskId(parentId,conn);
					}
				}
		}catch(MySQLIntegrityConstraintViolationException e){
			// The constraint branch only logs and returns -999; unlike the generic branch it does
			// not roll the connection back.
			log.error(e.getMessage());
			num=-999;
		}
		catch (Exception ex) {
			log.error(ex.getMessage());
			num=-1;
			try {
				conn.rollback();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			ex.printStackTrace();
		}
		
		return num;
	}
	
	
	/**
	 * Returns the task's parent_id, which is null for a root task, for an unknown id, and after a
	 * logged SQL error.
	 */
	private String getParentIdByTaskId(String taskId, Connection conn) {
		String sql="SELECT parent_id FROM pm_task_plan WHERE id=?";
		ResultSet rs = null;
		String parentId=null;
		try {
		PreparedStatement prest =conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, taskId);
			 rs = prest.executeQuery();
			while(rs!=null&&rs.next()){
				parentId=rs.getString("parent_id");
			}
			return parentId;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
	
	
	
	/**
	 * Counts planned tasks whose parent_id equals the given id; returns null after a logged SQL
	 * error.
	 */
	private Integer getTaskChildrenCountByParentId(String parentId,
			Connection conn) {
		String sql="SELECT count(id) childrenCount FROM pm_task_plan WHERE parent_id=?";
		ResultSet rs = null;
		int count=0;
		try {
			PreparedStatement prest =conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
		prest.setString(1, parentId);
		 rs = prest.executeQuery();
		while(rs!=null&&rs.next()){
			count=rs.getInt("childrenCount");
		}
		return count;
	} catch (SQLException e) {
		log.error(e.getMessage());
		e.printStackTrace();
		return null;
	}
	}

	/**
	 * Sets task_type '4' on the given task, the value getWBSByProjectId leaves out. Returns true
	 * after the update and false after a logged SQL error.
	 */
	private Boolean updateIsWbsByTaskId(String taskId, Connection conn) {
			String sql="UPDATE pm_task_plan SET task_type='4' WHERE id=?";
			try {
				PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, taskId);
			prest.executeUpdate();
			return true;
			} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			}
		return false;
	}

	/**
	 * One CalendarWeekDto per weekday of the project's calendar, in weekday order. A SQL error is
	 * logged and the rows read so far are returned instead of null; the finally block closes the
	 * result set and statement only.
	 */
	public List<CalendarWeekDto>  getCalendarWeekDtoList(String projectId, Connection conn) {
		ResultSet rs = null;
		PreparedStatement prest = null;
		List<CalendarWeekDto> calenderWeekList = new ArrayList<CalendarWeekDto>();	
		try {
			// Grouping by week_day collapses the pm_calendar_day rows joined to each weekday into
			// one row, so hours comes from a single day row of the group rather than a sum.
			String sql = "SELECT c.id iD,c.calendar_id calendarId,c.week_day weekDay,w.hours hours" +
					" FROM pm_calendar_week c LEFT JOIN pm_calendar_day w on c.id=w.week_id" +
					" left join pm_project_info ppi on ppi.calendar_id=c.calendar_id WHERE ppi.project_id=?" +
					" GROUP BY c.week_day ORDER BY c.week_day ASC;";
			prest = conn.prepareStatement(sql);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			CalendarWeekDto calendarWeekDto = null;			
			while(rs.next()){
				calendarWeekDto = new CalendarWeekDto();
				calendarWeekDto.setId(rs.getString("iD"));
				calendarWeekDto.setCalendarId(rs.getString("calendarId"));
				calendarWeekDto.setWeekDay(rs.getInt("weekDay"));
				// Zero hours marks a non-working weekday. A weekday without any pm_calendar_day
				// row has NULL hours, which getFloat reads as 0, so it also becomes NO with 0
				// hours.
				if(rs.getFloat("hours")==0.0f){
					calendarWeekDto.setIsWork("NO");
					calendarWeekDto.setDaoHours(0.0f);
				}else{
					calendarWeekDto.setIsWork("YES");
					calendarWeekDto.setDaoHours(rs.getFloat("hours"));
				}
				calenderWeekList.add(calendarWeekDto);
			}
			return calenderWeekList;
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error( e.getMessage());
			e.printStackTrace();
			return calenderWeekList;
		}finally{
			closeSession(rs, prest, null, null);
		}
		
	}
	
/**
 * Batch form of the weekday calendar for several projects, returning a map from project id to its
 * weekday list. An empty id list returns an empty map without querying; a SQL error returns null.
 */
public HashMap<String,List<CalendarWeekDto>> getCalendarWeekDtoList(List<String> projectIdList, Connection conn) {
		
		// The WHERE clause begins with 1=0 so each project can simply add an OR with its own
		// placeholder: two ids give WHERE 1=0 or ppi.project_id=? or ppi.project_id=?, bound in
		// list order.
		String sql = "SELECT c.id iD,c.calendar_id calendarId,c.week_day weekDay,w.hours hours,ppi.project_id projectID " +
				" FROM pm_calendar_week c "+
				" LEFT JOIN pm_calendar_day w ON c.id=w.week_id "+
				" LEFT JOIN pm_project_info ppi ON ppi.calendar_id=c.calendar_id WHERE 1=0 ";
		PreparedStatement prest = null;
		ResultSet rs = null;
		HashMap<String,List<CalendarWeekDto>> map = new HashMap<String,List<CalendarWeekDto>>();
	    try {
	    	if(projectIdList.size()>0){
	    		for(int i=0;i<projectIdList.size();i++){
	    			sql+=" or ppi.project_id=? ";
	    		}
	    		// Grouping by weekday and project keeps one row per weekday per project, and
	    		// ordering by weekday alone still yields each project's list in weekday order.
	    		sql+=" GROUP BY c.week_day,ppi.project_id ORDER BY c.week_day ASC";
	    		List<CalendarWeekDto> calenderWeekList = new ArrayList<CalendarWeekDto>();
	    		prest = conn.prepareStatement(sql);
	    		for(int i=0;i<projectIdList.size();i++){
	    			prest.setString(i+1, projectIdList.get(i));
	    		}
	    		rs = prest.executeQuery();
	    		while(rs!=null&&rs.next()){
					if(map.containsKey(rs.getString("projectID"))){
						calenderWeekList = map.get(rs.getString("projectID"));
					}else{
						calenderWeekList = new ArrayList<CalendarWeekDto>();
						map.put(rs.getString("projectID"), calenderWeekList);
					}
					CalendarWeekDto calendarWeekDto = new CalendarWeekDto();
					calendarWeekDto.setId(rs.getString("iD"));
					calendarWeekDto.setCalendarId(rs.getString("calendarId"));
					calendarWeekDto.setWeekDay(rs.getInt("weekDay"));
					calendarWeekDto.setDaoHours(rs.getFloat("hours"));
					if(rs.getFloat("hours")==0){
						calendarWeekDto.setIsWork("NO");
					}else{
						calendarWeekDto.setIsWork("YES");
					}
					calenderWeekList.add(calendarWeekDto);			
				}
	    		return map;
	    	}
	    	else{
	    		return map;
	    	}
		} catch (SQLException e) {
			log.error( e.getMessage());
			e.printStackTrace();
			return null;
		}finally{
			closeSession(rs, prest, null, null);
		}
		
	}

	/**
	 * Turns the int link code into its two-letter type: 0 FF, 1 FS, 2 SF, 3 SS; any other value
	 * gives an empty string. For those four values it is the inverse of the String overload.
	 */
	public String reflectPreTaskType(int status) {
		String preTaskType = new String();
		switch (status) {
		case 0:
			preTaskType = "FF";
			break;
		case 1:
			preTaskType = "FS";
			break;
		case 2:
			preTaskType = "SF";
			break;
		case 3:
			preTaskType = "SS";
			break;
		}
		return preTaskType;

	}

	/**
	 * Turns a two-letter link type into its int code, -1 for an unknown string; a null status
	 * throws NullPointerException at equals.
	 */
	public int reflectPreTaskType(String status) {
		if (status.equals("FS")) {
			return 1;
		} else if (status.equals("SS")) {
			return 3;
		} else if (status.equals("FF")) {
			return 0;
		} else if (status.equals("SF")) {
			return 2;
		} else {
			return -1;
		}

	}

	/**
	 * Overwrites name, duration, expected dates, task_type and percent of one planned task and
	 * returns its id.
	 */
	public String updateTask(TaskDto taskDto, Connection conn) throws Exception {
		String sql="UPDATE pm_task_plan SET name=?,original_duration=?,expect_start_date=?," +
				"expect_complete_date=?,task_type=?,percent_complete_num=? WHERE id=?";
		PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
		prest.setString(1,taskDto.getName());
		prest.setBigDecimal(2,taskDto.getOriginalDuration());
		prest.setString(3, StringUtil.getFormatDate(taskDto.getExpectStart()));
		prest.setString(4, StringUtil.getFormatDate(taskDto.getExpectFinish()));
		prest.setString(5, taskDto.getGanttType());
		prest.setInt(6, taskDto.getPercentComplete());
		prest.setString(7, taskDto.getuID());
		prest.executeUpdate();
		// When the new type is '2' the task's planned code, resource and document assignments are
		// deleted; its requirement links are kept.
		if("2".equals(taskDto.getGanttType())){
			deleteTaskCodeAssignListPlan(taskDto.getuID(),conn);
			deleteTaskResourceAssignListPlan(taskDto.getuID(),conn);
			deleteTaskDocAssignListPlan(taskDto.getuID(),conn);
		}
		return taskDto.getuID();
	}
	
	/**
	 * Updates one aspect of a planned task chosen by field: name only, the code assignment only,
	 * the percent only, or for any other value both name and percent plus the code. Returns the
	 * task id.
	 */
	public String updateTaskNoRelation(TaskDto taskDto, Connection conn,String field) throws Exception {
		PreparedStatement prest=null;
		String sql="UPDATE pm_task_plan SET name=? WHERE id=?";
		if("name".equals(field)){
			prest= conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			prest.setString(1,taskDto.getName());
			prest.setString(2, taskDto.getuID());
			prest.executeUpdate();
		}else if("taskCode".equals(field)){
			// The code is replaced by delete then insert; addTaskCodeAssignListPlan returns
			// without writing for a null code, so a null task code just clears the assignment.
			deleteTaskCodeAssignListPlan(taskDto.getuID(),conn);
			addTaskCodeAssignListPlan(taskDto.getTaskCode(),taskDto,conn);
		}else if("percentComplete".equals(field)){
			sql="UPDATE pm_task_plan SET percent_complete_num=? WHERE id=?";
			prest= conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			prest.setInt(1, taskDto.getPercentComplete());
			prest.setString(2, taskDto.getuID());
			prest.executeUpdate();
		}
		else{
			sql="UPDATE pm_task_plan SET name=?,percent_complete_num=? WHERE id=?";
			prest= conn.prepareStatement(sql);
			prest.setString(1,taskDto.getName());
			prest.setInt(2, taskDto.getPercentComplete());
			prest.setString(3, taskDto.getuID());
			prest.executeUpdate();
			// getTaskCode() must be non-null on this branch, because getTaskCodeId is called on
			// it; the code is replaced only when its id is not blank.
			if(StringUtil.isNotBlank(taskDto.getTaskCode().getTaskCodeId())){
				deleteTaskCodeAssignListPlan(taskDto.getuID(),conn);
				addTaskCodeAssignListPlan(taskDto.getTaskCode(),taskDto,conn);
			}
		}
		return taskDto.getuID();
	}

	/**
	 * Updates duration and expected dates of a planned task and returns the same DTO, adjusted
	 * where the dates were made equal.
	 */
	public TaskDto updateTaskByDatafield(TaskDto taskDto,String field, Connection conn) throws Exception {
		String sql="UPDATE pm_task_plan set original_duration=?,expect_start_date=?,expect_complete_date=?  WHERE id=?";
		PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
		// Type '2' tasks get duration 0 and, depending on the edited field, one date in both
		// columns: an edited finish is copied into start, an edited start into finish, an edited
		// duration writes the finish twice; any other field writes start and finish as given. The
		// task's code, resource and document assignments are then deleted.
		if("2".equals(taskDto.getGanttType())){
			prest.setBigDecimal(1,new BigDecimal(0));
			if("expectFinish".equals(field)){
				prest.setString(2, StringUtil.getFormatDate(taskDto.getExpectFinish()));
				prest.setString(3, StringUtil.getFormatDate(taskDto.getExpectFinish()));
				taskDto.setExpectStart(taskDto.getExpectFinish());
			}else if("expectStart".equals(field)){
				prest.setString(2, StringUtil.getFormatDate(taskDto.getExpectStart()));
				prest.setString(3, StringUtil.getFormatDate(taskDto.getExpectStart()));
				taskDto.setExpectFinish(taskDto.getExpectStart());
			}else if("originalDuration".equals(field)){
				prest.setString(2, StringUtil.getFormatDate(taskDto.getExpectFinish()));
				prest.setString(3, StringUtil.getFormatDate(taskDto.getExpectFinish()));
			}else{
				prest.setString(2, StringUtil.getFormatDate(taskDto.getExpectStart()));
				prest.setString(3, StringUtil.getFormatDate(taskDto.getExpectFinish()));
			}
			prest.setString(4, taskDto.getuID());
			prest.executeUpdate();
			deleteTaskCodeAssignListPlan(taskDto.getuID(),conn);
			deleteTaskResourceAssignListPlan(taskDto.getuID(),conn);
			deleteTaskDocAssignListPlan(taskDto.getuID(),conn);
		}else{
			prest.setBigDecimal(1,taskDto.getOriginalDuration());
			prest.setString(2, StringUtil.getFormatDate(taskDto.getExpectStart()));
			prest.setString(3, StringUtil.getFormatDate(taskDto.getExpectFinish()));
			prest.setString(4, taskDto.getuID());
			prest.executeUpdate();
		}
		
		
		
		return taskDto;
	}

	/**
	 * Opens its own session with autocommit on and returns the project's planned tasks of type
	 * '2', ordered by expected start and then percent, as JSON; null after a logged SQL error.
	 */
	public JSONArray getMilestoneInfo(String projectId) {
		Session session = null;
		Connection conn = null;
		String sql="SELECT id,name,original_duration,actual_duration,task_type,parent_id,actual_start_date,actual_complete_date" +
				",expect_start_date,expect_complete_date,percent_complete_num,duration_percent," +
				"sequence,project_id,responsible_user,tenant_id," +
				"complete_status,process_percent_complete_num  FROM pm_task_plan  where project_id=? and task_type='2' order by expect_start_date,percent_complete_num ";
		ResultSet rstt = null;
		JSONArray resultList = new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			rstt = prest.executeQuery();
			resultList=DTOSUtils.taskDtoToJson(rstt);
			return resultList;
		} catch (SQLException ex) {
			
			log.error(ex.getMessage());
			 ex.printStackTrace();
			log.error(ex.getMessage());
			return null;
		} finally {
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * Writes a project's dates and durations into pm_eps from a date array read by position: [0]
	 * expected start, [1] expected completion, [2] actual start, [3] actual completion. The array
	 * needs at least four elements. SQL errors are only logged.
	 */
	private void updateProjectByProjectId(Date[] dateArray, Connection conn,
	        BigDecimal duration,BigDecimal actualDuration, String projectId) {
		String sql="UPDATE pm_eps SET expected_start_date=?,expected_complete_date=?,original_duration=?,actual_duration = ?,actual_start_date=?,actual_complete_date=? WHERE id=?";
		try {
			PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			// A missing expected date is replaced by today's date, so the expected columns are
			// never set to NULL by this method.
			if(dateArray[0]==null){
				prest.setString(1,StringUtil.getFormatDate(new Date()));
			}else{
				prest.setString(1, StringUtil.getFormatDate(dateArray[0]));
			}
			
			if(dateArray[1]==null){
				prest.setString(2,StringUtil.getFormatDate(new Date()));
			}else{
				prest.setString(2, StringUtil.getFormatDate(dateArray[1]));
			}
			prest.setBigDecimal(3,duration);
			prest.setBigDecimal(4, actualDuration);
			// Actual dates are written as NULL when absent, unlike the expected dates above.
			if(dateArray[2]==null){
				prest.setString(5, null);
			}else{
				prest.setString(5, StringUtil.getFormatDate(dateArray[2]));
			}
			if(dateArray[3]==null){
				prest.setString(6, null);
			}else{
				prest.setString(6, StringUtil.getFormatDate(dateArray[3]));
			}
			
			prest.setString(7,projectId);
			prest.executeUpdate();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Batch-updates sequence, parent and task_type of each moved task. The four arrays are
	 * parallel, index i describing one task, and each must be at least as long as taskid; sequence
	 * is bound as a string. The result is always true, failures surface as exceptions.
	 */
	public Boolean updateNodeMoveByTaskId(Connection conn,String[] taskid,String[] sequence,
			String[] parentId,String[] taskType,String moveDirection) throws Exception {
		
				String sql="UPDATE pm_task_plan SET sequence=?,parent_id=?,task_type=? WHERE id=?";
				PreparedStatement prest = conn.prepareStatement(sql);
				for (int i = 0; i < taskid.length; i++) {
					prest.setString(1, sequence[i]);
					prest.setString(2, parentId[i]);
					prest.setString(3, taskType[i]);
					prest.setString(4, taskid[i]);
					prest.addBatch();
				}
				prest.executeBatch();
				// Only a RIGHT move clears assignments, and only for parentId[0], the new parent
				// of the first moved task.
				if("RIGHT".equals(moveDirection)){
					deleteTaskResourceByMove(parentId,conn);
					deleteTaskCodeByMove(parentId,conn);
					deleteTaskDocByMove(parentId,conn);
					deleteTaskReqByMove(parentId,conn);
				}
		
		return true;
	}
	
	/**
	 * Deletes the planned resource assignments of task parentId[0]; later elements are ignored and
	 * an empty array throws ArrayIndexOutOfBoundsException.
	 */
	public int deleteTaskResourceByMove(String parentId[],Connection conn) throws Exception {
		String sql="DELETE FROM pm_task_resources_plan WHERE  task_id=?";
		PreparedStatement prest=conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			prest.setString(1,parentId[0]);
			prest.executeUpdate();
		return 1;
	}
	
	/**
	 * Deletes the planned code assignments of task parentId[0] only, with the same array
	 * precondition as the resource delete.
	 */
	public int deleteTaskCodeByMove(String parentId[],Connection conn) throws Exception {
		String sql="DELETE FROM pm_task_codes_ref_plan WHERE  task_id=?";
		PreparedStatement prest=conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, parentId[0]);
			prest.executeUpdate();
		return 1;
	}
	
	/**
	 * Deletes the planned document assignments of task parentId[0] only.
	 */
	public int deleteTaskDocByMove(String parentId[],Connection conn) throws Exception {
		String sql="DELETE FROM pm_docment_assign_plan WHERE  task_id=?";
		PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, parentId[0]);
			prest.executeUpdate();
		return 1;
	}
	/**
	 * Deletes the planned requirement links of task parentId[0] only.
	 */
	public int deleteTaskReqByMove(String parentId[],Connection conn) throws Exception {
		String sql="DELETE FROM pm_task_requirement_plan WHERE task_id=?";
		PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			prest.setString(1,parentId[0]);
			prest.executeUpdate();
		return 1;
	}
	
	/**
	 * Deletes every planned link in which each listed task is either the dependent or the
	 * predecessor, one batched statement per id. Always returns 1.
	 */
	public int deleteLinkByMove(List<String> deleteLinkId,Connection conn) throws Exception {
		String sql="DELETE FROM pm_task_logic_plan WHERE current_task_id=? or pre_task_id=?";
		PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			for(int i=0;i<deleteLinkId.size();i++){
				prest.setString(1, deleteLinkId.get(i));			
				prest.setString(2, deleteLinkId.get(i));
				prest.addBatch();
			}
			prest.executeBatch();
		return 1;
	}
	
	/**
	 * Lists the codes of the code definition linked to the project in pm_project_info, in its own
	 * session. Because of the left join, a project whose definition has no codes yields one DTO
	 * with null fields, while an unknown project gives an empty list; null after a SQL error.
	 */
	public List<TaskCodeDto> getTaskCodeDtoList(String projectId) {
		Session session = null;
		Connection conn = null;
		String sql = "SELECT ptc.id,code,description,define_id FROM pm_project_info ppi " +
				"left join pm_task_codes ptc  on  ppi.taskcodedefine_id=ptc.define_id  WHERE ppi.project_id=?"; 
		ResultSet rs = null;
		List<TaskCodeDto> resultList = new ArrayList<TaskCodeDto>();
		try {
			session =openSession();
			conn = session.connection();
			PreparedStatement prest = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			while (rs != null && rs.next()) {
				TaskCodeDto taskCodeDto = new TaskCodeDto();
				taskCodeDto.setTaskCodeId(rs.getString("id"));
				taskCodeDto.setCode(rs.getString("code"));
				taskCodeDto.setDescription(rs.getString("description"));
				taskCodeDto.setDefineId(rs.getString("define_id"));
				resultList.add(taskCodeDto);
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			 ex.printStackTrace();
			return null;
		} finally {
			closeSession(null, null, conn, session);
		}
		return resultList;
	}
	
	/**
	 * Inserts one planned finish-to-start link between the two tasks, with zero lag, tenant '1'
	 * and a new UUID as id. Returns true on success and false after a SQL error.
	 */
	public Boolean linkTask(LinkDto link, Connection conn) {
		String sql="INSERT INTO pm_task_logic_plan(id,current_task_id,pre_task_id,logic_type,delay,tenant_id,project_id) VALUES (?,?,?,?,?,?,?)";
        Boolean updateStatus=true;
        String tenantId="1";
        try {
        	  // Autocommit is switched off on the caller's connection and no commit follows here,
        	  // so the insert stays pending until the caller commits; a failure rolls that
        	  // connection back.
        	  conn.setAutoCommit(false);
        		PreparedStatement prest =conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
        		prest.setString(1,UUUid.getUUID());
        		prest.setString(2,link.getCurrentTaskId());
        		prest.setString(3, link.getPreTaksId());
        		prest.setString(4, "FS");
        		prest.setBigDecimal(5,new BigDecimal(0));
        		prest.setString(6, tenantId);
        		prest.setString(7, link.getProjectId());
        		prest.executeUpdate();
				updateStatus=true;
		} catch (SQLException e) {
			log.error( e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error( e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
			updateStatus =false;
		}
		return updateStatus;
	}

	/**
	 * In its own transaction, removes every planned link between taskIdlist[0] and taskIdlist[1]
	 * in either direction: the matching ids are read first, then deleted in one batch and
	 * committed. The array needs at least two elements. The result is one of three fixed messages:
	 * no link found, removed, or failed.
	 */
	public String delLinkTask(String[] taskIdlist) {
		Session session = null;
		Connection conn = null;
		String sql=" DELETE FROM pm_task_logic_plan WHERE id=? ";
		String sql1=" SELECT id FROM pm_task_logic_plan WHERE (current_task_id=? and pre_task_id=?) or (pre_task_id=? and current_task_id=?) ";
		ResultSet rs = null;
		List<String> preIdList = new ArrayList<String>();
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			PreparedStatement prest = conn.prepareStatement(sql1,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, taskIdlist[0]);
			prest.setString(2, taskIdlist[1]);
			prest.setString(3, taskIdlist[0]);
			prest.setString(4, taskIdlist[1]);
			rs = prest.executeQuery();
			while(rs.next()){
				preIdList.add(rs.getString(1));
			}
			// Returning here leaves no work to commit; the finally block still releases the
			// session.
			if(preIdList.size()==0){
				return "该对作业节点无连接";
			}else{
				prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
				for(String tempId:preIdList){
				prest.setString(1,tempId);
				prest.addBatch();
				}
				prest.executeBatch();
				conn.commit();
				
				return "断开连接成功";
			}
			
		} catch (SQLException e) {
			log.error( e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error( e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
			return "断开连接失败";
		}finally{
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * Sets process_percent_complete_num of a progress task in its own committed transaction. The
	 * returned object has result false unless the update was committed.
	 */
	public JSONObject changePercentOfmileStone(JSONObject params) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		JSONObject json = new JSONObject();
		json.put("result", false);
		String sql = "update pm_task set process_percent_complete_num=? where id=?";
		try {
			// Integer.parseInt throws NumberFormatException for a non-numeric percent, and
			// json-lib's getString throws JSONException for a missing key; neither is caught here,
			// so they reach the caller.
			int processPercentCompleteNum = Integer.parseInt(params.getString("processPercentCompleteNum"));
			String uID = params.getString("uID");
			session =openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pre = conn.prepareStatement(sql);
			pre.setInt(1, processPercentCompleteNum);
			pre.setString(2, uID);
			pre.executeUpdate();
			conn.commit();
			json.put("result", true);
		} catch (SQLException e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
			return json;
		}finally{
			closeSession(null, null, conn, session);
		}
		return json;
	}

	/**
	 * Maps each exception day of the project's calendar to its hours. A day listed twice keeps the
	 * hours of the last row read. A SQL error is logged and the map built so far is returned.
	 */
	public HashMap<Date, Float> getExceptMap(
			String projectId, Connection conn) {	
		HashMap<Date, Float> exceptMap = new HashMap<Date, Float>();
		String sql="select work_day,hours from pm_except_work pew left join pm_project_info pei on pew.calendar_id=pei.calendar_id  where project_id=? ";
		ResultSet rs=null;
		PreparedStatement prest=null;
		try {
			prest=conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			rs=prest.executeQuery();
			while(rs.next()){
				exceptMap.put(rs.getDate(1), rs.getFloat(2));				
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error( e.getMessage());
		}finally{
			closeSession(rs, prest, null, null);
		}
		return exceptMap;
	}
	
	/**
	 * Batch form of the exception days: one query for all listed projects, returning project id to
	 * day-to-hours map. An empty list returns an empty map without querying; a SQL error is logged
	 * and the partial map returned.
	 */
	public HashMap<String, HashMap<Date, Float>> getExceptMap(
			List<String> projectIdList, Connection conn) {
		HashMap<String, HashMap<Date, Float>> returnexceptMap = new HashMap<String, HashMap<Date,Float>>();
		HashMap<Date, Float> exceptMap = null;
		// The 1=0 start lets each project add an OR with its own placeholder, bound in list order;
		// the filter on project_id also drops exception rows whose calendar belongs to no project.
		String sql="select pew.work_day,pew.hours,pei.project_id from pm_except_work pew left join pm_project_info pei on pew.calendar_id=pei.calendar_id  where 1=0 ";
		if(projectIdList.size()>0){
			for(int i=0;i<projectIdList.size();i++){
				sql+=" or project_id=? ";
			}
			
			ResultSet rs=null;
			java.util.List<CanlendarExpectWorkDto> allExpect = new ArrayList<CanlendarExpectWorkDto>();
			try {
				PreparedStatement prest=conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
				for(int i=0;i<projectIdList.size();i++){
					prest.setString(i+1, projectIdList.get(i));
				}
				rs=prest.executeQuery();
				while(rs.next()){
					CanlendarExpectWorkDto can = new CanlendarExpectWorkDto();
					can.setWorkDay(rs.getDate(1));
					can.setHours(rs.getFloat(2));
					can.setCanlendarId(rs.getString(3));
					allExpect.add(can);
					
					if(returnexceptMap.containsKey(rs.getString(3))){
						exceptMap = returnexceptMap.get(rs.getString(3));
					}else{
						exceptMap = new HashMap<Date, Float>();
						returnexceptMap.put(rs.getString(3), exceptMap);
					}
					exceptMap.put(rs.getDate(1), rs.getFloat(2));
				}
				prest.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}finally{
				closeSession(rs, null, null, null);
			}
			return returnexceptMap;
		}else{
			return returnexceptMap;
		}
	}

	/**
	 * Lists planned links seen from the dependent task: the join reads current_task_id, so name,
	 * dates and duration describe the successor. postTaskId receives the successor id and
	 * currentTaskId the predecessor id, the reverse of how the predecessor readers fill
	 * currentTaskId.
	 */
	public List<LinkDto> setPostLinksPlan(String projectId, Connection conn)
			throws Exception {
		String sql = "SELECT logic.id uId,logic.current_task_id curId,logic.pre_task_id preId,task.name name,logic.logic_type logic_type,logic.delay delay" +
				",task.expect_start_date startDate,task.expect_complete_date completeDate,task.original_duration oriDura" +
				" FROM pm_task_logic_plan logic left join pm_task_plan task on logic.current_task_id=task.id " +
				" WHERE logic.project_id=?";
		ResultSet rs = null;
		List<LinkDto> resultList = new ArrayList<LinkDto>();
		PreparedStatement prest = null;
		
		prest = conn.prepareStatement(sql);
		prest.setString(1, projectId);
		rs = prest.executeQuery();
		while (rs != null && rs.next()) {
			LinkDto postLink = new LinkDto();
			postLink.setId(rs.getString("uId"));
			postLink.setPostTaskId(rs.getString("curId"));
			postLink.setTaskName(rs.getString("name"));
			postLink.setPreTaskType(reflectPreTaskType(rs.getString("logic_type")));
			postLink.setLinkLag(rs.getInt("delay"));
			postLink.setExpectStart(rs.getDate("startDate"));
			postLink.setExpectFinish(rs.getDate("completeDate"));
			// Here currentTaskId holds pre_task_id; code that reuses predecessor-link logic on
			// these DTOs must account for the swap.
			postLink.setCurrentTaskId(rs.getString("preId"));
			postLink.setOriginalDuration(rs.getBigDecimal("oriDura"));
			
			resultList.add(postLink);
		}
		
		
		return resultList;
	}

	/**
	 * JSON form of the planned successor view, adding the successor's sequence, built by
	 * DTOSUtils.linkDtoToJson.
	 */
	public JSONArray setPostLinksPlanJson(String projectId,
			Connection conn) throws Exception{
		String sql = "SELECT logic.id uId,logic.current_task_id curId,logic.pre_task_id preId,task.name name,logic.logic_type logic_type,logic.delay delay" +
				",task.expect_start_date startDate,task.expect_complete_date completeDate,task.original_duration oriDura,task.sequence" +
				" FROM pm_task_logic_plan logic left join pm_task_plan task on logic.current_task_id=task.id " +
				" WHERE logic.project_id=?";
		ResultSet rs = null;
		List<LinkDto> resultList = new ArrayList<LinkDto>();
		PreparedStatement prest = null;
		prest = conn.prepareStatement(sql);
		prest.setString(1, projectId);
		rs = prest.executeQuery();
		JSONArray array=DTOSUtils.linkDtoToJson(rs);
		
		return array;
	}
	
	
	/**
	 * Progress form of the successor view, from pm_task_logic joined to pm_task, with the same id
	 * swap as the plan version.
	 */
	public List<LinkDto> setPostLinksProgress(String projectId,
			Connection conn) throws Exception {
		String sql = "SELECT logic.id uId,logic.current_task_id curId,logic.pre_task_id preId,task.name name,logic.logic_type logic_type,logic.delay delay" +
				",task.expect_start_date startDate,task.expect_complete_date completeDate,task.original_duration oriDura" +
				" FROM pm_task_logic logic  left join pm_task task on logic.current_task_id=task.id " +
				" WHERE logic.project_id=?";
		ResultSet rs = null;
		List<LinkDto> resultList = new ArrayList<LinkDto>();
		PreparedStatement prest = null;
		prest = conn.prepareStatement(sql);
		prest.setString(1, projectId);
		rs = prest.executeQuery();
		while (rs != null && rs.next()) {
			LinkDto postLink = new LinkDto();
			postLink.setId(rs.getString("uId"));
			postLink.setPostTaskId(rs.getString("curId"));
			postLink.setTaskName(rs.getString("name"));
			postLink.setPreTaskType(reflectPreTaskType(rs.getString("logic_type")));
			postLink.setLinkLag(rs.getInt("delay"));
			postLink.setExpectStart(rs.getDate("startDate"));
			postLink.setExpectFinish(rs.getDate("completeDate"));
			postLink.setCurrentTaskId(rs.getString("preId"));
			postLink.setOriginalDuration(rs.getBigDecimal("oriDura"));
			
			resultList.add(postLink);
		}
		
		
		return resultList;
	}
	
	/**
	 * JSON form of the progress successor view via DTOSUtils.linkDtoToJson.
	 */
	public JSONArray setPostLinksProgressJson(String projectId,
			Connection conn) throws Exception{
		String sql = "SELECT logic.id uId,logic.current_task_id curId,logic.pre_task_id preId,task.name name,logic.logic_type logic_type,logic.delay delay" +
				",task.expect_start_date startDate,task.expect_complete_date completeDate,task.original_duration oriDura,task.sequence" +
				" FROM pm_task_logic logic  left join pm_task task on logic.current_task_id=task.id " +
				" WHERE logic.project_id=?";
		ResultSet rs = null;
		List<LinkDto> resultList = new ArrayList<LinkDto>();
		PreparedStatement prest = null;
		prest = conn.prepareStatement(sql);
		prest.setString(1, projectId);
		rs = prest.executeQuery();
		JSONArray array=DTOSUtils.linkDtoToJson(rs);
		
		return array;
	}
	
	/**
	 * Writes recalculated schedules back. Each map entry whose TaskDto has a parent task object is
	 * batch-updated in pm_task_plan under its map key; entries without one are skipped. Returns 1.
	 */
	public int updateTaskForpostLink(Map<String, TaskDto> updateDatabaseMap,
			Connection conn,String projectId) throws Exception {
		PreparedStatement pre=null;
		String sql="update pm_task_plan set original_duration=?,expect_start_date=?,expect_complete_date=?,parent_id=?,task_type=? where id=?";
		String sql_pro = "UPDATE pm_eps SET original_duration=?,expected_start_date=?,expected_complete_date=? WHERE id=?";
		if(updateDatabaseMap.size()>0){
			pre=conn.prepareStatement(sql);
			for(Map.Entry<String, TaskDto> entry :updateDatabaseMap.entrySet()){
				// The update is keyed by the map key, not by the DTO's own id, so keys must be
				// planned task ids.
				if(entry.getValue().getParentTask()!=null){
					pre.setBigDecimal(1, entry.getValue().getOriginalDuration());
					pre.setString(2,StringUtil.getFormatDate(entry.getValue().getExpectStart()));
					pre.setString(3,StringUtil.getFormatDate(entry.getValue().getExpectFinish()));
					pre.setString(4,entry.getValue().getParentId());
					pre.setString(5,entry.getValue().getGanttType());
					pre.setString(6,entry.getKey());
					pre.addBatch();
				}
				
			}
			pre.executeBatch();
		}
		// An entry stored under the project id carries the project's duration and dates, which go
		// to pm_eps; the task batch skips it when its parent task is null.
		if(updateDatabaseMap.get(projectId)!=null){
			TaskDto pro = updateDatabaseMap.get(projectId);
			PreparedStatement pre2=null;
			pre2 = conn.prepareStatement(sql_pro);
			pre2.setBigDecimal(1, pro.getOriginalDuration());
			pre2.setString(2, StringUtil.getFormatDate(pro.getExpectStart()));
			pre2.setString(3, StringUtil.getFormatDate(pro.getExpectFinish()));
			pre2.setString(4, projectId);
			pre2.executeUpdate();
		}
		return 1;
	}

	/**
	 * Planned tasks except type '4', in sequence order, as JSON with status fixed at noStart and
	 * critical 0; expected dates must be non-null because getTime() is called on them. Null after
	 * a SQL error.
	 */
	public JSONArray getWBSByProjectId(String projectId, Connection conn) {
		String sql="SELECT id,name,original_duration,actual_duration,task_type,parent_id," +
				"actual_start_date,actual_complete_date,expect_start_date,expect_complete_date," +
				"percent_complete_num,duration_percent,sequence,project_id,complete_status," +
				"process_percent_complete_num FROM pm_task_plan where project_id=? and task_type!='4' " +
				" order by sequence";
		ResultSet rs = null;
		JSONArray resultList = new JSONArray();
		try {
			PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			rs = prest.executeQuery();
			String status="noStart";
		
			while (rs != null && rs.next()) {
				JSONObject json =new JSONObject();
				json.put("uID", rs.getString("id"));
				json.put("name", rs.getString("name"));
				json.put("originalDuration", rs.getBigDecimal("original_duration"));
				json.put("parentId", rs.getString("parent_id"));
				json.put("expectStart", new Date(rs.getDate("expect_start_date").getTime()));
				json.put("expectFinish", new Date(rs.getDate("expect_complete_date").getTime()));
				json.put("percentComplete", rs.getInt("percent_complete_num"));
				json.put("sequence", rs.getString("sequence"));
				json.put("projectId", rs.getString("project_id"));
				json.put("ganttType", rs.getString("task_type"));
				json.put("status", status);
				json.put("critical", 0);
				resultList.add(json);
			}
			return resultList;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * true when the task has at least one approved row (approval_status '1') in
	 * pm_timesheets_history; false when there is none or after a SQL error.
	 */
	public boolean checkreportByTaskId(Connection conn, String id) {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT * from pm_timesheets_history where task_id=? and approval_status='1'";
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			if(!rset.next()){
				return false;
			}else{
				return true;
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		}
		
	}

	/**
	 * Distinct user ids holding a role in the project, each wrapped in a ResourceDto with only
	 * userId set.
	 */
	public List<ResourceDto> getUserIdByProject(int projectId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		List<ResourceDto> list = null;
		ResourceDto dto = null;
		String sql = "SELECT DISTINCT(user_id) from sys_user_role where project_id=?";
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, projectId);
			rset = stmt.executeQuery();
			while (rset.next()) {
				// The list is created on the first row, so a project with no users returns null
				// rather than an empty list, also on SQL error before any row.
				if (list == null) {
					list = new ArrayList<ResourceDto>();
				}
				dto = new ResourceDto();
				dto.setUserId(rset.getString("user_id"));
				list.add(dto);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return list;
		}finally {
			closeSession(rset, stmt, conn, session);
		}
	}

	/**
	 * Progress counterpart of getMilestoneInfo: pm_task rows of type '2' as JSON in its own
	 * session, null after a SQL error.
	 */
	public JSONArray getMilestoneInfoProcess(String projectId) {
		Session session = null;
		Connection conn = null;
		String sql="SELECT id,name,original_duration,actual_duration,task_type,parent_id,actual_start_date,actual_complete_date," +
				"expect_start_date,expect_complete_date,percent_complete_num,duration_percent" +
				",sequence,project_id,complete_status,process_percent_complete_num,responsible_user,tenant_id  FROM pm_task  where project_id=? and task_type='2' order by expect_start_date,percent_complete_num";
		ResultSet rstt = null;
		JSONArray resultList =new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, projectId);
			rstt = prest.executeQuery();
			resultList = DTOSUtils.taskDtoToJson(rstt);
			return resultList;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			 ex.printStackTrace();
			return null;
		} finally {
			closeSession(null, null, conn, session);
		}
	}

	public List<PmResourceDto> queryAllResourceInProject(String projectId) {
		// Starts from users with a role in the project and left joins their resource and unit
		// category, so a user without a resource still yields a row with null resource fields. The
		// project id is parsed with Long.parseLong on the trimmed text before any SQL runs, so a
		// non-numeric id throws NumberFormatException.
		String sql = "select resource.id,resource.cateName,resource.code,resource.name,resource.is_active,resource.description,resource.parent_id," +
				"resource.resource_type,resource.resource_unit,resource.user_id,resource.tenant_id" +
				",resource.create_time,resource.user_name,resource.login_id   " +
				"from (select ca.`name` as cateName,r.id,r.code,r.name,r.is_active,r.description,r.parent_id,r.resource_type," +
				" r.resource_unit,r.user_id,r.tenant_id,r.create_time,suru.user_name,suru.login_id" +
				"  from   " +
				"(select distinct(u.id),u.user_name,u.login_id from sys_user u " +
				"left join sys_user_role sur on u.id=sur.user_id where sur.project_id="+Long.parseLong(projectId.trim())+")suru" +
				" LEFT JOIN  pm_resource  " +
				" r on r.user_id=suru.id LEFT JOIN pm_category ca on ca.id=r.resource_unit " +
				" ) " +
				" as resource ";
		// Execution and row mapping are delegated to a fresh ResourceDaoImpl through the
		// ResourceDao interface.
		ResourceDao resourceDao = new ResourceDaoImpl();
		return resourceDao.queryPmResourceBySql(sql);
	}

	/**
	 * Inserts planned resource assignments for one task in its own session and commits; an empty
	 * list returns true without opening a session. Exceptions propagate, and every row gets tenant
	 * '1'.
	 */
	public boolean quickAddResourceToTask(List<ResourceDto> resourceList,
			String taskId, String projectId) throws Exception {
		if(resourceList.size()==0){
			return true;
		}
		java.sql.Connection conn = null;
		Session session = null;
		String sql= "INSERT INTO pm_task_resources_plan (id,res_type,resource_id,task_id,main_resource,budget_number,project_id,tenant_id) VALUES (?,?,?,?,?,?,?,?)";
		PreparedStatement prest = null;
		try {
			session = openSession();
			conn = session.connection();
			prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			for(ResourceDto resourceDto:resourceList){
				prest.setString(1,UUUid.getUUID());
				// Display labels go back to their codes PERSON, NOTPERSON and MATERIAL; any other
				// type string is stored unchanged.
				if("人工".equals(resourceDto.getType())){
					prest.setString(2,"PERSON");
				}else if("非人工".equals(resourceDto.getType())){
					prest.setString(2, "NOTPERSON");
				}else if("材料".equals(resourceDto.getType())){
					prest.setString(2, "MATERIAL");
				}else{
					prest.setString(2, resourceDto.getType());
				}
				prest.setString(3,resourceDto.getuID());
				prest.setString(4,taskId);
				if(resourceDto.getMainResource()){
					prest.setString(5,"1");
				}else{
					prest.setString(5, "0");
				}
				prest.setDouble(6,resourceDto.getBugetNum());
				prest.setString(7, projectId);
				prest.setString(8, "1");
				prest.addBatch();
			}
			prest.executeBatch();
			conn.commit();
		} finally {
			closeSession(null, prest, null, null);
		}
		return true;
	}

	/**
	 * Inserts one planned link per LinkDto with the given task as the dependent task; an empty
	 * list returns 1 without preparing a statement.
	 */
	public int addPredecessorLinkByTaskIdPlan(List<LinkDto> preList,TaskDto task,Connection conn) throws Exception{
		if(preList.size()==0){
			return 1;
		}
		String sql= "INSERT INTO pm_task_logic_plan (id,current_task_id,pre_task_id,logic_type,delay,tenant_id,project_id) VALUES (?,?,?,?,?,?,?)";
		String tenantId="1";
			PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			for(LinkDto predecessorLinkDto:preList){
				prest.setString(1,UUUid.getUUID());
				prest.setString(2,task.getuID());
				prest.setString(3,predecessorLinkDto.getPreTaksId());
				// The DTO's int type becomes its two-letter code, so an int outside 0 to 3 is
				// stored as an empty string; the lag is stored as a BigDecimal of the int.
				prest.setString(4, reflectPreTaskType(predecessorLinkDto.getPreTaskType()));
				prest.setBigDecimal(5,new BigDecimal(predecessorLinkDto.getLinkLag()));
				prest.setString(6, tenantId);
				prest.setString(7, task.getProjectId());
				prest.addBatch();
			}
			prest.executeBatch();
		return 1;
	}
	/**
	 * Deletes planned links by their link id, one batched statement per DTO.
	 */
	public int deletePredecessorLinkByTaskIdPlan(List<LinkDto> preList, Connection conn) throws Exception {
		String sql="DELETE FROM pm_task_logic_plan WHERE id=?";
		PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			for(int i=0;i<preList.size();i++){
				prest.setString(1,preList.get(i).getId());
				prest.addBatch();
			}
			prest.executeBatch();
		return 1;
	}
	
	/**
	 * Rewrites type and lag of existing planned links by link id; dependent and predecessor stay
	 * as they are.
	 */
	public int updatePredecessorLinkByTaskIdPlan(List<LinkDto> preList, Connection conn) throws Exception {
		String sql="update pm_task_logic_plan set logic_type=?,delay=?  WHERE id=?";
		PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			for(int i=0;i<preList.size();i++){
				prest.setString(1,reflectPreTaskType(preList.get(i).getPreTaskType()));
				prest.setBigDecimal(2,new BigDecimal(preList.get(i).getLinkLag()));
				prest.setString(3,preList.get(i).getId());
				prest.addBatch();
			}
			prest.executeBatch();
		return 1;
	}
	
	/**
	 * Inserts planned resource assignments for a task and, in the same pass, role grants for their
	 * users. An empty list returns 1 before any statement is prepared.
	 */
	public int addResourceAssignListByTaskIdPlan(List<ResourceDto> resourceList,TaskDto task, Connection conn,String projectId) throws Exception {
		if(resourceList.size()==0){
			return 1;
		}
		String sql= "INSERT INTO pm_task_resources_plan (id,res_type,resource_id,task_id,main_resource,budget_number,percent_load,project_id,tenant_id) VALUES (?,?,?,?,?,?,?,?,?)";
		String sql2= "INSERT INTO sys_user_role(id,user_id,role_id,project_id,tenant_id) VALUES(?,?,?,?,?);";
		PreparedStatement prest2 = conn.prepareStatement(sql2,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
		PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
		String tenantId="1";
		int flag=0;
		
			for(ResourceDto resourceDto:resourceList){
				prest.setString(1,UUUid.getUUID());
				if("人工".equals(resourceDto.getType())){
					prest.setString(2,"PERSON");
				}else if("非人工".equals(resourceDto.getType())){
					prest.setString(2, "NOTPERSON");
				}else if("材料".equals(resourceDto.getType())){
					prest.setString(2, "MATERIAL");
				}else{
					prest.setString(2, resourceDto.getType());
				}
				prest.setString(3,resourceDto.getuID());
				prest.setString(4,task.getuID());
				if(resourceDto.getMainResource()){
					prest.setString(5,"1");
				}else{
					prest.setString(5, "0");
				}
				prest.setDouble(6,resourceDto.getBugetNum());
				prest.setInt(7, resourceDto.getPercentLoad());
				prest.setString(8, projectId);
				prest.setString(9, tenantId);
				prest.addBatch();
				// For each resource with a non-empty role list, one sys_user_role row per role is
				// batched for the resource's user in this project; flag counts such resources.
				if(resourceDto.getRoleList()!=null && resourceDto.getRoleList().size()>0){
					flag++;
					for(SysRoleDto sysRoleDto:resourceDto.getRoleList()){
						prest2.setString(1, UUUid.getUUID());
						prest2.setString(2, resourceDto.getUserId());
						prest2.setString(3, sysRoleDto.getId());
						prest2.setString(4, projectId);
						prest2.setString(5, tenantId);
						prest2.addBatch();
					}
				}
			}
			prest.executeBatch();
			// The role batch runs only when at least one resource brought roles.
			if(flag>0){
				prest2.executeBatch();
			}
		return 1;
	}
	
	/**
	 * Updates main flag, budget and load of existing planned assignments by assignment id; an
	 * empty list returns 1 without a statement.
	 */
	public int updateResourceAssignListPlan(List<ResourceDto> resourceList, Connection conn) throws Exception {
		if(resourceList.size()==0){
			return 1;
		}
		String sql="update  pm_task_resources_plan set main_resource=?,budget_number=?,percent_load=? where id=?";
		PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			for(ResourceDto resourceDto:resourceList){
				if(resourceDto.getMainResource()){
					prest.setString(1,"1");
				}else{
					prest.setString(1, "0");
				}
				prest.setDouble(2,resourceDto.getBugetNum());
				prest.setInt(3, resourceDto.getPercentLoad());
				prest.setString(4,resourceDto.getiD());
				prest.addBatch();
			}
			prest.executeBatch();
		return 1;
	}
	
	/**
	 * Deletes planned resource assignments by assignment id, one batched statement each.
	 */
	public int deleteResourceAssignListPlan(List<ResourceDto> resourceList, Connection conn) throws Exception {
		String sql="DELETE FROM pm_task_resources_plan WHERE id=?";
		PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			for(ResourceDto taskResource : resourceList){
				prest.setString(1, taskResource.getiD());
				prest.addBatch();
			}
			prest.executeBatch();
		return 1;
	}
	
	/**
	 * Inserts a single planned code assignment for the task under a new UUID; a null code returns
	 * 1 without writing.
	 */
	public int addTaskCodeAssignListPlan(TaskCodeDto taskCodeDto,TaskDto task, Connection conn) throws Exception {
		if(taskCodeDto==null){
			return 1;
		}
		String sql="INSERT INTO pm_task_codes_ref_plan(id,code_id,task_id,tenant_id,project_id) VALUES(?,?,?,?,?)";
		String tenantId="1";
		PreparedStatement prest = conn.prepareStatement(sql);
			prest.setString(1,UUUid.getUUID());
			prest.setString(2,taskCodeDto.getTaskCodeId());
			prest.setString(3,task.getuID());
			prest.setString(4, tenantId);
			prest.setString(5, task.getProjectId());
			prest.executeUpdate();
		return 1;
	}
	
	/**
	 * Deletes every planned code assignment of the task, however many rows exist.
	 */
	public int deleteTaskCodeAssignListPlan(String taskId, Connection conn) throws Exception {
		String sql="DELETE FROM pm_task_codes_ref_plan WHERE task_id=?";
		PreparedStatement prest = conn.prepareStatement(sql);
			prest.setString(1, taskId);
			prest.executeUpdate();
		return 1;
	}
	
	/**
	 * Deletes planned document assignments by assignment id, unlike the overload that deletes all
	 * of a task's documents by task id.
	 */
	public int deleteTaskDocAssignListPlan(List<AssignDocDto> taskDocs, Connection conn)
			throws Exception {
		String sql="DELETE FROM pm_docment_assign_plan WHERE id=?";
		PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			for(int i=0;i<taskDocs.size();i++){
				prest.setString(1, taskDocs.get(i).getId());
				prest.addBatch();
			}
			prest.executeBatch();
		return 1;
	}
	
	/**
	 * Deletes planned requirement links by link id, one batched statement each.
	 */
	public int deleteTaskReqListPlan(List<TaskRequirementPlanDto> taskReqs, Connection conn) throws Exception {
		String sql="DELETE FROM pm_task_requirement_plan WHERE id=?";
		PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			for(int i=0;i<taskReqs.size();i++){
				prest.setString(1, taskReqs.get(i).getId());
				prest.addBatch();
			}
			prest.executeBatch();
		return 1;
	}
	/**
	 * Deletes the links between the given task and each listed problem, matched by task id and
	 * problem id rather than by link id.
	 */
	public int deleteTaskProblemListPlan(List<PmTaskProblemDto> taskProblems,TaskDto task, Connection conn)
			throws Exception {
		String sql="delete from pm_task_problem where task_id=? and problem_id=?";
		PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			for(int i=0;i<taskProblems.size();i++){
				prest.setString(1, task.getuID());
				prest.setInt(2, taskProblems.get(i).getProblem_id());
				prest.addBatch();
			}
			prest.executeBatch();
		return 1;
	}
	
	/**
	 * Links the task to each listed problem in pm_task_problem, one batched row each.
	 */
	public int addTaskProblemListPlan(List<PmTaskProblemDto> taskProblems,TaskDto task, Connection conn)
			throws Exception {
		// Values are positional: a literal 0 first, then project id, task id and problem id, so
		// the statement depends on that column order in pm_task_problem.
		String sql="insert into pm_task_problem values (0,?,?,?)";
		PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			for(int i=0;i<taskProblems.size();i++){
				prest.setInt(1, taskProblems.get(i).getProject_id());
				prest.setString(2, task.getuID());
				prest.setInt(3, taskProblems.get(i).getProblem_id());
				prest.addBatch();
			}
			prest.executeBatch();
		return 1;
	}
	
	/**
	 * Inserts planned document assignments for the task with new UUIDs and tenant '1'; an empty
	 * list returns 1.
	 */
	public int addTaskDocAssignList(List<AssignDocDto> taskDocs,TaskDto task, Connection conn) throws Exception {
		if(taskDocs.size()==0){
			return 1;
		}
		String sql="INSERT INTO pm_docment_assign_plan(id,structure_id,task_id,tenant_id,project_id) VALUES(?,?,?,?,?)";
		String tenantId="1";
		PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			for(AssignDocDto taskDocAssign:taskDocs){
				prest.setString(1,UUUid.getUUID());
				prest.setString(2,taskDocAssign.getStructure_id());
				prest.setString(3,task.getuID());
				prest.setString(4,tenantId);
				prest.setString(5, task.getProjectId());
				prest.addBatch();
			}
			prest.executeBatch();
		
		return 1;
	}
	
	/**
	 * Inserts planned requirement links for the task with new UUIDs and tenant '1'; an empty list
	 * returns 1.
	 */
	public int addTaskReqListPlan(List<TaskRequirementPlanDto> taskReqs,TaskDto task, Connection conn) throws Exception {
		if(taskReqs.size()==0){
			return 1;
		}
		String sql="INSERT INTO pm_task_requirement_plan(id,req_id,task_id,tenant_id,project_id) VALUES(?,?,?,?,?)";
		String tenantId="1";
		PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			for(TaskRequirementPlanDto req:taskReqs){
				prest.setString(1,UUUid.getUUID());
				prest.setInt(2,req.getReqId());
				prest.setString(3,task.getuID());
				prest.setString(4,tenantId);
				// The project id is parsed as an int, so a non-numeric id throws
				// NumberFormatException while the batch is being built.
				prest.setInt(5, Integer.parseInt(task.getProjectId()));
				prest.addBatch();
			}
			prest.executeBatch();
		
		return 1;
	}
	
	// PULL TO PRODUCT START
	public void codesAssignP2P_delete(List<TaskCodeDto> codeAssignList,
			Connection conn) throws Exception {
		// Deletes progress code assignments by id, one batched statement each.
		String sql = "delete from  pm_task_codes_ref where id=?";
		PreparedStatement pre = conn.prepareStatement(sql);
		for(TaskCodeDto codeAssign:codeAssignList){
			pre.setString(1, codeAssign.getId());
			pre.addBatch();
		}
		pre.executeBatch();
	}

	public void codesAssignP2P_input(List<TaskCodeDto> codeAssignList,
			Connection conn) throws Exception {
		// Inserts progress code assignments with the ids carried by the DTOs rather than new
		// UUIDs, so the rows keep the ids the caller supplies.
		String sql = "insert into pm_task_codes_ref(id,code_id,task_id,tenant_id,project_id) values(?,?,?,?,?)";
		PreparedStatement pre = conn.prepareStatement(sql);
		for(TaskCodeDto codeAssign:codeAssignList){
			pre.setString(1, codeAssign.getId());
			pre.setString(2, codeAssign.getTaskCodeId());
			pre.setString(3, codeAssign.getTaskId());
			pre.setString(4, codeAssign.getTenantId());
			pre.setString(5, codeAssign.getProjectId());
			pre.addBatch();
		}
		pre.executeBatch();
		
	}

	public void codesAssignP2P_update(List<TaskCodeDto> codeAssignList,
			Connection conn) throws Exception {
		// Rewrites code and task of progress code assignments by id.
		String sql = "update pm_task_codes_ref set code_id=?,task_id=? where id=?";
		PreparedStatement pre = conn.prepareStatement(sql);
		for(TaskCodeDto codeAssign:codeAssignList){
			pre.setString(1, codeAssign.getTaskCodeId());
			pre.setString(2, codeAssign.getTaskId());
			pre.setString(3, codeAssign.getId());
			pre.addBatch();
		}
		pre.executeBatch();	
	}
	
	public void docAssignP2P_delete(List<AssignDocDto> docAssignList,
			Connection conn) throws Exception {
		// Deletes progress document assignments by id.
		String sql = "delete from  pm_docment_assign  where id=?";
		PreparedStatement pre = conn.prepareStatement(sql);
		for(AssignDocDto docAssign:docAssignList){
			pre.setString(1, docAssign.getId());
			pre.addBatch();
		}
		pre.executeBatch();
	}

	public void docAssignP2P_input(List<AssignDocDto> docAssignList,
			Connection conn) throws Exception {
		// Inserts progress document assignments keeping the DTOs' ids, tenant and project.
		String sql = "insert into pm_docment_assign(id,structure_id,task_id,tenant_id,project_id)  values(?,?,?,?,?)";
		PreparedStatement pre = conn.prepareStatement(sql);
		for(AssignDocDto docAssign:docAssignList){
			pre.setString(1, docAssign.getId());
			pre.setString(2, docAssign.getStructure_id());
			pre.setString(3, docAssign.getTask_id());
			pre.setString(4, docAssign.getTenantId());
			pre.setString(5, docAssign.getProjectId());
			pre.addBatch();
		}
		pre.executeBatch();
	}

	public void docAssignP2P_update(List<AssignDocDto> docAssignList,
			Connection conn) throws Exception {
		// Rewrites structure and task of progress document assignments by id.
		String sql = "update  pm_docment_assign set structure_id=? ,task_id=?  where id=?";
		PreparedStatement pre = conn.prepareStatement(sql);
		for(AssignDocDto docAssign:docAssignList){
			pre.setString(1, docAssign.getStructure_id());
			pre.setString(2, docAssign.getTask_id());
			pre.setString(3, docAssign.getId());
			pre.addBatch();
		}
		pre.executeBatch();
		
	}
	
	public void logicP2P_delete(List<LinkDto> logicList, Connection conn)
			throws Exception {
		// Deletes progress links by id.
		String sql = "delete from  pm_task_logic  where id=? ";
		PreparedStatement pre = conn.prepareStatement(sql);
		for(LinkDto logic:logicList){
			pre.setString(1, logic.getId());
			pre.addBatch();
		}
		pre.executeBatch();
		
	}

	public void logicP2P_input(List<LinkDto> logicList, Connection conn)
			throws Exception {
		// Inserts progress links with the DTOs' ids; the int type is stored as its two-letter code
		// and the lag as a BigDecimal.
		String sql = "insert into pm_task_logic(id,current_task_id,pre_task_id,logic_type,delay,tenant_id,project_id) values(?,?,?,?,?,?,?)";
		PreparedStatement pre = conn.prepareStatement(sql);
		for(LinkDto logic:logicList){
			pre.setString(1, logic.getId());
			pre.setString(2, logic.getCurrentTaskId());
			pre.setString(3, logic.getPreTaksId());
			pre.setString(4,reflectPreTaskType(logic.getPreTaskType()));
			pre.setBigDecimal(5, new BigDecimal(logic.getLinkLag()));
			pre.setString(6, logic.getTenantId());
			pre.setString(7, logic.getProjectId());
			pre.addBatch();
		}
		pre.executeBatch();
	}

	public void logicP2P_update(List<LinkDto> logicList, Connection conn)
			throws Exception {
		// Rewrites both ends, type and lag of progress links by id.
		String sql = "update pm_task_logic set current_task_id=?,pre_task_id=?,logic_type=?,delay=? where id=? ";
		PreparedStatement pre = conn.prepareStatement(sql);
		for(LinkDto logic:logicList){
			pre.setString(1, logic.getCurrentTaskId());
			pre.setString(2, logic.getPreTaksId());
			pre.setString(3,reflectPreTaskType(logic.getPreTaskType()));
			pre.setBigDecimal(4, new BigDecimal(logic.getLinkLag()));
			pre.setString(5, logic.getId());
			pre.addBatch();
		}
		pre.executeBatch();
	}

	public void resAssignP2P_delete(List<ResourceDto> resAssignList,
			Connection conn) throws Exception {
		// Deletes progress resource assignments by id.
		String sql = "delete from  pm_task_resources where id=?";
		PreparedStatement pre = conn.prepareStatement(sql);
		for(ResourceDto resAssign:resAssignList){
			pre.setString(1, resAssign.getiD());
			pre.addBatch();
		}
		pre.executeBatch();
	}

	public void resAssignP2P_input(List<ResourceDto> resAssignList,
			Connection conn) throws Exception {
		// Inserts progress resource assignments with the DTOs' ids; res_type is stored exactly as
		// the DTO holds it, with no label-to-code mapping.
		String sql = "insert into pm_task_resources(id,res_type,resource_id,budget_number,main_resource,task_id,tenant_id,project_id,percent_load) values(?,?,?,?,?,?,?,?,?)";
		PreparedStatement pre = conn.prepareStatement(sql);
		for(ResourceDto resAssign:resAssignList){
			pre.setString(1, resAssign.getiD());
			pre.setString(2, resAssign.getType());
			pre.setString(3, resAssign.getuID());
			// new BigDecimal(double) takes the exact binary value of the budget, so a budget of
			// 0.1 arrives as 0.1000000000000000055511151231257827021181583404541015625 and the
			// column's scale decides what is kept.
			pre.setBigDecimal(4, new BigDecimal(resAssign.getBugetNum()));
			if(resAssign.getMainResource()){
				pre.setString(5, "1");
			}else{
				pre.setString(5, "0");
			}
			pre.setString(6, resAssign.getTaskId());
			pre.setString(7, resAssign.getTenantId());
			pre.setString(8, resAssign.getProjectId());
			pre.setInt(9, resAssign.getPercentLoad());
			pre.addBatch();
		}
		pre.executeBatch();
	}

	public void resAssignP2P_update(List<ResourceDto> resAssignList,
			Connection conn) throws Exception {
		// Rewrites budget, main flag, task and load of progress resource assignments by id.
		String sql = "update pm_task_resources set budget_number=?,main_resource=?,task_id=?,percent_load=? where id=? ";
		PreparedStatement pre = conn.prepareStatement(sql);
		for(ResourceDto resAssign:resAssignList){
			pre.setBigDecimal(1, new BigDecimal(resAssign.getBugetNum()));
			if(resAssign.getMainResource()){
				pre.setString(2, "1");
			}else{
				pre.setString(2, "0");
			}
			pre.setString(3, resAssign.getTaskId());
			pre.setInt(4, resAssign.getPercentLoad());
			pre.setString(5, resAssign.getiD());
			pre.addBatch();
		}
		pre.executeBatch();
		
	}

	public void taskP2P_delete(List<TaskDto> taskList, Connection conn)
			throws Exception {
		// Deletes progress tasks by id.
		String sql = "delete from  pm_task  where id=?";
		PreparedStatement pre = conn.prepareStatement(sql);
		for(TaskDto task:taskList){
			pre.setString(1, task.getuID());
			pre.addBatch();
		}
		pre.executeBatch();
	}

	public void taskP2P_input(List<TaskDto> taskList, Connection conn)
			throws Exception {
		// Inserts progress tasks with the DTOs' ids; dates are formatted strings.
		String sql = "insert into pm_task(id,name,task_type,original_duration,percent_complete_num,expect_start_date,expect_complete_date,tenant_id,parent_id,project_id,responsible_user,sequence,process_percent_complete_num) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		PreparedStatement pre = conn.prepareStatement(sql);
		for(TaskDto task:taskList){
			pre.setString(1, task.getuID());
			pre.setString(2, task.getName());
			pre.setString(3, task.getGanttType());
			pre.setBigDecimal(4, task.getOriginalDuration());
			pre.setInt(5, task.getPercentComplete());
			pre.setString(6,StringUtil.getFormatDate( task.getExpectStart()));
			pre.setString(7, StringUtil.getFormatDate(task.getExpectFinish()));
			pre.setString(8, task.getTenantId());
			pre.setString(9,  task.getParentId());
			pre.setString(10, task.getProjectId());
			pre.setString(11, task.getResponsableUserId());
			pre.setInt(12,task.getSequence());
			// process_percent_complete_num is seeded with the same percent as
			// percent_complete_num.
			pre.setInt(13,task.getPercentComplete());
			pre.addBatch();
		}
		pre.executeBatch();
	}

	/**
	 * Updates progress tasks by id, then copies the percent into process_percent_complete_num for
	 * type '2' tasks only; other tasks keep their current progress value.
	 */
	public void taskP2P_update(List<TaskDto> taskList, Connection conn)
			throws Exception {
		List<TaskDto> percentList = new ArrayList<TaskDto>();
		String sql = "update pm_task set name=?,task_type=?,original_duration=?,percent_complete_num=?,expect_start_date=?,expect_complete_date=?,parent_id=?,responsible_user=?,sequence=? where id=?";
		PreparedStatement pre = conn.prepareStatement(sql);
		for(TaskDto task:taskList){
				pre.setString(1, task.getName());			
				pre.setString(2, task.getGanttType());
				pre.setBigDecimal(3, task.getOriginalDuration());
				pre.setInt(4, task.getPercentComplete());
				pre.setString(5, StringUtil.getFormatDate(task.getExpectStart()));
				pre.setString(6, StringUtil.getFormatDate(task.getExpectFinish()));
				pre.setString(7, task.getParentId());
				pre.setString(8, task.getResponsableUserId());
				pre.setInt(9, task.getSequence());
				pre.setString(10, task.getuID());
				pre.addBatch();
				// Type '2' tasks are collected during the first pass so the second statement can
				// batch only them.
				if("2".equals(task.getGanttType())){
					percentList.add(task);
				}
		}
		pre.executeBatch();
		// The second batch runs even when percentList is empty, then executing an empty batch.
		sql="update pm_task set process_percent_complete_num=? where id=?";
		pre=conn.prepareStatement(sql);
		for(TaskDto task:percentList){
			pre.setInt(1, task.getPercentComplete());
			pre.setString(2, task.getuID());
			pre.addBatch();
		}
		pre.executeBatch();
	}

	/**
	 * Sets MySQL's session variable FOREIGN_KEY_CHECKS to 1 or 0 on this connection; the setting
	 * lasts for the connection until it is set again.
	 */
	public void setFOREIGN_KEY_CHECKS(boolean mysqlSwitch, Connection conn)
			throws Exception {
		String sql = "SET FOREIGN_KEY_CHECKS = ?";
		PreparedStatement pre = conn.prepareStatement(sql);
		if(mysqlSwitch){
			pre.setInt(1, 1);
		}else{
			pre.setInt(1, 0);
		}
		pre.executeUpdate();
		
	}

	/**
	 * Opens its own session and checks approved rows in pm_timesheets, unlike checkreportByTaskId,
	 * which reads pm_timesheets_history on a caller's connection.
	 */
	public boolean canDeleteTask(TaskDto task) {
		Session session = null;
		Connection conn = null;
		// An approved timesheet means the task cannot be deleted; any row found falls through to
		// return false.
		String sql="SELECT id from  pm_timesheets where task_id=? and approval_status='1'";
		ResultSet rstt = null;
		try {
			session = openSession();
			conn = session.connection();
			PreparedStatement prest =conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, task.getuID());
			 rstt = prest.executeQuery();
			// true when no approved timesheet exists for the task. A SQL error returns false.
			if(!rstt.next()){
				return true;
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			 ex.printStackTrace();
			return false;
		} finally {
			closeSession(null, null, conn, session);
		}
		return false;
	}
	//PULL TO PRODUCT END

	public boolean canDeleteResources(List<ResourceDto> resourceList,
			String projectId) {
		Session session = null;
		Connection conn = null;
		// Each IN list starts with the literal '1' so it is never empty; every resource then adds
		// one placeholder. PERSON assignments are blocked by any timesheet on their task, all
		// other types by a non-zero actual_number.
		String sql1="SELECT pt.id from  pm_task_resources ptr left join pm_timesheets pt on ptr.task_id=pt.task_id " +
				"where ptr.res_type='PERSON' AND pt.id is NOT NULL and ptr.project_id = ? and ptr.resource_id  in('1'";
		String sql2="SELECT id from  pm_task_resources   where actual_number!=0 and project_id = ? and resource_id in('1'";
		List<ResourceDto> personList = new ArrayList<ResourceDto>();
		List<ResourceDto> normalList = new ArrayList<ResourceDto>();
		
		try {
			session = openSession();
			conn = session.connection();
			// Placeholder 1 is the project id, so resource i binds at i+2: two PERSON resources
			// give in('1',?,?) with their ids at 2 and 3.
			for(ResourceDto resAssign:resourceList){
				if("PERSON".equals(resAssign.getType())){
					sql1+=",?";
					personList.add(resAssign);
				}else{
					sql2+=",?";
					normalList.add(resAssign);
				}
			}
			sql1+=")";
			sql2+=")";
			PreparedStatement prest1 = conn.prepareStatement(sql1);
			PreparedStatement prest2 = conn.prepareStatement(sql2);
			// The PERSON check runs first and returns at its first hit, so the second query only
			// runs when no person is blocked.
			prest1.setString(1, projectId);
			for(int i=0;i<personList.size();i++){
				prest1.setString(i+2, personList.get(i).getuID());
			}
			ResultSet rs1=prest1.executeQuery();
			if(rs1.next()){
				return false;
			}
			prest2.setString(1, projectId);
			for(int i=0;i<normalList.size();i++){
				prest2.setString(i+2, normalList.get(i).getuID());
			}
			ResultSet rs2=prest2.executeQuery();
			if(rs2.next()){
				return false;
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			 ex.printStackTrace();
			// A SQL error blocks deletion.
			return false;
		} finally {
			closeSession(null, null, conn, session);
		}
		return true;
	}

	/**
	 * Stores the plan status in pm_plan_status in its own transaction: a select decides between
	 * update and insert, then the change is committed. Returns true after commit and false after a
	 * rollback.
	 */
	public boolean changeProjectPlanStatus(String projectId, String status) {
		Session session = null;
		Connection conn = null;
		boolean existFlag= false;
		String sql1="SELECT id from  pm_plan_status  where project_id=?";
		String sql2="update pm_plan_status set status=? where project_id=?";
		String sql3="insert into pm_plan_status(id,project_id,status) values(?,?,?)";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			PreparedStatement pre=conn.prepareStatement(sql1);
			pre.setString(1, projectId);
			ResultSet rs = pre.executeQuery();
			// Any existing row switches to the update path, which changes every row of the
			// project.
			if(rs.next()){
				existFlag=true;
			}
			if(existFlag){
				pre = conn.prepareStatement(sql2);
				pre.setString(1, status);
				pre.setString(2, projectId);
			}else{
				pre = conn.prepareStatement(sql3);
				pre.setString(1, UUUid.getUUID());
				pre.setString(2, projectId);
				pre.setString(3, status);
			}
			pre.executeUpdate();
			conn.commit();
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			ex.printStackTrace();
			return false;
		} finally {
			closeSession(null, null, conn, session);
		}
		return true;
	}
	
	/**
	 * This overload writes gantt_plan_status in pm_project_info on the caller's connection, the
	 * column canEditGantt reads; it returns true or throws.
	 */
	public boolean changeProjectPlanStatus(Connection conn,String projectId, String status) throws Exception {
		boolean existFlag= false;
		String sql="update pm_project_info set gantt_plan_status=? where project_id=?";
		PreparedStatement pre = conn.prepareStatement(sql);
		pre.setString(1, status);
		pre.setString(2, projectId);
		pre.executeUpdate();
		return true;
	}

	/**
	 * Returns gantt_plan_status, '0' when the project has no pm_project_info row and null when the
	 * column is NULL.
	 */
	public String canEditGantt(String projectId, Connection conn) throws Exception {
		String planStatus = "0";
		String sql1="SELECT gantt_plan_status from  pm_project_info  where project_id=? ";
		PreparedStatement pre = conn.prepareStatement(sql1);
		pre.setString(1, projectId);
		ResultSet rs = pre.executeQuery();
		if(rs.next()){
			planStatus = rs.getString(1);
		}
		return planStatus;
	}

	/**
	 * Deletes every planned resource assignment of the task.
	 */
	public int deleteTaskResourceAssignListPlan(String taskId, Connection conn) throws Exception {
		String sql="DELETE FROM pm_task_resources_plan WHERE task_id=?";
		PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, taskId);
			prest.executeUpdate();
		return 1;
	}
	
	/**
	 * Deletes every planned document assignment of the task.
	 */
	public int deleteTaskDocAssignListPlan(String taskId,Connection conn)
			throws Exception {
		String sql="DELETE FROM pm_docment_assign_plan WHERE task_id=?";
		PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, taskId);
			prest.executeUpdate();
		return 1;
	}
	
	/**
	 * Deletes every planned requirement link of the task.
	 */
	public int deleteTaskReqListPlan(String taskId,Connection conn) throws Exception {
		String sql="DELETE FROM pm_task_requirement_plan WHERE task_id=?";
		PreparedStatement prest = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			prest.setString(1, taskId);
			prest.executeUpdate();
		return 1;
	}
	
	/**
	 * Deletes timesheet and history rows of the listed type '2' tasks in two batches; a null list
	 * does nothing and SQL errors are only logged.
	 */
	public void deleteTaskReportSheets(List<TaskDto> taskList, Connection conn){
		String sql1="delete from  pm_timesheets   where task_id=?";
		String sql2="delete from  pm_timesheets_history  where task_id=?";
		try{
			if(taskList!=null){
				PreparedStatement pre1=conn.prepareStatement(sql1);
				PreparedStatement pre2 = conn.prepareStatement(sql2);
				for(TaskDto task:taskList){
					// Tasks of other types are skipped, so their timesheets remain.
					if("2".equals(task.getGanttType())){
						pre1.setString(1, task.getuID());
						pre2.setString(1, task.getuID());
						pre1.addBatch();
						pre2.addBatch();
					}
				}
				pre1.executeBatch();
				pre2.executeBatch();
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}

	

	/**
	 * Counts report rows with status 2 per task_code_id: each row adds 1, so three rows for one
	 * code give 3.
	 */
	public Map<String, BigDecimal> getProcessTaskDuration(String projectId, Connection conn)
			throws Exception {
		String sql="SELECT task_code_id FROM project_task_report WHERE `status` = 2 AND project_id = ?";
		Map<String,BigDecimal> map = new HashMap<String, BigDecimal>();
		PreparedStatement pre = conn.prepareStatement(sql);
		pre.setString(1, projectId);
		ResultSet rs=pre.executeQuery();
		while(rs.next()){
			if(map.containsKey(rs.getString(1))){
				map.put(rs.getString(1), map.get(rs.getString(1)).add(new BigDecimal(1)));
			}else{
				map.put(rs.getString(1), new BigDecimal(1));
			}
		}
		return map;
	}
	
	
	/**
	 * Counts distinct report days per user among status 2 reports with positive hours; a second
	 * report on the same day adds nothing.
	 */
	public Map<String, BigDecimal> getProcessUserDuration(String projectId, Connection conn)
			throws Exception {
		String sqlUserDrution="SELECT user_id,reportDay FROM project_task_report  WHERE project_id = ? AND `status`=2 AND reportHours>0";
		Map<String,BigDecimal> map = new HashMap<String, BigDecimal>();
		PreparedStatement pre = conn.prepareStatement(sqlUserDrution);
		pre.setString(1, projectId);
		ResultSet rs=pre.executeQuery();
		Map<String,Set<Date>> resReportMap = new HashMap<String, Set<Date>>();
		Set<Date> list =new HashSet<Date>();
		while(rs.next()){
			if(map.containsKey(rs.getString(1))){
				
			}else{
				map.put(rs.getString(1), new BigDecimal(0));
			}
			if(resReportMap.containsKey(rs.getString(1))){
				list = resReportMap.get(rs.getString(1));
			}else{
				list = new HashSet<Date>();
				resReportMap.put(rs.getString(1), list);
			}
			// Example: reports on day 1, day 1 and day 2 give 2. Set membership relies on Date
			// equality, so two values count as one day only when their millisecond values match.
			if(!list.contains(rs.getDate(2))){
				list.add(rs.getDate(2));
				map.put(rs.getString(1), map.get(rs.getString(1)).add(new BigDecimal(1)));
			}
		}
		return map;
	}
	
	/**
	 * For each task in the listed projects, reads the number of approved timesheets with positive
	 * normal duration and the latest and earliest report times. An empty list returns an empty map
	 * without querying.
	 */
	public Map<String, TaskDto> getProcessTask(List<String> projectIdList, Connection conn)
			throws Exception {
		String sql="select task_id,count(pts.id),MAX(pts.report_date_time),min(pts.report_date_time),pt.`name` from pm_timesheets pts "
					+"left join pm_task pt on pts.task_id=pt.id  "
					+" where approval_status=1 and pts.normal_duration>0  ";
		Map<String,TaskDto> map = new HashMap<String, TaskDto>();
		TaskDto task = null;
		if(projectIdList.size()>0){
			sql+=" and (1=0 ";
			for(int i=0;i<projectIdList.size();i++){
				sql+=" or pt.project_id=? ";
			}
			sql+=") group by pts.task_id";
			PreparedStatement pre = conn.prepareStatement(sql);
			for(int j=0;j<projectIdList.size();j++){
				pre.setString(1+j,projectIdList.get(j));
			}
			ResultSet rs = pre.executeQuery();
			while(rs.next()){
				task = new TaskDto();
				task.setuID(rs.getString(1));
				// actualDuration is the count of timesheet rows, not a sum of hours; the latest
				// report becomes actual finish and the earliest actual start.
				task.setActualDuration(new BigDecimal(rs.getInt(2)));
				task.setActualFinish(rs.getDate(3));
				task.setActualStart(rs.getDate(4));
				map.put(task.getuID(), task);
			}
			return map;
		}else{
			return map;
		}

	}

	/**
	 * Sums status 2 report hours into project, resource, day and hours. Reports join pm_resource
	 * by user_id, so a user with several resources has the hours counted under each. An empty list
	 * returns an empty map without querying.
	 */
	public Map<String, Map<String, Map<Date, BigDecimal>>> getTaskReportDateList(List<String> projectIdList,
			Connection conn) throws Exception{
		String sql="SELECT ptr.project_id,pr.id,ptr.reportDay,ptr.reportHours FROM project_task_report ptr "
				+"INNER JOIN pm_resource pr ON ptr.user_id = pr.user_id "
				+"WHERE ptr.`status`=2 ";
		Map<String, Map<String, Map<Date, BigDecimal>>>  returnMap = 
				new HashMap<String, Map<String, Map<Date, BigDecimal>>>();
		Map<String, Map<Date, BigDecimal>>  projectMap =  null;
		Map<Date, BigDecimal>  resourceMap = null;
		
		if(projectIdList.size()>0){
			sql+=" and (1=0 ";
			for(int i=0;i<projectIdList.size();i++){
				sql+=" or ptr.project_id=?";
			}
			sql+=")";
			PreparedStatement pre = conn.prepareStatement(sql);
			for(int i=0;i<projectIdList.size();i++){
				pre.setString(i+1, projectIdList.get(i));
			}
			ResultSet rs = pre.executeQuery();
			while(rs.next()){
				if(returnMap.containsKey(rs.getString(1))){
					projectMap = returnMap.get(rs.getString(1));
					if(projectMap.containsKey(rs.getString(2))){
						resourceMap = projectMap.get(rs.getString(2));
						// Keys are the Timestamps from getTimestamp, so hours are summed only for
						// identical report times: 3 and 4.5 on the same value give 7.5.
						if(resourceMap.containsKey(rs.getTimestamp(3))){
							resourceMap.put(rs.getTimestamp(3), resourceMap.get(rs.getTimestamp(3)).add(rs.getBigDecimal(4)));
						}else{
							resourceMap.put(rs.getTimestamp(3), rs.getBigDecimal(4));
						}
					}else{
						resourceMap = new HashMap<Date, BigDecimal>();
						resourceMap.put(rs.getTimestamp(3), rs.getBigDecimal(4));
						projectMap.put(rs.getString(2), resourceMap);
					}
				}else{
					resourceMap = new HashMap<Date, BigDecimal>();
					resourceMap.put(rs.getTimestamp(3), rs.getBigDecimal(4));
					projectMap = new HashMap<String, Map<Date, BigDecimal>>();
					projectMap.put(rs.getString(2), resourceMap);
					returnMap.put(rs.getString(1), projectMap);
				}
			}
			return returnMap;
		}else{
			return returnMap;
		}
	}
	
	/**
	 * Returns the id of the pm_eps row with the code; the last row read wins when several match,
	 * and the result is null when none does or after a logged SQL error.
	 */
	public String getProjectIdByCode(String projectCode, Connection conn) {
		String sql="select `id` from pm_eps  where `code`=? ";
		String projectId = null;
		try {
			PreparedStatement pre=conn.prepareStatement(sql);
			pre.setString(1, projectCode);
			ResultSet rs=pre.executeQuery();
			while(rs.next()){
				projectId=rs.getString(1);
			}
			return projectId;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return projectId;
	}

	/**
	 * Reloads one relation of a single planned task into the DTO: taskCode loads its code
	 * assignment, resourceList its resource assignments; any other field value changes nothing.
	 */
	public void getTaskInfoByTaskIdAndField(TaskDto task, Connection conn,
			String field) throws Exception {
		if("taskCode".equals(field)){
			String sql = "SELECT tcr.id assignId, tcr.code_id codeId,tc.code code" +
					",tcr.task_id,tcr.task_id,tc.description,tcr.tenant_id,tcr.project_id " +
					"FROM pm_task_codes_ref_plan tcr LEFT JOIN pm_task_codes tc ON tcr.code_id=tc.id" +
					"  WHERE tcr.project_id=? and tcr.task_id=?";
			ResultSet rs = null;
			TaskCodeDto taskCodeDto = null;
			PreparedStatement prest = null;
				prest =conn
						.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
								ResultSet.CONCUR_READ_ONLY);
				prest.setString(1, task.getProjectId());
				prest.setString(2, task.getuID());
				rs = prest.executeQuery();
				while (rs != null && rs.next()) {
					taskCodeDto = new TaskCodeDto();
					taskCodeDto.setId(rs.getString("assignId"));
					taskCodeDto.setTaskCodeId(rs.getString("codeId"));
					taskCodeDto.setCode(rs.getString("code"));
					taskCodeDto.setTaskId(rs.getString("task_id"));
					taskCodeDto.setDescription(rs.getString("description"));
					taskCodeDto.setTenantId(rs.getString("tenant_id"));
					taskCodeDto.setProjectId(rs.getString("project_id"));
				}
				// With several matching rows the last one read is set; with none the task's code
				// becomes null.
				task.setTaskCode(taskCodeDto);
		}else if("resourceList".equals(field)){
			String sql = "SELECT ptr.id id,ptr.resource_id uid,ptr.res_type type,pr.name name,ptr.main_resource mainResource,budget_number, user_id," +
					"task_id,ptr.tenant_id,ptr.project_id FROM  pm_task_resources_plan ptr" +
					"  left join pm_resource pr on ptr.resource_id=pr.id  where ptr.project_id=? and ptr.task_id=?";
						ResultSet rs = null;
						List<ResourceDto> resultList = new ArrayList<ResourceDto>();
						PreparedStatement prest = null;
					
							prest =conn.prepareStatement(sql,
									ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
							prest.setString(1, task.getProjectId());
							prest.setString(2, task.getuID());
							rs = prest.executeQuery();
						while (rs != null && rs.next()) {
							ResourceDto resource = new ResourceDto();
							resource.setuID(rs.getString("uid"));
							resource.setiD(rs.getString("id"));
							resource.setType(rs.getString("type"));
							resource.setName(rs.getString("name"));
							resource.setUserId(rs.getString("user_id"));
							if(rs.getString("mainResource").equals("1")){
								resource.setMainResource(true);
							}else{
								resource.setMainResource(false);
							}
							resource.setBugetNum(rs.getDouble("budget_number"));
							resource.setActNum(0.0);
							resource.setTaskId(rs.getString("task_id"));
							resource.setTenantId(rs.getString("tenant_id"));
							resource.setProjectId(rs.getString("project_id"));
							resultList.add(resource);
						}
						// The old list is cleared before the new one replaces it, so any other
						// holder of that list object also sees it emptied.
						if(task.getResourceList()!=null){
							task.getResourceList().clear();
						}
						task.setResourceList(resultList);
		}
		
	}

	//循环甘特图
	public TaskDto getCycleGantt(int planId, String startTime, String endTime, Connection conn) {
		// Builds a plan node whose children are the plan's cycles with their completion percent,
		// and sets the plan's dates from the arguments or from the cycles.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Date cycle_startDate = null;
		Date cycle_endDate = null;
		TaskDto plan = new TaskDto();
		List<TaskDto> list = new ArrayList<TaskDto>();
		// The first query gets the earliest start and latest end over all cycles of the plan; both
		// are null when the plan has no cycle.
		String sql = "select MIN(StartDate),MAX(EndDate) from plan_cycle where Plan_Id = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, planId);//设置planId
			rset = pstmt.executeQuery();
			while(rset.next()){
				cycle_startDate = rset.getDate(1);
				cycle_endDate = rset.getDate(2);
			}
			//获取计划对应的所有循环
			sql = "select * from plan_cycle where plan_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,planId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				TaskDto cycle = new TaskDto();
				cycle.setuID(rset.getString("pk_id"));
				cycle.setName(rset.getString("name"));
				cycle.setExpectStart(rset.getDate("startDate"));
				cycle.setExpectFinish(rset.getDate("endDate"));
				list.add(cycle);
			}
			//获取循环进度
			if(list!=null&&list.size()>0){
				// Per cycle, cases are counted by runState, and any non-zero runState counts as
				// run.
				sql = "select count(id),runState from cycle_case where cycleId=? GROUP BY runState";
				for(TaskDto cy:list){
					int sum = 0,runCount = 0,percent=0;
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, cy.getuID());
					rset = pstmt.executeQuery();
					while(rset.next()){
						sum += rset.getInt(1);
						if(rset.getInt(2)!=0){
							runCount += rset.getInt(1);
						}
					}
					// A cycle with no cases keeps 0; otherwise 3 run out of 8 gives 37.5, rounded
					// to 38.
					if(sum!=0)
						percent = Math.round((float)runCount/sum*100);
					cy.setPercentComplete(percent);
				}
			}
			plan.setuID(String.valueOf(planId));
			//若输入的时间为空计划甘特图的时间就是默认的时间
			if(("".equals(startTime)&&"".equals(endTime))||(startTime==null&&endTime==null)){
				plan.setExpectStart(cycle_startDate);
				plan.setExpectFinish(cycle_endDate);
			}
			else if(!"".equals(startTime)&&"".equals(endTime)){
				plan.setExpectStart(new SimpleDateFormat("yyyy-MM-dd").parse(startTime));
				plan.setExpectFinish(cycle_endDate);
			}
			else{
				// Any other combination parses both as yyyy-MM-dd; an empty start with a set end
				// throws ParseException, which is logged, and the plan returns with its children
				// unset.
				plan.setExpectStart(new SimpleDateFormat("yyyy-MM-dd").parse(startTime));
				plan.setExpectFinish(new SimpleDateFormat("yyyy-MM-dd").parse(endTime));
			}
			// Children are attached only after the dates are set, so any earlier failure leaves
			// them off the returned plan.
			plan.setChildren(list);
			return plan;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (ParseException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return plan;
	}
}
