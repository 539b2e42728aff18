/*
 * Holds one workflow definition: its statuses, activities and routes, each keyed by Integer. The
 * copy constructor deep-copies all three maps through the Status, Activity and Route copy
 * constructors, while the field constructor and the setters keep the caller's maps.
 */
package org.rennotra.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class Workflow {
	public Workflow() {
		// All fields start null, so the maps must be set before this instance is passed to the
		// copy constructor.
		this.id=null;
		this.name=null;
        this.statuses=null;
		this.activities=null;
		this.routes=null;
	}
	
	public Workflow(Integer id, String name,
			Map<Integer, Status> statuses,
			Map<Integer, Activity> activities,Map<Integer, Route> routes) {
		this.id = id;
		this.name = name;
		this.statuses=statuses;
		this.activities = activities;
		this.routes = routes;
	}
	/**
	 * Requires a non-null id, name and all three maps in the source; any null one makes this throw
	 * NullPointerException. Each value is rebuilt separately, so an object that appears both in
	 * routes and among an activity's predecessors ends up as two distinct copies.
	 */
	public Workflow(Workflow workflow) {
		this.id=new Integer(workflow.id);
		this.name=new String(workflow.name);
        this.statuses=new HashMap<Integer, Status>();
        for(Iterator<Entry<Integer, Status>> it_s = workflow.statuses.entrySet().iterator(); it_s.hasNext(); ){
        	Entry<Integer, Status> entry =it_s.next();
        	statuses.put(entry.getKey(), new Status(entry.getValue()));
        }
		this.routes = new HashMap<Integer, Route>();
        for(Iterator<Entry<Integer, Route>> it_r = workflow.routes.entrySet().iterator(); it_r.hasNext(); ){
        	Entry<Integer, Route> entry =it_r.next();
        	routes.put(entry.getKey(), new Route(entry.getValue()));
        }
        this.activities=new HashMap<Integer, Activity>();
        for(Iterator<Entry<Integer, Activity>> it_a = workflow.activities.entrySet().iterator(); it_a.hasNext(); ){
        	Entry<Integer, Activity> entry =it_a.next();
        	// Each activity goes through the Activity copy constructor, which in turn copies its
        	// predecessors recursively.
        	activities.put(entry.getKey(), new Activity(entry.getValue()));
        }
	}
	private Integer id;
	
	private String name;
	
	private Map<Integer, Status> statuses;
	private Map<Integer, Activity> activities;
	private Map<Integer, Route> routes;

	public Map<Integer, Activity> getActivities() {
		return activities;
	}

	public void setActivities(Map<Integer, Activity> activities) {
		this.activities = activities;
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


	public Map<Integer, Route> getRoutes() {
		return routes;
	}

	public void setRoutes(Map<Integer, Route> routes) {
		this.routes = routes;
	}
	
	
}
