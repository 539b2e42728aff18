/*
 * Turns task-management requests into JSON replies. Each public method reads fields from an
 * incoming JSONObject, calls the task DAO (or the account DAO or PickListDAO for user lists), and
 * maps the beans or positional String[] rows it gets back into a JSONObject or JSONArray for the
 * client. Most methods set flag to true first and switch it to false, often adding an errorInfo
 * key, when an exception is caught; the requirement and bug queries return an empty object on
 * failure, and both queryUserInfo overloads let exceptions through. updateTask loads the stored
 * task, builds the new one with getTaskBean and diffs the two through getTaskUpdateHistory into
 * TaskHistory records saved with the update. duplicateRemoval and duplicaMain follow a task-to-ids
 * map to drop preceding-task candidates that lead back to the task being edited.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.UserTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.TaskBean;
import com.lormeria.cbod.bean.TaskHistory;
import com.lormeria.cbod.bean.TaskResource;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.dao.inter.ITaskManageDAO;
import com.lormeria.cbod.flex.service.inter.TaskManageService;
import com.norvono.dbi.PickListDAO;

import java.sql.Date;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("unchecked")
public class TaskManageServiceImpl implements TaskManageService {
	
	static Log log = LogFactory.getLog(TaskManageServiceImpl.class);

	/**
	 * Fetched from the factory's getInstance when the service is built; every task method shares
	 * this one DAO reference.
	 */
	private ITaskManageDAO taskDAO = FlexDAOFactory.getInstance().getTaskManageDAO();

	/**
	 * Only queryUsers reads this DAO.
	 */
	private IAccountDAO accountDAO = DAOFactory.getInstance().getAccountDAO();

	/**
	 * Returns one page of tasks plus the unpaged total, so the client can page through results.
	 */
	public JSONObject loadTasksByField(JSONObject param) {

		JSONObject returnJson = new JSONObject();
		
		// flag starts true and is set to false only in the catch, so any call that gets past the
		// DAO calls reports success.
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			String userName = param.getString("userName");
			Integer pageIndex = param.getInt("pageIndex");
			Integer pageCount = param.getInt("pageCount");
			
			JSONArray taskArr  = new JSONArray();
			TaskBean tb = new TaskBean();
			// The bean carries only loadFlag as a filter. The same bean and condition are passed
			// to the count query below, so the page and the total use the same filter.
			tb.setLoadFlag(param.getInt("loadFlag"));
			String condition = param.getString("condition");
			List <TaskBean> taskList = taskDAO.loadTasksByField(tb, userName, projectId, pageIndex, pageCount, condition);
			// A null list from the DAO still yields an empty taskList array rather than a missing
			// key.
			if (taskList != null) {
				for (TaskBean bean : taskList) {
					JSONObject json = new JSONObject();
					json.put("id", bean.getId());
					json.put("taskId",bean.getTaskId());
					json.put("taskName", bean.getTaskName());
					json.put("taskTimeLimit", bean.getTaskTimeLimit());
					json.put("taskTimeLimitType", bean.getTaskTimeLimitType());
					json.put("percent", bean.getPercent());
					json.put("priority", bean.getPriority());
					// Dates go out as short formatted strings through StringUtil, not as Date
					// objects.
					json.put("startDate",StringUtil.getFormatShortDate(bean.getStartDate()));
					json.put("endDate",StringUtil.getFormatShortDate(bean.getEndDate()));
					json.put("endDate",StringUtil
							.getFormatShortDate(bean.getEndDate()));
					json.put("taskLastDateLimit", StringUtil
							.getFormatShortDate(bean.getTaskLastDateLimit()));
					json.put("taskDateType", bean.getTaskDateType());
					json.put("taskDateLimit", StringUtil
							.getFormatShortDate(bean.getTaskDateLimit()));
					json.put("taskType", bean.getTaskType());
					json.put("taskState", bean.getTaskState());
					json.put("creator", bean.getCreator());
					json.put("principal", bean.getPrincipal());
					json.put("remark", bean.getRemark());
					json.put("ruleId", bean.getRuleId());
					json.put("ruleName", bean.getRuleName());
					// A rule level of 0 is sent as the number 0. Any other level becomes the
					// string (11 - level) followed by "0". For example, level 1 gives "100" and
					// level 3 gives "80".
					json.put(
							"ruleLevel",
							bean.getRuleLevel() == 0 ? bean.getRuleLevel()
									: ((11 - bean.getRuleLevel()) + "0"));
					json.put("ruleType", bean.getRuleType());
					json.put("rolesName", bean.getRolesName());
					json.put("rolesId", bean.getRolesId());
					taskArr.add(json);
				}
			}	
			// Counted separately from the paged list, without pageIndex and pageCount.
			int total = taskDAO.loadTasksAll(tb, userName, projectId, condition);
			returnJson.put("total", total);
			returnJson.put("taskList", taskArr);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
			returnJson.put("flag", false);
			// 加载任务失败
			returnJson.put("errorInfo", "load_Task_fail");
		}
		
		return returnJson;
	}

	/**
	 * Lists the users of the requested project as id/label pairs.
	 */
	public JSONObject queryUsers(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		
		returnJson.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			List<UserTable> userList = accountDAO.getCurrentProjectUsers(projectId);
			returnJson.put("userList", getUserArray(userList));
		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			// 加载人员失败
			returnJson.put("errorInfo", "load_users_fail");
		}
		return returnJson;
	}
	
	/**
	 * Returns null for a null list, so userList is then put with a null value. An empty list gives
	 * an empty array.
	 */
	private JSONArray getUserArray(List<UserTable> items){
		JSONArray userMap = new JSONArray();
		if(items == null)
			return null;
		for(UserTable user : items){
			JSONObject json = new JSONObject();
			json.put("id", user.getUsername());
			// The label reads "username [realname]", for example "u01 [Real]". String.concat
			// throws if the real name is null, and queryUsers' catch then reports load_users_fail.
			json.put("label", user.getUsername().concat(" [").concat(user.getRealname()).concat("]"));
			userMap.add(json);
		}
		return userMap;
	}

	/**
	 * Builds the task from the request, inserts it for the project, and returns its id and taskId.
	 */
	public JSONObject addTask(JSONObject param) {

		JSONObject returnJson = new JSONObject();
		
		returnJson.put("flag", true);	
		try {
			TaskBean tb = getTaskBean(param); 
			taskDAO.addTask(tb,param.getInt("projectId"));
			// id and taskId are read back from the bean after the DAO call, so any values the DAO
			// sets on it reach the client.
			returnJson.put("id", tb.getId());
			returnJson.put("taskId",tb.getTaskId());
		} catch (Exception ex) {
			log.error(ex.getMessage());

			log.error(ex.getMessage());

			returnJson.put("flag", false);
			// 添加任务失败
			returnJson.put("errorInfo", "add_task_fail");
		}
		return returnJson;
	} 
	
	/**
	 * Copies the editable task fields from the request into a new TaskBean. It reads every key
	 * shown, so any missing key or unparsable date throws to the caller.
	 */
	private TaskBean getTaskBean(JSONObject param)throws ParseException{
		TaskBean tb = new TaskBean();
		tb.setTaskName(param.getString("taskName"));
		tb.setRemark(param.getString("remark"));
		tb.setPrincipal(param.getString("principal"));
		tb.setTaskTimeLimit(param.getInt("taskTimeLimit"));
		tb.setTaskTimeLimitType(param.getInt("taskTimeLimitType"));
		tb.setTaskType(param.getInt("taskType"));
		tb.setPercent(param.getInt("percent"));
		tb.setPriority(param.getInt("priority"));
		// Date strings are converted by StringUtil.getDbDate, which declares ParseException for
		// input it cannot parse.
		tb.setStartDate(StringUtil.getDbDate(param.getString("startDate")));
		tb.setEndDate(StringUtil.getDbDate(param.getString("endDate")));
		tb.setTaskLastDateLimit(StringUtil.getDbDate(param.getString("taskLastDateLimit")));
		tb.setTaskDateType(param.getInt("taskDateType"));
		tb.setTaskDateLimit(StringUtil.getDbDate(param.getString("taskDateLimit")));
		tb.setTaskState(param.getInt("taskState"));
		// The creator is the requesting userName. deleteTask later compares against this stored
		// value.
		tb.setCreator(param.getString("userName"));
		
		// Each element of preceding is an object whose id is handed to setPrecedingList one at a
		// time, in array order.
		JSONArray precedingArr = param.getJSONArray("preceding");
		
		if(precedingArr != null && precedingArr.size()>0){
			int size = precedingArr.size();
			for(int i=0; i<size;i++){
				JSONObject json = precedingArr.getJSONObject(i);
				tb.setPrecedingList(Integer.valueOf(json.getInt("id")));
			}
		}
		
		// Each resource element must carry name, unit and type. One TaskResource is passed to
		// setResource per element.
		JSONArray resourceArr = param.getJSONArray("resource");
		if(resourceArr != null && resourceArr.size()>0){
			int size = resourceArr.size();
			for(int i=0; i<size;i++){
				JSONObject json = resourceArr.getJSONObject(i);
				TaskResource resource = new TaskResource();
				resource.setName(json.getString("name"));
				resource.setUnit(json.getInt("unit"));
				resource.setType(json.getInt("type"));
				tb.setResource(resource);
			}
		}
		
		return tb;
	}

	/**
	 * Updates a task and records what changed. The stored copy must be read before the update so
	 * the diff reflects the old values.
	 */
	public JSONObject updateTask(JSONObject param) {

		JSONObject returnJson = new JSONObject();
		
		returnJson.put("flag", true);
		
		try {
			Integer id = param.getInt("id");
			String userName = param.getString("userName");
			// If no stored task comes back, the diff below throws on the null bean and the reply
			// becomes update_task_fail.
			TaskBean oldTb = taskDAO.getTaskById(id,param.getInt("projectId"));
			
			TaskBean tb = getTaskBean(param); 
			// The id comes from the request because getTaskBean does not set it.
			// getTaskUpdateHistory stamps this id on every history row.
			tb.setId(id);
			List<TaskHistory> historyList = getTaskUpdateHistory(oldTb,tb);
			taskDAO.updateTask(tb,historyList,userName,param.getInt("projectId"));
		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			// 更新任务失败
			returnJson.put("errorInfo", "update_task_fail");
		}
		
		return returnJson;
	}

	/**
	 * Compares old and new beans field by field and returns one TaskHistory per changed field,
	 * plus at most one row for preceding-task changes. Type codes set here: 1 for principal; 2 for
	 * name, time limit, percent, state and remark; 3 for priority and preceding tasks; 4 for start
	 * date; 5 for end date; 6 for last date limit; 7 for date type; 8 for date limit.
	 */
	public List<TaskHistory> getTaskUpdateHistory(TaskBean oldBean,TaskBean newBean){
		
		List<TaskHistory> list = new ArrayList<TaskHistory>(20);
		
		// equals is called on the old value without a null check here and in the unguarded
		// comparisons below, so a null old field throws to updateTask's catch.
		if(!oldBean.getTaskName().equals(newBean.getTaskName())){
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(2);
			th.setTcInitValue(oldBean.getTaskName());
			th.setTcUpdateValue(newBean.getTaskName());
			list.add(th);
		}
		
		if(!oldBean.getTaskTimeLimit().equals(newBean.getTaskTimeLimit())){
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(2);
			th.setTcInitValue(oldBean.getTaskTimeLimit().toString());
			th.setTcUpdateValue(newBean.getTaskTimeLimit().toString());
			list.add(th);
		}
		
		if(!oldBean.getPercent().equals(newBean.getPercent())){
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(2);
			th.setTcInitValue(oldBean.getPercent().toString());
			th.setTcUpdateValue(newBean.getPercent().toString());
			list.add(th);
		}
		
		if(!oldBean.getPriority().equals(newBean.getPriority())){
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(3);
			th.setTcInitValue(oldBean.getPriority().toString());
			th.setTcUpdateValue(newBean.getPriority().toString());
			list.add(th);
		}
		
		if(!oldBean.getStartDate().equals(newBean.getStartDate())){
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(4);
			th.setTcInitValue(oldBean.getStartDate().toString());
			th.setTcUpdateValue(newBean.getStartDate().toString());
			list.add(th);
		}
		
		if(!oldBean.getEndDate().equals(newBean.getEndDate())){
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(5);
			th.setTcInitValue(oldBean.getEndDate().toString());
			th.setTcUpdateValue(newBean.getEndDate().toString());
			list.add(th);
		}
		
		// This date is compared only when both sides are non-null. A change to or from null
		// produces no history row. The same applies to the date limit below.
		if(oldBean.getTaskLastDateLimit() != null && newBean.getTaskLastDateLimit() != null){
			if(!oldBean.getTaskLastDateLimit().equals(newBean.getTaskLastDateLimit())){
				TaskHistory th = new TaskHistory();
				th.setTcTaskId(newBean.getId());
				th.setTcHistoryType(6);
				th.setTcInitValue(oldBean.getTaskLastDateLimit().toString());
				th.setTcUpdateValue(newBean.getTaskLastDateLimit().toString());
				list.add(th);
			}
		}
		
		if(!oldBean.getTaskDateType().equals(newBean.getTaskDateType())){
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(7);
			th.setTcInitValue(oldBean.getTaskDateType().toString());
			th.setTcUpdateValue(newBean.getTaskDateType().toString());
			list.add(th);
		}
		
		if(oldBean.getTaskDateLimit() != null && newBean.getTaskDateLimit() != null){
			if(!oldBean.getTaskDateLimit().equals(newBean.getTaskDateLimit())){
				TaskHistory th = new TaskHistory();
				th.setTcTaskId(newBean.getId());
				th.setTcHistoryType(8);
				th.setTcInitValue(oldBean.getTaskDateLimit().toString());
				th.setTcUpdateValue(newBean.getTaskDateLimit().toString());
				list.add(th);
			}
		}
		
		if(!oldBean.getPrincipal().equals(newBean.getPrincipal())){
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(1);
			th.setTcInitValue(oldBean.getPrincipal());
			th.setTcUpdateValue(newBean.getPrincipal());
			list.add(th);
		}
		
		if(!oldBean.getTaskState().equals(newBean.getTaskState())){
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(2);
			th.setTcInitValue(oldBean.getTaskState().toString());
			th.setTcUpdateValue(newBean.getTaskState().toString());
			list.add(th);
		}
		
		if(!oldBean.getRemark().equals(newBean.getRemark())){
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(2);
			th.setTcInitValue(oldBean.getRemark());
			th.setTcUpdateValue(newBean.getRemark());
			list.add(th);
		}
		
		// Builds one remark describing preceding-task changes. Ids only in the new list are
		// reported as added, and ids only in the old list as deleted.
		StringBuffer updateSb = new StringBuffer();
		if(oldBean.getPrecedingList() != null){
			List<Integer> oldIdList = oldBean.getPrecedingList();
			if(newBean.getPrecedingList() != null && newBean.getPrecedingList().size() != 0){
				List<Integer> newIdList = newBean.getPrecedingList();
				// Keeps the full new list before removeAll trims it, so the deleted set is
				// computed against every new id. Example: old [1,2] and new [2,3] leave new as
				// [3], giving "add … 3", and old as [1], giving "delete … 1".
				List<Integer> tmpIdList = new ArrayList<Integer>(newIdList.size());
				for(Integer id : newIdList){
					tmpIdList.add(id);
				}
				// removeAll works on the lists returned by the beans' getPrecedingList calls.
				newIdList.removeAll(oldIdList);
				updateSb = getUpdateInfo(newIdList,0);
				oldIdList.removeAll(tmpIdList);
				
				// The added and deleted parts are joined by a newline.
				updateSb.append("\n").append(getUpdateInfo(oldIdList,1));
			}else
				updateSb = getUpdateInfo(oldIdList,1);
		}else{
			// With no old list, every new id counts as added. An empty new list yields an empty
			// buffer and no row.
			if(newBean.getPrecedingList() != null)
				updateSb = getUpdateInfo(newBean.getPrecedingList(),0);
		}
		// A preceding-task row is added only when some text was produced. Its details go in the
		// remark, not in the init or update values.
		if(updateSb.length() > 0){
			TaskHistory th = new TaskHistory();
			th.setTcTaskId(newBean.getId());
			th.setTcHistoryType(3);
			th.setTcHistoryRemark(updateSb.toString());
			list.add(th);
		}
		
		return list;
	}
	
	/**
	 * Joins ids into one line. Type 0 prefixes "add preceding task Id：", and any other type
	 * prefixes "delete preceding task Id：". For example, [4,7] with type 0 gives "add preceding
	 * task Id：4,7". An empty list returns an empty buffer.
	 */
	private StringBuffer getUpdateInfo(List<Integer> list, int type){
		StringBuffer updateSb = new StringBuffer();
		for(Integer id : list){
			if(updateSb.length() == 0){
				if(type == 0) 
					updateSb.append("add preceding task Id：").append(id);
				else
					updateSb.append("delete preceding task Id：").append(id);
			}else
				updateSb.append(",").append(id);
		}
		return updateSb;
	}

	/**
	 * Deletes a task only when the requesting user is the stored creator. Otherwise it returns
	 * flag false with a permission message.
	 */
	public JSONObject deleteTask(JSONObject param) {
		
		JSONObject returnJson = new JSONObject();
		
		returnJson.put("flag", true);
		
		System.out.println("*****************"+param+"*********************");
		
		try {

			String userName = param.getString("userName");
			
			Integer projectId = param.getInt("projectId");
			
			Integer id = param.getInt("id");
			
			TaskBean storedTask = taskDAO.getTaskById(id, projectId);
			
			// A task that is not found gives a null creator, so the equals check below fails and
			// the permission message is returned.
			String creator = storedTask != null ? storedTask.getCreator() : null;
			
			
			System.out.println("********"+returnJson+"************");
			if(userName.equals(creator))
				taskDAO.deleteTask(id, creator,userName,projectId);
			else{
				returnJson.put("flag", false);
				returnJson.put("errorInfo","没有权限删除!");
			}
			
		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			// 删除任务失败
			returnJson.put("errorInfo", "delete_task_fail");
		}
		System.out.println(returnJson);
		
		return returnJson;
	}

	/**
	 * Returns only flag true; param is not read.
	 */
	public JSONObject restoreTask(JSONObject param) {

		JSONObject returnJson = new JSONObject();
		
		returnJson.put("flag", true);
		
		return returnJson;
	}

	/**
	 * Returns the change history of one task, with update dates formatted as short date strings.
	 */
	public JSONObject queryTaskHistory(JSONObject param) {

		JSONObject returnJson = new JSONObject();
		
		returnJson.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			JSONArray jsonArr = new JSONArray();
			Integer taskId = param.getInt("id");
			// A null result still gives an empty historyList.
			Vector<TaskHistory> vc = taskDAO.queryTaskHistory(taskId,projectId);
			if(vc != null){
				for(TaskHistory th : vc){
					JSONObject json = new JSONObject();
					json.put("type", th.getTcHistoryType());
					json.put("initValue", th.getTcInitValue());
					json.put("updateValue", th.getTcUpdateValue());
					json.put("remark", th.getTcHistoryRemark());
					json.put("updateUser", th.getTcUpdateUser());
					json.put("updateDate", StringUtil.getFormatShortDate(th.getTcUpdateDate()));
					jsonArr.add(json);
				}
			}
			returnJson.put("historyList", jsonArr);
		} catch (Exception ex) {
			log.error(ex.getMessage());

			log.error(ex.getMessage());

			returnJson.put("flag", false);
			// 查询任务历史失败
			returnJson.put("errorInfo", "load_task_history_fail");
		}
		return returnJson;
	}

	/**
	 * Returns only flag true; param is not read.
	 */
	public JSONObject queryTaskLinks(JSONObject param) {

		JSONObject returnJson = new JSONObject();
		
		returnJson.put("flag", true);
		
		return returnJson;
	}

	/**
	 * Returns only flag true; param is not read.
	 */
	public JSONObject queryTaskInfo(JSONObject param) {

		JSONObject returnJson = new JSONObject();
		
		returnJson.put("flag", true);
		
		return returnJson;
	}

	/**
	 * Resolves a set of task ids to id/name pairs for the preceding-task list. When an edited task
	 * id is given, candidates that would lead back to that task are filtered out first.
	 */
	public JSONObject queryTasksName(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try{
		JSONArray jsonArr = new JSONArray();
		JSONArray taskIdArr = param.getJSONArray("taskIds");
		Integer projectId = param.getInt("projectId");
		List<Integer> taskIds = new ArrayList<Integer>(taskIdArr.size());
		for(int i=0; i<taskIdArr.size();i++){
			JSONObject json = taskIdArr.getJSONObject(i);
			// Entries whose taskId is 0 are skipped and never looked up.
			if(json.getInt("taskId")!=0)
			taskIds.add(Integer.valueOf(json.getInt("taskId")));
		}
		String  id = param.getString("id");
		
		Vector<TaskBean> vc;
		// An empty id string means no task is being edited, so all candidates are queried
		// unfiltered.
		if(!"".equals(id)){			
			// isTasks supplies the map that duplicateRemoval walks. id must parse as an integer,
			// or the catch sets flag false.
			List<Integer> tasks=duplicateRemoval(Integer.parseInt(id),taskIds,taskDAO.isTasks(id,taskIds,projectId));
			vc = taskDAO.queryTasksName(tasks, projectId);
		}
		else{
			vc = taskDAO.queryTasksName(taskIds, projectId);
		}
 		for(TaskBean tb : vc){
			JSONObject json = new JSONObject();
			json.put("taskId", tb.getTaskId());
			json.put("taskName", tb.getTaskName());
			jsonArr.add(json);
		}
		returnJson.put("precedingList", jsonArr);
		}catch(Exception ex){
			// Unlike the other task methods, this catch sets no errorInfo.
			log.error(ex.getMessage());

			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	/**
	 * 前置任务的去重
	 */
	public static  List<Integer>  duplicateRemoval(int taskID,List<Integer> tasklist,HashMap<Integer,List<Integer> > map ){
			
			// Keeps, in input order, each candidate for which duplicaMain returns true, and prints
			// each candidate as valid or invalid. The count starts at 0 for every candidate.
			// Example: taskID 5 and map {3:[4], 4:[5]}: candidate 3 reaches 4, whose list contains
			// 5, so 3 is dropped. Candidate 9 is not a key and is kept.
			Integer count=0;
			List<Integer> validID=new ArrayList<Integer>();
			for(int j=0;j<tasklist.size();j++){
				if(duplicaMain(taskID,tasklist .get(j),map,count)){
				System.out.println("有效值："+tasklist.get(j));
				validID.add(tasklist .get(j));
				}
				else
				System.out.println("无效值："+tasklist.get(j));	
			}
			return validID;
	}
	/**
	 * 去重算法的递归方法
	 * 
	 * @param sourceId
	 * @param taskId
	 * @param dataMap
	 * @param count
	 * @return
	 */
	public static boolean duplicaMain(int sourceId,int taskId,Map<Integer, List<Integer> > dataMap,Integer count ){
		// Returns true when taskId is not a map key. Returns false when its list contains sourceId
		// directly. Otherwise it recurses into each listed id and stops at the first false.
		boolean flag=true;
		if(dataMap.containsKey(taskId)){
			List<Integer> dataList=dataMap.get(taskId);
			if(!dataList.contains(sourceId)){
				flag=true;
				for(Integer  targetId:dataList){
					// count is an Integer, so this rebinds only the local copy. Each call counts
					// its own children on top of the value it received, and nested increments do
					// not flow back to the caller.
					count=count+1;
					// Once count reaches 50, the walk stops and the candidate is treated as
					// invalid, which bounds the recursion even if the map contains loops.
					if(flag&&count<50){
					  flag=duplicaMain(sourceId,targetId,dataMap,count);
					}else
						{flag=false;
						break;
						}
				}
			}else
			flag=false;
		}
		return flag;
	}

	/**
	 * Returns the resources and preceding tasks of one task for its edit form.
	 */
	public JSONObject queryTaskEditInfo(JSONObject param) {

		JSONObject returnJson = new JSONObject();
		
		returnJson.put("flag", true);
		
		try {
			Integer id = param.getInt("id");
			
			Integer projectId = param.getInt("projectId");
			
			Vector<TaskResource> resourceVc = taskDAO.queryResourceByTaskId(id,projectId);
			Vector<String[]> preVc = taskDAO.queryPrecedingByTaskId(id,projectId);
			
			// The Vectors are put directly, leaving their conversion to json-lib. Preceding
			// entries are String[] rows.
			returnJson.put("resourceList", resourceVc);
			returnJson.put("preList",preVc);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			// 加载任务编辑信息失败
			returnJson.put("errorInfo", "load_task_edit_fail");
		}
		
		return returnJson;
	}
	
	/**
	 * Maps scene rows for a requirement to named keys by column position 0–9. A row shorter than
	 * 10 columns throws.
	 */
	public JSONObject queryReqSceneInfo(JSONObject param){
		JSONObject returnObj = new JSONObject();
		try {
			Vector<String[]> reqSceneArr=taskDAO.queryReqSceneInfo(param.getInt("projectId"), param.getInt("reqId"));
			JSONArray reqSceneJsonArr=new JSONArray();
			for(int i=0;i<reqSceneArr.size();i++){
				JSONObject reqScene=new JSONObject();
				reqScene.put("sceneId", reqSceneArr.get(i)[0]);
				reqScene.put("sceneName", reqSceneArr.get(i)[1]);
				reqScene.put("sceneDesc", reqSceneArr.get(i)[2]);
				reqScene.put("sceneRBT", reqSceneArr.get(i)[3]);
				reqScene.put("sceneComplexity", reqSceneArr.get(i)[4]);
				reqScene.put("sceneTargetSource", reqSceneArr.get(i)[5]);
				reqScene.put("sceneFileName", reqSceneArr.get(i)[6]);
				reqScene.put("sceneMaster", reqSceneArr.get(i)[7]);
				reqScene.put("sceneCreatedUser", reqSceneArr.get(i)[8]);
				reqScene.put("sceneCreatedDate", reqSceneArr.get(i)[9]);
				reqSceneJsonArr.add(reqScene);
			}
			returnObj.put("reqSceneArr", reqSceneJsonArr);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Maps requirement case rows by position. Column 1 is the description and columns 2 and 3 are
	 * the case id and name, so the key order differs from the column order.
	 */
	public JSONObject queryReqCaseInfo(JSONObject param){
		JSONObject returnObj = new JSONObject();
		try {
			Vector<String[]> reqCaseArr=taskDAO.queryReqCaseInfo(param.getInt("projectId"), param.getInt("reqId"));
			JSONArray reqCaseJsonArr=new JSONArray();
			for(int i=0;i<reqCaseArr.size();i++){
				JSONObject reqScene=new JSONObject();
				reqScene.put("reqId", reqCaseArr.get(i)[0]);
				reqScene.put("caseId", reqCaseArr.get(i)[2]);
				reqScene.put("caseName", reqCaseArr.get(i)[3]);
				reqScene.put("caseDescription", reqCaseArr.get(i)[1]);
				reqScene.put("caseIsInvalidation", reqCaseArr.get(i)[4]);
				reqScene.put("caseAuditingState", reqCaseArr.get(i)[5]);
				reqScene.put("bc", reqCaseArr.get(i)[6]);
				reqCaseJsonArr.add(reqScene);
			}
			returnObj.put("reqCaseArr", reqCaseJsonArr);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Maps bug rows for a requirement by position 0–13 into scene, case and bug fields. A shorter
	 * row throws and leaves the reply empty.
	 */
	public JSONObject queryReqBugInfo(JSONObject param){
		JSONObject returnObj = new JSONObject();
		try {
			Vector<String[]> bugInfoArr=taskDAO.queryReqBugInfo(param.getInt("projectId"), param.getInt("reqId"));
			JSONArray reqBugInfoJsonArr=new JSONArray();
			for(int i=0;i<bugInfoArr.size();i++){
				JSONObject reqScene=new JSONObject();
				reqScene.put("sceneId", bugInfoArr.get(i)[0]);
				reqScene.put("sceneName", bugInfoArr.get(i)[1]);
				reqScene.put("caseId", bugInfoArr.get(i)[2]);
				reqScene.put("caseName", bugInfoArr.get(i)[3]);
				reqScene.put("bugId", bugInfoArr.get(i)[4]);
				reqScene.put("bugAlias", bugInfoArr.get(i)[5]);
				reqScene.put("statusDesc", bugInfoArr.get(i)[6]);
				reqScene.put("resoDesc", bugInfoArr.get(i)[7]);
				reqScene.put("severityDesc", bugInfoArr.get(i)[8]);
				reqScene.put("priorityDesc", bugInfoArr.get(i)[9]);
				reqScene.put("dateSubmitted", bugInfoArr.get(i)[10]);
				reqScene.put("lastUpdated", bugInfoArr.get(i)[11]);
				reqScene.put("reporter", bugInfoArr.get(i)[12]);
				reqScene.put("handler", bugInfoArr.get(i)[13]);
				reqBugInfoJsonArr.add(reqScene);
			}
			returnObj.put("reqBugArr", reqBugInfoJsonArr);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Saves a review of one requirement. reqId is read as a string while the other ids are read as
	 * ints.
	 */
	public JSONObject saveReqReviewInfo(JSONObject param){
		JSONObject returnObj = new JSONObject();
		try {	
			taskDAO.saveReqReviewInfoTest(param.getInt("projectId"), param.getString("reqId"), param.getInt("userId"), param.getInt("reviewStatus"),param.getString("reviewRemark"));
			returnObj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Maps a user's bug tasks by column position 0–15. On failure it returns an empty object.
	 */
	public JSONObject queryBugTask(JSONObject param){
		JSONObject returnObj = new JSONObject();
		try {
			Vector<String[]> bugTaskArr=taskDAO.queryBugTask(param.getInt("projectId"),param.getInt("userId"));
			JSONArray bugTaskJonArr=new JSONArray();
			for(int i=0;i<bugTaskArr.size();i++){
				JSONObject bugTask=new JSONObject();
				bugTask.put("bugId", bugTaskArr.get(i)[0]);
				bugTask.put("bugNewId", bugTaskArr.get(i)[1]);
				bugTask.put("bugAlias", bugTaskArr.get(i)[2]);
				bugTask.put("bugSummary", bugTaskArr.get(i)[3]);
				bugTask.put("serverityDesc", bugTaskArr.get(i)[4]);
				bugTask.put("resoDesc", bugTaskArr.get(i)[5]);
				bugTask.put("statusDesc", bugTaskArr.get(i)[6]);
				bugTask.put("reporter", bugTaskArr.get(i)[7]);
				bugTask.put("reportedDate", bugTaskArr.get(i)[8]);
				bugTask.put("bugPriority", bugTaskArr.get(i)[9]);
				bugTask.put("bugSeverity", bugTaskArr.get(i)[10]);
				bugTask.put("bugReproducibility", bugTaskArr.get(i)[11]);
				bugTask.put("bugCategory", bugTaskArr.get(i)[12]);
				bugTask.put("bugDeadline", bugTaskArr.get(i)[13]);
				bugTask.put("bugLastUpdated", bugTaskArr.get(i)[14]);
				bugTask.put("bugCaseId", bugTaskArr.get(i)[15]);
				bugTaskJonArr.add(bugTask);
			}
			returnObj.put("bugTaskArr", bugTaskJonArr);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Lists the project's users. There is no try block, so a lookup failure or a missing or null
	 * map value throws to the caller. label and username both hold the user name.
	 */
	public JSONObject queryUserInfo(JSONObject param){
		JSONObject returnObj = new JSONObject();
		JSONArray userArr = new JSONArray();
		// Each list element is cast to a raw Map keyed by userid, username, accesslevel and
		// roleId.
		List userList=PickListDAO.getUserInfoListByProjectId(param.getInt("projectId"));
		for(Object object : userList){
		    Map mapObj=(Map)object;
		    JSONObject jsonObj=new JSONObject();
		    jsonObj.put("userid", mapObj.get("userid").toString());
		    jsonObj.put("label", mapObj.get("username").toString());
		    jsonObj.put("username", mapObj.get("username").toString());
		    jsonObj.put("accesslevel", mapObj.get("accesslevel").toString());
		    jsonObj.put("roleId", mapObj.get("roleId").toString());
		    userArr.add(jsonObj);
		}
		returnObj.put("userArr", userArr);
		return returnObj;
	}
	
	/**
	 * Returns only the project users whose id is a key of userIdMap. The map's values are ignored.
	 * A null map yields an empty array. The JSON key is userId here, not userid.
	 */
	public JSONArray queryUserInfo(int projectId,Map userIdMap){
		JSONArray userArr = new JSONArray();
		List userList=PickListDAO.getUserInfoListByProjectId(projectId);   //获取项目的下的所有用户
		for(Object object : userList){
		    Map mapObj=(Map)object;
		    if(userIdMap!=null){
		    	for(Object object2 : userIdMap.entrySet()){
			    	Map.Entry entry=(Map.Entry)object2;
			    	// Keys and user ids are both parsed as integers, so the string key "7" matches
			    	// the user id 7. A non-numeric key throws.
			    	if(Integer.parseInt(entry.getKey().toString())==Integer.parseInt(mapObj.get("userid").toString())){
			    		JSONObject jsonObj=new JSONObject();
					    jsonObj.put("userId", mapObj.get("userid").toString());
					    jsonObj.put("label", mapObj.get("username").toString());
					    jsonObj.put("username", mapObj.get("username").toString());
					    jsonObj.put("accesslevel", mapObj.get("accesslevel").toString());
					    jsonObj.put("roleId", mapObj.get("roleId").toString());
					    userArr.add(jsonObj);
			    	}
			    }
		    }
		}
		return userArr;
	}
	
	/**
	 * Passes the review module list through to the DAO unchanged. flag reports whether the call
	 * threw.
	 */
	public JSONObject reviewTask(JSONObject param){
		JSONObject returnObj = new JSONObject();
		try {	
			taskDAO.reviewTask(param.getInt("projectId"),param.getInt("userId"),param.getInt("linkType"),param.getJSONArray("reviewModuleList"));
			returnObj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Deletes a review task by project and task id. No creator check is made here; the DAO's
	 * two-argument deleteTask is called directly.
	 */
	public JSONObject deleteReviewTask(JSONObject param){
		JSONObject returnObj = new JSONObject();
		try {	
			taskDAO.deleteTask(param.getInt("projectId"), param.getInt("taskId"));    
			returnObj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}}
