/*
 * Node of a project hierarchy. It holds planned and actual dates and durations, completion
 * figures, budgeted and actual resource quantities and hours, cost strings, colour and error
 * markers, people and review fields, and per-node counts. Nodes form a tree through parentId and
 * the children list, and each node keeps its own list of PmResQuantityPriceDto resource rows.
 * Every member is a plain field with a getter and a setter, so whoever fills the object computes
 * any totals, percentages or colours. The class keeps no link between related fields, such as a
 * Date and its String form.
 */
package com.lormeria.cbod.bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EpsForPortDto {

    private String id;//id
    private String epsId;//实例ID
    private String epsName;//实例名称
    private String code; //实例代码
    private Date startDate;//计划开始时间
    private Date finishDate;//计划结束时间
    private Date actualStartDate;//实际开始时间
    private Date actualFinishDate;//实际结束时间
    /**
     * originalDuration and actualDuration are BigDecimal and stay null until set; nothing here
     * computes them from the dates above.
     */
    private BigDecimal originalDuration;//计划工期
    private BigDecimal actualDuration;//实际工期
    private String defCalendar;
    private BigDecimal completePercent;
    private String parentId;//父结点Id
    private String eps_type;//实例类型
    private String  status; //项目状态

    /**
     * The static constant is shared by all instances and is exposed through getSerialversionuid;
     * it carries no per-node data.
     */
    private static final long serialVersionUID = -5437524143751157279L;
    /**
     * Both lists start empty, so a new node can take child nodes and resource rows through the
     * getters without a setter call. The getters return the live lists, so adding to them changes
     * this node.
     */
    private List<EpsForPortDto> children = new ArrayList<EpsForPortDto>();
    private List<PmResQuantityPriceDto> resourceList = new ArrayList<PmResQuantityPriceDto>();
    /**
     * Quantity and hour fields are BigDecimal and null until set, so any sum over nodes has to
     * treat a missing value separately from zero.
     */
    private BigDecimal nonlabor_num_budget;//非人力预计数量
    private BigDecimal nonlabor_num_actual;//非人力实际数量
    private BigDecimal hours_budget;//人力资源预计小时
    private BigDecimal hours_actual;//人力资源实际小时
    private String num_type;//资源类型
    /**
     * This boxed Integer starts at 0, so getErrorFlag returns 0 rather than null until
     * setErrorFlag replaces it, possibly with null.
     */
    private Integer errorFlag = 0;//标记红色颜色

    /**
     * Costs are Strings, not BigDecimal, so any formatting or arithmetic on them happens in the
     * code that sets or reads them.
     */
    private String budgetCost; //预计费用
    private String actualCost; //实际费用

    private String colorType; //颜色状态(waring--黄色 error--红色)

    /**
     * Both percentages are primitive floats that default to 0. They are separate from
     * completePercent, which is a BigDecimal, and nothing here recomputes one from another.
     */
    private float durationCompletePercent; //工期完成率

    private float dateCompletePercent; //时间进度完成率

    /**
     * Primitive int, so an unset reporting mode reads 0; AllprojectDto carries a field with the
     * same name and type.
     */
    private int taskReportWay;
    
    private String reviewYesOrNo;
    
    private int projectC;
    /**
     * startDateStr and finishDateStr are separate from startDate and finishDate; setting a Date
     * does not update its String form, and setting the String does not update the Date.
     */
    private String startDateStr;
    
    private String  createUser;
    
    private String createUserName;
    
    private String responsibleUser;//责任君
    public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getStartDateStr() {
		return startDateStr;
	}

	public void setStartDateStr(String startDateStr) {
		this.startDateStr = startDateStr;
	}

	public String getFinishDateStr() {
		return finishDateStr;
	}

	public void setFinishDateStr(String finishDateStr) {
		this.finishDateStr = finishDateStr;
	}

	/**
	 * Declared after the accessors that use it, which Java allows because field order in a class
	 * body does not affect access from methods.
	 */
	private String finishDateStr;
    /**
     * These counters are primitive ints and read back as 0 when never set, so a zero cannot be
     * told apart from a missing value.
     */
    private int bugC;
    private int runCaseC;
    private int reviewCaseC;
    private int reviewPlanC;
    private String manager;
    /**
     * reqResponser and reqResponserName are set independently, as are createUser and
     * createUserName; nothing here keeps the two values of each pair in step.
     */
    private String reqResponser;
    private String reqResponserName;
    
    public int getProjectC() {
		return projectC;
	}

	public void setProjectC(int projectC) {
		this.projectC = projectC;
	}

	public int getBugC() {
		return bugC;
	}

	public void setBugC(int bugC) {
		this.bugC = bugC;
	}

	public int getRunCaseC() {
		return runCaseC;
	}

	public void setRunCaseC(int runCaseC) {
		this.runCaseC = runCaseC;
	}

	public int getReviewCaseC() {
		return reviewCaseC;
	}

	public void setReviewCaseC(int reviewCaseC) {
		this.reviewCaseC = reviewCaseC;
	}

	public int getReviewPlanC() {
		return reviewPlanC;
	}

	public void setReviewPlanC(int reviewPlanC) {
		this.reviewPlanC = reviewPlanC;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public String getReqResponser() {
		return reqResponser;
	}

	public void setReqResponser(String reqResponser) {
		this.reqResponser = reqResponser;
	}

	public String getReqResponserName() {
		return reqResponserName;
	}

	public void setReqResponserName(String reqResponserName) {
		this.reqResponserName = reqResponserName;
	}

	public String getReviewYesOrNo() {
		return reviewYesOrNo;
	}

	public void setReviewYesOrNo(String reviewYesOrNo) {
		this.reviewYesOrNo = reviewYesOrNo;
	}

	public String getNum_type() {
        return num_type;
    }

    /**
     * Setters for the underscore-named fields assign without this because the parameter names
     * differ from the field names.
     */
    public void setNum_type(String numType) {
        num_type = numType;
    }

    public BigDecimal getHours_budget() {
        return hours_budget;
    }

    public void setHours_budget(BigDecimal hoursBudget) {
        hours_budget = hoursBudget;
    }

    public BigDecimal getHours_actual() {
        return hours_actual;
    }

    public void setHours_actual(BigDecimal hoursActual) {
        hours_actual = hoursActual;
    }

    public BigDecimal getNonlabor_num_actual() {
        return nonlabor_num_actual;
    }

    public void setNonlabor_num_actual(BigDecimal nonlaborNumActual) {
        nonlabor_num_actual = nonlaborNumActual;
    }

    public BigDecimal getNonlabor_num_budget() {
        return nonlabor_num_budget;
    }

    public void setNonlabor_num_budget(BigDecimal nonlaborNumBudget) {
        nonlabor_num_budget = nonlaborNumBudget;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEpsId() {
        return epsId;
    }

    public void setEpsId(String epsId) {
        this.epsId = epsId;
    }

    public String getEpsName() {
        return epsName;
    }

    public void setEpsName(String epsName) {
        this.epsName = epsName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    public Date getActualStartDate() {
        return actualStartDate;
    }

    public void setActualStartDate(Date actualStartDate) {
        this.actualStartDate = actualStartDate;
    }

    public Date getActualFinishDate() {
        return actualFinishDate;
    }

    public void setActualFinishDate(Date actualFinishDate) {
        this.actualFinishDate = actualFinishDate;
    }

    public BigDecimal getOriginalDuration() {
        return originalDuration;
    }

    public void setOriginalDuration(BigDecimal originalDuration) {
        this.originalDuration = originalDuration;
    }

    public BigDecimal getActualDuration() {
        return actualDuration;
    }

    public void setActualDuration(BigDecimal actualDuration) {
        this.actualDuration = actualDuration;
    }

    public String getDefCalendar() {
        return defCalendar;
    }

    public void setDefCalendar(String defCalendar) {
        this.defCalendar = defCalendar;
    }

    public BigDecimal getCompletePercent() {
        return completePercent;
    }

    public void setCompletePercent(BigDecimal completePercent) {
        this.completePercent = completePercent;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public List<EpsForPortDto> getChildren() {
        return children;
    }

    /**
     * This replaces the whole list; passing null makes later getChildren().add calls throw
     * NullPointerException.
     */
    public void setChildren(List<EpsForPortDto> children) {
        this.children = children;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getEps_type() {
        return eps_type;
    }

    public void setEps_type(String epsType) {
        eps_type = epsType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<PmResQuantityPriceDto> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<PmResQuantityPriceDto> resourceList) {
        this.resourceList = resourceList;
    }

    public String getBudgetCost() {
        return budgetCost;
    }

    public void setBudgetCost(String budgetCost) {
        this.budgetCost = budgetCost;
    }

    public String getActualCost() {
        return actualCost;
    }

    public void setActualCost(String actualCost) {
        this.actualCost = actualCost;
    }

    public String getColorType() {
        return colorType;
    }

    public void setColorType(String colorType) {
        this.colorType = colorType;
    }

    public float getDurationCompletePercent() {
        return durationCompletePercent;
    }

    public void setDurationCompletePercent(float durationCompletePercent) {
        this.durationCompletePercent = durationCompletePercent;
    }

    public float getDateCompletePercent() {
        return dateCompletePercent;
    }

    public void setDateCompletePercent(float dateCompletePercent) {
        this.dateCompletePercent = dateCompletePercent;
    }

	public int getTaskReportWay() {
		return taskReportWay;
	}

	public void setTaskReportWay(int taskReportWay) {
		this.taskReportWay = taskReportWay;
	}

    public Integer getErrorFlag() {
        return errorFlag;
    }

    public void setErrorFlag(Integer errorFlag) {
        this.errorFlag = errorFlag;
    }

	public String getResponsibleUser() {
		return responsibleUser;
	}

	public void setResponsibleUser(String responsibleUser) {
		this.responsibleUser = responsibleUser;
	}
}
