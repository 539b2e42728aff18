/*
 * Data access for requirements kept in a per-project database schema. It reads, creates, edits,
 * moves and deletes rows of the requirement table and of the tables tied to it: custom attribute
 * values, change history, scenes, test points, use points, saved filters, reviews, attached files
 * and plan/version links. It also holds a few plan, module-tree and column-preference helpers.
 * Methods that get no connection usually open a Hibernate session, take its JDBC connection and
 * release both through closeSession from CommanDAO; private helpers that do get a connection write
 * inside the caller's transaction. Keys come from the system DAO's counters before inserting. A
 * requirement's place in the tree lives in three columns that must change together: parent_id,
 * rq_order_id (its position among siblings) and tier (a path string that starts with the parent's
 * tier).
 */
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
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import com.hibernate.mapping.AttriButeValue;
import com.hibernate.mapping.FileManage;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.importer.model.SceneBean;
import java.util.HashMap;
import org.hibernate.Query;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.importer.model.ReqDataItems;
import com.lormeria.cbod.flex.synchornized.TcCaseDeal;
import com.ixvavex.manualtest.dao.module.ReqFilter;
import com.ixvavex.manualtest.dao.module.ReqFilterCondition;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import javax.sql.DataSource;
import net.sf.json.JSONObject;
import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import com.lormeria.requirement.RequirementTreeNode;
import com.ralrivo.tc.model.HistoryModel;
import com.ralrivo.tc.testcase.TestSet;
import java.math.BigDecimal;
import java.sql.Date;
import net.sf.json.JSONArray;
import com.hibernate.mapping.RequirementUsePoint;
import com.hibernate.mapping.UserTable;
import com.lormeria.cbod.flex.tcd.bean.TestcaseInfoVo;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.tcd.bean.DataBeanVo;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.MakeHql;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IDataDictionaryDAO;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.ralrivo.tc.model.HandleTestCase;
import com.ralrivo.tc.model.HandleTestStep;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import java.text.ParseException;
import java.util.Collection;
import com.lormeria.cbod.bean.TestModule;

