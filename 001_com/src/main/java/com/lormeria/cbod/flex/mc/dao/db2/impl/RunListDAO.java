/*
 * Reads and writes manual-test run data through plain JDBC. This covers run records, the cases of
 * a run, their steps and their attached text files, in tables whose schema prefix comes from
 * setDatabase for each project id. Methods that open their own Hibernate session take its JDBC
 * connection, run one statement or batch, and pass cleanup to closeSession. The four step-rebuild
 * methods instead work on a connection the caller passes in, and none of them commits it.
 * addMcmCaseStepsBaseinfo drives them in order: fetch the case ids of a demand, delete their
 * steps, reset their state and precondition, then insert the new steps for every case. Read
 * methods turn rows into McmRunBaseinfo lists, McmCaseFile objects or per-state count arrays.
 */
package com.lormeria.cbod.flex.mc.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmCaseStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.cbod.flex.mc.dao.inter.IRunListDAO;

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

import net.sf.json.JSONArray;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Inherits setDatabase, openSession and closeSession from UserInfoDAO; every method here that
 * reaches the database builds its table names from setDatabase(projectId).
 */
public class RunListDAO extends UserInfoDAO implements IRunListDAO{
    /**
     * Instance logger. Every catch block in this class logs only the exception message and then
     * rethrows the same SQLException, so callers still see each failure.
     */
    Logger log = Logger.getLogger(RunListDAO.class);

	@Override
	public List<String> getRunidBycurrentUser(String userName, Integer projectId)
			throws SQLException {
		return null;
	}

	@Override
	public List<McmRunBaseinfo> queryMcmRunBaseinfo(Integer projectid,
			String runName, String setName, String date, String runState,
			String condition) throws SQLException {
		return null;
	}

    @Override
    public void addMcmCaseStepsBaseinfo(Connection conn, List<ManualCase> manualCases, String caseTableName, String casePrecondition, Integer projectId) throws SQLException {
        // The order below is fixed: case ids, then delete the old steps, then reset the cases,
        // then insert. Deleting before inserting keeps a case from holding two rows with the same
        // CASE_STEPS_SEQ. All four steps share conn and none of them commits, so the caller's
        // transaction settings decide whether they land together.
        String database = setDatabase(projectId);
        // The caseTableName argument is matched against demand_id. The steps are therefore rebuilt
        // for every case of that demand, not for a single case.
        List<McmCaseBaseinfo> mcmCaseBaseinfoList = getMcmCaseBaseinfo(conn, caseTableName, projectId);
        //删除所有关联的步骤
        delMcmCaseStepsBaseInfo(conn, mcmCaseBaseinfoList, projectId);
        //修改运行用例原始需求用例中的前置条件数据，并修改状态为0
        upCaseRunState(conn, mcmCaseBaseinfoList,casePrecondition, projectId);
        PreparedStatement pstmt = null;
        String sql = new StringBuilder("insert into ").append(database).append(".mcm_case_steps_baseinfo (CASE_ID,CASE_STEPS,CASE_STEPS_SEQ,case_expected_result,description) values(?,?,?,?,?)").toString();
        try {
            pstmt = conn.prepareStatement(sql);
            //若没有步骤
            if ( manualCases == null ) return;
            // Each case gets a full copy of the same step list, sent in one executeBatch. For
            // example, 3 cases and 4 steps give 12 inserted rows.
            for (int i = 0 ; i < mcmCaseBaseinfoList.size(); i++) {
                McmCaseBaseinfo mcmCaseBaseinfo = mcmCaseBaseinfoList.get(i);
                for (int j = 0 ; j < manualCases.size(); j++) {
                    ManualCase mc = manualCases.get(j);
                    pstmt.setString(1, mcmCaseBaseinfo.getCaseId());
                    pstmt.setString(2, mc.getStep());
                    // CASE_STEPS_SEQ is 1-based and follows list order, so manualCases.get(0)
                    // becomes step 1 of every case.
                    pstmt.setInt(3, j+1);
                    pstmt.setString(4, mc.getExpectedResult());
                    pstmt.setString(5, mc.getDescription());
                    pstmt.addBatch();
                }
            }
            pstmt.executeBatch();           
        } catch(SQLException e) {
            log.error(e.getMessage());
            throw e;
        } finally {
            if (pstmt != null) pstmt.close();
        }
    }
    
