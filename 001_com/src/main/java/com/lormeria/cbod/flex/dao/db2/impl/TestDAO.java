/*
 * Stores and queries test-case sets for one project schema: the member cases of a set, the
 * dependencies between them, the argument rows attached to a set, and refresh-relation rows in
 * tc_depends_refresh. Most table names are the inherited ALLTABLE prefix plus a suffix (_set,
 * _set_dep, _set_io), qualified with the schema that setDatabase(projectId) returns. Most public
 * methods that take no Connection open a Hibernate session, switch auto-commit off before writing,
 * call the Connection-taking helpers in a fixed order and commit once, so a helper's deletes and
 * inserts share one transaction. Methods that receive a Connection issue no commit themselves and
 * leave that connection to the caller.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.McDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITcDataportExtendDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Relies on ALLTABLE, setDatabase, openSession, closeSession, getIODataPort and the
 * refresh-relation helpers inherited from TestCaseCommanDAO; the _set, _set_dep and _set_io tables
 * follow ALLTABLE, while allcase, allcase_set_io, allcase_set_io_outparam and tc_depends_refresh
 * are named literally.
 */
public class TestDAO extends TestCaseCommanDAO {

    /**
     * The built SQL text is logged at info before most statements run, and at error when getIOArg
     * or the list form of addRefleshRelation catch an SQLException.
     */
    Logger log = Logger.getLogger(TestDAO.class);

    protected final ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();

    /**
     * Receives the same Connection that addIOArg, addHandIOArg and removeIOArg use, so the single
     * commit in those methods comes after its parameter-relation updates.
     */
    protected ITcDataportExtendDAO dataPortExtendDAO = McDAOFactory.getInstance().getTcDataportExtendDAO();

