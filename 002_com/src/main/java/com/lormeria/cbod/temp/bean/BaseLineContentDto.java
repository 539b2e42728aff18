/*
 * Mutable holder for one row of baseline content. It ties a baseline id to a sprint, a version and
 * an earlier requirement, and carries display names for those three alongside their ids. Every
 * field is a String with a plain getter and setter and no checks, so any value, including null, is
 * stored as given.
 */
package com.lormeria.cbod.temp.bean;

public class BaseLineContentDto {
    /**
     * All fields start null and nothing here fills them, so a caller must set each field it later
     * reads.
     */
    private String id;
    private String baseLineId;
    private String sprintId;
    private String versionId;
    private String oldReqId;
	/**
	 * Held as text, not as a Date, so whatever format the producer writes is kept and no parsing
	 * happens here.
	 */
	private String createDate;
	/**
	 * The name fields sit beside their id fields and are set separately; nothing keeps a name in
	 * step with its id.
	 */
	private String sprintName;
	private String oldReqName;
	private String versionName;
	private String projectId;
	private String oldStatus;
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getBaseLineId() {
        return baseLineId;
    }
    public void setBaseLineId(String baseLineId) {
        this.baseLineId = baseLineId;
    }
    public String getSprintId() {
        return sprintId;
    }
    public void setSprintId(String sprintId) {
        this.sprintId = sprintId;
    }
    public String getVersionId() {
        return versionId;
    }
    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }
    public String getOldReqId() {
        return oldReqId;
    }
    public void setOldReqId(String oldReqId) {
        this.oldReqId = oldReqId;
    }
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getSprintName() {
		return sprintName;
	}
	public void setSprintName(String sprintName) {
		this.sprintName = sprintName;
	}
	public String getOldReqName() {
		return oldReqName;
	}
	public void setOldReqName(String oldReqName) {
		this.oldReqName = oldReqName;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public String getOldStatus() {
		return oldStatus;
	}
	public void setOldStatus(String oldStatus) {
		this.oldStatus = oldStatus;
	}
    
    
}
