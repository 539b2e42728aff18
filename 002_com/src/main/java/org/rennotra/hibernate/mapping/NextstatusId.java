/*
 * Composite key of an activity id and a next-status id. It is compared and hashed by value over
 * both fields, so equal pairs act as one entry in a hashed set or map.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

/**
 * NextstatusId entity.
 */
public class NextstatusId implements Serializable
{

    // Fields
    private Integer activityid;
    private Integer nextstatusid;


    // Constructors

    /** default constructor */
    public NextstatusId()
    {
    }

    /** full constructor */
    public NextstatusId(Integer activityid, Integer nextstatusid)
    {
        this.activityid = activityid;
        this.nextstatusid = nextstatusid;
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

    public Integer getNextstatusid()
    {
        return this.nextstatusid;
    }

    public void setNextstatusid(Integer nextstatusid)
    {
        this.nextstatusid = nextstatusid;
    }

    public boolean equals(Object other)
    {
        if ((this == other))
            return true;
        if ((other == null))
            return false;
        if (!(other instanceof NextstatusId))
            return false;
        NextstatusId castOther = (NextstatusId) other;

        // A field matches when both sides are the same reference, which includes both null, or
        // when both are non-null and equal; null against a value never matches.
        return ((this.getActivityid() == castOther.getActivityid()) || (this
                .getActivityid() != null && castOther.getActivityid() != null && this
                .getActivityid().equals(castOther.getActivityid())))
                && ((this.getNextstatusid() == castOther.getNextstatusid()) || (this
                        .getNextstatusid() != null
                        && castOther.getNextstatusid() != null && this
                        .getNextstatusid().equals(castOther.getNextstatusid())));
    }

    public int hashCode()
    {
        // Hash mixes both fields in the order used by equals: activityid 3 and nextstatusid 4 give
        // 37*17+3 = 632, then 37*632+4 = 23388. Nulls add 0, and overflow wraps silently.
        int result = 17;

        result = 37
                * result
                + (getActivityid() == null ? 0 : this.getActivityid()
                        .hashCode());
        result = 37
                * result
                + (getNextstatusid() == null ? 0 : this.getNextstatusid()
                        .hashCode());
        return result;
    }

}
