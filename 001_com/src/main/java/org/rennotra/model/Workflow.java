/*
 * Represents a workflow: its id, name and owning AppData, plus maps of Status, Activity and Route
 * objects keyed by Integer. It also holds the flow chart as a JSON object and as a config string,
 * a JSON of roles per path, and a role group id. Getters and setters pass the maps by reference,
 * so changes made through a returned map change this workflow. The copy constructor instead builds
 * new HashMaps filled with copied elements.
 */
package org.rennotra.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import net.sf.json.JSONObject;

public class Workflow{
	private Integer id;
	private String name;
	
	private AppData appData;
	
	private Map<Integer, Status> statuses;
	private Map<Integer, Activity> activities;
	private Map<Integer, Route> routes;
	private JSONObject flow;		//记录流程图的JSON对象
	private String strFlow;			//记录流程图的配置字符串
	private JSONObject pathsRole;	//记录各路径上对应得角色
	private Integer roleGroupId;
	
	public Workflow(){
		this.id = null;
		this.name = null;
		this.appData = null;
		this.statuses = null;
		this.activities = null;
		this.routes = null;
	}
	
	/**
	 * The maps are stored by reference, so the caller still shares them; flow, strFlow, pathsRole
	 * and roleGroupId stay null.
	 */
	public Workflow(Integer id,
					 String name,
					 AppData appData,
					 Map<Integer, Status> statuses,
					 Map<Integer, Activity> activities,
					 Map<Integer, Route> routes){
		this.id = id;
		this.name = name;
		this.appData = appData;
		this.statuses = statuses;
		this.activities = activities;
		this.routes = routes;
	}

	/**
	 * The source must have a non-null id, name and all three maps: new Integer unboxes the id and
	 * each map is iterated. appData is shared, not copied. flow, strFlow and pathsRole are not
	 * carried over and stay null in the copy.
	 */
	public Workflow(Workflow workflow){
		this.id = new Integer(workflow.id);
		this.name = new String(workflow.name);
		this.appData = workflow.appData;
		this.roleGroupId = workflow.roleGroupId;
		
		// Each map keeps its keys, and every value is replaced by a copy from its copy
		// constructor. For example, a source with 3 statuses yields a new map with the same 3 keys
		// pointing to 3 new Status objects.
		this.statuses = new HashMap<Integer, Status>();
		Iterator<Entry<Integer, Status>> it_s = workflow.statuses.entrySet().iterator();
		while(it_s.hasNext()){
			Map.Entry<Integer, Status> entry = it_s.next();
			this.statuses.put(entry.getKey(), new Status(entry.getValue()));
		}
		
		this.routes = new HashMap<Integer, Route>();
		Iterator<Entry<Integer, Route>> it_r = workflow.routes.entrySet().iterator();
		while(it_r.hasNext()){
			Map.Entry<Integer, Route> entry = it_r.next();
			this.routes.put(entry.getKey(), new Route(entry.getValue()));
		}
		
		this.activities = new HashMap<Integer, Activity>();
		Iterator<Entry<Integer, Activity>> it_a = workflow.activities.entrySet().iterator();
		while(it_a.hasNext()){
			Map.Entry<Integer, Activity> entry = it_a.next();
			this.activities.put(entry.getKey(), new Activity(entry.getValue()));
		}
	}
	
	/**
	 * Returns the stored map itself, not a copy.
	 */
	public Map<Integer, Activity> getActivities() {
		return activities;
	}

	public void setActivities(Map<Integer, Activity> activities) {
		this.activities = activities;
	}

	public AppData getAppData() {
		return appData;
	}
	public void setAppData(AppData appData) {
		this.appData = appData;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<Integer, Status> getStatuses() {
		return statuses;
	}

	public void setStatuses(Map<Integer, Status> statuses) {
		this.statuses = statuses;
	}

	public Map<Integer, Route> getRoutes(){
		return routes;
	}
	
	public void setRoutes(Map<Integer, Route> routes){
		this.routes = routes;
	}

	public JSONObject getFlow() {
		return flow;
	}

	public void setFlow(JSONObject flow) {
		this.flow = flow;
	}

	public String getStrFlow() {
		return strFlow;
	}

	public void setStrFlow(String strFlow) {
		this.strFlow = strFlow;
	}

	public Integer getRoleGroupId() {
		return roleGroupId;
	}

	public void setRoleGroupId(Integer roleGroupId) {
		this.roleGroupId = roleGroupId;
	}

	public JSONObject getPathsRole() {
		return pathsRole;
	}

	public void setPathsRole(JSONObject pathsRole) {
		this.pathsRole = pathsRole;
	}
}
