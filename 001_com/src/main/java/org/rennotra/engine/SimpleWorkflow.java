/*
 * Drives one run of a workflow model: it finds the head activities a user may start, opens the run
 * by claiming one, and lists the successors a user may claim next. It also claims, abandons and
 * submits activities and chooses their next statuses. Each change is written to the persisted
 * activity or next-status rows through DAOs on one JDBC connection, then mirrored in a private
 * in-memory copy of the model, and committed; the connection is closed in a finally block. The
 * `open` flag orders the calls: getBeginActivityIds and open need it false, and every method that
 * changes activity state needs it true. An activity's owner is held in userRef: when userRefType
 * is false it is a user id, and when true it is another activity's id whose owner is inherited,
 * found by walking that chain back.
 */
package org.rennotra.engine;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.rennotra.hibernate.dao.WorkflowDAOFactory;
import org.rennotra.hibernate.dao.inter.IActivityDAO;
import org.rennotra.hibernate.dao.inter.INextStatusDAO;
import org.rennotra.hibernate.dao.inter.IRoleDAO;
import org.rennotra.hibernate.dao.inter.IStatusDAO;
import org.rennotra.hibernate.dao.inter.IUserGroupRefDAO;
import org.rennotra.hibernate.mapping.Group;
import org.rennotra.hibernate.mapping.Nextstatus;
import org.rennotra.hibernate.mapping.Role;
import org.rennotra.hibernate.mapping.Status;
import org.rennotra.hibernate.session.HibernateUtil;
import org.rennotra.model.Activity;
import org.rennotra.model.AppDataItem;
import org.rennotra.model.Route;
import org.rennotra.model.Transition;
import org.rennotra.model.Workflow;

public class SimpleWorkflow {
	
	public final static char ACCESS_ID_TYPE_ROLEID = 'r';
	public final static char ACCESS_ID_TYPE_GROUPID = 'g';
	
	/**
	 * Step-into id type meaning the id is a user id; stepIntoActivity stores it with userreftype 0
	 * and userRefType false.
	 */
	public final static char STEPINTO_ID_TYPE_USERID = 'u';
	
	/**
	 * Step-into id type meaning the id is another activity's id whose owner is inherited; stored
	 * with userreftype 1 and userRefType true.
	 */
	public final static char STEPINTO_ID_USERREF_ACTIVITYID = 'a';
		
	/**
	 * Model built in the constructor from the caller's Workflow; every in-memory ownership, pass
	 * and predecessor change below is made on it, not on the caller's object.
	 */
	private Workflow workflow = null;
	
	/**
	 * True once open has claimed a start activity, or when the model given to the constructor
	 * already had a claimed head activity.
	 */
	private boolean open = false;
	
	/**
	 * The head check reads the argument's activities: any head activity that already has a userRef
	 * means the run was begun earlier, so the instance starts open.
	 */
	public SimpleWorkflow(Workflow workflow){//copy
		this.workflow = new Workflow(workflow);
		for(Activity activityModel : workflow.getActivities().values()){
			if(activityModel.isHead() && activityModel.getUserRef() != null){
				open = true;
			}
		}
	}
	
	public void importAppData(AppDataItem[] appDataItems){
		
	}
	
