/*
 * Flat holder for one project row: its name, its identifiers, a person's name, the responsible
 * user, an eps_type string and a task reporting mode. It has plain getters and setters and no
 * logic.
 */
package com.lormeria.cbod.bean;

public class AllprojectDto {
    private String projectName;
    private  String userName;//经理

    private String projectId;
    private String   projectResponsiableUserId;

    private String  eps_type;
    
    /**
     * Primitive int, so an unset reporting mode reads back as 0, not null; EpsForPortDto has a
     * field of the same name and type.
     */
    private  int  taskReportWay;
    private  String responsibleUser;
	public String getEps_type() {
		return eps_type;
	}

	/**
	 * The setter writes the field directly because the parameter name differs from the field name.
	 */
	public void setEps_type(String epsType) {
		eps_type = epsType;
	}

	public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectResponsiableUserId() {
        return projectResponsiableUserId;
    }

    public void setProjectResponsiableUserId(String projectResponsiableUserId) {
        this.projectResponsiableUserId = projectResponsiableUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

	public int getTaskReportWay() {
		return taskReportWay;
	}

	public void setTaskReportWay(int taskReportWay) {
		this.taskReportWay = taskReportWay;
	}

	public String getResponsibleUser() {
		return responsibleUser;
	}

	public void setResponsibleUser(String responsibleUser) {
		this.responsibleUser = responsibleUser;
	}
}
