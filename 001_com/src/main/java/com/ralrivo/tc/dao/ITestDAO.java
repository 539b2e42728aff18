/*
 * Declares the data-access contract for test sets: reading and writing a set's cases, their
 * argument data and input/output arguments, links between cases, and a tree of groups and leaf
 * sets. Most operations come in two overloads. One runs on a JDBC Connection the caller supplies,
 * so several calls can share one connection. The other has no Connection parameter and leaves
 * connection handling to the implementation. A few members instead take a Statement or
 * PreparedStatement that the caller has already created.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.SetTreeNode;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Most methods take a trailing key String and are declared to throw Exception, so callers must
 * catch or propagate a broad checked exception.
 */
public interface ITestDAO extends IDAO {

    /**
     * Looks up the cases linked to the case identified by siteCaseId within the set, with the kind
     * of link chosen by an ITestCaseDAO.DEP_TYPE value.
     */
    List<AbstractCase> getCaseDepends(TestSet ts, String siteCaseId, ITestCaseDAO.DEP_TYPE type,
            Connection conn, String key) throws Exception;
    
    /**
     * Returns rows as String arrays, selected by the int mode whose meaning the implementation
     * defines.
     */
    Vector<String[]> getIOArg(TestSet ts, int mode, Connection conn, String key) throws Exception;
    
    /**
     * Both Vector-returning lookups take an int set selector in place of a mode and return flat
     * String values rather than rows.
     */
    Vector<String> getOutArgVector(TestSet ts, int set, Connection conn, String key) throws Exception;
    
    Vector<String> getIOVector(TestSet ts, int set, Connection conn, String key) throws Exception;
    
    /**
     * Writes data for the case tc into the set ts.
     */
    void addCaseData(TestSet ts, AbstractCase tc, Connection conn, String key) throws Exception;
    
    /**
     * Takes a where string rather than a case id, so the caller supplies the selection text; the
     * boolean result reports the outcome.
     */
    boolean removeCaseData(TestSet ts, String where, Connection conn, String key) throws Exception;
    /**
     * Two overloads: one identifies the case by setCaseID and takes its data from tc, the other
     * identifies it by a where string and takes the data as a Vector of Argument.
     */
    void replaceCaseData(TestSet ts, String setCaseID, AbstractCase tc, Connection conn,
            final String key) throws Exception;
    void replaceCaseData(TestSet ts, String where, Vector<Argument> cons, Connection conn,
            String key) throws Exception;
    