	/**
	 * Returns ids of head activities the user may start, and only while not open. An activity is
	 * kept if its roles contain the role id returned by getRoleByUserId, or else if its groups
	 * contain any group of the user. Example: heads A (roles {3}) and B (groups {7}), user role 3,
	 * groups {5}: the result is [A].
	 */
	public Integer[] getBeginActivityIds(Integer userId/*should be mapped to global user id here*/,
			Integer roleId, Integer projectId) throws WorkflowAlreadyOpenException, SQLException{
		if(open)
			throw new WorkflowAlreadyOpenException(workflow.getName());
		// Works on a new list so removals never touch the model's activity map.
		List<Activity> activities = new ArrayList<Activity>(workflow.getActivities().values());
		List<Activity> activitiesToRemove = new ArrayList<Activity>();
		for(Activity activity : activities){
			if(!activity.isHead())
				activitiesToRemove.add(activity);
		}
		activities.removeAll(activitiesToRemove);
		activitiesToRemove.clear();
		
		IRoleDAO roleDao = WorkflowDAOFactory.getInstance().getRoleDAO();
		Connection conn = roleDao.getConnection();
		try{
		Role myRole = roleDao.getRoleByUserId(userId, roleId, projectId, conn);

		IUserGroupRefDAO userGroupRefDao = WorkflowDAOFactory.getInstance().getUserGroupRefDAO();
		
		List groupItems = userGroupRefDao.getGroupByUserId(userId, projectId, conn);
		
		for(Activity activity : activities){
				// Role match comes first; the group scan runs only for activities the role does
				// not reach.
				if(!activity.getRoles().containsKey(myRole.getRoleid())){
					boolean valid = false;
					for(Object o : groupItems){
						Group group = (Group)o;
						if(activity.getGroups().containsKey(group.getGroupid())){
							valid = true;
							break;
						}
					}
					if(!valid)
						activitiesToRemove.add(activity);
				}
			
		}
		activities.removeAll(activitiesToRemove);
		Integer[] activityIds = new Integer[activities.size()];
		int i = 0;
		for(Activity activity : activities){
			activityIds[i] = activity.getId();
			i++;
		}
		conn.commit();
		return activityIds;
		}finally{
			// Runs on every exit, including a thrown SQLException from the DAO calls.
			roleDao.closeConnection(conn);
		}
	}
	
	public void open(Integer userId, Integer targetActivityId, Integer projectId) throws WorkflowAlreadyOpenException{
		// Same as the four-argument open with no role id.
		open(userId, targetActivityId, null, projectId);
	}
	
	public void open(Integer userId, Integer targetActivityId, Integer roleId, Integer projectId) throws WorkflowAlreadyOpenException{
		if(open)
			throw new WorkflowAlreadyOpenException(workflow.getName());
		open = true;//mark it first because stepIntoActivity requires an open workflow
		boolean res = false;
		// Any checked failure is printed and swallowed, so the method returns normally; callers
		// learn whether the run opened only from isOpen.
		try{
			res = stepIntoActivity(userId, STEPINTO_ID_TYPE_USERID, targetActivityId, roleId, projectId);
		}catch(WorkflowNotOpenedException e){
			e.printStackTrace();
			return;
		}catch(NoSuchIDException e){
			e.printStackTrace();
			return;
		}catch(SimpleWorkflowException e){
			e.printStackTrace();
			return;
		}catch(SQLException e){
			e.printStackTrace();
			return;
		}
		finally{
			// res is still false when stepIntoActivity threw or returned false, so the flag set
			// above is undone in those cases, unchecked exceptions included.
			if(!res)
				open = false;
		}
	}
	
	/**
	 * Called by submitActivity after it marks an activity passed. It resets every successor,
	 * including those reached through routes: the persisted pass flag is cleared on the caller's
	 * connection, and owner, owner type and pass flag are cleared in memory so the successor can
	 * be claimed again. Committing is left to the caller.
	 */
	private void updatePassStateOfNextActivity(Integer currentActivityId, IActivityDAO activityDao, Integer projectId, Connection conn){
		Vector<Integer> nextRouteIds = new Vector<Integer>();
		Vector<Integer> nextActivityIds = new Vector<Integer>();
		Activity activity = workflow.getActivities().get(currentActivityId);
		Set<Transition> transitions = activity.getTransitions();
		for(Transition transition : transitions){
			// Target 'a' is an activity and 'r' a route; any other target kind is ignored.
			if(transition.getTarget() == 'a'){
				nextActivityIds.add(transition.getTargetId());
			}else if(transition.getTarget() == 'r'){
				nextRouteIds.add(transition.getTargetId());
			}
		}
		
		findAllNextActivity(nextRouteIds, nextActivityIds);
		for(Integer nextActivityId : nextActivityIds){
			Activity nextActivity = workflow.getActivities().get(nextActivityId);
			activityDao.clearIsPassed(nextActivity.getId(), workflow.getId(), projectId, conn);
			nextActivity.setUserRef(null);
			nextActivity.setUserRefType(false);
			nextActivity.setIsPassed(false);
		}
		
	}
	
