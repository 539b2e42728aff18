/*
 * Imports test cases and their related data into the database with plain JDBC over connections
 * taken from Hibernate sessions. The public addCaseToDB splits incoming cases by whether they
 * already carry a pk id. Its four-argument overload reserves ids for new cases through the system
 * DAO, then runs inserts and updates on one connection with auto-commit off, committing once or
 * rolling back. The helpers that take a Connection never commit, so their caller owns the
 * transaction. Other methods resolve requirement paths by walking parent_id links, read existing
 * cases per group, look up requirement codes and attribute definitions, and record attached files.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeTable;
import com.hibernate.mapping.FileManage;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseConfigDAO;
import com.lormeria.cbod.flex.synchornized.TcCaseDeal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.testcase.Argument;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import java.io.IOException;
import org.apache.log4j.Logger;

/**
 * Each method borrows a JDBC connection from a session opened by the inherited openSession and
 * passes its result set, statement, connection and session to the inherited closeSession in a
 * finally block; setDatabase(projectId) supplies the qualifier placed before project-specific
 * table names.
 */
public class TestCaseConfigDAO extends UserInfoDAO implements ITestCaseConfigDAO {

    private static Log log = LogFactory.getLog(TestCaseConfigDAO.class);

    /**
     * Static system DAO shared by all instances; getCaseId uses it to reserve ranges of case ids
     * and table numbers.
     */
    private static ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();

