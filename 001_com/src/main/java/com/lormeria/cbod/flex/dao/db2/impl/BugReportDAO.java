/*
 * Saves new bug reports, with their description text, custom field values and attachment links,
 * into per-project database schemas, and answers lookups about bugs, attachments, history, users,
 * roles and project settings. A submission goes through saveBug or saveBugInfo: a per-project
 * number is reserved through the system DAO first. The text row, bug row, custom values and
 * attachment links are then written on one connection with auto-commit off and committed together.
 * After commit a mail is queued, and once the connection is released a workflow is created for the
 * bug and its first activity submitted, outside that transaction. Helpers that take a Connection
 * neither commit nor close it, leaving that to the caller.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IBugReportDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.cbod.sessionbean.WorkflowBean;
import com.norvono.webteller.mailserver.SenderMail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.rennotra.engine.Engine;
import org.rennotra.engine.SimpleWorkflow;
import java.sql.Timestamp;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;

/**
 * Uses setDatabase, DefaultSchema.getDatabase, openSession, closeSession and getBugInfo, which are
 * not declared here and so come from the BugManageDAO hierarchy or other classes. Most SQL picks
 * its schema from the project id through those helpers.
 */
public class BugReportDAO extends com.lormeria.cbod.flex.dao.mysql.impl.BugManageDAO implements IBugReportDAO {

	static Logger log = Logger.getLogger(BugReportDAO.class);
	/**
	 * Taken once per instance from the factory. Every use in this class is increaseTranIndex,
	 * which reserves the number stored in bug_new_id.
	 */
	private final ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
	
	/**
	 * @throws SQLException
	 * @category 将缺陷描述内容保存到缺陷描述表
	 */ 
	private int saveBugText(Connection conn , Integer projectId , String desc1, String desc2) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int pkId = 0;
		try {
			// Inserts one text row: desc1 goes to description, desc2 to additional_information,
			// and steps_to_reproduce is always stored as an empty string. Runs on the caller's
			// connection, so it commits or rolls back with the rest of the submission.
			String sql = "insert into " + setDatabase(projectId) + 
			".bug_text_table (description,steps_to_reproduce,additional_information) values (?, '',?)";
			pstmt = conn.prepareStatement(sql , Statement.RETURN_GENERATED_KEYS);
			pstmt.setString(1, desc1);
			pstmt.setString(2, desc2);
			pstmt.execute();
			rset = pstmt.getGeneratedKeys();
			// When the driver returns no generated key, 0 is returned, and the bug row will then
			// carry bug_text_id 0.
			if(rset.next()){
				pkId = rset.getInt(1);
			}
		} catch (SQLException ex) {
			throw ex;
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return pkId;
	}
	