	/**
	 * 查找下一跳的Activity id
	 * @param currentActivityId
	 * @return
	 */
	public Vector<Integer> findNextActivity(Integer currentActivityId){
		// Direct activity targets are collected first, then routes are expanded; an activity
		// reached by more than one path appears once per path.
		Vector<Integer> nextRouteIds = new Vector<Integer>();
		Vector<Integer> nextActivityIds = new Vector<Integer>();
		Activity activity = workflow.getActivities().get(currentActivityId);
		Set<Transition> transitions = activity.getTransitions();
		for(Transition transition : transitions){
			if(transition.getTarget() == 'a'){
				nextActivityIds.add(transition.getTargetId());
			}else if(transition.getTarget() == 'r'){
				nextRouteIds.add(transition.getTargetId());
			}
		}
		
		findAllNextActivity(nextRouteIds, nextActivityIds);
		return nextActivityIds;
	}
	
	/**
	 * 推进结点
	 * @param routeIds
	 * @param nextActivityIds
	 */
	private void findAllNextActivity(Vector<Integer> routeIds, Vector<Integer> nextActivityIds){
		// Breadth-first walk over routes. nextRouteIds grows while it is read by index, and the
		// contains check keeps a route from being queued twice, so a cycle of routes ends.
		// Example: R1 goes to R2, R2 goes to R1 and to A5; the queue becomes [R1, R2], R1 is not
		// re-added, and A5 is appended to nextActivityIds. The caller's routeIds is copied;
		// nextActivityIds is filled in place.
		Vector<Integer> nextRouteIds = new Vector<Integer>(routeIds);
		if(routeIds.size() == 0){
			return;
		}
		for(int k = 0; k < nextRouteIds.size(); k++){
			Route route = workflow.getRoutes().get(nextRouteIds.get(k));
			Set<Transition> transitions = route.getTransitions();
			for(Transition transition : transitions){
				if(transition.getTarget() == 'a'){
					nextActivityIds.add(transition.getTargetId());
				}else if(transition.getTarget() == 'r'){
					if(!nextRouteIds.contains(transition.getTargetId()))
						nextRouteIds.add(transition.getTargetId());
				}
			}
		}
	}
	
