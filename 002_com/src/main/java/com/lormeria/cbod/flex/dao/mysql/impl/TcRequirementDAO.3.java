package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeValue;
import com.ralrivo.tc.model.ReqHistoryModel;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Reads and writes requirements and their custom attribute values. Attribute values live in
 * requirement_attribute_value as columns named value plus the column index (column_seq).
 */
public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {
    /**
     * Obtained once when the class loads and shared by all instances.
     */
    private static ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();


    static Log log = LogFactory.getLog(TcRequirementDAO.class);

    /**
     * Returns the requirement's attribute row, keyed by rqid. The map is empty when no row exists.
     * Because keys are unique, it holds at most the one id asked for.
     */
    public Map<Integer, ReqBean> getReqAttributeValue(ReqBean req, String table, Connection conn, Integer projectId) throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        Map<Integer, ReqBean> existReqList = new HashMap<Integer, ReqBean>();
        try {
            String sql = "select rqid  from requirement_attribute_value where rqid = ? and project_id = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, req.getReqid());
            pstmt.setInt(2, projectId);
            rset = pstmt.executeQuery();
            while (rset.next()) {
                ReqBean rb = new ReqBean();
                rb.setReqid(rset.getInt(1));
                existReqList.put(rb.getReqid(), rb);
            }
            return existReqList;
        } finally {
            if (rset != null) {
                rset.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }


    /**
     * Builds one INSERT and one UPDATE with a valueN column for each apMap key. Each requirement's
     * values are bound in the order its own attribute map iterates, so that map must hold the same
     * keys in the same order as apMap, or values land in the wrong columns.
     */
    private void insertReqAttribute1(Map<Integer, String> apMap, int projectId, List<ReqBean> reqList, Map<String, ReqBean> existReq, Connection conn) throws SQLException {
        PreparedStatement pstmt = null;
        PreparedStatement updatePstmt = null;
        StringBuffer columnSb = new StringBuffer().append("RQID,project_ID");
        StringBuffer valueSb = new StringBuffer().append("?,?");
        StringBuffer updateSb = new StringBuffer().append("update ").append("requirement_attribute_value set project_ID = ?");
        Iterator<Map.Entry<Integer, String>> iter;
        iter = apMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, String> entry = iter.next();
            columnSb.append(",value").append(entry.getKey());
            valueSb.append(",?");
            updateSb.append(",value").append(entry.getKey()).append("=?");
        }
        updateSb.append(" where RQID = ?");
        if (columnSb.length() > 0) {
            String sql = "insert into requirement_attribute_value (".concat(columnSb.toString()).concat(") values (").concat(valueSb.toString()).concat(")");
            log.debug(sql);
            pstmt = conn.prepareStatement(sql);
            updatePstmt = conn.prepareStatement(updateSb.toString());
            // One counter serves both statements, so a batch is flushed whenever the combined row
            // count reaches a multiple of 100. The final executeBatch calls flush what remains.
            int count = 0;
            for (ReqBean req : reqList) {
                if (req.getAttributeMap() == null)
                    continue;
                iter = req.getAttributeMap().entrySet().iterator();
                // Requirements already present (matched by name) are updated, the rest inserted
                if (existReq.containsKey(req.getName())) {
                    updatePstmt.setInt(1, projectId);
                    int columnIndex = 2;
                    while (iter.hasNext()) {
                        Map.Entry<Integer, String> entry = iter.next();
                        updatePstmt.setString(columnIndex++, entry.getValue());
                    }
                    // RQID comes after the attribute values. For example, with three attributes, 1
                    // is the project, 2 to 4 are the values and 5 is RQID.
                    updatePstmt.setInt(columnIndex++, req.getReqid());
                    updatePstmt.addBatch();
                    count++;
                    if (count % 100 == 0) {
                        updatePstmt.executeBatch();
                    }
                } else {
                    // Insert order is RQID, then project, then the values from index 3, matching
                    // the column list built above.
                    pstmt.setInt(1, req.getReqid());
                    pstmt.setInt(2, projectId);
                    int columnIndex = 3;
                    while (iter.hasNext()) {
                        Map.Entry<Integer, String> entry = iter.next();
                        pstmt.setString(columnIndex++, entry.getValue());
                    }
                    pstmt.addBatch();
                    count++;
                    if (count % 100 == 0) {
                        pstmt.executeBatch();
                    }
                }
            }
            pstmt.executeBatch();
            updatePstmt.executeBatch();
        }
        if (pstmt != null) {
            pstmt.close();
        }
    }

    /**
     * Saves an edited requirement in one transaction. It updates the requirement row, appends
     * history, writes attribute values, flags impacted cases, copies the name to plan_version_req,
     * plan_req and process_data, and resets REVIEW 2 to 0.
     */
    public void saveReqAttributeInfo(Requirement node,
                                     Map<Integer, AttriButeProject> apMap, Vector<ReqHistoryModel> vecReqHis) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            // History keys are the returned value and the ones after it, one per entry. For
            // example, 100 with three entries gives 100, 101 and 102. The count must equal
            // vecReqHis.size().
            int pkId = sysdao.increaseTranLenIndex("reqhis", vecReqHis.size(), node.getProjectId());
            session = this.openSession();
            conn = session.connection();
            // Every step below commits together at the end. Any exception rolls the whole set
            // back, and it is logged rather than rethrown.
            conn.setAutoCommit(false);
            String sql = "update requirement set name = ?,RQ_Remark = ?,req_Rbt=?,"
                + "rq_state=?,priority=?,rq_last_mender=?,rq_last_modifiedDate=?,"
                + "principal_User=?,default5 = ? where rqId = ? and project_Id = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, node.getName());
            pstmt.setString(2, node.getRemark());
            // req_Rbt is always cleared here.
            pstmt.setString(3, "");
            pstmt.setInt(4, node.getRqState());
            pstmt.setInt(5, node.getPriority());
            pstmt.setString(6, node.getRqLastMender());
            // The date is stored as its toString text.
            pstmt.setString(7, node.getRqLastModifiedDate().toString());
            pstmt.setString(8, node.getPrincipal_User());
            // default5 holds the requirement code. The lookup by id or name reads it back into
            // reqCode.
            pstmt.setString(9, node.getReqCode());
            pstmt.setInt(10, node.getRqid());
            pstmt.setInt(11, node.getProjectId());
            pstmt.execute();
            int i = 1;
            // This is a positional insert, so it depends on the column order of tc_req_history.
            // Columns 8 to 10 are null, and the eighth bound value fills the eleventh column.
            sql = "insert into tc_req_history values(?,?,?,?,?,?,?,null,null,null,?)";
            pstmt = conn.prepareStatement(sql);
            for (ReqHistoryModel model : vecReqHis) {
                i = 1;
                pstmt.setInt(i++, pkId++);
                pstmt.setInt(i++, model.getProjectId());
                pstmt.setString(i++, model.getUpdateField());
                pstmt.setString(i++, model.getInitValue());
                pstmt.setString(i++, model.getUpdateValue());
                pstmt.setString(i++, model.getUserName());
                pstmt.setDate(i++, model.getUpdateDate());
                pstmt.setInt(i++, model.getFkReqId());
                pstmt.addBatch();
            }
            pstmt.executeBatch();

            // With no attributes, the attribute table is not touched.
            if (apMap.isEmpty() == false) {
                boolean flag = false;
                StringBuffer sb = new StringBuffer();
                sb.append("select count(*) from requirement_attribute_value where RQID=? and project_Id = ?");
                pstmt = conn.prepareStatement(sb.toString());
                pstmt.setInt(1, node.getRqid());
                pstmt.setInt(2, node.getProjectId());
                rset = pstmt.executeQuery();
                // Only exactly one existing row takes the update path. A count of zero, or of more
                // than one, goes to the insert path.
                if (rset.next())
                    if (rset.getInt(1) == 1) {
                        flag = true;
                    }
                if (flag) {
                    Iterator<Map.Entry<Integer, AttriButeProject>> iter;
                    iter = apMap.entrySet().iterator();
                    sb.delete(0, sb.length());
                    while (iter.hasNext()) {
                        Map.Entry<Integer, AttriButeProject> entry = iter.next();
                        // Builds the SET list in apMap order, for example "value3=?,value7=?". The
                        // binding loop below walks the same map again, so values 1 and 2 go there,
                        // then RQID is 3 and the project is 4.
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append("value").append(entry.getKey()).append("=?");
                    }
                    if (sb.length() > 0) {
                        sb.append(" where RQID=? and project_Id = ?");
                        sql = "update requirement_attribute_value set ".concat(sb.toString());
                        log.debug(sql);
                        pstmt = conn.prepareStatement(sql);
                        int index = 1;
                        iter = apMap.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<Integer, AttriButeProject> entry = iter.next();
                            AttriButeProject ap = entry.getValue();
                            pstmt.setString(index++, ap.getValue());
                        }
                        pstmt.setInt(index++, node.getRqid());
                        pstmt.setInt(index++, node.getProjectId());
                        pstmt.execute();
                    }
                } else {
                    // The requirement is passed as a one-element list that carries only its id.
                    List<ReqBean> reqList = new ArrayList<ReqBean>();
                    ReqBean req = new ReqBean();
                    req.setReqid(node.getRqid());
                    reqList.add(req);
                    insertReqAttribute(apMap, node.getProjectId(), reqList, conn);
                }
            }
            pstmt.executeBatch();

            // Impacted cases are flagged only when reqImpact is positive.
            if (node.getReqImpact() > 0) {
                List<Integer> reqIdList = new ArrayList<Integer>(1);
                reqIdList.add(node.getRqid());
                reqImpactCase(reqIdList, node.getProjectId(), conn);
            }

            sql = "update plan_version_req set req_name = ? where project_id = ? and req_id = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, node.getName());
            pstmt.setInt(2, node.getProjectId());
            pstmt.setInt(3, node.getRqid());
            pstmt.execute();

            sql = "update plan_req set req_name = ? where project_id = ? and req_id = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, node.getName());
            pstmt.setInt(2, node.getProjectId());
            pstmt.setInt(3, node.getRqid());
            pstmt.execute();

            // REVIEW is read back inside the same transaction, after the row update above.
            sql = "select REVIEW from requirement where project_id = ? and rqid = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, node.getProjectId());
            pstmt.setInt(2, node.getRqid());
            rset = pstmt.executeQuery();
            if (rset.next()) {
                node.setReview(rset.getInt(1));
            }
            if (node.getReview() == 2) {
                sql = "update requirement set REVIEW = 0 where project_id = ? and rqid = ?";
                pstmt = conn.prepareStatement(sql);
                pstmt.setInt(1, node.getProjectId());
                pstmt.setInt(2, node.getRqid());
                pstmt.execute();
            }
            
            // The requirement id is matched against case_id in process_data.
            sql = "UPDATE process_data SET case_name=? WHERE project_id=? AND case_id=?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, node.getName());
            pstmt.setInt(2, node.getProjectId());
            pstmt.setInt(3, node.getRqid());
            pstmt.execute();

            conn.commit();
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
            log.error(e.getMessage());
            conn.rollback();
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
    }

    /**
     * Sets case_req_impact = 1 on every case whose scene belongs to one of the given requirements,
     * within the project. This uses MySQL multi-table UPDATE syntax. Rows are batched in hundreds,
     * and errors are rethrown so the caller's transaction can roll back.
     */
    private void reqImpactCase(List<Integer> reqIdList, Integer projectId, Connection conn) throws SQLException {
        PreparedStatement pstmt = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("update allcase ac,tc_req_scene trs set case_req_impact = 1 where ac.fk_scene_Id = trs.pk_id and ac.project_Id = trs.project_id")
                .append(" and trs.project_id = ").append(projectId).append(" and trs.fk_req_id = ?");
            log.debug(sql.toString());
            int count = 0;
            pstmt = conn.prepareStatement(sql.toString());
            for (Integer reqId : reqIdList) {
                pstmt.setInt(1, reqId);
                pstmt.addBatch();
                count++;
                if (count % 100 == 0) {
                    pstmt.executeBatch();
                }
            }
            pstmt.executeBatch();
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            log.error(e.getMessage());
            throw e;
        }
    }

    /**
     * moduleId is compared with the requirement id. Parameters are positional, starting at 0.
     */
    public List<AttriButeValue> getExistAttributeValue(int reqId, int projectId) {
        Session session = null;
        try {
            session = this.openSession();
            List<AttriButeValue> list = session.createQuery("from AttriButeValue where moduleId = ? and projectId = ?")
                .setInteger(0, reqId).setInteger(1, projectId).list();
            return list;
        } finally {
            closeSession(session);
        }
    }

    /**
     * Returns null when the requirement has no attribute row. Otherwise keys 1 to 50 map to
     * columns value1 to value50, with null for empty columns. Only the first row is read.
     */
    public Map<Integer, String> getReqAttributeValue(int reqId, int projectId) throws SQLException {
        Map<Integer, String> valueMap = null;
        Session session = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        try {
            session = this.openSession();
            conn = session.connection();
            stmt = conn.createStatement();
            // The ids are ints, so concatenating them needs no quoting.
            String sql = new StringBuilder("SELECT * FROM requirement_attribute_value r where RQID=").append(reqId)
                .append(" and project_Id=").append(projectId).toString();
            rset = stmt.executeQuery(sql);
            if (rset.next()) {
                // columns value1..value50
                valueMap = new HashMap<Integer, String>(50);
                for (int i = 1; i <= 50; i++) {
                    valueMap.put(i, rset.getString(new StringBuilder("value").append(i).toString()));
                }
                return valueMap;
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, stmt, conn, session);
        }
        return valueMap;
    }

    /**
     * Maps column_seq to its attribute. moduleType filters both the module type and the template.
     * If two rows share a column_seq, the later one replaces the earlier.
     */
    public Map<Integer, AttriButeProject> getAttributeProject(int projectId, int moduleType) throws SQLException {
        Map<Integer, AttriButeProject> attributeMap = new HashMap<Integer, AttriButeProject>();
        Session session = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        try {
            session = this.openSession();
            conn = session.connection();
            stmt = conn.createStatement();
            String sql = new StringBuilder(
                "SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM attributeproject ap left join attribute a on ap.fk_attribute_id = a.id where ap.ap_moduleType =")
                .append(moduleType).append(" and a.templet_id =").append(moduleType).toString();
            rset = stmt.executeQuery(sql);
            while (rset.next()) {
                AttriButeProject ap = new AttriButeProject();
                ap.setAppName(rset.getString("ab_name"));
                ap.setColumIndex(rset.getInt("column_seq"));
                ap.setAttributeId(rset.getInt("fk_attribute_id"));
                attributeMap.put(rset.getInt("column_seq"), ap);
            }
            return attributeMap;
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, stmt, conn, session);
        }
    }

    /**
     * Same as above, but only for attributes with visible_type 0, with the template taken from
     * attributeModule.
     */
    public Map<Integer, AttriButeProject> getAttributeProject(int projectId, int attributeModule, int moduleType) throws SQLException {
        Map<Integer, AttriButeProject> attributeMap = new HashMap<Integer, AttriButeProject>();
        Session session = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        try {
            session = this.openSession();
            conn = session.connection();
            stmt = conn.createStatement();
            String sql = new StringBuilder(
                "SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM attributeproject ap left join attribute a on ap.fk_attribute_id = a.id ")
                .append(" where ap.ap_moduleType =").append(moduleType).append(" and a.visible_type = ")
                .append(0).append(" and a.templet_id =").append(attributeModule)
                .toString();
            rset = stmt.executeQuery(sql);
            while (rset.next()) {
                AttriButeProject ap = new AttriButeProject();
                ap.setAppName(rset.getString("ab_name"));
                ap.setColumIndex(rset.getInt("column_seq"));
                ap.setAttributeId(rset.getInt("fk_attribute_id"));
                attributeMap.put(rset.getInt("column_seq"), ap);
            }
            return attributeMap;
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, stmt, conn, session);
        }
    }

    /**
     * Returns null, not an empty map, when nothing matches.
     */
    public Map<Integer, AttriButeProject> getAttributeColumIndexProject(int projectId, int moduleType) throws SQLException {
        Map<Integer, AttriButeProject> attributeMap = null;
        Session session = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        try {
            session = this.openSession();
            conn = session.connection();
            stmt = conn.createStatement();
            String sql = new StringBuilder(
                "SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM attributeproject ap left join attribute a on ap.fk_attribute_id = a.id")
                .append(" where ap.ap_moduleType =").append(moduleType).append(" and projectId =").append(projectId)
                .toString();
            rset = stmt.executeQuery(sql);
            while (rset.next()) {
                if (attributeMap == null)
                    attributeMap = new HashMap<Integer, AttriButeProject>();
                AttriButeProject ap = new AttriButeProject();
                ap.setAppName(rset.getString("ab_name"));
                ap.setColumIndex(rset.getInt("column_seq"));
                ap.setAttributeId(rset.getInt("fk_attribute_id"));
                attributeMap.put(ap.getColumIndex(), ap);
            }
            return attributeMap;
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, stmt, conn, session);
        }
    }

    /**
     * Returns null when the project has no case attributes. Otherwise it returns {attributeId,
     * value} pairs in attribute order, or an empty list when the requirement has no attribute row.
     */
    public List<String[]> getReqAttributeValue(Map<Integer, AttriButeProject> apMap, Integer rqId, Integer projectId)
        throws SQLException {
        List<String[]> valueList = null;
        PreparedStatement pstmt = null;
        Session session = null;
        Connection conn = null;
        ResultSet rset = null;
        try {
            List<AttriButeProject> list = getCaseAttributes(rqId, projectId);
            if (list != null && list.size() > 0) {
                valueList = new ArrayList<String[]>();
                session = this.openSession();
                conn = session.connection();
                StringBuffer sb = new StringBuffer();
                int i = 0;
                sb.append("select ");
                for (AttriButeProject ap : list) {
                    // Puts a comma before every column except the first.
                    if (i > 0) {
                        sb.append(",");
                    } else {
                        i++;
                    }
                    sb.append("value").append(ap.getColumIndex());
                }
                sb.append(" from requirement_attribute_value where project_id=? and rqid=?");
                pstmt = conn.prepareStatement(sb.toString());
                pstmt.setInt(1, projectId);
                pstmt.setInt(2, rqId);
                rset = pstmt.executeQuery();
                while (rset.next()) {
                    for (AttriButeProject ap : list) {
                        valueList.add(new String[]{ap.getAttributeId().toString(),
                            rset.getString(new StringBuilder("value").append(ap.getColumIndex()).toString())});
                    }
                }
                return valueList;
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
        return valueList;
    }

    /**
     * Lists module-type-2 attribute columns for the template assigned to the project in
     * pm_project_info, ordered by Ap_order_Id.
     */
    public List<AttriButeProject> getCaseAttributes(Integer rqId, Integer projectId) {
        Session session = null;
        try {
            session = this.openSession();
            String sql = "select ap.* from attributeproject ap LEFT JOIN attribute att ON att.id = ap.Fk_Attribute_Id "
                + "left JOIN pm_project_info ppi on ppi.module_attribute = att.templet_id "
                + "where ap.Ap_moduleType = 2 and ppi.project_id = ?  order by Ap_order_Id";
            List<AttriButeProject> list = session.createSQLQuery(sql).addEntity(AttriButeProject.class)
                .setInteger(0, projectId).list();
            return list;
        } finally {
            closeSession(session);
        }
    }

    /**
     * Returns null when no requirement matches. uniqueResult throws if more than one row matches.
     */
    public Requirement getRequirementById(int projectId, int reqId) throws SQLException {
        Session session = null;
        try {
            session = this.openSession();
            Requirement req = (Requirement) session
                .createSQLQuery("select * from requirement where RQID = ? and PROJECT_ID = ?")
                .addEntity(Requirement.class).setInteger(0, reqId).setInteger(1, projectId).uniqueResult();
            return req;
        } finally {
            closeSession(session);
        }
    }

    /**
     * Looks up requirements by id or by part of the name, and copies default5 into reqCode on each
     * result.
     */
    public Vector<Requirement> getRequirementByIdOrName(int projectId, String value) throws SQLException {
        Session session = null;
        Vector<Requirement> reqList = new Vector<Requirement>();
        try {
            session = this.openSession();
            String hsql = "select * from requirement where PROJECT_ID = ?";
            // a positive number may be a requirement id as well as part of a name
            if (value.matches("^[0-9]*[1-9][0-9]*$") && !value.startsWith("0")) {
                hsql = hsql + " and (rqid = ? or name like ?) ";
            } else {
                hsql = hsql + " and name like ?";
            }
            Query query = session.createSQLQuery(hsql).addEntity(Requirement.class);
            query.setInteger(0, projectId);
            if (value.matches("^[0-9]*[1-9][0-9]*$") && !value.startsWith("0")) {
                // The id is bound as a string and compared with rqid.
                query.setString(1, value);
                query.setString(2, "%" + value + "%");
            } else {
                query.setString(1, "%" + value + "%");
            }
            for (Iterator iterator = query.list().iterator(); iterator.hasNext(); ) {
                Requirement req = (Requirement) iterator.next();
                req.setReqCode(req.getDefault5());
                reqList.add(req);
            }
            return reqList;
        } finally {
            closeSession(session);
        }
    }

    /**
     * Names are matched exactly. uniqueResult throws if two requirements in the project share the
     * name.
     */
    public Requirement getRequirementByName(String reqName, int projectId) throws SQLException {
        Session session = null;
        try {
            session = this.openSession();
            Requirement req = (Requirement) session
                .createSQLQuery("select * from requirement where name = ? and PROJECT_ID = ?")
                .addEntity(Requirement.class).setString(0, reqName).setInteger(1, projectId).uniqueResult();
            return req;
        } finally {
            closeSession(session);
        }
    }

}
