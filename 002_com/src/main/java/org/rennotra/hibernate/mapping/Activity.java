/*
 * Serializable bean for one workflow task. It holds the task's own key and a separate id, the
 * owning workflow both as an object and as a bare id, a stage number, a responsible party with its
 * type, a completion flag, and seven sets of related records. Each set starts as an empty HashSet,
 * so a fresh instance can be iterated without null checks. The full constructor and the setters
 * replace those sets by reference. Nothing in the class keeps workflow and workflowid in step;
 * each changes only through its own setter.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Activity entity.
 */

public class Activity implements Serializable
{
    // Fields

    // activityID和id不能相同，否则新版本号无法初始化
	// 这个id是用来区别两个版本的唯一id
    private Integer            activityid;
    /**
     * Read and written only through getId, setId and the full constructor; no code here derives it
     * from activityid.
     */
    private Integer			   id;
    private Workflow           workflow;
    /**
     * Plain id of the owning workflow, kept apart from the workflow reference; the full
     * constructor leaves it null, so only setWorkflowid fills it.
     */
    private Integer            workflowid;
    private String             name;        // 第几阶段的第二步
    private Integer            status;      // 阶段:比如第二阶段,节点中的状态		
    private Integer            userref;     // 责任人
    private Byte               userreftype; // 责任人类型:1为用户组,0为个人
    private Byte               ispassed;    // 是否完成(false-未完成,true-已经完成)
    /**
     * The related-record sets start empty rather than null; the getters return the live set, so a
     * caller adding to it changes this instance.
     */
    private Set                acttransitiontos        = new HashSet(0);
    private Set                nextstatuses            = new HashSet(0);
    private Set                actsrcpriviousactivities = new HashSet(0);
    private Set                acttarpriviousactivities = new HashSet(0);
    private Set                rtpriviousactivities    = new HashSet(0);
    private Set				   histories		        = new HashSet(0);
    private Set				   attachments		       = new HashSet(0);

    // Constructors

    /** full constructor */
    public Activity(Integer activityid, Integer id, Workflow workflow, String name,
            Integer status, Integer userref, Byte userreftype, Byte ispassed, Set acttransitiontos,
            Set histories, Set nextstatuses, Set actsrcpriviousactivities,
            Set acttarpriviousactivities, Set rtpriviousactivities, Set attachments) {
        // Every argument is stored as given, so a null set passed in replaces the empty default
        // and later getters return null; workflowid is not among the arguments and stays null.
        this.activityid = activityid;
        this.id = id;
        this.workflow = workflow;
        this.name = name;
        this.status = status;
        this.userref = userref;
        this.userreftype = userreftype;
        this.ispassed = ispassed;
        this.acttransitiontos = acttransitiontos;
        this.histories = histories;
        this.nextstatuses = nextstatuses;
        this.actsrcpriviousactivities = actsrcpriviousactivities;
        this.acttarpriviousactivities = acttarpriviousactivities;
        this.rtpriviousactivities = rtpriviousactivities;
        this.attachments = attachments;
    }

    /** default constructor */
    public Activity() {
    }

    /** minimal constructor */
    public Activity(Integer activityid)
    {
        // Only the key is set; the sets keep their empty defaults and every other field stays
        // null.
        this.activityid = activityid;
    }

    // Property accessors
    public Integer getActivityid()
    {
        return this.activityid;
    }

    public void setActivityid(Integer activityid)
    {
        this.activityid = activityid;
    }

    public Workflow getWorkflow()
    {
        return this.workflow;
    }

    public void setWorkflow(Workflow workflow)
    {
        this.workflow = workflow;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Integer getStatus()
    {
        return this.status;
    }

    public void setStatus(Integer status)
    {
        this.status = status;
    }

    public Integer getUserref() {
    	// A null responsible-party id is stored as 0 before returning, so reading also writes:
    	// after setUserref(null), the first call returns 0 and the field holds 0 from then on.
    	if(this.userref==null) this.userref = 0;
        return this.userref;
    }

    public void setUserref(Integer userref)
    {
        this.userref = userref;
    }

    public Byte getUserreftype()
    {
        return this.userreftype;
    }

    public void setUserreftype(Byte userreftype)
    {
        this.userreftype = userreftype;
    }

    public Byte getIspassed()
    {
        // May return null, because no constructor but the full one sets this flag.
        return this.ispassed;
    }

    public void setIspassed(Byte ispassed)
    {
        this.ispassed = ispassed;
    }

    public Set getActtransitiontos()
    {
        return this.acttransitiontos;
    }

    public void setActtransitiontos(Set acttransitiontos)
    {
        this.acttransitiontos = acttransitiontos;
    }
    
    public Set getHistories()
    {
        return this.histories;
    }

    public void setHistories(Set histories)
    {
        this.histories = histories;
    }

    public Set getNextstatuses()
    {
        return this.nextstatuses;
    }

    public void setNextstatuses(Set nextstatuses)
    {
        this.nextstatuses = nextstatuses;
    }

    public Set getActsrcpriviousactivities()
    {
        return this.actsrcpriviousactivities;
    }

    public void setActsrcpriviousactivities(Set actsrcpriviousactivities)
    {
        this.actsrcpriviousactivities = actsrcpriviousactivities;
    }

    public Set getActtarpriviousactivities()
    {
        return this.acttarpriviousactivities;
    }

    public void setActtarpriviousactivities(Set acttarpriviousactivities)
    {
        this.acttarpriviousactivities = acttarpriviousactivities;
    }

    public Set getRtpriviousactivities()
    {
        return this.rtpriviousactivities;
    }

    public void setRtpriviousactivities(Set rtpriviousactivities)
    {
        this.rtpriviousactivities = rtpriviousactivities;
    }
    
    public Set getAttachments() {
		return attachments;
	}

	public void setAttachments(Set attachments) {
		this.attachments = attachments;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
	
	public Integer getWorkflowid() {
		// Returns only this field and does not fall back to the workflow reference, so it can be
		// null while getWorkflow() is not.
		return this.workflowid;
	}

	public void setWorkflowid(Integer workflowid) {
		this.workflowid = workflowid;
	}
}