    /**
     * Returns the refresh state of each dependency recorded for targetObj with the given object
     * type, keyed by depend_obj followed directly by depend_name and mapping to update_mode. Rows
     * with update_mode 0 or below are filtered out in SQL, so an empty map means no row with a
     * positive mode. The caller owns conn and must close it.
     */
    public Map<String, Integer> getRefleshState(String targetObj, int type, Connection conn, int projectId)
            throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        Map<String, Integer> stateMap = new HashMap<String, Integer>();
        // distinct drops repeated identical rows; if two rows share both names but differ in
        // update_mode, both come back and the one read last wins in the map.
        String sqlstr = new StringBuilder().append("select distinct depend_obj,update_mode,depend_name from ")
                .append(setDatabase(projectId)).append(".tc_depends_refresh")
                .append(" where target_obj = ? and project_id = ? and obj_type = ? and update_mode>0").toString();
        pstmt = conn.prepareStatement(sqlstr);
        pstmt.setString(1, targetObj);
        pstmt.setInt(2, projectId);
        pstmt.setInt(3, type);
        rset = pstmt.executeQuery();
        while (rset.next()) {
            // The key has no separator: depend_obj "setA" with depend_name "c1" gives "setAc1", so
            // lookups must build their keys the same way.
            stateMap.put(rset.getString(1).concat(rset.getString(3)), rset.getInt(2));
        }
        rset.close();
        pstmt.close();
        return stateMap;
    }

    /**
     * Returns a comma-separated list of case names read through a PreparedStatement made on stmt's
     * connection; stmt itself only serves to reach that connection. DEPEND lists what tcase
     * depends on inside set tableName; NOT_DEPEND lists cases it could still depend on.
     */
    public String getCaseDepends(String tcase, String tableName, ITestCaseDAO.DEP_TYPE depType, Statement stmt,
            int projectId) throws SQLException {
        StringBuffer dependStr = new StringBuffer();
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        String sqlstr = null;
        List<String> params = new ArrayList<String>();
        // The dependency table pairs a case_name with each of its depend values; the set table
        // holds the member cases of each set.
        String table_dep = ALLTABLE.concat("_set_dep");
        String table_set = ALLTABLE.concat("_set");
        try {
            switch (depType) {
            // projectId is appended as a number while the names are bound, giving placeholders
            // case_name then set_Name.
            case DEPEND:
                sqlstr = new StringBuilder().append("select depend from ").append(setDatabase(projectId)).append(".")
                        .append(table_dep).append(" where project_id=").append(projectId)
                        .append(" and case_name = ? and set_Name = ?").toString();
                params.add(tcase);
                params.add(tableName);
                break;
            case NOT_DEPEND:
                // With no case given nothing is excluded and the query is filtered by project
                // only, so case names from every set of the project are returned.
                if (tcase == null || tcase.trim().equals("")) {
                    sqlstr = new StringBuilder().append("select case_name from ").append(setDatabase(projectId))
                            .append(".").append(table_set).append(" where project_id=").append(projectId).toString();
                } else {
                    // Candidates for tcase within the same set: the NOT EXISTS removes any case a
                    // already listed as a depend of tcase, and a.case_name != ? removes tcase
                    // itself, so a case is not offered as its own dependency. Example: members c1,
                    // c2, c3 with c1 depending on c2 give "c3" for tcase c1.
                    sqlstr = new StringBuilder().append("select case_name from ").append(setDatabase(projectId))
                            .append(".").append(table_set).append(" a where not exists (").append("select 1 from ")
                            .append(setDatabase(projectId)).append(".").append(table_dep)
                            .append(" b where  project_id=").append(projectId)
                            .append(" and a.case_name = b.depend and b.case_name = ?")
                            .append(" and set_Name=?) and a.case_name != ?")
                            .append(" and a.set_Name=?").toString();
                    // Bound in the order the four placeholders appear: inner case_name, inner
                    // set_Name, the outer exclusion of tcase, outer set_Name.
                    params.add(tcase);
                    params.add(tableName);
                    params.add(tcase);
                    params.add(tableName);
                }
                break;
            }
            log.info(sqlstr);
            // 名称以绑定参数传入
            pstmt = stmt.getConnection().prepareStatement(sqlstr);
            // JDBC indexes start at 1; the branch without placeholders leaves params empty and
            // binds nothing.
            for (int i = 0; i < params.size(); i++) {
                pstmt.setString(i + 1, params.get(i));
            }
            rs = pstmt.executeQuery();
            while (rs.next()) {
                // The first value is appended bare and later ones after a comma, so rows c1, c2,
                // c3 yield "c1,c2,c3" and no rows yield an empty string.
                if (dependStr.length() == 0) {
                    dependStr.append(rs.getString(1));
                    continue;
                }
                dependStr.append(",").append(rs.getString(1));
            }
        } finally {
            // Closing in finally releases the cursor and statement even when the query throws; the
            // connection stays open for the caller.
            if (rs != null) {
                rs.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
        }
        return dependStr.toString();
    }

    /**
     * 清除指定间接依赖参数
     * 
     * @param type
     * @param tableName
     * @param caseNames
     * @param conn
     * @param projectId
     * @throws SQLException
     */
    protected void removeIoArg(int type, String tableName, List<String> caseNames, Connection conn, int projectId)
            throws SQLException {
        PreparedStatement pstmt = null;
        String sqlstr = null;
        String argTable = ALLTABLE.concat("_set_io");
        try {
            // Type -1 removes each _set_io row of the set whose name or assign starts with a
            // listed case name followed by a dot, whatever its type; any other type removes only
            // rows of that type whose name starts that way. Example: case "login" gives pattern
            // "login.%", which matches "login.user" but not "loginX.user".
            if (type == -1) {
                sqlstr = new StringBuilder()
                        .append("delete from ")
                        .append(setDatabase(projectId))
                        .append(".".concat(argTable).concat(
                                " where project_Id = ? and set_Name = ? and " + "(name like ? or assign like ?)"))
                        .toString();
            } else {
                sqlstr = new StringBuilder().append("delete from ").append(setDatabase(projectId))
                        .append(".".concat(argTable).concat(" where project_Id = ? and set_Name = ? and " + "type =? and name like ?")).toString();
            }
            log.info(sqlstr);
            pstmt = conn.prepareStatement(sqlstr);
            // One batched delete per case name. Parameter 3 is the first LIKE pattern for type -1
            // and the type number otherwise, while parameter 4 is the name pattern in both forms,
            // matching the placeholder order of each SQL text.
            for (String caseName : caseNames) {
                pstmt.setInt(1, projectId);
                pstmt.setString(2, tableName);
                if (type == -1) {
                    pstmt.setString(3, caseName.concat(".%"));
                } else {
                    pstmt.setInt(3, type);
                }
                pstmt.setString(4, caseName.concat(".%"));
                pstmt.addBatch();
            }
            // All deletes go in one round trip on the caller's connection; nothing is committed
            // here.
            pstmt.executeBatch();
        } finally {
            pstmt.close();
        }
    }

    /**
     * 根据参数名称、组件名称、参数类型,清除指定间接依赖参数
     * 
     * @param type
     * @param tableName
     * @param oldName
     * @param conn
     * @param projectId
     * @throws SQLException
     */
    private void removeIoArg(int type, String tableName, String oldName, Connection conn, int projectId)
            throws SQLException {
        PreparedStatement pstmt = null;
        String sqlstr = null;
        String argTable = ALLTABLE.concat("_set_io");
        try {
            // Exact-name delete of one argument of the given type in the set; addIOArg uses it for
            // types other than 2 and 5, so the row under oldName goes before the edited argument
            // is inserted.
            sqlstr = new StringBuilder()
                    .append("delete from ")
                    .append(setDatabase(projectId))
                    .append(".".concat(argTable).concat(" where project_Id = ? and set_Name = ? and " + "type =? and name = ?")).toString();
            log.info(sqlstr);
            pstmt = conn.prepareStatement(sqlstr);
            pstmt.setInt(1, projectId);
            pstmt.setString(2, tableName);
            pstmt.setInt(3, type);
            pstmt.setString(4, oldName);
            pstmt.execute();
        } finally {
            pstmt.close();
        }
    }

    /**
     * 清除间接依赖参数
     * 
     * @param tableName
     * @param argList
     * @param conn
     * @param projectId
     * @throws SQLException
     */
    private void removeIoArg(String tableName, List<Argument> argList, Connection conn, int projectId)
            throws SQLException {
        PreparedStatement pstmt = null;
        String sqlstr = null;
        String argTable = ALLTABLE.concat("_set_io");
        try {
            // Deletes the rows whose names match the incoming arguments, so addIOArg can re-insert
            // exactly those arguments while other type-2 rows of the set stay.
            sqlstr = new StringBuilder()
                    .append("delete from ")
                    .append(setDatabase(projectId))
                    .append(".".concat(argTable).concat(" where project_Id = ? and set_Name = ? and " + "type =? and name = ?")).toString();
            log.info(sqlstr);
            pstmt = conn.prepareStatement(sqlstr);
            for (Argument arg : argList) {
                pstmt.setInt(1, projectId);
                pstmt.setString(2, tableName);
                // The type is fixed at 2 here regardless of the arguments' own types.
                pstmt.setInt(3, 2);
                pstmt.setString(4, arg.getName());
                pstmt.addBatch();
            }
            pstmt.executeBatch();
        } finally {
            pstmt.close();
        }
    }

    /**
     * 清除指定依赖
     * 
     * @param tableName
     * @param caseNames
     * @param conn
     * @param projectId
     * @throws SQLException
     */
    public void removeDepend(String tableName, List<String> caseNames, Connection conn, int projectId)
            throws SQLException {
        PreparedStatement pstmt = null;
        String sqlstr = null;
        String depTable = ALLTABLE.concat("_set_dep");
        try {
            // A case is removed from both sides of the dependency table: rows where it depends on
            // another case and rows where another case depends on it. Example: deleting c2 drops
            // both (c2 -> c1) and (c3 -> c2).
            sqlstr = new StringBuilder()
                    .append("delete from ")
                    .append(setDatabase(projectId))
                    .append(".".concat(depTable).concat(
                            " where project_Id = ? and set_Name = ?  and (case_name =? or depend=?)")).toString();
            log.info(sqlstr);
            pstmt = conn.prepareStatement(sqlstr);
            for (String caseName : caseNames) {
                pstmt.setInt(1, projectId);
                pstmt.setString(2, tableName);
                pstmt.setString(3, caseName);
                pstmt.setString(4, caseName);
                pstmt.addBatch();
            }
            pstmt.executeBatch();
        } finally {
            pstmt.close();
        }
    }

    /**
     * 清除指定依赖组件
     * 
     * @param tableName
     * @param caseNames
     * @param conn
     * @param projectId
     * @throws SQLException
     */
    public void deleteDependCom(String tableName, List<String> caseNames, Connection conn, int projectId)
            throws SQLException {
        PreparedStatement pstmt = null;
        String sqlstr = null;
        String setTable = ALLTABLE.concat("_set");
        try {
            StringBuilder builder = new StringBuilder();
            // Removes the member rows of the listed cases from the set table, one batched delete
            // per name; the protected deleteDependCom cascade runs removeDepend and removeIoArg
            // before this step.
            builder.append("delete from ").append(setDatabase(projectId)).append(".")
                    .append(setTable.concat(" where project_Id = ? and set_Name = ?  and case_name =?"));

            sqlstr = builder.toString();
            log.info(sqlstr);
            pstmt = conn.prepareStatement(sqlstr);
            for (String caseName : caseNames) {
                pstmt.setInt(1, projectId);
                pstmt.setString(2, tableName);
                pstmt.setString(3, caseName);
                pstmt.addBatch();
            }
            pstmt.executeBatch();
        } finally {
            pstmt.close();
        }
    }

    /**
     * 删除依赖组件（本地事务）
     * 
     * @param tableName
     * @param projectId
     * @param caseNames
     * @throws SQLException
     */
    public void deleteDependCom(String tableName, Integer projectId, List<String> caseNames) throws SQLException {
        Session session = null;
        Connection conn = null;
        Statement stmt = null;
        try {
            session = openSession();
            conn = session.connection();
            // Auto-commit is off so the whole cascade becomes one unit; commit runs only if every
            // step returns without throwing.
            conn.setAutoCommit(false);
            // Overload resolution picks the protected (String, Integer, List, Connection) cascade
            // rather than the (String, List, Connection, int) delete of set rows, because
            // projectId is passed second.
            deleteDependCom(tableName, projectId, caseNames, conn);
            conn.commit();
        } finally {
            closeSession(null, stmt, conn, session);
        }
    }

    /**
     * 删除依赖组件
     * 
     * @param tableName
     * @param projectId
     * @param caseNames
     * @param conn
     * @throws SQLException
     */
    protected void deleteDependCom(String tableName, Integer projectId, List<String> caseNames, Connection conn)
            throws SQLException {
        Statement stmt = null;
        try {
            // The statement is created only to hand to updateRefleshRelation; the other steps use
            // conn directly.
            stmt = conn.createStatement();
            // Cascade order: dependency rows, then argument rows whose name or assign starts with
            // each case (type -1), then the member rows, then refresh relations, all on the
            // caller's connection without a commit.
            removeDepend(tableName, caseNames, conn, projectId);
            removeIoArg(-1, tableName, caseNames, conn, projectId);
            deleteDependCom(tableName, caseNames, conn, projectId);
            // 删除依赖后的联动操作
            if (ALLTABLE.equals("allset")) {
                // 用例集删除子用例，则要删除该刷新的子用例集
                deleteRefleshRelation(tableName, caseNames, "", 9, conn, projectId);
            } else {
                // For any ALLTABLE other than "allset", the set itself is passed to
                // updateRefleshRelation with the values 3 and 9 before the refresh rows of the
                // deleted cases are removed with type 4; the "allset" branch only removes them
                // with type 9.
                List<String> tableNameList = new ArrayList<String>();
                tableNameList.add(tableName);
                updateRefleshRelation(null, tableNameList, null, 3, 9, stmt, projectId);
                // 用例删除过程中要删除刷新数据
                deleteRefleshRelation(tableName, caseNames, "", 4, conn, projectId);
            }
        } finally {
            // Only the statement is passed for release; conn is not passed, so it remains with the
            // caller for its commit.
            closeSession(null, stmt, null, null);
        }
    }

    /**
     * Add depends to DB
     * 
     * @param conn
     * @param param
     *            contains "projectId", "case_name" and "tableName"
     * @param depends
     * @throws SQLException
     */
    protected void addDepend(Connection conn, JSONObject param, List<String> depends) throws SQLException {
        PreparedStatement stmt = null;
        String depTable = ALLTABLE.concat("_set_dep");
        try {
            // Each value becomes one row (projectId, case_name, value, 0, tableName) in the
            // dependency table's column order, since the insert names no columns; the fourth
            // column is always written as 0.
            Integer projectId = param.getInt("projectId");
            String sqlstr = new StringBuilder().append("insert into ").append(setDatabase(projectId)).append(".")
                    .append(depTable).append(" values(?,?,?,0,?)").toString();
            log.info(sqlstr);
            stmt = conn.prepareStatement(sqlstr);
            for (String value : depends) {
                stmt.setInt(1, param.getInt("projectId"));
                stmt.setString(2, param.getString("case_name"));
                stmt.setString(3, value);
                stmt.setString(4, param.getString("tableName"));
                stmt.addBatch();
            }
            stmt.executeBatch();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * 添加直接间接依赖参数
     */
    protected void addDepend(String caseName, String tableName, int projectId, Connection conn, List<String> depends)
            throws SQLException {
        PreparedStatement stmt = null;
        String depTable = ALLTABLE.concat("_set_dep");
        try {
            // Same insert as the JSONObject form with the values passed directly: caseName c1 with
            // depends [c2, c3] adds (projectId, c1, c2, 0, tableName) and (projectId, c1, c3, 0,
            // tableName).
            String sqlstr = new StringBuilder().append("insert into ").append(setDatabase(projectId)).append(".")
                    .append(depTable).append(" values(?,?,?,0,?)").toString();
            log.info(sqlstr);
            stmt = conn.prepareStatement(sqlstr);
            for (String value : depends) {
                stmt.setInt(1, projectId);
                stmt.setString(2, caseName);
                stmt.setString(3, value);
                stmt.setString(4, tableName);
                stmt.addBatch();
            }
            stmt.executeBatch();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * 添加组件间接依赖参数
     */
    protected void addIoArg(int type, String tableName, int projectId, List<Argument> ioList, Connection conn)
            throws SQLException {
        // A null list is a no-op; an empty list still prepares the statement and runs an empty
        // batch, unlike the overload that takes the Connection before the list.
        if (ioList == null) {
            return;
        }
        PreparedStatement stmt = null;
        String ioTable = ALLTABLE.concat("_set_io");
        String sqlstr = new StringBuilder().append("insert into ").append(setDatabase(projectId)).append(".")
                .append(ioTable).append(" values (?,?,?,?,?,?,?,?,?)").toString();
        log.info(sqlstr);
        // seq numbers rows from 1 in list order and is stored last, so three arguments get
        // sequences 1, 2 and 3.
        int seq = 1;
        try {
            stmt = conn.prepareStatement(sqlstr);
            for (Argument arg : ioList) {
                int i = 1;
                // Positional values, as the insert names no columns: project, the argument's own
                // type, name, assign, value, description, the type passed to this method, the set
                // name and the sequence.
                stmt.setInt(i++, projectId);
                stmt.setInt(i++, arg.getType());
                stmt.setString(i++, arg.getName());
                stmt.setString(i++, arg.getAssign());
                stmt.setObject(i++, arg.getValue());
                stmt.setString(i++, arg.getDesc());
                stmt.setInt(i++, type);
                stmt.setString(i++, tableName);
                stmt.setInt(i++, seq++);
                stmt.addBatch();
            }
            stmt.executeBatch();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * 添加间接依赖参数集合， tableName 用例或者用例集名称 sequence 参数执行顺序
     * 
     * @throws SQLException
     */
    protected void addIoArg(int type, String tableName, int projectId, Connection conn, List<Argument> ioList)
            throws SQLException {
        // Returns before touching the connection for a null or empty list. Callers select this
        // overload by passing the Connection before the list; addIOArg and addHandIOArg use it.
        if (ioList == null || ioList.size() == 0) {
            return;
        }
        int seq = 1;
        PreparedStatement stmt = null;
        String ioTable = ALLTABLE.concat("_set_io");
        String sqlstr = new StringBuilder().append("insert into ").append(setDatabase(projectId)).append(".")
                .append(ioTable).append(" values (?,?,?,?,?,?,?,?,?)").toString();
        log.info(sqlstr);
        try {
            stmt = conn.prepareStatement(sqlstr);
            for (Argument arg : ioList) {
                int i = 1;
                stmt.setInt(i++, projectId);
                stmt.setInt(i++, arg.getType());
                stmt.setString(i++, arg.getName());
                stmt.setString(i++, arg.getAssign());
                // setObject passes the value with whatever Java type Argument holds, leaving the
                // conversion to the JDBC driver.
                stmt.setObject(i++, arg.getValue());
                stmt.setString(i++, arg.getDesc());
                stmt.setInt(i++, type);
                stmt.setString(i++, tableName);
                // 设置执行顺序
                stmt.setInt(i++, seq++);
                stmt.addBatch();
            }
            stmt.executeBatch();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * 校验依赖名称重名
     * 
     * @param tableName
     * @param newName
     * @param oldName
     * @param projectId
     */
    public boolean isDepNameExist(String tableName, String newName, String oldName, int projectId) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            session = openSession();
            conn = session.connection();
            String table = ALLTABLE.concat("_set");
            // Reports a clash only when another member of the set already uses newName: case_Name
            // != oldName ignores the row being renamed, so renaming "a" to "a" returns false while
            // renaming "a" to an existing "b" returns true. Read-only, so auto-commit is left as
            // is.
            String sql = new StringBuilder().append("select case_Name from ").append(setDatabase(projectId))
                    .append(".").append(table)
                    .append(" where case_Name=? and case_Name != ? and project_Id = ? and set_Name=?").toString();
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, newName);
            pstmt.setString(2, oldName);
            pstmt.setInt(3, projectId);
            pstmt.setString(4, tableName);
            log.info(sql);
            rset = pstmt.executeQuery();
            if (rset.next()) {
                return true;
            }
            return false;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
    }

    /**
     * 添加入参
     * 
     * @param args
     * @param type
     * @param projectId
     * @param tableName
     * @param caseId
     * @param oldName
     * @throws SQLException
     */
    public JSONObject addIOArg(List<Argument> args, int type, int projectId, String tableName, int caseId,
            String oldName) throws SQLException {
        JSONObject json = null;
        Session session = null;
        Connection conn = null;
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            // The removal step depends on type: 5 wipes every type-5 row of the set, 2 deletes
            // only the rows named in args, any other type deletes the single row under oldName;
            // the insert that follows writes args with sequences from 1.
            if (type == 5) {
                removeIOArg(tableName, type, projectId, conn);
            } else if (type == 2) {
                removeIoArg(tableName, args, conn, projectId);
            } else {
                removeIoArg(type, tableName, oldName, conn, projectId);
            }
            addIoArg(type, tableName, projectId, conn, args);
            // Editing a type-0 argument of an existing case renames its data-port reference from
            // oldName to the new name; only args.get(0) is read, so this branch expects a
            // non-empty list whose first entry is the edited argument.
            if (type == 0 && caseId > 0 && !"".equals(oldName)) {// 编辑用例组件入参名称
                Argument arg = args.get(0);
                dataPortExtendDAO.updateDataPortRelatedParam(arg.getName(), oldName, caseId, 0, 0, projectId, conn);
            }
            // The single commit comes after the delete, the insert and the data-port update.
            conn.commit();
        } finally {
            closeSession(null, null, conn, session);
        }
        return json;
    }

    /**
     * Replaces one output parameter in allcase_set_io_outparam: the row with the same type, set
     * and assign is deleted and the argument inserted under one commit, so calling it twice with
     * the same assign leaves a single row.
     */
    public JSONObject addExchangeArg(int type, int projectId, String tableName, int caseId, Argument arg)
            throws SQLException {
        JSONObject json = null;
        Session session = null;
        Connection conn = null;
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            removeExchangeIoArg(type, tableName, conn, projectId, arg);
            addExchangeIoArg(type, tableName, projectId, conn, arg);
            conn.commit();
        } finally {
            closeSession(null, null, conn, session);
        }
        return json;
    }

    /**
     * Matches on ASSIGN rather than name, and the table is allcase_set_io_outparam whatever
     * ALLTABLE holds.
     */
    private void removeExchangeIoArg(int type, String tableName, Connection conn, int projectId, Argument arg)
            throws SQLException {
        PreparedStatement pstmt = null;
        String sqlstr = null;
        try {
            sqlstr = new StringBuilder()
                    .append("delete from ")
                    .append(setDatabase(projectId))
                    .append(".allcase_set_io_outparam where project_Id = ? and set_Name = ? and type =? and ASSIGN = ?")
                    .toString();
            log.info(sqlstr);
            pstmt = conn.prepareStatement(sqlstr);
            pstmt.setInt(1, projectId);
            pstmt.setString(2, tableName);
            pstmt.setInt(3, type);
            pstmt.setString(4, arg.getAssign());
            pstmt.execute();
        } finally {
            pstmt.close();
        }
    }

    /**
     * Writes the same nine positional values as addIoArg for a single argument, with the sequence
     * fixed at 1 because only one row is written per call.
     */
    protected void addExchangeIoArg(int type, String tableName, int projectId, Connection conn, Argument arg)
            throws SQLException {
        PreparedStatement stmt = null;
        try {
            String sqlstr = new StringBuilder()
                    .append("insert into ")
                    .append(setDatabase(projectId))
                    .append(".allcase_set_io_outparam values (?,?,?,?,?,?,?,?,?)").toString();
            log.info(sqlstr);
            stmt = conn.prepareStatement(sqlstr);
            int i = 1;
            stmt.setInt(i++, projectId);
            stmt.setInt(i++, arg.getType());
            stmt.setString(i++, arg.getName());
            stmt.setString(i++, arg.getAssign());
            stmt.setObject(i++, arg.getValue());
            stmt.setString(i++, arg.getDesc());
            stmt.setInt(i++, type);
            stmt.setString(i++, tableName);
            // 设置执行顺序
            stmt.setInt(i++, 1);
            stmt.execute();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * 添加手工依赖
     * 
     * @param args
     * @param type
     * @param projectId
     * @param tableName
     * @param caseId
     * @param dpMap
     * @throws SQLException
     */

    public JSONObject addHandIOArg(List<Argument> args, int type, int projectId, String tableName, int caseId,
            Map<String, String> dpMap) throws SQLException {
        JSONObject json = null;
        Session session = null;
        Connection conn = null;
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);

            // Every row of this type in the set is replaced by args, then the relation table is
            // updated from dpMap for the case, all on one connection with auto-commit off and one
            // commit at the end.
            removeIOArg(tableName, type, projectId, conn);
            addIoArg(type, tableName, projectId, conn, args);
            // 更新到入参关系表中

            dataPortExtendDAO.updateHandParamRelation(dpMap, projectId, caseId, 0, 1, conn);

            conn.commit();
        } finally {
            closeSession(null, null, conn, session);
        }
        return json;
    }

    /**
     * 移除用例参数
     * 
     * @param argList
     * @param tableName
     * @param type
     * @param caseId
     * @param projectId
     * @throws SQLException
     */

    public void removeIOArg(List<Argument> argList, String tableName, int type, int caseId, int projectId)
            throws SQLException {
        // A null or empty list returns before a session is opened.
        if (argList == null || argList.size() == 0) {
            return;
        }
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            session = openSession();
            conn = session.connection();
            // Deletes through the Connection overload by name, plus assign for type 3; then, for
            // type 0 with a positive caseId, removes the data-port relation of each argument name
            // before the commit.
            removeIOArg(argList, tableName, type, projectId, conn);
            if (type == 0 && caseId > 0) {
                for (Argument arg : argList) {
                    dataPortExtendDAO.deleteRelationByParam(arg.getName(), caseId, 0, 0, projectId, conn);
                }
            }
            conn.commit();
        } finally {
            closeSession(null, pstmt, conn, session);
        }
        return;
    }

    /**
     * 移除用例入参
     * 
     * @param argList
     * @param tableName
     * @param type
     * @param projectId
     * @param conn
     * @throws SQLException
     */

    public void removeIOArg(List<Argument> argList, String tableName, int type, int projectId, Connection conn)
            throws SQLException {
        if (argList == null || argList.size() == 0) {
            return;
        }
        PreparedStatement pstmt = null;
        try {
            String ioTable = ALLTABLE.concat("_set_io");
            // project_id and type are appended as numbers; only the set name, argument name and,
            // for type 3, assign are bound, so placeholder 3 exists only when type is 3.
            StringBuffer sql = new StringBuffer().append("delete from ").append(setDatabase(projectId)).append(".")
                    .append(ioTable).append(" where set_name=?")
                    .append(" and project_id=").append(projectId).append(" and type=").append(type)
                    .append(" and name =?");
            // For type 3 a row is matched on name and assign together, so a row with the same name
            // but another assign is kept.
            if (type == 3) {
                sql.append(" and assign=?");
            }
            log.info(new StringBuilder().append("sql:").append(sql.toString()).toString());
            pstmt = conn.prepareStatement(sql.toString());
            for (Argument tmpArg : argList) {
                pstmt.setString(1, tableName);
                pstmt.setString(2, tmpArg.getName());
                if (type == 3) {
                    pstmt.setString(3, tmpArg.getAssign());
                }
                pstmt.addBatch();
            }
            pstmt.executeBatch();
        } finally {
            // Only the statement is passed; conn is not, leaving it and its commit to the caller.
            closeSession(null, pstmt, null, null);
        }
        return;
    }

    /**
     * 移除用例指定类型的全部入参
     * 
     * @param tableName
     * @param type
     * @param projectId
     * @param conn
     * @throws SQLException
     */
    public void removeIOArg(String tableName, int type, int projectId, Connection conn) throws SQLException {
        PreparedStatement pstmt = null;
        try {

            String ioTable = ALLTABLE.concat("_set_io");
            // Deletes every row of one type for the set regardless of name; addIOArg (type 5) and
            // addHandIOArg call it before inserting the replacement list.
            StringBuffer sql = new StringBuffer().append("delete from ").append(setDatabase(projectId)).append(".")
                    .append(ioTable).append(" where set_name=?")
                    .append(" and project_id=").append(projectId).append(" and type=").append(type);
            log.info(new StringBuilder().append("sql:").append(sql.toString()).toString());
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setString(1, tableName);
            pstmt.execute();
        } finally {
            closeSession(null, pstmt, null, null);
        }
    }

    /**
     * 校验入参、场景固定变量名称重名
     * 
     * @param param
     *            contains "type", "paramName", "oldName", "tableName" and "projectId"
     * @throws SQLException
     */

    public boolean isIOArgNameExist(JSONObject param) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            String ioTable = ALLTABLE.concat("_set_io");
            session = openSession();
            conn = session.connection();
            int type = param.getInt("type");
            String paramName = param.getString("paramName");
            String oldName = param.getString("oldName");
            String tableName = param.getString("tableName");
            int projectId = param.getInt("projectId");
            StringBuffer sql = new StringBuffer().append("select count(*) from ").append(setDatabase(projectId))
                    .append(".").append(ioTable).append(" where set_name=?");
            // Only types 2 and 5 restrict the check to their own type; for other types a name used
            // by a row of any type in the set counts as a clash.
            if (type == 2 || type == 5) {
                sql.append(" and type =").append(type);
            }
            sql.append(" and project_id=").append(projectId).append(" and name =?");
            // An empty oldName means a new argument, so no row is excluded; otherwise the current
            // name is excluded so saving it unchanged is not a clash. Example: paramName "x",
            // oldName "x" gives name = 'x' and name != 'x', count 0, false.
            if (!"".equals(oldName)) {
                sql.append(" and name != ?");
            }
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setString(1, tableName);
            pstmt.setString(2, paramName);
            // Placeholder 3 is bound only when its condition was appended above, keeping indexes
            // and SQL in step.
            if (!"".equals(oldName)) {
                pstmt.setString(3, oldName);
            }
            rset = pstmt.executeQuery();
            // count(*) without grouping returns one row, so the answer depends on whether that
            // count is positive.
            if (rset.next() && rset.getInt(1) > 0) {
                return true;
            }
            return false;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
    }

    /**
     * 查询用例变量参数
     * 
     * @param tableName
     * @param type
     * @param projectId
     * @throws SQLException
     */

    public List<Argument> getIOArg(String tableName, int type, int projectId) throws SQLException {
        // Starts as null and is created on the first row, so a set with no rows of this type
        // yields null rather than an empty list; callers must check for null.
        List<Argument> argList = null;
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        StringBuffer sqlstr = new StringBuffer();
        try {
            String ioTable = ALLTABLE.concat("_set_io");
            session = openSession();
            conn = session.connection();
            // Only type 0 is sorted by name; other types come back in whatever order the database
            // returns.
            if (type == 0) {
                sqlstr.append("select name,assign,value,description from ").append(setDatabase(projectId)).append(".")
                        .append(ioTable).append(" where project_id=").append(projectId)
                        .append(new StringBuilder(" and type=").append(type).toString()).append(" and set_name = ?")
                        .append(" order by name");
            } else {
                sqlstr.append("select name,assign,value,description from ").append(setDatabase(projectId)).append(".")
                        .append(ioTable).append(" where project_id=").append(projectId).append(" and set_name = ?")
                        .append(new StringBuilder(" and type=").append(type).toString());
            }
            pstmt = conn.prepareStatement(sqlstr.toString());
            pstmt.setString(1, tableName);
            rset = pstmt.executeQuery();
            Argument arg = null;
            while (rset.next()) {
                if (argList == null) {
                    argList = new ArrayList<Argument>();
                }
                // Each Argument gets the requested type, not a value read from the row, plus name,
                // assign, value and description.
                arg = new Argument(type, rset.getString(1));
                arg.setAssign(rset.getString(2));
                arg.setValue(rset.getString(3));
                arg.setDescription(rset.getString(4));
                argList.add(arg);
            }
            // For types 0 and 5, when a matching case exists, the list goes to getIODataPort with
            // the case's pk_id, using check mode 0 for type 0 and 1 for type 5.
            if ((type == 0 || type == 5) && argList != null) {
                Allcase acase = this.getCaseByTableName(tableName, projectId, conn);
                int checkMode = 0;
                if (type == 5) {
                    checkMode = 1;
                }
                if (acase != null) {
                    this.getIODataPort(argList, 0, acase.getPkId(), projectId, checkMode, conn);
                }
            }
            return argList;
        } catch (SQLException ex) {
            log.error(new StringBuilder().append("sql:").append(sqlstr).toString());
            log.error(ex.getMessage());
            throw ex;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
    }

    /**
     * Looks up the allcase row for tableName and returns an Allcase holding only its pk_Id and the
     * project id, or null when none matches; if several match, only the first row read is used.
     * Runs on the caller's connection.
     */
    public Allcase getCaseByTableName(String tableName, Integer projectId, Connection conn) throws SQLException {
        Allcase acase = null;
        Session session = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            String sql = new StringBuilder().append("SELECT pk_Id FROM ").append(setDatabase(projectId))
                    .append(".allcase where project_id=? and table_name = ?").toString();
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, projectId);
            pstmt.setString(2, tableName);
            rset = pstmt.executeQuery();
            if (rset.next()) {
                if (acase == null) {
                    acase = new Allcase();
                }
                acase.setPkId(rset.getInt(1));
                acase.setProjectId(projectId);
            }
        } finally {
            // Only the result set and statement are handed over; conn stays with the caller.
            closeSession(rset, pstmt, null, session);
        }
        return acase;
    }

    /**
     * 查询场景组件入参(组件初始化参数或属性)
     * 
     * @param param
     * @throws SQLException
     */

    public List<String> queryDependComData(JSONObject param) throws NumberFormatException, SQLException {
        List<String> comData = null;
        // Returns the attribute names of component com_name not yet used by rows of the given
        // type, or null when the component has none. The session is opened before try, so a
        // failure in openSession propagates directly.
        Session session = openSession();
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        List<String> existData = new ArrayList<String>();
        try {
            String ioTable = ALLTABLE.concat("_set_io");
            conn = session.connection();
            Integer projectId = param.getInt("projectId");
            // 获取组件所有参数
            String sql = new StringBuilder().append("select substr(name,posstr(name,'.')+1),value from ")
                    .append(setDatabase(projectId)).append(".").append(ioTable)
                    .append(" where type=4 and set_name=? and project_id=? and assign like ?").toString();
            // Type-4 rows whose assign starts with "com_name." supply the candidates; substr after
            // posstr keeps the part of name after the first dot, so "login.user" becomes "user".
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, param.getString("tableName"));
            pstmt.setInt(2, projectId);
            pstmt.setString(3, new StringBuilder().append(param.getString("com_name")).append(".%").toString());
            rset = pstmt.executeQuery();
            while (rset.next()) {
                if (comData == null) {
                    comData = new ArrayList<String>();
                }
                comData.add(rset.getString(1));
            }
            // The first cursor and statement are closed before the variables are reused, since
            // finally only sees the last ones.
            rset.close();
            pstmt.close();
            // 获取已经获取数据的参数
            sql = new StringBuilder().append("select  substr(assign,posstr(assign,'.')+1) from ")
                    .append(setDatabase(projectId)).append(".").append(ioTable)
                    .append(" where type=? and set_name=? and project_Id=? and assign like ?").toString();
            // The second query collects what already exists for the requested type, taking the
            // part of assign after the first dot, so an assign of "login.user" yields "user" to
            // compare with the candidates.
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, param.getInt("type"));
            pstmt.setString(2, param.getString("tableName"));
            pstmt.setInt(3, param.getInt("projectId"));
            pstmt.setString(4, new StringBuilder().append(param.getString("com_name")).append(".%").toString());
            rset = pstmt.executeQuery();
            while (rset.next()) {
                existData.add(rset.getString(1));
            }
            // 对比以上两种数据，剔除重复数据
            if (comData != null) {
                // Removes candidates that already exist; remove(i--) steps back so the element
                // shifted into slot i is checked next. Example: candidates [a, b, c] and existing
                // [b] leave [a, c].
                for (int i = 0; i < comData.size(); i++) {
                    String tmp = comData.get(i);
                    for (int j = 0; j < existData.size(); j++) {
                        if (tmp.equals(existData.get(j))) {
                            comData.remove(i--);
                            break;
                        }
                    }
                }
            }
            return comData;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
    }

    /**
     * 查询用例集组件期望
     * 
     * @param tableName
     * @param projectId
     * @return [{"caseName":"","name":"","value":"","description":"","sequence":"","expectValue":""}]
     * @throws SQLException
     */

    public JSONArray getCaseAllData(String tableName, int projectId) throws SQLException {
        JSONArray jsonArr = new JSONArray();
        String table = ALLTABLE.concat("_set_io");
        Session session = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        StringBuffer sqlstr = new StringBuffer();
        try {
            session = openSession();
            conn = session.connection();
            // 获取所有用例期望
            Map<String, String> expectValue = new HashMap<String, String>();
            sqlstr.append("select name,value from ").append(setDatabase(projectId)).append(".allcase_set_io")
                    .append(" where project_id = ").append(projectId).append(" and type = ").append(2)
                    .append(" and set_name = ?");
            stmt = conn.prepareStatement(sqlstr.toString());
            stmt.setString(1, tableName);
            rset = stmt.executeQuery();
            while (rset.next()) {
                expectValue.put(rset.getString(1), rset.getString(2));
            }
            rset.close();
            stmt.close();
            // The buffer is emptied and refilled so the second query carries no text from the
            // first.
            sqlstr.delete(0, sqlstr.length());// 清空语句缓冲
            // Splits each type-4 name at its first dot and trims trailing blanks: "login.user"
            // yields caseName "login" and sourceName "user", while the full trimmed name is kept
            // for the expectation lookup.
            sqlstr.append(
                    "select rtrim(name) name,rtrim(substr(name,posstr(name,'.')+1)) sourceName," + "value,"
                            + "description," + "assign,"
                            + "rtrim(substr(name,1,posstr(name,'.')-1)) caseName,sequence from "
                            + setDatabase(projectId) + ".").append(table).append(" where project_Id=")
                    .append(projectId).append(" and set_Name = ?").append(" and type = ").append(4);
            stmt = conn.prepareStatement(sqlstr.toString());
            stmt.setString(1, tableName);
            rset = stmt.executeQuery();
            while (rset.next()) {
                JSONObject json = new JSONObject();
                json.put("caseName", rset.getString("caseName"));
                json.put("name", rset.getString("sourceName"));
                json.put("value", rset.getString("value"));
                json.put("description", rset.getString("description"));
                json.put("sequence", rset.getInt("sequence"));
                // An argument with no type-2 row of the same name gets an empty expectValue rather
                // than none, so each object has the same six keys.
                if (expectValue.containsKey(rset.getString("name"))) {
                    json.put("expectValue", expectValue.get(rset.getString("name")));
                } else {
                    json.put("expectValue", "");
                }
                jsonArr.add(json);
            }
            return jsonArr;
        } finally {
            closeSession(rset, stmt, conn, session);
        }
    }

    /**
     * 更新用例集组件
     * 
     * @param param
     * @throws SQLException
     */
    public void updateCaseAllData(JSONObject param) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        String table = ALLTABLE.concat("_set_io");
        try {
            session = openSession();
            conn = session.connection();
            // Replaces every type-4 row of the set with the "detail" array under one commit; an
            // empty array leaves the set with none. Items use the caseName, name, value and
            // sequence keys that getCaseAllData produces.
            conn.setAutoCommit(false);
            int projectId = param.getInt("projectId");
            String sql = new StringBuilder().append("delete from ").append(setDatabase(projectId)).append(".")
                    .append(table).append(" where project_id=").append(projectId).append(" and type =").append(4)
                    .append(" and set_name=?").toString();
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, param.getString("tableName"));
            pstmt.execute();
            pstmt.close();
            sql = new StringBuilder()
                    .append("insert into ")
                    .append(setDatabase(projectId))
                    .append(".".concat(table).concat(" values (?,?,?,?,?,?,?,?,?)")).toString();
            pstmt = conn.prepareStatement(sql);
            // JSONArray.fromObject accepts either a JSON array or its string form under "detail".
            JSONArray jsonArray = JSONArray.fromObject(param.get("detail"));
            for (int j = 0; j < jsonArray.size(); j++) {
                JSONObject jsonObj = jsonArray.getJSONObject(j);
                int i = 1;
                pstmt.setInt(i++, projectId);
                pstmt.setInt(i++, 4);
                // Rebuilds the stored forms: caseName "login" and name "user" give name
                // "login.user" and assign "login.null"; the description is written empty and the
                // seventh column as 0.
                pstmt.setString(i++, jsonObj.getString("caseName").concat(".").concat(jsonObj.getString("name")));
                pstmt.setString(i++, jsonObj.getString("caseName").concat(".null"));
                pstmt.setString(i++, jsonObj.getString("value"));
                pstmt.setString(i++, "");
                pstmt.setInt(i++, 0);
                pstmt.setString(i++, param.getString("tableName"));
                pstmt.setInt(i++, jsonObj.getInt("sequence"));
                pstmt.addBatch();
            }
            pstmt.executeBatch();

            conn.commit();
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
    }

    /**
     * 校验分组名称重名
     * 
     * @param parentId
     * @param name
     * @param oldName
     * @param type
     * @param projectId
     * @throws SQLException
     */
    public boolean isGroupExist(int parentId, String name, String oldName, int type, int projectId)
            throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        Session session = null;
        Connection conn = null;
        try {
            session = openSession();
            conn = session.connection();
            StringBuffer sqlstr = new StringBuffer();
            // Type 1 compares group_name and type 2 compares name within ALLTABLE, excluding
            // oldName so an unchanged name is not a clash; parentId -1 searches all parents, any
            // other value only that parent.
            if (type == 1) {
                sqlstr.append("select group_name from ").append(setDatabase(projectId)).append(".").append(ALLTABLE)
                        .append(" where project_id=").append(projectId)
                        .append(" and group_name = ? and group_name != ?");
            } else if (type == 2) {
                sqlstr.append("select name from ").append(setDatabase(projectId)).append(".").append(ALLTABLE)
                        .append(" where project_id=").append(projectId).append(" and name = ? and name != ?");
            }
            if (parentId != -1) {
                sqlstr.append(" and parent_id=").append(parentId);
            }
            log.info(sqlstr);
            pstmt = conn.prepareStatement(sqlstr.toString());
            pstmt.setString(1, name);
            pstmt.setString(2, oldName);
            rset = pstmt.executeQuery();
            // True as soon as one other row matches.
            if (rset != null && rset.next()) {
                return true;
            }
            return false;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
    }

    /**
     * 向刷新关系表中添加数据
     * 
     * @param target
     *            用例、用例集名称
     * @param dependList
     *            依赖对象及依赖名称
     * @param type
     *            依赖对象类型
     * @param conn
     * @param projectId
     * @throws SQLException
     */
    public void addRefleshRelation(String target, List<String[]> dependList, int type, Connection conn,
            Integer projectId) throws SQLException {
        // Each element holds the dependency object at index 0 and its name at index 1; rows go in
        // with update_mode 0, so getRefleshState, which reads only positive modes, does not report
        // them.
        PreparedStatement stmt = null;
        String sqlstr = new StringBuilder()
                .append("insert into ")
                .append(setDatabase(projectId))
                .append(".tc_depends_refresh (project_id,target_obj,depend_obj,obj_type,update_mode,depend_name)")
                .append(" values (?,?,?,?,?,?)").toString();
        stmt = conn.prepareStatement(sqlstr);
        int count = 0;
        try {
            for (String[] values : dependList) {
                stmt.setInt(1, projectId);
                stmt.setString(2, target);
                stmt.setString(3, values[0]);
                stmt.setInt(4, type);
                stmt.setInt(5, 0);
                stmt.setString(6, values[1]);
                stmt.addBatch();
                count++;
                // Flushes every 50 rows to bound the batch size: 120 elements flush at 50 and 100,
                // and the last 20 go in the final executeBatch.
                if (count % 50 == 0) {
                    stmt.executeBatch();
                    count = 0;
                }
            }
            stmt.executeBatch();
        } catch (SQLException ex) {
            log.error(new StringBuilder().append("sqlstr:").append(sqlstr).toString());
            log.error(ex.getMessage());
            throw ex;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * 向刷新关系表中添加数据
     * 
     * @param target
     *            用例、用例集名称
     * @param dependObj
     *            依赖对象
     * @param caseName
     *            依赖名称
     * @param type
     *            依赖对象类型
     * @param conn
     * @param projectId
     * @throws SQLException
     */
    public void addRefleshRelation(String target, String dependObj, String caseName, int type, Connection conn,
            Integer projectId) throws SQLException {
        PreparedStatement stmt = null;
        String sqlstr = new StringBuilder()
                .append("insert into ")
                .append(setDatabase(projectId))
                .append(".tc_depends_refresh (project_id,target_obj,depend_obj,obj_type,update_mode,depend_name)")
                .append(" values (?,?,?,?,?,?)").toString();
        log.info(sqlstr);
        stmt = conn.prepareStatement(sqlstr);
        // Single-row form of the list overload with the same columns and update_mode 0; the
        // caller's connection is left open and uncommitted.
        stmt.setInt(1, projectId);
        stmt.setString(2, target);
        stmt.setString(3, dependObj);
        stmt.setInt(4, type);
        stmt.setInt(5, 0);
        stmt.setString(6, caseName);
        stmt.execute();
        stmt.close();
    }

    /**
     * 查询所有分组名称
     * 
     * @throws Exception
     */

    public Vector<String> getAllGroupName(Connection conn, Integer projectId) throws Exception {
        Statement stmt = null;
        ResultSet rset = null;
        String sqlstr = null;
        Vector<String> groups = new Vector<String>();
        try {
            // Group rows are the ALLTABLE rows of the project with no table_name, returned sorted
            // by name. A plain Statement is used since the only value in the SQL is the integer
            // project id.
            stmt = conn.createStatement();
            sqlstr = new StringBuilder().append("select group_name from ").append(setDatabase(projectId)).append(".")
                    .append(ALLTABLE).append(" where project_id=").append(projectId)
                    .append(" and table_name is NULL order by group_name").toString();
            log.info(sqlstr);
            rset = stmt.executeQuery(sqlstr);
            while (rset.next()) {
                groups.add(rset.getString(1));
            }
            return groups;
        } finally {
            // Close errors are swallowed so they cannot replace the returned list or an exception
            // from the query.
            try {
                rset.close();
            } catch (Exception ex) {
            }
            try {
                stmt.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * 向刷新关系表中添加数据
     * 
     * @param target
     *            用例、用例集名称
     * @param dependObj
     *            依赖对象
     * @param caseName
     *            依赖名称
     * @param type
     *            依赖对象类型
     * @param conn
     * @param projectId
     * @throws SQLException
     */
    public void addRefleshRelation(String target, String dependObj, String caseName, int type, Connection conn,
            String projectId) throws SQLException {
        PreparedStatement stmt = null;
        // Same insert as the Integer overload with projectId as text; a non-numeric projectId
        // throws NumberFormatException from the first parseInt, before any statement is prepared.
        String sqlstr = new StringBuilder()
                .append("insert into ")
                .append(setDatabase(Integer.parseInt(projectId)))
                .append(".tc_depends_refresh (project_id,target_obj,depend_obj,obj_type,update_mode,depend_name)")
                .append(" values (?,?,?,?,?,?)").toString();

        log.info(sqlstr);
        stmt = conn.prepareStatement(sqlstr);
        stmt.setInt(1, Integer.parseInt(projectId));
        stmt.setString(2, target);
        stmt.setString(3, dependObj);
        stmt.setInt(4, type);
        stmt.setInt(5, 0);
        stmt.setString(6, caseName);
        stmt.execute();
        stmt.close();
    }

}
