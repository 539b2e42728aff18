package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITaskManageDAO;
import com.lormeria.cbod.flex.module.TaskBean;
import com.lormeria.cbod.flex.module.TaskHistory;
import com.lormeria.cbod.flex.module.TaskResource;
import com.lormeria.requirement.RequirementTreeNode;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Description: 任务管理DB操作类
 *
 */
public class TaskManageDAO extends UserInfoDAO implements ITaskManageDAO {
    Logger log = Logger.getLogger(TaskManageDAO.class);
    protected final ISystemDAO sysdao = DSDAOFactory.getInstance().getSystemDAO();

    @Override
    public Integer loadTasksAll(TaskBean tb, String userName, Integer projectId, String condition) throws SQLException {
        String database = setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        int total = 0;

        StringBuffer sql = new StringBuffer().append("select count(*) from ").append(database).append(".tc_task where project_Id = ? and task_enable=0 ").append(condition);

        //0: task_id 非0 的任务
        if (tb.getLoadFlag() == 0) {
            sql.append(" and task_id != 0");
        }
        //1: 当前用户创建或负责的、task_id 非0 的任务
        if (tb.getLoadFlag() == 1) {
            sql.append(" and (task_creator = ? or task_principal=?)");
            sql.append(" and task_id != 0");
        }
        //2: 当前用户创建或负责的、task_id 为0 的任务
        if (tb.getLoadFlag() == 2) {
            sql.append(" and (task_creator = ? or task_principal=?)");
            sql.append(" and task_id = 0");
        }
        try {
            session = openSession();
            conn = session.connection();
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setInt(1, projectId);
            if (tb.getLoadFlag() == 1 || tb.getLoadFlag() == 2) {
                pstmt.setString(2, userName);
                pstmt.setString(3, userName);
            }
            rset = pstmt.executeQuery();
            if (rset.next()) {
                // 有结果
                total = rset.getInt(1);
            } else {
                total = 0;
            }
        } catch (SQLException e) {
            conn.rollback();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
        return total;
    }

    @Override
    public Vector<TaskBean> loadTasks(TaskBean tb, String userName, Integer projectId, Integer pageIndex,
                                      Integer pageCount) throws SQLException {
        String database = setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        Vector<TaskBean> vc = new Vector<TaskBean>();

        StringBuffer sql = new StringBuffer().append("select * from ").append(database)
                .append(".tc_task where project_Id = ? and task_enable=0 ");

        if (tb.getLoadFlag() == 1) {
            sql.append(" and (task_creator = ? or task_principal=?)");
        }
        sql.append(" order by task_ID desc").append(" limit ").append((pageIndex - 1) * pageCount).append(",")
                .append(pageCount);

        try {
            session = openSession();
            conn = session.connection();
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setInt(1, projectId);
            if (tb.getLoadFlag() == 1) {
                pstmt.setString(2, userName);
                pstmt.setString(3, userName);
            }
            rset = pstmt.executeQuery();
            TaskBean task;
            while (rset.next()) {
                task = getTaskFromDB(rset);
                vc.add(task);
            }
            return vc;
        } catch (SQLException e) {
            conn.rollback();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
    }

    @Override
    public Vector<TaskBean> loadTasksByField(TaskBean tb, String userName, Integer projectId, Integer pageIndex,
                                             Integer pageCount, String condition) throws SQLException {
        String database = setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        Vector<TaskBean> vc = new Vector<TaskBean>();
        StringBuffer sql = new StringBuffer().append("select * from ").append(database)
                .append(".tc_task where project_Id = ? and task_enable=0 ").append(condition);

        //0: task_id 非0 的任务
        if (tb.getLoadFlag() == 0) {
            sql.append(" and task_id != 0");
        }
        //1: 当前用户创建或负责的、task_id 非0 的任务
        if (tb.getLoadFlag() == 1) {
            sql.append(" and (task_creator = ? or task_principal=?)");
            sql.append(" and task_id != 0");
        }
        //2: 当前用户创建或负责的、task_id 为0 的任务
        if (tb.getLoadFlag() == 2) {
            sql.append(" and (task_creator = ? or task_principal=?)");
            sql.append(" and task_id = 0");
        }
        sql.append(" order by task_ID desc").append(" limit ").append((pageIndex - 1) * pageCount).append(",")
                .append(pageCount);
        try {
            session = openSession();
            conn = session.connection();
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setInt(1, projectId);
            if (tb.getLoadFlag() == 1 || tb.getLoadFlag() == 2) {
                pstmt.setString(2, userName);
                pstmt.setString(3, userName);
            }
            rset = pstmt.executeQuery();
            TaskBean task;
            while (rset.next()) {
                task = getTaskFromDB(rset);
                vc.add(task);
            }
            return vc;
        } catch (SQLException e) {
            conn.rollback();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
    }

    private TaskBean getTaskFromDB(ResultSet rset) throws SQLException {
        TaskBean task = new TaskBean();
        task.setId(rset.getInt("id"));
        task.setTaskId(rset.getInt("task_ID"));
        task.setTaskName(rset.getString("task_name"));
        task.setTaskTimeLimit(rset.getInt("task_Time_limit"));
        task.setTaskTimeLimitType(rset.getInt("task_time_limit_type"));
        task.setPercent(rset.getInt("task_percent"));
        task.setPriority(rset.getInt("task_priority"));
        task.setStartDate(rset.getDate("task_start_date"));
        task.setEndDate(rset.getDate("task_end_date"));
        task.setTaskLastDateLimit(rset.getDate("task_lastDate_limit"));
        task.setTaskDateType(rset.getInt("task_date_type"));
        task.setTaskDateLimit(rset.getDate("task_date_limit"));
        task.setTaskType(rset.getInt("task_type"));
        task.setCreator(rset.getString("task_creator"));
        task.setPrincipal(rset.getString("task_principal"));
        task.setRemark(rset.getString("task_remark"));
        task.setTaskState(rset.getInt("task_state"));
        return task;
    }


    //添加任务
    @Override
    public synchronized void addTask(TaskBean tb, Integer projectId) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;

        Integer taskId = sysdao.increaseTranIndex("tc_task", projectId);
        tb.setTaskId(taskId);

        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            addTask(tb, projectId, conn);

            //添加任务相关用户
            addTaskResource(tb.getResourceList(), tb.getId(), conn, projectId);
            //添加任务前置任务
            addPrecedingList(tb.getPrecedingList(), tb.getId(), conn, projectId);

            conn.commit();
        } catch (SQLException e) {
            conn.rollback();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
    }

    private void addTask(TaskBean tb, Integer projectId, Connection conn) throws SQLException {
        String database = setDatabase(projectId);
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            StringBuffer sql = new StringBuffer().append("insert into ").append(database).append(".tc_task ")
                    .append("(task_ID,project_id,task_name,task_Time_limit,task_time_limit_type")
                    .append(",task_percent,task_priority,task_start_date,task_end_date,task_lastDate_limit")
                    .append(",task_date_type,task_date_limit,task_type,task_creator,task_principal,task_remark,task_state)")
                    .append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            log.debug(sql.toString());
            pstmt = conn.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
            int i = 1;
            pstmt.setInt(i++, tb.getTaskId());
            pstmt.setInt(i++, projectId);
            pstmt.setString(i++, tb.getTaskName());
            pstmt.setInt(i++, tb.getTaskTimeLimit());
            pstmt.setInt(i++, tb.getTaskTimeLimitType());
            pstmt.setInt(i++, tb.getPercent());
            pstmt.setInt(i++, tb.getPriority());
            pstmt.setDate(i++, tb.getStartDate());
            pstmt.setDate(i++, tb.getEndDate());
            pstmt.setDate(i++, tb.getTaskLastDateLimit());
            pstmt.setInt(i++, tb.getTaskDateType());
            pstmt.setDate(i++, tb.getTaskDateLimit());
            pstmt.setInt(i++, tb.getTaskType());
            pstmt.setString(i++, tb.getCreator());
            pstmt.setString(i++, tb.getPrincipal());
            pstmt.setString(i++, tb.getRemark());
            pstmt.setInt(i++, tb.getTaskState());
            pstmt.executeUpdate();
            rset = pstmt.getGeneratedKeys();
            // 取回自增主键
            if (rset.next()) {
                tb.setId(rset.getInt(1));
                log.debug(tb.getId());
            }

        } finally {
            if (rset != null) {
                rset.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    private void addTaskResource(List<TaskResource> list, Integer tc_task_Id, Connection conn, Integer projectId) throws SQLException {
        String database = setDatabase(projectId);
        PreparedStatement pstmt = null;
        try {
            String sql = "delete from " + database + ".tc_task_resource where tc_task_id = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, tc_task_Id);
            pstmt.execute();
            if (list == null || list.size() == 0) {
                return;
            } else {
                sql = "insert into " + database + ".tc_task_resource (tc_task_id,tc_task_actor,tc_task_unit,tc_task_type) values (?,?,?,?)";
                pstmt = conn.prepareStatement(sql);
                for (TaskResource tr : list) {
                    pstmt.setInt(1, tc_task_Id);
                    pstmt.setString(2, tr.getName());
                    pstmt.setInt(3, tr.getUnit());
                    pstmt.setInt(4, tr.getType());
                    pstmt.addBatch();
                }
                pstmt.executeBatch();
            }
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }


    private void addPrecedingList(List<Integer> list, Integer tc_task_Id, Connection conn, Integer projectId) throws SQLException {
        String database = setDatabase(projectId);
        PreparedStatement pstmt = null;
        try {
            String sql = "delete from " + database + ".tc_task_preceding where tc_task_id = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, tc_task_Id);
            pstmt.execute();
            if (list == null || list.size() == 0) {
                return;
            } else {
                sql = "insert into " + database + ".tc_task_preceding (tc_task_id,tc_preceding_task_id) values (?,?)";
                pstmt = conn.prepareStatement(sql);
                for (Integer id : list) {
                    pstmt.setInt(1, tc_task_Id);
                    pstmt.setInt(2, id);
                    pstmt.addBatch();
                }
                pstmt.executeBatch();
            }
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    @Override
    public TaskBean getTaskById(Integer Id, Integer projectId) throws SQLException {
        String database = setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        TaskBean task = null;
        StringBuffer sql = new StringBuffer().append("select * from ").append(database).append(".tc_task where Id = ?");

        try {
            session = openSession();
            conn = session.connection();
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setInt(1, Id);
            rset = pstmt.executeQuery();
            if (rset.next()) {
                task = getTaskFromDB(rset);
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
        return task;
    }

    public void addTaskHistory(int tc_task_Id, int historyType, String userName, String remark, Connection conn, Integer projectId) throws SQLException {
        String database = setDatabase(projectId);
        PreparedStatement pstmt = null;
        try {
            String sql = "insert into " + database + ".tc_task_history (tc_task_id,tc_history_type,TC_Update_User,TC_Update_Date,tc_history_remark) values (?,?,?,?,?)";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, tc_task_Id);
            pstmt.setInt(2, historyType);
            pstmt.setString(3, userName);
            pstmt.setTimestamp(4, StringUtil.getNow());
            pstmt.setString(5, remark);
            pstmt.execute();
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    public void addTaskHistory(List<TaskHistory> list, String userName, Connection conn, Integer projectId) throws SQLException {
        String database = setDatabase(projectId);
        PreparedStatement pstmt = null;
        try {
            String sql = "insert into " + database + ".tc_task_history" +
                    " (tc_task_id,tc_history_type,tc_init_value,tc_update_value,TC_Update_User,TC_Update_Date,tc_history_remark)" +
                    " values (?,?,?,?,?,?,?)";
            pstmt = conn.prepareStatement(sql);
            for (TaskHistory th : list) {
                pstmt.setInt(1, th.getTcTaskId());
                pstmt.setInt(2, th.getTcHistoryType());
                pstmt.setString(3, th.getTcInitValue());
                pstmt.setString(4, th.getTcUpdateValue());
                pstmt.setString(5, userName);
                pstmt.setTimestamp(6, StringUtil.getNow());
                pstmt.setString(7, th.getTcHistoryRemark());
                pstmt.addBatch();
            }
            pstmt.executeBatch();
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    @Override
    public void updateTask(TaskBean tb, List<TaskHistory> historyList, String userName, Integer projectId) throws SQLException {
        String database = setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            StringBuffer sb = new StringBuffer();
            if (tb.getRemark().equals("$flag")) {
                sb.append("update " + database + ".tc_task set task_name=?,task_Time_limit=?,task_time_limit_type=?")
                        .append(",task_percent=?,task_priority=?,task_start_date=?,task_end_date=?,task_lastDate_limit=?")
                        .append(",task_date_type=?,task_date_limit=?,task_type=?,task_principal=?,task_state=? where id=?");
                pstmt = conn.prepareStatement(sb.toString());
                pstmt.setString(1, tb.getTaskName());
                pstmt.setInt(2, tb.getTaskTimeLimit());
                pstmt.setInt(3, tb.getTaskTimeLimitType());
                pstmt.setInt(4, tb.getPercent());
                pstmt.setInt(5, tb.getPriority());
                pstmt.setDate(6, tb.getStartDate());
                pstmt.setDate(7, tb.getEndDate());
                pstmt.setDate(8, tb.getTaskLastDateLimit());
                pstmt.setInt(9, tb.getTaskDateType());
                pstmt.setDate(10, tb.getTaskDateLimit());
                pstmt.setInt(11, tb.getTaskType());
                pstmt.setString(12, tb.getPrincipal());
                pstmt.setInt(13, tb.getTaskState());
                pstmt.setInt(14, tb.getId());
                pstmt.execute();
            } else {
                sb.append("update " + database + ".tc_task set task_name=?,task_Time_limit=?,task_time_limit_type=?")
                        .append(",task_percent=?,task_priority=?,task_start_date=?,task_end_date=?,task_lastDate_limit=?")
                        .append(",task_date_type=?,task_date_limit=?,task_type=?,task_principal=?,task_remark=?,task_state=? where id=?");
                pstmt = conn.prepareStatement(sb.toString());
                pstmt.setString(1, tb.getTaskName());
                pstmt.setInt(2, tb.getTaskTimeLimit());
                pstmt.setInt(3, tb.getTaskTimeLimitType());
                pstmt.setInt(4, tb.getPercent());
                pstmt.setInt(5, tb.getPriority());
                pstmt.setDate(6, tb.getStartDate());
                pstmt.setDate(7, tb.getEndDate());
                pstmt.setDate(8, tb.getTaskLastDateLimit());
                pstmt.setInt(9, tb.getTaskDateType());
                pstmt.setDate(10, tb.getTaskDateLimit());
                pstmt.setInt(11, tb.getTaskType());
                pstmt.setString(12, tb.getPrincipal());
                pstmt.setString(13, tb.getRemark());
                pstmt.setInt(14, tb.getTaskState());
                pstmt.setInt(15, tb.getId());
                pstmt.execute();
            }
            //添加任务相关用户
            addTaskResource(tb.getResourceList(), tb.getId(), conn, projectId);
            //添加任务前置任务
            addPrecedingList(tb.getPrecedingList(), tb.getId(), conn, projectId);
            //添加历史
            addTaskHistory(historyList, userName, conn, projectId);

            conn.commit();
        } catch (SQLException e) {
            conn.rollback();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(null, pstmt, conn, session);
        }
    }

    @Override
    public void deleteTask(Integer id, String userName, Integer projectId) throws SQLException {
        String database = setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);

            String sql = "update " + database + ".tc_task set task_enable = 1 where id=?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, id);
            pstmt.execute();
            addTaskHistory(id, 0, userName, "已删除 ", conn, projectId);
            conn.commit();
        } catch (SQLException e) {
            conn.rollback();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(null, pstmt, conn, session);
        }
    }

    @Override
    public Vector<TaskHistory> queryTaskHistory(Integer tc_task_id, Integer projectId) throws SQLException {
        String database = setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        Vector<TaskHistory> vc = new Vector<TaskHistory>();
        try {
            session = openSession();
            conn = session.connection();
            String sql = "SELECT tc_history_type,tc_init_value,tc_update_value,tc_update_user,tc_update_date,Tc_history_remark FROM "
                    + database + ".tc_task_history t where tc_task_id = ? order by tc_update_date desc";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, tc_task_id);
            rset = pstmt.executeQuery();
            TaskHistory th;
            while (rset.next()) {
                th = new TaskHistory();
                th.setTcHistoryType(rset.getInt("tc_history_type"));
                th.setTcInitValue(rset.getString("tc_init_value"));
                th.setTcUpdateValue(rset.getString("tc_update_value"));
                th.setTcHistoryRemark(rset.getString("Tc_history_remark"));
                th.setTcUpdateUser(rset.getString("tc_update_user"));
                th.setTcUpdateDate(rset.getDate("tc_update_date"));
                vc.add(th);
            }
            return vc;
        } catch (SQLException e) {
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(null, pstmt, conn, session);
        }
    }

    @Override
    public Vector<TaskBean> queryTasksName(List<Integer> taskIds, Integer projectId) throws SQLException {
        String database = setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        Vector<TaskBean> vc = new Vector<TaskBean>();
        try {
            session = openSession();
            conn = session.connection();
            StringBuffer sql = new StringBuffer().append("SELECT task_Id,task_Name FROM " + database + ".tc_task t where task_enable=0 and project_Id=").append(projectId).append(" and (task_Id=-1");
            for (Integer taskId : taskIds) {
                sql.append(" or task_Id=").append(taskId);
            }
            sql.append(")");
            log.debug(sql.toString());
            pstmt = conn.prepareStatement(sql.toString());
            rset = pstmt.executeQuery();
            TaskBean tb;
            while (rset.next()) {
                tb = new TaskBean();
                tb.setTaskId(rset.getInt("task_Id"));
                tb.setTaskName(rset.getString("task_Name"));
                vc.add(tb);
            }
            return vc;
        } catch (SQLException e) {
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
    }


    @Override
    public HashMap<Integer, List<Integer>> isTasks(String id,
                                                   List<Integer> tasks, Integer projectId) {
        String database = setDatabase(projectId);
        Integer.parseInt(id);
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        HashMap<Integer, List<Integer>> map = new HashMap<Integer, List<Integer>>();
        List<Integer> tasdslist = null;

        session = openSession();
        conn = session.connection();
        String sql = "select TC_TASK_ID,TC_PRECEDING_TASK_ID from " + database + ".tc_task_preceding order by TC_TASK_ID";
        log.debug(sql.toString());
        try {
            pstmt = conn.prepareStatement(sql.toString());
            rset = pstmt.executeQuery();
            while (rset.next()) {
                if (!map.containsKey(rset.getInt(1))) {
                    tasdslist = new ArrayList<Integer>();
                    map.put(rset.getInt(1), tasdslist);
                }
                tasdslist.add(rset.getInt(2));
            }
            return map;

        } catch (SQLException e) {
            e.printStackTrace();
            return map;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
    }

    @Override
    public Vector<TaskResource> queryResourceByTaskId(Integer tc_task_Id, Integer projectId) throws SQLException {
        String database = setDatabase(projectId);
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        Vector<TaskResource> vc = new Vector<TaskResource>();
        try {
            session = openSession();
            conn = session.connection();
            String sql = "select tc_task_actor,tc_task_unit,tc_task_type from " + database + ".tc_task_resource where tc_task_id = ?";
            log.debug(sql);
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setInt(1, tc_task_Id);
            rset = pstmt.executeQuery();
            TaskResource tr;
            while (rset.next()) {
                tr = new TaskResource();
                tr.setName(rset.getString("tc_task_actor"));
                tr.setUnit(rset.getInt("tc_task_unit"));
                tr.setType(rset.getInt("tc_task_type"));
                vc.add(tr);
            }
            return vc;
        } catch (SQLException e) {
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
    }

    @Override
    public Vector<String[]> queryPrecedingByTaskId(Integer tc_task_Id, Integer projectId) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        Vector<String[]> vc = new Vector<String[]>();
        try {
            String database = setDatabase(projectId);
            session = openSession();
            conn = session.connection();
            String sql = "SELECT task.task_Id,task.task_Name FROM " + database + ".tc_task_preceding t inner join " + database + ".tc_task task on t.tc_preceding_task_id = task.task_id where task.project_id = ? and t.tc_task_Id =?";
            log.debug(sql);
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, tc_task_Id);
            rset = pstmt.executeQuery();
            String[] preArr = null;
            while (rset.next()) {
                preArr = new String[2];
                preArr[0] = rset.getString(1);
                preArr[1] = rset.getString(2);
                vc.add(preArr);
            }
            return vc;
        } catch (SQLException e) {
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
    }

    @Override
    public Vector<String[]> queryReqTask(Integer projectId, Integer userId) throws SQLException {
        String database = setDatabase(projectId);
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Vector<String[]> reqTaskArr = new Vector<String[]>();
        String sql = "select r.rqId,r.name,r.theme,rr.pk_id,rr.status from " + database + ".requirement as r "
                + "inner join " + database + ".tc_req_review as rr on r.rqId = rr.fk_rq_id "
                + "where r.project_id = ? and rr.project_id = ? and rr.status=0 and rr.reviewer = ?";
        log.debug(sql);
        ps = conn.prepareStatement(sql.toString());
        ps.setInt(1, projectId);
        ps.setInt(2, projectId);
        ps.setInt(3, userId);
        rs = ps.executeQuery();
        String[] obj;
        while (rs.next()) {
            obj = new String[5];
            obj[0] = rs.getString(1);
            obj[1] = rs.getString(2);
            obj[2] = rs.getString(3);
            obj[3] = rs.getString(4);
            obj[4] = rs.getString(5);
            reqTaskArr.add(obj);
        }
        closeSession(rs, ps, conn, session);
        return reqTaskArr;
    }

    @Override
    public Vector<Object[]> queryReqBaseInfo(Integer projectId, Integer reqId, String lang) throws SQLException {
        String database = setDatabase(projectId);
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Vector<Object[]> reqBaseInfoArr = new Vector<Object[]>();
        String sql = "SELECT RQID,NAME,RQ_STATE,PRIORITY,REQ_RBT,RQ_Remark,created_user,created_date,RQ_LAST_MENDER,RQ_LAST_ModifiedDate from "
                + database + ".requirement where project_id= ? and RQID= ?";
        log.debug(sql);
        ps = conn.prepareStatement(sql.toString());
        ps.setInt(1, projectId);
        ps.setInt(2, reqId);
        rs = ps.executeQuery();
        Object[] obj;
        if (rs.next()) {
            obj = new Object[10];
            obj[0] = rs.getString("RQID");
            obj[1] = rs.getString("NAME");
            obj[2] = RequirementTreeNode.requirementPriority(lang)[rs.getInt("PRIORITY")];
            obj[3] = rs.getString("REQ_RBT");
            obj[4] = rs.getDate("created_date");
            obj[5] = rs.getString("created_user");
            obj[6] = rs.getString("RQ_LAST_MENDER");
            obj[7] = rs.getDate("RQ_LAST_ModifiedDate");
            obj[8] = rs.getString("RQ_Remark");
            obj[9] = rs.getString("RQ_STATE");
            reqBaseInfoArr.add(obj);
        }
        closeSession(rs, ps, conn, session);
        return reqBaseInfoArr;
    }

    @Override
    public Vector<String[]> queryReqReviewInfo(Integer projectId, Integer reqId, Integer userId) throws SQLException {
        String database = setDatabase(projectId);
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Vector<String[]> reqReviewInfoArr = new Vector<String[]>();
        String sql = "SELECT review.pk_id,review.status,review.remark,review.review_datetime,usr.id,usr.username , 0 flag FROM "
                + database + ".tc_req_review review "
                + "left join " + database + ".project_user_list_table user_list on review.project_id = user_list.project_id and review.reviewer = user_list.user_id "
                + "left join " + database + ".User_table usr on user_list.user_id = usr.id and usr.enabled = 1 "
                + "where review.project_id = ? and review.fk_rq_id = ?";
        log.debug(sql);
        ps = conn.prepareStatement(sql.toString());
        ps.setInt(1, projectId);
        ps.setInt(2, reqId);
        rs = ps.executeQuery();
        String[] obj;
        while (rs.next()) {
            obj = new String[7];
            obj[0] = rs.getString("pk_id");
            obj[1] = rs.getString("status");
            obj[2] = rs.getString("remark");
            Date reveview = rs.getDate("review_datetime");
            if (reveview != null) {
                obj[3] = reveview.toString();
            }
            obj[4] = rs.getString("id");
            obj[5] = rs.getString("username");
            obj[6] = rs.getString("flag");
            reqReviewInfoArr.add(obj);
        }
        closeSession(rs, ps, conn, session);
        return reqReviewInfoArr;
    }

    @Override
    public Vector<String[]> queryReqSceneInfo(Integer projectId, Integer reqId) throws SQLException {
        String database = setDatabase(projectId);
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Vector<String[]> sceneInfoArr = new Vector<String[]>();
        String sql = "select pk_id,scene_name,scene_desc,scene_RBT, scene_Complexity,target_source,file_name,master,created_user,created_date,sceneimg from "
                + database + ".tc_req_scene where project_id= ? and fk_req_id = ?";
        ps = conn.prepareStatement(sql);
        ps.setInt(1, projectId);
        ps.setInt(2, reqId);
        rs = ps.executeQuery();
        String[] obj;
        while (rs.next()) {
            obj = new String[10];
            obj[0] = rs.getString("pk_id");
            obj[1] = rs.getString("scene_name");
            obj[2] = rs.getString("scene_desc");
            obj[3] = rs.getString("scene_RBT");
            obj[4] = rs.getString("scene_Complexity");
            obj[5] = rs.getString("target_source");
            obj[6] = rs.getString("file_name");
            obj[7] = rs.getString("master");
            obj[8] = rs.getString("created_user");
            Date createdDate = rs.getDate("created_date");
            obj[9] = createdDate.toString();
            sceneInfoArr.add(obj);
        }
        closeSession(rs, ps, conn, session);
        return sceneInfoArr;
    }

    @Override
    public Vector<String[]> queryReqCaseInfo(Integer projectId, Integer reqId) throws SQLException {
        String database = setDatabase(projectId);
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Vector<String[]> caseInfoArr = new Vector<String[]>();
        String sql = "select sc.fk_req_id,sc.scene_name,cs.pk_id,cs.table_name,cs.name,cs.case_RBT,cs.is_Invalidation,cs.auditing_state,cs.description,(select count(id) from " + database + ".bug_table where project_id = ? and fk_case_id = cs.pk_id) as bc from "
                + "(select fk_req_id,scene_name,pk_id from " + database + ".tc_req_scene where project_Id = ? and fk_req_id = ? ) sc "
                + "inner join (select fk_scene_id,pk_id,table_name,name,case_RBT,is_Invalidation,auditing_state,description from " + database + ".allcase where project_Id = ? ) cs "
                + "on sc.pk_id = cs.fk_scene_id order by sc.pk_id";
        ps = conn.prepareStatement(sql);
        ps.setInt(1, projectId);
        ps.setInt(2, projectId);
        ps.setInt(3, reqId);
        ps.setInt(4, projectId);
        rs = ps.executeQuery();
        String[] obj;
        while (rs.next()) {
            obj = new String[10];
            obj[0] = rs.getString("fk_req_id");
            obj[1] = rs.getString("scene_name");
            obj[2] = rs.getString("description");
            obj[3] = rs.getString("pk_id");
            obj[4] = rs.getString("name") == null ? "" : rs.getString("name");
            obj[5] = rs.getString("description");
            obj[6] = rs.getString("case_RBT");
            obj[7] = rs.getString("is_Invalidation");
            obj[8] = rs.getString("auditing_state");
            obj[9] = rs.getString("bc");
            caseInfoArr.add(obj);
        }
        closeSession(rs, ps, conn, session);
        return caseInfoArr;
    }

    @Override
    public Vector<String[]> queryReqBugInfo(Integer projectId, Integer reqId) throws SQLException {
        String database = setDatabase(projectId);
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Vector<String[]> bugInfoArr = new Vector<String[]>();
        String sql = "select scene_case.*,memo_resolution.tx_desc reso_desc,memo_status.tx_desc status_desc,memo_severity.tx_desc severity_desc,memo_priority.tx_desc priority_desc,user_reporter.username reporter,user_handler.username handler from "
                + "(select sc.project_id,sc.fk_req_id,sc.pk_id scene_id,sc.scene_name,cs.pk_id case_id,cs.table_name, cs.name,bug.id,bug.bug_new_id,bug.alias,bug.status,bug.date_submitted,bug.last_updated,bug.reporter_id,bug.handler_id,bug.priority,bug.severity,bug.resolution from "
                + database + ".tc_req_scene sc," + database + ".allcase cs," + database + ".bug_table bug where sc.project_id = cs.project_id"
                + " and sc.pk_id = cs.fk_scene_id and sc.project_id = bug.project_id and cs.pk_id = bug.fk_case_id) scene_case left join "
                + database + ".tx_pklistmemo memo_resolution on memo_resolution.tx_value = scene_case.resolution and memo_resolution.plname = 'bug_table_resolution' "
                + "left join " + database + ".tx_pklistmemo memo_status on  memo_status.tx_value = scene_case.status and memo_status.plname = 'bug_table_status' "
                + "left join " + database + ".tx_pklistmemo memo_severity on  memo_severity.tx_value = scene_case.severity and memo_severity.plname = 'bug_table_severity' and memo_severity.project_Id = -1 "
                + "left join " + database + ".tx_pklistmemo memo_priority on  memo_priority.tx_value = scene_case.priority and memo_priority.plname = 'bug_table_priority' "
                + "left join " + database + ".user_table user_reporter on  scene_case.reporter_id = user_reporter.id "
                + "left join " + database + ".user_table user_handler on  scene_case.handler_id = user_handler.id where scene_case.project_id = ? and scene_case.fk_req_id = ?";
        ps = conn.prepareStatement(sql);
        ps.setInt(1, projectId);
        ps.setInt(2, reqId);
        rs = ps.executeQuery();
        String[] obj;
        while (rs.next()) {
            obj = new String[14];
            obj[0] = rs.getString("scene_id");
            obj[1] = rs.getString("scene_name");
            obj[2] = rs.getString("case_id");
            obj[3] = rs.getString("name");
            obj[4] = rs.getString("id");
            obj[5] = rs.getString("alias");
            obj[6] = rs.getString("status_desc");
            obj[7] = rs.getString("reso_desc");
            obj[8] = rs.getString("severity_desc");
            obj[9] = rs.getString("priority_desc");
            obj[10] = rs.getString("date_submitted");
            obj[11] = rs.getDate("last_updated").toString();
            obj[12] = rs.getString("reporter");
            obj[13] = rs.getString("handler");
            bugInfoArr.add(obj);
        }
        closeSession(rs, ps, conn, session);
        return bugInfoArr;
    }

    @Override
    public void saveReqReviewInfo(Integer projectId, Integer reqId, Integer userId,
            Integer reviewStatus, String reviewRemark) throws SQLException {
        String database = setDatabase(projectId);
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        String sql = "update " + database + ".tc_req_review set status = ? ,review_datetime =?, remark = ? where project_id = ? and reviewer = ? and fk_rq_id = ? ";
        try {
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(sql);
            ps.setInt(1, reviewStatus);
            ps.setString(2, StringUtil.getNow1());
            ps.setString(3, reviewRemark);
            ps.setInt(4, projectId);
            ps.setInt(5, userId);
            ps.setInt(6, reqId);
            ps.executeUpdate();
            conn.commit();
        } catch (SQLException e) {
            conn.rollback();
            throw e;
        } finally {
            closeSession(null, ps, conn, session);
        }
    }

    @Override
    public Vector<String[]> queryCaseTask(Integer projectId, Integer userId) throws SQLException {
        String database = setDatabase(projectId);
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Vector<String[]> caseTaskArr = new Vector<String[]>();
        String sql = "select c.pk_id,c.table_name,c.name,cr.pk_id,cr.status from " + database + ".allcase c "
                + "inner join " + database + ".tc_allcase_review cr on c.project_id = cr.project_id and c.pk_id = cr.fk_case_id "
                + "where cr.status = 0 and c.project_id = ? and cr.reviewer = ?";
        ps = conn.prepareStatement(sql);
        ps.setInt(1, projectId);
        ps.setInt(2, userId);
        rs = ps.executeQuery();
        String[] obj;
        while (rs.next()) {
            obj = new String[5];
            obj[0] = rs.getString(1);
            obj[1] = rs.getString(2);
            obj[2] = rs.getString(3);
            obj[3] = rs.getString(4);
            obj[4] = rs.getString(5);
            caseTaskArr.add(obj);
        }
        closeSession(rs, ps, conn, session);
        return caseTaskArr;
    }

    @Override
    public Vector<String[]> queryBugTask(Integer projectId, Integer userId) throws SQLException {
        String database = setDatabase(projectId);
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Vector<String[]> bugTaskArr = new Vector<String[]>();
        String sql = "select bug.id,bug.bug_new_id,bug.alias,bug.summary,bug.reproducibility,bug.category,bug.deadline,bug.fk_case_id,bug.status,bug.date_submitted,bug.last_updated,bug.reporter_id,bug.handler_id,bug.priority,bug.severity,bug.resolution,memo_resolution.tx_desc reso_desc,memo_status.tx_desc status_desc,memo_severity.tx_desc severity_desc,memo_priority.tx_desc priority_desc,user_reporter.username reporter,user_handler.username handler from "
                + database + ".bug_table bug "
                + "left join " + database + ".tx_pklistmemo memo_resolution on  memo_resolution.tx_value = bug.resolution and memo_resolution.plname = 'bug_table_resolution' "
                + "left join " + database + ".tx_pklistmemo memo_status on  memo_status.tx_value = bug.status and memo_status.plname = 'bug_table_status' "
                + "left join " + database + ".tx_pklistmemo memo_severity on  memo_severity.tx_value = bug.severity and memo_severity.plname = 'bug_table_severity' "
                + "left join " + database + ".tx_pklistmemo memo_priority on  memo_priority.tx_value = bug.priority and memo_priority.plname = 'bug_table_priority' "
                + "left join " + database + ".user_table user_reporter on  bug.reporter_id = user_reporter.id "
                + "left join " + database + ".user_table user_handler on  bug.handler_id = user_handler.id "
                + "where bug.project_id = ? and bug.handler_id = ?";
        ps = conn.prepareStatement(sql);
        ps.setInt(1, projectId);
        ps.setInt(2, userId);
        rs = ps.executeQuery();
        String[] obj;
        while (rs.next()) {
            obj = new String[16];
            obj[0] = rs.getString("bug.id");
            obj[1] = rs.getString("bug.bug_new_id");
            obj[2] = rs.getString("bug.alias");
            obj[3] = rs.getString("bug.summary");
            obj[4] = rs.getString("severity_desc");
            obj[5] = rs.getString("reso_desc");
            obj[6] = rs.getString("status_desc");
            obj[7] = rs.getString("reporter");
            obj[8] = rs.getString("bug.date_submitted");
            obj[9] = rs.getString("bug.priority");
            obj[10] = rs.getString("bug.severity");
            obj[11] = rs.getString("bug.reproducibility");
            obj[12] = rs.getString("bug.category");
            obj[13] = rs.getString("bug.deadline");
            obj[14] = rs.getString("bug.last_updated");
            obj[15] = rs.getString("bug.fk_case_id");
            bugTaskArr.add(obj);
        }
        closeSession(rs, ps, conn, session);
        return bugTaskArr;
    }


    /**
     * Description: 创建任务
     *
     * @param tb
     * @param projectId
     * @param conn
     * @throws SQLException
     */
    public void createTask(TaskBean tb, Integer projectId, Connection conn) throws SQLException {
        String database = setDatabase(projectId);
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            StringBuffer sql = new StringBuffer().append("insert into ").append(database).append(".tc_task ")
                    .append("(task_ID,project_id,task_name,task_creator,task_remark,Task_Start_Date,Task_End_Date,Task_State,Task_Type)")
                    .append(" values (?,?,?,?,?,?,?,?,?)");
            log.debug(sql.toString());
            pstmt = conn.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
            int i = 1;
            pstmt.setInt(i++, tb.getTaskId());
            pstmt.setInt(i++, projectId);
            pstmt.setString(i++, tb.getTaskName());
            pstmt.setString(i++, tb.getCreator());
            pstmt.setString(i++, tb.getRemark());
            pstmt.setDate(i++, tb.getStartDate());
            pstmt.setDate(i++, tb.getEndDate());
            pstmt.setInt(i++, tb.getTaskState());
            pstmt.setInt(i++, tb.getTaskType());
            pstmt.executeUpdate();
            rset = pstmt.getGeneratedKeys();
            // 取回自增主键
            if (rset.next()) {
                tb.setId(rset.getInt(1));
                log.debug(tb.getId());
            }

        } finally {
            closeSession(rset, pstmt, null, null);
        }
    }

    /**
     * Description: 创建任务关联对象
     *
     * @param taskId     任务ID
     * @param moduleIdList 关联对象ID列表
     * @param linkType   关联类型
     * @param con        数据库连接
     * @throws SQLException
     */
    public void createTaskLink(int taskId, List moduleIdList, int linkType, Connection con, Integer projectId) throws SQLException {
        String database = setDatabase(projectId);
        PreparedStatement ps = null;
        int moduleIdListLen = moduleIdList.size();
        StringBuffer linkId = new StringBuffer();
        for (int i = 0; i < moduleIdListLen; i++) {
            if (i != 0) {
                linkId.append(",");
            }
            linkId.append(moduleIdList.get(i));
        }

        try {
            StringBuffer sql = new StringBuffer().append("insert into ").append(database).append(".tc_task_links (TC_TASK_ID,TC_LINK_TYPE,TC_LINK_ID) values(?,?,?)");
            ps = con.prepareStatement(sql.toString());
            int index = 1;
            ps.setInt(index++, taskId);
            ps.setInt(index++, linkType);
            ps.setString(index++, linkId.toString());
            ps.execute();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }


    /**
     * Description: 创建需求评审列表
     *
     * @param userIdList 用户ID列表
     * @param reqIdList 需求ID列表
     * @param con       数据库连接
     * @throws SQLException
     */
    public void createReqReview(int projectId, List userIdList, List reqIdList, Connection con) throws SQLException {
        String database = setDatabase(projectId);
        List<Map> moduleList = queryReqReview(projectId, con);
        PreparedStatement ps = null;
        try {
            StringBuffer sql = new StringBuffer().append("insert into ").append(database).append(".tc_req_review (PROJECT_ID,reviewer,status,fk_rq_id) values(?,?,?,?)");
            ps = con.prepareStatement(sql.toString());
            int index = 1;

            int reqIdListLen = reqIdList.size();
            for (int i = 0; i < reqIdListLen; i++) {
                int userIdListLen = userIdList.size();
                for (int j = 0; j < userIdListLen; j++) {
                    index = 1;
                    int userId = Integer.parseInt(userIdList.get(j).toString());
                    int moduleId = Integer.parseInt(reqIdList.get(i).toString());
                    int moduleListLen = moduleList.size();
                    boolean isExist = false;
                    for (int k = 0; k < moduleListLen; k++) {
                        if (userId == Integer.parseInt(moduleList.get(k).get("userId").toString()) && moduleId == Integer.parseInt(moduleList.get(k).get("moduleId").toString())) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        ps.setInt(index++, projectId);
                        ps.setInt(index++, userId);
                        ps.setInt(index++, 0);
                        ps.setInt(index++, moduleId);
                        ps.addBatch();
                    }
                }
                ps.executeBatch();
            }
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }


    /**
     * Description: 创建用例评审列表
     *
     * @param userIdList 用户ID列表
     * @param caseIdList   用例ID列表
     * @param con        数据库连接
     * @throws SQLException
     */
    public void createCaseReview(int projectId, List userIdList, List caseIdList, Connection con) throws SQLException {
        String database = setDatabase(projectId);
        List<Map<String, Integer>> moduleList = queryCaseReview(projectId, con);
        PreparedStatement ps = null;
        try {
            StringBuffer sql = new StringBuffer().append("insert into ").append(database).append(".tc_allcase_review (PROJECT_ID,reviewer,status,fk_case_id) values(?,?,?,?)");
            ps = con.prepareStatement(sql.toString());
            int index = 1;
            int caseIdListLen = caseIdList.size();
            for (int i = 0; i < caseIdListLen; i++) {
                int userIdListLen = userIdList.size();
                for (int j = 0; j < userIdListLen; j++) {
                    index = 1;
                    int userId = Integer.parseInt(userIdList.get(j).toString());
                    int moduleId = Integer.parseInt(caseIdList.get(i).toString());
                    int moduleListLen = moduleList.size();
                    boolean isExist = false;
                    for (int k = 0; k < moduleListLen; k++) {
                        if (userId == Integer.parseInt(moduleList.get(k).get("userId").toString()) && moduleId == Integer.parseInt(moduleList.get(k).get("moduleId").toString())) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        ps.setInt(index++, projectId);
                        ps.setInt(index++, userId);
                        ps.setInt(index++, 0);
                        ps.setInt(index++, moduleId);
                        ps.addBatch();
                    }
                }
                ps.executeBatch();
            }
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    
    /**
     * Description: 创建测试案例评审列表
     *
     * @param userIdList 用户ID列表
     * @param caseIdList   用例ID列表
     * @param con        数据库连接
     * @throws SQLException
     */
    public void createTestPlanReview(int projectId, List userIdList, List caseIdList, Connection con) throws SQLException {
        String database = setDatabase(projectId);
        List<Map<String, Integer>> moduleList = queryCaseReview(projectId, con);
        PreparedStatement ps = null;
        try {
            StringBuffer sql = new StringBuffer().append("insert into ").append(database).append(".tc_scene_review (PROJECT_ID,reviewer,status,fk_scene_id) values(?,?,?,?)");
            ps = con.prepareStatement(sql.toString());
            int index = 1;
            int caseIdListLen = caseIdList.size();
            for (int i = 0; i < caseIdListLen; i++) {
                int userIdListLen = userIdList.size();
                for (int j = 0; j < userIdListLen; j++) {
                    index = 1;
                    int userId = Integer.parseInt(userIdList.get(j).toString());
                    int moduleId = Integer.parseInt(caseIdList.get(i).toString());
                    int moduleListLen = moduleList.size();
                    boolean isExist = false;
                    for (int k = 0; k < moduleListLen; k++) {
                        if (userId == Integer.parseInt(moduleList.get(k).get("userId").toString()) && moduleId == Integer.parseInt(moduleList.get(k).get("moduleId").toString())) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        ps.setInt(index++, projectId);
                        ps.setInt(index++, userId);
                        ps.setInt(index++, 0);
                        ps.setInt(index++, moduleId);
                        ps.addBatch();
                    }
                }
                ps.executeBatch();
            }
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }
    

    /**
     * Description: 更新任务信息
     *
     * @param projectId
     * @param taskId
     * @param taskDesc
     * @param con
     * @throws SQLException
     */
    public void updateTask(int projectId, int taskId, String startTime, String endTime, int status, String taskDesc, Connection con) throws SQLException {
        String database = setDatabase(projectId);
        PreparedStatement ps = null;
        try {
            StringBuffer sql = new StringBuffer().append("update ").append(database).append(".tc_task set task_remark = ?,Task_Start_Date = ?,Task_End_Date = ?,Task_State = ? where project_id = ? and id = ?");
            ps = con.prepareStatement(sql.toString());
            ps.setString(1, taskDesc);
            ps.setDate(2, java.sql.Date.valueOf(startTime));
            ps.setDate(3, java.sql.Date.valueOf(endTime));
            ps.setInt(4, status);
            ps.setInt(5, projectId);
            ps.setInt(6, taskId);
            ps.execute();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    /**
     * Description: 根据ID查询关联表
     *
     * @param taskId
     * @param con
     * @return
     * @throws SQLException
     */
    public Map queryTaskLink(int taskId, Connection con, Integer projectId) throws SQLException {
        String database = setDatabase(projectId);
        Map obj = new HashMap();
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer().append("select ID,TC_TASK_ID,TC_LINK_TYPE,TC_LINK_ID from ").append(database).append(".tc_task_links where tc_task_id = ?");
        ps = con.prepareStatement(sql.toString());
        ps.setInt(1, taskId);
        rs = ps.executeQuery();
        while (rs.next()) {
            obj.put("id", rs.getInt(1));
            obj.put("taskId", rs.getInt(2));
            obj.put("linkType", rs.getInt(3));
            obj.put("linkId", rs.getString(4));
        }
        rs.close();
        ps.close();
        return obj;
    }

    /**
     * Description:查询需求评审列表
     *
     * @param con
     * @return
     * @throws SQLException
     */
    public List<Map> queryReqReview(int projectId, Connection con) throws SQLException {
        String database = setDatabase(projectId);
        List<Map> moduleList = new ArrayList<Map>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer().append("select reviewer,fk_rq_id from ").append(database).append(".tc_req_review where project_id = ?");
        ps = con.prepareStatement(sql.toString());
        ps.setInt(1, projectId);
        rs = ps.executeQuery();
        Map obj = null;
        while (rs.next()) {
            obj = new HashMap();
            obj.put("userId", rs.getInt(1));
            obj.put("moduleId", rs.getInt(2));
            moduleList.add(obj);
        }
        rs.close();
        ps.close();
        return moduleList;
    }

    /**
     * Description: 查询需求关联评审用户 
     *
     * @param reqIdStrArr
     * @param con
     * @return
     * @throws SQLException
     */
    public Map queryReqReviewUser(int projectId, String[] reqIdStrArr, Connection con) throws SQLException {
        String database = setDatabase(projectId);
        Map obj = new HashMap();
        Map reqInfo = new HashMap();
        Map userInfo = new HashMap();
        List reviewInfo = new ArrayList();
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer().append("SELECT r.rqId,r.name,re.pk_id,re.reviewer FROM ").append(database).append(".requirement as r inner join ").append(database).append(".tc_req_review as re on r.rqid = re.fk_rq_id");
        sql.append(" where r.project_id = ? and re.project_id = ? and r.rqid in (");
        int reqIdStrArrLen = reqIdStrArr.length;
        for (int i = 0; i < reqIdStrArrLen; i++) {
            if (i != 0) {
                sql.append(",");
            }
            sql.append("?");
        }
        sql.append(")");
        ps = con.prepareStatement(sql.toString());
        ps.setInt(1, projectId);
        ps.setInt(2, projectId);
        for (int i = 0; i < reqIdStrArrLen; i++) {
            ps.setString(3 + i, reqIdStrArr[i]);
        }
        rs = ps.executeQuery();
        while (rs.next()) {
            reqInfo.put(rs.getInt(1), rs.getString(2));
            reviewInfo.add(rs.getInt(3));
            userInfo.put(rs.getString(4), "");
        }
        obj.put("moduleInfo", reqInfo);
        obj.put("userInfo", userInfo);
        obj.put("reviewInfo", reviewInfo);
        rs.close();
        ps.close();
        return obj;
    }

    /**
     * Description: 查询用例评审列表
     *
     * @param con
     * @return
     * @throws SQLException
     */
    public List<Map<String, Integer>> queryCaseReview(int projectId, Connection con) throws SQLException {
        String database = setDatabase(projectId);
        List<Map<String, Integer>> moduleList = new ArrayList<Map<String, Integer>>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer().append("select reviewer,fk_case_id from ").append(database).append(".tc_allcase_review where project_id = ?");
        ps = con.prepareStatement(sql.toString());
        ps.setInt(1, projectId);
        rs = ps.executeQuery();
        Map<String, Integer> obj = null;
        while (rs.next()) {
            obj = new HashMap<String, Integer>();
            obj.put("userId", rs.getInt(1));
            obj.put("moduleId", rs.getInt(2));
            moduleList.add(obj);
        }
        rs.close();
        ps.close();
        return moduleList;
    }

    /**
     * Description: 查询用例关联评审用户
     *
     * @param reqIdStrArr
     * @param con
     * @return
     * @throws SQLException
     */
    public Map queryCaseReviewUser(int projectId, String[] reqIdStrArr, Connection con) throws SQLException {
        String database = setDatabase(projectId);
        Map obj = new HashMap();
        Map caseInfo = new HashMap();
        Map userInfo = new HashMap();
        List reviewInfo = new ArrayList();
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer().append("SELECT r.pk_id,r.name,re.pk_id,re.reviewer FROM ").append(database).append(".allcase as r inner join ").append(
                database).append(".tc_allcase_review as re on r.pk_id = re.fk_case_id");
        sql.append(" where r.project_id = ? and re.project_id = ? and r.pk_id in (");
        int reqIdStrArrLen = reqIdStrArr.length;
        for (int i = 0; i < reqIdStrArrLen; i++) {
            if (i != 0) {
                sql.append(",");
            }
            sql.append("?");
        }
        sql.append(")");
        ps = con.prepareStatement(sql.toString());
        ps.setInt(1, projectId);
        ps.setInt(2, projectId);
        for (int i = 0; i < reqIdStrArrLen; i++) {
            ps.setString(3 + i, reqIdStrArr[i]);
        }
        rs = ps.executeQuery();
        while (rs.next()) {
            caseInfo.put(rs.getInt(1), rs.getString(2));
            reviewInfo.add(rs.getInt(3));
            userInfo.put(rs.getString(4), "");
        }
        obj.put("moduleInfo", caseInfo);
        obj.put("userInfo", userInfo);
        obj.put("reviewInfo", reviewInfo);
        rs.close();
        ps.close();
        return obj;
    }

    /**
     * Description: 根据任务和用户ID查询需求评审项目ID
     *
     * @param projectId
     * @param reqIdStrArr
     * @param userId
     * @param con
     * @return
     * @throws SQLException
     */
    public List queryReqReviewByUser(int projectId, String[] reqIdStrArr, int userId, Connection con) throws SQLException {
        String database = setDatabase(projectId);
        List objList = new ArrayList();
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer().append("SELECT r.rqId,r.name,re.status,re.remark FROM ").append(database).append(".requirement as r inner join ").append(database).append(".tc_req_review as re on r.rqid = re.fk_rq_id");
        sql.append(" where r.project_id = ? and re.project_id = ? and re.reviewer = ? and r.rqid in (");
        int reqIdStrArrLen = reqIdStrArr.length;
        for (int i = 0; i < reqIdStrArrLen; i++) {
            if (i != 0) {
                sql.append(",");
            }
            sql.append("?");
        }
        sql.append(")");
        ps = con.prepareStatement(sql.toString());
        ps.setInt(1, projectId);
        ps.setInt(2, projectId);
        ps.setInt(3, userId);
        for (int i = 0; i < reqIdStrArrLen; i++) {
            ps.setString(4 + i, reqIdStrArr[i]);
        }
        rs = ps.executeQuery();
        while (rs.next()) {
            Map reqInfo = new HashMap();
            reqInfo.put("moduleId", rs.getString(1));
            reqInfo.put("moduleName", rs.getString(2));
            reqInfo.put("status", rs.getString(3));
            reqInfo.put("remark", rs.getString(4) == null || rs.getString(4).isEmpty() ? "" : rs.getString(4));
            objList.add(reqInfo);
        }
        rs.close();
        ps.close();
        return objList;
    }

    /**
     * Description: 根据用户ID和用例列表查询这些用例的状态以及评审列表
     *
     * @param projectId
     * @param reqIdStrArr
     * @param userId
     * @param con
     * @return
     * @throws SQLException
     */
    public List queryCaseReviewByUser(int projectId, String[] reqIdStrArr, int userId, Connection con) throws SQLException {
        String database = setDatabase(projectId);
        List objList = new ArrayList();
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer().append("SELECT r.pk_id,r.name,re.status,re.remark FROM ").append(database).append(".allcase as r inner join ").append(
                database).append(".tc_allcase_review as re on r.pk_id = re.fk_case_id");
        sql.append(" where r.project_id = ? and re.project_id = ? and re.reviewer = ? and r.pk_id in (");
        int reqIdStrArrLen = reqIdStrArr.length;
        for (int i = 0; i < reqIdStrArrLen; i++) {
            if (i != 0) {
                sql.append(",");
            }
            sql.append("?");
        }
        sql.append(")");
        ps = con.prepareStatement(sql.toString());
        ps.setInt(1, projectId);
        ps.setInt(2, projectId);
        ps.setInt(3, userId);
        for (int i = 0; i < reqIdStrArrLen; i++) {
            ps.setString(4 + i, reqIdStrArr[i]);
        }
        rs = ps.executeQuery();
        while (rs.next()) {
            Map caseInfo = new HashMap();
            caseInfo.put("moduleId", rs.getString(1));
            caseInfo.put("moduleName", rs.getString(2));
            caseInfo.put("status", rs.getString(3));
            caseInfo.put("remark", rs.getString(4) == null || rs.getString(4).isEmpty() ? "" : rs.getString(4));
            objList.add(caseInfo);
        }
        rs.close();
        ps.close();
        return objList;
    }

    /**
     * Description: DB操作 更新目标
     *
     * @param projectId     项目ID
     * @param taskLinkId    任务关联ID
     * @param linkType      关联类型
     * @param taskId        任务ID
     * @param startTime     开始时间
     * @param endTime       结束时间
     * @param status        状态
     * @param taskDesc      任务描述
     * @param moduleIdList    模块列表
     * @param userIdList    用户列表
     * @throws SQLException
     */
    @Override
    public void updateTask(int projectId, int taskLinkId, int linkType, int taskId, String startTime, String endTime, int status, String taskDesc,
                           List moduleIdList, List userIdList) throws SQLException {
        setDatabase(projectId);
        Session session = null;
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            session = openSession();
            con = session.connection();
            con.setAutoCommit(false);
            updateTask(projectId, taskId, startTime, endTime, status, taskDesc, con);
            Map taskLinMap = queryTaskLink(taskId, con, projectId);
            String[] taskLinIdStrArr = taskLinMap.get("linkId").toString().split(",");
            updateTaskLink(taskLinkId, moduleIdList, con, projectId);
            switch (linkType) {
                case 2:
                    deleteReqReview(projectId, taskLinIdStrArr, con);
                    createReqReview(projectId, userIdList, moduleIdList, con);
                    break;
                case 4:
                    deleteCaseReview(projectId, taskLinIdStrArr, con);
                    createCaseReview(projectId, userIdList, moduleIdList, con);
                    break;
                case 5://添加测试案例评审
                	deleteTestPlanReview(projectId, taskLinIdStrArr, con);
                	createTestPlanReview(projectId, userIdList, moduleIdList, con);
                	break;
                default:
                    break;
            }
            con.commit();
        } catch (SQLException e) {
            con.rollback();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, pstmt, con, session);
        }

    }

    /**
     * Description: 更新任务关联对象表
     *
     * @param taskLinkId
     * @param moduleIdList
     * @param con
     */
    public void updateTaskLink(int taskLinkId, List moduleIdList, Connection con, Integer projectId) throws SQLException {
        String database = setDatabase(projectId);
        PreparedStatement ps = null;
        int moduleIdListLen = moduleIdList.size();
        StringBuffer linkId = new StringBuffer();
        for (int i = 0; i < moduleIdListLen; i++) {
            if (i != 0) {
                linkId.append(",");
            }
            linkId.append(moduleIdList.get(i));
        }
        try {
            StringBuffer sql = new StringBuffer().append("update ").append(database).append(".tc_task_links set tc_link_id = ? where id = ?");
            ps = con.prepareStatement(sql.toString());
            int index = 1;
            ps.setString(index++, linkId.toString());
            ps.setInt(index++, taskLinkId);
            ps.executeUpdate();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    /**
     * Description: 代码删除任务,修改DB
     *
     * @param projectId
     * @param taskLinkId
     * @param linkType
     * @param taskId
     * @param startTime
     * @param endTime
     * @param status
     * @param taskDesc
     * @throws SQLException
     */
    @Override
    public void deleteTask(int projectId, int taskLinkId, int linkType, int taskId, String startTime, String endTime, int status, String taskDesc) throws SQLException {
        Session session = null;
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            session = openSession();
            con = session.connection();
            con.setAutoCommit(false);
            updateTask(projectId, taskId, startTime, endTime, status, taskDesc, con);
            Map taskLinMap = queryTaskLink(taskId, con, projectId);
            String[] taskLinIdStrArr = taskLinMap.get("linkId").toString().split(",");
            deleteTaskLink(taskLinkId, con, projectId);
            switch (linkType) {
                case 2:
                    deleteReqReview(projectId, taskLinIdStrArr, con);
                    break;
                case 4:
                    deleteCaseReview(projectId, taskLinIdStrArr, con);
                    break;
                default:
                    break;
            }
            con.commit();
        } catch (SQLException e) {
            con.rollback();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, pstmt, con, session);
        }

    }

    /**
     * Description: 将任务ID对应的任务删除
     *
     * @param projectId
     * @param taskId
     * @param con
     * @throws SQLException
     */
    public void deleteTask(int projectId, int taskId, Connection con) throws SQLException {
        String database = setDatabase(projectId);
        PreparedStatement ps = null;
        try {
            StringBuffer sql = new StringBuffer().append("delete from ").append(database).append(".tc_task where project_id = ? and id = ?");
            ps = con.prepareStatement(sql.toString());
            ps.setInt(1, projectId);
            ps.setInt(2, taskId);
            ps.executeUpdate();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    /**
     * Description:根据关联任务ID删除关联任务表记录
     *
     * @param taskLinkId
     * @param con
     */
    public void deleteTaskLink(int taskLinkId, Connection con, Integer projectId) throws SQLException {
        String database = setDatabase(projectId);
        PreparedStatement ps = null;
        try {
            StringBuffer sql = new StringBuffer().append("delete from ").append(database).append(".tc_task_links where id = ?");
            ps = con.prepareStatement(sql.toString());
            ps.setInt(1, taskLinkId);
            ps.executeUpdate();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    /**
     * Description: 根据ID 删除需求评审表记录
     *
     * @param reqIdArr
     * @param con
     */
    public void deleteReqReview(int projectId, String[] reqIdArr, Connection con) throws SQLException {
        String database = setDatabase(projectId);
        PreparedStatement ps = null;
        try {
            StringBuffer sql = new StringBuffer().append("delete from ").append(database).append(".tc_req_review where project_id = ? and fk_rq_id = ?");
            ps = con.prepareStatement(sql.toString());
            int reqIdListLen = reqIdArr.length;
            for (int i = 0; i < reqIdListLen; i++) {
                ps.setInt(1, projectId);
                ps.setInt(2, Integer.parseInt(reqIdArr[i].toString()));
                ps.addBatch();
            }
            ps.executeBatch();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    /**
     * Description: 根据ID删除用例评审表记录
     *
     * @param caseIdArr
     * @param con
     */
    public void deleteCaseReview(int projectId, String[] caseIdArr, Connection con) throws SQLException {
        String database = setDatabase(projectId);
        PreparedStatement ps = null;
        try {
            StringBuffer sql = new StringBuffer().append("delete from ").append(database).append(".tc_allcase_review where project_id = ? and fk_case_id = ?");
            ps = con.prepareStatement(sql.toString());
            int caseIdListLen = caseIdArr.length;
            for (int i = 0; i < caseIdListLen; i++) {
                ps.setInt(1, projectId);
                ps.setInt(2, Integer.parseInt(caseIdArr[i].toString()));
                ps.addBatch();
            }
            ps.executeBatch();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }
    
    /**
     * Description: 根据ID删除测试案例评审表记录
     *
     * @param caseIdArr
     * @param con
     */
    public void deleteTestPlanReview(int projectId, String[] caseIdArr, Connection con) throws SQLException {
        String database = setDatabase(projectId);
        PreparedStatement ps = null;
        try {
            StringBuffer sql = new StringBuffer().append("delete from ").append(database).append(".tc_scene_review where project_id = ? and fk_scene_id = ?");
            ps = con.prepareStatement(sql.toString());
            int caseIdListLen = caseIdArr.length;
            for (int i = 0; i < caseIdListLen; i++) {
                ps.setInt(1, projectId);
                ps.setInt(2, Integer.parseInt(caseIdArr[i].toString()));
                ps.addBatch();
            }
            ps.executeBatch();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    /**
     * Description: 评审任务
     *
     * @param projectId
     * @param userId
     * @param linkType
     * @param reviewModuleList
     * @throws SQLException
     */
    @Override
    public void reviewTask(int projectId, int userId, int linkType, List reviewModuleList) throws SQLException {
        Session session = null;
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            session = openSession();
            con = session.connection();
            con.setAutoCommit(false);
            switch (linkType) {
                case 2:
                    updateReqReview(projectId, userId, reviewModuleList, con);
                    break;
                case 4:
                    updateCaseReview(projectId, userId, reviewModuleList, con);
                    break;
                case 5: //测试计划评审案例
                	updateTestPlanCaseReview(projectId, userId, reviewModuleList, con);
                	break;
                default:
                    break;
            }
            con.commit();
        } catch (SQLException e) {
            con.rollback();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, pstmt, con, session);
        }

    }

    /**
     * Description: 评审需求
     *
     * @param projectId
     * @param userId
     * @param reqIdList
     * @param con
     * @throws SQLException
     */
    public void updateReqReview(int projectId, int userId, List reqIdList, Connection con) throws SQLException {
        String database = setDatabase(projectId);
        PreparedStatement ps = null;
        try {
            StringBuffer sql = new StringBuffer().append("update ").append(database).append(".tc_req_review set status = ?,remark = ? where project_id = ? and fk_rq_id = ? and reviewer = ?");
            ps = con.prepareStatement(sql.toString());
            int reqIdListLen = reqIdList.size();
            for (int i = 0; i < reqIdListLen; i++) {
                JSONObject obj = JSONObject.fromObject(reqIdList.get(i).toString());
                ps.setInt(1, obj.getInt("status"));
                ps.setString(2, obj.getString("desc"));
                ps.setInt(3, projectId);
                ps.setInt(4, obj.getInt("moduleId"));
                ps.setInt(5, userId);
                ps.addBatch();
            }
            ps.executeBatch();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    /**
     * Description: 评审用例
     *
     * @param projectId
     * @param userId
     * @param caseIdList
     * @param con
     * @throws SQLException
     */
    public void updateCaseReview(int projectId, int userId, List caseIdList, Connection con) throws SQLException {
        String database = setDatabase(projectId);
        PreparedStatement ps = null;
        try {
            StringBuffer sql = new StringBuffer().append("update ").append(database).append(".tc_allcase_review set status = ?,remark = ? where project_id = ? and fk_case_id = ? and reviewer = ?");
            ps = con.prepareStatement(sql.toString());
            int caseIdListLen = caseIdList.size();
            for (int i = 0; i < caseIdListLen; i++) {
                JSONObject obj = JSONObject.fromObject(caseIdList.get(i).toString());
                ps.setInt(1, obj.getInt("status"));
                ps.setString(2, obj.getString("desc"));
                ps.setInt(3, projectId);
                ps.setInt(4, obj.getInt("moduleId"));
                ps.setInt(5, userId);
                ps.addBatch();
            }
            ps.executeBatch();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }
    
    /**
     * Description: 评审测试计划案例用例
     *
     * @param projectId
     * @param userId
     * @param caseIdList
     * @param con
     * @throws SQLException
     */
    public void updateTestPlanCaseReview(int projectId, int userId, List caseIdList, Connection con) throws SQLException {
        String database = setDatabase(projectId);
        PreparedStatement ps = null;
        try {
            StringBuffer sql = new StringBuffer().append("update ").append(database).append(".tc_scene_review set status = ?,remark = ? where project_id = ? and fk_scene_id = ? and reviewer = ?");
            ps = con.prepareStatement(sql.toString());
            int caseIdListLen = caseIdList.size();
            for (int i = 0; i < caseIdListLen; i++) {
                JSONObject obj = JSONObject.fromObject(caseIdList.get(i).toString());
                ps.setInt(1, obj.getInt("status"));
                ps.setString(2, obj.getString("desc"));
                ps.setInt(3, projectId);
                ps.setInt(4, obj.getInt("moduleId"));
                ps.setInt(5, userId);
                ps.addBatch();
            }
            ps.executeBatch();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    /**
     * Description: 删除任务
     *
     * @param projectId
     * @param taskId
     * @throws SQLException
     */
    @Override
    public void deleteTask(int projectId, int taskId) throws SQLException {
        Session session = null;
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            setDatabase(projectId);
            session = openSession();
            con = session.connection();
            con.setAutoCommit(false);
            // 查询任务关联表
            Map taskLink = queryTaskLink(taskId, con, projectId);
            if (taskLink != null && taskLink.size() > 0) {
                int linkType = Integer.parseInt(taskLink.get("linkType").toString());
                String[] moduleIdArr = taskLink.get("linkId").toString().split(",");
                switch (linkType) {
                    case 2:
                        deleteReqReview(projectId, moduleIdArr, con);
                        break;
                    case 4:
                        deleteCaseReview(projectId, moduleIdArr, con);
                        break;
                    default:
                        break;
                }
                deleteTaskLink(Integer.parseInt(taskLink.get("id").toString()), con, projectId);
            }
            deleteTask(projectId, taskId, con);
            con.commit();
        } catch (SQLException e) {
            con.rollback();
            log.error(e.getMessage());
            throw e;
        } finally {
            closeSession(rset, pstmt, con, session);
        }
    }

    public List queryCaseReview(int projectId, String[] caseIdArr, Connection con) throws SQLException {
        String database = setDatabase(projectId);
        List objList = new ArrayList();
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer().append("SELECT re.status,re.remark,re.reviewer,r.pk_id,r.name FROM ").append(database).append(".allcase as r inner join ").append(
                database).append(".tc_allcase_review as re on r.pk_id = re.fk_case_id");
        sql.append(" where r.project_id = ? and re.project_id = ? and r.pk_id in (");
        int reqIdStrArrLen = caseIdArr.length;
        for (int i = 0; i < reqIdStrArrLen; i++) {
            if (i != 0) {
                sql.append(",");
            }
            sql.append("?");
        }
        sql.append(")");
        ps = con.prepareStatement(sql.toString());
        ps.setInt(1, projectId);
        ps.setInt(2, projectId);
        for (int i = 0; i < reqIdStrArrLen; i++) {
            ps.setString(3 + i, caseIdArr[i]);
        }
        rs = ps.executeQuery();
        while (rs.next()) {
            Map caseInfo = new HashMap();
            caseInfo.put("status", rs.getString(1));
            caseInfo.put("remark", rs.getString(2) == null || rs.getString(2).isEmpty() ? "" : rs.getString(2));
            caseInfo.put("userId", rs.getString(3));
            caseInfo.put("moduleId", rs.getString(4));
            caseInfo.put("moduleName", rs.getString(5));
            objList.add(caseInfo);
        }
        rs.close();
        ps.close();
        return objList;
    }

    public List<TaskBean> loadTcLinkId(String userName, int projectId) {
        return null;
    }

    /**
     * Description: 查询历史需求评审
     * @param projectId
     * @param userId
     * @return
     * @throws SQLException
     */
    @Override
    public Vector<String[]> queryReqTaskHistory(Integer projectId, Integer userId) throws SQLException {
        String database = setDatabase(projectId);
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Vector<String[]> reqTaskArr = new Vector<String[]>();
        String sql = "select r.rqId,r.name,r.theme,rr.pk_id,rr.status from " + database + ".requirement as r "
                + "inner join " + database + ".tc_req_review as rr on r.rqId = rr.fk_rq_id "
                + "where r.project_id = ? and rr.project_id = ? and (rr.status=1 or rr.status=2) and rr.reviewer = ?";
        log.debug(sql);
        ps = conn.prepareStatement(sql.toString());
        ps.setInt(1, projectId);
        ps.setInt(2, projectId);
        ps.setInt(3, userId);
        rs = ps.executeQuery();
        String[] obj;
        while (rs.next()) {
            obj = new String[5];
            obj[0] = rs.getString(1);
            obj[1] = rs.getString(2);
            obj[2] = rs.getString(3);
            obj[3] = rs.getString(4);
            obj[4] = rs.getString(5);
            reqTaskArr.add(obj);
        }
        closeSession(rs, ps, conn, session);
        return reqTaskArr;
    }

	@Override
	public Vector<String[]> queryCaseTaskHistory(Integer projectId, Integer userId) throws SQLException {
        String database = setDatabase(projectId);
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Vector<String[]> caseTaskArr = new Vector<String[]>();
        String sql = "select c.pk_id,c.table_name,c.name,cr.pk_id,cr.status,c.description from " + database + ".allcase c "
                + "inner join " + database + ".tc_allcase_review cr on c.project_id = cr.project_id and c.pk_id = cr.fk_case_id "
                + "where (cr.status = 1 or cr.status = 2) and c.project_id = ? and cr.reviewer = ?";
        ps = conn.prepareStatement(sql);
        ps.setInt(1, projectId);
        ps.setInt(2, userId);
        rs = ps.executeQuery();
        String[] obj;
        while (rs.next()) {
            obj = new String[7];
            obj[0] = rs.getString(1);
            obj[1] = rs.getString(2);
            obj[2] = rs.getString(3);
            obj[3] = rs.getString(4);
            obj[4] = rs.getString(5);
            obj[5] = rs.getString(6);
            caseTaskArr.add(obj);
        }
        closeSession(rs, ps, conn, session);
        return caseTaskArr;
	}
}
