/*
 * Reads and updates bug records for a workflow screen, mixing plain JDBC on a Hibernate session's
 * connection with Hibernate entity operations. The JDBC edit paths turn auto-commit off and load
 * the current row through the private getBugInfo overload. They then update bug_table and
 * bug_text_table, write custom-field columns, insert a bug_history_remark row and link uploaded
 * files, all on one connection that is committed once. Helpers that take a Connection neither
 * commit nor close it; the public method that opened the session owns both. The Hibernate-based
 * methods run inside their own Transaction and wrap failures in RuntimeException after rolling
 * back.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IWorkFlowDAO;
import com.norvono.webteller.mailserver.SenderMail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IBugReportDAO;
import org.apache.log4j.Logger;

/**
 * Inherits openSession, closeSession and setDatabase from BugManageDAO; apart from the logger and
 * the bugreport field it keeps no state between calls.
 */
public class WorkFlowDAO extends BugManageDAO implements IWorkFlowDAO {

	static Log log = LogFactory.getLog(WorkFlowDAO.class);

	/**
	 * Opens its own session, borrows its JDBC connection and delegates to the connection-taking
	 * overload. SQLExceptions are logged and rethrown, and the connection and session go to
	 * closeSession whether or not the read succeeded.
	 */
	public BugTable getBugInfo(Integer bugId, Integer projectId) throws SQLException {
		BugTable bt = null;
		Session session = null;
		Connection conn = null;

		try {
			session = openSession();
			conn = session.connection();

			bt = getBugInfo(bugId, conn, projectId);
		}catch (SQLException ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		}finally {
			closeSession(null, null, conn, session);
		}

		return bt;
	}

	/**
	 * Copies one bug_table row onto a new BugTable. If no row matches, the fresh object comes back
	 * with nothing set, including id and projectId. The caller owns conn, so only the result set
	 * and statement are released here.
	 */
	private BugTable getBugInfo(Integer bugId, Connection conn, Integer projectId) throws SQLException {
		BugTable bt = new BugTable();
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		String sql = "select category_id,severity,priority,handler_id" +
				",reproducibility,bug_text_id,summary,alias,reporter_id,bug_new_id" +
				" from bug_table where id = ?";

		try{
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, bugId);

			rset = pstmt.executeQuery();
			if (rset.next()) {
				// The id comes from the argument and projectId from the caller, because the select
				// does not read a project column.
				bt.setId(bugId);
				bt.setCategoryId(rset.getInt("category_id"));
				bt.setSeverity(rset.getShort("severity"));
				bt.setPriority(rset.getShort("priority"));
				bt.setHandlerId(rset.getInt("handler_id"));
				bt.setReproducibility(rset.getShort("reproducibility"));
				bt.setBugTextId(rset.getInt("bug_text_id"));
				bt.setSummary(rset.getString("summary"));
				bt.setAlias(rset.getString("alias"));
				bt.setReporterId(rset.getInt("reporter_id"));
				bt.setBugnewid(rset.getInt("bug_new_id"));
				bt.setProjectId(projectId);
			}
		}finally {
			closeSession(rset, pstmt, null, null);
		}

