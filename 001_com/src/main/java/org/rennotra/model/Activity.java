package org.rennotra.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Node of a workflow graph with its roles, groups, status, next statuses, outgoing transitions and
 * preceding activities.
 */
public class Activity implements java.lang.Cloneable{
	/**
	 * Values for userRefType: false means userRef holds a user id, true means it holds an activity
	 * id.
	 */
	public static final boolean ID_TYPE_USERID = false;
	public static final boolean ID_TYPE_USERREF_ACTIVITYID = true;
	
	protected Integer id;
	protected String name;
	
	/**
	 * userRef:
	 *   userId of the activity, instead of a certain account, refers to
	 *   the name of the path. The path is desinged to followed by the
	 *   account hold by the activity, and all activities on the path
	 *   is constraint to be performed by the same account.
	 * userRefType:
	 *   TRUE: When 'userRef' denoted as an activityId, the activity precedent 
	 *         to this one must be the one the 'userRef' refers to, and this
	 *         activity must send virtual transition to the 'userRef', in such  
	 *         way, the user is traced to the initiated activity while a path 
	 *         is made.          
	 */
	private boolean head; //indicate if the activity is the head of a flow.
	/**
	 * May be null; the copy constructor keeps null as null.
	 */
	private Boolean isPassed;
	private Map<Integer, Role> roles;
	private Map<Integer, Group> groups;
	private Status status;
	private Integer userRef;
	private boolean userRefType;
	private Map<Integer, Status> nextStatus;
	protected Set<Transition> transitions;
	
	/**
	 * Initialised here so every constructor starts with an empty map. The field constructor takes
	 * no previous activities.
	 */
	protected Map<Integer, Activity> priviousActivities = 
			new HashMap<Integer, Activity>();
	
	public Activity(){
		
	}
	
	/**
	 * Stores the given maps and set as passed, without copying them. head stays false.
	 */
	public Activity(Integer id,
					 String name,
					 Boolean isPassed,
					 Map<Integer, Role> roles,
					 Map<Integer, Group> groups,
					 Status status,
					 Map<Integer, Status> nextStatus,
					 Integer userRef,
					 boolean userRefType,
					 Set<Transition> transitions){
		this.id = id;
		this.name = name;
		this.isPassed = isPassed;
		this.roles = roles;
		this.groups = groups;
		this.status = status;
		this.nextStatus = nextStatus;
		this.userRef = userRef;
		this.userRefType = userRefType;
		this.transitions = transitions;
	}

	/**
	 * Deep copy. Roles, groups, status, nextStatus, transitions and previous activities are
	 * rebuilt through their copy constructors. Null maps or sets in the source become empty ones
	 * in the copy; a null status stays null.
	 */
	public Activity(Activity activity){
		this.id = activity.id == null? null : new Integer(activity.id);
		this.name = activity.name == null? null : new String(activity.name);
		this.head = activity.head;
		this.isPassed = activity.isPassed == null? null:new Boolean(activity.isPassed);
		
		this.roles = new HashMap<Integer, Role>();
		if(activity.roles != null){
			Iterator<Entry<Integer, Role>> it = activity.roles.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<Integer, Role> entry =  it.next();
				this.roles.put(entry.getKey(), new Role(entry.getValue()));
			}
		}
		
		this.groups = new HashMap<Integer, Group>();
		if(activity.groups != null){
			Iterator<Entry<Integer, Group>> it_g = activity.groups.entrySet().iterator();
			while(it_g.hasNext()){
				Map.Entry<Integer, Group> entry =  it_g.next();
				this.groups.put(entry.getKey(), new Group(entry.getValue()));
			}
		}
		
		this.status = activity.status == null? null : new Status(activity.status);
		
		this.nextStatus = new HashMap<Integer, Status>();
		if(activity.nextStatus != null){
			Iterator<Entry<Integer, Status>> it_s = activity.nextStatus.entrySet().iterator();
			while(it_s.hasNext()){
				Map.Entry<Integer, Status> entry = it_s.next();
				this.nextStatus.put(entry.getKey(), new Status(entry.getValue()));
			}
		}
		
		this.userRef = activity.userRef == null? null:new Integer(activity.userRef);
		this.userRefType = activity.userRefType;
		