	/**
	 * @param bug bug对象
	 * @param conn 连接
	 * @return 始终为 false
	 * @throws SQLException 
	 */
	@SuppressWarnings("static-access")
	public boolean addbugInfo(BugTable bug, Connection conn , Integer projectId) throws Exception 
	{
		boolean flag = false;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try 
		{
			log.debug(".............bugNewId:.." + bug.getBugnewid());
			log.debug("*********************************");
			log.debug("..................缺陷名称："+bug.getAlias());
			log.debug("*********************************");
			
			// Parameter index advanced by every setter, so the setters below must follow the
			// column list exactly: 33 columns against 33 placeholders (9 + 10 + 10 + 4). Adding a
			// column means adding a placeholder and a setter at the same position.
			int i = 1;
			StringBuffer sql = new StringBuffer();
			// 插入
			sql.append("insert into ").append(setDatabase(projectId))
			.append(".bug_table (")
			.append("project_id,reporter_id,handler_id,duplicate_id,priority,severity,reproducibility")
			.append(",status,resolution,projection,category,date_submitted,last_updated,eta,bug_text_id")
			.append(",os,os_build,platform,version,fixed_in_version,build,profile_id,view_state,summary")
			.append(",sponsorship_total,sticky,cc_id,deadline,alias,category_id")
			.append(",bug_new_id,fk_case_id,fk_cycle_id)").append(" values (")
			.append("?,?,?,?,?,?,?,?,?")
			.append(",?,?,?,?,?,?,?,?,?,?")
			.append(",?,?,?,?,?,?,?,?,?,?")
			.append(",?,?,?,?)");

			pstmt = conn.prepareStatement(sql.toString() , Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(i++, bug.getProjectId());
			pstmt.setInt(i++, bug.getReporterId());
			pstmt.setInt(i++, bug.getHandlerId());
			pstmt.setInt(i++, bug.getDuplicateId());
			pstmt.setShort(i++, bug.getPriority());
			pstmt.setShort(i++, bug.getSeverity());
			pstmt.setShort(i++, bug.getReproducibility());
			pstmt.setShort(i++, bug.getStatus());
			pstmt.setShort(i++, bug.getResolution());
			pstmt.setShort(i++, bug.getProjection());
			pstmt.setString(i++, bug.getCategory());
			

			// Submission and last-update times come from StringUtil.getNow at insert time, not
			// from the bug object.
			pstmt.setTimestamp(i++, StringUtil.getNow()); //date_submitted
			pstmt.setTimestamp(i++, StringUtil.getNow()); //last_updated
			pstmt.setShort(i++, bug.getEta());
			pstmt.setInt(i++, bug.getBugTextId());
			pstmt.setString(i++, bug.getOs());
			pstmt.setString(i++, bug.getOsBuild());
			pstmt.setString(i++, bug.getPlatform());
			pstmt.setString(i++, bug.getVersion());
			pstmt.setString(i++, bug.getFixedInVersion());
			pstmt.setString(i++, bug.getBuild());
			pstmt.setInt(i++, bug.getProfileId());
			pstmt.setShort(i++, bug.getViewState());
			pstmt.setString(i++, bug.getSummary());
			pstmt.setInt(i++, bug.getSponsorshipTotal());
			pstmt.setShort(i++, bug.getSticky());
			pstmt.setString(i++, bug.getCc_id());
			

			// A null or empty deadline string stores SQL NULL. Any other string is converted by
			// StringUtil.getNowDate into the date value that is bound.
			if(bug.getDeadline() != null && !"".equals(bug.getDeadline())) {
				pstmt.setDate(i++, StringUtil.getNowDate(bug.getDeadline())); //deadline
			} else {
				pstmt.setDate(i++, null);
			}
			
			pstmt.setString(i++, bug.getAlias()); //alias
			pstmt.setInt(i++, bug.getCategoryId());
			pstmt.setInt(i++, bug.getBugnewid());
			pstmt.setString(i++, bug.getCaseId());
			// The cycle id is stored between hash marks, e.g. cycle 7 becomes "#7#".
			pstmt.setString(i++, "#" + bug.getCycleId() + "#");
			
			pstmt.execute();
			// Writes the generated primary key back into the bug. Both save paths read bug.getId()
			// afterwards for the custom-field insert, the attachment links, the activity-id
			// update, the result object and the workflow.
			rset = pstmt.getGeneratedKeys();
			if(rset.next()){
				bug.setId(rset.getInt(1));
			}
			
		} 
		catch (Exception ex) 
		{	
			// Logged and rethrown unchanged, so the caller decides whether to roll back.
			log.error(ex.getMessage());
			throw ex;
		}
		finally {
			closeSession(rset, pstmt, null, null);
		}
		return flag;
	}
	
	/**
	 * @throws SQLException 
	 * @category 将该缺陷所关联的附件，所对应的缺陷id添加到缺陷附件表中
	 */
	public void addbugFile(int bugId, Connection conn, Object bugfiletableId , Integer projectId) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			// Accepts JSON text or a JSON-convertible object. Each element must carry an id, e.g.
			// [{"id":5},{"id":9}] links attachment rows 5 and 9 to the new bug.
			if (bugfiletableId != null && !"".equals(bugfiletableId)) {
				JSONArray jsonArr = JSONArray.fromObject(bugfiletableId);
				if (jsonArr != null && jsonArr.size() > 0) {
					StringBuilder sql = new StringBuilder("update ").append(setDatabase(projectId)).append(".bug_file_table set bug_id = ? where id = ?");
					pstmt = conn.prepareStatement(sql.toString());
					for (int i = 0; i < jsonArr.size(); i++) {
						JSONObject json = jsonArr.getJSONObject(i);
						pstmt.setInt(1, bugId);
						pstmt.setInt(2, json.getInt("id"));
						// One update per element, all sent in a single batch. An empty array
						// prepares no statement at all.
						pstmt.addBatch();
					}
					pstmt.executeBatch();
				}
			} 
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * 把缺陷的动态字段保存到动态字段值表
	 * @param conn	database connection
	 * @param bugId	which bug the field value belong to
	 * @param customfield
	 * @throws SQLException
	 */
	public void addFieldValue(Connection conn, int bugId, Object customfield , Integer projectId) throws SQLException {
		PreparedStatement ps = null;
		try {
			if (customfield != null && !"".equals(customfield)) {
				JSONArray fieldArr = JSONArray.fromObject(customfield);
				HashMap<Integer, String> colValueList = setColValue(conn, fieldArr , projectId);
	
				// The column list always names bug_id, project_id and all 50 value columns, so the
				// statement has 52 placeholders whatever the number of submitted fields.
				String sql = "insert into " + setDatabase(projectId) +
						".custom_field_value_table(bug_id,project_id";
				for (int i = 1; i <= 50; i++)
					sql += ",value" + i;
				sql += ") values(?,?";
				for (int i = 0; i < 50; i++)
					sql += "," + "?";
				sql += ")";
	
				ps = conn.prepareStatement(sql);
	
				int index = 1;
				if (fieldArr.isArray()) {
					ps.setInt(index++, bugId);
					ps.setInt(index++, projectId);
					// Value column n receives the map entry for column_seq n, or null when no
					// submitted field maps to that sequence. For example a map of {3:"x"} fills
					// value3 and leaves the other 49 columns null.
					for (int i = 0; i < 50; i++)
						ps.setString(index++, colValueList.get(i + 1));
				}
				ps.execute();
			} 
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
	}

	/**
	 * 根据动态字段列表和项目id，将每个动态字段和数据库所需字段一一对应存储
	 * @param conn
	 * @param fieldArr
	 * @return
	 * @throws SQLException
	 */
	public HashMap<Integer, String> setColValue(Connection conn, JSONArray fieldArr , Integer projectId) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap<Integer, String> colValueList = new HashMap<Integer, String>();
		try { 
			String sql = "select field_id,project_id,column_seq from " + setDatabase(projectId)
					+ ".custom_field_project_table where project_id = ?";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			// For each field configured for the project, the submitted array is scanned for a
			// matching fieldId, and that row's column_seq is mapped to the element's fieldValue.
			// Example: field_id 12 at column_seq 3 with {"fieldId":12,"fieldValue":"x"} gives
			// {3:"x"}. Submitted fields that are not configured for the project are ignored, and a
			// fieldId sent twice keeps the later element's value.
			while (rs.next()) {
				for (int i = 0; i < fieldArr.size(); i++) {
					JSONObject obj = fieldArr.getJSONObject(i);
					// Each element needs a fieldId, and a matching element also needs a
					// fieldValue, otherwise json-lib throws while reading it.
					if (obj.getInt("fieldId") == rs.getInt("field_id"))
						colValueList.put(rs.getInt("column_seq"), obj
								.getString("fieldValue"));
				}
			}
		} finally {
			closeSession(rs, ps, null, null);
		}

		return colValueList;
	}
	/**
	 * 添加缺陷活动
	 * @param userId 提交缺陷的用户id
	 * @param workflowTempId 工作流模板id
	 * @param bugId 新缺陷的id
	 * @param roleId 该项目下的角色id
	 * @param projectId 项目的id
	 * @throws Exception
	 */
	private void addBugActivity(Integer userId ,Integer workflowTempId , 
			Integer bugId , Integer roleId , Integer projectId) throws Exception {
		log.debug("workflowTmpID = " + workflowTempId.intValue());
		try {
			if(workflowTempId == 0){
				String tempId  = workflowTempId.toString();
				if(tempId==null|| tempId=="") {
					workflowTempId=1;
				}else {
					workflowTempId=Integer.parseInt(tempId);
				}
			}
			// Runs after the bug rows are committed. It creates a workflow keyed by the bug id
			// from the template, opens it for the reporter with the given role, and submits
			// activity 1.
			Engine engine = Engine.getInstance();
			log.info("create workflow using templete ID[" + workflowTempId + "]");
			// When createWorkflow returns false, nothing else happens: no activity is opened and
			// no status is saved.
			if (engine.createWorkflow(bugId, workflowTempId , projectId)) {
				log.debug("get workflow by ID[" + bugId + "]");
				SimpleWorkflow sw = engine.getWorkflow(bugId,projectId);
				log.info("open workflow by userID[" + projectId + "]");
				sw.open(userId, 1, roleId , projectId);
				log.info("submit activity 1 by userID[" + userId + "]");
				sw.submitActivity(userId, 1 , projectId);
				//添加工作流成功之后才保存工作流状态和活动，否则不进行保存。
				WorkflowBean wfBean = new WorkflowBean();
				wfBean.setBugId(bugId);
				wfBean.setCurrentActId(1);
				wfBean.setCurrentStatusId(1);
				// Records current activity 1 and status 1 for the bug, alongside the activity id 1
				// that updateCurrActivityID wrote into sponsorship_total.
				wfBean.saveCurrentActivityAndStatus(projectId,"");
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 邮件提醒
	 * @param userName
	 * @param bug
	 */
	@SuppressWarnings("static-access")
	private void sendMail(String userName , BugTable bug , String lang) {
		try {
			BugHistoryRemark hr = getBugHistoryRemark(bug, userName , lang);
			// The reporter and handler ids are passed as the persons list for SenderMail, with the
			// reporter id also given as the second argument.
			int[] persons = { bug.getReporterId(), bug.getHandlerId() };
			SenderMail.getInstance().addMailInfo(bug.getProjectId(), bug.getReporterId(), hr, persons, bug);
		} catch (Exception e) {
			// A mail failure is only logged, so it does not fail the save that has already been
			// committed.
			log.debug(e.getMessage());
			log.error("缺陷邮件提交失败！");
		}
	}
	
	/**
	 * @category 保存缺陷：提交缺陷，提交缺陷描述，提交附件，以及缺陷的工作流活动
	 */
	@Override
	public JSONObject saveBug(BugTable bug , Integer workflowTempId , String description 
			, String description1 , Object customfield , Object bugfiletableId , String userName , Integer roleId , String lang) throws Exception {

		// Starts as success. Only an exception from saveBugInfo sets flag to false and adds
		// errorInfo, so callers always get a result object rather than an exception.
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			saveBugInfo(bug , workflowTempId , description, description1, customfield, bugfiletableId , userName , roleId , lang);
			// Holds the key that addbugInfo set from the generated keys.
			returnInfo.put("bug_table_id", bug.getId());
		}catch (Exception ex) {
			ex.printStackTrace();
			returnInfo.put("flag", false);
			if(ex.getMessage() == "bug_code_exist") {
				returnInfo.put("errorInfo", "bug_code_exist");
			} else {
				returnInfo.put("errorInfo", "bug_report_error");
			}
		} 
		
		return returnInfo;
	}
	
	/**
	 * @throws Exception 
	 * @throws SQLException
	 * @category 保存缺陷，包括缺陷信息，缺陷描述，动态字段，附件信息，以及更新缺陷的活动状态
	 */
	public synchronized void saveBugInfo(BugTable bug , Integer workflowTempId , String description 
			, String description1 , Object customfield , Object bugfiletableId , String userName , Integer roleId , String lang) throws Exception {
		// Synchronized on this DAO instance, so concurrent submissions through the same instance
		// run one at a time, including the duplicate-code check and the number reservation.
		Session session = null;
		Connection conn = null;
		try {	
			//提交缺陷时，判断缺陷编号是否存在，存在的话抛出异常
			if(bug.getViewState() == 1 && bug.getOs() != null && !"".equals(bug.getOs())) {
				// The check runs only when view_state is 1 and os is non-empty. It uses its own
				// session before any row is written, so throwing bug_code_exist here leaves
				// nothing to roll back.
				boolean bugCodeIsExist = checkBugCodeIsExist(bug);
				if(bugCodeIsExist){
					throw new Exception("bug_code_exist");
				}
			}
			//事务索引取得新缺陷的id号
			int bugnewid = sysdao.increaseTranIndex("bug_table", bug.getProjectId());
			// The number is reserved before the connection below is opened, so it is not part of
			// that transaction.
			bug.setBugnewid(bugnewid);
			
			//build 为 "0" 时，将新缺陷的id号作为缺陷编号(os)
			if("0".equals(bug.getBuild())) {
				// E.g. bugnewid 42 makes os "42".
				bug.setOs(bugnewid + "");
			}
			
			session = openSession();
			conn = session.connection();	
			// With auto-commit off, the text, bug, custom-field, attachment and activity-id writes
			// commit together. When an SQLException occurs they are rolled back together.
			conn.setAutoCommit(false);
			// The text row goes first because its key must be on the bug before addbugInfo writes
			// bug_text_id.
			int  bugTextId = saveBugText(conn , bug.getProjectId() , description , description1);
			bug.setBugTextId(bugTextId);
			// Sets bug.id, which every following step uses.
			this.addbugInfo(bug , conn , bug.getProjectId());	
			//若新增了缺陷动态字段，则在此插入数据到自定义字段表
			if (customfield != null && !"".equals(customfield))
				this.addFieldValue(conn, bug.getId(), customfield , bug.getProjectId());
			//更新缺陷的附件文件
			if (bugfiletableId != null && !"".equals(bugfiletableId))
				addbugFile(bug.getId(), conn, bugfiletableId , bug.getProjectId());
			this.updateCurrActivityID(bug.getId(), 1 , bug.getProjectId(), conn);
			
			conn.commit();
			// 提交成功之后进行邮件提醒
			sendMail(userName , bug , lang);
		}catch (SQLException ex) 
		{	
			if (conn != null) {
				conn.rollback();
			}
			ex.printStackTrace();
			throw ex;
		}
		finally
		{
			// The connection and session are released before the workflow step.
			closeSession(null, null, conn, session);
		}
		//更新缺陷活动 .
		this.addBugActivity(bug.getReporterId(), workflowTempId, bug.getId(),roleId,bug.getProjectId());
	}
	
	/**
	 * @category 检测缺陷编号是否存在
	 */ 
	private boolean checkBugCodeIsExist(BugTable bt) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			// Opens its own session, separate from the connection that saveBugInfo opens later.
			session = openSession();
			conn = session.connection();
			String sql = "select id from " + DefaultSchema.getDatabase(bt.getProjectId()) +
					".bug_table where os = ? and view_state = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, bt.getOs());
			pstmt.setInt(2, bt.getViewState());
			rset = pstmt.executeQuery();
			// True when the first matching row has a positive id. An empty result gives false.
			if(rset.next()) {
				if (rset.getInt(1) > 0) {
					return true;
				}
			}
			return false;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}
	
	/**
	 * @throws Exception 
	 * @category 保存从页面获取的单一条件提交的bug
	 */
	public void saveBugInfoFromWeb(BugTable bug, Object bugfiletableId , Integer roleId , String lang) throws Exception {
		
		// Passes empty strings for description1, customfield and bugfiletableId, so saveBugInfo
		// skips the custom-field and attachment steps. The workflow template, description and
		// submitter name come from the bug object.
		this.saveBugInfo(bug, bug.getWorkflow(), bug.getDescription(), "", "", "", bug.getCreateName() , roleId , lang);
	}
	
	/**
	 * 获得提交缺陷历史的实例
	 * @param bt 被更改的缺陷的实例
	 * @param userName 更改属性的用户名
	 * @return 缺陷提交历史对象
	 */
	private BugHistoryRemark getBugHistoryRemark(BugTable bt, String userName , String lang) {
		BugHistoryRemark bhr = new BugHistoryRemark();
		bhr.setBugId(bt.getId());
		bhr.setUsername(userName);
		bhr.setDateModified(StringUtil.getNow1());
		// The new-status text is the localized string for key bugreportDao.new in the requested
		// language.
		bhr.setNewStatus(TCLang.getString("bugreportDao.new" , lang));
		bhr.setRemark(bt.getAlias());
		return bhr;
	}

	/**
	 * 提交缺陷之后，将当前活动id写入缺陷表的sponsorship_total字段。
	 * @param nBugId 缺陷id
	 * @param nCurrActivityId 活动id
	 * @param projectId 项目id
	 * @param conn 数据库连接
	 * @throws SQLException
	 */
	public void updateCurrActivityID(int nBugId, int nCurrActivityId , Integer projectId , Connection conn) throws SQLException {
		
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			// Both values are ints concatenated into the SQL, e.g. bug 15 and activity 1 give SET
			// sponsorship_total = 1 WHERE id = 15. Runs on the caller's connection and does not
			// commit.
			String sql = "UPDATE " + setDatabase(projectId) + ".bug_table SET sponsorship_total = "
					+ nCurrActivityId;
			sql += " WHERE id = " + nBugId;
			stmt.executeUpdate(sql);
		} finally {
			closeSession(null, stmt, null, null);
		}
	}
	
	/**
	 * 通过缺陷id获得list<BugFileTable>
	 */
	@Override
	public List<BugFileTable> getBugFileList(Integer bugId , Integer projectId) {  
		
		List<BugFileTable> bugFileList = null;
		
		String sql = "select * from " + setDatabase(projectId)
		+ ".bug_file_table where bug_id = ?";
		Session session = null;
		try {	
			session = HibernateSessionFactory.getSession();
			// Native SQL mapped onto BugFileTable entities. setInteger(0, …) binds the single ? by
			// its zero-based position. A bug without attachments gives an empty list.
			List list = session.createSQLQuery(sql).addEntity(BugFileTable.class).setInteger(0, bugId).list();
			bugFileList = list;
		} finally {
			closeSession(session);
		}
		return bugFileList;
	}
	
	/**
	 * @category 删除指定目录下没有对应缺陷的附件记录
	 */
	@Override
	public void deleteBugFileList(String timePath , Integer projectId) {
		Session session = null;
		Connection conn = null;
		
		PreparedStatement pstmt = null;
		try {
			// Removes attachment rows in the given folder that still have bug_id 0, meaning no bug
			// save has linked them through addbugFile.
			String sql = "delete from " + setDatabase(projectId) +
					".bug_file_table where folder = ? and bug_id = 0";
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, timePath);
			pstmt.execute();
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * @category 获取缺陷修改历史                                                                           
	 */
	@Override
	public List<BugHistoryRemark> getBugModifyHistory(Integer bugId , Integer projectId) { 
		List<BugHistoryRemark> list = new ArrayList<BugHistoryRemark>(6);
		
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// Newest entries first. bugId is concatenated into the SQL, not bound.
			StringBuilder SQL = new StringBuilder("select username,date_modified,newStatus,remark from ")
				.append(setDatabase(projectId)).append(".Bug_History_Remark a where a.bug_Id=")
				.append(bugId).append(" order by date_modified desc");
			rset = stmt.executeQuery(SQL.toString());
			while (rset.next()) {
				BugHistoryRemark bhr = new BugHistoryRemark();
				bhr.setUsername(rset.getString("username"));
				bhr.setDateModified(rset.getString("date_modified"));
				bhr.setNewStatus(rset.getString("newStatus"));
				bhr.setRemark(rset.getString("remark"));
				list.add(bhr);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}
	
	/**
	 * 根据附件表的id删除该附件
	 */
	@Override
	public void deleteBugFile(Integer id , Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			// Auto-commit is turned off and the single delete is committed explicitly. A failure
			// propagates as SQLException.
			conn.setAutoCommit(false);
			StringBuilder sql = new StringBuilder("delete FROM ").append(setDatabase(projectId))
			.append(".bug_file_table where id = ?");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setInt(1, id);
			stmt.execute();
			conn.commit();
		} finally {
			closeSession(null, stmt, conn, session);
		}
	}

	/**
	 * 根据projectId获取统一的缺陷状态信息
	 */
	@Override
	public JSONArray getBugStatusInfo(Integer projectId) throws SQLException {
		JSONArray returnObj = new JSONArray();
		Session session = null;
		Connection con = null;
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			con = session.connection();
			// One {"name": tx_desc} object per bug status entry in this project's schema. There is
			// no ORDER BY, so the order is whatever the database returns.
			String sql = "SELECT tx_desc FROM " + setDatabase(projectId) + ".tx_pklistmemo where plname = 'bug_table_status'";
			ps = con.prepareStatement(sql);
			rs = ps.executeQuery();
			
			JSONObject obj = null;
			while(rs.next()) {
				obj = new JSONObject();
				obj.put("name", rs.getString("tx_desc"));
				returnObj.add(obj);
			}
		} finally {
			closeSession(rs, ps, con, session);
		}
		return returnObj;
	}

	
	/**
	 * 缺陷重复提交报表
	 */
	@Override
	public JSONObject getBugreopenReport(int projectId , String status , int num , int startNum , int endNum) throws SQLException {
		JSONObject returnObj = new JSONObject();
		JSONArray caseArr = new JSONArray();
		Session session = null;
		Connection con = null;
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			session = openSession();
			con = session.connection();
			
			StringBuffer sql = new StringBuffer();
			// The inner query counts, per bug, the history rows whose newStatus equals the status
			// argument, and keeps bugs whose count lies between startNum and endNum inclusive.
			// With 2 and 5, for example, a bug with three matching rows is kept and one with a
			// single row is not. The outer join then adds the bug columns and that count as column
			// 20, num.
			sql.append("SELECT b.id,b.bug_new_id,b.alias,b.status,b.priority,b.severity" +
					",b.category,b.reproducibility,b.handler_id,b.date_submitted" +
					",b.last_updated,b.status,b.sponsorship_total,b.fk_case_id,b.summary" +
					",b.deadline,b.bug_text_id,b.reporter_id,b.status,bh.num from ").append(DefaultSchema.getDatabase(projectId))
					.append(".bug_table as b").append(" inner join (")
					.append("SELECT b.id,count(b.id) num from ").append(DefaultSchema.getDatabase(projectId))
					.append(".bug_table as b inner join ").append(DefaultSchema.getDatabase(projectId))
					.append(".bug_history_remark as bh on b.id = bh.bug_id where b.project_id = ? and bh.project_id = ? and bh.newStatus = ?" +
							" group by b.id having count(b.id) between ? and ?")
					.append(") bh on b.id = bh.id");
			ps = con.prepareStatement(sql.toString());
			int index = 1;
			ps.setInt(index++, projectId);
			ps.setInt(index++, projectId);
			ps.setString(index++, status);
			ps.setInt(index++, startNum);
			ps.setInt(index++, endNum);
			rs = ps.executeQuery();
			JSONObject obj = null;
			while(rs.next()) {
				obj = new JSONObject();
				obj.put("id", rs.getString(1));
				obj.put("bugnewid", rs.getString(2));
				obj.put("alias", rs.getString(3));
				obj.put("statusStr", rs.getString(4));
				obj.put("priority", rs.getString(5));
				obj.put("severity", rs.getString(6));
				obj.put("category", rs.getString(7));
				obj.put("reproducibility", rs.getString(8));
				obj.put("handleId", rs.getString(9));
				obj.put("dateSubmitted", StringUtil.getFormatDate(rs.getDate(10)));
				obj.put("lastUpdated", StringUtil.getFormatDate(rs.getDate(11)));
				obj.put("status", rs.getString(12));
				obj.put("activityId", rs.getString(13));
				obj.put("fk_case_id", rs.getString(14));
				obj.put("summary", rs.getString(15));
				obj.put("deadLine", StringUtil.getFormatShortDate(rs.getDate(16)));
				obj.put("bugTextId", rs.getString(17));
				obj.put("reportId", rs.getString(18));
				obj.put("handerId", obj.get("handleId"));
				// Column 19 is b.status again, so this put writes the same value over the status
				// key set from column 12.
				obj.put("status", rs.getString(19));
				obj.put("num", rs.getString(20));
				caseArr.add(obj);
			}
			returnObj.put("repetition_bug_arr", caseArr);
			
			/* 缺陷总数 */
			sql.delete(0, sql.length());
			sql.append("SELECT count(id) FROM ").append(setDatabase(projectId))
				.append(".bug_table where project_id = ?");
			// The first result set and statement are closed before ps and rs are reassigned,
			// leaving only the second pair for the finally block.
			closeSession(rs, ps, null, null);
			ps = con.prepareStatement(sql.toString());
			index = 1;
			ps.setInt(index, projectId);
			rs = ps.executeQuery();
			if(rs.next()) {
				// bugNum counts every bug of the project, not just those in the report.
				returnObj.put("bugNum", rs.getInt(1));
			}
		} finally {
			closeSession(rs, ps, con, session);
		}
		return returnObj;
	}

