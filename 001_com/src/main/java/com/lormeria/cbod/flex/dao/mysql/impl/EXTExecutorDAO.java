/*
 * Data access over JDBC for a test-execution center. It reads and updates devices (mr_device,
 * device_alias), executors identified by IP and port (exec_manage), scheduled tasks with their
 * details and logs, and per-project run results kept in testcenter_<id> schemas, including device
 * statistics, performance rows and report merging. Most methods open a Hibernate session through
 * the inherited openSession, take its JDBC connection, run one or more statements and hand the
 * resources to the inherited closeSession in finally; a few take the caller's connection and leave
 * it open. Many writes turn autocommit off, batch large inputs, commit at the end and roll back on
 * failure. lockWorkLineState and unLockWorkLineState are synchronized on the instance and pair
 * exec_manage state changes with remote agent calls made through setUsingState.
 */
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
import com.hibernate.mapping.ProjectTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.runner.TCRunner;
import com.ixvavex.agent.execute.RemoteExecute;
import com.ixvavex.agent.vo.WorkLineVo;
import java.sql.Statement;
import com.hibernate.mapping.TaskTable;
import com.hibernate.mapping.UserTable;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.ixvavex.agent.vo.MRDevice;
import com.ixvavex.agent.vo.ComponentNode;
import com.ixvavex.manualtest.dao.module.AndroidMobileType;
import com.ixvavex.manualtest.dao.module.AppPerformBean;
import com.ixvavex.manualtest.dao.module.BrandNumBean;
import com.ixvavex.manualtest.dao.module.OsNumBean;
import com.ixvavex.manualtest.dao.module.cameraNumBean;
import com.lormeria.component.ComponentTreeNode;
import com.ixvavex.manualtest.dao.module.PerformanceDataBean;
import com.ixvavex.manualtest.dao.module.MailAddress;
import java.io.File;
import com.norvono.dbi.apkBean;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extends UserInfoDAO for openSession, closeSession and setDatabase, which nearly every method
 * here relies on. Besides the static logger, the instance holds only the system DAO and a
 * Properties object that mergeReport fills.
 */
public class EXTExecutorDAO extends UserInfoDAO implements IEXTExecutorDAO {
    static Logger logger = Logger.getLogger(EXTExecutorDAO.class);
    /**
     * Obtained once per instance from the factory; only mergeReport uses it, to reserve the next
     * run index for a merged report.
     */
    private final ISystemDAO sysDao = FlexDAOFactory.getInstance().getSystemDAO();
    /**
     * Public and shared by every call on this instance; mergeReport loads /comPath.properties into
     * it on each call, so keys accumulate and a later load overwrites earlier values.
     */
    public Properties pps = new Properties();

    /**
     * Reports whether a run with this name already exists for the project, by probing the allrun
     * table of the schema that setDatabase names; one matching row is enough to return true.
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
     * Checks task names in testcenter.taskmanage. With a positive taskId, the row of that task is
     * left out, so a task being edited does not collide with its own name; with 0 or a negative
     * id, every task counts.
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
            // The second parameter exists only in the taskId > 0 form of the statement, so binding
            // has to repeat the same test.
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
     * Narrows a test set to the cases whose most recent type 0 log row for this set is not in
     * state 2. It writes the result back into testSet, replacing both its selected case names and
     * its selected table names.
     */
    @Override
    public void filterSuccessTestCase(TestSet testSet, Integer projectId) throws SQLException {
        boolean flag = false;
        Session session = null;
        Connection conn = null;
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        // The schema name is built here as testcenter_<projectId> rather than through setDatabase;
        // for example, project 12 gives testcenter_12.
        String database = new StringBuilder("testcenter_").append(projectId).toString();
        try {
            session = openSession();
            conn = session.connection();
            StringBuffer sql = new StringBuffer();
            List<String> caseNames = new ArrayList<String>();
            List<String> caseTableNames = new ArrayList<String>();
            List<String> selectCases = testSet.getSelectCases();
            // Subquery c lists this set's type 0 log rows joined to their run. The EXISTS part
            // keeps only rows whose run finished last for that case class, optionally limited to
            // the selected table names, and the outer filter drops state 2. Example: if class X
            // was logged in runs finishing at 10 and at 20, only the row from the run finishing at
            // 20 is considered.
            sql.append("select CASE_NAME,TABLE_NAME from (select a1.PROJECT_ID,a1.SETNAME,a1.FINISH,b1.CASE_NAME,b1.CASE_CLAZZ,b1.STATE,b1.RUNNAME,b1.TABLE_NAME " +
                    "from ").append(database).append(".allrun a1 INNER JOIN ").append(database).append(".allrun_caselog b1 where  a1.RUNTIMETABLE = b1.RUNNAME and a1.SETNAME=b1.SET_NAME").
                    append(" and b1.type=0").append(" and b1.SET_NAME=?").append(" and b1.PROJECT_ID=").append(projectId).append(" and a1.PROJECT_ID=b1.PROJECT_ID) c ").
                    append("WHERE  EXISTS (select * from (select  b2.CASE_CLAZZ,max(FINISH) as max_finish from  ").append(database).
                    append(".allrun a2  INNER JOIN ").
                    append(database).append(".allrun_caselog b2 where  a2.RUNTIMETABLE = b2.RUNNAME and  a2.SETNAME=b2.SET_NAME  and b2.type=0 and ").append(this.getTableNamePlaceholders(selectCases)).append(" b2.SET_NAME=?").
                    append(" and b2.PROJECT_ID=").append(projectId).append(" and a2.PROJECT_ID=b2.PROJECT_ID GROUP BY b2.CASE_CLAZZ) d where d.Case_clazz = c.CASE_CLAZZ and d.max_finish = c.finish)").
                    append(" and c.state!=2  ");
            pstmt = conn.prepareStatement(sql.toString());
            // Placeholders appear in text order: the set name for subquery c, then one per
            // selected table name from getTableNamePlaceholders, then the set name again for the
            // EXISTS part. Binding must follow that order.
            int index = 1;
            pstmt.setString(index++, testSet.getSetName());
            if (selectCases != null) {
                for (String tableName : selectCases) {
                    pstmt.setString(index++, tableName);
                }
            }
            pstmt.setString(index, testSet.getSetName());
            rset = pstmt.executeQuery();
            System.out.println(sql.toString());
            while (rset.next()) {
                String caseName = rset.getString("CASE_NAME");
                String tableName = rset.getString("TABLE_NAME");
                // Stored case names carry the value of testSet.getName() plus one separator
                // character in front. For example, with getName() returning "Login", CASE_NAME
                // "Login.open" becomes "open". A CASE_NAME shorter than that prefix makes
                // substring throw.
                caseName = caseName.substring(testSet.getName().length() + 1);
                caseNames.add(caseName);
                caseTableNames.add(tableName);
            }
            // Both lists are filled in step, so index i of the names matches index i of the table
            // names. An empty result empties the selection.
            testSet.setSelectCaseName(caseNames);
            testSet.setSelectCases(caseTableNames);
        } finally {
            this.closeSession(rset, pstmt, conn, session);
        }
    }

    /**
     * Produces one "b2.table_name=?" per selected table, joined with or, wrapped in parentheses
     * and followed by "and" so it can sit before the next condition. Three tables give
     * "(b2.table_name=? or b2.table_name=? or b2.table_name=?) and". Null or empty input gives "",
     * leaving the query unrestricted by table.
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
     * Same shape as getTableNamePlaceholders, but each table name is written inline between single
     * quotes instead of as a placeholder. For example, ["t1","t2"] gives "(b2.table_name='t1' or
     * b2.table_name='t2') and". The names are inserted exactly as given.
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

    /**
     * Returns every row of testcenter.mr_device as a DeviceBean with the basic columns, in
     * whatever order the database yields them.
     */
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
     * Applies edited device fields in one transaction. Each JSON object supplies id plus the new
     * values, and its "model" key is written to the manufacturer column.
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
            // With autocommit off, the partial batches sent every 30 rows stay uncommitted until
            // the final commit; if any batch throws, the commit is not reached.
            conn.setAutoCommit(false);
            String sql = "update testcenter.mr_device set manufacturer = ? ,alias = ? ,remark =? where id = ?  ";
            pstmt = conn.prepareStatement(sql.toString());
            for (int i = 0; i < deviceArr.size(); i++) {
                JSONObject jsonDevice = new JSONObject();
                jsonDevice = deviceArr.getJSONObject(i);
                pstmt.clearParameters();
                pstmt.setString(1, jsonDevice.getString("model"));
                // A null alias or remark is stored as an empty string rather than SQL NULL.
                pstmt.setString(2, (jsonDevice.getString("alias") != null ? jsonDevice.getString("alias") : ""));
                pstmt.setString(3, (jsonDevice.getString("remark") != null ? jsonDevice.getString("remark") : ""));
                pstmt.setString(4, jsonDevice.getString("id"));
                pstmt.addBatch();
                // Sends the batch every 30 rows, and the call after the loop sends the rest; for
                // example, 65 devices go out as 30, 30 and 5.
                if ((++count) % 30 == 0) {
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
            // The session goes through the one-argument closeSession because the statement and
            // connection were closed just above.
            this.closeSession(session);
        }
    }

