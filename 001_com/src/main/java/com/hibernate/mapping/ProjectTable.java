/*
 * Serializable bean holding many properties of one project: identifying fields, people, plan and
 * actual times, counts, a JSON array, and template, workflow, calendar and report settings. Each
 * member is a plain get/set pair with no checks, conversion or links between fields, so keeping
 * pairs such as bugFlowId and bugFlowName consistent rests on the code that fills them. Ids and
 * times come in mixed Java types (Integer, int and String ids; Date and String times), so callers
 * convert before comparing. Underscored getters such as getPro_code expose bean properties with
 * the underscore kept, pro_code.
 */
package com.hibernate.mapping;

import java.io.Serializable;
import java.util.Date;
import net.sf.json.JSONArray;

public class ProjectTable implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A boxed Integer, null until set, whereas ids such as attributeModuleId and bugFlowId are
	 * primitive ints that read 0.
	 */
	private Integer id;
	private String name;
	/**
	 * enabled, status, viewState and accessMin are boxed Shorts; the setters need Short values, so
	 * an int literal has to be cast, and unset ones stay null.
	 */
	private Short enabled;
	private Integer workflow;
	private String pro_code;
	/**
	 * manager is a boxed Integer, while pro_pm and pro_pm_id are Strings; the class keeps all
	 * three without linking them.
	 */
	private Integer manager;
	private Short status;
	private String description;
	/**
	 * The only java.util.Date here; all other times below are Strings, kept in whatever format the
	 * setter received.
	 */
	private Date createDate;
	private String pro_pm;
	private String pro_testManager;
	private String pro_info;
	/**
	 * pro_type, pro_scope, pro_parent_system and pro_test_type are boxed Integer codes with no
	 * constants defined in this class.
	 */
	private Integer pro_type;
	private Integer pro_scope;
	private Integer pro_parent_system;
	private String pro_pm_phone;
	private Integer pro_test_type;
	/**
	 * Plan and actual begin and end times are text, so they compare lexically rather than
	 * chronologically unless every writer uses one fixed-width format.
	 */
	private String pro_planBeginTime;
	private String pro_planEndTime;
	private String pro_testResouce;
	private String pro_tm_phone;
	private String pro_beginTime;
	private String pro_endTime;
	/**
	 * A boxed Integer, null until set, so unboxing an unset value throws NullPointerException.
	 */
	private Integer pro_person_number;
	private String pro_req_code;
	private Short viewState;
	private Short accessMin;
	private String eps_type;
	/**
	 * bugCount through projectCount are primitive counters that read 0 until set; nothing in this
	 * class computes them.
	 */
	private int bugCount;
	private int caseCount;
	private int reviewPlanCount;
	private int reviewCaseCount;
	private int projectCount;
	/**
	 * A net.sf.json JSONArray held by reference; the getter returns the same array, so changes
	 * made by a caller show in this bean.
	 */
	private JSONArray taskIdTypeCount;
	/**
	 * Custom field data kept as one String; any structure inside it is left to the code that
	 * writes and reads it.
	 */
	private String projectCustomfield;
	/**
	 * Paired by name with attributeModuleName below, but the two are set independently.
	 */
	private int attributeModuleId;
	private String proCalendarId;
	/**
	 * A primitive boolean, false until set; the isTemplateIs getter makes the bean property name
	 * templateIs.
	 */
	private boolean templateIs;
	private String fileName;
	private String roleGroupId;
	/**
	 * parentId is a String while id is an Integer, so matching a child to its parent needs a
	 * conversion on one side.
	 */
	private String parentId;
	/**
	 * remark and description are separate text fields; neither is derived from the other.
	 */
	private String remark;
	private String reviewYesOrNo;
	private String case_bug;
	private String case_req;
	private String reportPeriod;
	private String emailWay;
	private String taskCodeDeId;
	private String taskReportWay;
	/**
	 * temId, templateProjectId and customAttributeTempId are separate String ids alongside the
	 * boolean templateIs; setting one does not touch the others.
	 */
	private String temId;
	private String customAttributeTempId;
	/**
	 * An int, 0 until set, while bugFlowName below is text set separately.
	 */
	private int bugFlowId;
	private String pro_pm_id;
	/**
	 * calendarId, calendarUUId and proCalendarId are three separate String fields; setting one
	 * leaves the others as they were.
	 */
	private String calendarId;
	private String calendarUUId;
	private String bugFlowName;
	private String attributeModuleName;
	/**
	 * A primitive boolean, false until set.
	 */
	private boolean canUpdateWorkFlow;
	private String loginUserid;
	private String reqResponser;
	private String templateProjectId;
	/**
	 * Held as a single String; this class neither splits nor validates it.
	 */
	private String testTypeIds;
	private String system;
	/**
	 * An int defaulting to 0; no values for it are defined in this class.
	 */
	private int flag;
	private String createUser;

	/**
	 * The no-argument constructor leaves every reference field null, numbers 0 and booleans false
	 * until setters run.
	 */
	public ProjectTable() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Short getEnabled() {
		return enabled;
	}

	public void setEnabled(Short enabled) {
		this.enabled = enabled;
	}

	public Integer getWorkflow() {
		return workflow;
	}

	public void setWorkflow(Integer workflow) {
		this.workflow = workflow;
	}

	public String getPro_code() {
		return pro_code;
	}

	public void setPro_code(String pro_code) {
		this.pro_code = pro_code;
	}

	public Integer getManager() {
		return manager;
	}

	public void setManager(Integer manager) {
		this.manager = manager;
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getPro_pm() {
		return pro_pm;
	}

	public void setPro_pm(String pro_pm) {
		this.pro_pm = pro_pm;
	}

	public String getPro_testManager() {
		return pro_testManager;
	}

	public void setPro_testManager(String pro_testManager) {
		this.pro_testManager = pro_testManager;
	}

	public String getPro_info() {
		return pro_info;
	}

	public void setPro_info(String pro_info) {
		this.pro_info = pro_info;
	}

	public Integer getPro_type() {
		return pro_type;
	}

	public void setPro_type(Integer pro_type) {
		this.pro_type = pro_type;
	}

	public Integer getPro_scope() {
		return pro_scope;
	}

	public void setPro_scope(Integer pro_scope) {
		this.pro_scope = pro_scope;
	}

	public Integer getPro_parent_system() {
		return pro_parent_system;
	}

	public void setPro_parent_system(Integer pro_parent_system) {
		this.pro_parent_system = pro_parent_system;
	}

	public String getPro_pm_phone() {
		return pro_pm_phone;
	}

	public void setPro_pm_phone(String pro_pm_phone) {
		this.pro_pm_phone = pro_pm_phone;
	}

	public Integer getPro_test_type() {
		return pro_test_type;
	}

	public void setPro_test_type(Integer pro_test_type) {
		this.pro_test_type = pro_test_type;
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

	public String getPro_testResouce() {
		return pro_testResouce;
	}

	public void setPro_testResouce(String pro_testResouce) {
		this.pro_testResouce = pro_testResouce;
	}

	public String getPro_tm_phone() {
		return pro_tm_phone;
	}

	public void setPro_tm_phone(String pro_tm_phone) {
		this.pro_tm_phone = pro_tm_phone;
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

	public Integer getPro_person_number() {
		return pro_person_number;
	}

	public void setPro_person_number(Integer pro_person_number) {
		this.pro_person_number = pro_person_number;
	}

	public String getPro_req_code() {
		return pro_req_code;
	}

	public void setPro_req_code(String pro_req_code) {
		this.pro_req_code = pro_req_code;
	}

	public Short getViewState() {
		return viewState;
	}

	public void setViewState(Short viewState) {
		this.viewState = viewState;
	}

	public Short getAccessMin() {
		return accessMin;
	}

	public void setAccessMin(Short accessMin) {
		this.accessMin = accessMin;
	}

	public String getEps_type() {
		return eps_type;
	}

	public void setEps_type(String eps_type) {
		this.eps_type = eps_type;
	}

	public int getBugCount() {
		return bugCount;
	}

	public void setBugCount(int bugCount) {
		this.bugCount = bugCount;
	}

	public int getCaseCount() {
		return caseCount;
	}

	public void setCaseCount(int caseCount) {
		this.caseCount = caseCount;
	}

	public int getReviewPlanCount() {
		return reviewPlanCount;
	}

	public void setReviewPlanCount(int reviewPlanCount) {
		this.reviewPlanCount = reviewPlanCount;
	}

	public int getReviewCaseCount() {
		return reviewCaseCount;
	}

	public void setReviewCaseCount(int reviewCaseCount) {
		this.reviewCaseCount = reviewCaseCount;
	}

	public int getProjectCount() {
		return projectCount;
	}

	public void setProjectCount(int projectCount) {
		this.projectCount = projectCount;
	}

	public JSONArray getTaskIdTypeCount() {
		return taskIdTypeCount;
	}

	public void setTaskIdTypeCount(JSONArray taskIdTypeCount) {
		this.taskIdTypeCount = taskIdTypeCount;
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

	public String getProCalendarId() {
		return proCalendarId;
	}

	public void setProCalendarId(String proCalendarId) {
		this.proCalendarId = proCalendarId;
	}

	public boolean isTemplateIs() {
		return templateIs;
	}

	public void setTemplateIs(boolean templateIs) {
		this.templateIs = templateIs;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * A String rather than a boolean, so any yes/no test has to compare text.
	 */
	public String getReviewYesOrNo() {
		return reviewYesOrNo;
	}

	public void setReviewYesOrNo(String reviewYesOrNo) {
		this.reviewYesOrNo = reviewYesOrNo;
	}

	/**
	 * case_bug and case_req are Strings exposed as bean properties case_bug and case_req,
	 * underscore included.
	 */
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

	/**
	 * reportPeriod, emailWay and taskReportWay are free text; no allowed values are checked here.
	 */
	public String getReportPeriod() {
		return reportPeriod;
	}

	public void setReportPeriod(String reportPeriod) {
		this.reportPeriod = reportPeriod;
	}

	public String getEmailWay() {
		return emailWay;
	}

	public void setEmailWay(String emailWay) {
		this.emailWay = emailWay;
	}

	public String getTaskCodeDeId() {
		return taskCodeDeId;
	}

	public void setTaskCodeDeId(String taskCodeDeId) {
		this.taskCodeDeId = taskCodeDeId;
	}

	public String getTaskReportWay() {
		return taskReportWay;
	}

	public void setTaskReportWay(String taskReportWay) {
		this.taskReportWay = taskReportWay;
	}

	public String getTemId() {
		return temId;
	}

	public void setTemId(String temId) {
		this.temId = temId;
	}

	public String getCustomAttributeTempId() {
		return customAttributeTempId;
	}

	public void setCustomAttributeTempId(String customAttributeTempId) {
		this.customAttributeTempId = customAttributeTempId;
	}

	public int getBugFlowId() {
		return bugFlowId;
	}

	public void setBugFlowId(int bugFlowId) {
		this.bugFlowId = bugFlowId;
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

	/**
	 * Under bean naming this getter yields the property calendarUUId.
	 */
	public String getCalendarUUId() {
		return calendarUUId;
	}

	public void setCalendarUUId(String calendarUUId) {
		this.calendarUUId = calendarUUId;
	}

	public String getBugFlowName() {
		return bugFlowName;
	}

	public void setBugFlowName(String bugFlowName) {
		this.bugFlowName = bugFlowName;
	}

	public String getAttributeModuleName() {
		return attributeModuleName;
	}

	public void setAttributeModuleName(String attributeModuleName) {
		this.attributeModuleName = attributeModuleName;
	}

	/**
	 * Uses the get prefix on a primitive boolean; java.beans introspection accepts it, so the
	 * property still reads as canUpdateWorkFlow.
	 */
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

	public String getReqResponser() {
		return reqResponser;
	}

	public void setReqResponser(String reqResponser) {
		this.reqResponser = reqResponser;
	}

	public String getTemplateProjectId() {
		return templateProjectId;
	}

	public void setTemplateProjectId(String templateProjectId) {
		this.templateProjectId = templateProjectId;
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

	/**
	 * createUser is text while createDate is a Date; the two are set independently.
	 */
	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
}