	/**
	 * Returns [activityId, flag] pairs for the successors of currentActivityId that this user may
	 * claim under roleId. The list is filtered in three passes: pass and claim state, the join
	 * conditions, and the role.
	 */
	public List<Integer[]> getAccessableActivityIds(Integer userId/*should be mapped to global user id here*/, Integer roleId, Integer currentActivityId, Integer projectId)throws WorkflowNotOpenedException, SQLException{
		if(!open)
			throw new WorkflowNotOpenedException(workflow.getName());
		
		List<Activity> activities = new ArrayList<Activity>();
		List<Integer> nextActivityIds = findNextActivity(currentActivityId);
		for(Integer nextActivityId : nextActivityIds){
			activities.add(workflow.getActivities().get(nextActivityId));
		}
		
		List<Activity> activitiesToRemove = new ArrayList<Activity>();
		//加入对xor连接处理判断
		for(Activity activity : activities){
			// Passed successors are dropped. If any successor is held by a different user, the
			// whole list is cleared, because on an exclusive branch one claim closes the others;
			// successors held by this same user stay.
			if(activity.getIsPassed()){
				activitiesToRemove.add(activity);
			}else if(activity.getUserRef() != null && activity.getUserRef().intValue() != userId.intValue()){
				//后继结点已经被其他人占有
				activitiesToRemove.addAll(activities);
				break;
			}
			//其余情况保留
		}
		activities.removeAll(activitiesToRemove);
		activitiesToRemove.clear();
		
		//do some AND join check here,remove the activity if the condition is not satisfied.
		for(Activity activity : activities){
			List<Activity> priviousActivities = 
				new ArrayList<Activity>(activity.getPriviousActivities().values());
			boolean valid = true;
			// Unlike stepIntoActivity, an activity with no predecessors is refused here.
			if(priviousActivities.size() == 0){//an activity without previous activities is not accessible
				valid = false;
			}
			for(Activity priviousActivity : priviousActivities){
				// A route predecessor counts when its condition evaluates true, and any other
				// predecessor counts when it is passed; one failure removes the activity.
				if(priviousActivity instanceof Route){
					if(!((Route)priviousActivity).evaluateCondition())
						valid = false;
				}else if(!priviousActivity.getIsPassed())
						valid = false;
			}
			if(!valid)
				activitiesToRemove.add(activity);
		}
		activities.removeAll(activitiesToRemove);
		activitiesToRemove.clear();
		
		IRoleDAO roleDao = WorkflowDAOFactory.getInstance().getRoleDAO();
		Connection conn = roleDao.getConnection();
		try{
			//check whether the roleId is acceptable or not
			for(Activity activity : activities){
				// Kept only when the roles map contains roleId; an activity with a null roles map
				// is always removed.
				if(activity.getRoles() != null){
					if(!(activity.getRoles().containsKey(roleId))){
						boolean valid = false;
						if(!valid)
							activitiesToRemove.add(activity);
					}
				}else{//no role is associated with target activity						
					activitiesToRemove.add(activity);
				}
			}
			
			activities.removeAll(activitiesToRemove);
			List<Integer[]> activityIdsList = new ArrayList<Integer[]>();
			for(Activity activity : activities){
				Integer[] activityIds = new Integer[2];
				activityIds[0] = activity.getId();
				// The flag is 1 when the activity is already claimed; after the first pass any
				// remaining claim belongs to userId.
				if(activity.getUserRef() != null && activity.getUserRef() > 0)
					activityIds[1] = 1;
				else
					activityIds[1] = 0;
				activityIdsList.add(activityIds);
			}
			conn.commit();
			return activityIdsList;
		}finally{
			roleDao.closeConnection(conn);
		}
	}
	
	/**
	 * Same as getAccessableActivityIds with one role id, for a user holding several roles: the
	 * activities any of the roles may access, each once.
	 */
	public List<Integer[]> getAccessableActivityIds(Integer userId, List<Integer> roleList, Integer currentActivityId, Integer projectId) throws WorkflowNotOpenedException, SQLException{
		List<Integer[]> activityIdsList = new ArrayList<Integer[]>();
		List<Integer> ids = new ArrayList<Integer>();
		for(Integer roleId : roleList){
			for(Integer[] activityIds : getAccessableActivityIds(userId, roleId, currentActivityId, projectId)){
				// Merges the per-role results by activity id; the first role in roleList to reach
				// an activity supplies its pair.
				if(!ids.contains(activityIds[0])){
					ids.add(activityIds[0]);
					activityIdsList.add(activityIds);
				}
			}
		}
		return activityIdsList;
	}
	
	public boolean stepIntoActivity(Integer id, char enumStepIntoIdType, Integer targetActivityId, Integer projectId)
			throws WorkflowNotOpenedException, NoSuchIDException, SimpleWorkflowException, SQLException{
		// Same as the five-argument form with no role id.
		return stepIntoActivity(id, enumStepIntoIdType, targetActivityId, null, projectId);
	}
	
