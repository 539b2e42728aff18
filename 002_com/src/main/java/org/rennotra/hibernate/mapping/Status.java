/*
 * Serializable bean for a workflow status: a key, a separate id, the owning workflow, a name and a
 * set of next statuses. The set starts empty and is replaced by reference through the full
 * constructor or the setter.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Status entity.
 */
public class Status implements Serializable {
    
    // Fields    
    private Integer            statusid;
    private Integer            id;       // 不能和数据库对应的ID相同，因为状态是分版本的
    private Workflow           workflow;
    private String             name;
    /**
     * Starts as an empty set, so a status built with either short constructor can be iterated at
     * once; getNextstatuses returns this live set.
     */
    private Set                nextstatuses = new HashSet(0);

    // Constructors

    /** default constructor */
    public Status() {
    }
    
    /** minimal constructor */
    public Status(Integer statusid) {
        this.statusid = statusid;
    }
    
    /** full constructor */
    public Status(Integer statusid, Integer id, Workflow workflow, String name,
            Set nextstatuses) {
        // Stores each argument as given; passing null for nextstatuses replaces the empty default
        // with null.
        this.statusid = statusid;
        this.id = id;
        this.workflow = workflow;
        this.name = name;
        this.nextstatuses = nextstatuses;
    }

    // Property accessors

    public Integer getStatusid() {
        return this.statusid;
    }
    
    public void setStatusid(Integer statusid) {
        this.statusid = statusid;
    }

    public Workflow getWorkflow() {
        return this.workflow;
    }
    
    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }

    public String getName() {
        return this.name;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    public Set getNextstatuses() {
        return this.nextstatuses;
    }
    
    public void setNextstatuses(Set nextstatuses) {
        this.nextstatuses = nextstatuses;
    }

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
}