	/**
	 * 保存附件信息到数据库
	 */
	@Override
	public void saveBugFile(List<BugFileTable> list , Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			// Each entry becomes one batched insert with date_added set to now. bug_id comes from
			// the entry; rows stored with 0 are the ones addbugFile links later and
			// deleteBugFileList removes.
			String sql = "insert into " + setDatabase(projectId) + ".bug_file_table (bug_id,title,description,filename,folder,filesize,file_type,date_added ) values (?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			for(BugFileTable bft : list) {
				pstmt.setInt(1,bft.getBugId());
				pstmt.setString(2,bft.getTitle());
				pstmt.setString(3,bft.getDescription());
				pstmt.setString(4,bft.getFilename());
				pstmt.setString(5,bft.getFolder());
				pstmt.setLong(6,bft.getFilesize());
				pstmt.setString(7,bft.getFileType());
				pstmt.setTimestamp(8, StringUtil.getNow());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * 根据缺陷表的newId判断缺陷是否存在
	 * @param projectId
	 * @param bugNewId
	 * @return
	 */
	@Override
	public BugTable checkBugIsExist(int projectId ,int bugNewId ) {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		
		BugTable bt = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select * from " + DefaultSchema.getDatabase(projectId) + 
			".bug_table where project_id = ? and bug_new_id = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, projectId);
			stmt.setInt(2, bugNewId);
			rset = stmt.executeQuery();
			// Only the first match is turned into a BugTable, by getBugInfo. No match, or an
			// SQLException, gives null.
			if(rset.next()) {
				bt = getBugInfo(rset);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return bt;
	}

	/**
	 * 判断项目中是否存在同名的缺陷，如果有 则返回缺陷（BugTable）不存在则返回null
	 */
	@Override
	public BugTable checkBugNameIsExist(int projectId,String bugName ,int bugId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		
		BugTable bt = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select * from " + DefaultSchema.getDatabase(projectId) + 
			".bug_table where project_id = ? and alias = ? and id != ?";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, projectId);
			stmt.setString(2, bugName);
			stmt.setInt(3, bugId);
			rset = stmt.executeQuery();
			if(rset.next()) {
				bt = getBugInfo(rset);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return bt;
	}

	@Override
	public void addBugWorkflow(BugTable bug, Integer workflowTempId,Integer roleId) throws Exception {
		
	}

	@Override
	public void changeBugStatus(List<BugTable> bugList) throws Exception {
		
	}

	@Override
	public void deleteOldWorkflow(List<BugTable> bugList) {
		
	}

	/**
	 * Returns null. The three-argument overload further down runs the user query.
	 */
	public JSONArray loadUserByRole(Integer projectId, int accessLevel) throws SQLException {
		return null;
	}

	@Override
	public void resetBugActivity(Integer projectId, List<BugTable> bugList,int workflowTempId, int roleId) throws Exception {
		
	}
    

   /**
    * 提交缺陷信息
    * @param bug
    * @param description
    * @param customfield
    * @param bugfiletableId
    * @param userName
    * @throws SQLException
    */
    public synchronized JSONObject saveBug(BugTable bug,Integer workflowTempId,String description,String description1,Object customfield,Object bugfiletableId,String userName,String moduleId)
         throws Exception {
    	// Unlike the overload that takes a language, an SQLException becomes a flag-false result
    	// here and the workflow step is skipped. Other exceptions propagate to the caller.
    	JSONObject returnInfo = new JSONObject();
    	returnInfo.put("flag", true);
        Session session = null;
        Connection conn = null;
        // The number is reserved outside the try, before any connection is opened.
        int bugnewid = sysdao.increaseTranIndex("bug_table", bug.getProjectId());
        bug.setBugnewid(bugnewid);
          try {
            session = this.openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            int bugTextId = this.saveBugText(conn,bug.getProjectId(),description,description1);
            bug.setBugTextId(bugTextId);             
            //提交的缺陷添加到缺陷表                   
            this.addbugInfo(bug,conn,bug.getProjectId());
            if(customfield!=null&&!"".equals(customfield)){
            	// Uses the template-based addFieldValue overload, so moduleId must parse as an
            	// int.
            	addFieldValue(conn, bug.getId(),customfield, bug.getProjectId(),Integer.parseInt(moduleId));
            }
            if(bugfiletableId!=null&&!"".equals(bugfiletableId)){
                  addbugFile(bug.getId(),conn,bugfiletableId, bug.getProjectId());
            }
            //设置缺陷记录状态
            this.updateCurrActivityID(bug.getId(), 1, bug.getProjectId(), conn);
            conn.commit();	
            returnInfo.put("bug_table_id", bug.getId());
            // Both the database key and the per-project number go back to the caller.
            returnInfo.put("bug_new_id", bug.getBugnewid());
            sendMail(userName,bug);
        } catch (SQLException ex) {
        	log.error(ex.getMessage());
            conn.rollback();
            ex.printStackTrace();
            returnInfo.put("flag", false);
            returnInfo.put("errorInfo", "提交缺陷失败!");
            return returnInfo;
        } finally {
            closeSession(null, null, conn, session);
        }
        // Reached only after a successful commit. The call goes through addBugWorkflow to the
        // four-argument addBugActivity, which opens the workflow without a role.
        this.addBugWorkflow(bug.getReporterId(),workflowTempId, bug.getId(),bug.getProjectId());
        return returnInfo;
    }
    
    public void addBugWorkflow(Integer reportId,Integer workflowTempId, Integer bugId,Integer projectId) throws Exception{
    	this.addBugActivity(reportId,workflowTempId, bugId,projectId);
    }

	public List<Integer> getHandUser(Integer bugId, Integer projectId) {
		Session session=this.openSession();
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		conn=session.connection();
		List<Integer> list=new ArrayList<Integer>();
		 // Workflows are created with the bug id as their id, so this lists each distinct user
		 // with a row marked ispassed = 1 on the bug's workflow. The table name has no project
		 // schema prefix.
		 String sql="select userref from activity where workflowid = ? and ispassed = 1 group by userref";
		 try {
			ps=conn.prepareStatement(sql);
			ps.setInt(1, bugId);
			rs=ps.executeQuery();
			while(rs.next()){
				list.add(rs.getInt(1));
			}			
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rs,ps, conn,session);
		}		
		return list;
	}
	
	    
	    /**
	     * 通过WEB 上传提交缺陷
	     */
	    public void saveBugInfoFromWeb(BugTable bug,Object bugfiletableId,Integer roleId,int moudleId) throws Exception{
	    	 this.saveBugInfo(bug, bug.getWorkflow(),bug.getDescription(),"","","",bug.getCreateName(),roleId,moudleId);
	    }
	      /**
	       * 根据角色获取测试人员分包功能,参数:projectId 项目ID,access_level 角色id
	       */
	      public JSONArray loadUserByRole(Integer projectId,int access_level,String queryName) throws SQLException{
	      	Session session=null;
	      	Connection conn=null;
	      	PreparedStatement pstmt=null;
	      	ResultSet rset=null;
	      	session=this.openSession();
	      	conn=session.connection();
	      	JSONObject returnObj=new JSONObject();
	      	JSONArray userArr=new JSONArray();
	      	// projectId and access_level are concatenated into the SQL, and access_level is
	      	// matched against role_id. Only the optional name filter is bound as parameters.
	      	String sql="SELECT DISTINCT(s.id),s.login_id,s.user_name,s.user_email,s.access_level,r.projectManager,r.role_id" +
	      			" from sys_user_role r LEFT JOIN sys_user s " +
	      			"ON r.user_id =s.id where r.project_id = "+projectId;
	      	sql+=" and r.role_id = "+access_level;
	      	// A null or blank queryName adds no filter. Otherwise it matches login_id or user_name
	      	// as a substring, e.g. "li" becomes "%li%" for both placeholders.
	      	if(queryName != null && !"".equals(queryName.trim())){
	      		sql = sql.concat(" and (s.login_id like ? or s.user_name like ?)");
	      	}
	      	try {
	      	pstmt=conn.prepareStatement(sql);
	      	if(queryName != null && !"".equals(queryName.trim())){
	      		pstmt.setString(1, "%".concat(queryName).concat("%"));
	      		pstmt.setString(2, "%".concat(queryName).concat("%"));
	      	}
	      	rset=pstmt.executeQuery();
	      	while(rset.next()){
	      		returnObj.put("id", rset.getInt(1));
				// The display name has the form login【name】.
				returnObj.put("userName", rset.getString(2)+"【"+rset.getString(3)+"】");
				returnObj.put("mRealName", rset.getString(3));
				userArr.add(returnObj);
	      	}
	      	} finally {
	      	this.closeSession(rset,pstmt,conn, session);      	
	      	}
	      	return userArr;
	      }


		public synchronized boolean saveOutConfig(Integer projectId, Integer type,String value) {
			Session session=null;
			Connection conn=null;
			PreparedStatement pstmt=null;
			ResultSet rs=null;
			session=this.openSession();
			conn=session.connection();
			// Works as an upsert on project id and module type: the select decides between update
			// and insert. Being synchronized stops two calls on this instance from both inserting.
			String query="select * from outconfig_table where projectId =? and moduletype =?";
			// The insert has no column list, so the table's columns must be ordered as project id,
			// module type, value.
			String insert="insert into outconfig_table values(?,?,?)";
			String update="update outconfig_table set attributeValue = ? where projectId = ? and moduletype = ?";
			try {
				conn.setAutoCommit(false);
				pstmt=conn.prepareStatement(query);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, type);
				rs=pstmt.executeQuery();
				if(rs.next()){
					pstmt=conn.prepareStatement(update);
					pstmt.setString(1, value);
					pstmt.setInt(2, projectId);
					pstmt.setInt(3, type);
					pstmt.executeUpdate();
				}else{
					pstmt=conn.prepareStatement(insert);
					pstmt.setInt(1, projectId);
					pstmt.setInt(2, type);
					pstmt.setString(3, value);
					pstmt.executeUpdate();
				}
				
				conn.commit();
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				// False on any SQLException, true after the commit.
				return false;
			}finally{
				closeSession(rs, pstmt, conn, session);
			}
			return true;
		}

