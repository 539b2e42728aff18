/*
 * Declares project progress statistics: counts of requirements, cases and bugs grouped by
 * property, state, name or user, and the lookups behind those counts. Every method takes the
 * request as a JSONObject and returns a JSONObject.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

/**
 * 项目进度统计业务接口
 *
 * 
 */
public interface IProjectProcessService {

    //查询某属性下需求数量
    public JSONObject countReqByProperty(final JSONObject reqCorrect);
    //查询指定属性下需求数量
    public JSONObject countReqByProperty(final JSONObject reqCorrect, String property);
    //获取某一属性的项目id列表,例如获取所有的需求状态，这种属性只能是需求的属性，比如自定义的属性优先级
    public JSONObject getPropertyAll(final JSONObject reqCorrect, String property);

    /**
     * Overloaded: the second form adds a property String, just as countReqByProperty has a form
     * with and one without a property.
     */
    public JSONObject countReqCaseAndBug(final JSONObject reqCorrect);

    public JSONObject countReqCaseAndBug(final JSONObject reqCorrect, String property);

    public JSONObject countCaseByState(final JSONObject reqCorrect);

    public JSONObject countCaseByName(final JSONObject reqCorrect);

    public JSONObject countReqCaseByState(final JSONObject reqCorrect);

    public JSONObject countCaseBugByState(final JSONObject reqCorrect);

    public JSONObject countBugByProperty(final JSONObject reqCorrect);

    /**
     * Has the same signature as countBugByProperty, so only the implementations tell the two
     * apart.
     */
    public JSONObject countBugByProperty0(final JSONObject reqCorrect);

    public JSONObject queryReqCaseBugByPropertyValue(final JSONObject reqCorrect);

    public JSONObject queryBugByName(final JSONObject reqCorrect);
    //查询每个用户的测试计划和Bug数量
    public JSONObject countUserCaseAndBug(final JSONObject reqCorrect);
    //查询每个用户的测试计划或Bug数量
    public JSONObject countCaseOrBugByUser(final JSONObject reqCorrect);
    //查询需求信息
    public JSONObject queryRequirement(JSONObject reqCorrect);
    //根据需求名称查找需求信息
    public JSONObject queryReqByName(final JSONObject reqCorrect);
}
