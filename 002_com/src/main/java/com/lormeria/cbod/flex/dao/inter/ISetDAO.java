/*
 * Declares data access for case sets and the folders that group them: copying or cutting cases
 * into sets, creating, renaming and removing folders and sets, loading children by parent id,
 * checking names, checking whether sets are bound to test cycles, and handling dependent cases.
 * Folder and set operations come in parallel pairs, with folders as groups and sets as leaves.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ixvavex.manualtest.dao.module.Allcase;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * 用例集 数据交互层
 */
public interface ISetDAO {

    /**审核状态*/
    public static final int AUDITING_STATE_PREPARE = 0;
    /**
     * The three audit states are plain int constants (0, 1, 2) rather than an enum, so the
     * compiler does not stop other int values being passed where a state is meant.
     */
    public static final int AUDITING_STATE_READY = 1;
    public static final int AUDITING_STATE_FINISHED = 2;

    /**复制用例到用例集*/
    public JSONObject addCaseToSetList(List<String[]> paList, String oldproject, String str, String username, String remark, Integer projectId,List<String> newids,Integer userId) throws SQLException;
    /**新增文件夹*/
    public JSONObject addGroup(JSONObject json) throws SQLException;
    /**修改文件夹*/
    public void updateGroup(String groupName,String desc, Integer groupId,int projectId)throws Exception;
    /**新增用例集*/
    public JSONObject addLeaf(JSONObject json) throws Exception;
    /**修改用例集*/
    public void updateLeaf(String leafName,String desc, Integer leafId,int projectId)throws Exception;
    /**删除文件夹*/
    public void removeGroup(List<Allcase> allcaseList,int projectId) throws SQLException;
    /**删除用例集*/
    public void removeLeaf(String allcaseId, String caseName, int projectId) throws SQLException;

    /**剪切用例*/
    public JSONObject cutCase(String oldCaseId, String str, int projectId,String caseaddbug,Integer userId) throws SQLException;
    /**分析指定测试集是否在测试计划下**/
    public boolean isSetBindCycle(String setId, Integer projectId) throws SQLException;
    /**分析指定测试集组下是否所有测试集有存在于测试计划下**/
    public boolean isSetGroupBindCycle(List<Allcase> csets, Integer projectId) throws SQLException;
    /**查询用例集内的前后依赖用例**/
    public List<String> querySetDependCase(Integer DEPEND, String casesetid) throws SQLException;
    /**加载用例集*/
    public List<Allcase> loadSetByParentId(Integer projectId, Integer parentId, String sortField, String sortType)throws Exception;

    /**判断用例集名称是否存在，存在返回true，不存在返回false*/
    public boolean isSetNameExist(Integer projectId, Integer caseId, String caseName, String planVersion, int userId, String orText);
    // 查找所有的文件夹
    public List<Allcase> getChildGroupAndSet(Integer projectId, Integer setID) throws SQLException;
    /**删除依赖用例**/
    public void deleteDependCom(String idList,Integer cycleId, List<String> case_stes) throws SQLException;
    /*
     * 用来记录用例的为依赖和被依赖
     */
    public enum DEP_TYPE{
        /**
         * querySetDependCase takes an Integer named DEPEND, not this enum. If a caller derives
         * that Integer from the enum, ordinal() yields 0 for DEPEND and 1 for NOT_DEPEND, and
         * reordering these constants would change those numbers.
         */
        DEPEND,
        NOT_DEPEND;
    }
}
