/*
 * Composite key joining a route id and an activity id. It has value equality and hashing over both
 * fields, so two instances with the same pair compare equal.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

/**
 * RtpriviousactivityId entity.
 */
public class RtpriviousactivityId implements Serializable
{

    // Fields
    private Integer routeid;
    private Integer activityid;

    // Constructors

    /** default constructor */
    public RtpriviousactivityId()
    {
    }

    /** full constructor */
    public RtpriviousactivityId(Integer routeid, Integer activityid)
    {
        this.routeid = routeid;
        this.activityid = activityid;
    }

    // Property accessors

    public Integer getRouteid()
    {
        return this.routeid;
    }

    public void setRouteid(Integer routeid)
    {
        this.routeid = routeid;
    }

    public Integer getActivityid()
    {
        return this.activityid;
    }

    public void setActivityid(Integer activityid)
    {
        this.activityid = activityid;
    }

    public boolean equals(Object other)
    {
        if ((this == other))
            return true;
        if ((other == null))
            return false;
        if (!(other instanceof RtpriviousactivityId))
            return false;
        RtpriviousactivityId castOther = (RtpriviousactivityId) other;

        // Each field must be the same reference, which covers both null, or non-null and equal by
        // value; one null and one value never match.
        return ((this.getRouteid() == castOther.getRouteid()) || (this
                .getRouteid() != null && castOther.getRouteid() != null && this
                .getRouteid().equals(castOther.getRouteid())))
                && ((this.getActivityid() == castOther.getActivityid()) || (this
                        .getActivityid() != null
                        && castOther.getActivityid() != null && this
                        .getActivityid().equals(castOther.getActivityid())));
    }

    public int hashCode()
    {
        // Uses the same fields as equals in the same order: routeid 1 and activityid 7 give
        // 37*17+1 = 630, then 37*630+7 = 23317. A null field adds 0, and int overflow wraps.
        int result = 17;

        result = 37
                * result
                + (getRouteid() == null ? 0 : this.getRouteid().hashCode());
        result = 37
                * result
                + (getActivityid() == null ? 0 : this.getActivityid()
                        .hashCode());
        return result;
    }

}
