package com.lormeria.cbod.bean;

import java.io.Serializable;

public class ProjectTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private String workflow;
	private int id;
	private String name;
	private String pro_beginTime;
	private String pro_endTime;
	private String projectCount;
	private String pro_pm;
	private short status;
	private String bugCount;
	private String caseCount;
	private String taskIdTypeCount;
	private String pro_code;
	private String reqResponser;
	private String pro_planBeginTime;
	private String pro_planEndTime;
	private String remark;
	private String emailWay;
	private boolean templateIs;
	private String taskReportWay;
	private String reportPeriod;
	private String proCalendarId;
	private String customAttributeTempId;
	private String roleGroupId;
	private String parentId;
	private int bugFlowId;
	private String bugFlowName;
	private String projectCustomfield;
	private int attributeModuleId;
	private String attributeModuleName;
	private String reviewYesOrNo;
	private String case_bug;
	private String case_req;
	private String temId;
	private String templateProjectId;
	private String fileName;
	private String taskCodeDeId;
	private String testTypeIds;
	private String system;
	private int flag;
	private String createUser;
	private int manager;
	private String pro_pm_id;
	private String calendarId;
	private String calendarUUId;
	private boolean canUpdateWorkFlow;
	private String loginUserid;
	private String viewState;
	private String accessMin;
	private String description;
	private String createDate;

	public ProjectTable() {
	}

	public String getWorkflow() {
		return workflow;
	}

	public void setWorkflow(String workflow) {
		this.workflow = workflow;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPro_beginTime() {
		return pro_beginTime;
	}

	public void setPro_beginTime(String pro_beginTime) {
		this.pro_beginTime = pro_beginTime;
	}

	public String getPro_endTime() {
		return pro_endTime;
	}

	public void setPro_endTime(String pro_endTime) {
		this.pro_endTime = pro_endTime;
	}

	public String getProjectCount() {
		return projectCount;
	}

	public void setProjectCount(String projectCount) {
		this.projectCount = projectCount;
	}

	public String getPro_pm() {
		return pro_pm;
	}

	public void setPro_pm(String pro_pm) {
		this.pro_pm = pro_pm;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public String getBugCount() {
		return bugCount;
	}

	public void setBugCount(String bugCount) {
		this.bugCount = bugCount;
	}

	public String getCaseCount() {
		return caseCount;
	}

	public void setCaseCount(String caseCount) {
		this.caseCount = caseCount;
	}

	public String getTaskIdTypeCount() {
		return taskIdTypeCount;
	}

	public void setTaskIdTypeCount(String taskIdTypeCount) {
		this.taskIdTypeCount = taskIdTypeCount;
	}

	public String getPro_code() {
		return pro_code;
	}

	public void setPro_code(String pro_code) {
		this.pro_code = pro_code;
	}

	public String getReqResponser() {
		return reqResponser;
	}

	public void setReqResponser(String reqResponser) {
		this.reqResponser = reqResponser;
	}

	public String getPro_planBeginTime() {
		return pro_planBeginTime;
	}

	public void setPro_planBeginTime(String pro_planBeginTime) {
		this.pro_planBeginTime = pro_planBeginTime;
	}

	public String getPro_planEndTime() {
		return pro_planEndTime;
	}

	public void setPro_planEndTime(String pro_planEndTime) {
		this.pro_planEndTime = pro_planEndTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getEmailWay() {
		return emailWay;
	}

	public void setEmailWay(String emailWay) {
		this.emailWay = emailWay;
	}

	public boolean isTemplateIs() {
		return templateIs;
	}

	public void setTemplateIs(boolean templateIs) {
		this.templateIs = templateIs;
	}

	public String getTaskReportWay() {
		return taskReportWay;
	}

	public void setTaskReportWay(String taskReportWay) {
		this.taskReportWay = taskReportWay;
	}

	public String getReportPeriod() {
		return reportPeriod;
	}

	public void setReportPeriod(String reportPeriod) {
		this.reportPeriod = reportPeriod;
	}

	public String getProCalendarId() {
		return proCalendarId;
	}

	public void setProCalendarId(String proCalendarId) {
		this.proCalendarId = proCalendarId;
	}

	public String getCustomAttributeTempId() {
		return customAttributeTempId;
	}

	public void setCustomAttributeTempId(String customAttributeTempId) {
		this.customAttributeTempId = customAttributeTempId;
	}

	public String getRoleGroupId() {
		return roleGroupId;
	}

	public void setRoleGroupId(String roleGroupId) {
		this.roleGroupId = roleGroupId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public int getBugFlowId() {
		return bugFlowId;
	}

	public void setBugFlowId(int bugFlowId) {
		this.bugFlowId = bugFlowId;
	}

	public String getBugFlowName() {
		return bugFlowName;
	}

	public void setBugFlowName(String bugFlowName) {
		this.bugFlowName = bugFlowName;
	}

	public String getProjectCustomfield() {
		return projectCustomfield;
	}

	public void setProjectCustomfield(String projectCustomfield) {
		this.projectCustomfield = projectCustomfield;
	}

	public int getAttributeModuleId() {
		return attributeModuleId;
	}

	public void setAttributeModuleId(int attributeModuleId) {
		this.attributeModuleId = attributeModuleId;
	}

	public String getAttributeModuleName() {
		return attributeModuleName;
	}

	public void setAttributeModuleName(String attributeModuleName) {
		this.attributeModuleName = attributeModuleName;
	}

	public String getReviewYesOrNo() {
		return reviewYesOrNo;
	}

	public void setReviewYesOrNo(String reviewYesOrNo) {
		this.reviewYesOrNo = reviewYesOrNo;
	}

	public String getCase_bug() {
		return case_bug;
	}

	public void setCase_bug(String case_bug) {
		this.case_bug = case_bug;
	}

	public String getCase_req() {
		return case_req;
	}

	public void setCase_req(String case_req) {
		this.case_req = case_req;
	}

	public String getTemId() {
		return temId;
	}

	public void setTemId(String temId) {
		this.temId = temId;
	}

	public String getTemplateProjectId() {
		return templateProjectId;
	}

	public void setTemplateProjectId(String templateProjectId) {
		this.templateProjectId = templateProjectId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTaskCodeDeId() {
		return taskCodeDeId;
	}

	public void setTaskCodeDeId(String taskCodeDeId) {
		this.taskCodeDeId = taskCodeDeId;
	}

	public String getTestTypeIds() {
		return testTypeIds;
	}

	public void setTestTypeIds(String testTypeIds) {
		this.testTypeIds = testTypeIds;
	}

	public String getSystem() {
		return system;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public int getManager() {
		return manager;
	}

	public void setManager(int manager) {
		this.manager = manager;
	}

	public String getPro_pm_id() {
		return pro_pm_id;
	}

	public void setPro_pm_id(String pro_pm_id) {
		this.pro_pm_id = pro_pm_id;
	}

	public String getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(String calendarId) {
		this.calendarId = calendarId;
	}

	public String getCalendarUUId() {
		return calendarUUId;
	}

	public void setCalendarUUId(String calendarUUId) {
		this.calendarUUId = calendarUUId;
	}

	public boolean getCanUpdateWorkFlow() {
		return canUpdateWorkFlow;
	}

	public void setCanUpdateWorkFlow(boolean canUpdateWorkFlow) {
		this.canUpdateWorkFlow = canUpdateWorkFlow;
	}

	public String getLoginUserid() {
		return loginUserid;
	}

	public void setLoginUserid(String loginUserid) {
		this.loginUserid = loginUserid;
	}

	public String getViewState() {
		return viewState;
	}

	public void setViewState(String viewState) {
		this.viewState = viewState;
	}

	public String getAccessMin() {
		return accessMin;
	}

	public void setAccessMin(String accessMin) {
		this.accessMin = accessMin;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