    //修改运行用例原始需求用例中的前置条件数据，并修改状态为0
    public void upCaseRunState(Connection conn, List<McmCaseBaseinfo> mcmCaseBaseinfoList, String casePrecondition, Integer projectId) throws SQLException {
        String database = setDatabase(projectId);
        PreparedStatement pstmt = null;
        // Every listed case gets the same precondition text and CASE_STATE 0. The batch runs on
        // the caller's connection, so nothing is committed here.
        String sql = new StringBuilder("update ").append(database).append(".mcm_case_baseinfo set CASE_STATE = 0, case_precondition = ? where CASE_ID = ?").toString();
        try {
            pstmt = conn.prepareStatement(sql);
            for (int i = 0; i < mcmCaseBaseinfoList.size(); i++) {
                McmCaseBaseinfo mcmCaseBaseinfo = mcmCaseBaseinfoList.get(i);
                pstmt.setString(1, casePrecondition);
                pstmt.setString(2, mcmCaseBaseinfo.getCaseId());
                pstmt.addBatch();
            }
            pstmt.executeBatch();
        } catch(SQLException e) {
            log.error(e.getMessage());
            throw e;
        }
    }
    //删除与运行用例对应的步骤信息
    public void delMcmCaseStepsBaseInfo(Connection conn, List<McmCaseBaseinfo> mcmCaseBaseinfoList, Integer projectId) throws SQLException {
        PreparedStatement pstmt = null;
        String database = setDatabase(projectId);
        // One delete per case id, sent as a single batch. Rows of cases not in the list are
        // untouched, and an empty list sends an empty batch.
        String sql = new StringBuilder("delete from ").append(database).append(".mcm_case_steps_baseinfo where CASE_ID = ?").toString();
        try {
            pstmt = conn.prepareStatement(sql);
            for (McmCaseBaseinfo mcmCaseInfo : mcmCaseBaseinfoList) {
                pstmt.setString(1, mcmCaseInfo.getCaseId());
                pstmt.addBatch();
            }
            pstmt.executeBatch();
        } catch(SQLException e) {
            log.error(e.getMessage());
            throw e;
        }
    }
    //取出ID
    public List<McmCaseBaseinfo> getMcmCaseBaseinfo(Connection conn, String caseTableName, Integer projectId) throws SQLException{
        String database = setDatabase(projectId);
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        List<McmCaseBaseinfo> mcmCaseBaseinfoList = new ArrayList<McmCaseBaseinfo>();
        // The caseTableName parameter is bound to the demand_id column, so it selects every case
        // belonging to that demand.
        String sql = new StringBuilder("SELECT case_id FROM ").append(database).append(".mcm_case_baseinfo where demand_id = ? ").toString();
        try {
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, caseTableName);
            rs = pstmt.executeQuery();
            McmCaseBaseinfo mcmCaseBaseinfo = null;
            while (rs.next()) {
                mcmCaseBaseinfo = new McmCaseBaseinfo();
                // Only caseId is filled in; the other McmCaseBaseinfo fields keep their defaults.
                // The id is all that delMcmCaseStepsBaseInfo and upCaseRunState read from these
                // objects.
                mcmCaseBaseinfo.setCaseId(rs.getString("case_id"));
                mcmCaseBaseinfoList.add(mcmCaseBaseinfo);
            }
            // A demand with no cases yields an empty list, not null.
            return mcmCaseBaseinfoList;
        } catch(SQLException e) {
            log.error(e.getMessage());
            throw e;
        } finally {
            if (rs != null) rs.close();
            if (pstmt != null) pstmt.close();
        }
    }

    /**
     * 更改运行用例的执行用户
     */
    @Override
    public void changeOwner(List<McmCaseBaseinfo> list, int type, Integer projectId, String runId) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        String database = setDatabase(projectId);
        try {
            session = openSession();
            conn = session.connection();
            // With autocommit off, the clearing update and the reassignment batch become durable
            // together at conn.commit() below.
            conn.setAutoCommit(false);
            // Owners are cleared only for cases of this run still in state 0, then the listed
            // cases get their owners; reversing the order would wipe the new owners. Example: run
            // R has state-0 cases A, B and C, and the list holds A→u1 and C→u2, so B ends with a
            // null owner.
            String sql = new StringBuilder("update ").append(database).append(".mcm_case_baseinfo  set case_user_name = null where group_run_id = ? and case_state = 0").toString();
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, runId);
            pstmt.execute();
            // Closed here because pstmt is reassigned next, and only the second statement is
            // handed to closeSession.
            pstmt.close();
            // This update is keyed by case_Id alone, so a listed case is changed even if it is not
            // in state 0 or belongs to another run.
            sql = new StringBuilder("update ").append(database).append(".mcm_case_baseinfo  set case_user_name =? where case_Id = ?").toString();
            pstmt = conn.prepareStatement(sql);
            for (McmCaseBaseinfo caseInfo : list) {
                pstmt.setString(1, caseInfo.getCaseUserName());
                pstmt.setString(2, caseInfo.getCaseId());
                pstmt.addBatch();
            }
            pstmt.executeBatch();
            conn.commit();
        } catch(SQLException e) {
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(null, pstmt, conn, session);
        }
    }

    //更新步骤信息中的表中结果及描述
    @Override
    public void upMcmCaseStepsBaseinfo(List<McmCaseStepsBaseinfo> mcmCaseStepsList, Integer projectId) throws SQLException{
        String database = setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        String sql = new StringBuilder("update ").append(database).append(".mcm_case_steps_baseinfo  set case_fact_result =?,description=? where STEPS_ID = ?").toString();
        try {
            session = openSession();
            conn = session.connection();
            // All step rows are sent as one batch under one commit. Each row is found by STEPS_ID,
            // and only case_fact_result and description change.
            conn.setAutoCommit(false);
            pstmt = conn.prepareStatement(sql);
            for (McmCaseStepsBaseinfo stepInfo : mcmCaseStepsList) {
            pstmt.setString(1, stepInfo.getCaseFactResult());
            pstmt.setString(2, stepInfo.getDescription());
            pstmt.setInt(3, stepInfo.getStepsId());
            pstmt.addBatch();
          }
            pstmt.executeBatch();
            conn.commit();
        } catch(SQLException e) {
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(null, pstmt, conn, session);
        }
    }

    //得到运行中各状态的用例数
    @Override
    public int[] getRunInfo(String runId, Integer projectId) throws SQLException {
        String database = setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        // Slot 0 holds the count of state 0, slot 1 of state 2 and slot 2 of state 3. Rows for any
        // other state, such as 1, are read but dropped. Grouped rows (0,5), (1,2), (3,4) give
        // [5,0,4].
        int [] caseInfo = new int[3];
        // GROUP BY returns one row per state present in the run. A state with no cases returns no
        // row, and its slot keeps the array default of 0.
        String sql = new StringBuilder("SELECT case_state,count(case_state) FROM ").append(database).append(".mcm_case_baseinfo where group_run_id =? group by case_state").toString();
        try {
            session = openSession();
            conn = session.connection();
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, runId);
            rset = pstmt.executeQuery();
            while(rset.next()) {
                if (rset.getInt(1) == 0 ) {
                    caseInfo[0] = rset.getInt(2);
                }
                if (rset.getInt(1) == 2 ) {
                    caseInfo[1] = rset.getInt(2);
                }
                if (rset.getInt(1) == 3 ) {
                    caseInfo[2] = rset.getInt(2);
                }
            }
            conn.commit();
            return caseInfo;
        } catch (SQLException e) {
            log.error(e.getMessage());
            throw e;          
        } finally {
            closeSession(rset, pstmt, conn, session);           
        }

    }

    //按运行ID统计各状态的用例数
    public Map<String,Integer[]> getAllRunInfo(Integer projectId) throws SQLException {
        String database = setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        Map<String,Integer[]> cMap = new HashMap<String, Integer[]>();
        Integer [] caseInfo = null;
        // There is no where clause: every case row of the schema is read, and the counting is done
        // in Java rather than grouped in SQL.
        String sql = new StringBuilder("SELECT group_run_id,case_state FROM ").append(database).append(".mcm_case_baseinfo").toString();
        try {
            session = openSession();
            conn = session.connection();
            pstmt = conn.prepareStatement(sql);
            rset = pstmt.executeQuery();
            while(rset.next()) {
                caseInfo = cMap.get(rset.getString(1));
                // The first row seen for a run id creates its zeroed array. The same array object
                // stays in the map, so later increments need no second put. A run whose cases are
                // all in other states still gets an entry of [0,0,0].
                if ( caseInfo == null) {
                    caseInfo = new Integer[3];
                    caseInfo[0] = 0;
                    caseInfo[1] = 0;
                    caseInfo[2] = 0;
                    cMap.put(rset.getString(1),caseInfo);
                }

                // Same slot mapping as getRunInfo. For example, a run whose cases have states 0,
                // 0, 2 and 1 ends as [2,1,0].
                if (rset.getInt(2) == 0 ) {
                    caseInfo[0] = caseInfo[0]+1;
                }
                if (rset.getInt(2) == 2 ) {
                    caseInfo[1] = caseInfo[1]+1;
                }
                if (rset.getInt(2) == 3 ) {
                    caseInfo[2] = caseInfo[2]+1;
                }
            }
            conn.commit();
            return cMap;
        } catch (SQLException e) {
            log.error(e.getMessage());
            throw e;          
        } finally {
            closeSession(rset, pstmt, conn, session);           
        }
    }

    //根据运行用例fileID得到运行用例对应文件
    @Override
    public McmCaseFile getMcmCaseFileById(Integer fileId, Integer projectId) throws SQLException{
        String database = setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        McmCaseFile mcmCaseFile = null;
        String sql = new StringBuilder("select case_id,file_id,file_str,server_str from ").append(database).append(".mcm_case_file where file_id = ?").toString();
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, fileId);
            rs = pstmt.executeQuery();
            // Only the first matching row is read. With no match, the method returns null.
            if (rs.next()) {
                mcmCaseFile = new McmCaseFile();
                mcmCaseFile.setCaseId(rs.getString("case_id"));
                mcmCaseFile.setFileId(rs.getInt("file_id"));
                mcmCaseFile.setFileStr(rs.getString("file_str"));
                mcmCaseFile.setServerStr(rs.getString("server_str"));
            }
            conn.commit();
        } catch(SQLException e) {
            conn.rollback();
            log.error(e.getMessage());
            throw e;

        } finally {
            closeSession(null, pstmt, conn, session);
        }
        return mcmCaseFile;
    }

    //添加需求用例文本信息
    @Override
    public void addMcmCaseFile(McmCaseFile mcmCaseFile, Integer projectId) throws SQLException {
        String database = setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // file_id is left out of the insert so that the database assigns it; the generated key is
        // requested below.
        String sql = new StringBuilder("insert into ").append(database).append(".mcm_case_file (case_id,file_str,server_str) values (?,?,?)").toString();
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            pstmt.setString(1, mcmCaseFile.getCaseId());
            pstmt.setString(2, mcmCaseFile.getFileStr());
            pstmt.setString(3, mcmCaseFile.getServerStr());
            pstmt.executeUpdate();
            // The generated key is written back into the caller's mcmCaseFile, so after the commit
            // getFileId returns the new id. If no key comes back, the field keeps its old value.
            rs = pstmt.getGeneratedKeys();
            if ( rs.next()) {
                mcmCaseFile.setFileId(rs.getInt(1));
            }
            conn.commit();
        } catch(SQLException e) {
            conn.rollback();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rs, pstmt, conn, session);
        }
    }

    //更新需求用例文本信息
    @Override
    public void upMcmCaseFile(McmCaseFile mcmCaseFile, Integer projectId) throws SQLException {
        String database = setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        // The row is found by file_id, and only file_str and server_str change; case_id stays as
        // stored.
        String sql = new StringBuilder("update ").append(database).append(".mcm_case_file set file_str = ?, server_str = ? where file_id = ?").toString();
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, mcmCaseFile.getFileStr());
            pstmt.setString(2, mcmCaseFile.getServerStr());
            pstmt.setInt(3, mcmCaseFile.getFileId());
            pstmt.executeUpdate();
            conn.commit();
        } catch(SQLException e) {
            // Rollback discards the update when executeUpdate or commit throws, before the
            // exception is logged and rethrown.
            conn.rollback();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(null, pstmt, conn, session);
        }
    }

    //删除需求文本信息
    @Override
    public void delMcmCaseFile(McmCaseFile mcmCaseFile,Integer projectId) throws SQLException {
        String database = setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        // Only getFileId of the argument is read; its other fields play no part in the delete.
        String sql = new StringBuilder("delete from ").append(database).append(".mcm_case_file where file_id = ?").toString();
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, mcmCaseFile.getFileId());
            pstmt.executeUpdate();
            conn.commit();
        } catch(SQLException e) {
            conn.rollback();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(null, pstmt, conn, session);
        }
    }
	@Override
	public List<McmRunBaseinfo> findByRunProjectId(Integer projectId,
			Integer firstResult, Integer maxResult) throws SQLException {
        String database = setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        List<McmRunBaseinfo> list = new ArrayList<McmRunBaseinfo>();
        try {
            StringBuffer sql=new StringBuffer()
            .append(new StringBuilder("select run_id,run_name,plan_run_name,run_add_time,plan_state,run_desc,cycle_set_id from ")
              .append(database).append(".mcm_run_baseinfo as m where run_project_id=").toString()).append(projectId);

            sql.append(" order by RUN_ADD_TIME desc");
            session = openSession();
            conn = session.connection();
            pstmt = conn.prepareStatement(sql.toString());
            rset = pstmt.executeQuery();
            int row = 0;
            while (rset.next()) {
                // Paging happens in Java, and every row of the query is still fetched. With
                // firstResult 10 and maxResult 5, rows 0 to 9 are skipped, rows 10 to 14 are
                // added, and the loop breaks on the following row. A null firstResult skips
                // nothing.
                if (firstResult != null && row++ < firstResult) {
                    continue;
                }
                // A null maxResult keeps every remaining row, and a maxResult of 0 returns an
                // empty list.
                if (maxResult != null && list.size() >= maxResult) {
                    break;
                }
            	McmRunBaseinfo mc = new McmRunBaseinfo();
                mc.setRunId(rset.getString("run_id"));
                mc.setRunName(rset.getString("run_name"));
                mc.setPlanRunName(rset.getString("plan_run_name"));
                // getDate reads run_add_time as a java.sql.Date, which carries the date without
                // the time of day.
                mc.setRunAddTime(rset.getDate("run_add_time"));
                mc.setPlanState(rset.getInt("plan_state"));
                mc.setRunDesc(rset.getString("run_desc"));
                mc.setPlanCycleSetId(rset.getInt("cycle_set_id"));
                list.add(mc);
            }
            // The SQL text is logged only after a successful read.
            log.info(sql.toString());
            return list;
        } catch(SQLException e) {
            conn.rollback();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }

	}

    //得到查询结果的运行用例列表
    public List<McmRunBaseinfo> queryMcmRunBaseinfo(Integer projectId,String runName,String setName,String date,String runState) throws SQLException{
        String database = setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        List<McmRunBaseinfo> list = new ArrayList<McmRunBaseinfo>();
        //查询条件的参数值，按占位符顺序
        List<String> params = new ArrayList<String>();
        try {
            StringBuffer sql=new StringBuffer()
            .append(new StringBuilder("select run_id,run_name,plan_run_name,run_add_time,plan_state,run_desc,cycle_set_id from ")
              .append(database).append(".mcm_run_baseinfo as m where run_project_id=").toString()).append(projectId);
            // Only an empty string turns a filter off. A null argument is not equal to "", so it
            // still adds its filter.
            if (!"".equals(runName)) {
                sql.append(" and run_name like ?");
                // Name filters are substring matches; for example, runName abc binds %abc%.
                params.add("%" + runName + "%");
            }
            if (!"".equals(setName)) {
                sql.append(" and plan_run_name like ?");
                params.add("%" + setName + "%");
            }
            if (!"".equals(date)) {
                // Both comparisons are strict. A date d binds d and then d followed by 23:59:59,
                // in that order, filling two placeholders.
                sql.append(" and (run_add_time > ? and run_add_time < ?)");
                params.add(date);
                params.add(date.concat(" 23:59:59"));
            }
            if (!"".equals(runState)) {
                // runState is parsed to an int and written straight into the SQL, so a non-numeric
                // value throws NumberFormatException before any session is opened.
                sql.append(" and plan_state = ").append(Integer.parseInt(runState));
            }
            session = openSession();
            conn = session.connection();
            pstmt = conn.prepareStatement(sql.toString());
            // Placeholder i+1 takes params.get(i). This lines up because each filter above appends
            // its ? marks and its params in the same order.
            for (int i = 0; i < params.size(); i++) {
                pstmt.setString(i + 1, params.get(i));
            }
            rset = pstmt.executeQuery();
            while (rset.next()) {
            	McmRunBaseinfo mc = new McmRunBaseinfo();
                mc.setRunId(rset.getString("run_id"));
                mc.setRunName(rset.getString("run_name"));
                mc.setPlanRunName(rset.getString("plan_run_name"));
                mc.setRunAddTime(rset.getDate("run_add_time"));
                mc.setPlanState(rset.getInt("plan_state"));
                mc.setRunDesc(rset.getString("run_desc"));
                mc.setPlanCycleSetId(rset.getInt("cycle_set_id"));
                list.add(mc);
            }
            log.info(sql.toString());
            return list;
        } catch(SQLException e) {
            conn.rollback();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
    }

    @Override
    public JSONArray loadNotSateCount(JSONArray IdArr, Integer projectId) throws SQLException {
        return null;
    }

    @Override
    public int countMcmRunBaseinfo(int projectId) throws SQLException {
        String database = setDatabase(projectId);
        int count = 0;
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            // Counts the project's runs. count(RUN_ID) returns exactly one row, so a project with
            // no runs yields 0.
            String queryString = new StringBuilder("select count(RUN_ID) from ").append(database).append(".mcm_run_baseinfo where RUN_PROJECT_ID = ?").toString();
            pstmt = conn.prepareStatement(queryString);
            pstmt.setInt(1, projectId);
            rs = pstmt.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
            }
            conn.commit();
        } catch(SQLException e) {
            conn.rollback();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(null, pstmt, conn, session);
        }
        return count;
    }

    private void copyReqToLogCase(PreparedStatement pstmt, ResultSet rset) throws SQLException {
        int count = 0;
        while (rset.next()) {
            pstmt.setInt(1, rset.getInt("rqid"));
            pstmt.setString(2, rset.getString("name"));
            pstmt.setString(3, rset.getString("table_name"));
            pstmt.setString(4, rset.getString("case_RBT"));
            pstmt.setInt(5, rset.getInt("fk_scene_id"));
            pstmt.setString(6, rset.getString("scene_Name"));
            pstmt.setInt(7, rset.getInt("is_Invalidation"));
            pstmt.addBatch();
            count++;
            if ( count % 100 == 0 ) {
                pstmt.executeBatch();
            }
        }
        pstmt.executeBatch();
    }

    private void updateSourceCaseState(Map<Integer, StringBuffer> stateMap, Integer projectId, Statement stmt) throws SQLException {
        Iterator iter = stateMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, StringBuffer> entry = (Map.Entry) iter.next();
            String tmpSql = new StringBuilder("update ").append(DefaultSchema.getDatabase(projectId)).append(".allcase set run_state = ")
                    .append(entry.getKey()).append(" where project_Id =").append(projectId).append(" and (").append(entry.getValue())
                    .append(")").toString();
            stmt.execute(tmpSql);
        }
    }

    private void updateRunCaseState(Map<Integer, StringBuffer> stateMap, Integer projectId, String tableName, Statement stmt) throws SQLException {
        Iterator iter = stateMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, StringBuffer> entry = (Map.Entry) iter.next();
            String tmpSql = new StringBuilder("update ").append(DefaultSchema.getDatabase(projectId)).append(".allset_set set case_state = ")
                    .append(entry.getKey()).append(" where project_Id =").append(projectId).append(" and (").append(entry.getValue())
                    .append(") and set_name = '").append(tableName).append("'").toString();
            stmt.execute(tmpSql);
        }
    }

    public void batchUpCaseRunState(List<McmCaseBaseinfo> mcmCaseList, Integer projectId, int caseState) throws SQLException {
    }

    @Override
    public String getNextRunCaseId(String executeUser, Integer runState, Integer projectId, String caseId) throws SQLException{
        return null;
    }

    @Override
    public McmCaseBaseinfo getRunCaseInfoById(Integer projectId, String caseId) throws SQLException {
        return null;
    }

    @Override
    public void deleteRunCase(String caseIdCondition, Integer projectId) throws SQLException{

    }

    @Override
    public Map<String, Integer[]> getAllRunInfo(Integer projectId, String sb) throws SQLException {
        return null;
    }

 
}