	/**
	 * Claims targetActivityId for id, read as a user id or as an activity id according to
	 * enumStepIntoIdType. It returns true on success. It returns false for an unknown id type or a
	 * failed persisted update, and it throws when the run is not open, the activity is unknown or
	 * already claimed, or its predecessors are not all satisfied.
	 */
	public boolean stepIntoActivity(Integer id, char enumStepIntoIdType,
			Integer targetActivityId, Integer roleId, Integer projectId)throws WorkflowNotOpenedException, 
			NoSuchIDException, SimpleWorkflowException, SQLException{
		if(!open)
			throw new WorkflowNotOpenedException(workflow.getName());
		
		Activity targetActivity = workflow.getActivities().get(targetActivityId);
		if(targetActivity == null)
			throw new NoSuchIDException("activity");
		if(targetActivity.getUserRef() != null)
			throw new SimpleWorkflowException("somebody has already stepped into activity " + targetActivity.getName() + ".");
		
		IRoleDAO roleDao = WorkflowDAOFactory.getInstance().getRoleDAO();
		Connection conn = roleDao.getConnection();
		try{
			//get the (globle)userId
			boolean valid = false;
			Integer userId = null;
			switch(enumStepIntoIdType){
			case STEPINTO_ID_TYPE_USERID:
				userId = id;
			break;
			case STEPINTO_ID_USERREF_ACTIVITYID:{
					Activity activity = workflow.getActivities().get(id);
					if(activity == null)
						throw new NoSuchIDException("activity");
					// Follows userRef from activity to activity while userRefType is true, until
					// it reaches an activity whose userRef is a user id.
					while(true){//search the activity backwards
						if(!activity.getUserRefType()){
							userId = activity.getUserRef();
							if(userId == null)
								userId = activity.getUserRef();
							break;
						}else{
							Integer Id = activity.getUserRef();
							activity = workflow.getActivities().get(Id);
							if(activity == null)
								throw new NoSuchIDException("activity");
						}
					}
				}
			break;
			default:
				// Any other id type ends the claim without a change; the finally block still
				// closes the connection.
				return false;
			}
			
			//经过确认，对于每一个xor下的and块，均存在一个连接该and块和xor的Route；
			//因此根据模型的完整性，先找到其所有forward的前驱活动，
			//然后根据这些前驱活动的isPassed标识判断是否已经全部执行
			//如果没有，则说明无法进入该活动
			
			//check whether the condition is satisfied					
			Map<Integer, Activity> priviousActivities = targetActivity.getPriviousActivities();
			// Counts satisfied predecessors, using the same rules as getAccessableActivityIds; all
			// must pass. With no predecessors, 0 equals 0, so the check succeeds.
			int countoftrue = 0;
			for(Activity act : priviousActivities.values()){
				if(act instanceof Route){
					if(((Route)act).evaluateCondition())
						countoftrue++;
				}else
					if(act.getIsPassed())
						countoftrue++;
			}
			
			if(countoftrue != priviousActivities.size()){
				// Rolls back before the throw; the finally block closes the connection again.
				conn.rollback();
				roleDao.closeConnection(conn);
				throw new SimpleWorkflowException
				("The condition to step into activity " + targetActivity.getName() + " is not satisfied.");
			}
			
			//step into it
			IActivityDAO activityDao = WorkflowDAOFactory.getInstance().getActivityDAO();
			org.rennotra.hibernate.mapping.Activity act = 
				activityDao.getActivityByIdAndWorkflowId(targetActivity.getId(), workflow.getId(), projectId, conn);
			if(act == null)//if the persistence activity has not been found
			{
				conn.rollback();
				roleDao.closeConnection(conn);
				throw new SimpleWorkflowException("There are no persistenced info of activity " 
						+ targetActivity.getName() + ".");
			}
			// The raw id is stored, user or activity, and the type byte records which one it is.
			act.setUserref(id);
			switch(enumStepIntoIdType){
			case STEPINTO_ID_TYPE_USERID:
				act.setUserreftype(Byte.valueOf("0"));
				break;
			case STEPINTO_ID_USERREF_ACTIVITYID:
				act.setUserreftype(Byte.valueOf("1"));
			}
			if(!activityDao.updateActivity(act, projectId, conn)){
				conn.rollback();
				roleDao.closeConnection(conn);
				return false;
			}
			
			// The in-memory claim is made only after the persisted update succeeded, so a failed
			// update leaves the model unclaimed.
			switch(enumStepIntoIdType){
			case STEPINTO_ID_TYPE_USERID:
				targetActivity.setUserRefType(false);
				break;
			case STEPINTO_ID_USERREF_ACTIVITYID:
				targetActivity.setUserRefType(true);
				break;
			}
			targetActivity.setUserRef(id);
			conn.commit();
			return true;
		}finally{
			roleDao.closeConnection(conn);
		}
	}
	