		this.transitions = new HashSet<Transition>();
		if(activity.transitions != null){
			Iterator<Transition> it_t = activity.transitions.iterator();
			while(it_t.hasNext()){
				this.transitions.add(new Transition(it_t.next()));
			}
		}
		this.priviousActivities = new HashMap<Integer, Activity>();
		// Each previous activity is copied together with its own previous activities, so the chain
		// must end. A predecessor reached along two paths is copied twice.
		if(activity.priviousActivities != null){
			Iterator<Entry<Integer, Activity>> it_a = activity.priviousActivities.entrySet().iterator();
			while(it_a.hasNext()){
				Map.Entry<Integer, Activity> entry = it_a.next();
				// Previous activities that are Routes are copied as Routes, so the copy keeps
				// their subclass.
				if(entry.getValue() instanceof Route){
					this.priviousActivities.put(entry.getKey(), new Route((Route)entry.getValue()));
				}else{
					this.priviousActivities.put(entry.getKey(), new Activity(entry.getValue()));
				}
			}
		}
		
	}
	
	/*This function tells workflow engine how to choose next user. Override to design
	 *your own function that could be customized specifically to your system, else
	 *next step's activity will always be assigned as the first one since there could
	 *be several activities fit to be assigned to for the nextStatus of the transition. 
	 */
	public void init(){
		
	}
	
	/**
	 * 子類為實作函數，用來按照設定的函數實作處理application data
	 * @param activFunc
	 */
	public void perform(Class activFunc)
	{
		
	}

	/**
	 * In this class this method and the query methods below return only false or null. Subclasses
	 * give them behaviour.
	 */
	public boolean stepInto(String id, char enumIdType){
		return false;
	}
	
	/**
	 * 決定節點是否可以被運行下去,並在運行成功之後清除其它流程的角色
	 * @return 返回所有activity全部已完成時為true
	 */
	public boolean submit(){
		return false;
	}
	
	/**
	 * 取得满足nextStatus要求的activities集合
	 */
	public Set<Activity> getActivitiesByNextStatuses(){
		return null;
	}
	
	/**
	 * 判断是否被访问过
	 */
	public boolean isAccessed(){
		return false;
	}
	
	/**
	 * 判断当前节点是否和另一个相连
	 */
	public boolean isLinkedByTransition(String targetActivityId){
		return false;
	}
	
	/**
	 * 判断当前节点的所有后继节点，是否已经完成
	 */
	public boolean isNextActivityAllPassed(){
		return false;
	}
	
	/**
	 * 返回之间的流程
	 * @param targetActivityId
	 */
	public Route getRounteBetweenActivities(String targetActivityId){
		return null;
	}
	
	/**
	 * 添加activity的附件信息
	 */
	public void addAttachment(String attachment){
		
	}
	
	public Map<Integer, Group> getGroups() {
		return groups;
	}

	public void setGroups(Map<Integer, Group> groups) {
		this.groups = groups;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Boolean getIsPassed() {
		return isPassed;
	}

	public void setIsPassed(Boolean isPassed) {
		this.isPassed = isPassed;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<Integer, Status> getNextStatus() {
		return nextStatus;
	}

	public void setNextStatus(Map<Integer, Status> nextStatus) {
		this.nextStatus = nextStatus;
	}

	public Map<Integer, Role> getRoles() {
		return roles;
	}

	public void setRoles(Map<Integer, Role> roles) {
		this.roles = roles;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Set<Transition> getTransitions() {
		return transitions;
	}

	public void setTransitions(Set<Transition> transitions) {
		this.transitions = transitions;
	}

	/**
	 * A userRef of 0 counts as no reference, so both null and 0 give null.
	 */
	public Integer getUserRef() {
		if(this.userRef==null || this.userRef==0)
			return null;
		return userRef;
	}

	public void setUserRef(Integer userRef) {
		this.userRef = userRef;
	}
	
	/**
	 * false matches ID_TYPE_USERID, true matches ID_TYPE_USERREF_ACTIVITYID.
	 */
	public boolean getUserRefType() {
		return userRefType;
	}

	public void setUserRefType(boolean userRefType) {
		this.userRefType = userRefType;
	}

	public boolean isHead() {
		return head;
	}

	public void setHead(boolean head) {
		this.head = head;
	}
	
	/**
	 * Returns the live map, so changes made through it change this activity.
	 */
	public Map<Integer, Activity> getPriviousActivities() {
		return priviousActivities;
	}

	public void setPriviousActivities(Map<Integer, Activity> priviousActivities) {
		this.priviousActivities = priviousActivities;
	}
}
