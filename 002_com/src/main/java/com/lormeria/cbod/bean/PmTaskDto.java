/*
 * Holds one schedule task as a flat record of text values: identity and hierarchy (id, code, name,
 * parent_id, project_id, tenant_id), durations and floats, start and finish dates and statuses,
 * two restriction pairs, labor, nonlabor and material figures, budgets and a sequence value. Every
 * field is a String, including dates, percentages and budgets. Each pair of accessors only reads
 * or writes its own field, so nothing here parses, checks or derives one value from another. An
 * instance starts with every field null and takes whatever the caller sets, in any order.
 */
package com.lormeria.cbod.bean;

/**
 * Has only the implicit no-argument constructor, so a caller builds an empty instance and fills it
 * through the setters; any field left unset stays null.
 */
public class PmTaskDto {
    /**
     * 任务ID
     */
    private String id;
    /**
     * 任务代码
     */
    private String code;
    /**
     * 任务名称
     */
    private String name;
    /**
     * 任务类型
     */
    private String task_type;
    /**
     * 工期类型
     */
    private String duration_type;
    /**
     * 百分比完成类型
     */
    private String percent_cpmplete_type;
    /**
     * 日历类型
     */
    private String task_calendar;
    /**
     * 主资源
     */
    private String main_resource;
    /**
     * 原始工期
     */
    private String original_duration;
    /**
     * 实际工期
     */
    private String actual_duration;
    /**
     * 加班工期
     */
    private String overtime_duration;
    /**
     * 剩余工期
     */
    private String auxiliary_duratoin;
    /**
     * 仍需工期
     */
    private String still_need_duration;
    /**
     * 完成工期
     */
    private String complete_duration;
    /**
     * 完成百分比
     */
    private String percent_complete_num;
    /**
     * 总浮动
     */
    private String total_float;
    /**
     * 自由浮动
     */
    private String free_float;

    /**
     * 开始状态
     */
    private String start_status;
    /**
     * 期望开始日期
     */
    private String expect_start_date;
    /**
     * 实际开工日期
     */
    private String actual_start_date;

    /**
     * 完成状态
     */
    private String complete_status;
    /**
     * 实际完成日期
     */
    private String actual_complete_date;
    /**
     * 期望完成日期
     */
    private String expect_complete_date;
    /**
     * 工期百分比
     */
    private String duration_percent;
    /**
     * 暂停日期
     */
    private String suspension_date;
    /**
     * 复工日期
     */
    private String resume_date;
    /**
     * 第一限制条件
     */
    private String restriction_one;
    /**
     * 第一限制条件日期
     */
    private String restriction_one_date;
    /**
     * 第二限制条件
     */
    private String restrictoin_two;
    /**
     * 第二限制条件日期
     */
    private String restrictoin_two_date;
    /**
     * 计划人力
     */
    private String hours_budget;
    /**
     * 耗用人力
     */
    private String hours_actual;
    /**
     * 人力仍需
     */
    private String hours_still_need;
    /**
     * 人力完成百分比
     */
    private String hours_completion;
    /**
     * 非人力资源计划
     */
    private String nonlabor_budget;
    /**
     * 非人力资源耗用
     */
    private String nonlabor_actual;
    /**
     * 材料仍需
     */
    private String materials_still_need;
    /**
     * 材料完成百分比
     */
    private String materials_completion;

    /**
     * 备注
     */
    private String feedback;

    /**
     * 主资源备注
     */
    private String main_res_reedback;

    /**
     * 职责人
     */
    private String responsible;

    /**
     * 负责用户
     */
    private String responsible_user;

    /**
     * 租户ID
     */
    private String tenant_id;

    /**
     * 是否计划任务
     */
    private String is_plan;

    /**
     * 源_id
     */
    private String original_id;

    /**
     * 是否文档依赖
     */
    private String is_doc_required;

    /**
     * 是否里程碑
     */
    private String is_milesttone;

    /**
     * 状态
     */
    private String status;

    /**
     * 父节点ID
     */
    private String parent_id;

