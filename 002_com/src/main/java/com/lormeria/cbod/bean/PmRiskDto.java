/*
 * Carries one risk record as a mutable bean in which almost every value is held as a String,
 * including dates, probabilities, hours and prices, so any parsing or arithmetic happens in the
 * code that reads it. The fields fall into three groups: snake_case record values, camelCase
 * values such as names and current and impact prices, and a group of title, detail, submitter and
 * state values. Nested data is held in two lists, one of resource beans and one of further risk
 * beans, and in a date-keyed amount map. The only method with logic, setRiskToProblem, copies
 * submitter and project values into a new PmProblemDto.
 */
package com.lormeria.cbod.bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PmRiskDto {
	/**
	 * The identifier is kept as a String; nothing in this class checks or generates it.
	 */
	private String id;
	private String name;
	private String description;
	private String control_plan;
	/**
	 * Project identifier as text. setRiskToProblem parses it with Integer.parseInt, so before that
	 * call it must hold a whole number in int range; otherwise the call throws
	 * NumberFormatException, including when the value is null.
	 */
	private String project_id;
	private String wbs_id;
	private String rbs_id;
	private String responsible;
	private String risk_type;
	/**
	 * status is a String while the later state field is an int; the two are separate, and nothing
	 * here keeps them in step.
	 */
	private String status;
	private String priority;
	/**
	 * Dates in this group are held as text and no format is enforced here, so readers must agree
	 * on how to parse them.
	 */
	private String definition_date;
	private String effect_date;
	/**
	 * Probability values are stored as text with no range check; converting them to numbers is
	 * left to callers.
	 */
	private String effect_probability;
	private String probability;
	/**
	 * Effect amounts for hours, non-labour, material and other fee are text, so a blank or
	 * non-numeric value reaches callers unchanged.
	 */
	private String effect_hours;
	private String effect_nonlabor;
	private String effect_material;
	private String effect_other_fee;
	private String tenant_id;
	private String is_plan;
	private String original_id;
	
	/**
	 * Values from here down are set by callers alongside the record fields; nothing in this class
	 * derives them from the fields above.
	 */
	private String riskValue;
	private String projectName;
	private String taskName;
	private String nowValue;
	private String finishDate;
	private String projectflotation;
	private String taskFloag;
	private String finishDateByTask;
	
	private String countPrice;
	private String costType;
	private String workHour;
	
	/**
	 * Current prices are split into four cost groups. The impact fields below mirror them, with a
	 * price and a number for three of the groups.
	 */
	private String nowPersonPrice;
	private String nowNotPersonPrice;
	private String nowMaterialPrice;
	private String nowOtherPrice;
	
	private String impactPersonPrice;
	private String impactPersonNumber;
	private String impactNotPersonPrice;
	private String impactNotPersonNumber;
	private String impactMaterialPrice;
	private String impactMaterialNumber;
	private String impactOtherPrice;
	/**
	 * The other-cost group has this field instead of a Number field like the three groups above.
	 */
	private String impactCountOtherPrice;
	
	/**
	 * Starts as an empty ArrayList, so getResArray returns a usable list until setResArray
	 * replaces it, possibly with null. The getter hands out the list itself, so adding to it
	 * changes this bean.
	 */
	private List<PmResourceDto> resArray = new ArrayList<PmResourceDto>();
	/**
	 * Holds further PmRiskDto objects, so a risk can carry a nested list of risks. It starts empty
	 * and shares its reference with callers in the same way as resArray.
	 */
	private List<PmRiskDto> riskArray = new ArrayList<PmRiskDto>();
	private String risk_category;
	

	


	public String getRisk_category() {
		return risk_category;
	}

	public void setRisk_category(String risk_category) {
		this.risk_category = risk_category;
	}

	/**
	 * Amounts keyed by Date. The map is null until setEffectiveMap runs, and the setter stores the
	 * caller's map reference.
	 */
	private Map<Date,BigDecimal> effectiveMap;
	/**
	 * Unlike the text dates above, this one is a java.util.Date; it stays null until set.
	 */
	private Date riskStartDate;
	
	/**
	 * Title, detail, influence, precautions, submitter and submission values form a separate
	 * group; setRiskToProblem reads only submitterId and submitDate from it.
	 */
	private String title;
	private String detail;
	private String influence;
	private String precautions;
	private String submitter;
	/**
	 * Primitive fields such as submitterId, level and state default to 0, and change defaults to
	 * false, when never set. A zero submitterId therefore cannot be told apart from an unset one.
	 */
	private int submitterId;
	private String submitDate;
	private int level;
	private int state;
	private boolean change;
	private String stage;

	public String getImpactCountOtherPrice() {
		return impactCountOtherPrice;
	}

	public void setImpactCountOtherPrice(String impactCountOtherPrice) {
		this.impactCountOtherPrice = impactCountOtherPrice;
	}

	public String getNowOtherPrice() {
		return nowOtherPrice;
	}

	public void setNowOtherPrice(String nowOtherPrice) {
		this.nowOtherPrice = nowOtherPrice;
	}


	public String getWorkHour() {
		return workHour;
	}

	public void setWorkHour(String workHour) {
		this.workHour = workHour;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getControl_plan() {
		return control_plan;
	}
	public void setControl_plan(String control_plan) {
		this.control_plan = control_plan;
	}
	public String getProject_id() {
		return project_id;
	}
	public void setProject_id(String project_id) {
		this.project_id = project_id;
	}
	public String getWbs_id() {
		return wbs_id;
	}
	public void setWbs_id(String wbs_id) {
		this.wbs_id = wbs_id;
	}
	public String getRbs_id() {
		return rbs_id;
	}
	public void setRbs_id(String rbs_id) {
		this.rbs_id = rbs_id;
	}
	public String getResponsible() {
		return responsible;
	}
	public void setResponsible(String responsible) {
		this.responsible = responsible;
	}
	public String getRisk_type() {
		return risk_type;
	}
	public void setRisk_type(String risk_type) {
		this.risk_type = risk_type;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getPriority() {
		return priority;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public String getDefinition_date() {
		return definition_date;
	}
	public void setDefinition_date(String definition_date) {
		this.definition_date = definition_date;
	}
	public String getEffect_date() {
		return effect_date;
	}
	public void setEffect_date(String effect_date) {
		this.effect_date = effect_date;
	}
	public String getEffect_probability() {
		return effect_probability;
	}
	public void setEffect_probability(String effect_probability) {
		this.effect_probability = effect_probability;
	}
	public String getEffect_hours() {
		return effect_hours;
	}
	public void setEffect_hours(String effect_hours) {
		this.effect_hours = effect_hours;
	}
	public String getEffect_nonlabor() {
		return effect_nonlabor;
	}
	public void setEffect_nonlabor(String effect_nonlabor) {
		this.effect_nonlabor = effect_nonlabor;
	}
	public String getEffect_material() {
		return effect_material;
	}
	public void setEffect_material(String effect_material) {
		this.effect_material = effect_material;
	}
	public String getEffect_other_fee() {
		return effect_other_fee;
	}
	public void setEffect_other_fee(String effect_other_fee) {
		this.effect_other_fee = effect_other_fee;
	}
	public String getTenant_id() {
		return tenant_id;
	}
	public void setTenant_id(String tenant_id) {
		this.tenant_id = tenant_id;
	}
	public String getIs_plan() {
		return is_plan;
	}
	public void setIs_plan(String is_plan) {
		this.is_plan = is_plan;
	}
	public String getOriginal_id() {
		return original_id;
	}
	public void setOriginal_id(String original_id) {
		this.original_id = original_id;
	}
	public String getRiskValue() {
		return riskValue;
	}
	public void setRiskValue(String riskValue) {
		this.riskValue = riskValue;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getFinishDate() {
		return finishDate;
	}
	public void setFinishDate(String finishDate) {
		this.finishDate = finishDate;
	}
	public String getProjectflotation() {
		return projectflotation;
	}
	public void setProjectflotation(String projectflotation) {
		this.projectflotation = projectflotation;
	}

	public String getCountPrice() {
		return countPrice;
	}

	public void setCountPrice(String countPrice) {
		this.countPrice = countPrice;
	}

	public String getNowValue() {
		return nowValue;
	}

	public void setNowValue(String nowValue) {
		this.nowValue = nowValue;
	}

	public String getCostType() {
		return costType;
	}

	public void setCostType(String costType) {
		this.costType = costType;
	}

	public String getNowPersonPrice() {
		return nowPersonPrice;
	}

	public void setNowPersonPrice(String nowPersonPrice) {
		this.nowPersonPrice = nowPersonPrice;
	}

	public String getNowNotPersonPrice() {
		return nowNotPersonPrice;
	}

	public void setNowNotPersonPrice(String nowNotPersonPrice) {
		this.nowNotPersonPrice = nowNotPersonPrice;
	}

	public String getNowMaterialPrice() {
		return nowMaterialPrice;
	}

	public void setNowMaterialPrice(String nowMaterialPrice) {
		this.nowMaterialPrice = nowMaterialPrice;
	}

	public String getImpactPersonPrice() {
		return impactPersonPrice;
	}

	public void setImpactPersonPrice(String impactPersonPrice) {
		this.impactPersonPrice = impactPersonPrice;
	}

	public String getImpactNotPersonPrice() {
		return impactNotPersonPrice;
	}

	public void setImpactNotPersonPrice(String impactNotPersonPrice) {
		this.impactNotPersonPrice = impactNotPersonPrice;
	}

	public String getImpactMaterialPrice() {
		return impactMaterialPrice;
	}

	public void setImpactMaterialPrice(String impactMaterialPrice) {
		this.impactMaterialPrice = impactMaterialPrice;
	}

	public String getProbability() {
		return probability;
	}

	public void setProbability(String probability) {
		this.probability = probability;
	}

	public String getTaskFloag() {
		return taskFloag;
	}

	public void setTaskFloag(String taskFloag) {
		this.taskFloag = taskFloag;
	}
	
	public String getFinishDateByTask() {
		return finishDateByTask;
	}

	public String getImpactOtherPrice() {
		return impactOtherPrice;
	}

	public void setImpactOtherPrice(String impactOtherPrice) {
		this.impactOtherPrice = impactOtherPrice;
	}

	public void setFinishDateByTask(String finishDateByTask) {
		this.finishDateByTask = finishDateByTask;
	}

	public List<PmRiskDto> getRiskArray() {
		return riskArray;
	}

	public void setRiskArray(List<PmRiskDto> riskArray) {
		this.riskArray = riskArray;
	}

	public String getImpactPersonNumber() {
		return impactPersonNumber;
	}

	public void setImpactPersonNumber(String impactPersonNumber) {
		this.impactPersonNumber = impactPersonNumber;
	}

	public String getImpactNotPersonNumber() {
		return impactNotPersonNumber;
	}

	public void setImpactNotPersonNumber(String impactNotPersonNumber) {
		this.impactNotPersonNumber = impactNotPersonNumber;
	}

	public String getImpactMaterialNumber() {
		return impactMaterialNumber;
	}

	public void setImpactMaterialNumber(String impactMaterialNumber) {
		this.impactMaterialNumber = impactMaterialNumber;
	}

	public List<PmResourceDto> getResArray() {
		return resArray;
	}

	public void setResArray(List<PmResourceDto> resArray) {
		this.resArray = resArray;
	}

	public Map<Date, BigDecimal> getEffectiveMap() {
		return effectiveMap;
	}

	public void setEffectiveMap(Map<Date, BigDecimal> effectiveMap) {
		this.effectiveMap = effectiveMap;
	}

	public Date getRiskStartDate() {
		return riskStartDate;
	}

	public void setRiskStartDate(Date riskStartDate) {
		this.riskStartDate = riskStartDate;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getInfluence() {
		return influence;
	}
	public void setInfluence(String influence) {
		this.influence = influence;
	}
	public String getPrecautions() {
		return precautions;
	}
	public void setPrecautions(String precautions) {
		this.precautions = precautions;
	}
	public String getSubmitter() {
		return submitter;
	}
	public void setSubmitter(String submitter) {
		this.submitter = submitter;
	}
	public int getSubmitterId() {
		return submitterId;
	}
	public void setSubmitterId(int submitterId) {
		this.submitterId = submitterId;
	}
	public String getSubmitDate() {
		return submitDate;
	}
	public void setSubmitDate(String submitDate) {
		this.submitDate = submitDate;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public boolean isChange() {
		return change;
	}
	public void setChange(boolean change) {
		this.change = change;
	}
	public String getStage() {
		return stage;
	}
	public void setStage(String stage) {
		this.stage = stage;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	/**
	 * Builds a new PmProblemDto and copies only submitterId, submitDate and project_id onto it;
	 * every other problem value stays as PmProblemDto starts it. Because project_id is a String
	 * here but is passed as an int, Integer.parseInt runs first. For example, "42" becomes 42,
	 * while null, "" or "4a" throw NumberFormatException before anything is returned. Despite the
	 * set prefix, the method changes nothing on this bean.
	 */
	public PmProblemDto setRiskToProblem(){
		PmProblemDto  pmproblem = new PmProblemDto();
		pmproblem.setSubmitterId(submitterId);
		pmproblem.setSubmitDate(submitDate);
		pmproblem.setProject_id(Integer.parseInt(project_id));
		return pmproblem;
	}

}
