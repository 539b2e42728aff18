/*
 * Runs one workflow instance over its own Workflow object, built from the one passed in, and
 * writes step, abandon and submit changes to persisted activity rows through the activity DAO. A
 * caller first opens the workflow, which steps the starting user into a first activity. After
 * that, users step into activities, abandon them, pick next statuses and submit them, and each of
 * these calls needs the open flag. An activity's holder is its user reference: either a user id
 * or, when the reference type flag is set, the id of another activity whose reference is followed
 * in turn. Transitions lead to activities ('a') or routes ('r'), and routes are expanded until
 * only activities remain.
 */
package org.rennotra.engine;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.WorkflowDAOFactory;
import org.rennotra.hibernate.dao.inter.IActivityDAO;
import org.rennotra.hibernate.mapping.Role;
import org.rennotra.model.Activity;
import org.rennotra.model.AppDataItem;
import org.rennotra.model.Route;
import org.rennotra.model.Status;
import org.rennotra.model.Transition;
import org.rennotra.model.Workflow;

/**
 * Inherits openSession and closeSession, which the writing methods use to get and release one
 * connection per call.
 */
public class SimpleWorkflow extends DbConnection {
	
	public static final char ACCESS_ID_TYPE_ROLEID='r';
	public static final char ACCESS_ID_TYPE_GROUPID='g';
	
	/**
	 * Id kinds for stepIntoActivity: 'u' means the id is a user id, stored with type byte 0; 'a'
	 * means it is an activity id whose reference chain leads to the user, stored with type byte 1.
	 */
	public static final char STEPINTO_ID_TYPE_USERID='u';
	public static final char STEPINTO_ID_USERREF_ACTIVITYID='a';
	
	/**
	 * Built by the Workflow copy constructor; every lookup and in-memory state change in this
	 * class goes through this object.
	 */
	private Workflow workflow = null;
	
	/**
	 * True once the workflow has started, either because the constructor found a head activity
	 * with a user reference or because open succeeded; the stepping, abandoning, submitting,
	 * status and access methods throw WorkflowNotOpenedException while it is false.
	 */
	private boolean open = false;
		
	private static Log log = LogFactory.getLog(SimpleWorkflow.class);
	
	public SimpleWorkflow(Workflow workflow) {
		super();
		this.workflow = new Workflow(workflow);
		
		// Scans the argument's activities, so a head activity that already has a user reference
		// marks this instance open without a call to open.
		Iterator iter = workflow.getActivities().values().iterator();
		while (iter.hasNext()) {
			Activity activityModel = (Activity) iter.next();
			if(activityModel.isHead() && activityModel.getUserRef()!=null){//判断是否为首个活动
				open = true;
			}
		}
	}

	public void importAppData(AppDataItem[] appDataItems) {
	}

