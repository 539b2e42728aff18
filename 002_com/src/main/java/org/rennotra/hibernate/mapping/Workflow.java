/*
 * Serializable bean for a workflow: its id, a name, a templeteid and four sets of related records.
 * The sets start empty and are replaced by reference through the full constructor or the setters.
 * The getters return those live sets, so changes a caller makes show up in this instance.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Workflow entity. 
 */
public class Workflow implements Serializable
{
    // Fields    
    private Integer workflowid;
    private String  name;
    private Integer templeteid;
    /**
     * All four sets start empty rather than null, so a workflow from the default or minimal
     * constructor can be iterated without null checks.
     */
    private Set     statuses = new HashSet(0);
    private Set     appdatas = new HashSet(0);
    private Set     activities = new HashSet(0);
    private Set     routes = new HashSet(0);

    // Constructors

    /** default constructor */
    public Workflow() {
    }

    /** minimal constructor */
    public Workflow(Integer workflowid) {
        this.workflowid = workflowid;
    }

    /** full constructor */
    public Workflow(Integer workflowid, String name, Integer templeteid,
            Set statuses, Set appdatas, Set activities, Set routes) {
        // Assigns every argument as given; null sets replace the empty defaults, and the getters
        // then return null.
        this.workflowid = workflowid;
        this.name = name;
        this.statuses = statuses;
        this.appdatas = appdatas;
        this.activities = activities;
        this.routes = routes;
        this.templeteid = templeteid;
    }

    // Property accessors

    public Integer getWorkflowid() {
        return this.workflowid;
    }

    public void setWorkflowid(Integer workflowid) {
        this.workflowid = workflowid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set getStatuses() {
        return this.statuses;
    }

    public void setStatuses(Set statuses) {
        this.statuses = statuses;
    }

    public Set getAppdatas() {
        return this.appdatas;
    }

    public void setAppdatas(Set appdatas) {
        this.appdatas = appdatas;
    }

    public Set getActivities() {
        return this.activities;
    }

    public void setActivities(Set activities) {
        this.activities = activities;
    }

    public Set getRoutes() {
        return this.routes;
    }

    public void setRoutes(Set routes) {
        this.routes = routes;
    }

	/**
	 * Set only by the full constructor or setTempleteid; null otherwise.
	 */
	public Integer getTempleteid() {
		return templeteid;
	}

	public void setTempleteid(Integer templeteid) {
		this.templeteid = templeteid;
	}

}