    /**
     * Takes the set's full argument list in one call, matching the whole-set read of
     * getCaseAllData.
     */
    void replaceCaseAllData(TestSet ts, final Vector<Argument> curArg, Connection conn,
            final String key) throws Exception;
    void addIOArg(TestSet ts, Vector<Argument> ioArg, Connection conn, String key) throws Exception;
    /**
     * The two getCaseData overloads take the same values in a different order, Connection first in
     * one and last in the other, so the argument order of a call decides which one runs.
     */
    Vector<Argument> getCaseData(TestSet ts, String sitecaseid, Connection conn, String key) throws Exception;
    Vector<Argument> getCaseData(Connection conn, TestSet ts, String sitecaseid,
            String key) throws Exception;
    /**
     * Returns argument data for the whole set instead of a single case.
     */
    Vector<Argument> getCaseAllData(Connection conn, TestSet ts,
            String key) throws Exception;
    /**
     * These addIOArg overloads name one argument by set case id, io name, argument name and type;
     * the second also carries a value, while the Vector form above adds many Argument objects at
     * once.
     */
    void addIOArg(TestSet ts, int testSetCaseID, String ioName, String argName, String argType,
            Connection conn, String key) throws Exception;
    void addIOArg(TestSet ts, int testSetCaseID, String ioName, String argName, String argType,
            String value, Connection conn, String key) throws Exception;
    Vector<String> getIOAssign(TestSet cs, int mode, String scenarioName, Connection conn,
            String key) throws Exception;
    boolean removeIOArg(TestSet ts, int nodeID, String arg1, String arg2, Connection conn,
            String key) throws Exception;
    /**
     * Returns the whole tree: each SetTreeNode key maps to the Vector of TestSet objects under it.
     */
    Map<SetTreeNode, Vector<TestSet>> getAll(Connection conn, String key) throws Exception;
    /**
     * Returns a Vector of Object, so callers must cast each element; nonSets lists the entries to
     * leave out.
     */
    Vector<Object> getAllExcept(Vector<String> nonSets, Connection conn, String key)
            throws Exception;
    boolean addGroup(final String name, Connection conn, String key) throws Exception;
    boolean isGroupExist(String name, int type, Connection conn, String key) throws Exception;
    boolean removeGroup(final String name, Connection conn, String key) throws Exception;
    boolean updateGroup(String oldName, String newName, Connection conn, String key) throws Exception;
    /**
     * Leaves are addressed by table name plus set name; addLeaf also records a dbUrl for the new
     * leaf.
     */
    void addLeaf(final String tableName, final String setName, final String dbUrl, Connection conn,
            String key) throws Exception;
    boolean removeLeaf(final String tableName, final String setName, Connection conn, String key)
            throws Exception;
    boolean updateLeafName(final String tableName, final String setName, final String newName,
            Connection conn, String key) throws Exception;
    boolean updateGroupName(final String tableName, final String newName, Connection conn, String key)
            throws Exception;
    boolean updateGroupDesc(final String tableName, final String newTableDesc, Connection conn, String key)
            throws Exception;
    boolean updateLeafDesc(final String setName, final String tableName, final String newSetDesc,
            Connection conn, String key) throws Exception;
    boolean updateLeafVersion(final String setName, final String tableName, final String newSetVersion, Connection conn, String key) throws Exception;
    boolean updateLeafTable(String setName, String tableName, String setTable, Connection conn, String key) throws Exception;
    /**
     * Unlike its neighbours this form declares no checked exception, so failures cannot reach the
     * caller as checked exceptions.
     */
    String[] getAllName(Connection conn, String key);
    Vector<String> getAllGroupName(Connection conn, String key) throws Exception;
    boolean isSetDuplicated(String setName, Connection conn, String key) throws Exception;
    boolean removeCaseInSet(TestSet ts, AbstractCase tc, Connection conn, String key)
            throws Exception;
    boolean updateCaseInSet(TestSet ts, String name, String which, String value, Connection conn,
            String key) throws Exception;
    Vector<String> getTestSetAssign(String groupName, String setName, Connection conn, String key)
            throws Exception;
    /**
     * From here the methods repeat the earlier ones without a Connection parameter; several, this
     * one included, declare no checked exception, unlike their Connection forms.
     */
    List<AbstractCase> getCaseDepends(TestSet ts, String siteCaseId, ITestCaseDAO.DEP_TYPE type, String key);
    Vector<String[]> getIOArg(TestSet ts, int mode, String key);
    Vector<String> getOutArgVector(TestSet ts, int set, String key);
    Vector<String> getIOVector(TestSet ts, int set, String key);
    void addCaseData(TestSet ts, AbstractCase tc, String key) throws Exception;
   
