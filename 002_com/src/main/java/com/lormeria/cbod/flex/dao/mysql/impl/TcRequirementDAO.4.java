package com.lormeria.cbod.flex.dao.mysql.impl;
import com.hibernate.mapping.FileManage;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {
    static Log log = LogFactory.getLog(TcRequirementDAO.class);
    
    /**
     * Deletes the requirement and the unreviewed nodes below it in one transaction, and returns
     * their file records. An unknown reqId deletes nothing but still commits. synchronized
     * serialises deletes through this instance.
     */
    public synchronized List<FileManage> deleRequirement(int reqId, int projectId, String userName) throws SQLException {
        Session session = null;
        Connection conn = null;
        Statement stmt = null;
        List<FileManage> fileList = new ArrayList();
        
        try {
            session = this.openSession();
            conn = session.connection();
            // Auto-commit is off, so every helper below writes inside one transaction. The
            // rollback in the catch then undoes all of them together.
            conn.setAutoCommit(false);
            stmt = conn.createStatement();
            Map<Integer, ReqBean> allReqNode = this.getAllRequirement(stmt, projectId);
            ReqBean deleteReqBean = allReqNode.get(reqId);
            if(deleteReqBean != null) {
                //查询所有子节点
                List<ReqBean> reqList = new ArrayList();
                try {
                    // A reviewed requirement does not stop the delete here. The thrown exception
                    // is only logged, and the unreviewed nodes gathered before it are still
                    // removed.
                    this.checkReqIsReview(deleteReqBean, reqList);
                } catch (Exception e) {
                    log.error(e.getMessage());
                    System.out.println(e.getMessage());
                    e.printStackTrace();
                }

                if(reqList.size() > 0) {
                    List<Integer> reqIdList = this.getReqIdList(reqList);
                    // File records are read before their rows are deleted at the next step, so the
                    // caller still receives them afterwards.
                    fileList.addAll(this.getFileList(stmt, reqIdList, 1, projectId));
                    this.deleteHistory(conn, reqIdList, projectId);
                    this.deleteReqAttribute(conn, reqIdList, projectId);
                    this.deleteTestItem(conn, reqIdList, projectId);
                    this.deleteReqReview(conn, reqIdList, projectId);                   
                    this.deleteRequirement(conn, reqIdList, projectId);  
                }

                if(fileList.size() > 0) {
                    this.deleteFileList(conn, fileList, projectId);
                }

                // Runs even when nothing was collected, so an empty name list can be recorded.
                this.saveDeletedDataList(conn, userName, 1, this.getReqNameList(reqList), projectId);
            }

            conn.commit();
        } catch (SQLException ex) {
            log.error(ex.getMessage());
            ex.printStackTrace();
            log.error(ex.getMessage());
            conn.rollback();
            throw ex;
        } finally {
            this.closeSession(null, stmt, conn, session);
        }

        return fileList;
    }

    /**
     * Returns null on success, or a message when the delete is refused. Found file records are
     * appended to the caller's fileList, and every matched requirement id is added to reqHTMLFils
     * as a string.
     */
    public synchronized String deleRequirement(int reqId, String tier, int projectId, List<FileManage> fileList, String userName, String caseReq, List<String> reqHTMLFils) throws Exception {
        Session session = null;
        Connection conn = null;
        Statement stmt = null;

        String value = null;
        try {
            session = this.openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            stmt = conn.createStatement();
            //查询所有子节点
            List<ReqBean> reqList = getAllRequirement(stmt, tier, projectId, reqHTMLFils);

            if(reqList != null) {
                // Any reviewed requirement in the subtree aborts the whole delete before any
                // write. Returning here skips the commit, and finally still closes the session.
                String errorInfo = this.checkReqIsReview(reqList);
                if(!"".equals(errorInfo)) {
                    value = "已评审";
                    return errorInfo.concat(value);
                }

                //判断是否与用例有绑定关系
                String checkCaseReq = this.checkCaseReq(conn, reqList, projectId, caseReq);
                if(!checkCaseReq.equals("")) //如果数量大于0，则不删除
                    return checkCaseReq;

                List reqIdList;
                if(reqList.size() > 0) {
                    reqIdList = this.getReqIdList(reqList);
                    fileList.addAll(this.getFileList(stmt, reqIdList, 1, projectId));
                    this.deleteHistory(conn, reqIdList, projectId);
                    this.deleteReqAttribute(conn, reqIdList, projectId);
                    this.deleteTestItem(conn, reqIdList, projectId);
                    this.deleteReqReview(conn, reqIdList, projectId);                   
                    this.deleteRequirement(conn, reqIdList, projectId);  
                    this.delVersionReqByReqId(conn, reqIdList, projectId);
                    this.delReqUsepointByReqId(conn, reqIdList, projectId);
                    this.delReqTaskByReqId(conn, reqIdList, projectId);
                    this.obtainSceneAndCase(conn, reqList, projectId);
                    // Cases are kept and detached by setting RQID to -1 in allcase and
                    // sceneallcase.
                    this.unBindSceneAndCase(conn, reqList, projectId);
                }

                if(fileList.size() > 0) {
                    this.deleteFileList(conn, fileList, projectId);
                }

                this.saveDeletedDataList(conn, userName, 1, this.getReqNameList(reqList), projectId);
            }

            // Finds the deleted root so its siblings can close the gap. For example, siblings with
            // order 1..5 where 3 is deleted end up as 1..4. An empty reqList leaves currentReq
            // null, and nothing is renumbered.
            ReqBean currentReq = null;
            for(ReqBean bean : reqList) {
                if(bean.getReqid() == reqId) {
                    currentReq = bean;
                    break;
                }
            }

            if(currentReq != null) {
                // Only rows under the same parent shift. The deleted descendants sat under other
                // parents and are already gone.
                String sql = "update requirement set rq_order_id=rq_order_id-1 where rq_order_id>" + currentReq.getOrderId()  + " and project_id =" + projectId + " and parent_id = " + currentReq.getParentId();
                stmt.execute(sql);
                // parent_id 0 marks a top-level requirement, which has no parent child counter to
                // lower.
                if(currentReq.getParentId().intValue() != 0) {
                    // Only the root leaves its parent's direct children, so the counter drops by
                    // exactly one.
                    sql = "update requirement set rq_child_no = rq_child_no-1 where rqid=" + currentReq.getParentId() + " and project_id = " + projectId;
                    stmt.execute(sql);
                }
            }

            conn.commit();
            return null;
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error(ex.getMessage());
            conn.rollback();
            throw ex;
        } finally {
            this.closeSession(null, stmt, conn, session);
        }
    }

    /**
     * An empty string means the delete may go on. A non-empty string is the message returned to
     * the caller.
     */
    private String checkCaseReq(Connection conn, List<ReqBean> reqList, int projectId, String caseReq) throws SQLException {
        if(caseReq.equals("0")) { //如果为0则不判断
            return "";
        } else {
            String sql = "SELECT COUNT(pk_id) FROM allcase WHERE PROJECT_ID = " + projectId + " AND(";
            StringBuffer sbuf = new StringBuffer();

            for(ReqBean req : reqList) {
                sbuf.append(sbuf.length() == 0 ? " RQID =" + req.getReqid() : " OR RQID =" + req.getReqid());
            }

            String returnInfo = "";
            sql = sql + sbuf.toString() + ")";
            PreparedStatement pstmt = conn.prepareStatement(sql);
            ResultSet rs = pstmt.executeQuery();
            if(rs.next() && rs.getInt(1) > 0) {
                returnInfo = "当前项目用例与需求有强关联关系";
            }

            return returnInfo;
        }
    }
    
    private void deleteRequirement(Connection conn, List<Integer> reqIdList, int projectId) throws SQLException {
        String sql = "delete from requirement where rqId = ? and project_Id =?";
        int count = 0;
        PreparedStatement pstmt = conn.prepareStatement(sql);
        StringBuilder condition = new StringBuilder();

        for(Integer rqId : reqIdList) {
            pstmt.setInt(1, rqId);
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            ++count;
            condition.append(" or reqId=").append(rqId);
            // Sends the batch every 20 rows, and the call after the loop sends the remainder. For
            // example, 45 ids flush at 20 and 40, and then the last 5 go out.
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }

    /**
     * The condition is a run of " or reqId=N" pieces, so the leading "0=1" absorbs the first "or".
     * For example, " or reqId=5 or reqId=7" becomes "and(0=1 or reqId=5 or reqId=7)". An empty
     * condition matches no rows.
     */
    private void deleteCqRequirementRelation(Connection conn, StringBuilder condition, int projectId) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("delete from testcenter.cq_requirement_relation where project_Id=").append(projectId).append(" and(0=1 ").append(condition).append(")");
        PreparedStatement pstmt = conn.prepareStatement(sql.toString());
        pstmt.executeUpdate();
        pstmt.close();
    }
    
    /**
     * Rows are matched by file id alone, and projectId plays no part in the statement.
     */
    private void deleteFileList(Connection conn, List<FileManage> fileList, Integer projectId) throws SQLException {
        String sql = "delete FROM file_manage  where  id = ?";
        int count = 0;
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(FileManage file : fileList) {
            pstmt.setInt(1, file.getId().intValue());
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }

    private void deleteReqReview(Connection conn, List<Integer> reqIdList, int projectId) throws SQLException {
        int count = 0;
        String sql = "delete from tc_req_review where fk_rq_id = ? and project_id=?";
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(Integer rqId : reqIdList) {
            pstmt.setInt(1, rqId.intValue());
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }

    private void deleteTestItem(Connection conn, List<Integer> reqIdList, int projectId) throws SQLException {
        int count = 0;
        String sql = "delete from tc_req_testitem where fk_req_id = ? and project_id=?";
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(Integer rqId : reqIdList) {
            pstmt.setInt(1, rqId.intValue());
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }
    
    /**
     * Same 20-row batching as the other delete helpers. The call after the loop sends whatever is
     * left.
     */
    public void deleteScene(Connection conn, List<Integer> sceneIdList, int projectId) throws SQLException {
        int count = 0;
        String sql = "delete from tc_req_scene where pk_id =? and project_Id = ?";
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(Integer id : sceneIdList) {
            pstmt.setInt(1, id.intValue());
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }

    private void deleteSceneSet(Connection conn, List<Integer> sceneIdList, int projectId) throws SQLException {
        int count = 0;
        String sql = "delete from tc_scene_set where fk_scene_id =? and project_id=?";
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(Integer id : sceneIdList) {
            pstmt.setInt(1, id.intValue());
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }

    private void deleteSceneDep(Connection conn, List<Integer> sceneIdList, int projectId) throws SQLException {
        int count = 0;
        String sql = "delete from tc_scene_set_dep where fk_scene_id =? and project_id=?";
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(Integer id : sceneIdList) {
            pstmt.setInt(1, id.intValue());
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }

    private void deleteManualScene(Connection conn, List<Integer> sceneIdList, int projectId) throws SQLException {
        int count = 0;
        String sql = "delete from manualscene where fk_scene_id =? and project_id=?";
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(Integer id : sceneIdList) {
            pstmt.setInt(1, id.intValue());
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }

    private void unBindSceneAndCase(Connection conn, List<ReqBean> reqList, int projectId) throws SQLException {
        int count = 0;
        // Placeholders are the requirement id, then the project. Each table gets its own batch,
        // flushed every 20 rows.
        String sql = "update allcase set RQID = -1 where RQID =? and project_id = ?";
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(ReqBean req : reqList) {
            pstmt.setInt(1, req.getReqid());
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            if(++count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        count = 0;
        sql = "update sceneallcase set RQID = -1 where RQID =? and project_id = ?";
        pstmt = conn.prepareStatement(sql);

        for(ReqBean req : reqList) {
            pstmt.setInt(1, req.getReqid());
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            if(++count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }

    private List<Integer> obtainSceneAndCase(Connection conn, List<ReqBean> reqList, int projectId) throws SQLException {
        List<Integer> caseIdList = new ArrayList();
        if(reqList.size() == 0) {
            return caseIdList;
        } else {
            String sql = "SELECT pk_id FROM sceneallcase where ";
            StringBuffer sbuf = new StringBuffer();

            for(ReqBean req : reqList) {
                sbuf.append(sbuf.length() == 0 ? " RQID =" + req.getReqid() : " OR RQID =" + req.getReqid());
            }

            sql = sql + sbuf.toString() + " and project_id = " + projectId;
            PreparedStatement pstmt = conn.prepareStatement(sql);
            ResultSet rs = pstmt.executeQuery();

            while(rs.next()) {
                caseIdList.add(Integer.valueOf(rs.getInt(1)));
            }

            pstmt.close();
            return caseIdList;
        }
    }

    /**
     * Detaches bugs from the listed cases by storing an empty string in fk_case_id. The bug rows
     * are kept.
     */
    private void unBindBugAndCase(Connection conn, List<Integer> caseIdList, int projectId) throws SQLException {
        int count = 0;
        String sql = "UPDATE bug_table SET fk_case_id = \'\' WHERE fk_case_id=? AND project_id = ?";
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(Integer id : caseIdList) {
            pstmt.setInt(1, id.intValue());
            pstmt.setInt(2, projectId);
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }
    
    private void deleteHistory(Connection conn, List<Integer> reqIdList, int projectId) throws SQLException {
        int count = 0;
        String sql = " delete from tc_req_history where PROJECT_ID=? and fk_req_id = ?";
        PreparedStatement pstmt = conn.prepareStatement(sql);

        for(Integer rqId : reqIdList) {
            // In this statement the project goes first and the requirement id second, the reverse
            // of the other delete helpers.
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, rqId.intValue());
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }
        pstmt.executeBatch();
        pstmt.close();
    }

    /**
     * Here the placeholders are projectId first and then the requirement id, which is matched
     * against fk_module_id.
     */
    public void deleteReqAttribute(Connection conn, List<Integer> reqIdList, Integer projectId) throws SQLException {
        int count = 0;
        String exeStr = "delete FROM attributevalue where projectId =? and  fk_module_id = ?";
        PreparedStatement pstmt = conn.prepareStatement(exeStr);

        for(Integer rqId : reqIdList) {
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, rqId.intValue());
            pstmt.addBatch();
            ++count;
            if(count % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
        pstmt.close();
    }

    public void delVersionReqByReqId(Connection conn, List<Integer> reqIdList, Integer projectId) throws SQLException {
        PreparedStatement pstmt = null;
        conn.setAutoCommit(false);
        String sql = "delete from plan_version_req where project_id = ? and req_id = ?";
        pstmt = conn.prepareStatement(sql);

        for(int i = 0; i < reqIdList.size(); ++i) {
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, reqIdList.get(i).intValue());
            pstmt.addBatch();
            // i is tested before more rows are added, so the first flush sends one row and later
            // flushes send 20. For example, 45 ids flush after i=0, 20 and 40, and the final call
            // sends the last 4.
            if(i % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
    }

    public void delReqUsepointByReqId(Connection conn, List<Integer> reqIdList, Integer projectId) throws SQLException {
        PreparedStatement pstmt = null;
        conn.setAutoCommit(false);
        String sql = "delete from REQUIREMENT_USEPOINT where PROJECT_ID= ? AND rqid = ? ";
        pstmt = conn.prepareStatement(sql);

        for(int i = 0; i < reqIdList.size(); ++i) {
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, reqIdList.get(i).intValue());
            pstmt.addBatch();
            if(i % 20 == 0) {
                pstmt.executeBatch();
            }
        }

        pstmt.executeBatch();
    }

    /**
     * Removes only task links of type 2 that point at these requirements within the project's
     * tasks. The tasks themselves remain.
     */
    public void delReqTaskByReqId(Connection conn, List<Integer> reqIdList, Integer projectId) throws SQLException {
        PreparedStatement pstmt = null;
        PreparedStatement stmt = null;
        conn.setAutoCommit(false);
        String sql = "SELECT ttl.ID FROM tc_task AS tt INNER JOIN tc_task_links ttl ON tt.ID=ttl.TC_TASK_ID AND ttl.TC_LINK_TYPE=2 AND ( ";
        String s = "";

        for(Integer id : reqIdList) {
            s = s + (s.length() == 0 ? "ttl.TC_LINK_ID=" + id : " or ttl.TC_LINK_ID=" + id);
        }

        sql = sql + s;
        sql = sql + ")";
        sql = sql + "WHERE tt.Project_Id=" + projectId;
        pstmt = conn.prepareStatement(sql);
        stmt = conn.prepareStatement("DELETE FROM tc_task_links WHERE ID=?");
        ResultSet rset = pstmt.executeQuery();
        int i = 0;

        while(rset.next()) {
            stmt.setInt(1, rset.getInt("ID"));
            stmt.addBatch();
            // The check runs before i is incremented, so the first link is sent alone and every 20
            // after that are flushed together. The final executeBatch sends the rest.
            if(i % 20 == 0) {
                stmt.executeBatch();
            }
            ++i;
        }

        stmt.executeBatch();
    }
    //判断需求是否已经评审
    private String checkReqIsReview(List<ReqBean> reqList) {
        StringBuffer errorInfo = new StringBuffer();
        int count = 0;

        for(ReqBean req : reqList) {
            if(req.getReview() > 0) {
                ++count;
                errorInfo.append(req.getName());
                if(count % 10 == 0) {
                    break;
                }
            }
        }

        return errorInfo.toString();
    }
    //判断需求是否被他人锁定
    private String checkReqIsLocked(List<ReqBean> reqList, String userName) {
        StringBuffer errorInfo = new StringBuffer();
        int count = 0;

        for(ReqBean req : reqList) {
            if(req.getLockType().intValue() > 0 && !userName.equals(req.getRqLockUser())) {
                ++count;
                errorInfo.append(req.getName()).append(" ; ");
                if(count % 10 == 0) {
                    break;
                }
            }
        }

        return errorInfo.toString();
    }
    //判断需求是否已经评审
    private void checkReqIsReview(ReqBean bean, List<ReqBean> reqList) throws Exception {
        StringBuffer errorInfo = new StringBuffer();
        boolean flag = true;
        if(bean.getReview() > 0) {
            errorInfo.append(bean.getName()).append(" ; ");
            flag = false;
        }
        if(flag) {
            reqList.add(bean);
        }
        List<ReqBean> children = bean.getChildren();
        if(children != null) { 
            for(ReqBean value : children) {
                checkReqIsReview(value, reqList);
            }
        }

        if(errorInfo.length() > 0) {
            throw new Exception(errorInfo.toString());
        }
    }
    
    //加载需求
    private Map<Integer, ReqBean> getAllRequirement(Statement stmt, int projectId) throws SQLException {
        Map<Integer, ReqBean> map = new HashMap();
        ResultSet rset = null;
        String sql = "SELECT rqId,name,parent_Id,review FROM requirement where project_id = " + projectId + " order by parent_Id";

        rset = stmt.executeQuery(sql);
        while(rset.next()) {
            if(rset.getInt("parent_Id") == 0) {
                ReqBean bean = new ReqBean();
                bean.setReqid(rset.getInt("rqId"));
                bean.setName(rset.getString("name"));
                bean.setReview(rset.getInt("review"));
                map.put(bean.getReqid(), bean);
                continue;
            }
            ReqBean parentBean = map.get(rset.getInt("parent_Id"));
            if(parentBean != null) {
                ReqBean bean = new ReqBean();
                bean.setReqid(rset.getInt("rqId"));
                bean.setName(rset.getString("name"));
                bean.setReview(rset.getInt("review"));
                parentBean.setChild(bean);
                map.put(bean.getReqid(), bean);
            }
        }

        rset.close();
        return map;
    }
    //加载所有需求
    private List<ReqBean> getAllRequirement(Statement stmt, String tier, int projectId, List<String> reqHTMLFils) throws SQLException {
        List<ReqBean> list = new ArrayList();
        ResultSet rset = null;
        String sql = "SELECT rqId,name,parent_Id,rq_order_id,review,parent_id,rq_lock_type,rq_lock_user FROM requirement where tier like ? and project_id = ?";
        PreparedStatement pstmt = stmt.getConnection().prepareStatement(sql);
        pstmt.setString(1, tier + "%");
        pstmt.setInt(2, projectId);

        rset = pstmt.executeQuery();
        while(rset.next()) {
            ReqBean bean = new ReqBean();
            bean.setReqid(rset.getInt("rqId"));
            bean.setName(rset.getString("name"));
            bean.setReview(rset.getInt("review"));
            bean.setOrderId(rset.getInt("rq_order_id"));
            bean.setParentId((rset.getInt("parent_Id")));
            bean.setLockType(rset.getInt("rq_lock_type"));
            bean.setRqLockUser(rset.getString("rq_lock_user"));
            list.add(bean);
            reqHTMLFils.add(new StringBuilder(String.valueOf(bean.getReqid())).toString());
        }

        rset.close();
        pstmt.close();
        return list;
    }
}
