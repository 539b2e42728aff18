package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.model.HistoryModel;
import com.ralrivo.tc.model.ReqHistoryModel;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.requirement.RequirementTreeNode;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {
    private final ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
    private ISetDAO setDAO = FlexDAOFactory.getInstance().getSetDAO();
    private final ITestCaseDAO tcdao = FlexDAOFactory.getInstance().getTestCaseDAO();

    Logger log = Logger.getLogger(TcRequirementDAO.class);

    private Vector<Requirement> queryRequirementByTierAndProjectId(String tier, int projectId) throws SQLException {
        Vector<Requirement> vectors = new Vector<Requirement>();
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String database = setDatabase(projectId);
        session = openSession();
        conn = session.connection();
        conn.setAutoCommit(false);
        StringBuilder sql = new StringBuilder("select rqid,tier from ");
        sql.append(database).append(".requirement where tier like ? and project_id=")
                .append(projectId).append(" order by rq_order_id asc");
        pstmt = conn.prepareStatement(sql.toString());
        // Each underscore matches exactly one character, so only tiers at least three characters
        // longer than the given prefix match: prefix "001" finds "001002" and "001002003" but not
        // "001" itself.
        pstmt.setString(1, tier + "___%");
        rs = pstmt.executeQuery();
        while (rs.next()) {
            Requirement e = new Requirement();
            // Only tier and rqid are filled in on each returned requirement, in rq_order_id order.
            e.setTier(rs.getString("tier"));
            e.setRqid(rs.getInt("rqid"));
            vectors.add(e);
        }
        closeSession(rs, pstmt, conn, session);
        return vectors;
    }

    @Override
    public boolean checkReviewStatus(int reqId, int projectId) throws Exception {
        boolean checkedStatus = true;
        Session session = null;
        Connection conn = null;

        StringBuffer sbSQL = new StringBuffer();
        String database = setDatabase(projectId);
        sbSQL.append(" select count(review.status) num from  " + database + ".tc_req_review review");
        sbSQL.append(" where review.project_id = " + projectId);
        sbSQL.append(" and review.fk_rq_id =  " + reqId);
        // Counts reviews whose status is 0 or 2; any such row keeps the requirement from being
        // marked reviewed.
        sbSQL.append(" and review.status in (0,2)");
        Statement stmt = null;
        PreparedStatement hisPstmt = null;
        ResultSet rSet = null;
        try {
            // The history id is reserved before the review count is read.
            int pkId = sysdao.increaseTranIndex("reqhis", projectId);
            session = openSession();
            conn = session.connection();
            stmt = conn.createStatement();
            rSet = stmt.executeQuery(sbSQL.toString());
            log.debug("SQL checkReviewStatus" + sbSQL.toString());
            // A count query yields a single row, so only the first row is read.
            while (rSet.next()) {
                if (rSet.getInt("num") > 0) {
                    checkedStatus = false;
                }
                break;
            }
            // Only when no such review exists is the requirement set to review 2, and one history
            // row is written on the same connection before the single commit.
            if (checkedStatus) {
                RequirementTreeNode node = new RequirementTreeNode();
                node.setRqid(reqId);
                node.setProjectId(projectId);
                node.setReview(2);
                // Runs on this method's connection so that the status change and the history
                // insert are committed together.
                updateRequirementStatus(5, node, conn);
                Timestamp date = StringUtil.getNow();
                sbSQL.delete(0, sbSQL.length());
                sbSQL.append(" insert into " + database
                        + ".tc_req_history (pk_id,project_id,update_field,initial_value,update_value,update_author,update_date,fk_req_id) values(?,?,?,?,?,?,?,?)");
                log.info("addReqHistory " + sbSQL.toString());
                hisPstmt = conn.prepareStatement(sbSQL.toString());
                hisPstmt.setInt(1, pkId);
                hisPstmt.setInt(2, projectId);
                hisPstmt.setString(3, "评审");
                hisPstmt.setString(4, "评审中");
                hisPstmt.setString(5, "已评审");
                hisPstmt.setString(6, this.username);
                hisPstmt.setTimestamp(7, date);
                hisPstmt.setInt(8, reqId);
                hisPstmt.execute();
            }

            conn.commit();
        } catch (SQLException sqle) {
            log.error("SQL checkReviewStatus" + sbSQL.toString() + sqle.getMessage());
        } finally {
            try {
                if (rSet != null) {
                    rSet.close();
                }
            } catch (Exception e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
            try {
                if (hisPstmt != null) {
                    hisPstmt.close();
                }
            } catch (Exception e) {
            }
            closeSession(rSet, stmt, conn, session);
        }

        return checkedStatus;
    }

    @Override
    public void updateRequirementStatus(int flag, RequirementTreeNode node, Connection conn) throws Exception {
        Statement stmt = null;
        String database = setDatabase(node.getProjectId());
        StringBuffer sbSQL = new StringBuffer();
        sbSQL.append(" update " + database + ".requirement set ");
        // Flag 3 updates priority, 4 type and 5 review; other flags add no column.
        switch (flag) {
            case 3: // 更新优先级。
                sbSQL.append(" priority = " + node.getProirity());
                break;
            case 4: // 更新类型
                sbSQL.append(" type = " + node.getType());
                break;
            case 5:
                sbSQL.append(" review = " + node.getReview());
                break;
            default:
                break;
        }

        sbSQL.append(" where project_id=" + node.getProjectId());
        sbSQL.append(" and rqid =" + node.getRqid());
        try {
            log.info(sbSQL.toString());
            stmt = conn.createStatement();
            stmt.execute(sbSQL.toString());
        } catch (SQLException ex) {
            log.info("update " + database + ".requirement status fail" + ex.getMessage());
            ex.printStackTrace();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean updateRequirementToDB(RequirementTreeNode node, Vector vecReqHis) throws Exception {
        Session session = null;
        Connection conn = null;
        Integer projectid = node.getProjectId();
        try {
            int pkId = 0;
            // With a null or empty history vector, nothing is written and the method still returns
            // true.
            if (vecReqHis != null && vecReqHis.size() > 0) {
                // Reserves a block of history ids, one per entry in the vector; pkId++ below hands
                // them out consecutively, so the block size must equal the number of models built.
                pkId = sysdao.increaseTranLenIndex("reqhis", vecReqHis.size(), projectid.intValue());
                session = openSession();
                conn = session.connection();
                updateRequirement(node, conn, projectid);
                List<ReqHistoryModel> addReqList = new ArrayList<ReqHistoryModel>();
                session = openSession();
                conn = session.connection();
                // History rows are inserted with auto-commit off and committed as one unit; any
                // exception rolls back and is rethrown.
                conn.setAutoCommit(false);
                HistoryModel hisModel = null;
                for (int i = 0; i < vecReqHis.size(); i++) {
                    hisModel = (HistoryModel) vecReqHis.get(i);
                    ReqHistoryModel model = fillModel(node, pkId++, hisModel);
                    addReqList.add(model);
                }
                addHistoryByField(conn, addReqList, projectid);
                conn.commit();
                return true;
            }
        } catch (Exception ex) {
            conn.rollback();
            throw ex;
        } finally {
            closeSession(null, null, conn, session);
        }
        return true;
    }

    @Override
    public void updateRequirement(RequirementTreeNode node, Connection conn, Integer projectid) throws Exception {
        PreparedStatement pst = null;
        ResultSet rset = null;
        String oldRBT = "";
        String database = setDatabase(projectid);
        StringBuffer updateString = new StringBuffer();
        updateString.append("update " + database + ".requirement set name=? ");
        updateString.append(" , covered=?");
        updateString.append(" , priority=?");
        updateString.append(" , type=?");
        updateString.append(" , review=?");
        updateString.append(" , theme=?");
        updateString.append(" , req_RBT=?");
        updateString.append(" , description=?");
        updateString.append(" where project_id=? and rqid=? ");
        try {
            log.info(updateString.toString());
            String query = "select req_RBT from " + database + ".requirement where project_id=? and rqid=?";
            pst = conn.prepareStatement(query);
            pst.setInt(1, projectid);
            pst.setInt(2, node.getRqid());
            rset = pst.executeQuery();
            while (rset.next()) {
                // Reads only the first row; a missing row leaves oldRBT empty, which fails the "0"
                // check below just like a real value.
                oldRBT = rset.getString(1) == null ? "0" : rset.getString(1);
                oldRBT = oldRBT.equals("") ? "0" : oldRBT;
                break;
            }
            // Scene rescaling runs only when a non-zero old RBT exists; a null or empty stored
            // value counts as "0", which also keeps the ratio below from dividing by zero.
            if (!"0".equals(oldRBT)) {
                List<String[]> list = new ArrayList<String[]>();
                query = "select pk_id,scene_RBT from " + database
                        + ".tc_req_scene where project_id=? and fk_req_id=?";
                pst = conn.prepareStatement(query);
                pst.setInt(1, projectid);
                pst.setInt(2, node.getRqid());
                rset = pst.executeQuery();
                String[] tmp = null;
                while (rset.next()) {
                    tmp = new String[]{String.valueOf(rset.getInt(1)), rset.getString(2),};
                    list.add(tmp);
                }
                if (list.size() > 0) {
                    // An empty new RBT is turned into "0" so it parses as a float in the ratio;
                    // this happens only when the requirement has scenes.
                    if ("".equals(node.getReqRBT())) {
                        node.setReqRBT("0");
                    }
                    query = "update " + database + ".tc_req_scene set scene_RBT=? where project_id=? and pk_id=?";
                    pst = conn.prepareStatement(query);
                    for (String[] value : list) {
                        // Scenes whose RBT is "0" or empty are left untouched and not added to the
                        // batch.
                        if (!"0".equals(value[1]) && !"".equals(value[1])) {
                            // Rescales each scene's risk value by the ratio of new to old
                            // requirement RBT, truncated to two decimals: old 4, new 6, scene 2
                            // gives 3.00; old 3, new 1, scene 1 gives 0.333… and is stored as
                            // 0.33.
                            float newRBT = Float.parseFloat(node.getReqRBT()) / Float.parseFloat(oldRBT)
                                    * Float.parseFloat(value[1]);
                            BigDecimal bd = new BigDecimal(newRBT);
                            bd = bd.setScale(2, BigDecimal.ROUND_DOWN);
                            newRBT = bd.floatValue();
                            pst.setString(1, String.valueOf(newRBT));
                            pst.setInt(2, projectid);
                            pst.setInt(3, Integer.parseInt(value[0]));
                            pst.addBatch();
                        }
                    }
                    pst.executeBatch();
                }
                log.info(query);
            }
            pst = conn.prepareStatement(updateString.toString());
            pst.setString(1, node.getName());
            // The covered column is filled from the node status; parameter order must match the
            // placeholders in updateString.
            pst.setInt(2, node.getStatus());
            pst.setInt(3, node.getProirity());
            pst.setInt(4, node.getType());
            pst.setInt(5, node.getReview());
            pst.setString(6, node.getTheme());
            pst.setString(7, node.getReqRBT());
            pst.setString(8, node.getDescription());
            pst.setInt(9, projectid);
            pst.setInt(10, node.getRqid());
            pst.execute();

        } catch (SQLException ex) {
            log.info("update requirement fail" + ex);
            throw ex;
        } finally {
            try {
                if (pst != null) {
                    pst.close();
                }
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void addHistoryByField(Connection conn, List<ReqHistoryModel> modelList, int projectId) throws SQLException {
        PreparedStatement pstmt = null;
        String database = setDatabase(projectId);
        try {
            Timestamp date = StringUtil.getNow();
            String sql = "insert into " + database
                    + ".tc_req_history values(?,?,?,?,?,?,?,null,null,null,?)";
            log.info("addReqHistory: " + sql);
            pstmt = conn.prepareStatement(sql);
            for (ReqHistoryModel model : modelList) {
                // The index restarts at 1 for every model, so each batch entry binds the same
                // eight placeholders.
                int i = 1;
                pstmt.setInt(i++, model.getPkId());
                pstmt.setInt(i++, model.getProjectId());
                pstmt.setString(i++, model.getUpdateField());
                pstmt.setString(i++, model.getInitValue());
                pstmt.setString(i++, model.getUpdateValue());
                pstmt.setString(i++, model.getUserName());
                pstmt.setTimestamp(i++, date);
                pstmt.setInt(i++, model.getFkReqId());
                pstmt.addBatch();
            }
            pstmt.executeBatch();
        } finally {
            try {
                pstmt.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private ReqHistoryModel fillModel(RequirementTreeNode node, int pkId, HistoryModel hisModel) {
        ReqHistoryModel model = new ReqHistoryModel();
        model.setFkReqId(node.getRqid());
        model.setProjectId(node.getProjectId().intValue());
        model.setUserName(node.getUserName());
        model.setPkId(pkId);
        model.setInitValue(hisModel.getOldValue());
        model.setUpdateValue(hisModel.getNewValue());
        // Indexes 0 to 8 map to the field labels recorded in the history table.
        switch (hisModel.getIndex()) {
            case 0:
                model.setUpdateField("需求名称");
                break;
            case 1:
                model.setUpdateField("主题");
                break;
            case 2:
                model.setUpdateField("覆盖度");
                break;
            case 3:
                model.setUpdateField("优先级");
                break;
            case 4:
                model.setUpdateField("类型");
                break;
            case 5:
                model.setUpdateField("评审");
                break;
            case 6:
                model.setUpdateField("文件");
                break;
            case 7:
                model.setUpdateField("RBT 需求风险值");
                break;
            case 8:
                model.setUpdateField("描述");
                // Description changes store a fixed label as both old and new value instead of the
                // text itself.
                model.setInitValue("描述修改");
                model.setUpdateValue("描述修改");
                break;
            // An unknown index leaves the update field unset, while the old and new values are
            // still copied.
            default:
                break;
        }
        return model;
    }

    @Override
    public boolean ishaveReqName(String reqName, Integer projectid) throws Exception {
        Session session = null;
        Connection conn = null;
        try {
            session = openSession();
            conn = session.connection();
            return isReqName(reqName, conn, projectid);
        } finally {
            closeSession(null, null, conn, session);
        }
    }

    @Override
    public boolean isReqName(String reqName, Connection conn, Integer projectId) throws Exception {
        String database = setDatabase(projectId);
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean bool = true;
        try {
            String sql = "select * from " + database + ".requirement where project_id=? and name=?";
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, projectId);
            stmt.setString(2, reqName);
            rs = stmt.executeQuery();
            while (rs.next()) {
                bool = false;
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                rs.close();
                stmt.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return bool;
    }

    @Override
    public synchronized void storeTreeNodeToDB(RequirementTreeNode node, Integer projectid, String userName) throws SQLException {
        Session session = null;
        Connection conn = null;
        try {
            int maxRQID = sysdao.increaseTranIndex("requirement", projectid.intValue());
            node.setRqid(maxRQID);
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            storeTreeNodeToDB(node, conn, projectid, userName);
            conn.commit();
        } catch (Exception ex) {
            conn.rollback();
            log.error(ex.getMessage());
        } finally {
            closeSession(null, null, conn, session);
        }
    }

    @Override
    public void storeTreeNodeToDB(RequirementTreeNode node, Connection conn, Integer projectId, String userName) throws Exception {
        String database = setDatabase(projectId);
        PreparedStatement pst = null;
        ResultSet rSet = null;
        try {
            pst = null;
            String storeString = "insert into " + database + ".requirement(rqid,project_id,name,covered,author,"
                    + "created_date,created_user,priority,type,review,parent_id,level,"
                    + "description,theme,filename) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            pst = conn.prepareStatement(storeString);
            pst.setInt(1, node.getRqid());
            pst.setInt(2, projectId);
            pst.setString(3, node.getName());
            // The covered column takes the node status; author and created_user both take
            // userName.
            pst.setInt(4, node.getStatus());
            pst.setString(5, userName);
            pst.setDate(6, node.getDate());
            pst.setString(7, userName);
            pst.setInt(8, node.getProirity());
            pst.setInt(9, node.getType());
            pst.setInt(10, node.getReview());
            pst.setInt(11, node.getParentRqid());
            pst.setInt(12, node.getLevel());
            pst.setString(13, node.getDescription());
            pst.setString(14, node.getTheme());
            pst.setString(15, node.getAccessoryName());
            log.info(storeString);
            pst.execute();
            conn.commit();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } finally {
            closeSession(rSet, pst, conn, null);
        }
    }

    @Override
    public Vector<String> getAllGroupName(Integer projectid) throws Exception {
        Vector<String> vc = null;
        Session session = openSession();
        Connection conn = session.connection();
        vc = setDAO.getAllGroupName(conn, projectid);
        closeSession(null, null, conn, session);
        return vc;
    }

    @Override
    public boolean addSetGuid(TestSet set, Vector<String> caseName, Integer projectid) {
        Session session = null;
        Connection conn = null;
        try {
            int tableId = sysdao.increaseTranIndex("set_allset", projectid.intValue());
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            // The set name comes from the reserved index, e.g. index 12 gives "Set12".
            String tablename = "Set" + tableId;
            set.setSetName(tablename);
            set.setTypeTest("allset_set");
            setDAO.addLeaf(set, conn, projectid);
            List<TestSet> tcs = new ArrayList<TestSet>();
            // All case details are fetched before any case is added to the set.
            for (int j = 0; j < caseName.size(); j++) {
                tcs.add(tcdao.getCaseInfo(caseName.get(j), conn, projectid));
            }
            if (tcs != null && tcs.size() > 0) {
                int len = tcs.size();
                TestSet tc = null;
                for (int i = 0; i < len; i++) {
                    tc = tcs.get(i);
                    // Each case keeps its original name as clazz and gets its position appended to
                    // its name, e.g. "login" at index 0 becomes "login0", so repeated case names
                    // stay distinct within the set.
                    tc.setClazz(tc.getName());
                    tc.setName(tc.getName() + i);
                    tc.setType(0);
                    setDAO.addCaseToSet(set, tc, conn, projectid);
                    setDAO.commitCaseArgToSet(set, tc, conn, projectid);
                }
            }
            conn.commit();
        } catch (Exception ex) {
            try {
                conn.rollback();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            ex.printStackTrace();
            return false;
        } finally {
            closeSession(null, null, conn, session);
        }
        return false;
    }

}