	/**
	 *开启工作流，判断该工作流是否为处于打开状态<br>
	 *如果工作流开启成功，则根据step into activity 的条件进步动该工作流上其余相应活动
	 * @param userId 用户Id
	 * @param targetActivityId 该工作流上面的第一个活动
	 * @throws WorkflowAlreadyOpenException
	 */
	public void open(Integer userId, Integer targetActivityId,Integer projectId) throws WorkflowAlreadyOpenException{
		// A second open on a started instance is rejected.
		if(this.open){
			throw new WorkflowAlreadyOpenException(this.workflow.getName());
		}
		
		// Set before stepping in, because stepIntoActivity throws WorkflowNotOpenedException while
		// the flag is false.
		this.open = true;
		
		boolean res = false;
		// Failures are logged, not rethrown, so afterwards the caller can learn the outcome only
		// from isOpen.
		try {
			res = this.stepIntoActivity(userId, STEPINTO_ID_TYPE_USERID, targetActivityId,projectId);
		} catch (WorkflowNotOpenedException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (NoSuchIDException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (SimpleWorkflowException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			// Clears the flag whenever the step did not return true, including when it threw, so
			// open can be tried again.
			if(!res){
				this.open = false;
			}
		}
	}
	
	/**
	 * 状态改变之后更新下一个活动的状态
	 * 
	 * @param Integer currentActivityId ：方法中下一个活动的状态变更始于当前活动id
	 * @param IActivityDAO activityDao activity持久化对象
	 * @param Connection conn  连接对象
	 */
	private void updatePassStateOfNextActivity(Integer currentActivityId, IActivityDAO activityDao,Integer projectId,Connection conn){
		// Splits the current activity's outgoing transitions by target kind; findAllNextActivity
		// then expands the route ids into the activities beyond them.
		Vector<Integer> nextRouteIds = new Vector<Integer>();
		Vector<Integer> nextActivityIds = new Vector<Integer>();
		
		Activity activity = workflow.getActivities().get(currentActivityId);
		Set<Transition> transitions = activity.getTransitions();
		Iterator transIterator = transitions.iterator();
		while (transIterator.hasNext()) {
			Transition transition = (Transition) transIterator.next();
			if(transition.getTarget()=='a'){
				nextActivityIds.add(transition.getTargetId());
			}else if(transition.getTarget()=='r'){
				nextRouteIds.add(transition.getTargetId());
			}
		}
		
		findAllNextActivity(nextRouteIds, nextActivityIds);
		
		// Resets each following activity in the database through clearIsPassed on the caller's
		// connection, so it takes effect only with the caller's commit. It also resets the
		// activity in memory, so the workflow can step into it again.
		for(Integer nextActivityId : nextActivityIds){
			Activity nextActivity = workflow.getActivities().get(nextActivityId);
			activityDao.clearIsPassed(nextActivity.getId(), this.workflow.getId(),projectId,conn); 
			nextActivity.setUserRef(null);
			nextActivity.setUserRefType(false);
			nextActivity.setIsPassed(false);
		}
	}

	/**
	 * 寻找当前活动的下一活动列表
	 * 
	 * @param Integer currentActivityId ：方法中下一个活动的状态变更始于当前活动id
	 */
	public Vector<Integer> findNextActivity(Integer currentActivityId) {
		Vector<Integer> nextRouteIds = new Vector<Integer>();
		Vector<Integer> nextActivityIds = new Vector<Integer>();
		
		// The id must name an activity in the map; otherwise activity is null and getTransitions
		// fails. An activity reached along several paths is added more than once.
		Activity activity = workflow.getActivities().get(currentActivityId);
		Set<Transition> transitions = activity.getTransitions();
		Iterator transIterator = transitions.iterator();
		while (transIterator.hasNext()) {
			Transition transition = (Transition) transIterator.next();
			if(transition.getTarget()=='a'){
				nextActivityIds.add(transition.getTargetId());
			}else if(transition.getTarget()=='r'){
				nextRouteIds.add(transition.getTargetId());
			}
		}
		
		findAllNextActivity(nextRouteIds, nextActivityIds);
		return nextActivityIds;
	}
	
	/**
	 * 寻找下一个活动的所有下一活动列表
	 * @param Vector<Integer> routeIds 路由集合
	 * @param Vector<Integer> nextActivityIds 下一活动集合，在方法中不断更新应用此集合
	 */
	@SuppressWarnings("unchecked")
	private void findAllNextActivity(Vector<Integer> routeIds, Vector<Integer> nextActivityIds){
		// Reads a copy that grows while it is walked, which gives a breadth-first walk. The
		// contains check below keeps each route once, so a loop among routes still ends. Example:
		// with routes [R1], where R1 leads to activity B and route R2, and R2 leads to activity C
		// and back to R1, the list becomes [R1, R2] and B then C are appended.
		Vector<Integer> nextRouteIds = new Vector<Integer>(routeIds);
		
		// An empty route list ends the search.
		if(routeIds.size()==0) return;
		
		// The size is read again on every pass, so routes appended during the loop are visited
		// too.
		for(int k = 0; k < nextRouteIds.size(); k++){
			Route route = workflow.getRoutes().get(nextRouteIds.get(k));
			Set<Transition> transitions = route.getTransitions();
			Iterator transIterator = transitions.iterator();
			while (transIterator.hasNext()) {
				Transition transition = (Transition) transIterator.next();
				if(transition.getTarget()=='a'){
					nextActivityIds.add(transition.getTargetId());
				}else if(transition.getTarget()=='r'){
					if(!nextRouteIds.contains(transition.getTargetId()))
						nextRouteIds.add(transition.getTargetId());
				}
			}
		}
	}
	
	/**
	 * 根据用户的id及角色列表，获取该用户对工作流所有活动的访问权限
	 *
	 * @param Integer userId : 当前用户id
	 * @param List<Integer> roleList ：当前用户角色id列表
	 * @return List<Integer[]> activityIdsList : List中每个Integer[]包含较多信息，如下:<br/>
	 * 	Integer[0]: 活动id<br/>
	 * 	Integer[1]: 是否可访问,1-可访问    0-不能访问  ： int
	 *</br>可通过工作流中activityId-activity的Map遍历获取该活动的活动状态、是否通过等信息
	 */
	public List<Integer[]> getAccessableActivityIds(Integer userId, List<Integer> roleList, Integer currentActivityId,Integer projectId) throws WorkflowNotOpenedException, SQLException {
		if(!this.open){
			throw new WorkflowNotOpenedException(this.workflow.getName());
		}
		
		List<Activity> activities = new ArrayList<Activity>();
		
		// Candidates are only the activities reachable from currentActivityId, with routes
		// expanded.
		List<Integer> nextActivityIds = findNextActivity(currentActivityId);
		for(Integer nextActivityId : nextActivityIds){
			activities.add(this.workflow.getActivities().get(nextActivityId));
		}
		
		List<Activity> activitiesToRemove = new ArrayList<Activity>();
		
		//检查是否已经有用户在蚕食本活动
		for(Activity activity : activities){
			// A passed candidate is dropped on its own. A candidate held by a reference other than
			// userId empties the whole list, so one foreign holder hides every next activity.
			if(activity.getIsPassed()){//判断当前的活动是否是已通过的活动
				activitiesToRemove.add(activity);
			}else if(activity.getUserRef()!=null && activity.getUserRef().intValue()!=userId.intValue()){
				activitiesToRemove.addAll(activities);
				break;
			}
		}

		//移除所有已通过的活动
		activities.removeAll(activitiesToRemove);
		
		activitiesToRemove.clear();
		
		// Keeps an activity only if it has at least one predecessor and every predecessor is
		// satisfied: a route whose condition evaluates true, or an activity that has passed.
		for(Activity activity : activities){
			List<Activity> priviousActivities = new ArrayList<Activity>(activity.getPriviousActivities().values());
			boolean valid = true;
			// An activity with no predecessors left, for example after setNextStatus removed its
			// only one, is never offered here.
			if(priviousActivities.size() == 0){
				valid = false;
			}
			for(Activity priviousActivity : priviousActivities){
				if(priviousActivity instanceof Route){
					if(!((Route)priviousActivity).evaluateCondition()){
						valid = false;
					}
				}else{
					if(!priviousActivity.getIsPassed()){
						valid = false;
					}
				}
			}
			if(!valid){
				activitiesToRemove.add(activity);
			}
		}
		
		//移除所有前置条件不满足的活动
		activities.removeAll(activitiesToRemove);
		
		activitiesToRemove.clear();
		try{
			//检查是否有添加应访问的用户及用户组的角色
			for(Activity activity : activities){
				// Keeps the activity if any of its role ids is in roleList; an activity with no
				// roles is removed.
				boolean flag = false;
				
				Map<Integer, Role> roleMap = activity.getRoles();
				Iterator<Map.Entry<Integer,Role>> entries = roleMap.entrySet().iterator();
				while (entries.hasNext()) {
					Map.Entry<Integer, Role> entry = entries.next();
					if(roleList.contains(entry.getKey())){
						flag = true;
					}
				}
				
				if(!flag){
					activitiesToRemove.add(activity);
				}
			}
			
			//移除所有用户不能访问的活动
			activities.removeAll(activitiesToRemove);
		
			List<Integer[]> activityIdsList = new ArrayList<Integer[]>();
			
			//构造即将返回的List<Integer[]>
			for(Activity activity : activities){
				Integer[] activityIds = new Integer[2];
				activityIds[0] = activity.getId();
				// Marks 1 when the activity already has a positive user reference and 0 when it is
				// still free.
				if(activity.getUserRef()!=null && activity.getUserRef()>0){
					activityIds[1] = 1;//access ok
				}else{
					activityIds[1] = 0;
				}
				
				activityIdsList.add(activityIds);
			}
			
			return activityIdsList;
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * step into activity and change the state of activity<br>
	 * 
	 * @param Integer id          : consider of it's type
	 * @param char enumStepIntoIdType : type of foregoing id
	 * @param Integer targetActivityId : activity id
	 * 
	 * @return boolean
	 * @throws NoSuchIDException 
	 * @throws WorkflowNotOpenedException 
	 */
	public boolean stepIntoActivity(Integer id, char enumStepIntoIdType, Integer targetActivityId, Integer projectId) throws WorkflowNotOpenedException, NoSuchIDException, SimpleWorkflowException, SQLException{
		if(!this.open){
			throw new WorkflowNotOpenedException(this.workflow.getName());
		}
		Activity targetActivity = workflow.getActivities().get(targetActivityId);
		if(null==targetActivity){
			throw new NoSuchIDException("activity");
		}
		
		// One reference may hold an activity at a time; the holder must abandon it before anyone
		// else can step in.
		if(targetActivity.getUserRef()!=null){
			throw new SimpleWorkflowException("另一个用户已将缺陷状态变更为:" + targetActivity.getName() + ".");
		}
		Session session=null;
		Connection conn=null;
		try {
			
		
		// The finally block closes this session and connection on every path, including the
		// default branch that returns false.
		session = this.openSession();
		conn = session.connection();
		boolean valid = false;
		Integer userId = null;
		
		//对id类型进行判断
		switch (enumStepIntoIdType) {
		// Follows user references through activities flagged as activity references until it
		// reaches one that holds a plain user reference. The chain must end there, and each id
		// along it must name an activity, or NoSuchIDException is thrown.
		case STEPINTO_ID_USERREF_ACTIVITYID:
				Activity activity = workflow.getActivities().get(id);
				if(null==activity){
					throw new NoSuchIDException("activity");
				}
				while (true) {
					if (!activity.getUserRefType()) {
						userId = activity.getUserRef();
						if (null == userId) {
							userId = activity.getUserRef();
						}
						break;
					} else {
						Integer Id = activity.getUserRef();
						activity = this.workflow.getActivities().get(Id);
						if(null==activity){
							throw new NoSuchIDException("activity");
						}
					}
				}
			break;
			
		case STEPINTO_ID_TYPE_USERID:
				userId = id;
			break;
			
		// An unknown id type returns false before any database change.
		default:
			return false;
		}
		
		//检查是否某些附属的条件没有满足
			Map<Integer, Activity> priviousActivities = targetActivity.getPriviousActivities();
			// Every predecessor must be satisfied; a target with no predecessors passes, because a
			// count of 0 equals the map size. Example: predecessors {true route, passed activity,
			// unpassed activity} count 2 of 3, so the step is rolled back and refused.
			int countoftrue=0;
			for(Activity act : priviousActivities.values() ){
				if(act instanceof Route){
					if(((Route)act).evaluateCondition()){
						countoftrue++;
					}
				}else if(act.getIsPassed()){
					countoftrue++;
				}
			}
			if(countoftrue!= priviousActivities.size()){
				conn.rollback();
				this.closeSession(conn, session);
				throw new SimpleWorkflowException("The condition to step into activity " 
						+ targetActivity.getName() + " is not satisfied.");
			}
			
			//persistence
			IActivityDAO activityDao = WorkflowDAOFactory.getInstance().getActivityDAO();
			
			org.rennotra.hibernate.mapping.Activity act = activityDao.getActivityByIdAndWorkflowId(targetActivity.getId(), this.workflow.getId(), projectId, conn);
			if(act==null){
				conn.rollback();
				this.closeSession(conn, session);
				throw new SimpleWorkflowException("There are no persistenced info of activity " 
						+ targetActivity.getName() + ".");
			}
			// Stores the id as given, not the user resolved above; the type byte then tells which
			// kind of id it is.
			act.setUserref(id);
			switch (enumStepIntoIdType) {
			case STEPINTO_ID_USERREF_ACTIVITYID:act.setUserreftype (Byte.valueOf("1"));break;
			case STEPINTO_ID_TYPE_USERID:act.setUserreftype (Byte.valueOf("0"));break;
			default:break;
			}
			
			// A failed row update rolls back and returns false before the in-memory activity is
			// touched.
			if(!activityDao.updateActivity(act, projectId, conn)){
				conn.rollback();
				closeSession(conn, session);
				return false;
			}
			
			// Memory changes only after the row update succeeded, and the commit comes after that.
			switch (enumStepIntoIdType) {
			case STEPINTO_ID_USERREF_ACTIVITYID:targetActivity.setUserRefType(true);break;
			case STEPINTO_ID_TYPE_USERID:targetActivity.setUserRefType(false);break;
			default:break;
			}
			targetActivity.setUserRef(id);
			
			conn.commit();
		
			return true;
			
		} finally{
			
			closeSession(conn,session);
		}
	}
	
	/**
	 * Starts from unpassed activities that the DAO finds referenced by the given users. It then
	 * walks outward in rounds: the passed activities of each round become the reference set for
	 * the next query, and unpassed activities referring to them are added. Only database rows are
	 * read, not the in-memory workflow, and the open flag is not checked.
	 */
	public Integer[] getSteppedIntoActivityIdsByUserref(Integer[] refUserIds,Integer projectId) {
		try {
			IActivityDAO activityDao = WorkflowDAOFactory.getInstance().getActivityDAO();
			List result= activityDao.getNotPassedActivityByRefUser(refUserIds, this.workflow.getId());
			List passedacts = activityDao.getPassedActivityByRefUser(refUserIds, this.workflow.getId());
			Integer[] passedactids = new Integer[passedacts.size()];
			int i = 0;
			for(Object o : passedacts){
				org.rennotra.hibernate.mapping.Activity act = (org.rennotra.hibernate.mapping.Activity)o;
				passedactids[i] =act.getActivityid();
				i++;
			}
			// Each round replaces passedactids with the passed activities it found; the loop stops
			// only when that query returns an empty list.
			while(true){
				List notpassedacts= activityDao.getNotPassedActivityByRefActivity(passedactids, this.workflow.getId(),projectId);
				result.addAll(notpassedacts);
				
				passedacts = activityDao.getPassedActivityByRefActivity(passedactids, this.workflow.getId());
				if(passedacts.size() == 0)
					break;
				passedactids = new Integer[passedacts.size()];
				i = 0;
				for(Object o : passedacts){
					org.rennotra.hibernate.mapping.Activity act = (org.rennotra.hibernate.mapping.Activity)o;
					passedactids[i] =act.getActivityid();
					i++;
				}
				
				
			}
			Integer[] resultarray = new Integer[result.size()];
			i = 0;
			for(Object o : result){
				org.rennotra.hibernate.mapping.Activity act = (org.rennotra.hibernate.mapping.Activity)o;
				resultarray[i] =act.getActivityid();
				i++;
			}
			return resultarray;
			
		} finally{
			// Releases the session through HibernateSessionFactory.closeSession on every path,
			// including exceptions from the DAO.
			HibernateSessionFactory.closeSession();
		}
	}

	/**
	 *抛弃活动."抛弃活动"表示取消由自己活动而形成工作流的步骤
	 *@param userId 用户Id
	 *@param int targetActivityId ：要进入的活动
	 *@return boolean
	 * @throws WorkflowNotOpenedException 
	 * @throws NoSuchIDException 
	 * @throws SQLException 
	 */
	public boolean abandonActivity(Integer userId, Integer targetActivityId,Integer projectId) throws WorkflowNotOpenedException, NoSuchIDException, SimpleWorkflowException, SQLException{
		if(!this.open){
			throw new WorkflowNotOpenedException(this.workflow.getName());
		}
		
		Activity targetActivity = workflow.getActivities().get(targetActivityId);
		
		if(null==targetActivity){
			throw new NoSuchIDException("activity");
		}
		if(targetActivity.getUserRef()==null){
			throw new SimpleWorkflowException("nobody has already stepped into activity "+ targetActivity.getName() +".");
		}
		Integer userRefId=null;
		// Resolves the actual holder the same way stepIntoActivity does: activity references are
		// followed until one activity holds a plain user id.
		if(targetActivity.getUserRefType()){
			Activity activity = this.workflow.getActivities().get(targetActivity.getUserRef());
			while (true) {
				if (!activity.getUserRefType()) {
					userRefId = activity.getUserRef();
					if(null==userRefId){
						userRefId=activity.getUserRef();
					}
					break;
				} else {
					Integer Id = activity.getUserRef();
					activity = this.workflow.getActivities().get(Id);
				}
			}
		}else{
			userRefId=targetActivity.getUserRef();
		}
		
		// Null-safe comparison: a null userId matches only a null holder.
		if(userId == null ? userRefId != null : !userId.equals(userRefId)){
			throw new SimpleWorkflowException("The user has not stepped into the targetActivity "+ targetActivity.getName() +".");
		}
			
		// A passed activity cannot be abandoned; submitActivity sets that flag, and
		// updatePassStateOfNextActivity is what clears it again.
		if(targetActivity.getIsPassed()){
			throw new SimpleWorkflowException("The target Activity "+ targetActivity.getName() +" has already passed.");
		}

		IActivityDAO activityDao = WorkflowDAOFactory.getInstance().getActivityDAO();
	
		Session session = null;
		Connection conn =null;
		try {
			session = this.openSession();
			conn = session.connection();
			org.rennotra.hibernate.mapping.Activity act = activityDao.getActivityByIdAndWorkflowId(targetActivity.getId(), this.workflow.getId(), projectId, conn);
			if(act==null){
				conn.rollback();
				closeSession(conn, session);
				throw new SimpleWorkflowException("There are no persistenced info of activity " 
						+ targetActivity.getName() + ".");
			}
			
			// Only the user reference is cleared; the stored reference type and passed flag keep
			// their values.
			act.setUserref(null);

			if(!activityDao.updateActivity(act, projectId, conn)){
				conn.rollback();
				closeSession(conn, session);
				return false;
			}

			// Memory is cleared only after the row update succeeded, just before the commit.
			targetActivity.setUserRef(null);
		
			conn.commit();
		} finally{
			closeSession(conn, session);
		}
		return true;
	}

	/**
	 *提交活动
	 * 提交条件：<br>
	 * 	1.仅此用户在蚕食该活动<br>
	 *@param string userId 用户Id
	 *@param int targetActivityId 要提交的活动
	 *@return boolean
	 * @throws SQLException 
	 * @throws NoSuchIDException 
	 * @throws SimpleWorkflowException 
	 * @throws WorkflowNotOpenedException 
	 */
	public boolean submitActivity(Integer userId, Integer targetActivityId,Integer projectId) throws SimpleWorkflowException, NoSuchIDException, WorkflowNotOpenedException, SQLException {
		System.out.println("targetActivityId:"+ targetActivityId);
		System.out.println("userId:"+ userId);
		if(!this.open){
			throw new WorkflowNotOpenedException(this.workflow.getName());
		}
		
		Activity targetActivity = workflow.getActivities().get(targetActivityId);
		
		if(null==targetActivity){
			throw new NoSuchIDException("activity");
		}
		if(targetActivity.getUserRef()==null){
			throw new SimpleWorkflowException("The user has not stepped into the targetActivity "+ targetActivity.getName() +".");
		}
		Integer userRefId=null;
		if(targetActivity.getUserRefType()){
				Activity activity = this.workflow.getActivities().get(targetActivity.getUserRef());
				if(null==activity){
					throw new NoSuchIDException("activity");
				}
				while (true) {
					if (!activity.getUserRefType()) {
					 userRefId= activity.getUserRef();
					if(null==userRefId){
						userRefId=activity.getUserRef();
					}
					break;
					} else {
						Integer Id = activity.getUserRef();
						activity = this.workflow.getActivities().get(Id);
					}
				}
		}else{
			userRefId=targetActivity.getUserRef();
		}

		
		// Only the resolved holder may submit; abandonActivity and setNextStatus make the same
		// check.
		if(userId == null ? userRefId != null : !userId.equals(userRefId)){
			throw new SimpleWorkflowException("The user has not stepped into the targetActivity "+ targetActivity.getName() +".");
		}
			
		IActivityDAO activityDao = WorkflowDAOFactory.getInstance().getActivityDAO();
		Session session = this.openSession();
		Connection conn =null;
		
		try {
			session = this.openSession();
			conn = session.connection();
			org.rennotra.hibernate.mapping.Activity act = activityDao.getActivityByIdAndWorkflowId(targetActivity.getId(), this.workflow.getId(), projectId, conn);
			// Marks the row passed. The clearing of following activities below uses the same
			// connection, so both changes commit together at the end.
			act.setIspassed(Byte.valueOf("1"));
			
			if(!activityDao.updateActivity(act, projectId, conn)){
				conn.rollback();
				closeSession(conn, session);
				return false;
			}

			targetActivity.setIsPassed(true);
			
			// Resets the following activities so they can be stepped into again, including ones
			// passed in an earlier round.
			updatePassStateOfNextActivity(targetActivityId, activityDao, projectId, conn);
		
			conn.commit();
		} finally{
			closeSession(conn, session);
		}
		return true;
	}

	/**
	 *选择下一状态
	 * 
	 * @param string userId 用户Id
	 * @param int targetActivityId 要提交的活动
	 * @param nextStatusIds 要选择的下一个状态
	 * @return boolean
	 * @throws SQLException 
	 * @throws NoSuchIDException 
	 * @throws SimpleWorkflowException 
	 * @throws WorkflowNotOpenedException 
	 */
	@SuppressWarnings("unused")
	public boolean setNextStatus(Integer userId, Integer targetActivityId,
			Integer[] nextStatusIds,Integer projectId) throws SimpleWorkflowException, NoSuchIDException, WorkflowNotOpenedException, SQLException {
		
		if(!this.open){
			throw new WorkflowNotOpenedException(this.workflow.getName());
		}
			
		Activity targetActivity = workflow.getActivities().get(targetActivityId);
		
		if(null==targetActivity){
			throw new NoSuchIDException("activity");
		}
		if(targetActivity.getUserRef()==null){
			throw new SimpleWorkflowException("The user has not stepped into the targetActivity "+ targetActivity.getName() +".");
		}
		Integer userRefId=null;
		if(targetActivity.getUserRefType()){
				Activity activity = this.workflow.getActivities().get(targetActivity.getUserRef());
				if(null==activity){
					throw new NoSuchIDException("activity");
				}
				while (true) {
					if (!activity.getUserRefType()) {
					 userRefId= activity.getUserRef();
					if(null==userRefId){
						userRefId=activity.getUserRef();
					}
					break;
					} else {
						Integer Id = activity.getUserRef();
						activity = this.workflow.getActivities().get(Id);
					}
				}
		}else{
			userRefId=targetActivity.getUserRef();
		}
		
		if(userId == null ? userRefId != null : !userId.equals(userRefId)){
			throw new SimpleWorkflowException("The user has not stepped into the targetActivity "+ targetActivity.getName() +".");
		}
		
		//set to next status
		try {
			// Builds Status objects that carry only the chosen ids; their ids become the map keys
			// for the filter below.
			HashMap<Integer, Status> nextStatus = new HashMap<Integer, Status>();
			for (Integer nextStatusId : nextStatusIds) {
				Status status = new Status();
				status.setId(nextStatusId);
				
				nextStatus.put(status.getId(), status);
			}
			targetActivity.setNextStatus(nextStatus);
			
			Set<Transition> transitions = targetActivity.getTransitions();
			// For direct activity transitions only, a target whose status id was not chosen loses
			// this activity as a predecessor. Example: with transitions to A (status 5) and B
			// (status 7) and nextStatusIds [5], B's predecessor map drops this activity; if that
			// was its only entry, getAccessableActivityIds filters B out. These changes stay in
			// memory, and no row is written.
			for(Transition transition : transitions){
				if(transition.getTarget()=='a'){
					Activity activityModel = this.workflow.getActivities().get(transition.getTargetId());
					if(!targetActivity.getNextStatus().containsKey(activityModel.getStatus().getId())){
						activityModel.getPriviousActivities().remove(targetActivity.getId());
					}
				}
			}
			
			return true;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns a new Activity made by the copy constructor, so the caller gets a separate object
	 * from the one stored here, or null for an unknown id.
	 */
	public Activity getActivityCopy(Integer activityId){
		Activity act =this.workflow.getActivities().get(activityId);
		if(act==null)
			return null;
		else
			return new Activity(this.workflow.getActivities().get(activityId));
	}
	
	public boolean isActivityExist(Integer activityId){
		return this.workflow.getActivities().get(activityId)!=null;
	}

	public String getWorkflowName() {
		return workflow.getName();
	}

	public boolean isOpen() {
		return this.open;
	}
	
}