	//根据refUserIds 得到其所能看到的被 refUser 所占用的afficairs
	public Integer[] getSteppedIntoActivityIdsByUserref(Integer[] refUserIds, Integer projectId){
		try{
			IActivityDAO activityDao = WorkflowDAOFactory.getInstance().getActivityDAO();
			List result = activityDao.getNotPassedActivityByRefUser(refUserIds, workflow.getId());
			List passedacts = activityDao.getPassedActivityByRefUser(refUserIds, workflow.getId());
			Integer[] passedactids = new Integer[passedacts.size()];
			int i = 0;
			for(Object o: passedacts){
				org.rennotra.hibernate.mapping.Activity act = (org.rennotra.hibernate.mapping.Activity)o;
				passedactids[i] = act.getActivityid();
				i++;
			}
			while(true){
				List notpassedacts = activityDao.getNotPassedActivityByRefActivity(passedactids, workflow.getId(), projectId);
				result.addAll(notpassedacts);
				passedacts = activityDao.getPassedActivityByRefActivity(passedactids, workflow.getId());
				if(passedacts.size() == 0)
					break;
				else{
					passedactids = new Integer[passedacts.size()];
					i = 0;
					for(Object o: passedacts){
						org.rennotra.hibernate.mapping.Activity act = (org.rennotra.hibernate.mapping.Activity)o;
						passedactids[i] = act.getActivityid();
						i++;
					}
				}
			}

			Integer[] resultarray = new Integer[result.size()];
			i = 0;
			for(Object o : result){
				org.rennotra.hibernate.mapping.Activity act 
					= (org.rennotra.hibernate.mapping.Activity)o;
				resultarray[i] = act.getActivityid();
				i++;
			}
			return resultarray;
		}finally{
			// Closes the Hibernate session on every exit.
			HibernateUtil.close();
		}
	}
	
	/**
	 * Releases a claim. Only the resolved owner may do this, and only while the activity is not
	 * passed. The persisted userref and the in-memory userRef are cleared in one commit;
	 * userRefType is left as it was.
	 */
	public boolean abandonActivity(Integer userId/*should be mapped to global user id here*/, 
			Integer targetActivityId, Integer projectId)throws WorkflowNotOpenedException, 
			NoSuchIDException, SimpleWorkflowException, SQLException{
		if(!open)
			throw new WorkflowNotOpenedException(workflow.getName());
		Activity targetActivity = workflow.getActivities().get(targetActivityId);
		if(targetActivity == null)
			throw new NoSuchIDException("activity");
		if(targetActivity.getUserRef() == null)
			throw new SimpleWorkflowException("nobody has already stepped into activity " 
					+ targetActivity.getName() + ".");
		
		Integer userRefId = null;
		// An inherited claim is resolved to its user by walking the activity chain, as in
		// stepIntoActivity.
		if(targetActivity.getUserRefType() == true){
			Activity activity = workflow.getActivities().get(targetActivity.getUserRef());
			while(true){//search the activity backwards
				if(!activity.getUserRefType()){
					userRefId = activity.getUserRef();
					if(userRefId == null)
						userRefId = activity.getUserRef();
					break;
				}else{
					Integer Id = activity.getUserRef();
					activity = workflow.getActivities().get(Id);
				}
			}
		}else{
			userRefId = targetActivity.getUserRef();
		}
		
		//The same user that steps into it is allowed to abandon it.
		if(userId == null ? userRefId != null : !userId.equals(userRefId))
			throw new SimpleWorkflowException("The user has not stepped into the targetActivity " + targetActivity.getName() + ".");
		
		//check whether it is passed
		if(targetActivity.getIsPassed())
			throw new SimpleWorkflowException("The target Activity " + targetActivity.getName() + " has already passed.");
		
		//leave it
		IActivityDAO activityDao = WorkflowDAOFactory.getInstance().getActivityDAO();
		Connection conn = activityDao.getConnection();
		try{
			org.rennotra.hibernate.mapping.Activity act = 
				activityDao.getActivityByIdAndWorkflowId(targetActivity.getId(), workflow.getId(), projectId, conn);
			if(act == null)//if the persistence activity has not been found
			{
				conn.rollback();
				activityDao.closeConnection(conn);
				throw new SimpleWorkflowException("There are no persistenced info of activity " 
						+ targetActivity.getName() + ".");
			}
			act.setUserref(null);
			
			if(!activityDao.updateActivity(act, projectId, conn)){
				conn.rollback();
				activityDao.closeConnection(conn);
				return false;
			}
			targetActivity.setUserRef(null);
			conn.commit();
		}finally{
			activityDao.closeConnection(conn);
		}
		return true;
	}
	