    boolean removeCaseData(TestSet ts, String where, String key);
    void replaceCaseData(TestSet ts, String setCaseID, AbstractCase tc, final String key)
            throws Exception;
    void replaceCaseData(TestSet ts, String where, Vector<Argument> cons, String key)
            throws Exception;
    void addIOArg(TestSet ts, Vector<Argument> ioArg, String key) throws Exception;
    Vector<Argument> getCaseData(TestSet ts, String sitecaseid, String key) throws Exception;
    /**
     * This addIOArg form takes neither a key nor a Connection.
     */
    void addIOArg(TestSet ts, int testSetCaseID, String ioName, String argName, String argType,
            String value) throws Exception;
    void addIOArg(TestSet ts, int testSetCaseID, String ioName, String argName, String argType,
            String value, String key) throws Exception;
    Vector<String> getIOAssign(TestSet cs, int mode, String ioName, String key);
    boolean removeIOArg(TestSet ts, int mode, String ioName, String argName, String key)
            throws Exception;
    Map<SetTreeNode, Vector<TestSet>> getAll(String key) throws Exception;
    Vector<Object> getAllExcept(Vector<String> nonSets, String key);
    boolean addGroup(final String name, String key) throws Exception;
    boolean isGroupExist(String name, String key);
    boolean removeGroup(final String tableName, String key);
    boolean updateGroup(String oldName, String newName, String key);
    void addLeaf(final String tableName, final String setName, final String dbUrl, String key)
            throws Exception;
    boolean removeLeaf(final String tableName, final String setName, String key);
    boolean updateLeafName(final String tableName, final String setName, final String newName,
            String key) throws Exception;
    boolean updateGroupName(final String tableName, final String newName, String key)
            throws Exception;
    boolean updateGroupDesc(final String tableName, final String newTableDesc, String key)
            throws Exception;
    boolean updateLeafDesc(final String setName, final String tableName, final String newSetDesc,
            String key) throws Exception;
    boolean updateLeafVersion(final String setName, final String tableName,
            final String newSetVersion, String key) throws Exception;
    boolean updateLeafTable(String setName, String tableName, String setTable, String key);
    String[] getAllName(String key);
    Vector<String> getAllGroupName(String key) throws Exception;
    boolean isSetDuplicated(String setName, String key);
    boolean removeCaseInSet(TestSet ts, AbstractCase tc, String key);
    boolean updateCaseInSet(TestSet ts, String name, String which, String value, String key)
            throws Exception;
    /**
     * Returns a raw List, unlike the Vector<String> of the Connection form, so elements arrive as
     * Object and need a cast.
     */
    List getTestSetAssign(String groupName, String setName, String key);
    boolean isDepNameExist(TestSet testSet, String caseName, String depName, Connection conn,
            String key) throws Exception;
    boolean isParameterExist(TestSet set, String caseName, String value, int position,
            Connection conn, String key) throws Exception ;
    boolean updateGroupInfo(String oldGroupName, String newGroupName, String newDesc,
            Connection conn, String key) throws Exception ;
    boolean isGroupExist(String name, String tableName, String caseName, int mode, Connection conn,
            String key);
    Map getTreeNodeByGroup(String source, String target, Connection conn, String key);
    boolean copySetDepend(String source, String target, Connection conn, String key) throws Exception;
    boolean copySetIO(String source, String target, Connection conn, String key) throws Exception; 
    boolean isCaseExist(String caseName, String groupName, String setName, int position,
            Connection conn, String key);
    /**
     * Takes no key, unlike the other Connection-based members.
     */
    boolean checkRunName(String runName, String setName, Connection conn) throws Exception;
    /**
     * Overloaded with the void form below, which names the case by a String instead of an
     * AbstractCase.
     */
    boolean removeCaseInSetInfo(TestSet ts, AbstractCase tc, Connection conn, String key) throws SQLException;
    String getTableName(String groupName, String setName, Connection conn, String key) throws SQLException ;
    String addSetDuplicate(String setName, String groupName, Connection conn, String key) throws Exception;
    /**
     * The order of the String array is the sequence saved for the group.
     */
    void saveSetSequence(String[] array, String groupName, Connection conn, String key) throws SQLException;
    void removeCaseInSetInfo(TestSet ts, String caseName, Connection conn, String key) throws SQLException;
    Map getRefleshState(String setName, int type, Connection conn, String key) throws SQLException;
    /**
     * Works on a Statement the caller created rather than a Connection, so the caller controls
     * that statement's lifetime.
     */
    void updateRefleshRelation(String content, String topRun, String caseId, int curRun,
            int tarRun, Statement stmt, String key) throws SQLException;
    void deleteRefleshRelation(String content, String setName, String caseName, int runName,
            Connection stmt, String key) throws SQLException;
    /**
     * Returns a raw Map for one case and run number; the overload below takes a caller-prepared
     * PreparedStatement in place of the Connection.
     */
    Map getCaseAllData(Connection conn, String key, String sitecaseid, int runName) throws Exception;
    boolean removeIOArg(TestSet ts, String t_name, Connection conn, String key) throws Exception; 
    Map getCaseAllData(PreparedStatement prepareStatement, String key, String sitecaseid,
            int runName) throws Exception;
}