    /** Splits the cases into new ones (no pk id yet) and existing ones, then stores both. */
    @Override
    public void addCaseToDB(List<CaseBean> caseList, String userName, Integer projectId) throws Exception {
        // Left null until the first existing case is found, so with no existing cases the overload
        // receives null; it checks for null before updating.
        List<CaseBean> updateList = null;

        List<CaseBean> inList = new ArrayList<CaseBean>();
        try {
            for (int i = 0; i < caseList.size(); i++) {
                CaseBean bean = caseList.get(i);
                // A non-null pk id means the case already exists and is updated; otherwise it is
                // new and gets ids reserved later.
                if (bean.getPkId() != null) {
                    if (updateList == null) {
                        updateList = new ArrayList<CaseBean>();
                    }
                    updateList.add(bean);
                } else {
                    inList.add(bean);
                }
            }
            // inList may be empty; the overload still calls getCaseId with a size of 0 and
            // commits.
            addCaseToDB(inList, updateList, userName, projectId);
        } catch (Exception e) {
            log.error(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }


    @Override
    public void getreqSeneID(List<CaseBean> caseList, Integer projectId) {
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        session = this.openSession();
        conn = session.connection();
        List<ReqBean> reqAll = new ArrayList<ReqBean>();
        // Reads every requirement row with no project filter, so the tree spans all projects;
        // scenes are filtered by project further down.
        String sql = "select rqid,name,parent_id from requirement";
        ReqBean item = null;
        try {
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            while (rs.next()) {
                item = new ReqBean();
                item.setReqid(rs.getInt(1));
                item.setName(rs.getString(2));
                item.setParentId(rs.getInt(3));
                reqAll.add(item);
            }

            // With no requirements at all, every case gets -1 and no scene query runs.
            if (reqAll.size() <= 0) {
                for (CaseBean bean : caseList) {    // -1 marks a case without a matching scene
                    bean.setReqId(-1);
                }
                return;
            }
            // build the requirement tree
            Map<Integer, ReqBean> reqmap = new HashMap<Integer, ReqBean>();
            // Indexing by id first lets the next loop attach each child to its parent whatever the
            // row order.
            for (ReqBean req : reqAll) {
                reqmap.put(req.getReqid(), req);
            }

            // ids of the root requirements
            List<Integer> reqIdList = new ArrayList<Integer>();
            for (ReqBean req : reqAll) {
                // A row whose parent_id is neither 0 nor a loaded id is attached nowhere and is
                // not a root, so it gets no path and its scenes are ignored.
                if (reqmap.containsKey(req.getParentId())) {
                    reqmap.get(req.getParentId()).setChild(req);
                }
                if (req.getParentId() == 0) {
                    reqIdList.add(req.getReqid());
                }
            }
            List<ReqBean> list = new ArrayList<ReqBean>();
            for (Integer rid : reqIdList) {
                list.add(reqmap.get(rid));
            }
            Map<Integer, String> pathMap = new HashMap<Integer, String>();
            // list is empty when requirements exist but none has parent_id 0; the else branch then
            // gives every case -1 as well.
            if (list.size() > 0) {
                // getReqPath walks down from the roots, giving pathMap one entry per reachable
                // requirement, from its id to the slash-joined names from the root.
                getReqPath(list, pathMap, "");
                System.out.println("\u9700\u6c42\u4e2a\u6570:" + pathMap.size());
                for (Integer key : pathMap.keySet()) {
                    System.out.println(key);
                    System.out.println(pathMap.get(key));
                    System.out.println("--------------------------");
                }
                StringBuffer buf = new StringBuffer();
                for (Integer key : pathMap.keySet()) {
                    if (buf.length() > 0) {
                        buf.append(" or ");
                    }
                    // The ids are quoted as text; with ids 3 and 7 the buffer becomes
                    // fk_req_id='3' or fk_req_id='7', in the map's iteration order.
                    buf.append(" fk_req_id=" + "'" + key + "'");
                }

                // map "requirement path/scene name" to the scene id
                Map<String, Integer> sceneIdMap = new HashMap<String, Integer>();
                // The project id is concatenated into the SQL, and the OR clause is wrapped in
                // parentheses so that the project_id test applies to every alternative.
                StringBuffer scenesql = new StringBuffer("select pk_id,fk_req_id,scene_Name from tc_req_scene where project_id=" + projectId + " and (");
                scenesql.append(buf);
                scenesql.append(")");

                try {
                    // The first query's result set and statement are closed before the same
                    // variables are reused; the finally block closes only the latest pair.
                    rs.close();
                    ps.close();
                    ps = conn.prepareStatement(scenesql.toString());
                    rs = ps.executeQuery();
                    while (rs.next()) {
                        // fk_req_id is read as text and parsed. A non-numeric value throws
                        // NumberFormatException, which skips the SQLException handler and reaches
                        // the outer catch, which sets every bean's reqId to -1.
                        if (pathMap.containsKey(Integer.parseInt(rs.getString(2)))) {
                            String path = pathMap.get(Integer.parseInt(rs.getString(2)));
                            System.out.println("\u5224\u65ad\u573a\u666f\u7684\u9700\u6c42ID\u662f\u5426\u5b58\u5728" + path);
                            // With path Sys/Auth and scene name Login the key is Sys/Auth/Login; a
                            // later scene with the same path and name replaces the earlier id.
                            sceneIdMap.put(path.concat("/").concat(rs.getString(3)), rs.getInt(1));
                        }
                    }
                } catch (SQLException e) {
                    // A failed scene query is only logged; sceneIdMap stays partly or wholly empty
                    // and the loop below still runs.
                    log.error(e.getMessage());
                    e.printStackTrace();
                }

                for (CaseBean bean : caseList) {
                    if (sceneIdMap.get(bean.getReqId()) != null) {
                        bean.setReqId(sceneIdMap.get(bean.getReqId()));
                    } else {
                        bean.setReqId(-1);
                    }
                }
            } else {
                for (CaseBean bean : caseList) {
                    bean.setReqId(-1);
                }
                return;
            }


        } catch (Exception e) {
            // Any other failure, including the NumberFormatException described above, triggers a
            // rollback attempt and gives every case -1.
            log.error(e.getMessage());
            try {
                conn.rollback();
            } catch (SQLException e1) {
                log.error(e1.getMessage());
                log.error(e1.getMessage());
                e1.printStackTrace();
            }
            log.error(e.getMessage());
            e.printStackTrace();
            for (CaseBean bean : caseList) {
                bean.setReqId(-1);
            }
        } finally {
            this.closeSession(rs, ps, conn, session);

        }
    }


    /**
     * Depth-first: each requirement's path is the parent path plus a slash and its name, or just
     * its name at the top level. For example, root Sys (id 1) with child Login (id 4) yields 1 to
     * Sys and 4 to Sys/Login; an id reached twice keeps the last path written.
     */
    public void getReqPath(List<ReqBean> list, Map<Integer, String> map, String path) {

        String reqPath = "";
        for (ReqBean req : list) {
            if ("".equals(path)) {
                reqPath = req.getName();
            } else {
                reqPath = path.concat("/").concat(req.getName());
            }
            map.put(req.getReqid(), reqPath);
            if (req.getChildren() != null && req.getChildren().size() > 0) {
                getReqPath(req.getChildren(), map, reqPath);
            }
        }
    }

    /**
     * Inserts one file_manage row per attached file of each case, with the case's pk id as
     * Module_Id, so pk ids must already be set; a case with no files adds nothing. Any exception,
     * including one from directory creation, is rethrown wrapped in a SQLException.
     */
    @Override
    public void addRequirementFile(List<CaseBean> caseList, String userName, String zipPath, String caseFilePath, int projectId) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        FileOutputStream ou = null;
        FileInputStream in = null;
        session = this.openSession();
        conn = session.connection();
        // Auto-commit is off, so the rows become visible only at the single commit after
        // executeBatch.
        conn.setAutoCommit(false);
        String sql = "insert into file_manage(projectId,Module_type,Module_Id,File_name,Save_path,File_type,size,createUser,createDate,last_modified) values(?,?,?,?,?,?,?,?,?,?)";
        CaseBean caseItem;
        ps = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < caseList.size(); i++) {
                caseItem = caseList.get(i);
                if (caseItem.getFile() != null && caseItem.getFile().size() > 0) {
                    for (int x = 0; x < caseItem.getFile().size(); x++) {
                        FileManage file = caseItem.getFile().get(x);

                        ps.setInt(1, projectId);
                        ps.setInt(2, file.getModuleType());
                        ps.setInt(3, caseItem.getPkId());
                        ps.setString(4, file.getFileName());
                        ps.setString(5, file.getSavePath());
                        ps.setInt(6, file.getFileType());
                        ps.setString(7, file.getSize());
                        ps.setString(8, userName);
                        // createDate and last_modified both get the current time from
                        // StringUtil.getNow, wrapped as java.sql.Date.
                        ps.setDate(9, new Date(StringUtil.getNow().getTime()));
                        ps.setDate(10, new Date(StringUtil.getNow().getTime()));
                        ps.addBatch();

                        // make sure the target path exists
                        File f = new File(caseFilePath.concat("/").concat(file.getSavePath()));
                        if (!f.exists()) {
                            f.mkdirs();
                        }
                    }
                }
            }

            // All file rows go in one executeBatch, with no intermediate flushing.
            ps.executeBatch();
            conn.commit();
        } catch (Exception e) {
            log.error(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
            throw new SQLException(e);
        } finally {
            this.closeSession(null, ps, conn, session);
        }
    }