	/**
	 * Marks a claimed activity passed for its resolved owner, then resets all successors so they
	 * can be claimed afresh. The pass flag and the successor resets share one connection and are
	 * committed together.
	 */
	public boolean submitActivity(Integer userId/*should be mapped to global user id here*/, 
			Integer targetActivityId, Integer projectId)throws SimpleWorkflowException, NoSuchIDException, WorkflowNotOpenedException, SQLException{
		if(!open)
			throw new WorkflowNotOpenedException(workflow.getName());
		Activity targetActivity = workflow.getActivities().get(targetActivityId);
		if(targetActivity == null)
			throw new NoSuchIDException("activity");
		if(targetActivity.getUserRef() == null)
			throw new SimpleWorkflowException("The user has not stepped into the targetActivity " + targetActivity.getName() + ".");
		
		Integer userRefId = null;
		// The owner is resolved exactly as in abandonActivity; only that user may submit.
		if(targetActivity.getUserRefType() == true){
			Activity activity = workflow.getActivities().get(targetActivity.getUserRef());
			if(activity == null)
				throw new NoSuchIDException("activity");
			while(true){//search the activity backwards
				if(!activity.getUserRefType()){
					userRefId = activity.getUserRef();
					if(userRefId == null)
						userRefId = activity.getUserRef();
					break;
				}else{
					Integer Id = activity.getUserRef();
					activity = workflow.getActivities().get(Id);
				}
			}
		}else{
			userRefId = targetActivity.getUserRef();
		}
		
		//The same user that steps into it is allowed to submit it.
		if(userId == null ? userRefId != null : !userId.equals(userRefId))
			throw new SimpleWorkflowException("The user has not stepped into the targetActivity " + targetActivity.getName() + ".");
		
		IActivityDAO activityDao = WorkflowDAOFactory.getInstance().getActivityDAO();
		Connection conn = activityDao.getConnection();
		try{
			org.rennotra.hibernate.mapping.Activity act = activityDao.getActivityByIdAndWorkflowId(targetActivity.getId(), workflow.getId(), projectId, conn);
			act.setIspassed(Byte.valueOf("1"));
			if(!activityDao.updateActivity(act, projectId, conn)){
				conn.rollback();
				activityDao.closeConnection(conn);
				return false;
			}
			//update the succeeding activities
			targetActivity.setIsPassed(true);
			updatePassStateOfNextActivity(targetActivityId, activityDao, projectId, conn);
			conn.commit();
		}finally{
			activityDao.closeConnection(conn);
		}
		return true;
	}
	
