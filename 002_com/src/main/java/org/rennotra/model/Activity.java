/*
 * Models one node of a workflow: an activity with its roles, groups, current status, possible next
 * statuses, outgoing transitions and a map of preceding activities, which may include Route nodes.
 * The copy constructor builds a deep copy by passing each Role, Group, Status and Transition
 * through its own copy constructor, and recursing into the preceding activities while keeping the
 * Route subtype. The other constructors and the setters store the caller's objects directly, so
 * those maps stay shared with the caller.
 */
package org.rennotra.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.rennotra.hibernate.mapping.Role;

public class Activity implements Cloneable{
	
	/**
	 * Values for userRefType that tell how the number in userRef is to be read; a new instance
	 * starts with false.
	 */
	public static final boolean ID_TYPE_USERID=false;
	public static final boolean ID_TYPE_USERREF_ACTIVITYID=true;
	protected Integer id;

	protected String name;
	
	private boolean head;
	
	private Boolean isPassed;
	
	private Map<Integer, Role>  roles;

	private Map<Integer, Group>  groups;
		
	private Status status;

	/**
	 * May hold 0, which getUserRef reports as null; the copy constructor reads this field directly
	 * and so carries a 0 over unchanged.
	 */
	private Integer userRef;

	private boolean userRefType;
	
	private Map<Integer, Status> nextStatus;
	
	protected Set<Transition> transitions;
	
	/**
	 * Set by the declaration, so instances from the no-argument and ten-argument constructors
	 * start with an empty predecessor map while their other collections stay null.
	 */
	protected Map<Integer, Activity> priviousActivities=new HashMap<Integer, Activity>();

	public Activity() {
	}
		
	/**
	 * Deep copy: every collection of the source becomes a new map or set, and a null one becomes
	 * an empty one, so the copy never holds null collections. Boxed and string fields are rebuilt
	 * as new instances. For a source with roles {1: r} the copy gets {1: new Role(r)}, a separate
	 * object that can be replaced without touching r.
	 */
	public Activity(Activity activity) {
		id=(activity.id==null?null:new Integer(activity.id));
		name= (activity.name == null?null:new String(activity.name));
		head=activity.head;
		isPassed=(activity.isPassed==null?null:new Boolean(activity.isPassed));
		roles=new HashMap<Integer, Role>();
		if(activity.roles!=null){
			for(Iterator<Entry<Integer, Role>> it = activity.roles.entrySet().iterator(); it.hasNext(); ){
				Entry<Integer, Role> entry = it.next();
				roles.put(entry.getKey(), new Role(entry.getValue()));
			}	
		}
		
		groups=new HashMap<Integer, Group>();
		if(activity.groups!=null){
			for(Iterator<Entry<Integer, Group>> it_g = activity.groups.entrySet().iterator(); it_g.hasNext(); ){
				Entry<Integer, Group> entry = it_g.next();
				groups.put(entry.getKey(), new Group(entry.getValue()));
			}	
		}
		status=(activity.status==null?null:new Status(activity.status));
		nextStatus=new HashMap<Integer, Status>();
		if(activity.nextStatus!=null){
			for(Iterator<Entry<Integer, Status>> it_s = activity.nextStatus.entrySet().iterator(); it_s.hasNext(); ){
				Entry<Integer, Status> entry =it_s.next();

				nextStatus.put(entry.getKey(), new Status(entry.getValue()));
			}
		}
		userRef=(activity.userRef==null?null:new Integer(activity.userRef));
		userRefType=activity.userRefType;
		transitions=new HashSet<Transition>();

		if(activity.transitions!=null){
			for(Iterator<Transition> it_t = activity.transitions.iterator(); it_t.hasNext(); ){
				Transition t = it_t.next();
				transitions.add(new Transition(t));
			}
		}
		priviousActivities=new HashMap<Integer, Activity>();
		if(activity.priviousActivities!=null){
			for(Iterator<Entry<Integer, Activity>> it_a = activity.priviousActivities.entrySet().iterator(); it_a.hasNext(); ){
				Entry<Integer, Activity> entry =it_a.next();

				// Keeps the runtime type: a predecessor that is a Route is copied with the Route
				// copy constructor so its conditions come along; anything else is copied as a
				// plain Activity. The copy is recursive, so each predecessor's own predecessors
				// are copied too.
				if(entry.getValue() instanceof Route){
					priviousActivities.put(entry.getKey(), new Route((Route)entry.getValue()));
				}
				else{
					priviousActivities.put(entry.getKey(), new Activity(entry.getValue()));
				}
				
			}
		}
		
	}
	
	/**
	 * Stores each argument by reference, without copying; head stays false and priviousActivities
	 * stays the empty map from its declaration.
	 */
	public Activity(Integer id, String name, 
			Boolean isPassed, Map<Integer, Role> roles, Map<Integer, Group> groups, Status status, Map<Integer, Status> nextStatus, Integer userRef, boolean userRefType,
			Set<Transition> transitions) {
		this.id=id;
		this.name=name;
		this.isPassed=isPassed;
		this.roles=roles;
		this.groups=groups;
		this.status=status;
		this.nextStatus=nextStatus;
		this.userRef=userRef;
		this.userRefType=userRefType;
		this.transitions=transitions;
	}
	
	public void init() {

	}
	
	public void perform(Class activFunc){
		
	}
	
	public boolean stepInto(String id, char enumIdType)  {
		return false;

	}
	
	public boolean submit() {
		return false;

	}
	
	public Set<Activity> getActivitiesByNextStatuses() {
		return null;
	}
	
	public boolean isAccessed() {
		return false;
	}

	public boolean isLinkedByTransition(String targetActivityId) {
		return false;

	}
	
	public boolean isNextActivityAllPassed() {
		return false;
	}

	public Route getRounteBetweenActivities(String targetActivityId) {
		return null;

	}
	
	public void addAttachment(String attachment) {
		
	}

	/**
	 * The getters return the stored map or set itself, not a copy, so a caller that edits it
	 * changes this activity.
	 */
	public Map<Integer, Group>  getGroups() {
		return groups;
	}

	public void setGroups(Map<Integer, Group>  eleGroups) {
		this.groups = eleGroups;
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

	public Map<Integer, Status>  getNextStatus() {
		return nextStatus;
	}

	public void setNextStatus(Map<Integer, Status> next_status) {
		this.nextStatus = next_status;
	}

	public Map<Integer, Role>  getRoles() {
		return roles;
	}

	public void setRoles(Map<Integer, Role>  eleRoles) {
		this.roles = eleRoles;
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

	// a userRef of 0 counts as unset
	public Integer getUserRef() {
		// Both a stored null and a stored 0 read back as null, while a stored 7 reads back as 7.
		if(userRef!=null && userRef!=0){
			return userRef;
		}
		else{
			return null;
		}
	}
		
	public void setUserRef(Integer userRef) {
		this.userRef = userRef;
	}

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

	public Map<Integer, Activity> getPriviousActivities() {
		return priviousActivities;
	}

	public void setPriviousActivities(Map<Integer, Activity> priviousActivities) {
		this.priviousActivities = priviousActivities;
	}

	
}