    /**
     * 项目ID
     */
    private String project_id;
    /**
     * 当前预算
     */
    private String cruuent_budget;
    /**
     * 原始预算
     */
    private String original_budget;
    /**
     * 建议预算
     */
    private String proposed_budget;
    /**
     * 设定完成的挣值
     */
    private String set_earned_complate;
    /**
     * 设定完成的挣值ETC
     */
    private String set_earned_etc;
    /**
     * 排序
     */
    private String sequence;

    /**
     * Returns the id as stored, or null if setId was never called; no default or generated value
     * is supplied here.
     */
    public String getId() {
        return id;
    }

    /**
     * Stores the id without trimming or checking, so null, an empty string, or a value shared with
     * another instance are all accepted; nothing here keeps ids unique.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The code is held apart from the id and the name, and nothing ties them together, so changing
     * one leaves the others as they were.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The accessor keeps the field's underscore in its name, so bean introspection derives the
     * property name task_type from getTask_type, matching the field; renaming the method to camel
     * case would change the property name seen by anything that reads it by reflection.
     */
    public String getTask_type() {
        return task_type;
    }

    public void setTask_type(String task_type) {
        this.task_type = task_type;
    }

    public String getDuration_type() {
        return duration_type;
    }

    public void setDuration_type(String duration_type) {
        this.duration_type = duration_type;
    }

    /**
     * Bean introspection derives the property name percent_cpmplete_type from this getter, so a
     * caller that looks the property up by name must use exactly that name.
     */
    public String getPercent_cpmplete_type() {
        return percent_cpmplete_type;
    }

    public void setPercent_cpmplete_type(String percent_cpmplete_type) {
        this.percent_cpmplete_type = percent_cpmplete_type;
    }

    public String getTask_calendar() {
        return task_calendar;
    }

    public void setTask_calendar(String task_calendar) {
        this.task_calendar = task_calendar;
    }

    /**
     * The main resource is a single string; nothing here relates it to responsible,
     * responsible_user or main_res_reedback.
     */
    public String getMain_resource() {
        return main_resource;
    }

    public void setMain_resource(String main_resource) {
        this.main_resource = main_resource;
    }

    /**
     * Durations are kept as text, so their unit and format are whatever the caller supplied; no
     * conversion happens here, and the result is null when unset.
     */
    public String getOriginal_duration() {
        return original_duration;
    }

    public void setOriginal_duration(String original_duration) {
        this.original_duration = original_duration;
    }

    public String getActual_duration() {
        return actual_duration;
    }

    public void setActual_duration(String actual_duration) {
        this.actual_duration = actual_duration;
    }

    public String getOvertime_duration() {
        return overtime_duration;
    }

    public void setOvertime_duration(String overtime_duration) {
        this.overtime_duration = overtime_duration;
    }

    /**
     * Bean introspection derives the property name auxiliary_duratoin from this getter, the same
     * as the field, so lookups by name must use that form.
     */
    public String getAuxiliary_duratoin() {
        return auxiliary_duratoin;
    }

    public void setAuxiliary_duratoin(String auxiliary_duratoin) {
        this.auxiliary_duratoin = auxiliary_duratoin;
    }

    /**
     * still_need_duration, complete_duration, actual_duration and original_duration are
     * independent fields; setting one does not update the others, so a caller that changes one
     * must also set the rest if they are to agree.
     */
    public String getStill_need_duration() {
        return still_need_duration;
    }

    public void setStill_need_duration(String still_need_duration) {
        this.still_need_duration = still_need_duration;
    }

    public String getComplete_duration() {
        return complete_duration;
    }

    public void setComplete_duration(String complete_duration) {
        this.complete_duration = complete_duration;
    }

    /**
     * No parsing happens here, so a value such as "50" or "0.5" comes back exactly as it was set,
     * and whoever writes it decides the scale.
     */
    public String getPercent_complete_num() {
        return percent_complete_num;
    }

    public void setPercent_complete_num(String percent_complete_num) {
        this.percent_complete_num = percent_complete_num;
    }

