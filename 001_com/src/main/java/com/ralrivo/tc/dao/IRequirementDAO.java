/*
 * Declares persistence operations for a requirement tree and its related records. They cover
 * storing, updating and deleting nodes, building a RequirementTreeModel, keeping update history,
 * storing and removing attachments, and linking scenes, cases and components. Most operations come
 * in two forms: one takes only domain arguments, and the other takes a Connection or Statement
 * from the caller. The second form mostly declares Exception or SQLException, so failures reach
 * the caller.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.ReqHistoryModel;
import com.lormeria.requirement.RequirementTreeModel;
import com.lormeria.requirement.RequirementTreeNode;

import java.awt.Component;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Extends IDAO, so every implementation must also accept a session and a database choice.
 */
public interface IRequirementDAO extends IDAO{
    
    //存储需求结点到数据库
    public void storeTreeNodeToDB(RequirementTreeNode node,Integer userFlag,String ins);
    //更新需求数据
    public void updateRequirementToDB(int type,RequirementTreeNode node,Object subObject,Integer userFlag);
    //删除需求结点的表数据;
    public void deleRequirement(int id,Integer flag);

    //从数据库动态生成树模型
    public RequirementTreeModel getRequirementTreeModelFromTable(Integer userFlag) throws Exception;

    public void getAllNode(String id);

    //记录更新历史
    public void storeHistoryUpdate(RequirementTreeNode node,
                                   int rType,Integer role, String content);

    //取得需求项更新历史,按所更新栏位
    public Vector<String[]> getHistoryUpdate(RequirementTreeNode node,Integer projectId);

    //删除需求项更新历史
    public void deleteHistoryFromDB(RequirementTreeNode node,String id,String stepLevel);

    //存储详细信息大文本
    public void storeDetailInfoOfRequirement(int type,String directionS,String id);

    //存储附件
    public void storeRequirementAccessory(int id,InputStream inputS,String sourceFile,int size,Integer role);

    //删除附件内容
    public void deleteRequirementAccessory(int id,String name);

    //取得附件信息
    public List getRequirementAccessory(int id,Connection conn,String id1);

    //参数:无,返回值Vector;返回树上所有结点的名称
    public Vector getTreeVector();


    /**
     * Returns a raw Map and declares Exception even though it takes no Connection, unlike most of
     * the Connection-free members.
     */
    public Map getRequirementByPrentId(int type,String string,Integer level)throws Exception ;

    //判断当前项目下是否有该需求项
    public boolean isReqName(String name,Integer type);

    //查询当前级别
    public int getlevel(int topic, Integer type);

    /**获取更新历史的列表数据*/
    public List getReqInfo(int id,Integer flag,String rentcaseId);

    //更新数据库重构
    public void storeTreeNodeToDB(RequirementTreeNode node,Connection conn,Integer userFlag,String ins) throws Exception;

    /**
     * The Connection-taking overloads from here through getReqInfo let the caller own the
     * connection, so several calls can share it, and each of them declares Exception.
     */
    public void updateRequirementToDB(int type,RequirementTreeNode node,Object subObject,Connection conn,Integer userFlag) throws Exception;

    public RequirementTreeModel getRequirementTreeModelFromTable(Connection conn,Integer userFlag) throws Exception;

    public void getAllNode(Connection conn,String rqidname)throws Exception;

    public void storeHistoryUpdate(RequirementTreeNode node,
                                   int rtype,Connection conn,Integer role, String content)throws Exception ;

    public Vector<String[]> getHistoryUpdate(RequirementTreeNode node,Connection conn,Integer role, String content)throws Exception;

    /**
     * Takes a Statement rather than a Connection. It picks the history by a field name and an
     * Integer id, instead of the String id and step level used by the other overload.
     */
    public void deleteHistoryFromDB(RequirementTreeNode node,Statement state,String field,Integer id)throws Exception;

    public void storeDetailInfoOfRequirement(int type,String directionS,Connection conn,String fzid)throws Exception;

    public void storeRequirementAccessory(int id,InputStream inputS,String sourceFile,int size,Connection conn,Integer flag)throws Exception;

