/*
 * Models one resource as a Serializable object graph: scalar attributes, direct references to
 * currency, calendar, frequency definition, creating user and another PmResource, plus seven raw
 * Set collections of related records. A new instance starts with zero-valued numeric defaults and
 * its own empty sets. The full constructor overwrites every field except id, which only setId
 * assigns. Every accessor returns or stores the reference it is given, so callers share the same
 * objects and sets with this instance rather than copies.
 */
package com.lormeria.cbod.bean;

import com.ralrivo.tc.sysuser.SysUser;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

/**
 * PmResource entity.
 */
public class PmResource implements Serializable {
	/**
	 * Never set by the full constructor, so an object built that way has a null id until setId is
	 * called.
	 */
	private String id; // 主键
	private PmCurrency pmCurrency; // manytoone 币种
	/**
	 * Typed as the enclosing class, so resources can be linked into a chain; it stays null unless
	 * a constructor argument or setPmResource supplies one.
	 */
	private PmResource pmResource; // manytoone 父资源
	private PmCalendar pmCalendar; // manytoone 日历
	private String code; // 资源编码
	private String name; // 资源名称
	private String employeCode; // 员工ID
	private String employeePost; // 岗位
	private String employeeMail; // 邮箱
	private String employeeTel; // 电话
	/**
	 * The status code is a String, so checks must compare against "0" to "3" with equals, not as
	 * integers.
	 */
	private String isActive; // 资源的状态：0：库存，1：在使用，2：已退场，3：已报废
	private String description; // 描述
	private String resourceType; // 资源===资源类型名称
	private String resourceUnit; // 资源类型===单位（计量单位），
	/**
	 * Stored as the text No or Yes; nothing here limits it to those two values, so comparisons
	 * must match the exact spelling.
	 */
	private String allowOvertime; // 允许加班：No, Yes
	/**
	 * Boxed Double starting at 0.0; a setter or constructor call with null replaces it, and a
	 * caller that unboxes it then gets a NullPointerException.
	 */
	private Double overtimeFactor = new Double(0); // 加班系数
	/**
	 * Starts at BigDecimal zero so arithmetic on a fresh instance works without a null check.
	 */
	private BigDecimal defaultUnitTimeNum = new BigDecimal(0); // 默认单位时间量
	private String autoCalculationNum; // 自动计量：No, Yes
	private String calculationFeeFromNum; //是否从数量计算工资 :No, Yes
	private String tenantId; // 公司ID
	private String isPlan; // 是否是计划资源
	private String originalId; // 原ID
	private PmFrequencyDefine pmFrequencyDefine; 	
	private SysUser sysUser; // 创建人
	private Timestamp createTime; // 创建时间
	/**
	 * Raw Set with initial capacity 0: each instance gets its own empty set, elements are untyped,
	 * and readers must cast what they take out.
	 */
	private Set pmResourceCodeRefs = new HashSet(0);
	private Set pmResourceRefRoles = new HashSet(0);
	private Set pmResQuantityPrices = new HashSet(0);
	private Set pmTaskResourceses = new HashSet(0);
	private Set pmResources = new HashSet(0);
	private Set pmRisks = new HashSet(0);//风险资源
	private Set pmIssueses = new HashSet(0);

	// Constructors

	/** default constructor */
	public PmResource() {
	}

	/** full constructor */
	public PmResource(PmCurrency pmCurrency, PmResource pmResource,
			PmCalendar pmCalendar, String code, String name, String employeCode,
			String employeePost, String employeeMail, String employeeTel,
			String isActive, String description, String resourceType,
			String resourceUnit, String allowOvertime, Double overtimeFactor,
			BigDecimal defaultUnitTimeNum, String autoCalculationNum,  String calculationFeeFromNum,String tenantId,
			String isPlan,String originalId,PmFrequencyDefine pmFrequencyDefine,SysUser sysUser,Timestamp createTime,
			Set pmResourceCodeRefs, Set pmResourceRefRoles,
			Set pmResQuantityPrices, Set pmTaskResourceses,
			Set pmResources, Set pmRisks, Set pmIssueses) {
		// The full constructor assigns every argument directly; passing null for a numeric or Set
		// argument replaces the zero or empty default with null.
		this.pmCurrency = pmCurrency;
		this.pmResource = pmResource;
		this.pmCalendar = pmCalendar;
		this.code = code;
		this.name = name;
		this.employeCode = employeCode;
		this.employeePost = employeePost;
		this.employeeMail = employeeMail;
		this.employeeTel = employeeTel;
		this.isActive = isActive;
		this.description = description;
		this.resourceType = resourceType;
		this.resourceUnit = resourceUnit;
		this.allowOvertime = allowOvertime;
		this.overtimeFactor = overtimeFactor;
		this.defaultUnitTimeNum = defaultUnitTimeNum;
		this.autoCalculationNum = autoCalculationNum;
		this.calculationFeeFromNum =calculationFeeFromNum;
		this.tenantId = tenantId;
		this.isPlan = isPlan;
		this.originalId = originalId;
		this.sysUser = sysUser;
		this.createTime = createTime;
		this.pmFrequencyDefine = pmFrequencyDefine;
		// Sets are stored by reference, so the caller's Set and this object's field stay the same
		// instance after construction.
		this.pmResourceCodeRefs = pmResourceCodeRefs;
		this.pmResourceRefRoles = pmResourceRefRoles;
		this.pmResQuantityPrices = pmResQuantityPrices;
		this.pmTaskResourceses = pmTaskResourceses;
		this.pmResources = pmResources;
		this.pmRisks = pmRisks;
		this.pmIssueses = pmIssueses;
	}

