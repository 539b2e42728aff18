/*
 * Composite key pairing a source and a target activity id, with value equality and hashing over
 * that pair. A third field, activityid, rides along but takes no part in equals or hashCode. Two
 * keys with the same pair are therefore equal whatever activityid holds.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

/**
 * ActpriviousactivityId entity.
 */
public class ActpriviousactivityId implements Serializable
{

    // Fields
    private Integer srcactivityid;
    private Integer taractivityid;
    private Integer activityid; // 辅助字段,用来查询的
    

    // Constructors

    /** default constructor */
    public ActpriviousactivityId()
    {
    }

    /** full constructor */
    public ActpriviousactivityId(Integer srcactivityid, Integer taractivityid)
    {
        this.srcactivityid = srcactivityid;
        this.taractivityid = taractivityid;
    }

    // Property accessors

    public Integer getSrcactivityid()
    {
        return this.srcactivityid;
    }

    public void setSrcactivityid(Integer srcactivityid)
    {
        this.srcactivityid = srcactivityid;
    }

    public Integer getTaractivityid()
    {
        return this.taractivityid;
    }

    public void setTaractivityid(Integer taractivityid)
    {
        this.taractivityid = taractivityid;
    }

    public boolean equals(Object other)
    {
        if ((this == other))
            return true;
        if ((other == null))
            return false;
        if (!(other instanceof ActpriviousactivityId))
            return false;
        ActpriviousactivityId castOther = (ActpriviousactivityId) other;

        // Each half matches when both sides are the same reference, which covers both being null,
        // or when both are non-null and equal by value; a null never matches a set value.
        return ((this.getSrcactivityid() == castOther.getSrcactivityid()) || (this
                .getSrcactivityid() != null
                && castOther.getSrcactivityid() != null && this
                .getSrcactivityid().equals(castOther.getSrcactivityid())))
                && ((this.getTaractivityid() == castOther.getTaractivityid()) || (this
                        .getTaractivityid() != null
                        && castOther.getTaractivityid() != null && this
                        .getTaractivityid().equals(castOther.getTaractivityid())));
    }

    public int hashCode()
    {
        // The usual 17/37 mix over the same two fields as equals: with src 2 and tar 5 it gives
        // 37*17+2 = 631, then 37*631+5 = 23352. Null fields count as 0, and int overflow wraps
        // without error.
        int result = 17;

        result = 37
                * result
                + (getSrcactivityid() == null ? 0 : this.getSrcactivityid()
                        .hashCode());
        result = 37
                * result
                + (getTaractivityid() == null ? 0 : this.getTaractivityid()
                        .hashCode());
        return result;
    }

	/**
	 * Neither constructor sets this field, so it is null until setActivityid is called.
	 */
	public Integer getActivityid() {
		return activityid;
	}

	public void setActivityid(Integer activityid) {
		this.activityid = activityid;
	}

}
