/*
 * Reads and updates bug records, their description text, custom field values, history entries and
 * uploaded-file links, mostly through JDBC connections taken from a Hibernate session. The JDBC
 * write paths open a session, turn auto-commit off, run every statement on that one connection
 * through private helpers, and then commit. Several of them then queue a mail through SenderMail,
 * and a failure there is only logged. The helpers that take a Connection pass null for it to
 * closeSession, so the caller stays responsible for closing it. Most queries prefix table names
 * with the schema from setDatabase(projectId), some use bare table names, and two methods work
 * through Hibernate entities and transactions instead.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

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
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import java.sql.Statement;
import java.util.ArrayList;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IBugReportDAO;

/**
 * openSession, closeSession and setDatabase come from BugManageDAO, and each JDBC path here
 * depends on them.
 */
public class WorkFlowDAO extends BugManageDAO implements IWorkFlowDAO {
	Logger log = Logger.getLogger(WorkFlowDAO.class);

	/**
	 * Opens its own session and delegates to the overload that takes a connection. An id with no
	 * row yields an empty BugTable rather than null, because that overload creates the object
	 * before querying.
	 */
	@Override
	public BugTable getBugInfo(Integer bugId, Integer projectId) throws SQLException {
		BugTable bt = null;
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			bt = getBugInfo(bugId, conn, projectId);
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(null, null, conn, session);
		}
		return bt;
	}

	/**
	 * Only the result set and statement are released, so the caller's connection stays usable
	 * within its transaction. Only the first matching row is read, and projectId is copied from
	 * the argument rather than from the row.
	 */
	private BugTable getBugInfo(Integer bugId, Connection conn, Integer projectId) throws SQLException {
		BugTable bt = new BugTable();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = new StringBuilder("select category_id,severity,priority,handler_id,reproducibility,bug_text_id,summary,alias,reporter_id,bug_new_id from ")
							.append(setDatabase(projectId)).append(".bug_table where id = ?").toString();
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, bugId);
			rset = pstmt.executeQuery();
			if(rset.next()){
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
				bt.setProjectId(projectId);
				bt.setBugnewid(rset.getInt("bug_new_id"));
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return bt;
	}

	/**
	 * Every update runs on one connection with auto-commit off, so the bug row, text, custom
	 * fields, history and file links are committed together. An exception before commit skips the
	 * commit and propagates through the finally block.
	 */
	@Override
	public BugTable saveModifyInfo(Integer bugId, Integer projectId, Integer targetId,
			JSONObject param) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		BugTable bt = null;
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// The stored row supplies the id, text id and reporter used below, so it must be read
			// before any update runs.
			bt = getBugInfo(bugId, conn, projectId);
			//更新bug_table
			String sql = new StringBuilder("update ").append(setDatabase(projectId))
									.append(".bug_Table set category_id = ?,severity = ?,priority = ?,handler_id = ?,reproducibility = ?,"+
											"summary = ?,alias = ?,deadline = ?,last_updated=?,fixed_in_version=? where id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, param.getInt("bug_table_category"));
			pstmt.setShort(2, Short.parseShort(param.getString("bug_table_severity")));
			pstmt.setShort(3, Short.parseShort(param.getString("bug_table_priority")));
			pstmt.setInt(4, param.getInt("bug_table_handler_id"));
			pstmt.setShort(5, Short.parseShort(param.getString("bug_table_reproducibility")));
			pstmt.setString(6, param.getString("bug_table_summary"));
			pstmt.setString(7, param.getString("bug_table_alias"));
			// An empty deadline string stores SQL NULL; any other value is converted by
			// StringUtil.getDbDate.
			if(!"".equals(param.getString("bug_table_deadline"))){
				pstmt.setDate(8, StringUtil.getDbDate(param.getString("bug_table_deadline")));
			} else {
				pstmt.setDate(8, null);
			}
			pstmt.setTimestamp(9, StringUtil.getNow());
			pstmt.setString(10, param.getString("fixed_in_version"));
			pstmt.setInt(11, bt.getId());
			pstmt.executeUpdate();
			//更新bug_text_table
			sql = new StringBuilder("update ").append(setDatabase(projectId))
								.append(".bug_text_table set description = ? where id = ?").toString();
			// The first statement is closed before the variable is reused, because the finally
			// block only closes whichever statement is held last.
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, param.getString("bug_text_table_description"));
			pstmt.setInt(2, bt.getBugTextId());
			pstmt.executeUpdate();
			//更新自定义字段
			updateCustomField(param, bt, conn);
			//保存历史记录
			BugHistoryRemark bhr = saveHistory(bugId, projectId, Integer.valueOf(param.getInt("userId")), param.getString("bug_text_table_remark"), param.getString("userName"), targetId, conn);
			saveUploadFile(bugId, param.getString("bugfiletableId"), projectId, conn);		
			
			
			// Committing before mailing means a mail failure cannot undo the saved changes.
			conn.commit();
			//发邮件
			int handler_id = param.getInt("bug_table_handler_id");//修改后的当前处理人
			int current_id = param.getInt("userId");//当前用户
			int reporter_id = bt.getReporterId();//bug的报告人
			// The same id can appear more than once, for example when the current user is also the
			// reporter.
			int[] persons = {current_id, handler_id, reporter_id};
			try{
				SenderMail.getInstance().addMailInfo(projectId, Integer.valueOf(param.getInt("userId")), bhr, persons, bt);
			} catch (Exception e){
				log.error(new StringBuilder("邮件接收失败：").append(e.getMessage()).toString());
			}
			// bt was read before the update, so only alias and handler are refreshed here;
			// summary, severity and the other fields still hold their earlier values.
			bt.setAlias(param.getString("bug_table_alias"));
			bt.setHandlerId(param.getInt("bug_table_handler_id"));
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return bt;
	}

	/**
	 * Builds one UPDATE with one column per array entry. For example, entries with fieldId 3 and 7
	 * give "set value3=?,value7=? where bug_id=? and project_id = ?", with their values bound at 1
	 * and 2, the bug id at 3 and the project id at 4. A null or empty array returns without
	 * running any statement.
	 */
	private void updateCustomField(JSONObject param, BugTable bt, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		JSONArray fieldArr = param.getJSONArray("field");
		if(fieldArr == null || fieldArr.size() == 0)return;
		try{
			StringBuffer sql = new StringBuffer().append("update ").append(setDatabase(bt.getProjectId())).append(".custom_field_value_table set ");
			for(int i = 0;i < fieldArr.size(); i++){
				JSONObject json = fieldArr.getJSONObject(i);
				if(i > 0){
					sql.append(",");
				}
				// The column name is built from fieldId through getInt, so only a number ends up
				// in the name.
				sql.append("value").append(json.getInt("fieldId")).append("=?");
			}
			sql.append(" where bug_id=? and project_id = ?");
			log.info(sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			for(int i = 0;i < fieldArr.size(); i++){
				pstmt.setString(i + 1, fieldArr.getJSONObject(i).getString("fieldValue"));
			}
			// The two positions after the field values hold the key columns, so they shift with
			// the array size.
			pstmt.setInt(fieldArr.size() + 1, bt.getId());
			pstmt.setInt(fieldArr.size() + 2, bt.getProjectId());
			pstmt.execute();
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * Inserts the history row on its own connection and commits before mailing. The handler and
	 * reporter come from the passed BugTable, not from a fresh read.
	 */
	@Override
	public void saveHistory(BugTable bt, Integer projectId, Integer userId,
			String remark, String userName, Integer activityId) throws SQLException {
		Session session = null;
		Connection conn = null;
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			BugHistoryRemark bhr = saveHistory(bt.getId(), projectId, userId, remark, userName, activityId, conn);
			conn.commit();
			//发邮件
			int handler_id = bt.getHandlerId();//当前处理人
			int current_id = userId;//当前用户
			int reporter_id = bt.getReporterId();//bug的报告人
			int[] persons = {current_id, handler_id, reporter_id};
			try{
				SenderMail.getInstance().addMailInfo(projectId, userId, bhr, persons, bt);
			} catch (Exception e){
				log.error(new StringBuilder("邮件接收失败：").append(e.getMessage()).toString());
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(null, null, conn, session);
		}
		
	}
	
	/**
	 * Looks up the status name for id in the status table where workflowid equals bugId, falling
	 * back to an empty string when no row matches. It then reads the user's names and inserts one
	 * history row.
	 */
	public BugHistoryRemark saveHistory(Integer bugId, Integer projectId, Integer userId, String remark, String userName, int id, Connection conn) throws SQLException {
		BugHistoryRemark bhr = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			String newStatus = "";
			
			String sql = new StringBuilder("select name from ").append(setDatabase(projectId)).append(".status where id=").append(id).append(" and workflowid=").append(bugId).toString();
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			if(rset.next()){
				newStatus = rset.getString(1);
			}
			String username = "";
			String realname = "";
			//查出用户名称
			rset.close();
			pstmt.close();
			// User names always come from the fixed testcenter schema, not from the project
			// schema.
			pstmt = conn.prepareStatement(new StringBuilder("select username,realname from testcenter.user_table where id=").append(userId).toString());
			rset = pstmt.executeQuery();
			if(rset.next()){
				username = rset.getString("username");
				realname = rset.getString("realname");
			}
			//保存历史记录
			rset.close();
			pstmt.close();
			sql = new StringBuilder("insert into ").append(setDatabase(projectId)).append(".bug_history_remark (username,bug_id,date_modified,newstatus,remark,project_id) values(?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sql);
			// The stored name has the form realname【username】, for example "Dev【dev1】". A null
			// realname becomes the text "null" through String.valueOf.
			pstmt.setString(1, new StringBuilder(String.valueOf(realname)).append("【").append(username).append("】").toString());
			pstmt.setInt(2, bugId);
			pstmt.setTimestamp(3, StringUtil.getNow());
			pstmt.setString(4, newStatus);
			pstmt.setString(5, remark);
			pstmt.setInt(6, projectId);
			pstmt.execute();
			bhr = new BugHistoryRemark();
			bhr.setBugId(bugId);
			// The returned record takes its date from StringUtil.getNow1 rather than the timestamp
			// bound for the insert, and its username holds only the login name.
			bhr.setDateModified(StringUtil.getNow1());
			bhr.setProjectId(projectId);
			bhr.setRemark(remark);
			bhr.setUsername(username);
			bhr.setNewStatus(newStatus);
		} catch (SQLException ex) {
			throw ex;
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return bhr;
	}
	
	/**
	 * bugfileId is a semicolon-separated list of file-table ids. For example, "12;15" gives "where
	 * id in (?,?)" with the bug id at 1, 12 at 2 and 15 at 3, and "12;" splits to just "12". An
	 * empty string does nothing. A part that is not a number throws before the update runs, and
	 * the exception is logged and rethrown.
	 */
	private void saveUploadFile(Integer bugId, String bugfileId, Integer projectId,
			Connection conn) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			//保存上传文件
			if(!"".equals(bugfileId)){
				String[] bugfileIdG = bugfileId.split(";");
				StringBuffer bugfileSql = new StringBuffer();
				bugfileSql.append("update ").append(setDatabase(projectId)).append(".bug_file_table set bug_id = ? where id in (");
				for(int i = 0; i < bugfileIdG.length; i++){
					bugfileSql.append("?,");
				}
				// Removes the trailing comma left by the placeholder loop.
				bugfileSql.deleteCharAt(bugfileSql.length()-1).append(")");
				System.out.println(new StringBuilder("...............bugfileSql:").append(bugfileSql.toString()).toString());
				pstmt = conn.prepareStatement(bugfileSql.toString());
				pstmt.setInt(1, bugId);
				for(int i = 0; i < bugfileIdG.length; i++){
					pstmt.setInt(i + 2, Integer.parseInt(bugfileIdG[i].trim()));
				}
				pstmt.execute();
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		
	}

	/**
	 * Loads the bug and its text through Hibernate, copies the request values onto them and resets
	 * platform, os, osBuild and fixedInVersion to empty, eta to 0 and cc_id to "0". When no bug
	 * row exists, session.get returns null, nothing is updated and null is returned. A
	 * SQLException or ParseException rolls the transaction back and is rethrown wrapped in a
	 * RuntimeException.
	 */
	@Override
	public BugTable saveModify(Integer bugId,JSONObject param) {
		Session session = null;
		Transaction tx = null;
		BugTable bt = null;
		try {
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
						if(!"".equals(param.getString("bug_table_deadline"))){
							bt.setDeadline(StringUtil.getDbDate(param.getString("bug_table_deadline")));
						} else {
							bt.setDeadline(null);
						}
						bt.setHandlerId(param.getInt("bug_table_handler_id"));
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
					// 更改自定义字段
					if(bt != null){
						// Custom field values are written through the session's JDBC connection,
						// using the unqualified table.
						updateCustomField(session, param, bt);
					}
				} catch (SQLException e) {
					tx.rollback();
					log.error(new StringBuilder("保存历史记录失败：").append(e.getMessage()).toString());
					throw new RuntimeException(e);
				} catch (ParseException e) {
					tx.rollback();
					log.error(new StringBuilder("时间转换失败：").append(e.getMessage()).toString());
					throw new RuntimeException(e);
				}
			if(!tx.wasRolledBack()){
				tx.commit();
			}
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return bt;
	}
	
	/**
	 * History, the last-updated stamp and file links share one transaction. Any exception inside
	 * it rolls back, is printed and rethrown.
	 */
	@Override
	public void saveHistory(Integer bugId,JSONObject param, int userId, int id){
		Session session = null;
		Transaction tx = null;
		BugHistoryRemark bhr = null;
		BugTable bt = null;
		// projectId is read before the session opens, so a missing key fails before any
		// transaction starts.
		int projectId = param.getInt("projectId");
		try {
				session = HibernateSessionFactory.getSession();
				tx = session.beginTransaction();
				
				//根据用户主键获取用户并封装
				UserTable ut = (UserTable)session.get(UserTable.class, userId);
				List statuslist = session.createSQLQuery("select * from status where id="+id+" and workflowid="+bugId).list();
				
				//保存历史记录
					bhr = new BugHistoryRemark();
					bhr.setBugId(bugId);
					bhr.setDateModified(StringUtil.getNow1());
					bhr.setProjectId(projectId);
					bhr.setRemark(param.getString("bug_text_table_remark"));
					bhr.setUsername(ut.getUsername());
					// Each status row comes back as an Object[] and its third column is taken as
					// the status name. An empty result stores an empty status.
					bhr.setNewStatus(statuslist==null||statuslist.isEmpty()?"":((Object[])statuslist.get(0))[2].toString());
					session.save(bhr);
				bt = (BugTable) session.get(BugTable.class, bugId);
				bt.setLastUpdated(new Date()); 
				session.update(bt);
				// Flushing here sends the history insert and the bug update before the native file
				// query runs.
				session.flush();
				//保存上传文件
				String bugfileId = param.getString("bugfiletableId");
				if(!"".equals(bugfileId)){
					String[] bugfileIdG = bugfileId.split(";");
					StringBuffer bugfileSql = new StringBuffer();
					bugfileSql.append("select * from bug_file_table where id in (");
					for(int i = 0; i < bugfileIdG.length; i++){
						bugfileSql.append("?,");
					}
					bugfileSql.deleteCharAt(bugfileSql.length()-1).append(")");
					System.out.println(new StringBuilder("...............bugfileSql:").append(bugfileSql.toString()).toString());
					// Matching file rows are loaded as entities and their bug id is reassigned.
					// Hibernate positional parameters start at 0, unlike the JDBC ones above, so
					// "12;15" binds 12 at 0 and 15 at 1.
					SQLQuery query = session.createSQLQuery(bugfileSql.toString()).addEntity(BugFileTable.class);
					for(int i = 0; i < bugfileIdG.length; i++){
						query.setInteger(i, Integer.parseInt(bugfileIdG[i].trim()));
					}
					List list = query.list();//根据主键获取上传文件
					if(list != null){
						for(int j = 0; j < list.size(); j++){
							//将上传文件关联到当前bug
							BugFileTable tmp = (BugFileTable)list.get(j);
							tmp.setBugId(bt.getId());
							session.saveOrUpdate(tmp);
						}
						session.flush();
					}
				}
			tx.commit();
		} catch (Exception ex) {
			if (tx != null) {
				tx.rollback();
			}
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} finally {
			if (session != null) {
				session.close();
			}
		}
		//发邮件
		int handler_id = param.getInt("bug_table_handler_id");//修改后的当前处理人
		int current_id = param.getInt("userId");//当前用户
		int reporter_id = bt.getReporterId();//bug的报告人
		int[] persons = {current_id, handler_id, reporter_id};
		try{
			SenderMail.getInstance().addMailInfo(projectId, userId, bhr, persons, bt);
		} catch (Exception e){
			log.error(new StringBuilder("邮件接收失败：").append(e.getMessage()).toString());
		}
	}
	/**
	 * 修改bug时更改自定义字段
	 * @param session
	 * @param param
	 * @param bt
	 * @throws SQLException
	 */
	private void updateCustomField(Session session, JSONObject param, BugTable bt) throws SQLException {
			Connection conn = null;
			PreparedStatement pstmt = null;
			JSONArray fieldArr = param.getJSONArray("field");
			if(fieldArr == null || fieldArr.size() == 0)return;
			try{
				conn = session.connection();
				StringBuffer sql = new StringBuffer().append("update custom_field_value_table set ");
				for(int i = 0;i < fieldArr.size(); i++){
					JSONObject json = fieldArr.getJSONObject(i);
					if(i > 0){
						sql.append(",");
					}
					sql.append("value").append(json.getInt("fieldId")).append("=?");
				}
				sql.append(" where bug_id=? and project_id = ?");
				log.info(sql.toString());
				pstmt = conn.prepareStatement(sql.toString());
				for(int i = 0;i < fieldArr.size(); i++){
					pstmt.setString(i + 1, fieldArr.getJSONObject(i).getString("fieldValue"));
				}
				pstmt.setInt(fieldArr.size() + 1, bt.getId());
				pstmt.setInt(fieldArr.size() + 2, bt.getProjectId());
				pstmt.execute();
			} finally {
				if(pstmt != null) pstmt.close();
				if(conn != null) conn.close();
			}
	}

	/**
	 * 更新缺陷信息
	 */
	@SuppressWarnings("rawtypes")
	public void updateBuginfo(Integer bugId, Integer projectId, Integer targetId, JSONObject param) throws Exception {
		// Uses the same one-connection pattern as saveModifyInfo, but against unqualified tables.
		// It sets category, fk_case_id and fk_cycle_id, leaves handler and summary alone, and
		// sends no mail.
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
			// A fk_case_id of "0" is stored as an empty string; any other value is stored as
			// given.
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

			// An empty remark commits the three updates and returns early, skipping both history
			// and file linking. For example, remark "" with bugfiletableId "12" leaves file 12
			// unlinked.
			if(param.getString("bug_text_table_remark").equals("")){
			    conn.commit();
			    return;
			}
			//增加类型，取状态
			saveHistory(bugId, projectId, param.getInt("userId")
					, param.getString("bug_text_table_remark")
					, param.getString("userName"), targetId, conn, 1,"");
			// Files are linked only on the remark path, inside the same transaction as the history
			// row.
			saveUploadFile(bugId, param.getString("bugfiletableId"), projectId, conn);
			conn.commit();

		}finally{
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * Finds the column that holds the custom field with the fixed label in the query and writes
	 * hangdesc into it for this bug. For example, a column_seq of 5 targets "value5". When no
	 * field matches it returns without updating, and the finally block still closes everything. A
	 * SQLException is logged and not rethrown.
	 */
	public void saveHangdesc(Integer bugId, Integer projectId, String hangdesc) {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select column_seq from custom_field_table a inner join custom_field_project_table b on b.field_id = a.id where name ='挂起原因'";
		String column = "";
		try {
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			if (rs.next()) {
				// Only the first matching row is used, so the column name is appended at most
				// once.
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

    /**
     * An empty list returns at once without opening a session. For ids [4,9] the filter reads
     * "project_id = P and ( id=4 or id=9)". Ids with no row are simply missing from the result,
     * and only status and id are filled in, although more columns are selected.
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
	 * Reads login_id and user_name from sys_user and stores them as login【name】, the reverse order
	 * of the other JDBC saveHistory overload. When type is 1, the stored new-status column gets
	 * the fixed label, while the returned record still carries the newStatus argument.
	 */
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

			rset.close();
			pstmt.close();
			String sql = "insert into bug_history_remark (username,bug_id"
				+ ",date_modified,newstatus,remark,project_id) values(?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, username + "【" + realname + "】");
			pstmt.setInt(2, bugId);
			pstmt.setTimestamp(3, StringUtil.getNow());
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
	
}