		public Integer isWorkFlow(Integer workflowBugId, Integer projectId) {
			Session session=null;
			Connection conn=null;
			PreparedStatement ps=null;
			ResultSet rs=null;
			// Returns the template id of the workflow created for the bug, or 0 when there is no
			// row or the query fails.
			String sql="select templeteid from "+setDatabase(projectId)+".workflow where workflowid = ?";
			try {
				session=this.openSession();
				conn=session.connection();
				ps=conn.prepareStatement(sql);
				ps.setInt(1, workflowBugId);
				rs=ps.executeQuery();
				if(rs.next()){
					return rs.getInt(1);
				}
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			} finally{
				this.closeSession(rs, ps, conn, session);
			}
			return 0;
		}
		
		
		public List<Integer> getRoleList(Integer userId,Integer projectId){
			Session session=null;
			Connection conn=null;
			PreparedStatement ps=null;
			ResultSet rs=null;
			List<Integer> roleList=new ArrayList<Integer>();
			// Role ids of the user in the project, read from the unqualified sys_user_role table.
			// Errors give the roles gathered so far.
			String sql="SELECT role_id FROM sys_user_role WHERE user_id=? AND project_id=?";
			try {
				session = this.openSession();
				conn=session.connection();
				ps=conn.prepareStatement(sql);
				ps.setInt(1, userId);
				ps.setInt(2, projectId);
				rs=ps.executeQuery();
				while(rs.next()){
					roleList.add(rs.getInt(1));
				}
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
			} finally {
				this.closeSession(rs, ps, conn, session);
			}
			return roleList;
		}
		