	/**
	 * Replaces the next statuses chosen for a claimed activity, and only its resolved owner may do
	 * this. Old rows are removed and one Nextstatus row per id is added, linking the activity to
	 * the persisted status found by that id in the workflow's status map. The in-memory map is
	 * then rebuilt with Status objects that carry only an id.
	 */
	public boolean setNextStatus(Integer userId, Integer targetActivityId, Integer[] nextStatusIds, Integer projectId)
			throws SimpleWorkflowException, NoSuchIDException, WorkflowNotOpenedException, SQLException{
		if(!open)
			throw new WorkflowNotOpenedException(workflow.getName());
		Activity targetActivity = workflow.getActivities().get(targetActivityId);
		if(targetActivity == null)
			throw new NoSuchIDException("activity");
		if(targetActivity.getUserRef() == null)
			throw new SimpleWorkflowException("The user has not stepped into the targetActivity " + targetActivity.getName() + ".");
		
		Integer userRefId = null;
		if(targetActivity.getUserRefType() == true){
			Activity activity = workflow.getActivities().get(targetActivity.getUserRef());
			if(activity == null)
				throw new NoSuchIDException("activity");
			while(true){//search the activity backwards
				if(!activity.getUserRefType()){
					userRefId = activity.getUserRef();
					if(userRefId == null)
						userRefId = activity.getUserRef();
					break;
				}else{
					Integer Id = activity.getUserRef();
					activity = workflow.getActivities().get(Id);
				}
			}
		}else{
			userRefId = targetActivity.getUserRef();
		}
		
		//The same user that steps into it is allowed to set its next status.
		if(userId == null ? userRefId != null : !userId.equals(userRefId))
			throw new SimpleWorkflowException("The user has not stepped into the targetActivity " + targetActivity.getName() + ".");
		
		INextStatusDAO nextstatusDao = WorkflowDAOFactory.getInstance().getNextStatusDAO();
		Connection conn = nextstatusDao.getConnection();
		try{
			IActivityDAO activityDao = WorkflowDAOFactory.getInstance().getActivityDAO();
			org.rennotra.hibernate.mapping.Activity activity = 
				activityDao.getActivityByIdAndWorkflowId(targetActivity.getId(), workflow.getId(), projectId, conn);
			// Removal and insert share one connection, so a failure in either rolls both back.
			if(!nextstatusDao.removeNextStatusByActivityId(activity.getActivityid(), projectId, conn)){
				conn.rollback();
				nextstatusDao.closeConnection(conn);
				return false;
			}
			IStatusDAO statusDao = WorkflowDAOFactory.getInstance().getStatusDAO();
			Map<Integer, org.rennotra.hibernate.mapping.Status> statusMap = 
				statusDao.getStatusMapByWorkflowId(workflow.getId(), projectId, conn);
			Nextstatus[] nextStatusItems = new Nextstatus[nextStatusIds.length];
			int i = 0;
			for(Integer nextStatusId : nextStatusIds){
				Nextstatus ns = new Nextstatus();
				org.rennotra.hibernate.mapping.Activity act = new org.rennotra.hibernate.mapping.Activity();
				act.setActivityid(activity.getActivityid());
				org.rennotra.hibernate.mapping.Status st = new org.rennotra.hibernate.mapping.Status();
				st.setStatusid(statusMap.get(nextStatusId).getStatusid());
				ns.setActivity(act);
				ns.setStatus(st);
				nextStatusItems[i] = ns;
				i++;
			}
			if(!nextstatusDao.addNextstatusSet(nextStatusItems, 20, projectId, conn)){
				conn.rollback();
				nextstatusDao.closeConnection(conn);
				return false;
			}
			HashMap<Integer, org.rennotra.model.Status> nextStatus = 
				new HashMap<Integer, org.rennotra.model.Status>();
			for(Integer nextStatusId : nextStatusIds){
				org.rennotra.model.Status status = new org.rennotra.model.Status();
				status.setId(nextStatusId);
				nextStatus.put(status.getId(), status);
			}
			targetActivity.setNextStatus(nextStatus);
			//do some transitions update based on new status or other
			Set<Transition> transitions = targetActivity.getTransitions();
			for(Transition transition : transitions){
				if(transition.getTarget() == 'a'){
					Activity activityModel = workflow.getActivities().get(transition.getTargetId());
					if(!targetActivity.getNextStatus().containsKey(activityModel.getStatus().getId())){
						activityModel.getPriviousActivities().remove(targetActivity.getId());
					}
				}
			}
			
			conn.commit();
			return true;
		}finally{
			nextstatusDao.closeConnection(conn);
		}
	}
	
	public Activity getActivityCopy(Integer activityId){
		// Returns a new Activity built from the stored one, so the caller does not get the model's
		// own object.
		return new Activity(workflow.getActivities().get(activityId));
	}
	
	public boolean isActivityExist(Integer activityId){
		// False for any id missing from the activity map, null included.
		return workflow.getActivities().get(activityId) == null ? false : true;
	}
	
	public String getWorkflowName(){
		return workflow.getName();
	}
	
	public boolean isOpen(){
		return open;
	}
}