public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {


    /**
     * Hands out primary keys. increaseTranIndex returns one key for a named table and
     * increaseTranLenIndex reserves a run of consecutive keys, which the batch inserts below then
     * count up from.
     */
    private final ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();

    /**
     * Used by getAllGroupName and addSetGuid to read and write test-set data on a connection this
     * class opened.
     */
    private ISetDAO setDAO = FlexDAOFactory.getInstance().getSetDAO();

    /**
     * Used only by addSetGuid, to turn each case name into a TestSet before it is added to a set.
     */
    private final ITestCaseDAO tcdao = FlexDAOFactory.getInstance().getTestCaseDAO();


    Logger log = Logger.getLogger(TcRequirementDAO.class);
    
	/**
	 * Returns the children of parentId ordered by rq_order_id when str is empty. Otherwise it
	 * searches the whole project for names containing str and ignores parentId. Any exception is
	 * printed and the method returns whatever rows were read before it, so callers get an empty
	 * vector rather than an error. reqMoveUp, reqMoveDown and reqMoveRight rely on the rq_order_id
	 * ordering to find a requirement's neighbours.
	 */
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

        // The schema name is resolved before the try block, so a failure in setDatabase reaches
        // the caller instead of being swallowed.
        String database = setDatabase(projectId);

        try {
            session = openSession();

            conn = session.connection();

            // A null str throws here, inside the try, so it ends in an empty result like any other
            // failure.
            if (str.equals("")) {
                stmt = conn.createStatement();

                sql.append(new StringBuilder("select * from ").append(database).append(".requirement where project_id=").append(projectId).append(" and parent_Id=").append(parentId).append(" order by rq_order_id").toString());

                log.debug(sql.toString());

                rSet = stmt.executeQuery(sql.toString());

            } else {
                // The search branch drops the parent_Id condition: matches come from every level
                // of the tree.
                sql.append(new StringBuilder("select * from ").append(database).append(".requirement where project_id=").append(projectId).append(" and name like ? order by rq_order_id").toString());

                log.debug(sql.toString());

                // the search text is bound as a parameter
                PreparedStatement likeStmt = conn.prepareStatement(sql.toString());
                stmt = likeStmt;
                // The pattern wraps the text in percent signs so it matches anywhere in the name;
                // a percent sign or underscore typed by the user still acts as a LIKE wildcard.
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

                // default1 is the column saveWordReqContent fills with the uploaded document, so a
                // non-null value is reported as hasWord.
                worddata = rSet.getObject("default1");

                if (worddata == null) {
                    tempNode.setHasWord(false);
                } else {
                    tempNode.setHasWord(true);
                }

                vc.add(tempNode);
            }

        } catch (Exception ex) {
            // The exception is printed and not rethrown, so the SQLException in the signature is
            // never raised from this method.
            ex.printStackTrace();
        } finally {
            closeSession(rSet, stmt, conn, session);
        }
        return vc;
    }

    /**
     * Single-node entry point. It wraps the node in a list and uses the node's own project id,
     * then returns the reqid that the chosen insert path wrote back onto the node. With addType 2
     * and a name that already exists under the parent, that is the existing requirement's id.
     */
    @Override
    public int addReqAttribute(ReqBean node, Map<Integer, AttriButeProject> apMap, int addType) throws Exception {
        List<ReqBean> list = new ArrayList<ReqBean>(1);
        list.add(node);
        addReqAttribute( list,  node.getProjectId(),  apMap,  addType);
        // The id is read after the insert, because addReqLeaf and addReqList assign it on the node
        // itself.
        return node.getReqid();
    }

    /**
     * Synchronized so that two imports in this DAO instance do not interleave their order and
     * child-count updates. addType 2 runs the batch path over the whole list. Any other value
     * inserts only nodeList.get(0) through addReqLeaf, so an empty list throws
     * IndexOutOfBoundsException.
     */
    @Override
    public synchronized void addReqAttribute(List<ReqBean> nodeList, Integer projectId, Map<Integer, AttriButeProject> apMap, int addType) throws Exception {
        if(addType == 2){
            addReqList(nodeList,  projectId, apMap);
        }else{
            addReqLeaf(nodeList.get(0),  projectId,  apMap,  addType);
        }
    }
    
    /**
     * Inserts one requirement in its own transaction. It takes a key from the counter, writes the
     * attribute row, bumps the parent's child count and chooses rq_order_id, either right after
     * node.getOrderId() (addType 1) or at the end. It then asks getReqTier for a tier, inserts the
     * row and commits. Any exception rolls back every statement of this connection and is
     * rethrown.
     */
    private void addReqLeaf(ReqBean node,Integer projectId, Map<Integer, AttriButeProject> apMap, int addType) throws Exception{
        int maxRQID = 0;

        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {

            // The key is taken from the counter before the connection is opened, outside the
            // transaction that follows.
            maxRQID = sysdao.increaseTranIndex("requirement", projectId.intValue());
            String database = setDatabase(projectId);

            session = openSession();
            conn = session.connection();
            // Auto-commit is off so the attribute row, the parent's child count, the sibling shift
            // and the new row are committed or rolled back together.
            conn.setAutoCommit(false);

            String sql = null;

            //存储用户自定义的属性值
            node.setReqid(maxRQID++);

            // The attribute row goes in on the same connection so it shares the requirement's
            // commit or rollback. A null apMap simply skips it.
            if (apMap != null) {
                insertReqAttribute(apMap, node.getProjectId(), node.getReqid(), conn);
            }
            
           
            
            // Top-level requirements have parent 0, so no parent row is updated for them.
            if (node.getParentId() > 0) {

                sql = new StringBuilder("update ").append(database).append(".requirement set rq_child_no = rq_child_no+1 where project_id=? and rqid = ?").toString();

                pstmt = conn.prepareStatement(sql);

                pstmt.setInt(1, node.getProjectId());
                pstmt.setInt(2, node.getParentId());

                pstmt.execute();
            }

            // addType 1 places the new node just after the sibling whose order the caller put on
            // the node. Example: siblings at orders 1, 2, 3 and node.getOrderId() = 2; the sibling
            // at 3 moves to 4 and the new node gets 3.
            if (addType == 1) {
                sql = new StringBuilder("update ").append(database).append(".requirement set rq_order_id = rq_order_id+1 where rq_order_id>? and project_id=? and parent_Id=?").toString();

                pstmt = conn.prepareStatement(sql);
                pstmt.setInt(1, node.getOrderId());
                pstmt.setInt(2, node.getProjectId());
                pstmt.setInt(3, node.getParentId());

                pstmt.execute();


                // The shift must run before the insert: once the new row exists at orderId+1, the
                // UPDATE's "rq_order_id > ?" would also catch it.
                node.setOrderId(node.getOrderId()+1);

            } else {
                //获取顺序值
                sql = new StringBuilder("select max(rq_order_id) from  ").append(database).append(".requirement  where project_id=? and parent_Id=?").toString();

                // Other addType values append the node after the last sibling.
                pstmt = conn.prepareStatement(sql);

                pstmt.setInt(1, node.getProjectId());
                pstmt.setInt(2, node.getParentId());

                rset = pstmt.executeQuery();

                // An aggregate query always returns one row. With no siblings max() is SQL NULL,
                // getInt reads it as 0 and the node gets order 1, so the else branch is only a
                // guard.
                if (rset.next()) {
                    node.setOrderId(rset.getInt(1) + 1);
                } else {
                    node.setOrderId(0);
                }
            }

            // getReqTier (from CommanDAO) receives the tier the caller put on the node and returns
            // the tier actually stored. The node's tier field is overwritten with it so callers
            // see the saved value.
            String tier =  getReqTier("requirement",node.getTier(),conn,node.getProjectId());
            node.setTier(tier);
            // type and review are fixed at 0 in the SQL text, so a new requirement always starts
            // unreviewed; placeholders 10 and 11 (last mender and modified date) get an empty
            // string and NULL.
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
            // getCreateDate() must not be null: a null date throws here and rolls the whole insert
            // back.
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
            // The connection is always set at this point unless openSession itself failed; the
            // original exception is rethrown after the rollback.
            if (conn != null) {
        	    conn.rollback();
            }
            throw ex;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
    }
    
    /**
     * Inserts one requirement_attribute_value row on the caller's connection without committing.
     * The columns are built from the map keys: keys 3 and 7 give "RQID,project_ID,value3,value7"
     * with four placeholders, and the values are bound by walking the same map a second time.
     * Because the map is not changed between the two walks, both see the keys in the same order.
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

        // columnSb starts with "RQID,project_ID", so this branch runs every time. An empty map
        // inserts a row holding only the two key columns.
        if (columnSb.length() > 0) {
            iter = apMap.entrySet().iterator();

            // The schema name and the key-derived column names are written into the SQL text; only
            // the values are bound.
            String sql = new StringBuilder("insert into ").append(database).append(".requirement_attribute_value (".concat(columnSb.toString()).concat(") values (").concat(valueSb.toString()).concat(")")).toString();
            
            log.debug(sql);
            
            pstmt = conn.prepareStatement(sql);

            pstmt.setInt(1, reqId);
            pstmt.setInt(2, projectId);

            // Parameters 1 and 2 are the ids, so the attribute values start at index 3.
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
     * Batch import of sibling requirements under one parent, in a single transaction.
     * getReqTierList fills tierList with fresh tiers and returns the siblings that already exist,
     * keyed by name. Rows whose names already exist are not inserted: they only take over the
     * existing id and tier and are marked not new. New rows get consecutive keys from one counter
     * reservation, consecutive orders after the current maximum, and the next free tier. The
     * attribute rows follow in insertReqAttributeBath before the single commit.
     */
    private void addReqList(List<ReqBean> nodeList,Integer projectId, Map<Integer, AttriButeProject> apMap) throws Exception {
        int maxRQID = 0;

        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        List<Integer> pkIdList = new ArrayList<Integer>(nodeList.size());
        try {

            // Reserves one key per node, including nodes that turn out to exist already; those
            // reserved keys are then left unused.
            maxRQID = sysdao.increaseTranLenIndex("requirement",nodeList.size(), projectId.intValue());
            String database = setDatabase(projectId);

            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            
            String sql = null;
            
            // Parent id, project id and starting tier all come from the first node, so every node
            // in the list must belong to the same parent and project.
            ReqBean tmpNode = nodeList.get(0);
            
            List<String> tierList = new ArrayList<String>(nodeList.size());
            // As used here, the returned map is read by requirement name for an existing tier and
            // id, and tierList supplies one tier per newly inserted node, taken from the front.
            Map<String, ReqBean> existReq = getReqTierList(tierList,nodeList.size(),"requirement",tmpNode.getTier() ,conn,projectId);
            int existChildNum = existReq == null?0:existReq.size();
            
            if (tmpNode.getParentId() > 0) {
                // The child count is set to an absolute value rather than incremented: the
                // existing siblings found plus the size of the list. Example: 4 existing siblings
                // and 3 imported nodes give rq_child_no = 7.
                sql = new StringBuilder("update ").append(database).append(".requirement set rq_child_no = ").append(existChildNum+nodeList.size()).append(" where project_id=? and rqid = ?").toString();
                pstmt = conn.prepareStatement(sql);
                pstmt.setInt(1, tmpNode.getProjectId());
                pstmt.setInt(2, tmpNode.getParentId());
                pstmt.execute();
            }

            // Stays 0 if the query returns no row; with no siblings max() is NULL and getInt also
            // yields 0, so the first new node gets order 1.
            Integer orderId = 0;
            sql = new StringBuilder("select max(rq_order_id) from  ").append(database).append(".requirement  where project_id=? and parent_Id=?").toString();

            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, tmpNode.getProjectId());
            pstmt.setInt(2, tmpNode.getParentId());
            rset = pstmt.executeQuery();
            if (rset.next())
            	orderId = rset.getInt(1);
            
            sql = new StringBuilder("insert into ").append(database).append(".requirement (rqid,project_id,name,priority,type,review,parent_id,level,RQ_Remark,created_user,created_date,Rq_last_mender,rq_last_modifiedDate,rq_order_id,tier,rq_state,rq_child_no,req_rbt) values (?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
            pstmt = conn.prepareStatement(sql);
            
            int count = 0;
            for(ReqBean node:nodeList){
                //用户覆盖的rqid
                if(existReq != null && existReq.containsKey(node.getName())){
                    // Matching is by exact name within the parent. The node is pointed at the
                    // existing row so later steps, and the caller, see the real id.
                    node.setTier(existReq.get(node.getName()).getTier());
                    node.setReqid(existReq.get(node.getName()).getReqid());
                    //以已经存在的不用导入进去
                    node.setNew(false);
                    continue;
                }
                // pkIdList collects the keys actually used for inserted rows.
                pkIdList.add(maxRQID);
                node.setReqid(maxRQID++);
                // Tiers are used front-first and removed, so the first new node gets the first
                // tier returned. If tierList holds fewer tiers than there are new nodes, get(0)
                // throws and the whole import rolls back.
                node.setTier(tierList.get(0));
                tierList.remove(0);
                
                // Example: current max order 5 and three new nodes, which get 6, 7 and 8 in list
                // order.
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
                // Unlike addReqLeaf, this batch path stores an empty req_rbt instead of the node's
                // value.
                pstmt.setString(16, "");
                
                pstmt.addBatch();
                
                count++;
                // Sends the batch every 30 rows to bound the driver's buffer; the executeBatch
                // after the loop sends the remainder, whatever the count.
                if( count % 30 == 0){
                    pstmt.executeBatch();
                }
            }
            pstmt.executeBatch();
            
            // Runs on the same connection before commit, so attribute rows and requirement rows
            // are committed together.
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
     * Batch-inserts attribute rows for nodes whose isNew() is true. The column set comes only from
     * the first node's attribute map, and nothing happens when that map is null. Keys present only
     * in later nodes' maps are not written. Rows are flushed every 50 and the statement is closed
     * in the finally block; the caller's transaction is not committed here.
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
                // The schema name comes from DefaultSchema.getDatabase here, not from setDatabase
                // as elsewhere in this class.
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
                    // Nodes matched to an existing requirement in addReqList are marked not new
                    // and get no attribute row.
                    if(!req.isNew()){
                        continue;
                    }
                    pstmt.setInt(1, req.getReqid());
                    pstmt.setInt(2, projectId);
                    
                    // The keys are walked in the same map order that built the column list, so
                    // each value meets its own column.
                    Set<Integer> set = attributeMap.keySet();
                    int index = 3;
                    for(Integer seq:set){
                        // A node with no attribute map gets empty strings; a node whose map lacks
                        // one of the keys gets null from get, which is stored as SQL NULL.
                        String attributeValue = req.getAttributeMap() == null?"":req.getAttributeMap().get(seq);
                        pstmt.setString(index++, attributeValue);
                    }
                    pstmt.addBatch();
                    count++;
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

    /**
     * Saves an edit of one requirement and everything tied to it in one transaction. It updates
     * the main fields, appends the history rows in vecReqHis, updates or creates the attribute
     * row, optionally flags linked cases as impacted, and renames the requirement in
     * plan_version_req. Only an SQLException is rolled back and rethrown here; other exceptions
     * leave the method without the rollback.
     */
    @Override
    public void saveReqAttributeInfo(Requirement node, Map<Integer, AttriButeProject> apMap, Vector<ReqHistoryModel> vecReqHis) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;

        try {

            // One history key is reserved per history entry; vecReqHis must not be null, and an
            // empty vector reserves none and sends an empty batch.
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
            
            // A positional insert: the table's columns must line up as seven values, three NULLs
            // and then the requirement id.
            sql = new StringBuilder("insert into ").append(database).append(".tc_req_history values(?,?,?,?,?,?,?,null,null,null,?)").toString();
            
            pstmt = conn.prepareStatement(sql);
            
            for(ReqHistoryModel model : vecReqHis){
                i = 1;
                // Keys count up from the reserved start, so N entries use pkId to pkId+N-1.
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
                // Counts the attribute rows of this requirement to choose between update and
                // insert.
                sb.append(new StringBuilder("select count(*) from ").append(database).append(".requirement_attribute_value where RQID=? and project_Id = ?").toString());

                pstmt = conn.prepareStatement(sb.toString());
                pstmt.setInt(1, node.getRqid());
                pstmt.setInt(2, node.getProjectId());
                rset = pstmt.executeQuery();
                if (rset.next()) {
                    // An update is used only when exactly one row exists; zero rows lead to
                    // insertReqAttribute below.
                    if (rset.getInt(1) == 1) {
                        flag = true;
                    }
                }

                if (flag) {

                    Iterator<Map.Entry<Integer, AttriButeProject>> iter = apMap.entrySet().iterator();

                    // The same buffer is reused for the SET list, so it is cleared first.
                    sb.delete(0, sb.length());
                    while (iter.hasNext()) {
                        Map.Entry<Integer, AttriButeProject> entry = iter.next();
                        AttriButeProject ap = entry.getValue();
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append("value").append(entry.getKey()).append("=?");

                    }

                    // An empty apMap leaves the buffer empty and no update is sent.
                    if (sb.length() > 0) {
                        sb.append(" where RQID=? and project_Id = ?");

                        // Example: keys 2 and 5 give "update <db>.requirement_attribute_value set
                        // value2=?,value5=? where RQID=? and project_Id = ?".
                        sql = new StringBuilder("update ").append(database).append(".requirement_attribute_value set ".concat(sb.toString())).toString();

                        log.debug(sql);

                        pstmt = conn.prepareStatement(sql);

                        int _index = 1;

                        // A fresh iterator walks the map in the same order used for the SET list,
                        // so values meet their columns.
                        iter = apMap.entrySet().iterator();

                        while (iter.hasNext()) {
                            Map.Entry<Integer, AttriButeProject> entry = iter.next();
                            AttriButeProject ap = entry.getValue();
                            pstmt.setString(_index++, ap.getValue());

                        }

                        // The two id parameters follow the last value placeholder, which is why
                        // the running index is used instead of fixed positions.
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
            	// getReqImpact() must not be null, since intValue() is called on it.
            	List<Integer> reqIdList = new ArrayList<Integer>(1);
            	reqIdList.add(node.getRqid());
                reqImpactCase(reqIdList,node.getProjectId(), conn);
            }
            
            //冗余需求名在计划版本表中
            sql = new StringBuilder("update ").append(database).append(".plan_version_req set req_name = ? where project_id = ? and req_id = ?").toString();
            // Keeps the name copy in plan_version_req in step with the edited name inside the same
            // transaction.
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

	/**
	 * Flags the cases of the given requirements as impacted, on the caller's connection and
	 * without committing. It first collects the pk_id of every tc_req_scene row linked to the
	 * requirements, then sets case_req_impact = 1 on every allcase row whose fk_scene_Id is one of
	 * those. When no scene is found nothing is updated. SQL errors are logged and rethrown so the
	 * caller can roll back.
	 */
	private void reqImpactCase(List<Integer> reqIdList, Integer projectId,
			Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			// Despite the variable name it holds tc_req_scene pk_id values, and it stays null
			// until the first scene is found.
			List<Integer> cycleList = null;
			StringBuffer sql = new StringBuffer();
			sql.append("select pk_id from ")
					.append(DefaultSchema.getDatabase(projectId))
					.append(".tc_req_scene")
					.append(" where fk_req_id = ? and project_id = ?");
			// One statement is reused for every requirement; each executeQuery replaces the
			// previous result set.
			pstmt = conn.prepareStatement(sql.toString());
			for (Integer reqId : reqIdList) {
				pstmt.setInt(1, reqId);
				pstmt.setInt(2, projectId);
				rset = pstmt.executeQuery();
				while (rset.next()) {
					if (cycleList == null) {
						cycleList = new ArrayList<Integer>();
					}
					cycleList.add(rset.getInt(1));
				}
			}

			// The buffer is emptied and reused for the update statement.
			sql.delete(0, sql.length());
			if (cycleList != null) {
				sql.append("update ")
						.append(DefaultSchema.getDatabase(projectId))
						.append(".allcase ac set case_req_impact = 1")
						.append(" where ac.fk_scene_Id = ? and ac.project_id = ?");
				log.debug(sql.toString());
				int count = 0;
				pstmt = conn.prepareStatement(sql.toString());
				for (Integer cycleId : cycleList) {
					pstmt.setInt(1, cycleId);
					pstmt.setInt(2, projectId);
					pstmt.addBatch();
					count++;
					if (count % 100 == 0) {
						pstmt.executeBatch();
					}
				}
				// Sends the last partial batch; with 250 scenes the loop sends two batches of 100
				// and this call sends the final 50.
				pstmt.executeBatch();
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		}
	}

	/**
	 * HQL over the mapped AttriButeValue entity. The requirement id is matched against moduleId,
	 * and parameters are bound by position starting at 0. The session is closed before return, so
	 * the returned objects are detached.
	 */
	@Override
	public List<AttriButeValue> getExistAttributeValue(int reqId, int projectId) {
		Session session = null;
		try {
			session = openSession();
			List<AttriButeValue> list = session.createQuery(
					"from AttriButeValue where moduleId = ? and projectId = ?")
					.setInteger(0, reqId).setInteger(1, projectId).list();

			return list;
		} finally {
			closeSession(session);
		}

	}

	/**
	 * Reads the attribute row of one requirement into a map from column number to value: key 7
	 * holds column value7. Only value1 to value20 are read, and only the first row if several
	 * match. The result is null when the requirement has no attribute row.
	 */
	public Map<Integer, String> getReqAttributeValue(int reqId, int projectId)
			throws SQLException {
		Map<Integer, String> valueMap = null;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {			
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// Both ids are ints, so the SQL text built from them can hold only digits.
			String sql ="SELECT * FROM " +database +".requirement_attribute_value r where RQID="+reqId+ " and project_Id="+projectId;
			rset = stmt.executeQuery(sql);
			if (rset.next()) {
				valueMap = new HashMap<Integer, String>(20);				
				for (int i =1;i<= 20;i++)
				{
					valueMap.put(i,rset.getString(new StringBuilder("value").append(i).toString()));
				}
				return valueMap ;
			}
		} catch (SQLException ex) {
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return valueMap;
	}

	/**
	 * Loads the custom attributes configured for a module type, keyed by column_seq, with the
	 * attribute's display name from a left join, so ab_name can be null. The schema name is built
	 * as "testcenter_" plus the project id. The map stays null when nothing is configured, so
	 * callers must check for null rather than empty.
	 */
	@Override
	public Map<Integer, AttriButeProject> getAttributeProject(int projectId,
			int moduleType) throws SQLException {
		Map<Integer, AttriButeProject> attributeMap = null;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql = new StringBuilder(
					"SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM testcenter_")
					.append(projectId).append(".AttriButeProject ap")
					.append(" left join testcenter_").append(projectId)
					.append(".attribute a on ap.fk_attribute_id = a.id")
					.append(" where ap.ap_moduleType =").append(moduleType)
					.append(" and projectId =").append(projectId).toString();
			rset = stmt.executeQuery(sql);
			while (rset.next()) {
				if (attributeMap == null) {
					attributeMap = new HashMap<Integer, AttriButeProject>();
				}
				AttriButeProject ap = new AttriButeProject();
				ap.setAppName(rset.getString("ab_name"));//$NON-NLS-1$
				ap.setColumIndex(rset.getInt("column_seq"));//$NON-NLS-1$
				ap.setAttributeId(rset.getInt("fk_attribute_id"));//$NON-NLS-1$
				// Keyed by column position, which is the N of a valueN column in
				// requirement_attribute_value.
				attributeMap.put(rset.getInt("column_seq"), ap);//$NON-NLS-1$
			}
			return attributeMap;
		} catch (SQLException ex) {
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}

	/**
	 * Same query as getAttributeProject but the schema comes from setDatabase and the map is keyed
	 * by attribute id. If two column positions use the same attribute id, the later row wins. The
	 * result is null when no row matches.
	 */
	@Override
	public Map<Integer, AttriButeProject> getAttributeColumIndexProject(
			int projectId, int moduleType) throws SQLException {
		Map<Integer, AttriButeProject> attributeMap = null;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql = new StringBuilder(
					"SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM ")
					.append(database).append(".AttriButeProject ap").append(
							" left join ").append(database).append(
							".attribute a on ap.fk_attribute_id = a.id").append(
							" where ap.ap_moduleType =").append(moduleType)
					.append(" and projectId =").append(projectId).toString();

			rset = stmt.executeQuery(sql);
			while (rset.next()) {
				if (attributeMap == null) {
					attributeMap = new HashMap<Integer, AttriButeProject>();
				}
				AttriButeProject ap = new AttriButeProject();
				ap.setAppName(rset.getString("ab_name"));//$NON-NLS-1$
				ap.setColumIndex(rset.getInt("column_seq"));//$NON-NLS-1$
				ap.setAttributeId(rset.getInt("fk_attribute_id"));//$NON-NLS-1$
				attributeMap.put(ap.getAttributeId(), ap);
			}
			return attributeMap;
		} catch (SQLException ex) {
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}

    /**
     * Returns one [attributeId, value] pair per attribute configured for the project's template,
     * in Ap_order_Id order, for the given requirement. The apMap argument is not read. The result
     * is null when no attribute is configured and empty when there are attributes but no value
     * row. The query names the table without a schema, so it runs against the connection's default
     * database.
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
                // i only marks that the first column was written, so later columns get a comma
                // first; attributes with column indexes 2 and 5 give "select value2,value5".
                int i = 0;
                sb.append("select ");
                for (AttriButeProject ap : list) {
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
                    // Each value row yields one pair per attribute, so two matching rows would
                    // produce the pairs twice.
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
	 * Returns the requirement with this id, or null when no row matches. The schema comes from
	 * DefaultSchema.getDatabase. reqMoveLeft relies on the null result when it asks for the parent
	 * of a top-level requirement, whose parent id 0 matches no row.
	 */
	@Override
	public Requirement getRequirementById(int projectId, int reqId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;

		Requirement tempNode = null;

		try {
			session = openSession();
			conn = session.connection();

			String sql = new StringBuilder("select * from ").append(
					DefaultSchema.getDatabase(projectId))
					.append(".requirement where RQID = ? and PROJECT_ID = ?")
					.toString();

			pstmt = conn.prepareStatement(sql);

			pstmt.setInt(1, reqId);
			pstmt.setInt(2, projectId);

			rSet = pstmt.executeQuery();

			if (rSet.next()) {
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
				tempNode.setRqLockUser(rSet.getString("rq_lock_user"));
				tempNode.setAccessory(rSet.getString("accessory"));
				tempNode.setRqState(rSet.getInt("rq_state"));
				tempNode.setCreatedUser(rSet.getString("created_user"));
				tempNode.setRqLastMender(rSet.getString("rq_last_mender"));
				tempNode.setRqLastModifiedDate(rSet.getDate("rq_last_modifieddate"));
				tempNode.setReqRBT(rSet.getString("req_rbt"));
				// default1 holds the document stored by saveWordReqContent; its presence sets
				// hasWord.
				if (rSet.getObject("default1") == null) {
					tempNode.setHasWord(false);
				} else {
					tempNode.setHasWord(true);
				}
			}
		} finally {
			closeSession(session);
		}
		return tempNode;
	}

	/**
	 * Looks up requirements by number or by name fragment through a native query mapped onto the
	 * Requirement entity. When value is all digits and not zero, it matches either that rqid or a
	 * name containing the text. Otherwise it only searches names. A null value throws before the
	 * session's query is built, and the session is closed in the finally block.
	 */
	@Override
	public Vector<Requirement> getRequirementByIdOrName(int projectId,
			String value) throws SQLException {

		Session session = null;
		Vector<Requirement> reqList = new Vector<Requirement>();

		String database = setDatabase(projectId);

		try {
			session = openSession();

			String hsql = new StringBuilder("select * from ").append(database)
					.append(".requirement where PROJECT_ID = ?").toString();

			// The pattern accepts digit strings containing at least one non-zero digit: "12" and
			// "007" pass, while "0", "" and "12a" do not.
			if (value.matches("^[0-9]*[1-9][0-9]*$")) {
				hsql = new StringBuilder(hsql).append(
						" and (rqid = ? or name like ?) ").toString();
			} else {
				hsql = new StringBuilder(hsql).append(" and name like ?")
						.toString();
			}

			// addEntity makes Hibernate build Requirement objects from the selected columns, so
			// select * must cover the entity's mapped columns.
			Query query = session.createSQLQuery(hsql).addEntity(
					Requirement.class);
			query.setInteger(0, projectId);

			if (value.matches("^[0-9]*[1-9][0-9]*$")) {
				// A digit string too long for int, such as "99999999999", passes the pattern but
				// throws NumberFormatException here.
				query.setInteger(1, Integer.parseInt(value));
				query.setString(2, new StringBuilder("%").append(value).append(
						"%").toString());
			} else {
				query.setString(1, new StringBuilder("%").append(value).append(
						"%").toString());
			}
			for (Iterator iterator = query.list().iterator(); iterator
					.hasNext();) {
				reqList.add((Requirement) iterator.next());
			}

			return reqList;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * Exact-name lookup within the project. uniqueResult returns null when nothing matches and
	 * throws when more than one requirement has the name.
	 */
	@Override
	public Requirement getRequirementByName(String reqName, int projectId)
			throws SQLException {
		Session session = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();

			Requirement req = (Requirement) session.createSQLQuery(
					new StringBuilder("select * from ").append(database)
							.append(
									".requirement where name = ? and PROJECT_ID = ?")
							.toString()).addEntity(Requirement.class).setString(
					0, reqName).setInteger(1, projectId).uniqueResult();

			return req;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * Deletes a requirement and its whole subtree, with their scenes and attachments, in one
	 * transaction. The tree comes from getAllRequirement; checkReqIsReview collects the
	 * requirements to delete; then the rows hanging off requirements and scenes are removed, cases
	 * are detached from the scenes, file rows are deleted and the deleted names are logged. It
	 * returns the FileManage rows it removed. If reqId is not found, nothing is changed and an
	 * empty list is returned.
	 */
	public synchronized List<FileManage> deleRequirement(final int reqId,
			final int projectId, final String userName) throws SQLException {

		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		List<FileManage> fileList = new ArrayList<FileManage>();

		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			// Loads every requirement of the project with children linked, so the subtree of reqId
			// can be walked in memory.
			Map<Integer, ReqBean> allReqNode = getAllRequirement(stmt,
					projectId);

			ReqBean deleteReqBean = allReqNode.get(reqId);
			List<ReqBean> reqList;

			if (deleteReqBean != null) {
				reqList = new ArrayList<ReqBean>();
				// checkReqIsReview throws when it reaches a reviewed requirement; the exception is
				// only printed, and deletion goes on with the requirements collected before it was
				// thrown.
				try {
					checkReqIsReview(deleteReqBean, reqList);
				} catch (Exception e) {
					System.out.println(e.getMessage());
					e.printStackTrace();
				}
				List<SceneBean> sceneList = getSceneList(stmt, reqList,
						projectId);
				if (reqList.size() > 0) {
					List<Integer> reqIdList = getReqIdList(reqList);
					// Module type 2 selects attachments of requirements; the scene attachments
					// below use 8.
					fileList
							.addAll(getFileList(stmt, reqIdList,
									2, projectId));
					// Rows that refer to requirements (history, attributes, test items, reviews)
					// are deleted before the requirement rows, all in the same transaction.
					deleteHistory(conn, reqIdList, projectId);
					deleteReqAttribute(conn, reqIdList, projectId);
					deleteTestItem(conn, reqIdList, projectId);
					deleteReqReview(conn, reqIdList, projectId);
					deleteRequirement(conn, reqIdList, projectId);
				}
				if (sceneList.size() > 0) {// 关联数据删除
					// Scene-side rows are deleted before the scenes. Cases are not deleted:
					// unBindSceneAndCase sets their fk_scene_id to -1.
					List<Integer> sceneIdList = getSceneIdList(sceneList);
					fileList.addAll(getFileList(stmt, sceneIdList,
							8, projectId));
					deleteSceneIo(conn, sceneIdList, projectId);
					deleteSceneSet(conn, sceneIdList, projectId);
					deleteSceneDep(conn, sceneIdList, projectId);
					deleteManualScene(conn, sceneIdList, projectId);
					deleteScene(conn, sceneIdList, projectId);
					unBindSceneAndCase(conn, sceneIdList, projectId);
				}
				if (fileList.size() > 0) {
					deleteFileList(conn, fileList, projectId);
				}
				// The names of the deleted requirements are recorded through saveDeletedDataList
				// with module code 2, the code used for requirement attachments above.
				saveDeletedDataList(conn, userName, 2,
						getReqNameList(reqList), projectId);
			}

			// Nothing is written permanently before this single commit, so a failure at any step
			// rolls back the whole deletion.
			conn.commit();/********* 事务提交 **********/
		} catch (SQLException ex) {
			conn.rollback();/********* 事务回滚 **********/
			throw ex;
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return fileList;
	}

    /**
     * Deletes the requirement at tier together with every requirement whose tier starts with it.
     * The deletion is refused when any of them is reviewed: the method then returns their names
     * followed by the localized message and writes nothing. Otherwise it deletes the same related
     * rows as the other overload plus their plan_version_req rows, appends the removed attachments
     * to fileList and returns null. It then closes the gap left in the sibling order and lowers
     * the parent's child count.
     */
    @Override
	public synchronized String deleRequirement(final int reqId,
			final String tier, final int projectId,
			List<FileManage> fileList, final String userName,final String lang,List<String> reqHTMLFils)
			throws Exception {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		String value = null;
		try {
			String database = setDatabase(projectId);

			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();

			// Besides returning the subtree, getAllRequirement adds each requirement id, as text,
			// to reqHTMLFils.
			List<ReqBean> reqList = getAllRequirement(stmt, tier, projectId,reqHTMLFils);

			if (reqList != null) {
				String errorInfo = checkReqIsReview(reqList);
				// checkReqIsReview returns an empty string when no requirement in the list is
				// reviewed; the check runs before any write, so a refusal leaves the data
				// unchanged.
				if(!"".equals(errorInfo)){
					value = TCLang.getString("tcRequirementDao.review",lang);
					return errorInfo.concat(value);
				}
				List<SceneBean> sceneList = getSceneList(stmt, reqList,
						projectId);
				if (reqList.size() > 0) {
					List<Integer> reqIdList = getReqIdList(reqList);
					fileList
							.addAll(getFileList(stmt, reqIdList,
									2, projectId));
					deleteHistory(conn, reqIdList, projectId);
					deleteReqAttribute(conn, reqIdList, projectId);
					deleteTestItem(conn, reqIdList, projectId);
					deleteReqReview(conn, reqIdList, projectId);
					deleteRequirement(conn, reqIdList, projectId);
					// Only this overload also removes the requirements from plan versions.
					delVersionReqByReqId(conn, reqIdList, projectId);
				}
				if (sceneList.size() > 0) {
					List<Integer> sceneIdList = getSceneIdList(sceneList);
					fileList.addAll(getFileList(stmt, sceneIdList,
							8, projectId));
					deleteSceneIo(conn, sceneIdList, projectId);
					deleteSceneSet(conn, sceneIdList, projectId);
					deleteSceneDep(conn, sceneIdList, projectId);
					deleteManualScene(conn, sceneIdList, projectId);
					deleteScene(conn, sceneIdList, projectId);
					unBindSceneAndCase(conn, sceneIdList, projectId);
				}
				if (fileList.size() > 0) {
					deleteFileList(conn, fileList, projectId);
				}
				saveDeletedDataList(conn, userName, 2,
						getReqNameList(reqList), projectId);
			}

			// The deleted requirement's own order and parent id are taken from the list loaded
			// before the deletes.
			ReqBean currentReq = null;

			for (ReqBean bean : reqList) {
				if (bean.getReqid() == reqId) {
					currentReq = bean;
					break;
				}
			}

			if (currentReq != null) {
				// Later siblings move up one place: if siblings had orders 1 to 5 and the
				// requirement at 3 is deleted, orders 4 and 5 become 3 and 4.
				String sql = new StringBuilder("update ").append(database)
						.append(
								".requirement set rq_order_id=rq_order_id-1 where rq_order_id>")
						.append(currentReq.getOrderId()).append(
								" and project_id =").append(projectId).append(
								" and parent_id = ").append(
								currentReq.getParentId()).toString();
				stmt.execute(sql);

				// Top-level requirements (parent 0) have no parent row to update.
				if (currentReq.getParentId() != 0) {
					sql = new StringBuilder("update ").append(database).append(
							".requirement set rq_child_no = rq_child_no-1 where rqid=")
							.append(currentReq.getParentId()).append(
									" and project_id = ").append(projectId)
							.toString();
					stmt.execute(sql);
				}
			}

			conn.commit();
		} catch (SQLException ex) {
			conn.rollback();
			throw ex;
		} finally {
			closeSession(null, stmt, conn, session);
		}
		// null means success; a non-null return is the refusal text built above.
		return null;
	}

	/**
	 * Deletes requirement rows by id on the caller's connection, batching one DELETE per id and
	 * sending the batch every 20 rows. The final executeBatch sends whatever is left, including an
	 * empty batch when the list is empty. Nothing is committed here.
	 */
	private void deleteRequirement(Connection conn, List<Integer> reqIdList,
			int projectId) throws SQLException {
		String database = setDatabase(projectId);
		String sql = new StringBuilder("delete from ").append(database).append(
				".requirement where rqId = ? and project_Id =?").toString();
		PreparedStatement pstmt;
		int count = 0;
		pstmt = conn.prepareStatement(sql);
		for (Integer rqId : reqIdList) {
			pstmt.setInt(1, rqId);
			pstmt.setInt(2, projectId);
			pstmt.addBatch();
			count++;
			if (count % 20 == 0) {
				pstmt.executeBatch();
			}
		}
		pstmt.executeBatch();
		pstmt.close();
	}

	/**
	 * Deletes file_manage rows by id alone, without a project condition; the ids come from
	 * getFileList, which already filtered by project. Batches are sent every 20 rows.
	 */
	private void deleteFileList(Connection conn, List<FileManage> fileList,
			Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		String sql = new StringBuilder("delete FROM ").append(database).append(
				".file_manage  where  id = ?").toString();
		PreparedStatement pstmt;
		int count = 0;
		pstmt = conn.prepareStatement(sql);
		for (FileManage file : fileList) {
			pstmt.setInt(1, file.getId());
			pstmt.addBatch();
			count++;
			if (count % 20 == 0) {
				pstmt.executeBatch();
			}
		}
		pstmt.executeBatch();
		pstmt.close();
	}

	/**
	 * Removes the review records of the listed requirements, sending the batch every 20 rows, on
	 * the caller's connection.
	 */
	private void deleteReqReview(Connection conn, List<Integer> reqIdList,
			int projectId) throws SQLException {
		PreparedStatement pstmt;
		int count = 0;
		String database = setDatabase(projectId);
		String sql = new StringBuilder("delete from ").append(database).append(
				".tc_req_review where fk_rq_id = ? and project_id=?").toString();
		pstmt = conn.prepareStatement(sql);
		for (Integer rqId : reqIdList) {
			pstmt.setInt(1, rqId);
			pstmt.setInt(2, projectId);
			pstmt.addBatch();
			count++;
			if (count % 20 == 0) {
				pstmt.executeBatch();
			}
		}
		pstmt.executeBatch();
		pstmt.close();
	}

	/**
	 * Removes the tc_req_testitem rows of the listed requirements, 20 per batch, on the caller's
	 * connection.
	 */
	private void deleteTestItem(Connection conn, List<Integer> reqIdList,
			int projectId) throws SQLException {
		PreparedStatement pstmt;
		int count = 0;
		String database = setDatabase(projectId);
		String sql = new StringBuilder("delete from ").append(database).append(
				".tc_req_testitem where fk_req_id = ? and project_id=?")
				.toString();
		pstmt = conn.prepareStatement(sql);
		for (Integer rqId : reqIdList) {
			pstmt.setInt(1, rqId);
			pstmt.setInt(2, projectId);
			pstmt.addBatch();
			count++;
			if (count % 20 == 0) {
				pstmt.executeBatch();
			}
		}
		pstmt.executeBatch();
		pstmt.close();
	}	
 

	/**
	 * Deletes tc_req_scene rows by pk_id within the project on the caller's connection; it runs
	 * after the scene's io, set, dependency and manual-scene rows have been removed. The batch is
	 * sent every 20 rows, and the statement is closed after the final execute.
	 */
	@SuppressWarnings("unchecked")
	public void deleteScene(Connection conn,List<Integer> sceneIdList,int projectId) throws SQLException{
		int count=0;
		String database=setDatabase(projectId);
		String sql = new StringBuilder("delete from ").append(database).append(".tc_req_scene where pk_id =? and project_Id = ?").toString(); 
		PreparedStatement pstmt =conn.prepareStatement(sql) ;
		for(Integer id : sceneIdList) {	  
			pstmt.setInt(1, id);
			pstmt.setInt(2, projectId);
		    pstmt.addBatch();
		    count++;
		    if((count%20)==0){
		    	pstmt.executeBatch();
		    }
		}
	   pstmt.executeBatch();
	   pstmt.close(); 
	}
	/**
	 * 删除场景集输入输出
	 */
	@SuppressWarnings("unchecked")
	private void deleteSceneIo(Connection conn,List<Integer> sceneIdList,int projectId) throws SQLException{
		// Same batched pattern as deleteScene, keyed by fk_scene_id in tc_scene_set_io, with a
		// flush every 20 rows.
		int count=0;
		String database=setDatabase(projectId);
		String sql = new StringBuilder("delete from ").append(database).append(".tc_scene_set_io where fk_scene_id =? and project_id=?").toString(); 
		PreparedStatement pstmt =conn.prepareStatement(sql) ;
		for(Integer id : sceneIdList) {	 
			pstmt.setInt(1, id);
			pstmt.setInt(2, projectId);
		    pstmt.addBatch();
		    count++;
		    if((count%20)==0){
		    	pstmt.executeBatch();
		    }
		}
	   pstmt.executeBatch();
	   pstmt.close(); 
	}
	/*
	 * 删除场景集
	 */
	@SuppressWarnings("unchecked")
	private void deleteSceneSet(Connection conn,List<Integer> sceneIdList,int projectId) throws SQLException{
		// Removes the tc_scene_set rows of the listed scenes, flushing every 20 rows.
		int count=0;
		String database=setDatabase(projectId);
		String sql = new StringBuilder("delete from ").append(database).append(".tc_scene_set where fk_scene_id =? and project_id=?").toString(); 
		PreparedStatement pstmt =conn.prepareStatement(sql) ;
		for(Integer id : sceneIdList) {	 
			pstmt.setInt(1, id);
			pstmt.setInt(2, projectId);
		    pstmt.addBatch();
		    count++;
		    if((count%20)==0){
		    	pstmt.executeBatch();
		    }
		}
	   pstmt.executeBatch();
	   pstmt.close(); 
	}
	
	/**
	 * 删除场景之间依赖关系
	 */
	@SuppressWarnings("unchecked")
	private void deleteSceneDep(Connection conn,List<Integer> sceneIdList,int projectId) throws SQLException{
		// Removes the tc_scene_set_dep rows of the listed scenes, flushing every 20 rows.
		int count=0;
		String database=setDatabase(projectId);
		String sql = new StringBuilder("delete from ").append(database).append(".tc_scene_set_dep where fk_scene_id =? and project_id=?").toString(); 
		PreparedStatement pstmt =conn.prepareStatement(sql) ;
		for(Integer id : sceneIdList) {	 
			pstmt.setInt(1, id);
			pstmt.setInt(2, projectId);
		    pstmt.addBatch();
		    count++;
		    if((count%20)==0){
		    	pstmt.executeBatch();
		    }
		}
	   pstmt.executeBatch();
	   pstmt.close(); 
	}
	/**
	 * Removes the manualscene rows of the listed scenes on the caller's connection, 20 per batch.
	 */
	@SuppressWarnings("unchecked")
	private void deleteManualScene(Connection conn,List<Integer> sceneIdList,int projectId) throws SQLException{
		int count=0;
		String database=setDatabase(projectId);
		String sql = new StringBuilder("delete from ").append(database).append(".manualscene where fk_scene_id =? and project_id=?").toString(); 
		PreparedStatement pstmt =conn.prepareStatement(sql) ;
		for(Integer id : sceneIdList) {	 
			pstmt.setInt(1, id);
			pstmt.setInt(2, projectId);
		    pstmt.addBatch();
		    count++;
		    if((count%20)==0){
		    	pstmt.executeBatch();
		    }
		}
	   pstmt.executeBatch();
	   pstmt.close(); 
	}
	/**
	 *  从场景对用例进行解绑
	 */
	@SuppressWarnings("unchecked")
	private void unBindSceneAndCase(Connection conn,List<Integer> sceneIdList,int projectId) throws SQLException{
		// Cases are kept: their fk_scene_id is set to -1, the same marker used for "no scene".
		// Batches are sent every 20 rows.
		int count=0;
		String database=setDatabase(projectId);
		String sql = new StringBuilder("update ").append(database).append(".allcase set fk_scene_id = -1 where fk_scene_id =? and project_id = ?").toString(); 
		PreparedStatement pstmt =conn.prepareStatement(sql) ;
		for(Integer id : sceneIdList) {	    
			pstmt.setInt(1, id);
			pstmt.setInt(2, projectId);
		    pstmt.addBatch();
		    count++;
		    if((count%20)==0){
		    	pstmt.executeBatch();
		    }
		}
	   pstmt.executeBatch();
	   pstmt.close(); 
	}
	
	/**
	 * 删除需求历史记录
	 */
	@SuppressWarnings("unchecked")
	private void deleteHistory(Connection conn,List<Integer> reqIdList,int projectId) throws SQLException{
		// Deletes the change history of the listed requirements; the parameter order here is
		// project first, then requirement id.
		int count=0;
		String database=setDatabase(projectId);
		String sql = new StringBuilder(" delete from ").append(database).append(".tc_req_history where PROJECT_ID=? and fk_req_id = ?").toString(); 
		 PreparedStatement pstmt =conn.prepareStatement(sql) ;
		for(Integer rqId : reqIdList){
			pstmt.setInt(1, projectId);	
			pstmt.setInt(2, rqId);			
			pstmt.addBatch();
			count++;
			if((count%20)==0){
				 pstmt.executeBatch();
			}
		}
		 pstmt.executeBatch();
		 pstmt.close();
	}
	/**
	 * 删除需求属性
	 */
	@SuppressWarnings("unchecked")
	public void deleteReqAttribute(Connection conn,List<Integer> reqIdList,Integer projectId) throws SQLException{
		// Deletes the custom attribute rows of the listed requirements, 20 per batch, on the
		// caller's connection.
		int count=0;
		String database=setDatabase(projectId);
        String exeStr=new StringBuilder("delete FROM ").append(database).append(".requirement_attribute_value where project_id =? and  rqid = ?").toString();
        PreparedStatement pstmt =conn.prepareStatement(exeStr) ;
		for(Integer rqId : reqIdList){
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, rqId);
		    pstmt.addBatch();
		    count++;
		    if((count%20)==0){
		    	pstmt.executeBatch();
		    }	   
		}
	  pstmt.executeBatch();
	  pstmt.close();  
	}
	/**
	 * 需求删除后，在版本中删除
	 * 
	 */
	@SuppressWarnings("unchecked")
	public void delVersionReqByReqId(Connection conn,List<Integer> reqIdList,Integer projectId) throws SQLException {
		// All ids go into one batch with no intermediate flush. Turning auto-commit off has no
		// effect when the caller has already done so, as deleRequirement does.
		String database=setDatabase(projectId);
		PreparedStatement pstmt=null;
		conn.setAutoCommit(false);		
		String sql=new StringBuilder("delete from ").append(database).append(".plan_version_req where project_id = ? and req_id = ?").toString();	
		    pstmt=conn.prepareStatement(sql);	
		    for (int i = 0; i < reqIdList.size(); i++) {	  	    	
		    	pstmt.setInt(1, projectId);		    	
		    	pstmt.setInt(2, reqIdList.get(i).intValue());
		    	pstmt.addBatch();
		    }
		  pstmt.executeBatch();
		
	}
	 /** 检查需求是否已审稿，返回已审稿需求的名称（最多10个）*/
		private String checkReqIsReview(List<ReqBean> reqList) {
		    // A review value above 0 counts as reviewed, and each name is followed by " ; ".
		    // Example: reviewed requirements A and B give "A ; B ; ".
		    StringBuffer errorInfo = new StringBuffer();
		    int count=0;
			for (ReqBean req : reqList) {
				if (req.getReview()<=0){
					continue;
				}
				count++; 
				errorInfo.append(req.getName()).append(" ; ");
				// The loop stops at the tenth reviewed name, so the message never grows past ten
				// names.
				if(count%10 ==0){
					break;
				}
			}
			return errorInfo.toString();
	 	}
		/**
		 * 检查当前需求是否被锁定
		 */
		private String checkReqIsLocked(List<ReqBean> reqList,String userName) {
		    // Lists, up to ten names, the requirements locked by someone other than userName:
		    // lockType above 0 with a different lock user. getLockType() must not be null.
		    StringBuffer errorInfo = new StringBuffer();
		    int count=0;
			for (ReqBean req : reqList) {
				if (req.getLockType().intValue() <= 0||userName.equals(req.getRqLockUser())){
					continue;
				}
				count++;
				errorInfo.append(req.getName()).append(" ; ");
				if(count%10 ==0){
					break;
				}
			}
			return errorInfo.toString();
	 	}
		/**
		 * Walks the subtree depth-first and adds each unreviewed requirement to reqList. A
		 * reviewed requirement is left out and, after its children are visited, raises an
		 * exception carrying its name. Because the exception leaves the recursion, siblings not
		 * yet visited are never reached.
		 */
		private void checkReqIsReview(ReqBean bean ,List<ReqBean> reqList) throws Exception{
			StringBuffer errorInfo = new StringBuffer();
			boolean flag=true;
		    /** 如果需求已审稿，记录错误信息，不加入列表*/
		    if (bean.getReview()>0){
		    	errorInfo.append(bean.getName()).append(" ; ");
		    	flag=false;
		    }
		    if(flag){
			   reqList.add(bean);
		    }
		    List<ReqBean> children = bean.getChildren();
		    if (children !=null && children.size()>0) {
			    for (ReqBean value : children) {
					 checkReqIsReview(value,reqList);
			    }
		    }
		 if (errorInfo.length()>0){
			 throw new Exception(errorInfo.toString());
		 }
		}
	
	/**
	 * Builds the project's requirement forest in one query and returns every node keyed by id.
	 * Rows with parent 0 become roots. Any other row is attached to its parent only when the
	 * parent's row has already been read, and otherwise it is skipped. Rows come in ascending
	 * parent_Id order, which decides which parents are already present. Only id, name and review
	 * are filled.
	 */
	private Map<Integer,ReqBean> getAllRequirement(Statement stmt,int projectId) throws SQLException {
		Map<Integer,ReqBean> map=new HashMap<Integer,ReqBean>();
		ResultSet rset = null;
		String database=setDatabase(projectId);
		String sql = new StringBuilder("SELECT rqId,name,parent_Id,review FROM ").append(database).append(".requirement where project_id = ").append(projectId).append(" order by parent_Id").toString(); 
	
		rset = stmt.executeQuery(sql);
		
		while (rset.next()) {
			if (rset.getInt("parent_Id")==0){
				ReqBean bean = new ReqBean();
				bean.setReqid(rset.getInt("rqId"));
				bean.setName(rset.getString("name"));
				bean.setReview(rset.getInt("review"));
				map.put(bean.getReqid(), bean);	
			}else{
				ReqBean parentBean = map.get(rset.getInt("parent_Id"));
				if(parentBean == null){
					continue;
				}
				ReqBean bean = new ReqBean();
				bean.setReqid(rset.getInt("rqId"));
				bean.setName(rset.getString("name"));
				bean.setReview(rset.getInt("review"));
				// setChild links the child into the parent's children list, which checkReqIsReview
				// walks later.
				parentBean.setChild(bean);
				map.put(bean.getReqid(), bean);
			}
		}

		rset.close();

		return map;
	}
	/*
	 * 获取tier下的所有需求，并将需求ID记录到reqHTMLFils
	 */
	private List<ReqBean> getAllRequirement(Statement stmt,String tier,int projectId,List<String> reqHTMLFils) throws SQLException {
		// The returned beans carry the fields deleRequirement needs afterwards: order and parent
		// for closing the sibling gap, review for the refusal check, and lock data.
		String database=setDatabase(projectId);
		List<ReqBean> list=new ArrayList<ReqBean>();
		ResultSet rset = null;
		// Prefix match on tier. It returns the requirement at that tier and every requirement
		// whose tier starts with it. Backslashes and quotes are doubled so the value stays inside
		// the SQL string literal.
		String sql = new StringBuilder("SELECT rqId,name,parent_Id,rq_order_id,review,parent_id,rq_lock_type,rq_lock_user FROM ").append(database).append(".requirement where tier like '".concat(tier.replace("\\", "\\\\").replace("'", "''")).concat(new StringBuilder("%' and project_id = ").append(projectId).toString())).toString(); 
		rset = stmt.executeQuery(sql);			
		while (rset.next()) {
			ReqBean bean = new ReqBean();
			bean.setReqid(rset.getInt("rqId"));
			bean.setName(rset.getString("name"));
			bean.setReview(rset.getInt("review"));
			bean.setOrderId(rset.getInt("rq_order_id"));
			bean.setParentId(rset.getInt("parent_Id"));
			bean.setLockType(rset.getInt("rq_lock_type"));
			bean.setRqLockUser(rset.getString("rq_lock_user"));
			list.add(bean);			
			// Each id is also added to the caller's list as text.
			reqHTMLFils.add(new StringBuilder(String.valueOf(bean.getReqid())).toString());
		}
		rset.close();
		return list;
	}
	/**
	 * 获得场景列表
	 */
	@SuppressWarnings("unchecked")
	private List<SceneBean> getSceneList(Statement stmt,List<ReqBean> reqList,int projectId) throws SQLException{
		// Returns the scenes linked to the given requirements, keyed by pk_id only. The OR chain
		// is built from the ids: requirements 4 and 9 give "(fk_req_id = 4 or fk_req_id = 9)".
		ResultSet rset = null;
		String database=setDatabase(projectId);
		List<SceneBean> sceneList=new ArrayList<SceneBean>();
		StringBuffer sql=new StringBuffer().append(new StringBuilder("SELECT pk_Id FROM ").append(database).append(".tc_req_scene t where project_id = ").append(projectId).append(" and (").toString());
	    int count =0;
		for(ReqBean bean : reqList){
			if(count>0){
				sql.append(" or ");
			}else{
				count++;
			}
			// The ids are ints taken from the beans, so only digits enter the SQL text.
			sql.append("fk_req_id = ").append(bean.getReqid());
		}
		sql.append(")");
		log.debug(sql.toString());
		rset = stmt.executeQuery(sql.toString());
		while(rset.next()) {
			SceneBean bean=new SceneBean();
			bean.setPkId(rset.getInt(1));
			sceneList.add(bean);
		}
		rset.close();
		return sceneList;
	}
	
	@SuppressWarnings("unchecked")
	private List<FileManage> getFileList(Statement stmt,List<Integer> fkIdList,int moduleType,int projectId) throws SQLException{
		String database=setDatabase(projectId);
		List<FileManage> fileList=new ArrayList<FileManage>();
		ResultSet rset = null;
		StringBuffer sql=new StringBuffer().append(new StringBuilder("SELECT id,file_name,save_path FROM ").append(database).append(".file_manage where projectId=").append(projectId).append(" and module_type=").append(moduleType).append(" and module_Id in (0").toString());
		for(Integer fkId : fkIdList){
			sql.append(",").append(fkId);
		}
		sql.append(")");
		rset = stmt.executeQuery(sql.toString());
		while(rset.next()) {
			FileManage file=new FileManage();
			file.setId(rset.getInt("id"));
			file.setFileName(rset.getString("file_name"));
			file.setSavePath(rset.getString("save_path"));
		    fileList.add(file);
		}
		rset.close();
		return fileList;
	}
	
	
	/**
	 * Collects the reqids in list order, for the batch deletes.
	 */
	@SuppressWarnings("unchecked")
	private List<Integer> getReqIdList(List<ReqBean> beanList){
		List<Integer> list=new ArrayList<Integer>();
		for(ReqBean bean : beanList){
			list.add(bean.getReqid());
		}
		return list;
	}
	
	/**
	 * Collects the names in list order, for the deleted-data record.
	 */
	@SuppressWarnings("unchecked")
	private List<String> getReqNameList(List<ReqBean> beanList){
		List<String> list=new ArrayList<String>();
		for(ReqBean bean : beanList){
			list.add(bean.getName());
		}
		return list;
	}
	
	
	/**
	 * Collects the scene pk_ids in list order, for the scene-side deletes.
	 */
	@SuppressWarnings("unchecked")
	private List<Integer> getSceneIdList(List<SceneBean> beanList){
		List<Integer> list=new ArrayList<Integer>();
		for(SceneBean bean : beanList){
			list.add(bean.getPkId());
		}
		return list;
	}
    /**
     * 将需求路径同步到用例
     */
	@Override
	public synchronized void copyReqPathToCase(int reqId,int projectId) throws SQLException{
		// Copies the requirement's path and subtree into the case module as case groups.
		// getNeededInsertCase returns the top nodes that have no matching group yet, with their
		// subtrees. getReqCount counts those nodes, one block of allcase keys is reserved, and
		// setReqPkId numbers the nodes depth-first while building the Allcase list. The list is
		// then handed to TcCaseDeal.addGroup under the user "test". Nothing happens when every
		// node already has a group.
		List<ReqDataItems> list=getNeededInsertCase(reqId,projectId);
		Integer count=0;
		for (ReqDataItems bean : list) {
			// Integer is immutable, so the running total is passed in and taken back from each
			// call.
			count = getReqCount(bean, count);
		}
		if(count>0){
			int pkId =sysdao.increaseTranLenIndex("allcase", count, projectId);
			log.debug("...........count:"+count);
		    List<Allcase> caseList =new ArrayList<Allcase>();;
			//设置pkId 生成caseList
			for (ReqDataItems bean : list) {
				// Keys are assigned consecutively in depth-first order, and each call returns the
				// next free key for the following root.
				pkId = setReqPkId(bean, pkId, 0, caseList);
			}
			
			for(Allcase allcase:caseList){
			  System.out.println("..pkId:"+allcase.getPkId()+"......name:"+allcase.getName()+"....."+"parentId:"+allcase.getParentId()+"....tier:"+allcase.getTier());
			}
			TcCaseDeal.addGroup(caseList, "test", projectId);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void insertCaseGroup(List<Allcase> caseList,Integer projectId) throws SQLException {
	    Session session=null;
	    Connection conn=null;
		PreparedStatement pstmt=null;
		try {
			String database=setDatabase(projectId);
	        session =openSession();
	        conn=session.connection();  	
	        conn.setAutoCommit(false);
	        String sqlstr = new StringBuilder("insert into ").append(database).append(".allcase (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,created_User,created_date,parent_id,level,tier) values (?,?,?,?,?,NULL,NULL,?,?,?,?,0,?)").toString();
	        log.debug(sqlstr);
	        int i;
	        int count=0;
			pstmt = conn.prepareStatement(sqlstr);
			for (Allcase allcase : caseList) {
				i = 1;
				pstmt.setInt(i++, allcase.getPkId());
				pstmt.setInt(i++, projectId);
				// RQID -1 is the value used in this class for a case not tied to a requirement.
				pstmt.setInt(i++, -1);
				pstmt.setString(i++, "");
				pstmt.setString(i++, allcase.getName());
				pstmt.setString(i++, "");
				pstmt.setString(i++, "test");
				pstmt.setTimestamp(i++, StringUtil.getNow());// 创建时间
				pstmt.setInt(i++, allcase.getParentId());
				pstmt.setString(i++, allcase.getTier());
				pstmt.addBatch();
				count++;
				if((count%100) ==0){
					pstmt.executeBatch();
				}
			}
				
			pstmt.executeBatch();
			conn.commit();
		}finally {
			closeSession(null,pstmt,conn,session);
		}
	}	
	
	/**
	 * Numbers a node and its subtree in preorder, appends an Allcase for each, and returns the
	 * next unused key. A node's parent id is replaced by the given parentId only when it is null
	 * or 0, so the top node keeps the parent found by getWaitInsertGroup. Each child's tier is the
	 * parent's tier plus a three-digit position: parent tier "001002" gives "001002003" for the
	 * third child and "001002012" for the twelfth.
	 */
	private Integer setReqPkId(ReqDataItems bean,Integer pkId,Integer parentId,List<Allcase> caseList){
		if(bean.getParentId() == null ||bean.getParentId() == 0){
			bean.setParentId(parentId);
		}
		// The node's reqid field now holds the allcase key, which becomes the parent id of its
		// children.
		bean.setReqid(pkId++);
		Allcase acase =new Allcase();
		acase.setPkId(bean.getReqid());
		acase.setName(bean.getName());
		acase.setParentId(bean.getParentId());
		acase.setTier(bean.getTier());
		caseList.add(acase);
		if(bean.getChildren() != null){
			int count=1;
			String newTier="";
			for (ReqBean child: bean.getChildren()){ 
				// Positions 1 to 9 get two leading zeros and 10 to 99 one; from 100 the number is
				// appended as is, so the 1000th child gets four digits.
				if(count<10){
				   newTier=bean.getTier().concat(new StringBuilder("00").append(count++).toString());
				}else if(count<100){
				   newTier=bean.getTier().concat(new StringBuilder("0").append(count++).toString());
				}else{
				   newTier =new StringBuilder(String.valueOf(bean.getTier())).append(count++).toString();
				}
				child.setTier(newTier);
				pkId = setReqPkId((ReqDataItems) child,pkId,bean.getReqid(),caseList);
			}
			return pkId;
		}else{
			return pkId;
		}
	}
	/*
	 * 递归获得当前需求及所有子需求个数
	 */
	private Integer getReqCount(ReqDataItems bean,Integer count){
		// Counts a node and all its descendants in preorder. Example: a root with two children,
		// one of which has a child, gives 4 when the count starts at 0.
		count = count+1;
		if(bean.getChildren() != null){
			for (ReqBean child: bean.getChildren()){ 
		       count = getReqCount((ReqDataItems) child,count);
			}
			return count;
		}else{
			return count;
		}
	}
	
	/**
	 * 获取需要同步到用例的需求路径及子需求
	 */
	public List<ReqDataItems> getNeededInsertCase(int reqId,int projectId) throws SQLException{
		// Finds the parts of a requirement's path that are still missing from the case module. It
		// builds a chain of ancestor names from the top ancestor down to the requirement (at most
		// 30 levels), loads the requirement's full subtree beneath it, then matches the chain
		// against allcase groups by name and parent. Any exception is logged and ends in an empty
		// list.
		Session session = null;
		Connection conn = null;
		ResultSet rset=null;
		PreparedStatement pstmt = null;
		try {
		 List<ReqBean> reqNameList =new ArrayList<ReqBean>();
		 // A missing requirement gives null here; the NullPointerException on the next lines ends
		 // in the empty-list return.
		 Requirement reqCurrent = getRequirementById(projectId,reqId);
		 // ReqDataItems objects are created because setReqPkId and getWaitInsertGroup cast every
		 // node to that type.
		 ReqBean currentBean =new ReqDataItems();
		 currentBean.setReqid(reqCurrent.getRqid());
		 currentBean.setName(reqCurrent.getName());
		 reqNameList.add(currentBean);
		 String database=setDatabase(projectId);
		 String sql ="";
		 session = openSession();
		 conn = session.connection();	
		 ReqBean root =null;
		 ReqBean parentBean = null;
		 // A requirement at the top level is its own root and the ancestor walk is skipped.
		 if(reqCurrent.getParentId() != 0){
			 int count =0;
			 int parentId =reqCurrent.getParentId();
		     // One statement looks up each ancestor's name and parent, rebound on every step.
		     sql=new StringBuilder("select name,parent_id from ").append(database).append(".requirement where rqId=? and project_id=?").toString();
		     pstmt= conn.prepareStatement(sql);
		     // Each parent found wraps the chain built so far. Example: C has parent B and B has
		     // parent A at the top; the loop builds B→C, then A→B→C, and stops when the parent id
		     // read is 0.
		     while(parentId != 0){
		    	 pstmt.setInt(1, parentId);
		    	 pstmt.setInt(2, projectId);
		         rset =pstmt.executeQuery();
		         if(rset.next()){
		        	 // Ancestors only carry a name: matching against allcase below is by name and
		        	 // parent, not by requirement id.
		        	 parentBean =new ReqDataItems();
		        	 parentBean.setName(rset.getString(1));
		        	 if(root==null){
		        		parentBean.setChild(currentBean);
		        		root = parentBean;
		        	 }else{
		        		parentBean.setChild(root);
		        		root = parentBean;		 
		        	 }  		   	 
		        	 parentId =rset.getInt(2);
		        	 count++;
		         }else{
		        	break;
		         }
		       //预防极端数据 死循环
		         if(count%30 == 0){
		        	break;
	             }
		      }
		  }else{
			  root =currentBean;
	      }
		  // Prepares the child query that getReqChildByReqId reuses for every level of the
		  // subtree.
		  sql=new StringBuilder("select rqid,name from ").append(database).append(".requirement where project_id=? and parent_id = ?").toString();
		  pstmt = conn.prepareStatement(sql);
		  // Only the requirement itself gets its subtree loaded; its ancestors keep just the one
		  // child on the path.
		  getReqChildByReqId(pstmt, currentBean, projectId);

		 // Prepares the allcase lookup by name under a parent, used by getExistCaseGroupId for
		 // every node of the chain.
		 sql =new StringBuilder("select pk_id,tier from ").append(database).append(".allcase where project_Id=? and name=? and parent_Id=?").toString();
		 pstmt = conn.prepareStatement(sql);
		  
		 return getCaseGroup(pstmt,(ReqDataItems) root,projectId,conn);
		} catch (Exception e) {
			 log.error(e.getMessage());
			 // Any failure is logged and an empty list is returned.
			 return new ArrayList<ReqDataItems>();
		}finally {
			closeSession(rset,pstmt,conn,session);
		}
	}
	
	/**
	 * Loads the whole subtree under parentBean depth-first with one shared statement. The result
	 * set is closed before recursing because executing the statement again for a child would close
	 * it anyway, and the rows must all be read first.
	 */
	private void getReqChildByReqId(PreparedStatement pstmt,ReqBean parentBean,Integer projectId) throws SQLException{
		pstmt.setInt(1, projectId);
		pstmt.setInt(2, parentBean.getReqid());
		ResultSet rset = pstmt.executeQuery();
		while(rset.next()){
			ReqBean childBean = new ReqDataItems();
			childBean.setName(rset.getString(2));
			childBean.setReqid(rset.getInt(1));
			parentBean.setChild(childBean);
		}
		rset.close();
		// Children are recursed only after all direct children have been read.
		if(parentBean.getChildren() !=null){
			for(ReqBean bean : parentBean.getChildren()){
				getReqChildByReqId(pstmt, bean, projectId);
			}
		}
	}
	/**
	 * 根据某结点获取对应的需求模块集合
	 * @param pstmt
	 * @param root
	 * @param projectId
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	private List<ReqDataItems> getCaseGroup(PreparedStatement pstmt,ReqDataItems root,Integer projectId,Connection conn) throws SQLException{
		// The walk starts at the top of the chain with an empty tier and parent 0, that is, at the
		// root level of the case module.
		List<ReqDataItems> list = new ArrayList();
		getWaitInsertGroup(pstmt,root,projectId,"",0,list,conn);
		return list;
	}
	
	
	/**
	 * 将ReqBean及其子结点转换成Allcase
	 *
	 * @param bean
	 * @param allcaseList
	 * @param isFirst
	 */
	private void changeReqToCaseGroup(ReqDataItems bean,List<Allcase> allcaseList,boolean isFirst) {
		// Turns a ReqDataItems subtree into Allcase entries carrying only name and parent id. When
		// isFirst is true the entry gets parent 0 and the flag passes unchanged to the children;
		// when it is false the bean's parent id is copied and the flag becomes true for the
		// children.
		Allcase allcase = new Allcase();
		allcase.setName(bean.getName());
		if (!isFirst) {
			allcase.setParentId(bean.getParentId());
			isFirst = !isFirst;
		} else {
			allcase.setParentId(0);
		}
		allcaseList.add(allcase);
		if (bean.getChildren() != null) {
			for (ReqBean child : bean.getChildren()) {
				changeReqToCaseGroup((ReqDataItems)child, allcaseList,isFirst);
			}
		}
	}
	
	
	/**
	 * 获取需要插到用例模块中的节点，同时设置节点的parentId以及对应的分级码
	 *
	 * @param pstmt
	 * @param root 需求树的根节点
	 * @param projectId
	 * @param tier
	 * @param parentId
	 * @param waitForInsret
	 * @param conn
	 */
	private void getWaitInsertGroup(PreparedStatement pstmt,ReqDataItems root, Integer projectId, String tier, int parentId, List<ReqDataItems> waitForInsret,Connection conn) throws SQLException{
		// Descends the chain while a case group with the same name already exists under the
		// current parent. The first node without a match is queued with its subtree: it gets the
		// parent group's key as parent id and a new tier under the parent's tier, computed by
		// getReqTier on the allcase table. Its children are not checked here; setReqPkId numbers
		// them later.
		String database = setDatabase(projectId);
		// A match also overwrites root's reqid and tier with the existing group's key and tier,
		// which the recursion below uses as the children's parent and tier.
		int pkId = getExistCaseGroupId(pstmt, root, projectId, parentId);
		if (pkId > 0) {
			if (root.getChildren() != null && root.getChildren().size() > 0) {
				for (ReqBean bean : root.getChildren()) {
					getWaitInsertGroup(pstmt,(ReqDataItems)bean, projectId,root.getTier(),root.getReqid(),waitForInsret,conn);
				}
			}
		} else {
			root.setParentId(parentId);
			// Example: if the chain A→B→C already has A and B in allcase but not C, only C (with
			// its subtree) is queued, under B's key and B's tier.
			String newtier = getReqTier(database+".allcase",parentId,tier,conn,projectId);
			root.setTier(newtier);
			waitForInsret.add(root);
		}
	}
	
	/**
	 * 检查用例模块中是否已经含有对应的需求模块
	 *
	 * @param pstmt
	 * @param root 为需求模块
	 * @param projectId
	 * @param parentId
	 * @return
	 */
	private int getExistCaseGroupId(PreparedStatement pstmt,ReqBean root, Integer projectId,int parentId) throws SQLException {
		//SQL 查询是否存在该项目用例模块
			ResultSet rset = null;
			// Binds the three placeholders of the prepared lookup: project, node name, parent key.
			int pkId = 0;
			pstmt.setInt(1, projectId);
			pstmt.setString(2, root.getName());
			pstmt.setInt(3, parentId);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				// The side effect on root is needed by getWaitInsertGroup; a return value of 0
				// means no group exists.
				root.setReqid(rset.getInt(1));
				root.setTier(rset.getString(2));
				pkId = rset.getInt(1);
			}
			rset.close();
			return pkId;
	}
	/**
	 * 加载需求关联用例的执行情况<br>
	 * @param reqList
	 * @param projectId
	 * @throws Exception
	 */
	@Override
	public void getRelatedCaseState(List<Requirement> reqList,int projectId) throws Exception {
		// Fills each requirement's runState with the counts of its cases by run state, found
		// through its scenes. Index 0 adds states 0 and 1, index 1 takes state 2, index 2 takes
		// state 3, and other states are ignored. Example: counts 5 for state 0, 2 for state 1 and
		// 3 for state 2 give [7, 3, 0].
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			// The schema name is built as "testcenter_" plus the project id here, not through
			// setDatabase.
			String sql = "select count(run_state),run_state from testcenter_"+projectId+".tc_req_scene trs inner join testcenter_"+projectId+".allcase ac on trs.pk_id = ac.fk_scene_id and trs.project_id = ac.project_id where trs.project_id = ? and ac.project_id = ? and trs.fk_req_id = ? group by run_state";
			pstmt = conn.prepareStatement(sql);
			for (Requirement req : reqList) {
				int[] runState = new int[3];
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, projectId);
				pstmt.setInt(3, req.getRqid());
				rset = pstmt.executeQuery();
				while (rset.next()) {
					// Each requirement gets a fresh array, so a requirement with no case keeps [0,
					// 0, 0].
					switch (rset.getInt(2)) {
					case 0 : runState[0] += rset.getInt(1);break;
					case 1 : runState[0] += rset.getInt(1);break;
					case 2 : runState[1] = rset.getInt(1);break;
					case 3 : runState[2] = rset.getInt(1);break;
					}
				}
				req.setRunState(runState);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * 按执行状态统计需求关联的用例数
	 * @param reqId
	 * @param projectId
	 * @return runstate
	 * @throws Exception
	 */
	public int[] queryReqBugList(int reqId,int projectId) throws Exception {
		// Same counting as getRelatedCaseState for a single requirement, returning [states 0+1,
		// state 2, state 3].
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int[] runState = new int[3];
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sql = "select count(run_state),run_state from "+database+".tc_req_scene trs inner join "+database+".allcase ac on trs.pk_id = ac.fk_scene_id and trs.project_id = ac.project_id where trs.project_id = ? and ac.project_id = ? and trs.fk_req_id = ? group by run_state";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, reqId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				switch (rset.getInt(2)) {
				// Case 0 has no break, so it falls through to case 1 and both add to index 0.
				case 0 : 
				case 1 : runState[0] += rset.getInt(1);break;
				case 2 : runState[1] = rset.getInt(1);break;
				case 3 : runState[2] = rset.getInt(1);break;
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(session);
		}
		return runState;
	}

	/**
	 * Stores the requirement's rich-text description and, when reqImpact is above 0, flags the
	 * linked cases as impacted. Both happen in one transaction, committed at the end.
	 */
	@Override
	public void saveReqContent(Integer reqId, Integer reqImpact,Integer projectId, String content) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Only the description column is written; the other fields are kept.
			String sql = "update "+database+".requirement set description=? where rqid=? and project_Id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, content);
			pstmt.setInt(2, reqId);
			pstmt.setInt(3, projectId);
			pstmt.execute();
			
			//需求影响用例库
			if(reqImpact > 0){
				List<Integer> reqIdList = new ArrayList<Integer>(1);
				reqIdList.add(reqId);
				reqImpactCase(reqIdList,projectId,conn);
			}
			
			conn.commit();
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * Stores an uploaded document in the default1 column, which the read methods report as
	 * hasWord, and optionally flags linked cases as impacted, in one transaction. A file that does
	 * not exist stores an empty stream of length 0.
	 */
	@Override
	public void saveWordReqContent(Integer reqId, Integer reqImpact,Integer projectId, File wordFile) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		InputStream in = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "update "+database+".requirement set default1=? where rqid=? and project_Id=?";
			pstmt = conn.prepareStatement(sql);
			if (wordFile.exists()) {
				try {
					in = new BufferedInputStream(new FileInputStream(wordFile));
					// available() on a freshly opened file stream gives the bytes left in the
					// file, which is used as the stream length.
					pstmt.setBinaryStream(1, in, in.available());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					pstmt.setBinaryStream(1, null, 0);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				pstmt.setBinaryStream(1, null, 0);
			}
			pstmt.setInt(2, reqId);
			pstmt.setInt(3, projectId);
			
			pstmt.execute();
			
			//需求影响用例库
			if(reqImpact > 0){
				List<Integer> reqIdList = new ArrayList<Integer>(1);
				reqIdList.add(reqId);
				reqImpactCase(reqIdList,projectId,conn);
			}
			conn.commit();
		} catch (Exception e) {
			throw e;
		} finally {
			// The stream is closed only after execute, since the driver reads it while the update
			// runs.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * Returns the description text, or an empty string when the requirement does not exist or has
	 * no description.
	 */
	@Override
	public String getReqContent(Integer reqId, Integer projectId)
			throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String content = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			
			String sql = "select description from "+database+".requirement where rqid=? and project_Id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				content = rset.getString(1);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return content == null ? "" : content;
	}

	/**
	 * Builds a DBCP BasicDataSource for the MySQL driver. Only the driver class, user name,
	 * password and URL are copied from the properties onto the returned object.
	 */
	private DataSource setupDataSource() throws Exception {   
		BasicDataSource ds = new BasicDataSource();      
		Properties props = new Properties();  
		props.setProperty("driverClassName","com.mysql.jdbc.Driver");
		props.setProperty("maxActive", "10");
		props.setProperty("maxIdle", "20");
		props.setProperty("minIdle","5");
		props.setProperty("initialSize","10");
		props.setProperty("maxWait","-1");
		props.setProperty("url","jdbc:mysql://192.168.1.106/testcenter?useUnicode=false&characterEncoding=gb2312");
		props.setProperty("username", "root");
		props.setProperty("password", "PASSWORD_PLACEHOLDER");
		BasicDataSourceFactory.createDataSource(props);
		ds.setDriverClassName(props.getProperty("driverClassName"));      
		ds.setUsername(props.getProperty("username"));      
		ds.setPassword(props.getProperty("password"));      
		ds.setUrl(props.getProperty("url"));
		return ds;  
	}
	
	/**
	 * Writes the lock type and lock user of one requirement without reading the current lock
	 * first. The JSON must hold projectId, RQID, rqLockType and rqLockUser, and the change is
	 * committed at once.
	 */
	@Override
	public synchronized void upLock(JSONObject paramObj) throws Exception{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			Integer projectId = paramObj.getInt("projectId");
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "update "+database+".requirement set RQ_LOCK_TYPE = ?, RQ_LOCK_USER = ? where rqid=? and project_Id=?";
			pstmt = conn.prepareStatement(sql);
			// The lock type is bound as a string from the JSON and converted by the database.
			pstmt.setString(1, paramObj.getString("rqLockType"));
			pstmt.setString(2, paramObj.getString("rqLockUser"));
			pstmt.setInt(3, paramObj.getInt("RQID"));
			pstmt.setInt(4, paramObj.getInt("projectId"));
			pstmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * Returns {rqLockType, rqLockUser} for the requirement, or an empty object when it does not
	 * exist. The schema is built as "testcenter_" plus the project id.
	 */
	@Override
	public JSONObject getLockByReqId(JSONObject paramObj) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject obj = new JSONObject();
		try {
			
			session = openSession();
			conn = session.connection();
			String sql = "SELECT RQ_LOCK_Type,RQ_LOCK_USER FROM testcenter_"+paramObj.getInt("projectId")+".requirement where PROJECT_ID = ? and RQID = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, paramObj.getInt("projectId"));
			pstmt.setInt(2, paramObj.getInt("RQID"));
			rset = pstmt.executeQuery();
			if (rset.next()) {
				obj.put("rqLockType", rset.getString(1));
				// A null lock user is returned as an empty string.
				obj.put("rqLockUser", rset.getString(2) == null ? "" : rset.getString(2));
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return obj;
	}

	/**
	 * Creates a saved filter when its id is 0 or less, or renames it otherwise, then inserts all
	 * given conditions under it. Existing conditions are not removed here; deleteReqFilter with a
	 * type other than 0 clears only conditions. Returns the filter id, or 0 when the insert
	 * returned no generated key.
	 */
	@Override
	public synchronized Integer addReqFilter(ReqFilter reqFilter,List<ReqFilterCondition> condtionList) throws SQLException {
		Integer filterId = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		try {
			String database = setDatabase(reqFilter.getProjectId());
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = null;
			if(reqFilter.getId() > 0){//更新
				sql = "update "+database+".requirement_filter set filter_Name = ? where id=?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, reqFilter.getFilterName());
				pstmt.setInt(2, reqFilter.getId());
				pstmt.executeUpdate();
				filterId = reqFilter.getId();
			}else{//创建
				sql = "insert into "+database+".requirement_filter (project_Id,filter_Name,userId) values (?,?,?)";
				// The id comes from the table's generated key, not from the system counter.
				pstmt = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
				pstmt.setInt(1, reqFilter.getProjectId());
				pstmt.setString(2, reqFilter.getFilterName());
				pstmt.setInt(3, reqFilter.getUserId());
				pstmt.execute();
				rSet = pstmt.getGeneratedKeys();
				if(rSet.next()){
					filterId = rSet.getInt(1);
				}
			}
			log.debug("...........filterId:"+filterId);
			//插入条件
			sql = "insert into "+database+".requirement_filter_condition (rq_filter_id,column_name,column_index,filterType,filterValue,filterFlag,showFlag) values (?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			for(ReqFilterCondition condition : condtionList){
				pstmt.setInt(1, filterId);
				pstmt.setString(2, condition.getColumnName());
				pstmt.setInt(3, condition.getColumnIndex());
				pstmt.setString(4, condition.getFilterType());
				// Every ampersand in the stored value becomes a single quote: "a&b&" is stored as
				// "a'b'".
				pstmt.setString(5, condition.getFilterValue().replaceAll("&", "'"));
				pstmt.setInt(6, condition.getFilterFlag());
				pstmt.setInt(7, condition.getShowFlag());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return filterId;
	}

	/**
	 * Always deletes the conditions of the listed filters. With type 0 it also deletes the filters
	 * themselves, so another type keeps the filters but leaves them without conditions.
	 */
	@Override
	public synchronized void deleteReqFilter(List<ReqFilter> filterList,int type,Integer projectId) throws SQLException {
		Integer filterId = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "delete from "+database+".requirement_filter_condition where rq_filter_id = ?";
			pstmt = conn.prepareStatement(sql);
			for(ReqFilter filter : filterList){
				pstmt.setInt(1, filter.getId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			if(type == 0){
				sql = "delete from "+database+".requirement_filter where id = ?";
				pstmt = conn.prepareStatement(sql);
				for(ReqFilter filter : filterList){
					pstmt.setInt(1, filter.getId());
					pstmt.addBatch();
				}
				pstmt.executeBatch();
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * Returns the id and name of each filter saved by the user, or null when there are none, so
	 * callers must check for null.
	 */
	@Override
	public Vector<ReqFilter> loadReqFilter(Integer projectId,Integer userId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Vector<ReqFilter> vc = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sql = "select id,filter_Name from "+database+".requirement_filter where project_Id = ? and userId = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, userId);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				if(vc == null){
					vc = new Vector<ReqFilter>();
				}
				ReqFilter filter = new ReqFilter();
				filter.setId(rSet.getInt(1));
				filter.setFilterName(rSet.getString(2));
				vc.add(filter);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return vc;
	}

	/**
	 * Returns the stored conditions of a filter in table order, or null when it has none. Values
	 * come back as stored, with the apostrophes written by addReqFilter.
	 */
	@Override
	public Vector<ReqFilterCondition> queryFilterConditionByFilterId(Integer filterId, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Vector<ReqFilterCondition> vc = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sql = "select column_name,column_index,filterType,filterValue,filterFlag,showFlag from "+database+".requirement_filter_condition where rq_filter_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, filterId);
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				if(vc == null){
					vc = new Vector<ReqFilterCondition>();
				}
				ReqFilterCondition condition = new ReqFilterCondition();
				condition.setColumnName(rSet.getString(1));
				condition.setColumnIndex(rSet.getInt(2));
				condition.setFilterType(rSet.getString(3));
				condition.setFilterValue(rSet.getString(4));
				condition.setFilterFlag(rSet.getInt(5));
				condition.setShowFlag(rSet.getInt(6));
				vc.add(condition);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rSet, pstmt, conn, session);
		}
		return vc;
	}


	/**
	 * 根据项目ID和筛选条件获取需求列表
	 * condtionArr[0]：普通过滤条件
	 * condtionArr[1]：自定义属性过滤条件
	 * @param condtionArr
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Vector<ReqBean> getRequirementByFilterCondtion(String[] condtionArr,List<String> values,Integer projectId) 
		throws SQLException{
		// Runs a filtered requirement query. condtionArr[0] is appended to the requirement query,
		// and condtionArr[1] to a query on the attribute values, which is inner-joined so both
		// must match. values fill every placeholder in the combined SQL in order, those of
		// condtionArr[0] first. Results are ordered by tier. Errors are printed and yield the rows
		// read so far.
		Vector<ReqBean> vc = new Vector<ReqBean>();
		Session session = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		StringBuffer baseSQL = new StringBuffer();  //普通过滤SQL语句
		StringBuffer customSQL = new StringBuffer();  //自定义属性过滤SQL语句
		StringBuffer sql = new StringBuffer();
		
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();

			baseSQL.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,")
					.append("tier,created_date,rq_lock_type,rq_lock_user from ")
					.append(database).append(".requirement where project_id=")
					.append(projectId);
			
			// Both array entries must be non-null; an empty string means no condition of that
			// kind.
			if(condtionArr[0].length()>0){
				baseSQL.append(condtionArr[0]); 	//拼接普通过滤条件
			}
			
			if(condtionArr[1].length()>0){
				customSQL.append("SELECT  RQID FROM ").append(database).append(".requirement_attribute_value where project_Id = ").append(projectId).append(condtionArr[1]);   //拼接自定义属性过滤条件	
			}
			
			sql.append("select a.* from (")
			.append(baseSQL).append(") a");
			// Without attribute conditions the join is skipped and only the base filter applies.
			if(customSQL.length()>0){
				sql.append(" inner join (").append(customSQL).append(") b on a.rqid = b.RQID");
			}
			// Tier ordering lists each parent before its children, since a child's tier starts
			// with the parent's.
			sql.append(" order by tier");
			log.debug(sql.toString());
			stmt = conn.prepareStatement(sql.toString());
			// Placeholders are numbered from 1 across the whole statement, in the order they
			// appear in the text.
			for (int i = 0; i < values.size(); i++) stmt.setString(i + 1, values.get(i));
			rSet = stmt.executeQuery();
			
			new RequirementTreeNode();
			while (rSet.next()) {
				ReqBean req = new ReqBean();
				req.setReqid(rSet.getInt("rqid"));
				req.setName(rSet.getString("name"));
				req.setLevel(rSet.getInt("level"));
				req.setParentId(rSet.getInt("parent_id"));
				req.setRqChildNO(rSet.getInt("rq_child_no"));
				req.setOrderId(rSet.getInt("rq_order_id"));
				req.setTier(rSet.getString("tier"));
				req.setCreateDate(rSet.getDate("created_date"));
				req.setLockType(rSet.getInt("rq_lock_type"));  //锁定状态 
	            req.setRqLockUser(rSet.getString("rq_lock_user"));  //锁定人
	            
				vc.add(req);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			closeSession(rSet, stmt, conn, session);
		}
		return vc;
	}
	
	/**
	 * 查询需求
	 * @param tierList
	 * @param projectId
	 * @return
	 */
	@Override
	public Vector<ReqBean> getRequirementTreeMapByTier(List<String> tierList,Integer projectId) throws SQLException {
		
		// Loads the requirements whose tier equals one of tierList and links them into trees. Rows
		// are read by ascending parent_id. A row becomes a root in the returned list when its
		// parent is not among the rows read so far, and is attached to its parent otherwise. The
		// map only lives for the duration of the call.
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Connection conn = null;	
		Vector<ReqBean> list = new Vector<ReqBean>();
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			Map<Integer,ReqBean> treeMap = new HashMap<Integer,ReqBean>();
			StringBuffer sql = new StringBuffer();
			sql.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,")
					.append("tier,created_date from ")
					.append(database).append(".requirement where project_id=?");
			
			// With an empty tierList len is -1, no tier condition is added, and every requirement
			// of the project is read.
			int len = tierList.size()-1;
			for(int i=0;i<=len;i++){
				if(i==0){
					sql.append(" and (tier = ?");
				}else{
					sql.append(" or tier = ?");
				}
				if(i==len){
					sql.append(")");
				}
			}
			
			// Sorting by parent id lets many parents be read before their children; a child read
			// before its parent ends up as a root of its own.
			sql.append(" order by parent_id");
			log.debug(new StringBuilder(".....sql:").append(sql.toString()).toString());
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			for(int i=0;i<=len;i++){
				pstmt.setString(i+2, tierList.get(i));
			}
			rSet = pstmt.executeQuery();
			ReqBean parentBean;
			while(rSet.next()){
				ReqBean req = new ReqBean();
				req.setReqid(rSet.getInt("rqid"));
				req.setName(rSet.getString("name"));
				req.setLevel(rSet.getInt("level"));
				req.setParentId(rSet.getInt("parent_id"));
				req.setRqChildNO(rSet.getInt("rq_child_no"));
				req.setOrderId(rSet.getInt("rq_order_id"));
				req.setTier(rSet.getString("tier"));
				req.setCreateDate(rSet.getDate("created_date"));
				if(!treeMap.containsKey(req.getParentId())){
					treeMap.put(req.getReqid(), req);
					list.add(req);
				}else{
					// Only rows placed in the map can be parents, so the map holds every row read
					// whether it was a root or attached.
					parentBean = treeMap.get(req.getParentId());
					if(parentBean != null){
						parentBean.setChild(req);
						treeMap.put(req.getReqid(), req);
					}
				}
				
			}
			treeMap.clear();
			treeMap = null;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		}finally{
			this.closeSession(rSet, pstmt, conn, session);
		}
		return list;
	}
	
	/**
	 * 给需求树填充子需求
	 * @param reqBeanList
	 * @param keyMap
	 * @param projectId
	 * @throws SQLException
	 */
	@Override
	public void fillRequirementTree(List<ReqBean> reqBeanList,Map<Integer,ReqBean> keyMap,Integer projectId)
		throws SQLException{
		// Hangs each requirement of reqBeanList under its ancestors. If the parent is in keyMap,
		// the requirement is attached there and removed from the list. Otherwise its ancestors are
		// fetched one by one up to the top level, registered in keyMap and chained, and the
		// requirement stays in the list. Errors are printed, not thrown.
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			
			// One statement is prepared here and reused by getReqBeanById for every ancestor
			// fetched.
			String sql = new StringBuilder("select rqid,name,rq_child_no,rq_order_id,level,parent_id,")
					.append("tier,created_date from ")
					.append(database).append(".requirement where project_id=? and rqId = ?").toString();
			pstmt = conn.prepareStatement(sql);
			
			ReqBean parentReq = null;
			ReqBean req = null;
			for(int i=0;i<reqBeanList.size();i++){
				req = reqBeanList.get(i);
				if(!keyMap.containsKey(req.getParentId())){
					parentReq = req;
					// The climb stops only at parent id 0; each fetched ancestor becomes the child
					// holder of the next one up.
					while(parentReq.getParentId() > 0){
						parentReq = getReqBeanById(parentReq.getParentId(),projectId,pstmt);
						keyMap.put(parentReq.getReqid(), parentReq);
						parentReq.setChild(req);
						req = parentReq;
					}
				}else{
					keyMap.get(req.getParentId()).setChild(req);
					// remove(i--) keeps the index on the element that moved into position i:
					// removing at 2 of 5 shifts the old element 3 to 2, which the next pass reads.
					reqBeanList.remove(i--);
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			this.closeSession(rSet, pstmt, conn, session);
		}
	}
	
	/**
	 * 根据需求ID查询需求
	 * @param reqId
	 * @param projectId
	 * @param pstmt
	 * @return
	 * @throws SQLException
	 */
	private ReqBean getReqBeanById(Integer reqId,Integer projectId,PreparedStatement pstmt) 
		throws SQLException{
		// Expects the requirement to exist: without a row, the column reads after next() throw an
		// SQLException.
		pstmt.setInt(1, projectId);
		pstmt.setInt(2, reqId);
		ResultSet rSet = pstmt.executeQuery();
		rSet.next();
		ReqBean req = new ReqBean();
		req.setReqid(rSet.getInt("rqid"));
		req.setName(rSet.getString("name"));
		req.setLevel(rSet.getInt("level"));
		req.setParentId(rSet.getInt("parent_id"));
		req.setRqChildNO(rSet.getInt("rq_child_no"));
		req.setOrderId(rSet.getInt("rq_order_id"));
		req.setTier(rSet.getString("tier"));
		req.setCreateDate(rSet.getDate("created_date"));
		rSet.close();
		return req;
	}

	/**
	 * 获取需求名是否存在重复
	 *
	 * @param name
	 * @param parentId
	 * @param projectId
	 * @return true 重复; false 不重复
	 * @throws SQLException
	 */
	@Override
	public boolean isReqNameExist(String name, Integer parentId, Integer projectId) throws SQLException {
		// True when a sibling under parentId already has exactly this name; names under other
		// parents do not count.
		Session session = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        boolean flag = false;
        try {
            String  database = setDatabase(projectId);
            session = openSession();
            conn = session.connection();
            String sql = "SELECT name FROM "+database+".requirement r where project_Id=? and parent_Id=? and name=?";
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, projectId);
            stmt.setInt(2, parentId);
            stmt.setString(3, name);
            rset = stmt.executeQuery();
            if(rset.next()){
                flag = true;
            }

        } catch (SQLException ex) {
            throw ex;
        }finally{
            this.closeSession(rset, stmt, conn, session);
        }
        return flag;
	}

	/**
	 * 获取需求名或需求编号是否存在重复
	 *
	 * @param name
	 * @param codeName
	 * @param parentId
	 * @param projectId
	 * @param reqId
	 * @return 0 不重复; 1 名称重复; 2 编号重复
	 * @throws SQLException
	 */
	@Override
	public int isReqNameCodeExist(String name, String codeName, Integer parentId, Integer projectId, int reqId)
		throws SQLException {
		// Returns 1 when a sibling already has the name, otherwise 2 when a sibling already uses
		// the code stored in default5, otherwise 0. The name check returns first, so a clash on
		// both reports 1.
		Session session = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        int flag = 0;
        try {
            String  database = setDatabase(projectId);
            session = openSession();
            conn = session.connection();
            String sql = "SELECT name FROM "+database+".requirement r where project_Id=? and parent_Id=? and name=?";
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, projectId);
            stmt.setInt(2, parentId);
            stmt.setString(3, name);
            rset = stmt.executeQuery();
            if(rset.next()){
                flag = 1;
                return flag;
            }
            // The requirement code lives in default5, the same column selReqCodeExist and
            // isReqNumExist check.
            sql = "SELECT default5 FROM "+database+".requirement r where project_Id=? and parent_Id=? and default5=?";
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, projectId);
            stmt.setInt(2, parentId);
            stmt.setString(3, codeName);
            rset = stmt.executeQuery();
            if(rset.next()){
                flag = 2;
            }
        } catch (SQLException ex) {
            throw ex;
        }finally{
            this.closeSession(rset, stmt, conn, session);
        }
        return flag;
	}

	/**
	 * 根据版本ID加载需求（需求ID、需求名称），无记录时返回null
	 * @param projectId
	 * @param versionId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public List<Object[]> loadReqByVersionId(Integer projectId, Integer versionId) throws SQLException {
		// Returns [req_id, req_name] pairs of the requirements in a plan version, or null when the
		// version has none. The inner query orders by req_version_number descending; that column
		// is selected but not returned.
		List<Object[]> list = null;
		Session session = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            String  database = setDatabase(projectId);
            session = openSession();
            conn = session.connection();
            String sql = "select * from (SELECT req_id,req_name,req_version_number FROM "+database
            		+".plan_version_req a where project_id = ? and version_id = ? order by req_version_number desc) tmp";
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, projectId);
            stmt.setInt(2, versionId);
            rset = stmt.executeQuery();
            while(rset.next()){
                if(list == null){
                    list = new ArrayList<Object[]>();
                }
                list.add(new Object[]{Integer.valueOf(rset.getInt(1)), rset.getString(2)});
            }
        } catch (SQLException ex) {
            log.error(ex.getMessage());
            throw ex;
        }finally{
            this.closeSession(rset, stmt, conn, session);
        }
        return list;
	}


	/**
	 * 需求上移
	 * @param param
	 * @throws SQLException
	 */
	@Override
	public void reqMoveUp(JSONObject param) throws SQLException{
		// Moves a requirement one place up by swapping rq_order_id with the sibling just before
		// it, in one transaction. It does nothing for the first sibling. Example: A at order 2 and
		// B at order 3; moving B up gives B order 2 and A order 3. The sibling list comes from
		// getRequirementByPrentId, which opens its own session outside this transaction.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		int projectId = param.getInt("projectId");
		try {
			Requirement requirement = getRequirementById(projectId, param.getInt("id"));
			// The neighbour is found by position in the list sorted by rq_order_id, so the swap
			// also works when orders have gaps.
			Vector<Requirement> list = getRequirementByPrentId(requirement.getParentId(),"",projectId);
			Requirement firstReq = null;
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).getRqid().intValue() == requirement.getRqid().intValue()){
					firstReq = i > 0 ? list.get(i-1) : null;
					break;
				}
			}
			if(firstReq == null){
				return;
			}
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Each requirement receives the other's old order; the values were read before either
			// update, so the order of the two updates does not matter.
			updateRequirement(param.getInt("id"), projectId, conn, firstReq.getOrderId());
			updateRequirement(firstReq.getRqid(), projectId, conn, requirement.getOrderId());
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		}finally{
			this.closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * 需求下移
	 * @param param
	 * @throws SQLException
	 */
	@Override
	public void reqMoveDown(JSONObject param) throws SQLException{
		// Mirror of reqMoveUp: swaps rq_order_id with the next sibling, and does nothing for the
		// last one.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		int projectId = param.getInt("projectId");
		try {
			Requirement requirement = getRequirementById(projectId, param.getInt("id"));
			Vector<Requirement> list = getRequirementByPrentId(requirement.getParentId(),"",projectId);
			Requirement lastReq = null;
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).getRqid().intValue() == requirement.getRqid().intValue()){
					lastReq = i + 1 < list.size() ? list.get(i+1) : null;
					break;
				}
			}
			if(lastReq == null){
				return;
			}
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			updateRequirement(requirement.getRqid(), projectId, conn, lastReq.getOrderId());
			updateRequirement(lastReq.getRqid(), projectId, conn, requirement.getOrderId());
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		}finally{
			this.closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * 修改需求的order_id
	 * @param id
	 * @param projectId
	 * @param conn
	 * @param orderId
	 * @throws SQLException
	 */
	private void updateRequirement(int id,int projectId,Connection conn,int orderId) throws SQLException{
		// Writes one rq_order_id on the caller's connection; nothing is committed here.
		String database = setDatabase(projectId);
		String sql = "update "+database+".requirement set rq_order_id = ? where rqid=? and project_id=?";
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, orderId);
		pstmt.setInt(2, id);
		pstmt.setInt(3, projectId);
		pstmt.executeUpdate();
	}
	
	/**
	 * 需求左移
	 * @param json
	 * @return
	 * @throws SQLException
	 */
	@Override
	public JSONObject reqMoveLeft(JSONObject json) throws SQLException{
		// Moves a requirement one level up so that it becomes the sibling right after its former
		// parent, carrying its subtree. The parent must exist, so top-level requirements cannot be
		// moved. In one transaction it adjusts both child counts, gives the requirement a new
		// tier, order and parent, rewrites its descendants' tiers, closes the gap among its old
		// siblings and opens a slot after the former parent.
		int projectId = json.getInt("projectId");
		JSONObject returnJson = new JSONObject();
		String sql = "";
		String currentTier = "";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			String database = setDatabase(projectId);
			Requirement req_current = getRequirementById(projectId,json.getInt("id"));
			// Descendants are found by tier prefix before any tier changes, so the old prefix
			// still matches.
			Vector<Requirement> req_childList = queryRequirementByTierAndProjectId(req_current.getTier(),projectId);
			Requirement req_parent = getRequirementById(projectId,req_current.getParentId());
			// When the parent is at the top level its parent id is 0 and this returns null; the
			// new tier is then taken at the root level.
			Requirement req_update_parent = getRequirementById(projectId,req_parent.getParentId());
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// getReqTier returns the next free tier under the grandparent's tier, or under "" for
			// the root level.
			currentTier = getReqTier("requirement", req_update_parent==null?"":req_update_parent.getTier(), conn, new Integer(projectId));
			sql = new StringBuilder("update ").append(database).append(".requirement set rq_child_no = rq_child_no-1 ")
					.append("where rqid = ").append(req_parent.getRqid()).append(" and project_id=").append(projectId).toString();
			pstmt = updateRequirement(sql, conn);
			if(req_update_parent != null){
				sql = new StringBuilder("update ").append(database).append(".requirement set rq_child_no = rq_child_no+1 ")
						.append("where rqid = ").append(req_update_parent.getRqid()).append(" and project_id=").append(projectId).toString();
				updateRequirement(sql, conn);
			}
			
			// The requirement lands right after its former parent: parent at order 2 gives order
			// 3.
			sql = new StringBuilder("update ").append(database).append(".requirement set rq_order_id=")
					.append(req_parent.getOrderId()+1).append(",")
					.append("tier='").append(currentTier).append("',parent_id=")
					.append(req_parent.getParentId()).append(" ")
					.append("where rqid=").append(req_current.getRqid())
					.append(" and project_id=").append(projectId).toString();
			
			updateRequirement(sql, conn);
			
			// Each descendant keeps its path below the moved node: old tier "001002" and new tier
			// "003" turn "001002004" into "003004".
			for (Requirement requirement : req_childList) {
				int len = req_current.getTier().length();
				// The first len characters equal the old tier, so replace swaps the whole prefix
				// and the rest of the string is appended unchanged.
				String _tier = requirement.getTier().substring(0, len).replace(req_current.getTier(), 
									currentTier)+requirement.getTier().substring(len);
				sql = new StringBuilder("update ").append(database).append(".requirement set tier='")
						.append(_tier).append("' where rqid=").append(requirement.getRqid())
						.append(" and project_id=").append(projectId).toString();
				updateRequirement(sql, conn);
			}
			
			// Uses the old parent id and old order read before the updates, closing the gap among
			// the former siblings.
			sql = new StringBuilder("update ").append(database).append(
					".requirement set rq_order_id=rq_order_id-1 where parent_id=").append(
							req_current.getParentId()).append(" and rq_order_id>").append(req_current.getOrderId())
					.append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			
			// Excluding the moved row keeps it at parent order + 1 while the grandparent's other
			// children after the parent move down: old orders 3 and 4 become 4 and 5.
			sql = new StringBuilder("update ").append(database).append(
					".requirement set rq_order_id=rq_order_id+1 where rqid<>").append(req_current.getRqid())
					.append(" and parent_id=").append(req_parent.getParentId()).append(" and rq_order_id>")
					.append(req_parent.getOrderId()).append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		}finally{
			this.closeSession(null, pstmt, conn, session);
		}
		return returnJson;
	}
	
	/**
	 * 修改需求树
	 * @param sql
	 * @param conn
	 * @return PreparedStatement
	 * @throws SQLException
	 */
	private PreparedStatement updateRequirement(String sql,Connection conn) throws SQLException{
		// Runs one complete SQL string on the caller's connection and returns the statement;
		// reqMoveLeft keeps the first one so its finally block closes it.
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.executeUpdate();
		return pstmt;
	}
	
	/**
	 * 需求右移
	 * @param json
	 * @return
	 * @throws SQLException
	 */
	@Override
	public JSONObject reqMoveRight(JSONObject json) throws SQLException{
		// Moves a requirement one level down, making it the last child of the sibling just before
		// it, together with its subtree. The first sibling is left unchanged. In one transaction
		// it adjusts both child counts, closes the gap among the old siblings, sets the new
		// parent, order and tier, then rewrites descendant tiers by prefix.
		int projectId = json.getInt("projectId");
		JSONObject returnJson = new JSONObject();
		String sql = "";
		String currentTier = "";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			String database = setDatabase(projectId);
			Requirement req_current = getRequirementById(projectId,json.getInt("id"));
			Vector<Requirement> req_childList = queryRequirementByTierAndProjectId(req_current.getTier(),projectId);
			Vector<Requirement> req_bortherList = getRequirementByPrentId(req_current.getParentId(), "", projectId);
			int index = -1;
			// index points at the previous sibling in rq_order_id order; it stays below 0 when the
			// requirement is first, or when it is not found among the siblings.
			for (int i = 0; i < req_bortherList.size(); i++) {
				if(req_bortherList.get(i).getRqid().intValue() == req_current.getRqid().intValue()){
					index = i-1;break;
				}
			}
			if(index < 0){
				return returnJson;
			}
			Requirement req_parent = req_bortherList.get(index);
			// The new parent's current children decide the new order.
			Vector<Requirement> req_lastBortherList = getRequirementByPrentId(req_parent.getRqid(), "", projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// The new tier is the next free tier under the new parent's tier.
			currentTier = getReqTier("requirement", req_parent.getTier(), conn, new Integer(projectId));
			// A top-level requirement has no former parent row to decrement.
			if(req_current.getParentId() != 0){
				sql = new StringBuilder("update ").append(database).append(".requirement set rq_child_no = rq_child_no-1 ")
						.append("where rqid = ").append(req_current.getParentId()).append(" and project_id=").append(projectId).toString();
				updateRequirement(sql, conn);
			}
			sql = new StringBuilder("update ").append(database).append(".requirement set rq_child_no = rq_child_no+1 ")
					.append("where rqid = ").append(req_parent.getRqid()).append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			sql = new StringBuilder("update ").append(database).append(".requirement set rq_order_id = rq_order_id-1 ")
					.append("where parent_id = ").append(req_current.getParentId()).append(" and rq_order_id>")
					.append(req_current.getOrderId()).append(" and project_id=").append(projectId).toString();
			updateRequirement(sql, conn);
			
			// Example: if the new parent already has 3 children, the moved requirement gets order
			// 4.
			sql = new StringBuilder("update ").append(database).append(".requirement set rq_order_id=")
					.append(req_lastBortherList.size()+1).append(",")
					.append("tier='").append(currentTier).append("',parent_id=")
					.append(req_parent.getRqid()).append(" ")
					.append("where rqid=").append(req_current.getRqid())
					.append(" and project_id=").append(projectId).toString();
			
			updateRequirement(sql, conn);
			
			// Same prefix rewrite as reqMoveLeft, from the old tier to the tier under the new
			// parent.
			for (Requirement requirement : req_childList) {
				int len = req_current.getTier().length();
				String _tier = requirement.getTier().substring(0, len).replace(req_current.getTier(), 
									currentTier)+requirement.getTier().substring(len);
				sql = new StringBuilder("update ").append(database).append(".requirement set tier='")
						.append(_tier).append("' where rqid=").append(requirement.getRqid())
						.append(" and project_id=").append(projectId).toString();
				updateRequirement(sql, conn);
			}
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		}finally{
			this.closeSession(null, pstmt, conn, session);
		}
		return returnJson;
	}

    /**
     * Lists every descendant of a tier: the pattern needs at least three more characters after the
     * prefix, so "001" matches "001004" and "001004002" but not "001" itself. Results come in
     * rq_order_id order, and the session is released before returning.
     */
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
        // Three underscores each match exactly one character in LIKE, and the percent sign allows
        // any longer suffix.
        pstmt.setString(1, tier + "___%");
        rs = pstmt.executeQuery();
        while (rs.next()) {
            Requirement e = new Requirement();
            e.setTier(rs.getString("tier"));
            e.setRqid(rs.getInt("rqid"));
            vectors.add(e);
        }
        closeSession(rs, pstmt, conn, session);
        return vectors;
    }

    /**
     * Marks a requirement as reviewed when it has no review record with status 0 or 2. It then
     * sets review to 2 and writes a history row with the Chinese field labels used by fillModel,
     * and returns true. With such a record it changes nothing and returns false. SQL errors are
     * logged and the status decided so far is returned.
     */
    @Override
    public boolean checkReviewStatus(int reqId, int projectId) throws Exception {
        boolean checkedStatus = true;
        Session session = null;
        Connection conn = null;

        StringBuffer sbSQL = new StringBuffer();
        String database = setDatabase(projectId);
        // The requirement and project ids are ints, so only digits enter the SQL text.
        sbSQL.append(" select count(review.status) num from  " + database + ".tc_req_review review");
        sbSQL.append(" where review.project_id = " + projectId);
        sbSQL.append(" and review.fk_rq_id =  " + reqId);
        sbSQL.append(" and review.status in (0,2)");
        Statement stmt = null;
        PreparedStatement hisPstmt = null;
        ResultSet rSet = null;
        try {
            // A history key is reserved before the check, so it is used up even when no history
            // row is written.
            int pkId = sysdao.increaseTranIndex("reqhis", projectId);
            session = openSession();
            conn = session.connection();
            stmt = conn.createStatement();
            rSet = stmt.executeQuery(sbSQL.toString());
            log.debug("SQL checkReviewStatus" + sbSQL.toString());
            // Only the first row of the count is read; the break leaves the loop at once.
            while (rSet.next()) {
                if (rSet.getInt("num") > 0) {
                    checkedStatus = false;
                }
                break;
            }
            if (checkedStatus) {
                RequirementTreeNode node = new RequirementTreeNode();
                node.setRqid(reqId);
                node.setProjectId(projectId);
                node.setReview(2);
                // Flag 5 makes updateRequirementStatus write the review column from
                // node.getReview().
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
                // The author comes from the username field inherited from CommanDAO.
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

    /**
     * Updates one status column of a requirement on the caller's connection. Flag 3 writes
     * priority, 4 writes type and 5 writes review, each taken from the node. Example: flag 5 with
     * review 2 gives "update <db>.requirement set  review = 2 where project_id=… and rqid =…". The
     * statement is closed in the finally block, and a failure is logged and rethrown.
     */
    @Override
    public void updateRequirementStatus(int flag, RequirementTreeNode node, Connection conn) throws Exception {
        Statement stmt = null;
        String database = setDatabase(node.getProjectId());
        StringBuffer sbSQL = new StringBuffer();
        sbSQL.append(" update " + database + ".requirement set ");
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
            // Any other flag leaves the SET clause empty, so the statement fails with an
            // SQLException.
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
            throw ex;
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Saves an edited requirement together with one history row per entry of vecReqHis, in one
     * transaction. Nothing is written when vecReqHis is null or empty, and true is still returned.
     */
    @Override
    public boolean updateRequirementToDB(RequirementTreeNode node, Vector vecReqHis) throws Exception {
        Session session = null;
        Connection conn = null;
        Integer projectid = node.getProjectId();
        try {
            int pkId = 0;
            if (vecReqHis != null && vecReqHis.size() > 0) {
                // One history key per change, used in order by fillModel.
                pkId = sysdao.increaseTranLenIndex("reqhis", vecReqHis.size(), projectid.intValue());
                session = openSession();
                conn = session.connection();
                // The requirement update and the history rows run with auto-commit off and are
                // committed as one unit; any exception rolls back and is rethrown.
                conn.setAutoCommit(false);
                updateRequirement(node, conn, projectid);
                List<ReqHistoryModel> addReqList = new ArrayList<ReqHistoryModel>();
                HistoryModel hisModel = null;
                for (int i = 0; i < vecReqHis.size(); i++) {
                    hisModel = (HistoryModel) vecReqHis.get(i);
                    ReqHistoryModel model = fillModel(node, pkId++, hisModel);
                    addReqList.add(model);
                }
                // The history rows go in after the requirement update, on the same connection,
                // before the single commit.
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

    /**
     * Updates the main fields of a requirement on the caller's connection. When the stored risk
     * value (req_RBT) is non-zero, each linked scene's risk value is first scaled by new/old and
     * cut to two decimals. Example: old 4, new 6, scene 2.5 gives 3.75; old 3, new 1, scene 1
     * gives 0.33. The statement is closed in the finally block.
     */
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
            // The old value is read before the update, because the scaling needs the ratio of new
            // to old.
            String query = "select req_RBT from " + database + ".requirement where project_id=? and rqid=?";
            pst = conn.prepareStatement(query);
            pst.setInt(1, projectid);
            pst.setInt(2, node.getRqid());
            rset = pst.executeQuery();
            while (rset.next()) {
                // A null or empty stored value is treated as "0", which skips the scene scaling.
                oldRBT = rset.getString(1) == null ? "0" : rset.getString(1);
                oldRBT = oldRBT.equals("") ? "0" : oldRBT;
                break;
            }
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
                    // An empty new value becomes "0" so that Float.parseFloat does not fail;
                    // scenes then get 0.
                    if ("".equals(node.getReqRBT())) {
                        node.setReqRBT("0");
                    }
                    query = "update " + database + ".tc_req_scene set scene_RBT=? where project_id=? and pk_id=?";
                    pst = conn.prepareStatement(query);
                    for (String[] value : list) {
                        // Scenes whose value is "0" or empty keep it unchanged.
                        if (!"0".equals(value[1]) && !"".equals(value[1])) {
                            float newRBT = Float.parseFloat(node.getReqRBT()) / Float.parseFloat(oldRBT)
                                    * Float.parseFloat(value[1]);
                            BigDecimal bd = new BigDecimal(newRBT);
                            // ROUND_DOWN cuts toward zero instead of rounding: 0.3333 becomes 0.33
                            // and 3.759 becomes 3.75.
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
            // The covered column takes node.getStatus().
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

    /**
     * Batch-inserts history rows on the caller's connection without committing. Every row gets the
     * same timestamp, taken once at the start; the models' own dates are not used. The insert is
     * positional, like the one in saveReqAttributeInfo.
     */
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

    /**
     * Builds one history row from a field change. The change index chooses the Chinese field
     * label, from 0 for the name to 8 for the description; an index outside 0 to 8 leaves the
     * field name null. The key is supplied by the caller.
     */
    private ReqHistoryModel fillModel(RequirementTreeNode node, int pkId, HistoryModel hisModel) {
        ReqHistoryModel model = new ReqHistoryModel();
        model.setFkReqId(node.getRqid());
        model.setProjectId(node.getProjectId().intValue());
        model.setUserName(node.getUserName());
        model.setPkId(pkId);
        model.setInitValue(hisModel.getOldValue());
        model.setUpdateValue(hisModel.getNewValue());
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
            // For the description both old and new value are replaced with the same fixed marker
            // text, so the description itself is not copied into history.
            case 8:
                model.setUpdateField("描述");
                model.setInitValue("描述修改");
                model.setUpdateValue("描述修改");
                break;
            default:
                break;
        }
        return model;
    }

    /**
     * Opens a connection just for isReqName. The result is true when no requirement of the project
     * has this exact name.
     */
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

    /**
     * Returns true when the name is free in the whole project and false when any requirement
     * already uses it. An error while querying is printed and leaves the result true.
     */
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

    /**
     * Creates one requirement from a tree node. It takes a new key, stores it on the node and
     * inserts through the connection overload in a transaction. Any failure rolls back; an
     * SQLException is rethrown as is and any other exception is wrapped in one.
     */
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
            if (ex instanceof SQLException) throw (SQLException) ex;
            throw new SQLException(ex.getMessage(), ex);
        } finally {
            closeSession(null, null, conn, session);
        }
    }

    /**
     * Inserts the node as a requirement row and commits the given connection itself, so any
     * uncommitted work the caller did earlier on that connection is committed too. Both author and
     * created_user take userName, covered takes getStatus() and filename takes the accessory name.
     */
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
            throw sqle;
        } finally {
            closeSession(rSet, pst, null, null);
        }
    }

    /**
     * Delegates to the set DAO with a connection opened here and closes it afterwards.
     */
    @Override
    public Vector<String> getAllGroupName(Integer projectid) throws Exception {
        Vector<String> vc = null;
        Session session = openSession();
        Connection conn = session.connection();
        vc = setDAO.getAllGroupName(conn, projectid);
        closeSession(null, null, conn, session);
        return vc;
    }

    /**
     * Creates a test set named "Set" plus a fresh set_allset key and fills it with the named
     * cases, in one transaction. Each case is renamed with its position, "Login" at index 0
     * becoming "Login0", while its original name is kept in clazz. Returns false after rolling
     * back on any exception.
     */
    @Override
    public boolean addSetGuid(TestSet set, Vector<String> caseName, Integer projectid) {
        Session session = null;
        Connection conn = null;
        try {
            // The key only shapes the set name; setDAO.addLeaf stores the set.
            int tableId = sysdao.increaseTranIndex("set_allset", projectid.intValue());
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            String tablename = "Set" + tableId;
            set.setSetName(tablename);
            set.setTypeTest("allset_set");
            setDAO.addLeaf(set, conn, projectid);
            List<TestSet> tcs = new ArrayList<TestSet>();
            for (int j = 0; j < caseName.size(); j++) {
                // Case lookups run on the same connection, so they see the set already added
                // inside the transaction.
                tcs.add(tcdao.getCaseInfo(caseName.get(j), conn, projectid));
            }
            if (tcs != null && tcs.size() > 0) {
                int len = tcs.size();
                TestSet tc = null;
                for (int i = 0; i < len; i++) {
                    tc = tcs.get(i);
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
        return true;
    }

	/**
	 * <p>描述：需求场景和用例关联查询</p>
	 * @param reqid 需求id
	 * @param projectId  项目id
	 */
	@Override
	public List querySceneCase(String reqid ,Integer projectId)	throws Exception {
		// Lists the requirement's scenes with their cases as JSON objects. The left join keeps
		// scenes without cases: such a row has caseId 0, since getInt reads NULL as 0, and
		// caseName "". reqid must be numeric; parsing happens before the try block, so a
		// NumberFormatException reaches the caller. SQL errors are logged and the rows read so far
		// are returned.
		Session session = null;
		Connection conn = null;
		
		List list = new JSONArray();
		StringBuffer sbSQL= new StringBuffer();
		String strdatebase= setDatabase(projectId);
		
		sbSQL.append("select sc.fk_req_id,sc.scene_name,cs.pk_id,cs.table_name, ")
		.append(" cs.name,cs.case_RBT,cs.is_Invalidation,cs.auditing_state,cs.description")
		.append(" from (select fk_req_id,scene_name,pk_id from " + strdatebase+".tc_req_scene ")
		.append("where project_Id = " ).append(projectId).append(" and fk_req_id = ")
		.append(Integer.parseInt(reqid)).append(") sc")
		.append(" left join (select fk_scene_id,pk_id,table_name,name,case_RBT,is_Invalidation,auditing_state,description from "+strdatebase+".allcase where project_Id =").append(projectId)
		.append(") cs on sc.pk_id = cs.fk_scene_id").append(" order by sc.pk_id");
		
		Statement stmt = null;
		ResultSet rSet = null;
		try{
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rSet = stmt.executeQuery(sbSQL.toString());
			log.info("SQL querySceneCase" + sbSQL.toString());
			while (rSet.next()) {
				JSONObject map = new JSONObject();
				map.put("reqId", rSet.getInt("fk_req_id"));
				map.put("sceneName", rSet.getString("scene_name"));
				// pk_id here is the case's key from the allcase side of the join, not the scene's.
				map.put("caseId", rSet.getInt("pk_id"));
				map.put("caseName", rSet.getString("name")==null?"":rSet.getString("name"));
				map.put("caseDesc", rSet.getString("description"));
				map.put("caseRBT", rSet.getString("case_RBT"));
				map.put("isInvalidate", rSet.getInt("is_Invalidation"));
				map.put("audState", rSet.getString("auditing_state"));
				list.add(map);
			}
		}catch (SQLException sqle) {	
			log.error("SQL querySceneCase" + sbSQL.toString() + sqle.getMessage());
		} finally {
			try {
				if (rSet != null)
					rSet.close();
			} catch (Exception e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
			this.closeSession(null, null, conn, session);
		}
		return list;
	}
	
	/**
	 * 
	 * <p>描述：获取需求修改记录</p>
	 * @param rqid	需求id
	 * @param projectid 项目id
	 * @param update_date 修改日期
	 * @return
	 * @throws Exception
	 */
	@Override
	public Vector<String[]> getHistoryUpdate(int rqid,Integer projectid,String update_date) throws Exception {
		// Wraps the requirement id in a node and reads its history on a connection opened for the
		// call.
		Vector<String[]> vc = null;
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			RequirementTreeNode node=new RequirementTreeNode();
			node.setRqid(rqid);
			vc = this.getHistoryUpdate(node, conn,projectid,update_date);
		} finally {
			this.closeSession(null, null, conn, session);
		}
		return vc;

	}

	/**
	 * 
	 * <p>描述：获取需求修改记录</p>
	 * @param node 需求节点
	 * @param conn  connection
	 * @param projectId 项目id
	 * @param update_date 修改日期
	 * @return
	 * @throws Exception
	 */
	@Override
	public Vector<String[]> getHistoryUpdate(RequirementTreeNode node, Connection conn,Integer projectId,String update_date) throws Exception{
		// Returns the requirement's history rows as [field, old value, new value, author, date].
		// When update_date is given, only rows whose update_date equals it, parsed by MySQL's
		// TIMESTAMP(), are kept. The date is formatted by java.sql.Date.toString as yyyy-mm-dd.
		// SQL errors are printed and give the rows read so far.
		String database = setDatabase(projectId);
		PreparedStatement stmt = null;
		ResultSet rSet= null;
		StringBuffer sql = new StringBuffer();
		Vector<String[]> vector = new Vector<String[]>();
		try {
			// A null or empty date means every history row of the requirement.
			boolean hasDate = update_date != null && !"".equals(update_date);
			sql.append(" select update_field,initial_value,update_value,update_date,update_author from ").append(database).append(".tc_req_history where");
			if (hasDate)
			{
				sql.append(" update_date=TIMESTAMP(?)").append(" and ");
			}
			sql.append(" PROJECT_ID=").append(projectId).append(" and fk_req_id = ").append(node.getRqid());
			log.info(sql);
			stmt = conn.prepareStatement(sql.toString());
			if (hasDate) {
				stmt.setString(1, update_date);
			}
			rSet = stmt.executeQuery();
			while (rSet.next()) {
				String smallTitle = rSet.getString("update_field");
				String oldValue = rSet.getString("initial_value");
				String newValue = rSet.getString("update_value");
				String update_author = rSet.getString("update_author");
				java.sql.Date updateTime = rSet.getDate("update_date");
				String[] strArray = { smallTitle, oldValue, newValue,update_author,updateTime.toString() };
				vector.add(strArray);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			log.error("getHistoryUpdate error " + sqle);
		} finally {
			try {
				rSet.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return vector;
	}

	/**
	 * Deletes the history of a requirement, or only the rows with the given update date.
	 * deleteHistoryFromDB logs SQL errors instead of throwing them, so a failed delete still
	 * returns true; false comes only from other exceptions.
	 */
	@Override
	public boolean deleteHirstory(int reqid,Integer projectid,String date) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			RequirementTreeNode node=new RequirementTreeNode();
			node.setRqid(reqid);
			// This empty prepared statement only carries the connection into deleteHistoryFromDB,
			// which prepares its own statement from it.
			pstmt =conn.prepareStatement("");
			this.deleteHistoryFromDB(node, pstmt,date,projectid);
			conn.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}finally{
			this.closeSession(null, pstmt, conn, session);
		}
		return true;
	}

	/**
	 * 
	 * <p>描述：需求修改记录删除</p>
	 * @param node 需求节点
	 * @param pstmt  PreparedStatement
	 * @param date 修改日期
	 * @param projectId 项目id
	 * @throws Exception
	 */
	@Override
	public void deleteHistoryFromDB(RequirementTreeNode node, Statement pstmt,String date,Integer projectId) throws Exception{
		// With a date, only rows whose update_date equals it are deleted; with null, all history
		// of the requirement goes. The requirement id is written as a quoted literal and compared
		// by MySQL.
		String database = setDatabase(projectId);
		String exeStr = "";
		if (date!=null){
			exeStr = " delete from "+database+".tc_req_history where PROJECT_ID="+projectId+" and fk_req_id = "+"'"+node.getRqid()+"'"+" and update_date = ?";
		} else {
			exeStr = " delete from "+database+".tc_req_history where PROJECT_ID="+projectId+" and fk_req_id = "+"'"+node.getRqid()+"'";			
		}
		PreparedStatement ps = null;
		try {
			// The real statement is prepared on the connection of the one passed in, so the
			// caller's statement is never executed.
			ps = pstmt.getConnection().prepareStatement(exeStr);
			if (date!=null){
				ps.setString(1, date);
			}
			ps.execute();
		} catch (SQLException sqle) {	
			log.error("deleteHistoryFromDB error " + exeStr);
			sqle.printStackTrace();
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 
	 * <p>描述：更新需求状态并记录修改历史</p>
	 * @param node 需求节点
	 * @param vecReqHis 需求修改记录修改项
	 * @throws Exception
	 */
	@Override
	public void updateRequirementStatus(RequirementTreeNode node,
			Vector vecReqHis) throws Exception {
		// Applies a list of status changes and logs them, in one transaction. Each history item's
		// index is used as the flag for updateRequirementStatus, so only indexes 3, 4 and 5 map to
		// a column; any other index builds an update with no SET clause. That update fails and
		// rolls back the whole call. Errors are printed and not rethrown.
		Session session = null;
		Connection conn = null;
		Integer projectid = node.getProjectId();
		try {
			if (vecReqHis != null && vecReqHis.size() > 0) {
				// One history key is reserved per item and used in order.
				int pkId = sysdao.increaseTranLenIndex("reqhis",
						vecReqHis.size(), projectid);
				List<ReqHistoryModel> addReqList = new ArrayList<ReqHistoryModel>();
				session = openSession();
				conn = session.connection();
				conn.setAutoCommit(false);

				for (int i = 0; i < vecReqHis.size(); i++) {
					HistoryModel hisModel = (HistoryModel) vecReqHis.get(i);
					//更新修改项名称
					this.updateRequirementStatus(hisModel.getIndex(), node,conn);
					//将修改信息写入数据库
					ReqHistoryModel model = this.fillModel(node, pkId++,
							hisModel);
					addReqList.add(model);
				}
				// All history rows are written after the column updates, before the single commit.
				this.addHistoryByField(conn, addReqList, projectid);
				conn.commit();
			}
		} catch (Exception ex) {
			conn.rollback();
			ex.printStackTrace();
		} finally {
			this.closeSession(null, null, conn, session);
		}
	}

	/**
	 * 
	 * <p>描述：根据需求id获取需求详细信息</p>
	 * @param reqid	需求id
	 * @param projectid	项目id
	 * @param lang	
	 * @return
	 * @throws Exception
	 */
	@Override
	public List getReqList(int reqid,Integer projectid,String lang) throws Exception {
		// Opens a connection for getReqInfo and releases it afterwards, returning the display list
		// in the given language.
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			return this.getReqInfo(reqid,conn,projectid,lang);
		} finally {
			this.closeSession(null, null, conn, session);
		}
	}

	/**
	 * Returns the requirement's fields as display values, in this order: name, theme, coverage
	 * label, priority label, type label, review label, risk value, description, raw review number.
	 * Coverage, priority, type and review numbers index the label arrays of RequirementTreeNode,
	 * with priority and type in the given language. The list is empty when the requirement does
	 * not exist and null after an error.
	 */
	public List getReqInfo(int rqid,Connection conn,Integer projectId,String lang) throws Exception{
		String database = setDatabase(projectId);
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select NAME,THEME,COVERED,PRIORITY,TYPE,REVIEW,ACCESSORY,REQ_RBT,DESCRIPTION from " +
					database+".requirement where project_id="+projectId+" and RQID="+  rqid;
			stmt = conn.createStatement();
			List list = new ArrayList();
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				list.add(rs.getString("NAME"));
				list.add(rs.getString("THEME"));
				// A stored number outside the label array throws here, which the catch block turns
				// into a null result.
				list.add(RequirementTreeNode.requirementCover[rs.getInt("COVERED")]);
				list.add(RequirementTreeNode.requirementPriority(lang)[rs.getInt("PRIORITY")]);
				list.add(RequirementTreeNode.requirementType(lang)[rs.getInt("TYPE")]);
				list.add(RequirementTreeNode.requirementReview[rs.getInt("REVIEW")]);
				// A null or empty risk value is shown as "0".
				String rbt = rs.getString("REQ_RBT")==null?"0":rs.getString("REQ_RBT");
				list.add(rbt.equals("")?"0":rbt);
				list.add(rs.getString("DESCRIPTION"));
				// The raw review number is added last so callers can test it without parsing the
				// label.
				list.add(rs.getInt("REVIEW"));
			}
			return list;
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
		return null;
	}

	/**
	 * <p>描述：需求绑定bug查询</p>
	 * @param type 1 查询场景下用例的bug，其他 查询需求树下用例的bug
	 * @param fkId 场景id或需求id
	 * @param projectId 项目id
	 */
	@Override
	public List querySceneCaseBug( int type,int fkId ,int projectId) throws Exception {
		// Lists bugs of the cases linked to a scene (type 1) or to a requirement (any other type).
		// Scene, case and bug are joined, and their status, resolution, severity and priority
		// codes are turned into descriptions from tx_pklistmemo. Reporter and handler names come
		// from user_table. SQL errors are logged at debug level and the rows read so far are
		// returned.
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		List list = new JSONArray();
		StringBuffer sbSQL= new StringBuffer();
		
		sbSQL.append(" select scene_case.*,memo_resolution.tx_desc reso_desc,memo_status.tx_desc status_desc, ");
	 	sbSQL.append(" memo_severity.tx_desc severity_desc,memo_priority.tx_desc priority_desc, ");
	 	sbSQL.append(" user_reporter.username reporter,user_handler.username handler from ");
	 	sbSQL.append(" (select sc.project_id,sc.fk_req_id,sc.pk_id scene_id,sc.scene_name,cs.pk_id case_id,cs.table_name, cs.name, ");
	 	sbSQL.append(" bug.id,bug.bug_new_id,bug.alias,bug.status,bug.date_submitted,bug.last_updated, ");
	 	sbSQL.append(" bug.reporter_id,bug.handler_id,bug.priority,bug.severity,bug.resolution ");
	 	// The comma joins with the conditions in the WHERE clause below act as inner joins, so
	 	// only scenes with cases that have bugs appear.
	 	sbSQL.append(" from " +database+".tc_req_scene sc,"+database+".allcase cs,"+database+".bug_table bug ");
	 	sbSQL.append(" where sc.project_id = cs.project_id and sc.pk_id = cs.fk_scene_id ");
	 	sbSQL.append(" and sc.project_id = bug.project_id and cs.pk_id = bug.fk_case_id) scene_case ");
	 	sbSQL.append(" left join "+database+".tx_pklistmemo memo_resolution ");
	 	sbSQL.append(" on  memo_resolution.tx_value = scene_case.resolution and memo_resolution.plname = 'bug_table_resolution' ");
	 	sbSQL.append(" left join "+database+".tx_pklistmemo memo_status ");
	 	sbSQL.append(" on  memo_status.tx_value = scene_case.status and memo_status.plname = 'bug_table_status' ");
	 	sbSQL.append(" left join "+database+".tx_pklistmemo memo_severity ");
	 	// Severity descriptions are matched only against entries with project_Id -1.
	 	sbSQL.append(" on  memo_severity.tx_value = scene_case.severity and memo_severity.plname = 'bug_table_severity' and memo_severity.project_Id=").append(-1);
	 	sbSQL.append(" left join "+database+".tx_pklistmemo memo_priority ");
	 	sbSQL.append(" on  memo_priority.tx_value = scene_case.priority and memo_priority.plname = 'bug_table_priority' ");
	 	sbSQL.append(" left join  "+database+".user_table user_reporter ");
	 	sbSQL.append(" on  scene_case.reporter_id = user_reporter.id ");
	 	sbSQL.append(" left join  "+database+".user_table user_handler ");
	 	sbSQL.append(" on  scene_case.handler_id = user_handler.id ");
	 	// The project id is compared as a quoted value, and the quote closes in the next append of
	 	// either branch.
	 	sbSQL.append(" where scene_case.project_id = '").append(projectId);
	 	//场景下查询
	 	if(type == 1){
	 		sbSQL.append("' and scene_case.scene_id = ").append(fkId);
	 	}else{
	 		//rqid下查询
	 		sbSQL.append("' and scene_case.fk_req_id = ").append(fkId);
	 	}
		
		Statement stmt = null;
		ResultSet rSet = null;
		try{
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rSet = stmt.executeQuery(sbSQL.toString());
			log.debug("SQL querySceneCaseBug" + sbSQL.toString());

			while (rSet.next()) {
				JSONObject map = new JSONObject();
				map.put("sceneId", rSet.getInt("scene_id"));
				map.put("sceneName", rSet.getString("scene_name"));
				map.put("caseId", rSet.getInt("case_id"));
				map.put("caseName", rSet.getString("name"));
				map.put("bugId", rSet.getString("bug_new_id"));
				map.put("bugAlias", rSet.getString("alias"));
				map.put("statusDesc", rSet.getString("status_desc"));//状态
				map.put("resoDesc", rSet.getString("reso_desc"));//解决方案
				map.put("severityDesc", rSet.getString("severity_desc"));//严重程度
				map.put("priorityDesc", rSet.getString("priority_desc"));//优先级
				// A bug without a submit or update date would throw a NullPointerException here,
				// which is not caught by this method.
				map.put("dateSubmitted", rSet.getDate("date_submitted").toString());//提交时间
				map.put("lastUpdated", rSet.getDate("last_updated").toString());//最后一次修改时间
				map.put("reporter", rSet.getString("reporter"));//报告人
				map.put("handler", rSet.getString("handler"));//处理人
				list.add(map);
			}
		}catch (SQLException sqle) {	
			log.debug("SQL querySceneCaseBug" + sbSQL.toString());
		} finally {
			try {
				if (rSet != null)
					rSet.close();
			} catch (Exception e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
			this.closeSession(null, null, conn, session);
		}
		return list;
	}

	//加载用例页面的人名下拉框
	@Override
	public JSONArray loadUsers(JSONObject param) {
		// Lists the id and username of every row in user_table of the project's schema as JSON.
		// Errors are printed and give the rows read so far.
		JSONArray jsonList = new JSONArray();
		JSONObject jsonObj = null;
		String database = setDatabase(param.getInt("projectId"));
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rSet = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql ="select id,username from "+database+".user_table";
			rSet = stmt.executeQuery(sql);
			while(rSet.next()){
				if(jsonObj ==null)
					jsonObj =new JSONObject();
				jsonObj.put("id", rSet.getInt(1));
				jsonObj.put("username", rSet.getString(2));
				jsonList.add(jsonObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.closeSession(rSet, stmt, conn, session);
		}
		return jsonList;
	}

	//根据需求id加载用注点明细
	@Override
	public JSONArray loadUsePointByRqId(JSONObject param){
		// Lists the use points of a requirement in id order as JSON with id, useName, useRemark
		// and rqId, read by column position. Errors are printed and give the rows read so far.
		JSONArray jsonList = new JSONArray();
		JSONObject jsonObj = null;
		String database = setDatabase(param.getInt("projectId"));
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rSet = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql ="select * from "+database+".REQUIREMENT_USEPOINT where rqId="+param.getInt("rqId")+" order by id";
			rSet = stmt.executeQuery(sql);
			while(rSet.next()){
				if(jsonObj == null)
					jsonObj = new JSONObject();
				jsonObj.put("id", rSet.getInt(1));
				jsonObj.put("useName", rSet.getString(2));
				jsonObj.put("useRemark", rSet.getString(3));
				jsonObj.put("rqId", rSet.getInt(4));
				jsonList.add(jsonObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.closeSession(rSet, stmt, conn, session);
		}
		return jsonList;
	}
	
	//查询用注点的当前最大id 
	@Override
	public int queryUsePointMaxId(JSONObject param) {
		// Takes the next key from the REQUIREMENT_USEPOINT counter rather than reading a maximum
		// from the table.
		return sysdao.increaseTranIndex("REQUIREMENT_USEPOINT", param.getInt("projectId"));
	}
	
	//保存用注点的保存和编辑,需要连带删除测试点明细
	@Override
	public boolean saveUsePoint(JSONObject param) {
		// Replaces all use points of a requirement with the JSON array in "detail", in one
		// transaction. With a non-empty array, test points that refer to a removed use point are
		// deleted, with their scene links. With "[]" every test point of the requirement is
		// deleted. Returns false after rolling back on any error.
		String database = setDatabase(param.getInt("projectId"));
		Session session = null; 
		Connection conn = null;
		PreparedStatement ps=null;
		try {
			session = openSession();
			conn = session.connection();
			//删除掉需求下原有的用注点
			conn.setAutoCommit(false); 
			// Every existing use point of the requirement is removed first, so the new list fully
			// replaces it.
			ps = conn.prepareStatement("delete from "+database+".REQUIREMENT_USEPOINT where rqid="+param.getInt("rqId"));
			ps.execute();
			// The empty case is detected by the exact text "[]"; an array written with spaces
			// would go down the insert branch.
			if(!"[]".equals(param.getString("detail"))){
				//重新保存新的用注点
				List<String> useList = new ArrayList<String>();
				String sql ="insert into "+database+".REQUIREMENT_USEPOINT values(?,?,?,?)";
				ps = conn.prepareStatement(sql);
				// Ids come from the client, so the rows keep the ids the editor assigned.
				JSONArray usePointList = JSONArray.fromObject(param.getString("detail"));
				for (Object object : usePointList) {
					JSONObject jsonObj = JSONObject.fromObject(object);
					ps.setInt(1, jsonObj.getInt("id"));
					ps.setString(2, jsonObj.getString("useName"));
					ps.setString(3, jsonObj.getString("useRemark"));
					ps.setInt(4, param.getInt("rqId"));
					ps.addBatch();
					useList.add(jsonObj.getString("id")); //用于删除对应的测试点
				}
				// The new use points are stored before the clean-up, which compares test points
				// against the id list collected in the loop.
				ps.executeBatch();
				//删除对应的测试点明细
				this.deleteTestPointByUseId(conn, useList, database, param.getInt("rqId"));
			}else{
				String delsql ="delete from "+database+".REQUIREMENT_TESTPOINT where rqid="+param.getInt("rqId");
				ps = conn.prepareStatement(delsql);
				ps.execute();
			}
			conn.commit();
		}catch (Exception e) {   
			 try { 
				 if(conn != null)  
					 conn.rollback(); 
			} catch (SQLException e1) { 
				e1.printStackTrace();
			} 
			 e.printStackTrace(); 
			 return false;
		}finally {
			this.closeSession(null, ps, conn, session);
		}
		return true;
	}

	/**
	 * Deletes, on the caller's connection, the test points of a requirement that refer to a use
	 * point not in useList, and then their scene links. TESTREMARK holds use point ids joined by
	 * "_".
	 */
	private void deleteTestPointByUseId(Connection con, List<String> useList, String projectDB, int rqid)
			throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append("select ID,TESTREMARK from ").append(projectDB).append(".REQUIREMENT_TESTPOINT where rqid=?");
		PreparedStatement ps = con.prepareStatement(sql.toString());
		ps.setInt(1, rqid);
		ResultSet rs = ps.executeQuery();
		List<Integer> testList = new ArrayList<Integer>();
		while(rs.next()){
			// a test point referring to any use point outside useList is marked for deletion
			String[] useIds = rs.getString("TESTREMARK").split("_");
			// Example: TESTREMARK "3_7" with useList ["3", "5"] is marked, because 7 is no longer
			// a use point.
			for(String useId:useIds){
				if(!useList.contains(useId)){
					testList.add(rs.getInt("ID"));
					break;
				}
			}
		}
		// The buffer and the statement variable are reused for the two delete batches.
		sql.delete(0, sql.length());
		sql.append("delete from ").append(projectDB).append(".REQUIREMENT_TESTPOINT where id=? and rqid=?");
		ps = con.prepareStatement(sql.toString());
		for(Integer testId:testList){
			ps.setInt(1, testId);
			ps.setInt(2, rqid);
			ps.addBatch();
		}
		ps.executeBatch();
		sql.delete(0, sql.length());
		// Scene links of the removed test points are deleted too.
		sql.append("delete from ").append(projectDB).append(".REQUIREMENT_TESTPOINT_SCENE where test_id=? and rqid=?");
		ps = con.prepareStatement(sql.toString());
		for(Integer testId:testList){
			ps.setInt(1, testId);
			ps.setInt(2, rqid);
			ps.addBatch();
		}
		ps.executeBatch();
	}

	/**
	 * True when any test point in the project's schema has this exact name; the check does not
	 * look at the requirement.
	 */
	@Override
	public boolean isTestNameExist(JSONObject jsonObj) throws SQLException {
		String projectDB = setDatabase(jsonObj.getInt("projectId"));
		boolean flag = false;
		Session session = null;
		Connection con = null;
		PreparedStatement ps= null;
		ResultSet rs = null;
		try {
			StringBuilder sqlBuilder = new StringBuilder("select * from ").append(projectDB).
					append(".REQUIREMENT_TESTPOINT where testName=?");
			session = this.openSession();
			con = session.connection();
			ps = con.prepareStatement(sqlBuilder.toString());
			ps.setString(1, jsonObj.getString("testName"));
			rs = ps.executeQuery();
			if(rs.next()) flag = true;
		} catch (SQLException e) {
			throw e;
		}finally{
			this.closeSession(rs, ps, con, session);
		}
		return flag;
		
	}
	/**
	 * Inserts one test point for a requirement and commits. Its key comes from the
	 * REQUIREMENT_USEPOINT counter. Returns false after rolling back on any error.
	 */
	@Override
	public boolean addUsePiontToTestPoint(JSONObject jsonObj) {
		
		String projectDB = this.setDatabase(jsonObj.getInt("projectId"));
		Session session = null;
		Connection con = null;
		PreparedStatement ps = null;
		
		try {
			int maxId = sysdao.increaseTranIndex("REQUIREMENT_USEPOINT", jsonObj.getInt("projectId"));
			session = this.openSession();
			con = session.connection();
			con.setAutoCommit(false);
			String sql = new StringBuilder("insert into " + projectDB + ".REQUIREMENT_TESTPOINT(id,testName,testRemark,rqid) values(?,?,?,?)").toString();
			ps = con.prepareStatement(sql);
			
			ps.setInt(1, maxId);
			ps.setString(2, jsonObj.getString("testName"));
			ps.setString(3, jsonObj.getString("testRemark"));
			ps.setInt(4, jsonObj.getInt("rqId"));
			
			ps.execute();
			con.commit();
		} catch (Exception e) {
			try {
				con.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		}finally{
			this.closeSession(null, ps, con, session);
		}
		return true;
	}

	/**
	 * Lists a requirement's test points in id order. Each point's use point ids are resolved to
	 * names, so testRemark "3_7" with use points named "Login" and "Pay" is returned as testRemark
	 * "Login_Pay" and useIds "3_7". Errors are printed and give the rows read so far.
	 */
	@Override
	public JSONArray loadTestPointByRqId(JSONObject json) {
		JSONArray jsonList = new JSONArray();
		JSONObject jsonObj = null;
		String projectDB = this.setDatabase(json.getInt("projectId"));
		Session session = null;
		Connection con = null;
		PreparedStatement sta = null;
		ResultSet rSet = null;
		Statement sta1 = null;
		ResultSet rSet1 = null;
		try {
			session = this.openSession();
			con = session.connection();
			
			// The requirement id is parsed to int before it enters the SQL text.
			StringBuilder sql = new StringBuilder();
			sql.append("select id,testName,testRemark from ");
			sql.append(projectDB);
			sql.append(".REQUIREMENT_TESTPOINT where rqId=");
			sql.append(Integer.parseInt(json.getString("rqId")));
			// 客户端的条件（测试点的列上以 and 相连的比较）中的值作为参数
			List<String> values = new ArrayList<String>();
			// bindCondition turns the client's condition into SQL text over the three listed
			// columns and puts the compared values in values, which are bound below in order.
			if(json.get("condition") != null && !"".equals(json.get("condition"))){
				sql.append(MakeHql.bindCondition(json.getString("condition"), Arrays.asList("id", "testName", "testRemark"), values));
			}
			sql.append(" order by id");
			sta = con.prepareStatement(sql.toString());
			for (int i = 0; i < values.size(); i++) sta.setString(i + 1, values.get(i));
			rSet = sta.executeQuery();
			while(rSet.next()){
				if(jsonObj == null)  jsonObj = new JSONObject();
				jsonObj.put("testId", rSet.getInt(1));
				jsonObj.put("testName", rSet.getString(2));
				String useId = rSet.getString(3);
				//根据id查询出对应的useName
				String[] useIds = useId.split("_");
				// Ids with no matching use point are skipped, so the joined names can be shorter
				// than the id list.
				String testRemark = "";
				for(String uId:useIds){
					sta1 = con.createStatement();
					rSet1 = sta1.executeQuery(new StringBuilder("select useName from ").
							append(projectDB).append(".REQUIREMENT_USEPOINT ").
							append("where rqId=").append(Integer.parseInt(json.getString("rqId"))).
							append(" and id=").append(Integer.parseInt(uId)).toString());
					if(rSet1.next()){
						if(!"".equals(testRemark)){
							testRemark += "_";
						}
						testRemark += rSet1.getString(1);
					}
				}
				// useIds keeps the raw ids while testRemark carries the names, so the client keeps
				// both.
				jsonObj.put("useIds", useId);
				jsonObj.put("testRemark", testRemark);
				jsonList.add(jsonObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeSession(rSet, sta, con, session);
			closeSession(rSet1, sta1, null, null);
		}
		return jsonList;
	}

	/**
	 * Lists the pk_id and name of every scene of a requirement as JSON. Errors are printed and
	 * give the rows read so far.
	 */
	@Override
	public JSONArray loadSceneByRqid(JSONObject json) {

		JSONArray jsonList = new JSONArray();
		JSONObject jsonObj = null;
		String projectDB = this.setDatabase(json.getInt("projectId"));
		Session session = null;
		Connection con = null;
		Statement sta = null;
		ResultSet rSet = null;
		try {
			session = this.openSession();
			con = session.connection();
			sta = con.createStatement();
			
			String sql = new StringBuilder("select pk_id,scene_name from ").
					append(projectDB).append(".tc_req_scene where fk_req_id=").
					append(Integer.parseInt(json.getString("rqId"))).toString();
			rSet = sta.executeQuery(sql);
			while(rSet.next()){
				if(jsonObj == null) jsonObj = new JSONObject();
				jsonObj.put("sceneId", rSet.getInt(1));
				jsonObj.put("sceneName", rSet.getString(2));
				jsonList.add(jsonObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeSession(rSet, sta, con, session);
		}
		return jsonList;
	}

	/**
	 * Links every test point in "ids" to every scene in "sceneIds", skipping pairs already in
	 * REQUIREMENT_TESTPOINT_SCENE. Two ids and three scenes give up to six rows, each with its own
	 * key from the counter. Returns false on any error.
	 */
	@Override
	public boolean bingSceneByRqid(JSONObject json) {

		String projectDB = this.setDatabase(json.getInt("projectId"));
		Session session = null;
		Connection con = null;
		PreparedStatement ps = null;
		String[] ids = json.getString("ids").split(",");
		String[] sceneIds = json.getString("sceneIds").split(",");
		try {
			session = this.openSession();
			con = session.connection();
			String sql = new StringBuilder("insert into ").
					append(projectDB).
					append(".REQUIREMENT_TESTPOINT_SCENE values(?,?,?,?)").toString();
			ps = con.prepareStatement(sql);
			
			// The existence check reads committed rows only; pairs added to this batch are not
			// seen by it.
			for(String id:ids){
				for(String sceneId:sceneIds){
					//先判断用例分析与场景是有关系了,如果存在了,就不能再插入
					boolean flag = this.isRequirementTestPointSceneExits(projectDB, id, sceneId);
					if(flag) continue;
					int maxId = sysdao.increaseTranIndex("REQUIREMENT_TESTPOINT_SCENE", json.getInt("projectId"));
					ps.setInt(1, maxId);
					ps.setInt(2, Integer.parseInt(id));
					ps.setInt(3, Integer.parseInt(sceneId));
					ps.setInt(4, json.getInt("rqId"));
					ps.addBatch();
				}
			}
			ps.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			closeSession(null, ps, con, session);
		}
		return true;
	
	}

	/**
	 * Opens a separate session for each pair and closes it before returning. True when the test
	 * point and the scene are already linked.
	 */
	private boolean isRequirementTestPointSceneExits(String projectDB, String testId, String sceneId) throws SQLException {
		boolean flag = false;
		Session session = this.openSession();
		Connection con = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String ssql = new StringBuilder("select count(1) from ").
				append(projectDB).
				append(".REQUIREMENT_TESTPOINT_SCENE where test_id=").
				append(Integer.parseInt(testId)).
				append(" and scene_id=").
				append(Integer.parseInt(sceneId)).toString();
		ps = con.prepareStatement(ssql);
		rs = ps.executeQuery();
		if(rs.next()){
			if(rs.getInt(1) > 0) flag = true;
		}
		closeSession(rs, ps, con, session);
		
		return flag;
	}
	/**
	 * Replaces all test points of a requirement with the JSON array in "detail", in one
	 * transaction. It then removes scene links of test points that are no longer present, or all
	 * links when the array is empty. Returns false after rolling back on any error.
	 */
	@Override
	public boolean saveTestPoint(JSONObject jsonObj) {
		String projectDB = this.setDatabase(jsonObj.getInt("projectId"));
		Session session = null;
		Connection con = null;
		PreparedStatement ps = null;
		boolean flag = true;
		int rqid = jsonObj.getInt("rqId");
		try {
			session = this.openSession();
			con = session.connection();
			con.setAutoCommit(false);
			
			//删除对应分析下的所有数据
			ps = con.prepareStatement(new StringBuilder("delete from ").
					append(projectDB).append(".REQUIREMENT_TESTPOINT where rqid=?").toString());
			ps.setInt(1, rqid);
			ps.execute();
			
			// The array is parsed after the old rows are deleted; a parse error rolls back that
			// delete.
			JSONArray testPointList = JSONArray.fromObject(jsonObj.getString("detail"));
			if(testPointList.size() > 0){
				String sql = new StringBuilder("insert into ").
						append(projectDB).append(".REQUIREMENT_TESTPOINT ").
						append("values(?,?,?,?)").toString();
				ps = con.prepareStatement(sql);
				String testIds = "";
				for(Object object:testPointList){
					JSONObject json1 = JSONObject.fromObject(object);
					ps.setInt(1, json1.getInt("id"));
					ps.setString(2, json1.getString("testName"));
					ps.setString(3, json1.getString("testRemark"));
					ps.setInt(4, rqid);
					ps.addBatch();
					//获取有效的测试id
					if(!testIds.equals("")) testIds += ",";
					// The kept ids are collected as a comma list: ids 4 and 9 give "4,9".
					testIds += json1.getInt("id");
				}
				ps.executeBatch();
				
				//根据有效的测试id,删除无效的测试场景
				this.deleteRequirementTestPointSceneByTestId(con, testIds, projectDB, rqid);
			}else{
				//如果有效的分析点为空，则删除所有的相关的关系
				String delsql = new StringBuilder("delete from ").
						append(projectDB).append(".REQUIREMENT_TESTPOINT_SCENE where rqid=").
						append(rqid).toString();
				ps = con.prepareStatement(delsql);
				ps.execute();
		
			}
			con.commit();
		} catch (Exception e) {
			try {
				if(con!=null)con.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			flag = false;
			return flag;
		}finally{
			closeSession(null, ps, con, session);
		}
		return flag;
	}
	
	/**
	 * Deletes the scene links of a requirement whose test id is not in the comma list: "4,9" keeps
	 * links of test points 4 and 9 only. The list goes into the SQL text as written, and nothing
	 * is committed here.
	 */
	private void deleteRequirementTestPointSceneByTestId(Connection con,
			String testIds, String projectDB, int rqid) throws SQLException {
		String sql =new StringBuilder("delete from ").
				append(projectDB).append(".REQUIREMENT_TESTPOINT_SCENE ").
				append("where rqid=").append(rqid).
				append(" and test_id not in(").append(testIds).
				append(")").toString();
		PreparedStatement ps= con.prepareStatement(sql);
		ps.execute();
	}
	/**
	 * Lists the test points linked to one scene of a requirement, resolving their use point ids to
	 * names joined by "_" as loadTestPointByRqId does. Errors are printed and give the rows read
	 * so far.
	 */
	@Override
	public JSONArray loadTestPointBySceneId(JSONObject json) {
		JSONArray jsonList = new JSONArray();
		JSONObject jsonObj = null;
		String projectDB = this.setDatabase(json.getInt("projectId"));
		Session session = null;
		Connection con = null;
		Statement sta = null;
		ResultSet rSet = null;
		Statement sta1 = null;
		ResultSet rSet1 = null;
		try {
			session = this.openSession();
			con = session.connection();
			sta = con.createStatement();
			
			String sql = new StringBuilder("select t2.id,t2.testName,t2.testRemark from ").
					append(projectDB).
					append(".REQUIREMENT_TESTPOINT_SCENE t1,").
					append(projectDB).
					append(".REQUIREMENT_TESTPOINT t2 ").
					append("where t1.test_id=t2.id ").
					append("and t1.rqid=").append(Integer.parseInt(json.getString("rqId"))).
					append(" and scene_id=").append(Integer.parseInt(json.getString("sceneId"))).toString();
			rSet = sta.executeQuery(sql);
			String testRemark;
			while(rSet.next()){
				if(jsonObj == null) jsonObj = new JSONObject();
				jsonObj.put("testId", rSet.getInt(1));
				jsonObj.put("testName", rSet.getString(2));
				//转化成XXX_XXX_XXX形式
				String[] useIds = rSet.getString(3).split("_");
				// testRemark is reset for each test point so names do not carry over from the
				// previous row.
				testRemark = "";
				for(String uId:useIds){
					sta1 = con.createStatement();
					rSet1 = sta1.executeQuery(new StringBuilder("select useName from ").
							append(projectDB).append(".REQUIREMENT_USEPOINT ").
							append("where rqid=").append(Integer.parseInt(json.getString("rqId"))).
							append(" and id=").append(Integer.parseInt(uId)).toString());
					if(rSet1.next()){
						if(!"".equals(testRemark)) testRemark += "_";
						testRemark += rSet1.getString(1);
					}
				}
				jsonObj.put("testRemark", testRemark);
				jsonList.add(jsonObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeSession(rSet, sta, con, session);
			closeSession(rSet1, sta1, null, null);
		}
		return jsonList;
	}

	/**
	 * Removes the links between the listed test points and any scene of the requirement, in one
	 * transaction. A non-numeric id makes parseInt fail, which rolls back and returns false.
	 */
	@Override
	public boolean cancelRelateRTPoint(JSONObject jsonObj) {
		String projectDB = this.setDatabase(jsonObj.getInt("projectId"));
		Session session = null;
		Connection con = null;
		PreparedStatement ps = null;
		try {
			session = this.openSession();
			con = session.connection();
			con.setAutoCommit(false);
			
			// only numeric ids go into the in-list
			StringBuilder idList = new StringBuilder();
			// Example: "4, 9" becomes the in-list "4,9"; trim removes spaces around each id.
			for(String id:jsonObj.getString("ids").split(",")){
				if(idList.length() > 0) idList.append(",");
				idList.append(Integer.parseInt(id.trim()));
			}
			String sql = new StringBuilder("delete from ").
					append(projectDB).
					append(".REQUIREMENT_TESTPOINT_SCENE ").
					append("where test_id in(").append(idList).
					append(") and rqid=?").toString();
			ps = con.prepareStatement(sql);
			ps.setInt(1, jsonObj.getInt("rqId"));
			
			ps.execute();
			
			con.commit();
			
		} catch (Exception e) {
			try {
				con.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		}finally{
			closeSession(null, ps, con, session);
		}
		return true;
	}

	/**
	 * Links each test point in "ids" to one scene, with a fresh key per row from the counter.
	 * Existing links are not checked, unlike bingSceneByRqid. Returns false on any error.
	 */
	@Override
	public boolean addRelateRTPoint(JSONObject jsonObj) {
		String projectDB = this.setDatabase(jsonObj.getInt("projectId"));
		Session session = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = this.openSession();
			con = session.connection();
			
			String sql = new StringBuilder("insert into ").
					append(projectDB).append(".REQUIREMENT_TESTPOINT_SCENE ").
					append("values(?,?,?,?)").toString();
			ps = con.prepareStatement(sql);
			String[] ids = jsonObj.getString("ids").split(",");
			for(String testId:ids){
				int maxId  = sysdao.increaseTranIndex("REQUIREMENT_TESTPOINT_SCENE", jsonObj.getInt("projectId"));
				ps.setInt(1, maxId);
				ps.setInt(2, Integer.parseInt(testId));
				ps.setInt(3, jsonObj.getInt("sceneId"));
				ps.setInt(4, jsonObj.getInt("rqId"));
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			closeSession(rs, ps, con, session);
		}
		return true;
	
	}

	@Override
	public List<UserTable> queryUserInCurrentProject(int projectId)
			throws SQLException {
		return null;
	}

	@Override
	public boolean isReqExist(int reqId, int projectId) throws SQLException {
		return false;
	}

	@Override
	public JSONArray loadReqPriotry(String plname, int projectId) {
		return null;
	}

	@Override
	public JSONArray loadReqState(String plname, int projectId) {
		return null;
	}

	@Override
	public Map<String, RequirementUsePoint> loadUsePointMapByRqId(
			JSONObject jsonObj) {
		return null;
	}

	/**
	 * Maps use point id, read as text, to its name for one requirement. The request names the id
	 * "reqId" here, not "rqId". Errors are printed and give the map filled so far.
	 */
	@Override
	public Map<String, String> loadUsePointMap(JSONObject jsonObj) {
		Map<String,String> returnMap = new HashMap<String,String>();
		String projectDB = this.setDatabase(jsonObj.getInt("projectId"));
		Session session = null;
		Connection con = null;
		Statement sta = null;
		ResultSet rSet = null;
		try {
			session = this.openSession();
			con = session.connection();
			sta = con.createStatement();
			
			String sql = new StringBuilder("select id,useName from ").
					append(projectDB).append(".REQUIREMENT_USEPOINT where rqId=").
					append(Integer.parseInt(jsonObj.getString("reqId"))).
					append(" order by id").toString();
			rSet = sta.executeQuery(sql);
			
			while(rSet.next()){
				returnMap.put(rSet.getString(1), rSet.getString(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeSession(rSet, sta, con, session);
		}
		return returnMap;
	}

	@Override
	public JSONArray saveTcd_tmpCase(
			List<TestcaseInfoVo> handleTestcaseInfoVoList, Integer projectId,
			Integer userId, Integer reqId, String sceneId)
			throws SQLException {
		return null;
	}

	@Override
	public void updateTcdCaseName(String[] indexs,
			Integer projectId, Integer userId, Integer reqId,
			String sceneId,String caseName) throws SQLException {

	}

	@Override
	public JSONArray getTcdCaseList(Integer projectId, Integer userId,
			Integer reqId, String sceneId,Integer pageCount, Integer pageIndex)
			throws SQLException {
		return null;
	}

	@Override
	public JSONArray getTcdImportCase(String[] indexs, Integer projectId,
			Integer userId, Integer reqId, String sceneId)
			throws SQLException {
		return null;
	}

	@Override
	public void updateTcdImportCaseInsert(String[] indexs,
			Integer projectId, Integer userId, Integer reqId, String sceneId) throws SQLException {

	}

	@Override
	public void changeSceceInfo(Integer reqId, Integer comId,
			Integer projectId, Integer seq, List<com.lormeria.cbod.flex.tcd.bean.SceneBean> needChangeSBList) {
		
	}

	
	public Integer createFrameWork(Integer projectId, String userName,
			String plName, String type, Integer reqId) {
		return null;
	}

	/**
	 * Builds tree nodes for a requirement picker as JSON, using unqualified table names, so the
	 * connection's default schema is used. With an empty key it lists the children of parentId in
	 * order; otherwise it searches names across the project. Errors are logged and give the rows
	 * read so far.
	 */
	@Override
	public JSONArray getRequirementByPrentIdTest(
			int parentId,String key,Integer projectId) throws SQLException {
		Session session = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		StringBuffer sql = new StringBuffer();

		Object worddata = null;
		JSONArray jsonArray = new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			if(key.equals("")){
				// The child listing selects only the columns read into the JSON below, which both
				// queries share.
				sql.append("select rqid,name,rq_child_no,file_path,created_user,principal_User,review from requirement where project_id='"
						+ projectId+"' and parent_Id=" + parentId + " order by rq_order_id" );
			}else{
				// escape quotes and backslashes so the keyword stays inside the SQL literal
				String safeKey = key.replace("\\", "\\\\").replace("'", "''");
				sql.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user,default1,principal_User,created_user,default5,file_path,default6,review from requirement where project_id='"
						+ projectId+"' and name like '%"+safeKey+"%' order by rq_order_id" );
			}
			
			log.debug(sql.toString());
			rSet = stmt.executeQuery(sql.toString());

			while (rSet.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rSet.getInt("rqid"));
				json.put("label", rSet.getString("name"));
				json.put("rqChildNo", rSet.getInt("rq_child_no"));
				json.put("filePath", rSet.getString("file_path"));
				json.put("created_user", rSet.getString("created_user"));
				json.put("principal_User", rSet.getString("principal_User"));
				// review is returned as a string; a NULL column gives null.
				json.put("review", rSet.getString("review"));
				jsonArray.add(json);
			}
			

		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
		System.out.println("###########################查询需求个数：" + jsonArray.size());

		return jsonArray;
	}
	/**
	 * Lists the children of parentId for the review tree as JSON, including the test type from
	 * default6 and the tier. The table name is unqualified, and errors are logged and give the
	 * rows read so far.
	 */
	@Override
	public JSONArray getReqTreeForReview(
			int parentId,String key,Integer projectId) throws SQLException {
		Session session = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		StringBuffer sql = new StringBuffer();
		JSONArray jsonArray = new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			sql.append("select rqid,name,rq_child_no,review,default6,tier from requirement where project_id='"	+ projectId+"' and parent_Id=" + parentId + " order by rq_order_id" );
			log.debug(sql.toString());
			rSet = stmt.executeQuery(sql.toString());
			while (rSet.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rSet.getInt("rqid"));
				json.put("label", rSet.getString("name"));
				json.put("rqChildNo", rSet.getInt("rq_child_no"));
				json.put("review", rSet.getString("review"));
				json.put("reqTestType", rSet.getString("default6"));
				json.put("tier", rSet.getString("tier"));
				jsonArray.add(json);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
		System.out.println("###########################查询需求个数：" + jsonArray.size());
		return jsonArray;
	}



	/**
	 * Lists the children of parentId as Requirement objects for plan screens. It also fills the
	 * responsible user, creator, code (default5), file path, review and test type (default6).
	 * Errors are logged and give the rows read so far.
	 */
	@Override
	public Vector<Requirement> getRequirementByPrentIdForPlan(
			int parentId,String key,Integer projectId,String review) throws SQLException {
		Vector<Requirement> vc = new Vector<Requirement>();
		Session session = null;
		Statement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		StringBuffer sql = new StringBuffer();
		Requirement tempNode = null;
		Object worddata = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
				sql.append("select rqid,name,rq_child_no,rq_order_id,level,parent_id,tier,created_date,rq_lock_type,rq_lock_user,default1,principal_User,created_user,default5,file_path,default6,review from requirement where project_id='"
						+ projectId+"' and parent_Id=" + parentId + " order by rq_order_id" );
				log.debug(sql.toString());
				rSet = stmt.executeQuery(sql.toString());
				while (rSet.next()) {
					tempNode = new Requirement();
					tempNode.setProjectId(projectId);
					tempNode.setRqid(rSet.getInt("rqid"));
					tempNode.setName(rSet.getString("name"));
					tempNode.setLevel(rSet.getInt("level"));
					tempNode.setParentId(rSet.getInt("parent_id"));
					tempNode.setRqChildNO(rSet.getInt("rq_child_no"));
					tempNode.setOrderId(rSet.getInt("rq_order_id"));
					tempNode.setTier(rSet.getString("tier"));
					tempNode.setCreateDate(rSet.getDate("created_date"));
					tempNode.setLockType(rSet.getInt("rq_lock_type"));
					tempNode.setRqLockUser(rSet.getString("rq_lock_user"));
					tempNode.setPrincipal_User(rSet.getString("principal_User"));
					tempNode.setCreatedUser(rSet.getString("created_user"));
					tempNode.setReqCode(rSet.getString("default5"));
					tempNode.setFilePath(rSet.getString("file_path"));
					tempNode.setReview(rSet.getInt("review"));
					// As elsewhere in this class, a non-null default1 marks a stored document.
					worddata = rSet.getObject("default1");
					tempNode.setReqTestType(rSet.getString("default6"));
					if (worddata == null) {
						tempNode.setHasWord(false);
					} else {
						tempNode.setHasWord(true);
					}
					vc.add(tempNode);
				}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
		System.out.println("###########################查询需求个数：" + vc.size());

		return vc;
	}
	
	/**
	 * Returns one page of requirements with their custom attribute values. A left join keeps
	 * requirements without an attribute row, whose values are then null. The client condition is
	 * turned into bound SQL by bindCondition over the column list of the mysql TcRequirementDAO.
	 * Errors are logged and give the rows read so far.
	 */
	@Override
	public Vector<Requirement> loadRequirmentAll(JSONObject param,String condition) throws SQLException {

		Vector<Requirement> vc = new Vector<Requirement>();

		int projectId = param.getInt("projectId");
		int pageIndex = param.getInt("pageIndex");
		int pageCount = param.getInt("pageCount");

		Session session = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		try {
			// The condition text is converted by getUTFString before it is parsed.
			condition = Ixvavex.getUTFString(condition);
			String sql = "select * from requirement r left join requirement_attribute_value rav on r.RQID = rav.RQID and r.PROJECT_ID = rav.project_id where r.project_id =" + projectId;
			// 客户端的条件（列表的列上以 and 相连的比较）中的值作为参数
			List<String> values = new ArrayList<String>();
			if(condition != null && !"".equals(condition)){
				sql += MakeHql.bindCondition(condition, com.lormeria.cbod.flex.dao.mysql.impl.TcRequirementDAO.REQUIREMENT_FIELDS, values);
			}
			// Paging is "limit offset,count": page 3 of 20 rows gives "limit 40,20". A page index
			// of 0 gives a negative offset, which the database rejects.
			sql += " limit "+ (pageIndex-1)*pageCount +"," +pageCount;
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			for (int i = 0; i < values.size(); i++) stmt.setString(i + 1, values.get(i));
			rSet = stmt.executeQuery();
			while (rSet.next()) {
				// value1 to value50 are read into a map keyed 1 to 50, so the attribute table
				// needs those fifty columns.
				Map<Integer,String> valueMap = new HashMap<Integer, String>(50);
				for(int i=1;i<=50;i++){
					valueMap.put(i, rSet.getString("value"+i));
				}
				Requirement tempNode = new Requirement();
				tempNode.setProjectId(projectId);
				tempNode.setRqid(rSet.getInt("rqid"));
				tempNode.setName(rSet.getString("name"));
				tempNode.setLevel(rSet.getInt("level"));
				tempNode.setParentId(rSet.getInt("parent_id"));
				tempNode.setRqChildNO(rSet.getInt("rq_child_no"));
				tempNode.setOrderId(rSet.getInt("rq_order_id"));
				tempNode.setTier(rSet.getString("tier"));
				tempNode.setCreateDate(rSet.getTimestamp("created_date"));
				tempNode.setLockType(rSet.getInt("rq_lock_type"));
				tempNode.setRqLockUser(rSet.getString("rq_lock_user"));
				tempNode.setPrincipal_User(rSet.getString("principal_User"));
				tempNode.setCreatedUser(rSet.getString("created_user"));
				tempNode.setReqCode(rSet.getString("default5"));
				tempNode.setFilePath(rSet.getString("file_path"));
				tempNode.setRqState(rSet.getInt("RQ_STATE"));
				tempNode.setPriority(rSet.getInt("PRIORITY"));
				tempNode.setRqLastModifiedDate(rSet.getTimestamp("RQ_LAST_ModifiedDate"));
				tempNode.setRqLastMender(rSet.getString("RQ_LAST_MENDER"));
				tempNode.setAttributeValue(valueMap);
				vc.add(tempNode);
			}

		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		} finally {
			closeSession(rSet, stmt, conn, session);
		}

		return vc;
	}

	/**
	 * Counts the rows loadRequirmentAll would page through, with the same join and condition, and
	 * returns {"total": n}. It returns null after an error.
	 */
	@Override
	public JSONObject loadRequirmentCount(JSONObject param, String condition) {
		JSONObject json = null;
		int projectId = param.getInt("projectId");
		int total = 0;
		Session session = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		Connection conn = null;
		try {
			json = new JSONObject();
			condition = Ixvavex.getUTFString(condition);
			String sql = "select count(*) from requirement r  left join requirement_attribute_value rav on r.RQID = rav.RQID and  r.PROJECT_ID = rav.project_id where r.project_id = " + projectId;
			// 客户端的条件（列表的列上以 and 相连的比较）中的值作为参数
			List<String> values = new ArrayList<String>();
			if(condition != null && !"".equals(condition)){
				sql += MakeHql.bindCondition(condition, com.lormeria.cbod.flex.dao.mysql.impl.TcRequirementDAO.REQUIREMENT_FIELDS, values);
			}
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			for (int i = 0; i < values.size(); i++) stmt.setString(i + 1, values.get(i));
			rSet = stmt.executeQuery();
			if (rSet.next()) {
				total = rSet.getInt(1);
			}
			json.put("total", total);
			return json;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			return null;
		} finally {
			closeSession(rSet, stmt, conn, session);
		}
	}
	
	/**
	 * Returns the largest rqid of the project, or 0 when it has none, because getInt reads the
	 * NULL max as 0.
	 */
	@Override
	public int selectMaxRqIdByProjectId(int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int rqid = 0;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "select max(rqid) from requirement where project_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				rqid = rset.getInt(1);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return rqid;
	}
	
	/**
	 * 功能：判断需求编号是否存在
	 * @param nodeList
	 * @param projectId
	 * @param apMap
	 * @param addType
	 * @param existReqCountInfo
	 * @return
	 * @throws SQLException 
	 */
	public JSONArray selReqCodeExist(List<ReqBean> nodeList,Integer projectId,Map<Integer, AttriButeProject> apMap,int addType,StringBuilder existReqCountInfo) throws SQLException{
		// Reports the requirement codes in nodeList that are already used by a requirement with a
		// different name. Example: importing code "R-1" named "Login" while the database has "R-1"
		// named "Logout" reports that row; the same code under the same name does not. Nodes
		// without a code are left out, and the result is empty when no node has a code.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
		session = openSession();
		conn = session.connection();
		conn.setAutoCommit(false);
		JSONArray jsonArr = new JSONArray();
		
		StringBuffer selectReqCode = new StringBuffer();
		selectReqCode.append("select name,default5 from requirement where project_id = ").append(projectId);
		String reqCode = "";
		int count = 0;
		Map map = new HashMap();
		List<String> codeList = new ArrayList<String>();
	    for(ReqBean node : nodeList) {
	        if(node.getReqCode()!=null){
	        	count++;
	        	if(reqCode.length()>0){
	        		reqCode = reqCode + " or default5 = ?";
	        	}else{
	        		// The first code opens " and ( default5 = ?", later ones add " or default5 =
	        		// ?", and the parenthesis is closed once, after the loop.
	        		reqCode = reqCode + " and ( default5 = ?";
	        	}
	        	codeList.add(node.getReqCode());
	        } 
	        // Every node is mapped from its code to its name, including nodes without a code,
	        // whose key is null.
	        map.put(node.getReqCode(), node.getName());
	    }
	    selectReqCode.append(reqCode);
	    if(count>0){
	    	selectReqCode.append(")");
	    	pstmt = conn.prepareStatement(selectReqCode.toString());
	    	for (int i = 0; i < codeList.size(); i++) {
	    		pstmt.setString(i + 1, codeList.get(i));
	    	}
	    	rset = pstmt.executeQuery();
	    	while(rset.next()){
	    		JSONObject json = new JSONObject();
		    	json.put("reqCode", rset.getString("default5"));
		    	json.put("reqName", rset.getString("name"));
		    	if(map.containsKey(rset.getString("default5"))){
		    		// Equal names mean the code belongs to the same requirement being imported
		    		// again.
		    		if(!map.get(rset.getString("default5")).toString().equals(rset.getString("name"))){
				    	jsonArr.add(json);
		    		}
		    	}
	    	}
	    	
	    	return jsonArr;
	    }else   
	    	return jsonArr;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}
  
	
	/**
	 * 根据项目ID和需求ID 获取需求锁的情况
	 * @param paramObj
	 * 			projectId  项目ID
	 * 			RQID       需求ID
	 * @return
	 */
	@Override
	public JSONObject getLock(JSONObject paramObj)throws SQLException {
		// Returns {rqLockType, rqLockUser} for a requirement, or null when it does not exist.
		// Errors are logged and return the object as filled so far. The table name is unqualified.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject obj = new JSONObject();
		int projectId = paramObj.getInt("projectId");
		int rqId = paramObj.getInt("RQID");
		// The request must contain moduleId; the value read is not used.
		paramObj.getInt("moduleId");
		
		String sql = "SELECT r.RQ_LOCK_Type,r.RQ_LOCK_USER FROM requirement as r where r.PROJECT_ID = ? and r.RQID = ? ";
		try {
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, rqId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				obj.put("rqLockType", rset.getString(1));
				obj.put("rqLockUser", rset.getString(2)==null?"":rset.getString(2));
			}else{
				return null;
			}
		}catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally {
			closeSession(rset, pstmt, conn, session);
		}
		return obj;
	}
	
	/**
	 * 是否存相同的需求编号
	 * @param reqNum
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public boolean isReqNumExist(String reqNum, Integer projectId)	throws SQLException {
		// True when any requirement of the project already uses this code (default5).
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		boolean flag = false;
		try{
			session = this.openSession();
			conn = session.connection();
			String sql = "SELECT default5 FROM requirement  where project_Id=? and default5=?";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, projectId);
			stmt.setString(2, reqNum);
			rset = stmt.executeQuery();
			if(rset.next()){
				flag = true;
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(rset, stmt, conn, session);
		}
		return flag;
	}

	/**
	 * Returns counts for the project dashboard: requirements ("req"), case rows at level 1
	 * ("case"), bugs ("bug") and requirements with review 1 ("reqreview"). A failing query is
	 * logged, and the keys already filled are returned.
	 */
	public JSONObject getProjectDataInfo(JSONObject param){
		JSONObject resultObj = new JSONObject();
		
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;	
		session = openSession();
		conn = session.connection();

		String sqlreq = new StringBuilder().append("select count(rqid) from requirement ")
						.append("where project_id =").append(param.getInt("projectId"))
						.toString();
		// Only level-1 allcase rows are counted.
		String sqlcase=new StringBuilder().append("select count(pk_id) from allcase ")
						.append("where level =1 and project_id =").append(param.getInt("projectId"))
						.toString();
		String sqlbug=new  StringBuilder().append("select count(id) from bug_table ")
						.append("where project_id = ").append(param.getInt("projectId"))
						.toString();
		// Like the other three counts, this one is filtered by project.
		String sql=new  StringBuilder().append("select count(rqid) from requirement ")
						.append("where review = 1 and project_id = ?")
						.toString();
	    try {
			pstmt = conn.prepareStatement(sqlreq);
			rset = pstmt.executeQuery();
			if(rset.next()){
				resultObj.put("req", rset.getInt(1));
			}
			pstmt = conn.prepareStatement(sqlcase);
			rset = pstmt.executeQuery();
			if(rset.next()){
				resultObj.put("case", rset.getInt(1));
			}
			pstmt = conn.prepareStatement(sqlbug);
			rset = pstmt.executeQuery();
			if(rset.next()){
				resultObj.put("bug", rset.getInt(1));
			}
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, param.getInt("projectId"));
			rset = pstmt.executeQuery();
			if(rset.next()){
				resultObj.put("reqreview", rset.getInt(1));
			}
			
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		
		return resultObj;
	}


	/**
	 * Creates a version plan, its test plans and their cycles from a JSON description, in one
	 * transaction. Each cycle's reqList of tier nodes is expanded through getRequirement. Each
	 * plan collects the union of its cycles' requirements and the version collects the union over
	 * all plans. Returns 0 after commit, 1 when a top-level plan with the version name exists
	 * (nothing written), or -1 after a rollback on an SQL error.
	 */
	public int createTestSystem(JSONObject param) {
		Connection conn = null;
		Session session = null;
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String verName = param.getString("verName");
			String userName = param.getString("userName");
			Integer projectId = param.getInt("projectId");
			// Expected shape: "plan" is an array of plans, each with "name" and "cycList"; each
			// cycle has "name", "cycleStartDate", "cycleEndDate" and "reqList".
			JSONArray planList = (JSONArray) param.get("plan");
			Integer review = param.getInt("review");
			Map<String, JSONArray> cycReq = new HashMap<String, JSONArray>();
			Map<String, JSONArray> planReq = new HashMap<String, JSONArray>();
			JSONArray verReq = new JSONArray();

			//检索需求
			JSONObject plan = null,cyc;
			JSONArray cycList,reqList;
			for(int h =0;h<planList.size();h++){
				plan = (JSONObject) planList.get(h);
				cycList = (JSONArray) plan.get("cycList");

				if(cycList != null && cycList.size() > 0){
					for(int g = 0;g<cycList.size();g++){
						cyc = (JSONObject) cycList.get(g);
						reqList = (JSONArray) cyc.get("reqList");
						if(reqList != null && reqList.size() > 0){
							//检索出需求节点下的所有需求

							reqList = getRequirement(reqList,conn,projectId);


							// The expanded list replaces the tier nodes for this cycle.
							cycReq.put(cyc.getString("name"), reqList);
							if(planReq.containsKey(plan.getString("name"))){
								JSONArray list1 = planReq.get(plan.getString("name"));
								// Entries equal to those of the new list are removed before
								// appending it, so a requirement shared by two cycles appears
								// once: [1,2] then [2,3] gives [1,2,3].
								list1.removeAll(reqList);
								list1.addAll(reqList);
								planReq.put(plan.getString("name"), list1);
							}
							else{
								planReq.put(plan.getString("name"),reqList);
							}
						}
					}
				}
			}

			// The same remove-then-append merge builds the version's list from all plans.
			for(String key:planReq.keySet()){
				JSONArray list = planReq.get(key);
				verReq.removeAll(list);
				verReq.addAll(list);
			}

			// pkId 0 makes any plan with this name at the root tier level count as existing.
			boolean bol = isPlanExists(conn, verName,0,"",projectId);
			if(!bol){

				//创建版本
				TestPlan plan1 = new TestPlan();
				plan1.setPlanName(verName);
				plan1.setCreatedUser(userName);
				plan1.setCreatedDate(StringUtil.getNowDate());
				plan1.setPlanType(1);

				//添加计划并创建主结点
				String[] tmp = addPlan(plan1,projectId, conn);
				// addPlan returns "-1" when no key came back; the version's requirements, plans
				// and cycles are then skipped, but the call still commits and returns 0.
				int pkId = Integer.valueOf(tmp[0]);
				String ver_tier = tmp[1];

				//版本需求
				if(pkId > 0 && verReq.size() > 0)
					addVersionReq(pkId,verName,verReq,projectId,conn);


				TestPlan plan2;
				if(pkId > 0){
					//创建计划
					int setGroupId = 0;
					for(int p = 0;p<planList.size();p++){
						JSONObject pitem = (JSONObject) planList.get(p);
						plan2 = new TestPlan();
						plan2.setPlanName(pitem.getString("name"));
						plan2.setCreatedUser(userName);
						plan2.setCreatedDate(StringUtil.getNowDate());
						plan2.setPlanType(2);
						// Plans are created under the version's tier, so getPlanTier places them
						// as its children.
						plan2.setTier(ver_tier);
						String[] cycTmp = addPlan(plan2, projectId,conn);
						int planId = Integer.valueOf(cycTmp[0]);
						//计划关联需求

						reqList = planReq.get(pitem.getString("name"));
						if(reqList != null && planId > 0){
							if(reqList.size()>0)
							addPlanReq(planId,pitem.getString("name"),reqList,projectId,conn);
						}

						if(planId > 0){
							//创建周期
							cycList = (JSONArray) pitem.get("cycList");
							if(cycList != null && cycList.size() > 0){
								for(int g = 0;g<cycList.size();g++){
									JSONObject citem = (JSONObject) cycList.get(g);
									TestPlanCycle planCycle = new TestPlanCycle();
									planCycle.setPlanId(planId);
									planCycle.setName(citem.getString("name"));
									// A date that fails to parse is logged and the cycle is stored
									// without that date.
									try {
										planCycle.setStartDate(StringUtil.getDbTimestamp(citem.getString("cycleStartDate")));
										planCycle.setEndDate(StringUtil.getDbTimestamp(citem.getString("cycleEndDate")));
									} catch (ParseException e) {
										log.error(e.getMessage());
										e.printStackTrace();
									}
									planCycle.setCycleState(0);
									planCycle.setCycleType(1);
									planCycle.setParentId(0);

									planCycle.setCreatedUser(userName);
									planCycle.setCreatedDate(StringUtil.getNowDate());
									int cycId = this.addPlanCycle(planCycle, projectId, conn);
								}
							}
						}
					}
				}
				conn.commit();
				return 0;
			}
			else{
				return 1;
			}
		}catch(SQLException e){
			log.error(e.getMessage());
			this.connRollBack(conn);
			return -1;
		}finally{
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * 操作模块树
	 */
	@Override
	public int addModuleItem(JSONObject param) {
		// Adds a node to the testSystemModule tree and returns its generated id. It returns -1
		// when a node with the same name exists under the same parent, and 0 after an SQL error.
		// Type "3" also stores the cycle dates. Auto-commit is on, so each statement is committed
		// as soon as it runs.
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Integer id = 0;
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			
			StringBuffer sql = new StringBuffer("select id from ")
			.append("testSystemModule where `name` = ? and parentId = ?");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, param.getString("name"));
			ps.setInt(2, param.getInt("parentId"));
			rs = ps.executeQuery();
			if(rs.next()){
				return id = -1;
			}
			sql.delete(0, sql.length());
			// The type is compared as the string "3" here and stored as an int below.
			if(param.getString("type").equals("3")){
				sql.append("insert into ")
				.append("testSystemModule (`name`,type,parentId,cycleStartDate,cycleEndDate) values (?,?,?,?,?)");
				ps = conn.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
				ps.setString(1, param.getString("name"));
				ps.setInt(2, param.getInt("type"));
				ps.setInt(3, param.getInt("parentId"));
				ps.setString(4, param.getString("cycleStartDate"));
				ps.setString(5, param.getString("cycleEndDate"));
				ps.executeUpdate();
				rs = ps.getGeneratedKeys();
				if(rs.next()){
					id = rs.getInt(1);
				}
			}else{
				sql.append("insert into ")
				.append("testSystemModule (`name`,type,parentId) values (?,?,?)");
				ps = conn.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
				ps.setString(1, param.getString("name"));
				ps.setInt(2, param.getInt("type"));
				ps.setInt(3, param.getInt("parentId"));
				ps.executeUpdate();
				rs = ps.getGeneratedKeys();
				if(rs.next()){
					id = rs.getInt(1);
				}
			}
		}
		catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}
		finally{
			closeSession(rs, ps, conn, session);
		}
		return id;
	}
	
	/**
	 * Loads the whole module tree and returns its root nodes, each with its descendants attached.
	 * Children are linked by comparing every pair of nodes, so the work grows with the square of
	 * the node count. A node whose parent id matches no node is neither a root nor attached, and
	 * is left out of the result.
	 */
	@Override
	public JSONArray loadModuleTree(JSONObject param) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		TestModule item = null;
		List<TestModule> tmpList = new ArrayList<TestModule>();
		try{
			List<TestModule> list = new ArrayList<TestModule>();
			session = openSession();
			conn = session.connection();
			String sql = "select * from testSystemModule";
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while(rs.next()){
				item = new TestModule();
				item.setId(rs.getInt("id"));
				item.setName(rs.getString("name"));
				item.setType(rs.getInt("type"));
				item.setParentId(rs.getInt("parentId"));
				// Only type 3 nodes carry cycle dates.
				if(rs.getInt("type")==3){
					item.setCycleStartDate(rs.getString("cycleStartDate"));
					item.setCycleEndDate(rs.getString("cycleEndDate"));
				}
				list.add(item);
			}
			for (int i = 0; i < list.size(); i++) {
				item = list.get(i);
				for (int y = 0; y < list.size(); y++) {
					TestModule tmpItem = list.get(y);
					if (tmpItem.getParentId()!=0 && tmpItem.getParentId() == item.getId()) {
						item.addChildren(tmpItem);
					}
				}
			}
			for (int x=0;x<list.size();x++) {
				item = list.get(x);
				if (item.getParentId()==0) {
					tmpList.add(item);
				}
			}	
		}finally
		{
			closeSession(rs, ps, conn, session);
		}
		return JSONArray.fromObject(tmpList);
	}

	/**
	 * Deletes exactly the listed module ids in one batch and commits; child nodes are not removed
	 * with their parent. Returns 0, or -1 after an SQL error.
	 */
	@Override
	public int deleteModule(JSONObject param) {
		Integer projectId = param.getInt("projectId");
		JSONArray ids = (JSONArray) param.get("ids");
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "delete from testsystemmodule where id =?";
			ps = conn.prepareStatement(sql);
			JSONObject obj;
			for (int i = 0; i < ids.size(); i++) {
				obj = (JSONObject) ids.get(i);
				ps.setInt(1, obj.getInt("id"));
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			return -1;
		} finally {
			closeSession(null, ps, conn, session);
		}
		return 0;
	}

	/**
	 * Changes a requirement's responsible user and, when the value really changes, writes a
	 * history row with the old and new names, in one transaction. Returns 0, or -1 after an SQL
	 * error. The history key is reserved first, even when no history row is written.
	 */
	@Override
	public int updatePrincipalUser(JSONObject param) {
		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		try {
			int pkId = sysdao.increaseTranLenIndex("reqhis", 1,param.getInt("project_id"));
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "update requirement set principal_User = ? where RQID = ? and PROJECT_ID = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, param.getString("principal_User"));
			// The ids are bound as strings and converted by the database.
			pstmt.setString(2, param.getString("RQID"));
			pstmt.setString(3, param.getString("project_id"));
			pstmt.executeUpdate();
			//更新需求历史记录
			String p_user = param.getString("oldPrincipal_User");
			if (!p_user.equals(param.getString("principal_User"))) {
				int i = 1;
				sql = "insert into tc_req_history values(?,?,?,?,?,?,?,null,null,null,?)";
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(i++, pkId);
				pstmt.setInt(i++, param.getInt("project_id"));
				pstmt.setString(i++, "负责人");
				pstmt.setString(i++, param.getString("oldPrincipal_User"));
				pstmt.setString(i++, param.getString("principal_User"));
				pstmt.setString(i++, param.getString("userName"));
				// The history date is a day-precision SQL date, unlike the timestamps used
				// elsewhere for history.
				pstmt.setDate(i++, StringUtil.getNowDate());
				pstmt.setInt(i++, param.getInt("RQID"));
				pstmt.execute();
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			return -1;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return 0;
	}
	
	/**
	 * Lists completed reviews of a requirement (type 1), case (type 2) or scene (type 3), skipping
	 * rows with status 0. Status 1 is shown as approved, 2 as rejected, and the reviewer id is
	 * turned into "login【name】" through getUserNameByid.
	 */
	@Override
	public JSONArray loadReqReviewDetail(int type, int reqId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray jsonArr = new JSONArray();
		JSONObject json = new JSONObject();
		String sql = null;
		String sqlReq = "SELECT `status`,reviewer,review_datetime,default1 FROM tc_req_review WHERE `status`!=0 and fk_rq_id = ? AND PROJECT_ID = ?";
		String sqlCase = "SELECT `status`,reviewer,review_datetime,default1 FROM tc_allcase_review WHERE `status`!=0 and fk_case_id = ? AND PROJECT_ID = ?";
		String sqlPlan = "SELECT `status`,reviewer,review_datetime,default1 FROM tc_scene_review WHERE `status`!=0 and fk_scene_id = ? AND PROJECT_ID = ?";
		// No other type is handled: sql stays null.
		switch (type) {
		case 1:
			sql = sqlReq;
			break;
		case 2:
			sql = sqlCase;
			break;
		case 3:
			sql = sqlPlan;
			break;
		}
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, reqId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while(rs.next()){
				json = new JSONObject();
				if(rs.getInt("status")==1){
					json.put("desState", "已审核");
				}else if(rs.getInt("status") == 2){
					json.put("desState", "已拒绝");
				}
				// The reviewer is looked up on the same connection, one query per review row.
				json.put("reviewer",getUserNameByid(rs.getInt("reviewer"),conn));
				json.put("reviewTime",rs.getTimestamp(3).toLocaleString());
				json.put("result", rs.getString("default1"));
				jsonArr.add(json);
			}
		} finally{
			closeSession(rs, ps, conn, session);
		}
		return jsonArr;
	}

	/**
	 * Loads summary rows for the given requirement ids of a project, with creator and last editor
	 * shown as "login【name】" from sys_user. One placeholder is added per id: ids ["4","9"] give "
	 * and (rqid = ? or rqid = ?)", bound as projectId, "4", "9". SQL errors are logged and give
	 * the rows read so far.
	 */
	public JSONArray loadReq(String[] idArr, String projectId) {
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = new StringBuilder().
		append("select rqid,name,default5,rq_state,priority,created_user,created_date,rq_last_modifieddate,rq_last_mender,review,su1.user_name user_name1,su2.user_name user_name2 from requirement ").
		//加入创建者名字和修改者名字的显示
		append("left join sys_user su1 on su1.login_id=created_user ").
		append("left join sys_user su2 on su2.login_id=rq_last_mender ").
		append("where project_id = ?").toString();
		String str = "";
		JSONArray jsonArr = new JSONArray();
		try {
			if (idArr != null) {
				for (String reqId:idArr) {
					if (!"".equals(str)) {
						str +=" or rqid = ?";
					} else {
						str +=" and (rqid = ?";
					}
				}
			}
			// Closes the parenthesis opened for the first id; with no id there is nothing to load.
			if ("".equals(str)) {
				return jsonArr;
			}
			str += ")";
			sql += str;
			pstmt = conn.prepareStatement(sql);
			// All parameters are bound as strings; the database converts them for the numeric
			// comparisons.
			pstmt.setString(1, projectId);
			if (idArr != null) {
				for (int i = 0; i < idArr.length; i++) {
					pstmt.setString(i + 2, idArr[i]);
				}
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {
					JSONObject json = new JSONObject();
					json.put("rqid", rset.getInt("rqid"));
					json.put("name",rset.getString("name"));
					json.put("reqNumber",rset.getString("default5"));
					json.put("reqState", rset.getInt("rq_state"));
					json.put("priority", rset.getInt("priority"));
					json.put("createdUser", rset.getString("created_user")+"【"+rset.getString("user_name1")+"】"); // 创建人[名字]
					// Dates are cut to their first 19 characters, "yyyy-MM-dd HH:mm:ss".
					json.put("createdDate", rset.getString("created_date").substring(0, 19));
					// 最后修改时间，截取到秒
					json.put("rq_last_modifieddate", rset.getString("rq_last_modifieddate").substring(0, 19));
					json.put("rq_last_mender",rset.getString("rq_last_mender")+"【"+rset.getString("user_name2")+"】");// 修改者[名字]
					json.put("review", rset.getString("review"));
					jsonArr.add(json);
			}
			return jsonArr;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
		return jsonArr;
	}

	/**
	 * 查询当前用户的 列定制 信息--（单独列）
	 * 
	 */
	@Override
	public JSONObject loadUserColumns(JSONObject json) {
		// Returns the user's saved column choice for one list type: base and attribute column
		// numbers as arrays split on commas. flag is true after a successful query even when
		// nothing is saved, and false with an error text after an exception.
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject returnJson = new JSONObject();
		String userId = json.getString("userId");
		String projectId = json.getString("projectId");
		String type = json.getString("type");
		String sql = "select sysUserId,BaseColumnsNumber,AttributeColumnsNumber,projectId from columns_user where sysUserId = ? and projectId = ? and type = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, userId);
			pstmt.setString(2, projectId);
			pstmt.setString(3, type);
			rset = pstmt.executeQuery();
			if(rset.next()){
				returnJson.put("userId", rset.getString("sysUserId"));
				// Missing or empty lists leave their key out of the result.
				if(rset.getString("BaseColumnsNumber") != null && !rset.getString("BaseColumnsNumber").equals("")){
					String[] arr = rset.getString("BaseColumnsNumber").split(",");
					returnJson.put("BaseColumnsNumber", arr);
				}
				System.out.println("***********"+rset.getString("AttributeColumnsNumber"));
				if(rset.getString("AttributeColumnsNumber") != null && !rset.getString("AttributeColumnsNumber").equals("")){
					String[] attArr = rset.getString("AttributeColumnsNumber").split(",");
					returnJson.put("AttributeColumnsNumber", attArr);
				}
				returnJson.put("projectId", rset.getString("projectId"));
			}
			returnJson.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "查询用户定制需求显示列失败！");
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
		return returnJson;
	}

	/**
	 * 添加 列定制 信息（单独列）
	 * 
	 */
	@Override
	public JSONObject saveUserColumns(JSONObject json) {
		// Saves the user's column choice, updating the row when one exists for user, project and
		// type, or inserting one otherwise. It returns the saved lists split into arrays, or an
		// empty string for an empty list. flag becomes false with an error text after an
		// exception.
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject returnJson = new JSONObject();
		String userId = json.getString("userId");
		String projectId = json.getString("projectId");
		String ids = json.getString("ids");
		String attIds = json.getString("attIds");
		String type = json.getString("type");
		
		String selectSql = "select sysUserId from columns_user where sysUserId = ? and projectId = ? and type = ?";
		try {
			pstmt = conn.prepareStatement(selectSql);
			pstmt.setString(1, userId);
			pstmt.setString(2, projectId);
			pstmt.setString(3, type);
			rset = pstmt.executeQuery();
			String sql = "";
			// The select decides between update and insert, so each user, project and type keeps
			// one row.
			if(rset.next()){
				sql = "update columns_user set BaseColumnsNumber = ?,AttributeColumnsNumber = ? where sysUserId = ? and projectId = ? and type = ?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, ids);
				pstmt.setString(2, attIds);
				pstmt.setString(3, userId);
				pstmt.setString(4, projectId);
				pstmt.setString(5,type);
			}else{
				sql = "insert into columns_user (sysUserId,BaseColumnsNumber,AttributeColumnsNumber,projectId,type) values (?,?,?,?,?)";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, userId);
				pstmt.setString(2, ids);
				pstmt.setString(3, attIds);
				pstmt.setString(4, projectId);
				pstmt.setString(5,type);
			}
			
			pstmt.executeUpdate(); // 执行添加定制列信息
			conn.commit();
			returnJson.put("flag", true);
			// The reply echoes the arrays so the client can redraw its columns without reloading.
			if(ids != null && !ids.equals("")){
				String[] arr = ids.split(",");
				returnJson.put("ids", arr);
			}else{
				returnJson.put("ids", "");
			}
			if(attIds != null && !attIds.equals("")){
				String[] attArr = attIds.split(",");
				returnJson.put("attIds", attArr);
			}else{
				returnJson.put("attIds", "");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "添加用户定制显示列失败！");
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
		return returnJson;
	}

	/*
	 * 用例管理菜单，取消某个需求关联的用例
	 */
	public void cancleRelatedCase(JSONObject param) throws SQLException {
		// Detaches all cases of a requirement by setting RQID to -1 in allcase and sceneallcase.
		// Auto-commit is on, so each update is committed on its own.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		Integer projectId = param.getInt("projectId");
		Integer reqId = param.getInt("reqId");
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			String sql = "update allcase set RQID='-1' where RQID = ? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			sql = "update sceneallcase set RQID='-1' where RQID = ? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			pstmt.setInt(2, projectId);
			pstmt.execute();
		} finally {
			this.closeSession(null, pstmt, conn, session);
		}
	}


	/**
	 * 需求管理/任务管理模块功能 获取列表显示的需求各个字段的内容
	 * 
	 * @param param
	 *            项目id
	 * @return
	 */
	public JSONArray loadDataGrid(JSONObject param) throws SQLException {
		// Describes the filterable columns of the requirement list for the client. Plain columns
		// carry type 1 and an empty name. Option columns carry a "value" array of {key, value}
		// pairs: users of the project, shown as "login【name】" with their login id, for creator,
		// responsible user and last editor; state and priority labels from tx_pklistmemo. The
		// array order is id, name, code, creator, responsible user, last editor, created date,
		// state, priority, last modified date.
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		JSONArray returnObj = new JSONArray();
		param.getInt("projectId");
		try {
			session = this.openSession();
			conn = session.connection();
			JSONObject jsonObj = null;
			// 列表字段：需求id、需求名称、default5
			jsonObj = new JSONObject();
			jsonObj.put("name", "");
			jsonObj.put("type", 1);
			jsonObj.put("column_name", "r.rqId");
			returnObj.add(jsonObj);

			jsonObj = new JSONObject();
			jsonObj.put("name", "");
			jsonObj.put("type", 1);
			jsonObj.put("column_name", "r.name");
			returnObj.add(jsonObj);

			jsonObj = new JSONObject();
			jsonObj.put("name", "");
			jsonObj.put("type", 1);
			jsonObj.put("column_name", "r.default5");
			returnObj.add(jsonObj);

			JSONObject created_user = new JSONObject();
			JSONObject josnObj = null;
			JSONArray created_user_arr = new JSONArray();

			JSONObject principal_User = new JSONObject();
			JSONArray principal_user_arr = new JSONArray();

			JSONObject lastMender = new JSONObject();
			JSONObject lastMenderUser = new JSONObject();
			JSONArray lastMender_user_arr = new JSONArray();

			// Users are those with a role in the project; DISTINCT keeps one entry per user even
			// with several roles.
			String sql = "SELECT DISTINCT su.login_id,su.user_name from sys_user su "
					+ " INNER JOIN sys_user_role sur on sur.user_id = su.id  where sur.project_id = "
					+ param.getInt("projectId");
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				josnObj = new JSONObject();
				// The same user list is built three times, once for each user column.
				josnObj.put("key", rs.getString("su.login_id") + "【"
						+ rs.getString("user_name") + "】");
				josnObj.put("value", rs.getString("login_id"));
				created_user_arr.add(josnObj);

				// 负责人
				josnObj = new JSONObject();
				josnObj.put("key", rs.getString("su.login_id") + "【"
						+ rs.getString("user_name") + "】");
				josnObj.put("value", rs.getString("login_id"));
				principal_user_arr.add(josnObj);

				// 最后修改者
				lastMender = new JSONObject();
				lastMender.put("key", rs.getString("su.login_id") + "【"
						+ rs.getString("user_name") + "】");
				lastMender.put("value", rs.getString("login_id"));
				lastMender_user_arr.add(lastMender);
			}
			created_user.put("value", created_user_arr);
			created_user.put("column_name", "r.created_User");
			returnObj.add(created_user);
			// 负责人
			principal_User.put("value", principal_user_arr);
			principal_User.put("column_name", "r.principal_User");
			returnObj.add(principal_User);
			// 最后修改者
			lastMenderUser.put("value", lastMender_user_arr);
			lastMenderUser.put("column_name", "r.RQ_LAST_MENDER");
			returnObj.add(lastMenderUser);

			JSONObject create_date = new JSONObject();
			create_date.put("name", "");
			create_date.put("type", 1);
			create_date.put("column_name", "r.created_date");
			returnObj.add(create_date);
			// 需求状态列表项
			JSONObject reqStateField = new JSONObject();
			JSONObject reqState = null;
			JSONArray reqStateArr = new JSONArray();
			// State options come from the req_state list; their value is the stored number as
			// text.
			sql = "SELECT tx_value,tx_desc from tx_pklistmemo where plname = 'req_state'";
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				reqState = new JSONObject();
				reqState.put("key", rs.getString("tx_desc"));
				reqState.put("value", rs.getString("tx_value"));
				reqStateArr.add(reqState);
			}
			reqStateField.put("value", reqStateArr);
			reqStateField.put("column_name", "r.RQ_STATE");
			returnObj.add(reqStateField);
			// 优先级列表项
			JSONObject reqPriorityField = new JSONObject();
			JSONObject req_priority = null;
			JSONArray req_priority_arr = new JSONArray();
			conn = session.connection();
			sql = "SELECT tx_value,tx_desc from tx_pklistmemo where plname = 'req_priority'";
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				req_priority = new JSONObject();
				req_priority.put("key", rs.getString("tx_desc"));
				req_priority.put("value", rs.getString("tx_value"));
				req_priority_arr.add(req_priority);
			}
			reqPriorityField.put("value", req_priority_arr);
			reqPriorityField.put("column_name", "r.PRIORITY");
			returnObj.add(reqPriorityField);

			// 最后修改日期
			JSONObject lastModifiedDate = new JSONObject();
			lastModifiedDate.put("name", "");
			lastModifiedDate.put("type", 1);
			lastModifiedDate.put("column_name", "r.RQ_LAST_ModifiedDate");
			returnObj.add(lastModifiedDate);
		} finally {
			this.closeSession(null, pstmt, conn, session);
		}
		return returnObj;
	}

	/**
	 * Lists the cases tied to the requirement through allcase.RQID directly, not through scenes.
	 * The creator is shown as "login【name】" from sys_user.
	 */
	public JSONArray loadCases(int reqId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray jsonArr = new JSONArray();
		JSONObject json = new JSONObject();
		String sql ="SELECT pk_id,name,auditing_state,"
				+ "created_User,created_Date,s.user_name from allcase a "
				+ "left join sys_user s on s.login_id=a.created_User " 
				+ " where a.RQID = ? and a.PROJECT_ID = ?";
		
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, reqId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				json = new JSONObject();
				json.put("caseId", rs.getInt("pk_id"));
				json.put("caseName", rs.getString("name"));
				json.put("auditing_state", rs.getInt("auditing_state"));
				json.put("createdUser", rs.getString("created_User")+"【"+rs.getString("user_name")+"】");
				json.put("createdDate", rs.getString("created_Date"));
				jsonArr.add(json);
			}
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		return jsonArr;
	}

	/**
	 * Lists the tasks tied to the requirement through pm_task_requirement_plan. The duration loses
	 * its decimals ("12.50" becomes "12") and dates keep their first 10 characters.
	 */
	public JSONArray loadTasks(int reqId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray array = new JSONArray();
		JSONObject json = new JSONObject();
		String sql = "select pr.name,pr.original_duration,pr.expect_start_date,pr.expect_complete_date "
				+ " from pm_task_plan pr inner join pm_task_requirement_plan pt ON pr.id = pt.task_id "
				+ " where pt.req_id = ? and pt.project_id = ? ";
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, reqId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				json = new JSONObject();
				json.put("taskName", rs.getString("name"));
				// The dot is escaped because split takes a regular expression.
				json.put("originalDuration", rs.getString("original_duration").split("\\.")[0]);
				json.put("expectStartDate", rs.getString("expect_start_date").substring(0, 10));
				json.put("expectCompleteDate", rs.getString("expect_complete_date").substring(0, 10));
				array.add(json);
			}
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		return array;
	}

	/**
	 * Sets the review value of every requirement in "reqIds" to "state", in one transaction,
	 * rolling back and rethrowing on an SQL error. It always returns null.
	 */
	public JSONObject updateReqReviewForTask(JSONObject param) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String sql = "UPDATE requirement SET REVIEW = ? where rqid=? AND PROJECT_ID = ?";
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			JSONObject josnObject = null;
			JSONArray reqs = param.getJSONArray("reqIds");
			String projectId = param.getString("projectId");
			String state = param.getString("state");
			ps = conn.prepareStatement(sql);
			int i = 0;
			for (Object object : reqs) {
				// 批量更新需求评审状态，每100条执行一次
				josnObject = (JSONObject) object;
				ps.setString(1, state);
				ps.setString(2, josnObject.getString("id"));
				ps.setString(3, projectId);
				ps.addBatch();
				i++;
				if (i % 100 == 0) {
					ps.executeBatch();
				}
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			throw e;
		} finally {
			this.closeSession(null, ps, conn, session);
		}
		// Returns null even on success; callers only learn of failure through the exception.
		return null;
	}

	//获取需求下的所有需求
	private JSONArray getRequirement(JSONArray reqList,Connection conn,Integer projectId) throws SQLException{
		// Expands tier nodes into the requirements under them: one "tier like ?" per node, bound
		// to its tier followed by "%", and only rows with default6 = '2'. Tiers "001" and "004"
		// give "(tier like ? or tier like ?)" bound to "001%" and "004%". createTestSystem only
		// calls it with a non-empty list, which keeps the parenthesized group non-empty.
		JSONArray list = new JSONArray();

		JSONObject reqItem = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		StringBuffer sb = new StringBuffer();

		for(int i = 0;i<reqList.size();i++){
			if(sb.length()>0){
				sb.append(" or ");
			}
			sb.append("tier like ?");
		}

		try{
			// Placeholder 1 is the project; the tier patterns start at 2.
			StringBuilder sql = new StringBuilder("select rqid,tier,`name` from requirement where default6 = '2' and project_id = ? and (").append(sb).append(")");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			for(int i = 0;i<reqList.size();i++){
				JSONObject item = (JSONObject) reqList.get(i);
				pstmt.setString(i + 2, String.valueOf(item.get("tier")) + "%");
			}
			rset = pstmt.executeQuery();
			while(rset.next()){
				reqItem = new JSONObject();
				reqItem.put("id", rset.getInt(1));
				reqItem.put("tier", rset.getString(2));
				reqItem.put("reqName", rset.getString(3));

				list.add(reqItem);
			}
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return list;
	}

	/**
	 * 需求加入到计划中去
	 * @param pkId
	 * @param planName
	 * @param reqList
	 * @param conn
	 * @throws SQLException 
	 */
	private void addPlanReq(Integer pkId,String planName,JSONArray reqList, Integer projectId,
			Connection conn) throws SQLException {
		// Adds each requirement to a plan with version "1.0", test state 1 and zero hours, in one
		// batch on the caller's connection.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String sql = "insert into plan_req (project_id,plan_id,plan_name,"
				+ "req_id,req_name,req_version_number,teststate,planhours,hours) values(?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			for (int i = 0;i < reqList.size(); i++) {
				JSONObject versionReq = reqList.getJSONObject(i);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, pkId);
				pstmt.setString(3, planName);
				pstmt.setString(4, versionReq.getString("id"));
				pstmt.setString(5, versionReq.getString("reqName"));
				pstmt.setString(6, "1.0");
				pstmt.setInt(7, 1);
				pstmt.setInt(8, 0);
				pstmt.setInt(9, 0);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally {
			closeSession(rs, pstmt, null, null);
		}
	}

	/**
	 * 需求加入到版本中去
	 * @param pkId
	 * @param verName
	 * @param reqList
	 * @param conn
	 * @throws SQLException
	 */
	private void addVersionReq(Integer pkId, String verName,
			JSONArray reqList, Integer projectId, Connection conn) throws SQLException {
		// Adds each requirement to a plan version with version "1.0" and test state 1, in one
		// batch on the caller's connection.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String sql = "insert into plan_version_req (project_id,version_id,version_name,"
				+ "req_id,req_name,req_version_number,teststate) values(?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			for (int i = 0;i < reqList.size(); i++) {
				JSONObject versionReq = reqList.getJSONObject(i);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, pkId);
				pstmt.setString(3, verName);
				pstmt.setString(4, versionReq.getString("id"));
				pstmt.setString(5, versionReq.getString("reqName"));
				pstmt.setString(6, "1.0");
				pstmt.setInt(7, 1);
				pstmt.addBatch();
			}
            pstmt.executeBatch();
		} finally {
			closeSession(rs, pstmt, null, null);
		}
	}
	
    /**
     * Inserts a test cycle on the caller's connection and returns its generated key, or -1 when
     * none is returned.
     */
    private Integer addPlanCycle(TestPlanCycle planCycle, Integer projectId,Connection conn) throws SQLException{
    	PreparedStatement pstmt = null;
    	ResultSet rset = null;
    	int pk_id = -1;
    	try{
    		String sqlstr = "insert into plan_cycle (plan_Id,name,startDate,endDate,description,cycle_type,cycle_state,created_user,created_date,parentId) values (?,?,?,?,?,?,?,?,?,?)";
    		log.debug(sqlstr);
    		pstmt = conn.prepareStatement(sqlstr);
    		pstmt.setInt(1, planCycle.getPlanId());
    		pstmt.setString(2, planCycle.getName());
    		pstmt.setTimestamp(3, planCycle.getStartDate());
    		pstmt.setTimestamp(4, planCycle.getEndDate());
    		pstmt.setString(5, planCycle.getDescription());
    		pstmt.setInt(6, planCycle.getCycleType());
    		pstmt.setInt(7, planCycle.getCycleState());
    		pstmt.setString(8, planCycle.getCreatedUser());
    		pstmt.setDate(9, planCycle.getCreatedDate());
    		pstmt.setInt(10, planCycle.getParentId());
    		pstmt.execute();
    		rset = pstmt.getGeneratedKeys();
    		if(rset.next()){
    			pk_id = rset.getInt(1);
    		}
    	}finally{
    		closeSession(rset, pstmt, null, null);
    	}
    	return pk_id;
    }

	/**
	 * Inserts a test plan on the caller's connection. A plan of type 1, a version group, gets a
	 * tier at the root level, and any other plan gets one under plan.getTier(). getPlanTier comes
	 * from CommanDAO. Returns [generated key as text or "-1", tier].
	 */
	private synchronized String[] addPlan(TestPlan plan, Integer projectId,
			Connection conn) throws SQLException {
		String[] result = new String[2];
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		result[0] = "-1";
		try{
			String tier = "000";
			if(plan.getPlanType()==1){
				//分组
				tier = getPlanTier("testplan","",conn,projectId);
			}else{
				//叶子
				tier = getPlanTier("testplan",plan.getTier(),conn,projectId);
			}
			plan.setTier(tier);

			String sqlstr = "insert into testplan (project_id,name,estimate_startDate,estimate_endDate,Description,created_User,created_Date,tier,planType,default1,default2,default3,default4) values (?,?,?,?,?,?,?,?,?,?,?,?,0)";
			log.debug(sqlstr);
			// The tier is recorded before the insert so the caller gets it even if no key comes
			// back.
			result[1] = tier;
			pstmt = conn.prepareStatement(sqlstr,Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, plan.getPlanName());
			pstmt.setTimestamp(3, plan.getEstiStartDate());
			pstmt.setTimestamp(4, plan.getEstiEndDate());
			pstmt.setString(5, plan.getDesc());
			pstmt.setString(6, plan.getCreatedUser());
			pstmt.setDate(7, plan.getCreatedDate());
			pstmt.setString(8, tier);
			pstmt.setInt(9, plan.getPlanType());
			pstmt.setString(10, plan.getMp());
			pstmt.setString(11, plan.getCr());
			pstmt.setString(12, plan.getHj());
			pstmt.execute();
			rset = pstmt.getGeneratedKeys();
			if(rset.next()){
				result[0] = rset.getString(1);
			}
		}finally{
			closeSession(rset, pstmt,null, null);
		}
		return result;
	}

	/**
	 * True when a plan named planName exists among the direct children of tier, that is, in a tier
	 * exactly three characters longer.
	 */
	private boolean isPlanExists(Connection conn, String planName,
			Integer pkId, String tier, Integer projectId) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		boolean flag = false;
		try{
			String sqlstr = "select pk_Id from testplan where project_Id =? and name = ? and tier like ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, planName);
			// Three underscores match exactly three characters: tier "" matches the top level such
			// as "001", and "001" matches "001004".
			pstmt.setString(3, tier.concat("___"));
			rset = pstmt.executeQuery();
			while(rset.next()){
				// a row other than the plan itself means the name is taken
				if(pkId==0 || pkId!=rset.getInt(1)){
					flag = true;
					break;
				}
			}
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		return flag;
	}
	/**
	 * Returns "login【name】" for a sys_user id, or null when the id is unknown or the query fails.
	 */
	private String getUserNameByid(int userId,Connection conn){
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "SELECT login_id,user_name FROM sys_user WHERE id = ?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, userId);
			rs = ps.executeQuery();
			if(rs.next()){
				return rs.getString(1)+"【"+rs.getString(2)+"】";
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			log.error(e.getMessage());
		}finally{
			closeSession(rs, ps, null, null);
		}
		return null;
	}
	
	/**
	 * 功能：增加子接点
	 */
	@SuppressWarnings("unused")
	public synchronized void addReqAttribute(List<ReqBean> nodeList,Integer projectId,Map<Integer, AttriButeProject> apMap,int addType,StringBuilder existReqCountInfo) throws Exception {
		// Batch import that also updates requirements that already exist. It reserves keys, orders
		// and tiers the nodes, updates rows whose name exists under the parent and inserts the
		// others. It then fills attribute values, sets the parent's child count, replaces use and
		// test points, and adds missing scenes, all before one commit. Table names are
		// unqualified. Every failure is logged, rolled back and rethrown.
		int maxRQID = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement updatePstmt = null;
		PreparedStatement psAttr = null;
		PreparedStatement ps = null;
		ResultSet rset = null;
		PreparedStatement psene = null;
		List<Integer> pkIdList = new ArrayList<Integer>(nodeList.size());
		try {
			// One key is reserved per node, including nodes later matched to an existing
			// requirement.
			maxRQID = sysdao.increaseTranLenIndex("requirement",nodeList.size(),projectId.intValue());
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			List<String> tierList = new ArrayList<String>(nodeList.size());
			// Parent and starting tier come from the first node, so the list must share one parent
			// and project.
			int parentId = nodeList.get(0).getParentId();
			Map<String, ReqBean> existReq = getReqTierList(tierList,nodeList.size(),"requirement",nodeList.get(0).getTier(),conn,projectId);
			// 是否是同级增加数据
			String sql = "";
			// addType 1 inserts after given positions: each node shifts the siblings after its own
			// order and then takes the next order. Other values append after the current maximum,
			// in list order.
			if(1==addType){
				int count = 0;
				sql = "update requirement set rq_order_id = rq_order_id+1 where rq_order_id>? and project_id=? and parent_Id=?";
				pstmt = conn.prepareStatement(sql);
				for(ReqBean node : nodeList) {
					pstmt.setInt(1, node.getOrderId());
					pstmt.setInt(2, node.getProjectId());
					pstmt.setInt(3, node.getParentId());
					pstmt.addBatch();
					if(++count%100==0){
						pstmt.executeBatch();
					}
					// The node moves into the slot opened just after its former order value.
					node.setOrderId(node.getOrderId()+1);
				}
				pstmt.executeBatch();
			}else{
				Integer orderIndex =1;
				sql="select max(rq_order_id) from  requirement  where project_id=? and parent_Id=?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, parentId);
				rset=pstmt.executeQuery();
				if(rset.next()){
					// With no siblings max() is NULL, getInt reads 0 and numbering starts at 1,
					// the same as the initial value.
					orderIndex=rset.getInt(1)+1;
				}
				for(ReqBean node : nodeList) {
					node.setOrderId(orderIndex++);
				}
			}

			int index = 0;
			int addCount = 0;
			int tempCount = 0;
			// The column list has 25 entries: type and review are the literal 0, so 23
			// placeholders are bound below.
			sql = "insert into requirement (rqid,project_id,name,priority,type,review,parent_id,level,RQ_Remark,description,created_user,created_date,Rq_last_mender,rq_last_modifiedDate,rq_order_id,tier,rq_state,rq_child_no,req_rbt,RQ_LOCK_Type,RQ_LOCK_USER,principal_User,default5,file_path ,default6 ) values (?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			// Rows for names that already exist are updated in place instead of inserted.
			updatePstmt = conn.prepareStatement("update requirement set priority=?,level=?,RQ_Remark=?,Description=?,Rq_last_mender=?,rq_last_modifiedDate=? where project_Id=? and rqid=?");
			// An empty attribute row is inserted for each new requirement; the values are filled
			// by the updates after the batches.
			psAttr =conn.prepareStatement("insert into requirement_attribute_value(RQID,project_id) values (?,?)");
			for(ReqBean node : nodeList) {
				// Every node consumes a key here, even when it is matched to an existing row on
				// the next lines.
				pkIdList.add(maxRQID);
				node.setReqid(maxRQID++);
				// Name match against the siblings returned by getReqTierList: the node takes over
				// that row's id and tier.
				if(existReq!=null&&existReq.containsKey(node.getName())){
					node.setTier(existReq.get(node.getName()).getTier());
					node.setReqid(existReq.get(node.getName()).getReqid());
					updatePstmt.setInt(1, node.getPriority());
					updatePstmt.setInt(2, node.getLevel());
					updatePstmt.setString(3, node.getRemark());
					updatePstmt.setString(4, node.getDescription());
					// The last mender is set to the import's createUser and the modified time to
					// now.
					updatePstmt.setString(5, node.getCreateUser());
					updatePstmt.setTimestamp(6, StringUtil.getNow());
					updatePstmt.setInt(7, projectId);
					updatePstmt.setInt(8, node.getReqid());
					updatePstmt.addBatch();
					index++;
					// tempCount counts updated rows, but only when the caller asked for the count.
					if(existReqCountInfo!=null){
						tempCount++;
					}
					if(index%100==0)
						updatePstmt.executeBatch();
					continue;
				}
				if(apMap!=null&&!apMap.isEmpty()){
					psAttr.setInt(1, node.getReqid());
					psAttr.setInt(2, projectId);
					psAttr.addBatch();
				}
				// A node without a code gets the project code plus "_" plus its key: project code
				// "PRJ" and key 57 give "PRJ_57".
				if(!"".equals(node.getReqCode())&&node.getReqCode()!=null)
					pstmt.setString(21, node.getReqCode());
				else
					pstmt.setString(21, node.getProject_code()+"_"+(maxRQID-1));
				// Nodes without a test type default to "1".
				if("".equals(node.getReqTestType())||node.getReqTestType()==null)
					node.setReqTestType("1");
				addCount++;
				// index counts every node processed so far, updated or inserted, and selects the
				// tier from tierList.
				node.setTier(tierList.get(index));
				// A missing create date becomes today, though the insert below binds the current
				// time for both date columns.
				node.setCreateDate(node.getCreateDate()==null?StringUtil.getNowDate():node.getCreateDate());
				pstmt.setInt(1, node.getReqid());
				pstmt.setInt(2, node.getProjectId());
				pstmt.setString(3, node.getName());
				pstmt.setInt(4, node.getPriority());
				pstmt.setInt(5, node.getParentId());
				pstmt.setInt(6, node.getLevel());
				pstmt.setString(7, node.getRemark());
				pstmt.setString(8, node.getDescription());
				pstmt.setString(9, node.getCreateUser());
				pstmt.setString(10, StringUtil.getFormatDate(new java.util.Date()));
				pstmt.setString(11, node.getRqLastMender());
				pstmt.setString(12, StringUtil.getFormatDate(new java.util.Date()));
				pstmt.setInt(13, node.getOrderId());
				pstmt.setString(14, node.getTier());
				pstmt.setInt(15, node.getStatus());
				pstmt.setInt(16, node.getRqChildNO());
				// req_rbt (placeholder 17) is bound with the child count as text; placeholders 18
				// to 20 set lock type 1 and name createUser as lock holder and responsible user.
				pstmt.setString(17, node.getRqChildNO().toString());
				pstmt.setInt(18, 1);
				pstmt.setString(19, node.getCreateUser());
				pstmt.setString(20, node.getCreateUser());
				pstmt.setString(22, node.getPath());
				pstmt.setString(23, node.getReqTestType());
				pstmt.addBatch();
				// Both batches are flushed together whenever index reaches a multiple of 100.
				if(++index%100==0){
					psAttr.executeBatch();
					pstmt.executeBatch();
				}
			}
			// The attribute rows, the new requirements and the updates of existing rows are all
			// sent before the attribute values are written.
			psAttr.executeBatch();
			pstmt.executeBatch();
			updatePstmt.executeBatch();
			int flag = 0;
			StringBuffer sqlUpdate = null;
			for(ReqBean nodeitem:nodeList){
				flag=0;
				sqlUpdate=new StringBuffer("update requirement_attribute_value ");
				// Nodes with an attribute map get an update that writes every apMap key, so apMap
				// must be non-null whenever such a node exists. Keys the node lacks, or holds as
				// null, are written as "".
				if(nodeitem.getAttributeMap()!=null){
					List<String> values = new ArrayList<String>();
					for (Integer key : apMap.keySet()) {
						String value = "";
						if(nodeitem.getAttributeMap().containsKey(key)){
							value = nodeitem.getAttributeMap().get(key)==null?"":nodeitem.getAttributeMap().get(key);
						}
						if(flag == 0){
							sqlUpdate.append(" set value").append(key).append(" = ? ");
						}else{
							sqlUpdate.append(" ,value").append(key).append(" = ? ");
						}
						values.add(value);
						flag++;
					}
					// The update targets the node's final id, which is the existing row's id for
					// matched names.
					sqlUpdate.append(" where RQID=").append(nodeitem.getReqid()).append(" and project_id=").append(projectId) ;
					psAttr = conn.prepareStatement(sqlUpdate.toString());
					if(flag>0){
						for (int i = 0; i < values.size(); i++) {
							psAttr.setString(i + 1, values.get(i));
						}
						psAttr.executeUpdate();
					}
				}
			}
			// Example: 4 existing siblings and 3 inserted nodes set the parent's rq_child_no to 7;
			// nothing changes when no node was inserted.
			if(parentId>0 && addCount>0){
				int count = 0;
				if(existReq!=null){
					count = existReq.size()+addCount;
				}else{
					count = addCount;
				}
				sql ="update requirement set rq_child_no = "+count+" where project_id=? and rqid = ?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, parentId);
				pstmt.execute();
			}
			
			// Nodes that bring test items replace their use points, test points and scene links
			// with the new list.
			for (ReqBean nodeitem : nodeList) {
				if (nodeitem.getTestXiang() != null
						&& nodeitem.getTestXiang().size() > 0) {
					ps = conn.prepareStatement("delete from REQUIREMENT_USEPOINT where rqid="
											+ nodeitem.getReqid()
											+" AND PROJECT_ID = "
											+ projectId);
					ps.execute();
					ps = conn.prepareStatement("delete from REQUIREMENT_TESTPOINT where rqid="
											+ nodeitem.getReqid());
					ps.execute();
					ps = conn.prepareStatement("delete from REQUIREMENT_TESTPOINT_SCENE where rqid="
											+ nodeitem.getReqid());
					ps.execute();
					ps = conn.prepareStatement("insert into REQUIREMENT_USEPOINT(usename,rqid , PROJECT_ID) values(?,?,?)");
					for (String obj : nodeitem.getTestXiang()) {
						// Names longer than 100 characters are cut to their first 100.
						ps.setString(1, obj.length()>100?obj.substring(0, 100):obj);
						ps.setInt(2, nodeitem.getReqid());
						ps.setInt(3, projectId);
						ps.addBatch();
					}
					ps.executeBatch();
				}
			}
			// Keys are reserved for every scene name, including names skipped later because they
			// already exist.
			int len = 0;
			for (ReqBean nodeitem : nodeList) {
				len += (nodeitem.getTestScene() == null) ? 0 : nodeitem.getTestScene().size();
			}
			// Maps each requirement id to its existing scene names, so an import does not add a
			// scene twice.
			Map<Integer, List<String>> map = new HashMap<Integer, List<String>>();
			sql = "select fk_req_id,scene_Name from tc_req_scene where project_id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (map.containsKey(rset.getInt("fk_req_id"))) {
					List<String> list = map.get(rset.getInt("fk_req_id"));
					list.add(rset.getString("scene_Name"));
					map.put(rset.getInt("fk_req_id"), list);
				} else {
					List<String> list = new ArrayList<String>();
					list.add(rset.getString("scene_Name"));
					map.put(rset.getInt("fk_req_id"), list);
				}
			}
			// This counter overload gets the transaction's connection.
			Integer sceneId = sysdao.increaseTranLenIndex("tc_req_scene", len,projectId.intValue(),conn);
			for (ReqBean nodeitem : nodeList) {
				java.sql.Date date = StringUtil.getNowDate();
				StringBuffer sbSQL = new StringBuffer();
				sbSQL.append(" insert into tc_req_scene(pk_id,project_id,fk_req_id,scene_name,scene_desc,scene_RBT, ");
				sbSQL.append(" scene_complexity,master,created_date,created_user,source_type,AUDITING_STATE)");
				sbSQL.append("values (?,?,?,?,?,?,?,?,?,?,?,?)");
				log.debug(sbSQL.toString());
				List seceneList = null;
				if (nodeitem.getTestScene() != null
						&& nodeitem.getTestScene().size() > 0) {
					// Example: a node bringing scenes A and B when A already exists only inserts
					// B.
					if (map.containsKey(nodeitem.getReqid())) {
						seceneList = map.get(nodeitem.getReqid());
					}
					System.out.println(nodeitem.getName());
					psene = conn.prepareStatement(sbSQL.toString());
					for (String scene : nodeitem.getTestScene()) {
						if (seceneList != null && seceneList.size() > 0
								&& seceneList.contains(scene)) {
							continue;
						}
						psene.setInt(1, sceneId++);
						psene.setInt(2, projectId);
						psene.setInt(3, Integer.valueOf(nodeitem.getReqid()));
						psene.setString(4, scene);
						psene.setString(5, "");
						// New scenes get risk "0.0", complexity "30", master "10", source type 0
						// and auditing state 0.
						psene.setString(6, String.valueOf(0.0));
						psene.setString(7, "30");
						psene.setString(8, "10");
						psene.setDate(9,date);
						psene.setString(10, nodeitem.getCreateUser());
						psene.setInt(11, 0);
						psene.setInt(12, 0);
						psene.addBatch();
					}
					int[] arg = psene.executeBatch();
					System.out.println(arg.length);
				}
			}
			conn.commit();
			existReq = null;
			// The count already held by the builder must be an integer string; the updates counted
			// here are added to it: "5" plus 3 updates gives "8".
			if(existReqCountInfo!=null){
				tempCount +=Integer.parseInt(existReqCountInfo.toString());
				existReqCountInfo.delete(0, existReqCountInfo.length());
				existReqCountInfo.append(tempCount);
			}
		}  catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
			conn.rollback();
			throw ex;
		} finally {
			closeSession(rset,pstmt,conn,session);
			closeSession(null,updatePstmt,null,null);
			closeSession(null,ps,null,null);
			closeSession(null,psene,null,null);
		
		}
	}

    /**
     * Loads visible attributes (visible_type 0) of an attribute template for a module type, keyed
     * by column_seq. Unlike getAttributeProject, the result is an empty map rather than null when
     * nothing matches.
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
	 * Copies the requirement's path and subtree into the case module as case groups and inserts
	 * them directly with insertCaseGroup. Both branches of the review test number the nodes with
	 * setReqPkId and insert the same way.
	 */
	public synchronized void copyReqPathToCase(int reqId,int projectId, int review) throws SQLException{
		// 得到要增加的节点数，并且修改节点id
		List<ReqDataItems> list = getNeededInsertCase(reqId, projectId);
		Integer count = 0;
		for(ReqDataItems bean:list){
			count=getReqCount(bean,count);
		}
		// Keys are reserved only when some node is missing from the case tree.
		if(count>0){
			int pkId = sysdao.increaseTranLenIndex("allcase", count,projectId);
			log.debug("...........count:" + count);
			List<Allcase> caseList = new ArrayList<Allcase>();
			if(review==1){
				for(ReqDataItems bean:list){
					pkId=setReqPkId(bean,pkId,0,caseList,projectId);
				}
				if(caseList.size()>0){
					insertCaseGroup(caseList,projectId);
				}
			}else{
				for(ReqDataItems bean:list){
					pkId=setReqPkId(bean,pkId,0,caseList,projectId);
				}
				if(caseList.size()>0){
					insertCaseGroup(caseList,projectId);
				}
			}
		}
	}

	/**
	 * 根据请求id；获取其他的信息
	 */
	public List getReqList(int reqid, final Integer projectid) throws Exception {
		// Opens a connection for the three-argument getReqInfo and releases it afterwards.
		Session session = null;
		Connection conn = null;
		try {
			session = this.openSession();
			conn = session.connection();
			return getReqInfo(reqid, conn, projectid);
		} finally {
			this.closeSession(null, null, conn, session);
		}
	}

	/**
	 * 根据关联对象ID查询缺陷 通过需求树节点
	 */
	public JSONArray querySceneCaseBug(int fkId,int projectId) throws Exception{
		// Lists the bugs of the cases tied to a requirement through sceneallcase.rqid. Status,
		// severity and priority codes are turned into labels from the data dictionary, and the
		// handler is shown as "login【name】". SQL errors are logged and give the rows read so far.
		Session session = null;
		Connection conn = null;
		JSONArray list = new JSONArray();
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		try {
			// The three label maps are loaded before the query and looked up by the stored number;
			// an unknown code gives a null label.
			Map<Integer, String> priority = dataDictdao.loadPriorityData("bug_table_priority");
			Map<Integer, String> severity = dataDictdao.loadPriorityData("bug_table_severity");
			Map<Integer, String> status = dataDictdao.loadPriorityData("bug_table_status");
			session = this.openSession();
			conn = session.connection();
			StringBuffer sbSQL = new StringBuffer();
			//MySQL中，DISTINCT是去重
			sbSQL.append(
					"select DISTINCT(bt.id),bt.alias,su.login_id,su.user_name,bt.severity,bt.status,bt.priority ,bt.date_submitted from bug_table bt ")
					.append(" INNER JOIN sceneallcase ac on bt.fk_case_id = ac.pk_id and bt.project_id = ac.project_id")
					.append(" INNER JOIN requirement r on ac.rqid = r.rqid and r.project_id = ac.project_id ")
					.append(" LEFT JOIN sys_user su on bt.handler_id = su.id where r.rqid = ? and r.project_id = ?");
			stmt = conn.prepareStatement(sbSQL.toString());
			stmt.setInt(1, fkId);
			stmt.setInt(2, projectId);
			rSet = stmt.executeQuery();

			log.debug("查询需求下缺陷" + sbSQL.toString());
			String submitted =  "";
			while (rSet.next()) {
				JSONObject map = new JSONObject();

				map.put("bugAlias", rSet.getString("alias"));
				map.put("bugId", rSet.getString("id"));

				// Without a handler both parts are null, and the concatenation produces
				// "null【null】".
				map.put("handler", rSet.getString("login_id")+"【"+rSet.getString("user_name")+"】");

				map.put("statusDesc", status.get(rSet.getInt("status")));

				map.put("severityDesc", severity.get(rSet.getInt("severity")));

				map.put("priorityDesc", priority.get(rSet.getInt("priority")));

				// The submit date keeps at most 19 characters, "yyyy-MM-dd HH:mm:ss".
				submitted = rSet.getString("date_submitted");
				if(submitted.length()>19){
					submitted = submitted.substring(0, 19);
				}
				map.put("dateSubmitted", submitted);
				list.add(map);
			}
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
			sqle.printStackTrace();
			log.error(sqle.getMessage());
		} finally {
			this.closeSession(rSet, stmt, conn, session);
		}
		return list;
	}

	/**
	 * Same preorder numbering and three-digit child tiers as the four-argument setReqPkId;
	 * projectId is only passed on to the recursive calls.
	 */
	private Integer setReqPkId(ReqDataItems bean,Integer pkId,Integer parentId,List<Allcase> caseList,int projectId){
		if(bean.getParentId()==null||bean.getParentId()==0){
			bean.setParentId(parentId);
		}
		bean.setReqid(pkId++);
		Allcase acase=new Allcase();
		acase.setPkId(bean.getReqid());
		acase.setName(bean.getName());
		acase.setParentId(bean.getParentId());
		acase.setTier(bean.getTier());
		caseList.add(acase);
		if(bean.getChildren()!=null){
			int count=1;
			String newTier="";
			for(ReqBean child:bean.getChildren()){
				if(count<10){
					newTier=bean.getTier().concat("00" + (count++));
				}
				else if(count<100){
					newTier=bean.getTier().concat("0" + (count++));
				}else {
					newTier=bean.getTier()+(count++);
				}
				child.setTier(newTier);
				pkId=setReqPkId((ReqDataItems)child,pkId,bean.getReqid(),caseList,projectId);
			}
			return pkId;
		}
		else{
			return pkId;
		}
	}

	/**
	 * 根据请求id；获取其他的信息
	 */
	public List getReqInfo(int rqid, Connection conn, final Integer projectId) throws Exception {
		// Same display list as the four-argument getReqInfo, built from the default-language label
		// arrays and the unqualified requirement table. It is empty when no row matches and null
		// after an error.
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select NAME,THEME,COVERED,PRIORITY,TYPE,REVIEW,ACCESSORY,REQ_RBT,DESCRIPTION from requirement where project_id='"
					+ projectId + "' and RQID=" + rqid;
			stmt = conn.createStatement();

			List list = new ArrayList();
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				list.add(rs.getString("NAME"));
				list.add(rs.getString("THEME"));
				list.add(RequirementTreeNode.requirementCover[rs
						.getInt("COVERED")]);
				list.add(RequirementTreeNode.requirementPriority()[rs
						.getInt("PRIORITY")]);
				list.add(RequirementTreeNode.requirementType()[rs.getInt("TYPE")]);

				list.add(RequirementTreeNode.requirementReview[rs
						.getInt("REVIEW")]);

				String rbt = rs.getString("REQ_RBT") == null ? "0" : rs
						.getString("REQ_RBT");

				list.add(rbt.equals("") ? "0" : rbt);

				list.add(rs.getString("DESCRIPTION"));

				list.add(rs.getInt("REVIEW"));

			}
			return list;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			log.error(ex.getMessage());
		} finally {
			try {
				rs.close();
				stmt.close();
			} catch (Exception ex) {
				log.error(ex.getMessage());
				ex.printStackTrace();
				log.error(ex.getMessage());
			}
		}
		return null;
	}
	
	/**
	 * Supplies the bug label maps used by the two-argument querySceneCaseBug. It is created when
	 * the DAO object is built.
	 */
	private IDataDictionaryDAO dataDictdao = DAOFactory.getInstance().getDataDictionaryDAO();

    /**
     * Returns the attribute columns of module type 2 for the template configured on the project in
     * pm_project_info, ordered by Ap_order_Id and mapped onto AttriButeProject.
     * getReqAttributeValue uses them to choose which value columns to read.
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



    
}