    /**
     * Inserts the new cases and updates the existing ones in one transaction.
     *
     * @param caseNewList
     * @param caseUpdateList
     * @param userName
     * @param projectId
     * @throws Exception
     */
    public void addCaseToDB(List<CaseBean> caseNewList, List<CaseBean> caseUpdateList, String userName, Integer projectId) throws Exception {
        Session session = null;
        Connection conn = null;
        try {
            // getCaseId runs first, so every new case has a pk id and a table name of the form Set
            // followed by a number before the insert helpers use them.
            this.getCaseId(caseNewList, projectId);
            session = this.openSession();
            conn = session.connection();
            // Inserts and updates share this connection, so the one commit below covers both, and
            // the catch rolls both back.
            conn.setAutoCommit(false);
            if (caseNewList.size() > 0) {
                log.info("\u5bfc\u5165\u7cfb\u7edf\u4e0d\u5b58\u5728\u7684\u7528\u4f8b");
                addCaseToDB(caseNewList, userName, projectId, conn);
            }
            if (caseUpdateList != null && caseUpdateList.size() > 0) {
                log.info("\u4fee\u6539\u7cfb\u7edf\u5b58\u5728\u7684\u7528\u4f8b");
                updateCaseToDB(caseUpdateList, userName, projectId, conn);
            }
            conn.commit();
        } catch (Exception ex) {
            log.error(ex.getMessage());
            // conn is still null when getCaseId or openSession fails, so there is nothing to roll
            // back.
            if (conn != null) conn.rollback();
            log.error(ex.getMessage());
            ex.printStackTrace();
            throw ex;
        } finally {
            this.closeSession(null, null, conn, session);
        }
    }

