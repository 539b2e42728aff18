/*
 * Declares queries that aggregate a project's requirements, cases, runs, bugs and users into
 * net.sf.json objects and arrays. Several methods return void and take a JSONArray or JSONObject
 * such as result, out, ro or jo, so their only output is through those arguments or storage. Every
 * method declares a checked exception: SQLException, except getRelatedCaseState, which declares
 * Exception.
 */
package com.lormeria.cbod.flex.dao.inter;

import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 汇总某个项目相关基本信息
 */
public interface IProjectProcess {
    JSONArray queryPropertyByReq(Integer projectID) throws SQLException;

    JSONObject countReqByProperty(Integer projectID, Integer requirementID, String priorityColumnName, JSONArray versionResultOrVersionId)
            throws SQLException;

    JSONArray queryReqByProperty(Integer projectID, JSONArray versionResultOrVersionId)
            throws SQLException;

    /**
     * Takes one version ID and one version result as separate scalars, whereas countReqByProperty
     * and queryReqByProperty take them together in a JSONArray.
     */
    JSONArray countReqByPropertyValue(Integer projectID, Integer versionId, String versionResult,
                                      String format, Integer requirementPriorityID) throws SQLException;

    /**
     * Returns void, so whatever it produces goes into the passed result array or into storage.
     */
    void queryReqByProperty2(Integer projectID, JSONArray req_state, JSONArray result)
            throws SQLException;

    /**
     * Both returns a JSONArray and receives one named result, so output may come back through
     * either.
     */
    JSONArray queryReqByVersion(Integer projectID, Integer versionID, JSONArray result)
            throws SQLException;


    /**
     * The count methods here return a JSONObject while the matching query methods below return a
     * JSONArray.
     */
    JSONObject countSceneCase(Integer projectID) throws SQLException;

    JSONObject countSceneCaseBug(Integer projectID) throws SQLException;

    JSONArray querySceneCase(Integer projectID) throws SQLException;

    JSONArray querySceneCaseBug(Integer projectID) throws SQLException;

    //根据条件统计执行/未执行/常规功能用例数，以及正常/冒烟/重要/异常功能用例数
    //3=冒烟 1=正常 2=重要 4=异常
    JSONObject countCaseByState(Integer projectID, JSONObject condition) throws SQLException;

    JSONArray queryCaseByName(Integer projectID, Integer runID, String projectColumnName, JSONObject condition)
            throws SQLException;

    JSONObject countRunCaseByState(Integer projectID, Integer requirementID, Integer versionID, String review_result)
            throws SQLException;

    /**
     * Overloads the two-argument countCaseByState above; calls resolve by argument count, and
     * versionID is typed Object, so any value type compiles here.
     */
    JSONObject countCaseByState(Integer projectID, Integer reqID, Object versionID, JSONObject condition)
            throws SQLException;

    //根据测试结果返回该测试结果状态下的功能用例的case_bug字段与bug表中的主键关联，根据bug表状态统计遗留bug和未解决的bug
    JSONArray queryCaseByState(Integer projectID, Integer lineID, JSONObject condition)
            throws SQLException;

    JSONObject countCaseBugByState(Integer projectID, Integer requirementID, JSONObject condition)
            throws SQLException;


    void countBugByProperty(Integer projectID, JSONObject condition, JSONObject out) throws SQLException;

    /**
     * projectID and currentProjectId are both Integer, so swapping them compiles silently; output
     * goes into the passed result array since the method returns void.
     */
    void countReqCase(Integer projectID, Integer currentProjectId, JSONArray result) throws SQLException;

    JSONArray queryReqCaseByState(Integer projectID, Integer versionID, Integer priority) throws SQLException;

    /**
     * Shares its name with the two-argument queryReqCase further down, which returns a JSONObject
     * instead of a JSONArray.
     */
    JSONArray queryReqCase(Integer projectID, Integer requirementBaselineID, Integer requirementPriority) throws SQLException;

    void queryReqCaseBugByState(Integer projectID, Integer requirementID, Integer versionID, JSONArray result)
            throws SQLException;

    /**
     * Takes the output array first and the project ID second, the reverse of the other methods
     * here.
     */
    void getBugProperty(JSONArray result, Integer projectID) throws SQLException;

    JSONObject queryBugCategory(Integer projectID) throws SQLException;

    void queryReqCaseBugByProperty(Integer projectID, Integer requirementID, JSONObject ro)
            throws SQLException;

    /**
     * Returns a JSONArray and also receives a result JSONObject, so output can come back through
     * either.
     */
    JSONArray queryReqCaseBugByPropertyValue(Integer projectID, String priorityColumnName, JSONArray req_versions, JSONObject result)
            throws SQLException;


    JSONArray queryCurrentProjectUser(Integer projectID) throws SQLException;

    //根据需求id查询与需求关联有关信息(名字、Case清单、状态)
    JSONObject queryReqCaseBug(Integer projectID, Integer requirementID) throws SQLException;


    JSONObject queryReqRunCase(Integer projectID, Integer requirementID) throws SQLException;

    JSONObject queryReqCase(Integer projectID, Integer requirementID) throws SQLException;

    void queryReqCaseBugPropertyByUser(Integer projectID, Integer member_id_CaseBugOwned, Integer requirementID, JSONObject jo)
            throws SQLException;

    JSONArray queryReqCaseByUser(Integer projectID, Integer currentProjectId, String columnName)
            throws SQLException;

    JSONObject queryReqCaseBugByUser(Integer projectID, Integer requirementID, String columnName)
            throws SQLException;

    /**
     * Has the same parameter list as countRunCaseUser, differing only in returning a JSONArray
     * instead of a JSONObject.
     */
    JSONArray queryRunCaseUser(Integer projectID, Integer userId, Integer runID, String results)
            throws SQLException;

    JSONObject countRunCaseUser(Integer projectID, Integer userId, Integer runID, String results)
            throws SQLException;

    JSONObject queryRequirement(Integer projectID, Integer requirementID) throws SQLException;

    /**
     * Takes primitive ints, so passing a null Integer throws NullPointerException on unboxing at
     * the call site, and it declares the broad Exception rather than SQLException.
     */
    JSONObject getRelatedCaseState(int reID, int projectID) throws Exception;

    /**
     * 根据版本ID获取该版本下所有的需求和功能测试用例以及对应的需求和功能测试用例版本信息(名字、所属文件夹、当前版本)
     * @param versionId versionId
     * @param userId userId
     * @param search search
     * @param sortParam sortParam
     * @param sortSense sortSense
     * @return JSONArray
     * @throws SQLException SQLException
     */
    JSONArray queryReqByName(Integer versionId, Integer userId, String search, String sortParam,
                             String sortSense) throws SQLException;

    /**
     * 根据需求基线ID获取该基线下所有的缺陷以及对应的缺陷版本信息(名字、所属文件夹、当前版本)
     * @param reqBaseId reqBaseId
     * @param userId userId
     * @param req_categoryNo req_categoryNo
     * @param order_type order_type
     * @param search search
     * @return JSONArray
     * @throws SQLException SQLException
     */
    JSONArray queryBugByName(Integer reqBaseId, String userId, JSONArray req_categoryNo,
                             JSONObject order_type, String search) throws SQLException;
}
