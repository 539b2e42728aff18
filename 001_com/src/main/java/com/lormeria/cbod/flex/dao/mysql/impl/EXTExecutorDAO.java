package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.dao.module.DeviceBean;
import com.ixvavex.manualtest.dao.module.RunnerBean;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IEXTExecutorDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Data access over plain JDBC, using the connection of a Hibernate session from openSession().
 * Each method opens its own session and releases it in finally, except findAllRunnerList when the
 * caller passes a connection in.
 */
public class EXTExecutorDAO extends UserInfoDAO implements IEXTExecutorDAO {
    static Logger logger = Logger.getLogger(EXTExecutorDAO.class);
    private final ISystemDAO sysDao = FlexDAOFactory.getInstance().getSystemDAO();
    public Properties pps = new Properties();

    /**
     * True if any allrun row in the schema from setDatabase(projectId) has this run name for this
     * project.
     */
    @Override
    public boolean checkRunNameIsExist(int projectId, String runName) throws SQLException {
        boolean flag = false;
        Session session = null;
        Connection conn = null;
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        try {
            session = openSession();
            conn = session.connection();
            String sql = new StringBuilder("select runname from ").append(this.setDatabase(projectId)).append(".").
                    append("allrun where runName = ? and project_id = ?").toString();
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, runName);
            pstmt.setInt(2, projectId);
            rset = pstmt.executeQuery();
            if (rset.next()) flag = true;
        } finally {
            this.closeSession(rset, pstmt, conn, session);
        }
        return flag;
    }

    /**
     * Checks whether a run name is already used in taskmanage. With taskId > 0, that task's own
     * row is excluded, so a task keeping its name is not reported as a duplicate. With taskId <=
     * 0, every row is checked.
     */
    @Override
    public boolean checkRunNameIsExist1(String runName, int taskId) throws SQLException {
        boolean flag = false;
        Session session = null;
        Connection conn = null;
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        try {
            session = openSession();
            conn = session.connection();
            String sql = "";
            if (taskId > 0)
                sql = "select runname from testcenter.taskmanage where runName = ? and taskId <> ? ";
            else
                sql = "select runname from testcenter.taskmanage where runName = ? ";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, runName);
            // The second placeholder exists only in the taskId > 0 query, so it must be bound only
            // then.
            if (taskId > 0)
                pstmt.setInt(2, taskId);
            rset = pstmt.executeQuery();
            if (rset.next()) flag = true;
        } finally {
            this.closeSession(rset, pstmt, conn, session);
        }
        return flag;
    }

    /**
     * Narrows the TestSet's selected cases in place to those whose most recent run did not end in
     * state 2. A null selectCases means all tables of the set are considered.
     */
    @Override
    public void filterSuccessTestCase(TestSet testSet, Integer projectId) throws SQLException {
        boolean flag = false;
        Session session = null;
        Connection conn = null;
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        String database = new StringBuilder("testcenter_").append(projectId).toString();
        try {
            session = openSession();
            conn = session.connection();
            StringBuffer sql = new StringBuffer();
            List<String> caseNames = new ArrayList<String>();
            List<String> caseTableNames = new ArrayList<String>();
            List<String> selectCases = testSet.getSelectCases();
            // For each CASE_CLAZZ of this set (limited to the selected tables, if any), the
            // subquery d finds the latest FINISH among type-0 runs. The outer query keeps the case
            // rows from that latest run only, and drops them when their state is 2.
            sql.append("select CASE_NAME,TABLE_NAME from (select a1.PROJECT_ID,a1.SETNAME,a1.FINISH,b1.CASE_NAME,b1.CASE_CLAZZ,b1.STATE,b1.RUNNAME,b1.TABLE_NAME " +
                    "from ").append(database).append(".allrun a1 INNER JOIN ").append(database).append(".allrun_caselog b1 where  a1.RUNTIMETABLE = b1.RUNNAME and a1.SETNAME=b1.SET_NAME").
                    append(" and b1.type=0").append(" and b1.SET_NAME=?").append(" and b1.PROJECT_ID=").append(projectId).append(" and a1.PROJECT_ID=b1.PROJECT_ID) c ").
                    append("WHERE  EXISTS (select * from (select  b2.CASE_CLAZZ,max(FINISH) as max_finish from  ").append(database).
                    append(".allrun a2  INNER JOIN ").
                    append(database).append(".allrun_caselog b2 where  a2.RUNTIMETABLE = b2.RUNNAME and  a2.SETNAME=b2.SET_NAME  and b2.type=0 and ").append(this.getTableNamePlaceholders(selectCases)).append(" b2.SET_NAME=?").
                    append(" and b2.PROJECT_ID=").append(projectId).append(" and a2.PROJECT_ID=b2.PROJECT_ID GROUP BY b2.CASE_CLAZZ) d where d.Case_clazz = c.CASE_CLAZZ and d.max_finish = c.finish)").
                    append(" and c.state!=2  ");
            pstmt = conn.prepareStatement(sql.toString());
            int index = 1;
            // The first "?" is b1.SET_NAME in the derived table c, which comes before the
            // table-name placeholders inside the EXISTS subquery.
            pstmt.setString(index++, testSet.getSetName());
            if (selectCases != null) {
                for (String tableName : selectCases) {
                    pstmt.setString(index++, tableName);
                }
            }
            // This is the third placeholder group, after the set name and any table names. It
            // binds the b2.SET_NAME in the subquery, so the order here must match the order in
            // which the SQL text was built.
            pstmt.setString(index, testSet.getSetName());
            rset = pstmt.executeQuery();
            System.out.println(sql.toString());
            while (rset.next()) {
                String caseName = rset.getString("CASE_NAME");
                String tableName = rset.getString("TABLE_NAME");
                // This strips the set name plus one separator character from the front of each
                // case name. For example, with getName() "Login" (length 5), "Login_case1" becomes
                // "case1". A name shorter than length + 1 throws StringIndexOutOfBoundsException.
                caseName = caseName.substring(testSet.getName().length() + 1);
                caseNames.add(caseName);
                caseTableNames.add(tableName);
            }
            // This replaces the selection on the TestSet. The two lists are parallel by index:
            // entry i of the names belongs to entry i of the tables. An empty result leaves both
            // lists empty.
            testSet.setSelectCaseName(caseNames);
            testSet.setSelectCases(caseTableNames);
        } finally {
            this.closeSession(rset, pstmt, conn, session);
        }
    }

    /**
     * Builds one "b2.table_name=?" per selected case, joined by " or " and followed by "and". For
     * 3 cases it gives "(b2.table_name=? or b2.table_name=? or b2.table_name=?) and". For null or
     * empty input it gives "", so the condition goes straight on to b2.SET_NAME. The number of "?"
     * must equal the number of names bound later.
     */
    private String getTableNamePlaceholders(List<String> selectCases) {
        StringBuilder tableNames = new StringBuilder();
        if (selectCases != null && selectCases.size() > 0) {
            tableNames.append("(");
            for (int i = 0; i < selectCases.size(); i++) {
                tableNames.append(i == 0 ? "b2.table_name=?" : " or b2.table_name=?");
            }
            tableNames.append(") and");
        }
        return tableNames.toString();
    }

    /**
     * Same shape as getTableNamePlaceholders, but the names are written into the text inside
     * single quotes instead of as "?".
     */
    public String getTableNames(List<String> selectCases) {
        StringBuffer tableNames = new StringBuffer();
        if (selectCases != null && selectCases.size() > 0) {
            tableNames.append("(");
            int count = 1;
            for (String tableName : selectCases) {
                if (count == 1) tableNames.append("b2.table_name='").append(tableName).append("'");
                else
                    tableNames.append(" or b2.table_name='").append(tableName).append("'");
                count++;
            }
            tableNames.append(") and");
        }
        return tableNames.toString();
    }

    @Override
    public List<DeviceBean> findAllDeviceList(Integer projectId) throws SQLException {
        boolean flag = false;
        Session session = null;
        Connection conn = null;
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        List<DeviceBean> list = new ArrayList<DeviceBean>();
        try {
            session = openSession();
            conn = session.connection();
            String sql = "select id,server_ip,device_id,manufacturer,is_using,premission,alias,remark from testcenter.mr_device ";
            pstmt = conn.prepareStatement(sql);
            rset = pstmt.executeQuery();
            while (rset.next()) {
                DeviceBean bean = new DeviceBean();
                bean.setId(rset.getString("id"));
                bean.setServerIp(rset.getString("server_ip"));
                bean.setDeviceId(rset.getString("device_id"));
                bean.setManufacturer(rset.getString("manufacturer"));
                bean.setIs_using(rset.getInt("is_using"));
                bean.setPremission(rset.getString("premission"));
                bean.setAlias(rset.getString("alias"));
                bean.setRemark(rset.getString("remark"));
                list.add(bean);
            }
        } finally {
            this.closeSession(rset, pstmt, conn, session);
        }
        return list;
    }

    /**
     * Updates manufacturer, alias and remark for each device by id. Ids that match no row update
     * nothing, and no error is raised.
     */
    @Override
    public void saveDeviceList(JSONArray deviceArr, Integer projectId) throws SQLException {
        boolean flag = false;
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            int count = 0;
            session = openSession();
            conn = session.connection();
            // Autocommit is off so that all updates form one transaction, committed only after the
            // last batch. If an exception is thrown first, commit is never reached.
            conn.setAutoCommit(false);
            String sql = "update testcenter.mr_device set manufacturer = ? ,alias = ? ,remark =? where id = ?  ";
            pstmt = conn.prepareStatement(sql.toString());
            for (int i = 0; i < deviceArr.size(); i++) {
                JSONObject jsonDevice = new JSONObject();
                jsonDevice = deviceArr.getJSONObject(i);
                pstmt.clearParameters();
                // The "model" value from the JSON is stored in the manufacturer column.
                pstmt.setString(1, jsonDevice.getString("model"));
                // A null alias or remark is written as "" rather than as SQL NULL.
                pstmt.setString(2, (jsonDevice.getString("alias") != null ? jsonDevice.getString("alias") : ""));
                pstmt.setString(3, (jsonDevice.getString("remark") != null ? jsonDevice.getString("remark") : ""));
                pstmt.setString(4, jsonDevice.getString("id"));
                pstmt.addBatch();
                // Batches are flushed every 30 rows to bound their size. Resetting count to 0
                // gives the same multiples of 30 as leaving it running.
                if ((++count) % 30 == 0) {
                    count = 0;
                    pstmt.executeBatch();
                }
            }
            // This sends the remaining rows, up to 29 of them. When the size is a multiple of 30,
            // the batch here is empty.
            pstmt.executeBatch();
            conn.commit();
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
            conn.close();
            this.closeSession(session);
        }
    }

    /**
     * An empty string means "no filter" for that argument, and with both empty every device is
     * returned. A null argument is not equal to "", so it counts as a filter. Binding null with
     * "=" matches no rows.
     */
    public List<DeviceBean> queryDeviceList(Integer projectId, String serverIp, String model) throws SQLException {
        boolean flag = false;
        Session session = null;
        Connection conn = null;
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        List<DeviceBean> list = new ArrayList<DeviceBean>();
        try {
            session = openSession();
            conn = session.connection();
            StringBuilder strSql = new StringBuilder();
            // values bound to the "?" placeholders, in order
            List<String> params = new ArrayList<String>();
            strSql.append("select id,server_ip,device_id,manufacturer,is_using,premission,alias,remark from ").append("testcenter.mr_device ");
            // The order in which params are added must match the order of the "?" in the where
            // clause.
            if (!"".equals(serverIp) && !"".equals(model)) {
                strSql.append(" where server_ip = ? and manufacturer = ?");
                params.add(serverIp);
                params.add(model);
            } else if (!"".equals(serverIp) && "".equals(model)) {
                strSql.append(" where server_ip = ?");
                params.add(serverIp);
            } else if (!"".equals(model) && "".equals(serverIp)) {
                strSql.append(" where manufacturer = ?");
                params.add(model);
            }
            pstmt = conn.prepareStatement(strSql.toString());
            for (int i = 0; i < params.size(); i++) {
                pstmt.setString(i + 1, params.get(i));
            }
            rset = pstmt.executeQuery();
            while (rset.next()) {
                DeviceBean bean = new DeviceBean();
                bean.setId(rset.getString("id"));
                bean.setServerIp(rset.getString("server_ip"));
                bean.setDeviceId(rset.getString("device_id"));
                bean.setManufacturer(rset.getString("manufacturer"));
                bean.setIs_using(rset.getInt("is_using"));
                bean.setPremission(rset.getString("premission"));
                bean.setAlias(rset.getString("alias"));
                bean.setRemark(rset.getString("remark"));
                list.add(bean);
            }
        } finally {
            this.closeSession(rset, pstmt, conn, session);
        }
        return list;
    }

    @Override
    public List<DeviceBean> queryDeviceByIp(Integer projectId, JSONArray serverIp, JSONArray model) throws SQLException {
        boolean flag = false;
        Session session = null;
        Connection conn = null;
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        List<DeviceBean> list = new ArrayList<DeviceBean>();
        String ip = "";
        String models = "";
        List<String> ipParams = new ArrayList<String>();
        List<String> modelParams = new ArrayList<String>();
        // values bound to the "?" placeholders, in order
        List<String> params = new ArrayList<String>();
        try {
            session = openSession();
            conn = session.connection();
            StringBuilder strSql = new StringBuilder();
            strSql.append("select id,server_ip,device_id,manufacturer,is_using,premission,alias,remark from ").append("testcenter.mr_device ");
            // The "?" list grows with the entries, for example 3 entries give "?,?,?". params is
            // filled in the same order as the clauses are appended.
            for (int i = 0; i < model.size(); i++) {
                JSONObject json = model.getJSONObject(i);
                if (i == 0) models += "?";
                else
                    models += ",?";
                modelParams.add(json.getString("ip"));
            }
            for (int i = 0; i < serverIp.size(); i++) {
                JSONObject json = serverIp.getJSONObject(i);
                if (i == 0) ip += "?";
                else
                    ip += ",?";
                ipParams.add(json.getString("ip"));
            }
            if (!"".equals(ip)) {
                strSql.append(" where server_ip in (").append(ip).append(") order by server_ip desc");
                params.addAll(ipParams);
                if (!"".equals(models)) {
                    strSql.append(" and manufacturer in (").append(models).append(") order by server_ip desc");
                    params.addAll(modelParams);
                }
            }
            if (!"".equals(models)) {
                strSql.append(" where manufacturer in (").append(models).append(")");
                params.addAll(modelParams);
            }
            pstmt = conn.prepareStatement(strSql.toString());
            for (int i = 0; i < params.size(); i++) {
                pstmt.setString(i + 1, params.get(i));
            }
            rset = pstmt.executeQuery();
            while (rset.next()) {
                DeviceBean bean = new DeviceBean();
                bean.setId(rset.getString("id"));
                bean.setServerIp(rset.getString("server_ip"));
                bean.setDeviceId(rset.getString("device_id"));
                bean.setManufacturer(rset.getString("manufacturer"));
                bean.setIs_using(rset.getInt("is_using"));
                bean.setPremission(rset.getString("premission"));
                bean.setAlias(rset.getString("alias"));
                bean.setRemark(rset.getString("remark"));
                list.add(bean);
            }
        } finally {
            this.closeSession(rset, pstmt, conn, session);
        }
        return list;
    }

    /**
     * When conn is null, a session is opened and closed here. Otherwise the caller's connection is
     * used and stays open. exec_manage is not schema-qualified, so it resolves against that
     * connection's current database. This is the only runner query that also reads exec_Type.
     */
    @Override
    public List<RunnerBean> findAllRunnerList(Connection conn, Integer projectId) throws SQLException {
        Session session = null;
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        List<RunnerBean> list = new ArrayList<RunnerBean>();
        try {
            if (conn == null) {
                session = openSession();
                conn = session.connection();
            }
            String sql = "select id,exec_Ip,exec_Name,exec_Port,exec_state," +
                    "exec_user,exec_startDate,exec_Type from exec_manage order by exec_Ip desc";
            pstmt = conn.prepareStatement(sql);
            rset = pstmt.executeQuery();
            while (rset.next()) {
                RunnerBean bean = new RunnerBean();
                bean.setId(rset.getInt("id"));
                bean.setExec_Ip(rset.getString("exec_Ip"));
                bean.setExec_Name(rset.getString("exec_Name"));
                bean.setExec_Port(rset.getString("exec_Port"));
                bean.setExec_state(rset.getInt("exec_state"));
                bean.setExec_user(rset.getString("exec_user"));
                bean.setExec_startDate(StringUtil.getFormatDate(rset.getTimestamp("exec_startDate")));
                bean.setExec_type(rset.getInt("exec_Type"));
                list.add(bean);
            }
        } finally {
            // a connection passed in by the caller is not closed here
            if (session == null)
                closeSession(rset, pstmt, null, null);
            else
                closeSession(rset, pstmt, conn, session);
        }
        return list;
    }

    /**
     * Sets exec_state for each runner id, in batches of 30 within one transaction, the same way as
     * saveDeviceList.
     */
    @Override
    public void updateRunnerList(JSONArray runnerArr, Integer projectId)
            throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            int count = 0;
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            String sql = "update testcenter.exec_manage set exec_state = ?  where id = ?  ";
            pstmt = conn.prepareStatement(sql.toString());
            for (int i = 0; i < runnerArr.size(); i++) {
                JSONObject jsonDevice = new JSONObject();
                jsonDevice = runnerArr.getJSONObject(i);
                pstmt.clearParameters();
                if (!jsonDevice.getString("execstate").equals("0"))
                    pstmt.setInt(1, 0);
                else
                    pstmt.setInt(1, 0);
                // The id is read from the JSON as an int, to match the setInt binding.
                pstmt.setInt(2, jsonDevice.getInt("id"));
                pstmt.addBatch();
                count++;
                if (count % 30 == 0) {
                    count = 0;
                    pstmt.executeBatch();
                }
            }
            pstmt.executeBatch();
            conn.commit();
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
            conn.close();
            this.closeSession(session);
        }
    }

    /**
     * execName entries filter exec_user and execIp entries filter exec_Ip, each through the
     * entry's "ip" value. With both arrays empty, every runner is returned.
     */
    @Override
    public List<RunnerBean> queryRunByIp(Integer projectId, JSONArray execName, JSONArray execIp) throws SQLException {
        Session session = null;
        Connection conn = null;
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        String Name = "";
        String Ip = "";
        List<String> nameParams = new ArrayList<String>();
        List<String> ipParams = new ArrayList<String>();
        // values bound to the "?" placeholders, in order
        List<String> params = new ArrayList<String>();
        List<RunnerBean> list = new ArrayList<RunnerBean>();
        try {
            session = openSession();
            conn = session.connection();
            StringBuilder strSql = new StringBuilder();
            strSql.append("select id,exec_Ip,exec_Name,exec_Port,exec_state," +
                    "exec_user,exec_startDate from ")
                    .append("testcenter.exec_manage ");
            for (int i = 0; i < execName.size(); i++) {
                JSONObject json = execName.getJSONObject(i);
                if (i == 0) Name += "?";
                else
                    Name += ",?";
                nameParams.add(json.getString("ip"));
            }
            for (int i = 0; i < execIp.size(); i++) {
                JSONObject json = execIp.getJSONObject(i);
                if (i == 0) Ip += "?";
                else
                    Ip += ",?";
                ipParams.add(json.getString("ip"));
            }
            if (!"".equals(Name)) {
                strSql.append(" where exec_user in (").append(Name).append(") order by exec_Ip desc");
                params.addAll(nameParams);
            }
            if (!"".equals(Ip)) {
                strSql.append(" where exec_Ip in (").append(Ip).append(") order by exec_Ip desc");
                params.addAll(ipParams);
            }
            pstmt = conn.prepareStatement(strSql.toString());
            for (int i = 0; i < params.size(); i++) {
                pstmt.setString(i + 1, params.get(i));
            }
            rset = pstmt.executeQuery();
            while (rset.next()) {
                RunnerBean bean = new RunnerBean();
                bean.setId(rset.getInt("id"));
                bean.setExec_Ip(rset.getString("exec_Ip"));
                bean.setExec_Name(rset.getString("exec_Name"));
                bean.setExec_Port(rset.getString("exec_Port"));
                bean.setExec_state(rset.getInt("exec_state"));
                bean.setExec_user(rset.getString("exec_user"));
                bean.setExec_startDate(StringUtil.getFormatDate(rset.getTimestamp("exec_startDate")));
                list.add(bean);
            }
        } finally {
            this.closeSession(rset, pstmt, conn, session);
        }
        return list;
    }

    /**
     * Same filter rules as queryDeviceList: "" means no filter, null counts as a filter, and both
     * empty return every runner.
     */
    public List<RunnerBean> queryRunnerList(Integer projectId, String runnerIp, String execuser) throws SQLException {
        Session session = null;
        Connection conn = null;
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        List<RunnerBean> list = new ArrayList<RunnerBean>();
        try {
            session = openSession();
            conn = session.connection();
            StringBuilder strSql = new StringBuilder();
            // values bound to the "?" placeholders, in order
            List<String> params = new ArrayList<String>();
            strSql.append("select id,exec_Ip,exec_Name,exec_Port,exec_state," +
                    "exec_user,exec_startDate from ")
                    .append("testcenter.exec_manage ");
            // params must be filled in the same order as the "?" in the where clause.
            if (!"".equals(runnerIp) && !"".equals(execuser)) {
                strSql.append(" where exec_Ip = ? and exec_user = ?");
                params.add(runnerIp);
                params.add(execuser);
            } else if (!"".equals(runnerIp) && "".equals(execuser)) {
                strSql.append(" where exec_Ip = ?");
                params.add(runnerIp);
            } else if (!"".equals(execuser) && "".equals(runnerIp)) {
                strSql.append(" where exec_user = ?");
                params.add(execuser);
            }
            pstmt = conn.prepareStatement(strSql.toString());
            for (int i = 0; i < params.size(); i++) {
                pstmt.setString(i + 1, params.get(i));
            }
            rset = pstmt.executeQuery();
            while (rset.next()) {
                RunnerBean bean = new RunnerBean();
                bean.setId(rset.getInt("id"));
                bean.setExec_Ip(rset.getString("exec_Ip"));
                bean.setExec_Name(rset.getString("exec_Name"));
                bean.setExec_Port(rset.getString("exec_Port"));
                bean.setExec_state(rset.getInt("exec_state"));
                bean.setExec_user(rset.getString("exec_user"));
                bean.setExec_startDate(StringUtil.getFormatDate(rset.getTimestamp("exec_startDate")));
                list.add(bean);
            }
        } finally {
            this.closeSession(rset, pstmt, conn, session);
        }
        return list;
    }

    /**
     * Returns state-0 runners for the given IPs, leaving out any IP that also has a state-1
     * runner. The order follows the query: exec_Ip descending.
     */
    @Override
    public List<RunnerBean> queryRunnerByIP(Integer projectId, JSONArray runnerIp)
            throws SQLException {
        Session session = null;
        Connection conn = null;
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        List<RunnerBean> list = new ArrayList<RunnerBean>();
        try {
            // IPs that already have a runner in state 1
            Map map = new HashMap();
            List<String> params = new ArrayList<String>();
            session = openSession();
            conn = session.connection();
            StringBuilder strSql = new StringBuilder();
            strSql.append("select id,exec_Ip,exec_Name,exec_Port,exec_state," +
                    "exec_user,exec_startDate from ")
                    .append("testcenter.exec_manage ")
                    .append(" where exec_state in (0,1) and ")
                    .append(" exec_Ip in (");
            // Each entry's "ip" value becomes one "?" in the IN list, for example "?,?" for two
            // entries.
            for (int i = 0; i < runnerIp.size(); i++) {
                JSONObject json = new JSONObject();
                json = runnerIp.getJSONObject(i);
                String ip = json.getString("ip");
                if (i == 0)
                    strSql.append("?");
                else
                    strSql.append(",").append("?");
                params.add(ip);
            }
            // Sorting by exec_state desc puts every state-1 row before any state-0 row. This is
            // what lets the loop below know all busy IPs before it sees the first state-0 row.
            strSql.append(")").append("order by exec_state desc,exec_Ip desc");
            pstmt = conn.prepareStatement(strSql.toString());
            for (int i = 0; i < params.size(); i++) {
                pstmt.setString(i + 1, params.get(i));
            }
            rset = pstmt.executeQuery();
            while (rset.next()) {
                // An IP is skipped once it has been seen with state 1. As a result, state-0
                // runners are returned only for IPs that have no state-1 runner at all.
                if (map.containsKey(rset.getString("exec_Ip"))) continue;
                if (rset.getInt("exec_state") == 1) {
                    map.put(rset.getString("exec_Ip"), "1");
                    continue;
                }
                RunnerBean bean = new RunnerBean();
                bean.setId(rset.getInt("id"));
                bean.setExec_Ip(rset.getString("exec_Ip"));
                bean.setExec_Name(rset.getString("exec_Name"));
                bean.setExec_Port(rset.getString("exec_Port"));
                bean.setExec_state(rset.getInt("exec_state"));
                bean.setExec_user(rset.getString("exec_user"));
                bean.setExec_startDate(StringUtil.getFormatDate(rset.getTimestamp("exec_startDate")));
                list.add(bean);
            }
        } finally {
            this.closeSession(rset, pstmt, conn, session);
        }
        return list;
    }
}
