package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseStepsBaseinfo;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class TestCaseDAO extends DbConnection implements ITestCaseDAO {
    private static Log log = LogFactory.getLog(TestCaseDAO.class);
    /**
     * 查询用例属性
     * @param projectId
     * @return
     */
    public Map<String, String> getAttribute(Integer projectId) {
        Map<String, String> map = new HashMap<String, String>();
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql = "SELECT ab.Ab_Name,abp.column_seq from pm_project_info ppi " +
                "LEFT JOIN attribute ab ON ppi.module_attribute=ab.templet_id " +
                "INNER JOIN attributeproject abp ON ab.id=abp.Fk_Attribute_Id " +
                "WHERE ab.Module_type=4 and ppi.project_id=?";
        try {
            session = openSession();
            conn = session.connection();
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, projectId);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                map.put(rs.getString("ab.Ab_Name"), rs.getString("abp.column_seq"));
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        }  finally {
            closeSession(rs,pstmt,conn,session);
        }
        return map;
    }
    /**
     * 修改用例名称和描述
     * @param param
     * @return
     * @throws SQLException
     */
    public int updateCaseNameAndDesc(JSONObject param) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        String sql = "update allcase SET name=?, DESCRIPTION=? WHERE pk_id=? AND PROJECT_ID=?";
        if(param.getInt("reviewState") == 2) {
            sql = "update allcase SET name=?, DESCRIPTION=?,AUDITING_STATE=0 WHERE pk_id=? AND PROJECT_ID=?";
        }
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(true);
            ps = conn.prepareStatement(sql);
            ps.setString(1, param.getString("caseName"));
            ps.setString(2, param.getString("caseDesc"));
            ps.setInt(3, param.getInt("caseId"));
            ps.setInt(4, param.getInt("projectId"));
            int i = ps.executeUpdate();
            sql = "UPDATE process_data SET case_name=? WHERE project_id=? AND case_id=?";
            ps = conn.prepareStatement(sql);
            ps.setString(1, param.getString("caseName"));
            ps.setInt(2, param.getInt("projectId"));
            ps.setInt(3, param.getInt("caseId"));
            ps.executeUpdate();
            return i;
        }finally{
            closeSession(null, ps, conn, session);
        }
    }
    /**
     * 查询项目下需求模板字段id和适应用例模版字段Id
     * @param param
     * @return
     * @throws SQLException
     */
    public JSONArray loadAttributeModuleId(JSONObject param) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rSet = null;
        JSONArray returnJson = new JSONArray();
        String sql = "select project_id , module_attribute from pm_project_info where project_id = ? or project_id = ?";
        try{
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(sql);
            ps.setString(1,param.getString("caseProjectId"));
            ps.setString(2,param.getString("projectId"));
            rSet = ps.executeQuery();
            while(rSet.next())  {
                JSONObject json = new JSONObject();
                json.put("projectId", rSet.getString("project_id"));
                json.put("module_attribute", rSet.getString("module_attribute"));
                returnJson.add(json);
            }
            conn.commit();
        }  finally {
            closeSession(null, ps, conn, session);
        }
        return returnJson;
    }
    /**
     * 加载用例列表表头信息
     * @param param
     * @return
     * @throws Exception
     */
    public JSONArray getDataGridColumn(JSONObject param) throws Exception{
        JSONArray returnObj = new JSONArray();
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuffer sqlstr = new StringBuffer();
        String projectId = param.getString("projectId");
        param.getString("tier");
        try{
            JSONObject caseId = new JSONObject();
            caseId.put("name", "");
            caseId.put("type", 1);
            caseId.put("column_name", "a.pk_id");
            returnObj.add(caseId);

            JSONObject caseName = new JSONObject();
            caseName.put("name", "");
            caseName.put("type", 1);
            caseName.put("column_name", "a.name");
            returnObj.add(caseName);

            JSONObject reqId = new JSONObject();
            reqId.put("name", "");
            reqId.put("type", 2);
            reqId.put("column_name", "r.RQID");
            returnObj.add(reqId);

            JSONObject reqNum = new JSONObject();
            reqNum.put("name", "");
            reqNum.put("type", 2);
            reqNum.put("column_name", "r.default5");
            returnObj.add(reqNum);

            JSONObject review_field = new JSONObject();
            JSONObject review_value = null;
            JSONArray review_value_arr = new JSONArray();
            review_field.put("name", "");
            review_field.put("type", "3");
            review_value = new JSONObject();
            review_value.put("key", "未评审");
            review_value.put("value", 0);
            review_value_arr.add(review_value);
            review_value = new JSONObject();
            review_value.put("key", "评审中");
            review_value.put("value", 1);
            review_value_arr.add(review_value);
            review_value = new JSONObject();
            review_value.put("key", "已审核");
            review_value.put("value", 2);
            review_value_arr.add(review_value);
            review_value = new JSONObject();
            review_value.put("key", "已拒绝");
            review_value.put("value", 3);
            review_value_arr.add(review_value);
            review_field.put("value", review_value_arr);
            review_field.put("column_name", "a.auditing_state");
            returnObj.add(review_field);

            JSONObject create_user_field = new JSONObject();
            JSONObject created_user = null;
            JSONArray created_user_arr = new JSONArray();
            sqlstr.append(new StringBuilder("SELECT DISTINCT su.login_id,su.user_name from sys_user_role sur ")
                    .append(" INNER JOIN sys_user su on su.id = sur.user_id ").append(" where sur.project_id=?")
                    .toString());
            ps = conn.prepareStatement(sqlstr.toString());
            ps.setString(1, projectId);
            rs = ps.executeQuery();
            while(rs.next()){
                created_user = new JSONObject();
                created_user.put("key", new StringBuilder(String.valueOf(rs.getString("login_id"))).append("【").append(rs.getString("user_name")).append("】").toString());
                created_user.put("value", rs.getString("login_id"));
                created_user_arr.add(created_user);
            }
            create_user_field.put("value", created_user_arr);
            create_user_field.put("column_name", "a.created_User");
            returnObj.add(create_user_field);

            JSONObject createDate = new JSONObject();
            createDate.put("name", "");
            createDate.put("type", 2);
            createDate.put("column_name", "a.created_Date");
            returnObj.add(createDate);
        } catch (Exception ex){
            log.error(ex.getMessage());
            log.error(ex.getMessage());
            ex.printStackTrace();
            throw ex;
        }finally{
            closeSession(rs, ps, conn, session);
        }
        return returnObj;
    }
    /**
     * 根据用例编号查询用例名称
     * @param cycleId
     * @param caseId
     * @param projectId
     * @return
     * @throws SQLException
     */
    public JSONObject getCaseNameByCaseId(Integer cycleId, int caseId, Integer projectId) throws SQLException {
        JSONObject returnObj = new JSONObject();
        returnObj.put("flag", true);
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = null;
        try {
            if(caseId == 0){
                sql = new StringBuilder("SELECT pc.pk_id AS cycleId,pc.`name` AS cycleName from plan_cycle pc where pk_id = ").append(cycleId).toString();
            }else{
                sql = new StringBuilder("SELECT sac.pk_id as caseId,sac.`name` as caseName,pc.pk_id as cycleId,pc.`name` as cycleName FROM sceneallcase sac ")
                        .append(" INNER JOIN plan_cycle pc ON pc.pk_id = sac.cycleId ")
                        .append(" WHERE sac.cycleId = ").append(cycleId).append(" AND sac.PROJECT_ID = ").append(projectId).append(" AND sac.pk_id = ").append(caseId).toString();
            }
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            if(rs.next()) {
                if(caseId != 0){
                    returnObj.put("fk_case_id", rs.getInt("caseId"));
                    returnObj.put("fk_case_name", rs.getString("caseName"));
                }else{
                    returnObj.put("fk_case_id", 0);
                    returnObj.put("fk_case_name", "");
                }
                returnObj.put("fk_cycle_id", rs.getInt("cycleId"));
                returnObj.put("fk_cycle_name", rs.getString("cycleName"));
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
            returnObj.put("flag", false);
        } finally{
            closeSession(null, ps, conn, session);
        }
        return returnObj;
    }

    public JSONObject getCycleNameByCycleId(Integer cycleId, Integer projectId) throws SQLException {
        return null;
    }
    /**
     * 迭代初始化，只加载顶层用例
     * @param projectId
     * @param cycleId
     * @param condition
     * @param tier
     * @throws Exception
     */
    public List<Allcase> getCaseByGroupNameForMyTask(Integer projectId, Integer cycleId, String condition, String tier) throws Exception {

        List<Allcase> list = new ArrayList<Allcase>();
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rset = null;
        Allcase item = null;

        try {
            StringBuffer sql = new StringBuffer("SELECT DISTINCT cc.id,cc.caseId,c.NAME caseName,cc.userName,cc.runState,")
                    .append("c.tier,c.parent_id,c.LEVEL,c.created_User,cc.runTime,cc.expectRunTime")
                    .append(" FROM sceneallcase AS c ")
                    .append(" INNER JOIN cycle_case AS cc ON c.pk_id = cc.caseId AND c.PROJECT_ID = cc.projectId AND c.cycleId = cc.cycleId")
                    .append(" where c.PROJECT_ID = ? AND cc.cycleId = ? AND c.`level` = 1");
            if(condition != null && !"".equals(condition)){
                sql.append(condition);
            }
            sql.append(" and c.tier like ?");
            session = openSession();
            conn = session.connection();

            // 执行查询操作
            ps = conn.prepareStatement(sql.toString());
            ps.setInt(1, projectId);
            ps.setInt(2, cycleId);
            ps.setString(3, tier + "%");

            rset = ps.executeQuery();

            while (rset.next()) {
                item = new Allcase();
                item.setId(rset.getInt("id"));
                item.setCycleId(cycleId);
                item.setPkId(rset.getInt("caseId"));
                item.setTier(rset.getString("tier"));
                item.setParentId(rset.getInt("parent_id"));
                item.setLevel(rset.getInt("level"));
                list.add(item);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            closeSession(rset, ps, conn, session);
        }
        return list;
    }
    /**
     * 根据tier查询用例是否建立评审流程
     *
     * @param params
     * @return
     * @throws SQLException
     */
    public int checkCaseReview(JSONObject params) throws SQLException {
        int count = 0;
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rset = null;
        try {
            String tier = params.getString("tier");
            String sql = "SELECT COUNT(pk_id) FROM allcase WHERE PROJECT_ID = ? AND tier LIKE ? AND AUDITING_STATE = 1";
            session = openSession();
            conn = session.connection();
            ps = conn.prepareStatement(sql);
            ps.setInt(1, params.getInt("projectId"));
            ps.setString(2, tier + "%");
            rset = ps.executeQuery();
            if (rset.next()) {
                count = rset.getInt(1);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            closeSession(rset, ps, conn, session);
        }
        return count;
    }
    /**
     * 测试活动执行界面加载用例树
     *
     * @param param
     * @return
     * @throws Exception
     */
    public JSONArray loadCaseTreeForProcessTask(JSONObject param) throws Exception {

        JSONArray jsonArr = new JSONArray();
        PreparedStatement pstmt = null;
        ResultSet rSet = null;
        StringBuffer sqlstr = new StringBuffer();
        Connection conn = null;
        Session session = null;
        try{
            session = openSession();
            conn = session.connection();

            sqlstr.append("SELECT pk_id,level,name,parent_id,user_name,DESCRIPTION,created_Date ")
                    .append("from allcase LEFT JOIN sys_user ON created_User=login_id where AUDITING_STATE = 0 AND project_id = ?")
                    .append(" and parent_id=?");
            pstmt = conn.prepareStatement(sqlstr.toString());
            pstmt.setString(1, param.getString("projectId"));
            pstmt.setString(2, param.getString("parentId"));
            rSet = pstmt.executeQuery();
            while(rSet.next()){
                JSONObject json = new JSONObject();
                json.put("id", rSet.getInt("pk_id"));
                json.put("name", rSet.getString("name"));
                json.put("userName", rSet.getString("user_name"));
                json.put("level", rSet.getInt("level"));
                json.put("detail", rSet.getString("DESCRIPTION"));
                json.put("parentId", rSet.getInt("parent_id"));
                json.put("createDate", rSet.getString("created_Date"));
                if (rSet.getInt("level") == 0)
                    json.put("nodes", new JSONArray());
                jsonArr.add(json);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            closeSession(rSet, pstmt, conn, session);
        }
        return jsonArr;
    }
    /**
     * 加载测试活动关联的用例信息
     *
     * @param param
     * @return
     * @throws Exception
     */
    public JSONArray loadCaseForProcessTask(JSONObject param) throws Exception {

        JSONArray jsonArr = new JSONArray();
        PreparedStatement pstmt = null;
        ResultSet rSet = null;
        Connection conn = null;
        Session session = null;
        try {

            session = openSession();
            conn = session.connection();

            String sql = "SELECT case_id,case_name FROM process_data WHERE project_id = ? AND process_id = ? AND task_id = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, param.getInt("projectId"));
            pstmt.setString(2, param.getString("processId"));
            pstmt.setString(3, param.getString("taskId"));
            rSet = pstmt.executeQuery();
            while (rSet.next()) {
                JSONObject json = new JSONObject();
                json.put("id", rSet.getString("case_id"));
                json.put("name", rSet.getString("case_name"));
                jsonArr.add(json);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            closeSession(rSet, pstmt, conn, session);
        }
        return jsonArr;
    }
    /**
     * 保存测试活动选择的用例信息
     *
     * @param param
     * @return
     * @throws Exception
     */
    public JSONObject saveCaseForProcessTask(JSONObject param) throws Exception {

        Session session = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rSet = null;
        JSONObject returnJson = new JSONObject();
        try {

            session = openSession();
            conn = session.connection();

            conn.setAutoCommit(false);
            String sql, del;
            int projectId = param.getInt("projectId");
            String processId = param.getString("processId");
            String taskId = param.getString("taskId");
            sql = "INSERT INTO process_data(project_id,process_id,task_id,case_id,case_name) VALUES(?,?,?,?,?)";
            if (param.getInt("again") == 1) {
                del = "DELETE FROM process_data WHERE project_id=? AND process_id=? AND task_id=?";
                stmt = conn.prepareStatement(del);
                stmt.setInt(1, projectId);
                stmt.setString(2, processId);
                stmt.setString(3, taskId);
                stmt.executeUpdate();
            }
            stmt = conn.prepareStatement(sql);
            int i = 0;
            for (Object object : param.getJSONArray("caseInfo")) {
                JSONObject o = (JSONObject) object;
                stmt.setInt(1, projectId);
                stmt.setString(2, processId);
                stmt.setString(3, taskId);
                stmt.setString(4, o.getString("id"));
                stmt.setString(5, o.getString("name"));
                stmt.addBatch();
                i++;
                if (i % 100 == 0) {
                    stmt.executeBatch();
                }
            }
            stmt.executeBatch();
            conn.commit();
            returnJson.put("flag", true);
        } catch (Exception e) {
            log.error(e.getMessage());
            connRollBack(conn);
            returnJson.put("flag", false);
            e.printStackTrace();
        } finally {
            closeSession(rSet, stmt, conn, session);
        }
        return returnJson;
    }
    /**
     * 用例执行状态修改
     */
    public void upCaseRunState(McmCaseBaseinfo mcmCaseBaseInfo, Integer projectId) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            session = openSession();
            conn = session.connection();

            conn.setAutoCommit(false);
            String sql = "update cycle_case set runstate = ? ,username =?,exedescription =?,runTime =? where projectId = ? and caseId = ? and cycleId = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, mcmCaseBaseInfo.getCaseState());
            pstmt.setString(2, mcmCaseBaseInfo.getCaseUserName());
            pstmt.setString(3, mcmCaseBaseInfo.getCaseErrorDesc());
            pstmt.setString(4, StringUtil.getNow1());
            pstmt.setInt(5, projectId);
            pstmt.setInt(6, Integer.valueOf(mcmCaseBaseInfo.getCaseId()));
            pstmt.setInt(7, mcmCaseBaseInfo.getCycleId());
            pstmt.executeUpdate();

            sql = "UPDATE sceneallcase SET run_state = ? WHERE pk_id = ? AND cycleId = ? AND PROJECT_ID = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, mcmCaseBaseInfo.getCaseState());
            pstmt.setInt(2, Integer.valueOf(mcmCaseBaseInfo.getCaseId()));
            pstmt.setInt(3, mcmCaseBaseInfo.getCycleId());
            pstmt.setInt(4, projectId);
            pstmt.executeUpdate();

            sql = "UPDATE allcase SET run_state = ? WHERE pk_id = ? AND PROJECT_ID = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, mcmCaseBaseInfo.getCaseState());
            pstmt.setInt(2, Integer.valueOf(mcmCaseBaseInfo.getCaseId()));
            pstmt.setInt(3, projectId);
            pstmt.executeUpdate();

            sql = "insert into cycle_case_history (fk_id,case_state,run_user,run_date) select id,runState,userName,runTime from cycle_case where caseid = ? and cycleId = ? and projectid = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, Integer.parseInt(mcmCaseBaseInfo.getCaseId()));
            pstmt.setInt(2, mcmCaseBaseInfo.getCycleId());
            pstmt.setInt(3, projectId);
            pstmt.executeUpdate();

            //开始插入步骤结果
            List<Integer> stepIds = new ArrayList<Integer>();
            String qu = "select stepId from step_factresult where cycleId =? and caseId =?";
            String up = "update step_factresult set factresult =? where cycleId =? and caseId =? and stepId =?";
            String in = "insert into step_factresult(cycleId,caseId,stepId,factresult) values(?,?,?,?)";
            pstmt = conn.prepareStatement(qu);
            pstmt.setInt(1, mcmCaseBaseInfo.getCycleId());
            pstmt.setInt(2, Integer.parseInt(mcmCaseBaseInfo.getCaseId()));
            rset = pstmt.executeQuery();
            while (rset.next()) {
                stepIds.add(rset.getInt(1));
            }
            if (mcmCaseBaseInfo.getSteps() != null && mcmCaseBaseInfo.getSteps().size() > 0) {
                PreparedStatement psup = conn.prepareStatement(up);
                PreparedStatement psin = conn.prepareStatement(in);
                for (int i = 0; i < mcmCaseBaseInfo.getSteps().size(); i++) {
                    McmCaseStepsBaseinfo step = (McmCaseStepsBaseinfo) mcmCaseBaseInfo.getSteps().get(i);
                    if (stepIds.contains(step.getStepsId())) {
                        psup.setString(1, step.getCaseFactResult());
                        psup.setInt(2, mcmCaseBaseInfo.getCycleId());
                        psup.setInt(3, Integer.valueOf(mcmCaseBaseInfo.getCaseId()));
                        psup.setInt(4, step.getStepsId());
                        psup.addBatch();
                    } else {
                        psin.setInt(1, mcmCaseBaseInfo.getCycleId());
                        psin.setInt(2, Integer.valueOf(mcmCaseBaseInfo.getCaseId()));
                        psin.setInt(3, step.getStepsId());
                        psin.setString(4, step.getCaseFactResult());
                        psin.addBatch();
                    }
                }
                psin.executeBatch();
                psup.executeBatch();
            }
            conn.commit();
        } catch (SQLException e) {
            conn.rollback();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(null, pstmt, conn, session);
        }
    }

}