	// Property accessors

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public PmCurrency getPmCurrency() {
		return this.pmCurrency;
	}

	public void setPmCurrency(PmCurrency pmCurrency) {
		this.pmCurrency = pmCurrency;
	}

	public PmResource getPmResource() {
		return this.pmResource;
	}

	public void setPmResource(PmResource pmResource) {
		this.pmResource = pmResource;
	}

	public PmCalendar getPmCalendar() {
		return this.pmCalendar;
	}

	public void setPmCalendar(PmCalendar pmCalendar) {
		this.pmCalendar = pmCalendar;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmployeCode() {
		return this.employeCode;
	}

	public void setEmployeCode(String employeCode) {
		this.employeCode = employeCode;
	}

	public String getEmployeePost() {
		return this.employeePost;
	}

	public void setEmployeePost(String employeePost) {
		this.employeePost = employeePost;
	}

	public String getEmployeeMail() {
		return this.employeeMail;
	}

	public void setEmployeeMail(String employeeMail) {
		this.employeeMail = employeeMail;
	}

	public String getEmployeeTel() {
		return this.employeeTel;
	}

	public void setEmployeeTel(String employeeTel) {
		this.employeeTel = employeeTel;
	}

	public String getIsActive() {
		return this.isActive;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getResourceType() {
		return this.resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getResourceUnit() {
		return this.resourceUnit;
	}

	public void setResourceUnit(String resourceUnit) {
		this.resourceUnit = resourceUnit;
	}

	public String getAllowOvertime() {
		return this.allowOvertime;
	}

	public void setAllowOvertime(String allowOvertime) {
		this.allowOvertime = allowOvertime;
	}

	/**
	 * May return null after setOvertimeFactor(null) or a null constructor argument, despite the
	 * 0.0 default.
	 */
	public Double getOvertimeFactor() {
		return this.overtimeFactor;
	}

	public void setOvertimeFactor(Double overtimeFactor) {
		this.overtimeFactor = overtimeFactor;
	}

	/**
	 * Returns the stored BigDecimal; since BigDecimal is immutable, callers cannot alter the value
	 * held here.
	 */
	public BigDecimal getDefaultUnitTimeNum() {
		return this.defaultUnitTimeNum;
	}

	public void setDefaultUnitTimeNum(BigDecimal defaultUnitTimeNum) {
		this.defaultUnitTimeNum = defaultUnitTimeNum;
	}

	public String getAutoCalculationNum() {
		return this.autoCalculationNum;
	}

	public void setAutoCalculationNum(String autoCalculationNum) {
		this.autoCalculationNum = autoCalculationNum;
	}
	
	public String getCalculationFeeFromNum() {
		return calculationFeeFromNum;
	}

	public void setCalculationFeeFromNum(String calculationFeeFromNum) {
		this.calculationFeeFromNum = calculationFeeFromNum;
	}
	public String getTenantId() {
		return this.tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getIsPlan() {
		return this.isPlan;
	}

	public void setIsPlan(String isPlan) {
		this.isPlan = isPlan;
	}

	public String getOriginalId() {
		return this.originalId;
	}

	public void setOriginalId(String originalId) {
		this.originalId = originalId;
	}

	/**
	 * Returns the live set, so adding or removing elements through it changes this resource's
	 * collection directly.
	 */
	public Set getPmResourceCodeRefs() {
		return this.pmResourceCodeRefs;
	}

	public PmFrequencyDefine getPmFrequencyDefine() {
		return pmFrequencyDefine;
	}

	/**
	 * Null unless a constructor argument or setSysUser provides a user.
	 */
	public SysUser getSysUser() {
		return sysUser;
	}

	public void setSysUser(SysUser sysUser) {
		this.sysUser = sysUser;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public void setPmFrequencyDefine(PmFrequencyDefine pmFrequencyDefine) {
		this.pmFrequencyDefine = pmFrequencyDefine;
	}

	/**
	 * Replaces the whole set reference; the earlier set is no longer held by this object.
	 */
	public void setPmResourceCodeRefs(Set pmResourceCodeRefs) {
		this.pmResourceCodeRefs = pmResourceCodeRefs;
	}

	public Set getPmResourceRefRoles() {
		return this.pmResourceRefRoles;
	}

	public void setPmResourceRefRoles(Set pmResourceRefRoles) {
		this.pmResourceRefRoles = pmResourceRefRoles;
	}

	/**
	 * Same live-set behaviour as the other Set getters: changes made through the result are
	 * changes to this object.
	 */
	public Set getPmResQuantityPrices() {
		return this.pmResQuantityPrices;
	}

	public void setPmResQuantityPrices(Set pmResQuantityPrices) {
		this.pmResQuantityPrices = pmResQuantityPrices;
	}

	public Set getPmTaskResourceses() {
		return this.pmTaskResourceses;
	}

	public void setPmTaskResourceses(Set pmTaskResourceses) {
		this.pmTaskResourceses = pmTaskResourceses;
	}

	/**
	 * Holds PmResource-related entries untyped; nothing here ties its contents to the pmResource
	 * field.
	 */
	public Set getPmResources() {
		return this.pmResources;
	}

	public void setPmResources(Set pmResources) {
		this.pmResources = pmResources;
	}

	public Set getPmRisks() {
		return this.pmRisks;
	}

	public void setPmRisks(Set pmRisks) {
		this.pmRisks = pmRisks;
	}

	public Set getPmIssueses() {
		return this.pmIssueses;
	}

	public void setPmIssueses(Set pmIssueses) {
		this.pmIssueses = pmIssueses;
	}

	
}