    /**
     * Total float and free float are independent strings; no range is enforced, so a negative or
     * empty value is stored as given.
     */
    public String getTotal_float() {
        return total_float;
    }

    public void setTotal_float(String total_float) {
        this.total_float = total_float;
    }

    public String getFree_float() {
        return free_float;
    }

    public void setFree_float(String free_float) {
        this.free_float = free_float;
    }

    /**
     * Start status is free text, and nothing keeps it consistent with actual_start_date; a status
     * and a date can disagree unless the caller sets both together.
     */
    public String getStart_status() {
        return start_status;
    }

    public void setStart_status(String start_status) {
        this.start_status = start_status;
    }

    public String getComplete_status() {
        return complete_status;
    }

    public void setComplete_status(String complete_status) {
        this.complete_status = complete_status;
    }

    public String getDuration_percent() {
        return duration_percent;
    }

    public void setDuration_percent(String duration_percent) {
        this.duration_percent = duration_percent;
    }

    /**
     * Each restriction is split into a condition and a date held in separate fields, so setting
     * restriction_one alone leaves restriction_one_date null.
     */
    public String getRestriction_one() {
        return restriction_one;
    }

    public void setRestriction_one(String restriction_one) {
        this.restriction_one = restriction_one;
    }

    /**
     * The second restriction's accessors are named getRestrictoin_two and getRestrictoin_two_date
     * after their fields, so reflective lookups must use those names and not restriction_two.
     */
    public String getRestrictoin_two() {
        return restrictoin_two;
    }

    public void setRestrictoin_two(String restrictoin_two) {
        this.restrictoin_two = restrictoin_two;
    }

    /**
     * hours_budget, hours_actual, hours_still_need and hours_completion are four independent
     * strings; no sum or percentage is computed from them here.
     */
    public String getHours_budget() {
        return hours_budget;
    }

    public void setHours_budget(String hours_budget) {
        this.hours_budget = hours_budget;
    }

    public String getHours_actual() {
        return hours_actual;
    }

    public void setHours_actual(String hours_actual) {
        this.hours_actual = hours_actual;
    }

    public String getHours_still_need() {
        return hours_still_need;
    }

    public void setHours_still_need(String hours_still_need) {
        this.hours_still_need = hours_still_need;
    }

    public String getHours_completion() {
        return hours_completion;
    }

    public void setHours_completion(String hours_completion) {
        this.hours_completion = hours_completion;
    }

    /**
     * Nonlabor figures are strings like the labor ones; the budget and actual values are stored
     * separately, and no remaining amount is derived from them.
     */
    public String getNonlabor_budget() {
        return nonlabor_budget;
    }

    public void setNonlabor_budget(String nonlabor_budget) {
        this.nonlabor_budget = nonlabor_budget;
    }

    public String getNonlabor_actual() {
        return nonlabor_actual;
    }

    public void setNonlabor_actual(String nonlabor_actual) {
        this.nonlabor_actual = nonlabor_actual;
    }

    /**
     * materials_still_need and materials_completion are independent text values; setting one never
     * changes the other.
     */
    public String getMaterials_still_need() {
        return materials_still_need;
    }

    public void setMaterials_still_need(String materials_still_need) {
        this.materials_still_need = materials_still_need;
    }

    public String getMaterials_completion() {
        return materials_completion;
    }

