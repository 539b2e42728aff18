/*
 * Holds one fee line attached to a task, combining text identifiers and descriptors with
 * BigDecimal quantities, prices, amounts and a completion percent. Every BigDecimal field starts
 * at zero, so its getter returns zero instead of null until a setter replaces it, while every
 * String field starts null. Accessors only read and write their own field, and nothing recomputes
 * one amount from another.
 */
package com.lormeria.cbod.bean;

import java.math.BigDecimal;

/**
 * Built through the implicit no-argument constructor; the zero defaults are assigned as part of
 * construction, before any setter runs.
 */
public class PmTaskOtherFeeDto {
    /**
     * ID
     */
    private String id;
    /**
     * 名称
     */
    private String name;
    /**
     * 预算项目
     */
    private String categoryName;
    /**
     * 费用科目
     */
    private String expenseAccountId;
    /**
     * 活动ID
     */
    private String TaskId;
    /**
     * 费用描述
     */
    private String description;
    /**
     * 费用类型
     */
    private String expenseType;
    /**
     * 分摊类型
     */
    private String distributionType;
    /**
     * 预算数量
     */
    private BigDecimal budgetNum=new BigDecimal(0);
    /**
     * 预算单价
     */
    private BigDecimal price=new BigDecimal(0);
    /**
     * 预算费用
     */
    private BigDecimal budgetExpense=new BigDecimal(0);
    /**
     * 实际费用
     */
    private BigDecimal actualExpense=new BigDecimal(0);
    /**
     * 仍需费用
     */
    private BigDecimal stillNeedExpense=new BigDecimal(0);
    /**
     * 数量单位
     */
    private String units;
    /**
     * 自动计算实际
     */
    private String autoCalculateActual;
    /**
     * 原始预算
     */
    private BigDecimal originalBudget=new BigDecimal(0);
    /**
     * 计算单位
     */
    private String calculateUnits;
    /**
     * 完成百分比
     */
    private BigDecimal completePercent=new BigDecimal(0);
    /**
     * 仍需数量
     */
    private BigDecimal stillNeedNum=new BigDecimal(0);
    /**
     * 实际数量
     */
    private BigDecimal actualNum=new BigDecimal(0);
    /**
     * 完成数量
     */
    private BigDecimal completeNum=new BigDecimal(0);
    /**
     * 完成费用
     */
    private BigDecimal completeExpense=new BigDecimal(0);

    /**
     * 单据编号
     */
    private String docCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The field is named TaskId with a capital letter, but bean introspection derives the property
     * name taskId from this getter, so tools that go by accessors see taskId while tools that read
     * fields directly see TaskId.
     */
    public String getTaskId() {
        return TaskId;
    }

    /**
     * Assigns without this. because the parameter taskId differs from the field TaskId only in
     * case, and Java treats the two as distinct names.
     */
    public void setTaskId(String taskId) {
        TaskId = taskId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExpenseType() {
        return expenseType;
    }

    public void setExpenseType(String expenseType) {
        this.expenseType = expenseType;
    }

    public String getDistributionType() {
        return distributionType;
    }

    public void setDistributionType(String distributionType) {
        this.distributionType = distributionType;
    }

    /**
     * Returns zero by default, and null only if a caller passed null to the setter;
     * BigDecimal.equals also compares scale, so this default zero is not equal to 0.00, while
     * compareTo treats the two as equal.
     */
    public BigDecimal getBudgetNum() {
        return budgetNum;
    }

    /**
     * Stores the given reference and recalculates nothing: with budgetNum 3 and price 2,
     * budgetExpense stays at whatever was last set rather than becoming 6.
     */
    public void setBudgetNum(BigDecimal budgetNum) {
        this.budgetNum = budgetNum;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getBudgetExpense() {
        return budgetExpense;
    }

    public void setBudgetExpense(BigDecimal budgetExpense) {
        this.budgetExpense = budgetExpense;
    }

    public BigDecimal getActualExpense() {
        return actualExpense;
    }

    public void setActualExpense(BigDecimal actualExpense) {
        this.actualExpense = actualExpense;
    }

    public BigDecimal getStillNeedExpense() {
        return stillNeedExpense;
    }

    public void setStillNeedExpense(BigDecimal stillNeedExpense) {
        this.stillNeedExpense = stillNeedExpense;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    /**
     * A String, not a boolean, and setting it triggers no calculation; actualExpense and actualNum
     * change only through their own setters.
     */
    public String getAutoCalculateActual() {
        return autoCalculateActual;
    }

    public void setAutoCalculateActual(String autoCalculateActual) {
        this.autoCalculateActual = autoCalculateActual;
    }

    public BigDecimal getOriginalBudget() {
        return originalBudget;
    }

    public void setOriginalBudget(BigDecimal originalBudget) {
        this.originalBudget = originalBudget;
    }

    public String getCalculateUnits() {
        return calculateUnits;
    }

    public void setCalculateUnits(String calculateUnits) {
        this.calculateUnits = calculateUnits;
    }

    /**
     * No range is enforced, so a value above 100 or below zero is stored; whether the percent runs
     * from 0 to 1 or from 0 to 100 is left to callers.
     */
    public BigDecimal getCompletePercent() {
        return completePercent;
    }

    public void setCompletePercent(BigDecimal completePercent) {
        this.completePercent = completePercent;
    }

    public BigDecimal getStillNeedNum() {
        return stillNeedNum;
    }

    public void setStillNeedNum(BigDecimal stillNeedNum) {
        this.stillNeedNum = stillNeedNum;
    }

    public BigDecimal getActualNum() {
        return actualNum;
    }

    public void setActualNum(BigDecimal actualNum) {
        this.actualNum = actualNum;
    }

    public BigDecimal getCompleteNum() {
        return completeNum;
    }

    public void setCompleteNum(BigDecimal completeNum) {
        this.completeNum = completeNum;
    }

    public BigDecimal getCompleteExpense() {
        return completeExpense;
    }

    public void setCompleteExpense(BigDecimal completeExpense) {
        this.completeExpense = completeExpense;
    }

    /**
     * The document code is a plain string that starts null, unlike the numeric fields that start
     * at zero.
     */
    public String getDocCode() {
        return docCode;
    }

    public void setDocCode(String docCode) {
        this.docCode = docCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getExpenseAccountId() {
        return expenseAccountId;
    }

    public void setExpenseAccountId(String expenseAccountId) {
        this.expenseAccountId = expenseAccountId;
    }
}
