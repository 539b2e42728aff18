/*
 * Flattens resource attributes and related values into one object of mostly String fields:
 * creator, role, department, price settings, task and risk links, and effort figures. Values that
 * PmResource keeps as Double, BigDecimal or Timestamp appear here as text, so moving data between
 * the two needs parsing or formatting. Three effort fields are BigDecimal starting at zero, and
 * total plus list let one instance also carry a count and a list of other PmResourceDto objects.
 * Every member is a plain getter or setter with no conversion or validation.
 */
package com.lormeria.cbod.bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PmResourceDto {

	private String id;//资源ID
	private String code;//资源编码
	private String name;//资源名称
	private String employe_code;//员工编码
	private String employee_post;//岗位
	private String employee_mail;//邮箱
	private String employee_tel;//电话号码
	/**
	 * Same status codes as PmResource.isActive, held as text, so they must be compared with
	 * equals.
	 */
	private String is_active;//是否启用(状态) 0：库存，1：在使用，2：已退场，3：已报废
	private String description;//描述
	private String parent_id;//父节点
	private String resource_type;//资源类型
	private String resource_unit;//资源类型单位
	private String unit_Id;//资源类型单位ID
	private String currency_id;//资源货币ID
	private String allow_overtime;//是否允许加班
	/**
	 * Text here but a Double in PmResource, so converting needs Double.valueOf, which throws on an
	 * empty or non-numeric string.
	 */
	private String overtime_factor;//加班系数
	private String resource_calendar;//资源日历
	/**
	 * A String counterpart of PmResource.defaultUnitTimeNum; new BigDecimal on this text fails for
	 * null or "".
	 */
	private String default_unit_time_num;//默认投入量 默认单位时间量
	private String auto_calculation_num;//是否自动计量
	private String calculation_fee_from_num;//是否从数量计算费用
	private String user_id;//创建人
	private String tenant_id;//公司Id
	private String frequency_define_id;//频率定义ID
	private String is_plan;//是否是计划资源
	private String original_id;//原始资源ID
	/**
	 * Held as text, unlike the Timestamp in PmResource, so any date format is accepted without
	 * checking.
	 */
	private String create_time;//创建时间
	private String milestone_parent_id;//里程碑父节点ID
	private String userName;//用户名
	private String roleName;//角色名
	private String price_unit;//单位
	private String effective_date;//启用日期
	private String max_unit_time_num;//最大投入
	/**
	 * A String here but a BigDecimal in PmResQuantityPriceDto; copying between them means new
	 * BigDecimal(riskUseNum), which throws NumberFormatException on non-numeric text.
	 */
	private String riskUseNum;//风险投入
	private	String taskId;//任务ID
	private	String riskId;//风险ID
	/**
	 * Built from the string "0", giving a non-null zero with scale 0, so sums over fresh instances
	 * start from zero without null checks.
	 */
	private BigDecimal budgetNumber = new BigDecimal("0");// 预计投入工时EffortNumber
	/**
	 * Same zero default as budgetNumber; setWorkHour(null) removes it.
	 */
	private BigDecimal workHour = new BigDecimal("0");//实际投入工时ActualNumber
	private BigDecimal actualNumber = new BigDecimal("0");//实际投入
	private	String riskResId;//风险资源ID
	private String loginId;// 登录ID
	/**
	 * A plain int starting at 0 that no method keeps in step with list, so total and list.size()
	 * can differ.
	 */
	private int total;//总的纪录数
	/**
	 * Each instance gets its own empty ArrayList, so getList() returns a non-null list unless
	 * setList(null) was called.
	 */
	private List<PmResourceDto> list = new ArrayList<PmResourceDto>();

	private String roleId;//角色Id
	private	String departId;//部门Id
	
	public String getLoginId() {
		return loginId;
	}
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEmploye_code() {
		return employe_code;
	}
	/**
	 * The parameter is camelCase while the field is snake_case; only the getter and setter names
	 * decide how mapping tools see this property.
	 */
	public void setEmploye_code(String employeCode) {
		employe_code = employeCode;
	}
	public String getEmployee_post() {
		return employee_post;
	}
	public void setEmployee_post(String employeePost) {
		employee_post = employeePost;
	}
	public String getEmployee_mail() {
		return employee_mail;
	}
	public void setEmployee_mail(String employeeMail) {
		employee_mail = employeeMail;
	}
	public String getEmployee_tel() {
		return employee_tel;
	}
	public void setEmployee_tel(String employeeTel) {
		employee_tel = employeeTel;
	}
	public String getIs_active() {
		return is_active;
	}
	public void setIs_active(String isActive) {
		is_active = isActive;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getParent_id() {
		return parent_id;
	}
	public void setParent_id(String parentId) {
		parent_id = parentId;
	}
	public String getResource_type() {
		return resource_type;
	}
	public void setResource_type(String resourceType) {
		resource_type = resourceType;
	}
	public String getResource_unit() {
		return resource_unit;
	}
	public void setResource_unit(String resourceUnit) {
		resource_unit = resourceUnit;
	}
	public String getCurrency_id() {
		return currency_id;
	}
	public void setCurrency_id(String currencyId) {
		currency_id = currencyId;
	}
	public String getAllow_overtime() {
		return allow_overtime;
	}
	public void setAllow_overtime(String allowOvertime) {
		allow_overtime = allowOvertime;
	}
	public String getOvertime_factor() {
		return overtime_factor;
	}
	public void setOvertime_factor(String overtimeFactor) {
		overtime_factor = overtimeFactor;
	}
	public String getResource_calendar() {
		return resource_calendar;
	}
	public void setResource_calendar(String resourceCalendar) {
		resource_calendar = resourceCalendar;
	}
	public String getDefault_unit_time_num() {
		return default_unit_time_num;
	}
	public void setDefault_unit_time_num(String defaultUnitTimeNum) {
		default_unit_time_num = defaultUnitTimeNum;
	}
	public String getAuto_calculation_num() {
		return auto_calculation_num;
	}
	public void setAuto_calculation_num(String autoCalculationNum) {
		auto_calculation_num = autoCalculationNum;
	}
	public String getCalculation_fee_from_num() {
		return calculation_fee_from_num;
	}
	public void setCalculation_fee_from_num(String calculationFeeFromNum) {
		calculation_fee_from_num = calculationFeeFromNum;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String userId) {
		user_id = userId;
	}
	public String getTenant_id() {
		return tenant_id;
	}
	public void setTenant_id(String tenantId) {
		tenant_id = tenantId;
	}
	public String getFrequency_define_id() {
		return frequency_define_id;
	}
	public void setFrequency_define_id(String frequencyDefineId) {
		frequency_define_id = frequencyDefineId;
	}
	public String getIs_plan() {
		return is_plan;
	}
	public void setIs_plan(String isPlan) {
		is_plan = isPlan;
	}
	public String getOriginal_id() {
		return original_id;
	}
	public void setOriginal_id(String originalId) {
		original_id = originalId;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String createTime) {
		create_time = createTime;
	}
	public String getMilestone_parent_id() {
		return milestone_parent_id;
	}
	public void setMilestone_parent_id(String milestoneParentId) {
		milestone_parent_id = milestoneParentId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getRoleName() {
		return roleName;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public String getPrice_unit() {
		return price_unit;
	}
	public void setPrice_unit(String priceUnit) {
		price_unit = priceUnit;
	}
	public String getEffective_date() {
		return effective_date;
	}
	public void setEffective_date(String effectiveDate) {
		effective_date = effectiveDate;
	}
	public String getMax_unit_time_num() {
		return max_unit_time_num;
	}
	public void setMax_unit_time_num(String maxUnitTimeNum) {
		max_unit_time_num = maxUnitTimeNum;
	}
	public String getRiskId() {
		return riskId;
	}
	public void setRiskId(String riskId) {
		this.riskId = riskId;
	}
	public String getRiskUseNum() {
		return riskUseNum;
	}
	public void setRiskUseNum(String riskUseNum) {
		this.riskUseNum = riskUseNum;
	}
	public BigDecimal getBudgetNumber() {
		return budgetNumber;
	}
	/**
	 * Accepts null and so can undo the zero default that arithmetic callers may rely on.
	 */
	public void setBudgetNumber(BigDecimal budgetNumber) {
		this.budgetNumber = budgetNumber;
	}
	public BigDecimal getWorkHour() {
		return workHour;
	}
	public void setWorkHour(BigDecimal workHour) {
		this.workHour = workHour;
	}
	public String getRiskResId() {
		return riskResId;
	}
	public void setRiskResId(String riskResId) {
		this.riskResId = riskResId;
	}
	public String getUnit_Id() {
		return unit_Id;
	}
	public void setUnit_Id(String unitId) {
		unit_Id = unitId;
	}
	/**
	 * Returns whatever setTotal stored, not a count of list.
	 */
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	/**
	 * Returns the live list, so adding elements through the result changes this object's contents.
	 */
	public List<PmResourceDto> getList() {
		return list;
	}
	/**
	 * Replaces the list reference; the caller's list becomes this object's list, shared rather
	 * than copied.
	 */
	public void setList(List<PmResourceDto> list) {
		this.list = list;
	}
	public BigDecimal getActualNumber() {
		return actualNumber;
	}
	public void setActualNumber(BigDecimal actualNumber) {
		this.actualNumber = actualNumber;
	}
	public String getRoleId() {
		return roleId;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public String getDepartId() {
		return departId;
	}
	public void setDepartId(String departId) {
		this.departId = departId;
	}
}