    public void deleteRequirementAccessory(int id,Connection conn,String name)throws Exception;

    /**
     * Unlike the three-argument getRequirementAccessory, which returns a List, this overload
     * returns nothing and also takes a java.awt Component and a path string.
     */
    public void getRequirementAccessory( Component parentCom,RequirementTreeNode node, Connection conn, String realpath) throws Exception;

    public Map getRequirementByPrentId(int type ,String name,Connection conn,Integer level)throws Exception;

    public boolean isReqName(String name,Connection conn,Integer level)throws Exception;

    public int getlevel(int topic, Connection conn,Integer level)throws Exception;

    public List getReqInfo(int id,Connection conn,Integer flag,String rentCaseId)throws Exception;

/**
 * 根据id获取需求树节点
 * */
    public RequirementTreeNode getRequirementTreeNodeById(int treeNodeID,Statement
        state,Integer type) throws Exception;

    public String getCaseByRqid(int id, Connection conn,Integer id1) throws
        Exception;

    /**
     * Returns void and takes a List<String> from the caller, so any results come back through that
     * list. It declares only SQLException.
     */
    public void getAllChild(RequirementTreeNode node, List<String> list,
                                          Connection conn, String sign) throws
        SQLException;

    public void updateRequirement(RequirementTreeNode node,Connection conn
                                  ,Integer rq_type) throws Exception;

    /**
     * Takes a batch of ReqHistoryModel entries in a single call and declares SQLException.
     */
    public void addHistoryByField(Connection conn, List<ReqHistoryModel> list) throws SQLException;

    public void updateRequirementStatus(int type, RequirementTreeNode node,Connection conn) throws Exception;

    /**
     * From here on most members declare no checked exception, so an implementation must handle any
     * SQLException itself rather than pass it to the caller.
     */
    public void addCaseBySceneId(String userId,String caseIds, Integer sceneId, Connection conn, Integer sqlType);
    public boolean updateReqCoverage(Connection conn,Integer id,Integer flag);

    public boolean deleteCaseBySceneId(String id,Integer sceneId,Integer flag,Connection conn);

    public Map getSceneByPrentId(int i,String string,Connection conn,Integer sataType) throws SQLException ;

    /**
     * Overload of addCaseBySceneId that takes the case ids as a List<String> instead of a single
     * String, and takes no user id.
     */
    public void addCaseBySceneId(List<String> list,Integer sceneId, Connection conn, Integer sataType);

    public List<Integer> getCaseCom(Connection conn, Integer caseId,Integer flag);

    public List<Integer> getSceneCom(Connection conn, Integer sceneId,Integer flag);

    /**
     * These check members return a boolean for the given ids and type arguments, using the
     * caller's connection.
     */
    public boolean checkAllCaseSetByCaseID(Connection conn,Integer value,Integer type);

    public boolean checkAllcaseAndRequirment(Connection conn,Integer caseId, Integer rqid,Integer flag) ;

    public boolean checkSceneBAllCase(Connection conn,Integer id, Integer type);

    public boolean checkSceneBCom(Connection conn,Integer id,Integer type);

    public void deleteSceneCase(Connection conn, Integer id, Integer type);

    /**
     * These three take the SQL text from the caller together with an id, so the caller decides the
     * query itself.
     */
    public List getAllCaseSetBySceneId(Connection conn,String id1,String sql) ;

    public List getAllCaseSetDepBySceneId(Connection conn,String id1,String sql) ;

    public List getAllCaseSetIOBySceneId(Connection conn,String id1,String sql) ;

    /**
     * These add members take SQL text, a scene id as a String and a raw List; addTc_scene_set also
     * takes an int graphic value.
     */
    public void addTc_scene_set(Connection conn, String casesql, String sceneId, List list, int graphic) ;

    public void addTc_scene_set_dep(Connection conn, String tcDepSql, String sceneId, List relationList) ;

    public void addTc_scene_set_io(Connection conn, String tcIOSql, String sceneId, List relationList) ;
}
