package com.lormeria.cbod.flex.dao.inter;

import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import com.ralrivo.tc.dao.IUserInfoDAO;

/**
 * 版本需求关系操作接口
 */
public interface IPlanVersionReqDao {
    
    /**
     * 查找某个项目的需求
     * @param json
     * @return
     * @throws SQLException
     */
    public JSONArray getVersionReq(JSONObject json) throws SQLException;
    
    /**
     * 获取指定ID的版本所关联的需求
     * @param json
     * @return
     * @throws SQLException 
     */
    public JSONArray getVersionReqByReqIdAndVersionId(JSONObject json) throws SQLException;
    
    /**
     * 根据需求ID查询相关的版本
     * @return
     * @throws SQLException 
     */
    public JSONArray getRelateVersionReqByReqId(JSONObject json) throws SQLException;
    
    /**
     * 获取项目任务中没有关联的项目
     * @param json
     * @return
     * @throws SQLException 
     */
    public JSONArray getNotRelateVersion(JSONObject json) throws SQLException;
    
    /**
     * 添加版本包含某个需求
     * @return 新建的版本之间的关系ID
     * @throws SQLException 
     */
    public int addVersionReq(Object object) throws SQLException;
    
    /**
     * 删除版本包含需求
     * @param object
     * @throws SQLException 
     */
    public void delVersionReq(Object object) throws SQLException;

    /**
     * 返回：该版本下是否有mark为完成的需求。如果有返回true，否则返回false
     * @param reqIds
     * @param versionId
     * @return
     * @throws SQLException
     */
    public boolean isVersionReqCanDelete(String[] reqIds, int versionId, String planId) throws SQLException ;
    
    /**
     * 查询需求
     * @param json
     * @return
     * @throws SQLException
     */
    public JSONArray getPlanReq(JSONObject json) throws SQLException;
    
    /**
     * 保存模块
     * @param versionJson
     * @param userId
     */
    public void saveRelateReqVersion(JSONArray versionJson, Integer userId) throws SQLException;
    
    /**
     * 保存模块
     * @param versionJson
     * @param userId
     * @throws SQLException
     */
    public void saveRelateReqVersion1(JSONArray versionJson, Integer userId) throws SQLException;
    
    /**
     * 添加需求
     * @param object
     * @return 新建的计划与计划之间的关系ID
     * @throws SQLException 
     */
    public int addPlanReq(Object object) throws SQLException;
    
    /**
     * 删除计划包含需求
     * @param reqIds
     * @param versionId
     * @param planIds
     * @param projectId
     * @throws SQLException 
     */
    public JSONObject delPlanReq(String[] reqIds, Integer versionId, String[] planIds, int projectId) throws SQLException;
	
	public boolean isRelateVersionReq(JSONObject obj) throws SQLException;
    
}
