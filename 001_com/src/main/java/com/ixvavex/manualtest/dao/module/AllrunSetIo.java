/*
 * Holds one record of nine values: a project id, an integer type and a name, plus assign, value,
 * description, state, a set name and a run name. Objects are filled through one of three
 * constructors or through the setters, which store arguments as given with no checks. equals and
 * hashCode both read every field through its getter, so two instances match only when all nine
 * fields match, and the pair can be used together in hash-based collections.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;

public class AllrunSetIo implements Serializable {
    /* projectId */
    private String projectId;

    /* type */
    private Integer type;

    /* name */
    private String name;

    /* assign */
    private String assign;

    /* value */
    private String value;

    /* description */
    private String description;

    /* state */
    private Integer state;

    /* setName */
    private String setName;

    /* runname */
    private String runname;

    /**
     * All fields start null, and two instances built this way are equal and share one hash code
     * until a setter changes one of them.
     */
    public AllrunSetIo() {
    	
    }
    
    /**
     * Sets only the three identifying fields; assign, value, description, state, setName and
     * runname stay null, and they still take part in equals and hashCode.
     */
    public AllrunSetIo(String projectId, Integer type, String name) {
		this.projectId = projectId;
		this.type = type;
		this.name = name;
	}

	/**
     * Constructor for AllrunSetIo.
     */
    public AllrunSetIo(String projectId, Integer type, String name,
            String assign, String value, String description, Integer state,
            String setName, String runname) {
        // Each argument is stored as passed, including null, with no copy or validation.
        this.projectId = projectId;
        this.type = type;
        this.name = name;
        this.assign = assign;
        this.value = value;
        this.description = description;
        this.state = state;
        this.setName = setName;
        this.runname = runname;
    }

    public String getProjectId() {
        return this.projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAssign() {
        return this.assign;
    }

    public void setAssign(String assign) {
        this.assign = assign;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getState() {
        return this.state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getSetName() {
        return this.setName;
    }

    public void setSetName(String setName) {
        this.setName = setName;
    }

    public String getRunname() {
        return this.runname;
    }

    public void setRunname(String runname) {
        this.runname = runname;
    }

    /**
     * Accepts any object that is an AllrunSetIo, subclasses included, and decides equality field
     * by field.
     */
    public boolean equals(Object other) {
        if ((this == other)) {
            return true;
        }

        // A null argument is never equal, which keeps equals(null) from reaching the cast below.
        if ((other == null)) {
            return false;
        }

        if (!(other instanceof AllrunSetIo)) {
            return false;
        }

        // The cast cannot fail here because the instanceof test above already rejected other
        // types.
        AllrunSetIo castOther = (AllrunSetIo) other;

        // Each field matches when both sides hold the same reference, which covers both being
        // null, or when both are non-null and equals agrees. For Integer fields the reference test
        // alone is not enough: two separate Integer objects holding 1000 fail ==, then pass
        // through equals. A null field never matches an empty string or zero.
        return (((this.getProjectId() == castOther.getProjectId())
                || ((this.getProjectId() != null)
                        && (castOther.getProjectId() != null)
                        && this.getProjectId().equals(castOther.getProjectId())))
                && ((this.getType() == castOther.getType())
                        || ((this.getType() != null)
                                && (castOther.getType() != null)
                                && this.getType().equals(castOther.getType())))
                && ((this.getName() == castOther.getName())
                        || ((this.getName() != null)
                                && (castOther.getName() != null)
                                && this.getName().equals(castOther.getName())))
                && ((this.getAssign() == castOther.getAssign())
                        || ((this.getAssign() != null)
                                && (castOther.getAssign() != null)
                                && this.getAssign()
                                        .equals(castOther.getAssign())))
                && ((this.getValue() == castOther.getValue())
                        || ((this.getValue() != null)
                                && (castOther.getValue() != null)
                                && this.getValue().equals(castOther.getValue())))
                && ((this.getDescription() == castOther.getDescription())
                        || ((this.getDescription() != null)
                                && (castOther.getDescription() != null)
                                && this.getDescription()
                                        .equals(castOther.getDescription())))
                && ((this.getState() == castOther.getState())
                        || ((this.getState() != null)
                                && (castOther.getState() != null)
                                && this.getState().equals(castOther.getState())))
                && ((this.getSetName() == castOther.getSetName())
                        || ((this.getSetName() != null)
                                && (castOther.getSetName() != null)
                                && this.getSetName()
                                        .equals(castOther.getSetName())))
                && ((this.getRunname() == castOther.getRunname())
                        || ((this.getRunname() != null)
                                && (castOther.getRunname() != null)
                                && this.getRunname()
                                        .equals(castOther.getRunname()))));
    }

    /**
     * Starts at 17 and folds in each field in the same order as equals, multiplying by 37 before
     * adding the field's hash, or 0 for null.
     */
    public int hashCode() {
        int result = 17;
        // Example: with projectId and type both null, result goes from 17 to 629 after this line
        // and to 23273 after the next; later steps keep multiplying, and int overflow simply wraps
        // without error.
        result = 37 * result + ((getProjectId() == null) ? 0 : getProjectId().hashCode());
        result = 37 * result + ((getType() == null) ? 0 : getType().hashCode());
        result = 37 * result + ((getName() == null) ? 0 : getName().hashCode());
        result = 37 * result + ((getAssign() == null) ? 0 : getAssign().hashCode());
        result = 37 * result + ((getValue() == null) ? 0 : getValue().hashCode());
        result = 37 * result + ((getDescription() == null) ? 0 : getDescription().hashCode());
        result = 37 * result + ((getState() == null) ? 0 : getState().hashCode());
        result = 37 * result + ((getSetName() == null) ? 0 : getSetName().hashCode());
        result = 37 * result + ((getRunname() == null) ? 0 : getRunname().hashCode());
        // Equal objects get equal results because every field used here is also compared in
        // equals.
        return result;
    }
}