    public void setMaterials_completion(String materials_completion) {
        this.materials_completion = materials_completion;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    /**
     * main_res_reedback is a field separate from feedback; setting one never touches the other.
     */
    public String getMain_res_reedback() {
        return main_res_reedback;
    }

    public void setMain_res_reedback(String main_res_reedback) {
        this.main_res_reedback = main_res_reedback;
    }

    public String getResponsible() {
        return responsible;
    }

    public void setResponsible(String responsible) {
        this.responsible = responsible;
    }

    public String getResponsible_user() {
        return responsible_user;
    }

    public void setResponsible_user(String responsible_user) {
        this.responsible_user = responsible_user;
    }

    /**
     * The tenant id is stored like any other string; nothing here filters, checks or requires it.
     */
    public String getTenant_id() {
        return tenant_id;
    }

    public void setTenant_id(String tenant_id) {
        this.tenant_id = tenant_id;
    }

    /**
     * Flags such as is_plan, is_doc_required and is_milesttone are Strings rather than booleans,
     * so null, an empty string and any other text all pass through; callers must decide which text
     * counts as true.
     */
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

    public String getIs_doc_required() {
        return is_doc_required;
    }

    public void setIs_doc_required(String is_doc_required) {
        this.is_doc_required = is_doc_required;
    }

    public String getIs_milesttone() {
        return is_milesttone;
    }

    public void setIs_milesttone(String is_milesttone) {
        this.is_milesttone = is_milesttone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The hierarchy exists only as id strings with no object reference, so resolving a parent
     * means finding another instance whose id equals this value.
     */
    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getProject_id() {
        return project_id;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    /**
     * cruuent_budget, original_budget and proposed_budget are Strings, unlike the BigDecimal
     * amounts in the fee record, so any arithmetic on them must parse them first.
     */
    public String getCruuent_budget() {
        return cruuent_budget;
    }

    public void setCruuent_budget(String cruuent_budget) {
        this.cruuent_budget = cruuent_budget;
    }

    public String getOriginal_budget() {
        return original_budget;
    }

    public void setOriginal_budget(String original_budget) {
        this.original_budget = original_budget;
    }

    public String getProposed_budget() {
        return proposed_budget;
    }

    public void setProposed_budget(String proposed_budget) {
        this.proposed_budget = proposed_budget;
    }

    /**
     * set_earned_complate and set_earned_etc are stored independently as text; nothing here
     * derives either one from the budgets.
     */
    public String getSet_earned_complate() {
        return set_earned_complate;
    }

    public void setSet_earned_complate(String set_earned_complate) {
        this.set_earned_complate = set_earned_complate;
    }

    public String getSet_earned_etc() {
        return set_earned_etc;
    }

    public void setSet_earned_etc(String set_earned_etc) {
        this.set_earned_etc = set_earned_etc;
    }

    /**
     * Sequence is a String, so sorting on it compares text: "10" sorts before "9" unless the
     * caller first parses it as a number.
     */
    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    /**
     * Dates are strings with no format imposed here; comparing two of them as text gives
     * chronological order only if both use the same fixed-width, year-first layout.
     */
    public String getExpect_start_date() {
        return expect_start_date;
    }

    public void setExpect_start_date(String expect_start_date) {
        this.expect_start_date = expect_start_date;
    }

    public String getActual_start_date() {
        return actual_start_date;
    }

    public void setActual_start_date(String actual_start_date) {
        this.actual_start_date = actual_start_date;
    }

    public String getActual_complete_date() {
        return actual_complete_date;
    }

    public void setActual_complete_date(String actual_complete_date) {
        this.actual_complete_date = actual_complete_date;
    }

    public String getExpect_complete_date() {
        return expect_complete_date;
    }

    public void setExpect_complete_date(String expect_complete_date) {
        this.expect_complete_date = expect_complete_date;
    }

    /**
     * Suspension and resume dates are independent fields; nothing here requires resume_date to
     * follow suspension_date, or requires either one to be set.
     */
    public String getSuspension_date() {
        return suspension_date;
    }

    public void setSuspension_date(String suspension_date) {
        this.suspension_date = suspension_date;
    }

    public String getResume_date() {
        return resume_date;
    }

    public void setResume_date(String resume_date) {
        this.resume_date = resume_date;
    }

    public String getRestriction_one_date() {
        return restriction_one_date;
    }

    public void setRestriction_one_date(String restriction_one_date) {
        this.restriction_one_date = restriction_one_date;
    }

    public String getRestrictoin_two_date() {
        return restrictoin_two_date;
    }

    public void setRestrictoin_two_date(String restrictoin_two_date) {
        this.restrictoin_two_date = restrictoin_two_date;
    }
}
