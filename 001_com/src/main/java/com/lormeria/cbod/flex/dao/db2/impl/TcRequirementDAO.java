package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ralrivo.tc.model.ReqHistoryModel;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {


    private final ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();

    private ISetDAO setDAO = FlexDAOFactory.getInstance().getSetDAO();

    private final ITestCaseDAO tcdao = FlexDAOFactory.getInstance().getTestCaseDAO();


    Logger log = Logger.getLogger(TcRequirementDAO.class);
    
	@Override
    public Vector<Requirement> getRequirementByPrentId(int parentId, String str, Integer projectId) throws SQLException {
        Vector<Requirement> vc = new Vector<Requirement>();

        Session session = null;
        Statement stmt = null;
        ResultSet rSet = null;
        Connection conn = null;
        StringBuffer sql = new StringBuffer();

        Requirement tempNode = null;
        Object worddata = null;

        String database = setDatabase(projectId);

        try {
            session = openSession();

            conn = session.connection();

            if (str.equals("")) {
                stmt = conn.createStatement();

                sql.append(new StringBuilder("select * from ").append(database).append(".requirement where project_id=").append(projectId).append(" and parent_Id=").append(parentId).append(" order by rq_order_id").toString());

                log.debug(sql.toString());

                rSet = stmt.executeQuery(sql.toString());

            } else {
                sql.append(new StringBuilder("select * from ").append(database).append(".requirement where project_id=").append(projectId).append(" and name like ? order by rq_order_id").toString());

                log.debug(sql.toString());

                // the search text is bound as a parameter
                PreparedStatement likeStmt = conn.prepareStatement(sql.toString());
                stmt = likeStmt;
                // The search text is wrapped in %, so any % or _ it contains also acts as a
                // wildcard.
                likeStmt.setString(1, "%" + str + "%");

                rSet = likeStmt.executeQuery();
            }

            while (rSet.next()) {

                tempNode = new Requirement();

                tempNode.setProjectId(projectId);
                tempNode.setRqid(rSet.getInt("rqid"));
                tempNode.setName(rSet.getString("name"));
                tempNode.setCovered(rSet.getInt("covered"));
                tempNode.setAuthor(rSet.getString("author"));
                tempNode.setPriority(rSet.getInt("priority"));
                tempNode.setType(rSet.getInt("type"));
                tempNode.setReview(rSet.getInt("review"));
                tempNode.setLevel(rSet.getInt("level"));
                tempNode.setParentId(rSet.getInt("parent_id"));
                tempNode.setDescription(rSet.getString("description"));
                tempNode.setTheme(rSet.getString("theme"));
                tempNode.setRemark(rSet.getString("rq_remark"));
                tempNode.setTestItem(rSet.getString("test_item"));
                tempNode.setRqChildNO(rSet.getInt("rq_child_no"));
                tempNode.setOrderId(rSet.getInt("rq_order_id"));
                tempNode.setTier(rSet.getString("tier"));
                tempNode.setCreateDate(rSet.getDate("created_date"));
                tempNode.setLockType(rSet.getInt("rq_lock_type"));
                tempNode.setRqLockUser(rSet.getString("rq_lock_user"));//锁定的用户
                tempNode.setAccessory(rSet.getString("accessory"));
                tempNode.setRqState(rSet.getInt("rq_state"));
                tempNode.setCreatedUser(rSet.getString("created_user"));
                tempNode.setRqLastMender(rSet.getString("rq_last_mender"));
                tempNode.setRqLastModifiedDate(rSet.getDate("rq_last_modifieddate"));
                tempNode.setReqRBT(rSet.getString("req_rbt"));

                worddata = rSet.getObject("default1");

                // hasWord only records whether default1 is non-null. Its content is not read.
                if (worddata == null) {
                    tempNode.setHasWord(false);
                } else {
                    tempNode.setHasWord(true);
                }

                vc.add(tempNode);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeSession(rSet, stmt, conn, session);
        }
        return vc;
    }

    @Override
    public int addReqAttribute(ReqBean node, Map<Integer, AttriButeProject> apMap, int addType) throws Exception {
        List<ReqBean> list = new ArrayList<ReqBean>(1);
        list.add(node);
        addReqAttribute( list,  node.getProjectId(),  apMap,  addType);
        return node.getReqid();
    }

    @Override
    public synchronized void addReqAttribute(List<ReqBean> nodeList, Integer projectId, Map<Integer, AttriButeProject> apMap, int addType) throws Exception {
        if(addType == 2){
            addReqList(nodeList,  projectId, apMap);
        }else{
            addReqLeaf(nodeList.get(0),  projectId,  apMap,  addType);
        }
    }
    
    /**
     * Inserts one requirement in its own transaction. On any failure it rolls back and rethrows,
     * and the caller reads the new rqid from node.
     */
    private void addReqLeaf(ReqBean node,Integer projectId, Map<Integer, AttriButeProject> apMap, int addType) throws Exception{
        int maxRQID = 0;

        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {

            // The id comes from a counter outside this transaction, so a rollback here does not
            // return it.
            maxRQID = sysdao.increaseTranIndex("requirement", projectId.intValue());
            String database = setDatabase(projectId);

            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);

            String sql = null;

            //存储用户自定义的属性值
            node.setReqid(maxRQID++);

            // The attribute row goes in before the requirement row but inside the same
            // transaction.
            if (apMap != null) {
                insertReqAttribute(apMap, node.getProjectId(), node.getReqid(), conn);
            }
            
           
            
            if (node.getParentId() > 0) {

                sql = new StringBuilder("update ").append(database).append(".requirement set rq_child_no = rq_child_no+1 where project_id=? and rqid = ?").toString();

                pstmt = conn.prepareStatement(sql);

                pstmt.setInt(1, node.getProjectId());
                pstmt.setInt(2, node.getParentId());

                pstmt.execute();
            }

            // addType 1 inserts right after the sibling whose order is node's orderId. With
            // siblings 1 to 5 and orderId 3, orders 4 and 5 become 5 and 6 and the new node takes
            // 4.
            if (addType == 1) {
                sql = new StringBuilder("update ").append(database).append(".requirement set rq_order_id = rq_order_id+1 where rq_order_id>? and project_id=? and parent_Id=?").toString();

                pstmt = conn.prepareStatement(sql);
                pstmt.setInt(1, node.getOrderId());
                pstmt.setInt(2, node.getProjectId());
                pstmt.setInt(3, node.getParentId());

                pstmt.execute();


                node.setOrderId(node.getOrderId()+1);

            } else {
                //获取顺序值
                sql = new StringBuilder("select max(rq_order_id) from  ").append(database).append(".requirement  where project_id=? and parent_Id=?").toString();

                pstmt = conn.prepareStatement(sql);

                pstmt.setInt(1, node.getProjectId());
                pstmt.setInt(2, node.getParentId());

                rset = pstmt.executeQuery();

                if (rset.next()) {
                    node.setOrderId(rset.getInt(1) + 1);
                } else {
                    node.setOrderId(0);
                }
            }

            String tier =  getReqTier("requirement",node.getTier(),conn,node.getProjectId());
            node.setTier(tier);
            // type and review are always 0 for a new row. Last mender is "" and modified date is
            // null until the first edit.
            sql = new StringBuilder("insert into ").append(database).append(".requirement (rqid,project_id,name,priority,type,review,parent_id,level,RQ_Remark,created_user,created_date,Rq_last_mender,rq_last_modifiedDate,rq_order_id,tier,rq_state,rq_child_no,req_rbt) values (?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
            pstmt = conn.prepareStatement(sql);

            pstmt.setInt(1, node.getReqid());
            pstmt.setInt(2, node.getProjectId());
            pstmt.setString(3, node.getName());
            pstmt.setInt(4, node.getPriority());
            pstmt.setInt(5, node.getParentId());
            pstmt.setInt(6, node.getLevel());
            pstmt.setString(7, node.getRemark());
            pstmt.setString(8, node.getCreateUser());
            pstmt.setTimestamp(9, new java.sql.Timestamp(node.getCreateDate().getTime()));
            pstmt.setString(10, "");
            pstmt.setTimestamp(11, null);
            pstmt.setInt(12, node.getOrderId());
            pstmt.setString(13, node.getTier());
            pstmt.setInt(14, node.getStatus());
            pstmt.setInt(15, node.getRqChildNO());
            pstmt.setString(16, node.getRetRBT());

            pstmt.execute();

            conn.commit();

        } catch (Exception ex) {
            if (conn != null) {
        	    conn.rollback();
            }
            throw ex;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
    }
    
    /**
     * Inserts one requirement_attribute_value row: the id columns plus one valueN column per map
     * key, N being the key. An empty map inserts only RQID and project_ID. The caller owns conn
     * and its transaction, and only the statement is closed here.
     */
    private void insertReqAttribute(Map<Integer, AttriButeProject> apMap,int projectId, int reqId, Connection conn) throws SQLException{
        PreparedStatement pstmt = null;
        
        String database = setDatabase(projectId);
        
        StringBuffer columnSb = new StringBuffer().append("RQID,project_ID");
        StringBuffer valueSb = new StringBuffer().append("?,?");
        Iterator<Map.Entry<Integer, AttriButeProject>> iter = apMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, AttriButeProject> entry = iter.next();
            columnSb.append(",value").append(entry.getKey());
            valueSb.append(",?");
        }

        if (columnSb.length() > 0) {
            // The second pass must see the entries in the same order as the column list. The map
            // is not changed between the two passes.
            iter = apMap.entrySet().iterator();

            String sql = new StringBuilder("insert into ").append(database).append(".requirement_attribute_value (".concat(columnSb.toString()).concat(") values (").concat(valueSb.toString()).concat(")")).toString();
            
            log.debug(sql);
            
            pstmt = conn.prepareStatement(sql);

            pstmt.setInt(1, reqId);
            pstmt.setInt(2, projectId);

            int _index = 3;
            while (iter.hasNext()) {
                Map.Entry<Integer, AttriButeProject> entry = iter.next();
                AttriButeProject ap = entry.getValue();
                pstmt.setString(_index++, ap.getValue());
            }

            pstmt.execute();
        }
        if(pstmt != null)
            pstmt.close();
    }

    /**
     * Bulk import under one parent, taken from the first node, in one transaction. Nodes whose
     * name matches an existing child are not inserted. They take that child's rqid and tier and
     * are marked not new.
     */
    private void addReqList(List<ReqBean> nodeList,Integer projectId, Map<Integer, AttriButeProject> apMap) throws Exception {
        int maxRQID = 0;

        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        List<Integer> pkIdList = new ArrayList<Integer>(nodeList.size());
        try {

            // Reserves nodeList.size() consecutive ids and returns the first one. Ids reserved for
            // nodes that match existing children stay unused.
            maxRQID = sysdao.increaseTranLenIndex("requirement",nodeList.size(), projectId.intValue());
            String database = setDatabase(projectId);

            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            
            String sql = null;
            
            ReqBean tmpNode = nodeList.get(0);
            
            List<String> tierList = new ArrayList<String>(nodeList.size());
            Map<String, ReqBean> existReq = getReqTierList(tierList,nodeList.size(),"requirement",tmpNode.getTier() ,conn,projectId);
            int existChildNum = existReq == null?0:existReq.size();
            
            if (tmpNode.getParentId() > 0) {
                // The child count is set to an absolute value, not incremented: existing children
                // plus the whole list. With 4 existing and 3 in the list it becomes 7, whether or
                // not some of the 3 match existing names.
                sql = new StringBuilder("update ").append(database).append(".requirement set rq_child_no = ").append(existChildNum+nodeList.size()).append(" where project_id=? and rqid = ?").toString();
                pstmt = conn.prepareStatement(sql);
                pstmt.setInt(1, tmpNode.getProjectId());
                pstmt.setInt(2, tmpNode.getParentId());
                pstmt.execute();
            }

            Integer orderId = 0;
            sql = new StringBuilder("select max(rq_order_id) from  ").append(database).append(".requirement  where project_id=? and parent_Id=?").toString();

            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, tmpNode.getProjectId());
            pstmt.setInt(2, tmpNode.getParentId());
            rset = pstmt.executeQuery();
            // The max aggregate always returns one row. With no siblings it is SQL NULL, read as
            // 0, so new orders start at 1. With max 7 and three new nodes the orders are 8, 9 and
            // 10.
            if (rset.next())
            	orderId = rset.getInt(1);
            
            sql = new StringBuilder("insert into ").append(database).append(".requirement (rqid,project_id,name,priority,type,review,parent_id,level,RQ_Remark,created_user,created_date,Rq_last_mender,rq_last_modifiedDate,rq_order_id,tier,rq_state,rq_child_no,req_rbt) values (?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
            pstmt = conn.prepareStatement(sql);
            
            int count = 0;
            for(ReqBean node:nodeList){
                //用户覆盖的rqid
                if(existReq != null && existReq.containsKey(node.getName())){
                    node.setTier(existReq.get(node.getName()).getTier());
                    node.setReqid(existReq.get(node.getName()).getReqid());
                    //以已经存在的不用导入进去
                    node.setNew(false);
                    continue;
                }
                pkIdList.add(maxRQID);
                node.setReqid(maxRQID++);
                // tierList holds the tiers prepared for the new nodes and is used from the front,
                // one per inserted node.
                node.setTier(tierList.get(0));
                tierList.remove(0);
                
                node.setOrderId(orderId+=1);
                
                pstmt.setInt(1, node.getReqid());
                pstmt.setInt(2, node.getProjectId());
                pstmt.setString(3, node.getName());
                pstmt.setInt(4, node.getPriority());
                pstmt.setInt(5, node.getParentId());
                pstmt.setInt(6, node.getLevel());
                pstmt.setString(7, node.getRemark());
                pstmt.setString(8, node.getCreateUser());
                pstmt.setTimestamp(9, new java.sql.Timestamp(node.getCreateDate().getTime()));
                pstmt.setString(10, "");
                pstmt.setTimestamp(11, null);
                pstmt.setInt(12, node.getOrderId());
                pstmt.setString(13, node.getTier());
                pstmt.setInt(14, node.getStatus());
                pstmt.setInt(15, node.getRqChildNO());
                pstmt.setString(16, "");
                
                pstmt.addBatch();
                
                count++;
                // Sends the batch every 30 rows to keep it bounded. The executeBatch after the
                // loop sends the rest.
                if( count % 30 == 0){
                    pstmt.executeBatch();
                }
            }
            pstmt.executeBatch();
            
            // Attribute rows go in after the requirement rows, on the same connection, so the
            // commit or rollback covers both.
            insertReqAttributeBath(nodeList,projectId,conn);
            existReq = null;
            conn.commit();
            
        } catch (Exception ex) {
            if (conn != null) {
                conn.rollback();
            }
            throw ex;
        } finally {
            closeSession(rset,pstmt, conn, session);
        }
    }
    
    /**
     * Batch-inserts custom attribute values for nodes still marked new. The column list comes from
     * the first node's attribute map. If that map is null, no node gets attribute rows.
     */
    private void insertReqAttributeBath(List<ReqBean> nodeList,Integer projectId,  Connection conn) throws SQLException{
        ReqBean tmpNode = nodeList.get(0);
        if(tmpNode.getAttributeMap() != null){
        //批处理自定义属性
            PreparedStatement pstmt = null;
            try{
                Map<Integer, String> attributeMap = tmpNode.getAttributeMap();
                StringBuffer sqlsb = new StringBuffer();
                StringBuffer value = new StringBuffer();
                String database = DefaultSchema.getDatabase(projectId);
                sqlsb.append(new StringBuilder("INSERT INTO ").append(database).append(".requirement_attribute_value (RQID ,project_id ").toString());
                if(attributeMap != null){
                    Iterator<Map.Entry<Integer, String>> iter = attributeMap.entrySet().iterator();
                    while(iter.hasNext()){
                        Map.Entry<Integer, String> entry = iter.next();
                        sqlsb.append(",value").append(entry.getKey());
                        value.append(",?");
                    }
                }
                sqlsb.append(") VALUES(?,?").append(value.toString()).append(")");
                
                pstmt = conn.prepareStatement(sqlsb.toString());
                
                int count = 0;
                for(ReqBean req:nodeList){
                    if(!req.isNew()){
                        continue;
                    }
                    pstmt.setInt(1, req.getReqid());
                    pstmt.setInt(2, projectId);
                    
                    // Same map as the column list, so values bind in the same key order as the
                    // valueN columns. A node with no map binds "" for every column. A node whose
                    // map lacks a key binds null.
                    Set<Integer> set = attributeMap.keySet();
                    int index = 3;
                    for(Integer seq:set){
                        String attributeValue = req.getAttributeMap() == null?"":(String)req.getAttributeMap().get(seq);
                        pstmt.setString(index++, attributeValue);
                    }
                    pstmt.addBatch();
                    count++;
                    // Sends the batch every 50 rows.
                    if(count % 50 == 0){
                        pstmt.executeBatch();
                    }
                }
                pstmt.executeBatch();
            }finally{
                closeSession(null,pstmt,null,null);
            }
        
        }
    }

    @Override
    public void saveReqAttributeInfo(Requirement node, Map<Integer, AttriButeProject> apMap, Vector<ReqHistoryModel> vecReqHis) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;

        try {

            // Reserves vecReqHis.size() consecutive history ids before the session opens. They are
            // handed out one per history row below.
            int pkId = sysdao.increaseTranLenIndex("reqhis",vecReqHis.size(), node.getProjectId().intValue());
            
            String database = setDatabase(node.getProjectId());

            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);

            String sql = new StringBuilder("update ").append(database).append(".requirement set name = ?,RQ_Remark = ?,req_Rbt=?,rq_state=?,priority=?,rq_last_mender=?,rq_last_modifiedDate=? where rqId = ? and project_Id = ?").toString();

            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, node.getName());
            pstmt.setString(2, node.getRemark());
            pstmt.setString(3, node.getReqRBT());
            pstmt.setInt(4, node.getRqState());
            pstmt.setInt(5, node.getPriority());
            pstmt.setString(6, node.getRqLastMender());
            pstmt.setDate(7, StringUtil.getNowDate(node.getRqLastModifiedDate()));
            pstmt.setInt(8, node.getRqid());
            pstmt.setInt(9, node.getProjectId());

            pstmt.execute();
            
            int i = 1;
            
            // tc_req_history is filled positionally: 8 bound values plus three nulls, in table
            // column order.
            sql = new StringBuilder("insert into ").append(database).append(".tc_req_history values(?,?,?,?,?,?,?,null,null,null,?)").toString();
            
            pstmt = conn.prepareStatement(sql);
            
            for(ReqHistoryModel model : vecReqHis){
                i = 1;
                pstmt.setInt(i++, pkId++);
                pstmt.setInt(i++, model.getProjectId());
                pstmt.setString(i++, model.getUpdateField());
                pstmt.setString(i++,model.getInitValue());                
				pstmt.setString(i++, model.getUpdateValue());
				pstmt.setString(i++, model.getUserName());
				pstmt.setTimestamp(i++, model.getUpdateDate());
				pstmt.setInt(i++, model.getFkReqId());
				
				pstmt.addBatch();
            }
            
            pstmt.executeBatch();
            
            if (apMap != null) {
                boolean flag = false;
                StringBuffer sb = new StringBuffer();
                sb.append(new StringBuilder("select count(*) from ").append(database).append(".requirement_attribute_value where RQID=? and project_Id = ?").toString());

                pstmt = conn.prepareStatement(sb.toString());
                pstmt.setInt(1, node.getRqid());
                pstmt.setInt(2, node.getProjectId());
                rset = pstmt.executeQuery();
                if (rset.next()) {
                    // Only an exact count of 1 takes the update path. Any other count inserts a
                    // new attribute row.
                    if (rset.getInt(1) == 1) {
                        flag = true;
                    }
                }

                if (flag) {

                    Iterator<Map.Entry<Integer, AttriButeProject>> iter = apMap.entrySet().iterator();

                    sb.delete(0, sb.length());
                    while (iter.hasNext()) {
                        Map.Entry<Integer, AttriButeProject> entry = iter.next();
                        AttriButeProject ap = entry.getValue();
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append("value").append(entry.getKey()).append("=?");

                    }

                    // With an empty apMap nothing is written for the attributes.
                    if (sb.length() > 0) {
                        sb.append(" where RQID=? and project_Id = ?");

                        sql = new StringBuilder("update ").append(database).append(".requirement_attribute_value set ".concat(sb.toString())).toString();

                        log.debug(sql);

                        pstmt = conn.prepareStatement(sql);

                        int _index = 1;

                        iter = apMap.entrySet().iterator();

                        while (iter.hasNext()) {
                            Map.Entry<Integer, AttriButeProject> entry = iter.next();
                            AttriButeProject ap = entry.getValue();
                            pstmt.setString(_index++, ap.getValue());

                        }

                        pstmt.setInt(_index++, node.getRqid());
                        pstmt.setInt(_index++, node.getProjectId());

                        pstmt.execute();
                    }
                } else {   
                    insertReqAttribute(apMap, node.getProjectId(), node.getRqid(), conn);
                }
            }

            pstmt.executeBatch();
            
            //需求修改则更新各对应测试用例状态
            if(node.getReqImpact().intValue() > 0){
            	List<Integer> reqIdList = new ArrayList<Integer>(1);
            	reqIdList.add(node.getRqid());
                reqImpactCase(reqIdList,node.getProjectId(), conn);
            }
            
            //冗余需求名在计划版本表中
            sql = new StringBuilder("update ").append(database).append(".plan_version_req set req_name = ? where project_id = ? and req_id = ?").toString();
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, node.getName());
            pstmt.setInt(2, node.getProjectId());
            pstmt.setInt(3, node.getRqid());
            pstmt.execute();
            
            conn.commit();

        } catch (SQLException ex) {
            if (conn != null) {
                conn.rollback();
            }
            throw ex;
        }finally {
            closeSession(null, pstmt, conn, session);
        }
    }



    
}