		/**
		  * 获取缺陷的属性状态、严重性、优先级
		 */
		public Map<String,List<JSONObject>> getAllBugProperties(){
			Session session=null;
			Connection conn=null;
			PreparedStatement pstmt=null;
			ResultSet rset=null;
			Map<String,List<JSONObject>> map=new HashMap<String,List<JSONObject>>();
			List<JSONObject> list=null;
			JSONObject bean=null;
			String plname="";
			// Global entries carry project_id = -1. ORDER BY plname keeps each property's rows
			// together, which the grouping loop below depends on.
			String sql="select plname,tx_value,tx_desc from tx_pklistmemo " +
					   "where project_id = -1 and (plname='bug_table_status' " +
					   "or plname='bug_table_priority' or plname='bug_table_severity') ORDER BY plname";
			try {
				session=this.openSession();
				conn=session.connection();
				pstmt=conn.prepareStatement(sql);
				rset=pstmt.executeQuery();
				while(rset.next()){
					// Creates the first list on the first row only.
					if(list==null&&"".equals(plname)){
						list=new ArrayList<JSONObject>();
					}
					// When plname changes, the finished group is stored and a new list started.
					// For rows priority, priority, severity, the two priority entries are stored
					// under bug_table_priority when the severity row arrives.
					if(!"".equals(plname)&&!plname.equals(rset.getString("plname"))&&list!=null){
						map.put(plname, list);
						list=new ArrayList<JSONObject>();
					}
					plname=rset.getString("plname");
					bean=new JSONObject();
					bean.put("value", rset.getInt("tx_value"));
					bean.put("desc", rset.getString("tx_desc"));
					list.add(bean);
				}
				// The last group is stored after the loop. With no rows the map stays empty.
				if(list!=null&&list.size()>0){
					map.put(plname, list);
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
				log.error(e.getMessage());
			}
			finally{
				this.closeSession(rset, pstmt, conn, session);
			}
			return map;
		}
		/**
		 * 查询用户在项目中的角色id
		 */
		public List<Integer> queryUserRole(int projectId, int userId) throws SQLException{
			Session session = null;
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			List<Integer> list = new ArrayList<Integer>();
			// Same lookup as getRoleList, but an SQLException propagates to the caller.
			String sql = "select role_id from sys_user_role where project_id = ? and user_id = ?";
			session = this.openSession();
			conn = session.connection();
			try {
				conn.setAutoCommit(false);
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, userId);
				rs = pstmt.executeQuery();
				while(rs.next()){
					list.add(rs.getInt("role_id"));
				}
			} finally{
				this.closeSession(session);
			}
			
			return list;
		}
		