    /**
     * Filters devices by exact server IP, exact manufacturer, both, or neither; an empty string
     * means no filter for that field.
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
            // The branches cover three of the four combinations; when both arguments are empty, no
            // where clause is added and every device is returned. A null argument is not equal to
            // "" and is bound as SQL NULL, which an equality test does not match.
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

    /**
     * Builds two "in" lists from JSON arrays whose elements are objects. From each element of both
     * arrays, the value used is its "ip" key.
     */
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
            // models and ip become placeholder lists such as "?,?,?", one placeholder per element,
            // while the values go into modelParams and ipParams in the same order.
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
            // The IP list decides the shape. With IPs, the model filter is optional and rows are
            // sorted by server_ip descending; with only models, no sort is added; with neither,
            // every device is returned. Example: two IPs and one model give "where server_ip in
            // (?,?) and manufacturer in (?) order by server_ip desc", bound as ip1, ip2, model1.
            if (!"".equals(ip)) {
                strSql.append(" where server_ip in (").append(ip).append(")");
                params.addAll(ipParams);
                if (!"".equals(models)) {
                    strSql.append(" and manufacturer in (").append(models).append(")");
                    params.addAll(modelParams);
                }
                strSql.append(" order by server_ip desc");
            } else if (!"".equals(models)) {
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
     * Lists every executor row of exec_manage, sorted by exec_Ip descending as text. When conn is
     * null, a session is opened here and closed in finally; otherwise the caller's connection is
     * used.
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
            // The table name is unqualified, so it is resolved in the connection's current schema.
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
     * Sets exec_state for each runner id in one transaction, sending the batch every 30 rows and
     * the remainder after the loop.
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
                // An "execstate" of "0" is bound as 0 directly; any other value goes through
                // getInt, so it has to be numeric.
                if (!jsonDevice.getString("execstate").equals("0"))
                    pstmt.setInt(1, jsonDevice.getInt("execstate"));
                else
                    pstmt.setInt(1, 0);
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
     * Filters executors by two JSON arrays: values from execName are matched against exec_user,
     * and values from execIp against exec_Ip. In both cases the "ip" key of each element is read.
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
                strSql.append(" where exec_user in (").append(Name).append(")");
                params.addAll(nameParams);
            }
            // The IP condition starts with "where" when no name filter was added and with "and"
            // otherwise, so either list may be empty. Example: no names and two IPs give "where
            // exec_Ip in (?,?)"; both lists empty return every executor unsorted.
            if (!"".equals(Ip)) {
                strSql.append("".equals(Name) ? " where" : " and").append(" exec_Ip in (").append(Ip).append(")");
                params.addAll(ipParams);
            }
            // The sort is added only when a filter is present, since params is non-empty exactly
            // then.
            if (!params.isEmpty()) {
                strSql.append(" order by exec_Ip desc");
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
     * Filters executors by exact IP, exact user, both, or neither, with "" meaning no filter. As
     * in queryDeviceList, two empty arguments return all rows.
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
     * Returns the state 0 executors on the given IPs, skipping any IP that also has a state 1
     * executor.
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
            // runnerIp needs at least one element; with none, the statement ends in an empty
            // "exec_Ip in ()" list.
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
            // Sorting by exec_state descending puts an IP's state 1 rows before its state 0 rows.
            // This lets the loop below mark the IP before any of its state 0 rows is read.
            strSql.append(")").append("order by exec_state desc,exec_Ip desc");
            pstmt = conn.prepareStatement(strSql.toString());
            for (int i = 0; i < params.size(); i++) {
                pstmt.setString(i + 1, params.get(i));
            }
            rset = pstmt.executeQuery();
            while (rset.next()) {
                // Only state 1 rows are recorded, so an IP without a state 1 row can contribute
                // several state 0 executors. Example: IP A with states 1 and 0 yields nothing; IP
                // B with two state 0 rows yields both.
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

	/**
	 * Here runnerIp holds plain strings, each matched with exec_Ip=? and joined by or; an empty
	 * array adds no where clause and returns every executor. A null conn makes the method open and
	 * later close its own session, while a caller's connection is left open.
	 */
	@Override
	public List<RunnerBean> queryRunnerByIP(Connection conn, JSONArray runnerIp)
	throws SQLException {
		Session session=null;

		ResultSet rset = null;
		PreparedStatement pstmt = null;

		List<RunnerBean> list = new ArrayList<RunnerBean>();

		try {
			if(conn==null){
				session = openSession();
				conn = session.connection();
			}
			StringBuilder strSql = new StringBuilder();
			strSql.append("select id,exec_Ip,exec_Name,exec_Port,exec_state,exec_user,exec_startDate,exec_Type from ").
			append("exec_manage ");
			if(runnerIp.size()>0){
				strSql.append(" where (");
				for(int i=0;i<runnerIp.size();i++){
					if(i>0){
						strSql.append(" or ");
					}
					strSql.append(" exec_Ip=?");
				}
				strSql.append(")");
			}
			pstmt = conn.prepareStatement(strSql.toString());
			for(int i=0;i<runnerIp.size();i++){
				pstmt.setString(i+1, runnerIp.getString(i));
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
				bean.setExec_type(rset.getInt("exec_Type"));
				list.add(bean);
			}
		} finally {
			if(session==null){
				closeSession(rset, pstmt, null, null);
			}else{
				closeSession(rset, pstmt, conn, session);
			}
		}

		return list;
	}

	/**
	 * Same query as queryRunnerByIP with a project id, but every IP is recorded on first sight. So
	 * each IP yields at most one executor: the first state 0 row in result order, and none if the
	 * IP has a state 1 row.
	 */
	public List<RunnerBean> queryRunnerByIP2(Integer projectId,
			JSONArray runnerIp) throws SQLException {
		Session session = null;

		Connection conn = null;

		ResultSet rset = null;
		PreparedStatement pstmt = null;

		List<RunnerBean> list = new ArrayList<RunnerBean>();

		try {			
			// Maps each IP already seen to the state of its first row, "1" or "0".
			Map map = new HashMap();
			session = openSession();
			conn = session.connection();
			StringBuilder strSql = new StringBuilder();	
			strSql.append("select id,exec_Ip,exec_Name,exec_Port,exec_state,exec_user,exec_startDate from ").
			append("testcenter.").
			append("exec_manage ").
			append(" where exec_state in (0,1) and  exec_Ip in (");
			List<String> ips = new ArrayList<String>();
			for(int i=0;i<runnerIp.size();i++){
				JSONObject json=new JSONObject();
				json=runnerIp.getJSONObject(i);
				String ip=json.getString("ip");
				ips.add(ip);
				if(i==0){
					strSql.append("?");
				}else{
					strSql.append(",").append("?");				
				}				
			}

			// As in the other variant, an empty runnerIp leaves an empty "in ()" list.
			strSql.append(")").append("order by exec_state desc,exec_Ip desc");

			pstmt = conn.prepareStatement(strSql.toString());
			for(int i=0;i<ips.size();i++){
				pstmt.setString(i+1, ips.get(i));
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {			
				// Example: rows (A,1), (A,0), (B,0), (B,0) in that order give one bean, the first
				// (B,0).
				if (map.containsKey(rset.getString("exec_Ip"))) {

				}else{
					if (rset.getInt("exec_state")==1) {
						map.put(rset.getString("exec_Ip"), "1");
					}else{
						map.put(rset.getString("exec_Ip"), "0");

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
				}			
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

		return list;
	}

	/**
	 * Returns the state 0 executors whose IP has no state 1 executor, across all IPs. As in
	 * queryRunnerByIP, state 0 rows are not recorded, so one IP can appear more than once.
	 */
	@Override
	public List<RunnerBean> findUseRunnerList(Integer projectId)
	throws SQLException {
		Session session = null;

		Connection conn = null;

		ResultSet rset = null;
		PreparedStatement pstmt = null;

		List<RunnerBean> list = new ArrayList<RunnerBean>();
		Map map = new HashMap();

		try {
			session = openSession();
			conn = session.connection();
			StringBuilder strSql = new StringBuilder();
			strSql.append("select id,exec_Ip,exec_Name,exec_Port,exec_state,exec_user,exec_startDate from ").
			append("testcenter.").
			append("exec_manage ").
			append(" where exec_state in (0,1)  order by exec_state desc,exec_Ip desc");
			pstmt = conn.prepareStatement(strSql.toString());
			rset = pstmt.executeQuery();
			while (rset.next()) {

				if (map.containsKey(rset.getString("exec_Ip"))) {  					
				}else{
					if (rset.getInt("exec_state")==1) {
						map.put(rset.getString("exec_Ip"), "1");
					}else{					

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
				}

			}

		} finally {
			closeSession(rset, pstmt, conn, session);
		}

		return list;
	}

	/**
	 * Like findUseRunnerList, but state 0 IPs are recorded too, so each IP yields at most one
	 * executor. Sorting is by exec_state only, so which of an IP's state 0 rows comes first is up
	 * to the database.
	 */
	@Override
	public List<RunnerBean> findUseRunnerList2(Integer projectId)
	throws SQLException {
		Session session = null;

		Connection conn = null;

		ResultSet rset = null;
		PreparedStatement pstmt = null;

		List<RunnerBean> list = new ArrayList<RunnerBean>();
		Map map = new HashMap();

		try {
			session = openSession();
			conn = session.connection();
			StringBuilder strSql = new StringBuilder();
			strSql.append("select id,exec_Ip,exec_Name,exec_Port,exec_state,exec_user,exec_startDate from ").
			append("testcenter.").
			append("exec_manage ").
			append(" where exec_state in (0,1)  order by exec_state desc");
			pstmt = conn.prepareStatement(strSql.toString());
			rset = pstmt.executeQuery();
			while (rset.next()) {

				if (map.containsKey(rset.getString("exec_Ip"))) {  					
				}else{
					if (rset.getInt("exec_state")==1) {
						map.put(rset.getString("exec_Ip"), "1");
					}else{
						map.put(rset.getString("exec_Ip"), "0");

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
				}

			}

		} finally {
			closeSession(rset, pstmt, conn, session);
		}

		return list;
	}
	
	
	/**
	 * Returns every row of testcenter.mr_device with the same fields that findAllDeviceList reads.
	 */
	public List<DeviceBean> findUseDeviceList(Integer projectId)
	throws SQLException {
		boolean flag = false;

		Session session = null;

		Connection conn = null;

		ResultSet rset = null;
		PreparedStatement pstmt = null;

		List<DeviceBean> list = new ArrayList<DeviceBean>();

		try {
			session = openSession();
			conn = session.connection();
			String sql = "select id,server_ip,device_id,manufacturer,is_using,premission,alias,remark from "
				+ "testcenter"
				+ ".mr_device ";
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
			closeSession(rset, pstmt, conn, session);
		}

		return list;
	}
	

	/**
	 * Returns the devices whose server_ip is among the "ip" values of the JSON objects in
	 * serverIp. The array must not be empty, because an empty one leaves "server_ip in ( )".
	 */
	@Override
	public List<DeviceBean> querydeviceByIp(Integer projectId, JSONArray serverIp) 
	throws SQLException {
		Session session = null;

		Connection conn = null;

		ResultSet rset = null;
		PreparedStatement pstmt = null;

		List<DeviceBean> list = new ArrayList<DeviceBean>();

		try {			
			Map map = new HashMap();
			session = openSession();
			conn = session.connection();
			StringBuilder strSql = new StringBuilder();	
			strSql.append("select id,server_ip,device_id,manufacturer,is_using,premission,alias,remark from ").
			append("testcenter.").
			append("mr_device ").
			append(" where  server_ip in ( ");
			List<String> ips = new ArrayList<String>();
			for(int i=0;i<serverIp.size();i++){
				JSONObject json=new JSONObject();
				json=serverIp.getJSONObject(i);
				String ip=json.getString("ip");
				ips.add(ip);
				if(i==0){
					strSql.append("?");
				}else{
					strSql.append(",").append("?");				
				}				
			}

			strSql.append(")");


			pstmt = conn.prepareStatement(strSql.toString());
			for(int i=0;i<ips.size();i++){
				pstmt.setString(i+1, ips.get(i));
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
			closeSession(rset, pstmt, conn, session);
		}

		return list;
	}

	//	根据用户选的设备，获取设备列表
	@Override
	public List<DeviceBean> autoMatch(Integer projectId, JSONArray serverIp, String ids,String workLineType) 
	throws SQLException {

		// ids must not be null. A non-empty ids is split on commas and each entry trimmed before
		// binding; for example, " 3, 5" gives "id in (?,?)" bound to "3" and "5".
		Session session = null;

		Connection conn = null;

		ResultSet rset = null;
		PreparedStatement pstmt = null;
		List<DeviceBean> list = new ArrayList<DeviceBean>();
		try {			
			Map map = new HashMap();
			session = openSession();
			conn = session.connection();
			StringBuilder strSql = new StringBuilder();	
			strSql.append("select id,server_ip,device_id,manufacturer,operating_system,is_using,premission,alias,remark from ").
			append("mr_device ").
			append(" where ");
			List<String> params = new ArrayList<String>();
			if("".equals(ids)){//如果ids为空就取选择的runner的设备,不为空取指定选择的设备
				strSql.append("server_ip in (");
				for(int i=0;i<serverIp.size();i++){
					JSONObject json=new JSONObject();
					json=serverIp.getJSONObject(i);
					String ip=json.getString("ip");
					params.add(ip);
					if(i==0){
						strSql.append("?");
					}else{
						strSql.append(",").append("?");				
					}				
				}

				strSql.append(")");
			}else{
				// Each id becomes one placeholder, and params collects the values in the same
				// order as the placeholders.
				strSql.append("id in (");
				String[] idArr = ids.split(",");
				for(int i=0;i<idArr.length;i++){
					if(i>0){
						strSql.append(",");
					}
					strSql.append("?");
					params.add(idArr[i].trim());
				}
				strSql.append(") ");
			}	
			
			// A non-empty workLineType also restricts the operating system: "4" selects IOS and
			// any other value selects Android. mr_device is unqualified here, unlike most device
			// queries above.
			if(workLineType!=null && !workLineType.equals("")){
				String system="Android";
				if(workLineType.equals("4")){
					system="IOS";	
				}
				
				strSql.append(" and operating_system= '").append(system).append("'");
			
			}
			

			pstmt = conn.prepareStatement(strSql.toString());
			for(int i=0;i<params.size();i++){
				pstmt.setString(i+1, params.get(i));
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {			
				DeviceBean bean = new DeviceBean();
				bean.setId(rset.getString("id"));
				bean.setServerIp(rset.getString("server_ip"));
				bean.setDeviceId(rset.getString("device_id"));
				bean.setManufacturer(rset.getString("manufacturer"));
				bean.setOperatingSys(rset.getString("operating_system"));
				bean.setIs_using(rset.getInt("is_using"));
				bean.setPremission(rset.getString("premission"));
				bean.setAlias(rset.getString("alias"));
				bean.setRemark(rset.getString("remark"));
				list.add(bean);			

			}


		} finally {
			closeSession(rset, pstmt, conn, session);
		}

		return list;
	}


	/**
	 * Reserves work lines and returns an empty string on success, or text saying why not. The
	 * method is synchronized on this DAO, so callers sharing the instance cannot interleave their
	 * check and update. autoType 1 and an empty list return "" at once, autoType 0 locks through
	 * exec_manage, and any other autoType marks devices on the remote agents. Exceptions are
	 * caught and their message returned.
	 */
	@Override
	public synchronized String lockWorkLineState(List<WorkLineVo> voList, int workLineState,int deviceState,int autoType) {

		if(autoType==1){
			return "";
		}
		Session session = null;

		Connection conn = null;

		ResultSet rset = null;
		Statement stmt = null;
		StringBuffer returnSb = new StringBuffer();
		try {
			if(voList !=null && voList.size() ==0){
				return "";
			}
			if(autoType==0){
				session = openSession();
				conn = session.connection();
				conn.setAutoCommit(false);
				StringBuffer workLineSb = new StringBuffer();
				// Builds one "(exec_ip=? and exec_port=?)" term per work line, joined by or;
				// bindWorkLines later supplies the values in the same order.
				for (int i = 0; i < voList.size(); i++) {
					WorkLineVo vo = voList.get(i);
					if(workLineSb.length()>0){
						workLineSb.append(" or");
					}
					workLineSb.append(" (").append("exec_ip=? and exec_port=?").append(")");
				}
				if(workLineSb.length()>0){
					// Looks for requested lines already in state 2. Each one found is listed as
					// "【ip|port】,", and the first row alone also adds the leading phrase. Example:
					// two busy lines give the phrase followed by two bracketed pairs.
					String sql = new StringBuilder("select exec_Ip,exec_Port from ")
					.append("exec_manage")
					.append(" where exec_state=2 and (")
					.append(workLineSb.toString())
					.append(")").toString();
					PreparedStatement queryStmt = conn.prepareStatement(sql);
					stmt = queryStmt;
					bindWorkLines(queryStmt, voList);
					rset = queryStmt.executeQuery();
					//工作线被锁定时，正在使用的工作线
					if (rset.next()) {
						returnSb.append("以下执行器已被占用：").append("【").append(rset.getString(1)).append("|").append(rset.getString(2)).append("】,");
					}
					while (rset.next()) {
						returnSb.append("【").append(rset.getString(1)).append("|").append(rset.getString(2)).append("】,");
					}
					rset.close();

				}
				// If any line is busy, the method returns before updating, so no line is changed
				// and nothing is written.
				if(returnSb.length()>0){
					return returnSb.toString();	
				}else{
					if(workLineSb.length()>0){
						// Sets every requested line to workLineState with one update, using the
						// same or-terms as the check, then commits.
						String sql = new StringBuilder("update ").append("exec_manage")
						.append(" set exec_state = ")
						.append(workLineState).append(" where ").append(workLineSb.toString()).toString();
						// The query statement is closed before stmt is pointed at the update,
						// because finally closes only the statement that stmt refers to at the
						// end.
						if(stmt != null){
							stmt.close();
						}
						PreparedStatement updateStmt = conn.prepareStatement(sql);
						stmt = updateStmt;
						bindWorkLines(updateStmt, voList);
						updateStmt.execute();
						conn.commit();
					}
				}



			}else{
				// For autoType values other than 0 and 1, exec_manage is not touched; devices are
				// marked with state 1 on the agents instead, and any text setUsingState returns
				// becomes the result.
				returnSb.append(setUsingState(voList, 1));
			}


		} catch (Exception ex) {
			returnSb.append(ex.getMessage());
			return returnSb.toString();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return returnSb.toString();
	}

	/**
	 * Binds two values per work line, IP then port, starting at index 1; two lines fill parameters
	 * 1 to 4. Callers must build their or-terms from the same list in the same order.
	 */
	private void bindWorkLines(PreparedStatement pstmt, List<WorkLineVo> voList) throws SQLException {
		int index = 1;
		for (WorkLineVo vo : voList) {
			pstmt.setObject(index++, vo.getExecIp());
			pstmt.setObject(index++, vo.getExecPort());
		}
	}

	/**
	 * 设置设备状态
	 */
	private StringBuffer setUsingState(List<WorkLineVo> list,int state) throws Exception{
		// Sends a device state to each line's remote agent and returns the collected error text,
		// which is empty when every agent succeeded. A line is handled when checkWorkLineAvaitable
		// returns 1. Its devices are the deviceId split on ";", and the agent answers with JSON
		// carrying a boolean "result" and, on failure, a "detail" message.
		StringBuffer returnSb = new StringBuffer();

		long t1=System.currentTimeMillis();//get current time

		JSONObject setResult = null;
		RemoteExecute remote = null;		
		// Lines whose agent accepted the new state, kept so that a failed lock can be undone.
		List<WorkLineVo> listRollBack = new ArrayList<WorkLineVo>();
		// The first exception ends the loop; it is kept here and rethrown after the rollback step.
		Exception failure = null;
		for(WorkLineVo bean:list){
			remote = TCRunner.getExector(bean.getExecIp(), bean.getExecPort(), null);


			try{
				int result = remote.checkWorkLineAvaitable();
				if(result==1){
					String[] serialNumbers = bean.getDeviceId().split(";");
					if(serialNumbers!=null && serialNumbers.length>0){
						String resultStr = remote.getExcuteScriptInterface().setUsingState(serialNumbers, state);
						setResult = JSONObject.fromObject(resultStr);
						// A reply without "result" raises an exception inside this try. The catch
						// below therefore reports it as an unreachable agent and ends the loop.
						if(setResult.containsKey("result")){
							if(!setResult.getBoolean("result")){
								returnSb.append(setResult.getString("detail")).append(";");	
							}else{
								listRollBack.add(bean);
							}
						}else{
							throw new Exception("ExcuteScriptInterface.setUsingState(serialNumbers, state)接口参数返回异常");
						}
					}else{
						returnSb.append(bean.getExecIp()+" : TestAgent没有设备;");
					}
				}else{
					returnSb.append(bean.getExecIp()+" : TestAgent连接不通;");
				}
			}catch(Exception e){
				returnSb.append(bean.getExecIp()+" : TestAgent连接不通;");//网络原因添加网络失败信息
				failure = e;
				break;
			}

		}

		// Rollback runs only when setting state 1 and some error text exists: each line that had
		// accepted is set back to 0. Example: if lines A, B and C are handled and C fails, A and B
		// are reset. An exception during rollback is rethrown at once, so later lines are not
		// reset and the stored failure is not the one thrown.
		if(returnSb.length()>0&&state==1){
			//执行回滚	
			for(WorkLineVo bean:listRollBack){
				remote = TCRunner.getExector(bean.getExecIp(), bean.getExecPort(), null);

				try{
					int result = remote.checkWorkLineAvaitable();
					if(result==1){
						String[] serialNumbers = bean.getDeviceId().split(";");
						if(serialNumbers!=null && serialNumbers.length>0){
							remote.getExcuteScriptInterface().setUsingState(serialNumbers, 0);
						}
					}else{
						returnSb.append(bean.getExecIp()+" : TestAgent连接不通;");
					}
				}catch(Exception e){
					returnSb.append(bean.getExecIp()+" : TestAgent连接不通;");//网络原因添加网络失败信息
					throw e;
				}

			}
		}
		System.out.print("设置设备状态共用时："+System.currentTimeMillis()+" - "+t1+" = "+(System.currentTimeMillis()-t1)+"(/毫秒)"+"\n");

		// After rollback, the first failure from the main loop is rethrown; lockWorkLineState
		// catches it and returns its message.
		if(failure != null){
			throw failure;
		}
		return returnSb;
	}



	/**
	 * Releases work lines. One committed update sets exec_state to workLineState on every listed
	 * line, then setUsingState is called with 0 for the whole list when any line carries devices.
	 * Synchronized with lockWorkLineState on the same instance; exceptions are printed and not
	 * passed on.
	 */
	@Override
	public synchronized void unLockWorkLineState(List<WorkLineVo> voList, int workLineState,int deviceState){
		Session session = null;

		Connection conn = null;

		ResultSet rset = null;
		Statement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			// deviceIdSb is only tested for being non-empty. It becomes non-empty once any line
			// has a device id other than null, "" or the text "null".
			StringBuffer deviceIdSb = new StringBuffer();
			StringBuffer workLineSb = new StringBuffer();
			for (int i = 0; i < voList.size(); i++) {
				WorkLineVo vo = voList.get(i);
				if(deviceIdSb.length()>0){
					deviceIdSb.append(" or");
				}

				if(workLineSb.length()>0){
					workLineSb.append(" or");
				}
				workLineSb.append(" (").append("exec_ip=? and exec_port=?").append(")");
				if(vo.getDeviceId()!=null){
					if(!"".equals(vo.getDeviceId())){
						if(!"null".equals(vo.getDeviceId())){						
							String[] deviceIdArr = vo.getDeviceId().split(";");							
							for(int j=0;j<deviceIdArr.length;j++){							
								deviceIdSb.append(" (device_id = '").append(deviceIdArr[j]).append("' and server_ip='").append(vo.getExecIp()).append("')");
							}
						}
					}
				}


			}

			if(workLineSb.length()>0){
				String sql = new StringBuilder("update ").append("exec_manage")
				.append(" set exec_state = ")
				.append(workLineState).append(" where ").append(workLineSb.toString()).toString();
				PreparedStatement updateStmt = conn.prepareStatement(sql);
				stmt = updateStmt;
				bindWorkLines(updateStmt, voList);
				updateStmt.execute();
				conn.commit();
			}

			// With state 0, setUsingState skips its rollback branch, so each agent is simply asked
			// to free its devices.
			if(deviceIdSb.length()>0){
				setUsingState(voList,0);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}



	/**
	 * Lists the enabled projects the named user belongs to, through project_user_list_table and
	 * user_table in the testcenter schema. It takes its session from
	 * HibernateSessionFactory.getSession() instead of openSession and closes each resource itself,
	 * ignoring close errors. A failure is printed and the rows read so far are returned.
	 */
	@Override
	public List<ProjectTable> queryProjectByUserName(String userName) {

		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		List<ProjectTable> listProjects=new ArrayList<ProjectTable>();
		try{
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			String sql = new StringBuilder("select p.id,p.name ")
			.append(" from ").append("testcenter").append(".project_table p")
			.append(" inner join ").append("testcenter").append(".project_user_list_table pu on p.id = pu.project_id")
			.append(" inner join ").append("testcenter").append(".user_table ut on ut.id = pu.user_id")
			.append(" where p.enabled=1 and ut.username = ?").toString();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, userName);
			rset = stmt.executeQuery();
			while (rset.next()){
				ProjectTable pt=new ProjectTable();
				pt.setId(rset.getInt(1));
				pt.setName(rset.getString(2));
				listProjects.add(pt);
			}

		}catch(Exception ex){
			ex.printStackTrace();

		}finally {
			if (rset != null)
				try {
					rset.close();
				} catch (SQLException ex) {
				}
				if (stmt != null)
					try {
						stmt.close();
					} catch (SQLException ex) {
					}
					if (conn != null)
						try {
							conn.close();
						} catch (SQLException ex) {
						}
						if(session != null){
							session.close();
						}
		}
		return listProjects;
	}
	
	/**
	 * 查询项目
	 */
	@Override
	public List<ProjectTable> queryProject() 
	{
		// Returns id and name of every project_table row, unfiltered. Like queryProjectByUserName,
		// it uses HibernateSessionFactory directly and closes resources by hand; the return inside
		// try still runs finally first.
		Session session = null;
	    Connection conn = null;
	    Statement pstmt = null;
	    ResultSet rset = null;
	    List<ProjectTable> listProjects = new ArrayList<ProjectTable>();
	    
	    try{
		    session = HibernateSessionFactory.getSession();
		    conn = session.connection();
		    pstmt = conn.createStatement();
		    String sql = "select id,name from project_table";
		    rset = pstmt.executeQuery(sql);
		    while(rset.next())
		    {
			    ProjectTable pt = new ProjectTable();
			    pt.setId(rset.getInt(1));
			    pt.setName(rset.getString(2));
			    listProjects.add(pt);
		    }
		    
		    return listProjects;
	    }catch(Exception ex)
	    {
	    	ex.printStackTrace();
	    }finally{
	    	if(rset != null)
	    	{
	    		try
	    		{
	    			rset.close();
	    		}catch(SQLException e){}
	    	}
	    	if(pstmt != null)
	    	{
	    		try
	    		{
	    			pstmt.close();
	    		}catch(SQLException e){}
	    	}
	    	if(conn != null)
	    	{
	    		try
	    		{
	    			conn.close();
	    		}catch(SQLException e){}
	    	}
	    	if(session != null)
	    	{
	    		session.close();
	    	}
	    	
	    }
		return listProjects;
	}
	
	/**
	 * 根据projectId查询相关user
	 */
	@Override
	public List<UserTable> queryUser(Integer projectId) throws SQLException {
		// Returns the project's members with their access level, ordered by access_level
		// ascending; both tables come from the schema that setDatabase gives for the project.
		Session session = null;
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rset = null;
	    List<UserTable> list = new ArrayList<UserTable>();
	    
	    try
	    {
		    session = openSession();
		    conn = session.connection();
		    
			String database = setDatabase(projectId);
		    StringBuffer sql = new StringBuffer();
		    sql.append("select id,username,realname,email,pult.access_level from ").append(database).append(".user_table u inner join ")
		       .append(database).append(".project_user_list_table pult on u.id = pult.user_id where pult.project_id = ? order by pult.access_level");
		    pstmt = conn.prepareStatement(sql.toString());
		    pstmt.setInt(1, projectId);
		    rset = pstmt.executeQuery();
		    while(rset.next())
		    {
		    	UserTable ut = new UserTable();
			   
		    	ut.setId(rset.getInt(1));
		    	ut.setUsername(rset.getString(2));
		    	ut.setRealname(rset.getString(3));
		    	ut.setEmail(rset.getString(4));
		    	ut.setAccessLevel(rset.getShort(5));
		    	list.add(ut);
		    }
	    }finally{
	    	closeSession(rset, pstmt, conn, session);
	    }
		return list;
	}
	
	/**
	 * 添加任务
	 * @param param 任务对象
	 */
	@Override
	public JSONObject addTask(JSONObject param)
	{
		// Inserts a new taskmanage row from param and returns {"flag": true, "taskId": generated
		// id}. If the insert or commit throws, a rollback is attempted and the returned object has
		// neither key.
		String runName = param.getString("runName");
		String created_user = param.getString("created_user");
		int runType = param.getInt("runType");
		String startTime = param.getString("startTime");
		String versionName = param.getString("versionName");
		String emailNotice = param.getString("emailNotice");
		String emailNoticeName = param.getString("emailNotieceName");
		String controlName = param.getString("controlName");
		Date date = new Date();
		// An empty startTime is replaced by the current time, formatted through
		// StringUtil.getFormatDate.
		if("".equals(startTime)){
			startTime = StringUtil.getFormatDate(date);
		}
		System.out.println(startTime + "********");
		// scheduleTime is everything from index 11 on, which is the time of day when startTime has
		// the form yyyy-MM-dd HH:mm:ss. A startTime shorter than 11 characters makes substring
		// throw before any database work.
		String scheduleTime = startTime.substring(11);
		
		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		String sqlstr = null;
		ResultSet rset = null;
		int state = 0;
		JSONObject returnJson = new JSONObject();
		int taskId = 0;
		try {
			session = openSession();
			conn = session.connection();
			sqlstr = "insert into taskManage (taskId,runName,created_User,state,created_Date,type,run_Count,startDate,email_User,scheduleTime,isExecuted,email_User_Name,versionName,controlName) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr,Statement.RETURN_GENERATED_KEYS);
			int index = 1;
			// 0 is bound for the taskId column, and the real id is read back from the generated
			// keys below; state, run_Count and isExecuted all start at 0.
			pstmt.setInt(index++, 0);
			pstmt.setString(index++, runName);
			pstmt.setString(index++, created_user);
			pstmt.setInt(index++, state);
			pstmt.setString(index++, StringUtil.getFormatDate(date));
			pstmt.setInt(index++, runType);
			pstmt.setInt(index++, 0);
			pstmt.setString(index++, startTime);
			pstmt.setString(index++, emailNotice);
			pstmt.setString(index++, scheduleTime);
			pstmt.setInt(index++, state);
			pstmt.setString(index++, emailNoticeName);
			pstmt.setString(index++, versionName);
			pstmt.setString(index++, controlName);
			pstmt.execute();
			
			rset = pstmt.getGeneratedKeys();
			// taskId stays 0 if the driver returns no generated key.
			if(rset.next())
			{
				taskId = rset.getInt(1);
			}
			
			conn.commit();
			returnJson.put("flag", true);
			returnJson.put("taskId", taskId);
		} catch (SQLException e) {
		    try {
				conn.rollback();
				return returnJson;
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		finally{
			closeSession(null, pstmt, conn, session);
		}
		return returnJson;
	}
	/**
	 * 修改任务
	 * @param param 任务对象
	 */
	@Override
	public JSONObject updateTask(JSONObject param) 
	{
		// Updates the schedule, mail, version and control fields of an existing task by taskId;
		// runName and creator are not touched. flag stays true unless an SQLException occurs, and
		// taskId is added only on success.
		int runType = param.getInt("runType");
		String startTime = param.getString("startTime");
		String emailNotice = param.getString("emailNotice");
		String emailNoticeName = param.getString("emailNotieceName");
		Integer taskId = param.getInt("taskId");
		String versionName = param.getString("versionName");
		String controlName = param.getString("controlName");
		// An empty startTime falls back to StringUtil.getNow1(), whose text must be at least 11
		// characters long for the substring below.
		if("".equals(startTime)){
			startTime =StringUtil.getNow1();
		}
		System.out.println(startTime + "********");
		String scheduleTime = startTime.substring(11);
				
		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		String sqlstr = null;
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			session = openSession();
			conn = session.connection();
			sqlstr = "update taskManage set type = ?,startDate=?,email_User=?,scheduleTime=?,email_User_Name=?,versionName =?,controlName=? where taskId = ?";
			pstmt = conn.prepareStatement(sqlstr,Statement.RETURN_GENERATED_KEYS);
			int index = 1;
			pstmt.setInt(index++, runType);
			pstmt.setString(index++, startTime);
			pstmt.setString(index++, emailNotice);
			pstmt.setString(index++, scheduleTime);
			pstmt.setString(index++, emailNoticeName);
			pstmt.setString(index++, versionName);
			pstmt.setString(index++, controlName);
			pstmt.setInt(index++, taskId);
			pstmt.executeUpdate();
			
			conn.commit();
			returnJson.put("taskId", taskId);
		} catch (SQLException e) {
			returnJson.put("flag", false);
			try {
				conn.rollback();
				return returnJson;
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		finally{
			closeSession(null, pstmt, conn, session);
		}
		return returnJson;
	}
	/**
	 * 添加任务详情表
	 * 
	 */
	@Override
	public void addTaskDetail(String taskDetail,int taskId) 
	{
		// Replaces a task's detail rows: the old rows for taskId are deleted and the array's
		// entries inserted within one transaction, so either both steps are committed or neither
		// is. Errors are printed and rolled back, not thrown.
		PreparedStatement pstmt = null;
		Connection conn = null;
		Session session = null;
		String sqlstr = null;
		JSONObject json;
		int count = 0;
		JSONArray taskArr = JSONArray.fromObject(taskDetail);
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			sqlstr = "delete from taskManage_Detail where taskId = ?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, taskId);
			pstmt.execute();
			// The delete statement is closed before pstmt is reused for the insert, since finally
			// closes only the last one.
			pstmt.close();
			
			sqlstr = "insert into taskManage_Detail (TaskId,ProjectId,setNames,TableNames,ServerName,exec_ip,expect_end_time) values (?,?,?,?,?,?,?)";
			
			pstmt = conn.prepareStatement(sqlstr);
			for(int i = 0; i < taskArr.size();i++)
			{
				json = taskArr.getJSONObject(i);
				pstmt.setInt(1, taskId);
				pstmt.setInt(2, json.getInt("proId"));
				pstmt.setString(3, json.getString("setNames"));
				pstmt.setString(4, json.getString("tableNames"));
				// The JSON keys differ from the columns: serverId fills ServerName and runIps
				// fills exec_ip.
				pstmt.setString(5, json.getString("serverId"));
				pstmt.setString(6, json.getString("runIps"));
				// An empty endTime is stored as NULL.
				pstmt.setString(7, "".equals(json.getString("endTime"))?null:json.getString("endTime"));
				pstmt.addBatch();
				count++;
				// Batches of 30 rows, as elsewhere; the call after the loop sends the remainder.
				if(count % 30 == 0)
				{
					count = 0;
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		    try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * 根据taskID，删除任务详情、任务日志及任务
	 */
	@Override
	public void deleteTaskDetailByID(int taskId) 
	{
		// Deletes the detail rows, the log rows and finally the task row itself in one
		// transaction, with the int taskId written into each statement. A failure is rolled back
		// without being reported.
		Statement stmt = null;
		Connection conn = null;
		Session session = null;
		String sqlstr = null;
		
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			sqlstr = "delete from taskManage_Detail where taskId = " + taskId;
			stmt.execute(sqlstr);
			
			sqlstr = "delete from tasklog where taskId =  " + taskId;
			stmt.execute(sqlstr);
			
			sqlstr = "delete from taskmanage where taskId =  " + taskId;
			stmt.execute(sqlstr);
			
			conn.commit();
		} catch (SQLException e) {
		    try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		finally{
			closeSession(null, stmt, conn, session);
		}
	}
	
	/**
	 * 查询任务
	 */
	@Override
	public List<TaskTable> queryTask(int pageIndex, int pageCount,
			String condition) 
	{
		// Returns one page of tasks, newest created first. condition is appended after "where 1=1"
		// as written, so it must be empty or begin with " and ". Paging is 1-based: pageIndex 3
		// with pageCount 20 gives "limit 40,20". Errors are printed and an empty or partial list
		// is returned.
		List<TaskTable> listTasks = new ArrayList<TaskTable>();
		Session session = null;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
		    session = openSession();
		    conn = session.connection();
		    stmt = conn.createStatement();
		    StringBuffer sb = new StringBuffer();
		    sb.append("select * from taskManage where 1=1")
		    .append(condition).append(" order by created_Date desc limit ").append((pageIndex - 1) * pageCount).append(",").append(pageCount);
		    
		    
			rs = stmt.executeQuery(sb.toString());
			while(rs.next()){
				TaskTable task = new TaskTable();
				task.setTaskId(rs.getInt("taskId"));
				task.setRunName(rs.getString("runName"));
				task.setCreated_User(rs.getString("created_user"));
				task.setState(rs.getInt("state"));
				task.setCreated_Date(rs.getTimestamp("created_date"));
				task.setType(rs.getInt("type"));
				task.setRun_Count(rs.getInt("run_count"));
				task.setStart_Time(rs.getTimestamp("startDate"));
				task.setScheduleTime(rs.getString("scheduleTime"));
				task.setEmail_User(rs.getString("email_user"));
				task.setIsExecuted(rs.getInt("isExecuted"));
				task.setEmailUserName(rs.getString("email_User_Name"));
				task.setVersionName(rs.getString("versionName"));
				task.setControlName(rs.getString("ControlName"));
				
				listTasks.add(task);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			closeSession(rs, stmt, conn, session);
		}
		return listTasks;
	}
	/**
	 * 从ipList中移除已在任务详情中使用的Ip
	 * @param ipList
	 */
	@Override
	public void queryIpNotUsed(List<RunnerBean> ipList)
	{
		// Removes from ipList, in place, every runner whose IP is named in some taskmanage_detail
		// row. A null or empty list is left unchanged.
		List<TaskTable> listTasks = null;
		Session session = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		RunnerBean bean;
		try {
		    session = openSession();
		    conn = session.connection();
		    StringBuffer sb = new StringBuffer();
		    sb.append("select exec_ip from taskmanage_detail ");
		    if(ipList != null && ipList.size() > 0)
		    {
		    	sb.append(" where ");
		    	for(int i = 0; i < ipList.size(); i++)
		    	{
		    		bean = ipList.get(i);
		    		if(i>0)
		    		{
		    			sb.append(" or");
		    		}
		    		// The LIKE test with the IP between % signs only preselects rows; the exact
		    		// comparison is made below on each parsed entry.
		    		sb.append(" exec_ip like ?");
		    	}
		    	
		    	stmt = conn.prepareStatement(sb.toString());
		    	for(int i = 0; i < ipList.size(); i++)
		    	{
		    		stmt.setString(i + 1, "%" + ipList.get(i).getExec_Ip() + "%");
		    	}
		    	rs = stmt.executeQuery();
		    	logger.info(sb.toString());
		    	while(rs.next()){
		    		String ipstr = rs.getString(1);
		    		// Each exec_ip value is a comma-separated list of "ip:port" entries, and the
		    		// text before the first ":" is compared exactly with each runner's IP.
		    		// Example: ipList [A, B, C] and a row "B:7001,C:7002" leave [A]. An entry
		    		// without ":" makes substring throw.
		    		String[] ipArr = ipstr.split(",");
		    		for(int i = 0; i < ipArr.length; i++)
		    		{
		    			String tmpIp = ipArr[i].substring(0,ipArr[i].indexOf(":"));
		    			for(int j = 0; j < ipList.size(); j++)
		    			{
		    				bean = ipList.get(j);
		    				if(bean.getExec_Ip().equals(tmpIp) )
		    				{
		    					// j-- keeps the index on the element that slid into the removed
		    					// slot, so neighbouring matches are not skipped.
		    					ipList.remove(j--);
		    				}
		    			}
		    		}
		    	}
		    }
			
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			closeSession(rs, stmt, conn, session);
		}
	}

	/**
	 * 得到task的总条数
	 * @param condition
	 * @return
	 * @throws SQLException
	 */
	@Override
	public int getAllCount(String condition) throws SQLException 
	{
		// Counts tasks matching condition, appended after "where 1=1" exactly as in queryTask;
		// passing the same condition to both keeps the page and the total consistent.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Integer total = 0;
	    try{
			session = openSession();
		    conn = session.connection();
		    String sql = "select count(*) num from taskManage where 1=1" + condition;
		    pstmt = conn.prepareStatement(sql);
		    rset = pstmt.executeQuery();
		    if(rset.next()){
		    	total = rset.getInt(1);
		    }
		}finally{
			closeSession(rset, pstmt, conn, session);
		} 	
	    return total;
	}

	/**
	 * 查询任务详情
	 * @param taskId
	 * @return
	 */
	@Override
	public JSONArray queryTaskDetail(int taskId) {
		// Returns the detail rows of one task as JSON. Each row is joined with its task's
		// versionName and state, its project's name and, through a left join, a server description
		// from tx_pklistmemo that is null when no entry matches. Errors are printed and the rows
		// read so far are returned.
		Session session = null;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		JSONArray jsonArr = new JSONArray();
		try {
		    session = openSession();
		    conn = session.connection();
		    stmt = conn.createStatement();
		    String sql = "select a.versionName,a.State,b.* from taskManage a INNER JOIN (select td.*,pt.`name`,tp.tx_desc  from taskManage_Detail td INNER JOIN project_table pt ON td.ProjectId=pt.id LEFT JOIN tx_pklistmemo tp on tp.plname = 'server_extend_list' and td.serverName = tp.tx_index where taskId = "+taskId+")b on a.taskId = b.taskId";
			
			rs = stmt.executeQuery(sql);
			JSONObject obj;
			while(rs.next()){
				obj = new JSONObject();
				obj.put("taskId", rs.getInt("taskId"));
				obj.put("projectId", rs.getString("projectId"));
				obj.put("setNames", rs.getString("setNames"));
				obj.put("tableNames", rs.getString("tableNames"));
				obj.put("serverName", rs.getString("serverName"));
				obj.put("exec_ip", rs.getString("exec_ip"));
				obj.put("projectName", rs.getString("name"));
				obj.put("sName", rs.getString("tx_desc"));
				obj.put("versionName", rs.getString("versionName"));
				obj.put("state",rs.getString("State"));
				jsonArr.add(obj);
			}
			return jsonArr;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			closeSession(rs, stmt, conn, session);
		}
		return jsonArr;
	}
	
	/**
	 * 查询任务日志
	 * @param taskId
	 * @return
	 */
	@Override
	public JSONArray queryTaskLogByID(int taskId,int pageIndex,int pageCount) 
	{
		// Returns the log entries of one task, latest finish first. A pageIndex of 0 or less
		// returns all of them; otherwise pages are 1-based as in queryTask. Columns are read by
		// position, so they depend on the column order of taskLog.
		Session session = null;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		JSONObject obj;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONArray jsonArr = new JSONArray();
		try {
		    session = openSession();
		    conn = session.connection();
		    stmt = conn.createStatement();
		    
		    int start = (pageIndex-1) * pageCount;
		    
		    String sql = "select *  from taskLog where taskId = " + taskId + " order by finish_time desc ";
		    
		    if(pageIndex > 0)
		    {
		    	sql += "limit " + start + ","
		    			        + pageCount;
		    }
		 
			rs = stmt.executeQuery(sql);
			while(rs.next()){
				obj = new JSONObject();
				obj.put("taskLogId", rs.getInt(1));
				obj.put("taskId", rs.getString(2));
				obj.put("runName", rs.getString(3));
				obj.put("startTime", StringUtil.getFormatDate(rs.getTimestamp(4)));
				obj.put("finishTime", StringUtil.getFormatDate(rs.getTimestamp(5)));
				jsonArr.add(obj);
			}
			return jsonArr;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			closeSession(rs, stmt, conn, session);
		}
		return jsonArr;
	}
	/**
	 * @param condition
	 * @return
	 */
	@Override
	public JSONObject queryAllTaskLog(String condition,int pageIndex,int pageCount) 
	{
		// Returns {"flag", "taskLog": one page, "total": count of all matching rows}; both queries
		// use condition, appended after "where 1=1". Paging is 1-based. On SQLException, flag
		// becomes false and taskLog or total may be missing.
		Session session = null;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		JSONObject returnJson = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		int total = 0;
		
		returnJson.put("flag", true);
		
		JSONObject obj = null;
		try {
		    session = openSession();
		    conn = session.connection();
		    stmt = conn.createStatement();
		    
		    int start = (pageIndex-1) * pageCount;
		    
		    String sql = "select tl.Tasklog_Id,tl.TaskId,tm.RunName,tl.Run_Name,tm.Created_User,tm.Created_Date,tl.Start_Time,tl.Finish_Time,tl.versionName from taskLog tl INNER JOIN taskmanage tm ON tl.TaskId=tm.TaskId where 1=1 " + condition + " order by finish_time desc limit " + start + ","
	    			        + pageCount;
		    
		    rs = stmt.executeQuery(sql);
			while(rs.next()){
				obj = new JSONObject();
				obj.put("taskLogId", rs.getInt(1));
				obj.put("taskId", rs.getString(2));
				obj.put("runName", rs.getString(3));
				obj.put("Run_Name", rs.getString(4));
				obj.put("createUser", rs.getString(5));
				obj.put("createdDate", StringUtil.getFormatDate(rs.getTimestamp(6)));
				obj.put("startTime", StringUtil.getFormatDate(rs.getTimestamp(7)));
				obj.put("finishTime", StringUtil.getFormatDate(rs.getTimestamp(8)));
				obj.put("versionName", rs.getString(9));
				jsonArr.add(obj);
			}
			returnJson.put("taskLog", jsonArr);
			sql = "select COUNT(tl.Tasklog_Id) from taskLog tl INNER JOIN taskmanage tm ON tl.TaskId=tm.TaskId where 1=1 " + condition;
			// Running the count on the same Statement closes the page's ResultSet, which has
			// already been fully read.
			rs = stmt.executeQuery(sql);
			if(rs.next())
			{
				total = rs.getInt(1);
			}
			returnJson.put("total", total);
			return returnJson;
		} catch (SQLException e) {
			returnJson.put("flag", false);
			e.printStackTrace();
		} finally{
			closeSession(rs, stmt, conn, session);
		}
		return returnJson;
	}

	/**
	 * 删除执行日志
	 * @param taskIds
	 */
	@Override
	public void deleteTaskLog(String taskIds) 
	{
		// Deletes taskLog rows whose id is in the comma-separated taskIds; "4, 9" becomes "in
		// (?,?)" bound to "4" and "9", and an empty string yields one empty id. Errors are rolled
		// back without being reported.
		Session session = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		try {
		    session = openSession();
		    conn = session.connection();
		    String[] ids = taskIds.split(",");
		    StringBuilder sb = new StringBuilder(" delete from taskLog where taskLog_Id in (");
		    for(int i = 0; i < ids.length; i++)
		    {
		    	if(i > 0)
		    	{
		    		sb.append(",");
		    	}
		    	sb.append("?");
		    }
		    String sql = sb.append(")").toString();
		    stmt = conn.prepareStatement(sql);
		    for(int i = 0; i < ids.length; i++)
		    {
		    	stmt.setString(i + 1, ids[i].trim());
		    }
			stmt.execute();
			conn.commit();
			
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally{
			closeSession(null, stmt, conn, session);
		}
		
	}

	/**
	 * 获取执行用例表和执行人
	 * @param runName
	 * @param projectId
	 * @return
	 */
	@Override
	public JSONObject getRunTable(String runName,int projectId) 
	{
		// Looks up a run by name in testcenter_<projectId>.allrun and returns its runtimetable and
		// runner under "runTable" and "runner". When no run matches, only flag is set; flag
		// becomes false on SQLException.
		Session session = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		JSONObject json = new JSONObject();
		json.put("flag", true);
		try {
		    session = openSession();
		    conn = session.connection();
		    
		    String sql = "select runtimetable,runner from testcenter_" + projectId + ".allrun where runname = ?";
		    stmt = conn.prepareStatement(sql);
		    stmt.setString(1, runName);
			rs = stmt.executeQuery();
			if(rs.next()){
				json.put("runTable", rs.getString(1));
				json.put("runner", rs.getString(2));
			}
		} catch (SQLException e) {
			json.put("flag", false);
			e.printStackTrace();
		} finally{
			closeSession(rs, stmt, conn, session);
		}
		return json;
	}

	/**
	 * 根据时间区间，或者现在时间，得到执行taskId
	 * @param start
	 * @param end
	 * @return
	 */
	@Override
	public List<Integer> getRunTaskByDate(String start,String end) 
	{
		// Returns the state 0 tasks due in the window. Type 1 tasks qualify when not yet executed
		// and their startDate lies between start and end; type 0 tasks qualify when their
		// scheduleTime lies between the time-of-day parts of start and end.
		Session session = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		List<Integer> taskIdList = new ArrayList<Integer>(5);
		String start1;
		String end1;
		try {
		    session = openSession();
		    conn = session.connection();
		    // Both bounds must carry the time of day from index 11 on; for example, a value ending
		    // in " 08:00:00" contributes "08:00:00". The database compares these strings with the
		    // stored columns.
		    start1 = start.substring(11);
		    end1 = end.substring(11);
		    logger.info("..start1:" + start1 + "...end1:" + end1);
		    String sql = "select * from taskmanage where state = 0 and ((type = 1 and isexecuted=0 and startDate BETWEEN ? and ?) or (type=0 and scheduleTime BETWEEN ? and ?))";
		    logger.info("sql:" + sql);
		    stmt = conn.prepareStatement(sql);
		    stmt.setString(1, start);
		    stmt.setString(2, end);
		    stmt.setString(3, start1);
		    stmt.setString(4, end1);
			rs = stmt.executeQuery();
			while(rs.next()){
				// Reads the first column of each row as the task id.
				taskIdList.add(rs.getInt(1));
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			closeSession(rs, stmt, conn, session);
		}
		return taskIdList;
	}
	
	/**
	 * Uses the caller's connection and leaves it open; condition is the whole WHERE expression,
	 * appended verbatim. Each row becomes a JSON object with the task's type, start and schedule
	 * time, the detail's expected end and exec_ip, and the run count.
	 */
	@Override
	public JSONArray queryIpUseTime(Connection conn,String condition) {
		JSONArray listTasks = new JSONArray();

		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			StringBuffer sql = new StringBuffer("SELECT t.Type,t.StartDate,t.scheduleTime,td.expect_end_time,td.exec_ip,Run_Count FROM taskmanage t INNER JOIN taskmanage_detail td ON t.TaskId=td.TaskId WHERE ");
			sql.append(condition);
			rs = stmt.executeQuery(sql.toString());

			JSONObject task = null;
			while (rs.next()) {
				task = new JSONObject();
				task.put("type", rs.getInt(1));
				task.put("startDate", StringUtil.getFormatDate(rs.getTimestamp(2)));
				task.put("scheduleTime", rs.getString(3));
				task.put("expectEndTime", StringUtil.getFormatDate(rs.getTimestamp(4)));
				task.put("execIp", rs.getString(5));
				task.put("runCount", rs.getInt(6));
				listTasks.add(task);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rs, stmt, null, null);
		}
		return listTasks;
	}

	/**
	 * Finds executors by exact IP and port pairs given as "ip:port" strings, using the caller's
	 * connection, which is not closed here. Rows come back with higher exec_state first.
	 */
	@Override
	public List<RunnerBean> queryRunnerByIPAndPort(Connection conn, JSONArray runnerIp) throws SQLException {
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		
		List<RunnerBean> list = new ArrayList<RunnerBean>();
		try {

			StringBuilder strSql = new StringBuilder();
			// The replace call turns "exec_Id" inside the literal into "exec_Ip", so the select
			// list names exec_Ip. "1=0" seeds the condition so that every pair can be appended as
			// " OR (...)"; an empty array leaves "(1=0)" and returns no rows.
			strSql.append("select id,exec_Id,exec_Name,exec_Port,exec_state,exec_user,exec_startDate,exec_Type from ".replace("exec_Id", "exec_Ip")).append("exec_manage ").append(" where (1=0");

			for(int i = 0;i < runnerIp.size(); i++){
				strSql.append(" OR (exec_Ip=? AND exec_Port=?)");
			}
			strSql.append(") order by exec_state desc,exec_Ip desc");
			pstmt = conn.prepareStatement(strSql.toString());
			String ip = null;
			int index = 1;
			for(int i = 0;i < runnerIp.size(); i++){
				ip = runnerIp.getString(i);
				// Example: "hostA:7001" binds exec_Ip "hostA" and exec_Port "7001". An element
				// without ":" makes index [1] throw.
				pstmt.setString(index++, ip.split(":")[0]);
				pstmt.setString(index++, ip.split(":")[1]);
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
				bean.setExec_type(rset.getInt("exec_Type"));
				list.add(bean);
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return list;
	}

	/**
	 * Deletes the executor rows matching contion, which is appended after "where" verbatim and so
	 * must be a complete condition.
	 */
	@Override
	public void deleteRunnerIp(String contion)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = new StringBuilder("delete from exec_manage where ").append(contion).toString();
			ps = conn.prepareStatement(sql);
			ps.executeUpdate();
			conn.commit();
		} finally {
			closeSession(null, ps, conn, session);
		}
		
	}

	/**
	 * Returns full device records, with the alias taken from device_alias, for the given runners'
	 * IPs, and copies each runner's port onto its devices.
	 */
	@Override
	public List<DeviceBean> findAllDeviceByIp(List<RunnerBean> list, String workLineType, String newsqlln)  throws SQLException{
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		List<DeviceBean> devicesList = new ArrayList<DeviceBean>();
		try {
			session = openSession();
			conn = session.connection();
			
			StringBuffer sb = new StringBuffer();
			for(RunnerBean bean : list){
				if(sb.length()>0){
					sb.append(" or ");
				}
				sb.append(" server_ip = ?");
			}
			StringBuffer sql = new StringBuffer("select id,server_ip,md.device_id,manufacturer,model,operating_system,os_version,cpu_type,cpu_frequency,cpu_processor_num,")
			.append("camerapreview,screen_size,ram_size,storage_size,ext_storage_size,device_status,test_count,is_using,premission,da.alias,remark")
			.append(" from mr_device md").append(" left join device_alias da on da.device_id = md.device_id ");
			// Filters are added only for a non-empty runner list. With an empty list the query has
			// no where clause and returns every device, ignoring workLineType and newsqlln.
			if(sb.length()>0){
				sql.append(" where ").append("(").append(sb).append(")");
				if(workLineType != null && !workLineType.equals("")){
					String system = "Android";
					if(workLineType.equals("4")){
						system = "IOS";
					}
					sql.append(" and operating_system= '").append(system).append("'");
				}
				// newsqlln is inserted as the contents of an "in (...)" list, so it must already
				// be SQL list syntax such as "'d1','d2'".
				if(newsqlln != null && !newsqlln.equals("")){
					sql.append(" and md.device_id ").append(" in (").append(newsqlln).append(") ");
				}
				
			}
			pstmt = conn.prepareStatement(sql.toString());
			int paramIndex = 1;
			for(RunnerBean runner : list){
				pstmt.setString(paramIndex++, runner.getExec_Ip());
			}
			rset = pstmt.executeQuery();
			DeviceBean bean = null;
			while (rset.next()) {
				bean = new DeviceBean();
				bean.setId(rset.getString("id"));
				bean.setServerIp(rset.getString("server_ip"));
				bean.setDeviceId(rset.getString("device_id"));
				bean.setManufacturer(rset.getString("manufacturer"));
				bean.setModel(rset.getString("model"));
				bean.setOperatingSys(rset.getString("operating_system"));
				bean.setOsVersion(rset.getString("os_version"));
				bean.setCpuType(rset.getString("cpu_type"));
				bean.setCpuFrequency(rset.getString("cpu_frequency"));
				bean.setCpuProcessorNum(rset.getString("cpu_processor_num"));
				bean.setCameraPreview(rset.getString("camerapreview"));
				bean.setScreenSize(rset.getString("screen_size"));
				bean.setRamSize(rset.getString("ram_size"));
				bean.setStorage_size(rset.getString("storage_size"));
				bean.setExt_storage_size(rset.getString("ext_storage_size"));
				bean.setDevice_status(rset.getString("device_status"));
				bean.setTest_count(rset.getString("test_count"));
				bean.setIs_using(rset.getInt("is_using"));
				bean.setPremission(rset.getString("premission"));
				bean.setAlias(rset.getString("alias"));
				bean.setRemark(rset.getString("remark"));
				bean.setExec_Ip(rset.getString("server_ip"));
				bean.setOperating_system(rset.getString("operating_system"));
				
				// Every runner is checked, so when several share an IP, the last one's port wins.
				for(int j=0;j<list.size();j++){
					RunnerBean bean1 = list.get(j);
					if(rset.getString("server_ip").equals(bean1.getExec_Ip())){
						bean.setExec_Port(bean1.getExec_Port());
					}
				}
				
				devicesList.add(bean);
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return devicesList;
	}

	/**
	 * Registers executors: rows with the same IP and port are deleted and the given ones inserted,
	 * in one transaction. On SQLException it rolls back and rethrows instead of reporting the
	 * failure through the result.
	 */
	@Override
	public boolean insertExecList(JSONArray param) throws SQLException {
		boolean flag =  true;
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			
			conn.setAutoCommit(false);
			// Deleting first makes the insert act as a replace for existing IP and port pairs, so
			// repeating a registration leaves one row.
			String del = "delete from exec_manage where exec_Ip = ? and exec_Port = ?";
			pstmt = conn.prepareStatement(del);
			for(int i =0 ;i<param.size();i++){
				pstmt.setString(1, param.getJSONObject(i).getString("exec_Ip"));
				pstmt.setString(2, param.getJSONObject(i).getString("exec_Port"));
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			pstmt.close();
			
			
			String sql = "insert into exec_manage(exec_Ip,exec_Port,exec_state,exec_type) values (?,?,?,?)";
			
			pstmt = conn.prepareStatement(sql);
			JSONObject jsonExec = null;
			for(int i = 0;i < param.size(); i++){
				jsonExec = new JSONObject();
				jsonExec = param.getJSONObject(i);
				pstmt.clearParameters();
				pstmt.setString(1, jsonExec.getString("exec_Ip"));
				pstmt.setString(2, jsonExec.getString("exec_Port"));
				pstmt.setInt(3, jsonExec.getInt("exec_state"));
				pstmt.setInt(4, jsonExec.getInt("exec_type"));
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			flag = false;
			logger.error(e.getMessage());
			
			try {
				conn.rollback();
			} catch (SQLException e1) {
				logger.error(e1.getMessage());
				throw e;
			}
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return flag;
	}

	/**
	 * 查询所有3 || 4 || 5 类型端口数据
	 */
	@Override
	public List<RunnerBean> queryRunByIp() {
		// Returns only IP and port of executors whose exec_Type is 3, 4 or 5; errors are logged
		// and the rows read so far are returned.
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		RunnerBean bean = null;
		List<RunnerBean> list = new ArrayList<RunnerBean>();
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select exec_Ip,exec_Port from exec_manage where exec_Type in ('3','4','5')";
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				bean = new RunnerBean();
				bean.setExec_Ip(rset.getString("exec_Ip"));
				bean.setExec_Port(rset.getString("exec_Port"));
				list.add(bean);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * 批量插入或者更新设备信息
	 * @return 所处理设备id的逗号分隔列表
	 */
	@Override
	public String insertAndUpdateDeviceList(
			Map<String, List<MRDevice>> ips_devices) {
		// Upserts device ids into device_alias and full records into mr_device for every IP in the
		// map. It returns the ids as one quoted, comma-separated string.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		boolean returnBol = true;//true代表成功
		String deviceList="";//执行成功的设备
		try {
			int count=0;
			session = openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			//拼接所有设备id
			List<MRDevice> list = null;
			MRDevice dList = null;
			int iptimes=0;
			// Example: {A: [d1, d2], B: [d3]} gives "'d1','d2','d3'", with the map's iteration
			// order deciding the order of ids. The string is built before any write and is
			// returned even when writing fails.
			for(String key : ips_devices.keySet()){
				list =ips_devices.get(key);//某个ip下返回的设备对象list
				if(iptimes>0){
					deviceList+=",";
				}
				iptimes++;
				for(int i=0;i<list.size();i++){
					dList = list.get(i); 
					if(i==0){
						deviceList += "'"+dList.getDevice_id()+"'";
					}else{
						deviceList+=",";
						deviceList+="'"+dList.getDevice_id()+"'";
					}
				}
			}
			//同时把设备id插入到deviceAlias表中

			if(!"".equals(deviceList)){
				// Ensures each device has a device_alias row; an existing row is kept, because the
				// duplicate-key update writes the same id back.
				String sql2=" insert into device_alias(device_id) " + "VALUES (?) " + "ON DUPLICATE KEY UPDATE device_id = ? ";
				pstmt=conn.prepareStatement(sql2);
				for(String key : ips_devices.keySet()){
					list =ips_devices.get(key);//某个ip下返回的设备对象list
					for(int i=0;i<list.size();i++){
						int index = 1;
						pstmt.clearParameters();
						dList = list.get(i);
						pstmt.setString(index++, dList.getDevice_id());
						pstmt.setString(index++, dList.getDevice_id());
						pstmt.addBatch();
						count++;
						if (count % 50 ==0) {
							count=0;
							pstmt.executeBatch();
						}
					}
				}
			}
			
			pstmt.executeBatch();
			// This first commit makes the alias rows durable before the device upsert starts, so a
			// failure in the second phase rolls back only the mr_device changes.
			conn.commit();
			
			count=0;
			// On duplicate key, only is_using, server_ip and os_version are refreshed;
			// manufacturer, model and the other columns keep their stored values. The last three
			// placeholders repeat those three values.
			StringBuffer sql = new StringBuffer("insert into mr_device(server_ip, device_id,manufacturer,model,operating_system,os_version,cpu_type,")
			.append("cpu_frequency,cpu_processor_num,screen_size,ram_size,storage_size,is_using) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)")
			.append(" ON DUPLICATE KEY UPDATE is_using = ?,server_ip = ?,os_version = ?");
			pstmt = conn.prepareStatement(sql.toString());
			 
			for(String key : ips_devices.keySet()){
				list =ips_devices.get(key);//某个ip下返回的设备对象list
				for(int i=0;i<list.size();i++){
					int index = 1;
					pstmt.clearParameters();
					dList = list.get(i); 
					pstmt.setString(index++, dList.getServer_ip());
					pstmt.setString(index++, dList.getDevice_id());
					pstmt.setString(index++, dList.getManufacturer());
					pstmt.setString(index++, dList.getModel());
					pstmt.setString(index++, dList.getOperating_system());
					pstmt.setString(index++, dList.getOs_version());
					pstmt.setString(index++,  dList.getCpu_type());
					pstmt.setString(index++, dList.getCpu_frequency());
					pstmt.setInt(index++, dList.getCpu_processor_num());
					pstmt.setString(index++, dList.getScreen_size());
					pstmt.setString(index++, dList.getRam_size());
					pstmt.setString(index++, dList.getStorage_size());
					pstmt.setInt(index++, dList.getIs_using());
					
					pstmt.setInt(index++, dList.getIs_using());
					pstmt.setString(index++, dList.getServer_ip());
					pstmt.setString(index++, dList.getOs_version());
					pstmt.addBatch();
					count++;
					// Batches of 50 rows here; the calls after the loops send the remainder.
					if (count % 50 ==0) {
						count=0;
						pstmt.executeBatch();
					}
				}
			}
			
			pstmt.executeBatch();
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			returnBol=false;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
			
		return deviceList;
	}

	/**
	 * 修改端口设备
	 */
	@Override
	public void updateDeviceById(JSONObject param) throws SQLException {
		// Rewrites the editable columns of one mr_device row, then the alias of the same device in
		// testcenter.device_alias, found by a subquery on the id. Errors are rolled back, logged
		// and rethrown.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			
			
			String sql = "update mr_device set server_ip=?, device_id=?,manufacturer=?,operating_system=?,cpu_type=?,camerapreview=?,screen_size=?,is_using = ?,model=? where id = ?" ;
			pstmt = conn.prepareStatement(sql);
			int index = 1;
			pstmt.setString(index++, param.getString("serverIp"));
			pstmt.setString(index++, param.getString("deviceId"));
			pstmt.setString(index++, param.getString("manufacturer"));
			pstmt.setString(index++, param.getString("operatingSys"));
			pstmt.setString(index++, param.getString("cpuType"));
			pstmt.setString(index++, param.getString("cameraPreview"));
			pstmt.setString(index++, param.getString("screenSize"));
			pstmt.setInt(index++, param.getInt("is_using"));
			pstmt.setString(index++, param.getString("model"));
			pstmt.setInt(index++, param.getInt("id"));
			pstmt.executeUpdate();
			
			// Runs after the first update, so the subquery finds the device id that was just
			// written.
			String sql2 = "UPDATE testcenter.device_alias set alias=? where device_id=(SELECT device_id from mr_device where id=?) ";
			pstmt = conn.prepareStatement(sql2);
			pstmt.setString(1, param.getString("anotherName"));
			pstmt.setInt(2, param.getInt("id"));
			pstmt.executeUpdate();
			
			
			
			conn.commit();
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * 删除mr_device 中的设备记录
	 */
	@Override
	public void deleteDeviceById(int id) throws SQLException {
		// Deletes one device row by id; this method touches only mr_device. Errors are logged,
		// rolled back and rethrown.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			
			
			String sql = "delete from testcenter.mr_device where id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, id);
			pstmt.execute();
			conn.commit();
		} catch (SQLException e) {
			logger.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * 根据deviceId查询端口设备
	 */
	@SuppressWarnings("resource")
	public DeviceBean queryMachinebyDid(String deviceId) throws SQLException {
		// Returns the device with the given device_id, filled from the last matching row. With no
		// match, an empty DeviceBean is returned rather than null.
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		DeviceBean bean = new DeviceBean();
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select * from mr_device WHERE device_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, deviceId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				bean.setId(rset.getString("id"));
				bean.setServerIp(rset.getString("server_ip"));
				bean.setDeviceId(rset.getString("device_id"));
				bean.setManufacturer(rset.getString("manufacturer"));
				bean.setModel(rset.getString("model"));
				bean.setOperatingSys(rset.getString("operating_system"));
				bean.setOsVersion(rset.getString("os_version"));
				bean.setCpuType(rset.getString("cpu_type"));
				bean.setCpuFrequency(rset.getString("cpu_frequency"));
				bean.setCpuProcessorNum(rset.getString("cpu_processor_num"));
				bean.setCameraPreview(rset.getString("camerapreview"));
				bean.setScreenSize(rset.getString("screen_size"));
				bean.setRamSize(rset.getString("ram_size"));
				bean.setStorage_size(rset.getString("storage_size"));
				bean.setExt_storage_size(rset.getString("ext_storage_size"));
				bean.setDevice_status(rset.getString("device_status"));
				bean.setTest_count(rset.getString("test_count"));
				bean.setIs_using(rset.getInt("is_using"));
				bean.setPremission(rset.getString("premission"));
				bean.setAlias(rset.getString("alias"));
				bean.setRemark(rset.getString("remark"));
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return bean;
	}

	/**
	 * newsqlIn is not bound but written into the statement text. For example, "'d1','d2'" gives
	 * "device_id in ('d1','d2') ", so the argument must already be a ready SQL list.
	 */
	@SuppressWarnings("resource")
	@Override
	public List<DeviceBean> queryMachinebyDids(String newsqlIn) throws SQLException {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		List<DeviceBean> devicesList = new ArrayList<DeviceBean>();
		try {
			session = openSession();
			conn = session.connection();
			
			String sql = "select * from mr_device WHERE device_id in (?) ";
			//把"?"替换为%s, 将id列表直接拼入SQL
			String newSql = String.format(sql.replace("?","%s"), newsqlIn);
			pstmt = conn.prepareStatement(newSql);
			rset = pstmt.executeQuery();
			DeviceBean bean = null;
			while (rset.next()) {
				bean = new DeviceBean();
				bean.setId(rset.getString("id"));
				bean.setServerIp(rset.getString("server_ip"));
				bean.setDeviceId(rset.getString("device_id"));
				bean.setManufacturer(rset.getString("manufacturer"));
				bean.setModel(rset.getString("model"));
				bean.setOperatingSys(rset.getString("operating_system"));
				bean.setOsVersion(rset.getString("os_version"));
				bean.setCpuType(rset.getString("cpu_type"));
				bean.setCpuFrequency(rset.getString("cpu_frequency"));
				bean.setCpuProcessorNum(rset.getString("cpu_processor_num"));
				bean.setCameraPreview(rset.getString("camerapreview"));
				bean.setScreenSize(rset.getString("screen_size"));
				bean.setRamSize(rset.getString("ram_size"));
				bean.setStorage_size(rset.getString("storage_size"));
				bean.setExt_storage_size(rset.getString("ext_storage_size"));
				bean.setDevice_status(rset.getString("device_status"));
				bean.setTest_count(rset.getString("test_count"));
				bean.setIs_using(rset.getInt("is_using"));
				bean.setPremission(rset.getString("premission"));
				bean.setAlias(rset.getString("alias"));
				bean.setRemark(rset.getString("remark"));
				devicesList.add(bean);
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return devicesList;
	}

	/**
	 * Returns the devices used by the run's type '2' case logs, with a per-device count stored in
	 * the remark field. Grouping by device_id makes num the number of mr_device rows sharing that
	 * id, for example "1" for a device stored once.
	 */
	@Override
	public List<DeviceBean> queryAndroidMobileDetail(Integer projectID, String runtimetable) throws SQLException {

		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;

		List<DeviceBean> devicesList = new ArrayList<DeviceBean>();
		try {
			session = this.openSession();
			conn = session.connection();

			StringBuilder sql = new StringBuilder(" select count(1) as num,md.*  from mr_device md  WHERE device_id in ");
			sql.append(" (select distinct(device) from testcenter_").append(projectID).append(".allrun_caselog where runname =? and type='2') ");
			sql.append(" group by md.device_id ");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, runtimetable);

			rset = pstmt.executeQuery();
			DeviceBean bean = null;
			while (rset.next()) {
				bean = new DeviceBean();
				bean.setRemark(rset.getString("num"));
				bean.setId(rset.getString("id"));
				bean.setServerIp(rset.getString("server_ip"));
				bean.setDeviceId(rset.getString("device_id"));
				bean.setManufacturer(rset.getString("manufacturer"));
				bean.setModel(rset.getString("model"));
				bean.setOperatingSys(rset.getString("operating_system"));
				bean.setOsVersion(rset.getString("os_version"));

				bean.setCpuType(rset.getString("cpu_type"));
				bean.setCpuFrequency(rset.getString("cpu_frequency"));
				bean.setCpuProcessorNum(rset.getString("cpu_processor_num"));
				bean.setCameraPreview(rset.getString("camerapreview"));
				bean.setScreenSize(rset.getString("screen_size"));
				bean.setRamSize(rset.getString("ram_size"));
				bean.setStorage_size(rset.getString("storage_size"));
				bean.setExt_storage_size(rset.getString("ext_storage_size"));
				bean.setDevice_status(rset.getString("device_status"));
				bean.setTest_count(rset.getString("test_count"));
				bean.setIs_using(rset.getInt("is_using"));
				bean.setPremission(rset.getString("premission"));
				bean.setAlias(rset.getString("alias"));
				
				devicesList.add(bean);

			}
			return devicesList;
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

	}

	/**
	 * Counts devices per manufacturer among the ids in newsqlIn, which is written into the
	 * statement the same way as in queryMachinebyDids.
	 */
	@Override
	public List<BrandNumBean> queryBrandNumbyDids(String newsqlIn) throws SQLException {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;

		List<BrandNumBean> brandNumList = new ArrayList<BrandNumBean>();
		try {
			session = this.openSession();
			conn = session.connection();

			String sql = "select manufacturer,COUNT(1) as num from mr_device WHERE device_id in (?) GROUP BY manufacturer ";
			String newSql = String.format(sql.replace("?", "%s"), newsqlIn);
			pstmt = conn.prepareStatement(newSql);

			rset = pstmt.executeQuery();
			BrandNumBean bean = null;
			while (rset.next()) {
				bean = new BrandNumBean();
				bean.setNum(Integer.parseInt(rset.getString("num")));
				bean.setManufacturer(rset.getString("manufacturer"));
				brandNumList.add(bean);
			}

			return brandNumList;
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Takes each manufacturer among the devices in the run's type '2' logs. It counts that
	 * manufacturer's devices having any state '3' log row into the fail number and those having
	 * any state '2' row into the success number; a device with both kinds of rows counts in both.
	 */
	@Override
	public List<AndroidMobileType> queryAndroidMobileType(Integer projectID, String runtimetable) throws SQLException {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		ResultSet rset1 = null;
		PreparedStatement pstmt = null;

		List<AndroidMobileType> AndroidMobileType1 = new ArrayList<AndroidMobileType>();
	try {
		session = this.openSession();
		conn = session.connection();

		StringBuilder sql = new StringBuilder(" select distinct(md.manufacturer) from mr_device md where device_id in ");
		sql.append(" (select distinct(device) from testcenter_").append(projectID).append(".allrun_caselog where runname =? and type='2') ");
		sql.append(" group by md.manufacturer ");
		pstmt = conn.prepareStatement(sql.toString());
		pstmt.setString(1, runtimetable);

		rset = pstmt.executeQuery();
		AndroidMobileType bean = null;
		while (rset.next()) {
			bean = new AndroidMobileType();
			String model = rset.getString("manufacturer");
			bean.setModel(model);
			// Each manufacturer adds two queries, both bound to the run name and the manufacturer.
			// pstmt is reassigned for each one, and finally receives whichever statement it holds
			// last.
			StringBuilder sql1 = new StringBuilder(" select COUNT(md.manufacturer) as num1 from mr_device md where device_id in ");
			sql1.append(" (select distinct(device) from testcenter_").append(projectID).append(".allrun_caselog where runname =?")
				.append(" and state='3' and type='2') ");
			sql1.append(" and md.manufacturer =? ");
			pstmt = conn.prepareStatement(sql1.toString());
			pstmt.setString(1, runtimetable);
			pstmt.setString(2, model);
			rset1 = pstmt.executeQuery();
			if (rset1.next()) {

				bean.setMobilefailnum(rset1.getInt("num1"));

			}
			StringBuilder sql2 = new StringBuilder(" select COUNT(md.manufacturer) as num2 from mr_device md where device_id in ");
			sql2.append(" (select distinct(device) from testcenter_").append(projectID).append(".allrun_caselog where runname =?")
				.append(" and state='2' and type='2') ");
			sql2.append(" and md.manufacturer =? ");
			pstmt = conn.prepareStatement(sql2.toString());
			pstmt.setString(1, runtimetable);
			pstmt.setString(2, model);
			rset1 = pstmt.executeQuery();
			if (rset1.next()) {

				bean.setMobilesuccessnum(rset1.getInt("num2"));

			}
			AndroidMobileType1.add(bean);

		}

		return AndroidMobileType1;
	} catch (SQLException e) {
		logger.error(e.getMessage());
		throw e;
	} finally {
		closeSession(rset, pstmt, conn, session);
	}

}

/**
 * Same scheme per os_version, except that the fail number counts devices with any log row whose
 * state is not '2', whereas queryAndroidMobileType uses state '3'.
 */
@Override
public List<AndroidMobileType> queryAndroidMobileVersion(Integer projectID, String runtimetable) throws SQLException {
	Session session = null;
	Connection conn = null;
	ResultSet rset = null;
	ResultSet rset1 = null;
	PreparedStatement pstmt = null;

	List<AndroidMobileType> AndroidMobileVersion = new ArrayList<AndroidMobileType>();
try {
	session = this.openSession();
	conn = session.connection();

	StringBuilder sql = new StringBuilder(" select distinct(md.os_version) from mr_device md where device_id in ");
	sql.append(" (select distinct(device) from testcenter_").append(projectID).append(".allrun_caselog where runname =? and type='2') ");
	sql.append(" group by md.os_version ");
	pstmt = conn.prepareStatement(sql.toString());
	pstmt.setString(1, runtimetable);

	rset = pstmt.executeQuery();
	AndroidMobileType bean = null;
	while (rset.next()) {
		bean = new AndroidMobileType();
		String version = rset.getString("os_version");
		bean.setOs_version(rset.getString("os_version"));
		StringBuilder sql1 = new StringBuilder(" select COUNT(md.os_version) as num1 from mr_device md where device_id in ");
		sql1.append(" (select distinct(device) from testcenter_").append(projectID).append(".allrun_caselog where runname =?")
			.append(" and state != '2' and type='2') ");
		sql1.append(" and md.os_version =? ");
		pstmt = conn.prepareStatement(sql1.toString());
		pstmt.setString(1, runtimetable);
		pstmt.setString(2, version);
		rset1 = pstmt.executeQuery();
		if (rset1.next()) {

			bean.setMobilefailnum(rset1.getInt("num1"));

		}
		StringBuilder sql2 = new StringBuilder(" select COUNT(md.os_version) as num2 from mr_device md where device_id in ");
		sql2.append(" (select distinct(device) from testcenter_").append(projectID).append(".allrun_caselog where runname =?")
			.append(" and state ='2' and type='2') ");
		sql2.append(" and md.os_version =? ");
		pstmt = conn.prepareStatement(sql2.toString());
		pstmt.setString(1, runtimetable);
		pstmt.setString(2, version);
		rset1 = pstmt.executeQuery();
		if (rset1.next()) {

			bean.setMobilesuccessnum(rset1.getInt("num2"));

		}
		AndroidMobileVersion.add(bean);

	}

	return AndroidMobileVersion;
} catch (SQLException e) {
	logger.error(e.getMessage());
	throw e;
} finally {
	closeSession(rset, pstmt, conn, session);
}

}

/**
 * Same scheme per camerapreview value; as in queryAndroidMobileVersion, the fail number counts
 * devices with any log row whose state is not '2'.
 */
@Override
public List<AndroidMobileType> queryAndroidMobileCamerapreview(Integer projectID, String runtimetable)
	throws SQLException {
	Session session = null;
	Connection conn = null;
	ResultSet rset = null;
	ResultSet rset1 = null;
	PreparedStatement pstmt = null;

	List<AndroidMobileType> AndroidMobileAndroidMobileVersion = new ArrayList<AndroidMobileType>();
try {
	session = this.openSession();
	conn = session.connection();

	StringBuilder sql = new StringBuilder(" select distinct(md.camerapreview) from mr_device md where device_id in ");
	sql.append(" (select distinct(device) from testcenter_").append(projectID).append(".allrun_caselog where runname =? and type='2') ");
	sql.append(" group by md.camerapreview ");
	pstmt = conn.prepareStatement(sql.toString());
	pstmt.setString(1, runtimetable);

	rset = pstmt.executeQuery();
	AndroidMobileType bean = null;
	while (rset.next()) {
		bean = new AndroidMobileType();
		String camerapreview = rset.getString("camerapreview");
		bean.setCamerapreview(rset.getString("camerapreview"));
		StringBuilder sql1 = new StringBuilder(" select COUNT(md.camerapreview) as num1 from mr_device md where device_id in ");
		sql1.append(" (select distinct(device) from testcenter_").append(projectID).append(".allrun_caselog where runname =?")
			.append(" and state !='2' and type='2') ");
		sql1.append(" and md.camerapreview =? ");
		pstmt = conn.prepareStatement(sql1.toString());
		pstmt.setString(1, runtimetable);
		pstmt.setString(2, camerapreview);
		rset1 = pstmt.executeQuery();
		if (rset1.next()) {

			bean.setMobilefailnum(rset1.getInt("num1"));

		}
		StringBuilder sql2 = new StringBuilder(" select COUNT(md.camerapreview) as num2 from mr_device md where device_id in ");
		sql2.append(" (select distinct(device) from testcenter_").append(projectID).append(".allrun_caselog where runname =?")
			.append(" and state='2' and type='2') ");
		sql2.append(" and md.camerapreview =? ");
		pstmt = conn.prepareStatement(sql2.toString());
		pstmt.setString(1, runtimetable);
		pstmt.setString(2, camerapreview);
		rset1 = pstmt.executeQuery();
		if (rset1.next()) {

			bean.setMobilesuccessnum(rset1.getInt("num2"));

		}
		AndroidMobileAndroidMobileVersion.add(bean);

	}

	return AndroidMobileAndroidMobileVersion;
} catch (SQLException e) {
	logger.error(e.getMessage());
	throw e;
} finally {
	closeSession(rset, pstmt, conn, session);
}

}
	
 
/**
 * Reads the run's app_performance rows joined to mr_device, with missing metrics returned as -1
 * through ifnull. Type picks both the sort and the single metric copied into each bean: 2 is
 * inittime descending, while 3 avgcpu, 4 avgstorage, 5 sum and 6 avgfps sort ascending. Type 1 or
 * any other value sorts nothing and copies no metric; Type must not be null.
 */
@Override
public List<AppPerformBean> queryAppPerformInfo(String runname, Integer projectID, Integer Type) throws SQLException {

	Session session = null;
	Connection conn = null;
	ResultSet rset = null;
	PreparedStatement pstmt = null;

	List<AppPerformBean> AppPerformInfo = new ArrayList<AppPerformBean>();
	try {
		session = this.openSession();
		conn = session.connection();

		StringBuilder sql = new StringBuilder(" select ifnull(a.inittime,-1) as inittime,ifnull(a.avgcpu,-1) as avgcpu ,ifnull(a.avgstorage,-1) as avgstorage, ifnull(a.sum,-1) as sum,ifnull(a.avgfps,-1) as avgfps,b.manufacturer,a.name  from testcenter_")
			.append(projectID).append(".app_performance a ");
		sql.append(" left join mr_device b on a.deviceid = b.device_id ");
		sql.append(" where runname =? ");

		if (Type == 1) {
		} else if (Type == 2) {
			// Multiplying by 1 makes MySQL compare the stored values as numbers, so "9" sorts
			// before "10".
			sql.append(" ORDER BY a.inittime*1 desc ");
		} else if (Type == 3) {
			sql.append(" ORDER BY a.avgcpu*1 asc ");
		} else if (Type == 4) {
			sql.append(" ORDER BY a.avgstorage*1 asc ");
		} else if (Type == 5) {
			sql.append(" ORDER BY a.sum*1 asc ");
		} else if (Type == 6) {
			sql.append(" ORDER BY a.avgfps*1 asc ");
		}
		pstmt = conn.prepareStatement(sql.toString());
		pstmt.setString(1, runname);

		rset = pstmt.executeQuery();
		AppPerformBean bean = null;
		while (rset.next()) {
			bean = new AppPerformBean();
			// The bean's deviceId field receives the manufacturer, not the raw device id.
			bean.setDeviceId(rset.getString("manufacturer"));
			bean.setName(rset.getString("name"));
			if (Type != 1) {
				if (Type == 2) {
					bean.setInittime(rset.getString("inittime"));
				} else if (Type == 3) {
					bean.setCpuAverage(rset.getString("avgcpu"));
				} else if (Type == 4) {
					bean.setMemAverage(rset.getString("avgstorage"));
				} else if (Type == 5) {
					bean.setNetSum(rset.getString("sum"));
				} else if (Type == 6) {
					bean.setFpsAverage(rset.getString("avgfps"));
				}
			}
			AppPerformInfo.add(bean);
		}
		return AppPerformInfo;
	} catch (SQLException e) {
		logger.error(e.getMessage());
		throw e;
	} finally {
		closeSession(rset, pstmt, conn, session);
	}
}

/**
 * Counts devices per os_version among the ids in newsqlIn, written into the statement as in
 * queryMachinebyDids.
 */
@Override
public List<OsNumBean> queryOsNumbyDids(String newsqlIn) throws SQLException {
	Session session = null;
	Connection conn = null;
	ResultSet rset = null;
	PreparedStatement pstmt = null;

	List<OsNumBean> osNumList = new ArrayList<OsNumBean>();
	try {
		session = this.openSession();
		conn = session.connection();

		String sql = "select os_version,COUNT(1) as num from mr_device WHERE device_id in (?) GROUP BY os_version ";
		String newSql = String.format(sql.replace("?", "%s"), newsqlIn);
		pstmt = conn.prepareStatement(newSql);

		rset = pstmt.executeQuery();
		OsNumBean bean = null;
		while (rset.next()) {
			bean = new OsNumBean();
			bean.setNum(Integer.parseInt(rset.getString("num")));
			bean.setOsVersion(rset.getString("os_version"));
			osNumList.add(bean);
		}

		return osNumList;
	} catch (SQLException e) {
		logger.error(e.getMessage());
		throw e;
	} finally {
		closeSession(rset, pstmt, conn, session);
	}
}

/**
 * Counts devices per camerapreview value among the ids in newsqlIn, written into the statement as
 * in queryMachinebyDids.
 */
@Override
public List<cameraNumBean> querycameraNumbyDids(String newsqlIn) throws SQLException {
	Session session = null;
	Connection conn = null;
	ResultSet rset = null;
	PreparedStatement pstmt = null;

	List<cameraNumBean> cameraNumList = new ArrayList<cameraNumBean>();
	try {
		session = this.openSession();
		conn = session.connection();

		String sql = "select camerapreview,COUNT(1) as num from mr_device WHERE device_id in (?) GROUP BY camerapreview ";
		String newSql = String.format(sql.replace("?", "%s"), newsqlIn);
		pstmt = conn.prepareStatement(newSql);

		rset = pstmt.executeQuery();
		cameraNumBean bean = null;
		while (rset.next()) {
			bean = new cameraNumBean();
			bean.setNum(Integer.parseInt(rset.getString("num")));
			bean.setCameraPreview(rset.getString("camerapreview"));
			cameraNumList.add(bean);
		}

		return cameraNumList;
	} catch (SQLException e) {
		logger.error(e.getMessage());
		throw e;
	} finally {
		closeSession(rset, pstmt, conn, session);
	}
}

/**
 * Inserts one summary row with CPU and memory statistics from componentNode's data-item map into
 * the project's app_performance table. Because of the casts, each value must be a String or null.
 * Errors are rolled back, logged and rethrown, so true is returned only after the commit.
 */
@Override
public boolean addAppPerformance(ComponentNode componentNode, String runname, Integer projectID) throws SQLException {
	boolean flag = true;

	Session session = null;
	Connection conn = null;
	ResultSet rset = null;
	PreparedStatement pstmt = null;
	try {
		session = this.openSession();
		conn = session.connection();
		conn.setAutoCommit(false);
		String database = setDatabase(projectID);
		String sql = new StringBuilder("insert into ").append(database).append(".app_performance(RUNNAME,MAXCPU,MINCPU,AVGCPU,MAXSTORAGE,MINSTORAGE,AVGSTORAGE) ")
			.append("values (?,?,?,?,?,?,?)").toString();

		pstmt = conn.prepareStatement(sql);
		pstmt.setString(1, runname);
		pstmt.setString(2, (String) componentNode.getDataItem().get("CpuMax"));
		pstmt.setString(3, (String) componentNode.getDataItem().get("CpuMin"));
		pstmt.setString(4, (String) componentNode.getDataItem().get("CpuAverage"));
		pstmt.setString(5, (String) componentNode.getDataItem().get("MemMax"));
		pstmt.setString(6, (String) componentNode.getDataItem().get("MemMin"));
		pstmt.setString(7, (String) componentNode.getDataItem().get("MemAverage"));
		pstmt.execute();
		conn.commit();
	} catch (SQLException e) {
		flag = false;
		logger.error(e.getMessage());
		try {
			conn.rollback();
		} catch (SQLException e1) {
			logger.error(e1.getMessage());
			throw e;
		}
		throw e;
	} finally {
		closeSession(rset, pstmt, conn, session);
	}
	return flag;
}

/**
 * Inserts one detailed performance row: the run name from node.getRunEnv(), the step name, the
 * device id, and timing and metric strings from componentNode's performance map. duration and
 * batterytemp are stored as empty strings.
 */
@Override
public boolean addAppPerformance(ComponentTreeNode node, ComponentNode componentNode, String devicesId)
	throws SQLException {
	boolean flag = true;

	Session session = null;
	Connection conn = null;
	ResultSet rset = null;
	PreparedStatement pstmt = null;

	try {
		session = this.openSession();
		conn = session.connection();
		conn.setAutoCommit(false);
		int projectID = node.getProjectId();
		String database = setDatabase(projectID);
		String sql = new StringBuilder(" insert into ").append(database).append(".app_performance ")
			.append(" (runname,name,deviceid,inittime,start,finish,duration,mincpu,maxcpu,avgcpu,minstorage,maxstorage,avgstorage,sum,avgfps,batterytemp,case_name) ")
			.append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();

		pstmt = conn.prepareStatement(sql);

		pstmt.setString(1, node.getRunEnv());
		pstmt.setString(2, node.getName());
		pstmt.setString(3, devicesId);

		pstmt.setString(4, (String) componentNode.getPerformance().get("inittime"));
		pstmt.setString(5, (String) componentNode.getPerformance().get("startTime"));
		pstmt.setString(6, (String) componentNode.getPerformance().get("endTime"));
		pstmt.setString(7, "");
		pstmt.setString(8, (String) componentNode.getPerformance().get("CpuMin"));
		pstmt.setString(9, (String) componentNode.getPerformance().get("CpuMax"));
		pstmt.setString(10, (String) componentNode.getPerformance().get("CpuAverage"));
		pstmt.setString(11, (String) componentNode.getPerformance().get("MemMin"));
		pstmt.setString(12, (String) componentNode.getPerformance().get("MemMax"));
		pstmt.setString(13, (String) componentNode.getPerformance().get("MemAverage"));
		pstmt.setString(14, (String) componentNode.getPerformance().get("NetSum"));
		pstmt.setString(15, (String) componentNode.getPerformance().get("FpsAverage"));

		pstmt.setString(16, "");
		// case_name comes from the second cell of the first row of node.getData(), so that array
		// needs at least one row with two cells.
		pstmt.setString(17, node.getData()[0][1]);

		pstmt.execute();
		conn.commit();

	} catch (SQLException e) {
		flag = false;
		logger.error(e.getMessage());
		try {
			conn.rollback();
		} catch (SQLException e1) {
			logger.error(e1.getMessage());
			throw e;
		}
		throw e;
	} finally {
		closeSession(rset, pstmt, conn, session);
	}
	return flag;

}

	/**
	 * Returns every app_performance row of the run in the project schema, with all metrics as
	 * strings.
	 */
	@Override
	public List<AppPerformBean> getAppPerformInfo(String runname,
			Integer projectID) throws SQLException {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		List<AppPerformBean> al = new ArrayList<AppPerformBean>();
		
		try {
			session = openSession();
			conn = session.connection();

			String database = setDatabase(projectID);
			
			String sql = new StringBuilder("select *from ").append(database)
					.append(".app_performance WHERE RUNNAME = ?")
					.toString();

			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, runname);
			rset = pstmt.executeQuery();
			AppPerformBean bean = null;
			while (rset.next()) {
				bean = new AppPerformBean();
				bean.setStartTime(rset.getString("START"));
				bean.setEndTime(rset.getString("FINISH"));
				bean.setInittime(rset.getString("INITTIME"));
				bean.setCpuMax(rset.getString("MAXCPU"));
				bean.setCpuMin(rset.getString("MINCPU"));
				bean.setCpuAverage(rset.getString("AVGCPU"));
				bean.setMemMax(rset.getString("MAXSTORAGE"));
				bean.setMemMin(rset.getString("MINSTORAGE"));
				bean.setMemAverage(rset.getString("AVGSTORAGE"));
				bean.setDeviceId(rset.getString("deviceId"));
				bean.setFpsAverage(rset.getString("AVGFPS"));
				bean.setNetSum(rset.getString("SUM"));
				bean.setName(rset.getString("NAME"));
				bean.setRunname(rset.getString("RUNNAME"));
				bean.setCaseName(rset.getString("case_name"));
				al.add(bean);

			}

			return al;

		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

	}

	/**
	 * Returns the manufacturer of the device from the last matching row, or "" when the device is
	 * unknown.
	 */
	@Override
	public String queryModelBydeviceid(String deviceid) throws SQLException{
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		String s = new String();
		
		try {
			session = openSession();
			conn = session.connection();

			String sql = new StringBuilder("select manufacturer from mr_device WHERE device_id = ?")
					.toString();

			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, deviceid);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				s = rset.getString("manufacturer");
			}			
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return s;
		
	}
	
	/**
	 * Reads bug data for a run by joining the project's bug, case, case log and custom field
	 * tables with mr_device. type 1 returns one bean per joined row with bug id, level, category
	 * and device. Types 2, 3 and 4 return one bean per distinct model, OS version or camera value
	 * with two counts. type must be 1 to 4; any other value leaves the statement without a select
	 * list.
	 */
	@Override
	public List<PerformanceDataBean> queryPerformanceData(Integer projectID,
			String runtimetable, Integer type) throws SQLException {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		ResultSet rset1 = null;
		PreparedStatement pstmt = null;
		List<PerformanceDataBean> PerformanceData = new ArrayList<PerformanceDataBean>();
		

		try {
			session = openSession();
			conn = session.connection();
			String database = setDatabase(projectID);
			String sql ="";
			if (type==1){
				sql = " select bt.id,bt.priority,cvf.value1,acl.device,md.model ";
			}else if (type ==2){
				sql= " select distinct(md.model) ";
			}
			else if (type ==3){
				sql= " select distinct(md.os_version) ";
			}
			else if (type ==4){
				sql= " select distinct(md.camerapreview) ";
			}
			
			 // The tables are linked only through the where conditions, so a row appears only when
			 // bug, case, custom field value, case log and device all match up.
			 sql = sql+ " from " + database +".bug_table bt ," + database +  ".allcase ac ,"+database+  ".allrun_caselog acl,"+database
			+".custom_field_value_table cvf,mr_device md " 
			+" where bt.fk_case_id = ac.pk_id "
			+" and bt.id = cvf.bug_id "
			+" and md.device_id = acl.device "
			+" and acl.runname = ?";
			
			// Only type 1 also requires the log's set_name to equal the case's table_name; the
			// per-value counts below do not apply this test.
			if (type==1){
				sql = sql+ " and acl.set_name = ac.table_name";
			}
					
			
			pstmt = conn.prepareStatement(sql);			
			pstmt.setString(1, runtimetable);
			rset = pstmt.executeQuery();
			PerformanceDataBean bean = null;
			String  sql1 ="";

			while (rset.next()) {
				bean = new PerformanceDataBean();
				if(type==1){
					bean.setBugid(rset.getInt("id"));
					bean.setBuglevel(rset.getInt("priority"));
					bean.setBugcategory(rset.getString("value1"));
					bean.setDevice(rset.getString("device"));
					
				}else if(type ==2){// 手机类型的 
					String model = rset.getString("model");
					 // For each model, the number of joined rows with a state '3' log goes to
					 // bugnum and the number with state '2' goes to bugnum1. Types 3 and 4 repeat
					 // this for os_version and camerapreview.
					 sql1 =" select count(md.model) as num  from " + database +".bug_table bt ," + database +  ".allcase ac ,"+database+  ".allrun_caselog acl,"+database
							+".custom_field_value_table cvf,mr_device md " 
							+" where bt.fk_case_id = ac.pk_id "
							+" and bt.id = cvf.bug_id "
							+" and md.device_id = acl.device "
							+" and acl.runname = ?"
							+" and acl.state ='3' "
							+" and md.model = ?";
					 bean.setModel(rset.getString("model"));
					 pstmt = conn.prepareStatement(sql1);			
						pstmt.setString(1, runtimetable);
						pstmt.setString(2, model);
						rset1 = pstmt.executeQuery();
						if (rset1.next()) {													
							bean.setBugnum(rset1.getInt("num"));
						}
						
				
					sql1 =" select count(md.model) as num1  from " + database +".bug_table bt ," + database +  ".allcase ac ,"+database+  ".allrun_caselog acl,"+database
							+".custom_field_value_table cvf,mr_device md " 
							+" where bt.fk_case_id = ac.pk_id "
							+" and bt.id = cvf.bug_id "
							+" and md.device_id = acl.device "
							+" and acl.runname = ?"
							+" and acl.state ='2' "
							+" and md.model = ?";
						pstmt = conn.prepareStatement(sql1);			
						pstmt.setString(1, runtimetable);
						pstmt.setString(2, model);
						rset1 = pstmt.executeQuery();
						if (rset1.next()) {												
							bean.setBugnum1(rset1.getInt("num1"));
						}
					
				}else if (type ==3){//安卓版本
					String os_version = rset.getString("os_version");
					bean.setOs_version(rset.getString("os_version"));
					 sql1 =" select count(md.os_version) as num  from " + database +".bug_table bt ," + database +  ".allcase ac ,"+database+  ".allrun_caselog acl,"+database
							+".custom_field_value_table cvf,mr_device md " 
							+" where bt.fk_case_id = ac.pk_id "
							+" and bt.id = cvf.bug_id "
							+" and md.device_id = acl.device "
							+" and acl.runname = ?"
							+" and acl.state ='3' "
							+" and md.os_version = ?";
					  pstmt = conn.prepareStatement(sql1);			
						pstmt.setString(1, runtimetable);
						pstmt.setString(2, os_version);
						rset1 = pstmt.executeQuery();
						if (rset1.next()) {												
							bean.setBugnum(rset1.getInt("num"));
						}
						
				
					sql1 =" select count(md.os_version) as num1  from " + database +".bug_table bt ," + database +  ".allcase ac ,"+database+  ".allrun_caselog acl,"+database
							+".custom_field_value_table cvf,mr_device md " 
							+" where bt.fk_case_id = ac.pk_id "
							+" and bt.id = cvf.bug_id "
							+" and md.device_id = acl.device "
							+" and acl.runname = ?"
							+" and acl.state ='2' "
							+" and md.os_version = ?";
						pstmt = conn.prepareStatement(sql1);			
						pstmt.setString(1, runtimetable);
						pstmt.setString(2, os_version);
						rset1 = pstmt.executeQuery();
						if (rset1.next()) {												
							bean.setBugnum1(rset1.getInt("num1"));
						}
				
				}else if (type ==4){
					String camerapreview = rset.getString("camerapreview");
					bean.setCamerapreview(rset.getString("camerapreview"));
					 sql1 =" select count(md.camerapreview) as num  from " + database +".bug_table bt ," + database +  ".allcase ac ,"+database+  ".allrun_caselog acl,"+database
							+".custom_field_value_table cvf,mr_device md " 
							+" where bt.fk_case_id = ac.pk_id "
							+" and bt.id = cvf.bug_id "
							+" and md.device_id = acl.device "
							+" and acl.runname = ?"
							+" and acl.state ='3' "
							+" and md.camerapreview = ?";
					  pstmt = conn.prepareStatement(sql1);			
						pstmt.setString(1, runtimetable);
						pstmt.setString(2, camerapreview);
						rset1 = pstmt.executeQuery();
						if (rset1.next()) {												
							bean.setBugnum(rset1.getInt("num"));
						}
						
				
					sql1 =" select count(md.camerapreview) as num1  from " + database +".bug_table bt ," + database +  ".allcase ac ,"+database+  ".allrun_caselog acl,"+database
							+".custom_field_value_table cvf,mr_device md " 
							+" where bt.fk_case_id = ac.pk_id "
							+" and bt.id = cvf.bug_id "
							+" and md.device_id = acl.device "
							+" and acl.runname = ?"
							+" and acl.state ='2' "
							+" and md.camerapreview = ?";
						pstmt = conn.prepareStatement(sql1);			
						pstmt.setString(1, runtimetable);
						pstmt.setString(2, camerapreview);
						rset1 = pstmt.executeQuery();
						if (rset1.next()) {												
							bean.setBugnum1(rset1.getInt("num1"));
						}
				
				}

				PerformanceData.add(bean);
			}
			return PerformanceData; 
			
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * For each case name in the run's type '2' logs on known devices, counts log rows with state
	 * '3', '2' and '0' into the fail, success and unexecuted numbers. Example: a case logged on
	 * three devices with states 2, 2 and 3 gives success 2, fail 1 and unexecuted 0.
	 */
	@Override
	public List<AndroidMobileType> queryTestResult(Integer projectID, String runtimetable) throws SQLException {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		ResultSet rset1 = null;
		PreparedStatement pstmt = null;
		List<AndroidMobileType> TestResultList = new ArrayList<AndroidMobileType>();
		

		try {
			session = openSession();
			conn = session.connection();
				String sql 	= " select DISTINCT(acl.case_name) from testcenter_"+projectID+".allrun_caselog acl,mr_device md " 
						+" where acl.device = md.device_id "
						+" and type ='2' and runname=? ";			
			
			pstmt = conn.prepareStatement(sql);			
			pstmt.setString(1, runtimetable);
			rset = pstmt.executeQuery();
			AndroidMobileType bean = null;
			while (rset.next()) {
				bean = new AndroidMobileType();
				String casename = rset.getString("case_name");
				bean.setCasename(rset.getString("case_name"));
				String 	sql1 = " select COUNT(1) as num1 from testcenter_"+projectID+".allrun_caselog acl,mr_device md " 
						+" where acl.device = md.device_id "
						+" and acl.type ='2' and acl.runname=? "
						+" and acl.state ='3' and acl.case_name=? ";
				pstmt = conn.prepareStatement(sql1);			
				pstmt.setString(1, runtimetable);
				pstmt.setString(2, casename);
				rset1 = pstmt.executeQuery();
				 if(rset1.next()){			
					bean.setMobilefailnum(rset1.getInt("num1"));
				 }
				 
				 String sql2 ="";
				 sql2 = " select COUNT(1) as num2 from testcenter_"+projectID+".allrun_caselog acl,mr_device md" 
							+" where acl.device = md.device_id "
							+" and type ='2' and runname=? and state ='2' and acl.case_name=?";
				 pstmt = conn.prepareStatement(sql2);			
					pstmt.setString(1, runtimetable);
					pstmt.setString(2, casename);
					rset1 = pstmt.executeQuery();
					 if(rset1.next()){			
						bean.setMobilesuccessnum(rset1.getInt("num2"));
					 }
					 
				String 	sql3 = " select COUNT(1) as num3 from testcenter_"+projectID+".allrun_caselog acl,mr_device md" 
						+" where acl.device = md.device_id "
						+" and type ='2' and runname=? and state ='0' and acl.case_name=?";
				pstmt = conn.prepareStatement(sql3);			
				pstmt.setString(1, runtimetable);
				pstmt.setString(2, casename);
				rset1 = pstmt.executeQuery();
				 if(rset1.next()){			
					bean.setMobileunexcutednum(rset1.getInt("num3"));
				 }

				TestResultList.add(bean);
			}
			return TestResultList;
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Returns the distinct device ids that have performance rows for the run in the project
	 * schema.
	 */
	@Override
	public ArrayList<String> findDeviceID(String runname, Integer projectID)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		ArrayList<String> list = new ArrayList<String>();
		try {
			session = openSession();
			conn = session.connection();
			String database = setDatabase(projectID);

			String sql = new StringBuilder("select DISTINCT deviceId from ").append(database).append(".app_performance WHERE RUNNAME = ?").toString();
			System.out.println(sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, runname);
			rset = pstmt.executeQuery();

			while (rset.next()) {
				list.add(rset.getString(1));

			}
			return list;
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Returns the run's performance rows for one device, each carrying an install time taken from
	 * the apk logs.
	 */
	@Override
	public List<AppPerformBean> findAppPerformByDeviceID(String runname,
			Integer projectID, String deviceId) throws SQLException {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		ResultSet rset1 = null;
		PreparedStatement pstmt = null;
		List<AppPerformBean> al = new ArrayList<AppPerformBean>();
		
		try {
			session = openSession();
			conn = session.connection();

			String database = setDatabase(projectID);
		
			String sql = new StringBuilder("select * from ").append(database)
					.append(".app_performance WHERE RUNNAME = ? AND deviceId = ?")
					.toString();

			System.out.println(sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, runname);
			pstmt.setString(2, deviceId);
			rset = pstmt.executeQuery();
			AppPerformBean bean = null;
			while (rset.next()) {
				bean = new AppPerformBean();
				bean.setStartTime(rset.getString("START"));
				bean.setEndTime(rset.getString("FINISH"));
				bean.setInittime(rset.getString("INITTIME"));
				bean.setCpuMax(rset.getString("MAXCPU"));
				bean.setCpuMin(rset.getString("MINCPU"));
				bean.setCpuAverage(rset.getString("AVGCPU"));
				bean.setMemMax(rset.getString("MAXSTORAGE"));
				bean.setMemMin(rset.getString("MINSTORAGE"));
				bean.setMemAverage(rset.getString("AVGSTORAGE"));
				bean.setDeviceId(rset.getString("deviceId"));
				bean.setFpsAverage(rset.getString("AVGFPS"));
				bean.setNetSum(rset.getString("SUM"));
				bean.setName(rset.getString("NAME"));
				bean.setRunname(rset.getString("RUNNAME"));
				bean.setCaseName(rset.getString("case_name"));
				
				// The install lookup depends only on deviceId and runname, so every bean gets the
				// same value. It reads the latest apk_runlog row of an apk linked to the run; if
				// that row's state is 1, the install time is endtime minus starttime, otherwise
				// "-1".
				String sql1 = new StringBuilder(" select a.apkid,state,endtime-starttime as installtime from ").append(database).append(".apk_runlog a ")
						.append(" left join ").append(database).append(".apk_runname b on a.apkid = b.apkid ")
						.append(" where a.deviceid = ? ")
						.append(" and b.runname = ? ")
						.append(" ORDER BY starttime DESC limit 1").toString();
				pstmt = conn.prepareStatement(sql1);
				pstmt.setString(1, deviceId);
				pstmt.setString(2, runname);
				rset1 = pstmt.executeQuery();
				int apkid = 0;
				int state = 0;
				String installtime = "";
				// With limit 1 the loop reads at most one row; when there is none, state stays 0
				// and the install time becomes "-1".
				while (rset1.next()) {
					apkid = rset1.getInt("apkid");
					state = rset1.getInt("state");
					installtime = rset1.getString("installtime");
				}
				if (state==1) {
					bean.setInstallTime(installtime);
				}else {
					bean.setInstallTime("-1");
				}
				
				al.add(bean);

			}

			return al;

		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

	}

	/**
	 * Returns one page of devices filtered as appendSql describes; countDeviceListLike gives the
	 * matching total.
	 */
	@Override
	public List<DeviceBean> findAllDeviceListLike(JSONObject params)
			throws SQLException {
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		List<DeviceBean> list = new ArrayList<DeviceBean>();
		try {
			session = openSession();
			conn = session.connection();
			String sql = appendSql(params);
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				DeviceBean bean = new DeviceBean();
				bean.setId(rset.getString("id"));
				bean.setServerIp(rset.getString("server_ip"));
				bean.setDeviceId(rset.getString("device_id"));
				bean.setAlias(rset.getString("alias"));
				bean.setModel(rset.getString("model"));
				bean.setOperatingSys(rset.getString("operating_system"));
				bean.setManufacturer(rset.getString("manufacturer"));
				bean.setIs_using(rset.getInt("is_using"));
				bean.setCameraPreview(rset.getString("camerapreview"));
				bean.setScreenSize(rset.getString("screen_size"));
				bean.setCpuType(rset.getString("cpu_type"));
				list.add(bean);
			}
			return list;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Counts devices with the same filters as appendSql but without paging; it returns the value
	 * of the last row read, or 0 if there is none.
	 */
	@Override
	public int countDeviceListLike(JSONObject params) throws SQLException {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		int result = 0;
		try {
			session = openSession();
			conn = session.connection();
			String sql = appendCountAllSql(params);
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				result = rset.getInt(1);
			}
			return result;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Sets is_using, then the device_alias alias, for one device id, with a single commit. Errors
	 * are rolled back, logged and rethrown.
	 */
	@Override
	public Boolean updateDevice(JSONObject param) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmt2 = null;
		int result = 0;
		try {
			session = openSession();
			conn = session.connection();

			String sql = "update mr_device set is_using = ? where id = ?";
			pstmt = conn.prepareStatement(sql);

			int index = 1;
			pstmt.setInt(index++, param.getInt("is_using"));
			pstmt.setInt(index++, param.getInt("id"));
			result = pstmt.executeUpdate();

			String sql1 = "update device_alias set alias = ? WHERE device_id = (SELECT device_id from mr_device WHERE id = ?)";
			index = 1;
			pstmt2 = conn.prepareStatement(sql1);
			pstmt2.setString(index++, param.getString("alias"));
			pstmt2.setInt(index++, param.getInt("id"));
			// This overwrites result with the alias update's count, which alone decides the return
			// value.
			result = pstmt2.executeUpdate();
			
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			logger.error(e.getMessage());
			throw e;
		} finally {
			// The alias statement is closed first through closeSession with only a statement, then
			// the remaining resources.
			closeSession(null, pstmt2, null, null);
			closeSession(null, pstmt, conn, session);
		}
		return result != 0;
	}

	/**
	 * 将 mrId 参数整理为带引号的 in 列表
	 */
	private static String toInList(Object value) {
		// Turns an mrId value into a quoted SQL list. Outer parentheses are stripped, the text is
		// split on commas, and each item is trimmed and stripped of one pair of matching quotes,
		// then escaped and wrapped in single quotes. Example: "(1, '2',\"3\")" gives
		// "('1','2','3')", and "1,,2" gives "('1','','2')".
		String s = String.valueOf(value).trim();
		if (s.startsWith("(") && s.endsWith(")")) {
			s = s.substring(1, s.length() - 1);
		}
		String[] items = s.split(",");
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < items.length; i++) {
			String item = items[i].trim();
			if (item.length() >= 2 && ((item.startsWith("'") && item.endsWith("'"))
					|| (item.startsWith("\"") && item.endsWith("\"")))) {
				item = item.substring(1, item.length() - 1);
			}
			if (i > 0) {
				sb.append(",");
			}
			// Example: it's becomes 'it''s', and a\b becomes 'a\\b'.
			sb.append("'").append(item.replace("\\", "\\\\").replace("'", "''")).append("'");
		}
		return sb.append(")").toString();
	}

	/**
	 * 根据jsonobject参数 拼接分页对象sql
	 */
	public String appendSql(JSONObject params) {
		// Builds the device page query from params. mrId (a list of ids) and regex (text searched
		// in nine columns) are optional filters, and pageIndex and pageCount give a 1-based page.
		// An empty params object yields the bare select with no filter and no limit.
		StringBuilder sb = new StringBuilder();
		sb.append( "select id,server_ip,mr_device.device_id,manufacturer,model,device_alias.alias," +
				"operating_system,os_version,is_using ,camerapreview,screen_size,cpu_type " +
				"from testcenter.mr_device left join device_alias on mr_device.device_id = device_alias.device_id") ;
		if(!params.isEmpty()){
			boolean flag=false;
			if(params.get("mrId") != null && !"".equals(params.get("mrId"))){
				flag = true;
				sb.append(" where ");
				// The mrId filter comes first, and " and " is added only when a regex filter
				// follows, so either filter can stand alone.
				sb.append( new StringBuilder(" testcenter.mr_device.id in ").append(toInList(params.get("mrId"))).append(" ").toString()) ;
				if(params.get("regex") != null && params.get("regex") != ""){
					sb.append(" and ");
				}
			}
			if(params.get("regex") != null && params.get("regex") != ""){
				if(!flag){
					sb.append(" where ");
				}
				// 转义后再拼入 like 条件
				String regex = String.valueOf(params.get("regex")).replace("\\", "\\\\").replace("'", "''");
				// The LIKE terms are wrapped in parentheses so that, next to the mrId test, they
				// act as a single alternative. For example, "12" matches any row whose id, IP,
				// device id, maker, model, OS, alias, OS version or is_using contains "12".
				sb.append( " ( " );
				sb.append( new StringBuilder(" id like '%").append(regex).append("%' or ").toString())		                ;
				sb.append( new StringBuilder("server_ip like '%").append(regex).append("%' or ").toString()) ;
				sb.append( new StringBuilder("mr_device.device_id like '%").append(regex).append("%' or ").toString())		;
				sb.append( new StringBuilder("manufacturer like '%").append(regex).append("%' or ").toString())		;
				sb.append( new StringBuilder("model like '%").append(regex).append("%' or ").toString())		;
				sb.append( new StringBuilder("operating_system like '%").append(regex).append("%' or ").toString());
				sb.append( new StringBuilder("device_alias.alias like '%").append(regex).append("%' or ").toString());
				sb.append( new StringBuilder("os_version like '%").append(regex).append("%' or ").toString())	;
				sb.append( new StringBuilder("is_using like '%").append(regex).append("%'").toString())	;
				sb.append( " ) " );
			}		
			// pageIndex and pageCount are required whenever params is non-empty: pageIndex 2 with
			// pageCount 10 gives " limit 10,10".
			sb.append( new StringBuilder(" limit ").append( ( (params.getInt( "pageIndex")-1)*params.getInt("pageCount"))).append( ",").append( params.getInt("pageCount")).toString());
		}
		return sb.toString();
	}


	/**
	 * 根据jsonobject参数 拼接统计总数sql
	 */
	public String appendCountAllSql(JSONObject params) {
		// Builds the count query with the same mrId and regex terms as appendSql and no limit, so
		// pageIndex and pageCount are not read.
		StringBuilder sb = new StringBuilder();
		sb.append( "select count(*) from testcenter.mr_device left join device_alias on mr_device.device_id = device_alias.device_id") ;

		if(!params.isEmpty()){
			boolean flag=false;
			if(params.get("mrId") != null && !"".equals(params.get("mrId"))){
				flag = true;
				sb.append(" where ");
				sb.append( new StringBuilder(" testcenter.mr_device.id in ").append(toInList(params.get("mrId"))).append(" ").toString()) ;
				if(params.get("regex") != null && params.get("regex") != ""){
					sb.append(" and ");
				}
			}
			if(params.get("regex") != null && params.get("regex") != ""){
				if(!flag){
					sb.append(" where ");
				}
				// 转义后再拼入 like 条件
				String regex = String.valueOf(params.get("regex")).replace("\\", "\\\\").replace("'", "''");
				sb.append( new StringBuilder(" id like '%").append(regex).append("%' or ").toString())		                ;
				sb.append( new StringBuilder("server_ip like '%").append(regex).append("%' or ").toString()) ;
				sb.append( new StringBuilder("mr_device.device_id like '%").append(regex).append("%' or ").toString())		;
				sb.append( new StringBuilder("manufacturer like '%").append(regex).append("%' or ").toString())		;
				sb.append( new StringBuilder("model like '%").append(regex).append("%' or ").toString())		;
				sb.append( new StringBuilder("operating_system like '%").append(regex).append("%' or ").toString());
				sb.append( new StringBuilder("device_alias.alias like '%").append(regex).append("%' or ").toString());
				sb.append( new StringBuilder("os_version like '%").append(regex).append("%' or ").toString())	;
				sb.append( new StringBuilder("is_using like '%").append(regex).append("%'").toString())	;
			}
		}
		return sb.toString();
	}

	/**
	 * 查询所有的邮箱地址 并将其封装成集合
	 * 
	 */
	@Override
	public List<MailAddress> findAllMailAddress(Integer projectID)
			throws SQLException {

		// Returns the email of every project member whose is_book_mail is 1. Only email is copied
		// into each MailAddress, and projectID is written into the statement directly.
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;

		List<MailAddress> al = new ArrayList<MailAddress>();
		try {
			session = this.openSession();
			conn = session.connection();
			String database = this.setDatabase(projectID);
			  String sql = "select id,email,is_book_mail from "+database+".user_table a  "
								+ "inner join " + database + ".project_user_list_table b on a.id = b.user_id "
								+ "where b.project_id ="+projectID+" and is_book_mail = 1";
			System.out.println(sql);
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			MailAddress bean = null;
			while (rset.next()) {
				bean = new MailAddress();
				bean.setMailuser(rset.getString("email"));
				al.add(bean);
			}

		} catch (SQLException e) {

			logger.error(e.getMessage());
			throw e;

		} finally {

			closeSession(rset, pstmt, conn, session);

		}

		return al;
	}

	
	/**
	 * 合并报表 
	 */
	@Override
	public JSONObject mergeReport(Integer projectID,String type,String runnames,String user)throws SQLException{
		// Merges several finished reports of one project into a new run. runnames lists
		// runtimetable values separated by commas, and the merge goes ahead only if they share one
		// exec_type and one setname. The new run copies the latest matching rows per device and
		// case, gets a fresh report directory with the source reports copied in, and the source
		// allrun rows are then deleted. The database work forms one transaction, and the result
		// carries flag and msg.
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		JSONObject returnJson = new JSONObject();
		String sql = "";
		String msg = "";
		// The next run index is requested before any check, and the new run is named RUN_<index>.
		int runID = sysDao.increaseTranIndex("run", projectID.intValue());
		String runtimeDB = new StringBuilder("RUN_").append(runID).toString();
		long currentTime;// 当前时间
		currentTime = System.currentTimeMillis();
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String createDate = dateFormat.format(now);// 当前日期
		// The display name joins the local date as yyyyMMdd, the current milliseconds and a fixed
		// suffix; it also names the new report directory.
		String currentTimeName = new StringBuilder(createDate).append("_").append(currentTime)
				.append("_合并报表").toString();
		int exectimes = 0;
		int count = 0;
		String name = "";
		String devices = "";
		String casenames0 = "";
		String casenames1 = "";
		String casenames2 = "";
		String setnames = "";
		String execnames = "";
		try {
			
			// stoComPath is the base directory that report folder names are appended to by plain
			// string concatenation, so it must end with its own separator.
			InputStream propIn = getClass().getResourceAsStream("/comPath.properties");
			try {
				pps.load(propIn);
			} finally {
				if (propIn != null) {
					propIn.close();
				}
			}
			String p = pps.getProperty("stoComPath");
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false); // 设置手动提交模式
			
			// Each run name is escaped and quoted into one SQL list; for example, "RUN_3,RUN_5"
			// gives "'RUN_3','RUN_5'". This list drives every query below.
			String[] runname = runnames.split(",");
			for(int i = 0 ;i<runname.length;i++){
				if(count>0){
					name += ",";
				}
				name = name+"'"+runname[i].replace("\\", "\\\\").replace("'", "''")+"'";
				count++;
			}
			count = 0;
			
			//根据所选报表查询对应的执行名称
			sql = new StringBuilder(" select runname from testcenter_")
					.append(projectID)
					.append(".allrun where runtimetable in (")
					.append(name).append(") ").toString();	
			// Collects the runname column of the selected allrun rows; these values name the
			// report directories copied later.
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();	
			while(rset.next()){
				if(count>0){
					execnames += ",";
				}
				execnames += rset.getString("runname");
				count++;
			}
			count = 0;

			//根据用例执行的配置文件名，可查询执行了哪些设备
			sql = new StringBuilder(" select DISTINCT(device) as device from testcenter_")
					.append(projectID)
					.append(".allrun_caselog where runname in (")
					.append(name).append(") and type = 2 ").toString();	
			// The comma-joined lists built from here on hold devices, type 0, type 1 and type 2
			// case names, and type 2 set names; they are split again after the checks.
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();	
			while(rset.next()){
				if(count>0){
					devices += ",";
				}
				devices += rset.getString("device");
				count++;
			}
			count = 0;
			
			//根据用例的case_name 查询 setup 的用例有哪些
			sql = new StringBuilder(" select DISTINCT(CASE_NAME) as CASE_NAME from testcenter_")
					.append(projectID)
					.append(".allrun_caselog where runname in (")
					.append(name).append(") and type = 0 ").toString();	
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();	
			while(rset.next()){
				if(count>0){
					casenames0 += ",";
				}
				casenames0 += rset.getString("CASE_NAME");
				count++;
			}
			count = 0;
			
			//根据用例的case_name 查询 teardown 的用例有哪些
			sql = new StringBuilder(" select DISTINCT(CASE_NAME) as CASE_NAME from testcenter_")
					.append(projectID)
					.append(".allrun_caselog where runname in (")
					.append(name).append(") and type = 1 ").toString();	
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();	
			while(rset.next()){
				if(count>0){
					casenames1 += ",";
				}
				casenames1 += rset.getString("CASE_NAME");
				count++;
			}
			count = 0;
			
			//根据用例的case_name 查询 中间脚本 的用例有哪些
			sql = new StringBuilder(" select DISTINCT(CASE_NAME) as CASE_NAME from testcenter_")
					.append(projectID)
					.append(".allrun_caselog where runname in (")
					.append(name).append(") and type = 2 ").toString();	
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();	
			while(rset.next()){
				if(count>0){
					casenames2 += ",";
				}
				casenames2 += rset.getString("CASE_NAME");
				count++;
			}
			count = 0;
			
			//根据用例的SET_NAME 查询 中间脚本 的用例有哪些
			sql = new StringBuilder(" select DISTINCT(SET_NAME) as SET_NAME from testcenter_")
					.append(projectID)
					.append(".allrun_caselog where runname in (")
					.append(name).append(") and type = 2 ").toString();	
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();	
			while(rset.next()){
				if(count>0){
					setnames += ",";
				}
				setnames += rset.getString("SET_NAME");
				count++;
			}
			//1.比较EXEC_TYPE字段值
			sql = new StringBuilder(" select count(distinct(exec_type)) as num from testcenter_")
					.append(projectID)
					.append(".allrun where runtimetable in (")
					.append(name).append(") ").toString();
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			// exectimes is reused: first it holds the number of distinct exec_type values, then
			// the number of distinct set names, and each must be exactly 1.
			while(rset.next()){
				exectimes = rset.getInt("num") ;
			}
			
			if(exectimes == 1){//执行方式相同
				//2.比较一个配置文件是否只有一组用例集合 ------------bengin------------
				sql = new StringBuilder(" select count(distinct(setname)) as num from testcenter_")
						.append(projectID)
						.append(".allrun where runtimetable in (")
						.append(name).append(") ").toString();
				pstmt = conn.prepareStatement(sql);
				rset = pstmt.executeQuery();
				while(rset.next()){
					exectimes = rset.getInt("num") ;
				}
				
				// Past this check the lists are split back into arrays. An empty list splits into
				// one empty string, so the loops below still run once with an empty name, and such
				// an insert copies only rows whose value is empty.
				if(exectimes == 1){//只有一组用例集合(可多设备)
					//设备数组
					String[] device = devices.split(",");
					//setup用例名 数组
					String[] casename0 = casenames0.split(",");
					//teardown用例名 数组
					String[] casename1 = casenames1.split(",");
					//中间脚本用例名 数组
					String[] casename2 = casenames2.split(",");
					//SET_NAME数组
					String[] setname = setnames.split(",");
					
					//---------3.插入 allrun ---------------					
					sql = new StringBuilder(" insert into testcenter_")
							.append(projectID)
							.append(".allrun select project_id,sourcedb,")
							.append(" '").append(runtimeDB).append("','").append(currentTimeName).append("','").append(String.valueOf(user).replace("\\", "\\\\").replace("'", "''"))
							.append("',setname,setversion,description,maxreqlevel,min(start),max(finish),state,'',exec_type,newsqlin ")
							.append(" from testcenter_").append(projectID).append(".allrun where runtimetable in (")
							.append(name).append(") ").toString();
					// Inserts one allrun row for the merged run, taking the earliest start and
					// latest finish over the selected runs together with the new run table name,
					// display name and user.
					pstmt = conn.prepareStatement(sql);
					pstmt.execute();
					
					//---------4.插入 allrun_caselog-----------------
					//多设备情况（先组装setup，teardown，中间脚本 3个维度的用例）
					for(int i = 0;i<device.length;i++){
						for(int j=0;j<casename2.length;j++){
							// For each device and type 2 case, copies one log row. "order by
							// RUNNAME desc limit 1" takes the row from the run whose name sorts
							// last as text, so "RUN_9" wins over "RUN_10".
							sql = new StringBuilder(" insert into testcenter_")
									.append(projectID)
									.append(".allrun_caselog ")
									.append(" select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,")
									.append(" checktotal,checkfailed,state,set_name,'")
									.append(runtimeDB).append("',table_name,exec_ip,port,")
									.append(" device from testcenter_")
									.append(projectID).append(".allrun_caselog where runname in (")
									.append(name).append(")  and type = 2 ")
									.append(" and device = '").append(device[i]).append("' ")
									.append(" and CASE_NAME = '").append(casename2[j]).append("'")
									.append(" order by RUNNAME desc limit 1 ").toString();
							pstmt = conn.prepareStatement(sql);
							pstmt.execute();
						}
					}
					
					//setup用例组装
					for(int j = 0;j<casename0.length;j++){
						// Type 0 and type 1 cases are copied without a device filter, one row per
						// case name.
						sql = new StringBuilder(" insert into testcenter_")
								.append(projectID)
								.append(".allrun_caselog ")
								.append(" select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,")
								.append(" checktotal,checkfailed,state,set_name,'")
								.append(runtimeDB).append("',table_name,exec_ip,port,")
								.append(" device from testcenter_")
								.append(projectID).append(".allrun_caselog where runname in (")
								.append(name).append(") and type = 0 ")
								.append(" and CASE_NAME = '").append(casename0[j]).append("'")
								.append(" order by RUNNAME desc limit 1 ").toString();
						pstmt = conn.prepareStatement(sql);
						pstmt.execute();
					}
					
					//teardown用例组装
					for(int j = 0;j<casename1.length;j++){
						sql = new StringBuilder(" insert into testcenter_")
								.append(projectID)
								.append(".allrun_caselog ")
								.append(" select project_id,rqid,case_name,case_clazz,type,total,ready,success,failed,")
								.append(" checktotal,checkfailed,state,set_name,'")
								.append(runtimeDB).append("',table_name,exec_ip,port,")
								.append(" device from testcenter_")
								.append(projectID).append(".allrun_caselog where runname in (")
								.append(name).append(") and type = 1 ")
								.append(" and CASE_NAME = '").append(casename1[j]).append("'")
								.append(" order by RUNNAME desc limit 1 ").toString();
						pstmt = conn.prepareStatement(sql);
						pstmt.execute();
					}
					
					//-------5.插入 allrun_set------
					//setup用例组装
					for(int j = 0;j<casename0.length;j++){
						// allrun_set receives rows only for type 0 and type 2 case names; type 1
						// names are not copied into it.
						sql = new StringBuilder(" insert into testcenter_")
								.append(projectID)
								.append(".allrun_set ")
								.append(" select project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,")
								.append(" wl_action,wl_case,version,description,case_state,set_name,'")
								.append(runtimeDB).append("',flag")
								.append(" from testcenter_")
								.append(projectID).append(".allrun_set where runname in (")
								.append(name).append(") ")								
								.append(" and case_name = '").append(casename0[j]).append("'")
								.append(" order by RUNNAME desc limit 1 ").toString();
						pstmt = conn.prepareStatement(sql);
						pstmt.execute();
					}
					
					
					//中间脚本用例组装
					for(int j = 0;j<casename2.length;j++){
						sql = new StringBuilder(" insert into testcenter_")
								.append(projectID)
								.append(".allrun_set ")
								.append(" select project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,")
								.append(" wl_action,wl_case,version,description,case_state,set_name,'")
								.append(runtimeDB).append("',flag")
								.append(" from testcenter_")
								.append(projectID).append(".allrun_set where runname in (")
								.append(name).append(")  ")
								.append(" and case_name = '").append(casename2[j]).append("'")
								.append(" order by RUNNAME desc limit 1 ").toString();
						pstmt = conn.prepareStatement(sql);
						pstmt.execute();
					}
					
					//---------6.插入 allrun_req_scene-----------------
					for(int j = 0;j<setname.length;j++){
						sql = new StringBuilder(" insert into testcenter_")
								.append(projectID)
								.append(".allrun_req_scene ")
								.append(" select project_id,req_id,reqName,case_table_name,case_RBT,scene_id,")
								.append(" sencename,case_is_invalidation,setname,'")
								.append(runtimeDB).append("',default1,default2,default3,default4,default5")
								.append(" from testcenter_")
								.append(projectID).append(".allrun_req_scene where runname in (")
								.append(name).append(")  ")
								.append(" and case_table_name = '").append(setname[j]).append("'")
								.append(" order by RUNNAME desc limit 1 ").toString();
						pstmt = conn.prepareStatement(sql);
						pstmt.execute();
					}
					
					//-------7.插入 allrun_set_img------
					//插入最大排序的截屏
					for(int i = 0;i<device.length;i++){
						for(int j = 0;j<casename2.length;j++){
							// Screenshot rows are matched to a device by finding the device id
							// anywhere inside imgpath.
							sql = new StringBuilder(" insert into testcenter_")
									.append(projectID)
									.append(".allrun_set_img ")
									.append(" select project_ID,comname,exectime,name,image,set_name,'")
									.append(runtimeDB).append("',imgpath ")
									.append(" from testcenter_")
									.append(projectID).append(".allrun_set_img where runname in (")
									.append(name).append(") ")								
									.append(" and imgpath like '%").append(device[i]).append("%' ")
									.append(" and comname = '").append(casename2[j]).append("'")
									.append(" order by RUNNAME desc limit 1 ").toString();
							pstmt = conn.prepareStatement(sql);
							pstmt.execute();
						}
					}
					
					//-------8.插入 allrun_set_io------
					//插入中间脚本的日志
					for(int i = 0;i<casename2.length;i++){
						sql = new StringBuilder(" insert into testcenter_")
								.append(projectID)
								.append(".allrun_set_io ")
								.append(" select project_id,type,name,assign,value,description,state,set_name,'")
								.append(runtimeDB).append("',sequence ")
								.append(" from testcenter_")
								.append(projectID).append(".allrun_set_io where runname in (")
								.append(name).append(") ")								
								.append(" and NAME = '").append(casename2[i]).append("'")
								.append(" order by RUNNAME desc limit 1 ").toString();
						pstmt = conn.prepareStatement(sql);
						pstmt.execute();
					}
					//--------9.插入 app_performance------根据设备最大排序
					for(int i = 0;i<device.length;i++){
						for(int j = 0;j<casename2.length;j++){
							sql = new StringBuilder(" insert into testcenter_")
									.append(projectID)
									.append(".app_performance(runname,name,deviceid,inittime,start,finish,")
									.append(" duration,mincpu,maxcpu,avgcpu, minstorage,maxstorage,avgstorage,sum,avgfps,batterytemp,case_name ) ")
									.append(" select '").append(runtimeDB).append("',name,deviceid,inittime,start,finish,duration,mincpu,maxcpu,avgcpu,")
									.append(" minstorage,maxstorage,avgstorage,sum,avgfps,batterytemp,case_name ")
									.append(" from testcenter_").append(projectID)
									.append(".app_performance where runname in (").append(name).append(") ")								
									.append(" and deviceid = '").append(device[i]).append("' ")
									.append(" and name = '").append(casename2[j]).append("'")
									.append(" order by RUNNAME desc limit 1 ").toString();
							pstmt = conn.prepareStatement(sql);
							pstmt.execute();
						}
					}
					
					//添加展示的报告
					String path = p + currentTimeName;
					File file = new File(path);
					if (!file.exists()) {
						file.mkdirs();
					}
					//根据execname合并报表
					String[] execname = execnames.split(",");
					for(int i = 0;i<execname.length;i++){
						String srcpath = p + execname[i];
						Copy(srcpath,path);
					}
					
					//--------------10.删除原来数据------------------
					sql = new StringBuilder(" delete from testcenter_")
							.append(projectID)
							.append(".allrun where runtimetable in (")
							.append(name).append(") ").toString();
					// Only the source allrun rows are deleted; their log, set, image, io and
					// performance rows stay in place.
					pstmt = conn.prepareStatement(sql);
					pstmt.execute();
					
					msg = "合并报表成功";
					returnJson.put("flag", true);
					returnJson.put("msg", msg);
			
				}else{
					msg = "合并报表中所选测试用例对象不同,请重新选择！";
					returnJson.put("flag", false);
					returnJson.put("msg", msg);
				}
				//2.比较一个配置文件是否只有一组用例集合 --------------end-------------
				
			}else{
				msg = "合并报表中执行用例方式不同,请重新选择！";
				returnJson.put("flag", false);
				returnJson.put("msg", msg);
			}
		
			// The commit also runs when a check refused the merge; in that case it ends a
			// transaction that wrote nothing.
			conn.commit();
		} catch (SQLException e) {
			try {
				conn.rollback();// 数据回滚
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("msg", e.getMessage());
		}catch (Exception e) {
			// Other exceptions, such as an IOException from loading properties or copying files,
			// are rolled back the same way and reported in msg.
			if (conn != null) {
				try {
					conn.rollback();// 数据回滚
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("msg", e.getMessage());
		}finally{
			this.closeSession(null, pstmt, conn, session);
		}
		return returnJson;		
	}

	/**
	 * Recursively copies the contents of sourcePath into targetPath, creating targetPath when
	 * needed and skipping files whose names end in ".xlsx" in any letter case. Paths are joined
	 * with a backslash. A missing source copies nothing.
	 */
	public void Copy(String sourcePath, String targetPath) throws IOException { 
        //要复制的文件目录 
        File bfile = new File(targetPath); 
        //如果不存在就新建一个 
        if (!bfile.isDirectory()) { 
                bfile.mkdirs(); 
        } 
        File afile =new File(sourcePath); 
        if (afile.exists()) { 
            File[] files=afile.listFiles(); 
            if(files.length!=0){ 
                for(File file : files) { 
                    if(file.getName().toLowerCase().endsWith(".xlsx")){ 
                        continue; 
                    }else if (file.isFile()) { 
                        // 复制文件 
                        BufferedInputStream bis = new BufferedInputStream(  
                                new FileInputStream(sourcePath+"\\"+file.getName()));  
                        BufferedOutputStream bos = new BufferedOutputStream(  
                                new FileOutputStream(targetPath+"\\"+file.getName()));  
                        // Copies in 1024-byte chunks until read returns -1 at end of file.
                        byte[] bt = new byte[1024];  
                         int len;  
                      while ((len = bis.read(bt)) != -1) {  
                                bos.write(bt, 0, len);  
                        }  
                        bos.close();// new一个关闭一个   
                        bis.close();  
                    } else { 
                        // 复制文件夹 
                        Copy(sourcePath+"\\"+ file.getName(), targetPath +"\\" 
                                + file.getName()); 
                    } 
                } 
            } 
        } 
	}

	/* (non-Javadoc)
	 * @see com.lormeria.cbod.flex.dao.inter.IEXTExecutorDAO#getapkList(java.lang.Integer)
	 */
	@Override
	public List<apkBean> getapkList(Integer projectId) throws SQLException {
		// Lists the uploaded apk records stored in the project's testcenter_<projectId>.apk table.
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		List<apkBean> list = new ArrayList<apkBean>();
		try {
			session = openSession();
			conn = session.connection();
			String sql=" select id,apkname,packagename,versionname,uploadtime from testcenter_"+projectId +".apk ";
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				apkBean bean = new apkBean();
				bean.setId(rset.getInt("id"));
				bean.setApkname(rset.getString("apkname"));
				bean.setPackagename(rset.getString("packagename"));
				bean.setVersionname(rset.getString("versionname"));
				bean.setUploadtime(rset.getString("uploadtime"));
				list.add(bean);
			}
			return list;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}
	/* (non-Javadoc)
	 * @see com.lormeria.cbod.flex.dao.inter.IEXTExecutorDAO#updateAPKRunName(java.lang.Integer, java.lang.Integer)
	 */
	@Override
	public boolean updateAPKRunName(Integer apkId,Integer projectId) throws SQLException {
		// Links an apk to the run that will be created next. It reads the current 'run' index from
		// arcsysindex and stores RUN_<index+1> with the apk id in apk_runname; for example, idx 41
		// gives "RUN_42", and with no index row the name is "RUN_1". The stored index itself is
		// not changed here. Any exception is printed and false returned.
		boolean flag = true;
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		String sql="";
		int runID = 0;
		String runtimeDB = "";
		try {
			session = openSession();
			conn = session.connection();
			sql = "select idx from " + this.setDatabase(projectId.intValue()) + ".arcsysindex where name = 'run' ";
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			if(rset.next()) {
				runID = rset.getInt("idx");
			}
			runID++;
			runtimeDB = "RUN_"+ runID ;
			sql = "insert into " + this.setDatabase(projectId.intValue()) + ".apk_runname(apkid,runname) VALUES (?,?) "
					+ "ON DUPLICATE KEY UPDATE apkid = ? "; 
			// On a duplicate key, the existing row's apkid is set to the new value.
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, apkId);
			pstmt.setString(2, runtimeDB);
			pstmt.setInt(3, apkId);
			pstmt.execute();
			conn.commit();
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return flag;
	}
	/**
	 * Returns the device whose id is given in param, including anotherName from device_alias
	 * alongside the alias column of mr_device. It returns null when no row matches or on error.
	 * The id is read as an Integer, so only a number is written into the statement.
	 */
	@Override
	public DeviceBean findOne(JSONObject param) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		DeviceBean bean = null;
		Integer id = param.getInt("id");
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT m.id,m.server_ip,m.device_id,m.manufacturer,m.model,m.operating_system,m.os_version,m.cpu_type,m.cpu_model ")
			.append(",m.cpu_frequency,m.cpu_processor_num,m.camerapreview,m.screen_size,m.ram_size,m.storage_size,m.ext_storage_size,m.device_status, ")
			.append(" m.sim_1,m.sim_2,m.is_vm,m.test_count,m.run_count,m.develop_or_test,m.convert_screen,m.wifi_ip,m.premission,m.is_using,m.alias,m.remark ,d.alias as anotherName ")
			.append(" from testcenter.mr_device m  LEFT JOIN device_alias d on m.device_id = d.device_id where m.id= " + id);
			 ps = conn.prepareStatement(sql.toString());
			 rs = ps.executeQuery();
			while(rs.next()){
				 bean = new DeviceBean();
				bean.setAlias(rs.getString("alias"));
				bean.setCameraPreview(rs.getString("camerapreview"));
				bean.setCpuFrequency(rs.getString("cpu_frequency"));
				bean.setCpuProcessorNum(rs.getString("cpu_processor_num"));
				bean.setCpuType(rs.getString("cpu_type"));
				bean.setDevice_status(rs.getString("device_status"));
				bean.setDeviceId(rs.getString("device_id"));
				// exec_Port is set to "" because this query returns no runner data.
				bean.setExec_Port("");
				bean.setExt_storage_size(rs.getString("ext_storage_size"));
				bean.setId(rs.getString("id"));
				bean.setIs_using(rs.getInt("is_using"));
				bean.setManufacturer(rs.getString("manufacturer"));
				bean.setModel(rs.getString("model"));
				bean.setOperatingSys(rs.getString("operating_system"));
				bean.setOsVersion(rs.getString("os_version"));
				bean.setPremission(rs.getString("premission"));
				bean.setRamSize(rs.getString("ram_size"));
				bean.setRemark(rs.getString("remark"));
				bean.setScreenSize(rs.getString("screen_size"));
				bean.setServerIp(rs.getString("server_ip"));
				bean.setStorage_size(rs.getString("storage_size"));
				bean.setTest_count(rs.getString("test_count"));
				bean.setAnotherName(rs.getString("anotherName"));
			}
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return bean;
	}
	/**
	 * Returns every device in testcenter.mr_device with all of its descriptive columns.
	 */
	@Override
	public List<DeviceBean> findAllDevice() throws SQLException {
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		List<DeviceBean> list = new ArrayList<DeviceBean>();
		try {
			session = openSession();
			conn = session.connection();
			String sql="select * from testcenter.mr_device ";
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				DeviceBean bean = new DeviceBean();
				bean.setId(rset.getString("id"));
				bean.setServerIp(rset.getString("server_ip"));
				bean.setDeviceId(rset.getString("device_id"));
				bean.setManufacturer(rset.getString("manufacturer"));
				bean.setModel(rset.getString("model"));
				bean.setOperatingSys(rset.getString("operating_system"));
				bean.setOsVersion(rset.getString("os_version"));
				bean.setCpuType(rset.getString("cpu_type"));
				bean.setCpuFrequency(rset.getString("cpu_frequency"));
				bean.setCpuProcessorNum(rset.getString("cpu_processor_num"));
				bean.setCameraPreview(rset.getString("camerapreview"));
				bean.setScreenSize(rset.getString("screen_size"));
				bean.setRamSize(rset.getString("ram_size"));
				bean.setStorage_size(rset.getString("storage_size"));
				bean.setExt_storage_size(rset.getString("ext_storage_size"));
				bean.setDevice_status(rset.getString("device_status"));
				bean.setTest_count(rset.getString("test_count"));
				bean.setIs_using(rset.getInt("is_using"));
				bean.setPremission(rset.getString("premission"));
				bean.setAlias(rset.getString("alias"));
				bean.setRemark(rset.getString("remark"));
				list.add(bean);
			}
			return list;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}
}