    /**
     * Adds leaf attributes through TcCaseDeal, then step rows, on the caller's connection without
     * committing; the caller commits or rolls back. Steps are numbered from 1 within each case
     * into seq and tied to the case by its table name.
     */
    public void addCaseToDB(List<CaseBean> caseUpdateList, String userName, Integer projectId, Connection conn) throws SQLException {
        PreparedStatement pstmt = null;
        TcCaseDeal.addLeafAttribute(caseUpdateList, userName, projectId, conn);
        String sql = "insert into " + setDatabase(projectId) + ".manualcase (seq,contant,project_id,table_name,expected_result,description) values (?,?,?,?,?,?)";
        pstmt = conn.prepareStatement(sql);
        try {
        // count runs across all cases, so a batch is flushed after every 30 rows in total; with 65
        // steps the flushes come at 30 and 60 and the final executeBatch sends the last 5.
        int count = 0;
        for (CaseBean bean : caseUpdateList) {
            // A case with null steps gets no manualcase rows but still gets its leaf attributes.
            if (bean.getSteps() != null) {
                int i = 1;
                for (ManualCase mc : bean.getSteps()) {
                    pstmt.setInt(1, i++);
                    pstmt.setString(2, mc.getStep());
                    pstmt.setInt(3, projectId);
                    pstmt.setString(4, bean.getTableName());
                    pstmt.setString(5, mc.getExpectedResult());
                    pstmt.setString(6, mc.getDescription());
                    pstmt.addBatch();
                    count++;

                    if (count % 30 == 0) {
                        pstmt.executeBatch();
                    }
                }
            }
        }
        pstmt.executeBatch();
        } finally {
            // pstmt is prepared before the try, so it is non-null here.
            pstmt.close();
        }
    }

    /**
     * Replaces the steps of existing cases: updates leaf attributes, deletes their manualcase
     * rows, then inserts the new steps with the same numbering and 30-row flushing as the insert
     * helper. Runs on the caller's connection and does not commit.
     */
    public void updateCaseToDB(List<CaseBean> caseNewList, String userName, Integer projectId, Connection conn) throws SQLException {
        PreparedStatement pstmt = null;

        try {

            TcCaseDeal.updateLeafAttribute(caseNewList, projectId, conn);

            int count = 0;
            // remove the old steps of the cases
            String sql = "delete tmp from " + setDatabase(projectId) + ".manualcase tmp, " + setDatabase(projectId) + ".allcase ac where tmp.table_name = ac.table_name and tmp.project_id = ac.project_id and ac.project_id = ? and ac.pk_id = ?";

            // The multi-table delete finds a case's steps by joining manualcase to allcase on
            // table_name and project_id, keyed by the case pk id; there is one batch entry per
            // case.
            pstmt = conn.prepareStatement(sql);
            for (CaseBean bean : caseNewList) {
                pstmt.setInt(1, projectId);
                pstmt.setInt(2, bean.getPkId());
                pstmt.addBatch();
                count++;
                if (count % 30 == 0) {
                    pstmt.executeBatch();
                }
            }
            pstmt.executeBatch();

            // insert the new steps
            if (caseNewList != null && caseNewList.size() > 0) {
                sql = "insert into " + setDatabase(projectId) + ".manualcase (seq,contant,project_id,table_name,expected_result,description) values (?,?,?,?,?,?)";
                // The delete statement is closed before pstmt is reassigned, so the finally block
                // closes the insert statement.
                pstmt.close();
                pstmt = conn.prepareStatement(sql);
                // count restarts so the insert flushes after every 30 step rows of its own.
                count = 0;
                for (CaseBean bean : caseNewList) {
                    if (bean.getSteps() != null) {
                        int i = 1;
                        for (ManualCase mc : bean.getSteps()) {
                            pstmt.setInt(1, i++);
                            pstmt.setString(2, mc.getStep());
                            pstmt.setInt(3, projectId);
                            pstmt.setString(4, bean.getTableName());
                            pstmt.setString(5, mc.getExpectedResult());
                            pstmt.setString(6, mc.getDescription());
                            pstmt.addBatch();
                            count++;

                            if (count % 30 == 0) {
                                pstmt.executeBatch();
                            }
                        }
                    }
                }
                pstmt.executeBatch();
            }

        } finally {
            pstmt.close();
        }
    }


