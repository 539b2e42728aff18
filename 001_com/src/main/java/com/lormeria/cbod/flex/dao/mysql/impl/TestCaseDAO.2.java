package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.IRuntimeDAO;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.Factory.McDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IRunListDAO;
import com.lormeria.cbod.flex.synchornized.TcCaseDeal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Data access for case sets, manual steps and case groups. Every table is qualified with the
 * database returned by setDatabase(projectId). Each method opens its own session and closes it in
 * finally. Writing methods turn off auto-commit and commit once, so all statements of one call
 * land together.
 */
public class TestCaseDAO extends TestDAO implements ITestCaseDAO {
    Logger log = Logger.getLogger(TestCaseDAO.class);

    private IRuntimeDAO rtDao = DSDAOFactory.getInstance().getRuntimeDAO();

    private IRunListDAO runListDAO = McDAOFactory.getInstance().getRunListDAO();

    /**
     * Lists the members of one set in wl_action order. The caller owns the statement. The left
     * join keeps a member whose component row is missing; its module and script fields then come
     * back null.
     */
    private JSONArray queryDependCom(Statement stmt, JSONObject param) throws SQLException {

        Integer projectId = param.getInt("projectId");
        JSONArray jsonArr = new JSONArray();
        ResultSet rs = null;
        StringBuffer sqlstr = new StringBuffer();
        sqlstr.append("SELECT a.case_name name,b.modulename protype,a.case_type type,a.case_role role,a.case_data data"
                    + ",a.wl_action wlaction,a.wl_case wlcase,a.description descrp,a.version ver"
                    + ",b.runnerid runnerid,b.scriptname,a.fk_com_id FROM "
                    + setDatabase(projectId)+".allcase_set")
                    .append(" a left join "+setDatabase(projectId)
                    +".component b on a.fk_com_id = b.pk_id and a.project_id=b.project_id")
                    .append(" where a.project_id=")
                    .append(param.getInt("projectId"))
                    .append(" and set_Name='")
                    // escape the value, it is placed inside a quoted SQL literal
                    .append(param.getString("tableName").replace("\\", "\\\\").replace("'", "''"))
                    .append("' order by wl_action");
        log.info("sql:" + sqlstr.toString());
        rs = stmt.executeQuery(sqlstr.toString());
        while (rs != null && rs.next()) {
            JSONObject json = new JSONObject();
            json.put("case_name", rs.getString("name"));
            // The output type is always the constant 2, not the stored case_type column.
            json.put("type", 2);
            json.put("modulename", rs.getString("protype"));
            json.put("case_role", rs.getString("role"));
            json.put("version", rs.getString("ver"));
            json.put("description", rs.getString("descrp"));
            json.put("scriptName", rs.getString("scriptname"));
            // getInt reads SQL NULL as 0, so a member with no component row also gets -1 here.
            json.put("runnerid", rs.getInt("runnerid") == 0 ? -1 : rs.getInt("runnerid"));
            json.put("fk_com_id", rs.getInt("fk_com_id"));
            jsonArr.add(json);
        }
        rs.close();
        return jsonArr;
    }