		/**
		 * 查询项目的自定义字段模板id
		 */
		public int queryBugModuleId(int projectId) throws SQLException {
			Session session = this.openSession();
			Connection conn = session.connection();
			PreparedStatement ps = null;
			ResultSet rs = null;
			int moduleId = 0;
			// Reads the project's custom-field template id. When several rows match, the last one
			// read wins, and no row gives 0.
			StringBuffer sql = new StringBuffer("select module_attribute from pm_project_info where project_id = ?");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			while(rs.next()){
				moduleId = rs.getInt(1);
			}
			this.closeSession(rs, ps, conn, session);
			return moduleId;
		}


		/**
		 * 查询项目使用的工作流
		 */
		public Integer queryWorkFlowByProjectId(int projectId)
				throws SQLException {
			Session session = null;
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			int workflow = 0;
			// Same pattern for the project's workflow template: the last row read wins, and no row
			// gives 0.
			String sql = "select workflow from pm_project_info where project_id = ?";
			session = this.openSession();
			conn = session.connection();
			try {
				conn.setAutoCommit(false);
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, projectId);
				rs = pstmt.executeQuery();
				while(rs.next()){
					workflow = rs.getInt("workflow");
				}
			} finally{
				this.closeSession(session);
			}
			return workflow;
		}
   /**新建缺陷添加自定义的值
    * @param conn
    * @param bugId
    * @param customfield
    * @param projectId
    * @param moduleId
    * @throws SQLException 
    */
   public void addFieldValue(Connection conn,int bugId,Object customfield,Integer projectId,int moduleId)throws SQLException{
	   PreparedStatement ps=null;
	   ResultSet rs=null;
	   Map<Integer, Integer> attIdColumnIdMap = new HashMap<Integer, Integer>();
	   // Maps each attribute id of the template to its column_seq, e.g. attribute 12 at sequence 3
	   // maps 12 to 3.
	   String bugAttribute="SELECT `at`.id,ap.column_seq FROM attributeproject ap LEFT JOIN attribute at ON `at`.id=ap.Fk_Attribute_Id WHERE `at`.templet_id=?";
	   try {
		   ps=conn.prepareStatement(bugAttribute);
		   ps.setInt(1, moduleId);
		   rs=ps.executeQuery();
		   while(rs.next()){
			   attIdColumnIdMap.put(rs.getInt("id"), rs.getInt("column_seq"));
		   }   
		   
	   if(customfield!=null&&!"".equals(customfield)){
	   JSONArray fieldArr=JSONArray.fromObject(customfield);
	   // The third argument of setColValue is the project id, which selects the database and
	   // the project's configured fields.
	   HashMap<Integer, String> colValueList=setColValue(conn, fieldArr, projectId);
	   // Only the submitted fields become columns. Fields 12 and 15 at sequences 3 and 7 give
	   // (bug_id,project_id,value3,value7) with four placeholders. The table name has no schema
	   // prefix.
	   String sql="insert into custom_field_value_table(bug_id,project_id";
		   for(int i=0;i<fieldArr.size();i++){
			   JSONObject json=fieldArr.getJSONObject(i);
			   sql+=",value"+attIdColumnIdMap.get(json.getInt("fieldId"));
		   }
		   sql+=") values(?,?";
		   for(int i=0;i<fieldArr.size();i++){
			  sql+=",?";
		   }
		   sql+=")";
		   ps=conn.prepareStatement(sql);
		   int index=1;
		   
		   if(fieldArr.isArray()){
			   ps.setInt(index++, bugId);
			   ps.setInt(index++, projectId);
			   for(int i=0;i<fieldArr.size();i++){
				   JSONObject json=fieldArr.getJSONObject(i);
				   // Values are looked up by the template's column_seq in the map from
				   // setColValue, whose sequences come from custom_field_project_table. Both
				   // tables must give a field the same sequence for its value to arrive.
				   ps.setString(index++,colValueList.get(attIdColumnIdMap.get(json.getInt("fieldId")))); 
			   }
		   }
		   ps.executeUpdate();   
	   }
	   } finally {
	      closeSession(rs, ps, null, null);
	   }
   }
   /**
    * 添加缺陷流程
    * @param userId
    * @param workflowTempId
    * @param bugId
    * @param projectId
    * @throws Exception
    */
   private void addBugActivity(Integer userId, Integer workflowTempId,
          Integer bugId, Integer projectId) throws Exception {
	   log.debug("workflowTmpID = "+workflowTempId.intValue());
	    
	      
           try {
           	// A template id of 0 ends up as 1: its string form is "0", so the else branch runs.
           	if(workflowTempId.intValue()==0){
           		String tempId = workflowTempId.toString();
           		if(tempId !=null && tempId !="" && !"0".equals(tempId)){
           			workflowTempId = Integer.parseInt(tempId);
           		}else{
           			workflowTempId = 1;
           		}
           	}
			Engine engine = Engine.getInstance();
           	log.info("create workflow using templete ID["
                   + workflowTempId.intValue() + "]");
           	
               if (engine.createWorkflow(bugId, workflowTempId, projectId)) {		
                   log.debug("get workflow by ID["+bugId .intValue()+"]");
                   SimpleWorkflow sw = engine.getWorkflow(bugId,
                           projectId);
                   log.info("open workflow by userID["+projectId+"]");
                   // Opens the workflow without a role id, unlike the five-argument version.
                   sw.open(userId, 1, projectId);
                   log.info("submit activity 1 by userID["+userId+"]");
                   sw.submitActivity(userId, 1, projectId);
                   
                   WorkflowBean wfBean = new WorkflowBean();
                   wfBean.setBugId(bugId);
            	   wfBean.setCurrentActId(1);
            	   wfBean.setCurrentStatusId(1);
            	   // Passes the current time as the date string, where the five-argument version
            	   // passes an empty string.
            	   wfBean.saveCurrentActivityAndStatus(projectId, StringUtil.getNow1());
                   
           }
           } catch (Exception e) {
               // Logged and rethrown to saveBugInfo or saveBug, which have already committed and
               // closed their connection.
               log.error(e.getMessage());
               throw e;
           }
   }

   /*
    * 发送邮件
    * */
   private void sendMail(String userName, BugTable bug){
   	// Same as the overload that takes a language, but the remark uses the fixed status text from
   	// getBugHistoryRemark(bt, userName).
   	try {
           BugHistoryRemark hr = getBugHistoryRemark(bug,userName);
           int persons[] = {bug.getReporterId(),bug.getHandlerId()}; 
           SenderMail.getInstance().addMailInfo(bug.getProjectId(), bug.getReporterId(), hr, persons, bug);
      } catch (Exception e) {
       	log.debug(e.getMessage());
   		log.error("缺陷邮件提交失败！");
      }  
        
   }
    


    private BugHistoryRemark getBugHistoryRemark(BugTable bt,String userName){
    	BugHistoryRemark bhr = new BugHistoryRemark();
    	bhr.setBugId(bt.getId());
    	bhr.setUsername(userName);
    	bhr.setDateModified(StringUtil.getNow1());
    	// The status text is a fixed string, not looked up by language.
    	bhr.setNewStatus("新建");
    	bhr.setRemark(bt.getAlias());
    	return bhr;
    }
	
	public synchronized void saveBugInfo(BugTable bug,Integer workflowTempId,String description,String description1,Object customfield,Object bugfiletableId,String userName,Integer roleId,int moudleId)
	         throws Exception{
	        Session session = null;
	        Connection conn = null;
	        // The number is reserved before the connection opens. Unlike the other saveBugInfo,
	        // the duplicate-code check below runs on this transaction's connection.
	        int bugnewid = sysdao.increaseTranIndex("bug_table", bug.getProjectId());
	        bug.setBugnewid(bugnewid);
	         try {
	           session = this.openSession();
	           conn = session.connection();
	           conn.setAutoCommit(false);
	           if(bug.getViewState()==1&&bug.getOs()!=null&&!"".equals(bug.getOs())){
	        	   // Nothing has been written when this throws, so leaving through this path keeps
	        	   // no partial rows.
	        	   if(this.checkBugCodeIsExist(bug,conn)){
	        		   log.info("bug_code_exist");
	        		   throw new Exception("bug_code_exist");
	        	   }
	           }
	           int bugTextId = this.saveBugText(conn,bug.getProjectId(),description,description1); 
	           bug.setBugTextId(bugTextId);   
	           //提交的缺陷添加到缺陷表                   
	           this.addbugInfo(bug,conn,bug.getProjectId());
	           if(customfield!=null&&!"".equals(customfield)){
	           	// Saves custom fields through the template-based overload, using moudleId as the
	           	// template id.
	           	addFieldValue(conn, bug.getId(),customfield, bug.getProjectId(),moudleId);
	           }
	           if(bugfiletableId!=null&&!"".equals(bugfiletableId)){
	                 addbugFile(bug.getId(),conn,bugfiletableId, bug.getProjectId());
	           }
	           //设置缺陷记录状态
	           this.updateCurrActivityID(bug.getId(), 1, bug.getProjectId(), conn);  
	           conn.commit();
	           sendMail(userName,bug);
	        } catch (SQLException ex) {
	       	log.error(ex.getMessage());
	           conn.rollback();
	           ex.printStackTrace();
	           throw ex;
	        } finally {
	            closeSession(null, null, conn, session);
	        }
	        // As in the other overload, this runs after the connection is released and outside the
	        // transaction.
	        this.addBugActivity(bug.getReporterId(),workflowTempId, bug.getId(),bug.getProjectId());
	    }
	        /**
	     * 判断缺陷添加模块上传的文件code是否存在
	     * @param bt
	     * @return
	     */
	    private boolean checkBugCodeIsExist(BugTable bt,Connection conn) throws SQLException{
	   	 PreparedStatement pstmt=null;
	     ResultSet rset=null;
	     try {

	         // Queries the unqualified bug_table on the caller's connection, so that connection's
	         // default schema decides which bugs are checked. Returns true only when the first row
	         // found has a positive id.
	         String sql="select id from bug_table where os = ? and view_state = ?";
	         pstmt=conn.prepareStatement(sql);
	         pstmt.setString(1, bt.getOs());
	         pstmt.setInt(2, bt.getViewState());
	         rset=pstmt.executeQuery();
	         if(rset.next()){
	        	if(rset.getInt(1)>0)
	        		return true;
	         }
	      } finally {
	         closeSession(rset, pstmt, null, null);
	      }
	     
	      return false;	     
	    }

}