    /**
     * Reserves size ids from two counters, allcase for pk ids and set_allcase for table numbers,
     * and hands them out in list order. If the calls return 100 and 7 for three cases, the cases
     * get pk ids 100 to 102 and table names Set7 to Set9.
     */
    private void getCaseId(List<CaseBean> caseList, Integer projectId) {
        int size = caseList.size();
        int pkId = sysdao.increaseTranLenIndex("allcase", size, projectId);
        int tableId = sysdao.increaseTranLenIndex("set_allcase", size, projectId);
        for (CaseBean bean : caseList) {
            bean.setPkId(pkId++);
            bean.setTableName("Set" + tableId++);
        }
    }

    /**
     * For each group id, maps the names of the group's child cases to {pk_id, table_name}. A group
     * with no children gets no entry, and a repeated name keeps the last row. Exceptions are
     * logged and not rethrown, so a failure returns whatever was gathered so far, possibly null.
     */
    public Map<Integer, Map<String, Object[]>> getExistCase(List<Integer> existGroupId, Integer projectId) throws SQLException {

        Map<Integer, Map<String, Object[]>> caseGroupMap = null;

        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            session = this.openSession();
            conn = session.connection();
            String sql = "select pk_id,name,table_name from " + setDatabase(projectId) + ".allcase where project_id = ? and parent_id = ?";
            pstmt = conn.prepareStatement(sql);
            Map<String, Object[]> caseMap = null;
            // The same prepared statement is reused for every group; only its parameters change.
            for (Integer pkId : existGroupId) {
                pstmt.setInt(1, projectId);
                pstmt.setInt(2, pkId);
                rset = pstmt.executeQuery();
                caseMap = null;

                // The first row creates the map, so caseMap stays null for a group with no rows
                // and that group is skipped.
                if (rset.next()) {
                    caseMap = new HashMap<String, Object[]>();
                    caseMap.put(rset.getString("name"), new Object[]{rset.getInt("pk_id"), rset.getString("table_name")});

                }
                while (rset.next()) {
                    caseMap.put(rset.getString("name"), new Object[]{rset.getInt("pk_id"), rset.getString("table_name")});
                }
                if (caseMap != null) {
                    if (caseGroupMap == null) {
                        caseGroupMap = new HashMap<Integer, Map<String, Object[]>>();
                    }
                    caseGroupMap.put(pkId, caseMap);
                }
            }
        } catch (Exception ex) {
            log.error(ex.getMessage());
            log.error(ex.getMessage());
            ex.printStackTrace();
        } finally {
            this.closeSession(rset, pstmt, conn, session);
        }
        return caseGroupMap;
    }

    /**
     * Builds the slash path of a requirement found by its default5 code, prepending each
     * ancestor's name until parent_id is 0 or a parent row is missing. If the code matches
     * nothing, parentId stays 0 and the empty string is returned; if several rows match, only the
     * first is used.
     */
    public String getReqGroup(String reqCode, int projectId) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        StringBuffer sb = new StringBuffer();
        String sqlReqId = "select rqId,name,parent_id from requirement where default5=? and project_id=?";
        String sqlReqGroup = "select name,parent_id from requirement where rqId=? and project_id=?";
        int parentId = 0;
        int reqId = 0;

        try {
            session = this.openSession();
            conn = session.connection();
            ps = conn.prepareStatement(sqlReqId);
            ps.setString(1, reqCode);
            ps.setInt(2, projectId);
            rs = ps.executeQuery();
            if (rs.next()) {
                reqId = rs.getInt("rqId");
                parentId = rs.getInt("parent_id");
                sb.append(rs.getString("name"));
            }

            // walk up the parents and prefix their names
            while (parentId != 0) {
                ps = conn.prepareStatement(sqlReqGroup);
                ps.setInt(1, parentId);
                ps.setInt(2, projectId);
                rs = ps.executeQuery();
                if (rs.next()) {
                    parentId = rs.getInt("parent_id");
                    sb.insert(0, rs.getString("name") + "/");
                } else {
                    break;
                }
            }

        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return sb.toString();
    }

    /**
     * Maps each requirement's default5 code to its rqid for the project; with isReview 1, only
     * rows with review = 2 are read. Duplicate codes keep the last rqid, and SQL errors are logged
     * and rethrown.
     */
    public Map<String, Integer> getReqCodeGroup(int projectId, int isReview) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, Integer> reqCode = new HashMap<String, Integer>();

        String sql = "SELECT rqid,default5 from " + setDatabase(projectId) + ".requirement WHERE PROJECT_ID = ?";
        try {
            if (isReview == 1) {
                sql = sql.concat(" and review = 2");
            }
            session = this.openSession();
            conn = session.connection();
            ps = conn.prepareStatement(sql);
            ps.setInt(1, projectId);
            rs = ps.executeQuery();
            while (rs.next()) {
                reqCode.put(rs.getString("default5"), rs.getInt("rqid"));
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            log.error(e.getMessage());
            throw e;
        } finally {
            this.closeSession(rs, ps, conn, session);
        }

        return reqCode;
    }

    /**
     * Loads attribute definitions with Module_type 4 and the given templet id whose Ab_Name equals
     * any of the names, keyed by trimmed Ab_Name.
     */
    public Map<String, AttriButeTable> getCaseAttributeBeanByName(List<String> names, Integer moduleId) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        AttriButeTable at = null;
        Map<String, AttriButeTable> atList = new HashMap<String, AttriButeTable>();
        try {
            StringBuilder sql = new StringBuilder("select id,Ab_Name,DefaultValue,required,Show_type,Ab_desc from attribute where Module_type = ? and templet_id = ? and (");
            // One placeholder per name, joined by or: for two names the tail reads ( Ab_Name = ?
            // or Ab_Name = ?). Parameters 1 and 2 are already used, so the names bind from index
            // 3.
            for (int i = 0; i < names.size(); i++) {
                if (i > 0) {
                    sql.append(" or ");
                }
                sql.append(" Ab_Name = ?");
            }
            sql.append(")");
            session = this.openSession();
            conn = session.connection();
            ps = conn.prepareStatement(sql.toString());
            ps.setInt(1, 4);
            ps.setInt(2, moduleId);
            for (int i = 0; i < names.size(); i++) {
                ps.setString(3 + i, names.get(i));
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                at = new AttriButeTable();
                at.setId(rs.getInt("id"));
                at.setAbName(rs.getString("Ab_Name"));
                at.setDefaultValue(rs.getString("DefaultValue"));
                at.setRequired(rs.getInt("required"));
                at.setShowType(rs.getInt("Show_type"));
                at.setAbDesc(rs.getString("Ab_desc"));
                // Keys are trimmed while the bean keeps the untrimmed name; a later row with the
                // same trimmed name replaces the earlier one.
                atList.put(rs.getString("Ab_Name").trim(), at);
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            log.error(e.getMessage());
            throw e;
        } finally {
            this.closeSession(rs, ps, conn, session);
        }
        return atList;
    }

	/**
	 * Instance field from DSDAOFactory, of a different system DAO type than the static sysdao.
	 */
	protected com.ralrivo.tc.dao.ISystemDAO syDao = DSDAOFactory.getInstance().getSystemDAO();

	/**
	 * Compares canonical paths, which resolve . and .. segments, so true means target is base
	 * itself or lies beneath it. The separator is appended before the prefix test so that /data/ab
	 * does not count as inside /data/a.
	 */
	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath.concat(File.separator);
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	/**
	 * 接口手工保存
	 * @param caseList
	 * @throws SQLException
	 */
	protected void addHandIoArg(int projectId, Connection conn, List<CaseBean> caseList) throws SQLException {
		// Batches one allcase_set_io row per Argument of each case on the caller's connection,
		// numbering rows from 1 within each case and tying them to the case's table name; nothing
		// is committed here. The insert lists no columns, so the order of the set calls must match
		// the table's column order.
		PreparedStatement stmt = null;
		String sqlstr = new StringBuilder("insert into ").append(setDatabase(projectId)).append(".allcase_set_io values (?,?,?,?,?,?,?,?,?)").toString();
		log.info(sqlstr);
		stmt = conn.prepareStatement(sqlstr);
		try{
			for(CaseBean caseItem : caseList){
				int seq = 1;
				for(Argument arg : caseItem.getCaseDate()){
					// i restarts at 1 for every row, binding parameters 1 to 9 in order.
					int i = 1;
					stmt.setInt(i++, projectId);
					stmt.setInt(i++, arg.getType());
					stmt.setString(i++,arg.getName());
					stmt.setString(i++,arg.getAssign());
					stmt.setObject(i++, arg.getValue());
					stmt.setString(i++,arg.getDesc());
					// Every row gets the fixed value 5; removeHandIOArg deletes only rows whose
					// type is 5.
					stmt.setInt(i++, 5);
					stmt.setString(i++, caseItem.getTableName());
					stmt.setInt(i++,seq++);
					stmt.addBatch();
				}
			}
			// All rows go in one executeBatch, with no intermediate flushing.
			stmt.executeBatch();
		}finally{
			if (stmt!=null) stmt.close();
		}
	}

	/**
	 * 移除接口
	 * @param caseList
	 * @param projectId
	 * @param conn
	 * @throws SQLException
	 */
	public void removeHandIOArg(List<CaseBean> caseList, int projectId,
			Connection conn) throws SQLException {
		// Deletes the allcase_set_io rows of the given cases for the project with type 5, using
		// one set_name placeholder per case. For three cases the condition reads (set_name=? or
		// set_name=? or set_name=?), bound to the cases' table names in list order, on the
		// caller's connection.
		PreparedStatement pstmt = null;
		try{
			String str="";
			for(CaseBean caseItem : caseList){
				// str != "" is a reference test; it is false only while str still holds the
				// literal from its declaration, so the first case adds no or.
				if(str!=""){
					str= new StringBuilder(str).append(" or set_name=").toString();
				}
				str= new StringBuilder(str).append("?").toString();
			}
			String sql = new StringBuilder("delete from ").append(setDatabase(projectId)).append(".allcase_set_io").append(" where (set_name=").toString();
			sql = new StringBuilder(sql).append(str).append(") and project_id=").append(projectId).append(" and type=5").toString();
			log.info(new StringBuilder("sql:").append(sql.toString()).toString());
			pstmt = conn.prepareStatement(sql.toString());
			int idx = 1;
			for(CaseBean caseItem : caseList){
				pstmt.setString(idx++, caseItem.getTableName());
			}
			pstmt.execute();
		}finally{
			// closeSession is given only the statement; the connection passed in is not handed to
			// it.
			closeSession(null,pstmt,null,null);
		}

	}
	public int getCaseOrderIdByProject(int projectId) throws SQLException{
		int index = 0;

		return index;
	}
}