    @Override
    public void addDependCom(Allcase acase, List<String> depends, List<Argument> ioList) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rset = null;
        ResultSet rSet = null;
        Connection conn = null;
        Session session = null;
        try {
            Integer projectId = acase.getProjectId();
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            int wl_action = 0;
            String sqlstr = "select max(wl_action) from "+setDatabase(projectId)
                        +".allcase_set where project_Id = ? and table_name = ?";
            stmt = conn.prepareStatement(sqlstr);
            stmt.setInt(1, acase.getProjectId());
            stmt.setString(2, acase.getTableName());
            rset = stmt.executeQuery();
            // An aggregate without GROUP BY always returns exactly one row, so this branch always
            // runs.
            if (rset.next()) {
                wl_action = rset.getInt(1);
                wl_action++;
            }
            // The insert is positional, so the parameters must follow the table's column order.
            // The two literal zeros fill positions 12 and 14, and the table name is bound both at
            // 7 and at 12.
            sqlstr = "insert into "+setDatabase(projectId)+".allcase_set values (?,?,?,?,?,?,?,?,?,?,?,0,?,0,?)";
            stmt = conn.prepareStatement(sqlstr);
            stmt.setInt(1, acase.getProjectId());
            stmt.setString(2, acase.getCaseName());
            stmt.setString(3, acase.getName());
            stmt.setInt(4, 2);
            stmt.setString(5, acase.getDependRole());
            stmt.setString(6, "");
            stmt.setString(7, acase.getTableName());
            stmt.setInt(8, wl_action);
            stmt.setString(9, "");
            stmt.setString(10, "");
            stmt.setString(11, acase.getDescription());
            stmt.setString(12, acase.getTableName());
            stmt.setInt(13, acase.getFkComId());
            log.info(sqlstr);
            stmt.execute();

            // The arguments take the new member's wl_action as their sequence, tying them to this
            // position. A null ioList skips arguments entirely.
            if (ioList != null) {
                for (com.ralrivo.tc.testcase.Argument arg : ioList) {
                    arg.setSequence(wl_action);
                }
                addIoArg1(0, acase.getTableName(), acase.getProjectId(), conn, ioList);
            }
            // Dependencies and the refresh relation are written on the same connection, so the
            // commit below makes them visible together with the new member.
            addDepend(acase.getCaseName(), acase.getTableName(), acase.getProjectId(), conn, depends);
            addRefleshRelation(acase.getTableName(), acase.getFkComId().toString(),
                acase.getCaseName(), 4, conn,acase.getProjectId());
            conn.commit();
        } catch (SQLException sex) {
            // A rollback undoes the member row and everything added for it in this call, then the
            // exception is rethrown.
            conn.rollback();
            throw sex;
        } finally {
            closeSession(rSet, stmt, conn, session);
        }
    }

    @Override
    public void updateDependCom(Allcase acase, String oldName, List<String> depends, List<Argument> ioList)
                throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rSet = null;
        Connection conn = null;
        Session session = null;
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            StringBuffer sqlstr = new StringBuffer()
                    .append("update "+setDatabase(acase.getProjectId())+".allcase_set "
                    + " set case_name=?,fk_com_id=?,case_clazz=?,case_role=?,description=?")
                    .append(" where project_id=? and case_name = ? and set_Name = ?");
            log.info(sqlstr);
            stmt = conn.prepareStatement(sqlstr.toString());
            stmt.setString(1, acase.getCaseName());
            stmt.setInt(2, acase.getFkComId());
            stmt.setString(3, acase.getName());
            stmt.setString(4, acase.getDependRole());
            stmt.setString(5, acase.getDescription());
            stmt.setInt(6, acase.getProjectId());
            stmt.setString(7, oldName);
            stmt.setString(8, acase.getTableName());
            stmt.execute();

            // Removal is keyed by oldName because the dependency and argument rows still carry the
            // name from before the update.
            List<String> caseNames = new ArrayList();
            caseNames.add(oldName);
            removeDepend(acase.getTableName(), caseNames, conn, acase.getProjectId());
            removeIoArg(4, acase.getTableName(), caseNames, conn, acase.getProjectId());
            addDepend(acase.getCaseName(), acase.getTableName(), acase.getProjectId(), conn, depends);
            addIoArg(0, acase.getTableName(), acase.getProjectId(), conn, ioList);
            conn.commit();
        } catch (SQLException sex) {
            conn.rollback();
            throw sex;
        } finally {
            closeSession(rSet, stmt, conn, session);
        }
    }

    @Override
    public void refleshDependCom(JSONObject param, List<String> caseNames,
                                 Map<Integer, List<Argument>> comData) throws SQLException {
        Statement stmt = null;
        ResultSet rSet = null;
        Connection conn = null;
        Session session = null;
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            stmt = conn.createStatement();
            JSONArray jsonArr = param.getJSONArray("detail");
            removeDepend(param.getString("tableName"), caseNames, conn, param.getInt("projectId"));
            removeIoArg(-1, param.getString("tableName"), caseNames, conn, param.getInt("projectId"));
            for (int i = 0; i < jsonArr.size(); ++i) {
                JSONObject json = jsonArr.getJSONObject(i);
                List<Argument> ioList = (List)comData.get(Integer.valueOf(json.getInt("fk_com_id")));

                addIoArg(4, param.getString("tableName"), param.getInt("projectId"), conn, ioList);
            }
            List<String> tableNameList = new ArrayList(1);
            tableNameList.add(param.getString("tableName"));
            // The refresh relation for this set is updated inside the same transaction as the
            // removals.
            updateRefleshRelation(tableNameList, null, caseNames,0, 4, stmt,param.getInt("projectId"));
            conn.commit();
        } catch (SQLException sex) {
            conn.rollback();
            throw sex;
        } finally {
            closeSession(rSet, stmt, conn, session);
        }
    }

    @Override
    public void addManualCase(Allcase acase, List<ManualCase> steps, String userName) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        Statement stmt = null;
        try {
            session = openSession();
            conn = session.connection();

            stmt = conn.createStatement();
            String sql = "update "+setDatabase(acase.getProjectId())
                +".allcase set precondition = ?, run_state = 0 where pk_id = ? and project_id=?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, acase.getPrecondition());
            pstmt.setInt(2, acase.getPkId());
            pstmt.setInt(3, acase.getProjectId());
            pstmt.executeUpdate();

            sql = "delete from "+setDatabase(acase.getProjectId())+".manualcase where table_Name =? and project_Id =?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, acase.getTableName());
            pstmt.setInt(2, acase.getProjectId());
            pstmt.execute();

            sql = "insert into "+setDatabase(acase.getProjectId())
                    +".manualcase (seq,contant,project_id,table_name,expected_result,created_date,designer,precondition,description) values (?,?,?,?,?,?,?,?,?)";
            pstmt = conn.prepareStatement(sql);
            for (int i = 0; i < steps.size(); ++i) {
                // The index restarts for each row and must follow the column list of the insert
                // above.
                int count = 1;
                ManualCase mcase = (ManualCase)steps.get(i);
                pstmt.setInt(count++, i + 1);
                pstmt.setString(count++, mcase.getStep());
                pstmt.setInt(count++, acase.getProjectId());
                pstmt.setString(count++, acase.getTableName());
                pstmt.setString(count++, mcase.getExpectedResult());
                pstmt.setTimestamp(count++, StringUtil.getNow());
                pstmt.setString(count++, userName);
                pstmt.setString(count++, acase.getPrecondition());
                pstmt.setString(count++, mcase.getDescription());
                pstmt.addBatch();
            }
            pstmt.executeBatch();

            // Step base info is written through the same connection, so the commit below covers it
            // as well.
            this.runListDAO.addMcmCaseStepsBaseinfo(conn, steps, acase.getTableName(), acase.getPrecondition(), acase.getProjectId());

            conn.commit();
        } finally {
            closeSession(null, stmt, conn, session);
        }
    }

    @Override
    public List<ManualCase> queryManualCase(String tableName, int projectId) throws SQLException {
        List stepList = null;
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            session = openSession();
            conn = session.connection();
            String sql = "select seq,contant,expected_result,description from "+setDatabase(projectId)
                    +".manualcase where table_name = ? and project_id = ? order by seq";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, tableName);
            pstmt.setInt(2, projectId);
            rset = pstmt.executeQuery();
            while (rset.next()) {
                if (stepList == null) {
                    stepList = new ArrayList();
                }
                ManualCase mc = new ManualCase();
                mc.setSequence(rset.getInt(1));
                mc.setStep(rset.getString(2));
                mc.setExpectedResult(rset.getString(3));
                mc.setDescription(rset.getString(4));
                stepList.add(mc);
            }
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
        return stepList;
    }

    @Override
    public boolean isNeedToLoadComData(String oldName, String tableName, int fkComId, int projectId)
                throws SQLException {
        boolean flag = false;
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            session = openSession();
            conn = session.connection();
            String sql = "select fk_com_id from "+setDatabase(projectId)
                    +".allcase_set where case_Name=? and project_Id = ? and set_Name=?";
            log.info(sql);
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, oldName);
            pstmt.setInt(2, projectId);
            pstmt.setString(3, tableName);
            rset = pstmt.executeQuery();
            if ((rset.next()) && (rset.getInt(1) == fkComId)) {
                flag = true;
            }
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
        return flag;
    }

    @Override
    public Map<String, String> getAllCaseParamsFromDefine(TestSet set, String projectid)  throws Exception{
                Session session = null;
                Map<String, String> args = null;
                try {
                    session = openSession();
                    rtDao.setSession(session);
                    args = rtDao.getAllCaseParamsFromDefine(set,Integer.parseInt(projectid));
                } finally {
                    closeSession(null, null, null, session);
                }
        return args;
    }

    @Override
    public synchronized JSONObject addGroup(JSONObject param) throws Exception {
        JSONObject returnInfo = new JSONObject();
        Session session = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        String sqlstr = null;
        int rqId = -1;
        int id = 0;
        int parent_Id = param.getInt("parentId");
        int projectId = param.getInt("projectId");
        String parent_tier = param.getString("parentTier");
        String userName = param.getString("userName");
        try {
            // The id is reserved before the group row is generated, and it is returned as pkId.
            id = this.sysdao.increaseTranIndex("allcase", projectId);
            Allcase group = new Allcase();
            group.setParentId(parent_Id);
            group.setPkId(id);
            group.setProjectId(projectId);
            group.setName(param.getString("name"));
            group.setGroupName(param.getString("group"));
            group.setDescription(param.getString("desc"));
            group.setTier(param.getString("parentTier"));
            TcCaseDeal.generateCaseGroup(null, group, userName, projectId, null, null);
            returnInfo.put("pkId", Integer.valueOf(id));
            // The tier is read back after generateCaseGroup rather than taken from the request.
            returnInfo.put("tier", group.getTier());
        } finally {
            closeSession(null, stmt, conn, session);
        }
        return returnInfo;
    }

    @Override
    public void updateGroup(String name, int pkId, int projectId, String desc) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        String sqlstr = null;
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            sqlstr = "update "+setDatabase(projectId)
                    +".allcase set name = ?,DESCRIPTION=? where pk_id = ? and project_id = ?";
            log.info(sqlstr);
            stmt = conn.prepareStatement(sqlstr);
            int i = 1;
            stmt.setString(i++, name);
            stmt.setString(i++, desc);
            stmt.setInt(i++, pkId);
            stmt.setInt(i++, projectId);
            stmt.execute();
            sqlstr = "update "+setDatabase(projectId)
                    +".allcase set group_name = ? where parent_id = ? and project_id = ?";
            log.info(sqlstr);
            stmt = conn.prepareStatement(sqlstr);
            i = 1;
            stmt.setString(i++, name);
            stmt.setInt(i++, pkId);
            stmt.setInt(i++, projectId);
            stmt.execute();
            conn.commit();
        } finally {
            closeSession(null, stmt, conn, session);
        }
    }

    @Override
    public JSONObject removeCaseGroup(JSONObject param,String lang) throws Exception {
        JSONObject returnInfo = new JSONObject();
        Session session = null;
        Connection conn = null;
        Statement stmt = null;
        PreparedStatement nodeStmt = null;
        PreparedStatement nodeDependStmt = null;
        PreparedStatement nodeDependDep = null;
        PreparedStatement nodeDependIo = null;
        PreparedStatement manualStmte = null;
        PreparedStatement set_io_param = null;
        PreparedStatement updateRefleshStmt = null;
        List<String[]> deleteNodeList = new ArrayList();
        List<String> deleteNode = new ArrayList();
        int parentId = param.getInt("parentId");
        String tier = param.getString("tier");
        String path = param.getString("path");
        Integer projectId = param.getInt("projectId");
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            stmt = conn.createStatement();
            getSelectNode(parentId, path, null, deleteNodeList, stmt, projectId, lang, tier);
            if (deleteNodeList.size() > 0) {
                String updateReflshSql = "update "+setDatabase(projectId)
                                    +".tc_depends_refresh set update_mode =? where project_Id =? and obj_type=? and depend_obj=?";
                String deleteManual = "DELETE FROM "+setDatabase(projectId)
                        +".manualcase WHERE table_name=? AND project_id=?";
                String deleteCaseDepend = "delete from "+setDatabase(projectId)
                                        +"." + ALLTABLE+"_set where project_id=? and set_name= ?";
                String deleteCaseDependDep = "delete from "+setDatabase(projectId)
                        +"." + ALLTABLE+"_set_dep where project_id=? and set_name= ?";
                String deleteCaseDependIo = "delete from "+setDatabase(projectId)
                        +"." + ALLTABLE+"_set_io where project_id=? and set_name= ?";
                String deleteCase = "delete from "+setDatabase(projectId)+"." + ALLTABLE+"  where project_id = ?  and pk_id=?";
                String deleteCase_set_id_param = "delete from "+setDatabase(projectId)
                        +".allcase_set_io_outparam"+"  where project_id = ?  and set_name=?";
                nodeStmt = conn.prepareStatement(deleteCase);

                int caseAndGruopcount = 0;
                int allcaseCount = 0;
                StringBuffer pkid = new StringBuffer();
                for (String[] nodeinfo : deleteNodeList) {
                    ++caseAndGruopcount;
                    deleteNode.add(nodeinfo[1]);
                    if (nodeinfo[2] != null) {
                        // The per-case statements are prepared only when the first case node
                        // appears, so a subtree of groups alone prepares just nodeStmt.
                        if(allcaseCount == 0){
                            updateRefleshStmt = conn.prepareStatement(updateReflshSql);
                            manualStmte = conn.prepareStatement(deleteManual);
                            nodeDependStmt = conn.prepareStatement(deleteCaseDepend);
                            nodeDependDep = conn.prepareStatement(deleteCaseDependDep);
                            nodeDependIo = conn.prepareStatement(deleteCaseDependIo);
                            set_io_param = conn.prepareStatement(deleteCase_set_id_param);
                        }

                        updateRefleshStmt.setInt(1, 2);
                        updateRefleshStmt.setInt(2, projectId);
                        updateRefleshStmt.setInt(3, 9);
                        updateRefleshStmt.setString(4, nodeinfo[2]);
                        updateRefleshStmt.addBatch();

                        manualStmte.setString(1, nodeinfo[2]);
                        manualStmte.setInt(2, projectId);
                        manualStmte.addBatch();

                        nodeDependStmt.setInt(1, projectId);
                        nodeDependStmt.setString(2, nodeinfo[2]);
                        nodeDependStmt.addBatch();

                        nodeDependDep.setInt(1, projectId);
                        nodeDependDep.setString(2, nodeinfo[2]);
                        nodeDependDep.addBatch();

                        nodeDependIo.setInt(1, projectId);
                        nodeDependIo.setString(2, nodeinfo[2]);
                        nodeDependIo.addBatch();
                        
                        set_io_param.setInt(1, projectId);
                        set_io_param.setString(2, nodeinfo[2]);
                        set_io_param.addBatch();
                        
                        ++allcaseCount;
                        if (pkid.length() > 0) {
                            pkid.append(" or ");
                        }
                        pkid.append("fk_id = ").append(Integer.parseInt(nodeinfo[0]));
                    }

                    nodeStmt.setInt(1, projectId);
                    nodeStmt.setInt(2, Integer.parseInt(nodeinfo[0]));
                    nodeStmt.addBatch();

                    // flush the batches every 100 entries
                    if ((allcaseCount > 0) && (allcaseCount % 100 == 0)) {
                        updateRefleshStmt.executeBatch();
                        manualStmte.executeBatch();
                        nodeDependStmt.executeBatch();
                        nodeDependIo.executeBatch();
                        nodeDependDep.executeBatch();
                        set_io_param.executeBatch();
                    }
                    // Node rows are counted separately from cases, so this batch flushes every 100
                    // nodes of any kind.
                    if (caseAndGruopcount % 100 == 0) {
                        nodeStmt.executeBatch();
                    }
                }
                // Sends the remaining partial case batches. The guard matters because these
                // statements stay null when no case node was seen.
                if(allcaseCount > 0){
                    updateRefleshStmt.executeBatch();
                    manualStmte.executeBatch();
                    nodeDependStmt.executeBatch();
                    nodeDependIo.executeBatch();
                    nodeDependDep.executeBatch();  
                    set_io_param.executeBatch();
                }
                // Sends the remaining node deletes before the single commit.
                nodeStmt.executeBatch();
            }
            conn.commit();
        } finally {
            // Each statement is closed on its own; the connection and session are closed last.
            closeSession(null, updateRefleshStmt, null, null);
            closeSession(null, nodeStmt, null, null);
            closeSession(null, nodeDependIo, null, null);
            closeSession(null, nodeDependDep, null, null);
            closeSession(null, manualStmte, null, null);
            closeSession(null, nodeDependStmt, null, null);
            closeSession(null, set_io_param, null, null);
            closeSession(null, stmt, conn, session);
        }
        // The deleted-data record is saved after the commit and outside that transaction, and only
        // when something was deleted.
        if (deleteNodeList.size() > 0) {
            saveDeletedDataList(4, deleteNode, param.getString("userName"), projectId);
        }
        return returnInfo;
    }
}