		return bt;
	}

	@SuppressWarnings("rawtypes")
	public BugTable saveModifyInfo(Integer bugId, Integer projectId, Integer targetId, JSONObject param) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		BugTable bt = null;

		try{
			session = openSession();
			conn = session.connection();
			// With auto-commit off, the several updates below become visible together only at
			// conn.commit().
			conn.setAutoCommit(false);

			// The read runs on the same connection first, so bt supplies the row id, the
			// bug_text_id used for the description update and the reporter used for mail.
			bt = getBugInfo(bugId, conn, projectId);

			String sql = "update bug_table set severity = ?,priority = ?," +
			"handler_id = ?,reproducibility = ?,summary = ?,alias = ?," +
			"deadline = ?,last_updated=? ,category =? where id = ?";
			pstmt = conn.prepareStatement(sql);
			// Severity and priority arrive as strings and are parsed here; a non-numeric value
			// throws NumberFormatException before the first executeUpdate runs.
			pstmt.setShort(1, Short.parseShort(param.getString("bug_table_severity")));
			pstmt.setShort(2, Short.parseShort(param.getString("bug_table_priority")));
			pstmt.setInt(3, param.getInt("bug_table_handler_id"));
			pstmt.setInt(4, 1);
			pstmt.setString(5, param.getString("bug_table_summary"));
			pstmt.setString(6, param.getString("bug_table_alias"));
			// An empty deadline string stores SQL NULL; any other value is converted by
			// StringUtil.getDbDate.
			if (!"".equals(param.getString("bug_table_deadline"))) {
				pstmt.setObject(7, StringUtil.getDbDate(param.getString("bug_table_deadline")));
			}else {
				pstmt.setObject(7, null);
			}
			pstmt.setTimestamp(8, StringUtil.getNow());
			pstmt.setString(9, param.getString("category"));
			pstmt.setInt(10, bt.getId());
			pstmt.executeUpdate();

			sql = "update bug_text_table set description = ? where id = ?";
			// The first statement is closed before the variable is reused, because the finally
			// block only passes the last statement held in pstmt to closeSession.
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, param.getString("bug_text_table_description"));
			pstmt.setInt(2, bt.getBugTextId());

			pstmt.executeUpdate();

			// Runs inside the same transaction and returns at once when the "field" array is
			// empty.
			updateCustomField(param, bt, conn);

            //增加类型，取状态
			BugHistoryRemark bhr = saveHistory(bugId, projectId, param.getInt("userId")
					, param.getString("bug_text_table_remark")
					, param.getString("userName"), targetId, conn, 0,param.getString("statusLabel"));

			// The history row written just above uses type 0, so its newstatus is the caller's
			// statusLabel. Attachments listed in bugfiletableId are then pointed at this bug.
			saveUploadFile(bugId, param.getString("bugfiletableId"), projectId, conn);
			// This single commit covers both updates, the custom fields, the history insert and
			// the file links; mail is attempted only after it succeeds.
			conn.commit();

			//发送邮件
			int handler_id = param.getInt("bug_table_handler_id");
			// Recipients are the acting user, the handler chosen in the form rather than the one
			// previously stored, and the reporter read from the row. For example, userId 5,
			// handler 7 and reporter 5 give {5, 7, 5}; the array is passed on as is, duplicates
			// included.
			int current_id = param.getInt("userId");
			int reporter_id = bt.getReporterId();
			int[] persons = new int[3];
			persons[0] = current_id;
			persons[1] = handler_id;
			persons[2] = reporter_id;
			//重复代码
			try {
				// Mail errors are caught and logged, so a delivery problem never fails or undoes
				// the already committed change.
				SenderMail.getInstance().addMailInfo(projectId, param.getInt("userId"), bhr, persons,bt);
			} catch (Exception e) {
				log.error(e.getMessage());
				System.out.println("收件人地址不正确！error in workflowFunction");
				log.error("邮件接收失败：" + e.getMessage());
			}

		}finally{
			closeSession(null, pstmt, conn, session);
		}

		return bt;
	}

	/**
	 * 更新缺陷信息
	 */
	@SuppressWarnings("rawtypes")
	public void updateBuginfo(Integer bugId, Integer projectId, Integer targetId, JSONObject param) throws Exception {
		// Unlike saveModifyInfo, this path does not touch handler or summary and sends no mail. It
		// also writes category_id, reproducibility and the fk_case_id and fk_cycle_id links, and
		// records history with type 1.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		BugTable bt = null;

		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			bt = getBugInfo(bugId, conn, projectId);

			String sql = "update bug_table set category_id = ?,severity = ?,priority = ?," +
			"reproducibility = ?,alias = ?,deadline = ?,last_updated=? ,category =?,fk_case_id =?,fk_cycle_id=? where id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, param.getInt("bug_table_category"));
			pstmt.setShort(2, Short.parseShort(param.getString("bug_table_severity")));
			pstmt.setShort(3, Short.parseShort(param.getString("bug_table_priority")));
			pstmt.setShort(4, Short.parseShort(param.getString("bug_table_reproducibility")));
			pstmt.setString(5, param.getString("bug_table_alias"));
			if (!"".equals(param.getString("bug_table_deadline"))) {
				pstmt.setObject(6, StringUtil.getDbDate(param.getString("bug_table_deadline")));
			}else {
				pstmt.setObject(6, null);
			}
			pstmt.setTimestamp(7, StringUtil.getNow());
			pstmt.setString(8, param.getString("category"));
			// A fk_case_id of "0" is stored as an empty string; any other value is written exactly
			// as given.
			if (!"0".equals(param.getString("fk_case_id"))) {
                pstmt.setString(9,param.getString("fk_case_id"));
            }else {
                pstmt.setString(9, "");
            }
			pstmt.setString(10,param.getString("fk_cycle_id"));
			pstmt.setInt(11, bt.getId());
			pstmt.executeUpdate();

			sql = "update bug_text_table set description = ? where id = ?";
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, param.getString("bug_text_table_description"));
			pstmt.setInt(2, bt.getBugTextId());

			pstmt.executeUpdate();

			updateCustomField(param, bt, conn);

			// With an empty remark, the field changes are committed and the method returns at
			// once. No history row is added and bugfiletableId is not processed in that case.
			if(param.getString("bug_text_table_remark").equals("")){
			    conn.commit();
			    return;
			}
			//增加类型，取状态
			saveHistory(bugId, projectId, param.getInt("userId")
					, param.getString("bug_text_table_remark")
					, param.getString("userName"), targetId, conn, 1,"");
			// History was written with type 1, so the stored newstatus is the fixed edit label and
			// the empty newStatus argument is not stored.
			saveUploadFile(bugId, param.getString("bugfiletableId"), projectId, conn);
			conn.commit();

		}finally{
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * 更新定制字段
	 * @param param
	 * @param bt
	 * @param conn
	 * @throws SQLException
	 */
	private void updateCustomField(JSONObject param, BugTable bt, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		// Builds one UPDATE with a valueN column per entry, N being the entry's fieldId. For
		// example, fieldIds 3 and 8 give "update custom_field_value_table set value3=?,value8=?
		// where bug_id=? and project_id = ?".
		JSONArray fieldArr = param.getJSONArray("field");
		// Returning on an empty array means a set clause with zero columns is never sent.
		if(fieldArr == null || fieldArr.size() == 0){
			return;
		}

		try{
			// 处理定制字段
			StringBuffer sql = new StringBuffer()
					.append("update ").append("custom_field_value_table set ");

			for(int i=0; i< fieldArr.size(); i++){
				JSONObject json = fieldArr.getJSONObject(i);
				if(i >0){
					sql.append(",");
				}

				// Column names come straight from fieldId because only values, not identifiers,
				// can be bound as parameters.
				sql.append("value").append(json.getInt("fieldId")).append("=?");
			}
			sql.append(" where bug_id=? and project_id = ?");
			log.info(sql.toString());

			pstmt = conn.prepareStatement(sql.toString());
			for(int i=0; i< fieldArr.size(); i++){
				// Values bind in the same order the columns were appended, at positions 1 to n;
				// bug id and project id take n+1 and n+2, so with n = 2 they land at 3 and 4.
				pstmt.setString(i + 1, fieldArr.getJSONObject(i).getString("fieldValue"));
			}
			pstmt.setInt(fieldArr.size() + 1, bt.getId());
			pstmt.setInt(fieldArr.size() + 2, bt.getProjectId());
			pstmt.execute();
		}finally{
			// Only the statement is released; the connection stays open for the caller's
			// transaction.
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * Finds which custom column holds the field with the fixed name in the project's schema, which
	 * setDatabase(projectId) prefixes, then writes hangdesc into that column for the bug.
	 * SQLExceptions are logged and swallowed, so callers get no failure signal.
	 */
	public void saveHangdesc(Integer bugId, Integer projectId, String hangdesc) {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select column_seq from " + setDatabase(projectId) + ".custom_field_table a inner join " + setDatabase(projectId) + ".custom_field_project_table b on b.field_id = a.id where name ='挂起原因'";
		String column = "";
		try {
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			// Only the first matching row is used; for example, column_seq 4 gives "value4". With
			// no match, column stays empty and the method returns without writing.
			if (rs.next()) {
				column += "value" + rs.getInt(1);
			}
			if("".equals(column)){
				return;
			}
			String update = "update custom_field_value_table set "
					+ column + "=? where bug_id =?";
			System.out.println(update);
			ps.close();
			ps = conn.prepareStatement(update);
			ps.setString(1, hangdesc);
			ps.setObject(2, bugId);
			ps.executeUpdate();

			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(rs, ps, conn, session);
		}
	}

	@SuppressWarnings("rawtypes")
	public void saveHistory(BugTable bt, Integer projectId, Integer userId
			, String remark, String userName, Integer activityId) throws SQLException {
		Session session = null;
		Connection conn = null;

		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			// Type 0 with an empty newStatus means the stored history row has an empty status.
			BugHistoryRemark bhr = saveHistory(bt.getId(), projectId, userId, remark
					, userName, activityId, conn,0,"");

			//发送邮件
			int handler_id = bt.getHandlerId();
			int current_id = userId;
			int reporter_id = bt.getReporterId();
			int[] persons = new int[3];
			persons[0] = current_id;
			persons[1] = handler_id;
			persons[2] = reporter_id;

			try {
				SenderMail.getInstance().addMailInfo(projectId, userId, bhr, persons,bt);
			} catch (Exception e) {
				log.error(e.getMessage());
				System.out.println("收件人地址不正确！error in workflowFunction");
				log.error("邮件接收失败：" + e.getMessage());
			}

			conn.commit();
		}catch (SQLException ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		}finally {
			closeSession(null, null, conn, session);
		}
	}

	public BugHistoryRemark saveHistory(Integer bugId, Integer projectId, Integer userId
			, String remark, String userName, int id, Connection conn,int type,String newStatus) throws SQLException {
		BugHistoryRemark bhr = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			String username = "";
			String realname = "";
			pstmt = conn.prepareStatement("select login_id,user_name from sys_user where id=" + userId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				username = rset.getString("login_id");
				realname = rset.getString("user_name");
			}

			// The lookup statement and result set are closed before pstmt is reused, since finally
			// releases only the last pair.
			rset.close();
			pstmt.close();
			String sql = "insert into bug_history_remark (username,bug_id"
				+ ",date_modified,newstatus,remark,project_id) values(?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, username + "【" + realname + "】");
			pstmt.setInt(2, bugId);
			pstmt.setTimestamp(3, StringUtil.getNow());
			// Type 1 stores the fixed edit label, while every other type stores newStatus. The
			// returned object always carries newStatus and only the login id, so for type 1 it
			// differs from the stored row.
			if (type == 1){
				   pstmt.setString(4, "修改");
			    }else{
				   pstmt.setString(4, newStatus);
			    }

			pstmt.setString(5, remark);
			pstmt.setInt(6, projectId);
			pstmt.execute();


			bhr = new BugHistoryRemark();
			bhr.setBugId(bugId);
			bhr.setDateModified(StringUtil.getNow1());
			bhr.setProjectId(projectId);
			bhr.setRemark(remark);
			bhr.setUsername(username);
			bhr.setNewStatus(newStatus);
		}catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		}finally {
			closeSession(rset, pstmt, null, null);
		}

		return bhr;
	}


	/**
	 * bugfileId is a semicolon-separated list of bug_file_table ids, and an empty string does
	 * nothing. For example, "12;15" gives "update bug_file_table set bug_id = ? where id in
	 * (?,?)", binding bugId at 1, "12" at 2 and "15" at 3. String.split drops trailing empty
	 * pieces, so "12;15;" also yields two placeholders.
	 */
	private void saveUploadFile(Integer bugId, String bugfileId, Integer projectId, Connection conn) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			if(!"".equals(bugfileId)){
				String[] bugfileIdG = bugfileId.split(";");

				StringBuffer bugfileSql = new StringBuffer();
				bugfileSql.append("update ").append("bug_file_table set bug_id = ? where id in (");
				for (int i = 0; i < bugfileIdG.length; i++) {
					bugfileSql.append("?,");
				}
				// Removes the comma left after the last "?" before closing the list.
				bugfileSql.deleteCharAt(bugfileSql.length() - 1).append(")");
				System.out.println("...............bugfileSql:"
						+ bugfileSql.toString());
				pstmt = conn.prepareStatement(bugfileSql.toString());
				pstmt.setInt(1, bugId);
				for (int i = 0; i < bugfileIdG.length; i++) {
					pstmt.setString(i + 2, bugfileIdG[i]);
				}
				pstmt.execute();
			}
		}catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			throw ex;
		}finally {
			closeSession(rset, pstmt, null, null);
		}
	}

	/**
	 * Hibernate edit path: loads the BugTable and its BugTextTable, overwrites the editable fields
	 * and writes custom fields, then commits. It returns the updated entity, or null when no bug
	 * has that id.
	 */
	public BugTable saveModify(Integer bugId, JSONObject param) {
		Session session = null;
		Transaction tx = null;
		BugTable bt = null;

		try{
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();

			bt = (BugTable) session.get(BugTable.class, bugId);
			BugTextTable btt = null;
			try {
				if(bt != null){
					btt = (BugTextTable) session.get(BugTextTable.class, bt.getBugTextId());

					bt.setCategoryId(param.getInt("bug_table_category"));
					bt.setSeverity(Short.parseShort(param.getString("bug_table_severity")));
					bt.setReproducibility(Short.parseShort(param.getString("bug_table_reproducibility")));
					if (!"".equals(param.getString("bug_table_deadline"))) {
						bt.setDeadline(StringUtil.getDbDate(param.getString("bug_table_deadline")));
					}else {
						bt.setDeadline(null);
					}
					bt.setHandlerId(param.getInt("bug_table_handler_id"));
					// Fields the form does not carry are reset to fixed defaults on every save: cc
					// "0", blank platform, os, build and fixed version, and eta 0.
					bt.setCc_id("0");
					bt.setPriority(Short.parseShort(param.getString("bug_table_priority")));
					bt.setPlatform("");
					bt.setOs("");
					bt.setOsBuild("");
					bt.setEta(Short.parseShort("0"));
					bt.setFixedInVersion("");
					bt.setAlias(param.getString("bug_table_alias"));
					bt.setSummary(param.getString("bug_table_summary"));
					session.update(bt);
				}
				if(btt != null){
					btt.setDescription(param.getString("bug_text_table_description"));
					btt.setAdditionalInformation("");
					session.update(btt);
				}

				if(bt != null) updateCustomField(session, param, bt);
				tx.commit();
			} catch (SQLException e) {
				log.error(e.getMessage());
				tx.rollback();
				log.error("保存历史记录失败："
						+ e.getMessage());
				throw new RuntimeException(e);
			} catch (ParseException e) {
				tx.rollback();
				log.error(e.getMessage());
				log.error("时间转换失败："
						+ e.getMessage());
				throw new RuntimeException(e);
			}

		}finally{
			// The session is closed whether or not the commit succeeded.
			if(session != null ) session.close();
		}

		return bt;
	}

	/**
	 * In one Hibernate transaction, saves a history remark, sets the bug's lastUpdated, and links
	 * uploaded files to the bug. Any exception rolls back and is rethrown as RuntimeException.
	 */
	@SuppressWarnings("rawtypes")
	public void saveHistory(Integer bugId, JSONObject param, int userId, int id) {
		Session session = null;
		Transaction tx = null;

		BugHistoryRemark bhr = null;
		BugTable bt = null;

		// projectId is read before any session opens, so a missing key fails before a transaction
		// starts.
		int projectId = param.getInt("projectId");

		try{
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();

			UserTable ut = (UserTable) session.get(UserTable.class, userId);
			List statuslist = session
			.createSQLQuery(
					"select * from status where id=" + id + " and workflowid=" + bugId)
					.list();

			bhr = new BugHistoryRemark();
			bhr.setBugId(bugId);
			bhr.setDateModified(StringUtil.getNow1());
			bhr.setProjectId(projectId);
			bhr.setRemark(param.getString("bug_text_table_remark"));
			bhr.setUsername(ut.getUsername());
			// The status text is the third column of the first status row whose id matches the id
			// argument and whose workflowid matches bugId; with no row it is "".
			bhr.setNewStatus(statuslist == null || statuslist.isEmpty() ? "" : ((Object[]) statuslist.get(0))[2].toString());
			session.save(bhr);

			bt = (BugTable) session.get(BugTable.class, bugId);
			bt.setLastUpdated(new Date());
			session.update(bt);
			// The remark insert and the bug update are flushed before the native file query runs.
			session.flush();

			String bugfileId = param.getString("bugfiletableId");
			if(!"".equals(bugfileId)){
				String[] bugfileIdG = bugfileId.split(";");

				StringBuffer bugfileSql = new StringBuffer();
				bugfileSql.append("select * from bug_file_table where id in (");
				for (int i = 0; i < bugfileIdG.length; i++) {
					bugfileSql.append("?,");
				}
				bugfileSql.deleteCharAt(bugfileSql.length() - 1).append(")");
				System.out.println("...............bugfileSql:"
						+ bugfileSql.toString());
				// Uses the same semicolon id list as saveUploadFile, but loads the rows as
				// BugFileTable entities and sets bugId on each one. Hibernate positional
				// parameters start at 0 here, unlike JDBC's 1.
				SQLQuery query = session.createSQLQuery(bugfileSql.toString())
						.addEntity(BugFileTable.class);
				for (int i = 0; i < bugfileIdG.length; i++) {
					query.setString(i, bugfileIdG[i]);
				}
				List list = query.list();
				if (list != null) {
					for (int j = 0; j < list.size(); j++) {
						BugFileTable tmp = (BugFileTable) list.get(j);
						tmp.setBugId(bt.getId());
						session.saveOrUpdate(tmp);
					}
					session.flush();

				}
			}
			tx.commit();
		}catch (Exception ex) {
			log.error(ex.getMessage());
			if(tx != null){
				tx.rollback();
			}
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}finally{
			if(session != null ) session.close();
		}

		int handler_id = param.getInt("bug_table_handler_id");
		int current_id = param.getInt("userId");
		int reporter_id = bt.getReporterId();
		int[] persons = new int[3];
		persons[0] = current_id;
		persons[1] = handler_id;
		persons[2] = reporter_id;

	}

	/**
	 * Builds the same UPDATE as the connection-taking overload, but takes the connection from the
	 * session. It closes that statement and connection itself in finally instead of going through
	 * closeSession.
	 */
	private void updateCustomField(Session session, JSONObject param, BugTable bt) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		JSONArray fieldArr = param.getJSONArray("field");
		if(fieldArr == null || fieldArr.size() == 0){
			return;
		}

		try{
			conn = session.connection();
			// 处理定制字段
			StringBuffer sql = new StringBuffer()
					.append("update ").append("custom_field_value_table set ");

			for (int i = 0; i < fieldArr.size(); i++) {
				JSONObject json = fieldArr.getJSONObject(i);
				if (i > 0) {
					sql.append(",");
				}

				sql.append("value").append(json.getInt("fieldId")).append("=?");
			}
			sql.append(" where bug_id=? and project_id = ?");
			log.info(sql.toString());

			pstmt = conn.prepareStatement(sql.toString());
			for (int i = 0; i < fieldArr.size(); i++) {
				pstmt.setString(i + 1, fieldArr.getJSONObject(i).getString("fieldValue"));
			}
			pstmt.setInt(fieldArr.size() + 1, bt.getId());
			pstmt.setInt(fieldArr.size() + 2, bt.getProjectId());
			pstmt.execute();
		}finally{
			if(pstmt != null)
				pstmt.close();
			if(conn != null)
				conn.close();
		}
	}

    /**
     * Returns an empty list without opening a session when bugIdList is empty. For ids [10, 11] in
     * project 3, the query ends "where project_id = 3 and ( id=10 or id=11)". Only status and id
     * are copied onto each result, and ids with no row are simply absent.
     */
    public List<BugTable> getBugListByIdList(List<Integer> bugIdList,Integer projectId) throws SQLException {
        List<BugTable> list = new ArrayList<BugTable>();
        Session session = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;

        if(bugIdList.isEmpty()){
            return list;
        }
        StringBuffer sql = new StringBuffer();
        sql.append("select bug_new_id,alias,version,status,id from bug_table b where project_id = ")
        .append(projectId).append(" and (");
        for(int i = 0 ; i < bugIdList.size() ; i++){
            if(i > 0){
                sql.append(" or");
            }
            sql.append(" id=").append(bugIdList.get(i));
        }
        sql.append(")");
        try{
        	session = openSession();
			conn = session.connection();

            stmt = conn.createStatement();
            rset = stmt.executeQuery(sql.toString());
            while(rset.next()){
                BugTable bt = new BugTable();
                bt.setStatus(rset.getShort("status"));
                bt.setId(rset.getInt("id"));
                list.add(bt);
            }
        }finally{
			closeSession(rset, stmt, conn, session);
        }
        return list;
    }
	/**
	 * Obtained from BugDAOFactory once for each WorkFlowDAO instance, when the instance is
	 * constructed.
	 */
	private IBugReportDAO bugreport = BugDAOFactory.getInstance().getBugReportDAO();
	
	/**
	 * Returns null rather than an empty list when the bug has no files, and only folder and title
	 * are filled in. projectId is not used by the query; any exception is wrapped in
	 * RuntimeException, and finally releases resources even after the return.
	 */
	public List<BugFileTable> getBugFileList(Integer bugId, Integer projectId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<BugFileTable> bugfilelist = null;
		String sql = "select * from bug_file_table where bug_id = ?";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, bugId);
			rs = ps.executeQuery();
			while(rs.next()){
				if(bugfilelist==null){
					bugfilelist= new ArrayList<BugFileTable>();
				}
				BugFileTable bugfile = new BugFileTable();
				bugfile.setFolder(rs.getString("folder"));
				bugfile.setTitle(rs.getString("title"));
				bugfilelist.add(bugfile);
			}
			return bugfilelist;
		}catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}
}
